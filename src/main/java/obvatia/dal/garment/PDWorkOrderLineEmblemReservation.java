/*
 * Reads and writes work-order-line emblem reservation rows, each keyed by an emblem line ID plus a
 * stock-reservation-per-grade ID and holding a quantity, the acting user and a timestamp. The
 * constructor stores insert, update, delete, single-row select and lock queries in inherited
 * fields that the single-object methods and batch methods reuse. Create and store share one binder
 * that orders parameters to match either the insert or the update text. Query helpers also sum
 * reserved quantities, build display rows for an emblem line, check whether a work order has any
 * reservation, and gather per-line reservation DTOs. Every statement runs on the connection from
 * Transaction, and SQL errors go to ExceptionHandlerServer.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrderLineEmblemReservation;
import obvatia.bl.issueworkordersinbatch.DTOWoLineEmblemReservations;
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
public class PDWorkOrderLineEmblemReservation extends PersistenceDelegate<WorkOrderLineEmblemReservation> {

	/**
	 * The parameter order of each query here must match the binding code below: LOAD and REMOVE
	 * take emblem line ID then stock reservation ID, STORE takes the three data values first and
	 * the two key values last.
	 */
	public PDWorkOrderLineEmblemReservation() {
		CREATE 				= getSQLInsert();
		STORE 				= getSQLUpdate();
		REMOVE 				= getSQLDelete();
		LOAD 				= getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	
	/**
	 * The base select already ends with the join condition between the reservation and its stock
	 * reservation per grade, so any extra criteria are appended with AND. Rows come back ordered
	 * by the joined table's QTYNONUNIQUE column. The fetch size only sets the list's initial
	 * capacity.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		WorkOrderLineEmblemReservation workOrderLineEmblemReservation = null;
		ArrayList list = null;
		try {
			String sqlStatement = getSQLSelectAll();
			/*Construct the where clause for system and technical parameters*/
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
            stmt = con.prepareStatement(sqlStatement + " order by B.QTYNONUNIQUE ");
			/*Bind the conditions*/
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			list = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				// Columns are read by position in the base select's order: emblem line ID, stock
				// reservation ID, quantity, user ID, timestamp.
				long pkey = rs.getLong(index++);
					workOrderLineEmblemReservation = new WorkOrderLineEmblemReservation(pkey);
					long stockReservationPerGrade_ID = rs.getLong(index++);
					// A NULL stock reservation ID leaves the reference null rather than pointing
					// at an object with ID 0.
					if (rs.wasNull()){
						workOrderLineEmblemReservation.setStockReservationPerGrade(null);
					} else {
						workOrderLineEmblemReservation.setStockReservationPerGrade(new StockReservationPerGrade(stockReservationPerGrade_ID));
					}
					workOrderLineEmblemReservation.setQuantity(rs.getInt(index++));
					workOrderLineEmblemReservation.setSystemUserID(rs.getLong(index++));
					workOrderLineEmblemReservation.setTimestamp(rs.getTimestamp(index++));
					list.add(workOrderLineEmblemReservation);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	@Override
	public void loadInfo(PreparedStatement stmt,
			WorkOrderLineEmblemReservation po) throws Exception {
		// Both key columns are bound from the object, so it must already carry a stock
		// reservation, or getID is called on null.
		int index=1;
		WorkOrderLineEmblemReservation workOrderLineEmblemReservation =po;
		stmt.setLong(index++, workOrderLineEmblemReservation.getID());
		stmt.setLong(index++, workOrderLineEmblemReservation.getStockReservationPerGrade().getID());
		ResultSet rs = null;
		try {
			/*Execute the statement*/
			rs = stmt.executeQuery();
			/*Move to the first (and only) row, in case it was found*/
			if (rs.next()) {
				/*Empty the fields from the row*/
				index =3;
				workOrderLineEmblemReservation.setQuantity(rs.getInt(index++));
				workOrderLineEmblemReservation.setSystemUserID(rs.getLong(index++));
				workOrderLineEmblemReservation.setTimestamp(rs.getTimestamp(index++));
			} else {
				/*If no record was found we throw a java.sql.SQLException as expected from the PersistentObject behavior*/
				throw new SQLException("", "", 1403);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		// The returned ID is always 0, since the key is supplied by the caller and not generated
		// here.
		long id = 0;
		/*Set the query parameters*/
		setCreateOrStoreStatement(stmt, (WorkOrderLineEmblemReservation) po, sysUserID, createOperation);
		/*Execute the statement*/
		int rows = stmt.executeUpdate();
		/*Validate the request execution result*/
		if (!createOperation && rows == 0) {
			/*If no record was found we throw a java.sql.SQLException as expected from the PersistentObject behavior*/
			throw new SQLException("", "", 1403);
		}
		return id;
	}

	/**
	 * Binds parameters for either the insert or the update text. For create the order is ID, stock
	 * reservation ID, quantity, user, now, filling placeholders 1 to 5. For store it is quantity
	 * 1, user 2, now 3, then ID 4 and stock reservation ID 5 for the where clause.
	 */
	private static void setCreateOrStoreStatement(PreparedStatement stmt, WorkOrderLineEmblemReservation reservation, long sysUserID, boolean createOperation) throws SQLException {
		int index = 1;
		if (createOperation) {
			stmt.setLong(index++, reservation.getID());
			// A missing stock reservation is allowed only on create, where it is written as a
			// NUMERIC NULL; the store branch below calls getID on it without a check.
			if (reservation.getStockReservationPerGrade() == null) {
				stmt.setNull(index, Types.NUMERIC);
			} else {
				stmt.setLong(index, reservation.getStockReservationPerGrade().getID());
			}
			// The index is advanced outside the if/else so both branches leave it at 3 for the
			// quantity.
			index++;
		}
		stmt.setInt(index++, reservation.getQuantity());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is the server's current time, not the value held by the object.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation) {
			stmt.setLong(index++, reservation.getID());
			stmt.setLong(index++, reservation.getStockReservationPerGrade().getID());
		}
	}
	
	@Override
	public long create(PreparedStatement stmt, WorkOrderLineEmblemReservation po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, WorkOrderLineEmblemReservation po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	
    private static String getSQLSelectAll() {
        return "select A.WORKORDERLINEEMBLEM_ID, A.STOCKRESERVATIONPERGRADE_ID, " +
               "A.QUANTITY, A.SYSTEMUSER_ID, A.TIMESTAMP from WORKORDERLINEEMBLEMRESERVATION A, STOCKRESERVATIONPERGRADE B where A.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID ";
    }

	private static String getSQLSelectOneRecord() {
		return "select WORKORDERLINEEMBLEM_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP from WORKORDERLINEEMBLEMRESERVATION where WORKORDERLINEEMBLEM_ID = ? and STOCKRESERVATIONPERGRADE_ID = ? ";
	}

	private static String getSQLInsert() {
		return "insert into WORKORDERLINEEMBLEMRESERVATION (WORKORDERLINEEMBLEM_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP ) " +
			      "values ( " +getParams(5) + " )";
	}
	
	private static String getSQLUpdate() {
		return "update WORKORDERLINEEMBLEMRESERVATION set QUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where WORKORDERLINEEMBLEM_ID = ? and STOCKRESERVATIONPERGRADE_ID = ? ";
	}
	
	private static String getSQLDelete() {
		return "delete from WORKORDERLINEEMBLEMRESERVATION where WORKORDERLINEEMBLEM_ID = ? and STOCKRESERVATIONPERGRADE_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		// Locks by emblem line ID alone, so every reservation row of that emblem line is locked,
		// whatever its stock reservation.
		return "select SYSTEMUSER_ID, TIMESTAMP from WORKORDERLINEEMBLEMRESERVATION where WORKORDERLINEEMBLEM_ID = ? for update ";
	}
	
	/**
	 * Only the "id" property can be used in selection criteria; it maps to the alias of the base
	 * select, and any other name throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("id".equals(property)) {
			return "A.WORKORDERLINEEMBLEM_ID";
		} else {
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/*Utility Methods*/
	public int getQuantityReserved(long workorderlineemblemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		try {
			// SUM always returns one row; with no matching reservations its value is NULL, which
			// getInt reads as 0.
			stmt = con.prepareStatement("select sum(a.quantity) from workorderlineemblemreservation a where a.workorderlineemblem_id = ?");
			stmt.setLong(1, workorderlineemblemID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			} else {
				return 0;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/**
	 * Deletes the one row matching both keys, so the reservation must have a stock reservation
	 * set.
	 */
	public void removeWorkOrderLineEmblemReservation(WorkOrderLineEmblemReservation woler) throws ServerArchipelException
	{
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    try
	    {
	    	int result;
	    	stmt = con.prepareStatement(REMOVE);
	    	stmt.setLong(1, woler.getID());
	    	stmt.setLong(2, woler.getStockReservationPerGrade().getID());
	    	result = stmt.executeUpdate();
			/*Validate the request execution result*/
			if (result< 1 ) {
			  throw new SQLException("", "", 1403);
			}
	    }catch(SQLException sqle)
	    {
	     ExceptionHandlerServer.handle(sqle);
	    }catch(Exception e)
	    {
	     ExceptionHandlerServer.handle(e);
	    } finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Builds one untyped row per reservation of the given emblem line for display. Each row holds
	 * twelve values in fixed positions: stockroom code, false, size code, grade code, available
	 * quantity, reserved quantity, false, customer owned, customer flag, false, false, product
	 * code. The false entries are placeholders set here and never read from the database.
	 */
	public ArrayList getCollectionForEmblemReservation(long workOrderLineEmblem_ID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
			
		ArrayList list = null;

		try {
            String sqlStatement = "SELECT SR.CODE, " + 
                             " (SELECT SZ.CODE " + 
                             "    FROM SIZEDEFINITION SZ " + 
                             "    WHERE SDI.SIZEDEFINITION_ID = SZ.SIZEDEFINITION_ID), " + 
                             " (SELECT Q.CODE " + 
                             "    FROM QUALITYGRADE Q " + 
                             "    WHERE Q.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID), " +  
                             "  (SELECT SUM(SQ.QTYNONUNIQUE) " + 
                             "     FROM STOCKQUANTITY SQ, STOCKROOMLOCATION SL, LOCATIONTYPE LT " +
                             "    WHERE SQ.STOCKRESERVATIONPERGRADE_ID = " + 
                             "          SRG.STOCKRESERVATIONPERGRADE_ID " + 
                             "      AND SQ.STOCKROOMLOCATION_ID = SL.STOCKROOMLOCATION_ID " + 
                             "     AND SL.STOCKROOM_ID = SR.STOCKROOM_ID " + 
                             "    AND SL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID " +
                             "   AND LT.PICKINGLOCATION = 'Y'), " +
                             "WOLER.QUANTITY, SDI.CUSTOMEROWNED, " + 
                             " SDI.CUSTOMER_ID, (SELECT P.CODE FROM PRODUCT P WHERE P.PRODUCT_ID = SDI.PRODUCT_ID) " +
                             "FROM WORKORDERLINEEMBLEMRESERVATION WOLER, " + 
                             " STOCKRESERVATIONPERGRADE       SRG, " + 
                             " STOCKROOM                      SR, " + 
                             " STOCKDEFINITIONPERITEM         SDI " + 
                             " WHERE WOLER.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID " + 
                             "  AND SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID " + 
                             "  AND SDI.STOCKROOM_ID = SR.STOCKROOM_ID " + 
                             "  AND WOLER.WORKORDERLINEEMBLEM_ID = ? ";
            
            stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, workOrderLineEmblem_ID);
			rs = stmt.executeQuery();
			list = new ArrayList();
			while (rs.next()) {
				ArrayList row = new ArrayList(11);
				int idx = 1;
				row.add(rs.getString(idx++)); /*STOCKROOM.CODE*/
				row.add(Boolean.valueOf(false)); /*Final grade*/
				row.add(rs.getString(idx++)); /*SIZEDEFINITION.CODE*/
				row.add(rs.getString(idx++)); /*QUALITYGRADE.CODE*/
				// A NULL sum, when no picking stock exists, is read by getLong as 0.
				row.add(Long.valueOf(rs.getLong(idx++))); /*available*/
				row.add(Long.valueOf(rs.getLong(idx++))); /*quantity reservation*/
				row.add(Boolean.valueOf(false)); /*Quantity: final grade*/
				// Only the exact string "Y" counts as customer owned; NULL or any other value
				// gives false.
				row.add(Boolean.valueOf(("Y".equals(rs.getString(idx++))))); /*Customer owned*/
				// True when a customer ID is set and positive; a NULL customer ID is read as 0 and
				// gives false.
				row.add(Boolean.valueOf((rs.getLong(idx++) > 0))); /*Locked*/
				row.add(Boolean.valueOf(false)); /*Reserve*/
				row.add(Boolean.valueOf(false)); /*imported*/
				row.add(rs.getString(idx++)); /*PRODUCT.CODE*/
				list.add(row);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;		
	}

	/**
	 * Walks from reservation to emblem line to work order line to work order, and stops at the
	 * first matching row, so the result is true if any line of the work order holds at least one
	 * reservation.
	 */
	public boolean existsWorkOrderLineEmblemReservationForWorkorder(long workOrderID) throws ServerArchipelException{
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
			
		try {
            String sqlStatement = "select 1\n" +
            "  from WORKORDERLINEEMBLEMRESERVATION WOLER\n"	 + 	
            "  join WORKORDERLINEEMBLEM WOLE\n"	 + 	
            "    on WOLER.WORKORDERLINEEMBLEM_ID = WOLE.WORKORDERLINEEMBLEM_ID\n"	 + 	
            "  join WORKORDERLINE WOL\n"	 + 	
            "    on WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n"	 + 	
            " where WOL.WORKORDER_ID = ?";

           
            stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, workOrderID);

			rs = stmt.executeQuery();
			return rs.next();


		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;	
	}
	
	/**
	 * Returns one DTO per reservation row whose emblem belongs to one of the given work order
	 * lines, together with the emblem's requested quantity and the line's ordered quantity.
	 */
	public List<DTOWoLineEmblemReservations> getEmblemReservationsPerWorkOrderLine(List<Long> workOrderLineIDList) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		List<DTOWoLineEmblemReservations> woLineEmbReservationPerWorkOrderLine = new ArrayList<DTOWoLineEmblemReservations>();
		
		try {
			String sqlStatement ="select WOLERES.WORKORDERLINEEMBLEM_ID, WOLERES.STOCKRESERVATIONPERGRADE_ID, WOLERES.QUANTITY,\n" 
								+"WOLE.QTYREQUESTED, WOL.QUANTITYORDERED, WOL.WORKORDERLINE_ID\n" 
								+"from WORKORDERLINEEMBLEMRESERVATION WOLERES join WORKORDERLINEEMBLEM WOLE on WOLERES.WORKORDERLINEEMBLEM_ID = WOLE.WORKORDERLINEEMBLEM_ID\n" 
								+"join WORKORDERLINE WOL on WOL.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID\n" 
								+"where " + prepareConditionsForSqlInSplitted( "WOLE.WORKORDERLINE_ID", workOrderLineIDList.size());
			
				stmt = con.prepareStatement(sqlStatement);
		
				int idx = 1;
				for  (int i =0; i<workOrderLineIDList.size(); i++){
					stmt.setLong(idx++, workOrderLineIDList.get(i));
				}

			rs = stmt.executeQuery();
		
			while (rs.next()){
				idx = 1;
				DTOWoLineEmblemReservations woler = new DTOWoLineEmblemReservations();
				
				woler.setWorkOrderLineEmblemID(rs.getLong(idx++));
				woler.setStockReservationPerGradeID(rs.getLong(idx++));
				woler.setReservationQty(rs.getInt(idx++));
				woler.setWoLineEmblemQtyRequested(rs.getInt(idx++));
				woler.setWoLineQtyOrdered(rs.getInt(idx++));
				// The sixth column is the last one read, so the index is not advanced.
				woler.setWorkOrderLineID(rs.getLong(idx));
				
				woLineEmbReservationPerWorkOrderLine.add(woler);
			}
			

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		
		return woLineEmbReservationPerWorkOrderLine;	
	}	
	
	/*Issue Workorders in Batch*/
	public void deleteWorkOrderLineEmbReservationInBatch(List<WorkOrderLineEmblemReservation> wolerLines) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(REMOVE);
			int index = 1;
			for (WorkOrderLineEmblemReservation reservation : wolerLines) {
				index = 1;
				stmt.setLong(index++, reservation.getID());
				stmt.setLong(index++, reservation.getStockReservationPerGrade().getID());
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
	 * Uses the STORE text, so per row the three new values are bound first and the two keys last.
	 * The user ID and timestamp are taken once before the loop, so every row in the batch gets the
	 * same user and time.
	 */
	public void updateWorkOrderLineEmbReservationQtyInBatch(List<WorkOrderLineEmblemReservation> wolerLines) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(STORE);
			int index = 1;
			long sysUserID = getSysUserID();
			Timestamp currentTimestamp = Timestamp.valueOf(LocalDateTime.now());
			for (WorkOrderLineEmblemReservation reservation : wolerLines) {
				index = 1;
				
				// The int quantity is bound with setLong, widened without change.
				stmt.setLong(index++, reservation.getQuantity());
				stmt.setLong(index++, sysUserID);
				stmt.setTimestamp(index++, currentTimestamp);
				
				//Exec Filters
				stmt.setLong(index++,  reservation.getID());
				stmt.setLong(index++, reservation.getStockReservationPerGrade().getID());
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
	 * Removes every reservation of the given stock reservation per grade, across all emblem lines;
	 * deleting no rows is not an error.
	 */
	public void deleteWorkOrderLineEmblemReservationForStockReservationPerGradeId (long stockReservationPerGradeId) {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement ="delete from WORKORDERLINEEMBLEMRESERVATION W where W.STOCKRESERVATIONPERGRADE_ID = ?\n";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, stockReservationPerGradeId);
			stmt.executeUpdate();
		} catch (SQLException e) {
			// Unlike the other methods, SQL errors here are passed to handleWithLogOnly, and the
			// method declares no checked exception.
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		} finally {
			DbUtils.close(stmt);
		}
	}
}
