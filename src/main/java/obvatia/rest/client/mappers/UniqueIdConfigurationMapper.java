/*
 * Copies a unique ID configuration's package type, type, length, minimum and maximum range,
 * primary-ID flag and format between the business object and its REST resource, in both
 * directions. Unlike the other mappers here, it copies no system user ID or timestamp, so neither
 * side's audit fields are changed by a mapping.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.UniqueIdConfigurationResource;

import org.springframework.stereotype.Service;

@Service
public class UniqueIdConfigurationMapper implements GenericMapper<UniqueIdConfigurationResource, UniqueIdConfiguration> {

    @Override
    public void updateResourceFromPO(UniqueIdConfigurationResource uniqueIdConfigurationResource, UniqueIdConfiguration uniqueIdConfiguration) throws ServerArchipelException {
        uniqueIdConfigurationResource.setPackageType(uniqueIdConfiguration.getPackageType());
        uniqueIdConfigurationResource.setType(uniqueIdConfiguration.getType());
        uniqueIdConfigurationResource.setLength(uniqueIdConfiguration.getLength());
        // The range bounds are copied as given. The mapper does not check that the minimum is at
        // most the maximum, or that either bound fits the configured length.
        uniqueIdConfigurationResource.setMinimumRange(uniqueIdConfiguration.getMinimumRange());
        uniqueIdConfigurationResource.setMaximumRange(uniqueIdConfiguration.getMaximumRange());
        // The primary-ID flag is read with is-accessors on both sides.
        uniqueIdConfigurationResource.setPrimaryID(uniqueIdConfiguration.isPrimaryID());
        uniqueIdConfigurationResource.setFormat(uniqueIdConfiguration.getFormat());
    }

    @Override
    public void updatePOFromResource(UniqueIdConfiguration uniqueIdConfiguration, UniqueIdConfigurationResource uniqueIdConfigurationResource) throws ServerArchipelException {
        uniqueIdConfiguration.setPackageType(uniqueIdConfigurationResource.getPackageType());
        uniqueIdConfiguration.setType(uniqueIdConfigurationResource.getType());
        uniqueIdConfiguration.setLength(uniqueIdConfigurationResource.getLength());
        uniqueIdConfiguration.setMinimumRange(uniqueIdConfigurationResource.getMinimumRange());
        uniqueIdConfiguration.setMaximumRange(uniqueIdConfigurationResource.getMaximumRange());
        uniqueIdConfiguration.setPrimaryID(uniqueIdConfigurationResource.isPrimaryID());
        uniqueIdConfiguration.setFormat(uniqueIdConfigurationResource.getFormat());
    }
}
