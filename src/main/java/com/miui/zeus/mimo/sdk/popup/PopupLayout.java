/*
 * Wraps a PopupWindow whose content view is this FrameLayout, so views added through
 * setContentView appear inside a full-screen, focusable popup with a transparent background. The
 * window is built once, in the constructor. Most public methods forward to it, catching and
 * logging exceptions instead of throwing them. The layout itself is the window's content, so
 * attaching and detaching it tracks the popup being shown and dismissed, and those are the moments
 * the PopupListener receives onShow and onDismiss.
 */
package com.miui.zeus.mimo.sdk.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.miui.zeus.logger.Logger;

import java.lang.reflect.Method;

public final class PopupLayout extends FrameLayout implements DialogInterface {
    private static final String TAG = "PopupWindow";
    private View contentView;
    private Context context = getContext();
    private PopupWindow popupWindow;
    private PopupListener listener;

    public PopupLayout(Context context) {
        super(context);
        buildWindow();

    }

    private void buildWindow() {
        context = getContext();
        this.popupWindow = createPopupWindow(context);
    }

    /**
     * Returns false both when the window is not showing and when the query itself throws.
     */
    public final boolean isShowing() {
        try {
            return popupWindow.isShowing();
        } catch (Exception e) {
            Logger.error(TAG, "isShowing e : ", e);
        }
        return false;
    }

    public final void setPopupHeight(int height) {
        try {
            popupWindow.setHeight(height);
        } catch (Exception e) {
            Logger.error(TAG, "setHeight e : ", e);
        }
    }

    public final void setPopupWidth(int width) {
        try {
            popupWindow.setWidth(width);
        } catch (Exception e) {
            Logger.error(TAG, "setWidth e : ", e);
        }
    }

    /**
     * Unlike the size setters, this call has no try block, so an exception from the window reaches
     * the caller.
     */
    public final void setOutsideTouchable(boolean touchable) {
        this.popupWindow.setOutsideTouchable(touchable);
    }

    public final void setListener(PopupListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the drawable to the popup window instead of setting this view's own background. The
     * field stays null until buildWindow runs after the superclass constructor, so any call made
     * before then is ignored.
     */
    @Override
    public final void setBackgroundDrawable(Drawable drawable) {
        if (this.popupWindow != null) {
            this.popupWindow.setBackgroundDrawable(drawable);
        }
    }

    private PopupWindow createPopupWindow(Context context) {

        PopupWindow window = null;
        if (contentView != null) {
            window = new PopupWindow(contentView);
        } else {
            window = new PopupWindow(context);
        }
        // MATCH_PARENT in both directions makes the popup cover its parent by default;
        // setPopupWidth and setPopupHeight can change this later.
        window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // The window shows this layout, not the view passed to setContentView, so later content
        // changes need no window update.
        window.setContentView(this);
        Rect padding = new Rect();
        window.getBackground().getPadding(padding);
        // Replacing the window background with a transparent drawable leaves only the added
        // content visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // LAST_SUB_WINDOW is applied through reflection; if that fails, the window keeps its
        // default layout type and only a log line records the failure.
        setWindowType(window, WindowManager.LayoutParams.LAST_SUB_WINDOW);
        return window;
    }

    // Sets the popup's window layout type through reflection
    private static void setWindowType(PopupWindow window, int type) {
        try {
            // The method is looked up by name with a single int parameter; a missing or
            // inaccessible method ends up in the catch block.
            Method method = PopupWindow.class.getDeclaredMethod("setWindowLayoutType",
                    Integer.TYPE);
            method.invoke(window, type);
        } catch (Exception e) {
            Logger.error(TAG, "setWindowType e : ", e);
        }
    }

    /**
     * Failures are logged as warnings instead of thrown, so callers learn whether the popup
     * appeared only through isShowing or the listener.
     */
    public final void showAtLocation(View parent, int gravity, int x, int y) {
        try {
            popupWindow.showAtLocation(parent, gravity, x, y);
        } catch (Exception e) {
            Logger.warn(TAG, "showAtLocation e : ", e);
        }
    }

    private void showAsDropDown(View parent, int xoff, int yoff) {
        try {
            popupWindow.showAsDropDown(parent, xoff, yoff);
        } catch (Exception e) {
            Logger.warn(TAG, "showAsDropDown e : ", e);
        }
    }

    /**
     * Replaces any previous children with the given view and returns this layout so calls can be
     * chained.
     */
    public final PopupLayout setContentView(View view) {
        removeAllViews();
        contentView = view;
        addView(contentView);
        return this;
    }

    @Override
    public final void dismiss() {
        try {
            popupWindow.dismiss();
        } catch (Exception e) {
            Logger.error(TAG, "dismiss e : ", e);
        }
    }

    /**
     * Dismisses first and clears the children afterwards, so the content is removed only once the
     * window is gone.
     */
    @Override
    public final void cancel() {
        dismiss();
        removeAllViews();
    }

    /**
     * Runs when dismissal detaches this layout from the window; a listener exception is logged and
     * does not interrupt the detach.
     */
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (this.listener != null) {
                this.listener.onDismiss(this);
            }
        } catch (Exception e) {
            Logger.error(TAG, "onDetachedFromWindow e : ", e);
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (this.listener != null) {
                this.listener.onShow(this);
            }
        } catch (Exception e) {
            Logger.error(TAG, "onAttachedToWindow e : ", e);
        }
    }

    public interface PopupListener {
        /**
         * Called when the popup layout is detached from its window.
         *
         * @param popup the popup layout
         */
        void onDismiss(PopupLayout popup);

        /**
         * Called when the popup layout is attached to its window.
         *
         * @param popup the popup layout
         */
        void onShow(PopupLayout popup);
    }

}
