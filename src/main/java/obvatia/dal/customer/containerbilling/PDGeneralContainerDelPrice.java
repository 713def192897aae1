/*
 * Reads and writes delivery prices per container type that belong to a general price list.
 * Inserts, updates and deletes go through the parent class using the SQL strings passed to its
 * constructor, and createOrStore binds values for both the insert and the update statement. The
 * queries list one price list's prices and flag the row currently in effect, find the single price
 * that applies to a customer, container type and date, and list a customer's prices, optionally
 * reduced to one per container type. Every method takes its connection from Transaction, closes
 * its statement and result set in finally, and passes exceptions to ExceptionHandlerServer.handle.
 */
package obvatia.dal.customer.containerbilling;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.containerbilling.GeneralContainerDelPrice;
import obvatia.bl.customer.containerbilling.GeneralContainerPrice;
import obvatia.bl.delivery.ContainerType;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDGeneralContainerDelPrice extends PDPOChild<GeneralContainerDelPrice> {

	/**
	 * Hands the insert, update and delete SQL to the parent class and stores the single-record
	 * select in the inherited LOAD field.
	 */
	public PDGeneralContainerDelPrice(){
		super(getSQLInsert(),getSQLUpdate(),getSQLDelete());
		LOAD = getSQLSelectOneRecord();
	}
	
	
	/**
	 * Any criteria become extra AND conditions on the price list's rows; the overload without
	 * criteria passes null.
	 */
	public List<GeneralContainerDelPrice> loadAll(long parentID, SelectionCriteria sc) throws ServerArchipelException {
		return getInfoCollection(parentID,sc);
	}
	
	@Override
	public List<GeneralContainerDelPrice> loadAll(long parentID) throws ServerArchipelException {
		return getInfoCollection(parentID,null);
	}
	
	/**
	 * Builds the price list query with an effectiveness flag, binds the language ID first and the
	 * price list ID second, then the criteria values from position 3. The flag is 1 when a row's
	 * start date equals the latest start date not after sysdate for the same container type and
	 * price list. For start dates 40 days ago, 10 days ago and 20 days ahead, only the 10-days-ago
	 * row gets 1; the older and the future row get 0.
	 */
	private List<GeneralContainerDelPrice> getInfoCollection(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralContainerDelPrice> list = new ArrayList<GeneralContainerDelPrice>();      
		try {
			String sqlStatement = "select GCDELP.GENERALCONTAINERDELPRICE_ID," +
					"\n       GCDELP.GENERALPRICELIST_ID," +
					"\n       GCDELP.CONTAINERTYPE_ID," +
					"\n       CONTAINERTYPE.CODE," +
					"\n" + getCFsDescriptionSubSelect("CONTAINERTYPE.CONTAINERTYPE_ID", "CONTAINERTYPE") +
					",        GCDELP.PRICE," +
					"\n       GCDELP.STARTDATE," +
					"\n       case GCDELP.STARTDATE" +
					"\n         when (select max(GPS.STARTDATE)" +
					"\n             from GENERALCONTAINERDELPRICE GPS" +
					"\n            where GPS.STARTDATE <= sysdate" +
					"\n              and GPS.CONTAINERTYPE_ID = CONTAINERTYPE.CONTAINERTYPE_ID" +
					"\n              and GPS.GENERALPRICELIST_ID = GCDELP.GENERALPRICELIST_ID) then" +
					"\n          1" +
					"\n         else" +
					"\n          0" +
					"\n       end," +
					"\n       GCDELP.SYSTEMUSER_ID," +
		    		"\n       GCDELP.TIMESTAMP" +
		    		"\n  from GENERALCONTAINERDELPRICE GCDELP" +
		    		"\n  join CONTAINERTYPE" +
		    		"\n    on GCDELP.CONTAINERTYPE_ID = CONTAINERTYPE.CONTAINERTYPE_ID" +
		    		"\n where GCDELP.GENERALPRICELIST_ID = ?";
		    
			// A null result means no extra filter; otherwise the condition goes after the price
			// list condition and before the order by.
			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere!=null) {
				sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
			}
			// Groups the rows by container type code, newest start date first within each type.
			sqlStatement += " order by CONTAINERTYPE.CODE asc, GCDELP.STARTDATE desc";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// the description subselect takes the language as first parameter
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, generalPriceListID);
	
			// The criteria placeholders follow the language and price list placeholders, so
			// binding continues from index 3.
			if(sqlWhere!=null)
				doBindVariables(index, stmt, sc);
			rs = stmt.executeQuery();
			while(rs.next()){
				index = 1;
				// Columns are read in select order; the fifth column is the description subselect,
				// stored in the current session language.
				GeneralContainerDelPrice generalContainerDelPrice = new GeneralContainerDelPrice(rs.getLong(index++));
				generalContainerDelPrice.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
				generalContainerDelPrice.setContainerType(new ContainerType(rs.getLong(index++)));
				generalContainerDelPrice.getContainerType().setCode(rs.getString(index++));				
				generalContainerDelPrice.getContainerType().addDescription(new DescriptionObject('U',getSession().getCurrentLanguage(),rs.getString(index++)));
				generalContainerDelPrice.setPrice(rs.getDouble(index++));
				generalContainerDelPrice.setStartDate(rs.getDate(index++));
				generalContainerDelPrice.setLastActiveDefinedPrice(rs.getInt(index++)==1?true:false);
				generalContainerDelPrice.setSystemUserID(rs.getLong(index++));
				generalContainerDelPrice.setTimestamp(rs.getTimestamp(index));
				list.add(generalContainerDelPrice);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(rs,stmt);
		}
		return list;
	}


	/**
	 * Fills an existing object from its row by ID. Binding the ID advances index to 2, so reading
	 * starts at column 2 and skips the ID column the object already holds.
	 */
	@Override
	public void load(GeneralContainerDelPrice generalContainerDelPrice) throws ServerArchipelException {
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		try {
			String sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement(sqlStatement);
			index = 1;
			stmt.setLong(index++, generalContainerDelPrice.getID());
			rs = stmt.executeQuery();
			// No matching row raises a SQLException carrying error code 1403, which the catch
			// below passes to the handler.
			if (!rs.next()){
				throw new SQLException("", "", 1403);
			}
			generalContainerDelPrice.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
			generalContainerDelPrice.setContainerType(new ContainerType(rs.getLong(index++)));
			generalContainerDelPrice.setPrice(rs.getDouble(index++));
			generalContainerDelPrice.setStartDate(rs.getDate(index++));
			generalContainerDelPrice.setSystemUserID(rs.getLong(index++));
			generalContainerDelPrice.setTimestamp(rs.getTimestamp(index));
			// genericLoadInfo is given the container type, which holds only its ID at this point.
			genericLoadInfo(generalContainerDelPrice.getContainerType());
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(rs,stmt);
		}
	}

	/**
	 * Takes the parent ID from the object's price list before delegating.
	 */
	@Override
	public long create(PreparedStatement stmt, GeneralContainerDelPrice generalContainerDelPrice, long sysUserID) throws Exception {
		return create(stmt,generalContainerDelPrice.getGeneralPriceList().getID(),generalContainerDelPrice,sysUserID);
	}
	
	@Override
	public long create(PreparedStatement stmt, long parentID, GeneralContainerDelPrice generalContainerDelPrice, long sysUserID) throws SQLException {
		return createOrStore(stmt, parentID , generalContainerDelPrice ,sysUserID , true);
	}

	@Override
	public void store (PreparedStatement stmt, GeneralContainerDelPrice generalContainerDelPrice, long sysUserID) throws Exception {
		store(stmt,generalContainerDelPrice.getGeneralPriceList().getID(),generalContainerDelPrice,sysUserID);
	}
	@Override
	public void store (PreparedStatement stmt, long parentID, GeneralContainerDelPrice generalContainerDelPrice, long sysUserID) throws SQLException {
		createOrStore(stmt,parentID,generalContainerDelPrice,sysUserID,false);
	}

	/**
	 * Binds one row for the insert or the update statement, whose parameter orders differ: insert
	 * is ID, price list, container type, price, start date, user, timestamp, while update ends
	 * with the ID for its where clause. The statement must therefore be prepared from the SQL that
	 * matches createOperation. On create a new ID is fetched, stored on the object and returned;
	 * on update 0 is returned. The timestamp is always the current time, not the object's own
	 * value.
	 */
	public long createOrStore (PreparedStatement stmt, long parentID, GeneralContainerDelPrice generalContainerDelPrice, long sysUserID, boolean createOperation) throws SQLException {
		long id =0L;
		int index = 1;
		if (createOperation){
			try {
				id = getTableNextID("GENERALCONTAINERDELPRICE");
			} catch (Exception ex) {
				// A failed ID fetch is rethrown as a SQLException with a message from the resource
				// bundle, so the insert is never executed.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			generalContainerDelPrice.setID(id);
			stmt.setLong(index++, generalContainerDelPrice.getID());  
		}
		stmt.setLong(index++, parentID);  
		stmt.setLong(index++, generalContainerDelPrice.getContainerType().getID());
		stmt.setDouble(index++, generalContainerDelPrice.getPrice());
		stmt.setDate(index++, generalContainerDelPrice.getStartDate());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation) stmt.setLong(index, generalContainerDelPrice.getID());
		int rows = stmt.executeUpdate();
		// An update that matched no row raises a SQLException with error code 1403.
		if (!createOperation){
			if (rows == 0){
				throw new SQLException("", "", 1403);
			}
		}
		return id;
	}

	/**
	 * Finds the price that applies to one customer and container type on the given date. A row
	 * qualifies when its start date is on or before the date, the customer's price list link is
	 * active on that date with both bounds inclusive, and the price list is flagged 'Y'. Rows sort
	 * by link priority ascending, then newest start date, and only the first row is used. Returns
	 * null when nothing qualifies or when an exception has been handled.
	 */
	public GeneralContainerDelPrice getActiveContainerDelPriceFromGeneralPriceList(long customerID, long containerTypeID, Date startDate) throws ServerArchipelException{
		GeneralContainerDelPrice generalContainerDelPrice = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		try {
			
			String sqlStatement = "select GCDELP.GENERALCONTAINERDELPRICE_ID,\n"+
					"\t\t\t\tGCDELP.GENERALPRICELIST_ID,\n"+
					"\t\t\t\tGCDELP.PRICE,\n"+
					"\t\t\t\tGCDELP.STARTDATE,\n"+
					"\t\t\t\tPLC.PRIORITY, \n" +
		    		"       GCDELP.SYSTEMUSER_ID,\n" +
		    		"       GCDELP.TIMESTAMP,\n" +
		    		"       GPL.CODE,\n" + 
		    		"       GPL.DESCRIPTION\n" +
		    		"  from GENERALCONTAINERDELPRICE GCDELP\n" + 
		    		"  join GENERALPRICELIST GPL\n" +
		    		"    on GCDELP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\n" +  
		    		"  join PRICELISTPERCUSTOMER PLC\n" +
		    		"    on PLC.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\n" +
		    		" where PLC.CUSTOMER_ID = ?\n" +
		    		"   and GCDELP.CONTAINERTYPE_ID = ?\n" +
		    		"   and GCDELP.STARTDATE <= ?\n"+
		    		"\t\tand PLC.DATEACTIVE <= ?\n"	+
		    		"\t\tand PLC.DATEINACTIVE >= ?\n"	+
		    		"\t\tand GPL.ACTIVE = 'Y'\n"+
		    		"order by PLC.PRIORITY, GCDELP.STARTDATE desc";		    

			stmt = con.prepareStatement(sqlStatement);			
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, containerTypeID);
			// The same date fills the three date placeholders, in the order start date, date
			// active, date inactive.
			stmt.setDate(index++, startDate);
			stmt.setDate(index++, startDate);
			stmt.setDate(index, startDate);
			rs = stmt.executeQuery();		
			if(rs.next()){
				index = 1;
				generalContainerDelPrice = new GeneralContainerDelPrice(rs.getLong(index++));
				generalContainerDelPrice.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
				generalContainerDelPrice.setPrice(rs.getDouble(index++));
				generalContainerDelPrice.setStartDate(rs.getDate(index++));
				generalContainerDelPrice.setPriority(rs.getInt(index++));
				generalContainerDelPrice.setSystemUserID(rs.getLong(index++));
				generalContainerDelPrice.setTimestamp(rs.getTimestamp(index++));
				generalContainerDelPrice.getGeneralPriceList().setCode(rs.getString(index++));
				generalContainerDelPrice.getGeneralPriceList().setDescription(rs.getString(index));
				// The container type is built from the argument because the query does not select
				// it.
				generalContainerDelPrice.setContainerType(new ContainerType(containerTypeID));
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return generalContainerDelPrice;
		} finally{
			DbUtils.close(rs,stmt);
		}
		return generalContainerDelPrice;
	}

	/**
	 * Returns the customer's delivery prices in a list typed as GeneralContainerPrice, holding
	 * GeneralContainerDelPrice instances. The language ID and customer ID are bound first; in
	 * active mode today's date fills the three date placeholders that the with clause adds.
	 */
	public List<GeneralContainerPrice> getGeneralContainerDeliveryPricesForCustomer(long customerID, boolean showOnlyActive)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<GeneralContainerPrice> result = new ArrayList<GeneralContainerPrice>();            
		try {
			String sqlStatement = getSQLGeneralContainerDelPricesForCustomer(showOnlyActive);
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, customerID);
			 
			if(showOnlyActive)
				for(int i = 0; i < 3; i++) {
					stmt.setDate(index++, Date.valueOf(LocalDate.now()));
				}

			rs = stmt.executeQuery();
			
			while(rs.next()){
				index = 1;
				GeneralContainerDelPrice generalContainerDelPrice = new GeneralContainerDelPrice(rs.getLong(index++));
				generalContainerDelPrice.setPrice(rs.getDouble(index++));
				generalContainerDelPrice.setStartDate(rs.getDate(index++));
				
				generalContainerDelPrice.setSystemUserID(rs.getLong(index++));
				generalContainerDelPrice.setTimestamp(rs.getTimestamp(index++));
				
				ContainerType containerType = new ContainerType(rs.getLong(index++));
				containerType.setCode(rs.getString(index++));
				containerType.addDescription(new DescriptionObject('U',getSession().getCurrentLanguage(),rs.getString(index++)));
				generalContainerDelPrice.setContainerType(containerType);
				
				GeneralPriceList gpl = new GeneralPriceList(rs.getLong(index++));
				gpl.setCode(rs.getString(index++));
				gpl.setDescription(rs.getString(index++));
				generalContainerDelPrice.setGeneralPriceList(gpl);
				
				// End date comes from the customer link's DATEINACTIVE column, not from the price
				// row. In the full query the trailing ROW_NUMBER column is present but not read.
				generalContainerDelPrice.setPriority(rs.getInt(index++));
				generalContainerDelPrice.setEndDate(rs.getDate(index));
				result.add(generalContainerDelPrice);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(rs,stmt);
		}
		return  result;
	}
	
	/**
	 * The base query numbers each customer's rows per container type, ordered by link priority and
	 * then newest start date. In active mode it becomes a with clause that adds the date
	 * conditions and keeps only row number 1, giving one price per container type. With a priority
	 * 1 and a priority 2 price list both pricing a container type, the priority 1 row gets number
	 * 1 and is kept.
	 */
	private String getSQLGeneralContainerDelPricesForCustomer(boolean showOnlyActive) {
		
		String sqlStatement = " select GCDELP.GENERALCONTAINERDELPRICE_ID,\n" +
	             "       GCDELP.PRICE,\n" +
	             "       GCDELP.STARTDATE,\n" +
	             "       GCDELP.SYSTEMUSER_ID,\n" +
	             "       GCDELP.TIMESTAMP,\n" +
	             "       CT.CONTAINERTYPE_ID,\n" +
	             "       CT.CODE as CONTAINERTYPECODE,\n" +
	             getCFsDescriptionSubSelect("CT.CONTAINERTYPE_ID", "CONTAINERTYPE") + " as CONTAINERTYPEDESC, \n" +
	             "       GPL.GENERALPRICELIST_ID,\n" +
	             "       GPL.CODE,\n" +
	             "       GPL.DESCRIPTION,\n" +
	             "       PLC.PRIORITY,\n" +
	             "       PLC.DATEINACTIVE,\n" +
	             "       ROW_NUMBER() OVER(partition by CT.CONTAINERTYPE_ID" +
	             " order by PLC.PRIORITY, GCDELP.STARTDATE desc) as ROW_NUMBER\n" +
	             "  from GENERALCONTAINERDELPRICE GCDELP" +
	             "\n  join GENERALPRICELIST GPL" +
	             "\n    on GCDELP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID" +
	             "\n  join PRICELISTPERCUSTOMER PLC" +
	             "\n    on PLC.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID" +
	             "\n  join CONTAINERTYPE CT" +
	             "\n    on GCDELP.CONTAINERTYPE_ID = CT.CONTAINERTYPE_ID" +
				 "\n where PLC.CUSTOMER_ID = ?\n";
		
		// The extra conditions continue the base query's where clause before the closing
		// parenthesis. Here a link whose inactive date equals today is excluded, while
		// getActiveContainerDelPriceFromGeneralPriceList accepts it.
		if (showOnlyActive)
			return 	"with CONTAINERDELPRICES as (" + sqlStatement	+
					"   and GCDELP.STARTDATE <= ?\n" 	+
					"   and PLC.DATEACTIVE <= ?\n"		+
					"   and PLC.DATEINACTIVE > ?)\n"	+
					" select CDP.GENERALCONTAINERDELPRICE_ID,\n" +
		    		"       CDP.PRICE,\n" +
		    		"       CDP.STARTDATE,\n" +
		    		"       CDP.SYSTEMUSER_ID,\n" +
		    		"       CDP.TIMESTAMP,\n" +
		    		"       CDP.CONTAINERTYPE_ID,\n" +
		    		"       CDP.CONTAINERTYPECODE,\n" + 
		    		"       CDP.CONTAINERTYPEDESC,\n" +
		    		"       CDP.GENERALPRICELIST_ID,\n" +
		    		"       CDP.CODE,\n" + 
		    		"       CDP.DESCRIPTION,\n" +
		    		"       CDP.PRIORITY,\n" + 
		    		"       CDP.DATEINACTIVE\n" +
		    		"  from CONTAINERDELPRICES CDP\n" +
		    		" where CDP.ROW_NUMBER = 1";
		else
			return 	sqlStatement;
	}

	/**
	 * The parent of a price is its general price list.
	 */
	@Override
	public long getParentID(PersistentObject po) {
		GeneralContainerDelPrice generalContainerDelPrice = (GeneralContainerDelPrice)po;
		return generalContainerDelPrice.getGeneralPriceList().getID();
	}
	
	@Override
	public String getErrorMessage(PersistentObject po) {
		GeneralContainerDelPrice generalContainerDelPrice = (GeneralContainerDelPrice)po;
		return generalContainerDelPrice.toString();
	}
	

	/**
	 * Maps property names to columns qualified with the aliases of getInfoCollection's query; any
	 * other name throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property){
		if(property.equals("CODE")) return "CONTAINERTYPE.CODE";
		else if(property.equals("PRICE")) return "GCDELP.PRICE";
		else if(property.equals("STARTDATE")) return "GCDELP.STARTDATE";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
	
	/**
	 * True when any row has the same price list, container type and start date. Its own ID is not
	 * excluded, so an already stored price finds itself. After a handled SQLException the method
	 * returns false.
	 */
	public boolean priceAlreadyExists(GeneralContainerDelPrice gcdp) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;	
		String sqlStatement = "select 1 from GENERALCONTAINERDELPRICE where GENERALPRICELIST_ID = ? and CONTAINERTYPE_ID = ? and STARTDATE = ?";
		int idx = 1;
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(idx++, gcdp.getGeneralPriceList().getID());
			stmt.setLong(idx++, gcdp.getContainerType().getID());
			stmt.setDate(idx, gcdp.getStartDate());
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
	 * Column order matches load, which reads from column 2 on.
	 */
	private static String getSQLSelectOneRecord() {
		return " select GENERALCONTAINERDELPRICE_ID, GENERALPRICELIST_ID, CONTAINERTYPE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP " + 
		       " from GENERALCONTAINERDELPRICE " + 
		       " where GENERALCONTAINERDELPRICE_ID = ? ";
	}
	/**
	 * The seven placeholders follow the order that createOrStore binds in create mode.
	 */
	private static String getSQLInsert() {
		return " insert into GENERALCONTAINERDELPRICE " + 
		       " (GENERALCONTAINERDELPRICE_ID, GENERALPRICELIST_ID, CONTAINERTYPE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP ) " + 
		       " values ( "+getParams(7)+" )";
	}
	/**
	 * The ID is the last parameter, matching createOrStore in store mode.
	 */
	private static String getSQLUpdate() {
		return " update GENERALCONTAINERDELPRICE " + 
		       " set  GENERALPRICELIST_ID = ?, CONTAINERTYPE_ID = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " + 
		       " where GENERALCONTAINERDELPRICE_ID = ? ";
	}		
	private static String getSQLDelete() {
		return " delete from GENERALCONTAINERDELPRICE " + 
		       " where GENERALCONTAINERDELPRICE_ID = ? ";
	}	
}
