package obvatia.bl.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.DeliverySignature;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.PDRouteControl;
import obvatia.dal.billing.PDSoilCount;
import obvatia.dal.billing.PDSoilCountLine;
import obvatia.dal.billing.PDStop;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PDDeliveryPoint;
import obvatia.dal.customer.PDDistributionPoint;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.dal.delivery.PDPackingNoteLinePerDelScheme;
import obvatia.dal.delivery.PDRoute;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.dal.plant.PDEmployee;
import obvatia.dal.plant.PDPlant;
import obvatia.dal.product.PDProduct;
import obvatia.dal.product.PDProductFinishingMethod;
import obvatia.dal.product.PDProductSize;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFileUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.InternalImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Time;
import java.text.Collator;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the container hand out a new instance for each lookup, which matters
 * because most fields below hold the state of one import run.
 */
@Service
@Scope("prototype")
public class PDSImportScheduledProcess implements MethodObject {

  /**
   * Static, yet assigned in initialize; the static field parsers and closeLog read their messages
   * from it, so initialize must run before any file is parsed.
   */
  private static ABSResourceBundle res;
  private static final String CRLF = "\r\n";
  private static final String TAB = "\t";
  private static final String DOUBLETAB = "\t\t";
  private static final String SPACE = " ";
  private static final String LOG_FILENAME = "ImportPDS";
  private static final String LINES = "--------------------------------------------------------------------";
  private static final String TRIP_RECORD = "TRIP"; // RC-ID, R-ID(unused), driver-# , driving-date(YYYYMMDD), start-mileage, end-mileage
  private static final String RCHDR_RECORD = "RCHDR"; // PN number, RC-ID, stopnumber, sales-order(unused), debtor-nbr(unused), reason-code, arrival-time(HHMMSS), departure-time, GPS-timestamp(unused), GPS-width, GPS-length, recipient-name
  private static final String RCPOS_RECORD = "RCPOS"; // PN number, PNLID & DSID (concatenated string: PNLID = 10 digits, DSID = 8 digits), product-code, delivered-qty, picked-up-qty, reason-code(unused)
  private static final String RCUNP_RECORD = "RCUNP"; // PN number (not needed), seq-nbr(unused), product-code, delivered-qty, remaining-qty (used as soil count), reason-code(unused)
  private static final Logger logger = LogManager.getLogger();
  /**
   * Taken from the server session current when the instance is built; it supplies the language for
   * the plant description and the user ID in the duplicate-route-control message.
   */
  private Session session = ServerSessionMgr.getCurrentSession();
  private Plant plant;
  private PlantProcess plantProcess;
  /**
   * Holds whichever charset the system setting read in initialize names; every data file is
   * decoded with it.
   */
  private Charset utf8Charset;
  /**
   * Parses the second dash-separated part of a data file name into dateTimeFromFileName.
   */
  private final SimpleDateFormat dtFormat = new SimpleDateFormat("yyMMddHHmmSS");
  private final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
  private final SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
  /**
   * Formats that dateField and timeField need, expecting exactly 8 and 6 characters.
   */
  private final SimpleDateFormat dfForField = new SimpleDateFormat("yyyyMMdd");
  private final SimpleDateFormat fieldTimeFormat = new SimpleDateFormat("HHmmss");
  /**
   * Data-access helpers for each business object type; every load, store, create and single-column
   * update in this class goes through one of these fields.
   */
  private PDRouteControl pdRouteControl;
  private PDEmployee pdEmployee;
  private PDStop pdStop;
  private PDPackingNote pdPackingNote;
  private PDPackingNoteLine pdPackingNoteLine;
  private PDPackingNoteLinePerDelScheme pdPackingNoteLinePerDelScheme;
  private PDCustomer pdCustomer;
  private PDProduct pdProduct;
  private PDProductListPerCustomer pdProductListPerCustomer;
  private PDSoilCount pdSoilCount;
  private PDSoilCountLine pdSoilCountLine;
  private PDProductSize pdProductSize;
  private PDProductFinishingMethod pdProductFinishingMethod;
  private PDDistributionPoint pdDistributionPoint;
  private PDDeliveryPoint pdDeliveryPoint;
  private PDBusinessUnit pdBusinessUnit;
  private PDRoute pdRoute;
  private PDPlant pdPlant;
  /**
   * Both are parsed from the name of the data file being handled and read by
   * displayRouteInformation.
   */
  private long routeNumberFromFileName;
  private Date dateTimeFromFileName;
  /**
   * Bitmaps from the import folder, sorted by name so getImagePosForNoteNumber can binary-search
   * them; haveToMove is a parallel array of flags set when a stop's signature used that bitmap.
   */
  private File[] bmpToProcess;
  private boolean[] haveToMove;
  /**
   * Row number and record type of the line being parsed; showErrorInLog puts them at the start of
   * each error row.
   */
  private int crtLine;
  private String fieldIdentifier;
  /**
   * Record type names are compared through this collator rather than String.equals.
   */
  private Collator myCollator;
  private ArrayList pnDontProcess; // arraylist with PackingNotes with ReasonCode that do not have to be adjusted when the straight even exchange values are moved!
  /**
   * Maps a packing note line ID to an inner map of delivery scheme ID (or -1 when the line had
   * none) to picked-up quantity; processProductLine fills it and updatesForRouteControl removes
   * each entry it applies.
   */
  private HashMap allReturnedQtys;
  /**
   * Set first by isRouteControlFromThisPlant and then replaced by processRoute with the route
   * control named in the TRIP line; routeControlID is that TRIP value, which every RCHDR line must
   * repeat.
   */
  private RouteControl routeControl;
  private long routeControlID = -1;
  /**
   * The packing note of the latest successful RCHDR line; reasonNoService is that line's reason
   * code, and the number is overwritten by each parsed RCHDR, RCPOS or RCUNP line.
   */
  private PackingNote deliveryNote;
  private long deliveryNoteNumber;
  private String reasonNoService;
  private int debugLevel;
  private String productCode;
  private int delQty;
  /**
   * Running total of delivered quantity for the packing note line prevPnlID; haveToUpdate says the
   * total must be written when the ID changes.
   */
  private int sumDeliveredQty;
  private long prevPnlID;
  private boolean haveToUpdate;
  private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

  /**
   * Sets up everything importPDS needs; a failure reading DEBUG_LEVEL leaves it at 0, so only
   * level-0 messages reach the log.
   */
  @Override
  public void initialize(PlantProcess process) {
    this.plant = process.getPlant();
    this.plantProcess = process;
    allReturnedQtys = new HashMap();
    res = ABSResourceBundle.getBundle("ImportPDS_Res");
    String charsetName = ABSStringUtils.getCharsetForSystemSetting(7);
    utf8Charset = Charset.forName(charsetName);
    myCollator = Collator.getInstance(new Locale("en", "US"));
    try {
      debugLevel = systemSettingsAndModulesMgr.getIntSettingValue(plant, "DEBUG_LEVEL");
    } catch (ServerArchipelException ex) {
      logger.warn(res.getString("msgErrSystemSetting") + " DEBUG_LEVEL", ex);
      debugLevel = 0;
    }
  }

  /**
   * Creates the folder if needed and then checks it exists; when it does not, the error is logged,
   * the log is closed and an exception stops the whole import.
   */
  private void checkFolder(String folderName, FileWriter logProcessing) throws ServerArchipelException {
    HelperTools.makeFolder(folderName);

    try {
      ABSFileUtils.checkFolderExists(folderName);
    } catch (java.io.FileNotFoundException fnfe) {
      showMessage(logProcessing, res.getString("msgErrCreatingDir") + " " + folderName, 0);
      closeLog(logProcessing);
      throw new ServerArchipelException(res.getString("msgErrCreatingDir") + " " + folderName, fnfe);
    }
  }

  private void printTimeMsg(FileWriter logProcessing, String mess) {
    String timeText = sdf.format(ABSCalendar.getInstance().getTime());
    showMessage(logProcessing, mess + " " + timeText, 0);
  }

  /**
   * Returns the upper-cased text after the last dot, e.g. "123-x.bmp" gives "BMP", while ".bmp"
   * (dot at the start) and "abc." (dot at the end) both give an empty string.
   */
  private static String getExtensionFromFileName(String fileName) {
    String ext = "";
    int i = fileName.lastIndexOf('.');

    if ((i > 0) && i < fileName.length() - 1) {
      ext = fileName.substring(i + 1).toUpperCase();
    }
    return ext;
  }

  /**
   * Moves only the bitmaps flagged by getImagePosForNoteNumber into dir, deleting a same-named
   * file there first, and clears each flag so a bitmap is moved once even if later files are
   * handled in the same run.
   */
  private void moveSignatures(File dir, FileWriter log) {
    for (int i = 0; i < bmpToProcess.length; i++) {
      if (haveToMove[i]) {
        File dest = new File(dir, bmpToProcess[i].getName());
        try {
          if (dest.exists()) {
            Files.delete(dest.toPath());
          }
        } catch (IOException ex) {
          logger.warn("", ex);
          showMessage(log, ex.getMessage(), 0);
        }
        if (!bmpToProcess[i].renameTo(dest)) {
          showMessage(log, res.getString("msgFailRename"), 0); // should never occur
        }
        haveToMove[i] = false;
      }
    }
  }

  /**
   * Also stores the new object in the routeControl field; null is returned only when the loaded
   * plant is known and differs from the process plant, so a load failure still lets the file be
   * imported.
   */
  private RouteControl isRouteControlFromThisPlant(long routeNumberFromFileName) {
    routeControl = new RouteControl(routeNumberFromFileName);
    try {
      pdRouteControl.loadInfo(routeControl); // get Plant of RouteControl
    } catch (ServerArchipelException ex) {
      logger.warn("", ex);
      return routeControl;
    }
    if (routeControl.getPlant() != null && plantProcess != null && routeControl.getPlant().getID() != plantProcess.getPlant().getID()) {
      return null;
    }
    return routeControl;
  }

  /**
   * Drives the whole run: prepares the log and folders, lists bitmaps and data files, and imports
   * each eligible data file in turn; a ServerArchipelException stops the loop, rolls back and is
   * logged.
   */
  public void importPDS() throws ServerArchipelException {
    FileWriter log = null;
    String folderImportedOk = "Done";
    String folderImportedError = "Error";
    File[] filesToProcess;
    File dirOk = null;
    File dirErr = null;
    pnDontProcess = new ArrayList();
    // One processing bean serves every file in this run.
    StraightEvenReturnProcessing straightEvenReturnProcessing = Main.getBean(StraightEvenReturnProcessing.class);

    try {
      // The writer is null if the log file could not be created; showMessage then silently skips
      // every message.
      log = createFileEncodingLog(log);
      showMessage(log, "Extra logging enabled.", 1);
      String dirPath = "";
      dirPath = createImportDirectoryPath();
      // A missing or blank import folder setting ends the run through the catch block below.
      if (dirPath == null || "".equals(dirPath.trim())) {
        throw new ServerArchipelException(res.getString("msgNoExpDirectory"));
      }

      checkFolder(dirPath, log);
      String dirPathOk = dirPath + File.separator + folderImportedOk;
      String dirPathError = dirPath + File.separator + folderImportedError;
      checkFolder(dirPathOk, log);
      checkFolder(dirPathError, log);

      dirOk = new File(dirPathOk); // dirOk for moving exported files to folder ready without error
      dirErr = new File(dirPathError); // dirErr for moving exported files to folder ready with errors
      File folderWithImports = new File(dirPath);
      // Bitmaps need a numeric prefix before a dash and a 27-character name, see isBmpFile.
      bmpToProcess = folderWithImports.listFiles(file -> isBmpFile(file));
      Arrays.sort(bmpToProcess); // required otherwise binary-search does not work
      haveToMove = new boolean[bmpToProcess.length];
      for (int i = 0; i < haveToMove.length; i++) {
        haveToMove[i] = false; // initialize
      }
      // Data files are plain files whose 23-character name has a dash and no dot, so renamed
      // ".ABS" files and bitmaps are not picked up.
      filesToProcess
              = folderWithImports.listFiles((File pathname) -> {
                //get only pathnames which have no extension, but correct HqSys-file-names
                String fileName = pathname.getName().toLowerCase();
                return (pathname.isFile() && !fileName.contains(".") && fileName.contains("-") && (fileName.length() == 23));
              });

      Arrays.sort(filesToProcess); //first sort them and then process the to_process array of files
      showMessage(log, res.getString("msgTitle"), 0);
      printTimeMsg(log, res.getString("msgStartDateTime"));
      showMessage(log, "", 0);
      if (filesToProcess == null || filesToProcess.length <= 0) {
        showMessage(log, res.getString("msgNoFilesToImport"), 0);
        return;
      }

      for (int k = 0; k < filesToProcess.length; k++) {
        // The first dash-separated part is the route number; a name whose first part is not
        // numeric is skipped without a log entry.
        StringTokenizer tokenizer = new StringTokenizer(filesToProcess[k].getName(), "-", false);
        try {
          routeNumberFromFileName = Long.parseLong(tokenizer.nextToken());
        } catch (NumberFormatException ex) {
          logger.warn("", ex);
          continue;
        }
        // Parsing with a ParsePosition returns null rather than throwing when the text does not
        // match the pattern.
        dateTimeFromFileName = dtFormat.parse(tokenizer.nextToken(), new ParsePosition(0));
        RouteControl rc = isRouteControlFromThisPlant(routeNumberFromFileName);
        // A null result means the route control belongs to another plant, so the file is left in
        // place for that plant's run.
        if (rc != null && (filesToProcess[k].canWrite() || filesToProcess[k].canRead())) {
          boolean success = false;
          success = checkIfFileIsAccessible(filesToProcess, k);

          if (success) {
            showMessage(log, res.getString("msgImportFile") + " " + filesToProcess[k].getName(), 0);
            // Going through runThroughProxy lets the transactional annotation on
            // updatePocketPCStatus apply, so each file is handled in its own new transaction that
            // is committed.
            runThroughProxy(this).updatePocketPCStatus(log, dirOk, dirErr, straightEvenReturnProcessing, filesToProcess, k, rc);
            showMessage(log, "", 0);
          }
        }
      }
    } catch (ServerArchipelException ex) {
      // Rolls back the current transaction; the files already imported were committed by their own
      // transactions.
      Transaction.rollback();
      showMessage(log, ex.getMessage(), 0);
      logger.warn("", ex);
    } finally {
      showMessage(log, "", 0);
      printTimeMsg(log, res.getString("msgEndDateTime"));
      closeLog(log);
    }
  }

  /**
   * Accepts a name such as "<number>-<rest>.bmp" of exactly 27 characters whose part before the
   * first dash parses as a long; getImagePosForNoteNumber reads that number back as the note
   * number.
   */
  private static boolean isBmpFile(File file) {
    String fileName = file.getName().toLowerCase();
    String ext = getExtensionFromFileName(fileName);
    int pos = fileName.indexOf('-');

    boolean startWithNumber = pos > 0; // note name MUST start with integer key
    if (startWithNumber) {
      try {
        Long.parseLong(fileName.substring(0, pos));
      } catch (NumberFormatException ex) {
        startWithNumber = false;
      }
    }
    return (file.isFile() && startWithNumber && (fileName.length() == 27) && "BMP".equals(ext));
  }

  /**
   * Renames the file to a ".ABS" name and back again to detect another process still holding it. A
   * rename that returns false counts as not accessible.
   */
  private static boolean checkIfFileIsAccessible(File[] filesToProcess, int k) {
    File newF = new File(filesToProcess[k].getPath() + ".ABS");
    boolean success = true;
    try {
      if (newF.exists()) {
        Files.delete(newF.toPath());
      }
      // The && stops after a failed first rename, so a file that could not be moved to the ".ABS"
      // name is not renamed back.
      success = filesToProcess[k].renameTo(newF) && newF.renameTo(filesToProcess[k]);
    } catch (SecurityException | IOException e) {// file is not accessible because another process is accessing it now
      logger.warn("", e);
      success = false;
    }
    return success;
  }

  /**
   * Returns null when the IMPDIRPDS setting cannot be read, which importPDS treats like a blank
   * path.
   */
  public String createImportDirectoryPath() {
    String dirPath;
    try {
      dirPath = systemSettingsAndModulesMgr.getStringSettingValue(plant, "IMPDIRPDS");
    } catch (ServerArchipelException ex) {
      logger.warn(res.getString("msgErrSystemSetting") + " IMPDIRPDS", ex);
      dirPath = null;
    }
    return dirPath;
  }

  /**
   * On an IOException the passed-in writer is returned unchanged, which is null as importPDS calls
   * it.
   */
  public FileWriter createFileEncodingLog(FileWriter log) {
    try {
      log = new FileEncodingWriter(createLogFile(LOG_FILENAME));
    } catch (java.io.IOException ioe) {
      logger.warn("", ioe);
    }
    return log;
  }

  // called through runThroughProxy(this)
  @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
  public void updatePocketPCStatus(FileWriter log, File dirOk, File dirErr, StraightEvenReturnProcessing straightEvenReturnProcessing, File[] filesToProcess, int k, RouteControl rc)
          throws ServerArchipelException {
    // The && means the data lines are not read when the route cannot be found, and the file goes
    // to the Error folder.
    if (displayRouteInformation(log) && processImportFile(log, filesToProcess[k], straightEvenReturnProcessing)) {
      moveSignatures(dirOk, log);
      moveFileToDirectory(log, filesToProcess[k], dirOk);
      // The status column is written only for a file that was read and whose lines all succeeded.
      pdRouteControl.updateColumn("routecontrol", "pocketpcstatus", rc.getID(), Integer.valueOf(2));// update pocketpcstatus
    } else {
      moveSignatures(dirErr, log);
      moveFileToDirectory(log, filesToProcess[k], dirErr);
    }
  }

  /**
   * The moved file gets an ".ABS" suffix; a failed rename is logged but the file then stays where
   * it was.
   */
  private void moveFileToDirectory(FileWriter log, File fileToProcess, File directory) {
    File newF = new File(directory, fileToProcess.getName() + ".ABS");
    try {
      if (!fileToProcess.renameTo(newF)) {
        showMessage(log, res.getString("msgFailRename"), 0);
      }
    } catch (SecurityException ex) {
      logger.warn("", ex);
    }
  }

  /**
   * Resolves a route ID from the number in the file name through HelperService, loads the route
   * and its plant, and writes the route header and column headings for the per-line rows; returns
   * false only when a lookup or load fails.
   */
  private boolean displayRouteInformation(FileWriter log) {
    Route route = null;
    long routeID = -1;
    try {
      routeID = HelperService.getIDByCode("routecontrol", "routecontrol_id", "route_id", Long.valueOf(routeNumberFromFileName));
      route = new Route(routeID);
      pdRoute.loadInfo(route);
      pdPlant.loadInfo(route.getPlant());
    } catch (ServerArchipelException e) {
      logger.warn("", e);
      showMessage(log, res.getString("msgRouteNumberNotFound"), 0);
      return false;
    }
    // The description may be null, in which case only the plant code is shown.
    DescriptionObject descObj = route.getPlant().getDescription(session.getCurrentLanguage());

    showMessage(log, res.getString("msgRoute") + " "
            + route.getRouteNumber() + " "
            + res.getString("msgDrivingDate") + " "
            + df.format(dateTimeFromFileName),
            0);
    showMessage(log,
            res.getString("msgPlant") + route.getPlant().getCode() + " "
            + ((descObj != null) ? descObj.getDescription() : ""),
            0);
    showMessage(log, "", 0);

    showMessage(log,
            res.getString("msgRow") + TAB
            + res.getString("msgIdentifier") + TAB
            + res.getString("msgDeliveryNoteNo") + TAB
            + res.getString("msgRemark") + TAB,
            0);
    showMessage(log, LINES, 0);
    return true;
  }

  /**
   * Reads the TRIP line, updates and stores the route control it names, and returns null on
   * success or the message to log.
   */
  private String processRoute(String[] fields) throws Exception {
    // RC-ID, R-ID(unused), driver-# , driving-date(YYYYMMDD), start-mileage, end-mileage
    if (!myCollator.equals(fields[0], TRIP_RECORD)) {
      return res.getString("msgNotTRIPRec");
    }

    // Every line gets TAB and SPACE appended before splitting, so there is always one extra last
    // element " "; e.g. "TRIP" plus five tab-separated values splits into 7 elements and passes as
    // 6.
    if (fields.length - 1 != 6) { // -1 because of the extra tab appended to the line
      return res.getString("msgLineNotOk");
    }

    long driverNumber = -1;
    java.sql.Date drivingDate = null;
    double startMilage = 0;
    double endMilage = 0;

    try {
      // Each value has a maximum width; a longer value or one that does not parse is reported as a
      // format error naming the width.
      routeControlID = longField(fields[1], 10);
      driverNumber = longField(fields[2], 8);
      drivingDate = dateField(fields[3]);
      startMilage = doubleField(fields[4], 6);
      endMilage = doubleField(fields[5], 6);
    } catch (Exception ex) {
      logger.warn("", ex);
      return res.getString("msgFormatError") + " " + ex.getMessage();
    }

    routeControl = new RouteControl(routeControlID);
    try {
      pdRouteControl.loadInfo(routeControl);
      pdRoute.loadInfo(routeControl.getRoute());
    } catch (ServerArchipelException ex) {
      logger.warn("", ex);
      return res.getString("msgRouteNotFound");
    }
    // The driver number is only changed when an employee with that number exists in the route
    // control's plant; otherwise the loaded driver stays.
    boolean existsDriver = pdEmployee.existsEmployeeForNumberAndPlant(driverNumber, routeControl.getPlant().getID());
    if (existsDriver) {
      routeControl.getDriver().setEmployeeNumber(driverNumber);
    }
    routeControl.setDrivingDate(drivingDate);
    routeControl.setStartMileage(startMilage);
    routeControl.setEndMileage(endMilage);

    // Determine the return date
    // Return date will be the same as driving date if the return time is set and not earlier than the start time
    // Otherwise the return date will be the day after the driving date
    if ((routeControl.getReturnTime() != null) && (ABSDateUtils.compareTimes(routeControl.getStartTime(), routeControl.getReturnTime()) <= 0)) {
      routeControl.setReturnDate(drivingDate);
    } else {
      routeControl.setReturnDate(ABSDateUtils.getDatePlusDays(routeControl.getDrivingDate(), 1)); // next day
    }

    try {
      // A duplicate is reported with route ID, driving date, current user ID and the message of
      // the underlying exception.
      pdRouteControl.store(routeControl);
    } catch (UniqueConstrainedException e) {
      logger.warn("", e);
      return e.getMessage() + " Route_number : " + routeControl.getRoute().getID()
              + "Date : " + String.valueOf(routeControl.getDrivingDate())
              + "SystemUser : " + session.getSysUserProfile().getID()
              + "\n"
              + e.getOriginalMessage();
    } catch (ServerArchipelException ex) {
      logger.warn("", ex);
      return ex.getMessage();
    }
    return null;
  }

  /**
   * Drops seconds and milliseconds and rounds half a minute up, e.g. 10:14:30 gives 10:15:00 and
   * 10:14:29 gives 10:14:00; null stays null.
   */
  private static Time roundToMinutes(Time source) {
    if (source == null) {
      return null;
    }
    Calendar cal = ABSCalendar.getInstance();
    cal.setTime(source);
    int sec = cal.get(Calendar.SECOND);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    if (sec >= 30) { // round up
      cal.add(Calendar.MINUTE, 1);
    }
    return new Time(cal.getTimeInMillis());
  }

  /**
   * Reads the bitmap with one read call into a buffer sized to the file length; only a result of
   * -1 leaves the image null.
   */
  private InternalImage getImageFromFile(int currentBmpNo) throws IOException {
    File file = new File(bmpToProcess[currentBmpNo].getPath());
    InternalImage image = null;

    try (FileInputStream fis = new FileInputStream(file)) {
      byte buff[] = new byte[(int) file.length()];
      int bytes = fis.read(buff);
      if (bytes >= 0) { // must be positive number or 0
        image = new InternalImage();
        image.setInternalImageSize(buff.length);
        image.setInternalImageData(buff);
      }
    }
    return image;
  }

  /**
   * Binary search over the sorted bitmaps by the numeric prefix of their names, e.g. prefixes 100,
   * 200, 300 searched for 200 hit at the first midpoint 1; a hit also flags that bitmap for
   * moving, and -1 means none was found.
   */
  private int getImagePosForNoteNumber(long noteNumber) {
    int start = 0;
    int end = bmpToProcess.length - 1;
    int position = -1;
    long currentBmpNoteNumber = -1;
    while (start <= end && position == -1) {
      int mid = start + (end - start) / 2;
      String fileName = bmpToProcess[mid].getName();
      currentBmpNoteNumber = Long.parseLong(fileName.substring(0, fileName.indexOf('-'))); // Note Number is the first part of the file name

      if (noteNumber < currentBmpNoteNumber) {
        end = mid - 1;
      } else if (noteNumber > currentBmpNoteNumber) {
        start = mid + 1;
      } else {
        position = mid;
      }
    }
    if (position > -1) {
      haveToMove[position] = true; // image has to be moved
    }
    return position;
  }

  /**
   * Handles an RCHDR line: checks the note number and route control, loads the packing note with
   * its distribution and delivery points, and updates its stop; returns null on success or the
   * message to log.
   */
  private String processStopLine(FileWriter log, String[] fields) throws Exception {
    // PN number, RC-ID, stopnumber, sales-order (unused), debtor-nbr (unused), reason-code, arrival-time(HHMMSS), departure-time, GPS-timestamp(unused), GPS-width, GPS-length, recipient-name

    deliveryNote = null;
    long stopRouteControlID;
    int stopNumber;
    Time timeArrival;
    Time timeDeparture;
    String gpsTime;
    String gpsWidth;
    String gpsLength;
    String nameOfCustomer;
    long delivNoteID;

    try {
      deliveryNoteNumber = longField(fields[1], 16);
      stopRouteControlID = longField(fields[2], 10);
      stopNumber = intField(fields[3], 4);
      reasonNoService = stringField(fields[5], 1);
      timeArrival = timeField(fields[6]);
      timeDeparture = timeField(fields[7]);
      gpsTime = stringField(fields[8], 12);
      gpsWidth = stringField(fields[9], 12);
      gpsLength = stringField(fields[10], 12);
      nameOfCustomer = stringField(fields[11], 30);
      delivNoteID = -1;
    } catch (Exception ex) {
      logger.warn("", ex);
      return res.getString("msgFormatError") + " " + ex.getMessage();
    }

    try {
      // The note number must exist as a packing note before anything is written.
      delivNoteID = HelperService.getIDByCode("packingnote", "notenumber", "packingnote_id", Long.valueOf(deliveryNoteNumber));
    } catch (ServerArchipelException e) {
      logger.warn("", e);
      return res.getString("msgNoteNotFound");
    }

    // A stop for another route control than the TRIP line's is rejected.
    if (stopRouteControlID != routeControlID) {
      return res.getString("msgRouteControlDif");
    }

    deliveryNote = new PackingNote(delivNoteID);
    pdPackingNote.loadInfo(deliveryNote);
    pdDistributionPoint.loadInfo(deliveryNote.getDistributionPoint());
    pdDeliveryPoint.loadInfo(deliveryNote.getDistributionPoint().getDeliveryPoint());

    // A changed stop number is only reported; the stored stop number is not changed here.
    if (deliveryNote.getStopNumber() != stopNumber) {
      showMessage(log, res.getString("msgStopNumber") + " " + deliveryNote.getStopNumber() + " " + res.getString("msgWasChangedInto") + " " + stopNumber + " " + res.getString("msgOriginalChanged"), 0);
    }

    if (deliveryNote.getStop() != null) { // Only for packing notes that have a stop
      processDeliveryNoteStop(log, timeArrival, timeDeparture, gpsTime, gpsWidth, gpsLength, nameOfCustomer);
    }

    return null;
  }

  /**
   * Updates the note's stop with rounded times and the optional reason code, then creates a
   * signature record carrying GPS data, the recipient name and, when the customer needs one, the
   * bitmap.
   */
  private void processDeliveryNoteStop(FileWriter log, Time timeArrival, Time timeDeparture, String gpsTime, String gpsWidth, String gpsLength, String nameOfCustomer) throws ServerArchipelException, IOException {
    long reasonCodeID = -1;
    // An unknown reason code is logged and the stop is stored without one.
    if (reasonNoService != null && reasonNoService.length() > 0) {
      try {
        reasonCodeID = HelperService.getIDByCode("reasoncode", "code", "reasoncode_id", reasonNoService);
        showMessage(log, res.getString("msgReasonCode") + " " + reasonNoService, 0);
      } catch (ServerArchipelException e) {
        logger.warn("", e);
        reasonCodeID = -1;
        showErrorInLog(log, res.getString("msgReasonNotFound"));
      }
    }

    // Update the corresponding stop with the new information
    Stop stop = new Stop(deliveryNote.getStop().getID());
    pdStop.loadInfo(stop);
    stop.setArrivalTime(roundToMinutes(timeArrival));
    stop.setDepartureTime(roundToMinutes(timeDeparture));

    // Only a found reason code is stored on the stop; the note is then also kept in pnDontProcess.
    if (reasonCodeID > 0) {
      stop.setReasonCode(new ReasonCode(reasonCodeID));
      pnDontProcess.add(deliveryNote);
    }
    pdStop.store(stop);

    // Loads the customer so isSignatureRequired below reads stored data.
    pdCustomer.loadInfo(stop.getCustomer()); // to check isSignatureRequired

    // Create the stop signature and the corresponding bitmap
    DeliverySignature delivSig = new DeliverySignature();
    delivSig.setStop(stop);
    delivSig.setGpsTime(gpsTime);
    delivSig.setGpsWidth(gpsWidth);
    delivSig.setGpsLength(gpsLength);
    delivSig.setPersonIdentification(nameOfCustomer);
    // A blank recipient name or a missing bitmap is logged as an error row but does not fail the
    // line, and the signature record is still created.
    if (stop.getCustomer().isSignatureRequired()) {
      if (myCollator.equals(nameOfCustomer.trim(), "")) {
        showErrorInLog(log, res.getString("msgNoSignatureName"));
      }
      int idxBmpFile = getImagePosForNoteNumber(deliveryNoteNumber);
      if (idxBmpFile > -1) {
        delivSig.setSignature(getImageFromFile(idxBmpFile));
      } else {
        showErrorInLog(log, res.getString("msgNoSignature"));
      }
    }
    pdStop.createStopSignature(delivSig);
  }

  private void checkPnlIdAndUpdate(long pnlID) throws ServerArchipelException {
    // Relies on lines of one packing note line being consecutive: a later run of the same ID
    // starts again at 0 and its write replaces the earlier sum.
    if (pnlID != prevPnlID) {
      if (haveToUpdate && prevPnlID != -1) {
        pdPackingNoteLine.updateColumn("packingnoteline", "deliveredamount", prevPnlID, Integer.valueOf(sumDeliveredQty));
      }
      prevPnlID = pnlID;
      sumDeliveredQty = 0;
      haveToUpdate = false;
    }
  }

  /**
   * Handles an RCPOS line: writes the delivered quantity to the packing note line or its
   * delivery-scheme record and records the picked-up quantity as a soil count or, for straight
   * even exchange, in allReturnedQtys.
   */
  private String processProductLine(FileWriter log, String[] fields) throws Exception {
    // PN number, PNLID & DSID (concatenated string: PNLID = 10 digits, DSID = 8 digits), product-code, delivered-qty, picked-up-qty, reason-code(unused)
    long pnlID;
    long delSchemeID;
    int pickUpQty;

    try {
      deliveryNoteNumber = longField(fields[1], 16);
      String pnlAndScheme = stringField(fields[2], 18);
      if (pnlAndScheme.length() > 10) {
        pnlID = longField(pnlAndScheme.substring(0, 10), 10);
        delSchemeID = longField(pnlAndScheme.substring(10, 18), 8);
      } else {
        pnlID = longField(pnlAndScheme, 10);
        delSchemeID = -1;
      }
      productCode = stringField(fields[3], 18);
      delQty = intField(fields[4], 5);
      pickUpQty = intField(fields[5], 5);
    } catch (Exception ex) {
      logger.warn("", ex);
      return res.getString("msgFormatError") + " " + ex.getMessage();
    }

    // An RCPOS line before any successful RCHDR line is reported and skipped.
    if (deliveryNote == null) {// RCPOS line without previous RCHDR line
      return res.getString("msgSkipping");
    }

    try {
      HelperService.getIDByCode("packingnote", "notenumber", "packingnote_id", Long.valueOf(deliveryNoteNumber));
    } catch (ServerArchipelException e) {
      logger.warn("", e);
      return res.getString("msgNoteNotFound");
    }
    // The line must belong to the note of the last RCHDR line.
    if (deliveryNoteNumber != deliveryNote.getNoteNumber()) {
      return res.getString("msgNoteDiffers");
    }

    // Must run before this line's quantity is added so the previous line's sum is written first.
    checkPnlIdAndUpdate(pnlID);

    PackingNoteLine pnl = new PackingNoteLine(pnlID);

    try {
      pdPackingNoteLine.load(pnl);
    } catch (ServerArchipelException e) {
      logger.warn("", e);
      return res.getString("msgPNLNotFound");
    }
    // The packing note line must belong to the current note.
    if (deliveryNote.getID() != pnl.getPackingNote().getID()) {
      return res.getString("msgPNLDiffers");
    }

    //save delivered qty in PackingNoteLine
    //find respective soilLine and add pick up qty if any
    PackingNoteLinePerDelScheme pnlds = null;
    ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(deliveryNote.getDeliveryDate(),
            deliveryNote.getDistributionPoint().getDeliveryPoint().getCustomer().getID(),
            pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), -1, true, true); // bErrorIfNoneFound = true, bReturnAlsoSpecial = true

    // With a reason code on the stop, delivered amounts are left unchanged, but the pickup
    // handling further down still runs.
    if (reasonNoService != null && reasonNoService.length() > 0) {
      // nothing to do if reason code set
    } else if (plpc != null && plpc.isStraightEvenExchange()) {
      // A scheme-specific record gets this line's quantity; without a scheme the quantity is added
      // to the no-pickup amount; either way it joins the running sum written by
      // checkPnlIdAndUpdate.
      if (delSchemeID != -1) {
        pnlds = new PackingNoteLinePerDelScheme();
        pnlds.setPackingNoteLine(pnl);
        pnlds.setDeliveryScheme(new DeliveryScheme(delSchemeID));
        try {
          pdPackingNoteLinePerDelScheme.load(pnlds);
        } catch (ServerArchipelException e) {
          logger.warn("", e);
          return res.getString("msgPNLDSNotFound");
        }
        pnlds.setDeliveredQty(delQty);
        pdPackingNoteLinePerDelScheme.store(pnlds);
      } else {
        pnl.setDeliveredAmountNoPickup(pnl.getDeliveredAmountNoPickup() + delQty);
        pdPackingNoteLine.updateColumn("packingnoteline", "deliveredamountnopickup", pnlID, Integer.valueOf(pnl.getDeliveredAmountNoPickup()));
      }
      sumDeliveredQty += delQty;
      haveToUpdate = true;
    } else {
      // Other lines, including those without a product list entry, have their delivered amount set
      // to this line's quantity, not added to it.
      pdPackingNoteLine.updateColumn("packingnoteline", "deliveredamount", pnlID, Integer.valueOf(delQty));
    }

    // Find respective SoilCountLine and update count if it exists or create a new one (Only for Products that have product list per customer records without special product!)
    showMessage(log, "	PN=" + deliveryNoteNumber + " pnlID=" + pnlID + " dsID=" + delSchemeID + " dQty=" + delQty + " pQty=" + pickUpQty + " dt=" + String.valueOf(deliveryNote.getDeliveryDate()) + " cuID=" + deliveryNote.getDistributionPoint().getDeliveryPoint().getCustomer().getID() + " prID=" + pnl.getProduct().getID() + " szID=" + pnl.getSizeDefinition().getID() + " fmID=" + pnl.getFinishingMethod().getID() + " plpcID=" + String.valueOf(plpc != null ? plpc.getID() : "-1") + " plpcSER=" + String.valueOf(plpc != null ? plpc.isStraightEvenExchange() : "."), 1);
    // Without a product list entry the picked-up quantity is not recorded anywhere.
    if (plpc != null) {
      if (!plpc.isStraightEvenExchange()) {
        // A soil count is keyed by process business unit, distribution point and the route
        // control's driving date, and is loaded when it exists or created otherwise.
        SoilCount sc = new SoilCount();
        sc.setProcessBusinessUnit(deliveryNote.getProcessBU());
        sc.setDistributionPoint(deliveryNote.getDistributionPoint());
        sc.setCountDate(routeControl.getDrivingDate()); // belongs to routeControl drivingDate
        long scID = pdSoilCount.getUnique(sc);
        if (scID <= 0) { // does not exist
          pdSoilCount.create(sc);
        } else {
          sc.setID(scID);
          pdSoilCount.load(sc);
        }

        SoilCountLine scl = new SoilCountLine();
        scl.setSoilCount(sc);
        scl.setProduct(pnl.getProduct());
        scl.setSizeDefinition(pnl.getSizeDefinition());
        scl.setFinishingMethod(pnl.getFinishingMethod());
        scl.setUnrelatedLoan(false);
        scl.setCountKeyPad(pickUpQty);
        scl.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
        scID = pdSoilCountLine.getUnique(scl);
        if (scID <= 0) { // does not exist
          pdSoilCountLine.create(scl);
          scl.setCounted(pickUpQty);
        } else {
          scl.setID(scID);
          pdSoilCountLine.loadInfo(scl);

          // An existing line adds the pickup to its keypad count, with a stored -999 counted as 0,
          // e.g. 4 plus 3 gives 7 and -999 plus 3 gives 3; counted is set to this pickup alone.
          scl.setCountKeyPad(((scl.getCountKeyPad() != -999) ? scl.getCountKeyPad() : 0) + pickUpQty);
          scl.setCounted(pickUpQty);
          scl.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
          pdSoilCountLine.store(scl);
        }
        scl.setAbused(scl.getCountAbused());

        if (sc.getAllSoilLines() == null) {
          sc.setAllSoilLines(new ArrayList());
        }
        int idx = sc.getAllSoilLines().indexOf(scl);
        if (idx >= 0) {
          sc.getAllSoilLines().remove(idx);
        }
        sc.getAllSoilLines().add(scl);
      } else {// just store into hashmap allReturnedQtys
        // The last pickup for the same line and scheme pair replaces an earlier one;
        // updatesForRouteControl applies these after all lines are read.
        Long key1 = Long.valueOf(pnlID);
        Long key2 = Long.valueOf(delSchemeID);
        if (allReturnedQtys.get(key1) == null) {
          allReturnedQtys.put(key1, new HashMap());
        }
        ((HashMap) allReturnedQtys.get(key1)).put(key2, pickUpQty); // saves every possible pickup qty based on pnlID-dsID
      }
    }
    return null;
  }

  /**
   * Handles an RCUNP line: adds a delivered quantity for a product by code, creating the packing
   * note line when none exists, and records the remaining quantity as a soil count.
   */
  private String processSpecialLine(String[] fields) throws Exception {
    // PN number (not needed), seq-nbr (unused), product-code, delivered-qty, remaining-qty (used as soil count), reason-code(unused)
    int soilCount;

    try {
      deliveryNoteNumber = longField(fields[1], 10);
      productCode = stringField(fields[3], 20);
      delQty = intField(fields[4], 3);
      soilCount = intField(fields[5], 3);
    } catch (Exception ex) {
      logger.warn("", ex);
      return res.getString("msgFormatError") + " " + ex.getMessage();
    }
    // Returning an empty string rather than null makes processImportFile count this line as an
    // error with an empty message.
    if (deliveryNote == null) {// RCUNP line without previous RCHDR line
      return "";
    }

    if (deliveryNoteNumber != deliveryNote.getNoteNumber()) {
      return res.getString("msgNoteDiffers");
    }

    // Find product
    long prodID = -1;
    Product prod = null;
    try {
      prodID = HelperService.getIDByCode("product", "code", "product_id", productCode);
      prod = new Product(prodID);
      pdProduct.loadInfo(prod);
    } catch (ServerArchipelException e) {
      logger.warn("", e);
      return res.getString("msgProductNotFound");
    }

    // Inactive products are rejected, and a positive soil count is allowed only for merchandise
    // types 1 and 2.
    if (!prod.isActive()) {
      return res.getString("msgProdInactive");
    }

    if (soilCount > 0 && (prod.getTypeOfMerchandise() != 1
            && prod.getTypeOfMerchandise() != 2)) {
      return res.getString("msgMerchandize");
    }

    // For ProductCode and CustomerID find the corresponding ProductListPerCustomer id
    ProductListPerCustomer plpc = null;
    plpc = pdProductListPerCustomer.getProductListPerCustomer(deliveryNote.getDeliveryDate(),
            deliveryNote.getDistributionPoint().getDeliveryPoint().getCustomer().getID(),
            prod.getID(), -1L, -1L, -1, true, false); // bErrorIfNoneFound = true, bReturnAlsoSpecial = false

    SizeDefinition size = null;
    FinishingMethod finMethod = null;
    // Without a product list entry the first size and finishing method of the product are used.
    if (plpc == null) {
      long sizeStarID = pdProductListPerCustomer.getSpecialSizeID();
      size = pdProductSize.getFirstSize(prodID, sizeStarID); // best guess
      finMethod = pdProductFinishingMethod.getFirstFinMethod(prodID); // best guess
    } else {
      size = plpc.getSizeDefinition();
      finMethod = plpc.getFinishingMethod();
    }

    // Does PackingNoteLine exist?
    long packingNoteLineID = pdPackingNoteLine.getPackingNoteLine(deliveryNote.getID(), prod.getID(), size.getID(), finMethod.getID());

    if (packingNoteLineID <= 0) { // if not, create it.
      PackingNoteLine pnl = new PackingNoteLine();
      pnl.setProduct(prod);
      pnl.setPackingSequence(prod.getPackingSequence());
      pnl.setFinishingMethod(finMethod);
      pnl.setDeliveredAmount(delQty);
      pnl.setPrice(0);
      pnl.setPackingNote(deliveryNote);
      pnl.setSizeDefinition(size);
      pnl.setCustomDesc(plpc == null ? null : plpc.getCustomDescription());
      pnl.setCustomCode(plpc == null ? null : plpc.getCustomCode());
      pnl.setOrigin(1);

      pdPackingNoteLine.create(pnl);
    } else { // if yes, update it
      PackingNoteLine pnl = new PackingNoteLine(packingNoteLineID);
      pdPackingNoteLine.loadInfo(pnl);
      pnl.setDeliveredAmount(pnl.getDeliveredAmount() + delQty);
      pdPackingNoteLine.store(pnl);
    }

    // Find respective soil count line and update or create
    if (soilCount > 0) {
      SoilCount sc = new SoilCount();
      sc.setProcessBusinessUnit(deliveryNote.getProcessBU());
      sc.setDistributionPoint(deliveryNote.getDistributionPoint());
      sc.setCountDate(deliveryNote.getDeliveryDate()); // belongs to date of DeliveryNote
      long soilCountIdIfExists = pdSoilCount.getUnique(sc);
      if (soilCountIdIfExists > 0) {
        sc.setID(soilCountIdIfExists);
        pdSoilCount.load(sc);
      } else {
        pdSoilCount.create(sc);
      }

      SoilCountLine scl = new SoilCountLine();
      scl.setSoilCount(sc);
      scl.setProduct(prod);
      scl.setSizeDefinition(size);
      scl.setFinishingMethod(finMethod);
      scl.setCountKeyPad(soilCount);
      scl.setDelayedEvenExchange(plpc == null ? 0 : plpc.getDelayedEvenExchange());
      scl.setUnrelatedLoan(false);

      long sclID = pdSoilCountLine.getUnique(scl);
      if (sclID <= 0) {
        pdSoilCountLine.create(scl);
        scl.setCounted(soilCount);
      } else {// if yes, update it
        scl.setID(sclID);
        pdSoilCountLine.loadInfo(scl);

        // Same accumulation as for RCPOS lines: a stored -999 counts as 0 before the count is
        // added.
        scl.setCountKeyPad(((scl.getCountKeyPad() != -999) ? scl.getCountKeyPad() : 0) + soilCount);
        scl.setCounted(soilCount);
        scl.setDelayedEvenExchange(plpc == null ? 0 : plpc.getDelayedEvenExchange());
        pdSoilCountLine.store(scl);
      }
      scl.setAbused(scl.getCountAbused());

      if (sc.getAllSoilLines() == null) {
        sc.setAllSoilLines(new ArrayList());
      }
      int idx = sc.getAllSoilLines().indexOf(scl);
      if (idx >= 0) {
        sc.getAllSoilLines().remove(idx);
      }
      sc.getAllSoilLines().add(scl);
    }

    return null;
  }

  /**
   * Runs after all lines of a file have been read, so every pickup quantity is known. A failure
   * here is logged and thrown on, so the file fails as one that cannot be read does.
   */
  private void updatesForRouteControl(FileWriter log, StraightEvenReturnProcessing straightEvenReturnProcessing) throws ServerArchipelException {
    try {
      // The business unit is set on the shared processing bean only for this update and cleared
      // afterwards; on an exception it stays set.
      BusinessUnit bu = pdBusinessUnit.getBusinessUnitOfRouteControl(routeControl.getID());
      straightEvenReturnProcessing.setActualBusinessUnit(bu);

      ArrayList srList = straightEvenReturnProcessing.getAllDeliveriesAndPickUps(routeControl, -1L, -1L, false);

      Iterator iterator = srList.iterator();
      while (iterator.hasNext()) {
        DeliveryOrPickUp dpu = (DeliveryOrPickUp) iterator.next();

        showMessage(log, "	dpuID=" + dpu.getID() + " plpcID=" + String.valueOf(dpu.getPlpc() != null ? dpu.getPlpc().getID() : "-1") + " plpcSER=" + String.valueOf(dpu.getPlpc() != null ? dpu.getPlpc().isStraightEvenExchange() : ".") + " dsID=" + String.valueOf(dpu.getDeliveryScheme() != null ? dpu.getDeliveryScheme().getID() : ".") + " pnlID=" + String.valueOf(dpu.getPackingNoteLine() != null ? dpu.getPackingNoteLine().getID() : "."), 1);

        // Only straight-even-exchange entries with both a delivery scheme and a packing note line
        // take a pickup quantity from allReturnedQtys.
        if (dpu.getPlpc() != null && dpu.getPlpc().isStraightEvenExchange() && dpu.getDeliveryScheme() != null && dpu.getPackingNoteLine() != null) {

          HashMap returnedQtys = (HashMap) allReturnedQtys.get(dpu.getPackingNoteLine().getID());
          if (returnedQtys != null) {

            // find corresponding returned qty
            Long key2 = dpu.getDeliveryScheme().getID();
            Integer value = (Integer) returnedQtys.get(key2);
            if (value == null) {
              key2 = Long.valueOf(-1);
              value = (Integer) returnedQtys.get(key2);
            }

            if (value != null) {
              showMessage(log, "			dpuQtyReturned=" + dpu.getQtyReturned() + " value=" + value.intValue() + "deliverySchemeIS = " + key2, 1);
              dpu.setQtyReturned(value);
              if (dpu.getDeliveryScheme() != null) { // modify existing PackingNoteLinePerDelScheme records only
                dpu.setDbFlagPNLPDS('U');
              }

              // An entry with ID -1 is inserted, any other is updated.
              if (dpu.getID() == -1) { // not stored yet: insert
                dpu.setDbFlag('I');
              } else { // already stored: update
                dpu.setDbFlag('U');
              }

              // The used quantity is removed so it applies to one entry only, and an emptied inner
              // map is removed as well.
              returnedQtys.remove(key2);
              if (returnedQtys.isEmpty()) {
                allReturnedQtys.remove(Long.valueOf(dpu.getPackingNoteLine().getID()));
              }
            }
          }
        }
      }
      straightEvenReturnProcessing.updateAllDeliveriesAndPickUps(routeControl, srList, false);
      straightEvenReturnProcessing.setActualBusinessUnit(null);

      // update stop's visitminutes and travelminutes
      pdStop.updateVisitAndTranvelMinutesForRC(routeControl.getID());
    } catch (Exception ex) {
      logger.warn("", ex);
      throw ex;
    }
  }

  /**
   * Reads one data file and returns true only when the TRIP line succeeded, no counted line failed
   * and the final route control update did not throw; every exception ends in false.
   */
  private boolean processImportFile(FileWriter log, File importFile, StraightEvenReturnProcessing straightEvenReturnProcessing) {
    int linesOk = 0;
    int linesError = 0;
    crtLine = 1;
    fieldIdentifier = "";
    String errMsg = null;
    String line = null;
    String[] fields = null;
    // Per-file state is reset here, before the first line is read.
    haveToUpdate = false;
    prevPnlID = -1;
    sumDeliveredQty = 0;
    pnDontProcess.clear();

    try {

      try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(importFile), utf8Charset))) {
        // First line
        line = bufferedReader.readLine();
        // A leading byte order mark would otherwise become part of the record type and fail the
        // TRIP check.
        if (line.charAt(0) == '\ufeff') {// check if file's first char is BOM character, and if it is remove it
          line = line.substring(1);
        }

        // String.split drops trailing empty strings; appending TAB and SPACE keeps empty last
        // fields and adds one known extra element, hence the "- 1" in every count check.
        line = line + TAB + SPACE;
        fields = line.split(TAB);
        errMsg = processRoute(fields);
        // A bad TRIP line fails the whole file before any other line is read.
        if (errMsg != null) {
          showMessage(log, crtLine + TAB + fields[0] + TAB + TAB + TAB + TAB + errMsg, 0);
          return false;
        }

        // Rest of file
        while ((line = bufferedReader.readLine()) != null) {
          // Each line runs in its own try, so a failing line is counted and logged and reading
          // continues with the next.
          try {
            crtLine++;
            errMsg = null;

            line = line + TAB + SPACE;
            fields = line.split(TAB);
            fieldIdentifier = fields[0].trim().toUpperCase();
            boolean ignoreLine = true;

            if (myCollator.equals(fieldIdentifier, RCHDR_RECORD)) {
              ignoreLine = false;
              // RCHDR only has an upper limit; a line too short for the indexes used makes
              // processStopLine throw, which the catch below counts as an error line.
              if (fields.length - 1 > 14) {
                errMsg = res.getString("msgLineNotOk");
              } else {
                errMsg = processStopLine(log, fields);
              }
            } else if (myCollator.equals(fieldIdentifier, RCPOS_RECORD)) {
              ignoreLine = false;
              if (fields.length - 1 != 9) {
                errMsg = res.getString("msgLineNotOk");
              } else {
                errMsg = processProductLine(log, fields);
              }
            } else if (myCollator.equals(fieldIdentifier, RCUNP_RECORD)) {
              ignoreLine = false;
              if (fields.length - 1 != 8) {
                errMsg = res.getString("msgLineNotOk");
              } else {
                errMsg = processSpecialLine(fields);
              }
            } else {

              // Unknown record types are logged but counted neither as imported nor as failed.
              showMessage(log, crtLine + TAB + fieldIdentifier + TAB + TAB + deliveryNoteNumber + TAB + TAB + res.getString("msgUnknownRecType"), 0);
            }

            if (!ignoreLine) {
              if (errMsg != null) {
                showMessage(log, crtLine + TAB + fieldIdentifier + TAB + TAB + deliveryNoteNumber + TAB + TAB + errMsg, 0);
                linesError++;
              } else {
                linesOk++;
              }
            }

          } catch (Exception ex) {
            logger.warn("", ex);
            showErrorInLog(log, ((ex.getMessage() != null) && (ex.getMessage().length() > 0)) ? ex.getMessage() : ex.getClass().getName());
            linesError++;
          }
        }

        // update last packingnoteline
        checkPnlIdAndUpdate(-1);

        showMessage(log, "", 0);
        showMessage(log, res.getString("msgImportedRows") + " " + linesOk, 0);
        showMessage(log, res.getString("msgNotImportedRows") + " " + linesError, 0);

        // Runs only after all lines, so every pickup quantity is collected before it is applied.
        updatesForRouteControl(log, straightEvenReturnProcessing);
      }

      return (linesError == 0);

    } catch (Exception ex) {
      logger.warn("", ex);
      return false;
    }
  }

  /**
   * Each parser checks the maximum width before converting, e.g. longField("12345678901", 10)
   * throws the width message; text within the width can still fail to parse and throw.
   */
  private static String stringField(String value, int len) throws Exception {
    if (value.length() > len) {
      throw new Exception(res.getString("msgStringDiffers") + " " + len);
    }
    return value;
  }

  private static long longField(String value, int len) throws Exception {
    if (value.length() > len) {
      throw new Exception(res.getString("msgLongDiffers") + " " + len);
    }
    return Long.parseLong(value);
  }

  private static int intField(String value, int len) throws Exception {
    if (value.length() > len) {
      throw new Exception(res.getString("msgLongDiffers") + " " + len);
    }
    return Integer.parseInt(value);
  }

  private static double doubleField(String value, int len) throws Exception {
    if (value.length() > len) {
      throw new Exception(res.getString("msgDoubleDiffers") + " " + len);
    }
    return Double.parseDouble(value);
  }

  /**
   * Needs exactly 8 characters; SimpleDateFormat is lenient by default, so out-of-range parts roll
   * over instead of failing.
   */
  private java.sql.Date dateField(String value) throws Exception {
    if (value.length() != 8) {
      throw new Exception(res.getString("msgDateDiffers"));
    }
    return new java.sql.Date(dfForField.parse(value).getTime());
  }

  /**
   * Needs exactly 6 characters in HHmmss form.
   */
  private Time timeField(String value) throws Exception {
    if (value.length() != 6) {
      throw new Exception(res.getString("msgTimeDiffers"));
    }
    return new Time(fieldTimeFormat.parse(value).getTime());
  }

  /**
   * Builds a name from the base name plus the current date and time to the minute with ".txt",
   * inside a "processes" folder under the log folder, creating that folder first.
   */
  protected File createLogFile(String fileName) {
    Calendar cal = ABSCalendar.getInstance();
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
    String logMask = simpleDateFormat.format(cal.getTime());
    fileName += "_" + logMask + ".txt";

    String folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
    HelperTools.makeFolder(folder);

    return new File(folder, fileName);
  }

  /**
   * Writes at level 0 in the same columns as the heading: row, record type, note number, message.
   */
  private void showErrorInLog(FileWriter fw, String message) {
    showMessage(fw, crtLine + TAB + fieldIdentifier + TAB + TAB + deliveryNoteNumber + TAB + TAB + message, 0);
  }

  /**
   * Writes only when a writer exists and level is at most debugLevel, so level-1 rows appear only
   * with DEBUG_LEVEL 1 or higher; write failures are logged, not thrown.
   */
  protected void showMessage(FileWriter fw, String message, int level) {

    if ((fw != null) && (level <= debugLevel)) {
      try {
        addToLog(fw, message);
      } catch (IOException ex) {
        logger.warn(res.getString("Cannot_write_to"), ex);
      }
    }
  }

  protected void addToLog(FileWriter fw, String message) throws IOException {
    fw.write(message + CRLF);
  }

  /**
   * Flushes before closing and accepts a null writer.
   */
  private static void closeLog(FileWriter fw) {
    try {
      if (fw != null) {
        fw.flush();
        fw.close();
      }
    } catch (IOException ex) {
      logger.warn(res.getString("importProcessName"), ex);
    }
  }

}
