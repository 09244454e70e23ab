/*
 * Gives every FrameSiitFormClient operation a fixed failure answer: each method ignores its
 * arguments and returns a new BizOutput on which only the error code Hystric_001 is set. The
 * @Component annotation makes it a Spring bean, so it can be injected wherever that interface is
 * needed. Callers can tell this answer from a real one only by that error code, so code reading a
 * result should check the code before using any payload. No state is shared between calls except
 * the static logger, and only queryFormType writes to it.
 */
package com.nornenix.wfw.frame.client;

import com.alibaba.fastjson.JSONArray;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@Component
public class SiitFormClientHystric implements FrameSiitFormClient {
    /**
     * Class-wide logger; because it is static, all instances write through the same one, and only
     * queryFormType uses it.
     */
    private static Logger logger = LoggerFactory.getLogger(SiitFormClientHystric.class);

    @Override
    public BizOutput queryFormType(String uuid) {
        // This is the only method that logs before returning, so a failed queryFormType leaves an
        // error-level log entry while every other method fails silently and is visible only
        // through the returned code.
        logger.error("获取配置信息错误!");

        // A new BizOutput is built on each call, so a caller may change the returned object
        // without affecting later calls.
        BizOutput biz = new BizOutput();
        // Hystric_001 is the single code used by every method here, so a caller cannot tell from
        // the code alone which operation failed.
        biz.setErrorCode("Hystric_001");
        return biz;

    }

    @Override
    public BizOutput findinViewJson(String sourcekey) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;

    }

    @Override
    public BizOutput findShowCols(String sourcekey) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    /**
     * Declares throws Exception to match the interface but never throws; it returns the same error
     * result as the other methods.
     */
    @Override
    public BizOutput getBookFormList(String formtypeuuid) throws Exception {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput findformColumnBySourceKey(String sourcekey) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput initViewJson(String sourcekey) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput findBussListByFormuuid(String formuuid) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput queryFormTypeByCode(String typecode) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput getChildFormList(String formtypeuuid) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput qeuryViewChildConfig(@RequestParam("childformuuid") String childformuuid,
                                          @RequestParam("sourcekey") String sourcekey) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput inputViewConfig(String sourcekey) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput findFormAllColumnByuuid(String uuid) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput queryByViewSourceKey(String sourcekey) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput queryBookByViewSourceKey(String sourcekey) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput queryBookColumnListByInput(String bookformuuid, String sourcekey) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput findAllFormByFormuuid(@RequestBody String uuid) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput findFormInfoByActive(String uuid) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput createPrintJsonFile(String sourcekey, String viewUuid) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput findFormType(String uuid) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput findBySourcekey(String sourcekey) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput findFormPrint(String uuid) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    /**
     * The JSONArray is not inspected, so an empty, null or large array gives the same error result
     * and nothing is synchronised.
     */
    @Override
    public BizOutput synUserRoleForm(JSONArray param) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    /**
     * The list of table uuids is never iterated, so a null list raises no exception here.
     */
    @Override
    public BizOutput queryColumnlist(List<String> tabuuid) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput queryRelationTableToMain(String formUuid) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput queryRelationTableToChile(String formUuid) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput findAnnextypeListByFormuuid(String formUuid) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput findAnnexTypeByCode(String formuuid, String annextypeCode) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput queryRecycleBinCol(String formuuid) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput findTableColumntip(String tabuuid, String barcodecol) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

    @Override
    public BizOutput queryformmatchByformuuid(String formuuid) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

	/**
	 * Like getBookFormList, it declares throws Exception yet returns the error result without
	 * throwing, so a caller's catch block is never reached from this method.
	 */
	@Override
	public BizOutput getTableColumnForPartNumber(String formtypeUuid) throws Exception {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	/**
	 * The same pattern holds: mainFormUuid is unused, and the caller gets a BizOutput carrying
	 * only Hystric_001.
	 */
	@Override
	public BizOutput selectByMainFormUuid(String mainFormUuid) throws Exception{
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}


}
