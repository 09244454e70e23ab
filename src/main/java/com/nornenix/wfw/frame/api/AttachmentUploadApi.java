/*
 * Exposes the attachment endpoints under /{mode}/attachment. Most endpoints first resolve a
 * barcode into its document record through siitToolsClient. They then load that record's form-type
 * configuration through frameSiitFormClient and hand the result to AttachmentUplaodService.
 * Uploads arrive as chunks keyed by fileHash: small files are written to a temp directory, tracked
 * in the static fileUploadStatus and fileLocks maps, merged once every index is present, then
 * checked for extension, XBRL signature and whitelist, and size, optionally converted to OFD, and
 * saved. The controller is prototype scoped, so those two static maps are the only state shared
 * between upload requests, and /status is meant to be called before a fresh run of /upload chunks.
 * Failures are reported as BizOutput error codes, and unexpected exceptions map to
 * FRAME_FILEUPLOAD_00001.
 */
package com.nornenix.wfw.frame.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.AuthClient;
import com.nornenix.wfw.frame.client.FrameSiitFormClient;
import com.nornenix.wfw.frame.client.SiitCamsServiceClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.dto.AttachmentUploadDTO;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.enums.RuleTypeEnum;
import com.nornenix.wfw.frame.exceptions.BussException;
import com.nornenix.wfw.frame.service.AttachmentUplaodService;
import com.nornenix.wfw.frame.service.DataFormService;
import com.nornenix.wfw.frame.service.ImageReviewService;
import com.nornenix.wfw.frame.utils.ConfigUtils;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.FileUtil;
import com.nornenix.wfw.frame.utils.WhiteListCheckUtil;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.DownloadFileVO;
import com.nornenix.xbrl.api.XbrlApi;
import com.nornenix.xbrl.utils.XbrlBizOutput;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>附件管理</p>
 *
 */
@RestController
@RequestMapping("/{mode}/attachment")
@Api(tags = "附件管理")
@Scope("prototype")
public class AttachmentUploadApi {

	/** 日志API **/
	private static final Logger logger = LoggerFactory.getLogger(AttachmentUploadApi.class);

	/**
	 * Its queryBarcode call turns a barcode into the document record whose formtypeuuid drives
	 * every later lookup in this controller.
	 */
	@Autowired
	private SiitToolsClient siitToolsClient;

	/**
	 * Supplies the file-server configuration (findFileServerByUUID) and the per-bill-type
	 * whitelist used after XBRL extraction.
	 */
	@Autowired
	private AuthClient authClient;

	/**
	 * Supplies attachment type lists and the form-type configuration map, whose keys
	 * uploadFileType, uploadFileSize, fileserverid, tabuuid and isBatchUploadConfig are read
	 * below.
	 */
	@Autowired
	private FrameSiitFormClient frameSiitFormClient;

	@Autowired
	private ImageReviewService imageReviewService;

	@Autowired
	private AttachmentUplaodService attachmentUplaodService;

	/**
	 * Used only by submitOverScan to find the business record and its VERSIONUUID.
	 */
	@Autowired
	private DataFormService sataFormService;

	/**
	 * Config keys read here are FILE_CONVERT_TMP_DIR, CA_CHECK_PATH and CAN_TO_OFD_FILETYPE.
	 */
	@Autowired
	private ConfigUtils configUtils;

	/**
	 * Only used to fetch barcode rules when building the batch-upload naming hint.
	 */
	@Autowired
	private SiitCamsServiceClient siitCamsServiceClient;

	/**
	 * 获取单据附件信息
	 * @param barcode
	 * @return
	 */
	@ApiOperation("获取附件类型列表")
	@RequestMapping(value = "/type/list", method = RequestMethod.GET)
	public BizOutput getAttachmentTypeList(@RequestParam("barcode") String barcode) {

		logger.info("attachment/upload");

		BizOutput biz = new BizOutput();

		try {

			//获取单据信息
			BizOutput result = siitToolsClient.queryBarcode(barcode);

			logger.debug(String.format("[获取单据信息] >>> result: %s", JSONObject.toJSON(result).toString()));

			// Three failure shapes are told apart. A null result and a result without data are
			// replaced by a fresh error whose parameter is the barcode, or "1_" plus the barcode.
			// A failed result that still carries data is returned unchanged.
			if(result == null || !result.isStatus() || result.getData() == null) {

				if(result == null){
					result = new BizOutput();
					result.setErrorCode("FRAME_ATTACHMENT_00001", barcode);
				}else{
					if(result.getData() == null){
						result = new BizOutput();
						result.setErrorCode("FRAME_ATTACHMENT_00001", "1_"+barcode);
					}
				}

				return result;
			}

			// fastjson turns the raw data map into JSON and binds it onto PublicBarcodeDTO, so the
			// fields are read by their JSON names.
			PublicBarcodeDTO barcodeDTO = (PublicBarcodeDTO) JSONObject.toJavaObject((JSON) JSONObject.toJSON((Map<String, Object>) result.getData()), PublicBarcodeDTO.class);

			// 通过单据的表单类型UUID查询当前单据存在的附件类型信息
			result = frameSiitFormClient.findAnnextypeListByFormuuid(barcodeDTO.getFormtypeuuid());

			logger.debug(String.format("##获取表单业务类型服务 返回 >>> %s", result.toString()));

            if(!result.isStatus()) { //附件类型失败

            	return result;

            }

			// Kept as a live reference because the service call below receives this same list
			// together with the form info.
			List<Map<String, String>> busstypeList = (List<Map<String, String>>) result.getData();

			//查询当前表单类型的配置信息
			result = frameSiitFormClient.queryFormType(barcodeDTO.getFormtypeuuid());

			if(!result.isStatus()) { //附件类型失败

            	return result;

            }

			Map<String, String> formInfo = (Map<String, String>) result.getData();
			
			//根据附件类型查询每个附类型的图片最大上传数量
			attachmentUplaodService.findAttachmentLengthByBussType(barcodeDTO, formInfo, busstypeList);

			//获取文件服务器配置
            result = authClient.findFileServerByUUID(Convert.toReadStr(formInfo.get("fileserverid")));

            if(!result.isStatus()) { return result; }

            JSONObject fileservice = (JSONObject) JSONObject.toJSON(result.getData());

            JSONObject data = new JSONObject();
            data.put("typelist", busstypeList);
            data.put("fileservice", fileservice);
            biz.setData(data);

		} catch (Exception ex) {

			biz.setErrorCode("FRAME_FILEUPLOAD_00001", "500");
			logger.error(biz.getErrorMessage(), ex);
		}
		return biz;
	}
	
	private static final String UPLOAD_DIR = "C:\\upload_chunks\\";
	
	/**
	 * 上传附件
	 * @return
	 */
	@ApiOperation("上传附件")
	@RequestMapping(value = "/upload", method = RequestMethod.POST)
	public BizOutput doUpload( @RequestPart("chunk") MultipartFile chunkfile,
							   @RequestParam("barcode") String barcode,
							   @RequestParam(value= "typeflag", required = false) String typeflag,
							   @RequestParam(value="annextypeCode", required = false) String annextypeCode,
							   @RequestParam(value="annextypeIndex", required = false) Integer annextypeIndex,
							   @RequestParam("useraccount") String useraccount,
							   @RequestParam("datasource") String datasource,
							   @RequestParam("index") int index,
							   @RequestParam("total") int totalChunks,
							   @RequestParam("filename") String fileName,
							   @RequestParam("fileHash") String fileHash,
							   @RequestParam("fileSize") String fileSize,
							   @RequestParam(value="isocr", required = false) String isocr){


		logger.info("attachment/upload");

		BizOutput result = new BizOutput();

		//添加细粒度锁，当前fileHash的文件锁，解决非合并操作的锁
		// 获取或创建当前文件的锁
		ReentrantLock lock = fileLocks.computeIfAbsent(fileHash, k -> new ReentrantLock());
		// 执行上传操作前加锁
		lock.lock();

		try {
			// The per-barcode upload limit is checked before any disk work; returning here still
			// releases the lock through the finally block.
			result = attachmentUplaodService.checkMaxUploadCount(barcode);
			if(!result.isStatus()){return result;}
			String tmpdir = configUtils.getConfig("FILE_CONVERT_TMP_DIR");
			// Chunks live under <FILE_CONVERT_TMP_DIR>/uploadtmp/<fileHash>/ as
			// "<fileName>_<index>", and the merged file sits directly in uploadtmp.
			String chunkTemDir = tmpdir + "/uploadtmp/";// 临时文件存储目录
			//确保上传目录存在
			File dir = new File(chunkTemDir);
			if(!dir.exists() && !dir.mkdirs()){
				throw new IOException("无法创建上传目录");
			}

			// 创建存储分块的目录
			File chunkDir = new File(chunkTemDir+fileHash);
			// Each check compares canonical paths, so a fileHash or fileName containing ".." or
			// separators that resolves outside uploadtmp, or outside the chunk directory, is
			// refused before anything is written.
			if (!isInsideDir(dir, chunkDir) || !isInsideDir(chunkDir, new File(chunkDir, fileName + "_" + index))
					|| !isInsideDir(dir, new File(chunkTemDir, fileName))) {
				throw new IOException("文件路径不合法");
			}
			if (!chunkDir.exists() && !chunkDir.mkdirs()) {
				throw new IOException("无法创建分块目录");
			}
			// Declared sizes at or above this threshold skip local chunk storage. Each chunk is
			// forwarded as it arrives to the service overload that takes index, total and
			// fileHash, and the barcode, type and form lookups are repeated for every such chunk.
			if (Convert.toLong(fileSize) >= 524288000L) {
				logger.info("upload  filename: [" + fileName + "]"+ "[" + fileSize + "]");

				String sf = "";
				String filename = fileName;
				// The extension is everything after the last dot, upper-cased. A name without a
				// dot, or one whose only dot is its first character, leaves sf empty and skips the
				// extension check.
				if(filename.indexOf(".") > 0) {
					sf = filename.substring(filename.lastIndexOf(".") + 1).toUpperCase();
					if(!testAllUpperCase(sf)) {
						result.setErrorCode("FRAME_FILEUPLOAD_00005");
					}
				}

				Map<String, String> barcodeInfo = null;
				List<Map<String, String>> busstypeList = null;
				Map<String, String> formInfo = null;

				// 查询单据信息并且验证
				if(result.isStatus()) {
					//获取单据信息
					result = siitToolsClient.queryBarcode(barcode);
					if(result.isStatus() && result.getData() != null) {
						barcodeInfo = (Map<String, String>) result.getData();
						String formtypeuuid = Convert.toReadStr(barcodeInfo.get("formtypeuuid"));

						// 通过单据的表单类型UUID查询当前单据存在的附件类型信息
						result = frameSiitFormClient.findBussListByFormuuid(formtypeuuid);
						if(result.isStatus()) {
							busstypeList = (List<Map<String, String>>) result.getData();
						}

						//查询当前表单类型的配置信息
						result = frameSiitFormClient.queryFormType(formtypeuuid);

						if(result.isStatus()) {
							formInfo = (Map<String, String>) result.getData();
						}else {
							result.setErrorCode("FRAME_FILEUPLOAD_00008");
						}

					}else {
						result.setErrorCode("FRAME_FILEUPLOAD_00007");
					}
				}

				// 验证文件上传类型
				if(result.isStatus()) {
					String uploadFileType = Convert.toReadStr(formInfo.get("uploadFileType")) ;
					// The configured list is semicolon separated and wrapped in semicolons before
					// the search. For example, "PDF;JPG" becomes ";PDF;JPG;", which contains
					// ";PDF;". The match is case-sensitive against the upper-cased sf, and an
					// empty setting allows every type.
					if(!"".equals(uploadFileType)&&(";"+uploadFileType+";").indexOf(";"+sf+";") < 0) {
						result.setErrorCode("FRAME_FILEUPLOAD_00006");
					}
				}

				String fileNames = fileName;
				int unixSep = fileNames.lastIndexOf('/');
				int winSep = fileNames.lastIndexOf('\\');
				// Uses whichever separator occurs last, so both "dir/a.pdf" and "C:\\dir\\a.pdf"
				// reduce to "a.pdf".
				int pos = (winSep > unixSep ? winSep : unixSep);
				if (pos != -1) {
					//系统兼容处理
					fileNames = fileNames.substring(pos + 1);
				}

				if(result.isStatus()) {

					result = attachmentUplaodService.findFileServer(formInfo, barcodeInfo, useraccount);

					if(result.isStatus()) {
						// 组织上传参数
						Map<String, String> fileserver = (Map<String, String>) JSON.toJavaObject((JSON) JSONObject.toJSON(result.getData()), Map.class);
						AttachmentUploadDTO uploadDTO = new AttachmentUploadDTO();
						uploadDTO.setFilename(fileNames);
						uploadDTO.setFilebyte(chunkfile.getBytes());
						uploadDTO.setBarcode(barcode);
						uploadDTO.setTypeflag(typeflag);
						uploadDTO.setAnnextypeCode(annextypeCode);
						uploadDTO.setAnnextypeIndex(annextypeIndex);
						uploadDTO.setUseraccount(useraccount);
						uploadDTO.setBusstypes(busstypeList);
						uploadDTO.setFileserver(fileserver);
						uploadDTO.setPublicBarcode(barcodeInfo);
						uploadDTO.setFormtype(formInfo);
						uploadDTO.setDatasource(datasource);
						uploadDTO.setIsocr(isocr);

						result = attachmentUplaodService.saveAttachment(uploadDTO, chunkfile, index, totalChunks, fileSize, fileHash);
					}
				}
			}else {
				// 保存当前分块
				File chunkFile = new File(chunkDir, fileName + "_" + index);
				// Writing the same index again overwrites the earlier chunk file instead of adding
				// a new one.
				try (OutputStream os = new FileOutputStream(chunkFile)) {
					os.write(chunkfile.getBytes());
				}
				// 记录分块上传状态（线程安全）
				fileUploadStatus.computeIfAbsent(fileHash, k -> Collections.newSetFromMap(new ConcurrentHashMap<>())).add(index);
				// 检查是否所有分块都已上传
				if (fileUploadStatus.get(fileHash).size() == totalChunks) {
					File outputFile = new File(chunkTemDir, fileName);
					boolean isComplete = combineChunks(outputFile, chunkDir, fileName, totalChunks);
					if (isComplete) {
						// 文件上传成功后，删除文件状态缓存，释放内存
						fileUploadStatus.remove(fileHash);
						fileLocks.remove(fileHash);
						// 删除临时目录
						deleteDirectory(chunkDir);
						System.out.println("文件已成功上传并合并: " + fileName);

						// The merged file is read fully into memory, and these bytes feed the size
						// check, the XBRL temp copy source and the upload itself.
						byte[] fileByte = FileUtil.getBytes(chunkTemDir+fileName);

						logger.info("upload  filename: [" + fileName + "]"+ "[" + outputFile.length() + "]");

						String sf = "";
						String filename = fileName;
						if(filename.indexOf(".") > 0) {
							sf = filename.substring(filename.lastIndexOf(".") + 1).toUpperCase();
							if(!testAllUpperCase(sf)) {
								result.setErrorCode("FRAME_FILEUPLOAD_00005");
							}
						}

						Map<String, String> barcodeInfo = null;
						List<Map<String, String>> busstypeList = null;
						Map<String, String> formInfo = null;

						// 查询单据信息并且验证
						if(result.isStatus()) {
							//获取单据信息
							result = siitToolsClient.queryBarcode(barcode);
							if(result.isStatus() && result.getData() != null) {
								barcodeInfo = (Map<String, String>) result.getData();
								String formtypeuuid = Convert.toReadStr(barcodeInfo.get("formtypeuuid"));

								// 通过单据的表单类型UUID查询当前单据存在的附件类型信息
								result = frameSiitFormClient.findBussListByFormuuid(formtypeuuid);
								if(result.isStatus()) {
									busstypeList = (List<Map<String, String>>) result.getData();
								}

								//查询当前表单类型的配置信息
								result = frameSiitFormClient.queryFormType(formtypeuuid);

								if(result.isStatus()) {
									formInfo = (Map<String, String>) result.getData();
								}else {
									result.setErrorCode("FRAME_FILEUPLOAD_00008");
								}

							}else {
								result.setErrorCode("FRAME_FILEUPLOAD_00007");
							}
						}

						// 验证文件大小
						int filesize = Math.round(fileByte.length/1024/1024);
						XbrlBizOutput xbrlBizOutput = null ;
						// XBRL extraction runs only for files under 20 by that floored measure.
						// Larger files keep xbrlBizOutput null and carry no XBRL data.
						if(filesize < 20) {
							InputStream srcFile = new FileInputStream(chunkTemDir+fileName);
							String uuid = UUID.randomUUID().toString();
							logger.info("["+uuid+"]"+"======开始XBRL文件校验======");
							String temDir = System.getProperty("java.io.tmpdir");
							// The copy goes to <java.io.tmpdir>/verfiyXbrl/<epoch millis>/<base
							// name>; when no separator is present Math.max yields -1 and the whole
							// name is kept.
							String tempDir = temDir + "/verfiyXbrl/" + new Date().getTime() + "/" + filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
							String signTempdir = configUtils.getConfig("CA_CHECK_PATH");
							FileUtil.writeInputStreamToLocal(srcFile, tempDir);
							xbrlBizOutput = XbrlApi.extractFromFile(uuid, tempDir, true, signTempdir);
							logger.info("["+uuid+"]"+"调用XBRL.jar返回："+xbrlBizOutput.toString());
							boolean checkWhilelist = true;
							// Files not recognised as XBRL pass untouched. For XBRL files, a
							// failed signature sets 00011. A valid signature leads to a whitelist
							// lookup by bill type and shxydm, and a failed lookup, or a bill date
							// rejected by compareDate, sets 00010 and drops the extracted data.
							if(xbrlBizOutput.isXbrl()){
								if(xbrlBizOutput.isSignResult()){
									String billType = xbrlBizOutput.getInvoiceType();
									String shxydm = "";
									String billTime = "";
									logger.info("["+uuid+"]"+"======开始白名单校验======");
									JSONObject jsdata = JSONObject.parseObject(JSONObject.toJSONString(xbrlBizOutput.getData()));
									JSONObject data = WhiteListCheckUtil.getData(billType,jsdata);
									shxydm = Convert.toReadStr(data.getString("shxydm"));
									billTime = Convert.toReadStr(data.getString("billdate"));
									BizOutput whiteList = authClient.findWhiteListByBillType(billType, shxydm);
									if(whiteList != null && whiteList.isStatus()){
										// An empty whitelist payload with a successful status is
										// accepted without any date comparison.
										if(!Convert.isNullOrEmpty(whiteList.getData())){
											JSONObject white = JSONObject.parseObject(JSONObject.toJSONString(whiteList.getData()));
											if(!WhiteListCheckUtil.compareDate(billTime,white.getString("billTime"))){
												xbrlBizOutput = null;
												result.setErrorCode("FRAME_FILEUPLOAD_00010");
											}
										}
									}else{
										xbrlBizOutput = null;
										result.setErrorCode("FRAME_FILEUPLOAD_00010");
									}
									logger.info("["+uuid+"]"+"======结束白名单文件校验======");
								}else{
									result.setErrorCode("FRAME_FILEUPLOAD_00011");
								}
							}
							srcFile.close();
							logger.info("["+uuid+"]"+"======结束XBRL文件校验======");
						}

						// 验证文件上传类型
						if(result.isStatus()) {

							String uploadFileType = Convert.toReadStr(formInfo.get("uploadFileType")) ;
							if(!"".equals(uploadFileType)&&(";"+uploadFileType+";").indexOf(";"+sf+";") < 0) {
								result.setErrorCode("FRAME_FILEUPLOAD_00006");
							}

						}

						// 验证文件大小
						if(result.isStatus()) {

							String uploadFileSize = Convert.toReadStr(formInfo.get("uploadFileSize")) ;
							if(!"".equals(uploadFileSize)){

								// A non-numeric uploadFileSize throws here and ends in the generic
								// 00001 error. The comparison uses >=, so with a limit of 10 a
								// file of 10.5 MiB (floored to 10) is refused and one of 9.9 MiB
								// passes.
								long maxsize = Integer.parseInt(uploadFileSize);

								if(filesize >= maxsize) {
									result.setErrorCode("FRAME_FILEUPLOAD_00009");
								}
							}
						}

						String fileNames = fileName;

						int unixSep = fileNames.lastIndexOf('/');
						int winSep = fileNames.lastIndexOf('\\');
						int pos = (winSep > unixSep ? winSep : unixSep);
						if (pos != -1) {
							//系统兼容处理
							fileNames = fileNames.substring(pos + 1);
						}

						if(result.isStatus()) {

							// The service resolves the file-server map from the form info, the
							// document record and the user; its data becomes the fileserver map
							// below.
							result = attachmentUplaodService.findFileServer(formInfo, barcodeInfo, useraccount);

							if(result.isStatus()) {

								// 上传文件到文件服务器
								// 按配置的文件类型转换为OFD
								byte[] fileBytes = fileByte;
								boolean convertFlag = false ;
								String can2Ofd = configUtils.getConfig("CAN_TO_OFD_FILETYPE");
								// contains is a substring test on the configured text, with the
								// extension lower-cased. For example, a configured "doc,pdf"
								// matches "pdf" and also "do".
								if(can2Ofd.contains(sf.toLowerCase(Locale.ROOT))){
									try{
										fileBytes = FileUtil.file2Ofd(fileByte,filename);
										convertFlag = true ;
										// String.replace swaps every occurrence of the lower-case
										// extension in the raw filename, not only the suffix, and
										// this raw name is used rather than the path-stripped one.
										fileNames = filename.replace(sf.toLowerCase(Locale.ROOT),"ofd");
									}catch(Exception e){
										logger.error("附件上传转换OFD异常", e);
										// A failed conversion falls back to the merged bytes and
										// the raw name, so the upload still proceeds unconverted.
										fileBytes = fileByte ;
										fileNames = filename ;
										convertFlag = false ;
									}
								}
								// 组织上传参数
								Map<String, String> fileserver = (Map<String, String>) JSON.toJavaObject((JSON) JSONObject.toJSON(result.getData()), Map.class);
								AttachmentUploadDTO uploadDTO = new AttachmentUploadDTO();
								uploadDTO.setFilename(fileNames);
								uploadDTO.setFilebyte(fileBytes);
								uploadDTO.setBarcode(barcode);
								uploadDTO.setTypeflag(typeflag);
								uploadDTO.setAnnextypeCode(annextypeCode);
								uploadDTO.setAnnextypeIndex(annextypeIndex);
								uploadDTO.setUseraccount(useraccount);
								uploadDTO.setBusstypes(busstypeList);
								uploadDTO.setFileserver(fileserver);
								uploadDTO.setPublicBarcode(barcodeInfo);
								uploadDTO.setFormtype(formInfo);
								uploadDTO.setDatasource(datasource);
								uploadDTO.setIsocr(isocr);
								// XBRL fields are attached only when extraction ran and recognised
								// the file; the issuer file travels only when its Base64 text is
								// non-empty.
								if(xbrlBizOutput != null && xbrlBizOutput.isXbrl()){
									if(!Convert.isNullOrEmpty(xbrlBizOutput.getData())){
										uploadDTO.setXbrlData(xbrlBizOutput.getData().toString());
									}
									uploadDTO.setConfigId(xbrlBizOutput.getInvoiceType());
									if(!Convert.isNullOrEmpty(xbrlBizOutput.getIssuerBase64Str())){
										uploadDTO.setIssuerFileName(xbrlBizOutput.getIssuerFileName());
										uploadDTO.setIssuerBase64Str(xbrlBizOutput.getIssuerBase64Str());
									}
								}
								// After a conversion, the original bytes also go along under a
								// random UUID name that keeps the original lower-case extension.
								if(convertFlag){
									uploadDTO.setOldFileBytes(fileByte);
									uploadDTO.setOldFileName(Convert.getUUID()+"."+sf.toLowerCase(Locale.ROOT));
								}
								result = attachmentUplaodService.saveAttachment(uploadDTO);
							}

						}


						// 删除临时生成的合并文件
						deleteDirectory(outputFile);
					} else {
						// 如果合并失败，删除分块文件夹和临时文件
						deleteDirectory(chunkDir);
						deleteDirectory(outputFile);
						result.setErrorCode("FRAME_FILEUPLOAD_00013", "500");
						logger.error("文件合并失败");
					}
				}
			}

		} catch (Exception ex) {

			result.setErrorCode("FRAME_FILEUPLOAD_00001", "500");
			logger.error(result.getErrorMessage(), ex);

		} finally { // 无论上传成功或失败，都释放锁
			lock.unlock();
		}
		// A failed result is stripped of data so partial lookups are not sent back; early returns
		// inside the try skip this step.
		if(!result.isStatus()) { result.setData(null); }

		return result;

	}

	/**
	 * 上传附件
	 * @return
	 */
	@ApiOperation("上传附件")
	@RequestMapping(value = "/getCanUploadFileType", method = RequestMethod.GET)
	public BizOutput getCanUploadFileType(
			@RequestParam("barcode") String barcode
	) {

		BizOutput result = new BizOutput();

		try {
			Map<String, String> barcodeInfo = null;
			Map<String, String> formInfo = null;

			// 查询单据信息并且验证
			if (result.isStatus()) {
				//获取单据信息
				result = siitToolsClient.queryBarcode(barcode);
				// On success the form-type result itself is returned, so the caller receives the
				// whole configuration map, including uploadFileType.
				if (result.isStatus() && result.getData() != null) {
					barcodeInfo = (Map<String, String>) result.getData();
					String formtypeuuid = Convert.toReadStr(barcodeInfo.get("formtypeuuid"));

					//查询当前表单类型的配置信息
					result = frameSiitFormClient.queryFormType(formtypeuuid);

					// The form-type failure keeps its BizOutput but replaces its code with 00008.
					if (!result.isStatus()) {
						result.setErrorCode("FRAME_FILEUPLOAD_00008");
					}

				} else {
					result.setErrorCode("FRAME_FILEUPLOAD_00007");
				}
			}


		} catch (Exception ex) {

			result.setErrorCode("FRAME_FILEUPLOAD_00001", "500");
			logger.error(result.getErrorMessage(), ex);

		}
		if(!result.isStatus()) { result.setData(null); }

		return result;

	}

	/**
	 * 全部是大写
	 * @param p
	 * @return
	 */
	private boolean testAllUpperCase(String p) {
		boolean b = true;
		String str = p.toUpperCase();
		// Only extensions of length 3 or 4 can pass. For example, "pdf" and "docx" pass, while
		// "gz" or "xhtml" fail.
		if(str.length() > 2 && str.length() < 5) {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				// 97 to 122 are the ASCII codes of a to z, checked in the upper-cased copy.
				if (c >= 97 && c <= 122) {
					b = false;
					break;
				}
			}
		}else{
			b = false;
		}
		return b;
	}

	/**
	 * 保存附件
	 * @param params
	 * @return
	 */
	@ApiOperation("保存附件")
	@RequestMapping(value = "/save", method = RequestMethod.POST)
	public BizOutput saveAttachment(@RequestBody JSONObject params) {

		logger.info("attachment/save");

		BizOutput biz = new BizOutput();

		try {

			logger.info("parmas: " + params.toString());

			// Direct casts mean a JSON value of another type, such as a numeric filesize, throws
			// ClassCastException and ends in the 00001 error.
			String barcode = (String) params.get("barcode");
			String typeflag = (String) params.get("typeflag");
			String filename = (String) params.get("filename");
			String filesize = (String) params.get("filesize");
			String filemd5 = (String) params.get("filemd5");
			String savepath = (String) params.get("savepath");
			String fileserviceid = (String) params.get("fileserviceid");
			String useraccount = (String) params.get("useraccount");

			//获取单据信息
			BizOutput result = siitToolsClient.queryBarcode(barcode);

			logger.debug(String.format("[获取单据信息] >>> result: %s", JSONObject.toJSON(result).toString()));

			if(!result.isStatus()) { //获取单据信息失败

            	return result;

            }

			Map<String, String> barcodeInfo = (Map<String, String>) result.getData();
			// The same data is kept twice: as a raw map passed to the service, and bound to the
			// DTO to read formtypeuuid.
			PublicBarcodeDTO barcodeDTO = (PublicBarcodeDTO) JSONObject.toJavaObject((JSON) JSONObject.toJSON((Map<String, Object>) result.getData()), PublicBarcodeDTO.class);

			// 通过单据的表单类型UUID查询当前单据存在的附件类型信息
			result = frameSiitFormClient.findBussListByFormuuid(barcodeDTO.getFormtypeuuid());

			logger.debug(String.format("[获取单据资料列表信息] >>> result: %s", JSONObject.toJSON(result).toString()));

            if(!result.isStatus()) { //获取单据资料列表信息失败

            	return result;

            }

			List<Map<String, String>> busstypeList = (List<Map<String, String>>) result.getData();

			//查询当前表单类型的配置信息
			result = frameSiitFormClient.queryFormType(barcodeDTO.getFormtypeuuid());

			if(!result.isStatus()) { //获取单据信息失败

            	return result;

            }

			Map<String, String> formInfo = (Map<String, String>) result.getData();

			// The client-supplied file metadata is saved together with the document record, form
			// info and type list gathered above.
			biz = attachmentUplaodService.saveAttachmentByBarcode(filename, filemd5, filesize, savepath, fileserviceid, typeflag, useraccount, barcodeInfo, formInfo, busstypeList);


		} catch (Exception ex) {

			biz.setErrorCode("FRAME_FILEUPLOAD_00001", "500");
			logger.error(biz.getErrorMessage(), ex);
		}
		return biz;
	}



	/**
	 *
	 * @param params
	 * @return
	 */
	@ApiOperation("附件删除")
	@RequestMapping(value = "/delete", method = RequestMethod.POST)
	public BizOutput doDelete(@RequestBody JSONObject params) {

		logger.info("attachment/upload");

		BizOutput biz = new BizOutput();

		try {

			// A missing imageids key leaves array null, and the size call then throws, giving the
			// 00001 error.
			JSONArray array = params.getJSONArray("imageids");

			String[] imageids = new String[array.size()];

			for(int i = 0; i < array.size(); i++) {

				imageids[i] = array.getString(i);

			}

			// 表单类型UUID
			String formUuid = "";
			// formUuid in the body wins. Otherwise it is derived from the barcode's form type, and
			// with neither key the service receives an empty string.
			if(params.containsKey("formUuid")) {

				formUuid = params.getString("formUuid");

			} else if(params.containsKey("barcode")) {

				BizOutput result = siitToolsClient.queryBarcode(params.getString("barcode"));

				logger.debug(String.format("[获取单据信息] >>> result: %s", JSONObject.toJSON(result).toString()));

				if(!result.isStatus()) { //获取单据信息失败

	            	return result;

	            }

				PublicBarcodeDTO barcodeDTO = (PublicBarcodeDTO) JSONObject.toJavaObject((JSON) JSONObject.toJSON((Map<String, Object>) result.getData()), PublicBarcodeDTO.class);
				formUuid = barcodeDTO.getFormtypeuuid();

			}

			// Every id in the array is passed in one call, together with the form type it belongs
			// to.
			biz = attachmentUplaodService.updateAttachmentStatusToFail(imageids, formUuid);

		} catch (Exception ex) {

			biz.setErrorCode("FRAME_FILEUPLOAD_00001", "500");
			logger.error(biz.getErrorMessage(), ex);
		}
		return biz;
	}

	/**
	 * 附件下载
	 * @param imageid
	 * @param datamonth
	 * @return
	 */
	@ApiOperation("附件下载")
	@RequestMapping(value = "/download", method = RequestMethod.GET)
	public ResponseEntity<Resource> doDownload(@RequestParam("imageid") String imageid,
	                                           @RequestParam("datamonth") String datamonth) {

		logger.info("attachment/download");

		BizOutput biz = new BizOutput();

		try {

			Future<BizOutput> future = attachmentUplaodService.downloadAttachmentTask(imageid, datamonth);

			// get blocks the request thread until the service's asynchronous download finishes; a
			// task exception surfaces here and leads to the 500 reply.
			biz = future.get();

			if(biz.isStatus()) {

				DownloadFileVO fileVO = (DownloadFileVO) biz.getData();

				HttpHeaders headers = new HttpHeaders();

				// URLEncoder applies form encoding in UTF-8, so non-ASCII names survive the header
				// and a space becomes "+".
				headers.set(HttpHeaders.CONTENT_DISPOSITION, "attachment;filename=" + URLEncoder.encode(fileVO.getFilename(), "UTF-8"));

				headers.setContentLength(fileVO.getFilebytes().length);

				headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);

				return  ResponseEntity.ok().headers(headers).body(new ByteArrayResource(fileVO.getFilebytes()));
			}

		} catch (Exception ex) {

			logger.error(biz.getErrorMessage(), ex);

		}
		// Both a failed download status and an exception end in status 500 with no body; the error
		// is logged only for the exception.
		return ResponseEntity.status(500).build();
	}
	

	/**
	 * 批量下载ZIP
	 * @param response
	 * @return
	 */
	@ApiOperation("批量下载附件")
	@RequestMapping(value = "/downloadZip", method = RequestMethod.POST)
	public ResponseEntity<Resource> doDownloadZip(@RequestBody JSONObject params,HttpServletResponse response,HttpServletRequest request) {

		OutputStream outStream = null;

		try {

			BizOutput biz = new BizOutput();

			String filename = (String) params.get("fn");

			// A missing or empty fn sets 00002, and the request falls through to the JSON error
			// reply without opening the output stream.
			if(Convert.isNullOrEmpty(filename)) { // 没有文件名称
				biz.setErrorCode("FRAME_FILEUPLOAD_00002", "fn");
			}

			if(biz.isStatus()) {
				try {

					outStream = response.getOutputStream();

					// 这里设置输出流的 ContentType 为 "application/octet-stream"，表示输出为二进制流
					response.setContentType ("application/octet-stream");

					// 文件名需要转码
					response.setHeader("Content-Disposition", "attachment;filename="+ URLEncoder.encode(filename, "UTF-8"));

					// 直接把ZIP写入输出流
					biz = attachmentUplaodService.outZipFileByteByImages(params, outStream, request);

					if(biz.isStatus()) {

						// The body is null because the ZIP bytes were already written to the
						// response stream.
						return  ResponseEntity.ok().header("Content-Type", "application/octet-stream").body(null);

					}
				} catch (Exception ex) {

					biz.setErrorCode("FRAME_FILEUPLOAD_00001", "500");
					logger.error("附件批量下载zip服务异常:", ex);
				}
			}

			// Reached on a missing fn or a failed ZIP; the BizOutput is serialized as JSON and
			// sent as the body.
			response.setContentType("application/json;charset=UTF-8");

			return ResponseEntity.ok().body(new ByteArrayResource(JSON.toJSON(biz).toString().getBytes()));

		} finally {

			// The servlet stream is closed on every path once obtained, and a close failure is
			// only logged.
			if(outStream != null) {

				try {
					outStream.close();
				} catch (IOException e) {

					logger.error("API: /attachment/downloadZip IO Close Exception", e);

				}

			}
		}
	}


	/**
	 * 查询附件列表
	 * @param barcode
	 * @return
	 */
	@ApiOperation("获取指定单据下的附件信息")
	@RequestMapping(value = "/list", method = RequestMethod.GET)
	public BizOutput getImageInfoData(@RequestParam("count") String count,
									  @RequestParam("page") String page,
									  @RequestParam("versionid") String versionid,
									  @RequestParam("barcode") String barcode,
									  @RequestParam(value= "typeflag", required = false) String typeflag
	) {

		BizOutput biz = new BizOutput();

		try {

			//获取单据信息
			BizOutput result = siitToolsClient.queryBarcode(barcode);

			logger.debug(String.format("[获取单据信息] >>> result: %s", JSONObject.toJSON(result).toString()));

			if(!result.isStatus()) { //获取单据信息失败

            	return result;

            }

			// The raw map goes to the service; the DTO binding only supplies formtypeuuid for the
			// form-type lookup.
			Map<String, String> barcodeInfo = (Map<String, String>) result.getData();
			PublicBarcodeDTO barcodeDTO = (PublicBarcodeDTO) JSONObject.toJavaObject((JSON) JSONObject.toJSON((Map<String, Object>) result.getData()), PublicBarcodeDTO.class);

			//查询当前表单类型的配置信息
			result = frameSiitFormClient.queryFormType(barcodeDTO.getFormtypeuuid());

			logger.debug(String.format("[获取表单信息] >>> result: %s", JSONObject.toJSON(result).toString()));

			if(!result.isStatus()) { //获取单据信息失败

            	return result;

            }

			Map<String, String> formInfo = (Map<String, String>) result.getData();
			// Paging values pass through as strings, and typeflag may be null when omitted.
			biz = attachmentUplaodService.findAttachmentListByBarcode(versionid, barcode, typeflag, page, count, barcodeInfo, formInfo);

		} catch (Exception e) {

			biz.setErrorCode("FRAME_FILEUPLOAD_00001", "500");
			logger.error(biz.getErrorMessage(), e);

		}

		return biz;
	}

	/**
     * 提交单据流程到已扫描
     * @param  params  参数集合
     * @return             处理结果
     */
	@ApiOperation("提交单据流程到已扫描")
    @RequestMapping(value = "/overscan",method = RequestMethod.POST)
	public BizOutput submitOverScan(@RequestBody JSONObject params){
		BizOutput biz = new BizOutput();
		try {
            // 1、获取相关参数  barcode、useraccount
            String useraccount = Convert.toReadStr(params.get("useraccount"));
            String barcode = Convert.toReadStr(params.get("barcode"));
            // 2、判断参数是否正确
            if(useraccount.isEmpty()){
                biz.setErrorCode("FRAME_FILEUPLOAD_00002","useraccount");
            }else if(barcode.isEmpty()){
                biz.setErrorCode("FRAME_FILEUPLOAD_00002","barcode");
            }
			// 3、获取单据信息，获取失败抛错
			JSONObject barinfo = null;
			if(biz.isStatus()){
				BizOutput barbiz = siitToolsClient.queryBarcode(barcode);
				// A failed lookup copies its message and code, a successful one with data becomes
				// barinfo, and a null reply or empty data sets 006.
				if(barbiz != null && !barbiz.isStatus()){
					biz.setErrorMessage(barbiz.getErrorMessage());
					biz.setErrorCode(barbiz.getErrorCode());
				}else if(barbiz != null && barbiz.isStatus() && barbiz.getData() != null){
					barinfo = JSONObject.parseObject(JSON.toJSONString(barbiz.getData()));
				}else{
					biz.setErrorCode("FRAME_HTTPUPLOADFILE_006");
				}
			}
			// 4、获取表单类型信息，获取失败抛错
			JSONObject forminfo = null;
			if(biz.isStatus()){
				// barinfo is non-null here because biz stays successful only when the previous
				// step stored it.
				BizOutput formbiz = frameSiitFormClient.queryFormType(Convert.toReadStr(barinfo.get("formtypeuuid")));
				if(formbiz != null && !formbiz.isStatus()){
					biz.setErrorMessage(formbiz.getErrorMessage());
					biz.setErrorCode(formbiz.getErrorCode());
				}else if(formbiz != null && formbiz.isStatus() && formbiz.getData() != null){
					forminfo = JSONObject.parseObject(JSON.toJSONString(formbiz.getData()));
				}else{
					biz.setErrorCode("FRAME_HTTPUPLOADFILE_006");
				}
			}

			Map<String, Object> bussinfo = null;
			String versionuuid = "";
			// 5、查询业务资料关联VersionUUID数据
			if(biz.isStatus()){
				// A null business record gives 007, and a record without VERSIONUUID gives 008;
				// both stop the flow update.
				bussinfo = sataFormService.findBussData(forminfo,barinfo);
				if(bussinfo == null){
					biz.setErrorCode("FRAME_HTTPUPLOADFILE_007");
				}else{
					versionuuid = Convert.toReadStr(bussinfo.get("VERSIONUUID"));
					if("".equals(versionuuid)){
						biz.setErrorCode("FRAME_HTTPUPLOADFILE_008");
					}
				}
			}
			// 6、更新业务流程
			if(biz.isStatus()){
				Map formInfo = (Map<String, String>) biz.getData();
				// The flow update receives both info objects, the business record and the version
				// UUID resolved above.
				biz = attachmentUplaodService.updateBussFlow(forminfo,barinfo,bussinfo,useraccount,versionuuid);
			}
        } catch (BussException e) {
            // A BussException carries its own BizOutput, which is returned as is without logging.
            biz = e.getError();
        } catch (Exception e) {
            biz = new BizOutput();
            biz.setErrorCode("FRAME_FILEUPLOAD_00001", "500");
            logger.error(biz.getErrorMessage(), e);
        }
		return biz;
		
	}
	
	/**
	 *  设置影像的资料编码
	 * @param imageuuid-影像uuid
	 * @param annexcode-资料编码
	 * @return
	 */
	@ApiOperation("设置影像的资料编码")
	@RequestMapping(value = "/setImageAnnexType", method = RequestMethod.POST)
	public BizOutput setImageAnnexType(
			@RequestParam(value= "imageuuid") String imageuuid,
			@RequestParam(value= "annexcode") String annexcode
			) {

		BizOutput bizOutput = new BizOutput();

		try {

			// Delegates directly; a thrown exception keeps the fresh BizOutput and marks it with
			// 00001.
			bizOutput = attachmentUplaodService.setAnnexTypeToImage(imageuuid, annexcode);

		} catch (Exception e) {
			bizOutput.setErrorCode("FRAME_FILEUPLOAD_00001", "500");
			logger.error(bizOutput.getErrorMessage(), e);
		}

		return bizOutput;

	}

	/**
	 * 获取电子发票附件的发票信息
	 * @param params
	 * @return
	 */
	@ApiOperation("获取电子发票附件的发票信息")
	@RequestMapping(value = "/getbilldata", method = RequestMethod.POST)
	public BizOutput getbilldata(@RequestBody JSONObject params){
		BizOutput biz = new BizOutput();
		try{
            String tabuuid = Convert.toReadStr(params.get("tabuuid"));
            // tabuuid is read with Convert.toReadStr, so a missing key still reaches the service
            // as a string value.
            biz  = attachmentUplaodService.queryinvoicedata(tabuuid);
        }catch (Exception e){
			biz = new BizOutput();
            biz.setErrorCode("FRAME_FILEUPLOAD_00001","500");
            logger.error(biz.getErrorMessage(),e);
		}
		return biz;
	}

	/**修改发票信息**/
	@ApiOperation("修改发票信息")
	@RequestMapping(value = "/updatebilldata", method = RequestMethod.POST)
	public BizOutput updatebilldata(@RequestBody JSONObject params){
		BizOutput biz = new BizOutput();
		try{
			logger.info(String.valueOf(params));
			// The whole request body is logged and handed to the service unchanged.
			biz = attachmentUplaodService.updateinvoicedata(params);
		}catch (Exception e){
			biz = new BizOutput();
			biz.setErrorCode("FRAME_FILEUPLOAD_00001","500");
			logger.error(biz.getErrorMessage(),e);
		}
		return biz;
	}

	/**
	 * 获取附件类型列表
	 * @param formUuid
	 * @return
	 */
	@ApiOperation("获取附件类型列表")
	@RequestMapping(value = "/getAttachmentTypeList", method = RequestMethod.GET)
	public BizOutput getAttachmentTypeListForFormUuid(@RequestParam("formUuid") String formUuid) {

		logger.info("attachment/upload");

		BizOutput biz = new BizOutput();

		try {

			// 通过单据的表单类型UUID查询当前单据存在的附件类型信息
			BizOutput result = frameSiitFormClient.findAnnextypeListByFormuuid(formUuid);

			logger.debug(String.format("##获取表单业务类型服务 返回 >>> %s", result.toString()));

            if(!result.isStatus()) { //附件类型失败

            	return result;

            }

			List<Map<String, String>> busstypeList = (List<Map<String, String>>) result.getData();

			//查询当前表单类型的配置信息
			result = frameSiitFormClient.queryFormType(formUuid);

			if(!result.isStatus()) { //附件类型失败

            	return result;

            }

			Map<String, String> formInfo = (Map<String, String>) result.getData();
			StringBuffer configrule = new StringBuffer();
			// The naming hint is built only when the form type has isBatchUploadConfig set to "1";
			// otherwise configrule stays empty and the hint is just "XX.后缀名".
			if("1".equals(formInfo.get("isBatchUploadConfig"))){
				try {
					StringBuffer barcode = new StringBuffer();
					String delimiter = "";
					//调用编码规则服务
					biz = siitCamsServiceClient.getBarcodeRules(formInfo.get("tabuuid"),"13");
					if(biz.isStatus() && biz.getData() != null){
						JSONArray jsonArray = JSONObject.parseArray(JSON.toJSONString(biz.getData()));
						//进行条形码拼接
						if (jsonArray != null && jsonArray.size() > 0) {
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject formtypeOjbject = jsonArray.getJSONObject(i);
								// RULE_0 entries add their field name, joined to earlier ones with
								// "_" and followed by "(tip)" when a column tip is found. A RULE_1
								// entry sets the delimiter, and the last such entry wins.
								if (RuleTypeEnum.RULE_0.type.equals(formtypeOjbject.get("rulestype"))) { //单据规则值类型
									if(barcode.length() == 0){
										barcode.append(formtypeOjbject.get("rulesValue"));
									} else{
										barcode.append("_"+formtypeOjbject.get("rulesValue"));
									}
									biz = frameSiitFormClient.findTableColumntip(formInfo.get("tabuuid"),Convert.toReadStr(formtypeOjbject.get("rulesValue")));
									if(biz.isStatus() && biz.getData() != null) {
										barcode.append("("+ biz.getData().toString() +")");
									}
								} else if(RuleTypeEnum.RULE_1.type.equals(formtypeOjbject.get("rulestype"))){ //分隔符类型
									delimiter = Convert.toReadStr(formtypeOjbject.get("rulesValue"));
								}
							}
						}
					}
					// Splitting on "_" and appending the delimiter after each part gives, with
					// parts "code(单号)" and "date" and delimiter "-", the text "code(单号)-date-".
					// With no rules the split yields one empty part, so configrule is just the
					// delimiter.
					String[] barcodeInfo = barcode.toString().split("_");
					for(int i = 0;i < barcodeInfo.length;i++){
						configrule.append(barcodeInfo[i] + delimiter);
					}
				}catch (Exception e){
					//编码规则
					logger.error(String.valueOf(e));
					// Any rule failure returns biz, which may hold an earlier rule-service reply,
					// marked with 00012.
					biz.setErrorCode("FRAME_FILEUPLOAD_00012","formtype");
					return biz;
				}
			}

			//获取文件服务器配置
            result = authClient.findFileServerByUUID(Convert.toReadStr(formInfo.get("fileserverid")));

            if(!result.isStatus()) { return result; }

            JSONObject fileservice = (JSONObject) JSONObject.toJSON(result.getData());

            JSONObject data = new JSONObject();
            data.put("formInfo", formInfo);
            data.put("typelist", busstypeList);
            data.put("fileservice", fileservice);
            // The hint ends with a placeholder name, so the example above becomes
            // "code(单号)-date-XX.后缀名".
            data.put("configrule",configrule + "XX.后缀名");
            // A fresh BizOutput keeps the rule-service replies stored in biz from leaking into the
            // response.
            biz = new BizOutput();
            biz.setData(data);

		} catch (Exception ex) {

			biz.setErrorCode("FRAME_FILEUPLOAD_00001", "500");
			logger.error(biz.getErrorMessage(), ex);
		}
		return biz;
	}


	/**
	 * 批量上传附件
	 * @return
	 */
	@ApiOperation("上传附件")
	@RequestMapping(value = "/batchUpload", method = RequestMethod.POST)
	public BizOutput dobatchUpload(@RequestPart("file") MultipartFile file,
							   @RequestParam("formUuid") String formUuid,
							   @RequestParam("sourcekey") String sourcekey,
							   @RequestParam(value= "typeflag", required = false) String typeflag,
							   @RequestParam(value="annextypeCode", required = false) String annextypeCode,
							   @RequestParam(value="annextypeIndex", required = false) Integer annextypeIndex,
							   @RequestParam("useraccount") String useraccount,
							   @RequestParam("datasource") String datasource,
							   @RequestParam(value="isocr", required = false) String isocr,
							   @RequestParam(value="isfg",required = false) String isfg,
							   @RequestParam(value="isAutoTable",required = false) String isAutoTable,
							   @RequestParam(value="bookUuid",required = false) String bookUuid,
							   @RequestParam(value="labelUuid",required = false)String labelUuid,
							   @RequestParam(value="selectData",required = false)String selectData,
							   @RequestParam(value="ruleStr",required = false) String ruleStr,
							   @RequestParam(value="ruleCol",required = false) String ruleCol,
							   @RequestParam(value="isIgnored",required = false)String isIgnored									   
	) {


		logger.info("attachment/upload");

		BizOutput result = new BizOutput();

		try {

			logger.info("upload  filename: [" + file.getOriginalFilename() + "]"+ "[" + file.getSize() + "]");

			String sf = "";
			String filename = file.getOriginalFilename();
			if(filename.indexOf(".") > 0) {
				sf = filename.substring(filename.lastIndexOf(".") + 1).toUpperCase();
				if(!testAllUpperCase(sf)) {
					result.setErrorCode("FRAME_FILEUPLOAD_00005");
				}
			}

			List<Map<String, String>> busstypeList = null;
			Map<String, String> formInfo = null;
			// 查询表单信息并且验证
				if(result.isStatus()) {
					// 通过单据的表单类型UUID查询当前单据存在的附件类型信息
					result = frameSiitFormClient.findBussListByFormuuid(formUuid);
					if(result.isStatus()) {
						busstypeList = (List<Map<String, String>>) result.getData();
					}

					//查询当前表单类型的配置信息
					result = frameSiitFormClient.queryFormType(formUuid);

					if(result.isStatus()) {
						formInfo = (Map<String, String>) result.getData();
					}else {
						result.setErrorCode("FRAME_FILEUPLOAD_00008");
					}

				}
				// Unlike the chunked path, every file is copied to the temp directory and run
				// through XBRL extraction, whatever its size and even after an earlier check has
				// failed.
				InputStream srcFile = file.getInputStream();
				String uuid = UUID.randomUUID().toString();
				logger.info("["+uuid+"]"+"======开始XBRL文件校验======");
				String temDir = System.getProperty("java.io.tmpdir");
				// Temp path layout: <java.io.tmpdir>/verfiyXbrl/<epoch millis>/<base name of the
				// uploaded file>.
				String tempDir = temDir + "/verfiyXbrl/" + new Date().getTime() + "/" + filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
				String signTempdir = configUtils.getConfig("CA_CHECK_PATH");
				FileUtil.writeInputStreamToLocal(srcFile, tempDir);
				XbrlBizOutput xbrlBizOutput = XbrlApi.extractFromFile(uuid, tempDir, true, signTempdir);
				logger.info("["+uuid+"]"+"调用XBRL.jar返回："+xbrlBizOutput.toString());
				boolean checkWhilelist = true;
				if(xbrlBizOutput.isXbrl()){
					if(xbrlBizOutput.isSignResult()){
						String billType = xbrlBizOutput.getInvoiceType();
						String shxydm = "";
						String billTime = "";
						logger.info("["+uuid+"]"+"======开始白名单校验======");
						JSONObject jsdata = JSONObject.parseObject(JSONObject.toJSONString(xbrlBizOutput.getData()));
						JSONObject data = WhiteListCheckUtil.getData(billType,jsdata);
						shxydm = Convert.toReadStr(data.getString("shxydm"));
						billTime = Convert.toReadStr(data.getString("billdate"));
						BizOutput whiteList = authClient.findWhiteListByBillType(billType, shxydm);
						if(whiteList != null && whiteList.isStatus()){
							if(!Convert.isNullOrEmpty(whiteList.getData())){
								JSONObject white = JSONObject.parseObject(JSONObject.toJSONString(whiteList.getData()));
								if(!WhiteListCheckUtil.compareDate(billTime,white.getString("billTime"))){
									xbrlBizOutput = null;
									result.setErrorCode("FRAME_FILEUPLOAD_00010");
								}
							}
						}else{
							xbrlBizOutput = null;
							result.setErrorCode("FRAME_FILEUPLOAD_00010");
						}
						logger.info("["+uuid+"]"+"======结束白名单文件校验======");
					}else{
						result.setErrorCode("FRAME_FILEUPLOAD_00011");
					}
				}
				logger.info("["+uuid+"]"+"======结束XBRL文件校验======");
			// 验证文件上传类型
				if(result.isStatus()) {

					String uploadFileType = Convert.toReadStr(formInfo.get("uploadFileType")) ;
					if(!"".equals(uploadFileType)&&(";"+uploadFileType+";").indexOf(";"+sf+";") < 0) {
						result.setErrorCode("FRAME_FILEUPLOAD_00006");
					}

				}

			// 验证文件大小
				if(result.isStatus()) {

					String uploadFileSize = Convert.toReadStr(formInfo.get("uploadFileSize")) ;
					if(!"".equals(uploadFileSize)){

						// The same floored mebibyte value is used as in the chunked path, so a 10
						// MiB limit refuses 10.5 MiB and accepts 9.9 MiB.
						int filesize = Math.round(file.getBytes().length/1024/1024);
						long maxsize = Integer.parseInt(uploadFileSize);

						if(filesize >= maxsize) {
							result.setErrorCode("FRAME_FILEUPLOAD_00009");
						}
					}
				}

				String fileNames = file.getOriginalFilename();
				int unixSep = fileNames.lastIndexOf('/');
				int winSep = fileNames.lastIndexOf('\\');
				int pos = (winSep > unixSep ? winSep : unixSep);
				if (pos != -1) {
					//系统兼容处理
					fileNames = fileNames.substring(pos + 1);
				}

			if(result.isStatus()) {

				Map<String, String> map = null;
				// The file server comes straight from the form's fileserverid, without the service
				// lookup used for barcode uploads.
				BizOutput fileBiz = authClient.findFileServerByUUID(Convert.toReadStr(formInfo.get("fileserverid")));
				if (fileBiz.isStatus() && fileBiz.getData() != null) {
					// 查询明细存在
					map = (Map<String, String>) ((JSONObject) JSONObject.toJSON(fileBiz.getData())).toJavaObject(Map.class);
				} else {
					logger.error(String.format("##调用Base模块获取文件服务器列表失败!", fileBiz.getErrorMessage()));
					result.setErrorCode("FRAME_FILEUPLOAD_00001");
				}
				// The map is stored on result and read back at the next conversion, so fileserver
				// equals this lookup's data.
				result.setData(map);
				if(result.isStatus()) {

						// 上传文件到文件服务器
					byte[] fileBytes = file.getBytes() ;
					boolean convertFlag = false ;
					// 按配置的文件类型转换为OFD
					String can2Ofd = configUtils.getConfig("CAN_TO_OFD_FILETYPE");
					// The same substring test and replace-all renaming as in the chunked path
					// apply to the extension here.
					if(can2Ofd.contains(sf.toLowerCase(Locale.ROOT))){
						try{
							fileBytes = FileUtil.file2Ofd(file.getBytes(),filename);
							convertFlag = true ;
							fileNames = filename.replace(sf.toLowerCase(Locale.ROOT),"ofd");
						}catch(Exception e){
							logger.error("附件上传转换OFD异常", e);
							fileBytes = file.getBytes() ;
							fileNames = filename ;
							convertFlag = false ;
						}
					}
					// 组织上传参数
					Map<String, String> fileserver = (Map<String, String>) JSON.toJavaObject((JSON) JSONObject.toJSON(result.getData()), Map.class);
					AttachmentUploadDTO uploadDTO = new AttachmentUploadDTO();
					uploadDTO.setFilename(fileNames);
					uploadDTO.setFilebyte(fileBytes);
					uploadDTO.setTypeflag(typeflag);
					uploadDTO.setAnnextypeCode(annextypeCode);
					uploadDTO.setAnnextypeIndex(annextypeIndex);
					uploadDTO.setUseraccount(useraccount);
					uploadDTO.setBusstypes(busstypeList);
					uploadDTO.setFileserver(fileserver);
					uploadDTO.setFormtype(formInfo);
					uploadDTO.setDatasource(datasource);
					uploadDTO.setIsocr(isocr);
					// These batch-only fields, with selectData, ruleStr, ruleCol and isIgnored
					// below, travel only on this path. No barcode is set, because the service call
					// receives sourcekey instead.
					uploadDTO.setIsfg(isfg);
					uploadDTO.setIsAutoTable(isAutoTable);
					uploadDTO.setBookUuid(bookUuid);
					uploadDTO.setLabelUuid(labelUuid);
					if(xbrlBizOutput != null && xbrlBizOutput.isXbrl()){
						if(!Convert.isNullOrEmpty(xbrlBizOutput.getData())){
							uploadDTO.setXbrlData(xbrlBizOutput.getData().toString());
						}
						uploadDTO.setConfigId(xbrlBizOutput.getInvoiceType());
						if(!Convert.isNullOrEmpty(xbrlBizOutput.getIssuerBase64Str())){
							uploadDTO.setIssuerFileName(xbrlBizOutput.getIssuerFileName());
							uploadDTO.setIssuerBase64Str(xbrlBizOutput.getIssuerBase64Str());
						}
					}
					if(convertFlag){
						uploadDTO.setOldFileBytes(file.getBytes());
						uploadDTO.setOldFileName(Convert.getUUID()+"."+sf.toLowerCase(Locale.ROOT));
					}
					//表单单字段后缀处理
					uploadDTO.setSelectData(selectData);
					uploadDTO.setRuleStr(ruleStr);
					uploadDTO.setRuleCol(ruleCol);
					uploadDTO.setIsIgnored(isIgnored);
					// The business record and the attachment are saved through one service call,
					// keyed by sourcekey.
					result = attachmentUplaodService.saveBussAndAttachment(sourcekey, uploadDTO);
				}

			}

		} catch (Exception ex) {

			result.setErrorCode("FRAME_FILEUPLOAD_00001", "500");
			logger.error(result.getErrorMessage(), ex);

		}
		// Failure clears the file-server map stored on result earlier, so it is not returned.
		if(!result.isStatus()) { result.setData(null); }
        logger.info("dobatchUpload 上传 filename: [" + file.getOriginalFilename() + "]"+"返回值"+result.getErrorCode()+";"+result.getErrorMessage());
		return result;

	}

	// 文件上传状态缓存
	private static final Map<String, Set<Integer>> fileUploadStatus = new ConcurrentHashMap<>();
	// 文件锁缓存，key 是文件哈希值
	private static final Map<String, ReentrantLock> fileLocks = new ConcurrentHashMap<>();
	// 查询文件上传状态
	@RequestMapping(value = "/status", method = RequestMethod.POST)
	public Map<String, Object> getUploadStatus(@RequestBody String fileHash) {
		// 重新上传；清空
		fileUploadStatus.remove(fileHash);
		// The entry was removed just above, so this always returns an empty set and the client
		// must send every chunk again.
		Set<Integer> uploadedChunks = fileUploadStatus.getOrDefault(fileHash, Collections.emptySet());
		Map<String, Object> response = new HashMap<>();
		response.put("uploadedChunks", uploadedChunks);
		return response;
	}

	// 计算文件的哈希值（MD5）
	private String calculateFileHash(File file) throws IOException, NoSuchAlgorithmException {
		// The digest is filled as a side effect of reading through DigestInputStream, which is why
		// the loop body is empty.
		MessageDigest md = MessageDigest.getInstance("MD5");
		try (InputStream is = Files.newInputStream(file.toPath());
			 DigestInputStream dis = new DigestInputStream(is, md)) {
			byte[] buffer = new byte[4096];
			while (dis.read(buffer) != -1) { }
		}
		byte[] digest = md.digest();
		// An MD5 digest is 16 bytes, giving 32 lower-case hex characters.
		return bytesToHex(digest);
	}

	// 将字节数组转换为十六进制字符串
	private String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Each byte becomes two hex digits taken as unsigned. For example, 0x0f gives "0f" and
			// -1 gives "ff".
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	// 合并文件分块
	private boolean combineChunks(File outputFile, File chunkDir, String fileName, int totalChunks) {
		try (OutputStream os = new FileOutputStream(outputFile)) {
			// Parts are appended strictly in index order 0 to total-1, so the merged bytes match
			// the client's chunk order whatever order the chunks arrived in.
			for (int i = 0; i < totalChunks; i++) {
				// A missing part file throws FileNotFoundException, which ends the merge and
				// returns false.
				File partFile = new File(chunkDir, fileName + "_" + i);
				try (InputStream is = new FileInputStream(partFile)) {
					byte[] buffer = new byte[4096];
					int bytesRead;
					while ((bytesRead = is.read(buffer)) != -1) {
						os.write(buffer, 0, bytesRead);
					}
				}
				// 流关闭后删除分块
				if (!partFile.delete()) {
					System.err.println("无法删除分块文件: " + partFile.getName());
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// Any read or write error returns false, and the caller then deletes the chunk
			// directory and the partial output.
			return false;
		}
	}

	// 判断目标路径是否位于指定目录之下
	private boolean isInsideDir(File baseDir, File target) throws IOException {
		// Appending the separator makes a sibling with a shared prefix fail. For example, base
		// /tmp/up and target /tmp/up2/x give "/tmp/up2/x", which does not start with "/tmp/up/". A
		// target equal to the base also fails.
		return target.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator);
	}

	// 删除目录及其内容
	private void deleteDirectory(File directory) throws IOException {
		// Directories are emptied depth-first before the final delete, and a plain file goes
		// straight to that delete. Files.delete throws if the path does not exist, and the
		// exception reaches the caller's catch.
		if (directory.isDirectory()) {
			File[] files = directory.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						deleteDirectory(file); // 递归删除子目录
					} else {
						Files.delete(file.toPath());
					}
				}
			}
		}
		// 删除目录本身（无论是空目录还是已清空内容的目录）
		Files.delete(directory.toPath());
	}
}
