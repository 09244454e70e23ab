/*
 * Spring Data JPA repository for DataWaitRelationPO rows. One query finds pending rows (status
 * '0') of one optype and timerflag whose updatedate is earlier than a given time, and is suited to
 * periodic polling. The other fetches rows by optype and barcode.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataWaitRelationPO;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Generic CRUD and Specification queries come from the extended interfaces; only the two JPQL
 * lookups below are declared here.
 */
@Repository
public interface DataWaitRelationRepository extends JpaRepository<DataWaitRelationPO, String>, JpaSpecificationExecutor<DataWaitRelationPO> {

	/**
	 * 根据类型和定时标识获取状态为0且更新时间早于指定时间的数据
	 * 
	 * @param timerflag
	 * @param optype
	 * @param currdate
	 * @return
	 */
	@Query("from DataWaitRelationPO b where b.status = '0' and b.optype = :optype and b.timerflag = :timerflag and b.updatedate < :currdate")
	public List<DataWaitRelationPO> findByAndTimerflag(@Param("timerflag") String timerflag,
			@Param("optype") String optype,@Param("currdate")Date currdate);

	/**
	 * 通过条形码和类型查询
	 * 
	 * @param optype
	 * @param barcode
	 * @return
	 */
	@Query("from DataWaitRelationPO b where b.optype=:optype and b.barcode = :barcode")
	List<DataWaitRelationPO> findByOptypeAndBarcode(@Param("optype") String optype, @Param("barcode") String barcode);

}
