/*
 * Stores and looks up links between a main business record, identified by period and business key,
 * and a child record. saveOrUpdate and findByData both use the repository's lookup on period, main
 * key and child business key. deleteMainRelation removes by period, main key and child form type
 * instead.
 */
package com.nornenix.wfw.frame.service;

import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.DataMainRelationRepository;
import com.nornenix.wfw.frame.po.DataMainRelationPO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 主单附属单据
 */
@Service
public class DataMainRelationService {

    private static final Logger logger = LoggerFactory.getLogger(DataMainRelationService.class);

    @Autowired
    private BaseNativeSqlRepository baseNativeSqlRepository;

    @Autowired
    private DataMainRelationRepository dataMainRelationRepository;

    /**
     * 直接保存关联关系
     *
     * @param model 绑定关系对象
     */
    public void save(DataMainRelationPO model) {
        dataMainRelationRepository.save(model);
    }

    /**
     * 保存关联关系，避免重复
     *
     * @param model
     */
    public void saveOrUpdate(DataMainRelationPO model) throws Exception {

        // If a matching link already exists nothing is written, so field changes on the passed
        // model are not saved; only a new key triple is inserted.
        List<DataMainRelationPO> list = dataMainRelationRepository.findOneByInfo(model.getMainperiodval(), model.getMainbussuuid(), model.getChildbussuuid());

        if (list == null || list.size() == 0) {
            dataMainRelationRepository.save(model);
        }
    }

    /**
     * 查询关联关系，无则返回null
     *
     * @param mainperiodval
     * @param mainbussuuid
     * @param childbussuuid
     * @return
     */
    public DataMainRelationPO findByData(String mainperiodval, String mainbussuuid, String childbussuuid) {
        List<DataMainRelationPO> list = dataMainRelationRepository.findOneByInfo(mainperiodval, mainbussuuid, childbussuuid);
        if (list != null && list.size() > 0) {
            // With several matches, only the first in repository order is returned.
            return list.get(0);
        }
        return null;
    }

    /**
     * 删除
     *
     * @param mainperiodval 业务周期
     * @param mainbussuuid  主单业务主键
     * @param childformuuid 子单表单类型
     */
    public void deleteMainRelation(String mainperiodval, String mainbussuuid, String childformuuid) {

        // Keyed on the child form type rather than a child business key, so one call can cover
        // more than one child record.
        dataMainRelationRepository.deleteChildRelation(mainperiodval, mainbussuuid, childformuuid);
    }

}
