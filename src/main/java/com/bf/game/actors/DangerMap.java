package com.bf.game.actors;

/**
 * grid[row][col] 为 1 的格子角色不能去也不能停留(墙, 方块, 泡泡, 泡泡将要炸到的地方), 每帧由 GameScene 重算.
 */
public final class DangerMap {

    public static int[][] grid;
}
