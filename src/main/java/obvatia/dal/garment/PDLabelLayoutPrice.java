/*
 * Stores the dated prices of a label layout as children of that layout. The create, store and
 * remove statements are passed to the PDPOChild base, which supplies the parent ID to create and
 * store. loadAll returns every price of a layout by start date. getActualPrice picks the price in
 * force on a given date. Both read rows with read, which takes all six columns starting from the
 * ID.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.LabelLayoutPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for LABELLAYOUTPRICE: the prices of a label layout, each valid from its
 * start date on.
 */
@Repository
public class PDLabelLayoutPrice extends PDPOChild<LabelLayoutPrice> {

	/**
	 * The trailing space matters, because loadAll and getActualPrice append "where ..." without a
	 * leading space.
	 */
	private static final String SELECT = "select LABELLAYOUTPRICE_ID, LABELLAYOUT_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP "
			+ "from LABELLAYOUTPRICE ";

	public PDLabelLayoutPrice() {
		// The base class receives the insert, update and delete statements; REMOVE_ALL and the
		// lock query are set afterwards on its fields.
		super("insert into LABELLAYOUTPRICE (LABELLAYOUTPRICE_ID, LABELLAYOUT_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP) values ("
				+ getParams(6) + ")",
				"update LABELLAYOUTPRICE set LABELLAYOUT_ID = ?, STARTDATE = ?, PRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
						+ "where LABELLAYOUTPRICE_ID = ?",
				"delete from LABELLAYOUTPRICE where LABELLAYOUTPRICE_ID = ?");
		// Deletes every price of one label layout by its parent ID.
		REMOVE_ALL = "delete from LABELLAYOUTPRICE where LABELLAYOUT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LABELLAYOUTPRICE where LABELLAYOUTPRICE_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, LabelLayoutPrice price, long sysUserID) throws Exception {
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "LABELLAYOUTPRICE");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		price.setID(id);
		// The new price takes the parent's ID, so getParentID returns the layout it was inserted
		// under.
		price.setLabelLayoutID(parentID);
		int index = 1;
		stmt.setLong(index++, id);
		stmt.setLong(index++, parentID);
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, LabelLayoutPrice price, long sysUserID) throws Exception {
		int index = 1;
		// The parent ID given by the caller is written, not the one held on the price; the price's
		// own ID is bound last, for the where clause.
		stmt.setLong(index++, parentID);
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		stmt.setLong(index, price.getID());
		// No updated row means the price's ID no longer exists, reported as 1403.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((LabelLayoutPrice) po).getLabelLayoutID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		LabelLayoutPrice price = (LabelLayoutPrice) po;
		return "LabelLayoutPrice " + price.getStartDate() + " " + price.getPrice();
	}

	/**
	 * Unlike the other delegates, this reads the ID too, from column 1, and builds a new object
	 * per row.
	 */
	private static LabelLayoutPrice read(ResultSet rs) throws SQLException {
		int index = 1;
		LabelLayoutPrice price = new LabelLayoutPrice(rs.getLong(index++));
		price.setLabelLayoutID(rs.getLong(index++));
		price.setStartDate(rs.getDate(index++));
		price.setPrice(rs.getDouble(index++));
		price.setSystemUserID(rs.getLong(index++));
		price.setTimestamp(rs.getTimestamp(index));
		return price;
	}

	@Override
	public List<LabelLayoutPrice> loadAll(long labelLayoutID) throws ServerArchipelException {
		List<LabelLayoutPrice> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + "where LABELLAYOUT_ID = ? order by STARTDATE");
			stmt.setLong(1, labelLayoutID);
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(read(rs));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The price in force on the date (the latest one started by then), null when none has started.
	 */
	public LabelLayoutPrice getActualPrice(long labelLayoutID, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With start dates d1 < d2 and a date between them, only d1 qualifies, so its price is
			// returned. With the date on or after d2, sorting descending puts d2 first.
			stmt = Transaction.getConnection().prepareStatement(SELECT + "where LABELLAYOUT_ID = ? and STARTDATE <= ? order by STARTDATE desc");
			stmt.setLong(1, labelLayoutID);
			stmt.setDate(2, date);
			rs = stmt.executeQuery();
			if (rs.next())
				return read(rs);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// null when no price started on or before the date, or when the handler returns after an
		// error.
		return null;
	}
}
