/*
 * Stores and reads ROUTEASSISTANTSYNCREQUEST rows, each a sync request for one route control whose
 * progress is tracked by creation, sent and sync timestamps. The constructor fills the inherited
 * CREATE, STORE, LOAD and REMOVE statements, and loadInfo and createOrStore bind values in the
 * column order those statements use. A contact update finds the route controls that have a token,
 * POCKETPCSTATUS 1 and no request that is both unsent and unsynced, and creates one request for
 * each. getTokensFromRouteControls then lists the pending requests with their tokens, and the
 * update methods stamp the sent and sync times, either by request ID or by route control. Every
 * query takes its connection from Transaction, and most methods pass any SQLException to
 * ExceptionHandlerServer.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.RouteAssistantSyncRequest;
import obvatia.bl.billing.RouteControl;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOFirebaseToken;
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
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean. The inherited PersistenceDelegate fields receive the SQL
 * built in the constructor.
 */
@Repository
public class PDRouteAssistantSyncRequest extends PersistenceDelegate<RouteAssistantSyncRequest> {
/**
 * Class constructor.
 */
    public PDRouteAssistantSyncRequest() { 
       // The parameter order in the insert and update strings is the order createOrStore binds.
       // Changing a column list here means changing the bindings there as well.
       CREATE = getSQLInsert(); 
       STORE = getSQLUpdate();
       LOAD = getSQLSelectOneRecord();

       // Deletes by primary key only, with the request ID as the single parameter.
       REMOVE = " delete from ROUTEASSISTANTSYNCREQUEST"
              + " where ROUTEASSISTANTSYNCREQUEST_ID = ? ";
}

    /**
     * Starts from getSQLSelectAll and appends the criteria clause with AND. Binds the criteria
     * values only when getSQLWhere returned a clause, then builds one object per row.
     */
    public ArrayList<RouteAssistantSyncRequest> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        RouteAssistantSyncRequest routeassistantsyncrequest;
        ResultSet rs = null;
        String sqlStatement;
        String sqlWhere;
        ArrayList<RouteAssistantSyncRequest> al = null;
        int index;

        try {
            sqlStatement = getSQLSelectAll();
            sqlWhere = getSQLWhere(sc);

            // This works because the base select already ends in where 0 = 0, so any criteria
            // clause can be joined with AND even when it is the only condition.
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null)
                doBindVariables(stmt, sc);

            rs = stmt.executeQuery();
            // The fetch size is only the initial capacity, and the list grows as rows arrive. A
            // fetch size of 0 simply starts an empty list.
            al = new ArrayList<RouteAssistantSyncRequest>(rs.getFetchSize());
            while (rs.next()) {
                // The index restarts for each row. Columns are read in getSQLSelectAll order: ID,
                // route control, creation, sent, sync, user, timestamp. The RouteControl is built
                // from its ID alone.
                index = 1;
                routeassistantsyncrequest = new RouteAssistantSyncRequest(rs.getLong(index++)); // objeto DTO
                routeassistantsyncrequest.setRouteControl(
                        new obvatia.bl.billing.RouteControl(rs.getLong(index++)));
                routeassistantsyncrequest.setCreationTimestamp(rs.getTimestamp(index++));
                routeassistantsyncrequest.setSentTimestamp(rs.getTimestamp(index++));
                routeassistantsyncrequest.setSyncTimestamp(rs.getTimestamp(index++));
                // JDBC getLong returns 0 for a NULL column, so a missing user reads as 0.
                routeassistantsyncrequest.setSystemUserID(rs.getLong(index++));
                routeassistantsyncrequest.setTimestamp(rs.getTimestamp(index));

                al.add(routeassistantsyncrequest);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Only the result set and statement are closed here; the connection from Transaction
            // stays open.
            DbUtils.close(rs, stmt);
        }

        return al;
    } /* END getCollection ****************************************************************/

/** Load the information from the DB to the DTO.
 * @param stmt - The SQL statement to use.
 * @param routeassistantsyncrequest - The DTO.
 * @throws SQLException if there is a database error during the operation.
 */
    public void loadInfo(PreparedStatement stmt, RouteAssistantSyncRequest routeassistantsyncrequest) throws SQLException {
        // The statement is expected to be the one-record select, with the request ID as its only
        // parameter.
        ResultSet rs  = null;
        int       index = 1;

        try {
            stmt.setLong(1, routeassistantsyncrequest.getID());
            rs = stmt.executeQuery();
            // If no row matches, an SQLException with vendor code 1403 is thrown. store uses the
            // same code when its update touches no rows.
            if (rs.next()) {
                // Reading starts at column 2 because column 1 is the ID the object already holds.
                index = 2;
                routeassistantsyncrequest.setRouteControl(
                        new obvatia.bl.billing.RouteControl(rs.getLong(index++)));
                routeassistantsyncrequest.setCreationTimestamp(rs.getTimestamp(index++));
                routeassistantsyncrequest.setSentTimestamp(rs.getTimestamp(index++));
                routeassistantsyncrequest.setSyncTimestamp(rs.getTimestamp(index++));
                routeassistantsyncrequest.setSystemUserID(rs.getLong(index++));
                routeassistantsyncrequest.setTimestamp(rs.getTimestamp(index));
            } else
            throw new SQLException ("", "", 1403);
        } finally {
            DbUtils.close(rs);
        }
    }  /* END loadInfo *********************************************************************/

    /**
     * Shared binding for insert and update. On create, a new ID is taken from the table sequence,
     * set on the object and bound at 1, so the seven columns fill indexes 1 to 7. On store, the
     * route control goes to index 1, the audit timestamp to 6 and the ID to 7 for the where
     * clause. The method returns 0 for store.
     */
    public long createOrStore(PreparedStatement stmt, RouteAssistantSyncRequest routeassistantsyncrequest, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0L;
        int index =1;

        if (createOperation){
            try {
                // Any failure to get the next ID is rethrown as an SQLException with a message
                // from the resource bundle, so callers see only SQLException.
                id = getTableNextID("ROUTEASSISTANTSYNCREQUEST");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
            }
            routeassistantsyncrequest.setID(id);
            stmt.setLong(index++, routeassistantsyncrequest.getID());
        }

        // The route control must be set before saving, since its ID is read unconditionally.
        stmt.setLong(index++, routeassistantsyncrequest.getRouteControl().getID());
        stmt.setTimestamp(index++, routeassistantsyncrequest.getCreationTimestamp());
        stmt.setTimestamp(index++, routeassistantsyncrequest.getSentTimestamp());
        stmt.setTimestamp(index++, routeassistantsyncrequest.getSyncTimestamp());
        // The sysUserID argument is written, not the object's own systemUserID.
        stmt.setLong(index++, sysUserID);
        // The TIMESTAMP column always gets the current server time on each write, whatever the
        // object's timestamp holds.
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        if (!createOperation) stmt.setLong(index, routeassistantsyncrequest.getID());

        int rows = stmt.executeUpdate();
        // Only updates are checked for a zero row count. An insert either adds a row or fails with
        // its own SQLException.
        if (!createOperation && rows == 0) throw new SQLException("", "", 1403);
        return id;
    }  /* END createOrStore ****************************************************************/

 /** graba la solicitud de pedido de sincronizacion en la base de datos.
 * @param stmt - The SQL statemente to use.
 * @param routeassistantsyncrequest - The DTO.
 * @param sysUserID - The system user ID.
 * @return the table ID value.
 * @throws SQLException if there is a database error during the operation.
 */
    public long create(PreparedStatement stmt, RouteAssistantSyncRequest routeassistantsyncrequest, long sysUserID) throws SQLException {
        // Returns the newly assigned ID, which has also been set on the object.
        return createOrStore(stmt, routeassistantsyncrequest, sysUserID, true);
    }  /* END create ***********************************************************************/

/** Update the table record with the information of DTO.
 * @param stmt - The SQL statemente to use.
 * @param routeassistantsyncrequest - The DTO.
 * @param sysUserID - The system user ID.
 * @throws SQLException if there is a database error during the operation.
 */
    public void store(PreparedStatement stmt, RouteAssistantSyncRequest routeassistantsyncrequest, long sysUserID)
    throws SQLException {
        // The 0 returned for updates is discarded.
        createOrStore(stmt, routeassistantsyncrequest, sysUserID, false);
    }  /* END store ************************************************************************/

/** Get "select all" statement. Not the where clause.
 * @return Select All statement.
 */
    private static String getSQLSelectAll() {
        // The column order must match the order getCollection reads. The trailing where 0 = 0 lets
        // getCollection append criteria with AND.
        return " select ROUTEASSISTANTSYNCREQUEST_ID, ROUTECONTROL_ID,"
             + " CREATIONTIMESTAMP, SENTTIMESTAMP, SYNCTIMESTAMP, SYSTEMUSER_ID,"
             + " TIMESTAMP "
             + " from ROUTEASSISTANTSYNCREQUEST "
             + " where 0 = 0 ";
    }

/** Get "select" statement.
 * @return Select statement.
 */
    private static String getSQLSelectOneRecord() {
        return " select ROUTEASSISTANTSYNCREQUEST_ID, ROUTECONTROL_ID,"
             + " CREATIONTIMESTAMP, SENTTIMESTAMP, SYNCTIMESTAMP, SYSTEMUSER_ID,"
             + " TIMESTAMP "
             + " from ROUTEASSISTANTSYNCREQUEST "
             + " where ROUTEASSISTANTSYNCREQUEST_ID = ? ";
    }

/** Get "insert" statement.
 * @return Insert statement.
 */
    private static String getSQLInsert() {
        // getParams(7) supplies the value list for the seven listed columns, bound in order by
        // createOrStore.
        return " insert into ROUTEASSISTANTSYNCREQUEST "
             + " (ROUTEASSISTANTSYNCREQUEST_ID, ROUTECONTROL_ID,"
             + " CREATIONTIMESTAMP, SENTTIMESTAMP, SYNCTIMESTAMP, SYSTEMUSER_ID,"
             + " TIMESTAMP ) "
             + " values ( " + getParams(7) + " )";
    }

/** Get "update" statement.
 * @return Update statement.
 */
    private static String getSQLUpdate() {
        // The ID comes last in the where clause, matching index 7 in createOrStore.
        return " update ROUTEASSISTANTSYNCREQUEST "
             + " set  ROUTECONTROL_ID = ?, CREATIONTIMESTAMP = ?,"
             + " SENTTIMESTAMP = ?, SYNCTIMESTAMP = ?, SYSTEMUSER_ID = ?,"
             + " TIMESTAMP = ? "
             + " where ROUTEASSISTANTSYNCREQUEST_ID = ? ";
    }


    /**
     * Looks up the route controls needing a sync for this single contact and creates one request
     * per route control through the inherited single-argument create. Returns the created
     * requests. If ExceptionHandlerServer.handle returns after a failure, the list holds only the
     * requests created before it.
     */
    public List<RouteAssistantSyncRequest> createSyncRequestsForContactUpdate(Contact contact) throws ServerArchipelException{
        List<RouteAssistantSyncRequest> raSyncRequestsList = new ArrayList <RouteAssistantSyncRequest>();
        RouteAssistantSyncRequest raSyncRequest;
        try {
                // The one contact ID is wrapped in a list to reuse the multi-contact query.
                List<Long> routeControlSyncRequestIDs = getRouteControlsThatWereNotSync(Arrays.asList(contact.getID()));
                for (Long routeControlID : routeControlSyncRequestIDs) {
                    raSyncRequest = new RouteAssistantSyncRequest();
                    raSyncRequest.setRouteControl(new RouteControl(routeControlID));
                    create(raSyncRequest);
                    raSyncRequestsList.add(raSyncRequest);
                }
        } catch(Exception e) {
                	ExceptionHandlerServer.handle(e);
        }
        return raSyncRequestsList;
    }

    /**
     * For a null or empty list it returns an empty list without touching the database. Otherwise
     * the IDs are returned in whatever order the database yields them.
     */
    public List<Long> getRouteControlsThatWereNotSync(List<Long> contactIds) throws ServerArchipelException{
        if(contactIds == null || contactIds.isEmpty()) return new ArrayList<Long>();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement;
        List<Long> contactRouteControlIDs = new ArrayList<>();
        Date currentDate;
        long contactID;

        try {
            // The CTE collects the route numbers of stops whose customer is linked to one of the
            // contacts and which are active today, meaning DATEACTIVE <= today < DATEINACTIVE.
            // Route controls on routes with those numbers are kept if their token is non-null and
            // not '-1' and POCKETPCSTATUS is 1. They are also kept only if they have no request
            // with both SYNCTIMESTAMP and SENTTIMESTAMP null, so once a request is marked sent, a
            // new one can be created. DISTINCT removes duplicates when several stops share a route
            // number.
            sqlStatement = "with ROUTECONTACTNUMBER as\r\n" +
                           " (select R.ROUTENUMBER\r\n" +
                           "    from ROUTESTOP RS\r\n" +
                           "    join CONTACT C\r\n" +
                           "      on RS.CUSTOMER_ID = C.CUSTOMER_LINK_ID\r\n" +
                           "    join ROUTE R\r\n" +
                           "      on RS.ROUTE_ID = R.ROUTE_ID\r\n" +
                           "   where " + prepareConditionsForSqlInSplitted("C.CONTACT_ID", contactIds.size()) + "\r\n" +
                           "     and RS.DATEACTIVE <= ?\r\n" +
                           "     and RS.DATEINACTIVE > ?)\r\n" +
                           "select distinct RC.ROUTECONTROL_ID\r\n" +
                           "  from ROUTECONTROL RC\r\n" +
                           "  join ROUTECONTROLEXTRAINFO RCEI\r\n" +
                           "    on RC.ROUTECONTROL_ID = RCEI.ROUTECONTROL_ID\r\n" +
                           "  join ROUTE R\r\n" +
                           "    on RC.ROUTE_ID = R.ROUTE_ID\r\n" +
                           "  join ROUTECONTACTNUMBER RCN\r\n" +
                           "    on R.ROUTENUMBER = RCN.ROUTENUMBER\r\n" +
                           " where nvl(RCEI.TOKEN, '-1') != '-1'\r\n" +
                           "   and RC.POCKETPCSTATUS = 1\r\n" +
                           "   and not exists (select RASC.ROUTECONTROL_ID\r\n" +
                           "          from ROUTEASSISTANTSYNCREQUEST RASC\r\n" +
                           "         where RC.ROUTECONTROL_ID = RASC.ROUTECONTROL_ID\r\n" +
                           "           and RASC.SYNCTIMESTAMP is null\r\n" +
                           "           and RASC.SENTTIMESTAMP is null)\r\n";


            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Today's date, without time, is used for both date bounds.
            currentDate = Date.valueOf(LocalDate.now());

            // Contact IDs are bound first, in list order, followed by the two dates. For example,
            // three contacts take indexes 1 to 3, and the dates take 4 and 5. A null element fails
            // on unboxing.
            for(Long contactId : contactIds) {
                contactID = contactId;
                stmt.setLong(index++, contactID);
            }

            stmt.setDate(index++, currentDate);
            stmt.setDate(index, currentDate);

            rs = stmt.executeQuery();

            while(rs.next()) {
                contactRouteControlIDs.add(rs.getLong(1));
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs,stmt);
        }
        return contactRouteControlIDs;
    }

    /**
     * Static. Lists requests that have a creation time but no sent or sync time and whose route
     * control has a usable token, ordered by request ID ascending.
     */
    public static List<DTOFirebaseToken> getTokensFromRouteControls() throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement;
        List<DTOFirebaseToken> tokens = new ArrayList<>();

        try {
            sqlStatement = "select RAREQ.ROUTEASSISTANTSYNCREQUEST_ID, RC.TOKEN\r\n" +
                           "  from ROUTEASSISTANTSYNCREQUEST RAREQ\r\n" +
                           "  join ROUTECONTROLEXTRAINFO RC\r\n" +
                           "    on RAREQ.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\r\n" +
                           " where RAREQ.CREATIONTIMESTAMP is not null\r\n" +
                           "   and RAREQ.SENTTIMESTAMP is null\r\n" +
                           "   and RAREQ.SYNCTIMESTAMP is null\r\n" +
                           "   and nvl(RC.TOKEN, '-1') != '-1'\r\n" +
                           " order by RAREQ.ROUTEASSISTANTSYNCREQUEST_ID asc";

            stmt = con.prepareStatement(sqlStatement);

            rs = stmt.executeQuery();

            while(rs.next()) {
                long id = rs.getLong(1);
                String token = rs.getString(2);
                // wasNull refers to the token, the last column read, so rows with a NULL token are
                // skipped even though the query already excludes them.
                if (!rs.wasNull()){
                    tokens.add(new DTOFirebaseToken(id, token));
                }
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs,stmt);
        }
        return tokens;
    }

    /**
     * Marks one request as sent by its ID. The session user is recorded, and the same instant is
     * used for SENTTIMESTAMP and TIMESTAMP.
     */
    public void updateSentTimeStamp(long routeAssistantSyncID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement;
        Timestamp tsNow = Timestamp.valueOf(LocalDateTime.now());

        try {
            sqlStatement = "update ROUTEASSISTANTSYNCREQUEST RAREQ\r\n" +
                           "   set RAREQ.SENTTIMESTAMP = ?,\r\n" +
                           "       RAREQ.SYSTEMUSER_ID = ?,\r\n" +
                           "       RAREQ.TIMESTAMP     = ?\r\n" +
                           " where RAREQ.ROUTEASSISTANTSYNCREQUEST_ID = ?";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setTimestamp(index++, tsNow);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, tsNow);
            stmt.setLong(index++, routeAssistantSyncID);

            // The row count is not checked, so an unknown ID changes nothing and raises no error.
            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Marks every not-yet-sent request of the route control as sent. Requests already sent keep
     * their original sent time.
     */
    public void updateSentTimeStampForRouteControl(long routeControlID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement;
        Timestamp tsNow = Timestamp.valueOf(LocalDateTime.now());

        try {
            sqlStatement = "update ROUTEASSISTANTSYNCREQUEST RAREQ\r\n" +
                           "   set RAREQ.SENTTIMESTAMP = ?,\r\n" +
                           "       RAREQ.SYSTEMUSER_ID = ?,\r\n" +
                           "       RAREQ.TIMESTAMP     = ?\r\n" +
                           " where RAREQ.ROUTECONTROL_ID = ?\r\n" +
                           "\t\t\t\tand RAREQ.SENTTIMESTAMP is null";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setTimestamp(index++, tsNow);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, tsNow);
            stmt.setLong(index++, routeControlID);

            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Stamps the sync time on every unsynced request of the route control and leaves SENTTIMESTAMP
     * untouched. Once stamped, a request no longer appears in getTokensFromRouteControls.
     */
    public void updateSyncTimestamp(long routeControlID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement;
        Timestamp tsNow = Timestamp.valueOf(LocalDateTime.now());

        try {
            sqlStatement = "update ROUTEASSISTANTSYNCREQUEST RAREQ\r\n" +
                           "   set RAREQ.SYNCTIMESTAMP = ?,\r\n" +
                           "       RAREQ.SYSTEMUSER_ID = ?,\r\n" +
                           "       RAREQ.TIMESTAMP     = ?\r\n" +
                           " where RAREQ.ROUTECONTROL_ID = ?\r\n" +
                           "   and RAREQ.SYNCTIMESTAMP is null";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setTimestamp(index++, tsNow);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, tsNow);
            // This is the last parameter, so the index is not incremented.
            stmt.setLong(index, routeControlID);

            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

}
