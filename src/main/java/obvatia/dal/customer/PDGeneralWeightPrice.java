/*
 * Maps GeneralWeightPrice objects to rows of the GENERALWEIGHTPRICE table, for a parent general
 * price list. The constructor passes the insert, update and delete SQL to PDPOChild and sets the
 * LOAD query. The create overloads take the next table id and bind the insert columns, and store
 * binds the update columns. load fills an existing object by its id. getInfoCollection joins each
 * price to its weighing category, adds a description in the session language, and flags the price
 * currently in force. Each query gets its connection from Transaction and closes only its result
 * set and statement.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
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

import org.springframework.stereotype.Repository;

/** @function Handles all DAL functions for GeneralWeightPrice Persistent Object.  
 */

@Repository
public class PDGeneralWeightPrice extends PDPOChild<GeneralWeightPrice> {

    public PDGeneralWeightPrice() {
        // Insert has 11 placeholders from getParams(11); update has 10 SET columns plus the id in
        // the where clause, also 11. The bind order in create and store must match these column
        // lists exactly.
        super("insert into GENERALWEIGHTPRICE (generalweightprice_id, generalpricelist_id, weighingcategory_id, soil, price, startdate " +
                "	, systemuser_id, timestamp, ratificationstartdate, ratificationuser_id, ratificationtimestamp" +
                ") values (" + getParams(11) + ")",//Args: 11
                "update GENERALWEIGHTPRICE set generalpricelist_id = ?, weighingcategory_id = ?, soil = ?, price = ?, startdate = ?, systemuser_id = ?" +
                ", timestamp = ?, ratificationstartdate = ?, ratificationuser_id = ?, ratificationtimestamp = ? " + //Args: 11
                "where generalweightprice_id = ? ",
                "delete from GENERALWEIGHTPRICE " +
                "where generalweightprice_id = ? ");

        // Selects 13 columns, including the creation user and timestamp that insert and update
        // never write; load reads them in exactly this order.
        LOAD = "select generalweightprice_id, generalpricelist_id, weighingcategory_id, soil, price, startdate " +
                ", systemuser_id, timestamp, ratificationstartdate, ratificationuser_id, ratificationtimestamp" +
                ", creationuser_id, creationtimestamp " +
                "from GENERALWEIGHTPRICE " +
                "where generalweightprice_id = ? ";
    }//constructor - end


    @Override
    public void store(PreparedStatement stmt, GeneralWeightPrice obj, long sysUserID) throws Exception {
        // The parent id comes from the object's price list, so getGeneralPriceList must not be
        // null here.
        store(stmt, obj.getGeneralPriceList().getID(), obj, sysUserID);
    }

    /** Updates an existing GeneralWeightPrice in the database. 
     */
    @Override
    public void store(PreparedStatement stmt, long parentID, GeneralWeightPrice obj, long sysUserID)
            throws SQLException {

        GeneralWeightPrice gwp = obj;
        int idx = 1;

        // Binds follow the update SET list, so parameter 1 is generalpricelist_id and the row id
        // comes last.
        stmt.setLong(idx++, parentID);
        stmt.setLong(idx++, gwp.getWeighingCategory().getID());
        // Soil is stored as "Y" or "N"; the readers below treat any value other than "Y" as false.
        stmt.setString(idx++, gwp.isSoil() ? "Y" : "N");
        stmt.setDouble(idx++, gwp.getPrice());
        stmt.setDate(idx++, gwp.getStartDate());

        stmt.setLong(idx++, sysUserID);
        // The timestamp column always gets the current server time, not the object's own
        // timestamp.
        stmt.setTimestamp(idx++, java.sql.Timestamp.valueOf(LocalDateTime.now()));

        stmt.setDate(idx++, gwp.getRatificationStartDate());
        // A ratification user id of 0 means none and is written as SQL NULL; on reading, getLong
        // returns 0 for NULL, so the value round-trips.
        if (gwp.getRatificationUserID() != 0) {
            stmt.setLong(idx++, gwp.getRatificationUserID());
        } else {
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        }
        stmt.setTimestamp(idx++, gwp.getRatificationTimestamp());

        // Parameter 11 fills the where clause with the row's own id.
        stmt.setLong(idx++, obj.getID()); //where

        int rows = stmt.executeUpdate();
        // No updated row means no row had that id; the SQLException carries error code 1403, the
        // same one load raises when its query finds no row.
        if (rows == 0) {
            throw new SQLException("", "", 1403);
        }
    }//store - end 


    /*****************************************************************************************************
     * functions to manage Persistent Object interaction with database.
     *****************************************************************************************************/    
    /*
	 *  This function loads all the data of the GeneralWeightPrice from the Database 
     */
    @Override
    public void load(GeneralWeightPrice obj) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;
        long sysUserID = 0;
        ResultSet rs = null;
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(LOAD);//generalweightprice_id
            GeneralWeightPrice gwp = obj;
            int idx = 1;
            // After binding, idx is 2, and reading starts from that column, which skips column 1
            // (the id already on the object) and begins at generalpricelist_id.
            stmt.setLong(idx++, gwp.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                //generalweightprice_id, generalpricelist_id, weighingcategory_id, soil, price, startdate, ...
                gwp.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));
                gwp.setWeighingCategory(new WeighingCategory(rs.getLong(idx++)));
                gwp.setSoil("Y".equals(rs.getString(idx++)));
                gwp.setPrice(rs.getDouble(idx++));
                gwp.setStartDate(rs.getDate(idx++));
                gwp.setSystemUserID(rs.getLong(idx++));
                gwp.setTimestamp(rs.getTimestamp(idx++));
                gwp.setRatificationStartDate(rs.getDate(idx++));
                gwp.setRatificationUserID(rs.getLong(idx++));
                gwp.setRatificationTimestamp(rs.getTimestamp(idx++));
                gwp.setCreationUserID(rs.getLong(idx++));
                gwp.setCreationTimestamp(rs.getTimestamp(idx++));
                // Called after every column is read, with the category that so far holds only its
                // id.
                genericLoadInfo(gwp.getWeighingCategory());
            } else {
                // A missing row becomes an SQLException that the catch below passes to the handler
                // like any other failure.
                throw new SQLException("", "", 1403);
            }
        } catch (Exception ex) {
            // Every exception, SQL or not, goes to ExceptionHandlerServer.handle instead of out of
            // this method directly.
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);//conn is not closed here
        }
    }//load - end


    @Override
    public long create(PreparedStatement stmt, GeneralWeightPrice obj, long sysUserID) throws Exception {
        GeneralWeightPrice gwp = obj;
        long id = 0;
        // The next id is fetched through the transaction's connection before any parameter is
        // bound.
        id = getTableNextID(Transaction.getConnection(), "GENERALWEIGHTPRICE");

        int idx = 1;
        //generalweightprice_id, generalpricelist_id, weighingcategory_id, soil, price, startdate, ...
        //generalweightprice_id
        stmt.setLong(idx++, id);
        // The id is set on the object before the insert runs, so the object already holds it if
        // execute fails.
        obj.setID(id);
        // In this overload the parent id comes from the object's price list; the other overload
        // takes it as an argument.
        stmt.setLong(idx++, gwp.getGeneralPriceList().getID());
        stmt.setLong(idx++, gwp.getWeighingCategory().getID());
        stmt.setString(idx++, gwp.isSoil() ? "Y" : "N");
        stmt.setDouble(idx++, gwp.getPrice());
        stmt.setDate(idx++, gwp.getStartDate());

        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, java.sql.Timestamp.valueOf(LocalDateTime.now()));

        stmt.setDate(idx++, gwp.getRatificationStartDate());
        if (gwp.getRatificationUserID() != 0) {
            stmt.setLong(idx++, gwp.getRatificationUserID());
        } else {
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        }
        stmt.setTimestamp(idx++, gwp.getRatificationTimestamp());

        // Unlike store, the result of the insert is not checked for a row count.
        stmt.execute();
        return id;
    }//create - end

    @Override
    public long create(PreparedStatement stmt, long parentID, GeneralWeightPrice obj, long sysUserID) throws SQLException {
        GeneralWeightPrice gwp = obj;
        long id = 0;
        try {
            id = getTableNextID(Transaction.getConnection(), "GENERALWEIGHTPRICE");
        } catch (Exception ex) {
            // This signature may only throw SQLException, so a failure to get the next id is
            // wrapped in one with a resource-bundle message.
            throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
        }
        int idx = 1;
        //generalweightprice_id, generalpricelist_id, weighingcategory_id, soil, price, startdate, ...
        stmt.setLong(idx++, id);
        obj.setID(id);
        // The parent id argument is bound in place of the object's price list id.
        stmt.setLong(idx++, parentID);
        stmt.setLong(idx++, gwp.getWeighingCategory().getID());
        stmt.setString(idx++, gwp.isSoil() ? "Y" : "N");
        stmt.setDouble(idx++, gwp.getPrice());
        stmt.setDate(idx++, gwp.getStartDate());

        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, java.sql.Timestamp.valueOf(LocalDateTime.now()));

        stmt.setDate(idx++, gwp.getRatificationStartDate());
        if (gwp.getRatificationUserID() != 0) {
            stmt.setLong(idx++, gwp.getRatificationUserID());
        } else {
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        }
        stmt.setTimestamp(idx++, gwp.getRatificationTimestamp());

        stmt.execute();
        return id;
    }//create - end


    @Override
    public ArrayList getCollection(SelectionCriteria obj) throws ServerArchipelException {
        return null;
    }

    public ArrayList getInfoCollection(long generalPriceListID) throws ServerArchipelException {
        // Same query with no extra criteria, so only the price list filter applies.
        return getInfoCollection(generalPriceListID, null);
    }//all

    public ArrayList getInfoCollection(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        getSession().getCurrentLanguage().getID();

        try {

            // The binds below put the language id first, so the price list id is parameter 2. The
            // CASE gives 1 when a row's start date equals the latest start date not after SYSDATE
            // for the same list, category and soil. For example, with rows starting 40 and 10 days
            // ago and one starting 5 days ahead, only the row from 10 days ago gets 1.
            String sqlStatement = "SELECT A.GENERALWEIGHTPRICE_ID, A.GENERALPRICELIST_ID, A.WEIGHINGCATEGORY_ID, WEIGHINGCATEGORY.CODE, "
                    + PDPOChild.getCFsDescriptionSubSelect("WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID", "WEIGHINGCATEGORY")
                    + ", A.SOIL, A.STARTDATE, A.PRICE,A.SYSTEMUSER_ID,A.TIMESTAMP, A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP, CASE  A.STARTDATE \n"
                    + "                          WHEN  (SELECT MAX(GPS.STARTDATE)\n"
                    + "                                FROM GENERALWEIGHTPRICE GPS\n"
                    + "                                WHERE GPS.STARTDATE <= SYSDATE\n"
                    + "                                AND GPS.GENERALPRICELIST_ID = A.GENERALPRICELIST_ID\n"
                    + "                                AND GPS.WEIGHINGCATEGORY_ID = A.WEIGHINGCATEGORY_ID\n"
                    + "                                AND GPS.SOIL = A.SOIL \n"
                    + "                                ) \n"
                    + "                           THEN 1\n"
                    + "                           ELSE 0\n"
                    + "                           END"
                    + " FROM GENERALWEIGHTPRICE A, WEIGHINGCATEGORY"
                    + " WHERE A.GENERALPRICELIST_ID = ?"//index 2
                    + " AND "
                    + " A.WEIGHINGCATEGORY_ID = WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID ";

            // Extra criteria are added with AND, and their placeholders follow the two fixed ones.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            // Rows are grouped by category code, with the newest start date first in each group.
            sqlStatement = sqlStatement
                    + " ORDER BY WEIGHINGCATEGORY.CODE ASC, A.STARTDATE DESC"; //latest first

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;//used as stmt index
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
            stmt.setLong(idx++, generalPriceListID);

            if (sqlWhere != null) {
                // idx is 3 here, so the criteria values are bound after the language and price
                // list ids.
                doBindVariables(idx, stmt, sc);//where markers are in sql statement for this, and order matters
            }

            rs = stmt.executeQuery();

            // The fetch size only sets the starting capacity; the list grows as rows are added.
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                //A.GENERALWEIGHTPRICE_ID, A.GENERALPRICELIST_ID, A.WEIGHINGCATEGORY_ID,WEIGHINGCATEGORY.CODE, description, A.SOIL, A.STARTDATE,A.PRICE,A.SYSTEMUSER_ID,A.TIMESTAMP, A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP, 
                //CASE (last active defined price)
                idx = 1;
                // Column order differs from LOAD: code and description follow the category id, and
                // start date comes before price.
                GeneralWeightPrice gwp = new GeneralWeightPrice(rs.getLong(idx++));
                gwp.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));

                WeighingCategory wc = new WeighingCategory(rs.getLong(idx++));
                wc.setCode(rs.getString(idx++));
                // The category gets a description list with one entry, in the session language,
                // which replaces its descriptions.
                DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++));
                ArrayList descr = new ArrayList();
                descr.add(dob);
                wc.setAllDescriptions(descr);

                gwp.setWeighingCategory(wc);
                gwp.setSoil("Y".equals(rs.getString(idx++)));
                gwp.setStartDate(rs.getDate(idx++));
                gwp.setPrice(rs.getDouble(idx++));
                gwp.setSystemUserID(rs.getLong(idx++));
                gwp.setTimestamp(rs.getTimestamp(idx++));
                gwp.setRatificationStartDate(rs.getDate(idx++));
                gwp.setRatificationUserID(rs.getLong(idx++));
                gwp.setRatificationTimestamp(rs.getTimestamp(idx++));
                gwp.setCreationUserID(rs.getLong(idx++));
                gwp.setCreationTimestamp(rs.getTimestamp(idx++));
                // The CASE column is 1 only for the price in force, which sets
                // lastActiveDefinedPrice.
                gwp.setLastActiveDefinedPrice((rs.getInt(idx++)) == 1);

                genericLoadInfo(gwp.getWeighingCategory());

                al.add(gwp);
            }//while - end

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // If handle returns, the caller gets null when the failure came before the list was
            // made, or otherwise the rows read so far.
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }//all - end

    @Override
    public ArrayList loadAll(long customerID) throws ServerArchipelException {
        // The customerID argument is passed on as the general price list id used in the query's
        // where clause.
        return getInfoCollection(customerID, null);
    }//all - end

    public ArrayList loadAll(long customerID, SelectionCriteria sc) throws ServerArchipelException {
        // Passes the criteria through, so they are added to the price list filter.
        return getInfoCollection(customerID, sc);
    }//all - end


    /*****************************************************************************************************
     * functions to be overwritten. They are called from within the DAL class parent funcs. above
     *****************************************************************************************************/
    @Override
    protected String getErrorMessage(PersistentObject po) {
        GeneralWeightPrice gwp = (GeneralWeightPrice) po;
        // Builds the resource text plus code/soil/start date/price, for example "A/true/null/2.5"
        // for category code A, soil, no start date and price 2.5.
        return getResourceBundle().getString("msgGeneralWeightPrice")
                + gwp.getWeighingCategory().getCode() + "/" + gwp.isSoil() + "/" + String.valueOf(gwp.getStartDate()) + "/" + gwp.getPrice();

    }


    @Override
    protected long getParentID(PersistentObject po) {
        GeneralWeightPrice gwp = (GeneralWeightPrice) po;
        // The parent of a weight price is its general price list.
        return gwp.getGeneralPriceList().getID();
    }


    /*****************************************************************************************************
     * additional support functions.
     *****************************************************************************************************/

    public boolean priceAlreadyExists(GeneralWeightPrice gwp) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Matches on list, category, soil and start date only; the price itself is not compared.
        String sqlStatement = "select 1 from GENERALWEIGHTPRICE where GENERALPRICELIST_ID = ? and WEIGHINGCATEGORY_ID = ? and SOIL = ? and STARTDATE = ?";
        int idx = 1;
        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(idx++, gwp.getGeneralPriceList().getID());
            stmt.setLong(idx++, gwp.getWeighingCategory().getID());
            stmt.setString(idx++, gwp.isSoil() ? "Y" : "N");
            // The last parameter, so idx is not advanced.
            stmt.setDate(idx, gwp.getStartDate());

            rs = stmt.executeQuery();

            // True if at least one row matches.
            return rs.next();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            // After the handler runs, an SQL failure is reported as "no such price".
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    @Override
    public String getDBColumnByProperty(String property) {

        // Maps property names used in criteria to qualified columns of the getInfoCollection
        // query. The first three are compared constant-first, so a null property passes them and
        // then throws NullPointerException at the first property.equals call.
        if ("Code".equals(property)) {
            return "WEIGHINGCATEGORY.CODE";
        } else if ("Price".equals(property)) {
            return "A.PRICE";
        } else if ("Start_Date".equals(property)) {
            return "A.STARTDATE";
        } else if (property.equals("ratificationstartdate")) {
            return "A.RATIFICATIONSTARTDATE";
        } else if (property.equals("ratificationuser_id")) {
            return "A.RATIFICATIONUSER_ID";
        } else if (property.equals("ratificationtimestamp")) {
            return "A.RATIFICATIONTIMESTAMP";
        } else if (property.equals("creationuser_id")) {
            return "A.CREATIONUSER_ID";
        } else if (property.equals("creationtimestamp")) {
            return "A.CREATIONTIMESTAMP";
        } else {
            // Any property not listed here is rejected with an IllegalArgumentException that names
            // it.
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }
}//class - end
