/*
 * Wraps every method annotated with ExportExcel and turns a list query into an Excel download when
 * its first argument, a PageView or its JSONObject form, carries an excelExportProp column list.
 * resetExportExcelRequestArgs reads that argument and, for exports, rewrites it to page 1 with
 * 50000 rows. It passes flags and the rewritten arguments back in a map. around then runs the
 * target only when the caller sent no items. returnExportExcel builds an HSSF workbook from the
 * column list and rows, and either hands it to ExportBatchService or writes it into the servlet
 * response.
 */
package com.nornenix.wfw.frame.interceptor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.nornenix.wfw.frame.service.ExportBatchService;
import com.nornenix.wfw.frame.siitannotation.synfile.ExportExcel;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.ExcelUtils;
import com.nornenix.wfw.frame.viewvo.BizOutput;
import com.nornenix.wfw.frame.viewvo.PageView;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
@Aspect
public class ExportExcelInterceptor implements HandlerInterceptor {

    private static final Logger logger = LoggerFactory.getLogger(ExportExcelInterceptor.class);

    @Autowired
    ExportBatchService exportFileBatchService;

    @Pointcut("@annotation(com.nornenix.wfw.frame.siitannotation.synfile.ExportExcel)")
    private void exportExcelPointcut() {
    }

    @Around("exportExcelPointcut() && @annotation(exportExcel)")
    public Object around(ProceedingJoinPoint joinPoint, ExportExcel exportExcel) throws Throwable {
        Object result = null;
        // Request and response come from the thread-bound RequestContextHolder, so this advice
        // only works on a thread serving a servlet request; elsewhere getRequestAttributes returns
        // null and the cast chain fails.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        HttpServletResponse response = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getResponse();
        Object[] arguments = null;
        try {

            //重置request参数
            Map<String, Object> args = this.resetExportExcelRequestArgs(joinPoint);
            // These may differ from the original call: for exports arguments[0] has been replaced
            // by the page-1, 50000-row PageView.
            arguments = (Object[]) args.get("arguments");

            String isExcelExport = args.get("isExcelExport").toString();
            if (isExcelExport.equals("1")) {
                String isTableData = args.get("isTableData").toString();

                //后台没有数据，再执行方法内查询
                if (isTableData.equals("0")) {
                    // Proceeds with the rewritten arguments so the target queries the enlarged
                    // page instead of the caller's current page.
                    result = joinPoint.proceed(arguments);
                }

                //生成导出excel流
                this.returnExportExcel(arguments, result, request, response);

            } else if (isExcelExport.equals("0")) {
                // No export was requested, so the target runs normally and its return value passes
                // straight back.
                result = joinPoint.proceed();
            }

        } catch (Exception e) {
            logger.error("ExcelInterceptor error:", e);
            // Rethrown after logging so the caller still sees the original failure.
            throw e;
        }
        // For an export with caller-supplied items this returns null, and the file has already
        // been written to the response or queued.
        return result;
    }


    /**
     * Returns a map with "isExcelExport" ("0" or "1"), "isTableData" (set only for exports) and
     * "arguments". Requires arguments[0] to be a non-null PageView or JSONObject; any other type
     * fails the cast.
     */
    private Map<String, Object> resetExportExcelRequestArgs(JoinPoint joinPoint) {
        Map<String, Object> args = new HashMap<>();
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        Method method = signature.getMethod();

        //请求类路径
        String packages = joinPoint.getTarget().getClass().getName();
        //请求方法
        String methodName = signature.getName();

        ExportExcel exportExcel = method.getAnnotation(ExportExcel.class);
        Object[] arguments = joinPoint.getArgs();

        PageView pageView = null;
        if (arguments[0] instanceof JSONObject) {
            JSONObject json = (JSONObject) arguments[0];
            // Round-trips the JSON through text so its fields bind onto a typed PageView.
            pageView = JSONObject.parseObject(JSON.toJSONString(json)).toJavaObject(PageView.class);
        } else {
            pageView = (PageView) arguments[0];
        }

        args.put("isExcelExport", "0");
        // Export mode depends only on a non-empty excelExportProp; the annotation's own values are
        // not read here.
        if (!Convert.isNullOrEmpty(pageView.getExcelExportProp())) {
            args.put("isExcelExport", "1");
            args.put("isTableData", "0");

            //判断前台是否传有表格数据
            if (!Convert.isNullOrEmpty(pageView.getItems()) && pageView.getItems().size() > 0) {
                args.put("isTableData", "1");
            }

            //重置分页参数，便于后台重新查询数据
            pageView.setCurrPage(1);
            // Asks the target for at most 50000 rows on the first page, so a query matching 60000
            // rows would export only the first 50000 if the target honours the page size.
            pageView.setPageSize(50000);

            if (arguments[0] instanceof JSONObject) {
                // Converted back to JSON so a target whose parameter is a JSONObject still
                // receives that type.
                arguments[0] = JSONObject.parse(JSON.toJSONString(pageView));
            } else {
                arguments[0] = pageView;
            }

        }

        args.put("arguments", arguments);

        return args;
    }


    private void returnExportExcel(Object[] arguments, Object result, HttpServletRequest request, HttpServletResponse response) throws Exception {
        PageView argPageView = null;
        if (arguments[0] instanceof JSONObject) {
            JSONObject json = (JSONObject) arguments[0];
            argPageView = JSONObject.parseObject(JSON.toJSONString(json)).toJavaObject(PageView.class);
        } else {
            argPageView = (PageView) arguments[0];
        }

        // Each column entry needs a columnComment, used as the header, and a columnName, either a
        // plain field name or an object whose datacol holds it.
        JSONArray columnArray = JSONArray.parseArray(argPageView.getExcelExportProp());

        List<HashMap> data = null;

        //前台有表格数据，直接从前台获取
        if (!Convert.isNullOrEmpty(argPageView.getItems()) && argPageView.getItems().size() > 0) {
            data = argPageView.getItems();
        } else {
            //数据需要后台查询并放置公用结果中（对于某些模块有查询特殊性，如果全部需要前台传过来，对于前台不友善）
            BizOutput bizOutput = (BizOutput) result;
            // Assumes the target returned a BizOutput whose data is a PageView; any other result
            // fails the cast.
            PageView pageView = (PageView) bizOutput.getData();
            data = pageView.getItems();
        }

        Map<String, Integer> columnMap = new TreeMap<>();
        List<String> titleColumn = new ArrayList();

        Map<String, Object> columnInfoMap = new TreeMap<>();

        JSONObject columnJsonObject = null;
        String columnName = null;

        //设置Excel表格标题
        for (int idx = 0; idx < columnArray.size(); idx++) {
            columnJsonObject = JSONObject.parseObject(JSON.toJSONString(columnArray.get(idx)));
            // Header titles follow the order of the column array.
            titleColumn.add(columnJsonObject.get("columnComment").toString());
        }

        List<Map<String, Object>> listResult = new ArrayList<Map<String, Object>>(); // Map类型
        JSONObject vo = null;
        Map<String, Object> hashMap = null;
        if (!data.isEmpty()) {
            for (Object object : data) {
                // Each row is serialised and reparsed so beans and maps read alike and dates
                // become text such as 2020-01-31 08:05:00.
                vo = JSONObject.parseObject(JSON.toJSONStringWithDateFormat(object, "yyyy-MM-dd HH:mm:ss", SerializerFeature.WriteDateUseDateFormat));
                // Row cells are keyed by column title. For a column
                // {"columnName":{"datacol":"userName"},"columnComment":"Name"} and a row
                // {"userName":"Li"}, this yields {"Name":"Li"}.
                hashMap = new TreeMap<>();

                // 按照传入的Excel标题循环
                for (int k = 0; k < columnArray.size(); k++) {
                    columnJsonObject = JSONObject.parseObject(JSON.toJSONString(columnArray.get(k)));
                    if (columnJsonObject.get("columnName") instanceof JSONObject) {
                        columnName = Convert.toReadStr(((JSONObject) columnJsonObject.get("columnName")).get("datacol"));
                    } else {
                        columnName = Convert.toReadStr(columnJsonObject.get("columnName"));
                    }

                    // Only fields present in the row are copied, so a missing field leaves no cell
                    // entry; two columns with the same title keep only the later value.
                    for (String key : vo.keySet()) {
                        if (key.equals(columnName)) {
                            hashMap.put(Convert.toReadStr(columnJsonObject.get("columnComment")), Convert.toReadStr(vo.get(columnName)));
                        }
                    }

                }
                listResult.add(hashMap);
            }
        }

        ExcelUtils excelUtils = new ExcelUtils();

        // 回傳 HSSFWorkbook
        HSSFWorkbook hssfWorkbook = ExcelUtils.getHSSFWorkbookByList(listResult, titleColumn);

        boolean flag = false;
        // Only isFileExport "1" with a non-empty fileExportType queues the workbook with the batch
        // service and writes no file to the response; every other combination streams it.
        if (Convert.isNullOrEmpty(argPageView.getFileExportType()) || Convert.isNullOrEmpty(argPageView.getIsFileExport())) {
            flag = true;
        } else if (argPageView.getIsFileExport().equals("1")) {
            exportFileBatchService.addExportFileBatch(data, hssfWorkbook, argPageView.getFileExportType());
        } else {
            flag = true;
        }

        if (flag) {
            //生成导出excel流
            String allowOrigin = response.getHeader("Access-Control-Allow-Origin");
            response.reset();
            response.setContentType("application/vnd.ms-excel;is-export-excel=true;charset=utf-8");
            response.setHeader("Content-disposition", "attachment;filename=excelData.xls");

            if (allowOrigin != null) {
                response.setHeader("Access-Control-Allow-Origin", allowOrigin);
                response.setHeader("Access-Control-Allow-Credentials", "true");
            }
            response.setHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE");
            response.setHeader("Access-Control-Max-Age", "3600");
            response.setHeader("Access-Control-Allow-Headers", "x-requested-with");

            // Closing the stream sends the workbook bytes as the response body, so nothing else
            // can be written to this response after it.
            OutputStream outputStream = new BufferedOutputStream(response.getOutputStream());
            hssfWorkbook.write(outputStream);
            outputStream.flush();
            outputStream.close();
        }
    }
}
