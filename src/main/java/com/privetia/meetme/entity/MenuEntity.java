package com.privetia.meetme.entity;

/**
 * 菜单项，由菜单接口的menu_list填充
 */
public class MenuEntity {

	private String menuId;
	private String action;
	private String icon;
	private String menuName;
	private String relationId;

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

}
