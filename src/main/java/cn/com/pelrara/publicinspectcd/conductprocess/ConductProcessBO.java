/*
 * Holds one conduct process as plain fields with getters and setters. It is Serializable so that
 * ConductProcessDetailActivity can receive it as an Intent extra. ConductProcessDAO fills it from
 * server XML rows: fully for a detail request, or with only id and name for a list request. The
 * detail activity shows the text fields and replaces null or empty ones with a placeholder.
 */
package cn.com.pelrara.publicinspectcd.conductprocess;

import java.io.Serializable;

public class ConductProcessBO implements Serializable{
	/**
	 * The fixed serialVersionUID keeps serialized instances readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -4291571021419272881L;
	/**
	 * Sent as the id parameter of the detail request; ConductProcessDAO passes 0 as the default
	 * when it reads the row's ID.
	 */
	private int id;
	private String name;
	/**
	 * The text fields come from the detail XML tags (COBJ, CN, CE, CNM, WCP, NCP, LTIME, PTIME,
	 * FS, CWIN, ITEL). Before display they are run through Html.fromHtml, so they may carry HTML
	 * markup.
	 */
	private String conductObj;
	private String conductCondition;
	private String conductEvidence;
	private String conductNeedMaterial;
	private String winConductProcess;
	private String netConductProcess;
	private String legalTimeLimit;
	private String promiseTimeLimit;
	private String feeStandard;
	private String conductWin;
	private String inspectTel;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getConductObj() {
		return conductObj;
	}

	public void setConductObj(String conductObj) {
		this.conductObj = conductObj;
	}

	public String getConductCondition() {
		return conductCondition;
	}

	public void setConductCondition(String conductCondition) {
		this.conductCondition = conductCondition;
	}

	public String getConductEvidence() {
		return conductEvidence;
	}

	public void setConductEvidence(String conductEvidence) {
		this.conductEvidence = conductEvidence;
	}

	public String getConductNeedMaterial() {
		return conductNeedMaterial;
	}

	public void setConductNeedMaterial(String conductNeedMaterial) {
		this.conductNeedMaterial = conductNeedMaterial;
	}

	public String getWinConductProcess() {
		return winConductProcess;
	}

	public void setWinConductProcess(String winConductProcess) {
		this.winConductProcess = winConductProcess;
	}

	public String getNetConductProcess() {
		return netConductProcess;
	}

	public void setNetConductProcess(String netConductProcess) {
		this.netConductProcess = netConductProcess;
	}

	public String getLegalTimeLimit() {
		return legalTimeLimit;
	}

	public void setLegalTimeLimit(String legalTimeLimit) {
		this.legalTimeLimit = legalTimeLimit;
	}

	public String getPromiseTimeLimit() {
		return promiseTimeLimit;
	}

	public void setPromiseTimeLimit(String promiseTimeLimit) {
		this.promiseTimeLimit = promiseTimeLimit;
	}

	public String getFeeStandard() {
		return feeStandard;
	}

	public void setFeeStandard(String feeStandard) {
		this.feeStandard = feeStandard;
	}

	public String getConductWin() {
		return conductWin;
	}

	public void setConductWin(String conductWin) {
		this.conductWin = conductWin;
	}

	public String getInspectTel() {
		return inspectTel;
	}

	public void setInspectTel(String inspectTel) {
		this.inspectTel = inspectTel;
	}

}
