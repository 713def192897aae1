/*
 * Serves correction notes under /client/correctionNotes: creating one, processing an existing one,
 * and reading its validation code. Each write request turns the posted resource into a PackingNote
 * with the packing-note mapper and hands it to the delivery service. The resulting note is then
 * mapped back into a resource for the response. Only the two POST methods carry the committing
 * transaction annotation, while the class-level annotation covers the read.
 */
package obvatia.rest.client.controllers;

import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.controllers.aspect.CheckPOTimestamp;
import obvatia.rest.client.controllers.aspect.CheckPackingNotePermissionToUpdate;
import obvatia.rest.client.dtos.CorrectionNoteValidationCode;
import obvatia.rest.client.entities.PackingNoteResource;
import obvatia.rest.client.mappers.PackingNoteMapper;
import obvatia.rest.controllers.GenericController;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/client/correctionNotes")
@AbsTransactional
public class CorrectionNoteController implements GenericController {
    private DeliveryService deliveryService;
    private PackingNoteMapper packingNoteMapper;
    private PDPackingNote pdPackingNote;

    @PostMapping
    @AbsTransactional(doCommit = true)
    public PackingNoteResource createCorrectionNote(@RequestBody PackingNoteResource packingNoteResource, HttpServletResponse response) throws ServerArchipelException {
        // The same PackingNote instance is passed to the service and then mapped back, so the
        // response is built from the object as it stands after createCorrectionNote returns.
        PackingNote packingNote = this.packingNoteMapper.getPOFromResource(packingNoteResource);
        this.deliveryService.createCorrectionNote(packingNote);
        // Overrides the default 200 so clients receive 201 Created for a new note.
        response.setStatus(HttpStatus.CREATED.value());
        return this.packingNoteMapper.getResourceFromPO(packingNote);
    }

    @PostMapping(value = "/{packingNoteID}/process")
    @AbsTransactional(doCommit = true)
    @CheckPOTimestamp
    @CheckPackingNotePermissionToUpdate
    public PackingNoteResource processCorrectionNote(@PathVariable(name = "packingNoteID") long packingNoteID, @RequestBody PackingNoteResource packingNoteResource) throws ServerArchipelException {
        // The plant is taken from the business unit of the current server session, so a session
        // must be active for this call. The first argument is passed as null and both flags as
        // TRUE on every request. The note returned by processDeliveryNote, not the mapped input,
        // is what gets converted for the response.
        PackingNote packingNote = this.deliveryService.processDeliveryNote(null, this.packingNoteMapper.getPOFromResource(packingNoteResource),
                ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit().getPlant(), Boolean.TRUE, Boolean.TRUE);
        return this.packingNoteMapper.getResourceFromPO(packingNote);
    }

    @GetMapping(value = "/{packingNoteID}/validation")
    public CorrectionNoteValidationCode getCorrectionNoteValidationCode(@PathVariable(name = "packingNoteID") long packingNoteID) throws ServerArchipelException {
        // Goes straight to the data-access object with no mapping step and no commit, since it
        // only reads.
        return this.pdPackingNote.getCorrectionNoteValidationCode(packingNoteID);
    }
}
