/*
 * Runs as a Spring bean post-processor: for each DataSource bean it opens one connection and
 * checks whether the connection's schema holds any table. Only when the schema holds none are the
 * SQL scripts applied, in one transaction, and the bean is then handed back unchanged. If any
 * script fails, the transaction is rolled back, all objects are dropped, and the error surfaces as
 * BeanInitializationException, which stops context startup.
 */
package obvatia.dal;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.h2.tools.RunScript;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Component;

/**
 * Sets up a new database as soon as the DataSource exists: when its schema has no tables yet,
 * it runs classpath:db/schema/core.sql, then the other classpath:db/schema/*.sql by file name,
 * then classpath:db/data.sql, and commits.
 */
@Component
public class DatabaseInitializer implements BeanPostProcessor {
	private static final Logger logger = LogManager.getLogger();
	/**
	 * File name that sorts ahead of all other schema scripts, matched exactly.
	 */
	private static final String CORE_SCHEMA = "core.sql";

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		if (bean instanceof DataSource) {
			try (Connection con = ((DataSource) bean).getConnection()) {
				if (isNew(con)) {
					initialize(con);
				}
			} catch (SQLException | IOException e) {
				throw new BeanInitializationException("Setting up the database failed: " + e.getMessage(), e);
			}
		}
		return bean;
	}

	private static boolean isNew(Connection con) throws SQLException {
		// Only type TABLE in the connection's current schema counts, so a schema holding just
		// views or sequences is still treated as new.
		try (ResultSet rs = con.getMetaData().getTables(null, con.getSchema(), "%", new String[] { "TABLE" })) {
			return !rs.next();
		}
	}

	private static void initialize(Connection con) throws SQLException, IOException {
		PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		// The classpath*: prefix gathers matching files from every classpath root, jars included.
		// The list is copied because the array-backed view cannot grow when data.sql is added.
		List<Resource> scripts = new ArrayList<>(Arrays.asList(resolver.getResources("classpath*:db/schema/*.sql")));
		// False orders before true, so core.sql comes first and the rest follow by name: b.sql,
		// core.sql, a.sql becomes core.sql, a.sql, b.sql.
		scripts.sort(Comparator.comparing((Resource r) -> !CORE_SCHEMA.equals(r.getFilename())).thenComparing(Resource::getFilename));
		Resource data = resolver.getResource("classpath:db/data.sql");
		if (data.exists()) {
			scripts.add(data);
		}
		// Saved here and restored in finally so the connection leaves in the commit mode it came
		// in.
		boolean autoCommit = con.getAutoCommit();
		con.setAutoCommit(false);
		try {
			for (Resource script : scripts) {
				logger.info("Applying " + script.getFilename());
				try (Reader reader = new InputStreamReader(script.getInputStream(), StandardCharsets.UTF_8)) {
					RunScript.execute(con, reader);
				} catch (SQLException e) {
					// Prefixes the failing script's name but keeps the SQL state, error code and
					// cause.
					throw new SQLException(script.getFilename() + ": " + e.getMessage(), e.getSQLState(), e.getErrorCode(), e);
				}
			}
			con.commit();
		} catch (SQLException | IOException e) {
			// DDL commits at once in H2: drop what was made, so the next start finds a new database
			con.rollback();
			try (java.sql.Statement stmt = con.createStatement()) {
				stmt.execute("DROP ALL OBJECTS");
			}
			throw e;
		} finally {
			con.setAutoCommit(autoCommit);
		}
	}
}
