/*
 * Works on the DATA_WAITRELATION holding table. updateBatchData tags a bounded batch of pending
 * rows with a timer flag through native SQL, and findBatchData reads rows by a flag through the
 * repository. The remaining methods save, delete or search single records. The SQL row cap is
 * chosen from the configured JDBC driver class name, which must be present in the Spring
 * configuration for the bean to start.
 */
package com.nornenix.wfw.frame.service;

import com.nornenix.wfw.frame.dao.BaseNativeSqlRepository;
import com.nornenix.wfw.frame.dao.DataWaitRelationRepository;
import com.nornenix.wfw.frame.po.DataWaitRelationPO;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 暂存区
 */
@Service
public class DataWaitRelationService {

    private static final Logger logger = LoggerFactory.getLogger(DataWaitRelationService.class);


    @Value(value = "${spring.datasource.driver-class-name}")
    private String spring_datasource_driver_class_name;

    @Autowired
    private BaseNativeSqlRepository baseNativeSqlRepository;

    @Autowired
    private DataWaitRelationRepository dataWaitRelationRepository;


    /**
     * 更新待关联批量信息
     *
     * @param timerflag
     * @param optype
     * @param date
     */
    public void updateBatchData(String timerflag, String optype, Date date) throws Exception {

        String updatesql = "update DATA_WAITRELATION m set m.timerflag=:timerflag where status='0' and optype = :optype and updatedate < :enddate";

        // A driver name containing "mysql" gets LIMIT 200, which updates up to 200 rows; any other
        // gets Oracle-style rownum < 200, which stops at 199.
        if (spring_datasource_driver_class_name.contains("mysql")) {
            updatesql += " limit 200";
        } else {
            updatesql += " and rownum < 200";
        }

        // Keys must match the :timerflag, :optype and :enddate placeholders in the SQL above.
        Map<String, Object> param = new HashMap<>();
        param.put("timerflag", timerflag);
        param.put("optype", optype);
        param.put("enddate", date);
        baseNativeSqlRepository.executeSql(updatesql, param);

    }

    /**
     * 查询待关联批量信息
     *
     * @param timerflag
     * @return
     */
    public List<DataWaitRelationPO> findBatchData(String timerflag, String optype, Date currdate) {

        return dataWaitRelationRepository.findByAndTimerflag(timerflag, optype, currdate);

    }

    /**
     * 更新对象
     *
     * @param model
     */
    public void update(DataWaitRelationPO model) {

        dataWaitRelationRepository.save(model);
    }

    /**
     * 删除对象
     *
     * @param model
     */
    public void delete(DataWaitRelationPO model) {

        dataWaitRelationRepository.delete(model);
    }

    /**
     * 查询符合条件的待关联信息
     *
     * @param barcode
     * @param optype
     * @return
     */
    public List<DataWaitRelationPO> findBarcodeAndOptype(String barcode, String optype) {

        // The repository method takes optype first, so the arguments are passed in the reverse of
        // this method's order.
        return dataWaitRelationRepository.findByOptypeAndBarcode(optype, barcode);
    }

}
