/*
 * Reads and removes DataChildRelationParentPO links between a main business record and form and a
 * child form. Lookups go by period and form pair, by the main side alone, or by one form and
 * business pair on either side; removal is a bulk delete on the main side.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataChildRelationParentPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DataChildRelationParentRepository extends JpaRepository<DataChildRelationParentPO, String>, JpaSpecificationExecutor<DataChildRelationParentPO> {

    /**
     * The return type is a list, so every link for that period, main record and form pair is
     * returned.
     */
    @Query("from DataChildRelationParentPO dmr where dmr.mainperiodval = :mainperiodval and dmr.mainbussuuid = :mainbussuuid " +
            "and dmr.mainformuuid = :mainformuuid and dmr.childformuuid = :childformuuid")
    List<DataChildRelationParentPO> findOneByInfo(String mainperiodval, String mainbussuuid, String mainformuuid, String childformuuid);



    /**
     * Spring Data derives this query from the method name; it matches mainbussuuid and
     * mainformuuid regardless of period.
     */
    List<DataChildRelationParentPO> findByMainbussuuidAndMainformuuid(String mainbussuuid, String mainformuuid);

    /**
     * This bulk JPQL delete must run inside a transaction. It skips entity callbacks and cascades,
     * and any matching entities already loaded stay stale in the persistence context.
     */
    @Modifying
    @Query("delete from DataChildRelationParentPO where mainbussuuid =:mainbussuuid and mainformuuid=:mainformuuid")
    void deleteByMainbussuuidAndMainformuuid(String mainbussuuid, String mainformuuid);

    /**
     * Matches a link whether the pair sits on its main or its child side, and a link that matches
     * on both sides is returned once.
     */
    @Query("from DataChildRelationParentPO where (mainformuuid = :formTypeUuid and mainbussuuid = :bussUuid) OR (childformuuid = :formTypeUuid and childbussuuid = :bussUuid) ")
    List<DataChildRelationParentPO> findByFormTypeUuidAndBussUuid(@Param("formTypeUuid") String formTypeUuid,
                                                                  @Param("bussUuid") String bussUuid);
}
