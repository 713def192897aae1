/*
 * Maps a status's code, status type, description, user ID and timestamp field by field between the
 * business object and its REST resource, in both directions. The description is copied as is, with
 * no session lookup, and neither method declares a checked exception.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.delivery.Status;
import obvatia.rest.client.entities.StatusResource;

import org.springframework.stereotype.Service;

@Service
public class StatusMapper implements GenericMapper<StatusResource, Status> {

    @Override
    public void updateResourceFromPO(StatusResource statusResource, Status status) {
        statusResource.setCode(status.getCode());
        statusResource.setStatusType(status.getStatusType());
        statusResource.setDescription(status.getDescription());
        statusResource.setSystemUserID(status.getSystemUserID());
        statusResource.setTimestamp(status.getTimestamp());
    }

    @Override
    public void updatePOFromResource(Status status, StatusResource statusResource) {
        status.setCode(statusResource.getCode());
        status.setStatusType(statusResource.getStatusType());
        status.setDescription(statusResource.getDescription());
        status.setSystemUserID(statusResource.getSystemUserID());
        status.setTimestamp(statusResource.getTimestamp());
    }
}
