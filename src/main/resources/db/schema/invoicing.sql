-- Billing: invoices and their lines, turnover and tax groups, special charges, route controls and
-- their stops, accounts receivable (the dal.billing delegates).

-- Special charges (PDSpecialCharge)
create table SPECIALCHARGE (
  SPECIALCHARGE_ID        NUMBER(19) primary key,
  CODE                    VARCHAR2(20) not null,
  FIXEDAMOUNT             CHAR(1) default 'Y',
  FREQUENCY               NUMBER,
  MINIMUMAMOUNT           NUMBER,
  MAXIMUMAMOUNT           NUMBER,
  NEWAMOUNT               NUMBER,
  NEWPERCENTAGE           NUMBER,
  INVOICELINETYPE_ID    NUMBER(19),
  TURNOVERGROUP_ID        NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_SPECIALCHARGE;

create table SPECIALCHARGE_DESC (
  SPECIALCHARGE_ID        NUMBER(19) not null,
  LANGUAGE_ID             NUMBER(19) not null,
  DESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (SPECIALCHARGE_ID, LANGUAGE_ID)
);

-- Invoice frequencies (PDInvoiceFrequency)
create table INVOICEFREQUENCY (
  INVOICEFREQUENCY_ID     NUMBER(19) primary key,
  INVOICEFREQUENCYNUMBER  NUMBER(19) not null,
  PRICEFREQUENCYNUMBER    NUMBER(19),
  FACTORYDESCRIPTION      VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_INVOICEFREQUENCY;

create table INVOICEFREQUENCY_DESC (
  INVOICEFREQUENCY_ID     NUMBER(19) not null,
  LANGUAGE_ID             NUMBER(19) not null,
  DESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (INVOICEFREQUENCY_ID, LANGUAGE_ID)
);

-- Tax groups (PDTaxGroup); a group without a country serves every country
create table TAXGROUP (
  TAXGROUP_ID             NUMBER(19) primary key,
  CODE                    VARCHAR2(20) not null,
  ACTIVE                  CHAR(1) default 'Y',
  COUNTRY_ID              NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_TAXGROUP;

create table TAXGROUP_DESC (
  TAXGROUP_ID             NUMBER(19) not null,
  LANGUAGE_ID             NUMBER(19) not null,
  DESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (TAXGROUP_ID, LANGUAGE_ID)
);

-- Turnover groups (PDTurnoverGroup)
create table TURNOVERGROUP (
  TURNOVERGROUP_ID        NUMBER(19) primary key,
  CODE                    VARCHAR2(20) not null,
  LEGACYCODE              VARCHAR2(20),
  ACTIVE                  CHAR(1) default 'Y',
  SALESJOURNALGROUP_ID    NUMBER(19),
  TAXGROUP_ID             NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_TURNOVERGROUP;

create table TURNOVERGROUP_DESC (
  TURNOVERGROUP_ID        NUMBER(19) not null,
  LANGUAGE_ID             NUMBER(19) not null,
  DESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (TURNOVERGROUP_ID, LANGUAGE_ID)
);

-- Invoice line types (PDInvoiceLineType): 1 rent, 2 wash, 5 sales, 7 replace, 8 auto replace,
-- 9 loss, 10 remaining value, 12 emblem, 16 various, 18 tax ...; TURNOVERGROUP_ID is the type's
-- default turnover group
create table INVOICELINETYPE (
  INVOICELINETYPE_ID      NUMBER(19) primary key,
  TYPE                    NUMBER not null,
  CODE                    VARCHAR2(20),
  TURNOVERGROUP_ID        NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_INVOICELINETYPE;

create table INVOICELINETYPE_DESC (
  INVOICELINETYPE_ID      NUMBER(19) not null,
  LANGUAGE_ID             NUMBER(19) not null,
  DESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (INVOICELINETYPE_ID, LANGUAGE_ID)
);

-- Subtypes of invoice line types with the turnover group each is booked under
create table INVOICELINESUBTYPE (
  INVOICELINETYPE_ID      NUMBER(19) not null,
  SUBTYPE                 NUMBER not null,
  TURNOVERGROUP_ID        NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (INVOICELINETYPE_ID, SUBTYPE)
);

-- Tax group per invoice line subtype (and country; none: every country) (PDTaxGroup)
create table INVOICELINESUBTYPETAXGROUP (
  INVOICELINETYPE_ID      NUMBER(19) not null,
  SUBTYPE                 NUMBER not null,
  COUNTRY_ID              NUMBER(19),
  TAXGROUP_ID             NUMBER(19) not null,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);

-- Invoices (PDInvoiceHeader). INVOICETYPE 2 = manual, 5 = ERP import not taxed yet;
-- COSTCENTERHISTINVDATASTATUS 1 = cost center data kept, 2 = cleaned up
create table INVOICEHEADER (
  INVOICEHEADER_ID        NUMBER(19) primary key,
  INVOICENUMBER           NUMBER(19),
  DOCUMENTTYPE            NUMBER,
  INVOICETYPE             NUMBER,
  DELTOCUSTOMER_LINK_ID   NUMBER(19),
  DELTOCUSTOMERNUMBER     NUMBER(19),
  DELTOCUSTOMERNAME       VARCHAR2(100),
  BILLTOCUSTOMER_LINK_ID  NUMBER(19),
  CURRENCY_ID             NUMBER(19),
  INVOICEBUSINESSUNIT_ID  NUMBER(19),
  INVOICEFREQUENCY_ID     NUMBER(19),
  ACTIVITY_ID             NUMBER(19),
  COSTCENTER_ID           NUMBER(19),
  STATUS_ID               NUMBER(19),
  INVOICEDATE             DATE,
  STARTDATE               DATE,
  ENDDATE                 DATE,
  NEXTPERIODSTARTDATE     DATE,
  ROUTE_ID                NUMBER(19),
  ROUTECONTROL_ID         NUMBER(19),
  STOP_ID                 NUMBER(19),
  PURCHASEORDER           VARCHAR2(50),
  FORMLAYOUTCODE          VARCHAR2(20),
  PREBILLAMOUNT           NUMBER,
  TOTALAMOUNTEXCLVAT      NUMBER,
  TAXAMOUNT               NUMBER,
  TOTALAMOUNT             NUMBER,
  CASHCOLLECTED           NUMBER,
  PAYTHISAMOUNT           NUMBER,
  CHECKNUMBER             VARCHAR2(50),
  PAYMENTDISCOUNT         NUMBER,
  PAYMENTDISCOUNTDAYS     NUMBER,
  COSTCENTERHISTINVDATASTATUS NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_INVOICEHEADER;

-- Work table of the clean-up of historical invoice data (ProcessCleanUpHistInvData)
create table TMPCLEANUPHISTINVDATA (
  INVOICEHEADER_ID        NUMBER(19) primary key,
  INVOICENUMBER           NUMBER(19)
);

-- Invoice lines (PDInvoiceLine)
create table INVOICELINE (
  INVOICELINE_ID          NUMBER(19) primary key,
  INVOICEHEADER_ID        NUMBER(19) not null,
  LINENUMBER              NUMBER(19),
  INVOICELINETYPE_ID      NUMBER(19),
  PARENTINVOICELINETYPE_ID NUMBER(19),
  INVOICELINESUBTYPE      NUMBER,
  CODE                    VARCHAR2(50),
  REMARK                  VARCHAR2(4000),
  PRICE                   NUMBER,
  BILLEDQTY               NUMBER,
  DELIVEREDQTY            NUMBER,
  AMOUNT                  NUMBER,
  ADJUSTEDAMOUNT          NUMBER,
  ADJUSTMENTREASON_ID     NUMBER(19),
  TOTALTAXPERCENTAGE      NUMBER,
  TAXGROUP_ID             NUMBER(19),
  TURNOVERGROUP_ID        NUMBER(19),
  CONTRACTPURCHASEORDER_ID NUMBER(19),
  EXTEND                  CHAR(1) default 'N',
  GENERATED               CHAR(1) default 'N',
  PROCESSINGBUSINESSUNIT_ID NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_INVOICELINE;

-- Route controls (PDRouteControl): one run of a route on a driving date. POCKETPCSTATUS 0 not
-- sent, 1 on the handheld, 2 read back; SETTLEMENTSTATUS 2 running, 3 done, 5 failed
create table ROUTECONTROL (
  ROUTECONTROL_ID         NUMBER(19) primary key,
  ROUTE_ID                NUMBER(19),
  PLANT_ID                NUMBER(19),
  DRIVINGDATE             DATE,
  ORIGINALDRIVINGDATE     DATE,
  RETURNDATE              DATE,
  STARTTIME               TIMESTAMP,
  RETURNTIME              TIMESTAMP,
  DRIVER_ID               NUMBER(19),
  TRUCK_ID                NUMBER(19),
  STARTMILEAGE            NUMBER,
  ENDMILEAGE              NUMBER,
  PACKINGDAY_ID           NUMBER(19),
  PACKINGDEADLINE         TIMESTAMP,
  PACKINGSTATUS           NUMBER default 0,
  INVOICESGENSTATUS       NUMBER default 0,
  TAXSTATUS               NUMBER default 0,
  SETTLEMENTSTATUS        NUMBER default 0,
  POCKETPCSTATUS          NUMBER default 0,
  TOKEN                   VARCHAR2(500),
  TRUCKRELOADCALCULATED   CHAR(1) default 'N',
  READYFORTRANSFER        CHAR(1) default 'N',
  COMPLETESETTLEMENTSTATUS NUMBER,
  COMPLETESETTLEMENTTYPE  NUMBER,
  COMPLETESETTLEMENTTIMESTAMP TIMESTAMP,
  COMPLETESETTLEMENTUSER_ID NUMBER(19),
  REVIEWED                    CHAR(1) default 'N',
  STARTMYDAYUSERNAME          VARCHAR2(30),
  STARTMYDAYTIMESTAMP         TIMESTAMP,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_ROUTECONTROL;

-- Overview of the statuses of the route controls around today (ProcessFillRouteStatusControl)
create table ROUTESTATUSCONTROL (
  ROUTECONTROL_ID         NUMBER(19) primary key,
  PLANT_ID                NUMBER(19),
  DRIVINGDATE             DATE,
  PACKINGSTATUS           NUMBER,
  INVOICESGENSTATUS       NUMBER,
  SETTLEMENTSTATUS        NUMBER,
  POCKETPCSTATUS          NUMBER,
  TIMESTAMP               TIMESTAMP
);

-- Stops of route controls (PDStop)
create table STOP (
  STOP_ID                 NUMBER(19) primary key,
  ROUTECONTROL_ID         NUMBER(19),
  STOPNUMBER              NUMBER(19),
  ROUTESTOP_ID            NUMBER(19),
  MOVEDTOSTOP_ID          NUMBER(19),
  CUSTOMER_LINK_ID        NUMBER(19),
  DELIVERYPOINT_ID        NUMBER(19),
  ROUTELISTINSTRUCTIONS   VARCHAR2(2000),
  STATUS                  NUMBER default 0,
  CHARGEDELIVERYFEE       NUMBER,
  CONTAINERNUMBER         VARCHAR2(50),
  SERVICES                NUMBER,
  UNLOADINGSTATUS         NUMBER,
  SORTINGSTATUSBAG        NUMBER,
  SCRUTINYSTATUS          NUMBER,
  STOPTYPE                NUMBER,
  EMAILSTATUSCNTUSAGERPT  NUMBER,
  ARRIVALTIME             TIMESTAMP,
  DEPARTURETIME           TIMESTAMP,
  TRAVELMINUTES           NUMBER,
  VISITMINUTES            NUMBER,
  REASONCODE_ID           NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_STOP;

-- Signatures taken at stops (PDStop.createStopSignature)
create table STOPSIGNATURE (
  STOPSIGNATURE_ID        NUMBER(19) primary key,
  STOP_ID                 NUMBER(19) not null,
  GPSTIME                 VARCHAR2(20),
  GPSWIDTH                VARCHAR2(20),
  GPSLENGTH               VARCHAR2(20),
  PERSONIDENTIFICATION    VARCHAR2(100),
  SIGNATURE               BLOB,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_STOPSIGNATURE;

-- Accounts-receivable transactions (PDARTransaction)
create table ARTRANSACTION (
  ARTRANSACTION_ID        NUMBER(19) primary key,
  BUSINESSUNIT_ID         NUMBER(19),
  PROCESSBUSINESSUNIT_ID  NUMBER(19),
  BILLTOCUSTOMER_LINK_ID  NUMBER(19),
  DELTOCUSTOMER_LINK_ID   NUMBER(19),
  ARTRANSACTIONDATE       DATE,
  DEBITCREDIT             CHAR(1),
  ARTRANSACTIONTYPE_ID    NUMBER(19),
  CURRENCY_ID             NUMBER(19),
  AMOUNT                  NUMBER,
  TOTALAPPLIEDAMOUNT      NUMBER,
  DISCOUNT                NUMBER,
  DISCOUNTED              CHAR(1) default 'N',
  ROUTE_ID                NUMBER(19),
  REMITIDENTIFICATION     VARCHAR2(100),
  PAYMENTTYPE             NUMBER,
  INVOICEHEADER_ID        NUMBER(19),
  INVOICENUMBER           NUMBER(19),
  REMARK                  VARCHAR2(2000),
  REMITBATCH_ID           NUMBER(19),
  EXPORTSTATUS            NUMBER,
  PARENTARTRANSACTION_ID  NUMBER(19),
  ORIGIN                  NUMBER,
  ISOPEN_YN               CHAR(1) default 'Y',
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_ARTRANSACTION;

-- Image care prices of customers (PDCustomerImageCarePrice)
create table CUSTOMERIMAGECAREPRICE (
  CUSTOMERIMAGECAREPRICE_ID NUMBER(19) primary key,
  CUSTOMER_ID             NUMBER(19) not null,
  PRODUCT_ID              NUMBER(19),
  SIZEDEFINITION_ID       NUMBER(19),
  GENERALPRICELIST_ID     NUMBER(19),
  STARTDATE               DATE,
  PRICE                   NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CUSTOMERIMAGECAREPRICE;

-- Billing method 6 data of contract lines (PDPLPCBM6), keyed by the contract line
create table PLPCBM6 (
  PRODUCTLISTPERCUSTOMER_ID NUMBER(19) primary key,
  WEEKLYUSAGE             NUMBER,
  CHANGEDWEEKLYUSAGE      CHAR(1) default 'N',
  INVENTORYMAINTPERC      NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);

-- CSV rows of an invoice appendix export, per export session (BillingService.prepareCSVExport)
create table INVOICECSVEXPORT (
  SESSIONNO               NUMBER not null,
  INVOICEHEADER_ID        NUMBER(19),
  ROWNO                   NUMBER not null,
  CSVTEXT                 VARCHAR2(4000),
  primary key (SESSIONNO, ROWNO)
);

-- ---------------------------------------------------------------- invoice generation

-- Columns of invoice headers the statements read (PDStatementHeader.getStatementsForReprint)
alter table INVOICEHEADER add BILLTOCUSTOMERNUMBER NUMBER;
alter table INVOICEHEADER add BILLTOCUSTOMERNAME VARCHAR2(100);
alter table INVOICEHEADER add ZIPCODE VARCHAR2(20);

-- The product part of product invoice lines (written by the invoice run, PDCustomerInvoiceData)
create table INVOICELINEPRODUCT (
  INVOICELINE_ID          NUMBER(19) primary key,
  PRODUCT_LINK_ID         NUMBER(19),
  SIZEDEFINITION_LINK_ID  NUMBER(19),
  FINISHINGMETHOD_ID      NUMBER(19),
  WEAREREMPLOYMENT_LINK_ID NUMBER(19),
  PRODUCTLISTPERCUSTOMER_ID NUMBER(19),
  DISCOUNT                NUMBER,
  MINQUANTITY             NUMBER
);

-- Tax and price list information of invoice lines (PDInvoiceLineExtraInfo)
create table INVOICELINEEXTRAINFO (
  INVOICELINE_ID          NUMBER(19) primary key,
  TOTALTAXPERCENTAGE      NUMBER,
  TOTALTAX                NUMBER,
  TAXAREAID               VARCHAR2(20),
  TAXAREAID2              VARCHAR2(20),
  GENERALPRICELIST_ID     NUMBER(19),
  PRICELISTTYPE           NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);

-- The tax service's log of the taxed lines of a batch (merged into INVOICELINEEXTRAINFO)
create table VERTEXTRANSACTIONLOG (
  BATCHID                 NUMBER,
  DOCUMENTNUMBER          VARCHAR2(30),
  LINEITEMNUMBER          NUMBER(19),
  COMBINEDRATE            NUMBER,
  TOTALLINEITEMTAX        NUMBER,
  TAXAREAID               VARCHAR2(20)
);

-- Extra information of invoice headers: the customer that pays (CustomerPDHelper, PDStatementHeader)
create table INVOICEHEADEREXTRAINFO (
  INVOICEHEADER_ID        NUMBER(19) primary key,
  PAYBYCUSTOMER_LINK_ID   NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);

-- Lines of statements (read by PDStatementHeader)
create table STATEMENTLINE (
  STATEMENTLINE_ID        NUMBER(19) primary key,
  INVOICEHEADER_ID        NUMBER(19),
  ARTRANSACTION_ID        NUMBER(19),
  TRANSACTIONDATE         DATE,
  TRANSACTIONREFERENCE    VARCHAR2(30),
  TRANSACTIONTYPE_ID      NUMBER(19),
  DEBITCREDIT             CHAR(1),
  AMOUNT                  NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_STATEMENTLINE;

-- Activities invoices are made for (PDActivityPerInvoice)
create table ACTIVITYPERINVOICE (
  ACTIVITY_ID             NUMBER(19) not null,
  INVOICEHEADER_ID        NUMBER(19) not null,
  RESTORECUTOFFDATE       CHAR(1) default 'N',
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (ACTIVITY_ID, INVOICEHEADER_ID)
);

-- Types of AR transactions (PDARTransactionType); USAGE: where the type may be used
create table ARTRANSACTIONTYPE (
  ARTRANSACTIONTYPE_ID    NUMBER(19) primary key,
  TYPENUMBER              NUMBER(19),
  DEBITCREDIT             CHAR(1),
  CODE                    VARCHAR2(20),
  LEGACYCODE              VARCHAR2(20),
  PREDEFINED              CHAR(1) default 'N',
  FACTORYDESCRIPTION      VARCHAR2(100),
  USAGE                   NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_ARTRANSACTIONTYPE;
create table ARTRANSACTIONTYPE_DESC (
  ARTRANSACTIONTYPE_ID    NUMBER(19) not null,
  LANGUAGE_ID             NUMBER(19) not null,
  DESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (ARTRANSACTIONTYPE_ID, LANGUAGE_ID)
);

-- Billing comments of customers per type and period (PDCustomerBillingComment)
create table CUSTOMERBILLINGCOMMENT (
  CUSTOMER_ID             NUMBER(19) not null,
  TYPE                    NUMBER not null,
  STARTDATE               DATE,
  ENDDATE                 DATE,
  DESCRIPTION             VARCHAR2(2000),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);

-- Finance charges of customers (PDFinanceCharge)
create table FINANCECHARGE (
  FINANCECHARGE_ID        NUMBER(19) primary key,
  CUTOFFDATE              DATE,
  AMOUNTDUE               NUMBER,
  PERCENTAGE              NUMBER,
  DATEPROCESSED           DATE,
  CUSTOMER_LINK_ID        NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_FINANCECHARGE;

-- Soil scans and maximum inventory of the invoices of a route control (PDGarmentSoilScanHist)
create table GARMENTSOILSCANHIST (
  INVOICEDATE             DATE,
  ROUTE_ID                NUMBER(19),
  CUSTOMER_LINK_ID        NUMBER(19),
  INVOICEHEADER_ID        NUMBER(19),
  RASOILSCANCOUNT         NUMBER,
  SUMOFMAXINVENTORY       NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);

-- Invoice lines adjusted and billed again on a route transaction (PDInvoiceLineRebill)
create table INVOICELINEREBILL (
  ROUTETRANSACTION_ID     NUMBER(19) primary key,
  ADJUSTEDINVOICELINE_ID  NUMBER(19),
  CONTACT_ID              NUMBER(19),
  REBILLEDINVOICELINE_ID  NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);

-- Last prices used, until the invoice that charges them (PDLast*PriceUsed)
create table LASTPRODUCTPRICEUSED (
  LASTPRODUCTPRICEUSED_ID NUMBER(19) primary key,
  CUSTOMER_LINK_ID        NUMBER(19),
  INVOICELINETYPE_ID      NUMBER(19),
  INVOICELINESUBTYPE      NUMBER,
  PRODUCT_ID              NUMBER(19),
  SIZEDEFINITION_ID       NUMBER(19),
  FINISHINGMETHOD_ID      NUMBER(19),
  PRICE                   NUMBER,
  GENERALPRICELIST_ID     NUMBER(19),
  PRICELISTTYPE           NUMBER,
  INVOICEHEADER_ID        NUMBER(19),
  CREATIONINVOICEHEADER_ID NUMBER(19),
  CHANGESPERWEEK          NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_LASTPRODUCTPRICEUSED;
create table LASTCUSTOMERPRICEUSED (
  LASTCUSTOMERPRICEUSED_ID NUMBER(19) primary key,
  CUSTOMER_LINK_ID        NUMBER(19),
  TYPE                    NUMBER,
  PRICE                   NUMBER,
  PRICELISTTYPE           NUMBER,
  INVOICEHEADER_ID        NUMBER(19),
  CREATIONINVOICEHEADER_ID NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_LASTCUSTOMERPRICEUSED;
create table LASTEMBLEMPRICEUSED (
  LASTEMBLEMPRICEUSED_ID  NUMBER(19) primary key,
  CUSTOMER_LINK_ID        NUMBER(19),
  EMBLEMTEMPLATELINE_ID   NUMBER(19),
  PRICE                   NUMBER,
  PRICELISTTYPE           NUMBER,
  INVOICEHEADER_ID        NUMBER(19),
  CREATIONINVOICEHEADER_ID NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_LASTEMBLEMPRICEUSED;
create table LASTPREPCHARGEPRICEUSED (
  LASTPREPCHARGEPRICEUSED_ID NUMBER(19) primary key,
  CUSTOMER_LINK_ID        NUMBER(19),
  REASONCODE_ID           NUMBER(19),
  PRICE                   NUMBER,
  PRICELISTTYPE           NUMBER,
  INVOICEHEADER_ID        NUMBER(19),
  CREATIONINVOICEHEADER_ID NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_LASTPREPCHARGEPRICEUSED;
create table LASTREPAIRPRICEUSED (
  LASTREPAIRPRICEUSED_ID  NUMBER(19) primary key,
  CUSTOMER_LINK_ID        NUMBER(19),
  REPAIRTYPE_ID           NUMBER(19),
  PRICE                   NUMBER,
  GENERALPRICELIST_ID     NUMBER(19),
  PRICELISTTYPE           NUMBER,
  INVOICEHEADER_ID        NUMBER(19),
  CREATIONINVOICEHEADER_ID NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_LASTREPAIRPRICEUSED;
create table LASTSPECIALCHARGEPRICEUSED (
  LASTSPECIALCHARGEPRICEUSED_ID NUMBER(19) primary key,
  CUSTOMER_LINK_ID        NUMBER(19),
  SPECIALCHARGE_ID        NUMBER(19),
  PRICE                   NUMBER,
  GENERALPRICELIST_ID     NUMBER(19),
  PRICELISTTYPE           NUMBER,
  INVOICEHEADER_ID        NUMBER(19),
  CREATIONINVOICEHEADER_ID NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_LASTSPECIALCHARGEPRICEUSED;

-- Invoice line types set up per plant (PDPlantInvoiceLineType)
create table PLANTINVOICELINETYPE (
  PLANT_ID                NUMBER(19) not null,
  INVOICELINETYPE_ID      NUMBER(19) not null,
  SEQUENCENUMBER          NUMBER(19),
  SUPPRESSPRINTING        NUMBER default 0,
  PRICEINCREASEMESSAGE    VARCHAR2(255),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (PLANT_ID, INVOICELINETYPE_ID)
);

-- Turnover groups per plant with their commission, and the employees earning it (PDPlantTurnoverGroup)
create table PLANTTURNOVERGROUP (
  PLANT_ID                NUMBER(19) not null,
  TURNOVERGROUP_ID        NUMBER(19) not null,
  COMMISSIONPERCENTAGE    NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (PLANT_ID, TURNOVERGROUP_ID)
);
create table EMPLOYEETURNOVERGROUP (
  EMPLOYEE_ID             NUMBER(19) not null,
  TURNOVERGROUP_ID        NUMBER(19) not null,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);

-- Types of route transactions (read by PDRouteTransactionForWebX)
create table ROUTETRANSACTIONTYPE (
  ROUTETRANSACTIONTYPE_ID NUMBER(19) primary key,
  APPROVEMANUALLY_YN      CHAR(1) default 'N',
  FACTORYDESCRIPTION      VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create table ROUTETRANSACTIONTYPE_DESC (
  ROUTETRANSACTIONTYPE_ID NUMBER(19) not null,
  LANGUAGE_ID             NUMBER(19) not null,
  DESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (ROUTETRANSACTIONTYPE_ID, LANGUAGE_ID)
);

-- Budget protection of contract lines (PDPLPCBudgetProtection)
create table PLPCBUDGETPROTECTION (
  PRODUCTLISTPERCUSTOMER_ID NUMBER(19) primary key,
  GARMENTMAINTENANCE      CHAR(1) default 'N',
  GARMENTSETUP            CHAR(1) default 'N',
  GARMENTLOSS             CHAR(1) default 'N',
  GARMENTREPAIR           CHAR(1) default 'N',
  MERCHANDISEBUYOUT       CHAR(1) default 'N',
  GARMENTEMBLEM           CHAR(1) default 'N',
  MBYOPERCENTAGE          NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);

-- Preparation charges of customers, per reason code or (none) for all issues (PDCustomerPrepCharge)
create table CUSTOMERPREPCHARGE (
  CUSTOMERPREPCHARGE_ID   NUMBER(19) primary key,
  CUSTOMER_ID             NUMBER(19) not null,
  REASONCODE_ID           NUMBER(19),
  STARTDATE               DATE,
  PRICE                   NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CUSTOMERPREPCHARGE;

-- Restocking fees of customers (PDCustomerRestockingFeePrice)
create table CUSTOMERRESTOCKINGFEEPRICE (
  CUSTOMERRESTOCKINGFEEPRICE_ID NUMBER(19) primary key,
  CUSTOMER_ID             NUMBER(19) not null,
  STARTDATE               DATE,
  PRICE                   NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CUSTOMERRESTOCKINGFEEPRICE;

-- Garments of standard quantity contract lines in circulation per week (PDSQItemInCirculation)
create table SQITEMINCIRCULATION (
  PRODUCTLISTPERCUSTOMER_ID NUMBER(19) not null,
  DISTRIBUTIONPOINT_ID    NUMBER(19),
  YEARWEEK                NUMBER not null,
  BEYONDLIFETIMECIRC      NUMBER default 0,
  QTYRENTEDPERPIECE       NUMBER default 0
);

-- Prices per weight unit of delivery terms, by weight band (PDDeliveryTerm.getUnitPrice)
create table DELIVERYTERMPRICE (
  DELIVERYTERMPRICE_ID    NUMBER(19) primary key,
  DELIVERYTERM_ID         NUMBER(19) not null,
  STARTDATE               DATE,
  MAXWEIGHT               NUMBER,
  UNITPRICE               NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_DELIVERYTERMPRICE;

-- Billing method 6 factors per delivery day (PDProductGroupBM6); LEVELTYPE 1 product group,
-- 2 product, 3 contract product, 4 product group in a plant, 5 product in a plant (PLANT_ID -1: any)
create table BM6DELIVERYDAY (
  LEVELTYPE               NUMBER not null,
  OWNER_ID                NUMBER(19) not null,
  PLANT_ID                NUMBER(19) not null,
  DAY_ID                  NUMBER(19) not null,
  CIRCINVENTORYMULTIPLIER NUMBER,
  LOADPERCENTPERDAY       NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (LEVELTYPE, OWNER_ID, PLANT_ID, DAY_ID)
);

-- Recalculations of billing method 6 contract lines (PDProductGroupBM6)
create table PLPCBM6HISTORY (
  PLPCBM6HISTORY_ID       NUMBER(19) primary key,
  PRODUCTLISTPERCUSTOMER_ID NUMBER(19) not null,
  WEEKLYUSAGE             NUMBER,
  RECALCULATIONDATE       TIMESTAMP,
  MESSAGE                 VARCHAR2(255),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_PLPCBM6HISTORY;

-- Garments out of circulation, charged by the invoice run at their residual value (RESTOCKING 'N')
-- or with a restocking fee ('Y'); INVOICEHEADER_ID is set once invoiced (PDCustomerInvoiceData)
create table OUTOFCIRCULATIONHISTORY (
  OUTOFCIRCULATIONHISTORY_ID NUMBER(19) primary key,
  CUSTOMER_ID             NUMBER(19) not null,
  PRODUCT_ID              NUMBER(19),
  SIZEDEFINITION_ID       NUMBER(19),
  FINISHINGMETHOD_ID      NUMBER(19),
  WEAREREMPLOYMENT_ID     NUMBER(19),
  DISTRIBUTIONPOINT_ID    NUMBER(19),
  FORBUSINESSUNIT_ID      NUMBER(19),
  PROCESSBUSINESSUNIT_ID  NUMBER(19),
  RAGREASON_ID            NUMBER(19),
  REASONCODE_ID           NUMBER(19),
  OUTOFCIRCDATE           DATE,
  QUANTITY                NUMBER default 1,
  RESIDUALVALUE           NUMBER,
  TOBECHARGEPERCENTAGE    NUMBER default 100,
  AMOUNT                  NUMBER default 0,
  CHARGETYPE              NUMBER default 0,
  INVOICELINESUBTYPE      NUMBER default 0,
  STATUS                  NUMBER default 0,
  RESTOCKING              CHAR(1) default 'N',
  INVOICEHEADER_ID        NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_OUTOFCIRCULATIONHISTORY;
create table OUTOFCIRCHISTEXTRAINFO (
  OUTOFCIRCULATIONHISTORY_ID NUMBER(19) primary key,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);

-- Emblems put on garments, to be charged (EMBLEMTYPE 1 company, 2 name, 3 other; PDCustomerInvoiceData)
create table EMBLEMHISTORY (
  EMBLEMHISTORY_ID        NUMBER(19) primary key,
  CUSTOMER_ID             NUMBER(19) not null,
  EMBLEMTEMPLATELINE_ID   NUMBER(19),
  EMBLEMPRODUCT_ID        NUMBER(19),
  PRODUCT_ID              NUMBER(19),
  SIZEDEFINITION_ID       NUMBER(19),
  FINISHINGMETHOD_ID      NUMBER(19),
  WEAREREMPLOYMENT_ID     NUMBER(19),
  DISTRIBUTIONPOINT_ID    NUMBER(19),
  BUSINESSUNIT_ID         NUMBER(19),
  ISSUEDATE               DATE,
  EMBLEMTYPE              NUMBER default 3,
  QUANTITY                NUMBER default 1,
  EMBLEMCHARGE            NUMBER,
  AMOUNT                  NUMBER default 0,
  STATUS                  NUMBER default 0,
  INVOICEHEADER_ID        NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_EMBLEMHISTORY;

-- Garments issued to wearers whose preparation is charged (ISSUESTATUS 0 to invoice; PDCustomerInvoiceData)
create table ISSUEHISTORY (
  ISSUEHISTORY_ID         NUMBER(19) primary key,
  CUSTOMER_ID             NUMBER(19) not null,
  UNIQUEITEM_ID           NUMBER(19),
  PRODUCT_ID              NUMBER(19),
  SIZEDEFINITION_ID       NUMBER(19),
  WEAREREMPLOYMENT_ID     NUMBER(19),
  DISTRIBUTIONPOINT_ID    NUMBER(19),
  PROCESSBUSINESSUNIT_ID  NUMBER(19),
  REASONCODE_ID           NUMBER(19),
  ASSIGNDATE              DATE,
  INCIRCDATE              DATE,
  QUANTITY                NUMBER default 1,
  PREPCHARGE              NUMBER,
  AMOUNT                  NUMBER default 0,
  ISSUESTATUS             NUMBER default 0,
  INVOICEHEADER_ID        NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_ISSUEHISTORY;

-- Garments bought out by customers (merchandise buy-out), unique and without unique ID; INVOICELINE_ID
-- is the line that charged them (PDCustomerInvoiceData)
create table UNIQUEITEMMBYO (
  UNIQUEITEMMBYO_ID       NUMBER(19) primary key,
  CUSTOMER_ID             NUMBER(19) not null,
  WEARERINVENTORY_ID      NUMBER(19) not null,
  UNIQUEITEM_ID           NUMBER(19),
  REASONCODE_ID           NUMBER(19),
  MBYODATE                DATE,
  INVOICELINE_ID          NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_UNIQUEITEMMBYO;
create table NONUNIQUEITEMMBYO (
  NONUNIQUEITEMMBYO_ID    NUMBER(19) primary key,
  CUSTOMER_ID             NUMBER(19) not null,
  WEARERINVENTORY_ID      NUMBER(19) not null,
  REASONCODE_ID           NUMBER(19),
  MBYODATE                DATE,
  INVOICELINE_ID          NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_NONUNIQUEITEMMBYO;
