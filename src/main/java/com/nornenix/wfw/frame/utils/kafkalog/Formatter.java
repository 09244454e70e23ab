package com.nornenix.wfw.frame.utils.kafkalog;

import ch.qos.logback.classic.spi.ILoggingEvent;

/**
 * This interface is used to format (instances of)ILoggingEvent to String
 *
 */
public interface Formatter {
	/**
	 * Do format ILoggingEvent to String
	 * 
	 * @param event event to handle
	 * @return String which is the result of formating
	 */
    String format(ILoggingEvent event);
}
