/*
 * Handles the REST operations on districts and on their links to plants. Reads go straight to
 * pdDistrictRest, and the plant district link records are returned as they come. Each add, modify
 * and delete first checks request fields locally: district code present and at most 6 characters,
 * description at most 30, plant code present and at most 6, and employee number present. It then
 * resolves entities through restServicesCommonMethods and persists through pdDistrict or
 * pdDistrictPlant. Success returns a GatewayResponseDTO with error code "OK"; a failed check
 * throws a REST exception that carries a message code.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.delivery.District;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Plant;
import obvatia.dal.delivery.PDDistrict;
import obvatia.dal.plant.PDDistrictPlant;
import obvatia.dal.rest.PDDistrictRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.DistrictDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.PlantDistrictDTO;
import obvatia.rest.gateway.dtos.PlantDistrictReponseDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestConflictException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.stereotype.Service;

/**
 * Contain business logic for REST action for district
 */
@Service
public class DistrictRestService extends GenericService {

    private PDDistrictRest pdDistrictRest;

    private PDDistrict pdDistrict;

    private PDDistrictPlant pdDistrictPlant;

    /**
     * Shared lookup helper that turns request codes and numbers into loaded domain objects;
     * callers judge existence by the returned object's ID.
     */
    private RestServicesCommonMethods restServicesCommonMethods;

    /**
     * 
     * @param paginationRequestParam
     * @throws ServerArchipelException
     */
    public PaginableList<DistrictDTO> getDistricts(PaginationRequestParamDTO paginationRequestParam) throws ServerArchipelException {
        // Passes null where getDistrict passes a district code, so the result depends only on the
        // pagination parameters.
        return pdDistrictRest.getDistricts(paginationRequestParam, null);
    }

    /**
     * 
     * @param districtCode
     * @return the district, or null if none found
     * @throws ServerArchipelException
     */
    public DistrictDTO getDistrict(String districtCode) throws ServerArchipelException {
        // Builds a fixed pagination request from 0L, a constant timestamp and 1, with the district
        // code as the filter, then takes the first element of whatever comes back.
        PaginableList<DistrictDTO> districts =
                pdDistrictRest.getDistricts(new PaginationRequestParamDTO(0L, Timestamp.valueOf(LocalDateTime.parse("1970-01-01T01:00:00.000")),
                                                                          1),
                                            districtCode);
        // A null list, a null resource list and an empty resource list all lead to a null return.
        if (districts != null && districts.getResourceList() != null && !districts.getResourceList().isEmpty()) {
            return districts.getResourceList().get(0);
        } else {
            return null;
        }
    }

    /**
     * 
     * @param paginationRequestParam
     * @param districtCode
     * @param plantCode
     * @throws ServerArchipelException
     */
    public PaginableList<PlantDistrictReponseDTO> getPlantDistricts(PaginationRequestParamDTO paginationRequestParam, String districtCode,
                                                                    String plantCode) throws ServerArchipelException {
        return pdDistrictRest.getPlantDistricts(paginationRequestParam, districtCode, plantCode);
    }

    /**
     * Add district
     * 
     * @param districtRequest
     * @throws ServerArchipelException
     * @throws RestWebServicesException
     */
    public GatewayResponseDTO addDistrict(DistrictDTO districtRequest) throws ServerArchipelException, RestWebServicesException {
        // Field checks run before any lookup, so a null code fails with DST002 without touching
        // the lookup helper.
        validateRequestDistrict(districtRequest.getCode(), districtRequest.getDescription());
        District district = restServicesCommonMethods.validateDistrict(districtRequest.getCode(), false);
        // The lookup returns a district object even when nothing matches; an ID above 0 means the
        // code is already taken, so the request is a conflict.
        if (district.getID() > 0) {
            throw new RestConflictException("DST001");
        } else {
            district.setCode(districtRequest.getCode());
            // Description falls back to the code: a request with code "N12" and no description
            // stores "N12" as the description.
            district.setDescription((districtRequest.getDescription() != null) ? districtRequest.getDescription() : districtRequest.getCode());
            pdDistrict.create(district);

            GatewayResponseDTO response = new GatewayResponseDTO();
            response.setErrorCode("OK");
            return response;
        }
    }

    /**
     * Modify district's description
     * 
     * @param districtRequest
     * @throws ServerArchipelException
     * @throws RestWebServicesException
     */
    public GatewayResponseDTO modifyDistrict(DistrictDTO districtRequest) throws ServerArchipelException, RestWebServicesException {
        validateRequestDistrict(districtRequest.getCode(), districtRequest.getDescription());
        District district = restServicesCommonMethods.validateDistrict(districtRequest.getCode(), true);
        // An ID of 0 or less means no district with this code, so there is nothing to modify.
        if (district.getID() <= 0) {
            throw new RestPreconditionFailedException("DST003");
        } else {
            // With no description the district is not stored, yet the call still returns "OK".
            if (districtRequest.getDescription() != null) {
                district.setDescription(districtRequest.getDescription());
                pdDistrict.store(district);
            }

            GatewayResponseDTO response = new GatewayResponseDTO();
            response.setErrorCode("OK");
            return response;
        }
    }

    /**
     * 
     * @param districtCode
     * @param districtDescription
     * @throws RestBadRequestException
     */
    private void validateRequestDistrict(String districtCode, String districtDescription) throws RestBadRequestException {
        // The code is checked before the description, so a request with both a null code and a
        // 40-character description reports DST002.
        validateDistrictCodeRequest(districtCode);

        // validate district description
        if (districtDescription != null && districtDescription.length() > 30) {
            throw new RestBadRequestException("DST005");
        }
    }

    /**
     * 
     * @param districtCode
     * @throws RestBadRequestException
     */
    private void validateDistrictCodeRequest(String districtCode) throws RestBadRequestException {
        // validate district code
        if (districtCode == null) {
            // A null code is rejected first, so the length check below never sees null.
            throw new RestBadRequestException("DST002");
        } else if (districtCode.length() > 6) {
            // The limit is inclusive: "ABCDEF" (6) passes and "ABCDEFG" (7) fails with DST004.
            throw new RestBadRequestException("DST004");
        }
    }

    /**
     * Delete the district plants of a given district code that are not used
     * for a route, and the district itself if it is not assigned to a route
     * 
     * @param code
     * @throws RestWebServicesException
     * @throws ServerArchipelException
     */
    public GatewayResponseDTO deleteDistrict(String code) throws RestWebServicesException, ServerArchipelException {
        // Only null is rejected here before the lookup; unlike the add and modify paths, this path
        // makes no length check.
        if (code == null) {
            throw new RestBadRequestException("DST002");
        }
        District district = restServicesCommonMethods.validateDistrict(code, false);
        if (district.getID() <= 0) {
            throw new RestPreconditionFailedException("DST003");
        } else {
            // Links that are not used for a route are removed first. The district is removed only
            // if it is not assigned to a route, and "OK" is returned in both cases.
            pdDistrictPlant.removeAllDistrictPlantsForDistrictIDNotUsedForRoute(district.getID());
            if (!pdDistrict.isDistrictAssigntToARoute(district.getID())) {
                pdDistrict.remove(district.getID());
            }

            GatewayResponseDTO response = new GatewayResponseDTO();
            response.setErrorCode("OK");
            return response;
        }
    }

    /**
     * Add plant district
     * 
     * @param request
     * @throws RestWebServicesException
     * @throws ServerArchipelException
     */
    public GatewayResponseDTO addPlantDistrict(PlantDistrictDTO request) throws RestWebServicesException, ServerArchipelException {
        // Checks run in order: district code, then plant code, then employee number. The first
        // failure decides the error code.
        validateDistrictCodeRequest(request.getDistrictCode());
        validateRequestPlantDistrict(request);

        District district = restServicesCommonMethods.validateDistrict(request.getDistrictCode(), false);
        Plant plant = restServicesCommonMethods.validatePlant(request.getPlantCode(), false);
        // Here -1 is the not-found marker; any ID above -1 means the district already has a link
        // to this plant, which reuses conflict code DST001.
        DistrictPlant districtPlant = restServicesCommonMethods.validateDistrictPlant(district.getID(), plant.getID());
        if (districtPlant.getID() > -1) {
            throw new RestConflictException("DST001");
        } else {
            // The new link is built from the district ID, with the plant resolved from the request
            // code and the employee resolved against that plant's ID.
            districtPlant = new DistrictPlant(district.getID());
            districtPlant.setPlant(restServicesCommonMethods.validatePlant(request.getPlantCode(), false));
            districtPlant.setEmployee(restServicesCommonMethods.validateEmployee(request.getEmployeeNumber(), plant.getID(), true));

            pdDistrictPlant.create(districtPlant);

            GatewayResponseDTO response = new GatewayResponseDTO();
            response.setErrorCode("OK");
            return response;
        }
    }

    /**
     * Modify plant district
     * 
     * @param request
     * @throws RestWebServicesException
     * @throws ServerArchipelException
     */
    public GatewayResponseDTO modifyPlantDistrict(PlantDistrictDTO request) throws RestWebServicesException, ServerArchipelException {
        validateDistrictCodeRequest(request.getDistrictCode());
        validateRequestPlantDistrict(request);

        District district = restServicesCommonMethods.validateDistrict(request.getDistrictCode(), false);
        Plant plant = restServicesCommonMethods.validatePlant(request.getPlantCode(), false);
        DistrictPlant districtPlant = restServicesCommonMethods.validateDistrictPlant(district.getID(), plant.getID());
        // Without an existing link nothing is modified; with one, only the employee is replaced
        // and stored.
        if (districtPlant.getID() == -1) {
            throw new RestPreconditionFailedException("DST003");
        } else {
            districtPlant.setEmployee(restServicesCommonMethods.validateEmployee(request.getEmployeeNumber(), plant.getID(), true));

            pdDistrictPlant.store(districtPlant);

            GatewayResponseDTO response = new GatewayResponseDTO();
            response.setErrorCode("OK");
            return response;
        }
    }

    /**
     * 
     * @param request
     * @throws RestBadRequestException
     */
    private void validateRequestPlantDistrict(PlantDistrictDTO request) throws RestBadRequestException {
        validateRequestPlantCode(request.getPlantCode());

        // The employee number is required for both add and modify of a plant district, since each
        // of them resolves an employee.
        if (request.getEmployeeNumber() == null) {
            throw new RestBadRequestException("EMP008");
        }
    }

    /**
     * 
     * @param plantCode
     * @throws RestBadRequestException
     */
    private void validateRequestPlantCode(String plantCode) throws RestBadRequestException {
        if (plantCode == null) {
            // A null plant code is reported with SYS006, while an overlong one is reported with
            // DST006.
            throw new RestBadRequestException("SYS006");
        } else if (plantCode.length() > 6) {
            // The same 6-character inclusive limit applies as for district codes: 7 characters
            // fail.
            throw new RestBadRequestException("DST006");
        }
    }

    /**
     * Delete the district plant of a given plant code and district code if it
     * is not used for a route
     * 
     * @param plantCode
     * @param districtCode
     * @throws RestWebServicesException
     * @throws ServerArchipelException
     */
    public GatewayResponseDTO deletePlantDistrict(String plantCode, String districtCode) throws RestWebServicesException, ServerArchipelException {
        validateRequestPlantCode(plantCode);
        validateDistrictCodeRequest(districtCode);

        District district = restServicesCommonMethods.validateDistrict(districtCode, false);
        if (district.getID() <= 0) {
            throw new RestPreconditionFailedException("DST003");
        } else {
            // The plant is resolved only after the district is found, and "OK" is returned once
            // the removal call completes.
            Plant plant = restServicesCommonMethods.validatePlant(plantCode, true);
            pdDistrictPlant.removeDistrictPlantNotUsedForRoute(district.getID(), plant.getID());

            GatewayResponseDTO response = new GatewayResponseDTO();
            response.setErrorCode("OK");
            return response;
        }
    }
}
