/*
 * Same as the Unimat importer it extends, except that after the parent's post-construction it sets
 * type to 4.
 */
package obvatia.bl.garment;

import obvatia.exceptions.ServerArchipelException;

import jakarta.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GDImporterInterfaceUnimatCheckin extends GDImporterInterfaceUnimat {
    @PostConstruct
    @Override
    void postConstruct() throws ServerArchipelException {
        super.postConstruct();
        type = 4;
    }
}
