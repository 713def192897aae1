/*
 * Reads menu data for the client under /client/menus: the menus available to a user group at a
 * plant, and the groups inside one menu. Both calls pass straight through to the V10 queries of
 * PDMenu without further mapping.
 */
package obvatia.rest.client.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDMenu;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.MenuDTO;
import obvatia.rest.client.dtos.MenuGroupDTO;
import obvatia.rest.controllers.GenericController;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/client/menus")
@AbsTransactional
public class MenuController implements GenericController {
    private PDMenu pdMenu;

    @GetMapping
    public List<MenuDTO> getMenus(@RequestParam long userGroupID, @RequestParam long plantID) throws ServerArchipelException {
        // Both IDs are required query parameters, and the DTO list from PDMenu is returned
        // unchanged.
        return this.pdMenu.getMenusV10(userGroupID, plantID);
    }

    /**
     * The literal "menuID:" is part of the path, so /client/menus/menuID:42?userGroupID=7 binds
     * menuID to 42 and userGroupID to 7.
     */
    @GetMapping("/menuID:{menuID}")
    public List<MenuGroupDTO> getMenuGroups(@PathVariable long menuID, @RequestParam long userGroupID) throws ServerArchipelException {
        return this.pdMenu.getMenuGroupsV10(menuID, userGroupID);
    }
}
