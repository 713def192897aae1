package obvatia.dal.customer;

import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerRanking;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.session.Session;
import obvatia.dal.IDynamicSqlHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.PersistenceDelegateHelper;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.PDDeliveryTerm;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.dto.customer.DTOCustomerAssembler;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomerPDHelper implements IDynamicSqlHelper {
	/**
	 * Visibility flags for the numbered entries of the column specification, set by
	 * extractVisibilityOfColumns. There is no flag 13: the default business unit id and code are
	 * selected whatever the specification says.
	 */
	private boolean SHOWCOLUMN1 = false;
	private boolean SHOWCOLUMN2 = false;
	private boolean SHOWCOLUMN3 = false;
	private boolean SHOWCOLUMN4 = false;
	private boolean SHOWCOLUMN5 = false;
	private boolean SHOWCOLUMN6 = false;
	private boolean SHOWCOLUMN7 = false;
	private boolean SHOWCOLUMN8 = false;
	private boolean SHOWCOLUMN9 = false;
	private boolean SHOWCOLUMN10 = false;
	private boolean SHOWCOLUMN11 = false;
	private boolean SHOWCOLUMN12 = false;
	private boolean SHOWCOLUMN14 = false;
	private boolean SHOWCOLUMN15 = false;
	private boolean SHOWCOLUMN16 = false;
	private boolean SHOWCOLUMN17 = false;
	
	/**
	 * 1-based result-set positions of the visible columns, assigned by setUpNeededColumns; -1
	 * means the column is not in the select, and every reader checks for -1 before touching the
	 * ResultSet. Position 1 always holds CUSTOMER_ID. Nothing in this class puts a position back
	 * to -1 once it was set.
	 */
	private int NUMBER=-1;
	private int CUST_ACTIVE=-1;
	private int CUST_DATEINACTIVE=-1;
	private int NAME=-1;
	private int VISITADDRESS_ID=-1;
	private int SEARCHNAME=-1;
	private int DELIVERYADRESS=-1;
	private int ZIPCODE=-1;
	private int CITY=-1;
	private int PHONENO=-1;
	private int DEBTOR_ID=-1;
	private int DEBTOR=-1;
	private int DATEACTIVE=-1;
	private int DATEINACTIVE=-1;
	private int MASTERACCOUNT=-1;
	private int MASTERACCOUNT_ID=-1;
	private int ACTIVE=-1; 
	private int COCNUMBER=-1; 
	private int DEFAULTBUCODE=-1;
	private int DEFAULTBUDESCRIPTION=-1;
	private int DEFAULTBU_ID=-1;
	private int COMMONCUSTOMER=-1;
	private int COMMONCUSTOMER_ID=-1;
	private int LEGALNAME=-1;
	private int DEBTORNAME=-1;
	
	/**
	 * Connection from Transaction.getConnection, stored by createAndPrepareStatement and used
	 * again by getArrayCollection for its per-row quality grade and rag-reason queries, so the
	 * statement has to be built on this instance before the rows are read.
	 */
	Connection con=null;
	/**
	 * Base where text of the last statement built: the join conditions, the inactive,
	 * future-active and debtor tests, the generated where clause and the filters appended to it.
	 * The fragments concatenated after it when the full statement is assembled are not part of
	 * this text; getSqlWhere returns it.
	 */
	String sqlWhere;
	/**
	 * Date used for all three placeholders of the CUSTOMERFUTUREACTIVE filter; set back to null at
	 * the start of every statement build and exposed through getFutureDate.
	 */
	Date futureDate;
	/**
	 * Does the dynamic SQL rewrite in createAndPrepareStatement when the criteria carry visible or
	 * ordered columns, and supplies the override arrays returned by the last two interface
	 * methods.
	 */
	private PersistenceDelegateHelper persistenceDelegateHelper = new PersistenceDelegateHelper(getClass());

	
	/**
	 * Turns the comma-separated specification into the SHOWCOLUMN flags. A comma is appended first
	 * so every entry, the last one included, ends with a comma. Entries 1 to 7 are matched by
	 * comparing whole trimmed entries through isColumnListed; entries 8 to 17 are found by
	 * searching the text for the number followed directly by a comma, so '9 ,1' does not turn on
	 * column 9 while '1, 9' does. Example: '1,3' becomes '1,3,' and only SHOWCOLUMN1 and
	 * SHOWCOLUMN3 become true.
	 */
	private void extractVisibilityOfColumns(String visibleColumnsSpecification) {
		visibleColumnsSpecification = visibleColumnsSpecification + ",";
		// Only an input that was empty leaves the bare appended comma, and then every flag is
		// true; createAndPrepareStatement only calls this for non-empty text.
		SHOWCOLUMN1=visibleColumnsSpecification.equals(",") ||  isColumnListed(visibleColumnsSpecification, "1");
		SHOWCOLUMN2=visibleColumnsSpecification.equals(",") ||  isColumnListed(visibleColumnsSpecification, "2");
		SHOWCOLUMN3=visibleColumnsSpecification.equals(",") ||  isColumnListed(visibleColumnsSpecification, "3");
		SHOWCOLUMN4=visibleColumnsSpecification.equals(",") ||  isColumnListed(visibleColumnsSpecification, "4");
		SHOWCOLUMN5=visibleColumnsSpecification.equals(",") ||  isColumnListed(visibleColumnsSpecification, "5");
		SHOWCOLUMN6=visibleColumnsSpecification.equals(",") ||  isColumnListed(visibleColumnsSpecification, "6");
		SHOWCOLUMN7=visibleColumnsSpecification.equals(",") ||  isColumnListed(visibleColumnsSpecification, "7");
		// From here on the search is for the digits plus comma anywhere in the text, which is why
		// the comma appended above is needed for the last entry: '1,8' becomes '1,8,' and contains
		// '8,'.
		SHOWCOLUMN8=visibleColumnsSpecification.equals(",") ||  visibleColumnsSpecification.indexOf("8,") >= 0;
		SHOWCOLUMN9=visibleColumnsSpecification.equals(",") ||  visibleColumnsSpecification.indexOf("9,") >= 0;
		SHOWCOLUMN10=visibleColumnsSpecification.equals(",") || visibleColumnsSpecification.indexOf("10,") >= 0;
		SHOWCOLUMN11=visibleColumnsSpecification.equals(",") || visibleColumnsSpecification.indexOf("11,") >= 0;
		SHOWCOLUMN12=visibleColumnsSpecification.equals(",") || visibleColumnsSpecification.indexOf("12,") >= 0;
		SHOWCOLUMN14=visibleColumnsSpecification.equals(",") || visibleColumnsSpecification.indexOf("14,") >= 0;
		SHOWCOLUMN15=visibleColumnsSpecification.equals(",") || visibleColumnsSpecification.indexOf("15,") >= 0;
		SHOWCOLUMN16=visibleColumnsSpecification.equals(",") || visibleColumnsSpecification.indexOf("16,") >= 0;
		SHOWCOLUMN17=visibleColumnsSpecification.equals(",") || visibleColumnsSpecification.indexOf("17,") >= 0;
	}
	
	/**
	 * Splits on commas and compares each trimmed entry with the column number, so ' 3 ' matches
	 * column 3 while '13' does not. String.split drops trailing empty entries, so the comma
	 * appended by the caller adds no extra empty entry here.
	 */
	private static boolean isColumnListed(String specification, String column) {
		for ( String part : specification.split(",") ) {
			if ( part.trim().equals(column) )
				return true;
		}
		return false;
	}
	
	/**
	 * Numbers the selected columns in exactly the order getNeededColumnNames and
	 * getNeededColumnNames_NotExisting write them, starting at 2 because position 1 is
	 * CUSTOMER_ID. Customer number, active flag and inactive date are always selected, as are the
	 * default business unit id and code. Example: with only columns 1 and 3 shown, NUMBER=2,
	 * CUST_ACTIVE=3, CUST_DATEINACTIVE=4, NAME=5, VISITADDRESS_ID=6, DELIVERYADRESS=7,
	 * DEFAULTBU_ID=8 and DEFAULTBUCODE=9. Moving or adding a column here without the same change
	 * in both column-name builders shifts every later read.
	 */
	private void setUpNeededColumns() {
		int resultSetOffsetIndex = 2;
		
		NUMBER = resultSetOffsetIndex ++;
		CUST_ACTIVE = resultSetOffsetIndex ++;
		CUST_DATEINACTIVE = resultSetOffsetIndex ++;
		
		if ( SHOWCOLUMN1 ) 
			NAME = resultSetOffsetIndex++; 
		if  ( SHOWCOLUMN2 ) 
			SEARCHNAME = resultSetOffsetIndex++;
		// The visit address id is fetched whenever any of street, zip code or city is shown,
		// because fillCustomer_ForVisibleColumns only fills those parts on the Address it creates
		// from this id.
		if  ( SHOWCOLUMN3 || SHOWCOLUMN4 || SHOWCOLUMN5) 
			VISITADDRESS_ID = resultSetOffsetIndex++;
		if  ( SHOWCOLUMN3 ) 
			DELIVERYADRESS = resultSetOffsetIndex++;	
		if  ( SHOWCOLUMN4 ) 
			ZIPCODE = resultSetOffsetIndex++;
		if  ( SHOWCOLUMN5 ) 
			CITY = resultSetOffsetIndex++;
		if  ( SHOWCOLUMN6 ) 
			PHONENO = resultSetOffsetIndex++;
		// Debtor id and debtor number are selected as a pair and take two consecutive positions;
		// the Debtor object is built from both.
		if  ( SHOWCOLUMN7 ) { 
			DEBTOR_ID = resultSetOffsetIndex++;	
			DEBTOR = resultSetOffsetIndex++;
		}
		if  ( SHOWCOLUMN8 ) 
			LEGALNAME = resultSetOffsetIndex++;
		if  ( SHOWCOLUMN9 ) 
			DEBTORNAME = resultSetOffsetIndex++;
		if  ( SHOWCOLUMN10 ) {
			MASTERACCOUNT_ID = resultSetOffsetIndex++;
			MASTERACCOUNT = resultSetOffsetIndex++;
		}
		if  ( SHOWCOLUMN11 ) 
			ACTIVE = resultSetOffsetIndex++;
		if  ( SHOWCOLUMN12 ) 
			COCNUMBER = resultSetOffsetIndex++;
		// Always assigned, whatever the specification, so every visible-column customer gets a
		// default business unit carrying at least its id and code.
		DEFAULTBU_ID = resultSetOffsetIndex++;
		DEFAULTBUCODE = resultSetOffsetIndex++;
		if  ( SHOWCOLUMN14 ) 
			DEFAULTBUDESCRIPTION = resultSetOffsetIndex++;
		if  ( SHOWCOLUMN15 ) {
			COMMONCUSTOMER_ID = resultSetOffsetIndex++;
			COMMONCUSTOMER = resultSetOffsetIndex++;
		}
		if  ( SHOWCOLUMN16 ) 
			DATEACTIVE = resultSetOffsetIndex++;	
		if  ( SHOWCOLUMN17 ) 
			DATEINACTIVE = resultSetOffsetIndex++;
	}

	/**
	 * Builds a Customer from the current row of a visible-columns query using the positions set by
	 * setUpNeededColumns, so it only reads correctly after createAndPrepareStatement built that
	 * same query on this instance. Members whose position is -1 stay unset on the Customer. Any
	 * exception is handed to ExceptionHandlerServer and the method then returns null, which
	 * getArrayCollection passes on to the DTO assembler.
	 */
	public Customer fillCustomer_ForVisibleColumns(ResultSet rs) throws ServerArchipelException {

		try {
			long id = rs.getLong(1);	
			Customer customer = new Customer(id );
			if ( NUMBER != -1 )
				customer.setNumber(rs.getLong(NUMBER));
			// CHAR flag: only the exact string 'Y' gives true, so null, 'N' or any other value
			// gives false.
			if ( CUST_ACTIVE != -1 )
				customer.setActive("Y".equals(rs.getString(CUST_ACTIVE))?true:false);
			if ( CUST_DATEINACTIVE != -1 )
				customer.setDateInactive(rs.getDate(CUST_DATEINACTIVE));
			if ( NAME != -1 )
				customer.setName(rs.getString(NAME));
			if ( SEARCHNAME != -1 )
				customer.setSearchName(rs.getString(SEARCHNAME));
			if ( VISITADDRESS_ID != -1 ) {
				Address address = new Address(rs.getLong(VISITADDRESS_ID));
				customer.setVisitAddress(address);
			}
			// Address parts are only written onto the Address created from VISITADDRESS_ID; the
			// null check keeps a row without that Address from failing here.
			if ( DELIVERYADRESS != -1 && customer.getVisitAddress() != null )
				customer.getVisitAddress().setStreet(rs.getString(DELIVERYADRESS));
			if ( ZIPCODE != -1 && customer.getVisitAddress() != null )
				customer.getVisitAddress().setZipCodeNotNull(rs.getString(ZIPCODE));
			if ( CITY != -1 && customer.getVisitAddress() != null )
				customer.getVisitAddress().setCity(rs.getString(CITY));
			if ( PHONENO != -1 )
				customer.setPhoneNo(rs.getString(PHONENO));
			if ( DEBTOR != -1 ) {
				Debtor debtor = new Debtor(rs.getLong(DEBTOR_ID));
				debtor.setNumber(rs.getLong(DEBTOR));
				customer.setDebtor(debtor);
			}
			if ( LEGALNAME != -1 )
				customer.setLegalName(rs.getString(LEGALNAME)); 
			// The debtor name can be shown without the debtor number. In that case a Debtor
			// without id is created only to carry the name; when the number was shown the name is
			// put on the Debtor already built from DEBTOR_ID and DEBTOR.
			if ( DEBTORNAME != -1 ) {
				if ( DEBTOR != -1 )
					customer.getDebtor().setName(rs.getString(DEBTORNAME));
				else {
					Debtor debtor = new Debtor();
					debtor.setName(rs.getString(DEBTORNAME));
					customer.setDebtor(debtor);
				}
			}
			if ( MASTERACCOUNT != -1 ) {
				customer.setMasterAccount(new MasterAccount(rs.getLong(MASTERACCOUNT_ID)));
				customer.getMasterAccount().setNumber(rs.getLong(MASTERACCOUNT));

			}
			// ACTIVE and CUST_ACTIVE both select CUSTOMER.ACTIVE under different aliases; this
			// later read decides the final value when both are present. DATEINACTIVE and
			// CUST_DATEINACTIVE below work the same way on CUSTOMER.DATEINACTIVE.
			if ( ACTIVE != -1 )
				customer.setActive("Y".equals(rs.getString(ACTIVE))?true:false);
			if ( COCNUMBER != -1 )
				customer.setCocNumber(rs.getString(COCNUMBER));
			if ( DEFAULTBU_ID != -1 ) {
				BusinessUnit bu = new BusinessUnit(rs.getLong(DEFAULTBU_ID));
				customer.setDefaultBU(bu);
			}
			// Code and description are only set on the BusinessUnit created from DEFAULTBU_ID;
			// since that position is always assigned, the null check only matters for a Customer
			// built without it.
			if ( DEFAULTBUCODE != -1 && customer.getDefaultBU() != null )
				customer.getDefaultBU().setCode(rs.getString(DEFAULTBUCODE));
			if ( DEFAULTBUDESCRIPTION != -1 && customer.getDefaultBU() != null)
				customer.getDefaultBU().setDescription(rs.getString(DEFAULTBUDESCRIPTION));
			if ( COMMONCUSTOMER != -1 ) {
				customer.setCommonCustomer(new Customer(rs.getLong(COMMONCUSTOMER_ID)));
				customer.getCommonCustomer().setNumber(rs.getLong(COMMONCUSTOMER));
			}
			if ( DATEACTIVE != -1 )
				customer.setDateActive(rs.getDate(DATEACTIVE));
			if ( DATEINACTIVE != -1 )
				customer.setDateInactive(rs.getDate(DATEINACTIVE));	
				
			
			return customer;

		} catch (Exception e) {
			// Every exception type ends here; the caller receives null instead of a partly filled
			// Customer.
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	/**
	 * Reads one row of the full column list produced by getAllSqlColumnsSearchField strictly by
	 * position, advancing idx once per column. The boolean flags must be the same ones used to
	 * build that column list, since each flag adds or removes a block of columns and a mismatch
	 * shifts every later read. The default unit, invoice unit and currency are completed through
	 * the given PD objects, and the delivery term too when hasTrade is set. SQL and number-format
	 * errors go to ExceptionHandlerServer and give null.
	 */
	public Customer fillCustomerForAllColumns(ResultSet rs, PDBusinessUnit pdBusinessUnit, PDCurrency pdCurrency, PDDeliveryTerm pdDeliveryTerm, boolean bPayByCust, boolean hasBDE, boolean hasMasterAccountManagement, 
			boolean hasDirectInvoiceAllServices, boolean loadInformPriceUpdate, boolean hasTrade, boolean loadMainLockerCustomer, boolean hasCUSTOMERBONUS, 
			boolean hasWebPlannedData
			) throws ServerArchipelException 
	{
		Customer cust = new Customer(); 
		try {
			int idx=1;
			// Positions 1 to 43 are the fixed part of the list, ending with the contract
			// coefficient; the optional blocks start at position 44 in the order bPayByCust,
			// hasBDE, hasMasterAccountManagement.
			long id = rs.getLong(idx++);
			cust.setID(id);
			cust.setNumber(rs.getLong(idx++));
			cust.setName(rs.getString(idx++));
			cust.setSearchName(rs.getString(idx++));
			Address visitAddress = new Address(rs.getLong(idx++));
			visitAddress.setStreet(rs.getString(idx++));
			visitAddress.setZipCodeNotNull(rs.getString(idx++));
			visitAddress.setCity(rs.getString(idx++));	
			cust.setVisitAddress(visitAddress);
			cust.setDefaultBU(new BusinessUnit(rs.getLong(idx++)));
			// Completes the default business unit through pdBusinessUnit, which costs one call per
			// row; the loaded object is reused below when the invoice unit is the same.
			pdBusinessUnit.loadInfo(cust.getDefaultBU());
			cust.setLockerManagement("Y".equals(rs.getString(idx++))?true:false); 
			// id11 and id12 hold columns 11 and 12. wasNull separates an unset layout from an id
			// of 0, so a NULL column gives a null layout instead of LabelLayout(0).
			long id11 = rs.getLong(idx++);
			if ( rs.wasNull() )
				cust.setCodeLabelLayout(null);
			else
				cust.setCodeLabelLayout(new LabelLayout(id11));
			long id12 = rs.getLong(idx++);
			if ( rs.wasNull() )
				cust.setNameLabelLayout(null);
			else
				cust.setNameLabelLayout(new LabelLayout(id12));
			cust.setSplitInvoices(rs.getInt(idx++));
			cust.setPaymentType(rs.getInt(idx++)); 
			Currency currency = new Currency(rs.getLong(idx++));
			pdCurrency.loadInfo(currency);
			cust.setCurrency(currency);
			cust.setLegalName(rs.getString(idx++)); 
			cust.setConsignmentNoteLevel(rs.getInt(idx++)); 
			cust.setEdiMethod(rs.getInt(idx++));
			cust.setOwnedContainer(rs.getInt(idx++));
			cust.setCustomerRelated(rs.getInt(idx++));
			// Column 21 is a subquery that returns a value only when a CUSTOMERRESIDENTIALSETTINGS
			// row exists for the customer; the settings object is created only for a non-null
			// positive value, otherwise it is set to null.
			long crSettingsID = rs.getLong(idx++);
			if ( !rs.wasNull() && crSettingsID>0)
				cust.setCustomerResidentialSettings(new CustomerResidentialSettings(crSettingsID));
			else
				cust.setCustomerResidentialSettings(null); 			
			cust.setChargeLossCharge("Y".equals(rs.getString(idx++))?true:false);
			cust.setDateInactive(rs.getDate(idx++));
			cust.setDateActive(rs.getDate(idx++));
			cust.setPhoneNo(rs.getString(idx++));
			cust.setActive("Y".equals(rs.getString(idx++))?true:false);
			cust.setDebtor(new Debtor(rs.getLong(idx++))); 
			cust.getDebtor().setNumber(rs.getLong(idx++));
			cust.getDebtor().setName(rs.getString(idx++));
			cust.setMasterAccount(new MasterAccount(rs.getLong(idx++)));
			cust.getMasterAccount().setNumber(rs.getLong(idx++));
			cust.setCocNumber(rs.getString(idx++));
			cust.setUseMasterAccount(rs.getInt(idx++)); 
			cust.setContractUsage(rs.getInt(idx++));
			cust.setSuppressPrintDelNote("Y".equals(rs.getString(idx++))?true:false); 
			// A null or empty ranking leaves the customer without a CustomerRanking; otherwise a
			// ranking object with id -1 carries only the ranking text.
			String ranking = rs.getString(idx++);
			if(ranking != null && !ranking.isEmpty()) {
				CustomerRanking cr = new CustomerRanking(-1);
				cr.setRanking(ranking);
				cust.setCustomerRanking(cr);
			}
			
		    
			cust.setExtraname1((rs.getString(idx++))); 
			// Allocation method is set here from column 38 and set again from the always-present
			// block further down; both columns come from CUSTOMER.ALLOCATIONMETHOD, so the result
			// is the same value.
			cust.setAllocationMethod(rs.getInt(idx++)); 

			cust.setAutoLoadPacking("Y".equals(rs.getString(idx++))?true:false);
			
			cust.setPrintLoadOptimizerDocument(rs.getByte(idx++));
			cust.setCustomerType(rs.getInt(idx++));
			
			// Read with getInt into a long; wasNull turns a NULL column into a null stock room
			// instead of StockRoom(0).
			long idOrderingStockRoom = rs.getInt(idx++);
			cust.setOrderingStockRoom(rs.wasNull() ? null : new StockRoom(idOrderingStockRoom));
			
			cust.setContractCoefficient(rs.getDouble(idx++)); 
			// Pay by customer
			if ( bPayByCust ) {
				long paybycustiID = rs.getLong(idx++);
				if ( !rs.wasNull() )
			 {
				cust.setCustomerBillingInfo(new CustomerBillingInfo(id));
				cust.getCustomerBillingInfo().setPayByCustomer(
						new Customer(paybycustiID));
				cust.getCustomerBillingInfo().getPayByCustomer().setNumber(
					rs.getLong(idx++));

				cust.getCustomerBillingInfo().getPayByCustomer().setName(
						rs.getString(idx++)); }
		 		else {
		 			idx++;
					idx++;
				}
			}
			
			// Common customer
			if (hasBDE){
				// Both columns are always consumed so later positions stay aligned. wasNull refers
				// to the last read, the common customer's number from the C2 outer join, so a
				// customer without a common customer is left without one.
				long commoncustID = rs.getLong(idx++);
				long commoncustNumber = rs.getLong(idx++);
				if (!rs.wasNull()){
					cust.setCommonCustomer(new Customer(commoncustID));
					cust.getCommonCustomer().setNumber(commoncustNumber);
				} 				
				
			}
			// Master-account settings come from B, the master account's own CUSTOMER row, and are
			// put on the MasterAccount created from column 30.
			if ( hasMasterAccountManagement ) {
				cust.getMasterAccount().setUseMasterAccount(rs.getInt(idx++)); 
				cust.getMasterAccount().setMasterAccountRelation(rs.getInt(idx++)); 
			}
			
			// Same CUSTOMER.ALLOCATIONMETHOD as column 38, read again because the always-present
			// block of the column list repeats it; the same holds for customer related and
			// customer type below.
			cust.setAllocationMethod(rs.getInt(idx++)); 
			cust.setPhasedDeliveryWO(rs.getInt(idx++)); 
			long defaultInvoiBUId = rs.getLong(idx++);
			// When the default invoice unit equals the default unit the already loaded object is
			// shared and no second loadInfo call is made; otherwise a separate BusinessUnit is
			// created and loaded.
			if ( defaultInvoiBUId == cust.getDefaultBU().getID() )
				cust.setDefaultInvoiceBU(cust.getDefaultBU());
			else {
				cust.setDefaultInvoiceBU(new BusinessUnit(defaultInvoiBUId));
				pdBusinessUnit.loadInfo(cust.getDefaultInvoiceBU());
			}
			cust.setAllowPartialInvoicing("Y".equals(rs.getString(idx++))?true:false);
			cust.setPhasedDeliverySalesNotes(rs.getInt(idx++)); 
			cust.setCustomerRelated(rs.getInt(idx++)); 				
			// A NULL delivery term leaves the customer without one. The term's details are loaded
			// only when hasTrade is set; otherwise the DeliveryTerm carries just its id.
			long idDeliveryTerms = rs.getLong(idx++);
			if ( !rs.wasNull() )
			{
				cust.setDeliveryTerm(new DeliveryTerm(idDeliveryTerms));
				if ( hasTrade )
					pdDeliveryTerm.load(cust.getDeliveryTerm());
			}		

			cust.setCustomerType(rs.getInt(idx++));
			
			if ( hasDirectInvoiceAllServices )
				cust.setDirectInvAllServices("Y".equals(rs.getString(idx++))?true:false);
			
			if ( loadInformPriceUpdate )
				cust.setInformPriceUpdate("Y".equals(rs.getString(idx++))?true:false); 
			
			// Three columns: main customer type, sort customer id and a '<number>*<name>' text.
			// Example: '1042*North' gives number 1042 and name 'North'. A NULL id skips the text
			// column with idx++ so later positions stay aligned; a number part that is not a long
			// raises NumberFormatException, which the catch below turns into a null result.
			if ( loadMainLockerCustomer ) {
				cust.setMainCustomerType(rs.getInt(idx++));
				long sortID = rs.getLong(idx++);
				if ( !rs.wasNull() ) {
					cust.setSortCustomer(new Customer(sortID));
					// value is "<number>*<name>"
					String s = rs.getString(idx++);
					cust.getSortCustomer().setNumber(Long.parseLong(s.substring(0,s.indexOf('*'))));
					cust.getSortCustomer().setName(s.substring(s.indexOf('*') + 1, s.length()));
				}
				else
					idx++;
			}
			// Bonus payable flag, bonus amount and bonus interval, present only when
			// hasCUSTOMERBONUS added them to the column list.
			if ( hasCUSTOMERBONUS ) {
				cust.setBonusPayable("Y".equals(rs.getString(idx++))?true:false); 
				cust.setBonus(rs.getDouble(idx++)); 
				cust.setBonusInterval(rs.getInt(idx++));
			}
			
			cust.setChargeResidualValue("Y".equals(rs.getString(idx++))?true:false); 
			
			if ( hasWebPlannedData )
				cust.setAllowRecalcPlannedData(rs.getInt(idx++)); 	
			
			cust.setSalesOrderDisc(rs.getDouble(idx++));
			
			// Country is the last column of the list, so idx is not advanced.
			cust.setCountry(new Country(rs.getLong(idx)));
		
			
			return cust;
		} catch (SQLException | NumberFormatException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
		
	}
	
	/**
	 * Walks the result set of a statement built by createAndPrepareStatement on this instance and
	 * returns a raw list. With visibleColumnsSpecification rows are read through the column
	 * positions and added as DTOs from DTOCustomerAssembler; otherwise full customers are read and
	 * optionally enriched with quality grade and rag-reason lookups, each one extra query per row
	 * on the stored connection. Rows from the CUSTOMER_LINK half of the union become bare
	 * Customers carrying the link id. Errors go to ExceptionHandlerServer and the rows gathered so
	 * far are returned.
	 */
	public ArrayList getArrayCollection(ResultSet rs, boolean alsoNotExisting, boolean justFirstRecord, PreparedStatement stmt1, boolean visibleColumnsSpecification,
										PDBusinessUnit pdBusinessUnit, PDCurrency pdCurrency, PDDeliveryTerm pdDeliveryTerm, boolean bPayByCust, boolean hasBDE, 
										boolean hasMasterAccountManagement, boolean hasTrade, boolean hasDirectInvoiceAllServices, boolean loadInformPriceUpdate, 
										boolean searchForQualityGrade, boolean loadMainLockerCustomer, boolean hasCUSTOMERBONUS, boolean hasWebPlannedData, boolean customerRagReason) throws ServerArchipelException {
		ArrayList al = null;
		ResultSet rs1 = null;
		try 
		{
			al = new ArrayList();
			while (rs.next()) 
			{
				if (visibleColumnsSpecification) 
				{
					// Column 1 decides the branch: id 0 together with alsoNotExisting marks a row
					// from the CUSTOMER_LINK half of the union, whose key is in the
					// CUSTOMER_LINK_ID column added to both halves of the select.
					long id = rs.getLong(1);
					Customer customer = new Customer(id);
					
					if ( NUMBER != -1 )
						customer.setNumber(rs.getLong(NUMBER));
					
					// Link rows keep only id, number and name and are added as Customer objects,
					// while real customers are added as DTOs, so in this mode the list can hold
					// both types. The continue also skips the justFirstRecord check at the end of
					// the loop.
					if (alsoNotExisting && id == 0) {
						customer.setID(rs.getLong(rs.findColumn("CUSTOMER_LINK_ID")));
						if ( NAME != -1 )
							customer.setName(rs.getString(NAME));
						al.add(customer);
						continue;
					} else {
						// The Customer started above is replaced; fillCustomer_ForVisibleColumns
						// reads the whole row again, number included, and returns null on failure.
						customer = fillCustomer_ForVisibleColumns(rs);
						al.add(DTOCustomerAssembler.createDTOCustomer(customer));
					}
				} 
				else 
				{
					// Columns 1 to 3 are id, number and name both in the full list and in the
					// union half, so for a link row these three values are all that is kept.
					Customer cust = new Customer();
					long id = rs.getLong(1);
					cust.setID(id);
					cust.setNumber(rs.getLong(2));
					cust.setName(rs.getString(3));
					
					if (alsoNotExisting && id == 0) {
						cust.setID(rs.getLong(rs.findColumn("CUSTOMER_LINK_ID")));
						al.add(cust);
						continue;
					} 
					else 
					{
						cust = fillCustomerForAllColumns(rs, pdBusinessUnit, pdCurrency, pdDeliveryTerm, bPayByCust, hasBDE, hasMasterAccountManagement, hasDirectInvoiceAllServices,
														 loadInformPriceUpdate, hasTrade, loadMainLockerCustomer, hasCUSTOMERBONUS, hasWebPlannedData);
						// One query per customer for the quality grade id and its priority. The
						// outer join returns a row even without a grade; wasNull then leaves the
						// grade null and no priority is set. The statement and result set are
						// closed in finally for every row.
						if (searchForQualityGrade) 
						{
							String newSql =	
									"select  c.qualitygrade_id, q.priority "
									+ " FROM CUSTOMER C LEFT OUTER JOIN  QUALITYGRADE Q ON C.QUALITYGRADE_ID = Q.QUALITYGRADE_ID WHERE C.CUSTOMER_ID = ? ";
	
							PreparedStatement stmt2 = null;
							ResultSet rs2 = null;
							try 
							{
								stmt2 = con.prepareStatement(newSql);
								stmt2.setLong(1, cust.getID());
								rs2 = stmt2.executeQuery();
								if (rs2.next()) 
								{						
									long idQG=rs2.getLong(1);	
									if (rs2.wasNull() )
										cust.setQualityGrade(null);
									else			
										cust.setQualityGrade(new QualityGrade(idQG));
				
									if(cust.getQualityGrade() != null)
										cust.getQualityGrade().setPriority(rs2.getInt(2));
								}						
							}
							finally {
								if (rs2 != null){rs2.close();}
								if (stmt2 != null){stmt2.close();}
							}		
						}
						
						// Sets the rag-reason flag only when the query returns a row for the
						// customer; when there is no CUSTOMERRAGREASON row the flag keeps whatever
						// value it had.
						if (customerRagReason) 
						{
							String newSql =	
										"select 1 from customerragreason cr\n"
									+  "where cr.customer_id = ? ";	
	
							PreparedStatement stmt2 = null;
							ResultSet rs2 = null;
							try 
							{
								stmt2 = con.prepareStatement(newSql);
								stmt2.setLong(1, cust.getID());
								rs2 = stmt2.executeQuery();
								if (rs2.next()) 
								{						
									if (rs2.wasNull() )
										cust.setHasRagReasons(false);
									else			
										cust.setHasRagReasons(true);
								}						
							}
							finally {
								if (rs2 != null){rs2.close();}
								if (stmt2 != null){stmt2.close();}
							}		
						}
						
						al.add(cust);
					}
				}
				// Stops after the first row that reached this point; link rows handled by continue
				// above never get here.
				if (justFirstRecord) 
					break;
			}
			return al;
		} catch (ProcessCancelledException | ServerArchipelException | SQLException e) {
			ExceptionHandlerServer.handle(e);
			return al;
		} 
		finally {
			// stmt1 is supplied by the caller but closed here after the rows were read; errors
			// while closing go to the handler instead of being thrown.
			try {
				if (stmt1 != null){stmt1.close();}
				if (rs1 != null){rs1.close();}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
	
	/**
	 * Same as the full overload with returnOnlyNumberOfRecords false, so it always builds the
	 * row-returning select with ORDER BY.
	 */
	public PreparedStatement createAndPrepareStatement(PDCustomer pdCustomer, SelectionCriteria sc, Session session, String visibleColumnsSpecification , 
			  boolean onlyDebtors, boolean haveSoilWCateg, boolean haveCleanWCateg, 
			  boolean alsoNotExisting, boolean hasBDE, boolean hasMasterAccountManagement, boolean hasInternalCalc, 
			  boolean hasDirectInvoiceAllServices, boolean loadInformPriceUpdate, boolean loadLockerMainCustomer, boolean hasCUSTOMERBONUS, 
			  boolean hasWebPlannedData,
			  ArrayList allowedGarmentInsurances, String selectStockroomCode) throws ServerArchipelException, SQLException {
		return createAndPrepareStatement(pdCustomer, sc, session, visibleColumnsSpecification, onlyDebtors, haveSoilWCateg, haveCleanWCateg,
										 alsoNotExisting, hasBDE, hasMasterAccountManagement, hasInternalCalc, hasDirectInvoiceAllServices,
										 loadInformPriceUpdate,loadLockerMainCustomer, hasCUSTOMERBONUS, hasWebPlannedData, allowedGarmentInsurances, false, selectStockroomCode); 
	}

	/**
	 * Builds, prepares and binds the customer search statement. Every known special field is
	 * pulled out of sc and turned into a SQL fragment plus values to bind; pdCustomer renders the
	 * remaining conditions. Columns, tables, where text and fragments are then joined, the
	 * CUSTOMER_LINK union and ORDER BY added, and all placeholders bound left to right. With
	 * returnOnlyNumberOfRecords the select is a COUNT(1) without ORDER BY. sc is changed in place,
	 * and con, sqlWhere, futureDate and, for a non-empty specification, the column positions are
	 * set; any exception gives null.
	 */
	public PreparedStatement createAndPrepareStatement(PDCustomer pdCustomer, SelectionCriteria sc, Session session, String visibleColumnsSpecification , 
				  boolean onlyDebtors, boolean haveSoilWCateg, boolean haveCleanWCateg,
				  boolean alsoNotExisting, boolean hasBDE, boolean hasMasterAccountManagement, boolean hasInternalCalc, 
				  boolean hasDirectInvoiceAllServices, boolean loadInformPriceUpdate, boolean loadLockerMainCustomer, boolean hasCUSTOMERBONUS, 
				  boolean hasWebPlannedData,
				  ArrayList allowedGarmentInsurances, boolean returnOnlyNumberOfRecords, String selectStockroomCode) throws ServerArchipelException, SQLException {
	// Each special condition below fills one of these fragments, most of them beginning with ' AND
	// ', and records the values it needs; an empty string means the filter is absent. The
	// fragments are joined in one fixed order when the statement is assembled.
	String sqlFiltersBU="";
	String  sqlFiltersConsInv="";
	long filterForBUID = 0;
	// Number of placeholders in sqlFiltersBU that are bound to the same business unit id. Each
	// business-unit condition sets it to match the fragment it writes, so when several such
	// conditions are present the last one checked decides both the fragment and the count.
	int numberOfBUBindings = 0;
	
	int numberOfPlantBindings = 0;
	long filterForPlantID = 0;
	
	String remitIdentification=null;
	String referenceNo=null;
	boolean searchJustForInactive = false;
	String filterForConsolidatedInvoice = null;
	
	UserGroup filterForBUPerUserGroup=null;
	String sqlFiltersBUPerUserGroup="";
	
	String sqlFiltersOnCustDelDays="";
	String sqlFiltersFutureActive="";
	String sqlFilterForNotDebtors = "";

	String sqlFiltersPlant = "";
	String sqlFilterForCluster = "";
	
	String sqlFilterForRegularOrInternalCustomersOnly = "";
	String sqlFilterCAInternalProcessBU = "";
	String sqlFilterDefaultOrProcessingOrInvoiceingOrInternalBusinessUnit = "";
	String sqlFilterDefaultOrProcessingOrInvoicingBusinessUnit = "";
	String sqlFilterCAInternalProcessBU_StandAlone = "";
	String sqlFilterCAInternalOrProcessBU = "";
	
	String sqlCommonForFiltersBUandFilterCAInternalProcessBU = "";
	String sqlEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU = "";
	String sqlFilterExistsContractCustomer = "";
	String sqlFilterProcessingBU = "";
	String sqlFilterServiceToBU = "";
	
	// -1 means no cluster id to bind; only a positive value is bound.
	long filterForCluster = -1;
	
	// let know if the sqlFiltersBU added the bussinessunit_id
	boolean selectBUSSINESSUNIT_ID_DorPorI = false;
	boolean selectBUSSINESSUNIT_ID_DorP = false;
	boolean selectBUSSINESSUNIT_ID_DorPorInternal = false;
	boolean selectBUSSINESSUNIT_ID_DorPandPD = false;
	boolean selectFutureDate = false;
	
	boolean filterHasSurveyType = false;
	
	// null means no filter; TRUE keeps customers that have residential settings and FALSE those
	// without, through an exists or not exists test.
	Boolean filterForPWB = null;
	Integer filterForPWBScannedOut = null;		

    String orderByColumn = null;
    String orderType = null;
    
	String sqlFilterForEDIFAKTOIO = "";
	String sqlFilterForRemitIdentification = "";
	String sqlFilterForReferenceNoPayByOrBillToCust = "";
	String sqlFilterInvoicesPerActivity = "";
	String sqlFilterForDeliveryDayID = "";
	String sqlFilterForPackingDayID = "";
	String sqlFilterForORDeliveryBU = "";
	String sqlFilterForORProcessingBU = "";  

	String sqlFilterForMasterAgreement = "";
	String sqlFilterForInternalCalcAndBatchJob = "";
	
	// Ids of -1 mean the matching filter is not in use; the binding code only binds values greater
	// than 0.
	long invFreqNrForInvoiceFrequencyPerAcitvity = -1;
	long filterCUST_ACTIVITIES_INTERNAL_PROCESS_CURRENT_BU = -1;
	long filterCUST_ACTIVITIES_INTERNAL_PROCESS = -1;
	
	long filterCUST_ACTIVITIES_INTERNAL_PROCESS_STAND_ALONE = -1; 
	long filterCUST_ACTIVITIES_INTERNAL_OR_PROCESS = -1; // quick search filter
	long filterEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU = -1; // quick search filter
	
	long filterContract_ID = -1;
	long filterCUST_ACTIVITIES_PROCESS_CURRENT_BU = -1;
	boolean filterForRegularOrInternalCustomersOnly = false;
	long filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId = -1; 
	long filterForDefaultOrProcessingOrInvoicingBusinessUnitId = -1; 
	
	long filterForDeliveryDayID = -1;
	long filterForPackingDayID = -1;
	long filterForORDeliveryBU = -1;
	long filterForORProcessingBU = -1;   
	
	String filterForNationalAccount = null;
	String filterForChain = null;
	long filterForBelongsToMA = -1;
	long filterForBelongsToDebtor = -1;
	long filterForExistInvoiceHeaderForBusinessUnitID = -1;
	String sqlFilterForNationalAccount = "";
	String sqlFilterForChain = "";
	String sqlFilterForBelongsToMA = "";
	String sqlFilterForBelongsToDebtor = "";
	
	String sqlFilterForGuaranteedMinimumDelivery ="";
	
	long filterForRelatedPLPCProductID = -1;
	long filterForRelatedPLPCSizeID = -1;
	boolean filterForPLPCCustomerRelated = false;
	String sqlFilterForPLPC = "";
	
	boolean filterForReferenceWeighingSoilOrClean = false;
	
	String sqlFilterForExistInvoiceHeaderForBusinessUnitID = "";
	
	boolean filterForActiveStockLocation = false;
	
	String sqlFilterForCurtains = "";
	long filterForCurtains = -1;
	
	boolean filterForInternalCalcAndBatchJob = false;
	long filterCustActivitiesProcessingPlantIDInternalCalc = -1;
	long filterCustActivitiesProcessingBUIDInternalCalc = -1;
	String sqlFilterForCommonCustomer = "";
	
	String sqlFilterByInvoiceBUs = "";
	
	PreparedStatement stmt = null;
	try {
		// The connection is kept in the con field for the later per-row lookups of
		// getArrayCollection.
		con=Transaction.getConnection();
		// Positions must be assigned before getNeededColumnNames builds the select list further
		// down, since it writes only the columns whose position is set.
		if ( !"".equals(visibleColumnsSpecification) ) {
			extractVisibilityOfColumns(visibleColumnsSpecification);
			setUpNeededColumns();
		}
		
        SelectionCriteria.ConditionObject co = null;
		
        // The sort column arrives as a pseudo condition and is removed so getSQLWhere does not
        // treat it as a filter. Names are mapped to the select aliases: 'deliveryaddress.city'
        // becomes 'a_city' and 'customernumber' becomes 'custNumber'.
        co = sc.getConditionForField("orderByColumnName");	// Handling Sorting Columns
        if ( co != null ) {
	        orderByColumn = (String)co.getValue();
	        if(orderByColumn.startsWith("deliveryaddress."))
	        	orderByColumn = orderByColumn.replaceFirst("deliveryaddress.","a_");
	        else if(orderByColumn.equals("customernumber"))
	    		orderByColumn="custNumber";	
	        sc.removeCondition(co);
			// Get the order type (ascending, descending)
	        co = sc.getConditionForField("orderType");
	        // toSortDirection keeps only ASC or DESC, ignoring case and surrounding spaces;
	        // anything else gives null and no direction is appended.
	        if ( co != null ) {
		        orderType = toSortDirection((String)co.getValue());
		        sc.removeCondition(co);
	        }
        }
        
		// Keeps customers whose own billing info has sendinvoiceby 3, or whose pay-by customer's
		// billing info has it; the value takes no placeholder and the condition's value is not
		// read.
		co = sc.getConditionForField("filterForEDIFAKTOIO");
		if ( co != null ) {
			sc.removeCondition(co);
			sqlFilterForEDIFAKTOIO = " AND ((select c.sendinvoiceby from customerbillinginfo c where c.customer_id = CUSTOMER.Customer_Id) = 3 OR CUSTOMER.CUSTOMER_ID In (SELECT CUSTOMERBILLINGINFO.CUSTOMER_ID " +
					 "  FROM CUSTOMERBILLINGINFO, CUSTOMER payByCust, CUSTOMERBILLINGINFO cbi " +
					 " WHERE CUSTOMERBILLINGINFO.PAYBYCUSTOMER_LINK_ID = payByCust.CUSTOMER_id " +
					 "AND cbi.CUSTOMER_id = payByCust.CUSTOMER_id " +
					 "AND        cbi.sendinvoiceby  = 3 ))";
		}
		
		// A null value becomes -1. Only a positive frequency id adds the filter, which checks the
		// per-activity frequency when SPLITINVOICESPERACTIVITY is 'Y' and the customer's own
		// frequency when it is 'N'. The id is written into the text, and the condition is removed
		// in every case.
		co = sc.getConditionForField("INVOICEFREQUENCYPERACTIVITY");
		if ( co != null ) {
			invFreqNrForInvoiceFrequencyPerAcitvity = co.getValue() != null ? ((Long)co.getValue()).longValue() : -1;
			if ( invFreqNrForInvoiceFrequencyPerAcitvity > 0 ) {
				sqlFilterInvoicesPerActivity = " AND ( (CUSTOMER.SPLITINVOICESPERACTIVITY = 'Y' AND \n" +
						"          EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA \n" +
						"                  WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID \n" +
						"                     AND CA.INVOICEFREQUENCY_ID = " + invFreqNrForInvoiceFrequencyPerAcitvity + ") \n" +
						"        ) \n" +
						"      OR \n" +
						"        (CUSTOMER.SPLITINVOICESPERACTIVITY = 'N' AND " +
						"         CUSTOMER.INVOICEFREQUENCY_ID = " + invFreqNrForInvoiceFrequencyPerAcitvity + ") \n" +
						"      ) ";
			}
			sc.removeCondition(co);
		}
			
		// Keeps bill-to customers of AR transactions in the session's current business unit with
		// the given remit identification. The unit id is written into the text, and the value goes
		// into a string literal with each single quote doubled, so ab'c becomes ab''c;
		// String.valueOf turns a null value into the text null.
		co = sc.getConditionForField("filterForRemitIdentification");
		if ( co != null ) {
			long bu_ID = session.getCurrentBusinessUnit().getID();
						
			remitIdentification = (String)co.getValue();
		
			sqlFilterForRemitIdentification  = " AND CUSTOMER.CUSTOMER_ID IN ( " +
												"select distinct(a.billtocustomer_link_id) " +  
												" from artransaction a " +
												"where a.businessunit_id = " + bu_ID +
												" and a.remitidentification = '"
										  		 + String.valueOf(remitIdentification).replace("'", "''")   + "' )";
		
			sc.removeCondition(co);
		
		}
	
		// Keeps only customers that are their own debtor and whose MASTERACCOUNT value is not 3;
		// the condition's value is not read.
		co = sc.getConditionForField("filterForMasterAgreement");
		if ( co != null ) {
			sqlFilterForMasterAgreement  = " AND CUSTOMER.CUSTOMER_ID = CUSTOMER.DEBTOR_ID  " +
												 "AND CUSTOMER.MASTERACCOUNT <>  3";
			sc.removeCondition(co);
		}
		
		// Keeps customers that are the common customer of at least one other customer.
		co = sc.getConditionForField("filterForCommonCustomer");
		if ( co != null ){
			sqlFilterForCommonCustomer =  " and exists (select 1 from CUSTOMER CU where CU.COMMONCUSTOMER_ID = CUSTOMER.CUSTOMER_ID) \n" ;
			sc.removeCondition(co);
		}
		
		
		// Finds customers through AR transactions with the given remit identification: the
		// invoice's pay-by customer when present (nvl), otherwise the bill-to customer. Only
		// transactions whose bill-to or pay-by default unit belongs to the current user's user
		// group count. The user id is written into the text three times and the reference number
		// is quoted with single quotes doubled.
		co = sc.getConditionForField("filterForReferenceNoPayByOrBillToCust");
		if ( co != null ) {
			long systemUser_ID = session.getSysUserProfile().getID();
						
			referenceNo  = (String)co.getValue();
		
			sqlFilterForReferenceNoPayByOrBillToCust = " AND CUSTOMER.CUSTOMER_ID IN ( " +
													"select distinct (nvl(VPAYBY.CUSTOMER_ID, a.billtocustomer_link_id))\n" +  
													"  from artransaction a\n" +
													"  LEFT OUTER JOIN((INVOICEHEADER H\n "+
													" LEFT OUTER JOIN (SELECT IEX.INVOICEHEADER_ID,\n" + 
													"                          PB.CUSTOMER_ID,\n" + 
													"                          PB.DEFAULTBUSINESSUNIT_ID\n" + 
													"                     FROM INVOICEHEADEREXTRAINFO IEX, CUSTOMER PB\n" + 
													"                    WHERE IEX.PAYBYCUSTOMER_LINK_ID = PB.CUSTOMER_ID\n" +
													"                      AND PB.Defaultbusinessunit_Id IN (SELECT BUPUG.BUSINESSUNIT_ID\n" + 
													"                                    FROM BUSINESSUNITSPERUSERGROUP BUPUG,\n" + 
													"                                         USERGROUP                 UG,\n" + 
													"                                         SYSTEMUSER                SU\n" + 
													"                                   WHERE BUPUG.USERGROUP_ID = SU.USERGROUP_ID\n" + 
													"                                     AND SU.USERGROUP_ID = UG.USERGROUP_ID\n" + 
													"                                     AND SU.SYSTEMUSER_ID = " + systemUser_ID + ")) VPAYBY ON VPAYBY.INVOICEHEADER_ID =\n" + 
													"                                                                     H.INVOICEHEADER_ID)) ON A.INVOICEHEADER_ID = H.INVOICEHEADER_ID\n"	+
													" where (  (select billTo.Defaultbusinessunit_Id\n" + 
													"            from customer billTo\n" + 
													"            where billTo.Customer_Id = a.billtocustomer_link_id) IN " +
													"(SELECT BUPUG.BUSINESSUNIT_ID\n" + 
													"                                    FROM BUSINESSUNITSPERUSERGROUP BUPUG,\n" + 
													"                                         USERGROUP                 UG,\n" + 
													"                                         SYSTEMUSER                SU\n" + 
													"                                   WHERE BUPUG.USERGROUP_ID = SU.USERGROUP_ID\n" + 
													"                                     AND SU.USERGROUP_ID = UG.USERGROUP_ID\n" + 
													"                                     AND SU.SYSTEMUSER_ID = " + systemUser_ID + " ) \n" +
													"        OR VPAYBY.Defaultbusinessunit_Id IN (SELECT BUPUG.BUSINESSUNIT_ID\n" + 
													"                                    FROM BUSINESSUNITSPERUSERGROUP BUPUG,\n" + 
													"                                         USERGROUP                 UG,\n" + 
													"                                         SYSTEMUSER                SU\n" + 
													"                                   WHERE BUPUG.USERGROUP_ID = SU.USERGROUP_ID\n" + 
													"                                     AND SU.USERGROUP_ID = UG.USERGROUP_ID\n" + 
													"                                     AND SU.SYSTEMUSER_ID = " + systemUser_ID + " ) )\n" +
													"   and a.remitidentification = '"
											  		 + String.valueOf(referenceNo).replace("'", "''")   + "' )\n";
		
			sc.removeCondition(co);
		
		}

		
		// Delivery day
		co = sc.getConditionForField("filterForDeliveryDayID");
		// The value must be a Long. Keeps customers with a route stop on a route whose
		// DRIVINGDAY_ID matches; the id is written into the subquery, not bound.
		if ( co != null ){
			filterForDeliveryDayID = ((Long)co.getValue()).longValue(); 
			sqlFilterForDeliveryDayID = " AND CUSTOMER.CUSTOMER_ID IN\n" +
								       "       (SELECT RS.CUSTOMER_ID\n" +
								       "          FROM ROUTESTOP RS, ROUTE R\n" +
								       "         WHERE RS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID\n" +
								       "           AND RS.ROUTE_ID = R.ROUTE_ID\n" +
								       "           AND R.DRIVINGDAY_ID = " + filterForDeliveryDayID + " )\n";
		
			sc.removeCondition(co);
		
		}
		

		// Packing day
		co = sc.getConditionForField("filterForPackingDayID");
		// Same as the delivery-day filter, matched on the route's PACKINGDAY_ID.
		if ( co != null ){
			filterForPackingDayID = ((Long)co.getValue()).longValue(); 
			sqlFilterForPackingDayID = " AND CUSTOMER.CUSTOMER_ID IN\n" +
								       "       (SELECT RS.CUSTOMER_ID\n" +
								       "          FROM ROUTESTOP RS, ROUTE R\n" +
								       "         WHERE RS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID\n" +
								       "           AND RS.ROUTE_ID = R.ROUTE_ID\n" +
								       "           AND R.PACKINGDAY_ID = " + filterForPackingDayID + " )\n";
		
			sc.removeCondition(co);
		
		}
		
		
		// Keeps customers with an activity processed by a delivery-to unit of an
		// ORDELIVERBUSINESSUNIT pair. With internal calculation the pair's OR unit must be the
		// activity's internal processing unit, and a value above -1 also fixes that unit to the
		// value; without it the pair's OR unit must equal the value. Example: 12 without internal
		// calculation adds 'AND OD.ORBUSINESSUNIT_ID = 12'. Nothing here is bound.
		co = sc.getConditionForField("filterForORDeliveryBU");
		if ( co != null ){
			filterForORDeliveryBU = ((Long)co.getValue()).longValue(); 
			sqlFilterForORDeliveryBU = " AND CUSTOMER.CUSTOMER_ID IN\n" +
									 " (SELECT CA.CUSTOMER_ID FROM CUSTOMERACTIVITIES CA, ORDELIVERBUSINESSUNIT OD\n" +
									 " WHERE CA.PROCESSBUSINESSUNIT_ID = OD.DELIVERTOBUSINESSUNIT_ID\n" +
									 "";
									 if ( hasInternalCalc )
										 sqlFilterForORDeliveryBU += "   AND CA.INTERNALPROCESSINGBU_ID = OD.ORBUSINESSUNIT_ID\n";
									 else
										 sqlFilterForORDeliveryBU +=  " AND OD.ORBUSINESSUNIT_ID = " + filterForORDeliveryBU; 
									 // filter only for the selected BU
									 if ( filterForORDeliveryBU > -1 && hasInternalCalc )
										 sqlFilterForORDeliveryBU += "  AND CA.Internalprocessingbu_Id = " + filterForORDeliveryBU;
									 sqlFilterForORDeliveryBU += " ) ";
			sc.removeCondition(co);
		
		}
		
		
		// Built like the delivery filter above, except that with internal calculation the value
		// fixes the activity's processing unit instead of its internal processing unit.
		co = sc.getConditionForField("filterForORProcessingBU");
		if ( co != null ){
			filterForORProcessingBU = ((Long)co.getValue()).longValue(); 
			sqlFilterForORProcessingBU = " AND CUSTOMER.CUSTOMER_ID IN\n" +
									 " (SELECT CA.CUSTOMER_ID FROM CUSTOMERACTIVITIES CA, ORDELIVERBUSINESSUNIT OD\n" +
									 " WHERE CA.PROCESSBUSINESSUNIT_ID = OD.DELIVERTOBUSINESSUNIT_ID\n" +	 
									 "";
									 if ( hasInternalCalc )
										 sqlFilterForORProcessingBU += "   AND CA.INTERNALPROCESSINGBU_ID = OD.ORBUSINESSUNIT_ID\n";
									 else
										 sqlFilterForORProcessingBU +=  " AND OD.ORBUSINESSUNIT_ID = " + filterForORProcessingBU; 
									 // filter only for the processing BU
									 if ( filterForORProcessingBU > -1 && hasInternalCalc )
										 sqlFilterForORProcessingBU += "  AND CA.PROCESSBUSINESSUNIT_ID = " + filterForORProcessingBU;
									 sqlFilterForORProcessingBU += " ) ";
			sc.removeCondition(co);
		
		}


		
		// Built before the business-unit filters because only the businessunit_id filter below
		// appends it. Its single placeholder takes the stock room code and is bound right after
		// that filter's four business unit ids.
		if(selectStockroomCode != null) {
			sqlFilterServiceToBU = " or exists" +  
									"\r\n         (select 1" +
									"\r\n            from CUSTOMER C, STOCKROOMSSERVICINGBU SRSB, STOCKROOM SR" +
									"\r\n           where C.DEFAULTBUSINESSUNIT_ID = SRSB.BUSINESSUNIT_ID" +
									"\r\n             and SR.STOCKROOM_ID = SRSB.STOCKROOM_ID" +
									"\r\n             and C.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID" +
									"\r\n             and SR.CODE = ?)";
		}
		
		// Filter customers per businessunit
		co = sc.getConditionForField("businessunit_id");
		// Customers whose default or default invoice unit is the value, or with an activity
		// invoiced or processed there, optionally OR-ed with the stock room clause before the
		// closing parenthesis. Four placeholders, all bound to filterForBUID.
		if ( co != null ) {
			sqlFiltersBU = " AND" + " (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ? or CUSTOMER.CUSTOMER_ID "+
						   "IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ? OR " +
						   "CA.PROCESSBUSINESSUNIT_ID = ?) ";
			filterForBUID = ((Long)co.getValue()).longValue(); 
			sc.removeCondition(co);
			if ( sqlFilterServiceToBU != null && !sqlFilterServiceToBU.isEmpty() ) 
				sqlFiltersBU = sqlFiltersBU + sqlFilterServiceToBU;
			
			numberOfBUBindings = 4;
			sqlFiltersBU = sqlFiltersBU + ")";
			
			selectBUSSINESSUNIT_ID_DorPorI = true;
		}
		
		//PI BusinessUnit
		co = sc.getConditionForField("PIbusinessunit_id");
		// Activity-only variant, invoice or processing unit, with two placeholders. Like the other
		// single-id variants it overwrites sqlFiltersBU, filterForBUID and numberOfBUBindings.
		if ( co != null ) {
			sqlFiltersBU = " AND  " + " CUSTOMER.CUSTOMER_ID "+
						   "IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ? OR " +
						   "CA.PROCESSBUSINESSUNIT_ID = ?) ";
			filterForBUID = ((Long)co.getValue()).longValue(); 
			sc.removeCondition(co);
			numberOfBUBindings = 2;
		}
		
		//DI BusinessUnit
		co = sc.getConditionForField("DIbusinessunit_id");
		// Default unit, default invoice unit or an activity invoiced there; three placeholders for
		// the same id.
		if ( co != null ) {
			sqlFiltersBU = " AND" + " (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ? or CUSTOMER.CUSTOMER_ID "+
						   "IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ?)) ";
			filterForBUID = ((Long)co.getValue()).longValue(); 
			sc.removeCondition(co); 
			numberOfBUBindings = 3;  
		}
		
		//DP BusinessUnit
		List<Long> filterForBUIDs = new ArrayList<Long>(); // every occurrence of the condition adds its own filter and binding values
		// Repeats until no DPbusinessunit_id condition is left; each one appends an AND-ed
		// default-or-processing clause with two placeholders and adds its id to the list. When no
		// single business unit id is set, binding takes list element i/2 for placeholder i, so ids
		// 7 and 9 are bound as 7, 7, 9, 9.
		do  
		{  
			co = sc.getConditionForField("DPbusinessunit_id"); 
			if ( co != null )  
			{
				sqlFiltersBU = sqlFiltersBU + " AND" + " (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or CUSTOMER.CUSTOMER_ID IN "+
							   "(SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.PROCESSBUSINESSUNIT_ID = ?)) ";
				filterForBUIDs.add((Long)co.getValue());
				sc.removeCondition(co); 
			 	numberOfBUBindings = numberOfBUBindings+ 2;  
			 	selectBUSSINESSUNIT_ID_DorP = true;  
			}  
		}   
		while ( co != null );
		
		//BUSSINESSUNIT_ID_DorPorInternal BusinessUnit
		co = sc.getConditionForField("BUSSINESSUNIT_ID_DorPorInternal");
		// Default unit, or an activity processed or internally processed there; three placeholders
		// bound to the same id.
		if ( co != null ) {
			sqlFiltersBU = " AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or " +
				     "      CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA " +
				     "                               WHERE CA.PROCESSBUSINESSUNIT_ID = ? or CA.INTERNALPROCESSINGBU_ID = ?)) ";
			filterForBUID = ((Long)co.getValue()).longValue(); 
			sc.removeCondition(co);
			numberOfBUBindings = 3;
			
			selectBUSSINESSUNIT_ID_DorPorInternal = true;
		}
		
		//BUSSINESSUNIT_ID_DorPandPD BusinessUnit
		co = sc.getConditionForField("DPbusinessunit_idAndPlantDepartment");
		// Two placeholders for the default-or-processing test. By operator precedence the text
		// reads as (unit match AND customer plant department equal to the session's) OR a
		// department of the customer in the session's plant department; that plant department id
		// is written into the text twice, not bound.
		if ( co != null ) {
			sqlFiltersBU = " AND" + " ((CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or CUSTOMER.CUSTOMER_ID IN "+
			   "(SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.PROCESSBUSINESSUNIT_ID = ?)) AND "+
			   "(CUSTOMER.PLANTDEPARTMENT_ID = " + session.getCurrentPlantDepartmentID() + ") \n"+
			   "OR (EXISTS\n"+
			   "  (SELECT \n"+
			   "    DEPARTMENT.PLANTDEPARTMENT_ID\n"+
			   "  FROM DEPARTMENT\n"+
			   "  LEFT OUTER JOIN CONTACTPERSON\n"+
			   "  ON DEPARTMENT.CONTACTPERSON_ID = CONTACTPERSON.CONTACTPERSON_ID\n"+
			   "  LEFT OUTER JOIN PLANTDEPARTMENT PD\n"+
			   "  ON DEPARTMENT.PLANTDEPARTMENT_ID  = PD.PLANTDEPARTMENT_ID\n"+
			   "  WHERE DEPARTMENT.CUSTOMER_ID      = CUSTOMER.CUSTOMER_ID \n"+
			   "  AND DEPARTMENT.PLANTDEPARTMENT_ID = "+ session.getCurrentPlantDepartmentID() + "\n"+
			   "  ))\n"+
			   ") ";
			filterForBUID = ((Long)co.getValue()).longValue(); 
			sc.removeCondition(co);
			numberOfBUBindings = 2;
			selectBUSSINESSUNIT_ID_DorPandPD = true;
		}
		
		//DP BusinessUnit with stock room
		co = sc.getConditionForField("DPbusinessunit_id_sr");
		// Also accepts units managed by the value through V_STOCKROOMBUSINESSUNITS, both for the
		// default unit and for activity processing units. With internal calculation a fifth
		// placeholder adds activities internally processed by the value. Example: hasInternalCalc
		// false gives four placeholders, all bound to the same id.
		if ( co != null ) {
			sqlFiltersBU =  " AND" + " (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? " + 
							"or CUSTOMER.DEFAULTBUSINESSUNIT_ID IN (SELECT V_STOCKROOMBUSINESSUNITS.BU_ID FROM " + 
							"       V_STOCKROOMBUSINESSUNITS WHERE V_STOCKROOMBUSINESSUNITS.MANAGINGBU_ID = ?) " +
							"OR CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE  " +
							" CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND ( CA.PROCESSBUSINESSUNIT_ID = ? or CA.PROCESSBUSINESSUNIT_ID IN (SELECT V_STOCKROOMBUSINESSUNITS.BU_ID FROM " +
							"V_STOCKROOMBUSINESSUNITS WHERE V_STOCKROOMBUSINESSUNITS.MANAGINGBU_ID = ? ) ) )" +
							// master bu can have internal processing
							(hasInternalCalc ? 
							    " OR " +  
					 		    "       CUSTOMER.CUSTOMER_ID IN " + 
					 		    "       (SELECT CUSTOMER_ID " + 
					 		    "           FROM CUSTOMERACTIVITIES CA " + 
					 		    "          WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND CA.INTERNALPROCESSINGBU_ID = ?) " +  
					 		    "       " :
					 		    ""
					 		    ) +
							") ";
			filterForBUID = ((Long)co.getValue()).longValue();
			sc.removeCondition(co);
			numberOfBUBindings = hasInternalCalc ? 5 : 4;
		}
		
		// Keeps customers with an activity invoiced or processed by the unit, or, when no such
		// activity exists, customers whose default or default invoice unit is the unit; six
		// placeholders for the same id.
		co = sc.getConditionForField("CPInotCAbusinessunit_id");
		if ( co != null ) {
			sqlFiltersBU =  " AND ( " + 
							"exists (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA " + 
							"              WHERE CUSTOMER.CUSTOMER_ID = CA.CUSTOMER_ID and " + 
							"                    (CA.INVOICEBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ?)) " +
							"     \tor ( (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? OR CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ?) " +
							"     \t  \t and not exists (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA " +
							"     \t            \t \t\t\t\tWHERE CUSTOMER.CUSTOMER_ID = CA.CUSTOMER_ID and " +
							"                             (CA.INVOICEBUSINESSUNIT_ID = ? OR CA.PROCESSBUSINESSUNIT_ID = ?)) " +
							"\t\t\t\t\t ) " +
							"\t\t) ";
			filterForBUID = ((Long)co.getValue()).longValue();
			sc.removeCondition(co);
			numberOfBUBindings = 6;	
		}

		
		// One placeholder: keeps customers with an activity processed by a delivery-to unit of the
		// given OR unit.
		co = sc.getConditionForField("CAPBUinORDBUforBUbusinessunit_id");
		if ( co != null ) {
			sqlFiltersBU = " AND exists (SELECT CA.CUSTOMER_ID\n" +
						   "          FROM CUSTOMERACTIVITIES CA\n" + 
						   "         WHERE CUSTOMER.CUSTOMER_ID = CA.CUSTOMER_ID\n" +
						   "           and CA.PROCESSBUSINESSUNIT_ID IN\n" +
						   "               (SELECT ORBU.DELIVERTOBUSINESSUNIT_ID\n" + 
						   "                  FROM ORDELIVERBUSINESSUNIT ORBU\n" + 
						   "                 WHERE ORBU.ORBUSINESSUNIT_ID = ?))";
			filterForBUID = ((Long)co.getValue()).longValue();
			sc.removeCondition(co);
			numberOfBUBindings = 1;
		}
		
		// No placeholder: keeps customers that appear in SORTBATCHCONTENTS and replaces any
		// business-unit fragment set before.
		co = sc.getConditionForField("ExistsInSortBatchContents");
		if ( co != null ) {
			sqlFiltersBU = " AND CUSTOMER.CUSTOMER_ID IN\n" + 
			 			   "(SELECT DISTINCT S.CUSTOMER_ID\n" +
			 			   " FROM SORTBATCHCONTENTS S)";
			sc.removeCondition(co);
		}
		
		// Check if customer is linked to web user
		co = sc.getConditionForField("IsLinkedToWebUser");
		// Two placeholders for an activity's invoice or processing unit, plus a link to a web
		// user, which has none.
		if ( co != null ) {
			sqlFiltersBU = " AND (CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ? OR " +
							"CA.PROCESSBUSINESSUNIT_ID = ?))\n" +
						   "  AND CUSTOMER.CUSTOMER_ID IN \n" +
						   "(SELECT DISTINCT WUC.CUSTOMER_ID \n" +
						   " FROM WEBUSERCUSTOMER WUC)";
			sc.removeCondition(co);		
		
			numberOfBUBindings = 2; 	
		}
		
		// BUSINESSUNIT on plant level
		co = sc.getConditionForField("DPplant_id");
		// Both plant fragments name BUSINESSUNIT without an alias, so that table is added to the
		// table list further down whenever sqlFiltersPlant is set. DPplant_id binds the plant id
		// twice; DefaultPlant_id binds it once and replaces the fragment when both are present.
		if ( co != null ) {
			sqlFiltersPlant = " AND" + " (CUSTOMER.DEFAULTBUSINESSUNIT_ID "
					+ "= BUSINESSUNIT.BUSINESSUNIT_ID AND BUSINESSUNIT.PLANT_ID = ? or CUSTOMER.CUSTOMER_ID IN "+
						   "(SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA, BUSINESSUNIT BUP WHERE CA.PROCESSBUSINESSUNIT_ID = BUP.BUSINESSUNIT_ID AND BUP.PLANT_ID = ? )) ";
			filterForPlantID = ((Long)co.getValue()).longValue(); 
			sc.removeCondition(co);
			numberOfPlantBindings = 2;
		}
		
		co = sc.getConditionForField("DefaultPlant_id");
		if ( co != null ) {
			sqlFiltersPlant = " AND" + " (CUSTOMER.DEFAULTBUSINESSUNIT_ID "
					+ "= BUSINESSUNIT.BUSINESSUNIT_ID AND BUSINESSUNIT.PLANT_ID = ?) ";
			filterForPlantID = ((Long)co.getValue()).longValue(); 
			sc.removeCondition(co);
			numberOfPlantBindings = 1;
		}

		
		// Filter for inactive customers
		co = sc.getConditionForField("inactive");
		// Only records the flag; the where text and its two date placeholders are added when the
		// statement is assembled.
		if ( co != null ) {
			searchJustForInactive = true;
			sc.removeCondition(co);
		}
		
		// Checks the debtor's billing info for the given CONSOLIDATEDINVOICE value, written into
		// the text as a literal with single quotes doubled.
		co = sc.getConditionForField("consolidatedinvoice");
		if ( co != null ) {
					
			filterForConsolidatedInvoice = (String)co.getValue();
			sqlFiltersConsInv =" AND CUSTOMER.DEBTOR_ID IN " +
					   "(SELECT CBI.CUSTOMER_ID FROM CUSTOMERBILLINGINFO CBI " +
					   "WHERE CBI.CUSTOMER_ID = CUSTOMER.DEBTOR_ID AND " +
					   "CBI.CONSOLIDATEDINVOICE = '" + String.valueOf(filterForConsolidatedInvoice).replace("'", "''") + "') ";
			
			sc.removeCondition(co);
		}	
		
		// Contract customers filter
		co = sc.getConditionForField("ExistsContractCustomer");
		// The value must be a Long. -1 means no contract; any other value adds the contract test
		// with one placeholder bound to that id.
		if ( co != null && (Long)co.getValue() != -1 ) {
			sqlFilterExistsContractCustomer = "AND (EXISTS (SELECT 1 FROM CONTRACTCUSTOMER CC JOIN CONTRACT CO ON CO.CONTRACT_ID = CC.CONTRACT_ID WHERE CC.CUSTOMER_LINK_ID = CUSTOMER.CUSTOMER_ID AND CO.CONTRACT_ID = ?))";
			filterContract_ID  = (Long)co.getValue();
			sc.removeCondition(co);
	    } else if ( co != null ) { // no contract selected: drop the condition
		    	sc.removeCondition(co);
		}
		
		// Keeps customers whose default unit belongs to the user group of the session's user; the
		// group id is written into the text.
		co = sc.getConditionForField("userGroupForFilterBU");
		if ( co != null ) {
			filterForBUPerUserGroup = session.getSysUserProfile().getUserGroup(); 
							
			sqlFiltersBUPerUserGroup =" AND CUSTOMER.DEFAULTBUSINESSUNIT_ID IN " +
									  "(SELECT BUUG.BUSINESSUNIT_ID FROM BUSINESSUNITSPERUSERGROUP BUUG " +
									  "WHERE BUUG.USERGROUP_ID = " + String.valueOf(filterForBUPerUserGroup.getID()) + " ) ";
						
			sc.removeCondition(co);
		}
	    // The three user-group variants append to sqlFiltersBUPerUserGroup, so several can apply
	    // together. Each accepts the default unit in the group or activities whose units are in
	    // it: invoice or processing here, invoice only and processing only in the two below.
	    co = sc.getConditionForField("userGroupForFilterBU_orPBU_orI");
		if (co != null) {
			long filterForBUPerUserGroupID = session.getSysUserProfile().getUserGroup().getID();
			sqlFiltersBUPerUserGroup = sqlFiltersBUPerUserGroup +
					   " AND ( ( CUSTOMER.DEFAULTBUSINESSUNIT_ID IN (SELECT BUUG.BUSINESSUNIT_ID FROM BUSINESSUNITSPERUSERGROUP BUUG WHERE BUUG.USERGROUP_ID = " + filterForBUPerUserGroupID + " ))  " +
					   "OR ( CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA " +
					   "WHERE  CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND  " +
					   "(CA.INVOICEBUSINESSUNIT_ID IN  " +
					   "  (SELECT BUUG.BUSINESSUNIT_ID FROM BUSINESSUNITSPERUSERGROUP BUUG WHERE BUUG.USERGROUP_ID = " + filterForBUPerUserGroupID + " )) " +
					   "OR (CA.PROCESSBUSINESSUNIT_ID IN  " +
					   "(SELECT BUUG.BUSINESSUNIT_ID FROM BUSINESSUNITSPERUSERGROUP BUUG WHERE BUUG.USERGROUP_ID = " + filterForBUPerUserGroupID + " )) ) ) ) ";
			sc.removeCondition(co);
		}
		co = sc.getConditionForField("userGroupForFilterBU_orIBU");
		if (co != null) {
			long filterForBUPerUserGroupID = session.getSysUserProfile().getUserGroup().getID();
			sqlFiltersBUPerUserGroup = sqlFiltersBUPerUserGroup+
					 "    AND ((CUSTOMER.DEFAULTBUSINESSUNIT_ID IN " +
					 		 "        (SELECT BUUG.BUSINESSUNIT_ID " +
					 		 "             FROM BUSINESSUNITSPERUSERGROUP BUUG " +
					 		 "            WHERE BUUG.USERGROUP_ID = " + filterForBUPerUserGroupID + ")) OR " +
					 		 "        (CUSTOMER.CUSTOMER_ID IN " +
					 		 "        (SELECT CUSTOMER_ID " +
					 		 "             FROM CUSTOMERACTIVITIES CA " +
					 		 "            WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " +
					 		 "              AND (CA.INVOICEBUSINESSUNIT_ID IN " +
					 		 "                  (SELECT BUUG.BUSINESSUNIT_ID " +
					 		 "                      FROM BUSINESSUNITSPERUSERGROUP BUUG " +
					 		 "                     WHERE BUUG.USERGROUP_ID = " + filterForBUPerUserGroupID + "))))) ";
			sc.removeCondition(co);
		}
		 co = sc.getConditionForField("userGroupForFilterBU_orPBU");
		if (co != null) 
		{
			long filterForBU_orPBUPerUserGroupID = session.getSysUserProfile().getUserGroup().getID();
			sqlFiltersBUPerUserGroup = sqlFiltersBUPerUserGroup +
					 " AND ( ( CUSTOMER.DEFAULTBUSINESSUNIT_ID IN " +
					 		 "(SELECT BUUG.BUSINESSUNIT_ID FROM BUSINESSUNITSPERUSERGROUP BUUG WHERE BUUG.USERGROUP_ID = " + filterForBU_orPBUPerUserGroupID + " ))  " +
					 		 "OR ( CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA " +
					 		 "WHERE  CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID AND  " +
					 		 "(CA.PROCESSBUSINESSUNIT_ID IN  " +
					 		 "(SELECT BUUG.BUSINESSUNIT_ID FROM BUSINESSUNITSPERUSERGROUP BUUG WHERE BUUG.USERGROUP_ID = " + filterForBU_orPBUPerUserGroupID + " )) ) ) ) ";
			sc.removeCondition(co);
		}
		
		// Keeps customers with at least one delivery day whose TYPEOFMERCHADISE is 2; no
		// placeholder.
		co = sc.getConditionForField("selectgarmentcustomers");
		if ( co != null ){
			sqlFiltersOnCustDelDays =" AND (CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERDELIVERYDAY CD WHERE CD.TYPEOFMERCHADISE = 2))";
			sc.removeCondition(co);
		}

		// futureDate is cleared before the check so an earlier search's date does not remain. The
		// fragment keeps active customers whose active period contains the date or starts on or
		// after it; its three placeholders all take futureDate, which must be a java.sql.Date.
		co = sc.getConditionForField("CUSTOMERFUTUREACTIVE");
		
		futureDate = null;
		
		if ( co != null ) {
			sqlFiltersFutureActive = 
				" AND ((CUSTOMER.ACTIVE = 'Y' AND CUSTOMER.DATEACTIVE <= ? AND CUSTOMER.DATEINACTIVE >= ?) " +
				"   OR " +
				"   (CUSTOMER.ACTIVE = 'Y' AND CUSTOMER.DATEACTIVE >= ? )) ";
			futureDate = (java.sql.Date)co.getValue(); 
			sc.removeCondition(co);
			selectFutureDate = true;
		}

		// The value must be a non-null Boolean; when true, only customers with a
		// CUSTOMERSURVEYTYPE row are kept.
		co = sc.getConditionForField("hassurveytype");
		if (co != null) {
			filterHasSurveyType = ((Boolean) co.getValue()).booleanValue();
			sc.removeCondition(co);
		}
		
		co = sc.getConditionForField("");
		if (co != null) {
			filterHasSurveyType = ((Boolean) co.getValue()).booleanValue();
			sc.removeCondition(co);
		}
		
		// Stored as a Boolean so that null means no filter at all.
		co = sc.getConditionForField("filterForPWB");
		if (co != null) {
			filterForPWB = (Boolean) co.getValue();
			sc.removeCondition(co);
		}	
		
		// The integer is written into the text and compared with the customer's OUTREGISTRATION
		// setting.
		co = sc.getConditionForField("filterForPWBScannedOut");
		if (co != null) {
			filterForPWBScannedOut = (Integer) co.getValue();
			sc.removeCondition(co);
		}	
		
		// Keeps customers that are not their own debtor; no placeholder.
		co = sc.getConditionForField("filterForNotDebtors");
		if ( co != null ){
			sqlFilterForNotDebtors =" AND CUSTOMER.CUSTOMER_ID <> CUSTOMER.DEBTOR_ID";
			sc.removeCondition(co);
		}

		// contact person conditions are removed from the criteria and added as sub selects
		String stmpWhereCP = "";
		// The contact person name test is rendered by the five-argument getOneWhereClause against
		// cp.name with the condition's operator and value; nothing below binds a value for this
		// fragment. The phone test below is appended the same way against cp.phone.
		co = sc.getConditionForField("contactpersonname");
		if ( co != null )
		{
			stmpWhereCP = " AND ( " +
						  "CUSTOMER.customer_id in (select cp.customer_id from contactperson cp where cp.customer_id = customer.customer_id and " +
						  pdCustomer.getOneWhereClause("contactpersonname" , "cp.name" , co.getRelOperator(), co.getValue().toString(), true) +
						  " ) " +
						  ") ";
			sc.removeCondition(co);
		}
		co = sc.getConditionForField("contactpersonphone");
		if ( co != null )
		{
			stmpWhereCP += " AND ( " +
						   "CUSTOMER.customer_id in (select cp.customer_id from contactperson cp where cp.customer_id = customer.customer_id and " +
						   pdCustomer.getOneWhereClause("contactpersonphone" , "cp.phone" , co.getRelOperator(), co.getValue().toString(), true) +
						   " ) " +
						   ")";
			sc.removeCondition(co);
		}
		
		// Default unit without any activity, or an activity invoiced by the unit; two placeholders
		// for the same id.
		co = sc.getConditionForField("BUSSINESSUNIT_ID_AndNotCA");
		if ( co != null ) {
			
			sqlFiltersBU =  " AND" + " ((CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? " +
					  		"and not exists " +
					  		"                     (SELECT CA.activity_id FROM CUSTOMERACTIVITIES CA WHERE \n" +
					  		"                     CA.CUSTOMER_ID = A.Customer_Id) ) " +
					  		"or CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERACTIVITIES CA WHERE CA.INVOICEBUSINESSUNIT_ID = ?)) ";
			
			filterForBUID = ((Long)co.getValue()).longValue();
			sc.removeCondition(co);
			numberOfBUBindings = 2;
		}
		
		// Filter for customers that are (not) in the cluster
		co = sc.getConditionForField("cluster_id");
		if ( co != null ) 
		{
			// Relational operator 13 keeps customers in no cluster at all, with no placeholder and
			// no value read; any other operator keeps customers in the given cluster and binds its
			// id.
			if( co.getRelOperator() == 13 ) 
			{
				sqlFilterForCluster = 
					" AND NOT EXISTS (SELECT 1" +
			       "          FROM CUSTOMERSPERCLUSTER CPC" +
			       "          WHERE CPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID)";
			}
			else 
			{
				sqlFilterForCluster = 
			       " AND EXISTS (SELECT 1" +
			       "          FROM CUSTOMERSPERCLUSTER CPC" +
			       "          WHERE CPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID" +
			       "           AND CPC.CLUSTER_ID = ?) ";
			
				filterForCluster = ((Long)co.getValue()).longValue();
			}
			sc.removeCondition(co);
		}
		
		// Two placeholders, bound later to the fixed values 1 and 0, and only when the Boolean
		// value is true.
		co = sc.getConditionForField("filterForRegularOrInternalCustomersOnly");
		if ( co != null ) {
			sqlFilterForRegularOrInternalCustomersOnly =  
					"  AND (CUSTOMER.customertype = ? or CUSTOMER.customertype = ? ) ";
			filterForRegularOrInternalCustomersOnly = ((Boolean)co.getValue()).booleanValue();
			sc.removeCondition(co);
		}
		
		// Uses the internal calculation filter text from PDCustomerActivities; the id is kept for
		// the processedbu_id handling and the binding step.
		co = sc.getConditionForField("CAinternalprocesssingbu_id");
		if ( co != null ) {
			filterCUST_ACTIVITIES_INTERNAL_PROCESS_CURRENT_BU = ((Long)co.getValue()).longValue();
			sc.removeCondition(co);
			sqlFilterCAInternalProcessBU = " and exists (select 1\r\n" +  
					"          from CUSTOMERACTIVITIES CA\r\n"
					+ "         where CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID\r\n"
					+ "\t\t\t\t\t\tand "+PDCustomerActivities.getInternalCalcFilterForAllowedSql()+" ) ";
		}
		
		// -1 only removes the condition; any other id replaces the fragment above with a
		// one-placeholder internal processing unit test.
		co = sc.getConditionForField("CAinternalProcesssBU_id");
		if ( co != null && ((Long)co.getValue()).longValue() != -1) {
			sqlFilterCAInternalProcessBU = " AND EXISTS (SELECT 1 " + 
					 "         FROM CUSTOMERACTIVITIES CA " + 
					 "         WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " +
					 "          AND CA.INTERNALPROCESSINGBU_ID = ?) ";
			filterCUST_ACTIVITIES_INTERNAL_PROCESS = ((Long)co.getValue()).longValue();
			sc.removeCondition(co);
		} else if ( co != null && ((Long)co.getValue()).longValue() == -1) {
			sc.removeCondition(co);
		}

		// Default unit, or an activity processed, invoiced or internally processed by the unit;
		// four placeholders bound to the same id.
		co = sc.getConditionForField("BUSSINESSUNIT_ID_CUST_Def_or_Proc_or_Inv_or_Intern");
		if ( co != null ) {
			sqlFilterDefaultOrProcessingOrInvoiceingOrInternalBusinessUnit = 
					" AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? \n" +
					 "     OR \n" + 
					 "     EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID \n" +
					 "             AND (CA.PROCESSBUSINESSUNIT_ID = ? OR CA.INVOICEBUSINESSUNIT_ID = ? OR CA.INTERNALPROCESSINGBU_ID = ?))) \n";
			filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId =  ((Long)co.getValue()).longValue();
			sc.removeCondition(co);
		}
		
		// Default unit, or an activity processed or invoiced by the unit; three placeholders bound
		// to the same id.
		co = sc.getConditionForField("BUSSINESSUNIT_ID_CUST_Def_or_Proc_or_Inv");
		if ( co != null ) {
			sqlFilterDefaultOrProcessingOrInvoicingBusinessUnit = 
					" AND (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? \n" +
					 "     OR \n" + 
					 "     EXISTS (SELECT 1 FROM CUSTOMERACTIVITIES CA WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID \n" +
					 "             AND (CA.PROCESSBUSINESSUNIT_ID = ? OR CA.INVOICEBUSINESSUNIT_ID = ?))) \n";
			filterForDefaultOrProcessingOrInvoicingBusinessUnitId =  ((Long)co.getValue()).longValue();
			sc.removeCondition(co);
		}

		// Internal processing with regular processing BU
		co = sc.getConditionForField("CAinternalProcesssBU_id_StandAlone");
		// -1 only removes the condition; any other id adds a one-placeholder internal processing
		// unit test kept separate from sqlFilterCAInternalProcessBU.
		if ( co != null && ((Long)co.getValue()).longValue() != -1) {
			sqlFilterCAInternalProcessBU_StandAlone = " AND EXISTS (SELECT 1 " + 
					 "         FROM CUSTOMERACTIVITIES CA " + 
					 "         WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " +
					 "          AND CA.INTERNALPROCESSINGBU_ID = ?) ";
			filterCUST_ACTIVITIES_INTERNAL_PROCESS_STAND_ALONE = ((Long)co.getValue()).longValue();
			sc.removeCondition(co);
		} else if ( co != null && ((Long)co.getValue()).longValue() == -1) {
			sc.removeCondition(co);
		}
		
		 // Activity processing or invoice unit, or default or default invoice unit; four
		 // placeholders, and numberOfBUBindings is set to 4 for its own binding loop. -1 only
		 // removes the condition.
		 co = sc.getConditionForField("EXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU");
		 if ( co != null && ((Long)co.getValue()).longValue() != -1) {
			 sqlEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU = " AND (EXISTS (SELECT 1 " + 
					 "         FROM CUSTOMERACTIVITIES CA " + 
					 "         WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " +
					 "          AND (CA.PROCESSBUSINESSUNIT_ID = ? OR CA.INVOICEBUSINESSUNIT_ID = ?)) OR " +
					 "CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? OR " + 
					 "CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ?)";
			 filterEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU = ((Long)co.getValue()).longValue();
			 numberOfBUBindings = 4;
			 sc.removeCondition(co);
		 } else if ( co != null && ((Long)co.getValue()).longValue() == -1) {
			sc.removeCondition(co);
		 }

		// Combines a processing unit with an internal processing id set above. After
		// CAinternalprocesssingbu_id, an activity may be processed by the value or internally
		// processed by that id, two placeholders, and the condition is removed; after
		// CAinternalProcesssBU_id, one activity must have both. If neither id is set, the
		// condition stays in sc for the generated where clause. When binding, the processing unit
		// comes first.
		co = sc.getConditionForField("processedbu_id");
		if ( co != null )  {
			if ( filterCUST_ACTIVITIES_INTERNAL_PROCESS_CURRENT_BU > 0 ) {
				sqlFilterCAInternalProcessBU = " AND (" +
										"\t\t\t\t\tEXISTS (SELECT 1 " + 
										"         FROM CUSTOMERACTIVITIES CA " + 
										"         WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " +
										"          AND CA.PROCESSBUSINESSUNIT_ID = ?) " +
										"\t\t\t\t\tOR" +
										"\t\t\t\t\tEXISTS (SELECT 1 " + 
					 					"\t          FROM CUSTOMERACTIVITIES CA " + 
					 					"\t\t        WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " +
					 					"\t\t          AND CA.INTERNALPROCESSINGBU_ID = ?)" +
					 					"        )";
				filterCUST_ACTIVITIES_PROCESS_CURRENT_BU = ((Long)co.getValue()).longValue();
				sc.removeCondition(co);
			}
			if ( filterCUST_ACTIVITIES_INTERNAL_PROCESS > 0 ) {
				sqlFilterCAInternalProcessBU = " AND EXISTS (SELECT 1 " + 
											   "         FROM CUSTOMERACTIVITIES CA " + 
											   "        WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " +
											   "          AND ( CA.PROCESSBUSINESSUNIT_ID = ? and CA.INTERNALPROCESSINGBU_ID = ? ) ) ";
				filterCUST_ACTIVITIES_PROCESS_CURRENT_BU = ((Long)co.getValue()).longValue();
			}
		}

		// When a business-unit filter of the four flagged kinds and an internal processing filter
		// are both present, they are OR-ed instead of AND-ed. substring(4) cuts the leading ' AND'
		// or ' and' of each: ' AND (X)' becomes ' (X)', giving ' AND ( (X) OR  EXISTS ...)'.
		// Placeholders keep their order, business unit first.
		if ( (filterCUST_ACTIVITIES_INTERNAL_PROCESS_CURRENT_BU > 0 || 	filterCUST_ACTIVITIES_INTERNAL_PROCESS > 0)	&&  
			 (selectBUSSINESSUNIT_ID_DorPorI || selectBUSSINESSUNIT_ID_DorP || selectBUSSINESSUNIT_ID_DorPandPD || selectBUSSINESSUNIT_ID_DorPorInternal) ) {
			sqlCommonForFiltersBUandFilterCAInternalProcessBU = " AND ( " + sqlFiltersBU.substring(4) + " OR " + sqlFilterCAInternalProcessBU.substring(4) +")";
		}
		
		// quick search filter
		co = sc.getConditionForField("CAinternalOrProcesssBU_id");
		// -1 only removes the condition; any other id adds a test on internal processing or
		// processing unit whose two placeholders both take the id.
		if ( co != null && ((Long)co.getValue()).longValue() != -1) {
			sqlFilterCAInternalOrProcessBU = " AND EXISTS (SELECT 1 " + 
					 "         FROM CUSTOMERACTIVITIES CA " + 
					 "         WHERE CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " +
					 "          AND ( CA.INTERNALPROCESSINGBU_ID = ? or CA.PROCESSBUSINESSUNIT_ID = ? ) ) ";
			filterCUST_ACTIVITIES_INTERNAL_OR_PROCESS = ((Long)co.getValue()).longValue();
			sc.removeCondition(co);
		} else if ( co != null && ((Long)co.getValue()).longValue() == -1) {
			sc.removeCondition(co);
		}
					
		// The national account code is bound as a string and resolved to its id by the subquery.
		co = sc.getConditionForField("filterForNationalAccount");
		if ( co != null ) {
			sqlFilterForNationalAccount = " AND CUSTOMER.NATIONALACCOUNT_ID =\n" +
			       "       (SELECT NA.NATIONALACCOUNT_ID FROM NATIONALACCOUNT NA WHERE NA.CODE = ?)";
			filterForNationalAccount = (String)co.getValue();
			sc.removeCondition(co);
		}	
			
		co = sc.getConditionForField("filterForChain");
		if ( co != null ) {
			sqlFilterForChain = " AND CUSTOMER.CHAIN_ID = (SELECT CHAIN.CHAIN_ID FROM CHAIN CHAIN WHERE CHAIN.CODE = ?) ";
			filterForChain = (String)co.getValue();
			sc.removeCondition(co);
		}
		
		// The value is a customer number, not an id; the subquery turns it into the master
		// account's CUSTOMER_ID. The debtor filter below works the same way on DEBTOR_ID.
		co = sc.getConditionForField("filterForBelongsToMA");
		if ( co != null ) {
			sqlFilterForBelongsToMA = " AND CUSTOMER.MASTERACCOUNT_ID =\n" +
					 "       (SELECT CUST.CUSTOMER_ID\n" +
					 "          FROM CUSTOMER CUST\n" +
					 "         WHERE CUST.CUSTOMERNUMBER = ?)";
			filterForBelongsToMA = (Long)co.getValue();
			sc.removeCondition(co);
		}	
		
		co = sc.getConditionForField("filterForBelongsToDebtor");
		if ( co != null ) {
			sqlFilterForBelongsToDebtor = "AND CUSTOMER.DEBTOR_ID =\n" +
					 "       (SELECT CUST.CUSTOMER_ID\n" +
					 "          FROM CUSTOMER CUST\n" +
					 "         WHERE CUST.CUSTOMERNUMBER = ?)";
			filterForBelongsToDebtor = (Long)co.getValue();
			sc.removeCondition(co);
		}
		
		co = sc.getConditionForField("filterForPLPCCustomerRelated");
		if ( co != null ) {
			filterForPLPCCustomerRelated = (Boolean)co.getValue();
			sc.removeCondition(co);
		}
		
		co = sc.getConditionForField("filterForRelatedPLPCProductID");
		if(co != null){
			filterForRelatedPLPCProductID = (Long)co.getValue();
			sc.removeCondition(co);
		}
		
		co = sc.getConditionForField("filterForRelatedPLPCSizeID");
		if(co != null){
			filterForRelatedPLPCSizeID = (Long)co.getValue();
			sc.removeCondition(co);
		}
		
		// product list per customer
		if(filterForRelatedPLPCProductID > 0 && filterForRelatedPLPCSizeID > 0 ){
			// Needs both product and size ids; the size must match exactly or be the size
			// definition whose code is '*'. Only product list rows active at SYSDATE count, and
			// filterForPLPCCustomerRelated also requires CUSTOMERRELATED 'Y'.
			sqlFilterForPLPC = " AND EXISTS (SELECT 1 FROM PRODUCTLISTPERCUSTOMER PLPC "+
		     "     WHERE PLPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID "+
		     "     AND PLPC.PRODUCT_ID = ? "+
		     "     AND (PLPC.SIZEDEFINITION_ID = ? OR PLPC.SIZEDEFINITION_ID = (select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = '*')) "+
		     "     AND PLPC.DATEACTIVE <= SYSDATE "+
		     "     AND PLPC.DATEINACTIVE > SYSDATE" + (filterForPLPCCustomerRelated ?" AND PLPC.CUSTOMERRELATED = 'Y'":"") + ")";
		}
		
		// Used to determine if the customer has reference weighing defined for soil or clean
		co = sc.getConditionForField("filterForReferenceWeighingSoilAndClean");
		if(co != null)
		{
			// The value must be a non-null Boolean, since the cast unboxes it.
			filterForReferenceWeighingSoilOrClean = (boolean)co.getValue();
			sc.removeCondition(co);	
		}
		
		// Adds customers with an invoice header billed to them by the unit to the default, default
		// invoice and activity test; five placeholders, bound in their own loop further down.
		co = sc.getConditionForField("filterForExistInvoiceHeaderForBusinessUnitID");
		if ( co != null ) {
			sqlFiltersBU = 	" and (CUSTOMER.DEFAULTBUSINESSUNIT_ID = ? or \n" +
					 	 	" CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = ? or \n"+
					 	 	" CUSTOMER.CUSTOMER_ID in \n" +
					 	 	" (select CUSTOMER_ID \n" + 
					 	 	"    from CUSTOMERACTIVITIES CA \n" +
					 	 	" where CA.INVOICEBUSINESSUNIT_ID = ? \n" +
					 	 	" or CA.PROCESSBUSINESSUNIT_ID = ?) or exists \n" +
					 	 	" (select 1 \n" +
					 	 	" from INVOICEHEADER IH \n" +
					 	 	" where IH.BILLTOCUSTOMER_LINK_ID = CUSTOMER.CUSTOMER_ID \n" +
					 	 	" and IH.INVOICEBUSINESSUNIT_ID = ?))";
			filterForExistInvoiceHeaderForBusinessUnitID = ((Long)co.getValue()).longValue();
			sc.removeCondition(co);
			numberOfBUBindings = 5;
		}
		
		// Keeps customers whose extra info has GUARANTEEDMINIMUMDELIVERY 'Y'; no placeholder.
		co = sc.getConditionForField("GUARANTEEDMINIMUMDELIVERY");
		if ( co != null ) 
		{
			sqlFilterForGuaranteedMinimumDelivery = " and exists (select 1 " + 
					 "          from CUSTOMEREXTRAINFO CEI " + 
					 "         where CEI.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " + 
					 "           and CEI.GUARANTEEDMINIMUMDELIVERY = 'Y')";
			sc.removeCondition(co);
		}			
		
		// shows the customers that are used as accounts of other customers
		co = sc.getConditionForField("filterForActiveStockLocationCustomerSearch");
		if(co != null) {
			// When true, the account-customer filter is added to the where text after the base
			// filters.
			filterForActiveStockLocation = ((Boolean)co.getValue()).booleanValue();
			sc.removeCondition(co);
		}
		
		// Only the id is taken here; the fragment is built later and binds the id twice together
		// with fixed values.
		co = sc.getConditionForField("filterForCurtains");
		if(co != null){
			filterForCurtains = (Long)co.getValue();
			sc.removeCondition(co);
		}
		// The value must be a non-null Boolean. When true, the filter on the session's current
		// business unit and plant department is built after the base where text.
		if (sc.getConditionForField("internalCalcBatchJobCombination") != null) {
			filterForInternalCalcAndBatchJob = (Boolean)sc.getConditionForField("internalCalcBatchJobCombination").getValue();
			sc.removeCondition(sc.getConditionForField("internalCalcBatchJobCombination"));
		}
		// When both are positive, the processing unit id is used and the plant id is ignored.
		co = sc.getConditionForField("CAProcessingBusinessUnitForInternalCalc");
		if (co != null) {
			filterCustActivitiesProcessingBUIDInternalCalc = (Long)co.getValue();
			sc.removeCondition(co);
		}
		
		co = sc.getConditionForField("CAPRocessingPlantForInternalCalc");
		if (co != null) {
			filterCustActivitiesProcessingPlantIDInternalCalc = (Long)co.getValue();
			sc.removeCondition(co);
		}

		// The list of Long ids becomes a condition on the default invoice unit built by
		// prepareConditionsForSqlInSplitted, with the whole list size as the split size; nothing
		// is bound for it here.
		co = sc.getConditionForField("invoicedbu_ids");
		if (co != null) {
			@SuppressWarnings("unchecked")
			List<Long> buIDs = (List<Long>)co.getValue();
			sqlFilterByInvoiceBUs = " AND " + 
					 PersistenceDelegate.prepareConditionsForSqlInSplitted("CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID", buIDs, buIDs.size());
			
			sc.removeCondition(co);
			
		}

		
		// Called only after every special field above was removed, so only ordinary conditions
		// reach the generated where clause; the null checks below treat null as no conditions.
		String whereClause = pdCustomer.getSQLWhere(sc);
		// Both pay-by conditions are left in sc; they only decide whether the billing-info join
		// and the pay-by columns are added.
		boolean bPayByCust = sc.getConditionForField("paybycustomer") != null ? true: false;		
		boolean isPayByCust = sc.getConditionForField("isPayByCustomer") != null ? true: false;

		String sqlColumns = "";
		
		// Count mode selects a single count and skips the column-specific select lists, so the
		// ORDER BY below is skipped too.
		if ( returnOnlyNumberOfRecords ) {
			sqlColumns = "SELECT DISTINCT COUNT(1) ";
		}
		else {
			// The address index hint is used only when street, zip code or city is selected.
			// Without a specification the full list comes from getAllSqlColumnsSearchField, and
			// fillCustomerForAllColumns must later be called with the same feature flags to read
			// it.
			if ( !"".equals(visibleColumnsSpecification)) {
				if ( DELIVERYADRESS == -1 && ZIPCODE == -1 && CITY == -1 )
					sqlColumns = "SELECT DISTINCT " + getNeededColumnNames();
				else
					sqlColumns = "SELECT /*+index(address XPKADDRESS)*/ DISTINCT " + getNeededColumnNames();
			}
			else
				sqlColumns = getAllSqlColumnsSearchField(bPayByCust, hasBDE, hasMasterAccountManagement, 
						hasDirectInvoiceAllServices, loadInformPriceUpdate, loadLockerMainCustomer, false, hasCUSTOMERBONUS, hasWebPlannedData);
		}
		// from tables; the pay-by join is an outer join so that customers without a pay-by customer are kept
		String sqlTables = " from CUSTOMER  ";

		// The pay-by join is appended right after CUSTOMER, since it joins on
		// CUSTOMER.CUSTOMER_ID.
		sqlTables += getTablesSearchField(isPayByCust, bPayByCust);

		// C2 is joined when the select list mentions COMMONCUSTOMER or a commoncustomernr
		// condition remains, since both refer to C2.
		if ( sqlColumns.indexOf("COMMONCUSTOMER") > 0 || sc.getConditionForField("commoncustomernr") != null )
			sqlTables += " left outer join CUSTOMER C2 on CUSTOMER.COMMONCUSTOMER_ID = C2.CUSTOMER_ID ";
		
		// ADDRESS, debtor A, master account B and default unit BU are comma-joined, so a customer
		// whose visit address, debtor, master account or default unit row is missing is not
		// returned.
		sqlTables += " , ADDRESS , CUSTOMER A, CUSTOMER B, BUSINESSUNIT BU ";

		// where clause; joined with the businessunit to get its code and description
		sqlWhere =   " where ADDRESS.ADDRESS_ID = CUSTOMER.VISITADDRESS_ID AND " +
					 "CUSTOMER.DEBTOR_ID = A.CUSTOMER_ID " +
					 "AND CUSTOMER.MASTERACCOUNT_ID = B.CUSTOMER_ID "+
					 "AND BU.BUSINESSUNIT_ID = CUSTOMER.DEFAULTBUSINESSUNIT_ID ";
		
		// Keeps customers with a plant department row, in PLANTDEPTPERCUSTACT or
		// PLANTDEPTPERCUSTACTDEPT, for the session's current business unit as internal processing
		// unit and its current plant department; both ids are written into the text.
		if (filterForInternalCalcAndBatchJob) {
			long currentBUID = session.getCurrentBusinessUnit().getID();
			long currentPlantDepartmentID = session.getCurrentPlantDepartmentID();
				sqlFilterForInternalCalcAndBatchJob = "and (CUSTOMER.CUSTOMER_ID in\r\n" + 
							"                       (select CUSTOMER_ID\r\n" + 
							"                           from PLANTDEPTPERCUSTACT\r\n" + 
							"                          where INTERNALPROCESSINGBU_ID = " + currentBUID + "\r\n" + 
							"                            and PLANTDEPARTMENT_ID = " + currentPlantDepartmentID + "\r\n" + 
							"                         union all\r\n" + 
							"                         select CUSTOMER_ID\r\n" + 
							"                           from PLANTDEPTPERCUSTACTDEPT\r\n" + 
							"                          where INTERNALPROCESSINGBU_ID = " + currentBUID + "\r\n" + 
							"                            and PLANTDEPARTMENT_ID = " +  currentPlantDepartmentID + "))";				
		}

		// Filter for inactive customers
		if ( searchJustForInactive ) {
			// Two placeholders, bound first to today's date: the customer is flagged inactive, not
			// yet active, or already past its inactive date.
			sqlWhere = sqlWhere + " AND (CUSTOMER.ACTIVE = 'N' OR " +
			                           "CUSTOMER.DATEACTIVE > ? OR CUSTOMER.DATEINACTIVE < ?) ";
		}

		// Kept inside sqlWhere so its three placeholders come directly after the inactive pair,
		// matching the binding order.
		if ( selectFutureDate )
			sqlWhere += sqlFiltersFutureActive;
		
		// Filter for debtors
		if ( onlyDebtors ) {
			sqlWhere += " AND CUSTOMER.CUSTOMER_ID = CUSTOMER.DEBTOR_ID ";
		}
		
		// GROUP BY makes the subquery return each customer once; no placeholder.
		if ( filterHasSurveyType ) {
			sqlWhere += " AND CUSTOMER.CUSTOMER_ID IN (SELECT CUSTOMER_ID FROM CUSTOMERSURVEYTYPE GROUP BY CUSTOMER_ID) ";
		}

		// Generated conditions are joined with 'and'. A reference to the CUSTOMERACTIVITIESI or
		// CUSTOMERACTIVITIESP alias adds that table with its customer join.
		if ( whereClause != null )
		{
			sqlWhere = sqlWhere + " and " + whereClause;
			
			if ( whereClause.indexOf("CUSTOMERACTIVITIESI.") != -1 ){
				sqlTables = sqlTables.concat(", CUSTOMERACTIVITIES CUSTOMERACTIVITIESI ");
				sqlWhere = sqlWhere.concat(" and CUSTOMERACTIVITIESI.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ");
			}
			if ( whereClause.indexOf("CUSTOMERACTIVITIESP.") != -1 ){
				sqlTables = sqlTables.concat(", CUSTOMERACTIVITIES CUSTOMERACTIVITIESP ");
				sqlWhere = sqlWhere.concat(" and CUSTOMERACTIVITIESP.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ");
			}
			
			// A condition on the master account number B.CUSTOMERNUMBER also requires
			// MASTERACCOUNT <> 1.
			if ( whereClause.indexOf("B.CUSTOMERNUMBER") != -1 ){
					sqlWhere = sqlWhere.concat(" AND CUSTOMER.MASTERACCOUNT <> 1 ");
			}
		}

		// add filters
		
		if (haveSoilWCateg)
		{
			// Soil and clean weighing category filters are independent and can both apply; neither
			// uses a placeholder.
			sqlWhere = sqlWhere.concat( " and exists (select WCPC.CUSTOMER_ID from WEIGHINGCATEGPERCUSTOMER WCPC " +
					"where WCPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and WCPC.WEIGHTSOILED = 'Y') ");
		}
		if (haveCleanWCateg)
		{
			sqlWhere = sqlWhere.concat( " and exists (select WCPC.CUSTOMER_ID from WEIGHINGCATEGPERCUSTOMER WCPC " +
					"where WCPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and WCPC.WEIGHTCLEAN = 'Y') ");
		}
		
		//PWB filter
		if(filterForPWB != null)
		{
			// The flag only chooses between exists and not exists; nothing is bound.
			sqlWhere = sqlWhere.concat(" and " + (filterForPWB?"":" not ") + 
			" exists (select CRS.CUSTOMER_ID from CUSTOMERRESIDENTIALSETTINGS CRS WHERE CRS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ) ");
		}
		
		if(filterForPWBScannedOut != null)
		{
			// Compares the written-in integer with the customer's single OUTREGISTRATION value.
			sqlWhere = sqlWhere.concat(" and " + filterForPWBScannedOut + " =  (select CRS.OUTREGISTRATION FROM CUSTOMERRESIDENTIALSETTINGS CRS " +
								"WHERE CRS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ) ");
		}
		
		if(filterForReferenceWeighingSoilOrClean)
		{
			// Keeps customers with a clean category using reference weighing or a soiled category
			// using soil reference weighing.
			sqlWhere = sqlWhere.concat( " and exists (select WCPC.CUSTOMER_ID from WEIGHINGCATEGPERCUSTOMER WCPC " +
					"where WCPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and " +
					"    \t((WCPC.WEIGHTCLEAN = 'Y' and WCPC.REFERENCEWEIGHING = 'Y') or " +
					"      (WCPC.WEIGHTSOILED = 'Y' and WCPC.REFERENCEWEIGHINGSOIL = 'Y')))");
		}
		
		if ( !"".equals(sqlFilterForNotDebtors) ) 
		{
			sqlWhere = sqlWhere.concat(sqlFilterForNotDebtors);
		}
		
		// Lists of 1 to 7 values restrict CUSTOMER.GARMENTINSURANCE; null, empty or 8 and more
		// leave it unfiltered. One value uses =, seven use <> against the one value from 0 to 7
		// missing from the list, and two to six build an IN list. Example: three values give 'IN
		// (?, ?, ?) '.
		if(allowedGarmentInsurances != null && !allowedGarmentInsurances.isEmpty() && allowedGarmentInsurances.size() < 8){
			if(allowedGarmentInsurances.size() == 1)
				sqlWhere += " and CUSTOMER.GARMENTINSURANCE = ? ";
			else if(allowedGarmentInsurances.size() == 7)
				sqlWhere += " and CUSTOMER.GARMENTINSURANCE <> ? ";
			else{
				sqlWhere += " and CUSTOMER.GARMENTINSURANCE IN (";
				StringBuilder result = new StringBuilder(sqlWhere);
				// Appends size-1 '?, ' parts; the closing '?) ' adds the last one.
				for(int i = 0; i < allowedGarmentInsurances.size() - 1; i++)
					ABSStringUtils.concatenateStringsToStringBuilder(result, new String[] {"?, "});
				sqlWhere = result.toString();
				sqlWhere += "?) ";
			}
		}
			
		if ( !"".equals(sqlFiltersPlant) ) {
			// Plant filter selected 
			sqlTables = sqlTables + ", BUSINESSUNIT ";
		}
		
		// the not existing customers have no search name, zip code or city
		if ( alsoNotExisting && ( sqlWhere.indexOf("CUSTOMER.SEARCHNAME") > 0 ||
					 			  sqlWhere.indexOf("ADDRESS.ZIPCODE") > 0 ||
					 			  sqlWhere.indexOf("ADDRESS.CITY") > 0 ))
			alsoNotExisting = false;
		// The constant CUSTOMER_LINK_ID column keeps the column count equal to the union half,
		// which carries the real link id in that position.
		if ( alsoNotExisting && !returnOnlyNumberOfRecords )
		{
				sqlColumns += ", 0 CUSTOMER_LINK_ID";
		} 
		
		// Keeps customers used as master account, debtor, common customer or other customer by
		// some different customer.
		if(filterForActiveStockLocation)
		{
			sqlWhere = sqlWhere + " and CUSTOMER.CUSTOMER_ID in (select distinct ACCOUNT_ID\r\n" + 
								  "  from (select MASTERACCOUNT_ID as ACCOUNT_ID\r\n" + 
								  "          from CUSTOMER C\r\n" + 
								  "         where C.MASTERACCOUNT_ID <> C.CUSTOMER_ID\r\n" + 
								  "        union\r\n" + 
								  "        select DEBTOR_ID as ACCOUNT_ID\r\n" + 
								  "          from CUSTOMER C\r\n" + 
								  "         where C.DEBTOR_ID <> C.CUSTOMER_ID\r\n" + 
								  "        union\r\n" + 
								  "        select COMMONCUSTOMER_ID as ACCOUNT_ID\r\n" + 
								  "          from CUSTOMER C\r\n" + 
								  "         where C.COMMONCUSTOMER_ID <> C.CUSTOMER_ID\r\n" + 
								  "        union\r\n" + 
								  "        select OTHERCUSTOMER_ID as ACCOUNT_ID\r\n" + 
								  "          from CUSTOMER C\r\n" + 
								  "         where C.OTHERCUSTOMER_ID <> C.CUSTOMER_ID))\r\n";
		}
		
		// Six placeholders: the id for internal processing and for processing unit, the fixed
		// value 1 for WEIGHINGUSE, the current time twice for the category's active window, and 1
		// for USEDFORCURTAINS.
		if(filterForCurtains > 0){
			sqlFilterForCurtains = sqlFilterForCurtains + 
					" and exists\r\n" + 
					" (select 1\r\n" + 
					"          from CUSTOMERACTIVITIES       CA,\r\n" + 
					"               WEIGHINGCATEGORY         WC,\r\n" + 
					"               WEIGHINGCATEGPERCUSTOMER WCPC\r\n" + 
					"         where CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID\r\n" + 
					"           and (CA.INTERNALPROCESSINGBU_ID = ? or\r\n" + 
					"               CA.PROCESSBUSINESSUNIT_ID = ?)\r\n" + 
					"           and WC.ACTIVITY_ID = CA.ACTIVITY_ID\r\n" + 
					"           and WC.WEIGHINGUSE = ?\r\n" + 
					"           and WCPC.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID\r\n" + 
					"           and WCPC.WEIGHINGCATEGORY_ID = WC.WEIGHINGCATEGORY_ID\r\n" + 
					"           and WCPC.DATEACTIVE <= ?\r\n" + 
					"           and WCPC.DATEINACTIVE > ?\r\n" + 
					"           and WCPC.USEDFORCURTAINS = ?)";
		}
		
		// One placeholder: the processing unit itself when its id is set, otherwise any processing
		// unit of the given plant.
		if(filterCustActivitiesProcessingPlantIDInternalCalc > 0 || filterCustActivitiesProcessingBUIDInternalCalc > 0) {
			sqlFilterProcessingBU = "and exists (select 1" + 
						 "          from CUSTOMERACTIVITIES CA" + 
						 "          where CA.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID \n";
			if(filterCustActivitiesProcessingBUIDInternalCalc > 0)
				sqlFilterProcessingBU += "and CA.PROCESSBUSINESSUNIT_ID = ?) ";
			else sqlFilterProcessingBU += "and CA.PROCESSBUSINESSUNIT_ID in \n                       "
					+ "(select BU.BUSINESSUNIT_ID \n                         "
					+ "from BUSINESSUNIT BU \n                        "
					+ "where BU.PLANT_ID = ?)) \n ";
		}
		
		 // Fragments are joined in this fixed order, and the binding code below has to fill
		 // placeholders in the order they appear in this text. The combined business-unit
		 // fragment, when built, replaces both of its parts; the stock room clause is already
		 // inside sqlFiltersBU.
		 String sqlStatement = sqlColumns + sqlTables + sqlWhere + stmpWhereCP + (sqlCommonForFiltersBUandFilterCAInternalProcessBU.length() == 0 ? (sqlFiltersBU + sqlFilterCAInternalProcessBU) : sqlCommonForFiltersBUandFilterCAInternalProcessBU) + 
			  sqlFilterCAInternalProcessBU_StandAlone + sqlFiltersConsInv + sqlFilterExistsContractCustomer + sqlFiltersBUPerUserGroup + sqlFiltersOnCustDelDays + sqlFiltersPlant +
			  sqlFilterForEDIFAKTOIO + sqlFilterForRemitIdentification + sqlFilterForReferenceNoPayByOrBillToCust +	sqlFilterForDeliveryDayID + 
			  sqlFilterForPackingDayID + sqlFilterForORDeliveryBU + sqlFilterForORProcessingBU + sqlFilterInvoicesPerActivity + sqlFilterForCluster + sqlFilterForRegularOrInternalCustomersOnly +
			  sqlEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU + sqlFilterCAInternalOrProcessBU + sqlFilterForNationalAccount + sqlFilterForChain + sqlFilterForBelongsToMA + sqlFilterForBelongsToDebtor + sqlFilterForPLPC +
			  sqlFilterDefaultOrProcessingOrInvoiceingOrInternalBusinessUnit + sqlFilterDefaultOrProcessingOrInvoicingBusinessUnit + sqlFilterForMasterAgreement + sqlFilterForMasterAgreement + sqlFilterForExistInvoiceHeaderForBusinessUnitID + sqlFilterForGuaranteedMinimumDelivery + sqlFilterForCurtains +
			  sqlFilterForInternalCalcAndBatchJob + sqlFilterProcessingBU + sqlFilterForCommonCustomer + sqlFilterByInvoiceBUs;
		
		// Adds a second select over CUSTOMER_LINK rows that have no customer id and whose number
		// no customer uses. In count mode this gives a second count row. In the full-list case
		// getAllSqlColumnsSearchField with emptyColumns true already begins with ' UNION ALL
		// select', so no keyword is added here.
		if(alsoNotExisting) {
			if(returnOnlyNumberOfRecords){
				sqlStatement += " UNION ALL select distinct COUNT(1) " ;
			}
			else{
				if( ! "".equals(visibleColumnsSpecification)){
					sqlStatement += " UNION ALL select distinct  ";
					sqlStatement += getNeededColumnNames_NotExisting();
				}
	    		else
	    			sqlStatement += getAllSqlColumnsSearchField(bPayByCust, hasBDE, hasMasterAccountManagement, hasDirectInvoiceAllServices, loadInformPriceUpdate, loadLockerMainCustomer, true, hasCUSTOMERBONUS, hasWebPlannedData);
				sqlStatement += ", CUSTOMER_LINK_ID ";
			}
			sqlStatement += " from CUSTOMER_LINK where nvl(CUSTOMER_LINK.CUSTOMER_ID, 0) = 0 and "
							+ " CUSTOMER_LINK.CUSTOMERNUMBER NOT IN (SELECT CUSTOMER.CUSTOMERNUMBER from CUSTOMER)";
			StringBuilder builder = new StringBuilder(sqlStatement);
			// Each customer number or name condition is repeated against the CUSTOMER_LINK column
			// with the same operator through the three-argument getOneWhereClause; its values are
			// bound again near the end in the same condition order.
			if ( whereClause != null && whereClause.indexOf("CUSTOMER.CUSTOMERNUMBER") != -1 && sc != null){
				for ( int i = 0; i < sc.getNoConditions(); i ++ ) {
					if ( sc.getField(i).equals("customernumber") ) {
						ABSStringUtils.concatenateStringsToStringBuilder(builder , new String[] {" AND ", pdCustomer.getOneWhereClause("customernumber", "CUSTOMER_LINK.CUSTOMERNUMBER", sc.getRelOperator(i))});
					}
				}
			}
			if ( whereClause != null && whereClause.indexOf("CUSTOMER.NAME") != -1  && sc != null){
				for ( int i = 0; i < sc.getNoConditions(); i ++ ) {
					if ( sc.getField(i).equals("name") ) {
						ABSStringUtils.concatenateStringsToStringBuilder(builder , new String[] {" AND ", pdCustomer.getOneWhereClause("name", "CUSTOMER_LINK.NAME", sc.getRelOperator(i))});
					}
				}
			}
			
			sqlStatement = builder.toString();
		}	
		
		if ( !returnOnlyNumberOfRecords )
		{
			// Sorts by the requested column only if it passes isSortColumnName and appears after a
			// space in the statement, for example as an alias. custNumber is added as tie-breaker
			// unless it is the sort column.
			if(orderByColumn != null && isSortColumnName(orderByColumn) && sqlStatement.toUpperCase().indexOf(" " + orderByColumn.toUpperCase()) > 0 )
			{ 
				sqlStatement += " ORDER BY " + orderByColumn + (orderType != null ? orderType: ""); 
				
				// sorting name also with customer number for good sorting results. 
				if ( orderByColumn.toUpperCase().indexOf("CUSTNUMBER") < 0  )
					sqlStatement += ", custNumber";
			}
			else
				if ( sc.getOrderedColumns() != null && sc.getOrderedColumns().size() > 0 )  {
					// Otherwise the criteria's ordered column indexes are used, a negative index
					// meaning descending. Example: [2, -1] gives ' ORDER BY custName,custNumber
					// DESC' once the trailing comma is cut.
					Iterator orderedCols = sc.getOrderedColumns().iterator();
					StringBuilder orderedStr = new StringBuilder(" ORDER BY ");
	
					while ( orderedCols.hasNext() ) {
						int idxCol = ((Integer)orderedCols.next()).intValue();
						orderedStr.append(getDBColumnNameByIndex(Math.abs(idxCol)) + (idxCol < 0 ? " DESC," : ","));
					}
	
					sqlStatement += orderedStr.toString().substring(0, orderedStr.length()-1);
				}
				else {
					// order by customer number
					sqlStatement += " ORDER BY custNumber ";
				
				} }
		
		boolean isSqlDynamic = false;
		// Without visible or ordered columns in sc the statement is prepared as built. Both forms
		// are scrollable and read-only.
		if( (sc.getVisibleColumns() == null) && (sc.getOrderedColumns() == null) )
			stmt = con.prepareStatement(sqlStatement,ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		else
		{
			// the part from the first "from" up to a possible "order by" is used for the dynamic sql
			int idxFrom = sqlStatement.toUpperCase().indexOf(sqlTables.toUpperCase());
			// The dynamic part runs from the first occurrence of the table list text up to ORDER
			// BY, or to the end when there is none.
			int idxOrder = sqlStatement.toUpperCase().indexOf("ORDER BY");
			if ( idxOrder < 0 ) {
				idxOrder = sqlStatement.length();
			}
			String fromAndWhereClause = sqlStatement.substring(idxFrom, idxOrder);
			// prepareDynamicSql receives this helper and the full statement; its row-load
			// variables are bound after all others at the end.
			String sqlDynamic = persistenceDelegateHelper.prepareDynamicSql(sc, fromAndWhereClause, "", "distinct CUSTOMER.customer_id", this,sqlStatement);
			stmt = con.prepareStatement(sqlDynamic, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			isSqlDynamic = true;
		}
		
		
		// Placeholders are numbered from 1 and bound in the order below.
		int j = 1;
		// the inactive filter compares against the current date twice
		if ( searchJustForInactive ) {
			// Both inactive placeholders take today's date as a java.sql.Date.
			stmt.setDate(j++, Date.valueOf(LocalDate.now()));
			stmt.setDate(j++, Date.valueOf(LocalDate.now()));
			
		}
		// All three future-active placeholders take the same date.
		if ( selectFutureDate ){
			stmt.setDate(j++, futureDate);
			stmt.setDate(j++, futureDate);
			stmt.setDate(j++, futureDate);
		}
			
		
		if ( whereClause != null ){ 
			pdCustomer.doBindVariables(j, stmt, sc);
			// j is recomputed instead of taken from doBindVariables: one position per remaining
			// condition, after the inactive pair and the future triple. Example: two conditions
			// with the inactive filter give j = 2 + 2 + 0 + 1 = 5.
			j = sc.getNoConditions()+(searchJustForInactive?2:0)+(selectFutureDate?3:0)+1;
		} 
		
		if(allowedGarmentInsurances != null && !allowedGarmentInsurances.isEmpty() && allowedGarmentInsurances.size() < 8){
			// Seven values: binds the first number from 0 to 7 that is missing from the list, for
			// the <> test. Example: every value but 4 allowed binds 4.
			if(allowedGarmentInsurances.size() == 7){
				if(!allowedGarmentInsurances.contains(Integer.valueOf(0)))
					stmt.setInt(j++, 0);
				else if(!allowedGarmentInsurances.contains(Integer.valueOf(1)))
					stmt.setInt(j++, 1);
 				else if(!allowedGarmentInsurances.contains(Integer.valueOf(2)))
					stmt.setInt(j++, 2);
				else if(!allowedGarmentInsurances.contains(Integer.valueOf(3)))
					stmt.setInt(j++, 3);
				else if(!allowedGarmentInsurances.contains(Integer.valueOf(4)))
					stmt.setInt(j++, 4);
				else if(!allowedGarmentInsurances.contains(Integer.valueOf(5)))
					stmt.setInt(j++, 5);
				else if(!allowedGarmentInsurances.contains(Integer.valueOf(6)))
					stmt.setInt(j++, 6);
				else if(!allowedGarmentInsurances.contains(Integer.valueOf(7)))
					stmt.setInt(j++, 7);
			}
			else{
				// Elements must be Integers; they are bound in list order to the IN placeholders.
				Iterator it = allowedGarmentInsurances.iterator();
				while(it.hasNext()){
					Object obj = it.next();
					stmt.setInt(j++, ((Integer)obj).intValue());
				}
			}
		}
		// A single business unit id fills all numberOfBUBindings placeholders.
		if(filterForBUID > 0){
			for (int iBU=0; iBU < numberOfBUBindings; iBU++) {
				// replacing the ? in the sql
				stmt.setLong(j++, filterForBUID);
			}
			// The stock room code follows the four ids only for the businessunit_id filter.
			if(selectBUSSINESSUNIT_ID_DorPorI && selectStockroomCode != null) 
				stmt.setString(j++, selectStockroomCode);
		}
		else if (filterForBUIDs != null && !filterForBUIDs.isEmpty()) {
			// Placeholder i takes list element i/2, matching the two placeholders each DP clause
			// adds.
			for (int iBU=0; iBU < numberOfBUBindings; iBU++) {
				stmt.setLong(j++, (filterForBUIDs.get(iBU/2).longValue()));
			}

		}
		
		// The same id fills each placeholder counted by numberOfBUBindings.
		if (filterEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU > 0){
			for (int iBU=0; iBU < numberOfBUBindings; iBU++) {
				// replacing the ? in the sql
				stmt.setLong(j++, filterEXIST_CA_PROCESSorINVOICEBUorDEFBUorDEFINVBU);
			}
		}
		
		// Processing unit first, then the internal processing id that goes with it. With only one
		// internal id set, CAinternalprocesssingbu_id binds its id twice and
		// CAinternalProcesssBU_id once.
		if ( filterCUST_ACTIVITIES_PROCESS_CURRENT_BU > 0 ) {
			stmt.setLong(j++, filterCUST_ACTIVITIES_PROCESS_CURRENT_BU );
			if ( filterCUST_ACTIVITIES_INTERNAL_PROCESS_CURRENT_BU > 0 ) 
				stmt.setLong(j++, filterCUST_ACTIVITIES_INTERNAL_PROCESS_CURRENT_BU );
			else if ( filterCUST_ACTIVITIES_INTERNAL_PROCESS > 0 )
				stmt.setLong(j++, filterCUST_ACTIVITIES_INTERNAL_PROCESS );
		} else if ( filterCUST_ACTIVITIES_INTERNAL_PROCESS_CURRENT_BU > 0 ) { 
			stmt.setLong(j++, filterCUST_ACTIVITIES_INTERNAL_PROCESS_CURRENT_BU );
			stmt.setLong(j++, filterCUST_ACTIVITIES_INTERNAL_PROCESS_CURRENT_BU );	
		} else if ( filterCUST_ACTIVITIES_INTERNAL_PROCESS > 0 )
			stmt.setLong(j++, filterCUST_ACTIVITIES_INTERNAL_PROCESS );

		if ( filterCUST_ACTIVITIES_INTERNAL_PROCESS_STAND_ALONE > 0 )
			stmt.setLong(j++, filterCUST_ACTIVITIES_INTERNAL_PROCESS_STAND_ALONE );
		
		if (filterContract_ID > 0)
			stmt.setLong(j++, filterContract_ID );
		
		// One or two plant placeholders depending on which plant condition was given.
		if ( filterForPlantID > 0 ) {
			for (int iBU=0; iBU < numberOfPlantBindings; iBU++) {
				// replacing the ? in the sql
				stmt.setLong(j, filterForPlantID );
				j++;
			}
		}
		
		// Bound only for the in-cluster form; the not-in-any-cluster form has no placeholder.
		if ( filterForCluster > 0 ) {
			stmt.setLong(j++, filterForCluster);
		}
		
		// Fixed customer types 1 and 0, in that order.
		if ( filterForRegularOrInternalCustomersOnly ) {
			stmt.setLong(j++, 1L);
			stmt.setLong(j++, 0L);
		}
		if (filterCUST_ACTIVITIES_INTERNAL_OR_PROCESS > 0  ) {
			stmt.setLong(j++, filterCUST_ACTIVITIES_INTERNAL_OR_PROCESS );
			stmt.setLong(j++, filterCUST_ACTIVITIES_INTERNAL_OR_PROCESS );
		}
		
		// National account and chain codes are bound as strings, in the order their fragments
		// appear.
		if(filterForNationalAccount != null) {
			stmt.setString(j++, filterForNationalAccount);
		}
		if(filterForChain != null) {
			stmt.setString(j++, filterForChain);
		}
		// Customer numbers for the master account and debtor subqueries; only positive values are
		// bound.
		if(filterForBelongsToMA > 0) {
			stmt.setLong(j++, filterForBelongsToMA);
		}
		if(filterForBelongsToDebtor > 0) {
			stmt.setLong(j++, filterForBelongsToDebtor);
		}
		// product list per customer
		if(filterForRelatedPLPCProductID > 0 && filterForRelatedPLPCSizeID > 0) {
			stmt.setLong(j++, filterForRelatedPLPCProductID);
			stmt.setLong(j++, filterForRelatedPLPCSizeID);
		}

		
		// Five placeholders for the invoice-header filter, all the same unit id.
		if ( filterForExistInvoiceHeaderForBusinessUnitID > 0 ) {
			for (int iBU=0; iBU < numberOfBUBindings; iBU++) {
				// replacing the ? in the sql
				stmt.setLong(j, filterForExistInvoiceHeaderForBusinessUnitID );
				j++;
			}
		}
		// Four positions in the order default, processing, invoice, internal processing unit, all
		// the same id.
		if (filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId > 0 ) {
			stmt.setLong(j++, filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId ); // Def BU
			stmt.setLong(j++, filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId ); // Processing BU
			stmt.setLong(j++, filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId ); // Invoice BU
			stmt.setLong(j++, filterForDefaultOrProcessingOrInvoiceingOrInternalBusinessUnitId ); // Internal Processing BU
		}
		if (filterForDefaultOrProcessingOrInvoicingBusinessUnitId > 0) {
			stmt.setLong(j++, filterForDefaultOrProcessingOrInvoicingBusinessUnitId ); // Def BU
			stmt.setLong(j++, filterForDefaultOrProcessingOrInvoicingBusinessUnitId ); // Processing BU
			stmt.setLong(j++, filterForDefaultOrProcessingOrInvoicingBusinessUnitId ); // Invoice BU
		}

		if ( whereClause != null )	{
			// take binding variables for the not exist select too
			if ( alsoNotExisting && sc != null && whereClause.indexOf("CUSTOMER.CUSTOMERNUMBER") != -1)  {
				// Values for the customer number and name tests copied onto CUSTOMER_LINK come
				// from getBinding in condition order.
				for ( int i = 0; i < sc.getNoConditions(); i++ ) {
					if ( sc.getField(i).equals("customernumber") ) {
					stmt.setObject(j, pdCustomer.getBinding(i, sc));
						j ++;	
					}
				}
			}
			if ( alsoNotExisting && sc != null && whereClause.indexOf("CUSTOMER.NAME") != -1 )  {
				for ( int i = 0; i < sc.getNoConditions(); i++ ) {
					if ( sc.getField(i).equals("name") ) {
					stmt.setObject(j, pdCustomer.getBinding(i, sc));
						j ++;	
					}
				} 
			}	
		}
		
		// Curtain filter: unit id twice, 1, the current time twice, then 1.
		if(filterForCurtains > 0){
			stmt.setLong(j++, filterForCurtains);
			stmt.setLong(j++, filterForCurtains);
			stmt.setLong(j++, 1);
			stmt.setTimestamp(j++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setTimestamp(j++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(j++, 1);
		}
		
		// Only one of these applies, matching the single placeholder of sqlFilterProcessingBU; in
		// the plant case j is not advanced.
		if(filterCustActivitiesProcessingBUIDInternalCalc > 0)
			stmt.setLong(j++, filterCustActivitiesProcessingBUIDInternalCalc);

		else if(filterCustActivitiesProcessingPlantIDInternalCalc > 0)
			stmt.setLong(j, filterCustActivitiesProcessingPlantIDInternalCalc);
		
		
		// Row-load variables of the dynamic SQL come after all other placeholders.
		if ( isSqlDynamic ) {
			PersistenceDelegate.doBindRowLoadVariables(stmt, sc);
		}
		
		return stmt;
		} catch (Exception e) {
			// Any exception here hands null to the caller instead of a statement.
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}
	/**
	 * Returns the base where text of the last statement built by this instance, or null before the
	 * first build.
	 */
	public String getSqlWhere() {
		return sqlWhere;
	}
	
	/**
	 * Accepts only letters, digits, '_', '#', '$' and '.', so names such as 'a_city' or 'COC#'
	 * pass while one containing a space, comma or parenthesis is rejected and the ORDER BY falls
	 * back to the other branches.
	 */
	private static boolean isSortColumnName(String name) {
		if ( name == null || name.isEmpty() )
			return false;
		for ( int i = 0; i < name.length(); i++ ) {
			char c = name.charAt(i);
			if ( !Character.isLetterOrDigit(c) && c != '_' && c != '#' && c != '$' && c != '.' )
				return false;
		}
		return true;
	}
	
	/**
	 * Returns ' ASC' or ' DESC' in the case given, so ' desc ' becomes ' desc'; null or any other
	 * text gives null.
	 */
	private static String toSortDirection(String value) {
		if ( value == null )
			return null;
		String direction = value.trim();
		if ( "ASC".equalsIgnoreCase(direction) || "DESC".equalsIgnoreCase(direction) )
			return " " + direction;
		return null;
	}
	
	
	/**
	 * Date from the last CUSTOMERFUTUREACTIVE condition, or null when the last build had none.
	 */
	public Date getFutureDate() {
		return futureDate;
	}
	
	
	
	
	/**
	 * Builds the full column list read by fillCustomerForAllColumns. With emptyColumns false it is
	 * the real select over CUSTOMER and its joined tables; with true it is ' UNION ALL select'
	 * followed by constants (0, '' or null) in the same positions, taking number and name from
	 * CUSTOMER_LINK, so both halves of the union match. Each flag adds the same block in both
	 * modes, and a new column must appear in both branches of its ternary and be read at the same
	 * position.
	 */
	public String getAllSqlColumnsSearchField(boolean bPayByCust, boolean hasBDE, boolean hasMasterAccountManagement, 
			boolean hasDirectInvoiceAllServices, boolean loadInformPriceUpdate, boolean loadLockerMainCustomer, boolean emptyColumns, 
			boolean hasCUSTOMERBONUS, boolean hasWebPlannedData) {
		// The first 43 positions are fixed; the ordered and index hints only appear in the real
		// select.
		String sqlColumns = (!emptyColumns ? " select /*+ordered index(address XPKADDRESS)*/ " : " UNION ALL select ") 	+ (!emptyColumns ? " distinct CUSTOMER.CUSTOMER_ID, ":" 0, ")
					 + (!emptyColumns ? "CUSTOMER.CUSTOMERNUMBER custNumber, " : " CUSTOMER_LINK.CUSTOMERNUMBER custNumber, ") + (!emptyColumns ? "CUSTOMER.NAME name, " : " CUSTOMER_LINK.NAME, ")
					 + (!emptyColumns ? " CUSTOMER.SEARCHNAME searchname, " : " '', ")
					 + (!emptyColumns ? " CUSTOMER.VISITADDRESS_ID, " : " 0, ") + (!emptyColumns ? " ADDRESS.STREET a_street , ": " '', ")
					 + (!emptyColumns ? " ADDRESS.ZIPCODE a_zipcode , ": " '', ") + (!emptyColumns ? " ADDRESS.CITY a_city , " : " '', ")
					 + (!emptyColumns ? " CUSTOMER.DEFAULTBUSINESSUNIT_ID, " : " 0, ") 
					 + (!emptyColumns ? " CUSTOMER.LOCKERMANAGEMENT, " : " '', ") 
					 + (!emptyColumns ? " CUSTOMER.CODELABELLAYOUT_ID, " : " 0, ")
					 + (!emptyColumns ? "CUSTOMER.NAMELABELLAYOUT_ID, " : " 0, ")
					 + (!emptyColumns ? "CUSTOMER.SPLITINVOICES , " : " 0, ")
					 + (!emptyColumns ? "CUSTOMER.PAYMENTTYPE, " : " 0, ")
					 + (!emptyColumns ? "CUSTOMER.CURRENCY_ID, " : " 0, ")
					 + (!emptyColumns ? "CUSTOMER.LEGALNAME a_legalName,": " '', ")
					 + (!emptyColumns ?"CUSTOMER.CONSIGNMENTNOTELEVEL, ": " 0, ")
					 + (!emptyColumns ? " CUSTOMER.EDIMETHOD, ":" 0, ")
					 + (!emptyColumns ?"CUSTOMER.OWNEDCONTAINER, ": " 0, ")
					 + (!emptyColumns ? "CUSTOMER.CUSTOMERRELATED, ": " 0, ")
					 + (!emptyColumns ? "(select CRS.CUSTOMER_ID from CUSTOMERRESIDENTIALSETTINGS CRS WHERE CRS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID), ": " 0, ")
					 + (!emptyColumns ? " CUSTOMER.CHARGELOSSCHARGE, ": " '', ")
					 + (!emptyColumns ? "CUSTOMER.DATEINACTIVE,": " null, ")
					 + (!emptyColumns ? "CUSTOMER.DATEACTIVE, ": " null, ")
					 + (!emptyColumns ? "CUSTOMER.PHONENO , ":" '', ")
					 + (!emptyColumns ? "CUSTOMER.ACTIVE ,": " '', ") + (!emptyColumns ? " CUSTOMER.DEBTOR_ID,  ":" 0, ") 
					 + (!emptyColumns ? " A.CUSTOMERNUMBER debtor" : " 0, ") + (!emptyColumns ? ", A.NAME a_debtorName " : " '', ")
					 + (!emptyColumns ? ", CUSTOMER.MASTERACCOUNT_ID, " : " 0, ")
					 + (!emptyColumns ? " B.CUSTOMERNUMBER masteraccountnumber, " : " 0, ") + (!emptyColumns ? " CUSTOMER.COCNUMBER COC#,  " : " '', ")
					 + (!emptyColumns ? " CUSTOMER.MASTERACCOUNT, " : " 0, ")
					 + (!emptyColumns ? "CUSTOMER.CONTRACTUSAGE, " : " 0, ") 
					 + (!emptyColumns ? "CUSTOMER.SUPPRESSPRINTDELNOTE, " : " '', ") 
					 + (!emptyColumns ? "(SELECT CR.RANKING FROM CUSTOMERRANKING CR WHERE CR.CUSTOMERRANKING_ID = CUSTOMER.CUSTOMERRANKING_ID)," : " '', ")
					 + (!emptyColumns ? " CUSTOMER.EXTRANAME1, " : " '', ") 		
					 + (!emptyColumns ? "CUSTOMER.ALLOCATIONMETHOD, " : " 0, ")
					 + (!emptyColumns ? "customer.autoloadpacking, " : " '', ")
					 + (!emptyColumns ? "customer.printLoadOptimizerDocument, " : " 0, ")
					 + (!emptyColumns ? "customer.customertype, " : " 0, ") 
					 + (!emptyColumns ? "customer.orderingstockroom_id,  " : " null, ")
					 + (!emptyColumns ? "customer.contractcoefficient  " : " 0 ");  		
		// Pay-by block of three columns from CBI and C1, which exist only through the join
		// getTablesSearchField adds when this flag is set.
		if ( bPayByCust ) {
			sqlColumns += (!emptyColumns ? " , CBI.PAYBYCUSTOMER_LINK_ID , " : ", 0, ") +
					 	  (!emptyColumns ? "C1.CUSTOMERNUMBER, ": " 0, ") +
						  (!emptyColumns ? "C1.NAME  " :" '' "); 	
		}
		
		// common customer
		if (hasBDE){
			// The COMMONCUSTOMER alias also makes createAndPrepareStatement join C2.
			sqlColumns += (!emptyColumns ? ", CUSTOMER.COMMONCUSTOMER_ID, C2.CUSTOMERNUMBER  COMMONCUSTOMER ":" , 0, 0 ");
		}
		
		// Both values come from B, the master account's own row.
		if ( hasMasterAccountManagement ) {
			sqlColumns += (!emptyColumns ? ", B.MASTERACCOUNT ": " ,0 ") +
						  (!emptyColumns ? ", B.MASTERACCOUNTRELATION ": " ,0 ");
		}
		// Eight columns always present, in the order fillCustomerForAllColumns reads them:
		// allocation method again, phased delivery WO, default invoice unit, partial invoicing
		// flag, phased sales notes, customer related again, delivery term and customer type again.
		sqlColumns += (!emptyColumns ? ", CUSTOMER.ALLOCATIONMETHOD ": " ,0 ") + 
					  (!emptyColumns ? ", CUSTOMER.PHASEDDELIVERYWO ": " ,0 ") + 
					  (!emptyColumns ? ", CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID  ": " ,0 ") + 
					  (!emptyColumns ? ", CUSTOMER.ALLOWPARTIALINVOICING ": " ,'' ") + 
					  (!emptyColumns ? ", CUSTOMER.PHASEDDELIVERYSALESNOTE ": " ,0 ")+ 
					  (!emptyColumns ? " ,CUSTOMER.CUSTOMERRELATED ": " ,0 ") +
					  (!emptyColumns ? " , CUSTOMER.DELIVERYTERM_ID " : " ,0 ") +
					  (!emptyColumns ? " , CUSTOMER.CUSTOMERTYPE " : " ,0 ");
		
		// One CHAR column each for direct invoicing of all services and price-update notice, read
		// as 'Y' flags.
		if ( hasDirectInvoiceAllServices )
			sqlColumns += (!emptyColumns ? ", CUSTOMER.DIRECTINVALLSERVICES ":" ,'' ");
		
		if ( loadInformPriceUpdate )
			sqlColumns += (!emptyColumns ? ", CUSTOMER.INFORMPRICEUPDATE "  : " ,'' ");
		
		// Main customer type, sort customer id and the sort customer as '<number>*<name>' from
		// CUSTOMER_LINK, which fillCustomerForAllColumns splits at the '*'.
		if ( loadLockerMainCustomer )
			sqlColumns += (!emptyColumns ? ", CUSTOMER.MAINCUSTOMERTYPE" : " ,0 ")
						+ (!emptyColumns ? ", CUSTOMER.SORTCUSTOMER_ID" : " ,0 ")
						// sort customer as "<number>*<name>"
						+ (!emptyColumns ? " , case when CUSTOMER.SORTCUSTOMER_ID is not null " +
								 " then (select cc.customernumber || '*' || cc.name from customer_link cc where cc.customer_id = CUSTOMER.SORTCUSTOMER_ID)" +
								 "      \n        end " : " ,'' ");
		 
		// Bonus block of three columns, read as payable flag, amount and interval.
		if (hasCUSTOMERBONUS) {
			sqlColumns += (!emptyColumns ? ", CUSTOMER.BONUSPAYABLE ":"  ,'' ")+
						  (!emptyColumns ? ", CUSTOMER.BONUS ":" ,0 ")+
						  (!emptyColumns ? ", CUSTOMER.BONUSINTERVAL  ":" ,0 ");
		}
		
		// For link rows the residual-value flag is the constant 'N' rather than an empty string.
		sqlColumns += (!emptyColumns ? ", CUSTOMER.CHARGERESIDUALVALUE  ":" , 'N' ");
		if(hasWebPlannedData)
			sqlColumns +=  (!emptyColumns ? ", CUSTOMER.ALLOWRECALCPLANNEDDATA  ":" , 0 ");
		// Sales order discount and country are always the last two columns, with country last.
		sqlColumns += (!emptyColumns ? ", CUSTOMER.SALESORDERDISCOUNT  ":" , 0 ");
		sqlColumns += (!emptyColumns ? ", CUSTOMER.COUNTRY_ID  ":" , 0 ");
		
		return sqlColumns;
	}

	/**
	 * Returns the join text appended right after CUSTOMER; either flag adds it. C1 is outer-joined
	 * inside CBI, so a customer keeps its row when billing info or a pay-by customer is missing.
	 */
	private String getTablesSearchField(boolean isPayByCust, boolean bPayByCust) {
		String sqlTables = "";
		if (bPayByCust || isPayByCust ) {
			sqlTables += "  left outer join " +
					   "           ( CUSTOMERBILLINGINFO CBI left outer join CUSTOMER C1 " +
	                   "                                  on C1.CUSTOMER_ID = CBI.PAYBYCUSTOMER_LINK_ID ) " +
			 		   "            on CBI.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ";
		}
		return sqlTables;
	}
	
	/**
	 * Maps a 1-based grid column number to the select alias used in ORDER BY; numbers outside 1 to
	 * 18 give null. The strings keep their exact spacing, such as 'custNumber ' with a trailing
	 * space.
	 */
	@Override
	public String getDBColumnNameByIndex(int index) {
		switch (index) {
		case 1:
			return "custNumber ";
		case 2:
			return "custName";
		case 3:
			return " searchName ";
		case 4:
			return " a_street";
		case 5:
			return "a_zipcode";
		case 6:
			return "a_city";
		case 7:	
			return "phoneNo";
		case 8:		
			return "debtor";
		case 9:
			return "A_LEGALNAME";
		case 10:	
			return "a_debtorName";
		case 11:	
			return "masteraccountnumber";
		case 12:	
			return "active";
		case 13:	
			return "COC#";
		case 14:	
			return "buCode";
		case 15:	
			return "buDesc";
		case 16:	
			return "COMMONCUSTOMER";
		case 17:	
			return "dateActive";
		case 18:	
			return "dateInactive";
		
		default:
			return null;
		}
	}
	
	/**
	 * Writes the visible-column select list in the order setUpNeededColumns numbered the
	 * positions, CUSTOMER_ID first, each part only when its position is set.
	 */
	private String getNeededColumnNames() {
		String neededColumnNames = "CUSTOMER.CUSTOMER_ID , " + 
			 (NUMBER !=-1 ? "CUSTOMER.CUSTOMERNUMBER custNumber, " : "")	+
			 (CUST_ACTIVE !=-1 ? "CUSTOMER.ACTIVE custActive, " : "")	+
			 (CUST_DATEINACTIVE !=-1 ? "CUSTOMER.DATEINACTIVE custDateInactive, " :"")	+
			 (NAME !=-1 ? "CUSTOMER.NAME custName, " : "") + (SEARCHNAME !=-1 ? "CUSTOMER.SEARCHNAME searchName, " : "") +
			 (VISITADDRESS_ID != -1 ? "CUSTOMER.VISITADDRESS_ID , " : "") + (DELIVERYADRESS!=-1 ? "ADDRESS.STREET  a_street , " : "")+
			 (ZIPCODE!=-1 ? " ADDRESS.ZIPCODE  a_zipcode , " : "") + (CITY!=-1 ? "ADDRESS.CITY  a_city, " : "") + 
			 (PHONENO!=-1 ? "CUSTOMER.PHONENO phoneNo, " : "") + (DEBTOR_ID!=-1 ?"CUSTOMER.DEBTOR_ID, " : "") +
			 (DEBTOR!=-1 ? "A.CUSTOMERNUMBER  debtor, " : "") + (LEGALNAME!=-1 ? " CUSTOMER.LEGALNAME a_legalName, " : "") +
			 (DEBTORNAME!=-1 ? "A.NAME  a_debtorName, " : "")	+(MASTERACCOUNT_ID !=-1 ?	"CUSTOMER.MASTERACCOUNT_ID, " : "") +
			 (MASTERACCOUNT !=-1 ? "B.CUSTOMERNUMBER masteraccountnumber, " : "") +
			 (ACTIVE !=-1 ? "CUSTOMER.ACTIVE active, " : "") + (COCNUMBER !=-1 ? "CUSTOMER.COCNUMBER COC#, " : "")+
			 (DEFAULTBU_ID !=-1 ? "CUSTOMER.DEFAULTBUSINESSUNIT_ID, " : "") + (DEFAULTBUCODE !=-1 ? " BU.CODE buCode, " : "") + (DEFAULTBUDESCRIPTION!=-1 ? "BU.DESCRIPTION buDesc, " : "") +
			 (COMMONCUSTOMER_ID  != -1 ? "CUSTOMER.COMMONCUSTOMER_ID, " : "") + (COMMONCUSTOMER  != -1 ? "C2.CUSTOMERNUMBER COMMONCUSTOMER, " : "")+
			 (DATEACTIVE !=-1 ? "CUSTOMER.DATEACTIVE dateActive, " : "") + (DATEINACTIVE!=-1 ? "CUSTOMER.DATEINACTIVE dateInactive, " : "");
			
		// Cuts the final ', ' so the table list can follow directly.
		if ( neededColumnNames.endsWith(", ") ) 
			neededColumnNames = neededColumnNames.substring(0, neededColumnNames.length() - 2);	
		return neededColumnNames;
	}

	/**
	 * Same positions and aliases for the CUSTOMER_LINK half of the union: the link's number and
	 * name where selected and constants elsewhere (0, '', null or 'N'), so the union columns line
	 * up.
	 */
	private String getNeededColumnNames_NotExisting() {
		String neededColumnNames = "0 , " + 
			 (NUMBER !=-1 ? "CUSTOMER_LINK.CUSTOMERNUMBER custNumber, " : "")	+
			 (CUST_ACTIVE !=-1 ? "null custActive, " : "")	+
			 (CUST_DATEINACTIVE !=-1 ? "null custDateInactive, " :"")	+
			 (NAME !=-1 ? "CUSTOMER_LINK.NAME custName, " : "") + (SEARCHNAME !=-1 ? " '' searchname, " : "") +
			 (VISITADDRESS_ID != -1 ? "0, " : "")				 + (DELIVERYADRESS!=-1 ? "''  a_street , " : "")+
			 (ZIPCODE!=-1 ? " ''  a_zipcode , " : "") + (CITY!=-1 ? "' '  a_city, " : "") + 
			 (PHONENO!=-1 ? " '' phoneNo, " : "")  + (DEBTOR!=-1 ? "0, " : "")+
			 (DEBTOR!=-1 ? "0 debtor, " : "") + (LEGALNAME!=-1 ? " '' a_legalName, " : "") +
			 (DEBTORNAME!=-1 ? "'' a_debtorName, " : "")	+(MASTERACCOUNT_ID !=-1 ?	"0 , " : "") +
			 (MASTERACCOUNT !=-1 ? "0 masteraccountnumber, " : "") +
			 (ACTIVE !=-1 ? "'N' active, " : "") + (COCNUMBER !=-1 ? "'0' COC#," : "")+
			 (DEFAULTBU_ID !=-1 ? "0, " : "") + (DEFAULTBUCODE !=-1 ? " '' buCode, " : "") + (DEFAULTBUDESCRIPTION!=-1 ? "'' buDesc, " : "") +
			 (COMMONCUSTOMER_ID  != -1 ? "0, " : "") + (COMMONCUSTOMER  != -1 ? "0  COMMONCUSTOMER, " : "")+
			 (DATEACTIVE !=-1 ? " null dateActive, " : "") + (DATEINACTIVE!=-1 ? " null dateInactive, " : "");
		
		if ( neededColumnNames.endsWith(", ") ) 
			neededColumnNames = neededColumnNames.substring(0, neededColumnNames.length() - 2);	
		return neededColumnNames;
	}

	/**
	 * Returns null for every property.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		return null;
	}

	/**
	 * Both override tables come straight from persistenceDelegateHelper.
	 */
	@Override
	public Object[][] getAdditionalColumnsByRowNumOverride() {
		return persistenceDelegateHelper.getAdditionalColumnsByRowNumOverride();
	}

	@Override
	public int[][] getDuplicateColumnsByRowNumOverride() {
		return persistenceDelegateHelper.getDuplicateColumnsByRowNumOverride();
	}
}
