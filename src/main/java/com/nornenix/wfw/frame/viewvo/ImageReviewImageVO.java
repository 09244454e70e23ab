/*
 * Holds one attachment record for review: file identity, storage paths, OCR and invoice data, and
 * duplicate and status flags, each exposed through getters and setters. Beyond plain accessors, it
 * compares lists of these records by MD5. Two instance methods work out which records were added
 * and which were removed between a new list and an old one, and both rely on a private static
 * membership test. A static method strips MD5 duplicates from a list in place and marks the entry
 * it keeps. The list methods read no instance state, so any instance can be used to call them.
 */
package com.nornenix.wfw.frame.viewvo;

import com.nornenix.wfw.frame.dto.BaseFileserverVO;
import com.nornenix.wfw.frame.po.DataImageStatusPO;

import java.util.ArrayList;
import java.util.List;

public class ImageReviewImageVO {
	private String uid;
	private String name;// 文件名称
	private String url;
	private String rotate;
	private String remark;// 附件备注
	private String state;// 文件状态
	private String tag;// 超大图片
	private String ext;// 附件扩展名
	private String type;// 附件mine类型
	private String typeflag;// 后台鉴定文件类型 默认未知类型 0电子发票，1:图片，2：视频，3：音频，4：PDF，5：word，6：EXCEL
                            // ,7PPT ,9未知类型;
	private String useraccount;
	private String createtime;
	private String filesize;
	private String fileserverid;
	// 发票信息
	private List<DataAllTaxaddVO> invoices;
	// 附件上传的手机操作系统
	private String uploadop;
	// 是否是动态附件
	private String isatta;
	// 无笔芯 状态
	private String nkfj;

	private String smallUrl;
	// 文件中是否有笔迹
	private String hasPen;
	// 条形码信息
	private String barcode;
	// 文件的md5
	private String md5;
	private String datamonth;
	private String systemsource;
	private String savepath;
	private String filetype;
	private String iskey;
	private String ocrtype;
	private String ocruuid;
	private String datayear;
	private String showname;
	private String scanimport;
	private String fileuuid;
	private String isencryp;
	private String versionuuid;
	private String fileshowtype;
	// 本次修改的未关联的文件的附件type的编码:（212100_附件编码_不同时间戳）
	private String activeversionuuid;
	private String annexcode;
	/**
	 * cleanDisRepet sets this to "1" on the entry it keeps whenever it removes a later entry with
	 * the same MD5; nothing else in this class writes it.
	 */
	private String isReapt;// 是否重复
	private DataImageStatusPO dataimagestatus;// 附件状态扩展信息
	private String isRescanDel;// 重复扫描导致的重复 标记
	private String datasource;// 附件来源
	private String sign;

	private String certificate;

	// 是否匹配过
	private String matchImageUUId;
	
	private BaseFileserverVO fileserverVO;
	private String ftype;
	private String annextypeCode;
	private Integer annextypeIndex;
	private String attname;
	private Integer pageCount;
	/**
	 * Public, so callers can read or write it directly as well as through isFileMd5Error and
	 * setFileMd5Error. As a primitive it starts as false.
	 */
	public boolean isFileMd5Error;//原始文件md5值存在,且文件md5不存在
	
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getIsRescanDel() {
		return isRescanDel;
	}

	public void setIsRescanDel(String isRescanDel) {
		this.isRescanDel = isRescanDel;
	}

	public DataImageStatusPO getDataimagestatus() {
		return dataimagestatus;
	}

	public void setDataimagestatus(DataImageStatusPO dataimagestatus) {
		this.dataimagestatus = dataimagestatus;
	}

	public String getIsencryp() {
		return isencryp;
	}

	public void setIsencryp(String isencryp) {
		// An empty string is stored as "0", while null passes through unchanged. So
		// setIsencryp("") stores "0", setIsencryp("1") stores "1", and setIsencryp(null) leaves
		// the field null.
		if ("".equals(isencryp)) {
			isencryp = "0";
		}
		this.isencryp = isencryp;
	}

	public String getIsReapt() {
		return isReapt;
	}

	public void setIsReapt(String isReapt) {
		this.isReapt = isReapt;
	}

	public String getFileuuid() {
		return fileuuid;
	}

	public void setFileuuid(String fileuuid) {
		this.fileuuid = fileuuid;
	}

	public String getScanimport() {
		return scanimport;
	}

	public void setScanimport(String scanimport) {
		this.scanimport = scanimport;
	}

	public String getShowname() {
		return showname;
	}

	public void setShowname(String showname) {
		this.showname = showname;
	}

	public String getDatayear() {
		return datayear;
	}

	public void setDatayear(String datayear) {
		this.datayear = datayear;
	}

	public String getOcrtype() {
		return ocrtype;
	}

	public void setOcrtype(String ocrtype) {
		this.ocrtype = ocrtype;
	}

	public String getOcruuid() {
		return ocruuid;
	}

	public void setOcruuid(String ocruuid) {
		this.ocruuid = ocruuid;
	}

	public String getIskey() {
		return iskey;
	}

	public void setIskey(String iskey) {
		this.iskey = iskey;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public String getSavepath() {
		return savepath;
	}

	public void setSavepath(String savepath) {
		this.savepath = savepath;
	}

	public String getSystemsource() {
		return systemsource;
	}

	public void setSystemsource(String systemsource) {
		this.systemsource = systemsource;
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

	public String getSmallUrl() {
		return smallUrl;
	}

	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

	public String getHasPen() {
		return hasPen;
	}

	public void setHasPen(String hasPen) {
		this.hasPen = hasPen;
	}

	public String getNkfj() {
		return nkfj;
	}

	public void setNkfj(String nkfj) {
		this.nkfj = nkfj;
	}

	public String getIsatta() {
		return isatta;
	}

	public void setIsatta(String isatta) {
		this.isatta = isatta;
	}

	public String getUploadop() {
		return uploadop;
	}

	public void setUploadop(String uploadop) {
		this.uploadop = uploadop;
	}

	public List<DataAllTaxaddVO> getInvoices() {
		return invoices;
	}

	public void setInvoices(List<DataAllTaxaddVO> invoices) {
		this.invoices = invoices;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getFileserverid() {
		return fileserverid;
	}

	public void setFileserverid(String fileserverid) {
		this.fileserverid = fileserverid;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUseraccount() {
		return useraccount;
	}

	public void setUseraccount(String useraccount) {
		this.useraccount = useraccount;
	}

	public String getTypeflag() {
		return typeflag;
	}

	public void setTypeflag(String typeflag) {
		this.typeflag = typeflag;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRotate() {
		return rotate;
	}

	public void setRotate(String rotate) {
		this.rotate = rotate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getVersionuuid() {
		return versionuuid;
	}

	public void setVersionuuid(String versionuuid) {
		this.versionuuid = versionuuid;
	}

	public String getFileshowtype() {
		return fileshowtype;
	}

	public void setFileshowtype(String fileshowtype) {
		this.fileshowtype = fileshowtype;
	}

	public String getAnnexcode() {
		return annexcode;
	}

	public void setAnnexcode(String annexcode) {
		this.annexcode = annexcode;
	}

	public String getMatchImageUUId() {
		return matchImageUUId;
	}

	public void setMatchImageUUId(String matchImageUUId) {
		this.matchImageUUId = matchImageUUId;
	}

	public String getFtype() {
		return ftype;
	}

	public void setFtype(String ftype) {
		this.ftype = ftype;
	}

	/**
	 * 获取list a中有的，list b中没有的元素：即增加的元素
	 */
	public List<ImageReviewImageVO> getAddaListThanbList(List<ImageReviewImageVO> aList, List<ImageReviewImageVO> bList) {
		// Keeps the order of aList and tests each entry against bList with myListContains, so the
		// cost grows with the product of the two sizes. An aList entry with a null MD5 is always
		// treated as added, and repeated entries in aList each appear in the result. A null bList
		// makes every aList entry count as added, but a null aList throws NullPointerException.
		// Example: aList MD5s [X, Y] and bList [Y, Z] give [X].
		List<ImageReviewImageVO> addList = new ArrayList<ImageReviewImageVO>();
		for (int i = 0; i < aList.size(); i++) {
			if (!ImageReviewImageVO.myListContains(bList, aList.get(i))) {
				addList.add(aList.get(i));
			}
		}
		return addList;

	}

	/**
	 * 获取list b中有的，list a中没有的元素：即删除的元素
	 */
	public List<ImageReviewImageVO> getReduceaListThanbList(List<ImageReviewImageVO> aList, List<ImageReviewImageVO> bList) {
		// Mirrors getAddaListThanbList with the roles swapped: each bList entry whose MD5 is
		// absent from aList is returned in bList order. With aList [X, Y] and bList [Y, Z] the
		// result is [Z]. A null aList returns all of bList, but a null bList throws
		// NullPointerException.
		List<ImageReviewImageVO> reduceaList = new ArrayList<ImageReviewImageVO>();
		for (int i = 0; i < bList.size(); i++) {
			if (!ImageReviewImageVO.myListContains(aList, bList.get(i))) {
				reduceaList.add(bList.get(i));
			}
		}
		return reduceaList;
	}

	/**
	 * 自定义list是否包含某个对象
	 * @param sourceList 被检测的List
	 * @param element 要判断是否存在的对象
	 * @return true 已经包含要查的对象，false 还没包含要查的对象
	 */
	private static boolean myListContains(List<ImageReviewImageVO> sourceList, ImageReviewImageVO element) {
		// A null list or a null element counts as not contained, which lets the two diff methods
		// accept a null comparison list.
		if (sourceList == null || element == null) {
			return false;
		}
		if (sourceList.isEmpty()) {
			return false;
		}

		for (ImageReviewImageVO tip : sourceList) {
			// Matching uses only the MD5 and ignores every other field. An element whose MD5 is
			// null never matches, not even an entry whose MD5 is also null. A list entry with a
			// null MD5 never matches a non-null one, because equals(null) is false.
			if (element.getMd5() != null && element.getMd5().equals(tip.getMd5())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Changes the given list in place and returns that same list, so the list must allow remove; a
	 * null list throws NullPointerException. For each position i, it scans j from the end down to
	 * i + 1. Removing at j then shifts only positions already scanned, and the first occurrence of
	 * each MD5 survives. Example: MD5s [A, B, A, A]. With i = 0, j = 3 removes A, j = 2 removes A,
	 * and j = 1 keeps B. The result is [A (isReapt "1"), B]. Entries with a null MD5 are never
	 * removed.
	 */
	public static List<ImageReviewImageVO> cleanDisRepet(List<ImageReviewImageVO> list) {
		// list.size() is read again on every pass, so the bound shrinks as duplicates are removed.
		// For an empty or single-element list the limit is -1 or 0, and the loop does not run.
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).getMd5() != null && list.get(j).getMd5().equals(list.get(i).getMd5())) {
					// Runs once per removed duplicate and writes the same "1" each time, so the
					// mark records only that some duplicate existed, not how many.
					list.get(i).setIsReapt("1");
					list.remove(j);
				}
			}
		}
		return list;
	}

	public String getActiveversionuuid() {
		return activeversionuuid;
	}

	public void setActiveversionuuid(String activeversionuuid) {
		this.activeversionuuid = activeversionuuid;
	}

	public BaseFileserverVO getFileserverVO() {
		return fileserverVO;
	}

	public void setFileserverVO(BaseFileserverVO fileserverVO) {
		this.fileserverVO = fileserverVO;
	}

	public String getAnnextypeCode() {
		return annextypeCode;
	}

	public void setAnnextypeCode(String annextypeCode) {
		this.annextypeCode = annextypeCode;
	}

	public Integer getAnnextypeIndex() {
		return annextypeIndex;
	}

	public void setAnnextypeIndex(Integer annextypeIndex) {
		this.annextypeIndex = annextypeIndex;
	}

	public String getAttname() {
		return attname;
	}

	public void setAttname(String attname) {
		this.attname = attname;
	}

	public Integer getPageCount() {
		return pageCount;
	}

	public void setPageCount(Integer pageCount) {
		this.pageCount = pageCount;
	}

	public boolean isFileMd5Error() {
		return isFileMd5Error;
	}

	public void setFileMd5Error(boolean fileMd5Error) {
		isFileMd5Error = fileMd5Error;
	}
}
