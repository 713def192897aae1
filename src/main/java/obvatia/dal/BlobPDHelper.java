package obvatia.dal;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and writes the blob column of a row by its ID, with the delegate's two statements: the
 * load statement selects the blob by ID, the store statement sets it (blob first, then the ID).
 */
public class BlobPDHelper {

	private final String loadStatement;
	private final String storeStatement;

	public BlobPDHelper(String loadStatement, String storeStatement) {
		this.loadStatement = loadStatement;
		this.storeStatement = storeStatement;
	}

	/**
	 * The blob of the row, empty when the column is null; a missing row is "not found" (1403).
	 */
	public byte[] loadInfo(long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(loadStatement);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			// getBytes gives null for an SQL NULL column; it is returned as an empty array, so
			// callers never get null.
			byte[] data = rs.getBytes(1);
			return data != null ? data : new byte[0];
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when the handler returns instead of throwing; the caller then gets an empty
		// array, as for a null column.
		return new byte[0];
	}

	public void storeBlob(long id, byte[] data) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(storeStatement);
			// A null array is written as an empty one.
			stmt.setBytes(1, data != null ? data : new byte[0]);
			stmt.setLong(2, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
