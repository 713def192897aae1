package obvatia.rest.gateway.dtos;

import java.util.List;

/**
 * Selection of the cost centers of a customer: one code or all, and the categories to return.
 */
public class CostCenterInfoRequestDTO extends GatewayRequestDTO {

	/**
	 * One cost center code, or all of them when left out, per the class comment.
	 */
	private String costCenterCode;
	/**
	 * Names of the categories to return, as plain strings.
	 */
	private List<String> fields;

	public String getCostCenterCode() {
		return costCenterCode;
	}

	public void setCostCenterCode(String costCenterCode) {
		this.costCenterCode = costCenterCode;
	}

	public List<String> getFields() {
		return fields;
	}

	public void setFields(List<String> fields) {
		this.fields = fields;
	}
}
