/*
 * Reads and writes rows of PACKINGNOTELINEPERDELSCHEME, each linking one packing note line to one
 * delivery scheme and keyed by that pair of IDs, with a start date, a quantity to be delivered and
 * a delivered quantity. The insert, update and delete texts go to the PDPOChild constructor, and
 * the single-row select goes into LOAD. loadAll and load read rows. create and store both route
 * through createOrStore, which binds parameters by position in the order of those texts. Two extra
 * queries check whether a pair exists and overwrite only the delivered quantity.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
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
public class PDPackingNoteLinePerDelScheme 
									extends PDPOChild<PackingNoteLinePerDelScheme>{
	
	/**
	 * Selects every row for one packing note line; the columns are read back by position, so their
	 * order must stay as listed.
	 */
	private static final String LOAD_ALL = 
"select packingnoteline_id, deliveryscheme_id, startdate, tobedeliveredqty, deliveredqty, systemuser_id, timestamp "+
"  from packingnotelineperdelscheme where packingnoteline_id = ? ";
	
	
	/**
	 * The update and delete texts match on both IDs, so a row is identified by the line and scheme
	 * pair rather than by a single ID.
	 */
	public PDPackingNoteLinePerDelScheme(){
		super("insert into PACKINGNOTELINEPERDELSCHEME "+
			  "(packingnoteline_id, deliveryscheme_id, startdate, tobedeliveredqty, deliveredqty, systemuser_id, timestamp) "+
			  "values (?, ?, ?, ?, ?, ?, ?)",

			  "update PACKINGNOTELINEPERDELSCHEME "+
					  "set startdate = ?, tobedeliveredqty = ?, deliveredqty = ?,  "+
					  "\tsystemuser_id = ?, timestamp = ?   "+
					  "where packingnoteline_id = ? and deliveryscheme_id = ?",
				
			  "delete from PACKINGNOTELINEPERDELSCHEME where packingnoteline_id = ? and deliveryscheme_id = ?");
			
			// Same columns as LOAD_ALL but narrowed to one line and scheme pair, for load.
			LOAD =  "select packingnoteline_id, deliveryscheme_id, startdate, tobedeliveredqty, deliveredqty, systemuser_id, timestamp "+
					"from PACKINGNOTELINEPERDELSCHEME "+
					"where packingnoteline_id = ? and deliveryscheme_id = ? ";
	}
	
	
	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		// The connection comes from Transaction and is not closed here; only the statement and
		// result set are released.
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList pnLines =  new ArrayList();

		try{
			stmtLoadAll = con.prepareStatement(LOAD_ALL);
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();

			while(rs.next()){
				// The line and scheme are rebuilt as objects holding only their IDs; their other
				// fields are not loaded.
				PackingNoteLinePerDelScheme obj = new PackingNoteLinePerDelScheme();
				
				obj.setPackingNoteLine(new PackingNoteLine(rs.getLong(1)));
				obj.setDeliveryScheme(new DeliveryScheme(rs.getLong(2)));
				obj.setStartDate(rs.getDate(3));
				obj.setToBeDeliveredQty(rs.getInt(4));
				obj.setDeliveredQty(rs.getInt(5));
				obj.setSystemUserID(rs.getLong(6));
				obj.setTimestamp(rs.getTimestamp(7));
				
				pnLines.add(obj);
			}
			
		}catch(Exception e){
			// If ExceptionHandlerServer.handle returns instead of throwing, the rows gathered
			// before the failure are still returned.
			ExceptionHandlerServer.handle(e);
		}finally{
			try{
				if(stmtLoadAll != null) stmtLoadAll.close();
				DbUtils.close(rs);
			}catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}
		return pnLines;
	}
	
	
	/**
	 * The caller must have set both the packing note line and the delivery scheme on po, because
	 * their IDs form the lookup key; the other fields are filled in place.
	 */
	@Override
	public void load(PackingNoteLinePerDelScheme po) throws ServerArchipelException{
		
		PackingNoteLinePerDelScheme obj = po;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try{
			stmt = con.prepareStatement(LOAD);
			stmt.setLong(1, obj.getPackingNoteLine().getID());
			stmt.setLong(2, obj.getDeliveryScheme().getID());

			rs = stmt.executeQuery();
			// An empty result is turned into an SQLException with vendor code 1403, so a missing
			// row goes through the same handler as a database error.
			if (!rs.next()) throw new SQLException("","",1403);

			obj.setStartDate(rs.getDate(3));
			obj.setToBeDeliveredQty(rs.getInt(4));
			obj.setDeliveredQty(rs.getInt(5));
			obj.setSystemUserID(rs.getLong(6));
			obj.setTimestamp(rs.getTimestamp(7));

		}
		catch(SQLException sqle){
			ExceptionHandlerServer.handle(sqle);
		}finally{
			DbUtils.close(rs,stmt);
		}
	}
	
	
	
	/**
	 * Binds by position. On create the slots are 1 line ID, 2 scheme ID, 3 start date, 4
	 * to-be-delivered, 5 delivered, 6 user, 7 timestamp. On update they are 1 start date through 5
	 * timestamp, then 6 line ID and 7 scheme ID for the where clause.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
		// The key is the pair of IDs, so no generated ID is read back and 0 is returned for both
		// operations.
		long id = 0L;
		int index = 1;
		
		PackingNoteLinePerDelScheme obj = (PackingNoteLinePerDelScheme)po;
		
		if(createOperation){
			// The parent ID, not obj.getPackingNoteLine(), supplies the line key on insert.
			stmt.setLong(index++, parentID);
			stmt.setLong(index++, obj.getDeliveryScheme().getID());
		}
		  //	startdate, tobedeliveredqty, deliveredqty, systemuser_id, timestamp
		stmt.setDate(index++, obj.getStartDate());
		stmt.setLong(index++, obj.getToBeDeliveredQty());
		stmt.setInt(index++, obj.getDeliveredQty());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is the server clock at write time; any timestamp on obj is ignored.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		
		if(!createOperation){ 
			stmt.setLong(index++, obj.getPackingNoteLine().getID());
			stmt.setLong(index++, obj.getDeliveryScheme().getID());
		}
		
		int rows = stmt.executeUpdate();
		
		// An update that matches no row raises code 1403, so a row deleted in the meantime is
		// reported rather than ignored.
		if(!createOperation && rows == 0){
			throw new SQLException("","",1403); // row no longer exists
		}
		else return id;
		
	}
	

	@Override
	public long create(PreparedStatement stmt, long parentID, PackingNoteLinePerDelScheme po, long sysUserID) throws SQLException {	
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}

	
	@Override
	public void store(PreparedStatement stmt, long parentID, PackingNoteLinePerDelScheme po, long sysUserID) throws SQLException {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	
	@Override
	protected String getErrorMessage(PersistentObject po){
		return po.toString();
	}
	
	/**
	 * The parent is the packing note line, so its ID groups these rows under it.
	 */
	@Override
	protected long getParentID(PersistentObject po){
		PackingNoteLinePerDelScheme obj = (PackingNoteLinePerDelScheme)po;
		return obj.getPackingNoteLine().getID();
	}

	/**
	 * Returns true when at least one row has this line and scheme pair.
	 */
	public boolean existsPackingNoteLinePerDelivScheme(long packingnoteID, long delivSchemeID) throws ServerArchipelException{
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;    
	  
	  try{
	    String sql = "  select 1 "+
	                 "    from packingnotelineperdelscheme pnlds "+
	                 "   where pnlds.packingnoteline_id = ? "+
	                 "     and pnlds.deliveryscheme_id = ? ";
	    stmt = con.prepareStatement(sql);
	    stmt.setLong(1, packingnoteID);
	    stmt.setLong(2, delivSchemeID);
	    
	    rs = stmt.executeQuery();
	    
	    return rs.next() ;
	  }catch(Exception e){
	    ExceptionHandlerServer.handle(e);
	    // If handle returns after a failure, the caller sees false, the same result as no row.
	    return false;
	  }finally{
	    DbUtils.close(rs, stmt);
	  }
	}
	
	//used for BPA delivery:
	public void updatePackingNoteLinePerDeliverySchemeForBPADelivery(long packingNoteLineID
	                                                                ,long deliverySchemeID
	                                                                ,int deliveredQuantity) throws ServerArchipelException{
	  // Changes only the delivered quantity, the user and the timestamp; the start date and the
	  // to-be-delivered quantity keep their values.
	  Connection con = Transaction.getConnection();
	  PreparedStatement stmt = null;
	  int index = 1;
	  
	  try{
	    String sql = "update PACKINGNOTELINEPERDELSCHEME PNLPDS\r\n" + 
	        "   set PNLPDS.DELIVEREDQTY  = ?,\r\n" + 
	        "       PNLPDS.SYSTEMUSER_ID = ?,\r\n" + 
	        "       PNLPDS.TIMESTAMP     = ?\r\n" + 
	        " where PNLPDS.PACKINGNOTELINE_ID = ?\r\n" + 
	        "   and PNLPDS.DELIVERYSCHEME_ID = ?";
	    stmt = con.prepareStatement(sql);
	    stmt.setInt(index++, deliveredQuantity);
	    // The user ID comes from the current session's profile, not from a parameter.
	    stmt.setLong(index++, getSession().getSysUserProfile().getID());
	    stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
	    
	    stmt.setLong(index++, packingNoteLineID);
	    stmt.setLong(index, deliverySchemeID);
	    
	    // The number of affected rows is not checked, so a missing pair updates nothing and raises
	    // no error.
	    stmt.executeUpdate();
	  }catch(Exception e){
	    ExceptionHandlerServer.handle(e);
	  } finally{
	    DbUtils.close(stmt);
	  }
	  
	}
}
