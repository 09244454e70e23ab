package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.nornenix.wfw.frame.client.AuthClient;
import com.nornenix.wfw.frame.client.FrameSiitFormClient;
import com.nornenix.wfw.frame.configs.dynamicdatasource.DataSource;
import com.nornenix.wfw.frame.constant.BusinessConsts;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.BussSqlRepository;
import com.nornenix.wfw.frame.dao.DataImageCheckRepository;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dao.DataImageStatusRepository;
import com.nornenix.wfw.frame.dao.DataVersionRepository;
import com.nornenix.wfw.frame.dto.BaseFileserverVO;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.po.DataImagePO;
import com.nornenix.wfw.frame.po.DataImageStatusPO;
import com.nornenix.wfw.frame.po.DataVersionPO;
import com.nornenix.wfw.frame.po.recyclebin.DataRecyclebinAltPO;
import com.nornenix.wfw.frame.po.recyclebin.DataRecyclebinPO;
import com.nornenix.wfw.frame.po.recyclebin.DataRecyclebinSqlPO;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.ImageReviewImageVO;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AttachmentUplaodService {

	@Autowired
	private AuthClient authClient;
	@Autowired
	private DataImageRepository dataImageRepository;
	@Autowired
	private DataVersionRepository dataVersionRepository;
	@Autowired
	private BaseNativeSqlRepository baseNativeSqlRepository;
	@Autowired
	private BussSqlRepository bussSqlRepository;
	@Autowired
	private DataImageCheckRepository dataImageCheckRepository;
	@Autowired
	private DataImageStatusRepository dataImageStatusRepository;

	@Autowired
	private FrameSiitFormClient frameSiitFormClient;

	private final static Logger logger = LoggerFactory.getLogger(AttachmentUplaodService.class);

	@DataSource("siitarct")
	public void updateToArct(String sql,Map param) throws Exception{
		baseNativeSqlRepository.executeSql(sql,param);
	}

	private BizOutput updateImageStatusToFail(String[] imageids, BizOutput bizout, LoginVo user,String isConfirmArchive) throws Exception {
		DataImagePO imageObj = null;
		DataVersionPO dataVersionPO = null;
		if("0".equals(isConfirmArchive)) {
			imageObj = dataImageRepository.getById(imageids[0]);
			dataVersionPO = dataVersionRepository.findVersionByBarcode(imageObj.getDatayear(), imageObj.getDatamonth(),
					imageObj.getBarcode());
		}else {
			Optional<DataImagePO> optional = getProxy().findByIdToArct(imageids[0]);
			if (optional != null && optional.isPresent()) {
				imageObj = optional.get();
			}
			dataVersionPO = getProxy().findVersionByBarcodeArct(imageObj.getDatayear(), imageObj.getDatamonth(), imageObj.getBarcode());
		}
		String formTypeUuid = dataVersionPO.getFormuuid();
		BizOutput formTypeBiz = frameSiitFormClient.queryFormType(formTypeUuid);
		if (!formTypeBiz.isStatus() || formTypeBiz.getData() == null) {
			bizout.setErrorCode("FRAME_FrameControlLovApi_00003");
			return bizout;
		}
		
		BizOutput formColBiz = frameSiitFormClient.queryRecycleBinCol(formTypeUuid);
		if (!formColBiz.isStatus()) {
			bizout.setErrorCode("FRAME_FrameControlLovApi_00003");
			return bizout;
		}
		
		JSONArray recycleCol = new JSONArray();
		if (null != formColBiz.getData()) {
			recycleCol = JSON.parseArray(JSON.toJSONString(formColBiz.getData()));
		}

		JSONObject formtypeinfo = JSON.parseObject(JSONObject.toJSONString(formTypeBiz.getData()));
		Map<String, Object> sqlparam = new HashMap<>();
		sqlparam.put("TABUUID", dataVersionPO.getBussid());
		List<Map<String, Object>> dataMa = null;
		if("0".equals(isConfirmArchive)) {
			dataMa = baseNativeSqlRepository.querySqlMap("select * FROM "+formtypeinfo.getString("tablename")+" WHERE TABUUID=:TABUUID", sqlparam);
		}else {
			dataMa = getProxy().querySqlMapArct("select * FROM "+formtypeinfo.getString("tablename")+" WHERE TABUUID=:TABUUID", sqlparam);
		}
		JSONObject model = JSON.parseObject(JSON.toJSONString(dataMa.get(0)));

		String isconfirmarchive = model.getString("IS_CONFIRM_ARCHIVE");
		JSONArray recycleCol1 = new JSONArray();
		DataRecyclebinPO recyclebinPO = null;
		DataRecyclebinSqlPO recyclebinSqlPO = null;
		DataRecyclebinAltPO recyclebinAltPO = null;
		List<Map<String, Object>> imageMap = null;
		int delPageCount = 0;
		int delPdfCount = 0;
		for (String uuid : imageids) {
			Map param = new HashMap();
			param.put("tabuuid", uuid);
			if("0".equals(isConfirmArchive)) {
				imageObj = dataImageRepository.getById(uuid);
				dataVersionPO = dataVersionRepository.findVersionByBarcode(imageObj.getDatayear(), imageObj.getDatamonth(),
						imageObj.getBarcode());
				imageMap = baseNativeSqlRepository
						.querySqlMap("SELECT * FROM DATA_IMAGE WHERE TABUUID=:tabuuid", param);
			}else {
				Optional<DataImagePO> optional = getProxy().findByIdToArct(uuid);
				if (optional != null && optional.isPresent()) {
					imageObj = optional.get();
				}
				dataVersionPO = getProxy().findVersionByBarcodeArct(imageObj.getDatayear(), imageObj.getDatamonth(),
						imageObj.getBarcode());
				imageMap = getProxy().querySqlMapArct("SELECT * FROM DATA_IMAGE WHERE TABUUID=:tabuuid", param);
			}

			delPageCount += com.nornenix.wfw.frame.utils.Convert.toInteger(imageObj.getPagecount());
			if (imageObj.getFiletype() != null && "PDF".equals(imageObj.getFiletype().toUpperCase())) {
				delPageCount++;
			}
			recyclebinPO = new DataRecyclebinPO();
			recyclebinPO.setBussuuid(dataVersionPO.getBussid());
			recyclebinPO.setCreatetime(new Date());
			recyclebinPO.setFormuuid(dataVersionPO.getFormuuid());
			recyclebinPO.setShowname(imageObj.getFilename());
			recyclebinPO.setDeltype("1");
			recyclebinPO.setTabuuid(imageObj.getTabuuid());
			recyclebinPO.setUseruuid(user.getUserkey());

			baseNativeSqlRepository.saveAndFlush(recyclebinPO);

			sqlparam.clear();
			String insertSql = com.nornenix.wfw.frame.utils.Convert.generateInsertSql(sqlparam, "DATA_IMAGE", imageMap.get(0));
			String inserParam = JSON.toJSONString(sqlparam, SerializerFeature.WriteMapNullValue);

			sqlparam.clear();
			recyclebinSqlPO = new DataRecyclebinSqlPO();
			recyclebinSqlPO.setRecycleuuid(imageObj.getTabuuid());
			recyclebinSqlPO.setTabuuid(com.nornenix.wfw.frame.utils.Convert.getUUID());
			recyclebinSqlPO.setInsertsql(insertSql);
			recyclebinSqlPO.setInsertsqlparam(inserParam);
			recyclebinSqlPO.setUpdatesql(insertSql);
			recyclebinSqlPO.setUpdatesqlparam(inserParam);
			recyclebinSqlPO.setIsconfirmarchive(isconfirmarchive);
			baseNativeSqlRepository.saveAndFlush(recyclebinSqlPO);

			saveColRecycelBinAlt(recycleCol, imageObj.getTabuuid(), imageObj.getBarcode(), model,
					imageObj.getFilename(), formtypeinfo.getString("formname"),
					com.nornenix.wfw.frame.utils.Convert.formatDate(imageObj.getCreatetime(), "yyyy-MM-dd hh:mm:ss"));

			if("0".equals(isConfirmArchive)) {
				baseNativeSqlRepository.executeSql("delete From  Data_Image  where tabuuid=:tabuuid", param);
				getProxy().updateToArct("delete From  Data_Image  where tabuuid=:tabuuid",param);
				dataImageCheckRepository.deleteByFilemd5AndBarcode(imageObj.getFilemd5(), imageObj.getBarcode());
			}else {
				getProxy().executeSqlArct("delete From  Data_Image  where tabuuid=:tabuuid", param);
				getProxy().updateToArct("delete From  Data_Image  where tabuuid=:tabuuid",param);
				getProxy().deleteByFilemd5AndBarcodeArct(imageObj.getFilemd5(), imageObj.getBarcode());
			}
		}

		int IMAGECOUNT = 0, PAGECOUNT = 0, PDFCOUNT = 0;
		int oldImageCount = com.nornenix.wfw.frame.utils.Convert.toInteger(model.get("IMAGECOUNT"));
		if(oldImageCount > imageids.length) {
			IMAGECOUNT = oldImageCount - imageids.length;
		}
		int oldPageCount = com.nornenix.wfw.frame.utils.Convert.toInteger(model.get("PAGECOUNT"));
		if(oldPageCount > delPageCount) {
			PAGECOUNT = oldPageCount - delPageCount;
		}
		int oldPdfCount = com.nornenix.wfw.frame.utils.Convert.toInteger(model.get("UPLOAD_PDF_COUNT"));
		if(oldPdfCount > delPdfCount) {
			PDFCOUNT = oldPdfCount - delPdfCount;
		}

		StringBuffer uplsql = new StringBuffer();
		uplsql.append("UPDATE  ");
		uplsql.append(formtypeinfo.getString("tablename")).append(" ");
		uplsql.append("SET IMAGECOUNT=:IMAGECOUNT, PAGECOUNT=:PAGECOUNT, UPLOAD_PDF_COUNT=:PDFCOUNT WHERE TABUUID = :TABUUID ");

		Map<String, Object> valuemap = new HashMap<>();
		valuemap.put("IMAGECOUNT", IMAGECOUNT + "");
		valuemap.put("PAGECOUNT", PAGECOUNT + "");
		valuemap.put("PDFCOUNT", PDFCOUNT);
		valuemap.put("TABUUID", model.getString("TABUUID"));

		if("0".equals(isConfirmArchive)) {
			baseNativeSqlRepository.executeSql(uplsql.toString(), valuemap);
		}else {
			getProxy().executeSqlArct(uplsql.toString(), valuemap);
		}

		return null;
	}

	private void saveColRecycelBinAlt(JSONArray recycleCol, String recyclyuuid, String barcode, JSONObject model,
			String firstShowname, String formname, String createdate) throws Exception {
		DataRecyclebinAltPO recyclebinAltPO = null;
		boolean isContinsBarcode = false;

		Integer index = 0;

		recyclebinAltPO = new DataRecyclebinAltPO();
		recyclebinAltPO.setRecycleuuid(recyclyuuid);
		recyclebinAltPO.setTabuuid(com.nornenix.wfw.frame.utils.Convert.getUUID());
		recyclebinAltPO.setShowkey("SHOWNAME");
		recyclebinAltPO.setShowname("");
		recyclebinAltPO.setShowval(firstShowname);
		recyclebinAltPO.setShowindex(index++);
		baseNativeSqlRepository.saveAndFlush(recyclebinAltPO);

		recyclebinAltPO = new DataRecyclebinAltPO();
		recyclebinAltPO.setRecycleuuid(recyclyuuid);
		recyclebinAltPO.setTabuuid(com.nornenix.wfw.frame.utils.Convert.getUUID());
		recyclebinAltPO.setShowkey("FORMNAME");
		recyclebinAltPO.setShowname("门类名称");
		recyclebinAltPO.setShowval(formname);
		recyclebinAltPO.setShowindex(index++);
		baseNativeSqlRepository.saveAndFlush(recyclebinAltPO);

		if (!recycleCol.isEmpty()) {
			for (int j = 0; j < recycleCol.size(); j++) {
				JSONObject col = recycleCol.getJSONObject(j);
				recyclebinAltPO = new DataRecyclebinAltPO();
				recyclebinAltPO.setRecycleuuid(recyclyuuid);
				recyclebinAltPO.setTabuuid(com.nornenix.wfw.frame.utils.Convert.getUUID());
				recyclebinAltPO.setShowkey(col.getString("columnname"));
				recyclebinAltPO.setShowname(col.getString("columntip"));
				recyclebinAltPO.setShowval(Convert.toReadStr(model.get(col.getString("columnname"))));
				recyclebinAltPO.setShowindex(index++);
				baseNativeSqlRepository.saveAndFlush(recyclebinAltPO);
				if ("BARCODE".equals(col.getString("columnname").toUpperCase(Locale.ROOT))) {
					isContinsBarcode = true;
				}
			}
		}

		if (!isContinsBarcode) {
			recyclebinAltPO = new DataRecyclebinAltPO();
			recyclebinAltPO.setRecycleuuid(recyclyuuid);
			recyclebinAltPO.setTabuuid(com.nornenix.wfw.frame.utils.Convert.getUUID());
			recyclebinAltPO.setShowkey("BARCODE");
			recyclebinAltPO.setShowname("单据条码");
			recyclebinAltPO.setShowval(barcode);
			recyclebinAltPO.setShowindex(index++);
			baseNativeSqlRepository.saveAndFlush(recyclebinAltPO);
		}

		recyclebinAltPO = new DataRecyclebinAltPO();
		recyclebinAltPO.setRecycleuuid(recyclyuuid);
		recyclebinAltPO.setTabuuid(com.nornenix.wfw.frame.utils.Convert.getUUID());
		recyclebinAltPO.setShowkey("CREATETIME");
		recyclebinAltPO.setShowname("创建时间");
		recyclebinAltPO.setShowval(createdate);
		recyclebinAltPO.setShowindex(index++);
		baseNativeSqlRepository.saveAndFlush(recyclebinAltPO);
	}


	public BizOutput findAttachmentListByBarcode(String versionid,String barcode, String typeflag, String page, String count, Map<String,String> barcodeInfo, Map<String,String> formInfo) throws Exception {
		BizOutput bizout =new BizOutput();
		//获取条码相关信息
		PublicBarcodeDTO barcodeDTO = JSONObject.toJavaObject((JSON) JSONObject.toJSON(barcodeInfo),PublicBarcodeDTO.class);

		List<Map> bussList = null;
		if("0".equals(formInfo.get("isConfirmArchive"))){
			bussList = bussSqlRepository.findBussInfoByBarcode(barcodeDTO,(Map<String, Object>) (Map) formInfo);
		}else{
			bussList = getProxy().findBussInfoByBarcode(barcodeDTO,formInfo);
		}

		if (bussList == null || bussList.isEmpty()) {
			return bizout;
		}

		versionid = com.nornenix.wfw.frame.utils.Convert.toReadStr(bussList.get(0).get(BusinessConsts.FormBussTableColum.VERSIONUUID.getName()));
		String isConfirmArchive = com.nornenix.wfw.frame.utils.Convert.toReadStr(bussList.get(0).get(BusinessConsts.FormBussTableColum.IS_CONFIRM_ARCHIVE.getName()));
		//根据条件获取影像列表相关信息

		List<DataImagePO> imagePOS = null;
		if("1".equals(isConfirmArchive)){
			imagePOS = com.nornenix.wfw.frame.utils.Convert.isNullOrEmpty(typeflag)
					? dataImageRepository.findAttachmentByBarcodeVersionAAndAnnexcode(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), barcodeDTO.getBarcode(), com.nornenix.wfw.frame.utils.Convert.toReadStr(versionid))
					: dataImageRepository.findAttachmentByBarcodeVersionAAndAnnexcode(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), barcodeDTO.getBarcode(), com.nornenix.wfw.frame.utils.Convert.toReadStr(versionid),com.nornenix.wfw.frame.utils.Convert.toReadStr(typeflag));
		}else{
			imagePOS = getProxy().findAttachmentByBarcodeVersionToArct(barcodeDTO,versionid,com.nornenix.wfw.frame.utils.Convert.toReadStr(typeflag));
		}


		Map fileServerMap = new HashMap();
		List<ImageReviewImageVO> imgVos = new ArrayList<>();
		if (imagePOS != null && !imagePOS.isEmpty()) {

			for(DataImagePO imagePO : imagePOS){
				//从文件服务器中，通过uuid获取文件的服务器信息
				BaseFileserverVO fileserverVO = (BaseFileserverVO) fileServerMap.get(imagePO.getFileserveruuid());
				if(fileserverVO == null){
					bizout = authClient.findFileServerByUUID(imagePO.getFileserveruuid());
					if(!bizout.isStatus()){
						logger.error(String.format("##调用Base模块获取文件服务器列表失败! fileserviceuuid: %s , error message: %s", imagePO.getFileserveruuid(), bizout.getErrorMessage()));
						bizout.setErrorCode("FRAME_FILEUPLOAD_00001");
						return bizout;
					}

					fileserverVO = ((JSONObject) JSONObject.toJSON(bizout.getData())).toJavaObject(BaseFileserverVO.class);
					if(fileserverVO == null){
						logger.error("##获取文件服务器列表信息为null! fileserviceuuid: "+
								imagePO.getFileserveruuid());
						bizout.setErrorCode("FRAME_FILEUPLOAD_00001");
						return bizout;
					}
					fileServerMap.put(imagePO.getFileserveruuid(), fileserverVO);
				}

				String imagepouuid = imagePO.getTabuuid();//影像前端ID
				ImageReviewImageVO imgvo = new ImageReviewImageVO();
				DataImageStatusPO dataImageStatusPO = new DataImageStatusPO();
				dataImageStatusPO = dataImageStatusRepository.findDataImageStatusPOByDataimageuuid(imagepouuid);
				//填充图片基本信息
				imgvo.setUid(imagepouuid);
				String iszh = "0";
				String fileName = imagePO.getFilename();
				if(imagePO.getSavepath().toLowerCase(Locale.ROOT).endsWith(".ofd")){
					iszh = "1";
					fileName = changeFileExtension(fileName, "ofd");
				}

				imgvo.setUrl(ImageReviewService.getImageReviewUrlNewIsZh(fileserverVO, imagePO.getSavepath(), imagePO.getIsencryp(),fileName, iszh));
				imgvo.setSmallUrl(ImageReviewService.getImageReviewUrlNewIsZh(fileserverVO, imagePO.getSavepath(), imagePO.getIsencryp(),fileName, iszh));
				imgvo.setName(imagePO.getFilename());
				imgvo.setUseraccount(imagePO.getOperator());
				imgvo.setRemark(imagePO.getFileremark());
				imgvo.setRotate(imagePO.getLangle());
				imgvo.setCreatetime(Convert.formatDate(imagePO.getCreatetime()));
				imgvo.setTypeflag(imagePO.getTypeflag());
				imgvo.setIsatta(com.nornenix.wfw.frame.utils.Convert.isNullOrEmpty(imagePO.getIsatta())? "1" : imagePO.getIsatta());
				imgvo.setDatamonth(imagePO.getDatamonth());//设置图片的入账期
				imgvo.setDataimagestatus(dataImageStatusPO!= null ? dataImageStatusPO : new DataImageStatusPO());
				imgvo.setDatasource(imagePO.getDatasource());
				imgvo.setOcruuid(imagePO.getOcruuid());
				imgvo.setOcrtype(imagePO.getOcrtype());
				imgVos.add(imgvo);

			}
		}

		JSONObject data = new JSONObject();
		data.put("attachments", imgVos);
		data.put("scanstatus", Convert.toReadStr(bussList.get(0).get(BusinessConsts.FormBussTableColum.SCANSTATUS.getName())));
		bizout.setData(data);
		return bizout;
	}

	public static String changeFileExtension(String fileName, String newExtension) {
		// 检查文件名和新扩展名是否有效
		if (fileName == null || newExtension == null) {
			return null;
		}

		// 找到文件名中的最后一个点的位置
		int dotIndex = fileName.lastIndexOf('.');

		// 检查是否找到了点，并且点不是文件名的第一个字符
		if (dotIndex == -1 || dotIndex == 0) {
			// 如果没有点或点是第一个字符，可以简单地添加新扩展名
			return fileName + "." + newExtension;
		} else {
			// 构造新的文件名，保留从开始到点的部分，并添加新扩展名
			return fileName.substring(0, dotIndex + 1) + newExtension;
		}
	}

	public void findAttachmentLengthByBussType(PublicBarcodeDTO barcodeDTO, Map<String,String> formInfo, List<Map<String, String>> busstypeList) throws Exception {

		List<Map> bussList = null;
		if("0".equals(formInfo.get("isConfirmArchive"))){
			bussList = bussSqlRepository.findBussInfoByBarcode(barcodeDTO, (Map<String, Object>) (Map) formInfo);
		}else{
			bussList = getProxy().findBussInfoByBarcode(barcodeDTO,formInfo);
		}

		if (bussList == null || bussList.isEmpty()) {
			return ;
		}

		String versionid = com.nornenix.wfw.frame.utils.Convert.toReadStr(bussList.get(0).get(BusinessConsts.FormBussTableColum.VERSIONUUID.getName()));
		String isConfirmArchive = com.nornenix.wfw.frame.utils.Convert.toReadStr(bussList.get(0).get(BusinessConsts.FormBussTableColum.IS_CONFIRM_ARCHIVE.getName()));

		if("1".equals(isConfirmArchive)){
			for (Map<String, String> map : busstypeList) {
				Integer countImage = dataImageRepository.countImageByVersionuuidAndAnnexcode(barcodeDTO.getDatamonth(),barcodeDTO.getDatayear(), versionid, map.get("annexTypeCode"));
				if(null == countImage){
					countImage = 0;
				}
				map.put("imageCount", com.nornenix.wfw.frame.utils.Convert.toReadStr(countImage));
			}
		}else{
			for (Map<String, String> map : busstypeList) {
				Integer countImage = getProxy().countImageByVersionuuidAndAnnexcodeToArct(barcodeDTO.getDatamonth(),barcodeDTO.getDatayear(), versionid, map.get("annexTypeCode"));
				if(null == countImage){
					countImage = 0;
				}
				map.put("imageCount", com.nornenix.wfw.frame.utils.Convert.toReadStr(countImage));
			}
		}

		return ;
	}

}
