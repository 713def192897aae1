/*
 * Stores repairs of unique items and reads them back as objects or as DTOs joined with the item's
 * primary ID and the repair type. It also answers what repair registration and the charges monitor
 * ask for: residential items by scanned code, their customer, flags and repair types. The base
 * class drives create, store and loadInfo with the constructor's statements, through bind and read
 * in one shared column order. Y/N columns are written through yesNo and read back as "Y".equals.
 * An item counts as residential when its related customer has a CUSTOMERRESIDENTIALSETTINGS row.
 */
package obvatia.dal.webapps;

import obvatia.bl.customer.Customer;
import obvatia.bl.scan.RepairType;
import obvatia.bl.webservices.rere.ResidentialRepair;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dto.rere.reponse.RERECustomerDTO;
import obvatia.dto.rere.reponse.REREFlagDTO;
import obvatia.dto.rere.reponse.REREResidentialRepairDTO;
import obvatia.dto.rere.reponse.REREScanIDResponseDTO;
import obvatia.dto.rest.RestCodeDescriptionDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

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
 * Repairs of residential items (RESIDENTIALREPAIR), and what the repair registration app reads with
 * them: the residential items (unique items of customers with residential settings), their flags
 * and the repair types.
 */
@Repository
public class PDResidentialRepair extends WebAppsPD<ResidentialRepair> {

	/**
	 * Column 1 is the ID, given to the constructor by callers; read takes the other 12 in this
	 * order.
	 */
	private static final String SELECT = "select RESIDENTIALREPAIR_ID, UNIQUEITEM_ID, CUSTOMER_ID, REPAIRTYPE_ID, QUANTITY, COMPLETED, "
			+ "REPAIRDATE, PRICE, CHARGE, APPROVED, REMARK, SYSTEMUSER_ID, TIMESTAMP from RESIDENTIALREPAIR";

	/**
	 * The inner join on UNIQUEITEM leaves out repairs without an item row. The outer join keeps
	 * repairs without a repair type, whose code and description are then null. The trailing space
	 * lets callers append "where ...".
	 */
	private static final String SELECT_DTO = "select RR.RESIDENTIALREPAIR_ID, RR.UNIQUEITEM_ID, UI.PRIMARYID, RR.REPAIRTYPE_ID, RT.CODE, "
			+ "RT.DESCRIPTION, RR.QUANTITY, RR.COMPLETED, RR.REPAIRDATE, RR.PRICE, RR.CHARGE, RR.APPROVED, RR.REMARK "
			+ "from RESIDENTIALREPAIR RR join UNIQUEITEM UI on UI.UNIQUEITEM_ID = RR.UNIQUEITEM_ID "
			+ "left outer join REPAIRTYPE RT on RT.REPAIRTYPE_ID = RR.REPAIRTYPE_ID ";

	/**
	 * 13 insert placeholders: the ID plus the 12 values bind writes. The update uses the same 12
	 * values, then the ID.
	 */
	public PDResidentialRepair() {
		super("insert into RESIDENTIALREPAIR (RESIDENTIALREPAIR_ID, UNIQUEITEM_ID, CUSTOMER_ID, REPAIRTYPE_ID, QUANTITY, COMPLETED, REPAIRDATE, "
				+ "PRICE, CHARGE, APPROVED, REMARK, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(13) + ")",
				"update RESIDENTIALREPAIR set UNIQUEITEM_ID = ?, CUSTOMER_ID = ?, REPAIRTYPE_ID = ?, QUANTITY = ?, COMPLETED = ?, REPAIRDATE = ?, "
						+ "PRICE = ?, CHARGE = ?, APPROVED = ?, REMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where RESIDENTIALREPAIR_ID = ?",
				"delete from RESIDENTIALREPAIR where RESIDENTIALREPAIR_ID = ?");
		LOAD = SELECT + " where RESIDENTIALREPAIR_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, ResidentialRepair po, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "RESIDENTIALREPAIR");
		stmt.setLong(1, id);
		// bind fills indexes 2 to 13 after the ID.
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, ResidentialRepair po, long sysUserID) throws Exception {
		// bind returns 13 (1 + 12 values), the index of the where-clause ID.
		int index = bind(stmt, 1, po, sysUserID);
		stmt.setLong(index, po.getID());
		// No updated row means an unknown ID, reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/**
	 * Writes the 12 shared columns and returns the next index. The three flags go through yesNo
	 * and are read back as "Y".equals. The timestamp is always the current time.
	 */
	private static int bind(PreparedStatement stmt, int index, ResidentialRepair po, long sysUserID) throws SQLException {
		stmt.setLong(index++, po.getUniqueItemID());
		stmt.setObject(index++, idOrNull(po.getCustomer()));
		stmt.setObject(index++, idOrNull(po.getRepairType()));
		stmt.setInt(index++, po.getQuantity());
		stmt.setString(index++, yesNo(po.isCompleted()));
		stmt.setDate(index++, po.getRepairDate());
		stmt.setDouble(index++, po.getPrice());
		stmt.setString(index++, yesNo(po.isCharge()));
		stmt.setString(index++, yesNo(po.isApproved()));
		stmt.setString(index++, po.getRemark());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, ResidentialRepair po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static ResidentialRepair read(ResultSet rs, ResidentialRepair po) throws SQLException {
		int index = 2;
		po.setUniqueItemID(rs.getLong(index++));
		long id = rs.getLong(index++);
		// wasNull after getLong turns a NULL customer into null instead of a Customer with ID 0.
		po.setCustomer(rs.wasNull() ? null : new Customer(id));
		// The repair type is always built here; a NULL column gives ID 0 because getLong returns
		// 0.
		po.setRepairType(new RepairType(rs.getLong(index++)));
		po.setQuantity(rs.getInt(index++));
		po.setCompleted("Y".equals(rs.getString(index++)));
		po.setRepairDate(rs.getDate(index++));
		po.setPrice(rs.getDouble(index++));
		po.setCharge("Y".equals(rs.getString(index++)));
		po.setApproved("Y".equals(rs.getString(index++)));
		po.setRemark(rs.getString(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
		return po;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only uniqueItemID and customerID, case-insensitively, are valid criteria properties;
		// others throw IllegalArgumentException.
		if (property.equalsIgnoreCase("uniqueItemID"))
			return "UNIQUEITEM_ID";
		if (property.equalsIgnoreCase("customerID"))
			return "CUSTOMER_ID";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public ArrayList<ResidentialRepair> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ResidentialRepair> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// Sorted by repair ID; with no where fragment every repair is read and nothing is
			// bound.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (sqlWhere == null ? "" : " where " + sqlWhere)
					+ " order by RESIDENTIALREPAIR_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(read(rs, new ResidentialRepair(rs.getLong(1))));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	public List<REREResidentialRepairDTO> getRepairs(long uniqueItemID) throws ServerArchipelException {
		return selectList(SELECT_DTO + "where RR.UNIQUEITEM_ID = ? order by RR.RESIDENTIALREPAIR_ID", PDResidentialRepair::readDTO, uniqueItemID);
	}

	/**
	 * The completed repairs of the customer, without those approved already unless asked, repaired
	 * from/to the dates given (each null: open).
	 */
	public List<REREResidentialRepairDTO> getRepairsForChargesMonitor(long customerID, boolean includeApproved, Date fromDate, Date toDate)
			throws ServerArchipelException {
		// Only completed repairs are read. With includeApproved false, approved ones are dropped
		// as well. Each date is bound twice, once for the null test and once to compare. For
		// example, fromDate null and toDate set give everything up to and including toDate.
		return selectList(SELECT_DTO + "where RR.CUSTOMER_ID = ? and RR.COMPLETED = 'Y'" + (includeApproved ? "" : " and RR.APPROVED = 'N'")
				+ " and (cast(? as DATE) is null or RR.REPAIRDATE >= ?) and (cast(? as DATE) is null or RR.REPAIRDATE <= ?) "
				+ "order by RR.REPAIRDATE, RR.RESIDENTIALREPAIR_ID", PDResidentialRepair::readDTO, customerID, fromDate, fromDate, toDate, toDate);
	}

	/**
	 * Follows the 13 columns of SELECT_DTO, starting at 1 because the DTO has no ID passed in.
	 */
	private static REREResidentialRepairDTO readDTO(ResultSet rs) throws SQLException {
		int index = 1;
		REREResidentialRepairDTO dto = new REREResidentialRepairDTO();
		dto.setResidentialRepairID(rs.getLong(index++));
		dto.setUniqueItemID(rs.getLong(index++));
		dto.setIdCode(rs.getString(index++));
		dto.setRepairTypeID(rs.getLong(index++));
		dto.setRepairTypeCode(rs.getString(index++));
		dto.setRepairTypeDescription(rs.getString(index++));
		dto.setQuantity(rs.getInt(index++));
		dto.setCompleted("Y".equals(rs.getString(index++)));
		dto.setRepairDate(rs.getDate(index++));
		dto.setPrice(rs.getDouble(index++));
		dto.setCharge("Y".equals(rs.getString(index++)));
		dto.setApproved("Y".equals(rs.getString(index++)));
		dto.setRemark(rs.getString(index));
		return dto;
	}

	public int countOpenRepairs(long uniqueItemID) throws ServerArchipelException {
		// Counts only rows with COMPLETED = 'N'.
		return (int) selectLong("select count(1) from RESIDENTIALREPAIR where UNIQUEITEM_ID = ? and COMPLETED = 'N'", uniqueItemID);
	}

	/**
	 * The customers with completed repairs not approved yet.
	 */
	public List<RERECustomerDTO> getCustomersForChargesMonitor() throws ServerArchipelException {
		// Groups the completed, unapproved repairs per customer. count(1) is how many each has, so
		// every returned customer has at least one.
		return selectList("select C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, count(1) from RESIDENTIALREPAIR RR "
				+ "join CUSTOMER C on C.CUSTOMER_ID = RR.CUSTOMER_ID where RR.COMPLETED = 'Y' and RR.APPROVED = 'N' "
				+ "group by C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME order by C.CUSTOMERNUMBER", rs -> {
					RERECustomerDTO dto = new RERECustomerDTO();
					dto.setCustomerID(rs.getLong(1));
					dto.setCustomerNumber(rs.getLong(2));
					dto.setName(rs.getString(3));
					dto.setRepairsToApprove(rs.getInt(4));
					return dto;
				});
	}

	// ---------------------------------------------------------------- residential items, flags, repair types

	/**
	 * The item of the business unit with the ID code when its customer is residential, with its
	 * product and customer (no flags or repairs); null otherwise.
	 */
	public REREScanIDResponseDTO getResidentialItem(String idCode, long businessUnitID) throws ServerArchipelException {
		// The code may match the primary ID or any secondary ID, which is why idCode is bound
		// twice. The inner join on CUSTOMER drops items without a related customer. When several
		// items match, the highest item ID comes first and only it is returned.
		List<REREScanIDResponseDTO> result = selectList("select UI.UNIQUEITEM_ID, UI.PRIMARYID, P.CODE, P.SHORTDESCRIPTION, C.CUSTOMER_ID, "
				+ "C.CUSTOMERNUMBER, C.NAME from UNIQUEITEM UI join CUSTOMER C on C.CUSTOMER_ID = UI.RELATEDCUSTOMER_ID "
				+ "left outer join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID "
				+ "where UI.BUSINESSUNIT_ID = ? and (UI.PRIMARYID = ? or exists (select 1 from SECONDARYUNIQUEITEM SUI "
				+ "  where SUI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and SUI.SECONDARYID = ?)) "
				+ "and exists (select 1 from CUSTOMERRESIDENTIALSETTINGS CRS where CRS.CUSTOMER_ID = C.CUSTOMER_ID) "
				+ "order by UI.UNIQUEITEM_ID desc", rs -> {
					int index = 1;
					REREScanIDResponseDTO dto = new REREScanIDResponseDTO();
					dto.setUniqueItemID(rs.getLong(index++));
					dto.setIdCode(rs.getString(index++));
					dto.setProductCode(rs.getString(index++));
					dto.setProductDescription(rs.getString(index++));
					dto.setCustomerID(rs.getLong(index++));
					dto.setCustomerNumber(rs.getLong(index++));
					dto.setCustomerName(rs.getString(index));
					return dto;
				}, businessUnitID, idCode, idCode);
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * The customer of the item when it is residential, -1 otherwise.
	 */
	public long getResidentialCustomer(long uniqueItemID) throws ServerArchipelException {
		// The exists test leaves no row for a non-residential item; the value for that case comes
		// from selectLong.
		return selectLong("select UI.RELATEDCUSTOMER_ID from UNIQUEITEM UI where UI.UNIQUEITEM_ID = ? "
				+ "and exists (select 1 from CUSTOMERRESIDENTIALSETTINGS CRS where CRS.CUSTOMER_ID = UI.RELATEDCUSTOMER_ID)", uniqueItemID);
	}

	/**
	 * All flags in the language, linked ones (with their start date) first; with onlyLinked only
	 * those of the item.
	 */
	public List<REREFlagDTO> getFlags(long uniqueItemID, long languageID, boolean onlyLinked) throws ServerArchipelException {
		// The item condition is in the join's ON clause, so every flag stays in the result and
		// unlinked ones get NULL link columns. Values bind in text order: languageID for the
		// placeholder ahead of the join, then the item ID.
		return selectList("select F.FLAG_ID, F.CODE, " + getCFsDescriptionSubSelect("F.FLAG_ID", "FLAG") + ", UIF.STARTDATE, UIF.FLAG_ID "
				+ "from FLAG F left outer join UNIQUEITEMFLAG UIF on UIF.FLAG_ID = F.FLAG_ID and UIF.UNIQUEITEM_ID = ? "
				+ (onlyLinked ? "where UIF.FLAG_ID is not null " : "")
				+ "order by case when UIF.FLAG_ID is null then 1 else 0 end, F.CODE", rs -> {
					REREFlagDTO dto = new REREFlagDTO();
					dto.setFlagID(rs.getLong(1));
					dto.setCode(rs.getString(2));
					dto.setDescription(rs.getString(3));
					dto.setStartDate(rs.getDate(4));
					// Column 5 is read only so wasNull can tell whether a link row was found.
					rs.getLong(5);
					dto.setLinked(!rs.wasNull());
					return dto;
				}, languageID, uniqueItemID);
	}

	/**
	 * The active repair types of the usage and those without one; all active ones for usage 0.
	 */
	public List<RestCodeDescriptionDTO> getRepairTypes(int usage) throws ServerArchipelException {
		// usage is bound twice. With 0 the first test passes for every active type. With 2, only
		// active types whose USAGE is 0, NULL (via NVL) or 2 pass.
		return selectList("select REPAIRTYPE_ID, CODE, DESCRIPTION from REPAIRTYPE where ACTIVE = 'Y' and (? = 0 or NVL(USAGE, 0) in (0, ?)) "
				+ "order by CODE", rs -> new RestCodeDescriptionDTO(rs.getLong(1), rs.getString(2), rs.getString(3)), usage, usage);
	}
}
