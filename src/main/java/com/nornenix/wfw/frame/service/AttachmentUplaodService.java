/*
 * Stores uploaded attachments and invoice images for business forms and keeps the related database
 * rows in step. A typical upload validates the request, finds the business row by barcode, sends
 * the file bytes over HTTP to a file server, optionally runs OCR, duplicate checks and invoice
 * verification, and then writes image, version, business-type, check and counter rows. Methods
 * annotated with DataSource switch to the named data source only when called through getProxy(),
 * because Spring proxies do not intercept self-calls. The isConfirmArchive flag decides whether a
 * read or write targets the default source, the archive source, or both. The shared InvoiceLock
 * keyed by invoice code and number keeps concurrent requests from handling the same invoice
 * together, and it is released in finally blocks.
 */
package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.AuthClient;
import com.nornenix.wfw.frame.client.FrameSiitFormClient;
import com.nornenix.wfw.frame.client.SiitAppClient;
import com.nornenix.wfw.frame.client.SiitCamsServiceClient;
import com.nornenix.wfw.frame.client.SiitScanClient;
import com.nornenix.wfw.frame.client.SiitServiceServiceClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.configs.dynamicdatasource.DataSource;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.BussSqlRepository;
import com.nornenix.wfw.frame.dao.ConversionRepository;
import com.nornenix.wfw.frame.dao.DataBussTypeRepository;
import com.nornenix.wfw.frame.dao.DataImageCheckRepository;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dao.DataImageStatusRepository;
import com.nornenix.wfw.frame.dao.DataVersionRepository;
import com.nornenix.wfw.frame.dao.TbCustomLabelRelationRepository;
import com.nornenix.wfw.frame.dto.InvoiceCheckDTO;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.po.DataImagePO;
import com.nornenix.wfw.frame.po.DataImageStatusPO;
import com.nornenix.wfw.frame.threads.taskimpl.AttachmentUploadServiceTask;
import com.nornenix.wfw.frame.utils.ConfigUtils;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.SpringContextUtils;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.utils.lock.InvoiceLock;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.ImageReviewImageVO;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.annotation.Resource;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import com.nornenix.wfw.frame.constant.BusinessConsts;
import com.nornenix.wfw.frame.dto.AttachmentUploadDTO;
import com.nornenix.wfw.frame.dto.BaseFileserverDTO;
import com.nornenix.wfw.frame.dto.BaseFileserverVO;
import com.nornenix.wfw.frame.dto.ImageArchiveTaskDTO;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.enums.EinvoiceHistroyNodeEnum;
import com.nornenix.wfw.frame.enums.ModuleEnum;
import com.nornenix.wfw.frame.po.DataBusstypePO;
import com.nornenix.wfw.frame.po.DataImageCheckPO;
import com.nornenix.wfw.frame.po.DataVersionPO;
import com.nornenix.wfw.frame.po.TbConversionPO;
import com.nornenix.wfw.frame.utils.BASE64Utils;
import com.nornenix.wfw.frame.utils.ChunkUpAndDownFile;
import com.nornenix.wfw.frame.utils.DzfpToolUtil;
import com.nornenix.wfw.frame.utils.EinvoicehistoryUtils;
import com.nornenix.wfw.frame.utils.Encryptions;
import com.nornenix.wfw.frame.utils.MD5Util;
import com.nornenix.wfw.frame.utils.MapperUtil;
import com.nornenix.wfw.frame.utils.SearchImageUtil;
import com.nornenix.wfw.frame.utils.UpAndDownFile;
import com.nornenix.wfw.frame.utils.UploadModel;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.apache.commons.io.FileUtils;
import com.nornenix.wfw.frame.enums.RuleTypeEnum;
import java.util.Objects;
import com.nornenix.wfw.frame.viewvo.PageView;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.nornenix.wfw.frame.po.recyclebin.DataRecyclebinAltPO;
import com.nornenix.wfw.frame.po.recyclebin.DataRecyclebinPO;
import com.nornenix.wfw.frame.po.recyclebin.DataRecyclebinSqlPO;
import java.util.ArrayList;
import com.nornenix.wfw.frame.exceptions.BussException;
import com.nornenix.wfw.frame.utils.ImageTools;
import com.nornenix.wfw.frame.utils.http.HttpClient;
import com.nornenix.wfw.frame.utils.http.HttpResult;
import com.nornenix.wfw.frame.viewvo.DownloadFileVO;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.servlet.http.HttpServletRequest;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import com.nornenix.wfw.frame.dto.ScanTaskDTO;
import com.nornenix.wfw.frame.dto.ToolDTO;
import com.nornenix.wfw.frame.enums.BookStatusEnum;
import com.nornenix.wfw.frame.enums.FileStatusEnum;
import com.nornenix.wfw.frame.enums.ProcessNodeCodeEnum;
import com.nornenix.wfw.frame.enums.WorkTypeEnum;
import org.apache.commons.beanutils.BeanUtils;
import com.nornenix.wfw.frame.enums.YesOrNoEnum;
import com.nornenix.wfw.frame.po.TbCustomLabelRelationPO;
import java.time.LocalDateTime;
import org.springframework.web.multipart.MultipartFile;

@Service
public class AttachmentUplaodService {

    @Autowired
    private AuthClient authClient;

    @Autowired
    private DataImageRepository dataImageRepository;

    @Autowired
    private DataVersionRepository dataVersionRepository;

    @Autowired
    private DataBussTypeRepository dataBussTypeRepository;

    @Autowired
    private BaseNativeSqlRepository baseNativeSqlRepository;

    @Autowired
    private BussSqlRepository bussSqlRepository;

    /**
     * Supplies asyncHttpGetFile. outZipFileByteByImages starts one of these downloads per image
     * and then drains the returned Futures, in the order they were submitted, into the ZIP stream.
     */
    @Autowired
    AttachmentUploadServiceTask asyncTask;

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
    private FrameSiitFormClient frameSiitFormClient;

    @Autowired
    private SiitCamsServiceClient siitCamsServiceClient;

    @Autowired
    private SiitScanClient siitScanClient;

    @Autowired
    private ConversionRepository conversionRepository;

    /**
     * 发票锁
     */
    private InvoiceLock invoiceLock = InvoiceLock.getInstance();

    private final static Logger logger = LoggerFactory.getLogger(AttachmentUplaodService.class);

    /**
     * Written in saveFormInputInfo on the default source and again by saveLabelInfoToArct on the
     * archive source, so a label relation exists in both stores.
     */
    @Autowired
    private TbCustomLabelRelationRepository customLabelRelationRepository;


    /**
     * 更新影像数据信息
     */
    public BizOutput updateinvoicedata(JSONObject params) throws Exception {
        // Saves manually corrected invoice data for one stored image. The image row comes from the
        // archive source. The method refuses an image whose status row is already locked for
        // editing, takes the invoice lock, rejects duplicates that belong to another image, and
        // then either verifies type "11" remotely or converts the form data locally. It saves the
        // result to the OCR store and marks the status row. The response is the BizOutput returned
        // by saveCheckdataToOcrInfo, or an error BizOutput from an earlier step.
        BizOutput result = new BizOutput();
        LoginVo loginVo = UserTools.getUser();
        // 获取影像id
        String attauuid = params.getString("attauuid");
        String barcode = params.getString("barcode");
        String account = params.getString("account");
        String invtype = params.getString("invoicetype");

        JSONArray items = params.getJSONArray("itemtableData");
        JSONObject invoicemain = params.getJSONObject("invoicemain");

        // Read through getProxy() so that findByIdToArct's DataSource annotation takes effect. A
        // missing image returns FRAME_FILEUPLOAD_ATTANOT before any lock is taken or any remote
        // call is made.
        Optional<DataImagePO> optional = getProxy().findByIdToArct(attauuid);
        DataImagePO dataImagePO = new DataImagePO();
        if (optional != null && optional.isPresent()) {
            dataImagePO = optional.get();
        } else {
            result.setErrorCode("FRAME_FILEUPLOAD_ATTANOT", "");
            return result;
        }

        // The status row may not exist yet. When it is null this is the first edit, and a new row
        // with a random tabuuid is created inside the try block. The value "1" in
        // iamgeupdatestatus is written at the end of a successful edit, which makes the edit
        // one-shot.
        DataImageStatusPO dataImageStatusPO = dataImageStatusRepository.findDataImageStatusPOByDataimageuuid(attauuid);
        //已经修改核验完成添加到锁定列表里面头则不允许重复修改
        if (dataImageStatusPO != null && "1".equals(dataImageStatusPO.getIamgeupdatestatus())) {
            result.setErrorCode("FRAME_FILEUPLOAD_ISUPDATE", "");
            return result;
        }

        // Declared outside the try block so the finally block can tell whether a lock key was ever
        // read. If reading invoicemain throws before both values are set, they stay empty and no
        // unlock is attempted.
        String invoicecode = "";
        String invoicenumber = "";
        try {
            if (dataImageStatusPO == null) {
                dataImageStatusPO = new DataImageStatusPO();
                dataImageStatusPO.setTabuuid(UUID.randomUUID().toString());
            }

            invoicecode = invoicemain.getString("INVOICECODE");
            invoicenumber = invoicemain.getString("INVOICENUM");
            String totalamount = invoicemain.getString("JAMOUNT");
            String invoicedate = invoicemain.getString("INVOICEDATE");
            String fpjym = invoicemain.getString("FPJYM");
            InvoiceCheckDTO model = new InvoiceCheckDTO();
            model.setInvoicecode(invoicecode);
            model.setInvoicenum(invoicenumber);
            model.setTotalamount(totalamount);
            model.setInvoicedate(invoicedate);
            model.setCheckcode(fpjym);

            // The third argument is false, so a failed lock returns FRAME_FILEUPLOAD_INVOICEISLOCK
            // at once instead of waiting. The finally block still runs, but it unlocks only when
            // checkGetLock reports true for this code and number.
            if (!invoiceLock.lock(invoicecode, invoicenumber, false)) {
                result.setErrorMessage("");
                result.setErrorCode("FRAME_FILEUPLOAD_INVOICEISLOCK", "");
                return result;
            }
            logger.debug("[InvoiceLock] >>>  获取发票锁：" + invoicecode + ";" + invoicenumber + ";" + barcode);
            //修改之前先判断是否存在重复发票
            BizOutput biOutputData = siitAppClient.ocrduplicatechecking(JSONObject.parseObject(JSON.toJSONString(model)));
            if (biOutputData.isStatus() && biOutputData.getData() != null) {
                String fileuuid = biOutputData.getData().toString();
                DataImagePO duplicatePO = dataImageRepository.findImageByFileuuid(fileuuid);
                if (duplicatePO != null && !attauuid.equals(duplicatePO.getTabuuid())) {
                    result.setErrorMessage("");
                    result.setErrorCode("FRAME_FILEUPLOAD_ISDUPLICATE", duplicatePO.getBarcode(), duplicatePO.getFilename());
                    return result;
                }
            }
            JSONObject checkdata;
            ///根据发票类型区分核验
            if ("11".equals(invtype)) {
                logger.info("调用微服务核验入参:" + JSONObject.toJSON(model));
                biOutputData = siitServiceServiceClient.checkInvocie(model);
                logger.info("调用微服务核验出参:" + JSONObject.toJSON(biOutputData));
                if (!biOutputData.isStatus()) {
                    result.setErrorCode("FRAME_FILEUPLOAD_CHECKFAIL", "");
                    return result;
                }
                JSONObject ckres = JSONObject.parseObject(biOutputData.toString());
                checkdata = ckres.getJSONObject("data");
                checkdata.put("fplx", invtype);
                checkdata.put("barcode", barcode);
                // The image's existing ocruuid is reused as fileuuid so the saved OCR record links
                // back to it. A fresh id is generated only when the image has none.
                checkdata.put("fileuuid", dataImagePO.getOcruuid() == null ? Convert.getUUID() : dataImagePO.getOcruuid());
                checkdata.put("operator", account);
                checkdata.put("branchcode", loginVo.getUserBranch().getSfcode());
                //发票核验状态
                dataImageStatusPO.setImagecheckstatus("1");
            } else {
                checkdata = transformdata(invoicemain, items, invtype);
                checkdata.put("fplx", invtype);
                checkdata.put("barcode", barcode);
                checkdata.put("fileuuid", dataImagePO.getOcruuid() == null ? UUID.randomUUID().toString().replaceAll("-", "") : dataImagePO.getOcruuid());
                checkdata.put("operator", account);
                checkdata.put("branchcode", loginVo.getUserBranch().getSfcode());
                //其他影像核验直接通过
                dataImageStatusPO.setImagecheckstatus("3");
            }
            logger.info("调用微服务saveCheckdataToOcrInfo入参:" + JSONObject.toJSON(checkdata));
            // result is replaced by the remote response, so its status, code and data are what the
            // caller receives. The status and image rows are written only when this response
            // reports success.
            result = siitAppClient.saveCheckdataToOcrInfo(checkdata);
            logger.info("调用微服务saveCheckdataToOcrInfo出参:" + JSONObject.toJSON(result));
            if (result.isStatus()) {
                dataImageStatusPO.setDataimageuuid(attauuid);
                dataImageStatusPO.setImageocrstatus("1");
                //修改状态
                dataImageStatusPO.setIamgeupdatestatus("1");
                // Writing iamgeupdatestatus "1" here is what the earlier status check reads on the
                // next call, so a second edit of the same image is refused.
                this.dataImageStatusRepository.saveAndFlush(dataImageStatusPO);

                dataImagePO.setOcrtype(invtype);
                this.dataImageRepository.saveAndFlush(dataImagePO);
            }
        } catch (Exception e) {
            // Any exception in the try block is logged and the method returns status false. The
            // finally block still releases the invoice lock.
            logger.error("更新影像数据信息异常", e);
            result.setStatus(false);
            return result;
        } finally {
            if (StringUtils.isNotEmpty(invoicecode) && StringUtils.isNotEmpty(invoicenumber)) {
                if (invoiceLock.checkGetLock(invoicecode, invoicenumber)) {
                    invoiceLock.unlock(invoicecode, invoicenumber);
                    logger.debug("[InvoiceLock] >>>  释放发票锁 ：" + invoicecode + ";" + invoicenumber + ";" + barcode);
                }
            }
        }
        return result;
    }

    /**
     * 转换为发票影像所需参数格式
     */
    public static JSONObject transformdata(JSONObject invmain, JSONArray invitems, String invtype) {
        // Copies the upper-case invoice header keys from the edit form into the short keys used
        // for OCR invoice data, and fixes jqbm to "", zfbz to "N" and code to "1". Keys missing
        // from invmain become null values. An empty item array gives "items": [].
        JSONObject res = new JSONObject();
        JSONArray invoiceitems = new JSONArray();
        res.put("fpdm", invmain.get("INVOICECODE"));
        res.put("fphm", invmain.get("INVOICENUM"));
        res.put("fplx", invtype);
        res.put("kprq", invmain.get("INVOICEDATE"));
        res.put("jym", invmain.get("FPJYM"));
        res.put("jqbm", "");
        res.put("je", invmain.get("JAMOUNT"));
        res.put("se", invmain.get("TAXAMOUNT"));
        res.put("jshj", invmain.get("TOTALAMOUNT"));
        res.put("gfsh", invmain.get("INACCOUNT"));
        res.put("gfmc", invmain.get("INNAME"));
        res.put("gfdzdh", invmain.get("BUYER_ADDRESS"));
        res.put("gfyhzh", invmain.get("BUYER_BANK_INFO"));
        res.put("xfsh", invmain.get("OUTACCOUNT"));
        res.put("xfmc", invmain.get("OUTNAME"));
        res.put("xfdzdh", invmain.get("SELLER_ADDRESS"));
        res.put("xfyhzh", invmain.get("SELLER_BANK_INFO"));
        res.put("bz", invmain.get("REAMARK_INFO"));
        res.put("zfbz", "N"); //作废标识
        res.put("code", "1");

        JSONObject item = null;
        JSONObject itemr = null;
        // Each item is mapped key by key. For example {ITEMNUM:1, GOODSNAME:"A", GOODSCOUNT:2}
        // becomes {xh:1, spmc:"A", sl:2}, with the other six target keys set to null.
        for (int i = 0; i < invitems.size(); i++) {
            item = invitems.getJSONObject(i);
            itemr = new JSONObject();
            itemr.put("xh", item.get("ITEMNUM"));
            itemr.put("spmc", item.get("GOODSNAME"));
            itemr.put("ggxh", item.get("GOODSCODE"));
            itemr.put("jldw", item.get("GOODSP"));
            itemr.put("sl", item.get("GOODSCOUNT"));
            itemr.put("dj", item.get("GOODSAMOUNT"));
            itemr.put("je", item.get("GOODSCAMOUNT"));
            itemr.put("slv", item.get("GOODSTAX"));
            itemr.put("se", item.get("GOODSTAXAMOUNT"));
            invoiceitems.add(itemr);
        }
        res.put("items", invoiceitems);
        return res;
    }

    /**
     * A plain findById. The annotation makes it run on the archive source, but only when it is
     * called through getProxy(); a direct this-call bypasses the switch.
     */
    @DataSource(value = "siitarct")
    public Optional<DataImagePO> findByIdToArct(String tabuuid) throws Exception {

        return this.dataImageRepository.findById(tabuuid);
    }

    //获取影像数据信息

    public BizOutput queryinvoicedata(String tabuuid) throws Exception {
        // Returns the invoice data for one image with an added "imagevo" entry holding the image
        // ids, OCR type and status row. An unknown tabuuid returns a BizOutput with no data set.
        BizOutput bizOutput = new BizOutput();
        Optional<DataImagePO> optional = getProxy().findByIdToArct(tabuuid);
        if (optional != null && optional.isPresent()) {
            DataImagePO dataImagePO = optional.get();
            DataImageStatusPO dataImageStatusPO = new DataImageStatusPO();
            // When there is no status row, an empty DataImageStatusPO is sent instead, so the
            // client always receives a dataimagestatus object.
            DataImageStatusPO isobj = dataImageStatusRepository.findDataImageStatusPOByDataimageuuid(tabuuid);
            if (isobj != null) dataImageStatusPO = isobj;
            //查询发票数据
            BizOutput invoiceResult = siitAppClient.findInvoiceByfileid(dataImagePO.getOcruuid());
            JSONObject data = new JSONObject();
            // The round trip through a JSON string turns whatever object getData() returns into a
            // mutable JSONObject. Null data gives null here, and only imagevo is returned.
            JSONObject data2 = JSONObject.parseObject(JSONObject.toJSONString(invoiceResult.getData()));
            ImageReviewImageVO imageReviewImageVO = new ImageReviewImageVO();
            imageReviewImageVO.setUid(dataImagePO.getTabuuid());
            imageReviewImageVO.setFileuuid(dataImagePO.getOcruuid());
            imageReviewImageVO.setDataimagestatus(dataImageStatusPO);
            imageReviewImageVO.setOcrtype(dataImagePO.getOcrtype());
            if (data2 == null) {
                data.put("imagevo", imageReviewImageVO);
            } else {
                data = data2;
                data.put("imagevo", imageReviewImageVO);

            }
            bizOutput.setData(data);
        }
        return bizOutput;
    }

    //校验发票代码、号码、开票日期和校验码的格式

    private static boolean ocrdataCheck(InvoiceCheckDTO invoiceCheckDTO) {
        // Checks only the OCR fields needed for duplicate checking and verification. The first
        // failed field returns false. A null field throws NullPointerException inside matcher.
        boolean res = true;
        String invoicecode = invoiceCheckDTO.getInvoicecode();
        String invoicenum = invoiceCheckDTO.getInvoicenum();
        String totalamount = invoiceCheckDTO.getTotalamount();
        String invoicedate = invoiceCheckDTO.getInvoicedate();
        String fpjym = invoiceCheckDTO.getCheckcode();
        // find() searches anywhere in the string, so any invoice code containing a run of twelve
        // digits passes. Likewise any number containing eight consecutive digits passes the next
        // check.
        String regex = "\\d{12}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(invoicecode);
        if (!matcher.find()) {
            return false;
        }

        regex = "\\d{8}";
        pattern = Pattern.compile(regex);
        matcher = pattern.matcher(invoicenum);
        if (!matcher.find()) {
            return false;
        }

        // The date must match the whole string: four digits with a non-zero first digit, then 年, a
        // two-digit month from 01 to 12, then 月, a two-digit day from 01 to 31, then 日.
        // Dash-separated dates fail.
        regex = "^[1-9]\\d{3}年(0[1-9]|1[0-2])月(0[1-9]|[1-2][0-9]|3[0-1])日$";
        pattern = Pattern.compile(regex);
        matcher = pattern.matcher(invoicedate);
        if (!matcher.find()) {
            return false;
        }

        // The check code must consist only of digits, at least one. An empty string fails.
        regex = "^\\d+$";
        pattern = Pattern.compile(regex);
        matcher = pattern.matcher(fpjym);
        if (!matcher.find()) {
            return false;
        }

        return res;
    }

    /**
     * 将识别区域结果以 mainareas_ 加 vkey 为键写入发票数据
     */
    public static JSONObject toMapOcr(JSONObject iteminvoice) {
        // Changes the given object and returns it. Each area {vkey:"1", result:"X"} becomes the
        // top-level key mainareas_1 with value Convert.toReadStr("X"). Callers then read
        // mainareas_1, 2, 3, 8 and 19. Missing or empty areas leave the object unchanged.
        JSONObject result = iteminvoice;
        JSONArray areas = iteminvoice.getJSONArray("areas");
        if (areas != null && areas.size() > 0) {
            for (int i = 0; i < areas.size(); i++) {
                JSONObject areaitem = areas.getJSONObject(i);
                result.put("mainareas_" + areaitem.getString("vkey"), Convert.toReadStr(areaitem.getString("result")));
            }
        }
        return result;
    }

    private AttachmentUplaodService getProxy() {
        // Gets this bean from the Spring context, so calls go through the container proxy and the
        // DataSource or Async advice on the target method runs. A plain this.method() call skips
        // that advice.
        return (AttachmentUplaodService) SpringContextUtils.getApplication().getBean(getClass());
    }

    private FourCheckService getFourCheckServiceProxy() {
        // Fetched from the application context on each call rather than injected.
        return SpringContextUtils.getApplication().getBean(FourCheckService.class);
    }


	/**
	 * 附件保存接口
	 * @param uploadDTO
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public BizOutput saveAttachment(AttachmentUploadDTO uploadDTO) throws Exception {

		//校验入参
		BizOutput result = verifyAttachmentUploadDTO(uploadDTO);
		// result is the verification output and is reused as the response for the rest of the
		// method. An informational code set along the way, such as FRAME_FILEUPLOAD_SAMEFILE,
		// stays on the response that is finally returned with the image data.
		if(!result.isStatus()) {
			return result;
		}
		// The fastjson round trip turns the untyped maps sent by the client into typed DTOs.
		// Fields the DTOs lack are dropped.
		PublicBarcodeDTO barcodeDTO = JSON.toJavaObject((JSON) JSON.toJSON(uploadDTO.getPublicBarcode()),PublicBarcodeDTO.class);
		BaseFileserverDTO fileserverDTO = JSON.toJavaObject((JSON) JSON.toJSON(uploadDTO.getFileserver()), BaseFileserverDTO.class);
		Map<String, String> formInfo = uploadDTO.getFormtype();

		LoginVo loginVo = UserTools.getUser();


		//1.校验业务信息
		List<Map> barcodeBussList = null;
		// A form-level isConfirmArchive of "0" reads through bussSqlRepository on the default
		// source. Any other value, including null, reads through the proxied archive-source
		// method. The same split recurs wherever business rows are looked up.
		if("0".equals(formInfo.get("isConfirmArchive"))) {
			barcodeBussList = bussSqlRepository.findBussInfoByBarcode(barcodeDTO, (Map)formInfo);
		} else {
			barcodeBussList = getProxy().findBussInfoByBarcode(barcodeDTO, formInfo);
		}

		Map bussinfo = null;
		// Only the first matching business row is used. With no row the method skips everything
		// and returns FRAME_00057 at the end.
		if(barcodeBussList != null && barcodeBussList.size() > 0) {
			//当前附件关联的业务信息正常添加附件
			//正常处理
			bussinfo = barcodeBussList.get(0);

			//2.根据表单设置的张数限制控制上传文件
			BizOutput fourCheckResult = getFourCheckServiceProxy().saveCheckFileResult(uploadDTO.getFilebyte(),uploadDTO.getFilename(),barcodeDTO.getBarcode(),uploadDTO.getFormtype());
			if(!fourCheckResult.isStatus()) {
				return fourCheckResult;
			}


			// The row-level IS_CONFIRM_ARCHIVE read here, not the form flag, decides the targets
			// of all later writes. A VERSIONUUID of "" or "0" both mean no version yet.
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
				// With no typeflag, duplicates are counted by file name within the version. With a
				// typeflag they are counted by typeflag and name. Confirmed rows are counted on
				// the default source, others on the archive source. Any count above zero rejects
				// the upload with ATTACHMENT_DUPLICATE.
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

			// Any SCANSTATUS other than "1", including empty, counts as a first upload. A missing
			// version forces the same value later. The flag ends up as uploadop "1" for first or
			// "2" for later uploads.
			String scanstatus = Convert.toReadJSONStr(bussinfo.get(BusinessConsts.FormBussTableColum.SCANSTATUS.getName()));
			if(!"1".equals(scanstatus)) {
				isFirstUpload = true;
			}
			// The IS_CONVERT_PDF setting is passed to the file server. When it is "1" and the
			// server reports a conversion, the stored path, md5 and oldsavepath switch to the PDF.
			String config = getConvertPdfConfig();
			//实现附件保存 以及附件关联的版本信息、业务信息
			String savepathformat = formInfo.get("savepath");

			// Template placeholders are filled in this order: ##ROOT becomes the file server root
			// list, ##BARCODE the barcode, and ##BRANCHCODE the row's branch code or UPBRAN when
			// it is empty. Example: "##ROOT/##BRANCHCODE/##BARCODE" with no branch and barcode B1
			// becomes "<root>/UPBRAN/B1". The second and third replacements use regex replaceAll.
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
					bmpfile = File.createTempFile("bmp", ".bmp");
					FileUtils.writeByteArrayToFile(bmpfile, uploadDTO.getFilebyte());
					bmpByte = AttachmentUplaodService.compressBMP(bmpfile, bmpfile.getPath() + ".jpg");
					if(bmpByte != null) {
						uploadDTO.setFilebyte(bmpByte);
						uploadDTO.setFilename(jpgName);
					}
				}catch (Exception e) {
					logger.error("bpm文件转换jpg出现异常" + e);
				}finally {
					if(bmpfile != null) {
						bmpfile.delete();
					}
				}
			}


			/* 控制 文件扩展名在后缀名 后期是否改为保存格式 不影响预览模式 */
			String encryp = "0";
			// The stored file name is a fresh UUID plus the original extension, so "x.pdf" is
			// stored as "<uuid>.pdf" while filename and attname keep "x.pdf". A file name without
			// a dot throws StringIndexOutOfBoundsException here.
			String nfilename = Convert.getUUID() + uploadDTO.getFilename().substring(uploadDTO.getFilename().lastIndexOf("."));
			// The path is joined with exactly one slash. filepath is the server-local absolute
			// path: a localpath of "/data" with savepath "a/b/u.pdf" gives "/data/a/b/u.pdf". The
			// relative savepath is what gets stored on the image row.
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
			// Records every (code, number) pair locked inside the OCR loop. The finally block that
			// follows the loop releases each of them, even when the loop returns early because of
			// a duplicate or an unsupported type.
			List<String[]> lockedInvoices = new ArrayList<>();
			// These random values are used as fileuuid and ocruuid unless OCR succeeds and
			// supplies a file_id, which then replaces both.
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

            // topdfflag "1" means the server converted the file. That writes a conversion row with
            // state "1" and a fileConversion history node. Otherwise an office extension gets a
            // state "2" row. contains() also matches longer extensions, so "xlsx" and "docx"
            // already satisfy the "xls" and "doc" tests.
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

			// A failed upload deletes the check rows for this MD5 and barcode and returns
			// FRAME_FILEUPLOAD_00001 with the server's message. No image, version or counter rows
			// have been written at this point.
			if(!res.isStatus()) {
				//失败 立刻删除数据库 防止再次上传文件重复
				dataImageCheckRepository.deleteByFilemd5AndBarcode(filemd5,uploadDTO.getBarcode());
				result.setErrorCode("FRAME_FILEUPLOAD_00001",res.getMsg());
				return result;
			}


			//处理页数
			Integer pageCount = 0;
			// The page counts "-1" and "0" reported by the server are stored as 1. Any other value
			// is parsed, so "12" becomes 12. A null page count throws NullPointerException.
			if(!res.getPages().equals("-1") && !res.getPages().equals("0") ) {
				pageCount = Convert.toInteger(res.getPages());
			}else {
				pageCount = 1;
			}

			//8.将原始文件同步到服务器
			String oldsavepath = "";
			// When pre-conversion bytes are supplied, they are stored next to the new file by
			// swapping the last path segment. For example, ".../u.pdf" with oldFileName "orig.ofd"
			// becomes ".../orig.ofd". res is reassigned here, so later reads of getTopdfflag,
			// getFilemd5 and getPages use this second upload's result.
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


			// OCR runs only when isocr is "1". isatta "3" is the starting state here and survives
			// to the saved row. Without OCR, isatta defaults to "2" later.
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
							// The pair is recorded right after a successful lock, so the finally
							// block can release it whichever way the loop ends.
							lockedInvoices.add(new String[]{invoicecode, invoicenumber});
							logger.debug("[InvoiceLock] >>>  获取发票锁："+invoicecode+";"+invoicenumber+";"+uploadDTO.getBarcode());
							BizOutput bizOutput = siitAppClient.ocrduplicatechecking(JSONObject.parseObject(JSON.toJSONString(model)));
							// Here any existing image with the returned fileuuid rejects the
							// upload. Unlike updateinvoicedata, there is no own-image exception.
							// Confirmed rows are looked up on the default source, others on the
							// archive source.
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
								// For the signature and certificate settings, "2" means enforced:
								// a failed check rejects the upload with 00006 and both messages
								// joined. "1" means the result is only recorded on the image as
								// "1" or "0". A mix such as sign "2" and certificate "1" runs
								// checkSignAndCertificate twice. The map values are unboxed as
								// Boolean.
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

						// When the OCR service itself fails, the OCR status is "2" and the check
						// status stays unset, so the next step sets the update status to "0".
						dataImageStatusPO.setImageocrstatus("2");
					}

					// The final update status follows the check status: "1" or "3" gives "1",
					// anything else "0". This overrides what the CA branch set. The status row is
					// written only inside this OCR branch.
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
				for (String[] locked : lockedInvoices) {
					if(invoiceLock.checkGetLock(locked[0],locked[1])){
						invoiceLock.unlock(locked[0],locked[1]);
						logger.debug("[InvoiceLock] >>>  释放发票锁 ："+locked[0]+";"+locked[1]+";"+uploadDTO.getBarcode());
					}
				}
			}

			// Measured after any BMP-to-JPG change, so the size matches the stored bytes.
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
			// With no version a new one is built. For confirmed rows it is saved now, and the
			// business row gets the version id with counters set to 1 and the page count.
			// Otherwise only the id is taken, and the object goes to saveImageAndVersion, which
			// saves it on the archive source and increments the counters there.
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
					// The attachment count is set to the images already in the version plus one,
					// because the new image row has not been saved yet.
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
			List<Map<String, String>> bussList = uploadDTO.getBusstypes();
			// One business-type row is added per entry on every upload, each with a new uuid and
			// the current version id.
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

			// After a conversion, filemd5 holds the PDF's hash and oldfilemd5 the original's.
			// Otherwise only filemd5 is set, from the upload result.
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
			// An empty, null or literal "undefined" datasource is recorded as GX-UPLOAD.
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

			// Confirmed rows are saved on the default source here. The file index is the count of
			// images with the same version and annex code plus one, so two existing images give
			// index 3.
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

				// The page count here comes from the XBRL upload's result, because res was
				// reassigned by that upload.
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
			// When full-text search is "1" or "2" on a confirmed row, an archive task is queued.
			// partitionModel "2" sets the file period to the data month; any other value sets it
			// to the data year.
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

			// When enabled, the original bytes are pushed to the image search library. The
			// returned id is stored and the row is saved again on the default source.
			if("1".equals(formInfo.get("isPushSearchImageLibrary"))) {

				String fileId = SearchImageUtil.pushImageLibrary(uploadDTO.getFilename(),uploadDTO.getFilebyte());
				imagePO.setImageLibraryUuid(fileId);
				dataImageRepository.saveAndFlush(imagePO);
			}
			// The MD5 and barcode row is written only after a successful store. This is the row
			// the same-file lookup finds on later uploads, and the row that failed uploads and
			// deletions remove.
			DataImageCheckPO po = new DataImageCheckPO();
			po.setTabuuid(Convert.getUUID());
			po.setFilemd5(filemd5);
			po.setBarcode(uploadDTO.getBarcode());
			dataImageCheckRepository.saveAndFlush(po);
			// Pending default-source work is flushed before the proxied archive-source write
			// below.
			bussSqlRepository.flush();

			// Writes the main image row, and any new version with its counter update, on the
			// archive source. For confirmed rows this comes on top of the default-source save.
			getProxy().saveImageAndVersion(pageCount,imagePO, versionPO, barcodeDTO, uploadDTO,
					barcodeBussList,versionid);

			// The extension is the text after the last dot. "a.pdf" gives "pdf", while a name with
			// no dot or a leading dot, such as "abc" or ".env", gives "".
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
			// No business row matched the barcode.
			result.setErrorCode("FRAME_00057");
			return result;
		}


	}


    /**
     * 保存img
     */
    @DataSource("siitarct")
    public void saveImageAndVersion(Integer pageCount,DataImagePO imagePO, DataVersionPO versionPO, PublicBarcodeDTO barcodeDTO, AttachmentUploadDTO uploadDTO, List<Map> barcodeBussList, String versionid) throws Exception {
        // Archive-source variant used by saveAttachment; bussSqlRepository.clear() runs before any
        // save. A non-null versionPO means the caller created the version, so it is saved and the
        // first business row gets the version id plus incremented counters. For example,
        // UPLOAD_FILE_COUNT 0 becomes 1 and PAGECOUNT 0 becomes pageCount.
        bussSqlRepository.clear();
        if (null != versionPO) {
            dataVersionRepository.saveAndFlush(versionPO);
            //更新业务版本号
            Map<String, Object> updateMap = new HashMap<>();
            updateMap.put(BusinessConsts.FormBussTableColum.VERSIONUUID.getName(), versionPO.getTabuuid());
            updateMap.put("UPLOAD_FILE_COUNT", Convert.toInteger(barcodeBussList.get(0).get("UPLOAD_FILE_COUNT")) + 1);
            if (uploadDTO.getFilename().toLowerCase(Locale.ROOT).endsWith(".pdf")) {
                updateMap.put("UPLOAD_PDF_COUNT", Convert.toInteger(barcodeBussList.get(0).get("UPLOAD_PDF_COUNT")) + 1);
            }
            //图片数量+1
            updateMap.put("IMAGECOUNT", Convert.toInteger(barcodeBussList.get(0).get("IMAGECOUNT")) + 1);
            //页数
            updateMap.put("PAGECOUNT", Convert.toInteger(barcodeBussList.get(0).get("PAGECOUNT")) + pageCount);
            Map<String, Object> whereMap = new HashMap<>();
            whereMap.put(BusinessConsts.FormBussTableColum.TABUUID.getName(), barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
            bussSqlRepository.updateBussInfoByBarcode(barcodeDTO, (Map) uploadDTO.getFormtype(), updateMap, whereMap);
        }
        //索引累加
        Integer countImage = dataImageRepository.countImageByVersionuuidAndAnnexcode(barcodeDTO.getDatamonth(), barcodeDTO.getDatayear(), versionid, uploadDTO.getAnnextypeCode());
        if (null == countImage) {
            countImage = 0;
        }
        imagePO.setAnnextypeFileIndex(countImage + 1);
        dataImageRepository.saveAndFlush(imagePO);

    }

    /**
     * 获取附件名称
     * @param formtypeinfo 表格类型
     * @param mainParam 表格数据
     */
    public String getFormatFileName(JSONObject formtypeinfo, Map<String,Object> mainParam) throws Exception {
        // Builds a file base name from the form's type "16" barcode rules when isRenameFile is
        // "1", otherwise it returns "". RULE_0 appends a business column's value, RULE_1 a
        // literal, "14" a column of the linked book row and "15" a column of the book form table.
        // Example: rules BARCODE, "-", DATAMONTH (dash-stripping) on row B1 / "YYYY-MM" give
        // "B1-YYYYMM".
        String isFormat = formtypeinfo.getString("isRenameFile");
        // The rules are fetched before isRenameFile is checked, so the remote call happens on
        // every invocation.
        BizOutput biz= siitCamsServiceClient.getBarcodeRules(formtypeinfo.getString("tabuuid"),"16");
        Map<String,Object> bookInfo = null;
        Map<String,Object> bookFormInfo = null;
        if("1".equals(isFormat) && biz.isStatus() && biz.getData()!= null){
            JSONArray jsonArray = JSONObject.parseArray(JSON.toJSONString(biz.getData()));
            String bussId = Convert.toReadStr(mainParam.get("TABUUID"));
            if(jsonArray!=null && jsonArray.size()>0){
                StringBuilder barcode =new StringBuilder();
                for(int i =0;i<jsonArray.size();i++){
                    JSONObject formtypeOjbject = jsonArray.getJSONObject(i);
                    if(RuleTypeEnum.RULE_0.type.equals(formtypeOjbject.get("rulestype"))){
                        if(mainParam.containsKey(formtypeOjbject.get("rulesValue"))){
                            // A DATAMONTH rule whose rulesname is "账期无-" has its dashes removed.
                            // Any other business column is appended as stored.
                            if("DATAMONTH".equals(formtypeOjbject.get("rulesValue"))){
                                if("账期无-".equals(formtypeOjbject.get("rulesname"))){
                                    barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")).toString().replace("-",""));
                                }else{
                                    barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")));
                                }
                            }else{
                                barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")));
                            }
                        }else{
                            // A DATAYEAR rule whose key is missing from the row uses the first
                            // four characters of DATAMONTH. Other missing columns append nothing.
                            if("DATAYEAR".equals(formtypeOjbject.get("rulesValue"))){
                                barcode.append(mainParam.get("DATAMONTH").toString().substring(0,4));
                            }
                        }
                    }else if(RuleTypeEnum.RULE_1.type.equals(formtypeOjbject.get("rulestype"))){
                        barcode.append(formtypeOjbject.get("rulesValue"));
                    }else if("14".equals(formtypeOjbject.get("rulestype"))){
                        // The book row is looked up once per call and reused by later "14" rules.
                        // If the lookup finds nothing, nothing is appended, and the next "14" rule
                        // queries again.
                        if(bookInfo != null){
                            String columnValue = Convert.toReadStr(bookInfo.get(formtypeOjbject.get("rulesValue")));
                            barcode.append(columnValue);
                        }else{
                            StringBuilder sql = new StringBuilder("select * from tb_book_info where tabuuid in " +
                                            "(select book_uuid from tb_book_detail_info where form_uuid=:formUuid and buss_uuid = :bussUuid)");
                            Map<String,Object> bookParam= new HashMap<>();
                            bookParam.put("formUuid",formtypeinfo.getString("tabuuid"));
                            bookParam.put("bussUuid",bussId);
                            List<Map<String, Object>> bookInfos = baseNativeSqlRepository.querySqlMap(sql.toString(), bookParam);
                            if(bookInfos!=null && bookInfos.size()>0){
                                bookInfo =  bookInfos.get(0);
                                String columnValue = Convert.toReadStr(bookInfo.get(formtypeOjbject.get("rulesValue")));
                                barcode.append(columnValue);
                            }
                        }
                    }else if("15".equals(formtypeOjbject.get("rulestype"))){
                        if(bookFormInfo != null){
                            String columnValue = Convert.toReadStr(bookFormInfo.get(formtypeOjbject.get("rulesValue")));
                            barcode.append(columnValue);
                        }else{
                            biz=frameSiitFormClient.getBookFormList(formtypeinfo.getString("tabuuid"));
                            // A failed book-form lookup throws RuntimeException with the remote
                            // message, which aborts the caller's save.
                            if (!biz.isStatus()){
                                throw new RuntimeException(biz.getErrorMessage());
                            }else if(biz.getData()!= null) {
                                JSONArray bookForms = (JSONArray) JSON.parseArray(JSON.toJSONString(biz.getData()));
                                if(bookForms!=null && bookForms.size()>0){
                                    JSONObject bookFormTable=bookForms.getJSONObject(0);
                                    // The table name comes from the book form configuration and is
                                    // concatenated into the SQL. The form and business ids are
                                    // bound as parameters.
                                    StringBuilder sql = new StringBuilder("select * from "+bookFormTable.getString("tablename")+" where bookuuid in " +
                                            "(select book_uuid from tb_book_detail_info where form_uuid=:formUuid and buss_uuid = :bussUuid)");
                                    Map<String,Object> bookParam= new HashMap<>();
                                    bookParam.put("formUuid",formtypeinfo.getString("tabuuid"));
                                    bookParam.put("bussUuid",bussId);
                                    List<Map<String, Object>> bookInfos = baseNativeSqlRepository.querySqlMap(sql.toString(), bookParam);
                                    if(bookInfos!=null && bookInfos.size()>0){
                                        bookFormInfo = bookInfos.get(0);
                                        String columnValue = Convert.toReadStr(bookFormInfo.get(formtypeOjbject.get("rulesValue")));
                                        barcode.append(columnValue);
                                    }
                                }
                            }
                        }
                    }
                }
                    // Returned only when the rule list is non-empty; all other cases fall through
                    // to "".
                    return barcode.toString();
            }

        }
        return "";
    }

    /**
     * 保存img
     */
    @DataSource("siitarct")
    public void saveImageAndVersion(DataImagePO imagePO, DataVersionPO versionPO, PublicBarcodeDTO barcodeDTO, AttachmentUploadDTO uploadDTO, List<Map> barcodeBussList, String versionid,Integer fileIndex) throws Exception {
        // Archive-source variant used when saveBussAndAttachment updates an existing business row.
        // A new version only updates VERSIONUUID, with no counters. A non-zero fileIndex, taken
        // from a replaced same-name file, is reused; otherwise the index is the count plus one. A
        // null fileIndex throws on unboxing.
        bussSqlRepository.clear();
        if (null != versionPO) {
            dataVersionRepository.saveAndFlush(versionPO);
            //更新业务版本号
            Map<String, Object> updateMap = new HashMap<>();
            updateMap.put(BusinessConsts.FormBussTableColum.VERSIONUUID.getName(), versionPO.getTabuuid());
            Map<String, Object> whereMap = new HashMap<>();
            whereMap.put(BusinessConsts.FormBussTableColum.TABUUID.getName(), barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
            bussSqlRepository.updateBussInfoByBarcode(barcodeDTO, (Map) uploadDTO.getFormtype(), updateMap, whereMap);
        }
        //索引累加
        Integer index = 0;
        if(0 != fileIndex){
            imagePO.setAnnextypeFileIndex(fileIndex);
            index = fileIndex;
        }else {
            Integer countImage = dataImageRepository.countImageByVersionuuidAndAnnexcode(barcodeDTO.getDatamonth(), barcodeDTO.getDatayear(), versionid, uploadDTO.getAnnextypeCode());
            if (null == countImage) {
                countImage = 0;
            }
            imagePO.setAnnextypeFileIndex(countImage + 1);
            index = countImage + 1;
        }
        // When a rename format exists, the display name becomes format_index.ext and the old name
        // moves to oldFilename. Format "B1", index 3 and "scan.pdf" give "B1_3.pdf".
        String formatFileName = getFormatFileName(JSONObject.parseObject(JSON.toJSONString(uploadDTO.getFormtype())),barcodeBussList.get(0));
        if (!Convert.isNullOrEmpty(formatFileName)) {
            String oldFilename = imagePO.getAttname();
            String ext = oldFilename.substring(oldFilename.lastIndexOf(".")+1);
            if(index == null || index == 0){
                index = 1;
            }
            String newFilename = formatFileName+"_"+index+"."+ext;
            imagePO.setAttname(newFilename);
            imagePO.setOldFilename(oldFilename);
        }
        dataImageRepository.saveAndFlush(imagePO);

    }


    /**
     * 保存img
     */
    @DataSource("siitarct")
    public void saveImageAndVersion(DataImagePO imagePO,
                                    DataVersionPO versionPO,
                                    PublicBarcodeDTO barcodeDTO,
                                    AttachmentUploadDTO uploadDTO,
                                    String versionid,
                                    Integer fileIndex) throws Exception {
        // Archive-source variant for a business row that does not exist yet. It saves any new
        // version and the image with the same index rule, without updating business rows and
        // without renaming.
        bussSqlRepository.clear();
        if (null != versionPO) {
            dataVersionRepository.saveAndFlush(versionPO);
        }
        //索引累加
        if(0 != fileIndex){
            imagePO.setAnnextypeFileIndex(fileIndex);
        }else {
            Integer countImage = dataImageRepository.countImageByVersionuuidAndAnnexcode(barcodeDTO.getDatamonth(), barcodeDTO.getDatayear(), versionid, uploadDTO.getAnnextypeCode());
            if (null == countImage) {
                countImage = 0;
            }
            imagePO.setAnnextypeFileIndex(countImage + 1);
        }
        dataImageRepository.saveAndFlush(imagePO);

    }


    /**
     * 根据条码号查询业务信息
     */
    @DataSource("siitarct")
    public List<Map> findBussInfoByBarcode(PublicBarcodeDTO barcodeDTO, Map<String, String> formInfo) throws Exception {
        // Archive-source lookup by barcode. The raw Map cast only relabels the String map as an
        // Object map for the repository signature.
        return bussSqlRepository.findBussInfoByBarcode(barcodeDTO, (Map<String, Object>) (Map) formInfo);
    }

    /**
     * by查询业务信息
     */
    @DataSource("siitarct")
    public List<Map> findBussInfoBy(Map<String, String> forminfo, Map<String, Object> whereParam) throws Exception {
        // Archive-source lookup of business rows by arbitrary column values. saveBussAndAttachment
        // uses it with values parsed from file names.
        return bussSqlRepository.findBussInfoBy((Map<String, Object>) (Map) forminfo, whereParam);
    }


    /**
     * by查询业务信息
     */
    @DataSource("siitarct")
    public List<Map> findBussInfoBy(Map<String, String> forminfo, Map<String, Object> whereParam, List<String> colList, String labelUuid, List<String> tabuuids) throws Exception {
        // Adds a column list, a label uuid and a list of allowed row ids, which the front-end rule
        // matching in saveBussAndAttachment passes through.
        return bussSqlRepository.findBussInfoBy((Map<String, Object>) (Map) forminfo, whereParam, colList, labelUuid, tabuuids);
    }

    /**
     * 是否上传图片
     */
    @DataSource("siitarct")
    public Integer countAttachmentByVersionid(PublicBarcodeDTO barcodeDTO, String versionid, String filename) throws Exception {
        // Archive-source count of images with the given name in a version. Used by the same-name
        // duplicate checks.
        return dataImageRepository.countAttachmentByVersionid(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), versionid, filename);
    }

    /**
     * 根据版本号和文件名查询附件
     */
    @DataSource("siitarct")
    public DataImagePO findAttachmentByVersionid(PublicBarcodeDTO barcodeDTO, String versionid, String filename) throws Exception {
        return dataImageRepository.findAttachmentByVersionid(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), versionid, filename);
    }

    /**
     * 获取上传文件数量
     */
    @DataSource("siitarct")
    public Integer countAttachmentBy(PublicBarcodeDTO barcodeDTO, String versionid, String typeflag, String filename) throws Exception {
        // Archive-source count by version, typeflag and name. Used when the upload carries a
        // typeflag.
        return dataImageRepository.countAttachmentBy(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), versionid, typeflag, filename);
    }

    /**
     * 根据文件uuid查询图片
     */
    @DataSource("siitarct")
    public DataImagePO findImageByFileuuid(String fileuuid) throws Exception {
        // Archive-source lookup of an image by the fileuuid returned by the duplicate service.
        return dataImageRepository.findImageByFileuuid(fileuuid);
    }

    /**
     * 根据条码号修改业务表
     */
    @DataSource("siitarct")
    public int updateBussInfoByBarcode(PublicBarcodeDTO barcodeDTO, Map<String, String> formInfoMap, Map<String, Object> updateNameValueMap, Map<String, Object> whereNameValueMap) throws Exception {
        // Archive-source counterpart of the direct bussSqlRepository update. It returns the
        // repository's int result.
        return bussSqlRepository.updateBussInfoByBarcode(barcodeDTO, (Map) formInfoMap, updateNameValueMap, whereNameValueMap);
    }

    /**
     * 修改附件数量
     */
    @DataSource("siitarct")
    public void updateAttacountById(String versionid, PublicBarcodeDTO barcodeDTO) throws Exception {
        // Stores the image count of the version plus one as the attachment count, because callers
        // invoke it before the new image row exists. A count of 4 is stored as "5".
        Integer countImage = dataImageRepository.countImageByVersionuuid(barcodeDTO.getDatamonth(), barcodeDTO.getDatayear(), versionid);
        if (null == countImage) {
            countImage = 0;
        }
        dataVersionRepository.updateAttacountById(versionid, Convert.toReadStr(countImage + 1));
    }

    @DataSource("siitarct")
    public void saveVersionAndUpdateBuss(DataVersionPO versionPO, PublicBarcodeDTO barcodeDTO, AttachmentUploadDTO uploadDTO, List<Map> barcodeBussList) throws Exception {
        // Saves a version and points the first business row at it, without touching any counters.
        dataVersionRepository.saveAndFlush(versionPO);
        //更新业务版本号
        Map<String, Object> updateMap = new HashMap<>();
        updateMap.put(BusinessConsts.FormBussTableColum.VERSIONUUID.getName(), versionPO.getTabuuid());
        Map<String, Object> whereMap = new HashMap<>();
        whereMap.put(BusinessConsts.FormBussTableColum.TABUUID.getName(), barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
        bussSqlRepository.updateBussInfoByBarcode(barcodeDTO, (Map) uploadDTO.getFormtype(), updateMap, whereMap);
    }


    @DataSource("siitarct")
    public void saveDataImage(DataImagePO imagePO) throws Exception {
        dataImageRepository.saveAndFlush(imagePO);
    }

    @DataSource("siitarct")
    public List<DataImagePO> findAttachmentByBarcodeVersionToArct(PublicBarcodeDTO barcodeDTO, String versionid, String typeflag) throws Exception {
        // An empty typeflag lists every image for the barcode and version. Otherwise the list is
        // also filtered by typeflag.
        return Convert.isNullOrEmpty(typeflag)
                ? dataImageRepository.findAttachmentByBarcodeVersionAAndAnnexcode(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), barcodeDTO.getBarcode(), Convert.toReadStr(versionid))
                : dataImageRepository.findAttachmentByBarcodeVersionAAndAnnexcode(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), barcodeDTO.getBarcode(), Convert.toReadStr(versionid), Convert.toReadStr(typeflag));
    }


    public String getConvertPdfConfig() {
        // Scans every configuration entry for ckey IS_CONVERT_PDF and returns its trimmed cvalue.
        // It returns "" when the key is absent or the service returns no data.
        String config = "";
        BizOutput bizOutput = siitToolsClient.allConfig();
        if (bizOutput != null && bizOutput.getData() != null) {
            List<Map<String, Object>> allconfig = (List<Map<String, Object>>) bizOutput.getData();
            for (Map<String, Object> item : allconfig) {
                if (getString(item.get("ckey")).equals("IS_CONVERT_PDF")) {
                    config = getString(item.get("cvalue"));
                    break;
                }
            }
        }
        return config;
    }


    public void addXbrlFormData(JSONObject data, String formtypeuuid, String maintablelname, Map bussinfo, String configId, String isConfirmArchive) throws Exception {
        // First marks the business row with ISXBRL '1' and the given CONFIGID. Then, for each
        // table in the XBRL column map, it updates the main table or inserts child rows. Every
        // statement runs on the archive source, and for a confirmed row also on the default
        // source.
        StringBuffer sql = new StringBuffer();
        Map<String, Object> param = new HashMap<String, Object>();
        sql.append("UPDATE " + maintablelname + " SET ");
        sql.append(" ISXBRL ='1',");
        sql.append(" CONFIGID = :configId ");
        sql.append(" WHERE TABUUID = :tabuuid");
        param.put("configId", configId);
        param.put("tabuuid", Convert.toReadStr(bussinfo.get("TABUUID")));
        if ("1".equals(isConfirmArchive)) {
            getProxy().updateToArct(sql.toString(), param);//执行归档sql
            baseNativeSqlRepository.executeSql(sql.toString(), param);
        } else {
            getProxy().updateToArct(sql.toString(), param);//执行归档sql
        }
        Map<String, Map<String, String>> xbrlcolumn = getXbrlColumnMap(formtypeuuid, maintablelname);
        for (String tableName : xbrlcolumn.keySet()) {
            sql.setLength(0);
            param.clear();
            StringBuffer zd = new StringBuffer();
            Map<String, String> column = xbrlcolumn.get(tableName);
            // For the main table, nested objects and arrays are flattened by parseObject into leaf
            // objects. Their keys, or plain string values at the top level, become SET pairs. The
            // trailing comma is removed by turning ",WHERE" into " WHERE". Example:
            // {InvoiceNo:"7"} with map InvoiceNo to INVNO gives "UPDATE T SET INVNO = :InvoiceNo
            // WHERE TABUUID = :tabuuid".
            if (Objects.equals(tableName, maintablelname)) {//主表
                sql.append("UPDATE " + tableName + " SET ");
                boolean isUpdate = false;
                for (String c : column.keySet()) {
                    if (data.get(c) instanceof JSONObject || data.get(c) instanceof JSONArray) {
                        JSONArray array = new JSONArray();
                        if (data.get(c) instanceof JSONObject) {
                            parseObject(data.getJSONObject(Convert.toReadStr(c)), array);
                        } else if (data.get(c) instanceof JSONArray) {
                            JSONArray aa = data.getJSONArray(Convert.toReadStr(c));
                            for (int i = 0; i < aa.size(); i++) {
                                parseObject(aa.getJSONObject(i), array);
                            }
                        }
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject col = array.getJSONObject(i);
                            for (Object colString : col.keySet()) {
                                if (column.containsKey(colString)) {
                                    sql.append(column.get(colString) + " = :" + colString + ",");
                                    param.put(colString.toString(), col.getString(Convert.toReadStr(colString)));
                                    isUpdate = true;
                                }
                            }
                        }
                    } else if (data.get(c) instanceof String) {
                        if (column.containsKey(c)) {
                            sql.append(column.get(c) + " = :" + c + ",");
                            param.put(c, data.getString(c));
                            isUpdate = true;
                        }
                    }
                }
                // Nothing is executed when no data key matched a mapped column, so a SET clause is
                // never left empty.
                if (isUpdate) {
                    sql.append("WHERE TABUUID = :tabuuid");
                    param.put("tabuuid", Convert.toReadStr(bussinfo.get("TABUUID")));
                    if ("1".equals(isConfirmArchive)) {
                        getProxy().updateToArct(sql.toString().replace(",WHERE", " WHERE"), param);//执行归档sql
                        baseNativeSqlRepository.executeSql(sql.toString().replace(",WHERE", " WHERE"), param);
                    } else {
                        getProxy().updateToArct(sql.toString().replace(",WHERE", " WHERE"), param);//执行归档sql
                    }
                }
            } else {
                // For a child table, every array in the data is walked. Each element becomes an
                // INSERT with a new TABUUID and its non-empty mapped fields, bound under the
                // column names, plus PRIMARYUUID, DATAYEAR and DATAMONTH from the business row.
                // Elements with no mapped field are skipped.
                for (Object c : data.keySet()) {
                    if (data.get(c) instanceof JSONArray) {
                        JSONArray dataArray = data.getJSONArray(c.toString());
                        for (int i = 0; i < dataArray.size(); i++) {
                            JSONObject js = dataArray.getJSONObject(i);
                            sql.setLength(0);
                            zd.setLength(0);
                            param.clear();
                            sql.append("INSERT INTO " + tableName + "(TABUUID,");
                            zd.append(" VALUES(");
                            zd.append(":ID,");
                            param.put("ID", Convert.getUUID());
                            boolean flag = false;
                            for (String co : column.keySet()) {
                                if (js.containsKey(co) && !Convert.isNullOrEmpty(js.getString(co))) {
                                    sql.append("" + column.get(co) + ",");
                                    zd.append(" :" + column.get(co) + ", ");
                                    param.put(column.get(co), js.getString(co.toString()));
                                    flag = true;
                                }
                            }
                            if (flag) {
                                sql.append("PRIMARYUUID,DATAYEAR,DATAMONTH)");
                                zd.append(":PRIMARYUUID,:DATAYEAR,:DATAMONTH)");
                                param.put("PRIMARYUUID", Convert.toReadStr(bussinfo.get("TABUUID")));
                                param.put("DATAYEAR", Convert.toReadStr(bussinfo.get("DATAYEAR")));
                                param.put("DATAMONTH", Convert.toReadStr(bussinfo.get("DATAMONTH")));
                                if ("1".equals(isConfirmArchive)) {
                                    getProxy().updateToArct(sql.toString() + zd.toString(), param);//执行归档sql
                                    baseNativeSqlRepository.executeSql(sql.toString() + zd.toString(), param);
                                } else {
                                    getProxy().updateToArct(sql.toString() + zd.toString(), param);//执行归档sql
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects leaf objects into array. Keys are visited in the object's iteration order. The
     * first String value adds the whole object once and stops the scan; objects and arrays met
     * before it are searched recursively. So {inner:{x:"1"}, b:"2"} yields inner and then the
     * outer object when inner is visited first, but only the outer object when b comes first.
     */
    public static void parseObject(JSONObject object, JSONArray array) {
        JSONObject obj = null;
        for (String key : object.keySet()) {
            if (object.get(key) instanceof String) {
                obj = object;
                array.add(obj);
                break;
            } else if (object.get(key) instanceof JSONObject) {
                parseObject(object.getJSONObject(key), array);
            } else if (object.get(key) instanceof JSONArray) {
                JSONArray array1 = object.getJSONArray(key);
                for (int i = 0; i < array1.size(); i++) {
                    parseObject(array1.getJSONObject(i), array);
                }
            }
        }
    }

    public Map<String, Map<String, String>> getXbrlColumnMap(String formtypeuuid, String tableName) throws Exception {
        // Builds a map from table name to (XBRL node to column name). Child forms come first, each
        // with its own columns, and then the main form's columns. Only columns with isxbrl "1"
        // count. A node list such as "A;B" maps both A and B to the same column. Tables with no
        // mapped column are left out, and any failed remote call throws RuntimeException.
        Map<String, Map<String, String>> map = new HashMap<>();
        Map<String, String> columnMap = new HashMap<>();
        // 查询子表xbrl配置信息
        BizOutput childBiz = siitServiceServiceClient.queryChildFormList(formtypeuuid);
        if (!childBiz.isStatus()) {
            throw new RuntimeException("查询该单据对应表单的所有子表单的XBRL映射异常");
        }
        if (!Convert.isNullOrEmpty(childBiz.getData())) {
            JSONArray childForms = JSONArray.parseArray(JSON.toJSONString(childBiz.getData()));
            for (int i = 0; i < childForms.size(); i++) {
                columnMap = new HashMap<>();
                JSONObject childForm = childForms.getJSONObject(i);
                String childtablename = childForm.getString("tablename");
                childBiz = siitServiceServiceClient.queryChildFormColumnList(childForm.getString("childformuuid"));
                if (!childBiz.isStatus()) {
                    throw new RuntimeException("查询该单据对应表单的所有子表单的XBRL映射异常");
                }
                if (!Convert.isNullOrEmpty(childBiz.getData())) {
                    JSONArray childCOls = JSONArray.parseArray(JSON.toJSONString(childBiz.getData()));
                    for (int q = 0; q < childCOls.size(); q++) {
                        JSONObject childCOl = childCOls.getJSONObject(q);
                        if ("1".equals(childCOl.getString("isxbrl"))) {
                            String xbrlnode = childCOl.getString("xbrlxmlnode");
                            if (xbrlnode.contains(";")) {
                                String[] xbrlnodes = xbrlnode.split(";");
                                for (int j = 0; j < xbrlnodes.length; j++) {
                                    columnMap.put(xbrlnodes[j], childCOl.getString("columnname"));
                                }
                            } else {
                                columnMap.put(xbrlnode, childCOl.getString("columnname"));
                            }
                        }
                    }
                    if (columnMap.size() > 0) {
                        map.put(childtablename, columnMap);
                    }
                }
            }
        }
        // 查询主表xbrl配置信息
        PageView<JSONObject> page = new PageView<>();
        // Only the first page of 1000 main-form columns is read.
        page.setPageSize(1000);
        page.setCurrPage(1);
        JSONObject model = new JSONObject();
        model.put("formtypeuuid", formtypeuuid);
        page.setModel(model);
        BizOutput mainBiz = siitServiceServiceClient.queryMainColumnList(page);
        if (!mainBiz.isStatus()) {
            throw new RuntimeException("查询该单据对应表单的XBRL映射异常");
        }
        if (!Convert.isNullOrEmpty(mainBiz.getData())) {
            columnMap = new HashMap<>();
            JSONObject data = JSONObject.parseObject(JSON.toJSONString(mainBiz.getData()));
            JSONArray mainCols = data.getJSONArray("items");
            for (int i = 0; i < mainCols.size(); i++) {
                JSONObject mainCol = mainCols.getJSONObject(i);
                if ("1".equals(mainCol.getString("isxbrl"))) {
                    String xbrlnode = mainCol.getString("xbrlxmlnode");
                    if (xbrlnode.contains(";")) {
                        String[] xbrlnodes = xbrlnode.split(";");
                        for (int j = 0; j < xbrlnodes.length; j++) {
                            columnMap.put(xbrlnodes[j], mainCol.getString("columnname"));
                        }
                    } else {
                        columnMap.put(xbrlnode, mainCol.getString("columnname"));
                    }
                }
            }
            if (columnMap.size() > 0) {
                map.put(tableName, columnMap);
            }
        }
        return map;
    }

    private static String getString(Object val) {
        // Null, empty or blank values become ""; anything else is trimmed text.
        String result = "";
        if (val != null && !"".equals(val.toString().trim())) {
            result = val.toString().trim();
        }
        return result;
    }

    private BizOutput verifyAttachmentUploadDTO(AttachmentUploadDTO uploadDTO) {
        // Checks the required fields in a fixed order and returns FRAME_FILEUPLOAD_00002 naming
        // the first one missing. An untouched BizOutput is what callers treat as success.
        BizOutput bizout = new BizOutput();
        if (Convert.isNullOrEmpty(uploadDTO)) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "uploadDTO");
            return bizout;
        }
        if (Convert.isNullOrEmpty(uploadDTO.getFilename())) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "filename");
            return bizout;
        }
        if (Convert.isNullOrEmpty(uploadDTO.getFilebyte())) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "filebyte");
            return bizout;
        }
        if (Convert.isNullOrEmpty(uploadDTO.getUseraccount())) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "useraccount");
            return bizout;
        }
        if (Convert.isNullOrEmpty(uploadDTO.getPublicBarcode())) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "publicbarcode");
            return bizout;
        }
        if (Convert.isNullOrEmpty(uploadDTO.getBusstypes())) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "busstypes");
            return bizout;
        }
        if (Convert.isNullOrEmpty(uploadDTO.getFormtype())) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "formtype");
            return bizout;
        }
        // 当isocr为1时，对文件类型校验
        if ("1".equals(uploadDTO.getIsocr())) {
            String filename = uploadDTO.getFilename().toUpperCase();
            if (!filename.endsWith(".PDF") && !filename.endsWith(".OFD")) {
                bizout.setErrorCode("FRAME_FILEUPLOADDZFP_00001", "busstypes");
                return bizout;
            }
        }
        return bizout;
    }

    /**
     * 保存上传附件信息
     *
     * @param originalFilename
     * @param filemd5
     * @param filesize
     * @param savepath
     * @param fileserviceid
     * @param typeflag
     * @param useraccount
     * @param barcodeInfo      条码信息
     * @param formInfo         表单信息
     * @return
     * @throws Exception
     */
    public BizOutput saveAttachmentByBarcode(String originalFilename, String filemd5, String filesize, String savepath, String fileserviceid, String typeflag, String useraccount, Map<String, String> barcodeInfo, Map<String, String> formInfo, List<Map<String, String>> busstypeList) throws Exception {
        // Registers a file that has already been stored: the caller supplies its path, MD5, size
        // and server id, and nothing is uploaded. It validates the inputs, finds the business row,
        // creates a version on the default source when none exists, and writes the business-type
        // rows and the image row.
        BizOutput bizout = new BizOutput();

        logger.debug(String.format("[进入附件上传Service] >>> filename：%s, size: %s, typeflag: %s", originalFilename, filesize, typeflag));

        if (Convert.isNullOrEmpty(originalFilename)) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "originalFilename");
            return bizout;
        }

        if (Convert.isNullOrEmpty(typeflag)) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "typeflag");
            return bizout;
        }
        if (Convert.isNullOrEmpty(useraccount)) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "useraccount");
            return bizout;
        }

        if (Convert.isNullOrEmpty(barcodeInfo)) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "barcodeInfo");
            return bizout;
        }
        if (Convert.isNullOrEmpty(busstypeList)) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "busstypeList");
            return bizout;
        }
        if (Convert.isNullOrEmpty(formInfo)) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "formInfo");
            return bizout;
        }

        PublicBarcodeDTO barcodeDTO = JSONObject.toJavaObject((JSON) JSONObject.toJSON(barcodeInfo), PublicBarcodeDTO.class);

        // 根据条码对应表单的存储方式查询
        List<Map> barcodeBussList = null;
        if ("0".equals(formInfo.get("isConfirmArchive"))) {
            // 查询未确定归档表版本ID
            barcodeBussList = bussSqlRepository.findBussInfoByBarcode(barcodeDTO, (Map<String, Object>) (Map) formInfo);
        } else {
            // 查询已确定归档表Data_Version表版本ID
            barcodeBussList = getProxy().findBussInfoByBarcode(barcodeDTO, formInfo);
        }
        String versionid = null;
        // A new version is created when no row was found or the row has no VERSIONUUID. Its
        // bussid, createuser and username stay empty.
        if (barcodeBussList == null || barcodeBussList.size() == 0 || Convert.isNullOrEmpty(barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.VERSIONUUID.getName()))) {
            logger.debug("##开始保存Data_version表##");
            DataVersionPO versionPO = new DataVersionPO();
            versionPO.setTabuuid(UUID.randomUUID().toString());
            versionPO.setBussid(Convert.toReadStr(""));
            versionPO.setDatayear(barcodeDTO.getDatayear());
            versionPO.setDatamonth(barcodeDTO.getDatamonth());
            versionPO.setFormuuid(barcodeDTO.getFormtypeuuid());
            versionPO.setBarcode(barcodeDTO.getBarcode());
            versionPO.setCreatedate(new Date());
            versionPO.setScantime(new Date());
            versionPO.setCreateuser("");
            versionPO.setUsername("");
            versionPO.setTaskid("");
            versionPO.setRemark("");
            dataVersionRepository.saveAndFlush(versionPO);
            logger.debug("##data_version表保存完毕##");
            versionid = versionPO.getTabuuid();
        } else {
            versionid = Convert.toReadStr(barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.VERSIONUUID.getName()));
        }
        // The row-level flag chooses where the image row is written.
        String isConfirmArchive = Convert.toReadStr(barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.IS_CONFIRM_ARCHIVE.getName()));

        for (Map buss : busstypeList) {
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

        DataImagePO imagePO = new DataImagePO();
        imagePO.setTabuuid(UUID.randomUUID().toString());
        imagePO.setBarcode(barcodeDTO.getBarcode());
        imagePO.setDatamonth(barcodeDTO.getDatamonth());
        imagePO.setDatayear(barcodeDTO.getDatayear());
        imagePO.setVersionuuid(versionid);
        imagePO.setFileserveruuid(fileserviceid);
        imagePO.setSavepath(savepath);
        imagePO.setFilename(originalFilename);
        imagePO.setAttname(originalFilename);
        imagePO.setFilemd5(filemd5);
        imagePO.setImagesize(filesize);
        imagePO.setOperator(useraccount);
        imagePO.setTypeflag(typeflag);
        imagePO.setFilenum("");
        imagePO.setFileremark(Convert.toReadStr(""));
        imagePO.setDatasource(BusinessConsts.ImageDataSource.UPLOAD.getCode().toString());
        imagePO.setCreatetime(new Date());
        imagePO.setImageindex(null); // Imageindex
        imagePO.setLangle("0");
        imagePO.setImageh(Convert.toReadStr("")); // Imageh
        imagePO.setImagew(Convert.toReadStr("")); // ImageW
        imagePO.setPagecount("1");
        imagePO.setUploadop(Convert.toReadStr("1"));
        imagePO.setNkfj("1");
        imagePO.setPenuuid("");
        imagePO.setRolelevel(3);
        imagePO.setStatus("1");
        imagePO.setSystemsource("GX-UPLOAD");
        imagePO.setIsencryp("0");
        // A confirmed row saves the image on the default source and, after a flush and clear,
        // again on the archive source. Any other row saves only on the archive source.
        if ("1".equals(isConfirmArchive)) {
            dataImageRepository.saveAndFlush(imagePO);
            bussSqlRepository.flush();
            bussSqlRepository.clear();
            getProxy().saveDataImage(imagePO);
        } else {
            bussSqlRepository.flush();
            bussSqlRepository.clear();
            getProxy().saveDataImage(imagePO);
        }
        return bizout;
    }

    /**
     * 将附件状态更新为失败
     *
     * @param imageids 附件主表ID记录
     * @param formUuid 表单ID
     * @return
     * @throws Exception
     */
    public BizOutput updateAttachmentStatusToFail(String[] imageids, String formUuid) throws Exception {
        // Moves images to the recycle bin and deletes them, then lowers the business counters. A
        // null id array returns FRAME_FILEUPLOAD_00002, and an empty one returns success without
        // doing anything.
        BizOutput bizout = new BizOutput();
        LoginVo user = UserTools.getUser();
        if (Convert.isNullOrEmpty(imageids)) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "imageids");
            return bizout;
        }
        if (imageids.length == 0) {
            bizout.setStatus(true);
            return bizout;
        }
        // 查询表单存储方式
        String isConfirmArchive = "0";
        // The form's isConfirmArchive flag picks the data source. Without a formUuid it stays "0",
        // meaning the default source. A failed form lookup is returned as is.
        if (null != formUuid && !"".equals(formUuid)) {
            bizout = frameSiitFormClient.queryFormType(formUuid);
            if (!bizout.isStatus()) {
                return bizout;
            }
            Map<String, String> formInfo = (Map<String, String>) bizout.getData();
            isConfirmArchive = formInfo.get("isConfirmArchive");
        }
        // bizout is the form lookup's response when a formUuid was given, so its data is part of
        // what the caller gets back on success.
        bizout = updateImageStatusToFail(imageids, bizout, user, isConfirmArchive);
        return bizout;
    }

    // 以下方法在siitarct数据源上执行
    @DataSource("siitarct")
    public BizOutput updateImageStatusToFailArct(String[] imageids, BizOutput bizout, LoginVo user) throws Exception {
        // Passes null as the flag. Only "0" selects the default source in updateImageStatusToFail,
        // so every lookup there goes to the archive source.
        return updateImageStatusToFail(imageids, bizout, user, null);
    }

    @DataSource("siitarct")
    public List<Map<String, Object>> querySqlMapArct(String sql, Map<String, Object> param) throws Exception {
        return baseNativeSqlRepository.querySqlMap(sql, param);
    }

    @DataSource("siitarct")
    public DataVersionPO findVersionByBarcodeArct(String datayear, String datamonth, String barcode) throws Exception {
        return dataVersionRepository.findVersionByBarcode(datayear, datamonth, barcode);
    }

    @DataSource("siitarct")
    public void executeSqlArct(String sql, Map<String, Object> param) throws Exception {
        baseNativeSqlRepository.executeSql(sql, param);
    }

    @DataSource("siitarct")
    public void deleteByFilemd5AndBarcodeArct(String fileMd5, String barcode) throws Exception {
        dataImageCheckRepository.deleteByFilemd5AndBarcode(fileMd5, barcode);
    }

	@DataSource("siitarct")
	public void updateToArct(String sql,Map param) throws Exception{
		baseNativeSqlRepository.executeSql(sql,param);
	}

	/**
	 * The first image decides the version, form and business row for the whole batch, so every id
	 * is expected to belong to the same business row. Each image gets a recycle-bin header, a
	 * stored INSERT for restore, display rows and a delete. The counters are adjusted once at the
	 * end.
	 */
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
		// A missing or failed form lookup, or a failed recycle-column lookup, returns
		// FRAME_FrameControlLovApi_00003 before anything is deleted.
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
			// The business row is read by the version's bussid from the form's table, whose name
			// is concatenated into the SQL. The first returned row is used without a size check.
			dataMa = baseNativeSqlRepository.querySqlMap("select * FROM "+formtypeinfo.getString("tablename")+" WHERE TABUUID=:TABUUID", sqlparam);
		}else {
			dataMa = getProxy().querySqlMapArct("select * FROM "+formtypeinfo.getString("tablename")+" WHERE TABUUID=:TABUUID", sqlparam);
		}
		JSONObject model = JSON.parseObject(JSON.toJSONString(dataMa.get(0)));

		// The row's own archive flag is copied onto each stored restore record.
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

			// Pages are summed over the deleted images. A PDF is counted by file type,
			// case-insensitive.
			delPageCount += com.nornenix.wfw.frame.utils.Convert.toInteger(imageObj.getPagecount());
			if (imageObj.getFiletype() != null && "PDF".equals(imageObj.getFiletype().toUpperCase())) {
				delPdfCount++;
			}
			recyclebinPO = new DataRecyclebinPO();
			recyclebinPO.setBussuuid(dataVersionPO.getBussid());
			recyclebinPO.setCreatetime(new Date());
			recyclebinPO.setFormuuid(dataVersionPO.getFormuuid());
			recyclebinPO.setShowname(imageObj.getFilename());
			recyclebinPO.setDeltype("1");
			recyclebinPO.setTabuuid(imageObj.getTabuuid());
			recyclebinPO.setUseruuid(user.getUserkey());

			// The recycle-bin rows are written with baseNativeSqlRepository directly, on whichever
			// source is current for this call.
			baseNativeSqlRepository.saveAndFlush(recyclebinPO);

			sqlparam.clear();
			// generateInsertSql is given the just-cleared sqlparam and the full DATA_IMAGE row.
			// The params are serialised with WriteMapNullValue so keys with null values stay in
			// the JSON. The same SQL and params are stored as both the insert and the update
			// statement.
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

			// For flag "0" the image row is deleted on the default and the archive source, and the
			// check row on the default source. Otherwise every delete goes through archive-source
			// methods.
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

		// Counters are floored at zero. An old IMAGECOUNT of 5 with 2 deleted gives 3, while an
		// old count of 2 with 2 deleted also gives 0 because the subtraction applies only when old
		// is greater.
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
		// IMAGECOUNT and PAGECOUNT are bound as strings, PDFCOUNT as an int.
		valuemap.put("IMAGECOUNT", IMAGECOUNT + "");
		valuemap.put("PAGECOUNT", PAGECOUNT + "");
		valuemap.put("PDFCOUNT", PDFCOUNT);
		valuemap.put("TABUUID", model.getString("TABUUID"));

		if("0".equals(isConfirmArchive)) {
			baseNativeSqlRepository.executeSql(uplsql.toString(), valuemap);
		}else {
			getProxy().executeSqlArct(uplsql.toString(), valuemap);
		}

		return bizout;
	}

	private void saveColRecycelBinAlt(JSONArray recycleCol, String recyclyuuid, String barcode, JSONObject model,
			String firstShowname, String formname, String createdate) throws Exception {
		// Writes the display rows of a recycle-bin entry with increasing showindex: SHOWNAME,
		// FORMNAME, the configured columns, BARCODE when no configured column is named BARCODE,
		// then CREATETIME. Two configured columns without BARCODE give indexes 0 to 5.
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
				// The configured-column comparison ignores case, so a "barcode" column also
				// suppresses the extra BARCODE row.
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


	/**
	 * Lists the attachments of the barcode's current version with preview URLs, plus the row's
	 * SCANSTATUS. The versionid argument is replaced by the business row's VERSIONUUID. No
	 * business row returns an empty BizOutput.
	 */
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
		// Confirmed rows are read on the default source, others on the archive source; the archive
		// path passes typeflag through Convert.toReadStr, so null becomes "".
		if("1".equals(isConfirmArchive)){
			imagePOS = com.nornenix.wfw.frame.utils.Convert.isNullOrEmpty(typeflag)
					? dataImageRepository.findAttachmentByBarcodeVersionAAndAnnexcode(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), barcodeDTO.getBarcode(), com.nornenix.wfw.frame.utils.Convert.toReadStr(versionid))
					: dataImageRepository.findAttachmentByBarcodeVersionAAndAnnexcode(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), barcodeDTO.getBarcode(), com.nornenix.wfw.frame.utils.Convert.toReadStr(versionid),com.nornenix.wfw.frame.utils.Convert.toReadStr(typeflag));
		}else{
			imagePOS = getProxy().findAttachmentByBarcodeVersionToArct(barcodeDTO,versionid,com.nornenix.wfw.frame.utils.Convert.toReadStr(typeflag));
		}


		// File server details are cached per call by server uuid, so each server is fetched at
		// most once.
		Map fileServerMap = new HashMap();
		List<ImageReviewImageVO> imgVos = new ArrayList<>();
		if (imagePOS != null && !imagePOS.isEmpty()) {

			for(DataImagePO imagePO : imagePOS){
				//从文件服务器中，通过uuid获取文件的服务器信息
				BaseFileserverVO fileserverVO = (BaseFileserverVO) fileServerMap.get(imagePO.getFileserveruuid());
				if(fileserverVO == null){
					// bizout is reassigned to the lookup response. A failure returns
					// FRAME_FILEUPLOAD_00001 at once, abandoning the list built so far.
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
				// For a stored .ofd path the display name gets the ofd extension and iszh "1" is
				// passed to the URL builder. "a.pdf" with an OFD path becomes "a.ofd".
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
				// The client always receives a status object, empty when no status row exists.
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

	/**
	 * Replaces or adds an extension. "a.pdf" becomes "a.ofd", "a" becomes "a.ofd", ".cfg" becomes
	 * ".cfg.ofd" because a dot at index 0 is not treated as a separator, and null input returns
	 * null.
	 */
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

	/**
	 * Writes imageCount, the number of images in the current version with that annexTypeCode, into
	 * each map of the caller's list. Nothing changes when no business row matches.
	 */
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

		// Confirmed rows are counted on the default source, others through the archive-source
		// wrapper. A null count is stored as "0".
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

    /**
     * 查询归档库指定版本的图像数量
     *
     * @param datamonth
     * @param datayear
     * @param versionid
     * @param typeCode
     * @return
     */
    @DataSource("siitarct")
    public Integer countImageByVersionuuidAndAnnexcodeToArct(String datamonth, String datayear, String versionid, String typeCode) throws Exception {
        // Archive-source count of images for a version and annex type.
        return dataImageRepository.countImageByVersionuuidAndAnnexcode(datamonth, datayear, versionid, typeCode);
    }

    /**
     * 通过imageuuids获取归档库中的图片对象
     *
     * @param tabuuids
     * @param datamonth
     * @return
     * @throws Exception
     */
    @DataSource("siitarct")
    public List<DataImagePO> findImageListByImageuuidsToArct(String[] tabuuids, String datamonth) throws Exception {
        // Archive-source lookup of images by ids within one data month.
        return dataImageRepository.findImageListByImageuuids(tabuuids, datamonth);
    }

    /**
     * 上传 - 下载ZIP文件服务
     *
     * @param params
     * @param outputStream
     * @param request
     * @return
     */
    public BizOutput outZipFileByteByImages(JSONObject params, OutputStream outputStream, HttpServletRequest request) throws Exception {
        // Streams a ZIP of the requested images into outputStream. Each entry needs imageuuid and
        // datamonth. Downloads run asynchronously with a watermark built from the caller's remote
        // host and account, and clashing entry names are renamed.
        BizOutput bizout = new BizOutput();
        JSONArray images = params.getJSONArray("images");
        if (null == images || 0 == images.size()) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "images");
            return bizout;
        }

        // Ids are grouped by month so there is one archive query per month. [(id1,m1), (id2,m1),
        // (id3,m2)] gives {m1:[id1,id2], m2:[id3]} and two queries.
        Map<String, List<String>> idGroup = new HashMap<>();
        for (int i = 0; i < images.size(); i++) {
            JSONObject img = images.getJSONObject(i);
            if (!img.containsKey("imageuuid")) {
                bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "imageuuid");
                return bizout;
            }
            if (!img.containsKey("datamonth")) {
                bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "datamonth");
                return bizout;
            }
            String id = img.getString("imageuuid"), datamonth = img.getString("datamonth");
            List<String> idlist = idGroup.containsKey(datamonth) ? idGroup.get(datamonth) : new ArrayList<>();
            idlist.add(id);
            idGroup.put(datamonth, idlist);
        }
        if (bizout.isStatus()) {
            /**
             * 图片集合
             */
            List<DataImagePO> imageList = new ArrayList<>(idGroup.size());
            for (Map.Entry<String, List<String>> entry : idGroup.entrySet()) {
                imageList.addAll(getProxy().findImageListByImageuuidsToArct(entry.getValue().toArray(new String[0]), entry.getKey()));
            }
            // None of the requested images exists, so nothing is written to the stream.
            if (null == imageList || imageList.isEmpty()) {
                bizout.setErrorCode("FRAME_FILEUPLOAD_IMGNOEXIST", "all");
                return bizout;
            }
            /**
             * 文件服务器信息缓存
             */
            Map<String, BaseFileserverVO> fileserverVOCache = new HashMap<>();
            /**
             * 异步队列
             */
            List<Future> futureList = new ArrayList<>(images.size());

            for (DataImagePO imagePO : imageList) {
                if (null == imagePO) {
                    bizout.setErrorCode("FRAME_FILEUPLOAD_IMGNOEXIST");
                    return bizout;
                }
                /**
                 * 文件服务器信息
                 */
                BaseFileserverVO fileserverVO = null;

                // File server details are cached by uuid within this call.
                if (fileserverVOCache.containsKey(imagePO.getFileserveruuid())) {
                    fileserverVO = fileserverVOCache.get(imagePO.getFileserveruuid());
                } else {
                    // A failed server lookup returns before any ZIP data is written, so no partial
                    // archive is produced.
                    bizout = authClient.findFileServerByUUID(imagePO.getFileserveruuid());
                    if (!bizout.isStatus()) {
                        return bizout;
                    } else {
                        fileserverVO = ((JSONObject) JSONObject.toJSON(bizout.getData())).toJavaObject(BaseFileserverVO.class);
                        fileserverVOCache.put(fileserverVO.getTabuuid(), fileserverVO);
                    }
                }
                String savepath = "";
                String filename = "";
                // A stored pre-conversion file is preferred. The entry keeps the display base name
                // with the old extension, so "report.pdf" with an old path ending ".docx" becomes
                // "report.docx".
                if (!"".equals(Convert.toReadStr(imagePO.getOldsavepath()))) {//如果有旧图，优先取旧图
                    savepath = imagePO.getOldsavepath();
                    filename = imagePO.getFilename().substring(0, imagePO.getFilename().lastIndexOf(".")) + imagePO.getOldsavepath().substring(imagePO.getOldsavepath().lastIndexOf("."));
                } else {
                    savepath = imagePO.getSavepath();
                    filename = imagePO.getFilename();
                }
                String downURL = ImageReviewService.getImageReviewUrlNew(fileserverVO, savepath, imagePO.getIsencryp());
                // The download is requested with a watermark whose text is the client's remote
                // host followed by the account.
                downURL = downURL + "&hasWater=1&waterMarkContent=" + request.getRemoteHost() + params.getString("useraccount");
                //调用接口获取水印配置
                String[] waterKey = new String[]{"WATER_FONTSIZE", "WATER_COLOR", "WATER_DEGREE", "WATER_ALPHA", "WATER_DEFAULT"};
                // Five watermark settings are fetched for every image. When present, the first
                // entry's cvalue is appended, for example "&WATER_ALPHA=<cvalue>".
                for (int i = 0; i < waterKey.length; i++) {
                    JSONObject param = new JSONObject();
                    param.put("vkey", waterKey[i]);
                    BizOutput biz = siitToolsClient.findConfig(param);
                    if (biz.isStatus() && biz.getData() != null) {
                        JSONArray obj = JSON.parseArray(JSON.toJSONString(biz.getData()));
                        if (obj != null && obj.size() > 0) {
                            downURL = downURL + "&" + waterKey[i] + "=" + obj.getJSONObject(0).getString("cvalue");
                        }
                    }
                }

                // Every download is started before any entry is written, so the fetches run in
                // parallel on the task executor.
                Future<BizOutput> future = asyncTask.asyncHttpGetFile(filename, downURL);
                futureList.add(future);
            }

            logger.debug("##开始生成Zip文件");

            Map<String, Integer> names = new HashMap<>();
            ZipOutputStream zos = null;
            try {
                zos = new ZipOutputStream(outputStream);
                Iterator<Future> iterator = futureList.iterator();
                // Futures are read in submission order and get() blocks for each one. After the
                // first failed download, bizout holds that failure and every later future is
                // cancelled. Written entries are removed from the list. Closing the
                // ZipOutputStream also closes outputStream.
                while (iterator.hasNext()) {
                    Future<BizOutput> future = iterator.next();
                    if (!bizout.isStatus()) {
                        //上一个对象状态不正常
                        future.cancel(true);
                    } else {
                        BizOutput res = future.get();
                        if (!res.isStatus()) {
                            //当前获取文件对象状态不正常
                            bizout = res;
                        } else {
                            DownloadFileVO fileVO = (DownloadFileVO) res.getData();
                            //ZIP 文件名称重复处理（同一批次的同名文件）
                            String oldname = fileVO.getFilename();

                            // The first use of a name is kept, and later ones get a counter. Three
                            // "a.pdf" entries become "a.pdf", "a(1).pdf" and "a(2).pdf".
                            if (names.containsKey(oldname)) {
                                String newname = loopGetUnDuplicateName(oldname, names);
                                fileVO.setFilename(newname);
                            } else {
                                names.put(oldname, 1);
                            }

                            zos.putNextEntry(new ZipEntry(fileVO.getFilename()));
                            zos.write(fileVO.getFilebytes());
                            zos.closeEntry();
                            fileVO = null;
                            //清除当前值
                            iterator.remove();
                        }
                    }

                }
            } finally {
                if (zos != null) {
                    zos.close();
                }
            }
        }
        return bizout;
    }

    /**
     * 异步方法 - 上传 - 下载附件
     *
     * @param imageid
     * @param datamonth
     * @return
     */
    @Async("serviceHandleExecutor")
    public Future<BizOutput> downloadAttachmentTask(String imageid, String datamonth) throws Exception {

        // Runs on the serviceHandleExecutor pool only when called through the Spring proxy. It
        // validates the ids, loads the image on the default source, resolves its file server and
        // downloads the file. Each outcome is wrapped in an already completed AsyncResult.
        BizOutput bizout = new BizOutput();
        if (Convert.isNullOrEmpty(imageid)) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "imageid");
            return new AsyncResult<>(bizout);
        }
        if (Convert.isNullOrEmpty(datamonth)) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_00002", "datamonth");
            return new AsyncResult<>(bizout);
        }

        DataImagePO imagePO = dataImageRepository.findOneImageByImageuuid(imageid, datamonth);
        if (imagePO == null) {
            bizout.setErrorCode("FRAME_FILEUPLOAD_IMGNOEXIST");
            return new AsyncResult<>(bizout);
        }

        bizout = authClient.findFileServerByUUID(imagePO.getFileserveruuid());

        if (!bizout.isStatus()) {
            return new AsyncResult<>(bizout);
        }

        BaseFileserverVO fileserverVO = ((JSONObject) JSONObject.toJSON(bizout.getData())).toJavaObject(BaseFileserverVO.class);

        String downURL = ImageReviewService.getImageReviewUrlNew(fileserverVO, imagePO.getSavepath(), imagePO.getIsencryp());

        logger.debug("##附件下载服务 imageid: %s,  下载地址: %s");

        // Any status other than 200 returns FRAME_FILEUPLOAD_DOWNLOADERROR with the image id and
        // logs the body decoded as UTF-8. On 200 the body and the display name become a
        // DownloadFileVO.
        HttpResult httpResult = HttpClient.httpGet(downURL, null);
        if (httpResult.getStatusCode() != 200) {
            logger.error(String.format("##附件下载，文件服务器返回: %s ,下载地址: %s", new String(httpResult.getContent(), "UTF-8"), downURL));
            bizout.setData(null);
            bizout.setErrorCode("FRAME_FILEUPLOAD_DOWNLOADERROR", imageid);
            return new AsyncResult<>(bizout);
        } else {
            bizout.setData(new DownloadFileVO(imagePO.getFilename(), httpResult.getContent()));
            return new AsyncResult<>(bizout);
        }
    }

    /**
     * 名称重复循环处理
     *
     * @param oldname
     * @param names
     * @return
     */
    static String loopGetUnDuplicateName(String oldname, Map<String, Integer> names) {
        // Uses the counter stored under the original name. If the candidate "name(count)" is
        // taken, the counter is raised and the search repeats; the first free candidate is
        // registered and returned. A name with no counter, or a counter below 1, is returned
        // unchanged.
        Integer count = names.get(oldname);
        if (null != count && count >= 1) {
            //名称重复，继续匹配生成的新名称
            String newname = getAntiRepeatFileName(oldname, count);
            if (names.containsKey(newname)) {
                names.put(oldname, ++count);
                return loopGetUnDuplicateName(oldname, names);
            } else {
                names.put(newname, 1);
                return newname;
            }
        } else {
            return oldname;
        }
    }

    /**
     * 获取 ZIP 文件名称重复处理
     * 为文件名添加序号(ranking)，以避免在同一zip包内出现重复的文件名称问题
     *
     * @param oldname
     * @param ranking
     * @return
     */
    private static String getAntiRepeatFileName(String oldname, int ranking) {
        // Inserts "(ranking)" before the last dot, so "a.b.pdf" with 2 becomes "a.b(2).pdf", and
        // "README" with 1 becomes "README(1)".
        int subindex = oldname.lastIndexOf(".") < 0 ? oldname.length() : oldname.lastIndexOf(".");

        String name = oldname.substring(0, subindex);
        String ext = oldname.substring(subindex);

        return name + "(" + ranking + ")" + ext;
    }

    /**
     * 归档库根据 datayear / datamonth / versionuuid 找到 图片集合
     *
     * @param barinfo
     * @param versionuuid
     * @return
     */
    @DataSource("siitarct")
    public List<DataImagePO> findImageByVersionuuidsToArct(JSONObject barinfo, String versionuuid) throws Exception {
        // Archive-source list of images in a version, with year and month taken from the JSON
        // barcode info.
        return dataImageRepository.findImageByVersionuuids(barinfo.getString("datayear"), barinfo.getString("datamonth"), versionuuid);
    }

    /**
     * 更新业务单扫描状态并推送单据
     *
     * @param forminfo
     * @param barinfo
     * @param bussInfo
     * @param useraccount
     * @param versionuuid
     * @return
     */
    public BizOutput updateBussFlow(JSONObject forminfo, JSONObject barinfo, Map<String, Object> bussInfo, String useraccount, String versionuuid) throws Exception {
        // Marks the business row as scanned, records a Scan history node and sends the bill with
        // one attachment id per image. With no images it returns FRAME_HTTPUPLOADFILE_008 and
        // changes nothing.
        BizOutput biz = new BizOutput();
        List<DataImagePO> list = null;

        /**
         * ArchiveStatus:"是否确认归档(0 否/1 是)"
         * isConfirmArchive
         */
        String isConfirmArchive = Convert.toReadStr(bussInfo.get(BusinessConsts.FormBussTableColum.IS_CONFIRM_ARCHIVE.getName()));
        if ("1".equals(isConfirmArchive)) {
            list = dataImageRepository.findImageByVersionuuids(barinfo.getString("datayear"), barinfo.getString("datamonth"), versionuuid);
        } else {
            list = getProxy().findImageByVersionuuidsToArct(barinfo, versionuuid);
        }

        if (list != null && list.size() > 0) {
            // Sets SCANSTATUS '2', the scanning user and time, a yyyyMMddHHmmss scan order and
            // IMAGECOUNT as the number of images in the version. Both partition modes filter on
            // the same three columns.
            String sql = "update " + forminfo.getString(BusinessConsts.FormBussTable.TABLE_NAME.getName()) + " set SCANSTATUS='2',SCANUSER=:sanuser,SCANTIME=:scantime, SCANORDER = :scanorder,IMAGECOUNT=:imagecount ";
            if ("2".equals(forminfo.getString(BusinessConsts.FormBussTable.PARTITION_MODEL.getName()))) {
                sql += " where datamonth=:datamonth and datayear=:datayear and barcode=:barcode";
            } else {
                sql += " where datayear=:datayear and datamonth=:datamonth and barcode=:barcode";
            }
            Map<String, Object> par = new HashMap<>();
            par.put("sanuser", useraccount);
            par.put("scantime", new Date());
            par.put("scanorder", Convert.formatDate(new Date(), "yyyyMMddHHmmss"));
            par.put("imagecount", list.size());
            par.put("datayear", barinfo.getString("datayear"));
            par.put("datamonth", barinfo.getString("datamonth"));
            par.put("barcode", barinfo.getString("barcode"));
            // A confirmed row is updated on the default and the archive source; other rows only on
            // the archive source.
            if ("1".equals(isConfirmArchive)) {
                baseNativeSqlRepository.executeSql(sql, par);
                getProxy().updateToArct(sql, par);
            } else {
                getProxy().updateToArct(sql, par);
            }

            //流程图记录扫描节点
            PublicHistoryflowDTO history = new PublicHistoryflowDTO();
            history.setBarcode(barinfo.getString("barcode"));
            history.setCompanycode(Convert.toReadStr(bussInfo.get("BRANCHCODE")));
            history.setCreatetime(new Date());
            history.setDatamonth(barinfo.getString("datamonth"));
            history.setDatayear(barinfo.getString("datayear"));
            history.setFormtypeuuid(barinfo.getString("formtypeuuid"));
            history.setModulename("");
            history.setNodecode(PublicHistoryflowDTO.NodeCodes.Scan.getNodecode());
            history.setNodename(PublicHistoryflowDTO.NodeCodes.Scan.getNodename());
            LoginVo user = UserTools.getUser();
            history.setOperatoruser(user.getUsername());
            history.setOperatorname(user.getName());
            history.setTabuuid(Convert.getUUID());

            biz = siitToolsClient.saveHistory(history);
            // Failed history or bill calls throw BussException, which carries the remote BizOutput
            // to the caller.
            if (biz != null && !biz.isStatus()) {
                throw new BussException(biz);
            }

            JSONObject sendbillparam = new JSONObject();
            String status = Convert.toReadStr(bussInfo.get("SCANSTATUS"));
            // A row whose SCANSTATUS was "3" is sent with status "3"; every other row is sent with
            // "1".
            if ("3".equals(status)) {
                sendbillparam.put("status", "3");
            } else {
                sendbillparam.put("status", "1");
            }
            sendbillparam.put("datasource", Convert.toReadStr(bussInfo.get(BusinessConsts.FormBussTableColum.SOURCESYS.getName())));
            sendbillparam.put("operatoruser", Convert.toReadStr(useraccount));
            sendbillparam.put("imagecount", list.size());
            sendbillparam.put("barcode", barinfo.getString("barcode"));
            sendbillparam.put("scanno", "");
            sendbillparam.put("haveflow", "0");
            sendbillparam.put("companycode", Convert.toReadStr(bussInfo.get(BusinessConsts.FormBussTableColum.BRANCHCODE.getName())));
            sendbillparam.put("busstype", Convert.toReadStr(bussInfo.get(BusinessConsts.FormBussTableColum.BUSSTYPE.getName())));
            sendbillparam.put("busscode", Convert.toReadStr(bussInfo.get(BusinessConsts.FormBussTableColum.SMALLBUSS.getName())));
            sendbillparam.put("invoicelist", new JSONArray());

            JSONArray jsonArray = new JSONArray();
            // Attachment ids take the form datamonth_tabuuid, so month M and id X give "M_X".
            list.forEach(item -> {
                jsonArray.add(item.getDatamonth() + "_" + item.getTabuuid());
            });
            sendbillparam.put("attachmentids", jsonArray);

            biz = siitServiceServiceClient.sendBill(sendbillparam);
            if (biz != null && !biz.isStatus()) {
                throw new BussException(biz);
            }
        } else {
            biz.setErrorCode("FRAME_HTTPUPLOADFILE_008");
        }
        return biz;
    }

    /**
     * 对BMP 文件 进行 压缩处理
     *
     * @param bmpFile
     * @param filename
     * @return
     */
    public static byte[] compressBMP(File bmpFile, String filename) throws Exception {
        // Compresses the BMP to a JPG at filename, passing zeros for both size arguments. An empty
        // result string means success: the JPG is read, its temporary file is deleted and the
        // bytes are returned. Any other result returns null and the caller keeps the BMP.
        ImageTools mypic = new ImageTools();
        String res = mypic.compressPic(mypic.getContent(bmpFile.getPath()), 0, 0, filename);
        logger.info("[压缩BMP文件] >>> " + res);
        if (res.isEmpty()) {
            File synfile = new File(filename);
            byte[] bytes = FileUtils.readFileToByteArray(synfile);
            try {
                //删除合成的临时文件
                synfile.delete();
            } catch (Exception e) {
                logger.error("删除临时文件异常[" + filename + "]：" + e.getMessage());
            }

            return bytes;
        } else {
            return null;
        }
    }

    /**
     * Resolves which file server an upload should use. The business row's branch code is used, or
     * else the branch of the user's organisation. If no server is configured for that branch, the
     * form's fileserverid is used. Exceptions are printed and the result is returned without data.
     */
    public BizOutput findFileServer(Map<String, String> formInfo, Map<String, String> barcodeInfo, String useraccount) {
        BizOutput result = new BizOutput();
        try {
            Map<String, String> map = null;

            PublicBarcodeDTO barcodeDTO = (PublicBarcodeDTO) JSON.toJavaObject((JSON) JSON.toJSON(barcodeInfo), PublicBarcodeDTO.class);

            // 根据BARCODE获取业务单信息
            List<Map> barcodeBussList = null;
            if ("0".equals(formInfo.get("isConfirmArchive"))) {
                barcodeBussList = bussSqlRepository.findBussInfoByBarcode(barcodeDTO, (Map) formInfo);
            } else {
                barcodeBussList = getProxy().findBussInfoByBarcode(barcodeDTO, formInfo);
            }

            Map bussinfo = null;
            if (barcodeBussList == null || barcodeBussList.size() <= 0) {
                result.setErrorCode("FRAME_00057");
                return result;
            } else {
                bussinfo = barcodeBussList.get(0);
            }

            //获取要上传至哪个服务器保存
            String branchcode = Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.BRANCHCODE.getName()));
            if (Convert.isNullOrEmpty(branchcode)) {
                BizOutput branchBiz = authClient.findOrgBranchByUseraccount(useraccount);
                // When the branch lookup succeeds but returns no data, branchcode stays empty and
                // the server query still runs with it.
                if (branchBiz.isStatus() && branchBiz.getData() != null) {
                    JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(branchBiz.getData()));
                    branchcode = jsonObject.getString("sfcode");
                } else if (!branchBiz.isStatus()) {
                    logger.error(String.format("##调用Base模块获取用户账号所属机构失败!", branchBiz.getErrorMessage()));
                    result.setErrorCode("FRAME_FILEUPLOAD_00001");
                    return result;
                }
            }
            BizOutput bizout = authClient.queryFileServerByBranchCode(branchcode);
            if (bizout.isStatus() && bizout.getData() != null) {
                map = ((JSONObject) JSONObject.toJSON(bizout.getData())).toJavaObject(Map.class);
            } else {
                BizOutput fileBiz = authClient.findFileServerByUUID(Convert.toReadStr(formInfo.get("fileserverid")));
                if (fileBiz.isStatus() && fileBiz.getData() != null) {
                    map = ((JSONObject) JSONObject.toJSON(fileBiz.getData())).toJavaObject(Map.class);
                } else {
                    logger.error(String.format("##调用Base模块获取文件服务器列表失败!", fileBiz.getErrorMessage()));
                    result.setErrorCode("FRAME_FILEUPLOAD_00001");
                }
            }
            result.setData(map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 给图像设置附件分类
     *
     * @param imageuuid
     * @param annexcode
     * @return
     */
    public BizOutput setAnnexTypeToImage(String imageuuid, String annexcode) {
        // Directly updates the image's annex type and returns a default BizOutput with no checks.
        BizOutput biz = new BizOutput();
        dataImageRepository.setAnnexTypeById(annexcode, imageuuid);
        return biz;
    }

    /**
     * 归档库根据 datayear / datamonth / versionuuid 找到图片集合
     *
     * @param datayear
     * @param datamonth
     * @param versionuuid
     * @return
     */
    @DataSource("siitarct")
    public List<DataImagePO> findImageByVersionuuidsToArct(String datayear, String datamonth, String versionuuid) throws Exception {
        // Archive-source list of images in a version, taken from plain year and month arguments.
        return dataImageRepository.findImageByVersionuuids(datayear, datamonth, versionuuid);
    }

    /**
     * 归档库保存图像
     *
     * @param dataImagePO
     */
    @DataSource("siitarct")
    public void saveDataImageToArct(DataImagePO dataImagePO) throws Exception {
        // Archive-source save; baseNativeSqlRepository.clear() runs first.
        baseNativeSqlRepository.clear();
        dataImageRepository.saveAndFlush(dataImagePO);
    }

    /**
     * 保存附件&业务信息&版本信息
     *
     * @param sourcekey     来源标志
     * @param uploadDTO 实体桩
     * @return 通用返回类
     */
    public BizOutput saveBussAndAttachment(String sourcekey, AttachmentUploadDTO uploadDTO) throws Exception {
        //返回值
        BizOutput biz = new BizOutput();
        //判断是否需要批量上传并且获取二维码信息
        if (Convert.isNullOrEmpty(uploadDTO.getFormtype())) {
            // Batch upload in which the business row is found from the file name rather than from
            // a supplied barcode. The name yields match values, the row is found and checked
            // against any selected ids, the row's counters are updated, and then the storage and
            // OCR steps of saveAttachment follow. Re-uploading a same-name file moves the version
            // forward.
            biz.setErrorCode("FRAME_FILEUPLOAD_00002", "formtype");
            return biz;
        }
        String taskUuid = "";
        Map<String, String> formInfo = uploadDTO.getFormtype();

        //条件
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // The base name is the part before the last dot. A name without a dot throws
        // StringIndexOutOfBoundsException.
        String fileName = uploadDTO.getFilename().substring(0, uploadDTO.getFilename().lastIndexOf("."));
        List<String> colList = new ArrayList<String>();
        // With batch rules on, either a front-end regex must be found somewhere in the name, with
        // ruleCol listing the columns to combine, or the form's type "13" rules apply. Otherwise
        // the whole base name is matched against BARCODE.
        if ("1".equals(formInfo.get("isBatchUploadConfig"))) {

            StringBuffer barcode = new StringBuffer();
            String delimiter = ""; // 分隔符
            if ("1".equals(formInfo.get("isFrontendConfig")) && !Convert.isNullOrEmpty(uploadDTO.getRuleStr())) {
                Pattern compiledPattern = Pattern.compile(uploadDTO.getRuleStr());
                // 进行正则匹配
                Matcher matcher = compiledPattern.matcher(fileName);
                if (!matcher.find()) {
                    biz.setErrorCode("FRAME_FILEUPLOAD_00012", "formtype");
                    return biz;
                }
                JSONArray cols = JSONArray.parseArray(uploadDTO.getRuleCol());
                for (int i = 0; i < cols.size(); i++) {
                    JSONObject col = cols.getJSONObject(i);
                    colList.add(col.getString("colName"));
                }
            } else {

                try {
                    //获取条形码解析规则
                    biz = siitCamsServiceClient.getBarcodeRules(formInfo.get("tabuuid"), "13");

                    if (biz.isStatus() && biz.getData() != null) {
                        JSONArray jsonArray = JSONObject.parseArray(JSON.toJSONString(biz.getData()));
                        //判断是否需要批量上传并且组成条形码字符串和获取分隔符和不需要分隔的长度
                        if (jsonArray != null && jsonArray.size() > 0) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject formtypeOjbject = jsonArray.getJSONObject(i);
                                // RULE_0 collects column names joined by "#_&" and RULE_1 sets the
                                // delimiter. RULE_2 to RULE_6 make batch matching impossible and
                                // return FRAME_FILEUPLOAD_00012.
                                if (RuleTypeEnum.RULE_0.type.equals(formtypeOjbject.get("rulestype"))) {
                                    if (barcode.length() == 0) {
                                        barcode.append(formtypeOjbject.get("rulesValue"));
                                    } else {
                                        barcode.append("#_&" + formtypeOjbject.get("rulesValue"));
                                    }
                                } else if (RuleTypeEnum.RULE_1.type.equals(formtypeOjbject.get("rulestype"))) {
                                    delimiter = Convert.toReadStr(formtypeOjbject.get("rulesValue"));
                                } else if (RuleTypeEnum.RULE_2.type.equals(formtypeOjbject.get("rulestype"))) {
                                    biz.setErrorCode("FRAME_FILEUPLOAD_00012", "formtype");
                                    return biz;
                                } else if (RuleTypeEnum.RULE_3.type.equals(formtypeOjbject.get("rulestype"))) {
                                    biz.setErrorCode("FRAME_FILEUPLOAD_00012", "formtype");
                                    return biz;
                                } else if (RuleTypeEnum.RULE_4.type.equals(formtypeOjbject.get("rulestype"))) {
                                    biz.setErrorCode("FRAME_FILEUPLOAD_00012", "formtype");
                                    return biz;
                                } else if (RuleTypeEnum.RULE_5.type.equals(formtypeOjbject.get("rulestype"))) {
                                    biz.setErrorCode("FRAME_FILEUPLOAD_00012", "formtype");
                                    return biz;
                                } else if (RuleTypeEnum.RULE_6.type.equals(formtypeOjbject.get("rulestype"))) {
                                    biz.setErrorCode("FRAME_FILEUPLOAD_00012", "formtype");
                                    return biz;
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    // A failure while reading the rules is logged and reported as
                    // FRAME_FILEUPLOAD_00012.
                    logger.error(String.valueOf(e));
                    biz.setErrorCode("FRAME_FILEUPLOAD_00012", "formtype");
                    return biz;

                }

                // The name is split on the delimiter, which split() treats as a regex, and the
                // parts are paired with the collected columns in order. "A1_X9" with "_" and
                // columns BARCODE, DATAMONTH gives {BARCODE:"A1", DATAMONTH:"X9"}. Fewer parts
                // than columns throws ArrayIndexOutOfBoundsException.
                if (!Convert.isNullOrEmpty(delimiter)) {
                    String[] bussinfo = fileName.split(delimiter);
                    if (null == bussinfo || bussinfo.length == 0) {
                        biz.setErrorCode("FRAME_FILEUPLOAD_00012", "formtype");
                        return biz;
                    }
                    String[] barcodeInfo = barcode.toString().split("#_&");
                    for (int i = 0; i < barcodeInfo.length; i++) {
                        dataMap.put(barcodeInfo[i], bussinfo[i]);
                    }
                } else {
                    String[] barcodeInfo = barcode.toString().split("#_&");
                    // Without a delimiter the whole base name becomes the value of the first
                    // collected column.
                    dataMap.put(barcodeInfo[0], fileName);
                }
            }
        } else {
            dataMap.put("BARCODE", fileName);
        }
        String branchid = "";

        Map<String, Object> bussInfo = new HashMap<String, Object>();
        //新增update标识
        bussInfo.put("IS_UPDATE", "0");
        String bussId = "";
        LoginVo user = UserTools.getUser();
        //核对要操作的数据是否存在
        List<Map> bussList = null;
        // For front-end rules, the candidates come from colList, the label and the selected ids.
        // The first row whose combined colList values equal the name, or prefix it followed by
        // "-", is chosen. With colList [BARCODE] and row B1, the names "B1" and "B1-copy" match
        // but "B10" does not.
        if ("1".equals(formInfo.get("isFrontendConfig")) && !Convert.isNullOrEmpty(uploadDTO.getRuleStr())) {
            List<String> tabuuids = new ArrayList<>();
            if (!Convert.isNullOrEmpty(uploadDTO.getSelectData())) {
                String[] ids = uploadDTO.getSelectData().split(";");
                for (String id : ids) {
                    if (!Convert.isNullOrEmpty(id)) {
                        tabuuids.add(id);
                    }
                }
            }
            List<Map> bussInfoList = null;
            if ("0".equals(formInfo.get("isConfirmArchive"))) {
                bussInfoList = bussSqlRepository.findBussInfoBy((Map<String, Object>) (Map) formInfo, dataMap, colList, uploadDTO.getLabelUuid(), tabuuids);

            } else {
                bussInfoList = getProxy().findBussInfoBy(formInfo, dataMap, colList, uploadDTO.getLabelUuid(), tabuuids);
            }

            // dataMap later becomes the SET list of updateFormInputInfo, so these query-only keys
            // are removed first.
            dataMap.remove("tabuuids");
            dataMap.remove("formUuid");
            dataMap.remove("labelUuid");
            if (bussInfoList != null && bussInfoList.size() > 0) {
                for (Map<String, Object> map : bussInfoList) {
                    String matchStr = "";
                    for (String str : colList) {
                        matchStr += Convert.toReadStr(map.get(str));
                    }
                    if (fileName.startsWith(matchStr + "-") || fileName.equals(matchStr)) {
                        if (matchStr.equals("")) {
                            continue;
                        }
                        bussList = new ArrayList<>();
                        bussList.add(map);
                        break;
                    }
                }
            }
        } else {
            if ("0".equals(formInfo.get("isConfirmArchive"))) {
                bussList = bussSqlRepository.findBussInfoBy((Map<String, Object>) (Map) formInfo, dataMap);
            } else {
                bussList = getProxy().findBussInfoBy(formInfo, dataMap);
            }
        }

        // With selected ids, a missing row returns FRAME_00076. A row whose TABUUID does not occur
        // in the selection string returns FRAME_00077; this is a substring test on the whole
        // string.
        if (!Convert.isNullOrEmpty(uploadDTO.getSelectData())) {
            if (bussList == null || bussList.size() <= 0) {
                biz.setStatus(false);
                biz.setErrorCode("FRAME_00076");
                return biz;
            } else {
                String tabuuid = Convert.toReadStr(bussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
                if (!uploadDTO.getSelectData().contains(tabuuid)) {
                    biz.setStatus(false);
                    biz.setErrorCode("FRAME_00077");
                    return biz;
                }
            }
        }


        if (bussList != null && bussList.size() > 0) {
            String barcode = Convert.toReadStr(bussList.get(0).get(BusinessConsts.FormBussTableColum.BARCODE.getName()));
            dataMap.put("BARCODE", barcode);
            dataMap.put("TABUUID", bussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
            bussId = Convert.toReadStr(bussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
            Integer imagecount = Convert.toInteger(bussList.get(0).get("IMAGECOUNT"));
            // With isIgnored "1", a row that already has images is skipped with
            // FRAME_FILEUPLOAD_SKIP and status false.
            if (null != imagecount && imagecount.intValue() > 0 && "1".equals(uploadDTO.getIsIgnored())) {
                biz.setErrorCode("FRAME_FILEUPLOAD_SKIP");
                biz.setStatus(false);
                return biz;
            }
            if (null == imagecount) {
                imagecount = 0;
            }
            // The upload limit is checked against the count before this upload, so a limit of 5
            // rejects when 5 images already exist.
            BizOutput checkCountBiz = checkMaxUploadCountBatch(imagecount, formInfo);
            if (!checkCountBiz.isStatus()) {
                return checkCountBiz;
            }
            Integer uploadPdfCount = Convert.toInteger(bussList.get(0).get("UPLOAD_PDF_COUNT"));
            Integer uploadFileCount = Convert.toInteger(bussList.get(0).get("UPLOAD_FILE_COUNT"));

            dataMap.put("SCANUSER", user.getUsername());
            dataMap.put("SCANTIME", new Date());
            dataMap.put("SCANORDER", Convert.formatDate(new Date(), "yyyyMMddHHmmss"));

            if (null == uploadPdfCount) {
                uploadPdfCount = 0;
            }
            if (null == uploadFileCount) {
                uploadFileCount = 0;
            }
            // The counters are pre-incremented in dataMap: IMAGECOUNT 3 becomes 4.
            // UPLOAD_PDF_COUNT is included only for ".pdf" names, but UPLOAD_FILE_COUNT always is.
            dataMap.put("IMAGECOUNT", imagecount+1);
            if (uploadDTO.getFilename().toLowerCase(Locale.ROOT).endsWith(".pdf")) {
                dataMap.put("UPLOAD_PDF_COUNT", uploadPdfCount+1);
            }
            dataMap.put("UPLOAD_FILE_COUNT", uploadFileCount+1);

            bussInfo.put("IS_UPDATE", "1");

            // The barcode record must exist in the barcode service. Its data replaces the upload's
            // publicBarcode, which later supplies year, month and form id.
            BizOutput oldBarcodeBiz = siitToolsClient.queryBarcode(barcode);
            if (!oldBarcodeBiz.isStatus()) {
                biz.setErrorCode(oldBarcodeBiz.getErrorCode());
                biz.setErrorMessage(oldBarcodeBiz.getErrorMessage());
                return biz;
            }

            dataMap.remove("IS_TURN_OVER");
            bussInfo.put("IS_UPDATE", "1");
            bussInfo.put("PublicBarcodeDTO", oldBarcodeBiz.getData());
            dataMap.put("TABUUID", bussId);
            dataMap.put("IS_CONFIRM_ARCHIVE", Convert.toReadStr(bussList.get(0).get("IS_CONFIRM_ARCHIVE")));
            dataMap.put("LAST_UPDATE_TIME", new Date());
            dataMap.put("LAST_UPDATE_BY_ACCOUNT", user.getUsername());
            dataMap.put("LAST_UPDATE_BY_NAME", user.getName());

            // Writes every dataMap key as a column, matched on BARCODE. This includes the parsed
            // match values, the scan fields and the new counters. Each key must pass
            // checkColumnName.
            biz = updateFormInputInfo(dataMap, formInfo, barcode);
            if (!biz.isStatus()) {
                if ("FRAME_00072".equals(biz.getErrorCode())) {
                    biz.setErrorMessage("数据保存异常:" + biz.getErrorMessage() + "！");
                } else {
                    biz.setErrorMessage("数据保存异常:" + biz.getErrorMessage() + "！");
                }
                return biz;
            }
            uploadDTO.setPublicBarcode(JSONObject.parseObject(JSON.toJSONString(bussInfo.get("PublicBarcodeDTO")), HashMap.class));
            uploadDTO.setBarcode((String) uploadDTO.getPublicBarcode().get("barcode"));

            // Validation runs only now, because publicBarcode and barcode have just been filled
            // from the barcode service.
            BizOutput result = verifyAttachmentUploadDTO(uploadDTO);
            if (!result.isStatus()) {
                return result;
            }

            //创建数据变量
            PublicBarcodeDTO barcodeDTO = JSON.toJavaObject(((JSON) JSON.toJSON(uploadDTO.getPublicBarcode())), PublicBarcodeDTO.class);

            BaseFileserverDTO fileserverDTO = JSON.toJavaObject(((JSON) JSON.toJSON(uploadDTO.getFileserver())), BaseFileserverDTO.class);
            Map bussinfo = null;
            List<Map> barcodeBussList = null;
            // The business row is read again so that bussinfo reflects the update just written.
            if ("1".equals(Convert.toReadStr(bussInfo.get("IS_UPDATE")))) {
                //查询业务信息
                if ("0".equals(formInfo.get("isConfirmArchive"))) {
                    barcodeBussList = bussSqlRepository.findBussInfoByBarcode(barcodeDTO, (Map<String, Object>) (Map) formInfo);
                } else {
                    barcodeBussList = getProxy().findBussInfoByBarcode(barcodeDTO, formInfo);
                }
                if (barcodeBussList == null || barcodeBussList.size() <= 0) {
                    result.setErrorCode("FRAME_00057");
                    return result;
                }
                bussinfo = barcodeBussList.get(0);
            } else {
                bussinfo = (Map) bussInfo.get("param");
            }
            // The row-level flag decides the data source for the rest of the method.
            String isConfirmArchive = Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.IS_CONFIRM_ARCHIVE.getName()));
            //核对是否需要更新版本表
            String versionid = Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.VERSIONUUID.getName()));
            if ("".equals(versionid) || "0".equals(versionid)) {
                versionid = "";
            }

            DataVersionPO versionPO = null;
            Integer fileIndex = 0;

            //四层校验
            BizOutput fourCheckResult = getFourCheckServiceProxy().saveCheckFileResult(uploadDTO.getFilebyte(), uploadDTO.getFilename(), barcodeDTO.getBarcode(),
                    taskUuid, uploadDTO.getFormtype());
            if (!fourCheckResult.isStatus()) {
                return fourCheckResult;
            }

            // A file with the same name, or same name and typeflag, in the version is treated as a
            // replacement. A new version gets copies of every other image with new ids, and the
            // replaced image's annex index is kept in fileIndex for the new file. With a.pdf and
            // b.pdf stored, re-uploading a.pdf leaves a copy of b.pdf and the new a.pdf at a's old
            // index.
            if (!"".equals(versionid)) {
                Integer filecount = 0;
                String typeflag = Convert.toReadStr(uploadDTO.getTypeflag());
                if ("".equals(typeflag)) {
                    if ("1".equals(isConfirmArchive)) {
                        filecount = dataImageRepository.countAttachmentByVersionid(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), versionid, uploadDTO.getFilename());
                    } else {
                        filecount = getProxy().countAttachmentByVersionid(barcodeDTO, versionid, uploadDTO.getFilename());
                    }
                } else {
                    if ("1".equals(isConfirmArchive)) {
                        filecount = dataImageRepository.countAttachmentBy(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), versionid, uploadDTO.getTypeflag(), uploadDTO.getFilename());
                    } else {
                        filecount = getProxy().countAttachmentBy(barcodeDTO, versionid, uploadDTO.getTypeflag(), uploadDTO.getFilename());
                    }
                }

                if (filecount != null && filecount.intValue() > 0) {
                    Map param = new HashMap();
                    versionPO = new DataVersionPO();
                    versionPO.setTabuuid(java.util.UUID.randomUUID().toString());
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
                    List<DataImagePO> oldlistimage = null;
                    if ("1".equals(isConfirmArchive)) {
                        oldlistimage = dataImageRepository.findImageByVersionuuids(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), versionid);
                    } else {
                        oldlistimage = getProxy().findImageByVersionuuidsToArct(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), versionid);
                    }
                    if (oldlistimage != null && oldlistimage.size() > 0) {
                        for (DataImagePO olditem : oldlistimage) {
                            if (!olditem.getFilename().equals(uploadDTO.getFilename())) {
                                DataImagePO newmodel = new DataImagePO();
                                // Commons BeanUtils takes the destination first, so newmodel
                                // receives olditem's properties before its id and version are
                                // replaced.
                                BeanUtils.copyProperties(newmodel, olditem);
                                newmodel.setTabuuid(Convert.getUUID());
                                newmodel.setVersionuuid(versionPO.getTabuuid());
                                if ("1".equals(isConfirmArchive)) {
                                    dataImageRepository.saveAndFlush(newmodel);
                                    getProxy().saveDataImageToArct(newmodel);
                                } else {
                                    getProxy().saveDataImageToArct(newmodel);
                                }
                            } else {
                                fileIndex = olditem.getAnnextypeFileIndex();
                            }

                        }
                    }
                    if ("1".equals(isConfirmArchive)) {
                        dataVersionRepository.saveAndFlush(versionPO);
                        versionid = versionPO.getTabuuid();
                        if ("1".equals(Convert.toReadStr(bussInfo.get("IS_UPDATE")))) {
                            //更新业务信息
                            Map<String, Object> updateMap = new HashMap<String, Object>();
                            //业务更新信息
                            updateMap.put(BusinessConsts.FormBussTableColum.VERSIONUUID.getName(), versionPO.getTabuuid());
                            //更新主键id
                            Map<String, Object> whereMap = new HashMap<String, Object>();
                            whereMap.put(BusinessConsts.FormBussTableColum.TABUUID.getName(), barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
                            //执行更新
                            bussSqlRepository.updateBussInfoByBarcode(barcodeDTO, (Map) uploadDTO.getFormtype(), updateMap, whereMap);
                        }
                    } else {
                        versionid = versionPO.getTabuuid();
                    }

                    // A replacement does not grow the set, so the pre-incremented counts are
                    // lowered by one and written back: IMAGECOUNT 4, already stored, returns to 3.
                    dataMap.put("IMAGECOUNT", Convert.toInteger(dataMap.get("IMAGECOUNT")) - 1);
                    if (uploadDTO.getFilename().toLowerCase(Locale.ROOT).endsWith(".pdf")) {
                        dataMap.put("UPLOAD_PDF_COUNT", Convert.toInteger(dataMap.get("UPLOAD_PDF_COUNT")) - 1);
                    }
                    dataMap.put("UPLOAD_FILE_COUNT", Convert.toInteger(dataMap.get("UPLOAD_FILE_COUNT")) - 1);


                    String exesql = "update " + formInfo.get("tablename") + " set  IMAGECOUNT = :IMAGECOUNT,UPLOAD_PDF_COUNT = :UPLOAD_PDF_COUNT,UPLOAD_FILE_COUNT = :UPLOAD_FILE_COUNT where TABUUID = :TABUUID";
                    param.clear();
                    param.put("IMAGECOUNT", dataMap.get("IMAGECOUNT"));
                    // When the name is not a PDF, UPLOAD_PDF_COUNT was never put in dataMap, so
                    // the count read earlier is bound unchanged.
                    param.put("UPLOAD_PDF_COUNT", dataMap.containsKey("UPLOAD_PDF_COUNT") ? dataMap.get("UPLOAD_PDF_COUNT") : uploadPdfCount);
                    param.put("UPLOAD_FILE_COUNT", dataMap.get("UPLOAD_FILE_COUNT"));
                    param.put("TABUUID", Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.TABUUID.getName())));
                    // Book and box forms, and forms with isConfirmArchive "0", update both
                    // sources; all others update only the archive source.
                    if ("1".equals(formInfo.get("isBook")) || "1".equals(formInfo.get("isBox")) || "0".equals(formInfo.get("isConfirmArchive"))) {
                        getProxy().saveOrUpdateBussDataToArct(exesql, param);
                        baseNativeSqlRepository.executeSql(exesql, param);
                    } else {
                        getProxy().saveOrUpdateBussDataToArct(exesql, param);
                    }

                }
            }

            boolean isFirstUpload = false;
            //判断是否是初次上传
            String scanstatus = Convert.toReadJSONStr(bussinfo.get(BusinessConsts.FormBussTableColum.SCANSTATUS.getName()));
            if (!"1".equals(scanstatus)) {
                isFirstUpload = true;
            }

            //判断是否需要格式转换
            String config = getConvertPdfConfig();
            //判断保存路径
            String savepathformat = formInfo.get("savepath");
            // The path placeholders are filled exactly as in saveAttachment: ##ROOT, then
            // ##BARCODE, then ##BRANCHCODE with UPBRAN as the fallback.
            String savepath = Convert.createPath(savepathformat);
            if (savepath.indexOf("##ROOT") >= 0) {
                savepath = savepath.replace("##ROOT", Convert.toReadJSONStr(fileserverDTO.getRootlist()));
            }
            savepath = savepath.replaceAll("##BARCODE", Convert.toReadStr(barcodeDTO.getBarcode()));
            String branchcode = Convert.toReadStr(bussinfo.get("BRANCHCODE"));
            savepath = savepath.replaceAll("##BRANCHCODE", "".equals(branchcode) ? "UPBRAN" : branchcode);

            // BMP files are converted to JPG through a temporary file before upload, as in
            // saveAttachment. A failed conversion keeps the original bytes and name.
            if (uploadDTO.getFilename().toUpperCase().endsWith("BMP")) {
                byte[] bmpByte;
                // 压缩成功转换成jpg格式并更改文件名 文件名称为原来名称+jpg
                String jpgName = uploadDTO.getFilename().substring(0, uploadDTO.getFilename().lastIndexOf(".")) + ".jpg";
                File bmpfile = null;
                try {
                    bmpfile = File.createTempFile("bmp", ".bmp");
                    FileUtils.writeByteArrayToFile(bmpfile, uploadDTO.getFilebyte());
                    bmpByte = compressBMP(bmpfile, bmpfile.getPath() + ".jpg");
                    if (bmpByte != null) {
                        uploadDTO.setFilebyte(bmpByte);
                        uploadDTO.setFilename(jpgName);
                    }
                } catch (Exception e) {
                    logger.error("bpm文件转换jpg出现异常" + e);
                } finally {
                    if (bmpfile != null) {
                        bmpfile.delete();
                    }
                }
            }

            String encryp = "0";
            // The stored name is a fresh UUID plus the original extension, appended to the
            // template path with a single slash.
            String nfilename = Convert.getUUID() + uploadDTO.getFilename().substring(uploadDTO.getFilename().lastIndexOf("."));
            //如果已经是路径结束 只需要添加文件名即可
            if (savepath.endsWith("/")) {
                savepath = savepath + nfilename;
            } else {
                savepath = savepath + "/" + nfilename;
            }
            //创建文件绝对存在路径
            String filepath = "";
            if (savepath.startsWith("/")) {
                filepath = fileserverDTO.getLocalpath() + savepath;
            } else {
                filepath = fileserverDTO.getLocalpath() + "/" + savepath;
            }
            //获取文件加密密钥
            String uploadtime = Convert.formatDate(new Date(), "yyyyMMddHHmmss");
            String savetype = fileserverDTO.getSavetype();
            String handkey = Encryptions.getMD5str(filepath + uploadtime + savetype + "com.nornenix.image.showimage_");
            // As in saveAttachment, a matching MD5 only adds FRAME_FILEUPLOAD_SAMEFILE and the
            // match count to the response while status stays true.
            String filemd5 = MD5Util.getFileMD5String(uploadDTO.getFilebyte());
            List<DataImageCheckPO> dataImageCheckPOList = dataImageCheckRepository.findByFilemd5(filemd5);
            if (dataImageCheckPOList != null && dataImageCheckPOList.size() > 0) {
                result.setErrorCode("FRAME_FILEUPLOAD_SAMEFILE");
                result.setErrorMessage(result.getErrorMessage() + dataImageCheckPOList.size());
                result.setStatus(true);
            }
            //开始上传文件
            DataImagePO imagePO = new DataImagePO();
            imagePO.setTabuuid(UUID.randomUUID().toString());
            DataImageStatusPO dataImageStatusPO = new DataImageStatusPO();
            JSONObject jsonObject = null;
            JSONArray jsonArray = new JSONArray();

            String invoicecode = "";
            String invoicenumber = "";
            String ocruuid = Convert.getUUID();
            String fileid = Convert.getUUID();
            // XBRL form data is applied to the business row only when the row is being updated;
            // IS_UPDATE is "1" on this path.
            if (!Convert.isNullOrEmpty(uploadDTO.getXbrlData())) {//三流合一操作
                Map<String, String> form = uploadDTO.getFormtype();
                if ("1".equals(Convert.toReadStr(bussInfo.get("IS_UPDATE")))) {
                    addXbrlFormData(JSON.parseObject(uploadDTO.getXbrlData().toString()), form.get("tabuuid"), form.get("tablename"), bussinfo, uploadDTO.getConfigId(), isConfirmArchive);
                }
            }

            // This path sends the whole file in one request, unlike the chunked upload in
            // saveAttachment.
            UploadModel res = UpAndDownFile.httpPostUploadNew(fileserverDTO.getServiceaddress() + "/filecenter/uploadFile", filepath, savetype, uploadDTO.getFilebyte(), filemd5, encryp, "", config);

            String lastname = uploadDTO.getFilename().substring(uploadDTO.getFilename().lastIndexOf(".") + 1);
            // Conversion rows are written exactly as in saveAttachment: state "1" with a history
            // node after a conversion, state "2" for office extensions left unconverted.
            if ("1".equals(res.getTopdfflag())) {
                //添加转换记录表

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
                history.setOperatoruser(user.getUsername());
                history.setOperatorname(user.getName());
                history.setRemark("格式转换");
                history.setTabuuid(Convert.getUUID());
                siitToolsClient.saveHistory(history);

            } else if (!"1".equals(res.getTopdfflag()) && (lastname.contains("xls") || lastname.contains("xlsx") || lastname.contains("doc") || lastname.contains("docx") || lastname.contains("ppt") || lastname.contains("pptx"))) {
                //添加转换记录表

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
            // A failed upload deletes the check rows for this MD5 and barcode and returns
            // FRAME_FILEUPLOAD_00001. The business counters were already updated before this
            // point.
            if (!res.isStatus()) {
                dataImageCheckRepository.deleteByFilemd5AndBarcode(filemd5, uploadDTO.getBarcode());
                result.setErrorCode("FRAME_FILEUPLOAD_00001", res.getMsg());
                return result;
            }
            //计算影像页数
            Integer pageCount = 0;
            // The page counts "-1" and "0" are stored as 1, other values are parsed.
            if (!res.getPages().equals("-1") && !res.getPages().equals("0")) {
                pageCount = Convert.toInteger(res.getPages());
            } else {
                pageCount = 1;
            }
            String oldsavepath = "";
            // Pre-conversion bytes are stored beside the new file under their own name. res is
            // reassigned, so later reads use that upload's result.
            if (uploadDTO.getOldFileBytes() != null) {
                String ofdfilename = filepath.substring(filepath.lastIndexOf("/") + 1);
                String oldfilepath = filepath.replace(ofdfilename, uploadDTO.getOldFileName());
                oldsavepath = savepath.replace(ofdfilename, uploadDTO.getOldFileName());
                res = UpAndDownFile.httpPostUploadNew(fileserverDTO.getServiceaddress() + "/filecenter/uploadFile", oldfilepath, savetype, uploadDTO.getOldFileBytes(), MD5Util.getFileMD5String(uploadDTO.getOldFileBytes()), encryp, "", config);
                logger.info("##上传文件完成 result: " + res.toString());
                if (!res.isStatus()) {
                    result.setErrorCode("FRAME_FILEUPLOAD_00001", res.getMsg());
                    return result;
                }
                imagePO.setOldsavepath(oldsavepath);

            }

            //OCR识别
            try {
                // OCR handling follows saveAttachment, with the loop inverted: entries that pass
                // ocrdataCheck go through locking, the duplicate check, type and CA checks and
                // verification, while failing entries only set OCR status "2". The finally block
                // unlocks the pair currently held in invoicecode and invoicenumber, which is the
                // last pair read.
                if ("1".equals(uploadDTO.getIsocr())) {
                    JSONArray einvoiceHistoryList = new JSONArray();
                    // 增加的电子发票流转环节
                    einvoiceHistoryList.add(EinvoicehistoryUtils.createEinvoicehistory(EinvoiceHistroyNodeEnum.UPLOAD.flownode, EinvoiceHistroyNodeEnum.UPLOAD.flowname, "UPLOADFILE", "", "1"));
                    //进行ocr识别
                    imagePO.setIsatta("3");


                    dataImageStatusPO.setTabuuid(UUID.randomUUID().toString());
                    dataImageStatusPO.setDataimageuuid(imagePO.getTabuuid());

                    JSONObject paramocr = new JSONObject();
                    paramocr.put("filename", uploadDTO.getFilename());
                    paramocr.put("file", uploadDTO.getFilebyte());
                    BizOutput ocrres = siitAppClient.toOcrRecognition(paramocr);
                    logger.info("ocr识别结果：" + ocrres.toString());
                    jsonObject = JSONObject.parseObject(ocrres.toString());
                    jsonObject = jsonObject.getJSONObject("data");
                    if (ocrres.isStatus()) {//识别成功
                        JSONObject re = jsonObject.getJSONObject("result");
                        fileid = re.getString("file_id");
                        ocruuid = re.getString("file_id");
                        jsonArray = re.getJSONArray("results");
                        //循环识别数组
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject resnode = jsonArray.getJSONObject(i);
                            String invtype = resnode.getString("type");
                            String signature = resnode.getString("signature");
                            imagePO.setOcrtype(invtype);
                            resnode = toMapOcr(resnode);
                            invoicecode = resnode.getString("mainareas_1");
                            invoicenumber = resnode.getString("mainareas_2");
                            String invoicedate = resnode.getString("mainareas_3");
                            String totalamount = resnode.getString("mainareas_8");
                            String fpjym = resnode.getString("mainareas_19");

                            InvoiceCheckDTO model = new InvoiceCheckDTO();
                            model.setInvoicecode(invoicecode);
                            model.setInvoicenum(invoicenumber);
                            model.setTotalamount(totalamount);
                            model.setInvoicedate(invoicedate);
                            model.setCheckcode(fpjym);
                            if (ocrdataCheck(model)) {//全部维度校验通过;
                                logger.info("ocr识别数据校验通过[{}]", uploadDTO.getFilename());

                                //申请发票锁
                                if (!invoiceLock.lock(invoicecode, invoicenumber, false)) {
                                    result.setErrorMessage("");
                                    result.setErrorCode("FRAME_FILEUPLOAD_INVOICEISLOCK", "");
                                    return result;
                                }
                                logger.debug("[InvoiceLock] >>>  获取发票锁：" + invoicecode + ";" + invoicenumber + ";" + uploadDTO.getBarcode());

                                BizOutput bizOutput = siitAppClient.ocrduplicatechecking(JSONObject.parseObject(JSON.toJSONString(model)));
                                // Any existing image with the returned fileuuid rejects the
                                // upload. Confirmed rows are searched on the default source,
                                // others on the archive source.
                                if (bizOutput.isStatus() && bizOutput.getData() != null) {
                                    String fileuuid = bizOutput.getData().toString();
                                    DataImagePO dataImagePO = null;
                                    if ("1".equals(isConfirmArchive)) {
                                        dataImagePO = dataImageRepository.findImageByFileuuid(fileuuid);
                                    } else {
                                        dataImagePO = getProxy().findImageByFileuuid(fileuuid);
                                    }
                                    if (dataImagePO != null) {
                                        result.setErrorMessage("");
                                        result.setErrorCode("FRAME_FILEUPLOAD_ISDUPLICATE", dataImagePO.getBarcode(), dataImagePO.getFilename());
                                        return result;
                                    }
                                }
                                // 增加的电子发票流转环节
                                einvoiceHistoryList.add(EinvoicehistoryUtils.createEinvoicehistory(EinvoiceHistroyNodeEnum.OCR.flownode, EinvoiceHistroyNodeEnum.OCR.flowname, "UPLOADFILE", "", "1"));
                                // Only types "11" and "28" are accepted, and they need an OFD or
                                // PDF file name. The signature and certificate settings mean "2"
                                // enforced and "1" recorded, as in saveAttachment.
                                if ("11".equals(invtype) || "28".equals(invtype)) { // 识别类型为电子发票的情况下
                                    if (uploadDTO.getFilename().toUpperCase().endsWith("OFD") || uploadDTO.getFilename().toUpperCase().endsWith("PDF")) {
                                        //开启电子发票的CA签名校验或者证书校验
                                        String dzfpSignConfig = Convert.toReadStr(configUtils.getConfig("DZFP_SIGN_CHECK"));
                                        String dzfpCertificateConfig = Convert.toReadStr(configUtils.getConfig("DZFP_CERTIFICATE_CHECK"));
                                        String cacheckpath = configUtils.getConfig("CA_CHECK_PATH");
                                        // 如果是强制校验,需要请求CA识别结果
                                        if ("2".equals(dzfpSignConfig) || "2".equals(dzfpCertificateConfig)) {
                                            Map<String, Object> resMap = DzfpToolUtil.checkSignAndCertificate(cacheckpath, uploadDTO.getFilename(), uploadDTO.getFilebyte());
                                            StringBuffer msg = new StringBuffer("");
                                            // 强制要求CA签名核验
                                            if ("2".equals(dzfpSignConfig) && !((Boolean) resMap.get("checkSign"))) {
                                                msg.append("[电子发票CA签名不通过！]");
                                            }
                                            // 强制要求发票证书核验
                                            if ("2".equals(dzfpCertificateConfig) && !((Boolean) resMap.get("checkCertificate"))) {
                                                msg.append("[电子发票证书不可信！]");
                                            }
                                            logger.info(msg.toString());
                                            // 如果不为空，代表不通过
                                            if (!"".equals(msg.toString())) {
                                                result.setErrorMessage("");
                                                result.setErrorCode("FRAME_FILEUPLOADDZFP_00006", msg.toString());
                                                return result;
                                            }
                                        }
                                        // 设置影像的校验结果
                                        if ("1".equals(dzfpSignConfig) || "1".equals(dzfpCertificateConfig)) {
                                            Map<String, Object> resMap = DzfpToolUtil.checkSignAndCertificate(cacheckpath, uploadDTO.getFilename(), uploadDTO.getFilebyte());
                                            if ("1".equals(dzfpSignConfig)) {
                                                imagePO.setChecksign(((Boolean) resMap.get("checkSign")) ? "1" : "0");
                                            }
                                            if ("1".equals(dzfpCertificateConfig)) {
                                                imagePO.setCertificate(((Boolean) resMap.get("checkCertificate")) ? "1" : "0");
                                            }
                                        }
                                        // 增加的电子发票流转环节
                                        einvoiceHistoryList.add(EinvoicehistoryUtils.createEinvoicehistory(EinvoiceHistroyNodeEnum.CA.flownode, EinvoiceHistroyNodeEnum.CA.flowname, "UPLOADFILE", "", "1"));
                                    } else {
                                        result.setErrorCode("FRAME_FILEUPLOADDZFP_00004", uploadDTO.getFilename());
                                        return result;
                                    }
                                } else { // 平台不受理类型文件类型
                                    result.setErrorCode("FRAME_FILEUPLOADDZFP_00003", uploadDTO.getFilename());
                                    return result;
                                }
                                //发票核验
                                if ("1".equals(resnode.getString("ischeck"))) {
                                    logger.info("调用微服务核验入参:" + JSONObject.toJSON(model));
                                    bizOutput = siitServiceServiceClient.checkInvocie(model);
                                    logger.info("调用微服务核验出参:" + JSONObject.toJSON(bizOutput));
                                    if (bizOutput.isStatus()) {
                                        JSONObject ckres = JSONObject.parseObject(bizOutput.toString());
                                        JSONObject checkdata = ckres.getJSONObject("data");
                                        checkdata.put("fplx", invtype);
                                        checkdata.put("barcode", barcodeDTO.getBarcode());
                                        checkdata.put("branchcode", branchcode);
                                        checkdata.put("fileuuid", ocruuid);
                                        checkdata.put("operator", uploadDTO.getUseraccount());
                                        logger.info("调用微服务saveCheckdataToOcrInfo入参:" + JSONObject.toJSON(checkdata));
                                        BizOutput savacheckdata = siitAppClient.saveCheckdataToOcrInfo(checkdata);
                                        logger.info("调用微服务saveCheckdataToOcrInfo出参:" + JSONObject.toJSON(savacheckdata));
                                        dataImageStatusPO.setImagecheckstatus("1");
                                    } else {
                                        jsonObject.put("operator", uploadDTO.getUseraccount());
                                        jsonObject.put("barcode", barcodeDTO.getBarcode());
                                        jsonObject.put("branchcode", branchcode);
                                        jsonObject.put("ischeckresult", "0");
                                        siitAppClient.saveOcrdataToOcrInfo(jsonObject);
                                        dataImageStatusPO.setImagecheckstatus("2");
                                    }
                                    dataImageStatusPO.setImageocrstatus("1");
                                    // 增加的电子发票流转环节
                                    einvoiceHistoryList.add(EinvoicehistoryUtils.createEinvoicehistory(EinvoiceHistroyNodeEnum.CHECK.flownode, EinvoiceHistroyNodeEnum.CHECK.flowname, "UPLOADFILE", "", dataImageStatusPO.getImagecheckstatus()));
                                } else { //CA校验
                                    logger.info("------------开始校验CA");
                                    String ischeckresult = "0";
                                    if ("1".equals(signature)) {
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
                                if (einvoiceHistoryList != null && einvoiceHistoryList.size() > 0) {
                                    JSONObject param = new JSONObject();
                                    param.put("ocruuid", ocruuid);
                                    param.put("list", einvoiceHistoryList);
                                    BizOutput appBiz = siitAppClient.saveHistory(param);
                                    if (appBiz != null && !appBiz.isStatus()) {
                                        result.setErrorCode("FRAME_FILEUPLOADDZFP_00005", appBiz.getErrorMessage());
                                        return result;
                                    }
                                }
                            } else {
                                logger.info("ocr识别数据校验失败[{}]", uploadDTO.getFilename());
                                dataImageStatusPO.setImageocrstatus("2");
                            }
                        }
                    } else {
                        dataImageStatusPO.setImageocrstatus("2");
                    }
                    // The update status is "1" only for check status "1" or "3", overriding what
                    // the CA branch set. The status row is saved once after the loop.
                    if ("1".equals(dataImageStatusPO.getImagecheckstatus()) || "3".equals(dataImageStatusPO.getImagecheckstatus())) {
                        dataImageStatusPO.setIamgeupdatestatus("1");
                    } else {
                        dataImageStatusPO.setIamgeupdatestatus("0");
                    }
                    dataImageStatusRepository.saveAndFlush(dataImageStatusPO);
                }
            } catch (Exception e) {
                logger.error(String.valueOf(e));
            } finally {
                //释放发票锁
                if (StringUtils.isNotEmpty(invoicecode) && StringUtils.isNotEmpty(invoicenumber)) {
                    if (invoiceLock.checkGetLock(invoicecode, invoicenumber)) {
                        invoiceLock.unlock(invoicecode, invoicenumber);
                        logger.debug("[InvoiceLock] >>>  释放发票锁 ：" + invoicecode + ";" + invoicenumber + ";" + uploadDTO.getBarcode());
                    }
                }
            }

            String filesize = Convert.toReadStr(uploadDTO.getFilebyte().length);
            //保存到数据库中
            if ("1".equals(config) && "1".equals(res.getTopdfflag())) {
                oldsavepath = new String(savepath);
                savepath = oldsavepath.substring(0, oldsavepath.lastIndexOf(".")) + ".pdf";
            }
            // With no version, a new one is built. For confirmed rows it is saved at once and the
            // row gets the version id and this upload's page count; otherwise only the id is taken
            // and saveImageAndVersion saves it on the archive source.
            if ("".equals(versionid)) {
                isFirstUpload = true;
                versionPO = new DataVersionPO();
                versionPO.setTabuuid(java.util.UUID.randomUUID().toString());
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
                //保存版本表
                if ("1".equals(isConfirmArchive)) {
                    dataVersionRepository.saveAndFlush(versionPO);
                    versionid = versionPO.getTabuuid();
                    if ("1".equals(Convert.toReadStr(bussInfo.get("IS_UPDATE")))) {
                        //更新业务信息
                        Map<String, Object> updateMap = new HashMap<String, Object>();
                        //首次上传增加页数字段
                        updateMap.put("PAGECOUNT", pageCount);

                        //业务更新信息
                        updateMap.put(BusinessConsts.FormBussTableColum.VERSIONUUID.getName(), versionPO.getTabuuid());
                        //更新主键id
                        Map<String, Object> whereMap = new HashMap<String, Object>();
                        whereMap.put(BusinessConsts.FormBussTableColum.TABUUID.getName(), barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
                        //执行更新
                        bussSqlRepository.updateBussInfoByBarcode(barcodeDTO, (Map) uploadDTO.getFormtype(), updateMap, whereMap);
                    }
                } else {
                    versionid = versionPO.getTabuuid();
                }

            } else {
                // With an existing version, the attachment count is refreshed on the default
                // source for confirmed rows and always on the archive source.
                if ("1".equals(isConfirmArchive)) {
                    Integer countImage = dataImageRepository.countImageByVersionuuid(barcodeDTO.getDatamonth(), barcodeDTO.getDatayear(), versionid);
                    if (null == countImage) {
                        countImage = 0;
                    }
                    dataVersionRepository.updateAttacountById(versionid, Convert.toReadStr(countImage + 1));
                }
                getProxy().updateAttacountById(versionid, barcodeDTO);
            }

            // One business-type row per supplied entry, tied to the current version.
            for (Map buss : uploadDTO.getBusstypes()) {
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
            imagePO.setFilemd5(res.getFilemd5());
            // After a conversion, filemd5 holds the PDF hash and oldfilemd5 the original's; the
            // assignment just before is overwritten either way.
            if ("1".equals(config) && "1".equals(res.getTopdfflag())) {
                imagePO.setFilemd5(res.getFilemd5pdf());
                imagePO.setOldfilemd5(res.getFilemd5());
            } else {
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
            // Besides "" and "undefined", the literal "null" also falls back to GX-UPLOAD here.
            if (datasource == null || "".equals(datasource) || "undefined".equals(datasource) || "null".equals(datasource)) {
                datasource = "GX-UPLOAD";
            }
            imagePO.setSystemsource(datasource);
            imagePO.setIsencryp(encryp);
            imagePO.setFiletype(uploadDTO.getFilename().substring(uploadDTO.getFilename().lastIndexOf(".") + 1).toUpperCase());
            if (!"".equals(oldsavepath)) {
                imagePO.setOldsavepath(oldsavepath);
            }
            if (Convert.isNullOrEmpty(imagePO.getIsatta())) {
                imagePO.setIsatta("2");
            }
            imagePO.setAnnextypeCode(uploadDTO.getAnnextypeCode());
            imagePO.setAnnextypeIndex(uploadDTO.getAnnextypeIndex());
            if ("einv_spcl_issuer".equals(uploadDTO.getConfigId()) || "einv_ord_issuer".equals(uploadDTO.getConfigId())) {
                imagePO.setIsxbrl("1");
            }
            // For confirmed rows, index is fileIndex when a replaced file supplied one, otherwise
            // the count plus one. The rename rule of getFormatFileName applies, and the row is
            // saved on the default source. The later proxied save repeats this on the archive
            // source.
            if ("1".equals(isConfirmArchive)) {
                Integer index = imagePO.getImageindex();
                if (0 != fileIndex.intValue()) {
                    index = fileIndex;
                    imagePO.setAnnextypeFileIndex(fileIndex);
                } else {
                    Integer countImage = dataImageRepository.countImageByVersionuuidAndAnnexcode(barcodeDTO.getDatamonth(), barcodeDTO.getDatayear(), versionid, uploadDTO.getAnnextypeCode());
                    if (null == countImage) {
                        countImage = 0;
                    }
                    imagePO.setAnnextypeFileIndex(countImage + 1);
                    index = countImage + 1;
                }

                //修改识别后命名规则
                String formatFileName = getFormatFileName(JSONObject.parseObject(JSON.toJSONString(uploadDTO.getFormtype())), barcodeBussList.get(0));

                if (!Convert.isNullOrEmpty(formatFileName)) {
                    String oldFilename = imagePO.getAttname();
                    String ext = oldFilename.substring(oldFilename.lastIndexOf(".") + 1);
                    if (index == null || index == 0) {
                        index = 1;
                    }
                    String newFilename = formatFileName + "_" + index + "." + ext;
                    imagePO.setAttname(newFilename);
                    imagePO.setOldFilename(oldFilename);
                }
                dataImageRepository.saveAndFlush(imagePO);
            }

            // The issuer XBRL file is stored beside the main file and saved as a copy of the image
            // row with type XML and the next annex index, as in saveAttachment.
            if (!Convert.isNullOrEmpty(uploadDTO.getIssuerBase64Str())) {

                DataImagePO xbrl = (DataImagePO) MapperUtil.map(imagePO, DataImagePO.class);
                xbrl.setTabuuid(Convert.getUUID());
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
                xbrl.setSavepath(xblrsavepath);
                xbrl.setOldsavepath("");
                xbrl.setFilename(uploadDTO.getIssuerFileName());
                xbrl.setAnnextypeFileIndex(xbrl.getAnnextypeFileIndex() + 1);
                xbrl.setFilemd5(res.getFilemd5());
                xbrl.setImagesize(Convert.toReadStr(xbrlbytes.length));
                xbrl.setFiletype("XML");
                xbrl.setAttname(uploadDTO.getIssuerFileName());


                if ("1".equals(isConfirmArchive)) {
                    dataImageRepository.saveAndFlush(xbrl);
                }
                if ("0".equals(Convert.toReadStr(bussInfo.get("IS_UPDATE")))) {
                    getProxy().saveImageAndVersion(xbrl, versionPO, barcodeDTO, uploadDTO, versionid, fileIndex);
                } else {
                    getProxy().saveImageAndVersion(xbrl, versionPO, barcodeDTO, uploadDTO, barcodeBussList, versionid, fileIndex);
                }

            }

            // Queues a full-text archive task for confirmed rows, choosing month or year by
            // partitionModel.
            if ("1".equals(isConfirmArchive) && ("1".equals(formInfo.get("isFullTextSearch")) || "2".equals(formInfo.get("isFullTextSearch")))) {
                ImageArchiveTaskDTO imageArchiveTaskDTO = new ImageArchiveTaskDTO();
                imageArchiveTaskDTO.setBussId(Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.TABUUID.getName())));
                imageArchiveTaskDTO.setFormUuid(barcodeDTO.getFormtypeuuid());
                imageArchiveTaskDTO.setImageUuid(imagePO.getTabuuid());
                if ("2".equals(formInfo.get("partitionModel"))) {
                    imageArchiveTaskDTO.setFilePeriod(imagePO.getDatamonth());
                } else if ("1".equals(formInfo.get("partitionModel"))) {
                    imageArchiveTaskDTO.setFilePeriod(imagePO.getDatayear());
                } else {
                    imageArchiveTaskDTO.setFilePeriod(imagePO.getDatayear());
                }
                imageArchiveTaskDTO.setLockStatus("3");
                imageArchiveTaskDTO.setCreateName(imagePO.getOperator());
                imageArchiveTaskDTO.setCreateTime(new Date());
                imageArchiveTaskDTO.setCompanyCode(Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.BRANCHCODE.getName())));
                imageArchiveTaskDTO.setCompanyName(Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.BRANCHNAME.getName())));
                siitCamsServiceClient.addImageArchiveTask(imageArchiveTaskDTO);
            }

            // When enabled, the bytes are pushed to the image search library and the returned id
            // is saved on the row.
            if ("1".equals(formInfo.get("isPushSearchImageLibrary"))) {
                String fileId = SearchImageUtil.pushImageLibrary(uploadDTO.getFilename(), uploadDTO.getFilebyte());
                imagePO.setImageLibraryUuid(fileId);
                dataImageRepository.saveAndFlush(imagePO);
            }

            // The check row is recorded only after a successful store; later same-file lookups
            // find it.
            DataImageCheckPO po = new DataImageCheckPO();
            po.setTabuuid(Convert.getUUID());
            po.setFilemd5(filemd5);
            po.setBarcode(uploadDTO.getBarcode());
            dataImageCheckRepository.saveAndFlush(po);


            // Pending default-source work is flushed before the archive-source save.
            bussSqlRepository.flush();
            if ("0".equals(Convert.toReadStr(bussInfo.get("IS_UPDATE")))) {
                getProxy().saveImageAndVersion(imagePO, versionPO, barcodeDTO, uploadDTO, versionid, fileIndex);
            } else {
                // Saves the version and image on the archive source using the overload that also
                // renames.
                getProxy().saveImageAndVersion(imagePO, versionPO, barcodeDTO, uploadDTO, barcodeBussList, versionid, fileIndex);
            }


            if ("0".equals(Convert.toReadStr(bussInfo.get("IS_UPDATE")))) {
                String exesql = Convert.toReadStr(bussInfo.get("exesql"));
                Map exeParam = (Map) bussInfo.get("param");

                if (!Convert.isNullOrEmpty(uploadDTO.getXbrlData())) {

                    exeParam.put("CONFIGID", uploadDTO.getConfigId());
                    exeParam.put("ISXBRL", 1);


                    Map<String, Map<String, String>> xbrlcolumn = getXbrlColumnMap(formInfo.get("tabuuid"), formInfo.get("tablename"));

                    JSONObject data = JSON.parseObject(uploadDTO.getXbrlData().toString());
                    for (String tableName : xbrlcolumn.keySet()) {
                        StringBuffer zd = new StringBuffer();
                        Map column = xbrlcolumn.get(tableName);
                        if (Objects.equals(tableName, formInfo.get("tablename"))) {
                            for (Object c : column.keySet()) {
                                if (data.get(c) instanceof JSONObject) {
                                    JSONArray array = new JSONArray();
                                    parseObject(data.getJSONObject(Convert.toReadStr(c)), array);
                                    for (int i = 0; i < array.size(); i++) {
                                        JSONObject col = array.getJSONObject(i);
                                        for (Object colString : col.keySet()) {
                                            if (column.containsKey(colString)) {
                                                exeParam.put(colString, col.getString(Convert.toReadStr(colString)));
                                            }
                                        }
                                    }
                                } else if (data.get(c) instanceof JSONArray) {
                                    JSONArray array = new JSONArray();
                                    JSONArray aa = data.getJSONArray(Convert.toReadStr(c));
                                    for (int i = 0; i < aa.size(); i++) {
                                        parseObject(aa.getJSONObject(i), array);
                                    }
                                    for (int i = 0; i < array.size(); i++) {
                                        JSONObject col = array.getJSONObject(i);
                                        for (Object colString : col.keySet()) {
                                            if (column.containsKey(colString)) {
                                                exeParam.put(colString, col.getString(Convert.toReadStr(colString)));
                                            }
                                        }
                                    }
                                } else if (data.get(c) instanceof String) {
                                    if (column.containsKey(c)) {
                                        exeParam.put(c, data.getString(Convert.toReadStr(c)));
                                    }
                                }
                            }
                        }
                    }
                }
                exeParam.put("VERSIONUUID", versionPO.getTabuuid());
                exeParam.put("SCANUSER", user.getUsername());
                exeParam.put("SCANTIME", new Date());
                exeParam.put("SCANORDER", Convert.formatDate(new Date(), "yyyyMMddHHmmss"));
                exeParam.put("IMAGECOUNT", "1");
                exeParam.put("PAGECOUNT", pageCount);
                StringBuffer colnames = new StringBuffer();
                StringBuffer values = new StringBuffer();


                for (Object key : exeParam.keySet()) {
                    colnames.append("," + key);
                    values.append(",:" + key);
                }
                exesql = exesql + colnames.toString().substring(1) + ")  values (" + values.toString().substring(1) + ")";
                int count = 0;
                if ("1".equals(isConfirmArchive)) {
                    count = baseNativeSqlRepository.executeSql(exesql, exeParam);
                    count = getProxy().saveOrUpdateBussDataToArct(exesql, exeParam);
                    if ("1".equals(Convert.toReadStr(formInfo.get("isFullTextSearch"))) || "2".equals(Convert.toReadStr(formInfo.get("isFullTextSearch")))) {
                        ImageArchiveTaskDTO imageArchiveTaskDTO = new ImageArchiveTaskDTO();
                        imageArchiveTaskDTO.setBussId(Convert.toReadStr(exeParam.get("TABUUID")));
                        imageArchiveTaskDTO.setFormUuid(Convert.toReadStr(formInfo.get("tabuuid")));
                        imageArchiveTaskDTO.setImageUuid("");
                        if ("2".equals(Convert.toReadStr(Convert.toReadStr(formInfo.get("partitionModel"))))) {
                            imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(exeParam.get("DATAMONTH")));
                        } else if ("1".equals(Convert.toReadStr(Convert.toReadStr(formInfo.get("partitionModel"))))) {
                            imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(exeParam.get("DATAYEAR")));
                        } else {
                            imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(exeParam.get("DATAYEAR")));
                        }
                        imageArchiveTaskDTO.setLockStatus("3");
                        imageArchiveTaskDTO.setCreateName(Convert.toReadStr(exeParam.get("OPERATORUSER")));
                        imageArchiveTaskDTO.setCreateTime(new Date());
                        imageArchiveTaskDTO.setCompanyCode(Convert.toReadStr(exeParam.get("BRANCHCODE")));
                        imageArchiveTaskDTO.setCompanyName(Convert.toReadStr(exeParam.get("BRANCHNAME")));
                        siitCamsServiceClient.addImageArchiveTask(imageArchiveTaskDTO);
                    }
                } else {
                    count = getProxy().saveOrUpdateBussDataToArct(exesql, exeParam);
                }
                if (count > 0) {
                    if ("1".equals(formInfo.get("isBook")) && !"".equals(uploadDTO.getBookUuid())) {
                        //调用函数修改凭证信息
                        BizOutput bookInfoBiz = null;
                        JSONArray operationParam = null;
                        JSONArray array = null;
                        String partitionFieldValue = "DATAYEAR";
                        if ("2".equals(formInfo.get("partitionModel"))) {
                            partitionFieldValue = "DATAMONTH";
                        }
                        JSONObject bookInfo = null;
                        if ("0".equals(formInfo.get("isConfirmArchive"))) {
                            bookInfo = updateBookDetail(exeParam, JSONObject.parseObject(JSON.toJSONString(formInfo)), user, uploadDTO.getBookUuid(), Convert.toReadStr(exeParam.get("TABUUID")));
                        } else {
                            bookInfo = getProxy().updateBookDetailToArct(exeParam, JSONObject.parseObject(JSON.toJSONString(formInfo)), user, uploadDTO.getBookUuid(), Convert.toReadStr(exeParam.get("TABUUID")));
                        }

                        if (bookInfo == null) {
                            logger.info(" -------uploadDTO.getBookUuid(): " + uploadDTO.getBookUuid() + " 查询为空 -------");
                            throw new RuntimeException("uploadDTO.getBookUuid(): " + uploadDTO.getBookUuid() + " 查询为空");
                        }
                        List<ToolDTO> operations = new ArrayList<>();
                        ToolDTO operation = new ToolDTO();
                        //业务入库成功 保存操作记录 修改凭证信息表的操作时间和状态
                        operation = new ToolDTO();
                        operation.setBarcode(bookInfo.getString("bookCode"));
                        operation.setCompanycode(bookInfo.getString("CompanyCode"));
                        operation.setCreatetime(new Date());
                        operation.setDatamonth(bookInfo.getString("bookPeriod"));
                        operation.setDatayear(bookInfo.getString("bookYear"));
                        operation.setFormtypeuuid(bookInfo.getString("formUuid"));
                        operation.setModulename(ModuleEnum.IMSSC.module);
                        operation.setNodecode(ProcessNodeCodeEnum.BOOK.nodeCode);
                        operation.setNodename(BookStatusEnum.PROCESS_STATUS06.languageCode);
                        operation.setOperatoruser(user.getUsername());
                        operation.setOperatorname(user.getName());
                        operation.setBussUuid(bookInfo.getString("tabuuid"));
                        operations.add(operation);
                        operationParam = JSON.parseArray(JSON.toJSONString(operations));
                        siitToolsClient.addHisOperationBatch(operationParam);
                        //业务入库成功 保存操作记录 修改档案详情表的操作时间和状态
                        List<ToolDTO> tools = new ArrayList<>();
                        ToolDTO tool = new ToolDTO();
                        tool.setTabuuid(Convert.getUUID());
                        tool.setBarcode(Convert.toReadStr(exeParam.get("BARCODE")));
                        tool.setCompanycode(Convert.toReadStr(exeParam.get("BRANCHCODE")));
                        tool.setCreatetime(new Date());
                        tool.setDatamonth(Convert.toReadStr(exeParam.get(partitionFieldValue)));
                        tool.setDatayear(Convert.toReadStr(exeParam.get("DATAYEAR")));
                        tool.setFormtypeuuid(formInfo.get("tabuuid"));
                        tool.setModulename(ModuleEnum.IMSSC.module);
                        tool.setNodecode(ProcessNodeCodeEnum.FILE.nodeCode);
                        tool.setNodename(FileStatusEnum.PROCESS_STATUS07.languageCode);
                        tool.setOperatoruser(user.getUsername());
                        tool.setOperatorname(user.getName());
                        tool.setBussUuid(Convert.toReadStr(exeParam.get("TABUUID")));
                        tools.add(tool);
                        //添加业务入库统计信息
                        tool.setWorkType(WorkTypeEnum.STATUS_03.status);
                        tool.setWorkCount(1L);
                        array = JSONArray.parseArray(JSON.toJSONString(tools));
                        siitToolsClient.addHistoryWorkBatch(array);

                    }

                    if (!Convert.isNullOrEmpty(uploadDTO.getXbrlData())) {

                        Map<String, Map<String, String>> xbrlcolumn = getXbrlColumnMap(formInfo.get("tabuuid"), formInfo.get("tablename"));

                        JSONObject data = JSON.parseObject(uploadDTO.getXbrlData().toString());
                        StringBuffer sql = new StringBuffer();
                        Map<String, Object> param = new HashMap<>();
                        for (String tableName : xbrlcolumn.keySet()) {
                            StringBuffer zd = new StringBuffer();
                            Map<String, String> column = xbrlcolumn.get(tableName);
                            if (!Objects.equals(tableName, formInfo.get("tablename"))) {

                                for (Object c : data.keySet()) {
                                    if (data.get(c) instanceof JSONArray) {
                                        JSONArray dataArray = data.getJSONArray(c.toString());


                                        for (int i = 0; i < dataArray.size(); i++) {

                                            JSONObject js = dataArray.getJSONObject(i);

                                            sql.setLength(0);
                                            zd.setLength(0);
                                            param.clear();

                                            sql.append("INSERT INTO " + tableName + "(TABUUID,");
                                            zd.append(" VALUES(");
                                            zd.append(":ID,");
                                            param.put("ID", Convert.getUUID());
                                            boolean flag = false;
                                            for (String co : column.keySet()) {
                                                if (js.containsKey(co) && !Convert.isNullOrEmpty(js.getString(co))) {
                                                    sql.append("" + column.get(co) + ",");
                                                    zd.append(" :" + column.get(co) + ", ");
                                                    param.put(column.get(co), js.getString(co.toString()));
                                                    flag = true;
                                                }
                                            }
                                            if (flag) {
                                                sql.append("PRIMARYUUID,DATAYEAR,DATAMONTH)");
                                                zd.append(":PRIMARYUUID,:DATAYEAR,:DATAMONTH)");
                                                param.put("PRIMARYUUID", Convert.toReadStr(bussinfo.get("TABUUID")));
                                                param.put("DATAYEAR", Convert.toReadStr(bussinfo.get("DATAYEAR")));
                                                param.put("DATAMONTH", Convert.toReadStr(bussinfo.get("DATAMONTH")));
                                                if ("1".equals(isConfirmArchive)) {
                                                    getProxy().updateToArct(sql.toString() + zd.toString(), param);
                                                    baseNativeSqlRepository.executeSql(sql.toString() + zd.toString(), param);
                                                } else {
                                                    getProxy().updateToArct(sql.toString() + zd.toString(), param);
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                    //判断是否是推送web扫描端
                    String sendwebscan = Convert.toReadStr(formInfo.get("sendwebscan"));
                    if ("1".equals(sendwebscan)) {
                        ScanTaskDTO sm = new ScanTaskDTO();
                        sm.setBarcode(barcodeDTO.getBarcode());
                        sm.setDatamonth(Convert.toReadStr(exeParam.get("DATAMONTH")));
                        sm.setDatayear(Convert.toReadStr(exeParam.get("DATAYEAR")));
                        sm.setBranchcode(Convert.toReadStr(exeParam.get("BRANCHCODE")));
                        sm.setBranchuuid(Convert.toReadStr(bussInfo.get("branchid")));
                        sm.setFormcode(Convert.toReadStr(formInfo.get("typecode")));
                        sm.setFormuuid(Convert.toReadStr(formInfo.get("tabuuid")));
                        sm.setModulename(Convert.toReadStr(formInfo.get("module")));
                        sm.setScantype("0");
                        sm.setTasktype("1");
                        sm.setUseraccount(Convert.toReadStr(exeParam.get("OPERATORUSER")));
                        BizOutput taskbiz = siitScanClient.saveTask(sm);
                        if (!taskbiz.isStatus()) {
                            biz.setErrorMessage(taskbiz.getErrorMessage());
                            biz.setErrorCode(taskbiz.getErrorCode());
                            throw new RuntimeException(taskbiz.getErrorMessage());
                        }
                        bussInfo.put("ScanTaskDTO", sm);
                    }
                    PublicBarcodeDTO bardto = new PublicBarcodeDTO();
                    bardto.setBarcode(barcodeDTO.getBarcode());
                    bardto.setDatayear(Convert.toReadStr(exeParam.get("DATAYEAR")));
                    bardto.setDatamonth(Convert.toReadStr(exeParam.get("DATAMONTH")));
                    bardto.setFormtypeuuid(Convert.toReadStr(formInfo.get("tabuuid")));
                    bardto.setModulename(Convert.toReadStr(formInfo.get("module")));
                    bussInfo.put("PublicBarcodeDTO", bardto);


                    PublicHistoryflowDTO history = new PublicHistoryflowDTO();
                    history.setBarcode(barcodeDTO.getBarcode());
                    history.setCompanycode("0");
                    history.setCreatetime(new Date());
                    history.setDatamonth(Convert.formatDate(new Date(), "yyyyMM"));
                    history.setDatayear(Convert.toReadStr(exeParam.get("DATAYEAR")));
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
                    if (!list.isStatus()) {
                        throw new RuntimeException(list.getErrorMessage());
                    }

                    PublicHistoryflowDTO history2 = new PublicHistoryflowDTO();
                    history2.setBarcode(barcodeDTO.getBarcode());
                    history2.setCompanycode("0");
                    history2.setCreatetime(new Date());
                    history2.setDatamonth(Convert.formatDate(new Date(), "yyyyMM"));
                    history2.setDatayear(Convert.toReadStr(exeParam.get("DATAYEAR")));
                    history2.setFormtypeuuid(bardto.getFormtypeuuid());
                    history2.setModulename(bardto.getModulename());
                    history2.setNodecode(PublicHistoryflowDTO.NodeCodes.Scan.getNodecode());
                    history2.setNodename(PublicHistoryflowDTO.NodeCodes.Scan.getNodename());
                    history2.setOperatoruser(user.getUsername());
                    history2.setOperatorname(user.getName());
                    history2.setTabuuid(Convert.getUUID());
                    biz = siitToolsClient.saveHistory(history2);
                    if (biz != null && !biz.isStatus()) {
                        throw new BussException(biz);
                    }

                }
                if (count <= 0) {
                    throw new Exception("FRAME_00020");
                }
            } else {
                // A Scan history node is written for the updated row, with company code "0" and
                // the current month formatted yyyyMM.
                PublicHistoryflowDTO history2 = new PublicHistoryflowDTO();
                history2.setBarcode(barcodeDTO.getBarcode());
                history2.setCompanycode("0");
                history2.setCreatetime(new Date());
                history2.setDatamonth(Convert.formatDate(new Date(), "yyyyMM"));
                history2.setDatayear(Convert.toReadStr(bussinfo.get("DATAYEAR")));
                history2.setFormtypeuuid(formInfo.get("tabuuid"));
                history2.setModulename(Convert.toReadStr(formInfo.get("module")));
                history2.setNodecode(PublicHistoryflowDTO.NodeCodes.Scan.getNodecode());
                history2.setNodename(PublicHistoryflowDTO.NodeCodes.Scan.getNodename());
                history2.setOperatoruser(user.getUsername());
                history2.setOperatorname(user.getName());
                history2.setTabuuid(Convert.getUUID());
                biz = siitToolsClient.saveHistory(history2);
                if (biz != null && !biz.isStatus()) {
                    throw new BussException(biz);
                }

            }
            // The extension is the text after the last dot, or "" when there is no dot past the
            // first character.
            String ext = imagePO.getFilename().substring(imagePO.getFilename().lastIndexOf(".") > 0 ? imagePO.getFilename().lastIndexOf(".") + 1 : imagePO.getFilename().length());
            ImageReviewImageVO imgvo = new ImageReviewImageVO();
            imgvo.setUid(imagePO.getTabuuid());
            imgvo.setFileserverid(fileserverDTO.getTabuuid());
            imgvo.setFilesize(imagePO.getImagesize());

            // The preview and thumbnail URLs are built from the client-supplied file server data
            // and the stored relative path.
            imgvo.setUrl(ImageReviewService.getImageReviewUrlNew(JSON.toJavaObject((JSON) JSON.toJSON(uploadDTO.getFileserver()), BaseFileserverVO.class), imagePO.getSavepath(), imagePO.getIsencryp(), imagePO.getFilename()));

            imgvo.setSmallUrl(ImageReviewService.getImageReviewUrlNew(JSON.toJavaObject((JSON) JSON.toJSON(uploadDTO.getFileserver()), BaseFileserverVO.class), imagePO.getSavepath(), imagePO.getIsencryp(), true, null));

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
            imgvo.setBarcode(barcodeDTO.getBarcode());

            imgvo.setDataimagestatus(dataImageStatusPO);

            result.setData(imgvo);
            return result;
        } else {
            // No business row matched the values parsed from the file name.
            biz.setErrorCode("FRAME_FILEUPLOAD_00012");
            return biz;
        }
    }

    /**
     * 保存或更新表单数据
     */
    @DataSource("siitarct")
    public int saveOrUpdateBussDataToArct(String exesql, Map<String, Object> param) throws Exception {
        // Archive-source native statement; returns the affected row count that callers test for
        // success.
        return baseNativeSqlRepository.executeSql(exesql, param);
    }

    @DataSource("siitarct")
    public JSONObject updateBookDetailToArct(Map<String, Object> param, JSONObject formtypeinfo, LoginVo user, String bookUuid, String bussUuid) throws Exception {
        return this.updateBookDetail(param, formtypeinfo, user, bookUuid, bussUuid);
    }

    @DataSource("siitcams")
    public JSONObject updateBookDetail(Map<String, Object> param, JSONObject formtypeinfo, LoginVo user, String bookUuid, String bussUuid) throws Exception {
        // Adds a business record to a book (volume). It loads the book row, widens the book's
        // period range, inserts a detail row and an electronic-file row, adds one to BOOK_COUNT,
        // and marks the business row as archived under the book and shelf codes. It returns the
        // book row, or null when the book does not exist.
        String tabname = formtypeinfo.getString("tablename");
        String partitionFieldValue = "DATAYEAR";
        // partitionModel "2" partitions by month, so DATAMONTH becomes both the file period and
        // the partition predicate; otherwise DATAYEAR is used.
        if("2".equals(formtypeinfo.getString("partitionModel"))){//按月分区
            partitionFieldValue = "DATAMONTH";   
        }
        Map<String, Object> sqlparam = new HashMap<>();
        sqlparam.put("TABUUID", bookUuid);
        List<Map<String, Object>> bookListMap = baseNativeSqlRepository.querySqlMap("select * FROM tb_book_info WHERE TABUUID=:TABUUID", sqlparam);
        if (null != bookListMap && bookListMap.size() != 0) {
            JSONObject bookInfo = JSON.parseObject(JSON.toJSONString(bookListMap.get(0)));
            // 获取手动添加的归档期间
            String period = Convert.toReadStr(param.get("DATAMONTH"));
            // An empty book period is set to this record's DATAMONTH for start, end and period,
            // and the year is its first four characters. Otherwise the range only widens: a period
            // below the start becomes the new start, one above the end the new end, and one in
            // between changes nothing. The comparison is by string order.
            if (Convert.isNullOrEmpty(bookInfo.getString("BOOK_PERIOD"))) {
                sqlparam.put("BOOK_PERIOD_START", period);
                sqlparam.put("BOOK_PERIOD_END", period);
                sqlparam.put("BOOK_PERIOD", period);
                bookInfo.put("BOOK_PERIOD", period);
                sqlparam.put("BOOK_YEAR", period.substring(0, 4));
            } else {
                // 处理归档期间
                if (period.compareTo(bookInfo.getString("BOOK_PERIOD_START")) < 0) {
                    sqlparam.put("BOOK_PERIOD_START", period);
                } else {
                    sqlparam.put("BOOK_PERIOD_START", bookInfo.getString("BOOK_PERIOD_START"));
                }
                if (period.compareTo(bookInfo.getString("BOOK_PERIOD_END")) > 0) {
                    sqlparam.put("BOOK_PERIOD_END", period);
                } else {
                    sqlparam.put("BOOK_PERIOD_END", bookInfo.getString("BOOK_PERIOD_END"));
                }
                sqlparam.put("BOOK_PERIOD", bookInfo.getString("BOOK_PERIOD"));
                sqlparam.put("BOOK_YEAR", bookInfo.getString("BOOK_YEAR"));
            }

            // 新增卷宗明细
            Map<String, Object> detailParam = new HashMap<>();
            detailParam.put("BUSS_UUID", bussUuid);
            detailParam.put("CREATE_BY", user.getUsername());
            detailParam.put("CREATE_TIME", new Date());
            detailParam.put("ENABLE_STATUS", "1");
            detailParam.put("BOOK_UUID", bookInfo.getString("TABUUID"));
            detailParam.put("FORM_UUID", formtypeinfo.getString("tabuuid"));
            detailParam.put("BOOK_PERIOD", bookInfo.getString("BOOK_PERIOD"));
            detailParam.put("FILE_PERIOD",Convert.toReadStr(param.get(partitionFieldValue)));
            detailParam.put("TABUUID", UUID.randomUUID().toString());
            Map<String, Object> params = new HashMap<>();
            params.putAll(detailParam);
            // CREATE_TIME is kept in detailParam but removed from the bound parameters; the same
            // two maps are reused for the electronic-file insert.
            params.remove("CREATE_TIME");//过滤调时间字段，采用自动生成
            String insertSql = Convert.generateInsertSql(detailParam, "tb_book_detail_info", params);//拼接生成sql
            baseNativeSqlRepository.executeSql(insertSql, params);//增加卷宗明细

            StringBuffer sql = new StringBuffer();
            //更新卷宗信息期间范围信息、卷宗份数
            sql.append("UPDATE tb_book_info SET BOOK_PERIOD_START = :BOOK_PERIOD_START,BOOK_PERIOD_END = :BOOK_PERIOD_END,BOOK_PERIOD = :BOOK_PERIOD ");
            sql.append(" ,BOOK_YEAR = :BOOK_YEAR,BOOK_COUNT = :BOOK_COUNT WHERE TABUUID = :TABUUID ");
            Map<String, Object> bussParam = new HashMap<>();
            // BOOK_COUNT goes up by one per added record; a missing value counts as 0.
            sqlparam.put("BOOK_COUNT", bookInfo.getIntValue("BOOK_COUNT") + 1);
            sqlparam.put("TABUUID", bookInfo.getString("TABUUID"));
            baseNativeSqlRepository.executeSql(sql.toString(), sqlparam);

            // 增加电子档案
            detailParam.put("TABUUID", UUID.randomUUID().toString());
            String fileBookSql = Convert.generateInsertSql(detailParam, "tb_efile_book_info", params);//拼接生成sql
            baseNativeSqlRepository.executeSql(fileBookSql, params);//增加电子档案

            // 增加到对应的表里
            sql.setLength(0);
            // Both BOOK_CODE and BOX_CODE receive the book's code. An empty SHELF_INDEX is written
            // as NULL rather than bound.
            sql.append("UPDATE " + tabname + " SET STATUS = :status,BOOK_CODE = :bookCode,BOX_CODE = :boxCode,SHELF_CODE = :shelfCode");
            bussParam.clear();
            bussParam.put("status", "2");
            bussParam.put("bookCode", bookInfo.getString("BOOK_CODE"));
            bussParam.put("boxCode", bookInfo.getString("BOOK_CODE"));
            bussParam.put("shelfCode", bookInfo.getString("SHELF_CODE"));
            // 处理上下架位置
            if (Convert.isNullOrEmpty(bookInfo.getString("SHELF_INDEX"))) {
                sql.append(",SHELF_INDEX = NULL");
            } else {
                sql.append(",SHELF_INDEX = :shelfIndex");
                bussParam.put("shelfIndex", bookInfo.getString("SHELF_INDEX"));
            }
            sql.append(",IS_ARCHIVE = :isArchive WHERE TABUUID = :tabuuid ");
            bussParam.put("isArchive", YesOrNoEnum.YES.type);
            bussParam.put("tabuuid", bussUuid);
            sql.append(" AND "+partitionFieldValue+" = :partitionValue ");
            bussParam.put("partitionValue",Convert.toReadStr(param.get(partitionFieldValue)) );
            bussSqlRepository.executeSql(sql.toString(), bussParam);
            // 返回需要上架的数据 
            return bookInfo;
        }
        return null;
    }

    /**
     * 保存表单标签信息
     */
    @DataSource("siitarct")
    public void saveLabelInfoToArct(TbCustomLabelRelationPO relation){
        // Archive-source save of a label relation after baseNativeSqlRepository.clear(); a null or
        // empty relation is ignored.
        if(!Convert.isNullOrEmpty(relation)){
            baseNativeSqlRepository.clear();
            customLabelRelationRepository.saveAndFlush(relation);
        }
    }

    /**
     * 保存表单数据
     */
    public BizOutput saveFormInputInfo(Map<String, Object> param, Map<String, String> formtypeinfo, String branchid, String bvalue, Map<String, Object> bussInfo, String bussId) throws Exception {
        // Prepares the business row for a new or existing barcode. An existing barcode goes
        // straight to updateFormInputInfo. A new one gets a label relation and default column
        // values, and the caller receives an "insert into <table> (" prefix with the params in
        // bussInfo to complete and run.
        BizOutput biz = new BizOutput();
        LoginVo user = UserTools.getUser();

        String labelUuid = "";
        if (param.containsKey("labelUuid")) {
            labelUuid = Convert.toReadStr(param.get("labelUuid"));
            param.remove("labelUuid");
        }
        if (Convert.isNullOrEmpty(bussId)) {
            bussId = Convert.toReadStr(param.get("TABUUID"));
        }

        // Without a given barcode, it is built by joining the values of the ";"-separated
        // barcodecol columns, or tabuuid when none is configured. "ORG;NO" with ORG "A" and NO "7"
        // gives "A7". An empty part returns FRAME_00071 naming the column.
        if ("".equals(bvalue)) {
            String bkey = formtypeinfo.get("barcodecol");
            if (Convert.isNullOrEmpty(bkey)) {
                bkey = "tabuuid";
            }
            String[] strs = bkey.split(";");
            if (strs != null && strs.length > 0) {
                for (int i = 0; i < strs.length; i++) {
                    String onevalue = Convert.toReadStr(param.get(strs[i]));
                    if (Convert.isNullOrEmpty(onevalue) && Convert.isNullOrEmpty(onevalue)) {
                        biz.setErrorCode("FRAME_00071");
                        biz.setErrorMessage("配置的条码字段对应值为空！[" + strs[i] + "]");
                        return biz;
                    }
                    bvalue += onevalue;
                }
            }
        }
        //查询是否存在条码
        BizOutput oldBarcodeBiz = siitToolsClient.queryBarcode(bvalue);
        if (!oldBarcodeBiz.isStatus()) {
            biz.setErrorCode(oldBarcodeBiz.getErrorCode());
            biz.setErrorMessage(oldBarcodeBiz.getErrorMessage());
            return biz;
        }
        // An existing barcode marks bussInfo as an update and copies the row's archive flag into
        // param before the update runs.
        if (oldBarcodeBiz.getData() != null) {
            //如果条码存在则直接更新并正常返回
            param.remove("IS_TURN_OVER");//更新不需要该字段
            bussInfo.put("IS_UPDATE", "1");
            bussInfo.put("PublicBarcodeDTO", oldBarcodeBiz.getData());
            param.put("TABUUID", bussId);
            param.put("LAST_UPDATE_TIME", new Date());
            param.put("LAST_UPDATE_BY_ACCOUNT", user.getUsername());
            param.put("LAST_UPDATE_BY_NAME", user.getName());
            //查询原来是否已生成电子档案
            List<Map> bussList = null;
            Map<String, Object> dataMap = new HashMap<>();
            dataMap.put("BARCODE", bvalue);
            if ("0".equals(formtypeinfo.get("isConfirmArchive"))) {
                bussList = bussSqlRepository.findBussInfoBy((Map<String, Object>) (Map) formtypeinfo, dataMap);
            } else {
                bussList = this.getProxy().findBussInfoBy(formtypeinfo, dataMap);
            }
            //当原表单原来已生成电子档案，则标记该档案已再次更新，后续将更新该档案信息
            param.put("IS_CONFIRM_ARCHIVE", Convert.toReadStr(bussList.get(0).get("IS_CONFIRM_ARCHIVE")));
            return this.updateFormInputInfo(param, formtypeinfo, bvalue);
        }
        TbCustomLabelRelationPO relation = null;
        if (!Convert.isNullOrEmpty(labelUuid)) {
            relation = new TbCustomLabelRelationPO();
            relation.setBussUuid(bussId);
            relation.setLabelUuid(labelUuid);
            relation.setCreateBy(user.getUsername());
            relation.setCreateDate(new Date());
            relation.setFormUuid(formtypeinfo.get("tabuuid"));
            relation.setRelationType("2");
            relation.setTabuuid(Convert.getUUID());
        }
        if (null != relation) {
            customLabelRelationRepository.saveAndFlush(relation);
            getProxy().saveLabelInfoToArct(relation);
        }
        //条码做增加处理
        param.put("IS_ARCHIVE", "1");
        // Book forms start unarchived; every other form is archived at once.
        if ("1".equals(Convert.toReadStr(formtypeinfo.get("isBook")))) {//卷宗
            param.put("IS_ARCHIVE", "0");
        }
        param.put("BARCODE", bvalue);
        if ("1".equals(formtypeinfo.get("isBook")) || "1".equals(formtypeinfo.get("isBox"))) {
            param.put("IS_PACKAGE", "1");
        } else {
            param.put("IS_PACKAGE", "0");
        }
        if ("0".equals(formtypeinfo.get("webscan"))) {
            param.put("IS_NEED_SCAN", "0");
        } else {
            param.put("IS_NEED_SCAN", "1");
        }
        param.put("LAST_UPDATE_TIME", new Date());
        param.put("LAST_UPDATE_BY_ACCOUNT", user.getUsername());
        param.put("LAST_UPDATE_BY_NAME", user.getName());
        param.put("UPLOAD_PDF_COUNT", 1);
        if (!param.containsKey("FILE_PAGE")) {
            param.put("FILE_PAGE", 0);
        }
        if (!param.containsKey("INPUT_PAPER_COUNT")) {
            param.put("INPUT_PAPER_COUNT", 0);
        }
        if (!param.containsKey("SCAN_IMAGE_COUNT")) {
            param.put("SCAN_IMAGE_COUNT", 0);
        }
        if (!param.containsKey("IMAGECOUNT")) {
            // Without an explicit IMAGECOUNT, it is UPLOAD_PDF_COUNT plus SCAN_IMAGE_COUNT, which
            // gives 1 + 0 = 1 with the defaults.
            param.put("IMAGECOUNT", Convert.toInteger(param.get("UPLOAD_PDF_COUNT")) + Convert.toInteger(param.get("SCAN_IMAGE_COUNT")));
        }
        LocalDateTime currentDateTime = LocalDateTime.now();// 获取当前日期
        // A SAVE_PERIOD in param overrides the form's savePeriod. "Y" clears DUETIME, "D10" and
        // "D30" set it 10 or 30 years from now, and other values leave it unset.
        String savePeriod = param.containsKey("SAVE_PERIOD") ? Convert.toReadStr(param.get("SAVE_PERIOD")) : formtypeinfo.get("savePeriod");
        if ("Y".equals(savePeriod)) {
            param.put("DUETIME", null);
        } else if ("D10".equals(savePeriod)) {
            currentDateTime = currentDateTime.plusYears(10);
            param.put("DUETIME", currentDateTime);
        } else if ("D30".equals(savePeriod)) {
            currentDateTime = currentDateTime.plusYears(30);
            param.put("DUETIME", currentDateTime);
        }
        // A form with isConfirmArchive "0" creates rows already confirmed, with an archive time;
        // otherwise rows start unconfirmed.
        if ("0".equals(formtypeinfo.get("isConfirmArchive"))) {
            param.put("IS_CONFIRM_ARCHIVE", "1");
            param.put("ARCHIVE_TIME", new Date());
        } else {
            param.put("IS_CONFIRM_ARCHIVE", "0");
        }
        param.put("CREATENAME", user.getName());
        param.put("CREATEACCOUNT", user.getUsername());
        String tabname = formtypeinfo.get("tablename");
        String exesql = "insert into " + tabname + " (";
        bussInfo.put("exesql", exesql);
        bussInfo.put("param", param);
        bussInfo.put("branchid", branchid);

        PublicBarcodeDTO bardto = new PublicBarcodeDTO();
        bardto.setBarcode(bvalue);
        bardto.setDatayear(Convert.toReadStr(param.get("DATAYEAR")));
        bardto.setDatamonth(Convert.toReadStr(param.get("DATAMONTH")));
        bardto.setFormtypeuuid(formtypeinfo.get("tabuuid"));
        bardto.setModulename(formtypeinfo.get("module"));
        bussInfo.put("PublicBarcodeDTO", bardto);
        return biz;
    }

    /**
     * 更新表单数据
     */
    public BizOutput updateFormInputInfo(Map<String, Object> param, Map<String, String> formtypeinfo, String bvalue) throws Exception {
        // Builds "update <table> set k = :k, ... where BARCODE = :BARCODE" from every param key.
        // {BARCODE:"B1", IMAGECOUNT:4} gives "set BARCODE = :BARCODE, IMAGECOUNT = :IMAGECOUNT" in
        // HashMap order. Forms with isConfirmArchive "0" update both sources and the
        // default-source count wins; others update only the archive source.
        BizOutput biz = new BizOutput();
        LoginVo user = UserTools.getUser();
        String tabname = formtypeinfo.get("tablename");
        StringBuffer colnames = new StringBuffer();
        for (String key : param.keySet()) {
            checkColumnName(key);
            colnames.append("," + key + " = :" + key);
        }
        String exesql = "update " + tabname + " set  " + colnames.toString().substring(1) + " where BARCODE = :BARCODE";

        int count = 0;
        if ("0".equals(formtypeinfo.get("isConfirmArchive"))) {
            count = this.getProxy().saveOrUpdateBussDataToArct(exesql, param);
            count = baseNativeSqlRepository.executeSql(exesql, param);
        } else {
            count = this.getProxy().saveOrUpdateBussDataToArct(exesql, param);
        }

        // On success, a confirmed row with full-text search queues an archive task. Every
        // successful update also records a CreateDA history node through saveNewBill, and a failed
        // saveNewBill throws RuntimeException.
        if (count > 0) {
            //判断更新成功，并且配置了全文检索，则进行发起调用检索接口
            if ("1".equals(Convert.toReadStr(param.get("IS_CONFIRM_ARCHIVE"))) && ("1".equals(formtypeinfo.get("isFullTextSearch")) || "2".equals(formtypeinfo.get("isFullTextSearch")))) {
                ImageArchiveTaskDTO imageArchiveTaskDTO = new ImageArchiveTaskDTO();
                imageArchiveTaskDTO.setBussId(Convert.toReadStr(param.get("TABUUID")));
                imageArchiveTaskDTO.setFormUuid(formtypeinfo.get("tabuuid"));
                imageArchiveTaskDTO.setImageUuid("");
                if ("2".equals(Convert.toReadStr(formtypeinfo.get("partitionModel")))) {
                    imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param.get("DATAMONTH")));
                } else if("1".equals(Convert.toReadStr(formtypeinfo.get("partitionModel")))) {
                    imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param.get("DATAYEAR")));
                }else{
                    imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param.get("DATAYEAR")));
                }
                imageArchiveTaskDTO.setLockStatus("3");
                imageArchiveTaskDTO.setCreateName(user.getUsername());
                imageArchiveTaskDTO.setCreateTime(new Date());
                imageArchiveTaskDTO.setCompanyCode(Convert.toReadStr(param.get("BRANCHCODE")));
                imageArchiveTaskDTO.setCompanyName(Convert.toReadStr(param.get("BRANCHNAME")));
                siitCamsServiceClient.addImageArchiveTask(imageArchiveTaskDTO);
            }
            //添加节点流程
            BizOutput oldBarcodeBiz = siitToolsClient.queryBarcode(bvalue);
            JSONObject bardto = JSONObject.parseObject(JSON.toJSONString(oldBarcodeBiz.getData()));
            PublicHistoryflowDTO history = new PublicHistoryflowDTO();
            history.setBarcode(bvalue);
            history.setCompanycode("0");
            history.setCreatetime(new Date());
            history.setDatamonth(Convert.toReadStr(param.get("DATAMONTH")));
            history.setDatayear(Convert.toReadStr(param.get("DATAYEAR")));
            history.setFormtypeuuid(bardto.getString("formtypeuuid"));
            history.setModulename(bardto.getString("modulename"));
            history.setNodecode(PublicHistoryflowDTO.NodeCodes.CreateDA.getNodecode());
            history.setNodename(PublicHistoryflowDTO.NodeCodes.CreateDA.getNodename());
            history.setOperatoruser(user.getUsername());
            history.setOperatorname(user.getName());
            history.setRemark("编辑表单数据");
            history.setTabuuid(Convert.getUUID());
            JSONObject p = new JSONObject();
            JSONArray m = new JSONArray();
            m.add(JSONObject.parseObject(JSON.toJSONString(bardto)));
            p.put("publicbarcodes", m);
            JSONArray z = new JSONArray();
            z.add(JSONObject.parseObject(JSON.toJSONString(history)));
            p.put("historys", z);
            BizOutput list = siitToolsClient.saveNewBill(p);
            if (!list.isStatus()) {
                throw new RuntimeException(list.getErrorMessage());
            }
        }
        return biz;
    }

    /**
     * 校验字段名仅由标识符字符组成
     */
    private static void checkColumnName(String name) {
        // Keys are spliced into SQL as column names, so each must start with a Java
        // identifier-start character and contain only identifier-part characters that are not
        // ignorable. "IMAGE_COUNT" passes, while "1A", "A-B" and "A B" throw
        // IllegalArgumentException.
        if (name == null || name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) {
            throw new IllegalArgumentException("Invalid column name: " + name);
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
                throw new IllegalArgumentException("Invalid column name: " + name);
            }
        }
    }

    public BizOutput saveAttachment(AttachmentUploadDTO uploadDTO, MultipartFile chunkfile, int chunkNumber, int totalChunks, String fileSize, String fileHash) throws Exception {
        // Handles one chunk per call. Every chunk is sent to the same server path, and the rows
        // are written only when the last chunk arrives. chunkNumber is zero-based and sent
        // one-based, so with 3 chunks the last call has chunkNumber 2. Conversion rows follow each
        // chunk's server response.
        BizOutput result = new BizOutput();
        PublicBarcodeDTO barcodeDTO = JSON.toJavaObject((JSON) JSON.toJSON(uploadDTO.getPublicBarcode()), PublicBarcodeDTO.class);
        BaseFileserverDTO fileserverDTO = JSON.toJavaObject((JSON) JSON.toJSON(uploadDTO.getFileserver()), BaseFileserverDTO.class);
        Map<String, String> formInfo = uploadDTO.getFormtype();

        //pdf转化 是否开启
        String config = getConvertPdfConfig();
        //首先需要获取 保存路径
        String savepathformat = formInfo.get("savepath");
        // fileHash replaces ##UUID and also serves as the stored name, so every chunk of a file
        // resolves to the same path; "/##MI" is removed.
        savepathformat = savepathformat.replaceAll("##UUID", fileHash);
        //去掉路径中的 /##MI
        savepathformat = savepathformat.replaceAll("/##MI", "");
        String savepath = Convert.createPath(savepathformat);
        if (savepath.indexOf("##ROOT") >= 0) {
            savepath = savepath.replace("##ROOT", Convert.toReadJSONStr(fileserverDTO.getRootlist()));
        }
        // The barcode is used without Convert.toReadStr here, so a null barcode throws.
        savepath = savepath.replaceAll("##BARCODE", barcodeDTO.getBarcode());

        List<Map> barcodeBussList = null;
        if ("0".equals(formInfo.get("isConfirmArchive"))) {
            barcodeBussList = bussSqlRepository.findBussInfoByBarcode(barcodeDTO, (Map<String, Object>) (Map) formInfo);
        } else {
            barcodeBussList = getProxy().findBussInfoByBarcode(barcodeDTO, formInfo);
        }
        Map bussinfo = null;

        if (barcodeBussList == null || barcodeBussList.size() <= 0) {
            result.setErrorCode("FRAME_00057");
            return result;
        }
        bussinfo = barcodeBussList.get(0);

        //如果开启自定义归档  savepath-> 去查询业务表的信息 要把该业务表中 查询出来的 branchcode给进去
        //更具branchcode 去替换 ##BRANCHCODE  默认查询出来的是 UPBRAN
        String branchcode = Convert.toReadStr(bussinfo.get("BRANCHCODE"));
        savepath = savepath.replaceAll("##BRANCHCODE", "".equals(branchcode) ? "UPBRAN" : branchcode);
        //取后缀 用originalname
        String nfilename = fileHash + uploadDTO.getFilename().substring(uploadDTO.getFilename().lastIndexOf("."));
        if (savepath.endsWith("/")) {
            savepath = savepath + nfilename;
        } else {
            savepath = savepath + "/" + nfilename;
        }
        String filepath = "";
        if (savepath.startsWith("/")) {
            filepath = fileserverDTO.getLocalpath() + savepath;
        } else {
            filepath = fileserverDTO.getLocalpath() + "/" + savepath;
        }
        String savetype = fileserverDTO.getSavetype();//保存方式
        String encryp = "0";//是否加密
        String filemd5 = MD5Util.getFileMD5String(chunkfile.getBytes());
        UploadModel res = ChunkUpAndDownFile.httpPostUploadNew(fileserverDTO.getServiceaddress() + "/filecenter/uploadFile", filepath, savetype, chunkfile.getBytes(), filemd5, encryp, "", config, chunkNumber + 1, totalChunks);
        //创建转化表记录
        String lastname = uploadDTO.getFilename().substring(uploadDTO.getFilename().lastIndexOf(".") + 1);
        //根据转换标志 记录转换结果
        if ("1".equals(res.getTopdfflag())) {
            //新建转化表记录  原来文件大小 也就是 筒单的fileSize 转换后大小 res的filesize
            TbConversionPO tpo = new TbConversionPO();
            tpo.setTabuuid(UUID.randomUUID().toString());
            tpo.setTableid(formInfo.get("typeuuid"));
            tpo.setTablename(formInfo.get("formname"));
            tpo.setMainid(Convert.toReadStr(bussinfo.get("TABUUID")));
            tpo.setFilepreviousname(uploadDTO.getFilename());
            tpo.setFilepreviousformat(lastname);
            tpo.setFileprevioussize(fileSize);
            tpo.setCreateiime(new Date());
            tpo.setFileaftername(res.getFilename());
            tpo.setFileafterformat("pdf");
            tpo.setFileaftersize(res.getFilesize());
            tpo.setConversionstate("1");

            conversionRepository.saveAndFlush(tpo);
        } else if (!"1".equals(res.getTopdfflag())
                && (lastname.contains("xls") || lastname.contains("xlsx") || lastname.contains("doc")
                || lastname.contains("docx") || lastname.contains("ppt") || lastname.contains("pptx"))) {
            TbConversionPO tpo = new TbConversionPO();
            tpo.setTabuuid(UUID.randomUUID().toString());
            tpo.setTableid(formInfo.get("typeuuid"));
            tpo.setTablename(formInfo.get("formname"));
            tpo.setMainid(Convert.toReadStr(bussinfo.get("TABUUID")));
            tpo.setFilepreviousname(uploadDTO.getFilename());
            tpo.setFilepreviousformat(lastname);
            tpo.setFileprevioussize(fileSize);
            tpo.setCreateiime(new Date());
            tpo.setFileaftername(res.getFilename());
            tpo.setFileafterformat("pdf");
            tpo.setFileaftersize(res.getFilesize());
            tpo.setConversionstate("2");
            tpo.setConversiondescription("转换失败或未开启转换");
            conversionRepository.saveAndFlush(tpo);
        }
        logger.info("##上传文件完成 result: " + res.toString());
        if (!res.isStatus()) {//上传失败
            result.setErrorCode("FRAME_FILEUPLOAD_00001", res.getMsg());
            return result;
        }

        Integer pageCount = 0;

        // The page counts "-1" and "0" become 1, other values are parsed; computed for every chunk
        // but used only on the last.
        if (res.getPages().equals("-1") || res.getPages().equals("0")) {
            pageCount = 1;
        } else {
            pageCount = Convert.toInteger(res.getPages());
        }
        //如果分片所有数据都上传完毕
        if (chunkNumber + 1 == totalChunks) {
            String isConfirmArchive = Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.IS_CONFIRM_ARCHIVE.getName()));
            //判断uuid不为空
            //versionid=0 认为未选择
            String versionid = Convert.toReadStr(bussinfo.get(BusinessConsts.FormBussTableColum.VERSIONUUID.getName()));
            if ("".equals(versionid) || "0".equals(versionid)) versionid = "";//求业务表里面没有版本id 如果样表已存在文件判断文件名是否重复则不能准确比对
            if (!"".equals(versionid)) {
                Integer filecount = 0;
                //判断上传文件是否已经存在
                if ("".equals(Convert.toReadStr(uploadDTO.getTypeflag()))) {
                    //如果类型标识虚空 那么不能校验同一资料项目下 文件名是否存在
                    if ("1".equals(isConfirmArchive)) {
                        filecount = dataImageRepository.countAttachmentByVersionid(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), versionid, uploadDTO.getFilename());
                    } else {
                        filecount = getProxy().countAttachmentByVersionid(barcodeDTO, versionid, uploadDTO.getFilename());
                    }
                } else {
                    if ("1".equals(isConfirmArchive)) {
                        filecount = dataImageRepository.countAttachmentBy(barcodeDTO.getDatayear(), barcodeDTO.getDatamonth(), versionid, uploadDTO.getTypeflag(), uploadDTO.getFilename());
                    } else {
                        filecount = getProxy().countAttachmentBy(barcodeDTO, versionid, uploadDTO.getTypeflag(), uploadDTO.getFilename());
                    }
                }
                if (filecount != null && filecount > 0) {
                    result.setErrorCode("FRAME_FILEUPLOAD_ATTACHMENT_DUPLICATE");
                    return result;
                }
            }
            //判断是否是 首次上传
            boolean isFirstUpload = false;
            String scanstatus = Convert.toReadJSONStr(bussinfo.get(BusinessConsts.FormBussTableColum.SCANSTATUS.getName()));
            if (!"1".equals(scanstatus)) {
                isFirstUpload = true;
            }
            //如果是 版本id  未填充的话 在第一个附件上传的时候 进行创建
            DataVersionPO versionPO = null;
            LoginVo user = UserTools.getUser();
            // With no version, a new one is built; confirmed rows save it at once and reset the
            // counters to 1 and the page count. Otherwise the counters are incremented from the
            // values read at the start, and the attachment count is refreshed on the matching
            // source.
            if ("".equals(versionid)) {//又一次判定 为第一次上传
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
                if ("1".equals(isConfirmArchive)) {
                    dataVersionRepository.saveAndFlush(versionPO);
                    versionid = versionPO.getTabuuid();

                    Map<String, Object> updateMap = new HashMap<String, Object>();
                    updateMap.put(BusinessConsts.FormBussTableColum.VERSIONUUID.getName(), versionPO.getTabuuid());
                    updateMap.put("UPLOAD_FILE_COUNT", 1);
                    if (uploadDTO.getFilename().toLowerCase(Locale.ROOT).endsWith(".pdf")) {
                        updateMap.put("UPLOAD_PDF_COUNT", 1);
                    }
                    updateMap.put("IMAGECOUNT", 1);
                    updateMap.put("PAGECOUNT", pageCount);
                    Map<String, Object> whereMap = new HashMap<String, Object>();
                    whereMap.put(BusinessConsts.FormBussTableColum.TABUUID.getName(), barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
                    bussSqlRepository.updateBussInfoByBarcode(barcodeDTO, (Map) uploadDTO.getFormtype(), updateMap, whereMap);

                } else {
                    versionid = versionPO.getTabuuid();
                }
            } else {
                //非第一次上传
                //更新业务表 文件数 单据数
                Map<String, Object> updateMap = new HashMap<String, Object>();
                updateMap.put("UPLOAD_FILE_COUNT", Convert.toInteger(bussinfo.get("UPLOAD_FILE_COUNT")) + 1);
                if (uploadDTO.getFilename().toLowerCase(Locale.ROOT).endsWith(".pdf")) {
                    updateMap.put("UPLOAD_PDF_COUNT", Convert.toInteger(bussinfo.get("UPLOAD_PDF_COUNT")) + 1);
                }
                updateMap.put("IMAGECOUNT", Convert.toInteger(bussinfo.get("IMAGECOUNT")) + 1);
                updateMap.put("PAGECOUNT", Convert.toInteger(bussinfo.get("PAGECOUNT")) + pageCount);
                Map<String, Object> whereMap = new HashMap<String, Object>();
                whereMap.put(BusinessConsts.FormBussTableColum.TABUUID.getName(), barcodeBussList.get(0).get(BusinessConsts.FormBussTableColum.TABUUID.getName()));
                if ("1".equals(isConfirmArchive)) {
                    bussSqlRepository.updateBussInfoByBarcode(barcodeDTO, (Map) uploadDTO.getFormtype(), updateMap, whereMap);

                    Integer countImage = dataImageRepository.countImageByVersionuuid(barcodeDTO.getDatamonth(), barcodeDTO.getDatayear(), versionid);
                    if (null == countImage) {
                        countImage = 0;
                    }
                    dataVersionRepository.updateAttacountById(versionid, Convert.toReadStr(countImage + 1));
                } else {
                    getProxy().updateBussInfoByBarcode(barcodeDTO, uploadDTO.getFormtype(), updateMap, whereMap);
                    //修改版本的附件数量
                    getProxy().updateAttacountById(versionid, barcodeDTO);
                }

            }
            //保存资料项目信息 附件信息
            for (Map buss : uploadDTO.getBusstypes()) {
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
            //保存附件
            DataImagePO imagePO = new DataImagePO();
            imagePO.setTabuuid(UUID.randomUUID().toString());
            imagePO.setBarcode(barcodeDTO.getBarcode());
            imagePO.setDatamonth(barcodeDTO.getDatamonth());
            imagePO.setDatayear(barcodeDTO.getDatayear());
            imagePO.setVersionuuid(versionid);
            imagePO.setFileserveruuid(fileserverDTO.getTabuuid());
            imagePO.setSavepath(savepath);
            imagePO.setFilename(uploadDTO.getFilename());
            imagePO.setAttname(uploadDTO.getFilename());
            if ("1".equals(config) && "1".equals(res.getTopdfflag())) {
                imagePO.setFilemd5(res.getFilemd5pdf());
                imagePO.setOldfilemd5(res.getFilemd5());
            } else {
                imagePO.setFilemd5(res.getFilemd5());
            }
            // The image size is the client-reported total size, not the size of the last chunk.
            imagePO.setImagesize(fileSize);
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
            if (datasource == null || "".equals(datasource) || "undefined".equals(datasource)) {
                datasource = "GX-UPLOAD";
            }
            imagePO.setSystemsource(datasource);
            imagePO.setIsencryp(encryp);
            imagePO.setFiletype(uploadDTO.getFilename().substring(uploadDTO.getFilename().lastIndexOf(".") + 1).toUpperCase());
            if (Convert.isNullOrEmpty(imagePO.getIsatta())) {
                imagePO.setIsatta("2");
            }
            imagePO.setAnnextypeCode(uploadDTO.getAnnextypeCode());
            imagePO.setAnnextypeIndex(uploadDTO.getAnnextypeIndex());

            //增加文件名生成
            if ("1".equals(isConfirmArchive)) {
                String formatFileName = getFormatFileName(JSONObject.parseObject(JSON.toJSONString(uploadDTO.getFormtype())), barcodeBussList.get(0));
                if (!Convert.isNullOrEmpty(formatFileName)) {
                    String oldFilename = imagePO.getAttname();
                    String ext = oldFilename.substring(oldFilename.lastIndexOf(".") + 1);
                    Integer index = imagePO.getImageindex();
                    if (index == null || index == 0) {
                        index = 1;
                    }
                    String newFilename = formatFileName + "_" + index + "." + ext;
                    imagePO.setAttname(newFilename);
                    imagePO.setOldFilename(oldFilename);
                }

                Integer countImage = dataImageRepository.countImageByVersionuuidAndAnnexcode(barcodeDTO.getDatamonth(), barcodeDTO.getDatayear(), versionid, uploadDTO.getAnnextypeCode());
                if (null == countImage) {
                    countImage = 0;
                }
                imagePO.setAnnextypeFileIndex(countImage + 1);
                dataImageRepository.saveAndFlush(imagePO);
            }

            bussSqlRepository.flush();

            // The pageCount overload saves any new version with counter increments and the image
            // on the archive source, without renaming.
            getProxy().saveImageAndVersion(pageCount, imagePO, versionPO, barcodeDTO, uploadDTO, barcodeBussList, versionid);
            //获取附件类型
            String ext = imagePO.getFilename().substring(imagePO.getFilename().lastIndexOf(".") > 0 ? imagePO.getFilename().lastIndexOf(".") + 1 : imagePO.getFilename().length());
            //组装经典版本返回结果
            ImageReviewImageVO imgvo = new ImageReviewImageVO();
            imgvo.setUid(imagePO.getTabuuid());
            imgvo.setFileserverid(fileserverDTO.getTabuuid());
            imgvo.setFilesize(imagePO.getImagesize());
            imgvo.setUrl(ImageReviewService.getImageReviewUrlNew(JSON.toJavaObject((JSON) JSON.toJSON(uploadDTO.getFileserver()), BaseFileserverVO.class), imagePO.getSavepath(), imagePO.getIsencryp(), imagePO.getFilename()));
            imgvo.setSmallUrl(ImageReviewService.getImageReviewUrlNew(JSON.toJavaObject((JSON) JSON.toJSON(uploadDTO.getFileserver()), BaseFileserverVO.class), imagePO.getSavepath(), imagePO.getIsencryp(), true, null));
            imgvo.setHasPen("0");
            imgvo.setName(imagePO.getFilename());
            imgvo.setUseraccount(imagePO.getOperator());
            imgvo.setRemark(imagePO.getFileremark());
            imgvo.setRotate(imagePO.getLangle());
            imgvo.setCreatetime(Convert.formatDate(imagePO.getCreatetime()));
            //版本类型标识
            imgvo.setTypeflag(imagePO.getTypeflag());
            //png mov类型标识
            imgvo.setType("1");
            imgvo.setUploadop(imagePO.getUploadop());
            imgvo.setNkfj(imagePO.getNkfj());
            imgvo.setExt(ext);
            imgvo.setIsatta(Convert.isNullOrEmpty(imagePO.getIsatta()) ? "1" : imagePO.getIsatta());
            imgvo.setBarcode(barcodeDTO.getBarcode());
            result.setData(imgvo);
            return result;
        }
        return result;
    }
	/** 检查指定条码上传附件数量是否达到上限 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public BizOutput checkMaxUploadCount(String barcode) throws Exception {
		// Looks up the barcode record, its form and its business row, then rejects when IMAGECOUNT
		// has reached the form's uploadCount. A limit of "5" rejects at 5 images and passes at 4.
		// An empty limit means no limit. A missing barcode returns FRAME_FILEUPLOAD_00007, a
		// failed form lookup 00008, and no business row FRAME_00057.
		BizOutput out = new BizOutput();
		Map<String, String> businfo = null;
		Map<String, String> forminfo = null;
		out = siitToolsClient.queryBarcode(barcode);
		if (out.isStatus() && out.getData() != null) {
			businfo = (Map) out.getData();
			String formtypeuuid = Convert.toReadStr(businfo.get("formtypeuuid"));
			out = frameSiitFormClient.queryFormType(formtypeuuid);
			if (out.isStatus()) {
				forminfo = (Map) out.getData();
			} else {
				out.setStatus(false);
				out.setErrorCode("FRAME_FILEUPLOAD_00008");
			}
		} else {
			out.setStatus(false);
			out.setErrorCode("FRAME_FILEUPLOAD_00007");
		}
		if (out.isStatus()) {
			AttachmentUploadDTO dto = new AttachmentUploadDTO();
			dto.setBarcode(barcode);
			dto.setPublicBarcode(businfo);
			PublicBarcodeDTO pb = (PublicBarcodeDTO) JSON.toJavaObject((JSON) JSON.toJSON(dto.getPublicBarcode()),
					PublicBarcodeDTO.class);
			List<Map> tmp=null;
			if ("0".equals(forminfo.get("isConfirmArchive"))) {
				tmp = bussSqlRepository.findBussInfoByBarcode(pb, (Map<String, Object>) (Map) forminfo);
			} else {
				tmp = getProxy().findBussInfoByBarcode(pb, forminfo);
			}
			Map bussinfo = null;
			if (tmp == null || tmp.size() <= 0) {
				out.setStatus(false);
				out.setErrorCode("FRAME_00057");
				return out;
			} else {
				bussinfo = tmp.get(0);
			}
			int billImageCount = Convert.toInteger(bussinfo.get("IMAGECOUNT"));// 附件数量
			if (billImageCount >= 0) {
				String uploadCount = forminfo.get("uploadCount");// 允许附件数量
				if (!Convert.isNullOrEmpty(uploadCount)&&billImageCount >= Convert.toInteger(uploadCount)) {
					out = new BizOutput();
					out.setStatus(false);
					out.setErrorCode("FRAME_00074", Convert.toReadStr(forminfo.get("formname")),forminfo.get("uploadCount"));
					return out;
				}
			}
		}
		return out;
	}
	
	/** 检查附件数量是否达到上限 */
	public BizOutput checkMaxUploadCountBatch(Integer billImageCount,Map<String, String> forminfo) throws Exception {
		// Same limit rule applied to a count the caller already has. Negative counts skip the
		// check, and a null count throws on unboxing.
		BizOutput out = new BizOutput();
		if (billImageCount >= 0) {
			String uploadCount = forminfo.get("uploadCount");// 允许附件数量
			if (!Convert.isNullOrEmpty(uploadCount)&&billImageCount >= Convert.toInteger(uploadCount)) {
				out = new BizOutput();
				out.setStatus(false);
				out.setErrorCode("FRAME_00074", Convert.toReadStr(forminfo.get("formname")),forminfo.get("uploadCount"));
				return out;
			}
		}
		return out;
	}
}
