/*
 * Finds DataBusstypePO records within one data year and month: one record by tabuuid, one by
 * versionuuid and typeflag, or all records of a version in creation order.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataBusstypePO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface DataBussTypeRepository extends JpaRepository<DataBusstypePO, String>, JpaSpecificationExecutor<DataBusstypePO> {

    /**
     * The parameters run month, year, uuid, which is the reverse of the year-then-month order used
     * elsewhere; a single-entity return gives null on no match and throws on several.
     */
    @Query(" from DataBusstypePO b where b.datamonth=:datamonth and b.datayear=:datayear and b.tabuuid =:tabuuid")
    DataBusstypePO findDataBusstypePOByuuid(String datamonth, String datayear, String tabuuid);
    
    @Query(" from DataBusstypePO b where b.datamonth=:datamonth and b.datayear=:datayear and b.versionuuid =:versionuuid and b.typeflag=:typeflag")
    DataBusstypePO findDataBusstypePOByuuid(String datamonth, String datayear, String versionuuid,String typeflag);
    
    /**
     * Sorts ascending by createdate, so the earliest-created record comes first.
     */
    @Query(" from DataBusstypePO b where b.datamonth=:datamonth and b.datayear=:datayear and b.versionuuid =:versionuuid order by b.createdate ")
    List<DataBusstypePO> findBusstypeByVersionuuid(String datamonth, String datayear, String versionuuid);
}
