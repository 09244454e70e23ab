/*
 * Answers the AuthClient calls locally: each method builds its result in memory and makes no
 * remote call. Most methods return a new BizOutput with errorCode set to "Hystric_001". Five of
 * them (findFileServerByUUID, saveLovI18n, findBranchByUUID, findBranchSfcode, queryI18n) return
 * null instead. Callers must therefore check both for null and for that error code before reading
 * any data. Five methods log at error level; the rest give no sign in the log.
 */
package com.nornenix.wfw.frame.client;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.viewvo.BaseOperlogVO;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@Component
public class AuthClientHystric implements AuthClient{
	/**
	 * Used only by the methods that log; the UUID lookups put the passed value into the message.
	 */
	private static Logger logger = LoggerFactory.getLogger(AuthClientHystric.class);
	
	/**
	 * Logs the uuid, then returns the Hystric_001 result, so a caller can read errorCode without a
	 * null check.
	 */
	@Override
	public BizOutput findLoginByUUID(String uuid) {
		logger.error("AuthClientHystric ==> findLoginByUUID["+uuid+"] is null ");
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}
	/**
	 * Logs but returns null rather than an error-coded BizOutput, so a caller must null-check
	 * before reading the result.
	 */
	@Override
	public BizOutput findFileServerByUUID(String uuid) {
		logger.error("AuthClientHystric ==> findFileServerByUUID["+uuid+"] is null ");
		return null;
	}
	/**
	 * Returns null in place of the saved value and never throws here, although the signature
	 * allows Exception.
	 */
	@Override
	public String saveLovI18n(Map<String, String> map) throws Exception {
		logger.error("AuthClientHystric ==> saveLovI18n error null ");
		return null;
	}
	/**
	 * This lookup and findBranchSfcode return null without logging, so these methods leave no
	 * trace in the log.
	 */
	@Override
	public BizOutput findBranchByUUID(String uuid) {
		return null;
	}
	@Override
	public BizOutput findBranchSfcode(String sfcode) {
		return null;
	}
	/**
	 * Logs a Chinese message saying the batch file-server query cannot be reached, then returns
	 * the Hystric_001 result.
	 */
	@Override
	public BizOutput queryFileserverIds(JSONArray uuids) {
		logger.error("批量获取文件服务器信息服务不通!");
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}
	@Override
	public BizOutput findBussType(@RequestParam("tabuuid") String tabuuid) {
		logger.error("查询扫描业务类型接口不通!");
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}
	
	/**
	 * Returns null without logging, like the branch lookups.
	 */
	@Override
	public BizOutput queryI18n(String languageKey) {
		return null;
	}
	/**
	 * From here to the end, each method returns the Hystric_001 result without logging and ignores
	 * its arguments.
	 */
	@Override
	public BizOutput findByUsername(@RequestParam("username") String username) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}
	@Override
	public BizOutput sendMail(JSONObject params) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}
	@Override
	public BizOutput queryAllFileServer() {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}
	@Override
	public BizOutput findDataBranchCode() {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}
	@Override
	public BizOutput loginByUserAccount(JSONObject params) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}
	/**
	 * All four arguments are discarded; the result carries only the error code.
	 */
	@Override
	public BizOutput findLoginByUUIDRID(@RequestParam("uuid") String uuid,@RequestParam("urlticket") String urlticket,
			@RequestParam("time") String time,@RequestParam("dateticket") String dateticket) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}
	@Override
	public BizOutput queryFileServerByBranchCode(String branchcode) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}
	
	@Override
	public BizOutput findOrgBranchByUseraccount(String useraccount) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}
	
	/**
	 * The operation log passed in is dropped: it is neither stored nor retried.
	 */
	@Override
	public BizOutput saveOperLog(@RequestBody BaseOperlogVO model) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	@Override
	public BizOutput findAnnexTypeByCode(String annexcode) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}
	@Override
	public BizOutput findWhiteListByBillType(String billType, String shxydms) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}
    @Override
    public BizOutput queryLovConfigBySqlKey(String sqlkey) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
    }

	@Override
	public BizOutput queryLovConfigByLovKey(String sqlkey) {
        BizOutput biz = new BizOutput();
        biz.setErrorCode("Hystric_001");
        return biz;
	}

	@Override
	public BizOutput queryFavoriteByBussid(String bussid) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}

	/**
	 * Reports failure for the whole batch; no id in the list is handled on its own.
	 */
	@Override
	public BizOutput deleteFavoriteBatchByBussid(List<String> bussids) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode("Hystric_001");
		return biz;
	}



}
