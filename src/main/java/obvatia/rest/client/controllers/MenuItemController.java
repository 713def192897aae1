/*
 * Serves menu items under /client/menuItems. It lists read-only dialogs for a set of menus and
 * user group, and records when a dialog is opened and closed. The two logging endpoints pass
 * ApplicationAccessService the current user, plant and workstation taken from the server session.
 * They therefore need an active session and commit their write.
 */
package obvatia.rest.client.controllers;

import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDMenu;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.MenuItemDialogDTO;
import obvatia.rest.controllers.GenericController;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/client/menuItems")
@AbsTransactional
public class MenuItemController implements GenericController {
    private PDMenu pdMenu;
    private ApplicationAccessService applicationAccessService;

    @GetMapping
    public List<MenuItemDialogDTO> getReadOnlyDialogsV10(@RequestParam String menuIDs, @RequestParam long userGroupID) throws ServerArchipelException {
        // menuIDs is a single string passed through unchanged, so its format is whatever
        // getReadOnlyDialogsV10 expects.
        return this.pdMenu.getReadOnlyDialogsV10(menuIDs, userGroupID);
    }

    @PostMapping(value = "/createDialogUseLog")
    @AbsTransactional(doCommit = true)
    public void createDialogUseLog(@RequestParam String dialogCode) throws ServerArchipelException {
        // The user ID, plant ID and workstation ID all come from the current server session rather
        // than the request. Only dialogCode is supplied by the client, and the true flag
        // distinguishes this call from the close call.
        this.applicationAccessService.logDialogUse(
                ServerSessionMgr.getCurrentSysUserID(), true, dialogCode,
                ServerSessionMgr.getCurrentSession().getCurrentPlantID(),
                ServerSessionMgr.getCurrentSession().getWorkstationID());
    }

    @PostMapping("/closeDialogUseLog")
    @AbsTransactional(doCommit = true)
    public void closeDialogUseLog(@RequestParam String dialogCode) throws ServerArchipelException {
        // Identical to createDialogUseLog except the flag is false, so the pair of endpoints
        // differs only in that one argument.
        this.applicationAccessService.logDialogUse(
                ServerSessionMgr.getCurrentSysUserID(), false, dialogCode,
                ServerSessionMgr.getCurrentSession().getCurrentPlantID(),
                ServerSessionMgr.getCurrentSession().getWorkstationID());
    }
}
