/*
 * Downloads a file from a URL on the executor named serviceHandleExecutor and returns a Future
 * whose BizOutput holds either the file name with its bytes or an error code. When the bean is
 * called through Spring, the caller gets the Future at once and the HTTP GET runs later on a pool
 * thread.
 */
package com.nornenix.wfw.frame.threads.taskimpl;

import com.nornenix.wfw.frame.client.AuthClient;
import com.nornenix.wfw.frame.utils.http.HttpClient;
import com.nornenix.wfw.frame.utils.http.HttpResult;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.DownloadFileVO;

import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Component;

/**  
 * <p>Title: AttachmentUploadServiceTask.java</p>  
 * <p>Description: 附件上传异步执行任务</p>  
 */
@Component
public class AttachmentUploadServiceTask {
    private static final Logger logger = LoggerFactory.getLogger(AttachmentUploadServiceTask.class);

    @Autowired
    private AuthClient authClient;
    /**
     * 根据url获取文件、并封装为byte[]
     *
     * @param name
     * @param url
     * @return
     * @throws Exception
     */
    @Async("serviceHandleExecutor")
    public Future<BizOutput> asyncHttpGetFile(String name, String url) throws Exception {
        // The same BizOutput is returned on both paths: its data is null on failure and a
        // DownloadFileVO on success.
        BizOutput bizout = new BizOutput();
        // This start time feeds the elapsed milliseconds that are logged after a successful
        // download.
        long time = System.currentTimeMillis();
        logger.debug("##开始下载文件, name:" + name + " url:" + url);
        HttpResult httpResult = HttpClient.httpGet(url, null);
        // Only status 200 counts as success, so redirects and 204 are failures; the body is
        // decoded as UTF-8 only for the log.
        if (httpResult.getStatusCode() != 200) {
            logger.error(String.format("##附件下载，文件服务器返回: %s ,下载地址: %s", new String(httpResult.getContent(), "UTF-8"), url));
            bizout.setData(null);
            bizout.setErrorCode("FRAME_FILEUPLOAD_DOWNLOADERROR", name);
            // A failure comes back inside a completed Future instead of being thrown, so callers
            // must check the error code.
            return new AsyncResult(bizout);
        }
        logger.debug("##下载完成, name:" + name + ", 耗时:" + (System.currentTimeMillis() - time) + "ms");
        bizout.setData(new DownloadFileVO(name, httpResult.getContent()));
        return new AsyncResult(bizout);
    }

}
