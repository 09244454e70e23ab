/*
 * Spring Data JPA repository for DataTaxaddPO with String ids, adding one JPQL lookup by period
 * and tabuuid to the inherited CRUD and Specification operations.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataTaxaddPO;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface DataTaxAddRepository extends JpaRepository<DataTaxaddPO, String>, JpaSpecificationExecutor<DataTaxaddPO> {
    /**
     * 根据dataInit的入账凭证uuid找到对应明细凭证数据
     * @param datayear
     * @param datamonth
     * @param tabuuid  入账凭证uuid
     * @return
     */
    @Query(" from DataTaxaddPO b where b.datamonth=:datamonth and b.datayear=:datayear and b.tabuuid=:tabuuid")
    public DataTaxaddPO findTaxaddByuuid(String datamonth, String datayear, String tabuuid);
}
