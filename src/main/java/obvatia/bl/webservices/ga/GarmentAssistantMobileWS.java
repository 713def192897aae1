/*
 * Serves the garment assistant mobile app. It logs a web user in and returns their customers,
 * departments and UHF tag reader filters, refreshes that customer data, and downloads products,
 * unique items per product and lockers for a customer. It also uploads scan transactions: each
 * upload is split per id code, sorted into inventory and locker-feeding groups, and each group is
 * staged in a temporary multi-read scan batch, processed, and then the batch is removed. Each
 * public method builds a GAResponseDTO and reports its outcome through the error code, "OK" on
 * success. The session captured at construction is shared by all calls on one instance.
 */
package obvatia.bl.webservices.ga;

import obvatia.bl.MethodObject;
import obvatia.bl.Version;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.scan.MultiReadScanBatchContents;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.bl.uhf.UHFTagFilter;
import obvatia.bl.webservices.LogAppPerMobileDeviceService;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PDCustomerInternetOptions;
import obvatia.dal.customer.PDWEBUser;
import obvatia.dal.customer.PDWEBUserCustomer;
import obvatia.dal.garment.PDLocker;
import obvatia.dal.product.PDProduct;
import obvatia.dal.scan.PDMultiReadScanBatch;
import obvatia.dal.scan.PDMultiReadScanBatchContents;
import obvatia.dal.scan.PDUniqueItem;
import obvatia.dal.uhf.PDUHFTagFilter;
import obvatia.dto.ga.GACustomerDTO;
import obvatia.dto.ga.GALockerDTO;
import obvatia.dto.ga.GAProductDTO;
import obvatia.dto.ga.GAResponseDTO;
import obvatia.dto.ga.GAScanTransactionDTO;
import obvatia.dto.ga.GAUhfTagReaderConfigurationDTO;
import obvatia.dto.ga.GAUniqueItemDTO;
import obvatia.dto.ga.GAWebUserDTO;
import obvatia.dto.ga.request.GAScanRequestDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.MobileAppCode;
import obvatia.server.ServerVersionCheckMgr;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSCripto;
import obvatia.util.ABSEncryption;
import obvatia.util.ABSEncryptionFactory;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GarmentAssistantMobileWS implements MethodObject {
  /**
   * Taken once, when the instance is created. downloadUIDataGA changes its business unit's plant,
   * and scan batches read their system user and business unit from it.
   */
  private Session session = ServerSessionMgr.getCurrentSession();

  private PDWEBUser pdWebUser;
  private PDCustomer pdCustomer;
  private PDWEBUserCustomer pdWebUserCustomer;
  private PDUniqueItem pdUniqueItem;
  private PDProduct pdProduct;
  private PDMultiReadScanBatch pdMultiReadScanBatch;
  private PDMultiReadScanBatchContents pdMultiReadScanBatchContents;
  private PDWorkstation pdWorkstation;
  private PDUHFTagFilter pdUHFTagFilter;
  private PDCustomerInternetOptions pdCustomerInternetOptions;
  private PDLocker pdLocker;

  private ServerVersionCheckMgr serverVersionCheckMgr;
  private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

  /**
   * Runs in its own transaction, committed at the end. Checks run in a fixed order: app version,
   * user exists, password, active, read-only, then customers. The first failing check returns its
   * code at once.
   */
  @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
  public GAResponseDTO loginWebUserAndRetrieveDataGA(String appVersion, String webUserUsername, String password,
      String deviceId) throws Exception {

    GAResponseDTO responseDTO = new GAResponseDTO();

    // Set before any check, so every rejected response still carries the server version.
    responseDTO.setAbssoluteVersion(serverVersionCheckMgr.getServerVersion(false, false));

    if (!Version.isAndroidAppVersionCompatible(MobileAppCode.GA, appVersion)) {
      // check for an incompatible app version
      // return if wrong
      responseDTO.setErrorCode("998");
      return responseDTO;
    }

    GAWebUserDTO webUserDTO = pdWebUser.getWebUserGALogin(webUserUsername);

    if (webUserDTO == null) {
      responseDTO.setErrorCode("WU001");
      return responseDTO;
    }

    // The hashing scheme is chosen per user from the stored encryption type. This lets users
    // stored under different schemes still verify.
    ABSEncryption absEncryption = new ABSEncryptionFactory().getABSEncryption(webUserDTO.getPasswordEncryption());

    // The incoming password is first decrypted from its transport form, then checked against the
    // stored hash with the user's ID. Because this runs before the active check, a wrong password
    // on an inactive account gives WU005, not WU002.
    if (!absEncryption.verify(ABSCripto.decryptPassword(password), webUserDTO.getPassword(), webUserDTO.getWebUserID())) {
      responseDTO.setErrorCode("WU005");
      return responseDTO;
    }

    if (!webUserDTO.isActive()) {
      responseDTO.setErrorCode("WU002");
      return responseDTO;
    }

    if (webUserDTO.isReadOnly()) {
      responseDTO.setErrorCode("WU003");
      return responseDTO;
    }

    // Attached before the customer check, so a WU004 response still carries the web user.
    responseDTO.setWebUser(webUserDTO);

    ArrayList<GACustomerDTO> customers = pdWebUserCustomer.getWebUserCustomersForGA(webUserDTO.getWebUserID());
    if (customers == null || customers.isEmpty()) {
      responseDTO.setErrorCode("WU004");
      return responseDTO;
    }

    // loadGACustomer fills each customer DTO in place. The same list is attached to the user near
    // the end.
    for (int k = 0; k < customers.size(); k++) {
      pdCustomer.loadGACustomer(customers.get(k));
    }

    // load departments
    webUserDTO.setWebUserDepartments(pdWebUser.getWebUserDepartmentsGA(webUserDTO.getWebUserID()));

    // get the UHF Tag reader configuration data

    ArrayList<UHFTagFilter> filterData = new ArrayList<>();

    // A failure reading filters is handled here and login goes on. The reader configuration then
    // comes back as an empty list.
    try {
      filterData = pdUHFTagFilter.getCollection(null);
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }

    webUserDTO.setUhfTagReaderConfiguration(new ArrayList());

    for (int i = 0; i < filterData.size(); i++) {
      UHFTagFilter utf = filterData.get(i);
      webUserDTO.getUhfTagReaderConfiguration().add(new GAUhfTagReaderConfigurationDTO(utf.getID(), utf.getScanPrefixFilter(),
          utf.getReplacePrefix(), utf.getReplaceWith()));
    }

    // assign device id and log in
    pdWebUser.updatePhoneId(webUserDTO.getWebUserID(), deviceId, false, true);

    webUserDTO.setCustomers(customers);
    responseDTO.setErrorCode("OK");
    return responseDTO;

  }

  /**
   * Repeats the customer and department part of login, without the version or password checks. The
   * returned web user carries only its ID, departments and customers.
   */
  public GAResponseDTO refreshCustomerDataGA(long webUserID) throws Exception {
    GAResponseDTO responseDTO = new GAResponseDTO();
    GAWebUserDTO webUserDTO = new GAWebUserDTO();
    responseDTO.setWebUser(webUserDTO);
    webUserDTO.setWebUserID(webUserID);
    ArrayList<GACustomerDTO> customers = pdWebUserCustomer.getWebUserCustomersForGA(webUserID);
    if (customers == null || customers.isEmpty()) {
      responseDTO.setErrorCode("WU004");
      return responseDTO;
    }

    for (int k = 0; k < customers.size(); k++) {
      pdCustomer.loadGACustomer(customers.get(k));
    }

    // load departments
    webUserDTO.setWebUserDepartments(pdWebUser.getWebUserDepartmentsGA(webUserDTO.getWebUserID()));

    webUserDTO.setCustomers(customers);
    responseDTO.setErrorCode("OK");
    return responseDTO;
  }

  /**
   * The products list is set as returned, with no empty check, so the error code is "OK" even with
   * no products.
   */
  public GAResponseDTO downloadCustomerProductDataGA(long webUserID, long customerID) throws Exception {
    GAResponseDTO responseDTO = new GAResponseDTO();

    ArrayList<GAProductDTO> products = pdProduct.getProductDataForGA(webUserID, customerID);

    responseDTO.setProducts(products);

    responseDTO.setErrorCode("OK");
    return responseDTO;
  }

  public GAResponseDTO downloadUIDataGA(long webUserID, long customerID) throws Exception {
    GAResponseDTO responseDTO = new GAResponseDTO();

    // temporarily set the plant for this current session

    session.getCurrentBusinessUnit().setPlant(pdWebUser.getWEBUserPlant(webUserID));

    int gasaLockerFeedScan = pdCustomerInternetOptions.getLockerFeedScan(customerID);

    int gasaLockerFeedDays;

    // If a setting is missing or unreadable, it falls back to 0 days or an empty time instead of
    // failing the download.
    try {
      gasaLockerFeedDays = systemSettingsAndModulesMgr.getIntSettingValue("GASALOCKERFEEDDAYS");
    } catch (Exception e) {
      gasaLockerFeedDays = 0;
    }

    String gasaLockerFeedTime = "";
    
    try {
      gasaLockerFeedTime = systemSettingsAndModulesMgr
          .getStringSettingValue("GASALOCKERFEEDTIME");
    } catch (Exception e) {
      gasaLockerFeedTime = "";
    }

    // Maps a key to one DTO whose items are gathered in a string builder.
    Map<String, GAUniqueItemDTO> uiMap = pdUniqueItem.getUniqueItemsPerProductGA(customerID, gasaLockerFeedScan,
        gasaLockerFeedDays, gasaLockerFeedTime);

    List<GAUniqueItemDTO> uiPerProductList = new ArrayList();

    // Turns each builder into the string sent to the app. The list follows the map's iteration
    // order.
    for (String p : uiMap.keySet()) {
      GAUniqueItemDTO laUI = uiMap.get(p);
      laUI.setUniqueItems(laUI.getUniqueItemsSB().toString());
      uiPerProductList.add(laUI);
    }

    responseDTO.setUniqueItems(uiPerProductList);
    responseDTO.setErrorCode("OK");

    return responseDTO;
  }

  @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
  public GAResponseDTO processScanTransactions(GAScanRequestDTO request, String workstation) {
    GAResponseDTO responseDTO = new GAResponseDTO();

    // Splitting happens before the try, so a null id code throws out of the method instead of
    // yielding GENERICERROR. The split does not trim, so "A,B" under type 6 becomes two type-6
    // transactions "A" and "B" that share customer and timestamp, while "A, B" yields " B".
    ArrayList<GAScanTransactionDTO> scanTransactionsToProcess = new ArrayList();

    // multiple comma-separated idCodes can come in together
    // and need to be processed separately

    for (GAScanTransactionDTO st : request.getScanTransactions()) {
      String idCodes = st.getIdCode();
      String[] vIdCodes = idCodes.split(",");
      for (String idc : vIdCodes) {
        GAScanTransactionDTO scanTransaction = new GAScanTransactionDTO();
        scanTransaction.setCustomerID(st.getCustomerID());
        scanTransaction.setIdCode(idc);
        scanTransaction.setScanTimestamp(st.getScanTimestamp());
        scanTransaction.setTransactionType(st.getTransactionType());
        scanTransactionsToProcess.add(scanTransaction);
      }
    }

    // A value of -1 means the time zone difference is not yet known. It is fetched for the first
    // transaction's customer and reused for the rest. A negative stored offset looks the same as
    // "not known", so it is fetched again for every transaction.
    long timestampDiff = -1l;

    try {
      ArrayList<MultiReadScanBatchContents> contentsListForInventoryScans = new ArrayList();
      ArrayList<MultiReadScanBatchContents> contentsListForLockerFeedingScans = new ArrayList();

      MultiReadScanBatchContents scanBatchContents = null;

      for (GAScanTransactionDTO st : scanTransactionsToProcess) {
        // create scan batch contents and add scan batch contents to the intermediate lists
        scanBatchContents = new MultiReadScanBatchContents();
        scanBatchContents.setSubBatchNumber(1);
        scanBatchContents.setIDCode(st.getIdCode());
        if (timestampDiff < 0) {
          timestampDiff = pdCustomer.getTimeZoneHrsDiff(st.getCustomerID());
        }
        // Converts hours to milliseconds. For example, a difference of 2 adds 2 × 60 × 60 × 1000 =
        // 7,200,000 ms to the scan time.
        scanBatchContents.setTimestamp(new java.sql.Timestamp(st.getScanTimestamp() + (timestampDiff * 60 * 60 * 1000)));
        scanBatchContents.setSystemUserID(session.getSysUserProfile().getID());

        // transaction type 6 is locker feeding, everything else is inventory
        if (st.getTransactionType() == 6) {
          contentsListForLockerFeedingScans.add(scanBatchContents);
        } else {

          contentsListForInventoryScans.add(scanBatchContents);
        }
      }

      // process the contents of the batch according to its type
      processScanTransactionsForTransactionType(workstation, contentsListForInventoryScans,
          1);
      processScanTransactionsForTransactionType(workstation, contentsListForLockerFeedingScans,
          6);

      // Device info is logged only after both groups were processed without error.
      if (request.getRestMobileDeviceInfoDTO() != null) {
        getBean(LogAppPerMobileDeviceService.class)
            .createOrUpdateRecordForAppPerMobileDevice(request.getRestMobileDeviceInfoDTO());
      }

      responseDTO.setErrorCode("OK");

    } catch (Exception ex) {
      // Any failure is logged and the whole transaction is rolled back. A failure of the rollback
      // itself is ignored, and the caller gets GENERICERROR either way.
      ExceptionHandlerServer.handleWithLogOnly(ex, "");
      try {
        Transaction.rollback();
      } catch (ServerArchipelException e) {
        // the error code below tells the caller that nothing was stored
      }
      responseDTO.setErrorCode("GENERICERROR");
    }

    return responseDTO;
  }

  private void processScanTransactionsForTransactionType(String workstation,
      ArrayList<MultiReadScanBatchContents> contentsListForTransactionType, int transactionType) throws Exception {

    // With an empty list, no batch row is created and no processing runs.
    if (!contentsListForTransactionType.isEmpty()) { // don't do anything if the list is empty
      long batchID = multiReadScanBatchCreate(workstation);

      MultiReadScanBatch mrsb = new MultiReadScanBatch(batchID);

      for (MultiReadScanBatchContents sc : contentsListForTransactionType) {
        sc.setMultiReadScanBatch(mrsb);
        // Checks against the new batch, so an id code that appears twice in one upload is stored
        // once per batch.
        boolean alreadyExistsScanBatchContent = pdMultiReadScanBatchContents.alreadyExistsScanBatchContent(mrsb.getID(),
            sc.getIDCode());

        if (!alreadyExistsScanBatchContent) {
          pdMultiReadScanBatchContents.create(sc);
        }
      }

      // run the scan processing for the batch

      if (transactionType == 6) {
        callMultiReadScanProcessingForLockerFeeding(batchID);
      } else {
        callMultiReadScanProcessingForOnSiteInventory(batchID);
      }

      // The batch is deleted once processed, so it only stages rows for the processing call.
      pdMultiReadScanBatch.remove(batchID);
    }

  }

  /**
   * Builds the batch header from the session's business unit and system user, the current server
   * time and the workstation looked up by name. Returns the ID that create assigns.
   */
  private long multiReadScanBatchCreate(String workstation) throws ServerArchipelException {
    MultiReadScanBatch scanBatch = null;
    long sysUserId = session.getSysUserProfile().getSystemUserID();

    scanBatch = new MultiReadScanBatch();

    scanBatch.setBusinessUnit(session.getCurrentBusinessUnit());
    scanBatch.setSystemUserID(sysUserId);
    scanBatch.setTimestamp(Timestamp.valueOf(LocalDateTime.now()));
    Workstation ws = pdWorkstation.getWorkstation(workstation, false);
    scanBatch.setWorkstation(ws);

    return pdMultiReadScanBatch.create(scanBatch);
  }

  /**
   * Returns the processing call's int result, which processScanTransactionsForTransactionType
   * ignores.
   */
  private int callMultiReadScanProcessingForOnSiteInventory(long multiReadScanBatchID) throws Exception {
    return pdMultiReadScanBatch.callMultiReadScanProcessingForOnSiteInventory(multiReadScanBatchID);
  }

  /**
   * Same as the inventory wrapper, but for locker feeding; its result is also ignored.
   */
  private int callMultiReadScanProcessingForLockerFeeding(long multiReadScanBatchID) throws Exception {
    return pdMultiReadScanBatch.callMultiReadScanProcessingForLockerFeeding(multiReadScanBatchID);
  }

  /**
   * Returns the lockers for one customer, always with "OK" when the lookup does not throw.
   */
  public GAResponseDTO downloadLockerDataGA(long customerID) throws Exception {
    GAResponseDTO responseDTO = new GAResponseDTO();

    List<GALockerDTO> lockers = pdLocker.getLockerDataForGA(customerID);

    responseDTO.setLockers(lockers);

    responseDTO.setErrorCode("OK");

    return responseDTO;
  }

}
