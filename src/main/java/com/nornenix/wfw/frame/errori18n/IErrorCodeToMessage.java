/*
 * Contract for resolving an error code to a localized message.
 */
package com.nornenix.wfw.frame.errori18n;

public interface IErrorCodeToMessage {
    public String errorMsg(String errorcode);

    public String errorMsg(String errorcode, String language);
}
