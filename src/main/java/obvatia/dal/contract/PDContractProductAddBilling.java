/*
 * Maps each contract product's additional billing settings to CONTRACTPRODUCTADDBILLING, with one
 * row per contract product keyed by CONTRACTPRODUCT_ID. The constructor installs insert, update,
 * delete, single-row select and locking select into the inherited SQL slots. create and store both
 * run createOrStore, and getCollection and loadInfo read the same sixteen columns in the same
 * order, so the SQL builders and those mappers must change together. When the wearer inventory
 * control module is enabled, the load, create and store hooks carry the ContractProductWIC child
 * along with the row. Two helper queries report a contract product's residual value scheme.
 */
package obvatia.dal.contract;

import obvatia.bl.ABSModules;
import obvatia.bl.contract.ContractProductAddBilling;
import obvatia.bl.contract.ContractProductWIC;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.SeasonType;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * systemSettingsAndModulesMgr, pdContractCompliancy and pdContractProductWIC are dereferenced in
 * the hook methods without null checks, so they must be set before any hook runs.
 */
@Repository
public class PDContractProductAddBilling extends PersistenceDelegate<ContractProductAddBilling> {

    // --------------------------------------------
    // Instance Variables
    // --------------------------------------------
    private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
    /**
     * Supplies the compliancy rule for group number 22 that is set on a new ContractProductWIC
     * before it is created.
     */
    private PDContractCompliancy pdContractCompliancy;
    /**
     * Answers whether a ContractProductWIC row already exists, which lets actionsAfterStorePO
     * choose between store and create.
     */
    private PDContractProductWIC pdContractProductWIC;

    // --------------------------------------------
    // Constructors
    // --------------------------------------------

    public PDContractProductAddBilling() {
        // createOrStore and loadInfo bind against these exact texts, so each column list and the
        // matching bind order must stay aligned.
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    // --------------------------------------------
    // Instance Methods
    // --------------------------------------------

    /**
     * Returns collection of ContractProductAddBilling.
     */
    @Override
    public ArrayList<ContractProductAddBilling> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ContractProductAddBilling> al = null;
        try {
            // getSQLSelectAll ends with "where 0=0", so any filter from getSQLWhere can be
            // appended with a plain AND; with no filter every row is returned.
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            // Variables are bound only when a filter was appended, because the base query has no
            // placeholders.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            al = new ArrayList<ContractProductAddBilling>(rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);
                // index starts at 1 and is stepped once because column 1 was already read as the
                // id. The next read, season type, is therefore column 2, and the last, timestamp,
                // is column 16.
                int index = 1;
                index++;
                ContractProductAddBilling contractproductaddbilling = new ContractProductAddBilling(id);
                long seasonTypeID = rs.getLong(index++);
                // wasNull must be checked straight after getLong, which reports NULL as 0. This
                // way a missing season type becomes null rather than a SeasonType with id 0.
                if (rs.wasNull()) {
                    contractproductaddbilling.setSeasonType(null);
                } else {
                    contractproductaddbilling.setSeasonType(new SeasonType(seasonTypeID));
                }
                contractproductaddbilling.setSeasonalRent(rs.getInt(index++));
                // Flags are stored as "Y"/"N"; anything other than "Y", including NULL, reads as
                // false.
                contractproductaddbilling.setChargeWashInactiveSeason("Y".equals(rs.getString(index++)));
                long residualValueSchemeID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contractproductaddbilling.setResidualValueScheme(null);
                } else {
                    contractproductaddbilling.setResidualValueScheme(new ResidualValueScheme(residualValueSchemeID));
                }
                contractproductaddbilling.setSrcMethod(rs.getInt(index++));
                contractproductaddbilling.setSrcPercentageSoilCount(rs.getFloat(index++));
                contractproductaddbilling.setSrcPercentageInventory(rs.getFloat(index++));
                contractproductaddbilling.setSrcPercentageBilledQty(rs.getFloat(index++));
                contractproductaddbilling.setDeliverReplacementQty("Y".equals(rs.getString(index++)));
                contractproductaddbilling.setSrcFrequency(rs.getInt(index++));
                contractproductaddbilling.setSrcChargeRent(rs.getInt(index++));
                contractproductaddbilling.setShowFOCRentOnInvoice("Y".equals(rs.getString(index++)));
                contractproductaddbilling.setResetRVUponReissue(rs.getInt(index++));
                contractproductaddbilling.setSystemUserID(rs.getLong(index++));
                contractproductaddbilling.setTimestamp(rs.getTimestamp(index++));

                al.add(contractproductaddbilling);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Loads info into contractproductaddbilling.
     *
     */
    @Override
    public void loadInfo(PreparedStatement stmt, ContractProductAddBilling contractproductaddbilling) throws Exception {
        int index = 1;
        ResultSet rs = null;
        try {
            // stmt is expected to hold the LOAD text. It is bound with the object's id, and the
            // row is mapped in the same column order as in getCollection.
            stmt.setLong(1, contractproductaddbilling.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Column 1 is the id the object already holds, so mapping starts at column 2.
                index = 2;
                long seasonTypeID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contractproductaddbilling.setSeasonType(null);
                } else {
                    contractproductaddbilling.setSeasonType(new SeasonType(seasonTypeID));
                }
                contractproductaddbilling.setSeasonalRent(rs.getInt(index++));
                contractproductaddbilling.setChargeWashInactiveSeason("Y".equals(rs.getString(index++)));
                long residualValueSchemeID = rs.getLong(index++);
                if (rs.wasNull()) {
                    contractproductaddbilling.setResidualValueScheme(null);
                } else {
                    contractproductaddbilling.setResidualValueScheme(new ResidualValueScheme(residualValueSchemeID));
                }
                contractproductaddbilling.setSrcMethod(rs.getInt(index++));
                contractproductaddbilling.setSrcPercentageSoilCount(rs.getFloat(index++));
                contractproductaddbilling.setSrcPercentageInventory(rs.getFloat(index++));
                contractproductaddbilling.setSrcPercentageBilledQty(rs.getFloat(index++));
                contractproductaddbilling.setDeliverReplacementQty("Y".equals(rs.getString(index++)));
                contractproductaddbilling.setSrcFrequency(rs.getInt(index++));
                contractproductaddbilling.setSrcChargeRent(rs.getInt(index++));
                contractproductaddbilling.setShowFOCRentOnInvoice("Y".equals(rs.getString(index++)));
                contractproductaddbilling.setResetRVUponReissue(rs.getInt(index++));
                contractproductaddbilling.setSystemUserID(rs.getLong(index++));
                contractproductaddbilling.setTimestamp(rs.getTimestamp(index++));
            } else {
                // When no row exists for the id, this raises SQLException with vendor code 1403,
                // the same code createOrStore uses when an update touches nothing.
                throw new SQLException("", "", 1403);
            }
        } finally {
            // Only the result set is closed here; the statement stays with the caller.
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Creates or modifies the info of ContractProductAddBilling in database.
     */
    public long createOrStore(PreparedStatement stmt, ContractProductAddBilling contractproductaddbilling, long sysUserID, boolean createOperation) throws Exception {
        // id is never reassigned, so both modes return 0, and create passes that value back to its
        // caller.
        long id = 0L;
        int index = 1;
        // On insert the id is the first of sixteen parameters, because CONTRACTPRODUCT_ID leads
        // the column list. On update it is the last, filling the where clause after fifteen set
        // values. Everything in between is bound in the same order for both, which is why one
        // method can serve both statements.
        if (createOperation) {
            stmt.setLong(index++, contractproductaddbilling.getID());
        }
        if (contractproductaddbilling.getSeasonType() == null) {
            // An absent reference is written as NUMERIC NULL, which getCollection and loadInfo
            // read back as null through wasNull.
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, contractproductaddbilling.getSeasonType().getID());
        }
        stmt.setInt(index++, contractproductaddbilling.getSeasonalRent());
        stmt.setString(index++, contractproductaddbilling.isChargeWashInactiveSeason() ? "Y" : "N");
        if (contractproductaddbilling.getResidualValueScheme() != null) {
            stmt.setLong(index++, contractproductaddbilling.getResidualValueScheme().getID());
        } else {
            stmt.setNull(index++, Types.NUMERIC);
        }
        stmt.setInt(index++, contractproductaddbilling.getSrcMethod());
        stmt.setFloat(index++, contractproductaddbilling.getSrcPercentageSoilCount());
        stmt.setFloat(index++, contractproductaddbilling.getSrcPercentageInventory());
        stmt.setFloat(index++, contractproductaddbilling.getSrcPercentageBilledQty());
        stmt.setString(index++, contractproductaddbilling.isDeliverReplacementQty() ? "Y" : "N");
        stmt.setInt(index++, contractproductaddbilling.getSrcFrequency());
        stmt.setInt(index++, contractproductaddbilling.getSrcChargeRent());
        stmt.setString(index++, contractproductaddbilling.isShowFOCRentOnInvoice() ? "Y" : "N");
        stmt.setInt(index++, contractproductaddbilling.getResetRVUponReissue());
        stmt.setLong(index++, sysUserID);
        // Each write stamps the current server time and the acting user, and the loaders read both
        // back into the object.
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        if (!createOperation) {
            stmt.setLong(index++, contractproductaddbilling.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that matches no row is reported as SQLException code 1403; an insert is not
        // checked here.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", 1403);
        }

        return id;
    }

    //Creates the info of ContractProductAddBilling in database.
    @Override
    public long create(PreparedStatement stmt, ContractProductAddBilling contractproductaddbilling, long sysUserID) throws Exception {
        return createOrStore(stmt, contractproductaddbilling, sysUserID, true);
    }

    //Store info in ContractProductAddBilling in database.
    @Override
    public void store(PreparedStatement stmt, ContractProductAddBilling contractproductaddbilling, long sysUserID) throws Exception {
        createOrStore(stmt, contractproductaddbilling, sysUserID, false);
    }

    /**
     * The column order here is the order getCollection reads by index, so adding or moving a
     * column means shifting every later getXxx call.
     */
    private static String getSQLSelectAll() {
        return " select CONTRACTPRODUCT_ID, SEASONTYPE_ID, SEASONALRENT, CHARGEWASHINACTIVESEASON, "
                + "RESIDUALVALUESCHEME_ID, SRCMETHOD, SRCPERCENTAGESOILCOUNT, SRCPERCENTAGEINVENTORY, SRCPERCENTAGEBILLEDQTY, "
                + "DELIVERREPLACEMENTQTY, SRCFREQUENCY, SRCCHARGERENT, SHOWFOCRENTONINVOICE, RESETRVUPONREISSUE, "
                + "SYSTEMUSER_ID, TIMESTAMP "
                + " from CONTRACTPRODUCTADDBILLING "
                + " where 0=0";
    }

    private static String getSQLSelectOneRecord() {
        return " select CONTRACTPRODUCT_ID, SEASONTYPE_ID, SEASONALRENT, CHARGEWASHINACTIVESEASON, "
                + "RESIDUALVALUESCHEME_ID, SRCMETHOD, SRCPERCENTAGESOILCOUNT, SRCPERCENTAGEINVENTORY, SRCPERCENTAGEBILLEDQTY, "
                + "DELIVERREPLACEMENTQTY, SRCFREQUENCY, SRCCHARGERENT, SHOWFOCRENTONINVOICE, RESETRVUPONREISSUE, "
                + "SYSTEMUSER_ID, TIMESTAMP "
                + " from CONTRACTPRODUCTADDBILLING "
                + " where CONTRACTPRODUCT_ID = ? ";
    }

    /**
     * Sixteen placeholders, one per column, bound by createOrStore with createOperation true.
     */
    private static String getSQLInsert() {
        return " insert into CONTRACTPRODUCTADDBILLING "
                + " (CONTRACTPRODUCT_ID, SEASONTYPE_ID, SEASONALRENT, "
                + "CHARGEWASHINACTIVESEASON, RESIDUALVALUESCHEME_ID, SRCMETHOD, SRCPERCENTAGESOILCOUNT, SRCPERCENTAGEINVENTORY, "
                + "SRCPERCENTAGEBILLEDQTY, DELIVERREPLACEMENTQTY, SRCFREQUENCY, SRCCHARGERENT, SHOWFOCRENTONINVOICE, "
                + "RESETRVUPONREISSUE, SYSTEMUSER_ID, TIMESTAMP ) "
                + " values ( " + getParams(16) + " )";
    }

    /**
     * Fifteen set values followed by the key, matching createOrStore's update path, where the id
     * is bound last.
     */
    private static String getSQLUpdate() {
        return " update CONTRACTPRODUCTADDBILLING "
                + " set "
                + " SEASONTYPE_ID = ?, SEASONALRENT = ?, CHARGEWASHINACTIVESEASON = ?, "
                + "RESIDUALVALUESCHEME_ID = ?, SRCMETHOD = ?, SRCPERCENTAGESOILCOUNT = ?, SRCPERCENTAGEINVENTORY = ?, SRCPERCENTAGEBILLEDQTY = ?, "
                + "DELIVERREPLACEMENTQTY = ?, SRCFREQUENCY = ?, SRCCHARGERENT = ?, SHOWFOCRENTONINVOICE = ?, RESETRVUPONREISSUE = ?, "
                + "SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                + " where CONTRACTPRODUCT_ID = ? ";
    }

    private static String getSQLDelete() {
        return " delete from CONTRACTPRODUCTADDBILLING "
                + "where CONTRACTPRODUCT_ID = ? ";
    }

    /**
     * Locks the row with select ... for update and returns the user and timestamp of its last
     * write, the two values createOrStore refreshes on every write.
     */
    private static String getLockAndGetUpdateInfo() {
        return " select SYSTEMUSER_ID, TIMESTAMP"
                + " from CONTRACTPRODUCTADDBILLING"
                + " where CONTRACTPRODUCT_ID = ?"
                + " for update ";
    }


    //determines existence of residual value scheme for contract product
    public boolean existsResidualValueScheme(long contractProductID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        try {
            // nvl turns a NULL scheme id into 0, so the method answers true only when a row exists
            // and its scheme id is positive. A missing row, a NULL or a non-positive id all give
            // false.
            String sqlStatement = "\tselect 1 " +
                    "  from CONTRACTPRODUCTADDBILLING CPAB" +
                    "  where CPAB.CONTRACTPRODUCT_ID = ?" +
                    " and  nvl(CPAB.RESIDUALVALUESCHEME_ID, 0) > 0";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, contractProductID);
            rs = stmt.executeQuery();
            result = rs.next();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * @param contractProductID contract product identifier
     * @return identifier of residual value scheme if any, else -1 whenever no record for the contract product exists
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public long getResidualValueSchemeIDForContractProduct(long contractProductID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select RESIDUALVALUESCHEME_ID from CONTRACTPRODUCTADDBILLING " +
                    "where CONTRACTPRODUCT_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, contractProductID);
            rs = stmt.executeQuery();
            // When a row exists, a NULL scheme column comes back as 0 through getLong, so 0 means
            // "row without scheme" and -1 means "no row".
            if (rs.next()) {
                return rs.getLong(1);
            } else {
                return -1L;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when an exception was passed to ExceptionHandlerServer and the handler
        // returned; the caller then sees -1, as for a missing row.
        return -1L;
    }

    @Override
    public void loadDetails(ContractProductAddBilling obj) throws ServerArchipelException {
        // Without the wearer inventory control module, the child is neither loaded here nor
        // created or stored by the hooks below.
        if (systemSettingsAndModulesMgr.hasModule(ABSModules.WEARERINVENTORYCONTROL)) {
            if (obj.getContractProductWIC() == null) {
                // The child shares the add-billing row's id; it is created on demand and then
                // filled by genericLoadInfo.
                obj.setContractProductWIC(new ContractProductWIC(obj.getID()));
            }
            genericLoadInfo(obj.getContractProductWIC());
        }
    }

    @Override
    protected void actionsAfterCreatePO(ContractProductAddBilling obj) throws ServerArchipelException {
        // A child is created only when one has been attached to the object; this form sets no
        // compliancy rule.
        if (systemSettingsAndModulesMgr.hasModule(ABSModules.WEARERINVENTORYCONTROL) &&
                obj.getContractProductWIC() != null) {
            genericCreate(obj.getContractProductWIC());
        }
    }

    @Override
    protected void actionsAfterCreatePO(ContractProductAddBilling obj, boolean withExtraInfoSet) throws ServerArchipelException {
        // withExtraInfoSet is not read. The difference from the other overload is that the child's
        // compliancy rule is looked up for the owning contract with group number 22 before the
        // insert.
        if (systemSettingsAndModulesMgr.hasModule(ABSModules.WEARERINVENTORYCONTROL) &&
                obj.getContractProductWIC() != null) {
            obj.getContractProductWIC()
                    .setCompliancyRule(pdContractCompliancy.getContractCompliancyForGroupNumber(
                            obj.getContract().getID(), 22));
            genericCreate(obj.getContractProductWIC());
        }
    }

    @Override
    protected void actionsAfterStorePO(ContractProductAddBilling obj) throws ServerArchipelException {
        if (systemSettingsAndModulesMgr.hasModule(ABSModules.WEARERINVENTORYCONTROL) &&
                obj.getContractProductWIC() != null) {
            // Only products whose type of merchandise is 2 have their child written on store; for
            // any other type, or a null product, the child is left as it is.
            if (obj.getProduct() != null && obj.getProduct().getTypeOfMerchandise() == 2) {
                // An existing child is updated. A missing one is created instead, receiving the
                // group-22 compliancy rule first, as in the create hook.
                if (pdContractProductWIC.existsContractProductWIC(obj.getContractProductWIC().getID())) {
                    genericStore(obj.getContractProductWIC());
                } else {
                    obj.getContractProductWIC()
                            .setCompliancyRule(pdContractCompliancy.getContractCompliancyForGroupNumber(
                                    obj.getContract().getID(), 22));
                    genericCreate(obj.getContractProductWIC());
                }
            }
        }
    }

}
