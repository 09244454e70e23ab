package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.FrameSiitFormClient;
import com.nornenix.wfw.frame.client.SiitScanClient;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.DataPrint;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class DataFormService {
	private static final Logger logger = LoggerFactory.getLogger(DataFormService.class);
	
	@Autowired
	private BaseNativeSqlRepository baseNativeSqlRepository;
	
	@Autowired
	private SiitScanClient siitScanClient;
	
	@Autowired
	private FrameSiitFormClient frameSiitFormClient;
	
	@Autowired
	private ImageReviewService imageReviewService;

	@Value("${spring.datasource.driver-class-name}")
	private String driverName;
	
	public JSONObject queryJsonConfig(JSONObject jsonObject,DataPrint param) throws Exception {	
		JSONObject returnJson = new JSONObject();
		if(!Convert.isNullOrEmpty(jsonObject) && jsonObject.containsKey("querysql")) {
			JSONObject querySql = jsonObject.getJSONObject("querysql");
			JSONObject tableSql = querySql.getJSONObject(Convert.toReadStr(jsonObject.get("printkey")));
			if(!Convert.isNullOrEmpty(tableSql)) {
				String beforesql = tableSql.getString("beforesql");
				String sqlwhere = tableSql.getString("sqlwhere");
				String aftersql = tableSql.getString("aftersql");
				StringBuffer sql = new StringBuffer();
				sql.append(beforesql+sqlwhere+aftersql);
				System.out.println("拼接的sql："+sql.toString());
				JSONArray batctArray = new JSONArray();
				if(param.getUuids() != null && param.getUuids().size()>0) {
					int s=0;
					for(String uuid:param.getUuids()) {
						JSONObject batchJson = new JSONObject();
						Map<String,String> map = new HashMap<String,String>();
						map.put("TABUUID", uuid);
						if(param.getPartitionValue() !=null && param.getPartitionValue().size()>0) {
							map.put("PartitionValue", param.getPartitionValue().get(s));
						}
						s++;
						JSONArray colArray = jsonObject.getJSONObject("datalist").getJSONArray("collist");
						JSONArray headColArray = jsonObject.getJSONObject("datalist").getJSONArray("headcollist");
						if(colArray.size() > 0 || headColArray.size() > 0) {
							List<Map<String,Object>> bussList = baseNativeSqlRepository.querySqlMap(sql.toString(), (Map<String, Object>) (Map) map);
							if(bussList != null && bussList.size() >0) {
								//主表
								Map<String, Object> bussInfo = bussList.get(0);
								JSONArray newJsonArray = new JSONArray();
								if("2".equals(jsonObject.get("tabletype"))) {//单表
									if(colArray != null && colArray.size() > 0) {
										for(int j=0;j<colArray.size();j++) {
											JSONObject colJson = colArray.getJSONObject(j);
											if(bussInfo.containsKey(colJson.get("datacol"))) {
												if(colJson.containsKey("valshowname")) {
													JSONArray valArray = colJson.getJSONArray("valshowname");
													if(valArray !=null && valArray.size() >0) {
														String val=Convert.toReadStr(bussInfo.get(colJson.get("datacol")));
														for(int x=0;x<valArray.size();x++) {
															JSONObject valJson = valArray.getJSONObject(x);
															if(val.equals(valJson.get("val"))) {
																bussInfo.put(colJson.getString("datacol"),valJson.getJSONObject("name").get("sourcekey")); 
															}
														}
														
													}
												}else {
													bussInfo.put(colJson.getString("datacol"), bussInfo.get(colJson.get("datacol")));
												}
											}
										}
										batchJson.put("showcols", colArray);//主表头行显示
									}
									if(headColArray != null && headColArray.size() > 0) {
										for(int j=0;j<headColArray.size();j++) {
											JSONObject colJson = headColArray.getJSONObject(j);
											if(bussInfo.containsKey(colJson.get("datacol"))) {
												if(colJson.containsKey("valshowname")) {
													JSONArray valArray = colJson.getJSONArray("valshowname");
													if(valArray !=null && valArray.size() >0) {
														String val=Convert.toReadStr(bussInfo.get(colJson.get("datacol")));
														for(int x=0;x<valArray.size();x++) {
															JSONObject valJson = valArray.getJSONObject(x);
															if(val.equals(valJson.get("val"))) {
																bussInfo.put(colJson.getString("datacol"),valJson.getJSONObject("name").get("sourcekey")); 
															}
														}
														
													}
												}else {
													bussInfo.put(colJson.getString("datacol"), bussInfo.get(colJson.get("datacol")));
												}
											}
										}
										batchJson.put("showheadcols", headColArray);//主表表头显示内容
									}
									
									newJsonArray.add(bussInfo);
								}else if("1".equals(jsonObject.get("tabletype"))) {//多表
									if(bussInfo.containsKey("TAB_UUID")) {
										JSONObject newColJson = new JSONObject();
										newColJson.put("isenter", "0");
										newColJson.put("datakey", "FORMTYPE_PUBLIC_TABUUID");
										newColJson.put("datacol", "TAB_UUID");
										newColJson.put("ChineseName", "主键");
										newColJson.put("sourcekey", "FORMTYPE_PUBLIC_TABUUID");
										newColJson.put("val",Convert.toReadStr(bussInfo.get("TAB_UUID")));
										newJsonArray.add(newColJson);
									}
									if(bussInfo.containsKey("PARTITION_VALUE")) {
										JSONObject newColJson = new JSONObject();
										newColJson.put("isenter", "0");
										newColJson.put("datakey", "FORMTYPE_PUBLIC_PARTITIONVALUE");
										newColJson.put("datacol", "PARTITION_VALUE");
										newColJson.put("ChineseName", "分区字段");
										newColJson.put("sourcekey", "FORMTYPE_PUBLIC_PARTITIONVALUE");
										newColJson.put("val",Convert.toReadStr(bussInfo.get("PARTITION_VALUE")));
										newJsonArray.add(newColJson);
									}
									if(bussInfo.containsKey("PRINT_BARCODE")) {
										JSONObject newColJson = new JSONObject();
										newColJson.put("isenter", "0");
										newColJson.put("datakey", "FORMTYPE_PUBLIC_PRINTBARCODE");
										newColJson.put("datacol", "PRINT_BARCODE");
										newColJson.put("ChineseName", "条码号");
										newColJson.put("sourcekey", "FORMTYPE_PUBLIC_PRINTBARCODE");
										newColJson.put("val",Convert.toReadStr(bussInfo.get("PRINT_BARCODE")));
										newJsonArray.add(newColJson);
									}
									if(colArray != null && colArray.size() > 0) {
										for(int j=0;j<colArray.size();j++) {
											JSONObject colJson = colArray.getJSONObject(j);
											if(bussInfo.containsKey(colJson.get("datacol"))) {
												System.out.print("colJson:"+colJson+" ");
												JSONObject newColJson = new JSONObject();
												newColJson.put("isenter", colJson.get("isenter"));
												newColJson.put("datakey", colJson.get("datakey"));
												newColJson.put("datacol", colJson.get("datacol"));
												JSONObject colName = colJson.getJSONObject("colname");
												newColJson.put("ChineseName", colName.get("val"));
												newColJson.put("sourcekey", colName.get("sourcekey"));
												if(colJson.containsKey("valshowname")) {
													JSONArray valArray = colJson.getJSONArray("valshowname");
													if(valArray !=null && valArray.size() >0) {
														String val=Convert.toReadStr(bussInfo.get(colJson.get("datacol")));
														for(int x=0;x<valArray.size();x++) {
															JSONObject valJson = valArray.getJSONObject(x);
															if(val.equals(valJson.get("val"))) {
																newColJson.put("val",valJson.getJSONObject("name").get("sourcekey")); 
															}
														}
													}
												}else {
													newColJson.put("val",bussInfo.get(colJson.get("datacol")));
												}
												newJsonArray.add(newColJson);
												
											}
										}
									}
								}
								batchJson.put("maincols", newJsonArray);//所有字段及值
								batchJson.put("barcode", bussInfo.get("PRINTBARCODECOL"));//条码号
							}
						}
						//卷表单
						if(jsonObject.containsKey("booklist")) {
							JSONArray bookArray = jsonObject.getJSONObject("booklist").getJSONArray("booktablelist");
							if(bookArray != null && bookArray.size() > 0) {
								JSONObject childJson = bookArray.getJSONObject(0);
								JSONObject newChildJson = new JSONObject();
								JSONObject childTableSql = childJson.getJSONObject(Convert.toReadStr(childJson.get("booktable")));
								String childBeforesql = childTableSql.getString("beforesql");
								String childSqlwhere = childTableSql.getString("sqlwhere");
								String childAftersql = childTableSql.getString("aftersql");
								StringBuffer childSql = new StringBuffer();
								childSql.append(childBeforesql+childSqlwhere+childAftersql);
								System.out.println("卷表单查询sql："+childSql.toString());
								map.clear();
								map.put("primaryUuid", uuid);
								List<Map<String,Object>> childBussList = baseNativeSqlRepository.querySqlMap(childSql.toString(), (Map<String, Object>) (Map) map);
								newChildJson.put("booksourcekey", childJson.get("booksourcekey"));
								newChildJson.put("booktable", childJson.get("booktable"));
								newChildJson.put("bookfromname", childJson.get("bookfromname"));
								newChildJson.put("bookcollist",childBussList ); //卷表单查询到的内容
								newChildJson.put("bookcols", childJson.getJSONObject("bookcolumn").getJSONArray("bookcollist"));//字段名称
								
								batchJson.put("bookInfo", newChildJson);//卷表单
							}
						}
						
						//子表
						JSONArray childJsonArray = new JSONArray();
						if(jsonObject.containsKey("childlist")) {
							JSONArray childArray = jsonObject.getJSONObject("childlist").getJSONArray("childtablelist");
							if(childArray != null && childArray.size() > 0) {
								JSONArray _childJsonArray = new JSONArray();
								for(int i=0;i<childArray.size();i++) {
									JSONObject childJson = childArray.getJSONObject(i);
									JSONObject newChildJson = new JSONObject();
									JSONObject childTableSql = childJson.getJSONObject(Convert.toReadStr(childJson.get("childtable")));
									String childBeforesql = childTableSql.getString("beforesql");
									String childSqlwhere = childTableSql.getString("sqlwhere");
									String childAftersql = childTableSql.getString("aftersql");
									StringBuffer childSql = new StringBuffer();
									childSql.append(childBeforesql+childSqlwhere+childAftersql);
									System.out.println("子表单查询sql："+childSql.toString());
									map.clear();
									map.put("primaryUuid", uuid);
									List<Map<String,Object>> childBussList = baseNativeSqlRepository.querySqlMap(childSql.toString(), (Map<String, Object>) (Map) map);
									
									newChildJson.put("childsourcekey", childJson.get("childsourcekey"));
									newChildJson.put("childtable", childJson.get("childtable"));
									newChildJson.put("childfromname", childJson.get("childfromname"));
									newChildJson.put("childcollist",childBussList ); //子表查询到的内容
									newChildJson.put("childcolnamelist", childJson.getJSONObject("childcolumn").getJSONArray("childcollist"));//字段名称
									
									_childJsonArray.add(newChildJson);
								}
								childJsonArray = _childJsonArray;
							}
						}
						
						batchJson.put("childform", childJsonArray);//所有子表对象
						batchJson.put("linkform", new JSONArray());//所有链接对象
						
						batctArray.add(batchJson);
					}
				}
				returnJson.put("details", batctArray);
			}
			returnJson.put("module", jsonObject.get("module"));//模块主键
			returnJson.put("printkey", jsonObject.get("printkey"));//业务表单sourcekey
			returnJson.put("inputviewsourcekey", jsonObject.get("inputviewsourcekey"));//表单图形表现方式sourcekey
			returnJson.put("defaultquery", jsonObject.get("defaultquery"));//默认查询条件
			returnJson.put("version", jsonObject.get("version"));//表单版本sourcekey
			returnJson.put("barcodetype", jsonObject.get("barcodetype"));//条码类型
			returnJson.put("tabletype", jsonObject.get("tabletype"));//是否分开主子表
			returnJson.put("printStyle", jsonObject.get("printStyle"));//打印外观设置内容
			returnJson.put("pageSize", jsonObject.get("pageSize"));//打印 纸张大小：
		}
		
		return returnJson;
	}
	public BizOutput getTableInfo(String tableName) throws Exception {
		BizOutput biz = new BizOutput();
		StringBuffer sql = new StringBuffer();
		if("oracle.jdbc.driver.OracleDriver".equals(driverName)) {
			sql.append("SELECT T.TABLE_NAME,T.TABLESPACE_NAME,T.STATUS,TC.COMMENTS TABLE_COMMENT,TC.TABLE_TYPE");
			sql.append(" FROM USER_TABLES T,USER_TAB_COMMENTS TC WHERE T.TABLE_NAME = UPPER(:tableName) AND T.TABLE_NAME = TC.TABLE_NAME");
		}else if("com.mysql.cj.jdbc.Driver".equals(driverName) || "com.mysql.jdbc.Driver".equals(driverName)) {
			sql.append("SELECT * FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME =:tableName");
		}
		Map<String,String> map = new HashMap<String,String>();
		map.put("tableName", tableName);
		List<Map<String,Object>> tableInfo = baseNativeSqlRepository.querySqlMap(sql.toString(), (Map<String, Object>) (Map) map);
		if(tableInfo != null && tableInfo.size() > 0){
			biz.setData(tableInfo);
		}else{
			biz.setStatus(false);
		}
		return biz;
	}
	public List<Map<String,Object>> getTableColumnList(String tableName) throws Exception {
		StringBuffer sql = new StringBuffer();
		if("oracle.jdbc.driver.OracleDriver".equals(driverName)) {
			sql.append("SELECT UT.TABLE_NAME,UT.COLUMN_NAME,UC.COMMENTS COLUMN_COMMENT,UT.DATA_TYPE,UT.DATA_LENGTH,UT.NULLABLE IS_NULLABLE");
			sql.append(" FROM USER_TAB_COLUMNS UT, USER_COL_COMMENTS UC WHERE UT.TABLE_NAME = UC.TABLE_NAME");
			sql.append(" AND UT.COLUMN_NAME = UC.COLUMN_NAME AND UT.TABLE_NAME = UPPER(:tableName) ORDER BY UT.COLUMN_NAME");
		}else if("com.mysql.cj.jdbc.Driver".equals(driverName) || "com.mysql.jdbc.Driver".equals(driverName)) {
			sql.append("SELECT T.TABLE_NAME,T.COLUMN_NAME,T.COLUMN_COMMENT,T.DATA_TYPE,T.CHARACTER_MAXIMUM_LENGTH DATA_LENGTH");
			sql.append(",T.IS_NULLABLE FROM INFORMATION_SCHEMA.COLUMNS T WHERE TABLE_NAME = :tableName");
		}
		Map<String,String> map = new HashMap<String,String>();
		map.put("tableName", tableName);
		return baseNativeSqlRepository.querySqlMap(sql.toString(), (Map<String, Object>) (Map) map);
	}
	public void updateBillCode(String billcode,JSONObject formtypeinfo,JSONObject barcodeinfo) throws Exception {
		String partitionModel=Convert.toReadStr(formtypeinfo.getString("partitionModel"));
		StringBuffer sql = new StringBuffer("update "+formtypeinfo.getString("tablename")+" set billcode = :billcode ");		
		if("1".equals(partitionModel)) {
			sql.append("where datayear = :datayear  and datamonth = :datamonth  and barcode = :barcode");
		}else {
			sql.append("where datamonth = :datamonth and datayear = :datayear   and barcode = :barcode");
		}
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("datayear", barcodeinfo.getString("datayear"));
		param.put("datamonth", barcodeinfo.getString("datamonth"));
		param.put("barcode", barcodeinfo.getString("barcode"));
		param.put("billcode", billcode);
		baseNativeSqlRepository.executeSql(sql.toString(), param);
	}
	
	/**
	 * 扫描上传：校验条码状态与参数后保存条码信息，成功后删除扫描任务
	 */
	public BizOutput addBarcode(JSONObject param,BizOutput biz,String ip,JSONObject siitdata,
			String barcode,String formuuid,Map<String, Object> barinfo,Map<String, Object> forminfo) throws Exception {
		Map<String, Object> info = new HashMap<String, Object>();
		//业务数据
		Map<String, Object> bussInfo =  new HashMap<String, Object>();
		boolean isUpdate=false;
		//包内单证录入时没有条码明细数据此时需要预录入数据包数据
		if("3".equals(forminfo.get("scanGroupRule"))) {
			JSONObject inptuParam = new JSONObject();
			inptuParam.put("sourcekey", siitdata.getString("formcode")+"_INPUT");
			JSONObject data = siitdata.getJSONObject("onerow");
			if(barinfo!=null) {
				data.put("IS_UPDATE", "1");
				bussInfo.put("IS_UPDATE", "1");
				isUpdate=true;
			}else {
				bussInfo.put("IS_UPDATE", "0");
			}
			inptuParam.put("data", data);
			BizOutput rebiz =saveFormInputInfo(inptuParam,barcode,bussInfo);
			if(rebiz!=null&&!rebiz.isStatus()) {
				biz.setErrorMessage(rebiz.getErrorMessage());
				biz.setErrorCode(rebiz.getErrorCode());
				return biz;
			}
			info = (Map<String, Object>) rebiz.getData();
		}
		//无条码主表信息时取录入保存返回的条码主表数据
		if(!isUpdate&&barinfo==null) {
			barinfo = JSONObject.parseObject(JSON.toJSONString(bussInfo.get("PublicBarcodeDTO")), HashMap.class);
		}
		PublicBarcodeDTO qparam = new PublicBarcodeDTO();
		qparam.setBarcode(barcode);
		qparam.setDatayear(Convert.toReadStr(barinfo.get("datayear")));
		qparam.setDatamonth(Convert.toReadStr(barinfo.get("datamonth")));
		//条单录入信息
		if(null==info||info.size()==0) {
			info = imageReviewService.findBussDataByBarcodeToArct(qparam,forminfo);
		}
		if(info!=null) {
			String scantype=Convert.toReadStr(siitdata.getString("scantype"));
			String status = Convert.toReadStr(info.get("SCANSTATUS"));
			String flowstatus = Convert.toReadStr(info.get("FLOWSTATUS"));
			String coverscan = Convert.toReadStr(forminfo.get("coverscan"));
			coverscan=("".equals(coverscan)?"0":coverscan);
			if("0".equals(coverscan)&&!"1".equals(flowstatus)) {//条码在中间态
				biz.setErrorCode("FRAME_00008", barcode);
			}else if("0".equals(coverscan)&&"3".equals(status)&&("".equals(scantype)||"0".equals(scantype))) {
				biz.setErrorCode("FRAME_WEBSCAN_00015", barcode);//图像重复
			}else if(!param.containsKey("images")) {
				biz.setErrorCode("FRAME_WEBSCAN_00001");//上传图像为空
			}else if(!param.containsKey("siitdata")){
				biz.setErrorCode("FRAME_WEBSCAN_00002");//未找到必要参数
			}else {
				if(!param.getJSONObject("siitdata").containsKey("fileserveruuid")
						||!param.getJSONObject("siitdata").containsKey("ftp_info")){
					biz.setErrorCode("FRAME_WEBSCAN_00003");//必要参数不能为空！
				}else {
					BizOutput bussinfo = frameSiitFormClient.findBussListByFormuuid(formuuid);
					if(!bussinfo.isStatus()) {
						biz.setErrorMessage(bussinfo.getErrorMessage());
						biz.setErrorCode(bussinfo.getErrorCode());
					}else {
						List<Map<String, Object>> busslist=bussinfo.getData()==null?null:(List<Map<String, Object>>) bussinfo.getData();
						BizOutput rebiz = saveBarcode(barinfo,forminfo,param,info,busslist,ip,bussInfo);
						if(!rebiz.isStatus()) {
							biz.setErrorMessage(rebiz.getErrorMessage());
							biz.setErrorCode(rebiz.getErrorCode());
						}else {
							String taskuuid = Convert.toReadStr(param.getJSONObject("siitdata").getString("tabuuid"));
							if(!"".equals(taskuuid)) {
								for(int i=0;i<3;i++) {
									try {
										BizOutput detask = siitScanClient.deleteTask(taskuuid);
										if(detask.isStatus()) {
											break;
										}
									}catch(Exception ex) {
										logger.error("删除扫描任务异常!["+taskuuid+"]", ex);
									}
								}
							}
						}
					}
					
				}
			}
			
		}else {
			biz.setErrorCode("FRAME_00018", barcode);
		}
		return biz;
	}
}
