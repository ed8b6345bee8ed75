/*
 * Draws single frames from images split into equal-width horizontal frames. It also draws integers
 * digit by digit from a ten-frame digit strip, doing its own anchor math because each digit is
 * placed top-left.
 */
package com.engine.core.base;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 横向排列的帧图: 画其中一帧(可翻转), 或用数字图(0-9 十帧)画整数.
 */
public final class SpriteSheet {

    public void drawFrame(Graphics g, Image img, int x, int y, int frame, int frames, int anchor) {
        drawFrame(g, img, x, y, frame, frames, anchor, Sprite.TRANS_NONE);
    }

    public void drawFrame(Graphics g, Image img, int x, int y, int frame, int frames, int anchor, int transform) {
        // Frame width is the image width divided by the frame count; frame 2 of a 70-pixel,
        // 7-frame strip starts at x 20.
        int w = img.getWidth() / frames;
        g.drawRegion(img, frame * w, 0, w, img.getHeight(), transform, x, y, anchor);
    }

    /** gap: 数字间距; digits: 至少显示的位数(前面补 0) */
    public void drawNumber(Graphics g, Image digitsImg, int value, int x, int y, int gap, int digits, int anchor) {
        // The sign is dropped, so -42 draws as 42.
        String s = String.valueOf(Math.abs(value));
        while (s.length() < digits) {
            s = "0" + s;
        }
        int w = digitsImg.getWidth() / 10;
        int h = digitsImg.getHeight();
        // Three 8-pixel digits with a gap of 2 span 3*8+2*2 = 28 pixels, so HCENTER shifts x left
        // by 14.
        int total = s.length() * w + (s.length() - 1) * gap;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= total / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= total;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        for (int i = 0; i < s.length(); i++) {
            // The digit character minus '0' picks the frame, so frame n must show digit n.
            drawFrame(g, digitsImg, x + i * (w + gap), y, s.charAt(i) - '0', 10, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void drawNumber(Graphics g, Image digitsImg, int value, int x, int y, int gap, int anchor) {
        drawNumber(g, digitsImg, value, x, y, gap, 1, anchor);
    }
}
