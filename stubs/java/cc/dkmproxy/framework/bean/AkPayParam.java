// Stand-in for the publisher SDK's payment order (the SDK is not rebuilt here): holds the order the game makes.
package cc.dkmproxy.framework.bean;

public class AkPayParam {
	private String cpBill, productId, productName, productDesc, price, extension;
	private String serverId, serverName, roleId, roleLevel, roleName;

	public void setCpBill(String value) { cpBill = value; }
	public void setProductId(String value) { productId = value; }
	public void setProductName(String value) { productName = value; }
	public void setProductDesc(String value) { productDesc = value; }
	public void setPrice(String value) { price = value; }
	public void setExtension(String value) { extension = value; }
	public void setServerId(String value) { serverId = value; }
	public void setServerName(String value) { serverName = value; }
	public void setRoleId(String value) { roleId = value; }
	public void setRoleLevel(String value) { roleLevel = value; }
	public void setRoleName(String value) { roleName = value; }

	@Override
	public String toString() {
		return "cpBill=" + cpBill + ",productId=" + productId + ",productName=" + productName + ",productDesc=" + productDesc
				+ ",price=" + price + ",extension=" + extension + ",serverId=" + serverId + ",serverName=" + serverName
				+ ",roleId=" + roleId + ",roleLevel=" + roleLevel + ",roleName=" + roleName;
	}
}
