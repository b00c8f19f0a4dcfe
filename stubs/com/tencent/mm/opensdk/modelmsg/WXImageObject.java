// Stand-in for the WeChat OpenSDK (an outside sharing service): an image share; the bitmap is kept
// as PNG bytes.
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;

    public WXImageObject() {
    }

    public WXImageObject(byte[] imageData) {
        this.imageData = imageData;
    }

    public WXImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageData = out.toByteArray();
    }

    /**
     * The real object also takes an imagePath and caps the data size; this one does neither.
     */
    @Override
    public boolean checkArgs() {
        return imageData != null && imageData.length > 0;
    }
}
