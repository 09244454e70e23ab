/*
 * Backs the image viewer. For a barcode it fetches the form definition and the business row, picks
 * an image version, loads the DATA_IMAGE rows and turns them into view objects with file-server
 * URLs. It also covers pen annotations, rotation, view levels, key pages, downloads, match images,
 * XBRL trees and archive-status changes. Most reads query the business-database repositories
 * first; if nothing comes back, they repeat the query through the @DataSource("siitarct") methods,
 * called via the Spring proxy. Private helpers report business errors as BussException, and public
 * methods mostly turn that into a BizOutput error. The file-server cache map is created anew for
 * each call.
 */
package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.AuthClient;
import com.nornenix.wfw.frame.client.FrameSiitFormClient;
import com.nornenix.wfw.frame.client.SiitAppClient;
import com.nornenix.wfw.frame.client.SiitBorrowClient;
import com.nornenix.wfw.frame.client.SiitToolsClient;
import com.nornenix.wfw.frame.configs.dynamicdatasource.DataSource;
import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.BussSqlRepository;
import com.nornenix.wfw.frame.dao.DataImageMatchRepository;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dao.DataMainRelationRepository;
import com.nornenix.wfw.frame.dao.DataPenRepository;
import com.nornenix.wfw.frame.dao.DataVersionRepository;
import com.nornenix.wfw.frame.dao.impl.SiitSpecification;
import com.nornenix.wfw.frame.dto.BaseFileserverVO;
import com.nornenix.wfw.frame.dto.DataImageDTO;
import com.nornenix.wfw.frame.dto.DataPenDTO;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.dto.PublicBarcodeDTO;
import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.enu.ReviewType;
import com.nornenix.wfw.frame.enu.ScanStatusEnum;
import com.nornenix.wfw.frame.exceptions.BussException;
import com.nornenix.wfw.frame.po.DataImageMatchPO;
import com.nornenix.wfw.frame.po.DataImagePO;
import com.nornenix.wfw.frame.po.DataMainRelationPO;
import com.nornenix.wfw.frame.po.DataPenPO;
import com.nornenix.wfw.frame.po.DataVersionPO;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.SpringContextUtils;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.utils.http.HttpClient;
import com.nornenix.wfw.frame.utils.http.HttpResult;
import com.nornenix.wfw.frame.viewvo.BarcodeNode;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.ImageReviewImageVO;
import com.nornenix.wfw.frame.viewvo.ImageReviewVO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * 看图组件：单据影像树、影像列表/版本比较/批注/旋转/内控等级/关键页、下载地址、二次比对影像、XBRL节点、归档
 *
 * 数据库约定(同 AttachmentUplaodService)：业务数据按表单 isConfirmArchive ("0" 业务库，否则归档库 siitarct)，
 * 影像按业务数据 IS_CONFIRM_ARCHIVE ("1" 业务库，否则归档库)；不知道位置时先查业务库，没有再查归档库
 */
@Service
public class ImageReviewService {

    private static final Logger logger = LoggerFactory.getLogger(ImageReviewService.class);

    /** 下载水印的配置项 */
    private static final String[] WATER_KEYS = {"WATER_FONTSIZE", "WATER_COLOR", "WATER_DEGREE", "WATER_ALPHA", "WATER_DEFAULT"};

    @Autowired
    private DataImageRepository dataImageRepository;
    @Autowired
    private DataVersionRepository dataVersionRepository;
    @Autowired
    private DataImageMatchRepository dataImageMatchRepository;
    @Autowired
    private DataPenRepository dataPenRepository;
    @Autowired
    private DataMainRelationRepository dataMainRelationRepository;
    /**
     * Runs native SQL against whichever data source is current. updateImage uses it directly for
     * the business database and, through executeSqlToArct, for the archive.
     */
    @Autowired
    private BaseNativeSqlRepository baseNativeSqlRepository;
    @Autowired
    private BussSqlRepository bussSqlRepository;
    @Autowired
    private AuthClient authClient;
    @Autowired
    private SiitToolsClient siitToolsClient;
    @Autowired
    private FrameSiitFormClient frameSiitFormClient;
    @Autowired
    private SiitAppClient siitAppClient;
    @Autowired
    private SiitBorrowClient siitBorrowClient;

    /* ---------------- 文件服务器地址 ---------------- */

    /** 文件的查看/下载地址 */
    public static String getImageReviewUrlNew(BaseFileserverVO fileserverVO, String savePath, String isencryp) {
        // Delegates with no thumbnail flag and no download name, so the URL comes back exactly as
        // Convert builds it.
        return getImageReviewUrlNew(fileserverVO, savePath, isencryp, false, null);
    }

    /** 文件的查看/下载地址，带下载文件名 */
    public static String getImageReviewUrlNew(BaseFileserverVO fileserverVO, String savePath, String isencryp, String filename) {
        return getImageReviewUrlNew(fileserverVO, savePath, isencryp, false, filename);
    }

    /** 文件的查看/下载地址；isThumbnail 取缩略图，filename 不为空时作为下载文件名 */
    public static String getImageReviewUrlNew(BaseFileserverVO fileserverVO, String savePath, String isencryp, boolean isThumbnail, String filename) {
        // The encryption flag is normalised with Convert.toReadStr before it reaches the URL
        // builder. A null URL from Convert is passed straight through.
        String url = Convert.getImageReviewUrlNew(fileserverVO, savePath, Convert.toReadStr(isencryp), isThumbnail);
        // The download name is form-encoded as UTF-8 and appended as a query parameter. For
        // example, "a b.pdf" becomes &downfilename=a+b.pdf.
        return url == null || Convert.isNullOrEmpty(filename) ? url : url + "&downfilename=" + encode(filename);
    }

    /** 文件地址；iszh=1 表示存放的是转换后的文件(OFD) */
    public static String getImageReviewUrlNewIsZh(BaseFileserverVO fileserverVO, String savePath, String isencryp, String filename, String iszh) {
        String url = getImageReviewUrlNew(fileserverVO, savePath, isencryp, false, filename);
        // iszh is appended only when the URL is non-null and iszh is non-empty. The download-name
        // handling is the same as in the overload above.
        return url == null || Convert.isNullOrEmpty(iszh) ? url : url + "&iszh=" + encode(iszh);
    }

    /* ---------------- 业务数据 ---------------- */

    /** 业务库中条码对应的业务数据，没有时返回 null */
    public Map<String, Object> findBussDataByBarcode(PublicBarcodeDTO barcodeDTO, JSONObject forminfo) throws Exception {
        // Only the first row of the repository result is returned. first() yields null for a null
        // or empty list, and callers read null as "no business data".
        return first(bussSqlRepository.findBussInfoByBarcode(barcodeDTO, forminfo));
    }

    /** 归档库中条码对应的业务数据，没有时返回 null */
    @DataSource("siitarct")
    public Map<String, Object> findBussDataByBarcodeToArct(PublicBarcodeDTO barcodeDTO, Map<String, Object> forminfo) throws Exception {
        // Same query as findBussDataByBarcode, but it runs on the siitarct data source. That only
        // happens when it is called through getProxy(), as findBuss does.
        return first(bussSqlRepository.findBussInfoByBarcode(barcodeDTO, forminfo));
    }

    /* ---------------- 单据树与影像列表 ---------------- */

    /** 单据树：主单据及其附属单据(DATA_MAINRELATION) */
    public BizOutput getBarcodeTreeByMaincode(ImageReviewVO<PublicBarcodeDTO> imageReviewVO, String pageIndex) throws Exception {
        BizOutput biz = new BizOutput();
        // This pattern repeats across the public methods: helpers throw BussException for business
        // errors, and the catch replaces the whole output with the error that exception carries.
        // Any other exception propagates to the caller.
        try {
            JSONObject data = new JSONObject();
            data.put("barcodeNode", tree(imageReviewVO.getModel()));
            // pageIndex is echoed back unchanged; it plays no part in building the tree.
            data.put("pageIndex", pageIndex);
            biz.setData(data);
        } catch (BussException e) {
            biz = e.getError();
        }
        return biz;
    }

    /** 单据当前版本(或指定版本)下查看等级 level 可见的影像 */
    public BizOutput getImagesByBarcode(String formid, String barcode, String datayear, String datamonth, Integer level, String versionuuid) throws Exception {
        BizOutput biz = new BizOutput();
        try {
            // images() reads the business row first, so the row's VERSIONUUID and
            // IS_CONFIRM_ARCHIVE decide which version is shown and which database is searched.
            biz.setData(images(formid, barcode, datayear, datamonth, level, versionuuid));
        } catch (BussException e) {
            biz = e.getError();
        }
        return biz;
    }

    /** 单据影像(由调用方切换数据源)；imageUuid 不为空时只取该影像 */
    @SuppressWarnings("unchecked")
    public BizOutput getImagesByBarcode(Map<String, String> formType, String barcode, String datayear, String datamonth, Integer level,
                                        Map<String, Object> bussinfo, String type, String imageUuid) throws Exception {
        BizOutput biz = new BizOutput();
        try {
            logger.debug("getImagesByBarcode barcode:{} type:{} imageUuid:{}", barcode, type, imageUuid);
            // With arct set to false, imagesOf uses only the plain repositories, so they read
            // whatever data source the caller has selected, and no archive fallback runs.
            // versionuuid is null here, so the version comes from bussinfo's VERSIONUUID, and
            // otherwise from the first version listed.
            JSONObject data = imagesOf(formType.get("tabuuid"), barcode, datayear, datamonth, level, null, bussinfo, false);
            if (!Convert.isNullOrEmpty(imageUuid)) {
                List<ImageReviewImageVO> images = new ArrayList<>();
                // The already-built list is filtered instead of querying a single image, so the
                // version choice and URLs match the full list. An imageUuid with no match leaves
                // an empty list.
                for (ImageReviewImageVO image : (List<ImageReviewImageVO>) data.get("images")) {
                    if (imageUuid.equals(image.getUid())) {
                        images.add(image);
                    }
                }
                data.put("images", images);
            }
            biz.setData(data);
        } catch (BussException e) {
            biz = e.getError();
        }
        return biz;
    }

    /** 单据影像及附属单据的影像(relations) */
    public BizOutput getImagesAndRelByBarcode(String formid, String barcode, String datayear, String datamonth, Integer level, String versionuuid) throws Exception {
        BizOutput biz = new BizOutput();
        try {
            JSONObject data = images(formid, barcode, datayear, datamonth, level, versionuuid);
            // A minimal barcode object is built because tree() needs the form uuid and the module
            // name; the module is read from the form definition's module field.
            PublicBarcodeDTO bar = barcode(barcode, datayear, datamonth);
            bar.setFormtypeuuid(formid);
            bar.setModulename(queryForm(formid).getString("module"));
            JSONArray relations = new JSONArray();
            // Only direct children become relations. Each child's images go through nodeImages,
            // which returns an empty list instead of failing when the child has no image version.
            for (BarcodeNode node : tree(bar).getChilds()) {
                JSONObject relation = new JSONObject();
                relation.put("barcode", node.getBarcode());
                relation.put("formtypeuuid", node.getFormtypeuuid());
                relation.put("formtypename", node.getFormtypename());
                relation.put("images", nodeImages(node, level));
                relations.add(relation);
            }
            data.put("relations", relations);
            biz.setData(data);
        } catch (BussException e) {
            biz = e.getError();
        }
        return biz;
    }

    /** 扫描过程中定时刷新：单据版本下的全部影像(不按查看等级过滤) */
    public BizOutput getImagesByBarcodeByTimer(String formid, String barcode, String datayear, String datamonth, String versionuuid) throws Exception {
        BizOutput biz = new BizOutput();
        try {
            // A null level makes findVersionImages return every image of the version, whatever its
            // view level.
            biz.setData(images(formid, barcode, datayear, datamonth, null, versionuuid));
        } catch (BussException e) {
            biz = e.getError();
        }
        return biz;
    }

    /** 单据及其附属单据的全部影像 */
    public BizOutput getImages(PublicBarcodeDTO publicBarcodeDTO) throws Exception {
        BizOutput biz = new BizOutput();
        try {
            // Root images come first, then each child's images in tree order. A node with no image
            // version adds nothing.
            BarcodeNode root = tree(publicBarcodeDTO);
            List<ImageReviewImageVO> images = nodeImages(root, null);
            for (BarcodeNode node : root.getChilds()) {
                images.addAll(nodeImages(node, null));
            }
            biz.setData(images);
        } catch (BussException e) {
            biz = e.getError();
        }
        return biz;
    }

    /** 单据的影像版本，按创建时间倒序 */
    public BizOutput getDataVersionByBarcode(String barcode, String datayear, String datamonth) throws Exception {
        BizOutput biz = new BizOutput();
        // The archive is queried only when the business database has no versions. The list is
        // returned as found, even when empty, without setting an error.
        List<DataVersionPO> versions = dataVersionRepository.findVersionListByBarcode(datayear, datamonth, barcode);
        if (versions.isEmpty()) {
            versions = getProxy().findVersionListByBarcodeToArct(datayear, datamonth, barcode);
        }
        biz.setData(versions);
        return biz;
    }

    /** 比较单据两个版本的影像：新增(addimages)、删除(delimages)按文件MD5判断 */
    public BizOutput getImageComprasion(String barcode, String oldversionid, String newversionid, String datayear, String datamonth,
                                        Integer level, String formid) throws Exception {
        BizOutput biz = new BizOutput();
        try {
            // Both requested ids must appear among this barcode's versions for the form. For
            // example, old=A and new=B against versions [B, C] sets only hasNew and returns
            // FRAME_IMAGEREVIEW_VERSION_NOTEXIST.
            List<DataVersionPO> versions = dataVersionRepository.findVersionListByFormuuidAndBarcode(datayear, datamonth, barcode, formid);
            if (versions.isEmpty()) {
                versions = getProxy().findVersionListByFormuuidAndBarcodeToArct(datayear, datamonth, barcode, formid);
            }
            boolean hasOld = false;
            boolean hasNew = false;
            for (DataVersionPO version : versions) {
                if (version.getTabuuid().equals(oldversionid)) {
                    hasOld = true;
                }
                if (version.getTabuuid().equals(newversionid)) {
                    hasNew = true;
                }
            }
            if (!hasOld || !hasNew) {
                biz.setErrorCode("FRAME_IMAGEREVIEW_VERSION_NOTEXIST");
                return biz;
            }
            // Each side falls back to the archive on its own, so the old and new images can come
            // from different databases.
            List<DataImagePO> oldlist = findVersionImages(datamonth, datayear, oldversionid, level);
            if (oldlist.isEmpty()) {
                oldlist = getProxy().findVersionImagesToArct(datamonth, datayear, oldversionid, level);
            }
            List<DataImagePO> newlist = findVersionImages(datamonth, datayear, newversionid, level);
            if (newlist.isEmpty()) {
                newlist = getProxy().findVersionImagesToArct(datamonth, datayear, newversionid, level);
            }
            List<ImageReviewImageVO> olds = toVOs(oldlist);
            List<ImageReviewImageVO> news = toVOs(newlist);
            ImageReviewImageVO compare = new ImageReviewImageVO();
            JSONObject data = new JSONObject();
            data.put("oldimages", olds);
            data.put("newimages", news);
            data.put("addimages", compare.getAddaListThanbList(news, olds));
            data.put("delimages", compare.getReduceaListThanbList(news, olds));
            biz.setData(data);
        } catch (BussException e) {
            biz = e.getError();
        }
        return biz;
    }

    /** 影像记录 */
    public Object getDataImageByIdandMonth(String tabuuid, String datamonth) throws Exception {
        // The image is looked up by id within the month partition; the archive is tried only when
        // the business database returns null.
        DataImagePO image = dataImageRepository.findImageByImageuuid(tabuuid, datamonth);
        if (image == null) {
            image = getProxy().findImageByImageuuidToArct(tabuuid, datamonth);
        }
        return image;
    }

    /** 影像记录(重扫勾选删除的影像) */
    public List<DataImageDTO> getDataImageById(String[] imageuuids, String datamonth) throws Exception {
        // The archive is queried only when none of the ids are found in the business database. If
        // the ids are split across both databases, only the business part is returned.
        List<DataImagePO> images = dataImageRepository.findImageListByImageuuids(imageuuids, datamonth);
        if (images.isEmpty()) {
            images = getProxy().findImageListByImageuuidsToArct(imageuuids, datamonth);
        }
        // A JSON round trip converts the entities into DTOs by matching property names.
        return JSON.parseArray(JSON.toJSONString(images), DataImageDTO.class);
    }

    /** 单据中某张发票(识别ID)对应的影像 */
    public BizOutput findImageByOcruuid(String barcode, String datayear, String datamonth, String ocruuid) throws Exception {
        BizOutput biz = new BizOutput();
        try {
            // The OCR-id lookup is not limited to one barcode, so the loop keeps only images of
            // the requested barcode. barcode must be non-null, otherwise equals throws.
            List<DataImagePO> images = dataImageRepository.findImageByOcruuid(datayear, datamonth, ocruuid);
            if (images.isEmpty()) {
                images = getProxy().findImageByOcruuidToArct(datayear, datamonth, ocruuid);
            }
            List<DataImagePO> list = new ArrayList<>();
            for (DataImagePO image : images) {
                if (barcode.equals(image.getBarcode())) {
                    list.add(image);
                }
            }
            JSONObject data = new JSONObject();
            data.put("images", toVOs(list));
            biz.setData(data);
        } catch (BussException e) {
            biz = e.getError();
        }
        return biz;
    }

    /** 影像所在单据的全部OCR识别结果(翻译) */
    public BizOutput findImgAllOcrResult(String imageuuid, String datamonth) throws Exception {
        BizOutput biz = new BizOutput();
        DataImagePO image = null;
        // Without a month the image is found by primary key alone; with one, the month-scoped
        // lookup is used. Both paths fall back to the archive on null.
        if (Convert.isNullOrEmpty(datamonth)) {
            image = dataImageRepository.findById(imageuuid).orElse(null);
            if (image == null) {
                image = getProxy().findImageByIdToArct(imageuuid);
            }
        } else {
            image = dataImageRepository.findImageByImageuuid(imageuuid, datamonth);
            if (image == null) {
                image = getProxy().findImageByImageuuidToArct(imageuuid, datamonth);
            }
        }
        if (image == null) {
            biz.setErrorCode("FRAME_IMAGEREVIEW_IMAGE_NOT_FOUND", imageuuid);
            return biz;
        }
        // The OCR data is fetched for the barcode and period stored on the image row, not for
        // values supplied by the caller.
        BizOutput ocr = siitAppClient.findOcrInfo(image.getDatayear(), image.getDatamonth(), image.getBarcode());
        if (ocr == null) {
            biz.setErrorCode("FRAME_IMAGEREVIEW_SERVICE_EXCEPTION", "findOcrInfo");
            return biz;
        }
        // A failed remote result is returned as it is, so the caller sees the remote error rather
        // than a local code.
        if (!ocr.isStatus()) {
            return ocr;
        }
        JSONObject data = new JSONObject();
        data.put("imageuuid", imageuuid);
        data.put("ocruuid", image.getOcruuid());
        data.put("ocrtype", image.getOcrtype());
        data.put("ocrinfo", ocr.getData());
        biz.setData(data);
        return biz;
    }

    /* ---------------- 批注、旋转、内控等级、关键页 ---------------- */

    /** 影像的画笔批注：penuuid 不为空时取该批注，否则取影像的全部批注 */
    public BizOutput getImagePenDataByImageid(String imageid, String datamonth, String penuuid) throws Exception {
        BizOutput biz = new BizOutput();
        // A given penuuid takes precedence over imageid. A pen that is not found yields an empty
        // list rather than an error.
        if (!Convert.isNullOrEmpty(penuuid)) {
            DataPenPO pen = dataPenRepository.findOnePenByTabuuid(penuuid, datamonth);
            biz.setData(pen == null ? Collections.emptyList() : Collections.singletonList(pen));
        } else if (Convert.isNullOrEmpty(imageid)) {
            biz.setErrorCode("FRAME_IMAGEREVIEW_PARAMNULL", "imageid");
        } else {
            biz.setData(dataPenRepository.findPenByImageuuid(imageid));
        }
        return biz;
    }

    /** 保存影像的画笔批注(每张影像一条)，并在影像上记录批注ID */
    public BizOutput saveImgPenData(DataPenDTO dataPenDTO) throws Exception {
        BizOutput biz = new BizOutput();
        String imageuuid = Convert.toReadStr(dataPenDTO.getImageuuid());
        if (imageuuid.isEmpty()) {
            biz.setErrorCode("FRAME_IMAGEREVIEW_PARAMNULL", "imageuuid");
            return biz;
        }
        DataImagePO image = dataImageRepository.findById(imageuuid).orElse(null);
        if (image == null) {
            image = getProxy().findImageByIdToArct(imageuuid);
        }
        if (image == null) {
            biz.setErrorCode("FRAME_IMAGEREVIEW_IMAGE_NOT_FOUND", imageuuid);
            return biz;
        }
        List<DataPenPO> pens = dataPenRepository.findPenByImageuuid(imageuuid);
        // Only the first existing pen row is reused, so repeated saves overwrite a single
        // annotation per image. A new row takes its year and month from the image.
        DataPenPO pen = pens.isEmpty() ? new DataPenPO() : pens.get(0);
        if (pens.isEmpty()) {
            pen.setTabuuid(Convert.getUUID());
            pen.setImageuuid(imageuuid);
            pen.setDatayear(image.getDatayear());
            pen.setDatamonth(image.getDatamonth());
        }
        pen.setPendata(dataPenDTO.getPendata());
        dataPenRepository.save(pen);
        // The image's PENUUID is written only when it differs from the pen id. updateImage writes
        // it in both databases.
        if (!pen.getTabuuid().equals(image.getPenuuid())) {
            updateImage(imageuuid, image.getDatamonth(), "PENUUID", pen.getTabuuid());
        }
        biz.setData(pen.getTabuuid());
        return biz;
    }

    /** 保存影像旋转角度(0 ~ 3) */
    public BizOutput updateImageRotate(String imageuuid, Integer langle, String datamonth) throws Exception {
        BizOutput biz = new BizOutput();
        // Checks run in order: missing parameters, then the range 0 to 3, then the update. For
        // example, langle=4 returns FRAME_IMAGEREVIEW_IMAGE_ROTATE_ERROR without touching the
        // database.
        if (Convert.isNullOrEmpty(imageuuid) || Convert.isNullOrEmpty(datamonth) || langle == null) {
            biz.setErrorCode("FRAME_IMAGEREVIEW_PARAMNULL", "imageuuid,langle,datamonth");
        } else if (langle < 0 || langle > 3) {
            biz.setErrorCode("FRAME_IMAGEREVIEW_IMAGE_ROTATE_ERROR", langle.toString());
        } else if (updateImage(imageuuid, datamonth, "LANGLE", langle.toString()) == 0) {
            biz.setErrorCode("FRAME_IMAGEREVIEW_IMAGE_NOT_FOUND", imageuuid);
        }
        return biz;
    }

    /** 设置影像内控(查看)等级 {imageuuid, datamonth, rolelevel(0 ~ 10)} */
    public BizOutput updateImageRoleLevel(JSONObject param) throws Exception {
        BizOutput biz = new BizOutput();
        String imageuuid = param.getString("imageuuid");
        String datamonth = param.getString("datamonth");
        Integer rolelevel = param.getInteger("rolelevel");
        if (Convert.isNullOrEmpty(imageuuid) || Convert.isNullOrEmpty(datamonth) || rolelevel == null) {
            biz.setErrorCode("FRAME_IMAGEREVIEW_PARAMNULL", "imageuuid,datamonth,rolelevel");
        } else if (rolelevel < 0 || rolelevel > 10) {
            biz.setErrorCode("FRAME_IMAGEREVIEW_IMAGE_ROLELEVEL_ERROR", rolelevel.toString());
        } else if (updateImage(imageuuid, datamonth, "ROLELEVEL", rolelevel) == 0) {
            biz.setErrorCode("FRAME_IMAGEREVIEW_IMAGE_NOT_FOUND", imageuuid);
        }
        return biz;
    }

    /** 设置/取消影像关键页 {imageuuid, datamonth, iskey} */
    public BizOutput updateImageKeyPage(JSONObject param) {
        BizOutput biz = new BizOutput();
        String imageuuid = param.getString("imageuuid");
        String datamonth = param.getString("datamonth");
        String iskey = param.getString("iskey");
        if (Convert.isNullOrEmpty(imageuuid) || Convert.isNullOrEmpty(datamonth) || Convert.isNullOrEmpty(iskey)) {
            biz.setErrorCode("FRAME_IMAGEREVIEW_PARAMNULL", "imageuuid,datamonth,iskey");
            return biz;
        }
        // Unlike the other update methods, this one never lets an exception escape: any failure in
        // updateImage is logged and reported as FRAME_IMAGEREVIEW_SERVICE_EXCEPTION. iskey is
        // stored as given, with no value check.
        try {
            if (updateImage(imageuuid, datamonth, "ISKEY", iskey) == 0) {
                biz.setErrorCode("FRAME_IMAGEREVIEW_IMAGE_NOT_FOUND", imageuuid);
            }
        } catch (Exception e) {
            logger.error("设置影像关键页异常", e);
            biz.setErrorCode("FRAME_IMAGEREVIEW_SERVICE_EXCEPTION", e.getMessage());
        }
        return biz;
    }

    /* ---------------- 下载 ---------------- */

    /** 影像的下载地址；watermark 为水印内容，borrowuuid 为借阅单(记录借阅下载明细) */
    public BizOutput getImgDownloadUrl(String imageuuid, String datamonth, String isConfirmArchive, String watermark, String borrowuuid) throws Exception {
        BizOutput biz = new BizOutput();
        try {
            // No table content is passed, so only watermark parameters are added. downloadUrl
            // picks the database from isConfirmArchive and records a borrow detail when borrowuuid
            // is set.
            biz.setData(downloadUrl(imageuuid, datamonth, isConfirmArchive, borrowuuid, false, extraParams(watermark, null, null)));
        } catch (BussException e) {
            biz = e.getError();
        }
        return biz;
    }

    /** 影像原件(转换前的文件)的下载地址；tablecontent/colwidth 为下载文件上加印的表格(归档章)内容和列宽 */
    public BizOutput getOriginalImgDownloadUrl(String imageuuid, String datamonth, String borrowuuid, String watermark, String isConfirmArchive,
                                               String tablecontent, String colwidth) throws Exception {
        BizOutput biz = new BizOutput();
        try {
            // original=true makes downloadUrl use the stored pre-conversion path, and its
            // extension, when one exists.
            biz.setData(downloadUrl(imageuuid, datamonth, isConfirmArchive, borrowuuid, true, extraParams(watermark, tablecontent, colwidth)));
        } catch (BussException e) {
            biz = e.getError();
        }
        return biz;
    }

    /** 影像版本下全部影像(含下载地址) */
    public BizOutput getImgDownloadUrlByBarcode(String versionUuid, String datamonth, String datayear, String isConfirmArchive) throws Exception {
        BizOutput biz = new BizOutput();
        try {
            List<DataImagePO> images = null;
            // Here "1" means the business database and any other value, null included, means the
            // archive. There is no fallback between the two.
            if ("1".equals(isConfirmArchive)) {
                images = findVersionImages(datamonth, datayear, versionUuid, null);
            } else {
                images = getProxy().findVersionImagesToArct(datamonth, datayear, versionUuid, null);
            }
            biz.setData(toVOs(images));
        } catch (BussException e) {
            biz = e.getError();
        }
        return biz;
    }

    /** 影像版本下某附件分类的影像(含下载地址) */
    public BizOutput getImgDownloadUrlByVersionUuid(String versionUuid, String datamonth, String datayear, String isConfirmArchive, String annextypeCode) throws Exception {
        BizOutput biz = new BizOutput();
        try {
            List<DataImagePO> images = null;
            // Same database rule as getImgDownloadUrlByBarcode: only "1" reads the business
            // database.
            if ("1".equals(isConfirmArchive)) {
                images = dataImageRepository.findDataImagePOByVersionidAndAnnexcode(datamonth, datayear, versionUuid, annextypeCode);
            } else {
                images = getProxy().findDataImagePOByVersionidAndAnnexcodeToArct(datamonth, datayear, versionUuid, annextypeCode);
            }
            biz.setData(toVOs(images));
        } catch (BussException e) {
            biz = e.getError();
        }
        return biz;
    }

    /** 整单下载：单据当前版本中可见的影像打成 ZIP */
    public ResponseEntity<ByteArrayResource> getBulkOrderDownloadUrl(String formType, String barcode, String datamonth, String datayear, String isConfirmArchive,
                                                                     Integer level, String watermark, String tablecontent, String colwidth) throws Exception {
        // bulkImages throws when the business row is missing. An empty image list becomes
        // FRAME_FILEUPLOAD_IMGNOEXIST before any download starts.
        List<DataImagePO> images = bulkImages(formType, barcode, datamonth, datayear, isConfirmArchive, level);
        if (images.isEmpty()) {
            throw error("FRAME_FILEUPLOAD_IMGNOEXIST", barcode);
        }
        String extra = extraParams(watermark, tablecontent, colwidth);
        // servers caches file-server lookups across all images; names collects the entry names
        // already used in this ZIP.
        Map<String, BaseFileserverVO> servers = new HashMap<>();
        Map<String, Integer> names = new HashMap<>();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole ZIP is built in memory, and every file is downloaded one after another into
        // the stream. Memory use therefore grows with the total size of the barcode's images.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (DataImagePO image : images) {
                // The same watermark and table parameters are appended to every file's URL.
                String url = getImageReviewUrlNew(fileServer(image.getFileserveruuid(), servers), image.getSavepath(), image.getIsencryp(), image.getFilename()) + extra;
                // Entries are named after the file name, or after the image id when the file name
                // is empty. The name returned by loopGetUnDuplicateName is recorded in names so
                // later images are checked against it. ZipOutputStream throws ZipException on a
                // repeated entry name.
                String name = AttachmentUplaodService.loopGetUnDuplicateName(Convert.isNullOrEmpty(image.getFilename()) ? image.getTabuuid() : image.getFilename(), names);
                names.putIfAbsent(name, 1);
                zip.putNextEntry(new ZipEntry(name));
                // download throws on any status other than 200, which aborts the whole archive,
                // and no response is produced.
                zip.write(download(url, image.getTabuuid()));
                zip.closeEntry();
            }
        }
        // The bytes are read only after try-with-resources has closed the ZipOutputStream, because
        // closing writes the central directory the archive needs.
        byte[] body = bytes.toByteArray();
        // The attachment name is the barcode plus ".zip", URL-encoded for the header.
        return ResponseEntity.ok().header(HttpHeaders.CONTENT_DISPOSITION, "attachment;filename=" + encode(barcode + ".zip"))
                .contentType(MediaType.APPLICATION_OCTET_STREAM).contentLength(body.length).body(new ByteArrayResource(body));
    }

    /** 整单下载的文件数和总大小 */
    public BizOutput getBulkOrderDownloadSize(String formType, String barcode, String datamonth, String datayear, String isConfirmArchive,
                                              Integer level, String watermark, String tablecontent, String colwidth) throws Exception {
        BizOutput biz = new BizOutput();
        try {
            // Counts the same image set that getBulkOrderDownloadUrl would package. The watermark
            // and table arguments are ignored here.
            biz.setData(sizeOf(barcode, bulkImages(formType, barcode, datamonth, datayear, isConfirmArchive, level)));
        } catch (BussException e) {
            biz = e.getError();
        }
        return biz;
    }

    /** 单据影像的文件数和总大小 {barcode, datayear?, datamonth?, versionuuid?}，默认取最新版本 */
    public BizOutput getBarcodeImageTotalSize(JSONObject param) throws Exception {
        BizOutput biz = new BizOutput();
        try {
            String barcode = param.getString("barcode");
            PublicBarcodeDTO bar = null;
            // If either period field is missing, year and month both come from the remote barcode
            // record. A barcode that cannot be found reports FRAME_00049.
            if (Convert.isNullOrEmpty(param.getString("datayear")) || Convert.isNullOrEmpty(param.getString("datamonth"))) {
                bar = queryBarcode(barcode, "FRAME_00049");
            } else {
                bar = barcode(barcode, param.getString("datayear"), param.getString("datamonth"));
            }
            String versionuuid = param.getString("versionuuid");
            if (Convert.isNullOrEmpty(versionuuid)) {
                List<DataVersionPO> versions = dataVersionRepository.findVersionListByBarcode(bar.getDatayear(), bar.getDatamonth(), barcode);
                if (versions.isEmpty()) {
                    versions = getProxy().findVersionListByBarcodeToArct(bar.getDatayear(), bar.getDatamonth(), barcode);
                }
                if (versions.isEmpty()) {
                    biz.setErrorCode("FRAME_IMAGEREVIEW_VERSION_NOTEXIST");
                    return biz;
                }
                // Without an explicit version, the first version returned is used, and the chosen
                // id is echoed in the result.
                versionuuid = versions.get(0).getTabuuid();
            }
            // Unlike imagesOf, no level filter applies: every image of the version is counted.
            List<DataImagePO> images = dataImageRepository.findImageByVersionuuids(bar.getDatayear(), bar.getDatamonth(), versionuuid);
            if (images.isEmpty()) {
                images = getProxy().findImageByVersionuuidsToArct(bar.getDatayear(), bar.getDatamonth(), versionuuid);
            }
            JSONObject data = sizeOf(barcode, images);
            data.put("versionuuid", versionuuid);
            biz.setData(data);
        } catch (BussException e) {
            biz = e.getError();
        }
        return biz;
    }

    /* ---------------- 二次比对影像 ---------------- */

    /** 单据的二次比对影像(state 为比对结果) */
    public BizOutput findMatchImageByBarcode(String barcode, String datayear, String datamonth) throws Exception {
        BizOutput biz = new BizOutput();
        try {
            biz.setData(matchImages(barcode, datayear, datamonth));
        } catch (BussException e) {
            biz = e.getError();
        }
        return biz;
    }

    /** 看图对照：单据最新版本影像(images)与二次比对影像(matchimages)，文件MD5相同的影像记录对应的比对影像ID */
    public BizOutput findMatchImageByBarcodeToView(String barcode, String datayear, String datamonth) throws Exception {
        BizOutput biz = new BizOutput();
        try {
            List<ImageReviewImageVO> matches = matchImages(barcode, datayear, datamonth);
            List<DataVersionPO> versions = dataVersionRepository.findVersionListByBarcode(datayear, datamonth, barcode);
            if (versions.isEmpty()) {
                versions = getProxy().findVersionListByBarcodeToArct(datayear, datamonth, barcode);
            }
            List<ImageReviewImageVO> images = new ArrayList<>();
            // Only the first listed version is compared. With no versions, images stays empty and
            // only matchimages is filled.
            if (!versions.isEmpty()) {
                List<DataImagePO> list = dataImageRepository.findImageByVersionuuids(datayear, datamonth, versions.get(0).getTabuuid());
                if (list.isEmpty()) {
                    list = getProxy().findImageByVersionuuidsToArct(datayear, datamonth, versions.get(0).getTabuuid());
                }
                images = toVOs(list);
            }
            // Each image takes the id of the first match image with the same non-empty MD5. For
            // example, images with MD5 x and y against matches [x, x] link x to the first x match
            // and leave y unlinked.
            for (ImageReviewImageVO image : images) {
                for (ImageReviewImageVO match : matches) {
                    if (!image.getMd5().isEmpty() && image.getMd5().equals(match.getMd5())) {
                        image.setMatchImageUUId(match.getUid());
                        break;
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("images", images);
            data.put("matchimages", matches);
            biz.setData(data);
        } catch (BussException e) {
            biz = e.getError();
        }
        return biz;
    }

    /** 更新比对影像的比对结果 {tabuuid, datamonth, matchresult} */
    public void updateMatchImageResult(JSONObject param) {
        // Only the current data source is searched; there is no archive fallback. A missing row
        // raises IllegalArgumentException carrying the message from BizOutput.error rather than
        // returning a BizOutput.
        DataImageMatchPO match = dataImageMatchRepository.findImageByImageuuid(param.getString("tabuuid"), param.getString("datamonth"));
        if (match == null) {
            throw new IllegalArgumentException(BizOutput.error("FRAME_IMAGEREVIEW_IMAGE_NOT_FOUND", param.getString("tabuuid")).getErrorMessage());
        }
        // matchresult is stored exactly as sent, null included.
        match.setMatchresult(param.getString("matchresult"));
        dataImageMatchRepository.save(match);
    }

    /* ---------------- XBRL ---------------- */

    /** 单据版本中的 XBRL 文件(优先 XML 文件)，没有时返回 null */
    public DataImagePO getXbrlInfo(String datayear, String datamonth, String barcode, String versionuuid) throws Exception {
        List<DataImagePO> list = dataImageRepository.findXbrlImageZip(datayear, datamonth, barcode, versionuuid);
        if (list.isEmpty()) {
            list = getProxy().findXbrlImageZipToArct(datayear, datamonth, barcode, versionuuid);
        }
        // An XML file wins over every other type, compared case-insensitively, so "xml" qualifies.
        // Otherwise the first row is returned.
        for (DataImagePO image : list) {
            if ("XML".equalsIgnoreCase(image.getFiletype())) {
                return image;
            }
        }
        return list.isEmpty() ? null : list.get(0);
    }

    /** XBRL 文件的节点树 {imageuuid, datamonth} 或 {barcode, datayear, datamonth, versionuuid} */
    public BizOutput findXbrlNodeTrees(JSONObject param) throws Exception {
        BizOutput biz = new BizOutput();
        try {
            String imageuuid = Convert.toReadStr(param.getString("imageuuid"));
            DataImagePO image = null;
            // Without an image id, the XBRL file is found by barcode, period and version. With
            // one, the image is read directly, with an archive fallback.
            if (imageuuid.isEmpty()) {
                image = getXbrlInfo(param.getString("datayear"), param.getString("datamonth"), param.getString("barcode"), param.getString("versionuuid"));
            } else {
                image = dataImageRepository.findImageByImageuuid(imageuuid, param.getString("datamonth"));
                if (image == null) {
                    image = getProxy().findImageByImageuuidToArct(imageuuid, param.getString("datamonth"));
                }
            }
            if (image == null) {
                // The error names whichever key was used for the lookup: the barcode when no image
                // id was given.
                biz.setErrorCode("FRAME_IMAGEREVIEW_IMAGE_NOT_FOUND", imageuuid.isEmpty() ? param.getString("barcode") : imageuuid);
                return biz;
            }
            // A fresh server cache is enough here because only one file is fetched.
            String url = getImageReviewUrlNew(fileServer(image.getFileserveruuid(), new HashMap<>()), image.getSavepath(), image.getIsencryp());
            // The file is downloaded fully into memory and parsed with dom4j's default SAX reader.
            // A parse failure is a DocumentException, not a BussException, so it propagates
            // instead of becoming an error output.
            Element root = SAXReader.createDefault().read(new ByteArrayInputStream(download(url, image.getTabuuid()))).getRootElement();
            JSONObject data = new JSONObject();
            data.put("imageuuid", image.getTabuuid());
            data.put("nodes", xbrlNode(root));
            biz.setData(data);
        } catch (BussException e) {
            biz = e.getError();
        }
        return biz;
    }

    /* ---------------- 归档 ---------------- */

    /** 自动归档单据 {barcode, useraccount?, remark?}：已扫描或无需扫描的单据置为已归档，并记录流程跟踪 */
    public BizOutput saveActiveData(JSONObject param) throws Exception {
        BizOutput biz = new BizOutput();
        String barcode = Convert.toReadStr(param.getString("barcode"));
        // The barcode record supplies the form uuid, period and module. A missing barcode and a
        // missing business row both report FRAME_AUTOACTIVE_00002.
        PublicBarcodeDTO bar = queryBarcode(barcode, "FRAME_AUTOACTIVE_00002");
        JSONObject form = queryForm(bar.getFormtypeuuid());
        Map<String, Object> row = findBuss(bar, form);
        if (row == null) {
            throw error("FRAME_AUTOACTIVE_00002", barcode);
        }
        ScanStatusEnum status = ScanStatusEnum.getStatus(Convert.toReadStr(row.get("SCANSTATUS")));
        // Only SCANNED and NO_NEED_SCAN may be archived. Any other result of getStatus fails with
        // FRAME_AUTOACTIVE_00003.
        if (status != ScanStatusEnum.SCANNED && status != ScanStatusEnum.NO_NEED_SCAN) {
            throw error("FRAME_AUTOACTIVE_00003", barcode);
        }
        // The status update is written before the history record. If saving the history then
        // fails, the method throws after the row has already been updated.
        archive(bar, form, row);
        LoginVo user = UserTools.getUser();
        PublicHistoryflowDTO history = new PublicHistoryflowDTO();
        history.setTabuuid(Convert.getUUID());
        history.setBarcode(barcode);
        history.setDatayear(bar.getDatayear());
        history.setDatamonth(bar.getDatamonth());
        history.setFormtypeuuid(bar.getFormtypeuuid());
        history.setModulename(bar.getModulename());
        history.setCompanycode(Convert.toReadStr(row.get("BRANCHCODE")));
        history.setCompanyname(Convert.toReadStr(row.get("BRANCHNAME")));
        history.setNodecode(PublicHistoryflowDTO.NodeCodes.AutoActive.getNodecode());
        history.setNodename(PublicHistoryflowDTO.NodeCodes.AutoActive.getNodename());
        // Without a logged-in user, both operator account and operator name fall back to the
        // useraccount parameter, or empty.
        history.setOperatoruser(user == null ? Convert.toReadStr(param.getString("useraccount")) : user.getUsername());
        history.setOperatorname(user == null ? Convert.toReadStr(param.getString("useraccount")) : user.getName());
        history.setRemark(param.getString("remark"));
        history.setCreatetime(new Date());
        BizOutput saved = siitToolsClient.saveHistory(history);
        if (saved == null || !saved.isStatus()) {
            throw error("FRAME_AUTOACTIVE_00004", barcode);
        }
        // Returns the business row's TABUUID as the result data.
        biz.setData(row.get("TABUUID"));
        return biz;
    }

    /** 归档一批发票单据 [{barcode 或 imageID}]：作废的单据不能归档 */
    public BizOutput updateActiveInvoice(JSONArray params) throws Exception {
        BizOutput biz = new BizOutput();
        // Items are handled in order, and the first failing item throws after earlier items have
        // already been updated.
        for (int i = 0; i < params.size(); i++) {
            JSONObject item = params.getJSONObject(i);
            // The barcode key takes precedence; imageID is read only when the barcode key is
            // absent.
            String barcode = Convert.toReadStr(item.containsKey("barcode") ? item.getString("barcode") : item.getString("imageID"));
            PublicBarcodeDTO bar = queryBarcode(barcode, "FRAME_PYPT_00001");
            JSONObject form = queryForm(bar.getFormtypeuuid());
            Map<String, Object> row = findBuss(bar, form);
            if (row == null) {
                throw error("FRAME_PYPT_00001", barcode);
            }
            ScanStatusEnum status = ScanStatusEnum.getStatus(Convert.toReadStr(row.get("SCANSTATUS")));
            if (status == ScanStatusEnum.DISCARD) {
                throw error("FRAME_PYPT_00002", bar.getBarcode());
            }
            // Rows that are already ARCHIVED are skipped rather than rewritten; DISCARD has
            // already been rejected above.
            if (status != ScanStatusEnum.ARCHIVED) {
                archive(bar, form, row);
            }
        }
        // The result is the number of items in the request, including skipped ones.
        biz.setData(params.size());
        return biz;
    }

    /** 设置一批异常发票 [{barcode 或 imageID, remark?}]：单据退回重扫，已归档的不能处理 */
    public BizOutput updateExceptionInvoice(JSONArray params) throws Exception {
        BizOutput biz = new BizOutput();
        for (int i = 0; i < params.size(); i++) {
            JSONObject item = params.getJSONObject(i);
            String barcode = Convert.toReadStr(item.containsKey("barcode") ? item.getString("barcode") : item.getString("imageID"));
            PublicBarcodeDTO bar = queryBarcode(barcode, "FRAME_PYPT_00001");
            JSONObject form = queryForm(bar.getFormtypeuuid());
            Map<String, Object> row = findBuss(bar, form);
            if (row == null) {
                throw error("FRAME_PYPT_00001", barcode);
            }
            if (ScanStatusEnum.getStatus(Convert.toReadStr(row.get("SCANSTATUS"))) == ScanStatusEnum.ARCHIVED) {
                throw error("FRAME_PYPT_00004", bar.getBarcode());
            }
            Map<String, Object> values = new HashMap<>();
            // The row is set back to RESCANNING. REMARK is written only when the table has that
            // column and the item supplies remark, so an absent remark never overwrites the stored
            // one.
            values.put("SCANSTATUS", ScanStatusEnum.RESCANNING.state());
            if (row.containsKey("REMARK") && item.containsKey("remark")) {
                values.put("REMARK", item.getString("remark"));
            }
            updateBuss(bar, form, row, values);
        }
        biz.setData(params.size());
        return biz;
    }

    /* ---------------- 归档库(siitarct) ---------------- */

    /** 归档库中单据的影像版本 */
    @DataSource("siitarct")
    public List<DataVersionPO> findVersionListByBarcodeToArct(String datayear, String datamonth, String barcode) {
        // Like every method in this section, this is a single repository call. It differs from the
        // direct call only in the data source the annotation applies, so it must be invoked
        // through getProxy().
        return dataVersionRepository.findVersionListByBarcode(datayear, datamonth, barcode);
    }

    /** 归档库中单据(表单)的影像版本 */
    @DataSource("siitarct")
    public List<DataVersionPO> findVersionListByFormuuidAndBarcodeToArct(String datayear, String datamonth, String barcode, String formid) {
        return dataVersionRepository.findVersionListByFormuuidAndBarcode(datayear, datamonth, barcode, formid);
    }

    /** 归档库中版本下 level 可见的影像，level 为 null 时取全部 */
    @DataSource("siitarct")
    public List<DataImagePO> findVersionImagesToArct(String datamonth, String datayear, String versionuuid, Integer level) {
        // Reuses the private findVersionImages, so the rule that a null level returns every image
        // is the same in both databases.
        return findVersionImages(datamonth, datayear, versionuuid, level);
    }

    /** 归档库中版本下某附件分类的影像 */
    @DataSource("siitarct")
    public List<DataImagePO> findDataImagePOByVersionidAndAnnexcodeToArct(String datamonth, String datayear, String versionuuid, String annextypeCode) {
        return dataImageRepository.findDataImagePOByVersionidAndAnnexcode(datamonth, datayear, versionuuid, annextypeCode);
    }

    /** 归档库中版本下的影像 */
    @DataSource("siitarct")
    public List<DataImagePO> findImageByVersionuuidsToArct(String datayear, String datamonth, String versionuuid) {
        return dataImageRepository.findImageByVersionuuids(datayear, datamonth, versionuuid);
    }

    /** 归档库中的影像记录 */
    @DataSource("siitarct")
    public DataImagePO findImageByIdToArct(String imageuuid) {
        return dataImageRepository.findById(imageuuid).orElse(null);
    }

    /** 归档库中的影像记录 */
    @DataSource("siitarct")
    public DataImagePO findImageByImageuuidToArct(String imageuuid, String datamonth) {
        return dataImageRepository.findImageByImageuuid(imageuuid, datamonth);
    }

    /** 归档库中的影像记录 */
    @DataSource("siitarct")
    public DataImagePO findOneImageByImageuuidToArct(String imageuuid, String datamonth) {
        return dataImageRepository.findOneImageByImageuuid(imageuuid, datamonth);
    }

    /** 归档库中的影像记录 */
    @DataSource("siitarct")
    public List<DataImagePO> findImageListByImageuuidsToArct(String[] imageuuids, String datamonth) {
        return dataImageRepository.findImageListByImageuuids(imageuuids, datamonth);
    }

    /** 归档库中发票(识别ID)对应的影像 */
    @DataSource("siitarct")
    public List<DataImagePO> findImageByOcruuidToArct(String datayear, String datamonth, String ocruuid) {
        return dataImageRepository.findImageByOcruuid(datayear, datamonth, ocruuid);
    }

    /** 归档库中单据版本的 XBRL 文件 */
    @DataSource("siitarct")
    public List<DataImagePO> findXbrlImageZipToArct(String datayear, String datamonth, String barcode, String versionuuid) {
        return dataImageRepository.findXbrlImageZip(datayear, datamonth, barcode, versionuuid);
    }

    /** 归档库中附属单据的业务数据 */
    @SuppressWarnings("rawtypes")
    @DataSource("siitarct")
    public List<Map> findBussInfoByPRIMARYUUIDToArct(String bussuuid, Map<String, Object> forminfo) throws Exception {
        return bussSqlRepository.findBussInfoByPRIMARYUUID(bussuuid, forminfo);
    }

    /** 修改归档库中的业务数据 */
    @DataSource("siitarct")
    public int updateBussInfoByBarcodeToArct(PublicBarcodeDTO bar, Map<String, Object> forminfo, Map<String, Object> values, Map<String, Object> where) throws Exception {
        return bussSqlRepository.updateBussInfoByBarcode(bar, forminfo, values, where);
    }

    /** 在归档库中执行SQL，返回修改条数 */
    @DataSource("siitarct")
    public int executeSqlToArct(String sql, Map<String, Object> param) throws Exception {
        // Lets updateImage run the same statement and parameters against the archive database.
        return baseNativeSqlRepository.executeSql(sql, param);
    }

    /* ---------------- 内部方法 ---------------- */

    /** 通过代理调用(@DataSource 生效) */
    private ImageReviewService getProxy() {
        // Looks up this class's Spring bean on every call. Calling an annotated method on this
        // directly would skip Spring's proxy, so @DataSource would not be applied.
        return SpringContextUtils.getApplication().getBean(ImageReviewService.class);
    }

    /**
     * Wraps the error output for code and args in a BussException that the public methods catch
     * and return.
     */
    private static BussException error(String code, String... args) {
        return new BussException(BizOutput.error(code, args));
    }

    /** 远程调用的 data；失败时抛出其错误，没有数据时抛出 code */
    private static Object data(BizOutput biz, String code, String arg) throws BussException {
        // A failed remote result is rethrown with its own error. Only a null response, or a
        // successful one with null data, is reported under the given code. For example, status
        // false gives the remote error; status true with null data gives code(arg).
        if (biz != null && !biz.isStatus()) {
            throw new BussException(biz);
        }
        if (biz == null || biz.getData() == null) {
            throw error(code, arg);
        }
        return biz.getData();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Map<String, Object> first(List list) {
        // Raw list because the repositories return List<Map>; the first row is cast without a
        // check.
        return list == null || list.isEmpty() ? null : (Map<String, Object>) list.get(0);
    }

    private static String encode(String value) {
        // Uses UTF-8 form encoding, so spaces become + and reserved characters become %XX
        // sequences.
        return URLEncoder.encode(Convert.toReadStr(value), StandardCharsets.UTF_8);
    }

    private static PublicBarcodeDTO barcode(String barcode, String datayear, String datamonth) {
        PublicBarcodeDTO bar = new PublicBarcodeDTO();
        bar.setBarcode(barcode);
        bar.setDatayear(datayear);
        bar.setDatamonth(datamonth);
        return bar;
    }

    private PublicBarcodeDTO queryBarcode(String barcode, String notFoundCode) throws BussException {
        // The remote data is serialised and parsed again to turn whatever type the client returns
        // into a PublicBarcodeDTO. notFoundCode is reported when there is no data.
        return JSON.parseObject(JSON.toJSONString(data(siitToolsClient.queryBarcode(barcode), notFoundCode, barcode)), PublicBarcodeDTO.class);
    }

    private JSONObject queryForm(String formuuid) throws BussException {
        // Returns the form definition as a JSONObject; a missing form reports
        // FRAME_FILEUPLOAD_00004. Callers here read tabuuid, formname, sourcekey, module,
        // isConfirmArchive and partitionModel from it.
        return JSON.parseObject(JSON.toJSONString(data(frameSiitFormClient.queryFormType(formuuid), "FRAME_FILEUPLOAD_00004", formuuid)));
    }

    /** 业务数据：表单 isConfirmArchive=0 查业务库，否则查归档库 */
    private Map<String, Object> findBuss(PublicBarcodeDTO bar, JSONObject form) throws Exception {
        // Only the exact value "0" selects the business database; null or any other value reads
        // the archive through the proxy.
        return "0".equals(form.getString("isConfirmArchive")) ? findBussDataByBarcode(bar, form) : getProxy().findBussDataByBarcodeToArct(bar, form);
    }

    /** 影像所在库：业务数据 IS_CONFIRM_ARCHIVE=1 在业务库，否则在归档库；没有业务数据时两库都查 */
    private static Boolean imageDb(Map<String, Object> row) {
        // Three-way result for imagesOf: null when there is no row (search both databases), FALSE
        // when IS_CONFIRM_ARCHIVE is "1" (business only), and TRUE otherwise (archive only). For
        // example, a row with "0" gives TRUE.
        return row == null ? null : !"1".equals(Convert.toReadStr(row.get("IS_CONFIRM_ARCHIVE")));
    }

    /** 修改业务数据(与查询同库) */
    private void updateBuss(PublicBarcodeDTO bar, JSONObject form, Map<String, Object> row, Map<String, Object> values) throws Exception {
        // The row is matched by its TABUUID, so it must come from the same database that findBuss
        // chose for this form; both methods branch on the same isConfirmArchive test.
        Map<String, Object> where = new HashMap<>();
        where.put("TABUUID", row.get("TABUUID"));
        if ("0".equals(form.getString("isConfirmArchive"))) {
            bussSqlRepository.updateBussInfoByBarcode(bar, form, values, where);
        } else {
            getProxy().updateBussInfoByBarcodeToArct(bar, form, values, where);
        }
    }

    /** 单据置为已归档 */
    private void archive(PublicBarcodeDTO bar, JSONObject form, Map<String, Object> row) throws Exception {
        Map<String, Object> values = new HashMap<>();
        values.put("SCANSTATUS", ScanStatusEnum.ARCHIVED.state());
        // IS_ARCHIVE is set only when the row has that column, so forms without it are updated
        // through SCANSTATUS alone.
        if (row.containsKey("IS_ARCHIVE")) {
            values.put("IS_ARCHIVE", "1");
        }
        updateBuss(bar, form, row, values);
    }

    /** 修改影像的一列(业务库和归档库中的影像都修改)，返回修改条数 */
    private int updateImage(String imageuuid, String datamonth, String column, Object value) throws Exception {
        // column is inserted into the SQL text rather than bound, so it must be a real DATA_IMAGE
        // column name; callers here pass PENUUID, LANGLE, ROLELEVEL and ISKEY. The value is a
        // bound parameter.
        String sql = "UPDATE DATA_IMAGE SET " + column + " = :val WHERE TABUUID = :tabuuid AND DATAMONTH = :datamonth";
        Map<String, Object> param = new HashMap<>();
        param.put("val", value);
        param.put("tabuuid", imageuuid);
        param.put("datamonth", datamonth);
        // Both databases are updated wherever the image actually lives. For example, an image
        // present only in the archive gives 0 + 1 = 1.
        return baseNativeSqlRepository.executeSql(sql, param) + getProxy().executeSqlToArct(sql, param);
    }

    /** 版本下 level 可见的影像，level 为 null 时取全部 */
    private List<DataImagePO> findVersionImages(String datamonth, String datayear, String versionuuid, Integer level) {
        // A null level selects every image of the version; otherwise the level-filtered query is
        // used.
        if (level == null) {
            return dataImageRepository.findDataImagePOByVersionid(datamonth, datayear, versionuuid);
        }
        return dataImageRepository.findDataImagePOByVersionidAndLevel(datamonth, datayear, versionuuid, level);
    }

    /** 单据树：根节点为单据，子节点为 DATA_MAINRELATION 中的附属单据 */
    @SuppressWarnings("rawtypes")
    private BarcodeNode tree(PublicBarcodeDTO bar) throws Exception {
        JSONObject form = queryForm(bar.getFormtypeuuid());
        Map<String, Object> row = findBuss(bar, form);
        // The root node is built even without a business row. In that case it has no scan status
        // and the method returns it with no children.
        BarcodeNode root = barcodeNode(bar.getBarcode(), bar.getModulename(), bar.getDatayear(), bar.getDatamonth(), form, row);
        if (row == null) {
            return root;
        }
        // With partitionModel "2" relations are looked up by the month value; with any other
        // value, by the year value.
        String period = "2".equals(form.getString("partitionModel")) ? bar.getDatamonth() : bar.getDatayear();
        String bussuuid = Convert.toReadStr(row.get("TABUUID"));
        // 关联关系只保存在业务库(DataFormService 保存单据时)
        List<DataMainRelationPO> relations = dataMainRelationRepository.queryDataMainRelationPOSBy(period, bussuuid, bar.getFormtypeuuid(), bar.getModulename());
        for (DataMainRelationPO relation : relations) {
            JSONObject childForm = queryForm(relation.getChildformuuid());
            List<Map> childs = null;
            // Each child form chooses its database by its own isConfirmArchive, as findBuss does,
            // but the row is found by the child's business id.
            if ("0".equals(childForm.getString("isConfirmArchive"))) {
                childs = bussSqlRepository.findBussInfoByPRIMARYUUID(relation.getChildbussuuid(), childForm);
            } else {
                childs = getProxy().findBussInfoByPRIMARYUUIDToArct(relation.getChildbussuuid(), childForm);
            }
            Map<String, Object> child = first(childs);
            // A relation whose child row cannot be found is skipped without an error.
            if (child != null) {
                BarcodeNode node = barcodeNode(Convert.toReadStr(child.get("BARCODE")), relation.getChildmodule(), Convert.toReadStr(child.get("DATAYEAR")),
                        Convert.toReadStr(child.get("DATAMONTH")), childForm, child);
                // Children sit one level below the root, and their showtype comes from the
                // relation's reftpe.
                node.setLevel(root.getLevel() + 1);
                node.setShowtype(relation.getReftpe());
                root.addChild(node);
            }
        }
        return root;
    }

    private static BarcodeNode barcodeNode(String barcode, String module, String datayear, String datamonth, JSONObject form, Map<String, Object> row) {
        // Scan status is null when there is no business row.
        BarcodeNode node = new BarcodeNode(barcode, module, datayear, datamonth, form.getString("tabuuid"),
                row == null ? null : Convert.toReadStr(row.get("SCANSTATUS")));
        node.setFormtypename(form.getString("formname"));
        node.setFormSourcekey(form.getString("sourcekey"));
        if (row != null) {
            node.setRemark(Convert.toReadStr(row.get("REMARK")));
        }
        return node;
    }

    /** 单据影像：业务数据决定影像版本和所在库 */
    private JSONObject images(String formid, String barcode, String datayear, String datamonth, Integer level, String versionuuid) throws Exception {
        // The business row is read first because it supplies both the active version and, through
        // imageDb, the database that holds the images.
        Map<String, Object> row = findBuss(barcode(barcode, datayear, datamonth), queryForm(formid));
        return imagesOf(formid, barcode, datayear, datamonth, level, versionuuid, row, imageDb(row));
    }

    /** 单据树节点的影像，单据没有影像版本时为空 */
    @SuppressWarnings("unchecked")
    private List<ImageReviewImageVO> nodeImages(BarcodeNode node, Integer level) throws Exception {
        try {
            // Any BussException, such as a missing version or form, is logged at info level and
            // turned into an empty list, so one node cannot fail the whole tree.
            return (List<ImageReviewImageVO>) images(node.getFormtypeuuid(), node.getBarcode(), node.getDatayear(), node.getDatamonth(), level, null).get("images");
        } catch (BussException e) {
            logger.info("单据[{}]没有影像: {}", node.getBarcode(), e.getError().getErrorMessage());
            return new ArrayList<>();
        }
    }

    /** 版本(未指定时取业务数据的版本，再取最新版本)下 level 可见的影像，level 为 null 时取全部 */
    private JSONObject imagesOf(String formid, String barcode, String datayear, String datamonth, Integer level, String versionuuid,
                                Map<String, Object> row, Boolean arct) throws Exception {
        // Version precedence: the explicit versionuuid, then the row's VERSIONUUID, then the first
        // version listed for the form and barcode.
        String version = Convert.toReadStr(versionuuid);
        if (version.isEmpty() && row != null) {
            version = Convert.toReadStr(row.get("VERSIONUUID"));
        }
        if (version.isEmpty()) {
            List<DataVersionPO> versions = new ArrayList<>();
            // arct decides where versions are read: FALSE means business only, TRUE archive only,
            // and null business first, then the archive if that is empty. For example, arct null
            // with no business versions queries siitarct; if there are still none,
            // FRAME_IMAGEREVIEW_VERSION_NOTEXIST is thrown.
            if (!Boolean.TRUE.equals(arct)) {
                versions = dataVersionRepository.findVersionListByFormuuidAndBarcode(datayear, datamonth, barcode, formid);
            }
            if (Boolean.TRUE.equals(arct) || (arct == null && versions.isEmpty())) {
                versions = getProxy().findVersionListByFormuuidAndBarcodeToArct(datayear, datamonth, barcode, formid);
            }
            if (versions.isEmpty()) {
                throw error("FRAME_IMAGEREVIEW_VERSION_NOTEXIST");
            }
            version = versions.get(0).getTabuuid();
        }
        List<DataImagePO> list = new ArrayList<>();
        // Images follow the same rule as versions. With arct null, an empty business result
        // triggers the archive query even when the version came from the business database.
        if (!Boolean.TRUE.equals(arct)) {
            list = findVersionImages(datamonth, datayear, version, level);
        }
        if (Boolean.TRUE.equals(arct) || (arct == null && list.isEmpty())) {
            list = getProxy().findVersionImagesToArct(datamonth, datayear, version, level);
        }
        List<ImageReviewImageVO> images = toVOs(list);
        if (row != null) {
            for (ImageReviewImageVO image : images) {
                // Every image is tagged with the row's active version, which can differ from the
                // version whose images are listed when an explicit versionuuid was passed.
                image.setActiveversionuuid(Convert.toReadStr(row.get("VERSIONUUID")));
            }
        }
        JSONObject data = new JSONObject();
        data.put("images", images);
        data.put("versionuuid", version);
        return data;
    }

    private List<ImageReviewImageVO> toVOs(List<DataImagePO> images) throws Exception {
        // One server cache covers the whole list, so images on the same file server trigger a
        // single remote lookup.
        Map<String, BaseFileserverVO> servers = new HashMap<>();
        List<ImageReviewImageVO> list = new ArrayList<>();
        for (DataImagePO image : images) {
            list.add(toVO(image, servers));
        }
        return list;
    }

    private ImageReviewImageVO toVO(DataImagePO po, Map<String, BaseFileserverVO> servers) throws Exception {
        BaseFileserverVO server = fileServer(po.getFileserveruuid(), servers);
        String filename = Convert.toReadStr(po.getFilename());
        ImageReviewImageVO vo = new ImageReviewImageVO();
        vo.setUid(po.getTabuuid());
        vo.setName(filename);
        vo.setAttname(po.getAttname());
        vo.setShowname(Convert.isNullOrEmpty(po.getAttname()) ? filename : po.getAttname());
        // The full URL carries the download name; the thumbnail URL sets the thumbnail flag and
        // has no name.
        vo.setUrl(getImageReviewUrlNew(server, po.getSavepath(), po.getIsencryp(), filename));
        vo.setSmallUrl(getImageReviewUrlNew(server, po.getSavepath(), po.getIsencryp(), true, null));
        // The extension is the text after the last dot, but only when that dot is not the first
        // character. For example, "scan.v2.pdf" gives "pdf", while ".pdf" and "scan" give "".
        vo.setExt(filename.lastIndexOf('.') > 0 ? filename.substring(filename.lastIndexOf('.') + 1) : "");
        vo.setFileshowtype(ReviewType.assortByFilename(filename, Convert.toReadStr(po.getFiletype()).toUpperCase()).getCode());
        vo.setRotate(po.getLangle());
        vo.setRemark(po.getFileremark());
        vo.setTypeflag(po.getTypeflag());
        vo.setUseraccount(po.getOperator());
        vo.setCreatetime(Convert.formatDate(po.getCreatetime()));
        vo.setFilesize(po.getImagesize());
        vo.setFileserverid(po.getFileserveruuid());
        vo.setUploadop(po.getUploadop());
        // An empty isatta defaults to "1".
        vo.setIsatta(Convert.isNullOrEmpty(po.getIsatta()) ? "1" : po.getIsatta());
        vo.setNkfj(po.getNkfj());
        // hasPen reflects only whether a pen uuid is recorded on the image row; the pen table is
        // not consulted.
        vo.setHasPen(Convert.isNullOrEmpty(po.getPenuuid()) ? "0" : "1");
        vo.setIskey(po.getIskey());
        vo.setBarcode(po.getBarcode());
        vo.setMd5(Convert.toReadStr(po.getFilemd5()));
        vo.setDatayear(po.getDatayear());
        vo.setDatamonth(po.getDatamonth());
        vo.setVersionuuid(po.getVersionuuid());
        vo.setSystemsource(po.getSystemsource());
        vo.setSavepath(po.getSavepath());
        vo.setFiletype(po.getFiletype());
        vo.setOcrtype(po.getOcrtype());
        vo.setOcruuid(po.getOcruuid());
        vo.setScanimport(po.getScanimport());
        vo.setFileuuid(po.getFileuuid());
        vo.setIsencryp(po.getIsencryp());
        vo.setAnnexcode(po.getAnnexcode());
        vo.setAnnextypeCode(po.getAnnextypeCode());
        vo.setAnnextypeIndex(po.getAnnextypeIndex());
        vo.setDatasource(po.getDatasource());
        vo.setSign(po.getChecksign());
        vo.setCertificate(po.getCertificate());
        vo.setFtype(po.getFtype());
        // Page count is at least 1, so a stored count of 0 or below shows as one page.
        vo.setPageCount(Math.max(Convert.toInteger(po.getPagecount()), 1));
        return vo;
    }

    /** 文件服务器(同一次处理内缓存) */
    private BaseFileserverVO fileServer(String uuid, Map<String, BaseFileserverVO> servers) throws BussException {
        // On a failed lookup nothing is cached and FRAME_FILEUPLOAD_00001 is thrown. Successful
        // results are reused for the rest of the caller's map lifetime.
        BaseFileserverVO server = servers.get(uuid);
        if (server == null) {
            BizOutput biz = authClient.findFileServerByUUID(uuid);
            if (biz == null || !biz.isStatus() || biz.getData() == null) {
                logger.error("##调用Base模块获取文件服务器失败! fileserviceuuid: {}", uuid);
                throw error("FRAME_FILEUPLOAD_00001", uuid);
            }
            server = JSON.parseObject(JSON.toJSONString(biz.getData()), BaseFileserverVO.class);
            servers.put(uuid, server);
        }
        return server;
    }

    private static byte[] download(String url, String imageuuid) throws Exception {
        // The whole body is read into memory. Any status other than exactly 200 counts as a
        // failure and is reported against the image id.
        HttpResult result = HttpClient.httpGet(url, null);
        if (result.getStatusCode() != 200) {
            logger.error("##文件下载失败, 文件服务器返回: {}, 下载地址: {}", result.getStatusCode(), url);
            throw error("FRAME_FILEUPLOAD_DOWNLOADERROR", imageuuid);
        }
        return result.getContent();
    }

    /** 单个影像的下载地址；original 时取原件(转换前的文件) */
    private String downloadUrl(String imageuuid, String datamonth, String isConfirmArchive, String borrowuuid, boolean original, String extra) throws Exception {
        DataImagePO image = null;
        // "1" reads the business database and any other value reads the archive, with no fallback
        // between them.
        if ("1".equals(isConfirmArchive)) {
            image = dataImageRepository.findOneImageByImageuuid(imageuuid, datamonth);
        } else {
            image = getProxy().findOneImageByImageuuidToArct(imageuuid, datamonth);
        }
        if (image == null) {
            throw error("FRAME_IMAGEREVIEW_IMAGE_NOT_FOUND", imageuuid);
        }
        String savepath = image.getSavepath();
        String filename = Convert.toReadStr(image.getFilename());
        // For original downloads with a stored old path, the file name keeps its base but takes
        // the old file's extension. For example, "report.pdf" with an old path ending "abc.docx"
        // gives "report.docx", and "report" also gives "report.docx".
        if (original && !Convert.isNullOrEmpty(image.getOldsavepath())) {
            savepath = image.getOldsavepath();
            if (savepath.lastIndexOf('.') > 0) {
                filename = (filename.lastIndexOf('.') > 0 ? filename.substring(0, filename.lastIndexOf('.')) : filename) + savepath.substring(savepath.lastIndexOf('.'));
            }
        }
        String url = getImageReviewUrlNew(fileServer(image.getFileserveruuid(), new HashMap<>()), savepath, image.getIsencryp(), filename) + extra;
        // The borrow detail is saved before the URL is returned. If saving fails, the caller gets
        // an error and no URL.
        if (!Convert.isNullOrEmpty(borrowuuid)) {
            LoginVo user = UserTools.getUser();
            JSONObject detail = new JSONObject();
            detail.put("borrowUuid", borrowuuid);
            detail.put("imageuuid", imageuuid);
            detail.put("barcode", image.getBarcode());
            detail.put("filename", filename);
            detail.put("useraccount", user == null ? "" : user.getUsername());
            detail.put("downtime", Convert.formatDate(new Date()));
            BizOutput saved = siitBorrowClient.saveBorrowDownDetail(detail);
            if (saved == null || !saved.isStatus()) {
                throw saved == null ? error("FRAME_IMAGEREVIEW_SERVICE_EXCEPTION", "saveBorrowDownDetail") : new BussException(saved);
            }
        }
        return url;
    }

    /** 下载地址附加参数：水印(内容及 WATER_* 配置)、加印表格内容和列宽 */
    private String extraParams(String watermark, String tablecontent, String colwidth) {
        StringBuilder params = new StringBuilder();
        // Watermark settings are added only when watermark text is given. Each WATER_* key is
        // looked up remotely and contributes the cvalue of its first config row; keys with no row
        // are left out. For example, when only WATER_COLOR is configured, only &WATER_COLOR=...
        // follows the content.
        if (!Convert.isNullOrEmpty(watermark)) {
            params.append("&hasWater=1&waterMarkContent=").append(encode(watermark));
            for (String key : WATER_KEYS) {
                JSONObject query = new JSONObject();
                query.put("vkey", key);
                BizOutput config = siitToolsClient.findConfig(query);
                if (config != null && config.isStatus() && config.getData() != null) {
                    JSONArray values = JSON.parseArray(JSON.toJSONString(config.getData()));
                    if (!values.isEmpty()) {
                        params.append('&').append(key).append('=').append(encode(values.getJSONObject(0).getString("cvalue")));
                    }
                }
            }
        }
        // colwidth is sent only together with tablecontent, and it is encoded even when empty.
        if (!Convert.isNullOrEmpty(tablecontent)) {
            params.append("&tablecontent=").append(encode(tablecontent)).append("&colwidth=").append(encode(colwidth));
        }
        return params.toString();
    }

    /** 整单下载的影像：单据当前版本中 level 可见的影像 */
    private List<DataImagePO> bulkImages(String formType, String barcode, String datamonth, String datayear, String isConfirmArchive, Integer level) throws Exception {
        // The business row is required here and supplies the version; a missing row throws
        // FRAME_FILEUPLOAD_00003.
        Map<String, Object> row = findBuss(barcode(barcode, datayear, datamonth), queryForm(formType));
        if (row == null) {
            throw error("FRAME_FILEUPLOAD_00003", barcode);
        }
        String version = Convert.toReadStr(row.get("VERSIONUUID"));
        if (version.isEmpty()) { // 同看图(imagesOf)：业务数据没有版本时取最新版本
            List<DataVersionPO> versions = null;
            if ("1".equals(isConfirmArchive)) {
                versions = dataVersionRepository.findVersionListByFormuuidAndBarcode(datayear, datamonth, barcode, formType);
            } else {
                versions = getProxy().findVersionListByFormuuidAndBarcodeToArct(datayear, datamonth, barcode, formType);
            }
            // With no versions, the version stays empty and the image query below runs with an
            // empty id.
            version = versions.isEmpty() ? "" : versions.get(0).getTabuuid();
        }
        // Images are read from the same database that was used for the version, chosen by
        // isConfirmArchive.
        if ("1".equals(isConfirmArchive)) {
            return findVersionImages(datamonth, datayear, version, level);
        }
        return getProxy().findVersionImagesToArct(datamonth, datayear, version, level);
    }

    /**
     * Sums imagesize after Convert.toLong; count is the number of rows, not pages.
     */
    private static JSONObject sizeOf(String barcode, List<DataImagePO> images) {
        JSONObject data = new JSONObject();
        data.put("barcode", barcode);
        data.put("count", images.size());
        long totalsize = 0;
        for (DataImagePO image : images) {
            totalsize += Convert.toLong(image.getImagesize());
        }
        data.put("totalsize", totalsize);
        return data;
    }

    /** 单据的二次比对影像(DATA_IMAGE_MATCH)，按顺序 */
    private List<ImageReviewImageVO> matchImages(String barcode, String datayear, String datamonth) throws Exception {
        // Match rows are filtered on exact barcode, year and month, then sorted by imageindex
        // ascending.
        Specification<DataImageMatchPO> byBarcode = new Specification<DataImageMatchPO>() {
            @Override
            public Predicate toPredicate(Root<DataImageMatchPO> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
                return cb.and(cb.equal(root.get("barcode"), barcode), cb.equal(root.get("datayear"), datayear), cb.equal(root.get("datamonth"), datamonth));
            }
        };
        Map<String, BaseFileserverVO> servers = new HashMap<>();
        List<ImageReviewImageVO> images = new ArrayList<>();
        for (DataImageMatchPO match : dataImageMatchRepository.findAll(byBarcode, Sort.by("imageindex"))) {
            // The match entity is turned into a map by SiitSpecification.object2Map and then into
            // a DataImagePO through JSON, so toVO can be reused. Only properties whose names match
            // DataImagePO carry over.
            Map<String, Object> fields = SiitSpecification.object2Map(match);
            ImageReviewImageVO image = toVO(JSON.parseObject(JSON.toJSONString(fields), DataImagePO.class), servers);
            // The view object's state holds the match row's matchresult, read from the same map.
            image.setState(Convert.toReadStr(fields.get("matchresult")));
            images.add(image);
        }
        return images;
    }

    /** XBRL 节点：nodeName、叶子节点的 nodeValue、子节点 childList */
    private static JSONObject xbrlNode(Element element) {
        JSONObject node = new JSONObject();
        node.put("nodeName", element.getName());
        // Elements without child elements are leaves and keep their trimmed text. For elements
        // with children the text is dropped and each child is converted recursively, so the depth
        // follows the XML nesting.
        if (element.elements().isEmpty()) {
            node.put("nodeValue", element.getTextTrim());
        } else {
            JSONArray children = new JSONArray();
            for (Element child : element.elements()) {
                children.add(xbrlNode(child));
            }
            node.put("childList", children);
        }
        return node;
    }
}
