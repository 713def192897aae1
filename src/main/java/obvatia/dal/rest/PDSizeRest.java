/*
 * Serves paged, read-only lists of size definitions, size types and the sizes linked to each size
 * type, each converted to a DTO for the REST gateway. The three query methods share one pattern.
 * Each builds SQL that seeks past the caller's last (timestamp, id) position, binds parameters in
 * placeholder order, reads at most the requested page and uses one extra row to decide whether
 * another page exists. Each method takes its connection from Transaction and closes only its own
 * result set and statement. Descriptions are joined in the language of the current session user.
 */
package obvatia.dal.rest;

import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.SizeDefinitionDTO;
import obvatia.rest.gateway.dtos.SizePerTypeMinimalDTO;
import obvatia.rest.gateway.dtos.SizeTypeDTO;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDSizeRest extends PersistenceDelegate<SizeDefinition> {

	@Override
	public ArrayList<SizeDefinition> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return null;
	}

	@Override
	public long create(PreparedStatement stmt, SizeDefinition obj, long sysUserID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SizeDefinition obj) throws Exception {
	}

	@Override
	public void store(PreparedStatement stmt, SizeDefinition obj, long sysUserID) throws Exception {
	}

	/**
	 * Returns one page of size definitions, optionally narrowed to a single size code. Besides the
	 * DTOs, the result carries a cursor id and the timestamp string of the last row read; the
	 * caller passes both back through paginationInfo to get the next page.
	 */
	public PaginableList<SizeDefinitionDTO> getSizes(PaginationRequestParamDTO paginationInfo, String sizeCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<SizeDefinitionDTO> sizeList = new ArrayList<>();
		long sizeID = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		try {
			// Parameters must be bound in placeholder order: min date, language, timestamp twice,
			// cursor, the optional code and then the row limit. Adding a placeholder means
			// shifting every later binding. Both left joins keep a size that has no description in
			// the user's language or no unfinished size; those columns then come back null.
			String sqlStatement =
					"select SD.SIZEDEFINITION_ID,\r\n" + 
					"       GREATEST(NVL(SD.TIMESTAMP, ?), SD.TIMESTAMP),\r\n" + 
					"       SD.CODE,\r\n" + 
					"       SDD.DESCRIPTION,\r\n" + 
					"       SD.WIDTH,\r\n" + 
					"       SD.LENGTH,\r\n" + 
					"       SD.USEDFOREMBLEM,\r\n" + 
					"       SD.UNFINISHEDLENGTH,\r\n" + 
					"       SD2.CODE,\r\n" + 
					"       SD.LEGACYSIZECODE\r\n" + 
					"  from SIZEDEFINITION SD\r\n" + 
					"  left outer join SIZEDEFINITION_DESC SDD\r\n" +
					"    on (SD.SIZEDEFINITION_ID = SDD.SIZEDEFINITION_ID and\r\n" +
					"       SDD.LANGUAGE_ID = ?)\r\n" +
					"  left outer join SIZEDEFINITION SD2\r\n" +
					"    on SD2.SIZEDEFINITION_ID = SD.UNFINISHEDSIZEDEFINITION_ID " +
					" where (SD.TIMESTAMP > ? or\r\n" +
					"        (SD.TIMESTAMP = ? and SD.SIZEDEFINITION_ID > ?))\r\n"
					+ (sizeCode != null ? " and SD.CODE = ?\r\n" : "")
					+ " order by SD.TIMESTAMP, SD.SIZEDEFINITION_ID asc\r\n fetch next ? ROWS only";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Supplies the fallback value for the NVL in the second select column.
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			stmt.setLong(index++, getSession().getSysUserProfile().getLanguage().getID());
			// The timestamp is bound twice because rows strictly after it pass, and rows sharing
			// it pass only with a higher id. For example, last timestamp T and cursor 57 skip (T,
			// 57) and earlier rows but return (T, 58).
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			if (sizeCode != null) {
				// Bound only when the code filter was appended to the SQL, so the limit
				// placeholder moves up by one in that case.
				stmt.setString(index++, sizeCode);
			}
			// Asks for one row more than the page size. With 20 requested, up to 21 rows come
			// back, and the 21st only signals that a further page exists.
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = stmt.executeQuery();
			// The size check comes before rs.next() so that the extra row is not consumed inside
			// the loop and is left for the check after it.
			while (sizeList.size() < paginationInfo.getNrRecords() && rs.next()) {
				index = 1;
				sizeID = rs.getLong(index++);
				// Each pass overwrites the id and timestamp, so after the loop they describe the
				// last row placed on the page.
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
					
					SizeDefinitionDTO sizeDefinitionDTO = new SizeDefinitionDTO();	
					sizeDefinitionDTO.setCode(rs.getString(index++));
					sizeDefinitionDTO.setDescription(rs.getString(index++));
					sizeDefinitionDTO.setWidth(rs.getString(index++));
					sizeDefinitionDTO.setLength(rs.getString(index++));
					// Both flags are stored as text, and anything other than "Y", null included,
					// becomes false.
					sizeDefinitionDTO.setUsedForEmblem("Y".equals(rs.getString(index++)));
					sizeDefinitionDTO.setUnfinishedLength("Y".equals(rs.getString(index++)));
					sizeDefinitionDTO.setUnfinishedSizeCode(rs.getString(index++));
					sizeDefinitionDTO.setLegacyCode(rs.getString(index));
					sizeList.add(sizeDefinitionDTO);
			}
			// This is true only if the query returned the extra row beyond the page.
			hasNextPage = rs.next();
		}
		catch (Exception e) {
			// Failures are logged and then rethrown, so the caller gets no partial page.
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			throw new RuntimeException(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		// The cursor is the last row's id only when more rows exist, and 0 otherwise. With 21 rows
		// for a page of 20, the id of the 20th row is returned. An empty result gives cursor 0 and
		// a null timestamp.
		return new PaginableList<>(sizeList, hasNextPage ? sizeID : 0, timestamp);
	}

	
	/**
	 * Pages through size types in the same way as getSizes, optionally narrowed to one size type
	 * code, with the description taken in the session user's language.
	 */
	public PaginableList<SizeTypeDTO> getSizeTypes(PaginationRequestParamDTO paginationInfo, String sizeTypeCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<SizeTypeDTO> sizeTypeList = new ArrayList<>();
		long sizeTypeID = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		try {
			String sqlStatement =
					"select ST.SIZETYPE_ID,\r\n" + 
					"       GREATEST(NVL(ST.TIMESTAMP, ?), ST.TIMESTAMP),\r\n" + 
					"       ST.CODE,\r\n" + 
					"       STD.DESCRIPTION,\r\n" + 
					"       ST.USAGETYPE\r\n" + 
					"  from SIZETYPE ST\r\n" + 
					"  left outer join SIZETYPE_DESC STD\r\n" +
					"    on (ST.SIZETYPE_ID = STD.SIZETYPE_ID and STD.LANGUAGE_ID = ?) " +
					" where (ST.TIMESTAMP > ? or\r\n" +
					"        (ST.TIMESTAMP = ? and ST.SIZETYPE_ID > ?))\r\n"
					+ (sizeTypeCode != null ? " and ST.CODE = ?\r\n" : "")
					+ " order by ST.TIMESTAMP, ST.SIZETYPE_ID asc\r\n fetch next ? ROWS only";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Binding order must match the SQL: min date, language, timestamp, timestamp, cursor,
			// the optional code and then the limit.
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			stmt.setLong(index++, getSession().getSysUserProfile().getLanguage().getID());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			if (sizeTypeCode != null) {
				stmt.setString(index++, sizeTypeCode);
			}
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = stmt.executeQuery();
			while (sizeTypeList.size() < paginationInfo.getNrRecords() && rs.next()) {
				index = 1;
				sizeTypeID = rs.getLong(index++);
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
					
					SizeTypeDTO sizeTypeDTO = new SizeTypeDTO();	
					sizeTypeDTO.setCode(rs.getString(index++));
					sizeTypeDTO.setDescription(rs.getString(index++));
					// JDBC getInt returns 0 for a null usage type.
					sizeTypeDTO.setUsageType(rs.getInt(index));
					sizeTypeList.add(sizeTypeDTO);
			}
			hasNextPage = rs.next();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			throw new RuntimeException(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		// The cursor is the last size type id if the extra row was found, and 0 otherwise.
		return new PaginableList<>(sizeTypeList, hasNextPage ? sizeTypeID : 0, timestamp);
	}
	
	
	/**
	 * Lists the sizes assigned to size types, optionally only those of the type with the given
	 * code. Paging seeks on the link row's timestamp together with its size definition id.
	 */
	public PaginableList<SizePerTypeMinimalDTO> getSizesPerType(PaginationRequestParamDTO paginationInfo, String sizeTypeCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<SizePerTypeMinimalDTO> sizesPerTypeList = new ArrayList<>();
		long sizeID = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		try {
			// The inner joins drop link rows whose size or size type is missing. Only the size
			// description is outer-joined, so it may be null. The code filter compares against the
			// size type's code, not the size's code.
			String sqlStatement =
					"select SPT.SIZEDEFINITION_ID,\r\n" + 
					"       GREATEST(NVL(SPT.TIMESTAMP, ?), SPT.TIMESTAMP),\r\n" + 
					"       SD.CODE,\r\n" +
					"       SDD.DESCRIPTION\r\n" + 
					"  from SIZESPERSIZETYPE SPT\r\n" + 
					"  join SIZEDEFINITION SD\r\n" +
					"    on SD.SIZEDEFINITION_ID = SPT.SIZEDEFINITION_ID\r\n" + 
					"  join SIZETYPE ST\r\n" +
					"    on ST.SIZETYPE_ID = SPT.SIZETYPE_ID\r\n" +
					"  left outer join SIZEDEFINITION_DESC SDD\r\n" +
					"    on (SDD.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID and\r\n" +
					"       SDD.LANGUAGE_ID = ?) " +
					" where (SPT.TIMESTAMP > ? or\r\n" +
					"        (SPT.TIMESTAMP = ? and SPT.SIZEDEFINITION_ID > ?))\r\n"
					+ (sizeTypeCode != null ? " and ST.CODE = ?\r\n" : "")
					+ " order by SPT.TIMESTAMP, SPT.SIZEDEFINITION_ID asc\r\n fetch next ? ROWS only";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			stmt.setLong(index++, getSession().getSysUserProfile().getLanguage().getID());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			// Appended and bound only when a type code is given, which keeps the placeholders
			// aligned with the SQL text.
			if (sizeTypeCode != null) {
				stmt.setString(index++, sizeTypeCode);
			}
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = stmt.executeQuery();
			while (sizesPerTypeList.size() < paginationInfo.getNrRecords() && rs.next()) {
				index = 1;
				sizeID = rs.getLong(index++);
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
					
					SizePerTypeMinimalDTO sizePerTypeMin = new SizePerTypeMinimalDTO();	
					sizePerTypeMin.setSizeCode(rs.getString(index++));
					sizePerTypeMin.setSizeDescription(rs.getString(index));
					sizesPerTypeList.add(sizePerTypeMin);
			}
			hasNextPage = rs.next();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			throw new RuntimeException(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		// The cursor returned is a size definition id taken from the link table. It is compared
		// against SPT.SIZEDEFINITION_ID on the next call.
		return new PaginableList<>(sizesPerTypeList, hasNextPage ? sizeID : 0, timestamp);
	}
	
}
