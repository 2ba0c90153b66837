/*
 * Holds an upload's outcome; ok starts true and desc starts null.
 */
package com.m7788.po;

/**
 * 一次上传的结果
 */
public class UploadResult {
	public boolean ok = true;
	public String desc;
}
