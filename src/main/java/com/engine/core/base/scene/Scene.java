/*
 * Base class for screens, with static screen-size fields and key helpers shared by all screens.
 * reset makes a screen current and hides the previous one; hide and onInterrupt both clear all
 * held keys. setSize records the canvas size and recenters the play area, and handleKey turns
 * press and release events into Input key bits.
 */
package com.engine.core.base.scene;

import com.bf.config.GameConfig;
import com.lib.game.kit.device.Input;

import javax.microedition.lcdui.Graphics;

/**
 * 所有画面的基类. 帧循环每帧依次调用当前画面的 update(输入), advance(逻辑), resume(声音与动画), render(绘制).
 */
public abstract class Scene {

    /** 当前显示的画面 */
    public static Scene current;

    /** 画布大小 */
    public static int screenWidth = GameConfig.screenWidth;
    public static int screenHeight = GameConfig.screenHeight;

    /** 居中的 240x320 游戏区域 */
    public static int areaWidth = GameConfig.screenWidth;
    public static int areaHeight = GameConfig.screenHeight;
    public static int areaX;
    public static int areaY;

    public static boolean isKeyPressed(int mask) {
        return Input.keys.isPressed(mask);
    }

    public abstract void update();

    public abstract void advance();

    public abstract void resume();

    public abstract void render(Graphics g);

    /** 成为当前画面 */
    public void reset() {
        if (current != null) {
            current.hide();
        }
        current = this;
    }

    /** 不再是当前画面: 放开所有按键 */
    public void hide() {
        Input.keys.clear();
    }

    protected void setSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // A 240x320 area on a 320x480 canvas starts at (40, 80).
        areaX = (width - areaWidth) / 2;
        areaY = (height - areaHeight) / 2;
    }

    /** 手机把游戏藏起来了(来电等): 按着的键不会再收到松开 */
    public void onInterrupt() {
        // Clearing keeps keys from staying held after the game comes back.
        Input.keys.clear();
    }

    /** type 0 按下, 1 松开; code 为 Input 的按键位 */
    protected void handleKey(int code, int type) {
        if (type == 0) {
            Input.keys.press(code);
        } else {
            Input.keys.release(code);
        }
    }
}
