/*
 * Holds one execution record of a workflow as a serializable bean. It carries a primary key, the
 * operator and branch, the creation time, the business and process keys, a status tag and the flow
 * version. It also carries parameters as a single string and denormalised step and result fields.
 * It is filled either all at once through the 24-argument constructor or field by field through
 * setters. No field has an initializer, so each starts null, and no method derives or checks a
 * value: which tag or status codes are valid is left entirely to callers.
 */
package com.nornenix.wfw.frame.dto.jbpm;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * <p>Project:com.nornenix.wfw</p> 
 * <p>File: com.nornenix.wfw.frame.dto.jbpm.SiitJbpmExecutionDTO</p> 
 */
public class SiitJbpmExecutionDTO implements Serializable {

	private String tabuuid; //主键
	private String operatoruuid;
	private String operatorname;
	/**
	 * The Date is stored and returned as the same mutable instance, so a caller that modifies it
	 * afterwards also changes the time held here.
	 */
	private Date createTime;//时间
	private String executionUuid;//流程业务标记
	private String executionKey;
	/**
	 * Kept as a string code rather than an enum, so an unlisted code is accepted silently; compare
	 * it with equals, not ==.
	 */
	private String tag;//1当前在办2历史已办3即将到达办理人代办4已作废不操作
	private String branchuuid;
	private String branchname;
	private String isback;
	private String flowversion;
	private String usersql;
	
	/**
	 * Parameters travel here as one string, whereas StartFlowBeanDTO and CompleteTaskBeanDTO carry
	 * a Map; nothing in this class converts between the two forms.
	 */
	private String paramJson;
	/**
	 * Its accessors are getIserror and setIserror, unlike getIsError on CompleteTaskBeanDTO, so
	 * code moving the flag between the two beans has to map it explicitly.
	 */
	private String iserror;
	private String isComplete;//是否回调完成
	/**
	 * Stored by reference with no check on the shape of each Object[]; serialization needs the
	 * list and its elements to be serializable.
	 */
	private List<Object[]> userlist;
	
	
	//冗余字段
	private String stepnodename; //当前步骤节点
	private String stepnodeid;
	private String nextstepnodename; //下一步骤节点
	private String nextstepnodeid;
	private String nextuserid;//下一节点的办理人工号
	private String operatorstaffname;//操作者名称

	/**
	 * Like result below, a free-form string; the class keeps no link between it, result and tag,
	 * so a record can hold any combination.
	 */
	private String endstatus;//流程结束状态：正常流程结束/中止/删除/撤回
	private String result;//流程结果：通过/不通过
	/**
	 * Leaves all 24 fields null until their setters are called.
	 */
	public SiitJbpmExecutionDTO() {
		super();
	}
	
	
	/**
	 * Assigns all 24 fields strictly by position. With 22 String parameters, swapping two
	 * arguments compiles without complaint, so check the order against the field list when calling
	 * or changing it. The Date and list arguments are kept by reference.
	 */
	public SiitJbpmExecutionDTO(String tabuuid, String operatoruuid,
			String operatorname, Date createTime, String executionUuid,
			String executionKey, String tag, String branchuuid,
			String branchname, String isback, String flowversion,
			String usersql, String paramJson, String iserror,
			String isComplete, List<Object[]> userlist, String stepnodename,
			String stepnodeid, String nextstepnodename, String nextstepnodeid,
			String nextuserid, String operatorstaffname, String endstatus,
			String result) {
		super();
		this.tabuuid = tabuuid;
		this.operatoruuid = operatoruuid;
		this.operatorname = operatorname;
		this.createTime = createTime;
		this.executionUuid = executionUuid;
		this.executionKey = executionKey;
		this.tag = tag;
		this.branchuuid = branchuuid;
		this.branchname = branchname;
		this.isback = isback;
		this.flowversion = flowversion;
		this.usersql = usersql;
		this.paramJson = paramJson;
		this.iserror = iserror;
		this.isComplete = isComplete;
		this.userlist = userlist;
		this.stepnodename = stepnodename;
		this.stepnodeid = stepnodeid;
		this.nextstepnodename = nextstepnodename;
		this.nextstepnodeid = nextstepnodeid;
		this.nextuserid = nextuserid;
		this.operatorstaffname = operatorstaffname;
		this.endstatus = endstatus;
		this.result = result;
	}


	public String getTabuuid() {
		return tabuuid;
	}


	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}


	public String getOperatoruuid() {
		return operatoruuid;
	}


	public void setOperatoruuid(String operatoruuid) {
		this.operatoruuid = operatoruuid;
	}


	public String getOperatorname() {
		return operatorname;
	}


	public void setOperatorname(String operatorname) {
		this.operatorname = operatorname;
	}


	public Date getCreateTime() {
		return createTime;
	}


	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}


	public String getExecutionUuid() {
		return executionUuid;
	}


	public void setExecutionUuid(String executionUuid) {
		this.executionUuid = executionUuid;
	}


	public String getExecutionKey() {
		return executionKey;
	}


	public void setExecutionKey(String executionKey) {
		this.executionKey = executionKey;
	}


	public String getTag() {
		return tag;
	}


	public void setTag(String tag) {
		this.tag = tag;
	}


	public String getBranchuuid() {
		return branchuuid;
	}


	public void setBranchuuid(String branchuuid) {
		this.branchuuid = branchuuid;
	}


	public String getBranchname() {
		return branchname;
	}


	public void setBranchname(String branchname) {
		this.branchname = branchname;
	}


	public String getIsback() {
		return isback;
	}


	public void setIsback(String isback) {
		this.isback = isback;
	}


	public String getFlowversion() {
		return flowversion;
	}


	public void setFlowversion(String flowversion) {
		this.flowversion = flowversion;
	}


	public String getUsersql() {
		return usersql;
	}


	public void setUsersql(String usersql) {
		this.usersql = usersql;
	}


	public String getParamJson() {
		return paramJson;
	}


	public void setParamJson(String paramJson) {
		this.paramJson = paramJson;
	}


	public String getIserror() {
		return iserror;
	}


	public void setIserror(String iserror) {
		this.iserror = iserror;
	}


	public String getIsComplete() {
		return isComplete;
	}


	public void setIsComplete(String isComplete) {
		this.isComplete = isComplete;
	}


	public List<Object[]> getUserlist() {
		return userlist;
	}


	public void setUserlist(List<Object[]> userlist) {
		this.userlist = userlist;
	}


	public String getStepnodename() {
		return stepnodename;
	}


	public void setStepnodename(String stepnodename) {
		this.stepnodename = stepnodename;
	}


	public String getStepnodeid() {
		return stepnodeid;
	}


	public void setStepnodeid(String stepnodeid) {
		this.stepnodeid = stepnodeid;
	}


	public String getNextstepnodename() {
		return nextstepnodename;
	}


	public void setNextstepnodename(String nextstepnodename) {
		this.nextstepnodename = nextstepnodename;
	}


	public String getNextstepnodeid() {
		return nextstepnodeid;
	}


	public void setNextstepnodeid(String nextstepnodeid) {
		this.nextstepnodeid = nextstepnodeid;
	}

	public String getNextuserid() {
		return nextuserid;
	}


	public void setNextuserid(String nextuserid) {
		this.nextuserid = nextuserid;
	}


	public String getOperatorstaffname() {
		return operatorstaffname;
	}


	public void setOperatorstaffname(String operatorstaffname) {
		this.operatorstaffname = operatorstaffname;
	}


	public String getEndstatus() {
		return endstatus;
	}


	public void setEndstatus(String endstatus) {
		this.endstatus = endstatus;
	}


	public String getResult() {
		return result;
	}


	public void setResult(String result) {
		this.result = result;
	}
	

	
	
}
