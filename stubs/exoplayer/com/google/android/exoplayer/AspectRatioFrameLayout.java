// Stand-in for ExoPlayer r1.4 (README): a FrameLayout that measures to the aspect ratio it is given.
package com.google.android.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AspectRatioFrameLayout extends FrameLayout {
    private float aspectRatio;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float widthHeightRatio) {
        aspectRatio = widthHeightRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio == 0)
            return;
        // This stub has no tolerance, so any mismatch is resized to the exact ratio; ExoPlayer's
        // layout ignores small deviations.
        int width = Math.min(getMeasuredWidth(), (int) (getMeasuredHeight() * aspectRatio));
        int height = Math.min(getMeasuredHeight(), (int) (getMeasuredWidth() / aspectRatio));
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
