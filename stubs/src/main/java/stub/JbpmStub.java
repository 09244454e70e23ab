/*
 * Stand-in for the jBPM workflow engine siitjbpmService (Feign client JbpmClient, path /siitjbpm): a plain engine
 * over the process definitions of seed/jbpm.json (nodes with their assignees, lines between nodes). It keeps the
 * process instances (current node, finished flag, history) in memory. When a process reaches its end node normally
 * (not the isError = ERROR end of a rejection), it posts processId to the callBackUrl it was last given.
 */
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.springframework.web.bind.annotation.*;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

@RestController
@RequestMapping("/siitjbpm")
public class JbpmStub {

	private final Map<String, JSONObject> processes;
	private final Map<String, JSONObject> instances = new ConcurrentHashMap<>();

	public JbpmStub(Store store) {
		processes = store.index("jbpm", "processes", "key");
	}

	private static JSONObject node(JSONObject def, String id) {
		List<JSONObject> found = Store.where(def.getJSONArray("nodes").toJavaList(JSONObject.class), "id", id);
		return found.isEmpty() ? null : found.get(0);
	}

	/** A line as the SiitJbpmNodeDTO the callers map: {preStepId, nextStepId, nextStepType, nextStepName, ...}. */
	private static JSONObject step(JSONObject def, JSONObject line) {
		JSONObject from = node(def, line.getString("from")), to = node(def, line.getString("to"));
		return new JSONObject(true).fluentPut("preStepId", line.getString("from")).fluentPut("nextStepId", line.getString("to"))
				.fluentPut("nextStepType", to.getString("type")).fluentPut("nextStepName", to.getString("name"))
				.fluentPut("prestatus", from.getString("name")).fluentPut("lineId", line.getString("lineId"))
				.fluentPut("linename", line.getString("linename")).fluentPut("nextNodeAs", Store.s(to.get("alias")));
	}

	private static List<JSONObject> linesFrom(JSONObject def, String nodeId) {
		return Store.where(def.getJSONArray("lines").toJavaList(JSONObject.class), "from", nodeId);
	}

	/** Starts the process execution_key; it stands at the node the start node leads to. Data = process id. */
	@PostMapping("/startProcess")
	public Object startProcess(@RequestBody(required = false) String body) {
		JSONObject bean = Store.obj(body);
		JSONObject def = processes.get(Store.s(bean.get("execution_key")));
		if (def == null) {
			return Store.fail("JBPM_004", "流程未部署[" + bean.getString("execution_key") + "]");
		}
		String start = Store.where(def.getJSONArray("nodes").toJavaList(JSONObject.class), "type", "start").get(0).getString("id");
		String id = Store.uuid();
		JSONObject inst = new JSONObject(true).fluentPut("processId", id).fluentPut("key", def.getString("key"))
				.fluentPut("current", linesFrom(def, start).get(0).getString("to")).fluentPut("finished", "0")
				.fluentPut("paramMap", bean.get("paramMap")).fluentPut("operator", bean.getString("operatorstaffname"))
				.fluentPut("history", new JSONArray());
		instances.put(id, inst);
		return Store.ok(id);
	}

	private Object running(String processId) {
		JSONObject inst = instances.get(processId);
		if (inst == null) {
			return Store.fail("JBPM_001", "流程实例不存在[" + processId + "]");
		}
		return "1".equals(inst.getString("finished")) ? Store.fail("JBPM_002", "流程已结束[" + processId + "]") : inst;
	}

	/** The lines leaving the current node. */
	@PostMapping("/getStepItem")
	public Object getStepItem(@RequestParam String processId) {
		Object r = running(processId);
		if (!(r instanceof JSONObject)) {
			return r;
		}
		JSONObject inst = (JSONObject) r, def = processes.get(inst.getString("key"));
		JSONArray out = new JSONArray();
		for (JSONObject line : linesFrom(def, inst.getString("current"))) {
			out.add(step(def, line));
		}
		return Store.ok(out);
	}

	/** Body {processId, node}: the assignees [[userId, userName]] of the node the step leads to. */
	@PostMapping("/getNextUser")
	public Object getNextUser(@RequestBody(required = false) String body) {
		JSONObject p = Store.obj(body);
		JSONObject inst = instances.get(Store.s(p.get("processId")));
		if (inst == null) {
			return Store.fail("JBPM_001", "流程实例不存在[" + p.getString("processId") + "]");
		}
		JSONObject to = node(processes.get(inst.getString("key")), Store.s(p.getJSONObject("node") == null ? null : p.getJSONObject("node").get("nextStepId")));
		return Store.ok(to == null || to.getJSONArray("users") == null ? new JSONArray() : to.getJSONArray("users"));
	}

	/** The line labelled so that leaves the current node, or else a line to the end node labelled so. */
	@PostMapping("/getStepItemByLabel")
	public Object getStepItemByLabel(@RequestParam String processId, @RequestParam String label) {
		Object r = running(processId);
		if (!(r instanceof JSONObject)) {
			return r;
		}
		JSONObject inst = (JSONObject) r, def = processes.get(inst.getString("key"));
		for (JSONObject line : Store.where(linesFrom(def, inst.getString("current")), "linename", label)) {
			return Store.ok(step(def, line));
		}
		for (JSONObject line : Store.where(def.getJSONArray("lines").toJavaList(JSONObject.class), "linename", label)) {
			JSONObject s = step(def, line);
			s.put("preStepId", inst.getString("current"));
			s.put("prestatus", node(def, inst.getString("current")).getString("name"));
			return Store.ok(s);
		}
		return Store.fail("JBPM_003", "没有标记为[" + label + "]的连线");
	}

	/** Moves the instance along siitjbpmnode (which must start at the current node) and records the step. */
	@PostMapping("/completeToNextTask")
	public Object completeToNextTask(@RequestBody(required = false) String body) {
		JSONObject bean = Store.obj(body);
		Object r = running(Store.s(bean.get("executionid")));
		if (!(r instanceof JSONObject)) {
			return r;
		}
		JSONObject inst = (JSONObject) r, def = processes.get(inst.getString("key"));
		JSONObject step = bean.getJSONObject("siitjbpmnode");
		JSONObject to = step == null ? null : node(def, step.getString("nextStepId"));
		if (to == null || !inst.getString("current").equals(step.getString("preStepId"))) {
			return Store.fail("JBPM_005", "流程节点不匹配[" + inst.getString("current") + "]");
		}
		inst.getJSONArray("history").add(new JSONObject(true).fluentPut("from", inst.getString("current")).fluentPut("to", to.getString("id"))
				.fluentPut("operator", bean.getString("operator_username")).fluentPut("reason", bean.getString("reason_desc"))
				.fluentPut("nextuserids", bean.getString("nextuserids")).fluentPut("isError", Store.s(bean.get("isError")))
				.fluentPut("time", Store.now()));
		inst.put("current", to.getString("id"));
		inst.put("finished", "end".equals(to.getString("type")) ? "1" : "0");
		inst.put("callBackUrl", bean.getString("callBackUrl"));
		if ("1".equals(inst.getString("finished")) && !"ERROR".equals(bean.getString("isError")) && !Store.s(inst.get("callBackUrl")).isEmpty()) {
			new RestTemplate().postForObject(UriComponentsBuilder.fromHttpUrl(inst.getString("callBackUrl"))
					.queryParam("processId", inst.getString("processId")).toUriString(), null, String.class);
		}
		return Store.ok(inst.getString("current"));
	}
}
