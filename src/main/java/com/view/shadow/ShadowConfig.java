package com.view.shadow;

import java.io.Serializable;

/**
 * 阴影配置
 */
public class ShadowConfig implements Serializable {
    private int radius;
    private int dx, dy;
    private int color;

    /**
     * 获取尺寸
     * @return 尺寸
     */
    public int getPadding() {
        // Padding is twice the shadow size, so a shadow size of 12 gives 24 px on each side.
        return getShadowSize() << 1;
    }

    /**
     * 加色
     * @param color 颜色
     */
    public ShadowConfig setColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * 获取阴影尺寸
     * @return 尺寸
     */
    public int getShadowSize() {
        // Extent is the radius plus the larger offset, or 0 when the radius is not positive. For
        // example, radius 8, dx 2 and dy 4 give 12.
        return radius <= 0 ? 0 : radius + Math.max(dx, dy);
    }

    /**
     * Radius
     * @param radius 半径
     */
    public ShadowConfig setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /**
     * 返回颜色
     * @return color
     */
    public int getColor() {
        return color;
    }

    /**
     * @param dy y
     */
    public ShadowConfig setDy(int dy) {
        this.dy = dy;
        return this;
    }

    /**
     * 获取半径值
     * @return radius
     */
    public int getRadius() {
        return radius;
    }

    /**
     * 获取 X点
     * @return dx
     */
    public int getDx() {
        return dx;
    }

    /**
     * 获取 Y点
     * @return dy
     */
    public int getDy() {
        return dy;
    }
}
