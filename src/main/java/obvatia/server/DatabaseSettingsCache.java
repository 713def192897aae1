/*
 * Reads one row of database-wide settings the first time any getter is called, inside a server
 * session supplied by serverSessionMgr, and keeps the values afterwards. Every getter first calls
 * the synchronized load, which returns at once once the loaded flag is set. serverSessionMgr must
 * be set before the first getter call.
 */
package obvatia.server;

import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * The database-wide settings (one DATABASESETTINGS row), read once on first use.
 */
@Component
public class DatabaseSettingsCache implements IABSInjectable {

    /**
     * readSettings reads these columns by position: 1 company short name, 2 locale, 3 time zone, 4
     * the garment ID flag, 5 reference week, 6 reference year.
     */
    private static final String LOAD = "select COMPANYSHORTNAME, LOCALE, TIMEZONE, OVERALLUNIQUEGARMENTID, REFERENCEWEEK, REFERENCEYEAR from DATABASESETTINGS";

    private ServerSessionMgr serverSessionMgr;

    /**
     * Set only after a read completes, so a failed read is retried on the next getter call.
     */
    private volatile boolean loaded;
    private String companyShortName;
    /**
     * Starts empty, so a getter whose load failed returns an empty list rather than null.
     */
    private List<String> localeAndTimezone = new ArrayList<>();
    private boolean overAllUniqueGarmentID;
    private int referenceWeek;
    private int referenceYear;

    public String getCompanyShortName() {
        load();
        return companyShortName;
    }

    /**
     * Index 0 is the locale, index 1 the time zone id.
     */
    public List<String> getDatabaseSettingsLocaleAndTimezone() {
        load();
        return localeAndTimezone;
    }

    public boolean isDatabaseSettingsOverAllUniqueGarmentID() {
        load();
        return overAllUniqueGarmentID;
    }

    public int getReferenceWeek() {
        load();
        return referenceWeek;
    }

    public int getReferenceYear() {
        load();
        return referenceYear;
    }

    /**
     * A failed read is logged and tried again on the next call.
     */
    private synchronized void load() {
        if (loaded) {
            return;
        }
        try {
            serverSessionMgr.runInServerSession(session -> readSettings());
            // Reached only if no ServerArchipelException escapes the session call.
            loaded = true;
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Database settings could not be read");
        }
    }

    private void readSettings() throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = Transaction.getConnection().prepareStatement(LOAD);
            rs = stmt.executeQuery();
            // An empty table is turned into an SQLException with vendor code 1403 and passed to
            // the catch handler below.
            if (!rs.next()) {
                throw new SQLException("", "", 1403);
            }
            int idx = 1;
            companyShortName = rs.getString(idx++);
            ArrayList<String> settingsLocaleAndTimezone = new ArrayList<>();
            settingsLocaleAndTimezone.add(rs.getString(idx++));
            settingsLocaleAndTimezone.add(rs.getString(idx++));
            // The list is replaced rather than appended to, so a repeated read does not add a
            // second pair.
            localeAndTimezone = settingsLocaleAndTimezone;
            // Only the exact string "Y" counts as true; null or any other value gives false.
            overAllUniqueGarmentID = "Y".equals(rs.getString(idx++));
            // JDBC getInt returns 0 for an SQL NULL, so a missing week or year reads as 0.
            referenceWeek = rs.getInt(idx++);
            referenceYear = rs.getInt(idx);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
}
