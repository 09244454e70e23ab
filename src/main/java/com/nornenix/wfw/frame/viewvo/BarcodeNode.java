/*
 * Models one node of a barcode tree: each node carries a barcode with its module, year, month,
 * form type and status, plus display fields, and holds its child nodes in a list. Trees are built
 * by creating nodes with either constructor and linking them through addChild; nothing here walks
 * the tree or checks its depth.
 */
package com.nornenix.wfw.frame.viewvo;

import java.util.ArrayList;
import java.util.List;

public class BarcodeNode {
	private String barcode;
	private String module;
	private String datayear;
	private String datamonth;
	private String formtypeuuid;
	//单据类型名称
	private String formtypename;
	private String status;
	///节点显示类型
	private String showtype;
	private String remark;
	
	//重扫说明（重扫单别拥有此属性）
	private String rescanRemark;
	private String formSourcekey;
	/**
	 * Starts at 1 for every node; addChild does not change a child's level, so whoever builds the
	 * tree must set it.
	 */
	private int level = 1;
	//子节点
	private List<BarcodeNode> childs;

	
	public BarcodeNode(){
		// Delegates with all six values null so the child list is still created and addChild works
		// on a bare node.
		this(null,null, null, null, null, null);
	}
	
	
	public BarcodeNode(String barcode, String module, String datayear,
			String datamonth, String formtypeuuid, String status) {
		super();
		this.barcode = barcode;
		this.module = module;
		this.datayear = datayear;
		this.datamonth = datamonth;
		this.formtypeuuid = formtypeuuid;
		this.status = status;
		// Creating the list here lets addChild append without a null check.
		childs = new ArrayList<BarcodeNode>();
	}

	/**
	 * 添加子节点
	 * 
	 * @param node
	 * @return
	 */
	public boolean addChild(BarcodeNode node) {
		// Appends to the live list and returns List.add's result, which is true for an ArrayList;
		// duplicates and null are kept as given.
		return childs.add(node);
	}

	// getter and setter

	
	public String getRemark() {
		return remark;
	}
	
	
	public String getFormSourcekey() {
		return formSourcekey;
	}


	public void setFormSourcekey(String formSourcekey) {
		this.formSourcekey = formSourcekey;
	}


	public String getRescanRemark() {
		return rescanRemark;
	}


	public void setRescanRemark(String rescanRemark) {
		this.rescanRemark = rescanRemark;
	}


	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
	public String getShowtype() {
		return showtype;
	}


	public void setShowtype(String showtype) {
		this.showtype = showtype;
	}

	public String getFormtypename() {
		return formtypename;
	}




	public void setFormtypename(String formtypename) {
		this.formtypename = formtypename;
	}




	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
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

	public String getFormtypeuuid() {
		return formtypeuuid;
	}

	public void setFormtypeuuid(String formtypeuuid) {
		this.formtypeuuid = formtypeuuid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Returns the node's own list, so changes made through it change the tree.
	 */
	public List<BarcodeNode> getChilds() {
		return childs;
	}

	/**
	 * Replaces the list outright; after passing null, a later addChild throws
	 * NullPointerException.
	 */
	public void setChilds(List<BarcodeNode> childs) {
		this.childs = childs;
	}

}
