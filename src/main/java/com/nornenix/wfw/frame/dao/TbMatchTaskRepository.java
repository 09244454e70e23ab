/*
 * Spring Data JPA repository for TbMatchTaskPO with String ids, adding a JPQL query that picks the
 * tasks claimed under one lock code and still eligible for another check.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.TbMatchTaskPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface TbMatchTaskRepository extends JpaRepository<TbMatchTaskPO, String> , JpaSpecificationExecutor<TbMatchTaskPO>  {
    /**
     * 获取待核查数据
     *   锁定标志匹配，匹配状态为1或3
     *  异常重试次数小于5
     * @param lockCode
     * @return
     */
    @Query("from TbMatchTaskPO t where  t.lockuuid =:lockCode and (t.matchstatus = '1' or t.matchstatus = '3')  and  t.matchcount < '5' ")
    List<TbMatchTaskPO> getTbMatchTaskPoByLockcode(String lockCode);
}
