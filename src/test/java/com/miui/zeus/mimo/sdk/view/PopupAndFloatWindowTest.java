/*
 * Covers two window views. PopupLayout must show through a PopupWindow sized and placed as set,
 * report show and dismiss to its listener, and handle dismiss and cancel differently.
 * FloatWindowSmallView must move its WindowManager layout params as it is dragged, with the sign
 * of the change flipped when gravity anchors it bottom-right.
 */
package com.miui.zeus.mimo.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.popup.PopupLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupAndFloatWindowTest {

    @Test
    public void popupShowsDismissesAndCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<String>();
        PopupLayout popup = new PopupLayout(activity);
        popup.setListener(new PopupLayout.PopupListener() {
            @Override
            public void onDismiss(PopupLayout p) {
                events.add("dismiss");
            }

            @Override
            public void onShow(PopupLayout p) {
                events.add("show");
            }
        });
        popup.setContentView(new TextView(activity));
        popup.setPopupWidth(200);
        popup.setPopupHeight(100);
        popup.setOutsideTouchable(true);
        // The popup is sized and made outside-touchable before it is shown at offset (10, 20) from
        // the top left.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 10, 20);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isShowing());
        // The underlying PopupWindow must carry the width, height and outside-touch set on the
        // popup.
        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertEquals(200, window.getWidth());
        assertEquals(100, window.getHeight());
        assertTrue(window.isOutsideTouchable());
        // Gravity and offsets are read from the root view's window params.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getRootView().getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
        assertEquals(10, params.x);
        assertEquals(20, params.y);
        assertEquals(Arrays.asList("show"), events);

        // dismiss hides the popup and reports "dismiss", but keeps the content: one child.
        popup.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("show", "dismiss"), events);
        assertEquals(1, popup.getChildCount());

        // Shown again, then cancelled: it hides and its content is removed, leaving no children.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        popup.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertEquals(0, popup.getChildCount());
    }

    /**
     * A drag is down, a move at the start point, a move to the end point, then up at 0, 10, 20 and
     * 30 ms; the change expected in the params is end minus start.
     */
    private static void drag(FloatWindowSmallView view, float fromX, float fromY, float toX, float toY) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, fromX, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void draggingTheFloatWindowMovesItsLayoutParams() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatWindowSmallView view = new FloatWindowSmallView(activity, new TextView(activity));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(100, 100,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, 0, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        view.setLayoutParams(params);
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
        // Adding the view to the window manager attaches it before it is touched.
        shadowOf(Looper.getMainLooper()).idle();

        // Top-left gravity: dragging from (50, 60) to (80, 100) adds 30 to x and 40 to y.
        int x = params.x;
        int y = params.y;
        drag(view, 50, 60, 80, 100);
        assertEquals(x + 30, params.x);
        assertEquals(y + 40, params.y);

        // Bottom-right gravity counts x and y from the right and bottom edges, so the change is
        // subtracted.
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Worked example: dx = -10 and dy = +50, so x goes from x+30 to x+40, and y goes from y+40
        // to y-10.
        drag(view, 80, 100, 70, 150);
        assertEquals(x + 40, params.x);
        assertEquals(y - 10, params.y);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
