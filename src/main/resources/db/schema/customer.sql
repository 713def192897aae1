-- Customer, contract and product master data (the persistence delegates of
-- dal.customer, dal.contract and dal.product). A table's ID comes from SEQ_<TABLE>; descriptions per
-- language live in <TABLE>_DESC. Flags are CHAR(1) 'Y'/'N'.

-- Customer (PDCustomer)
create table CUSTOMER (
  CUSTOMER_ID                      NUMBER(19) primary key,
  CUSTOMERNUMBER                   NUMBER(19),
  NAME                             VARCHAR2(60),
  SEARCHNAME                       VARCHAR2(60),
  LEGALNAME                        VARCHAR2(100),
  EXTRANAME1                       VARCHAR2(60),
  EXTRANAME2                       VARCHAR2(60),
  PHONENO                          VARCHAR2(30),
  COCNUMBER                        VARCHAR2(30),
  SICCODE                          VARCHAR2(20),
  LEGACYCUSTOMERNUMBER             VARCHAR2(30),
  ACTIVE                           CHAR(1) default 'N',
  DATEACTIVE                       DATE,
  DATEINACTIVE                     DATE,
  INSURANCESTARTDATE               DATE,
  LOSTDATE                         DATE,
  VISITADDRESS_ID                  NUMBER(19),
  INVOICEADDRESS_ID                NUMBER(19),
  COUNTRY_ID                       NUMBER(19),
  LANGUAGE_ID                      NUMBER(19),
  SECONDLANGUAGE_ID                NUMBER(19),
  CURRENCY_ID                      NUMBER(19),
  CHAIN_ID                         NUMBER(19),
  DEBTOR_ID                        NUMBER(19),
  MASTERACCOUNT_ID                 NUMBER(19),
  NATIONALACCOUNT_ID               NUMBER(19),
  COMMONCUSTOMER_ID                NUMBER(19),
  SORTCUSTOMER_ID                  NUMBER(19),
  CUSTOMERRANKING_ID               NUMBER(19),
  DEFAULTBUSINESSUNIT_ID           NUMBER(19),
  DEFAULTINVOICEBUSINESSUNIT_ID    NUMBER(19),
  PLANTDEPARTMENT_ID               NUMBER(19),
  DELIVERYTERM_ID                  NUMBER(19),
  INVOICEFREQUENCY_ID              NUMBER(19),
  MARKETSEGMENT_ID                 NUMBER(19),
  QUALITYGRADE_ID                  NUMBER(19),
  CODELABELLAYOUT_ID               NUMBER(19),
  NAMELABELLAYOUT_ID               NUMBER(19),
  ORDERINGSTOCKROOM_ID             NUMBER(19),
  TRANSFER_ID                      VARCHAR2(30),
  LOADINGPROGRAM                   VARCHAR2(30),
  ASSOCIATIONTYPE                  NUMBER,
  SICCODE_ID                       NUMBER(19),
  ALLOCATIONMETHOD                 NUMBER,
  CONSIGNMENTNOTELEVEL             NUMBER,
  CONTRACTUSAGE                    NUMBER,
  CUSTOMERRELATED                  NUMBER,
  CUSTOMERTYPE                     NUMBER,
  MAINCUSTOMERTYPE                 NUMBER,
  DAYSNOPREPCHARGE                 NUMBER,
  EDIMETHOD                        NUMBER,
  EMBLEMSPECIFICATION              NUMBER,
  GARMENTINSURANCE                 NUMBER,
  OWNEDCONTAINER                   NUMBER,
  PAYMENTTYPE                      NUMBER,
  PAYMENTMETHOD                    NUMBER,
  PHASEDDELIVERYSALESNOTE          NUMBER,
  PHASEDDELIVERYWO                 NUMBER,
  SPLITINVOICES                    NUMBER,
  MASTERACCOUNT                    NUMBER,
  MASTERACCOUNTRELATION            NUMBER,
  ALLOWRECALCPLANNEDDATA           NUMBER,
  RETURNGARMENTS                   NUMBER,
  RETURNLINEN                      NUMBER,
  BONUSINTERVAL                    NUMBER,
  PRINTLOADOPTIMIZERDOCUMENT       NUMBER,
  BONUS                            NUMBER,
  CONTRACTCOEFFICIENT              NUMBER,
  SALESORDERDISCOUNT               NUMBER,
  ALLOWAUTOMATICSALES              CHAR(1) default 'N',
  ALLOWPARTIALINVOICING            CHAR(1) default 'N',
  AUTOLOADPACKING                  CHAR(1) default 'N',
  BONUSPAYABLE                     CHAR(1) default 'N',
  BULKDELIVERY                     CHAR(1) default 'N',
  CHARGELOSSCHARGE                 CHAR(1) default 'N',
  CHARGERESIDUALVALUE              CHAR(1) default 'N',
  CODEGARMENTSUNIQUELY             CHAR(1) default 'N',
  CORRECTOVERDELIVERIES            CHAR(1) default 'N',
  CORRECTSHORTAGES                 CHAR(1) default 'N',
  DEPRECIATIONLOSSCHARGE           CHAR(1) default 'N',
  DEPOSITSTOCKALLOWED              CHAR(1) default 'N',
  DIRECTINVALLSERVICES             CHAR(1) default 'N',
  EXPORTDELNOTEINFO                CHAR(1) default 'N',
  INFORMPRICEUPDATE                CHAR(1) default 'N',
  LOCKERMANAGEMENT                 CHAR(1) default 'N',
  RESTRICTONMAPRODUCTS             CHAR(1) default 'N',
  SIGNATUREREQUIRED                CHAR(1) default 'N',
  SOILCOUNT                        CHAR(1) default 'N',
  SPLITINVOICESPERACTIVITY         CHAR(1) default 'N',
  SUPPRESSPRINTDELNOTE             CHAR(1) default 'N',
  SUPPRESSPRINTDELNOTEBATCH        CHAR(1) default 'N',
  USESBUNDLES                      CHAR(1) default 'N',
  WEARERGARMENTSBUDGET             CHAR(1) default 'N',
  ALTSORTINGSTACKCHANGE            CHAR(1),
  STACKCHANGEPERPIECE              CHAR(1),
  OTHERCUSTOMER_ID                 NUMBER(19),
  MAILADDRESS_ID                   NUMBER(19),
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_CUSTOMER;

-- Customer links: every customer (PDCustomer writes them) and customers known only by number and
-- name; rows refer to customers through CUSTOMER_LINK_ID
create table CUSTOMER_LINK (
  CUSTOMER_ID                      NUMBER(19) primary key,
  CUSTOMER_LINK_ID                 NUMBER(19),
  CUSTOMERNUMBER                   NUMBER(19),
  NAME                             VARCHAR2(60),
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);

-- Delivery days of customers per type of merchandise (1 linen, 2 garments) and delivery type (read
-- by PDCustomer, DeliverySchemeProcedures, PDDepartmentRest)
create table CUSTOMERDELIVERYDAY (
  CUSTOMER_ID                      NUMBER(19) not null,
  DAY_ID                           NUMBER(19) not null,
  TYPEOFMERCHADISE                 NUMBER not null,
  DELIVERYTYPE                     CHAR(1),
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP,
  primary key (CUSTOMER_ID, DAY_ID, TYPEOFMERCHADISE)
);

-- Customeractivities (PDCustomerActivities)
create table CUSTOMERACTIVITIES (
  CUSTOMERACTIVITIES_ID            NUMBER(19) primary key,
  CUSTOMER_ID                      NUMBER(19),
  ACTIVITY_ID                      NUMBER(19),
  PROCESSBUSINESSUNIT_ID           NUMBER(19),
  INVOICEBUSINESSUNIT_ID           NUMBER(19),
  INVOICEFREQUENCY_ID              NUMBER(19),
  CUTOFFDATE                       DATE,
  FINALINVOICECREATED              CHAR(1) default 'N',
  SEPARATEINVOICE                  CHAR(1) default 'N',
  INCLUDENOTACTIVRELCHARGES        CHAR(1) default 'N',
  INTERNALPROCESSINGBU_ID          NUMBER(19),
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_CUSTOMERACTIVITIES;

-- Customerinternetoptions (PDCustomerInternetOptions)
create table CUSTOMERINTERNETOPTIONS (
  CUSTOMER_ID                      NUMBER(19) primary key,
  CONTACTSWEBPORTAL                CHAR(1) default 'N',
  AUTOMATICCONTACTUPDATES          CHAR(1) default 'N',
  LOCKERFEEDSCAN                   NUMBER,
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);

-- Contactperson (PDContactPerson)
create table CONTACTPERSON (
  CONTACTPERSON_ID                 NUMBER(19) primary key,
  CUSTOMER_ID                      NUMBER(19),
  CONTACTPERSONNUMBER              NUMBER(19),
  NAME                             VARCHAR2(60),
  EMAIL                            VARCHAR2(300),
  PHONE                            VARCHAR2(30),
  MOBILEPHONE                      VARCHAR2(30),
  FAX                              VARCHAR2(30),
  ACTIVE                           CHAR(1) default 'N',
  INVOICECONTACTPERSON             CHAR(1) default 'N',
  CONTACTPERSONFUNCTION_ID         NUMBER(19),
  WEBUSER_ID                       NUMBER(19),
  STATEMENTCONTACTPERSON           CHAR(1),
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_CONTACTPERSON;

-- Deliverypoint (PDDeliveryPoint)
create table DELIVERYPOINT (
  DELIVERYPOINT_ID                 NUMBER(19) primary key,
  CUSTOMER_ID                      NUMBER(19),
  CODE                             VARCHAR2(30),
  DESCRIPTION                      VARCHAR2(100),
  ACTIVE                           CHAR(1) default 'N',
  SORTADDRESS                      VARCHAR2(40),
  ADDRESS_ID                       NUMBER(19),
  CONTACTPERSON_ID                 NUMBER(19),
  BREAKSTARTTIME                   DATE,
  BREAKENDTIME                     DATE,
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_DELIVERYPOINT;

-- Department (PDDepartment)
create table DEPARTMENT (
  DEPARTMENT_ID                    NUMBER(19) primary key,
  CUSTOMER_ID                      NUMBER(19),
  DEPARTMENTNUMBER                 NUMBER(19),
  DESCRIPTION                      VARCHAR2(100),
  ACTIVE                           CHAR(1) default 'N',
  COSTCENTER_ID                    NUMBER(19),
  CONTACTPERSON_ID                 NUMBER(19),
  PLANTDEPARTMENT_ID               NUMBER(19),
  OCCUPANCY                        NUMBER,
  STANDARDPACKAMOUNT               CHAR(1) default 'N',
  BULKDELIVERIESDEPT               CHAR(1) default 'N',
  EXCLUDEFROMBULKDELIVERY          CHAR(1) default 'N',
  DELNOTETOEMAIL                   CHAR(1) default 'N',
  LEGACYDEPARTMENTCODE             VARCHAR2(30),
  SORTADDRESS                      VARCHAR2(60),
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_DEPARTMENT;

-- Delivery days of departments (PDDepartment)
create table DELIVERYDAY (
  DEPARTMENT_ID                    NUMBER(19) not null,
  DAY_ID                           NUMBER(19) not null,
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP,
  primary key (DEPARTMENT_ID, DAY_ID)
);

-- Distributionpoint (PDDistributionPoint)
create table DISTRIBUTIONPOINT (
  DISTRIBUTIONPOINT_ID             NUMBER(19) primary key,
  DEPARTMENT_ID                    NUMBER(19),
  DISTRIBUTIONPOINTNUMBER          NUMBER(19),
  LEGACYDISTRIBUTIONPOINTNUMBER    VARCHAR2(30),
  DESCRIPTION                      VARCHAR2(100),
  ACTIVE                           CHAR(1) default 'N',
  COSTCENTER_ID                    NUMBER(19),
  DELIVERYPOINT_ID                 NUMBER(19),
  REMARKONPACKINGNOTE              VARCHAR2(255),
  REMARKONDELIVERYNOTE             VARCHAR2(255),
  PACKREMARKENDDATE                DATE,
  DELIVERREMARKENDDATE             DATE,
  DRIVERINSTRUCTION                VARCHAR2(255),
  PROOFOFVISITBARCODE              VARCHAR2(60),
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_DISTRIBUTIONPOINT;

-- Productlistperdistribpoint (PDProductListPerDistributionPoint)
create table PRODUCTLISTPERDISTRIBPOINT (
  PRODUCTLISTPERDISTRIBPOINT_ID    NUMBER(19) primary key,
  DISTRIBUTIONPOINT_ID             NUMBER(19),
  PRODUCT_ID                       NUMBER(19),
  SIZEDEFINITION_ID                NUMBER(19),
  FINISHINGMETHOD_ID               NUMBER(19),
  COUNTSEQUENCE                    NUMBER,
  HOLIDAYUSAGEFACTOR               NUMBER,
  ORDERINGMETHOD                   NUMBER,
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_PRODUCTLISTPERDISTRIBPOINT;

-- Rentalqtyadjustment (PDRentalQuantityAdjustment)
create table RENTALQTYADJUSTMENT (
  RENTALQTYADJUSTMENT_ID           NUMBER(19) primary key,
  PRODUCTLISTPERDISTRIBPOINT_ID    NUMBER(19),
  REASONCODE_ID                    NUMBER(19),
  ADJUSTMENTDATE                   DATE,
  QUANTITY                         NUMBER,
  REMARK                           VARCHAR2(255),
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_RENTALQTYADJUSTMENT;

-- Standarddelivery (PDStandardDelivery)
create table STANDARDDELIVERY (
  STANDARDDELIVERY_ID              NUMBER(19) primary key,
  DISTRIBUTIONPOINT_ID             NUMBER(19),
  SEQUENCENUMBER                   NUMBER(19),
  PLANTDEPARTMENT_ID               NUMBER(19),
  TRANSPORTARTICLE_ID              NUMBER(19),
  WEIGHINGCATEGORY_ID              NUMBER(19),
  LASTPACKINGDATE                  DATE,
  NUMBEROFTRANSPORTARTICLES        NUMBER,
  TRUCKLOADPOSITION                VARCHAR2(20),
  DELIVERSTERILE                   CHAR(1) default 'N',
  CLEANRETURN                      CHAR(1) default 'N',
  GENERATEZEROLINES                CHAR(1) default 'N',
  CORRECTSHORTAGES                 CHAR(1) default 'N',
  CORRECTOVERDELIVERIES            CHAR(1) default 'N',
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_STANDARDDELIVERY;

-- Standarddeliveryline (PDStandardDeliveryLine)
create table STANDARDDELIVERYLINE (
  STANDARDDELIVERYLINE_ID          NUMBER(19) primary key,
  STANDARDDELIVERY_ID              NUMBER(19),
  PRODUCTLISTPERDISTRIBPOINT_ID    NUMBER(19),
  PRODUCTLISTPERCUSTOMER_ID        NUMBER(19),
  DELIVERYSCHEME_ID                NUMBER(19),
  SEASON_ID                        NUMBER(19),
  DATEACTIVE                       DATE,
  DATEINACTIVE                     DATE,
  LOCATION                         VARCHAR2(30),
  REMARKFORPACKINGINSTRUCTIONS     VARCHAR2(255),
  FIXEDRENTQUANTITY                NUMBER,
  QTYFREEOFCHARGE                  NUMBER,
  FREEQTYFREQUENCY                 NUMBER,
  AVERAGEBASEDSTANDARD             CHAR(1),
  RENEWAL                          CHAR(1),
  RENEWALSTARTDATE                 DATE,
  RENEWALENDDATE                   DATE,
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_STANDARDDELIVERYLINE;

-- Standard delivery amounts per day of standard delivery lines and their instructions (read by
-- PDDistributionPointRest, recalculated by PDProductListPerCustomer for billing method 6)
create table STANDARDDELIVERYAMOUNT (
  STANDARDDELIVERYLINE_ID          NUMBER(19) not null,
  DAY_ID                           NUMBER(19) not null,
  AMOUNT                           NUMBER,
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP,
  primary key (STANDARDDELIVERYLINE_ID, DAY_ID)
);

create table STANDARDDELIVERYAMNTDETAILS (
  STANDARDDELIVERYLINE_ID          NUMBER(19) not null,
  DAY_ID                           NUMBER(19) not null,
  ITEMNUMBER                       NUMBER(19) not null,
  QUANTITY                         NUMBER,
  INSTRUCTIONS                     VARCHAR2(255),
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP,
  primary key (STANDARDDELIVERYLINE_ID, DAY_ID, ITEMNUMBER)
);

-- Transportarticle (PDTransportArticle)
create table TRANSPORTARTICLE (
  TRANSPORTARTICLE_ID              NUMBER(19) primary key,
  CODE                             VARCHAR2(30),
  ISDEFAULT                        CHAR(1) default 'N',
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_TRANSPORTARTICLE;

create table TRANSPORTARTICLE_DESC (
  TRANSPORTARTICLE_ID              NUMBER(19) not null,
  LANGUAGE_ID                      NUMBER(19) not null,
  DESCRIPTION                      VARCHAR2(100),
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP,
  primary key (TRANSPORTARTICLE_ID, LANGUAGE_ID)
);

-- Productlistpercustomer (PDProductListPerCustomer)
create table PRODUCTLISTPERCUSTOMER (
  PRODUCTLISTPERCUSTOMER_ID        NUMBER(19) primary key,
  CUSTOMER_ID                      NUMBER(19),
  PRODUCT_ID                       NUMBER(19),
  SIZEDEFINITION_ID                NUMBER(19),
  FINISHINGMETHOD_ID               NUMBER(19),
  DATEACTIVE                       DATE,
  DATEINACTIVE                     DATE,
  BILLINGMETHOD                    NUMBER,
  PRICEUSAGE                       NUMBER,
  CHARGEWASHESONLYFORCOG           NUMBER,
  CHARGEWASHESPACK                 NUMBER,
  CUSTOMBUNDLESIZE                 NUMBER,
  CUSTOMCODE                       VARCHAR2(30),
  CUSTOMDESCRIPTION                VARCHAR2(100),
  DEEDELIVERYSCHEME_ID             NUMBER(19),
  DELAYEDEVENEXCHANGE              NUMBER,
  DEPOSITSTOCKALLOWED              CHAR(1) default 'N',
  DEPOSITSTOCKCHARGEPERCENTAGE     NUMBER,
  DEPOSITSTOCKLOCATION             VARCHAR2(30),
  DEPRECIATIONLOSSSCHEME_ID        NUMBER(19),
  EANNUMBER                        NUMBER(19),
  EMBLEMTEMPLATE_ID                NUMBER(19),
  FINISHINGCODE_ID                 NUMBER(19),
  FREEQTYFREQUENCY                 NUMBER,
  GAINREASON_ID                    NUMBER(19),
  GAINEDFROM_ID                    NUMBER(19),
  LOSTREASON_ID                    NUMBER(19),
  LOSTTO_ID                        NUMBER(19),
  IMAGECARE                        NUMBER,
  INVENTORYBILLINGTYPE             NUMBER,
  INVENTORYINCIRC                  NUMBER,
  LOCATION                         VARCHAR2(30),
  MAXWASHES                        NUMBER,
  MINFREQUENCY                     NUMBER,
  MINIMUMQUANTITY                  NUMBER,
  MINIMUMTURNAROUND                NUMBER,
  NUMBERWASHESSPECIALTREATMENT     NUMBER,
  PERCENTAGEAFTERDEPRECIATION      NUMBER,
  PROCESSBUSINESSUNIT_ID           NUMBER(19),
  QTYFREEOFCHARGE                  NUMBER,
  REMARK                           VARCHAR2(255),
  RESIDUALVALUESCHEME_ID           NUMBER(19),
  SALESPERSON_ID                   NUMBER(19),
  SEASONTYPE_ID                    NUMBER(19),
  SEASONALRENT                     NUMBER,
  SOILCOUNTMETHOD                  NUMBER,
  SOILWEIGHT                       NUMBER,
  SPECIFICPUTUPTYPE                NUMBER,
  SRCHARGEPERCENTAGE               NUMBER,
  SRCCHARGERENT                    NUMBER,
  SRCFREQUENCY                     NUMBER,
  SRCMETHOD                        NUMBER,
  SRCPERCDELIVEREDQTY              NUMBER,
  SRCPERCINVENTORY                 NUMBER,
  SRCPERCSOILCOUNT                 NUMBER,
  SRCQUANTITY                      NUMBER,
  WASHPROCESS_ID                   NUMBER(19),
  WEARERGARMENTSBUDGETVALUE        NUMBER,
  ALLOWRETURNTOSTOCK               NUMBER,
  AUTOSOILPERCENTAGE               NUMBER,
  BUDGETUSAGE                      NUMBER,
  DEFAULTSTOCKROOM_ID              NUMBER(19),
  QUANTITYRETURNED                 NUMBER,
  AUTOREPLAFTERLIFETIME            CHAR(1) default 'N',
  AUTOREPLACEMENTDIFFERENCE        CHAR(1) default 'N',
  AUTOMATICSALES                   CHAR(1) default 'N',
  BUDGETRELEVANT                   CHAR(1) default 'N',
  CHANGESPERWEEK                   CHAR(1) default 'N',
  CHARGEOVERUSE                    CHAR(1) default 'N',
  CHARGERENTINACTIVESEASON         CHAR(1) default 'N',
  CHARGERESVALUENEWONLY            CHAR(1) default 'N',
  CLEANCOUNT                       CHAR(1) default 'N',
  CODEUNIQUELY                     CHAR(1) default 'N',
  CUSTOMERRELATED                  CHAR(1) default 'N',
  DELIVERREPLACEQTY                CHAR(1) default 'N',
  INVWASHBASEDONSOIL               CHAR(1) default 'N',
  INVOICEFREQRELATEDRENTPRICE      CHAR(1) default 'N',
  MINRESIDUALVALUEAMOUNT           CHAR(1) default 'N',
  ONSITEINVENTORYCOUNT             CHAR(1) default 'N',
  RENTPRICEFREQUENCY               CHAR(1) default 'N',
  RETURNSTOCKALLOWED               CHAR(1) default 'N',
  STRAIGHTEVENEXCHANGE             CHAR(1) default 'N',
  CLIENTFILTERSTANDARD             CHAR(1),
  CODELABELLAYOUT_ID               NUMBER(19),
  NAMELABELLAYOUT_ID               NUMBER(19),
  ORDERVIAWEB                      CHAR(1),
  WOL_ID                           NUMBER(19),
  AUTOSOIL                         NUMBER,
  INTERNALPROCESSINGBU_ID          NUMBER(19),
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_PRODUCTLISTPERCUSTOMER;

-- Wash and rent discounts of product list entries (PricesPDHelper)
create table CUSTOMERWASHDISCOUNT (
  CUSTOMERWASHDISCOUNT_ID          NUMBER(19) primary key,
  PRODUCTLISTPERCUSTOMER_ID        NUMBER(19) not null,
  GENERALPRICELIST_ID              NUMBER(19),
  PRIORITY                         NUMBER,
  STARTDATE                        DATE,
  DISCOUNT                         NUMBER,
  TYPEOFRENT                       NUMBER,
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_CUSTOMERWASHDISCOUNT;

create table CUSTOMERRENTDISCOUNT (
  CUSTOMERRENTDISCOUNT_ID          NUMBER(19) primary key,
  PRODUCTLISTPERCUSTOMER_ID        NUMBER(19) not null,
  GENERALPRICELIST_ID              NUMBER(19),
  PRIORITY                         NUMBER,
  STARTDATE                        DATE,
  DISCOUNT                         NUMBER,
  TYPEOFRENT                       NUMBER,
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_CUSTOMERRENTDISCOUNT;

-- Customerspecialchargeprice (PDCustomerSpecialChargePrice)
create table CUSTOMERSPECIALCHARGEPRICE (
  CUSTOMERSPECIALCHARGEPRICE_ID    NUMBER(19) primary key,
  CUSTOMER_ID                      NUMBER(19),
  SPECIALCHARGE_ID                 NUMBER(19),
  STARTDATE                        DATE,
  PRICE                            NUMBER,
  PERCENTAGE                       NUMBER,
  MINIMUMAMOUNT                    NUMBER,
  MAXIMUMAMOUNT                    NUMBER,
  CREATIONUSER_ID                  NUMBER(19),
  CREATIONTIMESTAMP                TIMESTAMP,
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_CUSTOMERSPECIALCHARGEPRICE;

-- Generalpricelist (PDGeneralPriceList)
create table GENERALPRICELIST (
  GENERALPRICELIST_ID              NUMBER(19) primary key,
  CODE                             VARCHAR2(30),
  DESCRIPTION                      VARCHAR2(100),
  PRICETYPE                        NUMBER,
  USAGE                            NUMBER,
  CURRENCY_ID                      NUMBER(19),
  CHAIN_ID                         NUMBER(19),
  ACTIVE                           CHAR(1) default 'N',
  AUTOPRICEUPDATE                  CHAR(1) default 'N',
  PRICEINDEXCODE                   VARCHAR2(10),
  PRICEUPDATELOCKDATE              DATE,
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_GENERALPRICELIST;

-- Generalwashprice (PDGeneralWashPrice)
create table GENERALWASHPRICE (
  GENERALWASHPRICE_ID              NUMBER(19) primary key,
  GENERALPRICELIST_ID              NUMBER(19),
  PRODUCT_ID                       NUMBER(19),
  SIZEDEFINITION_ID                NUMBER(19),
  FINISHINGMETHOD_ID               NUMBER(19),
  PRICETYPE                        NUMBER,
  PRICE                            NUMBER,
  STARTDATE                        DATE,
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_GENERALWASHPRICE;

-- Generalrentprice (PDGeneralRentPrice)
create table GENERALRENTPRICE (
  GENERALRENTPRICE_ID              NUMBER(19) primary key,
  GENERALPRICELIST_ID              NUMBER(19),
  PRODUCT_ID                       NUMBER(19),
  SIZEDEFINITION_ID                NUMBER(19),
  FINISHINGMETHOD_ID               NUMBER(19),
  TYPEOFRENT                       NUMBER,
  CHANGESPERWEEK                   NUMBER,
  INVOICEFREQUENCYNUMBER           NUMBER(19),
  PRICE                            NUMBER,
  STARTDATE                        DATE,
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_GENERALRENTPRICE;

-- Generalreplacementprice (PDGeneralReplacementPrice)
create table GENERALREPLACEMENTPRICE (
  GENERALREPLACEMENTPRICE_ID       NUMBER(19) primary key,
  GENERALPRICELIST_ID              NUMBER(19),
  PRODUCT_ID                       NUMBER(19),
  SIZEDEFINITION_ID                NUMBER(19),
  PRICE                            NUMBER,
  STARTDATE                        DATE,
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_GENERALREPLACEMENTPRICE;

-- Generalsalesprice (PDGeneralSalesPrice)
create table GENERALSALESPRICE (
  GENERALSALESPRICE_ID             NUMBER(19) primary key,
  GENERALPRICELIST_ID              NUMBER(19),
  PRODUCT_ID                       NUMBER(19),
  SIZEDEFINITION_ID                NUMBER(19),
  PRICE                            NUMBER,
  STARTDATE                        DATE,
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_GENERALSALESPRICE;

-- Generalinsuranceprice (PDGeneralInsurancePrice)
create table GENERALINSURANCEPRICE (
  GENERALINSURANCEPRICE_ID         NUMBER(19) primary key,
  GENERALPRICELIST_ID              NUMBER(19),
  PRODUCT_ID                       NUMBER(19),
  SIZEDEFINITION_ID                NUMBER(19),
  FINISHINGMETHOD_ID               NUMBER(19),
  PRICE                            NUMBER,
  STARTDATE                        DATE,
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_GENERALINSURANCEPRICE;

-- Generalrepairprice (PDGeneralRepairPrice)
create table GENERALREPAIRPRICE (
  GENERALREPAIRPRICE_ID            NUMBER(19) primary key,
  GENERALPRICELIST_ID              NUMBER(19),
  REPAIRTYPE_ID                    NUMBER(19),
  PRICEPERMINUTE                   NUMBER,
  PRICE                            NUMBER,
  STARTDATE                        DATE,
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_GENERALREPAIRPRICE;

-- Contract (PDContract)
create table CONTRACT (
  CONTRACT_ID                      NUMBER(19) primary key,
  CODE                             VARCHAR2(30),
  DESCRIPTION                      VARCHAR2(100),
  ENDDATE                          DATE,
  PURCHASEORDERTYPE                NUMBER,
  CATEGORY                         NUMBER,
  CONTRACTTYPE_ID                  NUMBER(19),
  CURRENCY_ID                      NUMBER(19),
  OWNER                            VARCHAR2(60),
  STARTDATE                        DATE,
  ALLOWNONCONTRPRODMULTICUST       CHAR(1),
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_CONTRACT;

-- Customers of contracts (read by PDContract, PDContractProduct, PDContractPurchaseOrder,
-- CustomerPDHelper)
create table CONTRACTCUSTOMER (
  CONTRACTCUSTOMER_ID              NUMBER(19) primary key,
  CONTRACT_ID                      NUMBER(19) not null,
  CUSTOMER_LINK_ID                 NUMBER(19) not null,
  STARTDATE                        DATE,
  ENDDATE                          DATE,
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_CONTRACTCUSTOMER;

-- Attributes a contract enforces (PDContract.isContractAttributeEnforced)
create table CONTRACTATTRIBUTE (
  CONTRACT_ID                      NUMBER(19) not null,
  ATTRIBUTE_ID                     NUMBER(19) not null,
  ENFORCED                         CHAR(1) default 'N',
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP,
  primary key (CONTRACT_ID, ATTRIBUTE_ID)
);

-- Contractproduct (PDContractProduct)
create table CONTRACTPRODUCT (
  CONTRACTPRODUCT_ID               NUMBER(19) primary key,
  CONTRACT_ID                      NUMBER(19),
  PRODUCT_ID                       NUMBER(19),
  SIZEDEFINITION_ID                NUMBER(19),
  FINISHINGMETHOD_ID               NUMBER(19),
  BILLINGMETHOD                    NUMBER,
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_CONTRACTPRODUCT;

-- Product (PDProduct)
create table PRODUCT (
  PRODUCT_ID                       NUMBER(19) primary key,
  CODE                             VARCHAR2(30),
  SHORTDESCRIPTION                 VARCHAR2(60),
  PRODUCTGROUP_ID                  NUMBER(19),
  PARENTPRODUCT_ID                 NUMBER(19),
  SUPPLIER_ID                      NUMBER(19),
  FABRIC_ID                        NUMBER(19),
  DEFAULTSALESGRADE_ID             NUMBER(19),
  TYPEOFMERCHANDISE                NUMBER,
  SOILCOUNTMETHOD                  NUMBER,
  EXCHANGEMETHOD                   NUMBER,
  PACKTYPE                         NUMBER,
  PACKINGSEQUENCE                  NUMBER,
  MINIMUMTURNAROUND                NUMBER,
  EANNUMBER                        NUMBER(19),
  THEORETICALWEIGHT                NUMBER,
  AUTOREPLACEMENT                  NUMBER,
  ACTIVE                           CHAR(1) default 'N',
  MODEL                            CHAR(1) default 'N',
  PACK                             CHAR(1) default 'N',
  STOREACTIVESTOCKLOCATION         CHAR(1) default 'N',
  UNIQUEPOOLITEM                   CHAR(1) default 'N',
  ALTERNATIVESIZERESERVATION       CHAR(1) default 'N',
  WASHTURNOVERGROUP_ID             NUMBER(19),
  WASHCOGTURNOVERGROUP_ID          NUMBER(19),
  RENTTURNOVERGROUP_ID             NUMBER(19),
  RENTNOTRETTURNOVERGROUP_ID       NUMBER(19),
  SALESTURNOVERGROUP_ID            NUMBER(19),
  REPLACEMENTTURNOVERGROUP_ID      NUMBER(19),
  LOSSTURNOVERGROUP_ID             NUMBER(19),
  LOANTURNOVERGROUP_ID             NUMBER(19),
  ADVANCETURNOVERGROUP_ID          NUMBER(19),
  CORRECTIONSTURNOVERGROUP_ID      NUMBER(19),
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_PRODUCT;

create table PRODUCT_DESC (
  PRODUCT_ID                       NUMBER(19) not null,
  LANGUAGE_ID                      NUMBER(19) not null,
  DESCRIPTION                      VARCHAR2(100),
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP,
  primary key (PRODUCT_ID, LANGUAGE_ID)
);

-- Finishingmethod (PDFinishingMethod)
create table FINISHINGMETHOD (
  FINISHINGMETHOD_ID               NUMBER(19) primary key,
  CODE                             VARCHAR2(30),
  PRICEFACTOR                      NUMBER,
  ACTIVE                           CHAR(1) default 'N',
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_FINISHINGMETHOD;

create table FINISHINGMETHOD_DESC (
  FINISHINGMETHOD_ID               NUMBER(19) not null,
  LANGUAGE_ID                      NUMBER(19) not null,
  DESCRIPTION                      VARCHAR2(100),
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP,
  primary key (FINISHINGMETHOD_ID, LANGUAGE_ID)
);

-- Sizedefinition (PDSizeDefinition)
create table SIZEDEFINITION (
  SIZEDEFINITION_ID                NUMBER(19) primary key,
  CODE                             VARCHAR2(30),
  LEGACYSIZECODE                   VARCHAR2(10),
  WIDTH                            VARCHAR2(10),
  LENGTH                           VARCHAR2(10),
  USEDFOREMBLEM                    CHAR(1) default 'N',
  UNFINISHEDLENGTH                 CHAR(1) default 'N',
  UNFINISHEDSIZEDEFINITION_ID      NUMBER(19),
  SIZEBILLINGGROUP_ID              NUMBER(19),
  CUSTOMSIZE                       CHAR(1),
  SIZEGROUPINGCODE_ID              NUMBER(19),
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_SIZEDEFINITION;

create table SIZEDEFINITION_DESC (
  SIZEDEFINITION_ID                NUMBER(19) not null,
  LANGUAGE_ID                      NUMBER(19) not null,
  DESCRIPTION                      VARCHAR2(100),
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP,
  primary key (SIZEDEFINITION_ID, LANGUAGE_ID)
);

-- Weighingcategory (PDWeighingCategory)
create table WEIGHINGCATEGORY (
  WEIGHINGCATEGORY_ID              NUMBER(19) primary key,
  CODE                             VARCHAR2(30),
  ACTIVE                           CHAR(1) default 'N',
  TURNOVERGROUP_ID                 NUMBER(19),
  ACTIVITY_ID                      NUMBER(19),
  WEIGHINGUSE                      NUMBER,
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP
);
create sequence SEQ_WEIGHINGCATEGORY;

create table WEIGHINGCATEGORY_DESC (
  WEIGHINGCATEGORY_ID              NUMBER(19) not null,
  LANGUAGE_ID                      NUMBER(19) not null,
  DESCRIPTION                      VARCHAR2(100),
  SYSTEMUSER_ID                    NUMBER(19),
  TIMESTAMP                        TIMESTAMP,
  primary key (WEIGHINGCATEGORY_ID, LANGUAGE_ID)
);


-- ---------------------------------------------------------------- customer, contract and product processing

-- Logs of a process log job: the messages of one log file when process logs go to the database
create table ABSLOGPROCESSJOBPART (
  ABSLOGPROCESSJOBPART_ID NUMBER(19) primary key,
  ABSLOGPROCESSJOB_ID     NUMBER(19) not null,
  LOGNAME                 VARCHAR2(200),
  LOGTEXT                 CLOB,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_ABSLOGPROCESSJOBPART;

-- Rag reasons, each booked under a reason code
create table RAGREASON (
  RAGREASON_ID            NUMBER(19) primary key,
  CODE                    VARCHAR2(20) not null,
  REASONCODE_ID           NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_RAGREASON;

-- Items taken out of circulation, with their rag reason (ABSLOGPROCESSJOBPART_ID: the log of the
-- process that ragged them)
create table RAGGEDITEM (
  RAGGEDITEM_ID           NUMBER(19) primary key,
  UNIQUEITEM_ID           NUMBER(19) not null,
  RAGREASON_ID            NUMBER(19),
  RAGDATE                  TIMESTAMP,
  ABSLOGPROCESSJOBPART_ID NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_RAGGEDITEM;

-- The Oracle packages PACK_WIC and PACK_CONTRACT as H2 aliases (stubs: obvatia.stubs.db.PackWic,
-- obvatia.stubs.db.PackContract)
create schema if not exists PACK_WIC;
create alias if not exists PACK_WIC.ENFORCEWICCOMPLIANCYCPTOPLPC for "obvatia.stubs.db.PackWic.enforceWICCompliancyCPToPLPC";
create schema if not exists PACK_CONTRACT;
create alias if not exists PACK_CONTRACT.REPLACEPURCHASEORDER for "obvatia.stubs.db.PackContract.replacePurchaseOrder";

-- Per contract and component group (GROUPNUMBER) the rule by which its customers comply with it
create table CONTRACTCOMPLIANCY (
  CONTRACTCOMPLIANCY_ID   NUMBER(19) primary key,
  CONTRACT_ID             NUMBER(19) not null,
  GROUPNUMBER              NUMBER(19) not null,
  COMPLIANCYRULE          NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CONTRACTCOMPLIANCY;

-- The standard inventory per wearer a contract gives for a product, size and finishing method
create table CONTRACTSTDINVENTORY (
  CONTRACTSTDINVENTORY_ID NUMBER(19) primary key,
  CONTRACT_ID             NUMBER(19) not null,
  PRODUCT_ID              NUMBER(19),
  SIZEDEFINITION_ID       NUMBER(19),
  FINISHINGMETHOD_ID      NUMBER(19),
  INVENTORY               NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CONTRACTSTDINVENTORY;

-- The contract customers a contract purchase order is for
create table CONTRACTPOCUSTOMER (
  CONTRACTPURCHASEORDER_ID NUMBER(19) not null,
  CONTRACTCUSTOMER_ID     NUMBER(19) not null,
  STARTDATE                DATE,
  ENDDATE                  DATE,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (CONTRACTPURCHASEORDER_ID, CONTRACTCUSTOMER_ID)
);

-- The license languages, kept in step with LANGUAGES by code
create table LICENSE_LANGUAGES (
  LICENSE_LANGUAGE_ID     NUMBER(19) primary key,
  CODE                    VARCHAR2(10) not null,
  DESCRIPTION             VARCHAR2(100),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_LICENSE_LANGUAGES;

-- The special charges charged to the cost centers of customers
create table COSTCENTERSPECIALCHARGE (
  COSTCENTERSPECIALCHARGE_ID NUMBER(19) primary key,
  COSTCENTER_ID           NUMBER(19),
  CUSTOMER_ID             NUMBER(19),
  SPECIALCHARGE_ID        NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_COSTCENTERSPECIALCHARGE;

-- Delivery schemes: every FREQUENCY weeks from week OFFSETWEEK; of one customer (CUSTOMER_ID) or general
create table DELIVERYSCHEME (
  DELIVERYSCHEME_ID       NUMBER(19) primary key,
  CODE                    VARCHAR2(20) not null,
  DESCRIPTION             VARCHAR2(100),
  FREQUENCY               NUMBER,
  OFFSETWEEK              NUMBER,
  DEFAULTSCHEME           CHAR(1),
  CUSTOMER_ID             NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_DELIVERYSCHEME;


-- The sorting definition of a customer (module KLHCUSTOM), one row per customer
create table CUSTOMERSORTINGDEFINITION (
  CUSTOMER_ID             NUMBER(19) primary key,
  ALTSORTINGSTACKCHANGE   CHAR(1) default 'N',
  STACKCHANGEPERPIECE     CHAR(1) default 'N',
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);

-- Suppliers (SUPPLIERTYPE: external or internal); DEFAULTDELIVERYDAYS follows their latest SUPPLIERDELDAY
create table SUPPLIER (
  SUPPLIER_ID             NUMBER(19) primary key,
  SUPPLIERNUMBER           NUMBER(19),
  NAME                    VARCHAR2(200),
  CURRENCY_ID             NUMBER(19),
  SUPPLIERTYPE            NUMBER,
  DATEACTIVE              DATE,
  DATEINACTIVE            DATE,
  SUPPLYINGSTOCKROOM_ID   NUMBER(19),
  DEFAULTDELIVERYDAYS     NUMBER,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_SUPPLIER;

-- The sort address of a product and size per plant (module AMTSORT)
create table SORTADDRESSPERPRODUCTSIZE (
  PLANT_ID                NUMBER(19) not null,
  PRODUCT_ID              NUMBER(19) not null,
  SIZEDEFINITION_ID       NUMBER(19) not null,
  SORTADDRESS             VARCHAR2(30),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (PLANT_ID, PRODUCT_ID, SIZEDEFINITION_ID)
);

-- The sort address of a product and finishing method per plant (module AMTSORT)
create table SORTADDRESSPERPRODUCTFM (
  PLANT_ID                NUMBER(19) not null,
  PRODUCT_ID              NUMBER(19) not null,
  FINISHINGMETHOD_ID      NUMBER(19) not null,
  SORTADDRESS             VARCHAR2(30),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (PLANT_ID, PRODUCT_ID, FINISHINGMETHOD_ID)
);

-- The products and sizes a supplier product delivers
create table PRODUCTSIZEPERSUPPRODUCT (
  PRODUCTSIZEPERSUPPRODUCT_ID NUMBER(19) primary key,
  SUPPLIERPRODUCT_ID      NUMBER(19) not null,
  PRODUCT_ID              NUMBER(19),
  SIZEDEFINITION_ID       NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_PRODUCTSIZEPERSUPPRODUCT;

-- Purchase prices of supplier products, each from its start date on
create table SUPPLIERPRODUCTPRICE (
  SUPPLIERPRODUCTPRICE_ID NUMBER(19) primary key,
  SUPPLIERPRODUCT_ID      NUMBER(19) not null,
  PURCHASEPRICE           NUMBER,
  STARTDATE                DATE,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_SUPPLIERPRODUCTPRICE;

-- Volume discount prices of supplier products: the purchase price from MINIMUMQUANTITY on
create table SUPPLIERPRODVOLUMEDISCOUNTPRICE (
  SUPPLIERPRODVOLUMEDISCOUNTPRICE_ID NUMBER(19) primary key,
  SUPPLIERPRODUCT_ID      NUMBER(19) not null,
  MINIMUMQUANTITY         NUMBER,
  PRICE                   NUMBER,
  STARTDATE                DATE,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_SUPPLIERPRODVOLUMEDISCOUNTPRICE;

-- The products (size, finishing method, optionally one wearer) a contract purchase order is limited to
create table CONTRACTPURCHASEORDERLINE (
  CONTRACTPURCHASEORDERLINE_ID NUMBER(19) primary key,
  CONTRACTPURCHASEORDER_ID NUMBER(19) not null,
  PRODUCT_LINK_ID         NUMBER(19),
  SIZEDEFINITION_LINK_ID  NUMBER(19),
  FINISHINGMETHOD_ID      NUMBER(19),
  WEARER_ID               NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CONTRACTPURCHASEORDERLINE;

-- The compartments of machines
create table MACHINECOMPARTMENT (
  MACHINECOMPARTMENT_ID   NUMBER(19) primary key,
  MACHINE_ID              NUMBER(19) not null,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_MACHINECOMPARTMENT;

-- The washing processes a machine runs
create table MACHINEWASHINGPROCESS (
  MACHINEWASHINGPROCESS_ID NUMBER(19) primary key,
  MACHINE_ID              NUMBER(19) not null,
  WASHINGPROCESS_ID       NUMBER(19),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_MACHINEWASHINGPROCESS;

-- Machine types
create table MACHINETYPE (
  MACHINETYPE_ID          NUMBER(19) primary key,
  DESCRIPTION             VARCHAR2(200),
  ALLOWONCLEANROOMBATCHES CHAR(1),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_MACHINETYPE;

-- Which product list lines (PLPC) come from which contract product
create table CONTRACTPRODUCTPLPC (
  CONTRACTPRODUCT_ID      NUMBER(19) not null,
  PRODUCTLISTPERCUSTOMER_ID NUMBER(19) not null,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP,
  primary key (CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID)
);

-- Customer specific wash prices of product list lines (PRICETYPE: type of wash)
create table CUSTOMERWASHPRICE (
  CUSTOMERWASHPRICE_ID    NUMBER(19) primary key,
  PRODUCTLISTPERCUSTOMER_ID NUMBER(19),
  PRICETYPE               NUMBER,
  PRICE                   NUMBER,
  STARTDATE                DATE,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CUSTOMERWASHPRICE;

-- Customer specific rent prices of product list lines, per type of rent and changes per week
create table CUSTOMERRENTPRICE (
  CUSTOMERRENTPRICE_ID    NUMBER(19) primary key,
  PRODUCTLISTPERCUSTOMER_ID NUMBER(19),
  TYPEOFRENT              NUMBER,
  CHANGESPERWEEK          NUMBER,
  INVOICEFREQUENCYNUMBER   NUMBER(19),
  MAXINVENTORY            NUMBER,
  COEFFICIENT             NUMBER,
  PRICE                   NUMBER,
  STARTDATE                DATE,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CUSTOMERRENTPRICE;

-- Customer specific sales prices of products and sizes
create table CUSTOMERSALESPRICE (
  CUSTOMERSALESPRICE_ID   NUMBER(19) primary key,
  CUSTOMER_ID             NUMBER(19),
  PRODUCT_ID              NUMBER(19),
  SIZEDEFINITION_ID       NUMBER(19),
  PRICE                   NUMBER,
  STARTDATE                DATE,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CUSTOMERSALESPRICE;

-- Customer specific replacement prices of products and sizes
create table CUSTOMERREPLACEMENTPRICE (
  CUSTOMERREPLACEMENTPRICE_ID NUMBER(19) primary key,
  PRODUCTLISTPERCUSTOMER_ID NUMBER(19),
  CUSTOMER_ID             NUMBER(19),
  PRODUCT_ID              NUMBER(19),
  SIZEDEFINITION_ID       NUMBER(19),
  PRICE                   NUMBER,
  STARTDATE                DATE,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CUSTOMERREPLACEMENTPRICE;

-- Customer specific repair prices, fixed and per minute, per repair type
create table CUSTOMERREPAIRPRICE (
  CUSTOMERREPAIRPRICE_ID  NUMBER(19) primary key,
  CUSTOMER_ID             NUMBER(19),
  REPAIRTYPE_ID           NUMBER(19),
  PRICEPERMINUTE          NUMBER,
  PRICE                   NUMBER,
  STARTDATE                DATE,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CUSTOMERREPAIRPRICE;

-- Customer specific weight prices per weighing category and invoice method (2 soil, 3 clean)
create table CUSTOMERWEIGHTPRICE (
  CUSTOMERWEIGHTPRICE_ID  NUMBER(19) primary key,
  CUSTOMER_ID             NUMBER(19),
  WEIGHINGCATEGORY_ID     NUMBER(19),
  INVOICEMETHOD           NUMBER,
  PRICE                   NUMBER,
  STARTDATE                DATE,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CUSTOMERWEIGHTPRICE;

-- Customer specific residential rent prices per product, size and finishing method
create table CUSTOMERRESIDENTIALRENTPRICE (
  CUSTOMERRESIDENTIALRENTPRICE_ID NUMBER(19) primary key,
  CUSTOMER_ID             NUMBER(19),
  PRODUCT_ID              NUMBER(19),
  SIZEDEFINITION_ID       NUMBER(19),
  FINISHINGMETHOD_ID      NUMBER(19),
  PRICE                   NUMBER,
  STARTDATE                DATE,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CUSTOMERRESIDENTIALRENTPRICE;

-- Customer specific service event prices per type of service event
create table CUSTOMERSERVICEEVENTPRICE (
  CUSTOMERSERVICEEVENTPRICE_ID NUMBER(19) primary key,
  CUSTOMER_ID             NUMBER(19),
  TYPE                    NUMBER,
  PRICE                   NUMBER,
  STARTDATE                DATE,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CUSTOMERSERVICEEVENTPRICE;

-- Budget protection prices of general price lists per product, size and component (PRICECOMPONENT 1..6)
create table GENERALBGPROTECTIONPRICE (
  GENERALBGPROTECTIONPRICE_ID NUMBER(19) primary key,
  GENERALPRICELIST_ID     NUMBER(19),
  PRODUCT_ID              NUMBER(19),
  SIZEDEFINITION_ID       NUMBER(19),
  PRICECOMPONENT          NUMBER,
  PRICE                   NUMBER,
  STARTDATE                DATE,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_GENERALBGPROTECTIONPRICE;

-- Special charge prices of general price lists
create table GENERALSPECIALCHARGEPRICE (
  GENERALSPECIALCHARGEPRICE_ID NUMBER(19) primary key,
  GENERALPRICELIST_ID     NUMBER(19),
  SPECIALCHARGE_ID        NUMBER(19),
  PRICE                   NUMBER,
  STARTDATE                DATE,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_GENERALSPECIALCHARGEPRICE;

-- Prices of the lines of customer emblem templates
create table EMBLEMTEMPLATELINEPRICE (
  EMBLEMTEMPLATELINEPRICE_ID NUMBER(19) primary key,
  EMBLEMTEMPLATELINE_ID   NUMBER(19),
  PRICE                   NUMBER,
  STARTDATE                DATE,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_EMBLEMTEMPLATELINEPRICE;

-- Rent prices of wearer employments
create table WEAREREMPPRICE (
  WEAREREMPPRICE_ID       NUMBER(19) primary key,
  WEAREREMPLOYMENT_ID     NUMBER(19),
  PRICE                   NUMBER,
  STARTDATE                DATE,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_WEAREREMPPRICE;

-- Rent prices of wearer inventory lines
create table WEARERINVPRICE (
  WEARERINVPRICE_ID       NUMBER(19) primary key,
  WEARERINVENTORY_ID      NUMBER(19),
  PRICE                   NUMBER,
  STARTDATE                DATE,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_WEARERINVPRICE;

-- Customer specific budget protection prices per product, size and component
create table CUSTOMERBGPROTECTIONPRICE (
  CUSTOMERBGPROTECTIONPRICE_ID NUMBER(19) primary key,
  CUSTOMER_ID             NUMBER(19),
  PRODUCT_ID              NUMBER(19),
  SIZEDEFINITION_ID       NUMBER(19),
  PRICECOMPONENT          NUMBER,
  CREATIONTIMESTAMP        TIMESTAMP,
  PRICE                   NUMBER,
  STARTDATE                DATE,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CUSTOMERBGPROTECTIONPRICE;

-- Garment insurance prices of customers per product and size
create table PLPCINSURANCEPRICE (
  PLPCINSURANCEPRICE_ID   NUMBER(19) primary key,
  CUSTOMER_ID             NUMBER(19),
  PRODUCT_ID              NUMBER(19),
  SIZEDEFINITION_ID       NUMBER(19),
  CREATIONTIMESTAMP        TIMESTAMP,
  PRICE                   NUMBER,
  STARTDATE                DATE,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_PLPCINSURANCEPRICE;

-- The contracts of a customer with their period; ANIVERSARYPRICE 'Y': prices fixed until the
-- anniversary of the contract, so price updates leave the customer out
create table CONTRACTSPERCUSTOMER (
  CONTRACTSPERCUSTOMER_ID NUMBER(19) primary key,
  CUSTOMER_ID             NUMBER(19) not null,
  CONTRACT_ID             NUMBER(19),
  STARTDATE                DATE,
  ENDDATE                  DATE,
  ANIVERSARYPRICE         CHAR(1) default 'N',
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CONTRACTSPERCUSTOMER;


-- The delivery days of a product list line (DAY_ID 1 Monday .. 7 Sunday), with its delivery scheme
create table PRODUCTDELIVERYDAY (
  PRODUCTLISTPERCUSTOMER_ID NUMBER(19) not null,
  DAY_ID                   NUMBER(19) not null,
  DELIVERYSCHEME_ID        NUMBER(19),
  SYSTEMUSER_ID            NUMBER(19),
  TIMESTAMP                TIMESTAMP,
  primary key (PRODUCTLISTPERCUSTOMER_ID, DAY_ID)
);

-- The conversion of old items to new ones (STATUS 1 pending, 2 done; MARKEDASINACTIVE 'Y': the old
-- product is inactivated after its conversion)
create table OLDITEMTONEWITEM (
  OLDITEMTONEWITEM_ID      NUMBER(19) primary key,
  OLDPRODUCT_ID            NUMBER(19) not null,
  OLDSIZEDEFINITION_ID     NUMBER(19),
  OLDFINISHINGMETHOD_ID    NUMBER(19),
  NEWPRODUCT_ID            NUMBER(19) not null,
  NEWSIZEDEFINITION_ID     NUMBER(19),
  NEWFINISHINGMETHOD_ID    NUMBER(19),
  MARKEDASINACTIVE         CHAR(1) default 'N',
  STATUS                   NUMBER default 1,
  SYSTEMUSER_ID            NUMBER(19),
  TIMESTAMP                TIMESTAMP
);
create sequence SEQ_OLDITEMTONEWITEM;

-- The tables an item conversion converts (TABLETYPE 1 product, 2 product and size, 3 product,
-- size and finishing method)
create table CONVERTPRODUCTTABLELIST (
  TABLENAME                VARCHAR2(30) primary key,
  TABLETYPE                NUMBER not null,
  SEQUENCENUMBER           NUMBER(19)
);

-- Container bills: the billing of the containers of a type at a distribution point of a customer
create table CONTAINERBILLPERCUSTOMER (
  CONTAINERBILLPERCUSTOMER_ID NUMBER(19) primary key,
  CUSTOMER_ID             NUMBER(19),
  DISTRIBUTIONPOINT_ID    NUMBER(19),
  CONTAINERTYPE_ID        NUMBER(19),
  STARTDATE               DATE,
  ENDDATE                 DATE,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CONTAINERBILLPERCUSTOMER;

-- Container rents at customers, from delivery to return (FROMPACKINGNOTE N: started for containers already on site)
create table CONTAINERRENT (
  CONTAINERRENT_ID        NUMBER(19) primary key,
  CONTAINER_ID            NUMBER(19),
  CONTAINERBILLPERCUSTOMER_ID NUMBER(19),
  DISTRIBUTIONPOINT_ID    NUMBER(19),
  DELIVERYDATE            DATE,
  RETURNDATE              DATE,
  FROMPACKINGNOTE         CHAR(1),
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CONTAINERRENT;

-- Container charges at customers (TYPE 1 delivery, 2 return)
create table CONTAINERCHARGE (
  CONTAINERCHARGE_ID      NUMBER(19) primary key,
  CONTAINER_ID            NUMBER(19),
  CONTAINERBILLPERCUSTOMER_ID NUMBER(19),
  DISTRIBUTIONPOINT_ID    NUMBER(19),
  TYPE                    NUMBER,
  CHARGECREATEDDATE       DATE,
  SYSTEMUSER_ID           NUMBER(19),
  TIMESTAMP               TIMESTAMP
);
create sequence SEQ_CONTAINERCHARGE;

-- The prices of a container bill by charge type (1 delivery, 2 return, 3 rent per day)
create table CUSTOMERCONTAINERPRICE (
  CUSTOMERCONTAINERPRICE_ID   NUMBER(19) primary key,
  CONTAINERBILLPERCUSTOMER_ID NUMBER(19) not null,
  CHARGETYPE               NUMBER not null,
  PRICE                    NUMBER,
  STARTDATE                DATE,
  SYSTEMUSER_ID            NUMBER(19),
  TIMESTAMP                TIMESTAMP
);
create sequence SEQ_CUSTOMERCONTAINERPRICE;
-- Automatic soil quantities per product list line and day
create table AUTOSOILQUANTITY (
  AUTOSOILQUANTITY_ID            NUMBER(19) primary key,
  PRODUCTLISTPERCUSTOMER_ID      NUMBER(19),
  DAY_ID                         NUMBER(19),
  QUANTITY                       NUMBER,
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_AUTOSOILQUANTITY;

-- Chains of customers (INTERNALCALCPERCENTAGE*: internal calculation percentages)
create table CHAIN (
  CHAIN_ID                       NUMBER(19) primary key,
  CODE                           VARCHAR2(100),
  NAME                           VARCHAR2(100),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP,
  INTERNALCALCPERCENTAGELOG      NUMBER,
  INTERNALCALCPERCENTAGECOG      NUMBER
);
create sequence SEQ_CHAIN;

-- Garment settings component of a contract
create table CONTRACTCOMPONENTGRMSETTINGS (
  CONTRACT_ID                    NUMBER(19) primary key,
  ALLOWAUTOMATICSALES            CHAR(1),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP,
  NAMELABELLAYOUT_ID             NUMBER(19),
  WEARERINVENTORYCONTROL         NUMBER
);

-- Miscellaneous component of a contract
create table CONTRACTCOMPONENTMISC (
  CONTRACT_ID                    NUMBER(19) primary key,
  CUSTOMERRELATED                NUMBER,
  SOILCOUNT                      CHAR(1),
  INTERNETORDERING               CHAR(1),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP,
  AUTOSOILPERCENTAGE             NUMBER,
  RAATEMPLATEHEADER_ID           NUMBER(19)
);

-- Non-garment charges component of a contract
create table CONTRACTCOMPONENTNONGRMCHARGES (
  CONTRACT_ID                    NUMBER(19) primary key,
  CHARGERESIDUALVALUE            CHAR(1),
  CHARGELOSSCHARGE               CHAR(1),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);

-- Brands of a contract customer
create table CONTRACTCUSTOMERBRAND (
  CONTRACTCUSTOMER_ID            NUMBER(19),
  CONTRACTBRAND_ID               NUMBER(19),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);

-- Invoice line types a contract purchase order is limited to
create table CONTRACTPOINVOICELINETYPE (
  CONTRACTPURCHASEORDER_ID       NUMBER(19),
  INVOICELINETYPE_ID             NUMBER(19),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP,
  primary key (CONTRACTPURCHASEORDER_ID, INVOICELINETYPE_ID)
);

-- Links from primary to secondary contracts
create table CONTRACTPRIMARYTOSECLINK (
  SECONDARYCONTRACT_ID           NUMBER(19),
  PRIMARYCONTRACT_ID             NUMBER(19),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);

-- Additional billing settings of a contract product
create table CONTRACTPRODUCTADDBILLING (
  CONTRACTPRODUCT_ID             NUMBER(19) primary key,
  SEASONTYPE_ID                  NUMBER(19),
  SEASONALRENT                   NUMBER,
  CHARGEWASHINACTIVESEASON       CHAR(1),
  RESIDUALVALUESCHEME_ID         NUMBER(19),
  SRCMETHOD                      NUMBER,
  SRCPERCENTAGESOILCOUNT         NUMBER,
  SRCPERCENTAGEINVENTORY         NUMBER,
  SRCPERCENTAGEBILLEDQTY         NUMBER,
  DELIVERREPLACEMENTQTY          CHAR(1),
  SRCFREQUENCY                   NUMBER,
  SRCCHARGERENT                  NUMBER,
  SHOWFOCRENTONINVOICE           CHAR(1),
  RESETRVUPONREISSUE             NUMBER,
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);

-- Wearer inventory control of a contract product
create table CONTRACTPRODUCTWIC (
  CONTRACTPRODUCT_ID             NUMBER(19) primary key,
  CONTROLMAXINVENTORY            NUMBER,
  CONTROLCIRCINVENTORYPERC       NUMBER,
  COMPLIANCYRULE                 NUMBER,
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);

-- Purchase orders of contracts
create table CONTRACTPURCHASEORDER (
  CONTRACTPURCHASEORDER_ID       NUMBER(19) primary key,
  CONTRACT_ID                    NUMBER(19),
  PURCHASEORDERNUMBER            VARCHAR2(100),
  STARTDATE                      DATE,
  EXPIRATIONDATE                 DATE,
  VALUE                          NUMBER,
  INVOICEDAMOUNT                 NUMBER,
  WARNPERCENTAGE                 NUMBER,
  WARNDAYS                       NUMBER,
  CLOSEACTION                    NUMBER,
  MAXPERCENTAGE                  NUMBER,
  INVOICELINETYPESPERPO          CHAR(1),
  BUSINESSUNIT_ID                NUMBER(19),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP,
  SINGLECUSTOMERPO               CHAR(1)
);
create sequence SEQ_CONTRACTPURCHASEORDER;

-- What a postal code lookup returns per country
create table COUNTRYPOSTALINFO (
  COUNTRY_ID                     NUMBER(19) primary key,
  PCRETURNSSTATE                 CHAR(1),
  PCRETURNSCOUNTY                CHAR(1),
  PCRETURNSCITY                  CHAR(1),
  PCRETURNSSTREET                CHAR(1),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);

-- Currencies
create table CURRENCY (
  CURRENCY_ID                    NUMBER(19) primary key,
  CODE                           VARCHAR2(100),
  DESCRIPTION                    VARCHAR2(100),
  EXCHANGERATE                   NUMBER,
  DECIMALS                       NUMBER,
  INVOICEAMOUNTDECIMALS          NUMBER,
  ROUNDTOTALINVOICEAMOUNT        NUMBER,
  ROUNDINGMETHOD                 NUMBER,
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_CURRENCY;

-- Cash delay charges of customers
create table CUSTOMERCASHDELAYCHARGE (
  CUSTOMERCASHDELAYCHARGE_ID     NUMBER(19) primary key,
  CUSTOMER_ID                    NUMBER(19),
  PRICE                          NUMBER,
  STARTDATE                      DATE,
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_CUSTOMERCASHDELAYCHARGE;

-- Customer clusters
create table CUSTOMERCLUSTER (
  CLUSTER_ID                     NUMBER(19) primary key,
  CODE                           VARCHAR2(100),
  DESCRIPTION                    VARCHAR2(100),
  INVOICEFREQUENCY_ID            NUMBER(19),
  ACTIVE                         CHAR(1),
  FINANCIALCLUSTER               CHAR(1),
  FINANCIALYEARSTART             NUMBER,
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_CUSTOMERCLUSTER;

-- The customers of each cluster
create table CUSTOMERSPERCLUSTER (
  CUSTOMER_ID                    NUMBER(19) not null,
  CLUSTER_ID                     NUMBER(19) not null,
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP,
  primary key (CUSTOMER_ID, CLUSTER_ID)
);

-- Container types of customers
create table CUSTOMERCONTAINERTYPE (
  CUSTOMERCONTAINERTYPE_ID       NUMBER(19) primary key,
  CUSTOMER_ID                    NUMBER(19),
  CONTAINERTYPE_ID               NUMBER(19),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP,
  MAXTHEORETICALWEIGHT           NUMBER
);
create sequence SEQ_CUSTOMERCONTAINERTYPE;

-- Extra settings of customers, one row per customer
create table CUSTOMEREXTRAINFO (
  CUSTOMER_ID                    NUMBER(19) primary key,
  STORENUMBER                    VARCHAR2(100),
  MYUNIFORMASSISTALLOW           CHAR(1),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP,
  SPECIALSIZECHARGE              CHAR(1),
  MERCHANDISEBUYOUTCHARGE        CHAR(1),
  GUARANTEEDMINIMUMDELIVERY      CHAR(1),
  CHARGEEXCHANGECHARGE           CHAR(1),
  RAONSITEDELIVERYSCAN           CHAR(1),
  RAATEMPLATEHEADER_ID           NUMBER(19),
  SALESNOTEPOMANDATORY           CHAR(1),
  CLEANROOMCUSTOMERTYPE_ID       NUMBER(19),
  STERILIZATIONEXPIRATIONPERIOD  NUMBER,
  WEARERINVENTORYCONTROL         NUMBER
);

-- Garment charge settings of customers, one row per customer
create table CUSTOMERGARMENTCHARGES (
  CUSTOMER_ID                    NUMBER(19) primary key,
  NOEMBLEMCHARGE1STINVOICE       CHAR(1),
  NOPREPCHARGE1STINVOICE         CHAR(1),
  DEFAULTBM1RENTCPWMAX           NUMBER,
  RENTCALCMETHODPOSITIVEMOVE     NUMBER,
  RENTCALCMETHODNEGATIVEMOVE     NUMBER,
  CHARGERENTFORLOSS              CHAR(1),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);

-- General settings of customers, one row per customer
create table CUSTOMERGENERAL (
  CUSTOMER_ID                    NUMBER(19) primary key,
  NONGARMENTCHARGERESIDUALVALUE  CHAR(1),
  NONGARMENTCHARGELOSSCHARGE     CHAR(1),
  CHARGEINCREASEOFCIRCINV        CHAR(1),
  CHARGEDECREASEOFCIRCINV        CHAR(1),
  DEFAULTRESIDUALVALUESCHEME_ID  NUMBER(19),
  GLOBALLOCATIONNUMBER           VARCHAR2(100),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);

-- Insurance prices of customers
create table CUSTOMERINSURANCEPRICE (
  CUSTOMERINSURANCEPRICE_ID      NUMBER(19) primary key,
  CUSTOMER_ID                    NUMBER(19),
  PRICE                          NUMBER,
  STARTDATE                      DATE,
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_CUSTOMERINSURANCEPRICE;

-- Turnover group definitions per customer and product
create table CUSTOMERPRODUCTTOGDEF (
  CUSTOMER_ID                    NUMBER(19),
  PERCENTAGE                     NUMBER,
  PRODUCT_ID                     NUMBER(19),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP,
  TURNOVERGROUP_ID               NUMBER(19),
  TYPE                           NUMBER
);

-- Purchase order numbers of customers
create table CUSTOMERPURCHASEORDER (
  CUSTOMER_ID                    NUMBER(19),
  PURCHASEORDERNUMBER            VARCHAR2(100),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);

-- Customer rankings
create table CUSTOMERRANKING (
  CUSTOMERRANKING_ID             NUMBER(19) primary key,
  PRIORITY                       NUMBER,
  RANKING                        VARCHAR2(30),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_CUSTOMERRANKING;

-- ERP staging table of customers to import (one row per transfer)
create table ERP_I_CUSTOMER (
  ACTIVE                         CHAR(1),
  BILLTOCUSTOMERNUMBER           NUMBER(19),
  BUSINESSUNIT                   VARCHAR2(100),
  CHAINCODE                      VARCHAR2(100),
  CITYTAXAUTHORITYCODE           VARCHAR2(100),
  COCNUMBER                      VARCHAR2(100),
  COUNTRY                        VARCHAR2(100),
  COUNTYTAXAUTHORITYCODE         VARCHAR2(100),
  COVERPAGE_ADDRESS              VARCHAR2(100),
  COVERPAGE_ADDRESS2             VARCHAR2(100),
  COVERPAGE_CITY                 VARCHAR2(100),
  COVERPAGE_CONTACTPERSON        VARCHAR2(100),
  COVERPAGE_COUNTRY              VARCHAR2(100),
  COVERPAGE_EXTRANAME1           VARCHAR2(100),
  COVERPAGE_EXTRANAME2           VARCHAR2(100),
  COVERPAGE_NAME                 VARCHAR2(100),
  COVERPAGE_ZIPCODE              VARCHAR2(100),
  CURRENCYCODE                   VARCHAR2(100),
  CUSTOMERNAME                   VARCHAR2(100),
  CUSTOMERNUMBER                 NUMBER(19),
  CUSTOMERNUMBER_OLD             NUMBER,
  CUSTOMERRANKING                VARCHAR2(100),
  DATEACTIVE                     DATE,
  DATEINACTIVE                   DATE,
  DEFAULTINVBU                   VARCHAR2(100),
  EMAIL                          VARCHAR2(100),
  EXTRANAME1                     VARCHAR2(100),
  EXTRANAME2                     VARCHAR2(100),
  FAXNO                          VARCHAR2(100),
  FINANCECHARGEDAYS              NUMBER,
  FINANCECHARGEPUTON             NUMBER,
  FULLPAYMENTONDELIVERY          CHAR(1),
  GLOBALLOCATIONNUMBER           VARCHAR2(100),
  ILNNUMBER                      NUMBER(19),
  INVOICEADDRESS                 VARCHAR2(100),
  INVOICEADDRESS2                VARCHAR2(100),
  INVOICECITY                    VARCHAR2(100),
  INVOICECURRENCYCODE            VARCHAR2(100),
  INVOICELAYOUTCODE              VARCHAR2(100),
  INVOICESTATE                   VARCHAR2(100),
  INVOICEZIPCODE                 VARCHAR2(100),
  LANGUAGECODE                   VARCHAR2(100),
  LEGACYCUSTOMERNUMBER           VARCHAR2(100),
  LEGALNAME                      VARCHAR2(100),
  MAILADDRESS                    VARCHAR2(100),
  MAILADDRESS2                   VARCHAR2(100),
  MAILCITY                       VARCHAR2(100),
  MAILSTATE                      VARCHAR2(100),
  MAILZIPCODE                    VARCHAR2(100),
  MARKETSEGMENTCODE              VARCHAR2(100),
  MASTERACCOUNTNUMBER            NUMBER(19),
  NATIONALACCOUNTCODE            VARCHAR2(100),
  PAYMENTTERMSCODE               VARCHAR2(100),
  PAYMENTTYPE                    NUMBER,
  PHONENO                        VARCHAR2(100),
  PNNUMBER                       VARCHAR2(100),
  REMARK                         VARCHAR2(255),
  SALESAREACODE                  VARCHAR2(100),
  SALESEMPLOYEE1                 NUMBER,
  SALESEMPLOYEE2                 NUMBER,
  SEARCHNAME                     VARCHAR2(100),
  SENDINVOICETO                  NUMBER,
  SICCODE                        VARCHAR2(100),
  STATEMENTHANDLINGSTARTDATE     DATE,
  STATEMENTLAYOUTCODE            VARCHAR2(100),
  STATETAXCODE                   VARCHAR2(100),
  TAXABLE                        CHAR(1),
  TAXEXEMPTCODE                  VARCHAR2(100),
  TRANSFER_ID                    NUMBER(19) primary key,
  TRANSFER_STATUS                NUMBER,
  VATNUMBER                      VARCHAR2(100),
  VISITADDRESS                   VARCHAR2(100),
  VISITADDRESS2                  VARCHAR2(100),
  VISITCITY                      VARCHAR2(100),
  VISITSTATE                     VARCHAR2(100),
  VISITZIPCODE                   VARCHAR2(100)
);

-- Container delivery prices of general price lists
create table GENERALCONTAINERDELPRICE (
  GENERALCONTAINERDELPRICE_ID    NUMBER(19) primary key,
  GENERALPRICELIST_ID            NUMBER(19),
  CONTAINERTYPE_ID               NUMBER(19),
  PRICE                          NUMBER,
  STARTDATE                      DATE,
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_GENERALCONTAINERDELPRICE;

-- Emblem prices of general price lists
create table GENERALEMBLEMPRICE (
  GENERALEMBLEMPRICE_ID          NUMBER(19) primary key,
  PRODUCT_ID                     NUMBER(19),
  SIZEDEFINITION_ID              NUMBER(19),
  PRICE                          NUMBER,
  STARTDATE                      DATE,
  GENERALPRICELIST_ID            NUMBER(19),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP,
  RATIFICATIONSTARTDATE          DATE,
  RATIFICATIONUSER_ID            NUMBER(19),
  RATIFICATIONTIMESTAMP          TIMESTAMP,
  CREATIONTIMESTAMP              TIMESTAMP,
  CREATIONUSER_ID                NUMBER(19)
);
create sequence SEQ_GENERALEMBLEMPRICE;

-- Service event prices of general price lists
create table GENERALSERVICEEVENTPRICE (
  GENERALSERVICEEVENTPRICE_ID    NUMBER(19) primary key,
  GENERALPRICELIST_ID            NUMBER(19),
  TYPE                           NUMBER,
  PRICE                          NUMBER,
  STARTDATE                      DATE,
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_GENERALSERVICEEVENTPRICE;

-- Weight prices of general price lists (SOIL Y: soil, N: clean)
create table GENERALWEIGHTPRICE (
  GENERALWEIGHTPRICE_ID          NUMBER(19) primary key,
  GENERALPRICELIST_ID            NUMBER(19),
  WEIGHINGCATEGORY_ID            NUMBER(19),
  SOIL                           CHAR(1),
  PRICE                          NUMBER,
  STARTDATE                      DATE,
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP,
  RATIFICATIONSTARTDATE          DATE,
  RATIFICATIONUSER_ID            NUMBER(19),
  RATIFICATIONTIMESTAMP          TIMESTAMP,
  CREATIONTIMESTAMP              TIMESTAMP,
  CREATIONUSER_ID                NUMBER(19)
);
create sequence SEQ_GENERALWEIGHTPRICE;

-- Machines of plants
create table MACHINE (
  MACHINE_ID                     NUMBER(19) primary key,
  PLANT_ID                       NUMBER(19),
  CODE                           VARCHAR2(100),
  MACHINETYPE_ID                 NUMBER(19),
  ACTIVE                         CHAR(1),
  DESCRIPTION                    VARCHAR2(100),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_MACHINE;

-- Stock room settings of product groups per plant
create table PLANTPRODUCTGROUPSETTINGS (
  ACTIVE                         CHAR(1),
  DEFAULTSTOCKROOM_ID            NUMBER(19),
  FIXEDSTOCKROOM                 CHAR(1),
  PLANT_ID                       NUMBER(19),
  PRODUCTGROUP_ID                NUMBER(19),
  SPECIALSDEFAULTSTOCKROOM_ID    NUMBER(19),
  SPECIALSFIXEDSTOCKROOM         CHAR(1),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP,
  primary key (PLANT_ID, PRODUCTGROUP_ID)
);

-- Transport articles of product sizes per plant
create table PLANTPRODUCTSIZETRANSPARTICLE (
  PLANT_ID                       NUMBER(19),
  PRODUCT_ID                     NUMBER(19),
  SIZEDEFINITION_ID              NUMBER(19),
  TRANSPORTARTICLE_ID            NUMBER(19),
  MAXCARTQTY                     NUMBER,
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);

-- Transport articles of products per plant
create table PLANTPRODUCTTRANSPORTARTICLE (
  PLANT_ID                       NUMBER(19),
  PRODUCT_ID                     NUMBER(19),
  TRANSPORTARTICLE_ID            NUMBER(19),
  MAXCARTQTY                     NUMBER,
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);

-- Extra settings of product list lines (wearer inventory control: CONTROL*)
create table PLPCEXTRAINFO (
  PRODUCTLISTPERCUSTOMER_ID      NUMBER(19) primary key,
  GALAXIEINCINLOSSPOOLWS         CHAR(1),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP,
  SPECIFICBULKPACKINGTYPE        NUMBER,
  CONTROLMAXINVENTORY            NUMBER,
  CONTROLCIRCINVENTORYPERC       NUMBER
);

-- History of price updates (ADJUSTMENTTYPE 1 percentage, 2 undo, 3 other, 4 index code and lock date)
create table PRICEUPDATEHISTORY (
  PRICEUPDATEHISTORY_ID          NUMBER(19) primary key,
  ABSLOGPROCESSJOBPART_ID        NUMBER(19),
  CHAIN_ID                       NUMBER(19),
  CUSTOMER_LINK_ID               NUMBER(19),
  PRODUCT_LINK_ID                NUMBER(19),
  SIZEDEFINITION_LINK_ID         NUMBER(19),
  FINISHINGMETHOD_ID             NUMBER(19),
  WEIGHINGCATEGORY_ID            NUMBER(19),
  SPECIALCHARGE_ID               NUMBER(19),
  REPAIRTYPE_ID                  NUMBER(19),
  OLDPRICE                       NUMBER,
  NEWPRICE                       NUMBER,
  PERCENTAGE                     NUMBER,
  ADJUSTMENTTYPE                 NUMBER,
  RUNTYPE                        NUMBER,
  STARTDATEPRICEUPDATE           DATE,
  OLDPRICEINDEXCODE              VARCHAR2(100),
  NEWPRICEINDEXCODE              VARCHAR2(100),
  OLDLOCKDATE                    DATE,
  NEWLOCKDATE                    DATE,
  UNDOPRICEUPDATEFORDATE         DATE,
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_PRICEUPDATEHISTORY;

-- Finishing methods of products
create table PRODUCTFINISHINGMETHOD (
  PRODUCT_ID                     NUMBER(19),
  FINISHINGMETHOD_ID             NUMBER(19),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP,
  EXPIRATIONDAYS                 NUMBER,
  primary key (PRODUCT_ID, FINISHINGMETHOD_ID)
);

-- Special charges of the finishing methods of products
create table PRODUCTFINISHINGMETHODCHARGE (
  SPECIALCHARGE_ID               NUMBER(19),
  PRODUCT_ID                     NUMBER(19),
  FINISHINGMETHOD_ID             NUMBER(19),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);

-- Product groups of customers
create table PRODUCTGROUPPERCUSTOMER (
  PRODUCTGROUP_ID                NUMBER(19),
  CUSTOMER_ID                    NUMBER(19),
  INVOICEGROUPINGCODE            VARCHAR2(100),
  CUSTOMCODE                     VARCHAR2(100),
  CUSTOMDESCRITPION              VARCHAR2(100),
  ACTIVE                         CHAR(1),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP,
  NUMBERSOILTICKETS              NUMBER,
  DEFAULTSTOCKROOM_ID            NUMBER(19),
  FIXEDSTOCKROOM                 CHAR(1),
  primary key (PRODUCTGROUP_ID, CUSTOMER_ID)
);

-- Sizes of products
create table PRODUCTSIZE (
  PRODUCT_ID                     NUMBER(19),
  SIZEDEFINITION_ID              NUMBER(19),
  SEQUENCENUMBER                 NUMBER(19),
  SPECIALSIZE                    CHAR(1),
  PACKINGAMOUNT                  NUMBER,
  THEORETICALWEIGHT              NUMBER,
  PROVISIONGROUP_ID              NUMBER(19),
  LEGACYCODE                     VARCHAR2(100),
  SQUAREMETERS                   NUMBER,
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP,
  DEFAULTSTOCKROOM_ID            NUMBER(19),
  FIXEDSTOCKROOM                 CHAR(1),
  STANDARDLENGTH                 CHAR(1),
  MAXCARTQTY                     NUMBER,
  EXECUTEDBY                     NUMBER,
  ACTIVE                         CHAR(1),
  SIZEBILLINGGROUP_ID            NUMBER(19),
  primary key (PRODUCT_ID, SIZEDEFINITION_ID)
);

-- Transport articles of products
create table PRODUCTTRANSPORTARTICLE (
  PRODUCTTRANSPORTARTICLE_ID     NUMBER(19) primary key,
  PRODUCT_ID                     NUMBER(19),
  TRANSPORTARTICLE_ID            NUMBER(19),
  MAXCARTQTY                     NUMBER,
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_PRODUCTTRANSPORTARTICLE;

-- Residual value schemes
create table RESIDUALVALUESCHEME (
  RESIDUALVALUESCHEME_ID         NUMBER(19) primary key,
  CODE                           VARCHAR2(100),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP,
  CALCULATIONWEEKS               NUMBER,
  CALCULATIONBASIS               NUMBER,
  INTERNALVALUEMAXWEEKS          NUMBER,
  INTERNALVALUEMAXWASHES         NUMBER,
  FLAGDELAY                      NUMBER,
  REPLACEMENTPRICETYPE           NUMBER,
  DECLININGBALANCEINTERVAL       NUMBER,
  DECLININGBALANCEFACTOR         NUMBER,
  DECLININGBALANCEMINIMUM        NUMBER
);
create sequence SEQ_RESIDUALVALUESCHEME;

-- Translations of response codes
create table RESPONSECODETRANSLATION (
  RESPONSECODE                   NUMBER,
  DESCRIPTION                    VARCHAR2(100),
  REMARK                         VARCHAR2(100),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);

-- Seasons of season types
create table SEASON (
  SEASON_ID                      NUMBER(19) primary key,
  SEASONTYPE_ID                  NUMBER(19),
  CODE                           VARCHAR2(100),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_SEASON;

-- Season types (the season type of a product list line, PDSeason; looked up by code by the gateway)
create table SEASONTYPE (
  SEASONTYPE_ID                  NUMBER(19) primary key,
  CODE                           VARCHAR2(100)
);

-- Weeks of seasons
create table SEASONWEEK (
  SEASON_ID                      NUMBER(19),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP,
  WEEKNUMBER                     NUMBER(19),
  primary key (SEASON_ID, WEEKNUMBER)
);

-- Size billing groups
create table SIZEBILLINGGROUP (
  SIZEBILLINGGROUP_ID            NUMBER(19) primary key,
  CODE                           VARCHAR2(100),
  DESCRIPTION                    VARCHAR2(100),
  STANDARD                       CHAR(1),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_SIZEBILLINGGROUP;

-- Size definition links (legacy size codes)
create table SIZEDEFINITION_LINK (
  SIZEDEFINITION_LINK_ID         NUMBER(19) primary key,
  SIZEDEFINITION_ID              NUMBER(19),
  CODE                           VARCHAR2(100),
  SYSTEMUSER_ID                  NUMBER(19),
  LEGACYSIZECODE                 VARCHAR2(100),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_SIZEDEFINITION_LINK;

-- Delivery days of suppliers
create table SUPPLIERDELDAY (
  SUPPLIERDELDAY_ID              NUMBER(19) primary key,
  SUPPLIER_ID                    NUMBER(19),
  DELIVERYDAYS                   NUMBER,
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_SUPPLIERDELDAY;

-- Products of suppliers
create table SUPPLIERPRODUCT (
  SUPPLIERPRODUCT_ID             NUMBER(19) primary key,
  SUPPLIER_ID                    NUMBER(19),
  SUPPLIERPRODUCTCODE            VARCHAR2(100),
  SUPPLIERPRODUCTDESCRIPTION     VARCHAR2(100),
  SUPPLIERSIZECODE               VARCHAR2(100),
  DELIVERYDAYS                   NUMBER,
  SUPPLIERDELDAY_ID              NUMBER(19),
  MINORDERQTY                    NUMBER,
  BOXQUANTITY                    NUMBER,
  UNIQUEITEM                     CHAR(1),
  ACTIVE                         CHAR(1),
  REMARK                         VARCHAR2(100),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP,
  PACKING                        NUMBER,
  TURNOVERGROUP_ID               NUMBER(19),
  TRANSPORTCHARGEPERCENTAGE      NUMBER
);
create sequence SEQ_SUPPLIERPRODUCT;

-- Reference data the customer import (PDErp_I_Customer) looks codes up in
create table MARKETSEGMENT (
  MARKETSEGMENT_ID               NUMBER(19) primary key,
  CODE                           VARCHAR2(30),
  DESCRIPTION                    VARCHAR2(100),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_MARKETSEGMENT;

create table SALESAREA (
  SALESAREA_ID                   NUMBER(19) primary key,
  CODE                           VARCHAR2(30),
  DESCRIPTION                    VARCHAR2(100),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_SALESAREA;

create table PAYMENTTERMS (
  PAYMENTTERMS_ID                NUMBER(19) primary key,
  CODE                           VARCHAR2(30),
  DESCRIPTION                    VARCHAR2(100),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_PAYMENTTERMS;

create table NATIONALACCOUNT (
  NATIONALACCOUNT_ID             NUMBER(19) primary key,
  CODE                           VARCHAR2(30),
  DESCRIPTION                    VARCHAR2(100),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_NATIONALACCOUNT;

-- US states and their cities and counties (TYPE 1 city, 2 county) as tax authorities
create table STATES (
  STATES_ID                      NUMBER(19) primary key,
  CODE                           VARCHAR2(10),
  DESCRIPTION                    VARCHAR2(100),
  TURNOVERGROUP_ID               NUMBER(19),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_STATES;

create table CITYCOUNTY (
  CITYCOUNTY_ID                  NUMBER(19) primary key,
  STATES_ID                      NUMBER(19),
  TYPE                           NUMBER,
  TAXAUTHORITYCODE               VARCHAR2(30),
  NAME                           VARCHAR2(100),
  TURNOVERGROUP_ID               NUMBER(19),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_CITYCOUNTY;

-- Layouts of printed forms (FORMTYPE IN: invoice)
create table FORMLAYOUT (
  FORMLAYOUT_ID                  NUMBER(19) primary key,
  CODE                           VARCHAR2(30),
  FORMTYPE                       VARCHAR2(10),
  DESCRIPTION                    VARCHAR2(100),
  SYSTEMUSER_ID                  NUMBER(19),
  TIMESTAMP                      TIMESTAMP
);
create sequence SEQ_FORMLAYOUT;

-- The days of the week (DAY_ID = DAYNUMBER, 1 Monday .. 7 Sunday), read by the delivery days of customers and departments
create table DAY (
  DAY_ID                         NUMBER(19) primary key,
  DAYNUMBER                      NUMBER(1) not null,
  DESCRIPTION                    VARCHAR2(20)
);
