/*
 * Lists the licensed modules of the plant behind a business unit under /client/modules. It
 * resolves the plant from RestAppServerCache and asks ApplicationAccessMgr for that plant's
 * modules, then turns each into a ModuleDTO. Unlike the other controllers here, it carries no
 * AbsTransactional annotation.
 */
package obvatia.rest.client.controllers;

import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.RestAppServerCache;
import obvatia.rest.client.dtos.ModuleDTO;
import obvatia.rest.controllers.GenericController;
import obvatia.util.ABSDateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController(value = "ModulesControllerForV10Client")
@RequestMapping(value = "/client/modules")
public class ModulesController implements GenericController {
    private ApplicationAccessMgr applicationAccessMgr;
    private RestAppServerCache restAppServerCache;


    @GetMapping
    public List<ModuleDTO> getModulesPerPlant(@RequestParam long businessUnitID) {
        Plant plant = this.restAppServerCache.getPlantForBusinessUnit(businessUnitID);
        // An unknown business unit yields an empty list rather than an error.
        if (plant == null) {
            return new ArrayList<>();
        }
        // Each module becomes one DTO: its code as the name, its expiry date converted to a long
        // by ABSDateUtils, and its value copied as is.
        return this.applicationAccessMgr.getModulesPerPlant(plant.getID()).stream().map(module ->
                new ModuleDTO.Builder()
                        .withName(module.getCode())
                        .withExpireDate(ABSDateUtils.fromUtilDateToLong(module.getExpireDate()))
                        .withValue(module.getValue())
                        .build()
        ).collect(Collectors.toList());
    }
}
