/*
 * A single static list; every reader and writer sees the same items.
 */
package com.dorletec.runningman.utils.syspichelper;

import java.util.ArrayList;

/**
 * 相册中已选的图片, shared between the album and the screen that opened it.
 */
public class Bimp {
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
