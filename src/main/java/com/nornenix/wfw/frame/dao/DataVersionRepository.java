/*
 * Spring Data JPA repository for DataVersionPO rows, keyed by a String id, through which callers
 * look up version records by form id, business id, barcode or tabuuid, most of them limited to one
 * datayear/datamonth period. It also sets the attacount column on one record. Lookups declared
 * with a single DataVersionPO return type give null when nothing matches, while the List variants
 * give an empty list. The list lookups that sort use createdate descending, so the first element
 * is the newest record. Beyond these declarations, the interface inherits generic CRUD and
 * Specification-based querying from the two Spring Data interfaces it extends.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataVersionPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring Data generates the implementation at runtime, so every method here is either an annotated
 * JPQL query or a query derived from the method name.
 */
@Repository
public interface DataVersionRepository extends JpaRepository<DataVersionPO, String>, JpaSpecificationExecutor<DataVersionPO> {
    /**
     * 根据单据业务类型和标识，获取版本信息
     * @param bussid
     * @return
     */
    @Query("from DataVersionPO v where v.formuuid=:formuuid and v.bussid =:bussid  ")
	List<DataVersionPO> listImageVersionByFormidAndBussid(String formuuid, String bussid);

    /**
     * 根据业务标识，获取最大版本信息
     * @param bussid
     * @return
     */
    @Query("select v from DataVersionPO v where v.formuuid=:formuuid and v.bussid =:bussid and v.createdate = (select max(v2.createdate) from DataVersionPO v2 where v2.formuuid=:formuuid and v2.bussid =:bussid) order by v.createdate desc ")
	DataVersionPO getMaxVersionByFormidAndBussid(@Param("formuuid") String formuuid, @Param("bussid") String bussid);

    /**
     * 根据版本标识和年月，获取版本信息
     * @param uuid
     * @param datayear
     * @param datamonth
     * @return
     */
    @Query("from DataVersionPO v where v.datamonth=:datamonth and v.tabuuid=:tabuuid and v.datayear=:datayear ")
	DataVersionPO findVersionByUuid(@Param("tabuuid") String uuid, @Param("datayear") String datayear,
			@Param("datamonth") String datamonth);
    
    /**
     * 根据条形码信息
     * @param datayear
     * @param datamonth
     * @param barcode
     * @return
     */
    @Query("from DataVersionPO v where v.datayear=:datayear and v.datamonth=:datamonth and v.barcode=:barcode")
	DataVersionPO findVersionByBarcode(String datayear,String datamonth,String barcode);

    /**
     * Returns every version for one business id inside one year and month, newest createdate
     * first, so element 0 is the latest.
     */
    @Query("from DataVersionPO v where v.datamonth=:datamonth and v.bussid=:bussid and v.datayear=:datayear  order by v.createdate desc")
	List<DataVersionPO> findVersionByBussid(String datayear, String datamonth, String bussid);

    /**
     * 根据条形码信息
     * @return
     */
    @Query("from DataVersionPO v where v.datamonth=:datamonth and v.barcode=:barcode and v.datayear=:datayear  order by v.createdate desc")
	List<DataVersionPO> findVersionListByBarcode(@Param("datayear") String datayear,
			@Param("datamonth") String datamonth,@Param("barcode") String barcode);
    
    /**
     * Uses the same year, month and tabuuid filter as findVersionByUuid, and returns a single
     * record despite the List in its name.
     */
    @Query("from DataVersionPO v where v.datamonth=:datamonth and v.tabuuid=:tabuuid and v.datayear=:datayear")
    DataVersionPO findVersionListByTabuuid(@Param("datayear") String datayear,@Param("datamonth") String datamonth,@Param("tabuuid") String tabuuid);
    
    /**
     * 根据条形码和单据种类信息
     * @return
     */
    @Query("from DataVersionPO v where v.datamonth=:datamonth and v.barcode=:barcode and v.formuuid=:formuuid and v.datayear=:datayear  order by v.createdate desc")
 	List<DataVersionPO> findVersionListByFormuuidAndBarcode(@Param("datayear") String datayear, @Param("datamonth") String datamonth,
 			@Param("barcode") String barcode,@Param("formuuid") String formuuid);

    /**
     * Overload of findVersionListByBarcode that drops the year and month filter, so it searches
     * every period for the barcode; the two are told apart by argument count.
     */
    @Query("from DataVersionPO v where v.barcode=:barcode order by v.createdate desc")
    List<DataVersionPO> findVersionListByBarcode(@Param("barcode") String barcode);
    
    
    /**
     * Derived query that matches formuuid and bussid by equality; it uses the same filter as
     * listImageVersionByFormidAndBussid but expects at most one row.
     */
    DataVersionPO findByFormuuidAndBussid(String formuuid, String bussid);

    @Modifying
    @Transactional
    @Query("update DataVersionPO t set t.attacount = :attacount where  t.tabuuid = :tabuuid")
    void updateAttacountById(String tabuuid, String attacount);

}
