/*
 * Wraps a service result for the client: a success flag, a data payload, an error code with its
 * message, and sync info. Static factories build a fresh instance; setting a non-empty error code
 * flips the flag to false and fills the message from the code's lookup, formatting any arguments
 * into it. The reto methods turn the data back into JSON types, and toString serializes the whole
 * object through its getters.
 */
package com.nornenix.wfw.frame.viewvo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.errori18n.ErrorCodeToMessage;
import com.nornenix.wfw.frame.utils.Convert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.ResponseBody;

@Service
@ResponseBody
@Scope("prototype")
public class BizOutput {
	@SuppressWarnings("unused")
	private static Logger log = LoggerFactory.getLogger(BizOutput.class);
	private static final long serialVersionUID = 1053996080082089494L;

	/**
	 * Defaults to true; setErrorCode clears it only for a code that reads as non-empty, so
	 * success() needs no extra step.
	 */
	private boolean status = true;
	
	private Object data;
	
	private String errorCode = "";
	
	private String errorMessage;
	
	private JSONObject syninfo;
	
	private String serverversion;
	private String uploadFileNames;

	public String getUploadFileNames() {
		return uploadFileNames;
	}
	public void setUploadFileNames(String uploadFileNames) {
		this.uploadFileNames = uploadFileNames;
	}

	// 读取服务器版本号
	public String getServerversion() {
		// Returns a fixed literal whatever the serverversion field holds; toString includes it
		// through this getter.
		return "8.7.0";
	}

	public JSONObject getSyninfo() {
		return syninfo;
	}

	public void setSyninfo(JSONObject syninfo) {
		this.syninfo = syninfo;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		// Passes null as the whole argument array, which the two-argument form treats as no format
		// arguments.
		setErrorCode(errorCode, null);
	}

	public static BizOutput error(String errorCode) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode(errorCode);
		return biz;
	}
	
	public static BizOutput error(String errorCode, String... strs) {
		BizOutput biz = new BizOutput();
		biz.setErrorCode(errorCode, strs);
		return biz;
	}

	public static BizOutput success() {
		return new BizOutput();
	}

	public static BizOutput success(Object data) {
		BizOutput biz = new BizOutput();
		biz.setData(data);
		return biz;
	}

	/**
	 * Order matters: a message set before the code survives, since the lookup runs only when the
	 * message is empty. Arguments are applied as String.format values, so a looked-up "Field %s
	 * missing" with strs {"name"} becomes "Field name missing"; with no message at all, the first
	 * argument becomes the message.
	 */
	public void setErrorCode(String errorCode, String... strs) {
		this.errorCode = errorCode;
		if (!"".equals(Convert.toReadStr(this.errorCode))) {
			this.status = false;
		}
		if ("".equals(Convert.toReadStr(this.errorMessage))) {
			this.errorMessage = ErrorCodeToMessage.getMsg(this.errorCode);
		}
		if (strs != null && strs.length > 0) {
			if (!"".equals(Convert.toReadStr(this.errorMessage))) {
				this.errorMessage = String.format(this.errorMessage, strs);
			} else {
				this.errorMessage = Convert.toReadJSONStr(strs[0]);
			}
		}
	}

	public void formatMsg(String msg) {
		formatMsg(new String[] { msg });
	}

	/**
	 * Does nothing when strs is null or empty or no message is set yet, so call it after the
	 * message exists.
	 */
	public void formatMsg(String[] strs) {
		if (strs != null && strs.length > 0) {
			if (!"".equals(Convert.toReadStr(this.errorMessage))){
				this.errorMessage = String.format(this.errorMessage, strs);
			}
		}
	}

	@Override
	public String toString() {
		String json = JSON.toJSONString(this);
		return json;
	}

	public JSONObject retoJSONObject() {
		JSONObject re = null;
		if (this.data != null && !"".equals(Convert.toReadJSONStr(this.data))) {
			// Round-trips data through a JSON string so a bean or map comes back as a JSONObject;
			// the result is null when data is null or reads as empty.
			re = JSONObject.parseObject(JSONObject.toJSONString(this.data));
		}
		return re;
	}

	public JSONArray retoJSONArray() {
		JSONArray re = null;
		if (this.data != null && !"".equals(Convert.toReadJSONStr(this.data))) {
			re = JSONArray.parseArray(JSONArray.toJSONString(this.data));
		}
		return re;
	}
	

	public String retoString() {
		String re = null;
		if (this.data != null && !"".equals(Convert.toReadJSONStr(this.data))) {
			re = Convert.toReadJSONStr(this.data);
		}
		return re;
	}

}
