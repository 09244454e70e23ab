/*
 * Looks up DataAllTaxaddPO rows by invoice year, code and number, optionally narrowed to one form,
 * or singly by tabuuid within a data year and month, alongside the inherited CRUD and
 * Specification queries.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataAllTaxaddPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DataAllTaxAddRepository
        extends JpaRepository<DataAllTaxaddPO, String>, JpaSpecificationExecutor<DataAllTaxaddPO> {

    /**
     * Filters on invoicedateyear and does not look at month, so every row in that year with this
     * invoice code and number is returned.
     */
    @Query(" from DataAllTaxaddPO b where b.invoicedateyear=:year and b.invoicecode=:invoicecode and b.invoicenum=:invoicenum")
    List<DataAllTaxaddPO> findDataBusstypePOByuuid(String year, String invoicecode, String invoicenum);
    
    /**
     * Uses the same match as the overload above, with b.form also required to equal formtype.
     */
    @Query(" from DataAllTaxaddPO b where b.invoicedateyear=:year and b.invoicecode=:invoicecode and b.invoicenum=:invoicenum and b.form=:formtype ")
    List<DataAllTaxaddPO> findDataBusstypePOByuuid(String year, String invoicecode, String invoicenum,String formtype);
    
    /**
     * Because it returns one entity, Spring Data gives null when nothing matches and throws when
     * more than one row matches.
     */
    @Query(" from DataAllTaxaddPO where tabuuid=:tabuuid and datayear=:datayear and datamonth=:datamonth")
    DataAllTaxaddPO findDataAllTaxaddPOBy(@Param("tabuuid")String tabuuid,@Param("datayear")String datayear,@Param("datamonth")String datamonth);
}
