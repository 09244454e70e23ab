/*
 * Spring Data JPA repository for ExportBatchPO with String ids, adding two derived finders: one by
 * status, and one by creator within a year and month.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.ExportBatchPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Repository : 导出批次
 */
@Repository
public interface ExportBatchRepository extends JpaRepository<ExportBatchPO, String>, JpaSpecificationExecutor<ExportBatchPO> {
	
	/**
	 * Matches status exactly and returns every batch in that state, or an empty list.
	 */
	List<ExportBatchPO> findByStatus(@Param("status") String status);
	
	/**
	 * All three fields must match, so the list is limited to one creator's batches for a single
	 * datayear and datamonth.
	 */
	List<ExportBatchPO> findByCreatebyAndDatayearAndDatamonth(@Param("createby") String createby, @Param("datayear") String datayear, @Param("datamonth") String datamonth);
}
