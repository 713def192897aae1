package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.billing.ProcessERPImportUntaxedInvoices;
import obvatia.bl.billing.ProcessFillRouteStatusControl;
import obvatia.bl.billing.ProcessGenerateRouteControls;
import obvatia.bl.delivery.PDSImportScheduledProcess;
import obvatia.bl.garment.ProcessGarmentDispenserImport;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.scan.RemoveDuplicateFlag;
import obvatia.bl.session.TaskScheduledProcess;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The processes the scheduled-process runner starts, by PROCESS_ID (the PROCESS rows name them):
 * a processor bean gets validateSettings and then execute with a log the runner opens; an older
 * process is called at its own entry. Each process is registered with one line below.
 */
public final class ScheduledProcesses {

	/**
	 * What the runner calls for a plant process.
	 */
	@FunctionalInterface
	public interface ProcessEntry {
		void run(PlantProcess plantProcess) throws Exception;
	}

	/**
	 * A concurrent map, so register can be called after class loading while the runner looks
	 * entries up. It accepts no null ID or entry.
	 */
	private static final Map<Long, ProcessEntry> PROCESSES = new ConcurrentHashMap<>();

	static {
		// 161 and 177 run the same processor. Registering an ID again replaces the earlier entry.
		processor(161, ProcessAutomaticSettlement.class);
		processor(177, ProcessAutomaticSettlement.class);
		processor(172, ProcessTeleserviceImportContact.class);
		processor(101, ProcessBillingMethod6Recalculation.class);
		processor(102, ProcessCleanUpLostItemsFlags.class);
		processor(103, ProcessVertexAddressCleaning.class);
		processor(104, ProcessWearerInventoryControlEnforce.class);
		processor(105, ProcessWearerInventoryControlRag.class);
		processor(106, ProcessERPImportUntaxedInvoices.class);
		processor(107, ProcessGenerateRouteControls.class);
		register(108, pp -> Main.getBean(ProcessCleanUpLogs.class).run(pp));
		register(109, pp -> Main.getBean(ProcessCleanUpHistInvData.class).run(pp));
		register(110, pp -> Main.getBean(ProcessWearerInventoryMovement.class).doProcess(pp));
		register(111, pp -> Main.getBean(ProcessFillRouteStatusControl.class).callFillRouteStatusControl(pp));
		// initialize must run before importPDS, on the same bean instance.
		register(120, pp -> { PDSImportScheduledProcess pds = Main.getBean(PDSImportScheduledProcess.class); pds.initialize(pp); pds.importPDS(); });
		processor(130, RemoveDuplicateFlag.class);
		processor(131, ProcessGarmentDispenserImport.class);
	}

	private ScheduledProcesses() {
	}

	/**
	 * Registers the process called at its own entry for the PROCESS_ID.
	 */
	public static void register(long processID, ProcessEntry entry) {
		PROCESSES.put(processID, entry);
	}

	/**
	 * Registers the processor bean for the PROCESS_ID.
	 */
	public static void processor(long processID, Class<? extends IScheduledProcessProcessor> processorClass) {
		// The bean is fetched each time the process runs, not at registration, so the static block
		// does not need beans to be available.
		register(processID, pp -> TaskScheduledProcess.runProcessor(Main.getBean(processorClass), pp));
	}

	/**
	 * The entry registered for the PROCESS_ID, or null.
	 */
	public static ProcessEntry getProcessEntry(long processID) {
		// Returns null for an ID nobody registered, which the caller has to handle.
		return PROCESSES.get(processID);
	}
}
