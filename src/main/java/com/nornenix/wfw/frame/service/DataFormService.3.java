package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.AuthClient;
import com.nornenix.wfw.frame.client.SiitCamsServiceClient;
import com.nornenix.wfw.frame.client.SiitScanClient;
import com.nornenix.wfw.frame.client.SiitServiceServiceClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.configs.dynamicdatasource.DataSource;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.DataBussTypeRepository;
import com.nornenix.wfw.frame.dao.DataFormTypeRepository;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dao.DataVersionRepository;
import com.nornenix.wfw.frame.dto.BaseFileserverVO;
import com.nornenix.wfw.frame.dto.ImageArchiveTaskDTO;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.dto.ScanTaskDTO;
import com.nornenix.wfw.frame.exceptions.BussException;
import com.nornenix.wfw.frame.po.DataBusstypePO;
import com.nornenix.wfw.frame.po.DataImagePO;
import com.nornenix.wfw.frame.po.DataVersionPO;
import com.nornenix.wfw.frame.siitannotation.newbill.BillRow;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.MapperUtil;
import com.nornenix.wfw.frame.utils.SearchImageUtil;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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
import org.springframework.transaction.annotation.Transactional;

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
	private SiitCamsServiceClient siitCamsServiceClient;
    
    @DataSource("siitarct")
    public void saveBillRow(BillRow row) throws Exception {
        baseNativeSqlRepository.executeSql(row.getUpdatesql(), row.getParam());
    }
    
    @DataSource("siitarct")
	public DataImagePO getImageById(String tabuuid) throws Exception{
		return dataImageRepository.getById(tabuuid);
	}
    
    @DataSource("siitarct")
	public Integer getImageFileIndex(DataImagePO dataImagePO, String oldversionuuid) throws Exception{
		return dataImageRepository.countImageByVersionuuidAndAnnexcode(dataImagePO.getDatamonth(), dataImagePO.getDatayear(), oldversionuuid, dataImagePO.getAnnextypeCode());
	}
	
    @DataSource("siitarct")
	public void saveDataImageToArct(DataImagePO dataImagePO) throws Exception {
		baseNativeSqlRepository.clear();
        dataImageRepository.saveAndFlush(dataImagePO);
	}
	
    @DataSource("siitarct")
	public void saveDataVersionToArct(DataVersionPO dataVersionPO) throws Exception {
		baseNativeSqlRepository.clear();
        dataVersionRepository.saveAndFlush(dataVersionPO);
	}
	
    @DataSource("siitarct")
	public int updateScanBillToArct(Map<String, Object> forminfo, String datayear, String datamonth, String barcode, DataVersionPO version, JSONObject siitdata, String remark, Integer imageCount, Integer uploadCount, Integer uploadPdfCount) throws Exception{
		return dataFormTypeRepository.updateScanBill(forminfo, datayear, datamonth, barcode, version.getTabuuid(), remark, version.getCreateuser(), version.getScantime(), Convert.toReadStr(siitdata.getString("scanorder")), version.getAttacount(), imageCount, uploadCount, uploadPdfCount);	
	}	
	
	/**
	 * 保存扫描条码信息
	 * @Title: saveBarcode
	 * @param barinfo
	 * @param forminfo
	 * @param param
	 * @param info
	 * @param bussinfo
	 * @return
	 * @throws Exception
	 */
	@Transactional
	public BizOutput saveBarcode(Map<String,Object> barinfo,Map<String,Object> forminfo,JSONObject param,Map<String,Object> info,List<Map<String,Object>> bussinfo,String clientip, Map<String,Object> bussInfo) throws Exception{
		JSONObject synstatus = new JSONObject();
		JSONObject scaninfo = new JSONObject();
		scaninfo.put("formtypeuuid", Convert.toReadStr(forminfo.get("tabuuid")));
		scaninfo.put("billbranchcode", Convert.toReadStr(info.get("BRANCHCODE")));
		List<PublicHistoryflowDTO> savehistorylist = new ArrayList<PublicHistoryflowDTO>();
		List<PublicBarcodeDTO> listbarcode = new ArrayList<PublicBarcodeDTO>();
		String isConfirmArchive = Convert.toReadStr(info.get("IS_CONFIRM_ARCHIVE"));
		BizOutput biz = new BizOutput();		
		LoginVo user = UserTools.getUser();
		String datayear = Convert.toReadStr(barinfo.get("datayear"));
		String datamonth = Convert.toReadStr(barinfo.get("datamonth"));	
		JSONObject siitdata = param.getJSONObject("siitdata");		
		String barcode=Convert.toReadStr(siitdata.getString("barcode"));		
		String coverscan=Convert.toReadStr(forminfo.get("coverscan"));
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
		String remark =  Convert.toReadStr(siitdata.getString("scanremark"));
		version.setRemark(remark.length()>300 ? remark.substring(0, 290) : remark);	 //扫描备注		
		String scantype = Convert.toReadStr(siitdata.getString("scantype"));
		JSONArray invoicearray = new JSONArray();
		JSONArray ocrinvoicelist = new JSONArray();
		JSONArray attachmentids = new JSONArray();
		String oldversionuuid = Convert.toReadStr(info.get("VERSIONUUID"));
		//扫描图片数量
		Integer imageCount = 0;
		//上传文件数量
		Integer uploadCount  = 0;
		//上传pdf数量
		Integer uploadPdfCount = 0;  
		if(param.containsKey("images")) {	
			MapperUtil.listToMap(bussinfo, "typeflag");
			JSONArray images= param.getJSONArray("images");						
			List<String> newimagetableuuids = new ArrayList<String>();
			//新增修改图片
			if(images!=null && images.size()>0) {
				version.setAttacount(images.size()+"");									
				if(bussinfo!=null && bussinfo.size()>0) {
					for(Map<String,Object> zlrow:bussinfo) {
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
				int imagecount = images.size();	
				String status = Convert.toReadStr(info.get("SCANSTATUS"));
				scaninfo.put("imagecount", images.size());
				List<DataImagePO> list = new ArrayList<DataImagePO>();
				for(int i=0;i<images.size();i++) {
					JSONObject image = images.getJSONObject(i);	
					boolean isdelete=false;
					String typeflag = image.containsKey("typeflag")?Convert.toReadStr(image.getString("typeflag")):"";
					if(version.getScantime() == null) {
						Date scantime = image.containsKey("scantime")?Convert.parseDate(image.getString("scantime")):new Date();
						version.setScantime(scantime);
					}
					DataImagePO imagemodel = new DataImagePO();
					String oldtabuuid = image.containsKey("tabuuid")?Convert.toReadStr(image.getString("tabuuid")):"";
					if(!Convert.isNullOrEmpty(oldtabuuid)) { //把原始文件的信息copy到新的版本
						newimagetableuuids.add(oldtabuuid);
						if("1".equals(isConfirmArchive)) {
							DataImagePO oldImage = dataImageRepository.getById(oldtabuuid);
							BeanUtils.copyProperties(oldImage,imagemodel);
							imagemodel.setTabuuid(Convert.toReadStr(UUID.randomUUID()));
							imagemodel.setVersionuuid(version.getTabuuid());
							imagemodel.setCreatetime(new Date());
							Integer countImage = dataImageRepository.countImageByVersionuuidAndAnnexcode(datamonth,datayear,oldversionuuid, imagemodel.getAnnextypeCode());
							if(countImage==null) {
								countImage = 0;
							}
							imagemodel.setAnnextypeFileIndex(countImage+1+i);
							dataImageRepository.saveAndFlush(imagemodel);
							countImage = getProxy().getImageFileIndex(imagemodel, oldversionuuid);
							if(countImage==null) {
								countImage = 0;
							}
							imagemodel.setAnnextypeFileIndex(countImage+1+i);
							getProxy().saveDataImageToArct(imagemodel);
						} else {
							DataImagePO oldImage = getProxy().getImageById(oldtabuuid);
							BeanUtils.copyProperties(oldImage,imagemodel);
							imagemodel.setTabuuid(Convert.toReadStr(UUID.randomUUID()));
							imagemodel.setVersionuuid(version.getTabuuid());
							imagemodel.setCreatetime(new Date());
							Integer countImage = getProxy().getImageFileIndex(imagemodel, oldversionuuid);
							if(countImage==null) {
								countImage = 0;
							}
							imagemodel.setAnnextypeFileIndex(countImage+1+i);
							getProxy().saveDataImageToArct(imagemodel);
						}
					}else {
						imagemodel.setBarcode(barcode);
						imagemodel.setFileuuid(Convert.toReadStr(image.getString("fileuuid")));
						imagemodel.setCreatetime(new Date());
						imagemodel.setDatamonth(datamonth);
						imagemodel.setDatayear(datayear);
						imagemodel.setDatasource("webscan");
						imagemodel.setFilemd5(Convert.toReadStr(image.getString("filemd5")));
						imagemodel.setAttname(Convert.toReadStr(image.getString("attname")).equals("")?Convert.toReadStr(image.getString("showname")):Convert.toReadStr(image.getString("attname")));
						imagemodel.setFilename(Convert.toReadStr(image.getString("showname")));
						imagemodel.setIsatta("1");
						if(!"".equals(imagemodel.getFilename()) && !imagemodel.getFilename().toUpperCase().endsWith(".JPEG") && !imagemodel.getFilename().toUpperCase().endsWith(".JPG") && !imagemodel.getFilename().toUpperCase().endsWith(".PNG")) {
							imagemodel.setIsatta("2");
						}
						imagemodel.setFiletype(imagemodel.getFilename().substring(imagemodel.getFilename().lastIndexOf(".")+1).toUpperCase());
						imagemodel.setFilenum("");
						imagemodel.setFileremark(Convert.toReadStr(image.containsKey("remark")?image.getString("remark"):""));
						String fileserveruuid = Convert.toReadStr(siitdata.getString("fileserveruuid"));
						if("".equals(fileserveruuid)){
							fileserveruuid = Convert.toReadStr(siitdata.getJSONObject("ftp_info").getString("tabuuid"));
						}
						imagemodel.setFileserveruuid(Convert.toReadStr(fileserveruuid));
						imagemodel.setImageh(Convert.toReadStr(image.getString("fileheight")));
						imagemodel.setImagesize(Convert.toReadStr(image.getString("filesize")));
						imagemodel.setImageindex(i+1);
						imagemodel.setImagew(Convert.toReadStr(image.getString("filewidth")));					
						if("1".equals(status)) {
								imagemodel.setUploadop("2");
								isdelete = true;
						}else {
								imagemodel.setUploadop(Convert.toReadStr(image.containsKey("op") ? image.getString("op") : ""));
								if("2".equals(imagemodel.getUploadop())){
									imagecount--;
									imageCount--;
								}
								if("1".equals(imagemodel.getUploadop())){
									isdelete = true;
								}
						}
						imagemodel.setLangle(image.containsKey("langle")?image.getString("langle"):"0");
						imagemodel.setNkfj("0");
						imagemodel.setOperator(user.getUsername());
						imagemodel.setPagecount("1");
						imagemodel.setPenuuid("");
						imagemodel.setRolelevel(3);
						imagemodel.setSavepath(Convert.toReadStr(image.getString("savepath")));
						imagemodel.setOldsavepath(Convert.toReadStr(image.getString("oldsavepath")));
						imagemodel.setStatus("1");
						imagemodel.setSystemsource("webscan");
						imagemodel.setTabuuid(Convert.getUUID());
						imagemodel.setVersionuuid(version.getTabuuid());
						imagemodel.setTypeflag(image.containsKey("typeflag")?image.getString("typeflag"):"");
						String sourcetype = image.containsKey("sourcetype")?image.getString("sourcetype"):"1";
						imagemodel.setDatasource(Convert.toReadStr(sourcetype));
						if(image.containsKey("subtype") && image.getJSONObject("subtype")!=null) {
							imagemodel.setAnnexcode(Convert.toReadStr(image.getJSONObject("subtype").getString("annexcode")));
							imagemodel.setAnnextypeCode(Convert.toReadStr(image.getJSONObject("subtype").getString("annexTypeCode")));
							imagemodel.setAnnextypeIndex(Convert.toInteger(image.getJSONObject("subtype").getString("sort")));
						}
						String isencryp = image.containsKey("isencryp")?image.getString("isencryp"):"0";
						if("".equals(Convert.toReadStr(isencryp))){
							isencryp = "0";
						}
						String isimport = Convert.toReadJSONStr(image.getString("isimport"));
						if("".equals(isimport)){
							isimport = "0";
						}
						//上传文件数量
						if("1".equals(isimport) && "1".equals(imagemodel.getUploadop())){
							uploadCount++;
							if(imagemodel.getFilename().toLowerCase(Locale.ROOT).endsWith(".pdf")){
								uploadPdfCount++;
							}
						}
						imagemodel.setScanimport(isimport);
						imagemodel.setIsencryp(isencryp);
						//ocr识别结果
						JSONArray invoices = image.containsKey("ocrMap")?image.getJSONArray("ocrMap"):null;
						if(invoices!=null && invoices.size()>0) {
					
							saveInvoice(invoices,barcode,datayear,datamonth,user,Convert.toReadStr(info.get("BRANCHCODE")),imagemodel,synstatus,image.getString("showname"));
							//增加扫描数据和发票识别数据的关联关系uuid
							String ocruuid = image.containsKey("ocruuid")?image.getString("ocruuid"): Convert.getUUID();
							if(Convert.isNullOrEmpty(ocruuid)){
								ocruuid = Convert.getUUID();
							}
							String tabuuid = "";
							StringBuffer ocrtype= new StringBuffer();
							for(int j = 0;j<invoices.size();j++) {
								JSONObject ijson = invoices.getJSONObject(j);
								String fplx = ijson.getString("type");
								tabuuid = ijson.containsKey("tabuuid")?ijson.getString("tabuuid"):"";
								ocrtype.append(","+fplx);
							}
							imagemodel.setOcrtype(ocrtype.substring(1));	
							imagemodel.setOcruuid(ocruuid);
							JSONObject invoieinfo = new JSONObject();
							invoieinfo.put("ocrMap", invoices);
							invoieinfo.put("barcode",barcode);
							invoieinfo.put("datayear",datayear);
							invoieinfo.put("ocruuid", ocruuid);
							invoieinfo.put("tabuuid", tabuuid);
							invoieinfo.put("branchcode", Convert.toReadStr(info.get("BRANCHCODE")));
							invoieinfo.put("useraccount", user.getUsername());
							invoieinfo.put("imagetableuuid", imagemodel.getTabuuid());
							invoieinfo.put("filemd5", Convert.toReadStr(image.getString("filemd5")));
							invoieinfo.put("showindex", imagemodel.getImageindex());
							invoieinfo.put("isdelete", isdelete);
							invoieinfo.put("ocrtype", imagemodel.getOcrtype());
							invoicearray.add(invoieinfo);
							ocrinvoicelist.addAll(invoices);
							//NCC的电子账单，记录对应的发票信息
							String typecode = Convert.toReadJSONStr(forminfo.get("typecode"));
							if("BLWYBILLBARCODE".equals(typecode)) {
								saveNCCInvoice(invoices,version,imagemodel,savehistorylist,user,listbarcode, forminfo);
							}
						}else {
							imagemodel.setOcrtype("-1");	
							imagemodel.setOcruuid("");
						}						 
						imagemodel.setRepeatinvoice("0");
						
						//大图合并保存：主图activefull为1，未设置时默认为0
						if("3".equals(scantype) && "1".equals(image.getString("op"))){						
							imagemodel.setActivefull("1");
						}
						if("2".equals(image.getString("op"))){
							imagemodel.setActivefull(Convert.toReadJSONStr(image.getString("activefull")));
						}
						if("".equals(Convert.toReadJSONStr(imagemodel.getActivefull()))) {
							imagemodel.setActivefull("0");
						}
						
						if("1".equals(forminfo.get("isPushSearchImageLibrary"))) {
							BizOutput bizOutput = authClient.findFileServerByUUID(fileserveruuid);
							if(bizOutput.isStatus() && bizOutput.getData()!=null) {
								String url = ImageReviewService.getImageReviewUrlNew(JSON.parseObject(JSON.toJSONString(bizOutput.getData()), BaseFileserverVO.class), imagemodel.getSavepath(), imagemodel.getIsencryp());
								String fileId = SearchImageUtil.pushImageLibrary(Convert.toReadStr(imagemodel.getFilename()), IOUtils.toByteArray(new URL(url)));
								imagemodel.setImageLibraryUuid(fileId);
							}
						}
						
						if("1".equals(isConfirmArchive)) {
							//生成上传文件的名称
							String formatFileName = getFormatFileName(JSONObject.parseObject(JSON.toJSONString(forminfo)), bussinfo.get(0));
							if(!Convert.isNullOrEmpty(formatFileName)) {
								String oldFilename = imagemodel.getAttname();
								String ext = oldFilename.substring(oldFilename.lastIndexOf(".")+1);
								String newFilename = formatFileName+"_"+(imagemodel.getImageindex()+1)+"."+ext;
								imagemodel.setAttname(newFilename);
								imagemodel.setOldFilename(oldFilename);
							}
							Integer countImage = dataImageRepository.countImageByVersionuuidAndAnnexcode(datamonth,datayear,oldversionuuid, imagemodel.getAnnextypeCode());
							if(countImage==null) {
								countImage = 0;
							}
							imagemodel.setAnnextypeFileIndex(countImage+1+i);
							dataImageRepository.saveAndFlush(imagemodel);
							countImage = getProxy().getImageFileIndex(imagemodel, oldversionuuid);
							if(countImage==null) {
								countImage = 0;
							}
							imagemodel.setAnnextypeFileIndex(countImage+1+i);
							getProxy().saveDataImageToArct(imagemodel);
						    //全文检索
							if("1".equals(forminfo.get("isFullTextSearch")) || "2".equals(forminfo.get("isFullTextSearch"))) {
								ImageArchiveTaskDTO imageArchiveTaskDTO = new ImageArchiveTaskDTO();
								imageArchiveTaskDTO.setBussId(Convert.toReadStr(info.get("TABUUID")));
								imageArchiveTaskDTO.setFormUuid(Convert.toReadStr(forminfo.get("tabuuid")));
								imageArchiveTaskDTO.setImageUuid(imagemodel.getTabuuid());
								if("2".equals(Convert.toReadStr(forminfo.get("partitionModel"))))
									imageArchiveTaskDTO.setFilePeriod(imagemodel.getDatamonth());
								else if("1".equals(Convert.toReadStr(forminfo.get("partitionModel"))))
									imageArchiveTaskDTO.setFilePeriod(imagemodel.getDatayear());
							    else
									imageArchiveTaskDTO.setFilePeriod(imagemodel.getDatayear());
								imageArchiveTaskDTO.setLockStatus("3");
								imageArchiveTaskDTO.setCreateName(imagemodel.getOperator());
								imageArchiveTaskDTO.setCreateTime(new Date());
								imageArchiveTaskDTO.setCompanyCode(Convert.toReadStr(info.get("BRANCHCODE")));
								imageArchiveTaskDTO.setCompanyName(Convert.toReadStr(info.get("BRANCHNAME")));
								siitCamsServiceClient.addImageArchiveTask(imageArchiveTaskDTO);
							}
							
						} else {
							Integer countImage = getProxy().getImageFileIndex(imagemodel, oldversionuuid);
							if(countImage==null) {
								countImage = 0;
							}
							imagemodel.setAnnextypeFileIndex(countImage+1+i);
							getProxy().saveDataImageToArct(imagemodel);
						}
						
						imageCount++;
					}
					list.add(imagemodel);
					attachmentids.add(imagemodel.getDatamonth()+"_"+imagemodel.getTabuuid());
				}			
				
				List<String> oldimagetableuuids = new ArrayList<String>();
				Map<String,JSONObject> oldmap  = new HashMap<String,JSONObject>();
				scaninfo.put("addcount", imagecount);
				String isRAE = Convert.toReadStr(siitdata.containsKey("isRAE")?siitdata.getString("isRAE"):"0");
				if(!"".equals(oldversionuuid)) {
					List<DataImagePO> oldlistimage = null;
					if("1".equals(isConfirmArchive)) {
						oldlistimage = dataImageRepository.findImageByVersionuuids(datayear,datamonth ,oldversionuuid);
					} else {
						oldlistimage = getProxy().findImageByVersionuuidsToArct(datayear,datamonth ,oldversionuuid);
					}
					if(oldlistimage!=null && oldlistimage.size()>0) {
						int nextcount=images.size();
						for(DataImagePO olditem:oldlistimage) {
							if(("2".equals(olditem.getIsatta()) || "".equals(olditem.getIsatta())) &&  !newimagetableuuids.contains(olditem.getTabuuid()) && "0".equals(isRAE)) {//不是附件标识的, 且不存在本次扫描图片里面的才需要
								DataImagePO newmodel = new DataImagePO();
								BeanUtils.copyProperties(olditem, newmodel);
								newmodel.setTabuuid(Convert.getUUID());
								newmodel.setIsatta("2");
								nextcount++;
								newmodel.setImageindex(nextcount);
								newmodel.setVersionuuid(version.getTabuuid());
								if("1".equals(isConfirmArchive)) {
									dataImageRepository.saveAndFlush(newmodel);
									getProxy().saveDataImageToArct(newmodel);
								} else {
									getProxy().saveDataImageToArct(newmodel);
								}
							}
							else {
								//判断是否是替换覆盖，是替换覆盖，不用复制原先的版本的数据 且需要排除不是附件的
								if(("".equals(coverscan) || "0".equals(coverscan)) &&   "1".equals(olditem.getIsatta()) &&  !newimagetableuuids.contains(olditem.getTabuuid()) && "0".equals(isRAE) ) {
									DataImagePO newmodel = new DataImagePO();
									BeanUtils.copyProperties(olditem, newmodel);
									newmodel.setTabuuid(Convert.getUUID());								
									nextcount++;
									newmodel.setImageindex(nextcount);								
									newmodel.setVersionuuid(version.getTabuuid());
									if("1".equals(isConfirmArchive)) {
										dataImageRepository.saveAndFlush(newmodel);
										getProxy().saveDataImageToArct(newmodel);
									} else {
										getProxy().saveDataImageToArct(newmodel);
									}
								}
					
							}
							oldimagetableuuids.add(olditem.getTabuuid());
							if(!Convert.isNullOrEmpty(olditem.getOcruuid())){
								JSONObject json = new JSONObject();
								json.put("ocrtype", olditem.getOcrtype());
								json.put("ocruuid", olditem.getOcruuid());
								oldmap.put(olditem.getTabuuid(), json);
							}
						}
						version.setAttacount(images.size()+"");
						scaninfo.put("attrcount", oldlistimage.size());
					}
				}
				scaninfo.put("totalcount", version.getAttacount());
				oldimagetableuuids.removeAll(newimagetableuuids);
				JSONArray delarray = new JSONArray();
				if(oldimagetableuuids!=null && !oldimagetableuuids.isEmpty()) {
					for(String oldtabuuid:oldimagetableuuids) {
						JSONObject json = oldmap.get(oldtabuuid);
						if(json!=null) {
							delarray.add(oldmap.get(oldtabuuid));
						}
					}		
				}
				
			}else {
				biz.setErrorCode("FRAME_00062",barcode);
			}
		}		
		
		if(biz.isStatus()) {
			
			String isUpdate = Convert.toReadStr(bussInfo.get("IS_UPDATE"));
			if("0".equals(isUpdate) && "3".equals(forminfo.get("scanGroupRule"))) {//新增且按单据拆分
				String exesql = Convert.toReadStr(bussInfo.get("exesql"));
				Map<String, Object> param_ = (Map<String, Object>) bussInfo.get("param");
				param_.put("SCANSTATUS", "2");
				param_.put("VERSIONUUID", version.getTabuuid());
				param_.put("REMARK", remark);
				param_.put("SCANUSER", version.getCreateuser());
				param_.put("SCANTIME", new Date());
				param_.put("SCANORDER", Convert.toReadStr(siitdata.getString("scanorder")));
				param_.put("UPLOAD_PDF_COUNT", uploadPdfCount);
				param_.put("UPLOAD_FILE_COUNT", uploadCount);
				param_.put("SCAN_IMAGE_COUNT", imageCount);
				param_.put("IMAGECOUNT", version.getAttacount());
				StringBuffer colnames = new StringBuffer();
				StringBuffer values = new StringBuffer();
				for(String key : param_.keySet()) {
					colnames.append(","+key);
					values.append(",:"+key);
				}
				exesql += colnames.toString().substring(1)+")  values ("+values.toString().substring(1)+")";
				int count = 0;
				if("1".equals(isConfirmArchive)) {
					dataVersionRepository.saveAndFlush(version);
					getProxy().saveDataVersionToArct(version);
					count = baseNativeSqlRepository.executeSql(exesql, param_);
					count = getProxy().saveOrUpdateBussDataToArct(exesql, param_);
					if("1".equals(Convert.toReadStr(forminfo.get("isFullTextSearch"))) || "2".equals(Convert.toReadStr(forminfo.get("isFullTextSearch")))) {
						ImageArchiveTaskDTO imageArchiveTaskDTO = new ImageArchiveTaskDTO();
						imageArchiveTaskDTO.setBussId(Convert.toReadStr(param_.get("TABUUID")));
						imageArchiveTaskDTO.setFormUuid(Convert.toReadStr(forminfo.get("tabuuid")));
						imageArchiveTaskDTO.setImageUuid("");
						if("2".equals(Convert.toReadStr(Convert.toReadStr(forminfo.get("partitionModel")))))
							imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param_.get("DATAMONTH")));
						else if("1".equals(Convert.toReadStr(Convert.toReadStr(forminfo.get("partitionModel")))))
							imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param_.get("DATAYEAR")));
					    else
							imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param_.get("DATAYEAR")));
						imageArchiveTaskDTO.setLockStatus("3");
						imageArchiveTaskDTO.setCreateName(user.getUsername());
						imageArchiveTaskDTO.setCreateTime(new Date());
						imageArchiveTaskDTO.setCompanyCode(Convert.toReadStr(param_.get("BRANCHCODE")));
						imageArchiveTaskDTO.setCompanyName(Convert.toReadStr(param_.get("BRANCHNAME")));
						siitCamsServiceClient.addImageArchiveTask(imageArchiveTaskDTO);
					}
				} else {
					getProxy().saveDataVersionToArct(version);
					count = getProxy().saveOrUpdateBussDataToArct(exesql, param_);
				}
				
				if(count>0) {
					String sendwebscan=Convert.toReadStr(forminfo.get("sendwebscan"));
					if("1".equals(sendwebscan)) {	
						ScanTaskDTO sm = new ScanTaskDTO();
						sm.setBarcode(barcode);
						sm.setDatamonth(Convert.toReadStr(param_.get("DATAMONTH")));
						sm.setDatayear(Convert.toReadStr(param_.get("DATAYEAR")));
						sm.setBranchcode(Convert.toReadStr(param_.get("BRANCHCODE")));
						sm.setBranchuuid(Convert.toReadStr(bussInfo.get("branchid")));
						sm.setFormcode(Convert.toReadStr(forminfo.get("typecode")));
						sm.setFormuuid(Convert.toReadStr(forminfo.get("tabuuid")));
						sm.setModulename(Convert.toReadStr(forminfo.get("module")));
						sm.setScantype("0");
						sm.setTasktype("1");
						sm.setUseraccount(user.getUsername());
						BizOutput taskbiz = siitScanClient.saveTask(sm);
						if(!taskbiz.isStatus()) {
							biz.setErrorMessage(taskbiz.getErrorMessage());
							biz.setErrorCode(taskbiz.getErrorCode());
							
							throw new RuntimeException(taskbiz.getErrorMessage());
						}
						bussInfo.put("ScanTaskDTO", sm);
					}
					
					//条码管理
					PublicBarcodeDTO bardto = new PublicBarcodeDTO();
					bardto.setBarcode(barcode);
					bardto.setDatayear(Convert.toReadStr(param_.get("DATAYEAR")));
					bardto.setDatamonth(Convert.toReadStr(param_.get("DATAMONTH")));
					bardto.setFormtypeuuid(Convert.toReadStr(forminfo.get("tabuuid")));
					bardto.setModulename(Convert.toReadStr(forminfo.get("module")));
					bussInfo.put("PublicBarcodeDTO", bardto);
					
					PublicHistoryflowDTO history = new PublicHistoryflowDTO();
					history.setBarcode(barcode);
					history.setCompanycode("0");
					history.setCreatetime(new java.util.Date());
					history.setDatamonth(Convert.formatDate(new java.util.Date(), "yyyyMM"));
					history.setDatayear(Convert.toReadStr(param_.get("DATAYEAR")));
					history.setFormtypeuuid(bardto.getFormtypeuuid());
					history.setModulename(bardto.getModulename());
					history.setNodecode(PublicHistoryflowDTO.NodeCodes.CreateDA.getNodecode());
					history.setNodename(PublicHistoryflowDTO.NodeCodes.CreateDA.getNodename());
					history.setOperatoruser(user.getUsername());
					history.setOperatorname(user.getName());
					history.setRemark("创建表单数据");
					history.setTabuuid(Convert.getUUID());

					JSONObject p = new JSONObject();
					JSONArray m = new JSONArray();						
					m.add(JSONObject.parseObject(JSON.toJSONString(bardto)));
					p.put("publicbarcodes", m);
					JSONArray z = new JSONArray();						
					z.add(JSONObject.parseObject(JSON.toJSONString(history)));
					p.put("historys", z);						
					BizOutput list = siitToolsClient.saveNewBill(p);
					if(!list.isStatus()) {
						throw new RuntimeException(list.getErrorMessage());
					}
				}
				if(count<=0) {
					throw new Exception("FRAME_00020");
				}
				ScanTaskDTO sm = (ScanTaskDTO)bussInfo.get("ScanTaskDTO");
				BizOutput taskbiz = siitScanClient.saveTask(sm);
				if(!taskbiz.isStatus()) {
					biz.setErrorMessage(taskbiz.getErrorMessage());
					biz.setErrorCode(taskbiz.getErrorCode());
					throw new RuntimeException(taskbiz.getErrorMessage());
				}
				PublicBarcodeDTO bardto = (PublicBarcodeDTO)bussInfo.get("PublicBarcodeDTO");
				PublicHistoryflowDTO history = new PublicHistoryflowDTO();
				history.setBarcode(barcode);
				history.setCompanycode("0");
				history.setCreatetime(new java.util.Date());
				history.setDatamonth(Convert.formatDate(new java.util.Date(), "yyyyMM"));
				history.setDatayear(Convert.toReadStr(param_.get("DATAYEAR")));
				history.setFormtypeuuid(bardto.getFormtypeuuid());
				history.setModulename(bardto.getModulename());
				history.setNodecode(PublicHistoryflowDTO.NodeCodes.CreateDA.getNodecode());
				history.setNodename(PublicHistoryflowDTO.NodeCodes.CreateDA.getNodename());
				history.setOperatoruser(user.getUsername());
				history.setOperatorname(user.getName());
				history.setRemark("创建表单数据");
				history.setTabuuid(Convert.getUUID());

				JSONObject p = new JSONObject();
				JSONArray m = new JSONArray();						
				m.add(JSONObject.parseObject(JSON.toJSONString(bardto)));
				p.put("publicbarcodes", m);
				JSONArray z = new JSONArray();						
				z.add(JSONObject.parseObject(JSON.toJSONString(history)));
				p.put("historys", z);						
				BizOutput list = siitToolsClient.saveNewBill(p);
				if(!list.isStatus()) {
					throw new RuntimeException(list.getErrorMessage());
				}
			} else if("1".equals(isConfirmArchive)) {
				dataVersionRepository.saveAndFlush(version);
				getProxy().saveDataVersionToArct(version);
				int cont = dataFormTypeRepository.updateScanBill(forminfo, datayear, datamonth, barcode, version.getTabuuid(), remark, version.getCreateuser(), version.getScantime(), Convert.toReadStr(siitdata.getString("scanorder")), version.getAttacount(), imageCount, uploadCount, uploadPdfCount);	
				if(cont<=0) {
					throw new Exception("FRAME_00020");
				}
				cont = getProxy().updateScanBillToArct(forminfo, datayear, datamonth, barcode, version, siitdata, remark, imageCount, uploadCount, uploadPdfCount);	
				if(cont<=0) {
					throw new Exception("FRAME_00020");
				}
			} else {
				getProxy().saveDataVersionToArct(version);
				int cont = getProxy().updateScanBillToArct(forminfo, datayear, datamonth, barcode, version, siitdata, remark, imageCount, uploadCount, uploadPdfCount);	
				if(cont<=0) {
					throw new Exception("FRAME_00020");
				}						
			}
				
			BizOutput biztask = siitScanClient.getTaskByBarcode(barcode);
			if(biztask!=null && biztask.isStatus() && biztask.getData()!=null) {
				JSONObject task =JSONObject.parseObject(JSONObject.toJSONString(biztask.getData()));
				synstatus.put("taskinfo", task);
			}
			String status=Convert.toReadStr(info.get("SCANSTATUS"));
			synstatus.put("datasource", Convert.toReadStr(info.get("SOURCESYS")));
			synstatus.put("operatoruser", user.getUsername());
			synstatus.put("imagecount", version.getAttacount());
			synstatus.put("barcode", barcode);
			synstatus.put("scanno", version.getScannerid());
			if("3".equals(status)) {
				synstatus.put("status", "3");
			}
			else {
				synstatus.put("status", "1");
			}
			synstatus.put("haveflow", "0");
			synstatus.put("companycode", Convert.toReadStr(info.get("BRANCHCODE")));
			synstatus.put("busstype", Convert.toReadStr(info.get("BUSSTYPE")));
			synstatus.put("busscode", Convert.toReadStr(info.get("SMALLBUSS")));
			synstatus.put("signfor", Convert.toReadStr(info.get("SIGNFORSTATUS")));
			synstatus.put("attachmentids", attachmentids);
			logger.info("调用通知扫描状态:"+JSON.toJSONString(synstatus));
			BizOutput sre = siitServiceServiceClient.sendBill(synstatus);
			if(!sre.isStatus()) {
				JSONObject json = new JSONObject();
				json.put("invoicearray", null);
				logger.info("通知扫描状态失败，删除保存发票信息：{}{}{}",sre.toString(),barcode,json.toString());				
				biz.setErrorMessage(sre.getErrorMessage());
				biz.setErrorCode(sre.getErrorCode());
				throw new BussException(biz);
			}
			biz.setSyninfo(synstatus);
			PublicHistoryflowDTO history = new PublicHistoryflowDTO();
			history.setBarcode(barcode);
			history.setCompanycode(Convert.toReadStr(siitdata.getString("branchcode")));
			history.setCreatetime(new java.util.Date());
			history.setDatamonth(datamonth);
			history.setDatayear(datayear);
			history.setFormtypeuuid(Convert.toReadStr(siitdata.getString("formtypeuuid")));
			history.setModulename(Convert.toReadStr(siitdata.getString("modulename")));
			history.setNodecode(PublicHistoryflowDTO.NodeCodes.Scan.getNodecode());
			history.setNodename(PublicHistoryflowDTO.NodeCodes.Scan.getNodename());
			history.setOperatoruser(user.getUsername());
			history.setOperatorname(user.getName());
			history.setRemark(Convert.toReadStr(version.getRemark()));
			history.setTabuuid(Convert.getUUID());
			scaninfo.put("userbranchcode", Convert.toReadStr(user.getUserBranch().getSfcode()));			
			history.setOtherinfos(scaninfo.toString());
			savehistorylist.add(history);		
			JSONObject p = new JSONObject();
			if(listbarcode!=null && listbarcode.size()>0) {
				p.put("publicbarcodes", JSONArray.parseArray(JSON.toJSONString(listbarcode)));
			}
			p.put("historys", JSONArray.parseArray(JSON.toJSONString(savehistorylist)));
			BizOutput bizs = siitToolsClient.saveNewBill(p);
			if(!bizs.isStatus()) {
				logger.error("扫描保存流程跟踪失败："+JSON.toJSONString(bizs));
			}
			try {
				siitScanClient.deleteTaskByBarcode(barcode);
			}catch(Exception ex) {
				logger.error("删除扫描任务异常提交：",ex);
			}//删除扫描任务
		}
		return biz;
	}

}
