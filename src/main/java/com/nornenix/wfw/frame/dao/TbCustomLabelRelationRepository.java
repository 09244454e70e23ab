/*
 * Spring Data JPA repository for TbCustomLabelRelationPO with String ids, adding one derived
 * delete to the inherited operations.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.TbCustomLabelRelationPO;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface TbCustomLabelRelationRepository extends JpaRepository<TbCustomLabelRelationPO, String>, JpaSpecificationExecutor<TbCustomLabelRelationPO> {

	/**
	 * Deletes every row whose formUuid and bussUuid both equal the arguments; as a derived delete,
	 * it needs an active transaction.
	 */
	void deleteByFormUuidAndBussUuid(String formuuid, String bussuuid);

}
