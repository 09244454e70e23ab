package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dao.DataVersionRepository;
import com.nornenix.wfw.frame.po.DataImagePO;
import com.nornenix.wfw.frame.po.DataVersionPO;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataFormService {

    @Autowired
    private DataVersionRepository dataVersionRepository;

    @Autowired
    private DataImageRepository dataImageRepository;

    @Autowired
    private BaseNativeSqlRepository baseNativeSqlRepository;

    /**
     * 保存业务文件
     *
     * @param forminfo 表单信息
     * @param barinfo  条码信息
     * @param files    文件列表
     * @param params   接口参数
     * @return 业务出参对象
     */
    public BizOutput saveBussFile(JSONObject forminfo, JSONObject barinfo, JSONArray files, JSONObject params) throws Exception {
        BizOutput biz = new BizOutput();
        String sql = "select TABUUID,BARCODE,SCANSTATUS,VERSIONUUID from " + forminfo.getString("tablename");
        if ("2".equals(forminfo.getString("partitionModel"))) {
            sql += " where datamonth=:datamonth and datayear=:datayear ";
        } else {
            sql += " where datayear=:datayear and datamonth=:datamonth";
        }
        sql += " and barcode = :barcode";
        Map<String, Object> par = new HashMap<String, Object>();
        String datamonth = barinfo.getString("datamonth");
        JSONObject imagetabuuid = new JSONObject();
        List<String> srvfilemd5 = new ArrayList<String>();
        par.put("datayear", barinfo.getString("datayear"));
        par.put("datamonth", datamonth);
        par.put("barcode", barinfo.getString("barcode"));
        List<Map<String, Object>> list = baseNativeSqlRepository.querySqlMap(sql, par);
        if (list != null && !list.isEmpty()) {
            Map<String, Object> bussdata = list.get(0);
            String SCANSTATUS = Convert.toReadStr(bussdata.get("SCANSTATUS"));
            if (!"5".equals(SCANSTATUS)) {//无绑定信息
                //只有未绑定版本 才允许绑定
                boolean updatebuss = false;
                DataVersionPO version = null;
                int attrcount = 0;
                if ("".equals(Convert.toReadStr(bussdata.get("VERSIONUUID"))) || "0".equals(Convert.toReadStr(bussdata.get("VERSIONUUID")))) {
                    //初始化版本信息
                    version = new DataVersionPO();
                    version.setTabuuid(Convert.getUUID());
                    version.setBussid(Convert.toReadStr(bussdata.get("TABUUID")));
                    version.setDatayear(barinfo.getString("datayear"));
                    version.setDatamonth(barinfo.getString("datamonth"));
                    version.setCreatedate(new Date());
                    String createuser = Convert.toReadStr(params.getString("operatoruser"));
                    version.setCreateuser("".equals(createuser) ? "A0030016" : createuser);
                    String operatorname = Convert.toReadStr(params.getString("operatorname"));
                    version.setUsername("".equals(operatorname) ? "系统管理员" : operatorname);
                    version.setAttacount("1");
                    version.setFormuuid(barinfo.getString("formtypeuuid"));
                    version.setScantime(new Date());
                    version.setBarcode(barinfo.getString("barcode"));
                    version.setRemark("SYN BIND");
                    updatebuss = true;
                } else {
                    version = dataVersionRepository.findVersionByUuid(Convert.toReadStr(bussdata.get("VERSIONUUID")), barinfo.getString("datayear"), barinfo.getString("datamonth"));
                    attrcount = Convert.toInteger(version.getAttacount());
                }
                for (int i = 0; i < files.size(); i++) {
                    JSONObject fileitem = files.getJSONObject(i);
                    String fileuuid = Convert.toReadStr(fileitem.getString("fileuuid"));
                    if ("1".equals(fileitem.getString("optype"))) {
                        //删除文件
                        List<DataImagePO> listiamge = dataImageRepository.findImageByVersionuuid(version.getDatayear(), version.getDatamonth(), version.getTabuuid(), fileuuid);
                        if (listiamge != null && listiamge.size() > 0) {
                            DataImagePO deletemodel = listiamge.get(0);
                            deletemodel.setStatus("0");
                            dataImageRepository.saveAndFlush(deletemodel);
                            attrcount--;
                        }
                    } else {
                        DataImagePO image = null;
                        if (!"".equals(fileuuid)) {
                            //更新文件
                            List<DataImagePO> listiamge = dataImageRepository.findImageByVersionuuid(version.getDatayear(), version.getDatamonth(), version.getTabuuid(), fileuuid);
                            if (listiamge != null && listiamge.size() > 0) {
                                image = listiamge.get(0);
                                if (StringUtils.isBlank(params.getString("savepath")) && StringUtils.isBlank(params.getString("oldsavepath"))) {
                                    image.setSavepath(fileitem.getString("imagesavepath"));
                                } else {
                                    image.setSavepath(params.getString("savepath"));
                                    image.setOldsavepath(params.getString("oldsavepath"));
                                }
                                image.setFilename(fileitem.getString("filename"));
                                image.setFileserveruuid(fileitem.getString("fileserverid"));
                                image.setFilemd5(fileitem.getString("filemd5"));
                                image.setImagesize(fileitem.getString("filesize"));
                                image.setFileuuid(fileitem.getString("fileuuid"));
                                image.setAnnexcode(fileitem.getString("annexcode"));
                                imagetabuuid.put(fileitem.getString("filemd5"), datamonth + "_" + image.getTabuuid());
                            }
                        }
                        if (image == null) {
                            attrcount++;
                            image = new DataImagePO();
                            image.setTabuuid(Convert.getUUID());
                            image.setBarcode(barinfo.getString("barcode"));
                            image.setDatayear(barinfo.getString("datayear"));
                            image.setDatamonth(barinfo.getString("datamonth"));
                            image.setDatasource("4");
                            image.setSystemsource(params.getString("datasource"));
                            if (StringUtils.isBlank(params.getString("savepath")) && StringUtils.isBlank(params.getString("oldsavepath"))) {
                                image.setSavepath(fileitem.getString("imagesavepath"));
                            } else {
                                image.setSavepath(params.getString("savepath"));
                                image.setOldsavepath(params.getString("oldsavepath"));
                            }
                            image.setFilename(fileitem.getString("filename"));
                            image.setFileserveruuid(fileitem.getString("fileserverid"));
                            image.setFilemd5(fileitem.getString("filemd5"));
                            image.setImagesize(fileitem.getString("filesize"));
                            image.setFileuuid(fileitem.getString("fileuuid"));
                            image.setAnnexcode(fileitem.getString("annexcode"));
                            image.setStatus("1");
                            image.setRolelevel(5);
                            image.setCreatetime(new Date());
                            image.setOperator(params.getString("operatoruser"));
                            image.setImageindex(attrcount);
                            image.setLangle("0");
                            image.setVersionuuid(version.getTabuuid());
                            image.setNkfj("0");
                            image.setUploadop("2");
                            image.setIsencryp("0");
                            image.setIsatta("2");

                            if ("1".equals(params.getString("isfirstpage"))) {
                                image.setImageindex(0);
                                image.setIsfirstpage("1");
                            }
                            imagetabuuid.put(fileitem.getString("filemd5"), datamonth + "_" + image.getTabuuid());
                        }
                        dataImageRepository.saveAndFlush(image);
                    }
                }
                //附件数量
                version.setAttacount(Integer.toString(attrcount));
                dataVersionRepository.saveAndFlush(version);
                //修改业务表中的附件数量 和 VersionUUID
                String updatesql = "update " + forminfo.getString("tablename") + " set VERSIONUUID=:version,IMAGECOUNT=:imagecount ";
                if ("2".equals(forminfo.getString("partitionModel"))) {
                    updatesql += " where datamonth=:datamonth and datayear=:datayear ";
                } else {
                    updatesql += " where datayear=:datayear and datamonth=:datamonth";
                }
                updatesql += " and barcode = :barcode";
                par.put("version", version.getTabuuid());
                par.put("imagecount", version.getAttacount());
                baseNativeSqlRepository.executeSql(updatesql, par);
                biz.setData(imagetabuuid);
            } else {
                //重复绑定
                biz.setErrorCode("FRAME_HTTPUPLOADFILE_004");
            }
        } else {
            //无业务数据
            biz.setErrorCode("FRAME_HTTPUPLOADFILE_003");
        }
        return biz;
    }


}
