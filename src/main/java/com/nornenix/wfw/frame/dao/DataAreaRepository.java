/*
 * Fetches the DataAreaPO rows for one data year and month that carry a given imagetoinvuuid,
 * alongside the inherited CRUD and Specification queries.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataAreaPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface DataAreaRepository extends JpaRepository<DataAreaPO,String>,JpaSpecificationExecutor<DataAreaPO> {

    /**
     * The arguments come in the order year, month, uuid, and each binds by name to its
     * placeholder; an empty list means no match.
     */
    @Query("from DataAreaPO b where b.datamonth=:datamonth and b.datayear = :datayear and b.imagetoinvuuid=:imagetoinvoiceuuid")
    public List<DataAreaPO> findAreaByImagetoinvuuid(String datayear,String datamonth,String imagetoinvoiceuuid);
}
