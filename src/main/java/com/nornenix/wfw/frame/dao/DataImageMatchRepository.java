/*
 * Spring Data JPA repository for DataImageMatchPO rows with String ids. It adds a month-scoped
 * lookup by tabuuid and a month-scoped delete by barcode.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataImageMatchPO;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DataImageMatchRepository extends JpaRepository<DataImageMatchPO, String>, JpaSpecificationExecutor<DataImageMatchPO> {
	
	/**
	 * Returns null when nothing matches, and throws IncorrectResultSizeDataAccessException when
	 * more than one row does.
	 */
	@Query(" select b from DataImageMatchPO b where b.datamonth=:datamonth and b.tabuuid =:tabuuid")
	DataImageMatchPO findImageByImageuuid(@Param("tabuuid")String tabuuid, @Param("datamonth")String datamonth);
	
	/**
	 * Removes every row for the barcode in that month as one bulk statement, which needs an active
	 * transaction.
	 */
	@Modifying
	@Query("delete from DataImageMatchPO where datamonth=:datamonth and barcode=:barcode")
    void deleteByBarcode(@Param("datamonth") String datamonth,@Param("barcode") String barcode) ;

}
