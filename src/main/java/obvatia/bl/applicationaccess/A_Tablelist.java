/*
 * Plain holder for one audit table row. Each field is read and written only through its getter and
 * setter, with no checks. The long constructor hands the ID to PersistentObject.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * A table that can be audited (A_TABLELIST): the table, its audit table (A_...), whether
 * auditing is installed (processed), the view over its history and how long history is kept.
 */
public class A_Tablelist extends PersistentObject {
	/**
	 * Primitive fields start at 0 and String fields at null until a setter runs, so a fresh object
	 * reads processed as 0.
	 */
	private String tablename;
	/**
	 * Held as a long rather than a boolean, so the setter keeps any number it is given.
	 */
	private long processed;
	private String a_tablename;
	private String table_Desc;
	/**
	 * history_Days and days_to_keep are independent: neither setter reads or limits the other, and
	 * negative values are stored as given.
	 */
	private long history_Days;
	private String view_Txt;
	private String eclude_a_client_id;
	private long days_to_keep;

	/**
	 * No-argument form; the ID is whatever PersistentObject's own no-argument constructor gives
	 * it.
	 */
	public A_Tablelist() {
	}

	public A_Tablelist(long id) {
		super(id);
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public long getProcessed() {
		return processed;
	}

	public void setProcessed(long processed) {
		this.processed = processed;
	}

	public String getA_tablename() {
		return a_tablename;
	}

	public void setA_tablename(String a_tablename) {
		this.a_tablename = a_tablename;
	}

	public String getTable_Desc() {
		return table_Desc;
	}

	public void setTable_Desc(String table_Desc) {
		this.table_Desc = table_Desc;
	}

	public long getHistory_Days() {
		return history_Days;
	}

	public void setHistory_Days(long history_Days) {
		this.history_Days = history_Days;
	}

	public String getView_Txt() {
		return view_Txt;
	}

	public void setView_Txt(String view_Txt) {
		this.view_Txt = view_Txt;
	}

	public String getEclude_a_client_id() {
		return eclude_a_client_id;
	}

	public void setEclude_a_client_id(String eclude_a_client_id) {
		this.eclude_a_client_id = eclude_a_client_id;
	}

	public long getDays_to_keep() {
		return days_to_keep;
	}

	public void setDays_to_keep(long days_to_keep) {
		this.days_to_keep = days_to_keep;
	}
}
