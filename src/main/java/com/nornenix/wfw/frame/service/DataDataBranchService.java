/*
 * Maintains per-user rows listing which branches' data a user may see, each holding a user key,
 * branch key and code, and a creation time. saveUserRoleBranch replaces the current user's rows
 * when none exist or the first stored row was not created today. addDataBranch adds, refreshes or
 * removes one user–branch pair on request. Both write through the same repository.
 */
package com.nornenix.wfw.frame.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nornenix.wfw.frame.dao.DataDataBranchRepository;
import com.nornenix.wfw.frame.dto.LoginVo;
import com.nornenix.wfw.frame.po.DataDataBranchPO;
import com.nornenix.wfw.frame.utils.Convert;
import com.nornenix.wfw.frame.utils.UserTools;
import com.nornenix.wfw.frame.viewvo.BizOutput;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataDataBranchService {

    private static final Logger logger = LoggerFactory.getLogger(DataDataBranchService.class);

    @Autowired
    private DataDataBranchRepository dataDataBranchRepository;

    /**
     * 当前用户的数据机构不是当天保存的时，重新保存
     *
     * @param modeljson
     */
    public void saveUserRoleBranch(JSONArray modeljson) {

        // Set when the stored rows must be replaced: none exist, or the first one was created on
        // another day.
        boolean b = false;
        LoginVo user = UserTools.getUser();

        List<DataDataBranchPO> list = dataDataBranchRepository.findByRoleBranch(user.getUserkey());
        if (list != null && list.size() > 0) {
            DataDataBranchPO model = list.get(0);
            Date d = model.getCreatetime();
            // Compares dates as yyyyMMdd strings, so only the calendar day counts: a row saved at
            // 23:59 and a check at 00:01 the next day give different strings and trigger a
            // rebuild, while two times on the same day never do.
            if (!Convert.formatDate(new Date(), "yyyyMMdd").equals(Convert.formatDate(d, "yyyyMMdd"))) {
                b = true;
            }
        } else {
            b = true;
        }
        if (b) {
            // Runs before the inserts even when modeljson is null or empty, which leaves the user
            // with no rows, so the next call rebuilds again.
            dataDataBranchRepository.deleteRoleBranchByUseruuid(user.getUserkey());
            if (modeljson != null && modeljson.size() > 0) {
                for (int i = 0; i < modeljson.size(); i++) {
                    JSONObject item = modeljson.getJSONObject(i);
                    DataDataBranchPO sm = new DataDataBranchPO();
                    sm.setTabuuid(Convert.getUUID());
                    sm.setBranchcode(item.getString("branchcode"));
                    sm.setBranchuuid(item.getString("branchuuid"));
                    sm.setUseruuid(user.getUserkey());
                    sm.setCreatetime(new Date());
                    dataDataBranchRepository.save(sm);
                }
            }
        }
    }

    /**
     * 添加用户可见的数据机构
     *
     * @param param
     * @return
     * @throws Exception
     */
    public BizOutput addDataBranch(JSONObject param) throws Exception {
        BizOutput bizOutput = new BizOutput();
        String useruuid = param.getString("useruuid");
        String branchuuid = param.getString("branchuuid");
        String optype = param.getString("optype");// 操作类型1添加，2移除
        DataDataBranchPO model = dataDataBranchRepository.findDataDataBranchPOByUseruuidAndAndBranchuuid(useruuid, branchuuid);

        if ("1".equals(optype)) {
            String branchcode = param.getString("branchcode");
            if (model == null) {
                model = new DataDataBranchPO();
                model.setTabuuid(Convert.getUUID());
                model.setUseruuid(useruuid);
                model.setBranchcode(branchcode);
                model.setBranchuuid(branchuuid);
                model.setCreatetime(new Date());
                dataDataBranchRepository.save(model);
            } else {
                model.setBranchcode(branchcode);
                model.setCreatetime(new Date());
                dataDataBranchRepository.save(model);
            }

        } else if ("2".equals(optype)) {
            if (model != null) {
                dataDataBranchRepository.delete(model);
            }
        }
        // Any optype other than "1" or "2", including null, writes nothing; this method never
        // fills in the returned BizOutput.
        return bizOutput;
    }
}
