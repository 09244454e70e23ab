/*
 * Spring Data JPA repository for DataProcessRelationWorkHisPO rows with String ids; it adds no
 * finders and relies on the inherited CRUD, paging and Specification queries.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataProcessRelationWorkHisPO;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface DataProcessRelationWorkHisRepository extends JpaRepository<DataProcessRelationWorkHisPO, String>, JpaSpecificationExecutor<DataProcessRelationWorkHisPO> {

}
