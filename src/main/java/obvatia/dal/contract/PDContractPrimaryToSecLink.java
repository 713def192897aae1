/*
 * Stores and queries links between a primary contract and its secondary contracts in
 * CONTRACTPRIMARYTOSECLINK, with one row per secondary contract. The constructor fills the
 * inherited SQL slots, and only CREATE and REMOVE receive actual statements. create binds its
 * values in the column order of sqlInsert. Each query method takes the connection from
 * Transaction, binds its key, reads the first row or all rows, closes the result set and statement
 * in finally, and passes exceptions to ExceptionHandlerServer.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPrimaryToSecLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDContractPrimaryToSecLink extends PersistenceDelegate<ContractPrimaryToSecLink> {
    /**
     * Lists every secondary contract id linked to one primary; getAllSecondaryContracts binds the
     * primary id to its single parameter.
     */
    private static final String sqlSelectAll =
            " select CL.SECONDARYCONTRACT_ID " +
                    " from CONTRACTPRIMARYTOSECLINK CL " +
                    " where CL.PRIMARYCONTRACT_ID = ?";

    // --------------------------------------------
    // Constructors
    // --------------------------------------------

    public PDContractPrimaryToSecLink() {
        // sqlInsert is a static field declared further down, but static initialisation finishes
        // before any constructor runs, so CREATE receives the full insert text. STORE, LOAD and
        // LOCK_AND_GET_UPD_INFO stay empty, matching the empty store and loadInfo bodies.
        CREATE = sqlInsert;
        STORE = "";
        // Deletes by SECONDARYCONTRACT_ID, the same value create stores as the link's ID, so a
        // link is removed using the id of its secondary contract.
        REMOVE = "delete from CONTRACTPRIMARYTOSECLINK CL where CL.SECONDARYCONTRACT_ID = ?";
        LOAD = "";
        LOCK_AND_GET_UPD_INFO = "";
    }

    // --------------------------------------------
    // Instance Methods
    // --------------------------------------------

    @Override
    public ArrayList<ContractPrimaryToSecLink> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        // No collection is built here; secondary ids are read through getAllSecondaryContracts
        // instead.
        return null;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, ContractPrimaryToSecLink contractPrimaryToSecLink) throws Exception {
    }

    @Override
    public long create(PreparedStatement stmt, ContractPrimaryToSecLink contractPrimaryToSecLink, long sysUserID) throws Exception {
        // Parameters are bound in sqlInsert's column order: secondary id, primary id, user,
        // timestamp. Reordering either side would store the values in the wrong columns.
        int index = 1;
        // the secondary contract id is used as the id of the link
        stmt.setLong(index++, contractPrimaryToSecLink.getID());
        stmt.setLong(index++, contractPrimaryToSecLink.getPrimaryContractID());
        stmt.setLong(index++, sysUserID);
        // The timestamp comes from the application server's clock at the moment of the insert, not
        // from the database.
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        stmt.executeUpdate();
        // Returns the secondary contract id, which is the key of the new row.
        return contractPrimaryToSecLink.getID();
    }

    @Override
    public void store(PreparedStatement stmt, ContractPrimaryToSecLink contractPrimaryToSecLink, long sysUserID) throws Exception {
    }

    /**
     * Four placeholders, filled by create in this same column order.
     */
    private static final String sqlInsert =
            " insert into CONTRACTPRIMARYTOSECLINK " +
                    " (SECONDARYCONTRACT_ID, PRIMARYCONTRACT_ID, SYSTEMUSER_ID, TIMESTAMP ) " +
                    " values ( " + getParams(4) + " )";


    /**
     * Gives the latest end date among secondary contracts of one category linked to a primary
     * contract, counting only those ending on or after a given date; getRelatedEndDate builds the
     * same text inline.
     */
    private static final String sqlRelatedSecondaryEndDate = "select max(C.ENDDATE) " +
            "  from   CONTRACT C, CONTRACTPRIMARYTOSECLINK L " +
            "  where C.CONTRACT_ID=L.SECONDARYCONTRACT_ID " +
            " and C.CATEGORY = ?" +
            " and L.PRIMARYCONTRACT_ID=? " +
            " and C.ENDDATE >= ?";

    /**
     * Gives the end date of the primary contract of one category linked to a given secondary
     * contract, counting it only if it ends before a given date; the same text appears inline in
     * getRelatedEndDate.
     */
    private static final String sqlRelatedPrimaryEndDate = "select C.ENDDATE " +
            "  from   CONTRACT C, CONTRACTPRIMARYTOSECLINK L " +
            "  where C.CONTRACT_ID=L.PRIMARYCONTRACT_ID " +
            " and C.CATEGORY = ?" +
            " and L.SECONDARYCONTRACT_ID=? " +
            " and C.ENDDATE < ?";


    //determines existence of secondary for the contract id passed as parameter
    public boolean hasSecondary(long id) throws ServerArchipelException {
        // -1 is taken as "no contract", so the method answers false without a database round trip.
        if (id == -1L) {
            return false;
        }
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        try {
            String sqlStatement = "select SECONDARYCONTRACT_ID from CONTRACTPRIMARYTOSECLINK " +
                    "where PRIMARYCONTRACT_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, id);
            rs = stmt.executeQuery();
            // Any one row is enough, so the result says whether at least one link exists, not how
            // many.
            if (rs.next()) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            // If the handler returns instead of throwing, result keeps its false default.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * queryForCategory both chooses the query and is bound as the CATEGORY value. With 1 it
     * returns the latest end date among secondaries of valContractID that end on or after valDate.
     * With 3 it returns the end date of the primary linked to secondary valContractID, if that
     * date is before valDate. Any other value runs the first query form filtered by that category.
     * Dates travel as longs through ABSDateUtils.
     */
    public long getRelatedEndDate(long valContractID, long valDate, int queryForCategory) throws ServerArchipelException {
        long retEndDate = 0;
        String sqlquery = "select max(C.ENDDATE) " +
                "  from   CONTRACT C, CONTRACTPRIMARYTOSECLINK L " +
                "  where C.CONTRACT_ID=L.SECONDARYCONTRACT_ID " +
                " and C.CATEGORY = ?" +
                " and L.PRIMARYCONTRACT_ID=? " +
                " and C.ENDDATE >= ?";
        if (queryForCategory == 1) {
            sqlquery = "select max(C.ENDDATE) " +
                    "  from   CONTRACT C, CONTRACTPRIMARYTOSECLINK L " +
                    "  where C.CONTRACT_ID=L.SECONDARYCONTRACT_ID " +
                    " and C.CATEGORY = ?" +
                    " and L.PRIMARYCONTRACT_ID=? " +
                    " and C.ENDDATE >= ?";
        } else if (queryForCategory == 3) {
            sqlquery = "select C.ENDDATE " +
                    "  from   CONTRACT C, CONTRACTPRIMARYTOSECLINK L " +
                    "  where C.CONTRACT_ID=L.PRIMARYCONTRACT_ID " +
                    " and C.CATEGORY = ?" +
                    " and L.SECONDARYCONTRACT_ID=? " +
                    " and C.ENDDATE < ?";
        }
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.prepareStatement(sqlquery);
            int index = 1;
            // The value that chose the query also becomes its category filter, so 3, for example,
            // looks for a category-3 primary.
            stmt.setInt(index++, queryForCategory);
            stmt.setLong(index++, valContractID);
            stmt.setDate(index++, ABSDateUtils.fromLongToDate(valDate));
            rs = stmt.executeQuery();
            // The max() form returns one row even when nothing matches, holding SQL NULL, so
            // retEndDate then becomes whatever ABSDateUtils.fromDateToLong makes of a null date.
            // Only the category-3 form can return no row at all, which leaves 0.
            if (rs.next()) {
                retEndDate = ABSDateUtils.fromDateToLong(rs.getDate(1));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return retEndDate;
    }

    /**
     * Returns the primary contract of a secondary, fully loaded through genericLoad, or null when
     * the secondary has no link row.
     */
    public Contract getPrimaryContract(long secondaryId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Contract primaryContract = null;
        try {
            String sqlStatement = "select CPTSL.PRIMARYCONTRACT_ID\n" +
                    "  from CONTRACTPRIMARYTOSECLINK CPTSL\n" +
                    "where CPTSL.SECONDARYCONTRACT_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, secondaryId);
            rs = stmt.executeQuery();
            // Only the first row is read.
            if (rs.next()) {
                primaryContract = new Contract(rs.getLong(1));
                genericLoad(primaryContract);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return primaryContract;
    }

    public ArrayList<Long> getAllSecondaryContracts(long primaryContractID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Long> al = null;
        try {
            String sqlStatement = PDContractPrimaryToSecLink.sqlSelectAll;
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, primaryContractID);
            rs = stmt.executeQuery();
            // getFetchSize is only a capacity hint; the list grows as rows are added and stays
            // empty when the primary has no secondaries.
            al = new ArrayList<Long>(rs.getFetchSize());
            while (rs.next()) {
                al.add(rs.getLong(1));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        // The result is null if an exception was handled before the list was created.
        return al;
    }
}
