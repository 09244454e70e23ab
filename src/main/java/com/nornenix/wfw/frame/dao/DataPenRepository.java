/*
 * Spring Data JPA repository for DataPenPO rows, looked up by image id or by their own tabuuid.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataPenPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 
 * 影像批注Repository
 *
 */
@Repository
public interface DataPenRepository extends JpaRepository<DataPenPO, String>, JpaSpecificationExecutor<DataPenPO>{

    /**
     * Lists every row for an image with no month filter and no set order.
     */
    @Query(" select b from DataPenPO b where b.imageuuid =:imageuuid")
    List<DataPenPO> findPenByImageuuid(@Param("imageuuid") String imageuuid);
    
    /**
     * Single-row lookup by tabuuid within a month. It returns null when the row is absent.
     */
    @Query(" select b from DataPenPO b where b.datamonth=:datamonth and b.tabuuid =:tabuuid")
    DataPenPO findOnePenByTabuuid(@Param("tabuuid") String tabuuid,@Param("datamonth") String datamonth);

    /**
     * Counts rows with this tabuuid in any month, so a result above zero means the id exists.
     */
    @Query(" select count(b) from DataPenPO b where b.tabuuid =:tabuuid")
    Integer countByTabuuid(@Param("tabuuid") String tabuuid);

}
