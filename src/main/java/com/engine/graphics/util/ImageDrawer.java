/*
 * Draws a whole image at an anchor point, optionally flipped or rotated by a Sprite transform.
 */
package com.engine.graphics.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 整张图片的绘制, 可带 Sprite.TRANS_* 翻转.
 */
public final class ImageDrawer {

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor, int transform) {
        // The source region is the full image, so only the transform differs from a plain
        // drawImage.
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
