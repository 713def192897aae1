/*
 * Loads the customer rows for a dashboard table by building one SQL query whose joins, filters and
 * selected columns depend on which columns are visible and which conditions are set in a
 * SelectionCriteria. getDBColumnNameByIndex maps a column index to its SQL expression. This object
 * is passed to PersistenceDelegateHelper.prepareDynamicSqlWithOrderByAliases, which wraps the FROM
 * and WHERE text built in dynamicGetCollection into the final statement. Special conditions are
 * read and removed from the criteria first, so PDCustomer builds and binds a where clause from the
 * rest only. Parameters are then bound in the order their placeholders appear, and each row
 * becomes a Customer. setRowHelper must be called before any column lookup.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDetailsTableRowHelper;
import obvatia.bl.customer.CustomerRanking;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.NationalAccount;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.IDynamicSqlHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.PersistenceDelegateHelper;
import obvatia.dal.Transaction;
import obvatia.dto.customer.DTOAddress;
import obvatia.dto.customer.DTOMasterAccount;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class DashboardCustomerTablePDHelper implements IDynamicSqlHelper
{
	private static final Logger	logger	= LogManager.getLogger();

	/**
	 * Supplies the index constants compared in getDBColumnNameByIndex; it stays null until
	 * setRowHelper is called, so lookups fail before then.
	 */
	private CustomerDetailsTableRowHelper			rowHelper;
	/**
	 * Shared helper, created for this class, that builds where fragments and the final dynamic
	 * statement.
	 */
	private final PersistenceDelegateHelper	persistenceDelegateHelper	= new PersistenceDelegateHelper(getClass());
	/**
	 * Renders and binds the generic customer conditions and counts route stops per customer.
	 */
	private PDCustomer								pdCustomer;

	public DashboardCustomerTablePDHelper ()
	{
	}

	@Override
	public String getDBColumnNameByIndex(int index)
	{
		// Each index is compared against the row helper's constants in turn and the first match
		// wins; aliases such as ADDRESS, A, B, INVOICEBU or PROCESSINGBU exist in the query only
		// when dynamicGetCollection adds the matching join.
		if (index == rowHelper.getIdxId())
			return "CUSTOMER.CUSTOMER_ID"; //$NON-NLS-1$
		if (index == rowHelper.getIdxNumber())
			return "CUSTOMER.CUSTOMERNUMBER"; //$NON-NLS-1$
		if (index == rowHelper.getIdxLegalName())
			return "CUSTOMER.LEGALNAME"; //$NON-NLS-1$
		if (index == rowHelper.getIdxSearchName())
			return "CUSTOMER.SEARCHNAME"; //$NON-NLS-1$
		if (index == rowHelper.getIdxName())
			return "CUSTOMER.NAME"; //$NON-NLS-1$

		if (index == rowHelper.getIdxVisitAddressZipCode())
			return "ADDRESS.ZIPCODE"; //$NON-NLS-1$
		if (index == rowHelper.getIdxVisitAddressCity())
			return "ADDRESS.CITY"; //$NON-NLS-1$
		if (index == rowHelper.getIdxVisitAddressStreet())
			return "ADDRESS.STREET"; //$NON-NLS-1$

		if (index == rowHelper.getIdxPhoneNo())
			return "CUSTOMER.PHONENO"; //$NON-NLS-1$
		if (index == rowHelper.getIdxDateActive())
			return "CUSTOMER.DATEACTIVE"; //$NON-NLS-1$
		if (index == rowHelper.getIdxDateInactive())
			return "CUSTOMER.DATEINACTIVE"; //$NON-NLS-1$
		if (index == rowHelper.getIdxSicCode())
			return "CUSTOMER.SICCODE"; //$NON-NLS-1$

		if (index == rowHelper.getIdxLegacyCustomerNumber())
			return "CUSTOMER.LEGACYCUSTOMERNUMBER"; //$NON-NLS-1$
		// A is the debtor's own CUSTOMER row, joined on CUSTOMER.DEBTOR_ID, so this yields the
		// debtor's customer number.
		if (index == rowHelper.getIdxDebtorNumber())
			return "A.CUSTOMERNUMBER"; //$NON-NLS-1$
		// When the customer is itself a master account (MASTERACCOUNT = 1) the column shows -1;
		// otherwise it shows the number from the outer-joined master account row B, which is null
		// when there is none.
		if (index == rowHelper.getIdxMasterAccountNumber())
			return "case (CUSTOMER.MASTERACCOUNT ) \n" +
						"when 1 then -1 \n" +
						 "else  B.CUSTOMERNUMBER  end"; //$NON-NLS-1$
		if (index == rowHelper.getIdxInvoiceFrequencyId())
			return "CUSTOMER.INVOICEFREQUENCY_ID"; //$NON-NLS-1$
		if (index == rowHelper.getIdxChainCode())
			return "CHAIN.CODE"; //$NON-NLS-1$
		if (index == rowHelper.getIdxActive())
			return "CUSTOMER.ACTIVE"; //$NON-NLS-1$

		if (index == rowHelper.getIdxCustomerRanking())
			return "CUSTOMERRANKING.RANKING"; //$NON-NLS-1$
		if (index == rowHelper.getIdxCocNumber())
			return "CUSTOMER.COCNUMBER"; //$NON-NLS-1$
		if (index == rowHelper.getIdxNationalAccountCode())
			return "NATIONALACCOUNT.CODE"; //$NON-NLS-1$
		if (index == rowHelper.getIdxDefaultInvoiceBUCode())
			return "INVOICEBU.CODE"; //$NON-NLS-1$

		// Correlated subquery for the invoice frequency description; its placeholder takes the
		// session language ID and is bound first in dynamicGetCollection, ahead of all
		// where-clause parameters.
		if (index == rowHelper.getIdxInvoiceFrequencyDesc())
			return "(select IFD.DESCRIPTION\n" + 
					"  from INVOICEFREQUENCY_DESC IFD\n" +
					" where IFD.INVOICEFREQUENCY_ID = CUSTOMER.INVOICEFREQUENCY_ID\n" +
					"   and IFD.LANGUAGE_ID = ?)"; //$NON-NLS-1$
		if (index == rowHelper.getIdxDefaultInvoiceBUDescription())
			return "INVOICEBU.DESCRIPTION"; //$NON-NLS-1$
		
		if (index == rowHelper.getIdxDefaultProcessingBUCode())
			return "PROCESSINGBU.CODE"; //$NON-NLS-1$
		if (index == rowHelper.getIdxDefaultProcessingBUDescription())
			return "PROCESSINGBU.DESCRIPTION"; //$NON-NLS-1$
	
		// DELIVERYSCHEMESTOTAL comes from getSQLForDeliveryScheme: no row gives null, exactly one
		// distinct scheme gives its code, and two or more give the literal <multiple>, so a count
		// of 3 shows <multiple>.
		if (index == rowHelper.getIdxDeliverySchemeCode())
			return "case when DELIVERYSCHEMESTOTAL.COUNT is null then null\n" + 
					"        when DELIVERYSCHEMESTOTAL.COUNT = 1 then DELIVERYSCHEMESTOTAL.CODE\n" +
					"        else '<multiple>'\n" + 
					"   end"; //$NON-NLS-1$
		// Same rule as the code column, applied to the description aggregated in the language
		// bound for the delivery scheme subquery.
		if (index == rowHelper.getIdxDeliverySchemeDesc())
			return "case when DELIVERYSCHEMESTOTAL.COUNT is null then null\n" + 
					"        when DELIVERYSCHEMESTOTAL.COUNT = 1 then DELIVERYSCHEMESTOTAL.DDESC\n" +
					"        else '<multiple>'\n" + 
					"   end"; //$NON-NLS-1$
		// Matches visible column 187; the COMMON alias is joined whenever that column is shown or
		// filtered on.
		if(index == 187)
			return " COMMON.CUSTOMERNUMBER"; //$NON-NLS-1$
		
		// Looks up the code of the second language; it is null when the customer has none, which
		// the reader detects with wasNull.
		if(index == rowHelper.getIdxSecondLanguage())
			return	 " (SELECT L.CODE\n" + 
					"FROM LANGUAGES L\n" + 
					"WHERE L.LANGUAGE_ID = CUSTOMER.SECONDLANGUAGE_ID )"; //$NON-NLS-1$
		
		if(index == rowHelper.getIdxRouteStopCode()) {
			// ROWNUM = 1 keeps one route stop per customer so the subquery returns a single value;
			// when a customer has more than one, dynamicGetCollection replaces the code with
			// Multiple.
			return	" (select GETROUTESTOPCODE(ROUTESTOP_ID) from ROUTESTOP RS where RS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and ROWNUM = 1)"; //$NON-NLS-1$
		}
		if(index == rowHelper.getIdxDeliverySchemeAndRoute()) {
			return	 " getDeliverySchemeAndRouteCode(CUSTOMER.CUSTOMER_ID) "; //$NON-NLS-1$
		}
		
		// Unmapped indexes yield an empty string rather than null.
		return "";
	}

	@Override
	public String getDBColumnByProperty(String property)
	{
		// Columns are resolved only by index, so every property lookup returns null.
		return null;
	}

	@Override
	public Object[][] getAdditionalColumnsByRowNumOverride()
	{
		return persistenceDelegateHelper.getAdditionalColumnsByRowNumOverride();
	}

	@Override
	public int[][] getDuplicateColumnsByRowNumOverride()
	{
		// No columns are duplicated, so an empty array is returned.
		return new int[0][0];
	}


	/**
	 * Must be called before the query is prepared, since getDBColumnNameByIndex dereferences
	 * rowHelper for every index.
	 */
	public void setRowHelper(CustomerDetailsTableRowHelper rowHelper) {
		this.rowHelper = rowHelper;
	}

	
	/**
	 * Returns a list of Customer objects, or a list holding one Long for a count select. It
	 * changes sc: several special conditions are removed so PDCustomer neither renders nor binds
	 * them. Only the tables needed by visible columns or active filters are joined.
	 */
	public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException
	{	
		// Visible-column numbers that need the address, processing BU and invoicing BU joins; they
		// must match the numbers tested when the rows are read.
		List<Integer> addressColumns = Arrays.asList(4,5,6);
		List<Integer> processingBUColumns = Arrays.asList(216, 217);
		List<Integer> invoicingBUColumns = Arrays.asList(153, 215);
		
		// True if any one of the listed column numbers is visible, e.g. showing only column 5
		// (city) still adds the address join.
		boolean isAnyAddressColumnVisible = addressColumns.stream().anyMatch(sc.getVisibleColumns()::contains);
		boolean isFilterOnAddress = sc.getConditionForField("deliveryaddress.city")!=null || sc.getConditionForField("deliveryaddress.zipcode")!=null || sc.getConditionForField("deliveryaddress.street")!=null;
		boolean joinWithProcessingBUTable = processingBUColumns.stream().anyMatch(sc.getVisibleColumns()::contains);
		boolean joinWithInvoicingBUTable = invoicingBUColumns.stream().anyMatch(sc.getVisibleColumns()::contains);
		boolean joinWithCustomerDebtorTable = sc.getVisibleColumns().contains(19) || sc.getConditionForField("debtorName") != null || sc.getConditionForField("debtor") != null;
		boolean joinWithCustomerMasterAccountTable = sc.getVisibleColumns().contains(32) || sc.getConditionForField("masteraccountnumber") != null;
		boolean joinWithChainTable = sc.getVisibleColumns().contains(98);
		boolean joinWithRankingTable = sc.getVisibleColumns().contains(138);
		boolean joinWithNationalAccountTable = sc.getVisibleColumns().contains(144) || sc.getConditionForField("nationalaccountcode") != null;
		boolean joinWithDeliveryScheme = sc.getVisibleColumns().contains(185) || sc.getVisibleColumns().contains(186); // Delivery scheme code or description
		boolean joinWithCommonCustomerTable = sc.getVisibleColumns().contains(187) || sc.getConditionForField("COMMONCUSTOMERNUMBER") != null;
		boolean joinWithOtherCustomer = sc.getConditionForField("OTHERCUSTOMERNUMBER") != null;
		boolean joinWithPayByCustomer = sc.getConditionForField("paybycustomer") != null;
		// These flags are computed before their conditions are removed further down, so the joins
		// are still added after removal.
		boolean joinWithCustomersPerBusinessUnitV = sc.getConditionForField("businessunit_id") != null;
		boolean joinWithCustomerActivities = sc.getConditionForField("invoicedbu_id") != null || sc.getConditionForField("processedbu_id") != null;
			
		// When present, the condition is removed even if its value is false; the flag is true only
		// for a condition holding Boolean true.
		boolean isShowOnlyBillToAccount 	= sc.getConditionForField("filterForBillToAccounts") != null && (Boolean)sc.getAndRemoveCondition("filterForBillToAccounts").getValue();
		// Only presence matters here and the value is ignored; the condition is removed either
		// way.
		boolean garmentCustomers			= sc.getAndRemoveCondition("selectgarmentcustomers") != null;		
		boolean residentialCustomers		= sc.getConditionForField("filterForPWB") != null && (Boolean)sc.getAndRemoveCondition("filterForPWB").getValue();		
		String contactPersonName			= null;
		String contactPersonPhone			= null;
		String customOperator 				= null;
		String switchBoardRestrictionBU 	= null;
		List<Long> switchBoardRestrictionBUIds = new ArrayList<>();
		long defaultBusinessUnitID 			= -1;
		long invoicingBusinessUnitID 		= -1;
		long processingBusinessUnitID 		= -1;
				
		// Contact person filters become an exists subquery on CONTACTPERSON instead of plain
		// conditions; name and phone are combined with and into customOperator.
		SelectionCriteria.ConditionObject co = sc.getConditionForField("contactpersonname");
		if(co!=null) {
			contactPersonName = (String)co.getValue();
			sc.removeCondition(co);
			customOperator = persistenceDelegateHelper.getOneWhereClause("", "CP.NAME", co.getRelOperator(), contactPersonName, true, 1);
		}

		co = sc.getConditionForField("contactpersonphone");
		if(co!=null) {
			contactPersonPhone = (String)co.getValue();
			sc.removeCondition(co);
			customOperator = (customOperator == null ? "" : customOperator + " and ") + persistenceDelegateHelper.getOneWhereClause("", "CP.PHONE", co.getRelOperator(), contactPersonPhone, true, 1);
		}
		
		// A comma-separated list of business unit IDs, turned into an IN list further down.
		co = sc.getConditionForField("switchBoardRestriction");
		if(co!=null) {
			switchBoardRestrictionBU = co.getValue().toString();
			sc.removeCondition(co);
		}
		
		// IDs stay -1 when absent; only positive IDs add a where clause and a bound parameter, so
		// 0 filters nothing.
		co = sc.getConditionForField("businessunit_id");
		if(co != null) {
			defaultBusinessUnitID = (Long)co.getValue();
			sc.removeCondition(co);
		}
		
		co = sc.getConditionForField("invoicedbu_id");
		if(co != null) {
			invoicingBusinessUnitID = (Long)co.getValue();
			sc.removeCondition(co);
		}
		
		co = sc.getConditionForField("processedbu_id");
		if(co != null) {
			processingBusinessUnitID = (Long)co.getValue();
			sc.removeCondition(co);
		}
			
		ArrayList dataArray = new ArrayList();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String fixedColumns = "CUSTOMER.CUSTOMER_ID"; //$NON-NLS-1$
		String sqlTables = " from CUSTOMER \n"; //$NON-NLS-1$

		// The address join is an inner join, so customers without a visit address drop out
		// whenever an address column or filter is used.
		if(isAnyAddressColumnVisible || isFilterOnAddress)
			sqlTables += "join ADDRESS on CUSTOMER.VISITADDRESS_ID = ADDRESS.ADDRESS_ID\n"; //$NON-NLS-1$

		// Inner join, so customers without a matching debtor row are excluded while the debtor
		// column is shown or filtered on.
		if(joinWithCustomerDebtorTable)
			sqlTables += "join CUSTOMER A on CUSTOMER.DEBTOR_ID = A.CUSTOMER_ID\n"; //$NON-NLS-1$

		if(joinWithCustomerMasterAccountTable)
			sqlTables += "left outer join CUSTOMER B on CUSTOMER.MASTERACCOUNT_ID = B.CUSTOMER_ID\n"; //$NON-NLS-1$

		// The processing BU and the invoicing BU both use an outer join, so customers without a
		// default business unit are kept.
		if(joinWithProcessingBUTable)
			sqlTables += "left outer join BUSINESSUNIT PROCESSINGBU on CUSTOMER.DEFAULTBUSINESSUNIT_ID = PROCESSINGBU.BUSINESSUNIT_ID\n"; //$NON-NLS-1$
		
		if(joinWithInvoicingBUTable)
			sqlTables += "left outer join BUSINESSUNIT INVOICEBU on CUSTOMER.DEFAULTINVOICEBUSINESSUNIT_ID = INVOICEBU.BUSINESSUNIT_ID\n"; //$NON-NLS-1$

		if(joinWithChainTable)
			sqlTables += "left outer join CHAIN on CUSTOMER.CHAIN_ID = CHAIN.CHAIN_ID\n"; //$NON-NLS-1$
			
		if(joinWithRankingTable)
			sqlTables += "left outer join CUSTOMERRANKING on CUSTOMER.CUSTOMERRANKING_ID = CUSTOMERRANKING.CUSTOMERRANKING_ID\n"; //$NON-NLS-1$
		
		if(joinWithNationalAccountTable)
			sqlTables += "left outer join NATIONALACCOUNT on CUSTOMER.NATIONALACCOUNT_ID = NATIONALACCOUNT.NATIONALACCOUNT_ID\n"; //$NON-NLS-1$

		if(joinWithCommonCustomerTable)
			sqlTables += " left outer join CUSTOMER COMMON on CUSTOMER.COMMONCUSTOMER_ID = COMMON.CUSTOMER_ID\n"; // $NON-NLS-1$

		if(joinWithOtherCustomer)
			sqlTables += " left outer join CUSTOMER OTHER ON CUSTOMER.OTHERCUSTOMER_ID = OTHER.CUSTOMER_ID\n"; //$NON-NLS-1$
			
		// The pay-by customer is found through the debtor's billing info; C1 is nested inside the
		// outer join so customers without billing info are kept.
		if(joinWithPayByCustomer)
			sqlTables += " left outer join (CUSTOMERBILLINGINFO CBI left outer join CUSTOMER C1 on C1.CUSTOMER_ID = CBI.PAYBYCUSTOMER_LINK_ID) on CUSTOMER.DEBTOR_ID = CBI.CUSTOMER_ID\n"; //$NON-NLS-1$
		
		// The code and description flags decide which aggregates and joins the subquery carries,
		// and so whether it adds a placeholder.
		if(joinWithDeliveryScheme)
			sqlTables += getSQLForDeliveryScheme(sc.getVisibleColumns().contains(185), sc.getVisibleColumns().contains(186));
		
		// Inner join with the per-business-unit view; a customer linked to several units can yield
		// several rows, which the ID check when reading rows collapses when they come back
		// adjacent.
		if(switchBoardRestrictionBU!=null || joinWithCustomersPerBusinessUnitV)
			sqlTables += " join V_CUSTOMERSPERBUSINESSUNIT VCB on VCB.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID \n"; //$NON-NLS-1$
		
		if(joinWithCustomerActivities)
			sqlTables += " join CUSTOMERACTIVITIES CUSTOMERACTIVITIESIP on CUSTOMERACTIVITIESIP.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID\n";				
		
		// Starting with 1=1 lets every further condition be appended with and.
		String sqlWhere = "where 1=1\n";
		String sqlCustomerWhere;
				
		// PDCustomer renders the conditions still left in sc; a null or empty result adds nothing.
		sqlCustomerWhere = pdCustomer.getSQLWhere(sc);
		if (sqlCustomerWhere != null && !sqlCustomerWhere.isEmpty())
			sqlWhere += " and " + sqlCustomerWhere;
		
		if(contactPersonName != null || contactPersonPhone != null) {
			sqlWhere += " and exists (select 1 from CONTACTPERSON CP where CP.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID and "+customOperator+")\n";
		}
		
		if(garmentCustomers)
			sqlWhere += " and (CUSTOMER.CUSTOMER_ID in (SELECT CUSTOMER_ID FROM CUSTOMERDELIVERYDAY CD where CD.TYPEOFMERCHADISE = 2))\n";

		if(residentialCustomers)
			sqlWhere += " and exists (select CRS.CUSTOMER_ID from CUSTOMERRESIDENTIALSETTINGS CRS where CRS.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID)\n";

		// For example, 3, 7 splits into two IDs, giving IN (?, ?) and the bind list [3, 7]; a
		// non-numeric entry throws NumberFormatException here, before the try block.
		if(switchBoardRestrictionBU != null) {
			StringBuilder buPlaceholders = new StringBuilder();
			for (String buId : switchBoardRestrictionBU.split(",")) {
				if (buPlaceholders.length() > 0)
					buPlaceholders.append(", ");
				buPlaceholders.append('?');
				switchBoardRestrictionBUIds.add(Long.valueOf(buId.trim()));
			}
			sqlWhere += " and VCB.BUSINESSUNIT_ID IN ("+buPlaceholders+")\n";
		}
		
		// Bill-to accounts are the customers that are their own debtor.
		if(isShowOnlyBillToAccount)
			sqlWhere += " AND CUSTOMER.CUSTOMER_ID = CUSTOMER.DEBTOR_ID\n"; //$NON-NLS-1$
			
		if(joinWithCustomersPerBusinessUnitV && defaultBusinessUnitID > 0) {
		sqlWhere += " and VCB.BUSINESSUNIT_ID = ? \n";}
			
		if(invoicingBusinessUnitID > 0) {
			sqlWhere += " and CUSTOMERACTIVITIESIP.INVOICEBUSINESSUNIT_ID = ?\n";
		}
		
		if(processingBusinessUnitID > 0) {
			sqlWhere += " and CUSTOMERACTIVITIESIP.PROCESSBUSINESSUNIT_ID = ?\n";
		}		

		String sqlStatement = sqlTables + sqlWhere;
		// This object is passed as the IDynamicSqlHelper so column indexes can be turned into SQL
		// through getDBColumnNameByIndex when the FROM and WHERE text is wrapped into the final
		// statement.
		String sqlStr = persistenceDelegateHelper.prepareDynamicSqlWithOrderByAliases(sc, sqlStatement, fixedColumns, "CUSTOMER.CUSTOMER_ID", null, null, 306, this);
		try
		{
			// Parameters are bound in the order their placeholders appear: the invoice frequency
			// description in the select list, the delivery scheme language in the FROM clause, the
			// PDCustomer conditions, then the business unit filters in the order the where clause
			// adds them.
			int idx = 1;
			stmt = con.prepareStatement(sqlStr);
			stmt.setFetchSize(300);
			// The description subquery is bound only for a non-count select, while the delivery
			// scheme language is bound whenever its join is present, because that placeholder sits
			// in the FROM clause.
			if (!PersistenceDelegate.isCountSelect(sc) && sc.getVisibleColumns().contains(184))
				stmt.setLong(idx++, ServerSessionMgr.getCurrentSession().getCurrentLanguage().getID());
			
			if (sc.getVisibleColumns().contains(186)) {
				stmt.setLong(idx++, ServerSessionMgr.getCurrentSession().getCurrentLanguage().getID());
			}
			
			if(sqlWhere != null) {
				// PDCustomer binds from idx onward; idx then advances by the number of conditions
				// left in sc, which assumes each remaining condition uses exactly one placeholder.
				pdCustomer.doBindVariables(idx, stmt, sc);
				idx += sc.getNoConditions();
			}
			
			for (Long buId : switchBoardRestrictionBUIds) {
				stmt.setLong(idx++, buId);
			}
			
			if(defaultBusinessUnitID > 0) {
				stmt.setLong(idx++, defaultBusinessUnitID);
			}		
			
			if(invoicingBusinessUnitID > 0) {
				stmt.setLong(idx++, invoicingBusinessUnitID);
			}		
			
			if(processingBusinessUnitID > 0) {
				stmt.setLong(idx, processingBusinessUnitID);
			}		

			// Row-load variables are bound after all query parameters.
			PersistenceDelegate.doBindRowLoadVariables(stmt, sc);

			rs = stmt.executeQuery();
			// A count select returns a one-element list with the count; with no row it falls
			// through to the loop and returns an empty list.
			if (PersistenceDelegate.isCountSelect(sc) && rs.next())
			{
				dataArray.add(Long.valueOf(rs.getLong(1)));
				return dataArray;
			}
			
			// Pseudo group by: only the first of consecutive rows with the same customer ID builds
			// a Customer, so duplicates from one-to-many joins are skipped when they arrive
			// adjacent.
			long prevID = -1;

			while (rs.next())
			{
				// After the ID, columns are read in ascending visible-column order and idx
				// advances only for present columns, so this order must match the select list
				// built from the visible columns.
				idx = 1;
				if (prevID != rs.getLong(idx))
				{
					prevID = rs.getLong(idx);
					Customer customer = new Customer(prevID);
					idx++;

					if (sc.getVisibleColumns().contains(0))
						customer.setNumber(rs.getLong(idx++));

					if (sc.getVisibleColumns().contains(2))
						customer.setSearchName(rs.getString(idx++));

					if (sc.getVisibleColumns().contains(3))
					{
						customer.setName(rs.getString(idx++));
					}

					// Address parts that are not visible stay empty strings, and the last three
					// DTOAddress fields are always empty.
					if(isAnyAddressColumnVisible) {
						String zipCode = "";
						String city = "";
						String street = "";
						if (sc.getVisibleColumns().contains(4))
							zipCode = rs.getString(idx++);
						if (sc.getVisibleColumns().contains(5))
							city = rs.getString(idx++);
						if (sc.getVisibleColumns().contains(6))
							street = rs.getString(idx++);
						customer.setDtoVisitAddress(new DTOAddress(street, zipCode, city, "", "", ""));
					}

					if (sc.getVisibleColumns().contains(9))
						customer.setPhoneNo(rs.getString(idx++));

					if (sc.getVisibleColumns().contains(12))
						customer.setDateActive(rs.getDate(idx++));

					if (sc.getVisibleColumns().contains(13))
						customer.setDateInactive(rs.getDate(idx++));

					if (sc.getVisibleColumns().contains(14))
						customer.setSicCode(rs.getString(idx++));

					if (sc.getVisibleColumns().contains(17))
						customer.setLegacyCustomerNumber(rs.getString(idx++));

					// Only the debtor's customer number is loaded, so the debtor ID is -1.
					if(sc.getVisibleColumns().contains(19))
						customer.setDebtor(new Debtor(-1, rs.getLong(idx++)));
					
					// Holds the master account number, or -1 from the case expression; the other
					// fields are 0.
					if(sc.getVisibleColumns().contains(32))
						customer.setDTOMasterAccount(new DTOMasterAccount(0, rs.getLong(idx++), 0, 0));
					
					if (sc.getVisibleColumns().contains(67))
						customer.setInvoiceFrequency(new InvoiceFrequency(rs.getLong(idx++)));
					
					if (joinWithChainTable)
						customer.setChain(new Chain(-1, rs.getString(idx++), ""));
					
					// Only Y, in any case, counts as active; null or any other value is inactive.
					if(sc.getVisibleColumns().contains(100))
						customer.setActive("Y".equalsIgnoreCase(rs.getString(idx++)));
					
					if(joinWithRankingTable)
						customer.setCustomerRanking(new CustomerRanking(-1, rs.getString(idx++)));
					
					if(sc.getVisibleColumns().contains(139))
						customer.setCocNumber(rs.getString(idx++));
										
					if(sc.getVisibleColumns().contains(144))
						customer.setNationalAccount(new NationalAccount(-1, "", rs.getString(idx++)));
					
					// One BusinessUnit object receives both the code (153) and the description
					// (215), so both columns end up on the same default invoice BU.
					BusinessUnit defaultInvoiceBU = new BusinessUnit(-1, "");

					if(sc.getVisibleColumns().contains(153)) {
						defaultInvoiceBU.setCode(rs.getString(idx++));
						customer.setDefaultInvoiceBU(defaultInvoiceBU);	
					} 
										
					// INVOICEFREQUENCY DESCRIPTION 
					if (sc.getVisibleColumns().contains(184))
					{
						// Reuses the InvoiceFrequency created from column 67 when present;
						// otherwise creates one holding only the description.
						if (customer.getInvoiceFrequency() != null)
							customer.getInvoiceFrequency().setCustLanguageDescription(rs.getString(idx++));
						else
						{
							InvoiceFrequency invFreq = new InvoiceFrequency();
							invFreq.setCustLanguageDescription(rs.getString(idx++));
							customer.setInvoiceFrequency(invFreq);
						}
					}
					
					//CODE DELIVERYSCHEME
					if (sc.getVisibleColumns().contains(185)) {
						// Code and description both go into the customer's first delivery scheme,
						// creating a one-element list if needed, so a single scheme object carries
						// both values.
						DeliveryScheme ds = null;
						if (customer.getAllDeliverySchemes() != null && !customer.getAllDeliverySchemes().isEmpty())
							ds = customer.getAllDeliverySchemes().get(0);
						else {
							customer.setAllDeliverySchemes(new ArrayList<DeliveryScheme>(1));
							ds = new DeliveryScheme();
							customer.getAllDeliverySchemes().add(ds);
						}
						ds.setCode(rs.getString(idx++));
					}
					//DESCRIPTION DELIVERYSCHEME
					if (sc.getVisibleColumns().contains(186)) {
						DeliveryScheme ds = null;
						if (customer.getAllDeliverySchemes() != null && !customer.getAllDeliverySchemes().isEmpty())
							ds = customer.getAllDeliverySchemes().get(0);
						else {
							customer.setAllDeliverySchemes(new ArrayList<DeliveryScheme>(1));
							ds = new DeliveryScheme();
							customer.getAllDeliverySchemes().add(ds);
						}
						ds.setDescriptionUserLang(rs.getString(idx++));
					}

					if(sc.getVisibleColumns().contains(187)) {
						// getLong returns 0 for SQL null, so wasNull decides whether a common
						// customer is set at all.
						long commonCustomerNumber = rs.getLong(idx++);
						if (!rs.wasNull())
						{
							if(customer.getCommonCustomer() == null)
								customer.setCommonCustomer(new Customer(-1));
							customer.getCommonCustomer().setNumber(commonCustomerNumber);
						}
						
					}
					
					if(sc.getVisibleColumns().contains(195)) {
						String langCode = rs.getString(idx++);
						if (!rs.wasNull())
							customer.setSecondLanguage(new Language(-1, langCode));
					}

					if(sc.getVisibleColumns().contains(215)) {
						defaultInvoiceBU.setDescription((rs.getString(idx++)));
						customer.setDefaultInvoiceBU(defaultInvoiceBU);	
					} 
					
					// A processing BU code or description that is not visible stays empty, and the
					// BU ID is -1.
					if(joinWithProcessingBUTable) {
						String buCode = "";
						String buDesc = "";
						if(sc.getVisibleColumns().contains(216))
							buCode = rs.getString(idx++);
						if(sc.getVisibleColumns().contains(217))
							buDesc = rs.getString(idx++);
						
						BusinessUnit procBU = new BusinessUnit(-1, buCode);
						procBU.setDescription(buDesc);
						customer.setDefaultBU(procBU);
					}
					
					// Runs one extra count query per customer; more than one route stop replaces
					// the single code from the select with Multiple.
					if(sc.getVisibleColumns().contains(218)) {
						customer.setRouteStopCode(rs.getString(idx++));	
						final long routeStopCodeCounter = pdCustomer.countRouteStopCode(customer.getID());
						if (routeStopCodeCounter > 1)
						{
							String stopCode = "Multiple";
							customer.setRouteStopCode(stopCode);
						}
					} 
					
					if(sc.getVisibleColumns().contains(219)) {
							// The last possible column, so idx is not advanced.
							customer.setDeliverySchemeAndRoute(rs.getString(idx));	
					} 
					
					dataArray.add(customer);
				} // end if pseudo group by
			} // end while
		}
		catch (SQLException e)
		{
			// On SQL failure the error goes to the server exception handler and is logged; if the
			// handler returns, the customers read so far are returned.
			ExceptionHandlerServer.handle(e);
			logger.error("", e);
		}
		finally
		{
			// Result set and statement are closed on every path, including the early return of a
			// count.
			DbUtils.close(rs, stmt);
		}
		return dataArray;
	}
	
	/**
	 * Builds an outer-joined subquery that counts distinct delivery schemes per customer and, when
	 * requested, takes the max of code and description, which is the single value when the count
	 * is 1.
	 */
	private static String getSQLForDeliveryScheme(boolean loadDeliverySchemeCode, boolean loadDeliverySchemeDesc) {
		String sql = "left outer join (select CDS.CUSTOMER_ID,\n" + 
					"                          count(distinct CDS.DELIVERYSCHEME_ID) as count\n";
		if (loadDeliverySchemeCode)
			sql += " ,max(DS.CODE) as CODE\n"; 
		if (loadDeliverySchemeDesc)
			sql += " ,max(DD.DESCRIPTION) as DDESC\n"; 
		
		sql += " from CUSTOMERDELIVERYSCHEME CDS\n";
		
		if (loadDeliverySchemeCode)
			sql += "left outer join DELIVERYSCHEME DS on CDS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID\n";
		// Adds a placeholder for the description language, bound in dynamicGetCollection right
		// after the invoice frequency description.
		if (loadDeliverySchemeDesc)
			sql += " left outer join DELIVERYSCHEME_DESC DD\n" +
					" on CDS.DELIVERYSCHEME_ID = DD.DELIVERYSCHEME_ID\n" + 
					" where DD.LANGUAGE_ID = ?\n";

		// Grouping by customer gives at most one row per customer, so the outer join does not
		// multiply customer rows.
		sql += " group by CDS.CUSTOMER_ID) DELIVERYSCHEMESTOTAL\n" + 
				" on CUSTOMER.CUSTOMER_ID = DELIVERYSCHEMESTOTAL.CUSTOMER_ID\n";
		return sql;
	}
}
