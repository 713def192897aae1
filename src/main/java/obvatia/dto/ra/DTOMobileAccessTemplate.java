package obvatia.dto.ra;

import obvatia.bl.contract.Contract;
import obvatia.bl.delivery.RouteStop;

/**
 * Groups a route stop, a contract and the enforcedRasaTemplate flag with no logic linking them;
 * the flag starts false, and the two objects are held by reference.
 */
public class DTOMobileAccessTemplate {
	private RouteStop routeStop;
	private boolean enforcedRasaTemplate;
	private Contract contract;

	public RouteStop getRouteStop() {
		return routeStop;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	public boolean isEnforcedRasaTemplate() {
		return enforcedRasaTemplate;
	}

	public void setEnforcedRasaTemplate(boolean enforcedRasaTemplate) {
		this.enforcedRasaTemplate = enforcedRasaTemplate;
	}

	public Contract getContract() {
		return contract;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}
}
