/*
 * Detects when the soft keyboard opens or closes over an activity and reports its height in
 * pixels. observeKeyboard attaches a global layout listener to the window's decor view. On each
 * layout pass the listener compares the view's full height with the visible display frame,
 * subtracts the status bar height and tests the result against a threshold. The listener is stored
 * as a view tag under R.id.keyboard_listener so that removeKeyboardListener can detach it later.
 * Each pass also writes the static isShowKeyboard flag, which every registered listener shares.
 * The resource helpers return 0 or false when a system value cannot be read.
 */
package com.tencent.qcloud.tuikit.tuichat.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.tencent.qcloud.tuikit.tuichat.R;

/**
 * 键盘工具类
 */
public class KeyboardUtils {

    /**
     * Holds the state from whichever registered listener ran most recently, across all observed
     * activities. It is updated on every layout pass, even when no callback fires.
     */
    public static boolean isShowKeyboard = false;

    /**
     * 键盘高度变化监听器
     */
    public interface OnKeyboardListener {

        /**
         * 键盘显示/隐藏回调
         * @param isShow 是否显示键盘
         * @param keyboardHeight 键盘高度（像素）
         */
        void onKeyboardChanged(boolean isShow, int keyboardHeight);
    }

    /**
     * 注册键盘监听
     * @param activity Activity
     * @param listener 键盘变化监听器
     */
    public static void observeKeyboard(final Activity activity,
                                           final OnKeyboardListener listener) {

        // The decor view spans the whole window, while its visible display frame shrinks when the
        // keyboard covers part of it. The difference between the two gives the covered height.
        final View rootView = activity.getWindow().getDecorView();
        final ViewTreeObserver.OnGlobalLayoutListener globalListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {

                // This listener's last notified height and state are used to suppress repeat
                // callbacks. Both start as hidden with height 0, so a first pass with the keyboard
                // closed notifies no one.
                private int lastKeyboardHeight = 0;
                private boolean lastKeyboardState = false;

                @Override
                public void onGlobalLayout() {

                    Rect visibleFrame = new Rect();
                    rootView.getWindowVisibleDisplayFrame(visibleFrame);
                    int totalHeight = rootView.getHeight();
                    // Example: the decor view is 2400 high and the visible frame is 1500, giving a
                    // difference of 900. With an 80 px status bar the keyboard height is 820,
                    // which is above the capped threshold of 200, so the keyboard counts as shown.
                    int totalHeightDifference = totalHeight - visibleFrame.height();
                    int statusBarHeight = getStatusBarHeight(activity);
                    int navigationBarHeight = 0;
                    if (hasNavigationBar(activity)) {
                        navigationBarHeight = isNavigationBarVisible(activity) ? getNavigationBarHeight(activity) : 0;
                    }
                    // 实际键盘高度 = 总高度差 - 状态栏
                    int realKeyboardHeight = Math.max(totalHeightDifference - statusBarHeight, 0);
                    // 键盘高度阈值（屏幕高度的五分之一，最多200像素）
                    int keyboardThreshold = Math.min(totalHeight / 5, 200);
                    // 判断键盘是否显示
                    boolean currentKeyboardState = realKeyboardHeight > keyboardThreshold;
                    isShowKeyboard = currentKeyboardState;
                    // 避免重复触发
                    if (currentKeyboardState != lastKeyboardState
                        || (currentKeyboardState && Math.abs(realKeyboardHeight - lastKeyboardHeight)
                        > 10)) {
                        // This is reached only when the state flipped, or when the keyboard is
                        // shown and its height moved more than 10 px from the last notified value.
                        // For example, 820 to 835 notifies, but 820 to 828 does not.
                        if (listener != null) {
                            listener.onKeyboardChanged(currentKeyboardState, realKeyboardHeight);
                        }
                        // The last values are updated only after a notification. Small changes are
                        // therefore measured against the last notified height: 820, then 828, then
                        // 832 notifies at 832 because 832 minus 820 is 12.
                        lastKeyboardState = currentKeyboardState;
                        lastKeyboardHeight = realKeyboardHeight;
                    }
                }
            };

        // 添加布局监听器
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalListener);
        // Each call overwrites this tag. If a second listener is registered on the same activity,
        // only the newest one can be found by removeKeyboardListener.
        rootView.setTag(R.id.keyboard_listener, globalListener);
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Activity activity) {

        // Looks up the platform dimension by name, and getIdentifier returns 0 when it is absent.
        // In that case, or on an exception, the result is 0, and the status bar then remains part
        // of the computed keyboard height.
        int statusBarHeight = 0;
        try {
            Resources resources = activity.getResources();
            // 通过 resource ID 获取系统状态栏高度
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 获取导航栏高度
     */
    public static int getNavigationBarHeight(Activity activity) {

        // Follows the same pattern as getStatusBarHeight. It returns 0 when the platform dimension
        // is missing or reading it throws.
        int navigationBarHeight = 0;
        try {
            Resources resources = activity.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return navigationBarHeight;
    }

    /**
     * 检查设备是否有导航栏
     */
    public static boolean hasNavigationBar(Activity activity) {

        // Reads the platform's navigation bar configuration flag. It returns false when the
        // resource is not found or the lookup throws.
        try {
            Resources resources = activity.getResources();
            int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            if (resourceId > 0) {
                return resources.getBoolean(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检查导航栏是否可见
     */
    public static boolean isNavigationBarVisible(Activity activity) {

        try {
            int systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            // The bar counts as visible only if none of the four hide, fullscreen or immersive
            // flags is set on the decor view.
            return (systemUiVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                && (systemUiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                && (systemUiVisibility & View.SYSTEM_UI_FLAG_IMMERSIVE) == 0
                && (systemUiVisibility & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 调试方法：打印屏幕信息
     */
    private static void logDebugInfo(int screenHeight, int visibleHeight, int totalHeightDifference,
                                     int statusBarHeight, int navigationBarHeight, int realKeyboardHeight, boolean isVisible) {

        String debugInfo = "屏幕高度: " + screenHeight + ", 可见高度: " + visibleHeight + ", 总高度差: " + totalHeightDifference
            + ", 状态栏: " + statusBarHeight + ", 导航栏: " + navigationBarHeight + ", 真实键盘高度: " + realKeyboardHeight
            + ", 键盘显示: " + isVisible;

        Log.d("KeyboardUtils", debugInfo);
    }

    /**
     * 移除监听器
     */
    public static void removeKeyboardListener(View rootView) {

        try {
            // Retrieves the listener from the tag set by observeKeyboard, so rootView must be the
            // same decor view. The tag is not cleared, and any exception is caught and printed
            // rather than thrown.
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(
                (ViewTreeObserver.OnGlobalLayoutListener) rootView.getTag(R.id.keyboard_listener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
