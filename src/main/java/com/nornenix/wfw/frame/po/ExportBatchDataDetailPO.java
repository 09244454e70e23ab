/*
 * JPA entity recording one exported data record per row of EXPORT_BATCH_DATA_DETAIL, tied to its
 * batch by batchuuid as a plain string column; only setters are declared.
 */
package com.nornenix.wfw.frame.po;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * 导出批次数据明细
 */
@Entity
@Table(name="EXPORT_BATCH_DATA_DETAIL")
public class ExportBatchDataDetailPO {
	/**
	 * Hibernate's uuid2 generator fills tabuuid with a random UUID string when the row is first
	 * persisted, so callers leave it unset.
	 */
	@Id
	@GeneratedValue(generator="uuid2")
	@GenericGenerator(name="uuid2", strategy="uuid2")
	@Column(name="TABUUID")
	private String tabuuid;
	private String batchuuid;
	private String archivecode;
	private String formtypeuuid;
	private String branchcode;
	private String barcode;
	private String datayear;
	private String datamonth;

	public void setBatchuuid(String batchuuid) {
		this.batchuuid = batchuuid;
	}
	public void setArchivecode(String archivecode) {
		this.archivecode = archivecode;
	}
	public void setFormtypeuuid(String formtypeuuid) {
		this.formtypeuuid = formtypeuuid;
	}
	public void setBranchcode(String branchcode) {
		this.branchcode = branchcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public void setDatayear(String datayear) {
		this.datayear = datayear;
	}
	public void setDatamonth(String datamonth) {
		this.datamonth = datamonth;
	}
}
