
-- Database-wide settings (DatabaseSettingsCache)
insert into DATABASESETTINGS (COMPANYSHORTNAME, LOCALE, TIMEZONE, OVERALLUNIQUEGARMENTID, REFERENCEWEEK, REFERENCEYEAR)
values ('OBV', 'en_US', 'UTC', 'N', 1, 2024);

-- ---------------------------------------------------------------- application access (foundation)
-- One language, plant, business unit and workstation, the administrators' group and the admin
-- user (password in README.md; stored encrypted with ABSCripto under the PasswordEncryptionKey of
-- application.properties: a changed key needs a new value here).
insert into LANGUAGES (LANGUAGE_ID, CODE, DESCRIPTION, LEGACYLANGUAGECODE, TRANSLATEDESCRIPTION, USEFORSYSTEMUSER, SYSTEMUSER_ID, TIMESTAMP)
values (SEQ_LANGUAGES.NEXTVAL, 'EN', 'English', 'EN', 'N', 'Y', 0, SYSTIMESTAMP);

insert into PLANT (PLANT_ID, CODE, NAME, TIMEZONE, LANGUAGE_ID, SYSTEMUSER_ID, TIMESTAMP)
values (SEQ_PLANT.NEXTVAL, 'P1', 'Plant 1', 'UTC', (select LANGUAGE_ID from LANGUAGES where CODE = 'EN'), 0, SYSTIMESTAMP);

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
        union all select 'CLEANUPPROCESSLOGDAYS', 'General', '90', 'I', 'Days the process logs are kept (clean-up of logs; 0: kept)' from DUAL) S
 where P.CODE = 'P1';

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
