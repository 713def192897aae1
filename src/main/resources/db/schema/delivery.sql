-- Delivery: packing (delivery) notes with their lines and containers, containers and their content,
-- the container queues of the workstations, consignment notes, route stops and delivery terms.

-- Packing notes (PDPackingNote). Statuses type PN: 10 new, 20 in progress, 30 processed, 40 cancelled.
create table PACKINGNOTE (
  PACKINGNOTE_ID            NUMBER(19) primary key,
  NOTENUMBER                NUMBER(19) not null,
  SEQUENCENUMBER            NUMBER(3),
  REFERENCENUMBER           VARCHAR2(40),
  CORRECTEDNOTENUMBER       NUMBER(19),
  CONSIGNMENTNOTE_ID        NUMBER(19),
  BULKPACKINGNOTENUMBER     NUMBER(19),
  STATUS_ID                 NUMBER(19),
  CUSTOMER_ID               NUMBER(19),
  DELIVERYPOINT_ID          NUMBER(19),
  DEPARTMENT_ID             NUMBER(19),
  DISTRIBUTIONPOINT_ID      NUMBER(19),
  FREEOFCHARGEREASON_ID     NUMBER(19),
  PRODUCTIONDATE            DATE,
  DELIVERYDATE              DATE,
  ORIGINALDATE              DATE,
  ENDDATEFORUSE             DATE,
  RETURNDATELOAN            DATE,
  PLANTDEPARTMENT_ID        NUMBER(19),
  TRANSPORTARTICLE_ID       NUMBER(19),
  PROCESSBUSINESSUNIT_ID    NUMBER(19),
  INVOICEBUSINESSUNIT_ID    NUMBER(19),
  INTERNALPROCESSINGBU_ID   NUMBER(19),
  ROUTE_ID                  NUMBER(19),
  ROUTECONTROL_ID           NUMBER(19),
  STOP_ID                   NUMBER(19),
  STOPNUMBER                NUMBER(19),
  OCCUPANCY                 NUMBER,
  STRAIGHTEVENRETURN        CHAR(1) default 'N',
  CLEANRETURN               CHAR(1) default 'N',
  SHOWONINVOICEAPPENDIX     CHAR(1) default 'N',
  PICKLISTPRINTED           CHAR(1) default 'N',
  INVOICESTATUS             NUMBER,
  NUMBEROFCOLLI             NUMBER,
  PRICESCALCULATED          CHAR(1) default 'N',
  TOTALAMOUNTEXCLVAT        NUMBER,
  TOTALAMOUNT               NUMBER,
  ORIGIN                    NUMBER,
  REMARK                    VARCHAR2(255),
  PNREMARK                  VARCHAR2(255),
  EMPLOYEE_ID               NUMBER(19),
  PARKEDBYEMPLOYEE_ID       NUMBER(19),
  INPROCESSATWORKSTATION_ID NUMBER(19),
  SALESNOTE_ID              NUMBER(19),
  EXTERNALSTATUS            NUMBER,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create index XIE1PACKINGNOTE on PACKINGNOTE (NOTENUMBER);
create index XIE2PACKINGNOTE on PACKINGNOTE (ROUTECONTROL_ID);
create index XIE13PACKINGNOTE on PACKINGNOTE (DISTRIBUTIONPOINT_ID, DELIVERYDATE);
create sequence SEQ_PACKINGNOTE;
create sequence SEQ_PACKINGNOTENUMBER;

-- Lines of a packing note (PDPackingNoteLine)
create table PACKINGNOTELINE (
  PACKINGNOTELINE_ID        NUMBER(19) primary key,
  PACKINGNOTE_ID            NUMBER(19) not null,
  PRODUCT_ID                NUMBER(19),
  SIZEDEFINITION_ID         NUMBER(19),
  FINISHINGMETHOD_ID        NUMBER(19),
  CUSTOMCODE                VARCHAR2(40),
  CUSTOMDESC                VARCHAR2(100),
  PACKINGSEQUENCE           NUMBER,
  LOCATION                  VARCHAR2(40),
  ORIGIN                    NUMBER,
  PUTUPTYPE                 NUMBER,
  STANDARDAMOUNT            NUMBER default 0,
  VARIATIONAMOUNT           NUMBER default 0,
  TOBEDELIVEREDAMOUNT       NUMBER(10) default 0,
  DELIVEREDAMOUNT           NUMBER(10) default 0,
  DELIVEREDAMOUNTNOPICKUP   NUMBER default 0,
  DELIVEREDCOGQTY           NUMBER default 0,
  CORRECTEDDELIVERY         NUMBER default 0,
  REPLACEMENTQTY            NUMBER default 0,
  AUTOREPLACEMENTQTY        NUMBER default 0,
  UPDATERENTQTY             NUMBER default 0,
  NOCHARGEFIRSTISSUE        NUMBER default 0,
  NOCHARGEFIRSTISSUECOG     NUMBER default 0,
  NOCHARGEACTIVESEASON      NUMBER default 0,
  BUNDLEQTY                 NUMBER default 0,
  SCANNEDBUNDLES            NUMBER default 0,
  NODELIVERYAMOUNT          NUMBER default 0,
  NOCHARGEPREVREJECTED      NUMBER default 0,
  NOCHARGEPREVSHORTAGE      NUMBER default 0,
  ADJUSTMENTREASON_ID       NUMBER(19),
  FREEOFCHARGEREASON_ID     NUMBER(19),
  TAXGROUPCODE              VARCHAR2(20),
  TAXPERCENTAGE             NUMBER,
  PRICE                     NUMBER,
  DISCOUNT                  NUMBER,
  PRICECOG                  NUMBER,
  AMOUNT                    NUMBER,
  INVOICEHEADER_ID          NUMBER(19),
  AUXILIARYSTATUS           NUMBER,
  CREATIONSYSTEMUSER_ID     NUMBER(19),
  CREATIONTIMESTAMP         TIMESTAMP,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create index XIE1PACKINGNOTELINE on PACKINGNOTELINE (PACKINGNOTE_ID);
create sequence SEQ_PACKINGNOTELINE;

-- Containers (or container types) weighed on a packing note (PDPackingNoteContainer); LOADED 'Y' once
-- the container is on the truck.
create table PACKINGNOTECONTAINER (
  PACKINGNOTECONTAINER_ID   NUMBER(19) primary key,
  PACKINGNOTE_ID            NUMBER(19) not null,
  SEQUENCENUMBER            NUMBER(19),
  CONTAINERTYPE_ID          NUMBER(19),
  CONTAINER_ID              NUMBER(19),
  WEIGHINGCATEGORY_ID       NUMBER(19),
  GROSSWEIGHT               NUMBER,
  TAREWEIGHT                NUMBER,
  WEIGHTDECIMALS            NUMBER,
  WEIGHINGSEQUENCENR        VARCHAR2(40),
  WEIGHINGTIMESTAMP         TIMESTAMP,
  LOADED                    CHAR(1) default 'N',
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_PACKINGNOTECONTAINER;

-- Containers (PDContainer); stays of type 2
create table CONTAINER (
  CONTAINER_ID              NUMBER(19) primary key,
  PRIMARYID                 VARCHAR2(40) not null,
  SECONDARYID               VARCHAR2(40),
  CONTAINERTYPE_ID          NUMBER(19),
  TAREWEIGHT                NUMBER,
  OWNERCUSTOMER_ID          NUMBER(19),
  OWNERBUSINESSUNIT_ID      NUMBER(19),
  BUSINESSUNIT_ID           NUMBER(19),
  DISTRIBUTIONPOINT_ID      NUMBER(19),
  STAY_ID                   NUMBER(19),
  PREVSTAY_ID               NUMBER(19),
  DATEACTIVE                DATE,
  DATEINACTIVE              DATE,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create index XIE1CONTAINER on CONTAINER (PRIMARYID);
create sequence SEQ_CONTAINER;

-- Scans of containers (PDContainer.createContainerScan)
create table CONTAINERSCAN (
  CONTAINERSCAN_ID          NUMBER(19) primary key,
  CONTAINER_ID              NUMBER(19) not null,
  TRANSACTIONTYPE_ID        NUMBER(19),
  STAY_ID                   NUMBER(19),
  DISTRIBUTIONPOINT_ID      NUMBER(19),
  BUSINESSUNIT_ID           NUMBER(19),
  WORKSTATION_ID            NUMBER(19),
  SCANTIMESTAMP             TIMESTAMP,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_CONTAINERSCAN;

-- Unique bundles in a container (PDContainerContentBundle)
create table CONTAINERCONTENTBUNDLE (
  CONTAINERCONTENTBUNDLE_ID NUMBER(19) primary key,
  CONTAINER_ID              NUMBER(19) not null,
  UNIQUEBUNDLE_ID           NUMBER(19) not null,
  CREATIONUSER_ID           NUMBER(19),
  CREATIONTIMESTAMP         TIMESTAMP,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create index XIE1CONTAINERCONTENTBUNDLE on CONTAINERCONTENTBUNDLE (CONTAINER_ID);
create index XIE2CONTAINERCONTENTBUNDLE on CONTAINERCONTENTBUNDLE (UNIQUEBUNDLE_ID);
create sequence SEQ_CONTAINERCONTENTBUNDLE;

-- The container queue of a workstation (PDWorkstationContainer)
create table WORKSTATIONCONTAINER (
  WORKSTATIONCONTAINER_ID   NUMBER(19) primary key,
  WORKSTATION_ID            NUMBER(19),
  CONTAINER_ID              NUMBER(19) not null,
  BUSINESSUNIT_ID           NUMBER(19),
  TRANSACTIONTYPE_ID        NUMBER(19),
  CREATIONUSER_ID           NUMBER(19),
  SCANDATE                  TIMESTAMP,
  CREATIONTIMESTAMP         TIMESTAMP,
  NEWITEM                   CHAR(1) default 'N',
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_WORKSTATIONCONTAINER;

-- Consignment notes (PDConsignmentNote). Statuses type CN: 10 new, 20 with notes, 40 cancelled.
create table CONSIGNMENTNOTE (
  CONSIGNMENTNOTE_ID        NUMBER(19) primary key,
  CONSIGNMENTNOTENUMBER     NUMBER(19) not null,
  STATUS_ID                 NUMBER(19),
  CUSTOMER_ID               NUMBER(19),
  BUSINESSUNIT_ID           NUMBER(19),
  DELIVERYDATE              DATE,
  ROUTE_ID                  NUMBER(19),
  STOPNUMBER                NUMBER(19),
  EMPLOYEE_ID               NUMBER(19),
  REMARK                    VARCHAR2(255),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_CONSIGNMENTNOTE;
create sequence SEQ_CONSIGNMENTNOTENUMBER;

-- Stops of a route (PDRouteStop)
create table ROUTESTOP (
  ROUTESTOP_ID              NUMBER(19) primary key,
  ROUTE_ID                  NUMBER(19),
  STOPNUMBER                NUMBER(19),
  CUSTOMER_ID               NUMBER(19),
  DELIVERYPOINT_ID          NUMBER(19),
  ACTIVE                    CHAR(1) default 'Y',
  DATEACTIVE                DATE,
  DATEINACTIVE              DATE,
  TRAVELMINUTES             NUMBER,
  SERVICEMINUTES            NUMBER,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_ROUTESTOP;

-- Delivery terms of sales orders (PDDeliveryTerm)
create table DELIVERYTERM (
  DELIVERYTERM_ID           NUMBER(19) primary key,
  CODE                      VARCHAR2(20) not null,
  MAXNETORDERVALUE          NUMBER,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create table DELIVERYTERM_DESC (
  DELIVERYTERM_ID           NUMBER(19) not null,
  LANGUAGE_ID               NUMBER(19) not null,
  DESCRIPTION               VARCHAR2(100),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  primary key (DELIVERYTERM_ID, LANGUAGE_ID)
);
create sequence SEQ_DELIVERYTERM;

-- ---------------------------------------------------------------- delivery

-- Statuses of packing notes (PN), consignment notes (CN), bundles (BN), work orders (WO) ... by type
-- and code (PDStatus; AppServerCache.getStatusID); seeded in data.sql
create table STATUS (
  STATUS_ID                 NUMBER(19) primary key,
  STATUSTYPE                VARCHAR2(10) not null,
  CODE                      VARCHAR2(10) not null,
  LEGACYSTATUSCODE          VARCHAR2(20),
  FACTORYDESCRIPTION        VARCHAR2(100),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  unique (STATUSTYPE, CODE)
);
create table STATUS_DESC (
  STATUS_ID                 NUMBER(19) not null,
  LANGUAGE_ID               NUMBER(19) not null,
  DESCRIPTION               VARCHAR2(100),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  primary key (STATUS_ID, LANGUAGE_ID)
);
create sequence SEQ_STATUS;

-- Container types (PDContainerType)
create table CONTAINERTYPE (
  CONTAINERTYPE_ID          NUMBER(19) primary key,
  CODE                      VARCHAR2(20) not null,
  DEFAULTTARAWEIGHT         NUMBER,
  MAXTHEORETICALWEIGHT      NUMBER,
  DISINFECTBEFOREDELIVERY   CHAR(1) default 'N',
  ACTIVE                    CHAR(1) default 'Y',
  TRANSPORTARTICLE_ID       NUMBER(19),
  EXCLUDEFROMTRUCKCAPACALC  CHAR(1) default 'N',
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create table CONTAINERTYPE_DESC (
  CONTAINERTYPE_ID          NUMBER(19) not null,
  LANGUAGE_ID               NUMBER(19) not null,
  DESCRIPTION               VARCHAR2(100),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  primary key (CONTAINERTYPE_ID, LANGUAGE_ID)
);
create sequence SEQ_CONTAINERTYPE;

-- Clean counts to deliver per distribution point, product, size and finishing method
-- (PDCleanCountDelivery)
create table CLEANCOUNTDELIVERY (
  CLEANCOUNTDELIVERY_ID     NUMBER(19) primary key,
  DISTRIBUTIONPOINT_ID      NUMBER(19),
  PRODUCT_ID                NUMBER(19),
  SIZEDEFINITION_ID         NUMBER(19),
  FINISHINGMETHOD_ID        NUMBER(19),
  PACKINGNOTE_ID            NUMBER(19),
  QUANTITY                  NUMBER default 0,
  QUANTITYCOG               NUMBER default 0,
  DELIVERYDATE              DATE,
  WORKSTATION_ID            NUMBER(19),
  CLEANROOMBATCH_ID         NUMBER(19),
  STERILIZATIONRUN_ID       NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_CLEANCOUNTDELIVERY;

-- Variations on the standard delivery of a distribution point (soil counts origin 1, manual
-- variations ...); UNRELATEDLOAN 'Y' for loans (PDCleanCountDelivery, PDDeliveryVariations)
create table DELIVERYVARIATIONS (
  DELIVERYVARIATIONS_ID     NUMBER(19) primary key,
  CUSTOMER_ID               NUMBER(19),
  DISTRIBUTIONPOINT_ID      NUMBER(19),
  PRODUCTLISTPERCUSTOMER_ID NUMBER(19),
  PRODUCT_ID                NUMBER(19),
  SIZEDEFINITION_ID         NUMBER(19),
  FINISHINGMETHOD_ID        NUMBER(19),
  DELIVERYDATE              DATE,
  AMOUNT                    NUMBER default 0,
  ORIGIN                    NUMBER,
  SOILCOUNTSUBTYPE          NUMBER,
  UPDATERENTQTY             CHAR(1) default 'N',
  UNRELATEDLOAN             CHAR(1) default 'N',
  PACKINGNOTE_ID            NUMBER(19),
  PROCESSED                 CHAR(1) default 'N',
  PROCESSBUSINESSUNIT_ID    NUMBER(19),
  INTERNALPROCESSINGBU_ID   NUMBER(19),
  PLANTDEPARTMENT_ID        NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create index XIE1DELIVERYVARIATIONS on DELIVERYVARIATIONS (DISTRIBUTIONPOINT_ID, DELIVERYDATE);
create sequence SEQ_DELIVERYVARIATIONS;

-- Special quantities of a packing note line (PDPackingNoteLineSpecial)
create table PACKINGNOTELINESPECIAL (
  PACKINGNOTELINE_ID        NUMBER(19) primary key,
  QTYREWASH                 NUMBER default 0,
  QTYNEWITEM                NUMBER default 0,
  QTYREPAIRNEEDEDCOG        NUMBER default 0,
  QTYREWASHNEEDEDCOG        NUMBER default 0,
  QTYRAGGINGNEEDEDCOG       NUMBER default 0,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);

-- Quantities of a packing note line per delivery scheme (PDPackingNoteLinePerDelScheme); RETURNEDQTY
-- what was picked up in straight even exchange (StraightEvenReturnProcessing)
create table PACKINGNOTELINEPERDELSCHEME (
  PACKINGNOTELINE_ID        NUMBER(19) not null,
  DELIVERYSCHEME_ID         NUMBER(19) not null,
  STARTDATE                 DATE,
  TOBEDELIVEREDQTY          NUMBER default 0,
  DELIVEREDQTY              NUMBER default 0,
  RETURNEDQTY               NUMBER default 0,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  primary key (PACKINGNOTELINE_ID, DELIVERYSCHEME_ID)
);

-- What one piece of a packing note line holds: products and sizes of a set (read by PDPackingStatus)
create table PACKINGNOTELINECONTENT (
  PACKINGNOTELINE_ID        NUMBER(19) not null,
  PRODUCT_ID                NUMBER(19) not null,
  SIZEDEFINITION_ID         NUMBER(19) not null,
  QUANTITY                  NUMBER default 1,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);

-- Packing notes of a containers-per-stop record (PDContainersPerPNStop)
create table CONTAINERSPERPNSTOP (
  CONTAINERSPERSTOP_ID      NUMBER(19) not null,
  PACKINGNOTE_ID            NUMBER(19) not null,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  primary key (CONTAINERSPERSTOP_ID, PACKINGNOTE_ID)
);

-- Sort batches of soiled garments, their definitions and contents (PDSortBatch; the contents are
-- made by the database procedure SORTBATCHPREPARATION)
create table SORTBATCH (
  SORTBATCH_ID              NUMBER(19) primary key,
  STATUS                    NUMBER default 0,
  BATCHDATE                 DATE,
  PLANT_ID                  NUMBER(19),
  DAY_ID                    NUMBER(19),
  BATCHNUMBER               NUMBER(19),
  DESCRIPTION               VARCHAR2(100),
  SHAREBUFFERRAIL           CHAR(1) default 'N',
  BYPASSSORTING             CHAR(1) default 'N',
  NUMBEROFGARMENTSTOTAL     NUMBER default 0,
  NUMBEROFGARMENTSNOINSCAN  NUMBER default 0,
  NUMBEROFGARMENTSINSCAN    NUMBER default 0,
  EXPORTTIME                TIMESTAMP,
  CLOSINGTIME               TIMESTAMP,
  OUTSCANTIME               TIMESTAMP,
  COLOR                     VARCHAR2(20),
  SORTBATCHDEFINITION_ID    NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_SORTBATCH;

create table SORTBATCHDEFINITION (
  SORTBATCHDEFINITION_ID    NUMBER(19) primary key,
  PLANT_ID                  NUMBER(19),
  DAY_ID                    NUMBER(19),
  BATCHNUMBER               NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_SORTBATCHDEFINITION;

create table SORTBATCHCONTENTS (
  SORTBATCH_ID              NUMBER(19) not null,
  UNIQUEITEM_ID             NUMBER(19),
  CUSTOMER_ID               NUMBER(19),
  WEARER_ID                 NUMBER(19),
  ROUTESTOP_ID              NUMBER(19),
  EXPECTATIONLEVEL          NUMBER,
  LASTSCANTIME              TIMESTAMP,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create index XIE1SORTBATCHCONTENTS on SORTBATCHCONTENTS (SORTBATCH_ID);

-- Stock count schedules of customers: days, distribution points and handhelds
-- (PDStockCountScheduleDist, PDStockCountScheduleMobileDevice, PDStockCountDevice)
create table STOCKCOUNTSCHEDULE (
  STOCKCOUNTSCHEDULE_ID     NUMBER(19) primary key,
  CUSTOMER_ID               NUMBER(19),
  PACKONCOUNTDAY            CHAR(1) default 'N',
  DELIVERYDAYDETERMINATION  NUMBER default 0,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_STOCKCOUNTSCHEDULE;

create table STOCKCOUNTSCHEDULEDAY (
  STOCKCOUNTSCHEDULE_ID     NUMBER(19) not null,
  DAY_ID                    NUMBER(19) not null,
  DELIVERYDAY_ID            NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);

create table STOCKCOUNTSCHEDULEDIST (
  STOCKCOUNTSCHEDULEDIST_ID NUMBER(19) primary key,
  STOCKCOUNTSCHEDULE_ID     NUMBER(19) not null,
  DISTRIBUTIONPOINT_ID      NUMBER(19),
  COUNTSEQUENCE             NUMBER,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_STOCKCOUNTSCHEDULEDIST;

create table STOCKCOUNTDEVICE (
  STOCKCOUNTSCHEDULE_ID     NUMBER(19) not null,
  MOBILEDEVICE_ID           NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_STOCKCOUNTDEVICE;

-- Routes (PDRoute); STARTTIME the usual start (time of day), AUTOMATICSETTLEMENT 'Y' when the
-- route controls are settled automatically
create table ROUTE (
  ROUTE_ID                  NUMBER(19) primary key,
  ROUTENUMBER               NUMBER(19),
  DESCRIPTION               VARCHAR2(100),
  PLANT_ID                  NUMBER(19),
  DRIVINGDAY_ID             NUMBER(19),
  PACKINGDAY_ID             NUMBER(19),
  ROUTEMANAGER_ID           NUMBER(19),
  DEPOT_ID                  NUMBER(19),
  DISTRICT_ID               NUMBER(19),
  STARTTIME                 TIMESTAMP,
  AUTOMATICSETTLEMENT       CHAR(1) default 'N',
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_ROUTE;

-- Trucks and the stockroom location of their reload stock (PDTruckLoad, PDTruckReload)
create table TRUCK (
  TRUCK_ID                  NUMBER(19) primary key,
  CODE                      VARCHAR2(20),
  DESCRIPTION               VARCHAR2(100),
  CAPACITY                  NUMBER,
  MAXWEIGHT                 NUMBER,
  STOCKROOMLOCATION_ID      NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_TRUCK;

-- Reload stock of a truck per product and size (PDTruckReload; RecalculateTruckLoad)
create table TRUCKRELOAD (
  TRUCKRELOAD_ID            NUMBER(19) primary key,
  TRUCK_ID                  NUMBER(19) not null,
  PRODUCT_ID                NUMBER(19) not null,
  SIZEDEFINITION_ID         NUMBER(19) not null,
  BASELINETYPE              NUMBER default 0,
  BASELINETABLELINK_ID      NUMBER(19),
  STANDARDQTYINTRUCK        NUMBER default 0,
  VIRTUALQTYINTRUCK         NUMBER default 0,
  VARIATIONQTYINTRUCK       NUMBER default 0,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_TRUCKRELOAD;

-- Truck-load data of a route control (PDRouteControlExtraInfo): TRUCKLOADSTATUS 2 loading, 3 loaded,
-- 4 reopened; the token of the route assistant app
create table ROUTECONTROLEXTRAINFO (
  ROUTECONTROL_ID              NUMBER(19) primary key,
  TRUCKLOADSTATUS              NUMBER default 0,
  NRCONTAINERSMOVEIN           NUMBER default 0,
  NRCONTAINERSMOVEOUT          NUMBER default 0,
  NRCONTLEFTBEHINDBELOWMAX     NUMBER default 0,
  NRCONTLEFTBEHINDEXCEEDINGMAX NUMBER default 0,
  TOKEN                        VARCHAR2(500),
  SYSTEMUSER_ID                NUMBER(19),
  TIMESTAMP                    TIMESTAMP
);

-- Soil counts and their lines (PDSoilCount, PDSoilCountLine; the import of the route-run files)
create table SOILCOUNT (
  SOILCOUNT_ID              NUMBER(19) primary key,
  PROCESSBUSINESSUNIT_ID    NUMBER(19),
  DISTRIBUTIONPOINT_ID      NUMBER(19),
  COUNTDATE                 DATE,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  unique (PROCESSBUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, COUNTDATE)
);
create sequence SEQ_SOILCOUNT;

create table SOILCOUNTLINE (
  SOILCOUNTLINE_ID          NUMBER(19) primary key,
  SOILCOUNT_ID              NUMBER(19) not null,
  PRODUCT_ID                NUMBER(19),
  SIZEDEFINITION_ID         NUMBER(19),
  FINISHINGMETHOD_ID        NUMBER(19),
  COUNTKEYPAD               NUMBER default -999,
  COUNTED                   NUMBER default 0,
  COUNTABUSED               NUMBER default 0,
  DELAYEDEVENEXCHANGE       NUMBER default 0,
  UNRELATEDLOAN             CHAR(1) default 'N',
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create index XIE1SOILCOUNTLINE on SOILCOUNTLINE (SOILCOUNT_ID);
create sequence SEQ_SOILCOUNTLINE;

-- What a route control delivered and picked up of straight-even-exchange products per packing note
-- line and delivery scheme (StraightEvenReturnProcessing)
create table DELIVERYORPICKUP (
  DELIVERYORPICKUP_ID       NUMBER(19) primary key,
  ROUTECONTROL_ID           NUMBER(19),
  PACKINGNOTELINE_ID        NUMBER(19) not null,
  DELIVERYSCHEME_ID         NUMBER(19),
  PRODUCTLISTPERCUSTOMER_ID NUMBER(19),
  QTYDELIVERED              NUMBER default 0,
  QTYRETURNED               NUMBER default 0,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_DELIVERYORPICKUP;

-- Settings of products per plant (PDPlantProductSettings)
create table PLANTPRODUCTSETTINGS (
  PLANTPRODUCTSETTINGS_ID   NUMBER(19) primary key,
  PLANT_ID                  NUMBER(19) not null,
  PRODUCT_ID                NUMBER(19) not null,
  PUTUPTYPE                 NUMBER default 0,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP,
  unique (PLANT_ID, PRODUCT_ID)
);
create sequence SEQ_PLANTPRODUCTSETTINGS;

-- The label print queue: labels to print (layout, quantity, the job's content) and to invoice
-- (status, customer owned); PRINTED 'Y' once the local print server printed them (PDLabelPrintJob)
create table PRINTQUEUE (
  PRINTQUEUE_ID             NUMBER(19) primary key,
  WORKSTATION_ID            NUMBER(19),
  BUSINESSUNIT_ID           NUMBER(19),
  LABELLAYOUT_ID            NUMBER(19),
  WEAREREMPLOYMENT_ID       NUMBER(19),
  QUANTITY                  NUMBER default 1,
  STATUS                    NUMBER default 0,
  CUSTOMEROWNED             CHAR(1) default 'N',
  CREATIONDATE              TIMESTAMP,
  LABELCONTENT              CLOB,
  PRINTED                   CHAR(1) default 'N',
  PRINTDATE                 DATE,
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_PRINTQUEUE;

-- The Oracle function GETABSDAYNUMBER (day of the week, 1 Monday to 7 Sunday) as an H2 alias (stub:
-- obvatia.stubs.db.DeliveryFunctions)
create alias if not exists GETABSDAYNUMBER for "obvatia.stubs.db.DeliveryFunctions.getAbsDayNumber";
