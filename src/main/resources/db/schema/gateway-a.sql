-- Gateway REST API part A: customers, logistics and billing (the delegates of dal/rest and the
-- customer, delivery, garment and product delegates only this part writes).

-- Non business days of customers and departments (PDNonBusinessDay)
create table NONBUSINESSDAY (
  NONBUSINESSDAY_ID     NUMBER(19) primary key,
  CUSTOMER_ID           NUMBER(19) not null,
  DEPARTMENT_ID         NUMBER(19),
  NONBUSINESSDAY        DATE not null,
  CLOSESTATUS           NUMBER(1) not null,
  SYSTEMUSER_ID         NUMBER(19),
  TIMESTAMP             TIMESTAMP
);
create sequence SEQ_NONBUSINESSDAY;

-- Cost centers of customers (PDCostCenter; read by PDCostCenterRest, PDDepartmentRest,
-- PDDistributionPointRest)
create table COSTCENTER (
  COSTCENTER_ID          NUMBER(19) primary key,
  CUSTOMER_ID            NUMBER(19) not null,
  CODE                   VARCHAR2(20) not null,
  DESCRIPTION            VARCHAR2(60),
  PONUMBER               VARCHAR2(30),
  BUDGETRELEVANT         CHAR(1) default 'N',
  REQUISITIONNUMBER      VARCHAR2(30),
  ACCOUNTINGSTRING       VARCHAR2(60),
  EANNUMBER              VARCHAR2(20),
  SPECIFICSPECIALCHARGE  CHAR(1) default 'N',
  COSTCENTERGROUP_ID     NUMBER(19),
  INVOICEADDRESS_ID      NUMBER(19),
  CONTACTPERSON_ID       NUMBER(19),
  SYSTEMUSER_ID          NUMBER(19),
  TIMESTAMP              TIMESTAMP,
  unique (CUSTOMER_ID, CODE)
);
create sequence SEQ_COSTCENTER;

-- Groups of cost centers (read by PDCostCenterRest)
create table COSTCENTERGROUP (
  COSTCENTERGROUP_ID     NUMBER(19) primary key,
  CODE                   VARCHAR2(20) not null,
  DESCRIPTION            VARCHAR2(60),
  SYSTEMUSER_ID          NUMBER(19),
  TIMESTAMP              TIMESTAMP
);
create sequence SEQ_COSTCENTERGROUP;

-- Billing settings of customers, one row per customer (PDCustomerBillingInfo; also read by the
-- customer selections and statements)
create table CUSTOMERBILLINGINFO (
  CUSTOMER_ID            NUMBER(19) primary key,
  PAYBYCUSTOMER_LINK_ID  NUMBER(19),
  PAYBYCUSTOMERTYPE      NUMBER(1),
  SENDINVOICEBY          NUMBER(1),
  CONSOLIDATEDINVOICE    CHAR(1) default 'N',
  FINANCECHARGEPUTON     NUMBER(1),
  FINANCECHARGEDAYS      NUMBER(4),
  FULLPAYMENTONDELIVERY  CHAR(1) default 'N',
  STATEMENTLAYOUT_ID     NUMBER(19),
  SENDSTATEMENT          NUMBER(1) default 0,
  SYSTEMUSER_ID          NUMBER(19),
  TIMESTAMP              TIMESTAMP
);

-- On-site inventory counts of product list entries of distribution points
-- (PDOnSiteInventoryAdjustment; origin 1 is the gateway)
create table ONSITEINVENTORYADJUSTMENT (
  ONSITEINVENTORYADJUSTMENT_ID   NUMBER(19) primary key,
  PRODUCTLISTPERDISTRIBPOINT_ID  NUMBER(19) not null,
  INVENTORYDATE                  DATE not null,
  QUANTITY                       NUMBER(6) not null,
  ORIGIN                         NUMBER(2),
  REFERENCE                      VARCHAR2(20),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_ONSITEINVENTORYADJUSTMENT;

-- Temporary delivery stops of standard delivery lines (PDTemporaryDeliveryStop; read by
-- PDDistributionPointRest)
create table TEMPORARYDELIVERYSTOP (
  TEMPORARYDELIVERYSTOP_ID  NUMBER(19) primary key,
  STANDARDDELIVERYLINE_ID   NUMBER(19) not null,
  STARTDATE                 DATE,
  ENDDATE                   DATE,
  TEMPSTOPRENTFORDATE       CHAR(1) default 'N',
  TEMPORARYSTOPSTARTYEAR    NUMBER(4),
  TEMPORARYSTOPSTARTWEEK    NUMBER(2),
  TEMPORARYSTOPENDYEAR      NUMBER(4),
  TEMPORARYSTOPENDWEEK      NUMBER(2),
  TEMPSTOPRENTFORYEARWEEK   CHAR(1) default 'N',
  TEMPSTOPSTARTWEEKFORYEAR  NUMBER(2),
  TEMPSTOPENDWEEKFORYEAR    NUMBER(2),
  YEARLYSTOPRETURNWEEK      NUMBER(2),
  TEMPSTOPRENTFORWEEK       CHAR(1) default 'N',
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_TEMPORARYDELIVERYSTOP;

-- Opening hours of delivery points per day of the week (PDDeliveryPointOpeningHour; read by
-- PDDeliveryPointRest)
create table DELIVERYPOINTOPENINGHOUR (
  DELIVERYPOINTOPENINGHOUR_ID  NUMBER(19) primary key,
  DELIVERYPOINT_ID             NUMBER(19) not null,
  DAY_ID                       NUMBER(19) not null,
  OPENINGTIME                  DATE,
  CLOSINGTIME                  DATE,
  SYSTEMUSER_ID                NUMBER(19),
  TIMESTAMP                    TIMESTAMP,
  unique (DELIVERYPOINT_ID, DAY_ID)
);
create sequence SEQ_DELIVERYPOINTOPENINGHOUR;

-- How the customized mats of contract lines are ordered, one row per line (PDMatOrderingInfo)
create table MATORDERINGINFO (
  PRODUCTLISTPERCUSTOMER_ID  NUMBER(19) primary key,
  MATORDERINGINFOTYPE        NUMBER(2),
  SUPPLIER_ID                NUMBER(19),
  QUALITYGRADE_ID            NUMBER(19),
  ACTUALLENGTH               NUMBER(8,2),
  ACTUALWIDTH                NUMBER(8,2),
  SHAPE                      NUMBER(2),
  DIRECTION                  NUMBER(2),
  BACKING                    NUMBER(2),
  THICKNESS                  NUMBER(4),
  BORDERMATERIAL             VARCHAR2(40),
  BORDERWIDTH                NUMBER(4),
  COLORPALETTEBACKGROUND     VARCHAR2(40),
  COLORPALETTELOGO           VARCHAR2(40),
  CUSTOMIZATIONREASON        NUMBER(2),
  LOGOFILEPATHORIGINAL       VARCHAR2(255),
  LOGOFILEPATHPRODUCTION     VARCHAR2(255),
  SYSTEMUSER_ID              NUMBER(19),
  TIMESTAMP                  TIMESTAMP
);

-- Colors of the customized mats of contract lines (PDMatColor)
create table MATCOLOR (
  MATCOLOR_ID                NUMBER(19) primary key,
  PRODUCTLISTPERCUSTOMER_ID  NUMBER(19) not null,
  COLOR_ID                   NUMBER(19),
  MATCOLORTYPE               NUMBER(1) not null,
  SEQUENCENUMBER             NUMBER(3) not null,
  SYSTEMUSER_ID              NUMBER(19),
  TIMESTAMP                  TIMESTAMP
);
create sequence SEQ_MATCOLOR;

-- Activities business units process and invoice (PDActivity)
create table ACTIVITY (
  ACTIVITY_ID            NUMBER(19) primary key,
  CODE                   VARCHAR2(10) not null unique,
  ACTIVE                 CHAR(1) default 'Y',
  SYSTEMUSER_ID          NUMBER(19),
  TIMESTAMP              TIMESTAMP
);
create sequence SEQ_ACTIVITY;

-- The activities a business unit processes and who invoices them (read by
-- PDBusinessUnitActivities)
create table BUSINESSUNITACTIVITIES (
  BUSINESSUNITACTIVITIES_ID   NUMBER(19) primary key,
  BUSINESSUNIT_ID             NUMBER(19) not null,
  ACTIVITY_ID                 NUMBER(19) not null,
  INVOICEDBYBUSINESSUNIT_ID   NUMBER(19),
  SYSTEMUSER_ID               NUMBER(19),
  TIMESTAMP                   TIMESTAMP
);
create sequence SEQ_BUSINESSUNITACTIVITIES;

-- Product groups (PDProductGroup)
create table PRODUCTGROUP (
  PRODUCTGROUP_ID                  NUMBER(19) primary key,
  CODE                             VARCHAR2(10) not null unique,
  LEGACYCODE                       VARCHAR2(10),
  ACTIVITY_ID                      NUMBER(19),
  SOILRECEIVINGPLANTDEPARTMENT_ID  NUMBER(19),
  TAXGROUP_ID                      NUMBER(19),
  PROVISIONGROUP_ID                NUMBER(19),
  EXCLUDECORRSHORTAGES             CHAR(1) default 'N',
  EXCLUDECORRORDERDELIVERIES       CHAR(1) default 'N',
  RENTTURNOVERGROUP_ID             NUMBER(19),
  WASHTURNOVERGROUP_ID             NUMBER(19),
  REPLACEMENTTURNOVERGROUP_ID      NUMBER(19),
  SALESTURNOVERGROUP_ID            NUMBER(19),
  LOSSTURNOVERGROUP_ID             NUMBER(19),
  ADVANCETURNOVERGROUP_ID          NUMBER(19),
  CORRECTIONSTURNOVERGROUP_ID      NUMBER(19),
  WASHCOGTURNOVERGROUP_ID          NUMBER(19),
  RENTNOTRETURNEDTURNOVERGROUP_ID  NUMBER(19),
  ACTIVE                           CHAR(1) default 'Y',
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_PRODUCTGROUP;
create table PRODUCTGROUP_DESC (
  PRODUCTGROUP_ID        NUMBER(19) not null,
  LANGUAGE_ID            NUMBER(19) not null,
  DESCRIPTION            VARCHAR2(60),
  SYSTEMUSER_ID          NUMBER(19),
  TIMESTAMP              TIMESTAMP,
  primary key (PRODUCTGROUP_ID, LANGUAGE_ID)
);

-- Quality grades of garments, the lower the priority the better (PDQualityGrade)
create table QUALITYGRADE (
  QUALITYGRADE_ID        NUMBER(19) primary key,
  CODE                   VARCHAR2(10) not null unique,
  PRIORITY               NUMBER(3),
  SYSTEMUSER_ID          NUMBER(19),
  TIMESTAMP              TIMESTAMP
);
create sequence SEQ_QUALITYGRADE;
create table QUALITYGRADE_DESC (
  QUALITYGRADE_ID        NUMBER(19) not null,
  LANGUAGE_ID            NUMBER(19) not null,
  DESCRIPTION            VARCHAR2(60),
  primary key (QUALITYGRADE_ID, LANGUAGE_ID)
);

-- Reason codes (PDReasonCode)
create table REASONCODE (
  REASONCODE_ID          NUMBER(19) primary key,
  CODE                   VARCHAR2(10) not null unique,
  REASONTYPE             NUMBER(2),
  LINENREASON            CHAR(1) default 'N',
  ALLOWPREPCHARGES       CHAR(1) default 'N',
  CHARGEMBYO             CHAR(1) default 'N',
  INVOICECATEGORY        NUMBER(2),
  SYSTEMUSER_ID          NUMBER(19),
  TIMESTAMP              TIMESTAMP
);
create sequence SEQ_REASONCODE;

-- Reasons why business is gained or lost (PDGainLostReason)
create table GAINLOSTREASON (
  GAINLOSTREASON_ID      NUMBER(19) primary key,
  CODE                   VARCHAR2(10) not null unique,
  LOSTREASON             CHAR(1) default 'N',
  SYSTEMUSER_ID          NUMBER(19),
  TIMESTAMP              TIMESTAMP
);
create sequence SEQ_GAINLOSTREASON;

-- Stockrooms (PDStockRoom)
create table STOCKROOM (
  STOCKROOM_ID           NUMBER(19) primary key,
  CODE                   VARCHAR2(10) not null unique,
  NAME                   VARCHAR2(60),
  DESCRIPTION            VARCHAR2(60),
  BUSINESSUNIT_ID        NUMBER(19),
  MANAGEDBYBU_ID         NUMBER(19),
  DELIVERYADDRESS_ID     NUMBER(19),
  GENERALPRICELIST_ID    NUMBER(19),
  SERVICEEMBLEM          CHAR(1) default 'N',
  SYSTEMUSER_ID          NUMBER(19),
  TIMESTAMP              TIMESTAMP
);
create sequence SEQ_STOCKROOM;

-- Locations of stockrooms: area, row, location (read by PDStockQuantity)
create table STOCKROOMLOCATION (
  STOCKROOMLOCATION_ID   NUMBER(19) primary key,
  STOCKROOM_ID           NUMBER(19) not null,
  AREA                   VARCHAR2(10),
  LOCATIONROW            VARCHAR2(10) not null,
  LOCATION               VARCHAR2(10) not null,
  LOCATIONTYPE_ID        NUMBER(19),
  SYSTEMUSER_ID          NUMBER(19),
  TIMESTAMP              TIMESTAMP
);
create sequence SEQ_STOCKROOMLOCATION;

-- Stock of a stockroom per product and size (PDStockQuantity); CUSTOMER_ID set for customer stock
create table STOCKDEFINITIONPERITEM (
  STOCKDEFINITIONPERITEM_ID  NUMBER(19) primary key,
  STOCKROOM_ID               NUMBER(19) not null,
  PRODUCT_ID                 NUMBER(19) not null,
  SIZEDEFINITION_ID          NUMBER(19) not null,
  CUSTOMER_ID                NUMBER(19),
  CUSTOMEROWNED              CHAR(1) default 'N',
  DEFAULTSUPPLIER_ID         NUMBER(19),
  MINIMUMSTOCKQUANTITY       NUMBER(9) default 0,
  SYSTEMUSER_ID              NUMBER(19),
  TIMESTAMP                  TIMESTAMP
);
create sequence SEQ_STOCKDEFINITIONPERITEM;

-- Stock of a stock definition per quality grade with its reservations (PDStockQuantity)
create table STOCKRESERVATIONPERGRADE (
  STOCKRESERVATIONPERGRADE_ID     NUMBER(19) primary key,
  STOCKDEFINITIONPERITEM_ID       NUMBER(19) not null,
  QUALITYGRADE_ID                 NUMBER(19) not null,
  QTYUNIQUERESERVED               NUMBER default 0,
  QTYNONUNIQUERESERVED            NUMBER default 0,
  QTYUNIQUEWIITHMODIFRESERVED     NUMBER default 0,
  QTYUNIQUEORDERED                NUMBER default 0,
  QTYNONUNIQUEORDERED             NUMBER default 0,
  QTYUNIQUEORDEREDDIRECTISSUE     NUMBER default 0,
  QTYNONUNIQUEORDEREDDIRECTISSUE  NUMBER default 0,
  SYSTEMUSER_ID                   NUMBER(19),
  TIMESTAMP                       TIMESTAMP
);
create sequence SEQ_STOCKRESERVATIONPERGRADE;

-- Quantities of a grade's stock per stockroom location (PDStockQuantity)
create table STOCKQUANTITY (
  STOCKQUANTITY_ID              NUMBER(19) primary key,
  STOCKRESERVATIONPERGRADE_ID   NUMBER(19) not null,
  STOCKROOMLOCATION_ID          NUMBER(19) not null,
  QTYNONUNIQUE                  NUMBER default 0,
  QTYUNIQUE                     NUMBER default 0,
  SYSTEMUSER_ID                 NUMBER(19),
  TIMESTAMP                     TIMESTAMP
);
create sequence SEQ_STOCKQUANTITY;

-- Emblem templates of customers and their emblems (PDEmblemTemplate, PDEmblemTemplateLine)
create table EMBLEMTEMPLATE (
  EMBLEMTEMPLATE_ID      NUMBER(19) primary key,
  CUSTOMER_ID            NUMBER(19) not null,
  CODE                   VARCHAR2(10) not null,
  SYSTEMUSER_ID          NUMBER(19),
  TIMESTAMP              TIMESTAMP,
  unique (CUSTOMER_ID, CODE)
);
create sequence SEQ_EMBLEMTEMPLATE;
create table EMBLEMTEMPLATELINE (
  EMBLEMTEMPLATELINE_ID     NUMBER(19) primary key,
  EMBLEMTEMPLATE_ID         NUMBER(19) not null,
  PRODUCT_ID                NUMBER(19) not null,
  SIZEDEFINITION_ID         NUMBER(19),
  QTYPERGARMENT             NUMBER(3),
  PLACEMENT                 NUMBER,
  ATTACHMENTBY              NUMBER(2),
  EMBLEMTYPE                NUMBER(2),
  EMBROIDERYLETTERING       CHAR(1) default 'N',
  EMBROIDERYLETTERINGLINE1  VARCHAR2(35),
  EMBROIDERYLETTERINGLINE2  VARCHAR2(35),
  EMBROIDERYLETTERINGLINE3  VARCHAR2(35),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_EMBLEMTEMPLATELINE;

-- Order priorities per order type, ORDERTYPE the ordinal of OrderPriority.OrderType (PDOrderPriority)
create table ORDERPRIORITY (
  ORDERPRIORITY_ID       NUMBER(19) primary key,
  CODE                   VARCHAR2(10) not null,
  ORDERTYPE              NUMBER(2),
  DEFAULTPRIORITY        CHAR(1) default 'N',
  ACTIVE                 CHAR(1) default 'Y',
  SYSTEMUSER_ID          NUMBER(19),
  TIMESTAMP              TIMESTAMP
);
create sequence SEQ_ORDERPRIORITY;

-- Modifications of garments, their groups, the modifications of a group and the groups allowed
-- per product (PDModification, PDModificationGroup)
create table MODIFICATION (
  MODIFICATION_ID        NUMBER(19) primary key,
  CODE                   VARCHAR2(10) not null unique,
  SYSTEMUSER_ID          NUMBER(19),
  TIMESTAMP              TIMESTAMP
);
create sequence SEQ_MODIFICATION;
create table MODIFICATIONGROUP (
  MODIFICATIONGROUP_ID   NUMBER(19) primary key,
  CODE                   VARCHAR2(10) not null unique,
  SYSTEMUSER_ID          NUMBER(19),
  TIMESTAMP              TIMESTAMP
);
create sequence SEQ_MODIFICATIONGROUP;
create table MODIFICATIONSPERGROUP (
  MODIFICATIONGROUP_ID   NUMBER(19) not null,
  MODIFICATION_ID        NUMBER(19) not null,
  SYSTEMUSER_ID          NUMBER(19),
  TIMESTAMP              TIMESTAMP,
  primary key (MODIFICATIONGROUP_ID, MODIFICATION_ID)
);
create table PRODUCTMODIFICATIONGROUP (
  PRODUCTMODIFICATIONGROUP_ID  NUMBER(19) primary key,
  PRODUCT_ID                   NUMBER(19) not null,
  MODIFICATIONGROUP_ID         NUMBER(19) not null,
  SEQUENCENUMBER               NUMBER(3),
  SYSTEMUSER_ID                NUMBER(19),
  TIMESTAMP                    TIMESTAMP
);
create sequence SEQ_PRODUCTMODIFICATIONGROUP;

-- Work orders (sales notes) with their lines and the lines' emblems and modifications (PDWorkOrder;
-- PDPurchaseOrderRest updates lines and headers on a purchase order confirmation)
create table WORKORDER (
  WORKORDER_ID              NUMBER(19) primary key,
  WORKORDERNUMBER           NUMBER(19) not null,
  REFERENCENUMBER           VARCHAR2(40),
  STATUS_ID                 NUMBER(19),
  BUSINESSUNIT_ID           NUMBER(19),
  INVOICEBUSINESSUNIT_ID    NUMBER(19),
  PROCESSINGSTOCKROOM_ID    NUMBER(19),
  CUSTOMER_ID               NUMBER(19),
  REASONCODE_ID             NUMBER(19),
  WEAREREMPLOYMENT_LINK_ID  NUMBER(19),
  DISTRIBUTIONPOINT_ID      NUMBER(19),
  PLANTDEPARTMENT_ID        NUMBER(19),
  ROUTE_ID                  NUMBER(19),
  NEEDEDDATE                DATE,
  REQUESTDATE               DATE,
  ENTRYDATE                 DATE,
  EXPECTEDCOMPLETEDATE      DATE,
  COMPLETIONDATE            DATE,
  ORIGIN                    NUMBER(2),
  DELIVERFROM               NUMBER(1),
  ORDERPRIORITY_ID          NUMBER(19),
  SALESEMPLOYEE1_ID         NUMBER(19),
  CREATIONUSER_ID           NUMBER(19),
  CUSTOMEROWNED             CHAR(1) default 'N',
  BILLTOCUSTOMERRELATED     CHAR(1) default 'N',
  DIRECTINVOICE             CHAR(1) default 'N',
  ALLOWPHASEDDELIVERY       CHAR(1) default 'N',
  FIXEDSTOCKROOM            CHAR(1) default 'N',
  BLOCKEDFORINVOICING       CHAR(1) default 'N',
  OFFER                     CHAR(1) default 'N',
  ALLOWPARTIALINVOICING     CHAR(1) default 'N',
  PICKLISTPRINTED           CHAR(1) default 'N',
  EMBLEMPICKLISTPRINTED     CHAR(1) default 'N',
  LABELSPRINTED             CHAR(1) default 'N',
  ADDEDTOITEMPICKINGPOOL    NUMBER(1) default 0,
  REMARK                    VARCHAR2(255),
  DELIVERYTERM_ID           NUMBER(19),
  DISCOUNTPERCENTAGE        NUMBER(5,2),
  TRANSPORTCOSTS            NUMBER(12,2),
  THEORETICALWEIGHT         NUMBER(12,3),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_WORKORDER;
create sequence SEQ_WORKORDERNUMBER;
create table WORKORDERLINE (
  WORKORDERLINE_ID          NUMBER(19) primary key,
  WORKORDER_ID              NUMBER(19) not null,
  REASONCODE_ID             NUMBER(19),
  PRODUCT_LINK_ID           NUMBER(19),
  SIZEDEFINITION_LINK_ID    NUMBER(19),
  FINISHINGMETHOD_ID        NUMBER(19),
  REQUESTEDGRADE_ID         NUMBER(19),
  CODEUNIQUELY              CHAR(1) default 'N',
  QUANTITYORDERED           NUMBER(9) default 0,
  QUANTITYFILLED            NUMBER(9) default 0,
  QUANTITYCANCELLED         NUMBER(9) default 0,
  SALESPRICE                NUMBER(12,4),
  SALESPRICEORIGIN          NUMBER(2),
  MANUALPRICECHANGE         NUMBER(1),
  DISCOUNT                  NUMBER(5,2),
  INSTRUCTIONS              VARCHAR2(255),
  EMBLEMTEMPLATE_ID         NUMBER(19),
  SALESEMPLOYEE1_ID         NUMBER(19),
  APPROVALSTATUS            NUMBER(2),
  EXPECTEDDATE              DATE,
  PURCHASEORDERLINE_ID      NUMBER(19),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_WORKORDERLINE;
create table WORKORDERLINEEMBLEM (
  WORKORDERLINEEMBLEM_ID    NUMBER(19) primary key,
  WORKORDERLINE_ID          NUMBER(19) not null,
  EMBLEMTEMPLATELINE_ID     NUMBER(19),
  PRODUCT_ID                NUMBER(19),
  SIZEDEFINITION_ID         NUMBER(19),
  ATTACHMENTBY              NUMBER(2),
  QTYREQUESTED              NUMBER(9),
  QTYISSUED                 NUMBER(9),
  PLACEMENT_ID              NUMBER(19),
  EMBROIDERYLETTERING       CHAR(1) default 'N',
  EMBROIDERYLETTERINGLINE1  VARCHAR2(35),
  EMBROIDERYLETTERINGLINE2  VARCHAR2(35),
  EMBROIDERYLETTERINGLINE3  VARCHAR2(35),
  SALESPRICE                NUMBER(12,4),
  SYSTEMUSER_ID             NUMBER(19),
  TIMESTAMP                 TIMESTAMP
);
create sequence SEQ_WORKORDERLINEEMBLEM;
create table WORKORDERLINEMODIFICATION (
  WORKORDERLINEMODIFICATION_ID  NUMBER(19) primary key,
  WORKORDERLINE_ID              NUMBER(19) not null,
  MODIFICATION_ID               NUMBER(19),
  SEQUENCENUMBER                NUMBER(3),
  SYSTEMUSER_ID                 NUMBER(19),
  TIMESTAMP                     TIMESTAMP
);
create sequence SEQ_WORKORDERLINEMODIFICATION;

-- Purchase orders to suppliers and their lines (PDPurchaseOrderRest reads them and confirms them)
create table PURCHASEORDERHEADER (
  PURCHASEORDERHEADER_ID  NUMBER(19) primary key,
  PURCHASEORDERNUMBER     NUMBER(19) not null,
  PURCHASEORDERTYPE       NUMBER(2),
  STATUS_ID               NUMBER(19),
  BUSINESSUNIT_ID         NUMBER(19),
  SUPPLIER_ID             NUMBER(19),
  STOCKROOM_ID            NUMBER(19),
  CUSTOMER_LINK_ID        NUMBER(19),
  CURRENCY_ID             NUMBER(19),
  ORDERPRIORITY_ID        NUMBER(19),
  ORDERDATE               DATE,
  REQUESTEDDATE           DATE,
  APPROVALDATE            DATE,
  APPROVALUSER_ID         NUMBER(19),
  CONFIRMEDDATE           DATE,
  CONFIRMEDUSER_ID        NUMBER(19),
  CANCELDATE              DATE,
  CANCELUSER_ID           NUMBER(19),
  FIRSTRECEIVINGDATE      DATE,
  LASTRECEIVINGDATE       DATE,
  ORIGIN                  NUMBER(2),
  REMARK                  VARCHAR2(255),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_PURCHASEORDERHEADER;
create table PURCHASEORDERLINE (
  PURCHASEORDERLINE_ID    NUMBER(19) primary key,
  PURCHASEORDERHEADER_ID  NUMBER(19) not null,
  PRODUCT_LINK_ID         NUMBER(19),
  SIZEDEFINITION_LINK_ID  NUMBER(19),
  REQUESTEDGRADE_ID       NUMBER(19),
  SUPPLIERPRODUCTCODE     VARCHAR2(40),
  SUPPLIERSIZECODE        VARCHAR2(40),
  QUANTITYORDERED         NUMBER(9) default 0,
  QUANTITYCONFIRMED       NUMBER(9) default 0,
  QUANTITYRECEIVED        NUMBER(9) default 0,
  QUANTITYCANCELLED       NUMBER(9) default 0,
  PURCHASEPRICE           NUMBER(12,4),
  UNIQUEITEM              CHAR(1) default 'N',
  CONFIRMEDDATE           DATE default DATE '9999-12-31',
  CONFIRMATIONUSER_ID     NUMBER(19),
  REMARK                  VARCHAR2(255),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_PURCHASEORDERLINE;
-- The buyer of a stockroom at a supplier (read by PDPurchaseOrderRest)
create table STOCKROOMSUPPLIER (
  STOCKROOM_ID            NUMBER(19) not null,
  SUPPLIER_ID             NUMBER(19) not null,
  BUYERCODE               VARCHAR2(20),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (STOCKROOM_ID, SUPPLIER_ID)
);

-- Status quos taken per type and plant (read by PDStatusQuoHeader)
create table STATUSQUOHEADER (
  STATUSQUOHEADER_ID     NUMBER(19) primary key,
  STATUSQUOTYPE          NUMBER(2) not null,
  PLANT_ID               NUMBER(19),
  CUSTOMER_ID            NUMBER(19),
  STATUSQUODATE          DATE not null,
  SYSTEMUSER_ID          NUMBER(19),
  TIMESTAMP              TIMESTAMP
);
create sequence SEQ_STATUSQUOHEADER;

-- Default residual value schemes per market segment and product group (read by
-- PDDefResidualValueScheme)
create table DEFRESIDUALVALUESCHEME (
  DEFRESIDUALVALUESCHEME_ID  NUMBER(19) primary key,
  MARKETSEGMENT_ID           NUMBER(19) not null,
  PRODUCTGROUP_ID            NUMBER(19) not null,
  RESIDUALVALUESCHEME_ID     NUMBER(19),
  USEASDEFAULT               CHAR(1) default 'N',
  SYSTEMUSER_ID              NUMBER(19),
  TIMESTAMP                  TIMESTAMP
);
create sequence SEQ_DEFRESIDUALVALUESCHEME;

-- Norm stock of product list entries of distribution points per day (read by
-- PDDistributionPointRest)
create table NORMSTOCKAMOUNT (
  PRODUCTLISTPERDISTRIBPOINT_ID  NUMBER(19) not null,
  DAY_ID                         NUMBER(19) not null,
  AMOUNT                         NUMBER(9),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP,
  primary key (PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID)
);

-- The delivery schemes set up for customers per day (read by PDCustomerDeliveryScheme,
-- DeliverySchemeProcedures and the route stops)
create table CUSTOMERDELIVERYSCHEME (
  CUSTOMER_ID            NUMBER(19) not null,
  DELIVERYSCHEME_ID      NUMBER(19) not null,
  DAY_ID                 NUMBER(19),
  ACTIVE                 CHAR(1) default 'Y',
  SYSTEMUSER_ID          NUMBER(19),
  TIMESTAMP              TIMESTAMP
);

-- Addresses of customers, delivery points, cost centers, plants and stockrooms (read by PDAddressRest,
-- PDDeliveryPointRest, PDCostCenterRest, PDPurchaseOrderRest and the customer selections)
create table ADDRESS (
  ADDRESS_ID             NUMBER(19) primary key,
  STREET                 VARCHAR2(60),
  HOUSENUMBER            NUMBER(10),
  STREET2                VARCHAR2(60),
  ZIPCODE                VARCHAR2(20),
  CITY                   VARCHAR2(60),
  STATE                  VARCHAR2(40),
  COUNTY                 VARCHAR2(40),
  LATITUDE               NUMBER(10,6),
  LONGITUDE              NUMBER(10,6),
  SYSTEMUSER_ID          NUMBER(19),
  TIMESTAMP              TIMESTAMP
);
create sequence SEQ_ADDRESS;

-- Finishing codes of garments that contract lines name (read by RestServicesCommonMethods)
create table FINISHINGCODE (
  FINISHINGCODE_ID       NUMBER(19) primary key,
  CODE                   VARCHAR2(20) not null unique,
  ACTIVE                 CHAR(1) default 'Y',
  SYSTEMUSER_ID          NUMBER(19),
  TIMESTAMP              TIMESTAMP
);
