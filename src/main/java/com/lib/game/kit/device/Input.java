/*
 * Tracks keys as bit masks. press and release change held at once, but presses collect in fresh
 * and reach isPressed only after nextFrame moves them into pressed. nextFrame is meant to run once
 * at the start of each frame, and clear resets all three masks.
 */
package com.lib.game.kit.device;

/**
 * 按键状态. 位: 数字键 n = 1<<n, 上 1024, 下 2048, 左 4096, 右 8192, 确认 16384, 左软键 32768, 右软键 65536.
 */
public final class Input {

    public static final int UP = 1024;
    public static final int DOWN = 2048;
    public static final int LEFT = 4096;
    public static final int RIGHT = 8192;
    public static final int FIRE = 16384;
    public static final int LEFT_SOFT = 32768;
    public static final int RIGHT_SOFT = 65536;

    public static final Input keys = new Input();

    private int held;
    /** 上一帧以来按下的键 */
    private int pressed;
    /** 本帧开始后按下, 下一帧才算数的键 */
    private int fresh;

    /** 自上一帧以来按下过 */
    public synchronized boolean isPressed(int mask) {
        return (this.pressed & mask) != 0;
    }

    public synchronized boolean isHeld(int mask) {
        return (this.held & mask) != 0;
    }

    public synchronized void clear() {
        this.held = 0;
        this.pressed = 0;
        this.fresh = 0;
    }

    public synchronized void press(int mask) {
        this.held |= mask;
        this.fresh |= mask;
    }

    public synchronized void release(int mask) {
        this.held &= ~mask;
    }

    /** 帧开始: 上一帧以来按下的键生效 */
    public synchronized void nextFrame() {
        // A key pressed and released between two frames still reads as pressed for that one frame,
        // because release never clears fresh.
        this.pressed = this.fresh;
        this.fresh = 0;
    }
}
