/*
 * Carries the switches and values that shape a smart search: flags that turn filters on, the
 * business unit IDs they use, up to five recent customer IDs and one recent route ID. Every field
 * is independent, and the code here never ties a flag to its value. A caller must set both, and an
 * ID set while its flag is false is simply carried along. Unset flags read false and IDs read 0.
 */
package obvatia.rest.client.dtos;

/**
 * Represents the filter settings for the smart-search-operations. 
 */
public class SmartSearchInputParamsDTO
{	
	/**
	 * filterOnCustomerRelated has no matching value field here, and neither does
	 * filterOnActiveFlag below; both are plain on/off switches.
	 */
	private boolean filterOnCustomerRelated;
	
	/**
	 * Each business-unit filter is a flag plus an ID. Setting defaultBusinessUnitID alone leaves
	 * filterOnDefaultBusinessUnit false.
	 */
	private boolean filterOnDefaultBusinessUnit;
	private long defaultBusinessUnitID;
		
	private boolean filterOnActiveFlag;
	
	
	/**
	 * Process and invoice business units follow the same pair pattern, with each flag and ID
	 * stored separately.
	 */
	private boolean filterOnProcessBusinessUnit;
	private long processBusinessUnitID;
	private boolean filterOnInvoiceBusinessUnit;
	private long invoiceBusinessUnitID;
	
	//ProductionCustomer
	
	private long recentCustomerID1;
	/**
	 * Recent customers are held in five fixed slots rather than a list, so a sixth ID has nowhere
	 * to go. The setters check for neither duplicates nor empty slots, and an unused slot reads 0.
	 */
	private long recentCustomerID2;
	private long recentCustomerID3;
	private long recentCustomerID4;
	private long recentCustomerID5;
	
	
	/**
	 * includeRecentCustomers and includeRecentRoute are separate from the IDs. Filled slots or a
	 * set recentRouteID are still carried when these flags stay false.
	 */
	private boolean includeRecentCustomers;
	private boolean includeRecentRoute;
	private long recentRouteID;
	
	

	//region Getter/Setter...
	
	public boolean isFilterOnCustomerRelated() {
		return filterOnCustomerRelated;
	}
	public void setFilterOnCustomerRelated(boolean filterOnCustomerRelated) {
		this.filterOnCustomerRelated = filterOnCustomerRelated;
	}
	public boolean isFilterOnDefaultBusinessUnit() {
		return filterOnDefaultBusinessUnit;
	}
	public void setFilterOnDefaultBusinessUnit(boolean filterOnDefaultBusinessUnit) {
		this.filterOnDefaultBusinessUnit = filterOnDefaultBusinessUnit;
	}
	public long getDefaultBusinessUnitID() {
		return defaultBusinessUnitID;
	}
	public void setDefaultBusinessUnitID(long defaultBusinessUnitID) {
		this.defaultBusinessUnitID = defaultBusinessUnitID;
	}
	public boolean isFilterOnActiveFlag() {
		return filterOnActiveFlag;
	}
	public void setFilterOnActiveFlag(boolean filterOnActiveFlag) {
		this.filterOnActiveFlag = filterOnActiveFlag;
	}	
	public boolean isFilterOnProcessBusinessUnit() {
		return filterOnProcessBusinessUnit;
	}
	public void setFilterOnProcessBusinessUnit(boolean filterOnProcessBusinessUnit) {
		this.filterOnProcessBusinessUnit = filterOnProcessBusinessUnit;
	}
	public long getProcessBusinessUnitID() {
		return processBusinessUnitID;
	}
	public void setProcessBusinessUnitID(long processBusinessUnitID) {
		this.processBusinessUnitID = processBusinessUnitID;
	}
	public boolean isFilterOnInvoiceBusinessUnit() {
		return filterOnInvoiceBusinessUnit;
	}
	public void setFilterOnInvoiceBusinessUnit(boolean filterOnInvoiceBusinessUnit) {
		this.filterOnInvoiceBusinessUnit = filterOnInvoiceBusinessUnit;
	}
	public long getInvoiceBusinessUnitID() {
		return invoiceBusinessUnitID;
	}
	public void setInvoiceBusinessUnitID(long invoiceBusinessUnitID) {
		this.invoiceBusinessUnitID = invoiceBusinessUnitID;
	}
	public long getRecentCustomerID1() {
		return recentCustomerID1;
	}
	public void setRecentCustomerID1(long recentCustomerID1) {
		this.recentCustomerID1 = recentCustomerID1;
	}
	public long getRecentCustomerID2() {
		return recentCustomerID2;
	}
	public void setRecentCustomerID2(long recentCustomerID2) {
		this.recentCustomerID2 = recentCustomerID2;
	}
	public long getRecentCustomerID3() {
		return recentCustomerID3;
	}
	public void setRecentCustomerID3(long recentCustomerID3) {
		this.recentCustomerID3 = recentCustomerID3;
	}
	public long getRecentCustomerID4() {
		return recentCustomerID4;
	}
	public void setRecentCustomerID4(long recentCustomerID4) {
		this.recentCustomerID4 = recentCustomerID4;
	}
	public long getRecentCustomerID5() {
		return recentCustomerID5;
	}
	public void setRecentCustomerID5(long recentCustomerID5) {
		this.recentCustomerID5 = recentCustomerID5;
	}
	
	public boolean isIncludeRecentCustomers() {
		return includeRecentCustomers;
	}
	public void setIncludeRecentCustomers(boolean includeRecentCustomers) {
		this.includeRecentCustomers = includeRecentCustomers;
	}
	public boolean isIncludeRecentRoute() {
		return includeRecentRoute;
	}
	public void setIncludeRecentRoute(boolean includeRecentRoute) {
		this.includeRecentRoute = includeRecentRoute;
	}
	public long getRecentRouteID() {
		return recentRouteID;
	}
	public void setRecentRouteID(long recentRouteID) {
		this.recentRouteID = recentRouteID;
	}
	//endregion
	

}
