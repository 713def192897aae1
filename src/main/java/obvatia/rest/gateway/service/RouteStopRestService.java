package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryPointOpeningHour;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.dal.customer.PDDeliveryPoint;
import obvatia.dal.customer.PDDeliveryPointOpeningHour;
import obvatia.dal.delivery.PDRouteStop;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.RouteStopTimeRequestDTO;
import obvatia.rest.gateway.dtos.RouteStopTimeResponseDTO;
import obvatia.rest.gateway.dtos.RouteStopTimeTypeDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.util.ABSStringUtils;

import java.sql.Time;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Spring service that updates opening hours and travel or service minutes of route stops from REST
 * requests.
 */
@Service
public class RouteStopRestService extends GenericService{

	/** The pdDeliveryPoint. */
	private PDDeliveryPoint pdDeliveryPoint;	
	
	/** The pdRouteStop. */
	private PDRouteStop pdRouteStop;
	
	/** The pdDelPointOpeningHour. */
	private PDDeliveryPointOpeningHour pdDelPointOpeningHour;
	
	/** The restServicesCommonMethods. */
	private RestServicesCommonMethods restServicesCommonMethods;	

	/**
	 * Modify route stop time.
	 *
	 * @param request the request
	 * @return the route stop time response DTO
	 * @throws Exception the exception
	 */
	public RouteStopTimeResponseDTO modifyRouteStopTime(RouteStopTimeRequestDTO request) throws Exception{
		
		//get route stop time list
		List<RouteStopTimeTypeDTO> routeStopTimeList = request.getRouteStopTime();
		
		//loop to modify routeStopTime
		for (RouteStopTimeTypeDTO routeStopTimeType : routeStopTimeList) {			
			//modify this route stop time
			processRouteStopTime(routeStopTimeType);
				
		}
		//preparing response
		RouteStopTimeResponseDTO response = new RouteStopTimeResponseDTO();
		// An exception on any entry ends the loop, so entries after it are not processed and no OK
		// response is built.
		response.setErrorCode("OK");
		
		return response;
	}
	
	/** 
	 * Process routeStopTime
	 *
	 * @param request the route stop time type DTO
	 * @throws Exception 
	 */
	private void processRouteStopTime(RouteStopTimeTypeDTO request) throws Exception{
		//validate mandatory fields
		validateMandatoryFields(request);	
		
		//validate plant and get plant
		long plantID= restServicesCommonMethods.validatePlant(request.getPlantCode());
		
		//validate day number
		long dayID= restServicesCommonMethods.validateDay(request.getDayNumber());
		
		//to get route validate route number		
		Route route= restServicesCommonMethods.validateRoute(request.getRouteNumber(), plantID, dayID);
		
		// Without a customer number, a stop number held by several active stops on the route is
		// ambiguous, so it is rejected.
		if(request.getCustomerNumber()<=0 && pdRouteStop.areMultipleActiveRouteStopNumberForSameRoute(route.getID(), request.getStopNumber())){
			throw new RestPreconditionFailedException("WRR064");
		}
		
		// Stays 0 when no customer number is given, and 0 is what validateStop and the checks
		// below then receive.
		long customerID= 0;
		//if customer number is greater than 0 then it is not possible to update multiple customer 
		if(request.getCustomerNumber() > 0){
			//validate customer and get customer. postalCodeID can not check because it is tied with delivery point
			customerID= restServicesCommonMethods.validateCustomer(request.getCustomerNumber(), true, false, null, false);
		}
		
		//get and check route stop 
		RouteStop routeStop=restServicesCommonMethods.validateStop(request.getStopNumber(), route.getID(), customerID);

		//now get delivery point. Delivery point is not mandatory here
		DeliveryPoint deliveryPoint= null;
		// The delivery point is optional; when absent, the stop list below is not narrowed by
		// delivery point.
		if(!ABSStringUtils.isEmpty(request.getDeliveryPointCode()) && customerID > -1){
			deliveryPoint= restServicesCommonMethods.validateDeliveryPoint(request.getDeliveryPointCode(), customerID, true, true, routeStop.getID());
		}
		
		//Get route stop list for customer's route delivery point.
		List<RouteStop> routeStopsList= pdRouteStop.getRouteStopForCustRouteDelPoint(routeStop.getStopNumber(), route.getID(), deliveryPoint);
		
		if(routeStopsList != null && !routeStopsList.isEmpty()){
			//open hour process
			Time openingHours= null;
			Time closingHours= null;
			int noOfRSNotBelongingToCust = 0;
			// Stops of another customer are skipped; RSC005 is raised only once every stop in the
			// list has been skipped this way.
			for (RouteStop rs : routeStopsList) {
				if(customerID > 0){
					if(rs.getCustomer().getID() != customerID){
						noOfRSNotBelongingToCust++;
						if(noOfRSNotBelongingToCust == routeStopsList.size()){
							throw new RestPreconditionFailedException("RSC005");
						}
						continue;
					}
				}
				// With neither time given, the stop is skipped entirely, including the travel and
				// service minutes update below.
				if(request.getOpeningHours() == null && request.getClosingHours() == null){
					continue;
				}
				
				if(request.getOpeningHours() != null){
					// Accepts digits, a colon, digits; leading zeros are fine, and ranges are
					// checked after parsing.
					String regex = "\\d+:\\d+";
					if(!request.getOpeningHours().matches(regex)){
						throw new RestPreconditionFailedException("RSC025");
					}
					String[] openingTime = request.getOpeningHours().split(":");
					long openingHour= Integer.valueOf(openingTime[0]).intValue();
					if(openingHour<0 || openingHour>23){
						throw new RestPreconditionFailedException("RSC021");
					}
					
					long openingMinute= Integer.valueOf(openingTime[1]).intValue();
					if(openingMinute<0 || openingMinute>59){
						throw new RestPreconditionFailedException("RSC022");
					}
					// Builds an HHMMSS-style number, e.g. "7:30" gives 7*10000 + 30*100 = 73000.
					openingHours= restServicesCommonMethods.validateTime((openingHour*10000) + (openingMinute*100));
				}
				
				if(request.getClosingHours() != null){
					String regex = "\\d+:\\d+";
					if(!request.getClosingHours().matches(regex)){
						throw new RestPreconditionFailedException("RSC026");
					}
					String[] closingTime = request.getClosingHours().split(":");
					long closingHour= Integer.valueOf(closingTime[0]).intValue();
					if(closingHour<0 || closingHour>23){
						throw new RestPreconditionFailedException("RSC023");
					}
					long closingMinute= Integer.valueOf(closingTime[1]).intValue();
					if(closingMinute<0 || closingMinute>59){
						throw new RestPreconditionFailedException("RSC024");
					}
					// Same encoding as opening time, e.g. "18:05" gives 180500.
					closingHours= restServicesCommonMethods.validateTime((closingHour*10000) + (closingMinute*100));
				};
				
				//closing hours are required and must not be before opening hours
				if(request.getClosingHours() == null || (closingHours != null && openingHours != null && closingHours.before(openingHours))){
					// An opening time without a closing time, or a closing time before the opening
					// time, is rejected.
					throw new RestPreconditionFailedException("RSC009");
				}
				
				// May raise RSCW001 when no delivery point can be found for this stop.
				long deliveryPointIDToBeUpdated = getDeliveryPointIDToBeUpdated(deliveryPoint, rs);
				
				//update deliveryPointOpeningHour
				DeliveryPointOpeningHour deliveryPointOpeningHour= new DeliveryPointOpeningHour();
				deliveryPointOpeningHour.setDeliveryPoint(new DeliveryPoint(deliveryPointIDToBeUpdated));
				// Hours are stored per delivery point and per the route's driving day, not per
				// stop.
				deliveryPointOpeningHour.setDay(new Day(route.getDrivingDay().getID()));
				
				pdDelPointOpeningHour.createOrUpdateInfoForWS(deliveryPointOpeningHour, openingHours, closingHours);
				
				if(request.getTravelMinutes() != null || request.getServiceMinutes() != null){
					// When only one of the two values is given, the other is written as 0.
					pdRouteStop.updateTravelAndServiceMinutes(rs.getID(), (request.getTravelMinutes() != null ? request.getTravelMinutes().intValue() : 0), (request.getServiceMinutes() != null ? request.getServiceMinutes().intValue() : 0));
				}
				
			}
		}	
	}
	
	/**
	 * Validate mandatory fields.
	 *
	 * @param request the request
	 * @throws RestBadRequestException the rest bad request exception
	 */
	private void validateMandatoryFields(RouteStopTimeTypeDTO request) throws RestBadRequestException{
		//check is plant set
		if(ABSStringUtils.isEmpty(request.getPlantCode()))
			throw new RestBadRequestException("PAS002");
			
		//check is day number set
		if(request.getDayNumber()==null)
			throw new RestBadRequestException("RSC020");
		
		//check is route number set
		if(request.getRouteNumber()==null)
			throw new RestBadRequestException("RSC007");
		
		//check is stop number set
		if(request.getStopNumber()==null)
			throw new RestBadRequestException("RSC008");
		
	}

	/**
	 * Gets the delivery point ID to be updated.
	 *
	 * @param deliveryPoint the delivery point
	 * @param rs the route stop
	 * @return the delivery point ID to be updated
	 */
	private long getDeliveryPointIDToBeUpdated(DeliveryPoint deliveryPoint, RouteStop rs) throws ServerArchipelException, RestPreconditionFailedException {
		// Priority: the requested delivery point if it matches the stop's, then the stop's own
		// point, then the customer's only delivery point.
		long deliveryPointIDToBeUpdated = -1;						
		
		if(deliveryPoint != null && rs.getDeliveryPoint() != null && deliveryPoint.getID() == rs.getDeliveryPoint().getID()){
			deliveryPointIDToBeUpdated = deliveryPoint.getID();
		}else if(rs.getDeliveryPoint() != null){
			deliveryPointIDToBeUpdated = rs.getDeliveryPoint().getID();
		}else{
			if(rs.getCustomer() == null){
				throw new RestPreconditionFailedException("RSCW001");
			}
			// Used only when the stop has no delivery point; RSCW001 when the stop has no customer
			// or no single delivery point is found.
			deliveryPoint = pdDeliveryPoint.getOnlyUniqueDeliveryPoint(rs.getCustomer().getID());
			if(deliveryPoint != null){
				deliveryPointIDToBeUpdated = deliveryPoint.getID();
			}else{
				throw new RestPreconditionFailedException("RSCW001");
			} 
		}
		
		return deliveryPointIDToBeUpdated;
	}
	
}
