/*
 * Gives persistence delegates for last-price-used objects a getCollection that ignores its
 * criteria and always returns a new empty list.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public abstract class PDAbstractLastPriceUsed<T extends PersistentObject> extends PersistenceDelegate<T>
{
	@Override
	public ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return new ArrayList<>();
	}
}
