/*
 * Reads and writes TRANSACTIONTYPE rows and maps them to TransactionType objects, with
 * per-language descriptions kept in TRANSACTIONTYPE_DESC through a shared helper. Single-row load,
 * insert and update run on statements prepared from the LOAD, CREATE and STORE strings set in the
 * constructor, and their parameter and column positions must match those strings exactly. create
 * and store both go through createOrStore, which writes the main row first and then the
 * descriptions. getCollection and findTransactionTypesForUHFScans build their own queries on the
 * connection from Transaction.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.TransactionType;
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
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDTransactionType extends PersistenceDelegate<TransactionType> {

    /**
     * Handles the per-language description rows; it is bound to its table only in postConstruct,
     * so it is not ready during the constructor.
     */
    private final DescriptionObjectPDHelper pdDescriptionObject;

    @Autowired
    public PDTransactionType(DescriptionObjectPDHelper pdDescriptionObject) {
        super();
        this.pdDescriptionObject = pdDescriptionObject;
        // Parameter order is id, description, user, timestamp, legacy code; createOrStore binds
        // the id first, only when creating.
        CREATE = "insert into TRANSACTIONTYPE "+
                 "(transactiontype_id, factorydescription, systemuser_id, timestamp,legacytransactioncode) values " +
                 "(?, ?, ?, ?,?)";

        // Here the id is the last parameter, at position 5, which is why createOrStore binds it
        // after the other four when updating.
        STORE = "update TRANSACTIONTYPE set factorydescription = ?, "+
                "systemuser_id = ?, timestamp = ?, legacytransactioncode = ?  " + 
                " where transactiontype_id = ?";

        // loadInfo reads columns 2 to 5 by position and never reads column 1, so reordering this
        // list changes which setter gets which value.
        LOAD = "select transactiontype_id, factorydescription, systemuser_id, timestamp, legacytransactioncode from " +
                "TRANSACTIONTYPE where transactiontype_id = ? ";

        REMOVE = "delete from TRANSACTIONTYPE where transactiontype_id = ?";
    }

    @PostConstruct
    public void postConstruct() {
        // Runs after constructor injection, so the helper is initialized before any load or store
        // asks it for descriptions.
        pdDescriptionObject.initialize("TRANSACTIONTYPE_DESC");
    }

    @Override
    public ArrayList<TransactionType> getCollection(SelectionCriteria criteria) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<TransactionType> transactionTypes = null;

        try {
            // A null criteria becomes an empty one, so the lookups below never see null.
            if (criteria == null)
                criteria = new SelectionCriteria();

            // The always-true 0=0 lets every later filter be appended as " AND ..." without
            // checking whether it is the first condition.
            String sqlStatement = "SELECT TT.TRANSACTIONTYPE_ID, TT.FACTORYDESCRIPTION, TT.SYSTEMUSER_ID, TT.TIMESTAMP, TT.LEGACYTRANSACTIONCODE " +
                                  "FROM TRANSACTIONTYPE TT " +
                                  "WHERE 0=0 ";

            // filterForRIS and noCleanUp are markers: only their presence counts. Each is removed
            // from the caller's criteria once handled, so only real column conditions remain for
            // getSQLWhere and the caller's object is changed.
            SelectionCriteria.ConditionObject filterForRIS = criteria.getConditionForField("filterForRIS");

            if (filterForRIS != null) {
                sqlStatement = sqlStatement.concat(" AND TT.transactiontype_id in (select distinct transactiontype_id from residentialitemscan)");
                criteria.removeCondition(filterForRIS);
            }

            SelectionCriteria.ConditionObject noCleanUp = criteria.getConditionForField("noCleanUp");

            if (noCleanUp != null) {
                // The plant id comes from the session's current business unit and is concatenated
                // into the SQL as a number rather than bound.
                long plantId = getSession().getCurrentBusinessUnit().getPlant().getID();
                sqlStatement = sqlStatement.concat(" AND not TT.transactiontype_id in (select distinct transactiontype_id from cleanupscanconfiguration WHERE plant_id = "+plantId+")");
                criteria.removeCondition(noCleanUp);
            }

            // A null result means no conditions remain; variables are then bound only when this
            // clause was added.
            String sqlWhere = getSQLWhere(criteria);

            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null)
                doBindVariables(stmt, criteria);

            rs = stmt.executeQuery();

            // The fetch size only sets the starting capacity; the list still grows with every row
            // read.
            transactionTypes = new ArrayList<TransactionType>(rs.getFetchSize());

            while (rs.next()) {
                long id = rs.getLong(1);

                TransactionType transactiontype = new TransactionType(id);
                transactiontype.setFactoryDescription(rs.getString(2));
                transactiontype.setSystemUserID(rs.getLong(3));
                transactiontype.setTimestamp(rs.getTimestamp(4));
                transactiontype.setLegacyCode(rs.getString(5));
                // Descriptions are fetched once per row, so a result of n types costs n extra
                // lookups.
                transactiontype.setAllDescriptions(pdDescriptionObject.loadDescriptions(transactiontype.getID()));

                transactionTypes.add(transactiontype);

            }

        } catch (Exception e) {
            // If the handler returns without throwing, the method returns the list built so far,
            // or null when the failure came before the list was created.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return transactionTypes;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, TransactionType po) throws Exception {
        ResultSet rs = null;

        try {
            TransactionType transactiontype = po;

            stmt.setLong(1, transactiontype.getID());

            rs = stmt.executeQuery();

            if (rs.next()) {

                transactiontype.setFactoryDescription(rs.getString(2));
                transactiontype.setSystemUserID(rs.getLong(3));
                transactiontype.setTimestamp(rs.getTimestamp(4));
                transactiontype.setLegacyCode(rs.getString(5));
                transactiontype.setAllDescriptions(pdDescriptionObject.loadDescriptions(transactiontype.getID()));

            } else {
                // An absent row raises SQLException with vendor code 1403, the same code
                // createOrStore uses when an update matches nothing.
                throw new SQLException("", "", 1403);
            }

        } finally {
            DbUtils.close(rs);
        }

    }

    /**
     * A running index keeps one binding sequence for both SQL shapes: creating binds id=1,
     * description=2, user=3, timestamp=4, legacy=5; updating binds description=1 through legacy=4
     * and id=5. Returns the new id on create and 0 on update.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;

        int index = 1;
        int rows;

        TransactionType transactiontype = (TransactionType) po;

        if (createOperation) {
            id = getTableNextID(Transaction.getConnection(), "TRANSACTIONTYPE");
            stmt.setLong(index++, id);
        }

        stmt.setString(index++, transactiontype.getFactoryDescription());
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is the current server time, not the value held on the object.
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()) );
        stmt.setString(index++, transactiontype.getLegacyCode());

        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }

        rows = stmt.executeUpdate();

        // An update touching zero rows means the id does not exist, so it fails before any
        // description is written.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", 1403);
        }

        if (createOperation) {
            // New descriptions are saved under the freshly generated id, since the object itself
            // still carries its old id.
            pdDescriptionObject.storeDescriptions(id, sysUserID, transactiontype.getAllDescriptions());
        } else {
            pdDescriptionObject.storeDescriptions(transactiontype.getID(), sysUserID, transactiontype.getAllDescriptions());
        }

        return id;
    }

    @Override
    public long create(PreparedStatement stmt, TransactionType po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, TransactionType po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    public String getDBColumnByProperty(String property) {

        // TRANSACTIONTYPE_ID is the only property that can be filtered or sorted on; any other
        // name throws.
        if(property.equals("TRANSACTIONTYPE_ID"))
            return "TT.TRANSACTIONTYPE_ID";

        else throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * <p>Method to get the transactiontypes of recent scans and unattended scans at workstations shown on the UHF monitor of a plant</p>
     *
     * @return the transactiontypes
     */
    public List<TransactionType> findTransactionTypesForUHFScans(long plantID, long languageID) throws ServerArchipelException {
        // Collects the types scanned within the past day at the plant's workstations shown on the
        // UHF monitor, plus each such workstation's unattended-scan type where a UHF concentrator
        // is set. NVL falls back to the factory description when no text exists for the language.
        // Parameters are bound as language first, then the plant id twice.
        List<TransactionType> transactionTypes = new ArrayList<TransactionType>();
        TransactionType transactionType = null;

        String sql =
            "SELECT TT.TRANSACTIONTYPE_ID,\r\n" +
            "       NVL((SELECT TTD.DESCRIPTION\r\n" +
            "             FROM TRANSACTIONTYPE_DESC TTD\r\n" +
            "            WHERE TTD.TRANSACTIONTYPE_ID = TT.TRANSACTIONTYPE_ID\r\n" +
            "              AND TTD.LANGUAGE_ID = ?),\r\n" +
            "           TT.FACTORYDESCRIPTION) DESCRIPTION\r\n" +
            "  FROM TRANSACTIONTYPE TT\r\n" +
            " WHERE TT.TRANSACTIONTYPE_ID IN\r\n" +
            "       (SELECT DISTINCT S.TRANSACTIONTYPE_ID\r\n" +
            "          FROM SCAN S JOIN WORKSTATION W ON W.CODE = S.SCANSTATION \r\n" +
            "         WHERE S.SCANTIMESTAMP > SYSDATE - 1 \r\n" +
            "           AND W.SHOWATUHFMONITOR = 'Y'\r\n" +
            "           AND W.PLANT_ID = ?\r\n" +
            "        UNION\r\n" +
            "        SELECT DISTINCT W.UNATTENDEDSCANTRANSACTTYPE_ID \r\n" +
            "          FROM WORKSTATION W \r\n" +
            "         WHERE W.PLANT_ID = ? \r\n" +
            "\t\t\t\t\tAND W.UHFCONCENTRATOR_ID is not null \r\n" +
            "           AND W.SHOWATUHFMONITOR = 'Y') \r\n";

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = con.prepareStatement(sql);

            stmt.setLong(1, languageID);
            stmt.setLong(2, plantID);
            stmt.setLong(3, plantID);
            rs = stmt.executeQuery();

            while (rs.next()) {

                transactionType = new TransactionType(rs.getLong(1));
                // Only the id and the resolved description are filled; other fields stay at their
                // defaults.
                transactionType.setDescription(rs.getString(2));

                transactionTypes.add(transactionType);
            }

        } catch (Exception e) {
            // On failure the list gathered so far, possibly empty, is returned if the handler does
            // not throw.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return transactionTypes;
    }



}
