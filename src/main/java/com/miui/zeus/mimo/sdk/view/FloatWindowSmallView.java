/*
 * Wraps one child view in a draggable FrameLayout that is moved through
 * WindowManager.updateViewLayout, so it must be attached through that WindowManager.
 * onInterceptTouchEvent records the press point while the child handles the touch, and takes over
 * the gesture once a move passes the touch slop, so taps still reach the child. onTouchEvent then
 * shifts the window by the finger's change in raw screen coordinates. All Y values are measured
 * with the status bar height subtracted. setLayoutParams must be given the window's params before
 * any drag, since each move reads and writes them.
 */
package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.miui.zeus.logger.Logger;

public final class FloatWindowSmallView extends FrameLayout {
    private static final String TAG = "FloatWindowSmallView";
    /**
     * Static cache shared by all instances; 0 means not looked up yet, so a failed lookup is
     * retried on every call.
     */
    private static int statusBarHeight;
    /**
     * Set through the setLayoutParams overload taking WindowManager.LayoutParams, which is
     * separate from the View's own layout params.
     */
    private WindowManager.LayoutParams layoutParams;

    private WindowManager windowManager;

    private float currentX;
    private float currentY;

    /**
     * Previous finger point; each move adds only the change since it, then overwrites it.
     */
    private float lastX;
    private float lastY;

    private View childView;

    private float touchStartX;
    private float touchStartY;

    public FloatWindowSmallView(Context context,View childView) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.childView = childView;
        addChildView();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            final ViewConfiguration configuration = ViewConfiguration.get(getContext());
            final int touchSlop = configuration.getScaledTouchSlop();
            // Movement beyond the slop on either axis makes this view take over the gesture; the
            // child then stops receiving it.
            if (Math.abs(ev.getRawY() - getStatusBarHeight() - touchStartY) > touchSlop || Math.abs(ev.getRawX() - touchStartX) > touchSlop){
                return true;
            }
        }else if(ev.getAction() == MotionEvent.ACTION_DOWN){
            // The press is recorded here because onTouchEvent does not see ACTION_DOWN when the
            // child consumes it.
            touchStartX = ev.getRawX();
            touchStartY = ev.getRawY() - getStatusBarHeight();

            currentX = ev.getRawX();
            currentY = ev.getRawY() - getStatusBarHeight();

            lastX = ev.getRawX();
            lastY = ev.getRawY() - getStatusBarHeight();
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void addChildView() {
        addView(childView);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int[] location = new int[2];
        getLocationInWindow(location);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: // 0
            touchStartX = event.getRawX();
            touchStartY = event.getRawY() - getStatusBarHeight();

            currentX = event.getRawX();
            currentY = event.getRawY() - getStatusBarHeight();

            lastX = event.getRawX();
            lastY = event.getRawY() - getStatusBarHeight();
            break;
        case MotionEvent.ACTION_MOVE: // 2
            currentX = event.getRawX();
            currentY = event.getRawY() - getStatusBarHeight();
            // With right gravity x counts from the right edge, so a finger moving 10 pixels right
            // lowers x by 10; bottom gravity flips y the same way.
            if ((layoutParams.gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                layoutParams.x -= (int) (currentX - lastX);
            } else {
                layoutParams.x += (int) (currentX - lastX);
            }
            if ((layoutParams.gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                layoutParams.y -= (int) (currentY - lastY);
            } else {
                layoutParams.y += (int) (currentY - lastY);
            }
            windowManager.updateViewLayout(this, layoutParams);

            // Updating the previous point after each move keeps deltas from adding up twice.
            lastX = currentX;
            lastY = currentY;
            break;
        case MotionEvent.ACTION_UP: // 1
            // Counts as a click only when the release is at exactly the press point, and then only
            // logs it.
            if (touchStartX == event.getRawX() && touchStartY == event.getRawY() - getStatusBarHeight()) {
                Logger.error(TAG, "float view has been clicked");
            }
            break;
        }
        return false;
    }

    public final void setLayoutParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    private int getStatusBarHeight() {
        if (0 == statusBarHeight)
            try {
                // Reads the platform's internal status bar height through reflection; on failure
                // it is logged and 0 is used, so Y values are not offset.
                Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                Object dimension = clazz.newInstance();
                int resourceId = (Integer) clazz.getField("status_bar_height").get(dimension);
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            } catch (Exception ex) {
                Logger.error(TAG, "getStatusBarHeight exception:", ex);
            }
        return statusBarHeight;
    }

}
