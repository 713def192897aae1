package obvatia.dal;

/**
 * What PersistenceDelegateHelper needs to build a dynamic grid select: the column expression of
 * each grid column index, the column of a criteria property, the additional columns (each row:
 * the column indexes that need it, then the column expression last) and the column indexes whose
 * expression duplicates an additional column.
 */
public interface IDynamicSqlHelper {
	String getDBColumnNameByIndex(int index);

	String getDBColumnByProperty(String property);

	/**
	 * The column expression must stay the last element of each row, after the indexes.
	 */
	Object[][] getAdditionalColumnsByRowNumOverride();

	int[][] getDuplicateColumnsByRowNumOverride();
}
