/*
 * Spring Data JPA repository for DataTaxaddrowsPO detail rows with String ids, adding one JPQL
 * query that lists the rows of one invoiceuuid within a year and month.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataTaxaddrowsPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface DataTaxAddRowRepository extends JpaRepository<DataTaxaddrowsPO, String>, JpaSpecificationExecutor<DataTaxaddrowsPO> {
    /**
     * 根据dataInit的入账凭证uuid找到对应明细凭证数据
     * @param datayear
     * @param datamonth
     * @param invoiceuuid  入账凭证uuid--没有用其主键
     * @return
     */
    @Query(" from DataTaxaddrowsPO b where b.datamonth=:datamonth and b.datayear=:datayear and b.invoiceuuid = :invoiceuuid order by b.rowno ")
    public List<DataTaxaddrowsPO> findTaxrowByInvoiceuuid(String datamonth, String datayear, String invoiceuuid);
}
