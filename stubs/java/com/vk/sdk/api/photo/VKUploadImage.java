// Stand-in for the VK SDK: VKUploadImage (its served build doesn't link with androidx fragments).
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

/** An image to attach to a post, with its encoding. */
public class VKUploadImage {
    public final Bitmap mImageData;
    public final VKImageParameters mParameters;

    public VKUploadImage(Bitmap data, VKImageParameters parameters) {
        mImageData = data;
        mParameters = parameters;
    }
}
