/*
 * Maps delivery terms between the DELIVERYTERM table and DeliveryTerm objects, and looks up their
 * weight-band prices. The constructor fills the inherited SQL templates. loadInfo, create and
 * store then only bind parameters and read rows. Each of those paths also loads or writes the
 * per-language descriptions through the injected helper, which postConstruct must first have
 * pointed at DELIVERYTERM_DESC. getCollection builds its query from the selection criteria, and
 * getUnitPrice picks one price row by date and weight.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.DeliveryTerm;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import jakarta.annotation.PostConstruct;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for DELIVERYTERM, the delivery terms of sales orders, with per-language
 * descriptions in DELIVERYTERM_DESC.
 */
@Repository
public class PDDeliveryTerm extends PersistenceDelegate<DeliveryTerm> {

	/**
	 * The always-true 0 = 0 lets LOAD and getCollection append every condition with " and ". The
	 * column order here fixes the indexes that loadInfo and getCollection read, 1 to 5.
	 */
	private static final String SELECT_ALL = "select DELIVERYTERM_ID, CODE, MAXNETORDERVALUE, SYSTEMUSER_ID, TIMESTAMP "
			+ "from DELIVERYTERM where 0 = 0 ";

	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
	public PDDeliveryTerm(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		CREATE = "insert into DELIVERYTERM (DELIVERYTERM_ID, CODE, MAXNETORDERVALUE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		STORE = "update DELIVERYTERM set CODE = ?, MAXNETORDERVALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYTERM_ID = ?";
		REMOVE = "delete from DELIVERYTERM where DELIVERYTERM_ID = ?";
		LOAD = SELECT_ALL + " and DELIVERYTERM_ID = ?";
		// The for update clause reads the row's update info and keeps the row locked until the
		// transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYTERM where DELIVERYTERM_ID = ? for update";
	}

	@PostConstruct
	public void postConstruct() {
		// This runs after injection, so the helper is bound to the description table before any
		// load or store reaches it.
		pdDescriptionObject.initialize("DELIVERYTERM_DESC");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryTerm deliveryTerm) throws Exception {
		ResultSet rs = null;
		try {
			// Only the ID parameter of LOAD is bound. Column 1 is not read back because the object
			// already carries that ID.
			stmt.setLong(1, deliveryTerm.getID());
			rs = stmt.executeQuery();
			// When no row has the ID, a SQLException with vendor code 1403 is thrown instead of
			// leaving the object half filled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			deliveryTerm.setCode(rs.getString(2));
			deliveryTerm.setMaxNetOrderValue(rs.getDouble(3));
			deliveryTerm.setSystemUserID(rs.getLong(4));
			deliveryTerm.setTimestamp(rs.getTimestamp(5));
			deliveryTerm.setAllDescriptions(pdDescriptionObject.loadDescriptions(deliveryTerm.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, DeliveryTerm deliveryTerm, long sysUserID) throws Exception {
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "DELIVERYTERM");
		} catch (Exception ex) {
			// A failure to get the next ID is rethrown as a SQLException with the localized
			// message and the original cause, before anything is bound or inserted.
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		// The ID is set on the caller's object before the insert, so the object matches the new
		// row.
		deliveryTerm.setID(id);
		int index = 1;
		stmt.setLong(index++, id);
		stmt.setString(index++, deliveryTerm.getCode());
		stmt.setDouble(index++, deliveryTerm.getMaxNetOrderValue());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));
		stmt.executeUpdate();
		// Descriptions are written after the row insert, keyed by the new ID.
		pdDescriptionObject.storeDescriptions(id, sysUserID, deliveryTerm.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, DeliveryTerm deliveryTerm, long sysUserID) throws Exception {
		int index = 1;
		stmt.setString(index++, deliveryTerm.getCode());
		stmt.setDouble(index++, deliveryTerm.getMaxNetOrderValue());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// The ID goes last because it fills the where clause of STORE, after the four set columns.
		stmt.setLong(index, deliveryTerm.getID());
		// Zero updated rows means the term no longer exists. That throws 1403 before any
		// description is written.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
		pdDescriptionObject.storeDescriptions(deliveryTerm.getID(), sysUserID, deliveryTerm.getAllDescriptions());
	}

	@Override
	public ArrayList<DeliveryTerm> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// This stays null if the handler returns after an exception, so callers can receive null
		// instead of an empty list.
		ArrayList<DeliveryTerm> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				DeliveryTerm deliveryTerm = new DeliveryTerm(rs.getLong(1));
				deliveryTerm.setCode(rs.getString(2));
				deliveryTerm.setMaxNetOrderValue(rs.getDouble(3));
				deliveryTerm.setSystemUserID(rs.getLong(4));
				deliveryTerm.setTimestamp(rs.getTimestamp(5));
				// Each row read costs one more description lookup through the helper.
				deliveryTerm.setAllDescriptions(pdDescriptionObject.loadDescriptions(deliveryTerm.getID()));
				al.add(deliveryTerm);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only the code property can be used in selection criteria; any other name throws
		// IllegalArgumentException.
		if (property.equals("code"))
			return "CODE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The price per weight unit of the delivery term for an order of the weight, in force on the
	 * date: the price of the smallest weight band (up to MAXWEIGHT) the weight fits in; 0 when
	 * the term has no price.
	 */
	public double getUnitPrice(long deliveryTermID, double weight, java.sql.Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Rows that start after the date, and bands lighter than the weight, drop out. The
			// latest start date sorts first, and within it the smallest MAXWEIGHT, with the
			// open-ended band last. Example: bands of 100, 200 and no limit from one start date,
			// with a weight of 150, leave the 200 band and the open band, so the 200 price is
			// returned.
			stmt = Transaction.getConnection().prepareStatement("select UNITPRICE from DELIVERYTERMPRICE where DELIVERYTERM_ID = ? "
					+ "and STARTDATE <= ? and (MAXWEIGHT is null or MAXWEIGHT >= ?) order by STARTDATE desc, MAXWEIGHT nulls last");
			stmt.setLong(1, deliveryTermID);
			stmt.setDate(2, date);
			stmt.setDouble(3, weight);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getDouble(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}
}
