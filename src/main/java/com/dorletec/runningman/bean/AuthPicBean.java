/*
 * Serializable record of one picture to upload, holding its type, id, key and an upload-done flag.
 * The Bitmap is transient, so after deserialization it is null and has to be set again with
 * setImageBitmap. Every accessor reads or writes a field directly.
 */
package com.dorletec.runningman.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class AuthPicBean implements Serializable{
    private boolean isUpLoaded;//标记是否已经上传完成
    private String imageType;
    private transient Bitmap imageBitmap;//Bitmap不可序列化
    private String imageID;
    private String pickey;

    public boolean isUpLoaded() {
        return isUpLoaded;
    }

    public void setUpLoaded(boolean upLoaded) {
        isUpLoaded = upLoaded;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public String getImageID() {
        return imageID;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    public String getPickey() {
        return pickey;
    }

    public void setPickey(String pickey) {
        this.pickey = pickey;
    }
}
