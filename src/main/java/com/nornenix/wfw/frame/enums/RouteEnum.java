/*
 * Pairs route paths with labels and resolves a path to its label.
 */
package com.nornenix.wfw.frame.enums;

public enum RouteEnum {
	AUTOTABLE("autoTable","文件整理"),
	DOCUMENTORGANIZATION("documentOrganization","接口文件整理"),
	DATAENTRY("dataEntry","档案采集"),
	ARCHIVEORGANIZATION("archiveOrganization","档案整理");

	public final String  routePath;
	public final String comments;

	RouteEnum(String routePath, String comments) {
		this.routePath = routePath;
		this.comments = comments;
	}
	/**
	 * Matching is exact and case sensitive, unlike ImportBookEnum. An unknown or null path returns
	 * null, so callers must check the result before use.
	 */
	public static String getComments(String routePath){
		for (RouteEnum rt : RouteEnum.values()) {
			if(rt.routePath.equals(routePath))
				return rt.comments;
		}
		return null;
	}
}
