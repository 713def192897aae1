/*
 * Declares the generic CRUD contract for one kind of persistent object keyed by a long ID. create
 * returns the new ID, load fills an object handed in, remove works by ID, getCollection filters by
 * SelectionCriteria, and updateColumn writes a single column by primary key.
 */
package obvatia.dal;

import java.util.ArrayList;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;
import obvatia.util.SelectionCriteria;

/**
 * The generic operations of a persistence delegate, as GenericManager calls them.
 */
public interface IPersistenceDelegate<T extends PersistentObject> extends IABSInjectable {
	long create(T po) throws ServerArchipelException;

	void store(T po) throws ServerArchipelException;

	void load(T po) throws ServerArchipelException;

	/**
	 * With logNoDataFound false, a missing row is still reported but not logged.
	 */
	void load(T po, boolean logNoDataFound) throws ServerArchipelException;

	void loadInfo(T po) throws ServerArchipelException;

	void remove(long id) throws ServerArchipelException;

	ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException;

	POUpdateInfo getPOUpdateInfo(long id) throws ServerArchipelException;

	void updateColumn(String tableName, String primaryKeyColumnName, long id, String columnName, Object value, int sqlType)
			throws ServerArchipelException;
}
