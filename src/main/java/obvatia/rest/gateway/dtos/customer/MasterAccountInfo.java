/*
 * Carries a customer's master account link as a serializable bean documented in the API schema as
 * "MasterAccInfo". It holds three numeric fields, an int masterAccount and the long
 * masterAccountID and masterAccountNumber, plus an int association type and two boolean options.
 * All are primitives, so unset values read as 0 or false.
 */
package obvatia.rest.gateway.dtos.customer;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema (description = "MasterAccInfo")
public class MasterAccountInfo implements Serializable {


	// An int, unlike the two long identifiers below it, so the three values cannot be assumed to
	// hold the same kind of number.
	private int masterAccount;
	private long masterAccountID;
	private long masterAccountNumber;
	private int associationType;
	private boolean inheritMAPriceList;
	private boolean restrictOnMAProduct;
	
	public MasterAccountInfo(){
		
	}

	public int getMasterAccount() {
		return masterAccount;
	}

	public void setMasterAccount(int masterAccount) {
		this.masterAccount = masterAccount;
	}

	public long getMasterAccountID() {
		return masterAccountID;
	}

	public void setMasterAccountID(long masterAccountID) {
		this.masterAccountID = masterAccountID;
	}

	public long getMasterAccountNumber() {
		return masterAccountNumber;
	}

	public void setMasterAccountNumber(long masterAccountNumber) {
		this.masterAccountNumber = masterAccountNumber;
	}

	public int getAssociationType() {
		return associationType;
	}

	public void setAssociationType(int associationType) {
		this.associationType = associationType;
	}

	public boolean isInheritMAPriceList() {
		return inheritMAPriceList;
	}

	public void setInheritMAPriceList(boolean inheritMAPriceList) {
		this.inheritMAPriceList = inheritMAPriceList;
	}

	public boolean isRestrictOnMAProduct() {
		return restrictOnMAProduct;
	}

	public void setRestrictOnMAProduct(boolean restrictOnMAProduct) {
		this.restrictOnMAProduct = restrictOnMAProduct;
	}
	
	
}
