/*
 * Wraps one path point, kept as the given {x, y} array.
 */
package com.lib.game.kit.actor;

/**
 * 路径上的一点 {x, y}.
 */
public final class Waypoint {

    public int[] pos;

    public Waypoint(int[] pos) {
        this.pos = pos;
    }
}
