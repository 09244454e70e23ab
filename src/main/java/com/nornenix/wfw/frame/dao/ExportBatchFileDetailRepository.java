/*
 * Spring Data JPA repository for ExportBatchFileDetailPO rows, adding a derived lookup and a
 * derived delete, both keyed on batchuuid, to the inherited operations.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.ExportBatchFileDetailPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Repository : 导出批次文件明细
 */
@Repository
public interface ExportBatchFileDetailRepository extends JpaRepository<ExportBatchFileDetailPO, String>, JpaSpecificationExecutor<ExportBatchFileDetailPO> {
	
	/**
	 * Returns every file detail row of one batch, or an empty list when the batch has none.
	 */
	List<ExportBatchFileDetailPO> findByBatchuuid(@Param("batchuuid") String batchuuid);
	/**
	 * A derived delete loads the matching entities and removes them, so it needs an active
	 * transaction at the call site.
	 */
	void deleteByBatchuuid(@Param("batchuuid") String batchuuid);
}
