/*
 * Holds additional billing settings for a product on a contract: season type and seasonal rent,
 * washing in the inactive season, the residual value scheme, the src settings (method, three
 * percentages, frequency, charge rent), replacement delivery, showing FOC rent on invoices and
 * resetting RV on reissue. It also points to ContractProductWIC settings and to the contract and
 * product. Every setter assigns its field directly with no validation.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.product.Product;

public class ContractProductAddBilling extends PersistentObject {

	private SeasonType seasonType;
	/**
	 * Like srcMethod, srcFrequency, srcChargeRent and resetRVUponReissue, an int code stored and
	 * returned unchanged; this class gives none of their values a meaning.
	 */
	private int seasonalRent;
	private boolean chargeWashInactiveSeason;
	private ResidualValueScheme residualValueScheme;
	private int srcMethod;
	/**
	 * The three src percentages are floats, unlike the double percentages in ContractProductWIC
	 * and ContractComponentMisc; passing a double value here needs a cast and may lose precision.
	 */
	private float srcPercentageSoilCount;
	private float srcPercentageInventory;
	private float srcPercentageBilledQty;
	private boolean deliverReplacementQty;
	private int srcFrequency;
	private int srcChargeRent;
	private boolean showFOCRentOnInvoice;
	private int resetRVUponReissue;
	/**
	 * Reference to the WIC settings for this line; unlike contract and product it can be replaced
	 * through a setter.
	 */
	private ContractProductWIC contractProductWIC;
	/**
	 * No setter is declared for contract or product, so this class never assigns either after
	 * construction.
	 */
	private Contract contract;
	private Product product;

	public ContractProductAddBilling(long id) {
		super(id);
	}

	public SeasonType getSeasonType() {
		return seasonType;
	}

	public void setSeasonType(SeasonType seasonType) {
		this.seasonType = seasonType;
	}

	public int getSeasonalRent() {
		return seasonalRent;
	}

	public void setSeasonalRent(int seasonalRent) {
		this.seasonalRent = seasonalRent;
	}

	public boolean isChargeWashInactiveSeason() {
		return chargeWashInactiveSeason;
	}

	public void setChargeWashInactiveSeason(boolean chargeWashInactiveSeason) {
		this.chargeWashInactiveSeason = chargeWashInactiveSeason;
	}

	public ResidualValueScheme getResidualValueScheme() {
		return residualValueScheme;
	}

	public void setResidualValueScheme(ResidualValueScheme residualValueScheme) {
		this.residualValueScheme = residualValueScheme;
	}

	public int getSrcMethod() {
		return srcMethod;
	}

	public void setSrcMethod(int srcMethod) {
		this.srcMethod = srcMethod;
	}

	public float getSrcPercentageSoilCount() {
		return srcPercentageSoilCount;
	}

	public void setSrcPercentageSoilCount(float srcPercentageSoilCount) {
		this.srcPercentageSoilCount = srcPercentageSoilCount;
	}

	public float getSrcPercentageInventory() {
		return srcPercentageInventory;
	}

	public void setSrcPercentageInventory(float srcPercentageInventory) {
		this.srcPercentageInventory = srcPercentageInventory;
	}

	public float getSrcPercentageBilledQty() {
		return srcPercentageBilledQty;
	}

	public void setSrcPercentageBilledQty(float srcPercentageBilledQty) {
		this.srcPercentageBilledQty = srcPercentageBilledQty;
	}

	public boolean isDeliverReplacementQty() {
		return deliverReplacementQty;
	}

	public void setDeliverReplacementQty(boolean deliverReplacementQty) {
		this.deliverReplacementQty = deliverReplacementQty;
	}

	public int getSrcFrequency() {
		return srcFrequency;
	}

	public void setSrcFrequency(int srcFrequency) {
		this.srcFrequency = srcFrequency;
	}

	public int getSrcChargeRent() {
		return srcChargeRent;
	}

	public void setSrcChargeRent(int srcChargeRent) {
		this.srcChargeRent = srcChargeRent;
	}

	public boolean isShowFOCRentOnInvoice() {
		return showFOCRentOnInvoice;
	}

	public void setShowFOCRentOnInvoice(boolean showFOCRentOnInvoice) {
		this.showFOCRentOnInvoice = showFOCRentOnInvoice;
	}

	public int getResetRVUponReissue() {
		return resetRVUponReissue;
	}

	public void setResetRVUponReissue(int resetRVUponReissue) {
		this.resetRVUponReissue = resetRVUponReissue;
	}

	public ContractProductWIC getContractProductWIC() {
		return contractProductWIC;
	}

	public Contract getContract() {
		return contract;
	}

	public Product getProduct() {
		return product;
	}

	public void setContractProductWIC(ContractProductWIC contractProductWIC) {
		this.contractProductWIC = contractProductWIC;
	}
}
