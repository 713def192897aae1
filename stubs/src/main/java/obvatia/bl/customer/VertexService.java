package obvatia.bl.customer;

import obvatia.dto.customer.DTOTaxAreaResult;
import obvatia.exceptions.WebAccessibilityException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the Vertex tax service (an outside server that finds the tax area of an address).
 * It answers from the address alone: one tax area per postal code, its nine-digit ID the postal
 * code's digits filled up with zeros; an address without a postal code gets the service's fault.
 */
@Service
public class VertexService {

	public List<DTOTaxAreaResult> getTaxAreaResult(long customerId, Address address, Country country)
			throws MalformedURLException, WebAccessibilityException {
		String digits = address == null || address.getZipCode() == null ? "" : address.getZipCode().replaceAll("\\D", "");
		if (digits.isEmpty()) {
			throw new WebAccessibilityException("The tax service found no tax area for customer " + customerId,
					"fault code=NoTaxArea: the address has no postal code");
		}
		StringBuilder taxAreaID = new StringBuilder(digits.length() > 9 ? digits.substring(0, 9) : digits);
		while (taxAreaID.length() < 9) {
			taxAreaID.append('0');
		}
		DTOTaxAreaResult result = new DTOTaxAreaResult();
		result.setTaxAreaID(taxAreaID.toString());
		List<DTOTaxAreaResult> results = new ArrayList<>();
		results.add(result);
		return results;
	}
}
