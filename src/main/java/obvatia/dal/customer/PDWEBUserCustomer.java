package obvatia.dal.customer;

import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.webservices.MobileWSSql;
import obvatia.dto.ga.GACustomerDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The customers a web user works for (table WEBUSERCUSTOMER).
 */
@Repository
public class PDWEBUserCustomer implements IPersistenceDelegateBasic {

	/**
	 * The join keeps only links to existing customers, ordered by customer number.
	 */
	private static final String SELECT_CUSTOMERS = "select WUC.CUSTOMER_ID from WEBUSERCUSTOMER WUC\n"
			+ "  join CUSTOMER C on C.CUSTOMER_ID = WUC.CUSTOMER_ID\n"
			+ " where WUC.WEBUSER_ID = ?\n"
			+ " order by C.CUSTOMERNUMBER";

	/**
	 * The customers of the web user, with their ID only (PDCustomer.loadGACustomer fills
	 * in the rest).
	 */
	public ArrayList<GACustomerDTO> getWebUserCustomersForGA(long webUserID) throws ServerArchipelException {
		return new ArrayList<>(MobileWSSql.query(SELECT_CUSTOMERS, rs -> {
			GACustomerDTO customer = new GACustomerDTO();
			customer.setCustomerID(rs.getLong(1));
			return customer;
		}, Long.valueOf(webUserID)));
	}
}
