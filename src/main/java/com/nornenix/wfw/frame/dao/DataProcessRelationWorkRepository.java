/*
 * Spring Data JPA repository for DataProcessRelationWorkPO rows with String ids, adding one
 * derived finder to the inherited CRUD and Specification queries.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataProcessRelationWorkPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface DataProcessRelationWorkRepository extends JpaRepository<DataProcessRelationWorkPO, String>, JpaSpecificationExecutor<DataProcessRelationWorkPO> {

	/**
	 * Spring builds the query from the method name, so a row must match both formuuid and
	 * bussuuid; when nothing matches, the result is an empty list.
	 */
	List<DataProcessRelationWorkPO> findByFormuuidAndBussuuid(String formid, String bussid);

}
