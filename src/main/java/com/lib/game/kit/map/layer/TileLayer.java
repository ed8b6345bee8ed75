package com.lib.game.kit.map.layer;

/**
 * 地图的碰撞层: collision[层][行][列] = {x, y, w, h, 是否实心}.
 */
public final class TileLayer {

    public static int[][][][] collision;
}
