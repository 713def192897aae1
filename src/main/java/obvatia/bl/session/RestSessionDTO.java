/*
 * Carries the IDs a REST client sends for its session and turns them into a UserSession with
 * toSession. Each field is a plain long, so one that is never set stays 0 and is passed on as ID
 * 0.
 */
package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;

/**
 * The session a REST client sends in the X-Abs-Session header (JSON, plain or Base64):
 * {"businessUnitID":..,"languageID":..,"workstationID":..,"sysUserID":..,"plantDepartmentID":..}.
 */
public class RestSessionDTO {

	private long businessUnitID;
	private long languageID;
	private long workstationID;
	private long sysUserID;
	private long plantDepartmentID;

	/**
	 * A user session holding the objects by their IDs only.
	 */
	public Session toSession() {
		// Object ID 0, as the server session also uses; the system user is a profile built from
		// sysUserID alone.
		UserSession session = new UserSession(0, new SysUserProfile(sysUserID));
		session.setBusinessUnit(new BusinessUnit(businessUnitID));
		// A new Language is never null, so updateCurrentLanguage always replaces the language
		// here, even when languageID is 0.
		session.updateCurrentLanguage(new Language(languageID));
		session.setWorkstation(new Workstation(workstationID));
		session.setCurrentPlantDepartmentID(plantDepartmentID);
		return session;
	}

	public long getBusinessUnitID() {
		return businessUnitID;
	}

	public void setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
	}

	public long getLanguageID() {
		return languageID;
	}

	public void setLanguageID(long languageID) {
		this.languageID = languageID;
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}

	public long getSysUserID() {
		return sysUserID;
	}

	public void setSysUserID(long sysUserID) {
		this.sysUserID = sysUserID;
	}

	public long getPlantDepartmentID() {
		return plantDepartmentID;
	}

	public void setPlantDepartmentID(long plantDepartmentID) {
		this.plantDepartmentID = plantDepartmentID;
	}
}
