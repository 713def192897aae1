/*
 * Holds one on/off switch per optional module, twenty-one booleans in all, each with its own
 * getter and setter and no logic between them. A caller fills the flags, and other code reads them
 * one by one to decide which features are enabled. Booleans default to false and the constructor
 * sets nothing, so every module reads as off until a setter turns it on. The class does not
 * implement Serializable.
 */
package obvatia.rest.client.dtos;

public class RestModulesDTO
{
	/**
	 * Most flags use the rest prefix and follow the usual boolean bean pattern: isX and setX over
	 * a field named x.
	 */
	private boolean restCustomerModule;
	private boolean restRouteModule;
	private boolean restWearerModule;
	private boolean restFlagGarmentModule;
	private boolean restSystemUserModule;
	private boolean restPurchaseOrderModule;
	private boolean restSalesNoteModule;
	private boolean restProductListsPerCustomer;
	private boolean restAbssoluteStructures;
	private boolean restCreditCardPortalModule;
	private boolean restFullPaymentOnDeliveryModule;
	private boolean restContactModule;
	private boolean restSurveyModule;
	private boolean restNonBusinessDayModule;
	private boolean restPriceListsModule;
	private boolean restCustomerSpecialChargeModule;
	private boolean restFlexFieldsModule;
	private boolean restPrintReportModule;
	/**
	 * These three fields keep an is prefix in the field name while their accessors drop it, so
	 * isUNFCustomModule() reads the field isUNFCustomModule and setUNFCustomModule writes it.
	 * Renaming one of these fields does not rename its accessors, and callers go through the
	 * accessors.
	 */
	private boolean isUNFCustomModule;
	private boolean isInwatecCleanPacking;
	private boolean isRestRouteControlDocumentsModule;


	/**
	 * The empty no-argument constructor means a new instance starts with every flag false, and
	 * callers build it up through setters.
	 */
	public RestModulesDTO()
	{

	}
	public boolean isRestRouteModule()
	{
		return restRouteModule;
	}
	/**
	 * The parameter name differs from the field, but the setter still only copies the value into
	 * restRouteModule.
	 */
	public void setRestRouteModule(boolean hasRestRouteModule)
	{
		this.restRouteModule = hasRestRouteModule;
	}
	public boolean isRestCustomerModule()
	{
		return restCustomerModule;
	}
	public void setRestCustomerModule(boolean restCustomerModule)
	{
		this.restCustomerModule = restCustomerModule;
	}
	public boolean isRestWearerModule()
	{
		return restWearerModule;
	}
	public void setRestWearerModule(boolean restWearerModules)
	{
		this.restWearerModule = restWearerModules;
	}
	public boolean isRestFlagGarmentModule()
	{
		return restFlagGarmentModule;
	}
	public void setRestFlagGarmentModule(boolean restFlagGarmentModule)
	{
		this.restFlagGarmentModule = restFlagGarmentModule;
	}
	public boolean isRestSystemUserModule()
	{
		return restSystemUserModule;
	}
	public void setRestSystemUserModule(boolean restSystemUserModule)
	{
		this.restSystemUserModule = restSystemUserModule;
	}
	public boolean isRestPurchaseOrderModule()
	{
		return restPurchaseOrderModule;
	}
	public void setRestPurchaseOrderModule(boolean restPurchaseOrderModule)
	{
		this.restPurchaseOrderModule = restPurchaseOrderModule;
	}
	public boolean isRestSalesNoteModule()
	{
		return restSalesNoteModule;
	}
	public void setRestSalesNoteModule(boolean restSalesNoteModule)
	{
		this.restSalesNoteModule = restSalesNoteModule;
	}
	public boolean isRestProductListsPerCustomer()
	{
		return restProductListsPerCustomer;
	}
	/**
	 * The accessors for restProductListsPerCustomer and restAbssoluteStructures are interleaved.
	 * Their order has no effect, since each pair touches only its own field.
	 */
	public boolean isRestAbssoluteStructures()
	{
		return restAbssoluteStructures;
	}
	public void setRestProductListsPerCustomer(boolean restProductListsPerCustomer)
	{
		this.restProductListsPerCustomer = restProductListsPerCustomer;
	}
	public void setRestAbssoluteStructures(boolean restAbssoluteStructures)
	{
		this.restAbssoluteStructures = restAbssoluteStructures;
	}
	public boolean isRestCreditCardPortalModule()
	{
		return restCreditCardPortalModule;
	}
	public void setRestCreditCardPortalModule(boolean restCreditCardPortalModule)
	{
		this.restCreditCardPortalModule = restCreditCardPortalModule;
	}
	public boolean isRestFullPaymentOnDeliveryModule()
	{
		return restFullPaymentOnDeliveryModule;
	}
	public void setRestFullPaymentOnDeliveryModule(boolean restFullPaymentOnDeliveryModule)
	{
		this.restFullPaymentOnDeliveryModule = restFullPaymentOnDeliveryModule;
	}
	public boolean isRestContactModule()
	{
		return restContactModule;
	}
	public void setRestContactModule(boolean restContactModule)
	{
		this.restContactModule = restContactModule;
	}
	public boolean isRestSurveyModule()
	{
		return restSurveyModule;
	}
	public void setRestSurveyModule(boolean restSurveyModule)
	{
		this.restSurveyModule = restSurveyModule;
	}


	/**
	 * The remaining accessors follow the same read-and-store pattern. No flag depends on or clears
	 * another, so enabling one module never changes the rest.
	 */
	public boolean isRestNonBusinessDayModule() {
		return restNonBusinessDayModule;
	}
	public void setRestNonBusinessDayModule(boolean restNonBusinessDayModule) {
		this.restNonBusinessDayModule = restNonBusinessDayModule;
	}
	public boolean isRestPriceListsModule() {
		return restPriceListsModule;
	}
	public void setRestPriceListsModule(boolean restPriceListsModule) {
		this.restPriceListsModule = restPriceListsModule;
	}
	public boolean isRestCustomerSpecialChargeModule() {
		return restCustomerSpecialChargeModule;
	}
	public void setRestCustomerSpecialChargeModule(boolean restCustomerSpecialChargeModule) {
		this.restCustomerSpecialChargeModule = restCustomerSpecialChargeModule;
	}
	public boolean isRestFlexFieldsModule() {
		return restFlexFieldsModule;
	}
	public void setRestFlexFieldsModule(boolean restFlexFieldsModule) {
		this.restFlexFieldsModule = restFlexFieldsModule;
	}
	public boolean isRestPrintReportModule() {
		return restPrintReportModule;
	}
	public void setRestPrintReportModule(boolean restPrintReportModule) {
		this.restPrintReportModule = restPrintReportModule;
	}
	public boolean isUNFCustomModule() {
		return isUNFCustomModule;
	}
	public void setUNFCustomModule(boolean isUNFCustomModule) {
		this.isUNFCustomModule = isUNFCustomModule;
	}
	public boolean isInwatecCleanPacking() {
		return isInwatecCleanPacking;
	}
	public void setInwatecCleanPacking(boolean isInwatecCleanPacking) {
		this.isInwatecCleanPacking = isInwatecCleanPacking;
	}
	public boolean isRestRouteControlDocumentsModule() {
		return isRestRouteControlDocumentsModule;
	}
	public void setRestRouteControlDocumentsModule(boolean isRestRouteControlDocumentsModule) {
		this.isRestRouteControlDocumentsModule = isRestRouteControlDocumentsModule;
	}
}
