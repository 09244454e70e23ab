package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.AuthClient;
import com.nornenix.wfw.frame.client.FrameSiitFormClient;
import com.nornenix.wfw.frame.client.SiitCamsServiceClient;
import com.nornenix.wfw.frame.configs.dynamicdatasource.DataSource;
import com.nornenix.wfw.frame.constant.BusinessConsts;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.DataBussTypeRepository;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dao.DataImageToInvoiceRepository;
import com.nornenix.wfw.frame.dao.DataVersionRepository;
import com.nornenix.wfw.frame.enums.RuleTypeEnum;
import com.nornenix.wfw.frame.po.DataBusstypePO;
import com.nornenix.wfw.frame.po.DataImagePO;
import com.nornenix.wfw.frame.po.DataImagetoinvoicePO;
import com.nornenix.wfw.frame.po.DataVersionPO;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.EncrypAES;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataFormService {

	@Autowired
	private DataVersionRepository dataVersionRepository;
	@Autowired
	private DataBussTypeRepository dataBussTypeRepository;
	@Autowired
	private DataImageRepository dataImageRepository;

	@Autowired
	private DataImageToInvoiceRepository rataImageToInvoiceRepository;
	@Autowired
	private BaseNativeSqlRepository baseNativeSqlRepository;
	@Autowired
	private AuthClient authClient;

	@Autowired
	private SiitCamsServiceClient siitCamsServiceClient;

	@Autowired
	private FrameSiitFormClient frameSiitFormClient;

	/**
	 * 根据表单的命名规则拼接文件名
	 * 
	 * @param formtypeinfo
	 *            表单信息
	 * @param mainParam
	 *            主表数据
	 * @return 拼接后的文件名，不需要重命名时返回空串
	 */
	public String getFormatFileName(JSONObject formtypeinfo, Map<String, Object> mainParam) throws Exception {

		String isFormat = formtypeinfo.getString("isRenameFile");// 1是需要重命名
		BizOutput biz = siitCamsServiceClient.getBarcodeRules(formtypeinfo.getString("tabuuid"), "16");
		Map<String, Object> bookInfo = null;
		Map<String, Object> bookFormInfo = null;
		if ("1".equals(isFormat)) {
			if (biz.isStatus() && biz.getData() != null) {
				String bussId = Convert.toReadStr(mainParam.get("TABUUID"));

				JSONArray jsonArray = JSONObject.parseArray(JSON.toJSONString(biz.getData()));
				if (jsonArray != null && jsonArray.size() > 0) {
					StringBuilder barcode = new StringBuilder();
					// 规则取值
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject formtypeOjbject = jsonArray.getJSONObject(i);
						if (RuleTypeEnum.RULE_0.type.equals(formtypeOjbject.get("rulestype"))) {
							if (mainParam.containsKey(formtypeOjbject.get("rulesValue"))) {
								if ("DATAMONTH".equals(formtypeOjbject.get("rulesValue"))) {
									if ("账期无-".equals(formtypeOjbject.get("rulesname"))) {
										barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")).toString()
												.replace("-", ""));
									} else {
										barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")));
									}

								} else {
									barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")));
								}
							} else if ("DATAYEAR".equals(formtypeOjbject.get("rulesValue"))) {
								barcode.append(mainParam.get("DATAMONTH").toString().substring(0, 4));
							}
						} else if (RuleTypeEnum.RULE_1.type.equals(formtypeOjbject.get("rulestype"))) {
							barcode.append(formtypeOjbject.get("rulesValue"));
						} else if ("14".equals(formtypeOjbject.get("rulestype"))) {
							// 书籍信息中取值
							if (bookInfo != null) {
								String columnValue = Convert.toReadStr(bookInfo.get(formtypeOjbject.get("rulesValue")));
								barcode.append(columnValue);
							} else {
								// 根据formUuid和bussUuid查询
								String sql = "select * from tb_book_info where tabuuid in (select book_uuid from tb_book_detail_info where form_uuid=:formUuid and buss_uuid = :bussUuid)";
								Map<String, Object> bookParam = new HashMap<>();
								bookParam.put("formUuid", formtypeinfo.getString("tabuuid"));
								bookParam.put("bussUuid", bussId);
								List<Map<String, Object>> bookInfos = baseNativeSqlRepository.querySqlMap(sql, bookParam);
								if (bookInfos != null && bookInfos.size() > 0) {
									bookInfo = bookInfos.get(0);
									String columnValue = Convert
											.toReadStr(bookInfo.get(formtypeOjbject.get("rulesValue")));
									barcode.append(columnValue);
								}
							}
						} else if ("15".equals(formtypeOjbject.get("rulestype"))) {
							// 书籍表单中取值
							if (bookFormInfo != null) {
								String columnValue = Convert.toReadStr(bookFormInfo.get(formtypeOjbject.get("rulesValue")));
								barcode.append(columnValue);
							} else {
								// 根据formUuid和bussUuid查询
								biz = frameSiitFormClient.getBookFormList(formtypeinfo.getString("tabuuid"));
								if (!biz.isStatus()) {
									throw new RuntimeException(biz.getErrorMessage());
								}
								if (biz.getData() != null) {
									JSONArray bookForms = JSON.parseArray(JSON.toJSONString(biz.getData()));
									if (bookForms != null && bookForms.size() > 0) {
										JSONObject bookFormTable = bookForms.getJSONObject(0);
										String sql = "select * from " + bookFormTable.getString("tablename")
												+ " where bookuuid in (select book_uuid from tb_book_detail_info where form_uuid=:formUuid and buss_uuid = :bussUuid)";
										Map<String, Object> bookParam = new HashMap<>();
										bookParam.put("formUuid", formtypeinfo.getString("tabuuid"));
										bookParam.put("bussUuid", bussId);
										List<Map<String, Object>> bookInfos = baseNativeSqlRepository.querySqlMap(sql, bookParam);
										if (bookInfos != null && bookInfos.size() > 0) {
											bookFormInfo = bookInfos.get(0);
											String columnValue = Convert.toReadStr(bookFormInfo.get(formtypeOjbject.get("rulesValue")));
											barcode.append(columnValue);
										}
									}
								}
							}
						}
					}
					return barcode.toString();
				}
			}
		}
		return "";
	}

	/**
	 * 根据业务uuid查出主表的扫描信息
	 * 
	 * @param bussid
	 */
	@DataSource("siitarct")
	public List<DataVersionPO> findVersionByBussidToArct(String datayear, String datamonth, String bussid) throws Exception {

		return dataVersionRepository.findVersionByBussid(datayear, datamonth, bussid);
	}
	
	/**
	 * 根据任务的uuid查出所有的照片数组
	 * 
	 * @param versionuuid
	 */
	@DataSource("siitarct")
	public List<DataImagePO> findImageByVersionuuidsToArct(String datayear, String datamonth, String versionuuid) throws Exception {

		return dataImageRepository.findImageByVersionuuids(datayear, datamonth, versionuuid);
	}

	/**
	 * 根据版本uuid和业务码值查询图片信息
	 * 
	 * @param datayear
	 * @param datamonth
	 * @param versionuuid
	 * @param typeflag
	 */
	@DataSource("siitarct")
	public List<DataImagePO> findImageByTypeflagsToArct(String datayear, String datamonth, String versionuuid, String typeflag) throws Exception {

		return dataImageRepository.findImageByTypeflags(datayear, datamonth, versionuuid, typeflag);
	}

	
	/**
	 * 扫描信息中获取单表任务列表
	 * 
	 * @param barinfo
	 * @param forminfo
	 * @param param
	 * @param info
	 * @param busstype
	 * @throws Exception
	 */
	public JSONObject findTaskInfo(Map<String, Object> barinfo, Map<String, Object> forminfo, JSONObject param, Map<String, Object> info,
			List<Map<String, Object>> busstype) throws Exception {

		JSONObject reparam = new JSONObject();
		String datayear = Convert.toReadStr(barinfo.get("datayear"));
		String datamonth = Convert.toReadStr(barinfo.get("datamonth"));
		String barcode = Convert.toReadStr(param.getString("barcode"));
		String bussid = Convert.toReadStr(info.get("TABUUID"));
		String isConfirmArchive = Convert.toReadStr(info.get(BusinessConsts.FormBussTableColum.IS_CONFIRM_ARCHIVE.getName()));
		//获取版本信息
		List<DataVersionPO> version = null;
		if("1".equals(isConfirmArchive)) {
			version = dataVersionRepository.findVersionByBussid(datayear, datamonth, bussid);
		}else {
			version = getProxy().findVersionByBussidToArct(datayear, datamonth, bussid);
		}
		if (version != null && version.size() > 0) {
			DataVersionPO versioninfo = version.get(0);
			reparam.put("datayear", datayear);
			reparam.put("datamonth", datamonth);
			reparam.put("boxnumber", Convert.toReadStr(versioninfo.getBoxnumber()));// 箱号
			reparam.put("barcode", barcode);
			reparam.put("scantime", Convert.formatDate(versioninfo.getScantime()));// 扫描时间
			reparam.put("remark", Convert.toReadStr(versioninfo.getRemark()));// 备注
			reparam.put("scanremark", Convert.toReadStr(versioninfo.getRemark()));// 扫描备注
			reparam.put("branchcode", Convert.toReadStr(info.get("BRANCHCODE")));// 机构号
			// 未传业务类型时使用默认业务类型
			if (busstype == null || busstype.size() == 0) {
				Map<String, Object> map = new HashMap<>();
				busstype = new ArrayList<>();
				busstype.add(initBussType());
			}

			List<DataBusstypePO> scanbuss = dataBussTypeRepository.findBusstypeByVersionuuid(datamonth, datayear, versioninfo.getTabuuid());
			
			// 根据任务版本uuid查出子表信息
			if (scanbuss != null && scanbuss.size() > 0) {

				JSONArray subtypes = new JSONArray();
				// 将子表扫描信息存入到map中，按码值存放
				Map<String, DataBusstypePO> busslist = getBillBuss(scanbuss);
				// 操作单据扫描的码值
				for (Map<String, Object> item : busstype) {
					String typeflag = Convert.toReadStr(item.get("typeflag"));
					JSONObject subtype = new JSONObject();
					// 获取子表下的所有图片
					List<DataImagePO> allImage = null;
					if("1".equals(isConfirmArchive)) {
						if ("".equals(item.get("typeflag"))) {
							allImage = dataImageRepository.findImageByVersionuuids(datayear, datamonth, versioninfo.getTabuuid());
						} else {
							allImage = dataImageRepository.findImageByTypeflags(datayear, datamonth, versioninfo.getTabuuid(), typeflag);
						}
					}else {
						if ("".equals(item.get("typeflag"))) {
							allImage = getProxy().findImageByVersionuuidsToArct(datayear, datamonth, versioninfo.getTabuuid());
						} else {
							allImage = getProxy().findImageByTypeflagsToArct(datayear, datamonth, versioninfo.getTabuuid(), typeflag);
						}
					}
					
					DataBusstypePO configbuss = busslist.get(typeflag) == null ? new DataBusstypePO() : busslist.get(typeflag);
					subtype.put("barcode", Convert.toReadStr(configbuss.getBarcode()));
					// 业务码值
					subtype.put("typeflag", Convert.toReadStr(configbuss.getTypeflag()));
					// 图片数量
					subtype.put("imagecount", allImage == null ? "0" : allImage.size());
					// 备注
					subtype.put("remark", Convert.toReadStr(configbuss.getRemark()));
					// 码值主键
					subtype.put("typenamekey", Convert.toReadStr(item.get("sourcekey")));
					// 业务名称
					subtype.put("typename", Convert.toReadStr(item.get("bussname")));
					// 识别规则
					subtype.put("barcoderule", Convert.toReadStr(item.get("barcoderule")));
					// 是否一定要获取识别结果
					subtype.put("musttype", Convert.toReadStr(item.get("musttype")));
					// 是否一定要扫描
					subtype.put("mustscan", Convert.toReadStr(item.get("mustscan")));
					if (allImage == null || allImage.size() == 0) {
						subtype.put("images", new JSONArray());
					} else {
						JSONArray imagelist = new JSONArray();
						Map<String, Object> annexMap = new HashMap<>();
						for (DataImagePO image : allImage) {
							
							JSONObject jsonimage = new JSONObject();
							jsonimage.put("tabuuid", Convert.toReadStr(image.getTabuuid()));
							jsonimage.put("path", Convert.toReadStr(image.getSavepath()));// 保存相对路径
							jsonimage.put("encryptionpath", EncrypAES.Encrytor16(Convert.toReadStr(image.getSavepath())));// 加密后的相对路径
							jsonimage.put("index", Convert.toReadStr(image.getImageindex()));// 用作排序
							jsonimage.put("md5", Convert.toReadStr(image.getFilemd5()));// 图片md5值
							jsonimage.put("attname", Convert.toReadStr(image.getAttname()));
							jsonimage.put("imgname", Convert.toReadStr(image.getFilename()));// 原始文件名
							jsonimage.put("imgsize", Convert.toReadStr(image.getImagesize()));// 图片大小
							jsonimage.put("imagew", Convert.toReadStr(image.getImagew()));// 图片宽
							jsonimage.put("fileuuid", Convert.toReadStr(image.getFileuuid()));// 图片uuid
							jsonimage.put("imageh", Convert.toReadStr(image.getImageh()));// 图片高
							jsonimage.put("remark", Convert.toReadStr(image.getFileremark()));// 备注
							jsonimage.put("fileserveruuid", Convert.toReadStr(image.getFileserveruuid()));
							jsonimage.put("datasource", Convert.toReadStr(image.getDatasource()));
							jsonimage.put("systemsource", Convert.toReadStr(image.getSystemsource()));
							jsonimage.put("penuuid", Convert.toReadStr(image.getPenuuid()));
							jsonimage.put("langle", Convert.toReadStr(image.getLangle()));// 旋转角度
							jsonimage.put("filenum", Convert.toReadStr(image.getFilenum()));
							jsonimage.put("pdfcount", Convert.toReadStr(image.getPagecount()));// pdf页数
							jsonimage.put("ocrtype", Convert.toReadStr(image.getOcrtype()));
							jsonimage.put("ocruuid", Convert.toReadStr(image.getOcruuid()));
							jsonimage.put("activefull", Convert.toReadStr(image.getActivefull()));
							String isatta = Convert.toReadStr(image.getIsatta());
							if ("".equals(isatta))
								isatta = "1";
							jsonimage.put("isatta", isatta);
							String isimort = Convert.toReadStr(image.getScanimport());
							if ("".equals(isimort))
								isimort = "0";
								jsonimage.put("isimport", isimort);
								// 查出发票集合信息
								List<DataImagetoinvoicePO> listinvoice = rataImageToInvoiceRepository.findInvoiceByImageuuid(datamonth, datayear,
									Convert.toReadStr(image.getTabuuid()));
							if (listinvoice != null && listinvoice.size() > 0) {
								JSONArray invoices = new JSONArray();
								for (DataImagetoinvoicePO gxinvoice : listinvoice) {
									JSONObject invoice = new JSONObject();
									// 解析发票信息
									invoice = setInvoiceItem(datayear, datamonth, gxinvoice);
									invoices.add(invoice);
								}
								jsonimage.put("invoices", invoices);
							}
							//如果是分类，查询分类详细信息放入单据的分类中
							if(!Convert.isNullOrEmpty(image.getAnnexcode())) {
								//判断分类在当前数据中是否查出过
								if(annexMap.containsKey(image.getAnnexcode())){
									jsonimage.put("subtype", annexMap.get(image.getAnnexcode()));
								}else {
									//未查询过，调用接口进行获取
									BizOutput biz = authClient.findAnnexTypeByCode(image.getAnnexcode());
									if(biz.isStatus()&& biz.getData()!=null) {
										JSONObject jsonObject = (JSONObject) biz.getData();
										jsonimage.put("subtype", jsonObject);
										annexMap.put(image.getAnnexcode(), jsonObject);
									}
								}
							}
							imagelist.add(jsonimage);
						}
						subtype.put("images", imagelist);
					}
					subtypes.add(subtype);
				}
				reparam.put("subtypes", subtypes);
			} else {
				// 查询出所有的附件信息
				List<DataImagePO> allImage = null;
				if("1".equals(isConfirmArchive)) {
					allImage = dataImageRepository.findImageByVersionuuids(datayear, datamonth, versioninfo.getTabuuid());
				}else {
					allImage = getProxy().findImageByVersionuuidsToArct(datayear, datamonth, versioninfo.getTabuuid());
				}
				//根据表单uuid查询
				BizOutput annexTypeListBiz = frameSiitFormClient.findAnnextypeListByFormuuid(Convert.toReadStr(forminfo.get("tabuuid")));
				//按分类码值存放分类信息
				Map<String, Map<String, Object>> annexTypeMap = new HashMap<>();
				if(annexTypeListBiz!=null && annexTypeListBiz.isStatus() && annexTypeListBiz.getData()!=null) {
					List<Map<String, Object>> annexTypeList =  (List<Map<String, Object>>) annexTypeListBiz.getData();
					for (Map<String, Object> map : annexTypeList) {
						annexTypeMap.put(Convert.toReadStr(map.get("annexTypeCode")), map);
					}
				}
				JSONArray imagelist = new JSONArray();
				Map<String, String> ftplist = new HashMap<>();
				for (DataImagePO image : allImage) {
					JSONObject jsonimage = new JSONObject();
					jsonimage.put("tabuuid", Convert.toReadStr(image.getTabuuid()));
					jsonimage.put("path", Convert.toReadStr(image.getSavepath()));// 保存相对路径
					jsonimage.put("index", Convert.toReadStr(image.getImageindex()));// 用作排序
					jsonimage.put("md5", Convert.toReadStr(image.getFilemd5()));// 图片md5值
					jsonimage.put("attname", Convert.toReadStr(image.getAttname()));
					jsonimage.put("imgname", Convert.toReadStr(image.getFilename()));// 原始文件名
					jsonimage.put("imgsize", Convert.toReadStr(image.getImagesize()));// 图片大小
					jsonimage.put("imagew", Convert.toReadStr(image.getImagew()));// 图片宽
					jsonimage.put("fileuuid", Convert.toReadStr(image.getFileuuid()));// 图片uuid
					jsonimage.put("imageh", Convert.toReadStr(image.getImageh()));// 图片高
					jsonimage.put("remark", Convert.toReadStr(image.getFileremark()));// 备注
					jsonimage.put("fileserveruuid", Convert.toReadStr(image.getFileserveruuid()));
					jsonimage.put("datasource", Convert.toReadStr(image.getDatasource()));
					jsonimage.put("systemsource", Convert.toReadStr(image.getSystemsource()));
					jsonimage.put("penuuid", Convert.toReadStr(image.getPenuuid()));
					jsonimage.put("langle", Convert.toReadStr(image.getLangle()));// 旋转角度
					jsonimage.put("filenum", Convert.toReadStr(image.getFilenum()));
					jsonimage.put("pdfcount", Convert.toReadStr(image.getPagecount()));// pdf页数
					jsonimage.put("ocrtype", Convert.toReadStr(image.getOcrtype()));
					jsonimage.put("ocruuid", Convert.toReadStr(image.getOcruuid()));
					jsonimage.put("activefull", Convert.toReadStr(image.getActivefull()));
					jsonimage.put("subtype", annexTypeMap.get(image.getAnnextypeCode()));// 附件类型
					String isatta = Convert.toReadStr(image.getIsatta());
					if ("".equals(isatta))
						isatta = "1";
					jsonimage.put("isatta", isatta);
					String isencryp = Convert.toReadStr(image.getIsencryp());
					if ("".equals(isencryp))
						isencryp = "0";
					jsonimage.put("isencryp", isencryp);
					String isimort = Convert.toReadStr(image.getScanimport());
					if ("".equals(isimort))
						isimort = "0";
					jsonimage.put("isimport", isimort);
					ftplist.put(Convert.toReadStr(image.getFileserveruuid()), "1");
					// 查出发票集合信息
					List<DataImagetoinvoicePO> listinvoice = rataImageToInvoiceRepository.findInvoiceByImageuuid(datamonth, datayear,
							Convert.toReadStr(image.getTabuuid()));
					if (listinvoice != null && listinvoice.size() > 0) {
						JSONArray invoices = new JSONArray();
						for (DataImagetoinvoicePO gxinvoice : listinvoice) {
							JSONObject invoice = new JSONObject();
							// 解析发票信息
							invoice = setInvoiceItem(datayear, datamonth, gxinvoice);
							invoices.add(invoice);
						}
						jsonimage.put("invoices", invoices);
					}
					imagelist.add(jsonimage);
				}
				// 获取文件服务器信息
				JSONObject refileinfo = new JSONObject();
				if (ftplist.keySet().size() > 0) {
					JSONArray list = new JSONArray();
					for (String key : ftplist.keySet()) {
						list.add(key);
					}
					BizOutput filelist = authClient.queryFileserverIds(list);
					if (filelist != null && filelist.isStatus() && filelist.getData() != null) {
						JSONArray files = JSONArray.parseArray(JSONArray.toJSONString(filelist.getData()));
						for (int i = 0; i < files.size(); i++) {
							JSONObject fileinfo = files.getJSONObject(i);
							refileinfo.put(Convert.toReadStr(fileinfo.getString("tabuuid")), fileinfo);
						}
						// 遍历imagelist设置path
						for (int i = 0; i < imagelist.size(); i++) {
							JSONObject jsonimage = imagelist.getJSONObject(i);
							JSONObject ftpinfo = refileinfo.getJSONObject(jsonimage.getString("fileserveruuid"));
							String path = ftpinfo.getString("targetpath");
							if (path.endsWith("/")) {
								path = path + jsonimage.getString("path");
							} else {
								path = path + "/" + jsonimage.getString("path");
							}
							jsonimage.put("encryptionpath", EncrypAES.Encrytor16(path));//拼出绝对路径，加密
							jsonimage.put("allpath", path);
						}
					} else if (filelist == null || (filelist.isStatus() && filelist.getData() == null)) {
						reparam.put("code", "FRAME_RESCAN_00002");// 文件服务器为空不能下载
					} else {
						reparam.put("code", filelist.getErrorCode());
						reparam.put("message", Convert.toReadStr(filelist.getErrorMessage()));
					}
				} else {
					reparam.put("code", "FRAME_RESCAN_00001");// 任务扫描图片为空
				}
				reparam.put("ftp_infos", refileinfo);// 文件服务器信息
				reparam.put("images", imagelist);
			}
		}
		return reparam;
	}
	

}
