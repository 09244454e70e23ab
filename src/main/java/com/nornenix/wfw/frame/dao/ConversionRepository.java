/*
 * Gives TbConversionPO rows, keyed by a String id, only the inherited CRUD, paging and
 * Specification queries; it declares no queries of its own.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.TbConversionPO;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface ConversionRepository extends JpaRepository<TbConversionPO, String>, JpaSpecificationExecutor<TbConversionPO> {
}
