/*
 * Describes a kind of invoice line as an int type, a string code and a one-character database
 * flag, on top of what PersistentObjectDesc holds; InvoiceLine refers to it both as its type and
 * as its parent type.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObjectDesc;

/**
 * A type of invoice line (table INVOICELINETYPE): rent, wash, replacement, tax...
 */
public class InvoiceLineType extends PersistentObjectDesc implements IPOChild {

	private int type;
	private String code;
	private char dbFlag = ' ';

	public InvoiceLineType() {
		super();
	}

	public InvoiceLineType(long id) {
		super(id);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
