/*
 * A read-only snapshot of a bundle row: a single constructor takes every value, and only getters
 * follow, so no method can change an instance once it is built. The values mix the bundle's own
 * data, such as its dates, quantities, delivery note and status, with codes, descriptions and
 * names from related records, held as copied values rather than links. It is Serializable, and all
 * its field types (primitives, String, java.sql.Date and Timestamp) are serializable too.
 */
package obvatia.dto.scan;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * A unique bundle as the bundle list shows it: the bundle with the codes and descriptions of its
 * product, size, finishing method, status, stay and customer (also the customer of its distribution
 * point).
 */
public class UniqueBundleDTO implements Serializable {
	/**
	 * Fixed at 1, so Java serialization does not reject an older stream on the class ID when
	 * fields change; a field added since then gets its default, and a field removed is skipped.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private long systemUserID;
	/**
	 * java.sql.Timestamp keeps a time of day down to nanoseconds, unlike the java.sql.Date fields.
	 */
	private Timestamp timestamp;
	private long businessUnitID;
	private String primaryID;
	private Date creationDate;
	private String contentsType;
	/**
	 * quantity and maxQuantity are stored as given and never compared, so 12 of a maximum 10 is
	 * kept as is.
	 */
	private int quantity;
	private int maxQuantity;
	private Date outscanDate;
	/**
	 * A long with no null state, so 0 is the only value that can stand for an absent delivery
	 * note.
	 */
	private long deliveryNoteNumber;
	private String productCode;
	private String productShortDescription;
	private String productDescription;
	private String sizeCode;
	private String sizeDescription;
	private String finishingMethodCode;
	private String finishingMethodDescription;
	private long statusID;
	private String statusDescription;
	/**
	 * Only a description is held for the stay, with no code or ID beside it.
	 */
	private String stayDescription;
	private long customerNumber;
	private String customerName;
	/**
	 * The distribution point's customer is held by number and name apart from the bundle's own
	 * customer.
	 */
	private long distributionPointID;
	private long distributionPointCustomerNumber;
	private String distributionPointCustomerName;

	/**
	 * Takes 26 parameters in the same order as the fields. Neighbouring parameters of one type,
	 * such as the seven Strings from productCode to finishingMethodDescription or
	 * distributionPointID and distributionPointCustomerNumber, still compile if swapped, so call
	 * sites must match by position.
	 */
	public UniqueBundleDTO(long id, long systemUserID, Timestamp timestamp, long businessUnitID, String primaryID,
			Date creationDate, String contentsType, int quantity, int maxQuantity, Date outscanDate,
			long deliveryNoteNumber, String productCode, String productShortDescription, String productDescription,
			String sizeCode, String sizeDescription, String finishingMethodCode, String finishingMethodDescription,
			long statusID, String statusDescription, String stayDescription, long customerNumber, String customerName,
			long distributionPointID, long distributionPointCustomerNumber, String distributionPointCustomerName) {
		// Each argument is stored as given, and java.sql.Date and Timestamp are mutable, so a
		// caller who changes one of those objects after construction also changes the value this
		// bundle returns.
		this.id = id;
		this.systemUserID = systemUserID;
		this.timestamp = timestamp;
		this.businessUnitID = businessUnitID;
		this.primaryID = primaryID;
		this.creationDate = creationDate;
		this.contentsType = contentsType;
		this.quantity = quantity;
		this.maxQuantity = maxQuantity;
		this.outscanDate = outscanDate;
		this.deliveryNoteNumber = deliveryNoteNumber;
		this.productCode = productCode;
		this.productShortDescription = productShortDescription;
		this.productDescription = productDescription;
		this.sizeCode = sizeCode;
		this.sizeDescription = sizeDescription;
		this.finishingMethodCode = finishingMethodCode;
		this.finishingMethodDescription = finishingMethodDescription;
		this.statusID = statusID;
		this.statusDescription = statusDescription;
		this.stayDescription = stayDescription;
		this.customerNumber = customerNumber;
		this.customerName = customerName;
		this.distributionPointID = distributionPointID;
		this.distributionPointCustomerNumber = distributionPointCustomerNumber;
		this.distributionPointCustomerName = distributionPointCustomerName;
	}

	public long getId() {
		return id;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public long getBusinessUnitID() {
		return businessUnitID;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public String getContentsType() {
		return contentsType;
	}

	public int getQuantity() {
		return quantity;
	}

	public int getMaxQuantity() {
		return maxQuantity;
	}

	public Date getOutscanDate() {
		return outscanDate;
	}

	public long getDeliveryNoteNumber() {
		return deliveryNoteNumber;
	}

	public String getProductCode() {
		return productCode;
	}

	public String getProductShortDescription() {
		return productShortDescription;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public String getFinishingMethodDescription() {
		return finishingMethodDescription;
	}

	public long getStatusID() {
		return statusID;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public String getStayDescription() {
		return stayDescription;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public String getCustomerName() {
		return customerName;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public long getDistributionPointCustomerNumber() {
		return distributionPointCustomerNumber;
	}

	public String getDistributionPointCustomerName() {
		return distributionPointCustomerName;
	}
}
