/*
 * Maps each customer detail field to a column position in a table row. Row-reading code uses these
 * positions to fetch values by index. Each field is an int position returned unchanged by its
 * getter. Being Serializable, instances can be written out and read back with these positions
 * intact.
 */
package obvatia.bl.customer;

import java.io.Serializable;

/**
 * The column positions of the customer details table, as the client lays it out.
 */
public class CustomerDetailsTableRowHelper implements Serializable {

	/**
	 * An explicit serialVersionUID stops deserialisation from failing when recompiling changes the
	 * computed default; change it only when old serialised forms must be rejected.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An int field defaults to 0, which is also a valid first column, so an index left unset
	 * cannot be told apart from a real first column.
	 */
	private int idxId;
	private int idxNumber;
	private int idxLegalName;
	private int idxSearchName;
	private int idxName;
	private int idxVisitAddressZipCode;
	private int idxVisitAddressCity;
	private int idxVisitAddressStreet;
	private int idxPhoneNo;
	private int idxDateActive;
	private int idxDateInactive;
	private int idxSicCode;
	private int idxLegacyCustomerNumber;
	private int idxDebtorNumber;
	private int idxMasterAccountNumber;
	/**
	 * The invoice frequency id and its description, idxInvoiceFrequencyDesc, are separate
	 * positions, so the id and the text come from different columns.
	 */
	private int idxInvoiceFrequencyId;
	private int idxChainCode;
	private int idxActive;
	private int idxCustomerRanking;
	private int idxCocNumber;
	private int idxNationalAccountCode;
	/**
	 * The code and description of the default invoice BU are separate columns, and so are those of
	 * the default processing BU.
	 */
	private int idxDefaultInvoiceBUCode;
	private int idxInvoiceFrequencyDesc;
	private int idxDefaultInvoiceBUDescription;
	private int idxDefaultProcessingBUCode;
	private int idxDefaultProcessingBUDescription;
	/**
	 * The delivery scheme code and description each have their own column, apart from the combined
	 * scheme-and-route column below.
	 */
	private int idxDeliverySchemeCode;
	private int idxDeliverySchemeDesc;
	private int idxSecondLanguage;
	private int idxRouteStopCode;
	/**
	 * A column separate from both the scheme code and idxRouteStopCode, so reading it does not
	 * require joining those two values.
	 */
	private int idxDeliverySchemeAndRoute;

	public int getIdxId() {
		return idxId;
	}

	public int getIdxNumber() {
		return idxNumber;
	}

	public int getIdxLegalName() {
		return idxLegalName;
	}

	public int getIdxSearchName() {
		return idxSearchName;
	}

	public int getIdxName() {
		return idxName;
	}

	public int getIdxVisitAddressZipCode() {
		return idxVisitAddressZipCode;
	}

	public int getIdxVisitAddressCity() {
		return idxVisitAddressCity;
	}

	public int getIdxVisitAddressStreet() {
		return idxVisitAddressStreet;
	}

	public int getIdxPhoneNo() {
		return idxPhoneNo;
	}

	public int getIdxDateActive() {
		return idxDateActive;
	}

	public int getIdxDateInactive() {
		return idxDateInactive;
	}

	public int getIdxSicCode() {
		return idxSicCode;
	}

	public int getIdxLegacyCustomerNumber() {
		return idxLegacyCustomerNumber;
	}

	public int getIdxDebtorNumber() {
		return idxDebtorNumber;
	}

	public int getIdxMasterAccountNumber() {
		return idxMasterAccountNumber;
	}

	public int getIdxInvoiceFrequencyId() {
		return idxInvoiceFrequencyId;
	}

	public int getIdxChainCode() {
		return idxChainCode;
	}

	public int getIdxActive() {
		return idxActive;
	}

	public int getIdxCustomerRanking() {
		return idxCustomerRanking;
	}

	public int getIdxCocNumber() {
		return idxCocNumber;
	}

	public int getIdxNationalAccountCode() {
		return idxNationalAccountCode;
	}

	public int getIdxDefaultInvoiceBUCode() {
		return idxDefaultInvoiceBUCode;
	}

	public int getIdxInvoiceFrequencyDesc() {
		return idxInvoiceFrequencyDesc;
	}

	public int getIdxDefaultInvoiceBUDescription() {
		return idxDefaultInvoiceBUDescription;
	}

	public int getIdxDefaultProcessingBUCode() {
		return idxDefaultProcessingBUCode;
	}

	public int getIdxDefaultProcessingBUDescription() {
		return idxDefaultProcessingBUDescription;
	}

	public int getIdxDeliverySchemeCode() {
		return idxDeliverySchemeCode;
	}

	public int getIdxDeliverySchemeDesc() {
		return idxDeliverySchemeDesc;
	}

	public int getIdxSecondLanguage() {
		return idxSecondLanguage;
	}

	public int getIdxRouteStopCode() {
		return idxRouteStopCode;
	}

	public int getIdxDeliverySchemeAndRoute() {
		return idxDeliverySchemeAndRoute;
	}
}
