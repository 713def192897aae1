/*
 * Holds a turnover group: its code and legacy code, two active flags, and the sales journal group
 * and tax group it points to, with its descriptions kept by PersistentObjectDesc. Besides the
 * accessors it offers a shortcut that sets the descriptions from one language and text.
 */
package obvatia.bl.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Language;

import java.util.ArrayList;

/**
 * A turnover group (table TURNOVERGROUP) that invoice lines are booked under, with its tax and sales journal group.
 */
public class TurnoverGroup extends PersistentObjectDesc {

	/**
	 * Nothing here checks code against legacyCode; each is stored as given.
	 */
	private String code;
	private String legacyCode;
	private boolean active;
	private boolean defActive;
	private SalesJournalGroup salesJournalGroup;
	private TaxGroup taxGroup;

	public TurnoverGroup() {
		super();
	}

	public TurnoverGroup(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLegacyCode() {
		return legacyCode;
	}

	public void setLegacyCode(String legacyCode) {
		this.legacyCode = legacyCode;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isDefActive() {
		return defActive;
	}

	public void setDefActive(boolean defActive) {
		this.defActive = defActive;
	}

	public SalesJournalGroup getSalesJournalGroup() {
		return salesJournalGroup;
	}

	public void setSalesJournalGroup(SalesJournalGroup salesJournalGroup) {
		this.salesJournalGroup = salesJournalGroup;
	}

	public TaxGroup getTaxGroup() {
		return taxGroup;
	}

	public void setTaxGroup(TaxGroup taxGroup) {
		this.taxGroup = taxGroup;
	}

	/**
	 * Replaces the descriptions by the one given for the language, marked for update.
	 */
	public void setAllDescriptions(Language language, String description) {
		// The list is built fresh with only this one entry, so no description in another language
		// is passed to the inherited setter along with it.
		ArrayList<DescriptionObject> descriptions = new ArrayList<>();
		// The char flag and the language are handed to DescriptionObject unchanged; a null
		// description is passed on as null.
		descriptions.add(new DescriptionObject('U', language, description));
		setAllDescriptions(descriptions);
	}
}
