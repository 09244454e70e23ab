/*
 * Exposes HTTP endpoints for export batches: paged listing of batches and of their file details,
 * download of a batch file with byte-range support, deletion, and re-export. Every endpoint
 * delegates to ExportBatchService. The JSON endpoints return a BizOutput; on any exception they
 * log it and return status false with error code FORM_SYS001. The download endpoint returns
 * nothing and writes the file bytes and the HTTP status straight to the servlet response.
 */
package com.nornenix.wfw.frame.api;

import com.nornenix.wfw.frame.dto.ExportBatchDTO;
import com.nornenix.wfw.frame.po.ExportBatchFileDetailPO;
import com.nornenix.wfw.frame.po.ExportBatchPO;
import com.nornenix.wfw.frame.service.ExportBatchService;
import com.nornenix.wfw.frame.siitannotation.operlog.SiitOperLog;
import com.nornenix.wfw.frame.siitannotation.synfile.ExportExcel;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.PageView;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/siitcams/exportBatch")
@Api(tags = "EXCEL及文件导出API")
public class ExportBatchApi {
	
	private static final Logger logger = LoggerFactory.getLogger(ExportBatchApi.class);
	@Autowired
	private ExportBatchService exportBatchService;
	
	@ExportExcel
	@SiitOperLog(operType = "EXCEL及文件导出",operDesc = "分页查询所有批次信息",operModel = "档案管理")
	@ApiOperation("分页查询所有")
	@RequestMapping(value = "/queryPageView",method = RequestMethod.POST)
	public BizOutput queryPageView(@RequestBody PageView<ExportBatchPO> page) {
		// Created before the try so the catch block always has an object on which to record the
		// failure.
		BizOutput biz = new BizOutput();	
		try {
			// The service returns the filled page; it is placed unchanged into the data of the
			// output.
			PageView pa = exportBatchService.queryPageView(page);
			biz.setStatus(true);
			biz.setData(pa);
		} catch (Exception e) {
			logger.error("ExportBatchApi => queryPageView error:", e);
			biz.setStatus(false);
			biz.setErrorCode("FORM_SYS001");
		}
		return biz;
	}
	
	@ExportExcel
	@SiitOperLog(operType = "EXCEL及文件导出",operDesc = "查询导出的批次附件明细",operModel = "档案管理")
	@ApiOperation("分页查询所有")
	@RequestMapping(value = "/queryFileDetailPageView",method = RequestMethod.POST)
	public BizOutput queryFileDetailPageView(@RequestBody PageView<ExportBatchFileDetailPO> page) {
		BizOutput biz = new BizOutput();	
		try {
			PageView pa = exportBatchService.queryFileDetailPageView(page);
			biz.setStatus(true);
			biz.setData(pa);
		} catch (Exception e) {
			logger.error("ExportBatchApi => queryFileDetailPageView error:", e);
			biz.setStatus(false);
			biz.setErrorCode("FORM_SYS001");
		}
		return biz;
	}
	
	@SiitOperLog(operType = "EXCEL及文件导出",operDesc = "下载excel及附件批次",operModel = "档案管理")
	@ApiOperation("下载excel及附件批次")
	@RequestMapping(value = "/downExportFileBatch",method = RequestMethod.POST)	
	public void downExportFileBatch(
	        @RequestHeader(value = "Range", required = false) String rangeHeader, 
	        @RequestBody ExportBatchDTO exportBatchDTO, 
	        HttpServletResponse response) {
	    BizOutput biz = new BizOutput();
	    try {
	        // The service result replaces the local BizOutput; when its status is true, its data
	        // is expected to hold the File to stream.
	        biz = exportBatchService.downExportFileBatch(exportBatchDTO);
	        if (biz.isStatus()) {
	            File file = (File) biz.getData();
	            long fileLength = file.length();
	            long rangeStart = 0;
	            // The default range is the whole file; for an empty file rangeEnd is -1, so
	            // contentLength becomes 0.
	            long rangeEnd = fileLength - 1;

	            // 解析Range头信息
	            if (rangeHeader != null && rangeHeader.startsWith("bytes=")) {
	                // For example, "bytes=100-199" splits into ["100","199"], while "bytes=100-"
	                // splits into just ["100"] because split drops trailing empty strings, so
	                // rangeEnd stays at the last byte.
	                String[] ranges = rangeHeader.substring(6).split("-");
	                // A suffix form such as "bytes=-500" yields an empty first element, and a
	                // multi-range such as "0-1,5-6" yields "1,5"; both fail parseLong and end in
	                // 416.
	                try {
	                    rangeStart = Long.parseLong(ranges[0]);
	                    if (ranges.length > 1) {
	                        rangeEnd = Long.parseLong(ranges[1]);
	                    }
	                } catch (NumberFormatException e) {
						response.setStatus(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
	                    return;
	                }
	                // With fileLength 1000, "bytes=200-999" passes, while "bytes=200-1000" or
	                // "bytes=500-100" is rejected with 416.
	                if (rangeStart > rangeEnd || rangeEnd >= fileLength) {
						response.setStatus(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE); // 返回416表示请求的Range无法满足
	                    return;
	                }
	            }

	            // Inclusive bounds: for the range 200 to 999 this gives 800 bytes.
	            long contentLength = rangeEnd - rangeStart + 1;

	            // 设置响应头
	            response.setHeader("Access-Control-Allow-Origin", "*");
	            response.setHeader("Origin", "*");
	            response.setHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE, PUT");
	            response.setHeader("Access-Control-Max-Age", "86400");
	            response.setHeader("Access-Control-Allow-Headers", "No-Cache,X-Requested-With,If-Modified-Since,Pragma,Last-Modified,Cache-Control,Expires,Content-Type,Authorization,Access-Control-Allow-Origin,Language,Content-Range");
	            response.setHeader("Access-Control-Allow-Credentials", "true");
	            response.setHeader("Access-Control-Expose-Headers", "Content-Range,File-Name");
	            response.setHeader("XDomainRequestAllowed", "1");
	            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(file.getName(), "UTF-8"));
	            response.setHeader("File-Name", URLEncoder.encode(file.getName(), "UTF-8")); // 设置文件名称
	            response.setHeader("Connection", "keep-alive");//Keep-Alive
	            response.setContentType("application/octet-stream");
	            response.setHeader("Accept-Ranges", "bytes"); // 告诉浏览器支持范围请求
	            // Any Range header gives 206, even one without the "bytes=" prefix; in that case
	            // the range stays the full file.
	            if (rangeHeader != null) {
					response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT); // 状态码206表示Partial Content
	                response.setHeader("Content-Range", "bytes " + rangeStart + "-" + rangeEnd + "/" + fileLength);
	            } else {
					response.setStatus(HttpServletResponse.SC_OK);
	            }
	            // Must equal the number of bytes the copy loop writes, which is capped at
	            // contentLength.
	            response.setHeader("Content-Length", String.valueOf(contentLength));

	            // try-with-resources closes both the file and the response stream, even when the
	            // copy fails.
	            try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
	                 OutputStream outputStream = response.getOutputStream()) {
	                randomAccessFile.seek(rangeStart);

	                byte[] buffer = new byte[1024 * 1024]; // 1MB buffer
	                int bytesRead;
	                long bytesToRead = contentLength;
	                // Math.min stops each read at the bytes still owed, so nothing past rangeEnd
	                // is sent; the int cast is safe because the value never exceeds the 1 MB
	                // buffer. The loop also ends early at end of file.
	                while (bytesToRead > 0 && (bytesRead = randomAccessFile.read(buffer, 0, (int) Math.min(buffer.length, bytesToRead))) != -1) {
	                    outputStream.write(buffer, 0, bytesRead);
	                    bytesToRead -= bytesRead;
	                }
	                outputStream.flush();
	            }
	        } else {
				// The service reported failure, so the client receives only a 500 status with no
				// body.
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	        }
	    } catch (Exception e) {
	        logger.error("ExportBatchApi => downExportFileBatch error:", e);
	        biz.setStatus(false);
	        biz.setErrorCode("FORM_SYS001");
	        // Once bytes have been flushed, the status and headers can no longer change; only an
	        // uncommitted response can be reset and turned into a 500.
	        if (!response.isCommitted()) {
	            response.reset();
	            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	        }
	    }
	}
	@SiitOperLog(operType = "EXCEL及文件导出",operDesc = "删除excel及附件批次",operModel = "档案管理")
	@ApiOperation("删除excel及附件批次")
	@RequestMapping(value = "/deleteExportFileBatch",method = RequestMethod.POST)	
	public BizOutput deleteExportFileBatch(@RequestBody ExportBatchDTO exportBatchDTO) {
		BizOutput biz = new BizOutput();	
		try {
			// The service builds the whole BizOutput, including its status and any error details.
			biz = exportBatchService.deleteExportFileBatch(exportBatchDTO);
		} catch (Exception e) {
			logger.error("ExportBatchApi => deleteExportFileBatch error:", e);
			biz.setStatus(false);
			biz.setErrorCode("FORM_SYS001");
		}
		return biz;
	}
	
	@SiitOperLog(operType = "EXCEL及文件导出",operDesc = "excel批次重导",operModel = "档案管理")
	@ApiOperation("excel批次重导")
	@RequestMapping(value = "/reExportFileBatch",method = RequestMethod.POST)	
	public BizOutput updateReExportFileBatch(@RequestBody ExportBatchDTO exportBatchDTO) {
		BizOutput biz = new BizOutput();	
		try {
			// Served at the path reExportFileBatch, although the method is named
			// updateReExportFileBatch; the result comes straight from the service.
			biz = exportBatchService.updateReExportFileBatch(exportBatchDTO);
		} catch (Exception e) {
			logger.error("ExportBatchApi => updateReExportFileBatch error:", e);
			biz.setStatus(false);
			biz.setErrorCode("FORM_SYS001");
		}
		return biz;
	}
	

}
