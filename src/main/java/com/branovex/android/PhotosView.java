/*
 * Shows up to three photo tiles in a grid, plus an add-photo tile when editing, and lets the user
 * open or replace photos by tapping them. Photos are kept as a list of PhotoURI entries, each
 * drawn from a cached bitmap, a local Uri or a server address loaded through Volley. calckSize
 * turns the photo count and width into column, row and tile sizes, and onMeasure, onDraw and
 * clickExec all read those shared fields. When editing, a tap records the slot in
 * curSelectedNumPhoto and asks the hosting BasePhotoViewActivity to pick an image, which is later
 * handed back through addImageUri.
 */
package com.branovex.android;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.branovex.android.data.PhotoURI;
import com.branovex.android.eventsgui.BasePhotoViewActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class PhotosView extends View implements GestureDetector.OnGestureListener {

    /**
     * Caps the slot loops in onDraw and clickExec, and appends in addImageUri, so a full list
     * shows no add tile.
     */
    private final int MAX_PHOTO = 3;
    /**
     * Smallest tile width in pixels that calckSize tries to keep when choosing how many columns
     * fit.
     */
    private final float MIN_ONE_PHOTO_WIDTH = MyBabyApp.convertDpToPixel(140);
    /**
     * A tile is 8 gap widths wide; with 3 columns the width splits into 3*8 + 2 = 26 gap units.
     */
    private final int PHOTO_RATIO_X = 8; // отн ширина фото / пробел
    private final int PHOTO_RATIO_Y = 5; // высота фото = ширина фото * PHOTO_RATIO_Y / PHOTO_RATIO_X
    private final int CORNER_RADIUS_DP = 6; // скругление углов
    private final float CORNER_RADIUS = MyBabyApp.convertDpToPixel(CORNER_RADIUS_DP);

    /**
     * Gap between the hint text line and the first row of tiles, added into otstTop.
     */
    private final int TEXT_OTST_DP = 10; // отступ текста от картинки
    private final int TEXT_OTST = (int) MyBabyApp.convertDpToPixel(TEXT_OTST_DP);

    /**
     * Set in init and setIsReadOnly; it is 0 in read-only mode, where no hint text is drawn.
     */
    int otstTop; // откуда начинать картинки
    /**
     * This block is written only by calckSize and read by onMeasure, onDraw and clickExec, so they
     * all agree on where each tile is.
     */
    float fotoWidth;
    float fotoHeight;
    float spaceWidth;
    float spaceHeight;

    int numCols;
    int numRows;

    private ArrayList<PhotoURI> photosURI = new ArrayList<>();
    private Paint paintText;
    private boolean isReadOnly = false;
    /**
     * Stays -1 unless an editing tap chose a slot; addImageUri uses it to replace that slot or
     * append, then resets it.
     */
    public int curSelectedNumPhoto = -1; // какую по номеру фотку нажали

    private Paint paint;
    private Drawable cameraVectorDrawable;
    /**
     * Used instead of the small camera icon only when there are no photos, so the lone add tile
     * gets the big icon.
     */
    private Drawable cameraBigVectorDrawable;

    public PhotosView(Context context) {
        super(context);
        cameraVectorDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_camera);
        cameraBigVectorDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_camera_big);
        init(context);
    }

    public PhotosView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraVectorDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_camera);
        cameraBigVectorDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_camera_big);
        init(context);
    }

    public PhotosView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cameraVectorDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_camera);
        cameraBigVectorDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_camera_big);
        init(context);
    }

    private GestureDetectorCompat mDetector;
    /**
     * Runs after the field initializers, so curRect already exists when the hint text is measured
     * here.
     */
    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(MyBabyApp.convertDpToPixel(2));
        paint.setColor(0xFFE9E9E9);
        paint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));

        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTextAlign(Paint.Align.LEFT);
        paintText.setTextSize(MyBabyApp.convertDpToPixel(12));

        // The detector sends gestures back to this view's OnGestureListener methods, which turn
        // taps into clickExec calls.
        mDetector = new GestureDetectorCompat(context, this);

        String s = getResources().getString(R.string.photo_hint1);
        paintText.getTextBounds(s, 0, s.length(), curRect);
        // Reserves room above the grid for one line of hint text.
        otstTop = curRect.height() + TEXT_OTST;
    }

    public int getNumPhotos() {
        return photosURI.size();
    }

    /**
     * Changes only the top offset here; the grid is recalculated at the next calckSize call.
     */
    public void setIsReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;

        if (isReadOnly) {
            otstTop = 0;
        } else {
            String s = getResources().getString(R.string.photo_hint1);
            paintText.getTextBounds(s, 0, s.length(), curRect);
            otstTop = curRect.height() + TEXT_OTST;
        }
    }

    /**
     * Returns null rather than an empty array when there are no photos.
     */
    public PhotoURI[] getPhotosUri() {
        if (photosURI != null && photosURI.size() > 0) {
            return photosURI.toArray(new PhotoURI[0]);
        }
        return null;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found, so the view also works inside
     * themed or wrapped contexts; returns null if none is found.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static final String INSTANCE_PHOTOS_LOCAL_URI = "photo_local_uri";
    private static final String INSTANCE_PHOTOS_SERVER_URI = "photo_server_uri";
    private static final String INSTANCE_PHOTOS_COUNT = "photoCount";
    private static final String INSTANCE_STATE = "superState";

    /**
     * Each photo is saved under its index as either a local Uri or a server string; loaded bitmaps
     * are not kept and are fetched again when drawn.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
        bundle.putInt(INSTANCE_PHOTOS_COUNT, photosURI.size());
        for (int i=0; i<photosURI.size(); i++) {
            PhotoURI curPhoto = photosURI.get(i);
            if (curPhoto.localURI != null) {
                bundle.putParcelable(INSTANCE_PHOTOS_LOCAL_URI+i, curPhoto.localURI);
            } else {
                bundle.putString(INSTANCE_PHOTOS_SERVER_URI+i, curPhoto.serverUri);
            }
        }
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Entries that come back with neither a server nor a local address are skipped.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            int size = bundle.getInt(INSTANCE_PHOTOS_COUNT, 0);
            photosURI.clear();

            for (int i=0; i<size;i++) {
                PhotoURI curPU = new PhotoURI();
                curPU.serverUri = bundle.getString(INSTANCE_PHOTOS_SERVER_URI+i, null);
                curPU.localURI = bundle.getParcelable(INSTANCE_PHOTOS_LOCAL_URI+i);
                if (curPU.serverUri != null || curPU.localURI != null) {
                    photosURI.add(curPU);
                }
            }
            // Hands the nested View state on to the superclass instead of the whole Bundle.
            state = bundle.getParcelable(INSTANCE_STATE);
        }
        super.onRestoreInstanceState(state);
    }


    /**
     * Checks the same slots, with the same geometry, that onDraw paints; slot getNumPhotos() is
     * the add tile and exists only when editing and under MAX_PHOTO.
     */
    private void clickExec(float x, float y) {
        for (int i=0; i<=getNumPhotos(); i++) {
            if (isReadOnly && i == getNumPhotos()) break;
            if (i == MAX_PHOTO) break;
            int curCol = i % numCols;
            int curRow = i / numCols;
            int left = (int) (curCol * (fotoWidth + spaceWidth));
            int top = (int) (otstTop + curRow * (fotoHeight + spaceHeight));
            // Hit test against the tile bounds; edges count as inside.
            if (left <= x && top <= y && (left + fotoWidth >= x) && (top + fotoHeight >= y)) {
                Activity activity = getActivity();
                if (activity != null) {
                    if (isReadOnly) {
                        // в режиме только чтения - просмотр фотки
                        if (i >= 0 && i < photosURI.size()) {
                            PhotoURI curURI = photosURI.get(i);

                            Intent intent = new Intent(activity, ImageViewActivity.class);
                            intent.putExtra("photo-uri-param", curURI);
                            activity.startActivity(intent);
                        }
                    } else {
                        if (!(activity instanceof BasePhotoViewActivity)) {
                            throw new RuntimeException(activity.toString() + " must extend BasePhotoViewActivity");
                        }

                        // With two photos, a tap on slot 1 replaces photo 1, while slot 2 (the add
                        // tile) is past the end, so addImageUri appends.
                        curSelectedNumPhoto = i;
                        ((BasePhotoViewActivity) activity).pickImage(PhotosView.this);
                    }
                }
                // Stops after the first hit, since tiles do not overlap.
                break;
            }
        }
    }

    public void clearImageUri() {
        photosURI.clear();
    }

    /**
     * Wraps the picked Uri as a local photo; when the list is full and no slot was chosen, the
     * image is dropped.
     */
    public void addImageUri(Uri imageUri) {
        PhotoURI photoStringURI = new PhotoURI();
        photoStringURI.localURI = imageUri;

        boolean needRedraw = true;
        if (curSelectedNumPhoto >= 0 && curSelectedNumPhoto < photosURI.size()) {
            photosURI.set(curSelectedNumPhoto, photoStringURI);
        } else if (getNumPhotos() < MAX_PHOTO) {
            photosURI.add(photoStringURI);
        } else {
            needRedraw = false;
        }

        if (needRedraw) {
            requestLayout();
            invalidate();
            // Recomputes the grid right away so the fields match the new count before the next
            // layout pass.
            calckSize(getWidth());
        }

        curSelectedNumPhoto = -1; // очистили позицию
    }

    private void loadServerBitmap(final PhotoURI curPhotoURI) {
        // Volley may call back at once with a cached bitmap or with none; a null bitmap is
        // ignored, and so are errors.
        MyBabyApp.getApplication().getImageLoader().get(curPhotoURI.serverUri, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    // меняем размеры
                    curPhotoURI.loadedBitmap = bitmap;
                    requestLayout();
                    invalidate();
                    calckSize(getWidth());

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Appends to the current list and then starts a load for every entry with a server address,
     * the old ones as well as the new ones.
     */
    public void addImageUriArray(PhotoURI[] photoStringURIArray) {

        if (photoStringURIArray != null) {
            photosURI.addAll(Arrays.asList(photoStringURIArray));

            for (PhotoURI curPhotoURI: photosURI) {
                if (curPhotoURI.serverUri != null) {
                    loadServerBitmap(curPhotoURI);
                }
            }
        } else {
            photosURI = new ArrayList<>();
        }
    }

    /**
     * Like addImageUriArray but replaces the list first; a null array leaves an empty list.
     */
    public void setImageUriArray(PhotoURI[] photoStringURIArray) {
        if (photoStringURIArray != null) {
            photosURI.clear();
            photosURI.addAll(Arrays.asList(photoStringURIArray));

            for (PhotoURI curPhotoURI: photosURI) {
                if (curPhotoURI.serverUri != null) {
                    loadServerBitmap(curPhotoURI);
                }
            }
        } else {
            photosURI = new ArrayList<>();
        }
    }

    /**
     * Order of preference: cached bitmap, then a decode of the local Uri (not stored back into the
     * entry), then a server load that returns null until its callback redraws.
     */
    private Bitmap getBitmap(int index) {
        if (index >= 0 && index < photosURI.size()) {
            PhotoURI curURI = photosURI.get(index);
            if (curURI.loadedBitmap != null) {
                return curURI.loadedBitmap;
            }
            if (curURI.localURI != null) {
                return getBitmapFromUri(curURI.localURI);
            }
            if (curURI.serverUri != null) {
                loadServerBitmap(curURI);
                return null;
            }
        }
        return null;
    }

    Rect curRect = new Rect();
    RectF curRectF = new RectF();
    /**
     * Drawing order per slot: dashed rounded frame, camera icon centered in the tile, then the
     * photo on top, so the icon only shows where no photo covers it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!isReadOnly) {
            String s = getResources().getString(R.string.photo_hint1);

            paintText.setColor(ContextCompat.getColor(getContext(), R.color.editTextColor));
            paintText.getTextBounds(s, 0, s.length(), curRect);
            canvas.drawText(s, 0, 0 + curRect.height(), paintText);

            paintText.setColor(ContextCompat.getColor(getContext(), R.color.mainColor));
            // The second hint is drawn right after the first, starting at its measured width, with
            // MAX_PHOTO put into the format string.
            String s2 = String.format(getResources().getString(R.string.photo_hint2), MAX_PHOTO);
            int otstLeft = curRect.width();
            canvas.drawText(s2, otstLeft, 0+curRect.height(), paintText);
        }

        int curCount = getNumPhotos();
        for (int i=0; i<=curCount; i++) {
            // In read-only mode the extra add slot is skipped, so only photos are drawn.
            if (isReadOnly && i == curCount) continue;
            if (i == MAX_PHOTO) break;

            int curCol = i % numCols;
            int curRow = i / numCols;
            int left = (int) (curCol * (fotoWidth + spaceWidth));
            int top = (int) (otstTop + curRow * (fotoHeight + spaceHeight));
            curRectF.set(left, top, left+fotoWidth, top+fotoHeight);
            canvas.drawRoundRect(curRectF, CORNER_RADIUS, CORNER_RADIUS, paint);

            // рисуем кнопку или картинку
            if (curCount < 1) {
                cameraBigVectorDrawable.setBounds(left + (int) (fotoWidth - cameraBigVectorDrawable.getIntrinsicWidth()) / 2,
                        top + (int) (fotoHeight - cameraBigVectorDrawable.getIntrinsicHeight()) / 2,
                        left + (int) (fotoWidth + cameraBigVectorDrawable.getIntrinsicWidth()) / 2,
                        top + (int) (fotoHeight + cameraBigVectorDrawable.getIntrinsicHeight()) / 2);
                cameraBigVectorDrawable.draw(canvas);
            } else {
                cameraVectorDrawable.setBounds(left + (int) (fotoWidth - cameraVectorDrawable.getIntrinsicWidth()) / 2,
                        top + (int) (fotoHeight - cameraVectorDrawable.getIntrinsicHeight()) / 2,
                        left + (int) (fotoWidth + cameraVectorDrawable.getIntrinsicWidth()) / 2,
                        top + (int) (fotoHeight + cameraVectorDrawable.getIntrinsicHeight()) / 2);
                cameraVectorDrawable.draw(canvas);
            }

            // рисуем картинку
            if (i != curCount) {
                Bitmap curBitmap = getBitmap(i);
                if (curBitmap != null && !curBitmap.isRecycled()) {
                    curRect.set(0, 0, curBitmap.getWidth(), curBitmap.getHeight());
                    float bitmapRatio = (float)curBitmap.getHeight() / (float)curBitmap.getWidth();
                    float selfRatio = fotoHeight / fotoWidth;

                    // Fits the whole bitmap inside the tile and centers it. A 400x800 bitmap in a
                    // 272x170 tile has ratio 2 > 0.625, so it is scaled to 85x170 and centered
                    // across the width.
                    if (bitmapRatio > selfRatio) {
                        float zoomWidth = (curBitmap.getWidth() * fotoHeight) / curBitmap.getHeight();
                        curRectF.set(left + (fotoWidth-zoomWidth)/2, top, left + (fotoWidth+zoomWidth)/2, top + fotoHeight);
                        canvas.drawBitmap(curBitmap, curRect, curRectF, null);
                    } else {
                        float zoomHeight = (curBitmap.getHeight() * fotoWidth) / curBitmap.getWidth();
                        curRectF.set(left, top+(fotoHeight-zoomHeight)/2, left+fotoWidth, top+(fotoHeight+zoomHeight)/2);
                        canvas.drawBitmap(curBitmap, curRect, curRectF, null);
                    }
                }
            }
        }
    }

    /**
     * Also called with getWidth() from addImageUri and the image callback; before layout that
     * width is 0, and onMeasure calls this again with the real width.
     */
    private void calckSize(int width) {
        int count = getNumPhotos();

        if (count == 0) {
            if (isReadOnly) {
                numRows = numCols = 0;
            } else {
                numRows = numCols = 1;
            }
        } else {
            // When editing, one column is allowed for the add tile, up to MAX_PHOTO.
            int numCol = Math.min(MAX_PHOTO, (count+1));
            // Number of tiles of MIN_ONE_PHOTO_WIDTH that fit with a gap of one eighth of that
            // width between them, counting one gap fewer than tiles.
            int col = (int) ((width + MIN_ONE_PHOTO_WIDTH/PHOTO_RATIO_X) / (MIN_ONE_PHOTO_WIDTH*(PHOTO_RATIO_X+1)/PHOTO_RATIO_X));
            numCols = Math.min(numCol, col);
            // Any count above zero uses at least two columns, even on narrow widths.
            if (numCols < 2) {
                numCols = 2;
            }
            if (isReadOnly) {
                // Rows cover the last used slot index; when editing that is the add tile. Two
                // photos in two columns give min(2,2)/2 + 1 = 2 rows, and three read-only photos
                // in three columns give 1 row.
                numRows = Math.min(MAX_PHOTO - 1, (count-1)) / numCols + 1;
            } else {
                numRows = Math.min(MAX_PHOTO-1, count) / numCols + 1;
            }
        }

        // Integer division: a width of 900 with 3 columns gives 900/26 = 34, so tiles are 272 wide
        // and 170 high with a vertical gap of 21.25.
        spaceWidth = numCols == 0 ? 0 : width / (PHOTO_RATIO_X*numCols + numCols-1);
        fotoWidth = spaceWidth * PHOTO_RATIO_X;
        spaceHeight = fotoWidth * PHOTO_RATIO_Y / (PHOTO_RATIO_X*PHOTO_RATIO_X);
        fotoHeight = fotoWidth * PHOTO_RATIO_Y / PHOTO_RATIO_X;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calckSize(w);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 320dp is used when the parent leaves the width unspecified, and also caps the width
        // under AT_MOST.
        int desiredWidth = (int) MyBabyApp.convertDpToPixel(320);
        int desiredHeight;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            desiredWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            desiredWidth = Math.min(desiredWidth, widthSize);
        }

        calckSize(desiredWidth);
        // A read-only view with no photos gets 0 columns, 0 gaps and otstTop 0, so its height is
        // 0.
        desiredHeight = (int) (otstTop + fotoHeight * numRows + spaceHeight * (numRows-1));

        int width;
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(desiredHeight, heightSize);
        } else {
            height = desiredHeight;
        }
        width = desiredWidth;
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        clickExec(e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press counts as a tap, so holding a tile also opens or picks a photo.
        clickExec(e.getX(), e.getY());
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDetector.onTouchEvent(event)) {
            return true;
        }

        return false;
    }

    private Bitmap getBitmapFromUri(Uri uri) {
        return BaseMyBabyActivity.getBitmapFromUri(uri, getContext());
    }
}
