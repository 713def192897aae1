/*
 * Reads one customer's non-business days within a date range, optionally narrowed by department
 * number and close status, and returns them one page at a time. Close statuses are stored as
 * integer codes, and two private helpers convert between these codes and their text labels. Paging
 * uses timestamp plus ID as the cursor and requests one extra row to tell whether another page
 * exists. Of the inherited delegate operations, getCollection returns null, create returns 0, and
 * loadInfo and store do nothing.
 */
package obvatia.dal.rest;

import obvatia.bl.customer.NonBusinessDay;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.AddModifyRemoveNonBusinessDayTypeDTO;
import obvatia.rest.gateway.dtos.GetNonBusinessDayResponseDTO;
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

@Repository
public class PDNonBusinessDayRest extends PersistenceDelegate<NonBusinessDay> {

	@Override
	public ArrayList<NonBusinessDay> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return null;
	}

	@Override
	public long create(PreparedStatement ps, NonBusinessDay obj, long sysUserID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement ps, NonBusinessDay obj) throws Exception {
	}

	@Override
	public void store(PreparedStatement ps, NonBusinessDay obj, long sysUserID) throws Exception {
	}

	/**
	 * Maps a label to its code, ignoring case, so "closed" gives 1. Any other text, including
	 * null, falls through to 4.
	 */
	private int convertCloseStatusToInt(String closeStatus) {
		if ("Closed".equalsIgnoreCase(closeStatus))
			return 1;
		else if ("Closed for Delivery".equalsIgnoreCase(closeStatus))
			return 2;
		else if ("Open".equalsIgnoreCase(closeStatus))
			return 3;
		else
			return 4;
	}

	/**
	 * Reverse of the label mapping for codes 1 to 4; any other stored code yields a null status in
	 * the response.
	 */
	private String convertCloseStatusToString(int closeStatus) {
		switch (closeStatus) {
			case 1:
				return "Closed";
			case 2:
				return "Closed for Delivery";
			case 3:
				return "Open";
			case 4:
				return "Closed with Rent Stop";
			default:
				return null;
		}
	}

	/**
	 * Start and end dates arrive as long values, are converted through ABSDateUtils and bound as
	 * SQL dates; both ends of the range are inclusive.
	 */
	public PaginableList<GetNonBusinessDayResponseDTO> getNonBusinessDay(AddModifyRemoveNonBusinessDayTypeDTO request,
			PaginationRequestParamDTO paginationInfo) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<GetNonBusinessDayResponseDTO> nonBusinessDayList = new ArrayList<>();
		long nonBusinessDayID = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		try {
			// The department and close-status conditions are appended only when the matching
			// request field is non-null. The binds below test the same fields in the same order,
			// so placeholders and values stay aligned.
			String sqlStatement = "select NBD.NONBUSINESSDAY_ID,\r\n"
					+ "       NBD.TIMESTAMP,\r\n"
					+ "       NBD.NONBUSINESSDAY,\r\n"
					+ "       NBD.CLOSESTATUS,\r\n"
					+ "				D.DEPARTMENTNUMBER\r\n"
					+ "  from NONBUSINESSDAY NBD\r\n"
					+ "  left join CUSTOMER C\r\n"
					+ "    on NBD.CUSTOMER_ID = C.CUSTOMER_ID\r\n"
					+ "  left join DEPARTMENT D\r\n"
					+ "    on D.DEPARTMENT_ID = NBD.DEPARTMENT_ID\r\n"
					+ " where NBD.NONBUSINESSDAY >= ?\r\n"
					+ "   and NBD.NONBUSINESSDAY <= ?\r\n"
					+ "   and C.CUSTOMERNUMBER = ?\r\n"
					+ (request.getDepartmentNumber() != null ? "and D.DEPARTMENTNUMBER = ?\r\n" : "")
					+ (request.getCloseStatus() != null ? "and NBD.CLOSESTATUS = ?\r\n" : "")
					+ "   and (NBD.TIMESTAMP > ?\r\n"
					+ "    or (NBD.TIMESTAMP = ? and NBD.NONBUSINESSDAY_ID > ?))\r\n"
					+ " order by NBD.TIMESTAMP, NBD.NONBUSINESSDAY_ID\r\n"
					+ " fetch next ? ROWS only";
			ps = con.prepareStatement(sqlStatement);

			int index = 1;

			// The date-range bounds fill the first two placeholders.
			ps.setDate(index++, Date.valueOf(ABSDateUtils.fromLongToLocalDate(request.getStartDate())));
			ps.setDate(index++, Date.valueOf(ABSDateUtils.fromLongToLocalDate(request.getEndDate())));
			ps.setLong(index++, request.getCustomerNumber());
			if (request.getDepartmentNumber() != null)
				ps.setLong(index++, request.getDepartmentNumber());
			if (request.getCloseStatus() != null)
				ps.setInt(index++, convertCloseStatusToInt(request.getCloseStatus()));
			ps.setTimestamp(index++, paginationInfo.getLastTimestamp());
			ps.setTimestamp(index++, paginationInfo.getLastTimestamp());
			ps.setLong(index++, paginationInfo.getCursor());
			// Limits the result to the page size plus one, e.g. 11 rows for 10 records; the extra
			// row is only used for the next-page check.
			ps.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = ps.executeQuery();
			// The result set's fetch size serves only as the list's initial capacity; the list
			// starts empty either way.
			nonBusinessDayList = new ArrayList<GetNonBusinessDayResponseDTO>(rs.getFetchSize());
			while (nonBusinessDayList.size() < paginationInfo.getNrRecords() && rs.next()) {

				index = 1;
				nonBusinessDayID = rs.getLong(index++);
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();

				GetNonBusinessDayResponseDTO nonBusinessDay = new GetNonBusinessDayResponseDTO();
				// The customer number is not selected by the query, so it is copied from the
				// request.
				nonBusinessDay.setCustomerNumber(request.getCustomerNumber());
				nonBusinessDay.setDate(ABSDateUtils.fromLocalDateToLong(rs.getDate(index++).toLocalDate()));
				nonBusinessDay.setCloseStatus(convertCloseStatusToString(rs.getInt(index++)));
				// Days whose DEPARTMENT_ID finds no department get NULL from the left join;
				// wasNull then leaves the department number unset instead of storing 0.
				long departmentNumber = rs.getLong(index);
				if (!rs.wasNull())
					nonBusinessDay.setDepartmentNumber(departmentNumber);
				nonBusinessDayList.add(nonBusinessDay);
			}
			// A further row beyond the page means more data follows.
			hasNextPage = rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, ps);
		}

		// The cursor is the last row's ID when another page exists and 0 otherwise. The timestamp
		// is the last row's value, or null when nothing matched.
		return new PaginableList<GetNonBusinessDayResponseDTO>(nonBusinessDayList, hasNextPage ? nonBusinessDayID : 0,
				timestamp);
	}
}
