-- Android assistants (WebservicesMgr): web users of the linen, garment and serial item tag apps,
-- the mats packed and stored with the bulk packing assistant, and what the apps report of
-- themselves.

-- ---------------------------------------------------------------- web users

-- Users of the web portal and the web user apps (PDWEBUser). PASSWORDENCRYPTION: the scheme of
-- PASSWORD (ABSEncryptionFactory); PHONEID: the device the user last logged in on.
create table WEBUSER (
  WEBUSER_ID                NUMBER(19) primary key,
  USERNAME                  VARCHAR2(60) not null unique,
  PASSWORD                  VARCHAR2(255),
  PASSWORDENCRYPTION        NUMBER default 0,
  NAME                      VARCHAR2(100),
  ACTIVE                    CHAR(1) default 'Y',
  READONLY                  CHAR(1) default 'N',
  LANGUAGE_ID               NUMBER(19),
  PLANT_ID                  NUMBER(19),
  PHONEID                   VARCHAR2(100),
  LASTLOGINTIMESTAMP        TIMESTAMP,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_WEBUSER;

-- The customers (and within them the departments, none: all) a web user works for (PDWEBUserCustomer)
create table WEBUSERCUSTOMER (
  WEBUSER_ID                NUMBER(19) not null,
  CUSTOMER_ID               NUMBER(19) not null,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  primary key (WEBUSER_ID, CUSTOMER_ID)
);
create table WEBUSERDEPARTMENT (
  WEBUSER_ID                NUMBER(19) not null,
  DEPARTMENT_ID             NUMBER(19) not null,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  primary key (WEBUSER_ID, DEPARTMENT_ID)
);

-- ---------------------------------------------------------------- bulk packing assistant

-- The mats (unique items) packed on packing note lines of a route control (BulkPackingAssistantMobileWS)
create table BPAMATSCAN (
  BPAMATSCAN_ID             NUMBER(19) primary key,
  UNIQUEITEM_ID             NUMBER(19) not null,
  PACKINGNOTELINE_ID        NUMBER(19) not null,
  ROUTECONTROL_ID           NUMBER(19) not null,
  SCANTIMESTAMP             TIMESTAMP,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create index XIE1BPAMATSCAN on BPAMATSCAN (UNIQUEITEM_ID);
create index XIE2BPAMATSCAN on BPAMATSCAN (PACKINGNOTELINE_ID);
create sequence SEQ_BPAMATSCAN;

-- Stock locations (hive) of the mats kept between deliveries, each holding the mats of one customer
-- at a time (BulkPackingAssistantMobileWS)
create table MATSTOCKLOCATION (
  MATSTOCKLOCATION_ID       NUMBER(19) primary key,
  BUSINESSUNIT_ID           NUMBER(19),
  CODE                      VARCHAR2(40) not null unique,
  ACTIVE                    CHAR(1) default 'Y',
  CUSTOMER_ID               NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_MATSTOCKLOCATION;
create table MATSTOCKLOCATIONCONTENT (
  UNIQUEITEM_ID             NUMBER(19) primary key,
  MATSTOCKLOCATION_ID       NUMBER(19) not null,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create index XIE1MATSTOCKLOCATIONCONTENT on MATSTOCKLOCATIONCONTENT (MATSTOCKLOCATION_ID);

-- ---------------------------------------------------------------- linen assistant

-- The counts made with the linen assistant at the distribution points, with the order they gave
-- when confirmed (the delivery variation made of it) (LinenAssistantMobileWS)
create table LASTOCKCOUNT (
  LASTOCKCOUNT_ID           NUMBER(19) primary key,
  WEBUSER_ID                NUMBER(19),
  DISTRIBUTIONPOINT_ID      NUMBER(19) not null,
  PRODUCT_ID                NUMBER(19) not null,
  SIZEDEFINITION_ID         NUMBER(19),
  FINISHINGMETHOD_ID        NUMBER(19),
  COUNTEDQTY                NUMBER default 0,
  ORDEREDQTY                NUMBER default 0,
  DELIVERYDATE              DATE,
  COUNTTIMESTAMP            TIMESTAMP,
  DELIVERYVARIATIONS_ID     NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create index XIE1LASTOCKCOUNT on LASTOCKCOUNT (DISTRIBUTIONPOINT_ID, COUNTTIMESTAMP);
create sequence SEQ_LASTOCKCOUNT;

-- ---------------------------------------------------------------- devices

-- The apps on the mobile devices as they report themselves: one row per app and installation
-- (uuid), with the plant, business unit and device codes last sent and when (LogAppPerMobileDeviceService)
create table APPPERMOBILEDEVICE (
  APPPERMOBILEDEVICE_ID     NUMBER(19) primary key,
  APPCODE                   VARCHAR2(10) not null,
  UUID                      VARCHAR2(100) not null,
  PLANTCODE                 VARCHAR2(30),
  BUSINESSUNITCODE          VARCHAR2(30),
  MOBILEDEVICECODE          VARCHAR2(30),
  LASTUSEDTIMESTAMP         TIMESTAMP,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  unique (APPCODE, UUID)
);
create sequence SEQ_APPPERMOBILEDEVICE;

-- ---------------------------------------------------------------- route assistant

-- Route controls whose data the route assistant failed to download (FLAGSTATUS 1) or upload (2)
-- (RouteAssistantMobileWS.updateRouteControlsFlagForRAError)
create table RAROUTECONTROLERROR (
  ROUTECONTROL_ID           NUMBER(19) primary key,
  FLAGSTATUS                NUMBER not null,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);

-- Pictures of delivery points taken with the route assistant (RouteAssistantMobileWS)
create table DELIVERYPOINTIMAGE (
  DELIVERYPOINTIMAGE_ID     NUMBER(19) primary key,
  DELIVERYPOINT_ID          NUMBER(19) not null,
  IMAGEDATA                 BLOB,
  REMARK                    VARCHAR2(255),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create index XIE1DELIVERYPOINTIMAGE on DELIVERYPOINTIMAGE (DELIVERYPOINT_ID);
create sequence SEQ_DELIVERYPOINTIMAGE;
