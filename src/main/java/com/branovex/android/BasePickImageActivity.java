/*
 * Lets a subclass obtain a user-chosen image. pickImage offers the gallery or the camera, and each
 * is started for a result. onActivityResult sends a gallery or camera Uri to setImageURIToTag. It
 * decodes a result from the cropper library's activity into a bitmap for setImageToTag. For the
 * camera, a file is created first and its path is kept in currentPhotoPath and in the saved
 * instance state, so the result can still be found if the activity is recreated while the camera
 * app is in front. Results with any other request code go to the superclass.
 */
package com.branovex.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Activity that lets the user pick an image from the gallery or take one with the camera. The
 * picked image's Uri goes to setImageURIToTag (which usually starts the cropper), and the cropped
 * result comes back as a bitmap to setImageToTag.
 */
public abstract class BasePickImageActivity extends BaseMyBabyActivity {
    /**
     * Bundle key under which currentPhotoPath survives recreation.
     */
    private static final String CUR_PHOTO_PATH = "cur-photo-path";
    /** File the camera writes into, kept across recreation. */
    private String currentPhotoPath = null;

    /** Receives the picked (not yet cropped) image. */
    public abstract void setImageURIToTag(Uri uri);

    /** Receives the cropped image. */
    protected abstract void setImageToTag(Bitmap bitmap);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored only on recreation. On a first start the path stays null, so a capture result
        // with no prepared file is ignored further down.
        if (savedInstanceState != null)
            currentPhotoPath = savedInstanceState.getString(CUR_PHOTO_PATH);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, so a restored activity never keeps a path from an earlier capture.
        outState.putString(CUR_PHOTO_PATH, currentPhotoPath);
    }

    public void pickImage() {
        show_Dialog(getString(R.string.l_pick_image_caption), getString(R.string.l_pick_image_text),
                getString(R.string.l_pick_image_gallery), v -> pickImageFromGallery(),
                getString(R.string.l_pick_image_camera), v -> pickImageFromCamera());
    }

    private void pickImageFromGallery() {
        // Before KitKat, ACTION_GET_CONTENT is shown in a chooser. From KitKat on,
        // ACTION_OPEN_DOCUMENT is used, whose Uri may take a persistable read grant. The two
        // request codes let onActivityResult tell which path answered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.l_pick_image_caption)), GALLERY_INTENT_CALLED);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
            startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
        }
    }

    private void pickImageFromCamera() {
        try {
            // The file must exist before the camera starts because the camera writes into it. If
            // creating it or building the intent throws, the error is shown and no camera is
            // started.
            File photoFile = createImageFile();
            currentPhotoPath = photoFile.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(photoFile));
            // Lets the camera app write the photo through a content Uri it does not own.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (Exception e) {
            showError(getString(R.string.m_error_pick_image) + "\n" + e.getMessage());
        }
    }

    /**
     * A new, empty JPEG file named by the current time in the app's pictures folder (the cache
     * folder when there is no external storage). The FileProvider paths cover both.
     */
    protected File createImageFile() throws IOException {
        // createTempFile adds a random part between this prefix and ".jpg", so two photos taken in
        // the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is not available.
        if (storageDir == null) storageDir = getCacheDir();
        storageDir.mkdirs();
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    private Uri getUriForFile(File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return Uri.fromFile(file);
        return FileProvider.getUriForFile(this, "com.branovex.android.fileprovider", file);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before resultCode because the cropper reports errors with its own result code. A
        // cancelled crop matches neither branch and does nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK && result != null && result.getUri() != null) {
                Bitmap bitmap = getBitmapFromUri(result.getUri());
                if (bitmap != null) setImageToTag(bitmap);
                else showError(R.string.m_error_pick_image);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                showError(getString(R.string.m_error_pick_image)
                        + (result != null && result.getError() != null ? "\n" + result.getError().getMessage() : ""));
            }
            return;
        }
        // A cancelled or failed gallery or camera pick falls through to the superclass.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GALLERY_INTENT_CALLED:
                case GALLERY_KITKAT_INTENT_CALLED:
                    if (data != null && data.getData() != null) {
                        if (requestCode == GALLERY_KITKAT_INTENT_CALLED) {
                            try {
                                getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } catch (Exception e) {
                                // not every provider grants a persistable permission; reading now still works
                            }
                        }
                        setImageURIToTag(data.getData());
                    }
                    return;
                case REQUEST_IMAGE_CAPTURE:
                    // Reads the photo back through the same kind of Uri that was handed to the
                    // camera, using the path saved before the camera started.
                    if (currentPhotoPath != null)
                        setImageURIToTag(getUriForFile(new File(currentPhotoPath)));
                    return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
