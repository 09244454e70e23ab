/*
 * Spring Data JPA repository for DataImageCheckPO rows with String ids. On top of the inherited
 * CRUD and specification queries, it adds a lookup by file MD5 and a delete by MD5 and barcode.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataImageCheckPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DataImageCheckRepository extends JpaRepository<DataImageCheckPO, String>, JpaSpecificationExecutor<DataImageCheckPO> {

	@Query("from DataImageCheckPO t where t.filemd5 = :filemd5")
	List<DataImageCheckPO> findByFilemd5(String filemd5);

    @Modifying
    @Query("delete from DataImageCheckPO where filemd5 =:filemd5 and barcode = :barcode")
    void deleteByFilemd5AndBarcode(@Param("filemd5")String filemd5,@Param("barcode") String barcode) ;

}
