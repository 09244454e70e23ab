/*
 * Sets a language for each request from the Language header before the rest of the chain runs,
 * using UserTools.setLanguage; ErrorCodeToMessage reads the language back through
 * UserTools.getLanguage. A missing or empty header falls back to zh_CN. After the chain returns,
 * UserTools.removeUser is called in a finally block, so it runs even when a later filter or the
 * handler throws.
 */
package com.nornenix.wfw.frame.filters;

import com.nornenix.wfw.frame.utils.UserTools;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@WebFilter(filterName = "siitApiFilter", urlPatterns = "/*")
@Order(5)
public class SiitApiFilter implements Filter {
    private static Logger log = LoggerFactory.getLogger(SiitApiFilter.class);

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        log.info("Filter初始化中");
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        String lang = request.getHeader("Language");
        if (lang != null && !"".equals(lang)) {
            UserTools.setLanguage(lang);
        } else {
            // An empty header counts as missing; for example, Language set to en_US stores en_US,
            // while a request without the header stores zh_CN.
            lang = "zh_CN";
            UserTools.setLanguage(lang);
        }
        
        try {
            filterChain.doFilter(request, response);
        } finally {
            UserTools.removeUser();
        }
    }

    @Override
    public void destroy() {
        log.info("Filter销毁中");
    }
}
