/*
 * Answers the requests of UHF concentrators, each known by its code, through the data-layer
 * objects in its fields. A concentrator fetches its configuration, which also records where the
 * server can reach it. Multi-read scan batches are created, filled with scanned codes per sub
 * batch and handed to MultiReadScanBatchProcessing, or deleted. Reader statuses are created or
 * updated per configuration ID with the current time, and the licence check compares the plant's
 * concentrators with the number in its UHF reader module value. The two AbsTransactional writes
 * are called through Main.getBean rather than on this, so each call goes to the registered bean
 * carrying those settings.
 */
package obvatia.bl.uhf;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.scan.MultiReadScanBatchProcessing;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.scan.PDMultiReadScanBatch;
import obvatia.dal.uhf.PDUHFConcentrator;
import obvatia.dal.uhf.PDUHFReaderStatus;
import obvatia.dal.uhf.PDUHFTagFilter;
import obvatia.dto.uhf.LicenseCheckerUHFConcentratorDTO;
import obvatia.dto.uhfconcentrator.ConcentratorRequestDTO;
import obvatia.dto.uhfconcentrator.MultiReadScanBatchResponseDTO;
import obvatia.dto.uhfconcentrator.ScannedItemsDTO;
import obvatia.dto.uhfconcentrator.TagFilterListDTO;
import obvatia.dto.uhfconcentrator.UhfConcentratorConfigurationResponseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * What the UHF concentrators ask of the server: their configuration, multi-read scan batches and
 * the codes read into them, the status of unattended readers, the tag filters and whether the
 * plant's UHF licence is exceeded.
 */
@Service
public class UHFConcentratorMgr extends GenericManager {

	private PDUHFConcentrator pdUHFConcentrator;
	private PDUHFReaderStatus pdUHFReaderStatus;
	private PDUHFTagFilter pdUHFTagFilter;
	private PDMultiReadScanBatch pdMultiReadScanBatch;
	/**
	 * Processes a sub batch once its codes are stored; registerScannedItems is its caller here.
	 */
	private MultiReadScanBatchProcessing multiReadScanBatchProcessing;
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	/**
	 * The concentrator with this code; a ServerArchipelException names an unknown code.
	 */
	private UHFConcentrator getConcentratorForCode(String code) throws ServerArchipelException {
		// Matches on the concentrator code, joined with AND.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("UHFConcentrator.code", 1, code, SelectionCriteria.AND);
		List<UHFConcentrator> concentrators = pdUHFConcentrator.getCollection(sc);
		// A null result and an empty one both mean an unknown code, so callers never get a null
		// concentrator.
		if (concentrators == null || concentrators.isEmpty()) {
			throw new ServerArchipelException("Unknown UHF concentrator: " + code);
		}
		// If several concentrators share the code, only the first returned is used.
		return concentrators.get(0);
	}

	/**
	 * The concentrator's configuration. The host name and port it sends (when given) are stored
	 * (committed apart from the read), so the server can reach it.
	 */
	public UhfConcentratorConfigurationResponseDTO getUhfConcentratorConfiguration(ConcentratorRequestDTO req) throws ServerArchipelException {
		UHFConcentrator concentrator = getConcentratorForCode(req.getCode());
		// Only a non-empty host name triggers the update, and the port goes with it even when
		// zero. A request without a host name leaves the stored address as it was.
		if (req.getHostName() != null && !req.getHostName().isEmpty()) {
			// Runs in its own committed transaction, so the stored address persists even if
			// building the reader list below throws.
			Main.getBean(UHFConcentratorMgr.class).updateHostNameAndPort(concentrator.getCode(), req.getHostName(), req.getHttpPortNumber());
		}
		UhfConcentratorConfigurationResponseDTO ret = new UhfConcentratorConfigurationResponseDTO();
		ret.setCode(concentrator.getCode());
		ret.setDescription(concentrator.getDescription());
		// The concentrator must have a plant, since its code is read without a null check.
		ret.setPlantCode(concentrator.getPlant().getCode());
		// Builds one ReaderDTO per workstation reader returned for this concentrator's ID. Each
		// workstation needs both unattended transaction types, and each link needs a reader
		// configuration, since all of them are dereferenced.
		for (WorkstationUHFReader reader : pdUHFConcentrator.getWorkstationsInUseByUHFConcentrator(concentrator.getID())) {
			UhfConcentratorConfigurationResponseDTO.ReaderDTO readerDTO = new UhfConcentratorConfigurationResponseDTO.ReaderDTO();
			readerDTO.setWorkstationID(reader.getWorkstation().getID());
			readerDTO.setWorkstationCode(reader.getWorkstation().getCode());
			readerDTO.setWorkstationDescription(reader.getWorkstation().getDescription());
			readerDTO.setUnattendedScanTransactionType(reader.getWorkstation().getUnattendedScanTransactType().getFactoryDescription());
			readerDTO.setUnattendedKntScanTransactionType(reader.getWorkstation().getUnattendedScanTransactTypeKnt().getFactoryDescription());
			readerDTO.setIpAddress(reader.getUhfReaderConfiguration().getIpAddress());
			readerDTO.setPortNumber(reader.getUhfReaderConfiguration().getPortNumber());
			ret.getReaders().add(readerDTO);
		}
		return ret;
	}

	/**
	 * Commits in a new transaction of its own, apart from the caller's.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void updateHostNameAndPort(String code, String hostName, int httpPortNumber) throws ServerArchipelException {
		pdUHFConcentrator.updateHostNameAndPort(code, hostName, httpPortNumber);
	}

	public MultiReadScanBatchResponseDTO createMultiReadScanBatch(MultiReadScanBatch multiReadScanBatch) throws ServerArchipelException {
		// The ID is cleared to 0 before create, so whatever ID arrived with the batch is not
		// passed on.
		multiReadScanBatch.setID(0);
		return new MultiReadScanBatchResponseDTO(pdMultiReadScanBatch.create(multiReadScanBatch));
	}

	/**
	 * The batch goes with the codes read into it.
	 */
	public void deleteMultiReadScanBatch(long multiReadScanBatchID) throws ServerArchipelException {
		pdMultiReadScanBatch.remove(multiReadScanBatchID);
	}

	/**
	 * The codes read are stored in the batch (committed), then the unattended multi-read procedure
	 * processes the sub batch.
	 */
	public void registerScannedItems(ScannedItemsDTO items) throws ServerArchipelException {
		// Storing comes first and commits on its own, so a failure in the processing below does
		// not undo the stored codes.
		Main.getBean(UHFConcentratorMgr.class).storeScannedItems(items);
		multiReadScanBatchProcessing.doMultiReadProcedureUnattended(items.getMultiReadScanBatchID(), items.getSubBatchNumber());
	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void storeScannedItems(ScannedItemsDTO items) throws ServerArchipelException {
		// loadInfo gets a fresh object holding only the batch ID, and that object is not used
		// again. The codes are added by batch ID and sub batch number.
		pdMultiReadScanBatch.loadInfo(new MultiReadScanBatch(items.getMultiReadScanBatchID()));
		pdMultiReadScanBatch.addScannedCodes(items.getMultiReadScanBatchID(), items.getSubBatchNumber(), items.getIdCodes());
	}

	/**
	 * Each reader gets the status, seen now.
	 */
	public void updateStatusForUnattendedUhfReaderConfigurationList(List<Long> uhfReaderConfigurationIDs, int status)
			throws ServerArchipelException {
		// Each ID is handled on its own, so an empty list does nothing.
		for (Long uhfReaderConfigurationID : uhfReaderConfigurationIDs) {
			UHFReaderStatus readerStatus = pdUHFReaderStatus.findUHFReaderStatus(uhfReaderConfigurationID);
			// With no stored status, a new one is built with the configuration ID as its own ID,
			// so a status and its reader configuration share an ID.
			boolean create = readerStatus == null;
			if (create) {
				readerStatus = new UHFReaderStatus(uhfReaderConfigurationID);
			}
			readerStatus.setStatus(status);
			// Each reader in the call takes its own LocalDateTime.now() in the server's default
			// time zone, so readers in one call can get slightly different times.
			readerStatus.setTimeStampLastSeen(Timestamp.valueOf(LocalDateTime.now()));
			// create inserts the new status; store updates the one found.
			if (create) {
				pdUHFReaderStatus.create(readerStatus);
			} else {
				pdUHFReaderStatus.store(readerStatus);
			}
		}
	}

	public TagFilterListDTO getUhfTagFilterList() throws ServerArchipelException {
		// No condition is added, so the list is not narrowed to a concentrator or plant.
		return new TagFilterListDTO(pdUHFTagFilter.getCollection(new SelectionCriteria()));
	}

	/**
	 * The UHF workstations of the concentrator's plant against the number its UHF reader licence
	 * allows (none without a licence).
	 */
	public LicenseCheckerUHFConcentratorDTO getConcentratorLicenseExceedingInfo(String code) throws ServerArchipelException {
		UHFConcentrator concentrator = getConcentratorForCode(code);
		String plantCode = concentrator.getPlant().getCode();
		// The licensed count stays 0 unless the plant has the UHF reader module and its trimmed
		// value is all digits. For example, " 5 " gives 5, while "5a" or a missing value gives 0.
		// A digit string too large for an int makes parseInt throw NumberFormatException.
		int licensed = 0;
		String moduleValue = systemSettingsAndModulesMgr.getModuleValueForPlant(plantCode, ABSModules.UHFREADER);
		if (systemSettingsAndModulesMgr.hasModuleForPlant(plantCode, ABSModules.UHFREADER) && moduleValue != null
				&& moduleValue.trim().matches("\\d+")) {
			licensed = Integer.parseInt(moduleValue.trim());
		}
		// Counts the concentrators on the plant by plant code, to compare with the licensed
		// number.
		int inUse = pdUHFConcentrator.getNumberOfConcentratorOnPlant(plantCode);
		LicenseCheckerUHFConcentratorDTO ret = new LicenseCheckerUHFConcentratorDTO();
		ret.setNumberOfLicenses(licensed);
		ret.setNumberInUse(inUse);
		// The comparison is strict: with 3 licensed, 3 in use is within the licence and 4 exceeds
		// it. With no licence, any concentrator in use exceeds it.
		ret.setLicenseExceeded(inUse > licensed);
		return ret;
	}
}
