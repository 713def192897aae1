/*
 * Converts records that reference old product, size and fm IDs to new ones, item by item, and
 * reports progress both to a callback listener and to a timestamped log file.
 * convertOldProductToNewProduct first counts items with status one and fills an auxiliary status.
 * It then loads the list of tables to convert and creates missing business unit activities. After
 * that it runs processOneItem for each old item through runThroughProxy, each in its own new
 * transaction committed on return. Per-table update counts accumulate inside the shared table list
 * and are reported at the end. Failures in the outer flow are reported and logged rather than
 * thrown, and the listener is ended and the log file closed in the finally block.
 */
package obvatia.bl.product;

import obvatia.bl.MethodObject;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.product.PDOldItemToNewItem;
import obvatia.dal.product.PDSizeDefinition;
import obvatia.dto.product.DTOOldNewProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProductProcessor implements MethodObject {
	private PDOldItemToNewItem pdOldItemToNewItem;
	private PDSizeDefinition pdSizeDefinition;

	/**
	 * Used both as the prefix of the log file name and as the name of the log subfolder.
	 */
	private static final String PROCESSING_FILE_NAME = "ConvertProducts";

	public void convertOldProductToNewProduct(CallbackObject pl) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		int rows = 0;
		FileWriter logProcessing = null;

		// This lookup runs outside the try, so its failure reaches the caller without startProcess
		// or endProcess being called on the listener.
		long sizeStarID = pdSizeDefinition.getSizeStarID();
		ArrayList<ArrayList<Object>> tableList = new ArrayList<>();

		try {
			proxyPL.startProcess();
			logProcessing = new FileEncodingWriter(createLogFile(PROCESSING_FILE_NAME));

			proxyPL.setFileWriter(logProcessing);

			rows = pdOldItemToNewItem.getNrItemsWithStatusOne();

			// With no status-one items nothing is converted, but the listener is still started and
			// ended.
			if (rows > 0) {
				// Called through runThroughProxy rather than directly, so the call passes through
				// the proxy that applies the method's AbsTransactional settings.
				runThroughProxy(this).fillAuxiliaryStatus(proxyPL);

				proxyPL.setMessage("Conversion started...");
				// Each row holds the table name as a String at index 0, the table type as an
				// Integer at 1 and a running Long count at 2, as the casts here and in
				// processOneItem require.
				tableList = pdOldItemToNewItem.getConvertProductTableList(); //(CONVERTPRODUCTTABLELIST)
				if (tableList.isEmpty()) {
					// The throw is caught by the outer catch below, which reports it to the
					// listener.
					throw new ServerArchipelException("Table CONVERTPRODUCTTABLELIST is empty!");
				}

				// The bar is sized to the status-one count, and processOneItem advances it once
				// per fully processed item.
				proxyPL.setNoOfUnitsBar(rows);

				proxyPL.setMessage("Create missing BUSINESSACTIVITIES lines...");
				pdOldItemToNewItem.createMissingBusinessUnitActivities(); //creates all missing BUSINESSACTIVITIES lines
				// for the existing
				// new products

				ArrayList<DTOOldNewProduct> oldItems = pdOldItemToNewItem.getOldItems();

				for (DTOOldNewProduct item : oldItems) {
					try {
						runThroughProxy(this).processOneItem(proxyPL, sizeStarID, tableList, item);
					} catch (ServerArchipelException ex) {
						ExceptionHandlerServer.handle(ex);
					}
				}

				proxyPL.setMessage(" ");

				// Reports the totals that processOneItem accumulated at index 2 of each row across
				// all items.
				Iterator<ArrayList<Object>> itx = tableList.iterator();
				while (itx.hasNext()) {
					ArrayList<Object> t = itx.next();
					String tableName = (String) t.get(0);
					long count = (Long) t.get(2);

					proxyPL.setMessage(getConvertProductResourceBundle().getString("Table_text") + " "
							                   + tableName + ": " + count + " "
							                   + getConvertProductResourceBundle().getString("rows_updated"));
				}
			}
		} catch (Exception ex) {
			proxyPL.setMessage(getConvertProductResourceBundle().getString("msgError") + "! " + ex.getMessage());
			ExceptionHandlerServer.handleWithLogOnly(ex, getConvertProductResourceBundle().getString("Converting_products"));
		} finally {
			proxyPL.endProcess(ServerSessionMgr.getCurrentSession());

			try {
				if (logProcessing != null) {
					logProcessing.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void processOneItem(ProxyCallbackProgressListener proxyPL, long sizeStarID,
	                           ArrayList<ArrayList<Object>> tableList, DTOOldNewProduct item) throws
	                                                                                          ServerArchipelException {
		Iterator<ArrayList<Object>> it = tableList.iterator();

		while (it.hasNext()) {
			ArrayList<Object> t = it.next();
			SelectionCriteria sc = new SelectionCriteria();
			String tableName = (String) t.get(0);
			int tableType = (Integer) t.get(1);
			long count = (Long) t.get(2);

			try {
				pdOldItemToNewItem.doExtraCheckForSelectedTable(proxyPL, tableName,
				                                                item.getNewProdId(), item.getNewSizeId(),
				                                                item.getNewFmId(),
				                                                item.getOldProdId(), item.getOldSizeId(),
				                                                item.getOldFmId(), sc);
			} catch (Exception ex) {
				proxyPL.setMessage(getConvertProductResourceBundle().getString("msgCannot_convert1") + " ("
						                   + item.getOldProdCode() + ", " + item.getOldSizeCode() + ", "
						                   + item.getOldFmCode() + ") -> (" + item.getNewProdCode() + ", "
						                   + item.getNewSizeCode() + ", " + item.getNewFmCode() + ") for the "
						                   + "reported " + tableName + " records \n");
			}

			try {
				// A fresh timestamp is taken for each table conversion.
				long rowsUpdated =
						pdOldItemToNewItem.convertForSelectedTable(proxyPL, tableType, tableName,
						                                           sizeStarID, Timestamp.valueOf(LocalDateTime.now()),
						                                           item.getOldProdId(), item.getOldSizeId(),
						                                           item.getOldFmId(),
						                                           item.getNewProdId(), item.getNewSizeId(),
						                                           item.getNewFmId(), sc);
				count += rowsUpdated;
				// The count is written back into the shared row, so totals carry across items; for
				// example, 3 rows for one item and 2 for the next leave 5.
				t.set(2, count);
			} catch (UniqueConstrainedException e) {
				// A uniqueness clash is reported and the item moves on to its next table.
				proxyPL.setMessage(tableName + " "
						                   + getConvertProductResourceBundle().getString("msgAlreadyExists_for")
						                   + " ("
						                   + item.getNewProdCode() + ", " + item.getNewSizeCode() + ", "
						                   + item.getNewFmCode()
						                   + ")");
			} catch (Exception ex) {
				proxyPL.setMessage(ex.getMessage());
				proxyPL.setMessage(getConvertProductResourceBundle().getString("msgCannot_convert1") + " ("
						                   + item.getOldProdCode() + ", " + item.getOldSizeCode() + ", "
						                   + item.getOldFmCode() + ") -> ("
						                   + item.getNewProdCode() + ", " + item.getNewSizeCode() + ", "
						                   + item.getNewFmCode() + ") \n");

				// Any other failure is rethrown, so the item stops before inactivation and its
				// status update, and convertOldProductToNewProduct handles it.
				throw ex;
			}
		}

		/* Inactivate the old product if it is marked as inactive */
		if (item.isMarkedAsInactive()) {
			pdOldItemToNewItem.inactivateProduct(item.getOldProdId());
		}

		// These steps run only when every table was converted or skipped for a uniqueness clash.
		pdOldItemToNewItem.insertProductGroup(item.getOldProdId());
		pdOldItemToNewItem.createCustomerActivities(item.getOldProdId());

		// Updating the status is the last step, after product group insertion and customer
		// activity creation.
		pdOldItemToNewItem.updateStatus(item.getID());

		proxyPL.incrementBar();
	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void fillAuxiliaryStatus(ProxyCallbackProgressListener proxyPL) throws ServerArchipelException {
		pdOldItemToNewItem.fillAuxiliaryStatus(proxyPL);
	}

	private static synchronized File createLogFile(String fileName) {
		// Names are minute-precise, so two runs started within the same minute get the same file
		// name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		Calendar cal = ABSCalendar.getInstance();
		String logMask = sdf.format(cal.getTime());
		fileName = fileName + "_" + logMask + ".log";

		String folder = null;
		// An empty log folder setting puts the ConvertProducts subfolder relative to the working
		// directory.
		if (ABSFolders.getInstance().getLogFolder().length() > 0) {
			folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + PROCESSING_FILE_NAME;
		} else {
			folder = PROCESSING_FILE_NAME;
		}

		HelperTools.makeFolder(folder);

		return new File(folder, fileName);
	}

	protected ABSResourceBundle getResourceBundle(String bundleName) {
		return ABSResourceBundle.getBundle(bundleName, Locale.getDefault());
	}

	private ABSResourceBundle getConvertProductResourceBundle() {
		// The bundle follows the JVM default locale, not a per-session one.
		return getResourceBundle("ConvertProduct_Res");
	}
}
