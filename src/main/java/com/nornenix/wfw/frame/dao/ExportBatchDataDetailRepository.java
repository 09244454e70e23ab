/*
 * Spring Data JPA repository for ExportBatchDataDetailPO rows, adding a derived lookup and a
 * derived bulk delete, both keyed on batchuuid, to the inherited operations.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.ExportBatchDataDetailPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Repository : 导出批次数据明细
 */
@Repository
public interface ExportBatchDataDetailRepository extends JpaRepository<ExportBatchDataDetailPO, String>, JpaSpecificationExecutor<ExportBatchDataDetailPO> {
	
	/**
	 * Returns every detail row of one batch, or an empty list when the batch has none.
	 */
	List<ExportBatchDataDetailPO> findByBatchuuid(@Param("batchuuid") String batchuuid);
	/**
	 * A derived delete loads the matching entities and removes them, so it needs an active
	 * transaction at the call site.
	 */
	void deleteByBatchuuid(@Param("batchuuid") String batchuuid);
}
