/*
 * Gathers shared static helpers: the per-frame clock, one font, text box and sprite drawer, a
 * random source, a debug log, and a cached translucent strip for dimming the screen.
 */
package com.engine.core.base;

import com.bf.config.GameConfig;
import com.engine.core.base.scene.Scene;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 引擎入口: 帧时间, 随机数, 日志以及文字与图块的绘制工具.
 */
public final class Engine {

    /** 当前帧的时间(毫秒), 由帧循环每帧设置一次 */
    public static long now;

    public static final OutlineFont font = new OutlineFont();

    public static final TextArea text = new TextArea();

    public static final SpriteSheet sprites = new SpriteSheet();

    private static final Random rnd = new Random();

    /** 半透明的黑色横条, 压暗屏幕时平铺 */
    private static Image mask;

    /** 0 到 n-1 的随机数 */
    public static int random(int n) {
        // An n of 0 or less yields 0 instead of the exception that nextInt would throw.
        return n <= 0 ? 0 : rnd.nextInt(n);
    }

    /** a 到 b-1 的随机数 */
    public static int randomRange(int a, int b) {
        // randomRange(2, 5) gives 2, 3 or 4; if b <= a, it gives a.
        return a + random(b - a);
    }

    public static void log(String s) {
        if (GameConfig.调试模式) {
            System.out.println(s);
        }
    }

    /** 半透明地压暗整个屏幕(对话框背后) */
    public static void drawMask(Graphics g) {
        // The strip is rebuilt only when the screen width changes, and its 8-pixel rows are tiled
        // down the screen.
        if (mask == null || mask.getWidth() != Scene.screenWidth) {
            int[] argb = new int[Scene.screenWidth * 8];
            for (int i = 0; i < argb.length; i++) {
                // An alpha of 0x99 is about 60 percent black.
                argb[i] = 0x99000000;
            }
            mask = Image.createRGBImage(argb, Scene.screenWidth, 8, true);
        }
        for (int y = 0; y < Scene.screenHeight; y += 8) {
            g.drawImage(mask, 0, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
