/*
 * Maps rows of INVOICELINEEXTRAINFO, one per invoice line and keyed by INVOICELINE_ID, to
 * InvoiceLineExtraInfo objects and back, and runs bulk SQL for line tax. The constructor builds
 * the insert, update, delete and single-row select from TABLE_FIELDS, and the create, store and
 * loadInfo overrides bind against those statements through createOrStore and
 * loadInvoiceLineExtraInfo, which share that column order. The remaining methods build their own
 * SQL on the connection from Transaction.getConnection. They pass exceptions to
 * ExceptionHandlerServer.handle and close statements and result sets in finally blocks.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineExtraInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.TransactionDTO;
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
public class PDInvoiceLineExtraInfo extends PersistenceDelegate<InvoiceLineExtraInfo> {

    public PDInvoiceLineExtraInfo() {
        // The column order here is the contract for every statement below: INVOICELINE_ID comes
        // first, so getCollection reads it from column 1, loadInvoiceLineExtraInfo starts at
        // column 2, and createOrStore binds values in this same order. It must be assigned before
        // the getSQL calls, which read it.
        TABLE_FIELDS =
            "INVOICELINE_ID, TOTALTAXPERCENTAGE, TOTALTAX, TAXAREAID, TAXAREAID2, GENERALPRICELIST_ID, PRICELISTTYPE, SYSTEMUSER_ID, TIMESTAMP";
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
    }

    @Override
    public ArrayList<InvoiceLineExtraInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement;
        String sqlWhere;
        ArrayList<InvoiceLineExtraInfo> al = null;

        try {
            /* El sqlStatement lo obtiene del método getSQLSelectAll del PDInvoiceLineExtraInfo */
            sqlStatement = getSQLSelectAll();
            sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

            stmt = con.prepareStatement(sqlStatement);

            // Variables are bound only when a where clause was added, since the base select has no
            // placeholders.
            if (sqlWhere != null)
                doBindVariables(stmt, sc);

            rs = stmt.executeQuery();
            // The fetch size only sets the list's starting capacity; the list still grows for
            // every row read.
            al = new ArrayList<>(rs.getFetchSize());

            while (rs.next()) {
                InvoiceLineExtraInfo invoicelineextrainfo = new InvoiceLineExtraInfo(rs.getLong(1));

                loadInvoiceLineExtraInfo(rs, 2, invoicelineextrainfo);
                /* El ID es el columindex 1 */
                al.add(invoicelineextrainfo);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, InvoiceLineExtraInfo invoicelineextrainfo) throws SQLException {
        ResultSet rs = null;
        int index;

        // A null object is left unloaded and the statement is not executed.
        if (invoicelineextrainfo == null)
            return;

        try {
            index = 1;
            /* Assign the key to the first parameter of the prepared statement */
            stmt.setLong(index++, invoicelineextrainfo.getID());

            /* Execute the query select one record that was provided by the extended class */
            rs = stmt.executeQuery();
            // A missing row raises an SQLException with vendor code 1403 rather than leaving the
            // object partly filled.
            if (!rs.next())
                /* If there's no such row, throw a SQL Exception */
                throw new SQLException("", "", 1403);

            // Column 1 is the key already held by the object, so field loading starts at 2.
            loadInvoiceLineExtraInfo(rs, 2, invoicelineextrainfo);
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Reads the eight non-key columns in TABLE_FIELDS order starting at index and returns the
     * index of the last one read, not the next free one: starting at 2, the columns land on 2
     * through 9 and 9 is returned. NULL numeric columns come back as 0 from getDouble, getInt and
     * getLong, except the price list id handled below.
     */
    public int loadInvoiceLineExtraInfo(ResultSet rs, int index, InvoiceLineExtraInfo invoiceLineExtraInfo)
        throws SQLException {
        /* TOTALTAXPERCENTAGE java.lang.Double */
        invoiceLineExtraInfo.setTotalTaxPercentage(rs.getDouble(index++));
        /* TOTALTAX java.lang.Double */
        invoiceLineExtraInfo.setTotalTax(rs.getDouble(index++));
        /* TAXAREAID java.lang.String */
        invoiceLineExtraInfo.setTaxAreaId(rs.getString(index++));
        /* TAXAREAID2 java.lang.String */
        invoiceLineExtraInfo.setTaxAreaId2(rs.getString(index++));
        /* GENERALPRICELIST_ID java.lang.Long */
        invoiceLineExtraInfo.setGeneralPriceListId(rs.getLong(index++));
        // A NULL price list id is kept as -1, which createOrStore turns back into NULL because it
        // only binds values above 0.
        if (rs.wasNull())
            invoiceLineExtraInfo.setGeneralPriceListId(-1L);
        /* PRICELISTTYPE int */
        invoiceLineExtraInfo.setPriceListType(rs.getInt(index++));
        /* SYSTEMUSER_ID java.lang.Long */
        invoiceLineExtraInfo.setSystemUserID(rs.getLong(index++));
        /* TIMESTAMP java.sql.Timestamp */
        invoiceLineExtraInfo.setTimestamp(rs.getTimestamp(index));
        return index;
    }

    /**
     * Binds nine values for either statement. On create the key goes first, matching the insert's
     * column list; on update the eight SET values come first and the key fills the trailing where
     * placeholder at position 9. The object's own timestamp is ignored and the current time is
     * written instead. The returned id is the object's own, not one produced by the database.
     */
    public long createOrStore(PreparedStatement stmt, InvoiceLineExtraInfo invoicelineextrainfo, long sysUserID, boolean createOperation)
        throws SQLException {
        int rows;
        int index = 1;

        if (createOperation)
            stmt.setLong(index++, invoicelineextrainfo.getID());

        stmt.setDouble(index++, invoicelineextrainfo.getTotalTaxPercentage());
        stmt.setDouble(index++, invoicelineextrainfo.getTotalTax());
        stmt.setString(index++, invoicelineextrainfo.getTaxAreaId());
        stmt.setString(index++, invoicelineextrainfo.getTaxAreaId2());

        // Zero or negative ids, including the -1 set on load, are written as NULL.
        if (invoicelineextrainfo.getGeneralPriceListId() > 0)
            stmt.setLong(index++, invoicelineextrainfo.getGeneralPriceListId());
        else
            stmt.setString(index++, null);

        stmt.setInt(index++, invoicelineextrainfo.getPriceListType());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));

        if (!createOperation)
            stmt.setLong(index, invoicelineextrainfo.getID());

        rows = stmt.executeUpdate();
        // An update that matched no row raises SQLException with vendor code 1403; an insert's row
        // count is not checked.
        if (!createOperation && rows == 0)
            throw new SQLException("", "", 1403);

        return invoicelineextrainfo.getID();
    }

    /**
     * Removes extra info for all lines of one invoice header through a subquery on INVOICELINE.
     * The lines themselves must therefore still exist when this runs, because deleting them first
     * would leave these rows behind.
     */
    public void deleteLinesForInvoiceHeader(long invoiceHeaderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement;

        sqlStatement =
            "delete from INVOICELINEEXTRAINFO ILEI  where ILEI.INVOICELINE_ID in        (select IL.INVOICELINE_ID           from INVOICELINE IL          where IL.INVOICEHEADER_ID = ?)";

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceHeaderID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public long create(PreparedStatement stmt, InvoiceLineExtraInfo invoicelineextrainfo, long sysUserID) throws SQLException {
        return createOrStore(stmt, invoicelineextrainfo, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, InvoiceLineExtraInfo invoicelineextrainfo, long sysUserID) throws SQLException {
        createOrStore(stmt, invoicelineextrainfo, sysUserID, false);
    }

    /**
     * Returns 0 when the line has no extra-info row, when TOTALTAX is NULL, or after an exception
     * that the handler does not rethrow.
     */
    public double getTotalTax(long invoiceLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement;
        double totalTax = 0;

        try {
            sqlStatement = "select ILEI.TOTALTAX from INVOICELINEEXTRAINFO ILEI where ILEI.INVOICELINE_ID = ?";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, invoiceLineID);

            rs = stmt.executeQuery();

            if (rs.next())
                totalTax = rs.getDouble(1);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return totalTax;
    }


    private String getSQLSelectAll() {
        StringBuilder sb = new StringBuilder(100);
        sb.append(" select ");
        sb.append(TABLE_FIELDS);
        sb.append(" from INVOICELINEEXTRAINFO ");
        // The always-true condition lets getCollection append any criteria with a leading AND.
        sb.append(" where 0 = 0 ");
        return sb.toString();
    }

    private String getSQLSelectOneRecord() {
        StringBuilder sb = new StringBuilder(100);
        sb.append(" select ");
        sb.append(TABLE_FIELDS);
        sb.append(" from INVOICELINEEXTRAINFO ");
        sb.append(" where INVOICELINE_ID = ? ");
        return sb.toString();
    }

    private String getSQLInsert() {
        StringBuilder sb = new StringBuilder(700);
        sb.append(" insert into INVOICELINEEXTRAINFO ");
        sb.append(" (" + TABLE_FIELDS + ") ");
        // The placeholder count passed here must match the nine column names in TABLE_FIELDS.
        sb.append(" values ( " + getParams(9) + " )");
        return sb.toString();
    }

    private String getSQLUpdate() {
        StringBuilder sb = new StringBuilder(700);
        sb.append(" update INVOICELINEEXTRAINFO ");
        sb.append(" set ");
        sb.append(" TOTALTAXPERCENTAGE = ?, ");
        sb.append("TOTALTAX = ?, ");
        sb.append("TAXAREAID = ?, ");
        sb.append("TAXAREAID2 = ?, ");
        sb.append("GENERALPRICELIST_ID = ?, ");
        sb.append("PRICELISTTYPE = ?, ");
        sb.append("SYSTEMUSER_ID = ?, ");
        sb.append("TIMESTAMP = ? ");
        sb.append(" where INVOICELINE_ID = ? ");
        return sb.toString();
    }

    private static String getSQLDelete() {
        return " delete from INVOICELINEEXTRAINFO where INVOICELINE_ID = ? ";
    }

    /**
     * Upserts one row per invoice line of the header. Rate, tax and tax area come from transaction
     * log rows of the given batch whose line item number equals the line number and whose document
     * number equals invoiceNumber once RTRIM strips trailing characters from the set bound second.
     * Matched rows keep their TAXAREAID2, GENERALPRICELIST_ID and PRICELISTTYPE, and new rows get
     * no values for those columns.
     */
    public void createOrUpdateLinesForVertex(long batchID, String invoiceNumber, long invoiceHeaderID)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement;

        try {
            sqlStatement = "merge into INVOICELINEEXTRAINFO ILEI " +
                "using (select IL.INVOICELINE_ID, " +
                "              VTL.COMBINEDRATE, " +
                "              VTL.TOTALLINEITEMTAX, " +
                "              VTL.TAXAREAID " +
                "         from INVOICELINE IL " +
                "         join VERTEXTRANSACTIONLOG VTL " +
                "           on VTL.LINEITEMNUMBER = IL.LINENUMBER " +
                "          and VTL.BATCHID = ? " +
                "          and RTRIM(VTL.DOCUMENTNUMBER, ?) = ? " +
                "        where IL.INVOICEHEADER_ID = ?) INFO on (ILEI.INVOICELINE_ID = INFO.INVOICELINE_ID) " +
                "when matched then " +
                "  update " +
                "     set ILEI.TOTALTAXPERCENTAGE = INFO.COMBINEDRATE, " +
                "         ILEI.TOTALTAX           = INFO.TOTALLINEITEMTAX, " +
                "         ILEI.SYSTEMUSER_ID      = ?, " +
                "         ILEI.TIMESTAMP          = ?, " +
                "         ILEI.TAXAREAID          = INFO.TAXAREAID " +
                "when not matched then " +
                "  insert " +
                "    (INVOICELINE_ID, " +
                "     TOTALTAXPERCENTAGE, " +
                "     TOTALTAX, " +
                "     SYSTEMUSER_ID, " +
                "     timestamp, " +
                "     TAXAREAID) " +
                "  values " +
                "    (INFO.INVOICELINE_ID, " +
                "     INFO.COMBINEDRATE, " +
                "     INFO.TOTALLINEITEMTAX, " +
                "     ?, " +
                "     ?, " +
                "     INFO.TAXAREAID) ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;

            // Placeholders are bound in text order: the four in the source query, then user and
            // time for the update branch, then the same pair for the insert branch.
            stmt.setLong(index++, batchID);
            /* Characters trimmed from the right of the document number */
            stmt.setString(index++, "LD");
            stmt.setString(index++, invoiceNumber);
            stmt.setLong(index++, invoiceHeaderID);
            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));

            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Copies the source line's extra info into a new row keyed to toInvoiceLineID, stamped with
     * the current user and time. The tax is either the negated source TOTALTAX or, for a partly
     * credited percentage line, the target line's AMOUNT times the source TOTALTAXPERCENTAGE, with
     * a missing amount counted as 0: AMOUNT 50 and percentage 0.2 give 10. If the source has no
     * extra-info row, nothing is inserted.
     */
    public void copyLinesForCreditInvoice(long fromInvoiceLineID, long toInvoiceLineID,
                                          boolean isPartlyCreditedForPercentageSpecialChargeLine) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement;

        try {
            sqlStatement = "insert into INVOICELINEEXTRAINFO (" + TABLE_FIELDS + ") " +
                " (select ?, " +
                "         TOTALTAXPERCENTAGE, " +
                "" + (isPartlyCreditedForPercentageSpecialChargeLine
                ? "         nvl((select AMOUNT from INVOICELINE where INVOICELINE_ID = ?),0) * TOTALTAXPERCENTAGE, "
                : "        -TOTALTAX, ") +
                "\t\t\t\t  TAXAREAID, " +
                "\t\t\t\t  TAXAREAID2, " +
                "\t\t\t\t  GENERALPRICELIST_ID, " +
                "\t\t\t\t  PRICELISTTYPE, " +
                "         ?, " +
                "         ? " +
                "    from INVOICELINEEXTRAINFO " +
                "   where INVOICELINE_ID = ?)";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;

            stmt.setLong(index++, toInvoiceLineID);

            // The extra placeholder exists only in the partial-credit SQL, so this bind shifts
            // every later index by one, and the source id lands at 5 instead of 4.
            if (isPartlyCreditedForPercentageSpecialChargeLine)
                stmt.setLong(index++, toInvoiceLineID);

            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setLong(index, fromInvoiceLineID);

            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Returns an empty string when the line has no extra-info row, while a row with NULL TAXAREAID
     * yields null instead. The finally block closes the result set and statement even on the early
     * returns.
     */
    public String getLineTaxAreaID(long invoiceLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement;

        try {
            sqlStatement = " select ILE.TAXAREAID " +
                "   from INVOICELINEEXTRAINFO ILE " +
                "  inner join INVOICELINE IL " +
                "     on IL.INVOICELINE_ID = ILE.INVOICELINE_ID " +
                "  where IL.INVOICELINE_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceLineID);

            rs = stmt.executeQuery();

            if (!rs.next())
                return "";

            return rs.getString(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return "";
    }

    /**
     * SUM over no matching lines is SQL NULL, which getDouble reads as 0, so an invoice without
     * extra info totals 0.
     */
    public double getSumTotalTax(long invoiceHeaderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement;
        double result = 0d;

        try {
            sqlStatement = " select sum(ILEI.TOTALTAX) " +
                "   from INVOICELINEEXTRAINFO ILEI " +
                "   join INVOICELINE IL " +
                "     on IL.INVOICELINE_ID = ILEI.INVOICELINE_ID " +
                "  where IL.INVOICEHEADER_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, invoiceHeaderID);

            rs = stmt.executeQuery();

            if (rs.next())
                result = rs.getDouble(1);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Overwrites only TOTALTAX, using the transaction's getDouble6 value or 0 when the transaction
     * or that value is null, and stamps the current user and time. Returns the affected row count,
     * so 0 means the line has no extra-info row or the handler swallowed a failure.
     */
    public int updateInvoiceLineExtraInfoTotalTax(long invoiceLineID, TransactionDTO invLineAdjTrans)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement;
        int result = 0;

        try {
            sqlStatement = "update INVOICELINEEXTRAINFO ILE\n" +
                "   set ILE.TOTALTAX = ?, ILE.SYSTEMUSER_ID = ?, ILE.TIMESTAMP = ?\n" +
                " where ILE.INVOICELINE_ID = ?\n";
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            if (invLineAdjTrans != null && invLineAdjTrans.getDouble6() != null)
                stmt.setDouble(index++, invLineAdjTrans.getDouble6());
            else
                stmt.setDouble(index++, 0d);

            stmt.setLong(index++, getSysUserID());
            stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setLong(index, invoiceLineID);

            result = stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
        return result;
    }
}
