/*
 * A static, process-wide HashMap caches parsed MailModel objects by template path; SiitMailTools
 * reads it first and fills it after loading a file.
 */
package com.nornenix.wfw.frame.jmail;

import java.util.HashMap;
import java.util.Map;

/**
 * 邮件模版
 */
public class MailTemplate {
    private static Map<String, MailModel> templist = new HashMap<>();

    public static void addTemplate(String path, MailModel model) {
        templist.put(path, model);
    }

    public static MailModel getTemplate(String path) {
        return templist.get(path);
    }

}
