/*
 * Bundles the parts of one customer into a single object: main, ordering, web portal, special and
 * master account info, each set through its own setter with no checks.
 */
package obvatia.rest.gateway.dtos.customer;

import java.io.Serializable;

/**
 * A customer in the categories asked for (see CustomerInfoCategories); mainInfo is always there,
 * the others are null when not asked for.
 */
public class CustomerInfoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private CustomerMainInfo mainInfo;
	private CustomerOrderingInfo orderingInfo;
	private CustomerWEBPortalInfo webPortalInfo;
	private CustomerSpecialInfo specialInfo;
	/**
	 * Because the getter is getMasterAccInfo, bean-style mappers expose this part under the short
	 * name masterAccInfo and not as masterAccountInfo.
	 */
	private MasterAccountInfo masterAccInfo;

	public CustomerMainInfo getMainInfo() {
		return mainInfo;
	}

	public void setMainInfo(CustomerMainInfo mainInfo) {
		this.mainInfo = mainInfo;
	}

	public CustomerOrderingInfo getOrderingInfo() {
		return orderingInfo;
	}

	public void setOrderingInfo(CustomerOrderingInfo orderingInfo) {
		this.orderingInfo = orderingInfo;
	}

	public CustomerWEBPortalInfo getWebPortalInfo() {
		return webPortalInfo;
	}

	public void setWebPortalInfo(CustomerWEBPortalInfo webPortalInfo) {
		this.webPortalInfo = webPortalInfo;
	}

	public CustomerSpecialInfo getSpecialInfo() {
		return specialInfo;
	}

	public void setSpecialInfo(CustomerSpecialInfo specialInfo) {
		this.specialInfo = specialInfo;
	}

	public MasterAccountInfo getMasterAccInfo() {
		return masterAccInfo;
	}

	public void setMasterAccInfo(MasterAccountInfo masterAccInfo) {
		this.masterAccInfo = masterAccInfo;
	}
}
