/*
 * Spring Data JPA repository for DataRecyclebinSqlPO rows, adding a read and a bulk delete that
 * both select rows by a list of recycleuuid values.
 */
package com.nornenix.wfw.frame.dao.recyclebin;

import com.nornenix.wfw.frame.po.recyclebin.DataRecyclebinSqlPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * 回收站SQL
 */
@Repository
public interface DataRecyclebinSqlRepository extends JpaRepository<DataRecyclebinSqlPO, String>, JpaSpecificationExecutor<DataRecyclebinSqlPO> {

    /**
     * The JPQL delete runs in the database without loading the entities or cascading, and must run
     * inside a transaction.
     */
    @Modifying
    @Query("delete from DataRecyclebinSqlPO where recycleuuid in (:recycleuuid)")
    void deleteByRecycleuuidIn(List<String> recycleuuid);

    /**
     * Derived IN query, the read counterpart of the delete above.
     */
    List<DataRecyclebinSqlPO> findByRecycleuuidIn(List<String> recycleuuid);

}
