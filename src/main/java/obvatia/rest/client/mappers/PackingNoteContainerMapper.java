/*
 * Copies a packing note container between its business object and its REST resource, field by
 * field and in both directions. The nested container and container type go through ContainerMapper
 * and ContainerTypeMapper. The weighing category crosses only as its ID, and ABSDateUtils turns
 * the weighing timestamp into a long and back. The two methods mirror each other, so a field added
 * to one direction normally needs its twin in the other.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.product.WeighingCategory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.PackingNoteContainerResource;
import obvatia.util.ABSDateUtils;

import org.springframework.stereotype.Service;

@Service
public class PackingNoteContainerMapper implements GenericMapper<PackingNoteContainerResource, PackingNoteContainer> {

    
    /**
     * Delegates for the nested container and container type. Both methods call them only when the
     * nested value on the source side is not null.
     */
    private ContainerMapper containerMapper;
    private ContainerTypeMapper containerTypeMapper;

    
    
    
    @Override
    public void updateResourceFromPO(PackingNoteContainerResource resource, PackingNoteContainer packingNoteContainer) throws ServerArchipelException {

        // A null container leaves whatever the resource already holds, and the container type
        // check below works the same way.
        if (packingNoteContainer.getContainer() != null){
            resource.setContainer(containerMapper.getResourceFromPO(packingNoteContainer.getContainer()));
        }
        resource.setSequenceNumber(packingNoteContainer.getSequenceNumber());
        if (packingNoteContainer.getContainerType() != null){
            resource.setContainerType(containerTypeMapper.getResourceFromPO(packingNoteContainer.getContainerType()));
        }
        if (packingNoteContainer.getWeighingCategory() != null){
            // Only the ID is sent, so the client sees the category as a number. With no category,
            // the resource ID stays as it was.
            resource.setWeighingCategoryID(packingNoteContainer.getWeighingCategory().getID());
        }
        resource.setGrossWeight(packingNoteContainer.getGrossWeight());
        resource.setTareWeight(packingNoteContainer.getTareWeight());
        resource.setWeightDecimals(packingNoteContainer.getWeightDecimals());
        resource.setWeighingSequenceNr(packingNoteContainer.getWeighingSequencenr());
        
        resource.setWeighingTimestamp(ABSDateUtils.fromTimestampToLong(packingNoteContainer.getWeighingTimestamp()));
        
        resource.setSystemUserID(packingNoteContainer.getSystemUserID());
        resource.setTimestamp(packingNoteContainer.getTimestamp());        
        
    }

    @Override
    public void updatePOFromResource(PackingNoteContainer packingNoteContainer, PackingNoteContainerResource resource) throws ServerArchipelException {

        if (resource.getContainer() != null){
            packingNoteContainer.setContainer(containerMapper.getPOFromResource(resource.getContainer()));
        }
        packingNoteContainer.setSequenceNumber(resource.getSequenceNumber());
        if (resource.getContainerType() != null){
            packingNoteContainer.setContainerType(containerTypeMapper.getPOFromResource(resource.getContainerType()));
        }
        // An ID of zero or below means no category, and the PO keeps its current one. A positive
        // ID, say 7, gives a new WeighingCategory built from 7 alone, with no other fields filled.
        if (resource.getWeighingCategoryID() > 0){
            packingNoteContainer.setWeighingCategory(new WeighingCategory(resource.getWeighingCategoryID()));
        }
        packingNoteContainer.setGrossWeight(resource.getGrossWeight());
        packingNoteContainer.setTareWeight(resource.getTareWeight());
        packingNoteContainer.setWeightDecimals(resource.getWeightDecimals());
        packingNoteContainer.setWeighingSequencenr(resource.getWeighingSequenceNr());
        
        // Undoes the long conversion done in updateResourceFromPO, so the weighing time survives a
        // round trip.
        packingNoteContainer.setWeighingTimestamp(ABSDateUtils.fromLongToTimestamp(resource.getWeighingTimestamp()));
        
        
        packingNoteContainer.setSystemUserID(resource.getSystemUserID());
        packingNoteContainer.setTimestamp(resource.getTimestamp());                
        
    }
    
}
