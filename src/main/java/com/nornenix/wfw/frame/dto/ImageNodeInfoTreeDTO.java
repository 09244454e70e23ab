/*
 * Carries one node of a tree of image nodes, nested by holding a list of child instances of the
 * same type. Each node has its own identifying fields, business year and month, display order,
 * flags and an optional list of image view objects. Parent links are also stored as plain strings
 * (nodePid, annextypePid), so a tree can be walked downward through childList or rebuilt by
 * matching identifiers. The class has no logic: every accessor stores or returns the field
 * reference as is, so the lists and the archival stamp array are shared with whoever set them.
 */
package com.nornenix.wfw.frame.dto;

import com.nornenix.wfw.frame.viewvo.ImageReviewImageVO;
import java.util.List;

/**
 * 影像节点树
 */
public class ImageNodeInfoTreeDTO {

	/** 主键 */
	private String tabuuid;
	/** 表单主键 */
	private String formid;
	/** 业务主键 */
	private String bussid;
	/** 业务年份 */
	private String datayear;
	/** 业务月份 */
	private String datamonth;
	/** 单据条码 */
	private String barcode;
	/** 版本主键 */
	private String versionuuid;
	/** 节点名称 */
	private String nodeName;
	/** 节点编码 */
	private String nodeCode;
	/** 节点层级 */
	private String nodeLevel;
	/** 父节点 */
	private String nodePid;
	/** 节点类型 */
	private String nodeType;
	/** 是否父节点 */
	private String isParent;
	/** 附件类型父节点 */
	private String annextypePid;
	/** 是否附件类型节点 1:是 */
	private String isAnnextype;
	/** 是否附件 */
	private String isAtta;
	/** 是否确认归档 */
	private String isConfirmArchive;
	/** 文件类型 */
	private String ftype;
	/** 显示顺序 */
	private Long showIndex;
	/** 机构编码 */
	private String branchcode;
	/** 机构名称 */
	private String branchname;
	/** 电子章宽度 */
	private String eleSealWidth;
	/** 归档章：全宗号、年度、件号、机构、保管期限 */
	private String[] archivalStamp;
	/** 影像列表 */
	private List<ImageReviewImageVO> imageList;
	/** 子节点 */
	private List<ImageNodeInfoTreeDTO> childList;

	public String getTabuuid() {
		return tabuuid;
	}

	public void setTabuuid(String tabuuid) {
		this.tabuuid = tabuuid;
	}

	public String getFormid() {
		return formid;
	}

	public void setFormid(String formid) {
		this.formid = formid;
	}

	public String getBussid() {
		return bussid;
	}

	public void setBussid(String bussid) {
		this.bussid = bussid;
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

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getVersionuuid() {
		return versionuuid;
	}

	public void setVersionuuid(String versionuuid) {
		this.versionuuid = versionuuid;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeCode() {
		return nodeCode;
	}

	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}

	/**
	 * The level is held as text, so a plain String comparison would order "10" before "9"; callers
	 * that sort by level must parse it first.
	 */
	public String getNodeLevel() {
		return nodeLevel;
	}

	public void setNodeLevel(String nodeLevel) {
		this.nodeLevel = nodeLevel;
	}

	public String getNodePid() {
		return nodePid;
	}

	/**
	 * The parent id is a free string and is not checked against any node's childList, so the two
	 * views of the tree can disagree unless the caller keeps them in step.
	 */
	public void setNodePid(String nodePid) {
		this.nodePid = nodePid;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getIsParent() {
		return isParent;
	}

	/**
	 * This flag is set independently of childList; assigning children does not change it, and
	 * clearing them does not reset it.
	 */
	public void setIsParent(String isParent) {
		this.isParent = isParent;
	}

	public String getAnnextypePid() {
		return annextypePid;
	}

	public void setAnnextypePid(String annextypePid) {
		this.annextypePid = annextypePid;
	}

	public String getIsAnnextype() {
		return isAnnextype;
	}

	public void setIsAnnextype(String isAnnextype) {
		this.isAnnextype = isAnnextype;
	}

	public String getIsAtta() {
		return isAtta;
	}

	public void setIsAtta(String isAtta) {
		this.isAtta = isAtta;
	}

	public String getIsConfirmArchive() {
		return isConfirmArchive;
	}

	public void setIsConfirmArchive(String isConfirmArchive) {
		this.isConfirmArchive = isConfirmArchive;
	}

	public String getFtype() {
		return ftype;
	}

	public void setFtype(String ftype) {
		this.ftype = ftype;
	}

	/**
	 * Boxed Long, so an unset order reads as null; unboxing it in a comparator would throw
	 * NullPointerException.
	 */
	public Long getShowIndex() {
		return showIndex;
	}

	public void setShowIndex(Long showIndex) {
		this.showIndex = showIndex;
	}

	public String getBranchcode() {
		return branchcode;
	}

	public void setBranchcode(String branchcode) {
		this.branchcode = branchcode;
	}

	public String getBranchname() {
		return branchname;
	}

	public void setBranchname(String branchname) {
		this.branchname = branchname;
	}

	public String getEleSealWidth() {
		return eleSealWidth;
	}

	public void setEleSealWidth(String eleSealWidth) {
		this.eleSealWidth = eleSealWidth;
	}

	/**
	 * Returns the array itself, so writing into it changes this node.
	 */
	public String[] getArchivalStamp() {
		return archivalStamp;
	}

	/**
	 * No length is enforced, so null or an array shorter than the parts listed on the field is
	 * accepted.
	 */
	public void setArchivalStamp(String[] archivalStamp) {
		this.archivalStamp = archivalStamp;
	}

	/**
	 * Null until setImageList is called, so callers that iterate must handle null as well as an
	 * empty list.
	 */
	public List<ImageReviewImageVO> getImageList() {
		return imageList;
	}

	public void setImageList(List<ImageReviewImageVO> imageList) {
		this.imageList = imageList;
	}

	/**
	 * Returns the live child list; a leaf may carry null or an empty list and nothing here
	 * distinguishes the two. Recursive walks rely on the caller never placing a node inside its
	 * own subtree.
	 */
	public List<ImageNodeInfoTreeDTO> getChildList() {
		return childList;
	}

	/**
	 * Replaces the whole child list by reference; later changes to the passed list show up in this
	 * node.
	 */
	public void setChildList(List<ImageNodeInfoTreeDTO> childList) {
		this.childList = childList;
	}
}
