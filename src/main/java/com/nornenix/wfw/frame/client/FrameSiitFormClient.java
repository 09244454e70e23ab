/*
 * Declares the HTTP calls made to the form service registered as daSiitFormService. Spring Cloud
 * OpenFeign turns each method into a request to its mapped path and decodes the reply into a
 * BizOutput. The calls cover form types, view lists and columns, book forms, child and linked
 * forms, annex types, printing and role synchronisation. The contextId gives this client its own
 * bean and configuration, so another client of the same service does not clash with it. When Feign
 * circuit breaking is enabled, the named fallback class answers in place of a failed call.
 */
package com.nornenix.wfw.frame.client;

import com.alibaba.fastjson.JSONArray;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name="daSiitFormService",contextId="frameDaSiitFormClient",fallback = SiitFormClientHystric.class)
public interface FrameSiitFormClient {
	
	@RequestMapping(value = "/siitform/formFormtype/queryFormType",method =RequestMethod.GET)
	BizOutput queryFormType(@RequestParam("uuid") String uuid);
	
	@RequestMapping(value = "/siitform/formFormtype/findFormType",method =RequestMethod.GET)
	BizOutput findFormType(@RequestParam("uuid") String uuid);
	
	@RequestMapping(value = "/siitform/formViewlist/findinViewJson",method =RequestMethod.GET)
	BizOutput findinViewJson(@RequestParam("sourcekey") String sourcekey);
	
	@RequestMapping(value = "/siitform/formViewlist/findShowCols",method =RequestMethod.GET)
	BizOutput findShowCols(@RequestParam("sourcekey") String sourcekey);

	@RequestMapping(value = "/siitform/bookform/getBookFormList", method = RequestMethod.GET)
	BizOutput getBookFormList(@RequestParam String formuuid) throws Exception;
	
	@RequestMapping(value = "/siitform/formViewlist/findBySourcekey",method =RequestMethod.GET)
	BizOutput findBySourcekey(@RequestParam("sourcekey") String sourcekey);
	
	@RequestMapping(value = "/siitform/formFormcolumn/findformColumnBySourceKey",method =RequestMethod.GET)
	BizOutput findformColumnBySourceKey(@RequestParam("sourcekey") String sourcekey);
	
	@RequestMapping(value = "/siitform/formViewlist/initViewJson",method =RequestMethod.GET)
	BizOutput initViewJson(@RequestParam("sourcekey") String sourcekey);
	
	@RequestMapping(value = "/siitform/formBusstype/findBussListByFormuuid",method = RequestMethod.GET)
	BizOutput findBussListByFormuuid(@RequestParam("formuuid") String formuuid);

	@RequestMapping(value = "/siitform/formFormtype/queryFormTypeByCode",method = RequestMethod.GET)
	BizOutput queryFormTypeByCode(@RequestParam("typecode") String typecode);
	
	@RequestMapping(value = "/siitform/formChildform/getChildFormList",method = RequestMethod.GET)
	BizOutput getChildFormList(@RequestParam("formtypeuuid") String formtypeuuid);

	/**
	 * Sends both values as query parameters; the path spelling qeuryViewChildConfig must match the
	 * server mapping exactly.
	 */
	@RequestMapping(value = "/siitform/formViewlist/qeuryViewChildConfig",method = RequestMethod.GET)
	BizOutput qeuryViewChildConfig(@RequestParam("childformuuid") String childformuuid,
			@RequestParam("sourcekey") String sourcekey);
	
	/**
	 * POST with the view configuration string sent unchanged as the raw request body, not as a
	 * form field.
	 */
	@RequestMapping(value = "/siitform/formViewlist/inputViewConfig",method = RequestMethod.POST)
	BizOutput inputViewConfig(@RequestBody String viewConfig);
	
	@RequestMapping(value = "/siitform/formFormcolumn/findFormAllColumnByuuid",method =RequestMethod.GET)
	BizOutput findFormAllColumnByuuid(@RequestParam("uuid") String uuid);
	
	@RequestMapping(value = "/siitform/formViewcolumnval/queryByViewSourceKey",method =RequestMethod.GET)
	BizOutput queryByViewSourceKey(@RequestParam("sourcekey") String sourcekey);
	
	@RequestMapping(value = "/siitform/formViewcolumnval/queryBookByViewSourceKey",method =RequestMethod.GET)
	BizOutput queryBookByViewSourceKey(@RequestParam("sourcekey") String sourcekey);
	
	/**
	 * Like getBookFormList, both query keys come from the parameter names bookformuuid and input.
	 */
	@RequestMapping(value = "/siitform/bookformcolumn/queryBookColumnListByInput", method = RequestMethod.GET)
	BizOutput queryBookColumnListByInput(@RequestParam String bookformuuid,@RequestParam String input);
	
	/**
	 * Although it carries only an id, this is a POST whose body is the raw formuuid string rather
	 * than a query parameter.
	 */
	@RequestMapping(value = "/siitform/formFormtype/findAllFormByFormuuid",method = RequestMethod.POST)
	BizOutput findAllFormByFormuuid(@RequestBody String formuuid);
	
	
	/**
	 * activeInfo is posted as the raw request body, in the same way as findAllFormByFormuuid.
	 */
	@RequestMapping(value = "/siitform/formFormtype/findFormInfoByActive",method = RequestMethod.POST)
	BizOutput findFormInfoByActive(@RequestBody String activeInfo);
	
	@RequestMapping(value = "/siitform/formPrint/createPrintJsonFile",method = RequestMethod.GET)
	BizOutput createPrintJsonFile(@RequestParam("sourcekey") String sourcekey, @RequestParam("viewUuid") String viewUuid);
	
	/**
	 * The Java name findFormPrint differs from the path segment queryPrint, so search by path when
	 * tracing the server side.
	 */
	@RequestMapping(value = "/siitform/formPrint/queryPrint",method =RequestMethod.GET)
	BizOutput findFormPrint(@RequestParam("uuid") String uuid);
	
	/**同步用户角色表单授权信息*/
	@RequestMapping(value = "/siitform/roleform/synUserRoleForm",method = RequestMethod.POST)
	BizOutput synUserRoleForm(@RequestBody JSONArray userRoles);
	
	@RequestMapping(value = "/siitform/formFormcolumn/queryColumnlist",method = RequestMethod.POST)
	BizOutput queryColumnlist(@RequestBody List<String> columnKeys);

	@RequestMapping(value = "/siitform/formLinkform/queryRelationTableToMain",method = RequestMethod.GET)
	BizOutput queryRelationTableToMain(@RequestParam("formUuid") String formUuid);

	/**
	 * The path ends in queryRelationTableToChile and must keep that spelling to reach the handler;
	 * it pairs with queryRelationTableToMain and takes the same formUuid.
	 */
	@RequestMapping(value = "/siitform/formLinkform/queryRelationTableToChile",method = RequestMethod.GET)
	BizOutput queryRelationTableToChile(@RequestParam("formUuid") String formUuid);

	/**
	 * The Java name says annex types, but the path is annextype/findBussListByFormuuid; the path,
	 * not the method name, decides which handler runs.
	 */
	@RequestMapping(value = "/siitform/annextype/findBussListByFormuuid",method = RequestMethod.GET)
	BizOutput findAnnextypeListByFormuuid(@RequestParam("formuuid") String formuuid);

	/**
	 * Needs both the form uuid and the annex type code; the AuthClient method of the same name
	 * takes only a code and is a separate call.
	 */
	@RequestMapping(value = "/siitform/annextype/findAnnexTypeByCode",method = RequestMethod.GET)
	BizOutput findAnnexTypeByCode(@RequestParam("formuuid") String formuuid,@RequestParam("annextypeCode") String annextypeCode);

	@RequestMapping(value = "/siitform/formFormcolumn/queryRecycleBinCol",method = RequestMethod.GET)
	BizOutput queryRecycleBinCol(@RequestParam("formuuid") String formuuid);
	/**
	 * 查询表栏位提示信息
	 * @param tableName
	 * @param columnName
	 * @return
	 */
	@RequestMapping(value = "/siitform/formFormcolumn/findTableColumntip",method = RequestMethod.POST)
	BizOutput findTableColumntip(@RequestParam String tableName ,@RequestParam String columnName);

	/**
	 * 查询表单映射配置
	 * @return
	 */
	@RequestMapping(value = "/siitform/formmatch/queryformmatchByformuuid",method = RequestMethod.GET)
	BizOutput queryformmatchByformuuid(@RequestParam("formuuid") String formuuid);

	/**
	 * Declares throws Exception, so callers must handle a checked exception; most other methods
	 * here declare none.
	 */
	@RequestMapping(value = "/siitform/formFormcolumn/getTableColumnForPartNumber", method = RequestMethod.GET)
	BizOutput getTableColumnForPartNumber(@RequestParam("formtypeUuid") String formtypeUuid) throws Exception;

	/**
	 * Also declares throws Exception, like getBookFormList and getTableColumnForPartNumber.
	 */
	@RequestMapping(value = "/siitform/formLinkformcolumn/selectByMainFormUuid",method = RequestMethod.GET)
	BizOutput selectByMainFormUuid(@RequestParam("mainFormUuid") String mainFormUuid) throws Exception;

}
