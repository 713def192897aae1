/*
 * Persists stock types: the STOCKTYPE row itself plus a set of descriptions handled by a
 * DescriptionObjectPDHelper bound to STOCKTYPE_DESC. Every create and store writes the row first
 * and then stores the descriptions under the same id. loadInfo and getCollection attach the loaded
 * descriptions to each object they build. The helper has to be initialised, which postConstruct
 * does after injection, before any of these methods runs. getDBColumnByProperty maps the two
 * filterable property names to column expressions.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockType;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import jakarta.annotation.PostConstruct;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDStockType extends PersistenceDelegate<StockType> {

	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
	public PDStockType(DescriptionObjectPDHelper pdDescriptionObject){
		this.pdDescriptionObject = pdDescriptionObject;
		this.CREATE = "insert into STOCKTYPE (stocktype_id, code,  factorydescription , active , systemuser_id, timestamp) values ("+ getParams(6) +")";
		this.LOAD = "select stocktype_id, code,     factorydescription , active , systemuser_id, timestamp  from STOCKTYPE where stocktype_id = ? ";
		this.STORE = "update STOCKTYPE set code = ?,  factorydescription = ?, active = ?,  systemuser_id = ?, timestamp = ?   where stocktype_id = ? ";
		this.REMOVE = "delete from STOCKTYPE where stocktype_id = ? ";
	}

	@PostConstruct
	public void postConstruct(){
		// Binds the shared helper to the description table; description loads and stores depend on
		// this having run first.
		pdDescriptionObject.initialize("STOCKTYPE_DESC");
	}


	@Override
	public void store(PreparedStatement stmt, StockType obj, long sysUserID) throws Exception { 
		StockType stockType = obj;
// Parameter order follows STORE: code, factory description, active flag, user, timestamp, and then
// the id for the WHERE clause as parameter 6.
int col = 1;
stmt.setString(col++, stockType.getCode());
stmt.setString(col++, stockType.getFactoryDescription());
stmt.setString(col++, stockType.isActive()?"Y":"N");
stmt.setLong(col++, sysUserID);
stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
stmt.setLong(col++, obj.getID());
int rows = stmt.executeUpdate();
// When no row has this id, the exception is raised before the descriptions are written, so no
// descriptions are stored for a missing row.
if(rows ==0)
	throw new SQLException("","",1403);

pdDescriptionObject.storeDescriptions(stockType.getID(), sysUserID, stockType.getAllDescriptions());
		
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		StockType stockType=null;
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<StockType> al =null;
		try {
			String sqlStatement ="SELECT stocktype_id, code, factorydescription, active, systemuser_id, timestamp  "
				+ " FROM STOCKTYPE ";
			// Without criteria getSQLWhere gives null, so the query has no WHERE clause and
			// nothing is bound.
			String sqlWhere = getSQLWhere(sc);
				if (sqlWhere != null)
					sqlStatement = sqlStatement.concat(" WHERE " + sqlWhere);
			stmt = conn.prepareStatement(sqlStatement);
			if (sqlWhere != null) 
				doBindVariables(stmt, sc); //bind Variables
			rs = stmt.executeQuery();
			al = new ArrayList<StockType>(rs.getFetchSize());
				while (rs.next()) {
					int col = 1 ;
					long id = rs.getLong(col++);
					stockType = new StockType(id);
					stockType.setCode(rs.getString(col++));
					stockType.setFactoryDescription(rs.getString(col++));
					stockType.setActive("Y".equals(rs.getString(col++)));
					stockType.setSystemUserID(rs.getLong(col++));
					stockType.setTimestamp(rs.getTimestamp(col++));

					// Descriptions are loaded with a separate call for each row, so a list of n
					// stock types makes n further description loads.
					stockType.setAllDescriptions(pdDescriptionObject.loadDescriptions(stockType.getID()));
					al.add(stockType);
				}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return al;		
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StockType obj) throws Exception { 
		StockType stockType = obj;
int col = 1;
// col is used first to bind the id, so it is already 2 when reading starts; this skips
// stocktype_id in column 1 of LOAD and reads code from column 2.
stmt.setLong(col++, stockType.getID());
ResultSet rs = null;
try{
	rs = stmt.executeQuery();
	if(rs.next()){
		stockType.setCode(rs.getString(col++));
		stockType.setFactoryDescription(rs.getString(col++));
		stockType.setActive("Y".equals(rs.getString(col++)));
		stockType.setSystemUserID(rs.getLong(col++));
		stockType.setTimestamp(rs.getTimestamp(col++));

		stockType.setAllDescriptions(pdDescriptionObject.loadDescriptions(stockType.getID()));
	}
	else
		throw new SQLException("","",1403);
	
} finally {
	DbUtils.close(rs);
}
		
	}

	@Override
	public long create(PreparedStatement stmt, StockType obj, long sysUserID) throws Exception { 
		StockType stockType = obj;
long id = 0;
		// The id is drawn before the insert and set on the object; the descriptions are then
		// stored under that same id after the row exists.
		id = this.getTableNextID(Transaction.getConnection(), "STOCKTYPE");
		int col = 1;
stmt.setLong(col++, id);
obj.setID(id);
stmt.setString(col++, stockType.getCode());
stmt.setString(col++, stockType.getFactoryDescription());
stmt.setString(col++, stockType.isActive()?"Y":"N");
stmt.setLong(col++, sysUserID);
stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));

stmt.execute();
		
pdDescriptionObject.storeDescriptions(id, sysUserID, stockType.getAllDescriptions());		
		return id;
	}

	@Override
	public String getDBColumnByProperty(String property){
		// Matching is exact and case-sensitive, so "Code" or any other name throws
		// IllegalArgumentException, and a null property throws NullPointerException.
		if(property.equals("code"))
			return "StockType.CODE";
		if(property.equals("factorydescription"))
			return "StockType.FACTORYDESCRIPTION";
		throw new IllegalArgumentException("Wrong property : " + property); 
		
	}
	
}
