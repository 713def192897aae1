/*
 * Persistent row that holds the sender account, copy recipients and message texts for one plant
 * and document type. An optional business unit can narrow it. The class has only getters, setters
 * and two constructors.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;

/**
 * The mail texts and accounts used for one document type of a plant (table EMAILSETTING),
 * optionally for one business unit only (1 = invoice).
 */
public class EmailSetting extends PersistentObject {
	private Plant plant;
	/**
	 * A numeric code, not an object; it is 0 until set.
	 */
	private long documentType;
	/**
	 * Null when the setting is not limited to one business unit.
	 */
	private BusinessUnit businessUnit;
	private String fromAccount;
	/**
	 * CC and BCC are each kept as one string. This class does not split, trim or check the
	 * addresses.
	 */
	private String toCC;
	private String toBCC;
	/**
	 * Subject and body are stored exactly as given; nothing in this class expands or formats them.
	 */
	private String subject;
	private String body;

	public EmailSetting() {
	}

	public EmailSetting(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public long getDocumentType() {
		return documentType;
	}

	public void setDocumentType(long documentType) {
		this.documentType = documentType;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getFromAccount() {
		return fromAccount;
	}

	public void setFromAccount(String fromAccount) {
		this.fromAccount = fromAccount;
	}

	public String getToCC() {
		return toCC;
	}

	public void setToCC(String toCC) {
		this.toCC = toCC;
	}

	public String getToBCC() {
		return toBCC;
	}

	public void setToBCC(String toBCC) {
		this.toBCC = toBCC;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
