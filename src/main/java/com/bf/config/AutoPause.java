/*
 * Holds one mutable global flag, true by default, that controls whether the pause menu opens when
 * the phone interrupts the game.
 */
package com.bf.config;

/**
 * 手机中断游戏(来电等)时是否自动打开暂停菜单.
 */
public final class AutoPause {

    public static boolean enabled = true;
}
