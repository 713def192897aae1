/*
 * Serves paged reads of general price lists and of the price rows that hang off them, returning
 * DTOs wrapped in PaginableList. Each public reader builds one SQL string, binds its placeholders
 * in the order they appear, reads at most the requested number of rows and then probes one more
 * row to learn whether another page exists. Paging is keyset based: the caller passes the last
 * timestamp and last row ID of the previous page, and the reader hands back fresh values of both
 * for the next call. Every reader borrows its connection from Transaction and closes only its own
 * statement and result set.
 */
package obvatia.dal.rest;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.GeneralEmblemPriceDTO;
import obvatia.rest.gateway.dtos.GeneralInsurancePriceDTO;
import obvatia.rest.gateway.dtos.GeneralPriceListDTO;
import obvatia.rest.gateway.dtos.GeneralRentPriceDTO;
import obvatia.rest.gateway.dtos.GeneralRepairPriceDTO;
import obvatia.rest.gateway.dtos.GeneralReplacementPriceDTO;
import obvatia.rest.gateway.dtos.GeneralSalesPriceDTO;
import obvatia.rest.gateway.dtos.GeneralWashPriceDTO;
import obvatia.rest.gateway.dtos.GeneralWeightPriceDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean. The class declares no fields, so each reader keeps all
 * of its state in local variables and calls share nothing but the connection that Transaction
 * supplies.
 */
@Repository
public class PDGeneralPriceListRest extends PersistenceDelegate<GeneralPriceList> {

	@Override
	public ArrayList<GeneralPriceList> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<GeneralPriceList> result = new ArrayList<>();
		return result;
	}

	@Override
	public long create(PreparedStatement stmt, GeneralPriceList obj, long sysUserID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GeneralPriceList obj) throws Exception {

	}

	@Override
	public void store(PreparedStatement stmt, GeneralPriceList obj, long sysUserID) throws Exception {

	}

	/**
	 * Gets a page of general price lists, optionally filtered by code and price type
	 */
	public PaginableList<GeneralPriceListDTO> getGeneralPriceLists(PaginationRequestParamDTO paginationInfo, String code, Integer priceType){
		// The connection belongs to the surrounding Transaction. The finally block below closes rs
		// and stmt but never con, so callers can run several readers on one connection.
		Connection                             con                =Transaction.getConnection();
		PreparedStatement                      stmt               =null;
		ResultSet                              rs                 =null;
		List<GeneralPriceListDTO>			   generalPriceLists      =new ArrayList<>();
		
		// Overwritten on every row the loop reads, so after the loop it holds the ID of the last
		// row on the page. That value becomes the next cursor only when another page exists.
		long generalPriceListID = 0;
		// Stays null when no row is read, so an empty page returns a null timestamp alongside a
		// cursor of 0.
		String timestamp = null;
		boolean hasNextPage = false;
		
		try{
			
			// The keyset condition returns only rows that sort after the previous page's last
			// (TIMESTAMP, ID) pair, and the order by uses the same two columns so pages do not
			// overlap. Example: if the last page ended at timestamp T with ID 42, this page starts
			// with rows at T whose ID is above 42, then rows with any later timestamp. Rows with a
			// null TIMESTAMP fail both comparisons and never appear. The CURRENCY join is an inner
			// join, so a price list whose CURRENCY_ID matches no currency is left out.
			String sqlStatement = "select GPL.GENERALPRICELIST_ID,\r\n" + 
					"       GREATEST(NVL(GPL.TIMESTAMP, ?), GPL.TIMESTAMP),\r\n" + 
					"       GPL.CODE,\r\n" + 
					"       GPL.PRICETYPE,\r\n" + 
					"       GPL.DESCRIPTION,\r\n" + 
					"       GPL.ACTIVE,\r\n" + 
					"       CU.CODE,\r\n" + 
					"       GPL.PRICEINDEXCODE,\r\n" + 
					"       GPL.AUTOPRICEUPDATE\r\n" + 
					"  from GENERALPRICELIST GPL, CURRENCY CU\r\n" + 
					" where GPL.CURRENCY_ID = CU.CURRENCY_ID\r\n" + 
					"  and (GPL.TIMESTAMP > ? or (GPL.TIMESTAMP = ? and GPL.GENERALPRICELIST_ID > ?))\r\n" +
					(code != null ? " and GPL.CODE = ?\r\n" : "") +
					(priceType != null ? " and GPL.PRICETYPE = ?\r\n" : "") +
					" order by GPL.TIMESTAMP, GPL.GENERALPRICELIST_ID asc\r\n" +
					" fetch next ? ROWS only";
			// The optional filters change how many placeholders exist, so the statement is
			// prepared only once the string is final, and the binds below must test the same null
			// conditions as the string did.
			stmt = con.prepareStatement(sqlStatement);

			// Bind order mirrors placeholder order: minimum date, last timestamp twice (once for
			// the greater-than test, once for the equality test), last ID, then code and price
			// type if given, then the row limit. A null code or priceType adds neither a clause
			// nor a bind, so the indexes stay aligned.
			int index = 1;
			// This value only feeds the NVL in the select list; it plays no part in the where
			// clause.
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			// Must match the code clause above exactly: binding code when the clause was omitted
			// would shift every later placeholder by one.
			if(code != null) {
				stmt.setString(index++, code);
			}
			if(priceType != null) {
				stmt.setInt(index++, priceType);
			}
			// one extra row is fetched to detect whether a next page exists
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			// Sends the query with the row limit set to one more than the requested page size.
			rs = stmt.executeQuery();
			
			// The size test comes before rs.next(), so once the page is full the loop stops
			// without advancing onto the extra probe row. With the two tests swapped, the loop
			// would consume that row before stopping and the probe below would find nothing,
			// reporting no next page on a full page.
			while(generalPriceLists.size() < paginationInfo.getNrRecords() && rs.next()){
				// Columns are read by position, so the order of getters has to follow the select
				// list exactly; adding a column to the query means shifting every read after it.
				index = 1;
				generalPriceListID = rs.getLong(index++);
				// Converted to LocalDateTime text; the value from the last row read is what the
				// caller gets back as the next cursor timestamp.
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
				
				GeneralPriceListDTO gpl = new GeneralPriceListDTO();
				
				gpl.setPriceListCode(rs.getString(index++));
				gpl.setPriceType(rs.getInt(index++));
				gpl.setDescription(rs.getString(index++));
				// Only the exact string Y counts as active; N, any other value and SQL NULL all
				// map to false.
				gpl.setActive("Y".equals(rs.getString(index++)));
				gpl.setCurrencyCode(rs.getString(index++));
				gpl.setPriceIndexCode(rs.getString(index++));
				// AUTOPRICEUPDATE is the last column, so index is not advanced here. The same
				// Y-only rule applies as for ACTIVE.
				gpl.setAutoPriceUpdate("Y".equals(rs.getString(index)));

				generalPriceLists.add(gpl);
			}

			// True only when the query returned the probe row. Example: 10 records requested and
			// 11 match, so the loop keeps 10 and this call lands on the 11th; with exactly 10
			// matches it returns false.
			hasNextPage = rs.next();
		}catch(Exception e){
			// Any failure, including one in the middle of mapping, is logged and then rethrown, so
			// no partial list is returned.
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			// Wrapping in RuntimeException lets the method declare no checked exceptions while
			// still passing SQL errors up to its caller.
			throw new RuntimeException(e);
		}finally{
			// Runs whether the try completes or the catch rethrows, so the statement and result
			// set are released on both paths.
			DbUtils.close(rs, stmt);
		}

		// The second argument is the last row's ID when another page exists and 0 otherwise, which
		// tells the caller to stop. Example with 0 records requested: the loop never runs, the ID
		// stays 0 and the result is an empty list with cursor 0, even when matching rows exist.
		return new PaginableList<GeneralPriceListDTO>(generalPriceLists, hasNextPage ? generalPriceListID : 0, timestamp);
	}
	
	/**
	 * Gets a page of GeneralWashPrice information for the given price list
	 */
	public PaginableList<GeneralWashPriceDTO> getGeneralWashPrices(PaginationRequestParamDTO paginationInfo, String gplCode, Boolean onlyActive){
		// Same ownership as the price list reader: the connection is borrowed and stays open when
		// this method returns.
		Connection                             con                =Transaction.getConnection();
		PreparedStatement                      stmt               =null;
		ResultSet                              rs                 =null;
		List<GeneralWashPriceDTO>			   generalWashPriceList      =new ArrayList<>();
		
		long generalWashPriceID = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		// A null onlyActive is treated as false, which selects the plain query shape without the
		// PRICES wrapper.
		boolean showOnlyActive = onlyActive == null ? false : onlyActive;
		
		try{
			
			// Two query shapes share this string. Without onlyActive it is a plain join paged by
			// (TIMESTAMP, ID). With it, the join becomes the PRICES subquery, which also keeps
			// start dates up to the bound date and numbers rows per product, size and finishing
			// method code, newest STARTDATE first; the outer select keeps number 1, so each
			// combination yields its latest started price. The cursor and start-date filters sit
			// inside PRICES, so ROW_NUMBER ranks only rows that already passed them. Column
			// aliases exist so the outer select can name columns from PRICES.
			String sqlStatement = (showOnlyActive ? "with PRICES as (\r\n" : "") + 
				    "  select GWP.GENERALWASHPRICE_ID,\r\n" + 
					"        GREATEST(NVL(GWP.TIMESTAMP, ?), GWP.TIMESTAMP) AS GREATESTTIMESTAMP,\r\n" +
					"        P.CODE as PRODUCTCODE,\r\n" + 
					"        SD.CODE as SIZECODE,\r\n" + 
					"        FM.CODE as FMCODE,\r\n" + 
					"        GWP.PRICE,\r\n" + 
					"        GWP.PRICETYPE,\r\n" + 
					"        GWP.STARTDATE\r\n" +
					(showOnlyActive ? " ,GWP.TIMESTAMP,\r\n" + 
							" ROW_NUMBER() OVER(partition by P.CODE, SD.CODE, FM.CODE order by GWP.STARTDATE desc) as ROWNR\r\n" : "") +
					"    from GENERALWASHPRICE GWP,\r\n" + 
					"         GENERALPRICELIST GPL,\r\n" + 
					"         PRODUCT          P,\r\n" + 
					"         SIZEDEFINITION   SD,\r\n" + 
					"         FINISHINGMETHOD  FM\r\n" + 
					"  where GWP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"    and GWP.PRODUCT_ID = P.PRODUCT_ID\r\n" + 
					"    and GWP.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\r\n" + 
					"    and GWP.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID\r\n" + 
					"    and (GWP.TIMESTAMP > ? or (GWP.TIMESTAMP = ? and GWP.GENERALWASHPRICE_ID > ?))\r\n" +
					"    and GPL.CODE = ?\r\n" +
					"    and GPL.PRICETYPE = ?\r\n" +
					(showOnlyActive ? "		and GWP.STARTDATE <= ?" + ")\r\n" +
							"select GENERALWASHPRICE_ID,\r\n" +
							"				GREATESTTIMESTAMP,\r\n" + 
							"       PRODUCTCODE,\r\n" + 
							"       SIZECODE,\r\n" + 
							"       FMCODE,\r\n" + 
							"       PRICE,\r\n" + 
							"       PRICETYPE,\r\n" + 
							"       STARTDATE,\r\n" + 
							"       TIMESTAMP\r\n" + 
							"  from PRICES\r\n" + 
							" where ROWNR = 1" : "") +
							(showOnlyActive ? " order by TIMESTAMP,  GENERALWASHPRICE_ID asc\r\n" : " order by GWP.TIMESTAMP, GWP.GENERALWASHPRICE_ID asc\r\n") +
							" fetch next ? ROWS only";
			// In the active shape PRICES also exposes the raw TIMESTAMP so the outer order by can
			// use it. The outer select lists it last, so the first eight positions match the plain
			// shape and one mapping loop serves both.
			stmt = con.prepareStatement(sqlStatement);
			
			// The start-date placeholder closes the PRICES subquery, so its bind comes after the
			// price type and before the row limit; in the plain shape it is absent and the limit
			// takes its index.
			int index = 1;
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			stmt.setString(index++, gplCode);
			// The price list must match both gplCode and PRICETYPE 1; a code naming a list with
			// another price type yields an empty page rather than an error.
			stmt.setInt(index++, 1);
			if(showOnlyActive) {
				// Built from the JVM's current time and bound as the upper limit for STARTDATE, so
				// prices that start later are excluded from the active view.
				stmt.setDate(index++, new Date(System.currentTimeMillis()));
			}
			// The row limit is the last placeholder in both shapes, so it takes whatever index
			// remains.
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = stmt.executeQuery();
			
			// The page is capped by the requested record count even though the query may return
			// one row more.
			while(generalWashPriceList.size() < paginationInfo.getNrRecords() && rs.next()){
				index = 1;
				generalWashPriceID = rs.getLong(index++);
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
				
				GeneralWashPriceDTO gwp = new GeneralWashPriceDTO();
				
				gwp.setProductCode(rs.getString(index++));
				gwp.setSizeDefinitionCode(rs.getString(index++));
				gwp.setFinishingMethodCode(rs.getString(index++));
				// getDouble returns 0.0 when PRICE is SQL NULL, so a missing price cannot be told
				// apart from a zero price in the DTO.
				gwp.setPrice(rs.getDouble(index++));
				// This PRICETYPE is the wash price row's own column, not the price list's, which
				// the bind above fixes at 1.
				gwp.setWashPriceType(rs.getInt(index++));
				// STARTDATE is converted through LocalDate to the long form used by the DTO. A
				// null start date throws and fails the whole page.
				gwp.setStartDate(ABSDateUtils.fromLocalDateToLong(rs.getDate(index).toLocalDate()));
				// The list code is copied from the argument rather than read from the row; every
				// row already matched it in the where clause.
				gwp.setPriceListCode(gplCode);

				generalWashPriceList.add(gwp);
			}

			// Probes for the extra row fetched past the page size; only that row can make this
			// true.
			hasNextPage = rs.next();
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			// As in the price list reader, no partial page escapes: the caller gets the exception,
			// never a truncated list.
			throw new RuntimeException(e);
		}finally{
			DbUtils.close(rs, stmt);
		}

		// Same cursor rule: the last ID only when another page follows, otherwise 0.
		return new PaginableList<GeneralWashPriceDTO>(generalWashPriceList, hasNextPage ? generalWashPriceID : 0, timestamp);
	}
	
	/**
	 * Gets a page of GeneralRentPrice information for the given price list
	 */
	public PaginableList<GeneralRentPriceDTO> getGeneralRentPrices(PaginationRequestParamDTO paginationInfo, String gplCode, Boolean onlyActive){
		Connection                             con                =Transaction.getConnection();
		PreparedStatement                      stmt               =null;
		ResultSet                              rs                 =null;
		List<GeneralRentPriceDTO>			   generalRentPriceList      =new ArrayList<>();
		
		long generalRentPriceID = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		// A null onlyActive counts as false, giving the plain shape without ranking.
		boolean showOnlyActive = onlyActive == null ? false : onlyActive;
		
		try{
			
			// Rent rows are ranked per product, size and finishing method code, as wash rows are,
			// and carry three more columns: TYPEOFRENT, CHANGESPERWEEK and INVOICEFREQUENCYNUMBER.
			// The outer select in the active shape repeats the inner column order so positional
			// reads stay valid.
			String sqlStatement = (showOnlyActive ? "with PRICES as (\r\n" : "") + 
					" select GRP.GENERALRENTPRICE_ID,\r\n" + 
					"       GREATEST(NVL(GRP.TIMESTAMP, ?), GRP.TIMESTAMP) as GREATESTTIMESTAMP,\r\n" + 
					"       P.CODE as PRODUCTCODE,\r\n" + 
					"       SD.CODE as SIZECODE,\r\n" + 
					"       FM.CODE as FMCODE,\r\n" + 
					"       GRP.PRICE,\r\n" + 
					"       GRP.TYPEOFRENT,\r\n" + 
					"				GRP.CHANGESPERWEEK,\r\n" + 
					"       GRP.STARTDATE," + 
					"       GRP.INVOICEFREQUENCYNUMBER\r\n" +
					(showOnlyActive ? " ,GRP.TIMESTAMP,\r\n" + 
							" ROW_NUMBER() OVER(partition by P.CODE, SD.CODE, FM.CODE order by GRP.STARTDATE desc) as ROWNR\r\n" : "") +
					"  from GENERALRENTPRICE GRP,\r\n" + 
					"       GENERALPRICELIST GPL,\r\n" + 
					"       PRODUCT          P,\r\n" + 
					"       SIZEDEFINITION   SD,\r\n" + 
					"       FINISHINGMETHOD  FM\r\n" + 
					" where GRP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"   and GRP.PRODUCT_ID = P.PRODUCT_ID\r\n" + 
					"   and GRP.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\r\n" + 
					"   and GRP.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID\r\n" + 
					"   and (GRP.TIMESTAMP > ? or (GRP.TIMESTAMP = ? and GRP.GENERALRENTPRICE_ID > ?))\r\n" +
					"   and GPL.CODE = ?\r\n" +
					"   and GPL.PRICETYPE = ?\r\n" +
					(showOnlyActive ? "		and GRP.STARTDATE <= ?" + ")\r\n" +
							"select GENERALRENTPRICE_ID,\r\n" +
							"				GREATESTTIMESTAMP,\r\n" + 
							"       PRODUCTCODE,\r\n" + 
							"       SIZECODE,\r\n" + 
							"       FMCODE,\r\n" + 
							"       PRICE,\r\n" + 
							"       TYPEOFRENT,\r\n" + 
							"				CHANGESPERWEEK,\r\n" + 
							"       STARTDATE,\r\n" + 
							"				INVOICEFREQUENCYNUMBER,\r\n" + 
							"       TIMESTAMP\r\n" + 
							"  from PRICES\r\n" + 
							" where ROWNR = 1" : "") +
							(showOnlyActive ? " order by TIMESTAMP,  GENERALRENTPRICE_ID asc\r\n" : " order by GRP.TIMESTAMP, GRP.GENERALRENTPRICE_ID asc\r\n") +
							" fetch next ? ROWS only";
			// Prepared only after the string is final, because the number of placeholders depends
			// on showOnlyActive.
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			stmt.setString(index++, gplCode);
			// Restricts results to price lists with PRICETYPE 2; a gplCode of another price type
			// returns an empty page.
			stmt.setInt(index++, 2);
			if(showOnlyActive) {
				// Bound only in the active shape, where its placeholder exists.
				stmt.setDate(index++, new Date(System.currentTimeMillis()));
			}
			// Page size plus one, so the probe after the loop can detect a further page.
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = stmt.executeQuery();
			
			// Size is tested before rs.next(), keeping the extra row unread for the probe below.
			while(generalRentPriceList.size() < paginationInfo.getNrRecords() && rs.next()){
				index = 1;
				generalRentPriceID = rs.getLong(index++);
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
				
				GeneralRentPriceDTO grp = new GeneralRentPriceDTO();
				
				grp.setProductCode(rs.getString(index++));
				grp.setSizeDefinitionCode(rs.getString(index++));
				grp.setFinishingMethodCode(rs.getString(index++));
				grp.setPrice(rs.getDouble(index++));
				// The TYPEOFRENT column is stored as the DTO's rent price type.
				grp.setRentPriceType(rs.getInt(index++));
				// getInt returns 0 when CHANGESPERWEEK is SQL NULL.
				grp.setChangesPerWeek(rs.getInt(index++));
				// Unlike in the other readers, STARTDATE is not the last mapped column here, so
				// index is advanced before INVOICEFREQUENCYNUMBER is read.
				grp.setStartDate(ABSDateUtils.fromLocalDateToLong(rs.getDate(index++).toLocalDate()));
				// Last column read; in the active shape TIMESTAMP follows it but is never mapped.
				grp.setInvoiceFrequencyNumber(rs.getInt(index));
				grp.setPriceListCode(gplCode);

				generalRentPriceList.add(grp);
			}

			hasNextPage = rs.next();
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			throw new RuntimeException(e);
		}finally{
			DbUtils.close(rs, stmt);
		}

		// The last ID is returned only when the probe found another row; otherwise the cursor is
		// 0.
		return new PaginableList<GeneralRentPriceDTO>(generalRentPriceList, hasNextPage ? generalRentPriceID : 0, timestamp);
	}
	
	/**
	 * Gets a page of GeneralReplacementPrice information for the given price list
	 */
	public PaginableList<GeneralReplacementPriceDTO> getGeneralReplacementPrices(PaginationRequestParamDTO paginationInfo, String gplCode, Boolean onlyActive){
		Connection                             con                =Transaction.getConnection();
		PreparedStatement                      stmt               =null;
		ResultSet                              rs                 =null;
		List<GeneralReplacementPriceDTO>			   generalReplacementPriceList      =new ArrayList<>();
		
		long generalReplacementPriceID = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		// A null onlyActive is read as false.
		boolean showOnlyActive = onlyActive == null ? false : onlyActive;
		
		try{
			
			// Replacement rows join no finishing method, so the active shape ranks per product and
			// size code only. Example: for one product and size with rows starting ten days ago,
			// three days ago and tomorrow, the date filter drops tomorrow's row and ROW_NUMBER
			// keeps the three-days-ago row.
			String sqlStatement = (showOnlyActive ? "with PRICES as (\r\n" : "") + 
					" select GRP.GENERALREPLACEMENTPRICE_ID,\r\n" + 
					"       GREATEST(NVL(GRP.TIMESTAMP, ?), GRP.TIMESTAMP) as GREATESTTIMESTAMP,\r\n" + 
					"       P.CODE as PRODUCTCODE,\r\n" + 
					"       SD.CODE as SIZECODE,\r\n" + 
					"       GRP.PRICE,\r\n" + 
					"       GRP.STARTDATE\r\n" +
					(showOnlyActive ? " ,GRP.TIMESTAMP,\r\n" + 
							" ROW_NUMBER() OVER(partition by P.CODE, SD.CODE order by GRP.STARTDATE desc) as ROWNR\r\n" : "") +
					"  from GENERALREPLACEMENTPRICE GRP,\r\n" + 
					"       GENERALPRICELIST GPL,\r\n" + 
					"       PRODUCT          P,\r\n" + 
					"       SIZEDEFINITION   SD\r\n" + 
					" where GRP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"   and GRP.PRODUCT_ID = P.PRODUCT_ID\r\n" + 
					"   and GRP.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\r\n" + 
					"   and (GRP.TIMESTAMP > ? or (GRP.TIMESTAMP = ? and GRP.GENERALREPLACEMENTPRICE_ID > ?))\r\n" +
					"   and GPL.CODE = ?\r\n" +
					"   and GPL.PRICETYPE = ?\r\n" +
					(showOnlyActive ? "		and GRP.STARTDATE <= ?" + ")\r\n" +
							"select GENERALREPLACEMENTPRICE_ID,\r\n" +
							"				GREATESTTIMESTAMP,\r\n" + 
							"       PRODUCTCODE,\r\n" + 
							"       SIZECODE,\r\n" + 
							"       PRICE,\r\n" + 
							"       STARTDATE,\r\n" + 
							"       TIMESTAMP\r\n" + 
							"  from PRICES\r\n" + 
							" where ROWNR = 1" : "") +
							(showOnlyActive ? " order by TIMESTAMP,  GENERALREPLACEMENTPRICE_ID asc\r\n" : " order by GRP.TIMESTAMP, GRP.GENERALREPLACEMENTPRICE_ID asc\r\n") +
							" fetch next ? ROWS only";
			// Prepared once the shape is fixed; placeholder count differs by one between the two
			// shapes.
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			stmt.setString(index++, gplCode);
			// Restricts results to price lists with PRICETYPE 3.
			stmt.setInt(index++, 3);
			if(showOnlyActive) {
				// Current time as the STARTDATE limit, bound only when the PRICES wrapper is
				// present.
				stmt.setDate(index++, new Date(System.currentTimeMillis()));
			}
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = stmt.executeQuery();
			
			// Collects at most the requested number of rows, leaving the probe row unread.
			while(generalReplacementPriceList.size() < paginationInfo.getNrRecords() && rs.next()){
				index = 1;
				generalReplacementPriceID = rs.getLong(index++);
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
				
				GeneralReplacementPriceDTO grp = new GeneralReplacementPriceDTO();
				
				grp.setProductCode(rs.getString(index++));
				grp.setSizeDefinitionCode(rs.getString(index++));
				// getDouble yields 0.0 for a null PRICE.
				grp.setPrice(rs.getDouble(index++));
				// STARTDATE is the last mapped column; in the active shape TIMESTAMP follows it
				// but is never read.
				grp.setStartDate(ABSDateUtils.fromLocalDateToLong(rs.getDate(index).toLocalDate()));
				grp.setPriceListCode(gplCode);

				generalReplacementPriceList.add(grp);
			}

			// True only if the probe row exists past the page.
			hasNextPage = rs.next();
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			throw new RuntimeException(e);
		}finally{
			DbUtils.close(rs, stmt);
		}

		// Returns the last ID as cursor when another page follows, else 0.
		return new PaginableList<GeneralReplacementPriceDTO>(generalReplacementPriceList, hasNextPage ? generalReplacementPriceID : 0, timestamp);
	}
	
	/**
	 * Gets a page of GeneralSalesPrice information for the given price list
	 */
	public PaginableList<GeneralSalesPriceDTO> getGeneralSalesPrices(PaginationRequestParamDTO paginationInfo, String gplCode, Boolean onlyActive){
		Connection                             con                =Transaction.getConnection();
		PreparedStatement                      stmt               =null;
		ResultSet                              rs                 =null;
		List<GeneralSalesPriceDTO>			   generalSalesPriceList      =new ArrayList<>();
		
		long generalSalesPriceID = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		// A null onlyActive is read as false.
		boolean showOnlyActive = onlyActive == null ? false : onlyActive;
		
		try{
			
			// Same structure as the replacement reader over GENERALSALESPRICE: ranking per product
			// and size code in the active shape, plain keyset paging otherwise.
			String sqlStatement = (showOnlyActive ? "with PRICES as (\r\n" : "") + 
					" select GSP.GENERALSALESPRICE_ID,\r\n" + 
					"       GREATEST(NVL(GSP.TIMESTAMP, ?), GSP.TIMESTAMP) as GREATESTTIMESTAMP,\r\n" + 
					"       P.CODE as PRODUCTCODE,\r\n" + 
					"       SD.CODE as SIZECODE,\r\n" + 
					"       GSP.PRICE,\r\n" + 
					"       GSP.STARTDATE\r\n" +
					(showOnlyActive ? " ,GSP.TIMESTAMP,\r\n" + 
							" ROW_NUMBER() OVER(partition by P.CODE, SD.CODE order by GSP.STARTDATE desc) as ROWNR\r\n" : "") +
					"  from GENERALSALESPRICE GSP,\r\n" + 
					"       GENERALPRICELIST GPL,\r\n" + 
					"       PRODUCT          P,\r\n" + 
					"       SIZEDEFINITION   SD\r\n" + 
					" where GSP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"   and GSP.PRODUCT_ID = P.PRODUCT_ID\r\n" + 
					"   and GSP.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\r\n" + 
					"   and (GSP.TIMESTAMP > ? or (GSP.TIMESTAMP = ? and GSP.GENERALSALESPRICE_ID > ?))\r\n" +
					"   and GPL.CODE = ?\r\n" +
					"   and GPL.PRICETYPE = ?\r\n" +
					(showOnlyActive ? "		and GSP.STARTDATE <= ?" + ")\r\n" +
							"select GENERALSALESPRICE_ID,\r\n" +
							"				GREATESTTIMESTAMP,\r\n" + 
							"       PRODUCTCODE,\r\n" + 
							"       SIZECODE,\r\n" + 
							"       PRICE,\r\n" + 
							"       STARTDATE,\r\n" + 
							"       TIMESTAMP\r\n" + 
							"  from PRICES\r\n" + 
							" where ROWNR = 1" : "") +
							(showOnlyActive ? " order by TIMESTAMP,  GENERALSALESPRICE_ID asc\r\n" : " order by GSP.TIMESTAMP, GSP.GENERALSALESPRICE_ID asc\r\n") +
							" fetch next ? ROWS only";
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			stmt.setString(index++, gplCode);
			// Restricts results to price lists with PRICETYPE 4.
			stmt.setInt(index++, 4);
			if(showOnlyActive) {
				// Upper limit for STARTDATE in the active shape only.
				stmt.setDate(index++, new Date(System.currentTimeMillis()));
			}
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = stmt.executeQuery();
			
			// The page size check precedes rs.next(), so the extra fetched row survives for the
			// probe.
			while(generalSalesPriceList.size() < paginationInfo.getNrRecords() && rs.next()){
				index = 1;
				generalSalesPriceID = rs.getLong(index++);
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
				
				GeneralSalesPriceDTO grp = new GeneralSalesPriceDTO();
				
				grp.setProductCode(rs.getString(index++));
				grp.setSizeDefinitionCode(rs.getString(index++));
				// A null PRICE reads as 0.0.
				grp.setPrice(rs.getDouble(index++));
				// STARTDATE is read last; the trailing TIMESTAMP of the active shape is ignored.
				grp.setStartDate(ABSDateUtils.fromLocalDateToLong(rs.getDate(index).toLocalDate()));
				grp.setPriceListCode(gplCode);

				generalSalesPriceList.add(grp);
			}

			// Detects whether a row exists beyond the page.
			hasNextPage = rs.next();
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			throw new RuntimeException(e);
		}finally{
			DbUtils.close(rs, stmt);
		}

		// Cursor is the last ID only when the probe succeeded.
		return new PaginableList<GeneralSalesPriceDTO>(generalSalesPriceList, hasNextPage ? generalSalesPriceID : 0, timestamp);
	}
	
	/**
	 * Gets a page of GeneralWeightPrice information for the given price list
	 */
	public PaginableList<GeneralWeightPriceDTO> getGeneralWeightPrices(PaginationRequestParamDTO paginationInfo, String gplCode, Boolean onlyActive){
		Connection                             con                =Transaction.getConnection();
		PreparedStatement                      stmt               =null;
		ResultSet                              rs                 =null;
		List<GeneralWeightPriceDTO>			   generalWeightPriceList      =new ArrayList<>();
		
		long generalWeightPriceID = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		// A null onlyActive is read as false.
		boolean showOnlyActive = onlyActive == null ? false : onlyActive;
		
		try{
			
			// Weight rows are keyed by weighing category alone, so the active shape keeps one row
			// per WC.CODE, the one with the newest STARTDATE not after the bound date.
			String sqlStatement = (showOnlyActive ? "with PRICES as (\r\n" : "") + 
					" select GWP.GENERALWEIGHTPRICE_ID,\r\n" + 
					"       GREATEST(NVL(GWP.TIMESTAMP, ?), GWP.TIMESTAMP) as GREATESTTIMESTAMP,\r\n" + 
					"       WC.CODE as WCODE,\r\n" + 
					"       GWP.PRICE,\r\n" + 
					"       GWP.SOIL,\r\n" + 
					"       GWP.STARTDATE\r\n" +
					(showOnlyActive ? " ,GWP.TIMESTAMP,\r\n" + 
							" ROW_NUMBER() OVER(partition by WC.CODE order by GWP.STARTDATE desc) as ROWNR\r\n" : "") +
					"  from GENERALWEIGHTPRICE GWP,\r\n" + 
					"       GENERALPRICELIST   GPL,\r\n" + 
					"       WEIGHINGCATEGORY   WC\r\n" + 
					" where GWP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"   and GWP.WEIGHINGCATEGORY_ID = WC.WEIGHINGCATEGORY_ID" +
					"   and (GWP.TIMESTAMP > ? or (GWP.TIMESTAMP = ? and GWP.GENERALWEIGHTPRICE_ID > ?))\r\n" +
					"   and GPL.CODE = ?\r\n" +
					"   and GPL.PRICETYPE = ?\r\n" +
					(showOnlyActive ? "		and GWP.STARTDATE <= ?" + ")\r\n" +
							"select GENERALWEIGHTPRICE_ID,\r\n" +
							"				GREATESTTIMESTAMP,\r\n" + 
							"       WCODE,\r\n" + 
							"       PRICE,\r\n" + 
							"       SOIL,\r\n" + 
							"       STARTDATE,\r\n" + 
							"       TIMESTAMP\r\n" + 
							"  from PRICES\r\n" + 
							" where ROWNR = 1" : "") +
							(showOnlyActive ? " order by TIMESTAMP,  GENERALWEIGHTPRICE_ID asc\r\n" : " order by GWP.TIMESTAMP, GWP.GENERALWEIGHTPRICE_ID asc\r\n") +
							" fetch next ? ROWS only";
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			stmt.setString(index++, gplCode);
			// Restricts results to price lists with PRICETYPE 5.
			stmt.setInt(index++, 5);
			if(showOnlyActive) {
				// Bound only in the active shape, between the price type and the row limit.
				stmt.setDate(index++, new Date(System.currentTimeMillis()));
			}
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = stmt.executeQuery();
			
			// Stops at the requested count before touching the extra row.
			while(generalWeightPriceList.size() < paginationInfo.getNrRecords() && rs.next()){
				index = 1;
				generalWeightPriceID = rs.getLong(index++);
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
				
				GeneralWeightPriceDTO gwp = new GeneralWeightPriceDTO();
				
				gwp.setWeighingCategoryCode(rs.getString(index++));
				// A null PRICE reads as 0.0.
				gwp.setPrice(rs.getDouble(index++));
				// Only the exact string Y counts as soil; N, other values and SQL NULL all give
				// false.
				gwp.setSoil("Y".equals(rs.getString(index++)));
				// STARTDATE closes the mapping; any column after it is not read.
				gwp.setStartDate(ABSDateUtils.fromLocalDateToLong(rs.getDate(index).toLocalDate()));
				gwp.setPriceListCode(gplCode);

				generalWeightPriceList.add(gwp);
			}

			// True only when the extra row was returned.
			hasNextPage = rs.next();
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			throw new RuntimeException(e);
		}finally{
			DbUtils.close(rs, stmt);
		}

		// Returns the last ID as cursor only when another page exists.
		return new PaginableList<GeneralWeightPriceDTO>(generalWeightPriceList, hasNextPage ? generalWeightPriceID : 0, timestamp);
	}
	
	/**
	 * Gets a page of general repair price information for the given price list
	 */
	public PaginableList<GeneralRepairPriceDTO> getGeneralRepairPrices(PaginationRequestParamDTO paginationInfo, String gplCode, Boolean onlyActive){
		Connection                             con                =Transaction.getConnection();
		PreparedStatement                      stmt               =null;
		ResultSet                              rs                 =null;
		List<GeneralRepairPriceDTO>			   generalRepairPriceList      =new ArrayList<>();
		
		long generalRepairPriceID = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		// A null onlyActive is read as false.
		boolean showOnlyActive = onlyActive == null ? false : onlyActive;
		
		try{
			
			// Repair rows are keyed by repair type code, so the active shape keeps one row per
			// RT.CODE. PRICEPERMINUTE follows STARTDATE in both shapes, which the mapping below
			// relies on.
			String sqlStatement = (showOnlyActive ? "with PRICES as (\r\n" : "") + 
					" select GRP.GENERALREPAIRPRICE_ID,\r\n" + 
					"       GREATEST(NVL(GRP.TIMESTAMP, ?), GRP.TIMESTAMP) as GREATESTTIMESTAMP,\r\n" + 
					"				RT.CODE as REPAIRTYPECODE,\r\n" + 
					"       GRP.PRICE,\r\n" + 
					"       GRP.STARTDATE,\r\n" + 
					"       GRP.PRICEPERMINUTE\r\n" +
					(showOnlyActive ? " ,GRP.TIMESTAMP,\r\n" + 
							" ROW_NUMBER() OVER(partition by RT.CODE order by GRP.STARTDATE desc) as ROWNR\r\n" : "") +
					"  from GENERALREPAIRPRICE GRP,\r\n" + 
					"       GENERALPRICELIST   GPL,\r\n" + 
					"       REPAIRTYPE RT\r\n" + 
					" where GRP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"   and GRP.REPAIRTYPE_ID = RT.REPAIRTYPE_ID\r\n" + 
					"   and (GRP.TIMESTAMP > ? or (GRP.TIMESTAMP = ? and GRP.GENERALREPAIRPRICE_ID > ?))\r\n" +
					"   and GPL.CODE = ?\r\n" +
					"   and GPL.PRICETYPE = ?\r\n" +
					(showOnlyActive ? "		and GRP.STARTDATE <= ?" + ")\r\n" +
							"select GENERALREPAIRPRICE_ID,\r\n" +
							"				GREATESTTIMESTAMP,\r\n" + 
							"       REPAIRTYPECODE,\r\n" + 
							"       PRICE,\r\n" + 
							"       STARTDATE," + 
							"       PRICEPERMINUTE,\r\n" + 
							"       TIMESTAMP\r\n" + 
							"  from PRICES\r\n" + 
							" where ROWNR = 1" : "") +
							(showOnlyActive ? " order by TIMESTAMP,  GENERALREPAIRPRICE_ID asc\r\n" : " order by GRP.TIMESTAMP, GRP.GENERALREPAIRPRICE_ID asc\r\n") + 
							" fetch next ? ROWS only";
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			stmt.setString(index++, gplCode);
			// Restricts results to price lists with PRICETYPE 6.
			stmt.setInt(index++, 6);
			if(showOnlyActive) {
				// Date limit bound only for the active shape.
				stmt.setDate(index++, new Date(System.currentTimeMillis()));
			}
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = stmt.executeQuery();
			
			// Reads up to the requested count and leaves the extra row for the probe.
			while(generalRepairPriceList.size() < paginationInfo.getNrRecords() && rs.next()){
				index = 1;
				generalRepairPriceID = rs.getLong(index++);
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
				
				GeneralRepairPriceDTO grp = new GeneralRepairPriceDTO();
				
				grp.setRepairTypeCode(rs.getString(index++));
				grp.setPrice(rs.getDouble(index++));
				// STARTDATE is not last here, so index advances before PRICEPERMINUTE is read.
				grp.setStartDate(ABSDateUtils.fromLocalDateToLong(rs.getDate(index++).toLocalDate()));
				// getDouble returns 0.0 when PRICEPERMINUTE is SQL NULL.
				grp.setPricePerMinute(rs.getDouble(index));
				grp.setPriceListCode(gplCode);

				generalRepairPriceList.add(grp);
			}

			// Probes for the row beyond the page.
			hasNextPage = rs.next();
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			throw new RuntimeException(e);
		}finally{
			DbUtils.close(rs, stmt);
		}

		// Cursor is the last ID when another page follows, else 0.
		return new PaginableList<GeneralRepairPriceDTO>(generalRepairPriceList, hasNextPage ? generalRepairPriceID : 0, timestamp);
	}
	
	/**
	 * Gets a page of GeneralEmblemPrice information for the given price list
	 */
	public PaginableList<GeneralEmblemPriceDTO> getGeneralEmblemPrices(PaginationRequestParamDTO paginationInfo, String gplCode, Boolean onlyActive){
		Connection                             con                =Transaction.getConnection();
		PreparedStatement                      stmt               =null;
		ResultSet                              rs                 =null;
		List<GeneralEmblemPriceDTO>			   generalEmblemPriceList      =new ArrayList<>();
		
		long generalEmblemPriceID = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		// A null onlyActive is read as false.
		boolean showOnlyActive = onlyActive == null ? false : onlyActive;
		
		try{
			
			// Emblem rows are ranked per product and size code in the active shape, keeping the
			// newest start date not after the bound date for each pair.
			String sqlStatement = (showOnlyActive ? "with PRICES as (\r\n" : "") + 
					" select GEP.GENERALEMBLEMPRICE_ID,\r\n" + 
					"       GREATEST(NVL(GEP.TIMESTAMP, ?), GEP.TIMESTAMP) as GREATESTTIMESTAMP,\r\n" + 
					"       P.CODE as PRODUCTCODE,\r\n" + 
					"       SD.CODE as SIZECODE,\r\n" + 
					"       GEP.PRICE,\r\n" + 
					"       GEP.STARTDATE\r\n" +
					(showOnlyActive ? " ,GEP.TIMESTAMP,\r\n" + 
							" ROW_NUMBER() OVER(partition by P.CODE, SD.CODE order by GEP.STARTDATE desc) as ROWNR\r\n" : "") +
					"  from GENERALEMBLEMPRICE GEP,\r\n" + 
					"       GENERALPRICELIST   GPL,\r\n" + 
					"       PRODUCT            P,\r\n" + 
					"       SIZEDEFINITION     SD\r\n" + 
					" where GEP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"   and GEP.PRODUCT_ID = P.PRODUCT_ID\r\n" + 
					"   and GEP.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\r\n" + 
					"   and (GEP.TIMESTAMP > ? or (GEP.TIMESTAMP = ? and GEP.GENERALEMBLEMPRICE_ID > ?))\r\n" +
					"   and GPL.CODE = ?\r\n" +
					"   and GPL.PRICETYPE = ?\r\n" +
					(showOnlyActive ? "		and GEP.STARTDATE <= ?" + ")\r\n" +
							"select GENERALEMBLEMPRICE_ID,\r\n" +
							"				GREATESTTIMESTAMP,\r\n" + 
							"       PRODUCTCODE,\r\n" + 
							"       SIZECODE,\r\n" + 
							"       PRICE,\r\n" + 
							"       STARTDATE,\r\n" + 
							"       TIMESTAMP\r\n" + 
							"  from PRICES\r\n" + 
							" where ROWNR = 1" : "") +
							(showOnlyActive ? " order by TIMESTAMP,  GENERALEMBLEMPRICE_ID asc\r\n" : " order by GEP.TIMESTAMP, GEP.GENERALEMBLEMPRICE_ID asc\r\n") + 
							" fetch next ? ROWS only";
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			stmt.setString(index++, gplCode);
			// Restricts results to price lists with PRICETYPE 7.
			stmt.setInt(index++, 7);
			if(showOnlyActive) {
				// Present only when the PRICES wrapper exists, so the indexes match the
				// placeholders.
				stmt.setDate(index++, new Date(System.currentTimeMillis()));
			}
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = stmt.executeQuery();
			
			// Stops at the requested count without consuming the extra row.
			while(generalEmblemPriceList.size() < paginationInfo.getNrRecords() && rs.next()){
				index = 1;
				generalEmblemPriceID = rs.getLong(index++);
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
				
				GeneralEmblemPriceDTO gep = new GeneralEmblemPriceDTO();
				
				gep.setProductCode(rs.getString(index++));
				gep.setSizeDefinitionCode(rs.getString(index++));
				// A null PRICE reads as 0.0.
				gep.setPrice(rs.getDouble(index++));
				// STARTDATE is the last mapped column; the active shape's trailing TIMESTAMP is
				// not read.
				gep.setStartDate(ABSDateUtils.fromLocalDateToLong(rs.getDate(index).toLocalDate()));
				gep.setPriceListCode(gplCode);

				generalEmblemPriceList.add(gep);
			}

			// True only if the probe row was returned.
			hasNextPage = rs.next();
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			throw new RuntimeException(e);
		}finally{
			DbUtils.close(rs, stmt);
		}

		// The last ID becomes the cursor only when another page exists.
		return new PaginableList<GeneralEmblemPriceDTO>(generalEmblemPriceList, hasNextPage ? generalEmblemPriceID : 0, timestamp);
	}
	
	/**
	 * Gets a page of GeneralInsurancePrice information for the given price list
	 */
	public PaginableList<GeneralInsurancePriceDTO> getGeneralInsurancePrices(PaginationRequestParamDTO paginationInfo, String gplCode, Boolean onlyActive){
		Connection                             con                =Transaction.getConnection();
		PreparedStatement                      stmt               =null;
		ResultSet                              rs                 =null;
		List<GeneralInsurancePriceDTO>			   generalInsurancePriceList      =new ArrayList<>();
		
		long generalInsuracePriceID = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		// A null onlyActive is read as false.
		boolean showOnlyActive = onlyActive == null ? false : onlyActive;
		
		try{
			
			// In the active-only shape, ROW_NUMBER partitions by product, size and finishing
			// method code. One row is kept per product, size and finishing method code.
			String sqlStatement = (showOnlyActive ? "with PRICES as (\r\n" : "") + 
					" select GIP.GENERALINSURANCEPRICE_ID,\r\n" + 
					"       GREATEST(NVL(GIP.TIMESTAMP, ?), GIP.TIMESTAMP) as GREATESTTIMESTAMP,\r\n" + 
					"       P.CODE as PRODUCTCODE,\r\n" + 
					"       SD.CODE as SIZECODE,\r\n" + 
					"				FM.CODE as FMCODE,\r\n" + 
					"       GIP.PRICE,\r\n" + 
					"       GIP.STARTDATE\r\n" +
					(showOnlyActive ? " ,GIP.TIMESTAMP,\r\n" + 
							" ROW_NUMBER() OVER(partition by P.CODE, SD.CODE, FM.CODE order by GIP.STARTDATE desc) as ROWNR\r\n" : "") +
					"     from GENERALINSURANCEPRICE GIP,\r\n" + 
					"          GENERALPRICELIST      GPL,\r\n" + 
					"          PRODUCT               P,\r\n" + 
					"          SIZEDEFINITION        SD,\r\n" + 
					"          FINISHINGMETHOD       FM\r\n" + 
					"    where GIP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"      and GIP.PRODUCT_ID = P.PRODUCT_ID\r\n" + 
					"      and GIP.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\r\n" + 
					"      and GIP.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID   " +
					"and (GIP.TIMESTAMP > ? or (GIP.TIMESTAMP = ? and GIP.GENERALINSURANCEPRICE_ID > ?))\r\n" +
					"   and GPL.CODE = ?\r\n" +
					"   and GPL.PRICETYPE = ?\r\n" +
					(showOnlyActive ? "		and GIP.STARTDATE <= ?" + ")\r\n" +
							"select GENERALINSURANCEPRICE_ID,\r\n" +
							"				GREATESTTIMESTAMP,\r\n" + 
							"       PRODUCTCODE,\r\n" + 
							"       SIZECODE,\r\n" + 
							"       FMCODE,\r\n" + 
							"       PRICE,\r\n" + 
							"       STARTDATE,\r\n" + 
							"       TIMESTAMP\r\n" + 
							"  from PRICES\r\n" + 
							" where ROWNR = 1" : "") +
							(showOnlyActive ? " order by TIMESTAMP,  GENERALINSURANCEPRICE_ID asc\r\n" : " order by GIP.TIMESTAMP, GIP.GENERALINSURANCEPRICE_ID asc\r\n") + 
							" fetch next ? ROWS only";
			// Prepared after the shape is fixed, since the active shape adds one placeholder.
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			stmt.setString(index++, gplCode);
			// Restricts results to price lists with PRICETYPE 9. Across this class the readers
			// bind 1 through 7 and 9, one value per reader.
			stmt.setInt(index++, 9);
			if(showOnlyActive) {
				// Bound only in the active shape, before the row limit.
				stmt.setDate(index++, new Date(System.currentTimeMillis()));
			}			
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = stmt.executeQuery();
			
			// Collects at most the requested count and leaves the extra row unread.
			while(generalInsurancePriceList.size() < paginationInfo.getNrRecords() && rs.next()){
				index = 1;
				generalInsuracePriceID = rs.getLong(index++);
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
				
				GeneralInsurancePriceDTO gip = new GeneralInsurancePriceDTO();
				
				gip.setProductCode(rs.getString(index++));
				gip.setSizeDefinitionCode(rs.getString(index++));
				// FMCODE is present in both shapes, so the positional read lines up either way.
				gip.setFinishingMethodCode(rs.getString(index++));
				gip.setPrice(rs.getDouble(index++));
				// STARTDATE is the last mapped column; the trailing TIMESTAMP of the active shape
				// is ignored.
				gip.setStartDate(ABSDateUtils.fromLocalDateToLong(rs.getDate(index).toLocalDate()));
				gip.setPriceListCode(gplCode);

				generalInsurancePriceList.add(gip);
			}

			// Detects whether a row exists beyond the page.
			hasNextPage = rs.next();
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			throw new RuntimeException(e);
		}finally{
			DbUtils.close(rs, stmt);
		}

		// Cursor is the last ID only when the probe found another row; otherwise 0 ends the
		// paging.
		return new PaginableList<GeneralInsurancePriceDTO>(generalInsurancePriceList, hasNextPage ? generalInsuracePriceID : 0, timestamp);
	}
	
}
