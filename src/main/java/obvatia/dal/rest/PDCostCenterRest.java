/*
 * Reads one page of a customer's cost centers for the REST layer, using keyset pagination on the
 * cost center timestamp and ID. getCostCenterList builds and binds a query whose placeholder order
 * must match the binding order, then reads one row more than the page size to learn whether
 * another page exists. Each row goes to mapRSToCostCenterInfoDTO, which continues from the column
 * index left by the caller. The fields list in the request decides whether general and contact
 * sections are filled.
 */
package obvatia.dal.rest;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.CostCenterContactInfo;
import obvatia.rest.gateway.dtos.CostCenterGeneralInfo;
import obvatia.rest.gateway.dtos.CostCenterInfoRequestDTO;
import obvatia.rest.gateway.dtos.CostCenterInfoResponseDTO;
import obvatia.rest.gateway.dtos.CostCenterMainInfo;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.customer.AddressInfo;
import obvatia.rest.gateway.dtos.customer.ContactPersonInfoDTO;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDCostCenterRest extends PersistenceDelegate<CostCenter> {
	/**
	 * Error code set on each response the row mapper builds.
	 */
	public static final String CODE_OK = "OK";

	@Override
	public ArrayList<CostCenter> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return null;
	}

	@Override
	public long create(PreparedStatement stmt, CostCenter obj, long sysUserID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CostCenter obj) throws Exception {

	}

	@Override
	public void store(PreparedStatement stmt, CostCenter obj, long sysUserID) throws Exception {

	}

	/**
	 * Returns up to getNrRecords() cost centers of the given customer, ordered by timestamp then
	 * ID, starting after the cursor pair in paginationInfo, together with the cursor for the next
	 * call.
	 */
	public PaginableList<CostCenterInfoResponseDTO> getCostCenterList(PaginationRequestParamDTO paginationInfo, Customer customer, CostCenterInfoRequestDTO request) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		List<CostCenterInfoResponseDTO> costCenterList = new ArrayList<>();
		long costCenterID = 0;
		String timestamp = null;
		boolean hasNextPage = false;

		try {
			// The select column order is fixed for the mapper: ID and timestamp, code and
			// description, eight general columns, seven address columns, then ten contact person
			// columns. The code filter is added only for a non-empty code, and the binding below
			// uses the same test so the placeholders stay aligned.
			String sqlStatement = 
					  "select CC.COSTCENTER_ID,\r\n" + 
					  "       GREATEST(NVL(CC.TIMESTAMP, ?), CC.TIMESTAMP) as CHANGEDTIMESTAMP,\r\n" + 
					  "       CC.CODE,\r\n" + 
					  "       CC.DESCRIPTION,\r\n" + 
					  "       CC.BUDGETRELEVANT,\r\n" + 
					  "       CC.REQUISITIONNUMBER,\r\n" + 
					  "       CC.ACCOUNTINGSTRING,\r\n" + 
					  "       CC.EANNUMBER,\r\n" + 
					  "       CC.PONUMBER,\r\n" + 
					  "       CC.SPECIFICSPECIALCHARGE,\r\n" + 
					  "       CCG.CODE,\r\n" +
					  "       CCG.DESCRIPTION,\r\n" + 
					  "       A.STREET, A.HOUSENUMBER, A.STREET2, A.ZIPCODE, A.CITY, A.STATE, A.COUNTY,\r\n" + 
					  "       CP.CONTACTPERSONNUMBER, CP.NAME, CPF.CODE, CP.ACTIVE, CP.EMAIL, CP.PHONE, CP.MOBILEPHONE, CP.FAX, CP.INVOICECONTACTPERSON, CP.STATEMENTCONTACTPERSON\n" + 
					  "  from COSTCENTER CC\r\n" + 
					  "  left outer join COSTCENTERGROUP CCG\r\n" + 
					  " \t on CC.COSTCENTERGROUP_ID = CCG.COSTCENTERGROUP_ID\r\n" + 
					  "  left outer join ADDRESS A\r\n" + 
					  "    on A.ADDRESS_ID = CC.INVOICEADDRESS_ID\r\n" + 
					  "  left outer join CONTACTPERSON CP\r\n" + 
					  "    on CP.CONTACTPERSON_ID = CC.CONTACTPERSON_ID\r\n" + 
					  "  left outer join CONTACTPERSONFUNCTION CPF on CP.CONTACTPERSONFUNCTION_ID = CPF.CONTACTPERSONFUNCTION_ID\n" +
					  " where CC.CUSTOMER_ID = ?\r\n" +
					  "   and (CC.TIMESTAMP > ? or (CC.TIMESTAMP = ? and CC.COSTCENTER_ID > ?))\r\n" + 
					  (request.getCostCenterCode() != null && !request.getCostCenterCode().isEmpty() ? " and CC.CODE = ?\r\n " : " ") + 
					  " order by CC.TIMESTAMP, CC.COSTCENTER_ID\r\n" + 
					  " fetch next ? ROWS only";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			// The first placeholder sits inside GREATEST in the select list, so it is bound before
			// the where clause values.
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			stmt.setLong(index++, customer.getID());

			// The last timestamp is bound twice: rows later than it, or rows at the same timestamp
			// with a higher ID than the cursor, so rows sharing a timestamp are neither skipped
			// nor repeated across pages.
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			
			if (request.getCostCenterCode() != null && !request.getCostCenterCode().isEmpty()) {
				stmt.setString(index++, request.getCostCenterCode());
			}

			// One row beyond the page is requested: for 10 records the limit is 11, and the
			// eleventh row only signals a next page.
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			
			rs = stmt.executeQuery();
			
			// With 10 requested and 11 rows returned, the loop stops after 10 adds, and the later
			// rs.next() finds row 11. With 7 rows, the loop ends when rs.next() is false.
			while (costCenterList.size() < paginationInfo.getNrRecords() && rs.next()) {
				index = 1;
				costCenterID = rs.getLong(index++);
				// ID and timestamp are overwritten on each row, so after the loop they hold the
				// last row added, which is the next cursor.
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
				// index is 3 here, so the mapper starts at CC.CODE.
				costCenterList.add(mapRSToCostCenterInfoDTO(rs, index, customer, request.getFields()));
			}
			
			// If rs has next then there is a next page of the search
			hasNextPage = rs.next(); 

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		// If there is a next page then costCenterID and timestamp are returned as the cursor for the next request
		return new PaginableList<CostCenterInfoResponseDTO>(costCenterList, hasNextPage ? costCenterID : 0, timestamp);
	}

	/**
	 * Reads columns from index onward in select order, so it depends on the caller having consumed
	 * exactly the ID and timestamp. A null fields list yields only the main info.
	 */
	private CostCenterInfoResponseDTO mapRSToCostCenterInfoDTO(ResultSet rs, int index, Customer customer, List<String> fields) throws SQLException {
		CostCenterInfoResponseDTO response = new CostCenterInfoResponseDTO();
		response.setErrorCode(CODE_OK);
		CostCenterMainInfo mainInfo = new CostCenterMainInfo();
		mainInfo.setCustomerNumber(customer.getNumber());
		mainInfo.setCostCenterCode(rs.getString(index++));
		mainInfo.setCostCenterDescription(rs.getString(index++));
		response.setMainInfo(mainInfo);
		
		if (fields != null && fields.contains("generalInfo")) {
			CostCenterGeneralInfo generalInfo = new CostCenterGeneralInfo();
			// Only the value "Y" gives true; null or any other value gives false.
			generalInfo.setBudgetRelevant("Y".equals(rs.getString(index++)));
			generalInfo.setRequisitionNumber(rs.getString(index++));
			generalInfo.setAccountingString(rs.getString(index++));
			generalInfo.setEanNumber(rs.getString(index++));
			generalInfo.setPoNumber(rs.getString(index++));
			generalInfo.setSpecificSpecialCharge(rs.getString(index++));
			generalInfo.setCostCenterGroupCode(rs.getString(index++));
			generalInfo.setCostCenterGroupDescription(rs.getString(index++));
			response.setGeneralInfo(generalInfo);
		} else {
			// Skip the general info columns
			index += 8;
		}

		// Whether the general columns were read or skipped, index is 13 here, so the address
		// always starts at the same column. Contact info is the last section, so no skip is needed
		// when it is left out.
		if (fields != null && fields.contains("contactInfo")) {
			CostCenterContactInfo contactInfo = new CostCenterContactInfo();
			AddressInfo address = new AddressInfo();
			address.setStreet(rs.getString(index++));
			// JDBC getLong returns 0 for SQL NULL, so a missing house number or contact person
			// number becomes 0.
			address.setHouseNr(rs.getLong(index++));
			address.setStreet2(rs.getString(index++));
			address.setZipcode(rs.getString(index++));
			address.setCity(rs.getString(index++));
			address.setState(rs.getString(index++));
			address.setCounty(rs.getString(index++));
			contactInfo.setInvoiceAddress(address);
			ContactPersonInfoDTO contactPerson = new ContactPersonInfoDTO();
			contactPerson.setContactPersonNumber(rs.getLong(index++));
			contactPerson.setName(rs.getString(index++));
			contactPerson.setContactPersonFunctionCode(rs.getString(index++));
			contactPerson.setActive("Y".equals(rs.getString(index++)));
			contactPerson.setEmail(rs.getString(index++));
			contactPerson.setPhone(rs.getString(index++));
			contactPerson.setMobilePhone(rs.getString(index++));
			contactPerson.setFax(rs.getString(index++));
			contactPerson.setInvoiceContactPerson("Y".equals(rs.getString(index++)));
			// The statement flag is the last column (29), so index is not advanced.
			contactPerson.setStatementContactPerson("Y".equals(rs.getString(index)));
			contactInfo.setContactPersonInfo(contactPerson);
			response.setContactInfo(contactInfo);
		}
		return response;
	}
}
