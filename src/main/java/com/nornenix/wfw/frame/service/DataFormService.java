package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.AuthClient;
import com.nornenix.wfw.frame.client.FrameSiitFormClient;
import com.nornenix.wfw.frame.client.SiitAppClient;
import com.nornenix.wfw.frame.client.SiitCamsServiceClient;
import com.nornenix.wfw.frame.client.SiitScanClient;
import com.nornenix.wfw.frame.client.SiitServiceServiceClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.DataAllTaxAddRepository;
import com.nornenix.wfw.frame.dao.DataAreaRepository;
import com.nornenix.wfw.frame.dao.DataAreaRowRepository;
import com.nornenix.wfw.frame.dao.DataBussTypeRepository;
import com.nornenix.wfw.frame.dao.DataFormTypeRepository;
import com.nornenix.wfw.frame.dao.DataImageMatchRepository;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dao.DataImageToInvoiceRepository;
import com.nornenix.wfw.frame.dao.DataMainRelationRepository;
import com.nornenix.wfw.frame.dao.DataTaxAddRepository;
import com.nornenix.wfw.frame.dao.DataTaxAddRowRepository;
import com.nornenix.wfw.frame.dao.DataVersionRepository;
import com.nornenix.wfw.frame.dao.DataWaitRelationRepository;
import com.nornenix.wfw.frame.service.synfile.DefaultSynFileService;
import com.nornenix.wfw.frame.siitannotation.SiitAnnotaionTools;
import com.nornenix.wfw.frame.siitannotation.reupload.IUploadServer;
import com.nornenix.wfw.frame.utils.SpringContextUtils;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class DataFormService {

	private static final Logger logger = LoggerFactory.getLogger(DataFormService.class);

	@Autowired
	private DataVersionRepository dataVersionRepository;

	@Autowired
	private DataBussTypeRepository dataBussTypeRepository;

	@Autowired
	private DataImageRepository dataImageRepository;

	@Autowired
	private DataAllTaxAddRepository dataAllTaxAddRepository;

	@Autowired
	private DataImageToInvoiceRepository rataImageToInvoiceRepository;

	@Autowired
	private DataTaxAddRepository dataTaxAddRepository;

	@Autowired
	private DataAreaRepository dataAreaRepository;

	@Autowired
	private DataTaxAddRowRepository dataTaxAddRowRepository;

	@Autowired
	private DataAreaRowRepository dataAreaRowRepository;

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
	private AuthClient authClient;

	@Autowired
	private SiitAnnotaionTools siitAnnotaionTools;

	@Autowired
	private DataWaitRelationRepository dataWaitRelationRepository;

	@Autowired
	private DataMainRelationRepository dataMainRelationRepository;
	@Autowired
	private SiitAppClient siitAppClient;

	@Autowired
	private DefaultSynFileService defaultSynFileService;

	@Autowired
	private DataImageMatchRepository dataImageMatchRepository;

	@Autowired
	private SiitCamsServiceClient siitCamsServiceClient;

	@Autowired
	private FrameSiitFormClient frameSiitFormClient;
	@Autowired
	private FormInputService formInputService;
	@Autowired
	private ImageReviewService imageReviewService;

	@Value("${spring.datasource.driver-class-name}")
	private String driverName;

	public BizOutput saveUPloadZJY(IUploadServer modelser, JSONObject param, Map<String, Object> barinfo, Map<String, Object> forminfo, String ip)
			throws Exception {
		modelser.valiParam(param, barinfo, forminfo);
		return modelser.saveFormData(param, barinfo, forminfo, ip);
	}

	// Fetches this service's bean from the Spring context, so calls go through its proxy
	private DataFormService getProxy() {
		return (DataFormService) SpringContextUtils.getApplication().getBean(this.getClass());
	}

}
