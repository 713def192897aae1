/*
 * Immutable pair of a cost center ID and an invoice category with value equality, so two instances
 * built from the same numbers find the same entry when used as a hash map key.
 */
package obvatia.bl.invgen.line;

import java.util.Objects;

/**
 * A cost center with an invoice category, the key the not charged residual values are summed
 * under.
 */
public class CostCenterInvoiceCategoryDTO {

	private final long costCenterID;
	private final int invoiceCategory;

	public CostCenterInvoiceCategoryDTO(long costCenterID, int invoiceCategory) {
		this.costCenterID = costCenterID;
		this.invoiceCategory = invoiceCategory;
	}

	public long getCostCenterID() {
		return costCenterID;
	}

	public int getInvoiceCategory() {
		return invoiceCategory;
	}

	/**
	 * Both fields must match; null gives false through the instanceof test.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CostCenterInvoiceCategoryDTO)) {
			return false;
		}
		CostCenterInvoiceCategoryDTO other = (CostCenterInvoiceCategoryDTO) obj;
		return costCenterID == other.costCenterID && invoiceCategory == other.invoiceCategory;
	}

	@Override
	public int hashCode() {
		return Objects.hash(costCenterID, invoiceCategory);
	}
}
