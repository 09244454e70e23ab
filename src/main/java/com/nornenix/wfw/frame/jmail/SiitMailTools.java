/*
 * Sends template-based mail by resolving a classpath file under siitmail/<company>/<name>.html,
 * parsing it once into a MailModel cached in MailTemplate, and passing that model with the JSON
 * parameters to SendMailHaier. sendMail(param) uses the "default" template, and newsendMail skips
 * loading and takes a ready model. The company field picks the sender, and every path that does
 * not reach SendMailHaier returns true.
 */
package com.nornenix.wfw.frame.jmail;

import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.jmail.haier.SendMailHaier;
import com.nornenix.wfw.frame.utils.Convert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

/**
 * SIIT系统邮件工具
 */
@Component
public class SiitMailTools {

    private final Logger logger = LoggerFactory.getLogger(SiitMailTools.class);

    /**
     * Only "haier" selects a sender, and nothing in this class assigns another value; the same
     * field also names the template folder.
     */
    private String company = "haier";

    /**
     * 发送邮件（默认模版）
     */
    public boolean sendMail(JSONObject param) throws Exception {
        return this.sendMail(param, "default");
    }

    /**
     * 按指定模版发送邮件
     */
    public boolean sendMail(JSONObject param, String temp) throws Exception {
        // For temp "signfor" this gives "siitmail/haier/signfor.html", which is also the cache key
        // in MailTemplate.
        String path = "siitmail/" + company+"/"+temp+".html";
        MailModel model = loadTemp(path);
        if (model != null) {
            if ("haier".equals(Convert.toReadStr(company))) {
                SendMailHaier tools = new SendMailHaier();
                return tools.sendMail(param, model);
            } else {
                logger.error("没有配置发邮件公司信息！[siit.mail.company]");
                return true;
            }
        }else{
        	// A missing or empty template returns true without sending; any error was only logged
        	// in loadTemp.
        	return true;
        }
    }

    /**
     * 使用给定的邮件模型发送邮件
     */
    public boolean newsendMail(JSONObject param,MailModel model) throws Exception {
        if ("haier".equals(Convert.toReadStr(company))) {
            SendMailHaier tools = new SendMailHaier();
            return tools.sendMail(param, model);
        } else {
            logger.error("没有配置发邮件公司信息！[siit.mail.company]");
            return true;
        }
    }

    /**
     * 加载邮件模版，加载后缓存
     */
    private MailModel loadTemp(String path) throws Exception {
        // A cached model is returned at once, so later edits to a template file have no effect
        // once it has been loaded.
        MailModel result = MailTemplate.getTemplate(path);
        if (result == null) {
            ClassPathResource classPathResource = new ClassPathResource(path);
            if (classPathResource.exists()) {
                InputStream inputStream = classPathResource.getInputStream();
                // Decoded with the platform default charset, so non-ASCII template text depends on
                // the JVM's default encoding.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();
                String line = null;
                try {
                    // Lines are rejoined with "\n", so the stored text ends with a newline; a read
                    // error is printed and the text read so far is used.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                        builder.append("\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                String xslresult = builder.toString();
                // An empty file leaves result null and nothing is cached, so it is read again on
                // every call.
                if (!"".equals(xslresult)) {
                    MailModel model = new MailModel();
                    // The text must parse as XML with a HEAD element under the root holding
                    // mailtitle and mailcc; the whole document, not just its body, is stored as
                    // the content template.
                    Document doc = DocumentHelper.parseText(xslresult);
                    Element root = doc.getRootElement();
                    Element head = root.element("HEAD");
                    model.setTitle(Convert.toReadStr(head.elementText("mailtitle")));
                    model.setCc(Convert.toReadStr(head.elementText("mailcc")));
                    model.setConetnttemp(xslresult);
                    MailTemplate.addTemplate(path, model);
                    result = model;
                }

            } else {
                logger.error("没有配置邮件模版，返回！[" + path + "]");
            }

        }
        return result;
    }

    /**
     * Ad-hoc entry point that sends the "signfor" template with a null parameter object outside
     * Spring.
     */
    public static void main(String[] args) {
        SiitMailTools mailTools = new SiitMailTools();
        try {
            mailTools.sendMail(null, "signfor");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
