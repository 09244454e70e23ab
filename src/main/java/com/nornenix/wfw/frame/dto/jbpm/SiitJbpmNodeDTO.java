/*
 * Describes one transition between workflow steps: the previous step and the next step's id, type,
 * name and alias. It also holds the id and name of the line joining them. CompleteTaskBeanDTO
 * holds one of these, so this class must stay serializable for that bean to serialize. All eight
 * fields are plain strings that start null.
 */
package com.nornenix.wfw.frame.dto.jbpm;

import java.io.Serializable;

/**
 * <p>Project:com.nornenix.wfw</p> 
 * <p>File: com.nornenix.wfw.frame.dto.jbpm.SiitJbpmNodeDTO</p> 
 */
public class SiitJbpmNodeDTO implements Serializable {
	
	private String preStepId;
	private String nextStepId;
	private String nextStepType;
	private String nextStepName;
	private String prestatus;//上一步骤名称	
	private String lineId;
	private String linename;//前一个节点到当前节点连线的名称，多是退回，通过，驳回，等。。
	private String nextNodeAs;//后一个步骤(点)别名信息
	public SiitJbpmNodeDTO() {
		super();
	}
	
	/**
	 * Takes the eight values in field order; nextStepName comes before prestatus here, while the
	 * accessors list them the other way round, so follow the parameter list when calling.
	 */
	public SiitJbpmNodeDTO(String preStepId, String nextStepId,
			String nextStepType, String nextStepName, String prestatus,
			String lineId, String linename, String nextNodeAs) {
		super();
		this.preStepId = preStepId;
		this.nextStepId = nextStepId;
		this.nextStepType = nextStepType;
		this.nextStepName = nextStepName;
		this.prestatus = prestatus;
		this.lineId = lineId;
		this.linename = linename;
		this.nextNodeAs = nextNodeAs;
	}

	public String getPreStepId() {
		return preStepId;
	}
	public void setPreStepId(String preStepId) {
		this.preStepId = preStepId;
	}
	public String getNextStepId() {
		return nextStepId;
	}
	public void setNextStepId(String nextStepId) {
		this.nextStepId = nextStepId;
	}
	public String getNextStepType() {
		return nextStepType;
	}
	public void setNextStepType(String nextStepType) {
		this.nextStepType = nextStepType;
	}
	public String getPrestatus() {
		return prestatus;
	}
	public void setPrestatus(String prestatus) {
		this.prestatus = prestatus;
	}
	public String getNextStepName() {
		return nextStepName;
	}
	public void setNextStepName(String nextStepName) {
		this.nextStepName = nextStepName;
	}
	public String getLineId() {
		return lineId;
	}
	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public String getLinename() {
		return linename;
	}

	public void setLinename(String linename) {
		this.linename = linename;
	}

	public String getNextNodeAs() {
		return nextNodeAs;
	}

	public void setNextNodeAs(String nextNodeAs) {
		this.nextNodeAs = nextNodeAs;
	}
	
	
	
	

}
