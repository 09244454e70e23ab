/*
 * Fetches the DataArearowPO rows for one data year and month under a given addarearowuuid,
 * alongside the inherited CRUD and Specification queries.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataArearowPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

public interface DataAreaRowRepository extends JpaRepository<DataArearowPO, String>, JpaSpecificationExecutor<DataArearowPO>{

    /**
     * Filters on addarearowuuid together with year and month, and returns an empty list when no
     * row matches.
     */
    @Query("from DataArearowPO b where b.datamonth=:datamonth and b.datayear = :datayear and b.addarearowuuid=:addarearowuuid ")
    public List<DataArearowPO> findAreaByImagetoinvuuid(String datayear, String datamonth,
        String addarearowuuid);
}
