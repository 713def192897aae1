/*
 * Reads and writes transaction type rows in ARTRANSACTIONTYPE, with their per-language
 * descriptions kept in ARTRANSACTIONTYPE_DESC through the injected description helper. The
 * constructor fills the inherited CREATE, STORE, LOAD and REMOVE statements, and loadInfo and
 * createOrStore must bind and read in the placeholder and column order those strings list.
 * postConstruct points the helper at the description table before any description is loaded or
 * stored. create and store both go through createOrStore, which writes the row first and then the
 * descriptions. The remaining queries look types up by debit/credit flag, type number, usage or
 * the predefined column, and each fills only the columns it selects.
 */
package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.customer.Language;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDARTransactionType extends PersistenceDelegate<ARTransactionType>
{
    /**
     * Description helper, bound to the description table in postConstruct and used wherever
     * descriptions are loaded or stored for a type id.
     */
    private final DescriptionObjectPDHelper pdDescriptionObject;

    @Autowired
    public PDARTransactionType(DescriptionObjectPDHelper pdDescriptionObject)
    {
        this.pdDescriptionObject = pdDescriptionObject;

        // The new id is placeholder 1 and the timestamp is placeholder 10; createOrStore binds
        // them in exactly this order.
        CREATE = "insert into ARTRANSACTIONTYPE "
                + "(artransactiontype_id, typenumber, debitcredit, code, legacycode, predefined , factorydescription, USAGE, systemuser_id, timestamp)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        // Unlike CREATE, the id is the last (tenth) placeholder, in the where clause, so
        // createOrStore binds it after the timestamp.
        STORE = "update ARTRANSACTIONTYPE set typenumber = ?, debitcredit = ?, code = ?, legacycode = ?, "
                + " predefined = ?, factorydescription = ?, USAGE = ?, systemuser_id = ?, timestamp = ? "
                + "  where artransactiontype_id = ?";

        // The id is selected as column 1, which loadInfo skips because the object already carries
        // it.
        LOAD = "select artransactiontype_id, typenumber, debitcredit, code, legacycode, predefined , factorydescription, USAGE, systemuser_id, timestamp "
                + "from ARTRANSACTIONTYPE where artransactiontype_id = ? ";

        REMOVE = "delete from ARTRANSACTIONTYPE where artransactiontype_id = ?";
    }

    @PostConstruct
    public void postConstruct()
    {
        // Must run before any description load or store, because the helper needs to know its
        // table; the annotation runs it once after injection.
        pdDescriptionObject.initialize("ARTRANSACTIONTYPE_DESC");
    }

    /**
     * Returns every type matching the criteria, ordered by debit/credit flag and then by type
     * number, each with all its descriptions loaded by one extra helper call per row.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try
        {
            // Prepare the statement
            String sqlStatement = "SELECT ARTRANSACTIONTYPE_ID, TYPENUMBER, DEBITCREDIT, CODE, LEGACYCODE, PREDEFINED, FACTORYDESCRIPTION, USAGE, SYSTEMUSER_ID,TIMESTAMP "
                    +
                    "FROM ARTRANSACTIONTYPE " +
                    "WHERE 0=0 ";
            // getSQLWhere gives null when the criteria add no condition; the 'WHERE 0=0' base lets
            // a condition be appended with a plain AND either way.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
            {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            sqlStatement += " ORDER BY DEBITCREDIT,TYPENUMBER ";

            stmt = con.prepareStatement(sqlStatement);
            // Bind variables
            if (sqlWhere != null)
                doBindVariables(stmt, sc);
            // Execute the statement
            rs = stmt.executeQuery();
            // The fetch size only sets the starting capacity; the list still grows with every row
            // read.
            al = new ArrayList(rs.getFetchSize());
            int idx = 1;
            while (rs.next())
            {
                // Reset for each row so columns 1 to 10 are read in the select's order.
                idx = 1;
                ARTransactionType arTransactionType = new ARTransactionType(rs.getLong(idx++));
                arTransactionType.setTypeNumber(rs.getInt(idx++));
                arTransactionType.setDebitCredit(rs.getString(idx++));
                arTransactionType.setCode(rs.getString(idx++));
                arTransactionType.setLegacyCode(rs.getString(idx++));
                // Only the exact string Y counts as predefined; N, null or any other value gives
                // false.
                arTransactionType.setPredefined("Y".equals(rs.getString(idx++)));
                arTransactionType.setFactoryDescription(rs.getString(idx++));
                arTransactionType.setUsage(rs.getInt(idx++));
                arTransactionType.setSystemUserID(rs.getLong(idx++));
                arTransactionType.setTimestamp(rs.getTimestamp(idx++));
                arTransactionType.setAllDescriptions(
                        pdDescriptionObject.loadDescriptions(arTransactionType.getID()));
                al.add(arTransactionType);
            }

        }
        catch (Exception e)
        {
            // If the handler returns instead of throwing, al is null when the failure came before
            // the list was made, or holds the rows read so far.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Fills an existing object from LOAD, keyed by its id, and throws an SQLException with vendor
     * code 1403 when no row matches.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, final ARTransactionType po) throws Exception
    {
        ResultSet rs = null;
        try
        {
            ARTransactionType arTransactionType = po;
            int idx = 1;
            stmt.setLong(idx++, arTransactionType.getID());

            rs = stmt.executeQuery();
            // idx is already 2 after binding the id, so reading starts at column 2 (typenumber);
            // for example usage is then column 8 and timestamp column 10.
            if (rs.next())
            {
                arTransactionType.setTypeNumber(rs.getInt(idx++));
                arTransactionType.setDebitCredit(rs.getString(idx++));
                arTransactionType.setCode(rs.getString(idx++));
                arTransactionType.setLegacyCode(rs.getString(idx++));
                arTransactionType.setPredefined("Y".equals(rs.getString(idx++)));
                arTransactionType.setFactoryDescription(rs.getString(idx++));
                arTransactionType.setUsage(rs.getInt(idx++));

                arTransactionType.setSystemUserID(rs.getLong(idx++));
                arTransactionType.setTimestamp(rs.getTimestamp(idx++));

                arTransactionType.setAllDescriptions(
                        pdDescriptionObject.loadDescriptions(arTransactionType.getID()));
            }
            else
            {
                throw new SQLException("", "", 1403);
            }
        }
        finally
        {
            // Only the result set is closed here; the statement was passed in by the caller.
            DbUtils.close(rs);
        }
    }

    /**
     * Binds one type's fields to CREATE or STORE, runs it, then saves the type's descriptions;
     * returns the new id on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
            throws Exception
    {
        long id = 0;
        ARTransactionType arTransactionType = (ARTransactionType) po;

        int idx = 1;
        if (createOperation)
        {
            // The new id is written back into the object so both the caller and the description
            // save below see it.
            id = getTableNextID(Transaction.getConnection(), "ARTRANSACTIONTYPE");
            stmt.setLong(idx++, id);
            po.setID(id);
        }
        // From here both statements share one order: on create these are placeholders 2 to 10, on
        // store 1 to 9.
        stmt.setInt(idx++, arTransactionType.getTypeNumber());
        stmt.setString(idx++, arTransactionType.getDebitCredit());
        stmt.setString(idx++, arTransactionType.getCode());
        stmt.setString(idx++, arTransactionType.getLegacyCode());
        stmt.setString(idx++, arTransactionType.isPredefined() ? "Y" : "N");
        stmt.setString(idx++, arTransactionType.getFactoryDescription());
        stmt.setInt(idx++, arTransactionType.getUsage());
        stmt.setLong(idx++, sysUserID);
        // The stored timestamp is always the current server time, not the timestamp held by the
        // object.
        stmt.setTimestamp(idx++, Timestamp.valueOf(LocalDateTime.now()));

        // On store placeholder 10 is the where-clause id.
        if (!createOperation)
        {
            stmt.setLong(idx++, po.getID());
        }

        int rows = stmt.executeUpdate();
        // An update that touches no row means the id is not in the table, reported with vendor
        // code 1403; inserts are not checked this way.
        if (!createOperation && rows == 0)
        {
            throw new SQLException("", "", 1403);
        }

        // Descriptions are written only after the row statement succeeded, under the same id the
        // row uses.
        if (createOperation)
        {
            pdDescriptionObject.storeDescriptions(id, sysUserID, ((ARTransactionType) po).getAllDescriptions());
        }
        else
        {
            pdDescriptionObject.storeDescriptions(((ARTransactionType) po).getID(), sysUserID,
                    ((ARTransactionType) po).getAllDescriptions());
        }

        return id;
    }

    @Override
    public long create(PreparedStatement stmt, final ARTransactionType po, long sysUserID) throws Exception
    {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, final ARTransactionType po, long sysUserID) throws Exception
    {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Gets a default type number.
     */
    public int getDefaultTypeNumber() throws ServerArchipelException
    {
        // Proposes one above the highest type number in use across both debit and credit types;
        // with a highest of 41 it returns 42, and on an empty table max is NULL so getInt gives 0.
        String sql = "select max(TYPENUMBER)+1 from ARTRANSACTIONTYPE";
        Connection conn = Transaction.getConnection();
        try
        {
            try (PreparedStatement stmt = conn.prepareStatement(sql); ResultSet rs = stmt.executeQuery())
            {
                if (rs.next())
                {
                    return rs.getInt(1);
                }
            }
            // Value returned when the query yields no row.
            return 6;
        }
        catch (SQLException sqle)
        {
            ExceptionHandlerServer.handle(sqle);
            // Value returned when the handler returns after a query failure.
            return 99;
        }

    }

    /**
     * Get the arTransactionType object
     * @param debitCredit the debit credit identifier
     * @param typeNumber the transaction type number
     * @return a {@link ARTransactionType} object
     * @throws ServerArchipelException
     */
    public ARTransactionType getARTransactionType(String debitCredit, int typeNumber, String predefined)
            throws ServerArchipelException
    {
        // Finds a type by debit/credit flag and type number, also matching the predefined column
        // when predefined is not null; returns null when nothing matches, and reads neither usage
        // nor descriptions.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ARTransactionType arTransactionType = null;
        try
        {
            String sqlStatement = "select A.ARTRANSACTIONTYPE_ID,\n" +
                    "       A.TYPENUMBER,\n" +
                    "       A.DEBITCREDIT,\n" +
                    "       A.CODE,\n" +
                    "       A.LEGACYCODE,\n" +
                    "       A.PREDEFINED,\n" +
                    "       A.FACTORYDESCRIPTION,\n" +
                    "       A.SYSTEMUSER_ID,\n" +
                    "       A.TIMESTAMP\n" +
                    "  from ARTRANSACTIONTYPE A\n" +
                    " where A.DEBITCREDIT = ?\n" +
                    "   and A.TYPENUMBER = ?\n";
            if (predefined != null)
            {
                sqlStatement += "  and A.PREDEFINED = ?";
            }
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setString(idx++, debitCredit);
            stmt.setInt(idx++, typeNumber);
            if (predefined != null)
            {
                // idx is 3 here, after the flag and type number binds.
                stmt.setString(idx, predefined);
            }

            // Execute the statement
            rs = stmt.executeQuery();
            long id = -1;
            // Only the first row is used if several match.
            if (rs.next())
            {
                arTransactionType = new ARTransactionType(rs.getLong(1));
                arTransactionType.setTypeNumber(rs.getInt(2));
                arTransactionType.setDebitCredit(rs.getString(3));
                arTransactionType.setCode(rs.getString(4));
                arTransactionType.setLegacyCode(rs.getString(5));
                arTransactionType.setPredefined("Y".equals(rs.getString(6)));
                arTransactionType.setFactoryDescription(rs.getString(7));
                arTransactionType.setSystemUserID(rs.getLong(8));
                arTransactionType.setTimestamp(rs.getTimestamp(9));
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return arTransactionType;
    }

    /**
     * Maps the property names that selection criteria may use onto columns; names are compared
     * exactly, case included, so USAGE maps while Usage is rejected with IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty(String property)
    {
        if (property.equals("Predefined"))
        {
            return "PREDEFINED";
        }
        else if (property.equals("DebitCredit"))
        {
            return "DEBITCREDIT";
        }
        else if (property.equals("USAGE"))
        {
            return "USAGE";
        }
        else
        {
            throw new IllegalArgumentException("Wrong property : " + property);
        }

    }

    /**
     * Finds one type with the given usage, optionally limited to a debit/credit flag and excluding
     * one type id, and attaches only its description in the session's current language.
     */
    public ARTransactionType getARTransactionTypeForUsage(
            int usage,
            String debitCredit,
            long excludingArTransactionTypeId) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ARTransactionType nsfFee = null;
        try
        {
            // The description subquery's placeholder comes first in the text, so the language id
            // must be bound as parameter 1, before usage.
            String sqlStatement = "select a.artransactiontype_id, a.typenumber, a.debitcredit, a.code \n" +
                    "       , (select atd.description from artransactiontype_desc atd where atd.artransactiontype_id = a.artransactiontype_id and atd.language_id = ?) \n" +
                    "from artransactiontype a \n" +
                    "where a.USAGE = ? \n ";

            if (debitCredit != null)
            {
                sqlStatement += "      AND a.debitcredit = ? ";
            }

            // An exclusion id of 0 or below adds no condition.
            if (excludingArTransactionTypeId > 0)
            {
                sqlStatement += " AND a.artransactiontype_id <> ? ";
            }

            stmt = con.prepareStatement(sqlStatement);

            Language language = getSession().getCurrentLanguage();
            int idx = 1;

            stmt.setLong(idx++, language.getID());
            stmt.setInt(idx++, usage);
            if (debitCredit != null)
            {
                stmt.setString(idx++, debitCredit);
            }

            // With flag C and an exclusion, positions 1 to 4 are language, usage, C, id; without
            // the flag the id moves to position 3.
            if (excludingArTransactionTypeId > 0)
            {
                stmt.setLong(idx++, excludingArTransactionTypeId);
            }


            rs = stmt.executeQuery();

            // Only the first matching row is used; null is returned when none matches.
            if (rs.next())
            {
                idx = 1;
                nsfFee = new ARTransactionType(rs.getLong(idx++));
                nsfFee.setTypeNumber(rs.getInt(idx++));
                nsfFee.setDebitCredit(rs.getString(idx++));
                nsfFee.setCode(rs.getString(idx++));
                // With no description in that language the subquery gives NULL, so the added
                // description has null text.
                nsfFee.addDescription(new DescriptionObject('X', language, rs.getString(idx++)));
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return nsfFee;
    }

    /**
     * Lists non-predefined types on the credit side when credit is true, otherwise the debit side,
     * loading all descriptions for each; an empty list means none matched.
     */
    public ArrayList getARTransactionTypesForWriteOff(boolean credit) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try
        {
            // Prepare the statement
            String sqlStatement = "select art.artransactiontype_id, art.typenumber, art.factorydescription\n" +
                    "from artransactiontype art\n" +
                    "where (art.debitcredit= ? and art.predefined = 'N')";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // credit true binds C, false binds D.
            stmt.setString(idx, credit ? "C" : "D");

            // Execute the statement
            rs = stmt.executeQuery();
            al = new ArrayList();
            while (rs.next())
            {
                ARTransactionType arTransactionType = new ARTransactionType(rs.getLong(1));
                arTransactionType.setTypeNumber(rs.getInt(2));
                arTransactionType.setPredefined("Y".equals(rs.getString(3)));
                arTransactionType.setAllDescriptions(
                        pdDescriptionObject.loadDescriptions(arTransactionType.getID()));
                al.add(arTransactionType);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Returns the first non-predefined type with the given usage on the side chosen by credit (C
     * when true, D when false), or null; no descriptions are loaded.
     */
    public ARTransactionType getARTransactionTypeForUsage(int usage, boolean credit) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ARTransactionType arTransType = null;
        try
        {
            String sqlStatement = "select a.artransactiontype_id, a.typenumber, a.debitcredit, a.code \n" +
                    "from artransactiontype a \n" +
                    "where a.USAGE = ?   AND a.debitcredit = ?  AND a.predefined = 'N' ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setInt(idx++, usage);
            stmt.setString(idx++, credit ? "C" : "D");

            rs = stmt.executeQuery();

            if (rs.next())
            {
                idx = 1;
                arTransType = new ARTransactionType(rs.getLong(idx++));
                arTransType.setTypeNumber(rs.getInt(idx++));
                arTransType.setDebitCredit(rs.getString(idx++));
                arTransType.setCode(rs.getString(idx++));
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return arTransType;
    }

    /**
     * Gets the ARTransactionTypeID.
     *
     * @param debitCredit
     * @param typeNumber
     * @return ARTransactionTypeID
     * @throws ServerArchipelException
     */
    public long getARTransactionTypeID(String debitCredit, int typeNumber) throws ServerArchipelException
    {
        // Returns the id of the first type with the given debit/credit flag and type number, or -1
        // when none matches.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long arTransactionTypeID = -1;
        try
        {
            String sqlStatement =
                    "select ARTRANSACTIONTYPE_ID\r\n" +
                    "  from ARTRANSACTIONTYPE\r\n" +
                    " where DEBITCREDIT = ?\r\n" +
                    "   and TYPENUMBER = ?\r\n";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setString(1, debitCredit);
            stmt.setInt(2, typeNumber);

            rs = stmt.executeQuery();

            if (rs.next())
            {
                arTransactionTypeID = rs.getLong(1);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return arTransactionTypeID;
    }

    public PersistentObject getARTransactionType(String debitCredit, int typeNumber) throws ServerArchipelException
    {
        // Passing null for predefined drops the predefined condition from the query.
        return getARTransactionType(debitCredit, typeNumber, null);
    }

}
