/*
 * Reads and writes the single PACKINGNOTELINESPECIAL row kept for a packing note line, which holds
 * five extra quantities such as rewash and ragging counts. The row has no key of its own:
 * PACKINGNOTELINE_ID is both its ID and its link to the parent line. The SQL texts come from
 * private static builders and are handed to the PDPOChild constructor, with LOAD and
 * LOCK_AND_GET_UPD_INFO set afterwards. load and loadAll read by column position, and create and
 * store share createOrStore, whose bind order must follow the insert and update texts.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.PackingNoteLineSpecial;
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

@Repository
public class PDPackingNoteLineSpecial extends PDPOChild<PackingNoteLineSpecial> {
	/**
	 * The builders are static because they are called in the super(...) argument list, before any
	 * instance field exists.
	 */
	public PDPackingNoteLineSpecial(){
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());		
		LOAD = getSQLSelectOneRecord();
		// Gives the base class a select ... for update on the same key, which locks the row and
		// returns its user ID and timestamp.
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	
	@Override
	public ArrayList<PackingNoteLineSpecial> loadAll(long parentID) throws ServerArchipelException {
		Connection con =Transaction.getConnection();		
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<PackingNoteLineSpecial> al = new ArrayList<PackingNoteLineSpecial>();
		try {
			String loadAll = getSQLSelectAll();
			stmtLoadAll = con.prepareStatement(loadAll);
			stmtLoadAll.setLong(1, parentID);
			rs =  stmtLoadAll.executeQuery();
			while (rs.next()){
				int index = 1;
				// Column 1 is the packing note line ID, used as this object's own ID.
				PackingNoteLineSpecial packingNoteLineSpecial = new PackingNoteLineSpecial(rs.getLong(index++));
				packingNoteLineSpecial.setQtyRewash(rs.getInt(index++));
				packingNoteLineSpecial.setQtyNewItem(rs.getInt(index++));
				packingNoteLineSpecial.setQtyRepairNeededCOG(rs.getInt(index++));
				packingNoteLineSpecial.setQtyRewashNeededCOG(rs.getInt(index++));
				packingNoteLineSpecial.setQtyRaggingNeededCOG(rs.getInt(index++));
				packingNoteLineSpecial.setSystemUserID(rs.getLong(index++));
				packingNoteLineSpecial.setTimestamp(rs.getTimestamp(index));
				al.add(packingNoteLineSpecial);				
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmtLoadAll);
		}
		return al;
	}
	

	@Override
	public void load(PackingNoteLineSpecial packingNoteLineSpecial) throws ServerArchipelException {
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement(sqlStatement);
			// After this bind index is 2, so the first read is column 2 (QTYREWASH); column 1, the
			// ID already held by the object, is skipped.
			stmt.setLong(index++, packingNoteLineSpecial.getID());
		
			rs = stmt.executeQuery();
			if(!rs.next()) throw new SQLException("","",1403);
			packingNoteLineSpecial.setQtyRewash(rs.getInt(index++));
			packingNoteLineSpecial.setQtyNewItem(rs.getInt(index++));
			packingNoteLineSpecial.setQtyRepairNeededCOG(rs.getInt(index++));
			packingNoteLineSpecial.setQtyRewashNeededCOG(rs.getInt(index++));
			packingNoteLineSpecial.setQtyRaggingNeededCOG(rs.getInt(index++));
			packingNoteLineSpecial.setSystemUserID(rs.getLong(index++));
			packingNoteLineSpecial.setTimestamp(rs.getTimestamp(index));
		}catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmt);
		}		
	}

	
	/**
	 * On create the slots are 1 parent ID, 2 to 6 the five quantities, 7 user and 8 timestamp. On
	 * update, index reaches 7 at the timestamp, and ++index moves it to 8 for the where clause ID.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, PackingNoteLineSpecial packingNoteLineSpecial, long sysUserID, boolean createOperation) throws SQLException {
		int index = 1;
		if(createOperation){
			// The object's ID is set to the parent line ID before binding, so the return value
			// below is that ID on create.
			packingNoteLineSpecial.setID(parentID);
			stmt.setLong(index++,parentID);
		}
		stmt.setInt(index++, packingNoteLineSpecial.getQtyRewash());
		stmt.setInt(index++, packingNoteLineSpecial.getQtyNewItem());
		stmt.setInt(index++, packingNoteLineSpecial.getQtyRepairNeededCOG());
		stmt.setInt(index++, packingNoteLineSpecial.getQtyRewashNeededCOG());
		stmt.setInt(index++, packingNoteLineSpecial.getQtyRaggingNeededCOG());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));
		if(!createOperation) stmt.setLong(++index, packingNoteLineSpecial.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row raises code 1403, the same signal load uses for a missing
		// row.
		if(!createOperation && rows == 0) throw new SQLException("","",1403);
		return packingNoteLineSpecial.getID();
	}

	
	@Override
	public long create(PreparedStatement stmt, long parentID, PackingNoteLineSpecial packingNoteLineSpecial, long sysUserID) throws SQLException {	
		return createOrStore(stmt, parentID, packingNoteLineSpecial, sysUserID, true);
	}
	
	@Override
	public void store(PreparedStatement stmt, long parentID, PackingNoteLineSpecial packingNoteLineSpecial, long sysUserID) throws SQLException {
		createOrStore(stmt, parentID, packingNoteLineSpecial, sysUserID, false);
	}


	/**
	 * Reads getPackingNoteLineID, while create sets the object's ID to the parent ID, so both are
	 * expected to hold the same value.
	 */
	@Override
	public long getParentID(PersistentObject po) {
		return ((PackingNoteLineSpecial)po).getPackingNoteLineID();
	}
	
	@Override
	public String getErrorMessage(PersistentObject po) {
		return ((PackingNoteLineSpecial)po).toString();
	}
	
	/**
	 * Returns the same text as getSQLSelectOneRecord, because the row is keyed by the parent ID;
	 * loadAll and load read the same column positions.
	 */
	private static String getSQLSelectAll(){
		return new StringBuilder()
				.append(" select PACKINGNOTELINE_ID,")
				.append("\n       QTYREWASH,")
				.append("\n       QTYNEWITEM,")
				.append("\n       QTYREPAIRNEEDEDCOG,")
				.append("\n       QTYREWASHNEEDEDCOG,")
				.append("\n       QTYRAGGINGNEEDEDCOG,")
				.append("\n       SYSTEMUSER_ID,")
				.append("\n       TIMESTAMP")
				.append("\n  from PACKINGNOTELINESPECIAL")
				.append("\n where PACKINGNOTELINE_ID = ? ").toString();
	}
	
	private static String getSQLSelectOneRecord(){
		return new StringBuilder()
				.append(" select PACKINGNOTELINE_ID,")
				.append("\n       QTYREWASH,")
				.append("\n       QTYNEWITEM,")
				.append("\n       QTYREPAIRNEEDEDCOG,")
				.append("\n       QTYREWASHNEEDEDCOG,")
				.append("\n       QTYRAGGINGNEEDEDCOG,")
				.append("\n       SYSTEMUSER_ID,")
				.append("\n       TIMESTAMP")
				.append("\n  from PACKINGNOTELINESPECIAL")
				.append("\n where PACKINGNOTELINE_ID = ? ").toString();
	}
	
	/**
	 * Eight columns, so getParams is called with 8; changing the column list means changing this
	 * count and the bind order in createOrStore.
	 */
	private static String getSQLInsert(){
		return new StringBuilder()
				.append(" insert into PACKINGNOTELINESPECIAL")
				.append("\n  (PACKINGNOTELINE_ID,")
				.append("\n   QTYREWASH,")
				.append("\n   QTYNEWITEM,")
				.append("\n   QTYREPAIRNEEDEDCOG,")
				.append("\n   QTYREWASHNEEDEDCOG,")
				.append("\n   QTYRAGGINGNEEDEDCOG,")
				.append("\n   SYSTEMUSER_ID,")
				.append("\n   TIMESTAMP)")
				.append("\nvalues")
				.append("\n  (" + getParams(8) + ")").toString();
	}
	
	/**
	 * Seven set parameters followed by the key as parameter 8, matching the update path of
	 * createOrStore.
	 */
	private static String getSQLUpdate(){
		return new StringBuilder()
				.append(" update PACKINGNOTELINESPECIAL")
				.append("\n   set QTYREWASH           = ?,")
				.append("\n       QTYNEWITEM          = ?,")
				.append("\n       QTYREPAIRNEEDEDCOG  = ?,")
				.append("\n       QTYREWASHNEEDEDCOG  = ?,")
				.append("\n       QTYRAGGINGNEEDEDCOG = ?,")
				.append("\n       SYSTEMUSER_ID       = ?,")
				.append("\n       TIMESTAMP           = ?")
				.append("\n where PACKINGNOTELINE_ID = ? ").toString();
	}	
	
	private static String getSQLDelete(){
		return new StringBuilder()
				.append(" delete from PACKINGNOTELINESPECIAL")
				.append("\n where PACKINGNOTELINE_ID = ? ").toString();
	}
	
	
	/**
	 * Holds the row lock until the surrounding transaction ends.
	 */
	private static String getLockAndGetUpdateInfo(){
		return new StringBuilder()
		.append(" select SYSTEMUSER_ID, TIMESTAMP")
		.append("\n  from PACKINGNOTELINESPECIAL")
		.append("\n where PACKINGNOTELINE_ID = ?")
		.append("\n   for update ")
		.toString();
	}
}
