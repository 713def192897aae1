/*
 * Records soil-scan history for invoices of a settled route, using database-side SQL only. The
 * generic persistence paths are inert: every SQL template is empty, getCollection returns an empty
 * list, and loadInfo, create and store always throw. createRecordsForSettledRoute copies one
 * summary row per eligible invoice header of a route control into GARMENTSOILSCANHIST.
 * getInvoiceNumbersAlreadyExisting reports which invoice numbers of a route control already have
 * history rows.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.GarmentSoilScanHist;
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
public class PDGarmentSoilScanHist extends PersistenceDelegate<GarmentSoilScanHist> {

    /**
     * Empty templates leave the base class nothing to run for this type.
     */
    public PDGarmentSoilScanHist() {
        CREATE = "";
        STORE = "";
        REMOVE = "";
        LOAD = "";
        LOCK_AND_GET_UPD_INFO = "";
    }

    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        return new ArrayList();
    }

    @Override
    public void loadInfo(PreparedStatement stmt, GarmentSoilScanHist garmentSoilScanHist) throws SQLException {
        // Throws with vendor code 1403, the same code other delegates use for a missing row.
        // create and store throw without a vendor code.
        throw new SQLException("Method not implemented - loadInfo", "", 1403);
    }

    @Override
    public long create(PreparedStatement stmt, GarmentSoilScanHist garmentSoilScanHist, long sysUserID) throws SQLException {
        throw new SQLException("Method not implemented - create", "");
    }

    @Override
    public void store(PreparedStatement stmt, GarmentSoilScanHist garmentSoilScanHist, long sysUserID) throws SQLException {
        throw new SQLException("Method not implemented - store", "");

    }


    /**
     * Inserts, in one insert-select, one row per invoice header of the given route control with
     * the bound invoice type, inner-joined to STOP, so headers without a matching stop are
     * skipped. RASOILSCANCOUNT counts route transactions of the bound type for the header's
     * delivery customer and stop. SUMOFMAXINVENTORY adds up the distinct wearer-inventory rows
     * matched through the header's invoice line products. Headers already in the history, or whose
     * invoice date, route and customer already appear there, are not inserted.
     */
    public void createRecordsForSettledRoute(long routeControlID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // In the inventory sum, a row with REPL_STILLTOBECHARGED = 'Y' adds OLD_MAXINVENTORY
            // and any other row adds MAXINVENTORY. DISTINCT keeps an inventory row referenced by
            // two invoice lines from counting twice (for example, 5 counted once, not 10), and nvl
            // turns "no rows" into 0.
            String sqlStatement = "insert into GARMENTSOILSCANHIST GS\n"
                    + "  (GS.INVOICEDATE,\n"
                    + "   GS.ROUTE_ID,\n"
                    + "   GS.CUSTOMER_LINK_ID,\n"
                    + "   GS.INVOICEHEADER_ID,\n"
                    + "   GS.RASOILSCANCOUNT,\n"
                    + "   GS.SUMOFMAXINVENTORY,\n"
                    + "   GS.SYSTEMUSER_ID,\n"
                    + "   GS.TIMESTAMP)\n"
                    + "  (select IH.INVOICEDATE,\n"
                    + "          IH.ROUTE_ID,\n"
                    + "          IH.DELTOCUSTOMER_LINK_ID,\n"
                    + "          IH.INVOICEHEADER_ID,\n"
                    + "          (select count(1)\n"
                    + "             from ROUTETRANSACTION RT\n"
                    + "            where RT.ROUTETRANSACTIONTYPE_ID = ?\n"
                    + "              and RT.CUSTOMER_LINK_ID = IH.DELTOCUSTOMER_LINK_ID\n"
                    + "              and RT.STOP_ID = IH.STOP_ID) RASOILSCANCOUNT,\n"
                    + "          (select nvl(sum(case WI.REPL_STILLTOBECHARGED\n"
                    + "                            when 'Y' then\n"
                    + "                             WI.OLD_MAXINVENTORY\n"
                    + "                            else\n"
                    + "                             WI.MAXINVENTORY\n"
                    + "                          end),\n"
                    + "                      0)\n"
                    + "             from (select distinct WI.WEARERINVENTORY_ID,\n"
                    + "                                   REPL_STILLTOBECHARGED,\n"
                    + "                                   OLD_MAXINVENTORY,\n"
                    + "                                   MAXINVENTORY\n"
                    + "                     from INVOICELINE IL\n"
                    + "                     join INVOICELINEPRODUCT ILP\n"
                    + "                       on IL.INVOICELINE_ID = ILP.INVOICELINE_ID\n"
                    + "                     join WEARERINVENTORY WI\n"
                    + "                       on WI.WEAREREMPLOYMENT_ID =\n"
                    + "                          ILP.WEAREREMPLOYMENT_LINK_ID\n"
                    + "                      and WI.PRODUCT_ID = ILP.PRODUCT_LINK_ID\n"
                    + "                      and WI.SIZEDEFINITION_ID = ILP.SIZEDEFINITION_LINK_ID\n"
                    + "                      and WI.FINISHINGMETHOD_ID = ILP.FINISHINGMETHOD_ID\n"
                    + "                    where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID) WI) SUMOFMAXINVENTORY,\n"
                    + "          ?,\n"
                    + "          ?\n"
                    + "     from INVOICEHEADER IH\n"
                    + "     join STOP S\n"
                    + "       on IH.STOP_ID = S.STOP_ID\n"
                    + "    where IH.ROUTECONTROL_ID = ?\n"
                    + "    \tand IH.INVOICETYPE = ?\n"
                    + "      and IH.INVOICEHEADER_ID not in\n"
                    + "          (select GSSH.INVOICEHEADER_ID from GARMENTSOILSCANHIST GSSH)\n"
                    + "      and not exists\n"
                    + "    (select 1\n"
                    + "             from GARMENTSOILSCANHIST GSSH\n"
                    + "            where GSSH.INVOICEDATE = IH.INVOICEDATE\n"
                    + "              and GSSH.ROUTE_ID = IH.ROUTE_ID\n"
                    + "              and GSSH.CUSTOMER_LINK_ID = IH.DELTOCUSTOMER_LINK_ID))\n";
            stmt = con.prepareStatement(sqlStatement);
            // Placeholders are bound in the order they appear in the SQL text: route transaction
            // type, user id, timestamp, route control id, invoice type.
            int index = 1;
            stmt.setInt(index++, 803);
            // The user id comes from the session's user profile rather than a parameter.
            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setLong(index++, routeControlID);
            stmt.setInt(index, 1);
            stmt.executeQuery();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    } // createRecordsForSettledRoute()

    /**
     * listagg joins the invoice numbers of history rows for the route control into one
     * comma-separated string, such as "1001,1002". As an aggregate it returns one row, so no
     * matches give that row's null value.
     */
    public String getInvoiceNumbersAlreadyExisting(long routeControlID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select listagg(IH.INVOICENUMBER, ',')\n"
                    + "from GARMENTSOILSCANHIST GS\n"
                    + "join INVOICEHEADER IH\n"
                    + "   on GS.INVOICEHEADER_ID = IH.INVOICEHEADER_ID\n"
                    + "where IH.ROUTECONTROL_ID = ?\n";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeControlID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getString(1);
            }
        } catch (SQLException  e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when no row comes back or when the exception handler returns without
        // throwing.
        return "";
    } // getInvoiceNumbersAlreadyExisting()
	
} // class PDGarmentSoilScanHist
