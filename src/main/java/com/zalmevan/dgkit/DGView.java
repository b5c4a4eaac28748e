/*
 * Full-screen SurfaceView that forwards its size and touch input to native code. In landscape,
 * onMeasure compares the display metrics with the real display size, may enlarge either dimension
 * to the real size, stores the result in nViewWidth and nViewHeight, writes it into the layout
 * params and passes it with side insets to NativeSetDisplayResolution. onTouchEvent turns
 * touchscreen pointer events into per-finger position and down/up calls keyed by pointer id.
 */
package com.zalmevan.dgkit;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

public class DGView extends SurfaceView {
    /**
     * Output size chosen in onMeasure; it is written only in landscape, so in portrait these keep
     * their earlier values, 0 before any landscape pass.
     */
    public int nViewHeight;
    public int nViewWidth;

    public native void NativeSetDisplayResolution(int width, int height, int leftInset, int rightInset, int topInset, int bottomInset);

    public native void NativeSetFingerDown(int fingerId, boolean down);

    public native void NativeSetFingerPosition(int fingerId, float x, float y);

    public DGView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int navBarHeight;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Portrait measurement stops here, so the native side is told a resolution only during
        // landscape passes.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        Resources resources = getContext().getResources();
        int sidePadding = 0;
        int identifier = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
        if (identifier > 0) {
            navBarHeight = resources.getDimensionPixelSize(identifier);
        } else {
            navBarHeight = 0;
        }
        // The navigation bar height read above goes only into the log line; values outside 0 to
        // 1000 are logged as 0.
        if (navBarHeight < 0 || navBarHeight > 1000) {
            navBarHeight = 0;
        }
        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        this.nViewWidth = widthPixels;
        this.nViewHeight = heightPixels;
        Display defaultDisplay = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        int realWidth = point.x;
        int realHeight = point.y;
        int viewWidth = this.nViewWidth;
        // Stretch to the real display size when it is at most 25% larger, padding the sides by the hidden width
        if (viewWidth < realWidth && viewWidth * 1.25d >= realWidth) {
            // Example: view width 2160, real width 2400 gives 240 / 2400 * 576 = 57.6, truncated
            // to 57, plus 8 = 65. Widths differing by more than 25% keep the view width and a
            // padding of 0.
            sidePadding = ((int) (((float) (realWidth - viewWidth)) / realWidth * 576.0f)) + 8;
            if (sidePadding > 128) {
                sidePadding = 128;
            }
            this.nViewWidth = realWidth;
        }
        int viewHeight = this.nViewHeight;
        if (viewHeight < realHeight && viewHeight * 1.25d >= realHeight) {
            this.nViewHeight = realHeight;
        }
        Log.d("DGKit-Java", "DGView: Meas " + measuredWidth + "x" + measuredHeight + ", DM " + widthPixels + "x" + heightPixels + ", REAL " + realWidth + "x" + realHeight + ", OUT " + this.nViewWidth + "x" + this.nViewHeight + ", (Bar " + navBarHeight + ")");
        getLayoutParams().width = this.nViewWidth;
        getLayoutParams().height = this.nViewHeight;
        // The padding is split evenly between left and right insets, an odd value losing one pixel
        // (65 gives 32 each); top and bottom insets are always 0.
        int halfPadding = sidePadding / 2;
        NativeSetDisplayResolution(this.nViewWidth, this.nViewHeight, halfPadding, halfPadding, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only events whose source is both a pointer class and a touchscreen are forwarded, yet
        // true is returned for every event, so the view consumes the rest as well.
        if ((motionEvent.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0 && (motionEvent.getSource() & InputDevice.SOURCE_TOUCHSCREEN) != 0) {
            int actionMasked = motionEvent.getActionMasked();
            if (actionMasked == MotionEvent.ACTION_MOVE) {
                // A move event carries every active pointer, so each one's position is sent.
                for (int i = 0; i < motionEvent.getPointerCount(); i++) {
                    int pointerId = motionEvent.getPointerId(i);
                    if (pointerId != MotionEvent.INVALID_POINTER_ID) {
                        NativeSetFingerPosition(pointerId, motionEvent.getX(i), motionEvent.getY(i));
                    }
                }
            } else {
                int actionIndex = motionEvent.getActionIndex();
                int pointerId = motionEvent.getPointerId(actionIndex);
                // For every other action the changed pointer's position is sent before its down
                // state, so native code knows where a finger lands or lifts.
                NativeSetFingerPosition(pointerId, motionEvent.getX(actionIndex), motionEvent.getY(actionIndex));
                if (actionMasked != MotionEvent.ACTION_DOWN && actionMasked != MotionEvent.ACTION_POINTER_DOWN) {
                    // A cancel releases every pointer in the event; actions other than down, up
                    // and cancel only update the position.
                    if (actionMasked == MotionEvent.ACTION_CANCEL) {
                        for (int i = 0; i < motionEvent.getPointerCount(); i++) {
                            NativeSetFingerDown(motionEvent.getPointerId(i), false);
                        }
                    } else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_POINTER_UP) {
                        NativeSetFingerDown(pointerId, false);
                    }
                } else {
                    NativeSetFingerDown(pointerId, true);
                }
            }
        }
        return true;
    }
}
