package com.branovex.android;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.branovex.android.data.PhotoURI;
import com.branovex.common.NetworkImageViewWithLocalBmp;

/**
 * Shows one photo full screen: the PhotoURI passed as "photo-uri-param", either a picked file
 * (localURI) or a picture stored on the server (serverUri).
 */
public class ImageViewActivity extends BaseMyBabyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view_activity);
        setViewBackground(findViewById(R.id.image_view_appbar), R.drawable.n_ab_bg);
        Toolbar toolbar = findViewById(R.id.image_view_toolbar);
        toolbar.setTitle("");
        toolbar.findViewById(R.id.image_view_toolbar_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);

        PhotoURI photo = getIntent().getParcelableExtra("photo-uri-param");
        NetworkImageViewWithLocalBmp image = findViewById(R.id.image_view_image);
        if (photo != null) {
            // The local file wins, as in PhotosView; a server picture is loaded through Volley.
            if (photo.localURI != null) {
                image.setLocalImageBitmap(getBitmapFromUri(photo.localURI));
            } else if (photo.serverUri != null) {
                image.setImageUrl(photo.serverUri, MyBabyApp.getApplication().getImageLoader());
            }
        }
    }
}
