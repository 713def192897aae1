/*
 * Checks commit and rollback through a Probe bean whose methods insert ids into the scratch table
 * TX_RULES with Transaction.getConnection(). The counts are then read back with the test's own
 * jdbc. Each id is inserted by one call only, so a count of 1 means that insert was committed and
 * 0 means it was not.
 */
package obvatia.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import obvatia.ServerTestBase;
import obvatia.exceptions.ServerArchipelException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * The rules of @AbsTransactional the jobs rest on: the outermost boundary commits only with
 * doCommit, rolls back on an exception, and REQUIRES_NEW commits its own work even when the outer
 * transaction rolls back.
 */
class TransactionRulesTest extends ServerTestBase {

	@Autowired
	private ApplicationContext context;

	/**
	 * Created in each setup through the context's bean factory, not with new; the test also hands
	 * this same bean to the nested call as self.
	 */
	private Probe probe;

	@BeforeEach
	void createProbe() {
		// "if not exists" lets setup run again on an existing table; rows are never deleted, so
		// each id used here must be new for its count to mean anything.
		jdbc().execute("create table if not exists TX_RULES (ID NUMBER)");
		probe = context.getAutowireCapableBeanFactory().createBean(Probe.class);
	}

	@Test
	void commitOnlyWithDoCommitRollbackOnExceptionRequiresNewSurvives() throws Exception {
		probe.insertWithoutCommit(1);
		// Without doCommit the insert of 1 is not visible to the separate count query.
		assertEquals(0, count(1));

		probe.insertAndCommit(2);
		assertEquals(1, count(2));

		assertThrows(ServerArchipelException.class, () -> probe.insertAndFail(3));
		// The exception thrown after the insert of 3 leaves no row behind.
		assertEquals(0, count(3));

		// the inner REQUIRED boundary joins the outer transaction and goes down with it; the
		// REQUIRES_NEW one is committed on its own
		assertThrows(ServerArchipelException.class, () -> probe.insertNestedAndFail(4, 5, 6, probe));
		assertEquals(0, count(4));
		assertEquals(0, count(5));
		assertEquals(1, count(6));
	}

	private int count(long id) {
		return jdbc().queryForObject("select count(*) from TX_RULES where ID = ?", Integer.class, id);
	}

	public static class Probe {

		@AbsTransactional
		public void insertWithoutCommit(long id) throws SQLException {
			insert(id);
		}

		@AbsTransactional(doCommit = true)
		public void insertAndCommit(long id) throws SQLException {
			insert(id);
		}

		@AbsTransactional(doCommit = true)
		public void insertAndFail(long id) throws SQLException, ServerArchipelException {
			insert(id);
			throw new ServerArchipelException("fails after the insert");
		}

		@AbsTransactional(doCommit = true)
		public void insertNestedAndFail(long outerID, long joinedID, long newID, Probe self) throws SQLException, ServerArchipelException {
			insert(outerID);
			// The inner calls go through self, the bean, and not through this, so that each inner
			// call meets its own boundary as the comment above describes.
			self.insertAndCommit(joinedID);
			self.insertInNewTransaction(newID);
			throw new ServerArchipelException("fails after the nested calls");
		}

		@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
		public void insertInNewTransaction(long id) throws SQLException {
			insert(id);
		}

		/**
		 * Takes its connection from Transaction rather than opening one, so the insert joins
		 * whatever transaction the calling boundary holds; only the statement is closed.
		 */
		private static void insert(long id) throws SQLException {
			try (PreparedStatement stmt = Transaction.getConnection().prepareStatement("insert into TX_RULES (ID) values (?)")) {
				stmt.setLong(1, id);
				stmt.executeUpdate();
			}
		}
	}
}
