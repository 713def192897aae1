/*
 * Extends the generic mapper for smart-search results grouped by origin: each map entry's list is
 * converted, every resource is stamped with the type getTypeFromOrigin derives from the entry's
 * key, and all lists are flattened into one.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.PersistentObject;
import obvatia.rest.client.entities.SmartSearchPersistentResource;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public interface GenericSmartSearchMapper<R extends SmartSearchPersistentResource<P>, P extends PersistentObject> extends GenericMapper<R, P> {

	default List<R> convertPersistenceObjectMapToPersistenceResourceList(
			Map<Integer, List<P>> persistentObjectMap) {
		// Output order follows the map's entry order and, within an entry, the order of its list.
		return persistentObjectMap.entrySet().stream()
		.map(entry -> convertPersistentObjectListToPersistentResourceList(entry.getValue(),entry.getKey()))
		.flatMap(customerResourcesList -> customerResourcesList.stream())
		.collect(Collectors.toList());
	}

	default List<R> convertPersistentObjectListToPersistentResourceList(
			List<P> persistentObjectsList, int origin) {
		List<R> persistentResourcesList = getResourcesFromPersistentObjects(persistentObjectsList, LoadActions.NO_ACTION);
		persistentResourcesList.stream().forEach(persistentResource -> persistentResource.setType(getTypeFromOrigin(origin)));
		return persistentResourcesList;
	}

	int getTypeFromOrigin(int origin);

}
