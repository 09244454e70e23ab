/*
 * Gathers the inputs for starting a workflow instance. These are the business record id, process
 * key, starting branch and operator, and business page path. They also include the variable map,
 * the user list offered at the first node, and fields used when a flow is started from another
 * module. No constructor is declared, so the bean is built only through the implicit no-argument
 * constructor and its setters.
 */
package com.nornenix.wfw.frame.dto.jbpm;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * <p>Project:com.nornenix.wfw</p> 
 * <p>File: com.nornenix.wfw.frame.dto.jbpm.StartFlowBeanDTO</p> 
 */
public class StartFlowBeanDTO implements Serializable {
 
	/**
	 * Every field from here to userlist has no initializer and stays null until set. Only the four
	 * strings below default to empty, so only those can be tested with isEmpty without a null
	 * check.
	 */
	private String bizid;
	private String branchid ;
	private String branchname ;
	private String operatorid ;
	private String operatorname ;	 
	private String operatorstaffname ;//操作者姓名
	private String execution_key ;
	private String bizPagePath;	//业务页面的路径信息
	/**
	 * Stored by reference, so changes the caller makes to the map after setParamMap are visible
	 * through getParamMap; serializing the bean needs a serializable Map implementation.
	 */
	private Map<String,String> paramMap;//流程实例要使用到的变量键值对
	/**
	 * Each Object[] is kept as given, with no check on its length or element types; serialization
	 * needs the list and its elements to be serializable.
	 */
	private List<Object[]> userlist;//第一个节点能够选取的用户角色列表信息
	
	private String nextuserids = "";//BPM to BPM 调用，被调用其他模块流程之后执行的信息
	
	private String nextusernames = "";
	
	private String callBackUrl = "";//回调地址--BPM to BPM
	
	private String modulePath = "";//被调用模块地址信息--BPM to BPM

	
	
	public String getModulePath() {
		return modulePath;
	}
	public void setModulePath(String modulePath) {
		this.modulePath = modulePath;
	}
	
	public String getCallBackUrl() {
		return callBackUrl;
	}
	public void setCallBackUrl(String callBackUrl) {
		this.callBackUrl = callBackUrl;
	}
	public String getBizid() {
		return bizid;
	}
	public void setBizid(String bizid) {
		this.bizid = bizid;
	}
	public String getBranchid() {
		return branchid;
	}
	public void setBranchid(String branchid) {
		this.branchid = branchid;
	}
	public String getBranchname() {
		return branchname;
	}
	public void setBranchname(String branchname) {
		this.branchname = branchname;
	}
	public String getOperatorid() {
		return operatorid;
	}
	public void setOperatorid(String operatorid) {
		this.operatorid = operatorid;
	}
	public String getOperatorname() {
		return operatorname;
	}
	public void setOperatorname(String operatorname) {
		this.operatorname = operatorname;
	}
	
	
	public String getOperatorstaffname() {
		return operatorstaffname;
	}
	public void setOperatorstaffname(String operatorstaffname) {
		this.operatorstaffname = operatorstaffname;
	}
	public String getExecution_key() {
		return execution_key;
	}
	public void setExecution_key(String execution_key) {
		this.execution_key = execution_key;
	}
	public String getBizPagePath() {
		return bizPagePath;
	}
	public void setBizPagePath(String bizPagePath) {
		this.bizPagePath = bizPagePath;
	}
	public Map<String, String> getParamMap() {
		return paramMap;
	}
	public void setParamMap(Map<String, String> paramMap) {
		this.paramMap = paramMap;
	}
	public List<Object[]> getUserlist() {
		return userlist;
	}
	public void setUserlist(List<Object[]> userlist) {
		this.userlist = userlist;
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
	
	
	
}
