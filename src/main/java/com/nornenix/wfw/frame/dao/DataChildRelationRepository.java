/*
 * Reads and removes DataChildRelationPO links that tie a main business record and form to a child
 * record and form within a period. Lookups go by main record and child record, by main record and
 * form pair, by a form and business pair on either side, or by the child side. The two bulk
 * deletes clear either a main record's links for a period or every link of one child.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataChildRelationPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DataChildRelationRepository extends JpaRepository<DataChildRelationPO, String>, JpaSpecificationExecutor<DataChildRelationPO> {

    /**
     * This bulk delete removes every link under one main record in one period, whatever the child.
     * It needs a surrounding transaction and skips entity callbacks and cascades.
     */
    @Modifying
    @Query(" delete from DataChildRelationPO where mainperiodval = :mainperiodval and mainbussuuid = :mainbussuuid")
    void deleteByBussuuid(String mainperiodval, String mainbussuuid);

    /**
     * The return type is a list, so repeated links between the same main and child record in a
     * period all appear.
     */
    @Query("from DataChildRelationPO dmr where dmr.mainperiodval = :mainperiodval and dmr.mainbussuuid = :mainbussuuid " +
            "and dmr.childbussuuid = :childbussuuid")
    List<DataChildRelationPO> findOneByInfo(String mainperiodval, String mainbussuuid, String childbussuuid);

    @Query("from DataChildRelationPO dmr where dmr.mainperiodval = :mainperiodval and dmr.mainbussuuid = :mainbussuuid " +
            "and dmr.mainformuuid = :mainformuuid and dmr.childformuuid = :childformuuid")
    List<DataChildRelationPO> findOneByInfo(String mainperiodval, String mainbussuuid, String mainformuuid, String childformuuid);

    /**
     * Matches a link whether the pair sits on its main or its child side, and a link that matches
     * on both sides is returned once.
     */
    @Query("from DataChildRelationPO where (mainformuuid = :formTypeUuid and mainbussuuid = :bussUuid) OR (childformuuid = :formTypeUuid and childbussuuid = :bussUuid) ")
    List<DataChildRelationPO> findByFormTypeUuidAndBussUuid(@Param("formTypeUuid") String formTypeUuid,
                                                            @Param("bussUuid") String bussUuid);

    /**
     * Spring Data derives this query from the method name; it matches the child side without
     * regard to period.
     */
    List<DataChildRelationPO> findByChildbussuuidAndChildformuuid(String childbussuuid, String childformuuid);

    /**
     * This bulk delete clears a child's links in every period and for every main record. It needs
     * a transaction and leaves already-loaded entities stale.
     */
    @Modifying
    @Query("delete from DataChildRelationPO where childbussuuid=:childbussuuid and childformuuid=:childformuuid")
    void deleteByChildbussuuidAndChildformuuid(String childbussuuid, String childformuuid);
}
