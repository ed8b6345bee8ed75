/*
 * Shows the game title centered on white. Once two seconds have passed since reset, it asks the
 * app to show the title screen. update and resume do nothing, and advance only checks the time.
 */
package com.bf.scene;

import com.bf.midlet.BF_MIDlet;
import com.bf.ui.UiLayout;
import com.engine.core.base.Engine;
import com.engine.core.base.scene.Scene;

import javax.microedition.lcdui.Graphics;

/**
 * 闪屏: 显示游戏名两秒, 然后读取主菜单.
 */
public final class SplashScreen extends Scene {

    private static final int DURATION = 2000;

    private long shownAt;

    public void reset() {
        // Uses the frame clock rather than the system clock, so the two seconds count from the
        // last frame's time.
        this.shownAt = Engine.now;
        super.reset();
    }

    public void update() {
    }

    public void advance() {
        if (Engine.now - this.shownAt >= DURATION) {
            BF_MIDlet.app.showTitle();
        }
    }

    public void resume() {
    }

    public void render(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        Engine.font.drawString(g, "极乐泡泡大作战2", screenWidth / 2, screenHeight / 2, Graphics.BASELINE | Graphics.HCENTER,
                UiLayout.titleColor, UiLayout.titleOutline);
    }
}
