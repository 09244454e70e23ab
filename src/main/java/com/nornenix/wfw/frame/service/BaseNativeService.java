package com.nornenix.wfw.frame.service;

import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 使用原生SQL操作数据库访问类
 */
@Service
@Transactional
public class BaseNativeService {

    @Autowired
    private BaseNativeSqlRepository baseNativeSqlRepository;

    /**
     * 使用原生sql进行查询，返回List< Map<String,Object> >
     *
     * @param sql    sql语句
     * @param params 参数
     * @return list
     * @throws Exception
     */
    public List<Map<String, Object>> querySqlMap(String sql, Map<String, Object> params) throws Exception {
        return baseNativeSqlRepository.querySqlMap(sql, params);
    }

    /**
     * 使用原生sql进行查询，返回List
     *
     * @param sql    sql语句
     * @param params 参数
     * @return list
     * @throws Exception
     */
    public List querySqlList(String sql, Map<String, Object> params) throws Exception {
        return baseNativeSqlRepository.querySqlList(sql, params);
    }

    /**
     * 使用原生sql进行增删改操作
     *
     * @param sql    sql语句
     * @param params 参数
     * @return number
     * @throws Exception
     */
    public int executeSql(String sql, Map<String, Object> params) throws Exception {
        return baseNativeSqlRepository.executeSql(sql, params);
    }

    /**
     * 使用原生sql进行更新操作
     *
     * @param sql    sql
     * @param params 参数
     * @return number
     * @throws Exception
     */
    public int updateSql(String sql, Map<String, Object> params) throws Exception {
        return baseNativeSqlRepository.executeSql(sql, params);
    }
}
