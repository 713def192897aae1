/*
 * Maps UHFCONCENTRATOR rows to and from UHFConcentrator objects with plain JDBC on
 * Transaction.getConnection(), and adds queries that link concentrators to workstations, plants
 * and UHF reader configurations. The constructor fills the inherited CREATE, STORE, REMOVE, LOAD
 * and LOCK_AND_GET_UPD_INFO strings. loadInfo, create and store bind parameters in the positions
 * those strings fix, and create and store share createOrStore. HTTPPORTNUMBER is nullable: writes
 * store a port of 0 or below as NULL, and getCollection and loadInfo skip the setter on NULL.
 * getDBColumnByProperty turns property names into column expressions valid against getCollection's
 * join with PLANT.
 */
package obvatia.dal.uhf;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.uhf.UHFConcentrator;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.WorkstationUHFReader;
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
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDUHFConcentrator extends PersistenceDelegate<UHFConcentrator> {

	public PDUHFConcentrator() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = " delete from UHFCONCENTRATOR where UHFCONCENTRATOR_ID = ? ";
		LOAD = getSQLSelectOneRecord();
		// Locks the row with FOR UPDATE while reading the last editing user and timestamp.
		LOCK_AND_GET_UPD_INFO = " select SYSTEMUSER_ID, TIMESTAMP from UHFCONCENTRATOR where UHFCONCENTRATOR_ID = ? for update ";
	}

	@Override
	public ArrayList<UHFConcentrator> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long id;
		int index;
		ArrayList<UHFConcentrator> al = null;

		try {
			// ---select a group of objects from the database
			String sqlStatement = " SELECT U.UHFCONCENTRATOR_ID, U.PLANT_ID, P.NAME, P.CODE, U.CODE, U.DESCRIPTION, "
					  + "\t\t\t\t U.ACCESSIBLEFROMCENTRAL, U.HOSTNAME, U.HTTPPORTNUMBER, U.SYSTEMUSER_ID, U.TIMESTAMP "
					  + " FROM UHFCONCENTRATOR U  "
					  + "\t\t\t JOIN PLANT P ON U.PLANT_ID = P.PLANT_ID ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<UHFConcentrator>(rs.getFetchSize());

			while (rs.next()) {
				id = rs.getLong(1);
				index = 1;
				// Column 1 is the ID, and fields start at 2: plant ID, plant name, plant code,
				// concentrator code, description, accessible flag, hostname, port at 9, user at 10
				// and TIMESTAMP at 11.
				index++;
				UHFConcentrator uhfconcentrator = new UHFConcentrator(id);

				uhfconcentrator.setPlant(new Plant(rs.getLong(index++)));
				uhfconcentrator.getPlant().setName(rs.getString(index++));
				uhfconcentrator.getPlant().setCode(rs.getString(index++));
				uhfconcentrator.setCode(rs.getString(index++));
				uhfconcentrator.setDescription(rs.getString(index++));
				// Only an exact upper-case Y counts as accessible; NULL or any other value reads
				// false.
				uhfconcentrator.setAccessibleFromCentral("Y".equals(rs.getString(index++)));
				uhfconcentrator.setHostName(rs.getString(index++));
				int httpPortNumber = rs.getInt(index++);
				// getInt returns 0 for NULL, so wasNull decides whether the setter runs, and a
				// NULL port leaves the object's own default untouched.
				if (!rs.wasNull()) {
					uhfconcentrator.setHttpPortNumber(httpPortNumber);
				}

				uhfconcentrator.setSystemUserID(rs.getLong(index++));
				uhfconcentrator.setTimestamp(rs.getTimestamp(index++));

				al.add(uhfconcentrator);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UHFConcentrator uhfconcentrator) throws Exception {
		int index = 1;
		ResultSet rs = null;
		
		try {
			stmt.setLong(1, uhfconcentrator.getID());
			rs = stmt.executeQuery();
			
			if (!rs.next())
				throw new SQLException("", "", 1403);
			// LOAD has no plant join, so the plant gets only its ID and the concentrator CODE is
			// column 3 rather than 5.
			index = 2;
			uhfconcentrator.setPlant(new Plant(rs.getLong(index++)));
			uhfconcentrator.setCode(rs.getString(index++));
			uhfconcentrator.setDescription(rs.getString(index++));
			uhfconcentrator.setAccessibleFromCentral("Y".equals(rs.getString(index++)));
			uhfconcentrator.setHostName(rs.getString(index++));
			int httpPortNumber = rs.getInt(index++);
			if (!rs.wasNull()) {
				uhfconcentrator.setHttpPortNumber(httpPortNumber);
			}
			
			uhfconcentrator.setSystemUserID(rs.getLong(index++));
			uhfconcentrator.setTimestamp(rs.getTimestamp(index++));
			
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(UHFConcentrator uhfconcentrator) throws ServerArchipelException {
	
	}


	/**
	 * Binds one object into CREATE or STORE and runs it. On create, a new ID from getTableNextID
	 * is set on the object and bound at 1, shifting the fields to positions 2–9. On store, the
	 * fields take 1–8 and the ID goes last at 9. getPlant() must be non-null. Returns the new ID
	 * on create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, UHFConcentrator uhfconcentrator, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "UHFCONCENTRATOR");
			} catch (SQLException ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			uhfconcentrator.setID(id);
			stmt.setLong(1, uhfconcentrator.getID());
			
			index++;
		}
		stmt.setLong(index++, uhfconcentrator.getPlant().getID());
		stmt.setString(index++, uhfconcentrator.getCode());
		stmt.setString(index++, uhfconcentrator.getDescription());
		stmt.setString(index++, uhfconcentrator.isAccessibleFromCentral() ? "Y" : "N");
		stmt.setString(index++, uhfconcentrator.getHostName());
		
		int httpPortNumber = uhfconcentrator.getHttpPortNumber();
		// Ports of 0 or below are written as NULL: 0 becomes NULL, while 8080 is stored as 8080.
		// The loaders then read NULL back as no port set.
		if (httpPortNumber > 0) {
			stmt.setInt(index++, httpPortNumber);
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setLong(index++, sysUserID);
		// TIMESTAMP is set from the application server's local clock.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));

		if (!createOperation)
			stmt.setLong(index, uhfconcentrator.getID());
		
		int rows = stmt.executeUpdate();
		// An update that matched no row is reported with vendor code 1403; inserts are not checked
		// this way.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);

		return id;
	}

	@Override
	public long create(PreparedStatement stmt, UHFConcentrator uhfconcentrator, long sysUserID) throws Exception {
		return createOrStore(stmt, uhfconcentrator, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, UHFConcentrator uhfconcentrator, long sysUserID) throws Exception {
		createOrStore(stmt, uhfconcentrator, sysUserID, false);
	}
	
	private static String getSQLSelectOneRecord() {
		return " select UHFCONCENTRATOR_ID, PLANT_ID, CODE, DESCRIPTION, ACCESSIBLEFROMCENTRAL, HOSTNAME, HTTPPORTNUMBER, SYSTEMUSER_ID, TIMESTAMP "
				+ " from UHFCONCENTRATOR "
				+ " where UHFCONCENTRATOR_ID = ? ";
	}

	private static String getSQLInsert() {
		// The 9 passed to getParams must equal the nine listed columns.
		return " insert into UHFCONCENTRATOR " + " (UHFCONCENTRATOR_ID, PLANT_ID, CODE, DESCRIPTION, ACCESSIBLEFROMCENTRAL, HOSTNAME, HTTPPORTNUMBER, SYSTEMUSER_ID, TIMESTAMP ) "
				+ " values ( " + getParams(9) + " )";
	}

	private static String getSQLUpdate() {
		return " update UHFCONCENTRATOR "
				+ " set  PLANT_ID = ?, CODE = ?, DESCRIPTION = ?, ACCESSIBLEFROMCENTRAL = ?, HOSTNAME = ?, HTTPPORTNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where UHFCONCENTRATOR_ID = ? ";
	}
	
	
	/**
	 * Lists the workstations assigned to concentrator parentId, each with the IP address and port
	 * of its reader at sequence number 1. The inner joins drop workstations without such a reader.
	 * The two transaction types use outer joins, so a missing type still yields a TransactionType,
	 * with a null factory description. Only IDs, codes and descriptions are filled, not full
	 * objects.
	 */
	public List<WorkstationUHFReader> getWorkstationsInUseByUHFConcentrator(long parentId) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<WorkstationUHFReader> uhfReaderList = null;
		
		try {
			String sqlStatement = "SELECT w.workstation_id, w.code, w.description, t.factorydescription, tk.factorydescription, u.ipaddress, u.portnumber " + 
								  "FROM workstation w " + 
								  "JOIN workstationuhfreader wur ON w.workstation_id = wur.workstation_id AND wur.sequencenumber = 1 " + 
								  "JOIN uhfreaderconfiguration u ON wur.uhfreaderconfiguration_id = u.uhfreaderconfiguration_id " + 
								  "left outer JOIN transactiontype t ON w.unattendedscantransacttype_id = t.transactiontype_id " +
								  "left outer JOIN transactiontype tk ON w.unattendedkntscantranstype_id = tk.transactiontype_id " +
								  "WHERE w.uhfconcentrator_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, parentId);
			rs = stmt.executeQuery();
			uhfReaderList = new ArrayList<>(rs.getFetchSize());

			{
				while (rs.next()) {
					int index = 1;					
					WorkstationUHFReader w = new WorkstationUHFReader();
					w.setWorkstation(new Workstation(rs.getLong(index++)));
					w.getWorkstation().setCode(rs.getString(index++));
					w.getWorkstation().setDescription(rs.getString(index++));
					w.getWorkstation().setUnattendedScanTransactType(new TransactionType());
					w.getWorkstation().getUnattendedScanTransactType().setFactoryDescription(rs.getString(index++));
					w.getWorkstation().setUnattendedScanTransactTypeKnt(new TransactionType()); 
					w.getWorkstation().getUnattendedScanTransactTypeKnt().setFactoryDescription(rs.getString(index++));
					w.setUhfReaderConfiguration(new UhfReaderConfiguration());
					w.getUhfReaderConfiguration().setIpAddress(rs.getString(index++));
					// With no wasNull check, a NULL port number reads as 0 here.
					w.getUhfReaderConfiguration().setPortNumber(rs.getInt(index++));
					uhfReaderList.add(w);
				} 
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return uhfReaderList;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Returns the column expression for a filter property. Code and plant ID carry the u.
		// prefix because PLANT, joined in getCollection, also has CODE and PLANT_ID columns. Any
		// unknown property throws IllegalArgumentException.
		if (property.equals("UHFConcentrator.description"))
			return "DESCRIPTION";
		if (property.equals("UHFConcentrator.hostName"))
			return "HOSTNAME";
		if (property.equals("UHFConcentrator.code"))
			return "u.CODE";
		if (property.equals("UHFConcentrator.httpPortNumber"))
			return "HTTPPORTNUMBER";
		if (property.equals("UHFConcentrator.accFromCentral"))
			return "ACCESSIBLEFROMCENTRAL";
		if(property.equals("UHFConcentrator.plant_id"))
			return "u.PLANT_ID";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
	
	/**
	 * Counts workstation rows that have a concentrator assigned and belong to the plant with the
	 * given code. Two workstations on one concentrator therefore count twice. Returns 0 when
	 * nothing matches.
	 */
	public int getNumberOfConcentratorOnPlant(String plantCode) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int noOfConcentrators = 0;
		
		try {
			String sqlStatement = "select count(1) from workstation w, plant p where w.uhfconcentrator_id is not null and w.plant_id = p.plant_id and p.code = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, plantCode);
			rs = stmt.executeQuery();
			if(rs.next()){
				noOfConcentrators = rs.getInt(1);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return noOfConcentrators;
	}

  /**
   * Follows the reader configuration through workstationuhfreader and workstation to the
   * concentrator, and returns the first one found, or null when there is none. Unlike the other
   * loaders, a NULL port is set as 0, and accessibility matches Y in any case.
   */
  public UHFConcentrator findConcentratorForUhfReaderConfiguration(long uhfReaderConfigurationId) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    UHFConcentrator concentrator = null;
    
    try {
      String sqlStatement = "SELECT u.uhfconcentrator_id, u.plant_id, u.code, u.description, u.accessiblefromcentral, \n" + 
                            "       u.hostname, u.httpportnumber, u.systemuser_id, u.timestamp \n" + 
                            "FROM workstationuhfreader wr, workstation w, uhfconcentrator u \n" + 
                            "WHERE wr.uhfreaderconfiguration_id = ? \n" + 
                            "      AND wr.workstation_id = w.workstation_id \n" + 
                            "      AND w.uhfconcentrator_id = u.uhfconcentrator_id \n";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, uhfReaderConfigurationId);
      rs = stmt.executeQuery();
      
      if (rs.next()) {
        int idx = 1;

        concentrator = new UHFConcentrator(rs.getLong(idx++));
        concentrator.setPlant(new Plant(rs.getLong(idx++)));
        concentrator.setCode(rs.getString(idx++));
        concentrator.setDescription(rs.getString(idx++));
        concentrator.setAccessibleFromCentral("Y".equalsIgnoreCase(rs.getString(idx++)));
        concentrator.setHostName(rs.getString(idx++));
        concentrator.setHttpPortNumber(rs.getInt(idx++));
        concentrator.setSystemUserID(rs.getLong(idx++));
        concentrator.setTimestamp(rs.getTimestamp(idx++));
      }
      
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
    return concentrator;
  }
  
  /**
   * Sets hostname and port on every concentrator whose CODE matches. A code with no match updates
   * nothing and is not reported, and SYSTEMUSER_ID and TIMESTAMP keep their old values.
   */
  public void updateHostNameAndPort(String uhfConcentratorCode, String hostName, int port) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    
    try {
      String sqlStatement = "update UHFCONCENTRATOR UC\n" + 
                            "   set UC.HOSTNAME = ?, UC.HTTPPORTNUMBER = ?\n" + 
                            " where UC.CODE = ?";
      stmt = con.prepareStatement(sqlStatement);
      
      int index = 1;
      stmt.setString(index++, hostName);
      stmt.setInt(index++, port);
      stmt.setString(index, uhfConcentratorCode);
      
      stmt.executeUpdate();
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }
}
