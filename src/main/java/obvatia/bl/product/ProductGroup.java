/*
 * Holds a product group as plain fields on the described persistent base, linking it to an
 * activity, a plant department and a ProductGroupBM6 record; Product reaches a group through
 * getProductGroup.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.bm6.ProductGroupBM6;
import obvatia.bl.plant.PlantDepartment;

public class ProductGroup extends PersistentObjectDesc {

	private String code;
	private Activity activity;
	/**
	 * Null until set; it is stored as given, with no check that the department fits the activity.
	 */
	private PlantDepartment soilReceivingPlantDepartment;
	/**
	 * Defaults to false, so a new group reads as inactive.
	 */
	private boolean active;
	private ProductGroupBM6 productGroupBM6;

	public ProductGroup() {
		super();
	}

	public ProductGroup(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public PlantDepartment getSoilReceivingPlantDepartment() {
		return soilReceivingPlantDepartment;
	}

	public void setSoilReceivingPlantDepartment(PlantDepartment soilReceivingPlantDepartment) {
		this.soilReceivingPlantDepartment = soilReceivingPlantDepartment;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ProductGroupBM6 getProductGroupBM6() {
		return productGroupBM6;
	}

	public void setProductGroupBM6(ProductGroupBM6 productGroupBM6) {
		this.productGroupBM6 = productGroupBM6;
	}
}
