/*
 * Builds the flex-field values of one entity in one dialog: one entry per characteristic row of
 * the dialog, holding the value stored for that entity or, failing that, the characteristic's
 * default. The query outer-joins stored values and predefined values onto the dialog's
 * characteristics, and each row is turned into a string according to the characteristic's data
 * type. No paging applies; all rows come back in one list.
 */
package obvatia.dal.rest;

import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.FlexFieldDataDTO;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@SuppressWarnings("deprecation")
@Repository
public class PDFlexFieldDataRest extends PersistenceDelegate <DialogFlexFields> {
    
	@Override
	public ArrayList<DialogFlexFields> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return new ArrayList<DialogFlexFields>();
	}

	@Override
	public long create(PreparedStatement stmt, DialogFlexFields obj, long sys_userID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DialogFlexFields obj) throws Exception {
		
	}

	@Override
	public void store(PreparedStatement stmt, DialogFlexFields obj, long sys_userID) throws Exception {
		
	}

	/**
	 * Only dialogID and entityID reach the query; dialogCode and entityCode are copied unchanged
	 * into every result.
	 */
	public List<FlexFieldDataDTO> getFlexFieldDataList(long dialogID, String dialogCode, long entityID, String entityCode) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List <FlexFieldDataDTO> flexFieldDataList = new ArrayList<FlexFieldDataDTO> ();
		try {
			// The left join to DIALOGFLEXFIELDS keeps characteristics with no stored value for the
			// entity; their DIALOGFLEXFIELD_ID is then null.
			String sqlStatement = 
					"select C.CODE,\r\n" +
					"       C.DATATYPE,\r\n" +
					"       DFF.DIALOGFLEXFIELD_ID,\r\n" +
					"       DFF.NUMBERVALUE,\r\n" +
					"       C.DEFNUMBERVALUE,\r\n" +
					"       DFF.STRINGVALUE,\r\n" +
					"       C.DEFSTRINGVALUE,\r\n" +
					"       DFF.DATEVALUE,\r\n" +
					"       C.DEFDATEVALUE,\r\n" +
					"       CPVDFF.STRINGVALUE,\r\n" +
					"       CPV.STRINGVALUE\r\n" +
					"  from CHARACTERISTIC C\r\n" +
					"  left join CHARACTERISTICPREDEFVALUE CPV\r\n" +
					"    on CPV.CHARACTERISTIC_ID = C.CHARACTERISTIC_ID\r\n" +
					"   and CPV.DEFAULTVALUE = 'Y'\r\n" +
					"  left join DIALOGFLEXFIELDS DFF\r\n" + 
					"    on C.CHARACTERISTIC_ID = DFF.CHARACTERISTIC_ID\r\n" + 
					"   and DFF.ENTITY_ID = ?\r\n" +
					"  left join CHARACTERISTICPREDEFVALUE CPVDFF\r\n" +
					"    on CPVDFF.CHARACTERISTICPREDEFVALUE_ID =\r\n" +
					"       DFF.CHARACTERISTICPREDEFVALUE_ID\r\n" + 
					" where C.DIALOG_ID = ?\r\n"; 
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// entityID is bound first because its placeholder is in the join condition, which
			// precedes the dialog filter in the where clause.
			stmt.setLong(index++, entityID);
			stmt.setLong(index, dialogID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				FlexFieldDataDTO flexFieldDataDTO = new FlexFieldDataDTO();
				flexFieldDataDTO.setDialogCode(dialogCode);
				flexFieldDataDTO.setEntityCode(entityCode);
				flexFieldDataDTO.setFlexFieldCode(rs.getString(1));
				int dataType = rs.getInt(2);
				// getLong returns 0 for a null ID, so a characteristic without a stored row takes
				// the default branch below.
				long dialogFlexFieldID = rs.getLong(3);
				// Data types: 1 number, 2 string, 3 date, 5 predefined value.
				// A stored value is used when present, otherwise the characteristic's default.
				if (dataType == 1)
					if (dialogFlexFieldID > 0)
						flexFieldDataDTO.setFlexFieldDataValue(rs.getString(4));
					else
						flexFieldDataDTO.setFlexFieldDataValue(rs.getString(5));
				if (dataType == 2)
					if (dialogFlexFieldID > 0)
						flexFieldDataDTO.setFlexFieldDataValue(rs.getString(6));
					else
						flexFieldDataDTO.setFlexFieldDataValue(rs.getString(7));
				if (dataType == 3)
					if (dialogFlexFieldID > 0) {
						Date date = rs.getDate(8);
						// A stored date becomes yyyy-mm-dd text; a null date gives a null value.
						flexFieldDataDTO.setFlexFieldDataValue(date!=null?date.toString():null);
					} else
						flexFieldDataDTO.setFlexFieldDataValue("Y".equals(rs.getString(9))?LocalDate.now().toString():null);
				if (dataType == 5)
					if (dialogFlexFieldID > 0)
						flexFieldDataDTO.setFlexFieldDataValue(rs.getString(10));
					else
						flexFieldDataDTO.setFlexFieldDataValue(rs.getString(11));
				// A data type other than 1, 2, 3 or 5 leaves the value unset, but the entry is
				// still added.
				flexFieldDataList.add(flexFieldDataDTO);
			}
		} catch (Exception e) {
			// Exceptions go to ExceptionHandlerServer.handle rather than being wrapped in a
			// RuntimeException as the paged readers do.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return flexFieldDataList;
	}
}
