/*
 * Holds the parameters of one scan or download task as a mutable bean of string fields, each with
 * a plain getter and setter and no checks. Flag fields such as tasktype and scantype are stored as
 * strings. The nested ScanType and TaskType enums give the string values those flags take, read
 * through getTypefalg().
 */
package com.nornenix.wfw.frame.dto;

public class ScanTaskDTO{
	private String barcode;//影像条形码
	private String taskuuid;
	private String formuuid;
	
	private String datayear;
	private String datamonth;
	private String modulename;
	private String formcode;
	/**
	 * The field is a String, so compare it with TaskType.Scan.getTypefalg() ("0") or
	 * TaskType.Down.getTypefalg() ("1"), not with the enum itself.
	 */
	private String tasktype;//当前任务操作类别，扫描0 下载1
	private String useraccount;
	/**
	 * ScanType carries these four values; for example, ScanType.DeleteOrFill.getTypefalg() gives
	 * "3".
	 */
	private String scantype;//0扫描上传，1重扫，2单删即补，3整删即补
	private String branchcode;
	private String branchuuid;
	private String rescanremark;
	private String ispluszd;//是否即时始终发起重扫
	/**
	 * Only "0" and "1" are described and no enum backs this flag, so callers compare the raw
	 * strings.
	 */
	private String isqueryall;//是否催办任务查询所有认证公司的任务 0否1是
	private String scancode;//管理器类型
	
	public String getIspluszd() {
		return ispluszd;
	}
	public void setIspluszd(String ispluszd) {
		this.ispluszd = ispluszd;
	}
	public String getRescanremark() {
		return rescanremark;
	}
	public void setRescanremark(String rescanremark) {
		this.rescanremark = rescanremark;
	}
	public String getDatayear() {
		return datayear;
	}
	public void setDatayear(String datayear) {
		this.datayear = datayear;
	}
	public String getDatamonth() {
		return datamonth;
	}
	public void setDatamonth(String datamonth) {
		this.datamonth = datamonth;
	}
	public String getModulename() {
		return modulename;
	}
	public void setModulename(String modulename) {
		this.modulename = modulename;
	}
	public String getFormcode() {
		return formcode;
	}
	public void setFormcode(String formcode) {
		this.formcode = formcode;
	}

	public String getTasktype() {
		return tasktype;
	}
	public void setTasktype(String tasktype) {
		this.tasktype = tasktype;
	}
	public String getUseraccount() {
		return useraccount;
	}
	public void setUseraccount(String useraccount) {
		this.useraccount = useraccount;
	}
	public String getScantype() {
		return scantype;
	}
	public void setScantype(String scantype) {
		this.scantype = scantype;
	}
	public String getBranchuuid() {
		return branchuuid;
	}
	public void setBranchuuid(String branchuuid) {
		this.branchuuid = branchuuid;
	}
	public String getBranchcode() {
		return branchcode;
	}
	public void setBranchcode(String branchcode) {
		this.branchcode = branchcode;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public String getTaskuuid() {
		return taskuuid;
	}
	public void setTaskuuid(String taskuuid) {
		this.taskuuid = taskuuid;
	}
	public String getFormuuid() {
		return formuuid;
	}
	public void setFormuuid(String formuuid) {
		this.formuuid = formuuid;
	}
	public String getIsqueryall() {
		return isqueryall;
	}
	public void setIsqueryall(String isqueryall) {
		this.isqueryall = isqueryall;
	}
	/**
	 * Constants are declared in flag order, so ordinal() equals the numeric value of getTypefalg()
	 * for each one (ReScan is ordinal 1 with flag "1"). The task fields, however, store the flag
	 * string.
	 */
	public enum ScanType
	{
		Scan("0"),
		ReScan("1"),
		DeleteFill("2"),
		DeleteOrFill("3");
		private String typefalg;
		public String getTypefalg() {
			return typefalg;
		}
		ScanType(String typeflag)
		{
			this.typefalg = typeflag;
		}
	}
	/**
	 * This enum shares the constant name Scan and the flag "0" with ScanType.Scan, so qualify the
	 * enum name when both are in scope.
	 */
	public enum TaskType
	{
		Scan("0"),
		Down("1");
		private String typefalg;
		public String getTypefalg() {
			return typefalg;
		}
		TaskType(String typeflag)
		{
			this.typefalg = typeflag;
		}
	}
	public String getScancode() {
		return scancode;
	}
	public void setScancode(String scancode) {
		this.scancode = scancode;
	}
}
