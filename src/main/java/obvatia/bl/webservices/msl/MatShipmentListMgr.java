/*
 * Exposes the shipment-list operations (login, configuration, adding, reading, scanning and
 * receiving carry units, saving, completing, deleting and closing lists, printing info) by passing
 * each request straight to mslService and returning its response unchanged. The class-level
 * @AbsTransactional covers every call. Nine methods also carry @AbsTransactional(doCommit = true),
 * while login and the get and load methods keep only the class-level setting. No method adds
 * checks, mapping or error handling, so a ServerArchipelException from the service reaches the
 * caller as is.
 */
package obvatia.bl.webservices.msl;

import obvatia.bl.webservices.rest.RestApiMgr;
import obvatia.dal.AbsTransactional;
import obvatia.dto.msl.reponse.AddShipmentListMatResponseDTO;
import obvatia.dto.msl.reponse.MSLBasicResponseDTO;
import obvatia.dto.msl.reponse.MSLBusinessUnitsAndStockroomsReponseDTO;
import obvatia.dto.msl.reponse.MSLConfigurationResponseDTO;
import obvatia.dto.msl.reponse.MSLLoginResponseDTO;
import obvatia.dto.msl.reponse.MSLPrintingInfoResponseDTO;
import obvatia.dto.msl.reponse.MatShipmentListReceiveDataResponseDTO;
import obvatia.dto.msl.reponse.MatShipmentListResponseDTO;
import obvatia.dto.msl.reponse.MslMatCarryUnitContentsResponseDTO;
import obvatia.dto.msl.reponse.ReceiveMatCarryUnitsResponseDTO;
import obvatia.dto.msl.reponse.ReceiveOneByOneScanMatCarryUnitResponseDTO;
import obvatia.dto.msl.reponse.SaveMatShipmentListResponseDTO;
import obvatia.dto.msl.reponse.ScanMatCarryUnitResponseDTO;
import obvatia.dto.msl.reponse.ShipmentListMatResponseDTO;
import obvatia.dto.msl.request.AddShipmentListMatRequestDTO;
import obvatia.dto.msl.request.CloseShipmentListDTO;
import obvatia.dto.msl.request.CompleteShipmentListRequestDTO;
import obvatia.dto.msl.request.DeleteMatShipmentListRequestDTO;
import obvatia.dto.msl.request.MSLConfigurationRequestDTO;
import obvatia.dto.msl.request.MSLLoginRequestDTO;
import obvatia.dto.msl.request.MSLMatForCarryUnitContentRequestDTO;
import obvatia.dto.msl.request.MSLPrintingInfoRequestDTO;
import obvatia.dto.msl.request.MatShipmentListReceiveDataRequestDTO;
import obvatia.dto.msl.request.MatShipmentListRequestDTO;
import obvatia.dto.msl.request.ReceiveMatCarryUnitsRequestDTO;
import obvatia.dto.msl.request.ReceiveOneByOneScanMatCarryUnitRequestDTO;
import obvatia.dto.msl.request.SaveMatShipmentListRequestDTO;
import obvatia.dto.msl.request.ScanMatCarryUnitRequestDTO;
import obvatia.dto.msl.request.ShipmentListMatRequestDTO;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean behind a class-based (CGLIB) proxy, so the annotation-driven
 * behaviour also applies when callers inject the concrete class rather than the interface.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class MatShipmentListMgr extends RestApiMgr implements IMatShippmentListMgr {

    /**
     * Single delegate for every operation; requests, including null ones, reach it without any
     * check here, and its results are returned as they are.
     */
    private MatShipmentListService mslService;

    @Override
    public MSLLoginResponseDTO login(MSLLoginRequestDTO mslLoginRequestDTO) throws ServerArchipelException {
        return mslService.login(mslLoginRequestDTO);
    }

    /**
     * Adds doCommit = true on top of the class-level annotation; the same marker appears on
     * addMatShipmentList, scanMatCarryUnit, saveMatShipmentList, both receive methods, complete,
     * delete and close.
     */
    @AbsTransactional(doCommit = true)
    @Override
    public MSLConfigurationResponseDTO saveConfiguration(MSLConfigurationRequestDTO configurationRequestDTO) throws ServerArchipelException {
        return  mslService.saveConfiguration(configurationRequestDTO);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public AddShipmentListMatResponseDTO addMatShipmentList(AddShipmentListMatRequestDTO addShipmentListMatDTO) throws ServerArchipelException {
        return mslService.addMatShipmentList(addShipmentListMatDTO);
    }

    @Override
    public MatShipmentListResponseDTO getMatShipmentList(MatShipmentListRequestDTO mslRequestDTO) throws ServerArchipelException {
        return mslService.getMatShipmentList(mslRequestDTO);
    }

    /**
     * Only operation without a request argument, so its result cannot depend on caller-supplied
     * filters.
     */
    @Override
    public MSLBusinessUnitsAndStockroomsReponseDTO loadBusinessUnitsAndStockrooms() throws ServerArchipelException {
        return mslService.loadBusinessUnitsAndStockrooms();
    }

    /**
     * Scanning a carry unit is marked to commit like the save operations, unlike the load and get
     * calls around it.
     */
    @AbsTransactional(doCommit = true)
    @Override
    public ScanMatCarryUnitResponseDTO scanMatCarryUnit(ScanMatCarryUnitRequestDTO request) throws ServerArchipelException {
        return mslService.scanMatCarryUnit(request);
    }

    @Override
    public MslMatCarryUnitContentsResponseDTO loadMatCarryUnitContents(MSLMatForCarryUnitContentRequestDTO mslRequestDTO) throws ServerArchipelException {
        return mslService.loadMatCarryUnitContents(mslRequestDTO);
    }

    @Override
    public ShipmentListMatResponseDTO getMatShipmentListByID(ShipmentListMatRequestDTO request) throws ServerArchipelException {
        return mslService.getMatShipmentListByID(request);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public SaveMatShipmentListResponseDTO saveMatShipmentList(SaveMatShipmentListRequestDTO request) throws ServerArchipelException {
        return mslService.saveMatShipmentList(request);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public ReceiveMatCarryUnitsResponseDTO receiveAllMatCarryUnits(ReceiveMatCarryUnitsRequestDTO request) throws ServerArchipelException {
        return mslService.receiveAllMatCarryUnits(request);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public MSLBasicResponseDTO completeMatShipmentList(CompleteShipmentListRequestDTO request) throws ServerArchipelException {
        return mslService.completeMatShipmentList(request);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public MSLBasicResponseDTO deleteMatShipmentList(DeleteMatShipmentListRequestDTO request) throws ServerArchipelException {
        return mslService.deleteMatShipmentList(request);
    }

    /**
     * Takes a single scanned carry unit, unlike receiveAllMatCarryUnits above; both are marked to
     * commit.
     */
    @AbsTransactional(doCommit = true)
    @Override
    public ReceiveOneByOneScanMatCarryUnitResponseDTO receiveScanMatCarryUnit(ReceiveOneByOneScanMatCarryUnitRequestDTO request) throws ServerArchipelException {
        return mslService.receiveScanMatCarryUnit(request);
    }

    /**
     * Read path with no doCommit marker, like getPrintingInfo below.
     */
    @Override
    public MatShipmentListReceiveDataResponseDTO getMatShipmentListReceiveData(MatShipmentListReceiveDataRequestDTO request) throws ServerArchipelException {
        return mslService.getMatShipmentListReceiveData(request);
    }

    @Override
    public MSLPrintingInfoResponseDTO getPrintingInfo(MSLPrintingInfoRequestDTO request) throws ServerArchipelException {
        return mslService.getPrintingInfo(request);
    }

    @AbsTransactional(doCommit = true)
    @Override
    public MSLBasicResponseDTO closeShipmentList(CloseShipmentListDTO request) throws ServerArchipelException {
        return mslService.closeShipmentList(request);
    }
}
