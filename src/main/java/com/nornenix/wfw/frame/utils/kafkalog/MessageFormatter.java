package com.nornenix.wfw.frame.utils.kafkalog;

import ch.qos.logback.classic.spi.ILoggingEvent;

/**
 * MessageFormatter just return the String of "event.getFormattedMessage".
 *
 */
public class MessageFormatter implements Formatter {
    @Override
    public String format(ILoggingEvent event) {
        return event.getFormattedMessage();
    }
}
