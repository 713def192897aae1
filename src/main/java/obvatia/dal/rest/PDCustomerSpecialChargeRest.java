/*
 * Reads one page of a customer's special charges, using keyset pagination on the customer charge
 * timestamp and charge ID. The inner query joins each charge to the customer's price rows starting
 * on or before now. It ranks those rows by start date descending and keeps rank 1, so a charge
 * carries its latest effective customer price, or nulls when none exists. Each row becomes a fixed
 * or a percentage charge DTO depending on the charge's fixed amount flag. Failures are logged and
 * rethrown.
 */
package obvatia.dal.rest;

import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.CustomerSpecialChargeDTO;
import obvatia.rest.gateway.dtos.FixedChargeDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.PercentageChargeDTO;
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
public class PDCustomerSpecialChargeRest extends PersistenceDelegate<CustomerSpecialCharge> {
	
	@Override
	public ArrayList<CustomerSpecialCharge> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return new ArrayList<CustomerSpecialCharge>();
	}

	@Override
	public long create(PreparedStatement stmt, CustomerSpecialCharge obj, long sysUserID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerSpecialCharge obj) throws Exception {

	}

	@Override
	public void store(PreparedStatement stmt, CustomerSpecialCharge obj, long sysUserID) throws Exception {

	}

	/**
	 * Returns up to getNrRecords() charges for the customer number, optionally limited to one
	 * charge code, plus the cursor for the next page.
	 */
	public PaginableList<CustomerSpecialChargeDTO> getCustomerSpecialCharges(PaginationRequestParamDTO paginationInfo, long customerNumber, String specialChargeCode) {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		List<CustomerSpecialChargeDTO> customerSpecialChargeList = new ArrayList<>();
		long specialChargeID = 0;
		String timestamp = null;
		boolean hasNextPage = false;

		try {
			// The outer query keeps only rank 1 and reorders by timestamp and ID. Columns are read
			// by position: 1 ID, 2 timestamp, 3 code, 4 fixed flag, 5 charge amount, 6 to 10
			// customer price, start date, percentage, min and max, and 11 to 13 charge percentage,
			// min and max.
			String sqlStatement = 
					"select SPECIALCHARGE_ID,\r\n" + 
					"				GREATESTTIMESTAMP,\r\n" + 
					"       CODE,\r\n" + 
					"       FIXEDAMOUNT,\r\n" + 
					"       NEWAMOUNT,\r\n" + 
					"       PRICE,\r\n" + 
					"       STARTDATE,\r\n" + 
					"       PERCENTAGE,\r\n" + 
					"       PRICEMINAMOUNT,\r\n" + 
					"       PRICEMAXAMOUNT,\r\n" + 
					"       NEWPERCENTAGE,\r\n" + 
					"       MINIMUMAMOUNT,\r\n" + 
					"       MAXIMUMAMOUNT  from (select SC.SPECIALCHARGE_ID,\r\n" + 
					" 							GREATEST(NVL(CSC.TIMESTAMP, ?), CSC.TIMESTAMP) as GREATESTTIMESTAMP,\r\n" + 
					"               SC.CODE,\r\n" + 
					"               SC.FIXEDAMOUNT,\r\n" + 
					"               SC.NEWAMOUNT,\r\n" + 
					"               CSCP.PRICE,\r\n" + 
					"               CSCP.STARTDATE,\r\n" + 
					"               CSCP.PERCENTAGE,\r\n" + 
					"               CSCP.MINIMUMAMOUNT as PRICEMINAMOUNT,\r\n" + 
					"               CSCP.MAXIMUMAMOUNT as PRICEMAXAMOUNT,\r\n" + 
					"               SC.NEWPERCENTAGE,\r\n" + 
					"               SC.MINIMUMAMOUNT,\r\n" + 
					"               SC.MAXIMUMAMOUNT,								CSC.TIMESTAMP,\r\n" + 
					"               RANK() OVER(partition by CSCP.SPECIALCHARGE_ID order by CSCP.STARTDATE desc) ROWNUMBER\r\n" + 
					"          from SPECIALCHARGE SC\r\n" + 
					"          join CUSTOMERSPECIALCHARGE CSC\r\n" + 
					"            on CSC.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID\r\n" +
					"          join CUSTOMER C              on C.CUSTOMER_ID = CSC.CUSTOMER_ID" + 
					"          left outer join CUSTOMERSPECIALCHARGEPRICE CSCP\r\n" + 
					"            on (CSC.CUSTOMER_ID = CSCP.CUSTOMER_ID and\r\n" + 
					"               CSC.SPECIALCHARGE_ID = CSCP.SPECIALCHARGE_ID and\r\n" + 
					"               CSCP.STARTDATE <= ?)\r\n" + 
					"         where C.CUSTOMERNUMBER = ?\r\n" +
					(specialChargeCode != null ? " and SC.CODE = ? " : "") +
					"           and (CSC.TIMESTAMP > ? or\r\n" + 
					"               (CSC.TIMESTAMP = ? and CSC.SPECIALCHARGE_ID > ?)))\r\n" + 
					" where ROWNUMBER = 1 order by TIMESTAMP, SPECIALCHARGE_ID asc\r\n" + 
					" fetch next ? ROWS only";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			// The first two placeholders come in select order: the min date used in GREATEST, then
			// the current date and time as the latest allowed price start date.
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			stmt.setDate(index++, new java.sql.Date(System.currentTimeMillis()));

			stmt.setLong(index++, customerNumber);
			
			// Only null leaves out the code filter; an empty string still adds it, matching the
			// condition used when building the SQL.
			if (specialChargeCode != null) {
				stmt.setString(index++, specialChargeCode);
			}
			
			// Bound twice for the keyset condition: a later timestamp, or an equal timestamp with
			// a charge ID above the cursor.
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			
			// One extra row is requested so that the rs.next() after the loop can detect a
			// following page.
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			
			rs = stmt.executeQuery();
			
			while (customerSpecialChargeList.size() < paginationInfo.getNrRecords() && rs.next()) {
				index = 1;
				specialChargeID = rs.getLong(index++); 
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
				CustomerSpecialChargeDTO csc = new CustomerSpecialChargeDTO();
				csc.setSpecialChargeCode(rs.getString(index++));
				csc.setCustomerNumber(customerNumber);
				
				// Only "Y" selects a fixed charge; null or anything else goes to the percentage
				// branch.
				boolean fixedAmount = "Y".equals(rs.getString(index++));
				if (fixedAmount) {
					FixedChargeDTO fixedChargeDTO = new FixedChargeDTO();
					// The charge amount from column 5 is the default price. Since getDouble gives
					// 0 for NULL, wasNull decides whether the customer price in column 6 overrides
					// it and adds the start date from column 7.
					fixedChargeDTO.setPrice(rs.getDouble(index++));
					double customerSpecialChargePrice = rs.getDouble(index++);
					if (!rs.wasNull()) {
						fixedChargeDTO.setPrice(customerSpecialChargePrice);
						fixedChargeDTO.setStartDate(ABSDateUtils.fromLocalDateToLong(rs.getDate(index).toLocalDate()));
					}
					csc.setFixedCharge(fixedChargeDTO);
				} else {
					// Skips the charge amount and customer price, so the start date is read from
					// column 7 and index moves to 8.
					index += 2;
					PercentageChargeDTO percentageChargeDTO = new PercentageChargeDTO();

					Date startDate = rs.getDate(index++);
					if (!rs.wasNull()) {
						percentageChargeDTO.setStartDate(ABSDateUtils.fromLocalDateToLong(startDate.toLocalDate()));
					} else {
						// Without a customer price row, index jumps from 8 to 11, so the
						// percentage, min and max come from the charge's own columns 11 to 13
						// rather than the customer's 8 to 10.
						index += 3;
					}
					
					percentageChargeDTO.setPercentage(rs.getDouble(index++));
					// Min and max are set only when not NULL, so a missing limit leaves the DTO
					// value untouched instead of becoming 0.
					double minAmount = rs.getDouble(index++);
					if (!rs.wasNull()) {
						percentageChargeDTO.setMinimumAmount(minAmount);
					}
					double maxAmount = rs.getDouble(index++);
					if (!rs.wasNull()) {
						percentageChargeDTO.setMaximumAmount(maxAmount);
					}
					csc.setPercentageCharge(percentageChargeDTO);
				}
				
				customerSpecialChargeList.add(csc);
			}
			
			// If rs has next then there is a next page of the search
			hasNextPage = rs.next();

		} catch (Exception e) {
			// Errors are logged and then rethrown, so the caller never receives a partial or
			// empty list in place of a failed read.
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			throw new RuntimeException(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		// If there is a next page then specialChargeID and timestamp are returned as the cursor for the next request
		return new PaginableList<CustomerSpecialChargeDTO>(customerSpecialChargeList, hasNextPage ? specialChargeID : 0, timestamp);
	}
}
