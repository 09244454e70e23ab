/*
 * Handles after-the-fact supplementary uploads for a business record: valiParam checks whether a
 * supplement is allowed, and saveFormData stores the submitted attachments as image rows under a
 * version. Both methods turn the barinfo and forminfo maps into JSON and fetch the business record
 * through DataFormService, so they read the same SCANSTATUS, PHYSICALSTATUS and VERSIONUUID
 * values. saveFormData reuses the record's version or builds a new one, numbers the images after
 * the version's existing attachment count, saves the version, updates the form's scan columns and
 * then posts a flow-history entry through SiitToolsClient. Rejections travel as error codes on a
 * BizOutput, which validation throws as BussException and saving returns.
 */
package com.nornenix.wfw.frame.service.reupload;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.dao.DataFormTypeRepository;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dao.DataVersionRepository;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.exceptions.BussException;
import com.nornenix.wfw.frame.po.DataImagePO;
import com.nornenix.wfw.frame.po.DataVersionPO;
import com.nornenix.wfw.frame.service.DataFormService;
import com.nornenix.wfw.frame.siitannotation.reupload.IUploadServer;
import com.nornenix.wfw.frame.siitannotation.reupload.UploadFilter;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 默认的事后补充入口，把页面提交的附件作为影像保存到当前版本下。<br>
 */
@Service
@UploadFilter(formcode="HOUBUBILLCODE",version=00)
public class DefaultUploadHouBuFilter implements IUploadServer{
    private static final Logger logger = LoggerFactory.getLogger(DefaultUploadHouBuFilter.class);
    /**
     * Finds the business record for a form and barcode; both methods start from its result and
     * stop with FRAME_SHIHOU_001 when it is null.
     */
    @Autowired
    private DataFormService dataFormService;

    @Autowired
    private DataVersionRepository dataVersionRepository;

    /**
     * Reads images by version during validation and writes one row per submitted image during
     * saving.
     */
    @Autowired
    private DataImageRepository dataImageRepository;

    @Autowired
    private DataFormTypeRepository dataFormTypeRepository;

    /**
     * Used only to post the flow-history entry after a supplement is stored.
     */
    @Autowired
    private SiitToolsClient siitToolsClient;

    @Override
    public void valiParam(JSONObject param, Map<String, Object> barinfo,Map<String, Object> forminfo)
        throws Exception {
        logger.info("事后补充提交校验!");
        LoginVo user=UserTools.getUser();
        BizOutput biz=new BizOutput();
        // The map is serialized and parsed back so its values can be read with JSONObject's
        // getString, as datayear, datamonth and barcode are below.
        JSONObject jsonbarinfo=JSONObject.parseObject(JSON.toJSONString(barinfo));
        Map<String, Object> bussinfo=
        dataFormService.findBussData(JSONObject.parseObject(JSON.toJSONString(forminfo)), jsonbarinfo);
        String scanstatus="";
        if(bussinfo!=null){

            /* 判断扫描状态是否可以补充 处理中(4)可以进行事后补充 */
            scanstatus=Convert.toReadJSONStr(bussinfo.get("SCANSTATUS"));
            // Only scan status "4" allows a supplement; any other value records FRAME_SHIHOU_002,
            // and the version checks below still run.
            if("4".equals(scanstatus)){
                /* 实物状态为空、0 或 1 时才可以进行事后补充 */

                String physicalstatus=Convert.toReadJSONStr(bussinfo.get("PHYSICALSTATUS"));
                System.out.println(physicalstatus);
                // An empty, "0" or "1" physical status passes with no action; anything else, for
                // example "2", records FRAME_SHIHOU_003.
                if("".equals(physicalstatus)||"0".equals(physicalstatus)||"1".equals(physicalstatus)){

                }else{
                    biz.setErrorCode("FRAME_SHIHOU_003");
                }
            }else{
                biz.setErrorCode("FRAME_SHIHOU_002");
            }


            // Version checks run only when the record already points at a version; an empty or "0"
            // VERSIONUUID means saveFormData will build one, so nothing more is checked here.
            String versionuuid=Convert.toReadStr(bussinfo.get("VERSIONUUID"));
            if(!"".equals(versionuuid)&&!"0".equals(versionuuid)){
                /* 已有版本：要判断是否存在 ZNGTIMER 来源的影像，或者当前用户创建的版本 */
                boolean b=false;
                // b turns true once the version is shown acceptable, first by any of its images
                // with system source ZNGTIMER, otherwise by any version under the barcode created
                // by the current user.
                List<DataImagePO> newimages=
                dataImageRepository.findImageByVersionuuid(jsonbarinfo.getString("datayear"),
                        jsonbarinfo.getString("datamonth"), versionuuid);
                // An empty image list records FRAME_SHIHOU_007 but still falls through to the
                // creator check, so 005 or 006 can be set in the same run.
                if(newimages!=null&&newimages.size()>0){
                    for(DataImagePO image:newimages){
                        if("ZNGTIMER".equals(Convert.toReadJSONStr(image.getSystemsource()))){
                            b=true;
                            break;
                        }
                    }
                }else{
                    /* 因补充件没有影像资料,不允许进行事后补充。 */
                    biz.setErrorCode("FRAME_SHIHOU_007");
                }
                if(!b){
                    /* 当前条码下存在自己导入的版本信息 */
                    List<DataVersionPO> allversion=
                    dataVersionRepository.findVersionListByBarcode(jsonbarinfo.getString("datayear"),
                            jsonbarinfo.getString("datamonth"), jsonbarinfo.getString("barcode"));
                    if(allversion!=null&&allversion.size()>0){
                        for(DataVersionPO version:allversion){
                            // A user with an empty username never matches a creator, so such a
                            // user cannot pass by this route.
                            if(!"".equals(Convert.toReadStr(user.getUsername()))){
                                if(user.getUsername().equals(version.getCreateuser())){
                                    b=true;
                                    break;
                                }
                            }
                        }
                    }else{
                        // No versions at all under the barcode records FRAME_SHIHOU_005; b stays
                        // false, so 006 is set as well.
                        biz.setErrorCode("FRAME_SHIHOU_005");
                    }
                }

                if(!b){
                    biz.setErrorCode("FRAME_SHIHOU_006");
                }
            }
        }else{
            // A missing business record skips every other check.
            biz.setErrorCode("FRAME_SHIHOU_001");
        }

        // No check returns early, so all applicable checks run before this single decision; a
        // failed status is thrown as BussException carrying biz.
        if(!biz.isStatus()){
            throw new BussException(biz);
        }
    }

    /**
     * Expects param to hold a siitdata object and an optional images array; the returned biz
     * carries an error code only when the business record or its version cannot be found.
     */
    @Override
    public BizOutput saveFormData(JSONObject param, Map<String, Object> barinfo,Map<String, Object> forminfo,
        String clientip)
        throws Exception {
        BizOutput biz=new BizOutput();
        LoginVo user=UserTools.getUser();
        JSONObject bussbarinfo=JSONObject.parseObject(JSON.toJSONString(barinfo));
        Map<String, Object> bussinfo=
        dataFormService.findBussData(JSONObject.parseObject(JSON.toJSONString(forminfo)), bussbarinfo);
        if(bussinfo!=null){
            DataVersionPO version=null;
            String versionuuid=Convert.toReadStr(bussinfo.get("VERSIONUUID"));
            // An empty or "0" VERSIONUUID means the record has no version yet, so a new one is
            // built from the record, the user and the scan task in siitdata.
            if("".equals(versionuuid)||"0".equals(versionuuid)){
                JSONObject siitdata=param.getJSONObject("siitdata");

                /* 要保存新的版本信息 */
                version=new DataVersionPO();
                version.setTabuuid(UUID.randomUUID().toString());// tabuuid
                version.setBussid(Convert.toReadStr(bussinfo.get("TABUUID")));// bussid
                version.setDatayear(Convert.toReadStr(bussinfo.get("DATAYEAR")));// datayear
                version.setDatamonth(Convert.toReadStr(bussinfo.get("DATAMONTH")));// datamonth
                version.setCreatedate(new Date());// 创建时间
                version.setCreateuser(user.getUsername());// 创建人
                version.setUsername(user.getName());// 创建人。
                version.setFormuuid(Convert.toReadStr(forminfo.get("tabuuid")));// formuuid
                version.setBarcode(Convert.toReadStr(bussinfo.get("BARCODE")));// barcode
                version.setClientip(clientip);// clientip
                // taskid and scantime come from the scan task; scantime can still be filled from
                // the first image later.
                version.setTaskid(Convert.toReadStr(siitdata.getString("tabuuid")));// taskid
                version.setScantime(Convert.parseDate(Convert.toReadStr(siitdata.getString("createtime"))));// scantime
                String remark=Convert.toReadStr(siitdata.getString("scanremark"));
                // Remarks longer than 300 characters keep their first 290; a 350-character remark
                // is stored as 290 characters, while one of exactly 300 is kept whole.
                version.setRemark(remark.length()>300 ? remark.substring(0,290) : remark);
                // A new version starts with zero attachments, so its images are numbered from 1.
                version.setAttacount("0");
            }else{
                /* 使用已有的版本信息 */
                version=dataVersionRepository.findVersionByUuid(versionuuid, bussbarinfo.getString("datayear"),
                        bussbarinfo.getString("datamonth"));
            }

            if(version!=null){
                // datayear and datamonth for the images and history come from barinfo and barcode
                // comes from siitdata, while the form update below takes all three from barinfo.
                String datayear=Convert.toReadStr(barinfo.get("datayear"));
                String datamonth=Convert.toReadStr(barinfo.get("datamonth"));
                JSONObject siitdata=param.getJSONObject("siitdata");
                String barcode=Convert.toReadStr(siitdata.getString("barcode"));
                // attacount is a decimal string; a non-numeric value makes parseInt throw
                // NumberFormatException before any image is saved.
                Integer imagecount=Integer.parseInt(version.getAttacount());
                // Without an images array nothing is written, not even a newly built version, and
                // biz is returned with no error.
                if(param.containsKey("images")){
                    JSONArray images=param.getJSONArray("images");
                    for(int i=0;i<images.size();i++){
                        JSONObject image=images.getJSONObject(i);
                        String typeflag=(image.containsKey("typeflag") ? Convert
                            .toReadStr(image.getString("typeflag")) : "");
                        // Only a version still lacking a scan time takes one from the image, or
                        // the current time if the image has none; once set, later images leave it.
                        if(version.getScantime()==null){
                            Date scantime=
                            (image.containsKey("scantime") ? Convert.parseDate(image.getString("scantime")) : new Date());
                            version.setScantime(scantime);
                        }
                        DataImagePO imagemodel=new DataImagePO();
                        imagemodel.setBarcode(barcode);// barcode
                        imagemodel.setCreatetime(new Date());// createtime
                        imagemodel.setDatamonth(datamonth);
                        imagemodel.setDatayear(datayear);
                        imagemodel.setDatasource("webscan");// datasource=webscan
                        imagemodel.setFilemd5(Convert.toReadStr(image.getString("filemd5")));// filemd5
                        imagemodel.setFilename(Convert.toReadStr(image.getString("showname")));// filename
                        imagemodel.setFilenum("");
                        imagemodel.setFileremark(Convert.toReadStr(image.containsKey("remark") ? image
                            .getString("remark") : ""));// fileremark
                        // The file server id falls back to siitdata.ftp_info.tabuuid when
                        // fileserveruuid is empty.
                        String fileserveruuid=Convert.toReadStr(siitdata.getString("fileserveruuid"));
                        if("".equals(fileserveruuid))
                            fileserveruuid =
                            Convert.toReadStr(siitdata.getJSONObject("ftp_info").getString("tabuuid"));
                        imagemodel.setFileserveruuid(Convert.toReadStr(fileserveruuid));// fileserveruuid
                        imagemodel.setImageh(Convert.toReadStr(image.getString("fileheight")));// imageh
                        imagemodel.setImagesize(Convert.toReadStr(image.getString("filesize")));// imagesize
                        // Indexes continue after the existing attachments: with attacount "3" and
                        // two images, they get 4 and 5.
                        imagemodel.setImageindex(i+1+imagecount);// imageindex
                        imagemodel.setImagew(Convert.toReadStr(image.getString("filewidth")));// imagew
                        imagemodel.setUploadop("2");// uploadop=2
                        imagemodel.setLangle(image.containsKey("langle") ? image.getString("langle") : "0");// langle
                        imagemodel.setNkfj("0");// nkfj=0
                        imagemodel.setOperator(user.getUsername());// operator
                        imagemodel.setPagecount("1");// pagecount
                        imagemodel.setPenuuid("");// penuuid
                        imagemodel.setRolelevel(3);// rolelevel
                        imagemodel.setSavepath(Convert.toReadStr(image.getString("savepath")));// savepath
                        imagemodel.setStatus("1");// status
                        imagemodel.setSystemsource("webscan");// systemsource=webscan
                        imagemodel.setTabuuid(Convert.getUUID());// tabuuid
                        imagemodel.setVersionuuid(version.getTabuuid());// versionuuid
                        imagemodel.setTypeflag((image.containsKey("typeflag") ? image.getString("typeflag") : ""));
                        // 设置影像来源属性
                        String sourcetype=(image.containsKey("sourcetype") ? image.getString("sourcetype") : "");
                        imagemodel.setDatasource(Convert.toReadStr(sourcetype));
                        // A missing isencryp defaults to "0", and an empty one is turned into "0"
                        // as well.
                        String isencryp=image.containsKey("isencryp") ? image.getString("isencryp") : "0";
                        if("".equals(Convert.toReadStr(isencryp)))
                            isencryp="0";
                        imagemodel.setIsencryp(isencryp);// 加密属性
                        imagemodel.setIsatta("1");
                        // A failed save is logged and rethrown, which ends the loop; rows saved in
                        // earlier iterations are not removed by this method.
                        try {
                            dataImageRepository.save(imagemodel);
                        } catch(Exception ex) {
                            logger.error("保存影像异常!", ex);
                            throw ex;
                        }

                    }
                    // The count grows by the number of submitted images, so "3" plus two becomes
                    // "5"; this save is the only write of the version and happens after all
                    // images.
                    version.setAttacount(Integer.toString(imagecount+images.size()));// attacount
                    try {
                        dataVersionRepository.save(version);
                    } catch(Exception ex) {
                        logger.error("修改版本信息异常!", ex);
                        throw ex;
                    }

                    /* 修改业务单据的扫描信息 */

                    try {
                        // The form row gets the version id, remark, creator, scan time, scan order
                        // and new count, keyed by datayear, datamonth and barcode.
                        dataFormTypeRepository.updateImageCount(forminfo,bussbarinfo
                            .getString("datayear"), bussbarinfo.getString("datamonth"), bussbarinfo
                            .getString("barcode"), version.getTabuuid(), Convert.toReadStr(version.getRemark()),
                            version.getCreateuser(), version.getScantime(),
                            Convert.toReadStr(siitdata.getString("scanorder")), version.getAttacount());
                    } catch(Exception ex) {
                        logger.error("修改业务单据扫描信息异常!", ex);
                        throw ex;
                    }

                    /* 保存流程的信息。 */
                    PublicHistoryflowDTO history=new PublicHistoryflowDTO();
                    history.setBarcode(barcode);
                    history.setCompanycode(Convert.toReadStr(siitdata.getString("branchcode")));
                    history.setCreatetime(new Date());
                    history.setDatamonth(datamonth);
                    history.setDatayear(datayear);
                    history.setFormtypeuuid(Convert.toReadStr(siitdata.getString("formtypeuuid")));
                    history.setModulename(Convert.toReadStr(siitdata.getString("modulename")));
                    // The history entry always uses the FullImage node code and name.
                    history.setNodecode(PublicHistoryflowDTO.NodeCodes.FullImage.getNodecode());
                    history.setNodename(PublicHistoryflowDTO.NodeCodes.FullImage.getNodename());

                    history.setOperatoruser(user.getUsername());
                    history.setOperatorname(user.getName());
                    history.setRemark(Convert.toReadStr(version.getRemark()));
                    history.setTabuuid(Convert.getUUID());
                    BizOutput bizs=siitToolsClient.saveHistory(history);
                    // A failed history save is only logged; the images, version and form update
                    // stay, and biz is returned without an error.
                    if(!bizs.isStatus()){
                        logger.error("事后补充扫描保存流程跟踪失败："+JSON.toJSONString(history));
                    }

                }
            }else{
                /* 没有找到版本信息 */
                biz.setErrorCode("FRAME_SHIHOU_004");
            }
        }else{
            /*没有找到业务数据信息*/
            biz.setErrorCode("FRAME_SHIHOU_001");
        }

        // biz holds an error code only from the missing-record or missing-version branches; save
        // failures leave as exceptions instead.
        return biz;
    }
}
