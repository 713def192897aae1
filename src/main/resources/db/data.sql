
-- Database-wide settings (DatabaseSettingsCache)
insert into DATABASESETTINGS (COMPANYSHORTNAME, LOCALE, TIMEZONE, OVERALLUNIQUEGARMENTID, REFERENCEWEEK, REFERENCEYEAR)
values ('OBV', 'en_US', 'UTC', 'N', 1, 2024);

-- ---------------------------------------------------------------- application access (foundation)
-- One language, plant, business unit and workstation, the administrators' group and the admin
-- user (password in README.md; stored encrypted with ABSCripto under the PasswordEncryptionKey of
-- application.properties: a changed key needs a new value here).
insert into LANGUAGES (LANGUAGE_ID, CODE, DESCRIPTION, LEGACYLANGUAGECODE, TRANSLATEDESCRIPTION, USEFORSYSTEMUSER, SYSTEMUSER_ID, TIMESTAMP)
values (SEQ_LANGUAGES.NEXTVAL, 'EN', 'English', 'EN', 'N', 'Y', 0, SYSTIMESTAMP);

-- The plant's country is its tax country (tax groups are per country)
insert into COUNTRY (COUNTRY_ID, CODE, SYSTEMUSER_ID, TIMESTAMP) values (SEQ_COUNTRY.NEXTVAL, 'US', 0, SYSTIMESTAMP);

insert into PLANT (PLANT_ID, CODE, NAME, TIMEZONE, LANGUAGE_ID, COUNTRY_ID, SYSTEMUSER_ID, TIMESTAMP)
values (SEQ_PLANT.NEXTVAL, 'P1', 'Plant 1', 'UTC', (select LANGUAGE_ID from LANGUAGES where CODE = 'EN'),
        (select COUNTRY_ID from COUNTRY where CODE = 'US'), 0, SYSTIMESTAMP);

insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID, SYSTEMUSER_ID, TIMESTAMP)
values (SEQ_BUSINESSUNIT.NEXTVAL, 'BU1', 'Business unit 1', (select PLANT_ID from PLANT where CODE = 'P1'), 0, SYSTIMESTAMP);

insert into WORKSTATION (WORKSTATION_ID, CODE, DESCRIPTION, PLANT_ID, BUSINESSUNIT_ID, TIMEZONE, SYSTEMUSER_ID, TIMESTAMP)
values (SEQ_WORKSTATION.NEXTVAL, 'WS1', 'Workstation 1', (select PLANT_ID from PLANT where CODE = 'P1'),
        (select BUSINESSUNIT_ID from BUSINESSUNIT where CODE = 'BU1'), 'UTC', 0, SYSTIMESTAMP);

insert into USERGROUP (USERGROUP_ID, GROUPNAME, DESCRIPTION, ACTIVE, SINGLETASK, SYSTEMUSER_ID, TIMESTAMP)
values (SEQ_USERGROUP.NEXTVAL, 'ADMIN', 'Administrators', 'Y', 'N', 0, SYSTIMESTAMP);

insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, FULLNAME, PASSWORD, ACTIVE, LANGUAGE_ID, USERGROUP_ID, PASSWORDEXPIRES,
                        CHANGEPASSWORDNEXLOGIN, SYSADMIN, PASSWORDCHANGETIMESTAMP, TIMESTAMP)
values (SEQ_SYSTEMUSER.NEXTVAL, 'admin', 'Administrator', 'hhysZurm2U0NVE6lihQYntAeXUoGtI3Xyh7faTz1Pmlx2Qii', 'Y',
        (select LANGUAGE_ID from LANGUAGES where CODE = 'EN'), (select USERGROUP_ID from USERGROUP where GROUPNAME = 'ADMIN'),
        0, 'N', 'Y', SYSTIMESTAMP, SYSTIMESTAMP);

-- System settings of plant P1 that the start, the login, the mail checks and the process logs read
insert into SETTINGGROUP (GROUPNAME, ABSACCESSONLY) values ('General', 'N');
insert into SETTINGGROUP (GROUPNAME, ABSACCESSONLY) values ('Security', 'N');
insert into SETTINGGROUP (GROUPNAME, ABSACCESSONLY) values ('E-mail', 'N');
insert into SETTINGGROUP (GROUPNAME, ABSACCESSONLY) values ('File Locations', 'N');

insert into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT, DEFAULTALLOWED, USEDASDEFAULT, DESCRIPTION, ACTIVE, SYSTEMUSER_ID, TIMESTAMP)
select S.NAME, P.PLANT_ID, S.GROUPNAME, S.VALUE, S.TYPEOFVALUE, S.VALUE, 'Y', 'Y', S.DESCRIPTION, 'Y', 0, SYSTIMESTAMP
  from PLANT P,
       (select 'LOGDESTINATION' NAME, 'General' GROUPNAME, '1' VALUE, 'I' TYPEOFVALUE, 'Process logs: 0 database, 1 file, 2 both' DESCRIPTION from DUAL
        union all select 'SETTLEMENTACTIVE', 'General', 'N', 'B', 'Settlement of route controls is used' from DUAL
        union all select 'WARNPERIODPASSWEXPIRATION', 'Security', '7', 'I', 'Days before the password expires that the user is warned' from DUAL
        union all select 'DEFPASSWORDEXPIRATION', 'Security', '0', 'I', 'Days a new user''s password is valid (0: never expires)' from DUAL
        union all select 'USEPASSWORDCOMPLEXITY', 'Security', '0', 'I', 'Passwords must be complex (0: no)' from DUAL
        union all select 'MINPASSWORDLENGTH', 'Security', '0', 'I', 'Minimum length of a password' from DUAL
        union all select 'SMTPSERVERNAME', 'E-mail', 'localhost', 'S', 'Host of the SMTP server' from DUAL
        union all select 'MAILPORT', 'E-mail', '25', 'I', 'Port of the SMTP server' from DUAL
        union all select 'MAILUSERNAME', 'E-mail', 'obvatia', 'S', 'User name at the SMTP server' from DUAL
        union all select 'MAILUSERPASSWORD', 'E-mail', 'obvatia', 'S', 'Password at the SMTP server' from DUAL
        union all select 'EMAILVIASECURESMTPS', 'E-mail', 'N', 'B', 'Mail is sent over SMTPS' from DUAL
        union all select 'DEBUG_LEVEL', 'E-mail', '0', 'I', 'Mail debugging (0: off)' from DUAL
        union all select 'PDFEXPORTPATH', 'File Locations', './data/pdf', 'S', 'Folder of exported PDF files' from DUAL) S
 where P.CODE = 'P1';

-- The wearer app (MUA) setting that names, per customer, the system user its wearers log in with
insert into MUASETTINGS (MUASETTINGS_ID, DISPLAYNAME, NAME, DESCRIPTION)
values (1, 'System user', 'SYSTEMUSERNAME', 'ID of the system user the wearers of the customer log in to the wearer app with');

-- ---------------------------------------------------------------- scheduled processes (processes part)
-- The processes the runner knows (ScheduledProcesses); a plant runs one when a PLANTPROCESS row
-- sets it up (none is seeded).
insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME, SYSTEMUSER_ID, TIMESTAMP)
select ID, DESCRIPTION, LOGFILENAME, 0, SYSTIMESTAMP
  from (select 161 ID, 'Automatic settlement' DESCRIPTION, 'AutomaticSettlement' LOGFILENAME from DUAL
        union all select 177, 'Automatic settlement of the previous week', 'AutomaticSettlementPreviousWeek' from DUAL
        union all select 172, 'Teleservice import into contacts', 'TeleserviceImportContact' from DUAL
        union all select 101, 'Billing method 6 recalculation', 'BillingMethod6Recalculation' from DUAL
        union all select 102, 'Clean up lost items flags', 'CleanUpLostItemsFlags' from DUAL
        union all select 103, 'Vertex address cleaning', 'VertexAddressCleaning' from DUAL
        union all select 104, 'Wearer inventory control enforce', 'WearerInventoryControlEnforce' from DUAL
        union all select 105, 'Wearer inventory control rag', 'WearerInventoryControlRag' from DUAL
        union all select 106, 'ERP import of untaxed invoices', 'ERPImportUntaxedInvoices' from DUAL
        union all select 107, 'Generate route controls', 'GenerateRouteControls' from DUAL
        union all select 108, 'Clean up logs', 'CleanUpLogs' from DUAL
        union all select 109, 'Clean up historical invoice data', 'CleanUpHistInvData' from DUAL
        union all select 110, 'Wearer inventory movement', 'WearerInventoryMovement' from DUAL
        union all select 111, 'Fill route status control', 'FillRouteStatusControl' from DUAL
        union all select 120, 'Import of the route-run (PDS) files', 'ImportPDS' from DUAL);

-- ---------------------------------------------------------------- client part
-- The image purposes (ImagePurpose.ConversionSettings); product selection is enabled by the client.
insert into IMAGEPURPOSE (IMAGEPURPOSE_ID, CODE, INUSE, SYSTEMUSER_ID, TIMESTAMP)
values (1, 'PRODUCT_SELECTION', 'N', 0, SYSTIMESTAMP);

-- System settings of plant P1 that the scheduled processes read (the others they read are off
-- when missing)
insert into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT, DEFAULTALLOWED, USEDASDEFAULT, DESCRIPTION, ACTIVE, SYSTEMUSER_ID, TIMESTAMP)
select S.NAME, P.PLANT_ID, S.GROUPNAME, S.VALUE, S.TYPEOFVALUE, S.VALUE, 'Y', 'Y', S.DESCRIPTION, 'Y', 0, SYSTIMESTAMP
  from PLANT P,
       (select 'CLEANUPLOGDAYS' NAME, 'General' GROUPNAME, '90' VALUE, 'I' TYPEOFVALUE, 'Days the server log is kept (clean-up of logs; 0: kept)' DESCRIPTION from DUAL
        union all select 'CLEANUPPROCESSLOGDAYS', 'General', '90', 'I', 'Days the process logs are kept (clean-up of logs; 0: kept)' from DUAL
        union all select 'AUTOSETTLEMENTOPTIONS', 'General', '0', 'I',
               'Automatic settlement (161) of routes with pending route transactions: 0 skipped, others approved' from DUAL) S
 where P.CODE = 'P1';

-- The stays the code asks for by type and number (AppServerCache.getStayID): unique items (1),
-- containers (2) and unique bundles (4)
insert into STAY (STAY_ID, STAYTYPE, STAYNR, SYSTEMUSER_ID, TIMESTAMP)
select SEQ_STAY.NEXTVAL, S.T, S.N, 0, SYSTIMESTAMP
  from (select 1 T, 23 N from DUAL
        union all select 1, 33 from DUAL
        union all select 2, 10 from DUAL
        union all select 2, 21 from DUAL
        union all select 2, 30 from DUAL
        union all select 2, 51 from DUAL
        union all select 2, 53 from DUAL
        union all select 4, 10 from DUAL
        union all select 4, 20 from DUAL
        union all select 4, 30 from DUAL) S;
insert into STAY_DESC (STAY_ID, LANGUAGE_ID, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP)
select ST.STAY_ID, 1, case ST.STAYTYPE * 100 + ST.STAYNR
         when 123 then 'Unique item in a pool' when 133 then 'Unique item replaced'
         when 210 then 'Container at the plant' when 221 then 'Container at the customer'
         when 230 then 'Container in the buffer zone' when 251 then 'Container at a workstation'
         when 253 then 'Container packed at a workstation' when 410 then 'Bundle at the plant'
         when 420 then 'Bundle at the customer' else 'Bundle in the buffer zone' end, 0, SYSTIMESTAMP
  from STAY ST;

-- The day names in English (DAY_DESC)
insert into DAY_DESC (DAY_ID, LANGUAGE_ID, CODE, DESCRIPTION)
select S.D, 1, SUBSTR(S.N, 1, 2), S.N from (select 1 D, 'Monday' N from DUAL union all select 2, 'Tuesday' from DUAL
        union all select 3, 'Wednesday' from DUAL union all select 4, 'Thursday' from DUAL
        union all select 5, 'Friday' from DUAL union all select 6, 'Saturday' from DUAL
        union all select 7, 'Sunday' from DUAL) S;

-- ---------------------------------------------------------------- scan part
-- The scheduled processes of the scan part (ScheduledProcesses)
insert into PROCESS (PROCESS_ID, DESCRIPTION, LOGFILENAME, SYSTEMUSER_ID, TIMESTAMP)
select ID, DESCRIPTION, LOGFILENAME, 0, SYSTIMESTAMP
  from (select 130 ID, 'Remove duplicate ID code flags' DESCRIPTION, 'RemoveDuplicateFlag' LOGFILENAME from DUAL
        union all select 131, 'Import of the garment dispenser files', 'GarmentDispenserImport' from DUAL);

-- The transaction types of the scans the scan procedures make themselves
insert into TRANSACTIONTYPE (TRANSACTIONTYPE_ID, FACTORYDESCRIPTION, LEGACYTRANSACTIONCODE, SYSTEMUSER_ID, TIMESTAMP)
select ID, DESCRIPTION, null, 0, SYSTIMESTAMP
  from (select 71 ID, 'Temporary assignment to a wearer' DESCRIPTION from DUAL
        union all select 90, 'ID code changed (old code)' from DUAL
        union all select 91, 'ID code changed (new code)' from DUAL
        union all select 92, 'Smart barcode replaced' from DUAL
        union all select 93, 'Issued by a garment dispenser' from DUAL
        union all select 94, 'Returned to a garment dispenser' from DUAL);

-- System settings of plant P1 that the scan procedures and the garment dispenser import read
insert into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT, DEFAULTALLOWED, USEDASDEFAULT, DESCRIPTION, ACTIVE, SYSTEMUSER_ID, TIMESTAMP)
select S.NAME, P.PLANT_ID, S.GROUPNAME, S.VALUE, S.TYPEOFVALUE, S.VALUE, 'Y', 'Y', S.DESCRIPTION, 'Y', 0, SYSTIMESTAMP
  from PLANT P,
       (select 'IMPDIRGARMENTDISPENSER' NAME, 'File Locations' GROUPNAME, './data/import/garmentdispenser' VALUE, 'S' TYPEOFVALUE,
               'Folder of the garment dispenser files (one folder per customer number)' DESCRIPTION from DUAL
        union all select 'EXPORTSECONDARYIDCODE', 'General', 'N', 'B', 'Garment dispensers know garments by their secondary ID code' from DUAL
        union all select 'PRINTBATCHPATH', 'File Locations', './data/printbatch', 'S', 'Folder of the batch files that send print jobs to the printers' from DUAL
        union all select 'REPLACESMARTBARCODEOPTION', 'General', '0', 'I',
               'Smart barcode without non-unique item: 0 add to circulating inventory, 1 also to max inventory, 2 not allowed' from DUAL) S
 where P.CODE = 'P1';

-- The statuses of the garment dispenser transactions (GDTRANSACTION)
insert into STATUS (STATUS_ID, STATUSTYPE, CODE, FACTORYDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP)
select SEQ_STATUS.NEXTVAL, 'GD', CODE, DESCRIPTION, 0, SYSTIMESTAMP
  from (select '10' CODE, 'New' DESCRIPTION from DUAL
        union all select '20', 'Exported to the garment dispenser' from DUAL
        union all select '30', 'Answered OK by the garment dispenser' from DUAL
        union all select '40', 'Answered with an error by the garment dispenser' from DUAL);

-- The statuses of work orders (sales notes) and purchase orders the gateway sets and checks
-- (SalesNoteRestService, PurchaseOrderRestService, PDPurchaseOrderRest)
insert into STATUS (STATUS_ID, STATUSTYPE, CODE, FACTORYDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP)
select SEQ_STATUS.NEXTVAL, STATUSTYPE, CODE, DESCRIPTION, 0, SYSTIMESTAMP
  from (select 'WO' STATUSTYPE, '05' CODE, 'Waiting for approval' DESCRIPTION from DUAL
        union all select 'WO', '10', 'New' from DUAL
        union all select 'WO', '30', 'Completed' from DUAL
        union all select 'WO', '40', 'Cancelled' from DUAL
        union all select 'PO', '10', 'New' from DUAL
        union all select 'PO', '20', 'Sent to the supplier' from DUAL
        union all select 'PO', '25', 'Confirmed by the supplier' from DUAL) S
 where not exists (select 1 from STATUS X where X.STATUSTYPE = S.STATUSTYPE and X.CODE = S.CODE);

-- ---------------------------------------------------------------- delivery part
-- The statuses the code asks for by type and code (AppServerCache.getStatusID, PDStatus)
insert into STATUS (STATUS_ID, STATUSTYPE, CODE, LEGACYSTATUSCODE, FACTORYDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP)
select SEQ_STATUS.NEXTVAL, S.T, S.C, null, S.D, 0, SYSTIMESTAMP
  from (select 'PN' T, '10' C, 'Delivery note new' D from DUAL
        union all select 'PN', '20', 'Delivery note in progress' from DUAL
        union all select 'PN', '25', 'Delivery note parked' from DUAL
        union all select 'PN', '30', 'Delivery note processed' from DUAL
        union all select 'PN', '40', 'Delivery note cancelled' from DUAL
        union all select 'CN', '10', 'Consignment note new' from DUAL
        union all select 'CN', '20', 'Consignment note with delivery notes' from DUAL
        union all select 'CN', '40', 'Consignment note cancelled' from DUAL
        union all select 'BN', '10', 'Bundle new' from DUAL
        union all select 'BN', '12', 'Bundle rejected for repair' from DUAL
        union all select 'BN', '14', 'Bundle rejected for rewash' from DUAL
        union all select 'BN', '16', 'Bundle rejected for rag' from DUAL
        union all select 'BN', '20', 'Bundle scanned out' from DUAL
        union all select 'IN', '0', 'Invoice status 0' from DUAL
        union all select 'IN', '1', 'Invoice status 1' from DUAL
        union all select 'IN', '2', 'Invoice settled' from DUAL
        union all select 'IN', '3', 'Invoice status 3' from DUAL
        union all select 'RB', '1', 'Remit batch in progress' from DUAL
        union all select 'UI', '20', 'Unique item status 20' from DUAL) S
 where not exists (select 1 from STATUS X where X.STATUSTYPE = S.T and X.CODE = S.C);

-- System settings of plant P1 that the delivery jobs read: the folders of the route-run (PDS) files
-- and of the delivery note CSV export and how it writes, truck load and delivery note settings
insert into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT, DEFAULTALLOWED, USEDASDEFAULT, DESCRIPTION, ACTIVE, SYSTEMUSER_ID, TIMESTAMP)
select S.NAME, P.PLANT_ID, S.GROUPNAME, S.VALUE, S.TYPEOFVALUE, S.VALUE, 'Y', 'Y', S.DESCRIPTION, 'Y', 0, SYSTIMESTAMP
  from PLANT P,
       (select 'IMPDIRPDS' NAME, 'File Locations' GROUPNAME, './data/import/pds' VALUE, 'S' TYPEOFVALUE,
               'Folder of the route-run (PDS) files and signature bitmaps (with Done and Error)' DESCRIPTION from DUAL
        union all select 'EXPDIRDELNOTEINFO', 'File Locations', './data/export/delnoteinfo', 'S',
               'Folder of the delivery note CSV export' from DUAL
        union all select 'EXPFILENAMEDELNOTEINFO', 'File Locations', '0', 'I',
               'File names of the delivery note CSV export: 0 note_BU_date_time, 1 date_time_note_BU_master account_customer' from DUAL
        union all select 'CSVGRIDEXPORTSEPARATOR', 'General', '1', 'I', 'Separator of CSV exports: 1 comma, 2 semicolon' from DUAL
        union all select 'EXPORTCHARSET', 'General', '0', 'I', 'Character set of exported files' from DUAL
        union all select 'PRINTDELNOTEPERCONTAINER', 'Delivery', 'N', 'B', 'A delivery note is printed per container of the note' from DUAL
        union all select 'DELETENOTVISITEDSTOPS', 'Delivery', '0', 'I',
               'Not visited stops are deleted when the truck is ready for transfer (0 and 2: kept)' from DUAL
        union all select 'CHARGEDELIVERYFEE', 'Delivery', '0', 'I', 'Delivery fee of a stop made when a delivery note moves to a route' from DUAL
        union all select 'WEIGHTDECIMALSMANUALINPUT', 'Delivery', '0', 'I', 'Decimals of weights entered by hand' from DUAL
        union all select 'NODELIVERYOFREJECTS', 'Delivery', '0', 'I', 'Soil counts of rejects are not delivered (1)' from DUAL) S
 where P.CODE = 'P1';

-- System settings of plant P1 that the customer, contract and product jobs read: price updates
-- (price per change, wearer inventory prices), wearer inventory control ragging (no reason code and
-- no days: the rag process reports them missing), standard delivery renewal, the customer import,
-- product sizes
insert into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT, DEFAULTALLOWED, USEDASDEFAULT, DESCRIPTION, ACTIVE, SYSTEMUSER_ID, TIMESTAMP)
select S.NAME, P.PLANT_ID, S.GROUPNAME, S.VALUE, S.TYPEOFVALUE, S.VALUE, 'Y', 'Y', S.DESCRIPTION, 'Y', 0, SYSTIMESTAMP
  from PLANT P,
       (select 'SETPRICEPERCHANGE' NAME, 'General' GROUPNAME, 'N' VALUE, 'B' TYPEOFVALUE, 'Rent prices are set per number of changes per week' DESCRIPTION from DUAL
        union all select 'WEARERINVENTPRICE', 'General', 'N', 'B', 'Rent prices per wearer inventory line are used' from DUAL
        union all select 'REASONCODEFORWICRAG', 'General', '', 'S', 'Reason code of the items ragged by wearer inventory control' from DUAL
        union all select 'DAYSAFTERWICFLAGTORAG', 'General', '0', 'I', 'Days an item carries the wearer inventory control flag before it is ragged' from DUAL
        union all select 'ALLOWDUPLICATECPL', 'General', 'N', 'B', 'Standard delivery lines may be renewed into duplicates' from DUAL
        union all select 'DELIVERYDAYS_US', 'General', 'N', 'B', 'Product list lines get the delivery days of the customer' from DUAL
        union all select 'PREPEMBLEMSPECIFICATION', 'General', '0', 'I', 'Emblem specification of new customers' from DUAL
        union all select 'GARMENTRENTSPECIFICATION', 'General', '0', 'I', 'Garment rent specification of new customers' from DUAL
        union all select 'SENDSTATEMENT', 'General', '0', 'I', 'Statements are sent to new customers (0: no)' from DUAL
        union all select 'ALLOWALTERNATIVESIZES', 'General', 'N', 'B', 'Alternative sizes may be reserved' from DUAL
        union all select 'EMBLEMCOLORANDSIZEFILTER', 'General', '0', 'I', 'Emblems are filtered by color and size (0: no)' from DUAL) S
 where P.CODE = 'P1'
   and not exists (select 1 from SYSTEMSETTING X where X.NAME = S.NAME and X.PLANT_ID = P.PLANT_ID);

-- The days of the week (customer.sql: DAY)
insert into DAY (DAY_ID, DAYNUMBER, DESCRIPTION)
select S.DAY_ID, S.DAY_ID, S.DESCRIPTION from (select 1 DAY_ID, 'Monday' DESCRIPTION from DUAL
        union all select 2, 'Tuesday' from DUAL
        union all select 3, 'Wednesday' from DUAL
        union all select 4, 'Thursday' from DUAL
        union all select 5, 'Friday' from DUAL
        union all select 6, 'Saturday' from DUAL
        union all select 7, 'Sunday' from DUAL) S
 where not exists (select 1 from DAY);

-- ---------------------------------------------------------------- android part
-- System settings of plant P1 that the garment assistant reads for its unique items (locker feeding
-- scans: the days back and the time of day they count from)
insert into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT, DEFAULTALLOWED, USEDASDEFAULT, DESCRIPTION, ACTIVE, SYSTEMUSER_ID, TIMESTAMP)
select S.NAME, P.PLANT_ID, S.GROUPNAME, S.VALUE, S.TYPEOFVALUE, S.VALUE, 'Y', 'Y', S.DESCRIPTION, 'Y', 0, SYSTIMESTAMP
  from PLANT P,
       (select 'GASALOCKERFEEDDAYS' NAME, 'General' GROUPNAME, '0' VALUE, 'I' TYPEOFVALUE,
               'Days back the garment assistant counts locker feeding scans from' DESCRIPTION from DUAL
        union all select 'GASALOCKERFEEDTIME', 'General', '00:00', 'S', 'Time of day (HH:mm) the garment assistant counts locker feeding scans from' from DUAL) S
 where P.CODE = 'P1'
   and not exists (select 1 from SYSTEMSETTING X where X.NAME = S.NAME and X.PLANT_ID = P.PLANT_ID);

-- ---------------------------------------------------------------- gateway part A
-- System settings of plant P1 that the gateway's customer, logistics and billing services read:
-- invoice comment layout, department bundles, soil tickets, remark lengths, the billing methods
-- contract lines may use (flat rated rent only), contract line and sales note defaults, and the
-- weight deviation Inwatec checks packed weights against
insert into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT, DEFAULTALLOWED, USEDASDEFAULT, DESCRIPTION, ACTIVE, SYSTEMUSER_ID, TIMESTAMP)
select S.NAME, P.PLANT_ID, S.GROUPNAME, S.VALUE, S.TYPEOFVALUE, S.VALUE, 'Y', 'Y', S.DESCRIPTION, 'Y', 0, SYSTIMESTAMP
  from PLANT P,
       (select 'INVNOCHARPERLINE' NAME, 'General' GROUPNAME, '60' VALUE, 'I' TYPEOFVALUE, 'Characters per line of an invoice comment' DESCRIPTION from DUAL
        union all select 'INVNOOFLINESPERCOMMENT', 'General', '5', 'I', 'Lines of an invoice comment' from DUAL
        union all select 'USEBUNDLES', 'General', 'N', 'B', 'New departments use bundles as their customer does' from DUAL
        union all select 'SPLITSOILTICKETS', 'General', 'N', 'B', 'Soil tickets are split per product group' from DUAL
        union all select 'EXTENDEDREMARK', 'General', '0', 'I', 'Remarks of distribution points may be longer than 80 characters (1)' from DUAL
        union all select 'EXTENDEDREMARKSALESNOTE', 'General', '0', 'I', 'Remarks of sales notes may be longer (1)' from DUAL
        union all select 'BILL1FLATRATEDRENT', 'General', 'Y', 'B', 'Billing method 1 (flat rated rent) is used' from DUAL
        union all select 'BILL2RENTBASEDONMIN', 'General', 'N', 'B', 'Billing method 2 (rent based on minimum) is used' from DUAL
        union all select 'BILL3CIRCULATINGINV', 'General', 'N', 'B', 'Billing method 3 (circulating inventory) is used' from DUAL
        union all select 'BILL3PRICETYPE', 'General', '0', 'I', 'Price type of billing method 3' from DUAL
        union all select 'BILL4PIECERENTONLY', 'General', 'N', 'B', 'Billing method 4 (piece rent only) is used' from DUAL
        union all select 'BILL5LEASE', 'General', 'N', 'B', 'Billing method 5 (lease) is used' from DUAL
        union all select 'ALLOWFREQRELATEDPRICE', 'General', '0', 'I', 'Rent prices may relate to the invoice frequency (1)' from DUAL
        union all select 'ALLOWPASTENDDATE', 'General', 'N', 'B', 'End dates in the past are allowed' from DUAL
        union all select 'CHANGESWEEKRELATEDTOMAX', 'General', '0', 'I', 'Changes per week relate to the maximum (1)' from DUAL
        union all select 'CHARGERESVALUEFORGRADE', 'General', '0', 'I', 'Residual value is charged per quality grade (1)' from DUAL
        union all select 'DEFAULTONSITEINVCOUNT', 'General', 'N', 'B', 'Contract lines count the on-site inventory by default' from DUAL
        union all select 'RECORDONSITEINVENTORY', 'General', 'N', 'B', 'On-site inventory is recorded' from DUAL
        union all select 'FREEOFCHARGEINCPLPERDATE', 'General', 'N', 'B', 'Free of charge quantities of contract lines per date' from DUAL
        union all select 'INVWASHBASEDONSOILCOUNT', 'General', 'N', 'B', 'Washes are invoiced on the soil count' from DUAL
        union all select 'KEEPSALESPERSON', 'General', 'N', 'B', 'The sales person of a contract line is kept' from DUAL
        union all select 'PERCAFTERDEPRECIATION', 'General', '0', 'F', 'Percentage charged after depreciation' from DUAL
        union all select 'REPLACEMENTMETHOD', 'General', '0', 'I', 'Replacement method of contract lines' from DUAL
        union all select 'CHARGEWASHCOGCHG/WEEK', 'General', 'N', 'B', 'Washes of customer owned goods are charged per changes per week' from DUAL
        union all select 'SRCFREQUENCY', 'General', '0', 'I', 'Frequency of the soil related charge' from DUAL
        union all select 'EMBLEMSONSALESNOTE', 'General', '0', 'I', 'Emblems may be ordered on sales notes (1)' from DUAL
        union all select 'SALESNOTEDIRECTINVOICE', 'General', 'N', 'B', 'Sales notes are invoiced directly' from DUAL
        union all select 'SALESNOTERESERVATION', 'General', '0', 'I', 'Stock of sales notes is reserved (1)' from DUAL
        union all select 'FULLUSEDELIVERYNOTE', 'Delivery', 'N', 'B', 'Delivery notes are used in full' from DUAL
        union all select 'PACKINGNOTEOBLIGATED', 'Delivery', 'N', 'B', 'A packing note is obligated' from DUAL
        union all select 'WEIGHTDEVIATIONPERC', 'Delivery', '10', 'F', 'Percentage a packed weight may deviate from the theoretical weight' from DUAL) S
 where P.CODE = 'P1'
   and not exists (select 1 from SYSTEMSETTING X where X.NAME = S.NAME and X.PLANT_ID = P.PLANT_ID);

-- ---------------------------------------------------------------- invoicing part
-- System settings of plant P1 that the invoice run reads (InvoiceSettingAndModulesReader): the
-- values of a plant that does not use the features they switch
insert into SETTINGGROUP (GROUPNAME, ABSACCESSONLY) select 'Invoicing', 'N' from DUAL
 where not exists (select 1 from SETTINGGROUP where GROUPNAME = 'Invoicing');
insert into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT, DEFAULTALLOWED, USEDASDEFAULT, DESCRIPTION, ACTIVE, SYSTEMUSER_ID, TIMESTAMP)
select S.NAME, P.PLANT_ID, 'Invoicing', S.VALUE, S.TYPEOFVALUE, S.VALUE, 'Y', 'Y', S.DESCRIPTION, 'Y', 0, SYSTIMESTAMP
  from PLANT P,
       (select 'ACCEPTGIROFORMAT' NAME, '0' VALUE, 'I' TYPEOFVALUE, 'Format of the accept giro on invoices (0: none)' DESCRIPTION from DUAL
        union all select 'BM2TEMPORARYSTOPRENT', '0', 'I', 'Rent of billing method 2 during a temporary delivery stop (0: charged)' from DUAL
        union all select 'BM3RENTBASEDONRQA', '0', 'I', 'Rent of billing method 3 from the rental quantity adjustments (0: no)' from DUAL
        union all select 'BM4BILLONBDAYONLY', '0', 'I', 'Billing method 4 is billed on the billing day only (0: no)' from DUAL
        union all select 'BPGARMENTEMBLEMPROTECTION', 'N', 'B', 'Budget protection covers garment emblems' from DUAL
        union all select 'CHANGESPERWEEKPRICING', '0', 'I', 'Pricing by changes per week (0: off)' from DUAL
        union all select 'CHARGEREPLACEDPRODUCT', 'N', 'B', 'The replaced product is charged instead of the delivered one' from DUAL
        union all select 'CHARGEREPLACEMENT', '0', 'I', 'How replacements are charged (0: at the replacement price)' from DUAL
        union all select 'CHARGESOILWGHTONDELDATE', 'N', 'B', 'Soil weights are charged on the delivery date' from DUAL
        union all select 'CHARGEWASHCHG/WEEK', 'N', 'B', 'Washes are charged per changes per week' from DUAL
        union all select 'CHECKINVOICEBUSINESSUNIT', 'N', 'B', 'The invoice business unit of the customer is checked' from DUAL
        union all select 'CLIENTINVOICEDBASEDON', '0', 'I', 'What client lines are invoiced on (0: delivered quantities)' from DUAL
        union all select 'CLUSTERSELECTION', '0', 'I', 'Invoicing selects customers by cluster (0: no)' from DUAL
        union all select 'COEFFICIENTCALCULATION', '0', 'I', 'Calculation of the rent coefficient (0: none)' from DUAL
        union all select 'CREDITSQUEEZETOAR', 'N', 'B', 'Credit squeezes are passed to accounts receivable' from DUAL
        union all select 'CREDITSQUEEZETYPE', '0', 'I', 'Type of credit squeeze (0: none)' from DUAL
        union all select 'DELNOTEALLOWNEGATIVE', 'N', 'B', 'Delivery notes may hold negative quantities' from DUAL
        union all select 'DIRECTINVHANDLINGCHARGES', '0', 'I', 'Direct invoice handling charges: 0 always, 1 on the billing day of the customer, 2 of the product line' from DUAL
        union all select 'FILLCLUSTER', 'N', 'B', 'Clusters are filled in the invoice run' from DUAL
        union all select 'FINALIZEZEROAMTINVOICES', 'N', 'B', 'Invoices with a zero amount are finalized' from DUAL
        union all select 'GARMENTINSURANCEBILLDAY', '0', 'I', 'Day of the month garment insurance is billed (0: every invoice)' from DUAL
        union all select 'GARMENTRENTCOLUMN1', null, 'S', 'Heading of garment rent column 1' from DUAL
        union all select 'GARMENTRENTCOLUMN2', null, 'S', 'Heading of garment rent column 2' from DUAL
        union all select 'GARMENTRENTCOLUMN3', null, 'S', 'Heading of garment rent column 3' from DUAL
        union all select 'GARMENTRENTCOLUMN4', null, 'S', 'Heading of garment rent column 4' from DUAL
        union all select 'GARMENTRENTCOLUMN5', null, 'S', 'Heading of garment rent column 5' from DUAL
        union all select 'GARMENTRENTCOLUMNLINE1', '0', 'I', 'Invoice line type of garment rent column 1' from DUAL
        union all select 'GARMENTRENTCOLUMNLINE2', '0', 'I', 'Invoice line type of garment rent column 2' from DUAL
        union all select 'GARMENTRENTCOLUMNLINE3', '0', 'I', 'Invoice line type of garment rent column 3' from DUAL
        union all select 'GARMENTRENTCOLUMNLINE4', '0', 'I', 'Invoice line type of garment rent column 4' from DUAL
        union all select 'GARMENTRENTCOLUMNLINE5', '0', 'I', 'Invoice line type of garment rent column 5' from DUAL
        union all select 'INADVANCEPRICEDATE', '0', 'I', 'Price date of lines invoiced in advance (0: invoice date)' from DUAL
        union all select 'INSURANCELOSSWARNING', '0', 'I', 'Loss lines of insured customers not charged carry a warning (1)' from DUAL
        union all select 'INTERNALBUSINESSUNIT', '0', 'I', 'Internal business unit of the plant (0: none)' from DUAL
        union all select 'INVCOLLAPSEMODELS', 'N', 'B', 'Models are collapsed on the invoice' from DUAL
        union all select 'INVOICEFUTUREPRICE', 'N', 'B', 'Prices starting after the invoice date are used' from DUAL
        union all select 'INVOICEINACTIVECPLPRODUCT', '0', 'I', 'Inactive standard delivery lines are invoiced (0: no)' from DUAL
        union all select 'INVOICEINSURANCEMETHOD', '0', 'I', 'Method of invoicing insurance (0: none)' from DUAL
        union all select 'INVPRICEDETERMMETHOD', '0', 'I', 'Method of determining invoice prices (0: on the invoice date)' from DUAL
        union all select 'LABELLAYOUTPRICE', '0', 'I', 'Printed labels are charged by label layout price (0: no)' from DUAL
        union all select 'LOSSCHARGEINVENTORYTYPE', '0', 'I', 'Loss is charged on the circulating (1) or the maximum (2) inventory' from DUAL
        union all select 'LOSSFORPOOLMETHOD', '0', 'I', 'Method of loss charging for pool items (0: none)' from DUAL
        union all select 'MINIMUMINVOICEAMTPDA', '0', 'I', 'Minimum invoice amount on the handheld (2: applied)' from DUAL
        union all select 'NETPRICEONINVOICE', 'N', 'B', 'Net prices are printed on the invoice' from DUAL
        union all select 'NORENTONDELIEVERYSTOP', null, 'S', 'No rent during a delivery stop' from DUAL
        union all select 'ONLYMINAMOUNTINVOICE', 'N', 'B', 'Only the minimum amount is invoiced' from DUAL
        union all select 'RECORDPASSIVETRUCKSTOCK', 'N', 'B', 'Passive truck stock is recorded' from DUAL
        union all select 'ROUNDTOTALINVOICEAMNT', '0', 'I', 'Rounding of the invoice total (0: none)' from DUAL
        union all select 'ROUTEOBLIGATED', 'N', 'B', 'A route is obligated for invoicing' from DUAL
        union all select 'SIMPLEINVOICEPO', '0', 'I', 'Purchase order numbers on simple invoices (0: no)' from DUAL
        union all select 'SIZESPECIALCHARGEOPTIONS', '0', 'I', 'Options of the special size charge (0: none)' from DUAL
        union all select 'SOILTICKETCOPY', '0', 'I', 'Copies of soil tickets (0: none)' from DUAL
        union all select 'SPECCHARGEPRINTEDNOTE', '0', 'I', 'Special charge per printed delivery note (0: no)' from DUAL
        union all select 'SPECIALCHARGEDELPIECERENT', 'N', 'B', 'Special charges per delivered piece on rent' from DUAL
        union all select 'SQONWEARERLEVEL', 'N', 'B', 'Standard quantities are kept per wearer' from DUAL
        union all select 'STORETESTINVINVOICEJOB', 'N', 'B', 'Test invoices of the invoice job are stored' from DUAL
        union all select 'TAXDEFINITION', null, 'S', 'Tax definition (US: taxes per authority)' from DUAL
        union all select 'UNDERUSEMETHOD', '0', 'I', 'Underuse method: 1 monthly, 2 weekly, 3 per invoice, 4 garments and linen weekly, 5 weekly' from DUAL
        union all select 'USBILLTOADDRESS', '0', 'I', 'Bill-to address of US invoices (0: the customer)' from DUAL
        union all select 'USELEGALNAMEBILLTO', 'N', 'B', 'The legal name is used for the bill-to customer' from DUAL
        union all select 'USELEGALNAMEDELTO', 'N', 'B', 'The legal name is used for the deliver-to customer' from DUAL
        union all select 'USELOSSWARNPERIODENDCUST', '0', 'I', 'The loss warning period runs to the end of the customer (0: no)' from DUAL
        union all select 'USETURNOVERGROUP', 'N', 'B', 'Every invoice line must have a turnover group' from DUAL
        union all select 'WARNLOSSPERIOD', '0', 'I', 'Period of the loss warning (0: none)' from DUAL
        union all select 'WASHONWEARERLEVEL', 'N', 'B', 'Wash is invoiced per wearer' from DUAL
        union all select 'WEEKSWARNLOSSCHARGE', '0', 'I', 'Weeks before a loss is charged that it is warned of (0: none)' from DUAL
        union all select 'WEIGHTUNIT', 'kg', 'S', 'Unit of weights on invoices' from DUAL
        union all select 'ZEROAMOUNTINVOICELINES', '0', 'I', 'Invoice lines without amount: 2 deleted, 3 not printed (0: kept)' from DUAL) S
 where P.CODE = 'P1'
   and not exists (select 1 from SYSTEMSETTING X where X.NAME = S.NAME and X.PLANT_ID = P.PLANT_ID);

-- The size "*" (all sizes of a product) that product lists, prices and contracts name
insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, SYSTEMUSER_ID, TIMESTAMP)
select SEQ_SIZEDEFINITION.NEXTVAL, '*', 0, SYSTIMESTAMP from DUAL
 where not exists (select 1 from SIZEDEFINITION X where X.CODE = '*');
