/*
 * Holds shared business enums: numeric codes for image data sources, key names for FormBuss table
 * metadata, and upper-case column names of FormBuss tables.
 */
package com.nornenix.wfw.frame.constant;

/**
 * 业务常量
 */
public interface BusinessConsts {

	/**
	 * 图片数据源
	 */
	public enum ImageDataSource {
		/**
		 * These values come from getCode, not ordinal(): WEBSCAN gives 1 although its ordinal is
		 * 0, and INTERFACE gives 4.
		 */
		WEBSCAN(1, ""), APP(2, ""), UPLOAD(3, ""),INTERFACE(4, "");

		private Integer code;
		private String des;

		private ImageDataSource(Integer code, String des) {
			this.code = code;
			this.des = des;
		}

		public Integer getCode() {
			return code;
		}

		public String getDes() {
			return des;
		}
	}
	
	/**
	 * FormBuss使用的表和字段
	 */
	 public enum FormBussTable {
			/**
			 * getName returns a key string that differs from the constant name, e.g. TABLE_NAME
			 * gives tablename and PARTITION_MODEL gives partitionModel.
			 */
			TABLE_NAME("tablename"),TABLE_COLUMN("tablecolumn"), PARTITION_MODEL("partitionModel"), COLUMN_NAME("columnname");
			
			private String name;
			
			private FormBussTable(String name) {
				this.name = name;
			}
			
			public String getName() {
				return name;
			}
			
	}
	 
	 /**
	  * Each getName returns exactly the constant's own name, so name() would yield the same text.
	  */
	 public enum FormBussTableColum {
		 TABUUID("TABUUID"),DATAMONTH("DATAMONTH"), DATAYEAR("DATAYEAR"), BARCODE("BARCODE"), VERSIONUUID("VERSIONUUID"), 
		 SCANSTATUS("SCANSTATUS"),BRANCHCODE("BRANCHCODE"),BRANCHNAME("BRANCHNAME"),SMALLBUSS("SMALLBUSS"),
		 BUSSTYPE("BUSSTYPE"),SOURCESYS("SOURCESYS"),REMARK("REMARK"),IS_CONFIRM_ARCHIVE("IS_CONFIRM_ARCHIVE");
			
			private String name;
			
			private FormBussTableColum(String name) {
				this.name = name;
			}
			
			public String getName() {
			  return name;	
			}
	 }
	

	
}
