/*
 * Carries the parameters of one print request: the row, view and source keys, a form type, and two
 * lists of ids and partition values. It is a plain bean with no logic; lists are stored and
 * returned as the same objects, so changes through a getter's result change this request.
 */
package com.nornenix.wfw.frame.viewvo;

import java.util.List;

public class DataPrint {
	private String tabuuid;
	private String viewUuid;
	private String sourcekey;
	private String viewSourceKey;
	private List<String> uuids;
	private List<String> partitionValue;
	private String formTypeUuid;
	
	public String getTabuuid() {
		return tabuuid;
	}
	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}
	public String getSourcekey() {
		return sourcekey;
	}
	public void setSourcekey(String sourcekey) {
		this.sourcekey = sourcekey;
	}
	public List<String> getUuids() {
		return uuids;
	}
	/**
	 * Keeps the caller's list by reference; null is accepted.
	 */
	public void setUuids(List<String> uuids) {
		this.uuids = uuids;
	}
	public List<String> getPartitionValue() {
		return partitionValue;
	}
	public void setPartitionValue(List<String> partitionValue) {
		this.partitionValue = partitionValue;
	}
	public String getViewUuid() {
		return viewUuid;
	}
	public void setViewUuid(String viewUuid) {
		this.viewUuid = viewUuid;
	}
	public String getFormTypeUuid() {
		return formTypeUuid;
	}
	public void setFormTypeUuid(String formTypeUuid) {
		this.formTypeUuid = formTypeUuid;
	}
	public String getViewSourceKey() {
		return viewSourceKey;
	}
	public void setViewSourceKey(String viewSourceKey) {
		this.viewSourceKey = viewSourceKey;
	}
}
