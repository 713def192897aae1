/*
 * Copies a UHF tag filter's scan prefix filter, prefix replacement pair, RSSI offset,
 * container-tag flag, user ID and timestamp between the business object and its REST resource, in
 * both directions. Each field is passed straight through, with no conversion.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.uhf.UHFTagFilter;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.UHFTagFilterResource;

import org.springframework.stereotype.Service;

@Service
public class UHFTagFilterMapper implements GenericMapper<UHFTagFilterResource, UHFTagFilter>{

    @Override
    public void updateResourceFromPO(UHFTagFilterResource uhfTagFilterResource, UHFTagFilter uhfTagFilter) throws ServerArchipelException {
        uhfTagFilterResource.setScanPrefixFilter(uhfTagFilter.getScanPrefixFilter());
        // The prefix to replace and its replacement travel as two separate fields. Both methods
        // must keep them paired.
        uhfTagFilterResource.setReplacePrefix(uhfTagFilter.getReplacePrefix());
        uhfTagFilterResource.setReplaceWith(uhfTagFilter.getReplaceWith());
        // The object spells the accessor RSSIOffset and the resource spells it rssiOffset. The
        // value is passed through with no unit or sign change.
        uhfTagFilterResource.setRssiOffset(uhfTagFilter.getRSSIOffset());
        uhfTagFilterResource.setContainerTag(uhfTagFilter.isContainerTag());
        uhfTagFilterResource.setSystemUserID(uhfTagFilter.getSystemUserID());
        uhfTagFilterResource.setTimestamp(uhfTagFilter.getTimestamp());
    }

    @Override
    public void updatePOFromResource(UHFTagFilter uhfTagFilter, UHFTagFilterResource uhfTagFilterResource) throws ServerArchipelException {
        uhfTagFilter.setScanPrefixFilter(uhfTagFilterResource.getScanPrefixFilter());
        uhfTagFilter.setReplacePrefix(uhfTagFilterResource.getReplacePrefix());
        uhfTagFilter.setReplaceWith(uhfTagFilterResource.getReplaceWith());
        // Mirrors the outgoing RSSI mapping with the accessor names swapped.
        uhfTagFilter.setRSSIOffset(uhfTagFilterResource.getRssiOffset());
        uhfTagFilter.setContainerTag(uhfTagFilterResource.isContainerTag());
        uhfTagFilter.setSystemUserID(uhfTagFilterResource.getSystemUserID());
        uhfTagFilter.setTimestamp(uhfTagFilterResource.getTimestamp());
    }
}
