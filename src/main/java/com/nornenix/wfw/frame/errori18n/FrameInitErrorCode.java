/*
 * Registers the framework's error catalogue: each call ties a code string to a Chinese and an
 * English message text. The class becomes a Spring bean through @Repository and uses
 * addSysErrorCode from its supertypes as its registration helper. All of this class's
 * registrations happen inside initErrorCode. Entries are grouped by code prefix per feature area,
 * such as plain FRAME_ numbers, image review, file upload, electronic invoices, archiving, web
 * scan and bill linking. Nothing is returned, so lookups by these codes depend on whatever
 * addSysErrorCode keeps and on this method having run first.
 */
package com.nornenix.wfw.frame.errori18n;

import org.springframework.stereotype.Repository;

@Repository
public class FrameInitErrorCode extends ErrorCodeToMessage implements IErrorCodeInIt,IErrorCodeToMessage  {

	
		
	/**
	 * Performs all registrations in one pass, in the listed order, with a fixed code, Chinese text
	 * and English text in each call. It takes no input and passes only string literals, so every
	 * run makes the same calls; running it twice repeats every registration, and the outcome of
	 * that rests on addSysErrorCode.
	 */
	public void initErrorCode() {
		//异常编码，中文异常信息，英文异常信息
		addSysErrorCode("FRAME_00001","查询业务数据异常![%s]", "Querying Data Exception![%s]");
		// Entries without a %s marker, such as FRAME_00002 for an empty form configuration, have
		// fixed text. Entries ending in [%s], such as FRAME_00006 for a form configuration that
		// was not found, leave one placeholder in brackets for a detail value.
		addSysErrorCode("FRAME_00002","表单配置信息为空!", "Querying Form Config is Empty!");
		addSysErrorCode("FRAME_00003","上传影像信息异常!!", "Upload Image Exception!");
		addSysErrorCode("FRAME_00004","上传的条码号不能为空!", "Upload Image Barcode is Empty!");
		addSysErrorCode("FRAME_00005","上传的条码所属表单类型不能为空!", "Upload Barcode Form Type is Empty!");
		addSysErrorCode("FRAME_00006","没有查询到表单配置信息![%s]", "Upload Barcode Form Type is Empty![%s]");
		// FRAME_00007 to FRAME_00012 carry scan-state rules in their Chinese texts: scanning only
		// when no scan is needed or a to-do exists, no scan while the bill is suspended, no second
		// upload after scanning, a missing or already submitted version, and an invoice already
		// held by another bill. Their English texts share one wording, so the code and the Chinese
		// text are what tell them apart.
		addSysErrorCode("FRAME_00007","不需扫描/有待办才可以扫描![%s]", "Barcode not Scanner![%s]");
		addSysErrorCode("FRAME_00008","单据为挂起状态不能扫描![%s]", "Barcode not Scanner![%s]");
		addSysErrorCode("FRAME_00009","单据已经扫描，不能再次扫描上传![%s]", "Barcode not Scanner![%s]");
		addSysErrorCode("FRAME_00010","操作单据的版本不存在![%s]", "Barcode not Scanner![%s]");
		addSysErrorCode("FRAME_00011","操作单据的版本已经提交不允许再操作![%s]", "Barcode not Scanner![%s]");
		addSysErrorCode("FRAME_00012","上传失败,发票已经存在其它单据中![%s]", "Barcode not Scanner![%s]");
		addSysErrorCode("FRAME_00013","获取单据信息时，单据条码不能为空!", "Barcode not Scanner![%s]");
		addSysErrorCode("FRAME_00014","获取单据信息时，单据类型不能为空!", "Barcode not Scanner![%s]");
		addSysErrorCode("FRAME_00015","获取业务单据信息为空![%s]", "Barcode not Scanner![%s]");
		addSysErrorCode("FRAME_00016","该表单不需要扫描![%s]", "Barcode not Scanner![%s]");
		addSysErrorCode("FRAME_00017","该表单需要有扫描任务才可以扫描![%s]", "Barcode not Scanner![%s]");
		// The sequence goes from FRAME_00017 straight to FRAME_00019, so no FRAME_00018 entry is
		// registered in this method.
		addSysErrorCode("FRAME_00019","上传参数中没有资料类型节点!", "Barcode not Scanner!");
		addSysErrorCode("FRAME_00020","修改主业务表状态为已扫描时，没有成功!", "Barcode not Scanner!");
		addSysErrorCode("FRAME_00021","获取文件服务器信息单号不能为空!", "Barcode not Scanner!");
		addSysErrorCode("FRAME_00022","获取文件服务器信息表单类型不能为空!", "Barcode not Scanner!");
		// FRAME_00023 to FRAME_00028 cover the login organisation and triggering a to-do task:
		// empty barcode, failed handling, empty data partition time, failed save of business data,
		// and a bill already archived.
		addSysErrorCode("FRAME_00023","用户登录机构不存在!", "Barcode not Scanner!");
		addSysErrorCode("FRAME_00024","触发待办条码编号不能为空!", "Barcode not Scanner!");
		addSysErrorCode("FRAME_00025","触发待办处理异常![%s]", "Barcode not Scanner![%s]");
		addSysErrorCode("FRAME_00026","数据分区时间不能为空!", "Barcode not Scanner!");
		addSysErrorCode("FRAME_00027","触发待办保存业务数据失败!", "Barcode not Scanner!");
		addSysErrorCode("FRAME_00028","单据已经归档，不能再触发扫描!", "Barcode not Scanner!");
		// FRAME_00029 to FRAME_00038 cover looking up bill images, attachments and file server
		// info. FRAME_00030 to FRAME_00034 name one required query key each (form config ID,
		// barcode, data year, data month, business primary key), so each empty key has its own
		// message.
		addSysErrorCode("FRAME_00029","查阅单据影像时，条码编号不能为空！", "Look BillCode image !");
		addSysErrorCode("FRAME_00030","查询条码对应的影像列表时，表单配置ID不能为空！", "Look BillCode image !");
		addSysErrorCode("FRAME_00031","查询条码对应的影像列表时，条码不能为空！", "Look BillCode image !");
		addSysErrorCode("FRAME_00032","查询条码对应的影像列表时，数据年份不能为空！", "Look BillCode image !");
		addSysErrorCode("FRAME_00033","查询条码对应的影像列表时，数据月份不能为空！", "Look BillCode image !");
		addSysErrorCode("FRAME_00034","查询条码对应的影像列表时，业务数据主键不能为空！", "Look BillCode image !");
		addSysErrorCode("FRAME_00035","查询条码附件列表时异常！", "Look BillCode image !");
		addSysErrorCode("FRAME_00036","查询条码与条码相关的条码信息异常！", "Look BillCode image !");
		addSysErrorCode("FRAME_00037","查询单据详情异常！", "Look BillCode image !");
		addSysErrorCode("FRAME_00038","查询文件服务器信息异常！", "Look BillCode image !");
		// FRAME_00039 to FRAME_00050 cover bill details and sub-form queries. FRAME_00044 to
		// FRAME_00048 again give one code per required input: sub-form, view number, unique mark,
		// main-table key and barcode.
		addSysErrorCode("FRAME_00039","查询单据详细信息,单据条码不能为空！", "BillCode is Empty!");
		addSysErrorCode("FRAME_00040","查询单据详细信息,单据信息为空！", "Bussniss Info is not Found!");
		addSysErrorCode("FRAME_00041","获取子表单展示界面定义异常！", "Bussniss Info is not Found!");
		addSysErrorCode("FRAME_00042","获取查询视图子表单配置信息为空！", "Bussniss Info is not Found!");
		addSysErrorCode("FRAME_00043","查询子表单数据异常![%s]", "Bussniss Info is not Found![%s]");
		addSysErrorCode("FRAME_00044","查询视图子表单布局信息时，子表单不能为空！", "Bussniss Info is not Found!");
		addSysErrorCode("FRAME_00045","查询视图子表单布局信息时，视图编号不能为空！", "Bussniss Info is not Found!");
		addSysErrorCode("FRAME_00046","查询子表单数据时，唯一标记不能为空！", "Bussniss Info is not Found!");
		addSysErrorCode("FRAME_00047","查询子表数据时，主表主键不能为空！", "Bussniss Info is not Found!");
		addSysErrorCode("FRAME_00048","查询子表数据时，单据条码号不能为空！", "Bussniss Info is not Found!");
		addSysErrorCode("FRAME_00049","没有查询到条码信息！[%s]", "Bussniss Info is not Found![%s]");
		addSysErrorCode("FRAME_00050","查询公共模块条码信息异常！[%s]", "Bussniss Info is not Found![%s]");
		
		// FRAME_00051 pairs with FRAME_00050 above as the save and query failures for
		// common-module barcode info.
		addSysErrorCode("FRAME_00051","保存公共模块条码信息异常！[%s]", "Bussniss Info is not Found![%s]");
		addSysErrorCode("FRAME_00052","查询发票对应的影像列表时，识别ID不能为空！", "Look BillCode image !");
		// Image review codes use descriptive suffixes instead of numbers. The rotate and
		// role-level texts state their ranges inside the message, 0 to 3 for the angle and 0 to 10
		// for the level, so an angle of 4 or a level of 11 lies outside what the text describes.
		addSysErrorCode("FRAME_IMAGEREVIEW_SERVICE_EXCEPTION","服务发生错误[%s]", "Service exception[%s]");
		addSysErrorCode("FRAME_IMAGEREVIEW_PARAMNULL","缺少必须参数[%s]", "The parameter must not be empty.[%s]");
		addSysErrorCode("FRAME_IMAGEREVIEW_IMAGE_NOT_FOUND","关联影像未找到[%s]", "Not found image info.[%s]");
		addSysErrorCode("FRAME_IMAGEREVIEW_IMAGE_ROTATE_ERROR","影像角度值有误，范围0 ~ 3[%s]", "Image angle value is incorrect, range 0 ~ 3[%s]");
		addSysErrorCode("FRAME_IMAGEREVIEW_IMAGE_ROLELEVEL_ERROR","影像权限等级有误，范围0 ~ 10[%s]", "Image role level value is incorrect, range 0 ~ 10[%s]");
		addSysErrorCode("FRAME_IMAGEREVIEW_001","单据条码不存在!", "Image role level value is incorrect, range 0 ~ 10[%s]");
		addSysErrorCode("FRAME_IMAGEREVIEW_VERSION_NOTEXIST","单据条码关联影像版本信息不存在!", "The document barcode associated image version information does not exist");
		

		addSysErrorCode("FRAME_00052","查询控件查询数据异常！[%s]", "Bussniss Info is not Found![%s]");
		// FRAME_00053 and FRAME_00054 name the two paging inputs, page number and records per
		// page.
		addSysErrorCode("FRAME_00053","分页显示页码不能为空！[%s]", "Bussniss Info is not Found![%s]");
		addSysErrorCode("FRAME_00054","分页每页显示记录数不能为空！[%s]", "Bussniss Info is not Found![%s]");
		// FRAME_00055 to FRAME_00062 concern upload parameters and upload filters. FRAME_00059 and
		// FRAME_00060 hold two bracketed placeholders each, where most entries hold one.
		addSysErrorCode("FRAME_00055","上传单据参数不能为空!", "Upload Params is not Empty!");
		addSysErrorCode("FRAME_00056","参数格式错误,缺少节点![%s]", "Param Format is Error![%s]");
		addSysErrorCode("FRAME_00057","查询表单信息异常![%s]", "Query Form Info Exception![%s]");
		addSysErrorCode("FRAME_00058","查询单据条码信息异常![%s]", "Query Bill Barcode Info Exception![%s]");
		addSysErrorCode("FRAME_00059","上传过滤器执行异常![%s][%s]", "Upload Barcode Exception![%s][%s]");
		addSysErrorCode("FRAME_00060","上传过滤器执行返回为NULL错误![%s][%s]", "Upload Barcode Exception![%s][%s]");
		addSysErrorCode("FRAME_00061","归档单据不允许再次进行覆盖扫描![%s]", "Param Format is Error![%s]");
		addSysErrorCode("FRAME_00062","上传单据影像不能为空![%s]", "Param Format is Error![%s]");
		addSysErrorCode("FRAME_00063", "该单据未扫描或者识别到发票!", "The invoice is not scanned or recognized!");
		addSysErrorCode("FRAME_00064", "退回任务必须在扫描页面对应的任务节点下进行!", "The return task must be performed under the task node corresponding to the scan page!");

		
		// Codes with the FrameControlLovApi tag cover deleting records, archive rollback, the
		// attachment upload address and saving utilisation info. 00001 to 00004 are delete cases,
		// and 00006 to 00008 follow the same pattern for archive rollback.
		addSysErrorCode("FRAME_FrameControlLovApi_00001","删除记录异常！[%s]", "Delete Error![%s]");
		addSysErrorCode("FRAME_FrameControlLovApi_00002","删除失败，没有选择需要删除的记录！[%s]", "Delete Fail![%s]");
		addSysErrorCode("FRAME_FrameControlLovApi_00003","删除失败，调用表单模块失败！[%s]", "Delete Fail! Call Form Module Fail![%s]");
		addSysErrorCode("FRAME_FrameControlLovApi_00004","删除失败，不是已著录且未归档的数据！[%s]", "Delete Fail! ![%s]");
		addSysErrorCode("FRAME_FrameControlLovApi_00005","获取附件上传链接地址异常！[%s]", "getUploadAddress Error![%s]");
		addSysErrorCode("FRAME_FrameControlLovApi_00006","归档退回异常！[%s]", "Archived Rollback Error![%s]");
		addSysErrorCode("FRAME_FrameControlLovApi_00007","归档退回失败，没有选择需要删除的记录！[%s]", "Archived Rollback Fail![%s]");
		addSysErrorCode("FRAME_FrameControlLovApi_00008","归档退回失败，调用表单模块失败！[%s]", "Archived Rollback Fail! Call Form Module Fail![%s]");
		addSysErrorCode("FRAME_FrameControlLovApi_00009","保存利用信息失败！[%s]", "Failed to save utilization information![%s]");
		
		addSysErrorCode("FRAME_00063","保存表单数据异常![%s]", "Save Form Exception![%s]");
		addSysErrorCode("FRAME_00064","保存表单数据时,参数格式错误![%s]", "Param Format Error![%s]");
		// FRAME_00065 to FRAME_00069 are save-time input checks: view code, data node, a required
		// field named in brackets, the partition value, and whether a partition field is set.
		addSysErrorCode("FRAME_00065","保存表单数据时,视图编码不能为空!", "Source Key Is Empty!");
		addSysErrorCode("FRAME_00066","保存表单数据时,录入的数据节点不能为空!", "Source Key Is Empty!");
		addSysErrorCode("FRAME_00067","录入的字段不允许为空![%s]", "Input Param is Empty![%s]");
		addSysErrorCode("FRAME_00068","分区字段的值不能为空!", "Input Param is Empty!");
		addSysErrorCode("FRAME_00069","没有设置分区字段!", "Input Param is Empty!");
		addSysErrorCode("FRAME_00070","单据所属机构不存在![%s]", "Input Param is Empty![%s]");
		addSysErrorCode("FRAME_00071","该任务只能在收到的任务中进行修改,上传!", "Param Format Error!");
		addSysErrorCode("FRAME_00072","单据在影像系统中不存在!", "Param Format Error!");
		addSysErrorCode("FRAME_00073","录入的盒号不允许为空!", "Input Box Code is Empty![%s]!");
		// FRAME_00074 places two bare %s markers inside the Chinese sentence instead of at its
		// end: the first opens the sentence and the second sits in the parentheses beside the
		// per-record attachment limit.
		addSysErrorCode("FRAME_00074","%s一条档案只能上传（%s）个附件!", "The number of uploaded files exceeds the maximum limit set by the form configuration!");
		addSysErrorCode("FRAME_00075","四性检测不通过!", "Four sex tests failed!");
		addSysErrorCode("FRAME_00076","上传的文件匹配的条目数据为空，不允许挂接！", "The matching entry data for the uploaded file is empty, and hanging is not allowed!");
		addSysErrorCode("FRAME_00077","上传的文件不在您勾选的条目匹配范围，不允许挂接！", "The uploaded file is not within the matching range of the item you have selected, and cannot be attached!");
		
		// The numbered FRAME_FILEUPLOAD_ codes follow upload checks in this order: service error,
		// missing parameter, missing business or form info, file suffix, allowed file type, bill
		// existence, form query, size limit, whitelist, voucher signature, filename matching, file
		// merge and file number rule.
		addSysErrorCode("FRAME_FILEUPLOAD_00001","服务发生错误[%s]", "Service error[%s]");
		addSysErrorCode("FRAME_FILEUPLOAD_00002","缺少必须参数[%s]", "The parameter must not be empty.[%s]");
		addSysErrorCode("FRAME_FILEUPLOAD_00003","未找到单据相关业务信息[%s]", "Document related business information not found[%s]");
		addSysErrorCode("FRAME_FILEUPLOAD_00004","未找到单据相关表单配置信息[%s]", "Document related form configuration information not found[%s]");
		addSysErrorCode("FRAME_FILEUPLOAD_00005","上载附件必须有后缀名!", "The file format is not correct, please confirm whether the file is valid!");
		addSysErrorCode("FRAME_FILEUPLOAD_00006","不允许上载的文件类型!", "File type not allowed to upload!");
		addSysErrorCode("FRAME_FILEUPLOAD_00007","单据在系统中不存在，无法上载!", "The document does not exist in the system and cannot be uploaded!");
		addSysErrorCode("FRAME_FILEUPLOAD_00008","查询表单配置错误!", "Query form configuration error!");
		addSysErrorCode("FRAME_FILEUPLOAD_00009","上载的文件超过的最大限制，不允许上载!", "The uploaded file exceeds the maximum limit of and is not allowed to be uploaded!");
		addSysErrorCode("FRAME_FILEUPLOAD_00010","白名单校验不通过，不允许上载!", "White list verification failed and is not allowed to be uploaded!");
		addSysErrorCode("FRAME_FILEUPLOAD_00011","电子凭证签章校验不通过，不允许上载!", "Electronic voucher signature verification failed and is not allowed to be uploaded!");
		addSysErrorCode("FRAME_FILEUPLOAD_00012","匹配失败:请检查文件名与匹配字段值是否一致。", "Filename naming convention is incorrect, upload not allowed!");
		addSysErrorCode("FRAME_FILEUPLOAD_00013","文件合并失败!", "File merge failed!");
		addSysErrorCode("FRAME_FILEUPLOAD_00014","档号规则未配置，请配置后重试!", "The file number rule is not configured. Please configure it and try again!");
		
		// The named FRAME_FILEUPLOAD_ codes cover image lookup, download, duplicate files and
		// submissions, and invoice states. SAMEFILE ends on a colon with no placeholder, so its
		// text reads as a lead-in to a count of bill numbers.
		addSysErrorCode("FRAME_FILEUPLOAD_IMGNOEXIST","相关影像未找到.[%s]","Related images not found.[%s]");
		addSysErrorCode("FRAME_FILEUPLOAD_DOWNLOADERROR","下载出错.[%s]","Download file error.[%s]");
		addSysErrorCode("FRAME_FILEUPLOAD_ATTACHMENT_DUPLICATE","同名文件不允许重复上载!.", "The group already contains the file with the same name.");
		addSysErrorCode("FRAME_FILEUPLOAD_DUPLICATE_SUBMIT","当前单据已扫描，不允许重复提交.", "The current document has been scanned and no duplicate submission is allowed.");
		// CAN_NOT_SUBMIT puts its %s in parentheses mid-sentence, where the process step name
		// goes, instead of at the end.
		addSysErrorCode("FRAME_FILEUPLOAD_CAN_NOT_SUBMIT","当前单据流程环节(%s)非待扫描，不允许提交.", "The current document process (%s) link is not to be scanned and is not allowed to be submitted.");
		addSysErrorCode("FRAME_FILEUPLOAD_SAMEFILE","该文件已被上传，已被上传的单号个数：", "The file has been uploaded with the following number:");
		addSysErrorCode("FRAME_FILEUPLOAD_SKIP","条目已有附件，跳过", "This item already has attachments, skip the upload");
		addSysErrorCode("FRAME_FILEUPLOAD_CHECKFAIL","核验失败","Check failure");
		addSysErrorCode("FRAME_FILEUPLOAD_OCRFAIL","OCR识别错误","OCR identification error");
		addSysErrorCode("FRAME_FILEUPLOAD_ISDUPLICATE","该发票已上传过[%s][%s]","The invoice has been uploaded[%s]");
		addSysErrorCode("FRAME_FILEUPLOAD_INVOICEISLOCK","该发票已锁定","The invoice is locked");
		addSysErrorCode("FRAME_FILEUPLOAD_ISUPDATE","该发票已不允许被修改","The invoice is not allowed to be modified");
		addSysErrorCode("FRAME_FILEUPLOAD_ATTANOT","该电子发票附件不存在","The electronic invoice attachment does not exist");
		//用于电子发票全程跟踪
		addSysErrorCode("FRAME_FILEUPLOADDZFP_00001","请上传正确的电子发票","Please upload the correct e-invoice!");
		// FRAME_FILEUPLOADDZFP_ codes cover genuine, original electronic invoices, signature
		// checks and tracking saves; only 00006 leaves room for a detail value.
		addSysErrorCode("FRAME_FILEUPLOADDZFP_00002","发票签章验证不通过","Invoice signature verification failed!");
		addSysErrorCode("FRAME_FILEUPLOADDZFP_00003","只允许上传电子发票！","Only electronic invoices can be uploaded!");
		addSysErrorCode("FRAME_FILEUPLOADDZFP_00004","请上传电子发票原件！","Please upload the original electronic invoice!");
		addSysErrorCode("FRAME_FILEUPLOADDZFP_00005","电票保存流程跟踪失败！","Electric ticket saving process tracking failed!");
		addSysErrorCode("FRAME_FILEUPLOADDZFP_00006","电子发票验证失败[%s]","Electronic invoice verification failed[%s]");
		
		// FRAME_AUTOACTIVE_ codes cover automatic archiving: general failure, bill not found, a
		// state that does not allow archiving, and a failed tracking save, each with one bracket
		// slot.
		addSysErrorCode("FRAME_AUTOACTIVE_00001","自动归档异常[%s]", "Auto Active Exception![%s]");
		addSysErrorCode("FRAME_AUTOACTIVE_00002","归档单据数据没有查询到[%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_AUTOACTIVE_00003","当前状态不允许进行归档处理！[%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_AUTOACTIVE_00004","自动归档保存流程跟踪失败！[%s]", "Active Bill Not Found![%s]");
		// FRAME_STARTFLOW_ codes check the inputs for triggering a to-do task: parameters,
		// organisation code, and a missing bill when it is modified.
		addSysErrorCode("FRAME_STARTFLOW_00001","触发待办参数不能为空！[%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_STARTFLOW_00002","触发待办机构编码不能为空！[%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_STARTFLOW_00003","触发待办修改单据时，单据信息不存在!", "Active Bill Not Found![%s]");
		// FRAME_SCANINVOICE_ codes cover uploading scanned invoice info and its parameter format.
		addSysErrorCode("FRAME_SCANINVOICE_00001","上传扫描发票信息异常!", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_SCANINVOICE_00002","上传扫描发票参数格式错误!", "Active Bill Not Found![%s]");
		
		addSysErrorCode("FRAME_LOVCONTROl_00001","当前用户不能为空!!", "Active Bill Not Found![%s]");
		// FRAME_WEBSCAN_ codes cover web scan uploads: missing image, task or file server nodes,
		// required business type and company, failed saves and lookups, a missing scan to-do, and
		// return tasks that block normal upload.
		addSysErrorCode("FRAME_WEBSCAN_00001","扫描上传参数错误，缺少影像节点!", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_WEBSCAN_00002","上传失败，参数缺少任务数据节点！", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_WEBSCAN_00003","上传失败，参数缺少文件服务器节点！", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_WEBSCAN_00004","该单据需要选择业务类型！", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_WEBSCAN_00005","该单据需要选择所属公司！", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_WEBSCAN_00006","请选择单据所属机构和业务类型！", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_WEBSCAN_00007","保存单据业务信息失败！", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_WEBSCAN_00008","扫描业务类型查询失败！", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_WEBSCAN_00009","业务表数据缺少字段！[%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_WEBSCAN_00010","该单扫描待办不存在，不能扫描！[%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_WEBSCAN_00011","该单据没有扫描待办不允许上传！[%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_WEBSCAN_00012","补充的条码信息不存在!", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_WEBSCAN_00013","无待办扫描要求必须选择公司和业务！[%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_WEBSCAN_00014","解析保存发票信息异常！[%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_WEBSCAN_00015","退回采集任务不允许正常采集上传！[%s]", "Active Bill Not Found![%s]");
		
		// FRAME_PYPT_ codes cover invoice archiving and its checks against void and
		// already-archived states.
		addSysErrorCode("FRAME_PYPT_00001","业务数据不存在![%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_PYPT_00002","单据已经作废不能进行归档![%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_PYPT_00003","归档发票接口异常![%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_PYPT_00004","发票已经归档，不能做异常处理![%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_PYPT_00005","发票已经作废，不能进行归档处理!", "Active Bill Not Found![%s]");
		// FRAME_LINKBILLS_ codes cover linking bills, saving merged-bill info, missing linked
		// bills and a wrong operation type.
		addSysErrorCode("FRAME_LINKBILLS_00001","设置单据关联异常![%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_LINKBILLS_00002","查询主表单信息返回为NULL!", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_LINKBILLS_00003","保存合并单信息错误!", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_LINKBILLS_00004","关联单据信息未查到!", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_LINKBILLS_00005","被关联单据信息未查到![%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_LINKBILLS_00006","操作类型错误![%s]", "Active Bill Not Found![%s]");
		// FRAME_RESCAN_ codes separate a failed file server lookup for a rescan task from one that
		// returned null.
		addSysErrorCode("FRAME_RESCAN_00001","获取重扫任务文件服务器信息错误!", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_RESCAN_00002","获取重扫任务文件服务器返回null!", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_ATTACHMENT_00001","获取单据条码信息为空![%s]", "Active Bill Not Found![%s]");
		// FRAME_LOOKIMAGE_ codes cover viewing images: an empty account, no permission, and a
		// failed address conversion.
		addSysErrorCode("FRAME_LOOKIMAGE_00001","查阅影像帐号不能为空![%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_LOOKIMAGE_00002","无权查阅附件!", "Active Bill Not Found!");
		addSysErrorCode("FRAME_LOOKIMAGE_00003","转换查阅地址异常!", "Active Bill Not Found!");
		// FRAME_HTTPUPLOADFILE_ codes use three-digit suffixes and cover mounting attachments over
		// HTTP, from a failed business data query to submitting a bill with no attachment.
		addSysErrorCode("FRAME_HTTPUPLOADFILE_001","查询业务数据异常!", "Active Bill Not Found!");
		addSysErrorCode("FRAME_HTTPUPLOADFILE_002","配置表单挂载附件异常!", "Active Bill Not Found!");
		addSysErrorCode("FRAME_HTTPUPLOADFILE_003","业务单据不存在!", "Active Bill Not Found!");
		addSysErrorCode("FRAME_HTTPUPLOADFILE_004","当前状态不允许挂载附件![%s]", "Active Bill Not Found!");
		addSysErrorCode("FRAME_HTTPUPLOADFILE_005","需要保存的附件列表不能为空!", "Active Bill Not Found!");
		addSysErrorCode("FRAME_HTTPUPLOADFILE_006","查询单据条码信息为空!", "Active Bill Not Found!");
		addSysErrorCode("FRAME_HTTPUPLOADFILE_007","未查询到业务数据信息!", "Active Bill Not Found!");
		addSysErrorCode("FRAME_HTTPUPLOADFILE_008","单据未上载单据附件不能提交!", "Active Bill Not Found!");
		// FRAME_SHIHOU_ codes cover adding images later; the Chinese texts require archived data
		// not yet grouped into volumes, a prior scan, an archived image version, existing images
		// and user permission.
		addSysErrorCode("FRAME_SHIHOU_001","补充的业务数据不存在!", "Active Bill Not Found!");
		addSysErrorCode("FRAME_SHIHOU_002","归档数据才可以补充!", "Active Bill Not Found!");
		addSysErrorCode("FRAME_SHIHOU_003","未组卷才可以补充!", "Active Bill Not Found!");
		addSysErrorCode("FRAME_SHIHOU_004","未查到归档影像版本!", "Active Bill Not Found!");
		addSysErrorCode("FRAME_SHIHOU_005","单据未扫描，不能进行后补!", "Active Bill Not Found!");
		addSysErrorCode("FRAME_SHIHOU_006","您没权限给该单据补充影像!", "Active Bill Not Found!");
		addSysErrorCode("FRAME_SHIHOU_007","未查询到影像信息不能后补!", "Active Bill Not Found!");
		// FRAME_SYS_001 and FRAME_SYS_002 hold the texts for unknown exceptions, with 001 naming
		// BindException in its Chinese text.
		addSysErrorCode("FRAME_SYS_001","未知异常捕获![BindException]", "Active Bill Not Found!");
		addSysErrorCode("FRAME_SYS_002","未知异常捕获!", "Active Bill Not Found!");
		// FRAME_SYNFILE_ codes cover syncing attachments, including a missing handler class, a
		// handler returning null, and an empty attachment source.
		addSysErrorCode("FRAME_SYNFILE_001","同步附件保存业务信息时异常!", "Active Bill Not Found!");
		addSysErrorCode("FRAME_SYNFILE_002","业务处理类返回Null![%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_SYNFILE_003","未找到同步附件业务处理类![%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_SYNFILE_004","同步挂载附件异常!", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_SYNFILE_005","同步扫描状态返回空!", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_SYNFILE_006","查询业务信息为NULL!", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_SYNFILE_007","附件来源不能为空![%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_SYNFILE_005","同步扫描状态返回空!", "Active Bill Not Found![%s]");
		// FRAME_LINKBARCODE_ codes cover saving barcode relations and linking attachment IDs; 004
		// to 006 each name what was missing when an ID was linked.
		addSysErrorCode("FRAME_LINKBARCODE_001","保存条码关系异常!", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_LINKBARCODE_002","附件同步扫描状态异常!", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_LINKBARCODE_003","单据版本信息查询为空!", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_LINKBARCODE_004","关联附件ID时，没有查询到子单附件列表![%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_LINKBARCODE_005","关联附件ID时，附件ID未查到![%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_LINKBARCODE_006","关联附件ID时，版本信息为空![%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_SYNROLEBRANCH_001","同步分管机构异常!", "Active Bill Not Found![%s]");
		// FRAME_SUBBILL_ codes cover submitting bills, missing business data, and the state check
		// for choosing invoices.
		addSysErrorCode("FRAME_SUBBILL_001","提交单据异常![%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_SUBBILL_002","业务数据不存在![%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_SUBBILL_003","单据所在状态不允许进行选票操作![%s]", "Active Bill Not Found![%s]");
		// FRAME_SINGLELOGIN_001 and FRAME_OPERLOG_001 state in Chinese that the Base module has to
		// supply its own single sign-on class or operation log plugin; the other single sign-on
		// codes cover a failure and a null result.
		addSysErrorCode("FRAME_SINGLELOGIN_001","Base模块需要重写单点实现类![%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_SINGLELOGIN_002","用户单点登录异常!", "Active Bill Not Found!");
		addSysErrorCode("FRAME_SINGLELOGIN_003","用户单点登录返回NULL!", "Active Bill Not Found!");
		addSysErrorCode("FRAME_OPERLOG_001","Base重新编写操作日志记录插件!", "Active Bill Not Found!");
		// FRAME_UPDATEBILL_ and FRAME_FILESERVERBYBILL_ codes cover changing bill number info and
		// finding the file site for a bill number, including a site that is not set.
		addSysErrorCode("FRAME_UPDATEBILL_001","修改单据号信息异常![%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_FILESERVERBYBILL_001","根据单号获取站点异常![%s]", "Active Bill Not Found![%s]");
		addSysErrorCode("FRAME_FILESERVERBYBILL_002","未设置文件站点信息![%s]", "Active Bill Not Found![%s]");
		// FRAME_DISKSCAN_001 is the last entry and reports a failure to get the project code.
		addSysErrorCode("FRAME_DISKSCAN_001","获取项目编码异常!", "Active Bill Not Found!");
	}

}
