/*
 * Loads system settings for one batch of plants and publishes them. Several instances can share
 * the same concurrent map and latch, each working through its own plant list. Each plant's
 * settings are filled in a server session and added to the shared map only if non-empty. The whole
 * shared map is then handed to the settings manager. The latch is counted down in every case, so
 * whoever waits on it is released even when loading fails.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskSystemSetting implements Runnable {

    private static final Logger logger = LogManager.getLogger();
    private List<Plant> plantList;
    private ConcurrentMap<Plant, Map<String, SystemSettingMin>> systemSettingsAllPlantsMap;
    private CountDownLatch latch;

    public TaskSystemSetting(List<Plant> plantList, ConcurrentMap<Plant, Map<String, SystemSettingMin>> systemSettingsAllPlantsMap, CountDownLatch latch) {
        this.plantList = plantList;
        this.systemSettingsAllPlantsMap = systemSettingsAllPlantsMap;
        this.latch = latch;
    }

    @Override
    public void run() {

        String threadName = Thread.currentThread().getName();
        final SystemSettingsAndModulesMgr systemSettingsAndModulesMgr = Main.getBean(SystemSettingsAndModulesMgr.class);
        final ServerSessionMgr serverSessionMgr = Main.getBean(ServerSessionMgr.class);

        logger.info("Thread {} started", threadName);

        try {
            for (Plant plant : plantList) {
                logger.info("Retrieving SystemSettings for plant {}", plant.getCode());
                Map<String, SystemSettingMin> systemSettingMinMapForPlant = new HashMap<>();
                
                // A fresh map is created for each plant and filled in its own session call.
                serverSessionMgr.runInServerSession(session ->
                        session.fillSystemSettingMinMapForPlant(systemSettingMinMapForPlant, plant)
                );

                // A plant with no settings is left out of the shared map instead of being stored
                // with an empty map.
                if (!systemSettingMinMapForPlant.values().isEmpty()) {
                    systemSettingsAllPlantsMap.put(plant, systemSettingMinMapForPlant);
                }
            }
            // The call passes the whole shared map, which can include plants already added by
            // other tasks. If any plant in this batch throws, this call is skipped and the
            // remaining plants of the batch are not loaded.
            systemSettingsAndModulesMgr.setSystemSettingsHT(systemSettingsAllPlantsMap);
            logger.info("Thread {} completed", threadName);
        } catch (ServerArchipelException e) {
            logger.error("", e);
        } finally {
            logger.info("latch.countDown() started");
            latch.countDown();
            logger.info("latch.countDown() completed");
        }
    }
}
