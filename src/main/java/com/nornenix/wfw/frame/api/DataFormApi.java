/*
 * Exposes the business-form REST endpoints under /{mode}/dataForm: uploading scanned bill images,
 * looking up a barcode's scan task, file server and business data, describing child-form views and
 * print templates, and reading table metadata. Most endpoints follow the same path. They resolve
 * the barcode with siitToolsClient.queryBarcode, resolve its form type with
 * frameSiitFormClient.queryFormType, then read the business row with
 * imageReviewService.findBussDataByBarcodeToArct or hand the work to DataFormService. Results and
 * errors travel back in a BizOutput, and unexpected exceptions are caught and turned into a FRAME_
 * error code instead of being thrown. findChildDataList builds the sqlkey that queryviewChildData
 * later splits, so the two must agree on its format.
 */
package com.nornenix.wfw.frame.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.AuthClient;
import com.nornenix.wfw.frame.client.FrameSiitFormClient;
import com.nornenix.wfw.frame.client.SiitScanClient;
import com.nornenix.wfw.frame.client.SiitServiceServiceClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.dto.ChildViewParamDTO;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.exceptions.BussException;
import com.nornenix.wfw.frame.service.DataFormService;
import com.nornenix.wfw.frame.service.ImageReviewService;
import com.nornenix.wfw.frame.siitannotation.SiitAnnotaionTools;
import com.nornenix.wfw.frame.siitannotation.reupload.IUploadServer;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.JSONFileTools;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.DataPrint;
import com.nornenix.wfw.frame.viewvo.PageView;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * No handler binds the {mode} path segment as a parameter, so each endpoint behaves the same
 * whatever mode value the URL carries.
 */
@RestController
@RequestMapping("/{mode}/dataForm")
@Api(tags = "业务表单操作API")
public class DataFormApi {
	private final static Logger logger = LoggerFactory.getLogger(DataFormApi.class);
	@Autowired
	private ImageReviewService imageReviewService;
	@Autowired
	private SiitAnnotaionTools siitAnnotaionTools;
	@Autowired
	private SiitToolsClient siitToolsClient;
	@Autowired
	private FrameSiitFormClient frameSiitFormClient;
	@Autowired
	private DataFormService dataFormService;
	/**
	 * Two AuthClient fields are injected: baseClient serves the branch and file-server lookups,
	 * and authClient serves only the business-type lookup in checkBussBranch.
	 */
	@Autowired
	private AuthClient baseClient;
	@Autowired
	private SiitScanClient siitScanClient;
	@Autowired
	private AuthClient authClient;
	@Autowired
	private SiitServiceServiceClient siitServiceServiceClient;

	/**
	 * Returns the caller address for the upload record, or an empty string when there is no
	 * request or reading the headers throws.
	 */
	private String getClientIp(HttpServletRequest request) {
		String remoteAddr = "";
		if (request != null) {
			try {
				// A forwarded header set by a proxy takes priority, and the socket address is used
				// only when that header is missing or empty.
				remoteAddr = request.getHeader("X-FORWARDED-FOR");
				if (remoteAddr == null || "".equals(remoteAddr)) {
					remoteAddr = request.getRemoteAddr();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Values longer than 20 characters are cut to their first 18. A 25-character forwarded
		// list becomes 18 characters, while a 20-character value is kept whole.
		if (!Convert.isNullOrEmpty(remoteAddr)) {
			if (remoteAddr.length() > 20) {
				remoteAddr = remoteAddr.substring(0, 18);
			}
		}
		return remoteAddr;
	}

	@ApiOperation(value = "单据上传接口")
	@RequestMapping(value = "/UploadImage", method = RequestMethod.POST)
	public BizOutput UploadImage(@RequestBody JSONObject param, HttpServletRequest request) {
		logger.info("上传单据保存信息:" + param.toString());
		BizOutput biz = new BizOutput();
		//当前用户信息
		LoginVo loginVo = UserTools.getUser();
		// Declared outside the try so the final status update can still reach the scan record
		// after any exception caught below.
		LinkedHashMap<String, String> scanMap = null;
		try {
			String ip = getClientIp(request);
			if (param == null) {
				biz.setErrorCode("FRAME_00055");
			} else if (!param.containsKey("siitdata")) {
				biz.setErrorCode("FRAME_00056");
			} else {
				JSONObject siitdata = param.getJSONObject("siitdata");
				//加入用户的账号
				siitdata.put("username", loginVo.getUsername());
				BizOutput scanBiz = siitScanClient.saveObj(siitdata);
				// Both early returns here leave the method before the scan-record update at the
				// end. A failed save returns FRAME_00057, and a record already marked status "1"
				// returns a fresh BizOutput with no further work.
				if (!scanBiz.isStatus() || scanBiz.getData() == null) {
					biz.setErrorCode("FRAME_00057");
					return biz;
				}
				scanMap = (LinkedHashMap<String, String>)scanBiz.getData();
				if ("1".equals(scanMap.get("status"))) {
					return biz;
				}

				// Both barcode and formtypeuuid must be non-empty; FRAME_00004 or FRAME_00005 is
				// returned otherwise.
				String barcode = Convert.toReadStr(siitdata.getString("barcode"));
				String formuuid = Convert.toReadStr(siitdata.getString("formtypeuuid"));
				if ("".equals(barcode)) {
					biz.setErrorCode("FRAME_00004");
				} else {
					if ("".equals(formuuid)) {
						biz.setErrorCode("FRAME_00005");
					} else {
						Map<String, Object> barinfo = null;
						Map<String, Object> forminfo = null;
						String formcode = "";//业务表单类型
						// A failed barcode lookup is logged and tolerated. barinfo then stays
						// null, which later routes the upload into the barcode-generation branch.
						try {
							BizOutput toolsbar = siitToolsClient.queryBarcode(barcode);
							if (toolsbar.isStatus() && toolsbar.getData() != null) {
								barinfo = (HashMap<String, Object>) toolsbar.getData();
							}
						} catch (Exception ex) {
							biz.setErrorCode("FRAME_00058", barcode);
							logger.error(biz.getErrorMessage(), ex);
						}
						try {
							boolean shihou = false;
							// For the after-the-fact supervision form type, the real form type is
							// taken from the barcode record when one exists. The shihou flag then
							// forces the form code used to choose the upload plugin.
							if ("SIIT2a4648f35e524df3b50d51a902b6d6f5".equals(formuuid)) {
								//如果表单分类为事后监督
								if (barinfo != null) {
									formuuid = Convert.toReadStr(barinfo.get("formtypeuuid"));
								}
								shihou = true;
							}
							BizOutput bizform = frameSiitFormClient.queryFormType(formuuid);
							if (bizform.isStatus() && bizform.getData() != null) {
								forminfo = (HashMap<String, Object>) bizform.getData();
								formcode = Convert.toReadStr(forminfo.get("typecode"));
							} else {
								biz.setErrorCode("FRAME_00006", formuuid);
							}
							// Applied after the form lookup, so HOUBUBILLCODE replaces whatever
							// typecode the form carried.
							if (shihou) {
								formcode = "HOUBUBILLCODE";
							}
						} catch (Exception ex) {
							biz.setErrorCode("FRAME_00057", formuuid);
							logger.error(biz.getErrorMessage(), ex);
						}
						//验证当前条码的扫描任务
						BizOutput biztask = siitScanClient.getTaskByBarcode(barcode);
						if (biztask != null && biztask.isStatus() && biztask.getData() != null) {
							JSONObject task = JSONObject.parseObject(JSONObject.toJSONString(biztask.getData()));
							String taskscantype = Convert.toReadJSONStr(task.getString("scantype"));
							String tasktaskid = Convert.toReadJSONStr(task.getString("tabuuid"));
							String taskid = Convert.toReadStr(siitdata.getString("tabuuid"));
							if(!"0".equals(taskscantype)) {
								if(!tasktaskid.equals(taskid)) {
									biz.setErrorCode("FRAME_00071");
								}
							}							
						} else if(biztask!=null && !biztask.isStatus()) {
							// A failed task lookup replaces the whole result with the task
							// service's own error output.
							biz = biztask;
						}
						if (biz.isStatus()) {
							// 1、加载业务文件上传接口类
							IUploadServer modelser = siitAnnotaionTools.findUploadFile(formcode);
							if (modelser != null) {
								try {
									biz = dataFormService.saveUPloadZJY(modelser, param, barinfo, forminfo, ip);
								} catch (BussException ex) {
									biz = ex.getError();
								} catch (Exception e) {
									// The message names the form code and the plugin class, so the
									// failing plugin can be found from the log.
									biz.setErrorCode("FRAME_00059", formcode, modelser.getClass().getName());
									logger.error(biz.getErrorMessage(), e);
								}
								// A plugin that returns null is reported as FRAME_00060 instead of
								// passing null back to the client.
								if (biz == null) {
									biz = new BizOutput();
									biz.setErrorCode("FRAME_00060", formcode, modelser.getClass().getName());
								}
							} else {
								// Forms flagged isexistsinvoice "1" need at least one image with
								// non-empty ocrMap text. With none, FRAME_00063 is raised as a
								// BussException, which the outer catch turns back into the
								// response.
								if ("1".equals(forminfo.get("isexistsinvoice"))) {
									//如果存在发票信息，那么只要有一个存在就可以
									boolean isexists = false;
									JSONArray images = param.getJSONArray("images");
									if (images != null && !images.isEmpty()) {
										for (int i = 0; i < images.size(); i++) {
											JSONObject image = images.getJSONObject(i);
											String ocrmap = image.getString("ocrMap");//读取结构信息
											if (!Convert.isNullOrEmpty(ocrmap)) {
												isexists = true;
												break;
											}
										}
									}
									if (!isexists) {
										// 发票识别必须要有效
										biz = new BizOutput();
										biz.setErrorCode("FRAME_00063");
										throw new BussException(biz);
									}
								}
								// 3.1、如果条码信息不存在，需要进行单据类型信息判断，如果符合条件动态生成条码步骤
								if (barinfo == null && !"3".equals(forminfo.get("scanGroupRule"))) {
									String webscan = Convert.toReadStr(forminfo.get("webscan"));
									// webscan "0" or "1" refuses automatic barcodes. For "2" and
									// "4", when noflowselbuss is "1", newbarcode must carry both
									// bussuuid and branchuuid. Each of the two values has its own
									// error code, and other webscan values add no extra check.
									if ("0".equals(webscan) || "1".equals(webscan)) {
										biz.setErrorCode("FRAME_00007", formuuid);
									} else if ("2".equals(webscan)){
										String noflowselbuss = Convert.toReadStr(forminfo.get("noflowselbuss"));		//是否可以当前节点选择机构
										if("1".equals(noflowselbuss)) {

											JSONObject newbarcode = siitdata.getJSONObject("newbarcode");
											if (newbarcode != null && !"".equals(Convert.toReadStr(newbarcode.getString("bussuuid"))) && !"".equals(Convert.toReadStr(newbarcode.getString("branchuuid")))) {
												checkBussBranch(biz, forminfo,siitdata,param);
											}else {
												biz.setErrorCode("FRAME_WEBSCAN_00010");
											}
										}		
									}else if ("4".equals(webscan)){
										String noflowselbuss = Convert.toReadStr(forminfo.get("noflowselbuss"));		//是否可以当前节点选择机构
										if("1".equals(noflowselbuss)) {

											JSONObject newbarcode = siitdata.getJSONObject("newbarcode");
											if (newbarcode != null && !"".equals(Convert.toReadStr(newbarcode.getString("bussuuid"))) && !"".equals(Convert.toReadStr(newbarcode.getString("branchuuid")))) {
												checkBussBranch(biz, forminfo,siitdata,param);
											}else {
												biz.setErrorCode("FRAME_WEBSCAN_00013");
											}
										}
			
									}
									if (biz.isStatus()) {
										// 获取当前单据_业务类型信息
										BizOutput bussinfo = frameSiitFormClient.findBussListByFormuuid(formuuid);
										if (!bussinfo.isStatus()) {
											biz.setErrorMessage(bussinfo.getErrorMessage());
											biz.setErrorCode(bussinfo.getErrorCode());
										} else {
											List<Map<String, Object>> busslist = bussinfo.getData() == null ? null
													: (List<Map<String, Object>>) bussinfo.getData();
											// 3.2、动态生成条码
											BizOutput rebiz = dataFormService.addBarcode(forminfo, param, busslist, ip);
											// Only the error message and code of a failed
											// generation are copied. A successful rebiz is
											// discarded and biz keeps its own data.
											if (rebiz != null && !rebiz.isStatus()) {
												biz.setErrorMessage(rebiz.getErrorMessage());
												biz.setErrorCode(rebiz.getErrorCode());
											}
										}
									}
								} else {
									// 3.3 保存数据
									dataFormService.addBarcode(param, biz, ip, siitdata, barcode, formuuid, barinfo,
											forminfo);
								}
							}
						}
					}
				}
			}
		} catch (BussException ex) {
			biz = ex.getError();
		} catch (Exception e) {
			// Unexpected exceptions are sorted by text. If the message contains FRAME_00012 or
			// FRAME_00020, that code is returned; any other exception becomes FRAME_00003.
			String msg = Convert.toReadStr(e.getMessage());
			if (msg.indexOf("FRAME_00012") >= 0) {
				biz.setErrorCode("FRAME_00012");
			} else if (msg.indexOf("FRAME_00020") >= 0) {
				biz.setErrorCode("FRAME_00020");
			} else {
				biz.setErrorCode("FRAME_00003");
			}
			logger.error("上传单据异常！", e);
		}
		
		// The scan record from saveObj is updated to "1" on success or "2" on failure, including
		// after caught exceptions.
		if (scanMap != null) {
			if(biz.isStatus()) {
				scanMap.put("status","1");
				siitScanClient.updateObj(scanMap);
			}else {
				scanMap.put("status","2");
				siitScanClient.updateObj(scanMap);
			}
		}
		
		return biz;

	}

	@ApiOperation(value = "根据单据条码获取一个任务的相关需要操作的附件信息")
	@RequestMapping(value = "/findTaskInfo", method = RequestMethod.POST)
	public BizOutput findTaskInfo(@RequestBody JSONObject param) {
		BizOutput biz = new BizOutput();
		try {
			Map<String, Object> barinfo = null;//条码信息
			Map<String, Object> forminfo = null;//表单信息
			String barcode = Convert.toReadStr(param.getString("barcode"));
			String formuuid = Convert.toReadStr(param.getString("formtype"));
			if ("".equals(barcode)) {
				biz.setErrorCode("FRAME_00013");
			} else {
				// A known barcode's own formtypeuuid overrides the formtype sent in the request.
				// The request value matters only for unknown barcodes.
				BizOutput toolsbar = siitToolsClient.queryBarcode(barcode);
				if (toolsbar.isStatus() && toolsbar.getData() != null) {
					barinfo = (HashMap<String, Object>) toolsbar.getData();
					formuuid = Convert.toReadStr(barinfo.get("formtypeuuid"));
				}
				if ("".equals(formuuid)) {
					biz.setErrorCode("FRAME_00014");
				} else {
					BizOutput bizform = frameSiitFormClient.queryFormType(formuuid);
					if (bizform.isStatus() && bizform.getData() != null) {
						forminfo = (HashMap<String, Object>) bizform.getData();
					} else {
						biz.setErrorCode("FRAME_00006", formuuid);
					}
				}
			}
			// This branch is reached when the barcode is empty or unknown. If no form could be
			// loaded, FRAME_00002 is set with whatever formuuid was found.
			if (barinfo == null) {//不存在
				if (forminfo == null) {
					biz.setErrorCode("FRAME_00002", formuuid);
				} else {
					String webscan = Convert.toReadStr(forminfo.get("webscan"));
					// webscan "0" and "1" each map to their own error. Other values return a
					// result that holds no data and no new error code from this branch.
					if ("0".equals(webscan)) {//判断可不可以影像文件上传自动生成条码
						biz.setErrorCode("FRAME_00016");
					} else if ("1".equals(webscan)) {
						biz.setErrorCode("FRAME_00017");
					}
				}

			} else {//条码存在
				Map<String, Object> info = null;//条码相关信息
				PublicBarcodeDTO qparam = new PublicBarcodeDTO();
				qparam.setBarcode(barcode);
				qparam.setDatayear(Convert.toReadStr(barinfo.get("datayear")));
				qparam.setDatamonth(Convert.toReadStr(barinfo.get("datamonth")));
				// datayear and datamonth come from the barcode record, so the business row is
				// searched in the period the barcode was created for.
				info = imageReviewService.findBussDataByBarcodeToArct(qparam, forminfo);
				if (info != null) {
					Convert.toReadStr(info.get("SCANSTATUS"));//影像状态
					String flowstatus = Convert.toReadStr(info.get("FLOWSTATUS"));//单据状态
					String isArchice = Convert.toReadStr(info.get("IS_ARCHIVE"));//归档状态
					if (!"1".equals(flowstatus)) {//未提交
						biz.setErrorCode("FRAME_00008", barcode);
					} else if ("1".equals(isArchice)) {//已经归档
						biz.setErrorCode("FRAME_00009", barcode);
						// An archived bill also has its scan task deleted, so it is no longer
						// offered for scanning.
						siitScanClient.deleteTaskByBarcode(barcode);
					} else {
						// 获取当前单据_业务类型信息
						BizOutput bussinfo = frameSiitFormClient.findBussListByFormuuid(formuuid);
						if (!bussinfo.isStatus()) {
							biz.setErrorMessage(bussinfo.getErrorMessage());
							biz.setErrorCode(bussinfo.getErrorCode());
						} else {
							List<Map<String, Object>> busstype = bussinfo.getData() == null ? null
									: (List<Map<String, Object>>) bussinfo.getData();
							// formtype is added to the service result so the client learns the
							// form type resolved from the barcode.
							JSONObject rebiz = dataFormService.findTaskInfo(barinfo, forminfo, param, info, busstype);
							rebiz.put("formtype",formuuid);
							biz.setData(rebiz);
						}
					}
				} else {
					biz.setErrorCode("FRAME_00015");
				}
			}
		} catch (Exception ex) {
			biz.setErrorCode("FRAME_00003");
			logger.error("根据单号获取条码信息异常！", ex);
		}
		return biz;
	}

	@ApiOperation(value = "扫描任务任务获取文件服务器信息")
	@RequestMapping(value = "/queryFileServerUuid", method = RequestMethod.GET)
	public BizOutput queryFileServerUuid(@RequestParam String barcode) {
		BizOutput biz = new BizOutput();
		try {
			String billcode = "";
			Map<String, Object> binfo=null;	//单据机构信息
			//获取单据归属单位文件服务器
			String fileserverid = "";
			if ("".equals(Convert.toReadStr(barcode))) {
				biz.setErrorCode("FRAME_00021");
			} else {
				//1、获取单据信息
				Map<String, Object> barinfo = null;
				BizOutput toolsbar = siitToolsClient.queryBarcode(barcode);
				if (toolsbar.isStatus() && toolsbar.getData() != null) {
					barinfo = (HashMap<String, Object>) toolsbar.getData();
				}
				// An unknown barcode triggers QueryBillInfo with the user's account. The barcode
				// is looked up a second time only if that call reports success.
				if(barinfo==null) {//不存在，需要去查询单据信息
					JSONObject pa = new JSONObject();
					pa.put("barcode",barcode);
					pa.put("useraccount", UserTools.getUser().getUsername());
					logger.info("开始查询单据信息=====:"+pa.toJSONString());
					BizOutput bllinfo = siitServiceServiceClient.QueryBillInfo(pa);
					logger.info("开始查询单据信息===== return :"+JSONObject.toJSONString(bllinfo));
					if(bllinfo.isStatus()) {
						BizOutput toolsbar1 = siitToolsClient.queryBarcode(barcode);
						if (toolsbar1.isStatus() && toolsbar1.getData() != null) {
							barinfo = (HashMap<String, Object>) toolsbar1.getData();
						}
					}
				}
				// Falling back to the user's branch leaves binfo null, so the billbranch fields in
				// the result stay empty strings.
				if (barinfo == null) {//如果还不存在，那么就使用当前用户机构的文件服务器
					String branchid = UserTools.getUser().getUserBranch().getId();
					//查询当前机构的机构文件服务器
					BizOutput branchinfo = baseClient.findBranchByUUID(branchid);
					if (branchinfo.isStatus()) {
						Map<String, Object> info = branchinfo.getData()==null?null:(Map<String, Object>) branchinfo.getData();
						if (info !=null) {
							fileserverid = info.get("fileserverid") == null ? "" : info.get("fileserverid").toString().trim();
						} else {
							biz.setErrorCode("FRAME_00023");
						}
					} else {
						biz.setErrorMessage(branchinfo.getErrorMessage());
						biz.setErrorCode(branchinfo.getErrorCode());
					}
				} else {
					//2、根据单据信息，获取机构信息
					Map<String, Object> forminfo = null;
					BizOutput bizform = frameSiitFormClient.queryFormType(Convert.toReadStr(barinfo.get("formtypeuuid")));
					if (bizform.isStatus() && bizform.getData() != null) {
						forminfo = (HashMap<String, Object>) bizform.getData();						
						PublicBarcodeDTO bar = new PublicBarcodeDTO();
						bar.setDatamonth(Convert.toReadStr(barinfo.get("datamonth")));
						bar.setDatayear(Convert.toReadStr(barinfo.get("datayear")));
						bar.setBarcode(barcode);
						Map<String, Object> info = imageReviewService.findBussDataByBarcodeToArct(bar, forminfo);
						if(info!=null) {
							// The owning branch is read from the business row's BRANCHCODE and
							// looked up by that code. billcode is taken from the row's BARCODE
							// column.
							String branchcode = Convert.toReadStr(info.get("BRANCHCODE"));
							billcode=Convert.toReadStr(info.get("BARCODE"));
							//查询机构信息
							BizOutput branchinfo = baseClient.findBranchSfcode(branchcode);
							if (branchinfo.isStatus() ) {
								binfo = branchinfo.getData()==null?null:(Map<String, Object>) branchinfo.getData();
								if(binfo!=null) {
									//查询文件服务器ID
									fileserverid = binfo.get("fileserverid") == null ? "" : binfo.get("fileserverid").toString().trim();
								}else {
									biz.setErrorCode("FRAME_00023");
								}							
							} else {
								biz.setErrorMessage(branchinfo.getErrorMessage());
								biz.setErrorCode(branchinfo.getErrorCode());
							}
						}else {
							biz.setErrorCode("FRAME_00015", barcode);
						}
					} else {
						biz.setErrorCode("FRAME_00006", Convert.toReadStr(barinfo.get("formtypeuuid")));
					}
				}
			}

			// An empty server id always ends in FRAME_FILESERVERBYBILL_002, whatever error was set
			// before.
			if (fileserverid == null || "".equals(fileserverid)) {
				biz.setErrorCode("FRAME_FILESERVERBYBILL_002");
			} else {
				JSONObject result =new JSONObject();
				BizOutput bizserver = baseClient.findFileServerByUUID(fileserverid);
				// If the server lookup fails, the result is still returned as an object that holds
				// only the id and branch fields.
				if (bizserver.isStatus() && bizserver.getData() != null) {
					result = JSONObject.parseObject(JSON.toJSONString(bizserver.getData()));
				}
				//添加文件服务器ID
				result.put("fileserveruuid",fileserverid);
				// The branch keys are always present and start as empty strings, so callers can
				// read them even when no bill branch was found.
				result.put("billbranchcode","");
				result.put("billbranchname","");
				result.put("billbranchuuid","");
				if(binfo!=null) {
					result.put("billbranchcode",Convert.toReadStr(binfo.get("sfcode")));
					result.put("billbranchname",Convert.toReadStr(binfo.get("branchname")));
					result.put("billbranchuuid",Convert.toReadStr(binfo.get("tabuuid")));
				}
				result.put("billcode",billcode);
				biz.setData(result);
			}

		} catch (Exception e) {
			biz.setErrorCode("FRAME_FILESERVERBYBILL_001", "queryFileServerUuid");
			logger.error(biz.getErrorMessage(), e);
		}
		return biz;
	}
	@ApiOperation(value = "查询一个单据的详细信息,子表数据,关联表数据")
	@RequestMapping(value = "/queryBussInfo", method = RequestMethod.GET)
	public BizOutput queryBussInfo(@RequestParam("barcode") String barcode) {
		BizOutput biz = new BizOutput();
		try {
			if ("".equals(Convert.toReadStr(barcode))) {
				biz.setErrorCode("FRAME_00039");
			} else {
				BizOutput barinfo = siitToolsClient.queryBarcode(barcode);
				if (barinfo.isStatus() && barinfo.getData() != null) {
					PublicBarcodeDTO bar = JSON.parseObject(JSONObject.toJSONString(barinfo.getData()),PublicBarcodeDTO.class);
					//查询表单信息
					BizOutput forminfo = frameSiitFormClient.queryFormType(bar.getFormtypeuuid());
					if (forminfo.isStatus() && forminfo.getData() != null) {
						Map<String, Object> form = (Map<String, Object>) forminfo.getData();
						//查询表单数据
						Map<String, Object> bussinfo = imageReviewService.findBussDataByBarcodeToArct(bar, form);
						if(bussinfo!=null && bussinfo.size()>0) {
							JSONObject reinfo =new JSONObject();
							JSONArray listcol =new JSONArray();
							//处理主表字段
							List<Map<String, Object>> cols = (List<Map<String, Object>>) form.get("tablecolumn");
							// Columns are emitted in the form's tablecolumn order, and values are
							// looked up in the business row by the exact columnname.
							for(Map<String, Object> col:cols) {
								String columnsourceskey = Convert.toReadStr(col.get("columnsourceskey"));
								String columnname=Convert.toReadStr(col.get("columnname"));
								String datatype=Convert.toReadStr(col.get("datatype"));
								JSONObject colreobj = new JSONObject();
								// colstype "2" marks entries whose colsvalue is built as a key.
								// Here it is the form's sourcekey; for the status columns it is a
								// prefix plus the stored value.
								if("FORMTYPEUUID".equals(columnname)) {
									colreobj.put("colstype","2");
									colreobj.put("colnamesourcekey",columnsourceskey);
									colreobj.put("colsvalue",Convert.toReadStr(form.get("sourcekey")));
								}else if("SCANSTATUS".equals(columnname)) {
									colreobj.put("colstype","2");
									colreobj.put("colnamesourcekey",columnsourceskey);
									String val = bussinfo.containsKey(columnname)?Convert.toReadStr(bussinfo.get(columnname)):"";
									if("".equals(val)) {
										colreobj.put("colstype","1");
										colreobj.put("colsvalue","");
									}else {
										// A stored SCANSTATUS of "3" yields colsvalue
										// "siitform.formformtype.scanstatus.val3". An empty value
										// falls back to colstype "1" with an empty string.
										colreobj.put("colsvalue","siitform.formformtype.scanstatus.val"+val);
									}							
								}else if("FLOWSTATUS".equals(columnname)) {
									colreobj.put("colstype","2");
									colreobj.put("colnamesourcekey",columnsourceskey);
									String val = bussinfo.containsKey(columnname)?Convert.toReadStr(bussinfo.get(columnname)):"";
									if("".equals(val)) {
										colreobj.put("colstype","1");
										colreobj.put("colsvalue","");
									}else {
										colreobj.put("colsvalue","siitform.formformtype.flowstatus.val"+val);
									}							
								}else if("BRANCHCODE".equals(columnname)) {//根据组织机构编号，获取组织机构名字
									colreobj.put("colstype","1");
									String val = bussinfo.containsKey(columnname)?Convert.toReadStr(bussinfo.get(columnname)):"";
									if("".equals(val)) {
										colreobj.put("colsvalue","");
									}else {
										try {
											BizOutput branchinfo = baseClient.findBranchSfcode(val);
											if(branchinfo.isStatus() && branchinfo.getData()!=null) {
												Map<String, Object> b = (Map<String, Object>) branchinfo.getData();
												String m = b.containsKey("branchname")?Convert.toReadStr(b.get("branchname")):val;
												List<Map<String, Object>> colList=(List<Map<String, Object>>) b.get("tablecolumn");
												if(colList!=null && colList.size()>0) {
													for(Map<String, Object> s:colList) {
														if(Convert.toReadStr(s.get("columnname")).equals("branchname")) {
															colreobj.put("colnamesourcekey",Convert.toReadStr(s.get("columnsourceskey")));
														}
													}
												}
												colreobj.put("colsvalue",m);
											}else {
												colreobj.put("colnamesourcekey",columnsourceskey);
												colreobj.put("colsvalue",val);
											}
										}catch (Exception ex) {
											logger.error("查询机构信息异常!["+val+"]", ex);
											colreobj.put("colsvalue",val);
										}
										
									}
								}else  if("TABUUID".equals(columnname) || "DATAYEAR".equals(columnname) 
										 || "DATAMONTH".equals(columnname) || "VERSIONNUM".equals(columnname) || 
										 "VERSIONUUID".equals(columnname)) {
									continue;
								}else if("Date".equals(datatype)) {
									colreobj.put("colstype","1");
									colreobj.put("colnamesourcekey",columnsourceskey);
									String val = bussinfo.containsKey(columnname)?Convert.toReadStr(bussinfo.get(columnname)):"";									
									colreobj.put("colsvalue",val);
								}else{
									colreobj.put("colstype","1");
									colreobj.put("colnamesourcekey",columnsourceskey);
									String val = bussinfo.containsKey(columnname)?Convert.toReadStr(bussinfo.get(columnname)):"";
									colreobj.put("colsvalue",val);
								}
								listcol.add(colreobj);
							}
							reinfo.put("maincols",listcol);
							
							//子表配置处理
							JSONArray childformlist = new JSONArray();
							try {
								BizOutput childform = frameSiitFormClient.getChildFormList(bar.getFormtypeuuid());
								if (childform.isStatus() && childform.getData() != null) {
									List<Map<String, Object>> list =(List<Map<String, Object>>) childform.getData();
									if (list != null && list.size() > 0) {
										for (Map<String, Object> item : list) {
											JSONObject row = new JSONObject();
											row.put("childuuid", Convert.toReadStr(item.get("tabuuid")));
											row.put("childname", Convert.toReadStr(item.get("sourcekey")));
											row.put("perentuuid", Convert.toReadStr(item.get("formtypeuuid")));
											childformlist.add(row);
										}
									}
									reinfo.put("childform",childformlist);
								}else{
									reinfo.put("childform",childformlist);
								}
							}catch (Exception ex) {
								logger.error("查询子表单配置异常!["+bar.getFormtypeuuid()+"]", ex);
								reinfo.put("childform",childformlist);
							}
							//处理关联表配置
							reinfo.put("linkform",new JSONArray());	
							biz.setData(reinfo);
						}else {
							biz.setErrorCode("FRAME_00040");
						}
					}else {
						biz.setErrorMessage(forminfo.getErrorMessage());
						biz.setErrorCode(forminfo.getErrorCode());
					}
				}else {
					biz.setErrorMessage(barinfo.getErrorMessage());
					biz.setErrorCode(barinfo.getErrorCode());
				}
			}
		} catch (Exception e) {
			biz.setErrorCode("FRAME_00037", "queryBussInfo");
			logger.error(biz.getErrorMessage(), e);
		}
		return biz;
	}
	
	@ApiOperation(value = "详细界面，查询子表单的关联数据")
	@RequestMapping(value = "/findChildDataList", method = RequestMethod.POST)
	public BizOutput findChildDataList(@RequestBody JSONObject param) {
		BizOutput biz = new BizOutput();
		try {
			String childuuid  = param.getString("childuuid");
			String sourcekey  = param.getString("sourcekey");
			if("".equals(Convert.toReadStr(childuuid))) {
				biz.setErrorCode("FRAME_00044");
			}else  if("".equals(Convert.toReadStr(sourcekey))) {
				biz.setErrorCode("FRAME_00045");
			}else {
				BizOutput bm = frameSiitFormClient.qeuryViewChildConfig(childuuid,sourcekey);
				if(bm.isStatus() && bm.getData()!=null) {
					JSONObject config = JSONObject.parseObject(JSON.toJSONString(bm.getData()));
					JSONArray viewshowcols = config.getJSONArray("viewshowcols");
					JSONArray childformcols = config.getJSONArray("childformcols");
					// Indexes the child form's columns by tabuuid, so each view column is matched
					// in one lookup. A duplicate tabuuid keeps the last entry.
					Map<String, JSONObject>cols = new HashMap<String,JSONObject>();
					for(int i=0;i<childformcols.size();i++) {
						JSONObject item = childformcols.getJSONObject(i);
						cols.put(Convert.toReadStr(item.getString("tabuuid")),item);
					}
					JSONObject redata = new JSONObject();
					// Joins the two ids with a double underscore. Child uuid "c1" and sourcekey
					// "orders" give "c1__orders".
					redata.put("sqlkey",childuuid+"__"+sourcekey);
					JSONArray showcols = new JSONArray();
					for(int i=0;i<viewshowcols.size();i++) {
						JSONObject item = viewshowcols.getJSONObject(i);
						String coluuid = item.getString("coluuid");
						JSONObject colconfig = cols.get(coluuid);
						if(colconfig!=null) {
							JSONObject col = new JSONObject();
							col.put("datacol",colconfig.getString("columnname"));
							JSONObject title = new JSONObject();
							title.put("val",colconfig.getString("columntip"));
							title.put("sourcekey",colconfig.getString("columnsourceskey"));
							col.put("colname",title);
							showcols.add(col);
						}
					}
					redata.put("collist",showcols);				
					biz.setData(redata);
				}else if(!bm.isStatus()) {
					biz.setErrorMessage(bm.getErrorMessage());
					biz.setErrorCode(bm.getErrorCode());
				}else {
					biz.setErrorCode("FRAME_00042");
				}
			}
		}catch (Exception ex) {
			biz.setErrorCode("FRAME_00041");
			logger.error(biz.getErrorMessage(), ex);
		}
		return biz;
	}
	
	@ApiOperation(value = "查询，视图中子表单的相关分页数据")
	@RequestMapping(value = "/queryviewChildData", method = RequestMethod.POST)
	public BizOutput queryviewChildData(@RequestBody PageView<ChildViewParamDTO >page) {
		BizOutput biz = new BizOutput();
		try {
			// A missing model makes all three values empty, so the request stops at FRAME_00046.
			String sqlkey = Convert.toReadStr(page.getModel()==null?"":page.getModel().getSqlkey());
			String parentuuid = Convert.toReadStr(page.getModel()==null?"":page.getModel().getTabuuid());
			String barcode = Convert.toReadStr(page.getModel()==null?"":page.getModel().getBarcode());
			if("".equals(sqlkey)) {
				biz.setErrorCode("FRAME_00046");
			}else if("".equals(parentuuid)) {
				biz.setErrorCode("FRAME_00047");
			}else  if("".equals(barcode)) {
				biz.setErrorCode("FRAME_00048");
			}else {
				BizOutput barinfo = siitToolsClient.queryBarcode(barcode);
				if(barinfo.isStatus() && barinfo.getData()!=null) {
					Map<String, Object> info = (Map<String, Object>) barinfo.getData();
					// "c1__orders" splits into "c1" and "orders". A sqlkey without "__" throws on
					// the second index and ends in FRAME_00043 through the catch.
					String childuuid = sqlkey.split("__")[0];
					String sourcekey = sqlkey.split("__")[1];
					BizOutput bm = frameSiitFormClient.qeuryViewChildConfig(childuuid,sourcekey);
					if(bm.isStatus() && bm.getData()!=null) {
						JSONObject config = JSONObject.parseObject(JSON.toJSONString(bm.getData()));
						JSONArray viewshowcols = config.getJSONArray("viewshowcols");
						JSONArray childformcols = config.getJSONArray("childformcols");
						Map<String, JSONObject>cols = new HashMap<String,JSONObject>();
						for(int i=0;i<childformcols.size();i++) {
							JSONObject item = childformcols.getJSONObject(i);
							cols.put(Convert.toReadStr(item.getString("tabuuid")),item);
						}
						// The barcode record is passed to findByPage together with the parent
						// uuid, so the query can use the barcode's stored fields.
						JSONObject childform = config.getJSONObject("childform");
						PageView repage =dataFormService.findByPage(page,viewshowcols,cols,childform,parentuuid,info);
						biz.setData(repage);
					}else if(!bm.isStatus()) {
						biz.setErrorMessage(bm.getErrorMessage());
						biz.setErrorCode(bm.getErrorCode());
					}else {
						biz.setErrorCode("FRAME_00042");
					}
				}else if(!barinfo.isStatus()) {
					biz.setErrorMessage(barinfo.getErrorMessage());
					biz.setErrorCode(barinfo.getErrorCode());
				}else {
					biz.setErrorCode("FRAME_00049",barcode);
				}
			}
		}catch (Exception ex) {
			biz.setErrorCode("FRAME_00043");
			logger.error(biz.getErrorMessage(), ex);
		}
		return biz;
	}
	
	/**
	 * When the form sets noflowselbuss to "1", it checks the chosen business type in
	 * siitdata.newbarcode. On success it stores the type's data in param as selbussinfo for the
	 * barcode generation that follows. Failures are written into the biz passed in, so the caller
	 * checks biz.isStatus() afterwards.
	 */
	private void checkBussBranch(BizOutput biz, Map<String, Object> forminfo ,JSONObject siitdata, JSONObject param) {
		String noflowselbuss = Convert.toReadStr(forminfo.get("noflowselbuss"));		//是否可以当前节点选择机构
		if("1".equals(noflowselbuss)) {
			try {
				JSONObject newbarcode = siitdata.getJSONObject("newbarcode");
			
				if ("".equals(Convert.toReadStr(newbarcode.getString("bussuuid")))) {
					biz.setErrorCode("FRAME_WEBSCAN_00004");
				} else if ("".equals(Convert.toReadStr(newbarcode.getString("branchuuid")))) {
					biz.setErrorCode("FRAME_WEBSCAN_00005");
				} else {
					String bussuuid = newbarcode.getString("bussuuid");
					// A null response is not treated as a remote failure here. It falls through to
					// FRAME_WEBSCAN_00008 below.
					BizOutput busstype = authClient.findBussType(bussuuid);
					if(busstype!=null && !busstype.isStatus()) {
						biz.setErrorMessage(busstype.getErrorMessage());
						biz.setErrorCode(busstype.getErrorCode());
					}else {
						if(busstype!=null && busstype.getData()!=null) {
							param.put("selbussinfo", JSONObject.parseObject(JSON.toJSONString(busstype.getData())));
						}else {
							biz.setErrorCode("FRAME_WEBSCAN_00008", bussuuid);
						}
					}
					
				}
			}catch (Exception ex) {
				biz.setErrorCode("FRAME_WEBSCAN_00006");
			}
			
		
		}		
	}
	@ApiOperation(value = "根据单据条码查询单据业务信息")
	@RequestMapping(value = "/findBussInfo", method = RequestMethod.POST)
	public BizOutput findBussInfo(@RequestBody JSONObject param) {
		BizOutput biz = new BizOutput();
		try {
			Map<String, Object> barinfo = null;//条码信息
			Map<String, Object> forminfo = null;//表单信息
			String barcode = Convert.toReadStr(param.getString("barcode"));
			String formuuid = Convert.toReadStr(param.getString("formtype"));
			if ("".equals(barcode)) {
				biz.setErrorCode("FRAME_00013");
			} else {
				BizOutput toolsbar = siitToolsClient.queryBarcode(barcode);
				if (toolsbar.isStatus() && toolsbar.getData() != null) {
					barinfo = (HashMap<String, Object>) toolsbar.getData();
					formuuid = Convert.toReadStr(barinfo.get("formtypeuuid"));
				}
				// When no form type can be found, a failed barcode lookup passes on the tools
				// service error. A lookup that succeeded with no form type gives FRAME_00072.
				if ("".equals(formuuid)) {
					if(!toolsbar.isStatus()) {
						biz.setErrorMessage(toolsbar.getErrorMessage());
						biz.setErrorCode(toolsbar.getErrorCode());
					}else {
						biz.setErrorCode("FRAME_00072");
					}
				} else {
					BizOutput bizform = frameSiitFormClient.queryFormType(formuuid);
					if (bizform.isStatus() && bizform.getData() != null) {
						forminfo = (HashMap<String, Object>) bizform.getData();
					} else {
						biz.setErrorCode("FRAME_00006", formuuid);
					}
				}
			}
			if (barinfo == null) {//不存在				
				if (forminfo == null) {
					biz.setErrorCode("FRAME_00002", formuuid);
				} else {
					String webscan = Convert.toReadStr(forminfo.get("webscan"));
					if ("0".equals(webscan)) {//判断可不可以影像文件上传自动生成条码
						biz.setErrorCode("FRAME_00016");
					} else if ("1".equals(webscan)) {
						biz.setErrorCode("FRAME_00017");
					}
				}
			} else {//条码存在
				Map<String, Object> info = null;//条码相关信息
				PublicBarcodeDTO qparam = new PublicBarcodeDTO();
				qparam.setBarcode(barcode);
				qparam.setDatayear(Convert.toReadStr(barinfo.get("datayear")));
				qparam.setDatamonth(Convert.toReadStr(barinfo.get("datamonth")));
				info = imageReviewService.findBussDataByBarcodeToArct(qparam, forminfo);
				if (info != null) {
			    	// The row map is round-tripped through JSON text, so the client receives a
			    	// JSONObject rather than the service's map.
			    	biz.setData(JSONObject.parseObject(JSONObject.toJSONString(info)));
				} else {
					biz.setErrorCode("FRAME_00015");
				}
			}
		} catch (Exception ex) {
			biz.setErrorCode("FRAME_00003");
			logger.error(biz.getErrorMessage(), ex);
		}
		return biz;
	}
	
	@ApiOperation(value = "根据业务表单主键以及分区字段查询打印模板信息")
    @RequestMapping(value = "/findBussPrintInfo", method = RequestMethod.POST)
    public BizOutput findBussPrintInfo(@RequestBody DataPrint param){
        BizOutput biz = new BizOutput();
        try {
        	JSONObject json = new JSONObject();
        	// Without a viewSourceKey, or when the view is not found, the call succeeds with an
        	// empty JSON object as its data.
        	if(param!=null && !Convert.isNullOrEmpty(param.getViewSourceKey())){
        		//根据业务表单主键查询视图表单数据
        	  	BizOutput viewBiz = frameSiitFormClient.findBySourcekey(param.getViewSourceKey());
        	    if(viewBiz.isStatus() && viewBiz.getData()!=null) {
        	    	Map<String,Object> view = (Map<String, Object>) viewBiz.getData();
        	    	// The view's printname is stored in param as the sourcekey, so the template is
        	    	// looked up by print name and not by the view key.
        	    	param.setViewUuid(Convert.toReadStr(view.get("tabuuid")));
        	    	param.setSourcekey(Convert.toReadStr(view.get("printname")));
        	    	//读取模板
                    JSONObject fileJson = JSONFileTools.readSelView(param.getSourcekey(),"lov");
                	if (Convert.isNullOrEmpty(fileJson)) {
                		BizOutput jsonBiz = frameSiitFormClient.createPrintJsonFile(param.getSourcekey(),param.getViewUuid());
                		JSONObject jsonFile = JSONObject.parseObject(JSON.toJSONString(jsonBiz.getData())); 
                    	json = dataFormService.queryJsonConfig(jsonFile,param);
                    } else {
                    	json = dataFormService.queryJsonConfig(fileJson,param);
                    }
                	json.put("formInfo", view.get("table"));
        	    }
        	}          	
        	// Data is always set, so callers must tell an empty template from a filled one by its
        	// contents.
        	biz.setData(json);
		} catch (Exception e) {
			e.printStackTrace();
			biz.setErrorCode("FRAME_00037", "findBussPrintInfo");
			 logger.error(biz.getErrorMessage(), e);
		}
        return biz;
    }
	
	@ApiOperation(value = "查询系统表信息")
	@RequestMapping(value = "/findTableExist", method = RequestMethod.GET)
	public BizOutput findTableExist(@RequestParam("tableName") String tableName) {
		BizOutput biz = new BizOutput();
		try {
			biz = dataFormService.getTableInfo(tableName);
		} catch (Exception e) {
			e.printStackTrace();
			biz.setStatus(false);
			biz.setErrorCode("FRAME_00037", "findTableExist");
			logger.error(biz.getErrorMessage(), e);
		}
		return biz;
	}
	
	@ApiOperation(value = "查询系统表字段信息")
	@RequestMapping(value = "/findTableColumn", method = RequestMethod.GET)
	public BizOutput findTableColumn(@RequestParam("tableName") String tableName) {
		BizOutput biz = new BizOutput();
		try {
			List<Map<String, Object>> list = dataFormService.getTableColumnList(tableName);
			biz.setData(list);
		} catch (Exception e) {
			e.printStackTrace();
			biz.setStatus(false);
			biz.setErrorCode("FRAME_00037", "findTableColumn");
			logger.error(biz.getErrorMessage(), e);
		}
		return biz;
	}
	

}
