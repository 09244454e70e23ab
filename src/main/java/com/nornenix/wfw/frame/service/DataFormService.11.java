package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.SiitAppClient;
import com.nornenix.wfw.frame.client.SiitScanClient;
import com.nornenix.wfw.frame.client.SiitServiceServiceClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.DataFormTypeRepository;
import com.nornenix.wfw.frame.dao.DataImageMatchRepository;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dao.DataVersionRepository;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.exceptions.BussException;
import com.nornenix.wfw.frame.po.DataImageMatchPO;
import com.nornenix.wfw.frame.po.DataImagePO;
import com.nornenix.wfw.frame.po.DataVersionPO;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.DataPrint;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataFormService {

    private static final Logger logger = LoggerFactory.getLogger(DataFormService.class);

    @Autowired
    private DataVersionRepository dataVersionRepository;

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
    private SiitAppClient siitAppClient;

    @Autowired
    private DataImageMatchRepository dataImageMatchRepository;

    /**
     * 保存智能匹配的数据
     */
    public void saveScanMatch(JSONObject param,JSONObject forminfo,JSONObject barinfo,Map<String,Object>bussdata) throws Exception {
        BizOutput biz = new BizOutput();
        String syntype = param.getString("syntype");//同步类型 流程和扫描
        JSONArray attrlist = param.getJSONArray("list");
        JSONArray attachmentids = new JSONArray();//保存返回的附件（3_tabuuid）数组
        String barcode = Convert.toReadStr(barinfo.getString("barcode"));
        //先删除原来的匹配数据
        dataImageMatchRepository.deleteByBarcode(barinfo.getString("datamonth"), barinfo.getString("barcode"));
        JSONArray invoicelist = new JSONArray();//保存单据识别的集合
        String versionid = Convert.getUUID();//生成版本号
        for (int i = 0; i < attrlist.size(); i++) {
            JSONObject item = attrlist.getJSONObject(i);
            DataImageMatchPO image = new DataImageMatchPO();
            //判断是否是修改之后的数据
            if (StringUtils.isNotBlank(item.getString("upsavepath"))) {
                //保存更新后的文件
                image.setSavepath(item.getString("upsavepath"));
            } else {
                //保存原始文件
                image.setSavepath(item.getString("savepath"));
                //GET_IMAGE_SAVE_PATH
                image.setOldsavepath(item.getString("oldsavepath"));
            }
            image.setFilename(item.getString("filename"));
            image.setFileserveruuid(item.getString("fileserveruuid"));
            image.setFilemd5(item.getString("ufilemd5"));
            image.setImagesize(item.getString("filesize"));
            image.setFileuuid(item.getString("fileuuid"));
            image.setTabuuid(Convert.getUUID());
            image.setBarcode(barinfo.getString("barcode"));
            image.setDatayear(barinfo.getString("datayear"));
            image.setDatamonth(barinfo.getString("datamonth"));
            //IMAGEPOOL
            image.setDatasource("4");
            image.setSystemsource(param.getString("datasource"));
            image.setStatus("1");
            image.setRolelevel(5);
            image.setCreatetime(new Date());
            image.setOperator("A0030016");
            //IMAGEORDER
            image.setImageindex(i+1);
            image.setLangle("0");
            image.setVersionuuid(versionid);
            //ISUPLOADET
            image.setNkfj("0");
            image.setUploadop("2");
            //ISENCRYPT
            image.setIsencryp("0");
            //ATTACHANNEX
            image.setIsatta("2");
            //ANNEXCODE
            image.setAnnexcode(item.getString("annexcode"));
            String pathtype = Convert.toReadJSONStr(item.getString("pathtype"));
            if("URL".equals(pathtype)){
                image.setFiletype("URL");
            }else{
                String m = "";
                if(image.getFilename().indexOf(".")>0){
                    String mstr = image.getFilename().substring(image.getFilename().lastIndexOf(".")+1);
                    if(!"".equals(mstr) || mstr.length()==3 || mstr.length()==4){
                        //证明是文件后缀
                        m = mstr;
                    }
                }else{
                    if(image.getSavepath().indexOf(".")>0){
                        m = image.getSavepath().substring(image.getSavepath().lastIndexOf(".")+1);
                    }
                }
                image.setFiletype(m.toUpperCase());
            }
            //ISFIRSTPAGE
            image.setIsfirstpage("0");
            if("1".equals(item.getString("isfirstpage"))){
                image.setIsfirstpage("1");
                image.setImageindex(0);
            }
            //OCRTYPE  OCRUUID
            if(item.containsKey("invoiceinfo")){
                JSONArray invoiceinfo = item.getJSONArray("invoiceinfo");
                if(invoiceinfo!=null && invoiceinfo.size()>0){
                    StringBuffer ocrtype = new StringBuffer();
                    for (int j = 0; j < invoiceinfo.size(); j++) {
                        JSONObject iitem = invoiceinfo.getJSONObject(j);
                        String invoicetype = Convert.toReadJSONStr(iitem.getJSONObject("invoiceinfo").getString("invoicetype"));
                        if(!"".equals(invoicetype)){
                            ocrtype.append(","+invoicetype);
                        }
                    }
                    if(!"".equals(ocrtype.toString())){
                        image.setOcrtype(ocrtype.substring(1));
                        image.setOcruuid(Convert.getUUID());
                        JSONObject  saveinvoice = new JSONObject();
                        saveinvoice.put("barcode",image.getBarcode());
                        saveinvoice.put("fileuuid",image.getFileuuid());
                        saveinvoice.put("ocruuid",image.getOcruuid());
                        saveinvoice.put("invoiceinfo",invoiceinfo);
                        invoicelist.add(saveinvoice);
                    }
                }
            }
            logger.info("开始保存imagematch记录："+ JSONObject.toJSONString(image));
            dataImageMatchRepository.save(image);
            attachmentids.add(image.getDatamonth()+"_"+image.getTabuuid());
        }
        //开始判断是否识别单据！
        if(invoicelist!=null && invoicelist.size()>0){
            BizOutput savebiz = siitAppClient.saveMatchImageOcrInfo(invoicelist);
            if(!savebiz.isStatus()){
                throw new BussException(savebiz);
            }
        }
    }

    /**
     * 根据附件UUID查找到对应的附件信息
     */
    private DataImagePO getImageByUuid(List<DataImagePO>listimage,String uuid){
        DataImagePO re = null;
        for(DataImagePO m:listimage){
            if(m.getFileuuid()!=null && !"".equals(uuid)){
                if(m.getFileuuid().equals(uuid)){
                    re = m;
                    break;
                }
            }
        }
        return  re;
    }

    /**
     * 保存二次扫描的影像数据
     */
    public BizOutput saveSubBill(JSONObject barinfo,JSONObject forminfo,JSONObject param,Map<String,Object>bussinfo) throws Exception {
        BizOutput biz = new BizOutput();
        JSONObject synstatus = new JSONObject();
        //判断当前的业务流转到了哪里去了！如果值不为 1 ==没有开始 3 == 被打回！那么他就会走到下面去
        String status = Convert.toReadStr(bussinfo.get("SCANSTATUS"));
        if("1".equals(status) || "3".equals(status)){
            String barcode = param.getString("barcode");
            Convert.toReadStr(param.getString("username"));
            LoginVo user = UserTools.getUser();
            List<DataImagePO> imagePOList = null;
            //第三步，增加备注信息
            String remark = Convert.toReadStr(param.getString("remark"));


            //第四步，生成版本号数据
            DataVersionPO version = new DataVersionPO();
            version.setTabuuid(UUID.randomUUID().toString());
            version.setBussid(Convert.toReadStr(bussinfo.get("TABUUID")));
            version.setDatayear(barinfo.getString("datayear"));
            version.setDatamonth(barinfo.getString("datamonth"));
            version.setCreatedate(new Date());
            version.setCreateuser(user.getUsername());
            version.setUsername(user.getName());
            version.setFormuuid(Convert.toReadStr(forminfo.get("tabuuid")));
            version.setBarcode(barinfo.getString("barcode"));
            version.setClientip("");
            version.setTaskid("");
            version.setScantime(new Date());
            if (!"".equals(remark)) {
                version.setRemark(remark);
            } else {
                version.setRemark("票夹选票");
            }

            JSONArray invoicelist = new JSONArray();
            JSONArray images = param.getJSONArray("images");
            JSONArray attachmentids = new JSONArray();//保存已经提交到影像平台的附件ID的信息 3_UUID 5_UUID
            for (int i = 0; i < images.size(); i++) {
                JSONObject item = images.getJSONObject(i);
                JSONObject image = item.getJSONObject("image");
                DataImagePO imagemodel = new DataImagePO();
                imagemodel.setBarcode(barcode);
                imagemodel.setCreatetime(new Date());
                imagemodel.setDatamonth(barinfo.getString("datamonth"));
                imagemodel.setDatayear(barinfo.getString("datayear"));
                imagemodel.setDatasource("IMAGEPOOL");
                imagemodel.setFilemd5(Convert.toReadStr(image.getString("filemd5")));
                imagemodel.setSavepath(Convert.toReadStr(image.getString("savepath")));
                //显示文件名称
                String filename = Convert.toReadStr(image.getString("showname"));
                //文件原始名
                if ("".equals(filename)) {
                    String file = imagemodel.getSavepath();
                    filename = file.substring(file.lastIndexOf("/") + 1, file.length());
                }
                imagemodel.setFilename(filename);
                String filetype = filename.substring(filename.lastIndexOf(".") + 1);
                imagemodel.setFiletype(filetype.toUpperCase());
                imagemodel.setFilenum("");
                imagemodel.setFileremark(Convert.toReadStr(image.containsKey("remark") ? image.getString("remark") : ""));
                //文件上传后的唯一标识
                String fileserveruuid = Convert.toReadStr(image.getString("fileserverid"));
                imagemodel.setFileserveruuid(Convert.toReadStr(fileserveruuid));
                imagemodel.setImageh(Convert.toReadStr(image.getString("fileheight")));
                imagemodel.setImagesize(Convert.toReadStr(image.getString("filesize")));
                imagemodel.setImageindex(i + 1);
                imagemodel.setImagew(Convert.toReadStr(image.getString("filewidth")));
                if ("1".equals(status)) {
                    // 新增数据状态
                    imagemodel.setUploadop("2");
                } else {
                    // 修改数据状态
                    String uploadop = Convert.toReadStr(image.containsKey("op") ? image.getString("op") : "");
                    imagemodel.setUploadop(uploadop);
                }
                imagemodel.setLangle(image.containsKey("langle") ? image.getString("langle") : "0");
                imagemodel.setNkfj("0");
                imagemodel.setOperator(user.getUsername());
                imagemodel.setPagecount("1");
                imagemodel.setPenuuid("");
                imagemodel.setRolelevel(5);
                imagemodel.setStatus("1");
                imagemodel.setSystemsource("IMAGEPOOL");
                imagemodel.setTabuuid(Convert.getUUID());
                imagemodel.setVersionuuid(version.getTabuuid());
                imagemodel.setTypeflag(image.containsKey("typeflag") ? image.getString("typeflag") : "");
                String sourcetype = image.containsKey("sourcetype") ? image.getString("sourcetype") : "";
                if ("".equals(sourcetype)) {
                    sourcetype = "IMAGEPOOL";
                }
                imagemodel.setSystemsource(Convert.toReadStr(sourcetype));
                String isencrypt = image.containsKey("isencrypt") ? image.getString("isencrypt") : "0";
                if ("".equals(Convert.toReadStr(isencrypt))) {
                    isencrypt = "0";
                }
                String isimport = Convert.toReadJSONStr(image.getString("isimport"));
                if ("".equals(isimport)) {
                    isimport = "0";
                }
                imagemodel.setScanimport(isimport);
                imagemodel.setIsencryp(isencrypt);
                imagemodel.setIsatta("2");
                imagemodel.setAnnexcode(Convert.toReadJSONStr(image.getString("annexcode")));
                String isrepeat = Convert.toReadJSONStr(image.getString("isrepeat"));
                if(!"".equals(isrepeat)){
                    imagemodel.setRepeatinvoice(isrepeat);
                }else{
                    imagemodel.setRepeatinvoice("0");
                }
                //用来处理单据识别的！仅保存单据识别
                //单据识别的信息---保存为多个
                JSONArray invoices = item.getJSONArray("invoice");
                if (invoices != null && invoices.size() > 0) {
                    StringBuffer OCRTYPE = new StringBuffer("");
                    //跟新单据类型
                    for (int k = 0; k < invoices.size(); k++) {
                        JSONObject obj = invoices.getJSONObject(k);
                        String type = Convert.toReadStr(obj.getString("type"));
                        if (!"".equals(type)){
                            OCRTYPE.append("," + obj.getString("type"));
                        }
                    }
                    if (!"".equals(OCRTYPE.toString())) {
                        String imagekey = Convert.toReadJSONStr(image.getString("imagekey"));
                        imagemodel.setOcruuid(imagekey);//影像平台标识
                        imagemodel.setOcrtype(OCRTYPE.substring(1));//单据类型
                        invoicelist.addAll(invoices);
                    }
                } else {
                    //设置当前单据无识别
                    imagemodel.setOcrtype("-1");
                    //没有单据识别的ID
                    imagemodel.setOcruuid("");
                }
                /* 传入版本号，获取当前版本号下的所有图片对象
                 * 再跟传入的图片进行循环判断是否是同一张
                 * 不一致则更新属性
                 * */
                if (status.equals("3")) {
                    String versionuuid = Convert.toReadStr(bussinfo.get("VERSIONUUID"));
                    imagePOList = dataImageRepository.findImageByVersionuuids(barinfo.getString("datayear"), barinfo.getString("datamonth"), versionuuid);
                    if(imagePOList!=null && imagePOList.size()>0){
                        for(int j =0; j < imagePOList.size(); j++){
                            //图片的md5值相同--状态TYPE为OLD
                            if(imagemodel.getFilemd5().equals(imagePOList.get(j).getFilemd5())){
                                imagemodel.setUploadop("2");
                                break;
                            }
                            //图片md5值对比了所有md5都没有一样的则当前操作是新增
                            if(j+1==imagePOList.size()){
                                imagemodel.setUploadop("1");
                            }
                        }
                    }
                }
                //保存图片记录
                dataImageRepository.saveAndFlush(imagemodel);
                attachmentids.add(imagemodel.getDatamonth()+"_"+imagemodel.getTabuuid());//保存接口返回提交到影像平台的ID
            }
            version.setAttacount(Integer.toString(images.size()));
            //保存扫描的数据--任务未从外部传入
            dataVersionRepository.save(version);
            //修改业务数据的状态！
            int cont = dataFormTypeRepository.updateScanBill(forminfo, version.getDatayear(), version.getDatamonth(), barcode, version.getTabuuid(), "", version.getCreateuser(), version.getScantime(), "", version.getAttacount());
            if(cont<=0) throw new Exception("FRAME_00020");
            try {
                siitScanClient.deleteTaskByBarcode(barcode);
            } catch (Exception ex) {
                logger.error("删除扫描任务异常提交：",ex);
            }
            /**
             * 开始提交流程
             */
            //提交流程到 业务流转
            synstatus.put("datasource", Convert.toReadStr(bussinfo.get("SOURCESYS")));
            synstatus.put("operatoruser",user.getUsername());
            synstatus.put("imagecount",version.getAttacount());
            synstatus.put("barcode",barcode);
            synstatus.put("scanno",version.getScannerid());
            synstatus.put("attachmentids",attachmentids);
            if(!"3".equals(status)){
                //如果不是3退回重新扫描的 都是走到第一个节点
                synstatus.put("status","1");//保存第一个状态
            }else{
                synstatus.put("status",status);
            }
            synstatus.put("haveflow","0");//默认就是没有流转记录
            synstatus.put("companycode",Convert.toReadStr(bussinfo.get("BRANCHCODE")));
            //票据类型
            synstatus.put("busstype",Convert.toReadStr(bussinfo.get("BUSSTYPE")));
            //票据业务类型
            synstatus.put("busscode",Convert.toReadStr(bussinfo.get("SMALLBUSS")));
            //保理标志
            synstatus.put("signfor",Convert.toReadStr(bussinfo.get("SIGNFORSTATUS")));
            //单据类型
            if (invoicelist != null && invoicelist.size() > 0) {
                synstatus.put("ocrinvoicelist", invoicelist);
            }else{
                synstatus.put("ocrinvoicelist", new JSONArray());
            }
            //开始提交数据
            BizOutput sre = siitServiceServiceClient.sendBill(synstatus);
            if(!sre.isStatus()){
                logger.error("通知扫描失败："+sre);
                throw new BussException(biz);
            }
            biz.setSyninfo(synstatus);
            //开始发送跟踪信息
            PublicHistoryflowDTO history = new PublicHistoryflowDTO();
            history.setBarcode(barcode);
            history.setCompanycode(Convert.toReadStr(bussinfo.get("BRANCHCODE")));
            history.setCreatetime(new Date());
            history.setDatamonth(version.getDatamonth());
            history.setDatayear(version.getDatayear());
            history.setFormtypeuuid(Convert.toReadStr(version.getFormuuid()));
            history.setModulename(Convert.toReadStr(forminfo.getString("module")));
            history.setNodecode(PublicHistoryflowDTO.NodeCodes.Scan.getNodecode());
            history.setNodename(PublicHistoryflowDTO.NodeCodes.Scan.getNodename());
            history.setOperatoruser(user.getUsername());
            history.setOperatorname(user.getName());
            history.setRemark(Convert.toReadStr(version.getRemark()));
            history.setTabuuid(Convert.getUUID());
            BizOutput bizs = siitToolsClient.saveHistory(history);
            if(!bizs.isStatus()) logger.error("扫描保存流程跟踪失败："+ JSON.toJSONString(history));
        }else{
            //非正常业务
            biz.setErrorCode("FRAME_SUBBILL_003",status);
        }
        return biz;
    }

    /**
     * JSON生成统计表格的数据
     * @param jsonObject JSON参数信息
     * @param param 查询条件信息
     * @return BizOutput
     */
    public BizOutput queryJsonTable(JSONObject jsonObject, DataPrint param) throws Exception {
        BizOutput biz = new BizOutput();
        biz.setStatus(true);
        if(!Convert.isNullOrEmpty(jsonObject)){
            if(jsonObject.containsKey("querysql") && jsonObject.containsKey("datalist")){
                JSONObject querySql = jsonObject.getJSONObject("querysql");
                JSONObject tableSql = querySql.getJSONObject(Convert.toReadStr(jsonObject.get("printkey")));
                if(!Convert.isNullOrEmpty(tableSql)){
                    String beforesql = tableSql.getString("beforesql");//查询最前面
                    String sqlwhere = tableSql.getString("sqlwhere");//动态查询条件
                    String aftersql = tableSql.getString("aftersql");//后面最后的
                    StringBuffer sql = new StringBuffer();
                    sql.append(beforesql+sqlwhere+aftersql);
                    System.out.println("拼接的sql："+sql.toString());
                    Map<String,List<String>> map = new HashMap<>();
                    map.put("TABUUID",param.getUuids());
                    map.put("PartitionValue",param.getPartitionValue());
                    List<Map<String, Object>> bussList = baseNativeSqlRepository.querySqlMap(sql.toString(), (Map)map);
                    biz.setData(bussList);
                }
            }
        }
        return  biz;
    }
}
