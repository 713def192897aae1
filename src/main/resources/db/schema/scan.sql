-- Scan: unique items, bundles and their scans, flags, multi-read batches, and the garment model of the wearers.

-- ---------------------------------------------------------------- shared scan/garment model

-- Unique items: garments and articles known by ID code (PDUniqueItem); POOLITEM 1 and 3 are pool items
create table UNIQUEITEM (
  UNIQUEITEM_ID             NUMBER(19) primary key,
  BUSINESSUNIT_ID           NUMBER(19),
  PRIMARYID                 VARCHAR2(40) not null,
  IDCODESEQUENCENUMBER      NUMBER(19) default 1,
  POOLITEM                  NUMBER,
  PRODUCT_ID                NUMBER(19),
  SIZEDEFINITION_ID         NUMBER(19),
  FINISHINGMETHOD_ID        NUMBER(19),
  RELATEDCUSTOMER_ID        NUMBER(19),
  STATUS_ID                 NUMBER(19),
  STAY_ID                   NUMBER(19),
  PREVSTAY_ID               NUMBER(19),
  STAYCHANGEDATE            TIMESTAMP,
  LASTSCANDATE              TIMESTAMP,
  PLANNEDDELIVERYDATE       DATE,
  CUSTOMEROWNED             CHAR(1) default 'N',
  DELIVERYFROMSTOCK         CHAR(1) default 'N',
  DEPOSITSTOCK              CHAR(1) default 'N',
  WASHESTOTAL               NUMBER default 0,
  CURRENTUNIQUEBUNDLE_ID    NUMBER(19),
  REPLACEMENTWORKORDER_ID   NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create index XIE1UNIQUEITEM on UNIQUEITEM (PRIMARYID);
create sequence SEQ_UNIQUEITEM;
create sequence SEQ_GENERATEDIDCODE_1;
create sequence SEQ_GENERATEDIDCODE_2;

-- Pool items and the distribution point they are scanned out for (PDUniqueItem.getScansOutForSortBatch)
create table UNIQUEITEMPOOL (
  UNIQUEITEM_ID             NUMBER(19) primary key,
  DISTRIBUTIONPOINT_ID      NUMBER(19)
);

-- Secondary ID code of a unique item (PDUniqueItem.changeUniqueItemIDCode)
create table SECONDARYUNIQUEITEM (
  UNIQUEITEM_ID             NUMBER(19) primary key,
  SECONDARYID               VARCHAR2(40),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);

-- Flags on unique items (PDUniqueItemFlag)
create table UNIQUEITEMFLAG (
  UNIQUEITEM_ID             NUMBER(19) not null,
  FLAG_ID                   NUMBER(19) not null,
  STARTDATE                 DATE,
  REMARK                    VARCHAR2(255),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  primary key (UNIQUEITEM_ID, FLAG_ID)
);

-- Automatic flags: the flag the program sets itself, by number (AUTOMATICFLAG_ID) and event (PDAutomaticFlag)
create table AUTOMATICFLAG (
  AUTOMATICFLAG_ID          NUMBER(19) primary key,
  EVENTTYPE                 NUMBER,
  FLAG_ID                   NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);

-- The flags a unique item can carry, and their descriptions per language (read by PDUniqueItemFlag,
-- PDSound, PDResidentialRepair, PDGarmentWebPortal, ScanApiProcessing)
create table FLAG (
  FLAG_ID                   NUMBER(19) primary key,
  CODE                      VARCHAR2(30) not null,
  FLAGTYPE                  NUMBER,
  SOUND_ID                  NUMBER(19),
  USEINWEBAPPLICATION       CHAR(1) default 'N',
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create table FLAG_DESC (
  FLAG_ID                   NUMBER(19) not null,
  LANGUAGE_ID               NUMBER(19) not null,
  DESCRIPTION               VARCHAR2(100),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  primary key (FLAG_ID, LANGUAGE_ID)
);

-- Batches of codes read by a multi-read reader (PDMultiReadScanBatch)
create table MULTIREADSCANBATCH (
  MULTIREADSCANBATCH_ID     NUMBER(19) primary key,
  BUSINESSUNIT_ID           NUMBER(19),
  WORKSTATION_ID            NUMBER(19),
  STACKSIZE                 NUMBER,
  STACKCHECKRESULT          NUMBER,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_MULTIREADSCANBATCH;

-- Changes of unique items for the systems that follow them (PDUniqueItem.createWebServiceTransaction)
create table WEBSERVICETRANSACTION (
  WEBSERVICETRANSACTION_ID  NUMBER(19) primary key,
  UNIQUEITEM_ID             NUMBER(19),
  PRIMARYID                 VARCHAR2(40),
  SECONDARYID               VARCHAR2(40),
  ACTION                    VARCHAR2(1),
  CUSTOMER_ID               NUMBER(19),
  PRODUCT_ID                NUMBER(19),
  SIZEDEFINITION_ID         NUMBER(19),
  BUSINESSUNIT_ID           NUMBER(19),
  RELATEDTRANSACTION_ID     NUMBER(19),
  TRANSACTIONTIMESTAMP      TIMESTAMP,
  SCAN_ID                   NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_WEBSERVICETRANSACTION;

-- Modifications (emblems, labels ...) on a unique item (PDUniqueItem.insertModificationsFromNonUniqueItemForSmartBarcode)
create table UNIQUEITEMMODIFICATION (
  UNIQUEITEM_ID             NUMBER(19) not null,
  MODIFICATION_ID           NUMBER(19) not null,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  primary key (UNIQUEITEM_ID, MODIFICATION_ID)
);

-- Flex fields of dialogs (PDCharacteristic)
create table CHARACTERISTIC (
  CHARACTERISTIC_ID         NUMBER(19) primary key,
  CODE                      VARCHAR2(40) not null,
  ACTIVE                    CHAR(1) default 'Y',
  DATATYPE                  NUMBER,
  LENGTH                    NUMBER,
  DECIMALS                  NUMBER,
  MANDATORY                 CHAR(1) default 'N',
  KEEPVALUE                 CHAR(1) default 'N',
  MINVALUE                  NUMBER,
  MAXVALUE                  NUMBER,
  DEFNUMBERVALUE            NUMBER,
  DEFSTRINGVALUE            VARCHAR2(255),
  DEFDATEVALUE              CHAR(1) default 'N',
  DIALOG_ID                 NUMBER(19),
  TOOLTIP                   VARCHAR2(255),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create table CHARACTERISTIC_DESC (
  CHARACTERISTIC_ID         NUMBER(19) not null,
  LANGUAGE_ID               NUMBER(19) not null,
  DESCRIPTION               VARCHAR2(100),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  primary key (CHARACTERISTIC_ID, LANGUAGE_ID)
);
create sequence SEQ_CHARACTERISTIC;

-- Layouts of garment labels (PDLabelLayout; read by PDLabelPrintJob and PDCustomerInvoiceData)
create table LABELLAYOUT (
  LABELLAYOUT_ID            NUMBER(19) primary key,
  CODE                      VARCHAR2(30),
  DESCRIPTION               VARCHAR2(100),
  LABELTYPE                 NUMBER,
  DEFAULTLAYOUT             CHAR(1) default 'N',
  LAYOUTRECEIVEONSTOCK      CHAR(1) default 'N',
  USEDFORPOOL               CHAR(1) default 'N',
  STERILE                   CHAR(1) default 'N',
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_LABELLAYOUT;

-- Prices of label layouts from a start date on (PDLabelLayoutPrice)
create table LABELLAYOUTPRICE (
  LABELLAYOUTPRICE_ID       NUMBER(19) primary key,
  LABELLAYOUT_ID            NUMBER(19) not null,
  STARTDATE                 DATE,
  PRICE                     NUMBER,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_LABELLAYOUTPRICE;

-- OR labels still to print at a workstation per product, size, finishing method and sterilization
-- run (PDOrLabelsPerWorkstation; ORLabelsPerWorkstationQuantityUpdater)
create table ORLABELSPERWORKSTATION (
  WORKSTATION_ID            NUMBER(19) not null,
  PRODUCT_ID                NUMBER(19) not null,
  SIZEDEFINITION_ID         NUMBER(19) not null,
  FINISHINGMETHOD_ID        NUMBER(19) not null,
  STERILIZATIONRUN_ID       NUMBER(19),
  DELIVERYPOINT_ID          NUMBER(19),
  QUANTITY                  NUMBER,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);

-- What a wearer employment is entitled to and has in circulation (PDWearerInventory)
create table WEARERINVENTORY (
  WEARERINVENTORY_ID        NUMBER(19) primary key,
  WEAREREMPLOYMENT_ID       NUMBER(19) not null,
  PRODUCT_ID                NUMBER(19),
  SIZEDEFINITION_ID         NUMBER(19),
  FINISHINGMETHOD_ID        NUMBER(19),
  DATEACTIVE                DATE,
  DATEINACTIVE              DATE,
  MAXINVENTORY              NUMBER default 0,
  OLD_MAXINVENTORY          NUMBER,
  MAXFREEOFCHARGE           NUMBER default 0,
  CIRCINVENTORY             NUMBER default 0,
  CIRCINVCOG                NUMBER default 0,
  FREEOFCHARGEQTY           NUMBER default 0,
  REPL_STILLTOBECHARGED     NUMBER,
  EMBLEMTEMPLATE_ID         NUMBER(19),
  SPECIALGRADE_ID           NUMBER(19),
  SEASON_ID                 NUMBER(19),
  CHANGESPERWEEK            NUMBER,
  REMARK                    VARCHAR2(255),
  DISPENSECREDIT            NUMBER,
  PERSONALIZEDGARMENT       CHAR(1) default 'N',
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_WEARERINVENTORY;

-- ---------------------------------------------------------------- scan

-- Unique item details: fixed information (PDUniqueItemFixedInfo; TEMPORARYID: the ID code is a temporary one)
create table UNIQUEITEMFIXEDINFO (
  UNIQUEITEM_ID             NUMBER(19) primary key,
  FIRSTISSUEDATE            DATE,
  LASTISSUEDATE             DATE,
  ENDDATEFULLRENT           DATE,
  QUALITYGRADE_ID           NUMBER(19),
  TEMPORARYID               CHAR(1) default 'N',
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);

-- Unique items issued to a wearer (PDUniqueItemNonPool)
create table UNIQUEITEMNONPOOL (
  UNIQUEITEM_ID             NUMBER(19) primary key,
  WEAREREMPLOYMENT_ID       NUMBER(19),
  WEARERINVENTORY_ID        NUMBER(19),
  FREEEXTRAGARMENT          CHAR(1) default 'N',
  REPLACEMENTWORKORDERLINE_ID NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);

-- Routes of the unique items (PDUniqueItemRoute)
create table UNIQUEITEMROUTE (
  UNIQUEITEM_ID             NUMBER(19) primary key,
  LASTINROUTE_ID            NUMBER(19),
  LASTOUTROUTE_ID           NUMBER(19),
  PLANNEDOUTROUTE_ID        NUMBER(19),
  LASTINDATE                DATE,
  LASTOUTDATE               DATE,
  PLANNEDOUTDATE            DATE,
  LASTINSTOP_ID             NUMBER(19),
  LASTOUTSTOP_ID            NUMBER(19),
  PLANNEDOUTSTOP_ID         NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);

-- Losses of unique items (PDUniqueItemLoss)
create table UNIQUEITEMLOSS (
  UNIQUEITEMLOSS_ID         NUMBER(19) primary key,
  UNIQUEITEM_ID             NUMBER(19),
  LOSSDATE                  DATE,
  RETURNEDDATE              TIMESTAMP,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_UNIQUEITEMLOSS;

-- Garments issued without an ID code (PDNonUniqueItem)
create table NONUNIQUEITEM (
  NONUNIQUEITEM_ID          NUMBER(19) primary key,
  WEARERINVENTORY_ID        NUMBER(19),
  ISSUEDATE                 DATE,
  FLAG_ID                   NUMBER(19),
  FLAGSTARTDATE             DATE,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_NONUNIQUEITEM;

-- Scans of unique items (PDScan); a unique item is scanned once per moment
create table SCAN (
  SCAN_ID                   NUMBER(19) primary key,
  BUSINESSUNIT_ID           NUMBER(19),
  PRIMARYID                 VARCHAR2(40),
  SECONDARYID               VARCHAR2(40),
  UNIQUEITEM_ID             NUMBER(19),
  SCANTIMESTAMP             TIMESTAMP,
  CUSTOMER_ID               NUMBER(19),
  WEAREREMPLOYMENT_ID       NUMBER(19),
  DISTRIBUTIONPOINT_ID      NUMBER(19),
  PRODUCT_ID                NUMBER(19),
  SIZEDEFINITION_ID         NUMBER(19),
  STAY_ID                   NUMBER(19),
  PREVSTAY_ID               NUMBER(19),
  SCANSTATION               VARCHAR2(30),
  STATUS_ID                 NUMBER(19),
  ISSUEDATE                 DATE,
  TRANSACTIONTYPE_ID        NUMBER(19),
  CUSTOMEROWNED             CHAR(1) default 'N',
  YEAR                      NUMBER,
  WEEK                      NUMBER,
  DAYNO                     NUMBER,
  DAYSLATE                  NUMBER,
  BATCHNUMBER               VARCHAR2(40),
  REASONCODE_ID             NUMBER(19),
  QUALITYGRADE_ID           NUMBER(19),
  TREATMENTTYPE             NUMBER,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  unique (UNIQUEITEM_ID, SCANTIMESTAMP)
);
create sequence SEQ_SCAN;

-- Transaction types of the scans (PDTransactionType) and their descriptions
create table TRANSACTIONTYPE (
  TRANSACTIONTYPE_ID        NUMBER(19) primary key,
  FACTORYDESCRIPTION        VARCHAR2(100),
  LEGACYTRANSACTIONCODE     VARCHAR2(10),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create table TRANSACTIONTYPE_DESC (
  TRANSACTIONTYPE_ID        NUMBER(19) not null,
  LANGUAGE_ID               NUMBER(19) not null,
  DESCRIPTION               VARCHAR2(100),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  primary key (TRANSACTIONTYPE_ID, LANGUAGE_ID)
);
create sequence SEQ_TRANSACTIONTYPE start with 1000;

-- Codes read into a multi-read scan batch, per sub batch (PDMultiReadScanBatch.addScannedCodes for the UHF
-- concentrators; PDMultiReadScanBatchContents); TIMESTAMP is the moment of the read
create table MULTIREADSCANBATCHCONTENTS (
  MULTIREADSCANBATCH_ID     NUMBER(19) not null,
  SUBBATCHNUMBER            NUMBER(19),
  IDCODE                    VARCHAR2(40) not null,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create index XIE1MULTIREADSCANBATCHCONTENTS on MULTIREADSCANBATCHCONTENTS (MULTIREADSCANBATCH_ID, SUBBATCHNUMBER);

-- Unique bundles (PDUniqueBundle) and the rejected parts taken out of circulation (PDValidatedBundle)
create table UNIQUEBUNDLE (
  UNIQUEBUNDLE_ID           NUMBER(19) primary key,
  BUSINESSUNIT_ID           NUMBER(19),
  CREATIONDATE              DATE,
  CUSTOMER_LINK_ID          NUMBER(19),
  DISTRIBUTIONPOINT_LINK_ID NUMBER(19),
  STATUS_ID                 NUMBER(19),
  STAY_ID                   NUMBER(19),
  PRODUCT_LINK_ID           NUMBER(19),
  SIZEDEFINITION_LINK_ID    NUMBER(19),
  FINISHINGMETHOD_ID        NUMBER(19),
  CONTENTSTYPE              VARCHAR2(10),
  PRIMARYID                 VARCHAR2(40),
  QUANTITY                  NUMBER,
  MAXQUANTITY               NUMBER,
  OUTSCANDATE               DATE,
  DELIVERYNOTENUMBER        NUMBER(19),
  CUSTOMEROWNED             CHAR(1) default 'N',
  BUNDLECREATIONUSER_ID     NUMBER(19),
  PLANTDEPARTMENTMACHINE_ID NUMBER(19),
  MACHINEOPERATOR_ID        NUMBER(19),
  NEWITEM                   CHAR(1) default 'N',
  BUNDLEVALIDATED           NUMBER default 0,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create index XIE1UNIQUEBUNDLE on UNIQUEBUNDLE (PRIMARYID);
create sequence SEQ_UNIQUEBUNDLE;
-- The product descriptions as the product links of the bundles name them (PDUniqueBundle)
create view if not exists PRODUCT_LINK_DESC as
select PRODUCT_ID PRODUCT_LINK_ID, LANGUAGE_ID, DESCRIPTION from PRODUCT_DESC;

create table VALIDATEDBUNDLE (
  VALIDATEDBUNDLE_ID        NUMBER(19) primary key,
  BUSINESSUNIT_ID           NUMBER(19),
  PRIMARYID                 VARCHAR2(40),
  DISTRIBUTIONPOINT_LINK_ID NUMBER(19),
  RELATEDCUSTOMER_ID        NUMBER(19),
  CUSTOMEROWNED             CHAR(1) default 'N',
  PRODUCT_LINK_ID           NUMBER(19),
  SIZEDEFINITION_LINK_ID    NUMBER(19),
  FINISHINGMETHOD_ID        NUMBER(19),
  QTYREJECTED               NUMBER,
  ORIGINALBUNDLEQTY         NUMBER,
  ORIGINALREJECTIONSTATUS_ID NUMBER(19),
  PLANTDEPARTMENTMACHINE_ID NUMBER(19),
  MACHINEOPERATOR_ID        NUMBER(19),
  CREATIONTIMESTAMP         TIMESTAMP,
  CREATIONUSER_ID           NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_VALIDATEDBUNDLE;

-- Quantities put back into or taken out of production replenishment (PDProdReplenishAdjustment)
create table PRODREPLENISHADJUSTMENT (
  PRODREPLENISHADJUSTMENT_ID NUMBER(19) primary key,
  BUSINESSUNIT_ID           NUMBER(19),
  DISTRIBUTIONPOINT_LINK_ID NUMBER(19),
  CREATIONTIMESTAMP         TIMESTAMP,
  ORIGIN                    NUMBER,
  PRODUCT_LINK_ID           NUMBER(19),
  SIZEDEFINITION_LINK_ID    NUMBER(19),
  FINISHINGMETHOD_ID        NUMBER(19),
  RELATEDCUSTOMER_ID        NUMBER(19),
  CUSTOMEROWNED             CHAR(1) default 'N',
  QUANTITY                  NUMBER,
  BUNDLEPRIMARYID           VARCHAR2(40),
  CREATIONUSER_ID           NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_PRODREPLENISHADJUSTMENT;

-- Batch jobs, the departments' goods in them (PDBatchJobContent), the production counts (PDOptimaHistory) and the
-- customer process lists made from them
create table BATCHJOB (
  BATCHJOB_ID               NUMBER(19) primary key,
  BATCHNUMBER               NUMBER(19),
  PLANT_ID                  NUMBER(19),
  STATUS                    NUMBER default 1,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_BATCHJOB;
create table BATCHJOBCONTENT (
  BATCHJOBCONTENT_ID        NUMBER(19) primary key,
  BATCHJOB_ID               NUMBER(19) not null,
  DEPARTMENT_LINK_ID        NUMBER(19),
  BULKCUSTOMER              CHAR(1) default 'N',
  PLANNEDDELIVERYDATE       DATE,
  STATUS                    NUMBER,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_BATCHJOBCONTENT;
create table CUSTOMERPROCESSLIST (
  CUSTOMERPROCESSLIST_ID    NUMBER(19) primary key,
  WORKSTATION_ID            NUMBER(19),
  STATUS                    NUMBER,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create table CUSTOMERPROCESSLISTDETAIL (
  CUSTOMERPROCESSLISTDETAIL_ID NUMBER(19) primary key,
  CUSTOMERPROCESSLIST_ID    NUMBER(19),
  BATCHJOBCONTENT_ID        NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create table OPTIMAHISTORY (
  OPTIMAHISTORY_ID          NUMBER(19) primary key,
  BATCHJOB_ID               NUMBER(19),
  PRODUCT_ID                NUMBER(19),
  QUANTITY                  NUMBER,
  DELIVERED                 CHAR(1) default 'N',
  REGISTRATIONTIMESTAMP     TIMESTAMP,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_OPTIMAHISTORY;

-- Wearers of the customers (PDWearer), their employments (PDWearerEmployment) and the garments assigned
-- to them for a while (PDWearerTempAssignment)
create table WEARER (
  WEARER_ID                 NUMBER(19) primary key,
  CUSTOMER_ID               NUMBER(19),
  WEARERNUMBER              NUMBER(19),
  FULLNAME                  VARCHAR2(100),
  CUSTOMEREMPLOYEENUMBER    VARCHAR2(40),
  DATEINACTIVE              DATE,
  DUMMYFORPOOL              CHAR(1) default 'N',
  FIRSTNAME                 VARCHAR2(60),
  SEARCHNAME                VARCHAR2(100),
  EMBLEMNAME                VARCHAR2(60),
  EMAILADDRESS              VARCHAR2(100),
  SEX                       VARCHAR2(1),
  MYGENDER                  VARCHAR2(20),
  REMARK                    VARCHAR2(255),
  DATEACTIVE                DATE,
  STATUS_ID                 NUMBER(19),
  MUAPASSWORD               VARCHAR2(255),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_WEARER;
create table WEAREREMPLOYMENT (
  WEAREREMPLOYMENT_ID       NUMBER(19) primary key,
  WEARER_ID                 NUMBER(19),
  SEQUENCENUMBER            NUMBER(19),
  DISTRIBUTIONPOINT_ID      NUMBER(19),
  LOCKER_ID                 NUMBER(19),
  GARMENTDISPENSER_ID       NUMBER(19),
  DELIVERYPOINT_ID          NUMBER(19),
  WEARERFUNCTION_ID         NUMBER(19),
  CARDNUMBER                VARCHAR2(40),
  DISPENSECREDIT            NUMBER,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_WEAREREMPLOYMENT;
create table WEARERTEMPASSIGNMENT (
  WEARERTEMPASSIGNMENT_ID   NUMBER(19) primary key,
  DISTRIBUTIONPOINT_ID      NUMBER(19),
  WEAREREMPLOYMENT_ID       NUMBER(19),
  UNIQUEITEM_LINK_ID        NUMBER(19),
  ISSUETOWEARERDATE         TIMESTAMP,
  RETURNFROMWEARERDATE      TIMESTAMP,
  ORIGIN                    NUMBER,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_WEARERTEMPASSIGNMENT;

-- Guaranteed minimum delivery: the loads, their garments and the scans for them (PDDeliveryLoad,
-- PDDeliveryLoadDetail, PDDeliveryLoadDetailScan), and unique items scanned out for delivery (PDDeliveryScan)
create table DELIVERYLOAD (
  DELIVERYLOAD_ID           NUMBER(19) primary key,
  CODE                      VARCHAR2(40),
  DELIVERYPOINT_ID          NUMBER(19),
  DELIVERYDATE              DATE,
  STATUS                    NUMBER,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_DELIVERYLOAD;
create table DELIVERYLOADDETAIL (
  DELIVERYLOADDETAIL_ID     NUMBER(19) primary key,
  DELIVERYLOAD_ID           NUMBER(19),
  WEARERINVENTORY_ID        NUMBER(19),
  SORTPOSITION              NUMBER,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_DELIVERYLOADDETAIL;
create table DELIVERYLOADDETAILSCAN (
  DELIVERYLOADDETAILSCAN_ID NUMBER(19) primary key,
  DELIVERYLOADDETAIL_ID     NUMBER(19),
  UNIQUEITEM_ID             NUMBER(19),
  SCANTYPE                  NUMBER,
  SCANTIMESTAMP             TIMESTAMP,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_DELIVERYLOADDETAILSCAN;
create table DELIVERYSCAN (
  DELIVERYSCAN_ID           NUMBER(19) primary key,
  BUSINESSUNIT_ID           NUMBER(19),
  SCANTIMESTAMP             TIMESTAMP,
  UNIQUEITEM_ID             NUMBER(19),
  CUSTOMER_ID               NUMBER(19),
  WEAREREMPLOYMENT_ID       NUMBER(19),
  DISTRIBUTIONPOINT_ID      NUMBER(19),
  DELIVERYPOINT_ID          NUMBER(19),
  PRODUCT_ID                NUMBER(19),
  SIZEDEFINITION_ID         NUMBER(19),
  FINISHINGMETHOD_ID        NUMBER(19),
  FROMSTOCK                 CHAR(1) default 'N',
  PREVIOUSSTAY_ID           NUMBER(19),
  PLANTDEPARTMENT_ID        NUMBER(19),
  CHARGEWASHING             CHAR(1) default 'N',
  OUTSCANNODELIVERY         NUMBER,
  SCANSTATION               VARCHAR2(30),
  LOCKER_ID                 NUMBER(19),
  BATCHNUMBER               VARCHAR2(40),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_DELIVERYSCAN;

-- Garment dispensers (PDGarmentDispenser), how a customer's dispensers deliver their files
-- (PDCustomerGarmentDispenser) and the transactions exchanged with them (PDGDTransaction)
create table GARMENTDISPENSER (
  GARMENTDISPENSER_ID       NUMBER(19) primary key,
  CODE                      VARCHAR2(30),
  DESCRIPTION               VARCHAR2(100),
  PLANT_ID                  NUMBER(19),
  CUSTOMER_ID               NUMBER(19),
  INTERFACEI                NUMBER,
  ENHANCED                  CHAR(1) default 'N',
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_GARMENTDISPENSER;
create table CUSTOMERGARMENTDISPENSER (
  CUSTOMERGARMENTDISPENSER_ID NUMBER(19) primary key,
  CUSTOMER_ID               NUMBER(19),
  PLANT_ID                  NUMBER(19),
  INTERFACEI                NUMBER,
  ENHANCED                  CHAR(1) default 'N',
  ACTIVE                    CHAR(1) default 'N',
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_CUSTOMERGARMENTDISPENSER;
create table GDTRANSACTION (
  GDTRANSACTION_ID          NUMBER(19) primary key,
  BUSINESSUNIT_ID           NUMBER(19),
  CUSTOMER_ID               NUMBER(19),
  GDTRANSACTIONTYPE         NUMBER,
  CREATIONDATE              TIMESTAMP,
  STATUS_ID                 NUMBER(19),
  GARMENTDISPENSERCODE      VARCHAR2(30),
  WEARERNUMBER              NUMBER(19),
  PRIMARYID                 VARCHAR2(40),
  SECONDARYID               VARCHAR2(40),
  LASTISSUEDATE             DATE,
  PRODUCTCODE               VARCHAR2(30),
  SIZECODE                  VARCHAR2(30),
  GRADECODE                 VARCHAR2(30),
  NUMBEROFWASHINGS          NUMBER,
  CUSTOMEROWNED             CHAR(1) default 'N',
  PERSONALIZEDITEM          CHAR(1) default 'N',
  ADMINNR                   VARCHAR2(40),
  WEARERNAME                VARCHAR2(100),
  DUMMYFORPOOL              CHAR(1) default 'N',
  EXPORTTIMESTAMP           TIMESTAMP,
  RESPONSECODE              VARCHAR2(40),
  RESPONSEMESSAGE           VARCHAR2(255),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_GDTRANSACTION;

-- UHF: concentrators (PDUHFConcentrator), reader configurations, the status of unattended readers
-- (PDUHFReaderStatus) and the tag filters (PDUHFTagFilter). The workstations name their concentrator and
-- unattended scan transaction types (WORKSTATION, core.sql).
create table UHFCONCENTRATOR (
  UHFCONCENTRATOR_ID        NUMBER(19) primary key,
  PLANT_ID                  NUMBER(19),
  CODE                      VARCHAR2(30) not null,
  DESCRIPTION               VARCHAR2(100),
  ACCESSIBLEFROMCENTRAL     CHAR(1) default 'N',
  HOSTNAME                  VARCHAR2(100),
  HTTPPORTNUMBER            NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_UHFCONCENTRATOR;
create table UHFREADERCONFIGURATION (
  UHFREADERCONFIGURATION_ID NUMBER(19) primary key,
  IPADDRESS                 VARCHAR2(60),
  PORTNUMBER                NUMBER(19),
  SINGLEMULTI               CHAR(1) default 'S',
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_UHFREADERCONFIGURATION;
create table UHFREADERSTATUS (
  UHFREADERCONFIGURATION_ID NUMBER(19) primary key,
  STATUS                    NUMBER,
  TIMESTAMPLASTSEEN         TIMESTAMP,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create table UHFTAGFILTER (
  UHFTAGFILTER_ID           NUMBER(19) primary key,
  SCANPREFIXFILTER          VARCHAR2(60),
  REPLACEPREFIX             VARCHAR2(60),
  REPLACEWITH               VARCHAR2(60),
  RSSIOFFSET                NUMBER,
  CONTAINERTAG              CHAR(1) default 'N',
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_UHFTAGFILTER;

-- ORS: the sterilization runs (PDSterilizationRun)
create table STERILIZATIONRUN (
  STERILIZATIONRUN_ID       NUMBER(19) primary key,
  CHARGENUMBER              VARCHAR2(40),
  TREATMENTTYPE             NUMBER,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_STERILIZATIONRUN;

-- Stock transfers: the unique items transferred (PDStockTransferUniqueItem)
create table STOCKTRANSFERUNIQUEITEM (
  STOCKTRANSFERUNIQUEITEM_ID NUMBER(19) primary key,
  STOCKTRANSFERHEADER_ID    NUMBER(19),
  STOCKTRANSFERLINE_ID      NUMBER(19),
  UNIQUEITEM_LINK_ID        NUMBER(19),
  PRIMARY_ID                VARCHAR2(40),
  ACCEPTED                  CHAR(1) default 'N',
  DATEPROCESSED             DATE,
  PROCESSINGUSER_ID         NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_STOCKTRANSFERUNIQUEITEM;

-- Residential items in the boxes of a sorting cabinet (PDSortingCabinetBoxContents)
create table SORTINGCABINETBOXCONTENTS (
  SORTINGCABINETBOXCONTENTS_ID NUMBER(19) primary key,
  SORTINGCABINETBOX_ID      NUMBER(19) not null,
  UNIQUERESIDENTIALITEM_ID  NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_SORTINGCABINETBOXCONTENTS;

-- PACK_WIC.enforceWICCompliancyPLPCToWI (Oracle package PACK_WIC) as H2 alias (stubs: obvatia.stubs.db.PackWic)
create schema if not exists PACK_WIC;
create alias if not exists PACK_WIC.ENFORCEWICCOMPLIANCYPLPCTOWI for "obvatia.stubs.db.PackWic.enforceWICCompliancyPLPCToWI";

-- Settings of the wearer app (MUA) and their values per customer (PDMUACustomerSettings); the
-- setting SYSTEMUSERNAME holds the ID of the system user the customer's wearers log in with.
create table MUASETTINGS (
  MUASETTINGS_ID            NUMBER(19) primary key,
  DISPLAYNAME               VARCHAR2(100),
  NAME                      VARCHAR2(60) not null,
  TYPE                      NUMBER,
  DESCRIPTION               VARCHAR2(255),
  DEFAULTVALUE              VARCHAR2(255)
);

create table MUACUSTOMERSETTINGS (
  MUACUSTOMERSETTINGS_ID    NUMBER(19) primary key,
  MUASETTINGS_ID            NUMBER(19) not null,
  CUSTOMER_ID               NUMBER(19) not null,
  SETTINGVALUE              VARCHAR2(255),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_MUACUSTOMERSETTINGS;

-- The business units a stockroom services, in priority order (PDStockRoomServicingBU; read by
-- PDStockRoom and the customer selections)
create table STOCKROOMSSERVICINGBU (
  STOCKROOM_ID              NUMBER(19) not null,
  BUSINESSUNIT_ID           NUMBER(19) not null,
  PRIORITY                  NUMBER(3),
  PURCHASESTOCKROOM         CHAR(1) default 'N',
  CUSTOMSDECLARATION        CHAR(1) default 'N',
  CUSTOMSEMPLOYEE_ID        NUMBER(19),
  LOGICALDAYS_DAY1          NUMBER(3),
  LOGICALDAYS_DAY2          NUMBER(3),
  LOGICALDAYS_DAY3          NUMBER(3),
  LOGICALDAYS_DAY4          NUMBER(3),
  LOGICALDAYS_DAY5          NUMBER(3),
  LOGICALDAYS_DAY6          NUMBER(3),
  LOGICALDAYS_DAY7          NUMBER(3),
  SERVICEDAYS               NUMBER(3),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  primary key (STOCKROOM_ID, BUSINESSUNIT_ID)
);

-- Templates of the mobile assistants' access (PDMAATemplateHeader; type 1: route assistant), named by
-- CUSTOMEREXTRAINFO.RAATEMPLATEHEADER_ID
create table MAATEMPLATEHEADER (
  MAATEMPLATEHEADER_ID      NUMBER(19) primary key,
  CODE                      VARCHAR2(30),
  DESCRIPTION               VARCHAR2(100),
  TYPE                      NUMBER,
  DEFAULTTEMPLATE           CHAR(1) default 'N',
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_MAATEMPLATEHEADER;

-- Default prices of wearer functions, from a start date (PDDefaultWearerPrice; price update list type 25)
create table DEFAULTWEARERPRICE (
  DEFAULTWEARERPRICE_ID     NUMBER(19) primary key,
  WEARERFUNCTION_ID         NUMBER(19),
  STARTDATE                 DATE,
  PRICE                     NUMBER,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_DEFAULTWEARERPRICE;
