/*
 * Loads the shared exit-prompt image once when load is called; a missing or bad file becomes a
 * RuntimeException that names the path.
 */
package com.bf.scene;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 菜单画面共用的图片.
 */
public final class ScreenAssets {

    /** 退出提示的图片 */
    public static Image promptImage;

    public static void load() {
        try {
            promptImage = Image.createImage("/prompt.png");
        } catch (IOException e) {
            throw new RuntimeException("/prompt.png: " + e.getMessage());
        }
    }
}
