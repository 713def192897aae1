/*
 * Reads and writes rows of STOCKTRANSFERUNIQUEITEM, the table that links a stock transfer header,
 * an optional line and an optional unique item to a primary id with an accepted flag. Inserts and
 * updates both go through createOrStore, which binds parameters in the order of the CREATE or
 * STORE template, and fromRSToStockTransferUniqueItem turns each row of LOAD_ALL into an object.
 * The mapper reads fixed column positions, so it relies on the column order of LOAD_ALL.
 * getCollection turns three known criteria into bound filters. The other methods run one-off
 * updates and a work-order lookup.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.StockTransferLine;
import obvatia.bl.garment.StockTransferUniqueItem;
import obvatia.bl.scan.UniqueItemPool;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDStockTransferUniqueItem extends PersistenceDelegate<StockTransferUniqueItem>{

	/**
	 * The always-true "where 0=0" lets each filter be appended as " AND ..." without checking
	 * whether it is the first one.
	 */
	private final String LOAD_ALL=" select STOCKTRANSFERUNIQUEITEM_ID, STOCKTRANSFERHEADER_ID, STOCKTRANSFERLINE_ID, UNIQUEITEM_LINK_ID,  PRIMARY_ID, ACCEPTED, DATEPROCESSED, PROCESSINGUSER_ID,  SYSTEMUSER_ID  from STOCKTRANSFERUNIQUEITEM  where 0=0";
	
	public PDStockTransferUniqueItem() {
	LOAD = LOAD_ALL+" and STOCKTRANSFERUNIQUEITEM_ID = ? ";
	CREATE=" insert into STOCKTRANSFERUNIQUEITEM ( STOCKTRANSFERUNIQUEITEM_ID, STOCKTRANSFERHEADER_ID, STOCKTRANSFERLINE_ID, UNIQUEITEM_LINK_ID,  PRIMARY_ID, ACCEPTED, DATEPROCESSED, PROCESSINGUSER_ID,  SYSTEMUSER_ID, TIMESTAMP ) values ( " + getParams(10)+" ) ";
	STORE=" update STOCKTRANSFERUNIQUEITEM  set  STOCKTRANSFERHEADER_ID = ?, STOCKTRANSFERLINE_ID = ?, UNIQUEITEM_LINK_ID = ?, PRIMARY_ID = ?, ACCEPTED = ?, DATEPROCESSED = ?, PROCESSINGUSER_ID = ?,  SYSTEMUSER_ID = ?, TIMESTAMP = ?  where STOCKTRANSFERUNIQUEITEM_ID = ? " ;
	REMOVE ="delete from STOCKTRANSFERUNIQUEITEM where STOCKTRANSFERUNIQUEITEM_ID = ?" ;
	}
	
	
	@Override
	public ArrayList<StockTransferUniqueItem> getCollection(
			SelectionCriteria sc) throws ServerArchipelException {
		
		// Uses the connection of the current transaction and closes only the result set and
		// statement, never the connection itself.
		Connection con =Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<StockTransferUniqueItem> al = null;
		String sql = LOAD_ALL;
		// values bound to the placeholders of sql, in order
		ArrayList<Object> params = new ArrayList<Object>();
		// Each recognised condition is removed from sc once it has been applied, so the caller's
		// criteria object is changed; any condition left over is not applied to this query.
		if(sc !=null) {
			SelectionCriteria.ConditionObject co = sc.getConditionForField("accepted");
		if(co !=null) {
		sql +=" AND accepted= ?";
		// The accepted value is bound as its String form, so a criteria value of "Y" matches the
		// stored 'Y'/'N' flag.
		params.add(String.valueOf(co.getValue()));
		sc.removeCondition(co);
		}
		co = sc.getConditionForField("stocktransferheader_id");
		if(co !=null) {
		sql +=" AND stocktransferheader_id= ?";
		params.add(co.getValue());
		sc.removeCondition(co);
		}
		co = sc.getConditionForField("primary_id");
		if(co !=null) {
		// Matches rows whose primary id is the given value, or is the primary id of a unique item
		// whose secondary id is the given value; the subquery is expected to return at most one
		// row.
		sql +=" AND primary_id in ( ?,  (select  ui.primaryid "+
		"                     from SECONDARYUNIQUEITEM SUI " +
		"                    join uniqueitem ui " +
		"                      on SUI.uniqueitem_id = ui.uniqueitem_id " +
		"                   WHERE SUI.SECONDARYID = ?) ) ";
		// The same value fills both placeholders; for "A1" the parameter list becomes ["A1", "A1"]
		// after any earlier filters.
		params.add(String.valueOf(co.getValue()));
		params.add(String.valueOf(co.getValue()));
		sc.removeCondition(co);
		}
		
	}
try {

stmt = con.prepareStatement(sql);
for (int i = 0; i < params.size(); i++) {
	stmt.setObject(i + 1, params.get(i));
}

rs =stmt.executeQuery();
// The fetch size is used only as the starting capacity, while the loop adds every row.
al = new ArrayList<StockTransferUniqueItem>(rs.getFetchSize());

while(rs.next()) {
	
	StockTransferUniqueItem sth = fromRSToStockTransferUniqueItem(rs)	;
	al.add(sth);
}
} catch(Exception e) {
	// If the exception comes before the list is built and the handler does not throw, the method
	// returns null rather than an empty list.
	ExceptionHandlerServer.handle(e);
} finally {
	DbUtils.close(rs, stmt);
}
	
	return al;
	}
	
	@Override
	public long create(PreparedStatement stmt, StockTransferUniqueItem po,
			long sysUserID) throws Exception {
		return this.createOrStore(stmt, po, sysUserID, true);		
	}

	@Override
	public void store(PreparedStatement stmt, StockTransferUniqueItem po,
			long sysUserID) throws Exception {
		createOrStore (stmt, po, sysUserID, false);
	}
	/**
	 * Binds one row for either template. Create binds ten parameters, starting with a fresh id, so
	 * index 1 holds the id and 2–10 hold the data. Store binds nine data values and then the
	 * existing id as parameter 10 for the WHERE clause.
	 */
	public long createOrStore (PreparedStatement stmt, StockTransferUniqueItem stu, long sysUserID, boolean createOperation) throws Exception {
		

		long id = stu.getID();
		int idx =1;
		if(createOperation) {
			// The new id is taken and set on the object before the insert runs, so the object
			// holds it even if the insert later fails.
			id = this.getTableNextID(Transaction.getConnection(), "STOCKTRANSFERUNIQUEITEM");
			stmt.setLong(idx++, id);
			stu.setID(id);
		}
		
		// The header is bound without a null check, so every item must have a header.
		stmt.setLong(idx++,stu.getStockTransferHeader().getID());
		if(stu.getStockTransferLine() != null)
			stmt.setLong(idx++,stu.getStockTransferLine().getID());
		else
			stmt.setNull(idx++,Types.NUMERIC );
		if(stu.getUniqueItemLink() != null)
			stmt.setLong(idx++,stu.getUniqueItemLink().getID());
		else
			stmt.setNull(idx++,Types.NUMERIC );
		stmt.setString(idx++,stu.getPrimaryId());
		// Accepted is stored as "Y" or "N"; fromRSToStockTransferUniqueItem reads only an exact
		// "Y" as true.
		stmt.setString(idx++,stu.isAccepted() ? "Y":"N");
		if (stu.getDateProcessed() != null)
			stmt.setDate(idx++, stu.getDateProcessed());
		else
			stmt.setNull(idx++, Types.DATE);
		
		if(stu.getProcessingUser() != null)
			stmt.setLong(idx++,stu.getProcessingUser().getID());
		else
			stmt.setNull(idx++,Types.NUMERIC );
		// The system user column records the caller passed in, not the user held on the object.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		
		if(!createOperation)
			stmt.setLong(idx++, stu.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row, such as one whose id was deleted, is reported as an
		// SQLException; an insert is not checked this way.
		if(!createOperation && rows ==0)
			throw new SQLException("","",1403);
		return id;
	}

	/**
	 * Columns are read by position 1 to 9, following LOAD_ALL; TIMESTAMP is not selected and not
	 * set.
	 */
	public StockTransferUniqueItem fromRSToStockTransferUniqueItem(ResultSet rs) throws SQLException{
		long id = rs.getLong(1);
		StockTransferUniqueItem stu = new StockTransferUniqueItem(id);
		long headerId= rs.getLong(2);
		// getLong returns 0 for SQL NULL, so wasNull is what tells a missing reference apart from
		// id 0.
		if(rs.wasNull())
			stu.setStockTransferHeader(null);
		else
			stu.setStockTransferHeader(new StockTransferHeader(headerId));
		long lineId= rs.getLong(3);
		if(rs.wasNull())
			stu.setStockTransferLine(null);
		else
			stu.setStockTransferLine(new StockTransferLine(lineId));
		long linkId= rs.getLong(4);
		if(rs.wasNull())
			stu.setUniqueItemLink(null);
		else
			stu.setUniqueItemLink(new UniqueItemPool(linkId));
		stu.setPrimaryId(rs.getString(5));
		stu.setAccepted("Y".equals(rs.getString(6))); 
		stu.setDateProcessed(rs.getDate(7));
		long processingUserId=rs.getLong(8);
		if(rs.wasNull())
			stu.setProcessingUser(null);
		else
			stu.setProcessingUser(new SysUserProfile(processingUserId));
		long systemUserId=rs.getLong(9);
		if(rs.wasNull())
			stu.setSystemUser(null);
		else
			stu.setSystemUser(new SysUserProfile(systemUserId));
	
	return stu;
	}
	
	/**
	 * Returns the update template whose placeholder order createOrStore follows when
	 * createOperation is false.
	 */
	public String getStoreDeclaration() {
		return STORE;
	}
	public String getCreateDeclaration() {
		return CREATE;
	}
	
	/**
	 * Returns the work order number reached through the header of the item with this primary id,
	 * or null when selectOneColumnGeneric finds nothing.
	 */
	public String getWOFromStockTransferUniqueItem (String IDCode) throws ServerArchipelException {
		
		// quotes are doubled so the code stays inside the SQL string literal
		String sql = " SELECT WO.WORKORDERNUMBER " + 
	                  " FROM WORKORDER WO, STOCKTRANSFERHEADER STH, STOCKTRANSFERUNIQUEITEM STUI " +
	                 " WHERE STUI.STOCKTRANSFERHEADER_ID = STH.STOCKTRANSFERHEADER_ID " +
	                 " AND STH.STOCKDELIVERYWORKORDER_ID = WO.WORKORDER_ID " +
	                 " AND STUI.PRIMARY_ID='" + (IDCode != null ? IDCode.replace("'", "''") : null) +"'";

		Object obj = selectOneColumnGeneric(sql);
		String woNumber = obj != null ? obj.toString() : null;
		return woNumber;
	}

	//set accepted value to 'Y' where stockTransferHeader_ID = ?, stockTransferLine_ID = ? and uniqueItemLink_ID = ? and Accepted = 'N'
	public void updateStockTransferUniqueItemAccepted(long stockTransferHeaderID,
			long stockTransferLineID,
			long uniqueitemLinkId) throws ServerArchipelException{
		
		Connection con =Transaction.getConnection();
		PreparedStatement stmt = null;
		try {

			String sqlStatement = "update STOCKTRANSFERUNIQUEITEM STU " +
					" set STU.Accepted = 'Y' " +
					" where STU.STOCKTRANSFERHEADER_ID=?" +
					" and STU.STOCKTRANSFERLINE_ID = ?" +
					" and STU.UNIQUEITEM_LINK_ID = ? " +
					" and STU.Accepted = 'N'";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, stockTransferHeaderID);
			stmt.setLong(2, stockTransferLineID);
			stmt.setLong(3, uniqueitemLinkId);

			// The affected row count is ignored, so no matching row is not an error. Because only
			// rows still 'N' are changed, repeating the call has no further effect.
			stmt.executeUpdate();

		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
				
	}
	
	@Override
	@Deprecated
	public void loadInfo(PreparedStatement stmt, StockTransferUniqueItem obj) throws Exception {
		
	}

	public void updatePrimaryIDForStockTransferUniqueItem (long uniqueitemId,
			String oldPrimaryID,
			String newPrimaryID) throws ServerArchipelException {
		
		Connection con =Transaction.getConnection();
		PreparedStatement stmt = null;
		try {

			// Only rows not yet accepted take the new primary id; accepted rows for the same link
			// keep the old one.
			String sqlStatement = " UPDATE STOCKTRANSFERUNIQUEITEM STU " +
					                " SET STU.primary_id= ? " +
					                " WHERE STU.primary_id= ?" +
					                " AND  STU.UNIQUEITEM_LINK_ID= ? " +
                                    " AND STU.Accepted = 'N'";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, newPrimaryID);
			stmt.setString(2, oldPrimaryID);
			stmt.setLong(3, uniqueitemId);

			stmt.executeUpdate();

		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				// A failure while closing is passed to the handler as well, instead of escaping
				// from the finally block.
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		
	}
}
