
-- Refresh tokens of the REST logins (PDRefreshToken inserts without a column list: keep this order)
create table REFRESHTOKEN (
  VALUE                   VARCHAR2(1000) not null,
  APPLICATION             VARCHAR2(20),
  EXPIRYTIME              NUMBER,
  OWNERSYSTEMUSER_ID      NUMBER(19)
);

-- The scheduled processes the server knows (PlantBranchBalancer, ScheduledProcesses)
create table PROCESS (
  PROCESS_ID              NUMBER(19) primary key,
  DESCRIPTION             VARCHAR2(100),
  LOGFILENAME             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);

-- The processes set up per plant: due when ACTIVE, NEXTRUN has come and no server runs it
-- (PROCESSEDBYAPPSRV); after a run NEXTRUN moves on by RUNINTERVAL minutes (none: it runs once)
create table PLANTPROCESS (
  PLANTPROCESS_ID         NUMBER(19) primary key,
  PLANT_ID                NUMBER(19) not null,
  PROCESS_ID              NUMBER(19) not null,
  ACTIVE                  CHAR(1) default 'Y',
  NEXTRUN                 TIMESTAMP,
  RUNINTERVAL             NUMBER,
  LASTRUN                 TIMESTAMP,
  STATUS                  NUMBER default 0,
  PROCESSEDBYAPPSRV       VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_PLANTPROCESS;

create table PLANTPROCESSHISTORY (
  PLANTPROCESSHISTORY_ID  NUMBER(19) primary key,
  PLANTPROCESS_ID         NUMBER(19) not null,
  STARTTIMESTAMP          TIMESTAMP,
  ENDTIMESTAMP            TIMESTAMP,
  STATUS                  NUMBER,
  APPSERVER               VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_PLANTPROCESSHISTORY;

-- Server log (PDAbsLog, LogProcessJob) and the stack traces of its errors
create table ABSLOG (
  ABSLOG_ID               NUMBER(19) primary key,
  LOGTYPE                 NUMBER,
  LOGSOURCE               VARCHAR2(40),
  PLANT_ID                NUMBER(19),
  PRIORITY                NUMBER,
  MESSAGE                 VARCHAR2(1000),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_ABSLOG;

create table ABSLOGSTACKTRACE (
  ABSLOG_ID               NUMBER(19) primary key,
  STACKTRACE              CLOB,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);

-- Process log jobs (their logs: ABSLOGPROCESSJOBPART)
create table ABSLOGPROCESSJOB (
  ABSLOGPROCESSJOB_ID     NUMBER(19) primary key,
  PLANT_ID                NUMBER(19),
  DIALOGCODE              VARCHAR2(40),
  WEBSERVICELOG_ID        NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_ABSLOGPROCESSJOB;

-- Items wearers reported lost in the My Uniform Assistant (STATUS 0 reported, 1 found, 2 not
-- found) and the flag the report put on the item
create table LOSTITEMSHISTORY (
  LOSTITEMSHISTORY_ID     NUMBER(19) primary key,
  UNIQUEITEM_ID           NUMBER(19) not null,
  FLAG_ID                 NUMBER(19),
  REPORTTIMESTAMP         TIMESTAMP,
  STATUS                  NUMBER default 0,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_LOSTITEMSHISTORY;

-- Contacts of the contact manager (PDContact). STATUS 1 new, 2 follow-up, 3 in progress,
-- 6 closed; PRIORITY 1 low, 2 medium, 3 high; ORIGIN 3 = made on the web portal
create table CONTACT (
  CONTACT_ID              NUMBER(19) primary key,
  CALLNUMBER              NUMBER(19),
  TITLE                   VARCHAR2(100),
  ORIGIN                  NUMBER,
  PRIORITY                NUMBER,
  STATUS                  NUMBER,
  BUSINESSUNIT_ID         NUMBER(19),
  CUSTOMER_LINK_ID        NUMBER(19),
  DEPARTMENT_LINK_ID      NUMBER(19),
  CONTACTPERSON_ID        NUMBER(19),
  CONTACTPERSONNAME       VARCHAR2(40),
  CONTACTCATEGORY_ID      NUMBER(19),
  CONTACTCAUSE_ID         NUMBER(19),
  CONTACTRESOLUTION_ID    NUMBER(19),
  STOP_ID                 NUMBER(19),
  LINKEDTOCONTACT_ID      NUMBER(19),
  NEWDATE                 TIMESTAMP,
  CREATEDBYUSERNAME       VARCHAR2(30),
  CREATEDBYWEBUSER_ID     NUMBER(19),
  FOLLOWUPDATE            TIMESTAMP,
  FOLLOWUPBYUSERNAME      VARCHAR2(30),
  FOLLOWUPNOTES           VARCHAR2(4000),
  INPROGRESSDATE          TIMESTAMP,
  INPROGRESSBYUSERNAME    VARCHAR2(30),
  CLOSEDATE               TIMESTAMP,
  CLOSEDBYUSERNAME        VARCHAR2(30),
  CLOSEDBYWEBUSER_ID      NUMBER(19),
  CONTACTNOTES            VARCHAR2(2000),
  ATTACHMENT              VARCHAR2(255),
  SHOWONROUTELIST         CHAR(1) default 'N',
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CONTACT;

-- Follow-up notes of contacts (PDContactFollowUpNote)
create table CONTACTFOLLOWUPNOTE (
  CONTACTFOLLOWUPNOTE_ID  NUMBER(19) primary key,
  CONTACT_ID              NUMBER(19) not null,
  CREATIONTIMESTAMP       TIMESTAMP,
  CREATEDBYUSER_ID        NUMBER(19),
  CREATEDBYUSERNAME       VARCHAR2(30),
  CREATEDBYUSERFULLNAME   VARCHAR2(40),
  NOTE                    VARCHAR2(4000),
  INTERNALUSEONLY         NUMBER default 0,
  SYSTEMUSERNAME          VARCHAR2(30),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CONTACTFOLLOWUPNOTE;

-- Report parameters (PDReportParam): all rows of one report run share its ID
create table REPORTPARAM (
  REPORTPARAM_ID          NUMBER(19) not null,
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
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_REPORTPARAM;

-- Wearer inventory history (PDWearerInventoryMovement)
create table WEARERINVENTORYMOVEMENT (
  WEARERINVENTORYMOVEMENT_ID NUMBER(19) primary key,
  WEARERINVENTORY_ID      NUMBER(19) not null,
  MOVEMENTDATE            DATE,
  MAXINVENTORY            NUMBER,
  CIRCINVENTORY           NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_WEARERINVENTORYMOVEMENT;

-- Cost center data kept with an invoice (cleaned up by ProcessCleanUpHistInvData)
create table COSTCENTERHISTINVDATA (
  INVOICEHEADER_ID        NUMBER(19) not null,
  COSTCENTER_ID           NUMBER(19),
  AMOUNT                  NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);

-- Service request notes brought from the teleservices system (PDTeleservicesImport); PROCESSED 1
-- once put into a contact (ContactTeleServicesProcessing)
create table TELESERVICESIMPORT (
  INCIDENT_ID             NUMBER(19),
  TASK_LAST_UPDATE_DATE   TIMESTAMP,
  NOTE_ID                 NUMBER(19),
  TASK_ID                 NUMBER(19),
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
  ORIG_ID                 NUMBER(19),
  SR_NOTE_DETAILS1        VARCHAR2(4000),
  SR_NOTE_DETAILS2        VARCHAR2(4000),
  SR_NOTE_DETAILS1_CLEAN  VARCHAR2(4000),
  SR_NOTE_DETAILS2_CLEAN  VARCHAR2(4000),
  TASK_SCH_END_DATE       TIMESTAMP,
  PROCESSED               NUMBER default 0,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);

-- Causes and resolutions of contacts (PDContactCause, PDContactResolution)
create table CONTACTCAUSE (
  CONTACTCAUSE_ID         NUMBER(19) primary key,
  CODE                    VARCHAR2(20),
  VISIBLEONWEB            CHAR(1) default 'N',
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CONTACTCAUSE;

create table CONTACTCAUSE_DESC (
  CONTACTCAUSE_ID         NUMBER(19) not null,
  LANGUAGE_ID             NUMBER(19) not null,
  DESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (CONTACTCAUSE_ID, LANGUAGE_ID)
);

create table CONTACTRESOLUTION (
  CONTACTRESOLUTION_ID    NUMBER(19) primary key,
  CODE                    VARCHAR2(20),
  DEFAULTRESOLUTION       CHAR(1) default 'N',
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CONTACTRESOLUTION;

create table CONTACTRESOLUTION_DESC (
  CONTACTRESOLUTION_ID    NUMBER(19) not null,
  LANGUAGE_ID             NUMBER(19) not null,
  DESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (CONTACTRESOLUTION_ID, LANGUAGE_ID)
);

-- Route payments and their applications waiting for the receivables export (complete settlement)
create table ARTRANSACTIONSHADOW (
  ARTRANSACTIONSHADOW_ID  NUMBER(19) primary key,
  BUSINESSUNIT_ID         NUMBER(19),
  BILLTOCUSTOMER_LINK_ID  NUMBER(19),
  DELTOCUSTOMER_LINK_ID   NUMBER(19),
  ARTRANSACTIONDATE       DATE,
  DEBITCREDIT             CHAR(1),
  ARTRANSACTIONTYPE_ID    NUMBER(19),
  CURRENCY_ID             NUMBER(19),
  AMOUNT                  NUMBER,
  ROUTE_ID                NUMBER(19),
  REMITIDENTIFICATION     VARCHAR2(100),
  PAYMENTTYPE             NUMBER,
  EXPORTED                CHAR(1) default 'N',
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_ARTRANSACTIONSHADOW;

create table CASHAPPLICATIONSHADOW (
  CASHAPPLICATIONSHADOW_ID NUMBER(19) primary key,
  CREDITARTRANSACTIONSHADOW_ID NUMBER(19),
  DEBITARTRANSACTION_ID   NUMBER(19),
  AMOUNT                  NUMBER,
  APPLYDATE               DATE,
  APPLYTIMESTAMP          TIMESTAMP,
  APPLYSYSTEMUSER_ID      NUMBER(19),
  EXPORTTIMESTAMP         TIMESTAMP,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CASHAPPLICATIONSHADOW;

-- Transactions drivers record on a route (PDRouteTransaction approves them at settlement);
-- APPROVALSTATUS 0 pending, 1 approved, 2 rejected
create table ROUTETRANSACTION (
  ROUTETRANSACTION_ID     NUMBER(19) primary key,
  ROUTECONTROL_ID         NUMBER(19),
  ROUTETRANSACTIONTYPE_ID NUMBER(19),
  STOP_ID                 NUMBER(19),
  CUSTOMER_LINK_ID        NUMBER(19),
  PRODUCTLISTPERCUSTOMER_ID NUMBER(19),
  REPAIRTYPE_ID           NUMBER(19),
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
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_ROUTETRANSACTION;

-- Tax areas of addresses as the tax service gave them (ProcessVertexAddressCleaning updates them
-- unless MANUALLYSET)
create table ADDRESSTAXAREAID (
  ADDRESS_ID              NUMBER(19) primary key,
  TAXAREAID               VARCHAR2(20),
  MANUALLYSET             CHAR(1) default 'N',
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);

-- Who follows up the contacts web users make, per business unit, activity (null: all) and
-- customer (null: all) (PDSysUserProfile.getFollowUpUserForWebContact)
create table WEBCONTACTFOLLOWUP (
  BUSINESSUNIT_ID         NUMBER(19) not null,
  ACTIVITY_ID             NUMBER(19),
  CUSTOMER_ID             NUMBER(19),
  FOLLOWUPSYSTEMUSER_ID   NUMBER(19) not null,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);

-- Tables whose changes are audited (PDA_Tablelist; the audit itself: pack_auditfunctionality)
create table A_TABLELIST (
  A_TABLELIST_ID          NUMBER(19) primary key,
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
  APPSERVERCLUSTER_ID     NUMBER(19) not null,
  CLUSTERTYPE             NUMBER,
  APPLICATIONSERVER_ID    NUMBER(19) not null,
  ACTUALSTATUS            NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (APPSERVERCLUSTER_ID, APPLICATIONSERVER_ID)
);

-- Messages of the application server to its users (PDApplicationServerMessage)
create table APPLICATIONSERVERMESSAGE (
  APPLICATIONSERVERMESSAGE_ID NUMBER(19) primary key,
  MESSAGETYPE             NUMBER,
  FACTORYDESCRIPTION      VARCHAR2(2000),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_APPLICATIONSERVERMESSAGE;

create table APPLICATIONSERVERMESSAGE_DESC (
  APPLICATIONSERVERMESSAGE_ID NUMBER(19) not null,
  LANGUAGE_ID             NUMBER(19) not null,
  DESCRIPTION             VARCHAR2(2000),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (APPLICATIONSERVERMESSAGE_ID, LANGUAGE_ID)
);

-- Business units a user group may work in (PDBusinessUnitPerUserGroup)
create table BUSINESSUNITSPERUSERGROUP (
  USERGROUP_ID            NUMBER(19) not null,
  BUSINESSUNIT_ID         NUMBER(19) not null,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (USERGROUP_ID, BUSINESSUNIT_ID)
);

-- Categories of contacts (PDContactCategory), their descriptions and route assistant texts
create table CONTACTCATEGORY (
  CONTACTCATEGORY_ID      NUMBER(19) primary key,
  CODE                    VARCHAR2(20),
  DEFAULTCONTACTCATEGORY  CHAR(1) default 'N',
  SHOWONWEBPORTAL         CHAR(1) default 'N',
  HANDLEDBYBUSINESSUNITTYPE NUMBER,
  ALLOWCOMPLETEONRA       CHAR(1) default 'N',
  SELECTABLEONRA          CHAR(1) default 'N',
  CREDITHOLD              NUMBER default 0,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CONTACTCATEGORY;

create table CONTACTCATEGORY_DESC (
  CONTACTCATEGORY_ID      NUMBER(19) not null,
  LANGUAGE_ID             NUMBER(19) not null,
  DESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (CONTACTCATEGORY_ID, LANGUAGE_ID)
);

create table CONTACTCATEGORYRATEXT_DESC (
  CONTACTCATEGORY_ID      NUMBER(19) not null,
  LANGUAGE_ID             NUMBER(19) not null,
  DESCRIPTION             VARCHAR2(2000),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (CONTACTCATEGORY_ID, LANGUAGE_ID)
);

-- Print set-up per workstation and report (PDFormPrintConfiguration)
create table FORMPRINTCONFIGURATION (
  FORMPRINTCONFIGURATION_ID NUMBER(19) primary key,
  WORKSTATION_ID          NUMBER(19),
  PREDEFINEDREPORT_ID     NUMBER(19),
  PREVIEW                 CHAR(1) default 'N',
  PRINTER_ID              NUMBER(19),
  PRINTERPERWORKSTATION_ID NUMBER(19),
  NUMBEROFCOPIES          NUMBER default 1,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_FORMPRINTCONFIGURATION;

-- Local print servers (PDLocalPrintServer)
create table LOCALPRINTSERVER (
  LOCALPRINTSERVER_ID     NUMBER(19) primary key,
  PLANT_ID                NUMBER(19),
  CODE                    VARCHAR2(30),
  DESCRIPTION             VARCHAR2(100),
  HOSTNAME                VARCHAR2(100),
  WEBSRVPORTNUMBER        NUMBER(19),
  PROTOCOL                VARCHAR2(10),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_LOCALPRINTSERVER;

-- Menu groups and items of the workstation client with their descriptions and what each user
-- group sees (PDMenuGroup, PDMenuItem; the menus: MENU)
create table MENUGROUP (
  MENUGROUP_ID            NUMBER(19) primary key,
  MENU_ID                 NUMBER(19),
  SEQUENCE                NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_MENUGROUP;

create table MENUGROUP_DESC (
  MENUGROUP_ID            NUMBER(19) not null,
  LANGUAGE_ID             NUMBER(19) not null,
  DESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (MENUGROUP_ID, LANGUAGE_ID)
);

create table MENUGROUPSPERUSERGROUP (
  USERGROUP_ID            NUMBER(19) not null,
  MENUGROUP_ID            NUMBER(19) not null,
  VISIBLE                 CHAR(1) default 'Y',
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (USERGROUP_ID, MENUGROUP_ID)
);

create table MENUITEM (
  MENUITEM_ID             NUMBER(19) primary key,
  MENUGROUP_ID            NUMBER(19),
  DIALOG_ID               NUMBER(19),
  SEQUENCE                NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_MENUITEM;

create table MENUITEM_DESC (
  MENUITEM_ID             NUMBER(19) not null,
  LANGUAGE_ID             NUMBER(19) not null,
  DESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (MENUITEM_ID, LANGUAGE_ID)
);

create table MENUITEMSPERUSERGROUP (
  USERGROUP_ID            NUMBER(19) not null,
  MENUITEM_ID             NUMBER(19) not null,
  ACCESSRIGHT             NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (USERGROUP_ID, MENUITEM_ID)
);

-- Customers (distribution points) known to production by their internal number, and the
-- production queue of the machines (PDProductionCustomer, PDProductionQueue)
create table PRODUCTIONCUSTOMER (
  PRODUCTIONCUSTOMER_ID   NUMBER(19) primary key,
  BUSINESSUNIT_ID         NUMBER(19),
  DISTRIBUTIONPOINT_ID    NUMBER(19),
  INTERNALCUSTOMERNUMBER  NUMBER(19),
  DIRECTLOAD              CHAR(1) default 'N',
  PRINTUBSTICKER          CHAR(1) default 'N',
  CREATIONTIMESTAMP       TIMESTAMP,
  CREATIONUSER_ID         NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_PRODUCTIONCUSTOMER;

create table PRODUCTIONQUEUE (
  PRODUCTIONQUEUE_ID      NUMBER(19) primary key,
  PLANTDEPARTMENTMACHINE_ID NUMBER(19),
  PRODUCTIONCUSTOMER_ID   NUMBER(19),
  PROCESSSTATUS           NUMBER,
  CREATIONUSER_ID         NUMBER(19),
  CREATIONTIMESTAMP       TIMESTAMP,
  NEWITEM                 CHAR(1) default 'N',
  IMMEDIATELOAD           CHAR(1) default 'N',
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_PRODUCTIONQUEUE;

-- Tables the purge clears and how many weeks each plant keeps (PDPurgeTable, PDPurgePlantConfig)
create table PURGETABLE (
  PURGETABLE_ID           NUMBER(19) primary key,
  TABLENAME               VARCHAR2(30),
  DESCRIPTION             VARCHAR2(100),
  REMARK                  VARCHAR2(255),
  WHERECLAUSE             VARCHAR2(2000),
  DATEFIELDNAME           VARCHAR2(30),
  HINT                    VARCHAR2(255),
  PLANTFIELDNAME          VARCHAR2(30),
  BUSINESSUNITFIELDNAME   VARCHAR2(30),
  COMMITSIZE              NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_PURGETABLE;

create table PURGEPLANTCONFIG (
  PURGEPLANTCONFIG_ID     NUMBER(19) primary key,
  PLANT_ID                NUMBER(19),
  PURGETABLE_ID           NUMBER(19),
  NUMBEROFWEEKSTOKEEP     NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_PURGEPLANTCONFIG;

-- Requests to synchronise the route assistant of a route control (PDRouteAssistantSyncRequest)
create table ROUTEASSISTANTSYNCREQUEST (
  ROUTEASSISTANTSYNCREQUEST_ID NUMBER(19) primary key,
  ROUTECONTROL_ID         NUMBER(19),
  CREATIONTIMESTAMP       TIMESTAMP,
  SENTTIMESTAMP           TIMESTAMP,
  SYNCTIMESTAMP           TIMESTAMP,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_ROUTEASSISTANTSYNCREQUEST;

-- The web menu: groups in sequence with their dialogs (PDWebMenuGroup)
create table WEBMENUGROUP (
  WEBMENUGROUP_ID         NUMBER(19) primary key,
  SEQUENCENUMBER          NUMBER(19),
  FACTORYDESCRIPTION      VARCHAR2(100),
  ACTIVE                  CHAR(1) default 'Y',
  REMARK                  VARCHAR2(255),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_WEBMENUGROUP;

create table WEBMENUGROUP_DESC (
  WEBMENUGROUP_ID         NUMBER(19) not null,
  LANGUAGE_ID             NUMBER(19) not null,
  DESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (WEBMENUGROUP_ID, LANGUAGE_ID)
);

create table WEBMENUDIALOG (
  WEBMENUDIALOG_ID        NUMBER(19) primary key,
  WEBMENUGROUP_ID         NUMBER(19),
  DIALOG_ID               NUMBER(19),
  SEQUENCENUMBER          NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_WEBMENUDIALOG;

-- Web service processes whose calls are logged (PDWebServiceProcess, WEBSERVICELOG)
create table WEBSERVICEPROCESS (
  WEBSERVICEPROCESS_ID    NUMBER(19) primary key,
  DESCRIPTION             VARCHAR2(100),
  ACTIVE                  CHAR(1) default 'Y',
  SYSTEMUSER_ID           NUMBER(19),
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
