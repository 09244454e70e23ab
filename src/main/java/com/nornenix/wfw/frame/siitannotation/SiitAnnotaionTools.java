/*
 * Picks the Spring bean that implements a given extension point. It collects every bean carrying
 * that point's annotation and reads the annotation attributes from each bean's runtime class.
 * Every lookup queries the application context again on each call, so nothing is cached. Most
 * methods combine a few selection rules: the highest version among matches wins, an exact match
 * beats a wildcard or default bean, and a null result means nothing qualified. Where a later match
 * overwrites an earlier one, the answer depends on the iteration order of the map the context
 * returns.
 */
package com.nornenix.wfw.frame.siitannotation;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.siitannotation.afterwards.Afterwardsfills;
import com.nornenix.wfw.frame.siitannotation.afterwards.IDataAfterwardsfillsAbstract;
import com.nornenix.wfw.frame.siitannotation.appendimage.AppendImage;
import com.nornenix.wfw.frame.siitannotation.appendimage.IAppendImage;
import com.nornenix.wfw.frame.siitannotation.checks.ISnCode;
import com.nornenix.wfw.frame.siitannotation.checks.SnCode;
import com.nornenix.wfw.frame.siitannotation.converturl.ITransShowURL;
import com.nornenix.wfw.frame.siitannotation.converturl.TransShowURL;
import com.nornenix.wfw.frame.siitannotation.newbill.INewBillServer;
import com.nornenix.wfw.frame.siitannotation.newbill.NewBillAnnotion;
import com.nornenix.wfw.frame.siitannotation.operlog.ISaveOperLog;
import com.nornenix.wfw.frame.siitannotation.operlog.SaveOperLog;
import com.nornenix.wfw.frame.siitannotation.reupload.IUploadServer;
import com.nornenix.wfw.frame.siitannotation.reupload.UploadFilter;
import com.nornenix.wfw.frame.siitannotation.singlesign.ISingleSign;
import com.nornenix.wfw.frame.siitannotation.singlesign.LoginInfo;
import com.nornenix.wfw.frame.siitannotation.synfile.ISynFileServer;
import com.nornenix.wfw.frame.siitannotation.synfile.ISynFileTimerImpl;
import com.nornenix.wfw.frame.siitannotation.synfile.SynFileSave;
import com.nornenix.wfw.frame.utils.Convert;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * 注解工具，通过注解的版本号，找到对应的服务接口实现类
 */
@Component
public class SiitAnnotaionTools extends SiitAnnotaionToolsBase{
    private static final Logger logger = LoggerFactory.getLogger(SiitAnnotaionTools.class);

    /**
     * Every lookup in this class calls getBeansWithAnnotation on this context.
     */
    @Autowired
    private ApplicationContext applicationContext;

    /**
     * 按表单代码找到版本最高的上传实现类
     */
    public IUploadServer findUploadFile(String formcode) throws Exception{
        IUploadServer reresult = null;
        // i starts at -1, so any version of 0 or more beats it, while a negative version is only
        // warned about and never chosen. Because the comparison is strict, the first bean seen
        // keeps a tied version. Example: versions 0 and 2 give the version-2 bean.
        int i = -1;
        // A blank formcode returns null without scanning any beans.
        if(!"".equals(Convert.toReadStr(formcode))){
            Map<String, Object> beansWithAnnotationMap = applicationContext.getBeansWithAnnotation(UploadFilter.class);
            for (String item:beansWithAnnotationMap.keySet()){
                // The cast assumes every UploadFilter bean implements IUploadServer; any other
                // bean would raise ClassCastException here.
                IUploadServer model = (IUploadServer)beansWithAnnotationMap.get(item);
                Annotation[] annotations = model.getClass().getAnnotations();
                for (Annotation annotation:annotations){
                    if (annotation.annotationType() == UploadFilter.class){
                        UploadFilter mm = (UploadFilter)annotation;
                        if (mm.version() < 0){
                            System.out.println("UploadFilter注解的版本设置不能小于0，建议大于1："+model.getClass().getName());
                        }
                        // The request formcode goes through toReadStr, while the annotation's
                        // formcode is compared exactly as written.
                        if (Convert.toReadStr(formcode).equals(mm.formcode())){
                            if (mm.version() > i){
                                reresult = (IUploadServer) model;
                                i = mm.version();
                            }
                        }
                    }
                }
            }
        }
        return reresult;
    }

    /**
     * 新开单  按照版本号找到对应的新单，找不到时用默认实现
     */
    public INewBillServer findNewBill(String formcode){
        INewBillServer result = null;
        INewBillServer deresult = null;
        int i = -1;
        // A blank formcode returns null, so a NEWBILLDEVAULE bean is not used in that case either.
        if(!"".equals(Convert.toReadStr(formcode))){
            Map<String, Object> beansWithAnnotationMap = applicationContext.getBeansWithAnnotation(NewBillAnnotion.class);
            for (String item:beansWithAnnotationMap.keySet()){
                INewBillServer model = (INewBillServer)beansWithAnnotationMap.get(item);
                Annotation[] annotations = model.getClass().getAnnotations();
                for (Annotation annotation:annotations){
                    if (annotation.annotationType() == NewBillAnnotion.class){
                        NewBillAnnotion mm = (NewBillAnnotion)annotation;
                        // Beans with exactly this formcode compete by version. Beans marked
                        // NEWBILLDEVAULE are only a fallback, and when several exist the last one
                        // visited is kept.
                        if (formcode.equals(mm.formcode())){
                            if (mm.version() > i){
                                result = (INewBillServer) model;
                                i = mm.version();
                            }
                        }else if ("NEWBILLDEVAULE".equals(mm.formcode())){
                            deresult = (INewBillServer) model;
                        }
                    }
                }
            }
        }

        if (result != null){
            return result;
        }else if (deresult != null){
            return deresult;
        }
        return null;
    }

    /**
     *
     * @param formcode 表格类型
     * @param barcode 条码
     * @return 新开单实现类，加上条码的规则
     */
    public INewBillServer findNewBillRule(String formcode,String barcode){

        INewBillServer result = null;
        INewBillServer deresult = null;
        int i = -1;
        // The guard tests barcode, not formcode, so a blank barcode returns null even when
        // formcode is given. A null formcode matches no bean, but the fallback can still be
        // returned.
        if(!"".equals(Convert.toReadStr(barcode))){
            Map<String, Object> beansWithAnnotationMap = applicationContext.getBeansWithAnnotation(NewBillAnnotion.class);
            for (String item:beansWithAnnotationMap.keySet()){
                INewBillServer model = (INewBillServer) beansWithAnnotationMap.get(item);
                Annotation[] annotations = model.getClass().getAnnotations();
                for (Annotation annotation:annotations){
                    if (annotation.annotationType() == NewBillAnnotion.class){
                        NewBillAnnotion mm = (NewBillAnnotion)annotation;
                        if (mm.formcode().equals(formcode)){
                            // A blank rule accepts any barcode. Otherwise String.matches must
                            // match the whole barcode: rule "A\\d{3}" accepts "A123" but rejects
                            // "A1234" and "xA123". Beans with and without a rule share the counter
                            // i, so the higher version wins whether or not it has a rule.
                            if (mm.barcoderule() == null || "".equals(mm.barcoderule())){
                                //如果条码规则没有写，则说明没有限制
                                if (mm.version() > i){
                                    result = (INewBillServer) model;
                                    i = mm.version();
                                }
                            }else{
                                if (barcode.matches(mm.barcoderule())){
                                    if (mm.version() > i){
                                        result = (INewBillServer) model;
                                        i = mm.version();
                                    }
                                }
                            }
                        }else if ("NEWBILLDEVAULE".equals(mm.formcode())){
                            deresult = (INewBillServer) model;
                        }
                    }
                }
            }
        }

        if (result != null){
            return result;
        }else if (deresult != null){
            return deresult;
        }
        return null;
    }

    /**
     * 通过注解找到单点登录的实现类 找到版本最高的那个。
    */
    public ISingleSign findSingleLoginInfo(){
        ISingleSign result = null;
        // No filter is applied: the highest version among all LoginInfo beans wins, the first bean
        // seen keeps a tie, and null is returned when there is no such bean.
        int i = -1;
        Map<String, Object> beansWithAnnotationMap = applicationContext.getBeansWithAnnotation(LoginInfo.class);
        for (String item:beansWithAnnotationMap.keySet()){
            ISingleSign model = (ISingleSign)beansWithAnnotationMap.get(item);
            Annotation[] annotations = model.getClass().getAnnotations();
            for (Annotation annotation:annotations){
                if (annotation.annotationType() == LoginInfo.class){
                    LoginInfo mm = (LoginInfo)annotation;
                    if (mm.version() > i){
                        result = (ISingleSign) model;
                        i = mm.version();
                    }
                }
            }
        }

        if (result != null){
            return result;
        }
        return null;
    }

    /**
     * 通过注解找到单点登录的默认实现类，即版本为0的那个。
     */
    public ISingleSign findDefaultSingleLoginInfo(){
        ISingleSign result = null;
        Map<String, Object> beansWithAnnotationMap = applicationContext.getBeansWithAnnotation(LoginInfo.class);
        for (String item:beansWithAnnotationMap.keySet()){
            ISingleSign model = (ISingleSign)beansWithAnnotationMap.get(item);
            Annotation[] annotations = model.getClass().getAnnotations();
            for (Annotation annotation:annotations){
                if (annotation.annotationType() == LoginInfo.class){
                    LoginInfo mm = (LoginInfo)annotation;
                    // break only leaves the annotation loop and the bean loop keeps going, so with
                    // several version-0 beans the last one visited is returned. Null is returned
                    // when there is none.
                    if (mm.version() ==0 ){
                        result = (ISingleSign) model;
                        break;
                    }
                }
            }
        }
        if (result != null){
            return result;
        }
        return null;
    }


    /**
     * 根据来源键 找到对应的导出件排序。
    */
    public String expExcelSort(String sourcekey) throws IllegalAccessException {
        String reresult = "";
        Map<String, Object> beansWithAnnotationMap = applicationContext.getBeansWithAnnotation(ExpExcelSortFilter.class);
        // An empty or null map skips the scan and returns the empty string.
        if (beansWithAnnotationMap != null && beansWithAnnotationMap.size() >0){
            for (String item:beansWithAnnotationMap.keySet()){
                IExpExcelSortServer model = (IExpExcelSortServer)beansWithAnnotationMap.get(item);
                Annotation[] annotations = model.getClass().getAnnotations();
                for (Annotation annotation:annotations){
                    if (annotation.annotationType() == ExpExcelSortFilter.class){
                        ExpExcelSortFilter mm = (ExpExcelSortFilter)annotation;
                        // The first bean, in map order, whose sourcekeys contain sourcekey decides
                        // the result at once. Its getExpExcelSort is called with that annotation's
                        // colnames and orders.
                        if (Arrays.asList(mm.sourcekeys()).contains(sourcekey)){
                            reresult = model.getExpExcelSort(mm.colnames(),mm.orders());
                            return reresult;
                        }

                    }
                }
            }
        }
        return reresult;
    }


    /**
     * 查找对应的同步接口类   以formcode和datasource为依据。
     */
    public ISynFileServer findSynFileSave(String datasource,String formcode,JSONObject param){
        ISynFileServer result = null;
        ISynFileServer result1 = null;
        // i tracks the best version among beans without an otherrule, and ii tracks the best among
        // beans with one.
        int i = -1;
        int ii = -1;
        Map<String, Object> beansWithAnnotationMap = applicationContext.getBeansWithAnnotation(SynFileSave.class);
        for (String item:beansWithAnnotationMap.keySet()){
            ISynFileServer model = (ISynFileServer)beansWithAnnotationMap.get(item);
            Annotation[] annotations = model.getClass().getAnnotations();
            for (Annotation annotation:annotations){
                if (annotation.annotationType() == SynFileSave.class){
                    SynFileSave mm = (SynFileSave)annotation;
                    // Both formcode and datasource must match the annotation values after
                    // toReadJSONStr. The arguments are used as given, so they must not be null.
                    if (formcode.equals(Convert.toReadJSONStr(mm.formcode())) && datasource.equals(Convert.toReadJSONStr(mm.datasource()))){
                        // Only whether otherrule is blank matters here; its content is not
                        // evaluated.
                        if ("".equals(Convert.toReadJSONStr(mm.otherrule()))){
                            if (mm.version() > i){
                                result = (ISynFileServer) model;
                                i = mm.version();
                            }
                        }else{
                            if (mm.version() > ii){
                                result1 = (ISynFileServer) model;
                                ii = mm.version();
                            }
                        }
                    }
                }
            }
        }

        // Any matching bean with an otherrule beats every one without, whatever their versions.
        // Example: a plain version 5 and a ruled version 1 give the ruled bean.
        if (result1 != null){
            return result1;
        }else if (result != null){
            return result;
        }
        return null;
    }


    /**
     * 查找对应的同步接口类   以formcode和datasource为依据，找不到时用default的实现。
     */
    public ISynFileTimerImpl findSynFileTimerImpl(String datasource,String formcode,JSONObject param){
        ISynFileTimerImpl result = null;
        ISynFileTimerImpl result1 = null;
        ISynFileTimerImpl defaultresult = null;
        int i = -1;
        int ii = -1;
        Map<String, Object> beansWithAnnotationMap = applicationContext.getBeansWithAnnotation(SynFileSave.class);
        for (String item:beansWithAnnotationMap.keySet()){
            // Every SynFileSave bean is cast to ISynFileTimerImpl, so each must implement it.
            ISynFileTimerImpl model = (ISynFileTimerImpl)beansWithAnnotationMap.get(item);
            Annotation[] annotations = model.getClass().getAnnotations();
            for (Annotation annotation:annotations){
                if (annotation.annotationType() == SynFileSave.class){
                    SynFileSave mm = (SynFileSave)annotation;
                    if (formcode.equals(Convert.toReadJSONStr(mm.formcode())) && datasource.equals(Convert.toReadJSONStr(mm.datasource()))){
                        if ("".equals(Convert.toReadJSONStr(mm.otherrule()))){
                            if (mm.version() > i){
                                result = (ISynFileTimerImpl) model;
                                i = mm.version();
                            }
                        }else{
                            if (mm.version() > ii){
                                result1 = (ISynFileTimerImpl) model;
                                ii = mm.version();
                            }
                        }
                    }
                    // This check runs for every SynFileSave bean, whether or not it matched, and
                    // compares the raw attribute values. The last "default"/"default" bean seen is
                    // kept and is used only when no specific bean matched.
                    if("default".equals(mm.datasource()) && "default".equals(mm.formcode())){
                        defaultresult = (ISynFileTimerImpl) model;
                    }

                }
            }
        }

        if (result1 != null){
            return result1;
        }else if (result != null){
            return result;
        }else if (defaultresult != null){
            return defaultresult;
        }
        return null;
    }

    /**
     * 寻找转换原始URL的实现类
     */
    public ITransShowURL findTransShowURL(String systemsource,String filetype){
        ITransShowURL result = null;
        ITransShowURL result1 = null;
        Map<String, Object> beansWithAnnotationMap = applicationContext.getBeansWithAnnotation(TransShowURL.class);
        for (String item:beansWithAnnotationMap.keySet()){
            ITransShowURL model = (ITransShowURL)beansWithAnnotationMap.get(item);
            Annotation[] annotations = model.getClass().getAnnotations();
            for (Annotation annotation:annotations){
                if (annotation.annotationType() == TransShowURL.class){
                    TransShowURL mm = (TransShowURL)annotation;
                    // There are three annotation shapes. A systemsource of ALL matches on filetype
                    // for any source. A filetype of ALL matches on source for any type. Otherwise
                    // the exact pair must match.
                    if ("ALL".equals(mm.systemsource())){
                        // Example: annotation filetype "pdf,jpg" with request "jpg" gives
                        // "pdf,jpg," containing "jpg,", so it matches.
                        if (filetype.equals(mm.filetype()) || (mm.filetype()+",").indexOf(filetype+",")>=0){
                            // Each wildcard match overwrites the previous one, so the last
                            // matching wildcard bean seen is kept.
                            result1 = (ITransShowURL) model;
                        }
                    }else if ("ALL".equals(mm.filetype())){
                        if (systemsource.equals(mm.systemsource())){
                            result1 = (ITransShowURL) model;
                        }
                    }else{
                        // An exact pair is preferred over any wildcard below. Its break only
                        // leaves the annotation loop, so a later exact match overwrites this one.
                        if (systemsource.equals(mm.systemsource()) && filetype.equals(mm.filetype())){
                            result = (ITransShowURL) model;
                            break;
                        }
                    }
                }
            }
        }

        if (result != null){
            return result;
        }else if (result1 != null){
            return result1;
        }
        return null;
    }

    /**
     * 附加的图片
    */
    public IAppendImage findAppendImage(String systemsource, String formcode){
        IAppendImage result = null;
        IAppendImage result1 = null;
        Map<String, Object> beansWithAnnotationMap = applicationContext.getBeansWithAnnotation(AppendImage.class);
        for (String item:beansWithAnnotationMap.keySet()){
            IAppendImage model = (IAppendImage)beansWithAnnotationMap.get(item);
            Annotation[] annotations = model.getClass().getAnnotations();
            for (Annotation annotation:annotations){
                if (annotation.annotationType() == AppendImage.class){
                    AppendImage mm = (AppendImage)annotation;
                    // A bean with systemsource ALL and a matching formcode is the fallback. An
                    // exact systemsource and formcode match is preferred when results are chosen.
                    if ("ALL".equals(mm.systemsource())){
                        if (formcode.equals(mm.formcode())){
                            result = (IAppendImage) model;
                        }
                    }else {
                        if (systemsource.equals(mm.systemsource()) && formcode.equals(mm.formcode())){
                            result1 = (IAppendImage) model;
                            break;
                        }
                    }
                }
            }
        }

        if (result1 != null){
            return result1;
        }else if (result != null){
            return result;
        }
        return null;
    }


    /**
     * 找到对应的校验类
     * version 校验版本      customer  客户代码
    */
    public ISnCode findCheck(String version,String customer){
        ISnCode result = null;
        ISnCode result1 = null;
        Map<String, Object> beansWithAnnotationMap = applicationContext.getBeansWithAnnotation(SnCode.class);
        for (String item:beansWithAnnotationMap.keySet()){
            ISnCode model = (ISnCode)beansWithAnnotationMap.get(item);
            Annotation[] annotations = model.getClass().getAnnotations();
            for (Annotation annotation:annotations){
                if (annotation.annotationType() == SnCode.class){
                    SnCode mm = (SnCode)annotation;
                    // version is compared as a string. A bean with a blank customer is the generic
                    // fallback, and one naming this customer is preferred over it.
                    if (version.equals(mm.version())){
                        if ("".equals(mm.customer())){
                            result = (ISnCode) model;
                        }else{
                            if (customer.equals(mm.customer())){
                                result1 = (ISnCode) model;
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (result1 != null){
            return result1;
        }else if (result != null){
            return result;
        }
        return null;
    }

    public ISaveOperLog findOperLog(){
        ISaveOperLog result = null;
        int version = -1;
        Map<String, Object> beansWithAnnotationMap = applicationContext.getBeansWithAnnotation(SaveOperLog.class);
        for (String item:beansWithAnnotationMap.keySet()){
            ISaveOperLog model = (ISaveOperLog)beansWithAnnotationMap.get(item);
            Annotation[] annotations = model.getClass().getAnnotations();
            for (Annotation annotation:annotations){
                if (annotation.annotationType() == SaveOperLog.class){
                    SaveOperLog mm = (SaveOperLog)annotation;
                    // The highest version wins, the first bean seen keeps a tie, and null is
                    // returned when no SaveOperLog bean exists.
                    if (mm.version() > version){
                        version = mm.version();
                        result = (ISaveOperLog) model;
                    }
                }
            }
        }

        if (result != null){
            return result;
        }
        return null;
    }

    /**
     * 根据处理类型，找到对应的赋值处理类
    */
    public IDataAfterwardsfillsAbstract findAfterwardsfills(String aftertype){
        IDataAfterwardsfillsAbstract result = null;
        Map<String, Object> beansWithAnnotationMap = applicationContext.getBeansWithAnnotation(Afterwardsfills.class);
        for (String item:beansWithAnnotationMap.keySet()){
            IDataAfterwardsfillsAbstract model = (IDataAfterwardsfillsAbstract)beansWithAnnotationMap.get(item);
            Annotation[] annotations = model.getClass().getAnnotations();
            for (Annotation annotation:annotations){
                if (annotation.annotationType() == Afterwardsfills.class){
                    Afterwardsfills mm = (Afterwardsfills)annotation;
                    // The first bean in map order with an equal aftertype is returned at once,
                    // with no version ranking. Null is returned when none matches.
                    if (aftertype.equals(mm.aftertype())){
                        result = (IDataAfterwardsfillsAbstract) model;
                        return result;
                    }
                }
            }
        }

        return result;
    }

}
