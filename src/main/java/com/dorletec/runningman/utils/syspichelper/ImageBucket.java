package com.dorletec.runningman.utils.syspichelper;

import java.util.List;

/**
 * 相册文件夹列表
 *
 */
public class ImageBucket {
	/* 相册中图片数 */
	public int count = 0; 
	/* 相册名称 */
	public String bucketName;

	/* 相册中，图片集合 */
	public List<ImageItem> imageList;

}
