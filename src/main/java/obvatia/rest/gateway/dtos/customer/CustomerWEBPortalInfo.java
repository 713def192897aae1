/*
 * Carries a customer's web portal permissions as a serializable bean documented in the API schema
 * as "WebPortalInfo". Every field is a primitive boolean with an is-getter and a setter, so a
 * freshly built instance has all seven options switched off. The setters store their argument
 * without cross-checks, so ordering options can be true while internetOrdering is false.
 */
package obvatia.rest.gateway.dtos.customer;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "WebPortalInfo")
public class CustomerWEBPortalInfo implements Serializable {

	private boolean internetOrdering;
	private boolean orderSalesItems;
	private boolean orderGarments;
	private boolean orderLinen;
	private boolean garmentsUseFunctions;
	private boolean maintainStockLevels;
	private boolean maintainStdDelLevels;
	
	public CustomerWEBPortalInfo(){
		
	}

	public boolean isInternetOrdering() {
		return internetOrdering;
	}

	public void setInternetOrdering(boolean internetOrdering) {
		this.internetOrdering = internetOrdering;
	}

	public boolean isOrderSalesItems() {
		return orderSalesItems;
	}

	public void setOrderSalesItems(boolean orderSalesItems) {
		this.orderSalesItems = orderSalesItems;
	}

	public boolean isOrderGarments() {
		return orderGarments;
	}

	public void setOrderGarments(boolean orderGarments) {
		this.orderGarments = orderGarments;
	}

	public boolean isOrderLinen() {
		return orderLinen;
	}

	public void setOrderLinen(boolean orderLinen) {
		this.orderLinen = orderLinen;
	}

	public boolean isGarmentsUseFunctions() {
		return garmentsUseFunctions;
	}

	public void setGarmentsUseFunctions(boolean garmentsUseFunctions) {
		this.garmentsUseFunctions = garmentsUseFunctions;
	}

	public boolean isMaintainStockLevels() {
		return maintainStockLevels;
	}

	public void setMaintainStockLevels(boolean maintainStockLevels) {
		this.maintainStockLevels = maintainStockLevels;
	}

	public boolean isMaintainStdDelLevels() {
		return maintainStdDelLevels;
	}

	public void setMaintainStdDelLevels(boolean maintainStdDelLevels) {
		this.maintainStdDelLevels = maintainStdDelLevels;
	}
	
}
