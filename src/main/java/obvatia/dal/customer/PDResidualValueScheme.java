/*
 * Maps residual value schemes to the RESIDUALVALUESCHEME table and back. It fills the base class's
 * CREATE, STORE, LOAD and REMOVE statements and binds or reads their parameters in matching column
 * order. Translated descriptions live in a separate description table reached through the injected
 * helper. Child definitions are loaded and stored through the generic load-all and store-all
 * calls, keyed by the scheme ID. A create or store writes the row first and then its descriptions,
 * and the after-create or after-store hook then writes definitions, which the billing service may
 * recalculate first.
 */
package obvatia.dal.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.BillingService;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCodeDesc;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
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
public class PDResidualValueScheme extends PersistenceDelegate<ResidualValueScheme> {
    /**
     * Helper for the description table. postConstruct points it at RESIDUALVALUESCHEME_DESC, and
     * loadInfo and createOrStore use it to read and write translations keyed by the scheme ID.
     */
    private  final DescriptionObjectPDHelper pdDescriptionObject;

    private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

    private BillingService billingService;

    @Autowired
    public PDResidualValueScheme(DescriptionObjectPDHelper pdDescriptionObject) {
        this.pdDescriptionObject = pdDescriptionObject;

        // Thirteen placeholders, in the order createOrStore binds them on create: the new ID
        // first, then code, user, timestamp and the nine scheme values.
        this.CREATE = "insert into RESIDUALVALUESCHEME "+
                "(residualvaluescheme_id, code, systemuser_id, timestamp, calculationweeks, calculationbasis, internalvaluemaxweeks, \n" +
                " internalvaluemaxwashes, flagdelay, replacementpricetype, DECLININGBALANCEINTERVAL, DECLININGBALANCEFACTOR, DECLININGBALANCEMINIMUM) \n" +
                "values (" + getParams(13) + ") ";

        // Twelve SET placeholders in the same order as CREATE without the ID. createOrStore binds
        // the ID last, as parameter 13, for the WHERE clause.
        this.STORE = "update RESIDUALVALUESCHEME "+
                "set code = ?, systemuser_id = ?, timestamp = ?, calculationweeks = ?, " +
                " calculationbasis = ?, \n       internalvaluemaxweeks = ? , internalvaluemaxwashes = ?, flagdelay = ?, replacementpricetype = ?, " +
                "DECLININGBALANCEINTERVAL = ?,  \n" +
                "\t\t\t\tDECLININGBALANCEFACTOR = ?, DECLININGBALANCEMINIMUM = ? \n" +
                "where residualvaluescheme_id = ? ";

        // loadInfo reads columns in this order, starting at the second column because the first is
        // the ID it has already bound.
        this.LOAD = "select residualvaluescheme_id, code, systemuser_id, timestamp, calculationweeks, calculationbasis, internalvaluemaxweeks, internalvaluemaxwashes, \n" +
                "       flagdelay, replacementpricetype, DECLININGBALANCEINTERVAL, DECLININGBALANCEFACTOR, DECLININGBALANCEMINIMUM \n" +
                "from RESIDUALVALUESCHEME \n" +
                "where residualvaluescheme_id = ? ";

        this.REMOVE = "delete from RESIDUALVALUESCHEME "+
                "where residualvaluescheme_id = ? ";
    }

    @PostConstruct
    public void postConstruct() {
        // Runs once after injection, so the helper is set to RESIDUALVALUESCHEME_DESC before this
        // delegate reads or writes any descriptions.
        pdDescriptionObject.initialize("RESIDUALVALUESCHEME_DESC");
    }

    @Override
    @SuppressWarnings("unchecked")
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ResidualValueScheme> al = null;

        try {
            // The description subselect carries its own placeholder, which becomes parameter 1 and
            // is bound with the session language ID. The reads below follow this select, where max
            // washes comes before max weeks, unlike the LOAD order.
            String sqlStatement = "select RESIDUALVALUESCHEME_ID, CODE, " +
                    getCFsDescriptionSubSelect("RESIDUALVALUESCHEME.RESIDUALVALUESCHEME_ID", "RESIDUALVALUESCHEME") +
                    ", CALCULATIONWEEKS, CALCULATIONBASIS, INTERNALVALUEMAXWASHES, INTERNALVALUEMAXWEEKS, REPLACEMENTPRICETYPE,\n" +
                    " DECLININGBALANCEINTERVAL, DECLININGBALANCEFACTOR, DECLININGBALANCEMINIMUM, SYSTEMUSER_ID, TIMESTAMP\n" +
                    "from RESIDUALVALUESCHEME\n";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setFetchSize(100);

            int idx = 1;
            stmt.setLong(idx, getSession().getCurrentLanguage().getID()); //for descriptions

            rs = stmt.executeQuery();
            // The result set's fetch size serves only as the list's initial capacity; the list
            // grows past it as more rows arrive.
            al = new ArrayList<ResidualValueScheme>(rs.getFetchSize());

            while (rs.next()) {
                idx = 1;
                ResidualValueScheme residualvaluescheme = new ResidualValueScheme(rs.getLong(idx++));
                residualvaluescheme.setCode(rs.getString(idx++));
                // Each row yields a single description in the session language, taken from the
                // subselect column, with the type character 'X' passed as it stands.
                residualvaluescheme.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
                residualvaluescheme.setCalculationWeeks(rs.getInt(idx++));
                residualvaluescheme.setCalculationBasis(rs.getInt(idx++));
                residualvaluescheme.setInternalValueMaxWashes(rs.getInt(idx++));
                residualvaluescheme.setInternalValueMaxWeeks(rs.getInt(idx++));
                residualvaluescheme.setReplacementPriceType(rs.getInt(idx++));
                residualvaluescheme.setDecliningBalanceInterval(rs.getInt(idx++));
                residualvaluescheme.setDecliningBalanceFactor(rs.getDouble(idx++));
                residualvaluescheme.setDecliningBalanceMinimum(rs.getDouble(idx++));
                residualvaluescheme.setSystemUserID(rs.getLong(idx++));
                // Timestamp is the thirteenth and last column, so idx is not advanced after it.
                // This select has no flag-delay column, so schemes built here keep the flag delay
                // a new ResidualValueScheme starts with.
                residualvaluescheme.setTimestamp(rs.getTimestamp(idx));

                al.add(residualvaluescheme);
            }
        } catch (Exception e) {
            // If the handler returns instead of throwing, a failure before the list is created
            // leaves al null, and that null is what the caller receives.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    @SuppressWarnings("unchecked")
    public ArrayList getCollectionForReportResidualPoolItems(SelectionCriteria sc, long customer_ID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ResidualValueScheme> al = null;
        try {
            // Joins each scheme to the customer's product-list rows. DISTINCT stops a scheme that
            // several product-list entries use from appearing more than once. The language
            // placeholder inside the description subselect comes before the customer filter in the
            // SQL text, so it is parameter 1 and the customer ID is parameter 2.
            String sqlStatement = "SELECT DISTINCT RVS.RESIDUALVALUESCHEME_ID, CODE, " +
                    getCFsDescriptionSubSelect("RVS.RESIDUALVALUESCHEME_ID", "RESIDUALVALUESCHEME") +
                    ", RVS.CALCULATIONWEEKS, RVS.CALCULATIONBASIS, RVS.INTERNALVALUEMAXWASHES, RVS.INTERNALVALUEMAXWEEKS, RVS.REPLACEMENTPRICETYPE, " +
                    "RVS.DECLININGBALANCEINTERVAL, RVS.DECLININGBALANCEFACTOR, RVS.DECLININGBALANCEMINIMUM, \n" +
                    "RVS.SYSTEMUSER_ID, RVS.TIMESTAMP " +
                    "FROM RESIDUALVALUESCHEME RVS," +
                    "PRODUCTLISTPERCUSTOMER PLPC " +
                    "WHERE PLPC.RESIDUALVALUESCHEME_ID = RVS.RESIDUALVALUESCHEME_ID " +
                    "AND PLPC.CUSTOMER_ID = ? ";


            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getCurrentLanguage().getID()); //for descriptions
            stmt.setLong(2, customer_ID);

            rs = stmt.executeQuery();
            al = new ArrayList<ResidualValueScheme>(rs.getFetchSize());

            while (rs.next()) {
                int idx = 1;
                ResidualValueScheme residualvaluescheme = new ResidualValueScheme(rs.getLong(idx++));
                residualvaluescheme.setCode(rs.getString(idx++));
                residualvaluescheme.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
                residualvaluescheme.setCalculationWeeks(rs.getInt(idx++));
                residualvaluescheme.setCalculationBasis(rs.getInt(idx++));
                residualvaluescheme.setInternalValueMaxWashes(rs.getInt(idx++));
                residualvaluescheme.setInternalValueMaxWeeks(rs.getInt(idx++));
                residualvaluescheme.setReplacementPriceType(rs.getInt(idx++));
                residualvaluescheme.setDecliningBalanceInterval(rs.getInt(idx++));
                residualvaluescheme.setDecliningBalanceFactor(rs.getDouble(idx++));
                residualvaluescheme.setDecliningBalanceMinimum(rs.getDouble(idx++));
                residualvaluescheme.setSystemUserID(rs.getLong(idx++));
                // Same column order and reading loop as getCollection, so flag delay is again left
                // unset.
                residualvaluescheme.setTimestamp(rs.getTimestamp(idx++));

                al.add(residualvaluescheme);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }


    /**
     * Fills an existing scheme from LOAD, using the ID already set on it. After that ID is bound,
     * idx is 2, so reading starts at the code column and skips the ID column. When no row matches,
     * it throws SQLException with vendor code 1403, the same code createOrStore uses for a missing
     * row.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void loadInfo(PreparedStatement stmt, ResidualValueScheme po) throws Exception {
        ResultSet rs = null;
        try {
            int idx = 1;
            ResidualValueScheme residualvaluescheme = po;
            stmt.setLong(idx++, residualvaluescheme.getID());

            rs = stmt.executeQuery();

            if (rs.next()) {
                residualvaluescheme.setCode(rs.getString(idx++));
                residualvaluescheme.setSystemUserID(rs.getLong(idx++));
                residualvaluescheme.setTimestamp(rs.getTimestamp(idx++));
                residualvaluescheme.setCalculationWeeks(rs.getInt(idx++));
                residualvaluescheme.setCalculationBasis(rs.getInt(idx++));
                residualvaluescheme.setInternalValueMaxWeeks(rs.getInt(idx++));
                residualvaluescheme.setInternalValueMaxWashes(rs.getInt(idx++));
                residualvaluescheme.setFlagDelay(rs.getInt(idx++));
                residualvaluescheme.setReplacementPriceType(rs.getInt(idx++));
                residualvaluescheme.setDecliningBalanceInterval(rs.getInt(idx++));
                residualvaluescheme.setDecliningBalanceFactor(rs.getDouble(idx++));
                residualvaluescheme.setDecliningBalanceMinimum(rs.getDouble(idx++));

                //read descriptions
                ArrayList descriptions = (ArrayList)pdDescriptionObject.loadDescriptions(residualvaluescheme.getID());
                residualvaluescheme.setAllDescriptions(descriptions);

            } else {//not found
                throw new SQLException("", "", 1403);
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Loads the scheme's child definitions as ResValSchemeDefinition objects keyed by the scheme
     * ID, so the object's ID must already be set.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void loadDetails(ResidualValueScheme po) throws ServerArchipelException {
        ResidualValueScheme residualvaluescheme = po;

        List definitions = genericLoadAll(residualvaluescheme.getID(), ResValSchemeDefinition.class);
        residualvaluescheme.setDefinitions(definitions);
    }

    /**
     * Binds either CREATE or STORE, which share every middle parameter, so the column order of
     * both statements must match the bind order here. On create, the ID comes from the table's
     * next-ID source and is set on the object before the insert runs. On store, the ID is bound
     * last for the WHERE clause. Returns the new ID on create and 0 on store. Example on store:
     * idx runs from 1 to 12 for the values, and the ID takes parameter 13.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int idx = 1;
        ResidualValueScheme residualvaluescheme = (ResidualValueScheme) po;

        if (createOperation) {
            id = getTableNextID(Transaction.getConnection(), "RESIDUALVALUESCHEME");
            stmt.setLong(idx++, id);
            po.setID(id);
        }

        stmt.setString(idx++, residualvaluescheme.getCode());
        stmt.setLong(idx++, sysUserID);
        // The stored timestamp is always the server's current local time, never the timestamp held
        // on the object.
        stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));
        stmt.setInt(idx++, residualvaluescheme.getCalculationWeeks());
        stmt.setInt(idx++, residualvaluescheme.getCalculationBasis());
        stmt.setInt(idx++, residualvaluescheme.getInternalValueMaxWeeks());
        stmt.setInt(idx++, residualvaluescheme.getInternalValueMaxWashes());
        stmt.setInt(idx++, residualvaluescheme.getFlagDelay());
        stmt.setInt(idx++, residualvaluescheme.getReplacementPriceType());
        stmt.setInt(idx++, residualvaluescheme.getDecliningBalanceInterval());
        stmt.setDouble(idx++, residualvaluescheme.getDecliningBalanceFactor());
        stmt.setDouble(idx++, residualvaluescheme.getDecliningBalanceMinimum());
        if (!createOperation) {
            stmt.setLong(idx++, po.getID());
        }

        //if table doesn't have the expected entry, throw not found error
        int rows = stmt.executeUpdate();
        // An update that matches no row means the scheme is absent, which is reported as vendor
        // code 1403. Inserts are not checked this way.
        if ((!createOperation) && (rows == 0)) {
            throw new SQLException("", "", 1403);
        }

        //store descriptions
        if (createOperation) {//add descriptions
            pdDescriptionObject.storeDescriptions(id, sysUserID, residualvaluescheme.getAllDescriptions());
        } else {//update descriptions
            pdDescriptionObject.storeDescriptions(residualvaluescheme.getID(), sysUserID, residualvaluescheme.getAllDescriptions());
        }

        return id;
    }

    /**
     * Store reuses the create hook, so definitions are rewritten, and possibly recalculated, after
     * every update as well as after each insert.
     */
    @Override
    public void actionsAfterStorePO(ResidualValueScheme obj) throws ServerArchipelException {
        actionsAfterCreatePO(obj);
    }

    @Override
    public void actionsAfterCreatePO(ResidualValueScheme obj) throws ServerArchipelException {
        ResidualValueScheme residualvaluescheme = obj;
        // The definitions are replaced by the billing service's recalculation only when the
        // AUSCUSTOM module is present and declining balance is checked. Otherwise the definitions
        // already on the object are stored unchanged.
        if (systemSettingsAndModulesMgr.hasModule(ABSModules.AUSCUSTOM)){
            if (residualvaluescheme.isDecliningBalanceChecked()) {
                residualvaluescheme.setDefinitions(billingService.recalculateDefinitionsForDecliningBalance(residualvaluescheme));
            }
        }
        // Definitions are stored under the scheme ID, which createOrStore has set on the object by
        // the time this hook runs.
        genericStoreAll(residualvaluescheme.getID(), residualvaluescheme.getDefinitions());
    }

    @Override
    public long create(PreparedStatement stmt, ResidualValueScheme po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, ResidualValueScheme po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Finds the scheme assigned to an item's product, finishing method and customer in the
     * customer's product list. The size must either match exactly or be the size definition whose
     * code is '*'. Returns -1 when no row matches. The query has no ORDER BY, so if an exact-size
     * row and a '*' row both match, the first row the database returns wins.
     */
    public long getResidualValueSchemeID(UniqueItem ui) throws ServerArchipelException {
        String sqlRVS = null;
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long rvsID = -1;
        try {
            con = Transaction.getConnection();
            sqlRVS = "select PLPC.RESIDUALVALUESCHEME_ID\n" +
                    "  from PRODUCTLISTPERCUSTOMER PLPC\n" +
                    " where PLPC.PRODUCT_ID = ?\n" +
                    "   and (PLPC.SIZEDEFINITION_ID = ? OR\n" +
                    "       PLPC.SIZEDEFINITION_ID =\n" +
                    "       (select SDSTAR.SIZEDEFINITION_ID\n" +
                    "           from SIZEDEFINITION SDSTAR\n" +
                    "          where SDSTAR.CODE = '*'))\n" +
                    "   and PLPC.FINISHINGMETHOD_ID = ?\n" +
                    "   and PLPC.CUSTOMER_ID = ?";
            stmt = con.prepareStatement(sqlRVS);
            // Each of these getters on ui must return an object; a null one raises a
            // NullPointerException, which goes to the handler below.
            stmt.setLong(1, ui.getProduct().getID());
            stmt.setLong(2, ui.getSizeDefinition().getID());
            stmt.setLong(3, ui.getFinishingMethod().getID());
            stmt.setLong(4, ui.getCustomer().getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                rvsID = rs.getLong(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return rvsID;
    }

    /**
     * Reads a scheme's code and its description in the session language, by scheme ID. The
     * description subselect's placeholder comes first in the SQL text, so the language ID is
     * parameter 1 and the scheme ID is parameter 2.
     */
    public DTOCodeDesc getRVSCodeAndDescriptionFromRVSID(long residualValueSchemeID) throws ServerArchipelException {
        String sqlRVS = null;
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            con = Transaction.getConnection();
            sqlRVS = "select RVS.CODE,\n" +
                    getCFsDescriptionSubSelect("RVS.RESIDUALVALUESCHEME_ID", "RESIDUALVALUESCHEME") + " RVSDESC\n" +
                    "from RESIDUALVALUESCHEME RVS\n" +
                    "where RVS.RESIDUALVALUESCHEME_ID = ?\n";
            stmt = con.prepareStatement(sqlRVS);
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, residualValueSchemeID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return new DTOCodeDesc(residualValueSchemeID, rs.getString(1), new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(2)));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached when no row matches or after a failure the handler did not rethrow. The caller
        // gets a DTOCodeDesc built from null rather than null itself.
        return new DTOCodeDesc(null);
    }

}
