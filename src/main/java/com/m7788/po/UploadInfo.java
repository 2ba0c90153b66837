/*
 * Carries one image for HttpService.uploadPicture: every map entry becomes a text form field, the
 * entry under "url" also names the upload address, and a null or missing small file is skipped.
 */
package com.m7788.po;

import java.io.File;
import java.util.Map;

/**
 * 一张待上传的图片：请求参数、原图与小图
 */
public class UploadInfo {
	private Map<String, String> parmasMap;
	private File file;
	private File smallFile;

	public Map<String, String> getParmasMap() {
		return parmasMap;
	}

	public void setParmasMap(Map<String, String> parmasMap) {
		this.parmasMap = parmasMap;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public File getSmallFile() {
		return smallFile;
	}

	public void setSmallFile(File smallFile) {
		this.smallFile = smallFile;
	}
}
