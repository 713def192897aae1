/*
 * Maps rows of the UHFANTENNACONFIGURATION table to UhfAntennaConfiguration objects and back, as
 * child records that belong to a reader configuration. The constructor passes the insert, update
 * and delete SQL to PDPOChild. loadAll and load read the columns by position, in the order of the
 * select lists below. create and store both go through createOrStore, which binds values in the
 * order of the insert or update column list. The reader configuration and the antenna model are
 * held as objects built from their IDs alone, and only the model is then filled in through
 * genericLoadInfo.
 */
package obvatia.dal.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.uhf.UhfAntennaConfiguration;
import obvatia.bl.uhf.UhfAntennaModel;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * @see obvatia.bl.uhf.UhfAntennaConfiguration
 *
 */


@Repository
public class PDUhfAntennaConfiguration extends PDPOChild<UhfAntennaConfiguration>
	{

	public PDUhfAntennaConfiguration()
		{
		// The three statements are passed in insert, update, delete order, and the delete binds
		// only the configuration ID.
		super(	getSQLInsert(),
			getSQLUpdate(),
			" delete from UHFANTENNACONFIGURATION where UHFANTENNACONFIGURATION_ID = ? "
			);
		}

	
	@Override
	public ArrayList<UhfAntennaConfiguration> loadAll(long udhfReaderConfigurationID) throws ServerArchipelException

		{
		Connection con = Transaction.getConnection();
 
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null; 
		ArrayList<UhfAntennaConfiguration> al = null;
		try 
			{
			// Selects every antenna configuration of the given reader configuration, whose ID is
			// bound as the only parameter.
			String loadAll = getSQLSelectAll();
			
					
			stmtLoadAll = con.prepareStatement(loadAll);
			stmtLoadAll.setLong(1, udhfReaderConfigurationID);
			
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList<>(); 
	
			while(rs.next())
				{
				// Columns are read by position, so the setter order must follow the select list
				// exactly; for each row index runs over columns 1 to 13.
				int index = 1;
				UhfAntennaConfiguration uhfAntennaConfiguration = new UhfAntennaConfiguration(rs.getLong(index++));
				
				uhfAntennaConfiguration.setUhfReaderConfiguration(new UhfReaderConfiguration(rs.getLong(index++)));
				uhfAntennaConfiguration.setAntennaNumber(rs.getInt(index++));
				// Only the exact string Y counts as active; N, any other value and SQL null all
				// read as false.
				uhfAntennaConfiguration.setActive("Y".equals(rs.getString(index++)));
				uhfAntennaConfiguration.setUhfAntennaModel(new UhfAntennaModel(rs.getLong(index++)));
				uhfAntennaConfiguration.setTxPowerActual(rs.getInt(index++));
				uhfAntennaConfiguration.setTxPowerCalculated(rs.getInt(index++));
				uhfAntennaConfiguration.setTxPowerIndex(rs.getInt(index++));
				uhfAntennaConfiguration.setRxSensitivity(rs.getInt(index++));
				uhfAntennaConfiguration.setRxSensitivityIndex(rs.getInt(index++));
				uhfAntennaConfiguration.setCableLoss(rs.getInt(index++));
				uhfAntennaConfiguration.setSystemUserID(rs.getLong(index++));
				uhfAntennaConfiguration.setTimestamp(rs.getTimestamp(index++));
				
				// The model built just above carries only its ID, so its other fields are loaded
				// here, once for each row.
				genericLoadInfo(uhfAntennaConfiguration.getUhfAntennaModel());
				
				al.add(uhfAntennaConfiguration);
				}
			}
		catch(SQLException e)
			{
			ExceptionHandlerServer.handle(e);
			}
		finally 
			{
			DbUtils.close(rs,stmtLoadAll);
			}
		return al;
		}
	
	
	@Override
	public void load(UhfAntennaConfiguration po) throws ServerArchipelException
		{
		// index serves both the parameter and the columns: binding the ID moves it to 2, so
		// reading starts at column 2 and skips the ID column that po already holds.
		int index = 1;
		UhfAntennaConfiguration uhfAntennaConfiguration =  po;

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		
		try 
			{
		
			String sql = getSQLSelectOneRecord();	
			stmt = con.prepareStatement(sql);

			stmt.setLong(index++, uhfAntennaConfiguration.getID());

			rs = stmt.executeQuery();
			
			// When no row matches, an SQLException with vendor code 1403 is raised and goes to the
			// handler below like any other SQL failure.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			
			
			uhfAntennaConfiguration.setUhfReaderConfiguration(new UhfReaderConfiguration(rs.getLong(index++)));
			uhfAntennaConfiguration.setAntennaNumber(rs.getInt(index++));
			uhfAntennaConfiguration.setActive("Y".equals(rs.getString(index++)));
			uhfAntennaConfiguration.setUhfAntennaModel(new UhfAntennaModel(rs.getLong(index++)));
			uhfAntennaConfiguration.setTxPowerActual(rs.getInt(index++));
			uhfAntennaConfiguration.setTxPowerCalculated(rs.getInt(index++));
			uhfAntennaConfiguration.setTxPowerIndex(rs.getInt(index++));
			uhfAntennaConfiguration.setRxSensitivity(rs.getInt(index++));
			uhfAntennaConfiguration.setRxSensitivityIndex(rs.getInt(index++));
			uhfAntennaConfiguration.setCableLoss(rs.getInt(index++));
			uhfAntennaConfiguration.setSystemUserID(rs.getLong(index++));
			uhfAntennaConfiguration.setTimestamp(rs.getTimestamp(index++));

			genericLoadInfo(uhfAntennaConfiguration.getUhfAntennaModel());

			
			} 
		catch(SQLException e)
			{
			ExceptionHandlerServer.handle(e);
			} 
		finally 
			{
			DbUtils.close(rs,stmt);
			}
		}
	

	
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException 
		{
		long id = 0;
		UhfAntennaConfiguration uhfAntennaConfiguration =  (UhfAntennaConfiguration)  po;
		int index = 1;
		
		// On create, the ID comes from the table's next-ID source, is written back into the object
		// and is bound as parameter 1, so the remaining twelve values land at 2 to 13 of the
		// 13-column insert.
		if (createOperation) 
			{
			try 
				{
				id = getTableNextID(Transaction.getConnection(), "UHFANTENNACONFIGURATION");
				}
			catch (SQLException ex) 
				{
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
				}
			uhfAntennaConfiguration.setID(id);
			stmt.setLong(index++, uhfAntennaConfiguration.getID());
			}
		
		// Both referenced objects must be present, because only their IDs are read and stored.
		stmt.setLong(index++, uhfAntennaConfiguration.getUhfReaderConfiguration().getID());
		stmt.setInt(index++, uhfAntennaConfiguration.getAntennaNumber());
		stmt.setString(index++,uhfAntennaConfiguration.isActive()?"Y":"N");
		stmt.setLong(index++, uhfAntennaConfiguration.getUhfAntennaModel().getID());
		stmt.setInt(index++, uhfAntennaConfiguration.getTxPowerActual());
		stmt.setInt(index++, uhfAntennaConfiguration.getTxPowerCalculated());
		stmt.setInt(index++, uhfAntennaConfiguration.getTxPowerIndex());
		stmt.setInt(index++, uhfAntennaConfiguration.getRxSensitivity());
		stmt.setInt(index++, uhfAntennaConfiguration.getRxSensitivityIndex());
		stmt.setInt(index++, uhfAntennaConfiguration.getCableLoss());
		// Each write records the acting user and the current local time, whatever user and
		// timestamp the object carries.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));

		// On update no ID was bound first, so the twelve set values use parameters 1 to 12 and
		// index is now 13, the where-clause ID.
		if (!createOperation)
			stmt.setLong(index, po.getID());


		int rows = stmt.executeUpdate();
		

		// An update that matched no row fails with vendor code 1403; the row count of an insert is
		// not checked, and an update returns 0 as its ID.
		if (!createOperation)
			if (rows == 0)
				throw new SQLException("", "", 1403);
		return id;
		}

	@Override
	public long create(PreparedStatement stmt, long parentID, UhfAntennaConfiguration po, long sysUserID) throws SQLException
		{
		// parentID is not used here; the parent link is taken from the object's own reader
		// configuration.
		return createOrStore(stmt, po,sysUserID, true);
		}
	
	@Override
	public void store(PreparedStatement stmt, long parentID, UhfAntennaConfiguration po, long sysUserID) throws SQLException
		{
		createOrStore(stmt, po,sysUserID, false);
		}

	
	@Override
	public long getParentID(PersistentObject po) 
		{
		UhfAntennaConfiguration uhfAntennaConfiguration =  (UhfAntennaConfiguration)  po;
		// The parent is the reader configuration the antenna belongs to, so that object must be
		// set.
		return uhfAntennaConfiguration.getUhfReaderConfiguration().getID();
		}
	

	@Override
	public String getErrorMessage(PersistentObject po) 
		{
		UhfAntennaConfiguration uhfAntennaConfiguration =  (UhfAntennaConfiguration)  po;
		return uhfAntennaConfiguration.toString();
		}
	
	
	private static String getSQLSelectAll () 
		{
		// Same columns and order as the single-record select, filtered by parent rather than by
		// ID; loadAll relies on this order.
		return 
			" select UHFANTENNACONFIGURATION_ID, UHFREADERCONFIGURATION_ID, ANTENNANUMBER, ACTIVE, UHFANTENNAMODEL_ID, TXPOWERACTUAL, TXPOWERCALCULATED, TXPOWERINDEX, RXSENSITIVITY, RXSENSITIVITYINDEX, CABLELOSS, SYSTEMUSER_ID, TIMESTAMP " +
			" from UHFANTENNACONFIGURATION " +
			" where UHFREADERCONFIGURATION_ID = ?";
		}
	
	private static String getSQLSelectOneRecord () 
		{
		return 
			" select UHFANTENNACONFIGURATION_ID, UHFREADERCONFIGURATION_ID, ANTENNANUMBER, ACTIVE, UHFANTENNAMODEL_ID, TXPOWERACTUAL, TXPOWERCALCULATED, TXPOWERINDEX, RXSENSITIVITY, RXSENSITIVITYINDEX, CABLELOSS, SYSTEMUSER_ID, TIMESTAMP " +
			" from UHFANTENNACONFIGURATION " +
			" where UHFANTENNACONFIGURATION_ID = ? ";
		}
	
	private static String getSQLInsert () 
		{
		// The count given to getParams matches the 13 listed columns and the 13 values that
		// createOrStore binds on create.
		return 
			" insert into UHFANTENNACONFIGURATION  (UHFANTENNACONFIGURATION_ID, UHFREADERCONFIGURATION_ID, ANTENNANUMBER, ACTIVE, UHFANTENNAMODEL_ID, TXPOWERACTUAL, TXPOWERCALCULATED, TXPOWERINDEX, RXSENSITIVITY, RXSENSITIVITYINDEX, CABLELOSS, SYSTEMUSER_ID, TIMESTAMP )  values ( " +  getParams(13) + " )";
		}
		
	private static String getSQLUpdate () 
		{
		return 
			" update UHFANTENNACONFIGURATION  set  UHFREADERCONFIGURATION_ID = ?, ANTENNANUMBER = ?, ACTIVE = ?, UHFANTENNAMODEL_ID = ?, TXPOWERACTUAL = ?, TXPOWERCALCULATED = ?, TXPOWERINDEX = ?, RXSENSITIVITY = ?, RXSENSITIVITYINDEX = ?, CABLELOSS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
			" where UHFANTENNACONFIGURATION_ID = ? ";
		}
	}
