/*
 * Maps INVOICELINEREBILL rows, keyed by ROUTETRANSACTION_ID, to InvoiceLineRebill objects. The
 * constructor sets the insert, update and single-row select. loadInfo binds the key and reads the
 * row, while create and store both delegate to createOrStore, which binds values in the column
 * order those statements list.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineRebill;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDInvoiceLineRebill extends PersistenceDelegate<InvoiceLineRebill> {

    public PDInvoiceLineRebill() {
        // Six placeholders cover the six listed columns, with the key first.
        CREATE = "insert into INVOICELINEREBILL " +
            " (ROUTETRANSACTION_ID, ADJUSTEDINVOICELINE_ID, CONTACT_ID, REBILLEDINVOICELINE_ID, SYSTEMUSER_ID, TIMESTAMP ) " +
            " values ( " + getParams(6) + " )";
        STORE = "update INVOICELINEREBILL " +
            "  set ADJUSTEDINVOICELINE_ID = ?, CONTACT_ID = ?, REBILLEDINVOICELINE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
            " where ROUTETRANSACTION_ID = ? ";
        LOAD = "select ROUTETRANSACTION_ID, ADJUSTEDINVOICELINE_ID, CONTACT_ID, REBILLEDINVOICELINE_ID, SYSTEMUSER_ID, TIMESTAMP " +
            " from INVOICELINEREBILL " +
            " where ROUTETRANSACTION_ID = ? ";
    }

    @Override
    public void loadInfo(PreparedStatement stmt, InvoiceLineRebill invoiceLineRebill) throws Exception {
        int index = 1;
        ResultSet rs = null;

        try {
            // After binding the key, index is 2, so the reads below take columns 2 to 6 and skip
            // the key in column 1, which the object already holds.
            stmt.setLong(index++, invoiceLineRebill.getID());
            rs = stmt.executeQuery();

            // No matching row raises SQLException with vendor code 1403.
            if (!rs.next())
                throw new SQLException("", "", 1403);

            invoiceLineRebill.setAdjustedInvoiceLineID(rs.getLong(index++));
            invoiceLineRebill.setContactID(rs.getLong(index++));
            invoiceLineRebill.setRebilledInvoiceLineID(rs.getLong(index++));
            invoiceLineRebill.setSystemUserID(rs.getLong(index++));
            invoiceLineRebill.setTimestamp(rs.getTimestamp(index));

        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public ArrayList<InvoiceLineRebill> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        return null;
    }

    @Override
    public long create(PreparedStatement stmt, InvoiceLineRebill invoiceLineRebill, long sysUserID) throws Exception {
        return createOrStore(stmt, invoiceLineRebill, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, InvoiceLineRebill invoiceLineRebill, long sysUserID) throws Exception {
        createOrStore(stmt, invoiceLineRebill, sysUserID, false);
    }

    /**
     * Binds six values: on insert the key goes first to match the column list, and on update it
     * goes last into the where placeholder after the five SET values. The current time replaces
     * the object's timestamp, an update touching no row throws with vendor code 1403, and the
     * object's own id is returned.
     */
    private long createOrStore(PreparedStatement stmt, InvoiceLineRebill invoiceLineRebill, long sysUserID, boolean createOperation)
        throws SQLException {
        int rows, index = 1;

        if (createOperation)
            stmt.setLong(index++, invoiceLineRebill.getID());

        stmt.setLong(index++, invoiceLineRebill.getAdjustedInvoiceLineID());
        stmt.setLong(index++, invoiceLineRebill.getContactID());
        stmt.setLong(index++, invoiceLineRebill.getRebilledInvoiceLineID());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation)
            stmt.setLong(index, invoiceLineRebill.getID());

        rows = stmt.executeUpdate();
        if (!createOperation && rows == 0)
            throw new SQLException("", "", 1403);

        return invoiceLineRebill.getID();
    }
}
