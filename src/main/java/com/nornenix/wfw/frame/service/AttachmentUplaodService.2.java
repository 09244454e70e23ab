package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.SiitAppClient;
import com.nornenix.wfw.frame.client.SiitCamsServiceClient;
import com.nornenix.wfw.frame.client.SiitServiceServiceClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.constant.BusinessConsts;
import com.nornenix.wfw.frame.dao.BussSqlRepository;
import com.nornenix.wfw.frame.dao.ConversionRepository;
import com.nornenix.wfw.frame.dao.DataBussTypeRepository;
import com.nornenix.wfw.frame.dao.DataImageCheckRepository;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dao.DataImageStatusRepository;
import com.nornenix.wfw.frame.dao.DataVersionRepository;
import com.nornenix.wfw.frame.dto.AttachmentUploadDTO;
import com.nornenix.wfw.frame.dto.BaseFileserverDTO;
import com.nornenix.wfw.frame.dto.BaseFileserverVO;
import com.nornenix.wfw.frame.dto.ImageArchiveTaskDTO;
import com.nornenix.wfw.frame.dto.InvoiceCheckDTO;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.enums.EinvoiceHistroyNodeEnum;
import com.nornenix.wfw.frame.enums.ModuleEnum;
import com.nornenix.wfw.frame.po.DataBusstypePO;
import com.nornenix.wfw.frame.po.DataImageCheckPO;
import com.nornenix.wfw.frame.po.DataImagePO;
import com.nornenix.wfw.frame.po.DataImageStatusPO;
import com.nornenix.wfw.frame.po.DataVersionPO;
import com.nornenix.wfw.frame.po.TbConversionPO;
import com.nornenix.wfw.frame.utils.BASE64Utils;
import com.nornenix.wfw.frame.utils.ChunkUpAndDownFile;
import com.nornenix.wfw.frame.utils.ConfigUtils;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.DzfpToolUtil;
import com.nornenix.wfw.frame.utils.EinvoicehistoryUtils;
import com.nornenix.wfw.frame.utils.Encryptions;
import com.nornenix.wfw.frame.utils.MD5Util;
import com.nornenix.wfw.frame.utils.MapperUtil;
import com.nornenix.wfw.frame.utils.SearchImageUtil;
import com.nornenix.wfw.frame.utils.UpAndDownFile;
import com.nornenix.wfw.frame.utils.UploadModel;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.utils.lock.InvoiceLock;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.ImageReviewImageVO;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 附件上传服务
 */
@Service
public class AttachmentUplaodService {

	@Autowired
	private DataImageRepository dataImageRepository;
	@Autowired
	private DataVersionRepository dataVersionRepository;
	@Autowired
	private DataBussTypeRepository dataBussTypeRepository;
	@Autowired
	private BussSqlRepository bussSqlRepository;
	@Autowired
	private DataImageCheckRepository dataImageCheckRepository;
	@Resource
	private SiitToolsClient siitToolsClient;
	@Resource
	private SiitServiceServiceClient siitServiceServiceClient;
	@Autowired
	private SiitAppClient siitAppClient;
	@Autowired
	private DataImageStatusRepository dataImageStatusRepository;
	@Autowired
	private ConfigUtils configUtils;
	@Autowired
	private SiitCamsServiceClient siitCamsServiceClient;
	@Autowired
	private ConversionRepository conversionRepository;
	private InvoiceLock invoiceLock;
	{
		invoiceLock = InvoiceLock.getInstance();
	}

	private static final  Logger logger = LoggerFactory.getLogger(AttachmentUplaodService.class);

	/**
	 * 附件保存接口
	 * @param uploadDTO
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public BizOutput saveAttachment(AttachmentUploadDTO uploadDTO) throws Exception {

		//校验入参
		BizOutput result = verifyAttachmentUploadDTO(uploadDTO);
		if(!result.isStatus()) {
			return result;
		}
		PublicBarcodeDTO barcodeDTO = JSON.toJavaObject((JSON) JSON.toJSON(uploadDTO.getPublicBarcode()),PublicBarcodeDTO.class);
		BaseFileserverDTO fileserverDTO = JSON.toJavaObject((JSON) JSON.toJSON(uploadDTO.getFileserver()), BaseFileserverDTO.class);
		Map<String, String> formInfo = uploadDTO.getFormtype();

		LoginVo loginVo = UserTools.getUser();


		//1.校验业务信息
		List<Map> barcodeBussList = null;
		if("0".equals(formInfo.get("isConfirmArchive"))) {
			barcodeBussList = bussSqlRepository.findBussInfoByBarcode(barcodeDTO, (Map)formInfo);
		} else {
			barcodeBussList = getProxy().findBussInfoByBarcode(barcodeDTO, formInfo);
		}

		Map bussinfo = null;
		if(barcodeBussList != null && barcodeBussList.size() > 0) {
			//当前附件关联的业务信息正常添加附件
			//正常处理
			bussinfo = barcodeBussList.get(0);

			//2.根据表单设置的张数限制控制上传文件
			BizOutput fourCheckResult = getFourCheckServiceProxy().saveCheckFileResult(uploadDTO.getFilebyte(),uploadDTO.getFilename(),barcodeDTO.getBarcode(),uploadDTO.getFormtype());
			if(!fourCheckResult.isStatus()) {
				return fourCheckResult;
			}


			String isConfirmArchive = Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.IS_CONFIRM_ARCHIVE.getName()));
			String versionid = Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.VERSIONUUID.getName()));
			if("".equals(versionid) || "0".equals(versionid) ) {
				versionid = "";
			}

			/**
			 * 3.已有版本时检查当前版本下是否已存在同名附件
			 */
			if(!"".equals(versionid)) {
				//当前业务存在版本信息正常处理
				Integer filecount = 0;
				//查询当前业务下 业务文件分类限制
				String typeflag = Convert.toReadStr(uploadDTO.getTypeflag());
				if("".equals(typeflag)) {
					//查询当前版本下同名图片
					if("1".equals(isConfirmArchive)) {
						filecount = (Integer) dataImageRepository.countAttachmentByVersionid(barcodeDTO.getDatayear(),barcodeDTO.getDatamonth(),versionid,uploadDTO.getFilename());
					}else {
						filecount = (Integer) getProxy().countAttachmentByVersionid(barcodeDTO, versionid, uploadDTO.getFilename());
					}
				}else {
					//查询当前版本下同类文件
					if("1".equals(isConfirmArchive)) {
						filecount = (Integer) dataImageRepository.countAttachmentBy(barcodeDTO.getDatayear(),barcodeDTO.getDatamonth(),versionid,uploadDTO.getTypeflag(),uploadDTO.getFilename());
					}else {
						filecount = (Integer) getProxy().countAttachmentBy(barcodeDTO, versionid, uploadDTO.getTypeflag(), uploadDTO.getFilename());
					}
				}
				if(filecount != null && filecount > 0) {
					result.setErrorCode("FRAME_FILEUPLOAD_ATTACHMENT_DUPLICATE");
					return result;
				}

			}

			boolean isFirstUpload = false;

			String scanstatus = Convert.toReadJSONStr(bussinfo.get(BusinessConsts.FormBussTableColum.SCANSTATUS.getName()));
			if(!"1".equals(scanstatus)) {
				isFirstUpload = true;
			}
			String config = getConvertPdfConfig();
			//实现附件保存 以及附件关联的版本信息、业务信息
			String savepathformat = formInfo.get("savepath");

			String savepath = Convert.createPath(savepathformat);

			if(savepath.indexOf("##ROOT") >= 0) {
				savepath = savepath.replace("##ROOT", Convert.toReadJSONStr(fileserverDTO.getRootlist()));
			}
			savepath = savepath.replaceAll("##BARCODE", Convert.toReadStr(barcodeDTO.getBarcode()));
			String branchcode = Convert.toReadStr(bussinfo.get("BRANCHCODE"));
			savepath = savepath.replaceAll("##BRANCHCODE", "".equals(branchcode) ? "UPBRAN" : branchcode);

			//如果是BMP则转换成JPG后进行保存
			if(uploadDTO.getFilename().toUpperCase().endsWith("BMP")) {
				String jpgName = uploadDTO.getFilename().substring(0, uploadDTO.getFilename().lastIndexOf(".")) + ".jpg";
				File bmpfile = null;
				byte[] bmpByte = null;
				try {
					bmpfile =  new File(uploadDTO.getFilename());
					FileUtils.writeByteArrayToFile(bmpfile, uploadDTO.getFilebyte());
					bmpByte = AttachmentUplaodService.compressBMP(bmpfile, jpgName);
					if(bmpByte != null) {
						uploadDTO.setFilebyte(bmpByte);
						uploadDTO.setFilename(jpgName);
					}
				}catch (Exception e) {
					logger.error("bpm文件转换jpg出现异常" + e);
				}finally {
					bmpfile.delete();
				}
			}


			/* 控制 文件扩展名在后缀名 后期是否改为保存格式 不影响预览模式 */
			String encryp = "0";
			String nfilename = Convert.getUUID() + uploadDTO.getFilename().substring(uploadDTO.getFilename().lastIndexOf("."));
			if(savepath.endsWith("/")) {
				savepath = savepath + nfilename;
			}else {
				savepath = savepath + "/" + nfilename;
			}
			String filepath = "";
			if(savepath.startsWith("/")) {
				//直接拼接根目录
				filepath = fileserverDTO.getLocalpath() + savepath;
			}else{
				filepath = fileserverDTO.getLocalpath() + "/" + savepath;
			}

			//动态参数密码
			String uploadtime = Convert.formatDate(new Date(),"yyyyMMddHHmmss");
			String savetype = fileserverDTO.getSavetype();
			/*明密文加密，结果未使用*/
			Encryptions.getMD5str(filepath+uploadtime+savetype+"com.nornenix.image.showimage_");

			/*文件查重*/
			String filemd5 = MD5Util.getFileMD5String(uploadDTO.getFilebyte());
			List<DataImageCheckPO> dataImageCheckPOList = dataImageCheckRepository.findByFilemd5(filemd5);
			if(dataImageCheckPOList != null && dataImageCheckPOList.size()>0){
				result.setErrorCode("FRAME_FILEUPLOAD_SAMEFILE");
				result.setErrorMessage(result.getErrorMessage()+dataImageCheckPOList.size());
				result.setStatus(true);
			}
			DataImagePO imagePO = new DataImagePO();
			imagePO.setTabuuid(UUID.randomUUID().toString());

			/*ocr识别内容*/
			DataImageStatusPO dataImageStatusPO = new DataImageStatusPO();
			JSONObject jsonObject = null;
			JSONArray jsonArray = new JSONArray();
			String invoicecode = "";
			String invoicenumber = "";
			String ocruuid = Convert.getUUID();
			String fileid = Convert.getUUID();

			/*开票销售方信息:信息保存xbrl表和xbrl文件钟保存type=xbrl*/

			if (!Convert.isNullOrEmpty(uploadDTO.getXbrlData())) {
				Map<String, String> form = uploadDTO.getFormtype();
				addXbrlFormData(JSON.parseObject(uploadDTO.getXbrlData().toString()), form.get("tabuuid"), form.get("tablename"), bussinfo, uploadDTO.getConfigId(), isConfirmArchive);
			}

			//执行分片上传

			/*path:路径   ，savetype：储存方式，encryp：是否加密，config：转pdf是否启用 */
			int chunkSize = 10 * 1024 * 1024;
            UploadModel res = ChunkUpAndDownFile.uploadFile(uploadDTO.getFilebyte(), fileserverDTO
                    .getServiceaddress() + "/filecenter/uploadFile", chunkSize, filepath, savetype, encryp, config);

            /*格式转化表插入*/
            String lastname = uploadDTO.getFilename()
                    .substring(uploadDTO.getFilename().lastIndexOf(".") + 1);

            if ("1".equals(res.getTopdfflag())) {
                TbConversionPO tpo = new TbConversionPO();
                tpo.setTabuuid(UUID.randomUUID().toString());
                tpo.setTableid(formInfo.get("tabuuid"));
                tpo.setTablename(formInfo.get("formname"));
                tpo.setMainid(Convert.toReadStr(bussinfo.get("TABUUID")));
                tpo.setFilepreviousname(uploadDTO.getFilename());
                tpo.setFilepreviousformat(lastname);
                tpo.setFileprevioussize(uploadDTO.getFilebyte().length + "");
                tpo.setCreateiime(new Date());
                tpo.setFileaftername(res.getFilename());
                tpo.setFileafterformat("pdf");
                tpo.setFileaftersize(res.getFilesize());
                tpo.setConversionstate("1");
                conversionRepository.saveAndFlush(tpo);

                //发起格式转化节点日志

                PublicHistoryflowDTO history = new PublicHistoryflowDTO();
                history.setBarcode(uploadDTO.getBarcode());
                history.setCompanycode(Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.BRANCHCODE.getName())));
                history.setCreatetime(new Date());
                history.setDatamonth(barcodeDTO.getDatamonth());
                history.setDatayear(barcodeDTO.getDatayear());
                history.setFormtypeuuid(barcodeDTO.getFormtypeuuid());
                history.setModulename(ModuleEnum.IMSSC.module);
                history.setNodecode("fileConversion");
                history.setNodename("格式转换");
                history.setOperatoruser(loginVo.getUsername());
                history.setOperatorname(loginVo.getName());
                history.setRemark("格式转换");
                history.setTabuuid(Convert.getUUID());
                siitToolsClient.saveHistory(history);
            } else if (!"1".equals(res.getTopdfflag()) && (lastname.contains("xls")
                    || lastname.contains("xlsx")
                    || lastname.contains("doc")
                    || lastname.contains("docx")
                    || lastname.contains("ppt")
                    || lastname.contains("pptx"))) {
                //转换失败 不转换PDF 或者PDF转换失败 记录表也失败标识 在附件上显示转换失败 不予预览、OCR识别等操作 文件预览显示原始文件
                TbConversionPO tpo = new TbConversionPO();
                tpo.setTabuuid(UUID.randomUUID().toString());
                tpo.setTableid(formInfo.get("typeuuid"));
                tpo.setTablename(formInfo.get("formname"));
                tpo.setMainid(Convert.toReadStr(bussinfo.get("TABUUID")));
                tpo.setFilepreviousname(uploadDTO.getFilename());
                tpo.setFilepreviousformat(lastname);
                tpo.setFileprevioussize(uploadDTO.getFilebyte().length + "");
                tpo.setCreateiime(new Date());
                tpo.setFileaftername(res.getFilename());
                tpo.setFileafterformat("pdf");
                tpo.setFileaftersize(res.getFilesize());
                tpo.setConversionstate("2");
                tpo.setConversiondescription("转换失败或未开启转换");
                conversionRepository.saveAndFlush(tpo);
            }

            logger.info("##上传文件完成 result: " + res.toString());

			if(!res.isStatus()) {
				//失败 立刻删除数据库 防止再次上传文件重复
				dataImageCheckRepository.deleteByFilemd5AndBarcode(filemd5,uploadDTO.getBarcode());
				result.setErrorCode("FRAME_FILEUPLOAD_00001",res.getMsg());
				return result;
			}


			//处理页数
			Integer pageCount = 0;
			if(!res.getPages().equals("-1") && !res.getPages().equals("0") ) {
				pageCount = Convert.toInteger(res.getPages());
			}else {
				pageCount = 1;
			}

			//8.将原始文件同步到服务器
			String oldsavepath = "";
			if(uploadDTO.getOldFileBytes() != null) {
				//原始文件不为空 则处理转换前文件  filepath
				String ofdfilename = filepath.substring(filepath.lastIndexOf("/") + 1);
				String oldfilepath = filepath.replace(ofdfilename, uploadDTO.getOldFileName());
				oldsavepath = savepath.replace(ofdfilename, uploadDTO.getOldFileName());
				/*服务器路径 文件路径 加密方式 上传文件*/
				res = UpAndDownFile.httpPostUploadNew(fileserverDTO.getServiceaddress() + "/filecenter/uploadFile", oldfilepath, savetype, uploadDTO.getOldFileBytes(), MD5Util.getFileMD5String(uploadDTO.getOldFileBytes()), encryp, "", config);
				logger.info("##上传文件完成 result: " + res.toString());
				if(!res.isStatus()) {
					result.setErrorCode("FRAME_FILEUPLOAD_00001",res.getMsg());
					return result;
				}
				imagePO.setOldsavepath(oldsavepath);
			}


			try {
				if ("1".equals(uploadDTO.getIsocr())) {
					//进行文件流转节点日志
					JSONArray einvoiceHistoryList = new JSONArray();
					einvoiceHistoryList.add(EinvoicehistoryUtils.createEinvoicehistory(EinvoiceHistroyNodeEnum.UPLOAD.flownode,
                            EinvoiceHistroyNodeEnum.UPLOAD.flowname, "UPLOADFILE", "", "1"));

                    /*如果要识别则文件状态会有三种可能
                    1.ocr识别失败
                    2.ocr识别成功，CA识别失败
                    3.ocr识别成功，CA识别成功
                    默认初始值为OCR识别失败*/
                    imagePO.setIsatta("3");

                    dataImageStatusPO.setTabuuid(UUID.randomUUID().toString());
                    dataImageStatusPO.setDataimageuuid(imagePO.getTabuuid());

					JSONObject paramocr = new JSONObject();
					paramocr.put("filename", uploadDTO.getFilename());
					paramocr.put("file", uploadDTO.getFilebyte());

					//识别
					BizOutput ocrres = siitAppClient.toOcrRecognition(paramocr);
					logger.info("ocr识别结果：" + ocrres.toString());
					JSONObject jsonbiz = JSONObject.parseObject(ocrres.toString());

					jsonObject = jsonbiz.getJSONObject("data");

					if (ocrres.isStatus()) {
						JSONObject re = jsonObject.getJSONObject("result");
                        fileid = re.getString("file_id");
						ocruuid = re.getString("file_id");
						jsonArray = re.getJSONArray("results");

						for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject resnode = jsonArray.getJSONObject(i);
							//获取票据类型
                            String invtype = resnode.getString("type");
                            String signature = resnode.getString("signature");
                            imagePO.setOcrtype(invtype);

							resnode = toMapOcr(resnode);

							invoicecode = resnode.getString("mainareas_1");//发票代码

							invoicenumber = resnode.getString("mainareas_2");//发票号码
							String invoicedate = resnode.getString("mainareas_3");//开票日期
							String totalamount = resnode.getString("mainareas_8");//合计金额
							String fpjym = resnode.getString("mainareas_19");//发票校验码后六位

							InvoiceCheckDTO model = new InvoiceCheckDTO();
							model.setInvoicecode(invoicecode);
							model.setInvoicenum(invoicenumber);
							model.setTotalamount(totalamount);
							model.setInvoicedate(invoicedate);
							model.setCheckcode(fpjym);
							//对OCR数据进行简单判断,数据完整才能进入查重和核验，不完整不做查重与数据核验
							if(!ocrdataCheck(model)){
								logger.info("ocr识别数据校验失败[{}]",uploadDTO.getFilename());
								dataImageStatusPO.setImageocrstatus("2");
								continue;
							}
							logger.info("ocr识别数据校验通过[{}]",uploadDTO.getFilename());

							//查重
							//获取锁，如果获取不到退出,提示发票被锁
							if(!invoiceLock.lock(invoicecode,invoicenumber,false)){
								result.setErrorMessage("");
								result.setErrorCode("FRAME_FILEUPLOAD_INVOICEISLOCK","");
								return result;
							}
							logger.debug("[InvoiceLock] >>>  获取发票锁："+invoicecode+";"+invoicenumber+";"+uploadDTO.getBarcode());
							BizOutput bizOutput = siitAppClient.ocrduplicatechecking(JSONObject.parseObject(JSON.toJSONString(model)));
							if(bizOutput.isStatus() && bizOutput.getData() != null){
								String fileuuid = bizOutput.getData().toString();
								DataImagePO dataImagePO = null;
								if("1".equals(isConfirmArchive)){
									dataImagePO = dataImageRepository.findImageByFileuuid(fileuuid);
								}else{
									dataImagePO = getProxy().findImageByFileuuid(fileuuid);
								}

								if(dataImagePO != null){
									result.setErrorMessage("");
									result.setErrorCode("FRAME_FILEUPLOAD_ISDUPLICATE",dataImagePO.getBarcode(),dataImagePO.getFilename());
									return result;
								}
							}

							//记录 执行OCR识别节点
							einvoiceHistoryList.add(EinvoicehistoryUtils.createEinvoicehistory(EinvoiceHistroyNodeEnum.OCR.flownode,
                                    EinvoiceHistroyNodeEnum.OCR.flowname, "UPLOADFILE", "", "1"));

							//只处理类型为11、28的电子发票，其他类型直接返回错误
							if ("11".equals(invtype) || "28".equals(invtype)) {

								if(!uploadDTO.getFilename().toUpperCase().endsWith("OFD") && !uploadDTO.getFilename().toUpperCase().endsWith("PDF")) {
									result.setErrorCode("FRAME_FILEUPLOADDZFP_00004",uploadDTO.getFilename());
									return result;
								}
								String dzfpSignConfig = Convert.toReadStr(configUtils.getConfig("DZFP_SIGN_CHECK"));
								String dzfpCertificateConfig = Convert.toReadStr(configUtils.getConfig("DZFP_CERTIFICATE_CHECK"));
								String cacheckpath = configUtils.getConfig("CA_CHECK_PATH");

								// 2.强制校验不通过禁止上传 , 如果校验证书或者签名是强制校验，则直接调用一次，如果不通过，禁止上传。
								if("2".equals(dzfpSignConfig) || "2".equals(dzfpCertificateConfig)){
									Map<String, Object> resMap = DzfpToolUtil.checkSignAndCertificate(cacheckpath,uploadDTO.getFilename(),uploadDTO.getFilebyte());
									StringBuffer msg = new StringBuffer("");
									if("2".equals(dzfpSignConfig) && !(Boolean)resMap.get("checkSign")){
										msg.append("[电子发票CA签名不通过！]");
									}
									if("2".equals(dzfpCertificateConfig) && !(Boolean)resMap.get("checkCertificate")){
										msg.append("[电子发票证书不可信！]");
									}
									logger.info(msg.toString());
									if(!"".equals(msg.toString())){
										result.setErrorMessage("");
										result.setErrorCode("FRAME_FILEUPLOADDZFP_00006",msg.toString());
										return result;
									}
								}

								// 3.非强制需要校验时获取校验结果。
								if("1".equals(dzfpSignConfig) || "1".equals(dzfpCertificateConfig)){
									Map<String, Object> resMap = DzfpToolUtil.checkSignAndCertificate(cacheckpath,uploadDTO.getFilename(),uploadDTO.getFilebyte());
									if("1".equals(dzfpSignConfig)){
										imagePO.setChecksign(((Boolean)resMap.get("checkSign"))?"1":"0");
									}
									if("1".equals(dzfpCertificateConfig)){
										imagePO.setCertificate(((Boolean)resMap.get("checkCertificate"))?"1":"0");
									}
								}

								//记录创建Ca节点
								einvoiceHistoryList.add(EinvoicehistoryUtils.createEinvoicehistory(EinvoiceHistroyNodeEnum.CA.flownode,
										EinvoiceHistroyNodeEnum.CA.flowname, "UPLOADFILE", "", "1"));

								//判断是否调用微服务接口核验
								if ("1".equals(resnode.getString("ischeck"))) {
									//走微服务核验流程
									logger.info("调用微服务核验入参:"+JSONObject.toJSON(model));
									bizOutput = siitServiceServiceClient.checkInvocie(model);
									logger.info("调用微服务核验出参:"+JSONObject.toJSON(bizOutput));
									if(bizOutput.isStatus()){
										JSONObject ckres = JSONObject.parseObject(bizOutput.toString());
										JSONObject checkdata = ckres.getJSONObject("data");
										checkdata.put("fplx", invtype);
										checkdata.put("barcode", barcodeDTO.getBarcode());
										checkdata.put("branchcode", branchcode);
										checkdata.put("fileuuid", ocruuid);
										checkdata.put("operator", uploadDTO.getUseraccount());
										logger.info("调用微服务saveCheckdataToOcrInfo入参:"+JSONObject.toJSON(checkdata));
										BizOutput savacheckdata = siitAppClient.saveCheckdataToOcrInfo(checkdata);
										logger.info("调用微服务saveCheckdataToOcrInfo出参:"+JSONObject.toJSON(savacheckdata));
										dataImageStatusPO.setImagecheckstatus("1");
									}else{
										jsonObject.put("operator", uploadDTO.getUseraccount());
										jsonObject.put("barcode", barcodeDTO.getBarcode());
										jsonObject.put("branchcode", branchcode);
										jsonObject.put("ischeckresult","0");
										siitAppClient.saveOcrdataToOcrInfo(jsonObject);
										dataImageStatusPO.setImagecheckstatus("2");
									}
									dataImageStatusPO.setImageocrstatus("1");
									//记录核验流程节点日志
									einvoiceHistoryList.add(EinvoicehistoryUtils.createEinvoicehistory(EinvoiceHistroyNodeEnum.CHECK.flownode,
											EinvoiceHistroyNodeEnum.CHECK.flowname, "UPLOADFILE", "",
											dataImageStatusPO.getImagecheckstatus()));
								} else {
									//根据CA开关进行校验

									logger.info("------------开始校验CA");
									String ischeckresult = "0";
									if ("1".equals(signature)) {
										//校验CA通过,写入ocr表，状态默认为通过
										logger.info("------------CA校验通过");
										dataImageStatusPO.setImagecheckstatus("1");
										dataImageStatusPO.setIamgeupdatestatus("1");
										ischeckresult = "1";
									} else {
										logger.info("------------CA校验未通过");
										dataImageStatusPO.setImagecheckstatus("2");
										dataImageStatusPO.setIamgeupdatestatus("0");
									}

									jsonObject.put("branchcode", branchcode);
									jsonObject.put("ischeckresult", ischeckresult);
									jsonObject.put("operator", uploadDTO.getUseraccount());
									jsonObject.put("barcode", barcodeDTO.getBarcode());

									BizOutput saveocrinfo = siitAppClient.saveOcrdataToOcrInfo(jsonObject);
									if (saveocrinfo.isStatus()) {
										dataImageStatusPO.setImageocrstatus("1");
									}
								}

								//集合不为空，记录日志
								if (einvoiceHistoryList != null && einvoiceHistoryList.size() > 0) {
									JSONObject param = new JSONObject();
									param.put("ocruuid", ocruuid);
									param.put("list", einvoiceHistoryList);
									BizOutput appBiz = siitAppClient.saveHistory(param);
									if(appBiz != null && !appBiz.isStatus()){
										result.setErrorCode("FRAME_FILEUPLOADDZFP_00005",appBiz.getErrorMessage());
										return result;
									}
								}

							}else {
								result.setErrorCode("FRAME_FILEUPLOADDZFP_00003",uploadDTO.getFilename());
								return result;
							}

						}
					}else{

						dataImageStatusPO.setImageocrstatus("2");
					}

					if("1".equals(dataImageStatusPO.getImagecheckstatus()) || "3".equals(dataImageStatusPO.getImagecheckstatus())){
						dataImageStatusPO.setIamgeupdatestatus("1");
					}else{
						dataImageStatusPO.setIamgeupdatestatus("0");
					}

					dataImageStatusRepository.saveAndFlush(dataImageStatusPO);
				}
			} catch (Exception e) {
				logger.error(String.valueOf(e));
			} finally {
				//释放锁
				if(StringUtils.isNotEmpty(invoicecode) && StringUtils.isNotEmpty(invoicenumber)){
					if(invoiceLock.checkGetLock(invoicecode,invoicenumber)){
						invoiceLock.unlock(invoicecode,invoicenumber);
						logger.debug("[InvoiceLock] >>>  释放发票锁 ："+invoicecode+";"+invoicenumber+";"+uploadDTO.getBarcode());
					}
				}
			}

			String filesize = Convert.toReadStr(uploadDTO.getFilebyte().length);
			//下面回复 附件、业务、版本 待累计
			//保存附件信息、添加版本信息及关联业务表、添加业务文件分类表一条
			//插入版本信息表
			if("1".equals(config) && "1".equals(res.getTopdfflag())) {

				//如果配置转PDF 且 返回已经转换成功的标识 则更新存储路径为新路径 并不再保存此原始文件
				//保存的目录转换为 转换后文件的路径
				oldsavepath = new String(savepath);
				savepath = oldsavepath.substring(0, oldsavepath.lastIndexOf(".")) + ".pdf";
			}

			//***********************正式入库 开始*****************************
			/*更新业务版本信息：
			1.没版本信息：新建版本信息，补回业务信息、版本信息图片计数
			2.有版本信息：直接更新下版本信息与图片计数即可
			*/

			DataVersionPO versionPO = null;
			LoginVo user = UserTools.getUser();
			if("".equals(versionid)) {
				isFirstUpload = true;
				versionPO = new DataVersionPO();
				versionPO.setTabuuid(UUID.randomUUID().toString());
				versionPO.setBussid(Convert.toReadStr(bussinfo.get("TABUUID")));
				versionPO.setDatayear(barcodeDTO.getDatayear());
				versionPO.setDatamonth(barcodeDTO.getDatamonth());
				versionPO.setFormuuid(barcodeDTO.getFormtypeuuid());
				versionPO.setBarcode(barcodeDTO.getBarcode());
				versionPO.setCreatedate(new Date());
				versionPO.setScantime(new Date());
				versionPO.setCreateuser(user.getUsername());
				versionPO.setUsername(user.getName());
				versionPO.setAttacount("1");
				versionPO.setTaskid("");
				versionPO.setRemark("");
				if("1".equals( isConfirmArchive)) {
					dataVersionRepository.saveAndFlush(versionPO);
					versionid =  versionPO.getTabuuid();
					//业务中版本更新
					Map<String, Object> updateMap = new HashMap<String, Object>();
					updateMap.put(BusinessConsts.FormBussTableColum.VERSIONUUID.getName(), versionPO.getTabuuid());

					// 添加文件上传统计数字段数据
					updateMap.put("UPLOAD_FILE_COUNT", 1);
					// 上传文件是PDF的也需要统计
					if (uploadDTO.getFilename().toLowerCase(Locale.ROOT).endsWith(".pdf")) {
						updateMap.put("UPLOAD_PDF_COUNT", 1);
					}
					updateMap.put("IMAGECOUNT", 1);
					updateMap.put("PAGECOUNT", pageCount);
					Map<String, Object> whereMap = new HashMap<String, Object>();
					whereMap.put(BusinessConsts.FormBussTableColum.TABUUID.getName(), barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
					bussSqlRepository.updateBussInfoByBarcode(barcodeDTO, (Map)uploadDTO.getFormtype(), updateMap, whereMap);
				}else {
					versionid =  versionPO.getTabuuid();
				}
			}else {
				//直接更新业务 影像数量加
				Map<String, Object> updateMap = new HashMap<String, Object>();
				updateMap.put("UPLOAD_FILE_COUNT", (Convert.toInteger(bussinfo.get("UPLOAD_FILE_COUNT"))) + 1);
				// 上传文件是PDF的也需要统计
				if (uploadDTO.getFilename().toLowerCase(Locale.ROOT).endsWith(".pdf")) {
					updateMap.put("UPLOAD_PDF_COUNT", (Convert.toInteger(bussinfo.get("UPLOAD_PDF_COUNT"))) + 1);
				}
				updateMap.put("IMAGECOUNT", (Convert.toInteger(bussinfo.get("IMAGECOUNT"))) + 1);
				updateMap.put("PAGECOUNT", (Convert.toInteger(bussinfo.get("PAGECOUNT"))) + Convert.toInteger(pageCount) );
				Map<String, Object> whereMap = new HashMap<String, Object>();
				whereMap.put(BusinessConsts.FormBussTableColum.TABUUID.getName(), barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
				if("1".equals( isConfirmArchive)) {
					bussSqlRepository.updateBussInfoByBarcode(barcodeDTO, (Map)uploadDTO.getFormtype(), updateMap, whereMap);
					Integer countImage = (Integer) dataImageRepository.countImageByVersionuuid(barcodeDTO.getDatamonth(),barcodeDTO.getDatayear(),versionid);
					if(null == countImage){
						countImage=0;
					}
					//业务表里附件数量不准,更新为图片数量+1
					dataVersionRepository.updateAttacountById(versionid,
							Convert.toReadStr(countImage + 1));
				}else {
					getProxy().updateBussInfoByBarcode(barcodeDTO, uploadDTO.getFormtype(), updateMap, whereMap);
					getProxy().updateAttacountById(versionid, barcodeDTO);
				}
			}


			//业务类型入库
			List<Map> bussList = uploadDTO.getBusstypes();
			for (Map buss : bussList) {
				DataBusstypePO busstypePO = new DataBusstypePO();
				busstypePO.setTabuuid(UUID.randomUUID().toString());
				busstypePO.setBarcode(barcodeDTO.getBarcode());
				busstypePO.setDatayear(barcodeDTO.getDatayear());
				busstypePO.setFormuuid(barcodeDTO.getFormtypeuuid());
				busstypePO.setDatamonth(barcodeDTO.getDatamonth());
				busstypePO.setVersionuuid(versionid);
				busstypePO.setCreatedate(new Date());
				busstypePO.setCreateuser("");
				busstypePO.setUsername("");
				busstypePO.setRemark("");
				busstypePO.setBussname(Convert.toReadStr(buss.get("bussname")));
				busstypePO.setSourcekey(Convert.toReadStr(buss.get("sourcekey")));
				busstypePO.setMusttype(Convert.toReadStr(buss.get("musttype")));
				busstypePO.setTypeflag(Convert.toReadStr(buss.get("typeflag")));
				dataBussTypeRepository.saveAndFlush(busstypePO);
			}
			//附件入库
			imagePO.setFileuuid(fileid);
			imagePO.setOcruuid(ocruuid);
			imagePO.setBarcode(barcodeDTO.getBarcode());
			imagePO.setDatamonth(barcodeDTO.getDatamonth());
			imagePO.setDatayear(barcodeDTO.getDatayear());
			imagePO.setVersionuuid(versionid);
			imagePO.setFileserveruuid(fileserverDTO.getTabuuid());
			imagePO.setSavepath(savepath);
			imagePO.setFilename(uploadDTO.getFilename());
			imagePO.setAttname(uploadDTO.getFilename());

			if("1".equals(config) && "1".equals(res.getTopdfflag()) ) {
				imagePO.setFilemd5(res.getFilemd5pdf());
				imagePO.setOldfilemd5(res.getFilemd5());
			}else {
				imagePO.setFilemd5(res.getFilemd5());
			}
			imagePO.setImagesize(filesize);
			imagePO.setOperator(uploadDTO.getUseraccount());
			imagePO.setTypeflag(uploadDTO.getTypeflag());
			imagePO.setFilenum("");
			imagePO.setFileremark(Convert.toReadStr(""));
			imagePO.setDatasource(BusinessConsts.ImageDataSource.UPLOAD.getCode().toString());
			imagePO.setCreatetime(new Date());
			imagePO.setImageindex(null);
			imagePO.setLangle("0");
			imagePO.setImageh(Convert.toReadStr(""));
			imagePO.setImagew(Convert.toReadStr(""));
			imagePO.setPagecount(Convert.toReadStr(pageCount));
			imagePO.setUploadop(isFirstUpload ? "1" : "2");
			imagePO.setNkfj("0");
			imagePO.setPenuuid("");
			imagePO.setRolelevel(3);
			imagePO.setStatus("1");
			String datasource = Convert.toReadStr(uploadDTO.getDatasource());
			if(datasource == null || "".equals(datasource) || "undefined".equals(datasource)) {
				datasource = "GX-UPLOAD";
			}
			imagePO.setSystemsource(datasource);
			imagePO.setIsencryp(encryp);
			imagePO.setFiletype(uploadDTO.getFilename().substring(uploadDTO.getFilename().lastIndexOf(".") + 1).toUpperCase());
			if(!"".equals(oldsavepath)) {
				imagePO.setOldsavepath(oldsavepath);
			}
			if (Convert.isNullOrEmpty(imagePO.getIsatta())) {
				imagePO.setIsatta("2");
			}

			imagePO.setAnnextypeCode(uploadDTO.getAnnextypeCode());
			imagePO.setAnnextypeIndex(uploadDTO.getAnnextypeIndex());

			/*是否开具方xbrl标识*/
			if ("einv_spcl_issuer".equals(uploadDTO.getConfigId())
					|| "einv_ord_issuer".equals(uploadDTO.getConfigId())) {
				imagePO.setIsxbrl("1");
			}

			if("1".equals( isConfirmArchive)) {
				Integer countImage = (Integer) dataImageRepository.countImageByVersionuuidAndAnnexcode(barcodeDTO.getDatamonth(),barcodeDTO.getDatayear(),versionid, uploadDTO.getAnnextypeCode());
				if(null == countImage){
					countImage=0;
				}
				imagePO.setAnnextypeFileIndex(countImage + 1);
				dataImageRepository.saveAndFlush(imagePO);
			}
			//更新开具方xbrl
			if (!Convert.isNullOrEmpty(uploadDTO.getIssuerBase64Str())) {

				DataImagePO xbrl = (DataImagePO) MapperUtil.map(imagePO, DataImagePO.class);

				xbrl.setTabuuid(Convert.getUUID());

				//重写文件路径

				byte[] xbrlbytes = BASE64Utils.getFromBASE64A(uploadDTO.getIssuerBase64Str());

				String oldfilename = filepath.substring(filepath.lastIndexOf("/") + 1);
				String xblrfilepath = filepath.replace(oldfilename, uploadDTO.getIssuerFileName());
				String xblrsavepath = savepath.replace(oldfilename, uploadDTO.getIssuerFileName());
				String fileMd5 = MD5Util.getFileMD5String(xbrlbytes);
				res = UpAndDownFile.httpPostUploadNew(fileserverDTO.getServiceaddress() + "/filecenter/uploadFile", xblrfilepath, savetype, xbrlbytes, fileMd5, encryp, "", "0");
				logger.info("##上传开具方XBRL文件完成 result: " + res.toString());
				if (!res.isStatus()) {
					result.setErrorCode("FRAME_FILEUPLOAD_00001", res.getMsg());
					return result;
				}
				xbrl.setFtype(uploadDTO.getConfigId());
				xbrl.setIsxbrl("1");
				//pdf和xbrl保存文件路径修改
				xbrl.setSavepath(xblrsavepath);
				xbrl.setOldsavepath("");
				xbrl.setFilename(uploadDTO.getIssuerFileName());
				xbrl.setAnnextypeFileIndex(xbrl.getAnnextypeFileIndex() + 1);
				xbrl.setFilemd5(res.getFilemd5());
				xbrl.setImagesize(Convert.toReadStr(xbrlbytes.length));
				xbrl.setFiletype("XML");
				xbrl.setAttname(uploadDTO.getIssuerFileName());

				if("1".equals( isConfirmArchive)) {
					dataImageRepository.saveAndFlush(xbrl);
				}

				Integer count = 0;
				if (!res.getPages().equals("-1") && !res.getPages().equals("0")) {
					count = Convert.toInteger(res.getPages());
				}else {
					count = 1;
				}

				//保存xbrl
				getProxy().saveImageAndVersion(count, xbrl, versionPO, barcodeDTO, uploadDTO,
						barcodeBussList,versionid);

			}
			if("1".equals( isConfirmArchive) && ("1".equals(formInfo.get("isFullTextSearch")) || "2".equals(formInfo.get("isFullTextSearch")))) {

				ImageArchiveTaskDTO imageArchiveTaskDTO = new ImageArchiveTaskDTO();
				imageArchiveTaskDTO.setBussId(Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.TABUUID
                        .getName())));
				imageArchiveTaskDTO.setFormUuid(barcodeDTO.getFormtypeuuid());
				imageArchiveTaskDTO.setImageUuid(imagePO.getTabuuid());
				if("2".equals(formInfo.get("partitionModel"))) {
					imageArchiveTaskDTO.setFilePeriod(imagePO.getDatamonth());
				}else if("1".equals(formInfo.get("partitionModel"))) {
					imageArchiveTaskDTO.setFilePeriod(imagePO.getDatayear());
				}else {
					imageArchiveTaskDTO.setFilePeriod(imagePO.getDatayear());
				}
				imageArchiveTaskDTO.setLockStatus("3");
				imageArchiveTaskDTO.setCreateName(imagePO.getOperator());
				imageArchiveTaskDTO.setCreateTime(new Date());
				imageArchiveTaskDTO.setCompanyCode(Convert.toReadStr(bussinfo
                        .get(BusinessConsts.FormBussTableColum.BRANCHCODE.getName())));
				imageArchiveTaskDTO.setCompanyName(Convert.toReadStr(bussinfo
                        .get(BusinessConsts.FormBussTableColum.BRANCHNAME.getName())));
				siitCamsServiceClient.addImageArchiveTask(imageArchiveTaskDTO);
			}

			if("1".equals(formInfo.get("isPushSearchImageLibrary"))) {

				String fileId = SearchImageUtil.pushImageLibrary(uploadDTO.getFilename(),uploadDTO.getFilebyte());
				imagePO.setImageLibraryUuid(fileId);
				dataImageRepository.saveAndFlush(imagePO);
			}
			DataImageCheckPO po = new DataImageCheckPO();
			po.setTabuuid(Convert.getUUID());
			po.setFilemd5(filemd5);
			po.setBarcode(uploadDTO.getBarcode());
			dataImageCheckRepository.saveAndFlush(po);
			bussSqlRepository.flush();

			getProxy().saveImageAndVersion(pageCount,imagePO, versionPO, barcodeDTO, uploadDTO,
					barcodeBussList,versionid);

			String ext = imagePO.getFilename().substring((imagePO.getFilename().lastIndexOf(".") > 0) ?
                    imagePO.getFilename().lastIndexOf(".") + 1 : imagePO.getFilename().length());

			ImageReviewImageVO imgvo = new ImageReviewImageVO();
			imgvo.setUid(imagePO.getTabuuid());
			imgvo.setFileserverid(fileserverDTO.getTabuuid());
			imgvo.setFilesize(imagePO.getImagesize());
			//构建预览URL以及原图下载路径以及缩略图的URL;
			imgvo.setUrl(ImageReviewService.getImageReviewUrlNew(JSON
					.toJavaObject((JSON) JSON.toJSON(uploadDTO.getFileserver()), BaseFileserverVO.class),
					imagePO.getSavepath(), imagePO.getIsencryp(), imagePO.getFilename()));
			imgvo.setSmallUrl(ImageReviewService.getImageReviewUrlNew(JSON
					.toJavaObject((JSON) JSON.toJSON(uploadDTO.getFileserver()), BaseFileserverVO.class),
					imagePO.getSavepath(), imagePO.getIsencryp(), true, null));

			imgvo.setHasPen("0");
			imgvo.setName(imagePO.getFilename());
			imgvo.setUseraccount(imagePO.getOperator());
			imgvo.setRemark(imagePO.getFileremark());
			imgvo.setRotate(imagePO.getLangle());
			imgvo.setCreatetime(Convert.formatDate(imagePO.getCreatetime()));
			imgvo.setTypeflag(imagePO.getTypeflag());
			imgvo.setType("1");
			imgvo.setUploadop(imagePO.getUploadop());
			imgvo.setNkfj(imagePO.getNkfj());
			imgvo.setExt(ext);
			imgvo.setIsatta(Convert.isNullOrEmpty(imagePO.getIsatta()) ? "1" : imagePO.getIsatta());
			//附件的默认状态
			//直接返回上传成功 包含业务id+附件名称 +存放路径
			imgvo.setBarcode(barcodeDTO.getBarcode());
			imgvo.setDataimagestatus(dataImageStatusPO);
			result.setData(imgvo);
			return result;
		}else {
			result.setErrorCode("FRAME_00057");
			return result;
		}


	}

}
