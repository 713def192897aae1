package obvatia.dal;

import java.util.List;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Delegates that serve lists for search fields, dynamic grids and grids.
 */
@SuppressWarnings("rawtypes")
public interface IPersistenceCollectionHelper {
	/**
	 * Raw lists; PersistenceDelegate answers all three with getCollection.
	 */
	List getCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException;

	List dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException;

	List getCollectionForGrid(SelectionCriteria sc) throws ServerArchipelException;
}
