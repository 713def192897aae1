/*
 * Recalculates truck reload quantities for a list of route control IDs and reports progress both
 * to a callback listener and to a timestamped log file. For each route it checks that a truck and
 * its stock room location exist. It then reads that route's reload totals rows and, for every
 * product/size row, updates the existing TruckReload record or creates a new one, printing one
 * table line per row. Routes that produced rows are flagged in the route control table. One commit
 * covers all routes at the end.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.PDRouteControl;
import obvatia.dal.delivery.PDTruckReload;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, so the log writer, resource bundle and
 * captured session are not shared between runs.
 */
@Service
@Scope("prototype")
public class RecalculateTruckLoad implements MethodObject {

	private ABSResourceBundle res;

	private static final String LOG_DIRECTORY = "RECALCULATETRUCKRELOAD";
	private static final String PROCESSING_FILE_NAME = "TruckReload";
	private static final String SP = " ";
	private static final String NEWLINE = "\r\n";
	private static final String COLUMN = ":";
	private static final String COMMA = ",";
	/**
	 * Builds the log file name suffix: year, month and day, an underscore, then the hour, a
	 * literal 'h' and minutes.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
	private final SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	private FileWriter logProcessing = null;
	/**
	 * Captured when the instance is constructed, so it is the session of the thread that obtained
	 * the bean.
	 */
	private Session session = ServerSessionMgr.getCurrentSession();

	private PDTruckReload pdTruckReload;

	private PDRouteControl pdRouteControl;

	/**
	 * Places the file in a RECALCULATETRUCKRELOAD subfolder of the configured log folder, or in a
	 * folder of that name relative to the working directory when no log folder is configured. It
	 * creates the folder first.
	 */
	private File createLogFile(String fileName) {
		Calendar cal = ABSCalendar.getInstance();
		fileName = fileName + sdf.format(cal.getTime()) + ".log";
		String folder = null;
		if (ABSFolders.getInstance().getLogFolder().length() > 0) {
			folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + LOG_DIRECTORY;
		} else {
			folder = LOG_DIRECTORY;
		}

		HelperTools.makeFolder(folder);
		return new File(folder, fileName);
	}

	/**
	 * Sends the text to the listener as either an error or a normal message and then appends it to
	 * the log. A write failure is only logged, so processing continues. The resource bundle must
	 * already be loaded for that failure path.
	 */
	private void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message, boolean error) {
		try {
			if (error) {
				proxyPL.setErrorMessage(message);
			} else {
				proxyPL.setMessage(message);
			}
			addToLog(fw, message);
		} catch (IOException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_into_log"));
		}
	}

	private void addToLog(FileWriter fw, String message) throws IOException {
		fw.write(message + NEWLINE);
	}

	/**
	 * Tolerates a null writer and swallows close failures, so it can run from the finally block
	 * after the success path has already closed the writer.
	 */
	private void closeLog(FileWriter logProcessing) {
		try {
			if (logProcessing != null) {
				logProcessing.close();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_close_log_file"));
		}
	}

	/**
	 * Expects routes to hold Long route control IDs, since each element is unboxed to long below.
	 */
	public void recalculateTruckLoad(ProxyCallbackProgressListener proxyPL, ArrayList routes) throws Exception {
		long sysUserID = session.getSysUserProfile().getID();
		Timestamp today = Timestamp.valueOf(LocalDateTime.now());
		// Loads the bundle before any showMessage call, because showMessage's error handling reads
		// it.
		res = ABSResourceBundle.getBundle("TruckLoad_Res", session.getLocale());

		logProcessing = new FileEncodingWriter(createLogFile(PROCESSING_FILE_NAME));

		try {

			proxyPL.startProcess();

			String msg;

			// General information on the log
			// ----- Action -------------------------------------
			msg = res.getString("msgRecalculateTruckLoad");
			showMessage(proxyPL, logProcessing, msg, false);
			showMessage(proxyPL, logProcessing, "", false);

			// ---- Verification date time ----------------------
			msg = res.getString("msgSPDateTime") + " : "
					+ sdf2.format(ABSCalendar.getInstance().getTime());
			showMessage(proxyPL, logProcessing, msg, false);

			// ---- Name of responsible user ---------------------
			msg = res.getString(" proxyPL_Message1") + " : "
					+ session.getSysUserProfile().getName();
			showMessage(proxyPL, logProcessing, msg, false);
			showMessage(proxyPL, logProcessing, "", false);

			// ---------------------------------------------------
			// Routes
			// ---------------------------------------------------
			msg = res.getString("msgRoutes");
			showMessage(proxyPL, logProcessing, msg, false);
			msg = "";
			// The progress bar advances once per route, including routes that are skipped for a
			// missing truck or location.
			proxyPL.setNoOfUnitsBar(routes.size());
			boolean recordExists;
			recordExists = false;
			for (int i = 0; i < routes.size(); i++) {
				// Flushes a line after every ten routes. For example, 25 routes print lines of 10,
				// 10 and 5 entries, each entry padded to 10 characters and followed by a comma.
				if (i != 0 && i % 10 == 0) {
					showMessage(proxyPL, logProcessing, msg, false);
					msg = "";
				}
				msg = msg + ABSStringUtils.rightPad(String.valueOf(routes.get(i)), 10, ' ') + COMMA;

			}
			// Strips only the last line's trailing comma, because the lines flushed inside the
			// loop keep theirs.
			msg = msg.substring(0, msg.length() - 1);
			showMessage(proxyPL, logProcessing, msg, false);
			showMessage(proxyPL, logProcessing, "", false);
			Iterator it = routes.iterator();
			while (it.hasNext()) {
				long routeControlID = (Long) it.next();
				boolean update = true;
				// verify that location of truck stock room was defined -> if not nothing is
				// done...
				Truck truck = pdTruckReload.getTruckStdLocationPerRouteControl(routeControlID);
				// Both checks below clear the update flag, so a route without a truck, or whose
				// truck has no stock room location, gets a message but no reload records and no
				// flag.
				if (truck == null) {
					msg = ABSStringUtils.rightPad("" + routeControlID, 10, ' ') + COLUMN
							+ res.getString("msgNoTruck");
					showMessage(proxyPL, logProcessing, msg, false);
					update = false;
				}
				if (truck != null && truck.getStockRoomLocation() == null) {
					msg = ABSStringUtils.rightPad("" + routeControlID, 10, ' ') + COLUMN
							+ res.getString("msgTruck") + " : " + truck.getCode() + "  "
							+ res.getString("msgNoLocation");
					showMessage(proxyPL, logProcessing, msg, false);
					update = false;
				}
				if (update) {
					// Each returned row is a VReloadTotals for one product/size on this route.
					ArrayList rtc = pdTruckReload.getSelectedRouteControl(routeControlID);

					VReloadTotals vrt = null;
					Iterator rtcIt = rtc.iterator();
					boolean first = true;
					while (rtcIt.hasNext()) {
						recordExists = true;
						vrt = (VReloadTotals) rtcIt.next();
						// Prints the route, driving date, truck and driver details, followed by
						// the two-line column header, once per route using the first row's data.
						if (first) {
							msg = res.getString("msgRoute") + " : " + vrt.getRouteNumber() + "  "
									+ vrt.getRouteDesc() + "  ";
							showMessage(proxyPL, logProcessing, msg, false);
							msg = res.getString("msgDrivingDate") + " : "
									+ vrt.getDrivingDate().toString() + "  " + vrt.getDay();
							showMessage(proxyPL, logProcessing, msg, false);
							msg = res.getString("msgTruck") + " : " + vrt.getTruckCode() + "  "
									+ vrt.getTruckDesc();
							showMessage(proxyPL, logProcessing, msg, false);
							msg = res.getString("msgDriver") + " : " + vrt.getEmpNumber() + "  "
									+ vrt.getEmpName();
							showMessage(proxyPL, logProcessing, msg, false);
							showMessage(proxyPL, logProcessing, "", false);
							msg = ABSStringUtils.rightPad(res.getString("msgProduct"), 15, ' ')
									+ SP
									+ ABSStringUtils.rightPad(res.getString("msgSize"), 10, ' ')
									+ SP + ABSStringUtils.rightPad(res.getString("msgTruckStock"), 18,
											' ')
									+ "  "
									+ ABSStringUtils.rightPad(res.getString("msgToBe"), 9, ' ')
									+ SP + ABSStringUtils.rightPad(SP, 9, ' ') + SP
									+ ABSStringUtils.rightPad(res.getString("msgVariation"), 9, ' ');
							showMessage(proxyPL, logProcessing, msg, false);

							msg = ABSStringUtils.LeftPad(SP, 25, ' ')
									+ ABSStringUtils.rightPad(res.getString("msgStd"), 9, ' ')
									+ SP + ABSStringUtils.rightPad(res.getString("msgAvailable"),
											9, ' ')
									+ SP
									+ ABSStringUtils.rightPad(res.getString("msgRequested"), 9,
											' ')
									+ SP
									+ ABSStringUtils.rightPad(res.getString("msgDelivered"), 9, ' ')
									+ SP
									+ ABSStringUtils.rightPad(res.getString("msgReload"), 9, ' ');
							showMessage(proxyPL, logProcessing, msg, false);
							showMessage(proxyPL, logProcessing, "", false);
							first = false;
						}

						// -------------------------------------------
						// read VTruckQty to find Qty to Truck
						int truckQty = -999;
						// A lookup that throws ServerArchipelException leaves truckQty at -999,
						// which sends the row to the negative branch below. Messages "1", "2" and
						// "3" log a specific prefix, while any other message logs nothing.
						try {

							long customerID = -1;

							truckQty = pdTruckReload.getTruckQty(vrt.getStockRoomID(), vrt.getProductID(),
									vrt.getSizeDefinitionID(), false, customerID, vrt.getStockRoomLocationID());

						} catch (ServerArchipelException exS) {
							msg = SP + res.getString("msgCouldDet") + SP + vrt.getProductCode()
									+ " ," + res.getString("msgSize") + SP
									+ vrt.getSizeDefinitionCode() + SP
									+ res.getString("msgToRetrieve");
							if ("1".equals(exS.getMessage())) {
								msg = res.getString("msgNoSDI") + msg;
								showMessage(proxyPL, logProcessing, msg, false);
							}
							if ("2".equals(exS.getMessage())) {
								msg = res.getString("msgNoSRG") + msg;
								showMessage(proxyPL, logProcessing, msg, false);
							}
							if ("3".equals(exS.getMessage())) {
								msg = res.getString("msgNoSQ") + msg;
								showMessage(proxyPL, logProcessing, msg, false);
							}

						}
						TruckReload trl = null;
						trl = new TruckReload();

						trl.setTruck(new Truck(vrt.getTruckID()));
						trl.setProduct(new Product(vrt.getProductID()));
						trl.setSizeDefinition(new SizeDefinition(vrt.getSizeDefinitionID()));
						// for FM will be 0 (NO) and null for BaseLine
						trl.setBaseLineType(0);
						trl.setBaseLineTableLinkID(null);
						try {
							// Fills trl from the stored record matching the values set above; if
							// there is none it throws NoDataFoundException and the catch creates
							// the record instead.
							pdTruckReload.loadByUniqueIndex(trl);
							// update StandardQtyInTruck with StandardTruckLoad from VTruckReload
							trl.setStandardQtyInTruck(vrt.getStandardTruckLoad());
							// Without a usable truck quantity, the virtual quantity is computed
							// from the old variation before that variation is overwritten, so
							// these two setters must stay in this order. For example, with virtual
							// 20, to-be-delivered 10, old variation 2 and delivered 8, virtual
							// becomes 24 and variation becomes -2. With truck quantity 45,
							// standard 50, delivered 8 and to-be-delivered 10, virtual becomes 45
							// and variation becomes 50 + 8 - 10 - 45 = 3.
							if (truckQty < 0) {
								// update VirtualQtyInTruck
								trl.setVirtualQtyInTruck(trl.getVirtualQtyInTruck() + vrt.getToBeDelivered()
										+ trl.getVariationQtyInTruck() - vrt.getDelivered());
								// update VariationQtyInTruck
								trl.setVariationQtyInTruck(vrt.getDelivered() - vrt.getToBeDelivered());
							} else {
								// update VirtualQtyInTruck
								trl.setVirtualQtyInTruck(truckQty);
								// update VariationQtyInTruck
								trl.setVariationQtyInTruck(trl.getStandardQtyInTruck() + vrt.getDelivered()
										- vrt.getToBeDelivered() - truckQty);
							}
							trl.setSystemUserID(sysUserID);
							trl.setTimestamp(today);
							pdTruckReload.storeInfo(trl);
						} catch (NoDataFoundException ex) {
							// A new record starts from the standard load. For example, standard
							// 50, to-be-delivered 10 and delivered 8 give virtual 52 and variation
							// -2.
							trl.setStandardQtyInTruck(vrt.getStandardTruckLoad());
							// update VirtualQtyInTruck
							trl.setVirtualQtyInTruck(vrt.getStandardTruckLoad() + vrt.getToBeDelivered()
									- vrt.getDelivered());
							// update VariationQtyInTruck
							trl.setVariationQtyInTruck(vrt.getDelivered() - vrt.getToBeDelivered());
							trl.setSystemUserID(sysUserID);
							trl.setTimestamp(today);
							pdTruckReload.create(trl);
						}

						// The column widths match the header printed for the first row, so the
						// values line up under their titles.
						msg = ABSStringUtils.rightPad(vrt.getProductCode(), 15, ' ') + SP
								+ ABSStringUtils.rightPad(vrt.getSizeDefinitionCode(), 10, ' ') + SP
								+ ABSStringUtils.rightPad(String.valueOf(vrt.getStandardTruckLoad()), 9, ' ')
								+ SP + ABSStringUtils.rightPad(String.valueOf(trl.getVirtualQtyInTruck()), 9, ' ')
								+ SP + ABSStringUtils.rightPad(String.valueOf(vrt.getToBeDelivered()), 9, ' ')
								+ SP + ABSStringUtils.rightPad(String.valueOf(vrt.getDelivered()), 9, ' ') + SP
								+ ABSStringUtils.rightPad(String.valueOf(trl.getVariationQtyInTruck()), 9, ' ');
						showMessage(proxyPL, logProcessing, msg, false);

					}
					showMessage(proxyPL, logProcessing, "", false);
					// Only a route that has rows of its own is flagged "Y".
					if (!rtc.isEmpty()) {
						// update TruckReloadCalculated = 'Y'
						pdRouteControl.updateColumn("ROUTECONTROL", "TRUCKRELOADCALCULATED", routeControlID, "Y");
					}

				} // if update
				proxyPL.incrementBar();
			} // while

			// ---------------------------------------------------
			Transaction.commit();
			// This message is written only after the commit, and only when none of the routes
			// returned any reload row.
			if (!recordExists) { // no record found
				msg = res.getString("msgNoRec");
				showMessage(proxyPL, logProcessing, msg, false);
			}
			logProcessing.close();
		} catch (ProcessCancelledException pce) {
			// A cancellation and any other exception both return before the commit is reached,
			// leaving that work uncommitted here.
			if (proxyPL != null) {
				proxyPL.setCancelledMessage(pce.getMessage());
			}

			return;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return;
		} finally {
			// Always ends the listener's process and releases the writer, whatever path was taken.
			proxyPL.endProcess(session);
			this.closeLog(logProcessing);
			logProcessing = null;
		}
	}
}
