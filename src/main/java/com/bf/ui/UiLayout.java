/*
 * Holds shared static tables of numbers and colours that other classes read by index; DialogPanel,
 * for example, passes titleColor and titleOutline to its text drawing.
 */
package com.bf.ui;

public final class UiLayout {
  public static int[] blockKinds = {4, 4, 4, 4, 4, 8, 8, 8, 8, 8, 8, 11, 8, 8, 8};

  public static int startPower = 1;
  public static int initialCount = 1;

  public static int[] spriteIds = {11, 12, 13, 14};

  /**
   * Five rows of three values: the first column falls by 20 from 110 to 30, the second stays at
   * 50, and the third rises from 3 to 7.
   */
  public static int[][] speedTable = {
    {110, 50, 3},
    {90, 50, 4},
    {70, 50, 5},
    {50, 50, 6},
    {30, 50, 7}
  };

  /**
   * Four {x, y} pairs at the corners of a square whose coordinates differ by 312 on each axis.
   */
  public static int[][] spawnPoints = {
    {12, 36},
    {324, 36},
    {12, 348},
    {324, 348}
  };

  /**
   * Each colour is an array of three numbers between 0 and 255, and several of the outline colours
   * share the same values.
   */
  public static int[] textOutline = {126, 29, 20};
  public static int[] textColor = {225, 0, 0};
  public static int[] titleOutline = {126, 29, 20};
  public static int[] titleColor = {225, 198, 61};
  public static int[] highlightOutline = {126, 29, 20};
  public static int[] highlightColor = {225, 255, 61};
  public static int[] promptColor = {0, 255, 240};
  public static int[] promptOutline = {12, 67, 118};

  static {
    // 以下颜色表未被引用
    int[][] colorThemes = {
      {228, 255, 150}, {228, 255, 150},
      {220, 225, 119}, {220, 225, 119},
      {213, 255, 89}, {213, 255, 89},
      {209, 255, 74}, {209, 255, 74},
      {203, 255, 45}
    };
    int[] grayColor = {79, 68, 68};
    int[] goldColor = {255, 201, 38};
    int[] creamColor = {255, 225, 146};
    int[] paleGold = {225, 225, 146};
    int[] redBrown = {126, 29, 20};
    int[] ivory = {255, 238, 170};
    int[] brightCream = {255, 255, 146};
    int[] textColor = {126, 29, 20};
    int[] sageColor = {115, 139, 113};
    int[] forestColor = {38, 90, 13};
    int[] tealColor = {51, 114, 128};
  }
}
