/*
 * Spring Data JPA repository for DataInfoManagementPO with a String id. It declares no queries of
 * its own, only the inherited CRUD, paging and Specification methods.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataInfoManagementPO;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface DataInfoManagementRepository extends JpaRepository<DataInfoManagementPO, String>, JpaSpecificationExecutor<DataInfoManagementPO>{

	


}
