/*
 * Maps CompressedImage objects to COMPRESSEDIMAGE rows, each holding image bytes tied to an image
 * ID and an image purpose ID. The constructor sets the insert, update, delete, load and lock
 * statements used by PersistenceDelegate, which passes prepared statements into create, store and
 * loadInfo. Reading goes through fill and writing through createOrStore, so their column order
 * must match SELECT and those statements.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.CompressedImage;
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

/**
 * Images compressed per image purpose (COMPRESSEDIMAGE).
 */
@Repository
public class PDCompressedImage extends PersistenceDelegate<CompressedImage> {

	/**
	 * Ends with a space so the where clauses appended in LOAD and getCollection join correctly
	 * without adding one of their own.
	 */
	private static final String SELECT = "select COMPRESSEDIMAGE_ID, IMAGE_ID, IMAGEPURPOSE_ID, IMAGEDATA, SYSTEMUSER_ID, TIMESTAMP "
			+ "from COMPRESSEDIMAGE ";

	public PDCompressedImage() {
		CREATE = "insert into COMPRESSEDIMAGE (COMPRESSEDIMAGE_ID, IMAGE_ID, IMAGEPURPOSE_ID, IMAGEDATA, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (" + getParams(6) + ")";
		STORE = "update COMPRESSEDIMAGE set IMAGE_ID = ?, IMAGEPURPOSE_ID = ?, IMAGEDATA = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where COMPRESSEDIMAGE_ID = ? ";
		REMOVE = "delete from COMPRESSEDIMAGE where COMPRESSEDIMAGE_ID = ? ";
		LOAD = SELECT + "where COMPRESSEDIMAGE_ID = ? ";
		// Locks the row and returns only its audit columns.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COMPRESSEDIMAGE where COMPRESSEDIMAGE_ID = ? for update ";
	}

	@Override
	public ArrayList<CompressedImage> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list is created before the query, so whenever the method returns, the result is a
		// list and not null; it is empty when no row matches.
		ArrayList<CompressedImage> al = new ArrayList<>();
		try {
			// where 0=0 is always true, so criteria can always be appended with and.
			String sqlStatement = SELECT + "where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by COMPRESSEDIMAGE_ID ");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CompressedImage image = new CompressedImage(rs.getLong(1));
				fill(rs, image);
				al.add(image);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	private static void fill(ResultSet rs, CompressedImage image) throws SQLException {
		// Starts at column 2 because the caller has already read column 1, the ID, into the
		// constructor.
		int index = 2;
		image.setImageID(rs.getLong(index++));
		image.setImagePurposeID(rs.getLong(index++));
		// IMAGEDATA is read as raw bytes, and createOrStore writes them back from getImageData.
		image.setImage(rs.getBytes(index++));
		image.setSystemUserID(rs.getLong(index++));
		image.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CompressedImage image) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, image.getID());
			rs = stmt.executeQuery();
			// A missing row fails with vendor code 1403 rather than leaving the image unfilled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			fill(rs, image);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * On create the ID is parameter 1 and the five values take 2 to 6. On store the values take 1
	 * to 5 and the where-clause ID takes 6.
	 */
	private long createOrStore(PreparedStatement stmt, CompressedImage image, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "COMPRESSEDIMAGE");
			image.setID(id);
			stmt.setLong(index++, id);
		}
		// The image and purpose IDs are always bound as numbers; there is no NULL case here.
		stmt.setLong(index++, image.getImageID());
		stmt.setLong(index++, image.getImagePurposeID());
		stmt.setBytes(index++, image.getImageData());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, image.getID());
		int rows = stmt.executeUpdate();
		// Only an update that hits no row is an error; create returns the new ID and store returns
		// 0.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, CompressedImage po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, CompressedImage po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
