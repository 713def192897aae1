/*
 * Reads and writes the UNIQUEITEMROUTE row that holds, for each unique item, the last inbound
 * route, stop and date, the last outbound ones and the planned outbound ones. It also asks
 * PACK_DELIVERYBASICS stored procedures to compute planned delivery routes and dates. Row create,
 * store and load use SQL strings set in the constructor, which createOrStore binds and loadInfo
 * reads. The other methods build their own statements: in-scan upserts, bulk updates after stops
 * are cancelled or moved, and procedure calls whose out parameters are copied into a new, unsaved
 * UniqueItemRoute. Methods that prepare statements get the connection from
 * Transaction.getConnection() and close only their own statements and result sets, never the
 * connection, and most pass failures to ExceptionHandlerServer.
 */
package obvatia.dal.scan;

import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.PackingNoteDeliveryInfoDTO;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository; it fills the inherited CREATE, STORE, LOAD and REMOVE strings
 * and overrides the hooks that bind parameters and read rows for them.
 */
@Repository
public class PDUniqueItemRoute extends PersistenceDelegate<UniqueItemRoute>
{
	public PDUniqueItemRoute()
	{
		// Twelve placeholders with uniqueitem_id first; createOrStore with createOperation true
		// binds them in exactly this column order, so a column change here must be mirrored there.
		CREATE = "insert into UNIQUEITEMROUTE (uniqueitem_id, lastinroute_id, lastoutroute_id, plannedoutroute_id, lastindate, lastoutdate \t" +
				"                            , plannedoutdate, lastinstop_id, lastoutstop_id, plannedoutstop_id, systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// Eleven SET values and then uniqueitem_id as the twelfth placeholder, which matches the
		// store path of createOrStore that binds the ID last.
		STORE = "update UNIQUEITEMROUTE set lastinroute_id = ?, lastoutroute_id = ?, plannedoutroute_id = ?, lastindate = ?,  " +
				"\t   lastoutdate = ?, plannedoutdate = ?, lastinstop_id = ?, lastoutstop_id = ?, plannedoutstop_id = ?, systemuser_id = ?, timestamp = ?  where uniqueitem_id = ?";
		// This column order is the read order of loadInfo, which skips uniqueitem_id and starts
		// reading at column 2.
		LOAD = "select uniqueitem_id, lastinroute_id, lastoutroute_id, plannedoutroute_id, lastindate, lastoutdate "
				+ "\t      , plannedoutdate, lastinstop_id, lastoutstop_id, plannedoutstop_id, systemuser_id, timestamp from UNIQUEITEMROUTE where uniqueitem_id = ? ";
		// Deletes by uniqueitem_id alone, the same key that LOAD and STORE use.
		REMOVE = "delete from UNIQUEITEMROUTE where uniqueitem_id = ?";
	}

	/**
	 * Returns every UNIQUEITEMROUTE row that matches the criteria, turning NULL route and stop
	 * columns into null references and the others into Route and Stop objects that carry only an
	 * ID. Columns are read by position from SELECT *, so the result depends on the table's
	 * physical column order matching the LOAD column list.
	 */
	@Override
	public ArrayList<UniqueItemRoute> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		UniqueItemRoute uniqueitemroute = null;
		ArrayList<UniqueItemRoute> al = null;
		try {
			// WHERE 0=0 lets the optional criteria be appended with a plain AND whether or not
			// there are any.
			String sqlStatement = "SELECT * FROM UNIQUEITEMROUTE " +
					"WHERE 0=0 ";
			String sqlWhere = this.getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when getSQLWhere produced text; when it returned null the
			// statement has no extra condition and nothing is bound.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			
			rs = stmt.executeQuery();
			// getFetchSize only sets the starting capacity; the list grows as rows are added.
			al = new ArrayList<UniqueItemRoute>(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				uniqueitemroute = new UniqueItemRoute(id);
				// getLong returns 0 for SQL NULL, so wasNull must be checked right after each
				// getLong; a NULL lastinroute_id therefore becomes a null route rather than
				// Route(0).
				long lastInRouteID = rs.getLong(2);
				if(rs.wasNull()) {
					uniqueitemroute.setLastInRoute(null);
				} else {
					uniqueitemroute.setLastInRoute(new Route(lastInRouteID));
				}
				// Column 4 (plannedoutroute_id) is read before column 3, and that is harmless
				// because each wasNull check follows its own getLong.
				long plannedOutRouteID = rs.getLong(4);
				if(rs.wasNull()) {
					uniqueitemroute.setPlannedOutRoute(null);
				} else {
					uniqueitemroute.setPlannedOutRoute(new Route(plannedOutRouteID));
				}
				long lastOutRouteID = rs.getLong(3);
				if(rs.wasNull()) {
					uniqueitemroute.setLastOutRoute(null);
				} else {
					uniqueitemroute.setLastOutRoute(new Route(lastOutRouteID));
				}
				// getDate yields null for a NULL column, so missing dates stay null on the object.
				uniqueitemroute.setLastInDate(rs.getDate(5));
				uniqueitemroute.setLastOutDate(rs.getDate(6));
				uniqueitemroute.setPlannedOutDate(rs.getDate(7));
				long lastInStopID = rs.getLong(8);
				if(rs.wasNull()) {
					uniqueitemroute.setLastInStop(null);
				} else {
					uniqueitemroute.setLastInStop(new Stop(lastInStopID));
				}
				long lastOutStopID = rs.getLong(9);
				if(rs.wasNull()) {
					uniqueitemroute.setLastOutStop(null);
				} else {
					uniqueitemroute.setLastOutStop(new Stop(lastOutStopID));
				}
				long plannedOutStopID = rs.getLong(10);
				if(rs.wasNull()) {
					uniqueitemroute.setPlannedOutStop(null);
				} else {
					uniqueitemroute.setPlannedOutStop(new Stop(plannedOutStopID));
				}
				// systemuser_id has no wasNull check, so a NULL value arrives as 0.
				uniqueitemroute.setSystemUserID(rs.getLong(11));
				uniqueitemroute.setTimestamp(rs.getTimestamp(12));
				al.add(uniqueitemroute);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Fills the passed object in place from the LOAD statement, keyed on the object's own ID. idx
	 * does double duty: after the ID is bound to parameter 1 it is 2, which is exactly the first
	 * column to read (lastinroute_id), so uniqueitem_id is never read back. When no row matches,
	 * it throws an SQLException with vendor code 1403 and the object keeps its old values.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItemRoute po) throws Exception
	{
		ResultSet rs = null;
		
		try {
			UniqueItemRoute uniqueitemroute = po;
			int idx = 1;
			stmt.setLong(idx++, uniqueitemroute.getID());
			
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", 1403);
			}
			// One scratch variable is reused for every foreign key; each wasNull check applies
			// only to the getLong just before it.
			long id = -1;
			
			id = rs.getLong(idx++);
			if(rs.wasNull()) {
				uniqueitemroute.setLastInRoute(null);
			} else {
				uniqueitemroute.setLastInRoute(new Route(id));
			}
			id = rs.getLong(idx++);
			if(rs.wasNull()) {
				uniqueitemroute.setLastOutRoute(null);
			} else {
				uniqueitemroute.setLastOutRoute(new Route(id));
			}
			id = rs.getLong(idx++);
			if(rs.wasNull()) {
				uniqueitemroute.setPlannedOutRoute(null);
			} else {
				uniqueitemroute.setPlannedOutRoute(new Route(id));
			}
			// idx is 5 here, so the three dates come from columns 5, 6 and 7, and the stop IDs
			// after them from 8 to 10, as in LOAD.
			uniqueitemroute.setLastInDate(rs.getDate(idx++));
			uniqueitemroute.setLastOutDate(rs.getDate(idx++));
			uniqueitemroute.setPlannedOutDate(rs.getDate(idx++));
			id = rs.getLong(idx++);
			if(rs.wasNull()) {
				uniqueitemroute.setLastInStop(null);
			} else {
				uniqueitemroute.setLastInStop(new Stop(id));
			}
			id = rs.getLong(idx++);
			if(rs.wasNull()) {
				uniqueitemroute.setLastOutStop(null);
			} else {
				uniqueitemroute.setLastOutStop(new Stop(id));
			}
			id = rs.getLong(idx++);
			if(rs.wasNull()) {
				uniqueitemroute.setPlannedOutStop(null);
			} else {
				uniqueitemroute.setPlannedOutStop(new Stop(id));
			}
			// Columns 11 and 12 close the row; a NULL systemuser_id reads as 0.
			uniqueitemroute.setSystemUserID(rs.getLong(idx++));
			uniqueitemroute.setTimestamp(rs.getTimestamp(idx++));
		} finally { 
			DbUtils.close(rs);
		}
	}

	/**
	 * Binds one UniqueItemRoute to either the CREATE or the STORE statement and runs it, returning
	 * the item's own ID because the key is uniqueitem_id and nothing is generated. On create the
	 * ID is parameter 1 and the eleven data values take 2 to 12; on store the data values take 1
	 * to 11 and the ID goes to 12 for the WHERE clause. A route or stop reference that is null or
	 * has an ID of 0 or less is written as NULL.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
	{
		long id = 0;
		int i = 1;
		UniqueItemRoute uniqueitemroute = (UniqueItemRoute)po;
		if(createOperation) {
			stmt.setLong(i++, uniqueitemroute.getID());
		}
		if(uniqueitemroute.getLastInRoute() != null && uniqueitemroute.getLastInRoute().getID() > 0) {
			stmt.setLong(i++, uniqueitemroute.getLastInRoute().getID());
		} else {
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		}
		
		if(uniqueitemroute.getLastOutRoute() != null && uniqueitemroute.getLastOutRoute().getID() > 0) {
			stmt.setLong(i++, uniqueitemroute.getLastOutRoute().getID());
		} else {
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		}
		if(uniqueitemroute.getPlannedOutRoute() != null && uniqueitemroute.getPlannedOutRoute().getID() > 0) {
			stmt.setLong(i++, uniqueitemroute.getPlannedOutRoute().getID());
		} else {
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		}
		// The three dates are bound as given, with no null branch like the route and stop columns
		// have.
		stmt.setDate(i++, uniqueitemroute.getLastInDate());
		stmt.setDate(i++, uniqueitemroute.getLastOutDate());
		stmt.setDate(i++, uniqueitemroute.getPlannedOutDate());
		if(uniqueitemroute.getLastInStop() != null && uniqueitemroute.getLastInStop().getID() > 0) {
			stmt.setLong(i++, uniqueitemroute.getLastInStop().getID());
		}else {
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		}
		if(uniqueitemroute.getLastOutStop() != null && uniqueitemroute.getLastOutStop().getID() > 0) {
			stmt.setLong(i++, uniqueitemroute.getLastOutStop().getID());
		}else {
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		}
		if(uniqueitemroute.getPlannedOutStop() != null && uniqueitemroute.getPlannedOutStop().getID() > 0) {
			stmt.setLong(i++, uniqueitemroute.getPlannedOutStop().getID());
		} else {
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		}
		// sysUserID comes from the caller, and the timestamp is always the current server time, so
		// any timestamp on the object is not written.
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, Timestamp.valueOf(LocalDateTime.now()));
		if(!createOperation) {
			// po and uniqueitemroute are the same object, so this is the key for WHERE
			// uniqueitem_id = ?.
			stmt.setLong(i++, po.getID());
		}
		
		int rows = stmt.executeUpdate();
		// An update that changes no row means there is no record for this item, and it is reported
		// with vendor code 1403; the row count of a create is not checked here.
		if(!createOperation && rows == 0) { 
			throw new SQLException("", "", 1403);
		}
		id = uniqueitemroute.getID();
		return id;
	}

	/**
	 * Create path, with the ID bound first to match CREATE.
	 */
	@Override
	public long create(PreparedStatement stmt, UniqueItemRoute po, long sysUserID) throws Exception
	{
		return createOrStore(stmt, po, sysUserID, true);
	}
	
	/**
	 * Store path; the returned ID is discarded, and a missing row comes back as the SQLException
	 * thrown by createOrStore.
	 */
	@Override
	public void store(PreparedStatement stmt, UniqueItemRoute po, long sysUserID) throws Exception
	{
		createOrStore(stmt, po, sysUserID, false);
	}
	
	/**
	 * Upsert for an in-scan. It first runs an UPDATE that sets the inbound, planned outbound and
	 * stop columns but leaves lastoutroute_id and lastoutdate as they are. Only when no row
	 * matched does it run an INSERT, which also omits those two columns. Both statements share one
	 * variable, so the first is closed before the second is prepared.
	 */
	public void createOrStoreInscan(UniqueItemRoute uniqueitemroute) throws ServerArchipelException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		// Taken once before the try, so the update and the fallback insert stamp the same user.
		long sysUserID = this.getSysUserID();
		try
		{
			conn = Transaction.getConnection();
			
			// Ten placeholders: nine SET values and then the uniqueitem_id key.
			String STORE_INSCAN = "update UNIQUEITEMROUTE set lastinroute_id = ?, plannedoutroute_id = ?, lastindate = ?,  " +
								  "\t   plannedoutdate = ?, lastinstop_id = ?, lastoutstop_id = ?, plannedoutstop_id = ?, systemuser_id = ?, timestamp = ?  " + 
								  " where uniqueitem_id = ?";
			
			stmt = conn.prepareStatement(STORE_INSCAN);
			int i = 1;
			if (uniqueitemroute.getLastInRoute() != null && uniqueitemroute.getLastInRoute().getID() > 0)
				stmt.setLong(i++, uniqueitemroute.getLastInRoute().getID());
			else
				stmt.setNull(i++, java.sql.Types.NUMERIC);
			
			if (uniqueitemroute.getPlannedOutRoute() != null && uniqueitemroute.getPlannedOutRoute().getID() > 0)
				stmt.setLong(i++, uniqueitemroute.getPlannedOutRoute().getID());
			else
				stmt.setNull(i++, java.sql.Types.NUMERIC);
			
			// Dates are bound as given here, while the insert below binds a missing last-in date
			// as an explicit DATE NULL.
			stmt.setDate(i++, uniqueitemroute.getLastInDate());
			stmt.setDate(i++, uniqueitemroute.getPlannedOutDate());
			
			if (uniqueitemroute.getLastInStop() != null && uniqueitemroute.getLastInStop().getID() > 0)
			{
				stmt.setLong(i++, uniqueitemroute.getLastInStop().getID());
			}
			else
				stmt.setNull(i++, java.sql.Types.NUMERIC);
			
			if(uniqueitemroute.getLastOutStop() != null && uniqueitemroute.getLastOutStop().getID() > 0)
			{
				stmt.setLong(i++, uniqueitemroute.getLastOutStop().getID());
			}
			else
				stmt.setNull(i++, java.sql.Types.NUMERIC);
			
			if(uniqueitemroute.getPlannedOutStop() != null && uniqueitemroute.getPlannedOutStop().getID() > 0)
			{
				stmt.setLong(i++, uniqueitemroute.getPlannedOutStop().getID());
			}
			else
				stmt.setNull(i++, java.sql.Types.NUMERIC);
		
			stmt.setLong(i++, sysUserID);
			stmt.setTimestamp(i++, Timestamp.valueOf(LocalDateTime.now()));
			
			// Parameter 10, the key for the WHERE clause.
			stmt.setLong(i++, uniqueitemroute.getID());
			
			int rows = stmt.executeUpdate();
			// Zero rows means there is no record for this item yet, so it falls through to the
			// insert; an existing row is only updated.
			if (rows == 0)
			{
				// Closed here because stmt is reassigned below and the finally block closes only
				// the last statement.
				stmt.close();
				
				//save Object
				String CREATE_INSCAN = "insert into UNIQUEITEMROUTE (uniqueitem_id, lastinroute_id, plannedoutroute_id, lastindate "
									+ "                            , plannedoutdate, lastinstop_id, lastoutstop_id, plannedoutstop_id, systemuser_id, timestamp) "
									+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				// Same values as the update, but the key moves to parameter 1 and the rest shift
				// up by one, giving ten placeholders.
				stmt = conn.prepareStatement(CREATE_INSCAN);
				i = 1;
				stmt.setLong(i++, uniqueitemroute.getID());
				if (uniqueitemroute.getLastInRoute() != null && uniqueitemroute.getLastInRoute().getID() > 0)
				{
					stmt.setLong(i++, uniqueitemroute.getLastInRoute().getID());
				}
				else
					stmt.setNull(i++, java.sql.Types.NUMERIC);
				
				if (uniqueitemroute.getPlannedOutRoute() != null && uniqueitemroute.getPlannedOutRoute().getID() > 0)
				{
					stmt.setLong(i++, uniqueitemroute.getPlannedOutRoute().getID());
				}
				else
					stmt.setNull(i++, java.sql.Types.NUMERIC);
				// A null last-in date is bound as an explicit SQL NULL of type DATE.
				if (uniqueitemroute.getLastInDate() != null)
				{
					stmt.setDate(i++, uniqueitemroute.getLastInDate());
				}
				else
					stmt.setNull(i++, java.sql.Types.DATE);
				
				stmt.setDate(i++, uniqueitemroute.getPlannedOutDate());
				if (uniqueitemroute.getLastInStop() != null && uniqueitemroute.getLastInStop().getID() > 0)
				{
					stmt.setLong(i++, uniqueitemroute.getLastInStop().getID());
				}
				else
					stmt.setNull(i++, java.sql.Types.NUMERIC);
				
				if(uniqueitemroute.getLastOutStop() != null && uniqueitemroute.getLastOutStop().getID() > 0)
				{
					stmt.setLong(i++, uniqueitemroute.getLastOutStop().getID());
				}
				else
					stmt.setNull(i++, java.sql.Types.NUMERIC);
				
				if(uniqueitemroute.getPlannedOutStop() != null && uniqueitemroute.getPlannedOutStop().getID() > 0)
				{
					stmt.setLong(i++, uniqueitemroute.getPlannedOutStop().getID());
				}
				else
					stmt.setNull(i++, java.sql.Types.NUMERIC);
				
				stmt.setLong(i++, sysUserID);
				stmt.setTimestamp(i++, Timestamp.valueOf(LocalDateTime.now()));
				
				// The row count of the insert is not checked.
				stmt.executeUpdate();
			}
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Makes sure uir carries a last-out route, reading only lastoutroute_id for uiID when needed.
	 * A null uir is replaced by a new empty one, and one that already has a last-out route is
	 * returned without a query. When uiID has no UNIQUEITEMROUTE row the method returns null
	 * rather than the object, so callers must handle both. A NULL column reads as 0 and is set as
	 * a Route with ID 0.
	 */
	public UniqueItemRoute getUniqueItemRouteLastOutRoute(UniqueItemRoute uir, long uiID) throws ServerArchipelException
	{
		if (uir == null)
			uir = new UniqueItemRoute();
		else
		{
			if (uir.getLastOutRoute() != null)
				return uir;
		}
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			conn = Transaction.getConnection();
			
			String sqlStatement = "select ur.lastoutroute_id from uniqueitemroute ur\n"+
								 "where ur.uniqueitem_id = ?";
			stmt = conn.prepareStatement(sqlStatement);
			stmt.setLong(1, uiID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			else
				uir.setLastOutRoute(new Route(rs.getLong(1)));
			
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		} 
		finally {
			DbUtils.close(rs, stmt);
		}
		
		return uir;
	}
	
	/**
	 * Single-stop form: wraps the stop ID in a one-element list of Stop and delegates.
	 */
	public void updateUniqueItemsForCancelOrMoveStop(long stopID, boolean isMoveStop, long plannedOutRouteId, long plannedOutStopId, Date plannedOutDate, boolean updatePlannedOutDate) throws ServerArchipelException
	{
		ArrayList stopList = new ArrayList();
		stopList.add(new Stop(stopID));
		
		updateUniqueItemsForCancelOrMoveStop(stopList, isMoveStop, plannedOutRouteId, plannedOutStopId, plannedOutDate, updatePlannedOutDate);
	}
	
	/**
	 * Rewrites the planned out route, stop and, if asked, date for items whose planned out stop is
	 * in stopList. When updatePlannedOutDate is set, it first copies plannedOutDate onto
	 * uniqueitem.planneddeliverydate for the same items. Unless isMoveStop is true, only items
	 * with lastindate after lastoutdate, or no lastoutdate, are touched. Each list element is cast
	 * to Stop when bound. Only SQLException goes to the handler; other exceptions propagate.
	 */
	public void updateUniqueItemsForCancelOrMoveStop(ArrayList stopList, boolean isMoveStop, long plannedOutRouteId, long plannedOutStopId, Date plannedOutDate, boolean updatePlannedOutDate) throws ServerArchipelException
	{
		// A null or empty list returns at once, so an IN list with no values is never built.
		if (stopList == null || stopList.isEmpty())
			return;
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		
		try {
			int idx = 1;
			
			//UPDATE PLANNED DELIVERY DATE FOR UNIQUE ITEMS
			if (updatePlannedOutDate)
			{
				// The subquery picks items by planned out stop, and the lastindate/lastoutdate
				// filter is added only when isMoveStop is false, so a move updates every item
				// planned on those stops.
				sqlStatement = "UPDATE uniqueitem ui \n"+
							   "SET ui.planneddeliverydate = ?, ui.systemuser_id = ?, ui.timestamp = ? \n"+
							   "WHERE ui.uniqueitem_id IN ( SELECT uir.uniqueitem_id FROM uniqueitemroute uir \n"+
							   "                            WHERE uir.plannedoutstop_id IN ("+getParams(stopList.size())+") \n"+
							   (isMoveStop ? "" : "                                  AND ((uir.lastindate > uir.lastoutdate) OR uir.lastoutdate IS NULL) \n")+
							   "                           ) ";
				stmt = con.prepareStatement(sqlStatement);
				
				// Example with two stops: date at 1, user at 2, timestamp at 3, stop IDs at 4 and
				// 5.
				idx = 1;
				stmt.setDate(idx++, plannedOutDate);
				// The user comes from the session profile, not from a parameter.
				stmt.setLong(idx++, this.getSession().getSysUserProfile().getID());
				stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
				for (int i = 0; i < stopList.size(); i++) 
                    stmt.setLong(idx + i, ((Stop) stopList.get(i)).getID());
                idx += stopList.size();
				stmt.executeUpdate();
				// Closed before stmt is reused, because the finally block closes only the second
				// statement.
				stmt.close();
			}
			//UPDATE PLANNED OUT DATA FOR UNIQUE ITEM AFTER STOP IS CANCELED OR MOVED
			sqlStatement = "UPDATE uniqueitemroute uir \n"+
						   "SET uir.plannedoutroute_id = ?, uir.plannedoutstop_id = ? \n"+
						   (updatePlannedOutDate ? "    , uir.plannedoutdate = ? \n" : "")+
						   "    , uir.systemuser_id = ?, uir.timestamp = ? \n"+
						   "WHERE uir.plannedoutstop_id IN ("+getParams(stopList.size())+") "+
						   (isMoveStop ? "" : "\n      AND ((uir.lastindate > uir.lastoutdate) OR uir.lastoutdate IS NULL) ");
			// The plannedoutdate SET clause is present only when updatePlannedOutDate is true,
			// which shifts every later placeholder by one.
			stmt = con.prepareStatement(sqlStatement);
			
			idx = 1;
			// Route and stop IDs of 0 or less set the planned out columns to NULL.
			if (plannedOutRouteId > 0)
				stmt.setLong(idx++, plannedOutRouteId);
			else
				stmt.setNull(idx++, java.sql.Types.NUMERIC);
			
			if (plannedOutStopId > 0)
				stmt.setLong(idx++, plannedOutStopId);
			else
				stmt.setNull(idx++, java.sql.Types.NUMERIC);
			
			if (updatePlannedOutDate)
				stmt.setDate(idx++, plannedOutDate);
			
			stmt.setLong(idx++, this.getSession().getSysUserProfile().getID());	
			stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
			
			// Example with two stops and updatePlannedOutDate true: route 1, stop 2, date 3, user
			// 4, timestamp 5, stops 6 and 7; with false the stops sit at 5 and 6.
			for (int i = 0; i < stopList.size(); i++)
				stmt.setLong((idx + i), ((Stop) stopList.get(i)).getID());
			
			idx += stopList.size();
			
			stmt.executeUpdate();
		} 
		
		catch(SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		
		finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Single-stop form of the move update below.
	 */
	public void updateUniqueItemsForMoveStop(long oldLastOutStopID, long packingNoteId, long newLastOutRouteId, long newLastOutStopId, Date newLastOutDate) throws ServerArchipelException
	{
		ArrayList stopList = new ArrayList();
		stopList.add(new Stop(oldLastOutStopID));
		
		updateUniqueItemsForMoveStop(stopList, packingNoteId, newLastOutRouteId, newLastOutStopId, newLastOutDate);
	}
	
	/**
	 * Moves the last-out data of items from the old stops to a new route, stop and date. A row
	 * changes only when its lastoutstop_id is in stopList and a deliveryscan links to its item,
	 * either for the given packing note or, when packingNoteId is 0 or less, with no packing note.
	 * The new route and stop IDs are bound as given, so 0 is written as 0, not NULL.
	 */
	public void updateUniqueItemsForMoveStop(ArrayList stopList, long packingNoteId, long newLastOutRouteId, long newLastOutStopId, Date newLastOutDate) throws ServerArchipelException {
		if (stopList == null || stopList.isEmpty())
			return;
		
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		
		try {
			int idx = 1;
			
			// The packing note condition switches between = ? and is null, so the number of
			// placeholders depends on packingNoteId.
			sqlStatement = "UPDATE uniqueitemroute uir \n"+
					"SET uir.lastoutroute_id = ?, uir.lastoutdate = ?, uir.lastoutstop_id = ?, uir.systemuser_id = ?, uir.timestamp = ? \n"+
					 "WHERE uir.lastoutstop_id IN ("+getParams(stopList.size()) +") \n"+
					 "      AND EXISTS (SELECT 1 FROM deliveryscan ds \n"+
					 "                  WHERE ds.uniqueitem_link_id = uir.uniqueitem_id \n"+
					 "                        AND ds.packingnote_id "+(packingNoteId > 0 ? " = ? " : " is null ")+") ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			idx = 1;
			stmt.setLong(idx++, newLastOutRouteId);
			stmt.setDate(idx++, newLastOutDate);
			stmt.setLong(idx++, newLastOutStopId);
			stmt.setLong(idx++, this.getSession().getSysUserProfile().getID());	
			stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
			
			for (int i = 0; i < stopList.size(); i++)
				stmt.setLong((idx + i), ((Stop) stopList.get(i)).getID());
			
			idx += stopList.size();
			// The packing note ID is the last placeholder: with one stop and packingNoteId 42, the
			// stop is at 6 and 42 at 7; with packingNoteId 0 nothing is bound after the stop.
			if (packingNoteId > 0)
				stmt.setLong(idx++, packingNoteId);
			
			stmt.executeUpdate();
		} 
		
		catch(SQLException e) 
		{
			ExceptionHandlerServer.handle(e);
		}
		
		finally 
		{
			DbUtils.close(stmt);
		}
	}

	/**
	 * Delegates with -1 as the invoicesgenerated argument.
	 */
	public UniqueItemRoute determineDeliveryDateRouteClean(long param_plant_id, long param_customer_id, long param_delpoint_id
														 , long param_department_id, int param_typeofmerch, Date param_date
														 , long paramPlpcId, long param_distributionpoint_id, String param_log
														 , boolean fillLast) throws ServerArchipelException
	{
		return determineDeliveryDateRouteClean(param_plant_id, param_customer_id, param_delpoint_id
				 							 , param_department_id, param_typeofmerch, param_date
				 							 , paramPlpcId, param_distributionpoint_id, param_log, fillLast, -1);
	}
	
	/**
	 * Calls PACK_DELIVERYBASICS.determinedeldaterouteclean and returns a new UniqueItemRoute
	 * holding its outputs. Parameters 1 to 9 are inputs, 10 to 14 are outputs and 15 is one more
	 * input, so invoicesgenerated is bound after the out registrations. fillLast decides whether
	 * the route, stop and date go into the last-out fields or the planned-out fields.
	 */
	public UniqueItemRoute determineDeliveryDateRouteClean(long param_plant_id, long param_customer_id, long param_delpoint_id
														 , long param_department_id, int param_typeofmerch, Date param_date
														 , long paramPlpcId, long param_distributionpoint_id, String param_log
														 , boolean fillLast, int invoicesgenerated) throws ServerArchipelException
	{
		CallableStatement stmt = null;
		UniqueItemRoute uir = new UniqueItemRoute();
		try
		{
			Connection conn = Transaction.getConnection();
			stmt = conn.prepareCall("{call PACK_DELIVERYBASICS.determinedeldaterouteclean(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
			int idx = 1;			
			// Inputs are bound as given, so an ID of 0 is sent as 0 rather than NULL, unlike in
			// the soil variants.
			stmt.setLong(idx++, param_plant_id);
			stmt.setLong(idx++, param_customer_id);
			stmt.setLong(idx++, param_delpoint_id);
			stmt.setLong(idx++, param_department_id);
			stmt.setInt( idx++, param_typeofmerch);
			stmt.setDate(idx++, param_date);		
			stmt.setLong(idx++, paramPlpcId);
			stmt.setLong(idx++, param_distributionpoint_id);
			stmt.setString(idx++, param_log);
			// Outputs 10 to 13 are IDs and 14 is a date.
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.DATE);
			stmt.setInt( idx++, invoicesgenerated); 
			
			stmt.execute();
			// Any ID output of 0 or less, including a NULL output that getLong returns as 0,
			// becomes a null reference.
			if (fillLast)
			{
				// With fillLast, 10 goes to the planned out route stop, 11 and 12 to the last-out
				// route and stop, 13 to the planned route control and 14 to the last-out date.
				uir.setPlannedOutRS(stmt.getLong(10) > 0 ? new RouteStop(stmt.getLong(10)) : null);
				uir.setLastOutRoute(stmt.getLong(11) > 0 ? new Route(stmt.getLong(11)) : null);
				uir.setLastOutStop(stmt.getLong(12) > 0 ? new Stop(stmt.getLong(12)) : null);
				uir.setPlannedRouteControl(stmt.getLong(13) > 0 ? new RouteControl(stmt.getLong(13)) : null);
				uir.setLastOutDate(stmt.getDate(14));
			}
			else
			{
				// Otherwise 10 to 14 fill the planned out route stop, route, stop, route control
				// and date.
				uir.setPlannedOutRS(stmt.getLong(10) > 0 ? new RouteStop(stmt.getLong(10)) : null);
				uir.setPlannedOutRoute(stmt.getLong(11) > 0 ? new Route(stmt.getLong(11)) : null);
				uir.setPlannedOutStop(stmt.getLong(12) > 0 ? new Stop(stmt.getLong(12)) : null);
				uir.setPlannedOutRouteControl(stmt.getLong(13) > 0 ? new RouteControl(stmt.getLong(13)) : null);
				uir.setPlannedOutDate(stmt.getDate(14));
			}
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally { DbUtils.close(stmt); }
		
		return uir;
	}

	//Routes are based only on the soil clients
	public UniqueItemRoute determineDeliveryDateRouteSoil(long param_plant_id, long param_customer_id, long param_delpoint_id
														, long param_department_id, int param_typeofmerch, Date param_date
														, long paramPlpcId, long param_distributionpoint_id, String param_log) throws ServerArchipelException
	{
		// Delegates with fillOnlyPlannedOutDate false, so every output is copied.
		return determineDeliveryDateRouteSoil(param_plant_id, param_customer_id, param_delpoint_id, param_department_id
											, param_typeofmerch, param_date, paramPlpcId, param_distributionpoint_id, param_log, false);
	}
	
	/**
	 * Calls DETERMINEDELDATEROUTESOIL with nine inputs and ten outputs and copies the outputs into
	 * a new UniqueItemRoute. Optional IDs of 0 or less are sent as NULL, while customer,
	 * merchandise type, date and log text are sent as given. With fillOnlyPlannedOutDate set, only
	 * the planned out date is copied.
	 */
	public UniqueItemRoute determineDeliveryDateRouteSoil(long param_plant_id, long param_customer_id, long param_delpoint_id
														, long param_department_id, int param_typeofmerch, Date param_date
														, long paramPlpcId, long param_distributionpoint_id, String param_log
														, boolean fillOnlyPlannedOutDate) throws ServerArchipelException
	{
		CallableStatement stmt = null;
		UniqueItemRoute uir = new UniqueItemRoute();
		try
		{
			Connection conn = Transaction.getConnection();
			stmt = conn.prepareCall("{call PACK_DELIVERYBASICS.DETERMINEDELDATEROUTESOIL(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
			int idx = 1;			
			if (param_plant_id > 0)
				stmt.setLong(idx++, param_plant_id);
			else stmt.setNull(idx++, java.sql.Types.NUMERIC);
			stmt.setLong(idx++, param_customer_id);
			if (param_delpoint_id > 0)
				stmt.setLong(idx++, param_delpoint_id);
			else stmt.setNull(idx++, java.sql.Types.NUMERIC);
			if (param_department_id > 0)
				stmt.setLong(idx++, param_department_id);
			else stmt.setNull(idx++, java.sql.Types.NUMERIC);
			stmt.setInt( idx++, param_typeofmerch);
			stmt.setDate(idx++, param_date);		
			if (paramPlpcId > 0)
				stmt.setLong(idx++, paramPlpcId);
			else stmt.setNull(idx++, java.sql.Types.NUMERIC);
			if (param_distributionpoint_id > 0)
				stmt.setLong(idx++, param_distributionpoint_id);
			else stmt.setNull(idx++, java.sql.Types.NUMERIC);
			stmt.setString(idx++, param_log);
			// outParamIdx is 10 here, the first output.
			int outParamIdx = idx;
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.DATE);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.DATE);
			
			stmt.execute();
			
			if(!fillOnlyPlannedOutDate){
				// In each line the pre-increment inside the condition runs first, so the second
				// getLong reads the same index: 10 last-in route, 11 planned route stop, 12
				// planned route control, 13 last-in stop, 14 last-in date.
				uir.setLastInRoute(stmt.getLong(outParamIdx) > 0 ? new Route(stmt.getLong(outParamIdx)) : null);
				uir.setPlannedRS(stmt.getLong(++outParamIdx) > 0 ? new RouteStop(stmt.getLong(outParamIdx)) : null);
				uir.setPlannedRouteControl(stmt.getLong(++outParamIdx) > 0 ? new RouteControl(stmt.getLong(outParamIdx)) : null);
				uir.setLastInStop(stmt.getLong(++outParamIdx) > 0 ? new Stop(stmt.getLong(outParamIdx)) : null);
				uir.setLastInDate(stmt.getDate(++outParamIdx));
				
				// 15 planned out route, 16 planned out route stop, 17 planned out route control,
				// 18 planned out stop.
				uir.setPlannedOutRoute(stmt.getLong(++outParamIdx) > 0 ? new Route(stmt.getLong(outParamIdx)) : null);
				uir.setPlannedOutRS(stmt.getLong(++outParamIdx) > 0 ? new RouteStop(stmt.getLong(outParamIdx)) : null);
				uir.setPlannedOutRouteControl(stmt.getLong(++outParamIdx) > 0 ? new RouteControl(stmt.getLong(outParamIdx)) : null);
				uir.setPlannedOutStop(stmt.getLong(++outParamIdx) > 0 ? new Stop(stmt.getLong(outParamIdx)) : null);
			}
			// Output 19, the last one, is read by a fixed index, so it is copied whether or not
			// the block above ran.
			uir.setPlannedOutDate(stmt.getDate(19));
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally { DbUtils.close(stmt); }
		
		return uir;
	}
	
	//Routes are based only on the soil clients
	public UniqueItemRoute determineDeliveryDatePWBSoil(long param_plant_id, long param_customer_id, long param_delpoint_id
														, long param_department_id, Date param_date, long param_distributionpoint_id
														, String param_log, boolean fillOnlyPlannedOutDate) throws ServerArchipelException
	{
		// Calls DETERMINEDELDATEPWBSOIL with seven inputs and ten outputs and copies the outputs
		// in the same way as the soil route method. It then sets a missing planned out date to
		// today. Finally it fills the stop number of the planned out stop, or of the planned out
		// route stop when there is no stop.
		CallableStatement stmt = null;
		UniqueItemRoute uir = new UniqueItemRoute();
		try
		{
			Connection conn = Transaction.getConnection();
			stmt = conn.prepareCall("{call PACK_DELIVERYBASICS.DETERMINEDELDATEPWBSOIL(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
			int idx = 1;			
			if (param_plant_id > 0)
				stmt.setLong(idx++, param_plant_id);
			else stmt.setNull(idx++, java.sql.Types.NUMERIC);
			stmt.setLong(idx++, param_customer_id);
			if (param_delpoint_id > 0)
				stmt.setLong(idx++, param_delpoint_id);
			else stmt.setNull(idx++, java.sql.Types.NUMERIC);
			if (param_department_id > 0)
				stmt.setLong(idx++, param_department_id);
			else stmt.setNull(idx++, java.sql.Types.NUMERIC);
			stmt.setDate(idx++, param_date);		
			if (param_distributionpoint_id > 0)
				stmt.setLong(idx++, param_distributionpoint_id);
			else stmt.setNull(idx++, java.sql.Types.NUMERIC);
			stmt.setString(idx++, param_log);
			// outParamIdx is 8; the outputs run from 8 to 17 in the same order as in the soil
			// route call.
			int outParamIdx = idx;
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.DATE);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.DATE);
			
			stmt.execute();

			if(!fillOnlyPlannedOutDate){
				uir.setLastInRoute(stmt.getLong(outParamIdx) > 0 ? new Route(stmt.getLong(outParamIdx)) : null);
				uir.setPlannedRS(stmt.getLong(++outParamIdx) > 0 ? new RouteStop(stmt.getLong(outParamIdx)) : null);
				uir.setPlannedRouteControl(stmt.getLong(++outParamIdx) > 0 ? new RouteControl(stmt.getLong(outParamIdx)) : null);
				uir.setLastInStop(stmt.getLong(++outParamIdx) > 0 ? new Stop(stmt.getLong(outParamIdx)) : null);
				uir.setLastInDate(stmt.getDate(++outParamIdx));
				
				uir.setPlannedOutRoute(stmt.getLong(++outParamIdx) > 0 ? new Route(stmt.getLong(outParamIdx)) : null);
				uir.setPlannedOutRS(stmt.getLong(++outParamIdx) > 0 ? new RouteStop(stmt.getLong(outParamIdx)) : null);
				uir.setPlannedOutRouteControl(stmt.getLong(++outParamIdx) > 0 ? new RouteControl(stmt.getLong(outParamIdx)) : null);
				uir.setPlannedOutStop(stmt.getLong(++outParamIdx) > 0 ? new Stop(stmt.getLong(outParamIdx)) : null);
			}	
			// idx is 18 after the last registration, so idx-1 reads output 17, the planned out
			// date.
			uir.setPlannedOutDate(stmt.getDate(idx-1));
			
			// A null planned date becomes the current server date.
			if(uir.getPlannedOutDate() == null){
				uir.setPlannedOutDate(Date.valueOf(LocalDate.now()));
			}
			// A planned out stop takes precedence over a planned out route stop; only one of the
			// two lookups runs.
			if(uir.getPlannedOutStop() != null){
				// Reads stopnumber for the stop's ID through selectOneColumnGeneric and converts
				// it with ABSNumberUtils.toInt, passing 0 as the fallback.
				uir.getPlannedOutStop().setStopNumber(ABSNumberUtils.toInt(selectOneColumnGeneric("select stopnumber from stop where stop_id = " + uir.getPlannedOutStop().getID()), 0));
			}else if(uir.getPlannedOutRS() != null){
				uir.getPlannedOutRS().setStopNumber(ABSNumberUtils.toInt(selectOneColumnGeneric("select stopnumber from routestop where routestop_id = " + uir.getPlannedOutRS().getID()), 0));
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally { DbUtils.close(stmt); }
		
		return uir;
	}
	
	/**
	 * Returns true when a UNIQUEITEMROUTE row exists for the item and false when none does.
	 */
	public boolean existsUniqueItemRouteForUI(long uniqueItemID) throws ServerArchipelException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		long packingNoteID = -1; 
		try
		{
			conn = Transaction.getConnection();
			
			String sqlStatement = "select uir.uniqueitem_id\n" + 
								  "  from uniqueitemroute uir\n" + 
								  " where uir.uniqueitem_id = ?\n";
			stmt = conn.prepareStatement(sqlStatement);
			stmt.setLong(1, uniqueItemID);
			rs = stmt.executeQuery();
			if (!rs.next())
			{
				return false;
			}
			else
				return true;
		}
		catch (SQLException ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		
		// Reached only when the handler returns after an SQLException, so that case also yields
		// false.
		return false;
	}
	
	/**
	 * Calls DETERMINEDELDATEDISTRIBPOINT for a plant, pick-up date and distribution point, with
	 * the fixed string "Y" as the fourth input. It keeps only the last-in route and the
	 * planned-out block of outputs.
	 */
	public UniqueItemRoute getReturnRouteInfoForPickUpDateAndDistributionPoint(long plantID, Date lastInDate, long distributionPointID) throws ServerArchipelException
	{
		
		CallableStatement stmt = null;
		UniqueItemRoute uir = new UniqueItemRoute();
		try
		{
			Connection conn = Transaction.getConnection();
			stmt = conn.prepareCall("{call PACK_DELIVERYBASICS.DETERMINEDELDATEDISTRIBPOINT(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
			int idx = 1;			
			stmt.setLong(idx++, plantID);
			stmt.setDate(idx++, lastInDate);
			stmt.setLong(idx++, distributionPointID);
			stmt.setString(idx++, "Y");
			// Outputs run from 5 to 14, and 5 is the last-in route.
			int outParamIdx = idx;
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.DATE);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.DATE);
			
			stmt.execute();
			uir.setLastInRoute(stmt.getLong(outParamIdx) > 0 ? new Route(stmt.getLong(outParamIdx)) : null);
			// Skipping five lands on 10, the planned out route; outputs 6 to 9 are not read.
			outParamIdx += 5;
			uir.setPlannedOutRoute(stmt.getLong(outParamIdx) > 0 ? new Route(stmt.getLong(outParamIdx)) : null);
			uir.setPlannedOutRS(stmt.getLong(++outParamIdx) > 0 ? new RouteStop(stmt.getLong(outParamIdx)) : null);
			uir.setPlannedOutRouteControl(stmt.getLong(++outParamIdx) > 0 ? new RouteControl(stmt.getLong(outParamIdx)) : null);
			uir.setPlannedOutStop(stmt.getLong(++outParamIdx) > 0 ? new Stop(stmt.getLong(outParamIdx)) : null);
			
			// After 11 route stop, 12 route control and 13 stop, output 14 is the planned out
			// date.
			uir.setPlannedOutDate(stmt.getDate(++outParamIdx));

		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally { DbUtils.close(stmt); }
		
		return uir;
	}
	
	/**
	 * Clears the planned out route and date of one item's row but leaves plannedoutstop_id, and
	 * stamps the session user and the current time. The row count is not checked, so an item
	 * without a row changes nothing and raises nothing.
	 */
	public void updatePlannedOutRouteAndDate(UniqueItem uniqueItem) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		
		try {
			int index = 1;
			
			sqlStatement = "update UNIQUEITEMROUTE UIR\r\n" + 
						   "   set UIR.PLANNEDOUTROUTE_ID = null,\r\n" + 
						   "       UIR.PLANNEDOUTDATE     = null,\r\n" + 
						   "       UIR.SYSTEMUSER_ID      = ?,\r\n" + 
						   "       UIR.TIMESTAMP          = ?\r\n" + 
						   " where UIR.UNIQUEITEM_ID = ?\r\n";
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(index++, this.getSession().getSysUserProfile().getID());	
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(index++, uniqueItem.getID());
			
			stmt.executeUpdate();
		} 
		catch (Exception ex){
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Runs the same determinedeldaterouteclean procedure as determineDeliveryDateRouteClean, using
	 * the plant from the session, plpc ID 0, logging flag "N" and invoicesgenerated -1. It maps
	 * the outputs into a DTO of plain numbers. deliveryPointID is the last argument of this method
	 * but the third input of the procedure.
	 */
	public PackingNoteDeliveryInfoDTO getPackingNoteDeliveryInfo(long customerID, long distributionPointID, long departmentID, int merchType, Date selectedDate, long deliveryPointID) throws ServerArchipelException {
		CallableStatement stmt = null;
		PackingNoteDeliveryInfoDTO packingNoteDeliveryInfo = new PackingNoteDeliveryInfoDTO();
		
		try {
			Connection conn = Transaction.getConnection();
			stmt = conn.prepareCall("{call PACK_DELIVERYBASICS.determinedeldaterouteclean(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
			
			int idx = 1;
			long plantID = getSession().getCurrentPlantID();
			long plpcID = 0;
			int invoicesGenerated = -1;
			String enableLogging = "N";
			
			stmt.setLong(idx++, plantID);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, deliveryPointID);
			stmt.setLong(idx++, departmentID);
			stmt.setInt(idx++, merchType);
			stmt.setDate(idx++, selectedDate);
			stmt.setLong(idx++, plpcID);
			stmt.setLong(idx++, distributionPointID);
			stmt.setString(idx++, enableLogging);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.NUMERIC);
			stmt.registerOutParameter(idx++, java.sql.Types.DATE);
			// idx is 15 here and is not incremented because this is the final parameter.
			stmt.setInt(idx, invoicesGenerated); 
			
			stmt.execute();
			
			// Reset to 10, the first output.
			idx = 10;
			long routeStopID = stmt.getLong(idx++);
			// The stop number is looked up only for a positive route stop ID; otherwise the DTO
			// field is left unset.
			if (routeStopID > 0) {
				packingNoteDeliveryInfo.setPlannedOutRouteStopNumber(getRouteStopNumber(routeStopID));
			}
			long plannedOutRouteID = stmt.getLong(idx++);
			// Route, stop and route control IDs of 0 or less are stored as 0, not as null.
			packingNoteDeliveryInfo.setPlannedOutRouteID(plannedOutRouteID > 0 ? plannedOutRouteID : 0 );
			long plannedOutStopID = stmt.getLong(idx++);
			packingNoteDeliveryInfo.setPlannedOutStopID((plannedOutStopID > 0) ? plannedOutStopID : 0);
			long plannedOutRouteControlID = stmt.getLong(idx++);
			packingNoteDeliveryInfo.setPlannedOutRouteControlID((plannedOutRouteControlID > 0) ? plannedOutRouteControlID : 0);
			Date plannedOutDate = stmt.getDate(idx);
			
			// ABSDateUtils.fromDateToLong also receives null when the procedure returned no date.
			packingNoteDeliveryInfo.setPlannedOutDate(ABSDateUtils.fromDateToLong(plannedOutDate));
			// A non-null planned date is what marks the day as a regular delivery day.
			packingNoteDeliveryInfo.setRegularDeliveryDay(plannedOutDate != null);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally { DbUtils.close(stmt); }
		
		return packingNoteDeliveryInfo;
	}
	
	/**
	 * Looks up STOPNUMBER in ROUTESTOP for the given ROUTESTOP_ID through
	 * HelperService.getIDByCode. The long is cast to int, which keeps only the low 32 bits of a
	 * value outside the int range. A ServerArchipelException is only logged and the method returns
	 * -1, so callers see -1 after a failed lookup.
	 */
	private static int getRouteStopNumber(long routeStopID) {
		try {
			long routeStopNumber = HelperService.getIDByCode("ROUTESTOP", "ROUTESTOP_ID", "STOPNUMBER", Long.valueOf(routeStopID));
			return (int)routeStopNumber;
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
		}
		return -1;
	}
}
