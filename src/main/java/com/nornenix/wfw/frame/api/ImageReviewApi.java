/*
 * Serves the image-viewer REST endpoints: the document tree for a barcode, a barcode's images at a
 * resolved view level, pen marks, rotation, key pages, download-URL conversion, version
 * comparison, OCR results and download addresses. Most handlers check request parameters in a
 * fixed order, call ImageReviewService, and return a BizOutput whose error code names the first
 * failed check. Handlers that need the declaration year, month or form id first look the barcode
 * up through siitToolsClient and read those fields from the returned map. Endpoints that restrict
 * images first work out a numeric view level from doclevel, looklevel or the user's auth record,
 * and only then query. Most handlers catch exceptions and turn them into error codes on the
 * BizOutput; setKeyPage lets them propagate.
 */
package com.nornenix.wfw.frame.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.AuthClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.dto.DataPenDTO;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.service.ImageReviewService;
import com.nornenix.wfw.frame.siitannotation.SiitAnnotaionTools;
import com.nornenix.wfw.frame.siitannotation.converturl.ITransShowURL;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.ImageReviewVO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * All routes sit under /{mode}/imgview, and none of the handlers below binds mode. Prototype scope
 * is declared, and the class holds no per-request state in fields, only injected collaborators and
 * the logger.
 */
@RestController
@RequestMapping("/{mode}/imgview")
@Api(tags = "看图组件")
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ImageReviewApi {
	private static final Logger logger = LoggerFactory.getLogger(ImageReviewApi.class);
	@Autowired
	private ImageReviewService imageReviewService;
	/**
	 * queryBarcode on this client returns the barcode's record; several handlers read datayear,
	 * datamonth and formtypeuuid from its data map.
	 */
	@Autowired
	private SiitToolsClient siitToolsClient;
	/**
	 * findByUsername returns a user record whose userlevel entry becomes the view level when the
	 * caller supplies none.
	 */
	@Autowired
	private AuthClient authClient;
	/**
	 * Picks a URL transformer by system source and file type in findImageURL; a null result means
	 * the download URL is returned unchanged.
	 */
	@Autowired
	private SiitAnnotaionTools siitAnnotaionTools;
	@Autowired
	private DataFormApi dataFormApi;

	@ApiOperation("获取单据列表")
	@RequestMapping(value = "/getBarcodeList", method = RequestMethod.GET)
	public BizOutput getBarcodeList(@RequestParam("formid") String formid, @RequestParam("barcode") String barcode,
			HttpServletRequest request) {
		// pageIndex is read from the raw request rather than bound as a parameter, so it may be
		// absent, and it is passed straight through to the tree query.
		String pageIndex = Convert.toReadJSONStr(request.getParameter("pageIndex"));
		logger.info("ImageReviewApi ==> getBarcodeList");
		BizOutput biz = new BizOutput();
		try {
			if ("".equals(Convert.toReadStr(barcode))) {
				biz.setErrorCode("FRAME_00029");
			} else {
				// 执行单据列表的查询
				Long startTime = System.currentTimeMillis();
				logger.info("siitToolsClient.queryBarcode StartTime =>{}", startTime);
				// biz is replaced by the client's result here, so from this point the catch block
				// sets its error code on that object rather than on the fresh one created above.
				biz = siitToolsClient.queryBarcode(barcode);
				logger.info("siitToolsClient.queryBarcode EndTime- StartTime =>{}",
						System.currentTimeMillis() - startTime);
				// There are three outcomes. Success with data builds the tree. A null reply or
				// null data gives FRAME_IMAGEREVIEW_001. A reply with status false but non-null
				// data is returned exactly as the client sent it, its own error intact.
				if (biz != null && biz.isStatus() && biz.getData() != null) {
					// The data is round-tripped through fastjson (object to JSON tree to bean), so
					// whatever shape the client returned becomes a PublicBarcodeDTO.
					PublicBarcodeDTO publicBarcodeDTO = JSON.toJavaObject((JSON) JSON.toJSON(biz.getData()),
							PublicBarcodeDTO.class);
					ImageReviewVO<PublicBarcodeDTO> imageReviewVO = new ImageReviewVO<>();
					imageReviewVO.setModel(publicBarcodeDTO);
					// 查询单据树结果
					biz = imageReviewService.getBarcodeTreeByMaincode(imageReviewVO, pageIndex);
				} else if (biz == null || biz.getData() == null) {
					// 数据为空
					if (biz == null) {
						// A null reply needs an object to carry the error code.
						biz = new BizOutput();
					}
					biz.setErrorCode("FRAME_IMAGEREVIEW_001");
				}
			}
		} catch (Exception ex) {
			biz.setErrorCode("FRAME_00036");
			logger.error(biz.getErrorMessage(), ex);
		}
		return biz;
	}

	@ApiOperation("获取指定单据下的影像信息")
	@RequestMapping(value = "/getImageByBarcode", method = RequestMethod.GET)
	public BizOutput getImageByBarcode(@RequestParam("formid") String formid, @RequestParam("barcode") String barcode,
			@RequestParam("datayear") String datayear, @RequestParam("datamonth") String datamonth,
			@RequestParam("doclevel") String doclevel, @RequestParam("useraccount") String useraccount,
			@RequestParam("looklevel") String looklevel,
			@RequestParam(value = "versionuuid", required = false) String versionuuid) {
		BizOutput biz = new BizOutput();
		try {
			// The checks run in this order, and the first empty parameter decides the error code;
			// later ones are not examined. formid and useraccount go through Convert.toReadStr,
			// while the others are compared as received.
			if ("".equals(Convert.toReadStr(formid))) {
				biz.setErrorCode("FRAME_00030");
			} else if ("".equals(barcode)) {
				biz.setErrorCode("FRAME_00031");
			} else if ("".equals(datayear)) {
				biz.setErrorCode("FRAME_00032");
			} else if ("".equals(datamonth)) {
				biz.setErrorCode("FRAME_00033");
			} else if ("".equals(Convert.toReadStr(useraccount))) {
				biz.setErrorCode("FRAME_LOOKIMAGE_00001");
			} else {
				// 查询权限
				String plooklevel = "0";
				// 如果是公共文件直接查询
				if ("1".equals(doclevel)) {
					// 公共文件直接赋级别
					plooklevel = "10";
				} else {
					// 非公共文件
					if ("-1".equals(looklevel) || "".equals(Convert.toReadStr(looklevel))) {
						// 根据用户账号获取用户权限
						BizOutput user = authClient.findByUsername(useraccount);
						// Reached only for non-public documents (doclevel other than "1") when
						// looklevel is "-1" or empty. A failed lookup copies the auth error into
						// biz and leaves plooklevel at "0". A successful one uses userlevel,
						// defaulting to "5" when it is empty. A reply with no user data also gives
						// "5". Public documents get "10", and any other looklevel is used as
						// given.
						if (user != null && !user.isStatus()) {
							biz.setErrorMessage(user.getErrorMessage());
							biz.setErrorCode(user.getErrorCode());
						} else if (user != null && user.isStatus() && user.getData() != null) {
							// The cast assumes the auth service returns the user as a map; any
							// other shape throws, and the catch below turns that into FRAME_00035.
							Map<String, Object> userinfo = (Map<String, Object>) user.getData();
							String level = Convert.toReadStr(userinfo.get("userlevel"));
							// Example: userlevel missing → Convert.toReadStr gives "" → "5" →
							// Convert.toInteger passes 5 to the image query.
							if ("".equals(level)) {
								level = "5";
							}
							plooklevel = level;
						} else {
							// 未找到用户时默认权限为5
							plooklevel = "5";
						}
					} else {
						// 直接赋值
						plooklevel = looklevel;
					}
				}
				// Gates the image query on biz still reporting success, so an auth failure written
				// into biz above ends the request here. Level "0" is refused with
				// FRAME_LOOKIMAGE_00002. Besides the auth-failure path, it arises only from an
				// explicit looklevel "0" or a stored userlevel "0", since every other path
				// overwrites the initial "0".
				if (biz.isStatus()) {
					if ("0".equals(plooklevel)) {
						biz.setErrorCode("FRAME_LOOKIMAGE_00002");
					} else {
						// 等级判断成功，查询对应等级的影像数据
						BizOutput imagebiz = imageReviewService.getImagesByBarcode(formid, barcode, datayear, datamonth,
								Convert.toInteger(plooklevel), versionuuid);
						// Only the service's data is copied into biz. On failure its message and
						// code are copied instead, so the response keeps this method's own
						// BizOutput either way.
						if (imagebiz != null && imagebiz.isStatus() && imagebiz.getData() != null) {
							biz.setData(imagebiz.getData());
						} else {
							biz.setErrorMessage(imagebiz.getErrorMessage());
							biz.setErrorCode(imagebiz.getErrorCode());
						}
					}
				}
			}
		} catch (Exception e) {
			biz.setErrorCode("FRAME_00035");
			logger.error(biz.getErrorMessage(), e);
		}
		return biz;
	}

	@ApiOperation("获取指定单据下的影像信息")
	@RequestMapping(value = "/getImageAndRelByBarcode", method = RequestMethod.GET)
	public BizOutput getImageAndRelByBarcode(@RequestParam("formid") String formid,
			@RequestParam("barcode") String barcode, @RequestParam("datayear") String datayear,
			@RequestParam("datamonth") String datamonth, @RequestParam("doclevel") String doclevel,
			@RequestParam("useraccount") String useraccount, @RequestParam("looklevel") String looklevel,
			@RequestParam(value = "versionuuid", required = false) String versionuuid) {
		// Same validation order and level resolution as getImageByBarcode; only the service call
		// differs, going to getImagesAndRelByBarcode with the same arguments.
		BizOutput biz = new BizOutput();
		try {
			if ("".equals(Convert.toReadStr(formid))) {
				biz.setErrorCode("FRAME_00030");
			} else if ("".equals(barcode)) {
				biz.setErrorCode("FRAME_00031");
			} else if ("".equals(datayear)) {
				biz.setErrorCode("FRAME_00032");
			} else if ("".equals(datamonth)) {
				biz.setErrorCode("FRAME_00033");
			} else if ("".equals(Convert.toReadStr(useraccount))) {
				biz.setErrorCode("FRAME_LOOKIMAGE_00001");
			} else {
				// 查询权限
				String plooklevel = "0";
				// 如果是公共文件直接查询
				if ("1".equals(doclevel)) {
					// 公共文件直接赋级别
					plooklevel = "10";
				} else {
					// 非公共文件
					if ("-1".equals(looklevel) || "".equals(Convert.toReadStr(looklevel))) {
						// 根据用户账号获取用户权限
						BizOutput user = authClient.findByUsername(useraccount);
						// As in getImageByBarcode, an auth failure carries its message and code
						// into biz, and the status check below then skips the image query.
						if (user != null && !user.isStatus()) {
							biz.setErrorMessage(user.getErrorMessage());
							biz.setErrorCode(user.getErrorCode());
						} else if (user != null && user.isStatus() && user.getData() != null) {
							Map<String, Object> userinfo = (Map<String, Object>) user.getData();
							String level = Convert.toReadStr(userinfo.get("userlevel"));
							if ("".equals(level)) {
								level = "5";
							}
							plooklevel = level;
						} else {
							// 未找到用户时默认权限为5
							plooklevel = "5";
						}
					} else {
						// 直接赋值
						plooklevel = looklevel;
					}
				}
				if (biz.isStatus()) {
					if ("0".equals(plooklevel)) {
						biz.setErrorCode("FRAME_LOOKIMAGE_00002");
					} else {
						// 等级判断成功，查询对应等级的影像数据
						BizOutput imagebiz = imageReviewService.getImagesAndRelByBarcode(formid, barcode, datayear,
								datamonth, Convert.toInteger(plooklevel), versionuuid);
						// Success copies only the data; anything else forwards the service's
						// message and code.
						if (imagebiz != null && imagebiz.isStatus() && imagebiz.getData() != null) {
							biz.setData(imagebiz.getData());
						} else {
							biz.setErrorMessage(imagebiz.getErrorMessage());
							biz.setErrorCode(imagebiz.getErrorCode());
						}
					}
				}
			}
		} catch (Exception e) {
			biz.setErrorCode("FRAME_00035");
			logger.error(biz.getErrorMessage(), e);
		}
		return biz;
	}

	@ApiOperation("获取指定单据下的影像信息")
	@RequestMapping(value = "/getImagesByBarcodeByTimer", method = RequestMethod.GET)
	public BizOutput getImagesByBarcodeByTimer(@RequestParam("formid") String formid,
			@RequestParam("barcode") String barcode, @RequestParam("datayear") String datayear,
			@RequestParam("datamonth") String datamonth,
			@RequestParam(value = "versionuuid", required = false) String versionuuid) {
		// No user or level checks: the service is called without a view level, and only formid,
		// barcode, datayear and datamonth must be non-empty.
		BizOutput biz = new BizOutput();
		try {
			if ("".equals(Convert.toReadStr(formid))) {
				biz.setErrorCode("FRAME_00030");
			} else if ("".equals(barcode)) {
				biz.setErrorCode("FRAME_00031");
			} else if ("".equals(datayear)) {
				biz.setErrorCode("FRAME_00032");
			} else if ("".equals(datamonth)) {
				biz.setErrorCode("FRAME_00033");
			} else {
				// 查询单据下的影像数据
				BizOutput imagebiz = imageReviewService.getImagesByBarcodeByTimer(formid, barcode, datayear, datamonth,
						versionuuid);
				if (imagebiz != null && imagebiz.isStatus() && imagebiz.getData() != null) {
					biz.setData(imagebiz.getData());
				} else {
					biz.setErrorMessage(imagebiz.getErrorMessage());
					biz.setErrorCode(imagebiz.getErrorCode());
				}
			}
		} catch (Exception e) {
			biz.setErrorCode("FRAME_00035");
			logger.error(biz.getErrorMessage(), e);
		}
		return biz;
	}

	@ApiOperation("保存画笔信息")
	@RequestMapping(value = "/postImageMark", method = RequestMethod.POST)
	public BizOutput postImageMark(@RequestBody DataPenDTO dataPenDTO) {
		logger.info("ImageReviewApi ==> postImageMark imageid: " + dataPenDTO.getImageuuid() + "  markdata:"
				+ dataPenDTO.getPendata());
		BizOutput biz = new BizOutput();
		try {
			// The service's BizOutput is returned as is; only a thrown exception is mapped, with
			// status forced to false and the generic service-exception code.
			biz = imageReviewService.saveImgPenData(dataPenDTO);
		} catch (Exception e) {
			logger.error("保存画笔服务异常", e);
			biz.setStatus(false);
			biz.setErrorCode("FRAME_IMAGEREVIEW_SERVICE_EXCEPTION", "");
		}
		return biz;
	}

	@ApiOperation("获取影像画笔")
	@RequestMapping(value = "/getImgMark", method = RequestMethod.GET)
	public BizOutput getImgMark(@RequestParam(name = "imageid", required = false) String imageid,
			@RequestParam(name = "penuuid", required = false) String penuuid,
			@RequestParam("datamonth") String datamonth) {
		logger.info("ImageReviewApi ==> getImgMark : imageid = " + imageid + ",penuuid = " + penuuid + ",datamonth = "
				+ datamonth);
		BizOutput biz = new BizOutput();
		try {
			// Either imageid or penuuid may be omitted at binding time; both go to the service
			// with datamonth, which is required. Exceptions are mapped to the service-exception
			// code without being logged.
			biz = imageReviewService.getImagePenDataByImageid(imageid, datamonth, penuuid);
		} catch (Exception e) {
			biz.setStatus(false);
			biz.setErrorCode("FRAME_IMAGEREVIEW_SERVICE_EXCEPTION", "");
		}
		return biz;
	}

	@ApiOperation("获取批注")
	@RequestMapping(value = "/getComment", method = RequestMethod.GET)
	public BizOutput getComment(@RequestParam("imageid") String imageid) {
		BizOutput biz = new BizOutput();
		logger.info("ImageReviewApi ==> getComment : imageid = " + imageid);
		return biz;
	}

	@ApiOperation("获取水印")
	@RequestMapping(value = "/getWaterMark", method = RequestMethod.GET)
	public BizOutput getWaterMark(HttpServletRequest request, @RequestParam("useraccount") String useraccount) {
		BizOutput biz = new BizOutput();
		logger.info("ImageReviewApi ==> getWaterMark : useraccount = " + useraccount);
		// 水印内容：客户端主机、用户账号、当前时间
		biz.setData(request.getRemoteHost() + "\t" + useraccount + "\t" + Convert.formatDate(new Date()));
		return biz;
	}

	@ApiOperation("保存影像旋转角度")
	@RequestMapping(value = "/postRotate", method = RequestMethod.POST)
	public BizOutput postImageRotate(@RequestParam("imageuuid") String imageuuid,
			@RequestParam("langle") Integer langle, @RequestParam("datamonth") String datamonth) {
		logger.info("ImageReviewApi ==> postRotate imageuuid: " + imageuuid + "  langle:" + langle + "  datamonth:"
				+ datamonth);
		BizOutput biz = new BizOutput();
		try {
			// langle is bound as an Integer, so a non-numeric value fails parameter binding before
			// this method body runs.
			biz = imageReviewService.updateImageRotate(imageuuid, langle, datamonth);
		} catch (Exception e) {
			logger.error("保存影像旋转角度服务异常", e);
			biz.setStatus(false);
			biz.setErrorCode("FRAME_IMAGEREVIEW_SERVICE_EXCEPTION", "");
		}
		return biz;
	}

	@ApiOperation("设置影像内控等级")
	@RequestMapping(value = "/setRoleLevel", method = RequestMethod.POST)
	public BizOutput setImageRoleLevel(@RequestBody JSONObject param) {
		logger.info("ImageReviewApi ==> setImageRoleLevel param: " + param.toString());
		BizOutput biz = new BizOutput();
		try {
			// The whole JSON body goes to the service unchanged; this endpoint adds only logging
			// and exception mapping.
			biz = imageReviewService.updateImageRoleLevel(param);
		} catch (Exception e) {
			logger.error("设置影像内控等级服务异常", e);
			biz.setStatus(false);
			biz.setErrorCode("FRAME_IMAGEREVIEW_SERVICE_EXCEPTION", "");
		}
		return biz;
	}

	@ApiOperation("根据URL path  获取实际访问地址")
	@RequestMapping(value = "/findImageURL", method = RequestMethod.POST)
	public BizOutput findImageURL(@RequestBody JSONObject param) {
		BizOutput biz = new BizOutput();
		try {
			String systemsource = Convert.toReadStr(param.getString("systemsource"));
			String filetype = Convert.toReadStr(param.getString("filetype"));
			// An explicit filetype wins. Otherwise it is the uppercased text after the last dot of
			// urlpath: "scan/0001.pdf" gives "PDF" and "a.tar.gz" gives "GZ". A path whose only
			// dot is its first character, such as ".pdf", fails the index test and leaves filetype
			// empty.
			if ("".equals(filetype)) {
				String urlpaht = Convert.toReadJSONStr(param.getString("urlpath"));
				if (!"".equals(urlpaht)) {
					if (urlpaht.indexOf(".") > 0) {
						filetype = urlpaht.substring(urlpaht.lastIndexOf(".") + 1).toUpperCase();
					}
				}
			}
			// A null result means no transformer exists for this source and type pair, and downurl
			// is then returned untouched.
			ITransShowURL toolmodel = siitAnnotaionTools.findTransShowURL(systemsource, filetype);
			if (toolmodel == null) {
				// 直接赋值，不进行转换
				biz.setData(param.getString("downurl"));
			} else {
				// 根据业务逻辑进行转换
				param.put("filetype", filetype);
				// param receives the derived filetype first, so the transformer sees the same type
				// that selected it even when the client sent none. An empty result falls back to
				// downurl.
				String newdownurl = toolmodel.transURL(param);
				if (!"".equals(Convert.toReadJSONStr(newdownurl))) {
					biz.setData(newdownurl);
				} else {
					biz.setData(param.getString("downurl"));
				}
			}
		} catch (Exception ex) {
			// Any failure in selection or transformation yields FRAME_LOOKIMAGE_00003 with no
			// data.
			biz.setErrorCode("FRAME_LOOKIMAGE_00003");
			logger.error(biz.getErrorMessage(), ex);
		}
		return biz;
	}

	@ApiOperation("设置影像关键页")
	@RequestMapping(value = "/setKeyPage", method = RequestMethod.POST)
	public BizOutput setKeyPage(@RequestBody JSONObject param) {
		logger.info("ImageReviewApi ==> setKeyPage param: " + param.toString());
		// There is no try/catch here, so a service exception propagates to Spring instead of
		// becoming an error code.
		return imageReviewService.updateImageKeyPage(param);
	}

	@ApiOperation("获取发票对应的影像信息")
	@RequestMapping(value = "/findInvoiceImageByOcruuid", method = RequestMethod.GET)
	public BizOutput findInvoiceImageByOcruuid(@RequestParam("ocruuid") String ocruuid, String ocrtype,
			String barcode) {
		// ocrtype and barcode carry no @RequestParam, so Spring binds them by name as optional
		// parameters, while ocruuid is required.
		BizOutput biz = new BizOutput();
		try {
			if ("".equals(Convert.toReadStr(ocruuid))) {
				biz.setErrorCode("FRAME_00052");
			} else if ("".equals(barcode)) {
				biz.setErrorCode("FRAME_00031");
			} else {
				// The barcode record supplies datayear and datamonth, which the image lookup needs
				// but the caller does not send.
				BizOutput barbiz = siitToolsClient.queryBarcode(barcode);
				// There are three outcomes. Success with non-empty data queries images by ocruuid.
				// A failed status with non-empty data forwards the client's message and code. A
				// null reply or empty data gives FRAME_00049 with the barcode as its argument.
				if (barbiz != null && barbiz.isStatus() && !Convert.isNullOrEmpty(barbiz.getData())) {
					Map<String, Object> barinfo = (Map<String, Object>) barbiz.getData();
					// 获取申报年度
					String datayear = Convert.toReadStr(barinfo.get("datayear"));
					// 获取申报月份
					String datamonth = Convert.toReadStr(barinfo.get("datamonth"));
					BizOutput imagebiz = imageReviewService.findImageByOcruuid(barcode, datayear, datamonth, ocruuid);
					if (imagebiz != null && imagebiz.isStatus() && imagebiz.getData() != null) {
						biz.setData(imagebiz.getData());
					} else {
						biz.setErrorMessage(imagebiz.getErrorMessage());
						biz.setErrorCode(imagebiz.getErrorCode());
					}
				} else if (barbiz != null && !Convert.isNullOrEmpty(barbiz.getData())) {
					biz.setErrorMessage(barbiz.getErrorMessage());
					biz.setErrorCode(barbiz.getErrorCode());
				} else {
					biz.setErrorCode("FRAME_00049", barcode);
				}
			}
		} catch (Exception e) {
			biz.setErrorCode("FRAME_00035");
			logger.error(biz.getErrorMessage(), e);
		}
		return biz;
	}

	@ApiOperation("获取和单据关联的所有影像列表")
	@RequestMapping(value = "/getImagesList", method = RequestMethod.GET)
	public BizOutput getImagesList(@RequestParam("formtypeuuid") String formtypeuuid,
			@RequestParam("barcode") String barcode, @RequestParam("datamonth") String datamonth,
			@RequestParam("datayear") String datayear, @RequestParam("modulename") String modulename) {
		BizOutput biz = new BizOutput();
		try {
			// Every missing parameter gives the same FRAME_00029 code, so the response does not
			// say which one was empty.
			if ("".equals(Convert.toReadStr(barcode))) {
				biz.setErrorCode("FRAME_00029");
			} else if ("".equals(Convert.toReadStr(formtypeuuid))) {
				biz.setErrorCode("FRAME_00029");
			} else if ("".equals(Convert.toReadStr(datamonth))) {
				biz.setErrorCode("FRAME_00029");
			} else if ("".equals(Convert.toReadStr(datayear))) {
				biz.setErrorCode("FRAME_00029");
			} else if ("".equals(Convert.toReadStr(modulename))) {
				biz.setErrorCode("FRAME_00029");
			} else {
				// The DTO is built from the request alone; this path does no barcode lookup.
				PublicBarcodeDTO publicBarcodeDTO = new PublicBarcodeDTO();
				publicBarcodeDTO.setBarcode(barcode);
				publicBarcodeDTO.setFormtypeuuid(formtypeuuid);
				publicBarcodeDTO.setDatamonth(datamonth);
				publicBarcodeDTO.setDatayear(datayear);
				publicBarcodeDTO.setModulename(modulename);
				biz = imageReviewService.getImages(publicBarcodeDTO);
			}
		} catch (Exception ex) {
			biz.setErrorCode("FRAME_00036");
			logger.error(biz.getErrorMessage(), ex);
		}
		return biz;
	}

	@ApiOperation("根据单号查询历史版本数据")
	@RequestMapping(value = "/getDateVersionByBarcode", method = RequestMethod.GET)
	public BizOutput getDateVersionByBarcode(@RequestParam("barcode") String barcode) {
		BizOutput biz = new BizOutput();
		try {
			if ("".equals(Convert.toReadStr(barcode))) {
				biz.setErrorCode("FRAME_00029");
			} else {
				// 首先查询对应的单号信息
				BizOutput barbiz = siitToolsClient.queryBarcode(barcode);
				// Year and month come from the barcode record as in findInvoiceImageByOcruuid, and
				// the service result then replaces biz entirely.
				if (barbiz != null && barbiz.isStatus() && !Convert.isNullOrEmpty(barbiz.getData())) {
					Map<String, Object> barinfo = (Map<String, Object>) barbiz.getData();
					// 获取申报年度
					String datayear = Convert.toReadStr(barinfo.get("datayear"));
					// 获取申报月份
					String datamonth = Convert.toReadStr(barinfo.get("datamonth"));
					biz = imageReviewService.getDataVersionByBarcode(barcode, datayear, datamonth);
				} else if (barbiz != null && !Convert.isNullOrEmpty(barbiz.getData())) {
					biz.setErrorMessage(barbiz.getErrorMessage());
					biz.setErrorCode(barbiz.getErrorCode());
				} else {
					biz.setErrorCode("FRAME_00049", barcode);
				}
			}

		} catch (Exception ex) {
			biz.setErrorCode("FRAME_00036");
			logger.error(biz.getErrorMessage(), ex);
		}
		return biz;
	}

	@ApiOperation("比较两个版本的影像")
	@RequestMapping(value = "/getImageComprasion", method = RequestMethod.POST)
	public BizOutput getImageComprasion(@RequestParam("barcode") String barcode,
			@RequestParam("oldversionid") String oldversionid, @RequestParam("newversionid") String newversionid,
			@RequestParam("doclevel") String doclevel, @RequestParam("useraccount") String useraccount,
			@RequestParam("looklevel") String looklevel) {
		BizOutput biz = new BizOutput();
		try {
			// Only barcode is checked up front; useraccount matters only when the level has to
			// come from the auth record.
			if ("".equals(barcode)) {
				biz.setErrorCode("FRAME_00031");
			} else {
				// 查询权限
				String plooklevel = "0";
				// 如果是公共文件直接查询
				if ("1".equals(doclevel)) {
					// 公共文件直接赋级别
					plooklevel = "10";
				} else {
					// 非公共文件
					if ("-1".equals(looklevel) || "".equals(Convert.toReadStr(looklevel))) {
						// 根据用户账号获取用户权限
						BizOutput user = authClient.findByUsername(useraccount);
						if (user != null && !user.isStatus()) {
							biz.setErrorMessage(user.getErrorMessage());
							biz.setErrorCode(user.getErrorCode());
						} else if (user != null && user.isStatus() && user.getData() != null) {
							Map<String, Object> userinfo = (Map<String, Object>) user.getData();
							String level = Convert.toReadStr(userinfo.get("userlevel"));
							if ("".equals(level)) {
								level = "5";
							}
							plooklevel = level;
						} else {
							// 未找到用户时默认权限为5
							plooklevel = "5";
						}
					} else {
						// 直接赋值
						plooklevel = looklevel;
					}
				}
				// Level resolution matches getImageByBarcode, but the barcode lookup runs only
				// after the level passes, so a refused level never reaches siitToolsClient.
				if (biz.isStatus()) {
					if ("0".equals(plooklevel)) {
						biz.setErrorCode("FRAME_LOOKIMAGE_00002");
					} else {
						// 首先查询对应的单号信息
						BizOutput barbiz = siitToolsClient.queryBarcode(barcode);
						if (barbiz != null && barbiz.isStatus() && !Convert.isNullOrEmpty(barbiz.getData())) {
							Map<String, Object> barinfo = (Map<String, Object>) barbiz.getData();
							// 获取申报年度
							String datayear = Convert.toReadStr(barinfo.get("datayear"));
							// 获取申报月份
							String datamonth = Convert.toReadStr(barinfo.get("datamonth"));
							// 单据主题ID
							String formid = Convert.toReadStr(barinfo.get("formtypeuuid"));
							// formid comes from the record's formtypeuuid. Both version ids are
							// passed as received, and the service result replaces biz.
							biz = imageReviewService.getImageComprasion(barcode, oldversionid, newversionid, datayear,
									datamonth, Convert.toInteger(plooklevel), formid);
						} else if (barbiz != null && !Convert.isNullOrEmpty(barbiz.getData())) {
							biz.setErrorMessage(barbiz.getErrorMessage());
							biz.setErrorCode(barbiz.getErrorCode());
						} else {
							biz.setErrorCode("FRAME_00049", barcode);
						}
					}
				}
			}
		} catch (Exception ex) {
			biz.setErrorCode("FRAME_00036");
			logger.error(biz.getErrorMessage(), ex);
		}
		return biz;
	}

	@ApiOperation("查询dataimage")
	@RequestMapping(value = "/getdataimageByuuid", method = RequestMethod.GET)
	public BizOutput getdataimageByuuid(@RequestParam String tabuuid, @RequestParam String datamonth) {
		BizOutput biz = new BizOutput();
		try {
			logger.info("接口getdataimage：[{}][{}]", tabuuid, datamonth);
			// Whatever the service returns, null included, becomes the data of a fresh success
			// BizOutput.
			biz.setData(imageReviewService.getDataImageByIdandMonth(tabuuid, datamonth));
		} catch (Exception e) {
			biz.setErrorCode("IC_RHINVOICEITEM_002");
			logger.error(biz.getErrorMessage(), e);
		}
		return biz;
	}

	@ApiOperation("翻译功能")
	@RequestMapping(value = "/getImageAllOcrResult", method = RequestMethod.POST)
	public BizOutput getImageOcrResult(@RequestParam("imgeuuid") String imageuuid) {
		BizOutput biz = new BizOutput();
		try {
			// The request parameter is named imgeuuid, and the second service argument is always
			// empty here. Only the exception message is logged, without the stack trace.
			biz = imageReviewService.findImgAllOcrResult(imageuuid, "");
		} catch (Exception e) {
			biz.setErrorCode("FRAME_00036");
			logger.error(e.getMessage());
		}
		return biz;
	}

	@ApiOperation("获取影像图片的下载地址")
	@RequestMapping(value = "/getImgDownloadUrl", method = RequestMethod.GET)
	public BizOutput getImgDownloadUrl(@RequestParam("imgeuuid") String imageuuid,
			@RequestParam("datamonth") String datamonth, @RequestParam("isConfirmArchive") String isConfirmArchive,
			@RequestParam("watermark") String watermark, @RequestParam String borrowuuid) {
		BizOutput biz = new BizOutput();
		try {
			// borrowuuid has no explicit name but is still required, because @RequestParam
			// defaults to required.
			biz = imageReviewService.getImgDownloadUrl(imageuuid, datamonth, isConfirmArchive, watermark, borrowuuid);
		} catch (Exception e) {
			biz.setErrorCode("FRAME_00036");
			logger.error(e.getMessage());
		}
		return biz;
	}

	@ApiOperation("获取影像图片的下载地址")
	@RequestMapping(value = "/getOriginalImgDownloadUrl", method = RequestMethod.GET)
	public BizOutput getOriginalImgDownloadUrl(HttpServletRequest request) {
		BizOutput biz = new BizOutput();
		try {
			// Every value is read from the raw request, so any of them may be absent and reach the
			// service as null; the image id is read under the name imgeuuid.
			String imageuuid = request.getParameter("imgeuuid");
			String datamonth = request.getParameter("datamonth");
			String borrowuuid = request.getParameter("borrowuuid");
			String watermark = request.getParameter("watermark");
			String isConfirmArchive = request.getParameter("isConfirmArchive");
			String colwidth = request.getParameter("colwidth");
			String tablecontent = request.getParameter("tablecontent");
			biz = imageReviewService.getOriginalImgDownloadUrl(imageuuid, datamonth, borrowuuid, watermark,
					isConfirmArchive, tablecontent, colwidth);
		} catch (Exception e) {
			biz.setErrorCode("FRAME_00036");
			logger.error("获取影像图片的下载地址", e);
		}
		return biz;
	}

	@ApiOperation("获取影像图片的下载地址")
	@RequestMapping(value = "/getImgDownloadUrlByBarcode", method = RequestMethod.GET)
	public BizOutput getImgDownloadUrlByBarcode(@RequestParam("versionUuid") String versionUuid,
			@RequestParam("datamonth") String datamonth, @RequestParam("datayear") String datayear,
			@RequestParam("isConfirmArchive") String isConfirmArchive) {
		BizOutput biz = new BizOutput();
		try {
			// All four parameters are required and passed through; exceptions log only their
			// message.
			biz = imageReviewService.getImgDownloadUrlByBarcode(versionUuid, datamonth, datayear, isConfirmArchive);
		} catch (Exception e) {
			biz.setErrorCode("FRAME_00036");
			logger.error(e.getMessage());
		}
		return biz;
	}

	@PostMapping("/findMatchImageByBarcode")
	@ApiOperation(value = "根据条码号查询二次比对上传的文件")
	public BizOutput findMatchImageByBarcode(@RequestParam("barcode") String barcode,
			@RequestParam(value = "isview", required = false) String isview) {
		BizOutput biz = new BizOutput();
		try {
			// An empty barcode skips the lookup and sets an empty error code.
			if (!"".equals(Convert.toReadStr(barcode))) {
				// 获取单据对应的基本信息
				JSONObject pa = new JSONObject();
				pa.put("barcode", barcode);
				BizOutput bussBiz = siitToolsClient.queryBarcode(barcode);
				// When the reply reports failure or has no data, the reply itself is returned to
				// the caller unchanged.
				if (bussBiz.isStatus() && bussBiz.getData() != null) {
					// Serialising and reparsing turns whatever the client returned into a
					// JSONObject so the typed getters can be used.
					JSONObject barinfo = JSONObject.parseObject(JSONObject.toJSONString(bussBiz.getData()));
					// 单据对应的数据信息和二次比对信息的年月
					// 获取申报月份
					String datamonth = Convert.toReadStr(barinfo.getString("datamonth"));
					// 获取申报年度
					String datayear = Convert.toReadStr(barinfo.getString("datayear"));
					// isview "1" selects the view variant; any other value, absent included, uses
					// the plain lookup.
					if ("1".equals(Convert.toReadStr(isview))) {
						biz = imageReviewService.findMatchImageByBarcodeToView(barcode, datayear, datamonth);
					} else {
						biz = imageReviewService.findMatchImageByBarcode(barcode, datayear, datamonth);
					}
				} else {
					biz = bussBiz;
				}

			} else {
				biz.setErrorCode("");
			}
		} catch (Exception e) {
			biz.setErrorCode("FRAME_00001", e.getMessage());
			logger.error(biz.getErrorMessage(), e);
		}
		return biz;
	}

	@PostMapping("/updateMatchImageResult")
	@ApiOperation(value = "更新比对影像的比对结果")
	public BizOutput updateMatchImageResult(@RequestBody JSONObject param) {
		BizOutput biz = new BizOutput();
		try {
			// Only an exception changes the response: otherwise the caller gets a fresh BizOutput,
			// and with an exception it carries FRAME_00001 and the exception message.
			imageReviewService.updateMatchImageResult(param);
		} catch (Exception e) {
			biz.setErrorCode("FRAME_00001", e.getMessage());
			logger.error(biz.getErrorMessage(), e);
		}
		return biz;
	}

	@ApiOperation("查询XBRL节点")
	@PostMapping("/findXbrlNodeTrees")
	public BizOutput findXbrlNodeTrees(@RequestBody JSONObject param) {
		BizOutput biz = new BizOutput();
		try {
			// The body is passed through; exceptions are logged with their stack trace and become
			// FRAME_00001 carrying the message.
			biz = imageReviewService.findXbrlNodeTrees(param);
		} catch (Exception e) {
			logger.error("findXbrlNodeTrees error:", e);
			biz.setErrorCode("FRAME_00001", e.getMessage());
		}
		return biz;
	}

	@ApiOperation("获取单据下的影像总大小")
	@PostMapping("/getBarcodeImageTotalSize")
	public BizOutput getBarcodeImageTotalSize(@RequestBody JSONObject param) {
		BizOutput biz = new BizOutput();
		try {
			// Same pass-through and error mapping as findXbrlNodeTrees.
			biz = imageReviewService.getBarcodeImageTotalSize(param);
		} catch (Exception e) {
			logger.error("getBarcodeImageTotalSize error:", e);
			biz.setErrorCode("FRAME_00001", e.getMessage());
		}
		return biz;
	}

	@ApiOperation("获取影像图片的下载地址")
	@RequestMapping(value = "/getImgDownloadUrlByVersionUuid", method = RequestMethod.GET)
	public BizOutput getImgDownloadUrlByVersionUuid(@RequestParam("versionUuid") String versionUuid,
			@RequestParam("datamonth") String datamonth, @RequestParam("datayear") String datayear,
			@RequestParam("isConfirmArchive") String isConfirmArchive,
			@RequestParam("annextypeCode") String annextypeCode) {
		BizOutput biz = new BizOutput();
		try {
			// Same as getImgDownloadUrlByBarcode plus annextypeCode, which is also required.
			biz = imageReviewService.getImgDownloadUrlByVersionUuid(versionUuid, datamonth, datayear, isConfirmArchive,
					annextypeCode);
		} catch (Exception e) {
			biz.setErrorCode("FRAME_00036");
			logger.error(e.getMessage());
		}
		return biz;
	}

	@ApiOperation("获取影像图片的下载地址")
	@RequestMapping(value = "/getBulkOrderDownloadUrl", method = RequestMethod.GET)
	public ResponseEntity<ByteArrayResource> getBulkOrderDownloadUrl(@RequestParam("formType") String formType,
			@RequestParam("barcode") String barcode, @RequestParam("datamonth") String datamonth,
			@RequestParam("datayear") String datayear, @RequestParam("isConfirmArchive") String isConfirmArchive,
			@RequestParam("watermark") String watermark, @RequestParam("tablecontent") String tablecontent,
			@RequestParam("colwidth") String colwidth) {
		BizOutput biz = new BizOutput();
		try {
			// The level comes from the logged-in user, not from request parameters, and no
			// doclevel raises it: userlevel "3" gives 3, and no record gives 5.
			String plooklevel = userLookLevel();
			// The service builds the response entity itself. On an exception this method logs the
			// message and returns null rather than an entity.
			return imageReviewService.getBulkOrderDownloadUrl(formType, barcode, datamonth, datayear, isConfirmArchive,
					Convert.toInteger(plooklevel), watermark, tablecontent, colwidth);
		} catch (Exception e) {
			biz.setErrorCode("FRAME_00036");
			logger.error(e.getMessage());
			return null;
		}
	}

	@ApiOperation("获取影像图片的下载地址")
	@RequestMapping(value = "/getBulkOrderDownloadSize", method = RequestMethod.GET)
	public BizOutput getBulkOrderDownloadSize(@RequestParam("formType") String formType,
			@RequestParam("barcode") String barcode, @RequestParam("datamonth") String datamonth,
			@RequestParam("datayear") String datayear, @RequestParam("isConfirmArchive") String isConfirmArchive,
			@RequestParam("watermark") String watermark, @RequestParam("tablecontent") String tablecontent,
			@RequestParam("colwidth") String colwidth) {
		BizOutput biz = new BizOutput();
		try {
			// Uses the same level source and passes the same arguments as getBulkOrderDownloadUrl,
			// but returns a BizOutput instead of a file.
			String plooklevel = userLookLevel();
			biz = imageReviewService.getBulkOrderDownloadSize(formType, barcode, datamonth, datayear, isConfirmArchive,
					Convert.toInteger(plooklevel), watermark, tablecontent, colwidth);
		} catch (Exception e) {
			biz.setErrorCode("FRAME_00036");
			logger.error(e.getMessage());
		}
		return biz;
	}

	/** 登录用户的查看等级，整单下载按此等级取影像；用户未设等级或未找到时为5 */
	private String userLookLevel() {
		// The account comes from the current user through UserTools, not from a request parameter.
		BizOutput user = authClient.findByUsername(UserTools.getUser().getUsername());
		String level = "";
		// A null reply, a failed status or null data all leave level empty here.
		if (user != null && user.isStatus() && user.getData() != null) {
			level = Convert.toReadStr(((Map<String, Object>) user.getData()).get("userlevel"));
		}
		// Unlike the per-endpoint resolution, a failed auth reply is not reported to the caller
		// and simply yields "5". A stored userlevel "0" comes back as "0" unchanged.
		return "".equals(level) ? "5" : level;
	}
}
