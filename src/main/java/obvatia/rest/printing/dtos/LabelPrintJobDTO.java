/*
 * Holds the body of a label print request: a numeric print queue ID and a system user name. The
 * no-argument constructor and setters allow field-by-field binding, and the ID stays 0 if it is
 * never set.
 */
package obvatia.rest.printing.dtos;

import java.io.Serializable;

public class LabelPrintJobDTO implements Serializable {
	
	private long printQueueID;
	private String sysUser;	

	public LabelPrintJobDTO() {
		super();
	}
	
	public long getPrintQueueID() {
		return printQueueID;
	}

	public void setPrintQueueID(long printQueueID) {
		this.printQueueID = printQueueID;
	}

	public String getSysUser() {
		return sysUser;
	}

	public void setSysUser(String sysUser) {
		this.sysUser = sysUser;
	}


	@Override
	public String toString() {
		return "LabelPrintJobDTO [printQueueID=" + printQueueID + ", sysUser=" + sysUser + "]";
	}

	
	
}
