/*
 * Places an item of random type on the map. The constructor turns the pixel position into a tile,
 * searches outward ring by ring for the nearest free tile, and centers the item there with a 16x16
 * pickup box. A tile counts as free when it lies on the map, is not a wall in the collision layer,
 * and holds no Block, Box or other Pickup from the scene's object list. render draws the item's
 * frame relative to the camera.
 */
package com.bf.game.item;

import com.bf.game.world.view.Stage;
import com.bf.midlet.BF_MIDlet;
import com.engine.core.base.Engine;
import com.engine.core.base.res.Resources;
import com.lib.game.kit.actor.Actor;
import com.lib.game.kit.map.layer.TileLayer;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 地图上的道具, 种类 0-6 见 UiStrings.itemEffects. 放在给定格子,
 * 那里已有方块, 泡泡或道具时放到附近最近的空格.
 */
public final class Pickup extends Actor {

    public int type;

    /** 角色碰到即拾取的范围 {x, y, w, h} */
    public int[] rect;

    public Pickup(int x, int y) {
        this.type = Engine.random(7);
        int col = x / Stage.tileSize;
        int row = y / Stage.tileSize;
        search:
        for (int ring = 0; ring < Math.max(Stage.columns, Stage.rows); ring++) {
            for (int r = row - ring; r <= row + ring; r++) {
                for (int c = col - ring; c <= col + ring; c++) {
                    if ((Math.abs(r - row) == ring || Math.abs(c - col) == ring) && isFree(c, r)) {
                        col = c;
                        row = r;
                        break search;
                    }
                }
            }
        }
        this.x = col * Stage.tileSize + Stage.tileSize / 2;
        this.y = row * Stage.tileSize + Stage.tileSize / 2;
        // The box is 16x16 around the tile center; a center of (36,36) gives {28,28,16,16}.
        this.rect = new int[]{this.x - 8, this.y - 8, 16, 16};
    }

    private static boolean isFree(int col, int row) {
        if (col < 0 || row < 0 || col >= Stage.columns || row >= Stage.rows || TileLayer.collision[0][row][col][4] != 0) {
            return false;
        }
        Vector objects = BF_MIDlet.app.scene.objects;
        for (int i = 0; i < objects.size(); i++) {
            Actor obj = (Actor) objects.elementAt(i);
            if ((obj instanceof Block || obj instanceof Box || obj instanceof Pickup)
                    && obj.x / Stage.tileSize == col && obj.y / Stage.tileSize == row) {
                return false;
            }
        }
        return true;
    }

    public void render(Graphics g) {
        this.screenX = this.x - Stage.cameraX();
        this.screenY = this.y - Stage.cameraY();
        Engine.sprites.drawFrame(g, Resources.images[18], this.screenX, this.screenY, this.type, 7, Graphics.HCENTER | Graphics.VCENTER);
    }
}
