package obvatia.bl;

import obvatia.exceptions.ServerArchipelException;

/**
 * The generic functions every manager offers (see GenericManager).
 */
public interface IGenericManager {
	/**
	 * The Spring bean (proxy) of the given manager's class, so calls on it pass the
	 * AbsTransactional boundary.
	 */
	<T extends GenericManager> T runThroughProxy(T instance);

	<T> T getBean(Class<T> clazz);

	/**
	 * Who changed the row with the ID last, and when. The three-argument form names the primary
	 * key column.
	 */
	POUpdateInfo getPOUpdateInfo(String tableName, long id) throws ServerArchipelException;

	POUpdateInfo getPOUpdateInfo(String tableName, String primaryKey, long id) throws ServerArchipelException;

	Object getColumnByProperty(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values)
			throws ServerArchipelException;
}
