/*
 * Reads and writes the UNIQUEBUNDLE table over JDBC for UniqueBundle objects, for the
 * UniqueBundleDTO lists, and for several scan, packing-note, container and print flows. The
 * constructor fills the inherited statement fields; createOrStore binds their placeholders by
 * position and loadInfo reads their columns by position, so the index order in the Java code is
 * tied to the column order in the SQL text. The list queries add marker-driven predicates and a
 * where clause built from SelectionCriteria to a base select limited to the session's current
 * business unit. getDBColumnByProperty maps criteria property names to the A to E aliases of those
 * selects. Each query or update method takes its connection from Transaction.getConnection, closes
 * only the statements and result sets it opened, and passes caught failures to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartmentMachine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueBundle;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.PDCustomer;
import obvatia.dto.scan.UniqueBundleDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.stereotype.Repository;

/**
 * Spring repository that serves as the persistence delegate for UniqueBundle. Besides the generic
 * create, store, load and remove hooks, it has a number of set-based UPDATE statements that change
 * many bundles at once, matched by container, delivery note number or bundle id.
 */
@Repository
public class PDUniqueBundle extends PersistenceDelegate<UniqueBundle> {

    /**
     * Used only by loadDetails, to replace the customer of a distribution point's department with
     * the minimal customer information returned by getCustomerMinimalInfo.
     */
    private PDCustomer pdCustomer;

    /**
     * Fills the inherited statement fields once, when the bean is built. These texts use only
     * placeholders, with no session values, so they can be static and built here. The select-all
     * queries below embed the session business unit and language, so they are built again on each
     * call.
     */
    public PDUniqueBundle() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        // The lock statement selects only SYSTEMUSER_ID and TIMESTAMP with FOR UPDATE, so the
        // bundle row stays locked until the surrounding transaction ends. createOrStore and the
        // bulk updates write these two columns on each change.
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /**
     * Detaches all the unique items from this unique bundle before it is removed, updating their timestamp and
     * systemuser_id.
     *
     * @see obvatia.dal.PersistenceDelegate#actionsBeforeRemovePO(long)
     */
    @Override
    protected void actionsBeforeRemovePO(final long id) throws ServerArchipelException {
        // The items are detached before the bundle row is removed, so that no UNIQUEITEM row still
        // holds the id of the deleted bundle in currentuniquebundle_id.
        updateAllUniqueItems(id);
    }

    /**
     * Unlinks all items related to this unique bundle and sets the timestamp and the current user on them.
     *
     * @param uniqueBundleID
     *            Contains the uniqueBundleID.
     */
    public void updateAllUniqueItems(final long uniqueBundleID) throws ServerArchipelException {
        Connection con = null;
        PreparedStatement stmt = null;

        try {
            con = Transaction.getConnection();
            // One set-based update clears the bundle link on every item that currently points at
            // this bundle. No matching items is not an error; the row count is not checked.
            String sqlStatement = "update UNIQUEITEM "
                                + "set currentuniquebundle_id  = null, "
                                + "systemuser_id = ?, timestamp = ? "
                                + "where currentuniquebundle_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            // The items are stamped with the current user and time, the same audit pair that the
            // bundle row itself carries.
            stmt.setLong(1, getSysUserID());
            stmt.setTimestamp(2, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setLong(3, uniqueBundleID);

            stmt.executeUpdate();
        } catch (Exception ex) {
            // The failure goes to the central handler. The finally block still closes the
            // statement, and the connection from Transaction is left open for the caller's
            // transaction.
            ExceptionHandlerServer.handle(ex);
            return;
        } finally {
            DbUtils.close(stmt);
        }

    }

    /** {@inheritDoc} */
    @SuppressWarnings("resource")
    @Override
    public List<?> dynamicGetCollection(final SelectionCriteria sc) throws ServerArchipelException {
        // Builds the FROM/WHERE part and the column list separately and gives both to
        // prepareDynamicSql, together with the ordering key A.UNIQUEBUNDLE_ID. When
        // isCountSelect(sc) is true, the method returns a one-element list that holds the Long
        // from column 1. Otherwise each row becomes one UniqueBundleDTO.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Object> al = null;
        // index is set back to 1 for each row, because the DTO constructor reads the columns
        // strictly in order.
        int index = 1;

        try {

            // CUSTOMER and FINISHINGMETHOD are outer joins, so bundles without a customer or a
            // finishing method are still returned. PRODUCT and SIZEDEFINITION are inner joins, so
            // a bundle with no product or size link is left out. The business unit id is put into
            // the text as a literal, not bound.
            String sqlStatement = " from UNIQUEBUNDLE A LEFT OUTER JOIN CUSTOMER E ON E.CUSTOMER_ID = A.CUSTOMER_LINK_ID LEFT OUTER JOIN FINISHINGMETHOD D ON A" +
                    ".FINISHINGMETHOD_ID = D" +
                    ".FINISHINGMETHOD_ID, " +
                    "      PRODUCT B, SIZEDEFINITION C " +
                    "  where A.PRODUCT_LINK_ID = B.PRODUCT_ID AND " +
                    "        A.SIZEDEFINITION_LINK_ID = C.SIZEDEFINITION_ID AND " +
                    "        A.BUSINESSUNIT_ID = " + getSession().getCurrentBusinessUnit().getID();

            // The columns must stay in the order of the 26 reads in the loop below. Columns 1 to
            // 11 come from A; 12 to 18 are product code, short description, product description,
            // size code and description, and finishing method code and description; 19 to 21 are
            // status id with status and stay descriptions; 22 and 23 are the direct customer; 24
            // to 26 are the distribution point link and that point's customer number and name.
            String fixedColumns = " A.UNIQUEBUNDLE_ID, A.SYSTEMUSER_ID, A.TIMESTAMP, A.BUSINESSUNIT_ID, A.PRIMARYID, "
                    + "A.CREATIONDATE, "
                    + "A.CONTENTSTYPE, "
                    + " A.QUANTITY, A.MAXQUANTITY, A.OUTSCANDATE, A.DELIVERYNOTENUMBER, "
                    + " B.CODE PRODCODE, B.SHORTDESCRIPTION, " + getCFsDescriptionSubSelect("B.PRODUCT_ID", "PRODUCT", "" + getSession().getCurrentLanguage().getID()) + " PRODDESC,"
                    + "C.CODE SIZECODE," + getCFsDescriptionSubSelect("C.SIZEDEFINITION_ID", "SIZEDEFINITION", "" + getSession().getCurrentLanguage().getID()) + " SZIEDESC,"
                    + "D.CODE FMCODE," + getCFsDescriptionSubSelect("D.FINISHINGMETHOD_ID", "FINISHINGMETHOD", "" + getSession().getCurrentLanguage().getID()) + " FMDESC,"
                    + "A.STATUS_ID, " + getCFsDescriptionSubSelect("A.STATUS_ID", "STATUS", "" + getSession().getCurrentLanguage().getID()) + " STATUSDESC,"
                    + getCFsDescriptionSubSelect("A.STAY_ID", "STAY", "" + getSession().getCurrentLanguage().getID()) + " STAYDESC,"
                    + "E.CUSTOMERNUMBER, E.NAME, "
                    + "A.DISTRIBUTIONPOINT_LINK_ID , "
                    + "(SELECT C.CUSTOMERNUMBER\n";
            // Inside this subselect, the aliases C and D refer to CUSTOMER and DEPARTMENT, not to
            // the outer SIZEDEFINITION and FINISHINGMETHOD, because SQL resolves the inner aliases
            // first. The subselect yields NULL when the bundle has no distribution point.
            fixedColumns += "  FROM DISTRIBUTIONPOINT DP, DEPARTMENT D, CUSTOMER C\n"
                 + " WHERE A.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID\n"
                 + "   AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID\n"
                 + "   AND D.CUSTOMER_ID = C.CUSTOMER_ID), ";
            // The same distribution point to department to customer path is used again, this time
            // for the customer name, which becomes column 26.
            fixedColumns += "(SELECT C.NAME\n";
            fixedColumns += "  FROM DISTRIBUTIONPOINT DP, DEPARTMENT D, CUSTOMER C\n"
                + " WHERE A.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID\n"
                + "   AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID\n"
                + "   AND D.CUSTOMER_ID = C.CUSTOMER_ID)";

            // in_production only acts as a marker: whether the condition exists is checked, and
            // its value is ignored. The marker is turned into a predicate that keeps bundles whose
            // OUTSCANDATE is null or equal to the fixed date constant. It is then removed from sc,
            // so getSQLWhere does not try to map it as a column, and the caller's criteria object
            // is changed as a side effect.
            if (sc != null && sc.getConditionForField("in_production") != null) {
                sqlStatement += " AND nvl(A.OUTSCANDATE, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy') ";
                sc.removeCondition(sc.getConditionForField("in_production"));
            }

            // The general marker keeps only bundles with no customer link: nvl turns a NULL
            // CUSTOMER_LINK_ID into 0, so both NULL and 0 match. Like in_production, it is removed
            // from sc before the where clause is built.
            if (sc != null && sc.getConditionForField("general") != null) {
                sqlStatement += " AND nvl(A.CUSTOMER_LINK_ID, 0) = 0 ";
                sc.removeCondition(sc.getConditionForField("general"));
            }

            // The where clause comes from the remaining conditions. A null result means no AND
            // clause is added and, later, no where variables are bound, so a query without
            // criteria still has matching placeholders.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, fixedColumns, "A.UNIQUEBUNDLE_ID", this);

            // The result set is scroll-insensitive and read-only.
            stmt = con.prepareStatement(sqlToExecute, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            if (sqlWhere != null) {
                // The where values are bound only when a where clause was added, because otherwise
                // the text has no placeholders for them. doBindRowLoadVariables runs in either
                // case, after the where values.
                doBindVariables(stmt, sc);
            }

            doBindRowLoadVariables(stmt, sc);

            rs = stmt.executeQuery();
            al = new ArrayList<>();
            // For a count select, the first column of the first row is returned as the single Long
            // element. If such a query gives no row, the loop below also finds none and the list
            // is empty.
            if (isCountSelect(sc) && rs.next()) {
                al.add((rs.getLong(1)));
                return al;
            }
            while (rs.next()) {
                index = 1;
                // JDBC getLong and getInt return 0 for SQL NULL. For example, a bundle without a
                // customer gets 0 for CUSTOMERNUMBER at column 22, and one without a distribution
                // point gets 0 at columns 24 and 25.
                UniqueBundleDTO uniquebundle = new UniqueBundleDTO(rs.getLong(index++), rs.getLong(index++),
                                rs.getTimestamp(index++), rs.getLong(index++), rs.getString(index++), rs.getDate(index++), rs.getString(index++),
                                rs.getInt(index++), rs.getInt(index++), rs.getDate(index++), rs.getLong(index++),
                                rs.getString(index++), rs.getString(index++), rs.getString(index++), rs.getString(index++), rs.getString(index++),
                                rs.getString(index++), rs.getString(index++), rs.getLong(index++), rs.getString(index++), rs.getString(index++),
                                rs.getLong(index++), rs.getString(index++), rs.getLong(index++), rs.getLong(index++), rs.getString(index++));
                if (!al.add(uniquebundle))
                    break;
            }
        } catch (Exception e) {
            // If the handler returns instead of throwing, the method goes on to return al. al is
            // still null when the failure happened before the list was created, and holds a
            // partial list when it happened during the loop.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Performance method to simple request all fields
     *
     * @return ArrayList<UniqueBundleDTO>
     * @throws ServerArchipelException
     */
    public ArrayList<UniqueBundleDTO> getCollectionPerf(SelectionCriteria sc) throws ServerArchipelException {

        // Does the same mapping as dynamicGetCollection, but runs getSQLSelectAllPerf directly:
        // there is no count path, no prepareDynamicSql step and no row-load binding. The list is
        // created before the try block, so an empty result, or a handled failure, gives an empty
        // or partial list and never null.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<UniqueBundleDTO> list = new ArrayList<UniqueBundleDTO>();
        int index = 1;

        try {
            String sqlStatement = getSQLSelectAllPerf();

            // The markers are handled as in dynamicGetCollection: each is turned into a fixed
            // predicate and removed from the caller's SelectionCriteria before getSQLWhere runs.
            if (sc != null && sc.getConditionForField("in_production") != null) {
                sqlStatement += " AND nvl(A.OUTSCANDATE, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy') ";
                sc.removeCondition(sc.getConditionForField("in_production"));
            }

            if (sc != null && sc.getConditionForField("general") != null) {
                sqlStatement += " AND nvl(A.CUSTOMER_LINK_ID, 0) = 0 ";
                sc.removeCondition(sc.getConditionForField("general"));
            }

            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                index = 1;
                // These reads follow the same 26 column positions as in dynamicGetCollection,
                // because getSQLSelectAllPerf lists the same columns in the same order, just
                // without aliases.
                UniqueBundleDTO uniquebundle = new UniqueBundleDTO(rs.getLong(index++), rs.getLong(index++),
                                rs.getTimestamp(index++), rs.getLong(index++), rs.getString(index++), rs.getDate(index++), rs.getString(index++),
                                rs.getInt(index++), rs.getInt(index++), rs.getDate(index++), rs.getLong(index++),
                                rs.getString(index++), rs.getString(index++), rs.getString(index++), rs.getString(index++), rs.getString(index++),
                                rs.getString(index++), rs.getString(index++), rs.getLong(index++), rs.getString(index++), rs.getString(index++),
                                rs.getLong(index++), rs.getString(index++), rs.getLong(index++), rs.getLong(index++), rs.getString(index++));
                if (!list.add(uniquebundle))
                    break;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return list;

    }

    /** {@inheritDoc} */
    @Override
    public ArrayList<UniqueBundle> getCollection(SelectionCriteria sc) throws ServerArchipelException {

        // Builds full UniqueBundle domain objects from the 35 columns of getSQLSelectAll. Columns
        // 1 to 24 have the same layout as the single-record LOAD statement, and columns 25 to 35
        // add codes and descriptions for the current language. Only SQLException is caught, so
        // runtime exceptions raised while mapping reach the caller.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<UniqueBundle> list = new ArrayList<UniqueBundle>();

        try {
            // getSQLSelectAll outer joins FINISHINGMETHOD, so bundles without a finishing method
            // are returned as well. The reader checks for null to handle them.
            String sqlStatement = getSQLSelectAll();

            // The marker conditions are turned into SQL and removed from sc here too, before the
            // where clause is built.
            if (sc != null && sc.getConditionForField("in_production") != null) {
                sqlStatement += " AND nvl(A.OUTSCANDATE, to_date('01/01/0001','dd/mm/yyyy')) = to_date('01/01/0001','dd/mm/yyyy') ";
                sc.removeCondition(sc.getConditionForField("in_production"));
            }

            if (sc != null && sc.getConditionForField("general") != null) {
                sqlStatement += " AND nvl(A.CUSTOMER_LINK_ID, 0) = 0 ";
                sc.removeCondition(sc.getConditionForField("general"));
            }

            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            // A plain forward-only statement is enough, because the rows are read once in order.
            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();

            while (rs.next()) {

                // Column 1 is the bundle id and goes to the constructor. Each reference column
                // after it is read with getLong and then checked with wasNull, because getLong
                // gives 0 for NULL and would otherwise create a link object with id 0.
                int index = 1;
                UniqueBundle uniquebundle = new UniqueBundle(rs.getLong(index++));

                long id = rs.getLong(index++);

                if (rs.wasNull()) {
                    uniquebundle.setBusinessUnit(null);
                } else {
                    uniquebundle.setBusinessUnit(new BusinessUnit(id));
                }
                uniquebundle.setCreationDate(rs.getDate(index++));

                id = rs.getLong(index++);

                if (rs.wasNull()) {
                    uniquebundle.setCustomer(null);
                } else {
                    uniquebundle.setCustomer(new Customer(id));
                }

                id = rs.getLong(index++);

                if (rs.wasNull()) {
                    uniquebundle.setDistributionPoint(null);
                } else {
                    uniquebundle.setDistributionPoint(new DistributionPoint(id));
                }

                id = rs.getLong(index++);

                if (rs.wasNull()) {
                    uniquebundle.setStatus(null);
                } else {
                    uniquebundle.setStatus(new Status(id));
                }

                id = rs.getLong(index++);

                if (rs.wasNull()) {
                    uniquebundle.setStay(null);
                } else {
                    uniquebundle.setStay(new Stay(id));
                }

                id = rs.getLong(index++);

                if (rs.wasNull()) {
                    uniquebundle.setProduct(null);
                } else {
                    uniquebundle.setProduct(new Product(id));
                }

                id = rs.getLong(index++);

                if (rs.wasNull()) {
                    uniquebundle.setSizeDefinition(null);
                } else {
                    uniquebundle.setSizeDefinition(new SizeDefinition(id));
                }

                id = rs.getLong(index++);

                if (rs.wasNull()) {
                    uniquebundle.setFinishingMethod(null);
                } else {
                    uniquebundle.setFinishingMethod(new FinishingMethod(id));
                }
                uniquebundle.setContentsType(rs.getString(index++));
                uniquebundle.setPrimaryID(rs.getString(index++));
                uniquebundle.setQuantity(rs.getInt(index++));
                uniquebundle.setMaxQuantity(rs.getInt(index++));
                uniquebundle.setOutscanDate(rs.getDate(index++));
                uniquebundle.setDeliveryNoteNumber(rs.getLong(index++));
                // CUSTOMEROWNED is stored as a flag string, and only an exact "Y" reads as true.
                // NULL, "N" or any other value gives false.
                uniquebundle.setCustomerOwned("Y".equals(rs.getString(index++)));
                // The creation user is not checked with wasNull, so a NULL BUNDLECREATIONUSER_ID
                // gives a SysUserProfile with id 0, not a null reference.
                uniquebundle.setBundleCreationUser(new SysUserProfile(rs.getLong(index++)));

                id = rs.getLong(index++);

                if (rs.wasNull()) {
                    uniquebundle.setPlantDepartmentMachine(null);
                } else {
                    uniquebundle.setPlantDepartmentMachine(new PlantDepartmentMachine(id));
                }

                id = rs.getLong(index++);

                if (rs.wasNull()) {
                    uniquebundle.setMachineOperator(null);
                } else {
                    uniquebundle.setMachineOperator(new SysUserProfile(id));
                }
                uniquebundle.setNewItem("Y".equals(rs.getString(index++)));
                uniquebundle.setBundleValidated(rs.getShort(index++));
                uniquebundle.setSystemUserID(rs.getLong(index++));
                uniquebundle.setTimestamp(rs.getTimestamp(index++));
                // The product is never null here, because the inner join on PRODUCT_LINK_ID
                // excludes rows where it is NULL. The same holds for the size definition below.
                // Descriptions are attached under the session's current language.
                uniquebundle.getProduct().setCode(rs.getString(index++));
                uniquebundle.getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(),
                                rs.getString(index++)));
                uniquebundle.getSizeDefinition().setCode(rs.getString(index++));
                uniquebundle.getSizeDefinition().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(),
                                rs.getString(index++)));
                // When the finishing method is null, columns 29 and 30 (code and description) are
                // skipped, so the index still points at the status description. For example, index
                // 29 becomes 31 without reading.
                if (uniquebundle.getFinishingMethod() != null) {
                    uniquebundle.getFinishingMethod().setCode(rs.getString(index++));
                    uniquebundle.getFinishingMethod().addDescription(
                                    new DescriptionObject('X', getSession().getCurrentLanguage(),
                                                    rs.getString(index++)));
                } else {
                    index++;
                    index++;
                }
                // Status and stay are dereferenced without a null check. Every row therefore needs
                // a non-null STATUS_ID and STAY_ID, since this query does not join those tables.
                uniquebundle.getStatus().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(),
                                rs.getString(index++)));
                uniquebundle.getStay().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(),
                                rs.getString(index++)));
                // When there is no customer, columns 33 and 34 are skipped so that the short
                // description is still read from column 35.
                if (uniquebundle.getCustomer() != null) {
                    uniquebundle.getCustomer().setNumber(rs.getLong(index++));
                    uniquebundle.getCustomer().setName(rs.getString(index++));
                } else {
                    index++;
                    index++;
                }
                uniquebundle.getProduct().setShortDescription(rs.getString(index++));

                list.add(uniquebundle);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return list;
    }

    /** {@inheritDoc} */
    @Override
    public void loadInfo(PreparedStatement stmt, UniqueBundle po) throws Exception {

        // Binds the id of the passed object to the LOAD statement and fills that object in place,
        // so the caller's reference is the result.
        int index = 1;
        ResultSet rs = null;

        try {
            UniqueBundle uniquebundle = po;
            stmt.setLong(1, uniquebundle.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Reading starts at column 2, because column 1 is the UNIQUEBUNDLE_ID already set
                // on the object. After that, the layout matches columns 2 to 24 of getCollection.
                index = 2;
                long id = rs.getLong(index++);

                if (rs.wasNull()) {
                    uniquebundle.setBusinessUnit(null);
                } else {
                    uniquebundle.setBusinessUnit(new BusinessUnit(id));
                }
                uniquebundle.setCreationDate(rs.getDate(index++));

                id = rs.getLong(index++);

                if (rs.wasNull()) {
                    uniquebundle.setCustomer(null);
                } else {
                    uniquebundle.setCustomer(new Customer(id));
                }

                id = rs.getLong(index++);

                if (rs.wasNull()) {
                    uniquebundle.setDistributionPoint(null);
                } else {
                    uniquebundle.setDistributionPoint(new DistributionPoint(id));
                }

                id = rs.getLong(index++);

                if (rs.wasNull()) {
                    uniquebundle.setStatus(null);
                } else {
                    uniquebundle.setStatus(new Status(id));
                }

                id = rs.getLong(index++);

                if (rs.wasNull()) {
                    uniquebundle.setStay(null);
                } else {
                    uniquebundle.setStay(new Stay(id));
                }

                id = rs.getLong(index++);

                if (rs.wasNull()) {
                    uniquebundle.setProduct(null);
                } else {
                    uniquebundle.setProduct(new Product(id));
                }

                id = rs.getLong(index++);

                if (rs.wasNull()) {
                    uniquebundle.setSizeDefinition(null);
                } else {
                    uniquebundle.setSizeDefinition(new SizeDefinition(id));
                }

                id = rs.getLong(index++);

                if (rs.wasNull()) {
                    uniquebundle.setFinishingMethod(null);
                } else {
                    uniquebundle.setFinishingMethod(new FinishingMethod(id));
                }
                uniquebundle.setContentsType(rs.getString(index++));
                uniquebundle.setPrimaryID(rs.getString(index++));
                uniquebundle.setQuantity(rs.getInt(index++));
                uniquebundle.setMaxQuantity(rs.getInt(index++));
                uniquebundle.setOutscanDate(rs.getDate(index++));
                uniquebundle.setDeliveryNoteNumber(rs.getLong(index++));
                uniquebundle.setCustomerOwned("Y".equals(rs.getString(index++)));
                // As in getCollection, the creation user is always set, and a NULL column gives id
                // 0.
                uniquebundle.setBundleCreationUser(new SysUserProfile(rs.getLong(index++)));

                id = rs.getLong(index++);

                if (rs.wasNull()) {
                    uniquebundle.setPlantDepartmentMachine(null);
                } else {
                    uniquebundle.setPlantDepartmentMachine(new PlantDepartmentMachine(id));
                }

                id = rs.getLong(index++);

                if (rs.wasNull()) {
                    uniquebundle.setMachineOperator(null);
                } else {
                    uniquebundle.setMachineOperator(new SysUserProfile(id));
                }
                uniquebundle.setNewItem("Y".equals(rs.getString(index++)));
                uniquebundle.setBundleValidated(rs.getShort(index++));
                uniquebundle.setSystemUserID(rs.getLong(index++));
                uniquebundle.setTimestamp(rs.getTimestamp(index++));
            } else
                throw new SQLException("", "", 1403);
        } finally {
            // Only the result set is closed here; the statement belongs to the caller that passed
            // it in.
            DbUtils.close(rs);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void loadDetails(UniqueBundle po) throws ServerArchipelException {
        // Expects loadInfo to have run, because it uses the link objects that loadInfo created
        // with only their ids. Customer, finishing method and distribution point are loaded only
        // when present. Product, size definition, status and stay are loaded every time, so these
        // links must be non-null.
        UniqueBundle uniquebundle = po;

        if (uniquebundle.getCustomer() != null) {
            genericLoadInfo(uniquebundle.getCustomer());
        }
        genericLoadInfo(uniquebundle.getProduct());
        genericLoadInfo(uniquebundle.getSizeDefinition());

        if (uniquebundle.getFinishingMethod() != null) {
            genericLoadInfo(uniquebundle.getFinishingMethod());
        }
        genericLoadInfo(uniquebundle.getStatus());
        genericLoadInfo(uniquebundle.getStay());

        if (uniquebundle.getDistributionPoint() != null) {
            genericLoadInfo(uniquebundle.getDistributionPoint());
            // The distribution point must be loaded before its department can be read, and the
            // department before its customer id. The department's customer is then replaced by the
            // minimal customer information from pdCustomer.
            genericLoadInfo(uniquebundle.getDistributionPoint().getDepartment());
            uniquebundle.getDistributionPoint().getDepartment().setCustomer(pdCustomer.getCustomerMinimalInfo(uniquebundle.getDistributionPoint().getDepartment().getCustomer().getID()));
        }
    }

    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
                    throws Exception {

        // The returned id stays 0 for a store, because only the create branch assigns it.
        long id = 0;
        int index = 1;
        UniqueBundle uniquebundle = (UniqueBundle) po;

        // In create mode the new id is bound as parameter 1, so the field parameters shift by one.
        // The insert uses 24 placeholders (id, then 23 fields), and the update binds 23 fields,
        // with the id in the WHERE clause as parameter 24.
        if (createOperation) {
            /** Get next id to create the new UniqueBundle */
            try {
                // The next id comes from getTableNextID on the current transaction's connection.
                // Any failure is wrapped in an SQLException with the localized message, and the
                // cause is kept.
                id = getTableNextID(Transaction.getConnection(), "UNIQUEBUNDLE");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
            }
            // The id is set on the object before the insert runs, so the object keeps it even when
            // executeUpdate fails.
            uniquebundle.setID(id);
            stmt.setLong(index, uniquebundle.getID());
            ++index;
        }

        // Each optional reference is bound as a NUMERIC null when missing. The index is increased
        // after the if/else, so both branches move to the next parameter.
        if (uniquebundle.getBusinessUnit() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, uniquebundle.getBusinessUnit().getID());
        }
        ++index;
        stmt.setDate(index++, uniquebundle.getCreationDate());

        if (uniquebundle.getCustomer() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, uniquebundle.getCustomer().getID());
        }
        ++index;

        if (uniquebundle.getDistributionPoint() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, uniquebundle.getDistributionPoint().getID());
        }
        ++index;

        if (uniquebundle.getStatus() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, uniquebundle.getStatus().getID());
        }
        ++index;

        if (uniquebundle.getStay() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, uniquebundle.getStay().getID());
        }
        ++index;

        if (uniquebundle.getProduct() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, uniquebundle.getProduct().getID());
        }
        ++index;

        if (uniquebundle.getSizeDefinition() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, uniquebundle.getSizeDefinition().getID());
        }
        ++index;

        if (uniquebundle.getFinishingMethod() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, uniquebundle.getFinishingMethod().getID());
        }
        ++index;
        stmt.setString(index++, uniquebundle.getContentsType());
        stmt.setString(index++, uniquebundle.getPrimaryID());
        stmt.setInt(index++, uniquebundle.getQuantity());
        stmt.setInt(index++, uniquebundle.getMaxQuantity());
        stmt.setDate(index++, uniquebundle.getOutscanDate());
        stmt.setLong(index++, uniquebundle.getDeliveryNoteNumber());
        // The booleans are written as "Y" or "N", the values that the readers compare against "Y".
        stmt.setString(index++, uniquebundle.isCustomerOwned() ? "Y" : "N");

        // If no creation user was set, the caller's sysUserID is written in its place. This
        // happens on store as well as on create.
        if (uniquebundle.getBundleCreationUser() == null) {
            stmt.setLong(index++, sysUserID);
        } else {
            stmt.setLong(index++, uniquebundle.getBundleCreationUser().getID());
        }

        if (uniquebundle.getPlantDepartmentMachine() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, uniquebundle.getPlantDepartmentMachine().getID());
        }

        if (uniquebundle.getMachineOperator() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, uniquebundle.getMachineOperator().getID());
        }
        stmt.setString(index++, uniquebundle.isNewItem() ? "Y" : "N");
        stmt.setShort(index++, uniquebundle.getBundleValidated());
        // Every write puts the acting user and the current time into SYSTEMUSER_ID and TIMESTAMP,
        // the columns that the lock statement reads back.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
        // In store mode the last placeholder, number 24, is the WHERE id. The object's own id is
        // bound there.
        if (!createOperation) {
            stmt.setLong(index, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that changes no row raises the same vendor code 1403 as a missing row in
        // loadInfo. An insert's row count is not checked.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", 1403);
        }
        return id;
    }

    /** {@inheritDoc} */

    @Override
    public long create(PreparedStatement stmt, UniqueBundle po, long sysUserId) throws Exception {
        // Create mode: gets a new id, assigns it to po and returns it.
        return createOrStore(stmt, po, sysUserId, true);
    }

    /** {@inheritDoc} */

    @Override
    public void store(PreparedStatement stmt, UniqueBundle po, long sysUserId) throws Exception {
        // Store mode: the return value, always 0, is discarded. A row that no longer exists raises
        // an SQLException.
        createOrStore(stmt, po, sysUserId, false);
    }


    /**
     * The column list is identical, position by position, to fixedColumns in dynamicGetCollection,
     * so both can feed the same 26-argument DTO read. The text embeds the session language id and
     * business unit id, so it is built on each call.
     */
    private String getSQLSelectAllPerf() {
        String sql = " select A.UNIQUEBUNDLE_ID, A.SYSTEMUSER_ID, A.TIMESTAMP, A.BUSINESSUNIT_ID, A.PRIMARYID, "
                + "A.CREATIONDATE, "
                + "A.CONTENTSTYPE, "
                + " A.QUANTITY, A.MAXQUANTITY, A.OUTSCANDATE, A.DELIVERYNOTENUMBER, "
                + " B.CODE, B.SHORTDESCRIPTION, " + getCFsDescriptionSubSelect("B.PRODUCT_ID", "PRODUCT", "" + getSession().getCurrentLanguage().getID()) + ","
                + "C.CODE," + getCFsDescriptionSubSelect("C.SIZEDEFINITION_ID", "SIZEDEFINITION", "" + getSession().getCurrentLanguage().getID()) + ","
                + "D.CODE," + getCFsDescriptionSubSelect("D.FINISHINGMETHOD_ID", "FINISHINGMETHOD", "" + getSession().getCurrentLanguage().getID()) + ","
                + "A.STATUS_ID, " + getCFsDescriptionSubSelect("A.STATUS_ID", "STATUS", "" + getSession().getCurrentLanguage().getID()) + ","
                + getCFsDescriptionSubSelect("A.STAY_ID", "STAY", "" + getSession().getCurrentLanguage().getID()) + ","
                + "E.CUSTOMERNUMBER, E.NAME, "
                + "A.DISTRIBUTIONPOINT_LINK_ID , "
                + "(SELECT C.CUSTOMERNUMBER\n";
        // The two scalar subselects resolve the customer of the bundle's distribution point
        // through DEPARTMENT. Inside them, C and D refer to their own tables.
        sql += "  FROM DISTRIBUTIONPOINT DP, DEPARTMENT D, CUSTOMER C\n"
                + " WHERE A.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID\n"
                + "   AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID\n"
                + "   AND D.CUSTOMER_ID = C.CUSTOMER_ID), ";
        sql += "(SELECT C.NAME\n";
        sql += "  FROM DISTRIBUTIONPOINT DP, DEPARTMENT D, CUSTOMER C\n"
               + " WHERE A.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID\n"
               + "   AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID\n"
               + "   AND D.CUSTOMER_ID = C.CUSTOMER_ID)"
                + " from UNIQUEBUNDLE A LEFT OUTER JOIN CUSTOMER E ON E.CUSTOMER_ID = A.CUSTOMER_LINK_ID LEFT" +
                " OUTER JOIN FINISHINGMETHOD D" +
                " ON A.FINISHINGMETHOD_ID = D.FINISHINGMETHOD_ID, " +
                "      PRODUCT B, SIZEDEFINITION C " +
                "  where A.PRODUCT_LINK_ID = B.PRODUCT_ID AND " +
                "        A.SIZEDEFINITION_LINK_ID = C.SIZEDEFINITION_ID AND " +
                "        A.BUSINESSUNIT_ID = " + getSession().getCurrentBusinessUnit().getID() ;
        return sql;

    }

    /**
     * Produces the 35-column select used by getCollection. The first 24 columns follow
     * getSQLSelectOneRecord, and the joins and the business unit filter match getSQLSelectAllPerf.
     * The criteria where clause is appended after the business unit predicate, which is why
     * callers add it with AND.
     */
    private String getSQLSelectAll() {
        return "select A.UNIQUEBUNDLE_ID, A.BUSINESSUNIT_ID, A.CREATIONDATE, A.CUSTOMER_LINK_ID, "
                + "A.DISTRIBUTIONPOINT_LINK_ID, A.STATUS_ID, A.STAY_ID, A.PRODUCT_LINK_ID, "
                + "A.SIZEDEFINITION_LINK_ID, A.FINISHINGMETHOD_ID, A.CONTENTSTYPE, A.PRIMARYID, A.QUANTITY, "
                + "A.MAXQUANTITY, A.OUTSCANDATE, A.DELIVERYNOTENUMBER,  A.CUSTOMEROWNED, A"
                + ".BUNDLECREATIONUSER_ID, A.PLANTDEPARTMENTMACHINE_ID, A.MACHINEOPERATOR_ID,  A.NEWITEM, A.BUNDLEVALIDATED, "
                + "A.SYSTEMUSER_ID, A.TIMESTAMP, " + "B.CODE, " + getCFsDescriptionSubSelect("B.PRODUCT_ID", "PRODUCT", "" + getSession().getCurrentLanguage().getID()) + ","
                + "C.CODE," + getCFsDescriptionSubSelect("C.SIZEDEFINITION_ID", "SIZEDEFINITION", "" + getSession().getCurrentLanguage().getID()) + "," + "D.CODE," + getCFsDescriptionSubSelect("D.FINISHINGMETHOD_ID", "FINISHINGMETHOD", "" + getSession().getCurrentLanguage().getID()) + "," + getCFsDescriptionSubSelect("A.STATUS_ID", "STATUS", "" + getSession().getCurrentLanguage()
                                .getID())
                + "," + getCFsDescriptionSubSelect("A.STAY_ID", "STAY", "" + getSession().getCurrentLanguage().getID()) + "," + "E.CUSTOMERNUMBER, E.NAME, B.SHORTDESCRIPTION "
                + "from UNIQUEBUNDLE A LEFT OUTER JOIN CUSTOMER E ON E.CUSTOMER_ID = A.CUSTOMER_LINK_ID "
                + "LEFT OUTER JOIN FINISHINGMETHOD D ON A.FINISHINGMETHOD_ID = D.FINISHINGMETHOD_ID, "
                + "PRODUCT B, SIZEDEFINITION C "
                + "where A.PRODUCT_LINK_ID = B.PRODUCT_ID AND "
                + "A.SIZEDEFINITION_LINK_ID = C.SIZEDEFINITION_ID AND "
                + "A.BUSINESSUNIT_ID = " + getSession().getCurrentBusinessUnit().getID();
    }

    /**
     * The 24 columns must stay in the order that loadInfo reads them, starting at column 2.
     */
    private static String getSQLSelectOneRecord() {
        return "select UNIQUEBUNDLE_ID, BUSINESSUNIT_ID, CREATIONDATE, CUSTOMER_LINK_ID, DISTRIBUTIONPOINT_LINK_ID, "
                + "STATUS_ID, STAY_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, CONTENTSTYPE, "
                + "PRIMARYID, QUANTITY, MAXQUANTITY, OUTSCANDATE, DELIVERYNOTENUMBER, CUSTOMEROWNED, "
                + "BUNDLECREATIONUSER_ID, PLANTDEPARTMENTMACHINE_ID, MACHINEOPERATOR_ID, NEWITEM, BUNDLEVALIDATED,  "
                + "SYSTEMUSER_ID, TIMESTAMP from UNIQUEBUNDLE where UNIQUEBUNDLE_ID = ?";
    }

    /**
     * getParams(24) must match the 24 columns listed. createOrStore binds them in that order, with
     * the new id first.
     */
    private static String getSQLInsert() {
        return "insert into UNIQUEBUNDLE (UNIQUEBUNDLE_ID, BUSINESSUNIT_ID, CREATIONDATE, CUSTOMER_LINK_ID, "
                + "DISTRIBUTIONPOINT_LINK_ID, STATUS_ID, STAY_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
                + "FINISHINGMETHOD_ID, CONTENTSTYPE, PRIMARYID, QUANTITY, MAXQUANTITY, OUTSCANDATE, "
                + "DELIVERYNOTENUMBER, CUSTOMEROWNED, BUNDLECREATIONUSER_ID, PLANTDEPARTMENTMACHINE_ID, "
                + "MACHINEOPERATOR_ID, NEWITEM, BUNDLEVALIDATED, SYSTEMUSER_ID, TIMESTAMP ) values ( " + getParams(24) + " )";
    }

    /**
     * Has 23 SET placeholders followed by the WHERE id as placeholder 24. In store mode,
     * createOrStore binds the fields in the same order as for the insert.
     */
    private static String getSQLUpdate() {
        return "update UNIQUEBUNDLE set BUSINESSUNIT_ID = ?, CREATIONDATE = ?, CUSTOMER_LINK_ID = ?, "
                + "DISTRIBUTIONPOINT_LINK_ID = ?, STATUS_ID = ?, STAY_ID = ?, PRODUCT_LINK_ID = ?, "
                + "SIZEDEFINITION_LINK_ID = ?, FINISHINGMETHOD_ID = ?, CONTENTSTYPE = ?, PRIMARYID = ?, "
                + "QUANTITY = ?, MAXQUANTITY = ?, OUTSCANDATE = ?, DELIVERYNOTENUMBER = ?, CUSTOMEROWNED = ?, "
                + "BUNDLECREATIONUSER_ID = ?, PLANTDEPARTMENTMACHINE_ID = ?, MACHINEOPERATOR_ID = ?, "
                + "NEWITEM = ?, BUNDLEVALIDATED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where UNIQUEBUNDLE_ID" +
                " = ? ";
    }

    /**
     * Deletes one row by id. actionsBeforeRemovePO detaches the items before this runs.
     */
    private static String getSQLDelete() {
        return "delete from UNIQUEBUNDLE where UNIQUEBUNDLE_ID = ? ";
    }

    /**
     * FOR UPDATE holds a row lock on the bundle for the rest of the transaction while the two
     * audit columns are returned.
     */
    private static String getLockAndGetUpdateInfo() {
        return "select SYSTEMUSER_ID, TIMESTAMP   from UNIQUEBUNDLE where UNIQUEBUNDLE_ID = ? for update ";
    }

    /** {@inheritDoc} */
    @Override
    public String getDBColumnByProperty(String property) {
        // The names are matched exactly and are case-sensitive. The results use the aliases A to E
        // of the select-all queries, so they are valid only there and not in the LOAD statement. A
        // null property throws NullPointerException at the first equals call, and any unknown name
        // throws IllegalArgumentException.
        if (property.equals("primaryID"))
            return "A.PRIMARYID";
        if (property.equals("creationDate"))
            return "A.CREATIONDATE";
        if (property.equals("contentsType"))
            return "A.CONTENTSTYPE";
        if (property.equals("quantity"))
            return "A.QUANTITY";
        if (property.equals("maxQuantity"))
            return "A.MAXQUANTITY";
        if (property.equals("outscanDate"))
            return "A.OUTSCANDATE";
        if (property.equals("deliveryNoteNumber"))
            return "A.DELIVERYNOTENUMBER";
        if ("Product.code".equals(property))
            return "B.CODE";
        // The property name is "Size.code", not a name built from SizeDefinition; criteria must
        // use this exact string to sort or filter on the size code.
        if ("Size.code".equals(property))
            return "C.CODE";
        if ("FinishingMethod.code".equals(property))
            return "D.CODE";
        if (property.equals("customer"))
            return "A.CUSTOMER_LINK_ID";
        if ("Product.shortDescription".equals(property))
            return "B.SHORTDESCRIPTION";
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    // ---------------------------------------------------------------- METODI
    // CORRELATI ALLA SCANSIONE
    /**
     * Provides the unique bundle object in relation to the in parameter passed business unit and ID code.
     *
     * @param businessUnitID
     *            Contains the business unit for which the unique bundle has to be returned.
     * @param IDCode
     *            Contains the ID code of the unique bundle which has to be found on the passed in business unit.
     * @return UniqueBundle Contains the retrieved information of the unique bundle object in relation to the passed in
     *         business unit and ID code. null is returned if no unique bundle can be found.
     */
    public UniqueBundle getUniqueBundleIDCode(final long businessUnitID, final String IDCode) throws ServerArchipelException {

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        UniqueBundle uniqueBundle = null;

        try {
            // Finds the id by PRIMARYID within the given business unit. Only the first matching
            // row is used.
            final String sqlStatement = "select A.UNIQUEBUNDLE_ID\r\n" +
                    "  from UNIQUEBUNDLE A\r\n" +
                    " where A.PRIMARYID = ?\r\n" +
                    "   and A.BUSINESSUNIT_ID = ?";

            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(sqlStatement);

            stmt.setString(1, IDCode);
            stmt.setLong(2, businessUnitID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                uniqueBundle = new UniqueBundle(rs.getLong(1));
                // The inherited load then fills the rest of the object from its id, through
                // loadInfo.
                this.load(uniqueBundle);
            }

        } catch (Exception ex) {
            // The second argument to the handler differs from the one-argument calls in the update
            // methods. The bundle stays null when the lookup failed before a row was read.
            ExceptionHandlerServer.handle(ex, false);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return uniqueBundle;
    }

    // --------------------------------------------------------------- METODI
    // PER STAMPA
    /**
     * Provides a unique bundle object in relation to the in parameter passed business unit, ID code and language ID
     * information in a faster way than the {@linkplain PDUniqueBundle#getUniqueBundleIDCode
     * PDUniqueBundle.getUniqueBundleIDCode} method. Retrieved information will be used to fill the print template on a
     * pallet scan.
     *
     * @param businessUnitID
     *            Contains the business unit for which the unique bundle has to be returned.
     * @param idCode
     *            Contains the ID code of the unique bundle which has to be found on the passed in business unit.
     * @param languageID
     *            Contains the language ID of the user that has started the current print operation.
     * @param italianLanguageID
     *            Contains the id of the Italian language object.
     * @return UniqueBundle Contains the requested UniqueBundle information. null is returned if no Unique Bundle object
     *         is found.
     */
    public UniqueBundle getUniqueBundleForPrinting(final long businessUnitID, final String idCode, final long languageID, final long italianLanguageID) throws ServerArchipelException {

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        UniqueBundle uniqueBundle = null;
        // index is used first to number the five bind parameters and then, reset to 1, to read the
        // eleven result columns.
        int index = 1;

        try {

            // Output columns: 1 bundle id, 2 product id, 3 product code, 4 product description in
            // languageID, 5 primary id, 6 quantity, 7 timestamp, 8 system user, 9 product group
            // description in languageID, 10 product description in italianLanguageID, 11 finishing
            // method code. A missing description or finishing method gives NULL, not a dropped
            // row.
            final String sqlStatement = "select A.UNIQUEBUNDLE_ID,\r\n" +
                    "       A.PRODUCT_LINK_ID,\r\n" +
                    "       PL.CODE,\r\n" +
                    "       (select PD.DESCRIPTION\r\n" +
                    "          from PRODUCT_LINK_DESC PD\r\n" +
                    "         where PD.PRODUCT_LINK_ID = A.PRODUCT_LINK_ID\r\n" +
                    "           and PD.LANGUAGE_ID = ?),\r\n" +
                    "       A.PRIMARYID,\r\n" +
                    "       A.QUANTITY,\r\n" +
                    "       A.TIMESTAMP,\r\n" +
                    "       A.SYSTEMUSER_ID,\r\n" +
                    "       (select PDD.DESCRIPTION\r\n" +
                    "          from PRODUCTGROUP_DESC PDD\r\n" +
                    "         where PDD.PRODUCTGROUP_ID = PL.PRODUCTGROUP_ID\r\n" +
                    "           and PDD.LANGUAGE_ID = ?),\r\n" +
                    "       (select PD.DESCRIPTION\r\n" +
                    "          from PRODUCT_LINK_DESC PD\r\n" +
                    "         where PD.PRODUCT_LINK_ID = A.PRODUCT_LINK_ID\r\n" +
                    "           and PD.LANGUAGE_ID = ?),\r\n" +
                    "       (select FM.CODE\r\n" +
                    "          from FINISHINGMETHOD FM\r\n" +
                    "         where FM.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID)\r\n" +
                    "  from UNIQUEBUNDLE A, SYSTEMUSER SU, PRODUCT PL\r\n" +
                    " where A.PRIMARYID = ?\r\n" +
                    "   and A.BUSINESSUNIT_ID = ?\r\n" +
                    "   and A.PRODUCT_LINK_ID = PL.PRODUCT_ID";

            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(sqlStatement);

            /* Product description in the passed in language. */
            stmt.setLong(index++, languageID);
            /* Product group description in the passed in language. */
            stmt.setLong(index++, languageID);
            /* Product description in Italian. */
            stmt.setLong(index++, italianLanguageID);
            stmt.setString(index++, idCode);
            // The business unit is the fifth and last placeholder, after the three language ids
            // and the id code.
            stmt.setLong(index, businessUnitID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                index = 1;
                uniqueBundle = new UniqueBundle(rs.getLong(index++));

                // PRODUCT_LINK_ID is never NULL here, because the join on PL.PRODUCT_ID excludes
                // such rows, so the product reference always exists.
                uniqueBundle.setProduct(new Product(rs.getLong(index++)));
                uniqueBundle.getProduct().setCode(rs.getString(index++));
                uniqueBundle.getProduct().addDescription(
                                new DescriptionObject('X', new Language(languageID), rs.getString(index++)));

                uniqueBundle.setPrimaryID(rs.getString(index++));
                uniqueBundle.setQuantity(rs.getInt(index++));
                uniqueBundle.setTimestamp(rs.getTimestamp(index++));
                uniqueBundle.setSystemUserID(rs.getLong(index++));
                uniqueBundle.setBusinessUnit(new BusinessUnit(businessUnitID));

                // The product group is created without an id. It holds only the description text
                // that the print template needs.
                uniqueBundle.getProduct().setProductGroup(new ProductGroup());

                uniqueBundle.getProduct().getProductGroup().addDescription(
                                new DescriptionObject('X', new Language(languageID), rs.getString(index++)));

                // A second description is added to the same product, under the Italian language
                // object, so that the template can show both.
                uniqueBundle.getProduct().addDescription(
                                new DescriptionObject('X', new Language(italianLanguageID), rs.getString(index++)));

                // A FinishingMethod object is created every time. Its code is null when the bundle
                // has no finishing method, so print code can read getFinishingMethod() without a
                // null check.
                uniqueBundle.setFinishingMethod(new FinishingMethod());
                uniqueBundle.getFinishingMethod().setCode(rs.getString(index));
            }

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, false);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return uniqueBundle;
    }

    /**
     * Puts the new packing note number on all the unique bundles on which the old one was put.
     *
     * @param oldPackingnoteNr
     *            Contains the packing note number which has to be replaced on all the unique bundles.
     * @param newPackingnoteNr
     *            Contains the new packing note number which has to be put on all the unique bundles.
     */

    public void updateDeliveryNoteNumberOnUniqueBundles(final long oldPackingnoteNr, final long newPackingnoteNr) throws ServerArchipelException {
        Connection con = null;
        PreparedStatement stmt = null;

        try {
            con = Transaction.getConnection();

            // Matches on delivery note number alone, with no business unit filter, and changes
            // neither SYSTEMUSER_ID nor TIMESTAMP. When no bundle holds the old number, nothing
            // changes.
            final String sqlStatement = "UPDATE UNIQUEBUNDLE UB SET UB.DELIVERYNOTENUMBER = ? WHERE UB" +
                    ".DELIVERYNOTENUMBER = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, newPackingnoteNr);
            stmt.setLong(2, oldPackingnoteNr);

            stmt.executeUpdate();

        } catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Returns all the necessary information to print the sticker on a unique bundle.
     *
     * @param uniqueBundleID
     *            Contains the id of the unique bundle for which the information has to be retrieved.
     * @return uniqueBundle Contains the unique bundle on which the sticker has to be printed.
     */
    public UniqueBundle getUniqueBundleForPrintingBundleSticker(final long uniqueBundleID) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        UniqueBundle uniqueBundle = null;

        try {

            // Reads only the business unit and primary id, which is all that the bundle sticker
            // needs. Every other field of the returned object stays at its default.
            final String sqlStatement = "select UB.BUSINESSUNIT_ID, UB.PRIMARYID\r\n" +
                    "  from UNIQUEBUNDLE UB\r\n" +
                    " where UB.UNIQUEBUNDLE_ID = ?";

            stmt = conn.prepareStatement(sqlStatement);

            stmt.setLong(1, uniqueBundleID);

            rs = stmt.executeQuery();

            // No matching row leaves uniqueBundle null. That is also the result when the handler
            // absorbs a failure.
            if (rs.next()) {
                int index = 1;
                uniqueBundle = new UniqueBundle(uniqueBundleID);

                uniqueBundle.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
                uniqueBundle.setPrimaryID(rs.getString(index));
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, false);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return uniqueBundle;

    }

    /**
     * Sets the new quantity, update timestamp of the current validation and the bundle validation flag to 1.
     *
     * @param uniqueBundleID
     *            Contains the id of the unique bundle for which the new quantity has to be updated.
     * @param newBundleQuantity
     *            Contains the newly determined quantity.
     */
    public void updateValidatedUniqueBundle(final long uniqueBundleID, final int newBundleQuantity) throws ServerArchipelException {

        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            // Writes the new quantity and the validated flag as a fixed 1, together with the
            // acting user and time. A missing id updates no row and causes no error.
            final String sqlStatement = "update UNIQUEBUNDLE UB\r\n" +
                    "   set UB.QUANTITY        = ?,\r\n" +
                    "       UB.BUNDLEVALIDATED = ?,\r\n" +
                    "       UB.SYSTEMUSER_ID   = ?,\r\n" +
                    "       UB.TIMESTAMP       = ?\r\n" +
                    " where UB.UNIQUEBUNDLE_ID = ?";

            stmt = conn.prepareStatement(sqlStatement);

            int index = 1;

            stmt.setInt(index++, newBundleQuantity);
            stmt.setShort(index++, (short) 1);
            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setLong(index, uniqueBundleID);

            stmt.executeUpdate();

        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Checks if the product, size and (when present) finishing method of the unique bundle are marked as customer
     * related (CUSTOMERRELATED = Y) in the product list of the given customer, for the current date.
     *
     * @param uniqueBundle
     *            Contains the unique bundle for which the customer relation has to be checked.
     * @param customerID
     *            Contains the customer ID for which the relation has to be checked.
     * @return boolean When true is returned this means that the customer is related to this product/sizedefinition on
     *         this moment. When false is returned the customer is not related.
     */

    public boolean isCustomerRelatedBundle(final UniqueBundle uniqueBundle, final long customerID) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            // The finishing method predicate is added only when the bundle has one, so the
            // statement has either five or six placeholders. Without a finishing method, a
            // customer row for any finishing method or none can match.
            final String sqlStatement = "select PLPC.CUSTOMERRELATED\r\n" +
                    "  from PRODUCTLISTPERCUSTOMER PLPC\r\n" +
                    " where PLPC.CUSTOMER_ID = ?\r\n" +
                    "   and PLPC.PRODUCT_ID = ?\r\n" +
                    "   and PLPC.SIZEDEFINITION_ID = ?\r\n" +
                    (uniqueBundle.getFinishingMethod() != null ? "   and PLPC.FINISHINGMETHOD_ID = ?\r\n" : "") +
                    "   and TRUNC(PLPC.DATEACTIVE) <= TRUNC(?)\r\n" +
                    "   and TRUNC(PLPC.DATEINACTIVE) > TRUNC(?)";

            stmt = conn.prepareStatement(sqlStatement);

            int index = 1;

            stmt.setLong(index++, customerID);
            // The product and size definition must be set on the bundle, because their ids are
            // read without a null check.
            stmt.setLong(index++, uniqueBundle.getProduct().getID());
            stmt.setLong(index++, uniqueBundle.getSizeDefinition().getID());

            // The finishing method id is bound only under the same condition that added its
            // predicate. This keeps the two date parameters at positions 5 and 6, or at 4 and 5
            // when there is no finishing method.
            if (uniqueBundle.getFinishingMethod() != null) {
                stmt.setLong(index++, uniqueBundle.getFinishingMethod().getID());
            }

            stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));

            rs = stmt.executeQuery();

            // Only the first matching row is checked. No row, a value other than "Y", or a handled
            // exception all give false.
            if (!rs.next()) {
                return false;
            }

            return "Y".equals(rs.getString(1));

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, false);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Sets the stay with the provided stay number on all unique bundles linked to the provided container.
     *
     * @param containerID
     *            Contains the id of the container for which the related unique bundle stay numbers have to be updated.
     * @param stayNumber
     *            Contains the new stay number which has to be put on all the related unique bundles linked to the
     *            provided container.
     */
    public void updateStayForUniqueBundlesLinkedToContainer(final long containerID, final int stayNumber) throws ServerArchipelException {
        Connection con = null;
        PreparedStatement stmt = null;
        int index = 1;

        try {
            con = Transaction.getConnection();

            // All bundles listed in CONTAINERCONTENTBUNDLE for the container get the same stay in
            // one statement, stamped with the session user and the current time.
            final String sqlStatement = "update UNIQUEBUNDLE UB \r\n" +
                    "   set UB.STAY_ID = ?, UB.SYSTEMUSER_ID = ?, UB.TIMESTAMP = ? \r\n" +
                    " where UB.UNIQUEBUNDLE_ID in (select CCB.UNIQUEBUNDLE_ID \r\n" +
                    "                                from CONTAINERCONTENTBUNDLE CCB \r\n" +
                    "                               where CCB.CONTAINER_ID = ?)";

            stmt = con.prepareStatement(sqlStatement);

            // The stay number is turned into a stay id through appServerCache.getStayID, using the
            // JVM default locale rather than the session locale used elsewhere in this class.
            stmt.setLong(index++, appServerCache.getStayID(4, stayNumber, Locale.getDefault()));
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));

            stmt.setLong(index, containerID);

            stmt.executeUpdate();

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Updates the status of all unique bundles linked to the passed in packingnote number. Also the stay and the
     * outscan date are set.
     *
     * @param packingnoteNumber
     *            Contains the number of the packing note on which all unique bundles have to be scanned out.
     */

    public void updateUniqueBundlesOnProcessedDeliveryNote(final long packingnoteNumber) throws ServerArchipelException {
        Connection con = null;
        PreparedStatement stmt = null;

        try {

            con = Transaction.getConnection();

            // The four status ids and the stay id are looked up before the SQL is built, because
            // they are put into the text as numeric literals rather than bound.
            final long statusUniqueBundleScannedOut = appServerCache.getStatusID("BN", "20", getSession().getLocale());

            /*
             * When a unique bundle with one of the given statuses has to be sent out on a delivery note the status has
             * to stay the same otherwise the current status of the unique bundle has to be replaced with the
             * scanned-out status.
             */

            final long statusUniqueBundleRag = appServerCache.getStatusID("BN", "16", getSession().getLocale());
            // Together with the rag status above, these three statuses form the NOT IN list that
            // keeps a bundle's status when it is shipped.
            final long statusUniqueBundleRepair = appServerCache.getStatusID("BN", "12", getSession().getLocale());
            final long statusUniqueBundleRewash = appServerCache.getStatusID("BN", "14", getSession().getLocale());

            /* The stay for all unique bundles is at customer */
            final long stayUniqueBundleAtCustomer = appServerCache.getStayID(4, 20, getSession().getLocale());

            // For each bundle on the delivery note, the status becomes the scanned-out status
            // unless it is one of the three kept statuses. The stay is set to at customer and
            // OUTSCANDATE to today. A NULL STATUS_ID makes NOT IN unknown, so that row keeps NULL.
            // SYSTEMUSER_ID and TIMESTAMP are not changed.
            final String sqlStatement = "update UNIQUEBUNDLE UB\n" +
                    "set UB.STATUS_ID = case when UB.STATUS_ID not in ("
                    + statusUniqueBundleRag + "," + statusUniqueBundleRepair + "," + statusUniqueBundleRewash
                    + ")\n" +
                    "then " + statusUniqueBundleScannedOut + " else UB.STATUS_ID end,\n" +
                    "UB.STAY_ID = " + stayUniqueBundleAtCustomer + ",\n"
                    +
                    "UB.OUTSCANDATE = ?\n" + "where UB.DELIVERYNOTENUMBER = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int i = 1;
            // A java.sql.Date with today's date and no time part is bound for OUTSCANDATE, and the
            // packing note number is bound as the second parameter.
            stmt.setDate(i++, Date.valueOf(LocalDate.now()));
            stmt.setLong(i, packingnoteNumber);

            stmt.executeUpdate();

        } catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Checks on which date the last unique bundle has been linked to the container. If no unique bundle is already
     * linked to the container the current date is returned.
     *
     * @param containerID
     *            Contains the id of which the last linked date of an unique bundle has to be determined.
     * @return date Contains the last date on which an unique bundle has been added on the container. If no unique bundle
     *         is found the current date is returned.
     */

    public Date getDateOfLastBundleAddedOnContainer(final long containerID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            // MAX without GROUP BY always returns exactly one row, and NVL turns an empty
            // container into today's date. Both sides are truncated to a day, so the time of the
            // last link is dropped. For example, a bundle linked at 16:45 on the 3rd gives the
            // 3rd.
            final String sqlStatement = "select NVL(max(TRUNC(CCB.CREATIONTIMESTAMP)), TRUNC(?))\n" +
                    "  from CONTAINERCONTENTBUNDLE CCB\n" +
                    " where CCB.CONTAINER_ID = ?";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setLong(index, containerID);

            rs = stmt.executeQuery();

            // Because the aggregate always yields a row, this null return happens only if the
            // driver returns no row at all. A handled SQL error also ends in null.
            if (!rs.next()) {
                return null;
            }

            return rs.getDate(1);

        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return null;
    }

    /**
     * Replaces the delivery note number on all the related unique bundles.
     *
     * @param containerID
     *            Contains the id of the container on which all the related unique bundles have the packing note number
     *            to replace.
     * @param packingNoteNumber
     *            Contains the new packing note number which has to be put on all the unique bundles.
     */

    public void connectBundlesToPN(final long containerID, final long packingNoteNumber) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {

            // Every bundle in the container gets the packing note number, and the session user and
            // current time are stamped on each.
            final String sqlStatement = "update UNIQUEBUNDLE UB\n" +
                    "   set UB.DELIVERYNOTENUMBER = ?,\n" +
                    "       UB.SYSTEMUSER_ID = ?,\n" +
                    "       UB.TIMESTAMP = ?\n" +
                    " where UB.UNIQUEBUNDLE_ID in\n" +
                    "       (select CCB.UNIQUEBUNDLE_ID\n" +
                    "          from CONTAINERCONTENTBUNDLE CCB\n" +
                    "         where CCB.CONTAINER_ID = ?)";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            // The parameter order is packing note, user, time, and then the container id used by
            // the subselect.
            stmt.setLong(index++, packingNoteNumber);
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setLong(index, containerID);

            stmt.executeUpdate();

        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Returns a unique bundle with basic information. This is the most information which is needed on the ScannedITem.
     *
     * When a unique bundle is not found null is returned.
     *
     * @param idCode
     *            Contains the id code of the unique bundle which has to be retrieved.
     * @return UniqueBundle Contains the retrieved unique bundle. Null is returned when non is found.
     */
    public UniqueBundle getUniqueBundleByIDCode(final String idCode) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        UniqueBundle uniqueBundle = null;

        try {

            // The inner joins on STATUS, STAY, BUSINESSUNIT, PRODUCT, PRODUCTGROUP and
            // SIZEDEFINITION mean that a bundle missing any of these references is not found, and
            // null is returned. Descriptions, the finishing method and the customer are outer
            // joins, so they may be NULL. The query returns 32 columns, read in order below.
            final String sqlStatement = "" +
                    "\tselect UB.UNIQUEBUNDLE_ID,\n" +
                    "      UB.BUSINESSUNIT_ID,\n" +
                    "      BU.CODE,\n" +
                    "      P.PRODUCT_ID,\n" +
                    "      P.CODE,\n" +
                    "      PD.DESCRIPTION,\n" +
                    "      PG.PRODUCTGROUP_ID,\n" +
                    "      SDEF.SIZEDEFINITION_ID,\n" +
                    "      SDEF.CODE,\n" +
                    "      SDEFD.DESCRIPTION,\n" +
                    "      FM.FINISHINGMETHOD_ID,\n" +
                    "      FM.CODE,\n" +
                    "      FMD.DESCRIPTION,\n" +
                    "      UB.CUSTOMER_LINK_ID,\n" +
                    "      CST.NAME,\n" +
                    "      UB.DISTRIBUTIONPOINT_LINK_ID,\n" +
                    "      UB.QUANTITY,\n" +
                    "      UB.MAXQUANTITY,\n" +
                    "      UB.CUSTOMEROWNED,\n" +
                    "      UB.STATUS_ID,\n" +
                    "      S.CODE,\n" +
                    "      S.STATUSTYPE,\n" +
                    "      SD.DESCRIPTION,\n" +
                    "      UB.STAY_ID,\n" +
                    "      ST.STAYTYPE,\n" +
                    "      ST.STAYNR,\n" +
                    "      (select DECODE(PS.THEORETICALWEIGHT,\n" +
                    "                     0,\n" +
                    "                     PR.THEORETICALWEIGHT,\n" +
                    "                     PS.THEORETICALWEIGHT)\n" +
                    "         from PRODUCT PR, PRODUCTSIZE PS\n" +
                    "        where PR.PRODUCT_ID = UB.PRODUCT_LINK_ID\n" +
                    "          and PS.PRODUCT_ID = PR.PRODUCT_ID\n" +
                    "          and PS.SIZEDEFINITION_ID = UB.SIZEDEFINITION_LINK_ID) THEOW,\n" +
                    "      UB.BUNDLEVALIDATED,\n" +
                    "      UB.OUTSCANDATE,\n" +
                    "      UB.DELIVERYNOTENUMBER,\n" +
                    "      UB.CONTENTSTYPE,\n" +
                    "      UB.NEWITEM\n" +
                    " from UNIQUEBUNDLE UB\n" +
                    " join STATUS S\n" +
                    "   on S.STATUS_ID = UB.STATUS_ID\n" +
                    " left outer join STATUS_DESC SD\n" +
                    "   on S.STATUS_ID = SD.STATUS_ID\n" +
                    "  and SD.LANGUAGE_ID = ?\n" +
                    " join STAY ST\n" +
                    "   on ST.STAY_ID = UB.STAY_ID\n" +
                    " join BUSINESSUNIT BU\n" +
                    "   on BU.BUSINESSUNIT_ID = UB.BUSINESSUNIT_ID\n" +
                    " join PRODUCT P\n" +
                    "   on UB.PRODUCT_LINK_ID = P.PRODUCT_ID\n" +
                    " join PRODUCTGROUP PG\n" +
                    "   on PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID\n" +
                    " left outer join PRODUCT_DESC PD\n" +
                    "   on PD.PRODUCT_ID = P.PRODUCT_ID\n" +
                    "  and PD.LANGUAGE_ID = ?\n" +
                    " join SIZEDEFINITION SDEF\n" +
                    "   on UB.SIZEDEFINITION_LINK_ID = SDEF.SIZEDEFINITION_ID\n" +
                    " left outer join SIZEDEFINITION_DESC SDEFD\n" +
                    "   on SDEF.SIZEDEFINITION_ID = SDEFD.SIZEDEFINITION_ID\n" +
                    "  and SDEFD.LANGUAGE_ID = ?\n" +
                    " left outer join FINISHINGMETHOD FM\n" +
                    "   on UB.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID\n" +
                    " left outer join FINISHINGMETHOD_DESC FMD\n" +
                    "   on FM.FINISHINGMETHOD_ID = FMD.FINISHINGMETHOD_ID\n" +
                    "  and FMD.LANGUAGE_ID = ?\n" +
                    " left outer join CUSTOMER CST\n" +
                    "   on CST.CUSTOMER_ID = UB.CUSTOMER_LINK_ID\n" +
                    "where UB.PRIMARYID = ?\n" +
                    "  and UB.BUSINESSUNIT_ID = ?\n";

            stmt = conn.prepareStatement(sqlStatement);
            int index = 1;

            // The same language id is bound to all four description joins: status, product, size
            // definition and finishing method. The business unit also comes from the session, not
            // from a parameter.
            Language currentLanguage = getSession().getCurrentLanguage();
            stmt.setLong(index++, currentLanguage.getID());
            stmt.setLong(index++, currentLanguage.getID());
            stmt.setLong(index++, currentLanguage.getID());
            stmt.setLong(index++, currentLanguage.getID());
            stmt.setString(index++, idCode);
            stmt.setLong(index, getSession().getCurrentBusinessUnit().getID());

            rs = stmt.executeQuery();

            if (rs.next()) {
                index = 1;

                uniqueBundle = new UniqueBundle(rs.getLong(index++));
                // The primary id is taken from the argument instead of being read back, since the
                // WHERE clause ensures it matches.
                uniqueBundle.setPrimaryID(idCode);

                uniqueBundle.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
                uniqueBundle.getBusinessUnit().setCode(rs.getString(index++));

                final Product product = new Product(rs.getLong(index++));
                product.setCode(rs.getString(index++));
                product.setDescription(rs.getString(index++));
                product.setProductGroup(new ProductGroup(rs.getLong(index++)));
                uniqueBundle.setProduct(product);

                final SizeDefinition sizeDefinition = new SizeDefinition(rs.getLong(index++));
                sizeDefinition.setCode(rs.getString(index++));
                sizeDefinition.setAllDescriptions(currentLanguage, rs.getString(index++));
                uniqueBundle.setSizeDefinition(sizeDefinition);

                // With no finishing method, its code and description columns are skipped. For
                // example, index 12 becomes 14, so the customer link is still read from column 14.
                long id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    final FinishingMethod finishingMethod = new FinishingMethod(id);
                    finishingMethod.setCode(rs.getString(index++));
                    finishingMethod.setAllDescriptions(currentLanguage, rs.getString(index++));
                    uniqueBundle.setFinishingMethod(finishingMethod);
                } else {
                    index += 2;
                }

                // With no customer, the name column is skipped so the distribution point link is
                // read from column 16. No skip is needed for the distribution point, since it uses
                // only its id column.
                id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    uniqueBundle.setCustomer(new Customer(id));
                    uniqueBundle.getCustomer().setName(rs.getString(index++));
                } else {
                    ++index;
                }

                id = rs.getLong(index++);
                if (!rs.wasNull()) {
                    uniqueBundle.setDistributionPoint(new DistributionPoint(id));
                }

                uniqueBundle.setQuantity(rs.getInt(index++));
                uniqueBundle.setMaxQuantity(rs.getInt(index++));
                uniqueBundle.setCustomerOwned("Y".equals(rs.getString(index++)));

                // Status and stay are read without wasNull checks, because their inner joins
                // ensure that both ids are present.
                uniqueBundle.setStatus(new Status(rs.getLong(index++)));
                uniqueBundle.getStatus().setCode(rs.getString(index++));
                uniqueBundle.getStatus().setStatusType(rs.getString(index++));
                uniqueBundle.getStatus().setDescription(rs.getString(index++));

                uniqueBundle.setStay(new Stay(rs.getLong(index++)));
                uniqueBundle.getStay().setStayType(rs.getShort(index++));
                uniqueBundle.getStay().setStayNr(rs.getInt(index++));

                // The theoretical weight is stored on the product, not on the bundle.
                uniqueBundle.getProduct().setTheoreticalWeight(rs.getDouble(index++));

                uniqueBundle.setBundleValidated(rs.getShort(index++));
                uniqueBundle.setOutscanDate(rs.getDate(index++));
                uniqueBundle.setDeliveryNoteNumber(rs.getLong(index++));
                uniqueBundle.setContentsType(rs.getString(index++));
                // The last column, NEWITEM at position 32, is read without moving index, because
                // nothing follows it.
                uniqueBundle.setNewItem("Y".equals(rs.getString(index)));
            }

        } catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex, true);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return uniqueBundle;
    }

    /**
     * Unlinks the unique bundle from its packing note by clearing the delivery note number and the distribution point.
     *
     * @param uniqueBundleID
     *            Contains the ID of the unique bundle to be removed from the packing note.
     */

    public void unlinkUniqueBundleFromPackingNote(final long uniqueBundleID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {

            // Clears both the delivery note number and the distribution point, so the bundle no
            // longer belongs to any packing note or delivery target, and stamps the current user
            // and time. A missing id updates no row and causes no error.
            final String sqlStatement = "update UNIQUEBUNDLE UB\n" +
                    "   set UB.DELIVERYNOTENUMBER        = null,\n" +
                    "       UB.DISTRIBUTIONPOINT_LINK_ID = null,\n" +
                    "       UB.SYSTEMUSER_ID             = ?,\n" +
                    "       UB.TIMESTAMP                 = ?\n" +
                    " where UB.UNIQUEBUNDLE_ID = ?";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setLong(index, uniqueBundleID);

            stmt.executeUpdate();

        } catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

}
