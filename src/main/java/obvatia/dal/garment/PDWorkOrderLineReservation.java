/*
 * Reads and writes reservation rows that tie a work order line to a stock reservation per grade,
 * keyed by work order line, stock type, stock reservation per grade and sequence number. The
 * constructor fills the inherited SQL templates, and the overridden hooks (loadInfo, create,
 * store, getCollection, getDBColumnByProperty) bind parameters in exactly the placeholder order of
 * those templates. Each method takes its connection from Transaction.getConnection, so all work
 * runs in the caller's transaction, and each method closes only the statements and result sets it
 * opened. Further queries answer existence checks, sums and grade lists, lock a line's
 * reservations with SELECT FOR UPDATE, and batch updates or deletes by full key.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.bl.product.Product;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * A reservation row is identified by four columns, so every single-row statement here binds work
 * order line, stock type, stock reservation per grade and sequence number, in the order its SQL
 * names them.
 */
@Repository
public class PDWorkOrderLineReservation extends PersistenceDelegate<WorkOrderLineReservation> {

	public PDWorkOrderLineReservation() {
		super();
		// CREATE lists the key columns first and then quantity, user and timestamp, while STORE
		// sets those three first and puts the key in its WHERE clause; createOrStore depends on
		// this ordering.
		CREATE = "insert into WORKORDERLINERESERVATION (workorderline_id, stocktype, stockreservationpergrade_id, sequencenumber, quantity, systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?, ?)";
		STORE = "update WORKORDERLINERESERVATION set QUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?   where WORKORDERLINE_ID = ? and STOCKTYPE = ? and STOCKRESERVATIONPERGRADE_ID = ? and SEQUENCENUMBER = ? ";
		LOAD = "select quantity, systemuser_id, timestamp   from WORKORDERLINERESERVATION where workorderline_id = ? and stocktype = ? and stockreservationpergrade_id = ? and sequencenumber = ? ";
		// REMOVE leaves out SEQUENCENUMBER, so it deletes every sequence for one line, stock type
		// and reservation combination; REMOVE_PK below targets exactly one row.
		REMOVE = "delete from WORKORDERLINERESERVATION where WORKORDERLINE_ID = ? and STOCKTYPE = ? and STOCKRESERVATIONPERGRADE_ID = ?";
	}
	
	private final String REMOVE_PK = "delete from WORKORDERLINERESERVATION where WORKORDERLINE_ID = ? and STOCKTYPE = ? and STOCKRESERVATIONPERGRADE_ID = ? and SEQUENCENUMBER = ? ";

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		WorkOrderLineReservation workorderlinereservation = null;
		try {
			// The constant 0=0 condition lets any criteria be appended with a leading AND without
			// checking whether a WHERE already exists.
			String sqlStatement = "SELECT WORKORDERLINE_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QUANTITY, SYSTEMUSER_ID, TIMESTAMP, SEQUENCENUMBER FROM WORKORDERLINERESERVATION WHERE 0=0 ";
			
			// --- buildCursor 
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			
			stmt = con.prepareStatement(sqlStatement);
			// Parameters are bound only when getSQLWhere produced a clause, because the base
			// statement has no placeholders of its own.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			
			rs = stmt.executeQuery();
			// The driver's fetch size serves only as the starting capacity of the list; the list
			// still grows to hold every row.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				workorderlinereservation = new WorkOrderLineReservation();
				// Columns are read by position, so the index sequence must follow the SELECT list,
				// in which STOCKRESERVATIONPERGRADE_ID comes before STOCKTYPE.
				workorderlinereservation.setWorkOrderLineID(rs.getLong(index++));
				workorderlinereservation.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(index++)));
				// The referenced StockReservationPerGrade is passed to genericLoadInfo row by row,
				// which adds one call for every row returned.
				genericLoadInfo(workorderlinereservation.getStockReservationPerGrade());
				workorderlinereservation.setStocktype(rs.getInt(index++));
				workorderlinereservation.setQuantity(rs.getLong(index++));
				workorderlinereservation.setSystemUserID(rs.getLong(index++));
				workorderlinereservation.setTimestamp(rs.getTimestamp(index++));
				workorderlinereservation.setSequenceNumber(rs.getLong(index++));

				al.add(workorderlinereservation);
			}

		}
		
		catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Returns the next sequence number for a work order line. The sequence is counted per line,
	 * not per stock type or reservation, so it stays unique within the whole line. With sequences
	 * 1, 2 and 5 the result is 6.
	 */
	public long getLastFreeSequence(long woID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long maxSeq = 0;
		try {
			String sqlStatement = "SELECT MAX(SEQUENCENUMBER) FROM WORKORDERLINERESERVATION WHERE WORKORDERLINE_ID = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, woID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// MAX returns SQL NULL when the line has no reservations, and JDBC getLong turns
				// that into 0, so the first reservation of a line gets sequence 1.
				maxSeq = rs.getLong(1);
			}
			
		}
		
		catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return maxSeq + 1;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WorkOrderLineReservation po) throws SQLException {
		WorkOrderLineReservation workorderlinereservation = po;
				
		int idx = 1;
		stmt.setLong(idx++, workorderlinereservation.getWorkOrderLineID());
		stmt.setInt(idx++, workorderlinereservation.getStocktype());
		stmt.setLong(idx++, workorderlinereservation.getStockReservationPerGrade().getID());
		stmt.setLong(idx++, workorderlinereservation.getSequenceNumber());
	
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (rs.next()) {
				idx=1;
				workorderlinereservation.setQuantity(rs.getLong(idx++));
				workorderlinereservation.setSystemUserID(rs.getLong(idx++));
				workorderlinereservation.setTimestamp(rs.getTimestamp(idx++));
			} else {
				// Row no longer exists: signal "not found"
				throw (new SQLException("", "", 1403));
			}
		} finally {
			DbUtils.close(rs);
		}
		
	}

	/**
	 * Serves both insert and update. In create mode stmt must come from CREATE and in store mode
	 * from STORE, because the key values are bound before or after the data columns to suit each
	 * template.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		
		int index = 1;
		WorkOrderLineReservation workorderlinereservation = (WorkOrderLineReservation)po;
		if (createOperation) {
			stmt.setLong(index++, workorderlinereservation.getWorkOrderLineID());
			stmt.setInt(index++, workorderlinereservation.getStocktype());
			stmt.setLong(index++, workorderlinereservation.getStockReservationPerGrade().getID());
			stmt.setLong(index++, workorderlinereservation.getSequenceNumber());
		}
		stmt.setLong(index++, workorderlinereservation.getQuantity());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is always the current server time, not the object's timestamp
		// field, and the object itself is not updated with it.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		
		if (!createOperation) {
			stmt.setLong(index++, workorderlinereservation.getWorkOrderLineID());
			stmt.setInt(index++, workorderlinereservation.getStocktype());
			stmt.setLong(index++, workorderlinereservation.getStockReservationPerGrade().getID());
			stmt.setLong(index++, workorderlinereservation.getSequenceNumber());
		}

		int rows = stmt.executeUpdate();
		// An update that matched no row raises the same SQLException, vendor code 1403, that
		// loadInfo raises for a missing row; an insert has no such check.
		if (!createOperation && rows==0) {
			throw (new SQLException("", "", 1403));
		}
		
		// Returns 0 in both modes; the key is taken entirely from the object, so no generated id
		// is reported back.
		return 0;
	}

	@Override
	public long create(PreparedStatement stmt, WorkOrderLineReservation po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);	
	}

	@Override
	public void store(PreparedStatement stmt, WorkOrderLineReservation po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);	
	}
	
	/**
	 * Deletes all sequence numbers of the given line, stock type and reservation at once; deleting
	 * nothing is not reported.
	 */
	public void removeWorkOrderLineReservation(long workOrderLineID, int stocktype, long stockReservationID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		try {

			stmt = con.prepareStatement(REMOVE);

			stmt.setLong(1, workOrderLineID);
			stmt.setInt(2, stocktype);
			stmt.setLong(3, stockReservationID);
			stmt.executeUpdate();
		}

		catch (SQLException e) {

			ExceptionHandlerServer.handle(e);
		}

		finally {
			DbUtils.close(stmt);
		}
	}


	/**
	 * Deletes exactly one row by full key. A delete that matches nothing is only written to the
	 * log, so callers go on without an exception.
	 */
	public void removeWorkOrderLineReservation(long workOrderLineID, int stocktype, long stockReservationID, long seqNr) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		try {

			stmt = con.prepareStatement(REMOVE_PK);

			stmt.setLong(1, workOrderLineID);
			stmt.setInt(2, stocktype);
			stmt.setLong(3, stockReservationID);
			stmt.setLong(4, seqNr);

			int rows = stmt.executeUpdate();
			if (rows==0) {
				ExceptionHandlerServer.addToLog("remove : no rows found " + workOrderLineID + " " +  stocktype + " " + stockReservationID + " " + seqNr);
			}
		}

		catch (SQLException e) {

			ExceptionHandlerServer.handle(e);
		}

		finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Unlike most methods here, SQLException from loadInfo is not handled but propagated, so the
	 * caller receives the not-found exception directly. The statement is closed here; the
	 * connection belongs to the transaction.
	 */
	public void loadInfoWithCheck(WorkOrderLineReservation obj) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(LOAD);
			loadInfo(stmt, obj);
		}
		finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Loads and locks every reservation of a work order line together with its stock reservation
	 * per grade, the grade priority, the stock definition item, its stock room and product, and
	 * stock quantity data. With summarizeQtyNonUnique each reservation yields one row whose
	 * QTYNONUNIQUE is the sum over its STOCKQUANTITY rows and whose location is the highest
	 * location id. Without it, the outer join yields one row per STOCKQUANTITY row, so one
	 * reservation can appear several times with different quantities and locations.
	 */
	public ArrayList<WorkOrderLineReservation> lockAllWorkOrderlineReservation(long workOrderLineID, boolean summarizeQtyNonUnique) throws ServerArchipelException {
        
        	Connection con = Transaction.getConnection();
        	
        	PreparedStatement stmt = null;
        	ResultSet rs = null;
        	ArrayList<WorkOrderLineReservation> result = new ArrayList<>();
        
        	try 
        	{
            	String sqlStatement = 
            			"select WOR.STOCKRESERVATIONPERGRADE_ID, WOR.STOCKTYPE, WOR.QUANTITY, "
            			+ " WOR.SYSTEMUSER_ID, WOR.TIMESTAMP, SRG.QUALITYGRADE_ID, SRG.QTYUNIQUERESERVED, SRG.QTYNONUNIQUERESERVED, SRG.QTYUNIQUEWIITHMODIFRESERVED, "
            			+ "SRG.QTYUNIQUEORDERED, SRG.QTYNONUNIQUEORDERED, SRG.SYSTEMUSER_ID, SRG.TIMESTAMP, "
            			+ "SRG.STOCKDEFINITIONPERITEM_ID, SDI.STOCKROOM_ID, QG.PRIORITY , WOR.SEQUENCENUMBER, SDI.PRODUCT_ID, "
            			+ "SRG.QTYNONUNIQUEORDEREDDIRECTISSUE, SRG.QTYUNIQUEORDEREDDIRECTISSUE ";
            	
            	if(summarizeQtyNonUnique)
            	{
                	// Correlated subqueries keep one row per reservation while still summarising
                	// all stock quantity rows. For quantities 3 and 4 at locations 10 and 12, the
                	// row carries 7 and location 12.
                	sqlStatement += ", (SELECT sum(SQ.QTYNONUNIQUE) from STOCKQUANTITY SQ where SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID ) , (SELECT max(SQ.STOCKROOMLOCATION_ID) from STOCKQUANTITY SQ where SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID ) ";
            	}
            	else
            	{
            		sqlStatement += ", SQ.QTYNONUNIQUE, SQ.STOCKROOMLOCATION_ID ";
            	}
            	// SRG must stay last in this comma list: the explicit LEFT OUTER JOIN binds more
            	// tightly than the commas and only reaches the table directly before it, so its ON
            	// clause can refer only to SRG.
            	sqlStatement += "from WORKORDERLINERESERVATION WOR, QUALITYGRADE QG, STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRG ";
                if(!summarizeQtyNonUnique){
            	sqlStatement += " left outer join STOCKQUANTITY SQ on SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID ";
                }
            	sqlStatement += " where WOR.WORKORDERLINE_ID = ? and WOR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID "
                        +"and SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID and SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID ";
            	
            	if(summarizeQtyNonUnique)
            	{
            		// The summary mode sorts by stock type, then grade priority, then sequence,
            		// while the detail mode sorts by sequence first; callers that consume the
            		// reservations in list order depend on this.
            		sqlStatement += " order by WOR.STOCKTYPE, QG.PRIORITY, WOR.SEQUENCENUMBER, WOR.STOCKRESERVATIONPERGRADE_ID DESC ";
            	}
            	else
            	{
            		sqlStatement += " order by WOR.SEQUENCENUMBER, WOR.STOCKTYPE, WOR.STOCKRESERVATIONPERGRADE_ID DESC ";
            	}            		
            	/** Lock the rows ...*/
            	sqlStatement += " for update of WOR.WORKORDERLINE_ID, SRG.STOCKRESERVATIONPERGRADE_ID " + (!summarizeQtyNonUnique ? ", SQ.QTYNONUNIQUE " : "");
            	
            	stmt = con.prepareStatement(sqlStatement);            	
            	stmt.setLong(1, workOrderLineID);
       
        	    rs = stmt.executeQuery();
        	    while (rs.next())
        	    {
        	        int idx = 1;
        	        WorkOrderLineReservation wolr = new WorkOrderLineReservation();
        	        // The work order line id comes from the parameter, because the SELECT list
        	        // does not include it.
        	        wolr.setWorkOrderLineID(workOrderLineID);
        	        wolr.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(idx++)));
        	        wolr.setStocktype(rs.getInt(idx++));
        	        wolr.setQuantity(rs.getLong(idx++));
        	        // SYSTEMUSER_ID and TIMESTAMP appear twice in the SELECT list, first for WOR
        	        // and then for SRG, so reading by position is the only thing that tells them
        	        // apart.
        	        wolr.setSystemUserID(rs.getLong(idx++));
        	        wolr.setTimestamp(rs.getTimestamp(idx++));
        	        
        	        wolr.getStockReservationPerGrade().setQualityGrade(new QualityGrade(rs.getLong(idx++)));
        	        wolr.getStockReservationPerGrade().setQtyUniqueReserved(rs.getLong(idx++));
        	        wolr.getStockReservationPerGrade().setQtyNonUniqueReserved(rs.getLong(idx++));
        	        wolr.getStockReservationPerGrade().setQtyUniqueWithModifReserved(rs.getLong(idx++));
        	        wolr.getStockReservationPerGrade().setQtyUniqueOrdered(rs.getLong(idx++));
        	        wolr.getStockReservationPerGrade().setQtyNonUniqueOrdered(rs.getLong(idx++));
        	        wolr.getStockReservationPerGrade().setSystemUserID(rs.getLong(idx++));
        	        wolr.getStockReservationPerGrade().setTimestamp(rs.getTimestamp(idx++));
        	        
        	        wolr.getStockReservationPerGrade().setStockDefinitionPerItem(new StockDefinitionPerItem(rs.getLong(idx++)));
        	        wolr.getStockReservationPerGrade().getStockDefinitionPerItem().setStockRoom(new StockRoom(rs.getLong(idx++)));
        	        wolr.getStockReservationPerGrade().getQualityGrade().setPriority(rs.getInt(idx++));        	        
        	        wolr.setSequenceNumber(rs.getLong(idx++));
        	        
                    wolr.getStockReservationPerGrade().getStockDefinitionPerItem().setProduct(new Product(rs.getLong(idx++)));
                    
                    wolr.getStockReservationPerGrade().setQtyNonUniqueOrderedDirectIssue(rs.getLong(idx++));
                    wolr.getStockReservationPerGrade().setQtyUniqueOrderedDirectIssue(rs.getLong(idx++));
                    
                    StockRoomLocation firstLocation = null;        	            	       	       
           	        // When no STOCKQUANTITY row exists, the outer join or the subqueries yield
           	        // NULL, which getLong reads as 0; such a reservation gets a non-unique
           	        // quantity of 0 and a first location with id 0.
           	        wolr.getStockReservationPerGrade().setQtyNonUnique(rs.getLong(idx++));
           	     firstLocation = new StockRoomLocation((rs.getLong(idx)));
           	     wolr.getStockReservationPerGrade().setFirstLocation(firstLocation);
                    
                    result.add(wolr);
        	    }
	        }
        
	        catch (SQLException e)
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
	 * True when any reservation exists on a line of the work order whose ordered minus cancelled
	 * quantity is above 0 and whose approval status equals the fixed value bound below. The
	 * reservation's own quantity is not tested.
	 */
	public boolean existWorkOrderlineReservationWithQty(long workOrderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement = " select 1  \n"
	+" from WORKORDERLINE WOL, WORKORDERLINERESERVATION WOLR \n " 
	+" where WOL.WORKORDER_ID=? \n"
	+	" and WOL.WORKORDERLINE_ID= WOLR.WORKORDERLINE_ID \n"
	+" and (WOL.QUANTITYORDERED - WOL.QUANTITYCANCELLED) >0 \n" 
	+" and WOL.APPROVALSTATUS=? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;

			stmt.setLong(index++, workOrderID);
			stmt.setInt(index++, 2);
    	    rs = stmt.executeQuery();
			return rs.next();
		}
		catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	/**
	 * True as soon as any line of the work order has at least one reservation, whatever its
	 * quantity or status.
	 */
	public boolean existsWorkOrderlineReservationForWorkOrder(long workOrderID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement = "select 1\n" + 
					"  from WORKORDERLINERESERVATION WOLR\n" + 
					"  join WORKORDERLINE WOL\n" + 
					"    on WOLR.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n" + 
					" where WOL.WORKORDER_ID = ?";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, workOrderID);
    	    rs = stmt.executeQuery();
			return rs.next();
		}
		catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	/**
	 * True when the work order line has at least one reservation row of any stock type.
	 */
	public boolean existsWorkOrderlineReservation(long workOrderLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement = "select WOR.STOCKRESERVATIONPERGRADE_ID from WORKORDERLINERESERVATION WOR where WOR.WORKORDERLINE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, workOrderLineID);
			rs = stmt.executeQuery();
			
			return rs.next();
		}
		catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Finds a reservation of the given line and stock type whose stock definition item uses a size
	 * definition listed as an alternative of sizeDefID, for the given product, where PRODUCTSIZE
	 * also links that product to sizeDefID.
	 */
	public boolean existsWorkOrderlineReservationForAlternativeSize(long sizeDefID, long productID, int stockType, long workOrderLineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement = " SELECT WOR.WORKORDERLINE_ID " + 
			" FROM WORKORDERLINERESERVATION WOR, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI " +
			" , ALTERNATIVESIZEDEFINITION ASD, SIZEDEFINITION SD, PRODUCTSIZE PS " + 
			" WHERE WOR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID " +
			"   AND SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID " +
			"   AND ASD.ALTERNATIVESIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID " +
			"  AND ASD.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID " + 
			"    AND PS.SIZEDEFINITION_ID = ASD.SIZEDEFINITION_ID  " +
			"   AND PS.PRODUCT_ID = SDI.PRODUCT_ID  "+ 
			"  AND WOR.STOCKTYPE = ? " +
			"   AND WOR.WORKORDERLINE_ID = ? "+
			"   AND ASD.SIZEDEFINITION_ID = ? " + 
			"   AND SDI.PRODUCT_ID = ?  "; 
			
			stmt = con.prepareStatement(sqlStatement);

			int index = 1; 
			// The bind order (stock type, line, size, product) follows the placeholder order in
			// the WHERE clause, not the order of the method parameters.
			stmt.setInt(index++, stockType);
    	    stmt.setLong(index++, workOrderLineID);
			stmt.setLong(index++, sizeDefID);
			stmt.setLong(index++, productID);
			
			rs = stmt.executeQuery();

			if(!rs.next()) {
				return false;
			}
			// The returned column equals the bound line id, so the result is true only when a row
			// matches and workOrderLineID is above 0; a line id of 0 gives false even with
			// matching rows.
			return (rs.getLong(1) > 0);
		}
		catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
    
    /**
     * Reads sizeDefID, productID, stockType and workOrderLineID from conditions in sc and checks
     * for a reservation whose stock definition item has exactly that size definition. Unlike the
     * alternative-size check, no ALTERNATIVESIZEDEFINITION mapping is involved.
     */
    public boolean existsWorkOrderlineReservation(SelectionCriteria sc) throws ServerArchipelException {
	    if(sc == null) {
	        return false;
	    }
        SelectionCriteria.ConditionObject co = sc.getConditionForField("sizeDefID");
        long sizeDefID = (long)co.getValue();
        co = sc.getConditionForField("productID");
        long productID = (long)co.getValue();
        co = sc.getConditionForField("stockType");
        int stockType = (int)co.getValue();
        co = sc.getConditionForField("workOrderLineID");
        long workOrderLineID = (long)co.getValue();

		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
         
		try {
			String sqlStatement = 
				"select WOR.WORKORDERLINE_ID "+ 
				"from WORKORDERLINERESERVATION WOR, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI "+
				"where WOR.WORKORDERLINE_ID = ? and WOR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID and WOR.STOCKTYPE = ? and SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID "+ 
				"and SDI.SIZEDEFINITION_ID = ? and SDI.PRODUCT_ID = ?  " ; 
			
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
	        stmt.setLong(index++, workOrderLineID);
			stmt.setInt(index++, stockType);
			stmt.setLong(index++, sizeDefID);
			stmt.setLong(index++, productID);
			
		    rs = stmt.executeQuery();

			if(!rs.next()) {
				return false;
			}
			return (rs.getLong(1) > 0);
		}
		catch (SQLException e)
	    {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public ArrayList getWorkOrderlineReservationsGrade(long workOrderLineID) throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList result = new ArrayList();
        
        try {
            // The description subselect brings its own placeholder, which comes before the WHERE
            // clause in the text, so the language id is bound as parameter 1 and the line id as
            // parameter 2.
            String sqlStatement = "SELECT DISTINCT Q.QUALITYGRADE_ID, Q.CODE, " + getCFsDescriptionSubSelect("Q.QUALITYGRADE_ID", "QUALITYGRADE")
                    + " FROM WORKORDERLINERESERVATION WOLR,STOCKRESERVATIONPERGRADE SRG, "
                    + "QUALITYGRADE Q WHERE WOLR.WORKORDERLINE_ID = ? AND WOLR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID "
                    + "AND SRG.QUALITYGRADE_ID = Q.QUALITYGRADE_ID ";
            
            stmt = con.prepareStatement(sqlStatement);
            
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, workOrderLineID);
            
            rs = stmt.executeQuery();
            
            // DISTINCT returns each quality grade once, however many reservations of the line use
            // it; descriptions are filled for the session's current language only.
            while (rs.next()) {
                QualityGrade qg = new QualityGrade(rs.getLong(1));
                qg.setCode(rs.getString(2));
                qg.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(3));
                
                result.add(qg);
            }
        }
        
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }
	
	/**
	 * Sums reserved quantity for one stock reservation per grade over work order lines that join
	 * to a REASONCODE row; lines with no matching reason code are left out by the inner join.
	 */
	public long getQtyReservedForSRPG(long srpgID, SelectionCriteria sc) throws ServerArchipelException {
			String sqlString = " SELECT SUM(WOLR.QUANTITY) "
			+ "FROM WORKORDERLINERESERVATION WOLR, WORKORDERLINE WOL, REASONCODE RC "
			+ "WHERE WOL.WORKORDERLINE_ID = WOLR.WORKORDERLINE_ID "
			+ "AND RC.REASONCODE_ID = WOL.REASONCODE_ID " ;
								
			if(sc == null) {
				sc = new SelectionCriteria();
			}
			// The reservation condition is added to the criteria object the caller passed in, so
			// that object keeps the condition after the call; callers reusing sc will see it.
			sc.addCondition("WOLR.STOCKRESERVATIONPERGRADE_ID", 1, Long.valueOf(srpgID), 9);
			
	        return ABSNumberUtils.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), 0);			
	}

    /**
     * @see obvatia.dal.PersistenceDelegate#getDBColumnByProperty(java.lang.String)
     */
    @Override
    public String getDBColumnByProperty(String property) {
	// Maps only four properties to columns; any other name, sequenceNumber included, throws
	// IllegalArgumentException.
	if (property.equals("workOrderLineID")) {
	    return "WORKORDERLINE_ID";
	}
	if (property.equals("stockReservationPerGradeID")) {
	    return "STOCKRESERVATIONPERGRADE_ID";
	}
	if (property.equals("stocktype")) {
	    return "STOCKTYPE";
	}
	if (property.equals("quantity")) {
	    return "QUANTITY";
	}
	throw new IllegalArgumentException("Wrong property : " + property);
    }	

	public int getQuantityReservedPerWOL(long workOrderLineID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		ResultSet rs = null;

		try{
			// SUM without GROUP BY always returns exactly one row, holding NULL when the line has
			// no reservations, and getInt reads that NULL as 0.
			String sqlStatement = " SELECT SUM(WOLR.QUANTITY) "
			+ " FROM WORKORDERLINERESERVATION WOLR "
			+ " WHERE WOLR.WORKORDERLINE_ID = ? ";	

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workOrderLineID);

			rs = stmt.executeQuery();

			if (!rs.next())
			{
				return 0;
			}

			return rs.getInt(1);

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(rs, stmt);
		}

		return 0;
	}
	

	/**
	 * Removes the reservations of every work order line that points at this stock reservation per
	 * grade. Failures are only logged, which is why the method declares no checked exception.
	 */
	public void deleteWorkOrderLineReservationForStockReservationPerGradeId(long stockReservationPerGradeId) {
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		
        try {
            String sqlStatement = "delete from WORKORDERLINERESERVATION W where W.STOCKRESERVATIONPERGRADE_ID = ?\n" ;
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, stockReservationPerGradeId);
    	    stmt.executeUpdate();
            
        }
        
        catch (SQLException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        finally {
            DbUtils.close(stmt);
        }
	}
	
	/**
	 * Loads the reservations of many lines in one query and groups them by line id. Lines without
	 * reservations get no map entry rather than an empty list, and only key columns and quantity
	 * are filled.
	 */
	public Map<Long, List<WorkOrderLineReservation>> getWolReservationsForWorkOrderLines(List<Long> workOrderLineIDList) throws ServerArchipelException {
	    
		Map<Long, List<WorkOrderLineReservation>> reservationsPerLine = new HashMap<>();

        PreparedStatement stmt = null;
        Connection con = Transaction.getConnection();
        ResultSet rs = null;
        try {
            String sqlStatement = 
				"select WOLR.WORKORDERLINE_ID, WOLR.STOCKRESERVATIONPERGRADE_ID, WOLR.STOCKTYPE, WOLR.QUANTITY, WOLR.SEQUENCENUMBER\n" + 
				"\tFROM WORKORDERLINERESERVATION WOLR\n"
				+ "where " + prepareConditionsForSqlInSplitted("WOLR.WORKORDERLINE_ID", workOrderLineIDList.size())+"\n";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // One value is bound for each list entry, in list order, matching the placeholders
            // generated for the same list size.
            for(int i=0; i < workOrderLineIDList.size(); i++) {
                stmt.setLong(idx++, workOrderLineIDList.get(i));
            }

            rs = stmt.executeQuery();
            while (rs.next()) {
                int index = 1;
                WorkOrderLineReservation workorderlinereservation = new WorkOrderLineReservation();
                workorderlinereservation.setWorkOrderLineID(rs.getLong(index++));
                workorderlinereservation.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(index++)));
                workorderlinereservation.setStocktype(rs.getInt(index++));
                workorderlinereservation.setQuantity(rs.getLong(index++));
                workorderlinereservation.setSequenceNumber(rs.getLong(index++));

                // computeIfAbsent creates each line's list on its first row, so rows for the same
                // line collect in result order.
                reservationsPerLine.computeIfAbsent(workorderlinereservation.getWorkOrderLineID(), k -> new ArrayList<>()).add(workorderlinereservation);
            }
            
        }
        
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return reservationsPerLine;
	}
	
	/**
	 * Reuses STORE with the same bind order as store. One user id and one timestamp, taken before
	 * the loop, are shared by every row of the batch.
	 */
	public void updateWorkOrderLinesReservationQtyInBatch(List<WorkOrderLineReservation> wolrLines) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(STORE);
			int index = 1;
			long sysUserID = this.getSysUserID();
			Timestamp currentTimestamp = Timestamp.valueOf(LocalDateTime.now());
			for(WorkOrderLineReservation workorderlinereservation : wolrLines) {
				// index is reset for each reservation because every batch entry binds the full
				// parameter list of STORE again.
				index = 1;
				stmt.setLong(index++, workorderlinereservation.getQuantity());
				stmt.setLong(index++, sysUserID);
				stmt.setTimestamp(index++, currentTimestamp);
				
				stmt.setLong(index++, workorderlinereservation.getWorkOrderLineID());
				stmt.setInt(index++, workorderlinereservation.getStocktype());
				stmt.setLong(index++, workorderlinereservation.getStockReservationPerGrade().getID());
				stmt.setLong(index++, workorderlinereservation.getSequenceNumber());
				stmt.addBatch();
			}
			stmt.executeBatch();

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		
	}
	

	
	/**
	 * Deletes each given reservation by its full key with REMOVE_PK, sending all deletes to the
	 * database in one batch.
	 */
	public void deleteWorkOrderLinesReservationInBatch(List<WorkOrderLineReservation> wolrLines) throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        
        PreparedStatement stmt = null;
        try {
        	stmt = con.prepareStatement(REMOVE_PK);
            int index = 1;
            
            for(WorkOrderLineReservation workorderlinereservation : wolrLines) {
            	
                index = 1;
                stmt.setLong(index++, workorderlinereservation.getWorkOrderLineID());
                stmt.setInt(index++, workorderlinereservation.getStocktype());
                stmt.setLong(index++, workorderlinereservation.getStockReservationPerGrade().getID());
                stmt.setLong(index++, workorderlinereservation.getSequenceNumber());
                
        		
        		stmt.addBatch();
        	}

        		stmt.executeBatch();
        		
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
        	DbUtils.close(stmt);
        }
	
	}
	
	
}
