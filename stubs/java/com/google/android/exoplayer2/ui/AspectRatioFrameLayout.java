// Stand-in for ExoPlayer 2's AspectRatioFrameLayout (com.google.android.exoplayer2.ui): ExoPlayer 2 is not served by
// the package registry this project can reach. A FrameLayout that either keeps the video's aspect ratio (FIT) or
// takes the whole space it is given (FILL).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {

    /** Shrinks one side so the content keeps its aspect ratio. */
    public static final int RESIZE_MODE_FIT = 0;
    /** Takes the whole space, stretching the content. */
    public static final int RESIZE_MODE_FILL = 3;

    private int resizeMode = RESIZE_MODE_FIT;
    private float aspectRatio;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    /** Width / height of the content, 0 while unknown. */
    void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (resizeMode == RESIZE_MODE_FILL || aspectRatio <= 0 || width == 0 || height == 0) {
            return;
        }
        if (aspectRatio > (float) width / height) {
            height = (int) (width / aspectRatio);
        } else {
            width = (int) (height * aspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
