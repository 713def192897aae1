-- Gateway REST API part B: master data, administration, contacts, prices and wearers (the
-- delegates of dal/rest this part brings and the tables only its delegates write or read).

-- Districts the routes drive in (PDDistrict; read by PDDistrictRest)
create table DISTRICT (
  DISTRICT_ID           NUMBER(19) primary key,
  CODE                  VARCHAR2(6) not null unique,
  DESCRIPTION           VARCHAR2(30),
  ACTIVE                CHAR(1) default 'Y',
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP
);
create sequence SEQ_DISTRICT;

-- Districts per plant with the employee responsible (PDDistrictPlant)
create table DISTRICTPLANT (
  DISTRICTPLANT_ID      NUMBER(19) primary key,
  DISTRICT_ID           NUMBER(19) not null,
  PLANT_ID              NUMBER(19) not null,
  EMPLOYEE_ID           NUMBER(19),
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP,
  unique (DISTRICT_ID, PLANT_ID)
);
create sequence SEQ_DISTRICTPLANT;

-- Functions of employees (read by PDEmployeeRest)
create table EMPLOYEEFUNCTION (
  EMPLOYEEFUNCTION_ID   NUMBER(19) primary key,
  CODE                  VARCHAR2(6) not null unique,
  DESCRIPTION           VARCHAR2(30),
  ACTIVE                CHAR(1) default 'Y',
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP
);
create sequence SEQ_EMPLOYEEFUNCTION;

-- Size types and their sizes (PDSizeType; read by PDSizeRest)
create table SIZETYPE (
  SIZETYPE_ID           NUMBER(19) primary key,
  CODE                  VARCHAR2(12) not null unique,
  USAGETYPE             NUMBER(1) default 1,
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP
);
create sequence SEQ_SIZETYPE;

create table SIZETYPE_DESC (
  SIZETYPE_ID           NUMBER(19) not null,
  LANGUAGE_ID           NUMBER(19) not null,
  DESCRIPTION           VARCHAR2(30),
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP,
  primary key (SIZETYPE_ID, LANGUAGE_ID)
);

create table SIZESPERSIZETYPE (
  SIZETYPE_ID           NUMBER(19) not null,
  SIZEDEFINITION_ID     NUMBER(19) not null,
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP,
  primary key (SIZETYPE_ID, SIZEDEFINITION_ID)
);

-- Sales journal groups of turnover groups (PDSalesJournalGroup)
create table SALESJOURNALGROUP (
  SALESJOURNALGROUP_ID  NUMBER(19) primary key,
  CODE                  VARCHAR2(6) not null unique,
  ACTIVE                CHAR(1) default 'Y',
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP
);
create sequence SEQ_SALESJOURNALGROUP;

-- The accounts the API gateway signs its callers in with (PDRestResourceUser)
create table RESTRESOURCEUSER (
  RESTRESOURCEUSER_ID   NUMBER(19) primary key,
  USERNAME              VARCHAR2(30) not null unique,
  PASSWORD              VARCHAR2(200),
  ACTIVE                CHAR(1) default 'Y',
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP
);
create sequence SEQ_RESTRESOURCEUSER;

-- Functions of contact persons (read by PDContactPersonFunctionRest, PDContactPersonRest)
create table CONTACTPERSONFUNCTION (
  CONTACTPERSONFUNCTION_ID  NUMBER(19) primary key,
  CODE                      VARCHAR2(6) not null unique,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_CONTACTPERSONFUNCTION;

create table CONTACTPERSONFUNCTION_DESC (
  CONTACTPERSONFUNCTION_ID  NUMBER(19) not null,
  LANGUAGE_ID               NUMBER(19) not null,
  DESCRIPTION               VARCHAR2(40),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  primary key (CONTACTPERSONFUNCTION_ID, LANGUAGE_ID)
);

-- Call numbers of contacts, one sequence per business unit code (ContactRestService); BU1 is the
-- seed's business unit
create sequence SEQ_CONTACTMGR_BU1;

-- Survey types, their question categories and questions (read by PDSurveyTypeRest,
-- PDSurveyTypeQuestion) and the scores customers give (PDSurveyScore)
create table SURVEYTYPE (
  SURVEYTYPE_ID         NUMBER(19) primary key,
  CODE                  VARCHAR2(6) not null unique,
  DESCRIPTION           VARCHAR2(60),
  FREQUENCY             NUMBER(4) default 0,
  ACTIVE                CHAR(1) default 'Y',
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP
);
create sequence SEQ_SURVEYTYPE;

create table SURVEYTYPEQUESTIONCATEGORY (
  SURVEYTYPEQUESTIONCATEGORY_ID  NUMBER(19) primary key,
  SURVEYTYPE_ID                  NUMBER(19) not null,
  DESCRIPTION                    VARCHAR2(60),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_SURVEYTYPEQUESTIONCATEGORY;

create table SURVEYTYPEQUESTION (
  SURVEYTYPEQUESTION_ID          NUMBER(19) primary key,
  SURVEYTYPEQUESTIONCATEGORY_ID  NUMBER(19),
  QUESTIONNUMBER                 NUMBER(4) not null,
  DESCRIPTION                    VARCHAR2(200),
  OPTION1                        VARCHAR2(60),
  OPTION2                        VARCHAR2(60),
  OPTION3                        VARCHAR2(60),
  OPTION4                        VARCHAR2(60),
  OPTION5                        VARCHAR2(60),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_SURVEYTYPEQUESTION;

create table SURVEYSCORE (
  SURVEYSCORE_ID              NUMBER(19) primary key,
  SURVEYTYPEQUESTION_ID       NUMBER(19) not null,
  CUSTOMER_LINK_ID            NUMBER(19) not null,
  CONTACTPERSON_ID            NUMBER(19),
  RANDOMSURVEYCONTACTPERSON   VARCHAR2(30),
  SURVEYDATE                  DATE not null,
  SCORE                       NUMBER(1),
  REMARK                      VARCHAR2(60),
  SYSTEMUSER_ID               NUMBER(19),
  TIMESTAMP                   TIMESTAMP
);
create sequence SEQ_SURVEYSCORE;

-- Flex field groups of a dialog (PDCharacteristicsTemplate; read by PDFlexFieldRest)
create table CHARACTERISTICSTEMPLATE (
  CHARACTERISTICSTEMPLATE_ID  NUMBER(19) primary key,
  CODE                        VARCHAR2(20) not null,
  DIALOG_ID                   NUMBER(19) not null,
  TYPE                        NUMBER(2) default 2,
  ACTIVE                      CHAR(1) default 'Y',
  SYSTEMUSER_ID               NUMBER(19),
  TIMESTAMP                   TIMESTAMP
);
create sequence SEQ_CHARACTERISTICSTEMPLATE;

create table CHARACTERISTICSTEMPLATE_DESC (
  CHARACTERISTICSTEMPLATE_ID  NUMBER(19) not null,
  LANGUAGE_ID                 NUMBER(19) not null,
  DESCRIPTION                 VARCHAR2(60),
  SYSTEMUSER_ID               NUMBER(19),
  TIMESTAMP                   TIMESTAMP,
  primary key (CHARACTERISTICSTEMPLATE_ID, LANGUAGE_ID)
);

-- Flex field values of the entities of a dialog (PDDialogFlexFields; read by PDFlexFieldDataRest)
create table DIALOGFLEXFIELDS (
  DIALOGFLEXFIELD_ID            NUMBER(19) primary key,
  DIALOG_ID                     NUMBER(19) not null,
  CHARACTERISTIC_ID             NUMBER(19) not null,
  ENTITY_ID                     NUMBER(19) not null,
  NUMBERVALUE                   NUMBER,
  STRINGVALUE                   VARCHAR2(255),
  DATEVALUE                     DATE,
  CHARACTERISTICPREDEFVALUE_ID  NUMBER(19),
  SYSTEMUSER_ID                 NUMBER(19),
  TIMESTAMP                     TIMESTAMP
);
create sequence SEQ_DIALOGFLEXFIELDS;

-- Special charges of customers (PDCustomerSpecialCharge; read by PDCustomerSpecialChargeRest)
create table CUSTOMERSPECIALCHARGE (
  CUSTOMER_ID           NUMBER(19) not null,
  SPECIALCHARGE_ID      NUMBER(19) not null,
  TAXGROUP_ID           NUMBER(19),
  BUSINESSUNIT_ID       NUMBER(19),
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP,
  primary key (CUSTOMER_ID, SPECIALCHARGE_ID)
);

-- Special charges (frequency 10) per weighing category of a customer (PDWCPCSpecialCharge)
create table WCPCSPECIALCHARGE (
  CUSTOMER_ID           NUMBER(19) not null,
  WEIGHINGCATEGORY_ID   NUMBER(19) not null,
  SPECIALCHARGE_ID      NUMBER(19) not null,
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP,
  primary key (CUSTOMER_ID, WEIGHINGCATEGORY_ID, SPECIALCHARGE_ID)
);

-- Batches of payments (PDRemitBatch) and cash applied to debit transactions (PDCashApplication)
create table REMITBATCH (
  REMITBATCH_ID         NUMBER(19) primary key,
  BUSINESSUNIT_ID       NUMBER(19) not null,
  PAYMENTTYPE           NUMBER(2),
  STATUS_ID             NUMBER(19),
  BATCHDATE             DATE not null,
  TOTALAMOUNT           NUMBER,
  COMPUTEDAMOUNT        NUMBER,
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP
);
create sequence SEQ_REMITBATCH;

create table CASHAPPLICATION (
  CASHAPPLICATION_ID      NUMBER(19) primary key,
  CREDITARTRANSACTION_ID  NUMBER(19),
  DEBITARTRANSACTION_ID   NUMBER(19),
  AMOUNT                  NUMBER,
  APPLYDATE               DATE,
  APPLYTIMESTAMP          TIMESTAMP,
  APPLYSYSTEMUSER_ID      NUMBER(19),
  UNAPPLYDATE             DATE,
  UNAPPLYTIMESTAMP        TIMESTAMP,
  UNAPPLYSYSTEMUSER_ID    NUMBER(19),
  UNAPPLIED               CHAR(1) default 'N',
  ORIGIN                  NUMBER(2),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CASHAPPLICATION;

-- Repair types (PDRepairType); USAGE 1 garments, 2 residential items, 0 all (PDResidentialRepair reads it)
create table REPAIRTYPE (
  REPAIRTYPE_ID         NUMBER(19) primary key,
  CODE                  VARCHAR2(6) not null unique,
  DESCRIPTION           VARCHAR2(40),
  ACTIVE                CHAR(1) default 'Y',
  USAGE                 NUMBER default 0,
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP
);
create sequence SEQ_REPAIRTYPE;

-- Lockers of customers (PDLocker; read by PDWearerRest)
create table LOCKER (
  LOCKER_ID             NUMBER(19) primary key,
  CUSTOMER_ID           NUMBER(19) not null,
  DELIVERYPOINT_ID      NUMBER(19),
  BANK                  VARCHAR2(10),
  LOCKER                VARCHAR2(10) not null,
  REMARK                VARCHAR2(80),
  ACTIVE                CHAR(1) default 'Y',
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP
);
create sequence SEQ_LOCKER;

-- General price lists per customer, by priority in an active period (PDPriceListPerCustomerRest)
create table PRICELISTPERCUSTOMER (
  PRICELISTPERCUSTOMER_ID  NUMBER(19) primary key,
  CUSTOMER_ID              NUMBER(19) not null,
  GENERALPRICELIST_ID      NUMBER(19) not null,
  PRIORITY                 NUMBER(4),
  DATEACTIVE               DATE,
  DATEINACTIVE             DATE,
  PRICEINDEXCODE           VARCHAR2(20),
  PRICEUPDATELOCKDATE      DATE,
  SYSTEMUSER_ID            NUMBER(19),
  TIMESTAMP                TIMESTAMP
);
create sequence SEQ_PRICELISTPERCUSTOMER;

-- Contents of pack products (PDProductRest)
create table PACKCONTENTS (
  PACKCONTENTS_ID              NUMBER(19) primary key,
  PRODUCT_ID                   NUMBER(19) not null,
  CONTENTSPRODUCT_ID           NUMBER(19) not null,
  CONTENTSSIZEDEFINITION_ID    NUMBER(19) not null,
  CONTENTSFINISHINGMETHOD_ID   NUMBER(19) not null,
  QUANTITY                     NUMBER(5),
  SYSTEMUSER_ID                NUMBER(19),
  TIMESTAMP                    TIMESTAMP
);
create sequence SEQ_PACKCONTENTS;

-- Functions of wearers (read by PDWearerRest)
create table WEARERFUNCTION (
  WEARERFUNCTION_ID     NUMBER(19) primary key,
  CODE                  VARCHAR2(6) not null unique,
  CODELABELLAYOUT_ID    NUMBER(19),
  NAMELABELLAYOUT_ID    NUMBER(19),
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP
);
create sequence SEQ_WEARERFUNCTION;

-- Modifications of wearer inventories (PDWearerMaintenanceRest; read by PDWearerInventoryRest)
create table WEARERINVENTORYMODIFICATION (
  WEARERINVENTORY_ID    NUMBER(19) not null,
  MODIFICATION_ID       NUMBER(19) not null,
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP,
  primary key (WEARERINVENTORY_ID, MODIFICATION_ID)
);

-- Flex fields of a flex field group, in sequence (PDCharacteristicsTemplateLine; read by
-- PDFlexFieldRest)
create table CHARACTERISTICSTEMPLINE (
  CHARACTERISTICSTEMPLATE_ID  NUMBER(19) not null,
  CHARACTERISTIC_ID           NUMBER(19) not null,
  SEQUENCENUMBER              NUMBER(4),
  SYSTEMUSER_ID               NUMBER(19),
  TIMESTAMP                   TIMESTAMP,
  primary key (CHARACTERISTICSTEMPLATE_ID, CHARACTERISTIC_ID)
);

-- Predefined values of a flex field, one of them the default (PDCharacteristicPredefValue; read by
-- PDFlexFieldRest, PDFlexFieldDataRest)
create table CHARACTERISTICPREDEFVALUE (
  CHARACTERISTICPREDEFVALUE_ID  NUMBER(19) primary key,
  CHARACTERISTIC_ID             NUMBER(19) not null,
  SEQUENCENUMBER                NUMBER(4),
  NUMBERVALUE                   NUMBER,
  STRINGVALUE                   VARCHAR2(255),
  DEFAULTVALUE                  CHAR(1) default 'N',
  SYSTEMUSER_ID                 NUMBER(19),
  TIMESTAMP                     TIMESTAMP
);
create sequence SEQ_CHARACTERISTICPREDEFVALUE;
