/*
 * Maps PRODUCTIONCUSTOMER rows, which tie a business unit and distribution point to an internal
 * customer number and two Y/N flags, to and from ProductionCustomer objects. The constructor gives
 * the inherited PersistenceDelegate statement fields this table's SQL, and loadInfo, create and
 * store bind and read columns in the exact order those texts list them. The other finders and
 * updaters build their own SQL on the connection from Transaction, often scoped to the session's
 * current business unit. Failures inside them go to ExceptionHandlerServer.handle, and each
 * returns null when no row matches.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ProductionCustomer;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerContainerType;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.ProductionCustomerValidationInfoDTO;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDProductionCustomer extends PersistenceDelegate<ProductionCustomer>
{
	/**
	 * Each statement field is set once here. The parameter positions used by loadInfo and
	 * createOrStore depend on the column order in these texts, so a column added to one must be
	 * added to the others at the same place.
	 */
	public PDProductionCustomer() 
	{
		CREATE  			=  getSQLInsert();
		STORE   			=  getSQLUpdate();
		REMOVE  			=  getSQLDelete();
		LOAD   			=   getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Returns every row, or only those matching the criteria, with all ten columns mapped.
	 * Business unit and distribution point are shells holding just their IDs.
	 */
	public ArrayList<ProductionCustomer> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null; 
		ArrayList<ProductionCustomer> al = null;
		try 
		{
			// The select-all text ends in "where 0 = 0", so any fragment from getSQLWhere can be
			// appended with " and " and no special case for the first condition.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if ( sqlWhere != null )      
				sqlStatement = sqlStatement.concat(" and " + sqlWhere) ;
			stmt = con.prepareStatement(sqlStatement); 
			// Variables are bound only when a fragment was appended; with no fragment the
			// statement has no placeholders to fill.
			if ( sqlWhere != null )      
				doBindVariables(stmt,sc);
			rs = stmt.executeQuery();
			// The list is created only after the query runs. If handle returns instead of
			// throwing, the caller gets null for a failure before this point, or a partial list
			// for one during the loop.
			al = new ArrayList<ProductionCustomer>();
			while (rs.next()) 
			{
				// The index restarts at 1 for each row and runs through the ten select columns in
				// order, ending at TIMESTAMP, which is read without a further increment.
				int index = 1;
				ProductionCustomer productionCustomer = new ProductionCustomer(rs.getLong(index++));
				productionCustomer.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
				productionCustomer.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
				productionCustomer.setInternalCustomerNumber(rs.getLong(index++));
				// Any value other than "Y", including SQL NULL, maps to false.
				productionCustomer.setDirectLoad("Y".equals(rs.getString(index++)));
				productionCustomer.setPrintUBSticker("Y".equals(rs.getString(index++)));
				productionCustomer.setCreationTimestamp(rs.getTimestamp(index++));
				productionCustomer.setCreationUserID(rs.getLong(index++));
				productionCustomer.setSystemUserID(rs.getLong(index++));
				productionCustomer.setTimestamp(rs.getTimestamp(index));
				al.add(productionCustomer);
			}
		} 
		catch (Exception e) 
		{
			ExceptionHandlerServer.handle(e);
		} 
		finally 
		{
			DbUtils.close(rs,stmt);
		}
		return al;
	}

	/**
	 * Fills an existing object whose ID is already set, using the prepared LOAD statement. A
	 * missing row raises the no-data SQLException rather than leaving the object untouched.
	 */
	public void loadInfo(PreparedStatement stmt, ProductionCustomer productionCustomer) throws SQLException
	{ 
		int index = 1;
		ResultSet rs = null;
		try
		{
			stmt.setLong(index++,productionCustomer.getID());
			
			rs = stmt.executeQuery();
			// 1403 is the "no data found" error code
			if (rs.next() == false) 
				throw new SQLException("", "", 1403);
	
			// After binding the ID, index is already 2, so reading starts at BUSINESSUNIT_ID and
			// skips column 1, the key the object already holds.
			productionCustomer.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
			productionCustomer.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
			productionCustomer.setInternalCustomerNumber(rs.getLong(index++));
			productionCustomer.setDirectLoad("Y".equals(rs.getString(index++)));
			productionCustomer.setPrintUBSticker("Y".equals(rs.getString(index++)));
			productionCustomer.setCreationTimestamp(rs.getTimestamp(index++));
			productionCustomer.setCreationUserID(rs.getLong(index++));
			productionCustomer.setSystemUserID(rs.getLong(index++));
			productionCustomer.setTimestamp(rs.getTimestamp(index));
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	/**
	 * Shared body of create and store. With createOperation true it binds ten parameters: the new
	 * ID at 1 and the nine columns at 2 to 10. With false it binds the nine columns at 1 to 9 and
	 * the ID at 10. Both match the ten placeholders of the insert and update texts.
	 */
	public long createOrStore(PreparedStatement stmt, ProductionCustomer productionCustomer, long sysUserID, boolean createOperation) throws SQLException
	{
		long id=0;
		int index=1;
		int rows;
 
		if (createOperation == true) 
		{
			try 
			{
				// Any failure getting the next key becomes an SQLException with the localized
				// message, so callers only handle one exception type.
				id = getTableNextID("PRODUCTIONCUSTOMER");
			} 
			catch (Exception ex) 
			{
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The new key is written back into the caller's object before binding, so the object
			// carries its ID once the insert succeeds.
			productionCustomer.setID(id);
			stmt.setLong(index++,productionCustomer.getID());
		}
		// The business unit and distribution point must be non-null, since their IDs are read
		// directly.
		stmt.setLong(index++,productionCustomer.getBusinessUnit().getID());
		stmt.setLong(index++,productionCustomer.getDistributionPoint().getID());
		stmt.setLong(index++,productionCustomer.getInternalCustomerNumber());
		stmt.setString(index++, productionCustomer.isDirectLoad() ? "Y" : "N");
		stmt.setString(index++, productionCustomer.isPrintUBSticker() ? "Y" : "N");
		stmt.setTimestamp(index++,productionCustomer.getCreationTimestamp());
		stmt.setLong(index++,productionCustomer.getCreationUserID());
		// SYSTEMUSER_ID comes from the sysUserID argument, not from the object, and TIMESTAMP is
		// always the current local time. Both are recorded on insert and on update.
		stmt.setLong(index++,sysUserID);
		stmt.setTimestamp(index++,Timestamp.valueOf(LocalDateTime.now()));
			
		// the update statement binds the primary key last, in its where clause
		if (createOperation == false)
			stmt.setLong(index,productionCustomer.getID());
		
		// For an update, zero affected rows means the ID was not found, so it is reported with the
		// same no-data code as loadInfo. An insert returns the new ID; an update returns 0.
		rows = stmt.executeUpdate();
		if ((createOperation == false) && (rows == 0)) 
			throw(new SQLException("","",1403));
		return id;
	}

	/**
	 * Returns the generated primary key, which is also set on productionCustomer.
	 */
	public long create(PreparedStatement stmt,ProductionCustomer productionCustomer, long sysUserID) throws SQLException  
	{
		return createOrStore(stmt,productionCustomer, sysUserID, true);
	}

	/**
	 * The row to change is identified by productionCustomer's ID; its return value of 0 is
	 * discarded.
	 */
	public void store(PreparedStatement stmt,ProductionCustomer productionCustomer, long sysUserID) throws SQLException 
	{
		createOrStore(stmt,productionCustomer, sysUserID, false);
	}

	/**
	 * "0 = 0" is always true and is kept only so getCollection can append further conditions with
	 * " and ".
	 */
	private static String getSQLSelectAll()
	{
		return " select PRODUCTIONCUSTOMER_ID, BUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, INTERNALCUSTOMERNUMBER, DIRECTLOAD, PRINTUBSTICKER, CREATIONTIMESTAMP, CREATIONUSER_ID, SYSTEMUSER_ID, TIMESTAMP  from PRODUCTIONCUSTOMER  where 0 = 0 ";  
	}

	private static String getSQLSelectOneRecord()
	{
		return " select PRODUCTIONCUSTOMER_ID, BUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, INTERNALCUSTOMERNUMBER, DIRECTLOAD, PRINTUBSTICKER, CREATIONTIMESTAMP, CREATIONUSER_ID, SYSTEMUSER_ID, TIMESTAMP  from PRODUCTIONCUSTOMER  where PRODUCTIONCUSTOMER_ID = ? ";  
	}

	private static String getSQLInsert()
	{
		// getParams(10) supplies one placeholder for each of the ten listed columns.
		return " insert into PRODUCTIONCUSTOMER  (PRODUCTIONCUSTOMER_ID, BUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, INTERNALCUSTOMERNUMBER, DIRECTLOAD, PRINTUBSTICKER, CREATIONTIMESTAMP, CREATIONUSER_ID, SYSTEMUSER_ID, TIMESTAMP )  values ( " + getParams(10) + " )";  
	}

	private static String getSQLUpdate()
	{
		return " update PRODUCTIONCUSTOMER  set  BUSINESSUNIT_ID = ?, DISTRIBUTIONPOINT_ID = ?, INTERNALCUSTOMERNUMBER = ?, DIRECTLOAD = ?, PRINTUBSTICKER = ?, CREATIONTIMESTAMP = ?, CREATIONUSER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where PRODUCTIONCUSTOMER_ID = ? "; 
	}

	private static String getSQLDelete()
	{
		return " delete from PRODUCTIONCUSTOMER  where PRODUCTIONCUSTOMER_ID = ? ";
	}

	/**
	 * "for update" row-locks the record within the current transaction while returning its last
	 * writer and timestamp.
	 */
	private static String getLockAndGetUpdateInfo() 
	{
		return " select SYSTEMUSER_ID, TIMESTAMP from PRODUCTIONCUSTOMER  where PRODUCTIONCUSTOMER_ID = ? for update ";	
	}

	/**
	 * Looks up the row for a distribution point within the session's current business unit. It
	 * returns only the customer number and two flags on an object with no ID, business unit or
	 * distribution point set. Only the first row is used, and null means none matched.
	 */
	public ProductionCustomer getProductionCustomerDetailsForDistributionPoint(long distributionPointID) throws ServerArchipelException
	{
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null; 
		ProductionCustomer productionCustomer = null;
		try 
		{
			String sqlStatement = "select PC.INTERNALCUSTOMERNUMBER, PC.DIRECTLOAD, PC.PRINTUBSTICKER\r\n" + 
					              "  from PRODUCTIONCUSTOMER PC\r\n" + 
					              " where PC.DISTRIBUTIONPOINT_ID = ?\r\n" + 
					              "   and PC.BUSINESSUNIT_ID = ?";
			stmt = conn.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, distributionPointID);          
			stmt.setLong(index, getSession().getCurrentBusinessUnit().getID());

			rs = stmt.executeQuery();
			if (rs.next()) 
			{
				index = 1;
				productionCustomer = new ProductionCustomer();
				productionCustomer.setInternalCustomerNumber(rs.getLong(index++));
				productionCustomer.setDirectLoad("Y".equals(rs.getString(index++)));
				productionCustomer.setPrintUBSticker("Y".equals(rs.getString(index)));
			}
		} 
		catch (Exception ex) 
		{
			ExceptionHandlerServer.handle(ex);
		} 
		finally 
		{
			DbUtils.close(rs, stmt);
		}
		return productionCustomer;
	}

	/**
	 * Copies the distribution point's customer number and flags onto every row for that
	 * distribution point in the current business unit, stamping the session user and the current
	 * time. The affected row count is not checked, so no matching row is not reported.
	 */
	public void storeProductionCustomerDetailsPerDistributionPoint(DistributionPoint distributionPoint) throws ServerArchipelException
	{
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
 
		try 
		{
			String sqlStatement = "update PRODUCTIONCUSTOMER PC\r\n" + 
					              "   set PC.INTERNALCUSTOMERNUMBER = ?, PC.DIRECTLOAD = ?, PC.PRINTUBSTICKER = ?, PC.SYSTEMUSER_ID = ?, PC.TIMESTAMP = ?\r\n" + 
					              " where PC.DISTRIBUTIONPOINT_ID = ?\r\n" + 
					              "   and PC.BUSINESSUNIT_ID = ?\r\n";
			stmt = conn.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, distributionPoint.getInternalCustomerNo());          
			stmt.setString(index++, distributionPoint.isDirectLoad() ? "Y" : "N");          
			stmt.setString(index++, distributionPoint.isPrintUBSticker() ? "Y" : "N");
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(index++, distributionPoint.getID());          
			// The business unit is bound last because its condition comes last in the where
			// clause.
			stmt.setLong(index, getSession().getCurrentBusinessUnit().getID());

			stmt.executeUpdate();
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
	 * Deletes all rows for the distribution point within the current business unit; deleting
	 * nothing is not reported.
	 */
	public void removeProductionCustomerPerDistributionPoint(long distributionPointID) throws ServerArchipelException
	{
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
 
		try 
		{
			String sqlStatement = "delete from PRODUCTIONCUSTOMER PC\r\n" + 
					              " where PC.DISTRIBUTIONPOINT_ID = ?\r\n" + 
					              "   and PC.BUSINESSUNIT_ID = ?";
			stmt = conn.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, distributionPointID);          
			stmt.setLong(index, getSession().getCurrentBusinessUnit().getID());

			stmt.executeUpdate();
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
	 * Reverse lookup by internal customer number within the current business unit. Joins through
	 * the production customer to the distribution point's department and customer, and builds the
	 * chain distribution point, department, customer with only IDs and numbers filled. Returns
	 * null when no row matches.
	 */
	public DistributionPoint getDistributionPointForInternalCustomerNo(long internalCustomerNumber) throws ServerArchipelException
	{
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DistributionPoint distributionPoint = null;
		try 
		{
			String sqlStatement = "select DP.DISTRIBUTIONPOINT_ID,\r\n" + 
				                  "       DP.DISTRIBUTIONPOINTNUMBER,\r\n" + 
				                  "       D.DEPARTMENT_ID,\r\n" + 
				                  "       D.DEPARTMENTNUMBER,\r\n" + 
				                  "       C.CUSTOMER_ID,\r\n" + 
				                  "       C.CUSTOMERNUMBER\r\n" + 
				                  "  from DISTRIBUTIONPOINT DP\r\n" + 
				                  "  join PRODUCTIONCUSTOMER PC\r\n" + 
				                  "    on PC.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID\r\n" + 
				                  "  join DEPARTMENT D\r\n" + 
				                  "    on D.DEPARTMENT_ID = DP.DEPARTMENT_ID\r\n" + 
				                  "  join CUSTOMER C\r\n" + 
				                  "    on C.CUSTOMER_ID = D.CUSTOMER_ID\r\n" + 
				                  " where PC.BUSINESSUNIT_ID = ?\r\n" + 
				                  "   and PC.INTERNALCUSTOMERNUMBER = ?"; 
			stmt = conn.prepareStatement(sqlStatement);
			int index = 1;
			// The business unit comes before the customer number, matching the order of the two
			// placeholders in the where clause.
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());          
			stmt.setLong(index, internalCustomerNumber);
			rs = stmt.executeQuery();
			if (rs.next()) 
			{
				index = 1;
				distributionPoint = new DistributionPoint(rs.getLong(index++));
				distributionPoint.setDistributionPointNumber(rs.getLong(index++));
				Department dep = new Department(rs.getLong(index++));
				dep.setNumber(rs.getLong(index++));
				Customer cust = new Customer(rs.getLong(index++));
				cust.setNumber(rs.getLong(index));
				dep.setCustomer(cust);
				distributionPoint.setDepartment(dep);
			}
		} 
		catch (Exception ex) 
		{
			ExceptionHandlerServer.handle(ex);
		} 
		finally 
		{
			DbUtils.close(rs, stmt);
		}
		return distributionPoint;
	}

	/**
	 * Gathers in one query everything needed to validate an internal customer number: business
	 * unit code, distribution point, delivery point, department and customer data with their
	 * active flags, plus the plant department machine of the session's workstation. The search is
	 * not limited to a business unit; only the first row is read, and null means the number was
	 * not found.
	 */
	public ProductionCustomerValidationInfoDTO getProductionCustomerValidationInfo(long productionCustomerNumber) throws ServerArchipelException
	{
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null; 
		ProductionCustomerValidationInfoDTO productionCustomerValidationInfo = null;
		try 
		{
			String sqlStatement = getProductionCustomerValidationInfoQuery();
			stmt = conn.prepareStatement(sqlStatement);
			int index = 1;
			// The workstation ID is bound first because its placeholder sits in the select-list
			// subquery, which comes before the where clause's placeholder.
			stmt.setLong(index++, getSession().getWorkstationID());          
			stmt.setLong(index, productionCustomerNumber);
			rs = stmt.executeQuery();
			if (rs.next()) 
			{
				index = 1;
				productionCustomerValidationInfo = new ProductionCustomerValidationInfoDTO();
				productionCustomerValidationInfo.setInternalCustomerNumber(rs.getLong(index++));
				productionCustomerValidationInfo.setBusinessUnitID(rs.getLong(index++));
				productionCustomerValidationInfo.setDirectLoad("Y".equals(rs.getString(index++)));
				productionCustomerValidationInfo.setPrintUBSticker("Y".equals(rs.getString(index++)));
				productionCustomerValidationInfo.setProductionCustomerID(rs.getLong(index++));
				productionCustomerValidationInfo.setBusinessUnitCode(rs.getString(index++));
				productionCustomerValidationInfo.setDistributionPointID(rs.getLong(index++));
				productionCustomerValidationInfo.setDistributionPointNumber(rs.getLong(index++));
				productionCustomerValidationInfo.setDistributionPointDescription(rs.getString(index++));
				productionCustomerValidationInfo.setDistributionPointActive("Y".equals(rs.getString(index++)));
				productionCustomerValidationInfo.setDeliveryPointActive("Y".equals(rs.getString(index++)));
				productionCustomerValidationInfo.setDepartmentNumber(rs.getLong(index++));
				productionCustomerValidationInfo.setDepartmentDescription(rs.getString(index++));
				productionCustomerValidationInfo.setDepartmentActive("Y".equals(rs.getString(index++)));
				productionCustomerValidationInfo.setCustomerID(rs.getLong(index++));
				productionCustomerValidationInfo.setCustomerNumber(rs.getLong(index++));
				productionCustomerValidationInfo.setCustomerName(rs.getString(index++));
				productionCustomerValidationInfo.setCustomerActive("Y".equals(rs.getString(index++)));
				productionCustomerValidationInfo.setCustomerRelated(rs.getInt(index++));
				// the workstation may have no plant department machine; only set it when present
				long plantDepMachineID=rs.getLong(index);
				if(!rs.wasNull())productionCustomerValidationInfo.setPlantDepartmentMachineID(plantDepMachineID);
				
			}
		} 
		catch (Exception ex) 
		{
			ExceptionHandlerServer.handle(ex);
		} 
		finally 
		{
			DbUtils.close(rs, stmt);
		}
		return productionCustomerValidationInfo;
	}

	private static String getProductionCustomerValidationInfoQuery()
	{
		// The final column is a scalar subquery: it yields NULL when the workstation has no
		// extra-info row. All joins are inner joins, so a production customer with no matching
		// business unit, distribution point, delivery point, department or customer returns no
		// row.
		return "select PC.INTERNALCUSTOMERNUMBER,\r\n" + 
			   "       PC.BUSINESSUNIT_ID,\r\n" + 
			   "       PC.DIRECTLOAD,\r\n" + 
			   "       PC.PRINTUBSTICKER,\r\n" + 
			   "       PC.PRODUCTIONCUSTOMER_ID,\r\n" + 
			   "       BU.CODE,\r\n" + 
			   "       DP.DISTRIBUTIONPOINT_ID,\r\n" + 
			   "       DP.DISTRIBUTIONPOINTNUMBER,\r\n" + 
			   "       DP.DESCRIPTION,\r\n" + 
			   "       DP.ACTIVE,\r\n" + 
			   "       DELP.ACTIVE,\r\n" + 
			   "       D.DEPARTMENTNUMBER,\r\n" + 
			   "       D.DESCRIPTION,\r\n" + 
			   "       D.ACTIVE,\r\n" + 
			   "       CU.CUSTOMER_ID,\r\n" + 
			   "       CU.CUSTOMERNUMBER,\r\n" + 
			   "       CU.NAME,\r\n" + 
			   "       CU.ACTIVE,\r\n" + 
			   "       CU.CUSTOMERRELATED,\r\n"+
			   "       (select WSEI.PLANTDEPARTMENTMACHINE_ID\r\n" + 
			   "          from WORKSTATIONEXTRAINFO WSEI\r\n" + 
			   "         where WSEI.WORKSTATION_ID = ?)\r\n"+
			   "  from PRODUCTIONCUSTOMER PC\r\n" + 
			   "  join BUSINESSUNIT BU\r\n" + 
			   "    on BU.BUSINESSUNIT_ID = PC.BUSINESSUNIT_ID\r\n" + 
			   "  join DISTRIBUTIONPOINT DP\r\n" + 
			   "    on DP.DISTRIBUTIONPOINT_ID = PC.DISTRIBUTIONPOINT_ID\r\n" + 
			   "  join DELIVERYPOINT DELP\r\n" + 
			   "    on DELP.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID\r\n" + 
			   "  join DEPARTMENT D\r\n" + 
			   "    on D.DEPARTMENT_ID = DP.DEPARTMENT_ID\r\n" + 
			   "  join CUSTOMER CU\r\n" + 
			   "    on CU.CUSTOMER_ID = D.CUSTOMER_ID\r\n" + 
			   " where PC.INTERNALCUSTOMERNUMBER = ?\r\n"; 
	}

	/**
	 * Unlike the session-scoped finder, this takes the business unit as an argument and returns
	 * the ID, SYSTEMUSER_ID and TIMESTAMP as well. The distribution point shell is built from the
	 * argument rather than read from the row.
	 */
	public ProductionCustomer getProductionCustomer(long distributionPointID, long businessUnitID) throws ServerArchipelException
	{
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null; 
		ProductionCustomer productionCustomer = null;
		try 
		{
			String sqlStatement = "select PC.PRODUCTIONCUSTOMER_ID,\n" + 
								  "       PC.INTERNALCUSTOMERNUMBER,\n" + 
								  "       PC.DIRECTLOAD,\n" + 
								  "       PC.PRINTUBSTICKER,\n" + 
								  "       PC.SYSTEMUSER_ID,\n" + 
								  "       PC.TIMESTAMP\n" + 
								  "  from PRODUCTIONCUSTOMER PC\n" + 
								  " where PC.DISTRIBUTIONPOINT_ID = ?\n" + 
								  "   and PC.BUSINESSUNIT_ID = ?";
			stmt = conn.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, distributionPointID);          
			stmt.setLong(index, businessUnitID);

			rs = stmt.executeQuery();
			if (rs.next()) 
			{
				index = 1;
				productionCustomer = new ProductionCustomer(rs.getLong(index++));
				productionCustomer.setInternalCustomerNumber(rs.getLong(index++));
				productionCustomer.setDirectLoad("Y".equals(rs.getString(index++)));
				productionCustomer.setPrintUBSticker("Y".equals(rs.getString(index++)));
				productionCustomer.setSystemUserID(rs.getLong(index++));
				productionCustomer.setTimestamp(rs.getTimestamp(index));
				productionCustomer.setDistributionPoint(new DistributionPoint(distributionPointID));
			}
		} 
		catch (Exception ex) 
		{
			ExceptionHandlerServer.handle(ex);
		} 
		finally 
		{
			DbUtils.close(rs, stmt);
		}
		return productionCustomer;
	}

	/**
	 * Follows a workstation container to its container's distribution point and from there to the
	 * customer. Returns a production customer whose distribution point holds an empty Department
	 * that links to the customer, with its name and container types. Returns null when the
	 * container has no matching chain.
	 */
	public ProductionCustomer getProductionCustomer(long workstationContainerID) throws ServerArchipelException
	{
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null; 
		try 
		{
			String sqlStatement = "select PC.INTERNALCUSTOMERNUMBER,\n" + 
								  "       PC.DIRECTLOAD,\n" + 
								  "       PC.PRINTUBSTICKER,\n" + 
								  "       PC.DISTRIBUTIONPOINT_ID,\n" + 
								  "       C.CUSTOMER_ID,\n" + 
								  "       C.NAME\n" + 
								  "  from WORKSTATIONCONTAINER WC\n" + 
								  "  join CONTAINER CT\n" + 
								  "    on CT.CONTAINER_ID = WC.CONTAINER_ID\n" + 
								  "  join PRODUCTIONCUSTOMER PC\n" + 
								  "    on PC.DISTRIBUTIONPOINT_ID = CT.DISTRIBUTIONPOINT_ID\n" + 
								  "  join DISTRIBUTIONPOINT DP\n" + 
								  "    on DP.DISTRIBUTIONPOINT_ID = PC.DISTRIBUTIONPOINT_ID\n" + 
								  "  join DEPARTMENT D\n" + 
								  "    on D.DEPARTMENT_ID = DP.DEPARTMENT_ID\n" + 
								  "  join CUSTOMER C\n" + 
								  "    on C.CUSTOMER_ID = D.CUSTOMER_ID\n" + 
								  " where WC.WORKSTATIONCONTAINER_ID = ?";
			stmt = conn.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, workstationContainerID);          
			rs = stmt.executeQuery();
			// Returning here still runs the finally block, so the result set and statement are
			// closed on this path too.
			if (rs.next() == false)
				return null;

			index = 1;
			ProductionCustomer productionCustomer = new ProductionCustomer();
			productionCustomer.setInternalCustomerNumber(rs.getLong(index++));
			productionCustomer.setDirectLoad("Y".equals(rs.getString(index++)));
			productionCustomer.setPrintUBSticker("Y".equals(rs.getString(index++)));
			DistributionPoint distributionPoint = new DistributionPoint(rs.getLong(index++));
			Customer customer = new Customer(rs.getLong(index++));
			customer.setName(rs.getString(index));
			// A Department with no ID is created only so the customer can be hung below the
			// distribution point, since the query selects no department columns.
			distributionPoint.setDepartment(new Department());
			// Container types are loaded by a separate call keyed on the customer ID just read,
			// while this result set is still open.
			customer.setCustomerContainerTypes(genericLoadAll(customer.getID(), CustomerContainerType.class));
			distributionPoint.getDepartment().setCustomer(customer);
			productionCustomer.setDistributionPoint(distributionPoint);
			return productionCustomer;
		} 
		catch (SQLException ex) 
		{
			ExceptionHandlerServer.handle(ex);
			return null;
		} 
		finally 
		{
			DbUtils.close(rs, stmt);
		}
	}
}
