/*
 * Holds one system user's name, password, language, user group, employee and a set of permission
 * flags and counters; apart from isSingleTaskSysUser and toString every method only reads or
 * writes its own field. The single-task check is derived from the user group rather than stored,
 * so changing the group changes its answer.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Employee;

import java.sql.Timestamp;

/**
 * A system user (table SYSTEMUSER). The password is held in plain text; PDSysUserProfile stores it
 * encrypted.
 */
public class SysUserProfile extends PersistentObject {
	private String name;
	private String fullName;
	/**
	 * Stored and returned exactly as given; this class does no hashing, encryption or comparison
	 * of it.
	 */
	private String password;
	private boolean active;
	private String remark;
	/**
	 * Language and employee are held as plain references, null until set.
	 */
	private Language language;
	/**
	 * May be null, in which case isSingleTaskSysUser reports false.
	 */
	private UserGroup userGroup;
	private Employee employee;
	private boolean contactManagerFullRights;
	private boolean creditCardAuthorised;
	private boolean showContactAtLogin;
	/**
	 * A short, so the setter only takes values from -32768 to 32767; no check on sign or range is
	 * made here.
	 */
	private short passwordExpires;
	/**
	 * Starts false, and nothing in this class sets it when the password or its timestamp changes.
	 */
	private boolean changePasswordNexLogin;
	/**
	 * Null until set; the getter returns the stored Timestamp itself, so changing it changes this
	 * profile.
	 */
	private Timestamp passwordChangeTimeStamp;
	/**
	 * The six may-flags from here through mayUndoStockReception all start false, so a fresh
	 * profile grants none of these rights until each is set.
	 */
	private boolean mayChangeDeliveryWO;
	private boolean mayChangeDeliverySN;
	private boolean mayChangeStockroomForWO;
	private boolean mayChangeStockroomForMO;
	private boolean mayChangePriorityForWO;
	private boolean mayUndoStockReception;
	/**
	 * These two ints start at 0 and are stored and returned without any interpretation in this
	 * class.
	 */
	private int weightOverride;
	private int loggedIn;

	public SysUserProfile() {
	}

	public SysUserProfile(long id) {
		super(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public boolean isContactManagerFullRights() {
		return contactManagerFullRights;
	}

	public void setContactManagerFullRights(boolean contactManagerFullRights) {
		this.contactManagerFullRights = contactManagerFullRights;
	}

	public boolean isCreditCardAuthorised() {
		return creditCardAuthorised;
	}

	public void setCreditCardAuthorised(boolean creditCardAuthorised) {
		this.creditCardAuthorised = creditCardAuthorised;
	}

	public boolean isShowContactAtLogin() {
		return showContactAtLogin;
	}

	public void setShowContactAtLogin(boolean showContactAtLogin) {
		this.showContactAtLogin = showContactAtLogin;
	}

	public short getPasswordExpires() {
		return passwordExpires;
	}

	public void setPasswordExpires(short passwordExpires) {
		this.passwordExpires = passwordExpires;
	}

	public boolean isChangePasswordNexLogin() {
		return changePasswordNexLogin;
	}

	public void setChangePasswordNexLogin(boolean changePasswordNexLogin) {
		this.changePasswordNexLogin = changePasswordNexLogin;
	}

	public Timestamp getPasswordChangeTimeStamp() {
		return passwordChangeTimeStamp;
	}

	public void setPasswordChangeTimeStamp(Timestamp passwordChangeTimeStamp) {
		this.passwordChangeTimeStamp = passwordChangeTimeStamp;
	}

	public boolean isMayChangeDeliveryWO() {
		return mayChangeDeliveryWO;
	}

	public void setMayChangeDeliveryWO(boolean mayChangeDeliveryWO) {
		this.mayChangeDeliveryWO = mayChangeDeliveryWO;
	}

	public boolean isMayChangeDeliverySN() {
		return mayChangeDeliverySN;
	}

	public void setMayChangeDeliverySN(boolean mayChangeDeliverySN) {
		this.mayChangeDeliverySN = mayChangeDeliverySN;
	}

	public boolean isMayChangeStockroomForWO() {
		return mayChangeStockroomForWO;
	}

	public void setMayChangeStockroomForWO(boolean mayChangeStockroomForWO) {
		this.mayChangeStockroomForWO = mayChangeStockroomForWO;
	}

	public boolean isMayChangeStockroomForMO() {
		return mayChangeStockroomForMO;
	}

	public void setMayChangeStockroomForMO(boolean mayChangeStockroomForMO) {
		this.mayChangeStockroomForMO = mayChangeStockroomForMO;
	}

	public boolean isMayChangePriorityForWO() {
		return mayChangePriorityForWO;
	}

	public void setMayChangePriorityForWO(boolean mayChangePriorityForWO) {
		this.mayChangePriorityForWO = mayChangePriorityForWO;
	}

	public boolean isMayUndoStockReception() {
		return mayUndoStockReception;
	}

	public void setMayUndoStockReception(boolean mayUndoStockReception) {
		this.mayUndoStockReception = mayUndoStockReception;
	}

	public int getWeightOverride() {
		return weightOverride;
	}

	public void setWeightOverride(int weightOverride) {
		this.weightOverride = weightOverride;
	}

	public int getLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(int loggedIn) {
		this.loggedIn = loggedIn;
	}

	/**
	 * Single-task users are those of a single-task user group.
	 */
	public boolean isSingleTaskSysUser() {
		// The null check comes first, so a profile without a group counts as not single-task
		// instead of throwing.
		return userGroup != null && userGroup.isSingleTask();
	}

	@Override
	public String toString() {
		// Returns the login name, which is null for a profile whose name was never set, so string
		// concatenation then shows "null".
		return name;
	}
}
