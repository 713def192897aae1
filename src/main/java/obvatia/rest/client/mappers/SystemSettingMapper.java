/*
 * Copies a system setting's name, value, value type, default flag, user ID and timestamp between
 * the business object and its REST resource, in both directions. The two methods copy the same six
 * fields in the same order. A field added to one method must also be added to the other, or it is
 * lost in one direction.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.SystemSettingResource;

import org.springframework.stereotype.Service;

@Service
public class SystemSettingMapper implements GenericMapper<SystemSettingResource, SystemSetting>{

    @Override
    public void updateResourceFromPO(SystemSettingResource systemSettingResource, SystemSetting systemSetting) throws ServerArchipelException {
        systemSettingResource.setName(systemSetting.getName());
        systemSettingResource.setValue(systemSetting.getValue());
        // The value and its type are copied as separate fields. Nothing here checks that the value
        // matches the stated type.
        systemSettingResource.setTypeOfValue(systemSetting.getTypeOfValue());
        // The default flag uses is-accessors on both sides.
        systemSettingResource.setUseAsDefault(systemSetting.isUseAsDefault());
        systemSettingResource.setSystemUserID(systemSetting.getSystemUserID());
        systemSettingResource.setTimestamp(systemSetting.getTimestamp());
    }

    @Override
    public void updatePOFromResource(SystemSetting systemSetting, SystemSettingResource systemSettingResource) throws ServerArchipelException {
        systemSetting.setName(systemSettingResource.getName());
        systemSetting.setValue(systemSettingResource.getValue());
        systemSetting.setTypeOfValue(systemSettingResource.getTypeOfValue());
        systemSetting.setUseAsDefault(systemSettingResource.isUseAsDefault());
        systemSetting.setSystemUserID(systemSettingResource.getSystemUserID());
        systemSetting.setTimestamp(systemSettingResource.getTimestamp());
    }

}
