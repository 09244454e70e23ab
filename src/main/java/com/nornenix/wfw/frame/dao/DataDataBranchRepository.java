/*
 * Manages DataDataBranchPO links between a user and branches: listing a user's links, fetching one
 * user-branch link, and bulk-deleting all of a user's links.
 */
package com.nornenix.wfw.frame.dao;

import com.nornenix.wfw.frame.po.DataDataBranchPO;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DataDataBranchRepository extends JpaRepository<DataDataBranchPO, String>, JpaSpecificationExecutor<DataDataBranchPO> {

    /**
     * Returns the number of rows removed, which is 0 when the user has no links; as a bulk delete
     * it must run inside a transaction.
     */
    @Modifying
    @Query("delete from DataDataBranchPO b where useruuid = :useruuid")
    public int deleteRoleBranchByUseruuid(String useruuid);

    @Query("from DataDataBranchPO b where b.useruuid = :useruuid")
    public List<DataDataBranchPO> findByRoleBranch(String useruuid);

    /**
     * Returns a single entity: null when the user has no link to that branch, and an exception
     * when there are duplicate links.
     */
    @Query("from DataDataBranchPO b where b.useruuid = :useruuid And b.branchuuid = :branchuuid")
    public DataDataBranchPO findDataDataBranchPOByUseruuidAndAndBranchuuid(@Param("useruuid") String useruuid,
        @Param("branchuuid") String branchuuid);
}
