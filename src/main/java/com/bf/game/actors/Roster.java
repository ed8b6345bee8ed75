package com.bf.game.actors;

/**
 * 四个角色: player 为玩家操作的角色编号, bombs[角色] 为该角色还能放的泡泡数.
 */
public final class Roster {

    public static int player;

    public static int[] bombs = new int[4];
}
