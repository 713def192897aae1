/*
 * Stores and reads rows of the ERP_I_CUSTOMER table and converts one such row into a
 * CustomerAndCoverPage whose code columns are resolved to the IDs of master-data rows. The
 * constructor builds the insert, update, delete and by-key select statements from one 76-column
 * list. readDataIntoObject and createOrStore walk that list in the same order, so a column added
 * in one place must be added in all of them. getCollection lists rows, keeping one per customer
 * number, and flags whether the bill-to and master-account customers already exist in CUSTOMER.
 * getAbsObjectForErpObject runs one large query per transfer key and maps its columns by a running
 * index, loading the addresses and employees it finds and reading plant settings from the current
 * session.
 */
package obvatia.dal.erp;

import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.States;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerCoverPageInfo;
import obvatia.bl.customer.CustomerGeneral;
import obvatia.bl.customer.CustomerRanking;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.customer.NationalAccount;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.customer.SalesArea;
import obvatia.bl.erp.CustomerAndCoverPage;
import obvatia.bl.erp.Erp_I_Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.FormLayout;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.PDCurrency;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Data-access delegate for Erp_I_Customer, registered with Spring as a repository; every statement
 * targets ERP_I_CUSTOMER, aliased ICU in the list query and C in the conversion query.
 */
@Repository
public class PDErp_I_Customer extends PersistenceDelegate<Erp_I_Customer>{

	/**
	 * Resolves an invoice currency code to a Currency object; only getAbsObjectForErpObject uses
	 * it, and only when the row carries such a code.
	 */
	private PDCurrency pdCurrency;
	/**
	 * Supplies the integer plant settings PREPEMBLEMSPECIFICATION, GARMENTRENTSPECIFICATION and
	 * SENDSTATEMENT that are read at the end of getAbsObjectForErpObject.
	 */
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
	
    /**
     * TRANSFER_ID, the key, is the first entry of the column list, so column 1 of LOAD is the key
     * and the data columns start at 2.
     */
    public PDErp_I_Customer()
    {
        // The order of this list is a contract: createOrStore binds and readDataIntoObject reads
        // the 75 non-key columns in exactly this sequence, and the list holds 76 names in total.
        TABLE_FIELDS = "TRANSFER_ID, TRANSFER_STATUS, "
                                    + "CUSTOMERNUMBER, CUSTOMERNUMBER_OLD, LEGACYCUSTOMERNUMBER, CUSTOMERNAME, LEGALNAME, BILLTOCUSTOMERNUMBER, "
                                    + "BUSINESSUNIT, SEARCHNAME, DATEACTIVE, DATEINACTIVE, ACTIVE, "
                                    + "MAILADDRESS, MAILADDRESS2, MAILZIPCODE, MAILCITY, COUNTRY, EMAIL, PHONENO, FAXNO, LANGUAGECODE, "
                                    + "MARKETSEGMENTCODE, SALESAREACODE, CHAINCODE, MASTERACCOUNTNUMBER, REMARK, CURRENCYCODE, COCNUMBER, "
                                    + "PNNUMBER, CUSTOMERRANKING, VISITADDRESS, VISITADDRESS2, VISITZIPCODE, VISITCITY, "
                                    + "TAXABLE, VATNUMBER, SENDINVOICETO, EXTRANAME1, EXTRANAME2, INVOICEADDRESS, INVOICEADDRESS2, "
                                    + "INVOICEZIPCODE, INVOICECITY, PAYMENTTERMSCODE, PAYMENTTYPE, ILNNUMBER, SALESEMPLOYEE1, "
                                    + "SALESEMPLOYEE2, COVERPAGE_NAME, COVERPAGE_EXTRANAME1, COVERPAGE_EXTRANAME2, "
                                    + "COVERPAGE_CONTACTPERSON, COVERPAGE_COUNTRY, COVERPAGE_ADDRESS, COVERPAGE_ADDRESS2, COVERPAGE_ZIPCODE, COVERPAGE_CITY, "
                                    + "SICCODE, DEFAULTINVBU, MAILSTATE, NATIONALACCOUNTCODE, VISITSTATE, STATETAXCODE, COUNTYTAXAUTHORITYCODE, CITYTAXAUTHORITYCODE "
                                    + ", TAXEXEMPTCODE, INVOICELAYOUTCODE, INVOICESTATE, INVOICECURRENCYCODE "
                                    + ", FINANCECHARGEPUTON, FINANCECHARGEDAYS, FULLPAYMENTONDELIVERY, STATEMENTLAYOUTCODE, STATEMENTHANDLINGSTARTDATE, GLOBALLOCATIONNUMBER " ;
        

        // getParams(76) must match the 76 names above; in the insert the key is parameter 1 and
        // the data columns follow as parameters 2 to 76.
        CREATE = " insert into " + "ERP_I_CUSTOMER" +
                            " ( " + TABLE_FIELDS + " ) values ( " + getParams(76) + " )";

        // Sets the 75 non-key columns in list order, so parameters 1 to 75 are data and parameter
        // 76 is the TRANSFER_ID of the where clause; createOrStore relies on this numbering.
        STORE = " update " + "ERP_I_CUSTOMER" + " " +

                " set    TRANSFER_STATUS = ?, CUSTOMERNUMBER = ?, CUSTOMERNUMBER_OLD = ?, LEGACYCUSTOMERNUMBER = ?, CUSTOMERNAME = ?, LEGALNAME = ?, BILLTOCUSTOMERNUMBER = ? " + 
                "       , BUSINESSUNIT = ?, SEARCHNAME = ?, DATEACTIVE = ?, DATEINACTIVE = ?, ACTIVE = ?, MAILADDRESS = ?, MAILADDRESS2 = ?, MAILZIPCODE = ?, MAILCITY = ? " +
                "       , COUNTRY = ?, EMAIL = ?, PHONENO = ?, FAXNO = ?, LANGUAGECODE = ?, MARKETSEGMENTCODE = ?, SALESAREACODE = ?, CHAINCODE = ?, MASTERACCOUNTNUMBER = ? " +
                "       , REMARK = ?, CURRENCYCODE = ?, COCNUMBER = ?, PNNUMBER = ?, CUSTOMERRANKING = ?, VISITADDRESS = ?, VISITADDRESS2 = ?, VISITZIPCODE = ?, VISITCITY = ? " +
                "       , TAXABLE = ?, VATNUMBER = ?, SENDINVOICETO = ?, EXTRANAME1 = ?, EXTRANAME2 = ?, INVOICEADDRESS = ?, INVOICEADDRESS2 = ?, INVOICEZIPCODE = ?, INVOICECITY = ? " +
                "       , PAYMENTTERMSCODE = ?, PAYMENTTYPE = ?, ILNNUMBER = ?, SALESEMPLOYEE1 = ?, SALESEMPLOYEE2 = ?, COVERPAGE_NAME = ?, COVERPAGE_EXTRANAME1 = ? " +
                "       , COVERPAGE_EXTRANAME2 = ?, COVERPAGE_CONTACTPERSON = ?, COVERPAGE_COUNTRY = ?, COVERPAGE_ADDRESS = ?, COVERPAGE_ADDRESS2 = ?, COVERPAGE_ZIPCODE = ? " +
                "       , COVERPAGE_CITY = ?, SICCODE = ?, DEFAULTINVBU = ? " +
                "        , MAILSTATE = ?, NATIONALACCOUNTCODE = ?, VISITSTATE = ?, STATETAXCODE = ?, COUNTYTAXAUTHORITYCODE = ?, CITYTAXAUTHORITYCODE = ? " +
                "       , TAXEXEMPTCODE = ?, INVOICELAYOUTCODE = ?, INVOICESTATE = ?, INVOICECURRENCYCODE = ? " +
                "       , FINANCECHARGEPUTON = ?, FINANCECHARGEDAYS = ?, FULLPAYMENTONDELIVERY = ?, STATEMENTLAYOUTCODE = ?, STATEMENTHANDLINGSTARTDATE = ?, GLOBALLOCATIONNUMBER = ? " +
                " where  TRANSFER_ID = ? ";
                    
        // Keyed on TRANSFER_ID like STORE and LOAD, so it removes at most one transfer row.
        REMOVE = " delete from " + "ERP_I_CUSTOMER" + " where TRANSFER_ID = ? ";
                    
        // loadInfo binds the key as the only parameter and starts reading at column 2.
        LOAD = " select " + TABLE_FIELDS +
               "  from " + "ERP_I_CUSTOMER" +
               "  where TRANSFER_ID = ? ";
    }

	/**
	 * Maps a property name to an ICU-qualified column, matching the alias that getCollection uses.
	 * Only eight names are known. Each matching test returns, so every other name, including a
	 * different letter case, reaches the trailing else and throws IllegalArgumentException. A null
	 * property fails on the first equals call with a NullPointerException.
	 */
	@Override
	public String getDBColumnByProperty(String property)
	{
      if(property.equals("TRANSFER_ID"))
         return "ICU.TRANSFER_ID";
      if(property.equals("TRANSFER_STATUS"))
         return "ICU.TRANSFER_STATUS";      
      if(property.equals("CUSTOMERNUMBER"))
         return "ICU.CUSTOMERNUMBER";
      if(property.equals("CUSTOMERNUMBER_OLD"))
         return "ICU.CUSTOMERNUMBER_OLD";
      if(property.equals("CUSTOMERNAME"))
         return "ICU.CUSTOMERNAME";
      if(property.equals("BUSINESSUNIT"))
         return "ICU.BUSINESSUNIT";
      if(property.equals("DEFAULTINVBU"))
         return "ICU.DEFAULTINVBU";
      if(property.equals("MARKETSEGMENTCODE"))
         return "ICU.MARKETSEGMENTCODE";
      else
         throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * Returns the transfer rows that match the criteria, at most one per customer number, each
     * flagged for known bill-to and master-account customers. Each row is read as the key at
     * column 1, the 75 data columns at 2 to 76 via readDataIntoObject, then the two CASE columns
     * at 77 and 78. Exceptions go to ExceptionHandlerServer.handle and the list is returned
     * afterwards; if that handler returns and the failure came before the loop created the list,
     * null is returned.
     */
    @Override
    @SuppressWarnings("unchecked")
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        // The connection belongs to the transaction; the finally block closes only the result set
        // and the statement.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try
        {            	
    		
        	SelectionCriteria.ConditionObject co = null;
        	// A null criteria object skips the lookup of the special key, so no NOT EXISTS clause
        	// is added.
        	if(sc == null)
        		co = null;
        	else
        		// KEYDOESNOTEXISTSINABSSOLUTE is no column: it is taken out of sc and turned into a NOT EXISTS clause
        		co = sc.getConditionForField("KEYDOESNOTEXISTSINABSSOLUTE"); 
        	boolean notExistsClause = false;
        	// Only the presence of this condition matters; its value is never read. Removing it
        	// changes the caller's SelectionCriteria, so the same object passed in again no longer
        	// carries it.
        	if(co != null){
        		notExistsClause = true;
        		sc.removeCondition(co);
        	}
        	
			// The first CASE yields 0 when the row bills itself, the bill-to customer's
			// CUSTOMER_ID when one exists, else -1. The second does the same for the master
			// account and also yields 0 when MASTERACCOUNTNUMBER is NULL. A NULL
			// BILLTOCUSTOMERNUMBER makes the <> test unknown, so it also falls to ELSE 0. The base
			// condition 0 = 0 lets every later filter start with AND.
			String sqlStatement =
                " select " + super.getTableFields("ICU") + " "
              + " , (CASE WHEN icu.customernumber <> icu.billtocustomernumber THEN \n" + 
                "     COALESCE((SELECT cu2.customer_id FROM customer cu2 WHERE cu2.customernumber = icu.billtocustomernumber), -1) \n" + 
                "    ELSE 0 END) \n" + 
                " , (CASE WHEN icu.masteraccountnumber IS NOT NULL AND icu.customernumber <> icu.masteraccountnumber THEN \n" + 
                "     COALESCE((SELECT cu2.customer_id FROM customer cu2 WHERE cu2.customernumber = icu.masteraccountnumber), -1) \n" + 
                "    ELSE 0 END) \n" +     
                " from ERP_I_CUSTOMER ICU " +
                " where 0 = 0 ";
   	
        	// Keeps only transfer rows whose customer number has no CUSTOMER row yet, matching on
        	// the number, not on an ID.
        	if(notExistsClause)
        		sqlStatement += " AND NOT EXISTS (SELECT 1 FROM customer c WHERE c.customernumber = ICU.Customernumber) ";

            // The fixed SQL above contains no placeholders, so the placeholders of sqlWhere are
            // the only ones and doBindVariables binds them from parameter 1.
            String sqlWhere = getSQLWhere(sc); 
            if(sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
                
            // Sorting by customer number groups all transfers of one customer, and sorting by
            // TRANSFER_ID within that puts the lowest transfer first; the duplicate filter in the
            // loop depends on both.
            sqlStatement += " ORDER BY " + "ICU" + ".CUSTOMERNUMBER ASC, " + "ICU" + ".TRANSFER_ID ASC ";
			stmt = con.prepareStatement(sqlStatement);
            if(sqlWhere != null)
                doBindVariables(stmt, sc);
	        
            Erp_I_Customer erp_i_customer = null;
            long prevCustomerNumber = -1; // Om dubbele weg te filteren
	        // The fetch size serves only as the initial capacity; a value of 0 still gives a
	        // usable empty list.
	        for(rs = stmt.executeQuery(), al = new ArrayList(rs.getFetchSize());rs.next();)
	        {
				// read ICU.* fields
				int index = 1;
				// Column 1 is TRANSFER_ID; readDataIntoObject then consumes columns 2 to 76 and
				// returns 77, the first CASE column.
				erp_i_customer =  new Erp_I_Customer(rs.getLong(index++));
                index = readDataIntoObject(rs, erp_i_customer, index);
                // Because rows arrive sorted, comparing with the previous number is enough.
                // Example: rows (customer 500, transfer 12), (500, 15), (501, 3) keep transfers 12
                // and 3. The start value -1 lets the first row pass for any customer number other
                // than -1.
                if(erp_i_customer.getCustomerNumber() == prevCustomerNumber)
                	continue; // only the first transfer of a customer number is kept
                prevCustomerNumber = erp_i_customer.getCustomerNumber();
                // A CASE result of 0 (own bill-to) or a found ID counts as existing, while -1 does
                // not; for the master account a NULL number also reads as 0 and so as existing.
                erp_i_customer.setDebtorExists(rs.getLong(index++) >= 0);
                erp_i_customer.setMasterAccountExists(rs.getLong(index++) >= 0);
				al.add(erp_i_customer);
	        }
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle( e);
    
        }
        finally
        {
            try
            {
                DbUtils.close( rs,  stmt);
            }
            catch(Exception e)
            {
                ExceptionHandlerServer.handle( e);
            }
        }
        return al;
    }

    /**
     * Fills po from the LOAD statement, which the caller prepares, passes in and keeps; only the
     * result set is closed here. The object's own ID is the single parameter.
     */
    @Override
    public void loadInfo( PreparedStatement stmt, Erp_I_Customer po) throws Exception
    {        
        int index = 1;
        Erp_I_Customer erp_i_customer = po;
        ResultSet rs = null;
        try
        {
            stmt.setLong(1, erp_i_customer.getID());
            rs = stmt.executeQuery();
            // A missing row raises SQLException with vendor code 1403, the same code createOrStore
            // uses when an update matches no row.
            if(!rs.next())
                throw new SQLException("", "", 1403);
            // Column 1 repeats the key that po already holds, so reading starts at the first data
            // column.
            index = 2;
            index = readDataIntoObject(rs, erp_i_customer, index);
        }
        finally
        {
            DbUtils.close( rs);
        }
    }
    
    /**
     * Reads the 75 non-key columns from index in TABLE_FIELDS order and returns the index after
     * the last one, so callers can read columns that follow, such as the CASE columns of
     * getCollection; starting at 2 it returns 77. Text flags are true only for exactly 'Y'; NULL
     * or any other text gives false.
     */
    @Override
    public int readDataIntoObject( ResultSet rs, Erp_I_Customer po, int index) throws SQLException
    {
        Erp_I_Customer erp_i_customer = po; int intValue;
        erp_i_customer.setTransfer_status( rs.getInt(index++));
		erp_i_customer.setCustomerNumber( rs.getLong(index++));  
		// NULL is kept as null here, while numeric columns read without a wasNull check, such as
		// BILLTOCUSTOMERNUMBER and SENDINVOICETO, become 0 through getLong.
		long customerNumberOld  = rs.getLong(index++); 
        if(rs.wasNull())
        	erp_i_customer.setCustomerNumber_old(null);
        else
            erp_i_customer.setCustomerNumber_old(customerNumberOld);
        erp_i_customer.setLegacyCustomerNumber(  rs.getString(index++));
		erp_i_customer.setCustomerName( rs.getString(index++));
		erp_i_customer.setLegalName( rs.getString(index++));
		erp_i_customer.setBillToCustomerNumber( rs.getLong(index++));
		erp_i_customer.setBusinessUnit( rs.getString(index++));
        erp_i_customer.setSearchName( rs.getString(index++));
        erp_i_customer.setDateActive( rs.getDate(index++));
        erp_i_customer.setDateInactive( rs.getDate(index++));
        erp_i_customer.setActive( "Y".equals(rs.getString(index++)));
        erp_i_customer.setMailAddress( rs.getString(index++));
        erp_i_customer.setMailAddress2( rs.getString(index++));
        erp_i_customer.setMailZipCode( rs.getString(index++));
        erp_i_customer.setMailCity( rs.getString(index++));
        erp_i_customer.setCountry( rs.getString(index++));
        erp_i_customer.setEmail( rs.getString(index++));
        erp_i_customer.setPhoneNo( rs.getString(index++));
        erp_i_customer.setFaxNo( rs.getString(index++));
        erp_i_customer.setLanguageCode( rs.getString(index++));
        erp_i_customer.setMarketSegmentCode( rs.getString(index++));
        erp_i_customer.setSalesAreaCode( rs.getString(index++));
        erp_i_customer.setChainCode( rs.getString(index++));
        // On NULL the setter is not called, so the object keeps the value it already had, which
        // matters when loadInfo fills an existing object. The same holds for payment type, ILN
        // number, both sales employees and both finance charge fields below.
        long masterAccountNumber = rs.getLong(index++); 
        if(!rs.wasNull())  // alleen zetten masterAccountNumber als value bestaat
        	erp_i_customer.setMasterAccountNumber( masterAccountNumber);
        erp_i_customer.setRemark( rs.getString(index++));
        erp_i_customer.setCurrencyCode( rs.getString(index++));
        erp_i_customer.setCocNumber( rs.getString(index++));
        erp_i_customer.setPnNumber( rs.getString(index++));
        erp_i_customer.setCustomerRanking( rs.getString(index++));
        erp_i_customer.setVisitAddress( rs.getString(index++));
        erp_i_customer.setVisitAddress2( rs.getString(index++));
        erp_i_customer.setVisitZipCode( rs.getString(index++));
        erp_i_customer.setVisitCity( rs.getString(index++));
        erp_i_customer.setTaxable( "Y".equals(rs.getString(index++)));
        erp_i_customer.setVatNumber( rs.getString(index++));
		erp_i_customer.setSendInvoiceTo( rs.getLong(index++));
        erp_i_customer.setExtraName1( rs.getString(index++));
        erp_i_customer.setExtraName2( rs.getString(index++));
        erp_i_customer.setInvoiceAddress( rs.getString(index++));
        erp_i_customer.setInvoiceAddress2( rs.getString(index++));
        erp_i_customer.setInvoiceZipCode( rs.getString(index++));
        erp_i_customer.setInvoiceCity( rs.getString(index++));
        erp_i_customer.setPaymentTermsCode( rs.getString(index++));
		// intValue is reused for every nullable integer column, so wasNull must be checked right
		// after each read, before the next getter call moves on to another column.
		intValue  = rs.getInt(index++); 
        if(!rs.wasNull())  // alleen zetten als value bestaat
        	erp_i_customer.setPaymentType( intValue);
  	    long ilnNumber  = rs.getLong(index++); 
        if(!rs.wasNull())  // alleen zetten als value bestaat
        	erp_i_customer.setIlnNumber( ilnNumber);		
        long salesEmployee1 = rs.getLong(index++); 
        if(!rs.wasNull())  // alleen zetten als value bestaat
        	erp_i_customer.setSalesEmployee1( salesEmployee1);
  	    long salesEmployee2  = rs.getLong(index++); 
        if(!rs.wasNull())  // alleen zetten als value bestaat
        	erp_i_customer.setSalesEmployee2( salesEmployee2);
        erp_i_customer.setCoverPage_name( rs.getString(index++));
        erp_i_customer.setCoverPage_extraName1( rs.getString(index++));
        erp_i_customer.setCoverPage_extraName2( rs.getString(index++));
        erp_i_customer.setCoverPage_contactPerson( rs.getString(index++));
        erp_i_customer.setCoverPage_country( rs.getString(index++));
        erp_i_customer.setCoverPage_address( rs.getString(index++));
        erp_i_customer.setCoverPage_address2( rs.getString(index++));
        erp_i_customer.setCoverPage_zipCode( rs.getString(index++));
        erp_i_customer.setCoverPage_city( rs.getString(index++));
        erp_i_customer.setSicCode( rs.getString(index++));
        erp_i_customer.setDefaultInvBu( rs.getString(index++));
        erp_i_customer.setMailState( rs.getString(index++));
        erp_i_customer.setNationalAccountCode( rs.getString(index++));
        erp_i_customer.setVisitState( rs.getString(index++));
        erp_i_customer.setStateTaxCode( rs.getString(index++));
        erp_i_customer.setCountyTaxAuthorityCode( rs.getString(index++));
        erp_i_customer.setCityTaxAuthorityCode( rs.getString(index++));
        erp_i_customer.setTaxExemptCode( rs.getString(index++));
        erp_i_customer.setInvoiceLayoutCode( rs.getString(index++));
        erp_i_customer.setInvoiceState( rs.getString(index++));
        erp_i_customer.setInvoiceCurrencyCode( rs.getString(index++));
		intValue  = rs.getInt(index++); 
        if(!rs.wasNull())  // alleen zetten als value bestaat
        	erp_i_customer.setFinanceChargePutOn(intValue);
		intValue  = rs.getInt(index++); 
        if(!rs.wasNull())  // alleen zetten als value bestaat
        	erp_i_customer.setFinanceChargeDays(intValue);
        erp_i_customer.setFullPaymentOnDelivery( "Y".equals(rs.getString(index++)));
        erp_i_customer.setStatementLayoutcode( rs.getString(index++));
        erp_i_customer.setStatementHandlingStartDate( rs.getDate(index++));
        erp_i_customer.setGlobalLocationNumber( rs.getString(index++));
        // With a start of 2 this is 77, the position right after GLOBALLOCATIONNUMBER.
        return index;
    }

    /**
     * Binds the 75 data values in TABLE_FIELDS order and executes the caller's prepared CREATE or
     * STORE statement. For create a new ID is drawn, set on the object and bound as parameter 1,
     * so data starts at 2; for store data starts at 1 and the existing ID is bound last as
     * parameter 76. Returns the new ID on create and 0 on store.
     */
    public long createOrStore( PreparedStatement stmtOrg, PersistentObject po,
                               boolean createOperation) throws Exception
    {
    	PreparedStatement stmt = stmtOrg;
        long id = 0L;
        int index = 1, rows;
        Erp_I_Customer erp_i_customer = (Erp_I_Customer)po;
        if(createOperation)
        {
            try
            {
	            final Connection connection = Transaction.getConnection();
            	// The ID is taken before the insert and set on po below, so po carries it even if
            	// executeUpdate then fails.
            	id = getTableNextID(connection,"ERP_I_CUSTOMER");    
            }
            catch (SQLException ex)
            {
                // Only a failure to obtain the ID is wrapped, with a localized message and the
                // original as cause; binding and execution errors propagate unchanged.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
            }
            
            
            erp_i_customer.setID(id);
            stmt.setLong(1, erp_i_customer.getID());
            // Shifts every data parameter one place to the right, because TRANSFER_ID is the first
            // column of the insert.
            index++;
        }
        stmt.setInt(index++, erp_i_customer.getTransfer_status());
		stmt.setLong(index++, erp_i_customer.getCustomerNumber());
        // deze kan null zijn
        if(erp_i_customer.getCustomerNumber_old() == null)
        	stmt.setNull(index, Types.NUMERIC);
        else
        	stmt.setLong(index, erp_i_customer.getCustomerNumber_old());
      	// The index advances once after either branch, so SQL NULL and a value occupy the same
      	// slot.
      	index++;
        stmt.setString(index++, erp_i_customer.getLegacyCustomerNumber());
        stmt.setString(index++, erp_i_customer.getCustomerName());
        stmt.setString(index++, erp_i_customer.getLegalName());
        stmt.setLong(index++, erp_i_customer.getBillToCustomerNumber());
        stmt.setString(index++, erp_i_customer.getBusinessUnit());
        stmt.setString(index++, erp_i_customer.getSearchName());
        stmt.setDate(index++, erp_i_customer.getDateActive());
        stmt.setDate(index++,  erp_i_customer.getDateInactive());
        // Booleans are written as 'Y' or 'N', which readDataIntoObject turns back by testing for
        // 'Y'.
        stmt.setString(index++, erp_i_customer.isActive() ? "Y" : "N");
		stmt.setString(index++, erp_i_customer.getMailAddress());
		stmt.setString(index++, erp_i_customer.getMailAddress2());
		stmt.setString(index++, erp_i_customer.getMailZipCode());
		stmt.setString(index++, erp_i_customer.getMailCity());
		stmt.setString(index++, erp_i_customer.getCountry());
		stmt.setString(index++, erp_i_customer.getEmail());
		stmt.setString(index++, erp_i_customer.getPhoneNo());
		stmt.setString(index++, erp_i_customer.getFaxNo());
		stmt.setString(index++, erp_i_customer.getLanguageCode());
		stmt.setString(index++, erp_i_customer.getMarketSegmentCode());
		stmt.setString(index++, erp_i_customer.getSalesAreaCode());
		stmt.setString(index++, erp_i_customer.getChainCode());
        // deze kan null zijn
        if(erp_i_customer.getMasterAccountNumber() == null)
        	stmt.setNull(index, Types.NUMERIC);
        else
        	stmt.setLong(index, erp_i_customer.getMasterAccountNumber());    
        index++;
		stmt.setString(index++, erp_i_customer.getRemark());
		stmt.setString(index++, erp_i_customer.getCurrencyCode());
		stmt.setString(index++, erp_i_customer.getCocNumber());
		stmt.setString(index++, erp_i_customer.getPnNumber());
		stmt.setString(index++, erp_i_customer.getCustomerRanking());
		stmt.setString(index++, erp_i_customer.getVisitAddress());
		stmt.setString(index++, erp_i_customer.getVisitAddress2());
		stmt.setString(index++, erp_i_customer.getVisitZipCode());
		stmt.setString(index++, erp_i_customer.getVisitCity());
		stmt.setString(index++, erp_i_customer.isTaxable() ? "Y" : "N");
		stmt.setString(index++, erp_i_customer.getVatNumber());
		stmt.setLong(index++, erp_i_customer.getSendInvoiceTo());
		stmt.setString(index++, erp_i_customer.getExtraName1());
		stmt.setString(index++, erp_i_customer.getExtraName2());
		stmt.setString(index++, erp_i_customer.getInvoiceAddress());
		stmt.setString(index++, erp_i_customer.getInvoiceAddress2());
		stmt.setString(index++, erp_i_customer.getInvoiceZipCode());
		stmt.setString(index++, erp_i_customer.getInvoiceCity());
		stmt.setString(index++, erp_i_customer.getPaymentTermsCode());
	    // deze kan null zijn
	    if(erp_i_customer.getPaymentType() == null)
	    	stmt.setNull(index, Types.NUMERIC);
	    else
	    	stmt.setLong(index, erp_i_customer.getPaymentType());  
	    // Payment type, ILN number and both sales employees follow the same pattern: SQL NULL when
	    // the getter returns null, otherwise the value bound as a long, with one index step each.
	    index++;
	    if(erp_i_customer.getIlnNumber() == null)
	    	stmt.setNull(index, Types.NUMERIC);
	    else
	    	stmt.setLong(index, erp_i_customer.getIlnNumber());  
	    index++;
	    // zetten op null 
	    if(erp_i_customer.getSalesEmployee1() == null)
	    	stmt.setNull(index, Types.NUMERIC);
	    else
	    	stmt.setLong(index, erp_i_customer.getSalesEmployee1());  
	    index++;
	    if(erp_i_customer.getSalesEmployee2() == null)
	    	stmt.setNull(index, Types.NUMERIC);
	    else
	    	stmt.setLong(index, erp_i_customer.getSalesEmployee2());  
	    index++;
	    stmt.setString(index++, erp_i_customer.getCoverPage_name());
	    stmt.setString(index++, erp_i_customer.getCoverPage_extraName1());
	    stmt.setString(index++, erp_i_customer.getCoverPage_extraName2());
	    stmt.setString(index++, erp_i_customer.getCoverPage_contactPerson());
	    stmt.setString(index++, erp_i_customer.getCoverPage_country());
	    stmt.setString(index++, erp_i_customer.getCoverPage_address());
	    stmt.setString(index++, erp_i_customer.getCoverPage_address2());
	    stmt.setString(index++, erp_i_customer.getCoverPage_zipCode());
	    stmt.setString(index++, erp_i_customer.getCoverPage_city());
	    stmt.setString(index++, erp_i_customer.getSicCode());
	    stmt.setString(index++, erp_i_customer.getDefaultInvBu());
	    stmt.setString(index++, erp_i_customer.getMailState() );
	    stmt.setString(index++, erp_i_customer.getNationalAccountCode());
	    stmt.setString(index++, erp_i_customer.getVisitState() );
	    stmt.setString(index++, erp_i_customer.getStateTaxCode() );
	    stmt.setString(index++, erp_i_customer.getCountyTaxAuthorityCode() );
	    stmt.setString(index++, erp_i_customer.getCityTaxAuthorityCode() );
	    stmt.setString(index++, erp_i_customer.getTaxExemptCode() );
	    stmt.setString(index++, erp_i_customer.getInvoiceLayoutCode());
	    stmt.setString(index++, erp_i_customer.getInvoiceState());
	    stmt.setString(index++, erp_i_customer.getInvoiceCurrencyCode());
	    stmt.setInt(index++, erp_i_customer.getFinanceChargePutOn());
	    stmt.setInt(index++, erp_i_customer.getFinanceChargeDays());
	    stmt.setString(index++, erp_i_customer.isFullPaymentOnDelivery()? "Y" : "N");
	    stmt.setString(index++, erp_i_customer.getStatementLayoutcode());
	    stmt.setDate(index++, erp_i_customer.getStatementHandlingStartDate());
        stmt.setString(index++, erp_i_customer.getGlobalLocationNumber());	    
	    // Only the update has a 76th parameter, the key in its where clause; the insert already
	    // bound the key as parameter 1.
	    if(!createOperation)
	    {
	    	stmt.setLong( index, po.getID());
	    }
	    rows = stmt.executeUpdate();
	
	    // An update that matches no row raises SQLException with vendor code 1403, like loadInfo
	    // for a missing row; the insert's row count is not checked.
	    if(!createOperation && rows == 0)
	        throw new SQLException("", "", 1403);
	    return id;
    }

    /**
     * Passes the caller's CREATE statement through the shared binding path in insert layout and
     * returns the new ID.
     */
    @Override
    public long create( PreparedStatement stmt, Erp_I_Customer po, long sysUserID)
        throws Exception
    {
        return createOrStore(stmt, po, true);
    }

    /**
     * Same binding path in update layout; the 0 returned for an update is discarded.
     */
    @Override
    public void store( PreparedStatement stmt, Erp_I_Customer po, long sysUserID) throws Exception
    {
        createOrStore(stmt, po, false);
    }   
    
	/**
	 * Converts the transfer row with key erpObjectId into a new CustomerAndCoverPage, resolving
	 * each code column to a master-data ID with a scalar subquery inside one select. Columns are
	 * consumed through a running index, so every branch that does not use a column must still step
	 * past it. Returns null when no row has that key; on SQLException the handler is called, and
	 * if it returns, the object built so far, possibly null, is returned.
	 */
	public PersistentObject getAbsObjectForErpObject(long erpObjectId) throws ServerArchipelException
	{
		CustomerAndCoverPage customerAndCoverPageInfo = null;
		String sqlStatement = null;
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
        	// Addresses are matched by min(ADDRESS_ID) over exact equality of street, street2, zip
        	// code, city and state, without state for the cover page; SQL equality is never true
        	// for NULL, so a NULL part makes the lookup NULL. Each sales employee is searched
        	// first in the plant of the default invoice business unit, then by workspot. The
        	// select order differs from TABLE_FIELDS, for example GLOBALLOCATIONNUMBER follows
        	// COCNUMBER, so the reading code below follows this select, not the table list.
        	sqlStatement =  
        			"select C.CUSTOMERNUMBER,\r\n" + 
        			"       C.LEGACYCUSTOMERNUMBER,\r\n" + 
        			"       C.CUSTOMERNAME,\r\n" + 
        			"       C.LEGALNAME,\r\n" + 
        			"       C.BILLTOCUSTOMERNUMBER,\r\n" + 
        			"       D.CUSTOMER_ID,\r\n" + 
        			"       D.NAME,\r\n" + 
        			"       BU.BUSINESSUNIT_ID,\r\n" + 
        			"       C.SEARCHNAME,\r\n" + 
        			"       C.DATEACTIVE,\r\n" + 
        			"       C.DATEINACTIVE,\r\n" + 
        			"       C.ACTIVE,\r\n" + 
        			"       (select min(A.ADDRESS_ID)\r\n" +	
        			"          from ADDRESS A\r\n" + 
        			"         where A.STREET = C.MAILADDRESS\r\n" + 
        			"           and A.STREET2 = C.MAILADDRESS2\r\n" + 
        			"           and A.ZIPCODE = C.MAILZIPCODE\r\n" + 
        			"           and A.CITY = C.MAILCITY\r\n" + 
        			"           and A.STATE = C.MAILSTATE),\r\n" + 
        			"       C.MAILADDRESS,\r\n" + 
        			"       C.MAILADDRESS2,\r\n" + 
        			"       C.MAILZIPCODE,\r\n" + 
        			"       C.MAILCITY,\r\n" + 
        			"       C.MAILSTATE,\r\n" + 
        			"       (select CY.COUNTRY_ID from COUNTRY CY where CY.CODE = C.COUNTRY),\r\n" + 
        			"       C.EMAIL,\r\n" + 
        			"       C.PHONENO,\r\n" + 
        			"       C.FAXNO,\r\n" + 
        			"       (select L.LANGUAGE_ID from LANGUAGES L where L.CODE = C.LANGUAGECODE),\r\n" + 
        			"       (select M.MARKETSEGMENT_ID\r\n" + 
        			"          from MARKETSEGMENT M\r\n" + 
        			"         where M.CODE = C.MARKETSEGMENTCODE),\r\n" + 
        			"       (select M.SALESAREA_ID\r\n" + 
        			"          from SALESAREA M\r\n" + 
        			"         where M.CODE = C.SALESAREACODE),\r\n" + 
        			"       (select M.CHAIN_ID from CHAIN M where M.CODE = C.CHAINCODE),\r\n" + 
        			"       C.MASTERACCOUNTNUMBER,\r\n" + 
        			"       (select MA.CUSTOMER_ID\r\n" + 
        			"          from CUSTOMER MA\r\n" + 
        			"         where MA.CUSTOMERNUMBER = C.MASTERACCOUNTNUMBER),\r\n" + 
        			"       C.REMARK,\r\n" + 
        			"       (select M.CURRENCY_ID from CURRENCY M where M.CODE = C.CURRENCYCODE),\r\n" + 
        			"       C.COCNUMBER,\r\n" + 
        			"       C.GLOBALLOCATIONNUMBER,\r\n" + 
        			"       C.PNNUMBER,\r\n" + 
        			"       (select M.CUSTOMERRANKING_ID\r\n" + 
        			"          from CUSTOMERRANKING M\r\n" + 
        			"         where M.RANKING = C.CUSTOMERRANKING),\r\n" + 
        			"       (select min(A.ADDRESS_ID)\r\n" + 
        			"          from ADDRESS A\r\n" + 
        			"         where A.STREET = C.VISITADDRESS\r\n" + 
        			"           and A.STREET2 = C.VISITADDRESS2\r\n" + 
        			"           and A.ZIPCODE = C.VISITZIPCODE\r\n" + 
        			"           and A.CITY = C.VISITCITY\r\n" + 
        			"           and A.STATE = C.VISITSTATE),\r\n" + 
        			"       C.VISITADDRESS,\r\n" + 
        			"       C.VISITADDRESS2,\r\n" + 
        			"       C.VISITZIPCODE,\r\n" + 
        			"       C.VISITCITY,\r\n" + 
        			"       C.VISITSTATE,\r\n" + 
        			"       C.VATNUMBER,\r\n" + 
        			"       C.SENDINVOICETO,\r\n" + 
        			"       C.EXTRANAME1,\r\n" + 
        			"       C.EXTRANAME2,\r\n" + 
        			"       (select min(A.ADDRESS_ID)\r\n" + 
        			"          from ADDRESS A\r\n" + 
        			"         where A.STREET = C.INVOICEADDRESS\r\n" + 
        			"           and A.STREET2 = C.INVOICEADDRESS2\r\n" + 
        			"           and A.ZIPCODE = C.INVOICEZIPCODE\r\n" + 
        			"           and A.CITY = C.INVOICECITY\r\n" + 
        			"           and A.STATE = C.INVOICESTATE),\r\n" + 
        			"       C.INVOICEADDRESS,\r\n" + 
        			"       C.INVOICEADDRESS2,\r\n" + 
        			"       C.INVOICEZIPCODE,\r\n" + 
        			"       C.INVOICECITY,\r\n" + 
        			"       C.INVOICESTATE,\r\n" + 
        			"       (select M.PAYMENTTERMS_ID\r\n" + 
        			"          from PAYMENTTERMS M\r\n" + 
        			"         where M.CODE = C.PAYMENTTERMSCODE),\r\n" + 
        			"       C.PAYMENTTYPE,\r\n" + 
        			"       C.ILNNUMBER,\r\n" + 
        			"       COALESCE((select E.EMPLOYEE_ID\r\n" + 
        			"                  from EMPLOYEE E\r\n" + 
        			"                 where E.EMPLOYEENUMBER = C.SALESEMPLOYEE1\r\n" + 
        			"                   and E.PLANT_ID =\r\n" + 
        			"                       (select BU.PLANT_ID\r\n" + 
        			"                          from BUSINESSUNIT BU\r\n" + 
        			"                         where BU.CODE = C.DEFAULTINVBU)),\r\n" + 
        			"                (select min(E.EMPLOYEE_ID)\r\n" + 
        			"                   from EMPLOYEE E\r\n" + 
        			"                  where E.EMPLOYEENUMBER = C.SALESEMPLOYEE1\r\n" + 
        			"                    and E.WORKSPOT = ?)),\r\n" + 
        			"       COALESCE((select E.EMPLOYEE_ID\r\n" + 
        			"                  from EMPLOYEE E\r\n" + 
        			"                 where E.EMPLOYEENUMBER = C.SALESEMPLOYEE2\r\n" + 
        			"                   and E.PLANT_ID =\r\n" + 
        			"                       (select BU.PLANT_ID\r\n" + 
        			"                          from BUSINESSUNIT BU\r\n" + 
        			"                         where BU.CODE = C.DEFAULTINVBU)),\r\n" + 
        			"                (select min(E.EMPLOYEE_ID)\r\n" + 
        			"                   from EMPLOYEE E\r\n" + 
        			"                  where E.EMPLOYEENUMBER = C.SALESEMPLOYEE2\r\n" + 
        			"                    and E.WORKSPOT = ?)),\r\n" + 
        			"       C.COVERPAGE_NAME,\r\n" + 
        			"       C.COVERPAGE_EXTRANAME1,\r\n" + 
        			"       C.COVERPAGE_EXTRANAME2,\r\n" + 
        			"       (select CY.COUNTRY_ID\r\n" + 
        			"          from COUNTRY CY\r\n" + 
        			"         where CY.CODE = C.COVERPAGE_COUNTRY),\r\n" + 
        			"       C.COVERPAGE_CONTACTPERSON,\r\n" + 
        			"       (select min(A.ADDRESS_ID)\r\n" + 
        			"          from ADDRESS A\r\n" + 
        			"         where A.STREET = C.COVERPAGE_ADDRESS\r\n" + 
        			"           and A.STREET2 = C.COVERPAGE_ADDRESS2\r\n" + 
        			"           and A.ZIPCODE = C.COVERPAGE_ZIPCODE\r\n" + 
        			"           and A.CITY = C.COVERPAGE_CITY),\r\n" + 
        			"       C.COVERPAGE_ADDRESS,\r\n" + 
        			"       C.COVERPAGE_ADDRESS2,\r\n" + 
        			"       C.COVERPAGE_ZIPCODE,\r\n" + 
        			"       C.COVERPAGE_CITY,\r\n" + 
        			"       C.SICCODE,\r\n" + 
        			"       (select BU.BUSINESSUNIT_ID\r\n" + 
        			"          from BUSINESSUNIT BU\r\n" + 
        			"         where BU.CODE = C.DEFAULTINVBU),\r\n" + 
        			"       (select NA.NATIONALACCOUNT_ID\r\n" + 
        			"          from NATIONALACCOUNT NA\r\n" + 
        			"         where NA.CODE = C.NATIONALACCOUNTCODE),\r\n" + 
        			"       (select S.STATES_ID from STATES S where S.CODE = C.STATETAXCODE),\r\n" + 
        			"       (select FL.FORMLAYOUT_ID\r\n" + 
        			"          from FORMLAYOUT FL\r\n" + 
        			"         where FL.FORMTYPE = ?\r\n" + 
        			"           and FL.CODE = C.INVOICELAYOUTCODE),\r\n" + 
        			"       (select min(CC.CITYCOUNTY_ID)\r\n" + 
        			"          from CITYCOUNTY CC, STATES S\r\n" + 
        			"         where CC.TAXAUTHORITYCODE = C.COUNTYTAXAUTHORITYCODE\r\n" + 
        			"           and CC.STATES_ID = S.STATES_ID\r\n" + 
        			"           and S.CODE = C.STATETAXCODE\r\n" + 
        			"           and CC.TYPE = ?),\r\n" + 
        			"       (select min(CC.CITYCOUNTY_ID)\r\n" +	
        			"          from CITYCOUNTY CC, STATES S\r\n" + 
        			"         where CC.TAXAUTHORITYCODE = C.CITYTAXAUTHORITYCODE\r\n" + 
        			"           and CC.STATES_ID = S.STATES_ID\r\n" + 
        			"           and S.CODE = C.STATETAXCODE\r\n" + 
        			"           and CC.TYPE = ?),\r\n" + 
        			"       C.TAXEXEMPTCODE,\r\n" + 
        			"       C.INVOICELAYOUTCODE,\r\n" + 
        			"       C.INVOICECURRENCYCODE,\r\n" + 
        			"       C.FINANCECHARGEPUTON,\r\n" + 
        			"       C.FINANCECHARGEDAYS,\r\n" + 
        			"       C.FULLPAYMENTONDELIVERY,\r\n" + 
        			"       C.STATEMENTLAYOUTCODE,\r\n" + 
        			"       C.STATEMENTHANDLINGSTARTDATE\r\n" + 
        			"  from ERP_I_CUSTOMER C\r\n" + 
        			"  left outer join CUSTOMER D\r\n" + 
        			"  on C.BILLTOCUSTOMERNUMBER = D.CUSTOMERNUMBER\r\n" +
        			"  left outer join BUSINESSUNIT BU\r\n" + 
        			"    on BU.CODE = C.BUSINESSUNIT\r\n" + 
        			" where C.TRANSFER_ID = ?";
        	
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // workspot of both sales employees, invoice form type, county and city tax authority types
            stmt.setInt(idx++, 1);
            stmt.setInt(idx++, 1); 
            stmt.setString(idx++, "IN");
            stmt.setInt(idx++, 2);
            stmt.setInt(idx++, 1);
            // The key is the last placeholder because it sits in the final where clause; the five
            // others appear earlier in the select list in the order bound above.
            stmt.setLong(idx++, erpObjectId);

            rs = stmt.executeQuery();
            // id is reused for each looked-up ID column and checked with wasNull right after each
            // read; debtorNumber, masterAccountNumber and sendInvoiceToCustomerNumber are kept for
            // the comparisons that decide which later columns apply.
            long id = -1;
            long debtorNumber=0;
	        Address mailAddress=null, visitAddress=null, invoiceAddress=null;
	        long masterAccountNumber = 0, sendInvoiceToCustomerNumber = 0;
            if(rs.next())
            {
            	idx = 1;
            	// read ERP_I_CUSTOMER
        		customerAndCoverPageInfo = new CustomerAndCoverPage(-1);
        		customerAndCoverPageInfo.fillDefaultValues();
            	
        		customerAndCoverPageInfo.setNumber(rs.getLong(idx++));
        		customerAndCoverPageInfo.setLegacyCustomerNumber(rs.getString(idx++));
        		customerAndCoverPageInfo.setName(rs.getString(idx++));
        		customerAndCoverPageInfo.setLegalName(rs.getString(idx++));
        		// A NULL BILLTOCUSTOMERNUMBER reads as 0, which differs from the customer's own
        		// number unless that is 0, and so leads to the debtor branch.
        		debtorNumber = rs.getLong(idx++);
        		Debtor debtor = null;
        		if(debtorNumber == customerAndCoverPageInfo.getNumber()) // Debtor is customer itself
        			idx = idx +2; // no reading of debtor_id and debtor name
        		else
        		{
        			// When the outer join finds no CUSTOMER row this column is NULL and getLong
        			// returns 0, so the debtor gets ID 0 and a null name.
        			long debtorID = rs.getLong(idx++);
        			debtor = new Debtor(); debtor.setID(debtorID);
        			debtor.setNumber(debtorNumber);
        			debtor.setName(rs.getString(idx++));
        		}
        		customerAndCoverPageInfo.setDebtor(debtor);
        		// Billing info exists only when the customer is its own debtor, and each later
        		// billing column is read into it or skipped on that basis. Example: customer 100
        		// with bill-to 100 gets billing info and no Debtor; with bill-to 200 it gets a
        		// Debtor and no billing info.
        		if(debtorNumber == customerAndCoverPageInfo.getNumber())
        	    	customerAndCoverPageInfo.setCustomerBillingInfo(new CustomerBillingInfo());

        		id = rs.getLong(idx++);
        		if(!rs.wasNull())
        			customerAndCoverPageInfo.setDefaultBU(new BusinessUnit(id));
        		String searchName = rs.getString(idx++);
        		customerAndCoverPageInfo.setSearchName(searchName == null ? "" : searchName);
        		
                customerAndCoverPageInfo.setDateActive(rs.getDate(idx++));
                customerAndCoverPageInfo.setDateInactive(rs.getDate(idx++));
                // ACTIVE is compared ignoring case here, unlike readDataIntoObject, so 'y' also
                // counts as active.
                customerAndCoverPageInfo.setActive("Y".equalsIgnoreCase(rs.getString(idx++)));

        		// A found address is loaded in full by genericLoadInfo and its five raw columns
        		// are skipped; otherwise an Address without ID is built from them. Both branches
        		// advance idx by six including the ID column, which keeps later columns aligned.
        		id = rs.getLong(idx++);
        		if(rs.wasNull())
        		{
        			mailAddress = new Address();
        			mailAddress.setStreet(rs.getString(idx++));
        			mailAddress.setStreet2(rs.getString(idx++));
        			mailAddress.setZipCodeNotNull(rs.getString(idx++));
        			mailAddress.setCity(rs.getString(idx++));
        			mailAddress.setState(rs.getString(idx++));
        		}
        		else
        		{	
        			mailAddress = new Address(id);
        			super.genericLoadInfo(mailAddress);
        			idx=idx+5;	
        		}
        		customerAndCoverPageInfo.setMailAddress(mailAddress); 
        		id = rs.getLong(idx++);
        		if(!rs.wasNull())
        			customerAndCoverPageInfo.setCountry(new Country(id));
                customerAndCoverPageInfo.setEMail(rs.getString(idx++));
                String phoneNo = rs.getString(idx++);
                // A NULL phone number becomes an empty string, as the search name does above;
                // e-mail and fax stay null.
                customerAndCoverPageInfo.setPhoneNo(phoneNo == null? "" : phoneNo);
                customerAndCoverPageInfo.setFaxNo(rs.getString(idx++));
               
                id = rs.getLong(idx++);
                if(!rs.wasNull())
                	customerAndCoverPageInfo.setLanguage(new Language(id));
                id = rs.getLong(idx++);
                if(!rs.wasNull())
                	customerAndCoverPageInfo.setMarketSegment(new MarketSegment(id));	
                id = rs.getLong(idx++);
                if(!rs.wasNull())
                	customerAndCoverPageInfo.setSalesArea(new SalesArea(id));
                id = rs.getLong(idx++);
                if(!rs.wasNull())
                	customerAndCoverPageInfo.setChain(new Chain(id));   
                MasterAccount ma = null;
                // Three cases set the master-account mode: a NULL number gives 1 and no
                // MasterAccount; the customer's own number gives 2 and a MasterAccount copying its
                // ID, number and name; any other number gives 3 with the found CUSTOMER_ID, or -1
                // when no such customer exists. Each case reads or skips the CUSTOMER_ID column
                // exactly once.
                masterAccountNumber = rs.getLong(idx++);
                if(!rs.wasNull())
                {    
                	if(masterAccountNumber == customerAndCoverPageInfo.getNumber())
                	{
                		ma = new MasterAccount(customerAndCoverPageInfo.getID());
                		ma.setNumber(customerAndCoverPageInfo.getNumber());
                		ma.setName(customerAndCoverPageInfo.getName());
						customerAndCoverPageInfo.setUseMasterAccount(2);
						idx++; // skip customer_id
                	}
                	else
                	{
                    	id = rs.getLong(idx++);
                    	if(!rs.wasNull())
                    	{
                    		ma = new MasterAccount(id);
                    		ma.setNumber(masterAccountNumber);
                    	}
                    	else
                    	{
                    		ma = new MasterAccount(-1);
                    		ma.setNumber(masterAccountNumber);
                    	}	
						customerAndCoverPageInfo.setUseMasterAccount(3);
                	}
                }	
                else
                {
                	idx++; // skip customer_id
                	customerAndCoverPageInfo.setUseMasterAccount(1);
                }	
                customerAndCoverPageInfo.setMasterAccount(ma);
                customerAndCoverPageInfo.setRemark(rs.getString(idx++));
                id = rs.getLong(idx++);
                if(!rs.wasNull())
                	customerAndCoverPageInfo.setCurrency(new Currency(id));
                customerAndCoverPageInfo.setCocNumber(rs.getString(idx++));
                // CustomerGeneral shares the customer's ID and here receives only the global
                // location number, read from the column that follows COCNUMBER in this select.
                customerAndCoverPageInfo.setCustomerGeneral(new CustomerGeneral(customerAndCoverPageInfo.getID()));	
                customerAndCoverPageInfo.getCustomerGeneral().setGlobalLocationNumber(rs.getString(idx++));
                customerAndCoverPageInfo.setPnNumber(rs.getString(idx++));
                id = rs.getLong(idx++);
                if(!rs.wasNull())
                	customerAndCoverPageInfo.setCustomerRanking(new CustomerRanking(id));
        		id = rs.getLong(idx++);
        		if(rs.wasNull())
        		{
        			visitAddress = new Address();
        			visitAddress.setStreet(rs.getString(idx++));
        			visitAddress.setStreet2(rs.getString(idx++));
        			visitAddress.setZipCodeNotNull(rs.getString(idx++));
        			visitAddress.setCity(rs.getString(idx++));
        			visitAddress.setState(rs.getString(idx++));
        		}
        		else
        		{	
        			visitAddress = new Address(id);
        			super.genericLoadInfo(visitAddress);
        			idx=idx+5;	
        		}
                customerAndCoverPageInfo.setVisitAddress(visitAddress);

               customerAndCoverPageInfo.setVatNumber(rs.getString(idx++));
               // SendInvoiceTo becomes 1 when the customer is its own debtor or when its
               // SENDINVOICETO number equals the debtor number, else 0. Example: customer 100,
               // bill-to 200, send-invoice-to 200 gives 1; send-invoice-to 100 gives 0. A NULL
               // send-invoice-to reads as 0.
               sendInvoiceToCustomerNumber = rs.getLong(idx++);
               if((customerAndCoverPageInfo.getNumber() == debtorNumber) || 
            	  (customerAndCoverPageInfo.getNumber() != debtorNumber && sendInvoiceToCustomerNumber == debtorNumber))
            	   customerAndCoverPageInfo.setSendInvoiceTo(1);
               else
            	   customerAndCoverPageInfo.setSendInvoiceTo(0);
               // When invoices go to a separate debtor, the customer keeps no extra names and,
               // below, no invoice address; the two columns are skipped so the index still
               // advances. When the customer is its own debtor, the names are also copied into its
               // billing info.
               if(sendInvoiceToCustomerNumber == debtorNumber && customerAndCoverPageInfo.getNumber() != debtorNumber)
               {
                   customerAndCoverPageInfo.setExtraname1(null);
                   customerAndCoverPageInfo.setExtraname2(null);
                   idx = idx+2;
               }
               else
               {
                   customerAndCoverPageInfo.setExtraname1(rs.getString(idx++));
                   customerAndCoverPageInfo.setExtraname2(rs.getString(idx++));
                   if(customerAndCoverPageInfo.getCustomerBillingInfo() != null)
                   {
                       customerAndCoverPageInfo.getCustomerBillingInfo().setExtraname1(customerAndCoverPageInfo.getExtraname1());
                       customerAndCoverPageInfo.getCustomerBillingInfo().setExtraname2(customerAndCoverPageInfo.getExtraname2());
                   }
               }

        		// The invoice address is always read or loaded, even when the next step discards
        		// it, so the index stays aligned.
        		id = rs.getLong(idx++);
        		if(rs.wasNull())
        		{
        			invoiceAddress = new Address();
        			invoiceAddress.setStreet(rs.getString(idx++));
        			invoiceAddress.setStreet2(rs.getString(idx++));
        			invoiceAddress.setZipCodeNotNull(rs.getString(idx++));
        			invoiceAddress.setCity(rs.getString(idx++));
        			invoiceAddress.setState(rs.getString(idx++));
        		}
        		else
        		{	
        			invoiceAddress = new Address(id);
        			super.genericLoadInfo(invoiceAddress);
        			idx=idx+5;	
        		}
				if(sendInvoiceToCustomerNumber == debtorNumber && customerAndCoverPageInfo.getNumber() != debtorNumber)
					customerAndCoverPageInfo.setInvoiceAddress(null);
				else
				{	
					customerAndCoverPageInfo.setInvoiceAddress(invoiceAddress);
	                if(customerAndCoverPageInfo.getCustomerBillingInfo() != null)
	                	customerAndCoverPageInfo.getCustomerBillingInfo().setInvoiceAddress(invoiceAddress);
				}	

				// PAYMENTTERMS_ID is only used on billing info; without billing info that column
				// is skipped. PAYMENTTYPE and ILNNUMBER are read with plain getters, so NULL
				// becomes 0.
				if(customerAndCoverPageInfo.getCustomerBillingInfo() != null)
				{	
					id = rs.getLong(idx++);
					if(!rs.wasNull())
						customerAndCoverPageInfo.getCustomerBillingInfo().setPaymentTerms(new PaymentTerms(id));
				}
				else
					idx++;
				customerAndCoverPageInfo.setPaymentType(rs.getInt(idx++));
				customerAndCoverPageInfo.setIlnNumber(rs.getLong(idx++));
                id = rs.getLong(idx++);
                if(!rs.wasNull())
                {
                	// Each found employee is loaded in full via genericLoadInfo; an unmatched
                	// number leaves that slot unset.
                	customerAndCoverPageInfo.setSalesEmployee1(new Employee(id));
                	super.genericLoadInfo(customerAndCoverPageInfo.getSalesEmployee1());
                }	
                id = rs.getLong(idx++);
                if(!rs.wasNull())
                {
                	customerAndCoverPageInfo.setSalesEmployee2(new Employee(id));
                	super.genericLoadInfo(customerAndCoverPageInfo.getSalesEmployee2());
                }	

                // from ERP_I_CUSTOMER an shipmentcoverpageinfo
                CustomerCoverPageInfo cpp = new CustomerCoverPageInfo();
                // The cover page spans ten columns in both branches: name, two extra names,
                // country ID and contact person, then an address ID and four address parts.
                cpp.setName(rs.getString(idx++));
                cpp.setExtraname1(rs.getString(idx++));
                cpp.setExtraname2(rs.getString(idx++));
                id = rs.getLong(idx++);
                if(!rs.wasNull())
                	cpp.setCountry(new Country(id));
                cpp.setContactPerson(rs.getString(idx++));
                id = rs.getLong(idx++);
                Address coverPageAddress;
                if(rs.wasNull())
                {
                	// Unlike the other addresses, this one gets ID -1, uses setZipCode and has no
                	// state column, so only four columns are read or skipped.
                	coverPageAddress = new Address(-1);
                	coverPageAddress.setStreet(rs.getString(idx++));
                	coverPageAddress.setStreet2(rs.getString(idx++));
                	coverPageAddress.setZipCode(rs.getString(idx++));
                	coverPageAddress.setCity(rs.getString(idx++));
                }	
                else
                {
                	coverPageAddress = new Address(id);
                	
                	super.genericLoadInfo(coverPageAddress);
                	idx = idx +4;
                }
                cpp.setAddress(coverPageAddress);
                // The cover page counts as unused only when no address was found and the name,
                // extra names, contact person and all four address parts are null; the country is
                // not part of this test. Any one non-null value keeps the page and sets the use
                // flag.
                if(coverPageAddress.getID() <= 0 && cpp.getName() == null && cpp.getExtraname1() == null && 
                	cpp.getExtraname2() == null && cpp.getContactPerson() == null && coverPageAddress.getStreet() == null &&
                	coverPageAddress.getStreet2() == null && coverPageAddress.getZipCode() == null && coverPageAddress.getCity() == null	)
                {
                	customerAndCoverPageInfo.setUseCoverPage(false);  	
                    customerAndCoverPageInfo.setCustomerCoverPageInfo(null);
                 }
                 else
                 {
                    customerAndCoverPageInfo.setUseCoverPage(true);  	
                    customerAndCoverPageInfo.setCustomerCoverPageInfo(cpp);
                 }	
				customerAndCoverPageInfo.setSicCode(rs.getString(idx++));
                id = rs.getLong(idx++);
                if(!rs.wasNull())
                	customerAndCoverPageInfo.setDefaultInvoiceBU(new BusinessUnit(id));
                id = rs.getLong(idx++);
				if(!rs.wasNull())
                	customerAndCoverPageInfo.setNationalAccount(new NationalAccount(id));
				id = rs.getLong(idx++);
				if(!rs.wasNull())
                	customerAndCoverPageInfo.setStates(new States(id));
                id = rs.getLong(idx++);
				if(!rs.wasNull())
					customerAndCoverPageInfo.setInvoiceLayout(new FormLayout(id));
				id = rs.getLong(idx++);
				if(!rs.wasNull())
					customerAndCoverPageInfo.setCountyTaxAuthority(new CityCounty(id));
				id = rs.getLong(idx++);
				if(!rs.wasNull())
					customerAndCoverPageInfo.setCityTaxAuthority(new CityCounty(id));
				customerAndCoverPageInfo.setTaxExemptCode(rs.getString(idx++));
				// The invoice layout was looked up with form type 'IN', so a found layout also
				// gets type 'IN' and its code from INVOICELAYOUTCODE; without a layout that column
				// is skipped.
				if(customerAndCoverPageInfo.getInvoiceLayout() != null)
				{
					customerAndCoverPageInfo.getInvoiceLayout().setCode(rs.getString(idx++));
					customerAndCoverPageInfo.getInvoiceLayout().setType("IN");
				}
				else
					idx++;
				// Any non-null code, an empty one included, sets the specific-invoice-currency
				// mode to 1 and resolves the code through pdCurrency; a NULL code sets mode 0 and
				// clears the currency.
				String invoicecurrencycode = rs.getString(idx++);
				if(invoicecurrencycode != null)
				{
					customerAndCoverPageInfo.setUseSpecificInvoiceCurrency(1);
					Currency c = pdCurrency.getCurrencyByCode(invoicecurrencycode);
					customerAndCoverPageInfo.setInvoiceCurrency(c);
				}
				else
				{
					customerAndCoverPageInfo.setUseSpecificInvoiceCurrency(0);
					customerAndCoverPageInfo.setInvoiceCurrency(null);
				}	
				// The last five columns are read only into billing info; without it they stay
				// unread, which needs no skipping because nothing is read after them.
				if(customerAndCoverPageInfo.getCustomerBillingInfo() != null)
				{
					customerAndCoverPageInfo.getCustomerBillingInfo().setFinanceChargePutOn(rs.getInt(idx++));
					customerAndCoverPageInfo.getCustomerBillingInfo().setFinanceChargeDays(rs.getInt(idx++));
					customerAndCoverPageInfo.getCustomerBillingInfo().setFullPaymentOnDelivery("Y".equalsIgnoreCase(rs.getString(idx++)));
					String statementLayoutCode = rs.getString(idx++);
		            // A null or empty statement layout code leaves the statement layout unset;
		            // otherwise FORMLAYOUT_ID is looked up by code through HelperService, without
		            // the form-type filter used for the invoice layout.
		            if (statementLayoutCode != null && !statementLayoutCode.isEmpty())
		            {
		            	long formLayoutID = HelperService.getIDByCode("FORMLAYOUT", "CODE", "FORMLAYOUT_ID", statementLayoutCode);             
		            	FormLayout formLayout = new FormLayout(formLayoutID);
		            	customerAndCoverPageInfo.getCustomerBillingInfo().setStatementLayout(formLayout);
		            }
		            customerAndCoverPageInfo.getCustomerBillingInfo().setStatementHandlingStartDate(rs.getDate(idx++));
				}	
				// Both values are fixed for every converted customer rather than read from the
				// row.
				customerAndCoverPageInfo.setTaxable(true);
			    customerAndCoverPageInfo.setRentPeriod(0);
			    
			    // Plant settings come from the session's current business unit, not from the
			    // customer's business units. Any failure here is only logged, so the customer is
			    // still returned without these settings; SENDSTATEMENT is applied only when
			    // billing info exists.
			    try
			    {

					Plant plant = this.getSession().getCurrentBusinessUnit().getPlant();
					customerAndCoverPageInfo.setEmblemSpecification(systemSettingsAndModulesMgr.getIntSettingValue(plant, "PREPEMBLEMSPECIFICATION"));
					customerAndCoverPageInfo.setGarmentRentSpecification(systemSettingsAndModulesMgr.getIntSettingValue(plant, "GARMENTRENTSPECIFICATION"));
					if(customerAndCoverPageInfo.getCustomerBillingInfo() != null)
						customerAndCoverPageInfo.getCustomerBillingInfo().setSendStatement(systemSettingsAndModulesMgr.getIntSettingValue(plant, "SENDSTATEMENT"));
			    }
			    catch(Exception e)
			    {
                    ExceptionHandlerServer.handleWithLogOnly(e, "");                    
			    }	    

            }
        }
        catch(SQLException e)
        {
            ExceptionHandlerServer.handle( e);
        }
        finally
        {
            DbUtils.close( rs,  stmt);
        }
        // Null when no row has the given key.
        return customerAndCoverPageInfo;      
	}       

}
