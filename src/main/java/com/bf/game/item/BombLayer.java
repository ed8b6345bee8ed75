package com.bf.game.item;

/**
 * 泡泡层: occupied[row][col] 为 1 的格子上有泡泡.
 */
public final class BombLayer {

    public static BombLayer current = new BombLayer();

    public int[][] occupied;
}
