/*
 * Reads and updates statement documents, which are invoice header rows with document type 2 plus
 * their statement lines, through the connection that Transaction holds. The queries find
 * statements covering open debit charges, invoice numbers of statements to reprint for one date, a
 * customer's single route number, the latest processed statement per customer with its lines, and
 * an existing statement for a bill-to/deliver-to pair at a cut-off date. One update folds a tax
 * amount into a statement's prebill total. The database methods bind placeholders in the order
 * they appear in the SQL text, pass exceptions to ExceptionHandlerServer.handle and close their
 * result set and statement in finally.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dto.ra.StatementDTO;
import obvatia.dto.ra.StatementLineDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSMobileUtils;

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

import org.springframework.stereotype.Repository;

@Repository
public class PDStatementHeader extends PDGenericInvoiceHeader {

	/**
	 * Status type, debit/credit flag, status code and document type used as bind values; the
	 * processed status code and the statement document type are both "2".
	 */
	public static final String STATEMENT_STATUS = "ST";
	public static final String CREDIT = "C";
	public static final String STATUS_PROCESSED = "2";
	public static final String STATEMENT_TYPE_DOCUMENT = "2";	
	
	public PDStatementHeader() {
		super("SEQ_STATEMENT_", 2);
	}
	
	/**
	 * Returns loaded InvoiceHeader objects for the statements whose debit lines match the given
	 * open AR transaction IDs, newest invoice number first; al stays null if an exception is
	 * handled before it is created.
	 */
	public ArrayList getStatementsForOpenCharges (ArrayList openCharges, long billToCustomerLink_ID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;		
		ResultSet rs = null;		
		ArrayList al = null;
		try {			
			ArrayList arTransactionIDs = null;
			String setIDOpenCharges = "";
			// For a bill-to customer whose billing info has a non-zero pay-by-customer type, the
			// customer's open top-level debit transactions are added to the caller's openCharges
			// list, so the caller sees the enlarged list afterwards.
			if (billToCustomerLink_ID > 0) {
				CustomerBillingInfo cbi = new CustomerBillingInfo(billToCustomerLink_ID);
				genericLoadInfo(cbi);
				if (cbi.getPayByCustomerType() != 0) {
					arTransactionIDs = new ArrayList();
					String sqlStatement  =
					"    SELECT A.ARTRANSACTION_ID\n"+
					"          FROM ARTRANSACTION A,\n"+
					"          INVOICEHEADEREXTRAINFO  IHEXTR\n"+
					"         WHERE IHEXTR.PAYBYCUSTOMER_LINK_ID = ? \n"+
					"           AND A.ISOPEN_YN = 'Y' \n"+
					"           AND IHEXTR.INVOICEHEADER_ID = A.INVOICEHEADER_ID\n"+                        						
					"           AND (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 OR\n"+
					"               A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)\n"+
					"           AND A.DEBITCREDIT = 'D'";
					stmt = con.prepareStatement(sqlStatement);					
					stmt.setLong(1, billToCustomerLink_ID);					
					rs = stmt.executeQuery();
					// Fetch size only sets the initial list capacity; the list still grows with
					// every row read.
					arTransactionIDs = new ArrayList(rs.getFetchSize());
					long id = -1;
					while (rs.next()) {						 					
						id = rs.getLong(1);
						arTransactionIDs.add(id);											
					}	
					openCharges.addAll(arTransactionIDs);
				}
			}
			DbUtils.close(stmt);
			// The IN condition is sized from openCharges after the pay-by-customer IDs have been
			// added, so placeholder count and bound values match.
			String whereCondition = prepareConditionsForSqlInSplitted("A.ARTRANSACTION_ID", openCharges.size());
			// A statement line matches an AR transaction on date, type and the invoice number
			// rendered as text; distinct removes repeats when one statement has several matching
			// lines.
			String sqlStatement =
			"select distinct i.invoiceheader_id, i.invoicenumber from invoiceheader i, statementline sl where sl.invoiceheader_id = i.invoiceheader_id and sl.statementline_id in( "+
			"SELECT /*+ index(S XSPEEDSTATEMENTLINE)*/ S.STATEMENTLINE_ID FROM STATEMENTLINE  S, ARTRANSACTION A WHERE S.DEBITCREDIT = 'D' AND "+
			"S.TRANSACTIONDATE = A.ARTRANSACTIONDATE AND S.TRANSACTIONREFERENCE = to_char(A.INVOICENUMBER) AND "+
			"S.TRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID AND ( "+whereCondition+" ) ) order by i.invoicenumber desc";
			stmt = con.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			int index = 1;		
			if (openCharges != null && !openCharges.isEmpty()) {
				Iterator iterator = openCharges.iterator();
				while (iterator.hasNext()) {
					// Each element must be a Long; any other type raises ClassCastException, which
					// the catch below hands to the exception handler.
					stmt.setLong(index++, ((Long)iterator.next()).longValue());	
				}
			}
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			long id = -1;
			InvoiceHeader statement = null;
			while (rs.next()) {						 					
				id = rs.getLong(1);
				statement = new InvoiceHeader(id);
				// loadInfo fills the header from its ID before it is added to the result.
				loadInfo(statement);
				al.add(statement);											
			}	
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;		
	}
	
	/**
	 * Returns the invoice numbers, not the header IDs, of document type 2 on the given invoice
	 * date, filtered by customer number range and optional business unit, frequency, chain code
	 * range and statement layout.
	 */
	public ArrayList getStatementsForReprint(Date date, long minCustNo, long maxCustNo, int sortOn, long frequencyID,
			String minChainCode, String maxChainCode, long layoutID, long defaultBUId) throws ServerArchipelException {

		Connection con = Transaction.getConnection();				
		PreparedStatement stmt = null;		
		ResultSet rs = null;		
		ArrayList al = null;
		try {						
			// Optional filters are appended in the same order in which their values are bound
			// below. Example: frequencyID 5 and chain codes "A" to "C" with no business unit or
			// layout give date, max, min, 5, "A", "C" at positions 1 to 6.
			String sqlStatement =			
			"select i.invoicenumber from invoiceheader i, customer c "+(minChainCode != null? ", chain ch ": "")+(layoutID != -1 ?" , customerbillinginfo b ":" ")+
			"where i.documenttype = 2 and i.invoicedate = ? and c.customer_id = i.billtocustomer_link_id and c.customernumber <= ? and c.customernumber >= ? "+(defaultBUId == -1?"":" and c.defaultbusinessunit_id = ? ")+
			(frequencyID > -1 ?" and i.INVOICEFREQUENCY_ID = ? ":" ")+(minChainCode != null ? " and c.chain_id = ch.chain_id "+
			" and ch.code >= ? and ch.code <= ? " : "")+
			(layoutID != -1 ?"  and c.customer_id = b.customer_id\n"+
			"   and b.statementlayout_id = ? ":" ");
			// A sortOn of 1 sorts by bill-to number and 2 by bill-to name; any other value sorts
			// by zip code.
			if (sortOn == 1)
				sqlStatement += " order by i.billtocustomernumber ";
			else if (sortOn == 2)
				sqlStatement += " order by i.billtocustomername ";
			else
				sqlStatement += " order by i.zipcode ";	
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, date);
			// Position 2 is the upper bound because the SQL lists customernumber <= before >=.
			stmt.setLong(2, maxCustNo);
			stmt.setLong(3, minCustNo);
			int idx = 4;
			if (defaultBUId != -1)			
				stmt.setLong(idx++, defaultBUId);
			if (frequencyID > -1)			
				stmt.setLong(idx++, frequencyID);
			if (minChainCode != null) {
				stmt.setString(idx++, minChainCode);
				stmt.setString(idx++, maxChainCode);
			}
			if (layoutID > -1) 						
				stmt.setLong(idx++, layoutID);
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			long id = -1;
			while (rs.next()) {						 					
				id = rs.getLong(1);
				al.add(id);											
			}	
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;		
	}
	
	/**
	 * Returns the customer's route number only when exactly one distinct route number is found.
	 * Example: {12} gives 12, while {12, 15} or no route gives 0.
	 */
	public int getRouteNumberForCustomer(long customerID) throws ServerArchipelException {
		Connection con = null;		
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		int routeNr = 0;
		try {
			con = Transaction.getConnection();			
			String sqlStatement =			
			"select distinct r.routenumber from routestop rs, route r where rs.route_id = r.route_id and rs.customer_id = ? ";					
			stmt = con.prepareStatement(sqlStatement);						
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			if (rs.next()) 						 					
				routeNr = rs.getInt(1);
			// A second row means the customer has several route numbers, so control falls through
			// to return 0.
			if (!rs.next()) {
				return routeNr;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// If the handler returns instead of throwing, the number read before the failure is
			// returned.
			return routeNr;
		} finally {
			DbUtils.close(rs, stmt);
		}	
		return 0;
	}
	
	/**
	 * Returns null for a null or empty ID list; otherwise returns one StatementDTO per customer
	 * for its latest processed statement, meaning the highest statement number on the latest
	 * statement date, with its lines attached.
	 */
	public List<StatementDTO> getStatemens(List<Long> customerIDList, double raVersion) throws ServerArchipelException {
		if (customerIDList == null || customerIDList.isEmpty()) {
			return null;
		}

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// The empty DTO's customer ID of 0 marks that no statement has been started yet in the row
		// loop.
		StatementDTO statementDTO = new StatementDTO();
		List<StatementDTO> statementDTOList = new ArrayList<>();
		List<StatementLineDTO> statementLineDTOList = new ArrayList<>();

		try {

			// Credit line amounts are negated in SQL, so a credit of 50 arrives as -50.
			String sqlStatement = "" +
					"select IH.BILLTOCUSTOMER_LINK_ID,\r\n" +
					"       IH.INVOICEHEADER_ID,\r\n" +
					"       IH.INVOICENUMBER,\r\n" +
					"       IH.INVOICEDATE,\r\n" +
					"       IH.PREBILLAMOUNT,\r\n" +
					"       SL.STATEMENTLINE_ID,\r\n" +
					"       SL.INVOICEHEADER_ID as STATEMENT_ID,\r\n" +
					"       SL.TRANSACTIONDATE,\r\n" +
					"       SL.DEBITCREDIT,\r\n" +
					"       case\r\n" +
					"         when SL.DEBITCREDIT = ? then\r\n" +
					"          SL.AMOUNT * -1\r\n" +
					"         else\r\n" +
					"          SL.AMOUNT\r\n" +
					"       end as AMOUNT,\r\n" +
					"       (select case\r\n" +
					"                 when (SL.INVOICEHEADER_ID is not null) then\r\n" +
					"                  TO_CHAR(AR.INVOICENUMBER)\r\n" +
					"                 else\r\n" +
					"                  ART.CODE\r\n" +
					"               end\r\n" +
					"          from ARTRANSACTION AR\r\n" +
					"          left outer join ARTRANSACTIONTYPE ART\r\n" +
					"            on ART.ARTRANSACTIONTYPE_ID = AR.ARTRANSACTIONTYPE_ID\r\n" +
					"         where AR.ARTRANSACTION_ID = SL.ARTRANSACTION_ID) as STATEMENTLINEDESC\r\n" +
					"  from INVOICEHEADER IH\r\n" +
					"  join STATEMENTLINE SL\r\n" +
					"    on IH.INVOICEHEADER_ID = SL.INVOICEHEADER_ID, STATUS S\r\n" +
					" where S.STATUS_ID = IH.STATUS_ID\r\n" +
					"   and S.STATUSTYPE = ?\r\n" +                        //ST
					"   and S.CODE = ?\r\n" +                              //2
					"   and IH.DOCUMENTTYPE = ?\r\n" +                     //2
					"   and " + prepareConditionsForSqlInSplitted("IH.BILLTOCUSTOMER_LINK_ID", customerIDList, customerIDList.size()) +
					"   and IH.INVOICENUMBER in\r\n" +
					"       (select max(IH2.INVOICENUMBER)\r\n" +
					"          from INVOICEHEADER IH2, STATUS S2\r\n" +
					"         where S2.STATUS_ID = IH2.STATUS_ID\r\n" +
					"           and S2.STATUSTYPE = ?\r\n" +                 //ST
					"           and S2.CODE = ?\r\n" +                       //2
					"           and IH2.DOCUMENTTYPE = ?\r\n"+                //2
					"           and IH2.BILLTOCUSTOMER_LINK_ID = IH.BILLTOCUSTOMER_LINK_ID\r\n" +
					"           and IH2.INVOICEDATE in\r\n" +
					"               (select max(IH3.INVOICEDATE)\r\n" +
					"                  from INVOICEHEADER IH3, STATUS S3\r\n" +
					"                 where S3.STATUS_ID = IH3.STATUS_ID\r\n" +
					"                   and S3.STATUSTYPE = ?\r\n" +        //ST
					"                   and S3.CODE = ?\r\n"+               //2
					"                   and IH3.DOCUMENTTYPE = ?\r\n" +     //2
					"                   and IH3.BILLTOCUSTOMER_LINK_ID = IH.BILLTOCUSTOMER_LINK_ID))\r\n"+
					"		order by IH.BILLTOCUSTOMER_LINK_ID asc";

			// Ten placeholders: the credit flag, then status type, code and document type for each
			// of the three query levels. The code slots take STATEMENT_TYPE_DOCUMENT, whose "2"
			// equals STATUS_PROCESSED. The customer condition is built from the list itself, and
			// no values are bound for it here.
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setString(index++, CREDIT);
			stmt.setString(index++, STATEMENT_STATUS);
			stmt.setString(index++, STATEMENT_TYPE_DOCUMENT);
			stmt.setString(index++, STATEMENT_TYPE_DOCUMENT);
			stmt.setString(index++, STATEMENT_STATUS);
			stmt.setString(index++, STATEMENT_TYPE_DOCUMENT);
			stmt.setString(index++, STATEMENT_TYPE_DOCUMENT);
			stmt.setString(index++, STATEMENT_STATUS);
			stmt.setString(index++, STATEMENT_TYPE_DOCUMENT);
			stmt.setString(index++, STATEMENT_TYPE_DOCUMENT);

			rs = stmt.executeQuery();
			// Rows arrive sorted by customer, and each row is one statement line. Example:
			// customers 7, 7, 9 start statement 7 on the first row, add a second line to it on the
			// next, close 7 with two lines and start 9 on the third, and the code after the loop
			// closes 9.
			while (rs.next()) {
				index = 1;
				long currentCustomerID = rs.getLong(index++);

				if (statementDTO.getCustomerID() == 0) {
					statementDTO = new StatementDTO();
					statementDTO.setCustomerID(currentCustomerID);
					statementDTO.setInvoiceID(rs.getLong(index++));
					statementDTO.setStatementNumber(rs.getLong(index++));
					// Header columns 2 to 5 are read only on the first row of a customer.
					statementDTO.setStatementDate(ABSDateUtils.fromLocalDateToLong(rs.getObject(index++, LocalDate.class)));
					statementDTO.setPrebilledAmount(rs.getDouble(index++));
				} else if (statementDTO.getCustomerID() > 0 && statementDTO.getCustomerID() != currentCustomerID) {
					statementDTO.setStatementLineList(statementLineDTOList);
					statementDTOList.add(statementDTO);
					// A fresh line list is started so the closed statement keeps its own lines.
					statementLineDTOList = new ArrayList<>();

					statementDTO = new StatementDTO();
					statementDTO.setCustomerID(currentCustomerID);
					statementDTO.setInvoiceID(rs.getLong(index++));
					statementDTO.setStatementNumber(rs.getLong(index++));
					statementDTO.setStatementDate(ABSDateUtils.fromLocalDateToLong(rs.getObject(index++, LocalDate.class)));
					statementDTO.setPrebilledAmount(rs.getDouble(index++));
				} else {
					//set index to the position of statementline
					index = 6;
				}

				StatementLineDTO statementLineDTO = new StatementLineDTO();
				statementLineDTO.setId(rs.getLong(index++));
				statementLineDTO.setStatementID(rs.getLong(index++));
				// The line date is converted for the RA mobile app version passed in, while the
				// header date uses the plain conversion.
				statementLineDTO.setTransactionDate(ABSMobileUtils.fromLocalDateToLongForMobile(rs.getObject(index++, LocalDate.class), MobileAppCode.RA, raVersion));
				statementLineDTO.setDebitCredit(rs.getString(index++));
				statementLineDTO.setAmount(rs.getDouble(index++));
				statementLineDTO.setStatementLineDesc(rs.getString(index++));
				statementLineDTOList.add(statementLineDTO);
			}

			//Last customer
			if (statementDTO.getCustomerID() != 0) {
				statementDTO.setStatementLineList(statementLineDTOList);
				statementDTOList.add(statementDTO);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return statementDTOList;
	}

	/**
	 * Returns the number of a processed statement for the current business unit, ending on the
	 * cut-off date, for the bill-to customer and, when delToCustomerID is positive, that
	 * deliver-to customer. Returns 0 when none exists.
	 */
	public long getDelToCustomerExistingStatement(long billToCustomerID, long delToCustomerID, Date cutOffDate) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long statementNumber = 0;

		try {

			String sqlStatement = "" +
					"select IH.INVOICENUMBER\n" +
					"  from INVOICEHEADER IH\n" +
					"  join STATEMENTLINE SL\n" +
					"    on IH.INVOICEHEADER_ID = SL.INVOICEHEADER_ID\n" +
					" where IH.STATUS_ID = ?\n" +
					"   and IH.DOCUMENTTYPE = ?\n" +
					"   and IH.INVOICEBUSINESSUNIT_ID = ?\n" +
					"   and IH.ENDDATE = ?\n" +
					"   and IH.BILLTOCUSTOMER_LINK_ID = ?\n";

			if (delToCustomerID > 0) {
				sqlStatement += "   and IH.DELTOCUSTOMER_LINK_ID = ?";
			}

			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			// The processed statement status ID is resolved from the cache by status type and code
			// using the session locale.
			stmt.setLong(index++, (appServerCache.getStatusID(STATEMENT_STATUS, STATUS_PROCESSED, getSession().getLocale())));
			stmt.setString(index++, STATEMENT_TYPE_DOCUMENT);
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
			stmt.setDate(index++, cutOffDate);
			stmt.setLong(index++, billToCustomerID);
			if (delToCustomerID > 0) {
				stmt.setLong(index, delToCustomerID);
			}
			rs = stmt.executeQuery();

			// The join yields one row per statement line, and only the first row's number is used.
			if (rs.next()) {
				statementNumber = rs.getLong(1);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return statementNumber;
	}

	/**
	 * The statement's current prebill amount becomes its total excluding VAT, and the tax is added
	 * to the prebill amount. Example: prebill 100 and tax 21 give 100 and 121. The user and
	 * current time are also stamped.
	 */
	public void updateAmountForTaxLineStatement(long statementID, double taxAmount) throws ServerArchipelException {

		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = Transaction.getConnection();
			String sqlStatement =
					"update INVOICEHEADER IH\n" +
					"set IH.TOTALAMOUNTEXCLVAT = IH.PREBILLAMOUNT, IH.PREBILLAMOUNT = IH.PREBILLAMOUNT + ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?\n"+
					"where IH.INVOICEHEADER_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setDouble(idx++, taxAmount);
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(idx, statementID);
			stmt.executeUpdate();

		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
