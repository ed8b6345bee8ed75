/*
 * Runs the game loop on its own thread. Each 50 ms frame it stamps Engine.now, advances the key
 * state, calls the current scene's update, advance and resume, renders into an off-screen image,
 * and pushes that image to the screen through paint. Platform key events become Input bit masks
 * passed to the current scene, and hiding or resizing the canvas is forwarded to the scene. start
 * and stop toggle a volatile flag that the loop checks on every pass.
 */
package com.engine.core.base.scene;

import com.engine.core.base.Engine;
import com.lib.game.kit.device.Input;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * MIDlet 显示的唯一全屏画布. 运行帧循环, 把按键事件交给当前画面.
 * 每帧先在缓冲图上绘制当前画面, 再把缓冲图画到屏幕上.
 */
public final class SceneCanvas extends Canvas implements Runnable {

    public static SceneCanvas instance;

    /** 每帧毫秒数 */
    private static final int FRAME = 50;

    private volatile boolean running;
    private Image buffer;

    public SceneCanvas() {
        setFullScreenMode(true);
        // The most recently created canvas becomes the static instance.
        instance = this;
    }

    public void start() {
        // Calling start while the loop is already running does nothing.
        if (!this.running) {
            this.running = true;
            new Thread(this).start();
        }
    }

    public void stop() {
        this.running = false;
    }

    public void run() {
        while (this.running) {
            long start = System.currentTimeMillis();
            Engine.now = start;
            if (Scene.current != null) {
                // The buffer is rebuilt, and the scene resized, whenever the canvas size differs
                // from it, including on the first frame.
                if (this.buffer == null || this.buffer.getWidth() != getWidth() || this.buffer.getHeight() != getHeight()) {
                    this.buffer = Image.createImage(getWidth(), getHeight());
                    Scene.current.setSize(getWidth(), getHeight());
                }
                // nextFrame runs once per frame, before the scene reads input.
                Input.keys.nextFrame();
                Scene.current.update();
                Scene.current.advance();
                Scene.current.resume();
                Graphics g = this.buffer.getGraphics();
                // Clearing to black each frame leaves black wherever the scene draws nothing.
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, getWidth(), getHeight());
                Scene.current.render(g);
                repaint();
                // serviceRepaints waits for paint to copy the buffer before the next frame draws
                // into it.
                serviceRepaints();
            }
            // Sleeps for the rest of the 50 ms frame, at least 1 ms: a 30 ms frame sleeps 20 ms, a
            // 70 ms frame sleeps 1 ms.
            long rest = FRAME - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 1 ? rest : 1);
            } catch (InterruptedException e) {
                // An interrupt ends the loop.
                this.running = false;
            }
        }
    }

    protected void paint(Graphics g) {
        if (this.buffer != null) {
            g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected void keyPressed(int keyCode) {
        key(keyCode, 0);
    }

    protected void keyReleased(int keyCode) {
        key(keyCode, 1);
    }

    protected void hideNotify() {
        if (Scene.current != null) {
            Scene.current.onInterrupt();
        }
    }

    protected void sizeChanged(int w, int h) {
        if (Scene.current != null) {
            Scene.current.setSize(w, h);
        }
    }

    /** 数字键 n 为 1<<n, 软键与方向键见 Input */
    private void key(int keyCode, int type) {
        int mask = 0;
        // Digit keys map to bits 0-9; KEY_NUM5 gives 1<<5 = 32.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            mask = 1 << (keyCode - KEY_NUM0);
        } else if (keyCode == -6) {
            mask = Input.LEFT_SOFT;
        } else if (keyCode == -7) {
            mask = Input.RIGHT_SOFT;
        } else {
            // Other keys go through the device's game-action mapping; a key with none of the
            // listed actions leaves mask at 0.
            switch (getGameAction(keyCode)) {
                case UP:
                    mask = Input.UP;
                    break;
                case DOWN:
                    mask = Input.DOWN;
                    break;
                case LEFT:
                    mask = Input.LEFT;
                    break;
                case RIGHT:
                    mask = Input.RIGHT;
                    break;
                case FIRE:
                    mask = Input.FIRE;
                    break;
            }
        }
        // Unmapped keys, and events that arrive before any scene exists, are dropped.
        if (mask != 0 && Scene.current != null) {
            Scene.current.handleKey(mask, type);
        }
    }
}
