/*
 * Stores general service-event prices, which are rows of GENERALSERVICEEVENTPRICE that belong to a
 * general price list, over JDBC on the connection supplied by Transaction. The constructor passes
 * the insert, update and delete SQL to the PDPOChild base. create and store fill those prepared
 * statements through createOrStore, binding parameters in the column order of those strings.
 * Readers either fetch the prices of one list, flagging the one currently in force per type, or
 * resolve a customer's prices across the lists assigned to it, picking per type the lowest
 * priority value and then the latest start date. Each reader closes its result set and statement
 * in finally and hands any exception to ExceptionHandlerServer.
 */
package obvatia.dal.customer.serviceevent;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.serviceevent.GeneralServiceEventPrice;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class PDGeneralServiceEventPrice extends PDPOChild<GeneralServiceEventPrice> {

   // Constructor
    public PDGeneralServiceEventPrice() {
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
        // LOAD receives the same single-record select that load prepares, whose column order load
        // depends on when it reads values back.
        LOAD = getSQLSelectOneRecord();
    }

  
 /** Load all generalServiceEventPrices record from database.
  * @param sc SelectionCriteria defining record selection on load
 * @throws ServerArchipelException 
  *
  */
 public List<GeneralServiceEventPrice> loadAll(long parentID, SelectionCriteria sc) throws ServerArchipelException {
        // Delegates to getInfoCollection, which appends the criteria's where clause to the list
        // filter and binds its variables after the list id.
        return (getInfoCollection(parentID,sc));
    }


    @Override
    public List<GeneralServiceEventPrice> loadAll(long parentID) throws ServerArchipelException {
        // With null criteria the query filters only on the price list id, so every price of that
        // list comes back, ordered by type and then by newest start date.
        return (getInfoCollection(parentID,null));
    }

    /**
     * Builds one list-scoped query, binds today's date and the list id first, then any criteria
     * variables, and maps each row to a price. Each price gets a list object holding only the id,
     * plus the active flag.
     */
    private List<GeneralServiceEventPrice> getInfoCollection(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlWhere;
        List<GeneralServiceEventPrice> al = new ArrayList<GeneralServiceEventPrice>();
        try 
        {
            // The CASE yields 1 only when a row's start date equals the latest start date on or
            // before today for the same type and list. Example: type 2 has prices starting 30 days
            // ago, 5 days ago and 10 days ahead; only the row starting 5 days ago gets 1.
            String sqlStatement="select GSEP.GENERALSERVICEEVENTPRICE_ID,\n" +
                    "       GSEP.GENERALPRICELIST_ID,\n" +
                    "       GSEP.TYPE,\n" +
                    "       GSEP.PRICE,\n" +
                    "       GSEP.STARTDATE,\n" +
                    "       case GSEP.STARTDATE\n" +
                    "         when (select max(GPS.STARTDATE)\n" +
                    "             from GENERALSERVICEEVENTPRICE GPS\n" +
                    "            where GPS.STARTDATE <= ?\n" +
                    "              and GPS.TYPE = GSEP.TYPE\n" +
                    "              and GPS.GENERALPRICELIST_ID = GSEP.GENERALPRICELIST_ID) then\n" +
                    "          1\n" +
                    "         else\n" +
                    "          0\n" +
                    "       end,\n" +
                    "       GSEP.SYSTEMUSER_ID,\n" +
                    "       GSEP.TIMESTAMP\n" +
                    "  from GENERALSERVICEEVENTPRICE GSEP\n" +
                    "  where GSEP.GENERALPRICELIST_ID = ?";
            // The criteria clause is joined with AND after the list filter and must come before
            // the ORDER BY added next, or the SQL would be malformed.
            sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND "+ sqlWhere);
            sqlStatement += " order by GSEP.TYPE asc, GSEP.STARTDATE desc";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Placeholder order follows the text: the subquery date comes first, then the list id,
            // so these two binds cannot be swapped.
            stmt.setDate(index++,Date.valueOf(LocalDate.now()));
            stmt.setLong(index++,generalPriceListID);
            // Index is 3 here, so criteria variables fill the placeholders that follow the two
            // fixed ones.
            if (sqlWhere != null)
                doBindVariables(index, stmt, sc);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Column reads restart at 1 and must follow the select list exactly: id, list id,
                // type, price, start date, flag, user, timestamp.
                index = 1;
                GeneralServiceEventPrice generalServiceEventPrice = new  GeneralServiceEventPrice(
                        rs.getLong(index++));
                generalServiceEventPrice.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
                generalServiceEventPrice.setType(rs.getInt(index++));
                generalServiceEventPrice.setPrice(rs.getDouble(index++));
                generalServiceEventPrice.setStartDate(rs.getDate(index++));
                // Any value other than 1 means the row is a past, superseded or future price
                // rather than the one in force today.
                generalServiceEventPrice.setLastActiveDefinedPrice((rs.getInt(index++) == 1));
                generalServiceEventPrice.setSystemUserID(rs.getLong(index++));
                generalServiceEventPrice.setTimestamp(rs.getTimestamp(index));
                al.add(generalServiceEventPrice);
            }
        } 
		catch (Exception e) {
			// If the handler returns without throwing, the caller receives the prices collected
			// before the failure, which may be an empty list.
			ExceptionHandlerServer.handle(e);
		}
        finally 
        {
                DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Load one record with all datamember values from database.
     * 
     * @param generalServiceEventPrice
     *            persistent object
     * @see PersistentObject
     */
    @Override
    public void load(GeneralServiceEventPrice generalServiceEventPrice) throws ServerArchipelException {
        // One index serves both binding and reading; after the id is bound it equals 2, so reading
        // skips column 1, the id already held by the object.
        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = getSQLSelectOneRecord();
            stmt = con.prepareStatement(sqlStatement);
            index = 1;
            stmt.setLong(index++, generalServiceEventPrice.getID());
            rs = stmt.executeQuery();
            // A missing row raises an SQLException with vendor code 1403, which goes to the
            // handler like any other failure.
            if (rs.next()) {
                generalServiceEventPrice.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
                generalServiceEventPrice.setType(rs.getInt(index++));
                generalServiceEventPrice.setPrice(rs.getDouble(index++));
                generalServiceEventPrice.setStartDate(rs.getDate(index++));
                generalServiceEventPrice.setSystemUserID(rs.getLong(index++));
                generalServiceEventPrice.setTimestamp(rs.getTimestamp(index));
            }
            else
                throw new SQLException("", "", 1403);
        }
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
        finally 
        {
                DbUtils.close(rs, stmt);
        }
    }
    /**
     * Insert one record of GeneralServiceEventPrice with all datamember values to database.
     * 
     * @param generalServiceEventPrice
     *            persistent object
     * @see PersistentObject
     */
    @Override
    public long create(PreparedStatement stmt, GeneralServiceEventPrice generalServiceEventPrice, long sysUserID) throws Exception {
        // The parent id is taken from the price's own list, so the price must carry a list with an
        // id before insert.
        return create(stmt, generalServiceEventPrice.getGeneralPriceList().getID(), generalServiceEventPrice, sysUserID);
    }

    @Override
    public long create(PreparedStatement stmt, long parentID,
                       GeneralServiceEventPrice generalServiceEventPrice, long sysUserID) throws SQLException {
        // true selects the insert path, which allocates the new id.
        return createOrStore(stmt, parentID, generalServiceEventPrice, sysUserID, true);
    }

    /**
     * Update one record of GeneralServiceEventPrice with all datamember values in database.
     * 
     * @param generalServiceEventPrice
     *            persistent object
     * @see PersistentObject
     */
    @Override
    public void store(PreparedStatement stmt, GeneralServiceEventPrice generalServiceEventPrice, long sysUserID) throws Exception {
        // As with create, the parent id comes from the price's list, so the update can also move
        // the price to that list's id.
        store(stmt,generalServiceEventPrice.getGeneralPriceList().getID(), generalServiceEventPrice, sysUserID);
    }

    @Override
     public void store(PreparedStatement stmt, long parentID,
                      GeneralServiceEventPrice generalServiceEventPrice, long sysUserID) throws SQLException {
        // false selects the update path; the return value, always 0 on this path, is discarded.
        createOrStore(stmt, parentID, generalServiceEventPrice, sysUserID, false);
    }

    /**
     * Binds the shared columns in the order of the insert and update SQL. On create the new id
     * goes first, matching the insert's column list. On update the id goes last, matching the
     * where clause. Returns the new id on create and 0 on update.
     */
    public long createOrStore(PreparedStatement stmt, long parentID,
                             GeneralServiceEventPrice generalServiceEventPrice, long sysUserID, boolean createOperation) throws SQLException {
        int index;
        long id=0;
        index = 1;
        
        if (createOperation)
        {
        	//getNextID
        	try {
				// The new key is drawn from the table's next-id source before binding; a failure
				// is rethrown as SQLException with a localized message and the original cause.
				id = getTableNextID("GENERALSERVICEEVENTPRICE");
			} catch (Exception ex) {

                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
        	
        	// The id is written back to the object before the insert runs, so the caller sees it
        	// even if executeUpdate later fails.
        	generalServiceEventPrice.setID(id);
        	
            stmt.setLong(index++, generalServiceEventPrice.getID());
        }
        // From here binds are shared: on create they fill placeholders 2 to 7, on update
        // placeholders 1 to 6.
        stmt.setLong(index++, parentID);
        stmt.setInt(index++, generalServiceEventPrice.getType());
        stmt.setDouble(index++, generalServiceEventPrice.getPrice());
        stmt.setDate(index++, generalServiceEventPrice.getStartDate());
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is the server's current local time, not a value carried by the
        // object.
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        // index is 7 here, the where-clause placeholder of the update.
        if (!createOperation)
            stmt.setLong(index, generalServiceEventPrice.getID());
        int rows=stmt.executeUpdate();
        // An update that matched no row reports vendor code 1403; an insert is not checked this
        // way.
        if (!createOperation && rows==0)
            throw new SQLException("", "", 1403);
        return id;
    }


   /**
    * Returns the customer's prices across every list assigned to it. When showOnlyActive is set,
    * only one price per type is kept.
    */
   public List<GeneralServiceEventPrice> getGeneralServiceEventPricesForCustomer(long customerID, boolean showOnlyActive) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;

      List<GeneralServiceEventPrice> result = new ArrayList<GeneralServiceEventPrice>();
      try 
      {
         String sqlStatement = getSQLGeneralServiceEventPricesForCustomer(showOnlyActive);

         int index = 1;
         stmt = con.prepareStatement(sqlStatement);
         stmt.setLong(index++, customerID);

         // The active query adds three date conditions after the customer filter, so today's date
         // is bound three times, at indexes 2 to 4.
         if (showOnlyActive) {
            for (int i = 0; i < 3; i++) {
               stmt.setDate(index++, Date.valueOf(LocalDate.now()));
            }
         }

         rs = stmt.executeQuery();
         // Column reads follow the shared select list; the extra ROW_NUMBER column of the
         // unfiltered query is never read.
         while (rs.next()) {
            index = 1;
            GeneralServiceEventPrice generalServiceEventPrice = new  GeneralServiceEventPrice(rs.getLong(index++));
            generalServiceEventPrice.setType(rs.getInt(index++));
            generalServiceEventPrice.setPrice(rs.getDouble(index++));
            generalServiceEventPrice.setStartDate(rs.getDate(index++));
            generalServiceEventPrice.setSystemUserID(rs.getLong(index++));
            generalServiceEventPrice.setTimestamp(rs.getTimestamp(index++));
            GeneralPriceList gpl = new GeneralPriceList(rs.getLong(index++));
            gpl.setCode(rs.getString(index++));
            gpl.setDescription(rs.getString(index++));
            generalServiceEventPrice.setGeneralPriceList(gpl);
            // Priority and end date come from the customer's price-list assignment, not from the
            // price row.
            generalServiceEventPrice.setPriority(rs.getInt(index++));
            generalServiceEventPrice.setEndDate(rs.getDate(index));

           result.add(generalServiceEventPrice);
         }
      }
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
      finally 
      {
         DbUtils.close(rs, stmt);
      }
      return result;

   }
   
   /**
    * Returns the plain join for all rows or wraps it in a CTE that keeps rank 1 per type. The
    * appended conditions continue the where clause that ends with the customer filter.
    */
   private String getSQLGeneralServiceEventPricesForCustomer(boolean showOnlyActive) {
       String sqlStatement = " select GSEP.GENERALSERVICEEVENTPRICE_ID,\n" +
               "       GSEP.TYPE,\n" +
               "       GSEP.PRICE,\n" +
               "       GSEP.STARTDATE,\n" +
               "       GSEP.SYSTEMUSER_ID,\n" +
               "       GSEP.TIMESTAMP,\n" +
               "       GPL.GENERALPRICELIST_ID,\n" +
               "       GPL.CODE,\n" +
               "       GPL.DESCRIPTION,\n" +
               "       PLC.PRIORITY,\n" +
               "       PLC.DATEINACTIVE,\n" +
               "       ROW_NUMBER() OVER(partition by GSEP.TYPE order by PLC.PRIORITY, GSEP.STARTDATE desc) as ROW_NUMBER\n" +
               "  from GENERALSERVICEEVENTPRICE GSEP\n" +
               "  join GENERALPRICELIST GPL\n" +
               "    on GSEP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\n" +
               "  join PRICELISTPERCUSTOMER PLC\n" +
               "    on PLC.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\n" +
               " where PLC.CUSTOMER_ID = ?\n";

       if (showOnlyActive) {
           // Rank 1 per type is the lowest priority value, then the latest start date. Example:
           // type 4 priced in list A (priority 1, starts 10 days ago) and list B (priority 0,
           // starts 40 days ago) keeps B. The assignment must become inactive strictly after
           // today.
           return "with SERVICEEVENTPRICES as ("+sqlStatement+"" +
                   "   and GSEP.STARTDATE <= ?\n" +
                   "   and PLC.DATEACTIVE <= ?\n" +
                   "   and PLC.DATEINACTIVE > ?)\n" +
                   " select CSEP.GENERALSERVICEEVENTPRICE_ID,\n" +
                   "       CSEP.TYPE,\n" +
                   "       CSEP.PRICE,\n" +
                   "       CSEP.STARTDATE,\n" +
                   "       CSEP.SYSTEMUSER_ID,\n" +
                   "       CSEP.TIMESTAMP,\n" +
                   "       CSEP.GENERALPRICELIST_ID,\n" +
                   "       CSEP.CODE,\n" +
                   "       CSEP.DESCRIPTION,\n" +
                   "       CSEP.PRIORITY,\n" +
                   "       CSEP.DATEINACTIVE\n" +
                   "  from SERVICEEVENTPRICES CSEP\n" +
                   " where CSEP.ROW_NUMBER = 1";
       }
       return sqlStatement;
   }




    /**
     * Return Parent ID of the price (GeneralPriceList ID of passed price).
     * 
     * @param po
     *            Persistent object
     * @see PersistentObject
     */
    @Override
    public long getParentID(PersistentObject po) {
        // The cast fails with ClassCastException for any other persistent type, and a price
        // without a list cannot give a parent.
        GeneralServiceEventPrice generalServiceEventPrice = (GeneralServiceEventPrice) po;
        return (generalServiceEventPrice.getGeneralPriceList().getID());
    }
    
	@Override
	public String getErrorMessage(PersistentObject po) {
		GeneralServiceEventPrice generalServiceEventPrice = (GeneralServiceEventPrice) po;
		// The message is whatever the price's toString returns.
		return (generalServiceEventPrice.toString());
		}
	
	/**
	 * Returns at most one price per event type for the given date, chosen from active lists
	 * assigned to the customer that are in force on that date. A list inactive exactly on that
	 * date still counts here.
	 */
	public Map<Integer, GeneralServiceEventPrice> getAllActivePricesFromGeneralPriceListPerEventType(long customerId, Date startDate) throws ServerArchipelException {

      Map<Integer, GeneralServiceEventPrice> generalPricePerEventTypeMap = new HashMap<>();
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
         String sql =
                 "with PRICES as\n" +
                         " (select GSEP.GENERALSERVICEEVENTPRICE_ID,\n" +
                         "         GSEP.GENERALPRICELIST_ID,\n" +
                         "         GSEP.TYPE,\n" +
                         "         GSEP.PRICE,\n" +
                         "         GSEP.STARTDATE,\n" +
                         "         GSEP.SYSTEMUSER_ID,\n" +
                         "         GSEP.TIMESTAMP,\n" +
                         "         PLC.PRIORITY,\n" +
                         "         GPL.CODE,\n" +
                         "         GPL.DESCRIPTION,\n" +
                         "         row_number() over(partition by GSEP.TYPE order by PLC.PRIORITY, GSEP.STARTDATE desc) as ROW_NUMBER\n" +
                         "    from GENERALSERVICEEVENTPRICE GSEP\n" +
                         "    join GENERALPRICELIST GPL\n" +
                         "      on GSEP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\n" +
                         "    join PRICELISTPERCUSTOMER PLC\n" +
                         "      on PLC.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\n" +
                         "   where PLC.CUSTOMER_ID = ?\n" +
                         "     and GSEP.STARTDATE <= ?\n" +
                         "     and PLC.DATEACTIVE <= ?\n" +
                         "     and PLC.DATEINACTIVE >= ?\n" +
                         "     and GPL.ACTIVE = 'Y')\n" +
                         "select P.GENERALSERVICEEVENTPRICE_ID,\n" +
                         "       P.GENERALPRICELIST_ID,\n" +
                         "       P.TYPE,\n" +
                         "       P.PRICE,\n" +
                         "       P.STARTDATE,\n" +
                         "       P.SYSTEMUSER_ID,\n" +
                         "       P.TIMESTAMP,\n" +
                         "       P.PRIORITY,\n" +
                         "       P.CODE,\n" +
                         "       P.DESCRIPTION\n" +
                         "  from PRICES P\n" +
                         " where P.ROW_NUMBER = 1";

         stmt = con.prepareStatement(sql);
         int index = 1;
         // The same date is bound for the start-date, activation and inactivation checks, at
         // indexes 2 to 4.
         stmt.setLong(index++, customerId);

         stmt.setDate(index++, startDate);
         stmt.setDate(index++, startDate);
         stmt.setDate(index++, startDate);

         rs = stmt.executeQuery();
         while (rs.next()) {
            index = 1;

            GeneralServiceEventPrice generalPrice = new GeneralServiceEventPrice(rs.getLong(index++));
            generalPrice.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
            generalPrice.setType(rs.getInt(index++));
            generalPrice.setPrice(rs.getDouble(index++));
            generalPrice.setStartDate(rs.getDate(index++));
            generalPrice.setSystemUserID(rs.getLong(index++));
            generalPrice.setTimestamp(rs.getTimestamp(index++));
            generalPrice.setPriority(rs.getInt(index++));
            generalPrice.getGeneralPriceList().setCode(rs.getString(index++));
            generalPrice.getGeneralPriceList().setDescription(rs.getString(index));

            // ROW_NUMBER = 1 leaves a single row per type, so each key is put once.
            generalPricePerEventTypeMap.put(generalPrice.getType(), generalPrice);
         }

      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
         // If the handler returns, the map holds whatever types were read before the failure.
         return generalPricePerEventTypeMap;
      } finally {
         DbUtils.close(rs, stmt);
      }

      return generalPricePerEventTypeMap;
   }

    /**
     * Returns the best price for one event type on the given date, or null when no active list
     * assigned to the customer has a price of that type starting on or before it.
     */
    public GeneralServiceEventPrice getActivePriceFromGeneralPriceList(long customerId, int eventType, Date startDate) throws ServerArchipelException {

      GeneralServiceEventPrice generalServiceEventPrice = null;
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try
      {
         String sql =  "select GSEP.GENERALSERVICEEVENTPRICE_ID,\n" +
                 "       GSEP.GENERALPRICELIST_ID,\n" +
                 "       GSEP.PRICE,\n" +
                 "       GSEP.STARTDATE,\n" +
                 "       GSEP.SYSTEMUSER_ID,\n" +
                 "       GSEP.TIMESTAMP,\n" +
                 "       PLC.PRIORITY,\n" +
                 "       GPL.CODE,\n" +
                 "       GPL.DESCRIPTION\n" +
                 "  from GENERALSERVICEEVENTPRICE GSEP\n" +
                 "  join GENERALPRICELIST GPL\n" +
                 "    on GSEP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\n" +
                 "  join PRICELISTPERCUSTOMER PLC\n" +
                 "    on PLC.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\n" +
                 " where PLC.CUSTOMER_ID = ?\n" +
                 "   and GSEP.TYPE = ?\n" +
                 "   and GSEP.STARTDATE <= ?\n" +
                 "   and PLC.DATEACTIVE <= ?\n" +
                 "   and PLC.DATEINACTIVE >= ?\n" +
                 "   and GPL.ACTIVE = 'Y'\n" +
                 " order by PLC.PRIORITY, GSEP.STARTDATE desc";

         stmt = con.prepareStatement(sql);
         int index = 1;
         stmt.setLong(index++, customerId);
         stmt.setInt(index++, eventType);
         stmt.setDate(index++, startDate);
         stmt.setDate(index++, startDate);
         stmt.setDate(index, startDate);

         // The ORDER BY gives the same ranking as ROW_NUMBER elsewhere, so only the first row is
         // read and any others are ignored.
         rs = stmt.executeQuery();
         if (rs.next()) {
            index = 1;

            generalServiceEventPrice = new GeneralServiceEventPrice(rs.getLong(index++));
            generalServiceEventPrice.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
            generalServiceEventPrice.setPrice(rs.getDouble(index++));
            generalServiceEventPrice.setStartDate(rs.getDate(index++));
            generalServiceEventPrice.setSystemUserID(rs.getLong(index++));
            generalServiceEventPrice.setTimestamp(rs.getTimestamp(index++));
            generalServiceEventPrice.setPriority(rs.getInt(index++));
            // TYPE is not selected; the queried type is copied from the argument.
            generalServiceEventPrice.setType(eventType);
            generalServiceEventPrice.getGeneralPriceList().setCode(rs.getString(index++));
            generalServiceEventPrice.getGeneralPriceList().setDescription(rs.getString(index));
         }

      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
         // If the handler returns, the result is null or, at most, the price read before the
         // failure.
         return generalServiceEventPrice;
      } finally {
         DbUtils.close(rs, stmt);
      }
      return generalServiceEventPrice;
   }
	/**
	 * Maps a sort or filter property to its aliased column for the list query. Matching is exact
	 * and case-sensitive, so "type" is rejected while "TYPE" is accepted. Unknown names throw
	 * IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property){
        if (property.equals("TYPE")) {
	      	return "GSEP.TYPE";
	    }
	    else
	    if (property.equals("price")) {
	      	return "GSEP.PRICE";
	    }
	    else
	    if (property.equals("startDate")) {
	      	return "GSEP.STARTDATE";
	    }
	    else
			throw new IllegalArgumentException("Wrong property : "+property);
	}



   /**
    * Reports whether the price's list already holds a price of the same type starting on exactly
    * the same date; the price's own id is not excluded.
    */
   public boolean priceAlreadyExists(GeneralServiceEventPrice gsep) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;

      String sqlStatement = "select 1 from GENERALSERVICEEVENTPRICE where GENERALPRICELIST_ID = ? and TYPE = ? and STARTDATE = ?";

      int idx = 1;
      try {
         stmt = con.prepareStatement(sqlStatement);
         stmt.setLong(idx++, gsep.getGeneralPriceList().getID());
         stmt.setInt(idx++, gsep.getType());
         stmt.setDate(idx, gsep.getStartDate());

         rs = stmt.executeQuery();

         return (rs.next());
      }
      catch (SQLException e) {
         ExceptionHandlerServer.handle(e);
         // When the handler returns, a query failure reads as no duplicate.
         return false;
      } finally {
         DbUtils.close(rs, stmt);
      }
   }

      
    private static String getSQLSelectOneRecord() {
        // Column order here is the order load reads back, starting at column 2.
        return (" select GENERALSERVICEEVENTPRICE_ID, GENERALPRICELIST_ID, TYPE, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP " + " from GENERALSERVICEEVENTPRICE " + " where GENERALSERVICEEVENTPRICE_ID = ? ");
    }

    private static String getSQLInsert() {
        // Seven columns, id first, in the order createOrStore binds on create.
        return (" insert into GENERALSERVICEEVENTPRICE " + " (GENERALSERVICEEVENTPRICE_ID, GENERALPRICELIST_ID, TYPE, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP ) " + " values ( " + getParams(7)
                + " )");
    }

    private static String getSQLUpdate() {
        // The six set columns are bound first and the id last, matching createOrStore's update
        // path.
        return (" update GENERALSERVICEEVENTPRICE " + " set " + " GENERALPRICELIST_ID = ?, TYPE = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " + " where GENERALSERVICEEVENTPRICE_ID = ? ");
    }

    private static String getSQLDelete() {
        // Deletes by primary key only.
        return (" delete from GENERALSERVICEEVENTPRICE " + " where GENERALSERVICEEVENTPRICE_ID = ? ");
    }


}
