/*
 * Holds the user, language, plant, business unit, workstation and department of a logged-in web
 * app, plus the choice lists tied to requestedConfig, on top of the inherited error code. Every
 * field is plain and unchecked; both lists start empty, and the setters store the list they are
 * given.
 */
package obvatia.dto.rest;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the login and the configuration of a web app: the user and, once configured, its
 * business unit and workstation. With requestedConfig the app has to choose them (saveConfiguration)
 * from the business units and workstations listed.
 */
public class RestLoginResponseDTO extends RestBasicResponseDTO {

	private long sysUserID;
	private String userName;
	private String fullName;
	/**
	 * The language is held as an ID and a code, stored separately with one setter each.
	 */
	private long languageID;
	private String languageCode;
	/**
	 * The flag and the two lists are separate fields; nothing here clears the lists when the flag
	 * is false.
	 */
	private boolean requestedConfig;
	/**
	 * plantID and plantDepartmentID are plain longs, 0 until set.
	 */
	private long plantID;
	/**
	 * Business unit and workstation each come as an ID and code pair, and the setters do not keep
	 * an ID and its code in step.
	 */
	private long businessUnitID;
	private String businessUnitCode;
	private long workstationID;
	private String workstationCode;
	private long plantDepartmentID;
	/**
	 * Starts empty; getBusinessUnits returns the live list, so entries can be added in place.
	 */
	private List<RestCodeDescriptionDTO> businessUnits = new ArrayList<>();
	/**
	 * Entries reuse RestCodeDescriptionDTO, the same id, code and description shape as the
	 * business units.
	 */
	private List<RestCodeDescriptionDTO> workstations = new ArrayList<>();

	public long getSysUserID() {
		return sysUserID;
	}

	public void setSysUserID(long sysUserID) {
		this.sysUserID = sysUserID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public long getLanguageID() {
		return languageID;
	}

	public void setLanguageID(long languageID) {
		this.languageID = languageID;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public boolean isRequestedConfig() {
		return requestedConfig;
	}

	public void setRequestedConfig(boolean requestedConfig) {
		this.requestedConfig = requestedConfig;
	}

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	public long getBusinessUnitID() {
		return businessUnitID;
	}

	public void setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
	}

	public String getBusinessUnitCode() {
		return businessUnitCode;
	}

	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}

	public String getWorkstationCode() {
		return workstationCode;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}

	public long getPlantDepartmentID() {
		return plantDepartmentID;
	}

	public void setPlantDepartmentID(long plantDepartmentID) {
		this.plantDepartmentID = plantDepartmentID;
	}

	public List<RestCodeDescriptionDTO> getBusinessUnits() {
		return businessUnits;
	}

	public void setBusinessUnits(List<RestCodeDescriptionDTO> businessUnits) {
		this.businessUnits = businessUnits;
	}

	public List<RestCodeDescriptionDTO> getWorkstations() {
		return workstations;
	}

	public void setWorkstations(List<RestCodeDescriptionDTO> workstations) {
		this.workstations = workstations;
	}
}
