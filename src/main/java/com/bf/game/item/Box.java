/*
 * A bubble sits on a tile and counts down its fuse, then bursts in four directions up to power
 * tiles; each direction stops at the map edge or a solid tile, and takes in the first block it
 * meets. On bursting it breaks the block at the end of each direction, sets off any bubble in its
 * flames (each of those runs its own explode), and traps each ghost standing in the flames once
 * through onHurt. When the flame frames run out it clears its tile in BombLayer, gives one bubble
 * back to its owner in Roster.bombs and removes itself from the scene's objects. Before the burst,
 * reach is measured again on every frame.
 */
package com.bf.game.item;

import com.bf.game.actors.Ghost;
import com.bf.game.actors.Roster;
import com.bf.game.world.view.Stage;
import com.bf.midlet.BF_MIDlet;
import com.engine.core.base.Engine;
import com.engine.core.base.res.Resources;
import com.engine.graphics.util.ImageDrawer;
import com.lib.game.kit.actor.Actor;
import com.lib.game.kit.map.layer.TileLayer;
import com.lib.tools.util.Rects;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 泡泡: 过一会儿(或被别的泡泡炸到时)向四个方向爆开 power 格, 被墙挡住, 炸掉碰到的第一个方块,
 * 引爆别的泡泡, 困住碰到的角色; 爆完后空出格子, 把泡泡还给主人.
 */
public final class Box extends Actor {

    /** 四个方向 {列, 行} 的偏移: 上, 下, 左, 右 */
    public static final int[][] DIRS = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};

    /** {x, y, w, h, 是否实心}; 放下时压在上面的角色走开之后才实心 */
    public int[] hitbox;
    /**
     * Set once by explode; after that, update only burns and counts down flame.
     */
    public boolean exploded;
    public int power;
    /** 向上, 下, 左, 右炸到的格数 */
    public int[] reach = new int[4];

    /**
     * Index into Roster.bombs that gets the bubble back when the flames end.
     */
    private int owner;
    /** 爆炸前的帧数 */
    private int fuse = 60;
    /** 火焰留下的帧数 */
    private int flame = 8;
    /**
     * Ghosts this bubble has already trapped, so burn hits each one at most once even though it
     * runs on every flame frame.
     */
    private Vector burnt = new Vector();

    public Box(int x, int y, int power, int ownerKind) {
        this.x = x;
        this.y = y;
        this.power = power;
        this.owner = ownerKind;
        // The last entry starts at 0, so a ghost standing on the new bubble is not blocked by it.
        this.hitbox = new int[]{x - Stage.tileSize / 2, y - Stage.tileSize / 2, Stage.tileSize, Stage.tileSize, 0};
    }

    public void update() {
        if (!this.exploded) {
            // The bubble turns solid on the first frame that no ghost body overlaps its square,
            // and stays solid until explode clears the flag.
            if (this.hitbox[4] == 0 && !touchesGhost()) {
                this.hitbox[4] = 1;
            }
            measure();
            // With the default fuse of 60, the bubble bursts on its 60th update unless another
            // blast sets it off first.
            if (--this.fuse <= 0) {
                explode();
            }
            return;
        }
        burn();
        // flame starts at 8, so the bubble leaves on the 8th update after the burst.
        if (--this.flame <= 0) {
            // The tile is cleared and the bubble returned before the bubble leaves the scene, so
            // the owner can place it again at once.
            BombLayer.current.occupied[this.y / Stage.tileSize][this.x / Stage.tileSize] = 0;
            Roster.bombs[this.owner]++;
            BF_MIDlet.app.scene.objects.removeElement(this);
        }
    }

    /** 炸开: 炸掉每个方向尽头的方块, 引爆火焰里的泡泡 */
    public void explode() {
        // Chained bubbles call explode on each other, and this guard makes each one burst only
        // once.
        if (this.exploded) {
            return;
        }
        this.exploded = true;
        // Burst flames are not solid.
        this.hitbox[4] = 0;
        // reach is measured again at the moment of the burst, so it matches the blocks there now.
        measure();
        for (int d = 0; d < 4; d++) {
            // measure ends each direction at the first block, so only the last tile scanned in a
            // direction can hold a block.
            for (int dist = 1; dist <= this.reach[d]; dist++) {
                // The row and column are the bubble's tile plus dist times the direction offset,
                // and measure has kept them inside the map.
                Vector cell = BF_MIDlet.app.scene.cells[this.y / Stage.tileSize + DIRS[d][1] * dist][this.x / Stage.tileSize + DIRS[d][0] * dist];
                for (int i = 0; i < cell.size(); i++) {
                    Object obj = cell.elementAt(i);
                    if (obj instanceof Block) {
                        ((Block) obj).breakUp();
                    } else if (obj instanceof Box) {
                        ((Box) obj).explode();
                    }
                }
            }
        }
        // The first burn runs on the burst frame itself, so ghosts are trapped without waiting for
        // the next update.
        burn();
    }

    /** 每个方向能炸到的格数: 出地图或遇墙为止, 遇到方块时包括方块那一格 */
    private void measure() {
        // For example, with power 5, a wall two tiles up, a block three tiles left and open floor
        // down and right, reach becomes {1, 5, 3, 5}.
        int col = this.x / Stage.tileSize;
        int row = this.y / Stage.tileSize;
        for (int d = 0; d < 4; d++) {
            this.reach[d] = 0;
            for (int dist = 1; dist <= this.power; dist++) {
                int c = col + DIRS[d][0] * dist;
                int r = row + DIRS[d][1] * dist;
                // A wall or the map edge ends the direction before its tile is counted.
                if (c < 0 || r < 0 || c >= Stage.columns || r >= Stage.rows || TileLayer.collision[0][r][c][4] != 0) {
                    break;
                }
                this.reach[d] = dist;
                // A block's tile is counted and then the direction ends, so the flame stops on the
                // block.
                if (hasBlock(BF_MIDlet.app.scene.cells[r][c])) {
                    break;
                }
            }
        }
    }

    /** 困住火焰里的角色, 每个角色只困一次 */
    private void burn() {
        Vector ghosts = BF_MIDlet.app.scene.ghosts;
        for (int i = 0; i < ghosts.size(); i++) {
            Ghost ghost = (Ghost) ghosts.elementAt(i);
            // A ghost's tile is its centre divided by tileSize, and because burnt belongs to each
            // bubble, another bubble can still trap the same ghost.
            if (!this.burnt.contains(ghost) && inFlame(ghost.x / Stage.tileSize, ghost.y / Stage.tileSize)) {
                this.burnt.addElement(ghost);
                ghost.onHurt();
            }
        }
    }

    private boolean inFlame(int col, int row) {
        int dc = col - this.x / Stage.tileSize;
        int dr = row - this.y / Stage.tileSize;
        // The bubble's own tile is always in the flames.
        if (dc == 0 && dr == 0) {
            return true;
        }
        for (int d = 0; d < 4; d++) {
            for (int dist = 1; dist <= this.reach[d]; dist++) {
                // A tile is in the flames only if it lies straight along one direction, within
                // that direction's reach.
                if (dc == DIRS[d][0] * dist && dr == DIRS[d][1] * dist) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean touchesGhost() {
        Vector ghosts = BF_MIDlet.app.scene.ghosts;
        for (int i = 0; i < ghosts.size(); i++) {
            // Each ghost's first box is the only one tested against the bubble's square.
            int[] body = ((Ghost) ghosts.elementAt(i)).boxes[0];
            if (Rects.intersects(body[0], body[1], body[2], body[3], this.hitbox[0], this.hitbox[1], this.hitbox[2], this.hitbox[3])) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasBlock(Vector cell) {
        for (int i = 0; i < cell.size(); i++) {
            if (cell.elementAt(i) instanceof Block) {
                return true;
            }
        }
        return false;
    }

    public void render(Graphics g) {
        this.screenX = this.x - Stage.cameraX();
        this.screenY = this.y - Stage.cameraY();
        if (!this.exploded) {
            // Before the burst, the bubble switches between two frames every 4 stage frames.
            Engine.sprites.drawFrame(g, Resources.images[6], this.screenX, this.screenY, Stage.frame / 4 % 2, 2, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        // The flame image is drawn on the centre tile and on each reached tile in all four
        // directions.
        ImageDrawer.drawImage(g, Resources.images[7], this.screenX, this.screenY, Graphics.HCENTER | Graphics.VCENTER);
        for (int d = 0; d < 4; d++) {
            for (int dist = 1; dist <= this.reach[d]; dist++) {
                ImageDrawer.drawImage(g, Resources.images[7], this.screenX + DIRS[d][0] * dist * Stage.tileSize,
                        this.screenY + DIRS[d][1] * dist * Stage.tileSize, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
}
