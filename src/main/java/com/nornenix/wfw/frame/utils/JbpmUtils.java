/*
 * Wraps the workflow service client with two operations that put the current user's id and names,
 * and the configured module service path, onto request objects. startProcess starts a flow by
 * process key and returns the reply data as a string, or null when the service reports code
 * JBPM_004 (no deployed or needed flow). completeToNextTask advances a process. Unless
 * examineResult is "1", it fetches the candidate next steps and submits to the first non-end step
 * that yields any assignee. Otherwise it submits to the end node, with a remark naming the
 * unstaffed step when no step had assignees. Failed completions raise a RuntimeException with code
 * BORROW_001.
 */
package com.nornenix.wfw.frame.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.client.JbpmClient;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.dto.jbpm.CompleteTaskBeanDTO;
import com.nornenix.wfw.frame.dto.jbpm.SiitJbpmNodeDTO;
import com.nornenix.wfw.frame.dto.jbpm.StartFlowBeanDTO;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 
 * @ClassName: JbpmUtils
 * @Description: 工作流公共方法
 */
@Component
public class JbpmUtils {

	/**确认归档标识*/
	public static final String CONFIRM_ARCHIVE_KEY = "confirmArchive";
	
	/**自动确认归档标识*/
	public static final String CONFIRM_ARCHIVE_AUTO_KEY = "confirmArchiveAuto";
	
	/**退文标识*/
	public static final String FILE_RETURN_KEY = "fileReturn";
	
	public static final String NEXT_STEP_WRSP = "WRSP";
	public static final String NEXT_STEP_SDZZ = "SDSP";
	
	/**
	 * Passed as isError when examineResult is "1", so the flow ends at the end node marked as an
	 * abnormal end.
	 */
	public static final String NEXT_STEP_ERROR = "ERROR";//异常结束标识

	private static final Logger log = LoggerFactory.getLogger(JbpmUtils.class);

	/**
	 * Sent as modulePath when starting a flow or looking up next assignees, and prepended to
	 * callBackUrl when completing tasks.
	 */
	@Value("${siit.module.servicepath:''}")
	private String servicePath;//模块服务地址

	@Autowired
	private JbpmClient jbpmClient; //工作流服务客户端

	/**
	 * 
	 * @Title: startProcess
	 * @Description: 工作流启动方法
	 * @param paramMap 带入参数
	 * @param processKey 流程编码，不能为空
	 * @return
	 * @throws Exception
	 */
	public String startProcess(Map<String,String> paramMap, String processKey) throws Exception {
		// 流程参数实体类
		LoginVo userInfo = UserTools.getUser();
		StartFlowBeanDTO flowinfo = new StartFlowBeanDTO();
		flowinfo.setOperatorid(userInfo.getUserkey());
		flowinfo.setOperatorname(userInfo.getName());
		flowinfo.setOperatorstaffname(userInfo.getUsername());
		flowinfo.setExecution_key(processKey);
		flowinfo.setModulePath(servicePath);
		flowinfo.setParamMap(paramMap);

		BizOutput bizOutput = jbpmClient.startProcess(flowinfo);
		// JBPM_004 is checked before the status flag, so an undeployed flow returns null instead
		// of throwing; null therefore means no flow was started.
		if ("JBPM_004".equals(bizOutput.getErrorCode())) {// 未部署或无需流程，则跳过
			log.info("未部署或无需流程，跳过流程！");
			// 无配置流程时，此处返回Null
			return null;
		}
		if (!bizOutput.isStatus()) {
			throw new RuntimeException("调用流程服务异常！"+ bizOutput.getErrorMessage());
		}
		return bizOutput.getData().toString();
	}
	

	/**
	 * 
	 * @Title: completeToNextTask
	 * @Description: 工作流提交到下一环节
	 * @param processId 流程ID
	 * @param examineRemark 审批意见
	 * @param callBackUrl 回调地址
	 * @param paramMap 带入参数
	 * @param examineResult 审批结果，为1时直接提交到结束节点
	 * @throws Exception
	 */
	public void completeToNextTask(String processId, String examineRemark, String callBackUrl, Map<String,String> paramMap, String examineResult) throws Exception {
		LoginVo loginVo = UserTools.getUser();
		// ===============审批及结束===============
		CompleteTaskBeanDTO completeTaskBeanDTO = new CompleteTaskBeanDTO();// 参数实体类
		completeTaskBeanDTO.setExecutionid(processId);
		completeTaskBeanDTO.setOperator_id(loginVo.getUserkey());
		completeTaskBeanDTO.setOperator_staffname(loginVo.getName());
		completeTaskBeanDTO.setOperator_username(loginVo.getUsername());
		completeTaskBeanDTO.setReason_desc(examineRemark);// 审核意见
		// The callback is the module path followed by the relative callBackUrl, e.g. "/mod" and
		// "/cb" give "/mod/cb".
		completeTaskBeanDTO.setCallBackUrl(servicePath + callBackUrl);// 流程回调Url
		completeTaskBeanDTO.setParamMap(paramMap);
		// Only the exact string "1" skips the node lookup and goes straight to an error end; null
		// or any other value takes the normal routing path.
		if (!"1".equals(examineResult)) {
			BizOutput re = jbpmClient.getStepItem(processId);// 调用工作流接口
			if (!re.isStatus()) {
				throw new RuntimeException("BORROW_001");
			}
			// The raw list from getStepItem is mapped to node DTOs; each one is a candidate
			// outgoing step, tried in list order.
			List<SiitJbpmNodeDTO> nodes = MapperUtil.mapList(((List) re.getData()),SiitJbpmNodeDTO.class);
			// isExitEnd is overwritten on every iteration, so after the loop it reflects only the
			// last node visited. Nodes [A without assignees, end] end up true, while [end, A
			// without assignees] end up false and fall to the no-approver branch.
			boolean isExitEnd = false;// 下一节点是否为结束
			boolean isExitUser = false;// 是否包含负责人，true为有
			String stepName = "";
			for (int j = 0; j < nodes.size(); j++) {
				if ("end".equals(nodes.get(j).getLinename())) {// 下一节点为结束节点
					isExitEnd = true;
				}else {
					isExitEnd = false;
					
					// The next-user lookup receives the process id, the whole candidate node and
					// the module path as one JSON object.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("processId", processId);
					jsonObject.put("node", nodes.get(j));
					jsonObject.put("modulePath", servicePath);
					re = jbpmClient.getNextUser(jsonObject);
					if (!re.isStatus()) {
						throw new RuntimeException("BORROW_001");
					}
					Object aa = re.getData();
					log.info("getNextUser 返回：" + aa);
					List<Object[]> userlist = new ArrayList<Object[]>();
					if (aa != null) {
						// The reply data is round-tripped through JSON into an array of arrays,
						// and each inner array becomes one Object[] row; element 0 is used as the
						// user id and element 1 as the name. A null reply leaves the list empty.
						JSONArray userArr = JSONArray.parseArray(JSON.toJSONString(aa));
						for (int i = 0; i < userArr.size(); i++) {
							JSONArray innerArray = userArr.getJSONArray(i);
							Object[] objectArray = new Object[innerArray.size()];
							for (int t = 0; t < innerArray.size(); t++) {
								objectArray[t] = innerArray.get(t);
							}
							userlist.add(objectArray);
						}
					}
					
					// Each entry is preceded by a comma, so users u1 and u2 give ",u1,u2"; the
					// end-node paths below send a lone "," in the same fields.
					StringBuffer userIds = new StringBuffer();
					StringBuffer userNames = new StringBuffer();
					if (userlist != null && userlist.size() > 0) {
						for (int i = 0; i < userlist.size(); i++) {
							userIds.append(",");
							userIds.append(Convert.toReadStr(userlist.get(i)[0]));
							userNames.append(",");
							userNames.append(Convert.toReadStr(userlist.get(i)[1]));
						}
						completeTaskBeanDTO.setNextuserids(userIds.toString());
						completeTaskBeanDTO.setNextusernames(userNames.toString());
						completeTaskBeanDTO.setUserlist(userlist);
				
						// 提交到第一个有负责人的下一节点
						completeTaskBeanDTO.setSiitjbpmnode(nodes.get(j));
						// Submission goes to this node only: the break stops the loop, so later
						// candidates are never tried. Setting isExitUser keeps both end branches
						// below from running.
						re = jbpmClient.completeToNextTask(completeTaskBeanDTO);
						if (!re.isStatus()) {
							throw new RuntimeException("BORROW_001");
						}
						isExitUser = true;
					break;
					}else {
						isExitUser = false;
					}
					//获取下一节点名字，用于返回提示语
					if (isExitEnd == false && isExitUser == false) {
						// Keeps the next-step name of the latest node without assignees; it is
						// used only in the no-approver remark.
						stepName = nodes.get(j).getNextStepName();
					}
				}
			}
			if (isExitEnd) {// 下一节点为结束
				// The end node is fetched by label so its parameters go with the completion; the
				// review remark is cleared and nobody is assigned.
				BizOutput endNode = jbpmClient.getStepItemByLabel(processId, "end");//用于取参数
		        if (!endNode.isStatus()) {
		            throw new RuntimeException("BORROW_001");
		        }
		        log.info("endNode===>" + JSON.toJSONString(endNode));
		        SiitJbpmNodeDTO  siitJbpmNodeDTO = MapperUtil.map(endNode.getData(), SiitJbpmNodeDTO.class);
		        completeTaskBeanDTO.setReason_desc("");
		        completeTaskBeanDTO.setNextuserids(",");// 下一处理人id —— 固定传“,”
		        completeTaskBeanDTO.setNextusernames(",");// 下一处理人名字 —— 固定传“,”
		        completeTaskBeanDTO.setSiitjbpmnode(siitJbpmNodeDTO);// 传入结束节点
		        re = jbpmClient.completeToNextTask(completeTaskBeanDTO);
				if (!re.isStatus()) {
					throw new RuntimeException("BORROW_001");
				}
				isExitUser = true;
			}
			// Reached when no candidate produced assignees and the last candidate was not the end
			// node. This includes an empty node list, which leaves stepName empty.
			if (isExitEnd == false && isExitUser == false) {// 当前没有下一处理人，直接提交结束
				// The reviewer's remark is replaced by a message naming the unstaffed step, saying
				// the borrowing flow has ended and that approvers must be added before applying
				// again.
				completeTaskBeanDTO.setReason_desc( stepName + "无人审批，当前借阅单流程结束！如需借阅请添加审批人员信息后再次申请！");
		        BizOutput endNode = jbpmClient.getStepItemByLabel(processId, "end");//用于取参数
		        SiitJbpmNodeDTO  siitJbpmNodeDTO = MapperUtil.map(endNode.getData(), SiitJbpmNodeDTO.class);
		        completeTaskBeanDTO.setNextuserids(",");// 下一处理人id —— 固定传“,”
		        completeTaskBeanDTO.setNextusernames(",");// 下一处理人名字 —— 固定传“,”
		        completeTaskBeanDTO.setSiitjbpmnode(siitJbpmNodeDTO);// 传入结束节点
		        re = jbpmClient.completeToNextTask(completeTaskBeanDTO);
				if (!re.isStatus()) {
					throw new RuntimeException("BORROW_001");
				}
			}
		}else {// 直接提交结束
			// Direct end: the original remark is kept, the next-user fields stay unset, and
			// isError marks the completion as abnormal.
			BizOutput endNode = jbpmClient.getStepItemByLabel(processId, "end");//用于取参数
	        SiitJbpmNodeDTO  siitJbpmNodeDTO = MapperUtil.map(endNode.getData(), SiitJbpmNodeDTO.class);
	        completeTaskBeanDTO.setSiitjbpmnode(siitJbpmNodeDTO);// 传入结束节点
	        completeTaskBeanDTO.setIsError(NEXT_STEP_ERROR);// 标记为异常结束
	        BizOutput re = jbpmClient.completeToNextTask(completeTaskBeanDTO);
			if (!re.isStatus()) {
				throw new RuntimeException("BORROW_001");
			}
		}
	}
}
