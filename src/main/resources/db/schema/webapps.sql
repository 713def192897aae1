-- Web apps: work-order fulfilment (WOF), pallets of clean mats (PAL), mat shipment lists (MSL) and
-- repair registration of residential items (RERE).

-- ---------------------------------------------------------------- work-order fulfilment

-- The work order a workstation is issuing (PDWorkOrderFulfillment)
create table ISSUEATWORKSTATION (
  WORKSTATION_ID            NUMBER(19) primary key,
  WORKORDER_ID              NUMBER(19) not null,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);

-- Garments issued on work order lines; the delivery note of the work order takes them (PDWorkOrderFulfillment)
create table WORKORDERLINEISSUE (
  WORKORDERLINEISSUE_ID     NUMBER(19) primary key,
  WORKORDERLINE_ID          NUMBER(19) not null,
  UNIQUEITEM_ID             NUMBER(19) not null,
  RECEIVEINSTOCKHISTORY_ID  NUMBER(19),
  PACKINGNOTE_ID            NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create index XIE1WORKORDERLINEISSUE on WORKORDERLINEISSUE (WORKORDERLINE_ID);
create sequence SEQ_WORKORDERLINEISSUE;

-- Garments received in stock for a work order line, issued from there (PDWorkOrderFulfillment)
create table RECEIVEINSTOCKHISTORY (
  RECEIVEINSTOCKHISTORY_ID  NUMBER(19) primary key,
  WORKORDERLINE_ID          NUMBER(19) not null,
  STOCKROOM_ID              NUMBER(19),
  RECEIVEDATE               DATE,
  QUANTITYRECEIVED          NUMBER default 0,
  QUANTITYISSUED            NUMBER default 0,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_RECEIVEINSTOCKHISTORY;

-- ---------------------------------------------------------------- pallets and mat shipment lists

-- Carry units (pallets) of clean mats: usage 0 none, 1 customer mats, 2 stock mats; status 0 open,
-- 1 ready for shipment, 2 on a mat shipment list, 3 shipped, 4 received (PDMatCarryUnit)
create table MATCARRYUNIT (
  MATCARRYUNIT_ID           NUMBER(19) primary key,
  IDCODE                    VARCHAR2(40) not null unique,
  BUSINESSUNIT_ID           NUMBER(19),
  MATUSAGE                  NUMBER default 0,
  STATUS                    NUMBER default 0,
  CLEANMATSORTPOSITION_ID   NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_MATCARRYUNIT;

-- The mats (unique items) on a carry unit (PDMatCarryUnit)
create table MATCARRYUNITCONTENT (
  UNIQUEITEM_ID             NUMBER(19) primary key,
  MATCARRYUNIT_ID           NUMBER(19) not null,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create index XIE1MATCARRYUNITCONTENT on MATCARRYUNITCONTENT (MATCARRYUNIT_ID);

-- Positions of the clean mat sort area of a plant department, each holding one carry unit (PDCleanMatSortPosition)
create table CLEANMATSORTPOSITION (
  CLEANMATSORTPOSITION_ID   NUMBER(19) primary key,
  PLANTDEPARTMENT_ID        NUMBER(19) not null,
  CODE                      VARCHAR2(40) not null unique,
  DESCRIPTION               VARCHAR2(60),
  SEQUENCENUMBER            NUMBER(19) default 0,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_CLEANMATSORTPOSITION;

-- Mat shipment lists: carry units sent to a business unit or stockroom; status 0 open, 1 completed
-- (shipped), 2 closed (received) (PDMatShipmentList)
create table MATSHIPMENTLIST (
  MATSHIPMENTLIST_ID        NUMBER(19) primary key,
  LISTNUMBER                NUMBER(19) not null,
  FROMBUSINESSUNIT_ID       NUMBER(19) not null,
  TOBUSINESSUNIT_ID         NUMBER(19),
  TOSTOCKROOM_ID            NUMBER(19),
  STATUS                    NUMBER default 0,
  SHIPMENTDATE              DATE,
  CREATIONDATE              DATE,
  REMARK                    VARCHAR2(255),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_MATSHIPMENTLIST;
create sequence SEQ_MATSHIPMENTLISTNUMBER;

-- The carry units of a mat shipment list and their receipt (PDMatShipmentList)
create table MATSHIPMENTLISTLINE (
  MATSHIPMENTLIST_ID        NUMBER(19) not null,
  MATCARRYUNIT_ID           NUMBER(19) not null,
  RECEIVED                  CHAR(1) default 'N',
  RECEIVEDATE               DATE,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  primary key (MATSHIPMENTLIST_ID, MATCARRYUNIT_ID)
);

-- ---------------------------------------------------------------- repair registration

-- Repairs of residential items, priced and approved in the residential charges monitor (PDResidentialRepair)
create table RESIDENTIALREPAIR (
  RESIDENTIALREPAIR_ID      NUMBER(19) primary key,
  UNIQUEITEM_ID             NUMBER(19) not null,
  CUSTOMER_ID               NUMBER(19),
  REPAIRTYPE_ID             NUMBER(19) not null,
  QUANTITY                  NUMBER default 1,
  COMPLETED                 CHAR(1) default 'N',
  REPAIRDATE                DATE,
  PRICE                     NUMBER default 0,
  CHARGE                    CHAR(1) default 'Y',
  APPROVED                  CHAR(1) default 'N',
  REMARK                    VARCHAR2(255),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create index XIE1RESIDENTIALREPAIR on RESIDENTIALREPAIR (UNIQUEITEM_ID);
create sequence SEQ_RESIDENTIALREPAIR;

-- Customers with residential items, keyed by the customer; read for the residential items of the
-- repair registration (PDResidentialRepair) and the residential filters of the customer lists
create table CUSTOMERRESIDENTIALSETTINGS (
  CUSTOMER_ID               NUMBER(19) primary key,
  OUTREGISTRATION           NUMBER default 0,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
