/*
 * Describes a general price list that GenericPrice rows point to through generalPriceList. It
 * holds a code, description, type and usage codes, currency, chain, and settings for automatic
 * price updates. The class only stores these values; no setter checks or converts them.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import java.sql.Date;

public class GeneralPriceList extends PersistentObject {

	private String code;
	private String description;
	/**
	 * Price type and usage are plain int codes, 0 on a new list; GenericPrice carries its own
	 * separate priceType.
	 */
	private int priceType;
	private int usage;
	private Currency currency;
	private Chain chain;
	/**
	 * False until set, so a new list is inactive.
	 */
	private boolean active;
	/**
	 * The auto-update flag, index code and lock date are stored independently; nothing in this
	 * class checks one against another.
	 */
	private boolean autoPriceUpdate;
	private String priceIndexCode;
	private Date priceUpdateLockDate;

	public GeneralPriceList() {
		super();
	}

	public GeneralPriceList(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public int getUsage() {
		return usage;
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Chain getChain() {
		return chain;
	}

	public void setChain(Chain chain) {
		this.chain = chain;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isAutoPriceUpdate() {
		return autoPriceUpdate;
	}

	public void setAutoPriceUpdate(boolean autoPriceUpdate) {
		this.autoPriceUpdate = autoPriceUpdate;
	}

	public String getPriceIndexCode() {
		return priceIndexCode;
	}

	public void setPriceIndexCode(String priceIndexCode) {
		this.priceIndexCode = priceIndexCode;
	}

	public Date getPriceUpdateLockDate() {
		return priceUpdateLockDate;
	}

	public void setPriceUpdateLockDate(Date priceUpdateLockDate) {
		this.priceUpdateLockDate = priceUpdateLockDate;
	}
}
