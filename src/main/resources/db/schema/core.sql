-- Core tables of the foundation (application access: plants, users, workstations, settings, logs).
-- IDs: a table's ID comes from its sequence SEQ_<TABLE> (PersistenceDelegate.getTableNextID, select
-- SEQ_<TABLE>.NEXTVAL from DUAL); a named sequence SEQ_X is read by getSequenceNextVal(con, "SEQ_X")
-- (select SEQ_X.NEXTVAL from DUAL). Each schema file creates the sequences of its tables. The schema
-- files are applied when the database is new: this one first, the others by name, then
-- db/data.sql (obvatia.dal.DatabaseInitializer). Descriptions per language live in <TABLE>_DESC (<TABLE>_ID,
-- LANGUAGE_ID, DESCRIPTION). H2 runs it in Oracle mode with NON_KEYWORDS=VALUE (SYSTEMSETTING.VALUE,
-- REFRESHTOKEN.VALUE).

-- ---------------------------------------------------------------- application access (foundation)

-- Languages (PDLanguage)
create table LANGUAGES (
  LANGUAGE_ID           NUMBER(19) primary key,
  CODE                  VARCHAR2(10) not null,
  DESCRIPTION           VARCHAR2(40),
  LEGACYLANGUAGECODE    VARCHAR2(10),
  TRANSLATEDESCRIPTION  CHAR(1) default 'N',
  USEFORSYSTEMUSER      CHAR(1) default 'N',
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP
);
create sequence SEQ_LANGUAGES;

-- Plants (PDPlant)
create table PLANT (
  PLANT_ID              NUMBER(19) primary key,
  CODE                  VARCHAR2(10) not null unique,
  NAME                  VARCHAR2(40),
  TIMEZONE              VARCHAR2(50),
  LANGUAGE_ID           NUMBER(19),
  COUNTRY_ID            NUMBER(19),
  ADDRESS_ID            NUMBER(19),
  PHONENO               VARCHAR2(20),
  FAXNO                 VARCHAR2(20),
  REMITBATCHTIMELIMIT   TIMESTAMP,
  TIMEZONEHRSDIFF       NUMBER default 0,
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP
);
create sequence SEQ_PLANT;

-- Business units of the plants (PDBusinessUnit)
create table BUSINESSUNIT (
  BUSINESSUNIT_ID       NUMBER(19) primary key,
  CODE                  VARCHAR2(10) not null unique,
  DESCRIPTION           VARCHAR2(40),
  PLANT_ID              NUMBER(19) not null,
  STATUSBARCOLOR        VARCHAR2(20),
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP
);
create sequence SEQ_BUSINESSUNIT;

-- User groups: rights shared by system users (written by PDUserGroup; the login reads SINGLETASK)
create table USERGROUP (
  USERGROUP_ID                 NUMBER(19) primary key,
  GROUPNAME                    VARCHAR2(30) not null unique,
  DESCRIPTION                  VARCHAR2(60),
  ACTIVE                       CHAR(1) default 'Y',
  REMARK                       VARCHAR2(255),
  SINGLETASK                   CHAR(1) default 'N',
  CONTACTMANAGERACTIVE         CHAR(1) default 'N',
  ENABLELEASEBUYBACK           CHAR(1) default 'N',
  ALLOWCHNGCUSTPAYMENTTERM     CHAR(1) default 'N',
  DASHBOARD                    NUMBER default 0,
  AUTHRIGHTSCONTRACT           CHAR(1) default 'N',
  AUTHRIGHTSPRICELIST          CHAR(1) default 'N',
  PASSWORDREQUIRED             NUMBER default 1,
  MULTIPLELOGINALLOWED         NUMBER default 0,
  PASSWORDCHANGEALLOWED        NUMBER default 1,
  PASSWORDCOMPLEXITY           NUMBER default 0,
  MINPASSWORDLENGTH            NUMBER default 0,
  INVOICEDTILLDATE             NUMBER default 0,
  SWITCHBOARDWEARERS           NUMBER default 0,
  SWITCHBOARDCLIENTS           NUMBER default 0,
  SWITCHBOARDDEPARTMENTS       NUMBER default 0,
  SETTLEMENTADJUSTMENTS        CHAR(1) default 'N',
  DISABLEPRINTTABLE            CHAR(1) default 'N',
  DISABLEEXPORTTABLE           CHAR(1) default 'N',
  FULLACCESSSTERILIZATIONRUNS  CHAR(1) default 'N',
  SYSTEMUSER_ID                NUMBER(19),
  TIMESTAMP                    TIMESTAMP
);
create sequence SEQ_USERGROUP;

-- System users (PDSysUserProfile). PASSWORD holds the password encrypted with ABSCripto. The row
-- has no column for the user who changed it last (SYSTEMUSER_ID is its own key).
create table SYSTEMUSER (
  SYSTEMUSER_ID                 NUMBER(19) primary key,
  USERNAME                      VARCHAR2(30) not null unique,
  FULLNAME                      VARCHAR2(40),
  PASSWORD                      VARCHAR2(200),
  ACTIVE                        CHAR(1) default 'Y',
  REMARK                        VARCHAR2(255),
  LANGUAGE_ID                   NUMBER(19),
  USERGROUP_ID                  NUMBER(19),
  EMPLOYEE_ID                   NUMBER(19),
  CONTACTMGRFULLRIGHTS          CHAR(1) default 'N',
  CREDITCARDAUTHORISED          CHAR(1) default 'N',
  SHOWCONTACTLOGIN              CHAR(1) default 'N',
  PASSWORDEXPIRES               NUMBER default 0,
  CHANGEPASSWORDNEXLOGIN        CHAR(1) default 'N',
  PASSWORDCHANGETIMESTAMP       TIMESTAMP,
  MAYCHANGEDELIVERYWO           CHAR(1) default 'N',
  MAYCHANGEDELIVERYSN           CHAR(1) default 'N',
  MAYCHANGESTOCKROOMFORWO       CHAR(1) default 'N',
  MAYCHANGESTOCKROOMFORMO       CHAR(1) default 'N',
  MAYCHANGEPRIORITYFORWO        CHAR(1) default 'N',
  MAYUNDOSTOCKRECEPTION         CHAR(1) default 'N',
  WEIGHTOVERRIDE                NUMBER default 0,
  SYSADMIN                      CHAR(1) default 'N',
  LASTLOGINTIMESTAMP            TIMESTAMP,
  LOCKEDOUT                     CHAR(1) default 'N',
  LASTLOGINATWORKSTATION        VARCHAR2(30),
  LASTLOGINATAPPSERVER          VARCHAR2(60),
  LASTINCORRECTLOGINTIMESTAMP   TIMESTAMP,
  INCORRECTLOGINSSINCEPWCHANGE  NUMBER default 0,
  LOGGEDIN                      NUMBER default 0,
  TIMESTAMP                     TIMESTAMP
);
create sequence SEQ_SYSTEMUSER;

-- Employees, as far as the login and the mail checks read them (written by PDEmployee)
create table EMPLOYEE (
  EMPLOYEE_ID           NUMBER(19) primary key,
  EMPLOYEENUMBER        NUMBER(19),
  NAME                  VARCHAR2(40),
  SEARCHNAME            VARCHAR2(40),
  PLANT_ID              NUMBER(19),
  EMPLOYEEFUNCTION_ID   NUMBER(19),
  DATEACTIVE            DATE,
  DATEINACTIVE          DATE,
  WORKSPOT              NUMBER,
  RELIEFDRIVER          CHAR(1) default 'N',
  PHONENO               VARCHAR2(30),
  MOBILENO              VARCHAR2(30),
  FAXNO                 VARCHAR2(30),
  REMARK                VARCHAR2(255),
  MOBILEDEVICE_ID       NUMBER(19),
  EMAIL                 VARCHAR2(100),
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP
);
create sequence SEQ_EMPLOYEE;

-- Workstations (PDWorkstation)
create table WORKSTATION (
  WORKSTATION_ID                 NUMBER(19) primary key,
  CODE                           VARCHAR2(30) not null unique,
  DESCRIPTION                    VARCHAR2(60),
  PLANT_ID                       NUMBER(19),
  BUSINESSUNIT_ID                NUMBER(19),
  TIMEZONE                       VARCHAR2(50),
  DATELASTUSED                   DATE,
  PLANTDEPARTMENT_ID             NUMBER(19),
  LOCALPRINTSERVER_ID            NUMBER(19),
  TOUCHSCREENCONNECTED           CHAR(1) default 'N',
  CONFIRMCLOSINGCLIENT           CHAR(1) default 'N',
  KEYBOARDSCANNERATTACHED        CHAR(1) default 'N',
  ALLOWSCANCONTAINERS            CHAR(1) default 'N',
  DELNOTEHISTORYCONSULT          NUMBER default 0,
  DELNOTEALLPLANTDEPARTMENTS     NUMBER default 0,
  DELNOTERECORDWEIGHT            CHAR(1) default 'N',
  DELNOTEALLOWADDPRODUCTS        NUMBER default 0,
  DELNOTEPRINTANDPROCESSING      NUMBER default 0,
  PRINTPARKNOTE                  CHAR(1) default 'N',
  PRINTCONTAINERSTICKER          CHAR(1) default 'N',
  CONTAINERSTICKERPRINTMOMENT    NUMBER default 0,
  CONTAINERSCANMOMENT            NUMBER default 0,
  WEIGHTCAPTUREMOMENT            NUMBER default 0,
  REPORTSERVERCLUSTER            VARCHAR2(30),
  UHFCONCENTRATOR_ID             NUMBER(19),
  UNATTENDEDSCANTRANSACTTYPE_ID  NUMBER(19),
  UNATTENDEDKNTSCANTRANSTYPE_ID  NUMBER(19),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_WORKSTATION;

-- Handhelds of the plants (PDMobileDevice)
create table MOBILEDEVICE (
  MOBILEDEVICE_ID       NUMBER(19) primary key,
  CODE                  VARCHAR2(30) not null,
  DESCRIPTION           VARCHAR2(60),
  PLANT_ID              NUMBER(19) not null,
  BUSINESSUNIT_ID       NUMBER(19),
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP,
  unique (PLANT_ID, CODE)
);
create sequence SEQ_MOBILEDEVICE;

-- Groups of system settings (read with PDSystemSetting)
create table SETTINGGROUP (
  GROUPNAME             VARCHAR2(40) primary key,
  PASSWORD              VARCHAR2(40),
  ABSACCESSONLY         CHAR(1) default 'N'
);

-- System settings per plant (PDSystemSetting). TYPEOFVALUE: I, L, F, D (dd-MM-yyyy), B (Y/N), C or S.
create table SYSTEMSETTING (
  NAME                  VARCHAR2(30) not null,
  PLANT_ID              NUMBER(19) not null,
  GROUPNAME             VARCHAR2(40),
  VALUE                 VARCHAR2(255),
  TYPEOFVALUE           CHAR(1) not null,
  FACTORYDEFAULT        VARCHAR2(255),
  DEFAULTALLOWED        CHAR(1) default 'Y',
  USEDASDEFAULT         CHAR(1) default 'Y',
  MINVALUE              NUMBER,
  MAXVALUE              NUMBER,
  ALLOWEDCHARS          VARCHAR2(255),
  DESCRIPTION           VARCHAR2(255),
  ACTIVE                CHAR(1) default 'Y',
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP,
  primary key (NAME, PLANT_ID)
);

-- Application servers of the cluster, known by upper-case host name and port
create table APPLICATIONSERVER (
  APPLICATIONSERVER_ID  NUMBER(19) primary key,
  SERVERNAME            VARCHAR2(60) not null,
  SERVERPORT            NUMBER not null,
  SERVERKEY             VARCHAR2(100),
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP,
  unique (SERVERNAME, SERVERPORT)
);
create sequence SEQ_APPLICATIONSERVER;

-- Logged-in and peak users per day and application server; the row without server holds the
-- totals (PDPeakUsers). TASKUSERS is encrypted.
create table PEAKUSERS (
  PEAKUSERS_ID          NUMBER(19) primary key,
  LOGINDATE             DATE not null,
  APPLICATIONSERVER_ID  NUMBER(19),
  PEAKSINGLETASKUSERS   NUMBER default 0,
  PEAKFULLTASKUSERS     NUMBER default 0,
  TASKUSERS             VARCHAR2(500),
  unique (LOGINDATE, APPLICATIONSERVER_ID)
);
create sequence SEQ_PEAKUSERS;

-- Web service messages: REST requests and answers (PDWebServiceLog)
create table WEBSERVICELOG (
  WEBSERVICELOG_ID      NUMBER(19) primary key,
  REQUESTTIMESTAMP      TIMESTAMP,
  FUNCTION              VARCHAR2(40),
  WEBUSER               VARCHAR2(20),
  DATA                  CLOB,
  RETURNCODE            VARCHAR2(10),
  CODE                  VARCHAR2(60),
  APPLICATION           VARCHAR2(30),
  MESSAGEID             VARCHAR2(60),
  WEBSERVICEPROCESS_ID  NUMBER(19),
  MESSAGE               VARCHAR2(1000),
  TRANSACTIONTYPE       VARCHAR2(10),
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP
);
create sequence SEQ_WEBSERVICELOG;

-- Countries (PDCountry); the plant's country is its tax country
create table COUNTRY (
  COUNTRY_ID            NUMBER(19) primary key,
  CODE                  VARCHAR2(10) not null unique,
  DEFAULTCURRENCY_ID    NUMBER(19),
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP
);
create sequence SEQ_COUNTRY;

-- Mail texts and accounts per plant and document type (1 = invoice), optionally for one business
-- unit (PDEmailSetting)
create table EMAILSETTING (
  EMAILSETTING_ID       NUMBER(19) primary key,
  PLANT_ID              NUMBER(19) not null,
  DOCUMENTTYPE          NUMBER not null,
  BUSINESSUNIT_ID       NUMBER(19),
  FROMACCOUNT           VARCHAR2(100),
  TOCC                  VARCHAR2(1000),
  TOBCC                 VARCHAR2(1000),
  SUBJECT               VARCHAR2(255),
  BODY                  CLOB,
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP
);
create sequence SEQ_EMAILSETTING;

-- Plant departments of plants; ISDEFAULT marks the plant's default one (PDPlantDepartment)
create table PLANTDEPARTMENT (
  PLANTDEPARTMENT_ID    NUMBER(19) primary key,
  CODE                  VARCHAR2(30),
  DESCRIPTION           VARCHAR2(100),
  PLANT_ID              NUMBER(19),
  ISDEFAULT             CHAR(1) default 'N',
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP
);
create sequence SEQ_PLANTDEPARTMENT;

-- Database-wide settings, one row (DatabaseSettingsCache)
create table DATABASESETTINGS (
  COMPANYSHORTNAME        VARCHAR2(10),
  LOCALE                  VARCHAR2(20),
  TIMEZONE                VARCHAR2(50),
  OVERALLUNIQUEGARMENTID  CHAR(1),
  REFERENCEWEEK           NUMBER,
  REFERENCEYEAR           NUMBER
);
