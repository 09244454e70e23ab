/*
 * Spring Data JPA repository for DataImagetoinvoicePO link rows, with one query that lists the
 * records tied to an image.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataImagetoinvoicePO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 
 * 功能描述:<br>
 * 影像与发票关系Repository
 *
 */
@Repository
public interface DataImageToInvoiceRepository extends JpaRepository<DataImagetoinvoicePO, String>, JpaSpecificationExecutor<DataImagetoinvoicePO>{

    /**
     * Filters by month, year and imageuuid and sorts by showindex. An image with no links gives an
     * empty list, not null.
     */
    @Query("from DataImagetoinvoicePO b where b.datamonth=:datamonth and b.datayear=:datayear and b.imageuuid=:imageuuid order by b.showindex ") 
    List<DataImagetoinvoicePO> findInvoiceByImageuuid(@Param("datamonth") String datamonth,@Param("datayear") String datayear,@Param("imageuuid")String imageuuid);


}
