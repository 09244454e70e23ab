/*
 * Declares a Spring Cloud OpenFeign client whose methods become HTTP calls to the base service
 * registered as daSiitBaseService. It covers login lookups, branches, file servers, i18n text,
 * business types, mail, operation logs, white lists, LOV configuration and favorites. Callers get
 * a Feign-generated implementation; each call turns its arguments into query parameters or a
 * request body and decodes the reply into a BizOutput, except saveLovI18n, which returns a String.
 * The methods keep no shared state and need no call order.
 */
package com.nornenix.wfw.frame.client;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.viewvo.BaseOperlogVO;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The name is the service id used for discovery and load balancing, contextId keeps this client's
 * Feign bean and configuration apart from other clients aimed at the same service, and
 * AuthClientHystric supplies the replies used when a remote call fails and fallbacks are enabled.
 */
@FeignClient(name="daSiitBaseService",contextId="frameSiitBaseClient",fallback = AuthClientHystric.class)
public interface AuthClient {
	/**
	 * Sends a GET whose only query parameter is uuid and hands back the decoded BizOutput as the
	 * service returned it.
	 */
	@RequestMapping(value = "/base/user/findLoginByUUID",method =RequestMethod.GET)
	BizOutput findLoginByUUID(@RequestParam("uuid") String uuid);

	/**
	 * All four strings are forwarded unchanged as separate query parameters; the interface
	 * computes nothing from time, so any value tied to it must be prepared by the caller.
	 */
	@RequestMapping(value = "/base/user/findLoginByUUIDRID",method =RequestMethod.GET)
	BizOutput findLoginByUUIDRID(@RequestParam("uuid") String uuid,@RequestParam("urlticket") String urlticket,
			@RequestParam("time") String time,@RequestParam("dateticket") String dateticket);
	
	/**
	 * Despite the method name, the request goes to getFileServerById, still passing the argument
	 * under the query name uuid.
	 */
	@RequestMapping(value = "/base/file_server/getFileServerById",method =RequestMethod.GET)
	BizOutput findFileServerByUUID(@RequestParam("uuid") String uuid);
	
	/**
	 * The map is written as the JSON request body, and the reply is decoded as a plain String
	 * rather than a BizOutput, so callers parse any structure themselves.
	 */
	@RequestMapping(value = "/base/i18n/saveLovI18n",method =RequestMethod.POST)
	String saveLovI18n(@RequestBody Map<String, String>map) throws Exception;
	
	/**
	 * Looks a branch up by its uuid, sent as a query parameter.
	 */
	@RequestMapping(value = "/base/branch/findByUUID",method =RequestMethod.GET)
	BizOutput findBranchByUUID(@RequestParam("uuid") String uuid);
	
	/**
	 * Looks a branch up by the sfcode value, sent as the query parameter of the same name.
	 */
	@RequestMapping(value = "/base/branch/findSfcode",method =RequestMethod.GET)
	BizOutput findBranchSfcode(@RequestParam("sfcode") String sfcode);
	
	/**
	 * The single JSONArray parameter has no annotation, so Feign sends it as the POST body through
	 * the configured encoder.
	 */
	@RequestMapping(value = "/base/file_server/queryFileserverIds",method =RequestMethod.POST)
	BizOutput queryFileserverIds(JSONArray uuids);
	
	/**
	 * Sends tabuuid as a query parameter to fetch the matching business type.
	 */
	@RequestMapping(value = "/base/bussType/findBussType",method =RequestMethod.GET)
	BizOutput findBussType(@RequestParam("tabuuid") String tabuuid);
	
	/**
	 * Fetches i18n entries for the language given as languageKey.
	 */
	@RequestMapping(value = "/base/i18n/queryI18n",method = RequestMethod.GET)
	BizOutput queryI18n(@RequestParam("languageKey") String languageKey);
 
	/**
	 * 通过用户名查询用户信息
	 * @param username
	 * @return
	 */
	@RequestMapping(value = "/base/user/findByUsername", method = RequestMethod.GET)
	BizOutput findByUsername(@RequestParam("username") String username);

	/**
	 * 发送邮件
	 */
	@RequestMapping(value = "/base/mail/sendMail", method = RequestMethod.POST)
	BizOutput sendMail(JSONObject params);
	
	/**
	 * 查询系统的分中心信息
	 * @return
	 */
	@RequestMapping(value = "/base/databranch/findDataBranchCode",method =RequestMethod.POST)
	BizOutput findDataBranchCode();
	
	/**
	 * 获取所有文件服务器
	 * @return
	 */
	@RequestMapping(value = "/base/file_server/queryAllFileServer",method =RequestMethod.POST)
	BizOutput queryAllFileServer();
	
	/**
	 * 根据用户账号登录
	 * @param params
	 * @return
	 */
	@RequestMapping(value = "/base/user/loginByUserAccount", method = RequestMethod.POST)
	BizOutput loginByUserAccount(JSONObject params);
	
	/**
	 * 根据分中心编码获取文件服务器信息
	 * @param branchcode
	 * @return
	 */
	@RequestMapping(value = "/base/file_server/queryFileServerByBranchCode", method = RequestMethod.POST)
	BizOutput queryFileServerByBranchCode(@RequestParam("branchcode") String branchcode);
	
	/**
	 * 根据用户账号获取部门信息
	 * @param useraccount
	 * @return
	 */
	@RequestMapping(value = "/base/branch/findOrgBranchByUseraccount", method = RequestMethod.GET)
    BizOutput findOrgBranchByUseraccount(@RequestParam("useraccount") String useraccount);
	
	/**
	 * 保存操作日志
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/base/baseOperlogAPI/saveOperlog", method = RequestMethod.POST)
	BizOutput saveOperLog(@RequestBody BaseOperlogVO model);

	/**
	 * 根据附件种类编码查询附件种类信息
	 * @param annexcode
	 * @return
	 */
	@RequestMapping(value = "/base/annextype/findAnnexTypeByCode",method = RequestMethod.POST)
	BizOutput findAnnexTypeByCode(@RequestParam String annexcode);
	
	/**
	 * 通过业务类型、区域代码查询白名单是否存在
	 * @param billType
	 * @param shxydms
	 * @return
	 */
	@RequestMapping(value = "/base/whitelist/findWhiteListByBillType", method = RequestMethod.POST)
	BizOutput findWhiteListByBillType(@RequestParam String billType, @RequestParam String shxydms);
	
	/**
	 * 通过sqlKey查询LovConfig信息
	 * @param sqlkey
	 * @return
	 */
	@RequestMapping(value = "/base/lovConfig/queryLovConfigBySqlKey", method = RequestMethod.GET)
	BizOutput queryLovConfigBySqlKey(@RequestParam("sqlKey") String sqlkey);

    /**
     * 通过lovKey查询LovConfig信息
     */
    @RequestMapping(value = "/base/lovConfig/queryLovConfigByLovKey",method = RequestMethod.GET)
    BizOutput queryLovConfigByLovKey(@RequestParam("lovKey") String lovKey);

	/**根据业务ID查询我的收藏*/
	@ApiOperation(value = "业务ID查询我的收藏")
	@RequestMapping(value = "/base/myfavorite/queryFavoriteByBussid", method = RequestMethod.GET)
	BizOutput queryFavoriteByBussid(@RequestParam String bussid);

	/**根据业务ID批量删除收藏*/
	@ApiOperation(value = "删除收藏")
	@RequestMapping(value = "/base/myfavorite/deleteFavoriteBatchByBussid", method = RequestMethod.POST)
	BizOutput deleteFavoriteBatchByBussid(@RequestBody List<String> bussids);
	
}
