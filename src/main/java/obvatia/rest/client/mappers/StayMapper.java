/*
 * Copies a stay's type, number, description, user ID and timestamp between the business object and
 * its REST resource, in both directions. The names differ between the two sides: the object's stay
 * type and stay number map to the resource's type and number. A field renamed on either side must
 * therefore be renamed in both methods.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.garment.Stay;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.StayResource;

import org.springframework.stereotype.Service;

@Service
public class StayMapper implements GenericMapper<StayResource, Stay> {

    @Override
    public void updateResourceFromPO(StayResource stayResource, Stay stay) throws ServerArchipelException {
        stayResource.setType(stay.getStayType());
        stayResource.setNumber(stay.getStayNr());
        stayResource.setDescription(stay.getDescription());
        stayResource.setSystemUserID(stay.getSystemUserID());
        stayResource.setTimestamp(stay.getTimestamp());
    }

    @Override
    public void updatePOFromResource(Stay stay, StayResource stayResource) throws ServerArchipelException {
        stay.setStayType(stayResource.getType());
        stay.setStayNr(stayResource.getNumber());
        stay.setDescription(stayResource.getDescription());
        stay.setSystemUserID(stayResource.getSystemUserID());
        stay.setTimestamp(stayResource.getTimestamp());
    }
}
