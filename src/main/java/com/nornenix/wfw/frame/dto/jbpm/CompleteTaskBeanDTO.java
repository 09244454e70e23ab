/*
 * Carries everything needed to complete one workflow task step in one serializable object. It
 * holds the acting operator, the target operator and branch, and the next handlers. It also holds
 * the node transition, a parameter map and, for calls across modules, a callback address and
 * module path. It is filled through the 15-argument constructor or through the no-argument
 * constructor plus setters. No method reads or checks another field, so every rule about values is
 * kept by the code that uses the bean.
 */
package com.nornenix.wfw.frame.dto.jbpm;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * <p>Project:com.nornenix.wfw</p> 
 * <p>File: com.nornenix.wfw.frame.dto.jbpm.CompleteTaskBeanDTO</p> 
 */
public class CompleteTaskBeanDTO implements Serializable {
	
	
	private String executionid; //流程唯一id
	private String operator_id;//当前操作者的操作者id
	private String operator_staffname;//当前操作者的用户名
	private String operator_username;//当前操作者的禅道用户id
	
	/**
	 * Defaults to "0" rather than null, so a bean built with the no-argument constructor and never
	 * given a target still reads as the start-node case. The full constructor replaces this with
	 * its argument, which may be null.
	 */
	private String arrive_operator_id="0";//到达操作者的id，传入0代表从开始节点出发
	private String arrive_operator_username="";//到达操作者的禅道用户id
	private String arrive_operator_staffname="";//到达操作者的工号
	
	/**
	 * Same "0" default, lost in the same way when the full constructor is passed null.
	 */
	private String arrive_branch_id="0";//到达部门的id，传入0代表从开始节点出发
	private String reason_desc="";//操作的描述内容
	private String nextuserids="";//下一个节点的人员number
	private String nextusernames="";//下一个节点的人员禅道账户名
	private String isComplete="";//是否回调完成
	/**
	 * Held by reference; serializing this bean also serializes this node object, which is itself
	 * Serializable.
	 */
	private SiitJbpmNodeDTO siitjbpmnode;//流程节点对象
	/**
	 * Each Object[] is stored as given, with no check on length or element type; serializing the
	 * bean needs the list and every element to be serializable.
	 */
	private List<Object[]> userlist; //工号,名称
	/**
	 * Stored by reference, not copied, so later changes to the caller's map show through
	 * getParamMap; it must be a serializable Map implementation for the bean to serialize.
	 */
	private Map<String/*参数名称*/,String/*参数值*/> paramMap;
	
	private String callBackUrl="";//回调地址--BPM to BPM
	
	private String modulePath="";//被调用模块地址信息--BPM to BPM
	
	/**
	 * A string flag rather than a boolean; it starts empty and changes only through setIsError,
	 * because the full constructor does not touch it.
	 */
	private String isError = "";
	public String getIsError() {
		return isError;
	}
	public void setIsError(String isError) {
		this.isError = isError;
	}
	
	public String getModulePath() {
		return modulePath;
	}
	public void setModulePath(String modulePath) {
		this.modulePath = modulePath;
	}
	
	
	public CompleteTaskBeanDTO() {	
	}
	
	/**
	 * Assigns fifteen fields by position; callBackUrl, modulePath and isError are not parameters
	 * and keep their empty-string defaults. Passing null for arrive_operator_id or
	 * arrive_branch_id replaces the "0" default with null, so a caller wanting the start-node case
	 * must pass "0" itself. Because most parameters are Strings, swapping two arguments still
	 * compiles.
	 */
	public CompleteTaskBeanDTO(String executionid, String operator_id,
			String operator_staffname, String operator_username,
			String arrive_operator_id, String arrive_operator_username,
			String arrive_operator_staffname, String arrive_branch_id,
			String reason_desc, String nextuserids, String nextusernames,
			String isComplete, SiitJbpmNodeDTO siitjbpmnode,
			List<Object[]> userlist, Map<String, String> paramMap) {
		super();
		this.executionid = executionid;
		this.operator_id = operator_id;
		this.operator_staffname = operator_staffname;
		this.operator_username = operator_username;
		this.arrive_operator_id = arrive_operator_id;
		this.arrive_operator_username = arrive_operator_username;
		this.arrive_operator_staffname = arrive_operator_staffname;
		this.arrive_branch_id = arrive_branch_id;
		this.reason_desc = reason_desc;
		this.nextuserids = nextuserids;
		this.nextusernames = nextusernames;
		this.isComplete = isComplete;
		this.siitjbpmnode = siitjbpmnode;
		this.userlist = userlist;
		this.paramMap = paramMap;
	}
	
	public String getCallBackUrl() {
		return callBackUrl;
	}
	public void setCallBackUrl(String callBackUrl) {
		this.callBackUrl = callBackUrl;
	}
	public String getExecutionid() {
		return executionid;
	}
	public void setExecutionid(String executionid) {
		this.executionid = executionid;
	}
	public String getOperator_id() {
		return operator_id;
	}
	public void setOperator_id(String operator_id) {
		this.operator_id = operator_id;
	}
	public String getOperator_staffname() {
		return operator_staffname;
	}
	public void setOperator_staffname(String operator_staffname) {
		this.operator_staffname = operator_staffname;
	}
	public String getOperator_username() {
		return operator_username;
	}
	public void setOperator_username(String operator_username) {
		this.operator_username = operator_username;
	}
	public String getArrive_operator_id() {
		return arrive_operator_id;
	}
	public void setArrive_operator_id(String arrive_operator_id) {
		this.arrive_operator_id = arrive_operator_id;
	}
	public String getArrive_operator_username() {
		return arrive_operator_username;
	}
	public void setArrive_operator_username(String arrive_operator_username) {
		this.arrive_operator_username = arrive_operator_username;
	}
	public String getArrive_operator_staffname() {
		return arrive_operator_staffname;
	}
	public void setArrive_operator_staffname(String arrive_operator_staffname) {
		this.arrive_operator_staffname = arrive_operator_staffname;
	}
	public String getArrive_branch_id() {
		return arrive_branch_id;
	}
	public void setArrive_branch_id(String arrive_branch_id) {
		this.arrive_branch_id = arrive_branch_id;
	}
	public String getReason_desc() {
		return reason_desc;
	}
	public void setReason_desc(String reason_desc) {
		this.reason_desc = reason_desc;
	}
	public String getNextuserids() {
		return nextuserids;
	}
	public void setNextuserids(String nextuserids) {
		this.nextuserids = nextuserids;
	}
	public String getNextusernames() {
		return nextusernames;
	}
	public void setNextusernames(String nextusernames) {
		this.nextusernames = nextusernames;
	}
	public String getIsComplete() {
		return isComplete;
	}
	public void setIsComplete(String isComplete) {
		this.isComplete = isComplete;
	}
	public SiitJbpmNodeDTO getSiitjbpmnode() {
		return siitjbpmnode;
	}
	public void setSiitjbpmnode(SiitJbpmNodeDTO siitjbpmnode) {
		this.siitjbpmnode = siitjbpmnode;
	}
	public List<Object[]> getUserlist() {
		return userlist;
	}
	public void setUserlist(List<Object[]> userlist) {
		this.userlist = userlist;
	}
	public Map<String, String> getParamMap() {
		return paramMap;
	}
	public void setParamMap(Map<String, String> paramMap) {
		this.paramMap = paramMap;
	}
	
	
	

}
