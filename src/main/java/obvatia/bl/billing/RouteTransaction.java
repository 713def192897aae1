/*
 * Holds one transaction recorded on a route: its type, route control, stop, customer link, product
 * list line, generic value fields and a flag; SettlementAndSoilCountProcessing gets the
 * apply-payment ones per invoice from PDRouteTransaction and hands each to
 * processApplyPaymentTrans.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.ProductListPerCustomer;

/**
 * A transaction registered on a route (table ROUTETRANSACTION); the meaning of the value fields depends on its type.
 */
public class RouteTransaction extends PersistentObject {

	/**
	 * Read by callers to know how to read the value fields; null until set.
	 */
	private RouteTransactionType routeTransactionType;
	private RouteControl routeControl;
	private Stop stop;
	private CustomerLink customerLink;
	private ProductListPerCustomer plpc;
	/**
	 * Only numberValue1, numberValue3 and doubleValue1 exist here; which value each holds is
	 * decided by routeTransactionType, and this class stores them unchecked, each 0 until set.
	 */
	private long numberValue1;
	private long numberValue3;
	private double doubleValue1;
	/**
	 * A plain boolean, false until set; this class does not derive it from any other field.
	 */
	private boolean uniqueItemServiceInstalled;

	public RouteTransaction() {
		super();
	}

	public RouteTransaction(long id) {
		super(id);
	}

	public RouteTransactionType getRouteTransactionType() {
		return routeTransactionType;
	}

	public void setRouteTransactionType(RouteTransactionType routeTransactionType) {
		this.routeTransactionType = routeTransactionType;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public ProductListPerCustomer getPlpc() {
		return plpc;
	}

	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public long getNumberValue1() {
		return numberValue1;
	}

	public void setNumberValue1(long numberValue1) {
		this.numberValue1 = numberValue1;
	}

	public long getNumberValue3() {
		return numberValue3;
	}

	public void setNumberValue3(long numberValue3) {
		this.numberValue3 = numberValue3;
	}

	public double getDoubleValue1() {
		return doubleValue1;
	}

	public void setDoubleValue1(double doubleValue1) {
		this.doubleValue1 = doubleValue1;
	}

	public boolean isUniqueItemServiceInstalled() {
		return uniqueItemServiceInstalled;
	}

	public void setUniqueItemServiceInstalled(boolean uniqueItemServiceInstalled) {
		this.uniqueItemServiceInstalled = uniqueItemServiceInstalled;
	}
}
