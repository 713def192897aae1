/*
 * A described kind of container (PersistentObjectDesc) with a code, default tare weight, maximum
 * theoretical weight, flags and a transport article. ContainerPricesProcessing uses its ID, taken
 * from a bill, to look up a customer's general delivery price.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.TransportArticle;

public class ContainerType extends PersistentObjectDesc {
	private String code;
	/**
	 * Not copied into Container.tareWeight by anything here; each container keeps its own tare.
	 */
	private double defaultTareWeight;
	private double maxTheoreticalWeight;
	private boolean disinfectBeforeDelivery;
	/**
	 * Only a stored flag; nothing in this class stops an inactive type from being set on a
	 * container.
	 */
	private boolean active;
	private TransportArticle transportArticle;
	private boolean excludeFromTruckCapaCalc;

	public ContainerType() {
	}

	public ContainerType(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getDefaultTareWeight() {
		return defaultTareWeight;
	}

	public void setDefaultTareWeight(double defaultTareWeight) {
		this.defaultTareWeight = defaultTareWeight;
	}

	public double getMaxTheoreticalWeight() {
		return maxTheoreticalWeight;
	}

	public void setMaxTheoreticalWeight(double maxTheoreticalWeight) {
		this.maxTheoreticalWeight = maxTheoreticalWeight;
	}

	public boolean isDisinfectBeforeDelivery() {
		return disinfectBeforeDelivery;
	}

	public void setDisinfectBeforeDelivery(boolean disinfectBeforeDelivery) {
		this.disinfectBeforeDelivery = disinfectBeforeDelivery;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public TransportArticle getTransportArticle() {
		return transportArticle;
	}

	public void setTransportArticle(TransportArticle transportArticle) {
		this.transportArticle = transportArticle;
	}

	public boolean isExcludeFromTruckCapaCalc() {
		return excludeFromTruckCapaCalc;
	}

	public void setExcludeFromTruckCapaCalc(boolean excludeFromTruckCapaCalc) {
		this.excludeFromTruckCapaCalc = excludeFromTruckCapaCalc;
	}
}
