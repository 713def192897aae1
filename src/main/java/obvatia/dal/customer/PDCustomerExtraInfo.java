/*
 * Reads and writes CUSTOMEREXTRAINFO rows, keyed by CUSTOMER_ID, into and out of CustomerExtraInfo
 * objects. The constructor gives the inherited PersistenceDelegate its SQL for insert, update,
 * delete, single-row select and row lock. The overriding loadInfo, create and store then bind
 * placeholders and read columns by position in the order those strings list them, so a column
 * added or moved in one string needs the matching index sequence changed too. The other public
 * methods run their own small queries on Transaction.getConnection(), pass SQLException to
 * ExceptionHandlerServer.handle and close resources in finally; flag columns hold "Y"/"N", and
 * anything else, null included, reads as false.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerExtraInfo;
import obvatia.bl.enhancedcleanroom.CleanroomCustomerType;
import obvatia.bl.mobile.MAATemplateHeader;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean and specialised to CustomerExtraInfo, so the generic
 * create, store, load and remove flow of the base class works on this table.
 */
@Repository
public class PDCustomerExtraInfo extends PersistenceDelegate<CustomerExtraInfo>
{

	/**
	 * Fills the inherited statement fields once per instance from the static builders below, so
	 * every instance carries identical SQL.
	 */
	public PDCustomerExtraInfo()
	{
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		// The lock query selects SYSTEMUSER_ID and TIMESTAMP "for update", locking the customer's
		// row and returning who last wrote it and when.
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * No query is run: whatever the criteria, a new empty list is returned.
	 */
	@Override
	public ArrayList<CustomerExtraInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		return new ArrayList<CustomerExtraInfo>();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerExtraInfo customerExtraInfo) throws Exception
	{
		// One counter serves both the bind and the reads: after binding parameter 1 it is 2, so
		// reading starts at column 2 (STORENUMBER) and skips CUSTOMER_ID, which is column 1 of the
		// LOAD select.
		int index = 1;
		ResultSet rs = null;
		try
		{
			stmt.setLong(index++, customerExtraInfo.getID());
			rs = stmt.executeQuery();

			// 1403 = no data found
			if (!rs.next()) throw new SQLException("", "", 1403);

			// Throwing above, before any setter runs, leaves the object untouched when the
			// customer has no row.
			customerExtraInfo.setStoreNumber(rs.getString(index++));
			customerExtraInfo.setMyUniformAssistAllow("Y".equals(rs.getString(index++)));
			// getLong gives 0 for a SQL NULL, so a row without a writer yields system user 0.
			customerExtraInfo.setSystemUserID(rs.getLong(index++));
			customerExtraInfo.setTimestamp(rs.getTimestamp(index++));
			customerExtraInfo.setSpecialSizeCharge("Y".equals(rs.getString(index++)));
			customerExtraInfo.setMerchandiseBuyoutCharge("Y".equals(rs.getString(index++)));
			customerExtraInfo.setGuaranteedMinimumDelivery("Y".equals(rs.getString(index++)));
			customerExtraInfo.setChargeExchangeCharge("Y".equals(rs.getString(index++)));
			customerExtraInfo.setRaOnSiteDeliveryScan("Y".equals(rs.getString(index++)));

			// A header ID of 0 cannot be told apart from NULL by value alone, so wasNull decides:
			// NULL clears the header, and any other value builds a header with that ID that
			// genericLoadInfo then fills.
			long templateHeaderID = rs.getLong(index++);
			if (rs.wasNull())
			{
				customerExtraInfo.setMobileTemplateHeader(null);
			}
			else
			{
				customerExtraInfo.setMobileTemplateHeader(new MAATemplateHeader(templateHeaderID));
				genericLoadInfo(customerExtraInfo.getMobileTemplateHeader());
			}

			customerExtraInfo.setSalesNotePOMandatory("Y".equals(rs.getString(index++)));
			long cleanroomCustomertypeID = rs.getLong(index++);
			// Unlike the header, a NULL cleanroom type is not cleared; the object keeps whatever
			// type it already held.
			if (!rs.wasNull()) customerExtraInfo.setCleanroomCustomerType(new CleanroomCustomerType(cleanroomCustomertypeID));
			// The LOAD select ends with STERILIZATIONEXPIRATIONPERIOD and WEARERINVENTORYCONTROL.
			customerExtraInfo.setSterilizationExpirationPeriod(rs.getInt(index++));
			customerExtraInfo.setWearerInventoryControl(rs.getInt(index++));

		}
		finally
		{
			// Only the result set is closed here; the prepared statement belongs to the caller
			// that passed it in.
			DbUtils.close(rs);
		}
	}

	/**
	 * Shared binder for the insert and update strings. Create binds CUSTOMER_ID first, then the 14
	 * data columns at 2 to 15, filling all 15 insert placeholders. Store binds the same 14 columns
	 * at 1 to 14, which leaves index at 15 for the trailing where-clause ID.
	 */
	public long createOrStore(PreparedStatement stmt, CustomerExtraInfo customerExtraInfo, long sysUserID, boolean createOperation)
			throws SQLException
	{
		int index = 1;

		if (createOperation) stmt.setLong(index++, customerExtraInfo.getID());

		stmt.setString(index++, customerExtraInfo.getStoreNumber());
		stmt.setString(index++, customerExtraInfo.isMyUniformAssistAllow() ? "Y" : "N");
		// The writer ID comes from the sysUserID argument and the timestamp from the current local
		// time, so both overwrite what the object held rather than reading its getters.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		stmt.setString(index++, customerExtraInfo.isSpecialSizeCharge() ? "Y" : "N");
		stmt.setString(index++, customerExtraInfo.isMerchandiseBuyoutCharge() ? "Y" : "N");
		stmt.setString(index++, customerExtraInfo.hasGuaranteedMinimumDelivery() ? "Y" : "N");
		stmt.setString(index++, customerExtraInfo.isChargeExchangeCharge() ? "Y" : "N");
		stmt.setString(index++, customerExtraInfo.isRaOnSiteDeliveryScan() ? "Y" : "N");
		// A missing header or cleanroom type is written as a NUMERIC NULL, so a later load reads
		// it back through wasNull as absent.
		if (customerExtraInfo.getMobileTemplateHeader() != null)
			stmt.setLong(index++, customerExtraInfo.getMobileTemplateHeader().getID());
		else
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		stmt.setString(index++, customerExtraInfo.isSalesNotePOMandatory() ? "Y" : "N");
		if (customerExtraInfo.getCleanroomCustomerType() != null)
			stmt.setLong(index++, customerExtraInfo.getCleanroomCustomerType().getID());
		else
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		stmt.setInt(index++, customerExtraInfo.getSterilizationExpirationPeriod());
		stmt.setInt(index++, customerExtraInfo.getWearerInventoryControl());

		// No increment is needed because the ID is the last parameter; for store, index is 15
		// here.
		if (!createOperation) stmt.setLong(index, customerExtraInfo.getID());

		int rows = stmt.executeUpdate();

		// 1403 = no data found
		if (!createOperation && rows == 0) throw new SQLException("", "", 1403);

		// Nothing is generated: the caller-supplied customer ID is the key and is returned as
		// given.
		return customerExtraInfo.getID();
	}

	@Override
	public long create(PreparedStatement stmt, CustomerExtraInfo customerExtraInfo, long sysUserID) throws SQLException
	{
		// Create and store differ only in the flag, which sets where the ID is bound.
		return createOrStore(stmt, customerExtraInfo, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, CustomerExtraInfo customerExtraInfo, long sysUserID) throws SQLException
	{
		createOrStore(stmt, customerExtraInfo, sysUserID, false);
	}

	/**
	 * CUSTOMER_ID comes first in this select, which is why the statement-based loadInfo starts
	 * reading at column 2.
	 */
	private static String getSQLSelectOneRecord()
	{
		return " select CUSTOMER_ID, STORENUMBER, MYUNIFORMASSISTALLOW, SYSTEMUSER_ID, TIMESTAMP, SPECIALSIZECHARGE, "
				+ "MERCHANDISEBUYOUTCHARGE, GUARANTEEDMINIMUMDELIVERY, CHARGEEXCHANGECHARGE, RAONSITEDELIVERYSCAN, RAATEMPLATEHEADER_ID, SALESNOTEPOMANDATORY"
				+ " , CLEANROOMCUSTOMERTYPE_ID, STERILIZATIONEXPIRATIONPERIOD, WEARERINVENTORYCONTROL " + " from CUSTOMEREXTRAINFO " + " where CUSTOMER_ID = ? ";
	}

	/**
	 * Fifteen columns are listed, and 15 is passed to getParams for the values list; the two
	 * counts must move together.
	 */
	private static String getSQLInsert()
	{
		return " insert into CUSTOMEREXTRAINFO "
				+ " (CUSTOMER_ID, STORENUMBER, MYUNIFORMASSISTALLOW, SYSTEMUSER_ID, TIMESTAMP, SPECIALSIZECHARGE, "
				+ "MERCHANDISEBUYOUTCHARGE, GUARANTEEDMINIMUMDELIVERY, CHARGEEXCHANGECHARGE, RAONSITEDELIVERYSCAN, RAATEMPLATEHEADER_ID, SALESNOTEPOMANDATORY, CLEANROOMCUSTOMERTYPE_ID, STERILIZATIONEXPIRATIONPERIOD, WEARERINVENTORYCONTROL) values ( " + getParams(15)
				+ " )";
	}

	/**
	 * Fourteen set placeholders are followed by the where-clause ID, matching the positions
	 * createOrStore uses when not creating.
	 */
	private static String getSQLUpdate()
	{
		return " update CUSTOMEREXTRAINFO " + " \tset STORENUMBER = ?, MYUNIFORMASSISTALLOW = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, SPECIALSIZECHARGE = ?,"
				+ " MERCHANDISEBUYOUTCHARGE = ?, GUARANTEEDMINIMUMDELIVERY = ?," + " \t\tCHARGEEXCHANGECHARGE = ?, RAONSITEDELIVERYSCAN = ?, RAATEMPLATEHEADER_ID = ?, SALESNOTEPOMANDATORY = ? "
				+ " , CLEANROOMCUSTOMERTYPE_ID = ?, STERILIZATIONEXPIRATIONPERIOD = ?, WEARERINVENTORYCONTROL =?  " + " where CUSTOMER_ID = ? ";
	}

	private static String getSQLDelete()
	{
		return " delete from CUSTOMEREXTRAINFO where CUSTOMER_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo()
	{
		return " select SYSTEMUSER_ID, TIMESTAMP from CUSTOMEREXTRAINFO where CUSTOMER_ID = ? for update ";
	}

	/**
	 * Reads one flag for a customer: true only when a row exists and MERCHANDISEBUYOUTCHARGE is
	 * "Y". A missing row gives false, and when handle returns after an exception the result stays
	 * false.
	 */
	public boolean isCustomerUsingMerchandiseBuyoutCharge(long customerID) throws ServerArchipelException
	{

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;

		try
		{
			String sqlStatement = " select MERCHANDISEBUYOUTCHARGE "
					+ " \t from CUSTOMEREXTRAINFO " + " \twhere CUSTOMER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();

			if (rs.next())
			{
				result = "Y".equals(rs.getString(1));
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Same pattern as the buyout check, for CHARGEEXCHANGECHARGE: no row, a non-"Y" value or a
	 * handled exception all give false.
	 */
	public boolean isCustomerUsingExchangeCharge(long customerID) throws ServerArchipelException
	{

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;

		try
		{
			String sqlStatement = " select CHARGEEXCHANGECHARGE "
					+ " \t from CUSTOMEREXTRAINFO " + " \twhere CUSTOMER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();

			if (rs.next())
			{
				result = "Y".equals(rs.getString(1));
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Copies only the buyout flag and WEARERINVENTORYCONTROL into the given object, looked up by
	 * its ID; with no row, both fields keep their current values.
	 */
	public void loadAttributesForContractCopy(CustomerExtraInfo customerExtraInfo) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			String sqlStatement = " select MERCHANDISEBUYOUTCHARGE, WEARERINVENTORYCONTROL " + " \t from CUSTOMEREXTRAINFO "
					+ " \twhere CUSTOMER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerExtraInfo.getID());
			rs = stmt.executeQuery();

			if (rs.next())
			{
				customerExtraInfo.setMerchandiseBuyoutCharge("Y".equals(rs.getString(1)));
				customerExtraInfo.setWearerInventoryControl(rs.getInt(2));
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * True only for a row whose SALESNOTEPOMANDATORY is "Y"; otherwise false.
	 */
	public boolean isSalesPoMandatory(long customerID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;

		try
		{
			String sqlStatement = " select SALESNOTEPOMANDATORY " + " \t from CUSTOMEREXTRAINFO " + " \twhere CUSTOMER_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();

			if (rs.next()) result = "Y".equals(rs.getString(1));
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return result;
	}
	
	/**
	 * Opens its own statement on the transaction connection instead of using LOAD. The select
	 * omits CUSTOMER_ID, so reading starts at column 1 with STORENUMBER.
	 */
	@Override
	public void loadInfo(CustomerExtraInfo customerExtraInfo, boolean logNoDataFoundException) throws ServerArchipelException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlString = " select CEI.STORENUMBER, CEI.MYUNIFORMASSISTALLOW, CEI.SYSTEMUSER_ID, CEI.TIMESTAMP, CEI.SPECIALSIZECHARGE, " +
					"CEI.MERCHANDISEBUYOUTCHARGE, CEI.GUARANTEEDMINIMUMDELIVERY, CEI.CHARGEEXCHANGECHARGE, CEI.RAONSITEDELIVERYSCAN,  " +
					"CEI.RAATEMPLATEHEADER_ID,  CEI.SALESNOTEPOMANDATORY, CEI.CLEANROOMCUSTOMERTYPE_ID, CEI.STERILIZATIONEXPIRATIONPERIOD,  CEI.WEARERINVENTORYCONTROL  " +
					"from CUSTOMEREXTRAINFO CEI where CEI.CUSTOMER_ID = ?";

			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(sqlString);
			stmt.setLong(1, customerExtraInfo.getID());
			rs = stmt.executeQuery();

			// The counter runs 1 to 14, and the last read uses it without incrementing because
			// WEARERINVENTORYCONTROL is the final column.
			int index = 1;
			if (rs.next())
			{
				customerExtraInfo.setStoreNumber(rs.getString(index++));
				customerExtraInfo.setMyUniformAssistAllow("Y".equals(rs.getString(index++)));
				customerExtraInfo.setSystemUserID(rs.getLong(index++));
				customerExtraInfo.setTimestamp(rs.getTimestamp(index++));
				customerExtraInfo.setSpecialSizeCharge("Y".equals(rs.getString(index++)));
				customerExtraInfo.setMerchandiseBuyoutCharge("Y".equals(rs.getString(index++)));
				customerExtraInfo.setGuaranteedMinimumDelivery("Y".equals(rs.getString(index++)));
				customerExtraInfo.setChargeExchangeCharge("Y".equals(rs.getString(index++)));
				customerExtraInfo.setRaOnSiteDeliveryScan("Y".equals(rs.getString(index++)));
				long templateHeaderID = rs.getLong(index++);
				if (rs.wasNull())
				{
					customerExtraInfo.setMobileTemplateHeader(null);
				}
				else
				{
					customerExtraInfo.setMobileTemplateHeader(new MAATemplateHeader(templateHeaderID));
					genericLoadInfo(customerExtraInfo.getMobileTemplateHeader());
				}
				customerExtraInfo.setSalesNotePOMandatory("Y".equals(rs.getString(index++)));
				long cleanroomCustomertypeID = rs.getLong(index++);
				if (!rs.wasNull()) customerExtraInfo.setCleanroomCustomerType(new CleanroomCustomerType(cleanroomCustomertypeID));
				customerExtraInfo.setSterilizationExpirationPeriod(rs.getInt(index++));
				// Fields are filled just as in the statement-based loadInfo, with the same NULL
				// handling for header and cleanroom type.
				customerExtraInfo.setWearerInventoryControl(rs.getInt(index));
			}
			else if (!rs.next() && logNoDataFoundException)
			{
				// 1403 = no data found
				throw new SQLException("", "", 1403);
			}


		}
		catch (SQLException e)
		{
			// The no-data error raised above is caught here and passed to the handler rather than
			// propagated. When the flag is false, a missing row just leaves the object unchanged.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Existence check: select 1 returns true as soon as one matching row is found.
	 */
	public boolean existsCustomerInCustomerExtraInfo(long customerID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlStatement = "select 1 from CUSTOMEREXTRAINFO CEI where CEI.CUSTOMER_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			return rs.next();
		}
		catch (SQLException ex)
		{
			ExceptionHandlerServer.handle(ex);
			return false;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Inserts a new row with only CUSTOMER_ID, the session user's ID, the current time and the
	 * buyout flag; every other column is left to the table.
	 */
	public void setMBYOCustomerExtraInfoDetails(long customerID, boolean mbyoValue) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlStatement = " insert into CUSTOMEREXTRAINFO\r\n" + "  (CUSTOMER_ID,\n" + "   SYSTEMUSER_ID,\n"
					+ "   TIMESTAMP,\n" + "   MERCHANDISEBUYOUTCHARGE)\n" + " values (?,?,?,?)";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setString(idx, mbyoValue ? "Y" : "N");
			stmt.executeUpdate();
		}
		catch (SQLException ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The not-null filter in the query means a row that exists without a cleanroom type still
	 * returns false.
	 */
	public boolean hasCleanroomCustomerType(long customerID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlStatement = "select CEI.CLEANROOMCUSTOMERTYPE_ID\r\n" + "  from CUSTOMEREXTRAINFO CEI\r\n"
					+ " where CLEANROOMCUSTOMERTYPE_ID is not null\r\n" + "   and CEI.CUSTOMER_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, customerID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return false;
			else
				return true;
		}
		catch (SQLException ex)
		{
			ExceptionHandlerServer.handle(ex);
			return false;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The join drops customers without a cleanroom type, so they return false, as do customers
	 * without a row. idx stays 1, so it binds the single parameter and reads the only column,
	 * STERILE, which must be "Y" for true.
	 */
	public boolean isCleanroomCustomerTypeSterile(long customerID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlStatement = "select CCT.STERILE\r\n" + "  from CLEANROOMCUSTOMERTYPE CCT, CUSTOMEREXTRAINFO CEI\r\n"
					+ " where CEI.CLEANROOMCUSTOMERTYPE_ID = CCT.CLEANROOMCUSTOMERTYPE_ID\r\n"
					+ "   and CEI.CUSTOMER_ID = ?\r\n";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx, customerID);

			rs = stmt.executeQuery();
			if (!rs.next())
			{
				return false;
			}
			else
				return ("Y".equals(rs.getString(idx)));
		}
		catch (SQLException ex)
		{
			ExceptionHandlerServer.handle(ex);
			return false;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Gives false when the customer has no row, when the flag is not "Y", or when an exception is
	 * handled.
	 */
	public boolean isMyUniformAssistAllowForCustomer(long customerID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		try
		{
			sqlStatement = "select MYUNIFORMASSISTALLOW from CUSTOMEREXTRAINFO where CUSTOMER_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();

			if (!rs.next()) return false;

			return "Y".equals(rs.getString(1));

		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return false;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}
}
