/*
 * Reads and writes the per-customer settings of a product group in PRODUCTGROUPPERCUSTOMER, where
 * each row is keyed by a product group ID and a customer ID. The constructor fills the SQL
 * templates inherited from PersistenceDelegate, and the overridden create, store, loadInfo and
 * lockAndGetUpdateInfo bind their parameters in exactly the column order of those templates. The
 * other methods build their own SQL on the connection from Transaction.getConnection(), so they
 * run in the caller's transaction. They cover filtered listing, bulk deactivation, existence
 * checks, an insert that runs only when the row is missing, and keyset-paginated DTO listing. Most
 * failures go to ExceptionHandlerServer rather than straight to the caller.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Activity;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.ProductGroupPerCustomerTypeDTO;
import obvatia.util.ProxyCallbackProgressListener;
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
public class PDProductGroupPerCustomer extends PersistenceDelegate<ProductGroupPerCustomer> {

	/**
	 * Sets the SQL templates the base class runs. The eleven columns in CREATE are bound by
	 * position in create, so the count passed to getParams, the column list and those indices must
	 * change together. LOAD returns the columns in the same order, and loadInfo reads positions 3
	 * to 11 from it.
	 */
	public PDProductGroupPerCustomer()
	{
		CREATE = "insert into PRODUCTGROUPPERCUSTOMER (productgroup_id, customer_id, invoicegroupingcode, customcode, customdescritpion, active \t, systemuser_id, timestamp, numbersoiltickets, defaultstockroom_id, fixedstockroom) values ("+getParams(11)+")";
		
		LOAD = "select productgroup_id, customer_id, invoicegroupingcode, customcode, customdescritpion, active \t, systemuser_id, timestamp, numbersoiltickets, defaultstockroom_id, fixedstockroom  from PRODUCTGROUPPERCUSTOMER where productgroup_id = ? and customer_id = ? ";
		
		// STORE puts the key columns last, so store binds the nine editable values first and then
		// the product group ID and customer ID as parameters 10 and 11.
		STORE = "update PRODUCTGROUPPERCUSTOMER set invoicegroupingcode = ?, customcode = ?, customdescritpion = ?, "+
			  " \tactive = ?, systemuser_id = ?, timestamp = ?, numbersoiltickets = ?, defaultstockroom_id = ?, fixedstockroom = ? "+
			  "  where productgroup_id = ? and customer_id = ? ";
		
		// REMOVE takes the customer ID before the product group ID, unlike the other templates,
		// and removeProductGroupPerCustomer binds in that order.
		REMOVE = "delete from PRODUCTGROUPPERCUSTOMER where customer_id = ? and productgroup_id = ? ";
	
		// The row lock taken by "for update" holds until the current transaction ends, so
		// concurrent editors of the same pair wait here.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from PRODUCTGROUPPERCUSTOMER where productgroup_id = ? and customer_id = ?  for update";
	
	}//PDProductGroupPerCustomer

	/**
	 * Writes the editable fields of an existing row and stamps it with the given user and the
	 * current time, so any timestamp held in obj is ignored.
	 */
	@Override
	public void store(PreparedStatement stmt, ProductGroupPerCustomer obj, long sysUserID) throws Exception{
		
		ProductGroupPerCustomer productGroupPerCustomer = obj;
		// A running index keeps the binds in the order of the SET list in STORE; moving one bind
		// shifts every later parameter.
		int index = 1;
		
		// A null text field is bound with an explicit setNull so the column is cleared rather than
		// failing on a null string.
		if(productGroupPerCustomer.getInvoiceGroupingCode() == null)
			stmt.setNull(index++, Types.VARCHAR);
		else
			stmt.setString(index++, productGroupPerCustomer.getInvoiceGroupingCode());
        if(productGroupPerCustomer.getCustomCode() == null)
			stmt.setNull(index++, Types.VARCHAR);
		else
			stmt.setString(index++, productGroupPerCustomer.getCustomCode());
		if(productGroupPerCustomer.getCustomDescription() == null)
			stmt.setNull(index++, Types.VARCHAR);
		else
			stmt.setString(index++, productGroupPerCustomer.getCustomDescription());
		// Booleans are stored as the single characters Y and N, which is what loadInfo and
		// getCollection compare against.
		stmt.setString(index++, productGroupPerCustomer.isActive() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		stmt.setInt(index++, productGroupPerCustomer.getNumberSoilTickets());
        // A missing default stockroom becomes a NUMERIC null. On reading, loadInfo turns that null
        // back into a null stockroom through wasNull.
        if(productGroupPerCustomer.getDefaultStockroom() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else 
			stmt.setLong(index++, productGroupPerCustomer.getDefaultStockroom().getID());
		stmt.setString(index++, productGroupPerCustomer.isFixedStockRoom() ? "Y" : "N");
		
		// The key columns come last and select the row to update.
		stmt.setLong(index++, productGroupPerCustomer.getProductGroup().getID());
		stmt.setLong(index++, productGroupPerCustomer.getCustomer().getID());
		
		int rows = stmt.executeUpdate();
		
		// Zero updated rows means no row exists for the key pair, and this is reported as a
		// SQLException with vendor code 1403, the same code loadInfo, lockAndGetUpdateInfo and
		// removeProductGroupPerCustomer raise.
		if (rows == 0)
			throw new SQLException("", "", 1403);
			
		
	}//store

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList productGroups = null;
		
		try {
			
			// The forCentralStockRoom condition only marks the caller's request. It is removed
			// from sc so that getSQLWhere does not turn it into a where clause, and because it is
			// removed, sc is changed for the caller too.
			boolean forCentralStockRoom = false;
			if(sc != null)
				if(sc.getConditionForField("forCentralStockRoom") != null) {
					forCentralStockRoom = true;
					sc.removeCondition(sc.getConditionForField("forCentralStockRoom"));
				}	
			
			String sqlStatement = "select A.PRODUCTGROUP_ID,A.CUSTOMER_ID,A.INVOICEGROUPINGCODE, A.CUSTOMCODE, A.CUSTOMDESCRITPION,"+
								  "A.ACTIVE,A.SYSTEMUSER_ID,A.TIMESTAMP, A.NUMBERSOILTICKETS ";
			// Stockroom columns are selected only in central stockroom mode, so result columns 10
			// to 13 exist only when the flag is set, and the reads further down are guarded by the
			// same flag.
			if(forCentralStockRoom)
				sqlStatement += ", A.DEFAULTSTOCKROOM_ID, A.FIXEDSTOCKROOM, S.CODE, S.NAME ";
			
			sqlStatement +=	"from PRODUCTGROUP, PRODUCTGROUPPERCUSTOMER A ";
			
			// A left outer join keeps rows that have no default stockroom; for them S.CODE and
			// S.NAME come back null.
			if(forCentralStockRoom)
				sqlStatement += " LEFT OUTER JOIN STOCKROOM S ON S.STOCKROOM_ID = A.DEFAULTSTOCKROOM_ID ";
			
			sqlStatement += "where PRODUCTGROUP.PRODUCTGROUP_ID = A.PRODUCTGROUP_ID ";
			
			// The criteria fields become SQL through getDBColumnByProperty, so only customer_id,
			// activity_id and active can be used; any other field throws IllegalArgumentException
			// there.
			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and "+ sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if(sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			
			// The fetch size is used only as the starting capacity of the list. The list grows as
			// rows are added.
			productGroups = new ArrayList(rs.getFetchSize());
			
			
			while(rs.next()){
				long id = rs.getLong(1);
				ProductGroupPerCustomer pg = new ProductGroupPerCustomer();
				ProductGroup productGroup = new ProductGroup(id);
				// Each row triggers a separate load of its product group, so the cost grows with
				// the number of rows returned.
				genericLoadInfo(productGroup);
				if(productGroup.getSoilReceivingPlantDepartment() != null)
					genericLoadInfo(productGroup.getSoilReceivingPlantDepartment());
				pg.setProductGroup(productGroup);
				pg.setCustomer(new Customer(rs.getLong(2)));
				pg.setInvoiceGroupingCode(rs.getString(3));
				pg.setCustomCode(rs.getString(4));
				pg.setCustomDescription(rs.getString(5));
				pg.setActive("Y".equals(rs.getString(6)));
				pg.setSystemUserID(rs.getLong(7));
				pg.setTimestamp(rs.getTimestamp(8));
				pg.setNumberSoilTickets(rs.getInt(9));
				
				if(forCentralStockRoom) {
					// The id variable is reused here for the stockroom ID in column 10. A null
					// column gives a null stockroom rather than a stockroom with ID 0.
					id = rs.getLong(10);
					if(rs.wasNull())
						pg.setDefaultStockroom(null);
					else
						pg.setDefaultStockroom(new StockRoom(id));
					
					pg.setFixedStockRoom("Y".equalsIgnoreCase(rs.getString(11)));
					
					// Code and name come from the joined STOCKROOM row and are copied only when a
					// stockroom was found.
					if(pg.getDefaultStockroom() != null) {
						pg.getDefaultStockroom().setCode(rs.getString(12));
						pg.getDefaultStockroom().setName(rs.getString(13));
					}
					
				}
				
				productGroups.add(pg);
			}
			
		} 
		
		catch (Exception e) {
			// On failure the handler decides what happens next. If it returns normally,
			// productGroups is null when the failure came before the list was created, or it holds
			// the rows read so far.
			ExceptionHandlerServer.handle(e);
		}
		
		finally { 
				DbUtils.close(rs, stmt);
		}
		
		return productGroups;
		
	} //getCollection	
	
	@Override
	public void loadInfo(PreparedStatement stmt, ProductGroupPerCustomer obj) throws Exception {

		ResultSet rs = null;
		
		try {
			
			ProductGroupPerCustomer productGroupPerCustomer= obj;
			
			stmt.setLong(1, productGroupPerCustomer.getProductGroup().getID());
			stmt.setLong(2, productGroupPerCustomer.getCustomer().getID());
			
			rs = stmt.executeQuery();

			// An empty result raises the same vendor-1403 SQLException used for a missing row in
			// store.
			if (!rs.next())
				throw new SQLException("", "", 1403);

			productGroupPerCustomer.setInvoiceGroupingCode(rs.getString(3));
            productGroupPerCustomer.setCustomCode(rs.getString(4));
			productGroupPerCustomer.setCustomDescription(rs.getString(5));
			productGroupPerCustomer.setActive("Y".equals(rs.getString(6)));
			productGroupPerCustomer.setSystemUserID(rs.getLong(7));
			productGroupPerCustomer.setTimestamp(rs.getTimestamp(8));
			productGroupPerCustomer.setNumberSoilTickets(rs.getInt(9));
			long id = rs.getLong(10);
			if(rs.wasNull())
				productGroupPerCustomer.setDefaultStockroom(null);
			else
				productGroupPerCustomer.setDefaultStockroom(new StockRoom(id));
			// The fixed-stockroom flag is compared without regard to case, while the active flag
			// at column 6 must be exactly Y.
			productGroupPerCustomer.setFixedStockRoom("Y".equalsIgnoreCase(rs.getString(11)));

		} finally {
			DbUtils.close(rs);
		}
	} // loadInfo
	
	@Override
	public void loadDetails(ProductGroupPerCustomer obj) throws ServerArchipelException {	
		ProductGroupPerCustomer pgc = obj;
		
		genericLoadInfo(pgc.getProductGroup());
		if(pgc.getProductGroup().getSoilReceivingPlantDepartment() != null)
			genericLoadInfo(pgc.getProductGroup().getSoilReceivingPlantDepartment());
		genericLoadInfo(pgc.getCustomer());


	}//loadDetails
	
	
	@Override
	public long create(PreparedStatement stmt, ProductGroupPerCustomer obj, long sysUserID) throws Exception {
		ProductGroupPerCustomer productGroupPerCustomer = obj;
		long id = 0;
			
			// Positions 1 to 11 follow the column list in CREATE, with the keys first, unlike
			// STORE.
			stmt.setLong(1, productGroupPerCustomer.getProductGroup().getID());
			stmt.setLong(2, productGroupPerCustomer.getCustomer().getID());
			if(productGroupPerCustomer.getInvoiceGroupingCode() == null)
				stmt.setNull(3, Types.VARCHAR);
			else
				stmt.setString(3, productGroupPerCustomer.getInvoiceGroupingCode());
            if(productGroupPerCustomer.getCustomCode() == null)
				stmt.setNull(4, Types.VARCHAR);
			else
				stmt.setString(4, productGroupPerCustomer.getCustomCode());
			if(productGroupPerCustomer.getCustomDescription() == null)
				stmt.setNull(5, Types.VARCHAR);
			else
				stmt.setString(5, productGroupPerCustomer.getCustomDescription());
			stmt.setString(6, productGroupPerCustomer.isActive() ? "Y" : "N");
			stmt.setLong(7, sysUserID);
			// The timestamp is taken from the server clock at insert time, so it matches what a
			// later lockAndGetUpdateInfo reads back.
			stmt.setTimestamp(8, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setInt(9, productGroupPerCustomer.getNumberSoilTickets());
			if(productGroupPerCustomer.getDefaultStockroom() == null)
				stmt.setNull(10, Types.NUMERIC);
			else
				stmt.setLong(10, productGroupPerCustomer.getDefaultStockroom().getID());
			stmt.setString(11, productGroupPerCustomer.isFixedStockRoom() ? "Y" : "N");
			stmt.execute();
			
			id = productGroupPerCustomer.getID();
		
			return id;
	}//create
	
	/**
	 * Deletes the single row for the pair. A delete that removes nothing is turned into the
	 * vendor-1403 SQLException and passed to the exception handler.
	 */
	public void removeProductGroupPerCustomer(long customer_id, long productgroup_id) throws ServerArchipelException{
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			
			stmt = con.prepareStatement(REMOVE);
			
			stmt.setLong(1, customer_id);	
			stmt.setLong(2, productgroup_id);
			
			int rows = stmt.executeUpdate();
			
			if (rows == 0)
				throw new SQLException("", "", 1403);	
			
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally { 
	 		DbUtils.close(stmt);
		}
	
	}//removeProductGroupPerCustomer
	
	@Override
	public String getDBColumnByProperty(String property) {
		if ("customer_id".equals(property))
			return "A.CUSTOMER_ID";
		else if ("activity_id".equals(property))
			return "PRODUCTGROUP.ACTIVITY_ID";
		else if("active".equals(property))
			return "A.ACTIVE";
		else throw new IllegalArgumentException("Wrong property : " + property);
		
	}//getDBColumnByProperty

	@Override
	public POUpdateInfo lockAndGetUpdateInfo(ProductGroupPerCustomer obj) throws ServerArchipelException{
		
		// A null template is refused before any connection is used.
		if (LOCK_AND_GET_UPD_INFO == null)
			throw new ServerArchipelException("Stored procedure LOCK_AND_GET_UPD_INFO not specified in "+this.getClass().getName(), "");
		
		ProductGroupPerCustomer productGroupPerCustomer = obj;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long sysUserID = 0;
		try {
		
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(LOCK_AND_GET_UPD_INFO);
			
			stmt.setLong(1, productGroupPerCustomer.getProductGroup().getID());
			stmt.setLong(2, productGroupPerCustomer.getCustomer().getID());
		
			rs = stmt.executeQuery();
	
			if (!rs.next())
				throw new SQLException("", "", 1403);
			
			// The result set and statement are closed in the finally block even after this return.
			return  new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2));
					
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// This line is reached only when the exception handler returns without throwing.
		return null;

	}// lockAndGetUpdateInfo
	
	/**
	 * Counts the customer's product list lines that belong to the given product group. For
	 * example, three rows in PRODUCTLISTPERCUSTOMER for this customer whose products are in the
	 * group give 3.
	 */
	public long checkForActiveLines(String tableName, long customerID, long productGroupID) throws ServerArchipelException{
	
		String tableName1 = "PRODUCTLISTPERCUSTOMER";
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			con = Transaction.getConnection();
			
			// Only the table name PRODUCTLISTPERCUSTOMER runs a query. For any other name nothing
			// is executed and 0 is returned.
			if (tableName1.equals(tableName)){
				String sqlStatement = "SELECT COUNT(*) FROM PRODUCTLISTPERCUSTOMER P, PRODUCT WHERE "+
									  " P.CUSTOMER_ID = ? AND P.PRODUCT_id = PRODUCT.PRODUCT_id AND "+
									  " PRODUCT.PRODUCTGROUP_ID = ? ";
								
				stmt = con.prepareStatement(sqlStatement);

				stmt.setLong(1, customerID);
				stmt.setLong(2, productGroupID);
				
				rs = stmt.executeQuery();
				
				// COUNT(*) always yields one row, so this branch does not run when the query
				// succeeds.
				if (!rs.next())
					throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
				
				return rs.getLong(1);				
			}
		
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName());
		} finally {
			// Closing is wrapped separately so that a failure while closing is reported with the
			// session user's name, like query errors.
			try{
				DbUtils.close(stmt);
				DbUtils.close(rs);
			} catch(Exception e) {
				ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName());
			}
		}
	return 0;
	}
	

	
	/**
	 * Sets every product group link of the customer to inactive, or only the links whose product
	 * group belongs to the activity when one is given, and stamps the session user and the current
	 * time.
	 */
	public void setProductGroupPerCustomerInactive(ProxyCallbackProgressListener proxyPL, Customer customer, Activity activity) throws SQLException{
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		java.sql.Timestamp timeStamp = java.sql.Timestamp.valueOf(LocalDateTime.now());
		
		long sysUserID = getSession().getSysUserProfile().getID();
		
		try {
			
			String sqlStatement = "UPDATE PRODUCTGROUPPERCUSTOMER "+
								  " SET ACTIVE = 'N' , SYSTEMUSER_ID = ?, TIMESTAMP = ? "+
								  " WHERE CUSTOMER_ID = ? ";
			
			// The activity filter adds a fourth placeholder, so parameter 4 is bound only under
			// the same condition.
			if(activity != null)
				sqlStatement += " AND  PRODUCTGROUP_ID IN (SELECT PRODUCTGROUP_ID FROM PRODUCTGROUP WHERE ACTIVITY_ID = ?) ";
			
			stmt = con.prepareStatement(sqlStatement);
						
			stmt.setLong(1, sysUserID);
			stmt.setTimestamp(2, timeStamp);
			stmt.setLong(3, customer.getID());
			
			if(activity != null)
				stmt.setLong(4, activity.getID());
			
			stmt.execute();
			
			// The progress listener is advanced once per call, after the update has run. If the
			// update throws, the bar is not advanced.
			proxyPL.incrementBar();
			
		} finally {
			DbUtils.close(stmt);
		}

	}//setProductGroupPerCustomerInactive
	

	/**
	 * Returns the distinct product groups linked to the customer, ordered by code, each with one
	 * description, optionally limited to active links.
	 */
	public ArrayList<ProductGroup> getAllProductGroupsPerCustomer(long customerID, long languageID, boolean onlyActive) throws ServerArchipelException{
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductGroup> resultArrayList = new ArrayList<>();
		String sqlStatement = null;
		
		try {
					
		sqlStatement = "select distinct PRODUCTGROUPPERCUSTOMER.PRODUCTGROUP_ID, PRODUCTGROUP.CODE, "+
					   getCFsDescriptionSubSelect("PRODUCTGROUPPERCUSTOMER.PRODUCTGROUP_ID", "PRODUCTGROUP")+
					   " from PRODUCTGROUPPERCUSTOMER, PRODUCTGROUP where PRODUCTGROUPPERCUSTOMER.CUSTOMER_ID = ? and "+
					   "PRODUCTGROUPPERCUSTOMER.PRODUCTGROUP_ID = PRODUCTGROUP.PRODUCTGROUP_ID ";
		
		if(onlyActive)
			sqlStatement = sqlStatement.concat(" and PRODUCTGROUPPERCUSTOMER.ACTIVE = ? ");
		
		sqlStatement = sqlStatement.concat(" order by PRODUCTGROUP.CODE ");

		stmt = con.prepareStatement(sqlStatement);
		
		// Parameters are bound in their order in the finished SQL: language ID first, then
		// customer ID, then the Y for the active filter when it is added.
		stmt.setLong(1, languageID);
		stmt.setLong(2, customerID);
		
		if(onlyActive)
			stmt.setString(3, "Y");
		
		rs = stmt.executeQuery();
			
		while(rs.next()){
			ProductGroup pg = new ProductGroup(rs.getLong(1));
			pg.setCode(rs.getString(2));
			
			String description = rs.getString(3);
			
			// When the sub-select returns no description, the text is looked up in the session's
			// current language, which can differ from the languageID argument.
			if(description == null)
				description = DescriptionObjectPDHelper.getDescription("PRODUCTGROUP", pg.getID(), getSession().getCurrentLanguage().getID());
			
			// The description is attached as a DescriptionObject with type X and no language.
			pg.addDescription(new DescriptionObject('X', null, description));
			resultArrayList.add(pg);
		}
		
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
	return resultArrayList;
	}

	/**
	 * Links the product group of the destination product to the destination customer if no such
	 * link exists. The new row is active, has a null invoice grouping code and is stamped with the
	 * given user and the current time.
	 */
	public void createProductGroupForDestinationPLPC(ProductListPerCustomer destPlpc, long systemUserID) throws SQLException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmtInsertPG = null;

		try{
			// The not-exists check makes repeated calls harmless: when the link already exists, or
			// when the product or customer ID matches no row, the insert-select adds zero rows and
			// no error is raised.
			stmtInsertPG = conn.prepareStatement("insert into productgrouppercustomer    (productgroup_id, customer_id, invoicegroupingcode, active, systemuser_id, timestamp) " +
												 "select distinct p.productgroup_id,  c.customer_id, null, 'Y', ?, ? " +
												 "\tfrom product p, customer c " +
												 "\twhere p.product_id = ? and         c.customer_id = ?  and " +
												 "\t\t\t\tnot exists (select pgcd.customer_id from productgrouppercustomer pgcd  " +
												 "\t\t\t\t\t\t\t\t\t\twhere pgcd.productgroup_id = p.productgroup_id and  " +
												 "\t\t\t\t\t\t\t\t\t\t\t\t\tpgcd.customer_id = c.customer_id)");
			stmtInsertPG.setLong(1, systemUserID);
			stmtInsertPG.setTimestamp(2, Timestamp.valueOf(LocalDateTime.now()));
			stmtInsertPG.setLong(3, destPlpc.getProduct().getID());
			stmtInsertPG.setLong(4, destPlpc.getCustomer().getID());
			stmtInsertPG.executeUpdate();
		}finally{
			if(stmtInsertPG != null)
				stmtInsertPG.close();
		}
	}


	/**
	 * Returns true when the activity of the product's group is among the activities of the
	 * customer's default business unit, that is, when the query yields at least one row.
	 */
	public boolean doesBusinessUnitActivityExists(ProductListPerCustomer destPlpc) throws SQLException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {	
			String sqlStatement = "select ba.activity_id\n"+
								  "          from businessunitactivities ba, customer c, productgroup pg, product p\n"+
								  "         where c.customer_id = ? and ba.businessunit_id = c.defaultbusinessunit_id\n"+
								  "           and p.product_id = ?\n"+
								  "           and pg.productgroup_id = p.productgroup_id\n"+
								  "           and ba.activity_id = pg.activity_id";
			
			stmt = conn.prepareStatement(sqlStatement);
			
			stmt.setLong(1, destPlpc.getCustomer().getID());
			stmt.setLong(2, destPlpc.getProduct().getID());
			
			rs = stmt.executeQuery();
			
			// Only the presence of a first row matters. The activity ID itself is not read.
			return rs.next();
		}
		finally{
			DbUtils.close(stmt);
		}

	}


	/**
	 * Returns whether a link row exists for the product group and customer pair.
	 */
	public boolean existsProductGroupPerCustomer(long productGroupID, long customerID) throws SQLException {

		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement = "select 1\n"+
							  "                      from PRODUCTGROUPPERCUSTOMER PGPC\n"+
							  "                     where PGPC.PRODUCTGROUP_ID = ?\n"+
							  "                       and PGPC.CUSTOMER_ID = ?";
		
		try {
			stmt = conn.prepareStatement(sqlStatement);

			int parameterIndex = 1;

			stmt.setLong(parameterIndex++, productGroupID);

			stmt.setLong(parameterIndex++, customerID);

			rs = stmt.executeQuery();

			return rs.next();

		} 
		catch (SQLException sqlException) {
			// A SQL failure is only logged, and the method then returns false as if no row
			// existed.
			ExceptionHandlerServer.handleWithLogOnly(sqlException, sqlException.getMessage());
		}
		finally {
			DbUtils.close(rs, stmt);
		}

		return false;
	}

	/**
	 * Returns one page of the customer's product group settings as DTOs, in the current session
	 * language. Keyset pagination orders by timestamp and then product group ID, and the page
	 * starts after the pair given in paginationInfo.
	 */
	public PaginableList<ProductGroupPerCustomerTypeDTO> getProductGroupsPerCustomerByCustomerNumber(
			long customerNumber, PaginationRequestParamDTO paginationInfo) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ProductGroupPerCustomerTypeDTO> resultArrayList = new ArrayList<ProductGroupPerCustomerTypeDTO>();
		String sqlStatement = null;
		
		long productGroupID = 0;
		String timestamp = null;
		
		boolean hasNextPage = false;
		
		try {
		
			// The inner join on PRODUCTGROUP_DESC drops product groups that have no description in
			// the session language. The left join on STOCKROOM keeps rows with no default
			// stockroom, whose code is then null.
			sqlStatement = 	"select PGPC.TIMESTAMP,\r\n" + 
							"       PG.PRODUCTGROUP_ID,\r\n" + 
							"   \t\t PG.CODE,\r\n" + 
							"   \t\t PGD.DESCRIPTION,\r\n" + 
							"       PGPC.ACTIVE,\r\n" + 
							"       PGPC.INVOICEGROUPINGCODE,\r\n" + 
							"       PGPC.CUSTOMCODE,\r\n" + 
							"       PGPC.CUSTOMDESCRITPION,\r\n" + 
							"       PGPC.NUMBERSOILTICKETS,\r\n" + 
							"       S.CODE,\r\n" + 
							"       PGPC.FIXEDSTOCKROOM\r\n" + 
							"  from PRODUCTGROUPPERCUSTOMER PGPC\r\n" + 
							"  join CUSTOMER C\r\n" + 
							"    on PGPC.CUSTOMER_ID = C.CUSTOMER_ID\r\n" + 
							"  join PRODUCTGROUP PG\r\n" + 
							"    on PGPC.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID\r\n" + 
							"  join PRODUCTGROUP_DESC PGD\r\n" + 
							"    on PG.PRODUCTGROUP_ID = PGD.PRODUCTGROUP_ID\r\n" + 
							"   and PGD.LANGUAGE_ID = ?\r\n" + 
							"  left join STOCKROOM S\r\n" + 
							"    on PGPC.DEFAULTSTOCKROOM_ID = S.STOCKROOM_ID\r\n" + 
							" where C.CUSTOMERNUMBER = ? and (PGPC.TIMESTAMP > ? or (PGPC.TIMESTAMP = ? and PG.PRODUCTGROUP_ID > ?))\r\n" + 
							" order by PGPC.TIMESTAMP, PG.PRODUCTGROUP_ID asc\r\n" + 
							" fetch next ? ROWS only";
								
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, customerNumber);
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			// The last timestamp is bound twice because the condition reads as timestamp greater
			// than the last one, or equal with a higher product group ID. This way rows that share
			// a timestamp are neither skipped nor repeated between pages.
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			// One extra row is requested to find out whether another page exists. With 20 records
			// requested, the query fetches up to 21 rows.
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			
			rs = stmt.executeQuery();

			// The size check comes before rs.next(), so the extra row is left unread. With 21 rows
			// fetched, 20 are mapped and the 21st is seen only by the rs.next() after the loop.
			while(resultArrayList.size() < paginationInfo.getNrRecords() && rs.next()) {	
				
				index = 1;
				
				ProductGroupPerCustomerTypeDTO productGroupPerCustomer = new ProductGroupPerCustomerTypeDTO();
				
				// The timestamp and product group ID of each row overwrite the previous values, so
				// after the loop they belong to the last row mapped and form the cursor for the
				// next page.
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
				productGroupID = rs.getLong(index++);
				
				productGroupPerCustomer.setCustomerNumber(customerNumber);
				productGroupPerCustomer.setProductGroupCode(rs.getString(index++));
				productGroupPerCustomer.setProductGroupDesc(rs.getString(index++));
				
				productGroupPerCustomer.setActive("Y".equals(rs.getString(index++)));
				
				productGroupPerCustomer.setInvoiceGroupingCode(rs.getString(index++));
				productGroupPerCustomer.setCustomCode(rs.getString(index++));
				productGroupPerCustomer.setCustomDescription(rs.getString(index++));
				productGroupPerCustomer.setNumberSoilTickets(rs.getInt(index++));
				productGroupPerCustomer.setStockroomCode(rs.getString(index++));
				productGroupPerCustomer.setFixedStockroom("Y".equals(rs.getString(index)));

				// A default stockroom counts as defined only when the left join found a stockroom,
				// shown by a non-null code.
				productGroupPerCustomer.setDefaultStockroomDefined(productGroupPerCustomer.getStockroomCode() != null);
				
				resultArrayList.add(productGroupPerCustomer);
			}
			
			hasNextPage = rs.next();
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
				DbUtils.close(rs, stmt);
		}
		
		
	// The cursor is the last row's product group ID only when a next page exists, and 0 otherwise.
	// The timestamp is passed in both cases and is null when no row was mapped.
	return new PaginableList<ProductGroupPerCustomerTypeDTO>(resultArrayList, hasNextPage ? productGroupID : 0, timestamp);	
	}
} // PDProductGroupPerCustomer
