/*
 * Spring Data JPA repository for DataMainRelationPO rows that link a main business record to child
 * records within a period. Every lookup and delete keys on mainperiodval plus mainbussuuid, and
 * some also match form, module or child fields. Parameters without @Param bind by their Java
 * names.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataMainRelationPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DataMainRelationRepository extends JpaRepository<DataMainRelationPO, String>,JpaSpecificationExecutor<DataMainRelationPO>{
	
	@Modifying
	@Query(" delete from DataMainRelationPO where mainperiodval = :mainperiodval and mainbussuuid = :mainbussuuid")
	void deleteByBussuuid(String mainperiodval, String mainbussuuid);
	
	/**
	 * Also narrows to one main form and module, so relations for other forms of the same business
	 * are left out.
	 */
	@Query("select dmr from DataMainRelationPO dmr where dmr.mainperiodval=:mainperiodval and dmr.mainbussuuid = :mainbussuuid and dmr.mainformuuid = :mainformuuid and dmr.mainmodule = :mainmodule")
	List<DataMainRelationPO> queryDataMainRelationPOSBy(@Param("mainperiodval") String mainperiodval,@Param("mainbussuuid") String mainbussuuid,@Param("mainformuuid") String mainformuuid,@Param("mainmodule") String mainmodule);
	
	/**
	 * Returns a list, so duplicate relations for the same child come back together instead of
	 * failing as a single-result lookup would.
	 */
	@Query("from DataMainRelationPO dmr where dmr.mainperiodval = :mainperiodval and dmr.mainbussuuid = :mainbussuuid and dmr.childbussuuid = :childbussuuid")
	List<DataMainRelationPO> findOneByInfo(String mainperiodval, String mainbussuuid, String childbussuuid);
	
	/**
	 * Removes the relations for one child form and returns the number of rows deleted. Zero means
	 * none matched.
	 */
	@Modifying
	@Query("delete from DataMainRelationPO where mainperiodval = :mainperiodval and mainbussuuid = :mainbussuuid and childformuuid = :childformuuid")
	int deleteChildRelation(String mainperiodval, String mainbussuuid, String childformuuid);

}
