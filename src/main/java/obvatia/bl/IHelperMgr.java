package obvatia.bl;

import obvatia.exceptions.ServerArchipelException;

/**
 * Helper functions of the server reached through the helper manager.
 */
public interface IHelperMgr {

	/**
	 * Sets one column of the row of the table whose <table>_ID is id.
	 */
	void updateColumn(String tableName, String columnName, long id, Object value) throws ServerArchipelException;

	/**
	 * The value of selectColumn in the row of the table whose whereColumn is value.
	 */
	long getIDByCode(String tableName, String whereColumn, String selectColumn, Object value) throws ServerArchipelException;
}
