package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.nornenix.wfw.frame.client.FrameSiitFormClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.dao.BussSqlRepository;
import com.nornenix.wfw.frame.dto.AttachmentUploadDTO;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AttachmentUplaodService {
	@Autowired
	private BussSqlRepository bussSqlRepository;
	@Resource
	private SiitToolsClient siitToolsClient;
	@Autowired
	private FrameSiitFormClient frameSiitFormClient;
	/** 检查指定条码上传附件数量是否达到上限 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public BizOutput checkMaxUploadCount(String barcode) throws Exception {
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
