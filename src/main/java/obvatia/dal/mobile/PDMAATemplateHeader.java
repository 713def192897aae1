/*
 * Reads and writes MAATEMPLATEHEADER rows through JDBC on the connection held by Transaction,
 * mapping them to MAATemplateHeader objects. The constructor fills the inherited SQL strings, and
 * create and store both delegate to createOrStore, whose bind order must match getSQLInsert and
 * getSQLUpdate. After a save, the hooks clear the default flag on every other header of the same
 * type when the saved one is marked default. Further read paths return the default header of type
 * 1, the distinct templates linked to a list of customers, and a control-table view that joins
 * active customers to routes, accounts, chains, templates and contracts, narrowed by an SQL tail
 * built from the selection criteria.
 */
package obvatia.dal.mobile;

import obvatia.bl.contract.Contract;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerExtraInfo;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.customer.NationalAccount;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.mobile.MAATemplateHeader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.contract.PDContract;
import obvatia.dto.ra.DTOMobileAccessTemplate;
import obvatia.dto.ra.MAATHeaderDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for MAATemplateHeader.
 */
@Repository
public class PDMAATemplateHeader extends PersistenceDelegate<MAATemplateHeader>
{
	/**
	 * Used only in getCollectionForControlTable to ask whether a customer's contract enforces the
	 * template attribute.
	 */
	private PDContract pdContract;
	/**
	 * Fills the inherited statement texts; the insert and update come from the builder methods so
	 * their column order stays in step with createOrStore.
	 */
	public PDMAATemplateHeader()
	{
        CREATE                  = getSQLInsert();
        STORE                   = getSQLUpdate();
        REMOVE                  = " delete from MAATEMPLATEHEADER where MAATEMPLATEHEADER_ID = ? ";
        LOAD                    = getSQLSelectOneRecord();
        		
		// Row-locking select that returns the last writer and timestamp of one header, keyed by
		// ID, and holds the lock until the transaction ends.
		LOCK_AND_GET_UPD_INFO   = 
    		"  select SYSTEMUSER_ID, TIMESTAMP"
    	  + " from MAATEMPLATEHEADER"
    	  + " where MAATEMPLATEHEADER_ID = ?"
    	  + " for update  ";
	}

	/**
	 * Gets all MAATemplateHeaders based on input criteria.
	 * @param sc selection criteria.
	 * @return the matching template headers.
	 */	
	@Override
    public ArrayList<MAATemplateHeader> getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        // Column cursor into the select list of getSQLSelectAll; reset to 1 for every row.
        int				index    = 1;
        Connection 		con 	 = Transaction.getConnection();
		PreparedStatement stmt   = null;
		ResultSet 	      rs     = null;
		ArrayList<MAATemplateHeader> al = null;

		try 
		{
			// The base select ends in "where 0 = 0", so any criteria can be appended with a
			// leading AND without checking whether a where clause exists.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere     = getSQLWhere(sc);
			
			if(sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

			stmt = con.prepareStatement(sqlStatement);
			
			// Variables are bound only when getSQLWhere produced a clause; with no criteria the
			// statement has no placeholders.
			if(sqlWhere != null)
				doBindVariables(stmt, sc);
	
			rs = stmt.executeQuery();
            al = new ArrayList<>(rs.getFetchSize());

            while (rs.next())
            {
                // Reads follow the select order: ID, CODE, DESCRIPTION, TYPE, DEFAULTTEMPLATE,
                // SYSTEMUSER_ID, TIMESTAMP.
                index = 1;
                MAATemplateHeader maatemplateheader = new MAATemplateHeader(rs.getLong(index++));

                maatemplateheader.setCode(rs.getString(index++));
                maatemplateheader.setDescription(rs.getString(index++));
                maatemplateheader.setType(rs.getInt(index++));

                // Only the exact string "Y" counts as default; "N", any other value or SQL NULL
                // all map to false.
                maatemplateheader.setDefaultValue("Y".equals(rs.getString(index++)));

                maatemplateheader.setSystemUserID(rs.getLong(index++));
                maatemplateheader.setTimestamp(rs.getTimestamp(index++));

                al.add(maatemplateheader);
            }
        }
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			// Result set and statement are closed on both the success and the error path; the
			// connection is left open because it belongs to Transaction.
			DbUtils.close(rs, stmt);
		}

		return al;
	}

    /**
     * Hook override: when the just-saved header is marked default, every other default header of
     * its type is demoted, so a type keeps at most one default after saves made through this
     * class.
     */
    @Override
    protected void actionsAfterStorePO(MAATemplateHeader obj) throws ServerArchipelException {
        if (obj != null && obj.isDefaultValue()) {
            updateDefaultMobileTemplate(obj);
        }
    }

    /**
     * Creation reuses the store hook, so a new header saved as default also demotes the existing
     * default of its type.
     */
    @Override
    protected void actionsAfterCreatePO(MAATemplateHeader obj) throws ServerArchipelException {
        actionsAfterStorePO(obj);
    }

    /**
     * Sets DEFAULTTEMPLATE to 'N' on every row of the same TYPE that is currently 'Y', excluding
     * the header just saved, and stamps those rows with the current time and the session user. For
     * example, saving header 7 of type 1 as default resets header 3 of type 1 if it was 'Y',
     * leaving headers of type 2 untouched.
     */
    private void updateDefaultMobileTemplate(MAATemplateHeader obj) throws ServerArchipelException {

        Connection 			  con 	    = Transaction.getConnection();
        PreparedStatement     stmt      = null;

        // One timestamp taken before the update, so all demoted rows receive the same value.
        Timestamp timestamp = Timestamp.valueOf(LocalDateTime.now());

        try {
            String sqlStatement = "update MAATEMPLATEHEADER MAA\r\n"+
                 "   set MAA.DEFAULTTEMPLATE = ?,\r\n" +
                 "       MAA.TIMESTAMP       = ?,\r\n" +
                 "       MAA.SYSTEMUSER_ID   = ?\r\n" +
                 " where MAA.MAATEMPLATEHEADER_ID <> ?\r\n" +
                 "   and MAA.TYPE = ?\r\n" +
                 "   and MAA.DEFAULTTEMPLATE = ?";

            stmt = con.prepareStatement(sqlStatement);

            // Bind order follows the placeholders top to bottom: new flag, timestamp, user,
            // excluded ID, type, current flag.
            int index = 1;

            stmt.setString(index++,"N");
            stmt.setTimestamp(index++, timestamp);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setLong(index++, obj.getID());
            stmt.setInt(index++, obj.getType());
            stmt.setString(index,"Y");

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }

    }

    /**
     * Expects a statement whose only parameter is the header ID and whose columns follow
     * getSQLSelectOneRecord; it fills the given object in place instead of returning a new one.
     */
    @Override
	public void loadInfo(PreparedStatement stmt, MAATemplateHeader maatemplateheader) throws SQLException
    {
        int 		ind = 1;
        ResultSet 	rsDetails = null;

        try
        {
            stmt.setLong(1, maatemplateheader.getID());
            rsDetails = stmt.executeQuery();

            // No matching row is reported as an SQLException with vendor code 1403 rather than
            // leaving the object half filled.
            if (rsDetails.next() == false)
                throw new SQLException("", "", 1403);

            // Reading starts at column 2 because column 1 is the ID the object already holds.
            ind = 2;

            maatemplateheader.setCode(rsDetails.getString(ind++));
            maatemplateheader.setDescription(rsDetails.getString(ind++));
            maatemplateheader.setType(rsDetails.getInt(ind++));
            maatemplateheader.setDefaultValue("Y".equals(rsDetails.getString(ind++)));

            maatemplateheader.setSystemUserID(rsDetails.getLong(ind++));
            maatemplateheader.setTimestamp(rsDetails.getTimestamp(ind++));
        }
        finally
        {
            DbUtils.close(rsDetails);
        }
	}
	
	/**
	 * Returns the distinct type 1 headers referenced by CUSTOMEREXTRAINFO.RAATEMPLATEHEADER_ID for
	 * the given customers; DISTINCT collapses a template shared by several customers into one
	 * entry.
	 */
	public ArrayList<MAATHeaderDTO> getAllMAATemplateHeadersForRA(List<Long> customerIDList) throws ServerArchipelException {
		
		// A null or empty list returns a new empty list without touching the database.
		if (customerIDList != null && !customerIDList.isEmpty()) {
			
			Connection conn     			= Transaction.getConnection();
			PreparedStatement stmt          = null;
			ResultSet rs        			= null;
			String sqlStatement 			= null;
			ArrayList<MAATHeaderDTO> maaTHeaderDTOList = null;
			
			try {
				
			 // The customer condition is produced by the inherited
			 // prepareConditionsForSqlInSplitted and appended after the trailing "and"; its values
			 // are in the SQL text, so the statement is executed with no bound variables.
			 sqlStatement = "select distinct MAATH.MAATEMPLATEHEADER_ID, MAATH.CODE, MAATH.DESCRIPTION "
					+       " from MAATEMPLATEHEADER MAATH, CUSTOMEREXTRAINFO CEI "
					+       " where MAATH.TYPE = 1" /* 1 = RA template */
					+       " and CEI.RAATEMPLATEHEADER_ID = MAATH.MAATEMPLATEHEADER_ID and "
					+       prepareConditionsForSqlInSplitted("CEI.CUSTOMER_ID", customerIDList, customerIDList.size());
				  
				stmt = conn.prepareStatement(sqlStatement);		
				rs = stmt.executeQuery();

				maaTHeaderDTOList = new ArrayList<MAATHeaderDTO>(rs.getFetchSize());
				
				while (rs.next())
				{
					MAATHeaderDTO maathDTO = new MAATHeaderDTO();
					
					// Columns are read by position: 1 ID, 2 code, 3 description, matching the
					// select list.
					maathDTO.setMaaTemplateHeaderID(rs.getLong(1));
					maathDTO.setCode(rs.getString(2));
					maathDTO.setDescription(rs.getString(3));
					maaTHeaderDTOList.add(maathDTO); 						 
				}
				return maaTHeaderDTOList;

			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(rs, stmt);
			}
			
			return maaTHeaderDTOList;
		}
		
		return new ArrayList<MAATHeaderDTO>();
	}
  
	/**
	 * Binds the header to the insert or update statement and executes it.
	 * On create a new ID is taken and returned; on store 0 is returned.
	 */
	public long createOrStore(PreparedStatement stmt, MAATemplateHeader maatemplateheader, long sysUserID, boolean createOperation) throws SQLException
	{
		long id = 0l;
		int index = 1;
		if(createOperation)
		{
			try
			{
				id = getTableNextID("MAATEMPLATEHEADER");
			}
			catch(Exception ex)
			{
				throw new SQLException(
						getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
	
			maatemplateheader.setID(id);
	
			stmt.setLong(index++, maatemplateheader.getID());
		}
		stmt.setString(index++, maatemplateheader.getCode());
		stmt.setString(index++, maatemplateheader.getDescription());
		stmt.setInt(index++, maatemplateheader.getType());
		
		// The boolean flag is stored as the single characters "Y" or "N", the same form the
		// readers compare against.
		stmt.setString(index++, maatemplateheader.isDefaultValue() ? "Y" : "N");

		stmt.setLong(index++, sysUserID);
		// The timestamp is always taken from the server clock at save time, never from the object.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
	
		if(!createOperation)
			stmt.setLong(index, maatemplateheader.getID());
	
		int rows = stmt.executeUpdate();
	
		// An update that touches no row, such as a missing ID, is raised as an SQLException with
		// vendor code 1403; an insert is not checked this way.
		if(!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
	
		return id;
	
	}

	/**
	 * Returns the newly assigned ID taken inside createOrStore.
	 */
	@Override
	public long create(PreparedStatement stmt, MAATemplateHeader maatemplateheader, long sysUserID) throws SQLException
	{
		return createOrStore(stmt, maatemplateheader, sysUserID, true);
	}
	
	/**
	 * The 0 returned by createOrStore for an update is discarded.
	 */
	@Override
	public void store(PreparedStatement stmt, MAATemplateHeader maatemplateheader, long sysUserID) throws SQLException
	{
		createOrStore(stmt, maatemplateheader, sysUserID, false);
	}

    /**
     * The column order here is the read order used in getCollection.
     */
    private static String getSQLSelectAll()
	{
		return
			" select MAATEMPLATEHEADER_ID, CODE, DESCRIPTION, TYPE, DEFAULTTEMPLATE, "
			+ "SYSTEMUSER_ID, TIMESTAMP "
			+" from MAATEMPLATEHEADER "
			+" where 0 = 0 ";
	}

	/**
	 * Same column order as getSQLSelectAll, restricted to one ID; loadInfo relies on it.
	 */
	private static String getSQLSelectOneRecord()
	{
		return
		    " select MAATEMPLATEHEADER_ID, CODE, DESCRIPTION, TYPE, DEFAULTTEMPLATE, "
	      + "SYSTEMUSER_ID, TIMESTAMP "
		  +" from MAATEMPLATEHEADER "
		  +" where MAATEMPLATEHEADER_ID = ? ";
	}

    /**
     * getParams(7) supplies the values part for the seven listed columns, in the order
     * createOrStore binds them on create.
     */
    private static String getSQLInsert()
	{
		return " insert into MAATEMPLATEHEADER "
			+" (MAATEMPLATEHEADER_ID, CODE, DESCRIPTION, TYPE, DEFAULTTEMPLATE, SYSTEMUSER_ID, TIMESTAMP )"
			+" values ( "+getParams(7)+" )";
	}

    /**
     * The ID sits in the where clause as the last placeholder, which is why createOrStore binds it
     * after the timestamp on store.
     */
    private static String getSQLUpdate()
	{
		return " update MAATEMPLATEHEADER "
			+" set "
					+" CODE = ?,"
					+" DESCRIPTION = ?,"
					+" TYPE = ?,"
					+" DEFAULTTEMPLATE = ?,"
					+" SYSTEMUSER_ID = ?,"
					+" TIMESTAMP = ? "
			+" where MAATEMPLATEHEADER_ID = ? ";
	}
	
	/**
	 * Returns the header of type 1 whose DEFAULTTEMPLATE is 'Y', or null when none exists; if
	 * several rows match, only the first one returned by the database is used.
	 */
	public MAATemplateHeader getRasaDefaultTemplate() throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt   = null;
		ResultSet rs   = null;
		MAATemplateHeader defaultMaaTemplateHeader = null;
		
		String sqlStatement = "select MAATEMPLATEHEADER_ID,\r\n" + 
				"       CODE,\r\n" + 
				"       DESCRIPTION,\r\n" + 
				"       type,\r\n" + 
				"       DEFAULTTEMPLATE,\r\n" + 
				"       SYSTEMUSER_ID,\r\n" + 
				"       timestamp\r\n" + 
				"  from MAATEMPLATEHEADER\r\n" + 
				" where DEFAULTTEMPLATE = 'Y'\r\n" + 
				"   and type = '1'\r\n";
		
		try {
			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			
			if(rs.next())
			{
				int index = 1;

				defaultMaaTemplateHeader = new MAATemplateHeader(rs.getLong(index++));
				defaultMaaTemplateHeader.setCode(rs.getString(index++));
				defaultMaaTemplateHeader.setDescription(rs.getString(index++));
				defaultMaaTemplateHeader.setType(rs.getInt(index++));

				defaultMaaTemplateHeader.setDefaultValue("Y".equals(rs.getString(index++)));

				defaultMaaTemplateHeader.setSystemUserID(rs.getLong(index++));
				defaultMaaTemplateHeader.setTimestamp(rs.getTimestamp(index));
			}
		}
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return defaultMaaTemplateHeader;
	}

	/**
	 * Builds one DTO per row of the control-table query, nesting route, driving day, route
	 * manager, depot, district, business unit, master account, chain, national account, template
	 * and contract objects around a route stop. A customer with several active route stops or
	 * several linked contracts yields one row, and so one DTO, for each combination.
	 */
	public ArrayList<DTOMobileAccessTemplate> getCollectionForControlTable(SelectionCriteria sc) throws ServerArchipelException {
		Connection conn     			= Transaction.getConnection();
		PreparedStatement stmt          = null;
		ResultSet rs        			= null;
		String sqlStatement 			= null;
		ArrayList<DTOMobileAccessTemplate> dataArray = null;

		try {
			// The single possible placeholder is "P.PLANT_ID = ?", added by
			// getFilteredQueryFromSCForSettingsTable under the same condition tested below, so
			// index 1 is the only one ever bound.
			int index = 1;

			SelectionCriteria.ConditionObject coChain = sc.getConditionForField("FILTER_ON_CHAIN");

			sqlStatement = getQueryForRasaControlTable();
			sqlStatement += getFilteredQueryFromSCForSettingsTable(sc);
			stmt = conn.prepareStatement(sqlStatement);

			// if no chain or business unit is used on the filter we should use the current plant ID
			if(coChain == null && sc.getConditionForField("FILTER_ON_BUSINESS_UNIT") == null)
				stmt.setLong(index, getSession().getCurrentPlantID());

			rs = stmt.executeQuery();
			dataArray = new ArrayList<DTOMobileAccessTemplate>(rs.getFetchSize());

			// The 31 columns are read strictly in the select order of getQueryForRasaControlTable,
			// so any change to that list must be mirrored here.
			while (rs.next()) {
				index = 1;

				DTOMobileAccessTemplate matDTO = new DTOMobileAccessTemplate();

				Customer customer = new Customer(rs.getLong(index++), rs.getLong(index++));
				customer.setName(rs.getString(index++));

				RouteStop routeStop = new RouteStop(rs.getLong(index++));

				Route route = new Route(rs.getLong(index++));
				route.setRouteNumber(rs.getInt(index++));

				Day drivingDay = new Day(rs.getLong(index++));
				// The day number is taken from the day ID narrowed to a byte, not from a separate
				// column.
				drivingDay.setDayNumber((byte)drivingDay.getID());
				drivingDay.setDescription(rs.getString(index++));

				Employee employee = new Employee(rs.getLong(index++));
				employee.setName(rs.getString(index++));

				Depot depot = new Depot(rs.getLong(index++));
				depot.setCode(rs.getString(index++));

				DistrictPlant district = new DistrictPlant(rs.getLong(index++));
				district.setCode(rs.getString(index++));

				route.setDrivingDay(drivingDay);
				route.setRouteManager(employee);
				route.setDepot(depot);
				route.setDistrictPlant(district);

				routeStop.setRoute(route);

				BusinessUnit bu = new BusinessUnit(rs.getLong(index++), rs.getString(index++));
				bu.setDescription(rs.getString(index++));

				customer.setDefaultBU(bu);

				MasterAccount masterAccount = new MasterAccount(rs.getLong(index++));
				masterAccount.setName(rs.getString(index++));

				Chain chain = new Chain(rs.getLong(index++), rs.getString(index++), rs.getString(index++));

				NationalAccount nationalAccount = new NationalAccount(rs.getLong(index++));
				nationalAccount.setCode(rs.getString(index++));

				MAATemplateHeader maaTemplateHeader = new MAATemplateHeader(rs.getLong(index++));
				maaTemplateHeader.setCode(rs.getString(index++));
				maaTemplateHeader.setDescription(rs.getString(index++));

				// The extra-info object is keyed by the customer ID and carries only the CEI
				// timestamp and the linked template.
				CustomerExtraInfo customerExtraInfo = new CustomerExtraInfo(customer.getID());
				customerExtraInfo.setTimestamp(rs.getTimestamp(index++));
				
				customerExtraInfo.setMobileTemplateHeader(maaTemplateHeader);
				customer.setCustomerExtraInfo(customerExtraInfo);

				customer.setNationalAccount(nationalAccount);
				customer.setMasterAccount(masterAccount);
				customer.setChain(chain);

				routeStop.setCustomer(customer);

				matDTO.setRouteStop(routeStop);
				
				Contract contract = new Contract(rs.getLong(index++));
				contract.setCode(rs.getString(index++));
				contract.setDescription(rs.getString(index++));
				
				// Left joins without a match give SQL NULL, which getLong turns into 0, so
				// customers with no contract skip the lookup and get false.
				if(contract.getID() > 0l)
				{
					// Asks pdContract whether attribute 266 is enforced for this customer and
					// contract pair.
					boolean enforcedRasaTemplate = pdContract.isContractAttributeEnforced(customer.getID(), contract.getID(),  266L);
					matDTO.setEnforcedRasaTemplate(enforcedRasaTemplate);
				}
					
				else
					matDTO.setEnforcedRasaTemplate(Boolean.FALSE);
				
				matDTO.setContract(contract);
				dataArray.add(matDTO);
			}

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return dataArray;
	}

	/**
	 * Selects only customers active now, joined to their currently active route stops. Most joins
	 * are outer, so customers without route, chain, contract, template or extra info still appear
	 * with null columns, while the business unit and plant joins are inner and drop customers
	 * lacking them. The text ends inside the where clause, so the filter tail's leading "and"
	 * appends directly.
	 */
	private String getQueryForRasaControlTable(){
		return "with VIEW1_ROUTESTOP as\r\n" +
				" (select RS1.ROUTESTOP_ID, RS1.ROUTE_ID, RS1.CUSTOMER_ID from ROUTESTOP RS1 where RS1.DATEACTIVE < sysdate and RS1.DATEINACTIVE >= sysdate),\r\n" +
				"VIEW2_CHAIN as\r\n" +
				" (select CHA.CHAIN_ID, CHA.CODE, CHA.NAME from CHAIN CHA),\r\n" +
				"VIEW3_NAID as\r\n" +
				" (select NAID.NATIONALACCOUNT_ID, NAID.CODE from NATIONALACCOUNT NAID),\r\n" +
				"VIEW4_EMPLOYEE as\r\n" +
				" (select EMPL.EMPLOYEE_ID, EMPL.NAME from EMPLOYEE EMPL),\r\n" +
				"VIEW5_CONTRACT as\r\n" +
				" (select CONTR.CONTRACT_ID, CONTR.CODE, CONTR.DESCRIPTION\r\n" +
				"    from CONTRACT CONTR),\r\n" +
				"VIEW6_CONTRACTCUST as\r\n" +
				" (select CONTRC.CONTRACT_ID, CONTRC.CUSTOMER_LINK_ID\r\n" +
				"    from CONTRACTCUSTOMER CONTRC)\r\n" +
				"select          C.CUSTOMER_ID              as CUSTID,\r\n" +
				"                C.CUSTOMERNUMBER           as CUSTNR,\r\n" +
				"                C.NAME                     as CUSTOMERNAME,\r\n" +
				"                RS.ROUTESTOP_ID            as ROUTESTOP_ID,\r\n" +
				"                R.ROUTE_ID                 as ROUTEID,\r\n" +
				"                R.ROUTENUMBER              as ROUTENR,\r\n" +
				"                R.DRIVINGDAY_ID            as DAYID,\r\n" +
				"                DAY_DESC.DESCRIPTION       as DAYDESC,\r\n" +
				"                EMP.EMPLOYEE_ID            as EMPID,\r\n" +
				"                EMP.NAME                   as ROUTEMAN,\r\n" +
				"                DEP.DEPOT_ID               as DEPID,\r\n" +
				"                DEP.CODE                   as DEPOT_CODE,\r\n" +
				"                DI.DISTRICT_ID             as DISTRICTID,\r\n" +
				"                DI.CODE                    as DISTRICT_CODE,\r\n" +
				"                BU.BUSINESSUNIT_ID         as BUID,\r\n" +
				"                BU.CODE                    as BU_CODE,\r\n" +
				"                BU.DESCRIPTION             as BU_DESCRIPTION,\r\n" +
				"                C2.CUSTOMER_ID             as MASTERACCOUNT_ID,\r\n" +
				"                C2.NAME                    as MASTER_ACCOUNT,\r\n" +
				"                CH.CHAIN_ID                as CHAIN_ID,\r\n" +
				"                CH.CODE                    as CHAIN_CODE,\r\n" +
				"                CH.NAME                    as CHAIN_NAME,\r\n" +
				"                NAT.NATIONALACCOUNT_ID     as NATID,\r\n" +
				"                NAT.CODE                   as NAID,\r\n" +
				"                MAATH.MAATEMPLATEHEADER_ID as RA_TEMPLATE_ID,\r\n" +
				"                MAATH.CODE                 as RA_TEMPLATE_CODE,\r\n" +
				"                MAATH.DESCRIPTION          as RA_TEMPLATE_DESC,\r\n" +
				"                CEI.TIMESTAMP              as CEI_TIMESTAMP,\r\n" +
				"                CON.CONTRACT_ID            as CONTRACTID,\r\n" +
				"                CON.CODE                   as CONTRACTCODE,\r\n" +
				"                CON.DESCRIPTION            as CONTRACTDESC\r\n" +
				"  from CUSTOMER C\r\n" +
				"  left outer join CUSTOMEREXTRAINFO CEI\r\n" +
				"    on CEI.CUSTOMER_ID = C.CUSTOMER_ID\r\n" +
				"  join BUSINESSUNIT BU\r\n" +
				"    on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID\r\n" +
				"  join PLANT P\r\n" +
				"    on P.PLANT_ID = BU.PLANT_ID\r\n" +
				"  left outer join VIEW1_ROUTESTOP RS\r\n" +
				"    on RS.CUSTOMER_ID = C.CUSTOMER_ID\r\n" +
				"  left outer join ROUTE R\r\n" +
				"    on R.ROUTE_ID = RS.ROUTE_ID\r\n" +
				"  left outer join VIEW2_CHAIN CH\r\n" +
				"    on CH.CHAIN_ID = C.CHAIN_ID\r\n" +
				"  left outer join VIEW6_CONTRACTCUST CC\r\n" +
				"    on CC.CUSTOMER_LINK_ID = C.CUSTOMER_ID\r\n" +
				"  left outer join VIEW5_CONTRACT CON\r\n" +
				"    on CON.CONTRACT_ID = CC.CONTRACT_ID\r\n" +
				"  left outer join CUSTOMER C2\r\n" +
				"    on C2.CUSTOMER_ID = C.MASTERACCOUNT_ID\r\n" +
				"  left outer join MAATEMPLATEHEADER MAATH\r\n" +
				"    on MAATH.MAATEMPLATEHEADER_ID = CEI.RAATEMPLATEHEADER_ID\r\n" +
				"  left outer join DEPOT DEP\r\n" +
				"    on DEP.DEPOT_ID = R.DEPOT_ID\r\n" +
				"  left outer join VIEW4_EMPLOYEE EMP\r\n" +
				"    on EMP.EMPLOYEE_ID = R.ROUTEMANAGER_ID\r\n" +
				"  left outer join DISTRICT DI    on R.DISTRICT_ID = DI.DISTRICT_ID\r\n" +
				"  left outer join VIEW3_NAID NAT    on NAT.NATIONALACCOUNT_ID = C.NATIONALACCOUNT_ID\r\n" +
				"  left outer join DAY_DESC DAY_DESC    on R.DRIVINGDAY_ID = DAY_DESC.DAY_ID\r\n" +
				"  where C.DATEACTIVE < sysdate\r\n" +
				"  and C.DATEINACTIVE >= sysdate\r\n";
	}

	/**
	 * Turns the FILTER_ON_* conditions into an SQL tail that starts with "and" and ends with the
	 * ordering by customer number. Every filter value begins at -1 and the generators emit a
	 * clause only for values above 0, so an absent condition adds nothing. For example, depot 3
	 * and day 2 produce "and DEP.DEPOT_ID = 3" followed by "and R.DRIVINGDAY_ID = 2".
	 */
	public String getFilteredQueryFromSCForSettingsTable(SelectionCriteria sc){

		String andWhere = "";
		long depotIdFromFilter   	 = -1l,
				dayIDFromFilter 	 = -1l,
				routeNumberFromFilter = -1l,
				customerIdFromFilter  = -1l,
				buIDFromFilter 		   = -1l,
				districtIDFromFilter = -1l,
				chainIDFromFilter     = -1l;

		SelectionCriteria.ConditionObject coDepot 			  = sc.getConditionForField("FILTER_ON_DEPOT"),
				coDay 										  = sc.getConditionForField("FILTER_ON_DAY"),
				coRoute 									  = sc.getConditionForField("FILTER_ON_ROUTE"),
				coCustomer 									  = sc.getConditionForField("FILTER_ON_CUSTOMER"),
				coBusinessUnit 								  = sc.getConditionForField("FILTER_ON_BUSINESS_UNIT"),
				coDistrict 									  = sc.getConditionForField("FILTER_ON_DISTRICT"),
				coChain 									  = sc.getConditionForField("FILTER_ON_CHAIN");

		if(coDepot!=null){
			// A depot condition with no value but relational operator 14 keeps only rows that have
			// a depot, instead of matching one depot ID.
			if(coDepot.getValue() != null)
				depotIdFromFilter   = Long.parseLong(String.valueOf(coDepot.getValue()));
			else if(coDepot.getRelOperator() == 14)
				andWhere += "and DEP.DEPOT_ID is not null\r\n";
		}

		// Condition values are parsed from their string form, so a value that is not numeric
		// raises NumberFormatException here.
		if(coDay != null)
			dayIDFromFilter 	= Long.parseLong(String.valueOf(coDay.getValue()));

		// The route number is parsed as an int and then widened to long.
		if(coRoute!=null)
			routeNumberFromFilter = Integer.parseInt(String.valueOf(coRoute.getValue()));

		if(coCustomer != null)
			customerIdFromFilter= Long.parseLong(String.valueOf(coCustomer.getValue()));

		if(coBusinessUnit != null)
			buIDFromFilter= Long.parseLong(String.valueOf(coBusinessUnit.getValue()));

		if(coDistrict != null)
			districtIDFromFilter = Long.parseLong(String.valueOf(coDistrict.getValue()));

		if(coChain!=null)
			chainIDFromFilter = Long.parseLong(String.valueOf(coChain.getValue()));
		else{
			// Without a chain or business unit filter the results are limited to one plant through
			// a placeholder that getCollectionForControlTable binds to the session's current
			// plant.
			if(coBusinessUnit == null)
				andWhere += "and P.PLANT_ID = ?\r\n";
		}

		andWhere += generateStringQueryForRouteFilter(depotIdFromFilter,dayIDFromFilter,routeNumberFromFilter);
		andWhere += generateStringQueryForBUFilter(customerIdFromFilter,buIDFromFilter);
		andWhere += generateDistrictFilter(districtIDFromFilter);
		andWhere += generateChainFilter(chainIDFromFilter);

		andWhere += "order by C.CUSTOMERNUMBER";

		return andWhere;
	}

	private String generateDistrictFilter(long districtIDFromFilter) {
		// Any district ID above 0 adds an equality test on DI.DISTRICT_ID; otherwise only a line
		// break is returned.
		return districtIDFromFilter>0 ? "and DI.DISTRICT_ID = "+districtIDFromFilter : "\r\n";
	}

	private String generateStringQueryForBUFilter(
			long customerIdFromFilter, long buIDFromFilter) {
		// Emits the customer clause, the business unit clause or both, depending on which IDs are
		// positive. An ID of exactly 0 satisfies none of the branches, so with customer 0 and
		// business unit 5 the empty string is returned.
		if(customerIdFromFilter>0 && buIDFromFilter<0)
			return "and C.CUSTOMER_ID = "+customerIdFromFilter+"\r\n";
		else if(customerIdFromFilter<0 && buIDFromFilter>0)
			return "and BU.BUSINESSUNIT_ID = "+buIDFromFilter+"\r\n";
		else if(customerIdFromFilter>0 && buIDFromFilter>0)
			return "and C.CUSTOMER_ID = "+customerIdFromFilter+"\r\nand BU.BUSINESSUNIT_ID = "+buIDFromFilter+"\r\n";
		return "";
	}

	private String generateStringQueryForRouteFilter(long depotIdFromFilter,
			long dayIDFromFilter, long routeNumberFromFilter) {
		String routeFilterQuerry = "";

		// Each of depot, driving day and route number adds its own equality clause when above 0,
		// so they combine with AND.
		routeFilterQuerry += depotIdFromFilter> 0 ? "and DEP.DEPOT_ID = "+depotIdFromFilter+"\r\n": "";
		routeFilterQuerry += dayIDFromFilter > 0 ? "and R.DRIVINGDAY_ID = "+dayIDFromFilter+"\r\n": "";
		routeFilterQuerry += routeNumberFromFilter > 0 ? "and R.ROUTENUMBER = "+routeNumberFromFilter+"\r\n": "";

		return routeFilterQuerry;
	}

	private String generateChainFilter(long chainIDFromFilter) {
		// Chain ID 0 or the -1 default adds nothing; a positive ID restricts rows to that chain.
		return chainIDFromFilter>0 ? "and CH.CHAIN_ID = "+chainIDFromFilter+"\r\n" : "";
	}
}
