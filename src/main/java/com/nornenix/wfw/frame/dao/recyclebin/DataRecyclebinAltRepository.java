/*
 * Spring Data JPA repository for DataRecyclebinAltPO rows with String ids, adding a bulk delete by
 * a list of recycleuuid values and a lookup of one row whose showkey is 'BARCODE'.
 */
package com.nornenix.wfw.frame.dao.recyclebin;

import com.nornenix.wfw.frame.po.recyclebin.DataRecyclebinAltPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * 回收站image对象的dao
 */
@Repository
public interface DataRecyclebinAltRepository extends JpaRepository<DataRecyclebinAltPO, String>, JpaSpecificationExecutor<DataRecyclebinAltPO> {

    /**
     * Bulk JPQL delete, so it must run inside a transaction.
     */
    @Modifying
    @Query("delete from DataRecyclebinAltPO where recycleuuid in (:recycleuuid)")
    void deleteByRecycleuuidIn(List<String> recycleuuid);

    /**
     * Returns a single entity, so two BARCODE rows for one recycleuuid make the call fail.
     */
    @Query("from DataRecyclebinAltPO where recycleuuid=:recycleuuid and showkey='BARCODE'")
    DataRecyclebinAltPO findImageBarcode(String recycleuuid);

}
