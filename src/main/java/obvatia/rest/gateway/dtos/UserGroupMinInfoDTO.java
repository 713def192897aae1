/*
 * Holds just the group name, the part UserGroupDTO builds on.
 */
package obvatia.rest.gateway.dtos;

public class UserGroupMinInfoDTO {

	private String groupName;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
