package obvatia;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.Transaction;
import obvatia.loadbalancer.PlantBranchBalancer;
import obvatia.server.SystemSettingsAndModulesMgr;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * The program as Main joins it, on a random port over an in-memory database with the schema and the
 * seed (plant, business unit, language, workstation and the admin user all have ID 1). Every test class
 * extends this one, so all share one context.
 */
@SpringBootTest(classes = Main.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"spring.datasource.url=jdbc:h2:mem:obvatia;DB_CLOSE_DELAY=-1;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;"
				+ "NON_KEYWORDS=VALUE,YEAR,MONTH,DAY,KEY,HOUR,MINUTE,SECOND",
		"LogFolder=./target/test-data/log" })
public abstract class ServerTestBase {

	protected static final String ADMIN = "admin";
	// Must match the seed's admin user, or every login fails.
	protected static final String ADMIN_PASSWORD = "admin123";

	@Autowired
	protected TestRestTemplate rest;

	/** The JWT of a login of the seed's admin user through the given application. */
	protected String login(String application) {
		ResponseEntity<Map> response = rest.postForEntity("/authentication/authenticate",
				Map.of("username", ADMIN, "password", ADMIN_PASSWORD, "application", application), Map.class);
		return (String) response.getBody().get("authToken");
	}

	/** Headers of a gateway call: the JWT of the admin user, JSON body. */
	protected HttpHeaders gateway() {
		HttpHeaders headers = new HttpHeaders();
		// Logs in again on each call, so every request carries a fresh token.
		headers.setBearerAuth(login("GENERAL"));
		headers.setContentType(MediaType.APPLICATION_JSON);
		return headers;
	}

	/** Headers of a workstation call: the JWT and the X-Abs-Session of the seed's workstation. */
	protected HttpHeaders client() {
		HttpHeaders headers = gateway();
		// ID 1 is the seed's business unit, language, workstation and user; the header carries
		// this JSON Base64-encoded.
		String session = "{\"businessUnitID\":1,\"languageID\":1,\"workstationID\":1,\"sysUserID\":1,\"plantDepartmentID\":0}";
		// The default charset is used, which causes no trouble because the JSON holds only ASCII
		// characters.
		headers.set("X-Abs-Session", Base64.getEncoder().encodeToString(session.getBytes()));
		return headers;
	}

	protected <T> ResponseEntity<T> call(HttpMethod method, String path, HttpHeaders headers, Object body, Class<T> type) {
		return rest.exchange(path, method, new HttpEntity<>(body, headers), type);
	}

	/** Plain JDBC on the program's database (each statement commits). */
	protected JdbcTemplate jdbc() {
		// A new wrapper on each call; its connections come from the program's own pool and
		// database.
		return new JdbcTemplate(new DelegatingDataSource(Main.getBean(DataSource.class)) {
			@Override
			public Connection getConnection() throws SQLException {
				// the pool hands out connections without autocommit (the program commits itself)
				Connection con = super.getConnection();
				con.setAutoCommit(true);
				return con;
			}
		});
	}

	/**
	 * Sets the process up for plant P1 and the admin user (a PLANTPROCESS row due now), runs the due
	 * processes through the runner and waits for its run's end; the status of the run
	 * (PLANTPROCESSHISTORY), or -1 when none ended.
	 */
	protected int runProcess(long processID) throws Exception {
		JdbcTemplate jdbc = jdbc();
		// Taken from the program's sequence, so the ID cannot clash with rows the program creates
		// itself.
		long id = jdbc.queryForObject("select SEQ_PLANTPROCESS.NEXTVAL from DUAL", Long.class);
		jdbc.update("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, ACTIVE, NEXTRUN, STATUS, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (?, 1, ?, 'Y', SYSTIMESTAMP, 0, 1, SYSTIMESTAMP)", id, processID);
		for (Future<?> run : Main.getBean(PlantBranchBalancer.class).runDueProcesses()) {
			// Each run is waited on for at most five minutes; a longer run fails the test with a
			// TimeoutException.
			run.get(5, TimeUnit.MINUTES);
		}
		// the runner's own poll may have taken the row first: wait until its run is over
		long end = System.currentTimeMillis() + 60_000;
		// The run is over once NEXTRUN and PROCESSEDBYAPPSRV are both null; after 60 s the loop
		// stops waiting and the history query decides.
		while (jdbc.queryForObject("select count(*) from PLANTPROCESS where PLANTPROCESS_ID = ? and NEXTRUN is null "
				+ "and PROCESSEDBYAPPSRV is null", Integer.class, id) == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		return jdbc.queryForList("select STATUS from PLANTPROCESSHISTORY where PLANTPROCESS_ID = ? and ENDTIMESTAMP is not null",
				Integer.class, id).stream().findFirst().orElse(-1);
	}

	/** Work of a desktop-client call. */
	protected interface ClientCall {
		void run() throws Exception;
	}

	/**
	 * Runs the work as a desktop-client call to a processing bean with a progress listener runs (a
	 * test run or a final run): in the server session, on a thread whose connection is rolled back at
	 * the end, so only what the work commits itself stays (as in a scheduled process run).
	 */
	protected static void clientCall(ClientCall call) throws Exception {
		// Started before the try block, so a failing start does not reach the finally block.
		ServerSessionMgr.startNestedSession(ServerSessionMgr.getCurrentSession());
		try {
			call.run();
		} finally {
			ServerSessionMgr.endNestedSession();
			// Runs after the session ends, so the thread's connection is released and the next
			// call starts fresh.
			Transaction.release();
		}
	}

	/**
	 * Gives a system setting of plant P1 (type 'B', 'I', 'S', ...) the value in the settings the server
	 * holds, until the returned handle is closed, which puts the old one back (the database is not
	 * changed). Readers that copy the settings when they are made see it from their next making on.
	 */
	protected AutoCloseable setting(String name, char type, String value) throws Exception {
		// The server's own cached map, so a value put here takes effect without touching the
		// database.
		Map<String, SystemSettingMin> settings = Main.getBean(SystemSettingsAndModulesMgr.class).getSystemSettingsList(new Plant(1));
		SystemSettingMin old = settings.get(name);
		SystemSetting systemSetting = new SystemSetting();
		systemSetting.setName(name);
		systemSetting.setTypeOfValue(type);
		systemSetting.setValue(value);
		settings.put(name, new SystemSettingMin(null, systemSetting));
		// Close it in a try-with-resources: all test classes share one context, so a value left
		// behind would leak into other tests.
		return () -> {
			if (old == null) {
				settings.remove(name);
			} else {
				settings.put(name, old);
			}
		};
	}
}
