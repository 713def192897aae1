/*
 * Links a workstation to the UHF reader configuration used on it. UHFConcentratorMgr builds one
 * reader entry per link from the workstation's code and unattended scan types and the
 * configuration's IP address and port.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;

public class WorkstationUHFReader extends PersistentObject {
	private Workstation workstation;
	/**
	 * UHFConcentratorMgr dereferences both ends of the link, so a link served to a concentrator
	 * needs both set.
	 */
	private UhfReaderConfiguration uhfReaderConfiguration;

	public WorkstationUHFReader() {
	}

	public WorkstationUHFReader(long id) {
		super(id);
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public UhfReaderConfiguration getUhfReaderConfiguration() {
		return uhfReaderConfiguration;
	}

	public void setUhfReaderConfiguration(UhfReaderConfiguration uhfReaderConfiguration) {
		this.uhfReaderConfiguration = uhfReaderConfiguration;
	}
}
