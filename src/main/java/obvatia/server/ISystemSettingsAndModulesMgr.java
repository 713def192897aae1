/*
 * Declares lookups of system settings, either for a given plant or without one, along with checks
 * of licensed modules for the whole installation or for a single plant code. The typed getters
 * come in pairs: one form takes a Plant and the other takes only the setting name. Most setting
 * reads declare ServerArchipelException, while the has-module checks and getModuleValue declare no
 * checked exception.
 */
package obvatia.server;

import obvatia.bl.ABSModules;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

/**
 * System settings per plant and licensed modules.
 */
public interface ISystemSettingsAndModulesMgr {

    Map<String, Map<String, String>> retrieveModuleLists();

    /**
     * Returns one plant's settings as a map from a string key to SystemSettingMin.
     */
    Map<String, SystemSettingMin> getSystemSettingsList(Plant plant) throws ServerArchipelException;

    /**
     * The result is an untyped Object; the typed getters below return boolean, char, int, String
     * or Float instead.
     */
    Object getSettingValue(Plant plant, String settingName) throws ServerArchipelException;

    /**
     * This overload identifies the plant by its numeric ID, while the next one takes a Plant
     * object.
     */
    boolean isSettingUsedAsDefault(long plantID, String settingName) throws ServerArchipelException;

    boolean isSettingUsedAsDefault(Plant plant, String settingName) throws ServerArchipelException;

    int isExpiredModule(String plantCode, ABSModules module) throws ServerArchipelException;

    /**
     * Declares no checked exception, unlike the read methods.
     */
    void updateSystemSettingsList(SystemSetting ss);

    void buildDebugSystemSettingsList() throws ServerArchipelException;

    List<String> exportSystemSettings(String fileName) throws ServerArchipelException;

    boolean isImportedSSForDebug();

    boolean getBooleanSettingValue(Plant plant, String settingName) throws ServerArchipelException;

    char getCharSettingValue(Plant plant, String settingName) throws ServerArchipelException;

    int getIntSettingValue(Plant plant, String settingName) throws ServerArchipelException;

    String getStringSettingValue(Plant plant, String settingName) throws ServerArchipelException;

    Float getFloatSettingValue(Plant plant, String settingName) throws ServerArchipelException;

    boolean isSettlementActive(Session session) throws ServerArchipelException;

    boolean isTaxDefinitionUS(Session session);

    boolean getBooleanSettingValue(String settingName) throws ServerArchipelException;

    int getIntSettingValue(String settingName) throws ServerArchipelException;

    String getStringSettingValue(String settingName) throws ServerArchipelException;

    Float getFloatSettingValue(String settingName) throws ServerArchipelException;

    char getCharSettingValue(String settingName) throws ServerArchipelException;

    String getModuleValue(ABSModules module);

    String getModuleValueForPlant(String plantCode, ABSModules module);

    boolean hasOneOfModules(ABSModules... modules);

    boolean hasModuleForPlant(String plantCode, ABSModules module);

    boolean hasModule(ABSModules module);

    /**
     * Unlike the other lookups, this one also takes a Locale and returns a long.
     */
    long getSSNextVal(Plant plant, String settingName, Locale locale) throws ServerArchipelException;

    /**
     * Replaces the whole per-plant settings map, which is a ConcurrentMap keyed by Plant.
     */
    void setSystemSettingsHT(ConcurrentMap<Plant, Map<String, SystemSettingMin>> systemSettingsHT);

    boolean checkForInternalProcessingBU(String currentPlant);

    SystemSettingMin getSystemSetting(String settingName) throws ServerArchipelException;
}
