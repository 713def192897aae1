/*
 * Builds and runs the JDBC statements behind the gateway's product reads and its pack-content and
 * product-group writes, all on the connection Transaction.getConnection() supplies. Each getX
 * method builds a SELECT whose first two columns are an ID and a timestamp. It passes that SELECT
 * to page() with a RowReader lambda that maps columns 3 onward into a DTO. page() binds the
 * placeholders in one fixed order and works out the next cursor. Writes go through execute(),
 * which binds values by position and turns null into SQL NULL. PRODUCT_GROUP_TURNOVER_GROUPS
 * drives both the product-group select and the billing update, so its order is shared by both.
 */
package obvatia.dal.rest;

import obvatia.bl.product.Product;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.GetProductDTO;
import obvatia.rest.gateway.dtos.PackContentsDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.ProductFinMethodTypeDTO;
import obvatia.rest.gateway.dtos.ProductGroupDTO;
import obvatia.rest.gateway.dtos.ProductSizeTypeDTO;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Products, their sizes, finishing methods and pack contents, and product groups for the REST
 * gateway: keyset-paged reads on (TIMESTAMP, ID) in the session language (the cursor is 0 when no
 * further page exists), the pack contents (PACKCONTENTS) and the billing columns of product
 * groups. The inherited persistence hooks are not used.
 */
@Repository
public class PDProductRest extends PersistenceDelegate<Product> {

	/**
	 * Each kind K stands for the column PG.KTURNOVERGROUP_ID and, in the select, the join alias
	 * TGK. The order here fixes the order of the turnover columns read in getProductGroups and of
	 * the turnoverGroupIDs array in storeProductGroupBillingInfo, so reordering it means
	 * reordering both.
	 */
	private static final String PRODUCT_GROUP_TURNOVER_GROUPS = "RENT,WASH,REPLACEMENT,SALES,LOSS,ADVANCE,CORRECTIONS,WASHCOG,RENTNOTRETURNED";

	@Override
	public ArrayList<Product> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return new ArrayList<>();
	}

	@Override
	public long create(PreparedStatement stmt, Product obj, long sysUserID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Product obj) throws Exception {
	}

	@Override
	public void store(PreparedStatement stmt, Product obj, long sysUserID) throws Exception {
	}

	/**
	 * One page of products, or the product with the code.
	 */
	public PaginableList<GetProductDTO> getProducts(PaginationRequestParamDTO paginationInfo, String productCode) throws ServerArchipelException {
		// The first placeholder, inside NVL, takes the fallback date that page() binds first. The
		// code placeholder is added only for a non-null productCode, matching page(), which binds
		// the code only when it is non-null. With null, every product is paged.
		String sqlStatement = "select P.PRODUCT_ID, GREATEST(NVL(P.TIMESTAMP, ?), P.TIMESTAMP), P.CODE, "
				+ getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT") + ", P.SHORTDESCRIPTION, P.ACTIVE, P.EANNUMBER, PG.CODE, "
				+ "P.TYPEOFMERCHANDISE, P.AUTOREPLACEMENT, P.MINIMUMTURNAROUND, P.PACKINGSEQUENCE, P.EXCHANGEMETHOD, P.SOILCOUNTMETHOD, "
				+ "P.UNIQUEPOOLITEM, P.ALTERNATIVESIZERESERVATION, P.THEORETICALWEIGHT, P.PACKTYPE "
				+ "from PRODUCT P left join PRODUCTGROUP PG on PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID "
				+ "where (P.TIMESTAMP > ? or (P.TIMESTAMP = ? and P.PRODUCT_ID > ?)) " + (productCode != null ? "and P.CODE = ? " : "")
				+ "order by P.TIMESTAMP, P.PRODUCT_ID fetch next ? ROWS only";
		// Columns 1 and 2 (ID and timestamp) are read by page(), so mapping starts at 3 and must
		// follow the select list order exactly.
		return page(sqlStatement, paginationInfo, productCode, rs -> {
			int index = 3;
			GetProductDTO product = new GetProductDTO();
			product.setCode(rs.getString(index++));
			product.setDescription(rs.getString(index++));
			product.setShortDescription(rs.getString(index++));
			// Any value other than "Y", including NULL, gives false.
			product.setActive("Y".equals(rs.getString(index++)));
			// getLong and getFloat yield 0 for a NULL column, so a missing EAN number or weight
			// reads as 0.
			product.setEANNumber(rs.getLong(index++));
			product.setProductGroupCode(rs.getString(index++));
			product.setTypeOfMerchandize(rs.getInt(index++));
			product.setAutoReplacement(rs.getFloat(index++));
			product.setMinimumTurnAround(rs.getFloat(index++));
			product.setPackingSequence(rs.getLong(index++));
			product.setExchangeMethod(rs.getInt(index++));
			product.setSoilCountMethod(rs.getInt(index++));
			product.setUniquePoolAllowed("Y".equals(rs.getString(index++)));
			product.setAlternativeSizeReservation("Y".equals(rs.getString(index++)));
			product.setWeight(rs.getFloat(index++));
			product.setPackType(rs.getInt(index));
			return product;
		});
	}

	/**
	 * One page of the sizes of the product.
	 */
	public PaginableList<ProductSizeTypeDTO> getProductSizes(PaginationRequestParamDTO paginationInfo, String productCode) throws ServerArchipelException {
		// P.CODE = ? is always present here, while page() binds the code only when it is non-null,
		// so productCode must not be null. The keyset runs on the size definition ID, not on a
		// PRODUCTSIZE key.
		String sqlStatement = "select PS.SIZEDEFINITION_ID, GREATEST(NVL(PS.TIMESTAMP, ?), PS.TIMESTAMP), SD.CODE, "
				+ getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION") + ", PS.SPECIALSIZE, PS.SQUAREMETERS, PS.PACKINGAMOUNT, "
				+ "PS.THEORETICALWEIGHT from PRODUCTSIZE PS join PRODUCT P on P.PRODUCT_ID = PS.PRODUCT_ID "
				+ "join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID "
				+ "where (PS.TIMESTAMP > ? or (PS.TIMESTAMP = ? and PS.SIZEDEFINITION_ID > ?)) and P.CODE = ? "
				+ "order by PS.TIMESTAMP, PS.SIZEDEFINITION_ID fetch next ? ROWS only";
		// Reads code, description, special-size flag, square meters, packing amount and weight, in
		// select order from column 3.
		return page(sqlStatement, paginationInfo, productCode, rs -> {
			int index = 3;
			ProductSizeTypeDTO size = new ProductSizeTypeDTO();
			size.setCode(rs.getString(index++));
			size.setDescription(rs.getString(index++));
			size.setSpecialSize("Y".equals(rs.getString(index++)));
			size.setSquareMeters(rs.getFloat(index++));
			size.setPackingAmount(rs.getLong(index++));
			size.setTheoreticalWeight(rs.getFloat(index));
			return size;
		});
	}

	/**
	 * One page of the finishing methods of the product.
	 */
	public PaginableList<ProductFinMethodTypeDTO> getProductFinishingMethods(PaginationRequestParamDTO paginationInfo, String productCode)
			throws ServerArchipelException {
		// ACTIVE comes from FINISHINGMETHOD itself, not from the product link, so it is the same
		// for every product using that method. productCode must be non-null, as with sizes.
		String sqlStatement = "select PFM.FINISHINGMETHOD_ID, GREATEST(NVL(PFM.TIMESTAMP, ?), PFM.TIMESTAMP), FM.CODE, "
				+ getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + ", PFM.EXPIRATIONDAYS, FM.ACTIVE "
				+ "from PRODUCTFINISHINGMETHOD PFM join PRODUCT P on P.PRODUCT_ID = PFM.PRODUCT_ID "
				+ "join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = PFM.FINISHINGMETHOD_ID "
				+ "where (PFM.TIMESTAMP > ? or (PFM.TIMESTAMP = ? and PFM.FINISHINGMETHOD_ID > ?)) and P.CODE = ? "
				+ "order by PFM.TIMESTAMP, PFM.FINISHINGMETHOD_ID fetch next ? ROWS only";
		// Column 3 is the method code, 4 the description, 5 the expiration days (0 when NULL), 6
		// the active flag.
		return page(sqlStatement, paginationInfo, productCode, rs -> {
			int index = 3;
			ProductFinMethodTypeDTO finishingMethod = new ProductFinMethodTypeDTO();
			finishingMethod.setCode(rs.getString(index++));
			finishingMethod.setDescription(rs.getString(index++));
			finishingMethod.setExpirationDays(rs.getInt(index++));
			finishingMethod.setActive("Y".equals(rs.getString(index)));
			return finishingMethod;
		});
	}

	/**
	 * One page of the contents of the pack product.
	 */
	public PaginableList<PackContentsDTO> getPackContents(PaginationRequestParamDTO paginationInfo, String productCode) throws ServerArchipelException {
		// PRODUCT is joined twice: P is the pack matched by code, and CP is the product it
		// contains. The inner joins drop content lines whose product, size or finishing method has
		// no row. There is no description sub-select, so page() binds no language ID for this
		// query.
		String sqlStatement = "select PC.PACKCONTENTS_ID, GREATEST(NVL(PC.TIMESTAMP, ?), PC.TIMESTAMP), CP.CODE, SD.CODE, FM.CODE, PC.QUANTITY "
				+ "from PACKCONTENTS PC join PRODUCT P on P.PRODUCT_ID = PC.PRODUCT_ID join PRODUCT CP on CP.PRODUCT_ID = PC.CONTENTSPRODUCT_ID "
				+ "join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PC.CONTENTSSIZEDEFINITION_ID "
				+ "join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = PC.CONTENTSFINISHINGMETHOD_ID "
				+ "where (PC.TIMESTAMP > ? or (PC.TIMESTAMP = ? and PC.PACKCONTENTS_ID > ?)) and P.CODE = ? "
				+ "order by PC.TIMESTAMP, PC.PACKCONTENTS_ID fetch next ? ROWS only";
		// Maps the contents product, size and finishing method codes, then the quantity from
		// column 6.
		return page(sqlStatement, paginationInfo, productCode, rs -> {
			int index = 3;
			PackContentsDTO contents = new PackContentsDTO();
			contents.setContentsProductCode(rs.getString(index++));
			contents.setContentsSizeCode(rs.getString(index++));
			contents.setContentsFinMethodCode(rs.getString(index++));
			contents.setQuantity(rs.getInt(index));
			return contents;
		});
	}

	/**
	 * One page of product groups, or the product group with the code.
	 */
	public PaginableList<ProductGroupDTO> getProductGroups(PaginationRequestParamDTO paginationInfo, String productGroupCode) throws ServerArchipelException {
		// The statement is assembled rather than written out because one column and one join are
		// generated per turnover group kind.
		StringBuilder sql = new StringBuilder("select PG.PRODUCTGROUP_ID, GREATEST(NVL(PG.TIMESTAMP, ?), PG.TIMESTAMP), PG.CODE, ")
				.append(getCFsDescriptionSubSelect("PG.PRODUCTGROUP_ID", "PRODUCTGROUP")).append(", PG.ACTIVE, A.CODE, TXG.CODE");
		StringBuilder joins = new StringBuilder();
		// For RENT this appends ", TGRENT.CODE" and " left join TURNOVERGROUP TGRENT on
		// TGRENT.TURNOVERGROUP_ID = PG.RENTTURNOVERGROUP_ID". The left joins keep groups that have
		// no turnover group, and their code reads as null.
		for (String kind : PRODUCT_GROUP_TURNOVER_GROUPS.split(",")) {
			sql.append(", TG").append(kind).append(".CODE");
			joins.append(" left join TURNOVERGROUP TG").append(kind).append(" on TG").append(kind).append(".TURNOVERGROUP_ID = PG.").append(kind)
					.append("TURNOVERGROUP_ID");
		}
		// The generated joins go after the activity and tax group joins and before the where
		// clause. The code placeholder is added only for a non-null productGroupCode.
		sql.append(", PG.EXCLUDECORRSHORTAGES, PG.EXCLUDECORRORDERDELIVERIES, PG.LEGACYCODE from PRODUCTGROUP PG")
				.append(" left join ACTIVITY A on A.ACTIVITY_ID = PG.ACTIVITY_ID left join TAXGROUP TXG on TXG.TAXGROUP_ID = PG.TAXGROUP_ID")
				.append(joins).append(" where (PG.TIMESTAMP > ? or (PG.TIMESTAMP = ? and PG.PRODUCTGROUP_ID > ?)) ")
				.append(productGroupCode != null ? "and PG.CODE = ? " : "").append("order by PG.TIMESTAMP, PG.PRODUCTGROUP_ID fetch next ? ROWS only");
		// Column layout: 3 code, 4 description, 5 active, 6 activity, 7 tax group, 8 to 16 the
		// nine turnover groups, 17 and 18 the exclusion flags, 19 the legacy code.
		return page(sql.toString(), paginationInfo, productGroupCode, rs -> {
			int index = 3;
			ProductGroupDTO group = new ProductGroupDTO();
			group.setCode(rs.getString(index++));
			group.setDescription(rs.getString(index++));
			group.setActive("Y".equals(rs.getString(index++)));
			group.setActivityCode(rs.getString(index++));
			group.setTaxGroupCode(rs.getString(index++));
			// These nine setters must stay in the order of PRODUCT_GROUP_TURNOVER_GROUPS, since
			// the columns are generated in that order.
			group.setRentTurnoverGroupCode(rs.getString(index++));
			group.setWashTurnoverGroupCode(rs.getString(index++));
			group.setReplacementTurnoverGroupCode(rs.getString(index++));
			group.setSalesTurnoverGroupCode(rs.getString(index++));
			group.setLossTurnoverGroupCode(rs.getString(index++));
			group.setAdvanceTurnoverGroupCode(rs.getString(index++));
			group.setCorrectionsTurnoverGroupCode(rs.getString(index++));
			group.setWashCOGTurnoverGroupCode(rs.getString(index++));
			group.setRentNotReturnedTurnoverGroupCode(rs.getString(index++));
			group.setExcludeCorrShortages("Y".equals(rs.getString(index++)));
			group.setExcludeCorrOrderDeliveries("Y".equals(rs.getString(index++)));
			group.setLegacyCode(rs.getString(index));
			return group;
		});
	}

	/**
	 * Maps the current row into a DTO without moving the result set; page() alone calls next().
	 */
	private interface RowReader<T> {
		T read(ResultSet rs) throws SQLException;
	}

	/**
	 * Runs a keyset page query whose first columns are the ID and the timestamp. The binds are the
	 * NVL fallback, the last timestamp (twice), the cursor, the optional code and the row limit
	 * (one more than the page, to tell whether a next page exists).
	 */
	private <T> PaginableList<T> page(String sqlStatement, PaginationRequestParamDTO paginationInfo, String code, RowReader<T> reader)
			throws ServerArchipelException {
		// The connection belongs to the transaction and is not closed here; only the statement and
		// result set are.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<T> list = new ArrayList<>();
		long id = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		try {
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Fills the NVL placeholder that every query here puts in its second column.
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			// The language ID is bound second only when the text contains "_DESC where", that is,
			// when the getCFsDescriptionSubSelect text adds it. This relies on that placeholder
			// coming right after the NVL one in the SQL.
			if (sqlStatement.indexOf("_DESC where") > 0)
				stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			// Bound twice, once for TIMESTAMP > ? and once for TIMESTAMP = ?, so rows with the
			// same timestamp are told apart by the ID cursor.
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			if (code != null)
				stmt.setString(index++, code);
			// Example: nrRecords 50 fetches at most 51 rows, and the 51st only signals that a next
			// page exists.
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = stmt.executeQuery();
			// The size test comes first so that, once the page is full, the loop stops without
			// calling next(). Otherwise the 51st row would be consumed here and the check below
			// would wrongly report no next page.
			while (list.size() < paginationInfo.getNrRecords() && rs.next()) {
				id = rs.getLong(1);
				// id and timestamp are overwritten per row, so they end up holding the last row
				// read, which becomes the next page's starting key.
				timestamp = rs.getTimestamp(2).toLocalDateTime().toString();
				list.add(reader.read(rs));
			}
			// A row beyond the page means a next page exists.
			hasNextPage = rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// With no next page the cursor is 0. With an empty page the timestamp is also null.
		return new PaginableList<>(list, hasNextPage ? id : 0, timestamp);
	}

	/**
	 * The ID of the content line of the pack product; -1 when there is none.
	 */
	public long getPackContentsID(long productID, long contentsProductID, long contentsSizeID, long contentsFinishingMethodID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With no ORDER BY, the first returned row wins if several lines share the four IDs.
			stmt = Transaction.getConnection().prepareStatement("select PACKCONTENTS_ID from PACKCONTENTS where PRODUCT_ID = ? and CONTENTSPRODUCT_ID = ? "
					+ "and CONTENTSSIZEDEFINITION_ID = ? and CONTENTSFINISHINGMETHOD_ID = ?");
			stmt.setLong(1, productID);
			stmt.setLong(2, contentsProductID);
			stmt.setLong(3, contentsSizeID);
			stmt.setLong(4, contentsFinishingMethodID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : -1;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Adds a content line to the pack product.
	 */
	public void createPackContents(long productID, long contentsProductID, long contentsSizeID, long contentsFinishingMethodID, int quantity)
			throws ServerArchipelException {
		// The ID comes from SEQ_PACKCONTENTS. TIMESTAMP is the JVM's local time, which places the
		// new line last in the keyset order of getPackContents.
		execute("insert into PACKCONTENTS (PACKCONTENTS_ID, PRODUCT_ID, CONTENTSPRODUCT_ID, CONTENTSSIZEDEFINITION_ID, CONTENTSFINISHINGMETHOD_ID, "
				+ "QUANTITY, SYSTEMUSER_ID, TIMESTAMP) values (SEQ_PACKCONTENTS.NEXTVAL, ?, ?, ?, ?, ?, ?, ?)", productID, contentsProductID,
				contentsSizeID, contentsFinishingMethodID, quantity, getSysUserID(), Timestamp.valueOf(LocalDateTime.now()));
	}

	/**
	 * Sets the quantity of the content line.
	 */
	public void updatePackContentsQuantity(long packContentsID, int quantity) throws ServerArchipelException {
		// Bumping TIMESTAMP moves the line after the cursor of a client that already read it, so
		// the next pages return it again with the new quantity.
		execute("update PACKCONTENTS set QUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKCONTENTS_ID = ?", quantity, getSysUserID(),
				Timestamp.valueOf(LocalDateTime.now()), packContentsID);
	}

	/**
	 * Deletes the content line.
	 */
	public void removePackContents(long packContentsID) throws ServerArchipelException {
		// Deleting an unknown ID changes no row and raises no error.
		execute("delete from PACKCONTENTS where PACKCONTENTS_ID = ?", packContentsID);
	}

	/**
	 * Sets the billing columns of the product group: its tax group, its turnover groups (in the
	 * order rent, wash, replacement, sales, loss, advance, corrections, wash COG, rent not returned;
	 * 0 or less for none), the correction exclusions and the legacy code.
	 */
	public void storeProductGroupBillingInfo(long productGroupID, long taxGroupID, long[] turnoverGroupIDs, boolean excludeCorrShortages,
			boolean excludeCorrOrderDeliveries, String legacyCode) throws ServerArchipelException {
		// This update leaves TIMESTAMP and SYSTEMUSER_ID unchanged, so the group keeps its place
		// in the keyset order of getProductGroups.
		StringBuilder sql = new StringBuilder("update PRODUCTGROUP set TAXGROUP_ID = ?");
		List<Object> values = new ArrayList<>();
		// A tax group ID of 0 or less is stored as NULL (bound by execute as setNull).
		values.add(taxGroupID > 0 ? taxGroupID : null);
		String[] kinds = PRODUCT_GROUP_TURNOVER_GROUPS.split(",");
		// turnoverGroupIDs must hold at least nine entries, one per kind. Example:
		// turnoverGroupIDs[1] = 0 sets WASHTURNOVERGROUP_ID to NULL.
		for (int i = 0; i < kinds.length; i++) {
			sql.append(", ").append(kinds[i]).append("TURNOVERGROUP_ID = ?");
			values.add(turnoverGroupIDs[i] > 0 ? turnoverGroupIDs[i] : null);
		}
		sql.append(", EXCLUDECORRSHORTAGES = ?, EXCLUDECORRORDERDELIVERIES = ?, LEGACYCODE = ? where PRODUCTGROUP_ID = ?");
		values.add(excludeCorrShortages ? "Y" : "N");
		values.add(excludeCorrOrderDeliveries ? "Y" : "N");
		values.add(legacyCode);
		// The values list must match the placeholders: tax group, nine turnover groups, two flags,
		// legacy code, then the group ID, 14 in all.
		values.add(productGroupID);
		// The Object[] is passed straight through as the varargs array.
		execute(sql.toString(), values.toArray());
	}

	/**
	 * Binds the values 1-based in the order given. null is always sent as setNull with VARCHAR,
	 * whatever the column type.
	 */
	private void execute(String sqlStatement, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++) {
				if (values[i] == null)
					stmt.setNull(i + 1, Types.VARCHAR);
				else
					stmt.setObject(i + 1, values[i]);
			}
			stmt.executeUpdate();
		} catch (SQLException e) {
			handleWriteError(e, null);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
