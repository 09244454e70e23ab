/*
 * Carries one history-flow record between layers as a plain bean. Each private field has a
 * matching getter and setter with no checks, so any field may be null until it is set. The class
 * is Serializable, so instances can be written with Java serialization. The nested NodeCodes enum
 * fixes a list of flow steps, each pairing a code string with a name string. The bean's own
 * nodecode and nodename fields are plain strings, and no code here ties them to the enum.
 */
package com.nornenix.wfw.frame.dto;

import java.io.Serializable;
import java.util.Date;

public class PublicHistoryflowDTO implements Serializable {
	
	/**
	 * Java serialization compares this value when it reads a stream back. Keeping it fixed at 1
	 * means streams written before a field change are still accepted.
	 */
	private static final long serialVersionUID = 1L;
	private String tabuuid;
	private String barcode;
	private String companycode;
	/**
	 * Date is mutable, and the getter and setter pass the same object through. A caller that
	 * changes the returned Date therefore changes this record too.
	 */
	private Date createtime;
	/**
	 * Year and month are kept as strings, so their format is whatever the caller sets. Nothing
	 * here parses or checks them.
	 */
	private String datamonth;
	private String datayear;
	private String formtypeuuid;
	private String modulename;
	private String nodecode;
	private String nodename;
	private String operatorname;
	private String operatoruser;
	private String remark;
	private String companyname;
	private String otherinfos;


	public String getOtherinfos() {
		return otherinfos;
	}
	public void setOtherinfos(String otherinfos) {
		this.otherinfos = otherinfos;
	}
	public String getTabuuid() {
		return tabuuid;
	}
	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getCompanycode() {
		return companycode;
	}
	public void setCompanycode(String companycode) {
		this.companycode = companycode;
	}
	public Date getCreatetime() {
		return createtime;
	}
	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
	public String getDatamonth() {
		return datamonth;
	}
	public void setDatamonth(String datamonth) {
		this.datamonth = datamonth;
	}
	public String getDatayear() {
		return datayear;
	}
	public void setDatayear(String datayear) {
		this.datayear = datayear;
	}
	public String getFormtypeuuid() {
		return formtypeuuid;
	}
	public void setFormtypeuuid(String formtypeuuid) {
		this.formtypeuuid = formtypeuuid;
	}
	public String getModulename() {
		return modulename;
	}
	public void setModulename(String modulename) {
		this.modulename = modulename;
	}
	public String getNodecode() {
		return nodecode;
	}
	public String getCompanyname() {
		return companyname;
	}
	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}
	public void setNodecode(String nodecode) {
		this.nodecode = nodecode;
	}
	public String getNodename() {
		return nodename;
	}
	public void setNodename(String nodename) {
		this.nodename = nodename;
	}
	public String getOperatorname() {
		return operatorname;
	}
	public void setOperatorname(String operatorname) {
		this.operatorname = operatorname;
	}
	public String getOperatoruser() {
		return operatoruser;
	}
	public void setOperatoruser(String operatoruser) {
		this.operatoruser = operatoruser;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	/**
	 * A constant's getNodecode() is not always its name(): APPROVAL yields "Approval" and DeteleDA
	 * yields "FILE_PROCESS_03". Code that matches stored strings must compare with getNodecode(),
	 * not with valueOf or name().
	 */
	public enum NodeCodes
	{
		//A01
		LinkAutoSave("LinkAutoSave","flows.nodelist.LinkAutoSave"),//关联自动保存
		StartFlow("StartFlow","flows.nodelist.StartFlow"),//开始流程
		//B01 
		SignFor("SignFor","flows.nodelist.SignFor"),//移交签收
		SignForWaitBack("SignForWaitBack","flows.nodelist.SignForWaitBack"),//精益化客户签收后回馈
		SignForBack("SignForBack","flows.nodelist.SignForBack"),//签收回馈操作
		//C01
		Scan("Scan","flows.nodelist.Scan"),//扫描录入
		StartReScan("StartReScan","flows.nodelist.StartReScan"),//发起重扫请求
		RescsanFinish("RescsanFinish","flows.nodelist.RescsanFinish"),//重扫完成
		/**
		 * The name string here is all lower case ("flows.nodelist.autoactive"), as is
		 * HandleActive's below. A lookup by this name must use that exact case.
		 */
		AutoActive("AutoActive","flows.nodelist.autoactive"),//自动激活任务
		HandleActive("HandleActive","flows.nodelist.handleactive"),//手动激活

		//D02 退单/优单
		BackBill("BackBill","flows.nodelist.BackBill"),//退单录入
		//D03 状态变更
		ZngQuDan("ZngQuDan","flows.nodelist.ZngQuDan"),//智能取单
		//D04 审核
		VoucherToConfirm("VoucherToConfirm","flows.nodelist.VoucherToConfirm"),//审核
		VoucherAudit("VoucherAudit","flows.nodelist.VoucherAudit"),//审核
		APPROVAL("Approval","flows.nodelist.Approval"),//审批
		AutoVoucherAudit("AutoVoucherAudit","flows.nodelist.AutoVoucherAudit"),//自动审核
		//D05 审核确认
		VoucherMatch("VoucherMatch","flows.nodelist.VoucherMatch"),//审核确认
		AutoVoucherMatch("AutoVoucherMatch","flows.nodelist.AutoVoucherMatch"),//自动审核确认
		//D06 取消审核
		CancelAudit("CancelAudit","flows.nodelist.CancelAudit"),//取消审核
		//E11
		ZngScan("ZngScan","flows.nodelist.ZngScan"),//智能影像处理
		//E12
		ToDA("ToDA","flows.nodelist.ToDA"),//转档案处理
		//E13
		CreateDA("CreateDA","flows.nodelist.CreateDA"),//创建档案
		/**
		 * This constant uses FILE_PROCESS_03 for both code and name, so its name is not a
		 * flows.nodelist key.
		 */
		DeteleDA("FILE_PROCESS_03","FILE_PROCESS_03"),
		//E21
		FullImage("FullImage","flows.nodelist.FullImage"),//生成整证/凭证信息录入
		//E31
		ToParcel("ToParcel","flows.nodelist.ToParcel"),//转包裹
		//E32
		SendParcel("SendParcel","flows.nodelist.SendParcel"),//发送包裹
		//E33
		ReceiveParcel("ReceiveParcel","flows.nodelist.ReceiveParcel"),//接收包裹
		//E34
		ReturnParcel("ReturnParcel","flows.nodelist.ReturnParcel"),//退包
		ResendParcel("ResendParcel","flows.nodelist.ResendParcel"),//重发
		OmissionParcel("OmissionParcel","flows.nodelist.OmissionParcel"),//漏单
		//F01 文件清单交接单处理
		FILE_LIST_PROCESS_01("FILE_LIST_PROCESS_01","FILE_LIST_PROCESS_01"),//清单创建
		FILE_LIST_PROCESS_02("FILE_LIST_PROCESS_02","FILE_LIST_PROCESS_02"),//交接单创建
		FILE_LIST_PROCESS_03("FILE_LIST_PROCESS_03","FILE_LIST_PROCESS_03"),//清单审核
		FILE_LIST_PROCESS_04("FILE_LIST_PROCESS_04","FILE_LIST_PROCESS_04"),//产品整理
		FILE_LIST_PROCESS_05("FILE_LIST_PROCESS_05","FILE_LIST_PROCESS_05"),//交接单审核
		FILE_LIST_PROCESS_06("FILE_LIST_PROCESS_06","FILE_LIST_PROCESS_06"),//业务交接
		FILE_LIST_PROCESS_07("FILE_LIST_PROCESS_07","FILE_LIST_PROCESS_07"),//档案交接
		FILE_LIST_PROCESS_08("FILE_LIST_PROCESS_08","FILE_LIST_PROCESS_08"),//文件清单确认
		FILE_LIST_PROCESS_09("FILE_LIST_PROCESS_09","FILE_LIST_PROCESS_09"),//交接单确认
		//F02 移交签收
		TRANSFER_RECEIVE_PROCESS_01("TRANSFER_RECEIVE_PROCESS_01","TRANSFER_RECEIVE_PROCESS_01"),//文件清单移交签收
		TRANSFER_RECEIVE_PROCESS_02("TRANSFER_RECEIVE_PROCESS_02","TRANSFER_RECEIVE_PROCESS_02");//文件清单退回接收
		
		/**
		 * No setters exist and the constructor is the only writer, so each constant keeps its
		 * declared pair for the life of the program.
		 */
		private String nodecode;
		private String nodename;
		
		public String getNodecode() {
			return nodecode;
		}
		public String getNodename() {
			return nodename;
		}
		
		NodeCodes(String code,String name)
		{
			this.nodecode = code;
			this.nodename = name;
		}
	}
}
