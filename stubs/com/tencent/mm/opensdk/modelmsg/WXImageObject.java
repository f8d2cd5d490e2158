/* Stand-in for the WeChat open SDK's image to share: the bitmap compressed to PNG bytes. */
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject {
    public byte[] imageData;

    /**
     * A missing or recycled bitmap gives no image data.
     */
    public WXImageObject(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            imageData = new byte[0];
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        imageData = bytes.toByteArray();
    }
}
