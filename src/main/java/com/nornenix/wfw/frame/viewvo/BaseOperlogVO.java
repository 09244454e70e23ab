/*
 * Records one logged operation: who did it, from which address, when, against which URL and
 * module, with its request and response payloads and any error text. The payloads are held twice,
 * as raw bytes and as strings in the UTF8 fields, and the class never converts one into the other,
 * so whoever fills it must keep both forms in step.
 */
package com.nornenix.wfw.frame.viewvo;

import java.io.Serializable;
import java.util.Date;

/**
 * Implements Serializable, so every field, including both byte arrays, travels with the object
 * when it is serialized.
 */
public class BaseOperlogVO implements Serializable {
	
	/**
	 * 表编号
	 */
	private String  tabuuid;
	/**
	 * 操作模块
	 */
	private String  opermodule;
	/**
	 * 请求URL
	 */
	private String requrl;
	/**
	 * 操作名称
	 */
	private String operdesc;
	/**
	 * 请求参数内容
	 */
	private byte[] reqparam;
	/**
	 * 返回参数
	 */
	private byte[]   respparam;
	/**
	 * 操作类型
	 */
	private String   opertype;
	/**
	 * 操作人账号
	 */
	private String    useraccount;
	/**
	 * 操作人名称
	 */
	private String   username;
	/**
	 * 操作IP
	 */
	private String   operip;
	/**
	 * 操作时间
	 */
	private Date  createdate;
	/**
	 * 操作UUID
	 */
	private String requestuuid;
	/**
	 * 错误信息
	 */
	private String errormsg;
	/**
	 * 请求参数内容
	 */
	private String reqpqramUTF8;
	/**
	 * 返回参数
	 */
	private String responpqramUTF8;
	/**
	 * 业务模块
	 */
	private String operModel;
	
	
	
	/**
	 * String form of the request payload, set on its own; it is not derived from reqparam here.
	 */
	public String getReqpqramUTF8() {
		return reqpqramUTF8;
	}
	public void setReqpqramUTF8(String reqpqramUTF8) {
		this.reqpqramUTF8 = reqpqramUTF8;
	}
	/**
	 * String form of the response payload, set separately from respparam.
	 */
	public String getResponpqramUTF8() {
		return responpqramUTF8;
	}
	public void setResponpqramUTF8(String responpqramUTF8) {
		this.responpqramUTF8 = responpqramUTF8;
	}
	public String getTabuuid() {
		return tabuuid;
	}
	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}
	public String getOpermodule() {
		return opermodule;
	}
	public void setOpermodule(String opermodule) {
		this.opermodule = opermodule;
	}
	public String getRequrl() {
		return requrl;
	}
	public void setRequrl(String requrl) {
		this.requrl = requrl;
	}
	public String getOperdesc() {
		return operdesc;
	}
	public void setOperdesc(String operdesc) {
		this.operdesc = operdesc;
	}
	/**
	 * Returns the stored array itself, not a copy, so writes to it change this record.
	 */
	public byte[] getReqparam() {
		return reqparam;
	}
	/**
	 * Keeps the caller's array by reference; later changes by the caller show up here.
	 */
	public void setReqparam(byte[] reqparam) {
		this.reqparam = reqparam;
	}
	public byte[] getRespparam() {
		return respparam;
	}
	public void setRespparam(byte[] respparam) {
		this.respparam = respparam;
	}
	public String getOpertype() {
		return opertype;
	}
	public void setOpertype(String opertype) {
		this.opertype = opertype;
	}
	public String getUseraccount() {
		return useraccount;
	}
	public void setUseraccount(String useraccount) {
		this.useraccount = useraccount;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getOperip() {
		return operip;
	}
	public void setOperip(String operip) {
		this.operip = operip;
	}
	/**
	 * Date is mutable and returned by reference; changing it in place changes the logged time.
	 */
	public Date getCreatedate() {
		return createdate;
	}
	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}
	public String getRequestuuid() {
		return requestuuid;
	}
	public void setRequestuuid(String requestuuid) {
		this.requestuuid = requestuuid;
	}
	public String getErrormsg() {
		return errormsg;
	}
	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}
	public String getOperModel() {
		return operModel;
	}
	public void setOperModel(String operModel) {
		this.operModel = operModel;
	}

}
