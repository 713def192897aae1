/*
 * A value key over a product ID, an invoice line type ID and a subtype, usable in hash maps
 * because the three fields are final and both equals and hashCode use all of them.
 */
package obvatia.bl.billing;

import java.util.Objects;

/**
 * Product, invoice line type and subtype: what the turnover group of a product line depends on.
 */
public class TurnoverGroupKey {

	private final long productID;
	private final long invoiceLineTypeID;
	private final long invoiceLineSubType;

	public TurnoverGroupKey(long productID, long invoiceLineTypeID, long invoiceLineSubType) {
		this.productID = productID;
		this.invoiceLineTypeID = invoiceLineTypeID;
		this.invoiceLineSubType = invoiceLineSubType;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false without a separate check. An
		// instance of a subclass with the same three numbers counts as equal.
		if (!(obj instanceof TurnoverGroupKey)) {
			return false;
		}
		TurnoverGroupKey other = (TurnoverGroupKey) obj;
		return productID == other.productID && invoiceLineTypeID == other.invoiceLineTypeID && invoiceLineSubType == other.invoiceLineSubType;
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal keys always hash alike; each call boxes
		// the three longs.
		return Objects.hash(productID, invoiceLineTypeID, invoiceLineSubType);
	}
}
