package com.mivolor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a photo kept only where the mask is opaque, with the frame drawn over it. While
 * transformation is on, a one-finger drag moves the photo under the mask.
 */
public class MaskImageView extends ImageView {

    private Bitmap photo, mask, frame;
    private boolean transformation;
    private float offsetX, offsetY, lastX, lastY;

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaskWithImageAndFrame(Bitmap photo, Bitmap mask, Bitmap frame) {
        this.photo = photo;
        this.mask = mask;
        this.frame = frame;
        offsetX = 0;
        offsetY = 0;
        buildImage();
    }

    public void setTransformation(boolean transformation) {
        this.transformation = transformation;
    }

    // The photo centred on a bitmap the size of the frame and moved by the drag, cut by the mask.
    private void buildImage() {
        int width = frame.getWidth();
        int height = frame.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(photo, (width - photo.getWidth()) / 2f + offsetX,
                (height - photo.getHeight()) / 2f + offsetY, null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, (width - mask.getWidth()) / 2f, (height - mask.getHeight()) / 2f, paint);
        canvas.drawBitmap(frame, 0, 0, null);
        setImageBitmap(result);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!transformation || photo == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    offsetX += event.getX() - lastX;
                    offsetY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    buildImage();
                }
                break;
        }
        return true;
    }
}
