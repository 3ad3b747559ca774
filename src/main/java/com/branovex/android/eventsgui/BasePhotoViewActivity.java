/*
 * Activity base that routes a picked image through a crop step into a chosen PhotosView.
 * pickImage(PhotosView) records the view id in tagPhotoView, which is saved across recreation. The
 * picked URI launches the crop screen, and the cropped bitmap is written to a PNG file from
 * createImageFile. That file becomes a URI that is appended to the recorded view. Two helpers read
 * the PhotoURI arrays back from a view.
 */
package com.branovex.android.eventsgui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.branovex.android.BasePickImageActivity;
import com.branovex.android.PhotosView;
import com.branovex.android.data.PhotoURI;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;

abstract public class BasePhotoViewActivity extends BasePickImageActivity {
    private static final String CUR_IMAGE_TAG = "cur-image-tag";

    /**
     * -1 means no target view is recorded; both image callbacks then return without doing
     * anything.
     */
    int tagPhotoView = -1;

    public void pickImage(PhotosView photoView){
        tagPhotoView = photoView.getId();
        pickImage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null){
            tagPhotoView = savedInstanceState.getInt(CUR_IMAGE_TAG, -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Saving the id lets the target survive recreation while the picker or cropper is in
        // front.
        savedInstanceState.putInt(CUR_IMAGE_TAG, tagPhotoView);
    }

    @Override
    public void setImageURIToTag(Uri uri) {
        if (tagPhotoView == -1) return;

// start cropping activity for the picked image
        CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setInitialCropWindowPaddingRatio(0)
                .start(this);
    }

    @Override
    protected void setImageToTag(Bitmap bitmap) {
        if (tagPhotoView == -1) return;

        try {
            File resultFile = createImageFile();

            FileOutputStream outStream = new FileOutputStream(resultFile);
            try {
                // The quality value is ignored for lossless PNG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
            } finally {
                // Closing in finally releases the file handle even when compress or flush throws.
                outStream.close();
            }

            if (resultFile != null) {


                Uri resultUri;


                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    resultUri = Uri.fromFile(resultFile);
                } else {
                    resultUri = FileProvider.getUriForFile(this, "com.branovex.android.fileprovider", resultFile);
                }

                PhotosView pView = (PhotosView) findViewById(tagPhotoView);
                // If the recorded view is not in the current layout, the saved image is not shown
                // anywhere.
                if (pView != null) {
                    pView.addImageUri(resultUri);
                }
            }
        }catch (Exception e){
            // Any failure while creating, writing or converting the file is only logged, and no
            // image is added.
            Log.e("BasePhotoViewActivity", "Could not save the cropped image", e);
        }
    }

    /**
     * Returns null when no view with that id exists under rootView; the instance version below
     * does the same lookup in this activity's layout.
     */
    public static PhotoURI[] getPhotoUriValueWithError(View rootView,int viewID) {
        PhotosView photoView = (PhotosView) rootView.findViewById(viewID);
        if (photoView != null) {
            return photoView.getPhotosUri();
        }
        return null;
    }

    public PhotoURI[] getPhotoUriValueWithError(int viewID) {
        PhotosView photoView = (PhotosView) findViewById(viewID);
        if (photoView != null) {
            return photoView.getPhotosUri();
        }
        return null;
    }

}
