/*
 * Shows and hides views, optionally with the platform's fade-in and fade-out animations loaded
 * through the context.
 */
package com.tordavan.office.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * @function：显示/隐藏界面上的辅助视图(加载面板、按钮等), 可带淡入淡出动画
 */
public class AnimationHelper {

    private final Context context;

    /**
     * The context is used only to load the animation resources.
     */
    public AnimationHelper(Context context) {
        this.context = context;
    }

    /**
     * 淡入显示
     */
    public void showAnimView(View view) {
        // Made visible before the fade starts so that the animation can be seen.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
    }

    /**
     * 淡出隐藏
     *
     * @param invisible true 时保留占位(INVISIBLE), 否则 GONE
     */
    public void hideAnimView(View view, boolean invisible) {
        hideView(view, invisible);
        // 动画中的子视图即使已隐藏仍会被父视图绘制, 直到动画结束
        view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
    }

    /**
     * 直接隐藏
     *
     * @param invisible true 时保留占位(INVISIBLE), 否则 GONE
     */
    public void hideView(View view, boolean invisible) {
        view.setVisibility(invisible ? View.INVISIBLE : View.GONE);
    }
}
