/*
 * Spring Data JPA repository for DataRecyclebinPO with two derived finders, one by a list of pid
 * values and one by useruuid.
 */
package com.nornenix.wfw.frame.dao.recyclebin;

import com.nornenix.wfw.frame.po.recyclebin.DataRecyclebinPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * 回收站DAO层对象
 */
@Repository
public interface DataRecyclebinRepository extends JpaRepository<DataRecyclebinPO, String>, JpaSpecificationExecutor<DataRecyclebinPO> {

    /**
     * Queries come from the method names, so renaming those entity properties means renaming these
     * methods.
     */
    List<DataRecyclebinPO> findByPidIn(List<String> pid);
    List<DataRecyclebinPO> findByUseruuid(String userUuid);

}
