/*
 * Manages export batches: paged listing of batches and of their file details, creation of a batch
 * with a numbered task code, data detail rows and an uploaded Excel file, download of a batch file
 * to local disk, and deletion or reset of a batch. addExportFileBatch saves the batch row, then
 * one data detail row per input row, then writes the workbook into a temporary folder, uploads it
 * to a file server found through AuthClient and saves the file detail row. Batch status is a
 * string code shared by these methods: the creation path sets "0" and sets "6" on upload failure,
 * deletion requires "2", and re-export requires "6" and resets to "0". Download, delete and
 * re-export all locate the batch's file on local disk through the savepath stored on the batch
 * row.
 */
package com.nornenix.wfw.frame.service;

import com.nornenix.wfw.frame.client.AuthClient;
import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.dao.ExportBatchDataDetailRepository;
import com.nornenix.wfw.frame.dao.ExportBatchFileDetailRepository;
import com.nornenix.wfw.frame.dao.ExportBatchRepository;
import com.nornenix.wfw.frame.dto.BaseFileserverVO;
import com.nornenix.wfw.frame.dto.ExportBatchDTO;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.po.ExportBatchDataDetailPO;
import com.nornenix.wfw.frame.po.ExportBatchFileDetailPO;
import com.nornenix.wfw.frame.po.ExportBatchPO;
import com.nornenix.wfw.frame.utils.ConfigUtils;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.FileUtil;
import com.nornenix.wfw.frame.utils.MD5Util;
import com.nornenix.wfw.frame.utils.MapperUtil;
import com.nornenix.wfw.frame.utils.UpAndDownFile;
import com.nornenix.wfw.frame.utils.UploadModel;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.PageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.persistence.criteria.Predicate;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class ExportBatchService {

    private static final Logger logger = LoggerFactory.getLogger(ExportBatchService.class);

    /**
     * Supplies the EXPORT_EXCEL_FILE_PACKGE_PATH base folder and the PDF_SAVE_HTTP key used to
     * look up the upload file server.
     */
    @Autowired
    private ConfigUtils configUtils;
    /**
     * Resolves file server records (address, local path, save type, UUID) from a UUID, returning
     * them wrapped in a BizOutput.
     */
    @Autowired
    private AuthClient authClient;
    @Autowired
    private ImageReviewService imageReviewService;
    @Autowired
    private DataImageRepository dataImageRepository;
    @Autowired
    private ExportBatchRepository exportBatchRepository;
    @Autowired
    private ExportBatchDataDetailRepository exportBatchDataDetailRepository;
    @Autowired
    private ExportBatchFileDetailRepository exportBatchFileDetailRepository;


    /**
     * Returns one page of batches, newest createtime first. PageView pages are 1-based while
     * PageRequest is 0-based, so currPage 1 becomes index 0; a currPage below 1 makes
     * PageRequest.of throw IllegalArgumentException.
     */
    public PageView queryPageView(PageView<ExportBatchPO> exportBatchPOPageView) throws Exception {

        //按创建时间倒序
        Sort sort = Sort.by(Sort.Direction.DESC, "createtime");
        Pageable pageable = PageRequest.of(exportBatchPOPageView.getCurrPage() - 1,
                exportBatchPOPageView.getPageSize(), sort);

        // Read once, before the query runs; the specification lambda captures it.
        LoginVo userInfo = UserTools.getUser();


        Page pa = exportBatchRepository.findAll((Specification & Serializable) (root, query, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            // Each filter adds an equality predicate only when its value is non-empty, so a null
            // or "" taskcode or status leaves that column unfiltered.
            if (StringUtils.isNotEmpty(exportBatchPOPageView.getModel().getTaskcode())) {//批号
                predicates.add(cb.equal(root.get("taskcode").as(String.class), exportBatchPOPageView.getModel().getTaskcode()));
            }
            if (StringUtils.isNotEmpty(exportBatchPOPageView.getModel().getStatus())) {//状态
                predicates.add(cb.equal(root.get("status").as(String.class), exportBatchPOPageView.getModel().getStatus()));
            }
            // Unless the caller is one of these two fixed accounts, the page is limited to batches
            // whose createby equals the caller's username.
            if(!("A0000001".equals(userInfo.getUsername())||"cams".equals(userInfo.getUsername()))){
                //如果不是管理员/操作员只能查看自己的
                predicates.add(cb.equal(root.get("createby").as(String.class), userInfo.getUsername()));
            }
            // With no predicates, cb.and over an empty array is a conjunction that matches every
            // row, so an unfiltered query returns all batches the caller may see.
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        }, pageable);

        // Totals come from the Page, while page size and page number are echoed from the request
        // as given.
        PageView rePage = new PageView();
        rePage.setTotalNum(pa.getTotalElements());
        rePage.setTotalPage(pa.getTotalPages());

        List<ExportBatchPO> list = null;
        list = pa.getContent();
        rePage.setItems(list);
        rePage.setPageSize(exportBatchPOPageView.getPageSize());
        rePage.setCurrPage(exportBatchPOPageView.getCurrPage());

        return rePage;
    }

    /**
     * Pages the file detail rows by tabuuid descending. batchuuid is tested with isNotBlank, so a
     * whitespace-only value is ignored, while status uses isNotEmpty, so " " would still be
     * matched literally.
     */
    public PageView queryFileDetailPageView(PageView<ExportBatchFileDetailPO> exportBatchFileDetailPOPageView) throws Exception {

        //按tabuuid倒序
        Sort sort = Sort.by(Sort.Direction.DESC, "tabuuid");
        Pageable pageable = PageRequest.of(exportBatchFileDetailPOPageView.getCurrPage() - 1,
                exportBatchFileDetailPOPageView.getPageSize(), sort);


        Page pa = exportBatchFileDetailRepository.findAll((Specification & Serializable) (root, query, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            if (StringUtils.isNotBlank(exportBatchFileDetailPOPageView.getModel().getBatchuuid())) {//导出批次
                predicates.add(cb.equal(root.get("batchuuid").as(String.class), exportBatchFileDetailPOPageView.getModel().getBatchuuid()));
            }
            if (StringUtils.isNotEmpty(exportBatchFileDetailPOPageView.getModel().getStatus())) {//状态
                predicates.add(cb.equal(root.get("status").as(String.class), exportBatchFileDetailPOPageView.getModel().getStatus()));
            }

            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        }, pageable);

        PageView rePage = new PageView();
        rePage.setTotalNum(pa.getTotalElements());
        rePage.setTotalPage(pa.getTotalPages());

        List<ExportBatchPO> list = null;
        list = pa.getContent();
        rePage.setItems(list);
        rePage.setPageSize(exportBatchFileDetailPOPageView.getPageSize());
        rePage.setCurrPage(exportBatchFileDetailPOPageView.getCurrPage());

        return rePage;
    }

    /**
     * Removes only the batch row by primary key; data detail and file detail rows and files on
     * disk are left in place, unlike deleteExportFileBatch.
     */
    public void deleteExportBatch(String tabuuid){

        exportBatchRepository.deleteById(tabuuid);
    }

    /**
     * 往导出批次表中插入记录
     *
     * @param data         导出的数据行
     * @param hssfWorkbook 生成文件的excel对象
     * @param type         导出类型：档案数据dataArchive、件卷影像bookArchive
     */
    public synchronized void addExportFileBatch(List<HashMap> data, HSSFWorkbook hssfWorkbook, String type) throws Exception {



        // A null or empty data list makes the call do nothing. The method is synchronized, so
        // within this service instance two callers cannot compute the same next sequence number at
        // once.
        if(data != null && data.size() > 0){
            //一、往导出批次表中插入记录
            ExportBatchPO exportBatchPO = new ExportBatchPO();
            // This UUID is the key that every data detail and file detail row of the batch stores
            // as batchuuid.
            String batchUUID = Convert.getUUID();
            exportBatchPO.setTabuuid(batchUUID);

            Calendar calendar = Calendar.getInstance();
            String username = UserTools.getUser().getUsername();
            String datayear = String.valueOf(calendar.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, hence the +1; month index 2 becomes "03", appended to
            // the four-digit year to form datamonth.
            String datamonth =  datayear + String.format("%02d",calendar.get(Calendar.MONTH) + 1);

            List<ExportBatchPO> myBatchs = exportBatchRepository.findByCreatebyAndDatayearAndDatamonth(username, datayear, datamonth);
            String codePrefix = username + datamonth;
            // Finds the highest numeric suffix among the caller's codes this month. With prefix P,
            // codes P001 and P007 give 7 and the new code is P008; P00A is skipped as non-numeric;
            // no prior batches give P001. A numeric suffix too large for an int makes parseInt
            // throw NumberFormatException.
            int maxNum = 0;
            if(myBatchs != null && myBatchs.size() > 0){
                for(ExportBatchPO myBatch : myBatchs){
                    String code = myBatch.getTaskcode();
                    if(code != null && code.startsWith(codePrefix) && code.length() > codePrefix.length()
                            && StringUtils.isNumeric(code.substring(codePrefix.length()))){
                        maxNum = Math.max(maxNum, Integer.parseInt(code.substring(codePrefix.length())));
                    }
                }
            }
            // %03d pads to at least three digits; after 999 the suffix grows to 1000 and is still
            // parsed as numeric on the next call.
            String selNum = String.format("%03d",maxNum+1);
            //批号规则：登录账户+年月+三位序号
            String batchCode = codePrefix + selNum;
            exportBatchPO.setTaskcode(batchCode);
            exportBatchPO.setIssplit("0");
            // type is dereferenced here, so a null type throws NullPointerException; any value
            // other than the two known ones leaves exporttype unset.
            if(type.equals("dataArchive")){
                //0—数据+离线影像
                exportBatchPO.setExporttype("0");
            }else if(type.equals("bookArchive")){
                //1-卷内附件
                exportBatchPO.setExporttype("1");
            }
            exportBatchPO.setDatayear(datayear);
            exportBatchPO.setDatamonth(datamonth);
            //0-已提交，1-处理中，2-已完成，3-已拆分，4-拆分中，5-对账完毕，6-失败
            exportBatchPO.setStatus("0");
            exportBatchPO.setCreatetime(new Date());
            exportBatchPO.setCreateby(username);
            exportBatchRepository.save(exportBatchPO);

            //二、往导出批次详细表中插入记录
            ExportBatchDataDetailPO exportBatchDataDetailPO = null;
            // One data detail row per input map. The source keys differ by type, and for
            // bookArchive no datayear or datamonth is copied.
            for(HashMap map : data){
                exportBatchDataDetailPO = new ExportBatchDataDetailPO();

                exportBatchDataDetailPO.setBatchuuid(batchUUID);
                exportBatchDataDetailPO.setArchivecode(Convert.toReadStr(map.get("ARCHIVE_CODE")));
                if(type.equals("dataArchive")){
                    exportBatchDataDetailPO.setFormtypeuuid(Convert.toReadStr(map.get("FORMTYPEUUID")));
                    exportBatchDataDetailPO.setBranchcode(Convert.toReadStr(map.get("BRANCHCODE")));
                    exportBatchDataDetailPO.setBarcode(Convert.toReadStr(map.get("BARCODE")));
                    exportBatchDataDetailPO.setDatayear(Convert.toReadStr(map.get("DATAYEAR")));
                    exportBatchDataDetailPO.setDatamonth(Convert.toReadStr(map.get("DATAMONTH")));
                }else if(type.equals("bookArchive")){
                    exportBatchDataDetailPO.setFormtypeuuid(Convert.toReadStr(map.get("FORM_UUID")));
                    exportBatchDataDetailPO.setBranchcode(Convert.toReadStr(map.get("COMPANY_CODE")));
                    exportBatchDataDetailPO.setBarcode(Convert.toReadStr(map.get("BOOK_CODE")));
                }
                exportBatchDataDetailRepository.save(exportBatchDataDetailPO);
            }

            //三、往导出批次附件详细表中插入记录
            //0、生成excel文件所在的临时文件夹
            String tempSavaPath = configUtils.getConfig("EXPORT_EXCEL_FILE_PACKGE_PATH");
            // The configured base path is concatenated directly with the task code, so it must end
            // with a path separator for the batch folder to land inside it.
            String batchPath = tempSavaPath + exportBatchPO.getTaskcode() + "/";
            File batchFile = new File(batchPath);
            if(!batchFile.exists()){
                batchFile.mkdirs();
            }

            //1、生成excel文件
            String fileName = null;
            if(type.equals("dataArchive")){
                fileName = "文件目录.xls";
                batchFile = new File(batchPath + "/" + fileName);
            }else if(type.equals("bookArchive")){
                fileName = "案卷目录.xls";
                batchFile = new File(batchPath + "/" + fileName);
            }

            // 实例化FileOutputStream，参数是上面定义的excel文件batchFile
            OutputStream outputStream = new FileOutputStream(batchFile);
            // 将上面创建的HSSFWorkbook 对象输出到outputStream
            hssfWorkbook.write(outputStream);
            outputStream.flush();
            // The stream is closed only on this line, which is reached only if write and flush
            // succeed.
            outputStream.close();

            //1.1、读取生成的excel文件得到byte[]
            byte[] fileBytes = FileUtil.getBytes(batchFile.getAbsolutePath());

            /** 计算MD5值 **/
            String fileMD5 = MD5Util.getFileMD5String(fileBytes);

            // If this lookup reports failure, nothing after it runs: no file detail row is saved,
            // the temporary Excel file stays on disk and the batch keeps status "0".
            BizOutput fileServerBiz = authClient.findFileServerByUUID(configUtils.getConfig("PDF_SAVE_HTTP"));

            if(fileServerBiz.isStatus()){
                BaseFileserverVO baseFileserverVO = (BaseFileserverVO) MapperUtil.map(fileServerBiz.getData(), BaseFileserverVO.class);

                // The random UUID names the file on the file server, separate from the display
                // name kept in filename.
                String fileUid = UUID.randomUUID().toString();
                //存放路径生成逻辑：
                //基准路径-基础配置的EXPORT_EXCEL_FILE_PACKGE_PATH的值 + batchPO.taskcode + 文件名
                //原始路径：/exportExcelAndFile/uuid.后缀
                ExportBatchFileDetailPO exportBatchFileDetailPO = new ExportBatchFileDetailPO();
                exportBatchFileDetailPO.setBatchuuid(batchUUID);
                // savepath records the local temporary path of the Excel file, while
                // originalsavepath is the location under the file server's local path used for the
                // upload.
                exportBatchFileDetailPO.setSavepath(configUtils.getConfig("EXPORT_EXCEL_FILE_PACKGE_PATH") + exportBatchPO.getTaskcode() + "/" + fileName);
                exportBatchFileDetailPO.setFilename(fileName);
                exportBatchFileDetailPO.setOriginalfilename(fileUid + ".xls");
                exportBatchFileDetailPO.setOriginalsavepath("/exportExcelAndFile/" + fileUid + ".xls");
                exportBatchFileDetailPO.setIsencryp("0");
                //fileserveruuid 指向上传的文件服务器
                exportBatchFileDetailPO.setFileserveruuid(baseFileserverVO.getTabuuid());
                //1.2、上传文件
                UploadModel uploadModel = UpAndDownFile.httpPostUploadNew(baseFileserverVO.getServiceaddress() + "/filecenter/uploadFile",
                        baseFileserverVO.getLocalpath() + exportBatchFileDetailPO.getOriginalsavepath(),
                        baseFileserverVO.getSavetype(), fileBytes, fileMD5);

                // On success the temporary file is deleted and success is logged only if it is
                // really gone. On failure the file stays and both the batch row and this file
                // detail row are marked "6" with an error message.
                if (uploadModel.isStatus()) {
                    //文件上传成功后删除临时excel文件，并判断是否删除成功。
                    batchFile.delete();
                    if(!batchFile.exists()){
                        logger.info("导出附件及excel删除临时excel文件成功");
                    }
                } else {
                    logger.error("上传导出附件及excel的excel失败!");

                    //上传失败后，主表批次表状态为失败6
                    exportBatchPO.setStatus("6");
                    exportBatchRepository.save(exportBatchPO);

                    exportBatchFileDetailPO.setStatus("6");
                    exportBatchFileDetailPO.setErrormsg("上传导出附件及excel的excel失败!");
                }


                // The file detail row is saved after either upload outcome, so a failed upload
                // still leaves a row recording the error.
                exportBatchFileDetailRepository.save(exportBatchFileDetailPO);

            }
        }
    }

    /**
     * Looks up the batch, resolves its file server, builds a download URL with
     * ImageReviewService.getImageReviewUrlNew and streams the remote file into the batch's
     * savepath, returning that File in data. Status is set true even when the batch or file server
     * is not found, leaving data unset, so callers must check data.
     */
    public BizOutput downExportFileBatch(ExportBatchDTO exportBatchDTO) throws Exception {
        BizOutput biz = new BizOutput();
        Optional<ExportBatchPO> exportBatchPOOptional = exportBatchRepository.findById(exportBatchDTO.getTabuuid());
        if(exportBatchPOOptional.isPresent()){
            ExportBatchPO exportBatchPO = (ExportBatchPO) MapperUtil.map(exportBatchPOOptional.get(), ExportBatchPO.class);
            BizOutput fileServerBiz = authClient.findFileServerByUUID(exportBatchPO.getFileserveruuid());

            if(fileServerBiz.isStatus()){
                BaseFileserverVO baseFileserverVO = (BaseFileserverVO) MapperUtil.map(fileServerBiz.getData(), BaseFileserverVO.class);
                String downloadUrl = ImageReviewService.getImageReviewUrlNew(baseFileserverVO, exportBatchPO.getSavepath(), exportBatchPO.getIsencryp(), exportBatchPO.getFilename());
                logger.info("下载导出附件及EXCEL文件URL：" + downloadUrl);
                URL url = new URL(downloadUrl);
                //打开连接
                URLConnection conn = url.openConnection();
                //返回一个输入流
                InputStream inputStream = conn.getInputStream();

                // Parent folders are created first because FileOutputStream cannot create missing
                // directories; an existing file at this path is overwritten.
                File dataFile = new File(exportBatchPO.getSavepath());
                if(!dataFile.getParentFile().exists()){
                    dataFile.getParentFile().mkdirs();
                }

                //传入文件路径，即可获取输出流
                OutputStream out = new FileOutputStream(dataFile);
                // 缓冲区
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies in 1024-byte chunks until read returns -1 at end of stream; a short last
                // chunk is written using its actual length len.
                while ((len = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
                inputStream.close();

                // Only the path is returned; the caller opens and streams the downloaded file.
                File zipFile = new File(exportBatchPO.getSavepath());
                //获取到File文件后，直接返回，由下载的地方进行输出流操作
                biz.setData(zipFile);
            }

        }
        biz.setStatus(true);
        return biz;
    }

    /**
     * 删除导出批次：删除本地打包好的文件，以及批次表、批次数据详细表、批次附件详细表中的记录
     */
    public BizOutput deleteExportFileBatch(ExportBatchDTO exportBatchDTO) throws Exception{
        // A batch id that does not exist returns status true without doing anything. Otherwise the
        // batch must be in state "2" and its file must exist, or a RuntimeException is thrown
        // before anything is removed.
        BizOutput biz = new BizOutput();
        Optional<ExportBatchPO> exportBatchPOOptional = exportBatchRepository.findById(exportBatchDTO.getTabuuid());
        if(exportBatchPOOptional.isPresent()){
            ExportBatchPO exportBatchPO = (ExportBatchPO) MapperUtil.map(exportBatchPOOptional.get(), ExportBatchPO.class);
            if(!exportBatchPO.getStatus().equals("2")){
                throw new RuntimeException("只有打包完成的批次才可删除");
            }
            //打包好的zip文件必须存在
            File zipFile = new File(exportBatchPO.getSavepath());
            if(!zipFile.exists()){
                throw new RuntimeException("文件不存在");
            }

            //删除 文件夹及文件夹下所有文件
            FileUtil.deleteFileAndDir(exportBatchPO.getSavepath());

            //判断是否删除成功
            if(zipFile.exists()){
                throw new RuntimeException("删除失败");
            }

            //删除批次表、批次数据详细表、批次附件详细表
            exportBatchRepository.deleteById(exportBatchPO.getTabuuid());
            // The batch row and both detail tables are cleared by the batch UUID, after the files
            // are gone.
            exportBatchDataDetailRepository.deleteByBatchuuid(exportBatchPO.getTabuuid());
            exportBatchFileDetailRepository.deleteByBatchuuid(exportBatchPO.getTabuuid());

        }
        biz.setStatus(true);
        return biz;
    }

    /**
     * Resets a failed batch so it can be processed again. Only state "6" is accepted and the
     * savepath must exist, otherwise a RuntimeException is thrown before any change; a missing
     * batch returns status true without doing anything.
     */
    public BizOutput updateReExportFileBatch(ExportBatchDTO exportBatchDTO) throws Exception{

        BizOutput biz = new BizOutput();
        Optional<ExportBatchPO> exportBatchPOOptional = exportBatchRepository.findById(exportBatchDTO.getTabuuid());
        if(exportBatchPOOptional.isPresent()){
            ExportBatchPO exportBatchPO = (ExportBatchPO) MapperUtil.map(exportBatchPOOptional.get(), ExportBatchPO.class);
            if(!exportBatchPO.getStatus().equals("6")){
                throw new RuntimeException("只有打包后失败的批次允许重导!");
            }
            //打包好的zip文件必须存在
            File zipFile = new File(exportBatchPO.getSavepath());
            if(!zipFile.exists()){
                throw new RuntimeException("文件不存在");
            }

            //删除 文件夹及文件夹下所有文件
            FileUtil.deleteFileAndDir(exportBatchPO.getSavepath());

            //批次下文件状态重置为0-原始
            List<ExportBatchFileDetailPO> exportBatchFileDetailPOList = exportBatchFileDetailRepository.findByBatchuuid(exportBatchPO.getTabuuid());
            ExportBatchFileDetailPO exportBatchFileDetailPO = null;
            for(int i=0;i<exportBatchFileDetailPOList.size();i++){
                exportBatchFileDetailPO = exportBatchFileDetailPOList.get(i);
                exportBatchFileDetailPO.setStatus("0");
                exportBatchFileDetailPOList.set(i,exportBatchFileDetailPO);
            }
            exportBatchFileDetailRepository.saveAll(exportBatchFileDetailPOList);

            //文件都重置为原始后，批次状态重置为提交
            exportBatchPO.setStatus("0");
            // The batch status is reset to "0" only after its file details, so it is saved last.
            exportBatchRepository.save(exportBatchPO);
        }

        biz.setStatus(true);
        return biz;
    }

}
