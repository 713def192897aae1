/*
 * Reads the garments a web-portal customer has out with its wearers, either as UniqueItemWeb rows
 * or as a count, using hand-built SQL over the UNIQUEITEM tables. Each query is a UNION ALL of two
 * branches: items tied to a wearer employment through UNIQUEITEMNONPOOL, and pool items (POOLITEM
 * = 1) on an open WEARERTEMPASSIGNMENT. Both branches are limited to one customer and one status
 * ID. A few known SelectionCriteria conditions are written into the SQL text directly and then
 * removed from the criteria; the remaining conditions go through getSQLWhere and are bound once
 * per branch with doBindVariables, so placeholder order and bind order must stay in step. The
 * generic PersistenceDelegate operations are left empty: getCollection returns an empty list and
 * create returns 0.
 */
package obvatia.dal.webportal;

import obvatia.bl.product.Product;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.PDFinishingMethod;
import obvatia.dal.product.PDProduct;
import obvatia.dal.product.PDSizeDefinition;
import obvatia.dto.applicationaccess.abswebportal.WebLanguagesDTO;
import obvatia.dto.scan.UniqueItemWeb;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring repository typed to UniqueItemWeb; it keeps no per-call state beyond the collaborator
 * fields, and each query method opens and closes its own statement.
 */
@Repository
public class PDGarmentWebPortal extends PersistenceDelegate<UniqueItemWeb> {

	/**
	 * Supplies the product-description SQL fragment used in the list query and loads parent
	 * products.
	 */
	private PDProduct pdProduct;

	/**
	 * Turns a garment's size code back into a size definition ID for the parent-product lookup.
	 */
	private PDSizeDefinition pdSizeDefinition;

	/**
	 * Turns a finishing-method description, in the web user's languages, back into its ID for the
	 * parent-product lookup.
	 */
	private PDFinishingMethod pdFinishingMethod;

	/**
	 * Read once per list call for the SHOWLONGPRODUCTDESC setting.
	 */
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	// Web Portal function

	/**
	 * This method retrieves all unique Items in circulation having reference to a wearer of the given customer,
	 * both non-pool garments and pool garments temporarily assigned to a wearer.
	 *
	 * @param customerID        the customer ID
	 * @param webLanguagesDTO   the languages of the web user and the web user's plant
	 * @param sc                a selection criteria object
	 * @param showParentProduct whether the parent product is loaded for each garment
	 */
	public List<UniqueItemWeb> getGarmentsPerCustomer(
			long customerID,
			WebLanguagesDTO webLanguagesDTO,
			SelectionCriteria sc,
			boolean showParentProduct) throws ServerArchipelException {
		// The connection belongs to the current Transaction; the finally block closes only the
		// result set and statement and leaves the connection open.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<UniqueItemWeb> result = new ArrayList<>();
		// Today's date from the JVM clock, bound to every date placeholder in both branches; the
		// custom-code subquery compares with the database's sysdate instead.
		Date today = Date.valueOf(LocalDate.now());
		// Chooses which description form pdProduct.getProductDescription renders as the fallback
		// when no customer-specific description exists.
		boolean showLongProductDescription = systemSettingsAndModulesMgr.getBooleanSettingValue("SHOWLONGPRODUCTDESC");
		try {
			// These locals remember the product-code condition so each row can be checked again in
			// Java after the query.
			boolean bSelectProduct = false;
			String mask = null;
			int productRelOperator = -1;
			String sqlSelectionCriteria = "";

			// The "code" condition goes into the SQL text against PRODUCT.CODE and is removed from
			// the criteria, so getSQLWhere neither renders nor binds it a second time.
			SelectionCriteria.ConditionObject co = sc.getConditionForField("code");
			if (co != null) {
				bSelectProduct = true;
				mask = (String) co.getValue();
				productRelOperator = co.getRelOperator();
				sqlSelectionCriteria += " and " + getOneWhereClause("", "PRODUCT.CODE", co.getRelOperator(), (String) co.getValue(), true);
				// removeCondition changes the caller's SelectionCriteria, so passing the same
				// object in again will no longer carry these conditions.
				sc.removeCondition(co);
			}
			// One value is tested against both the primary ID and SUI.SECONDARYID. SUI is
			// left-joined, so items without a secondary ID can still match on their primary ID.
			co = sc.getConditionForField("primaryOrSecondaryIDCode");
			if (co != null) {
				sqlSelectionCriteria += " and (" + getOneWhereClause("", "UNIQUEITEM.PRIMARYID", co.getRelOperator(), (String) co.getValue(), true) + " OR "
						+ getOneWhereClause("", "SUI.SECONDARYID", co.getRelOperator(), (String) co.getValue(), true) + ")";
				sc.removeCondition(co);
			}
			String sqlStatementPLPCCustomCodeWhere = "";
			// select by product code or by the customer's custom code of the product
			SelectionCriteria.ConditionObject coCode = sc.getConditionForField("customcode");
			// Matches either the upper-cased product code or the customer's own code for the
			// product, whichever satisfies the condition.
			if (coCode != null) {
				String sqlCode = getOneWhereClause("", "UPPER(PRODUCT.CODE)", coCode.getRelOperator(), (String) coCode.getValue(), true);
				// The custom code comes from the PRODUCTLISTPERCUSTOMER entry for the item's size
				// or for the size with code '*', with the same finishing method, for this wearer's
				// customer, and active today by sysdate.
				String sqlCodePLPC = getOneWhereClause("", "(select PLPC.CUSTOMCODE\r\n" + "           from PRODUCTLISTPERCUSTOMER PLPC\r\n" + "          where PLPC.PRODUCT_ID = UNIQUEITEM.PRODUCT_ID\r\n"
						+ "            and PLPC.SIZEDEFINITION_ID in\r\n" + "                (UNIQUEITEM.SIZEDEFINITION_ID,\r\n" + "                 (select SDSTAR.SIZEDEFINITION_ID\r\n"
						+ "                    from SIZEDEFINITION SDSTAR\r\n" + "                   where SDSTAR.CODE = '*'))\r\n"
						+ "            and PLPC.FINISHINGMETHOD_ID = UNIQUEITEM.FINISHINGMETHOD_ID\r\n" + "            and PLPC.CUSTOMER_ID = WEARER.CUSTOMER_ID\r\n"
						+ "            and TRUNC(PLPC.DATEACTIVE) <= TRUNC(sysdate)\r\n" + "            and TRUNC(PLPC.DATEINACTIVE) > TRUNC(sysdate))", coCode.getRelOperator(), (String) coCode.getValue(), true);
				sqlStatementPLPCCustomCodeWhere = " AND ( " + sqlCode + " OR   " + sqlCodePLPC + " ) ";
				sc.removeCondition(coCode);
			}

			// The status ID required of UNIQUEITEM.STATUS_ID in both branches; it is bound as the
			// last fixed placeholder of each branch.
			long statusInCirc = appServerCache.getStatusID("UI", "20", getSession().getLocale());
			// Built only after the removals above, so it covers just the remaining conditions; the
			// code treats null as "nothing left to add".
			String sqlWhere = getSQLWhere(sc);

			// Non-pool branch. The COALESCE prefers an active custom description for the exact
			// product, size and finishing method. The placeholders in order are: PLPC active and
			// inactive dates; those inside getProductDescription and the two
			// getCFsDescriptionSubSelectForWeb fragments; FLD2 language; TRUNC date; FLD language;
			// flag start date; customer; status.
			String sqlStatement = "select 1 as NONPOOLGARMENTS,\r\n" + "       UNIQUEITEM.UNIQUEITEM_ID,\r\n" + "       UNIQUEITEM.PRIMARYID,\r\n" + "       UNIQUEITEM.LASTSCANDATE,\r\n" + "       WEARER.FULLNAME,\r\n"
					+ "       UNIQUEITEM.PRODUCT_ID,\r\n" + "       PRODUCT.CODE, " + " COALESCE ((select PLPC.CUSTOMDESCRIPTION"
					+ " from PRODUCTLISTPERCUSTOMER PLPC" + " where  PLPC.PRODUCT_ID = UNIQUEITEM.PRODUCT_ID" + " and PLPC.SIZEDEFINITION_ID = UNIQUEITEM.SIZEDEFINITION_ID" + " and PLPC.FINISHINGMETHOD_ID = UNIQUEITEM.FINISHINGMETHOD_ID"
					+ " and PLPC.CUSTOMER_ID = WEARER.CUSTOMER_ID" + " and PLPC.DATEACTIVE <= ?" + " and PLPC.DATEINACTIVE > ?" + "), " + pdProduct.getProductDescription(showLongProductDescription, "UNIQUEITEM.PRODUCT_ID", "PRODUCT")
					+ ")        , SIZEDEFINITION.CODE, " + getCFsDescriptionSubSelectForWeb("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION") + ","
					+ getCFsDescriptionSubSelectForWeb("UNIQUEITEM.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + "       , V_NOOFFLAGS.NOOFFLAGS,\r\n"
					+ "       (select min(FLD.DESCRIPTION)\r\n" + "          from UNIQUEITEMFLAG UIF, FLAG F, FLAG_DESC FLD\r\n" + "         where UIF.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID\r\n"
					+ "           and UIF.FLAG_ID = F.FLAG_ID\r\n" + "           and F.USEINWEBAPPLICATION = 'Y'\r\n" + "           and UIF.STARTDATE =\r\n"
					+ "               (select min(UIF2.STARTDATE)\r\n" + "                  from UNIQUEITEMFLAG UIF2, FLAG F2, FLAG_DESC FLD2\r\n"
					+ "                 where UIF2.UNIQUEITEM_ID = UIF.UNIQUEITEM_ID\r\n" + "                   and UIF2.FLAG_ID = F2.FLAG_ID\r\n" + "                   and F2.USEINWEBAPPLICATION = 'Y'\r\n"
					+ "                   and FLD2.LANGUAGE_ID = ? \r\n"
					+ "                   and UIF2.STARTDATE <= TRUNC(?))\r\n" + "           and FLD.FLAG_ID = F.FLAG_ID\r\n" + "           and FLD.LANGUAGE_ID = ? "
					+ ") FLAGDESC,\r\n" + "       (select SUI.SECONDARYID\r\n" + "          from SECONDARYUNIQUEITEM SUI\r\n" + "         where SUI.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID) " + "SECIDCODE,\r\n"
					+ "       UNIQUEITEMNONPOOL.GARMENTSEQUENCENUMBER,\r\n" + "       WEARER.WEARERNUMBER,\r\n" + "       WEARER.CUSTOMEREMPLOYEENUMBER,\r\n" + "       LOCKER.LOCKER\r\n"
					+ "  from UNIQUEITEM\r\n" + "  left outer join (select UIF.UNIQUEITEM_ID, count(1) NOOFFLAGS\r\n" + "                     from UNIQUEITEMFLAG UIF, FLAG F\r\n"
					+ "                    where UIF.FLAG_ID = F.FLAG_ID\r\n" + "                      and F.USEINWEBAPPLICATION = 'Y'\r\n" + "                      and UIF.STARTDATE <= "
					+ "? \r\n" + "                    group by UIF.UNIQUEITEM_ID) V_NOOFFLAGS\r\n"
					+ "    on V_NOOFFLAGS.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID\r\n" + "  left outer join SECONDARYUNIQUEITEM SUI\r\n"
					+ "    on SUI.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID, UNIQUEITEMNONPOOL,\r\n" + " WEAREREMPLOYMENT\r\n" + "  left outer join LOCKER\r\n"
					+ "    on LOCKER.LOCKER_ID = WEAREREMPLOYMENT.LOCKER_ID, WEARER, PRODUCT,\r\n"
					+ " SIZEDEFINITION\r\n" + " where UNIQUEITEM.UNIQUEITEM_ID = UNIQUEITEMNONPOOL.UNIQUEITEM_ID\r\n" + "   and UNIQUEITEMNONPOOL.WEAREREMPLOYMENT_ID =\r\n"
					+ "       WEAREREMPLOYMENT.WEAREREMPLOYMENT_ID\r\n" + "   and WEAREREMPLOYMENT.WEARER_ID = WEARER.WEARER_ID\r\n" + "   and WEARER.CUSTOMER_ID = "
					+ "? \r\n" + "   and UNIQUEITEM.PRODUCT_ID = PRODUCT.PRODUCT_ID\r\n" + "   and UNIQUEITEM.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID\r\n"
					+ "   and UNIQUEITEM.STATUS_ID = " + "? \r\n" + sqlSelectionCriteria + sqlStatementPLPCCustomCodeWhere;

			// The remaining criteria are appended before the UNION ALL, so they apply to this
			// branch only; they are appended again for the pool branch.
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			// Pool branch, with the same column list and placeholder sequence as the first branch.
			// Its first column is the literal 2; UNION ALL keeps the first branch's column names,
			// so rows are read by position. The sequence-number column is the literal 1, and only
			// assignments with no return date count.
			sqlStatement += " union all \r\n" + "select 2 as POOLGARMENTS,\r\n" + "       UNIQUEITEM.UNIQUEITEM_ID,\r\n" + "       UNIQUEITEM.PRIMARYID,\r\n" + "       UNIQUEITEM.LASTSCANDATE,\r\n" + "       WEARER.FULLNAME,\r\n"
					+ "       UNIQUEITEM.PRODUCT_ID,\r\n" + "       PRODUCT.CODE, " + " COALESCE ((select PLPC.CUSTOMDESCRIPTION"
					+ " from PRODUCTLISTPERCUSTOMER PLPC" + " where  PLPC.PRODUCT_ID = UNIQUEITEM.PRODUCT_ID" + " and PLPC.SIZEDEFINITION_ID = UNIQUEITEM.SIZEDEFINITION_ID" + " and PLPC.FINISHINGMETHOD_ID = UNIQUEITEM.FINISHINGMETHOD_ID"
					+ " and PLPC.CUSTOMER_ID = WEARER.CUSTOMER_ID" + " and PLPC.DATEACTIVE <= ?" + " and PLPC.DATEINACTIVE > ?" + "), " + pdProduct.getProductDescription(showLongProductDescription, "UNIQUEITEM.PRODUCT_ID", "PRODUCT")
					+ ")          , SIZEDEFINITION.CODE, " + getCFsDescriptionSubSelectForWeb("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION") + ","
					+ "" + getCFsDescriptionSubSelectForWeb("UNIQUEITEM.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + "      , V_NOOFFLAGS.NOOFFLAGS,\r\n"
					+ "       (select min(FLD.DESCRIPTION)\r\n" + "          from UNIQUEITEMFLAG UIF, FLAG F, FLAG_DESC FLD\r\n" + "         where UIF.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID\r\n"
					+ "           and UIF.FLAG_ID = F.FLAG_ID\r\n" + "           and F.USEINWEBAPPLICATION = 'Y'\r\n" + "           and UIF.STARTDATE =\r\n"
					+ "               (select min(UIF2.STARTDATE)\r\n" + "                  from UNIQUEITEMFLAG UIF2, FLAG F2, FLAG_DESC FLD2\r\n"
					+ "                 where UIF2.UNIQUEITEM_ID = UIF.UNIQUEITEM_ID\r\n" + "                   and UIF2.FLAG_ID = F2.FLAG_ID\r\n" + "                   and F2.USEINWEBAPPLICATION = 'Y'\r\n"
					+ "                   and FLD2.LANGUAGE_ID = ? \r\n"
					+ "                   and UIF2.STARTDATE <= TRUNC(?))\r\n" + "           and FLD.FLAG_ID = F.FLAG_ID\r\n" + "           and FLD.LANGUAGE_ID = ? "
					+ ") FLAGDESC,\r\n" + "       (select SUI.SECONDARYID\r\n" + "          from SECONDARYUNIQUEITEM SUI\r\n" + "         where SUI.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID) " + "SECIDCODE,\r\n"
					+ "       1,\r\n" + "       WEARER.WEARERNUMBER,\r\n" + "       WEARER.CUSTOMEREMPLOYEENUMBER,\r\n" + "       LOCKER.LOCKER\r\n" + "  from UNIQUEITEM\r\n"
					+ "  left outer join (select UIF.UNIQUEITEM_ID, count(1) NOOFFLAGS\r\n" + "                     from UNIQUEITEMFLAG UIF, FLAG F\r\n" + "                    where UIF.FLAG_ID = F.FLAG_ID\r\n"
					+ "                      and F.USEINWEBAPPLICATION = 'Y'\r\n" + "                      and UIF.STARTDATE <= " + "? \r\n" + "                    group by UIF.UNIQUEITEM_ID) V_NOOFFLAGS\r\n"
					+ "    on V_NOOFFLAGS.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID\r\n" + "  left outer join SECONDARYUNIQUEITEM SUI\r\n"
					+ "    on SUI.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID, WEARERTEMPASSIGNMENT WTA,\r\n" + " WEAREREMPLOYMENT\r\n" + "  left outer join LOCKER\r\n"
					+ "    on LOCKER.LOCKER_ID = WEAREREMPLOYMENT.LOCKER_ID, WEARER, PRODUCT,\r\n" + " SIZEDEFINITION\r\n"
					+ " where WTA.UNIQUEITEM_LINK_ID = UNIQUEITEM.UNIQUEITEM_ID\r\n" + "   and WTA.WEAREREMPLOYMENT_ID = WEAREREMPLOYMENT.WEAREREMPLOYMENT_ID\r\n"
					+ "   and WEAREREMPLOYMENT.WEARER_ID = WEARER.WEARER_ID\r\n" + "   and WEARER.CUSTOMER_ID = " + "? \r\n" + "   and UNIQUEITEM.PRODUCT_ID = PRODUCT.PRODUCT_ID\r\n"
					+ "   and UNIQUEITEM.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID\r\n" + "\t\tand UNIQUEITEM.POOLITEM = 1 \n" + "   and WTA.RETURNFROMWEARERDATE is null\r\n"
					+ "   and UNIQUEITEM.STATUS_ID = " + "? " + sqlSelectionCriteria + sqlStatementPLPCCustomCodeWhere;

			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			// The binds follow the placeholder order of the text: fourteen fixed values for the
			// first branch, its criteria, then the same fourteen again for the second branch and
			// its criteria.
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setDate(idx++, today);
			stmt.setDate(idx++, today);
			// Six alternating user and plant language IDs, which must line up with the
			// placeholders emitted by the description fragments.
			stmt.setLong(idx++, webLanguagesDTO.getWebUserLanguageID());
			stmt.setLong(idx++, webLanguagesDTO.getWebUserPlantLanguageID());
			stmt.setLong(idx++, webLanguagesDTO.getWebUserLanguageID());
			stmt.setLong(idx++, webLanguagesDTO.getWebUserPlantLanguageID());
			stmt.setLong(idx++, webLanguagesDTO.getWebUserLanguageID());
			stmt.setLong(idx++, webLanguagesDTO.getWebUserPlantLanguageID());
			stmt.setLong(idx++, webLanguagesDTO.getWebUserLanguageID());
			stmt.setDate(idx++, today);
			stmt.setLong(idx++, webLanguagesDTO.getWebUserLanguageID());
			stmt.setDate(idx++, today);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, statusInCirc);
			// doBindVariables starts at idx but does not advance the local counter, so the next
			// line skips past the positions it used. For example, with two remaining conditions
			// the first branch uses 1–14, the criteria use 15–16, and the pool branch starts at
			// 17.
			if (sqlWhere != null) {
				doBindVariables(idx, stmt, sc);
			}
			idx += sc.getNoOfConditionsUsedToBindVariables();
			stmt.setDate(idx++, today);
			stmt.setDate(idx++, today);
			stmt.setLong(idx++, webLanguagesDTO.getWebUserLanguageID());
			stmt.setLong(idx++, webLanguagesDTO.getWebUserPlantLanguageID());
			stmt.setLong(idx++, webLanguagesDTO.getWebUserLanguageID());
			stmt.setLong(idx++, webLanguagesDTO.getWebUserPlantLanguageID());
			stmt.setLong(idx++, webLanguagesDTO.getWebUserLanguageID());
			stmt.setLong(idx++, webLanguagesDTO.getWebUserPlantLanguageID());
			stmt.setLong(idx++, webLanguagesDTO.getWebUserLanguageID());
			stmt.setDate(idx++, today);
			stmt.setLong(idx++, webLanguagesDTO.getWebUserLanguageID());
			stmt.setDate(idx++, today);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, statusInCirc);
			if (sqlWhere != null) {
				doBindVariables(idx, stmt, sc);
			}
			// One query returns both branches; rows arrive in whatever order the database gives
			// them.
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Columns are read by position, so this sequence must match the select list of
				// both branches exactly.
				idx = 1;
				// The first column is 1 for non-pool rows and 2 for pool rows.
				boolean isPoolItem = rs.getInt(idx++) == 2;
				UniqueItemWeb uiw = new UniqueItemWeb(rs.getLong(idx++));
				uiw.setUniqueItemPool(isPoolItem);
				uiw.setPrimaryID(rs.getString(idx++));
				Timestamp lastScanDate = rs.getTimestamp(idx++);
				// LASTSCANDATE may be NULL, in which case the last scan date on the UniqueItemWeb
				// is left unset.
				if (!rs.wasNull()) {
					uiw.setLastScanDate(lastScanDate.toLocalDateTime());
				}
				uiw.setWearerFullName(rs.getString(idx++));
				long productId = rs.getLong(idx++);
				String productCode = rs.getString(idx++);
				String productDesc = rs.getString(idx++);
				uiw.setSizeCode(rs.getString(idx++));
				uiw.setSizeDesc(rs.getString(idx++));
				uiw.setFinishingMethodDesc(rs.getString(idx++));
				// NOOFFLAGS comes from a left-joined aggregate, so an item with no web-visible
				// flag started by today yields NULL, which getInt reads as 0.
				uiw.setNumberOfFlags(rs.getInt(idx++));
				// The minimum description among web-visible flags whose start date equals the
				// earliest such start date on or before today; null when there is none.
				uiw.setUniqueItemFlagDescription(rs.getString(idx++));
				uiw.setSecondaryID(rs.getString(idx++));
				// For pool rows the sequence column is skipped and 1 is set directly; idx still
				// moves forward to stay aligned with later columns.
				if (!isPoolItem) {
					uiw.setGarmentSequenceNumber(rs.getInt(idx++));
				} else {
					uiw.setGarmentSequenceNumber(1);
					idx++;
				}
				uiw.setWearerNumber(rs.getLong(idx++));
				// The admin number is filled from WEARER.CUSTOMEREMPLOYEENUMBER.
				uiw.setAdminNumber(rs.getString(idx++));
				uiw.setLocker(rs.getString(idx++));
				uiw.setProductCode(productCode);
				uiw.setProductDesc(productDesc);
				boolean productMatch = true;
				// With a "code" condition, the product code is tested again in Java with
				// doesProductMatch in addition to the SQL clause.
				if (bSelectProduct) {
					productMatch = doesProductMatch(mask, productRelOperator, productCode);
				}
				// The combined code/description property receives only the description.
				uiw.setProductCodeDesc(productDesc);
				// The parent product is looked up per row through two ID lookups and a load. This
				// runs for every row read, including rows the product-code check below drops.
				if (showParentProduct) {
					uiw.setParentProduct(getParentProduct(
							ABSDateUtils.fromDateToLong(today),
							customerID,
							pdSizeDefinition.getSizeDefinitionByCode(uiw.getSizeCode()),
							pdFinishingMethod.getFinishingMethodIdByDescription(uiw.getFinishingMethodDesc(), webLanguagesDTO), webLanguagesDTO, productId));
				}
				// Reduces to: a code filter is set and this row's code does not match, so the row
				// is skipped.
				if (bSelectProduct && (!bSelectProduct || !productMatch)) {
					continue;
				}
				result.add(uiw);
			}
		} catch (SQLException e) {
			// Rows collected before the error are returned if the handler returns normally.
			ExceptionHandlerServer.handle(e);
			return result;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Checks a product code against the remembered mask using the relational operator of the
	 * "code" condition.
	 */
	private boolean doesProductMatch(String mask, int productRelOperator, String productCode) {
		// Only the code is upper-cased, so the mask must already be in upper case. For example,
		// with mask "JAC" and operator 8, code "jacket01" becomes "JACKET01" and matches as a
		// prefix.
		if (productRelOperator == 8 || productRelOperator == 11) {
			return productCode.toUpperCase().startsWith(mask);
		} else if (productRelOperator == 7 || productRelOperator == 12) {
			return productCode.toUpperCase().indexOf(mask) != -1;
		} else if (productRelOperator == 1) {
			// Operator 1 compares the whole code, ignoring case on both sides.
			return productCode.equalsIgnoreCase(mask);
		} else {
			// Any other operator returns false, so every row is dropped when the "code" condition
			// uses such an operator.
			return false;
		}
	}

	/**
	 * Builds a Product that carries the garment's product ID and lets pdProduct fill in its
	 * parent's code and description for the given date, customer, size, finishing method and
	 * languages.
	 */
	private Product getParentProduct(
			long date,
			long customerId,
			long sizeDefinitionId,
			long finishingMethodId,
			WebLanguagesDTO languages,
			long productId) throws ServerArchipelException {
		Product product = new Product(productId);
		pdProduct.loadParentWithCodeAndDescriptionForWeb(date, customerId, sizeDefinitionId, finishingMethodId, product, languages);
		return product;
	}

	/**
	 * This method counts all unique Items in circulation having reference to a wearer of the given customer.
	 *
	 * @param customerID the customer ID
	 * @param sc         a selection criteria object
	 */
	public int countGarmentsPerCustomer(long customerID, SelectionCriteria sc) throws ServerArchipelException {
		// Counts the same two groups of garments as getGarmentsPerCustomer. The "code" condition
		// is not taken out here, so it reaches getSQLWhere like any other remaining condition and
		// maps to PRODUCT.CODE.
		int count = 0;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			long statusInCirc = appServerCache.getStatusID("UI", "20", getSession().getLocale());
			String sqlSelectionCriteria = "";
			// Same primary-or-secondary ID handling as the list query; this also removes the
			// condition from the caller's criteria.
			SelectionCriteria.ConditionObject co = sc.getConditionForField("primaryOrSecondaryIDCode");
			if (co != null) {
				sqlSelectionCriteria = " AND (" + getOneWhereClause("", "UNIQUEITEM.PRIMARYID", co.getRelOperator(), (String) co.getValue(), true) + " OR "
						+ getOneWhereClause("", "SUI.SECONDARYID", co.getRelOperator(), (String) co.getValue(), true) + ")";
				sc.removeCondition(co);
			}
			String sqlStatementPLPCCustomCodeWhere = "";
			// select by product code or by the customer's custom code of the product
			SelectionCriteria.ConditionObject coCode = sc.getConditionForField("customcode");
			if (coCode != null) {
				String sqlCode = getOneWhereClause("", "UPPER(PRODUCT.CODE)", coCode.getRelOperator(), (String) coCode.getValue(), true);
				String sqlCodePLPC = getOneWhereClause("", "(select PLPC.CUSTOMCODE\r\n" + "           from PRODUCTLISTPERCUSTOMER PLPC\r\n" + "          where PLPC.PRODUCT_ID = UNIQUEITEM.PRODUCT_ID\r\n"
						+ "            and PLPC.SIZEDEFINITION_ID in\r\n" + "                (UNIQUEITEM.SIZEDEFINITION_ID,\r\n" + "                 (select SDSTAR.SIZEDEFINITION_ID\r\n"
						+ "                    from SIZEDEFINITION SDSTAR\r\n" + "                   where SDSTAR.CODE = '*'))\r\n"
						+ "            and PLPC.FINISHINGMETHOD_ID = UNIQUEITEM.FINISHINGMETHOD_ID\r\n" + "            and PLPC.CUSTOMER_ID = WEARER.CUSTOMER_ID\r\n"
						+ "            and TRUNC(PLPC.DATEACTIVE) <= TRUNC(sysdate)\r\n" + "            and TRUNC(PLPC.DATEINACTIVE) > TRUNC(sysdate))", coCode.getRelOperator(), (String) coCode.getValue(), true);
				sqlStatementPLPCCustomCodeWhere = " AND ( " + sqlCode + " OR   " + sqlCodePLPC + " ) ";
				sc.removeCondition(coCode);
			}
			String sqlWhere = getSQLWhere(sc);

			String sqlStatement = "select count(1)\r\n" + " from UNIQUEITEM ";
			// SECONDARYUNIQUEITEM is joined only when the ID clause that refers to SUI is present.
			if (!sqlSelectionCriteria.isEmpty()) {
				sqlStatement += " left outer join SECONDARYUNIQUEITEM SUI"
						+ " " + " on SUI.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID ";
			}
			// Fewer joins than the list query: no SIZEDEFINITION or LOCKER. PRODUCT stays because
			// the custom-code clause and the "code" column refer to it.
			sqlStatement += "" + " ,UNIQUEITEMNONPOOL, WEAREREMPLOYMENT, WEARER, PRODUCT \r\n" + " where UNIQUEITEM.UNIQUEITEM_ID = UNIQUEITEMNONPOOL.UNIQUEITEM_ID\r\n"
					+ "   and UNIQUEITEMNONPOOL.WEAREREMPLOYMENT_ID =\r\n" + "       WEAREREMPLOYMENT.WEAREREMPLOYMENT_ID\r\n" + "   and WEAREREMPLOYMENT.WEARER_ID = WEARER.WEARER_ID\r\n"
					+ "\t\tand UNIQUEITEM.PRODUCT_ID = PRODUCT.PRODUCT_ID \n" + "   and WEARER.CUSTOMER_ID = " + "? \r\n" + "   and UNIQUEITEM.STATUS_ID = " + "? \r\n"
					+ sqlSelectionCriteria + sqlStatementPLPCCustomCodeWhere;
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			// The pool-branch count follows, with its own optional SUI join and an open-assignment
			// condition.
			sqlStatement += " union all \r\n" +

					" select count(1)\r\n" + " from UNIQUEITEM ";
			if (!sqlSelectionCriteria.isEmpty()) {
				sqlStatement += " left outer join SECONDARYUNIQUEITEM SUI"
						+ "     on SUI.UNIQUEITEM_ID = UNIQUEITEM.UNIQUEITEM_ID";
			}

			sqlStatement += "" + " \t\t\t\t,WEARERTEMPASSIGNMENT WTA,\r\n" + "       WEAREREMPLOYMENT,\r\n" + "       WEARER, PRODUCT \r\n"
					+ " where WTA.UNIQUEITEM_LINK_ID = UNIQUEITEM.UNIQUEITEM_ID\r\n" + "   and WTA.WEAREREMPLOYMENT_ID = WEAREREMPLOYMENT.WEAREREMPLOYMENT_ID\r\n" + "\t\tand UNIQUEITEM.PRODUCT_ID = PRODUCT.PRODUCT_ID \n"
					+ "   and WEAREREMPLOYMENT.WEARER_ID = WEARER.WEARER_ID\r\n" + "   and WTA.RETURNFROMWEARERDATE is null\r\n" + "   and WEARER.CUSTOMER_ID = " + "? \r\n"
					+ "   and UNIQUEITEM.STATUS_ID = " + "? \r\n" + sqlSelectionCriteria + sqlStatementPLPCCustomCodeWhere;
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			}

			// Each branch binds customer and status and then its criteria. With one remaining
			// condition, the first branch uses 1–3 and the second branch's customer lands at 4.
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, statusInCirc);
			if (sqlWhere != null) {
				doBindVariables(idx, stmt, sc);
			}
			idx += sc.getNoOfConditionsUsedToBindVariables();
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, statusInCirc);
			if (sqlWhere != null) {
				doBindVariables(idx, stmt, sc);
			}
			rs = stmt.executeQuery();
			// UNION ALL returns one count row per branch, and the two are added: 12 non-pool plus
			// 3 pool items gives 15.
			while (rs.next()) {
				count += rs.getInt(1);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// Returns 0 if the SQL fails before any count row is read and the handler returns
			// normally.
			return count;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return count;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		// Maps a property name to its qualified column. Names are matched exactly and
		// case-sensitively, and each column comes from a table joined in both branches of both
		// queries.
		if (property.equals("customerEmployeeNumber")) {
			return "WEARER.CUSTOMEREMPLOYEENUMBER";
		} else if (property.equals("wearerNumber")) {
			return "WEARER.WEARERNUMBER";
		} else if (property.equals("wearer_ID")) {
			return "WEARER.WEARER_ID";
		} else if (property.equals("searchName")) {
			return "WEARER.SEARCHNAME";
		} else if (property.equals("code")) {
			return "PRODUCT.CODE";
		} else if (property.equals("wearerEmployment")) {
			return "WEAREREMPLOYMENT.WEAREREMPLOYMENT_id";
		} else if (property.equals("customerOwned")) {
			return "UNIQUEITEM.CUSTOMEROWNED";
		} else {
			// An unmapped property name raises an IllegalArgumentException that names the
			// property.
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ArrayList<UniqueItemWeb> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Ignores the criteria; garment lists come only from getGarmentsPerCustomer.
		return new ArrayList<>();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItemWeb obj) throws Exception {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long create(PreparedStatement stmt, UniqueItemWeb obj, long sysUserID) throws Exception {
		// Inserts nothing and always reports 0.
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void store(PreparedStatement stmt, UniqueItemWeb obj, long sysUserID) throws Exception {
	}

}
