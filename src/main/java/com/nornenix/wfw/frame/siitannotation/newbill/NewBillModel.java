/*
 * The result of INewBillServer.findCreateSql, gathering the row updates to run, the new relation
 * records to save, the history entries for data sent back, and the main-table updates kept apart
 * so they run last. It also carries two flags.
 */
package com.nornenix.wfw.frame.siitannotation.newbill;

import com.nornenix.wfw.frame.dto.PublicHistoryflowDTO;
import com.nornenix.wfw.frame.po.DataMainRelationPO;

import java.util.List;

public class NewBillModel {

    /**
     * None of the four lists is created here, and each stays null until its setter runs.
     */
    private List<BillRow> updatemodel; // 行更新sql信息
    private List<DataMainRelationPO> listrelation; // 新建数据保存
    private List<PublicHistoryflowDTO> historylist; // 数据被人为打回的数据通知引擎
    private List<BillRow> lastupdatemodel; // 发起流程更新主表数据，主表更新放到最后
    /**
     * The two flags start out opposite, barcodeenable false and sendstatus true, as in the empty
     * model NewBillDefault returns.
     */
    private boolean barcodeenable = false; // 数量列表barcode是否使用单据编码规则
    private boolean sendstatus = true; // 数据更新状态信息

    public boolean isSendstatus() {
        return sendstatus;
    }

    public void setSendstatus(boolean sendstatus) {
        this.sendstatus = sendstatus;
    }

    public boolean isBarcodeenable() {
        return barcodeenable;
    }

    public void setBarcodeenable(boolean barcodeenable) {
        this.barcodeenable = barcodeenable;
    }

    public List<BillRow> getLastupdatemodel() {
        return lastupdatemodel;
    }

    public void setLastupdatemodel(List<BillRow> lastupdatemodel) {
        this.lastupdatemodel = lastupdatemodel;
    }

    public List<PublicHistoryflowDTO> getHistorylist() {
        return historylist;
    }

    public void setHistorylist(List<PublicHistoryflowDTO> historylist) {
        this.historylist = historylist;
    }

    public List<DataMainRelationPO> getListrelation() {
        return listrelation;
    }

    public void setListrelation(List<DataMainRelationPO> listrelation) {
        this.listrelation = listrelation;
    }

    public List<BillRow> getUpdatemodel() {
        return updatemodel;
    }

    public void setUpdatemodel(List<BillRow> updatemodel) {
        this.updatemodel = updatemodel;
    }
}
