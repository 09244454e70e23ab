package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.AuthClient;
import com.nornenix.wfw.frame.client.FrameSiitFormClient;
import com.nornenix.wfw.frame.client.SiitCamsServiceClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.configs.dynamicdatasource.DataSource;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.enums.RuleTypeEnum;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.FormTools;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataFormService {
	private static final Logger logger = LoggerFactory.getLogger(DataFormService.class);

	@Autowired
	private BaseNativeSqlRepository baseNativeSqlRepository;
	@Autowired
	private SiitToolsClient siitToolsClient;
	@Autowired
    private AuthClient authClient;
    @Autowired
    private SiitCamsServiceClient siitCamsServiceClient;
	@Autowired
	private FrameSiitFormClient frameSiitFormClient;



	/**
     * 录入表单保存信息
     * @param param postion形式参数
     * @param barcode 条码编号
     * @param bussInfo 业务数据
     * @return
     * */
    public BizOutput saveFormInputInfo(JSONObject param,String barcode, Map<String, Object> bussInfo) {
    	logger.info("录入表单保存信息:"+param);
    	BizOutput biz=new BizOutput();
    	try{
			// 1 数据验证
    		if (param == null) {
    			biz.setErrorCode("FRAME_00064","");
    		}else if(!param.containsKey("sourcekey")){ // 检查sourcekey是否存在
    			biz.setErrorCode("FRAME_00064","sourcekey");
    		}else if(!param.containsKey("data")){ //数据验证
    			biz.setErrorCode("FRAME_00064","data");
    		}else{
    			String sourcekey=Convert.toReadStr(param.getString("sourcekey"));
    			JSONObject data=param.getJSONObject("data");
        		if("".equals(sourcekey)){ //检查sourcekey值
        			biz.setErrorCode("FRAME_00065");
        		 }else if(data==null||data.keySet().size()==0){ //对应数据如果是0,则肯定保存不成功
        			biz.setErrorCode("FRAME_00066");
        		 }else{ // 2.获取录入页面数据的配置
						String branchid = "";
        			 BizOutput configinfo=frameSiitFormClient.inputViewConfig(sourcekey);//根据sourcekey获取对应录入页面的配置属性 
        			 if(configinfo.isStatus()&&configinfo.getData()!=null){
        			    Map<String, Object> inputval=new HashMap<String, Object>();
        			       JSONObject config = JSONObject.parseObject(JSON.toJSONString(configinfo.getData()));
        			       JSONArray cols=config.getJSONArray("formtypecolinfo");
        			       JSONArray viewcols=config.getJSONArray("viewcolinfo");
        			       JSONObject formtypeinfo=config.getJSONObject("formtypeinfo");
        			       Map<String,JSONObject> vmap=new HashMap<String,JSONObject>();
						if (viewcols != null && viewcols.size() > 0) {
        			    	   for (int i=0;i<viewcols.size();i++) {
        			    		   JSONObject model=viewcols.getJSONObject(i);
        			    		   vmap.put(model.getString("columnuuid"), model);
							   }
						}

	        			for(int i=0;i<cols.size();i++){
	        				JSONObject configcol=cols.getJSONObject(i);
	        				String tabuuid=configcol.getString("tabuuid");
	        				String columnname=configcol.getString("columnname");
	        				String datatype=configcol.getString("datatype");
	        				String defaultval=Convert.toReadStr(configcol.getString("defaultval"));
	        				String isNull=configcol.getString("isNull");
	        				String ispartition=Convert.toReadStr(configcol.getString("ispartition"));
	        				String inputstr=Convert.toReadStr(data.containsKey(columnname)?data.getString(columnname):"");
	        				Object saveval=FormTools.getInputVal(inputstr, defaultval, datatype); //页面录入
							if (columnname.equals("FORMTYPEUUID")) {
								saveval = configcol.getString("formtypeuuid");
							}
							if (saveval != null && !"".equals(saveval.toString())) {
								if( data.containsKey("IS_UPDATE")){
	        					     if(!inputval.containsKey(columnname)&&data.containsKey(columnname)){
	        					    	 inputval.put(columnname, saveval);
	        					     }
	        				     }else {
	        					   if(!inputval.containsKey(columnname)) {
	        					     inputval.put(columnname, saveval);
								   }
								}
	        				}else {
	        					if (Convert.isNullOrEmpty(saveval)) {
	        						JSONObject viewJsonObject = vmap.get(tabuuid);
	        						if (viewJsonObject != null && viewJsonObject.containsKey("defaultval")) {
	        							saveval = viewJsonObject.getString("defaultval");
									}
								}

	        					if (Convert.isNullOrEmpty(saveval)&&"1".equals(isNull)) {  // 如果保存值为null，且不允许为空
									biz.setErrorCode("FRAME_00067",configcol.getString("columntip")+"不允许为空，但又没有配置默认值");
									break;
								}else if (!inputval.containsKey(columnname)&&"1".equals(isNull)){
									inputval.put(columnname, Convert.toReadStr(saveval));
								}
	        				}

	        				if("1".equals(ispartition)){ // 获取分区信息
								String[] partitionval= FormTools.getPartition(saveval, tabuuid,viewcols);
								if(partitionval==null){
									biz.setErrorCode("FRAME_00068");
									break;
								}
								String partitionModel = formtypeinfo.getString("partitionModel");
	        					if ("2".equals(partitionModel)) {
									inputval.put("DATAYEAR", partitionval[0]);
	        						inputval.put("DATAMONTH",partitionval[1]);
								}else {
									inputval.put("DATAYEAR", partitionval[0]);
								}
								
							}
	        				
	        			}
	        			JSONObject forminfo=config.getJSONObject("formtypeinfo");
	        			for (String key : inputval.keySet()) {
							String con = inputval.get(key)==null?"":inputval.get(key).toString();
							if (con.indexOf("##") >= 0) {
								String val = FormTools.getConfigStr(con, inputval);
								if (val.indexOf("--num--") > 0) {
									BizOutput tobiz = siitToolsClient.findNextBarcode(val, forminfo.getString("typecode"));
									if (tobiz.isStatus() && !"".equals(Convert.toReadStr(tobiz.getData()))) {
										val = Convert.toReadStr(tobiz.getData());
									} else {
										biz.setErrorMessage(tobiz.getErrorMessage());
										biz.setErrorCode(tobiz.getErrorCode());
										break;
									}
								}
								inputval.put(key,val);
							}
						}
						if(biz.isStatus()&&!inputval.containsKey("DATAYEAR")){
								biz.setErrorCode("FRAME_00069");
						}
	        			if(biz.isStatus()){ //检查归档组织是否真实存在
                            String branchcode=inputval.get("BRANCHCODE")==null?"":inputval.get("BRANCHCODE").toString();
	        				LoginVo user=UserTools.getUser();
							if(user!=null&&branchcode.equals(user.getUserBranch().getSfcode())){
								branchid=user.getUserBranch().getId();
							}
							if("".equals(branchid)){
								BizOutput bbiz=authClient.findBranchSfcode(branchcode);
								if(bbiz.isStatus()&&bbiz.getData()!=null){
									branchid=Convert.toReadStr(((Map)bbiz.getData()).get("tabuuid"));
								 }
							}
	        				if("".equals(branchid)){
	        					biz.setErrorCode("FRAME_00070",branchcode);
	        				}
						}
						String classNumber = generateClassNumber(formtypeinfo, inputval);
						inputval.put("CLASSNUMBER", classNumber);
						
	        			if(biz.isStatus()){  //保存表单数据
	        				if( data.containsKey("IS_UPDATE")){
	        				   inputval.put("TABUUID", data.getString("TABUUID"));
	        				   biz=updateFormInputInfo(inputval, forminfo, barcode);
	        				   return biz;
	        				}else {
	        					biz=saveFormInputInfo(inputval, forminfo, branchid, barcode, bussInfo);
	        					biz.setData(inputval);
							}
	        			}
        			 }else{
        				 biz.setErrorMessage(configinfo.getErrorMessage());
           				 biz.setErrorCode(configinfo.getErrorCode()); 
        			 }
        		 }
    		}
			
    	}catch(Exception ex){
    		biz.setErrorCode("FRAME_00063",param.getString("sourcekey"));
    		logger.error(biz.getErrorMessage(),ex);
    	}
		return biz;
    }

	/**
	 * 动态生成分类号
	 * @param formtypeinfo 表单配置
	 * @param mainParam 录入数据
	 * @return 分类号
	 * @throws Exception
	 */
	private String generateClassNumber(JSONObject formtypeinfo, Map<String, Object> mainParam) throws Exception {
		String isClassNumberCheck = formtypeinfo.getString("isClassNumberCheck");
		String typecode = formtypeinfo.getString("typecode");
		String savePeriod = formtypeinfo.getString("savePeriod");
		String classNumber = "";
		if (!Convert.isNullOrEmpty(isClassNumberCheck) && "1".equals(isClassNumberCheck)) {
			List<Object[]> ruleList = null;
			Object[] ruleObj = null;
			StringBuffer barcode = new StringBuffer();
			String serialValue = null;
			BizOutput biz = siitCamsServiceClient.getBarcodeRules(formtypeinfo.getString("tabuuid"), "10");
			if (biz.isStatus() && biz.getData() != null) {
				JSONArray jsonArray = JSONObject.parseArray(JSON.toJSONString(biz.getData()));
				if (jsonArray != null && jsonArray.size() > 0) {
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject formtypeOjbject = jsonArray.getJSONObject(i);
						if (RuleTypeEnum.RULE_0.type.equals(formtypeOjbject.get("rulestype"))) {
							if (mainParam.containsKey(formtypeOjbject.get("rulesValue"))) {
								if ("DATAMONTH".equals(formtypeOjbject.get("rulesValue"))) {
									if ("账期无-".equals(formtypeOjbject.get("rulesname"))) {
										barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")).toString().replace("-", ""));
									}else {
										barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")));
									}
								}else {
								barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")));
								}
							}else if("DATAYEAR".equals(formtypeOjbject.get("rulesValue"))) {
								barcode.append(mainParam.get("DATAMONTH").toString().substring(0, 4));
							}
						} else if (RuleTypeEnum.RULE_1.type.equals(formtypeOjbject.get("rulestype"))) {
							barcode.append(formtypeOjbject.get("rulesValue"));
						} else if (RuleTypeEnum.RULE_2.type.equals(formtypeOjbject.get("rulestype"))) {
							if (mainParam.containsKey("DATAYEAR")) {
								serialValue = mainParam.get("DATAYEAR").toString();
							}else {
								serialValue = mainParam.get("DATAMONTH").toString().substring(0, 4);
							}
							barcode.append(getSerialValue(formtypeinfo.getString("tablename"), "CLASSNUMBER",
									barcode.toString(), "DATAYEAR", serialValue,
									Integer.parseInt(formtypeOjbject.get("rulesValue").toString())));
						} else if (RuleTypeEnum.RULE_3.type.equals(formtypeOjbject.get("rulestype"))) {
							barcode.append(getSerialValue(formtypeinfo.getString("tablename"), "CLASSNUMBER",
									barcode.toString(), "DATAMONTH", mainParam.get("DATAMONTH").toString(),
									Integer.parseInt(formtypeOjbject.get("rulesValue").toString())));
						}else if (RuleTypeEnum.RULE_4.type.equals(formtypeOjbject.get("rulestype"))) {
							barcode.append(getSerialValue(formtypeinfo.getString("tablename"), "CLASSNUMBER",
									barcode.toString(), null, null, Integer.parseInt(formtypeOjbject.get("rulesValue").toString())));
						}else if (RuleTypeEnum.RULE_5.type.equals(formtypeOjbject.get("rulestype"))) {
							barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")).toString().replace("-", ""));
						}else if (RuleTypeEnum.RULE_6.type.equals(formtypeOjbject.get("rulestype"))) {
							barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")).toString().replace(".", ""));
						}
						classNumber = barcode.toString();
					}
				}
			}
		}else {
			classNumber = Convert.toReadStr(mainParam.get("DATAMONTH")).substring(0, 4)+"·"+mainParam.get("BRANCHCODE")+"·"+typecode+"·";
			classNumber = classNumber+savePeriod;
		}
		return classNumber;
	}

	private String getSerialValue(String maintablename, String generateColumn, String fixedValue, String serialColumn,
			String serialValue, int serialLength) throws Exception {
		int serialNo = 1;
		String sql = "SELECT MAX(T.{0}) FROM {1} T WHERE T.ENABLE_STATUS = :ENABLE_STATUS AND T.{2} LIKE :fixedValue ";
		sql = Convert.format(sql.toString(), new String[] { generateColumn, maintablename, generateColumn });
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("ENABLE_STATUS", "0");
		param.put("fixedValue", fixedValue + "%");
		if (serialColumn != null) {
			if ("DATAYEAR".equals(serialColumn)) {
				sql += " AND T.DATAYEAR = :DATAYEAR ";
				param.put("DATAYEAR", serialValue);
			} else if ("DATAMONTH".equals(serialColumn)) {
				sql += " AND T.DATAYEAR = :DATAYEAR AND T.DATAMONTH = :DATAMONTH ";
				param.put("DATAYEAR", serialValue.substring(0, 4));
				param.put("DATAMONTH", serialValue);
			}
		}
		List list = baseNativeSqlRepository.querySqlList(sql, param);
		if (list != null && list.size() > 0 && list.get(0) != null) {
			serialNo = Integer.parseInt(list.get(0).toString().replace(fixedValue, "")) + 1;
			if (String.valueOf(serialNo).length() > serialLength)
				throw new RuntimeException("SERIAL_VALUE");
		}
		return String.format("%0" + serialLength + "d", serialNo);
	}

	// 将业务数据保存到指定档案库的数据库
	@DataSource("siitarct")
	public int saveOrUpdateBussDataToArct(String exesql,Map<String, Object> param) throws Exception {
		int count =  baseNativeSqlRepository.executeSql(exesql, param);
		return count;
	}
    /**
     * 录入表单保存信息
     * @param param postion形式参数
     * @param formtypeinfo 表单配置的参数
     * @param branchid 归档组织
     * @param bvalue 条码编号
     * @param bussInfo 业务数据
     * @return
     * */
    public BizOutput saveFormInputInfo(Map<String, Object> param,JSONObject formtypeinfo,String branchid,String bvalue, Map<String, Object> bussInfo) throws Exception {
    	BizOutput biz=new BizOutput();
		LoginVo user=UserTools.getUser();
        // 3.校验唯一条码
        BizOutput oldBarcodeBiz=siitToolsClient.queryBarcode(bvalue);//获取条码信息
        if(!oldBarcodeBiz.isStatus()){
        	 biz.setErrorCode(oldBarcodeBiz.getErrorCode());
        	 biz.setErrorMessage(oldBarcodeBiz.getErrorMessage());
        	 return biz;
        }
        if(oldBarcodeBiz.getData()!=null){  //查看是否存在相同的条码
        	biz.setErrorCode("FRAME_00072");
       	    biz.setErrorMessage("存在相同条码["+bvalue+"]");
       	    return biz;
   	    }
        
        // 4.处理业务数据
       param.put("BARCODE",bvalue);
       if("1".equals(formtypeinfo.getString("isBook"))||"1".equals(formtypeinfo.getString("isBox"))){ //实体类型表单,归档方式是实体
 		  param.put("IS_PACKAGE", "1");
       }else {
       	  param.put("IS_PACKAGE", "0");
       }
       if("0".equals(formtypeinfo.getString("webscan"))){  //0: 录入无需扫描，其他:需要扫描
    	   param.put("IS_NEED_SCAN", "0");
       }else {
    	   param.put("IS_NEED_SCAN", "1");
   	   }
       if(!("1".equals(formtypeinfo.getString("isBook"))||"1".equals(formtypeinfo.getString("isBox")))
    		   &&!"0".equals(formtypeinfo.getString("isConfirmArchive"))){
		//实体类型表单,归档方式是实体,必须是确认归档的才行,电子表单,电子表单录入,必须是确认归档的才行
     	param.put("IS_CONFIRM_ARCHIVE", "0");
   	   }else {
   		param.put("IS_CONFIRM_ARCHIVE", "1");
   		
   	  }
      param.put("CREATENAME", user.getName());//创建人名称
      param.put("CREATEACCOUNT",user.getUsername());//创建人编号
      param.put("LAST_UPDATE_TIME", new Date());
      param.put("LAST_UPDATE_BY_ACCOUNT", user.getUsername());
      param.put("LAST_UPDATE_BY_NAME", user.getName());
      if(!param.containsKey("FILE_PAGE")){
         param.put("FILE_PAGE", 0);
      }
      if(!param.containsKey("INPUT_PAPER_COUNT")){
         param.put("INPUT_PAPER_COUNT", 0);
      }
      LocalDateTime  currentDateTime = LocalDateTime.now();
      String savePeriod = param.containsKey("SAVE_PERIOD")?Convert.toReadStr(param.get("SAVE_PERIOD")):formtypeinfo.getString("savePeriod");
      if ("Y".equals(savePeriod)) {
		  param.put("DUETIME", null);
	  }else if ("D10".equals(savePeriod)) {
		  param.put("DUETIME", currentDateTime.plusYears(10));
	  }else if ("D30".equals(savePeriod)) {
		  param.put("DUETIME", currentDateTime.plusYears(30));
	  }
  	   String tabname=formtypeinfo.getString("tablename");
 	   String exesql="insert into "+tabname+" (";
 	   bussInfo.put("exesql", exesql);
 	   bussInfo.put("param", param);
 	   bussInfo.put("branchid", branchid);
     // 条码信息
       PublicBarcodeDTO bardto= new PublicBarcodeDTO();
       bardto.setBarcode(bvalue); //条码号

       bardto.setDatayear(Convert.toReadStr(param.get("DATAYEAR")));
       bardto.setDatamonth(Convert.toReadStr(param.get("DATAMONTH")));
       bardto.setFormtypeuuid(formtypeinfo.getString("tabuuid")); //表单类型编号
       bardto.setModulename(formtypeinfo.getString("module"));

       bussInfo.put("PublicBarcodeDTO", bardto);
    
    	return biz;
    }


	public BizOutput updateFormInputInfo(Map<String, Object> param,JSONObject formtypeinfo,String bvalue) throws Exception {
    	BizOutput biz=new BizOutput();
		LoginVo user=UserTools.getUser();
        // 4.处理业务数据
      String tabname=formtypeinfo.getString("tablename");
      StringBuffer colnames=new StringBuffer();
    
      param.put("LAST_UPDATE_TIME", new Date());
      param.put("LAST_UPDATE_BY_ACCOUNT", user.getUsername());
      param.put("LAST_UPDATE_BY_NAME", user.getName());
      if(!param.containsKey("SCAN_IMAGE_COUNT")){
         colnames.append(",SCAN_IMAGE_COUNT = (SCAN_IMAGE_COUNT+1)");
      }
      for(String key:param.keySet()){
    	  if("SCAN_IMAGE_COUNT".equals(key)){
        	  colnames.append(","+key+" = ("+key+"+1)");
          }else{
        	  colnames.append(","+key+" = :"+key);
          }
      }
	   String exesql="update "+tabname+" set  "+colnames.toString().substring(1)+" where TABUUID = :TABUUID";
	   int count = 0;
	   if(!("1".equals(formtypeinfo.getString("isBook"))||"1".equals(formtypeinfo.getString("isBox")))
			   &&!"0".equals(formtypeinfo.getString("isConfirmArchive"))){ // 修改档案库表单类型的数据
		  count = getProxy().saveOrUpdateBussDataToArct(exesql, param);
       }else { //修改业务库档案信息
		  count = getProxy().saveOrUpdateBussDataToArct(exesql, param);
    	   count = baseNativeSqlRepository.executeSql(exesql, param);
      }
    if (count > 0) { // 保存成功之后，保存流转信息
		BizOutput oldBarcodeBiz = siitToolsClient.queryBarcode(bvalue);// 获取条码信息
		JSONObject bardto = JSONObject.parseObject(JSON.toJSONString(oldBarcodeBiz.getData()));
		PublicHistoryflowDTO history = new PublicHistoryflowDTO();
		history.setBarcode(bvalue); // 条码编号
		history.setCompanycode("0"); // 公司编码
		history.setCreatetime(new Date());
		history.setDatamonth(Convert.toReadStr(param.get("DATAMONTH")));
		history.setDatayear(Convert.toReadStr(param.get("DATAYEAR")));
		history.setFormtypeuuid(bardto.getString("formtypeuuid")); // 表单类型编号
		history.setModulename(bardto.getString("modulename"));
		history.setNodecode(PublicHistoryflowDTO.NodeCodes.CreateDA.getNodecode()); // 当前流转的流程编号
		history.setNodename(PublicHistoryflowDTO.NodeCodes.CreateDA.getNodename()); // 当前流转的流程名称
		history.setOperatoruser(user.getUsername()); // 操作人id
		history.setOperatorname(user.getName()); // 操作人
		history.setRemark("编辑表单数据"); // 流转说明
		history.setTabuuid(Convert.getUUID());
		JSONObject p = new JSONObject();
		JSONArray m = new JSONArray();
		m.add(JSONObject.parseObject(JSON.toJSONString(bardto)));
		p.put("publicbarcodes", m);
		JSONArray z = new JSONArray();
		z.add(JSONObject.parseObject(JSON.toJSONString(history)));
		p.put("historys", z);
		BizOutput list = siitToolsClient.saveNewBill(p);
		if(!list.isStatus()){
			throw new RuntimeException(list.getErrorMessage());
		}
	}
		return biz;
    }


}
