package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.SiitAppClient;
import com.nornenix.wfw.frame.client.SiitServiceServiceClient;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dao.DataVersionRepository;
import com.nornenix.wfw.frame.exceptions.BussException;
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

	private BaseNativeSqlRepository baseNativeSqlRepository;

	@Autowired
	private SiitServiceServiceClient siitServiceServiceClient;

	@Autowired
	private SiitAppClient siitAppClient;

	public void updateBussImagelist(JSONObject param, JSONObject forminfo, JSONObject barinfo,
			Map<String, Object> bussdata) throws Exception {
		BizOutput biz = new BizOutput();
		String syntype = param.getString("syntype");
		JSONArray attrlist = param.getJSONArray("list");
		JSONArray attachmentids = new JSONArray();
		if (attrlist != null && attrlist.size() > 0) {
			boolean b = true;
			for (int i = 0; i < attrlist.size(); i++) {
				JSONObject item = attrlist.getJSONObject(i);
				if (!"1".equals(item.getString("isfirstpage"))) {
					b = false;
					break;
				}
			}
			if (b) {
				syntype = "0";
			}
		}

		DataVersionPO version = null; // 获取当前该表单的版本
		String oldversion = Convert.toReadJSONStr(bussdata.get("VERSIONUUID"));
		List<DataImagePO> oldfirst = new ArrayList<DataImagePO>();
		if (!"".equals(oldversion) && !"0".equals(oldversion)) {
			// 收集原版本中未被本次删除的封面
			List<DataImagePO> listimage = dataImageRepository.findImageByVersionuuid(barinfo.getString("datayear"),
					barinfo.getString("datamonth"), oldversion);
			if (listimage != null && listimage.size() > 0) {
				for (DataImagePO image : listimage) {
					if ("1".equals(image.getIsfirstpage())) {
						if (!"".equals(Convert.toReadJSONStr(image.getFileuuid()))) {
							boolean add = true;
							String fileuuid = Convert.toReadJSONStr(image.getFileuuid());
							for (int i = 0; i < attrlist.size(); i++) {
								JSONObject item = attrlist.getJSONObject(i);
								String optype = Convert.toReadStr(item.getString("optype"));
								String pfileuuid = Convert.toReadJSONStr(item.getString("fileuuid"));
								if (fileuuid.equals(pfileuuid) && "1".equals(optype)) {
									add = false;
									break;
								}
							}
							if (add) {
								oldfirst.add(image.clone());
							}
							continue;
						}
						oldfirst.add(image.clone());
					}
				}
			}
		}
		JSONArray invoicelist = new JSONArray();
		boolean isfengmian = false;
		if ("".equals(oldversion) || "0".equals(oldversion)) {// 首次绑定
			version = new DataVersionPO();
			version.setTabuuid(Convert.getUUID());
			version.setBussid(Convert.toReadStr(bussdata.get("TABUUID")));
			version.setDatayear(barinfo.getString("datayear"));
			version.setDatamonth(barinfo.getString("datamonth"));
			version.setCreatedate(new Date());
			String createuser = Convert.toReadStr(param.getString("operatoruser")); // 操作员
			version.setCreateuser("".equals(createuser) ? "A0030016" : createuser);
			String operatorname = Convert.toReadStr(param.getString("operatorname")); // 操作员姓名
			version.setUsername("".equals(operatorname) ? "系统管理员" : operatorname);
			version.setAttacount("0");
			version.setFormuuid(barinfo.getString("formtypeuuid"));
			version.setScantime(new Date());
			version.setBarcode(barinfo.getString("barcode"));
			version.setRemark("SYN BIND");
			for (int i = 0; i < attrlist.size(); i++) {
				JSONObject item = attrlist.getJSONObject(i);
				DataImagePO image = new DataImagePO();
				if (StringUtils.isNotBlank(item.getString("upsavepath"))) {
					// 如果是云端路径的话
					image.setSavepath(item.getString("upsavepath"));
				} else {
					image.setSavepath(item.getString("savepath"));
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
				image.setDatasource("4");
				image.setSystemsource(param.getString("datasource"));
				image.setStatus("1");
				image.setRolelevel(5);
				image.setCreatetime(new Date());
				image.setOperator(version.getCreateuser());
				image.setImageindex(i + 1);
				image.setLangle("0");
				image.setVersionuuid(version.getTabuuid());
				image.setNkfj("0");
				image.setUploadop("2");
				image.setIsencryp("0");
				image.setIsatta("2");
				image.setAnnexcode(item.getString("annexcode"));

				// 重新设置 文件类型
				String pathtype = Convert.toReadJSONStr(item.getString("pathtype")); // 文件存储路径的类型
				if ("URL".equals(pathtype)) {
					image.setFiletype("URL");
				} else {
					String m = "";
					if (image.getFilename().indexOf(".") > 0) {
						String mstr = image.getFilename().substring(image.getFilename().lastIndexOf(".") + 1);
						if ("".equals(mstr) && mstr.length() != 3 && mstr.length() != 4) {

						} else {
							m = mstr;
						}
					} else if (image.getSavepath().indexOf(".") > 0) {
						m = image.getSavepath().substring(image.getSavepath().lastIndexOf(".") + 1);
					}
					image.setFiletype(m.toUpperCase());
				}

				image.setIsfirstpage("0");
				if ("1".equals(item.getString("isfirstpage"))) {
					image.setIsfirstpage("1");
					image.setImageindex(0);
					isfengmian = true;
				}
				if (item.containsKey("invoiceinfo")) {
					JSONArray invoiceinfo = item.getJSONArray("invoiceinfo");
					if (invoiceinfo != null && invoiceinfo.size() > 0) {
						StringBuffer ocrtype = new StringBuffer();
						for (int j = 0; j < invoiceinfo.size(); j++) {
							JSONObject iitem = invoiceinfo.getJSONObject(j);
							String invoicetype = Convert
									.toReadJSONStr(iitem.getJSONObject("invoiceinfo").getString("invoicetype"));
							if (!"".equals(invoicetype)) {
								ocrtype.append("," + invoicetype);
							}
						}
						if (!"".equals(ocrtype.toString())) {
							image.setOcrtype(ocrtype.substring(1));
							image.setOcruuid(Convert.getUUID());
							JSONObject saveinvoice = new JSONObject();
							saveinvoice.put("barcode", image.getBarcode());
							saveinvoice.put("fileuuid", image.getFileuuid());
							saveinvoice.put("ocruuid", image.getOcruuid());
							saveinvoice.put("invoiceinfo", invoiceinfo);
							invoicelist.add(saveinvoice);
						}
					}

				}

				dataImageRepository.saveAndFlush(image);
				attachmentids.add(image.getDatamonth() + "_" + image.getTabuuid());
			}
			if (!isfengmian) { // 如果没有绑定封面则在业务系统绑定
				if (oldfirst.size() > 0) {
					for (int z = 0; z < oldfirst.size(); z++) {
						DataImagePO m = oldfirst.get(z);
						m.setTabuuid(Convert.getUUID());
						m.setCreatetime(new Date());
						m.setVersionuuid(version.getTabuuid());
						dataImageRepository.saveAndFlush(m);
						attachmentids.add(m.getDatamonth() + "_" + m.getTabuuid());
					}
					version.setAttacount(Integer.toString(attrlist.size() + oldfirst.size())); // 设置数量
				} else {
					version.setAttacount(Integer.toString(attrlist.size())); // 设置数量
				}

			} else {
				version.setAttacount(Integer.toString(attrlist.size())); // 设置数量
			}

			dataVersionRepository.saveAndFlush(version);
		} else { // 更新绑定数据
			if ("1".equals(syntype)) {// 全量更新元素

				int imagecount = 0;
				version = dataVersionRepository.findVersionByUuid(oldversion, barinfo.getString("datayear"),
						barinfo.getString("datamonth"));
				imagecount = Integer.parseInt(version.getAttacount());
				List<DataImagePO> listimage = dataImageRepository.findImageByVersionuuid(barinfo.getString("datayear"),
						barinfo.getString("datamonth"), oldversion);
				if (listimage == null) {
					listimage = new ArrayList<DataImagePO>();
				}
				imagecount = listimage.size();
				int maxindex = imagecount;
				String datasource = Convert.toReadStr(param.getString("datasource")); // 本次同步的数据源
				for (DataImagePO image : listimage) {
					String imagesource = Convert.toReadJSONStr(image.getSystemsource());
					if (datasource.equals(imagesource)) {
						String ocruuid = Convert.toReadJSONStr(image.getOcruuid());
						if (!"".equals(ocruuid)) {
							JSONObject saveinvoice = new JSONObject();
							saveinvoice.put("barcode", image.getBarcode());
							saveinvoice.put("fileuuid", image.getFileuuid());
							saveinvoice.put("ocruuid", image.getOcruuid());
							saveinvoice.put("invoiceinfo", new JSONArray());
							saveinvoice.put("optype", "1");
							invoicelist.add(saveinvoice);
						}
						dataImageRepository.delete(image);
						imagecount--;
					}
					if (image.getImageindex() > maxindex) {
						maxindex = image.getImageindex();
					}
				}

				// 添加新数据
				for (int i = 0; i < attrlist.size(); i++) {
					JSONObject item = attrlist.getJSONObject(i);

					DataImagePO image = new DataImagePO();
					if (StringUtils.isNotBlank(item.getString("upsavepath"))) {
						// 如果是云端路径的话
						image.setSavepath(item.getString("upsavepath"));
					} else {
						image.setSavepath(item.getString("savepath"));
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
					image.setDatasource("4");
					image.setSystemsource(param.getString("datasource"));
					image.setStatus("1");
					image.setRolelevel(5);
					image.setCreatetime(new Date());
					image.setOperator(version.getCreateuser());
					maxindex++;
					image.setImageindex(maxindex);
					image.setLangle("0");
					image.setVersionuuid(version.getTabuuid());
					image.setNkfj("0");
					image.setUploadop("2");
					image.setIsencryp("0");
					image.setIsatta("2");
					// 重新设置 文件类型
					String pathtype = Convert.toReadJSONStr(item.getString("pathtype")); // 文件存储路径的类型
					if ("URL".equals(pathtype)) {
						image.setFiletype("URL");
					} else {
						String m = "";
						if (image.getFilename().indexOf(".") > 0) {
							String mstr = image.getFilename().substring(image.getFilename().lastIndexOf(".") + 1);
							if ("".equals(mstr) && mstr.length() != 3 && mstr.length() != 4) {

							} else {
								m = mstr;
							}
						} else if (image.getSavepath().indexOf(".") > 0) {
							m = image.getSavepath().substring(image.getSavepath().lastIndexOf(".") + 1);
						}
						image.setFiletype(m.toUpperCase());
					}

					image.setIsfirstpage("0");
					if ("1".equals(item.getString("isfirstpage"))) {
						image.setIsfirstpage("1");
						image.setImageindex(0);
					}

					if (item.containsKey("invoiceinfo")) {
						JSONArray invoiceinfo = item.getJSONArray("invoiceinfo");
						if (invoiceinfo != null && invoiceinfo.size() > 0) {
							StringBuffer ocrtype = new StringBuffer();
							for (int j = 0; j < invoiceinfo.size(); j++) {
								JSONObject iitem = invoiceinfo.getJSONObject(j);
								String invoicetype = Convert
										.toReadJSONStr(iitem.getJSONObject("invoiceinfo").getString("invoicetype"));
								if (!"".equals(invoicetype)) {
									ocrtype.append("," + invoicetype);
								}
							}
							if (!"".equals(ocrtype.toString())) {
								image.setOcrtype(ocrtype.substring(1));
								image.setOcruuid(Convert.getUUID());
								JSONObject saveinvoice = new JSONObject();
								saveinvoice.put("barcode", image.getBarcode());
								saveinvoice.put("fileuuid", image.getFileuuid());
								saveinvoice.put("ocruuid", image.getOcruuid());
								saveinvoice.put("invoiceinfo", invoiceinfo);
								invoicelist.add(saveinvoice);
							}
						}

					}

					dataImageRepository.saveAndFlush(image);
					attachmentids.add(image.getDatamonth() + "_" + image.getTabuuid());
				}
				version.setAttacount(Integer.toString(maxindex)); // 设置数量
				version.setScantime(new Date());
				dataVersionRepository.saveAndFlush(version);
			} else { // 半量更新影像
				int imagecount = 0;
				version = dataVersionRepository.findVersionByUuid(oldversion, barinfo.getString("datayear"),
						barinfo.getString("datamonth"));
				imagecount = Integer.parseInt(version.getAttacount());
				List<DataImagePO> listimage = dataImageRepository.findImageByVersionuuid(barinfo.getString("datayear"),
						barinfo.getString("datamonth"), oldversion);
				if (listimage == null) {
					listimage = new ArrayList<DataImagePO>();
				}
				for (int i = 0; i < attrlist.size(); i++) {
					JSONObject item = attrlist.getJSONObject(i);
					String optype = Convert.toReadStr(item.getString("optype"));
					String fileuuid = Convert.toReadStr(item.getString("fileuuid"));
					DataImagePO m = getImageByUuid(listimage, fileuuid);
					if ("1".equals(optype)) {// 删除操作
						if (m != null) {

							String ocruuid = Convert.toReadJSONStr(m.getOcruuid());
							if (!"".equals(ocruuid)) {
								JSONObject saveinvoice = new JSONObject();
								saveinvoice.put("barcode", m.getBarcode());
								saveinvoice.put("fileuuid", m.getFileuuid());
								saveinvoice.put("ocruuid", m.getOcruuid());
								saveinvoice.put("invoiceinfo", new JSONArray());
								if (item.containsKey("invoiceinfo")) {
									JSONArray invoiceinfo = item.getJSONArray("invoiceinfo");
									if (invoiceinfo != null) {
										saveinvoice.put("invoiceinfo", invoiceinfo);
									}

								}
								saveinvoice.put("optype", optype);
								invoicelist.add(saveinvoice);
								m.setOcruuid("");
								m.setOcrtype("");
							}
							dataImageRepository.delete(m);
							imagecount--;
						}

					} else {
						if (m != null) {
							if (StringUtils.isNotBlank(item.getString("upsavepath"))) {
								// 如果是云端路径的话
								m.setSavepath(item.getString("upsavepath"));
							} else {
								m.setSavepath(item.getString("savepath"));
								m.setOldsavepath(item.getString("oldsavepath"));
							}
							m.setFilename(item.getString("filename"));
							m.setFileserveruuid(item.getString("fileserveruuid"));
							m.setFilemd5(item.getString("ufilemd5"));
							m.setImagesize(item.getString("filesize"));
							m.setFileuuid(item.getString("fileuuid"));
							// 重新设置 文件类型
							String pathtype = Convert.toReadJSONStr(item.getString("pathtype")); // 文件存储路径的类型
							if ("URL".equals(pathtype)) {
								m.setFiletype("URL");
							} else {
								String mp = "";
								if (m.getFilename().indexOf(".") > 0) {
									mp = m.getFilename().substring(m.getFilename().lastIndexOf(".") + 1);
								} else if (m.getSavepath().indexOf(".") > 0) {
									mp = m.getSavepath().substring(m.getSavepath().lastIndexOf(".") + 1);
								}
								m.setFiletype(mp.toUpperCase());
							}

							m.setIsfirstpage("0");
							if ("1".equals(item.getString("isfirstpage"))) {
								m.setIsfirstpage("1");
								m.setImageindex(0);
							}
							if (item.containsKey("invoiceinfo")) {
								JSONArray invoiceinfo = item.getJSONArray("invoiceinfo");
								if (invoiceinfo != null && invoiceinfo.size() > 0) {
									StringBuffer ocrtype = new StringBuffer();
									for (int j = 0; j < invoiceinfo.size(); j++) {
										JSONObject iitem = invoiceinfo.getJSONObject(j);
										String invoicetype = Convert.toReadJSONStr(
												iitem.getJSONObject("invoiceinfo").getString("invoicetype"));
										if (!"".equals(invoicetype)) {
											ocrtype.append("," + invoicetype);
										}
									}
									if (!"".equals(ocrtype.toString())) {
										m.setOcrtype(ocrtype.substring(1));
										String ocruuid = Convert.toReadJSONStr(m.getOcruuid());
										if ("".equals(ocruuid)) {
											ocruuid = Convert.getUUID();
										}
										m.setOcruuid(ocruuid);
										JSONObject saveinvoice = new JSONObject();
										saveinvoice.put("barcode", m.getBarcode());
										saveinvoice.put("fileuuid", m.getFileuuid());
										saveinvoice.put("ocruuid", m.getOcruuid());
										saveinvoice.put("invoiceinfo", invoiceinfo);
										saveinvoice.put("optype", "0");
										invoicelist.add(saveinvoice);
									}
								} else {
									String ocruuid = Convert.toReadJSONStr(m.getOcruuid());
									if (!"".equals(ocruuid)) {
										JSONObject saveinvoice = new JSONObject();
										saveinvoice.put("barcode", m.getBarcode());
										saveinvoice.put("fileuuid", m.getFileuuid());
										saveinvoice.put("ocruuid", m.getOcruuid());
										saveinvoice.put("invoiceinfo", new JSONArray());
										saveinvoice.put("optype", "1");
										invoicelist.add(saveinvoice);
										m.setOcruuid("");
										m.setOcrtype("");
									}
								}
							} else {
								String ocruuid = Convert.toReadJSONStr(m.getOcruuid());
								if (!"".equals(ocruuid)) {
									JSONObject saveinvoice = new JSONObject();
									saveinvoice.put("barcode", m.getBarcode());
									saveinvoice.put("fileuuid", m.getFileuuid());
									saveinvoice.put("ocruuid", m.getOcruuid());
									saveinvoice.put("invoiceinfo", new JSONArray());
									saveinvoice.put("optype", "1");
									invoicelist.add(saveinvoice);
									m.setOcruuid("");
									m.setOcrtype("");
								}
							}

							dataImageRepository.saveAndFlush(m);
							attachmentids.add(m.getDatamonth() + "_" + m.getTabuuid());
						} else { // 添加新的影像文件

							Integer maxIndex = dataImageRepository.findMaxImageIndex(barinfo.getString("datayear"),
									barinfo.getString("datamonth"), oldversion);
							DataImagePO image = new DataImagePO();
							if (StringUtils.isNotBlank(item.getString("upsavepath"))) {
								// 如果是云端路径的话
								image.setSavepath(item.getString("upsavepath"));
							} else {
								image.setSavepath(item.getString("savepath"));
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
							image.setDatasource("4");
							image.setSystemsource(param.getString("datasource"));
							image.setStatus("1");
							image.setRolelevel(5);
							image.setCreatetime(new Date());
							image.setOperator(version.getCreateuser());
							image.setImageindex((maxIndex == null ? 0 : maxIndex) + i + 1);
							image.setLangle("0");
							image.setVersionuuid(version.getTabuuid());
							image.setNkfj("0");
							image.setUploadop("2");
							image.setIsencryp("0");
							image.setIsatta("2");
							// 重新设置 文件类型
							String pathtype = Convert.toReadJSONStr(item.getString("pathtype")); // 文件存储路径的类型
							if ("URL".equals(pathtype)) {
								image.setFiletype("URL");
							} else {
								String mp = "";
								if (image.getFilename().indexOf(".") > 0) {
									mp = image.getFilename().substring(image.getFilename().lastIndexOf(".") + 1);
								} else if (image.getSavepath().indexOf(".") > 0) {
									mp = image.getSavepath().substring(image.getSavepath().lastIndexOf(".") + 1);
								}
								image.setFiletype(mp.toUpperCase());
							}

							image.setIsfirstpage("0");
							if ("1".equals(item.getString("isfirstpage"))) {
								image.setIsfirstpage("1");
								image.setImageindex(0);
								isfengmian = true;
							}

							if (item.containsKey("invoiceinfo")) {
								JSONArray invoiceinfo = item.getJSONArray("invoiceinfo");
								if (invoiceinfo != null && invoiceinfo.size() > 0) {
									StringBuffer ocrtype = new StringBuffer();
									for (int j = 0; j < invoiceinfo.size(); j++) {
										JSONObject iitem = invoiceinfo.getJSONObject(j);
										String invoicetype = Convert.toReadJSONStr(
												iitem.getJSONObject("invoiceinfo").getString("invoicetype"));
										if (!"".equals(invoicetype)) {
											ocrtype.append("," + invoicetype);
										}
									}
									if (!"".equals(ocrtype.toString())) {
										image.setOcrtype(ocrtype.substring(1));
										String ocruuid = Convert.toReadJSONStr(image.getOcruuid());
										if ("".equals(ocruuid)) {
											ocruuid = Convert.getUUID();
										}
										image.setOcruuid(ocruuid);

										JSONObject saveinvoice = new JSONObject();
										saveinvoice.put("barcode", image.getBarcode());
										saveinvoice.put("fileuuid", image.getFileuuid());
										saveinvoice.put("ocruuid", image.getOcruuid());
										saveinvoice.put("invoiceinfo", invoiceinfo);
										saveinvoice.put("optype", "0");
										invoicelist.add(saveinvoice);
									}
								}

							}

							dataImageRepository.saveAndFlush(image);

							attachmentids.add(image.getDatamonth() + "_" + image.getTabuuid());

							imagecount++;
						}
					}

				}
				if (isfengmian) {// 更新封面
					if (oldfirst.size() > 0) { // 删除之前的封面
						for (int z = 0; z < oldfirst.size(); z++) {
							DataImagePO m = oldfirst.get(z);
							dataImageRepository.delete(m);
							imagecount--;
						}
					}
				}

				version.setAttacount(Integer.toString(imagecount)); // 设置数量
				version.setScantime(new Date());
				dataVersionRepository.save(version);
			}
		}

		// 同步扫描件状态的配置
		JSONObject tiimerftpconfig = param.getJSONObject("timerftpconfig");
		String synscanstatus = Convert.toReadJSONStr(tiimerftpconfig.getString("synscanstatus")); // 开启同步扫描件状态
		if ("".equals(synscanstatus)) {
			synscanstatus = "1"; // 默认同步状态
		}

		String datasource = param.getString("datasource");
		Map<String, Object> par = new HashMap<String, Object>();
		String updatesql = "update " + forminfo.getString("tablename")
				+ " set VERSIONUUID=:version,IMAGECOUNT=:imagecount ";
		if (!"EKP".equals(datasource) || "1".equals(synscanstatus)) {
			updatesql = updatesql + " ,SCANSTATUS=:scanstatus";
			par.put("scanstatus", "2");
		}
		if ("2".equals(forminfo.getString("partitionModel"))) {
			updatesql += " where datamonth=:datamonth and datayear=:datayear ";
		} else {
			updatesql += " where datayear=:datayear and datamonth=:datamonth";
		}
		updatesql += " and barcode = :barcode";
		par.put("datayear", barinfo.getString("datayear"));
		par.put("datamonth", barinfo.getString("datamonth"));
		par.put("barcode", barinfo.getString("barcode"));
		par.put("version", version.getTabuuid());
		par.put("imagecount", version.getAttacount());
		baseNativeSqlRepository.executeSql(updatesql, par);

		if (invoicelist != null && invoicelist.size() > 0) {
			// 保存发票识别信息
			BizOutput savebiz = siitAppClient.saveImageOcrInfo(invoicelist);
			if (!savebiz.isStatus()) {
				throw new BussException(savebiz);
			}

		}

		if ("1".equals(synscanstatus)) {
			// 发送消息
			JSONObject synstatus = new JSONObject();
			synstatus.put("datasource", Convert.toReadStr(bussdata.get("SOURCESYS"))); // 数据源
			synstatus.put("operatoruser", version.getCreateuser()); // 操作员
			synstatus.put("imagecount", version.getAttacount()); // 影像数量
			synstatus.put("barcode", Convert.toReadStr(barinfo.getString("barcode"))); // 条码
			synstatus.put("scanno", version.getScannerid()); // 扫描仪编号
			synstatus.put("status", "1"); // 状态
			synstatus.put("haveflow", "0"); // 是否启动流程
			synstatus.put("companycode", Convert.toReadStr(bussdata.get("BRANCHCODE"))); // 分公司编号
			synstatus.put("busstype", Convert.toReadStr(bussdata.get("BUSSTYPE"))); // 所属大类
			synstatus.put("busscode", Convert.toReadStr(bussdata.get("SMALLBUSS"))); // 所属小类
			synstatus.put("attachmentids", attachmentids);
			logger.info("通知扫描状态:" + synstatus.toString());
			BizOutput sre = siitServiceServiceClient.sendBill(synstatus);
			if (sre != null && !sre.isStatus()) {
				throw new BussException(sre);
			}
			if (sre == null) {

				BizOutput bizz = new BizOutput();
				bizz.setErrorCode("FRAME_SYNFILE_005");
				throw new BussException(bizz);
			}
		}
	}

}
