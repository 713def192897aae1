
-- Refresh tokens of the REST logins (PDRefreshToken inserts without a column list: keep this order)
create table REFRESHTOKEN (
  VALUE                   VARCHAR2(1000) not null,
  APPLICATION             VARCHAR2(20),
  EXPIRYTIME              NUMBER,
  OWNERSYSTEMUSER_ID      NUMBER
);

-- The scheduled processes the server knows (PlantBranchBalancer, ScheduledProcesses)
create table PROCESS (
  PROCESS_ID              NUMBER primary key,
  DESCRIPTION             VARCHAR2(100),
  LOGFILENAME             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);

-- The processes set up per plant: due when ACTIVE, NEXTRUN has come and no server runs it
-- (PROCESSEDBYAPPSRV); after a run NEXTRUN moves on by RUNINTERVAL minutes (none: it runs once)
create table PLANTPROCESS (
  PLANTPROCESS_ID         NUMBER primary key,
  PLANT_ID                NUMBER not null,
  PROCESS_ID              NUMBER not null,
  ACTIVE                  CHAR(1) default 'Y',
  NEXTRUN                 TIMESTAMP,
  RUNINTERVAL             NUMBER,
  LASTRUN                 TIMESTAMP,
  STATUS                  NUMBER default 0,
  PROCESSEDBYAPPSRV       VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_PLANTPROCESS;

create table PLANTPROCESSHISTORY (
  PLANTPROCESSHISTORY_ID  NUMBER primary key,
  PLANTPROCESS_ID         NUMBER not null,
  STARTTIMESTAMP          TIMESTAMP,
  ENDTIMESTAMP            TIMESTAMP,
  STATUS                  NUMBER,
  APPSERVER               VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_PLANTPROCESSHISTORY;

-- Server log (PDAbsLog, LogProcessJob) and the stack traces of its errors
create table ABSLOG (
  ABSLOG_ID               NUMBER primary key,
  LOGTYPE                 NUMBER,
  LOGSOURCE               VARCHAR2(40),
  PLANT_ID                NUMBER,
  PRIORITY                NUMBER,
  MESSAGE                 VARCHAR2(1000),
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_ABSLOG;

create table ABSLOGSTACKTRACE (
  ABSLOG_ID               NUMBER primary key,
  STACKTRACE              CLOB,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);

-- Process log jobs (their logs: ABSLOGPROCESSJOBPART)
create table ABSLOGPROCESSJOB (
  ABSLOGPROCESSJOB_ID     NUMBER primary key,
  PLANT_ID                NUMBER,
  DIALOGCODE              VARCHAR2(40),
  WEBSERVICELOG_ID        NUMBER,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_ABSLOGPROCESSJOB;

-- Items wearers reported lost in the My Uniform Assistant (STATUS 0 reported, 1 found, 2 not
-- found) and the flag the report put on the item
create table LOSTITEMSHISTORY (
  LOSTITEMSHISTORY_ID     NUMBER primary key,
  UNIQUEITEM_ID           NUMBER not null,
  FLAG_ID                 NUMBER,
  REPORTTIMESTAMP         TIMESTAMP,
  STATUS                  NUMBER default 0,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_LOSTITEMSHISTORY;

-- Contacts of the contact manager (PDContact). STATUS 1 new, 2 follow-up, 3 in progress,
-- 6 closed; PRIORITY 1 low, 2 medium, 3 high; ORIGIN 3 = made on the web portal
create table CONTACT (
  CONTACT_ID              NUMBER primary key,
  CALLNUMBER              NUMBER,
  TITLE                   VARCHAR2(100),
  ORIGIN                  NUMBER,
  PRIORITY                NUMBER,
  STATUS                  NUMBER,
  BUSINESSUNIT_ID         NUMBER,
  CUSTOMER_LINK_ID        NUMBER,
  DEPARTMENT_LINK_ID      NUMBER,
  CONTACTPERSON_ID        NUMBER,
  CONTACTPERSONNAME       VARCHAR2(40),
  CONTACTCATEGORY_ID      NUMBER,
  CONTACTCAUSE_ID         NUMBER,
  CONTACTRESOLUTION_ID    NUMBER,
  STOP_ID                 NUMBER,
  LINKEDTOCONTACT_ID      NUMBER,
  NEWDATE                 TIMESTAMP,
  CREATEDBYUSERNAME       VARCHAR2(30),
  CREATEDBYWEBUSER_ID     NUMBER,
  FOLLOWUPDATE            TIMESTAMP,
  FOLLOWUPBYUSERNAME      VARCHAR2(30),
  FOLLOWUPNOTES           VARCHAR2(4000),
  INPROGRESSDATE          TIMESTAMP,
  INPROGRESSBYUSERNAME    VARCHAR2(30),
  CLOSEDATE               TIMESTAMP,
  CLOSEDBYUSERNAME        VARCHAR2(30),
  CLOSEDBYWEBUSER_ID      NUMBER,
  CONTACTNOTES            VARCHAR2(2000),
  ATTACHMENT              VARCHAR2(255),
  SHOWONROUTELIST         CHAR(1) default 'N',
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CONTACT;

-- Follow-up notes of contacts (PDContactFollowUpNote)
create table CONTACTFOLLOWUPNOTE (
  CONTACTFOLLOWUPNOTE_ID  NUMBER primary key,
  CONTACT_ID              NUMBER not null,
  CREATIONTIMESTAMP       TIMESTAMP,
  CREATEDBYUSER_ID        NUMBER,
  CREATEDBYUSERNAME       VARCHAR2(30),
  CREATEDBYUSERFULLNAME   VARCHAR2(40),
  NOTE                    VARCHAR2(4000),
  INTERNALUSEONLY         NUMBER default 0,
  SYSTEMUSERNAME          VARCHAR2(30),
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CONTACTFOLLOWUPNOTE;

-- Report parameters (PDReportParam): all rows of one report run share its ID
create table REPORTPARAM (
  REPORTPARAM_ID          NUMBER not null,
  NUMBERVALUE             NUMBER,
  NUMBER1VALUE            NUMBER,
  NUMBER2VALUE            NUMBER,
  NUMBER4VALUE            NUMBER,
  NUMBER5VALUE            NUMBER,
  STRINGVALUE             VARCHAR2(4000),
  STRINGVALUE1            VARCHAR2(4000),
  STRINGVALUE2            VARCHAR2(4000),
  STRINGVALUE3            VARCHAR2(4000),
  DATEVALUE1              DATE,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_REPORTPARAM;

-- Wearer inventory history (PDWearerInventoryMovement)
create table WEARERINVENTORYMOVEMENT (
  WEARERINVENTORYMOVEMENT_ID NUMBER primary key,
  WEARERINVENTORY_ID      NUMBER not null,
  MOVEMENTDATE            DATE,
  MAXINVENTORY            NUMBER,
  CIRCINVENTORY           NUMBER,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_WEARERINVENTORYMOVEMENT;

-- Cost center data kept with an invoice (cleaned up by ProcessCleanUpHistInvData)
create table COSTCENTERHISTINVDATA (
  INVOICEHEADER_ID        NUMBER not null,
  COSTCENTER_ID           NUMBER,
  AMOUNT                  NUMBER,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);

-- Service request notes brought from the teleservices system (PDTeleservicesImport); PROCESSED 1
-- once put into a contact (ContactTeleServicesProcessing)
create table TELESERVICESIMPORT (
  INCIDENT_ID             NUMBER,
  TASK_LAST_UPDATE_DATE   TIMESTAMP,
  NOTE_ID                 NUMBER,
  TASK_ID                 NUMBER,
  SR_SUMMARY              VARCHAR2(4000),
  SR_NOTES                VARCHAR2(4000),
  SR_NUMBER               VARCHAR2(64),
  STATUS_CODE             VARCHAR2(30),
  TASK_STATUS             VARCHAR2(30),
  SR_CREATION_CHANNEL     VARCHAR2(30),
  PROBLEM_CODE            VARCHAR2(30),
  SITE_NAME               VARCHAR2(360),
  CUSTOMER_NAME           VARCHAR2(360),
  SUBJECT                 VARCHAR2(240),
  CUSTOMER_ID             VARCHAR2(30),
  MARKET_CENTER           VARCHAR2(30),
  CUSTOMER_ADDRESS        VARCHAR2(1000),
  SR_CONTACT              VARCHAR2(360),
  SR_CONTACT_PHONE        VARCHAR2(60),
  SR_CONTACT_EMAIL        VARCHAR2(240),
  SR_CREATION_DATE        VARCHAR2(30),
  SR_LAST_UPDATE_DATE     TIMESTAMP,
  TASK_CREATION_DATE      TIMESTAMP,
  TASK_NOTE_CREATION_DATE TIMESTAMP,
  CREATION_DATE           TIMESTAMP,
  ORIG_ID                 NUMBER,
  SR_NOTE_DETAILS1        VARCHAR2(4000),
  SR_NOTE_DETAILS2        VARCHAR2(4000),
  SR_NOTE_DETAILS1_CLEAN  VARCHAR2(4000),
  SR_NOTE_DETAILS2_CLEAN  VARCHAR2(4000),
  TASK_SCH_END_DATE       TIMESTAMP,
  PROCESSED               NUMBER default 0,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);

-- Causes and resolutions of contacts (PDContactCause, PDContactResolution)
create table CONTACTCAUSE (
  CONTACTCAUSE_ID         NUMBER primary key,
  CODE                    VARCHAR2(20),
  VISIBLEONWEB            CHAR(1) default 'N',
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CONTACTCAUSE;

create table CONTACTCAUSE_DESC (
  CONTACTCAUSE_ID         NUMBER not null,
  LANGUAGE_ID             NUMBER not null,
  DESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP,
  primary key (CONTACTCAUSE_ID, LANGUAGE_ID)
);

create table CONTACTRESOLUTION (
  CONTACTRESOLUTION_ID    NUMBER primary key,
  CODE                    VARCHAR2(20),
  DEFAULTRESOLUTION       CHAR(1) default 'N',
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CONTACTRESOLUTION;

create table CONTACTRESOLUTION_DESC (
  CONTACTRESOLUTION_ID    NUMBER not null,
  LANGUAGE_ID             NUMBER not null,
  DESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP,
  primary key (CONTACTRESOLUTION_ID, LANGUAGE_ID)
);

-- Route payments and their applications waiting for the receivables export (complete settlement)
create table ARTRANSACTIONSHADOW (
  ARTRANSACTIONSHADOW_ID  NUMBER primary key,
  BUSINESSUNIT_ID         NUMBER,
  BILLTOCUSTOMER_LINK_ID  NUMBER,
  DELTOCUSTOMER_LINK_ID   NUMBER,
  ARTRANSACTIONDATE       DATE,
  DEBITCREDIT             CHAR(1),
  ARTRANSACTIONTYPE_ID    NUMBER,
  CURRENCY_ID             NUMBER,
  AMOUNT                  NUMBER,
  ROUTE_ID                NUMBER,
  REMITIDENTIFICATION     VARCHAR2(100),
  PAYMENTTYPE             NUMBER,
  EXPORTED                CHAR(1) default 'N',
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_ARTRANSACTIONSHADOW;

create table CASHAPPLICATIONSHADOW (
  CASHAPPLICATIONSHADOW_ID NUMBER primary key,
  CREDITARTRANSACTIONSHADOW_ID NUMBER,
  DEBITARTRANSACTION_ID   NUMBER,
  AMOUNT                  NUMBER,
  APPLYDATE               DATE,
  APPLYTIMESTAMP          TIMESTAMP,
  APPLYSYSTEMUSER_ID      NUMBER,
  EXPORTTIMESTAMP         TIMESTAMP,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CASHAPPLICATIONSHADOW;

-- Transactions drivers record on a route (PDRouteTransaction approves them at settlement);
-- APPROVALSTATUS 0 pending, 1 approved, 2 rejected
create table ROUTETRANSACTION (
  ROUTETRANSACTION_ID     NUMBER primary key,
  ROUTECONTROL_ID         NUMBER,
  ROUTETRANSACTIONTYPE_ID NUMBER,
  STOP_ID                 NUMBER,
  CUSTOMER_LINK_ID        NUMBER,
  PRODUCTLISTPERCUSTOMER_ID NUMBER,
  REPAIRTYPE_ID           NUMBER,
  STRINGVALUE1            VARCHAR2(255),
  STRINGVALUE2            VARCHAR2(255),
  STRINGVALUE3            VARCHAR2(255),
  NUMBERVALUE1            NUMBER,
  NUMBERVALUE2            NUMBER,
  NUMBERVALUE3            NUMBER,
  NUMBERVALUE4            NUMBER,
  NUMBERVALUE5            NUMBER,
  DOUBLEVALUE1            NUMBER,
  APPROVALSTATUS          NUMBER default 0,
  APPROVALREMARK          VARCHAR2(255),
  PDACREATIONTIMESTAMP    TIMESTAMP,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_ROUTETRANSACTION;

-- Tax areas of addresses as the tax service gave them (ProcessVertexAddressCleaning updates them
-- unless MANUALLYSET)
create table ADDRESSTAXAREAID (
  ADDRESS_ID              NUMBER primary key,
  TAXAREAID               VARCHAR2(20),
  MANUALLYSET             CHAR(1) default 'N',
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);

-- Who follows up the contacts web users make, per business unit, activity (null: all) and
-- customer (null: all) (PDSysUserProfile.getFollowUpUserForWebContact)
create table WEBCONTACTFOLLOWUP (
  BUSINESSUNIT_ID         NUMBER not null,
  ACTIVITY_ID             NUMBER,
  CUSTOMER_ID             NUMBER,
  FOLLOWUPSYSTEMUSER_ID   NUMBER not null,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);

-- Tables whose changes are audited (PDA_Tablelist; the audit itself: pack_auditfunctionality)
create table A_TABLELIST (
  A_TABLELIST_ID          NUMBER primary key,
  TABLENAME               VARCHAR2(30),
  PROCESSED               NUMBER default 0,
  A_TABLENAME             VARCHAR2(30),
  TABLE_DESC              VARCHAR2(255),
  HISTORY_DAYS            NUMBER,
  VIEW_TXT                VARCHAR2(4000),
  EXCLUDE_A_CLIENT_IDT    VARCHAR2(255),
  DAYS_TO_KEEP            NUMBER
);
create sequence SEQ_A_TABLELIST;

-- Application servers of a cluster (PDAppServerClusterContent)
create table APPSERVERCLUSTERCONTENT (
  APPSERVERCLUSTER_ID     NUMBER not null,
  CLUSTERTYPE             NUMBER,
  APPLICATIONSERVER_ID    NUMBER not null,
  ACTUALSTATUS            NUMBER,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP,
  primary key (APPSERVERCLUSTER_ID, APPLICATIONSERVER_ID)
);

-- Messages of the application server to its users (PDApplicationServerMessage)
create table APPLICATIONSERVERMESSAGE (
  APPLICATIONSERVERMESSAGE_ID NUMBER primary key,
  MESSAGETYPE             NUMBER,
  FACTORYDESCRIPTION      VARCHAR2(2000),
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_APPLICATIONSERVERMESSAGE;

create table APPLICATIONSERVERMESSAGE_DESC (
  APPLICATIONSERVERMESSAGE_ID NUMBER not null,
  LANGUAGE_ID             NUMBER not null,
  DESCRIPTION             VARCHAR2(2000),
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP,
  primary key (APPLICATIONSERVERMESSAGE_ID, LANGUAGE_ID)
);

-- Business units a user group may work in (PDBusinessUnitPerUserGroup)
create table BUSINESSUNITSPERUSERGROUP (
  USERGROUP_ID            NUMBER not null,
  BUSINESSUNIT_ID         NUMBER not null,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP,
  primary key (USERGROUP_ID, BUSINESSUNIT_ID)
);

-- Categories of contacts (PDContactCategory), their descriptions and route assistant texts
create table CONTACTCATEGORY (
  CONTACTCATEGORY_ID      NUMBER primary key,
  CODE                    VARCHAR2(20),
  DEFAULTCONTACTCATEGORY  CHAR(1) default 'N',
  SHOWONWEBPORTAL         CHAR(1) default 'N',
  HANDLEDBYBUSINESSUNITTYPE NUMBER,
  ALLOWCOMPLETEONRA       CHAR(1) default 'N',
  SELECTABLEONRA          CHAR(1) default 'N',
  CREDITHOLD              NUMBER default 0,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CONTACTCATEGORY;

create table CONTACTCATEGORY_DESC (
  CONTACTCATEGORY_ID      NUMBER not null,
  LANGUAGE_ID             NUMBER not null,
  DESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP,
  primary key (CONTACTCATEGORY_ID, LANGUAGE_ID)
);

create table CONTACTCATEGORYRATEXT_DESC (
  CONTACTCATEGORY_ID      NUMBER not null,
  LANGUAGE_ID             NUMBER not null,
  DESCRIPTION             VARCHAR2(2000),
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP,
  primary key (CONTACTCATEGORY_ID, LANGUAGE_ID)
);

-- Print set-up per workstation and report (PDFormPrintConfiguration)
create table FORMPRINTCONFIGURATION (
  FORMPRINTCONFIGURATION_ID NUMBER primary key,
  WORKSTATION_ID          NUMBER,
  PREDEFINEDREPORT_ID     NUMBER,
  PREVIEW                 CHAR(1) default 'N',
  PRINTER_ID              NUMBER,
  PRINTERPERWORKSTATION_ID NUMBER,
  NUMBEROFCOPIES          NUMBER default 1,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_FORMPRINTCONFIGURATION;

-- Local print servers (PDLocalPrintServer)
create table LOCALPRINTSERVER (
  LOCALPRINTSERVER_ID     NUMBER primary key,
  PLANT_ID                NUMBER,
  CODE                    VARCHAR2(30),
  DESCRIPTION             VARCHAR2(100),
  HOSTNAME                VARCHAR2(100),
  WEBSRVPORTNUMBER        NUMBER,
  PROTOCOL                VARCHAR2(10),
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_LOCALPRINTSERVER;

-- Menu groups and items of the workstation client with their descriptions and what each user
-- group sees (PDMenuGroup, PDMenuItem; the menus: MENU)
create table MENUGROUP (
  MENUGROUP_ID            NUMBER primary key,
  MENU_ID                 NUMBER,
  SEQUENCE                NUMBER,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_MENUGROUP;

create table MENUGROUP_DESC (
  MENUGROUP_ID            NUMBER not null,
  LANGUAGE_ID             NUMBER not null,
  DESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP,
  primary key (MENUGROUP_ID, LANGUAGE_ID)
);

create table MENUGROUPSPERUSERGROUP (
  USERGROUP_ID            NUMBER not null,
  MENUGROUP_ID            NUMBER not null,
  VISIBLE                 CHAR(1) default 'Y',
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP,
  primary key (USERGROUP_ID, MENUGROUP_ID)
);

create table MENUITEM (
  MENUITEM_ID             NUMBER primary key,
  MENUGROUP_ID            NUMBER,
  DIALOG_ID               NUMBER,
  SEQUENCE                NUMBER,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_MENUITEM;

create table MENUITEM_DESC (
  MENUITEM_ID             NUMBER not null,
  LANGUAGE_ID             NUMBER not null,
  DESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP,
  primary key (MENUITEM_ID, LANGUAGE_ID)
);

create table MENUITEMSPERUSERGROUP (
  USERGROUP_ID            NUMBER not null,
  MENUITEM_ID             NUMBER not null,
  ACCESSRIGHT             NUMBER,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP,
  primary key (USERGROUP_ID, MENUITEM_ID)
);

-- Customers (distribution points) known to production by their internal number, and the
-- production queue of the machines (PDProductionCustomer, PDProductionQueue)
create table PRODUCTIONCUSTOMER (
  PRODUCTIONCUSTOMER_ID   NUMBER primary key,
  BUSINESSUNIT_ID         NUMBER,
  DISTRIBUTIONPOINT_ID    NUMBER,
  INTERNALCUSTOMERNUMBER  NUMBER,
  DIRECTLOAD              CHAR(1) default 'N',
  PRINTUBSTICKER          CHAR(1) default 'N',
  CREATIONTIMESTAMP       TIMESTAMP,
  CREATIONUSER_ID         NUMBER,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_PRODUCTIONCUSTOMER;

create table PRODUCTIONQUEUE (
  PRODUCTIONQUEUE_ID      NUMBER primary key,
  PLANTDEPARTMENTMACHINE_ID NUMBER,
  PRODUCTIONCUSTOMER_ID   NUMBER,
  PROCESSSTATUS           NUMBER,
  CREATIONUSER_ID         NUMBER,
  CREATIONTIMESTAMP       TIMESTAMP,
  NEWITEM                 CHAR(1) default 'N',
  IMMEDIATELOAD           CHAR(1) default 'N',
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_PRODUCTIONQUEUE;

-- Tables the purge clears and how many weeks each plant keeps (PDPurgeTable, PDPurgePlantConfig)
create table PURGETABLE (
  PURGETABLE_ID           NUMBER primary key,
  TABLENAME               VARCHAR2(30),
  DESCRIPTION             VARCHAR2(100),
  REMARK                  VARCHAR2(255),
  WHERECLAUSE             VARCHAR2(2000),
  DATEFIELDNAME           VARCHAR2(30),
  HINT                    VARCHAR2(255),
  PLANTFIELDNAME          VARCHAR2(30),
  BUSINESSUNITFIELDNAME   VARCHAR2(30),
  COMMITSIZE              NUMBER,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_PURGETABLE;

create table PURGEPLANTCONFIG (
  PURGEPLANTCONFIG_ID     NUMBER primary key,
  PLANT_ID                NUMBER,
  PURGETABLE_ID           NUMBER,
  NUMBEROFWEEKSTOKEEP     NUMBER,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_PURGEPLANTCONFIG;

-- Requests to synchronise the route assistant of a route control (PDRouteAssistantSyncRequest)
create table ROUTEASSISTANTSYNCREQUEST (
  ROUTEASSISTANTSYNCREQUEST_ID NUMBER primary key,
  ROUTECONTROL_ID         NUMBER,
  CREATIONTIMESTAMP       TIMESTAMP,
  SENTTIMESTAMP           TIMESTAMP,
  SYNCTIMESTAMP           TIMESTAMP,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_ROUTEASSISTANTSYNCREQUEST;

-- The web menu: groups in sequence with their dialogs (PDWebMenuGroup)
create table WEBMENUGROUP (
  WEBMENUGROUP_ID         NUMBER primary key,
  SEQUENCENUMBER          NUMBER,
  FACTORYDESCRIPTION      VARCHAR2(100),
  ACTIVE                  CHAR(1) default 'Y',
  REMARK                  VARCHAR2(255),
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_WEBMENUGROUP;

create table WEBMENUGROUP_DESC (
  WEBMENUGROUP_ID         NUMBER not null,
  LANGUAGE_ID             NUMBER not null,
  DESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP,
  primary key (WEBMENUGROUP_ID, LANGUAGE_ID)
);

create table WEBMENUDIALOG (
  WEBMENUDIALOG_ID        NUMBER primary key,
  WEBMENUGROUP_ID         NUMBER,
  DIALOG_ID               NUMBER,
  SEQUENCENUMBER          NUMBER,
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_WEBMENUDIALOG;

-- Web service processes whose calls are logged (PDWebServiceProcess, WEBSERVICELOG)
create table WEBSERVICEPROCESS (
  WEBSERVICEPROCESS_ID    NUMBER primary key,
  DESCRIPTION             VARCHAR2(100),
  ACTIVE                  CHAR(1) default 'Y',
  SYSTEMUSER_ID           NUMBER,
  TIMESTAMP               TIMESTAMP
);

-- The Oracle package PACK_AUDITFUNCTIONALITY as H2 aliases (stubs: obvatia.stubs.db.PackAuditFunctionality)
create schema if not exists PACK_AUDITFUNCTIONALITY;
create alias if not exists PACK_AUDITFUNCTIONALITY.INSTALL_AUDIT_TABLE for "obvatia.stubs.db.PackAuditFunctionality.installAuditTable";
create alias if not exists PACK_AUDITFUNCTIONALITY.CHECK_AUDIT_FUNCTIONALITY for "obvatia.stubs.db.PackAuditFunctionality.checkAuditFunctionality";
create alias if not exists PACK_AUDITFUNCTIONALITY.REMOVE_AUDIT_TABLE for "obvatia.stubs.db.PackAuditFunctionality.removeAuditTable";

-- Oracle's dictionary view of the user's tables, which PDA_Tablelist lists
create view if not exists USER_TABLES as
select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = CURRENT_SCHEMA and TABLE_TYPE = 'BASE TABLE';
