/*
 * Serves per-plant system setting values and module availability answers to the rest of the
 * server. Settings are held in memory as a map from Plant to a name-keyed map of SystemSettingMin;
 * setSystemSettingsHT installs it, and the typed getters and the used-as-default checks read it
 * through getSystemSetting. updateSystemSettingsList and buildDebugSystemSettingsList change that
 * map while holding a shared lock object. The typed getters log missing or wrongly typed values
 * and return a default in their place. Module checks hand off to ServerMgr and turn its result
 * codes into booleans or strings, and getSSNextVal increments a counter setting in the database
 * rather than in the cache.
 */
package obvatia.server;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.ServerConfig;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.SystemSettingDebugProcessing;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.PDSystemSetting;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSServerConfigurationManager;
import obvatia.util.ABSResourceBundle;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class SystemSettingsAndModulesMgr implements ISystemSettingsAndModulesMgr, IABSServerConfigurationManager{

    private static final Logger logger = LogManager.getLogger();

    /**
     * Null until setSystemSettingsHT installs it, so reads before that find nothing. The key is a
     * Plant object, so a lookup with a Plant built elsewhere finds an entry only if Plant equality
     * matches it. buildDebugSystemSettingsList replaces the whole reference.
     */
    private ConcurrentMap<Plant, Map<String, SystemSettingMin>> systemSettingsHT;

    /**
     * Lock used by updateSystemSettingsList, isSettingUsedAsDefault(Plant, String) and the debug
     * rebuild; plain reads through getSystemSetting do not take it.
     */
    private final Object flagSynchronizedSystemSettingsHT = new Object();

    /**
     * Used only by getSSNextVal, to load the counter setting and store it back.
     */
    private PDSystemSetting pdSystemSetting;

    private final ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");


    private static final String SPACE = " ";
    private static final String EMPTY_STRING = "";

    private ServerSessionMgr serverSessionMgr;

    /**
     * Besides the stopped-server checks, this object is also the monitor that getSSNextVal
     * synchronizes on.
     */
    private AppServer appServer;

    private DatabaseSettingsCache databaseSettingsCache;

    private ServerMgr serverMgr;


    @Override
    public Map<String, Map<String, String>> retrieveModuleLists() {

       return serverMgr.cacheModuleLists();
    }

    /**
     * Returns the same inner map object that the cache holds, not a copy. Unlike getSystemSetting,
     * an unknown plant raises an exception here instead of giving null.
     */
    @Override
    public Map<String, SystemSettingMin> getSystemSettingsList(Plant plant) throws ServerArchipelException {

        if (systemSettingsHT.containsKey(plant)) {

            return systemSettingsHT.get(plant);

        } else {

            throw new ServerArchipelException("System setting list for plant " + plant.getCode() + " not loaded !", "");
        }

    }

    @Override
    public Object getSettingValue(Plant plant, String settingName) throws ServerArchipelException {

        // Runs before any lookup, so a stopped server is reported even for settings that exist.
        appServer.checkAppServerStopped();

        // Null here covers every failure case of getSystemSetting: no plant, cache not built,
        // unknown plant or unknown setting name.
        SystemSettingMin ssMin = getSystemSetting(plant, settingName);

        if (ssMin != null) {
            return ssMin.getValue();
        }

        return null;

    }


    @Override
    public boolean isSettingUsedAsDefault(long plantID, String settingName) throws ServerArchipelException {

        appServer.checkAppServerStopped();

        // Builds a Plant carrying only the ID, so the cache lookup depends on Plant equality
        // matching on that ID.
        Plant plant = new Plant(plantID);

        SystemSettingMin ss = getSystemSetting(plant, settingName);

        if (ss != null) {
            return ss.isUsedAsDefault();
        }

        return false;

    }

    @Override
    public int isExpiredModule(String plantCode, ABSModules module) throws ServerArchipelException {


        // Any non-negative code is passed through unchanged, and every negative code collapses to
        // -1 (for example -3 becomes -1). The switches further down treat 0 as available and 1 as
        // expired.
        int result = serverMgr.checkForModuleAvailability(plantCode, module);

        if (result >= 0) {

            return result;
        }

        return -1;

    }

    public Map<String, SystemSettingMin> getSystemSettingListForPlantWithoutSession(final Plant plant) throws ServerArchipelException {

        // Hands the work to the same-named method of the manager that callInServerSession
        // supplies, so it runs inside a server session without needing a client session.
        return serverSessionMgr.callInServerSession(mgr->mgr.getSystemSettingListForPlantWithoutSession(plant));

    }


    /**
     * Returns System setting for specified System Settings list per Plant
     *
     * @param plant
     * @param settingName
     * @return System setting
     * @throws obvatia.exceptions.ServerArchipelException
     */
    private SystemSettingMin getSystemSetting(Plant plant, String settingName) throws ServerArchipelException {


        // The checks run from coarse to fine: plant, then cache, then plant entry, then setting
        // name. Each failure is logged and gives null rather than an exception, so callers must
        // treat null as not found.
        try {

            // A plant with an ID of zero or below counts the same as no plant at all.
            if ((plant == null) || (plant.getID() <= 0)) {

                ExceptionHandlerServer.addToLog(res.getString("msgErrorNoAvailablePlant"));
                // The new Exception is logged only to record a stack trace of the caller. It is
                // never thrown.
                logger.warn("", new Exception(MessageFormat.format(res.getString("msgErrorNoAvailablePlantForSS"), settingName)));

                return null;
            }

            if (systemSettingsHT == null) {

                ExceptionHandlerServer.addToLog(res.getString("msgSystem_settings_list"));
                logger.info("", new Exception(MessageFormat.format(res.getString("msgErrorSystemSettingHashMapNotBuilt"), settingName, plant.getCode())));

                return null;

            }

            if (!systemSettingsHT.containsKey(plant)) {

                ExceptionHandlerServer.addToLog(res.getString("msgSystemSeting1") + SPACE + plant.getCode());
                logger.info("", new Exception(MessageFormat.format(res.getString("msgErrorPlantNotFoundInSystemSettingMap"), settingName, plant.getCode())));

                return null;
            }

            Map<String, SystemSettingMin> systemSettingsPerPlantHT = systemSettingsHT.get(plant);

            // get can still return null if the plant entry was removed after the containsKey
            // check, for example between the remove and put in updateSystemSettingsList.
            if (systemSettingsPerPlantHT == null) {

                String message = MessageFormat.format(res.getString("msgErrorNoSystemSettingsAvailableForPlant"), plant.getCode());

                ExceptionHandlerServer.addToLog(message);
                logger.info("", new Exception(message));

                return null;
            }

            if (!systemSettingsPerPlantHT.containsKey(settingName)) {

                String message = res.getString("msgSystem_setting") + SPACE + settingName + SPACE + res.getString("msgfor_plant") + SPACE + plant.getCode() + SPACE + res.getString("msgdoesnotexist");

                ExceptionHandlerServer.addToLog(message);
                logger.info("", new Exception(message));

                return null;
            }

            return systemSettingsPerPlantHT.get(settingName);


        } catch (Exception e) {

            // Plant is checked for null again because this catch also covers failures that happen
            // before the plant was validated.
            ExceptionHandlerServer.handle(e, res.getString("msgError_getting_system1") + SPACE + settingName + SPACE + res.getString("msgfor_plant") + SPACE + (plant != null ? plant.getCode() : EMPTY_STRING));
            return null;
        }

    }

    /**
     * Replaces or adds one setting for its plant. If plant P holds {A, B}, updating B yields {A,
     * new B}, and the same inner map object is put back. If P has no entry yet, P gets a new map
     * holding only B.
     */
    @Override
    public void updateSystemSettingsList(SystemSetting ss) {

        appServer.checkAppServerStopped();

        synchronized (flagSynchronizedSystemSettingsHT) {

            Map<String, SystemSettingMin> systemSettingsHTPerPlant = new HashMap<>();

            if (systemSettingsHT.containsKey(ss.getPlant())) {

                systemSettingsHTPerPlant = systemSettingsHT.get(ss.getPlant());
                // The plant entry is missing from the outer map until the put below runs, so a
                // reader that does not take the lock may briefly see the plant as unknown.
                systemSettingsHT.remove(ss.getPlant());

            }

            if (systemSettingsHTPerPlant.containsKey(ss.getName())) {

                systemSettingsHTPerPlant.remove(ss.getName());
            }

            // The cache stores a SystemSettingMin built from the full SystemSetting together with
            // the current error log, not the SystemSetting itself.
            systemSettingsHTPerPlant.put(ss.getName(), new SystemSettingMin(ExceptionHandlerBase.getErrorLog(), ss));
            systemSettingsHT.put(ss.getPlant(), systemSettingsHTPerPlant);
        }

    }

    /**
     * Checks by setting name and specified plant if value of that setting
     * is returned by default or overwritten by user. Can throw exception if
     * setting with specified name cannot be determined
     *
     * @param plant
     * @param settingName
     * @return boolean value
     * @throws ServerArchipelException
     */
    @Override
    public boolean isSettingUsedAsDefault(Plant plant, String settingName) throws ServerArchipelException {

        // Holding the lock means this call waits for any update or debug rebuild in progress. A
        // missing setting gives false, the same as a setting that is not used as default.
        synchronized (flagSynchronizedSystemSettingsHT) {

            try {

                SystemSettingMin ssMin = getSystemSetting(plant, settingName);

                return (ssMin != null) && (ssMin.isUsedAsDefault());

            } catch (Exception e) {

                ExceptionHandlerServer.handle(e, res.getString("msgError_getting_system") + SPACE + settingName + SPACE + res.getString("msgfor_plant") + (plant != null ? plant.getCode() : EMPTY_STRING));
                return false;
            }
        }

    }

    @Override
    public void buildDebugSystemSettingsList() throws ServerArchipelException {

        logger.info("buildDebugSystemSettingsList started");
        // Does nothing but log unless ServerConfig enables importing settings for debugging.
        if (isImportedSSForDebug()) {

            try {

                File directoryForScans = new File(serverMgr.getPathForDebugSystemSettings());
                File[] listOfScanFiles = directoryForScans.listFiles();
                String fileToImportFrom = "";

                // An empty result means no matching file was found, and then the cache stays as it
                // was.
                fileToImportFrom = determineFileToImportFrom(listOfScanFiles, fileToImportFrom);

                if (!"".equals(fileToImportFrom)) {
                    Map<String, SystemSettingMin> debugSystemSettingHT = Main.getBean(SystemSettingDebugProcessing.class).importSystemSettingsPerPlantForDebug(new File(directoryForScans, fileToImportFrom).getPath());

                    // Every plant already in the cache gets its own HashMap holding all the
                    // imported entries, so the SystemSettingMin objects are shared between plants.
                    // For plants P1 and P2 and debug settings {X, Y}, both become {X, Y} and their
                    // earlier settings are dropped. Plants not yet cached get nothing.
                    if (systemSettingsHT != null)
                        synchronized (flagSynchronizedSystemSettingsHT) {
                            ConcurrentHashMap<Plant, Map<String, SystemSettingMin>> tempSysSettingHT = new ConcurrentHashMap<>();

                            for (Map.Entry<Plant, Map<String, SystemSettingMin>> entryHT : systemSettingsHT.entrySet()) {

                                HashMap<String, SystemSettingMin> tempHT = new HashMap<>();

                                for (Map.Entry<String, SystemSettingMin> entry : debugSystemSettingHT.entrySet()) {

                                    tempHT.put(entry.getKey(), entry.getValue());
                                }

                                tempSysSettingHT.put(entryHT.getKey(), tempHT);
                            }

                            // Swaps the reference, so any caller still holding the old map or its
                            // inner maps keeps the old values.
                            systemSettingsHT = tempSysSettingHT;
                        }

                }


            } catch (IOException e) {
                // Only an IOException is handled here; other exceptions from the import go to the
                // caller.
                ExceptionHandlerServer.handle(e);
            }
        }

        logger.info("buildDebugSystemSettingsList completed");
    }

    /**
     * Returns the first regular file whose name starts with DebugSystemSettings and ends with
     * .csv. File.listFiles does not promise any order, so with several such files the choice is
     * not fixed. If none match, the passed-in default comes back.
     */
    private String determineFileToImportFrom(File[] listOfScanFiles, String fileToImportFrom) {

        // listFiles() yields null when the debug directory is missing or unreadable
        if (listOfScanFiles != null && listOfScanFiles.length != 0)
            for (File scanFile : listOfScanFiles)
                if (scanFile.isFile()) {
                    String scanFileName = scanFile.getName();
                    if (scanFileName.startsWith("DebugSystemSettings") && scanFileName.endsWith(".csv")) {
                        fileToImportFrom = scanFileName;
                        break;
                    }
                }
        return fileToImportFrom;
    }

    @Override
    public List<String> exportSystemSettings(String fileName) throws ServerArchipelException {

        // Exports the current in-memory map, including any debug overrides, inside a server
        // session.
        return serverSessionMgr.callInServerSession(mgr->mgr.exportSystemSettings(systemSettingsHT, fileName));

    }

    @Override
    public boolean isImportedSSForDebug() {
        return ServerConfig.isImportSystemSettingsForDebug();
    }

    @Override
    public boolean getBooleanSettingValue(Plant plant, String settingName) throws ServerArchipelException {

        try {
            // A value of another type fails this cast. The catch below sends every exception,
            // including ones from getSettingValue, to ExceptionHandlerServer.handle and then
            // returns false.
            Boolean obj = (Boolean) getSettingValue(plant, settingName);

            if (obj == null) {
                return false;
            } else {
                return obj;
            }
        } catch (Exception ex) {

            ExceptionHandlerServer.handle(ex, settingName + " is not boolean");
            return false;
        }

    }

    @Override
    public char getCharSettingValue(Plant plant, String settingName) throws ServerArchipelException {

        try {

            // A missing setting gives a space, and a value that is not a Character is handled and
            // also gives a space.
            Character obj = (Character) getSettingValue(plant, settingName);

            if (obj == null) {
                return ' ';
            } else {
                return obj;
            }

        } catch (Exception ex) {

            ExceptionHandlerServer.handle(ex, settingName + " is not char");
            return ' ';
        }

    }

    /**
     * @param plant
     * @param settingName
     * @return int
     * @throws ServerArchipelException
     */
    @Override
    public int getIntSettingValue(Plant plant, String settingName) throws ServerArchipelException {

        try {
            // The cast accepts only an Integer, so a Long or a String value goes to the catch and
            // the method returns 0.
            Integer obj = (Integer) getSettingValue(plant, settingName);

            if (obj == null) {
                return 0;
            } else {
                return obj;
            }
        } catch (Exception ex) {

            ExceptionHandlerServer.handle(ex, settingName + " is not integer");
            return 0;
        }

    }

    /**
     * @param plant
     * @param settingName
     * @return String
     * @throws ServerArchipelException
     */
    @Override
    public String getStringSettingValue(Plant plant, String settingName) throws ServerArchipelException {

        // Nothing is caught here, so exceptions from getSettingValue reach the caller.
        // String.valueOf turns any type into text, for example an Integer 5 into "5".
        Object obj = getSettingValue(plant, settingName);

        return obj == null ? "" : String.valueOf(obj);

    }

    /**
     * @param plant
     * @param settingName
     * @return float
     * @throws ServerArchipelException
     */
    @Override
    public Float getFloatSettingValue(Plant plant, String settingName) throws ServerArchipelException {

        try {

            // Both a missing value and a failed cast fall through to the boxed 0F returned at the
            // end.
            Float obj = (Float) getSettingValue(plant, settingName);

            if (obj != null) {
                return obj;
            }

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, settingName + " is not float");
        }

        return 0F;
    }

    @Override
    public boolean isSettlementActive(Session session) throws ServerArchipelException {

        // Conversion sessions always report settlement as inactive, without reading the setting.
        if (session.isConversion())
            return false;

        try {

            // A session with no business unit throws a NullPointerException here, which is logged
            // and gives false.
            return getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SETTLEMENTACTIVE");

        } catch (Exception ex) {

            ExceptionHandlerServer.handleWithLogOnly(ex, "System setting SETTLEMENTACTIVE not found! ");

            return false;
        }

    }

    @Override
    public boolean isTaxDefinitionUS(Session session) {

        if (session.isConversion())
            return false;

        // Checks the business unit and the plant first, so a session without them gives false
        // without any logging.
        if (session.getCurrentBusinessUnit()!= null && session.getCurrentBusinessUnit().getPlant()!=null) {

            try {

                // The comparison is exact and case-sensitive. A missing setting gives an empty
                // string and therefore false.
                return "US".equals(getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "TAXDEFINITION"));

            } catch (Exception ex) {

                ExceptionHandlerServer.handleWithLogOnly(ex, "System setting TAXDEFINITION not found! ");

                return false;
            }

        }

        return false;

    }

    @Override
    public boolean getBooleanSettingValue(String settingName) throws ServerArchipelException {

        // These session-based overloads take the plant from the current session's business unit
        // without null checks. If that chain is empty, a NullPointerException is thrown before the
        // Plant overload's try block can catch it.
        return getBooleanSettingValue(ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit().getPlant(),
                settingName);
    }

    @Override
    public int getIntSettingValue(String settingName) throws ServerArchipelException {

        return getIntSettingValue(ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit().getPlant(),
                settingName);
    }

    @Override
    public String getStringSettingValue(String settingName) throws ServerArchipelException {

        return getStringSettingValue(ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit().getPlant(),
                settingName);
    }

    @Override
    public Float getFloatSettingValue(String settingName) throws ServerArchipelException {

        return getFloatSettingValue(ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit().getPlant(),
                settingName);
    }

    @Override
    public char getCharSettingValue(String settingName) throws ServerArchipelException {

        return getCharSettingValue(ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit().getPlant(),
                settingName);
    }

    @Override
    public String getModuleValue(ABSModules module) {
        try {

            // No business unit gives an empty string, and so does any failure, which is logged
            // only.
            BusinessUnit businessUnit = ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit();

            if (businessUnit == null) {
                return EMPTY_STRING;
            }

            return serverMgr.getModuleValue(businessUnit.getPlant().getCode(), module);

        } catch (Exception ex) {

            ExceptionHandlerServer.handleWithLogOnly(ex, EMPTY_STRING);
            return EMPTY_STRING;

        }

    }

    @Override
    public String getModuleValueForPlant(String plantCode, ABSModules module) {

        try {

            return serverMgr.getModuleValue(plantCode, module);

        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, EMPTY_STRING);
            return EMPTY_STRING;
        }

    }

    @Override
    public boolean hasOneOfModules(ABSModules... modules) {
        try {
            String plantCode = ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit().getPlant().getCode();
            // Code 0 means at least one module is available. Code 1 logs the modules as expired
            // and gives false, and any other code gives false with no log.
            switch (serverMgr.checkOneOfTheModulesAvailability(plantCode, modules)) {
                case 0:
                    return true;
                case 1:
                    ExceptionHandlerServer
                            .addToLogOnly("Modules " + Arrays.toString(modules) + " for plant " + plantCode + " is expired!");
                    break;
                default:
                    return false;
            }

            return false;
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, EMPTY_STRING);
            return false;
        }
    }

    @Override
    public boolean hasModuleForPlant(String plantCode, ABSModules module) {
        try {
            // Uses the same code mapping as hasOneOfModules, but for a single module and a plant
            // given by code.
            switch (serverMgr.checkForModuleAvailability(plantCode, module)) {
                case 0:
                    return true;
                case 1:
                    ExceptionHandlerServer
                            .addToLogOnly("Module " + module + " for plant " + plantCode + " is expired!");
                    break;
                default:
                    return false;
            }

            return false;
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, EMPTY_STRING);
            return false;
        }
    }

    @Override
    public boolean hasModule(ABSModules module) {
        try {
            // Differs from hasModuleForPlant only in taking the plant from the current session,
            // and it gives false when there is no business unit.
            BusinessUnit businessUnit = ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit();
            if (businessUnit == null) {
                return false;
            }

            Plant plant = businessUnit.getPlant();
            return hasModuleForPlant(plant.getCode(), module);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, EMPTY_STRING);
            return false;
        }
    }

    @Override
    public long getSSNextVal(Plant plant, String settingName, Locale locale) throws ServerArchipelException{

        // Locking on appServer serializes the read, increment and store within this server
        // process. The value is read from the database and not from the cache, and the cache is
        // not updated afterwards.
        synchronized (appServer) {

            try {

                SystemSetting ss = new SystemSetting();
                ss.setPlant(plant);
                ss.setName(settingName);

                pdSystemSetting.loadInfo(ss);


                // A value that is not numeric throws NumberFormatException, which the generic
                // catch turns into -1.
                long val = Long.parseLong(ss.getValue());
                val++;

                // With value "41" and a maximum of 100, this stores "42", commits and returns 42.
                // With value "100" it throws inside the try, so the generic catch hands the
                // exception to ExceptionHandlerServer.handle and the method returns -1.
                if (val > ss.getMaxValue()) {

                    ABSResourceBundle resServerMessages = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
                    throw new ServerArchipelException( settingName + ": " + resServerMessages.getString("msgMaxValueReached"),  settingName + ": " + resServerMessages.getString("msgMaxValueReached"));
                }

                ss.setValue(val + "");

                pdSystemSetting.store(ss);
                Transaction.commit();
                return val;

            } catch (NoDataFoundException ndfe) {

                ABSResourceBundle res1 = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
                // A missing setting is thrown again as a NoDataFoundException with a localized
                // message, keeping the original as its cause.
                throw new NoDataFoundException( settingName + SPACE + res1.getString("msgNotFound"),  settingName + SPACE + res1.getString("msgNotFound"), ndfe);
            }  catch (Exception ex) {
                ExceptionHandlerServer.handle(ex, "SSNextVAL " + settingName);
                return -1;
            }
        }

    }

    @Override
    public void setSystemSettingsHT(ConcurrentMap<Plant, Map<String, SystemSettingMin>> systemSettingsHT) {
        // Installs the map by reference and without taking the lock. Later updates change this
        // same object until the debug rebuild replaces it.
        this.systemSettingsHT = systemSettingsHT;
    }

    @Override
    public boolean checkForInternalProcessingBU(String currentPlant){
        // True only when the database uses unique garment IDs overall and the INTERNALCALC module
        // is available for the plant.
        return databaseSettingsCache.isDatabaseSettingsOverAllUniqueGarmentID() && hasModuleForPlant( currentPlant, ABSModules.INTERNALCALC);
    }

    @Override
    public SystemSettingMin getSystemSetting(String settingName) throws ServerArchipelException {
        // Takes the plant from the current session, which must have a business unit with a plant.
        return getSystemSetting(ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
    }
}
