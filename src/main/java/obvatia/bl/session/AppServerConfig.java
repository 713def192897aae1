package obvatia.bl.session;

import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Who this application server is: its host name and HTTP port, and its APPLICATIONSERVER row.
 */
@Component
public class AppServerConfig implements IABSInjectable {

	private static final Logger logger = LogManager.getLogger();

	/**
	 * Both parameters take dbUser. A null dbUser makes the first test true and lists every
	 * session; the cast gives the parameter a type so that it can be tested for null. The user
	 * name is compared in upper case.
	 */
	private static final String SESSIONS_SQL = "select SESSION_ID, USER_NAME, SESSION_STATE, BLOCKER_ID, EXECUTING_STATEMENT_START, EXECUTING_STATEMENT "
			+ "from INFORMATION_SCHEMA.SESSIONS where cast(? as varchar) is null or USER_NAME = upper(?) order by SESSION_ID";
	/**
	 * Matches the row by the upper-case host name and the port, exactly as REGISTER_SQL writes it.
	 */
	private static final String ALIVE_SQL = "update APPLICATIONSERVER set TIMESTAMP = SYSTIMESTAMP where SERVERNAME = ? and SERVERPORT = ?";
	private static final String REGISTER_SQL = "insert into APPLICATIONSERVER (APPLICATIONSERVER_ID, SERVERNAME, SERVERPORT, TIMESTAMP) "
			+ "values (SEQ_APPLICATIONSERVER.NEXTVAL, ?, ?, SYSTIMESTAMP)";

	private final Environment environment;

	private final DataSource dataSource;

	private volatile ApplicationServer applicationServer;

	public AppServerConfig(Environment environment, DataSource dataSource) {
		this.environment = environment;
		this.dataSource = dataSource;
	}

	public String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// Without a resolvable host the server registers and looks itself up as "LOCALHOST".
			return "localhost";
		}
	}

	public String getHostNameUpperCase() {
		// Locale.ROOT keeps the result the same whatever the JVM default locale is, so the stored
		// SERVERNAME always matches.
		return getHostName().toUpperCase(Locale.ROOT);
	}

	/**
	 * The port the web server listens on (known once it has started), else the configured one.
	 */
	public int getPortNumber() {
		// Spring Boot sets local.server.port once the embedded web server is listening. Before
		// that, server.port is used, and 8080 when it is not configured.
		Integer port = environment.getProperty("local.server.port", Integer.class);
		return port != null ? port : environment.getProperty("server.port", Integer.class, 8080);
	}

	/**
	 * The APPLICATIONSERVER row of this host and port; ExhaustedResultSetException when this server
	 * is not registered.
	 */
	public ApplicationServer getApplicationServer() throws ServerArchipelException {
		// The row is looked up once and then kept. A lookup that throws keeps nothing and is
		// repeated on the next call.
		if (applicationServer == null) {
			String serverName = getHostNameUpperCase();
			int serverPort = getPortNumber();
			// Uses the same upper-case name and port as registerServer, so a server that has
			// registered finds its row here.
			long id = HelperService.getIDByCode("APPLICATIONSERVER", "APPLICATIONSERVER_ID", "SERVERNAME", serverName, "SERVERPORT", serverPort);
			ApplicationServer server = new ApplicationServer(id);
			server.setServerName(serverName);
			server.setServerPort(serverPort);
			applicationServer = server;
		}
		return applicationServer;
	}

	/**
	 * Registers this server in APPLICATIONSERVER, or stamps its row as alive when it is there: the
	 * peak users totals count only servers stamped in the last six minutes. Commits on a
	 * connection of its own.
	 */
	public void registerServer() throws ServerArchipelException {
		try (Connection con = dataSource.getConnection()) {
			try (PreparedStatement alive = con.prepareStatement(ALIVE_SQL)) {
				alive.setString(1, getHostNameUpperCase());
				alive.setInt(2, getPortNumber());
				// No row was stamped, so this host and port are not registered yet and a row is
				// inserted.
				if (alive.executeUpdate() == 0) {
					try (PreparedStatement register = con.prepareStatement(REGISTER_SQL)) {
						register.setString(1, getHostNameUpperCase());
						register.setInt(2, getPortNumber());
						register.executeUpdate();
					}
				}
			}
			// The update or insert is committed on this connection only, apart from any
			// transaction the calling thread has.
			con.commit();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Logs the database sessions of the user (all sessions when dbUser is null): state, blocking
	 * session and the statement running.
	 */
	public void debugDatabase(String dbUser) throws ServerArchipelException {
		try (Connection con = dataSource.getConnection(); PreparedStatement stmt = con.prepareStatement(SESSIONS_SQL)) {
			// The same value fills both placeholders of SESSIONS_SQL.
			stmt.setString(1, dbUser);
			stmt.setString(2, dbUser);
			try (ResultSet rs = stmt.executeQuery()) {
				StringBuilder sb = new StringBuilder("Database sessions of ").append(dbUser != null ? dbUser : "all users").append(':');
				while (rs.next()) {
					sb.append(System.lineSeparator())
							.append("session ").append(rs.getLong(1))
							.append(", user ").append(rs.getString(2))
							.append(", state ").append(rs.getString(3))
							.append(", blocked by ").append(rs.getObject(4))
							.append(", since ").append(rs.getTimestamp(5))
							.append(", statement ").append(rs.getString(6));
				}
				// Logged even when no session matched; the message then holds only the heading.
				logger.info(sb);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
