/*
 * Records web-scan uploads and form-entry data for barcoded bills, and reads them back. A scan
 * save builds a DataVersionPO, one DataImagePO per uploaded file, optional invoice OCR records and
 * business-table updates. It then reports the new scan state through the service client and stores
 * barcode and history entries through the tools client. The bill flag IS_CONFIRM_ARCHIVE decides
 * where writes go: either to the repositories directly and also through the
 * @DataSource("siitarct") methods, or through those methods alone, which are reached via
 * getProxy() so the annotation applies. Business-table SQL is assembled at run time from table and
 * column names in form configuration JSON, with named parameters. A failed remote BizOutput either
 * becomes the returned error code or is thrown as BussException.
 */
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
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.nornenix.wfw.frame.dto.BaseFileserverVO;
import com.nornenix.wfw.frame.dto.ImageArchiveTaskDTO;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.exceptions.BussException;
import com.nornenix.wfw.frame.po.DataBusstypePO;
import com.nornenix.wfw.frame.po.DataImagePO;
import com.nornenix.wfw.frame.po.DataMainRelationPO;
import com.nornenix.wfw.frame.po.DataVersionPO;
import com.nornenix.wfw.frame.siitannotation.newbill.BillRow;
import com.nornenix.wfw.frame.siitannotation.newbill.INewBillServer;
import com.nornenix.wfw.frame.siitannotation.newbill.NewBillModel;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.MapperUtil;
import com.nornenix.wfw.frame.utils.SearchImageUtil;
import com.nornenix.wfw.frame.utils.UserTools;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.BeanUtils;
import com.nornenix.wfw.frame.configs.dynamicdatasource.DataSource;
import com.nornenix.wfw.frame.dto.ScanTaskDTO;
import java.util.HashMap;
import org.springframework.transaction.annotation.Transactional;
import com.nornenix.wfw.frame.constant.BusinessConsts;
import com.nornenix.wfw.frame.enums.RuleTypeEnum;
import com.nornenix.wfw.frame.po.DataImagetoinvoicePO;
import com.nornenix.wfw.frame.utils.EncrypAES;
import com.nornenix.wfw.frame.po.DataWaitRelationPO;
import com.nornenix.wfw.frame.po.DataAreaPO;
import com.nornenix.wfw.frame.po.DataArearowPO;
import com.nornenix.wfw.frame.po.DataTaxaddPO;
import com.nornenix.wfw.frame.po.DataTaxaddrowsPO;
import com.nornenix.wfw.frame.siitannotation.synfile.ISynFileServer;
import java.text.SimpleDateFormat;
import com.nornenix.wfw.frame.po.DataAllTaxaddPO;
import com.nornenix.wfw.frame.dto.ChildViewParamDTO;
import com.nornenix.wfw.frame.viewvo.PageView;
import org.apache.commons.lang3.StringUtils;
import com.nornenix.wfw.frame.po.DataImageMatchPO;
import com.nornenix.wfw.frame.viewvo.DataPrint;
import com.nornenix.wfw.frame.utils.FormTools;
import java.time.LocalDateTime;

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

	/**
	 * Link table between an image and the invoices recognised on it. saveInvoice writes the links,
	 * and findTaskInfo reads them back per image tabuuid to rebuild each image's invoices.
	 */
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

	/**
	 * Runs the native SQL this class assembles from form configuration, on whichever connection
	 * the current call is routed to. Its clear() is called before each archive save of an image or
	 * a version.
	 */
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

	/**
	 * Resolves pluggable handlers: new-bill rules by form typecode and label for addBarcode, and
	 * sync-file savers by datasource and form code for saveSynFileBussInfo.
	 */
	@Autowired
	private SiitAnnotaionTools siitAnnotaionTools;

	@Autowired
	private DataWaitRelationRepository dataWaitRelationRepository;

	@Autowired
	private DataMainRelationRepository dataMainRelationRepository;
	@Autowired
	private SiitAppClient siitAppClient;

	/**
	 * Fallback saver that saveSynFileBussInfo uses when no form-specific ISynFileServer is found
	 * for the datasource and form code.
	 */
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
	/**
	 * Supplies findBussDataByBarcodeToArct, which the second addBarcode uses to load the bill row
	 * when the form-entry step returned no values.
	 */
	@Autowired
	private ImageReviewService imageReviewService;

	/**
	 * JDBC driver class taken from the Spring datasource settings. getTableInfo and
	 * getTableColumnList compare it with the Oracle and MySQL driver names to pick which catalog
	 * SQL to run.
	 */
	@Value("${spring.datasource.driver-class-name}")
	private String driverName;

	/**
	 * Validates and then saves through the given IUploadServer. Saving is skipped when valiParam
	 * throws, and the result is whatever saveFormData returns for this request and client ip.
	 */
	public BizOutput saveUPloadZJY(IUploadServer modelser, JSONObject param, Map<String, Object> barinfo, Map<String, Object> forminfo, String ip)
			throws Exception {
		modelser.valiParam(param, barinfo, forminfo);
		return modelser.saveFormData(param, barinfo, forminfo, ip);
	}

	// Fetches this service's bean from the Spring context, so calls go through its proxy
	private DataFormService getProxy() {
		// getBean by class returns the container's instance of this service, so @DataSource on the
		// called method takes effect. Invoking the same method on this would go around the
		// container's wrapper and stay on the current connection.
		return (DataFormService) SpringContextUtils.getApplication().getBean(this.getClass());
	}

	/**
	 * Saves a scan for forms that have a new-bill rule. The rule's update rows create or update
	 * the bill, and the row flagged maindata "1" becomes the bill info. Then the version, business
	 * types and images are stored, the bill row receives the scan counts, relation rows and final
	 * rule rows run, the scan status is sent, and barcode plus history records are saved. A
	 * missing rule, a missing main row or a missing required key throws BussException before
	 * anything apart from the rule rows has been written.
	 */
	public BizOutput addBarcode(Map<String, Object> forminfo, JSONObject param, List<Map<String, Object>> bussinfo,
			String clientip) throws Exception {
		// Notification payload for sendBill. While images are processed, saveInvoice also appends
		// each accepted invoice under its "invoicelist" key.
		JSONObject synstatus = new JSONObject();
		BizOutput biz = new BizOutput();

		Map<String, Object> info = null;
		// The rule is chosen by form typecode together with the request label. When nothing
		// matches, mainmodel and info both stay null, and the FRAME_WEBSCAN_00007 exception below
		// is thrown.
		INewBillServer savemaintools = siitAnnotaionTools.findNewBillRule(Convert.toReadStr(forminfo.get("typecode")),
				Convert.toReadStr(param.getString("label")));
		NewBillModel mainmodel = null;
		if (savemaintools != null) {
			mainmodel = savemaintools.findCreateSql(forminfo, param, bussinfo, clientip);
			if (mainmodel != null && mainmodel.getUpdatemodel() != null) {
				for (BillRow row : mainmodel.getUpdatemodel()) {
					// Each update row runs on the current connection and again on the archive
					// connection through saveBillRow. If several rows carry maindata "1", the
					// parameters of the last one become info.
					baseNativeSqlRepository.executeSql(row.getUpdatesql(), row.getParam());
					getProxy().saveBillRow(row);
					if ("1".equals(row.getMaindata())) {
						info = row.getParam();
					}
				}
			}
		}
		if (info == null) {
			biz.setErrorCode("FRAME_WEBSCAN_00007");
			throw new BussException(biz);
		}
		// Required keys are checked in this order and only the first missing one is reported. For
		// example, info lacking both TABUUID and BRANCHCODE yields FRAME_WEBSCAN_00009 naming
		// TABUUID.
		if (!info.containsKey("DATAYEAR")) {
			biz.setErrorCode("FRAME_WEBSCAN_00009", "DATAYEAR");
		} else if (!info.containsKey("DATAMONTH")) {
			biz.setErrorCode("FRAME_WEBSCAN_00009", "DATAMONTH");
		} else if (!info.containsKey("TABUUID")) {
			biz.setErrorCode("FRAME_WEBSCAN_00009", "TABUUID");
		} else if (!info.containsKey("SCANSTATUS")) {
			biz.setErrorCode("FRAME_WEBSCAN_00009", "SCANSTATUS");
		} else if (!info.containsKey("SOURCESYS")) {
			biz.setErrorCode("FRAME_WEBSCAN_00009", "SOURCESYS");
		} else if (!info.containsKey("BRANCHCODE")) {
			biz.setErrorCode("FRAME_WEBSCAN_00009", "BRANCHCODE");
		}

		// Turns an error code left by the key checks into an exception, so no version or image is
		// saved for an incomplete bill row.
		if (!biz.isStatus()) {
			throw new BussException(biz);
		}
		// A non-empty createnewbarcode replaces both the label and siitdata.barcode before barcode
		// is read below. The version, images, notification and history therefore all carry the new
		// value.
		if (param.containsKey("createnewbarcode")) {
			String createnewbarcode = Convert.toReadStr(param.getString("createnewbarcode"));
			if (!"".equals(createnewbarcode)) {
				param.put("label", createnewbarcode);
				JSONObject siitdata = param.getJSONObject("siitdata");
				siitdata.put("barcode", createnewbarcode);
				param.put("siitdata", siitdata);
			}
		}
		// scaninfo gathers the form id, counts and branch codes as the save proceeds, and ends up
		// as the otherinfos JSON of the history record.
		JSONObject scaninfo = new JSONObject();
		scaninfo.put("formtypeuuid", Convert.toReadStr(forminfo.get("tabuuid")));
		scaninfo.put("billbranchcode", Convert.toReadStr(info.get("BRANCHCODE")));
		LoginVo user = UserTools.getUser();
		String datayear = Convert.toReadStr(info.get("DATAYEAR"));
		String datamonth = Convert.toReadStr(info.get("DATAMONTH"));
		JSONObject siitdata = param.getJSONObject("siitdata");
		String barcode = Convert.toReadStr(siitdata.getString("barcode"));
		// IS_CONFIRM_ARCHIVE "1" sends image, version and bill-row writes to the repositories
		// directly and again through the archive methods. Any other value uses the archive methods
		// alone.
		String isConfirmArchive = Convert.toReadStr(info.get("IS_CONFIRM_ARCHIVE"));
		DataVersionPO version = new DataVersionPO();
		version.setTabuuid(UUID.randomUUID().toString());
		version.setBussid(Convert.toReadStr(info.get("TABUUID")));
		version.setDatayear(datayear);
		version.setDatamonth(datamonth);
		version.setCreatedate(new Date());
		version.setCreateuser(user.getUsername());
		version.setUsername(user.getName());
		version.setFormuuid(Convert.toReadStr(forminfo.get("tabuuid")));
		version.setBarcode(barcode);
		version.setClientip(clientip);
		version.setTaskid(Convert.toReadStr(siitdata.getString("tabuuid")));
		// The scan time comes from siitdata.createtime. If that leaves it null, the first image
		// processed supplies it from its own scantime or from the current time.
		version.setScantime(Convert.parseDate(Convert.toReadStr(siitdata.getString("createtime"))));

		String remark = Convert.toReadStr(siitdata.getString("scanremark"));
		// A remark over 300 characters is cut to its first 290, so a 350-character remark is
		// stored as 290 characters, while one of exactly 300 stays whole. The uncut remark still
		// goes to updateScanBill.
		version.setRemark(remark.length() > 300 ? remark.substring(0, 290) : remark);

		JSONArray invoicearray = new JSONArray();
		JSONArray ocrinvoicelist = new JSONArray();

		JSONArray attachmentids = new JSONArray();

		// imageCount counts newly described images minus barcode cover pages, and uploadCount and
		// uploadPdfCount count imported uploads. All three are written to the bill row through
		// updateScanBill.
		Integer imageCount = 0;
		Integer uploadCount = 0;
		Integer uploadPdfCount = 0;

		if (param.containsKey("images")) {
			MapperUtil.listToMap(bussinfo, "typeflag");
			JSONArray images = param.getJSONArray("images");
			if (images != null && images.size() > 0) {

				// imagecount starts at the number of uploaded entries, drops by one per barcode
				// cover page, and becomes the version's attacount.
				int imagecount = images.size();
				if (bussinfo != null && bussinfo.size() > 0) {
					// One DataBusstypePO is written per business-type row of the form, each linked
					// to the new version and carrying an empty barcode and remark.
					for (Map<String, Object> zlrow : bussinfo) {
						DataBusstypePO busstype = new DataBusstypePO();
						busstype.setTabuuid(UUID.randomUUID().toString());
						busstype.setDatayear(datayear);
						busstype.setDatamonth(datamonth);
						busstype.setCreatedate(new Date());
						busstype.setCreateuser(user.getUsername());
						busstype.setUsername(user.getName());
						busstype.setBussname(Convert.toReadStr(zlrow.get("bussname")));
						busstype.setSourcekey(Convert.toReadStr(zlrow.get("sourcekey")));
						busstype.setMusttype(Convert.toReadStr(zlrow.get("musttype")));
						busstype.setRemark("");
						busstype.setFormuuid(Convert.toReadStr(forminfo.get("tabuuid")));
						busstype.setVersionuuid(version.getTabuuid());
						busstype.setTypeflag(Convert.toReadStr(zlrow.get("typeflag")));
						busstype.setBarcode("");
						dataBussTypeRepository.save(busstype);
					}
				}
				// These scaninfo counts use the raw upload size, before any barcode cover page is
				// subtracted.
				scaninfo.put("imagecount", images.size());
				scaninfo.put("addcount", images.size());
				scaninfo.put("attrcount", 0);
				scaninfo.put("totalcount", images.size());

				List<DataImagePO> list = new ArrayList<>();
				for (int i = 0; i < images.size(); i++) {
					JSONObject image = images.getJSONObject(i);
					String typeflag = image.containsKey("typeflag") ? Convert.toReadStr(image.getString("typeflag"))
							: "";
					// Only the first image processed while the version's scantime is still null
					// sets it; later images leave it as it is.
					if (version.getScantime() == null) {
						Date scantime = image.containsKey("scantime")
								? Convert.parseDate(image.getString("scantime"))
								: new Date();
						version.setScantime(scantime);
					}

					DataImagePO imagemodel = new DataImagePO();
					String oldtabuuid = image.containsKey("tabuuid") ? Convert.toReadStr(image.getString("tabuuid"))
							: "";
					// An entry carrying an existing image tabuuid is a resend. The stored record
					// is copied with a new tabuuid, the new version and a fresh createtime, and it
					// is not counted in imageCount.
					if (!Convert.isNullOrEmpty(oldtabuuid)) {
						// Archive-confirmed bills read the old record from the repository directly
						// and save the copy on both connections. Other bills read and save through
						// the archive methods only.
						if ("1".equals(isConfirmArchive)) {
							DataImagePO oldImage = dataImageRepository.getById(oldtabuuid);
							BeanUtils.copyProperties(oldImage, imagemodel);
							imagemodel.setTabuuid(Convert.toReadStr(UUID.randomUUID()));
							imagemodel.setVersionuuid(version.getTabuuid());
							imagemodel.setCreatetime(new Date());

							dataImageRepository.saveAndFlush(imagemodel);
							getProxy().saveDataImageToArct(imagemodel);
						} else {
							DataImagePO oldImage = getProxy().getImageById(oldtabuuid);
							BeanUtils.copyProperties(oldImage, imagemodel);
							imagemodel.setTabuuid(Convert.toReadStr(UUID.randomUUID()));
							imagemodel.setVersionuuid(version.getTabuuid());
							imagemodel.setCreatetime(new Date());

							getProxy().saveDataImageToArct(imagemodel);
						}
					} else {
						// A new file: its record is built from the request entry, the bill
						// partition and siitdata.
						imagemodel.setBarcode(barcode);
						imagemodel.setCreatetime(new Date());
						imagemodel.setDatamonth(datamonth);
						imagemodel.setDatayear(datayear);
						imagemodel.setDatasource("webscan");
						imagemodel.setFilemd5(Convert.toReadStr(image.getString("filemd5")));
						imagemodel.setFilename(Convert.toReadStr(image.getString("showname")));
						imagemodel.setAttname(Convert.toReadStr(image.getString("attname")));
						imagemodel.setIsatta("1");
						// isatta becomes "2" for a non-empty name that does not end in .JPEG, .JPG
						// or .PNG, compared upper-cased. "page.png" keeps "1", while "notes.pdf"
						// becomes "2".
						if (!"".equals(imagemodel.getFilename())
								&& (!imagemodel.getFilename().toUpperCase().endsWith(".JPEG".toUpperCase()))
								&& (!imagemodel.getFilename().toUpperCase().endsWith(".JPG".toUpperCase()))
								&& (!imagemodel.getFilename().toUpperCase().endsWith(".PNG".toUpperCase()))) {
							imagemodel.setIsatta("2");
						}

						imagemodel.setFilenum("");
						imagemodel.setFileremark(Convert.toReadStr(image.containsKey("remark")
								? image.getString("remark")
								: ""));

						// The file server id comes from siitdata.fileserveruuid, or from
						// siitdata.ftp_info.tabuuid when the former is empty. It is also used
						// below to look up the server for the image-library push.
						String fileserveruuid = Convert.toReadStr(siitdata.getString("fileserveruuid"));

						if ("".equals(fileserveruuid)) {
							fileserveruuid = Convert.toReadStr(siitdata.getJSONObject("ftp_info").getString("tabuuid"));
						}
						imagemodel.setFileserveruuid(Convert.toReadStr(fileserveruuid));
						imagemodel.setImageh(Convert.toReadStr(image.getString("fileheight")));
						imagemodel.setImagesize(Convert.toReadStr(image.getString("filesize")));
						// imageindex is the 1-based position of the entry in the upload, and
						// resent entries count toward that position.
						imagemodel.setImageindex(i + 1);
						imagemodel.setImagew(Convert.toReadStr(image.getString("filewidth")));
						imagemodel.setUploadop("2");
						imagemodel.setLangle(image.containsKey("langle") ? image.getString("langle") : "0");
						imagemodel.setNkfj("0");
						imagemodel.setOperator(user.getUsername());
						imagemodel.setPagecount("1");
						imagemodel.setPenuuid("");
						imagemodel.setRolelevel(3);
						imagemodel.setSavepath(Convert.toReadStr(image.getString("savepath")));
						imagemodel.setStatus("1");
						imagemodel.setSystemsource("webscan");
						imagemodel.setTabuuid(UUID.randomUUID().toString());
						imagemodel.setVersionuuid(version.getTabuuid());
						// annexcode is set here and set again in the subtype block below when
						// subtype is present, together with the annex type code and sort index.
						imagemodel.setAnnexcode(Convert.toReadStr(image.containsKey("subtype")
								? image.getJSONObject("subtype").getString("annexcode")
								: null));
						imagemodel.setTypeflag(image.containsKey("typeflag") ? image.getString("typeflag") : "");
						// The "webscan" datasource set earlier is replaced here by the entry's
						// sourcetype, which defaults to "1".
						String sourcetype = image.containsKey("sourcetype") ? image.getString("sourcetype") : "1";
						imagemodel.setDatasource(Convert.toReadStr(sourcetype));

						//设置附件类型、、、
						if(image.containsKey("subtype") && image.getJSONObject("subtype") != null){
							imagemodel.setAnnexcode(Convert.toReadStr(image.getJSONObject("subtype").getString("annexcode")));
							imagemodel.setAnnextypeCode(Convert.toReadStr(image.getJSONObject("subtype").getString("annexTypeCode")));
							imagemodel.setAnnextypeIndex(Convert.toInteger(image.getJSONObject("subtype").getString("sort")));
						}

						// An absent or empty isencryp is stored as "0". The value also picks how
						// the review URL is built for the image-library push.
						String isencryp = image.containsKey("isencryp") ? image.getString("isencryp") : "0";
						if ("".equals(Convert.toReadStr(isencryp))) {
							isencryp = "0";
						}
						imagemodel.setIsencryp(isencryp);

						//条码是否有效
						if(mainmodel.isBarcodeenable()){
							String ocr_barcode = Convert.toReadStr(image.getString("ocr_barcode"));
							if(!"".equals(ocr_barcode) && ocr_barcode.equals(barcode)){
								imagemodel.setStatus("0");
								imagecount--;
								imageCount--;
							}
						}

						// isimport defaults to "0". An upload is counted when isimport is "1" and
						// uploadop is "1", and also counted as a PDF when its name ends in .pdf in
						// any letter case, e.g. "A.PDF".
						String isimport = Convert.toReadJSONStr(image.getString("isimport"));
						if ("".equals(isimport)) {
							isimport = "0";
						}

						if("1".equals(isimport) && "1".equals(imagemodel.getUploadop())){
							uploadCount++;
							if(imagemodel.getFilename().toLowerCase(Locale.ROOT).endsWith(".pdf")){
								uploadPdfCount++;
							}
						}

						imagemodel.setScanimport(isimport);

						// saveInvoice checks the invoices of this image before saving them. A
						// missing code, number, valid date, check code or amount throws
						// BussException and ends the whole save.
						JSONArray invoices = image.containsKey("ocrMap") ? image.getJSONArray("ocrMap") : null;
						if (invoices != null && invoices.size() > 0) {
							saveInvoice(invoices, barcode, datayear, datamonth, user,
									Convert.toReadStr(info.get("BRANCHCODE")), imagemodel, synstatus,
									image.getString("showname"));

							// ocruuid links the image to its recognition data. It is taken from
							// the entry when present and non-empty, and otherwise a new id is
							// generated.
							String ocruuid = image.containsKey("ocruuid") ? image.getString("ocruuid")
									: Convert.getUUID();
							if (Convert.isNullOrEmpty(ocruuid)) {
								ocruuid = Convert.getUUID();
							}
							String tabuuid = "";
							StringBuffer ocrtype = new StringBuffer();
							// ocrtype joins each invoice's type with commas and drops the leading
							// comma, so types "01" and "04" give "01,04". tabuuid keeps the last
							// invoice's tabuuid.
							for (int j = 0; j < invoices.size(); j++) {
								JSONObject ijson = invoices.getJSONObject(j);
								tabuuid = ijson.containsKey("tabuuid") ? ijson.getString("tabuuid") : "";
								String fplx = ijson.getString("type");
								ocrtype.append("," + fplx);
							}
							imagemodel.setOcrtype(ocrtype.substring(1));
							imagemodel.setOcruuid(ocruuid);

							// One summary per recognised image goes into invoicearray, and the raw
							// invoices into ocrinvoicelist.
							JSONObject invoieinfo = new JSONObject();
							invoieinfo.put("ocrMap", invoices);
							invoieinfo.put("barcode", barcode);
							invoieinfo.put("ocrtype", ocrtype);
							invoieinfo.put("datayear", datayear);
							invoieinfo.put("ocruuid", ocruuid);
							invoieinfo.put("tabuuid", tabuuid);
							invoieinfo.put("branchcode", Convert.toReadStr(info.get("BRANCHCODE")));
							invoieinfo.put("useraccount", user.getUsername());
							invoieinfo.put("showindex", imagemodel.getImageindex());
							invoieinfo.put("imagetableuuid", imagemodel.getTabuuid());
							invoieinfo.put("filemd5", Convert.toReadStr(image.getString("filemd5")));
							invoicearray.add(invoieinfo);
							ocrinvoicelist.addAll(invoices);
						} else {
							// ocrtype "-1" marks an image without recognised invoices, with an
							// empty ocruuid.
							imagemodel.setOcrtype("-1");
							imagemodel.setOcruuid("");
						}

						imagemodel.setRepeatinvoice("0");
						imagemodel.setActivefull("0");//刚归档的文件  更新后  全文检索状态都改为0

						//推送图片到图片库  并返回图片库的uuid
						if(("1").equals(forminfo.get("isPushSearchImageLibrary"))){

							// For forms that push to the image library, the file is downloaded
							// from the review URL built from its file server, sent to the library,
							// and the returned id is stored. A failed or empty file server lookup
							// skips the push.
							BizOutput bizOutput = authClient.findFileServerByUUID(fileserveruuid);
							if(bizOutput.isStatus() && bizOutput.getData() != null){

								String url = ImageReviewService.getImageReviewUrlNew(JSON.parseObject(JSON.toJSONString(bizOutput.getData()), BaseFileserverVO.class), imagemodel.getSavepath(), imagemodel.getIsencryp());
								String fileId = SearchImageUtil.pushImageLibrary(Convert.toReadStr(imagemodel.getFilename()), IOUtils.toByteArray(new URL(url)));
								imagemodel.setImageLibraryUuid(fileId);
							}
						}

						// Archive-confirmed bills save the image on both connections and, when
						// isFullTextSearch is "1" or "2", queue a full-text archive task for it
						// with lock status "3".
						if ("1".equals(isConfirmArchive)) {
							dataImageRepository.saveAndFlush(imagemodel);
							getProxy().saveDataImageToArct(imagemodel);
							if("1".equals(forminfo.get("isFullTextSearch")) ||
									"2".equals(forminfo.get("isFullTextSearch"))){
								ImageArchiveTaskDTO imageArchiveTaskDTO = new ImageArchiveTaskDTO();
								imageArchiveTaskDTO.setBussId(Convert.toReadStr(info.get("TABUUID")));
								imageArchiveTaskDTO.setFormUuid(Convert.toReadStr(forminfo.get("tabuuid")));
								imageArchiveTaskDTO.setImageUuid(imagemodel.getTabuuid());
								// The task's period is the image's datamonth for partitionModel
								// "2" and its datayear for any other value.
								if("2".equals(Convert.toReadStr(forminfo.get("partitionModel")))){
									imageArchiveTaskDTO.setFilePeriod(imagemodel.getDatamonth());
								}else if("1".equals(Convert.toReadStr(forminfo.get("partitionModel")))){
									imageArchiveTaskDTO.setFilePeriod(imagemodel.getDatayear());
								}else{
									imageArchiveTaskDTO.setFilePeriod(imagemodel.getDatayear());
								}
								imageArchiveTaskDTO.setLockStatus("3");
								imageArchiveTaskDTO.setCreateName(imagemodel.getOperator());
								imageArchiveTaskDTO.setCreateTime(new Date());
								imageArchiveTaskDTO.setCompanyCode(Convert.toReadStr(info.get("BRANCHCODE")));
								imageArchiveTaskDTO.setCompanyName(Convert.toReadStr(info.get("BRANCHNAME")));
								siitCamsServiceClient.addImageArchiveTask(imageArchiveTaskDTO);
							}
						} else {
							getProxy().saveDataImageToArct(imagemodel);
						}
						
						// Only newly described images reach this increment. Barcode cover pages
						// were already subtracted, so they net to zero.
						imageCount++;
					}
					// Resent and new images alike go into the attachment list, each as datamonth +
					// "_" + tabuuid.
					list.add(imagemodel);
					attachmentids.add(imagemodel.getDatamonth() + "_" + imagemodel.getTabuuid());
				}

				// attacount is set only when the images array is non-empty.
				version.setAttacount(imagecount + "");
			} else {
				// An images key holding an empty array sets FRAME_00062, so the save block below
				// is skipped.
				biz.setErrorCode("FRAME_00062", barcode);
			}
		}
		// Without an images key, biz still succeeds here and a version with no attacount is
		// stored.
		if (biz.isStatus()) {
			if ("1".equals(isConfirmArchive)) {
				dataVersionRepository.save(version);
				getProxy().saveDataVersionToArct(version);
				// The bill row receives the version id, counts, remark and scan order on the
				// current connection, and then on the archive connection.
				int cont = dataFormTypeRepository.updateScanBill(forminfo, datayear, datamonth, barcode, version.getTabuuid(), remark,
						version.getCreateuser(), version.getScantime(), Convert.toReadStr(siitdata.getString("scanorder")),
						version.getAttacount(),
						imageCount,
						uploadCount,
						uploadPdfCount
				);
				cont = getProxy().updateScanBillToArct(forminfo, datayear, datamonth, barcode, version,siitdata,
						remark,
						imageCount,
						uploadCount,
						uploadPdfCount
				);
			} else {
				// Bills that are not archive-confirmed get the version and bill-row update on the
				// archive connection only.
				getProxy().saveDataVersionToArct(version);
				getProxy().updateScanBillToArct(forminfo, datayear, datamonth, barcode, version, siitdata,remark,
						imageCount,
						uploadCount,
						uploadPdfCount);
			}

			//保存主数据关系表
			if(mainmodel != null && mainmodel.getListrelation() != null && mainmodel.getListrelation().size() > 0){
				for(DataMainRelationPO item : mainmodel.getListrelation()){
					// A relation is added only when no row exists yet for the same main period,
					// main business id and child business id.
					List<DataMainRelationPO> list = dataMainRelationRepository.findOneByInfo(item.getMainperiodval(), item.getMainbussuuid(), item.getChildbussuuid());
					if(list == null || list.size() == 0){
						dataMainRelationRepository.save(item);
					}
				}
			}

			// Final rule rows run after the bill update. Archive-confirmed bills run them on the
			// archive connection first and then directly; others run them on the archive
			// connection alone.
			if(mainmodel != null && mainmodel.getLastupdatemodel() != null && mainmodel.getLastupdatemodel().size() > 0){
				for (BillRow row : mainmodel.getLastupdatemodel()) {
					if ("1".equals(isConfirmArchive)) {
						getProxy().saveBillRow(row);
						baseNativeSqlRepository.executeSql(row.getUpdatesql(), row.getParam());
					} else {
						getProxy().saveBillRow(row);
					}
				}
			}

			// If a scan task exists for the barcode, its data is sent along in the notification as
			// taskinfo.
			BizOutput biztask = siitScanClient.getTaskByBarcode(barcode);
			if (biztask != null && biztask.isStatus() && biztask.getData() != null) {
				JSONObject task = JSONObject.parseObject(JSONObject.toJSONString(biztask.getData()));
				synstatus.put("taskinfo", task);
			}

			String status = Convert.toReadStr(info.get("SCANSTATUS"));
			synstatus.put("datasource", Convert.toReadStr(info.get("SOURCESYS")));
			synstatus.put("operatoruser", user.getUsername());
			synstatus.put("imagecount", version.getAttacount());
			synstatus.put("barcode", barcode);
			synstatus.put("scanno", version.getScannerid());
			// SCANSTATUS "3" reports status "3"; any other value reports "1".
			if ("3".equals(status)) {
				synstatus.put("status", "3");// 重扫
			} else {
				synstatus.put("status", "1");// 新条码
			}
			// haveflow is "1" here, whereas saveBarcode sends "0".
			synstatus.put("haveflow", "1");
			synstatus.put("companycode", Convert.toReadStr(info.get("BRANCHCODE")));
			synstatus.put("busstype", Convert.toReadStr(info.get("BUSSTYPE")));
			synstatus.put("busscode", Convert.toReadStr(info.get("SMALLBUSS")));
			synstatus.put("signfor", Convert.toReadStr(info.get("SIGNFORSTATUS")));
			synstatus.put("attachmentids", attachmentids);
			logger.info("调用通知扫描状态:" + JSON.toJSONString(synstatus));
			BizOutput sre = new BizOutput();
			// sendBill is called only when the rule model asks for it. Otherwise sre is the
			// freshly built BizOutput, and its status decides the check below.
			if (mainmodel.isSendstatus()) {
				sre = siitServiceServiceClient.sendBill(synstatus);
			}
			// A failed notification copies its message and code onto biz and throws, so the caller
			// does not receive a success for this barcode.
			if (!sre.isStatus()) {
				logger.info("{}通知状态失败，删除保存发票信息", barcode);
				biz.setErrorMessage(sre.getErrorMessage());
				biz.setErrorCode(sre.getErrorCode());
				throw new BussException(biz);
			}
			biz.setSyninfo(synstatus);

			// The history node is RescsanFinish for SCANSTATUS "3" and Scan otherwise. Its
			// otherinfos carries scaninfo plus the user's branch code.
			PublicHistoryflowDTO history = new PublicHistoryflowDTO();
			history.setBarcode(barcode);

			history.setCompanycode(Convert.toReadStr(siitdata.getString("branchcode")));
			history.setCreatetime(new Date());
			history.setDatamonth(datamonth);
			history.setDatayear(datayear);
			history.setFormtypeuuid(Convert.toReadStr(siitdata.getString("formtypeuuid")));
			history.setModulename(Convert.toReadStr(siitdata.getString("modulename")));
			if ("3".equals(status)) {
				history.setNodecode(PublicHistoryflowDTO.NodeCodes.RescsanFinish.getNodecode());
				history.setNodename(PublicHistoryflowDTO.NodeCodes.RescsanFinish.getNodename());
			} else {
				history.setNodecode(PublicHistoryflowDTO.NodeCodes.Scan.getNodecode());
				history.setNodename(PublicHistoryflowDTO.NodeCodes.Scan.getNodename());
			}
			history.setOperatoruser(user.getUsername());
			history.setOperatorname(user.getName());
			history.setRemark(Convert.toReadStr(version.getRemark()));
			history.setTabuuid(Convert.getUUID());
			scaninfo.put("userbranchcode", Convert.toReadStr(user.getUserBranch().getSfcode()));

			history.setOtherinfos(scaninfo.toString());
			// A single saveNewBill call stores the barcode record together with this history and
			// any histories the rule model prepared. A failure is thrown.
			PublicBarcodeDTO model = new PublicBarcodeDTO();
			model.setTabuuid(UUID.randomUUID().toString());
			model.setModulename(Convert.toReadStr(forminfo.get("module")));
			model.setFormtypeuuid(Convert.toReadStr(version.getFormuuid()));
			model.setCreatetime(new Date());
			model.setDatayear(datayear);
			model.setDatamonth(datamonth);
			model.setBarcode(barcode);
			JSONObject p = new JSONObject();
			JSONArray m = new JSONArray();
			m.add(JSONObject.parseObject(JSON.toJSONString(model)));
			p.put("publicbarcodes", m);
			JSONArray z = new JSONArray();
			z.add(JSONObject.parseObject(JSON.toJSONString(history)));

			if(mainmodel != null && mainmodel.getHistorylist() != null && mainmodel.getHistorylist().size() > 0){
				for(PublicHistoryflowDTO item : mainmodel.getHistorylist()){
					z.add(JSONObject.parseObject(JSON.toJSONString(item)));
				}
			}

			p.put("historys", z);
			logger.debug("保存条码流程跟踪:" + p);
			BizOutput bizs = siitToolsClient.saveNewBill(p);
			if (!bizs.isStatus()) {
				throw new BussException(bizs);
			}

			// Task removal comes after everything is stored, so its failure is only logged.
			try {
				siitScanClient.deleteTaskByBarcode(barcode);
			} catch (Exception ex) {
				logger.error("删除扫描任务异常提交：", ex);
			}
		}

		return biz;
	}
    
    /**
     * Runs one rule row's SQL on the siitarct connection. Callers reach it through getProxy() so
     * the annotation applies.
     */
    @DataSource("siitarct")
    public void saveBillRow(BillRow row) throws Exception {
        baseNativeSqlRepository.executeSql(row.getUpdatesql(), row.getParam());
    }
    
    /**
     * Reads an image by tabuuid on the siitarct connection. Used for resent entries of bills that
     * are not archive-confirmed.
     */
    @DataSource("siitarct")
	public DataImagePO getImageById(String tabuuid) throws Exception{
		return dataImageRepository.getById(tabuuid);
	}
    
    /**
     * Counts images of the old version with the same annex type code within the image's year and
     * month. saveBarcode adds 1 + i to this count to number files per annex type.
     */
    @DataSource("siitarct")
	public Integer getImageFileIndex(DataImagePO dataImagePO, String oldversionuuid) throws Exception{
		return dataImageRepository.countImageByVersionuuidAndAnnexcode(dataImagePO.getDatamonth(), dataImagePO.getDatayear(), oldversionuuid, dataImagePO.getAnnextypeCode());
	}
	
    /**
     * Saves an image on the siitarct connection after clearing the native repository. The same
     * object has often just been saved on the current connection.
     */
    @DataSource("siitarct")
	public void saveDataImageToArct(DataImagePO dataImagePO) throws Exception {
		baseNativeSqlRepository.clear();
        dataImageRepository.saveAndFlush(dataImagePO);
	}
	
    /**
     * Saves a version on the siitarct connection after clearing the native repository, in the same
     * way as the image save.
     */
    @DataSource("siitarct")
	public void saveDataVersionToArct(DataVersionPO dataVersionPO) throws Exception {
		baseNativeSqlRepository.clear();
        dataVersionRepository.saveAndFlush(dataVersionPO);
	}
	
    /**
     * Applies updateScanBill on the siitarct connection with the version's id, creator, scan time
     * and attacount, plus siitdata's scanorder. saveBarcode treats a result of 0 or less as
     * FRAME_00020.
     */
    @DataSource("siitarct")
	public int updateScanBillToArct(Map<String, Object> forminfo, String datayear, String datamonth, String barcode, DataVersionPO version, JSONObject siitdata, String remark, Integer imageCount, Integer uploadCount, Integer uploadPdfCount) throws Exception{
		return dataFormTypeRepository.updateScanBill(forminfo, datayear, datamonth, barcode, version.getTabuuid(), remark, version.getCreateuser(), version.getScantime(), Convert.toReadStr(siitdata.getString("scanorder")), version.getAttacount(), imageCount, uploadCount, uploadPdfCount);	
	}	
	
	/**
	 * 保存扫描条码信息
	 * @Title: saveBarcode
	 * @param barinfo
	 * @param forminfo
	 * @param param
	 * @param info
	 * @param bussinfo
	 * @return
	 * @throws Exception
	 */
	@Transactional
	public BizOutput saveBarcode(Map<String,Object> barinfo,Map<String,Object> forminfo,JSONObject param,Map<String,Object> info,List<Map<String,Object>> bussinfo,String clientip, Map<String,Object> bussInfo) throws Exception{
		// Scan save for bills whose row info the caller supplies. Unlike addBarcode, it can carry
		// over images of the previous version, numbers files per annex type, can insert a bill row
		// prepared by saveFormInputInfo, and captures invoices for BLWYBILLBARCODE forms.
		JSONObject synstatus = new JSONObject();
		JSONObject scaninfo = new JSONObject();
		scaninfo.put("formtypeuuid", Convert.toReadStr(forminfo.get("tabuuid")));
		scaninfo.put("billbranchcode", Convert.toReadStr(info.get("BRANCHCODE")));
		List<PublicHistoryflowDTO> savehistorylist = new ArrayList<PublicHistoryflowDTO>();
		List<PublicBarcodeDTO> listbarcode = new ArrayList<PublicBarcodeDTO>();
		// "1" writes images, versions and the bill row both directly and through the archive
		// methods; other values use the archive methods only, and the old images are read on the
		// archive connection too.
		String isConfirmArchive = Convert.toReadStr(info.get("IS_CONFIRM_ARCHIVE"));
		BizOutput biz = new BizOutput();		
		LoginVo user = UserTools.getUser();
		// The partition comes from barinfo here rather than from the bill row.
		String datayear = Convert.toReadStr(barinfo.get("datayear"));
		String datamonth = Convert.toReadStr(barinfo.get("datamonth"));	
		JSONObject siitdata = param.getJSONObject("siitdata");		
		String barcode=Convert.toReadStr(siitdata.getString("barcode"));		
		// A coverscan of "" or "0" means attachment images of the old version that are not resent
		// are copied into the new version.
		String coverscan=Convert.toReadStr(forminfo.get("coverscan"));
		DataVersionPO version = new DataVersionPO();		
		version.setTabuuid(UUID.randomUUID().toString());		
		version.setBussid(Convert.toReadStr(info.get("TABUUID")));
		version.setDatayear(datayear);		
		version.setDatamonth(datamonth);	
		version.setCreatedate(new Date());
		version.setCreateuser(user.getUsername());
		version.setUsername(user.getName());		
		version.setFormuuid(Convert.toReadStr(forminfo.get("tabuuid")));	
		version.setBarcode(barcode);			
		version.setClientip(clientip);			
		version.setTaskid(Convert.toReadStr(siitdata.getString("tabuuid")));		
		version.setScantime(Convert.parseDate(Convert.toReadStr(siitdata.getString("createtime"))));
		String remark =  Convert.toReadStr(siitdata.getString("scanremark"));
		version.setRemark(remark.length()>300 ? remark.substring(0, 290) : remark);	 //扫描备注		
		// scantype "3" marks merged large-image saves, which set activefull "1" on new images
		// whose op is "1".
		String scantype = Convert.toReadStr(siitdata.getString("scantype"));
		JSONArray invoicearray = new JSONArray();
		JSONArray ocrinvoicelist = new JSONArray();
		JSONArray attachmentids = new JSONArray();
		// The bill's current version. When it is empty, the carry-over step below is skipped.
		String oldversionuuid = Convert.toReadStr(info.get("VERSIONUUID"));
		//扫描图片数量
		Integer imageCount = 0;
		//上传文件数量
		Integer uploadCount  = 0;
		//上传pdf数量
		Integer uploadPdfCount = 0;  
		if(param.containsKey("images")) {	
			MapperUtil.listToMap(bussinfo, "typeflag");
			JSONArray images= param.getJSONArray("images");						
			// tabuuids of old images resent in this upload. They are left out of the carry-over
			// and out of the set of removed images.
			List<String> newimagetableuuids = new ArrayList<String>();
			//新增修改图片
			if(images!=null && images.size()>0) {
				// attacount is set to the upload size here and set back to that same size after
				// the carry-over.
				version.setAttacount(images.size()+"");									
				if(bussinfo!=null && bussinfo.size()>0) {
					for(Map<String,Object> zlrow:bussinfo) {
						DataBusstypePO busstype = new DataBusstypePO();
					    busstype.setTabuuid(UUID.randomUUID().toString());
					    busstype.setDatayear(datayear);
					    busstype.setDatamonth(datamonth);
					    busstype.setCreatedate(new Date());
					    busstype.setCreateuser(user.getUsername());
					    busstype.setUsername(user.getName());
					    busstype.setBussname(Convert.toReadStr(zlrow.get("bussname")));
					    busstype.setSourcekey(Convert.toReadStr(zlrow.get("sourcekey")));
							busstype.setMusttype(Convert.toReadStr(zlrow.get("musttype")));
							busstype.setRemark("");
							busstype.setFormuuid(Convert.toReadStr(forminfo.get("tabuuid")));
							busstype.setVersionuuid(version.getTabuuid());
					    busstype.setTypeflag(Convert.toReadStr(zlrow.get("typeflag")));
					    busstype.setBarcode("");
					    // Business types are flushed immediately here, whereas addBarcode uses
					    // save.
					    dataBussTypeRepository.saveAndFlush(busstype);
					}
				}							
				int imagecount = images.size();	
				// SCANSTATUS "1" marks a first scan: new images get uploadop "2" and isdelete
				// true. Otherwise uploadop comes from the entry's op.
				String status = Convert.toReadStr(info.get("SCANSTATUS"));
				scaninfo.put("imagecount", images.size());
				List<DataImagePO> list = new ArrayList<DataImagePO>();
				for(int i=0;i<images.size();i++) {
					JSONObject image = images.getJSONObject(i);	
					boolean isdelete=false;
					String typeflag = image.containsKey("typeflag")?Convert.toReadStr(image.getString("typeflag")):"";
					if(version.getScantime() == null) {
						Date scantime = image.containsKey("scantime")?Convert.parseDate(image.getString("scantime")):new Date();
						version.setScantime(scantime);
					}
					DataImagePO imagemodel = new DataImagePO();
					String oldtabuuid = image.containsKey("tabuuid")?Convert.toReadStr(image.getString("tabuuid")):"";
					if(!Convert.isNullOrEmpty(oldtabuuid)) { //把原始文件的信息copy到新的版本
						newimagetableuuids.add(oldtabuuid);
						if("1".equals(isConfirmArchive)) {
							DataImagePO oldImage = dataImageRepository.getById(oldtabuuid);
							BeanUtils.copyProperties(oldImage,imagemodel);
							imagemodel.setTabuuid(Convert.toReadStr(UUID.randomUUID()));
							imagemodel.setVersionuuid(version.getTabuuid());
							imagemodel.setCreatetime(new Date());
							// annextypeFileIndex numbers files within an annex type: the count of
							// the old version's images of that type + 1 + i, so 3 such images and
							// i = 2 give 6. The count is taken on the current connection before
							// the direct save and on the archive connection before the archive
							// save.
							Integer countImage = dataImageRepository.countImageByVersionuuidAndAnnexcode(datamonth,datayear,oldversionuuid, imagemodel.getAnnextypeCode());
							if(countImage==null) {
								countImage = 0;
							}
							imagemodel.setAnnextypeFileIndex(countImage+1+i);
							dataImageRepository.saveAndFlush(imagemodel);
							countImage = getProxy().getImageFileIndex(imagemodel, oldversionuuid);
							if(countImage==null) {
								countImage = 0;
							}
							imagemodel.setAnnextypeFileIndex(countImage+1+i);
							getProxy().saveDataImageToArct(imagemodel);
						} else {
							DataImagePO oldImage = getProxy().getImageById(oldtabuuid);
							BeanUtils.copyProperties(oldImage,imagemodel);
							imagemodel.setTabuuid(Convert.toReadStr(UUID.randomUUID()));
							imagemodel.setVersionuuid(version.getTabuuid());
							imagemodel.setCreatetime(new Date());
							Integer countImage = getProxy().getImageFileIndex(imagemodel, oldversionuuid);
							if(countImage==null) {
								countImage = 0;
							}
							imagemodel.setAnnextypeFileIndex(countImage+1+i);
							getProxy().saveDataImageToArct(imagemodel);
						}
					}else {
						imagemodel.setBarcode(barcode);
						imagemodel.setFileuuid(Convert.toReadStr(image.getString("fileuuid")));
						imagemodel.setCreatetime(new Date());
						imagemodel.setDatamonth(datamonth);
						imagemodel.setDatayear(datayear);
						imagemodel.setDatasource("webscan");
						imagemodel.setFilemd5(Convert.toReadStr(image.getString("filemd5")));
						// attname falls back to showname when the entry has none, and the renaming
						// below reads its extension.
						imagemodel.setAttname(Convert.toReadStr(image.getString("attname")).equals("")?Convert.toReadStr(image.getString("showname")):Convert.toReadStr(image.getString("attname")));
						imagemodel.setFilename(Convert.toReadStr(image.getString("showname")));
						imagemodel.setIsatta("1");
						if(!"".equals(imagemodel.getFilename()) && !imagemodel.getFilename().toUpperCase().endsWith(".JPEG") && !imagemodel.getFilename().toUpperCase().endsWith(".JPG") && !imagemodel.getFilename().toUpperCase().endsWith(".PNG")) {
							imagemodel.setIsatta("2");
						}
						// filetype is the upper-cased text after the last dot, so "scan.pdf" gives
						// "PDF". A name without a dot is taken whole, because lastIndexOf returns
						// -1.
						imagemodel.setFiletype(imagemodel.getFilename().substring(imagemodel.getFilename().lastIndexOf(".")+1).toUpperCase());
						imagemodel.setFilenum("");
						imagemodel.setFileremark(Convert.toReadStr(image.containsKey("remark")?image.getString("remark"):""));
						String fileserveruuid = Convert.toReadStr(siitdata.getString("fileserveruuid"));
						if("".equals(fileserveruuid)){
							fileserveruuid = Convert.toReadStr(siitdata.getJSONObject("ftp_info").getString("tabuuid"));
						}
						imagemodel.setFileserveruuid(Convert.toReadStr(fileserveruuid));
						imagemodel.setImageh(Convert.toReadStr(image.getString("fileheight")));
						imagemodel.setImagesize(Convert.toReadStr(image.getString("filesize")));
						imagemodel.setImageindex(i+1);
						imagemodel.setImagew(Convert.toReadStr(image.getString("filewidth")));					
						// With SCANSTATUS other than "1", op "2" removes the entry from both
						// counts and op "1" sets isdelete. For example, ops "1","2","2","1" on
						// four new images leave both imagecount and imageCount at 2.
						if("1".equals(status)) {
								imagemodel.setUploadop("2");
								isdelete = true;
						}else {
								imagemodel.setUploadop(Convert.toReadStr(image.containsKey("op") ? image.getString("op") : ""));
								if("2".equals(imagemodel.getUploadop())){
									imagecount--;
									imageCount--;
								}
								if("1".equals(imagemodel.getUploadop())){
									isdelete = true;
								}
						}
						imagemodel.setLangle(image.containsKey("langle")?image.getString("langle"):"0");
						imagemodel.setNkfj("0");
						imagemodel.setOperator(user.getUsername());
						imagemodel.setPagecount("1");
						imagemodel.setPenuuid("");
						imagemodel.setRolelevel(3);
						imagemodel.setSavepath(Convert.toReadStr(image.getString("savepath")));
						imagemodel.setOldsavepath(Convert.toReadStr(image.getString("oldsavepath")));
						imagemodel.setStatus("1");
						imagemodel.setSystemsource("webscan");
						imagemodel.setTabuuid(Convert.getUUID());
						imagemodel.setVersionuuid(version.getTabuuid());
						imagemodel.setTypeflag(image.containsKey("typeflag")?image.getString("typeflag"):"");
						String sourcetype = image.containsKey("sourcetype")?image.getString("sourcetype"):"1";
						imagemodel.setDatasource(Convert.toReadStr(sourcetype));
						// A subtype object supplies the annex code, the annex type code that
						// drives file numbering, and the sort index.
						if(image.containsKey("subtype") && image.getJSONObject("subtype")!=null) {
							imagemodel.setAnnexcode(Convert.toReadStr(image.getJSONObject("subtype").getString("annexcode")));
							imagemodel.setAnnextypeCode(Convert.toReadStr(image.getJSONObject("subtype").getString("annexTypeCode")));
							imagemodel.setAnnextypeIndex(Convert.toInteger(image.getJSONObject("subtype").getString("sort")));
						}
						String isencryp = image.containsKey("isencryp")?image.getString("isencryp"):"0";
						if("".equals(Convert.toReadStr(isencryp))){
							isencryp = "0";
						}
						// isimport defaults to "0". An upload is counted when isimport is "1" and
						// uploadop is "1", and counted as a PDF when its name ends in .pdf.
						String isimport = Convert.toReadJSONStr(image.getString("isimport"));
						if("".equals(isimport)){
							isimport = "0";
						}
						//上传文件数量
						if("1".equals(isimport) && "1".equals(imagemodel.getUploadop())){
							uploadCount++;
							if(imagemodel.getFilename().toLowerCase(Locale.ROOT).endsWith(".pdf")){
								uploadPdfCount++;
							}
						}
						imagemodel.setScanimport(isimport);
						imagemodel.setIsencryp(isencryp);
						//ocr识别结果
						JSONArray invoices = image.containsKey("ocrMap")?image.getJSONArray("ocrMap"):null;
						if(invoices!=null && invoices.size()>0) {
					
							// Same validation and storage as in addBarcode. A rejected invoice
							// throws and ends the save, including for the images already handled.
							saveInvoice(invoices,barcode,datayear,datamonth,user,Convert.toReadStr(info.get("BRANCHCODE")),imagemodel,synstatus,image.getString("showname"));
							//增加扫描数据和发票识别数据的关联关系uuid
							String ocruuid = image.containsKey("ocruuid")?image.getString("ocruuid"): Convert.getUUID();
							if(Convert.isNullOrEmpty(ocruuid)){
								ocruuid = Convert.getUUID();
							}
							String tabuuid = "";
							StringBuffer ocrtype= new StringBuffer();
							for(int j = 0;j<invoices.size();j++) {
								JSONObject ijson = invoices.getJSONObject(j);
								String fplx = ijson.getString("type");
								tabuuid = ijson.containsKey("tabuuid")?ijson.getString("tabuuid"):"";
								ocrtype.append(","+fplx);
							}
							imagemodel.setOcrtype(ocrtype.substring(1));	
							imagemodel.setOcruuid(ocruuid);
							JSONObject invoieinfo = new JSONObject();
							invoieinfo.put("ocrMap", invoices);
							invoieinfo.put("barcode",barcode);
							invoieinfo.put("datayear",datayear);
							invoieinfo.put("ocruuid", ocruuid);
							invoieinfo.put("tabuuid", tabuuid);
							invoieinfo.put("branchcode", Convert.toReadStr(info.get("BRANCHCODE")));
							invoieinfo.put("useraccount", user.getUsername());
							invoieinfo.put("imagetableuuid", imagemodel.getTabuuid());
							invoieinfo.put("filemd5", Convert.toReadStr(image.getString("filemd5")));
							invoieinfo.put("showindex", imagemodel.getImageindex());
							// Unlike addBarcode, the summary also carries isdelete and the joined
							// ocrtype string.
							invoieinfo.put("isdelete", isdelete);
							invoieinfo.put("ocrtype", imagemodel.getOcrtype());
							invoicearray.add(invoieinfo);
							ocrinvoicelist.addAll(invoices);
							//NCC的电子账单，记录对应的发票信息
							String typecode = Convert.toReadJSONStr(forminfo.get("typecode"));
							// For BLWYBILLBARCODE forms, each new invoice is also registered as
							// its own invoice bill. This adds barcode and history records that are
							// sent together with the scan history below.
							if("BLWYBILLBARCODE".equals(typecode)) {
								saveNCCInvoice(invoices,version,imagemodel,savehistorylist,user,listbarcode, forminfo);
							}
						}else {
							imagemodel.setOcrtype("-1");	
							imagemodel.setOcruuid("");
						}						 
						imagemodel.setRepeatinvoice("0");
						
						//大图合并保存：主图activefull为1，未设置时默认为0
						if("3".equals(scantype) && "1".equals(image.getString("op"))){						
							imagemodel.setActivefull("1");
						}
						// op "2" keeps the activefull the client sent. Whatever is still empty
						// after these steps becomes "0".
						if("2".equals(image.getString("op"))){
							imagemodel.setActivefull(Convert.toReadJSONStr(image.getString("activefull")));
						}
						if("".equals(Convert.toReadJSONStr(imagemodel.getActivefull()))) {
							imagemodel.setActivefull("0");
						}
						
						if("1".equals(forminfo.get("isPushSearchImageLibrary"))) {
							BizOutput bizOutput = authClient.findFileServerByUUID(fileserveruuid);
							if(bizOutput.isStatus() && bizOutput.getData()!=null) {
								String url = ImageReviewService.getImageReviewUrlNew(JSON.parseObject(JSON.toJSONString(bizOutput.getData()), BaseFileserverVO.class), imagemodel.getSavepath(), imagemodel.getIsencryp());
								String fileId = SearchImageUtil.pushImageLibrary(Convert.toReadStr(imagemodel.getFilename()), IOUtils.toByteArray(new URL(url)));
								imagemodel.setImageLibraryUuid(fileId);
							}
						}
						
						// Archive-confirmed bills may rename the attachment from the form's naming
						// rules, using the first business-type row as main data. bussinfo must
						// then hold at least one row.
						if("1".equals(isConfirmArchive)) {
							//生成上传文件的名称
							String formatFileName = getFormatFileName(JSONObject.parseObject(JSON.toJSONString(forminfo)), bussinfo.get(0));
							if(!Convert.isNullOrEmpty(formatFileName)) {
								String oldFilename = imagemodel.getAttname();
								String ext = oldFilename.substring(oldFilename.lastIndexOf(".")+1);
								// The new name is the rule result, "_", imageindex + 1 and the old
								// extension. With rule result "AB" and imageindex 1, "x.jpg"
								// becomes "AB_2.jpg", and the old name moves to oldFilename.
								String newFilename = formatFileName+"_"+(imagemodel.getImageindex()+1)+"."+ext;
								imagemodel.setAttname(newFilename);
								imagemodel.setOldFilename(oldFilename);
							}
							Integer countImage = dataImageRepository.countImageByVersionuuidAndAnnexcode(datamonth,datayear,oldversionuuid, imagemodel.getAnnextypeCode());
							if(countImage==null) {
								countImage = 0;
							}
							imagemodel.setAnnextypeFileIndex(countImage+1+i);
							dataImageRepository.saveAndFlush(imagemodel);
							countImage = getProxy().getImageFileIndex(imagemodel, oldversionuuid);
							if(countImage==null) {
								countImage = 0;
							}
							imagemodel.setAnnextypeFileIndex(countImage+1+i);
							getProxy().saveDataImageToArct(imagemodel);
						    //全文检索
							if("1".equals(forminfo.get("isFullTextSearch")) || "2".equals(forminfo.get("isFullTextSearch"))) {
								// One full-text archive task per image, with the period chosen as
								// in addBarcode.
								ImageArchiveTaskDTO imageArchiveTaskDTO = new ImageArchiveTaskDTO();
								imageArchiveTaskDTO.setBussId(Convert.toReadStr(info.get("TABUUID")));
								imageArchiveTaskDTO.setFormUuid(Convert.toReadStr(forminfo.get("tabuuid")));
								imageArchiveTaskDTO.setImageUuid(imagemodel.getTabuuid());
								if("2".equals(Convert.toReadStr(forminfo.get("partitionModel"))))
									imageArchiveTaskDTO.setFilePeriod(imagemodel.getDatamonth());
								else if("1".equals(Convert.toReadStr(forminfo.get("partitionModel"))))
									imageArchiveTaskDTO.setFilePeriod(imagemodel.getDatayear());
							    else
									imageArchiveTaskDTO.setFilePeriod(imagemodel.getDatayear());
								imageArchiveTaskDTO.setLockStatus("3");
								imageArchiveTaskDTO.setCreateName(imagemodel.getOperator());
								imageArchiveTaskDTO.setCreateTime(new Date());
								imageArchiveTaskDTO.setCompanyCode(Convert.toReadStr(info.get("BRANCHCODE")));
								imageArchiveTaskDTO.setCompanyName(Convert.toReadStr(info.get("BRANCHNAME")));
								siitCamsServiceClient.addImageArchiveTask(imageArchiveTaskDTO);
							}
							
						} else {
							// Bills that are not archive-confirmed number and save the image on
							// the archive connection alone.
							Integer countImage = getProxy().getImageFileIndex(imagemodel, oldversionuuid);
							if(countImage==null) {
								countImage = 0;
							}
							imagemodel.setAnnextypeFileIndex(countImage+1+i);
							getProxy().saveDataImageToArct(imagemodel);
						}
						
						imageCount++;
					}
					list.add(imagemodel);
					attachmentids.add(imagemodel.getDatamonth()+"_"+imagemodel.getTabuuid());
				}			
				
				// After the loop, the old version is reconciled with this upload.
				List<String> oldimagetableuuids = new ArrayList<String>();
				Map<String,JSONObject> oldmap  = new HashMap<String,JSONObject>();
				scaninfo.put("addcount", imagecount);
				// isRAE comes from siitdata and defaults to "0". Any other value stops old images
				// from being carried into the new version.
				String isRAE = Convert.toReadStr(siitdata.containsKey("isRAE")?siitdata.getString("isRAE"):"0");
				if(!"".equals(oldversionuuid)) {
					List<DataImagePO> oldlistimage = null;
					if("1".equals(isConfirmArchive)) {
						// Old images are read from the connection that matches IS_CONFIRM_ARCHIVE.
						oldlistimage = dataImageRepository.findImageByVersionuuids(datayear,datamonth ,oldversionuuid);
					} else {
						oldlistimage = getProxy().findImageByVersionuuidsToArct(datayear,datamonth ,oldversionuuid);
					}
					if(oldlistimage!=null && oldlistimage.size()>0) {
						// Carried images are numbered after the uploaded ones: with 3 uploaded
						// entries and 2 carried images, they get indexes 4 and 5.
						int nextcount=images.size();
						for(DataImagePO olditem:oldlistimage) {
							// Non-attachment images of the old version (isatta "2" or empty) that
							// were not resent are copied into the new version with isatta "2".
							if(("2".equals(olditem.getIsatta()) || "".equals(olditem.getIsatta())) &&  !newimagetableuuids.contains(olditem.getTabuuid()) && "0".equals(isRAE)) {//不是附件标识的, 且不存在本次扫描图片里面的才需要
								DataImagePO newmodel = new DataImagePO();
								BeanUtils.copyProperties(olditem, newmodel);
								newmodel.setTabuuid(Convert.getUUID());
								newmodel.setIsatta("2");
								nextcount++;
								newmodel.setImageindex(nextcount);
								newmodel.setVersionuuid(version.getTabuuid());
								if("1".equals(isConfirmArchive)) {
									dataImageRepository.saveAndFlush(newmodel);
									getProxy().saveDataImageToArct(newmodel);
								} else {
									getProxy().saveDataImageToArct(newmodel);
								}
							}
							else {
								//判断是否是替换覆盖，是替换覆盖，不用复制原先的版本的数据 且需要排除不是附件的
								if(("".equals(coverscan) || "0".equals(coverscan)) &&   "1".equals(olditem.getIsatta()) &&  !newimagetableuuids.contains(olditem.getTabuuid()) && "0".equals(isRAE) ) {
									// Attachment images (isatta "1") that were not resent are
									// copied only when coverscan is empty or "0"; with cover
									// scanning on, they drop out of the new version.
									DataImagePO newmodel = new DataImagePO();
									BeanUtils.copyProperties(olditem, newmodel);
									newmodel.setTabuuid(Convert.getUUID());								
									nextcount++;
									newmodel.setImageindex(nextcount);								
									newmodel.setVersionuuid(version.getTabuuid());
									if("1".equals(isConfirmArchive)) {
										dataImageRepository.saveAndFlush(newmodel);
										getProxy().saveDataImageToArct(newmodel);
									} else {
										getProxy().saveDataImageToArct(newmodel);
									}
								}
					
							}
							// Every old image id is recorded, and those with an OCR uuid keep
							// their ocrtype and ocruuid in oldmap.
							oldimagetableuuids.add(olditem.getTabuuid());
							if(!Convert.isNullOrEmpty(olditem.getOcruuid())){
								JSONObject json = new JSONObject();
								json.put("ocrtype", olditem.getOcrtype());
								json.put("ocruuid", olditem.getOcruuid());
								oldmap.put(olditem.getTabuuid(), json);
							}
						}
						// attacount is set back to the upload size, so carried images are not
						// counted in it. scaninfo.attrcount holds the number of old images
						// instead.
						version.setAttacount(images.size()+"");
						scaninfo.put("attrcount", oldlistimage.size());
					}
				}
				scaninfo.put("totalcount", version.getAttacount());
				// Removing the resent ids leaves the old images that are absent from this upload;
				// delarray gathers their OCR data.
				oldimagetableuuids.removeAll(newimagetableuuids);
				JSONArray delarray = new JSONArray();
				if(oldimagetableuuids!=null && !oldimagetableuuids.isEmpty()) {
					for(String oldtabuuid:oldimagetableuuids) {
						JSONObject json = oldmap.get(oldtabuuid);
						if(json!=null) {
							delarray.add(oldmap.get(oldtabuuid));
						}
					}		
				}
				
			}else {
				// An empty images array gives FRAME_00062 and skips every write below.
				biz.setErrorCode("FRAME_00062",barcode);
			}
		}		
		
		if(biz.isStatus()) {
			
			// bussInfo.IS_UPDATE is "0" when saveFormInputInfo prepared a new bill row. With
			// scanGroupRule "3", that row is inserted here, scan results included, instead of
			// being updated.
			String isUpdate = Convert.toReadStr(bussInfo.get("IS_UPDATE"));
			if("0".equals(isUpdate) && "3".equals(forminfo.get("scanGroupRule"))) {//新增且按单据拆分
				String exesql = Convert.toReadStr(bussInfo.get("exesql"));
				Map<String, Object> param_ = (Map<String, Object>) bussInfo.get("param");
				// Scan results are put into the prepared parameters before the column list is
				// built, so they become part of the insert.
				param_.put("SCANSTATUS", "2");
				param_.put("VERSIONUUID", version.getTabuuid());
				param_.put("REMARK", remark);
				param_.put("SCANUSER", version.getCreateuser());
				param_.put("SCANTIME", new Date());
				param_.put("SCANORDER", Convert.toReadStr(siitdata.getString("scanorder")));
				param_.put("UPLOAD_PDF_COUNT", uploadPdfCount);
				param_.put("UPLOAD_FILE_COUNT", uploadCount);
				param_.put("SCAN_IMAGE_COUNT", imageCount);
				param_.put("IMAGECOUNT", version.getAttacount());
				// Column names and placeholders come from the same keySet iteration, so they line
				// up. Keys TABUUID and BARCODE append "TABUUID,BARCODE)  values
				// (:TABUUID,:BARCODE)" to the prepared "insert into <table> (" prefix.
				StringBuffer colnames = new StringBuffer();
				StringBuffer values = new StringBuffer();
				for(String key : param_.keySet()) {
					colnames.append(","+key);
					values.append(",:"+key);
				}
				exesql += colnames.toString().substring(1)+")  values ("+values.toString().substring(1)+")";
				int count = 0;
				// Archive-confirmed bills get the version and the row on both connections, plus a
				// full-text task with an empty image id. count ends up holding the archive
				// insert's result.
				if("1".equals(isConfirmArchive)) {
					dataVersionRepository.saveAndFlush(version);
					getProxy().saveDataVersionToArct(version);
					count = baseNativeSqlRepository.executeSql(exesql, param_);
					count = getProxy().saveOrUpdateBussDataToArct(exesql, param_);
					if("1".equals(Convert.toReadStr(forminfo.get("isFullTextSearch"))) || "2".equals(Convert.toReadStr(forminfo.get("isFullTextSearch")))) {
						ImageArchiveTaskDTO imageArchiveTaskDTO = new ImageArchiveTaskDTO();
						imageArchiveTaskDTO.setBussId(Convert.toReadStr(param_.get("TABUUID")));
						imageArchiveTaskDTO.setFormUuid(Convert.toReadStr(forminfo.get("tabuuid")));
						imageArchiveTaskDTO.setImageUuid("");
						if("2".equals(Convert.toReadStr(Convert.toReadStr(forminfo.get("partitionModel")))))
							imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param_.get("DATAMONTH")));
						else if("1".equals(Convert.toReadStr(Convert.toReadStr(forminfo.get("partitionModel")))))
							imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param_.get("DATAYEAR")));
					    else
							imageArchiveTaskDTO.setFilePeriod(Convert.toReadStr(param_.get("DATAYEAR")));
						imageArchiveTaskDTO.setLockStatus("3");
						imageArchiveTaskDTO.setCreateName(user.getUsername());
						imageArchiveTaskDTO.setCreateTime(new Date());
						imageArchiveTaskDTO.setCompanyCode(Convert.toReadStr(param_.get("BRANCHCODE")));
						imageArchiveTaskDTO.setCompanyName(Convert.toReadStr(param_.get("BRANCHNAME")));
						siitCamsServiceClient.addImageArchiveTask(imageArchiveTaskDTO);
					}
				} else {
					// Other bills get the version and the row on the archive connection alone.
					getProxy().saveDataVersionToArct(version);
					count = getProxy().saveOrUpdateBussDataToArct(exesql, param_);
				}
				
				// After a successful insert, a scan task is created when sendwebscan is "1" (a
				// failure throws RuntimeException). The task and the barcode record are left in
				// bussInfo for the caller.
				if(count>0) {
					String sendwebscan=Convert.toReadStr(forminfo.get("sendwebscan"));
					if("1".equals(sendwebscan)) {	
						ScanTaskDTO sm = new ScanTaskDTO();
						sm.setBarcode(barcode);
						sm.setDatamonth(Convert.toReadStr(param_.get("DATAMONTH")));
						sm.setDatayear(Convert.toReadStr(param_.get("DATAYEAR")));
						sm.setBranchcode(Convert.toReadStr(param_.get("BRANCHCODE")));
						sm.setBranchuuid(Convert.toReadStr(bussInfo.get("branchid")));
						sm.setFormcode(Convert.toReadStr(forminfo.get("typecode")));
						sm.setFormuuid(Convert.toReadStr(forminfo.get("tabuuid")));
						sm.setModulename(Convert.toReadStr(forminfo.get("module")));
						sm.setScantype("0");
						sm.setTasktype("1");
						sm.setUseraccount(user.getUsername());
						BizOutput taskbiz = siitScanClient.saveTask(sm);
						if(!taskbiz.isStatus()) {
							biz.setErrorMessage(taskbiz.getErrorMessage());
							biz.setErrorCode(taskbiz.getErrorCode());
							
							throw new RuntimeException(taskbiz.getErrorMessage());
						}
						bussInfo.put("ScanTaskDTO", sm);
					}
					
					//条码管理
					PublicBarcodeDTO bardto = new PublicBarcodeDTO();
					bardto.setBarcode(barcode);
					bardto.setDatayear(Convert.toReadStr(param_.get("DATAYEAR")));
					bardto.setDatamonth(Convert.toReadStr(param_.get("DATAMONTH")));
					bardto.setFormtypeuuid(Convert.toReadStr(forminfo.get("tabuuid")));
					bardto.setModulename(Convert.toReadStr(forminfo.get("module")));
					bussInfo.put("PublicBarcodeDTO", bardto);
					
					PublicHistoryflowDTO history = new PublicHistoryflowDTO();
					history.setBarcode(barcode);
					// This history uses company code "0" and the current month as datamonth,
					// recorded at the CreateDA node with a fixed remark.
					history.setCompanycode("0");
					history.setCreatetime(new java.util.Date());
					history.setDatamonth(Convert.formatDate(new java.util.Date(), "yyyyMM"));
					history.setDatayear(Convert.toReadStr(param_.get("DATAYEAR")));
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
					if(!list.isStatus()) {
						throw new RuntimeException(list.getErrorMessage());
					}
				}
				// An insert that affected no row fails with FRAME_00020.
				if(count<=0) {
					throw new Exception("FRAME_00020");
				}
			} else if("1".equals(isConfirmArchive)) {
				// An existing bill row is updated. Archive-confirmed bills need both the direct
				// and the archive update to affect a row, otherwise FRAME_00020.
				dataVersionRepository.saveAndFlush(version);
				getProxy().saveDataVersionToArct(version);
				int cont = dataFormTypeRepository.updateScanBill(forminfo, datayear, datamonth, barcode, version.getTabuuid(), remark, version.getCreateuser(), version.getScantime(), Convert.toReadStr(siitdata.getString("scanorder")), version.getAttacount(), imageCount, uploadCount, uploadPdfCount);	
				if(cont<=0) {
					throw new Exception("FRAME_00020");
				}
				cont = getProxy().updateScanBillToArct(forminfo, datayear, datamonth, barcode, version, siitdata, remark, imageCount, uploadCount, uploadPdfCount);	
				if(cont<=0) {
					throw new Exception("FRAME_00020");
				}
			} else {
				// Other bills update the archive connection alone, with the same row-count check.
				getProxy().saveDataVersionToArct(version);
				int cont = getProxy().updateScanBillToArct(forminfo, datayear, datamonth, barcode, version, siitdata, remark, imageCount, uploadCount, uploadPdfCount);	
				if(cont<=0) {
					throw new Exception("FRAME_00020");
				}						
			}
				
			BizOutput biztask = siitScanClient.getTaskByBarcode(barcode);
			if(biztask!=null && biztask.isStatus() && biztask.getData()!=null) {
				JSONObject task =JSONObject.parseObject(JSONObject.toJSONString(biztask.getData()));
				synstatus.put("taskinfo", task);
			}
			String status=Convert.toReadStr(info.get("SCANSTATUS"));
			synstatus.put("datasource", Convert.toReadStr(info.get("SOURCESYS")));
			synstatus.put("operatoruser", user.getUsername());
			synstatus.put("imagecount", version.getAttacount());
			synstatus.put("barcode", barcode);
			synstatus.put("scanno", version.getScannerid());
			if("3".equals(status)) {
				synstatus.put("status", "3");
			}
			else {
				synstatus.put("status", "1");
			}
			// haveflow "0" here, unlike the "1" sent by addBarcode.
			synstatus.put("haveflow", "0");
			synstatus.put("companycode", Convert.toReadStr(info.get("BRANCHCODE")));
			synstatus.put("busstype", Convert.toReadStr(info.get("BUSSTYPE")));
			synstatus.put("busscode", Convert.toReadStr(info.get("SMALLBUSS")));
			synstatus.put("signfor", Convert.toReadStr(info.get("SIGNFORSTATUS")));
			synstatus.put("attachmentids", attachmentids);
			logger.info("调用通知扫描状态:"+JSON.toJSONString(synstatus));
			BizOutput sre = siitServiceServiceClient.sendBill(synstatus);
			// A failed notification throws with the notification's code and message copied onto
			// biz.
			if(!sre.isStatus()) {
				JSONObject json = new JSONObject();
				json.put("invoicearray", null);
				logger.info("通知扫描状态失败，删除保存发票信息：{}{}{}",sre.toString(),barcode,json.toString());				
				biz.setErrorMessage(sre.getErrorMessage());
				biz.setErrorCode(sre.getErrorCode());
				throw new BussException(biz);
			}
			biz.setSyninfo(synstatus);
			PublicHistoryflowDTO history = new PublicHistoryflowDTO();
			history.setBarcode(barcode);
			history.setCompanycode(Convert.toReadStr(siitdata.getString("branchcode")));
			history.setCreatetime(new java.util.Date());
			history.setDatamonth(datamonth);
			history.setDatayear(datayear);
			history.setFormtypeuuid(Convert.toReadStr(siitdata.getString("formtypeuuid")));
			history.setModulename(Convert.toReadStr(siitdata.getString("modulename")));
			history.setNodecode(PublicHistoryflowDTO.NodeCodes.Scan.getNodecode());
			history.setNodename(PublicHistoryflowDTO.NodeCodes.Scan.getNodename());
			history.setOperatoruser(user.getUsername());
			history.setOperatorname(user.getName());
			history.setRemark(Convert.toReadStr(version.getRemark()));
			history.setTabuuid(Convert.getUUID());
			scaninfo.put("userbranchcode", Convert.toReadStr(user.getUserBranch().getSfcode()));			
			history.setOtherinfos(scaninfo.toString());
			savehistorylist.add(history);		
			JSONObject p = new JSONObject();
			// publicbarcodes is sent only when saveNCCInvoice added invoice bills. The scan
			// history and those bills' histories go under historys.
			if(listbarcode!=null && listbarcode.size()>0) {
				p.put("publicbarcodes", JSONArray.parseArray(JSON.toJSONString(listbarcode)));
			}
			p.put("historys", JSONArray.parseArray(JSON.toJSONString(savehistorylist)));
			BizOutput bizs = siitToolsClient.saveNewBill(p);
			// Unlike addBarcode, a failed history save is only logged.
			if(!bizs.isStatus()) {
				logger.error("扫描保存流程跟踪失败："+JSON.toJSONString(bizs));
			}
			try {
				// Scan task removal comes last, and its failure is only logged.
				siitScanClient.deleteTaskByBarcode(barcode);
			}catch(Exception ex) {
				logger.error("删除扫描任务异常提交：",ex);
			}//删除扫描任务
		}
		return biz;
	}

	/**
	 * 根据表单的命名规则拼接文件名
	 * 
	 * @param formtypeinfo
	 *            表单信息
	 * @param mainParam
	 *            主表数据
	 * @return 拼接后的文件名，不需要重命名时返回空串
	 */
	public String getFormatFileName(JSONObject formtypeinfo, Map<String, Object> mainParam) throws Exception {

		// Rule set "16" is fetched before isRenameFile is checked. The result is "" unless
		// isRenameFile is "1" and the lookup returns a non-empty rule array.
		String isFormat = formtypeinfo.getString("isRenameFile");// 1是需要重命名
		BizOutput biz = siitCamsServiceClient.getBarcodeRules(formtypeinfo.getString("tabuuid"), "16");
		Map<String, Object> bookInfo = null;
		Map<String, Object> bookFormInfo = null;
		if ("1".equals(isFormat)) {
			if (biz.isStatus() && biz.getData() != null) {
				// The main row's TABUUID keys the book lookups below.
				String bussId = Convert.toReadStr(mainParam.get("TABUUID"));

				JSONArray jsonArray = JSONObject.parseArray(JSON.toJSONString(biz.getData()));
				if (jsonArray != null && jsonArray.size() > 0) {
					StringBuilder barcode = new StringBuilder();
					// 规则取值
					for (int i = 0; i < jsonArray.size(); i++) {
						// Rules are applied in array order, each appending to the name; unknown
						// rule types append nothing.
						JSONObject formtypeOjbject = jsonArray.getJSONObject(i);
						// RULE_0 copies a main-data column. DATAMONTH has its dashes removed when
						// the rule name is "账期无-", and a DATAYEAR rule with no DATAYEAR column
						// takes DATAMONTH's first four characters. Rules BRANCHCODE, literal "_",
						// then DATAMONTH with that name, on BRANCHCODE "B01" and DATAMONTH
						// "yyyy-MM", give "B01_yyyyMM".
						if (RuleTypeEnum.RULE_0.type.equals(formtypeOjbject.get("rulestype"))) {
							if (mainParam.containsKey(formtypeOjbject.get("rulesValue"))) {
								if ("DATAMONTH".equals(formtypeOjbject.get("rulesValue"))) {
									if ("账期无-".equals(formtypeOjbject.get("rulesname"))) {
										barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")).toString()
												.replace("-", ""));
									} else {
										barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")));
									}

								} else {
									barcode.append(mainParam.get(formtypeOjbject.get("rulesValue")));
								}
							} else if ("DATAYEAR".equals(formtypeOjbject.get("rulesValue"))) {
								barcode.append(mainParam.get("DATAMONTH").toString().substring(0, 4));
							}
						} else if (RuleTypeEnum.RULE_1.type.equals(formtypeOjbject.get("rulestype"))) {
							// RULE_1 appends its rulesValue as literal text.
							barcode.append(formtypeOjbject.get("rulesValue"));
						} else if ("14".equals(formtypeOjbject.get("rulestype"))) {
							// 书籍信息中取值
							if (bookInfo != null) {
								// Type "14" reads a column of the book linked to this form and
								// business id. The first matching book row is cached in bookInfo
								// and reused by later rules; a miss appends nothing and queries
								// again for the next such rule.
								String columnValue = Convert.toReadStr(bookInfo.get(formtypeOjbject.get("rulesValue")));
								barcode.append(columnValue);
							} else {
								// 根据formUuid和bussUuid查询
								String sql = "select * from tb_book_info where tabuuid in (select book_uuid from tb_book_detail_info where form_uuid=:formUuid and buss_uuid = :bussUuid)";
								Map<String, Object> bookParam = new HashMap<>();
								bookParam.put("formUuid", formtypeinfo.getString("tabuuid"));
								bookParam.put("bussUuid", bussId);
								List<Map<String, Object>> bookInfos = baseNativeSqlRepository.querySqlMap(sql, bookParam);
								if (bookInfos != null && bookInfos.size() > 0) {
									bookInfo = bookInfos.get(0);
									String columnValue = Convert
											.toReadStr(bookInfo.get(formtypeOjbject.get("rulesValue")));
									barcode.append(columnValue);
								}
							}
						} else if ("15".equals(formtypeOjbject.get("rulestype"))) {
							// 书籍表单中取值
							if (bookFormInfo != null) {
								// Type "15" reads a column of the form's first book-form table for
								// the same book link. The row is cached in bookFormInfo like
								// bookInfo, and a failed table lookup throws RuntimeException.
								String columnValue = Convert.toReadStr(bookFormInfo.get(formtypeOjbject.get("rulesValue")));
								barcode.append(columnValue);
							} else {
								// 根据formUuid和bussUuid查询
								biz = frameSiitFormClient.getBookFormList(formtypeinfo.getString("tabuuid"));
								if (!biz.isStatus()) {
									throw new RuntimeException(biz.getErrorMessage());
								}
								if (biz.getData() != null) {
									JSONArray bookForms = JSON.parseArray(JSON.toJSONString(biz.getData()));
									if (bookForms != null && bookForms.size() > 0) {
										JSONObject bookFormTable = bookForms.getJSONObject(0);
										// The table name comes from the remote book-form
										// configuration and is joined into the SQL text.
										String sql = "select * from " + bookFormTable.getString("tablename")
												+ " where bookuuid in (select book_uuid from tb_book_detail_info where form_uuid=:formUuid and buss_uuid = :bussUuid)";
										Map<String, Object> bookParam = new HashMap<>();
										bookParam.put("formUuid", formtypeinfo.getString("tabuuid"));
										bookParam.put("bussUuid", bussId);
										List<Map<String, Object>> bookInfos = baseNativeSqlRepository.querySqlMap(sql, bookParam);
										if (bookInfos != null && bookInfos.size() > 0) {
											bookFormInfo = bookInfos.get(0);
											String columnValue = Convert.toReadStr(bookFormInfo.get(formtypeOjbject.get("rulesValue")));
											barcode.append(columnValue);
										}
									}
								}
							}
						}
					}
					// The concatenated value is returned even when no rule added anything.
					return barcode.toString();
				}
			}
		}
		return "";
	}

	/**
	 * 根据业务uuid查出主表的扫描信息
	 * 
	 * @param bussid
	 */
	@DataSource("siitarct")
	public List<DataVersionPO> findVersionByBussidToArct(String datayear, String datamonth, String bussid) throws Exception {

		// Reaches the siitarct connection when invoked through getProxy(), as findTaskInfo does
		// for bills that are not archive-confirmed.
		return dataVersionRepository.findVersionByBussid(datayear, datamonth, bussid);
	}
	
	/**
	 * 根据任务的uuid查出所有的照片数组
	 * 
	 * @param versionuuid
	 */
	@DataSource("siitarct")
	public List<DataImagePO> findImageByVersionuuidsToArct(String datayear, String datamonth, String versionuuid) throws Exception {

		// Images of one version on the siitarct connection, when invoked through getProxy().
		return dataImageRepository.findImageByVersionuuids(datayear, datamonth, versionuuid);
	}

	/**
	 * 根据版本uuid和业务码值查询图片信息
	 * 
	 * @param datayear
	 * @param datamonth
	 * @param versionuuid
	 * @param typeflag
	 */
	@DataSource("siitarct")
	public List<DataImagePO> findImageByTypeflagsToArct(String datayear, String datamonth, String versionuuid, String typeflag) throws Exception {

		// Images of one version and typeflag on the siitarct connection, when invoked through
		// getProxy().
		return dataImageRepository.findImageByTypeflags(datayear, datamonth, versionuuid, typeflag);
	}

	
	/**
	 * 扫描信息中获取单表任务列表
	 * 
	 * @param barinfo
	 * @param forminfo
	 * @param param
	 * @param info
	 * @param busstype
	 * @throws Exception
	 */
	public JSONObject findTaskInfo(Map<String, Object> barinfo, Map<String, Object> forminfo, JSONObject param, Map<String, Object> info,
			List<Map<String, Object>> busstype) throws Exception {

		// Builds the JSON a client needs to rescan or review a bill. It starts from the first
		// version found for the business id, then returns either per-business-type groups of
		// images or a flat image list with file server paths. The object stays empty when no
		// version exists.
		JSONObject reparam = new JSONObject();
		String datayear = Convert.toReadStr(barinfo.get("datayear"));
		String datamonth = Convert.toReadStr(barinfo.get("datamonth"));
		String barcode = Convert.toReadStr(param.getString("barcode"));
		String bussid = Convert.toReadStr(info.get("TABUUID"));
		// "1" reads versions and images directly; any other value reads them through the archive
		// methods. Business types and invoice links are read directly in both cases.
		String isConfirmArchive = Convert.toReadStr(info.get(BusinessConsts.FormBussTableColum.IS_CONFIRM_ARCHIVE.getName()));
		//获取版本信息
		List<DataVersionPO> version = null;
		if("1".equals(isConfirmArchive)) {
			version = dataVersionRepository.findVersionByBussid(datayear, datamonth, bussid);
		}else {
			version = getProxy().findVersionByBussidToArct(datayear, datamonth, bussid);
		}
		if (version != null && version.size() > 0) {
			// Only the first version returned by the repository is used.
			DataVersionPO versioninfo = version.get(0);
			reparam.put("datayear", datayear);
			reparam.put("datamonth", datamonth);
			reparam.put("boxnumber", Convert.toReadStr(versioninfo.getBoxnumber()));// 箱号
			reparam.put("barcode", barcode);
			reparam.put("scantime", Convert.formatDate(versioninfo.getScantime()));// 扫描时间
			reparam.put("remark", Convert.toReadStr(versioninfo.getRemark()));// 备注
			reparam.put("scanremark", Convert.toReadStr(versioninfo.getRemark()));// 扫描备注
			reparam.put("branchcode", Convert.toReadStr(info.get("BRANCHCODE")));// 机构号
			// 未传业务类型时使用默认业务类型
			if (busstype == null || busstype.size() == 0) {
				Map<String, Object> map = new HashMap<>();
				// Without business types, one placeholder with an empty typeflag is used, which
				// loads all of the version's images below.
				busstype = new ArrayList<>();
				busstype.add(initBussType());
			}

			// The saved business types of this version decide the layout: with rows, images are
			// grouped per requested business type; without rows, a flat list with file server data
			// is returned.
			List<DataBusstypePO> scanbuss = dataBussTypeRepository.findBusstypeByVersionuuid(datamonth, datayear, versioninfo.getTabuuid());
			
			// 根据任务版本uuid查出子表信息
			if (scanbuss != null && scanbuss.size() > 0) {

				// subtypes gets one entry per requested business type. Saved rows are keyed by
				// typeflag through getBillBuss, and a duplicated typeflag keeps the last row.
				JSONArray subtypes = new JSONArray();
				// 将子表扫描信息存入到map中，按码值存放
				Map<String, DataBusstypePO> busslist = getBillBuss(scanbuss);
				// 操作单据扫描的码值
				for (Map<String, Object> item : busstype) {
					String typeflag = Convert.toReadStr(item.get("typeflag"));
					JSONObject subtype = new JSONObject();
					// 获取子表下的所有图片
					List<DataImagePO> allImage = null;
					if("1".equals(isConfirmArchive)) {
						// An empty typeflag loads every image of the version; any other typeflag
						// loads only images with that typeflag.
						if ("".equals(item.get("typeflag"))) {
							allImage = dataImageRepository.findImageByVersionuuids(datayear, datamonth, versioninfo.getTabuuid());
						} else {
							allImage = dataImageRepository.findImageByTypeflags(datayear, datamonth, versioninfo.getTabuuid(), typeflag);
						}
					}else {
						if ("".equals(item.get("typeflag"))) {
							allImage = getProxy().findImageByVersionuuidsToArct(datayear, datamonth, versioninfo.getTabuuid());
						} else {
							allImage = getProxy().findImageByTypeflagsToArct(datayear, datamonth, versioninfo.getTabuuid(), typeflag);
						}
					}
					
					// A requested type with no saved row gets an empty PO, so its barcode,
					// typeflag and remark are built from unset fields.
					DataBusstypePO configbuss = busslist.get(typeflag) == null ? new DataBusstypePO() : busslist.get(typeflag);
					subtype.put("barcode", Convert.toReadStr(configbuss.getBarcode()));
					// 业务码值
					subtype.put("typeflag", Convert.toReadStr(configbuss.getTypeflag()));
					// 图片数量
					subtype.put("imagecount", allImage == null ? "0" : allImage.size());
					// 备注
					subtype.put("remark", Convert.toReadStr(configbuss.getRemark()));
					// 码值主键
					subtype.put("typenamekey", Convert.toReadStr(item.get("sourcekey")));
					// 业务名称
					subtype.put("typename", Convert.toReadStr(item.get("bussname")));
					// 识别规则
					subtype.put("barcoderule", Convert.toReadStr(item.get("barcoderule")));
					// 是否一定要获取识别结果
					subtype.put("musttype", Convert.toReadStr(item.get("musttype")));
					// 是否一定要扫描
					subtype.put("mustscan", Convert.toReadStr(item.get("mustscan")));
					if (allImage == null || allImage.size() == 0) {
						subtype.put("images", new JSONArray());
					} else {
						JSONArray imagelist = new JSONArray();
						// Annex type details are fetched once per annex code within one business
						// type through annexMap. A failed lookup is not stored, so it is retried
						// for the next image with that code.
						Map<String, Object> annexMap = new HashMap<>();
						for (DataImagePO image : allImage) {
							
							JSONObject jsonimage = new JSONObject();
							jsonimage.put("tabuuid", Convert.toReadStr(image.getTabuuid()));
							jsonimage.put("path", Convert.toReadStr(image.getSavepath()));// 保存相对路径
							// In this grouped layout, encryptionpath encrypts the stored relative
							// path; the flat layout below encrypts the absolute path instead.
							jsonimage.put("encryptionpath", EncrypAES.Encrytor16(Convert.toReadStr(image.getSavepath())));// 加密后的相对路径
							jsonimage.put("index", Convert.toReadStr(image.getImageindex()));// 用作排序
							jsonimage.put("md5", Convert.toReadStr(image.getFilemd5()));// 图片md5值
							jsonimage.put("attname", Convert.toReadStr(image.getAttname()));
							jsonimage.put("imgname", Convert.toReadStr(image.getFilename()));// 原始文件名
							jsonimage.put("imgsize", Convert.toReadStr(image.getImagesize()));// 图片大小
							jsonimage.put("imagew", Convert.toReadStr(image.getImagew()));// 图片宽
							jsonimage.put("fileuuid", Convert.toReadStr(image.getFileuuid()));// 图片uuid
							jsonimage.put("imageh", Convert.toReadStr(image.getImageh()));// 图片高
							jsonimage.put("remark", Convert.toReadStr(image.getFileremark()));// 备注
							jsonimage.put("fileserveruuid", Convert.toReadStr(image.getFileserveruuid()));
							jsonimage.put("datasource", Convert.toReadStr(image.getDatasource()));
							jsonimage.put("systemsource", Convert.toReadStr(image.getSystemsource()));
							jsonimage.put("penuuid", Convert.toReadStr(image.getPenuuid()));
							jsonimage.put("langle", Convert.toReadStr(image.getLangle()));// 旋转角度
							jsonimage.put("filenum", Convert.toReadStr(image.getFilenum()));
							jsonimage.put("pdfcount", Convert.toReadStr(image.getPagecount()));// pdf页数
							jsonimage.put("ocrtype", Convert.toReadStr(image.getOcrtype()));
							jsonimage.put("ocruuid", Convert.toReadStr(image.getOcruuid()));
							jsonimage.put("activefull", Convert.toReadStr(image.getActivefull()));
							String isatta = Convert.toReadStr(image.getIsatta());
							// An empty isatta is reported as "1" and an empty scan-import flag as
							// "0".
							if ("".equals(isatta))
								isatta = "1";
							jsonimage.put("isatta", isatta);
							String isimort = Convert.toReadStr(image.getScanimport());
							if ("".equals(isimort))
								isimort = "0";
								jsonimage.put("isimport", isimort);
								// 查出发票集合信息
								List<DataImagetoinvoicePO> listinvoice = rataImageToInvoiceRepository.findInvoiceByImageuuid(datamonth, datayear,
									Convert.toReadStr(image.getTabuuid()));
							// Each linked invoice is rebuilt by setInvoiceItem with its regions
							// and line rows.
							if (listinvoice != null && listinvoice.size() > 0) {
								JSONArray invoices = new JSONArray();
								for (DataImagetoinvoicePO gxinvoice : listinvoice) {
									JSONObject invoice = new JSONObject();
									// 解析发票信息
									invoice = setInvoiceItem(datayear, datamonth, gxinvoice);
									invoices.add(invoice);
								}
								jsonimage.put("invoices", invoices);
							}
							//如果是分类，查询分类详细信息放入单据的分类中
							if(!Convert.isNullOrEmpty(image.getAnnexcode())) {
								//判断分类在当前数据中是否查出过
								if(annexMap.containsKey(image.getAnnexcode())){
									jsonimage.put("subtype", annexMap.get(image.getAnnexcode()));
								}else {
									//未查询过，调用接口进行获取
									BizOutput biz = authClient.findAnnexTypeByCode(image.getAnnexcode());
									if(biz.isStatus()&& biz.getData()!=null) {
										JSONObject jsonObject = (JSONObject) JSONObject.toJSON(biz.getData());
										jsonimage.put("subtype", jsonObject);
										annexMap.put(image.getAnnexcode(), jsonObject);
									}
								}
							}
							imagelist.add(jsonimage);
						}
						subtype.put("images", imagelist);
					}
					subtypes.add(subtype);
				}
				reparam.put("subtypes", subtypes);
			} else {
				// 查询出所有的附件信息
				List<DataImagePO> allImage = null;
				// Flat layout: every image of the version, read from the connection matching
				// IS_CONFIRM_ARCHIVE.
				if("1".equals(isConfirmArchive)) {
					allImage = dataImageRepository.findImageByVersionuuids(datayear, datamonth, versioninfo.getTabuuid());
				}else {
					allImage = getProxy().findImageByVersionuuidsToArct(datayear, datamonth, versioninfo.getTabuuid());
				}
				//根据表单uuid查询
				BizOutput annexTypeListBiz = frameSiitFormClient.findAnnextypeListByFormuuid(Convert.toReadStr(forminfo.get("tabuuid")));
				//按分类码值存放分类信息
				Map<String, Map<String, Object>> annexTypeMap = new HashMap<>();
				// The form's annex types are keyed by annexTypeCode, and each image's subtype is
				// looked up by its annextypeCode; an unknown code gives null.
				if(annexTypeListBiz!=null && annexTypeListBiz.isStatus() && annexTypeListBiz.getData()!=null) {
					List<Map<String, Object>> annexTypeList =  (List<Map<String, Object>>) annexTypeListBiz.getData();
					for (Map<String, Object> map : annexTypeList) {
						annexTypeMap.put(Convert.toReadStr(map.get("annexTypeCode")), map);
					}
				}
				JSONArray imagelist = new JSONArray();
				Map<String, String> ftplist = new HashMap<>();
				for (DataImagePO image : allImage) {
					JSONObject jsonimage = new JSONObject();
					jsonimage.put("tabuuid", Convert.toReadStr(image.getTabuuid()));
					jsonimage.put("path", Convert.toReadStr(image.getSavepath()));// 保存相对路径
					jsonimage.put("index", Convert.toReadStr(image.getImageindex()));// 用作排序
					jsonimage.put("md5", Convert.toReadStr(image.getFilemd5()));// 图片md5值
					jsonimage.put("attname", Convert.toReadStr(image.getAttname()));
					jsonimage.put("imgname", Convert.toReadStr(image.getFilename()));// 原始文件名
					jsonimage.put("imgsize", Convert.toReadStr(image.getImagesize()));// 图片大小
					jsonimage.put("imagew", Convert.toReadStr(image.getImagew()));// 图片宽
					jsonimage.put("fileuuid", Convert.toReadStr(image.getFileuuid()));// 图片uuid
					jsonimage.put("imageh", Convert.toReadStr(image.getImageh()));// 图片高
					jsonimage.put("remark", Convert.toReadStr(image.getFileremark()));// 备注
					jsonimage.put("fileserveruuid", Convert.toReadStr(image.getFileserveruuid()));
					jsonimage.put("datasource", Convert.toReadStr(image.getDatasource()));
					jsonimage.put("systemsource", Convert.toReadStr(image.getSystemsource()));
					jsonimage.put("penuuid", Convert.toReadStr(image.getPenuuid()));
					jsonimage.put("langle", Convert.toReadStr(image.getLangle()));// 旋转角度
					jsonimage.put("filenum", Convert.toReadStr(image.getFilenum()));
					jsonimage.put("pdfcount", Convert.toReadStr(image.getPagecount()));// pdf页数
					jsonimage.put("ocrtype", Convert.toReadStr(image.getOcrtype()));
					jsonimage.put("ocruuid", Convert.toReadStr(image.getOcruuid()));
					jsonimage.put("activefull", Convert.toReadStr(image.getActivefull()));
					jsonimage.put("subtype", annexTypeMap.get(image.getAnnextypeCode()));// 附件类型
					String isatta = Convert.toReadStr(image.getIsatta());
					if ("".equals(isatta))
						isatta = "1";
					jsonimage.put("isatta", isatta);
					String isencryp = Convert.toReadStr(image.getIsencryp());
					if ("".equals(isencryp))
						isencryp = "0";
					jsonimage.put("isencryp", isencryp);
					String isimort = Convert.toReadStr(image.getScanimport());
					if ("".equals(isimort))
						isimort = "0";
					jsonimage.put("isimport", isimort);
					// File server ids are gathered without duplicates for one lookup after the
					// loop.
					ftplist.put(Convert.toReadStr(image.getFileserveruuid()), "1");
					// 查出发票集合信息
					List<DataImagetoinvoicePO> listinvoice = rataImageToInvoiceRepository.findInvoiceByImageuuid(datamonth, datayear,
							Convert.toReadStr(image.getTabuuid()));
					if (listinvoice != null && listinvoice.size() > 0) {
						JSONArray invoices = new JSONArray();
						for (DataImagetoinvoicePO gxinvoice : listinvoice) {
							JSONObject invoice = new JSONObject();
							// 解析发票信息
							invoice = setInvoiceItem(datayear, datamonth, gxinvoice);
							invoices.add(invoice);
						}
						jsonimage.put("invoices", invoices);
					}
					imagelist.add(jsonimage);
				}
				// 获取文件服务器信息
				JSONObject refileinfo = new JSONObject();
				if (ftplist.keySet().size() > 0) {
					JSONArray list = new JSONArray();
					for (String key : ftplist.keySet()) {
						list.add(key);
					}
					// With the servers found, each image gets allpath = targetpath + "/" + path,
					// skipping the extra slash when targetpath already ends in one. "/data/" or
					// "/data" with "a/b.jpg" both give "/data/a/b.jpg".
					BizOutput filelist = authClient.queryFileserverIds(list);
					if (filelist != null && filelist.isStatus() && filelist.getData() != null) {
						JSONArray files = JSONArray.parseArray(JSONArray.toJSONString(filelist.getData()));
						for (int i = 0; i < files.size(); i++) {
							JSONObject fileinfo = files.getJSONObject(i);
							refileinfo.put(Convert.toReadStr(fileinfo.getString("tabuuid")), fileinfo);
						}
						// 遍历imagelist设置path
						for (int i = 0; i < imagelist.size(); i++) {
							JSONObject jsonimage = imagelist.getJSONObject(i);
							JSONObject ftpinfo = refileinfo.getJSONObject(jsonimage.getString("fileserveruuid"));
							String path = ftpinfo.getString("targetpath");
							if (path.endsWith("/")) {
								path = path + jsonimage.getString("path");
							} else {
								path = path + "/" + jsonimage.getString("path");
							}
							jsonimage.put("encryptionpath", EncrypAES.Encrytor16(path));//拼出绝对路径，加密
							jsonimage.put("allpath", path);
						}
					} else if (filelist == null || (filelist.isStatus() && filelist.getData() == null)) {
						// A null response, or a success without data, gives FRAME_RESCAN_00002. A
						// failure passes on its own code and message.
						reparam.put("code", "FRAME_RESCAN_00002");// 文件服务器为空不能下载
					} else {
						reparam.put("code", filelist.getErrorCode());
						reparam.put("message", Convert.toReadStr(filelist.getErrorMessage()));
					}
				} else {
					// A version without images gives FRAME_RESCAN_00001 and empty ftp_infos.
					reparam.put("code", "FRAME_RESCAN_00001");// 任务扫描图片为空
				}
				reparam.put("ftp_infos", refileinfo);// 文件服务器信息
				reparam.put("images", imagelist);
			}
		}
		// Without a version the returned object is empty.
		return reparam;
	}

    /**
     * 保存业务数据
     */
    public BizOutput saveBussInfo(final JSONObject param, final String barcode) throws Exception {
        // Creates a bill row from an external request. contrasttable maps each column's tabuuid to
        // a key in params, child tables are filled the same way, and the barcode, history and an
        // optional scan task are registered afterwards.
        BizOutput biz = new BizOutput();
        JSONObject allcols = param.getJSONObject("contrasttable");
        JSONObject forminfo = param.getJSONObject("forminfo");
        JSONArray formcols = forminfo.getJSONArray("tablecolumn");
        JSONObject paramval = param.getJSONObject("params");
        JSONObject branchinfo = param.getJSONObject("branchinfo");
        String datayear = "";
        String datamonth = "";
        // The first partition column with a value sets datayear to its first four characters and
        // datamonth to its first seven with dashes removed, so a yyyy-MM-dd value gives yyyy and
        // yyyyMM.
        for (int i = 0; i < formcols.size(); i++) {
            JSONObject col = formcols.getJSONObject(i);
            if ("1".equals(col.getString("ispartition"))) {
                String jsonkey = allcols.containsKey(col.getString("tabuuid")) ? allcols.getString(col.getString("tabuuid")) : "";
                String value = Convert.toReadStr(paramval.containsKey(jsonkey) ? paramval.getString(jsonkey) : "");
                if (!"".equals(value)) {
                    datayear = getDateYear(value);
                    datamonth = getDateYearMonth(value);
                    break;
                }
            }
        }
        // A bill without a partition value cannot be placed and returns FRAME_00026 before
        // anything is written.
        if ("".equals(datamonth)) {
            biz.setErrorCode("FRAME_00026");
            return biz;
        }
        StringBuffer sqlcols = new StringBuffer();
        StringBuffer sqlparmaname = new StringBuffer();
        Map<String, Object> sqlparam = new HashMap<>();
        for (int i = 0; i < formcols.size(); i++) {
            JSONObject col = formcols.getJSONObject(i);
            String colname = col.getString("columnname");
            String isNull = col.getString("isNull");
            String tabuuid = Convert.toReadStr(col.getString("tabuuid"));
            String jsonkey = "";
            if (allcols.containsKey(tabuuid)) {
                jsonkey = allcols.getString(tabuuid);
            }
            String val = "";
            if (!"".equals(Convert.toReadStr(jsonkey))) {
                // A mapping that starts with "##" is a token rather than a params key, and is
                // handed to getSaveValue as the value, e.g. "##UUID".
                if (jsonkey.startsWith("##")) {
                    val = jsonkey;
                } else {
                    val = paramval.containsKey(jsonkey) ? paramval.getString(jsonkey) : "";
                }
            }
            System.out.println("json-key：[" + jsonkey + "][" + val + "]");
            String datatype = col.getString("datatype");
            String defaultval = col.getString("defaultval");
            // getSaveValue converts by column datatype and applies defaultval tokens. DATAYEAR and
            // DATAMONTH then fall back to the partition, SOURCESYS to safety.clientcode,
            // FORMTYPEUUID is forced to the form id, BILLDATE is cut to 10 characters, and
            // BRANCHNAME comes from branchinfo when given.
            Object objval = getSaveValue(datatype, val, defaultval);
            //如是 DATAYEAR 字段 需要添加
            if ("DATAYEAR".equals(colname)) {
                if ("".equals(Convert.toReadStr(objval))) {
                    objval = datayear;
                }
            } else if ("DATAMONTH".equals(colname)) {
                if ("".equals(Convert.toReadStr(objval))) {
                    objval = datamonth;
                }
            } else if ("SOURCESYS".equals(colname)) {
                if (objval == null || "".equals(objval.toString().trim())) {
                    objval = param.getJSONObject("safety").getString("clientcode");
                }
            } else if ("FORMTYPEUUID".equals(colname)) {
                objval = forminfo.getString("tabuuid");
            } else if ("BILLDATE".equals(colname)) {
                if (objval != null && !"".equals(objval)) {
                    if (objval.toString().length() > 10) {
                        objval = objval.toString().substring(0, 10);
                    }
                }
            } else if ("BRANCHNAME".equals(colname)) {
                if (branchinfo != null && branchinfo.containsKey("branchname")) {
                    objval = Convert.toReadStr(branchinfo.getString("branchname"));
                }
            }
            // Columns whose value is null are left out of the insert. A required column (isNull
            // "1") with an empty value stops with FRAME_STARTFLOW_00001 naming column and key.
            if (objval != null) {
                sqlcols.append("," + colname);
                sqlparmaname.append(",:" + colname);
                sqlparam.put(colname, objval);
            }
            if ("1".equals(isNull) && "".equals(Convert.toReadStr(objval))) {
                biz.setErrorCode("FRAME_STARTFLOW_00001", colname + "__" + jsonkey);
                return biz;
            }
        }
        // A bill needs a branch: an empty or "0" BRANCHCODE gives FRAME_STARTFLOW_00002 with the
        // barcode value.
        if ("".equals(Convert.toReadStr(sqlparam.get("BRANCHCODE"))) ||
                "0".equals(Convert.toReadStr(sqlparam.get("BRANCHCODE")))) {//是否没有公司编码  总之 不能没有公司
            biz.setErrorCode("FRAME_STARTFLOW_00002", Convert.toReadStr(sqlparam.get("BARCODE")));
            return biz;
        }
        // Column list and placeholders follow the order of the form's tablecolumn array.
        String exesql = "insert into " + forminfo.getString("tablename") + " (" + sqlcols.toString().substring(1) + ")  values (" + sqlparmaname.toString().substring(1) + ")";
        logger.info("执行SQL为：[" + exesql + "]" + JSON.toJSONString(sqlparam));
        // count reflects the current connection. The archive insert runs next, and its result is
        // not checked.
        int count = baseNativeSqlRepository.executeSql(exesql, sqlparam);
        getProxy().saveOrUpdateBussDataToArct(exesql, sqlparam);
        if (count > 0) {
            //拼写 子表数据
            if (forminfo.containsKey("childlist")) {
                // Child rows are written only when contrasttable also carries childforms mapping
                // for them.
                JSONArray childtables = forminfo.getJSONArray("childlist");
                JSONObject configchild = allcols.containsKey("childforms") ? allcols.getJSONObject("childforms") : null;
                if (configchild != null && childtables != null && childtables.size() > 0) {
                    for (int i = 0; i < childtables.size(); i++) {
                        JSONObject childtable = childtables.getJSONObject(i);
                        String tablename = Convert.toReadStr(childtable.getString("tablename"));
                        String tabuuid = Convert.toReadStr(childtable.getString("tabuuid"));
                        if (configchild.containsKey(tabuuid)) {//这个子表在 是否配置有对应关系
                            JSONObject chilcolsconfig = configchild.getJSONObject(tabuuid);
                            String childlinkjsonkey = chilcolsconfig.getString("childlistjsonkey");//获取子表 访问json的key
                            JSONArray childparams = paramval.containsKey(childlinkjsonkey) ? paramval.getJSONArray(childlinkjsonkey) : new JSONArray();
                            // A child table with no rows in params is skipped.
                            if (childparams == null || childparams.size() == 0) {
                                continue;
                            }
                            for (int n = 0; n < childparams.size(); n++) {
                                JSONObject inputparam = childparams.getJSONObject(n);
                                StringBuffer childcolssql = new StringBuffer();
                                StringBuffer childvalssql = new StringBuffer();
                                Map<String, Object> childsqlparam = new HashMap<>();
                                JSONArray childcols = childtable.getJSONArray("childcols");//获取子表所有 字段
                                for (int m = 0; m < childcols.size(); m++) {
                                    JSONObject col = childcols.getJSONObject(m);
                                    String coluuid = col.getString("tabuuid");
                                    String childcolname = col.getString("columnname");
                                    String jsonkey = chilcolsconfig.containsKey(coluuid) ? chilcolsconfig.getString(coluuid) : "";//获取jsonkey
                                    Object value = "";
                                    // TABUUID gets a new id, PRIMARYUUID the main row's TABUUID,
                                    // and DATAYEAR/DATAMONTH the main partition. Other columns
                                    // come from the row's mapped key, and empty values are left
                                    // out.
                                    if ("TABUUID".equals(childcolname)) {
                                        value = Convert.getUUID();
                                    } else if ("PRIMARYUUID".equals(childcolname)) {
                                        value = Convert.toReadStr(sqlparam.get("TABUUID"));
                                    } else if ("DATAYEAR".equals(childcolname)) {
                                        value = datayear;
                                    } else if ("DATAMONTH".equals(childcolname)) {
                                        value = datamonth;
                                    } else if (!"".equals(jsonkey)) {
                                        String datatype = col.getString("datatype");
                                        String key = Convert.toReadStr(inputparam.containsKey(jsonkey) ? inputparam.getString(jsonkey) : "");
                                        // A row value starting with "##" is replaced by the
                                        // mapping key itself before getSaveValue.
                                        if (key.startsWith("##")) {
                                            key = jsonkey;
                                        }
                                        value = getSaveValue(datatype, Convert.toReadStr(key), "");
                                    }
                                    if (!"".equals(Convert.toReadStr(value))) {
                                        childcolssql.append("," + childcolname);
                                        childvalssql.append(",:" + childcolname);
                                        childsqlparam.put(childcolname, value);
                                    }
                                }
                                String savechildsql = "insert into " + tablename + " (" + childcolssql.toString().substring(1) + ") values (" + childvalssql.substring(1) + ")";
                                logger.info("执行SQL为：[" + savechildsql + "]" + JSON.toJSONString(childsqlparam));
                                // Child rows are written on the current connection only.
                                baseNativeSqlRepository.executeSql(savechildsql, childsqlparam);
                            }
                        }
                    }
                    //增加 待联动协议 待联动数据 待扫描 协议
                    DataWaitRelationPO waitrelation = new DataWaitRelationPO();
                    // A LINKAGREEMENT wait record is added whenever child configuration exists,
                    // and a SYNCSCANNED one when params.imageids is non-empty; the second reuses
                    // the same object with a new tabuuid.
                    waitrelation.setTabuuid(Convert.getUUID());
                    waitrelation.setBarcode(barcode);
                    waitrelation.setCreatedate(new Date());
                    waitrelation.setStatus("0");
                    waitrelation.setUpdatedate(new Date());
                    waitrelation.setFormtypeuuid(forminfo.getString("tabuuid"));
                    waitrelation.setFormtypecode(forminfo.getString("typecode"));
                    waitrelation.setTimerflag("0");
                    waitrelation.setOptype("LINKAGREEMENT");
                    dataWaitRelationRepository.save(waitrelation);
                    JSONArray imageids = paramval.getJSONArray("imageids");
                    if (imageids != null && imageids.size() > 0) {
                        waitrelation.setTabuuid(Convert.getUUID());
                        waitrelation.setBarcode(barcode);
                        waitrelation.setCreatedate(new Date());
                        waitrelation.setStatus("0");
                        waitrelation.setUpdatedate(new Date());
                        waitrelation.setFormtypeuuid(forminfo.getString("tabuuid"));
                        waitrelation.setFormtypecode(forminfo.getString("typecode"));
                        waitrelation.setTimerflag("0");
                        waitrelation.setOptype("SYNCSCANNED");
                        dataWaitRelationRepository.save(waitrelation);
                    }
                }
            }
            //第一步、组装 公共条码数据----------------------->1
            PublicBarcodeDTO bardto = new PublicBarcodeDTO();
            bardto.setBarcode(barcode);
            bardto.setDatayear(datayear);
            bardto.setDatamonth(datamonth);
            bardto.setFormtypeuuid(forminfo.getString("tabuuid"));
            bardto.setModulename(forminfo.getString("module"));
            //第二步、组装历史数据-------------------------->2
            PublicHistoryflowDTO history = new PublicHistoryflowDTO();
            history.setBarcode(barcode);
            history.setCompanycode(Convert.toReadStr(sqlparam.get("BRANCHCODE")));
            history.setCreatetime(new Date());
            history.setDatamonth(datamonth);
            history.setDatayear(datayear);
            history.setFormtypeuuid(bardto.getFormtypeuuid());
            history.setModulename(bardto.getModulename());
            history.setNodecode(PublicHistoryflowDTO.NodeCodes.StartFlow.getNodecode());
            history.setNodename(PublicHistoryflowDTO.NodeCodes.StartFlow.getNodename());
            // Operator and remark of the StartFlow history come from params.
            history.setOperatoruser(Convert.toReadStr(paramval.containsKey("operatoruser") ? paramval.getString("operatoruser") : ""));
            history.setOperatorname(Convert.toReadStr(paramval.containsKey("operatorname") ? paramval.getString("operatorname") : ""));
            history.setRemark(Convert.toReadStr(paramval.containsKey("remark") ? paramval.getString("remark") : ""));
            // For proxy sign-for, operator and remark come from the sign-for fields, and an empty
            // signforremark falls back to the plain remark.
            if ("1".equals(paramval.getString("signforoptype"))) {//是代理签收 进行 操作教育和备注信息的修改
                history.setOperatoruser(Convert.toReadStr(paramval.containsKey("signforusername") ? paramval.getString("signforusername") : ""));
                history.setOperatorname(Convert.toReadStr(paramval.containsKey("signforuserstaff") ? paramval.getString("signforuserstaff") : ""));
                String remark = Convert.toReadStr(paramval.getString("signforremark"));
                if ("".equals(remark)) {
                    remark = Convert.toReadStr(paramval.containsKey("remark") ? paramval.getString("remark") : "");
                }
                history.setRemark(remark);
            }
            history.setTabuuid(Convert.getUUID());
            //第三步、开始保存公共数据---------------------->3
            JSONObject p = new JSONObject();
            JSONArray m = new JSONArray();
            m.add(JSONObject.parseObject(JSON.toJSONString(bardto)));
            p.put("publicbarcodes", m);
            JSONArray z = new JSONArray();
            z.add(JSONObject.parseObject(JSON.toJSONString(history)));
            p.put("historys", z);
            // A failed barcode/history save throws BussException carrying its code and message.
            BizOutput list = siitToolsClient.saveNewBill(p);
            if (!list.isStatus()) {
                biz.setErrorMessage(list.getErrorMessage());
                biz.setErrorCode(list.getErrorCode());
                throw new BussException(biz);
            }
            logger.info("生成sql-------------:" + sqlparam);
            String sendwebscan = forminfo.getString("sendwebscan");
            // A scan task is created when sendwebscan is "1". Its failure is returned as the error
            // without undoing the rows already stored.
            if ("1".equals(sendwebscan)) {//是否发送到网络扫描任务 ---------》进入影像平台
                ScanTaskDTO sm = new ScanTaskDTO();
                sm.setBarcode(barcode);
                sm.setDatamonth(datamonth);
                sm.setDatayear(datayear);
                sm.setBranchcode(Convert.toReadStr(sqlparam.get("BRANCHCODE")));
                sm.setBranchuuid(Convert.toReadStr(branchinfo.get("tabuuid")));
                sm.setFormcode(forminfo.getString("typecode"));
                sm.setFormuuid(forminfo.getString("tabuuid"));
                sm.setModulename(forminfo.getString("module"));
                sm.setScantype("0");
                sm.setTasktype("1");
                sm.setUseraccount(Convert.toReadStr(sqlparam.get("OPERATORUSER")));
                if (!"".equals(Convert.toReadStr(sqlparam.get("SCANTYPE")))) {
                    sm.setScancode(Convert.toReadStr(sqlparam.get("SCANTYPE")));
                }
                BizOutput taskbiz = siitScanClient.saveTask(sm);
                if (!taskbiz.isStatus()) {
                    biz.setErrorMessage(taskbiz.getErrorMessage());
                    biz.setErrorCode(taskbiz.getErrorCode());
                }
            }
        } else {
            // An insert that affected no row on the current connection returns
            // FRAME_LINKBILLS_00003.
            biz.setErrorCode("FRAME_LINKBILLS_00003");
        }
        return biz;
    }

    /**
     * 更新业务表的数据
     * @param param 录入表单勾选的字段
     * @param barinfo 单据信息
     * @param barcode 条码
     * @return 处理结果
     */
    public BizOutput updateBussInfo(JSONObject param, Map<String,Object> barinfo, String barcode) throws Exception{

        // Updates an existing bill row, found by partition and barcode, from the same
        // contrasttable mapping as saveBussInfo, then replaces its child rows. A missing row
        // returns FRAME_STARTFLOW_00003, and a row with SCANSTATUS "4" returns FRAME_00028.
        BizOutput result = new BizOutput();

        JSONObject allcols = param.getJSONObject("contrasttable");
        JSONObject forminfo = param.getJSONObject("forminfo");
        JSONArray formcols = forminfo.getJSONArray("tablecolumn");
        JSONObject paramval = param.getJSONObject("params");
        param.getJSONObject("branchinfo");

        // The partition comes from barinfo, not from the request values.
        String datayear = Convert.toReadStr(barinfo.get("datayear"));
        String datamonth = Convert.toReadStr(barinfo.get("datamonth"));

        // 分区模式
        String partitionModel = forminfo.getString("partitionModel");
        /**
         * 查询条码是否存在
         */
        StringBuffer sbcols = new StringBuffer();
        for(int i=0;i<formcols.size();i++){
            JSONObject row = formcols.getJSONObject(i);
            sbcols.append("," +row.getString("columnname"));
        }

        StringBuffer sbsql  = new StringBuffer("select "+ sbcols.toString().substring(1) + " from " + forminfo.getString("tablename") +" where ");
        // partitionModel "1" and other values differ only in the order of the WHERE terms.
        if ("1".equals(partitionModel)) {
            sbsql.append(" datayear = :datayear " +
                    " and datamonth = :datamonth " +
                    " and barcode = :barcode");
        } else {
            sbsql.append(" datamonth = :datamonth and datayear = :datayear " +
                    "  and barcode = :barcode");
        }
        Map<String,Object> sqlparam = new HashMap<String,Object>();
        sqlparam.put("datayear",datayear);
        sqlparam.put("datamonth",datamonth);
        sqlparam.put("barcode",barcode);

        List<Map<String,Object[]>> list = baseNativeSqlRepository.querySqlMap(sbsql.toString(), sqlparam);

        // 主键tabuuid
        String maintabuuid;
        if(list!=null && list.size()>0){
            //存在
             maintabuuid = Convert.toReadStr(list.get(0).get("TABUUID"));
             String scanstatus = Convert.toReadStr(list.get(0).get("SCANSTATUS"));
             // SCANSTATUS "4" blocks any change to the row.
             if(!"4".equals(scanstatus)) {
                 //未结束流程	执行update逻辑
                 StringBuffer sqlcols = new StringBuffer();
                 sqlparam.clear();
                 for (int i = 0; i < formcols.size(); i++) {
                     JSONObject col = formcols.getJSONObject(i);
                     String colname = col.getString("columnname");
                     // Key, partition, status, version, form, source and bill-date columns are not
                     // changed by this update.
                     if ("DATAYEAR".equals(colname) || "DATAMONTH".equals(colname) || "TABUUID".equals(colname)
                             || "BARCODE".equals(colname) || "CREATEDATE".equals(colname) || "SCANSTATUS".equals(colname)
                             || "FLOWSTATUS".equals(colname) || "VERSIONUUID".equals(colname) || "FORMTYPEUUID".equals(colname)
                             || "SOURCESYS".equals(colname) || "BILLDATE".equals(colname)) {
                         continue;
                     }
                     String tabuuid = Convert.toReadStr(col.getString("tabuuid"));
                     String jsonkey = allcols.containsKey(tabuuid) ? allcols.getString(tabuuid) : "";
                     String val = paramval.containsKey(jsonkey) ? paramval.getString(jsonkey) : "";
                     String datatype = col.getString("datatype");
                     Object objval = getSaveValue(datatype, val, "");
                     // Empty values are skipped, so a field cannot be cleared through this path.
                     if (objval != null && !"".equals(objval)) {
                         sqlcols.append("," + colname + " =  :" + colname);
                         sqlparam.put(colname, objval);
                     }
                 }
                 String sql = "update " + forminfo.getString("tablename") + " set " + sqlcols.substring(1) + " where ";
                 if ("1".equals(partitionModel)) {
                     sql += " datayear = :datayear " +
                             " and datamonth = :datamonth " +
                             " and barcode = :barcode";
                 } else {
                     sql += " datamonth = :datamonth and datayear = :datayear " +
                             "  and barcode = :barcode";
                 }
                 sqlparam.put("datayear", datayear);
                 sqlparam.put("datamonth", datamonth);
                 sqlparam.put("barcode", barcode);

                 logger.info("执行SQL为：[" + sql + "]" + JSON.toJSONString(sqlparam));
                 // The update runs on the current connection and then through the archive method.
                 // Child rows and wait records below go to the current connection only.
                 baseNativeSqlRepository.executeSql(sql, sqlparam);
                 getProxy().saveOrUpdateBussDataToArct(sql, sqlparam);
                 // 子集表单的维护
                 if (forminfo.containsKey("childlist")) {
                     JSONArray childtables = forminfo.getJSONArray("childlist");
                     JSONObject configchild = allcols.containsKey("childforms") ? allcols.getJSONObject("childforms") : null;
                     if (configchild != null) {
                         if (childtables != null && childtables.size() > 0) {
                             for (int i = 0; i < childtables.size(); i++) {
                                 JSONObject childtable = childtables.getJSONObject(i);
                                 String tablename = Convert.toReadStr(childtable.getString("tablename"));
                                 String tabuuid = Convert.toReadStr(childtable.getString("tabuuid"));
                                 if (configchild.containsKey(tabuuid)) {
                                     // 字队表存在配置，在当前行数据里面进行查找对于的参数
                                     JSONObject chilcolsconfig = configchild.getJSONObject(tabuuid);
                                     String childlinkjsonkey = chilcolsconfig.getString("childlistjsonkey");
                                     JSONArray childparams = paramval.containsKey(childlinkjsonkey) ? paramval.getJSONArray(childlinkjsonkey) : new JSONArray();

                                     if(childparams == null || childparams.size() == 0){
                                         continue;
                                     }

                                     // Existing child rows of the main row are deleted before the
                                     // new ones are inserted, but only for child tables with rows
                                     // in params, so an empty list keeps the stored rows.
                                     String deletechilddata = "delete from " + tablename;
                                     if ("1".equals(partitionModel)) {
                                         deletechilddata += " where  datayear = :datayear " +
                                                 " and datamonth = :datamonth " +
                                                 " and PRIMARYUUID = :primaryuuid";
                                     } else {
                                         deletechilddata += " where  datamonth = :datamonth and datayear = :datayear " +
                                                 "  and PRIMARYUUID = :primaryuuid";
                                     }
                                     Map<String, Object> deletechildsqlparam = new HashMap<>();
                                     deletechildsqlparam.put("datayear", datayear);
                                     deletechildsqlparam.put("datamonth", datamonth);
                                     deletechildsqlparam.put("primaryuuid", maintabuuid);

                                     baseNativeSqlRepository.executeSql(deletechilddata,deletechildsqlparam);

                                     for(int n=0;n<childparams.size();n++){
                                         JSONObject inputparam = childparams.getJSONObject(n);
                                         StringBuffer childcolssql = new StringBuffer();
                                         StringBuffer childvalssql = new StringBuffer();
                                         Map<String,Object> childsqlparam = new HashMap<String,Object>();
                                         JSONArray childcols = childtable.getJSONArray("childcols");
                                         for (int m = 0; m < childcols.size(); m++) {
                                             JSONObject col = childcols.getJSONObject(m);
                                             String coluuid = col.getString("tabuuid");
                                             String childcolname = col.getString("columnname");
                                             // 子集表的vkeyjson
                                             String jsonkey = chilcolsconfig.containsKey(coluuid) ? chilcolsconfig.getString(coluuid) : ""; // vkey存储的是子表中的json的key
                                             Object value = "";
                                             if("TABUUID".equals(childcolname)) {
                                                 value = Convert.getUUID();
                                             } else if ("PRIMARYUUID".equals(childcolname)) {
                                                 value = Convert.toReadStr(maintabuuid);
                                             } else if ("DATAYEAR".equals(childcolname)) {
                                                 value = datayear;
                                             } else if ("DATAMONTH".equals(childcolname)) {
                                                 value = datamonth;
                                             } else {
                                                 if(!"".equals(jsonkey)){
                                                     String datatype = col.getString("datatype");
                                                     String key = Convert.toReadStr(inputparam.containsKey(jsonkey) ? inputparam.getString(jsonkey) : "");
                                                     if(key.startsWith("##")){
                                                         // 特殊字符下的key等于jsonkey
                                                         key = jsonkey;
                                                     }
                                                     value = getSaveValue(datatype, Convert.toReadStr(key),"");
                                                 }
                                             }

                                             if(!"".equals(Convert.toReadStr(value))){
                                                 childcolssql.append("," + childcolname);
                                                 childvalssql.append(",:" + childcolname);
                                                 childsqlparam.put(childcolname, value);
                                             }
                                         }
                                         String savechildsql = "insert into " + tablename + " (" + childcolssql.toString().substring(1) + ") values (" + childvalssql.substring(1) + ")";

                                         logger.info("执行SQL为：[" + savechildsql + "]" + JSON.toJSONString(childsqlparam));

                                         baseNativeSqlRepository.executeSql(savechildsql, childsqlparam);
                                     }
                                 }
                             }
                         }

                         //第一步新增一条等待关联数据。
                         DataWaitRelationPO waitrelation = new DataWaitRelationPO();
                         // Both wait records, LINKAGREEMENT and SYNCSCANNED, are added whenever
                         // child configuration exists, reusing one object with a new tabuuid.
                         waitrelation.setTabuuid(Convert.getUUID());
                         waitrelation.setBarcode(barcode);
                         waitrelation.setCreatedate(new Date());
                         waitrelation.setStatus("0");
                         waitrelation.setUpdatedate(new Date());
                         waitrelation.setFormtypeuuid(forminfo.getString("tabuuid"));
                         waitrelation.setFormtypecode(forminfo.getString("typecode"));
                         waitrelation.setTimerflag("0");
                         waitrelation.setOptype("LINKAGREEMENT");
                         dataWaitRelationRepository.save(waitrelation);

                         waitrelation.setTabuuid(Convert.getUUID());
                         waitrelation.setBarcode(barcode);
                         waitrelation.setCreatedate(new Date());
                         waitrelation.setStatus("0");
                         waitrelation.setUpdatedate(new Date());
                         waitrelation.setFormtypeuuid(forminfo.getString("tabuuid"));
                         waitrelation.setFormtypecode(forminfo.getString("typecode"));
                         waitrelation.setTimerflag("0");
                         waitrelation.setOptype("SYNCSCANNED");
                         dataWaitRelationRepository.save(waitrelation);
                     }
                 }
             } else {
                 /**
                  * 流程业务已结束	报错提示 FRAME_00028
                  */
                 result.setErrorCode("FRAME_00028");
             }
        } else{
            /**
             * 未进行关联业务	报错提示：FRAME_STARTFLOW_00003
             */
            result.setErrorCode("FRAME_STARTFLOW_00003");
        }

        return result;
    }

    /**
     * 保存同步文件的业务数据
     * @param params 参数
     * @return 返回内容
     */
    public BizOutput saveSynFileBussInfo(JSONObject params) throws Exception {
        // Delegates the saving of synced-file business data. A handler found by datasource and
        // form code takes precedence; otherwise defaultSynFileService receives either
        // params.bussinfo with datasource filled in, or the whole params.
        BizOutput biz = new BizOutput();
        String formcode = Convert.toReadStr(params.getString("formtype"));
        String datasource = Convert.toReadStr(params.getString("datasource"));// 数据源类型
        ISynFileServer server = siitAnnotaionTools.findSynFileSave(datasource,formcode,params);
        if (server != null) {
            BizOutput savebiz = server.saveBussInfo(params.getJSONObject("forminfo"), params);
            // A null result reports FRAME_SYNFILE_002 with the saver's class name, and a failed
            // result is returned as is; a success returns a fresh BizOutput.
            if (savebiz == null) {
                biz.setErrorCode("FRAME_SYNFILE_002", server.getClass().getName());
            } else if (savebiz != null && !savebiz.isStatus()) {
                biz = savebiz;
            }
        } else {
            JSONObject bussinfo = params.getJSONObject("bussinfo");
            // A non-empty bussinfo gets the request datasource when it has none of its own.
            if(bussinfo != null && bussinfo.size() != 0) {
                if (bussinfo != null && bussinfo.size() > 0) {
                    if (!bussinfo.containsKey("datasource")) {
                        bussinfo.put("datasource", datasource);
                    }
                    BizOutput savebiz = defaultSynFileService.saveBussInfo(params.getJSONObject("forminfo"), bussinfo);
                    if (savebiz == null) {
                        biz.setErrorCode("FRAME_SYNFILE_002", defaultSynFileService.getClass().getName());
                    } else if (savebiz != null && !savebiz.isStatus()) {
                        biz = savebiz;
                    }
                } else {
                    biz.setErrorCode("FRAME_SYNFILE_003", formcode + "_" + datasource);
                }
            } else {
                BizOutput savebiz = defaultSynFileService.saveBussInfo(params.getJSONObject("forminfo"), params);
                if (savebiz == null) {
                    biz.setErrorCode("FRAME_SYNFILE_002", defaultSynFileService.getClass().getName());
                } else if (savebiz != null && !savebiz.isStatus()) {
                    biz = savebiz;
                }
            }
        }

        return biz;
    }

    /**
     * 根据当前列的类型绝对数据库SQL的实际值
     * @param datatype 当前列的类型
     * @param val 当前列的录入或OCR值
     * @param defaultval 当前列的默认赋值
     * @return Object值
     */
    private Object getSaveValue(String datatype,String val,String defaultval){
        // Maps an input string to the value bound in SQL, by column datatype. Unknown datatypes
        // and unresolved tokens give null, which saveBussInfo and updateBussInfo leave out of
        // their SQL.
        Object reval = null;

        defaultval = Convert.toReadStr(defaultval);
        if("String".equals(datatype)){
            // For String, "##UUID" yields a new UUID. An empty value falls back to defaultval,
            // where "##UUID", "##Date(YYYY)" and "##Date(YYYYMM)" give a new id, the current year,
            // or year and month as yyyyMM; any other default is used literally.
            if("##UUID".equals(val)){
                reval = UUID.randomUUID().toString();
            } else{
                reval = Convert.toReadStr(val);
            }

            if("".equals(reval) && !"".equals(defaultval)){
                if("##UUID".equals(defaultval)) {
                    reval = UUID.randomUUID().toString();
                }  else if ("##Date(YYYY)".equals(defaultval)) {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy");
                    reval = f.format(new Date());
                } else if ("##Date(YYYYMM)".equals(defaultval)) {
                    SimpleDateFormat f = new SimpleDateFormat("yyyyMM");
                    reval = f.format(new Date());
                } else {
                    reval = Convert.toReadStr(defaultval);
                }
            }

        } else if("Date".equals(datatype)){
            // For Date, "##Date" means now, other "##" values give null, and any other text goes
            // through Convert.parseDate. An empty value uses defaultval "##Date" or gives null.
            if(!"".equals(val)){
                if(val.startsWith("##")){
                    if("##Date".equals(val)){
                        reval = new Date();
                    }
                } else {
                    reval = Convert.parseDate(val);
                }
            } else{
                if(!"".equals(defaultval)){
                    if("##Date".equals(defaultval)) {
                        reval = new Date();
                    }
                }
            }
        } else if("Integer".equals(datatype)){
            // Numeric types parse the value, or the default when the value is empty. Non-numeric
            // text throws NumberFormatException, e.g. "12a" for Integer.
            if(!"".equals(Convert.toReadStr(val))){
                reval = Integer.parseInt(val);
            } else if(!"".equals(defaultval)) {
                reval = Integer.parseInt(defaultval);
            }
        } else if("Long".equals(datatype)){
            if(!"".equals(Convert.toReadStr(val))){
                reval = Long.parseLong(val);
            } else if(!"".equals(defaultval)) {
                reval = Long.parseLong(defaultval);
            }
        } else if("Double".equals(datatype)){
            if(!"".equals(Convert.toReadStr(val))){
                reval = Double.parseDouble(val);
            } else if(!"".equals(defaultval)){
                reval = Double.parseDouble(defaultval);
            }
        }


        return reval;
    }

    /**
     * 组装票据信息及其识别区域
     */
    private JSONObject setInvoiceItem(String datayear,String datamonth, DataImagetoinvoicePO gxinvoice) throws Exception{
        // Rebuilds one stored invoice link into the JSON shape the scan client uses: position,
        // fields, line items and recognition regions.
        JSONObject invoice = new JSONObject();

        String imagetoinvoiceuuid = "";
        // 如果是增值税票据
        if("01".equals(gxinvoice.getInvoicetags()) || "04".equals(gxinvoice.getInvoicetags()) ||
                "10".equals(gxinvoice.getInvoicetags())){
            // Tags "01", "04" and "10" are rebuilt from the tax-add tables; any other tag returns
            // only an empty areas array.
            DataTaxaddPO model = dataTaxAddRepository.findTaxaddByuuid(datamonth, datayear, gxinvoice.getInvoiceuuid());
            if (model != null) {
                // The link tabuuid is returned as oldinvoiceid, and saveNCCInvoice skips invoices
                // that carry a non-empty oldinvoiceid.
                imagetoinvoiceuuid = Convert.toReadStr(gxinvoice.getTabuuid());
                invoice.put("oldinvoiceid", imagetoinvoiceuuid);
                invoice.put("index", gxinvoice.getShowindex() + "");
                invoice.put("updatestate", "0");
                invoice.put("left", model.getImgleft());
                invoice.put("top", model.getImgtop());
                invoice.put("right", model.getImgright());
                invoice.put("bottom", model.getImgbottom());
                invoice.put("form", Convert.toReadStr(model.getForm()));
                String type = Convert.toReadStr(model.getInvoicetype());
                // Stored type "01" is sent as "1", and "04" or "10" as "2".
                if (type.equals("01")) {
                    type = "1";
                } else if ("04".equals(type) || "10".equals(type)) {
                    type = "2";
                }
                invoice.put("type", type);
                JSONObject obj = JSONObject.parseObject(JSON.toJSONString(model));
                // Every other property of the stored model is copied as a string under its JSON
                // name, skipping its id, image position and form.
                for (String key : obj.keySet()) {
                    if ("tabuuid".equals(key) || "imgleft".equals(key) || "imgtop".equals(key) || "imgright".equals(key) ||
                            "imgbottom".equals(key) || "form".equals(key)) {
                        continue;
                    }
                    invoice.put(key, obj.getString(key));
                }

                // Line items come from tax-add rows, each with the regions recorded for it, and an
                // empty items array when there are none.
                List<DataTaxaddrowsPO> list = dataTaxAddRowRepository.findTaxrowByInvoiceuuid(datamonth, datayear, model.getTabuuid());
                if (list != null && list.size() > 0) {
                    JSONArray invoicerow = new JSONArray();
                    for (DataTaxaddrowsPO row : list) {
                        JSONObject rowinfo = new JSONObject();
                        rowinfo.put("rownum", row.getRowno());
                        List<DataArearowPO> rowarea = dataAreaRowRepository.findAreaByImagetoinvuuid(datayear, datamonth, row.getTabuuid());
                        if (rowarea != null && rowarea.size() > 0) {
                            JSONArray rowareas = new JSONArray();
                            for (DataArearowPO jsonrow : rowarea) {
                                JSONObject rowar = new JSONObject();
                                rowar.put("name", Convert.toReadStr(jsonrow.getAreaname()));
                                rowar.put("vkey", jsonrow.getAreakey());
                                rowar.put("updatestate", "0");
                                rowar.put("left", jsonrow.getImgleft());
                                rowar.put("top", jsonrow.getImgtop());
                                rowar.put("right", jsonrow.getImgright());
                                rowar.put("bottom", jsonrow.getImgbottom());
                                rowar.put("result", Convert.toReadStr(jsonrow.getInputvalue()));

                                rowareas.add(rowar);
                            }
                            rowinfo.put("areas", rowareas);
                        } else {
                            rowinfo.put("areas", new JSONArray());
                        }
                        invoicerow.add(rowinfo);
                    }
                    invoice.put("items", invoicerow);
                } else {
                    invoice.put("items", new JSONArray());
                }
            }
        } else {
            if("08".equals(gxinvoice.getInvoicetags())){

            }
        }

        /**
         * 获取识别点
         */
        if(!"".equals(imagetoinvoiceuuid) ){
            // Regions of the whole invoice are looked up by the link tabuuid.
            List<DataAreaPO> areas = dataAreaRepository.findAreaByImagetoinvuuid(datayear,datamonth, imagetoinvoiceuuid);
            if(areas != null && areas.size() > 0){
                JSONArray jsonareas = new JSONArray();
                for(DataAreaPO item : areas){
                    JSONObject area = new JSONObject();
                    area.put("name",Convert.toReadStr(item.getAreaname()));
                    area.put("vkey", Convert.toReadStr(item.getAreakey()));
                    area.put("result", Convert.toReadStr(item.getInputvalue()));
                    area.put("left", Convert.toReadStr(item.getImgleft()));
                    area.put("top", Convert.toReadStr(item.getImgtop()));
                    area.put("right", Convert.toReadStr(item.getImgright()));
                    area.put("bottom", Convert.toReadStr(item.getImgbottom()));
                    area.put("updatestate","0");
                    jsonareas.add(area);
                }
                invoice.put("areas",jsonareas);
            } else {
                invoice.put("areas", new JSONArray());
            }
        } else {
            invoice.put("areas", new JSONArray());
        }

        return invoice;
    }


    /**
     * 按类型标识整理业务类型
     */
    private Map<String,DataBusstypePO> getBillBuss(List<DataBusstypePO> scanbuss){
        // Keys saved business types by typeflag; a later row with the same typeflag replaces an
        // earlier one.
        Map<String, DataBusstypePO> re = new HashMap<String,DataBusstypePO>();
        if(scanbuss != null && scanbuss.size() > 0){
            for(DataBusstypePO item : scanbuss){
                re.put(item.getTypeflag(),item);
            }
        }

        return re;
    }

    /**
     * 表单字段的转化
     */
    private Map<String,JSONObject> getFormCols(JSONArray formcols){
        // Keys form columns by their tabuuid; a later duplicate replaces an earlier one.
        Map<String,JSONObject> re = new HashMap<>();
        if(formcols != null && formcols.size() > 0){
            for(int i=0;i<formcols.size();i++){
                JSONObject col = formcols.getJSONObject(i);
                re.put(col.getString("tabuuid"),col);
            }
        }

        return re;
    }

    /**
     * 获取票据辅助结构
     */
    private  Map<String,Object> initBussType(){
        // Placeholder business type with every field empty. findTaskInfo uses it when no business
        // types are passed, and its empty typeflag selects all images.
        Map<String,Object> buss = new HashMap<>();
        buss.put("tabuuid","");
        buss.put("bussname","");
        buss.put("sourcekey","");
        buss.put("barcoderule","");
        buss.put("ocrtype","");
        buss.put("formtypeuuid","");
        buss.put("smallbuss","");
        buss.put("musttype","");
        buss.put("mustscan","");
        buss.put("sendscan","");
        buss.put("status","");
        buss.put("remark","");
        buss.put("typeflag","");

        return buss;
    }

    private void saveNCCInvoice(JSONArray invoices, DataVersionPO version, DataImagePO image,
            List<PublicHistoryflowDTO> listhistory, LoginVo user, List<PublicBarcodeDTO> listbarcode,
            Map<String, Object> forminfo) throws Exception {
        // Registers each newly recognised invoice of a BLWYBILLBARCODE scan as its own invoice
        // bill in IC_YYINVOICE, with a cloned version and image. Its barcode and Scan history are
        // queued for the caller's saveNewBill.
        if (invoices != null && invoices.size() > 0) {
            for (int i = 0; i < invoices.size(); i++) {
                JSONObject invoice = invoices.getJSONObject(i);
                // Invoices already stored (non-empty oldinvoiceid), invoices without areas, and
                // types outside 01, 04, 10, 1, 2 and 3 are skipped.
                if (invoice.containsKey("oldinvoiceid") && !"".equals(invoice.getString("oldinvoiceid"))) {
                    continue;
                }
                if (!invoice.containsKey("areas")) {
                    continue;
                }
                String type = Convert.toReadStr(invoice.getString("type"));
                if ("01".equals(type)) {
                } else if ("04".equals(type)) {

                } else if ("10".equals(type)) {
                } else if ("1".equals(type)) {
                } else if ("2".equals(type)) {
                } else if ("3".equals(type)) {
                } else {
                    continue;
                }

                DataTaxaddPO model = createAddInvoice(version.getDatayear(), version.getDatamonth(),
                        invoice, user, "", "", type);
                // The invoice bill's barcode is "YYINVOICE" + invoice code + invoice number, so
                // code "123" and number "456" give "YYINVOICE123456". An existing row with that
                // barcode skips the invoice.
                String invoicebarcode = "YYINVOICE" + model.getInvoicecode() + model.getInvoicenum();

                String sql = "select * from IC_YYINVOICE where barcode = :barcode";
                Map<String, Object> par = new HashMap<String, Object>();
                par.put("barcode", invoicebarcode);
                // par is reused: its barcode key is set again below and joined by the insert
                // values.
                List list = baseNativeSqlRepository.querySqlList(sql, par);
                // invoice already collected under this barcode
                if (list != null && list.size() > 0) {
                    continue;
                }

                String insertsql =
                        "insert into ic_yyinvoice\n"
                                + "  (scanuser, signforstatus, scantime, scanorder, imagecount, hbdbillcode, invoicecode, invoiceno, checkcode, totalamount, totalvalue, totaltax, customername, invoicedate, taxpayercode, buyercode, taxpayername, checkstatus, errormsg, invoicestatus, accountingamount, accountax, voucherno, accountdate, accountperson, isforce, mscantype, scanbatch, compliance, tabuuid, barcode, billcode, datayear, datamonth, createdate, scanstatus, flowstatus, smallbuss, busstype, remark, sourcesys, branchcode, branchname, operatoruser, versionuuid, formtypeuuid, physicalstatus, uploadfile, operatorname,INVOICESOURCE)"
                                + "values " + " (:scanuser, :signforstatus, :scantime, :scanorder, :imagecount, :hbdbillcode, :invoicecode, :invoiceno, :checkcode, :totalamount, :totalvalue, :totaltax, :customername, :invoicedate, :taxpayercode, :buyercode, :taxpayername, :checkstatus, :errormsg, :invoicestatus, :accountingamount, :accountax, :voucherno, :accountdate, :accountperson, :isforce, :mscantype, :scanbatch, :compliance, :tabuuid, :barcode, :billcode, :datayear, :datamonth, :createdate, :scanstatus, :flowstatus, :smallbuss, :busstype, :remark, :sourcesys, :branchcode, :branchname, :operatoruser, :versionuuid, :formtypeuuid, :physicalstatus, :uploadfile, :operatorname,:INVOICESOURCE)";

                par.put("scanuser", user.getUsername());
                par.put("signforstatus", "0");
                par.put("scantime", new Date());
                // scanorder and scanbatch are the current epoch milliseconds as text.
                par.put("scanorder", Long.toString(new Date().getTime()));
                par.put("imagecount", "1");
                par.put("hbdbillcode", "0");
                par.put("invoicecode", Convert.toReadStr(model.getInvoicecode()));
                par.put("invoiceno", Convert.toReadStr(model.getInvoicenum()));
                par.put("checkcode", Convert.toReadStr(model.getCheckcode()));
                par.put("totalamount", Convert.toDouble(model.getTotalamount()));
                par.put("totalvalue", Convert.toDouble(model.getAmount()));
                par.put("totaltax", Convert.toDouble(model.getTax()));
                par.put("customername", Convert.toReadStr(model.getGfmc()));
                par.put("invoicedate",
                        Convert.parseDate(Convert.toReadStr(model.getInvoicedate()), "yyyy-MM-dd"));
                par.put("taxpayercode", Convert.toReadStr(model.getXfsbh()));
                par.put("buyercode", Convert.toReadStr(model.getGfsbh()));
                par.put("taxpayername", Convert.toReadStr(model.getXfmc()));
                // The check status is remapped: "0" or "1" become "0", "2" becomes "1", "3"
                // becomes "2", and other values pass through.
                String checkstatus = Convert.toReadStr(model.getCheckstatus());
                if ("0".equals(checkstatus) || "1".equals(checkstatus)) {
                    checkstatus = "0";
                } else if ("2".equals(checkstatus)) {
                    checkstatus = "1";
                } else if ("3".equals(checkstatus)) {
                    checkstatus = "2";
                }
                par.put("checkstatus", checkstatus);
                par.put("errormsg", Convert.toReadStr(model.getCheckmsg()));
                par.put("invoicestatus", "");
                par.put("accountingamount", "");
                par.put("accountax", "");
                par.put("voucherno", "");
                par.put("accountdate", "");
                par.put("accountperson", "");
                par.put("isforce", "0");
                par.put("mscantype", "1");
                par.put("scanbatch", Long.toString(new Date().getTime()));
                par.put("compliance", "0");
                par.put("tabuuid", Convert.getUUID());


                par.put("barcode", invoicebarcode);
                par.put("billcode", invoicebarcode);
                par.put("datayear", version.getDatayear());
                par.put("datamonth", version.getDatamonth());
                par.put("createdate", new Date());
                par.put("scanstatus", "2");
                par.put("flowstatus", "1");
                par.put("smallbuss", "YYFP");
                par.put("busstype", "发票");
                par.put("remark", "报销单采集发票");
                par.put("sourcesys", "NCC");
                // The invoice bill belongs to the scanning user's branch.
                par.put("branchcode", user.getUserBranch().getSfcode());
                par.put("branchname", user.getUserBranch().getSfname());
                par.put("operatoruser", user.getUsername());
                // A fixed form type id ties these rows to one invoice form and is used again for
                // the cloned version.
                par.put("formtypeuuid", "94e2426455f54beaa84c94d15bffcfd2");
                par.put("physicalstatus", "0");
                par.put("uploadfile", "1");
                par.put("operatorname", user.getName());
                par.put("INVOICESOURCE", "BLWYBILLBARCODE");

                // The version is cloned and given a new id, one attachment, the invoice bill's id
                // as business id, and the invoice barcode.
                DataVersionPO newversion = version.clone();
                newversion.setTabuuid(Convert.getUUID());
                newversion.setAttacount("1");
                newversion.setFormuuid("94e2426455f54beaa84c94d15bffcfd2");
                newversion.setBussid(Convert.toReadStr(par.get("tabuuid")));
                newversion.setBarcode(invoicebarcode);
                newversion.setTaskid("");
                dataVersionRepository.save(newversion);

                // The image is cloned, copied again with BeanUtils, and placed at index 1 under
                // the new version and barcode.
                DataImagePO newimage = image.clone();
                BeanUtils.copyProperties(image, newimage);
                newimage.setTabuuid(Convert.getUUID());
                newimage.setVersionuuid(newversion.getTabuuid());
                newimage.setBarcode(newversion.getBarcode());
                newimage.setImageindex(1);
                dataImageRepository.saveAndFlush(newimage);

                // The row's versionuuid is filled in only now that the cloned version exists.
                par.put("versionuuid", newversion.getTabuuid());

                baseNativeSqlRepository.executeSql(insertsql, par);

                PublicBarcodeDTO barinfo = new PublicBarcodeDTO();
                barinfo.setFormtypeuuid(newversion.getFormuuid());
                barinfo.setDatamonth(newversion.getDatamonth());
                barinfo.setDatayear(newversion.getDatayear());
                barinfo.setCreatetime(new Date());
                barinfo.setBarcode(newversion.getBarcode());
                barinfo.setTabuuid(Convert.getUUID());
                barinfo.setModulename(Convert.toReadStr(forminfo.get("module")));
                listbarcode.add(barinfo);

                PublicHistoryflowDTO history = new PublicHistoryflowDTO();
                history.setBarcode(newversion.getBarcode());
                history.setCompanycode(Convert.toReadStr(user.getUserBranch().getSfcode()));
                history.setCreatetime(new Date());
                history.setDatamonth(newversion.getDatamonth());
                history.setDatayear(newversion.getDatayear());
                history.setFormtypeuuid(Convert.toReadStr(newversion.getFormuuid()));
                history.setModulename(Convert.toReadStr(barinfo.getModulename()));
                history.setNodecode(PublicHistoryflowDTO.NodeCodes.Scan.getNodecode());
                history.setNodename(PublicHistoryflowDTO.NodeCodes.Scan.getNodename());
                history.setOperatoruser(user.getUsername());
                history.setOperatorname(user.getName());
                history.setRemark("单据采集");
                history.setTabuuid(Convert.getUUID());
                listhistory.add(history);
            }
        }
    }

    /**
     * Validates the recognised invoices of one image, then stores them as all-tax and tax-add
     * records, image links, line rows and row regions. A summary of each is appended to
     * syninvoice.invoicelist.
     */
    private void saveInvoice(JSONArray invoices, String barcode, String datayear, String datamonth,
                             LoginVo user, String branchcode, DataImagePO imagemodel, JSONObject syninvoice,
                             String imagename) throws Exception {
        // Summaries are appended to an existing invoicelist, so several images of one scan
        // accumulate in the same array.
        JSONArray synallinvoice =
                syninvoice.getJSONArray("invoicelist") == null ? new JSONArray() : syninvoice
                        .getJSONArray("invoicelist");
        if (invoices != null && invoices.size() > 0) {
            List<DataAllTaxaddPO> listalladd = new ArrayList<DataAllTaxaddPO>();
            List<DataTaxaddPO> listadd = new ArrayList<DataTaxaddPO>();
            List<DataImagetoinvoicePO> imagetoinvoice = new ArrayList<DataImagetoinvoicePO>();
            List<DataTaxaddrowsPO> listrowadd = new ArrayList<DataTaxaddrowsPO>();
            List<DataArearowPO> listrowareaadd = new ArrayList<DataArearowPO>();
            String msg = "";
            for (int i = 0; i < invoices.size(); i++) {
                JSONObject invoice = invoices.getJSONObject(i);
                if (invoice.containsKey("oldinvoiceid")
                        && !"".equals(invoice.getString("oldinvoiceid"))) {
                }
                // Invoices without areas, or of an unlisted type, are skipped without error.
                if (!invoice.containsKey("areas")) {
                    continue;
                }
                String type = Convert.toReadStr(invoice.getString("type"));
                if ("01".equals(type)) {
                } else if ("04".equals(type)) {

                } else if ("10".equals(type)) {
                } else if ("1".equals(type)) {
                } else if ("2".equals(type)) {
                } else if ("3".equals(type)) {
                } else if ("11".equals(type)) {
                } else if ("08".equals(type)) {
                } else if ("25".equals(type)) {
                } else if ("26".equals(type)) {
                } else if ("27".equals(type)) {
                } else if ("53".equals(type)) {
                } else {
                    continue;
                }
                // The first failing check stops the loop with a message naming the image. Nothing
                // from this image is then saved, and FRAME_WEBSCAN_00014 is thrown.
                DataTaxaddPO model = createAddInvoice(datayear, datamonth, invoice, user, branchcode, barcode, type);
                if ("".equals(Convert.toReadJSONStr(model.getInvoicecode()))) {
                    msg = imagename + "图像发票代码不能为空!";
                    break;
                } else if ("".equals(Convert.toReadJSONStr(model.getInvoicenum()))) {
                    msg = imagename + "图像发票号码不能为空!";
                    break;
                } else if ("".equals(Convert.toReadJSONStr(model.getInvoicedate()))) {
                    msg = imagename + "图像开票日期不能为空!";
                    break;
                } else {
                    // The date must parse as yyyy-MM-dd.
                    Date d = Convert.parseDate(model.getInvoicedate(), "yyyy-MM-dd");
                    if (d == null) {
                        msg = imagename + "图像日期格式错误!" + model.getInvoicedate();
                        break;
                    }
                }
                // Types 01, 1 and 53 need no check code but need an amount; the others need a
                // check code of at least 6 characters.
                if ("01".equals(type) || "1".equals(type)||"53".equals(type)) {
                    // 01,1,53不判断校验码
                } else {
                    if ("".equals(Convert.toReadJSONStr(model.getCheckcode())) || Convert.toReadJSONStr(model.getCheckcode()).length() < 6) {
                        msg = imagename + "图像发票校验码不能为空!";
                        break;
                    }
                }

                if ("01".equals(type) || "1".equals(type)||"53".equals(type)) {
                    if ("".equals(Convert.toReadJSONStr(model.getAmount()))) {
                        msg = imagename + "图像不含税金额不能为空!";
                        break;
                    }
                }
                // The all-tax copy shares the tax-add record's tabuuid.
                DataAllTaxaddPO allinvoice = getInvoice(model);
                allinvoice.setStatus("1");
                allinvoice.setInvoicedateyear(getDateYear(model.getInvoicedate()));
                listalladd.add(allinvoice);

                DataImagetoinvoicePO toinvoice = new DataImagetoinvoicePO();
                toinvoice.setTabuuid(UUID.randomUUID().toString());
                toinvoice.setDatamonth(datamonth);
                toinvoice.setDatayear(datayear);
                // showindex is the 1-based position in the invoices array, counting skipped
                // entries: if the second entry is skipped, the third still gets 3.
                toinvoice.setShowindex(i + 1);
                toinvoice.setInvoiceuuid(model.getTabuuid());
                toinvoice.setInvoiceamount(model.getAmount());
                toinvoice.setImageuuid(imagemodel.getTabuuid());
                toinvoice.setInvoicetags(model.getInvoicetype());
                // invoicemonth receives the first four characters of the invoice date.
                toinvoice.setInvoicemonth(getDateYear(model.getInvoicedate()));
                listadd.add(model);
                imagetoinvoice.add(toinvoice);

                if (invoice.containsKey("items") && invoice.getJSONArray("items") != null
                        && invoice.getJSONArray("items").size() > 0) {
                    JSONArray rows = invoice.getJSONArray("items");
                    for (int j = 0; j < rows.size(); j++) {
                        JSONObject a = rows.getJSONObject(j);
                        String rownum = a.getString("rownum");
                        Map<String, DataArearowPO> rowarea = new HashMap<String, DataArearowPO>();
                        // Row regions are keyed by area key; keys "11" to "18" fill hwmc, ggxh,
                        // dw, sl, dj, je, tax and se in that order.
                        JSONObject rowareas = a.getJSONObject("areas");
                        if (rowareas != null) {
                            for (String areakey : rowareas.keySet()) {
                                JSONObject ar = rowareas.getJSONObject(areakey);
                                if (ar == null) {
                                    continue;
                                }
                                DataArearowPO area = new DataArearowPO();
                                area.setTabuuid(UUID.randomUUID().toString());
                                area.setDatayear(datayear);
                                area.setDatamonth(datamonth);
                                area.setAreaname(Convert.toReadStr(ar.getString("name")));
                                area.setAreakey(areakey);
                                area.setInputvalue(Convert.toReadStr(ar.getString("result")));
                                rowarea.put(areakey, area);
                            }
                        }
                        DataTaxaddrowsPO row = new DataTaxaddrowsPO();
                        row.setTabuuid(UUID.randomUUID().toString());
                        row.setRowno(rownum);
                        row.setDatamonth(datamonth);
                        row.setDatayear(datayear);
                        row.setHwmc(Convert.toReadStr(getAreaRowVal("11", rowarea)));
                        row.setGgxh(Convert.toReadStr(getAreaRowVal("12", rowarea)));
                        row.setDw(Convert.toReadStr(getAreaRowVal("13", rowarea)));
                        row.setSl(Convert.toReadStr(getAreaRowVal("14", rowarea)));
                        row.setDj(Convert.toReadStr(getAreaRowVal("15", rowarea)));
                        row.setJe(Convert.toReadStr(getAreaRowVal("16", rowarea)));
                        row.setTax(Convert.toReadStr(getAreaRowVal("17", rowarea)));
                        row.setSe(Convert.toReadStr(getAreaRowVal("18", rowarea)));
                        row.setInvoiceuuid(model.getTabuuid());
                        listrowadd.add(row);

                        for (String key : rowarea.keySet()) {
                            DataArearowPO mm = rowarea.get(key);
                            // Each region is linked to its row's new tabuuid before saving.
                            mm.setAddarearowuuid(row.getTabuuid());
                            listrowareaadd.add(mm);
                        }
                    }
                }

                JSONObject invoicemodel = new JSONObject();
                invoicemodel.put("invoicecode", model.getInvoicecode());
                invoicemodel.put("invoicenum", model.getInvoicenum());
                invoicemodel.put("invoicedate", model.getInvoicedate());
                invoicemodel.put("amount", model.getAmount());
                invoicemodel.put("tax", model.getTax());
                invoicemodel.put("totalamount", model.getTotalamount());
                invoicemodel.put("checkcode", model.getCheckcode());
                invoicemodel.put("gfsbh", model.getGfsbh());
                invoicemodel.put("xfsbh", model.getXfsbh());
                invoicemodel.put("checkstatus", model.getCheckstatus());
                invoicemodel.put("checkmsg", model.getCheckmsg());
                invoicemodel.put("invoicetype", Convert.toReadStr(model.getInvoicetype()));
                invoicemodel.put("xfmc", Convert.toReadStr(model.getXfmc()));
                invoicemodel.put("gfmc", Convert.toReadStr(model.getGfmc()));
                invoicemodel.put("vendorcode", "");
                invoicemodel.put("remark", Convert.toReadStr(model.getRemark()));
                invoicemodel.put("savetoken", Convert.toReadStr(model.getSavetoken()));
                synallinvoice.add(invoicemodel);
            }
            // Saves happen only when no check failed, in the order all-tax, tax-add, links, rows,
            // then row regions.
            if ("".equals(msg)) {
                if (listalladd != null && listalladd.size() > 0) {
                    for (DataAllTaxaddPO allinvoice : listalladd) {
                        dataAllTaxAddRepository.saveAndFlush(allinvoice);
                    }
                }
                if (listadd != null && listadd.size() > 0) {
                    for (DataTaxaddPO add : listadd) {
                        dataTaxAddRepository.saveAndFlush(add);
                    }
                }
                if (imagetoinvoice != null && imagetoinvoice.size() > 0) {
                    for (DataImagetoinvoicePO toinvoice : imagetoinvoice) {
                        rataImageToInvoiceRepository.saveAndFlush(toinvoice);
                    }
                }
                if (listrowadd != null && listrowadd.size() > 0) {
                    for (DataTaxaddrowsPO rowadd : listrowadd) {
                        dataTaxAddRowRepository.saveAndFlush(rowadd);
                    }

                    if (listrowareaadd != null && listrowareaadd.size() > 0) {
                        for (DataArearowPO rowaddarea : listrowareaadd) {
                            dataAreaRowRepository.saveAndFlush(rowaddarea);
                        }
                    }
                }
            } else {
                BizOutput biz = new BizOutput();
                biz.setErrorCode("FRAME_WEBSCAN_00014", msg);
                throw new BussException(biz);
            }
        }
        // invoicelist is written back even when this image had no invoices.
        syninvoice.put("invoicelist", synallinvoice);
    }

    /**
     * Builds a tax-add record from the recognition areas: area "1" gives the code, "2" the number,
     * "3" the date, "19" the check code, "7", "8" and "9" the amounts. Verified data then overlays
     * these when the invoice carries a check result.
     */
    private DataTaxaddPO createAddInvoice(String datayear, String datamonth, JSONObject invoice, LoginVo user, String branchcode, String barcode, String type) throws Exception {
        JSONObject areas = invoice.getJSONObject("areas");
        DataTaxaddPO model = new DataTaxaddPO();
        model.setTabuuid(UUID.randomUUID().toString());
        model.setDatayear(datayear);
        model.setDatamonth(datamonth);
        model.setInvoicecode(getAreaVal("1", areas));
        model.setInvoicenum(getAreaVal("2", areas));
        model.setInvoicedate(getAreaVal("3", areas));
        model.setCheckcode(getAreaVal("19", areas));
        model.setMachinecode(getAreaVal("0", areas));
        model.setGfmc(getAreaVal("4", areas));
        model.setGfsbh(getAreaVal("5", areas));
        model.setGfdzdh(getAreaVal("23", areas));
        model.setGfkhh(getAreaVal("24", areas));
        model.setXfmc(getAreaVal("22", areas));
        model.setXfsbh(getAreaVal("10", areas));
        model.setXfdzdh(getAreaVal("26", areas));
        model.setXfkhh(getAreaVal("27", areas));
        model.setRemark("");
        model.setAmount(getAreaVal("7", areas));
        model.setTax(getAreaVal("8", areas));
        model.setTotalamount(getAreaVal("9", areas));
        model.setCheckstatus("1");
        model.setCheckmsg("");
        model.setOperatoruser(user.getUsername());
        model.setBranchcode(branchcode);
        model.setInvoicedateyear(getDateYear(model.getInvoicedate()));
        model.setBarcode(barcode);
        model.setImgleft(Convert.toReadStr(invoice.getString("left")));
        model.setImgtop(Convert.toReadStr(invoice.getString("top")));
        model.setImgright(Convert.toReadStr(invoice.getString("right")));
        model.setImgbottom(Convert.toReadStr(invoice.getString("bottom")));
        model.setForm(Convert.toReadStr(invoice.getString("form")));
        // type 53 forms keep these values in their own areas
        if ("53".equals(type)) {
            model.setInvoicecode(getAreaVal("530", areas));
            model.setInvoicenum(getAreaVal("531", areas));
            model.setInvoicedate(getAreaVal("534", areas));
            model.setAmount(getAreaVal("535", areas));
        }
        String mtype = type;
        // Types "1" and "2" are stored as "01" and "04"; other types keep their code.
        if ("1".equals(type)){
            mtype = "01";
        } else if ("2".equals(type)) {
            mtype = "04";
        }
        model.setInvoicetype(mtype);
        // A check result with non-empty data overrides each field whose verified value is
        // non-empty, sets check status "2" and recomputes the date year. A result without data
        // sets status "3" and stores its error code and message.
        if (invoice.containsKey("res")) {
            JSONObject checkres = invoice.getJSONObject("res");
            if (checkres.containsKey("data") && !"".equals(Convert.toReadStr(checkres.getString("data")))) {
                JSONObject checkdata = checkres.getJSONObject("data");
                if (checkdata != null && checkdata.size() > 0) {
                    if (!"".equals(Convert.toReadStr(checkdata.getString("fpdm")))) {
                        model.setInvoicecode(Convert.toReadStr(checkdata.getString("fpdm")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("fphm")))) {
                        model.setInvoicenum(Convert.toReadStr(checkdata.getString("fphm")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("fplx")))) {
                        String invoicetype = Convert.toReadStr(checkdata.getString("fplx"));
                        if ("1".equals(invoicetype)){
                            invoicetype = "01";
                        } else if ("2".equals(invoicetype)) {
                            invoicetype = "04";
                        }
                        model.setInvoicetype(invoicetype);
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("kprq")))) {
                        model.setInvoicedate(Convert.toReadStr(checkdata.getString("kprq")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("jym")))) {
                        model.setCheckcode(Convert.toReadStr(checkdata.getString("jym")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("jqbm")))) {
                        model.setMachinecode(Convert.toReadStr(checkdata.getString("jqbm")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("gfmc")))) {
                        model.setGfmc(Convert.toReadStr(checkdata.getString("gfmc")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("gfsh")))) {
                        model.setGfsbh(Convert.toReadStr(checkdata.getString("gfsh")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("gfdzdh")))) {
                        model.setGfdzdh(Convert.toReadStr(checkdata.getString("gfdzdh")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("gfyhzh")))) {
                        model.setGfkhh(Convert.toReadStr(checkdata.getString("gfyhzh")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("xfsh")))) {
                        model.setXfsbh(Convert.toReadStr(checkdata.getString("xfsh")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("xfmc")))) {
                        model.setXfmc(Convert.toReadStr(checkdata.getString("xfmc")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("xfdzdh")))) {
                        model.setXfdzdh(Convert.toReadStr(checkdata.getString("xfdzdh")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("xfyhzh")))) {
                        model.setXfkhh(Convert.toReadStr(checkdata.getString("xfyhzh")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("bz")))) {
                        model.setRemark(Convert.toReadStr(checkdata.getString("bz")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("se")))) {
                        model.setTax(Convert.toReadStr(checkdata.getString("se")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("je")))) {
                        model.setAmount(Convert.toReadStr(checkdata.getString("je")));
                    }
                    if (!"".equals(Convert.toReadStr(checkdata.getString("jshj")))) {
                        model.setTotalamount(Convert.toReadStr(checkdata.getString("jshj")));
                    }
                    // A zfbz of "Y" sets the fixed check message shown.
                    if (!"".equals(Convert.toReadStr(checkdata.getString("zfbz")))) {
                        String zf = Convert.toReadStr(checkdata.getString("zfbz"));
                        if ("Y".equals(zf))
                            model.setCheckmsg("作废");
                    }
                    model.setCheckstatus("2");
                    if (!"".equals(Convert.toReadStr(model.getInvoicedate()))) {
                        // The date year becomes the first four characters of the verified date.
                        model.setInvoicedateyear(Convert.toReadStr(model.getInvoicedate()).substring(0, 4));
                    }
                    model.setSavetoken(Convert.toReadStr(checkdata.getString("savetoken")));
                }
            } else {
                model.setCheckstatus("3");
                model.setCheckcode(Convert.toReadStr(checkres.getString("errorCode")));
                model.setCheckmsg(Convert.toReadStr(checkres.getString("errorMessage")));
            }
        }
        return model;
    }

    /**
     * Returns the result text of one recognition area, or an empty string when the areas object is
     * empty or lacks the key.
     */
    private String getAreaVal(String key, JSONObject invoicearea) throws Exception {
        String value = "";
        if (invoicearea != null && invoicearea.size() > 0) {
            JSONObject model = invoicearea.containsKey(key) ? invoicearea.getJSONObject(key) : new JSONObject();
            if (model != null)
                value = Convert.toReadStr(model.containsKey("result") ? model.getString("result") : "");
        }
        return value;
    }

    /**
     * Returns the recognised value of one row region, or an empty string when the map is empty or
     * lacks the key.
     */
    private String getAreaRowVal(String key, Map<String, DataArearowPO> invoicearea) throws Exception {
        String value = "";
        if (invoicearea != null && invoicearea.size() > 0) {
            DataArearowPO model = invoicearea.get(key);
            if (model != null)
                value = Convert.toReadStr(model.getInputvalue());
        }
        return value;
    }

    /**
     * Returns the first four characters of a value at least four characters long, otherwise empty;
     * a yyyy-MM-dd value gives yyyy.
     */
    private String getDateYear(String invoicedate) {
        String year = "";
        if (!"".equals(Convert.toReadStr(invoicedate)) && Convert.toReadStr(invoicedate).length() >= 4) {
            year = invoicedate.substring(0, 4);
        }
        return year;
    }

    /**
     * Returns the first seven characters with dashes removed, so yyyy-MM-dd gives yyyyMM; a value
     * shorter than seven gives empty.
     */
    private String getDateYearMonth(String invoicedate) {
        String year = "";
        if (!"".equals(Convert.toReadStr(invoicedate)) && Convert.toReadStr(invoicedate).length() >= 7) {
            year = invoicedate.substring(0, 7).replaceAll("-","");
        }
        return year;
    }

    /**
     * Returns the current year, or the one before it when currentYear is false, from the system
     * clock.
     */
    private String getYear(boolean currentYear) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        if (currentYear) {
            return sdf.format(new Date());
        }
        int year = Integer.parseInt(sdf.format(new Date()));
        return (year - 1) + "";
    }

    /**
     * Copies the tax-add fields onto an all-tax record, tabuuid included; saveInvoice sets status
     * and invoice year afterwards.
     */
    private DataAllTaxaddPO getInvoice(DataTaxaddPO model) {
        DataAllTaxaddPO remodel = new DataAllTaxaddPO();
        remodel.setAmount(model.getAmount());
        remodel.setBarcode(model.getBarcode());
        remodel.setBranchcode(model.getBranchcode());
        remodel.setCheckcode(model.getCheckcode());
        remodel.setCheckmsg(model.getCheckmsg());
        remodel.setCheckstatus(model.getCheckstatus());
        remodel.setDatamonth(model.getDatamonth());
        remodel.setDatayear(model.getDatayear());
        remodel.setForm(model.getForm());
        remodel.setGfdzdh(model.getGfdzdh());
        remodel.setGfkhh(model.getGfkhh());
        remodel.setGfmc(model.getGfmc());
        remodel.setGfsbh(model.getGfsbh());
        remodel.setInvoicecode(model.getInvoicecode());
        remodel.setInvoicedate(model.getInvoicedate());
        remodel.setInvoicenum(model.getInvoicenum());
        remodel.setMachinecode(model.getMachinecode());
        remodel.setOperatoruser(model.getOperatoruser());
        remodel.setRemark(model.getRemark());
        remodel.setTabuuid(model.getTabuuid());
        remodel.setTax(model.getTax());
        remodel.setTotalamount(model.getTotalamount());
        remodel.setXfdzdh(model.getXfdzdh());
        remodel.setXfkhh(model.getXfkhh());
        remodel.setXfmc(model.getXfmc());
        remodel.setXfsbh(model.getXfsbh());
        return remodel;
    }

    /**
     * Pages the child rows of one parent. The columns are the view's configured columns found in
     * cols, filtered by partition and PRIMARYUUID, and the paging result is copied onto the page
     * passed in.
     */
    public PageView findByPage(PageView<ChildViewParamDTO> page, JSONArray viewshowcols, Map<String, JSONObject> cols, JSONObject childform, String parentuuid, Map<String, Object> barinfo) throws Exception {
        StringBuffer sqlcols = new StringBuffer();
        for (int i = 0; i < viewshowcols.size(); i++) {
            JSONObject item = viewshowcols.getJSONObject(i);
            String coluuid = item.getString("coluuid");
            JSONObject colconfig = cols.get(coluuid);
            if (colconfig != null) {
                sqlcols.append("," + colconfig.getString("columnname"));
            }
        }
        String sql = ""; String sqlcount = "";
        sql = "select " + sqlcols.toString().substring(1) + " from " + childform.getString("tablename") + " where datamonth=:datamonth and datayear=:datayear and PRIMARYUUID = :parentuuid ";
        sqlcount = "select count(*) from " + childform.getString("tablename") + " where datamonth=:datamonth and datayear=:datayear and PRIMARYUUID = :parentuuid ";
        Map<String, Object> queryp = new HashMap<>();
        queryp.put("parentuuid", parentuuid);
        queryp.put("datamonth", Convert.toReadStr(barinfo.get("datamonth")));
        queryp.put("datayear", Convert.toReadStr(barinfo.get("datayear")));
        PageView pageView = null;
        // Count and data queries share the same parameters; current page and page size come from
        // the page passed in.
        pageView = baseNativeSqlRepository.getMapPageBySql(sql, sqlcount, queryp, page.getCurrPage(), page.getPageSize());
        page.setItems(pageView.getItems());
        page.setTotalPage(pageView.getTotalPage());
        page.setTotalNum(pageView.getTotalNum());
        return page;
    }

    /**
     * Reads the bill row by partition and barcode with every configured column. The query runs on
     * the siitarct connection, and the first row, or null, is returned.
     */
    public Map<String, Object> findBussData(JSONObject forminfo, JSONObject barinfo) throws Exception {
        StringBuffer sqlcols = new StringBuffer();
        JSONArray tablecolumn = forminfo.getJSONArray("tablecolumn");
        for (int i = 0; i < tablecolumn.size(); i++) {
            JSONObject item = tablecolumn.getJSONObject(i);
            sqlcols.append("," + item.getString("columnname"));
        }
        String sql = "select " + sqlcols.toString().substring(1) + " from " + forminfo.getString("tablename");
        if ("2".equals(forminfo.getString("partitionModel"))) {
            sql = sql + " where datamonth=:datamonth and datayear=:datayear ";
        } else {
            sql = sql + " where datayear=:datayear and datamonth=:datamonth";
        }
        sql = sql + " and barcode = :barcode";
        Map<String, Object> par = new HashMap<>();
        par.put("datayear", barinfo.getString("datayear"));
        par.put("datamonth", barinfo.getString("datamonth"));
        par.put("barcode", barinfo.getString("barcode"));
        List<Map<String, Object>> list = null;
        // called through the proxy so the @DataSource switch on querySqlMapToArct applies
        list = getProxy().querySqlMapToArct(sql, par);
        if (list != null && list.size() > 0)
            return list.get(0);
        return null;
    }

    @DataSource("siitarct")
    public List<Map<String, Object>> querySqlMapToArct(String sql, Map<String, Object> par) throws Exception {
        // Runs a query on the siitarct connection when invoked through getProxy().
        return baseNativeSqlRepository.querySqlMap(sql, par);
    }

    /**
     * Reads the child rows of a main row on the current connection. It uses the main form's
     * partitionModel for the WHERE order and the main row's DATAYEAR, DATAMONTH and TABUUID, and
     * returns null instead of an empty list.
     */
    public List<Map<String, Object>> findChildBussData(JSONObject forminfo, JSONObject mainforminfo, JSONObject maindata) throws Exception {
        StringBuffer sqlcols = new StringBuffer();
        JSONArray tablecolumn = forminfo.getJSONArray("childcols");
        for (int i = 0; i < tablecolumn.size(); i++) {
            JSONObject item = tablecolumn.getJSONObject(i);
            sqlcols.append("," + item.getString("columnname"));
        }
        String sql = "select " + sqlcols.toString().substring(1) + " from " + forminfo.getString("tablename");
        if ("2".equals(mainforminfo.getString("partitionModel"))) {
            sql = sql + " where datamonth=:datamonth and datayear=:datayear ";
        } else {
            sql = sql + " where datayear=:datayear and datamonth=:datamonth";
        }
        sql = sql + " and PRIMARYUUID = :primaryuuid";
        Map<String, Object> par = new HashMap<>();
        par.put("datayear", maindata.getString("DATAYEAR"));
        par.put("datamonth", maindata.getString("DATAMONTH"));
        par.put("primaryuuid", maindata.getString("TABUUID"));
        List<Map<String, Object>> list = baseNativeSqlRepository.querySqlMap(sql, par);
        if (list != null && list.size() > 0)
            return list;
        return null;
    }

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
        // Binds externally uploaded files to a bill. The row is found by partition and barcode, a
        // version is created or reused, files are added, replaced or hidden, and the row's
        // VERSIONUUID and IMAGECOUNT are updated. The returned data maps each new or updated
        // file's md5 to datamonth + "_" + tabuuid.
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
            // SCANSTATUS "5" refuses binding with FRAME_HTTPUPLOADFILE_004; no row at all gives
            // FRAME_HTTPUPLOADFILE_003.
            if (!"5".equals(SCANSTATUS)) {//无绑定信息
                //只有未绑定版本 才允许绑定
                boolean updatebuss = false;
                DataVersionPO version = null;
                int attrcount = 0;
                // An empty or "0" VERSIONUUID starts a new version, with a default creator and
                // name when params lack them. attacount is recomputed at the end from attrcount,
                // which starts at 0 here.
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
                    // An existing version continues counting from its stored attacount.
                    version = dataVersionRepository.findVersionByUuid(Convert.toReadStr(bussdata.get("VERSIONUUID")), barinfo.getString("datayear"), barinfo.getString("datamonth"));
                    attrcount = Convert.toInteger(version.getAttacount());
                }
                for (int i = 0; i < files.size(); i++) {
                    JSONObject fileitem = files.getJSONObject(i);
                    String fileuuid = Convert.toReadStr(fileitem.getString("fileuuid"));
                    // optype "1" hides the image with this fileuuid by setting status "0" and
                    // lowers the count; a fileuuid that is not found changes nothing.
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
                        // A known fileuuid updates that image in place without changing the count;
                        // otherwise a new image is added below.
                        if (!"".equals(fileuuid)) {
                            //更新文件
                            List<DataImagePO> listiamge = dataImageRepository.findImageByVersionuuid(version.getDatayear(), version.getDatamonth(), version.getTabuuid(), fileuuid);
                            if (listiamge != null && listiamge.size() > 0) {
                                image = listiamge.get(0);
                                // The request-level savepath and oldsavepath replace the file's
                                // own imagesavepath when either is non-blank.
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
                            // New images take the running count as their index, so a version with
                            // attacount 3 gives its next file index 4; a first page gets index 0
                            // instead.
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
                // The version is saved on the current connection only; the bill row is updated on
                // both connections.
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
                getProxy().saveOrUpdateBussDataToArct(updatesql, par);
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

	/**
	 * Applies a sync of a bill's images. The first sync creates a version holding every listed
	 * file; a later sync with syntype "1" replaces the files of the same datasource; any other
	 * syntype adds, updates or removes files one by one. Then the bill row, OCR data and scan
	 * status are updated.
	 */
	public void updateBussImagelist(JSONObject param, JSONObject forminfo, JSONObject barinfo,
			Map<String, Object> bussdata) throws Exception {
		BizOutput biz = new BizOutput();
		String syntype = param.getString("syntype");
		JSONArray attrlist = param.getJSONArray("list");
		JSONArray attachmentids = new JSONArray();
		if (attrlist != null && attrlist.size() > 0) {
			// A list made only of first pages is treated as a partial update, whatever syntype
			// says.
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
		// Covers of the current version that this request does not delete (optype "1" on the same
		// fileuuid) are kept in oldfirst as clones; covers without a fileuuid are kept too.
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
		// On first binding, the new version numbers files 1 to n in list order, and first pages
		// get index 0.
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
				// A non-blank upsavepath replaces savepath; otherwise savepath and oldsavepath are
				// taken from the item.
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
				// filetype is "URL" for URL paths; otherwise it is the file name's extension, or
				// the savepath's when the name has no dot after its first character. "a.pdf" gives
				// "PDF".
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
				// Invoice types from each invoiceinfo entry's nested invoicetype are joined with
				// commas. When any is present, the image gets a new ocruuid and an entry is queued
				// for saveImageOcrInfo.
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

			// The new version is saved on the current connection; the bill row is updated for
			// every branch further down.
			dataVersionRepository.saveAndFlush(version);
		} else { // 更新绑定数据
			if ("1".equals(syntype)) {// 全量更新元素

				// Full update: images whose systemsource equals this request's datasource are
				// deleted and their OCR links queued for removal. Other images stay, and new files
				// are appended after the highest index of the version.
				int imagecount = 0;
				version = dataVersionRepository.findVersionByUuid(oldversion, barinfo.getString("datayear"),
						barinfo.getString("datamonth"));
				imagecount = Integer.parseInt(version.getAttacount());
				List<DataImagePO> listimage = dataImageRepository.findImageByVersionuuid(barinfo.getString("datayear"),
						barinfo.getString("datamonth"), oldversion);
				if (listimage == null) {
					listimage = new ArrayList<DataImagePO>();
				}
				// The count restarts from the stored image list, and each deleted image lowers it.
				imagecount = listimage.size();
				// Example: 5 stored images with highest index 5, 2 of them from this datasource,
				// plus 3 new files, give new indexes 6, 7 and 8 and an attacount of 3 + 3 = 6.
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
				version.setAttacount(Integer.toString(imagecount + attrlist.size())); // 设置数量
				version.setScantime(new Date());
				dataVersionRepository.saveAndFlush(version);
			} else { // 半量更新影像
				// Partial update: each item is matched to a stored image by fileuuid. optype "1"
				// deletes the match; other optypes update it, or add a new image when there is no
				// match.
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
					// An empty fileuuid matches nothing, so such an item is added as a new image.
					DataImagePO m = getImageByUuid(listimage, fileuuid);
					if ("1".equals(optype)) {// 删除操作
						if (m != null) {

							// Deleting an image that has OCR data queues an optype "1" entry,
							// carrying the item's invoiceinfo when it has one.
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
							// For an updated image, invoice types give an optype "0" entry that
							// keeps an existing ocruuid. An item whose invoiceinfo is absent or
							// empty queues removal of the image's OCR link and clears it.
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

							// New images are placed after the version's highest index plus the
							// item's position: with highest index 4, the item at position 2 gets
							// 7.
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
								// A new first page sets isfengmian, which later deletes the
								// earlier covers collected in oldfirst; updated images do not set
								// it.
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
				// Old covers are deleted and uncounted only when this request added a new first
				// page.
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
		// synscanstatus from timerftpconfig defaults to "1". Only the EKP datasource with
		// synscanstatus other than "1" leaves SCANSTATUS unchanged; other syncs set it to "2".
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
		getProxy().saveOrUpdateBussDataToArct(updatesql, par);

		// OCR changes are sent after the database writes, and a failure throws BussException.
		if (invoicelist != null && invoicelist.size() > 0) {
			// 保存发票识别信息
			BizOutput savebiz = siitAppClient.saveImageOcrInfo(invoicelist);
			if (!savebiz.isStatus()) {
				throw new BussException(savebiz);
			}

		}

		// The scan status is sent only when synscanstatus is "1". A failed response is thrown, and
		// a null one throws FRAME_SYNFILE_005.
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

    /**
     * 保存智能匹配的数据
     */
    public void saveScanMatch(JSONObject param,JSONObject forminfo,JSONObject barinfo,Map<String,Object>bussdata) throws Exception {
        // Replaces the matching images recorded for a barcode. The old match rows for the month
        // and barcode are deleted, each listed file is saved under one new version id, and
        // recognised invoice types are sent to saveMatchImageOcrInfo.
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
            // The operator is a fixed account rather than the current user. Indexes follow list
            // order from 1, and first pages get 0.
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
                    // Any non-empty text after the last dot is taken as the file type.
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
            // A failed OCR save throws after the match rows are already stored.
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
        // Returns the first image whose fileuuid equals uuid. An empty uuid, or images without a
        // fileuuid, give no match and null.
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
        // Saves a second scan picked from an image pool for a bill whose SCANSTATUS is "1" or "3".
        // A new version and its images are stored on the current connection, the bill row is
        // updated, the scan task is removed, and the status and a Scan history are sent. Other
        // statuses return FRAME_SUBBILL_003.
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
            // An empty remark is replaced by a fixed remark text.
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
                    // Without a showname, the name is the last path segment of savepath, so
                    // "dir/a.jpg" gives "a.jpg".
                    String file = imagemodel.getSavepath();
                    filename = file.substring(file.lastIndexOf("/") + 1, file.length());
                }
                imagemodel.setFilename(filename);
                // filetype is the upper-cased text after the last dot of the name.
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
                // SCANSTATUS "1" gives every image uploadop "2". Status "3" takes op from the
                // entry and is then corrected by the md5 comparison below.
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
                // Invoice types of the item are joined with commas. When any is present, the image
                // keeps imagekey as its ocruuid and the invoices go into ocrinvoicelist of the
                // notification.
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
                    // For a rescan, the current version's images are read again for each entry. An
                    // md5 found there gives uploadop "2" and none found gives "1"; an empty
                    // version leaves the earlier value.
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
            // attacount counts every entry of this scan.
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
            // A failed notification is logged and thrown.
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
            // The history goes through saveHistory, and a failure is only logged.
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
        // Runs the print query configured under printkey. beforesql, sqlwhere and aftersql are
        // concatenated and bound with the TABUUID and PartitionValue lists. The status is true
        // even when nothing is configured, in which case there is no data.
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
	
	/**
	 * Builds print data per bill id from a print configuration. The main query row is mapped to
	 * display values, and the first book table and every child table are queried by primaryUuid.
	 * details holds one entry per id, and the configuration's layout fields are copied alongside.
	 */
	public JSONObject queryJsonConfig(JSONObject jsonObject,DataPrint param) throws Exception {	
		JSONObject returnJson = new JSONObject();
		if(!Convert.isNullOrEmpty(jsonObject) && jsonObject.containsKey("querysql")) {
			JSONObject querySql = jsonObject.getJSONObject("querysql");
			JSONObject tableSql = querySql.getJSONObject(Convert.toReadStr(jsonObject.get("printkey")));
			if(!Convert.isNullOrEmpty(tableSql)) {
				String beforesql = tableSql.getString("beforesql");
				String sqlwhere = tableSql.getString("sqlwhere");
				String aftersql = tableSql.getString("aftersql");
				StringBuffer sql = new StringBuffer();
				sql.append(beforesql+sqlwhere+aftersql);
				System.out.println("拼接的sql："+sql.toString());
				JSONArray batctArray = new JSONArray();
				if(param.getUuids() != null && param.getUuids().size()>0) {
					int s=0;
					for(String uuid:param.getUuids()) {
						JSONObject batchJson = new JSONObject();
						Map<String,String> map = new HashMap<String,String>();
						map.put("TABUUID", uuid);
						if(param.getPartitionValue() !=null && param.getPartitionValue().size()>0) {
							// Partition values pair with ids by position, so the second id uses
							// the second partition value.
							map.put("PartitionValue", param.getPartitionValue().get(s));
						}
						s++;
						JSONArray colArray = jsonObject.getJSONObject("datalist").getJSONArray("collist");
						JSONArray headColArray = jsonObject.getJSONObject("datalist").getJSONArray("headcollist");
						// The main query runs only when the configuration lists columns or header
						// columns.
						if(colArray.size() > 0 || headColArray.size() > 0) {
							List<Map<String,Object>> bussList = baseNativeSqlRepository.querySqlMap(sql.toString(), (Map<String, Object>) (Map) map);
							if(bussList != null && bussList.size() >0) {
								//主表
								Map<String, Object> bussInfo = bussList.get(0);
								JSONArray newJsonArray = new JSONArray();
								// tabletype "2" rewrites coded values in the row itself, and the
								// row is returned as maincols.
								if("2".equals(jsonObject.get("tabletype"))) {//单表
									if(colArray != null && colArray.size() > 0) {
										for(int j=0;j<colArray.size();j++) {
											JSONObject colJson = colArray.getJSONObject(j);
											if(bussInfo.containsKey(colJson.get("datacol"))) {
												if(colJson.containsKey("valshowname")) {
													JSONArray valArray = colJson.getJSONArray("valshowname");
													if(valArray !=null && valArray.size() >0) {
														String val=Convert.toReadStr(bussInfo.get(colJson.get("datacol")));
														for(int x=0;x<valArray.size();x++) {
															JSONObject valJson = valArray.getJSONObject(x);
															// A value equal to an entry's val is replaced by
															// that entry's name.sourcekey; if several entries
															// match, the last one wins.
															if(val.equals(valJson.get("val"))) {
																bussInfo.put(colJson.getString("datacol"),valJson.getJSONObject("name").get("sourcekey")); 
															}
														}
														
													}
												}else {
													bussInfo.put(colJson.getString("datacol"), bussInfo.get(colJson.get("datacol")));
												}
											}
										}
										batchJson.put("showcols", colArray);//主表头行显示
									}
									if(headColArray != null && headColArray.size() > 0) {
										for(int j=0;j<headColArray.size();j++) {
											JSONObject colJson = headColArray.getJSONObject(j);
											if(bussInfo.containsKey(colJson.get("datacol"))) {
												if(colJson.containsKey("valshowname")) {
													JSONArray valArray = colJson.getJSONArray("valshowname");
													if(valArray !=null && valArray.size() >0) {
														String val=Convert.toReadStr(bussInfo.get(colJson.get("datacol")));
														for(int x=0;x<valArray.size();x++) {
															JSONObject valJson = valArray.getJSONObject(x);
															if(val.equals(valJson.get("val"))) {
																bussInfo.put(colJson.getString("datacol"),valJson.getJSONObject("name").get("sourcekey")); 
															}
														}
														
													}
												}else {
													bussInfo.put(colJson.getString("datacol"), bussInfo.get(colJson.get("datacol")));
												}
											}
										}
										batchJson.put("showheadcols", headColArray);//主表表头显示内容
									}
									
									newJsonArray.add(bussInfo);
								}else if("1".equals(jsonObject.get("tabletype"))) {//多表
									// tabletype "1" returns column descriptors instead, starting
									// with TAB_UUID, PARTITION_VALUE and PRINT_BARCODE when the
									// row has them.
									if(bussInfo.containsKey("TAB_UUID")) {
										JSONObject newColJson = new JSONObject();
										newColJson.put("isenter", "0");
										newColJson.put("datakey", "FORMTYPE_PUBLIC_TABUUID");
										newColJson.put("datacol", "TAB_UUID");
										newColJson.put("ChineseName", "主键");
										newColJson.put("sourcekey", "FORMTYPE_PUBLIC_TABUUID");
										newColJson.put("val",Convert.toReadStr(bussInfo.get("TAB_UUID")));
										newJsonArray.add(newColJson);
									}
									if(bussInfo.containsKey("PARTITION_VALUE")) {
										JSONObject newColJson = new JSONObject();
										newColJson.put("isenter", "0");
										newColJson.put("datakey", "FORMTYPE_PUBLIC_PARTITIONVALUE");
										newColJson.put("datacol", "PARTITION_VALUE");
										newColJson.put("ChineseName", "分区字段");
										newColJson.put("sourcekey", "FORMTYPE_PUBLIC_PARTITIONVALUE");
										newColJson.put("val",Convert.toReadStr(bussInfo.get("PARTITION_VALUE")));
										newJsonArray.add(newColJson);
									}
									if(bussInfo.containsKey("PRINT_BARCODE")) {
										JSONObject newColJson = new JSONObject();
										newColJson.put("isenter", "0");
										newColJson.put("datakey", "FORMTYPE_PUBLIC_PRINTBARCODE");
										newColJson.put("datacol", "PRINT_BARCODE");
										newColJson.put("ChineseName", "条码号");
										newColJson.put("sourcekey", "FORMTYPE_PUBLIC_PRINTBARCODE");
										newColJson.put("val",Convert.toReadStr(bussInfo.get("PRINT_BARCODE")));
										newJsonArray.add(newColJson);
									}
									if(colArray != null && colArray.size() > 0) {
										for(int j=0;j<colArray.size();j++) {
											JSONObject colJson = colArray.getJSONObject(j);
											if(bussInfo.containsKey(colJson.get("datacol"))) {
												System.out.print("colJson:"+colJson+" ");
												JSONObject newColJson = new JSONObject();
												newColJson.put("isenter", colJson.get("isenter"));
												newColJson.put("datakey", colJson.get("datakey"));
												newColJson.put("datacol", colJson.get("datacol"));
												JSONObject colName = colJson.getJSONObject("colname");
												newColJson.put("ChineseName", colName.get("val"));
												newColJson.put("sourcekey", colName.get("sourcekey"));
												if(colJson.containsKey("valshowname")) {
													JSONArray valArray = colJson.getJSONArray("valshowname");
													if(valArray !=null && valArray.size() >0) {
														String val=Convert.toReadStr(bussInfo.get(colJson.get("datacol")));
														for(int x=0;x<valArray.size();x++) {
															JSONObject valJson = valArray.getJSONObject(x);
															if(val.equals(valJson.get("val"))) {
																newColJson.put("val",valJson.getJSONObject("name").get("sourcekey")); 
															}
														}
													}
												}else {
													newColJson.put("val",bussInfo.get(colJson.get("datacol")));
												}
												newJsonArray.add(newColJson);
												
											}
										}
									}
								}
								batchJson.put("maincols", newJsonArray);//所有字段及值
								// barcode comes from the row's PRINTBARCODECOL column.
								batchJson.put("barcode", bussInfo.get("PRINTBARCODECOL"));//条码号
							}
						}
						//卷表单
						if(jsonObject.containsKey("booklist")) {
							// Only the first book table is queried.
							JSONArray bookArray = jsonObject.getJSONObject("booklist").getJSONArray("booktablelist");
							if(bookArray != null && bookArray.size() > 0) {
								JSONObject childJson = bookArray.getJSONObject(0);
								JSONObject newChildJson = new JSONObject();
								JSONObject childTableSql = childJson.getJSONObject(Convert.toReadStr(childJson.get("booktable")));
								String childBeforesql = childTableSql.getString("beforesql");
								String childSqlwhere = childTableSql.getString("sqlwhere");
								String childAftersql = childTableSql.getString("aftersql");
								StringBuffer childSql = new StringBuffer();
								childSql.append(childBeforesql+childSqlwhere+childAftersql);
								System.out.println("卷表单查询sql："+childSql.toString());
								// The parameter map is cleared and reused, with primaryUuid set to
								// the current id.
								map.clear();
								map.put("primaryUuid", uuid);
								List<Map<String,Object>> childBussList = baseNativeSqlRepository.querySqlMap(childSql.toString(), (Map<String, Object>) (Map) map);
								newChildJson.put("booksourcekey", childJson.get("booksourcekey"));
								newChildJson.put("booktable", childJson.get("booktable"));
								newChildJson.put("bookfromname", childJson.get("bookfromname"));
								newChildJson.put("bookcollist",childBussList ); //卷表单查询到的内容
								newChildJson.put("bookcols", childJson.getJSONObject("bookcolumn").getJSONArray("bookcollist"));//字段名称
								
								batchJson.put("bookInfo", newChildJson);//卷表单
							}
						}
						
						//子表
						JSONArray childJsonArray = new JSONArray();
						if(jsonObject.containsKey("childlist")) {
							JSONArray childArray = jsonObject.getJSONObject("childlist").getJSONArray("childtablelist");
							if(childArray != null && childArray.size() > 0) {
								JSONArray _childJsonArray = new JSONArray();
								for(int i=0;i<childArray.size();i++) {
									JSONObject childJson = childArray.getJSONObject(i);
									JSONObject newChildJson = new JSONObject();
									JSONObject childTableSql = childJson.getJSONObject(Convert.toReadStr(childJson.get("childtable")));
									String childBeforesql = childTableSql.getString("beforesql");
									String childSqlwhere = childTableSql.getString("sqlwhere");
									String childAftersql = childTableSql.getString("aftersql");
									StringBuffer childSql = new StringBuffer();
									childSql.append(childBeforesql+childSqlwhere+childAftersql);
									System.out.println("子表单查询sql："+childSql.toString());
									map.clear();
									map.put("primaryUuid", uuid);
									List<Map<String,Object>> childBussList = baseNativeSqlRepository.querySqlMap(childSql.toString(), (Map<String, Object>) (Map) map);
									
									newChildJson.put("childsourcekey", childJson.get("childsourcekey"));
									newChildJson.put("childtable", childJson.get("childtable"));
									newChildJson.put("childfromname", childJson.get("childfromname"));
									newChildJson.put("childcollist",childBussList ); //子表查询到的内容
									newChildJson.put("childcolnamelist", childJson.getJSONObject("childcolumn").getJSONArray("childcollist"));//字段名称
									
									_childJsonArray.add(newChildJson);
								}
								childJsonArray = _childJsonArray;
							}
						}
						
						batchJson.put("childform", childJsonArray);//所有子表对象
						batchJson.put("linkform", new JSONArray());//所有链接对象
						
						batctArray.add(batchJson);
					}
				}
				returnJson.put("details", batctArray);
			}
			// Layout fields are copied whenever querysql exists; details is set only when printkey
			// names a query.
			returnJson.put("module", jsonObject.get("module"));//模块主键
			returnJson.put("printkey", jsonObject.get("printkey"));//业务表单sourcekey
			returnJson.put("inputviewsourcekey", jsonObject.get("inputviewsourcekey"));//表单图形表现方式sourcekey
			returnJson.put("defaultquery", jsonObject.get("defaultquery"));//默认查询条件
			returnJson.put("version", jsonObject.get("version"));//表单版本sourcekey
			returnJson.put("barcodetype", jsonObject.get("barcodetype"));//条码类型
			returnJson.put("tabletype", jsonObject.get("tabletype"));//是否分开主子表
			returnJson.put("printStyle", jsonObject.get("printStyle"));//打印外观设置内容
			returnJson.put("pageSize", jsonObject.get("pageSize"));//打印 纸张大小：
		}
		
		return returnJson;
	}
	/**
	 * Reads table metadata from the database catalog. Oracle upper-cases the name, MySQL limits
	 * the search to the current schema, and finding no row sets status false.
	 */
	public BizOutput getTableInfo(String tableName) throws Exception {
		BizOutput biz = new BizOutput();
		StringBuffer sql = new StringBuffer();
		if("oracle.jdbc.driver.OracleDriver".equals(driverName)) {
			sql.append("SELECT T.TABLE_NAME,T.TABLESPACE_NAME,T.STATUS,TC.COMMENTS TABLE_COMMENT,TC.TABLE_TYPE");
			sql.append(" FROM USER_TABLES T,USER_TAB_COMMENTS TC WHERE T.TABLE_NAME = UPPER(:tableName) AND T.TABLE_NAME = TC.TABLE_NAME");
		}else if("com.mysql.cj.jdbc.Driver".equals(driverName) || "com.mysql.jdbc.Driver".equals(driverName)) {
			sql.append("SELECT * FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME =:tableName AND TABLE_SCHEMA = DATABASE()");
		}
		Map<String,String> map = new HashMap<String,String>();
		map.put("tableName", tableName);
		List<Map<String,Object>> tableInfo = baseNativeSqlRepository.querySqlMap(sql.toString(), (Map<String, Object>) (Map) map);
		if(tableInfo != null && tableInfo.size() > 0){
			biz.setData(tableInfo);
		}else{
			biz.setStatus(false);
		}
		return biz;
	}
	/**
	 * Lists column name, comment, type, length and nullability from the catalog; the Oracle query
	 * sorts by column name.
	 */
	public List<Map<String,Object>> getTableColumnList(String tableName) throws Exception {
		StringBuffer sql = new StringBuffer();
		if("oracle.jdbc.driver.OracleDriver".equals(driverName)) {
			sql.append("SELECT UT.TABLE_NAME,UT.COLUMN_NAME,UC.COMMENTS COLUMN_COMMENT,UT.DATA_TYPE,UT.DATA_LENGTH,UT.NULLABLE IS_NULLABLE");
			sql.append(" FROM USER_TAB_COLUMNS UT, USER_COL_COMMENTS UC WHERE UT.TABLE_NAME = UC.TABLE_NAME");
			sql.append(" AND UT.COLUMN_NAME = UC.COLUMN_NAME AND UT.TABLE_NAME = UPPER(:tableName) ORDER BY UT.COLUMN_NAME");
		}else if("com.mysql.cj.jdbc.Driver".equals(driverName) || "com.mysql.jdbc.Driver".equals(driverName)) {
			sql.append("SELECT T.TABLE_NAME,T.COLUMN_NAME,T.COLUMN_COMMENT,T.DATA_TYPE,T.CHARACTER_MAXIMUM_LENGTH DATA_LENGTH");
			sql.append(",T.IS_NULLABLE FROM INFORMATION_SCHEMA.COLUMNS T WHERE TABLE_NAME = :tableName AND TABLE_SCHEMA = DATABASE()");
		}
		Map<String,String> map = new HashMap<String,String>();
		map.put("tableName", tableName);
		return baseNativeSqlRepository.querySqlMap(sql.toString(), (Map<String, Object>) (Map) map);
	}
	/**
	 * Sets billcode on the bill row found by partition and barcode, on the current connection and
	 * then on the archive connection.
	 */
	public void updateBillCode(String billcode,JSONObject formtypeinfo,JSONObject barcodeinfo) throws Exception {
		String partitionModel=Convert.toReadStr(formtypeinfo.getString("partitionModel"));
		StringBuffer sql = new StringBuffer("update "+formtypeinfo.getString("tablename")+" set billcode = :billcode ");		
		if("1".equals(partitionModel)) {
			sql.append("where datayear = :datayear  and datamonth = :datamonth  and barcode = :barcode");
		}else {
			sql.append("where datamonth = :datamonth and datayear = :datayear   and barcode = :barcode");
		}
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("datayear", barcodeinfo.getString("datayear"));
		param.put("datamonth", barcodeinfo.getString("datamonth"));
		param.put("barcode", barcodeinfo.getString("barcode"));
		param.put("billcode", billcode);
		baseNativeSqlRepository.executeSql(sql.toString(), param);
		getProxy().saveOrUpdateBussDataToArct(sql.toString(), param);
	}
	
	/**
	 * 扫描上传：校验条码状态与参数后保存条码信息，成功后删除扫描任务
	 */
	public BizOutput addBarcode(JSONObject param,BizOutput biz,String ip,JSONObject siitdata,
			String barcode,String formuuid,Map<String, Object> barinfo,Map<String, Object> forminfo) throws Exception {
		// Front end of the scan upload for bills saved through saveBarcode. For scanGroupRule "3"
		// the bill row is first prepared from siitdata.onerow; then the bill and its scan state
		// are checked, and after a successful save the scan task is deleted.
		Map<String, Object> info = new HashMap<String, Object>();
		//业务数据
		Map<String, Object> bussInfo =  new HashMap<String, Object>();
		boolean isUpdate=false;
		//包内单证录入时没有条码明细数据此时需要预录入数据包数据
		if("3".equals(forminfo.get("scanGroupRule"))) {
			// The input sourcekey is siitdata.formcode + "_INPUT". An existing barinfo turns the
			// entry into an update by setting IS_UPDATE "1".
			JSONObject inptuParam = new JSONObject();
			inptuParam.put("sourcekey", siitdata.getString("formcode")+"_INPUT");
			JSONObject data = siitdata.getJSONObject("onerow");
			if(barinfo!=null) {
				data.put("IS_UPDATE", "1");
				bussInfo.put("IS_UPDATE", "1");
				isUpdate=true;
			}else {
				bussInfo.put("IS_UPDATE", "0");
			}
			inptuParam.put("data", data);
			BizOutput rebiz =saveFormInputInfo(inptuParam,barcode,bussInfo);
			if(rebiz!=null&&!rebiz.isStatus()) {
				biz.setErrorMessage(rebiz.getErrorMessage());
				biz.setErrorCode(rebiz.getErrorCode());
				return biz;
			}
			// Only a new entry returns the prepared values as data. An update returns none, so
			// info is looked up further below.
			info = (Map<String, Object>) rebiz.getData();
		}
		//无条码主表信息时取录入保存返回的条码主表数据
		if(!isUpdate&&barinfo==null) {
			// Without barinfo, the barcode record prepared by saveFormInputInfo supplies the year
			// and month.
			barinfo = JSONObject.parseObject(JSON.toJSONString(bussInfo.get("PublicBarcodeDTO")), HashMap.class);
		}
		PublicBarcodeDTO qparam = new PublicBarcodeDTO();
		qparam.setBarcode(barcode);
		qparam.setDatayear(Convert.toReadStr(barinfo.get("datayear")));
		qparam.setDatamonth(Convert.toReadStr(barinfo.get("datamonth")));
		//条单录入信息
		if(null==info||info.size()==0) {
			// The bill row is looked up through ImageReviewService by barcode, year and month.
			info = imageReviewService.findBussDataByBarcodeToArct(qparam,forminfo);
		}
		if(info!=null) {
			String scantype=Convert.toReadStr(siitdata.getString("scantype"));
			String status = Convert.toReadStr(info.get("SCANSTATUS"));
			String flowstatus = Convert.toReadStr(info.get("FLOWSTATUS"));
			String coverscan = Convert.toReadStr(forminfo.get("coverscan"));
			// An empty coverscan counts as "0".
			coverscan=("".equals(coverscan)?"0":coverscan);
			// Without cover scanning, a bill whose FLOWSTATUS is not "1" is refused, and one
			// already at SCANSTATUS "3" is refused for scantype "" or "0".
			if("0".equals(coverscan)&&!"1".equals(flowstatus)) {//条码在中间态
				biz.setErrorCode("FRAME_00008", barcode);
			}else if("0".equals(coverscan)&&"3".equals(status)&&("".equals(scantype)||"0".equals(scantype))) {
				biz.setErrorCode("FRAME_WEBSCAN_00015", barcode);//图像重复
			}else if(!param.containsKey("images")) {
				biz.setErrorCode("FRAME_WEBSCAN_00001");//上传图像为空
			}else if(!param.containsKey("siitdata")){
				biz.setErrorCode("FRAME_WEBSCAN_00002");//未找到必要参数
			}else {
				// Both fileserveruuid and ftp_info must be present in siitdata.
				if(!param.getJSONObject("siitdata").containsKey("fileserveruuid")
						||!param.getJSONObject("siitdata").containsKey("ftp_info")){
					biz.setErrorCode("FRAME_WEBSCAN_00003");//必要参数不能为空！
				}else {
					// The form's business types are fetched and passed to saveBarcode.
					BizOutput bussinfo = frameSiitFormClient.findBussListByFormuuid(formuuid);
					if(!bussinfo.isStatus()) {
						biz.setErrorMessage(bussinfo.getErrorMessage());
						biz.setErrorCode(bussinfo.getErrorCode());
					}else {
						List<Map<String, Object>> busslist=bussinfo.getData()==null?null:(List<Map<String, Object>>) bussinfo.getData();
						BizOutput rebiz = saveBarcode(barinfo,forminfo,param,info,busslist,ip,bussInfo);
						if(!rebiz.isStatus()) {
							biz.setErrorMessage(rebiz.getErrorMessage());
							biz.setErrorCode(rebiz.getErrorCode());
						}else {
							String taskuuid = Convert.toReadStr(param.getJSONObject("siitdata").getString("tabuuid"));
							if(!"".equals(taskuuid)) {
								// Task deletion is tried up to three times and stops at the first
								// success; exceptions are logged.
								for(int i=0;i<3;i++) {
									try {
										BizOutput detask = siitScanClient.deleteTask(taskuuid);
										if(detask.isStatus()) {
											break;
										}
									}catch(Exception ex) {
										logger.error("删除扫描任务异常!["+taskuuid+"]", ex);
									}
								}
							}
						}
					}
					
				}
			}
			
		}else {
			// No bill row gives FRAME_00018.
			biz.setErrorCode("FRAME_00018", barcode);
		}
		return biz;
	}



	/**
     * 录入表单保存信息
     * @param param postion形式参数
     * @param barcode 条码编号
     * @param bussInfo 业务数据
     * @return
     * */
    public BizOutput saveFormInputInfo(JSONObject param,String barcode, Map<String, Object> bussInfo) {
    	// Maps form-entry data onto the columns of the input view configured under sourcekey,
    	// filling defaults, partition, token values, branch and class number. It then either
    	// updates the existing row or prepares a new one in bussInfo. Any exception becomes
    	// FRAME_00063.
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
        			 // Columns come from formtypecolinfo; viewcolinfo is keyed by column uuid for
        			 // its defaults and partition rules.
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
	        				// FormTools.getInputVal converts the entry by datatype, using
	        				// defaultval; FORMTYPEUUID is replaced by the configured form type id.
	        				Object saveval=FormTools.getInputVal(inputstr, defaultval, datatype); //页面录入
							if (columnname.equals("FORMTYPEUUID")) {
								saveval = configcol.getString("formtypeuuid");
							}
							if (saveval != null && !"".equals(saveval.toString())) {
								// For an update, only columns present in data are set; for a new
								// row, the first non-empty value per column is kept.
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
	        					// An empty value falls back to the view's defaultval. A required
	        					// column that is still empty stops with FRAME_00067, while a
	        					// required column with a value is stored as text.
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

	        				// A partition column sets DATAYEAR and DATAMONTH for partitionModel
	        				// "2", and DATAYEAR alone otherwise; no partition value gives
	        				// FRAME_00068.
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
	        			// Values containing "##" are expanded by FormTools.getConfigStr against
	        			// the collected values. A result containing "--num--" after its first
	        			// character asks findNextBarcode for the next number, and a failure stops
	        			// with its error.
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
						// A row without DATAYEAR cannot be placed and gives FRAME_00069.
						if(biz.isStatus()&&!inputval.containsKey("DATAYEAR")){
								biz.setErrorCode("FRAME_00069");
						}
	        			if(biz.isStatus()){ //检查归档组织是否真实存在
                            // The branch id is the user's own when the codes match, and is
                            // otherwise looked up by branch code; none found gives FRAME_00070.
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
						// A class number is generated for new rows, and for updates unless
						// isClassNumberCheck is "1".
						if (!data.containsKey("IS_UPDATE") || !"1".equals(formtypeinfo.getString("isClassNumberCheck"))) {
							String classNumber = generateClassNumber(formtypeinfo, inputval);
							inputval.put("CLASSNUMBER", classNumber);
						}
						
	        			if(biz.isStatus()){  //保存表单数据
	        				// Updates need TABUUID in data and return updateFormInputInfo's
	        				// result; new rows return the prepared values as data.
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
		// Builds the CLASSNUMBER of a row: with isClassNumberCheck "1" from rule set "10",
		// otherwise as year, branch code, type code and save period joined by "·".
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
						// RULE_0 copies a column as in getFormatFileName and RULE_1 appends
						// literal text. RULE_2 to RULE_4 append a zero-padded serial counted per
						// year, per month or overall, and RULE_5 and RULE_6 append a column with
						// dashes or dots removed.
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
							// The serial prefix is everything built so far, so existing numbers
							// with the same prefix decide the next serial.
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
						// classNumber follows the builder after each rule, so it holds the full
						// value after the last rule.
						classNumber = barcode.toString();
					}
				}
			}
		}else {
			// The year is DATAMONTH's first four characters, or DATAYEAR when DATAMONTH is
			// shorter. Branch "B01", type "T1" and period "D10" give year·B01·T1·D10.
			String classYear = getDateYear(Convert.toReadStr(mainParam.get("DATAMONTH")));
			if ("".equals(classYear)) {
				classYear = Convert.toReadStr(mainParam.get("DATAYEAR"));
			}
			classNumber = classYear+"·"+mainParam.get("BRANCHCODE")+"·"+typecode+"·";
			classNumber = classNumber+savePeriod;
		}
		return classNumber;
	}

	/**
	 * Returns the next serial: the largest existing generateColumn value starting with fixedValue
	 * among rows with ENABLE_STATUS "0", optionally within the same year or month, with fixedValue
	 * removed, plus one, zero-padded to serialLength.
	 */
	private String getSerialValue(String maintablename, String generateColumn, String fixedValue, String serialColumn,
			String serialValue, int serialLength) throws Exception {
		int serialNo = 1;
		String sql = "SELECT MAX(T.{0}) FROM {1} T WHERE T.ENABLE_STATUS = :ENABLE_STATUS AND T.{2} LIKE :fixedValue ";
		// Column and table names are filled into the placeholders of the SQL text.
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
			// Prefix "AB", largest value "AB0041" and length 4 give "0042". "AB9999" would need 5
			// digits and throws SERIAL_VALUE, and no existing value gives "0001".
			serialNo = Integer.parseInt(list.get(0).toString().replace(fixedValue, "")) + 1;
			if (String.valueOf(serialNo).length() > serialLength)
				throw new RuntimeException("SERIAL_VALUE");
		}
		return String.format("%0" + serialLength + "d", serialNo);
	}

	// 将业务数据保存到指定档案库的数据库
	@DataSource("siitarct")
	public int saveOrUpdateBussDataToArct(String exesql,Map<String, Object> param) throws Exception {
		// Executes a write on the siitarct connection and returns its affected-row count. Callers
		// reach it through getProxy().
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
    	// Prepares, without executing, the insert of a new entry row. The barcode must be unused,
    	// and flags and audit fields are added to param. The "insert into <table> (" prefix, param
    	// and branch id are left in bussInfo for saveBarcode, together with the barcode record.
    	BizOutput biz=new BizOutput();
		LoginVo user=UserTools.getUser();
        // 3.校验唯一条码
        BizOutput oldBarcodeBiz=siitToolsClient.queryBarcode(bvalue);//获取条码信息
        // A failed lookup returns its error, and any existing data for the barcode gives
        // FRAME_00072.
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
       // Book or box forms are marked as packages, and webscan "0" means the entry needs no scan.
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
       // IS_CONFIRM_ARCHIVE is "0" for forms that are neither book nor box unless their
       // isConfirmArchive is "0". Book or box forms, or forms with isConfirmArchive "0", get "1".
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
      // FILE_PAGE and INPUT_PAPER_COUNT default to 0.
      if(!param.containsKey("FILE_PAGE")){
         param.put("FILE_PAGE", 0);
      }
      if(!param.containsKey("INPUT_PAPER_COUNT")){
         param.put("INPUT_PAPER_COUNT", 0);
      }
      LocalDateTime  currentDateTime = LocalDateTime.now();
      // DUETIME comes from SAVE_PERIOD or the form's savePeriod: "Y" clears it, "D10" and "D30"
      // add 10 or 30 years to now, and other values leave it unset.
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


	/**
	 * Updates an entry row by TABUUID from every key of param, then records an edit history
	 * against the barcode's stored record.
	 */
	public BizOutput updateFormInputInfo(Map<String, Object> param,JSONObject formtypeinfo,String bvalue) throws Exception {
    	BizOutput biz=new BizOutput();
		LoginVo user=UserTools.getUser();
        // 4.处理业务数据
      String tabname=formtypeinfo.getString("tablename");
      StringBuffer colnames=new StringBuffer();
    
      param.put("LAST_UPDATE_TIME", new Date());
      param.put("LAST_UPDATE_BY_ACCOUNT", user.getUsername());
      param.put("LAST_UPDATE_BY_NAME", user.getName());
      // SCAN_IMAGE_COUNT is incremented in SQL rather than bound, and one increment is added when
      // param lacks it. Keys TABUUID and NAME give SCAN_IMAGE_COUNT = (SCAN_IMAGE_COUNT+1) plus
      // TABUUID = :TABUUID and NAME = :NAME, in HashMap order alongside the audit keys.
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
	   // Forms that get IS_CONFIRM_ARCHIVE "0" on insert are updated on the archive connection
	   // only. Book, box or isConfirmArchive "0" forms are updated on both, with the count taken
	   // from the direct update.
	   if(!("1".equals(formtypeinfo.getString("isBook"))||"1".equals(formtypeinfo.getString("isBox")))
			   &&!"0".equals(formtypeinfo.getString("isConfirmArchive"))){ // 修改档案库表单类型的数据
		  count = getProxy().saveOrUpdateBussDataToArct(exesql, param);
       }else { //修改业务库档案信息
		  count = getProxy().saveOrUpdateBussDataToArct(exesql, param);
    	   count = baseNativeSqlRepository.executeSql(exesql, param);
      }
    // On success, the stored barcode record is fetched and resent with a CreateDA history; a
    // failed save throws RuntimeException.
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
