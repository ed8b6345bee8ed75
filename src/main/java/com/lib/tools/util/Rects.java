/*
 * Tests overlap and containment of {x, y, w, h} rectangles. Rectangles whose edges only touch do
 * not count as overlapping.
 */
package com.lib.tools.util;

/**
 * 矩形 {x, y, w, h} 的判断.
 */
public final class Rects {

    /** 两个矩形是否重叠 */
    public static boolean intersects(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
        return x < x2 + w2 && x2 < x + w && y < y2 + h2 && y2 < y + h;
    }

    /** 第一个矩形是否完全包含第二个 */
    public static boolean contains(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
        return x2 >= x && y2 >= y && x2 + w2 <= x + w && y2 + h2 <= y + h;
    }
}
