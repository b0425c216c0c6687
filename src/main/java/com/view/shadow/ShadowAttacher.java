/*
 * Gives a view a rounded-rectangle shadow as its background. attach always uses a white fill and
 * zero corner radii, and the constructor applies the shadow at once. Applying it switches the view
 * to a software layer, widens its padding on each side by the config's padding, and sets a
 * ShadowDrawable as the background. A one-shot layout listener then sizes the drawable to the
 * view's measured width and height.
 */
package com.view.shadow;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 阴影处理
 */
public class ShadowAttacher {

    private ShadowConfig config;
    private int color;
    private float rx, ry;
    private ShadowDrawable shadowDrawable;
    private View view;

    /**
     * 构造
     * @param config 阴影配置
     * @param view 阴影view
     * @param color 颜色
     * @param rx radius
     * @param ry Radius
     */
    private  ShadowAttacher(ShadowConfig config, View view, int color, float rx, float ry) {
        this.config = config;
        this.view = view;
        this.color = color;
        this.rx = rx;
        this.ry = ry;
        // Each new attacher adds the padding again, so attaching twice to one view doubles the
        // extra padding.
        applyShadow();
    }

    /**
     * 给view附加阴影
     * @param config 配置类
     * @param view view
     * @return 附加到view的阴影处理对象
     */
    public static ShadowAttacher attach(ShadowConfig config, View view) {
        return new ShadowAttacher(config, view, Color.WHITE, 0, 0);
    }

    /**
     * 应用阴影
     */
    private void applyShadow() {
        // 阴影层需要软件绘制
        if (Build.VERSION.SDK_INT >= 11) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The padding is twice the shadow size: with radius 4, dx 2 and dy 3 the size is 4 + 3 =
        // 7, so 14 px are added on every side.
        int px = config.getPadding();

        // Update padding
        view.setPadding(
                view.getPaddingLeft() + px,
                view.getPaddingTop() + px,
                view.getPaddingRight() + px,
                view.getPaddingBottom() + px
        );

        shadowDrawable = new ShadowDrawable(config, color, rx, ry);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Measured sizes are only known after layout, so the bounds are set here. The
                // listener removes itself after this first call, so later size changes do not
                // resize the shadow.
                shadowDrawable.setBounds(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                if (Build.VERSION.SDK_INT >= 16) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(shadowDrawable);
        } else {
            view.setBackground(shadowDrawable);
        }
    }
}
