/*
 * Reads flex-field templates, the fields linked to them and each field's predefined values into
 * DTOs for the REST layer. getFlexFieldTemplateList pages through one dialog's templates using a
 * cursor made of timestamp plus ID, and fills each template through getFlexFieldList.
 * getFlexFieldList in turn calls getFlexFieldPredefinedValuesList once per field, so one page runs
 * nested queries on the connection taken from Transaction. getFlexFieldTemplate and getFlexField
 * fetch a single template or field by its codes and fill it the same way. The inherited delegate
 * operations do no database work.
 */
package obvatia.dal.rest;

import obvatia.bl.garment.Characteristic;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.FlexFieldDTO;
import obvatia.rest.gateway.dtos.FlexFieldPredefinedValueDTO;
import obvatia.rest.gateway.dtos.FlexFieldTemplateDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDFlexFieldRest extends PersistenceDelegate<Characteristic> {

	/**
	 * Inherited persistence operations are empty here: collection lookup yields a new empty list,
	 * create yields 0, and loadInfo and store do nothing.
	 */
	@Override
	public ArrayList<Characteristic> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return new ArrayList<>();
	}

	@Override
	public long create(PreparedStatement ps, Characteristic obj, long userId) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement ps, Characteristic obj) throws Exception {
	}

	@Override
	public void store(PreparedStatement ps, Characteristic obj, long userId) throws Exception {
	}

	// *********************************************************
	// FLEX FIELD
	// *********************************************************

	public PaginableList<FlexFieldTemplateDTO> getFlexFieldTemplateList(PaginationRequestParamDTO paginationInfo, String dialogCode, boolean activeOnly) throws ServerArchipelException {
		// Returns at most paginationInfo.getNrRecords() templates of the dialog, in
		// timestamp-then-ID order, starting strictly after the previous page's (lastTimestamp,
		// cursor) pair.
		Connection con = Transaction.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<FlexFieldTemplateDTO> flexFieldTemplateDTOList = new ArrayList<>();
		// ID and timestamp of the last mapped row, overwritten on every iteration so that after
		// the loop they describe the page's final row and can serve as the next page's cursor.
		long flexFieldTemplateID = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		try {
			// The where clause continues after the previous page's last row: either a later
			// timestamp, or the same timestamp with a higher ID. This matches the order by, so
			// rows sharing a timestamp are neither skipped nor repeated. With activeOnly an extra
			// ACTIVE placeholder is appended.
			String sqlStatement = "select CT.CHARACTERISTICSTEMPLATE_ID,\r\n"
					+ "       GREATEST(NVL(CT.TIMESTAMP, ?), CT.TIMESTAMP),\r\n" // rows without a timestamp fall back to the minimum date
					+ "       D.CODE,\r\n"
					+ "       CT.CODE,\r\n"
					+ "       CT.ACTIVE,\r\n"
					+ "       (select CTD.DESCRIPTION\r\n"
					+ "          from CHARACTERISTICSTEMPLATE_DESC CTD\r\n"
					+ "         where CTD.CHARACTERISTICSTEMPLATE_ID =\r\n"
					+ "               CT.CHARACTERISTICSTEMPLATE_ID\r\n"
					+ "           and CTD.LANGUAGE_ID = ?)\r\n"
					+ "  from CHARACTERISTICSTEMPLATE CT, DIALOGS D\r\n"
					+ " where CT.DIALOG_ID = D.DIALOG_ID\r\n"
					+ "   and (CT.TIMESTAMP > ? or\r\n"
					+ "       (CT.TIMESTAMP = ? and CT.CHARACTERISTICSTEMPLATE_ID > ?))\r\n"
					+ "   and D.CODE = ?\r\n"
					+ (activeOnly ? "   and CT.ACTIVE = ?\r\n" : "")
					+ " order by CT.TIMESTAMP, CT.CHARACTERISTICSTEMPLATE_ID asc\r\n"
					+ " fetch next ? ROWS only\r\n";

			ps = con.prepareStatement(sqlStatement);

			// Binds must follow the placeholder order in the SQL. The ACTIVE value is bound only
			// when activeOnly added its placeholder, so in both variants the row limit ends up on
			// the last position.
			int index = 1;
			ps.setDate(index++, ABSDateUtils.getABSMinDate()); // fallback for rows without a timestamp
			ps.setLong(index++, getSession().getCurrentLanguage().getID());
			ps.setTimestamp(index++, paginationInfo.getLastTimestamp());
			ps.setTimestamp(index++, paginationInfo.getLastTimestamp());
			ps.setLong(index++, paginationInfo.getCursor());
			ps.setString(index++, dialogCode);
			if (activeOnly) {
				ps.setString(index++, "Y"); //only active
			}
			// Asks for one row more than the page size, e.g. 21 rows for a page of 20. The extra
			// row is never mapped; it only shows whether another page exists.
			ps.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = ps.executeQuery();


			// The size check runs before rs.next(), so once the page is full the extra row is not
			// consumed here and is left for the hasNextPage test.
			while (flexFieldTemplateDTOList.size() < paginationInfo.getNrRecords() && rs.next()) {
				index = 1;
				flexFieldTemplateID = rs.getLong(index++);
				// The timestamp is kept as LocalDateTime text and returned as the paging timestamp
				// for the next request.
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();

				FlexFieldTemplateDTO fieldTemplateDTO = new FlexFieldTemplateDTO();
				fieldTemplateDTO.setDialog(rs.getString(index++));
				fieldTemplateDTO.setFlexFieldGroupCode(rs.getString(index++));
				fieldTemplateDTO.setActive("Y".equals(rs.getString(index++)));
				fieldTemplateDTO.setFlexFieldGroupDesc(rs.getString(index));
				// Each template triggers its own field query, and each field its own value query.
				// A page of 20 templates with 5 fields each therefore runs 1 + 20 + 100 queries.
				fieldTemplateDTO.setFlexFieldDTOList(getFlexFieldList(dialogCode, flexFieldTemplateID));
				flexFieldTemplateDTOList.add(fieldTemplateDTO);
			}
			// A further successful next() means the query delivered the extra row, so more
			// templates follow.
			hasNextPage = rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Only the result set and statement are closed; the connection obtained from
			// Transaction stays open.
			DbUtils.close(rs, ps);
		}

		// The last template's ID is returned as the cursor only when another page exists, and 0
		// otherwise. The timestamp is that of the last mapped row, or null for an empty page.
		return new PaginableList<>(flexFieldTemplateDTOList, hasNextPage ? flexFieldTemplateID : 0, timestamp);
	}

	/**
	 * Lists the characteristics of the dialog that are linked to the template through
	 * CHARACTERISTICSTEMPLINE, with descriptions in the session language. The query has no order
	 * by, so row order is not fixed, and no matches give an empty list.
	 */
	public List<FlexFieldDTO> getFlexFieldList(String dialogCode, long characteristicTemplateID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<FlexFieldDTO> flexFieldDTOs = new ArrayList<>();
		try {
			String sqlStatement = "select C.CHARACTERISTIC_ID,\r\n"
					+ "       C.CODE,\r\n"
					+ "       (select CD.DESCRIPTION\r\n"
					+ "          from CHARACTERISTIC_DESC CD\r\n"
					+ "         where CD.CHARACTERISTIC_ID = C.CHARACTERISTIC_ID\r\n"
					+ "           and CD.LANGUAGE_ID = ?),\r\n"
					+ "       C.ACTIVE,\r\n"
					+ "       C.MANDATORY,\r\n"
					+ "       C.DATATYPE,\r\n"
					+ "       C.LENGTH,\r\n"
					+ "       C.DECIMALS,\r\n"
					+ "       C.MINVALUE,\r\n"
					+ "       C.MAXVALUE,\r\n"
					+ "       C.DEFNUMBERVALUE,\r\n"
					+ "       C.DEFSTRINGVALUE,\r\n"
					+ "       C.DEFDATEVALUE,\r\n"
					+ "       C.TOOLTIP\r\n"
					+ "  from CHARACTERISTIC C, DIALOGS D, CHARACTERISTICSTEMPLINE CTL\r\n"
					+ " where C.DIALOG_ID = D.DIALOG_ID\r\n"
					+ "   and D.CODE = ?\r\n"
					+ "   and CTL.CHARACTERISTICSTEMPLATE_ID = ?\r\n"
					+ "   and C.CHARACTERISTIC_ID = CTL.CHARACTERISTIC_ID\r\n";

			ps = con.prepareStatement(sqlStatement);
			int index = 1;
			ps.setLong(index++, getSession().getCurrentLanguage().getID());
			ps.setString(index++, dialogCode);
			ps.setLong(index, characteristicTemplateID);
			rs = ps.executeQuery();

			while (rs.next()) {
				index = 1;
				long characteristicID = rs.getLong(index++);

				FlexFieldDTO flexFieldDTO = new FlexFieldDTO();
				flexFieldDTO.setCode(rs.getString(index++));
				flexFieldDTO.setDescription(rs.getString(index++));
				flexFieldDTO.setActive("Y".equals(rs.getString(index++)));
				flexFieldDTO.setMandatory("Y".equals(rs.getString(index++)));
				flexFieldDTO.setDataType(rs.getInt(index++));
				flexFieldDTO.setLength(rs.getInt(index++));
				flexFieldDTO.setDecimals(rs.getInt(index++));
				// getDouble returns 0 for SQL NULL, so wasNull is checked to keep a missing bound
				// or default (null) apart from a stored 0. MAXVALUE and DEFNUMBERVALUE below
				// follow the same rule.
				double minValue = rs.getDouble(index++);
				if (rs.wasNull()) {
					flexFieldDTO.setMinValue(null);
				} else {
					flexFieldDTO.setMinValue(minValue);
				}
				double maxValue = rs.getDouble(index++);
				if (rs.wasNull()) {
					flexFieldDTO.setMaxValue(null);
				} else {
					flexFieldDTO.setMaxValue(maxValue);
				}
				double defaultNumberValue = rs.getDouble(index++);
				if (rs.wasNull()) {
					flexFieldDTO.setDefaultNumberValue(null);
				} else {
					flexFieldDTO.setDefaultNumberValue(defaultNumberValue);
				}
				flexFieldDTO.setDefaultStringValue(rs.getString(index++));
				// DEFDATEVALUE is turned into a three-state flag: NULL gives null, 'Y' gives true
				// and any other text gives false.
				String defDateValue = rs.getString(index++);
				if (rs.wasNull()) {
					flexFieldDTO.setDefaultDateValue(null);
				} else {
					flexFieldDTO.setDefaultDateValue("Y".equals(defDateValue));
				}
				flexFieldDTO.setToolTip(rs.getString(index));

				// The characteristic ID read from the first column is used only to load this
				// field's predefined values.
				flexFieldDTO.setFlexFieldPredefinedValueDTOList(getFlexFieldPredefinedValuesList(characteristicID));
				flexFieldDTOs.add(flexFieldDTO);

			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, ps);
		}
		return flexFieldDTOs;
	}

	/**
	 * Returns the values stored for one characteristic, each with its text and whether
	 * DEFAULTVALUE is 'Y'. The query has no order by, and an ID without rows gives an empty list.
	 */
	public List<FlexFieldPredefinedValueDTO> getFlexFieldPredefinedValuesList(long flexFieldID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<FlexFieldPredefinedValueDTO> flexFieldPredefinedValueDTOs = new ArrayList<>();
		try {
			String sqlStatement = "select CPV.STRINGVALUE, CPV.DEFAULTVALUE, CPV.SEQUENCENUMBER\r\n"
					+ "  from CHARACTERISTICPREDEFVALUE CPV\r\n"
					+ " where CPV.CHARACTERISTIC_ID = ?\r\n";
			ps = con.prepareStatement(sqlStatement);
			ps.setLong(1, flexFieldID);
			rs = ps.executeQuery();

			while (rs.next()) {
				int index = 1;
				FlexFieldPredefinedValueDTO flexFieldPredefinedValueDTO = new FlexFieldPredefinedValueDTO();
				flexFieldPredefinedValueDTO.setValue(rs.getString(index++));
				// index is 2 at this point, so this reads DEFAULTVALUE.
				flexFieldPredefinedValueDTO.setUseAsDefault("Y".equals(rs.getString(index)));

				flexFieldPredefinedValueDTOs.add(flexFieldPredefinedValueDTO);

			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, ps);
		}
		return flexFieldPredefinedValueDTOs;
	}

	/**
	 * Returns the first matching template or null when there is none. The template is matched by
	 * its code within the given dialog.
	 */
	public FlexFieldTemplateDTO getFlexFieldTemplate(String dialogCode, String flexFieldGroupCode) throws ServerArchipelException {
		// The description subquery uses the session language, so the group description follows the
		// caller's language and is null when no translation exists.
		Connection con = Transaction.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select CT.CHARACTERISTICSTEMPLATE_ID,\r\n"
					+ "				D.CODE,\r\n"
					+ "       CT.CODE,\r\n"
					+ "       CT.ACTIVE,\r\n"
					+ "       (select CTD.DESCRIPTION\r\n"
					+ "          from CHARACTERISTICSTEMPLATE_DESC CTD\r\n"
					+ "         where CTD.CHARACTERISTICSTEMPLATE_ID =\r\n"
					+ "               CT.CHARACTERISTICSTEMPLATE_ID\r\n"
					+ "           and CTD.LANGUAGE_ID = ?)\r\n"
					+ "  from CHARACTERISTICSTEMPLATE CT, DIALOGS D\r\n"
					+ " where D.CODE = ?\r\n"
					+ "   and CT.DIALOG_ID = D.DIALOG_ID\r\n"
					+ "   and CT.CODE = ?\r\n";

			ps = con.prepareStatement(sqlStatement);

			int index = 1;
			ps.setLong(index++, getSession().getCurrentLanguage().getID());
			ps.setString(index++, dialogCode);
			ps.setString(index, flexFieldGroupCode);

			rs = ps.executeQuery();


			// This return happens inside try, and the finally block still closes the result set
			// and statement.
			if (!rs.next()) {
				return null;
			}
			index = 1;
			long flexFieldTemplateID = rs.getLong(index++);

			FlexFieldTemplateDTO fieldTemplateDTO = new FlexFieldTemplateDTO();
			fieldTemplateDTO.setDialog(rs.getString(index++));
			fieldTemplateDTO.setFlexFieldGroupCode(rs.getString(index++));
			fieldTemplateDTO.setActive("Y".equals(rs.getString(index++)));
			fieldTemplateDTO.setFlexFieldGroupDesc(rs.getString(index));
			// The field list is loaded with the template's database ID read from the first column.
			fieldTemplateDTO.setFlexFieldDTOList(getFlexFieldList(dialogCode, flexFieldTemplateID));
			return fieldTemplateDTO;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, ps);
		}
		// Reached only when the exception handler returns instead of throwing.
		return null;
	}

	/**
	 * Returns the first characteristic of the dialog with the given code that is linked through a
	 * template line to a template with the given group code, or null if none matches. The template
	 * in the exists subquery is matched by its code alone.
	 */
	public FlexFieldDTO getFlexField(String dialogCode, String flexFieldGroupCode, String flexFieldCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select C.CHARACTERISTIC_ID,\r\n"
					+ "       C.CODE,\r\n"
					+ "       (select CD.DESCRIPTION\r\n"
					+ "          from CHARACTERISTIC_DESC CD\r\n"
					+ "         where CD.CHARACTERISTIC_ID = C.CHARACTERISTIC_ID\r\n"
					+ "           and CD.LANGUAGE_ID = ?),\r\n"
					+ "       C.ACTIVE,\r\n"
					+ "       C.MANDATORY,\r\n"
					+ "       C.DATATYPE,\r\n"
					+ "       C.LENGTH,\r\n"
					+ "       C.DECIMALS,\r\n"
					+ "       C.MINVALUE,\r\n"
					+ "       C.MAXVALUE,\r\n"
					+ "       C.DEFNUMBERVALUE,\r\n"
					+ "       C.DEFSTRINGVALUE,\r\n"
					+ "       C.DEFDATEVALUE,\r\n"
					+ "       C.TOOLTIP\r\n"
					+ "  from CHARACTERISTIC C, DIALOGS D\r\n"
					+ " where C.DIALOG_ID = D.DIALOG_ID\r\n"
					+ "   and D.CODE = ?\r\n"
					+ "   and exists\r\n"
					+ " (select 1\r\n"
					+ "          from CHARACTERISTICSTEMPLINE CTL, CHARACTERISTICSTEMPLATE CT\r\n"
					+ "         where CTL.CHARACTERISTIC_ID = C.CHARACTERISTIC_ID\r\n"
					+ "           and CTL.CHARACTERISTICSTEMPLATE_ID =\r\n"
					+ "               CT.CHARACTERISTICSTEMPLATE_ID\r\n"
					+ "           and CT.CODE = ?)\r\n"
					+ "   and C.CODE = ?\r\n";

			ps = con.prepareStatement(sqlStatement);
			int index = 1;
			ps.setLong(index++, getSession().getCurrentLanguage().getID());
			ps.setString(index++, dialogCode);
			ps.setString(index++, flexFieldGroupCode);
			ps.setString(index, flexFieldCode);
			rs = ps.executeQuery();


			// Only the first row is mapped; any further matches are ignored.
			if (!rs.next()) {
				return null;
			}
			index = 1;
			long characteristicID = rs.getLong(index++);

			FlexFieldDTO flexFieldDTO = new FlexFieldDTO();
			flexFieldDTO.setCode(rs.getString(index++));
			flexFieldDTO.setDescription(rs.getString(index++));
			flexFieldDTO.setActive("Y".equals(rs.getString(index++)));
			flexFieldDTO.setMandatory("Y".equals(rs.getString(index++)));
			flexFieldDTO.setDataType(rs.getInt(index++));
			flexFieldDTO.setLength(rs.getInt(index++));
			flexFieldDTO.setDecimals(rs.getInt(index++));
			double minValue = rs.getDouble(index++);
			if (rs.wasNull()) {
				flexFieldDTO.setMinValue(null);
			} else {
				flexFieldDTO.setMinValue(minValue);
			}
			double maxValue = rs.getDouble(index++);
			if (rs.wasNull()) {
				flexFieldDTO.setMaxValue(null);
			} else {
				flexFieldDTO.setMaxValue(maxValue);
			}
			double defaultNumberValue = rs.getDouble(index++);
			if (rs.wasNull()) {
				flexFieldDTO.setDefaultNumberValue(null);
			} else {
				flexFieldDTO.setDefaultNumberValue(defaultNumberValue);
			}
			flexFieldDTO.setDefaultStringValue(rs.getString(index++));
			String defDateValue = rs.getString(index++);
			if (rs.wasNull()) {
				flexFieldDTO.setDefaultDateValue(null);
			} else {
				flexFieldDTO.setDefaultDateValue("Y".equals(defDateValue));
			}
			flexFieldDTO.setToolTip(rs.getString(index));

			flexFieldDTO.setFlexFieldPredefinedValueDTOList(getFlexFieldPredefinedValuesList(characteristicID));
			return flexFieldDTO;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, ps);
		}
		return null;
	}

}
