/*
 * Reuses LockerDTO unchanged as the body of a locker inactivation request.
 */
package obvatia.rest.gateway.dtos;

public class InactivateLockerRequestDTO extends LockerDTO {
	
	
}
