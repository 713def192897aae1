/*
 * Reads and writes form print configurations, each linking a workstation to a predefined report,
 * an optional printer and an optional per-workstation printer. The constructor hands insert,
 * update and delete SQL to the PDPOChild base and sets LOAD and REMOVE. create and store both go
 * through createOrStore, whose bind order has to follow the column lists in getSQLInsert and
 * getSQLUpdate. Each query method takes its connection from Transaction, reads columns with a
 * running index in select-list order, passes exceptions to ExceptionHandlerServer and closes its
 * statement and result set through DbUtils. Other queries build DTO lists for print servers, fetch
 * one configuration by dialog code, and check whether a workstation has given dialogs or reports
 * configured.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.bl.applicationaccess.Printer;
import obvatia.bl.applicationaccess.PrinterPerWorkstation;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.inwatec.DTOInwatecValidationInfo;
import obvatia.dto.printserver.DTOFormPrintConfiguration;
import obvatia.dto.printserver.DTOListFormPrintConfiguration;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDFormPrintConfiguration extends PDPOChild<FormPrintConfiguration> {

    /**
     * Built once, when the class loads, from getSQLSelectAll; its single parameter is the
     * workstation id, and it returns one row per configuration of that workstation.
     */
    private static final String loadAll = getSQLSelectAll();

    /**
     * The base class gets the insert, update and delete statements in that order. LOAD is the
     * single-record select keyed by configuration id, and REMOVE is the same delete text, used by
     * remove.
     */
    public PDFormPrintConfiguration() {
        super(PDFormPrintConfiguration.getSQLInsert(),
              PDFormPrintConfiguration.getSQLUpdate(),
              PDFormPrintConfiguration.getSQLDelete());

        LOAD = PDFormPrintConfiguration.getSQLSelectOneRecord();
        REMOVE = getSQLDelete();
    }

    /**
     * Builds one FormPrintConfiguration per row of the loadAll query for workstation parentID, and
     * fills its report, dialog, printers and per-language dialog descriptions from that same row.
     * If the handler returns after an exception, the result is null when the failure came before
     * the list was created, and otherwise the rows read so far.
     */
    @Override
    public ArrayList loadAll(long parentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs  = null;
        ArrayList al = null;
        try {
            stmtLoadAll = con.prepareStatement(loadAll);
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();
            al = new ArrayList();

            while (rs.next()) {
                // index tracks the column position, so the reads must follow the select list of
                // getSQLSelectAll one for one; adding or moving a column there shifts every read
                // after it.
                int index = 1;
                FormPrintConfiguration fpc = new FormPrintConfiguration(rs.getLong(index++));
                long id2 = rs.getLong(index++);
                // getLong returns 0 for SQL NULL, so wasNull is the only way to tell a missing
                // WORKSTATION_ID apart; here it leaves the workstation null rather than
                // Workstation(0).
                if (rs.wasNull()) fpc.setWorkstation(null);
                else fpc.setWorkstation(new Workstation(id2));
                long id1 = rs.getLong(index++); fpc.setPredefinedReportSettings(new PredefinedReport(id1));
                fpc.getPredefinedReportSettings().setRptFileName(rs.getString(index++));
                fpc.getPredefinedReportSettings().setEnDescription(rs.getString(index++));
                fpc.getPredefinedReportSettings().setNlDescription(rs.getString(index++));
                fpc.getPredefinedReportSettings().setGeDescription(rs.getString(index++));
                // Kept in a local so that the description pairs read from the last column can be
                // attached to this same Dialogs object.
                Dialogs dlg = new Dialogs(rs.getLong(index++));
                fpc.getPredefinedReportSettings().setDialogs(dlg);
                dlg.setCode(rs.getString(index++));
                // PREVIEW holds "Y" or "N"; any other value, null included, reads as false.
                fpc.setPreview("Y".equals(rs.getString(index++)));
                long id3 = rs.getLong(index++);
                if (rs.wasNull()) {
                    // With a null PRINTER_ID, index skips P.NAME and P.DESCRIPTION. For example,
                    // PRINTER_ID is column 11, so index is 12 after the read and 14 after the
                    // skip, which is NUMBEROFCOPIES.
                    fpc.setPrinter(null); index += 2;
                } else {
                    fpc.setPrinter(new Printer(id3)); fpc.getPrinter().setName(rs.getString(index++));
                    fpc.getPrinter().setDescription(rs.getString(index++));
                }
                fpc.setNumberOfCopies(rs.getInt(index++));
                fpc.setSystemUserID(rs.getLong(index++));
                fpc.setTimestamp(rs.getTimestamp(index++));
                long id4 = rs.getLong(index++);
                if (rs.wasNull()) {
                    fpc.setLocalPrinter(null);
                    // Skips PRINTERNAME (column 18) so that index lands on column 19, the
                    // aggregated description string; the next read does not advance index because
                    // it is the last column.
                    index++;
                } else {
                    fpc.setLocalPrinter(new PrinterPerWorkstation(id4));
                    fpc.getLocalPrinter().setPrinterName(rs.getString(index++));
                }
                // aggregated "languageCode/description" pairs separated by ';'
                String dialogDescriptions = rs.getString(index);
                // For example, "EN/Label;GE/Etikett" splits into two pairs, which register "Label"
                // under "EN" and "Etikett" under "GE".
                String[] dialogDescriptionsForLanguage = dialogDescriptions.split(";");
                for (String dialogDescriptionForLanguage : dialogDescriptionsForLanguage) {
                    // indexOf finds the first '/', so in "EN/A/B" the code is "EN" and the
                    // description is "A/B". A pair with no '/' gives -1, and substring then throws
                    // StringIndexOutOfBoundsException, which the catch block passes to the
                    // handler.
                    int indexOfSeparator = dialogDescriptionForLanguage.indexOf('/');
                    dlg.setDescription(dialogDescriptionForLanguage.substring(0, indexOfSeparator),
                                       dialogDescriptionForLanguage.substring(indexOfSeparator + 1));
                }
                // Looks the description up by the session language code; only a non-null,
                // non-empty match is also added as a DescriptionObject tagged with the current
                // language.
                String dialogDescriptionCurrentLanguage = dlg.getDescription(getSession().getCurrentLanguage().getCode());
                if (dialogDescriptionCurrentLanguage != null && !dialogDescriptionCurrentLanguage.isEmpty())
                    dlg.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), dialogDescriptionCurrentLanguage));
                al.add(fpc);
            }
        } catch (Exception e) {
            // Every exception type, SQLException included, reaches this single handler.
            ExceptionHandlerServer.handle(e);
        } finally {
            // Only the result set and statement are closed; the connection is not passed here, so
            // it stays with Transaction.
            DbUtils.close(rs, stmtLoadAll);
        }
        return al;
    }

    /**
     * Fills an existing configuration, found by its ID, from the LOAD query. Workstation, report,
     * printers and dialog get only their IDs; loadDetails loads more. The stmt argument is
     * overwritten by a freshly prepared statement, so callers may pass null, as loadInfo(po) does.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, FormPrintConfiguration po) throws ServerArchipelException {
        FormPrintConfiguration fpc = po;
        ResultSet rs  = null;
        try {
            stmt = Transaction.getConnection().prepareStatement(LOAD);
            stmt.setLong(1, fpc.getID());
            rs = stmt.executeQuery();

            // Columns 1 to 9 are WORKSTATION_ID, PREDEFINEDREPORT_ID, PREVIEW, PRINTER_ID,
            // PRINTERPERWORKSTATION_ID, NUMBEROFCOPIES, SYSTEMUSER_ID, TIMESTAMP and the report's
            // DIALOG_ID.
            if (rs.next()) {
                int index = 1;
                fpc.setWorkstation(new Workstation(rs.getLong(index++)));
                fpc.setPredefinedReportSettings(new PredefinedReport(rs.getLong(index++)));
                fpc.setPreview("Y".equals(rs.getString(index++)));
                long id1 = rs.getLong(index++);
                // The wasNull checks keep an absent printer or local printer as null rather than
                // an object with ID 0.
                if (rs.wasNull()) {
                    fpc.setPrinter(null);
                } else {
                    fpc.setPrinter(new Printer(id1));
                }
                long id2 = rs.getLong(index++);
                if (rs.wasNull()) {
                    fpc.setLocalPrinter(null);
                } else {
                    fpc.setLocalPrinter(new PrinterPerWorkstation(id2));
                }
                fpc.setNumberOfCopies(rs.getInt(index++));
                fpc.setSystemUserID(rs.getLong(index++));
                fpc.setTimestamp(rs.getTimestamp(index++));
                // This has to follow the setPredefinedReportSettings call above, because the
                // dialog is attached to that report object; its ID comes from the joined
                // PREDEFINEDREPORT row.
                fpc.getPredefinedReportSettings().setDialogs(new Dialogs(rs.getLong(index++)));
            } else {
                // An unknown ID, or a configuration whose report row is missing from the join,
                // raises NoDataFoundException with empty texts. The generic catch below then
                // passes it to the handler.
                throw new NoDataFoundException("", "");
            }
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public void loadInfo(FormPrintConfiguration po)  throws ServerArchipelException {
        loadInfo(null,po);
    }

    /**
     * Expects the report settings to be set already, for example by loadInfo, since genericLoad is
     * called on them without a null check; printers are loaded only when present.
     */
    @Override
    public void loadDetails(FormPrintConfiguration po) throws ServerArchipelException {
        FormPrintConfiguration fpc = po;
        genericLoad(fpc.getPredefinedReportSettings());
        if(fpc.getPrinter() != null)
            genericLoadInfo(fpc.getPrinter());
        if(fpc.getLocalPrinter() != null)
            genericLoadInfo(fpc.getLocalPrinter());
    }

    /**
     * Binds and runs either the insert (createOperation true) or the update. In the insert the ID
     * is parameter 1 and the other eight values are 2 to 9; in the update the eight SET values are
     * 1 to 8 and the ID goes last, as parameter 9, for the where clause.
     */
    public  long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {

        FormPrintConfiguration fpc = (FormPrintConfiguration)po;
        long id = 0;

        int index = 1;

        if (createOperation) {
            try{
                // Any failure to get the next ID is rethrown as SQLException with a message from
                // the resource bundle, keeping the original exception as its cause.
                id = getTableNextID(Transaction.getConnection(), "FORMPRINTCONFIGURATION");
            }catch(Exception ex){
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
            }

            // The new ID is stored on the object before binding, so the returned value and the
            // caller's object both carry it.
            fpc.setID(id);

            stmt.setLong(index++, fpc.getID());
        }

        // Workstation and report are dereferenced without checks, so both must be set before
        // create or store.
        stmt.setLong(index++, fpc.getWorkstation().getID());
        stmt.setLong(index++, fpc.getPredefinedReportSettings().getID());

        stmt.setString(index++, fpc.isPreview()?"Y":"N");
        if(fpc.getPrinter() == null){
            // A missing printer is written as SQL NULL typed NUMERIC, which loadAll and loadInfo
            // later read back as a null printer through wasNull.
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        }else {
            stmt.setLong(index++, fpc.getPrinter().getID());
        }
        if (fpc.getLocalPrinter() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, fpc.getLocalPrinter().getID());
        }
        stmt.setInt(index++, fpc.getNumberOfCopies());
        // SYSTEMUSER_ID comes from the sysUserID argument and TIMESTAMP from the server's current
        // local time; the object's own user ID and timestamp are not written.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));


        if (!createOperation)
            stmt.setLong(index++, fpc.getID());

        stmt.execute();

        // For an update this is the ID the object already had.
        return fpc.getID();
    }

    /**
     * parentID is not used; the parent workstation is taken from the object itself.
     */
    @Override
    public long create(PreparedStatement stmt,
                       long parentID,
                       FormPrintConfiguration po,
                       long sysUserID) throws SQLException{
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * As with create, parentID is ignored, and the ID bound into the where clause comes from po.
     */
    @Override
    public void store(PreparedStatement stmt,
                      long parentID,
                       FormPrintConfiguration po,
                       long sysUserID) throws SQLException{
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Deletes the row with the configuration's ID. Exceptions go to the handler, and the statement
     * is closed in every case.
     */
    @Override
    public void remove(FormPrintConfiguration po) throws ServerArchipelException {

        FormPrintConfiguration fpc = po;

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(REMOVE);
            // The configuration id is bound as the single parameter of REMOVE, which is
            // getSQLDelete; the bind count has to match the statement used.
            stmt.setLong(1, fpc.getID());
            stmt.execute();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * The parent is the configuration's workstation, so the workstation must be set on the object.
     */
    @Override
    public long getParentID(PersistentObject po) {
        FormPrintConfiguration fpc = (FormPrintConfiguration)po;
        return fpc.getWorkstation().getID();
    }

    @Override
    public String getErrorMessage(PersistentObject po) {
        return "formatted message here";
    }

    /**
     * Filters configurations by workstation, joins report and dialog, and uses LISTAGG to fold
     * every language's dialog description into one "code/description" string ordered by language
     * code. Every other select column is repeated in group by, so each configuration yields one
     * row. The outer joins keep configurations without a printer or local printer, with nulls in
     * those columns, which loadAll detects through wasNull.
     */
    private static String getSQLSelectAll() {

        return "select FPC.FORMPRINTCONFIGURATION_ID,\n" +
                "       FPC.WORKSTATION_ID,\n" +
                "       FPC.PREDEFINEDREPORT_ID,\n" +
                "       R.RPTFILENAME,\n" +
                "       R.ENDESCRIPTION,\n" +
                "       R.NLDESCRIPTION,\n" +
                "       R.GEDESCRIPTION,\n" +
                "       D.DIALOG_ID,\n" +
                "       D.CODE,\n" +
                "       FPC.PREVIEW,\n" +
                "       FPC.PRINTER_ID,\n" +
                "       P.NAME,\n" +
                "       P.DESCRIPTION,\n" +
                "       FPC.NUMBEROFCOPIES,\n" +
                "       FPC.SYSTEMUSER_ID,\n" +
                "       FPC.TIMESTAMP,\n" +
                "       PPW.PRINTERPERWORKSTATION_ID,\n" +
                "       PPW.PRINTERNAME,\n" +
                "       LISTAGG(LL.CODE || '/' || DD.DESCRIPTION, ';') WITHIN group(order by LL.CODE)\n" +
                "  from FORMPRINTCONFIGURATION FPC\n" +
                "  left outer join PRINTER P\n" +
                "    on FPC.PRINTER_ID = P.PRINTER_ID\n" +
                "  left outer join PRINTERPERWORKSTATION PPW\n" +
                "    on FPC.PRINTERPERWORKSTATION_ID = PPW.PRINTERPERWORKSTATION_ID,\n" +
                " PREDEFINEDREPORT R, DIALOGS D\n" +
                "  join DIALOGS_DESC DD\n" +
                "    on D.DIALOG_ID = DD.DIALOG_ID\n" +
                " right join LICENSE_LANGUAGES LL\n" +
                "    on DD.LICENSE_LANGUAGE_ID = LL.LICENSE_LANGUAGE_ID\n" +
                " where FPC.WORKSTATION_ID = ?\n" +
                "   and FPC.PREDEFINEDREPORT_ID = R.PREDEFINEDREPORT_ID\n" +
                "   and R.DIALOG_ID = D.DIALOG_ID\n" +
                " group by FPC.FORMPRINTCONFIGURATION_ID,\n" +
                "          FPC.WORKSTATION_ID,\n" +
                "          FPC.PREDEFINEDREPORT_ID,\n" +
                "          R.RPTFILENAME,\n" +
                "          R.ENDESCRIPTION,\n" +
                "          R.NLDESCRIPTION,\n" +
                "          R.GEDESCRIPTION,\n" +
                "          D.DIALOG_ID,\n" +
                "          D.CODE,\n" +
                "          FPC.PREVIEW,\n" +
                "          FPC.PRINTER_ID,\n" +
                "          P.NAME,\n" +
                "          P.DESCRIPTION,\n" +
                "          FPC.NUMBEROFCOPIES,\n" +
                "          FPC.SYSTEMUSER_ID,\n" +
                "          FPC.TIMESTAMP,\n" +
                "          PPW.PRINTERPERWORKSTATION_ID,\n" +
                "          PPW.PRINTERNAME";
    }

    /**
     * Keyed by configuration id; the join to PREDEFINEDREPORT exists only to supply DIALOG_ID as
     * the ninth column read by loadInfo.
     */
    private static String getSQLSelectOneRecord() {
        return "select c.WORKSTATION_ID, " +
                      "c.PREDEFINEDREPORT_ID, " +
                      "c.PREVIEW, " +
                      "c.PRINTER_ID, " +
                      "c.PRINTERPERWORKSTATION_ID, " +
                      "c.NUMBEROFCOPIES, " +
                      "c.SYSTEMUSER_ID, " +
                      "c.TIMESTAMP, " +
                      "r.DIALOG_ID " +
              "from FORMPRINTCONFIGURATION c, PREDEFINEDREPORT r " +
              "where c.FORMPRINTCONFIGURATION_ID=? and c.PREDEFINEDREPORT_ID=r.PREDEFINEDREPORT_ID ";
    }

    /**
     * The nine columns are bound in this order by createOrStore, and getParams is called with the
     * same count.
     */
    private static String getSQLInsert(){
        return "insert into FORMPRINTCONFIGURATION (FORMPRINTCONFIGURATION_ID, " +
        		"WORKSTATION_ID, " +
        		"PREDEFINEDREPORT_ID, " +
                       " PREVIEW, " +
                       "PRINTER_ID, " +
                       "PRINTERPERWORKSTATION_ID, " +
                       "NUMBEROFCOPIES, " +
                       "SYSTEMUSER_ID, " +
                       "TIMESTAMP " +
                       ") values ( "+getParams(9)+" )";
    }

    /**
     * Eight SET parameters followed by the ID in the where clause, matching the update branch of
     * createOrStore.
     */
    private static String getSQLUpdate(){
        return "update FORMPRINTCONFIGURATION set " +
                       "WORKSTATION_ID=?, " +
                       "PREDEFINEDREPORT_ID=?, " +
                       "PREVIEW = ?," +
                       " PRINTER_ID =?, " +
                       "PRINTERPERWORKSTATION_ID=?, " +
                       "NUMBEROFCOPIES = ?, " +
                       "SYSTEMUSER_ID = ?, " +
                       "TIMESTAMP = ?" +
              " where FORMPRINTCONFIGURATION_ID=? ";
    }

    /**
     * Takes one parameter, the configuration ID, which remove binds.
     */
    private static String getSQLDelete(){
        return "delete from FORMPRINTCONFIGURATION where FORMPRINTCONFIGURATION_ID = ? ";
    }


    /**
     * Finds one configuration for a workstation whose dialog code matches dialogCode
     * case-insensitively. Without a match it returns an object with ID -1 and no other fields set.
     * With several matches only the first row read is used, and there is no ORDER BY to fix which
     * one that is.
     */
    public FormPrintConfiguration getFormPrintConfigurationForWorkStation(long wsID, String dialogCode) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs  = null;
        FormPrintConfiguration fpc = new FormPrintConfiguration((long) -1);
        try {
            String sqlStatement =
                    "select c.WORKSTATION_ID, " +
                            "c.PREDEFINEDREPORT_ID, " +
                            "c.PREVIEW, " +
                            "c.PRINTER_ID, " +
                            "c.PRINTERPERWORKSTATION_ID, " +
                            "c.NUMBEROFCOPIES, " +
                            "c.SYSTEMUSER_ID, " +
                            "c.TIMESTAMP, " +
                            "r.DIALOG_ID, " +
                            "c.FORMPRINTCONFIGURATION_ID " +
                            " ";


            // LIKE is used on the code, so '%' or '_' inside dialogCode act as wildcards rather
            // than literal characters.
            sqlStatement +="from FORMPRINTCONFIGURATION c, PREDEFINEDREPORT r, dialogs d" +
                    "  where " +
                     " c.PREDEFINEDREPORT_ID=r.PREDEFINEDREPORT_ID" +
                    "  and d.dialog_id = r.dialog_id  "+
                    "  and upper(d.code) like ? " +
                    "  and c.workstation_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            // The value is upper-cased here and the column through upper() in the SQL, so "print"
            // and "PRINT" match the same dialog.
            stmt.setString(1, dialogCode.toUpperCase());
            stmt.setLong(2, wsID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                int index = 1;
                fpc.setWorkstation(new Workstation(rs.getLong(index++)));
                fpc.setPredefinedReportSettings(new PredefinedReport(rs.getLong(index++)));
                fpc.setPreview("Y".equals(rs.getString(index++)));
                long id1 = rs.getLong(index++);
                if (rs.wasNull()) {
                    fpc.setPrinter(null);
                } else {
                    fpc.setPrinter(new Printer(id1));
                }
                long id2 = rs.getLong(index++);
                if (rs.wasNull()) {
                    fpc.setLocalPrinter(null);
                } else {
                    fpc.setLocalPrinter(new PrinterPerWorkstation(id2));
                }
                fpc.setNumberOfCopies(rs.getInt(index++));
                fpc.setSystemUserID(rs.getLong(index++));
                fpc.setTimestamp(rs.getTimestamp(index++));
                fpc.getPredefinedReportSettings().setDialogs(new Dialogs(rs.getLong(index++)));
                // The configuration ID is column 10, read last, and replaces the -1 placeholder.
                fpc.setID(rs.getLong(index++));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return fpc;
    }


    /**
     * Lists a workstation's configurations as DTOs, keeping only those with PREVIEW 'N'; an
     * unmatched workstation gives an empty list, not null.
     */
    public DTOListFormPrintConfiguration getListFormPrintConfigurationForWorkStation(long wsID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        DTOListFormPrintConfiguration result = new DTOListFormPrintConfiguration();
        try {
            String sqlStatement =
                    "select fpc.formprintconfiguration_id,\n" +
                    "       w.workstation_id,\n" +
                    "       w.code,\n" +
                    "       w.description,\n" +
                    "       p.printer_id,\n" +
                    "       p.name,\n" +
                    "       p.description,\n" +
                    "       ppw.printerperworkstation_id,\n" +
                    "       ppw.printername,\n" +
                    "       fpc.predefinedreport_id,\n" +
                    "       pdf.rptfilename,\n" +
                    "       (select d.code from dialogs d where d.dialog_id = pdf.dialog_id) as DialogCode,\n" +
                    "       fpc.numberofcopies\n" +
                    "  from formprintconfiguration fpc\n" +
                    "  inner join workstation w\n" +
                    "    on w.workstation_id = fpc.workstation_id\n" +
                    "  left outer join printer p\n" +
                    "    on p.printer_id = fpc.printer_id\n" +
                    "  left outer join printerperworkstation ppw\n" +
                    "    on ppw.printerperworkstation_id = fpc.printerperworkstation_id\n" +
                    "  left outer join predefinedreport pdf \n" +
                    "     on pdf.predefinedreport_id = fpc.predefinedreport_id\n" +
                    " where fpc.workstation_id = ? and fpc.preview = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wsID);
            // Binding "N" to fpc.preview leaves out configurations marked for preview.
            stmt.setString(2, "N");
            rs = stmt.executeQuery();
            while (rs.next()) {
                int idx = 1;
                DTOFormPrintConfiguration fpc = new DTOFormPrintConfiguration();
                fpc.setFormPrintConfigurationID(rs.getLong(idx++));
                fpc.setWorkstationID(rs.getLong(idx++));
                fpc.setWorkstationCode(rs.getString(idx++));
                fpc.setWorkstationDesc(rs.getString(idx++));
                // No wasNull checks here, so a missing printer, local printer or report from the
                // outer joins shows up as ID 0 and null texts in the DTO.
                fpc.setPrinterID(rs.getLong(idx++));
                fpc.setPrinterName(rs.getString(idx++));
                fpc.setPrinterDesc(rs.getString(idx++));
                fpc.setPrinterPerWorkstationID(rs.getLong(idx++));
                fpc.setPrinterPerWorkstationName(rs.getString(idx++));
                fpc.setPredefinedReportID(rs.getLong(idx++));
                fpc.setPredefinedReportName(rs.getString(idx++));
                fpc.setDialogCode(rs.getString(idx++));
                fpc.setNumberOfCopies(rs.getInt(idx++));
                result.getListFormPrintConfiguration().add(fpc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }


    /**
     * Same DTO list as getListFormPrintConfigurationForWorkStation, but for every workstation
     * assigned to the local print server with the given code. If no server has that code, the
     * subquery yields null and the list stays empty.
     */
    public DTOListFormPrintConfiguration getListFormPrintConfiguration(String localPrintServerCode) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        DTOListFormPrintConfiguration result = new DTOListFormPrintConfiguration();
        try {
            String sqlStatement =
                    "select fpc.formprintconfiguration_id,\n" +
                            "       w.workstation_id,\n" +
                            "       w.code,\n" +
                            "       w.description,\n" +
                            "       p.printer_id,\n" +
                            "       p.name,\n" +
                            "       p.description,\n" +
                            "       ppw.printerperworkstation_id,\n" +
                            "       ppw.printername,\n" +
                            "       fpc.predefinedreport_id,\n" +
                            "       pdf.rptfilename,\n" +
                            "       (select d.code from dialogs d where d.dialog_id = pdf.dialog_id) as DialogCode,\n" +
                            "       fpc.numberofcopies\n" +
                            "  from formprintconfiguration fpc\n" +
                            "  inner join workstation w\n" +
                            "    on w.workstation_id = fpc.workstation_id\n" +
                            "  left outer join printer p\n" +
                            "    on p.printer_id = fpc.printer_id\n" +
                            "  left outer join printerperworkstation ppw\n" +
                            "    on ppw.printerperworkstation_id = fpc.printerperworkstation_id\n" +
                            "  left outer join predefinedreport pdf \n" +
                            "     on pdf.predefinedreport_id = fpc.predefinedreport_id\n" +
                            " where w.localprintserver_id =\n" +
                            "      (select lps.localprintserver_id\n" +
                            "         from localprintserver lps\n" +
                            "        where lps.code = ?) and fpc.preview = ?";
            stmt = con.prepareStatement(sqlStatement);
            // The print server code is compared with '=', so the match is exact and
            // case-sensitive.
            stmt.setString(1, localPrintServerCode);
            stmt.setString(2, "N");
            rs = stmt.executeQuery();
            while (rs.next()) {
                int idx = 1;
                DTOFormPrintConfiguration fpc = new DTOFormPrintConfiguration();
                fpc.setFormPrintConfigurationID(rs.getLong(idx++));
                fpc.setWorkstationID(rs.getLong(idx++));
                fpc.setWorkstationCode(rs.getString(idx++));
                fpc.setWorkstationDesc(rs.getString(idx++));
                fpc.setPrinterID(rs.getLong(idx++));
                fpc.setPrinterName(rs.getString(idx++));
                fpc.setPrinterDesc(rs.getString(idx++));
                fpc.setPrinterPerWorkstationID(rs.getLong(idx++));
                fpc.setPrinterPerWorkstationName(rs.getString(idx++));
                fpc.setPredefinedReportID(rs.getLong(idx++));
                fpc.setPredefinedReportName(rs.getString(idx++));
                fpc.setDialogCode(rs.getString(idx++));
                fpc.setNumberOfCopies(rs.getInt(idx++));
                result.getListFormPrintConfiguration().add(fpc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Fills the DTO for one workstation: a type 1 row means the dialog with the bound code and
     * type exists, and each type 2 row names one configured report of that dialog among six file
     * names. Map entries are only ever set to true, so names with no row are left as the DTO
     * already had them.
     */
    public void loadInwatecPrintSetupInfo(DTOInwatecValidationInfo dtoInwatecValidationInfo) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // row type 1: the dialog exists; row type 2: a configured report file name
            String sqlStatement =
                "with INWATECDIALOG as\n" +
                " (select DIALOG_ID\n" +
                "    from DIALOGS D\n" +
                "   where D.CODE = ?\n" +
                "     and D.DIALOGTYPE = ?)\n" +
                "select 1, '' from INWATECDIALOG\n" +
                "union all \n" +
                "select 2, RPT.RPTFILENAME\n" +
                "  from WORKSTATION WS,\n" +
                "       FORMPRINTCONFIGURATION FPC,\n" +
                "       (select PDR.PREDEFINEDREPORT_ID, PDR.RPTFILENAME\n" +
                "          from PREDEFINEDREPORT PDR,INWATECDIALOG\n" +
                "                    where PDR.DIALOG_ID = INWATECDIALOG.DIALOG_ID\n" +
                "                      and PDR.RPTFILENAME in (?, ?, ?, ?, ?, ?)) RPT\n"+
                " where FPC.PREDEFINEDREPORT_ID = RPT.PREDEFINEDREPORT_ID\n" +
                "   and FPC.WORKSTATION_ID = WS.WORKSTATION_ID\n" +
                "   and WS.WORKSTATION_ID = ?";


            stmt = con.prepareStatement(sqlStatement);

            // Binds nine parameters in order: dialog code, dialog type, the six report file names,
            // then the workstation id.
            int index = 1;
            stmt.setString(index++, "InwatecPrintSetup");
            stmt.setInt(index++, 5);
            // The ".rpt" suffix is stripped before binding, so RPTFILENAME is compared with names
            // without the extension; "PackingNote" is bound as written.
            stmt.setString(index++, "DeliveryNote.rpt".replace(".rpt", ""));
            stmt.setString(index++, "ContainerSticker.rpt".replace(".rpt", ""));
            stmt.setString(index++, "ContainerStickersInAdvance.rpt".replace(".rpt", ""));
            stmt.setString(index++, "ConsignmentNote.rpt".replace(".rpt", ""));
            stmt.setString(index++, "PackingNote");
            stmt.setString(index++, "OptimizedLoadPackingDoc.rpt".replace(".rpt", ""));
            stmt.setLong(index, dtoInwatecValidationInfo.getWorkstationID());
            rs = stmt.executeQuery();
            while (rs.next()) {
                index = 1;
                // Column 1 is the row-type tag; the value in column 2 is read only for type 2
                // rows.
                switch (rs.getInt(index++)) {
                    case 1: {
                        dtoInwatecValidationInfo.setExistsDialog(true);
                        break;
                    }
                    case 2: {
                        // The key is the report file name from column 2, so a name returned twice
                        // just stores true again.
                        dtoInwatecValidationInfo.getCheckPredefinedReportMap().put(rs.getString(index), true);
                        break;
                    }
                    default: break;
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Returns true when any configuration of the workstation uses a report whose dialog code
     * equals codeDialog exactly, which is case-sensitive, unlike the LIKE lookup above. The
     * finally block still closes the resources when the try returns.
     */
    public boolean checkDialogForLocalPrintServer(long workstationID, String codeDialog) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        int index = 1;
        try{
            String sqlStatement = "select 1\r\n" +
                          "  from FORMPRINTCONFIGURATION FPC, PREDEFINEDREPORT PDF, DIALOGS D\r\n" +
                          " where FPC.WORKSTATION_ID = ?\r\n" +
                          "   and PDF.DIALOG_ID = D.DIALOG_ID\r\n" +
                          "   and FPC.PREDEFINEDREPORT_ID = PDF.PREDEFINEDREPORT_ID\r\n" +
                          "   and D.CODE = ?";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(index++, workstationID);
            stmt.setString(index, codeDialog);
            rs = stmt.executeQuery();

            if (!rs.next())
                return false;
            else
                return true;
        }catch (SQLException e) {
            // Only SQLException is caught here; if the handler returns, the method falls through
            // to return false.
            ExceptionHandlerServer.handle(e);
        }finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Like checkDialogForLocalPrintServer, but the report file name must also equal codeReport, so
     * a dialog configured only with other reports gives false.
     */
    public boolean hasReportAndDialogForLocalPrintServer(long workstationID, String codeDialog, String codeReport) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        int index = 1;
        try{
            String sqlStatement = "select 1\r\n" +
                          "  from FORMPRINTCONFIGURATION FPC, PREDEFINEDREPORT PDF, DIALOGS D\r\n" +
                          " where FPC.WORKSTATION_ID = ?\r\n" +
                          "   and PDF.DIALOG_ID = D.DIALOG_ID\r\n" +
                          "   and FPC.PREDEFINEDREPORT_ID = PDF.PREDEFINEDREPORT_ID\r\n" +
                          "   and D.CODE = ?\r\n" +
                          "   and PDF.RPTFILENAME = ?";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(index++, workstationID);
            stmt.setString(index++, codeDialog);
            stmt.setString(index, codeReport);
            rs = stmt.executeQuery();

            if (!rs.next())
                return false;
            else
                return true;
        }catch (SQLException e) {
            // As in checkDialogForLocalPrintServer, a handled SQLException ends in false.
            ExceptionHandlerServer.handle(e);
        }finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }
}
