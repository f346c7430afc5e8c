package com.dorletec.runningman.utils.syspichelper;

/**
 * 一张图片
 */
public class ImageItem {
	/* 图片文件路径 */
	public String imagePath;
}
