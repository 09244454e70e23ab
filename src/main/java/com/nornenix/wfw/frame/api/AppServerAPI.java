/*
 * Exposes two POST endpoints under a path with a variable mode segment: one submits a
 * reimbursement bill after ticket selection, the other lists the images marked for deletion on a
 * rescan. appSubBill checks the barcode's business data through ImageReviewService before
 * DataFormService saves it. getRescanDelImage chains two remote lookups, a local query and a
 * remote scan query, and each stage runs only while the shared BizOutput still reports success.
 * Both methods return a BizOutput and turn exceptions into an error on it rather than rethrowing.
 */
package com.nornenix.wfw.frame.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.FrameSiitFormClient;
import com.nornenix.wfw.frame.client.SiitScanClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.dto.DataImageDTO;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.service.DataFormService;
import com.nornenix.wfw.frame.service.ImageReviewService;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 移动端app接口
 */
@RestController
@RequestMapping(value = "/{mode}/selImageSubmit")
public class AppServerAPI {
	
	private static final Logger logger = LoggerFactory.getLogger(AppServerAPI.class);
	
	@Autowired
	private DataFormService dataFormService;
	
	@Autowired
	private ImageReviewService imageReviewService;
	@Autowired
	private SiitScanClient siitScanClient;
	@Autowired
	private SiitToolsClient siitToolsClient;
	@Autowired
	private FrameSiitFormClient frameSiitFormClient;

	
	@ApiOperation("app/pc选票后，调用该接口提交报账单跳过扫描环节")
	@RequestMapping(value = "/appSubBill",method = RequestMethod.POST)
	public BizOutput appSubBill(@RequestBody JSONObject param) {
		logger.info("选票后提交待办功能API: "+param);
		BizOutput biz = new BizOutput();
		try {	
				// The body must carry a barinfo object; without it the next lines throw, and the
				// catch reports FRAME_SUBBILL_001.
				JSONObject barinfo = param.getJSONObject("barinfo");
				JSONObject forminfo = param.getJSONObject("forminfo");
				
				//验证业务数据的合法性
				PublicBarcodeDTO qparam = new PublicBarcodeDTO();
				qparam.setBarcode(barinfo.getString("barcode"));		 		
				// Year and month pass through Convert.toReadStr before going into the query DTO
				// alongside the raw barcode string.
				qparam.setDatayear(Convert.toReadStr(barinfo.get("datayear")));	
				qparam.setDatamonth(Convert.toReadStr(barinfo.get("datamonth")));	
				// A non-null map is the business record matching this barcode, year and month; it
				// is handed to saveSubBill, whose BizOutput replaces the local one.
				Map<String,Object> info = imageReviewService.findBussDataByBarcode(qparam,forminfo);
				if(info!=null) {//数据合法
					biz = dataFormService.saveSubBill(barinfo, forminfo,param,info);
				}else {
					// Otherwise the barcode itself is passed as the argument of error
					// FRAME_SUBBILL_002.
					biz.setErrorCode("FRAME_SUBBILL_002",barinfo.getString("barcode"));
				}		
				
			} catch (Exception ex) {
				// Any exception, including one thrown by saveSubBill, becomes FRAME_SUBBILL_001
				// with the exception message and is logged with its stack trace.
				biz.setErrorCode("FRAME_SUBBILL_001",ex.getMessage());
				logger.error(biz.getErrorMessage(), ex);	
			}
		return biz;
	}
	
	/**
	 * 获取重扫时勾选删除的影像
	 */
	@ApiOperation("获取重扫勾选删除影像")
	@RequestMapping(value = "/getRescanDelImage",method = RequestMethod.POST)
	public BizOutput getRescanDelImage(@RequestParam String barcode) {
		BizOutput biz = new BizOutput();
		try {
			// A null or empty barcode skips every stage and returns the newly built BizOutput
			// unchanged.
			if (barcode != null && !barcode.isEmpty()) {
				JSONObject barinfo = null;
				//1 通过条码号获取条码信息
				if (biz.isStatus()) {
					BizOutput barbiz = siitToolsClient.queryBarcode(barcode);
					if (barbiz != null && !barbiz.isStatus()) {
						biz.setErrorMessage(barbiz.getErrorMessage());
						biz.setErrorCode(barbiz.getErrorCode());
					} else if (barbiz != null && barbiz.isStatus() && barbiz.getData() !=null) {
						barinfo = JSONObject.parseObject(JSON.toJSONString(barbiz.getData()));	
					}else {
						biz.setErrorCode("FRAME_HTTPUPLOADFILE_006");
					}
				}

				//2 通过单据类型uuid获取单据info
				JSONObject forminfo = null;
				if (biz.isStatus()) {
					// Stage 2 fetches the form type by barinfo's formtypeuuid and handles the
					// reply in the same three ways as stage 1.
					BizOutput formbiz = frameSiitFormClient.queryFormType(Convert.toReadStr(barinfo.get("formtypeuuid")));
					if (formbiz != null && !formbiz.isStatus()) {
						biz.setErrorMessage(formbiz.getErrorMessage());
						biz.setErrorCode(formbiz.getErrorCode());
					} else if (formbiz != null && formbiz.isStatus()&& formbiz.getData() !=null) {
						
						forminfo = JSONObject.parseObject(JSON.toJSONString(formbiz.getData()));
					}else {
						biz.setErrorCode("FRAME_HTTPUPLOADFILE_006");
					}
				}
				
				//3 判断业务数据状态是否正常
				Map<String, Object> bussinfo = null;
				if(biz.isStatus()) {
					bussinfo = dataFormService.findBussData(forminfo,barinfo);
					// A missing business record fails with FRAME_HTTPUPLOADFILE_007; a record
					// whose SCANSTATUS is anything but "3" returns with neither data nor error;
					// only status "3" goes on to fetch the deleted images.
					if(bussinfo==null) {
						biz.setErrorCode("FRAME_HTTPUPLOADFILE_007");
					}else if(!bussinfo.get("SCANSTATUS").equals("3")) {//业务表状态不为重扫不继续执行
						
					}else {//获取要删除的影像
						// The scan service is expected to answer with a map holding delList, a
						// list of maps that each carry imageuuid, plus rescantype.
						BizOutput bizOutput = siitScanClient.findDelImageByBarcode(barinfo);
						if(bizOutput.isStatus()) {
							Map<String,Object> map = (Map<String,Object>)bizOutput.getData();
							// A null or empty map leaves biz without data; a map lacking delList
							// still returns rescantype, paired with an empty imageList.
							if (map !=null && map.size()>0) {
								Map<String, Object> resMap = new HashMap<String,Object>();
								List<DataImageDTO> imageList = new ArrayList<DataImageDTO>();
								if(map.containsKey("delList")) {
									List<Map<String, Object>> list = (List<Map<String, Object>>)map.get("delList");
									// For example, a delList of [{imageuuid:a},{imageuuid:b}]
									// yields the array [a, b], which is then queried with
									// barinfo's datamonth.
									String[] imageArr = new String[list.size()];
									for (int i =0;i<list.size();i++) {
										imageArr[i] = list.get(i).get("imageuuid").toString();
									}
									//根据影像列表查询图片
									imageList = imageReviewService.getDataImageById(imageArr,barinfo.getString("datamonth"));
								}
								resMap.put("imageList", imageList);
								resMap.put("rescantype", map.get("rescantype"));
								biz.setData(resMap);
							}					
						}else {
							biz.setErrorCode(bizOutput.getErrorCode());
							biz.setErrorMessage(bizOutput.getErrorMessage());
						}
				}
				}			
			}
		} catch (Exception e) {
			// Exceptions from any stage, including failed casts on replies of an unexpected shape,
			// mark biz as failed with the exception message; nothing is logged here.
			biz.setStatus(false);
			biz.setErrorMessage(e.getMessage());
		}
		return biz;
	}

}
