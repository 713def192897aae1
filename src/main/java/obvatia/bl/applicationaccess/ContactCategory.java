/*
 * Data holder for a contact category: a code, flags for default use, web portal display,
 * completing on RA and choosing on RA, the number of the business unit type that handles it, a
 * credit hold value, a description, and the open text for RA both as one string and as a list over
 * all languages. Each field is set and read on its own; no setter checks or derives another field.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;

import java.util.ArrayList;

/**
 * A category of contacts, table CONTACTCATEGORY, with descriptions and Route Assistant texts per language.
 */
public class ContactCategory extends PersistentObjectDesc {

	private String code;
	private boolean defaultContactCategory;
	private boolean showOnWebPortal;
	/**
	 * Stored as a plain number, with no range checked here.
	 */
	private int handledByBusinessUnitType;
	private boolean allowCompleteOnRA;
	private boolean selectableOnRA;
	/**
	 * This is an int, not a boolean, and this class does not restrict its values.
	 */
	private int creditHold;
	private String description;
	/**
	 * The single text and the list are separate fields; setting one does not update the other.
	 */
	private String textShownOnRAIfOpen;
	/**
	 * Starts empty rather than null. The getter returns this list itself, so changes made through
	 * it change the category.
	 */
	private ArrayList<DescriptionObject> allTextShownOnRAIfOpen = new ArrayList<>();

	public ContactCategory() {
		super();
	}

	public ContactCategory(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isDefaultContactCategory() {
		return defaultContactCategory;
	}

	public void setDefaultContactCategory(boolean defaultContactCategory) {
		this.defaultContactCategory = defaultContactCategory;
	}

	public boolean isShowOnWebPortal() {
		return showOnWebPortal;
	}

	public void setShowOnWebPortal(boolean showOnWebPortal) {
		this.showOnWebPortal = showOnWebPortal;
	}

	public int getHandledByBusinessUnitType() {
		return handledByBusinessUnitType;
	}

	public void setHandledByBusinessUnitType(int handledByBusinessUnitType) {
		this.handledByBusinessUnitType = handledByBusinessUnitType;
	}

	public boolean isAllowCompleteOnRA() {
		return allowCompleteOnRA;
	}

	public void setAllowCompleteOnRA(boolean allowCompleteOnRA) {
		this.allowCompleteOnRA = allowCompleteOnRA;
	}

	public boolean isSelectableOnRA() {
		return selectableOnRA;
	}

	public void setSelectableOnRA(boolean selectableOnRA) {
		this.selectableOnRA = selectableOnRA;
	}

	public int getCreditHold() {
		return creditHold;
	}

	public void setCreditHold(int creditHold) {
		this.creditHold = creditHold;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTextShownOnRAIfOpen() {
		return textShownOnRAIfOpen;
	}

	public void setTextShownOnRAIfOpen(String textShownOnRAIfOpen) {
		this.textShownOnRAIfOpen = textShownOnRAIfOpen;
	}

	public ArrayList<DescriptionObject> getAllTextShownOnRAIfOpen() {
		return allTextShownOnRAIfOpen;
	}

	public void setAllTextShownOnRAIfOpen(ArrayList<DescriptionObject> allTextShownOnRAIfOpen) {
		this.allTextShownOnRAIfOpen = allTextShownOnRAIfOpen;
	}
}
