/*
 * Describes a purge table by its name, texts, column names, an extra where clause, a hint and a
 * commit size; each value is stored as passed, so nothing here checks that the names match real
 * columns or that the clause is well formed.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * A table the purge may clear (PURGETABLE): which rows (date, plant, business unit field, extra
 * where clause and hint) and how many per commit.
 */
public class PurgeTable extends PersistentObject {
	private String tableName;
	private String description;
	private String remark;
	/**
	 * The where clause, the field names and the hint are stored verbatim, with no trimming,
	 * quoting or null substitution, so a caller building SQL from them gets back exactly what was
	 * set.
	 */
	private String whereClause;
	private String dateFieldName;
	private String hint;
	private String plantFieldName;
	private String businessUnitFieldName;
	/**
	 * Starts at 0 when never set, and no lower bound is enforced by the setter.
	 */
	private int commitSize;

	public PurgeTable() {
	}

	public PurgeTable(long id) {
		super(id);
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	public String getDateFieldName() {
		return dateFieldName;
	}

	public void setDateFieldName(String dateFieldName) {
		this.dateFieldName = dateFieldName;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getPlantFieldName() {
		return plantFieldName;
	}

	public void setPlantFieldName(String plantFieldName) {
		this.plantFieldName = plantFieldName;
	}

	public String getBusinessUnitFieldName() {
		return businessUnitFieldName;
	}

	public void setBusinessUnitFieldName(String businessUnitFieldName) {
		this.businessUnitFieldName = businessUnitFieldName;
	}

	public int getCommitSize() {
		return commitSize;
	}

	public void setCommitSize(int commitSize) {
		this.commitSize = commitSize;
	}
}
