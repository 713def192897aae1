/*
 * Serves REST callers with pages of employees and of employee functions, read from the database
 * with keyset paging instead of offsets. Each query orders rows by timestamp then ID, resumes
 * after the (timestamp, ID) pair the caller sent back, and asks for one row more than the page
 * size to tell whether another page follows. Both methods use the current Transaction's
 * connection, close their statement and result set in every case, and return the rows with the
 * cursor and timestamp for the next call. The inherited persistence operations hold no logic.
 */
package obvatia.dal.rest;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.EmployeeDTO;
import obvatia.rest.gateway.dtos.EmployeeFunctionDTO;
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

@SuppressWarnings("deprecation")
@Repository
public class PDEmployeeRest extends PersistenceDelegate <SysUserProfile> {
    
	@Override
	public ArrayList<SysUserProfile> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return null;
	}

	@Override
	public long create(PreparedStatement stmt, SysUserProfile obj, long sys_userID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SysUserProfile obj) throws Exception {
		
	}

	@Override
	public void store(PreparedStatement stmt, SysUserProfile obj, long sys_userID) throws Exception {
		
	}

	/**
	 * A null employeeNumber or plantCode drops that condition from the query, so with both null
	 * every employee is returned, page by page.
	 */
	public PaginableList<EmployeeDTO> getEmployees(PaginationRequestParamDTO paginationInfo, Long employeeNumber, String plantCode) {
		
		// The connection belongs to the surrounding Transaction and is not closed here; only rs
		// and stmt are released in finally.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List <EmployeeDTO> employeeList = new ArrayList<EmployeeDTO> ();
		long employeeID = 0;
		String timestamp = null;
		boolean hasNextPage=false;
		try {
			// Optional clauses are appended in the same order their values are bound below; adding
			// or reordering a clause needs the matching bind change, or values land on the wrong
			// placeholder.
			String sqlStatement = 
					  "select E.EMPLOYEE_ID,\r\n" + 
					  "       GREATEST(NVL(E.TIMESTAMP, ?), E.TIMESTAMP),\r\n"+
					  "       P.CODE,\r\n" + 
					  "       E.EMPLOYEENUMBER,\r\n" + 
					  "       E.NAME,\r\n" + 
					  "       E.SEARCHNAME,\r\n" + 
					  "       E.DATEACTIVE,\r\n" + 
					  "       E.DATEINACTIVE,\r\n" + 
					  "       E.WORKSPOT,\r\n" + 
					  "       EF.CODE,\r\n" + 
					  "       MD.CODE,\r\n" + 
					  "       E.PHONENO,\r\n" + 
					  "       E.MOBILENO,\r\n" + 
					  "       E.FAXNO,\r\n" + 
					  "       E.EMAIL,\r\n" + 
					  "       E.REMARK,\r\n" + 
					  "       E.RELIEFDRIVER,\r\n" + 
					  "       SU.USERNAME\r\n" + 
					  "  from EMPLOYEE E\r\n" + 
					  "  join PLANT P\r\n" + 
					  "    on E.PLANT_ID = P.PLANT_ID\r\n" + 
					  "  join EMPLOYEEFUNCTION EF\r\n" + 
					  "    on EF.EMPLOYEEFUNCTION_ID = E.EMPLOYEEFUNCTION_ID\r\n" + 
					  "  left outer join MOBILEDEVICE MD\r\n" + 
					  "    on MD.MOBILEDEVICE_ID = E.MOBILEDEVICE_ID\r\n" + 
					  "  left outer join SYSTEMUSER SU\r\n" + 
					  "    on SU.SYSTEMUSER_ID = E.SYSTEMUSER_ID\r\n" + 
					  " where (E.TIMESTAMP > ? or (E.TIMESTAMP = ? and E.EMPLOYEE_ID > ?))\r\n"+
					     (employeeNumber!=null?" and E.EMPLOYEENUMBER = ?\r\n":"")+
					     (plantCode!=null?" and P.CODE = ?\r\n":"")+
					  " order by E.TIMESTAMP, E.EMPLOYEE_ID asc fetch next ? ROWS only";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Placeholder order: minimum date for NVL, last timestamp twice, cursor ID, then the
			// optional filters, then the row limit.
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			if (employeeNumber!=null)
				stmt.setLong(index++, employeeNumber);
			if (plantCode!=null)
				stmt.setString(index++, plantCode);
			// One extra row is requested: with a page size of 20 the limit is 21, 20 rows go into
			// the list and the 21st only signals that another page exists.
			stmt.setInt(index, paginationInfo.getNrRecords()+1);
			rs = stmt.executeQuery();
			// The size check runs before rs.next(), so the extra row is not consumed here and
			// remains for the hasNextPage test.
			while (employeeList.size()<paginationInfo.getNrRecords() && rs.next()) {
				index = 1;
				// employeeID and timestamp are overwritten on every row, so after the loop they
				// hold the key of the last row in the page, where the next page resumes. Column
				// indexes follow the select list order exactly.
				employeeID = rs.getLong(index++);
				// The timestamp goes back to the caller as LocalDateTime.toString text in ISO-8601
				// form.
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();

				EmployeeDTO employeeDTO = new EmployeeDTO();
				employeeDTO.setPlantCode(rs.getString(index++));
				employeeDTO.setEmployeeNumber(rs.getLong(index++));
				employeeDTO.setName(rs.getString(index++));
				employeeDTO.setSearchName(rs.getString(index++));
				employeeDTO.setDateActive(ABSDateUtils.fromDateToLong(rs.getDate(index++)));
				employeeDTO.setDateInactive(ABSDateUtils.fromDateToLong(rs.getDate(index++)));
				employeeDTO.setWorkspot(rs.getInt(index++));
				employeeDTO.setFunctionCode(rs.getString(index++));
				employeeDTO.setMobileDeviceCode(rs.getString(index++));
				employeeDTO.setPhoneNo(rs.getString(index++));
				employeeDTO.setMobileNo(rs.getString(index++));
				employeeDTO.setFaxNo(rs.getString(index++));
				employeeDTO.setEmail(rs.getString(index++));
				employeeDTO.setRemark(rs.getString(index++));
				// Relief driver is true only for the exact string Y; null or any other value gives
				// false.
				employeeDTO.setReliefDriver("Y".equals(rs.getString(index++)));
				employeeDTO.setUsername(rs.getString(index));
				employeeList.add(employeeDTO);
			}
			// True only if the extra row requested by the limit was returned.
			hasNextPage=rs.next();
		} catch (Exception e) {
			// Errors are logged and then rethrown, so the caller never receives a partial page.
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			throw new RuntimeException(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The cursor is the last row's ID only when another page exists and 0 otherwise; the
		// timestamp is that of the last row read, or null when the page is empty.
		return new PaginableList<EmployeeDTO>(employeeList, hasNextPage?employeeID:0, timestamp);
	}

	/**
	 * Same paging scheme as getEmployees over employee functions, with an optional exact match on
	 * code; here employeeID holds the EMPLOYEEFUNCTION_ID of the last row read.
	 */
	public PaginableList<EmployeeFunctionDTO> getEmployeeFunctions(PaginationRequestParamDTO paginationInfo, String code) {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List <EmployeeFunctionDTO> employeeFunctions = new ArrayList<EmployeeFunctionDTO> ();
		long employeeID = 0;
		String timestamp = null;
		boolean hasNextPage=false;
		try {
			String sqlStatement = 
					  "select EE.EMPLOYEEFUNCTION_ID,\r\n" + 
					  "       GREATEST(NVL(EE.TIMESTAMP, ?), EE.TIMESTAMP), \r\n" + 
					  "       EE.CODE, \r\n" + 
					  "       EE.DESCRIPTION, \r\n" + 
					  "       EE.ACTIVE \r\n" + 
					  "       from EMPLOYEEFUNCTION EE \r\n" + 
					  " where (EE.TIMESTAMP > ? or (EE.TIMESTAMP = ? and EE.EMPLOYEEFUNCTION_ID > ?))\r\n"+
					     (code!=null?" and EE.CODE = ?\r\n":"")+
					  " order by EE.TIMESTAMP, EE.EMPLOYEEFUNCTION_ID asc fetch next ? ROWS only";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			if (code!=null)
				stmt.setString(index++, code);
			stmt.setInt(index, paginationInfo.getNrRecords()+1);
			rs = stmt.executeQuery();
			while (employeeFunctions.size()<paginationInfo.getNrRecords() && rs.next()) {
				index = 1;
				employeeID = rs.getLong(index++);
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();

				EmployeeFunctionDTO employeeFunctionDTO = new EmployeeFunctionDTO();
				employeeFunctionDTO.setCode(rs.getString(index++));
				employeeFunctionDTO.setDescription(rs.getString (index++));
				// Active is true only for the exact string Y.
				employeeFunctionDTO.setActive("Y".equals(rs.getString(index)));

				employeeFunctions.add(employeeFunctionDTO);
			}
			hasNextPage=rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			throw new RuntimeException(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return new PaginableList<EmployeeFunctionDTO>(employeeFunctions, hasNextPage?employeeID:0, timestamp);
	}
}
