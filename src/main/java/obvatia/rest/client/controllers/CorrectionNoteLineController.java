/*
 * Lists the lines of one packing note that are offered for correction, under
 * /client/correctionNoteLines. The data-access object loads the lines and the line mapper converts
 * them to resources. It only reads, so no committing transaction is declared.
 */
package obvatia.rest.client.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.PackingNoteLineResource;
import obvatia.rest.client.mappers.PackingNoteLineMapper;
import obvatia.rest.controllers.GenericController;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/client/correctionNoteLines")
@AbsTransactional
public class CorrectionNoteLineController implements GenericController {
    private PDPackingNoteLine pdPackingNoteLine;
    private PackingNoteLineMapper packingNoteLineMapper;

    @GetMapping
    public List<PackingNoteLineResource> getPackingNoteLinesForCorrection(@RequestParam long packingNoteID) throws ServerArchipelException {
        // packingNoteID is a required primitive query parameter, so a request without it is
        // rejected before this method runs.
        return this.packingNoteLineMapper.getResourcesFromPersistentObjects(this.pdPackingNoteLine.getPackingNoteLinesForConfirmPackingCorrection(packingNoteID));
    }
}
