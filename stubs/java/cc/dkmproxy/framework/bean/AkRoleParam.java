// Stand-in for the publisher SDK's role report (the SDK is not rebuilt here): holds what the game reports.
package cc.dkmproxy.framework.bean;

public class AkRoleParam {
	private String roleId, roleName, roleLevel, serverId, serverName;

	public void setRoleId(String value) { roleId = value; }
	public void setRoleName(String value) { roleName = value; }
	public void setRoleLevel(String value) { roleLevel = value; }
	public void setServerId(String value) { serverId = value; }
	public void setServerName(String value) { serverName = value; }

	@Override
	public String toString() {
		return "roleId=" + roleId + ",roleName=" + roleName + ",roleLevel=" + roleLevel
				+ ",serverId=" + serverId + ",serverName=" + serverName;
	}
}
