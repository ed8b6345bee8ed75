/*
 * A map block that fills one tile, stops movement, slides one tile when pushed and leaves the
 * scene when a bubble's blast reaches it. Its single rect is the tile-sized square centred on x,
 * y, and push keeps the rect in step with the position. Box.explode calls breakUp, which may drop
 * a Pickup. render draws the frame chosen by kind, plus a marker on item-hiding blocks while the
 * scene's revealTimer is positive.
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
 * 地图上的方块: 挡路, 被泡泡炸掉, 本关可推的种类(UiLayout.blockKinds)能被推动一格.
 */
public final class Block extends Actor {

    public int kind;

    /** rects[0] = {x, y, w, h, 是否实心} */
    public int[][] rects;

    /**
     * When true, breakUp leaves a Pickup on the block's spot.
     */
    private boolean hidesItem;

    public Block(int kind, int x, int y, boolean hidesItem) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.hidesItem = hidesItem;
        // The rect's top-left is half a tile up and left of the centre, and the trailing 1 marks
        // it solid.
        this.rects = new int[][]{{x - Stage.tileSize / 2, y - Stage.tileSize / 2, Stage.tileSize, Stage.tileSize, 1}};
    }

    /** 向 direction(0 上, 1 下, 2 左, 3 右)滑动一格; 那一格不空时不动 */
    public boolean push(int direction) {
        // The target is the current tile plus the direction offset; with 24-pixel tiles, a block
        // centred at x = 12, y = 252 pushed down (direction 1) targets column 0, row 11.
        int col = this.x / Stage.tileSize + Box.DIRS[direction][0];
        int row = this.y / Stage.tileSize + Box.DIRS[direction][1];
        // The push is refused if the target is off the map, is a solid tile, holds a bubble, or
        // has any object in its scene cell, and nothing changes in that case.
        if (col < 0 || row < 0 || col >= Stage.columns || row >= Stage.rows
                || TileLayer.collision[0][row][col][4] != 0
                || BombLayer.current.occupied[row][col] != 0
                || BF_MIDlet.app.scene.cells[row][col].size() != 0) {
            return false;
        }
        this.x += Box.DIRS[direction][0] * Stage.tileSize;
        this.y += Box.DIRS[direction][1] * Stage.tileSize;
        // The rect is moved with the centre so it keeps covering the block's new tile.
        this.rects[0][0] = this.x - Stage.tileSize / 2;
        this.rects[0][1] = this.y - Stage.tileSize / 2;
        return true;
    }

    /** 被炸掉: 离开场景, 藏着的道具掉出来 */
    void breakUp() {
        Vector objects = BF_MIDlet.app.scene.objects;
        // An item drops only if this call actually removed the block, so a second breakUp on the
        // same block drops nothing more.
        if (objects.removeElement(this) && this.hidesItem) {
            objects.addElement(new Pickup(this.x, this.y));
        }
    }

    public void render(Graphics g) {
        this.screenX = this.x - Stage.cameraX();
        this.screenY = this.y - Stage.cameraY();
        Engine.sprites.drawFrame(g, Resources.images[3], this.screenX, this.screenY, this.kind, 12, Graphics.HCENTER | Graphics.VCENTER);
        // 侦测卡生效时显示藏着道具的方块
        if (this.hidesItem && BF_MIDlet.app.scene.revealTimer > 0) {
            Engine.sprites.drawFrame(g, Resources.images[18], this.screenX, this.screenY, 0, 7, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
