package com.lib.game.kit.actor;

import javax.microedition.lcdui.Graphics;

/**
 * 地图上一切物体的基类. x, y 为中心(像素), screenX, screenY 为减去镜头后的屏幕位置.
 */
public abstract class Actor {

    public int x;
    public int y;
    public int screenX;
    public int screenY;

    /** 读取按键, 只有玩家控制的物体需要 */
    public void handleInput() {
    }

    /** 每帧的逻辑, 不动的物体不需要 */
    public void update() {
    }

    public abstract void render(Graphics g);
}
