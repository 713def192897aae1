/*
 * Reads and writes the single MATORDERINGINFO row of a contract line, keyed by the line's own ID
 * rather than by a generated one. createInfo inserts the row and storeInfo updates it. Both bind
 * the same values through bindValues in the order of COLUMNS and then add the line ID as the last
 * parameter. getMatOrderingInfo reads the columns back by position in that same order. The user
 * and time written come from the current session and the clock, not from the caller.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;

import org.springframework.stereotype.Repository;

/**
 * How the customized mats of contract lines are ordered (table MATORDERINGINFO, one row per contract
 * line; its ID is the line's).
 */
@Repository
public class PDMatOrderingInfo implements IPersistenceDelegateBasic {

	/**
	 * One column list serves insert, update and select. A new column has to be added at the same
	 * position in bindValues and in the reads in getMatOrderingInfo. Column names must not contain
	 * commas, because storeInfo builds its set clause by replacing them.
	 */
	private static final String COLUMNS = "MATORDERINGINFOTYPE, SUPPLIER_ID, QUALITYGRADE_ID, ACTUALLENGTH, ACTUALWIDTH, SHAPE, DIRECTION, "
			+ "BACKING, THICKNESS, BORDERMATERIAL, BORDERWIDTH, COLORPALETTEBACKGROUND, COLORPALETTELOGO, CUSTOMIZATIONREASON, "
			+ "LOGOFILEPATHORIGINAL, LOGOFILEPATHPRODUCTION, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Inserts the mat ordering info of its contract line; returns its ID (the line's).
	 */
	public long createInfo(MatOrderingInfo info) throws ServerArchipelException {
		// No ID is generated: the info takes its contract line's ID. Inserting a second info for
		// the same line would therefore use the same ID again.
		long id = info.getProductListPerCustomer().getID();
		PreparedStatement stmt = null;
		try {
			// There are 19 placeholders: 18 for COLUMNS and one for PRODUCTLISTPERCUSTOMER_ID,
			// which comes after them.
			stmt = Transaction.getConnection().prepareStatement("insert into MATORDERINGINFO (" + COLUMNS + ", PRODUCTLISTPERCUSTOMER_ID) values ("
					+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			int index = bindValues(stmt, info);
			stmt.setLong(index, id);
			stmt.executeUpdate();
			// The ID is set on the object only after the insert has run without an exception.
			info.setID(id);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return id;
	}

	/**
	 * Updates the mat ordering info of its contract line.
	 */
	public void storeInfo(MatOrderingInfo info) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// replace turns "A, B, C" into "A = ?, B = ?, C", and the trailing " = ?" completes
			// the last column. All 18 columns are set this way, and the line ID follows at
			// parameter 19.
			stmt = Transaction.getConnection().prepareStatement("update MATORDERINGINFO set " + COLUMNS.replace(",", " = ?,") + " = ? "
					+ " where PRODUCTLISTPERCUSTOMER_ID = ?");
			int index = bindValues(stmt, info);
			stmt.setLong(index, info.getProductListPerCustomer().getID());
			// No row updated means the line has no ordering info yet; this is raised with the
			// NO_DATA_FOUND code.
			if (stmt.executeUpdate() == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Binds the 18 values of COLUMNS from parameter 1 and returns 19, the index left for the line
	 * ID. A missing supplier or quality grade becomes NULL; all other values are bound as they
	 * are.
	 */
	private static int bindValues(PreparedStatement stmt, MatOrderingInfo info) throws SQLException {
		int index = 1;
		stmt.setInt(index++, info.getMatOrderingInfoType());
		if (info.getSupplier() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, info.getSupplier().getID());
		}
		if (info.getQualityGrade() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, info.getQualityGrade().getID());
		}
		stmt.setDouble(index++, info.getActualLength());
		stmt.setDouble(index++, info.getActualWidth());
		stmt.setInt(index++, info.getShape());
		stmt.setInt(index++, info.getDirection());
		stmt.setInt(index++, info.getBacking());
		stmt.setInt(index++, info.getThickness());
		stmt.setString(index++, info.getBorderMaterial());
		stmt.setInt(index++, info.getBorderWidth());
		stmt.setString(index++, info.getColorPaletteBackground());
		stmt.setString(index++, info.getColorPaletteLogo());
		stmt.setInt(index++, info.getCustomizationReason());
		stmt.setString(index++, info.getLogoFilePathOriginal());
		stmt.setString(index++, info.getLogoFilePathProduction());
		// The user is read from the server session here, which is why neither createInfo nor
		// storeInfo takes one.
		stmt.setLong(index++, ServerSessionMgr.getCurrentSysUserID());
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	/**
	 * The mat ordering info of the contract line, null when it has none; with lock its row is locked
	 * for update.
	 */
	public MatOrderingInfo getMatOrderingInfo(long productListPerCustomerID, boolean lock) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The ID column is not selected, so column 1 is MATORDERINGINFOTYPE. With lock the row
			// stays locked until the current transaction ends.
			stmt = con.prepareStatement("select " + COLUMNS + " from MATORDERINGINFO where PRODUCTLISTPERCUSTOMER_ID = ?" + (lock ? " for update" : ""));
			stmt.setLong(1, productListPerCustomerID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			// The info's ID and its contract line both come from the argument, since they are the
			// same value.
			MatOrderingInfo info = new MatOrderingInfo(productListPerCustomerID);
			info.setProductListPerCustomer(new ProductListPerCustomer(productListPerCustomerID));
			int index = 1;
			info.setMatOrderingInfoType(rs.getInt(index++));
			// getLong gives 0 for NULL, so wasNull decides between an absent supplier and a real
			// ID; the quality grade below is handled the same way.
			long supplierID = rs.getLong(index++);
			info.setSupplier(rs.wasNull() ? null : new Supplier(supplierID));
			long qualityGradeID = rs.getLong(index++);
			info.setQualityGrade(rs.wasNull() ? null : new QualityGrade(qualityGradeID));
			info.setActualLength(rs.getDouble(index++));
			info.setActualWidth(rs.getDouble(index++));
			info.setShape(rs.getInt(index++));
			info.setDirection(rs.getInt(index++));
			info.setBacking(rs.getInt(index++));
			info.setThickness(rs.getInt(index++));
			info.setBorderMaterial(rs.getString(index++));
			info.setBorderWidth(rs.getInt(index++));
			info.setColorPaletteBackground(rs.getString(index++));
			info.setColorPaletteLogo(rs.getString(index++));
			info.setCustomizationReason(rs.getInt(index++));
			info.setLogoFilePathOriginal(rs.getString(index++));
			info.setLogoFilePathProduction(rs.getString(index++));
			info.setSystemUserID(rs.getLong(index++));
			info.setTimestamp(rs.getTimestamp(index));
			return info;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
