/*
 * Holds the game's Chinese interface text as static arrays that callers select by index, so the
 * order of entries matters.
 */
package com.bf.ui;

public final class UiStrings {
  public static final String[] yesNoButtons = {"是", "否"};

  public static final String[] onOffOptions = {"开启", "关闭"};

  public static final String[] okBackButtons = {"确定", "返回"};

  /**
   * Each row is {item name, effect description}.
   */
  public static final String[][] itemEffects = {
    {"加速鞋", "速度增加"},
    {"泡泡药剂", "长度增加"},
    {"保护药剂", "防御增加"},
    {"泡泡卡", "数量增加"},
    {"缓慢药剂", "速度降低"},
    {"恶魔药剂", "方向逆反"},
    {"金币", "20金币"}
  };

  public static final String[] characterNames = {"艾瑞克", "斯锐", "咖迦", "卡巴基"};

  public static final String[] confirmPrompts = {
    "是否删除存档?",
    "是否退出游戏?",
    "是否使用该角色?",
    "是否回主菜单?",
    "是否购买该物品?"
  };

  public static final String[] confirmButtons = {"确定", "退出"};

  public static final String[] tutorialButtons = {"下一步", "跳过"};

  /**
   * Three paragraphs: a greeting, the key controls, then the rules.
   */
  public static final String[] helpTexts = {
    "嗨,大家好，我是你们的朋友艾瑞克!欢迎进入极乐泡泡世界,下面就我由来介绍一下游戏的基本操作吧!",
    "导航键上/数字键2为上方向,导航键左/数字键4为左方向,导航键右/数字键6为右方向,导航键下/数字键8为下方向,导航键中/数字键5为释放泡泡.游戏中:右软键为菜单.",
    "记住了么,游戏规则很简单,就是炸掉你的所有对手,难度会随着关卡的增加而提高哦,你准备好了么?游戏开始咯!"
  };

  /**
   * Each row is {name, price, description}. Prices are stored as text, and two of them end in a
   * tab character.
   */
  public static final String[][] itemEntries = {
    {"大头针", "100\t", "把自己从泡泡中释放出来."},
    {"超级时钟", "800", "时间停止一段时间."},
    {"侦测卡", "200\t", "使用后可以看到有道具的地点."},
    {"贯穿药剂", "300", "服用后可以让泡泡长度大幅度增加."}
  };

  public static final String[] pauseMenuItems = {"继续游戏", "游戏设置", "游戏帮助", "回主菜单"};

  /**
   * Ordered as level cleared, game lost, all levels cleared.
   */
  public static final String[] resultMessages = {"恭喜过关", "游戏失败", "恭喜通关"};

  /**
   * The two failure messages come before the success message.
   */
  public static final String[] purchaseMessages = {"购买失败,余额不足!", "购买失败,物品已满!", "购买成功!"};

  public static final String[] mainMenuItems = {
    "开始游戏",
    "继续游戏",
    "更多游戏",
    "游戏设置",
    "游戏帮助",
    "游戏关于",
    "游戏退出"
  };
}
