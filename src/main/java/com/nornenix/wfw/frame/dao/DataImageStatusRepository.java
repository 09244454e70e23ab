/*
 * Spring Data JPA repository for DataImageStatusPO rows, adding one lookup by image id.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataImageStatusPO;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface DataImageStatusRepository extends JpaRepository<DataImageStatusPO, String>, JpaSpecificationExecutor<DataImageStatusPO>{

	/**
	 * Binds dataimageuuid by parameter name. It returns null when no row matches and throws if
	 * several match.
	 */
	@Query("from DataImageStatusPO b where b.dataimageuuid=:dataimageuuid") 
    DataImageStatusPO findDataImageStatusPOByDataimageuuid(String dataimageuuid);
}
