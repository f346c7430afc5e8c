/*
 * Groups the device's MediaStore images into buckets keyed by bucket id and caches them in a
 * lazily created singleton. init must supply a ContentResolver before the first
 * getImagesBucketList call. Later calls reuse the cached map unless refresh is true. Each call
 * returns a fresh list holding the same ImageBucket objects.
 */
package com.dorletec.runningman.utils.syspichelper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读取系统相册: the MediaStore images grouped by bucket (folder).
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private ContentResolver cr;
	/**
	 * Insertion order is kept. With the newest-first query, the bucket holding the most recently
	 * modified image comes first.
	 */
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * refresh false reuses the list built by an earlier call.
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// A new list each time, so changing it leaves the cached map untouched; the buckets inside
		// are shared.
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	private void buildImagesBucketList() {
		// Clearing first makes a refresh rebuild from scratch instead of adding to old counts.
		bucketList.clear();
		String[] columns = new String[]{MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cur != null) {
			while (cur.moveToNext()) {
				String bucketId = cur.getString(0);
				ImageBucket bucket = bucketList.get(bucketId);
				// The first row of a bucket creates it and takes its display name. Later rows only
				// append, so count always equals imageList's size.
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(1);
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, bucket);
				}
				ImageItem imageItem = new ImageItem();
				imageItem.imagePath = cur.getString(2);
				bucket.imageList.add(imageItem);
				bucket.count++;
			}
			cur.close();
		}
		hasBuildImagesBucketList = true;
	}
}
