/*
 * Per-thread stack of data source names. push and poll bracket a scope, and peek reads the
 * innermost name, returning null when none is set.
 */
package com.nornenix.wfw.frame.configs.dynamicdatasource;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * @description 当前线程的数据源(栈): 栈顶为当前数据源, 栈空时走默认数据源
 */
public class DynamicContextHolder {
    private static final ThreadLocal<Deque<String>> CONTEXT_HOLDER = ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * 获得当前线程数据源
     */
    public static String peek() {
        return CONTEXT_HOLDER.get().peek();
    }

    /**
     * 设置当前线程数据源
     * @param dataSource 数据源名称
     */
    public static void push(String dataSource) {
        CONTEXT_HOLDER.get().push(dataSource);
    }

    /**
     * 移除当前数据源, 恢复上一个数据源
     */
    public static void poll() {
        Deque<String> deque = CONTEXT_HOLDER.get();
        deque.poll();
        if (deque.isEmpty()) {
            // Dropping the emptied deque removes the thread-local entry, so a pooled thread keeps
            // nothing between requests.
            CONTEXT_HOLDER.remove();
        }
    }

    /**
     * 清空线程数据源, 切回默认数据源
     */
    public static void clearDataSource() {
        CONTEXT_HOLDER.remove();
    }
}
