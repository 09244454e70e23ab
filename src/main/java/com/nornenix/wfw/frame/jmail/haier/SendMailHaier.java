/*
 * Fills a mail template with JSON parameters and posts it as a URL-encoded form to a remote mail
 * HTTP service, returning true only when the service replies "00". sendMail first substitutes each
 * {{key}} placeholder. It then sends the recipients, the title, the encoded content, a fixed
 * system id, the sender address and name, and a time-based event id. main is a standalone check of
 * placeholder replacement.
 */
package com.nornenix.wfw.frame.jmail.haier;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.jmail.MailModel;
import com.nornenix.wfw.frame.utils.Convert;

import java.net.URLEncoder;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * 发送email
 */
public class SendMailHaier {
    private final static String system = "YOUR_SYSTEM_ID";  //邮件接口系统标识
    private final static String senderName="全球电子档案系统GEAM";  //发邮件名字
    private final static String from="noreply@mailer.example";   //发邮件人邮箱

    public boolean sendMail(JSONObject param, MailModel model) throws Exception {
        //内容替换变量
        String content = model.getConetnttemp();
        // With no parameters, or a null or blank template, substitution is skipped and the
        // template goes out unchanged.
        if (param != null && content != null && !"".equals(content.trim())) {
            //将模版中的{{key}}替换为参数值
            for (String key : param.keySet()) {
                if (content.indexOf("{{" + key + "}}") >= 0) {
                    // String.replace swaps every occurrence literally and pads the value with two
                    // non-breaking spaces, so name=Li turns "Hi {{name}}" into "Hi
                    // &nbsp;&nbsp;Li&nbsp;&nbsp;".
                    content = content.replace("{{" + key + "}}", "&nbsp;&nbsp;" + Convert.toReadStr(param.get(key)) + "&nbsp;&nbsp;");
                }
            }
        }

        RestTemplate client = new RestTemplate();
        MultiValueMap<String, Object> postParameters = new LinkedMultiValueMap<String, Object>();
        postParameters.add("tos",model.getToemail());//发邮件地址
        postParameters.add("title", model.getTitle());// 标题
        // The one-argument encode uses the JVM's default charset, so the bytes sent depend on that
        // setting.
        postParameters.add("content", URLEncoder.encode(content));//内容 需要URLEncoder
        postParameters.add("system",system);
        postParameters.add("from", from);//发邮件人邮箱
        postParameters.add("senderName", senderName);//发邮件名字
        // Milliseconds since the epoch give ids like "GEAM1700000000000", and two sends in the
        // same millisecond share one.
        postParameters.add("eventHisId","GEAM"+System.currentTimeMillis());

        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Type", "application/x-www-form-urlencoded");
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(postParameters,headers);
        String responseMessage = client.postForObject("http://mailservice.example:8989/services/smsemail/sendHisEmail", requestEntity, String.class);
        System.out.println(responseMessage);
        // Any other body, including null, yields false, while HTTP error statuses throw from
        // postForObject instead.
        if ("00".equals(responseMessage)) {
            return true;
        }
        return false;
    }

    public static void main(String[] args) {
        String text = "wefwefwefwefwefwe{{name}}fwefwefwefwef";
        // This check needs the placeholder past index 0, and the regex replace then prints
        // "wefwefwefwefwefwetesterfwefwefwefwef".
        if (text.indexOf("{{name}}") > 0) {
            text = text.replaceAll("\\{\\{name\\}\\}", "tester");
        }
        System.out.println(text);
    }

}
