package com.bf.config;

/**
 * 各画面共用的状态.
 */
public final class GameState {

    /** 主菜单: 当前页(-1 主菜单, 3 设置, 4 帮助, 5 关于, 7 角色选择) */
    public static int page;
    /** 主菜单: 打开的对话框(-1 无) */
    public static int dialog;
    /** 主菜单: 当前选项 */
    public static int selectedItem;

    /** 游戏: 当前阶段(1 教学, 2 关卡标题, 4 游戏中, 5 商店, 6 过关, 7 失败, 8 通关, 9 暂停) */
    public static int mode;
    /** 游戏: 确认框(-1 无, 0 回主菜单, 1 购买) */
    public static int overlay;
    /** 游戏: 暂停菜单的光标 */
    public static int cursor;
    /** 游戏: 暂停菜单打开的页(-1 无) */
    public static int selection;
    public static int pendingAction;
    public static int pendingFlag;
}
