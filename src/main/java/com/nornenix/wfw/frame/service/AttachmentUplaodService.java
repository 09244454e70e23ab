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

    @Autowired
    private TbCustomLabelRelationRepository customLabelRelationRepository;


    /**
     * 更新影像数据信息
     */
    public BizOutput updateinvoicedata(JSONObject params) throws Exception {
        BizOutput result = new BizOutput();
        LoginVo loginVo = UserTools.getUser();
        // 获取影像id
        String attauuid = params.getString("attauuid");
        String barcode = params.getString("barcode");
        String account = params.getString("account");
        String invtype = params.getString("invoicetype");

        JSONArray items = params.getJSONArray("itemtableData");
        JSONObject invoicemain = params.getJSONObject("invoicemain");

        Optional<DataImagePO> optional = getProxy().findByIdToArct(attauuid);
        DataImagePO dataImagePO = new DataImagePO();
        if (optional != null && optional.isPresent()) {
            dataImagePO = optional.get();
        } else {
            result.setErrorCode("FRAME_FILEUPLOAD_ATTANOT", "");
        }

        DataImageStatusPO dataImageStatusPO = dataImageStatusRepository.findDataImageStatusPOByDataimageuuid(attauuid);
        //已经修改核验完成添加到锁定列表里面头则不允许重复修改
        if (dataImageStatusPO != null && "1".equals(dataImageStatusPO.getIamgeupdatestatus())) {
            result.setErrorCode("FRAME_FILEUPLOAD_ISUPDATE", "");
            return result;
        }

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

            if (!invoiceLock.lock(invoicecode, invoicenumber, false)) {
                result.setErrorMessage("");
                result.setErrorCode("FRAME_FILEUPLOAD_INVOICEISLOCK", "");
            }
            logger.debug("[InvoiceLock] >>>  获取发票锁：" + invoicecode + ";" + invoicenumber + ";" + barcode);
            //修改之前先判断是否存在重复发票
            BizOutput biOutputData = siitAppClient.ocrduplicatechecking(JSONObject.parseObject(JSON.toJSONString(model)));
            if (biOutputData.isStatus() && biOutputData.getData() != null) {
                String fileuuid = biOutputData.getData().toString();
                dataImagePO = dataImageRepository.findImageByFileuuid(fileuuid);
                if (dataImagePO != null && !attauuid.equals(dataImagePO.getTabuuid())) {
                    result.setErrorMessage("");
                    result.setErrorCode("FRAME_FILEUPLOAD_ISDUPLICATE", dataImagePO.getBarcode(), dataImagePO.getFilename());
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
            result = siitAppClient.saveCheckdataToOcrInfo(checkdata);
            logger.info("调用微服务saveCheckdataToOcrInfo出参:" + JSONObject.toJSON(result));
            if (result.isStatus()) {
                dataImageStatusPO.setDataimageuuid(attauuid);
                dataImageStatusPO.setImageocrstatus("1");
                //修改状态
                dataImageStatusPO.setIamgeupdatestatus("1");
                this.dataImageStatusRepository.saveAndFlush(dataImageStatusPO);

                dataImagePO.setOcrtype(invtype);
                this.dataImageRepository.saveAndFlush(dataImagePO);
            }
        } catch (Exception e) {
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

    @DataSource(value = "siitarct")
    public Optional<DataImagePO> findByIdToArct(String tabuuid) throws Exception {

        return this.dataImageRepository.findById(tabuuid);
    }

    //获取影像数据信息

    public BizOutput queryinvoicedata(String tabuuid) throws Exception {
        BizOutput bizOutput = new BizOutput();
        Optional<DataImagePO> optional = getProxy().findByIdToArct(tabuuid);
        if (optional != null && optional.isPresent()) {
            DataImagePO dataImagePO = optional.get();
            DataImageStatusPO dataImageStatusPO = new DataImageStatusPO();
            DataImageStatusPO isobj = dataImageStatusRepository.findDataImageStatusPOByDataimageuuid(tabuuid);
            if (isobj != null) dataImageStatusPO = isobj;
            //查询发票数据
            BizOutput invoiceResult = siitAppClient.findInvoiceByfileid(dataImagePO.getOcruuid());
            JSONObject data = new JSONObject();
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
        boolean res = true;
        String invoicecode = invoiceCheckDTO.getInvoicecode();
        String invoicenum = invoiceCheckDTO.getInvoicenum();
        String totalamount = invoiceCheckDTO.getTotalamount();
        String invoicedate = invoiceCheckDTO.getInvoicedate();
        String fpjym = invoiceCheckDTO.getCheckcode();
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

        regex = "^[1-9]\\d{3}年(0[1-9]|1[0-2])月(0[1-9]|[1-2][0-9]|3[0-1])日$";
        pattern = Pattern.compile(regex);
        matcher = pattern.matcher(invoicedate);
        if (!matcher.find()) {
            return false;
        }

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
        return (AttachmentUplaodService) SpringContextUtils.getApplication().getBean(getClass());
    }

    private FourCheckService getFourCheckServiceProxy() {
        return SpringContextUtils.getApplication().getBean(FourCheckService.class);
    }
}
