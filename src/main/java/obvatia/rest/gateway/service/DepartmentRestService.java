package obvatia.rest.gateway.service;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PDDepartment;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.dal.rest.PDDepartmentRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.AddModifyDepartmentRequestDTO;
import obvatia.rest.gateway.dtos.DepartmentInfoRequestDTO;
import obvatia.rest.gateway.dtos.DepartmentInfoResponseDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSDateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Contain Business logic for Get Department for Customer
 * 
 */
@Service
public class DepartmentRestService extends GenericService {

    private PDCustomer pdCustomer;
    private PDDepartmentRest pdDepartmentRest;
    private PDDepartment pdDepartment;
    private PDBusinessUnit pdBusinessUnit;
    private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
    private RestServicesCommonMethods servicesUtils;

    /**
     * Get list of departments for Customer
     */
    public PaginableList<DepartmentInfoResponseDTO> getDepartmentsForCustomer(PaginationRequestParamDTO paginationRequestParam,
                                                                              DepartmentInfoRequestDTO request)
            throws RestWebServicesException, ServerArchipelException {

        List<DepartmentInfoResponseDTO> departmentDTOList = new ArrayList<>();
        PaginableList<DepartmentInfoResponseDTO> paginableList = null;
        DepartmentInfoResponseDTO errorCodeResponse = new DepartmentInfoResponseDTO();

        Customer customer = servicesUtils.retrieveCustomerFromRequest(request.getCustomerNumber());
        request.setVerifiedCustomer(customer);

        paginableList = pdDepartmentRest.getDepartmentList(paginationRequestParam, request);

        if (paginableList == null || paginableList.getResourceList() == null || paginableList.getResourceList().isEmpty()) {
            errorCodeResponse.setErrorCode("OK");
            departmentDTOList.add(errorCodeResponse);
        }

        // An empty result is answered with a single DTO whose error code is "OK" and a total of 0,
        // so callers always get a body rather than an empty list.
        return departmentDTOList.isEmpty() ? paginableList : new PaginableList<DepartmentInfoResponseDTO>(departmentDTOList, 0L, null);
    }

    /**
     * Add new department for customer. If department already exists, exception
     * will be raised
     */
    public GatewayResponseDTO addDepartment(AddModifyDepartmentRequestDTO request) throws RestWebServicesException, ServerArchipelException {

        GatewayResponseDTO response = new GatewayResponseDTO();

        // Validate customer
        Customer customer = servicesUtils.retrieveCustomerFromRequest(request.getCustomerNumber());

        // Validate number
        if (request.getDepartmentNumber() == null) {
            throw new RestBadRequestException("CUS003");
        }

        // Validate department
        Department department = servicesUtils.retrieveDepartmentFromRequest(request.getDepartmentNumber().longValue(), customer.getID(), true);

        // The lookup with the create flag returns a department with ID -1 when none exists; any
        // other ID means the number is already used for this customer.
        if (department.getID() != -1) {
            throw new RestPreconditionFailedException("CUS084");
        }

        if (request.getDescription() == null || request.getDescription().isEmpty()) {
            throw new RestPreconditionFailedException("ABS010", " <description> !");
        } else {
            department.setCustomer(customer);
            department.setNumber(request.getDepartmentNumber());
            department.setDescription(request.getDescription());
            // Distribution points are cleared on every add, so none are taken over from the
            // request.
            department.setDistributionPoints(null);
        }

        // Validate CostCenter and ContactPerson
        if (request.getCostCenterCode() == null || request.getCostCenterCode().isEmpty()) {
            throw new RestPreconditionFailedException("ABS010", " <costCenterCode> !");
        } else {
            CostCenter costCenter = servicesUtils.retrieveCostCenter(request.getCostCenterCode(), customer.getID());
            if (costCenter.getID() == -1) {
                throw new RestPreconditionFailedException("CUS101");
            }
            department.setCostCenter(costCenter);
            department.setContactPerson(servicesUtils.retrieveContactPerson(request.getContactPersonNumber(), customer.getID()));
        }

        // Set CurrentOccupancy
        setCurrentOccupancy(request, department);

        // Set Active status
        department.setActive(request.getActive() == null ? true : request.getActive() ? true : false);

        // Set Standard Bundle Pack
        setUsesBundles(request, customer, department);

        // Set DelNoteToEmail
        setDelNotetoEmail(request, department);

        // Set Sort Address
        setSortAddress(request, department);

        // Set BulkDeliveriesDepartment
        setBulkDeliveriesDepartment(request, customer, department);

        // Set ExcludeFromBulkDelivery
        setExcludeFromBulkDelivery(request, customer, department);

        // Set PlantDepartmentCode
        setPlantDepartmentCode(request, customer, department);

        // Set LegacyDepartmentCode
        setLegacyDepartmentCode(request, department);

        // Set delivery day
        setDeliveryDays(request, customer, department);

        // Runs before the department is saved because setUsesBundles may have switched the
        // customer to bundles; the customer flag is written even when it did not change.
        pdCustomer.updateUsesBundles(customer.getID(), customer.isUsesBundles());

        pdDepartment.create(department);

        response.setErrorCode("OK");

        return response;
    }

    private void setLegacyDepartmentCode(AddModifyDepartmentRequestDTO request, Department department) {
        if (request.getLegacyDepartmentCode() != null) {
            department.setLegacyDepartmentCode(request.getLegacyDepartmentCode());
        }
    }

    private void setSortAddress(AddModifyDepartmentRequestDTO request, Department department) {
        if (request.getSortAddress() != null) {
            department.setSortAddress(request.getSortAddress());
        }
    }

    /**
     * Set the WS attr<code>CurrentOccupancy</code> into the logic attr
     * <code>Occuppancy</code>. The data type is short and the restriction is
     * that the value should be 0<= value <= 999<br>
     * 
     * @param request
     * @param department
     * @throws RestWebServicesException
     */
    private void setCurrentOccupancy(AddModifyDepartmentRequestDTO request, Department department)
            throws RestWebServicesException {
        if (request.getCurrentOccupancy() != null) {
            // Occupancy must lie between 0 and 999 inclusive; a missing value defaults to 100.
            if (request.getCurrentOccupancy() < 0 || request.getCurrentOccupancy() > 999) {
                throw new RestPreconditionFailedException("DPT001");
            }

            department.setOccupancy(request.getCurrentOccupancy());
        } else {
            department.setOccupancy((short) 100);
        }
    }

    /**
     * Set the WS attr<code>StandardPackAmount</code> into the logic attr
     * <code>isStandardPackAmount</code>, only when the USEBUNDLES setting is
     * used as default.<br>
     * If the field <code>StandardPackAmount</code> is not set, a new
     * department gets the <code>usesBundles</code> value of the customer.<br>
     * Otherwise the field <code>isStandardPackAmount</code> will be assigned
     * to the passed value. If the department uses bundles and the customer has
     * no departments yet, the customer is set to use bundles.
     * 
     * @param request
     * @param customer
     * @param department
     * @throws ServerArchipelException
     */
    private void setUsesBundles(AddModifyDepartmentRequestDTO request, Customer customer, Department department)
            throws ServerArchipelException {
        // Nothing is changed unless the USEBUNDLES setting is a default for the plant of the
        // session's current business unit.
        boolean useBundleDefault =
                systemSettingsAndModulesMgr.isSettingUsedAsDefault(ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit().getPlant(),
                                                                   "USEBUNDLES");
        boolean useCustomerBundlesDefault = request.getStandardPackAmount() == null;

        if (useBundleDefault) {
            boolean changeCustomerUsesBundle = false;
            if (useCustomerBundlesDefault) {
                // Without an explicit value only a new department, ID -1, copies the customer
                // flag; an existing one keeps its own.
                if (department.getID() == -1) {
                    department.setStandardPackAmount(customer.isUsesBundles());
                    changeCustomerUsesBundle = department.isStandardPackAmount();
                }
            } else {
                department.setStandardPackAmount(request.getStandardPackAmount());
                changeCustomerUsesBundle = department.isStandardPackAmount();
            }

            if (changeCustomerUsesBundle && customer.isUsesBundles() == false) {
                List<Department> departmensOnCustomer = pdDepartment.getAllDepartmentLinksForCustomer(customer.getID());
                // The customer is switched to bundles only when it has no departments yet, so the
                // first department decides the customer flag.
                if (departmensOnCustomer.isEmpty()) {
                    customer.setUsesBundles(true);
                }
            }
        }
    }

    /**
     * Set DelNoteToEmail. The WS and Logic attr will have the same data type
     * boolean. If the value is not set nothing changes; if its value is set to
     * true, the department must have the contact person which have mail set
     * otherwise an exception is raised
     * 
     * @param request
     * @param department
     * @throws RestWebServicesException
     */
    private void setDelNotetoEmail(AddModifyDepartmentRequestDTO request, Department department) throws RestWebServicesException {
        if (request.getSendDelNoteToEmail() == null) {
            return;
        }

        if (Boolean.TRUE.equals(request.getSendDelNoteToEmail())) {
            // Sending delivery notes by email needs a stored contact person, ID above 0, with an
            // email address; a false value is ignored and leaves the flag unchanged.
            if (department.getContactPerson() == null || department.getContactPerson().getID() <= 0
                || department.getContactPerson().getEMail() == null) {
                throw new RestPreconditionFailedException("CUS086");
            }
            department.setDelNoteToEmail(request.getSendDelNoteToEmail());
        }
    }

    /**
     * Validate and set <code>BulkDeliveriesDept</code>.<br> If the customer
     * <code>isBulkDelivery</code> == false, <code>AllocationMethod</code> ==
     * AM_NONE (0) and <code>BulkDeliveriesDept</code> == true, an Exception
     * is raised
     * 
     * @param request
     * @param customer
     * @param department
     * @throws RestWebServicesException
     */
    private void setBulkDeliveriesDepartment(AddModifyDepartmentRequestDTO request, Customer customer, Department department)
            throws RestWebServicesException {
        if (request.getBulkDeliveriesDept() == null) {
            return;
        }

        // Bulk deliveries need either a bulk-delivery customer or an allocation method other than
        // 0.
        if (!customer.isBulkDelivery() && customer.getAllocationMethod() == 0
            && Boolean.TRUE.equals(request.getBulkDeliveriesDept())) {
            throw new RestPreconditionFailedException("CUS087");
        }

        department.setBulkDeliveries(request.getBulkDeliveriesDept());
    }

    /**
     * Set <code>ExcludeFromBulkDelivery</code>.<br> If customer <code>isBulkDelivery</code>
     * == false and <code>ExcludeFromBulkDelivery</code> == true, an
     * Exception is raised
     * 
     * @param request
     * @param customer
     * @param department
     * @throws RestWebServicesException
     */
    private void setExcludeFromBulkDelivery(AddModifyDepartmentRequestDTO request, Customer customer, Department department)
            throws RestWebServicesException {

        if (request.getExcludeFromBulkDelivery() == null) {
            return;
        }

        if (!customer.isBulkDelivery() && Boolean.TRUE.equals(request.getExcludeFromBulkDelivery())) {
            throw new RestPreconditionFailedException("CUS090");
        }

        department.setExcludeFromBulkDelivery(request.getExcludeFromBulkDelivery());
    }

    /**
     * Validate and set <code>PlantDepartmentCode</code>.<br> If
     * <code>PlantDepartmentCode</code> has value and the BATCHJOB module is
     * active, it is looked up among the <code>PlantDepartment</code> of the
     * plant of the customer default <code>BusinessUnit</code>; if nothing
     * found, throw Exception
     * 
     * @param request
     * @param customer
     * @param department
     * @throws ServerArchipelException
     * @throws RestWebServicesException
     */
    private void setPlantDepartmentCode(AddModifyDepartmentRequestDTO request, Customer customer, Department department)
            throws ServerArchipelException, RestWebServicesException {
        if (request.getPlantDepartmentCode() == null) {
            return;
        }

        // The code is ignored unless the BATCHJOB module is active for the session plant; lookup
        // uses the plant of the customer's default business unit, loaded first.
        if (systemSettingsAndModulesMgr.hasModuleForPlant(ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit().getPlant().getCode(),
                                                          ABSModules.BATCHJOB)) {
            // get the default BU of the customer to retrieve the Plant
            BusinessUnit defaultBu = customer.getDefaultBU();
            pdBusinessUnit.load(defaultBu);
            try {
                long plantDepID =
                        HelperService.getIDByCode(
                                                  "PLANTDEPARTMENT",
                                                  "PLANTDEPARTMENT_ID",
                                                  2,
                                                  new String[] { "CODE", "PLANT_ID" },
                                                  new String[] { request.getPlantDepartmentCode(),
                                                                String.valueOf(defaultBu.getPlant().getID()) });

                // create plant department
                department.setPlantDepartment(new PlantDepartment(plantDepID));

            } catch (Exception ex) {
                throw new RestPreconditionFailedException("CUS091"); // NOI18N
            }
        }
    }

    /**
     * Validate and set <code>DeliveryDays</code>.<br>
     * 
     * @param request
     * @param customer
     * @param department
     * @throws ServerArchipelException
     * @throws RestWebServicesException
     */
    private void setDeliveryDays(AddModifyDepartmentRequestDTO request, Customer customer, Department department)
            throws ServerArchipelException, RestWebServicesException {

        List<Day> deliveryDays = new ArrayList<Day>();
        List<Day> deliveryDaysFromCustomer = new ArrayList<Day>();

        boolean[] isSetDeliveryWS =
                new boolean[] { ((request.getDeliveryMonday() != null) ? true : false),
                               ((request.getDeliveryTuesday() != null) ? true : false),
                               ((request.getDeliveryWednesday() != null) ? true : false),
                               ((request.getDeliveryThursday() != null) ? true : false),
                               ((request.getDeliveryFriday() != null) ? true : false),
                               ((request.getDeliverySaturday() != null) ? true : false),
                               ((request.getDeliverySunday() != null) ? true : false) };

        boolean[] deliveryWS =
                new boolean[] { ((request.getDeliveryMonday() != null && request.getDeliveryMonday()) ? true : false),
                               ((request.getDeliveryTuesday() != null && request.getDeliveryTuesday()) ? true : false),
                               ((request.getDeliveryWednesday() != null && request.getDeliveryWednesday()) ? true : false),
                               ((request.getDeliveryThursday() != null && request.getDeliveryThursday()) ? true : false),
                               ((request.getDeliveryFriday() != null && request.getDeliveryFriday()) ? true : false),
                               ((request.getDeliverySaturday() != null && request.getDeliverySaturday()) ? true : false),
                               ((request.getDeliverySunday() != null && request.getDeliverySunday()) ? true : false) };

        List<Day> deliveryDaysBeforeUpdate = department.getAllDeliveryDays();

        for (int i = 0; i < 7; i++) {
            // Days are numbered 1 to 7 starting with Monday, matching the order of the request
            // arrays; -1 means the customer has no delivery on that day.
            long dayID = pdCustomer.isDeliveryDay(customer.getID(), i + 1);
            if (dayID != -1) {
                deliveryDaysFromCustomer.add(new Day(dayID));
            }

            // Requesting a day the customer does not deliver on fails the whole request before
            // anything is stored.
            if (deliveryWS[i] && dayID == -1) { // A day which is not a delivery
                                                // day on the customer level
                                                // cannot be set as delivery day
                throw new RestPreconditionFailedException("CUS106", String.valueOf(ABSDateUtils.getDayOfTheWeek(i + 1)));
            }

            if (deliveryWS[i]) {
                deliveryDays.add(new Day(dayID));
            } else if (isSetDeliveryWS[i]) {
                // A day sent explicitly as false is dropped from the existing days; a day left
                // null keeps its previous state.
                deliveryDaysBeforeUpdate.remove(new Day(dayID));
            }
        }

        if (department.getID() == -1) {
            // A new department with no requested days inherits every customer delivery day.
            department.setAllDeliveryDays(!deliveryDays.isEmpty() ? (ArrayList<Day>)deliveryDays
                                                                  : (ArrayList<Day>)deliveryDaysFromCustomer);
        } else {
            // Existing days that are also requested are removed first so the merged list holds no
            // duplicates; e.g. existing Mon,Wed plus requested Wed,Fri gives Wed,Fri,Mon.
            if (deliveryDaysBeforeUpdate != null && !deliveryDaysBeforeUpdate.isEmpty()) {
                Iterator<Day> it = deliveryDaysBeforeUpdate.iterator();

                while (it.hasNext()) {
                    Day day = it.next();
                    if (deliveryDays.contains(day)) {
                        it.remove();
                    }
                }

                deliveryDays.addAll(deliveryDaysBeforeUpdate);
            }

            department.setAllDeliveryDays((ArrayList<Day>)deliveryDays);
        }
    }

    /**
     * Update department for customer. If department does not exists, exception
     * will be raised
     * 
     * @param request
     * @return GatewayResponseDTO
     * @throws RestWebServicesException
     * @throws ServerArchipelException
     */
    public GatewayResponseDTO updateDepartment(AddModifyDepartmentRequestDTO request)
            throws RestWebServicesException, ServerArchipelException {

        GatewayResponseDTO response = new GatewayResponseDTO();

        // Validate customer
        Customer customer = servicesUtils.retrieveCustomerFromRequest(request.getCustomerNumber());

        // Validate number
        if (request.getDepartmentNumber() == null) {
            throw new RestBadRequestException("CUS003");
        }

        // Validate department
        Department department = servicesUtils.retrieveDepartmentFromRequest(request.getDepartmentNumber().longValue(), customer.getID());

        department.setCustomer(customer);

        // Always true here since a null number was rejected above.
        if (request.getDepartmentNumber() != null) {
            department.setNumber(request.getDepartmentNumber());
        }

        if (request.getDescription() != null) {
            department.setDescription(request.getDescription());
        }

        // Distribution points are cleared on every update as well.
        department.setDistributionPoints(null);

        // Validate CostCenter and ContactPerson
        CostCenter costCenter = servicesUtils.retrieveCostCenter(request.getCostCenterCode(), customer.getID());

        // A cost center is required on update; an ID of 0 or less means it was not found or not
        // given.
        if (costCenter.getID() > 0) {
            department.setCostCenter(servicesUtils.retrieveCostCenter(request.getCostCenterCode(), customer.getID()));
            department.setContactPerson(servicesUtils.retrieveContactPerson(request.getContactPersonNumber(), customer.getID()));
        } else {
            throw new RestPreconditionFailedException("CUS101");
        }

        // Set CurrentOccupancy
        setCurrentOccupancy(request, department);

        // A missing active flag reactivates the department, since it defaults to true on update
        // too.
        department.setActive(request.getActive() == null ? true : request.getActive() ? true : false);

        // Set Standard Bundle Pack
        setUsesBundles(request, customer, department);

        // Set DelNoteToEmail
        setDelNotetoEmail(request, department);

        // Set Sort Address
        setSortAddress(request, department);

        // Set BulkDeliveriesDepartment
        setBulkDeliveriesDepartment(request, customer, department);

        // Set ExcludeFromBulkDelivery
        setExcludeFromBulkDelivery(request, customer, department);

        // Set PlantDepartmentCode
        setPlantDepartmentCode(request, customer, department);

        // Set LegacyDepartmentCode
        setLegacyDepartmentCode(request, department);

        // Set delivery day
        setDeliveryDays(request, customer, department);

        pdCustomer.updateUsesBundles(customer.getID(), customer.isUsesBundles());

        pdDepartment.store(department);

        response.setErrorCode("OK");

        return response;
    }
}
