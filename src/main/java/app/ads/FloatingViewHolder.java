/*
 * Plain data holder with no behaviour; callers set and read its three public fields directly, and
 * each stays null until assigned.
 */
package app.ads;

import android.view.View;
import android.view.WindowManager;

/**
 * 悬浮窗的视图、布局参数及其WindowManager
 */
public class FloatingViewHolder {
    public View view;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public FloatingViewHolder() {
    }
}
