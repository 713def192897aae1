/*
 * Maps an integer response code to a description and a remark, both strings, with one accessor
 * pair per field and no logic.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class ResponseCodeTranslation extends PersistentObject {

	/**
	 * Any int is accepted; the class does not check the code against a known set.
	 */
	private int responseCode;
	private String description;
	private String remark;

	public ResponseCodeTranslation() {
	}

	public ResponseCodeTranslation(long id) {
		super(id);
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
