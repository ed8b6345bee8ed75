package com.bf.config;

/**
 * 游戏配置类
 * 包含调试开关、屏幕设置等配置
 */
public final class GameConfig {

    /** 调试模式开关 */
    public static boolean 调试模式 = false;

    /** 游戏屏幕宽度 */
    public static int screenWidth = 240;

    /** 游戏屏幕高度 */
    public static int screenHeight = 320;

    /** 起始关卡 */
    public static int startLevel = 1;

    /** 声音启用 */
    public static boolean soundEnabled = true;

    /** 空整数数组常量 */
    public static final int[] emptyInts = new int[0];

    /** 图片资源表 - 文件名与对应数值成对排列 */
    public static final String[] spriteTable = {
        "0.png", "28979", "1.png", "657", "10.png", "474", "11.png", "1268",
        "12.png", "1219", "13.png", "1455", "14.png", "1179", "18.png", "268",
        "19.png", "7655", "2.png", "414", "20.png", "252", "21.png", "385",
        "23.png", "198", "24.png", "175", "3.png", "1323", "35.png", "1085",
        "37.png", "272", "6.png", "326", "7.png", "506", "8.png", "353",
        "9.png", "985"
    };
}
