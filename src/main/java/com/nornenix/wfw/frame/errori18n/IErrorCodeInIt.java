/*
 * Contract for a hook that registers custom error codes.
 */
package com.nornenix.wfw.frame.errori18n;

public interface IErrorCodeInIt {    
    public void initErrorCode();
}
