/*
 * Declares one JPQL query that reads DataRescanBillPO rows by period, barcode and form type. The
 * inherited CRUD and Specification operations work on DataVersionPO with String ids.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataRescanBillPO;
import com.nornenix.wfw.frame.po.DataVersionPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

 @Repository
public interface DataRescanBillRepository extends JpaRepository<DataVersionPO, String>, JpaSpecificationExecutor<DataVersionPO> {
	
	
	 /**
     * 根据条形码和单据种类信息
     * @return
     */
     @Query("from DataRescanBillPO v where v.datamonth=:datamonth and v.barcode=:barcode and v.formtypeuuid=:formtypeuuid and v.datayear=:datayear  order by v.createdate desc")
 	List<DataRescanBillPO> findRescanBillListByFormuuidAndBarcode(@Param("datayear") String datayear,
 			@Param("datamonth") String datamonth,@Param("barcode") String barcode,@Param("formtypeuuid") String formtypeuuid);
    
    

}
