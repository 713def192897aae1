/*
 * Declares the contract for smart-search endpoints: a call returns a list of resources of type P,
 * each tied to persistent type R, for the given search text, fields, paging values and filters.
 */
package obvatia.rest.client.controllers;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.SmartSearchPersistentResource;

import java.util.List;
import java.util.Map;

public interface SmartSearchController<P extends SmartSearchPersistentResource<R>, R extends PersistentObject> {

	public List<P> getCollectionForSmartSearch(List<String> searchFields, String searchText, int start,	int size, Map<String,String> filters) throws ServerArchipelException ;

}
