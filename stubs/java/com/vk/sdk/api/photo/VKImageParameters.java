// Stand-in for the VK SDK: VKImageParameters (its served build doesn't link with androidx fragments).
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

/** How an attached image is encoded for upload. */
public class VKImageParameters {
    final Bitmap.CompressFormat format;

    private VKImageParameters(Bitmap.CompressFormat format) {
        this.format = format;
    }

    public static VKImageParameters pngImage() {
        return new VKImageParameters(Bitmap.CompressFormat.PNG);
    }
}
