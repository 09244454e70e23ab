/*
 * Spring Data JPA repository for DataProcessRelationPO rows. Both of its queries are derived from
 * method names.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataProcessRelationPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * 
 * 功能描述:<br>
 * 流程关系Repository
 *
 */
@Repository
public interface DataProcessRelationRepository extends JpaRepository<DataProcessRelationPO, String>, JpaSpecificationExecutor<DataProcessRelationPO>{

	/**
	 * Matches the processId property. It returns null when no row matches and throws if more than
	 * one row shares the id.
	 */
	DataProcessRelationPO findByProcessId(String processid);
	
	//按表单、业务、结束标志和流程key查询，按创建时间倒序
	List<DataProcessRelationPO> findByFormuuidAndBussuuidAndIsEndAndProcessKeyOrderByCreatedateDesc(String formuuid, String bussuuid, String isend, String processkey);


}
