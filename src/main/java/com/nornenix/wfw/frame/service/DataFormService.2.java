package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.AuthClient;
import com.nornenix.wfw.frame.client.SiitCamsServiceClient;
import com.nornenix.wfw.frame.client.SiitScanClient;
import com.nornenix.wfw.frame.client.SiitServiceServiceClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.DataBussTypeRepository;
import com.nornenix.wfw.frame.dao.DataFormTypeRepository;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dao.DataMainRelationRepository;
import com.nornenix.wfw.frame.dao.DataVersionRepository;
import com.nornenix.wfw.frame.dto.BaseFileserverVO;
import com.nornenix.wfw.frame.dto.ImageArchiveTaskDTO;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.exceptions.BussException;
import com.nornenix.wfw.frame.po.DataBusstypePO;
import com.nornenix.wfw.frame.po.DataImagePO;
import com.nornenix.wfw.frame.po.DataMainRelationPO;
import com.nornenix.wfw.frame.po.DataVersionPO;
import com.nornenix.wfw.frame.siitannotation.SiitAnnotaionTools;
import com.nornenix.wfw.frame.siitannotation.newbill.BillRow;
import com.nornenix.wfw.frame.siitannotation.newbill.INewBillServer;
import com.nornenix.wfw.frame.siitannotation.newbill.NewBillModel;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.MapperUtil;
import com.nornenix.wfw.frame.utils.SearchImageUtil;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataFormService {
	private static final Logger logger = LoggerFactory.getLogger(DataFormService.class);
	@Autowired
	private DataVersionRepository dataVersionRepository;
	@Autowired
	private DataBussTypeRepository dataBussTypeRepository;
	@Autowired
	private DataImageRepository dataImageRepository;
	@Autowired
	private DataFormTypeRepository dataFormTypeRepository;
	@Autowired
	private BaseNativeSqlRepository baseNativeSqlRepository;
	@Autowired
	private SiitToolsClient siitToolsClient;
	@Autowired
	private SiitScanClient siitScanClient;

	@Autowired
	private SiitServiceServiceClient siitServiceServiceClient;
	@Autowired
	private AuthClient authClient;
	@Autowired
	private SiitAnnotaionTools siitAnnotaionTools;
	@Autowired
	private DataMainRelationRepository dataMainRelationRepository;
	@Autowired
	private SiitCamsServiceClient siitCamsServiceClient;
	public BizOutput addBarcode(Map<String, Object> forminfo, JSONObject param, List<Map<String, Object>> bussinfo,
			String clientip) throws Exception {
		JSONObject synstatus = new JSONObject();
		BizOutput biz = new BizOutput();

		Map<String, Object> info = null;
		INewBillServer savemaintools = siitAnnotaionTools.findNewBillRule(Convert.toReadStr(forminfo.get("typecode")),
				Convert.toReadStr(param.getString("label")));
		NewBillModel mainmodel = null;
		if (savemaintools != null) {
			mainmodel = savemaintools.findCreateSql(forminfo, param, bussinfo, clientip);
			if (mainmodel != null && mainmodel.getUpdatemodel() != null) {
				for (BillRow row : mainmodel.getUpdatemodel()) {
					baseNativeSqlRepository.executeSql(row.getUpdatesql(), row.getParam());
					getProxy().saveBillRow(row);
					if ("1".equals(row.getMaindata())) {
						info = row.getParam();
					}
				}
			}
		}
		if (info == null) {
			biz.setErrorCode("FRAME_WEBSCAN_00007");
			throw new BussException(biz);
		}
		if (!info.containsKey("DATAYEAR")) {
			biz.setErrorCode("FRAME_WEBSCAN_00009", "DATAYEAR");
		} else if (!info.containsKey("DATAMONTH")) {
			biz.setErrorCode("FRAME_WEBSCAN_00009", "DATAMONTH");
		} else if (!info.containsKey("TABUUID")) {
			biz.setErrorCode("FRAME_WEBSCAN_00009", "TABUUID");
		} else if (!info.containsKey("SCANSTATUS")) {
			biz.setErrorCode("FRAME_WEBSCAN_00009", "SCANSTATUS");
		} else if (!info.containsKey("SOURCESYS")) {
			biz.setErrorCode("FRAME_WEBSCAN_00009", "SOURCESYS");
		} else if (!info.containsKey("BRANCHCODE")) {
			biz.setErrorCode("FRAME_WEBSCAN_00009", "BRANCHCODE");
		}

		if (!biz.isStatus()) {
			throw new BussException(biz);
		}
		if (param.containsKey("createnewbarcode")) {
			String createnewbarcode = Convert.toReadStr(param.getString("createnewbarcode"));
			if (!"".equals(createnewbarcode)) {
				param.put("label", createnewbarcode);
				JSONObject siitdata = param.getJSONObject("siitdata");
				siitdata.put("barcode", createnewbarcode);
				param.put("siitdata", siitdata);
			}
		}
		JSONObject scaninfo = new JSONObject();
		scaninfo.put("formtypeuuid", Convert.toReadStr(forminfo.get("tabuuid")));
		scaninfo.put("billbranchcode", Convert.toReadStr(info.get("BRANCHCODE")));
		LoginVo user = UserTools.getUser();
		String datayear = Convert.toReadStr(info.get("DATAYEAR"));
		String datamonth = Convert.toReadStr(info.get("DATAMONTH"));
		JSONObject siitdata = param.getJSONObject("siitdata");
		String barcode = Convert.toReadStr(siitdata.getString("barcode"));
		String isConfirmArchive = Convert.toReadStr(info.get("IS_CONFIRM_ARCHIVE"));
		DataVersionPO version = new DataVersionPO();
		version.setTabuuid(UUID.randomUUID().toString());
		version.setBussid(Convert.toReadStr(info.get("TABUUID")));
		version.setDatayear(datayear);
		version.setDatamonth(datamonth);
		version.setCreatedate(new Date());
		version.setCreateuser(user.getUsername());
		version.setUsername(user.getName());
		version.setFormuuid(Convert.toReadStr(forminfo.get("tabuuid")));
		version.setBarcode(barcode);
		version.setClientip(clientip);
		version.setTaskid(Convert.toReadStr(siitdata.getString("tabuuid")));
		version.setScantime(Convert.parseDate(Convert.toReadStr(siitdata.getString("createtime"))));

		String remark = Convert.toReadStr(siitdata.getString("scanremark"));
		version.setRemark(remark.length() > 300 ? remark.substring(0, 290) : remark);

		JSONArray invoicearray = new JSONArray();
		JSONArray ocrinvoicelist = new JSONArray();

		JSONArray attachmentids = new JSONArray();

		Integer imageCount = 0;
		Integer uploadCount = 0;
		Integer uploadPdfCount = 0;

		if (param.containsKey("images")) {
			MapperUtil.listToMap(bussinfo, "typeflag");
			JSONArray images = param.getJSONArray("images");
			if (images != null && images.size() > 0) {

				int imagecount = images.size();
				if (bussinfo != null && bussinfo.size() > 0) {
					for (Map<String, Object> zlrow : bussinfo) {
						DataBusstypePO busstype = new DataBusstypePO();
						busstype.setTabuuid(UUID.randomUUID().toString());
						busstype.setDatayear(datayear);
						busstype.setDatamonth(datamonth);
						busstype.setCreatedate(new Date());
						busstype.setCreateuser(user.getUsername());
						busstype.setUsername(user.getName());
						busstype.setBussname(Convert.toReadStr(zlrow.get("bussname")));
						busstype.setSourcekey(Convert.toReadStr(zlrow.get("sourcekey")));
						busstype.setMusttype(Convert.toReadStr(zlrow.get("musttype")));
						busstype.setRemark("");
						busstype.setFormuuid(Convert.toReadStr(forminfo.get("tabuuid")));
						busstype.setVersionuuid(version.getTabuuid());
						busstype.setTypeflag(Convert.toReadStr(zlrow.get("typeflag")));
						busstype.setBarcode("");
						dataBussTypeRepository.save(busstype);
					}
				}
				scaninfo.put("imagecount", images.size());
				scaninfo.put("addcount", images.size());
				scaninfo.put("attrcount", 0);
				scaninfo.put("totalcount", images.size());

				List<DataImagePO> list = new ArrayList<>();
				for (int i = 0; i < images.size(); i++) {
					JSONObject image = images.getJSONObject(i);
					String typeflag = image.containsKey("typeflag") ? Convert.toReadStr(image.getString("typeflag"))
							: "";
					if (version.getScantime() == null) {
						Date scantime = image.containsKey("scantime")
								? Convert.parseDate(image.getString("scantime"))
								: new Date();
						version.setScantime(scantime);
					}

					DataImagePO imagemodel = new DataImagePO();
					String oldtabuuid = image.containsKey("tabuuid") ? Convert.toReadStr(image.getString("tabuuid"))
							: "";
					if (!Convert.isNullOrEmpty(oldtabuuid)) {
						if ("1".equals(isConfirmArchive)) {
							DataImagePO oldImage = dataImageRepository.getById(oldtabuuid);
							BeanUtils.copyProperties(oldImage, imagemodel);
							imagemodel.setTabuuid(Convert.toReadStr(UUID.randomUUID()));
							imagemodel.setVersionuuid(version.getTabuuid());
							imagemodel.setCreatetime(new Date());

							dataImageRepository.saveAndFlush(imagemodel);
							getProxy().saveDataImageToArct(imagemodel);
						} else {
							DataImagePO oldImage = getProxy().getImageById(oldtabuuid);
							BeanUtils.copyProperties(oldImage, imagemodel);
							imagemodel.setTabuuid(Convert.toReadStr(UUID.randomUUID()));
							imagemodel.setVersionuuid(version.getTabuuid());
							imagemodel.setCreatetime(new Date());

							getProxy().saveDataImageToArct(imagemodel);
						}
					} else {
						imagemodel.setBarcode(barcode);
						imagemodel.setCreatetime(new Date());
						imagemodel.setDatamonth(datamonth);
						imagemodel.setDatayear(datayear);
						imagemodel.setDatasource("webscan");
						imagemodel.setFilemd5(Convert.toReadStr(image.getString("filemd5")));
						imagemodel.setFilename(Convert.toReadStr(image.getString("showname")));
						imagemodel.setAttname(Convert.toReadStr(image.getString("attname")));
						imagemodel.setIsatta("1");
						if (!"".equals(imagemodel.getFilename())
								&& (!imagemodel.getFilename().toUpperCase().endsWith(".JPEG".toUpperCase()))
								&& (!imagemodel.getFilename().toUpperCase().endsWith(".JPG".toUpperCase()))
								&& (!imagemodel.getFilename().toUpperCase().endsWith(".PNG".toUpperCase()))) {
							imagemodel.setIsatta("2");
						}

						imagemodel.setFilenum("");
						imagemodel.setFileremark(Convert.toReadStr(image.containsKey("remark")
								? image.getString("remark")
								: ""));

						String fileserveruuid = Convert.toReadStr(siitdata.getString("fileserveruuid"));

						if ("".equals(fileserveruuid)) {
							fileserveruuid = Convert.toReadStr(siitdata.getJSONObject("ftp_info").getString("tabuuid"));
						}
						imagemodel.setFileserveruuid(Convert.toReadStr(fileserveruuid));
						imagemodel.setImageh(Convert.toReadStr(image.getString("fileheight")));
						imagemodel.setImagesize(Convert.toReadStr(image.getString("filesize")));
						imagemodel.setImageindex(i + 1);
						imagemodel.setImagew(Convert.toReadStr(image.getString("filewidth")));
						imagemodel.setUploadop("2");
						imagemodel.setLangle(image.containsKey("langle") ? image.getString("langle") : "0");
						imagemodel.setNkfj("0");
						imagemodel.setOperator(user.getUsername());
						imagemodel.setPagecount("1");
						imagemodel.setPenuuid("");
						imagemodel.setRolelevel(3);
						imagemodel.setSavepath(Convert.toReadStr(image.getString("savepath")));
						imagemodel.setStatus("1");
						imagemodel.setSystemsource("webscan");
						imagemodel.setTabuuid(UUID.randomUUID().toString());
						imagemodel.setVersionuuid(version.getTabuuid());
						imagemodel.setAnnexcode(Convert.toReadStr(image.containsKey("subtype")
								? image.getJSONObject("subtype").getString("annexcode")
								: null));
						imagemodel.setTypeflag(image.containsKey("typeflag") ? image.getString("typeflag") : "");
						String sourcetype = image.containsKey("sourcetype") ? image.getString("sourcetype") : "1";
						imagemodel.setDatasource(Convert.toReadStr(sourcetype));

						//设置附件类型、、、
						if(image.containsKey("subtype") && image.getJSONObject("subtype") != null){
							imagemodel.setAnnexcode(Convert.toReadStr(image.getJSONObject("subtype").getString("annexcode")));
							imagemodel.setAnnextypeCode(Convert.toReadStr(image.getJSONObject("subtype").getString("annexTypeCode")));
							imagemodel.setAnnextypeIndex(Convert.toInteger(image.getJSONObject("subtype").getString("sort")));
						}

						String isencryp = image.containsKey("isencryp") ? image.getString("isencryp") : "0";
						if ("".equals(Convert.toReadStr(isencryp))) {
							isencryp = "0";
						}
						imagemodel.setIsencryp(isencryp);

						//条码是否有效
						if(mainmodel.isBarcodeenable()){
							String ocr_barcode = Convert.toReadStr(image.getString("ocr_barcode"));
							if(!"".equals(ocr_barcode) && ocr_barcode.equals(barcode)){
								imagemodel.setStatus("0");
								imagecount--;
								imageCount--;
							}
						}

						String isimport = Convert.toReadJSONStr(image.getString("isimport"));
						if ("".equals(isimport)) {
							isimport = "0";
						}

						if("1".equals(isimport) && "1".equals(imagemodel.getUploadop())){
							uploadCount++;
							if(imagemodel.getFilename().toLowerCase(Locale.ROOT).endsWith(".pdf")){
								uploadPdfCount++;
							}
						}

						imagemodel.setScanimport(isimport);

						JSONArray invoices = image.containsKey("ocrMap") ? image.getJSONArray("ocrMap") : null;
						if (invoices != null && invoices.size() > 0) {
							saveInvoice(invoices, barcode, datayear, datamonth, user,
									Convert.toReadStr(info.get("BRANCHCODE")), imagemodel, synstatus,
									image.getString("showname"));

							String ocruuid = image.containsKey("ocruuid") ? image.getString("ocruuid")
									: Convert.getUUID();
							if (Convert.isNullOrEmpty(ocruuid)) {
								ocruuid = Convert.getUUID();
							}
							String tabuuid = "";
							StringBuffer ocrtype = new StringBuffer();
							for (int j = 0; j < invoices.size(); j++) {
								JSONObject ijson = invoices.getJSONObject(j);
								tabuuid = ijson.containsKey("tabuuid") ? ijson.getString("tabuuid") : "";
								String fplx = ijson.getString("type");
								ocrtype.append("," + fplx);
							}
							imagemodel.setOcrtype(ocrtype.substring(1));
							imagemodel.setOcruuid(ocruuid);

							JSONObject invoieinfo = new JSONObject();
							invoieinfo.put("ocrMap", invoices);
							invoieinfo.put("barcode", barcode);
							invoieinfo.put("ocrtype", ocrtype);
							invoieinfo.put("datayear", datayear);
							invoieinfo.put("ocruuid", ocruuid);
							invoieinfo.put("tabuuid", tabuuid);
							invoieinfo.put("branchcode", Convert.toReadStr(info.get("BRANCHCODE")));
							invoieinfo.put("useraccount", user.getUsername());
							invoieinfo.put("showindex", imagemodel.getImageindex());
							invoieinfo.put("imagetableuuid", imagemodel.getTabuuid());
							invoieinfo.put("filemd5", Convert.toReadStr(image.getString("filemd5")));
							invoicearray.add(invoieinfo);
							ocrinvoicelist.addAll(invoices);
						} else {
							imagemodel.setOcrtype("-1");
							imagemodel.setOcruuid("");
						}

						imagemodel.setRepeatinvoice("0");
						imagemodel.setActivefull("0");//刚归档的文件  更新后  全文检索状态都改为0

						//推送图片到图片库  并返回图片库的uuid
						if(("1").equals(forminfo.get("isPushSearchImageLibrary"))){

							BizOutput bizOutput = authClient.findFileServerByUUID(fileserveruuid);
							if(bizOutput.isStatus() && bizOutput.getData() != null){

								String url = ImageReviewService.getImageReviewUrlNew(JSON.parseObject(JSON.toJSONString(bizOutput.getData()), BaseFileserverVO.class), imagemodel.getSavepath(), imagemodel.getIsencryp());
								String fileId = SearchImageUtil.pushImageLibrary(Convert.toReadStr(imagemodel.getFilename()), IOUtils.toByteArray(new URL(url)));
								imagemodel.setImageLibraryUuid(fileId);
							}
						}

						if ("1".equals(isConfirmArchive)) {
							dataImageRepository.saveAndFlush(imagemodel);
							getProxy().saveDataImageToArct(imagemodel);
							if("1".equals(forminfo.get("isFullTextSearch")) ||
									"2".equals(forminfo.get("isFullTextSearch"))){
								ImageArchiveTaskDTO imageArchiveTaskDTO = new ImageArchiveTaskDTO();
								imageArchiveTaskDTO.setBussId(Convert.toReadStr(info.get("TABUUID")));
								imageArchiveTaskDTO.setFormUuid(Convert.toReadStr(forminfo.get("tabuuid")));
								imageArchiveTaskDTO.setImageUuid(imagemodel.getTabuuid());
								if("2".equals(Convert.toReadStr(forminfo.get("partitionModel")))){
									imageArchiveTaskDTO.setFilePeriod(imagemodel.getDatamonth());
								}else if("1".equals(Convert.toReadStr(forminfo.get("partitionModel")))){
									imageArchiveTaskDTO.setFilePeriod(imagemodel.getDatayear());
								}else{
									imageArchiveTaskDTO.setFilePeriod(imagemodel.getDatayear());
								}
								imageArchiveTaskDTO.setLockStatus("3");
								imageArchiveTaskDTO.setCreateName(imagemodel.getOperator());
								imageArchiveTaskDTO.setCreateTime(new Date());
								imageArchiveTaskDTO.setCompanyCode(Convert.toReadStr(info.get("BRANCHCODE")));
								imageArchiveTaskDTO.setCompanyName(Convert.toReadStr(info.get("BRANCHNAME")));
								siitCamsServiceClient.addImageArchiveTask(imageArchiveTaskDTO);
							}
						} else {
							getProxy().saveDataImageToArct(imagemodel);
						}
						
						imageCount++;
					}
					list.add(imagemodel);
					attachmentids.add(imagemodel.getDatamonth() + "_" + imagemodel.getTabuuid());
				}

				version.setAttacount(imagecount + "");
			} else {
				biz.setErrorCode("FRAME_00062", barcode);
			}
		}
		if (biz.isStatus()) {
			if ("1".equals(isConfirmArchive)) {
				dataVersionRepository.save(version);
				getProxy().saveDataVersionToArct(version);
				int cont = dataFormTypeRepository.updateScanBill(forminfo, datayear, datamonth, barcode, version.getTabuuid(), remark,
						version.getCreateuser(), version.getScantime(), Convert.toReadStr(siitdata.getString("scanorder")),
						version.getAttacount(),
						imageCount,
						uploadCount,
						uploadPdfCount
				);
				cont = getProxy().updateScanBillToArct(forminfo, datayear, datamonth, barcode, version,siitdata,
						remark,
						imageCount,
						uploadCount,
						uploadPdfCount
				);
			} else {
				getProxy().saveDataVersionToArct(version);
				getProxy().updateScanBillToArct(forminfo, datayear, datamonth, barcode, version, siitdata,remark,
						imageCount,
						uploadCount,
						uploadPdfCount);
			}

			//保存主数据关系表
			if(mainmodel != null && mainmodel.getListrelation() != null && mainmodel.getListrelation().size() > 0){
				for(DataMainRelationPO item : mainmodel.getListrelation()){
					List<DataMainRelationPO> list = dataMainRelationRepository.findOneByInfo(item.getMainperiodval(), item.getMainbussuuid(), item.getChildbussuuid());
					if(list == null || list.size() == 0){
						dataMainRelationRepository.save(item);
					}
				}
			}

			if(mainmodel != null && mainmodel.getLastupdatemodel() != null && mainmodel.getLastupdatemodel().size() > 0){
				for (BillRow row : mainmodel.getLastupdatemodel()) {
					if ("1".equals(isConfirmArchive)) {
						getProxy().saveBillRow(row);
						baseNativeSqlRepository.executeSql(row.getUpdatesql(), row.getParam());
					} else {
						getProxy().saveBillRow(row);
					}
				}
			}

			BizOutput biztask = siitScanClient.getTaskByBarcode(barcode);
			if (biztask != null && biztask.isStatus() && biztask.getData() != null) {
				JSONObject task = JSONObject.parseObject(JSONObject.toJSONString(biztask.getData()));
				synstatus.put("taskinfo", task);
			}

			String status = Convert.toReadStr(info.get("SCANSTATUS"));
			synstatus.put("datasource", Convert.toReadStr(info.get("SOURCESYS")));
			synstatus.put("operatoruser", user.getUsername());
			synstatus.put("imagecount", version.getAttacount());
			synstatus.put("barcode", barcode);
			synstatus.put("scanno", version.getScannerid());
			if ("3".equals(status)) {
				synstatus.put("status", "3");// 重扫
			} else {
				synstatus.put("status", "1");// 新条码
			}
			synstatus.put("haveflow", "1");
			synstatus.put("companycode", Convert.toReadStr(info.get("BRANCHCODE")));
			synstatus.put("busstype", Convert.toReadStr(info.get("BUSSTYPE")));
			synstatus.put("busscode", Convert.toReadStr(info.get("SMALLBUSS")));
			synstatus.put("signfor", Convert.toReadStr(info.get("SIGNFORSTATUS")));
			synstatus.put("attachmentids", attachmentids);
			logger.info("调用通知扫描状态:" + JSON.toJSONString(synstatus));
			BizOutput sre = new BizOutput();
			if (mainmodel.isSendstatus()) {
				sre = siitServiceServiceClient.sendBill(synstatus);
			}
			if (!sre.isStatus()) {
				logger.info("{}通知状态失败，删除保存发票信息", barcode);
				biz.setErrorMessage(sre.getErrorMessage());
				biz.setErrorCode(sre.getErrorCode());
				throw new BussException(biz);
			}
			biz.setSyninfo(synstatus);

			PublicHistoryflowDTO history = new PublicHistoryflowDTO();
			history.setBarcode(barcode);

			history.setCompanycode(Convert.toReadStr(siitdata.getString("branchcode")));
			history.setCreatetime(new Date());
			history.setDatamonth(datamonth);
			history.setDatayear(datayear);
			history.setFormtypeuuid(Convert.toReadStr(siitdata.getString("formtypeuuid")));
			history.setModulename(Convert.toReadStr(siitdata.getString("modulename")));
			if ("3".equals(status)) {
				history.setNodecode(PublicHistoryflowDTO.NodeCodes.RescsanFinish.getNodecode());
				history.setNodename(PublicHistoryflowDTO.NodeCodes.RescsanFinish.getNodename());
			} else {
				history.setNodecode(PublicHistoryflowDTO.NodeCodes.Scan.getNodecode());
				history.setNodename(PublicHistoryflowDTO.NodeCodes.Scan.getNodename());
			}
			history.setOperatoruser(user.getUsername());
			history.setOperatorname(user.getName());
			history.setRemark(Convert.toReadStr(version.getRemark()));
			history.setTabuuid(Convert.getUUID());
			scaninfo.put("userbranchcode", Convert.toReadStr(user.getUserBranch().getSfcode()));

			history.setOtherinfos(scaninfo.toString());
			PublicBarcodeDTO model = new PublicBarcodeDTO();
			model.setTabuuid(UUID.randomUUID().toString());
			model.setModulename(Convert.toReadStr(forminfo.get("module")));
			model.setFormtypeuuid(Convert.toReadStr(version.getFormuuid()));
			model.setCreatetime(new Date());
			model.setDatayear(datayear);
			model.setDatamonth(datamonth);
			model.setBarcode(barcode);
			JSONObject p = new JSONObject();
			JSONArray m = new JSONArray();
			m.add(JSONObject.parseObject(JSON.toJSONString(model)));
			p.put("publicbarcodes", m);
			JSONArray z = new JSONArray();
			z.add(JSONObject.parseObject(JSON.toJSONString(history)));

			if(mainmodel != null && mainmodel.getHistorylist() != null && mainmodel.getHistorylist().size() > 0){
				for(PublicHistoryflowDTO item : mainmodel.getHistorylist()){
					z.add(JSONObject.parseObject(JSON.toJSONString(item)));
				}
			}

			p.put("historys", z);
			logger.debug("保存条码流程跟踪:" + p);
			BizOutput bizs = siitToolsClient.saveNewBill(p);
			if (!bizs.isStatus()) {
				throw new BussException(bizs);
			}

			try {
				siitScanClient.deleteTaskByBarcode(barcode);
			} catch (Exception ex) {
				logger.error("删除扫描任务异常提交：", ex);
			}
		}

		return biz;
	}

}
