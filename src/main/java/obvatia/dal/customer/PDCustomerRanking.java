/*
 * Stores customer ranking entries, each a priority and a ranking text, in the CustomerRanking
 * table. The constructor places the four SQL statements in inherited fields. create draws a new
 * key from getTableNextID and writes it back onto the object, and store and loadInfo bind that
 * same ID. getCollection lists entries ordered by priority after applying the selection criteria.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRanking;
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
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerRanking
        extends PersistenceDelegate<CustomerRanking> {

    public PDCustomerRanking() {
        CREATE = "insert into CustomerRanking (CustomerRanking_id, priority, ranking, systemuser_id, timestamp)"
                + " values ("
                + getParams(5)
                + ")";
        LOAD = "select CustomerRanking_id, priority, ranking, systemuser_id, timestamp "
                + "from CustomerRanking where CustomerRanking_id = ? ";
        STORE =
                "update CustomerRanking set priority = ?, ranking = ?, systemuser_id = ?, timestamp = ?  "
                + " where CustomerRanking_id = ?";
        REMOVE = "delete from CustomerRanking where CustomerRanking_id = ?";
    }

    /**
     * Binds priority, ranking, user and the current time, then the ID for the WHERE clause. If no
     * row was updated it throws SQLException with vendor code 1403.
     */
    @Override
    public void store(PreparedStatement stmt, CustomerRanking obj, long sysUserID) throws Exception {
        CustomerRanking customerRanking = obj;
        int index = 1;
        stmt.setInt(index++, customerRanking.getPriority());
        stmt.setString(index++, customerRanking.getRanking());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, java.sql.Timestamp.valueOf(
                LocalDateTime.now()));
        stmt.setLong(index++, obj.getID());

        int rows = stmt.executeUpdate();
        if (rows == 0) {
            throw new SQLException("", "", 1403);
        }
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            // The always-true 0=0 condition lets criteria be appended with a leading and, whatever
            // they contain.
            String sqlStatement = //SQL statement
                    " select CUSTOMERRANKING_ID, PRIORITY, RANKING, SYSTEMUSER_ID, "+
                    "TIMESTAMP  from CUSTOMERRANKING where 0=0 ";
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" and " + sqlWhere);
            }
            sqlStatement += " order by PRIORITY ";
            stmt = con.prepareStatement(sqlStatement);
            // Rows are fetched in batches of 100, and the list's initial capacity is taken from
            // that fetch size.
            stmt.setFetchSize(100);

            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            CustomerRanking customerRanking = null;
            int idx = 1;
            while (rs.next()) {
                // idx is reset for each row. Columns are read in select order: ID, priority,
                // ranking, user, timestamp.
                idx = 1;
                customerRanking = new CustomerRanking(rs.getLong(idx++));
                customerRanking.setPriority(rs.getInt(idx++));
                customerRanking.setRanking(rs.getString(idx++));
                customerRanking.setSystemUserID(rs.getLong(idx++));
                customerRanking.setTimestamp(rs.getTimestamp(idx));
                al.add(customerRanking);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, CustomerRanking obj) throws Exception {
        ResultSet rs = null;
        try {
            CustomerRanking customerRanking = obj;
            stmt.setLong(1, customerRanking.getID());
            rs = stmt.executeQuery();
            // A missing row throws SQLException with vendor code 1403 rather than leaving the
            // object unfilled.
            if (rs.next() == false) {
                throw new SQLException("", "", 1403);
            }
            customerRanking.setPriority(rs.getInt(2));
            customerRanking.setRanking(rs.getString(3));
            customerRanking.setSystemUserID(rs.getLong(4));
            customerRanking.setTimestamp(rs.getTimestamp(5));
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * No dependent data is loaded.
     */
    @Override
    public void loadDetails(CustomerRanking obj) throws ServerArchipelException {
        CustomerRanking w = obj;
    }

    @Override
    public long create(PreparedStatement stmt, CustomerRanking obj, long sysUserID) throws Exception {
        CustomerRanking customerRanking = obj;
        long id = 0;
        // The new ID comes from getTableNextID on the transaction's connection. It is set on the
        // object before the insert runs and is also returned.
        id = getTableNextID(Transaction.getConnection(), "CustomerRanking");
        stmt.setLong(1, id);
        obj.setID(id);
        stmt.setInt(2, customerRanking.getPriority());
        stmt.setString(3, customerRanking.getRanking());
        stmt.setLong(4, sysUserID);
        stmt.setTimestamp(5, Timestamp.valueOf(
                LocalDateTime.now()));
        stmt.execute();
        return id;

    }
}
