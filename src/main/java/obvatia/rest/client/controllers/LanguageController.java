/*
 * Lists languages under /client/languages, optionally only those marked for system users. It
 * builds a SelectionCriteria, queries the language data-access object with it, and converts the
 * rows with the mapper.
 */
package obvatia.rest.client.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.PDLanguage;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.LanguageResource;
import obvatia.rest.client.mappers.LanguageMapper;
import obvatia.rest.controllers.GenericController;
import obvatia.util.SelectionCriteria;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/client/languages")
@AbsTransactional
public class LanguageController implements GenericController {

    private PDLanguage pdLanguage;
    private LanguageMapper languageMapper;


    @GetMapping
    public List<LanguageResource> getLanguages(@RequestParam boolean onlyUsedForSystemUser) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        // When onlyUsedForSystemUser is false, no condition is added and the query runs with an
        // empty criteria object.
        if (onlyUsedForSystemUser) {
            // Restricts the query to rows whose useforsystemuser column matches "Y".
            sc.addCondition("useforsystemuser", 1, "Y", 9);
        }
        return this.languageMapper.getResourcesFromPersistentObjects(this.pdLanguage.getCollection(sc));
    }
}
