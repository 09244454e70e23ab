/*
 * Persists a DataImagePO through its repository; the class-level @Transactional runs each call in
 * a Spring transaction, and the method adds no checks of its own.
 */
package com.nornenix.wfw.frame.service;

import com.nornenix.wfw.frame.dao.DataImageRepository;
import com.nornenix.wfw.frame.po.DataImagePO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统文件信息
 */
@Service
@Transactional
public class DataImageService {

    @Autowired
    private DataImageRepository dataImageRepository;

    /**
     * 保存
     *
     * @param dataImagePO 对象信息
     */
    public void save(DataImagePO dataImagePO) {
        dataImageRepository.save(dataImagePO);
    }

}
