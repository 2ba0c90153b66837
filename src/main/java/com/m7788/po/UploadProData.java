/*
 * Holds one upload batch. The fields other than infoList map one to one onto UploadProData table
 * columns through UploadProDataDaoImpl. id keeps its default of 0 until setId is called, which
 * rawQuery does for each row it reads.
 */
package com.m7788.po;

import java.util.ArrayList;

/**
 * 一批上传的进度；infoList只交给上传线程，不存库
 */
public class UploadProData {
	private int id;
	private int total;
	private int cur;
	private int failNum;
	private String date;
	private String fileName;
	private String type;
	private int flag;
	private String remark;
	/**
	 * Kept only in memory, so an object loaded from the table has a null infoList.
	 */
	private ArrayList<UploadInfo> infoList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCur() {
		return cur;
	}

	public void setCur(int cur) {
		this.cur = cur;
	}

	public int getFailNum() {
		return failNum;
	}

	public void setFailNum(int failNum) {
		this.failNum = failNum;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public ArrayList<UploadInfo> getInfoList() {
		return infoList;
	}

	public void setInfoList(ArrayList<UploadInfo> infoList) {
		this.infoList = infoList;
	}
}
