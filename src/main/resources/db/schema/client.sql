-- Client: what the REST API of the plant workstations (/client/...) reads and writes beside the
-- shared model: ID rules, compressed images, user instructions, menus, dialog use, the extra info
-- and UHF readers of the workstations. The client settings of a workstation are columns of
-- WORKSTATION (core.sql).

-- ID format rules per package type, for a business unit or (BUSINESSUNIT_ID null) for all
-- (PDUniqueIdConfiguration)
create table UNIQUEIDCONFIGURATION (
  UNIQUEIDCONFIGURATION_ID  NUMBER(19) primary key,
  BUSINESSUNIT_ID           NUMBER(19),
  PACKAGETYPE               NUMBER not null,
  TYPE                      NUMBER,
  LENGTH                    NUMBER,
  MINIMUMRANGE              NUMBER,
  MAXIMUMRANGE              NUMBER,
  PRIMARYID                 CHAR(1) default 'N',
  FORMAT                    VARCHAR2(60),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_UNIQUEIDCONFIGURATION;

-- Purposes images are compressed for; a purpose is served once in use (PDImagePurpose).
-- IDs are fixed: 1 product selection (ImagePurpose.ConversionSettings).
create table IMAGEPURPOSE (
  IMAGEPURPOSE_ID           NUMBER(19) primary key,
  CODE                      VARCHAR2(30) not null,
  INUSE                     CHAR(1) default 'N',
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);

-- An image compressed for one purpose (PDCompressedImage)
create table COMPRESSEDIMAGE (
  COMPRESSEDIMAGE_ID        NUMBER(19) primary key,
  IMAGE_ID                  NUMBER(19),
  IMAGEPURPOSE_ID           NUMBER(19),
  IMAGEDATA                 BLOB,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_COMPRESSEDIMAGE;

-- User instructions shown on a screen (dialog), for a customer or (CUSTOMER_ID null) for all
-- (PDUserInstructionPerScreen)
create table USERINSTRUCTIONPERSCREEN (
  USERINSTRUCTIONPERSCREEN_ID NUMBER(19) primary key,
  DIALOG_ID                 NUMBER(19) not null,
  CUSTOMER_ID               NUMBER(19),
  INSTRUCTION               VARCHAR2(2000),
  ACTIVE                    CHAR(1) default 'Y',
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_USERINSTRUCTIONPERSCREEN;

-- Menus of the workstation client, per plant or (PLANT_ID null) for all plants (PDMenu); their
-- groups are MENUGROUP, the groups' items MENUITEM.
create table MENU (
  MENU_ID                   NUMBER(19) primary key,
  PLANT_ID                  NUMBER(19),
  SEQUENCE                  NUMBER,
  DEFAULTMENU               CHAR(1) default 'N',
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_MENU;

create table MENU_DESC (
  MENU_ID                   NUMBER(19) not null,
  LANGUAGE_ID               NUMBER(19) not null,
  DESCRIPTION               VARCHAR2(100),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  primary key (MENU_ID, LANGUAGE_ID)
);

-- Dialogs opened and closed by the users at the workstations (PDDialogUseLog)
create table DIALOGUSELOG (
  DIALOGUSELOG_ID           NUMBER(19) primary key,
  SYSTEMUSER_ID             NUMBER(19) not null,
  DIALOGCODE                VARCHAR2(60) not null,
  PLANT_ID                  NUMBER(19),
  WORKSTATION_ID            NUMBER(19),
  OPENTIMESTAMP             TIMESTAMP,
  CLOSETIMESTAMP            TIMESTAMP
);
create sequence SEQ_DIALOGUSELOG;

-- The plant department machine a workstation serves (PDWorkstation)
create table WORKSTATIONEXTRAINFO (
  WORKSTATION_ID            NUMBER(19) primary key,
  PLANTDEPARTMENTMACHINE_ID NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);

-- UHF readers attached to a workstation, in sequence (PDWorkstationUHFReader; read by
-- PDUHFConcentrator and PDUHFReaderStatus too)
create table WORKSTATIONUHFREADER (
  WORKSTATION_ID            NUMBER(19) not null,
  UHFREADERCONFIGURATION_ID NUMBER(19) not null,
  SEQUENCENUMBER            NUMBER(19) not null,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  primary key (WORKSTATION_ID, SEQUENCENUMBER)
);

-- The Oracle package PACK_DELIVERYBASICS as H2 aliases (stubs: obvatia.stubs.db.PackDeliveryBasics)
create schema if not exists PACK_DELIVERYBASICS;
create alias if not exists PACK_DELIVERYBASICS.DETERMINEDELDATEROUTECLEAN for "obvatia.stubs.db.PackDeliveryBasics.determineDelDateRouteClean";

-- Stays (where a unique item, container or bundle is) by type and number
-- (AppServerCache.getStayID, PDContainer, PDUniqueBundle); seeded in db/data.sql
create table STAY (
  STAY_ID                   NUMBER(19) primary key,
  STAYTYPE                  NUMBER(5) not null,
  STAYNR                    NUMBER(5) not null,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_STAY;

create table STAY_DESC (
  STAY_ID                   NUMBER(19) not null,
  LANGUAGE_ID               NUMBER(19) not null,
  DESCRIPTION               VARCHAR2(100),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  primary key (STAY_ID, LANGUAGE_ID)
);

-- The day names per language (PDPackingStatus, PDMAATemplateHeader)
create table DAY_DESC (
  DAY_ID                    NUMBER(19) not null,
  LANGUAGE_ID               NUMBER(19) not null,
  CODE                      VARCHAR2(10),
  DESCRIPTION               VARCHAR2(30),
  primary key (DAY_ID, LANGUAGE_ID)
);

-- Dialogs (screens) of the client and their descriptions per licensed language (PDMenu,
-- PDUserInstructionPerScreen, PDFormPrintConfiguration, PDLanguage, PDSound, PDFlexFieldRest)
create table DIALOGS (
  DIALOG_ID                 NUMBER(19) primary key,
  CODE                      VARCHAR2(60) not null,
  DIALOGTYPE                NUMBER,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);

create table DIALOGS_DESC (
  DIALOG_ID                 NUMBER(19) not null,
  LICENSE_LANGUAGE_ID       NUMBER(19) not null,
  DESCRIPTION               VARCHAR2(100),
  primary key (DIALOG_ID, LICENSE_LANGUAGE_ID)
);

-- Reports a dialog can print, network printers and the printers of a workstation
-- (PDFormPrintConfiguration, PDWorkstation, PDLabelPrintJob)
create table PREDEFINEDREPORT (
  PREDEFINEDREPORT_ID       NUMBER(19) primary key,
  DIALOG_ID                 NUMBER(19),
  RPTFILENAME               VARCHAR2(100),
  ENDESCRIPTION             VARCHAR2(100),
  NLDESCRIPTION             VARCHAR2(100),
  GEDESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);

create table PRINTER (
  PRINTER_ID                NUMBER(19) primary key,
  NAME                      VARCHAR2(100),
  DESCRIPTION               VARCHAR2(100),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);

create table PRINTERPERWORKSTATION (
  PRINTERPERWORKSTATION_ID  NUMBER(19) primary key,
  WORKSTATION_ID            NUMBER(19) not null,
  PRINTERNAME               VARCHAR2(100),
  LABELPRINTER              CHAR(1) default 'N',
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);

-- Sounds and the scan events they are played for (PDSound, PDSoundConfiguration)
create table SOUND (
  SOUND_ID                  NUMBER(19) primary key,
  FILENAME                  VARCHAR2(255),
  FRAMELENGTH               NUMBER,
  ENCODING                  NUMBER,
  SAMPLERATE                NUMBER,
  SAMPLESIZEINBITS          NUMBER,
  CHANNELS                  NUMBER,
  FRAMESIZE                 NUMBER,
  FRAMERATE                 NUMBER,
  BIGENDIAN                 CHAR(1) default 'N',
  SOUND                     BLOB,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_SOUND;

create table SOUNDCONFIGURATION (
  SOUNDCONFIGURATION_ID     NUMBER(19) primary key,
  CATEGORYDESCRIPTION       VARCHAR2(60),
  EVENTDESCRIPTION          VARCHAR2(60),
  SOUND_ID                  NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_SOUNDCONFIGURATION;

-- Weighing categories of a customer in a period (PDWeighingCategory, CustomerPDHelper)
create table WEIGHINGCATEGPERCUSTOMER (
  WEIGHINGCATEGORY_ID       NUMBER(19) not null,
  CUSTOMER_ID               NUMBER(19) not null,
  DATEACTIVE                DATE,
  DATEINACTIVE              DATE,
  WEIGHTCLEAN               CHAR(1) default 'N',
  WEIGHTSOILED              CHAR(1) default 'N',
  REFERENCEWEIGHING         NUMBER,
  REFERENCEWEIGHINGSOIL     NUMBER,
  USEDFORCURTAINS           CHAR(1) default 'N',
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);

-- Descriptions of the delivery schemes per language (PDRouteStop, DashboardCustomerTablePDHelper)
create table DELIVERYSCHEME_DESC (
  DELIVERYSCHEME_ID         NUMBER(19) not null,
  LANGUAGE_ID               NUMBER(19) not null,
  DESCRIPTION               VARCHAR2(100),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  primary key (DELIVERYSCHEME_ID, LANGUAGE_ID)
);
