/*
 * Maps container types to the CONTAINERTYPE table, and their translated texts to
 * CONTAINERTYPE_DESC through the injected description helper. The constructor sets the insert,
 * load, update and delete SQL, and create, loadInfo and store bind their parameters in the exact
 * placeholder order of those strings. Flags are written as "Y"/"N" text and a missing transport
 * article as SQL NULL; the readers reverse both. getCollection and getAllContainerTypes build
 * their own list queries, and the latter reads only the description in the current session
 * language.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.ContainerType;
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
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDContainerType extends PersistenceDelegate<ContainerType> {

    /**
     * Keeps the description rows in step with the main row: create, store, loadInfo and
     * getCollection call it, and postConstruct binds it to the description table.
     */
    private final DescriptionObjectPDHelper pdDescriptionObject;

    @Autowired
    public PDContainerType(DescriptionObjectPDHelper pdDescriptionObject) {
        this.pdDescriptionObject = pdDescriptionObject;
        // Column order fixes the binding order in create: the new ID first, then the same nine
        // data columns that STORE sets.
        CREATE = "insert into CONTAINERTYPE (CONTAINERTYPE_ID, CODE, DEFAULTTARAWEIGHT, MAXTHEORETICALWEIGHT, " +
                "SYSTEMUSER_ID, TIMESTAMP, DISINFECTBEFOREDELIVERY , ACTIVE, TRANSPORTARTICLE_ID, EXCLUDEFROMTRUCKCAPACALC)" +
                " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        LOAD = "select CONTAINERTYPE_ID, CODE, DEFAULTTARAWEIGHT, MAXTHEORETICALWEIGHT, SYSTEMUSER_ID, TIMESTAMP, " +
                "DISINFECTBEFOREDELIVERY, ACTIVE, TRANSPORTARTICLE_ID, EXCLUDEFROMTRUCKCAPACALC from CONTAINERTYPE where " +
                "CONTAINERTYPE_ID = ? ";
        // The key comes last here, so store binds the nine data columns as parameters 1 to 9 and
        // the ID as parameter 10.
        STORE = "update CONTAINERTYPE set CODE = ?, DEFAULTTARAWEIGHT = ?, MAXTHEORETICALWEIGHT = ?, " +
                "SYSTEMUSER_ID = ?, TIMESTAMP = ?,  DISINFECTBEFOREDELIVERY = ?, ACTIVE = ?, " +
                "TRANSPORTARTICLE_ID = ?, EXCLUDEFROMTRUCKCAPACALC = ? where CONTAINERTYPE_ID = ?";
        REMOVE = "delete from CONTAINERTYPE where CONTAINERTYPE_ID = ?";
    }
    /**
     * Runs after constructor injection, so the helper knows its table before any load or store
     * reaches it.
     */
    @PostConstruct
    public void postConstruct() {
        pdDescriptionObject.initialize("CONTAINERTYPE_DESC");
    }

    @Override
    public void store(PreparedStatement stmt, ContainerType obj, long sysUserID) throws Exception {
        ContainerType ct = obj;

        int index = 1;
        stmt.setString(index++, ct.getCode());
        stmt.setDouble(index++, ct.getDefaultTareWeight());
        stmt.setDouble(index++, ct.getMaxTheoreticalWeight());
        stmt.setLong(index++, sysUserID);
        // The row always gets the server's current time; the object's own timestamp is ignored on
        // write.
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        stmt.setString(index++, ct.isDisinfectBeforeDelivery() ? "Y" : "N");
        stmt.setString(index++, ct.isActive() ? "Y" : "N");
        // A container type without a transport article stores NULL, which the readers detect with
        // wasNull.
        if(ct.getTransportArticle() != null) {
            stmt.setLong(index++, ct.getTransportArticle().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        stmt.setString(index++, ct.isExcludeFromTruckCapaCalc() ? "Y" : "N");
        stmt.setLong(index, obj.getID());
        int rows = stmt.executeUpdate();
        // Zero updated rows means no row has this ID; the SQLException stops the method before
        // descriptions are written.
        if( rows == 0 )
        {
            throw new SQLException("", "", 1403);
        }
        // Descriptions are written only after the main row update has succeeded.
        pdDescriptionObject.storeDescriptions(ct.getID(), sysUserID, ct.getAllDescriptions());
    }

    @Override
    public ArrayList getCollection(SelectionCriteria criteria) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList containerTypes = null;
        try {
            // The "where 0 = 0" lets an optional filter be appended with " and " without checking
            // whether a where clause exists.
            String sqlStatement = "select CONTAINERTYPE_ID, CODE, DEFAULTTARAWEIGHT, MAXTHEORETICALWEIGHT,\n" +
                    "SYSTEMUSER_ID, TIMESTAMP, DISINFECTBEFOREDELIVERY, ACTIVE, TRANSPORTARTICLE_ID, EXCLUDEFROMTRUCKCAPACALC\n" +
                    "from CONTAINERTYPE where 0 = 0\n";
            // A null result means no filter, and then no bind step runs, because the statement has
            // no placeholders.
            String sqlWhere = getSQLWhere(criteria);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" and " + sqlWhere);
            }
            sqlStatement = sqlStatement.concat(" order by CODE ");
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, criteria);
            }
            rs = stmt.executeQuery();
            // The fetch size only sets the starting capacity; the list grows as rows are added.
            containerTypes = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                int idx = 1;
                long id = rs.getLong(idx++);
                String code = rs.getString(idx++);
                ContainerType ct = new ContainerType(id);
                ct.setCode(code);
                ct.setDefaultTareWeight(rs.getDouble(idx++));
                ct.setMaxTheoreticalWeight(rs.getDouble(idx++));
                ct.setSystemUserID(rs.getLong(idx++));
                ct.setTimestamp(rs.getTimestamp(idx++));
                ct.setDisinfectBeforeDelivery("Y".equals(rs.getString(idx++)));
                ct.setActive("Y".equals(rs.getString(idx++)));

                // getLong returns 0 for NULL, so wasNull is what tells a missing article from ID
                // 0. Only a present article is created and loaded in full here, while loadInfo
                // keeps just its ID.
                long transportArticleID = rs.getLong(idx++);
                if(!rs.wasNull()) {
                    ct.setTransportArticle(new TransportArticle(transportArticleID));
                    genericLoadInfo(ct.getTransportArticle());
                }
                ct.setExcludeFromTruckCapaCalc("Y".equals(rs.getString(idx)));
                // Each row costs one more description lookup.
                ct.setAllDescriptions(pdDescriptionObject.loadDescriptions(ct.getID()));
                containerTypes.add(ct);
            }
        }
        catch (Exception e) {
            // If the handler does not throw, the method returns whatever was built: null when the
            // failure came before the query ran, otherwise a partly filled list.
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return containerTypes;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, ContainerType obj) throws Exception {
        ResultSet rs = null;
        try {
            ContainerType ct = obj;
            int idx = 1;
            // idx is shared: after binding parameter 1 it is 2, so reading starts at column 2
            // (CODE) and skips the ID already held by the object.
            stmt.setLong(idx++, ct.getID());
            rs = stmt.executeQuery();
            // No matching row raises the same SQLException that store uses for a missing row.
            if (!rs.next()) {
                throw new SQLException("", "", 1403);
            }
            ct.setCode(rs.getString(idx++));
            ct.setDefaultTareWeight(rs.getDouble(idx++));
            ct.setMaxTheoreticalWeight(rs.getDouble(idx++));
            ct.setSystemUserID(rs.getLong(idx++));
            ct.setTimestamp(rs.getTimestamp(idx++));
            ct.setDisinfectBeforeDelivery("Y".equals(rs.getString(idx++)));
            ct.setActive("Y".equals(rs.getString(idx++)));

            long transportArticleID = rs.getLong(idx++);
            if(!rs.wasNull()) {
                ct.setTransportArticle(new TransportArticle(transportArticleID));
            }
            ct.setExcludeFromTruckCapaCalc("Y".equals(rs.getString(idx)));
            ct.setAllDescriptions(pdDescriptionObject.loadDescriptions(ct.getID()));
        }
        finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    @Override
    public long create(PreparedStatement stmt, ContainerType obj, long sysUserID) throws Exception {
        ContainerType ct = obj;
        long id = 0;
        // The new ID is taken before the insert and written back to obj, so the caller and the
        // description rows use the same key.
        id = getTableNextID(Transaction.getConnection(), "CONTAINERTYPE");
        int idx = 1;
        stmt.setLong(idx++, id);
        obj.setID(id);
        stmt.setString(idx++, ct.getCode());
        stmt.setDouble(idx++, ct.getDefaultTareWeight());
        stmt.setDouble(idx++, ct.getMaxTheoreticalWeight());
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
        stmt.setString(idx++, ct.isDisinfectBeforeDelivery() ? "Y" : "N");
        stmt.setString(idx++, ct.isActive() ? "Y" : "N");
        if(ct.getTransportArticle() != null) {
            stmt.setLong(idx++, ct.getTransportArticle().getID());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        // Parameter 10, the last one, so idx is not incremented.
        stmt.setString(idx, ct.isExcludeFromTruckCapaCalc() ? "Y" : "N");
        stmt.execute();
        pdDescriptionObject.storeDescriptions(id, sysUserID, ct.getAllDescriptions());
        return id;
    }

    @Override
    public String getDBColumnByProperty(String property) {
        // Only code, disinfectBeforeDelivery and active map to columns; any other property name
        // returns null.
        if (property.equals("code")) {
            return "CONTAINERTYPE.CODE";
        } else if (property.equals("disinfectBeforeDelivery")) {
            return "CONTAINERTYPE.DISINFECTBEFOREDELIVERY";
        } else if (property.equals("active")) {
            return "CONTAINERTYPE.ACTIVE";
        }
        return null;
    }

    public List<ContainerType> getAllContainerTypes(boolean onlyActive) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The outer join keeps container types that have no text in the current language, giving
        // them a null description. The ACTIVE filter is added only for onlyActive, and there is no
        // order by.
        String sqlStatement = "select CT.CONTAINERTYPE_ID, CT.CODE, CTD.DESCRIPTION, CT.DEFAULTTARAWEIGHT\n" +
                "  from CONTAINERTYPE CT\n" +
                "  left outer join CONTAINERTYPE_DESC CTD\n" +
                "    on CTD.CONTAINERTYPE_ID = CT.CONTAINERTYPE_ID\n" +
                "   and CTD.LANGUAGE_ID = ?\n" +
                (onlyActive ? " where CT.ACTIVE = 'Y'" : "");

        List<ContainerType> result = new ArrayList<>();
        try {
            stmt = con.prepareStatement(sqlStatement);
            // The only placeholder is the language in the join condition.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            rs = stmt.executeQuery();
            while (rs.next()) {
                int index = 1;
                ContainerType containerType = new ContainerType(rs.getLong(index++));
                containerType.setCode(rs.getString(index++));
                // Only ID, code, the current-language description and tare weight are filled; the
                // other fields are not loaded here.
                containerType.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(index++));
                containerType.setDefaultTareWeight(rs.getDouble(index));
                result.add(containerType);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }


}
