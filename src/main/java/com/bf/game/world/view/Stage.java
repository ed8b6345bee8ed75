/*
 * Holds the level's tile grid, pixel size and camera as global state. load reads the level text,
 * builds one collision entry per tile, adds a Block to the scene for each block letter, allocates
 * DangerMap.grid, and snaps the camera to its clamped start. scrollTo only sets a target; update
 * eases the camera toward it each frame. paint draws the ground, then the walls, then every scene
 * object, all offset by the camera.
 */
package com.bf.game.world.view;

import com.bf.game.actors.DangerMap;
import com.bf.game.item.Block;
import com.bf.midlet.BF_MIDlet;
import com.engine.core.base.res.Resources;
import com.engine.core.base.scene.Scene;
import com.engine.graphics.util.ImageDrawer;
import com.lib.game.kit.actor.Actor;
import com.lib.game.kit.map.layer.TileLayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 关卡地图与镜头. 关卡数据为 /levels/N.txt (N 从 1 起), 每行一排格子:
 * '.' 空地, '#' 墙, 'a'-'l' 种类 0-11 的方块, 'A'-'L' 藏着道具的同种方块.
 */
public final class Stage {

    public static int tileSize = 24;
    public static int columns;
    public static int rows;
    /** 地图像素大小 */
    public static int width;
    public static int height;
    /** 镜头看到的大小 */
    public static int viewWidth;
    public static int viewHeight;
    /** 动画帧计数 */
    public static int frame;

    private static int camX;
    private static int camY;
    private static int targetX;
    private static int targetY;

    public static int cameraX() {
        return camX;
    }

    public static int cameraY() {
        return camY;
    }

    /** 镜头要去的左上角; clamp 时不超出地图(地图比屏幕小时居中) */
    public static void scrollTo(int x, int y, boolean clamp) {
        if (clamp) {
            // With width 480, viewWidth 240 and x 300, min(300, 240) and then max with 0 gives
            // 240. A map narrower than the view gets a negative offset that centers it: width 200
            // gives -20.
            x = width <= viewWidth ? (width - viewWidth) / 2 : Math.max(0, Math.min(x, width - viewWidth));
            y = height <= viewHeight ? (height - viewHeight) / 2 : Math.max(0, Math.min(y, height - viewHeight));
        }
        targetX = x;
        targetY = y;
    }

    /** 读取关卡: 碰撞层, 方块放进场景, 分配危险格 */
    public static void load(int level) {
        // level is zero-based, so level 0 reads /levels/1.txt.
        Vector lines = readLines("/levels/" + (level + 1) + ".txt");
        rows = lines.size();
        // Every row is read for columns characters with charAt, so each kept line must be at least
        // as long as the first.
        columns = ((String) lines.elementAt(0)).length();
        width = columns * tileSize;
        height = rows * tileSize;
        viewWidth = Scene.screenWidth;
        viewHeight = Scene.screenHeight;
        TileLayer.collision = new int[1][rows][columns][];
        for (int row = 0; row < rows; row++) {
            String line = (String) lines.elementAt(row);
            for (int col = 0; col < columns; col++) {
                char c = line.charAt(col);
                // Each entry is {x, y, w, h, wall}; index 4 is 1 only for '#', and both Pickup and
                // paint test it.
                TileLayer.collision[0][row][col] = new int[]{col * tileSize, row * tileSize, tileSize, tileSize, c == '#' ? 1 : 0};
                if (c >= 'a' && c <= 'l' || c >= 'A' && c <= 'L') {
                    // Uppercase letters sort before lowercase, so c <= 'L' here means an uppercase
                    // letter: 'C' gives type 2 with a hidden item, 'c' gives type 2 without one.
                    boolean hidesItem = c <= 'L';
                    BF_MIDlet.app.scene.objects.addElement(new Block(hidesItem ? c - 'A' : c - 'a',
                            col * tileSize + tileSize / 2, row * tileSize + tileSize / 2, hidesItem));
                }
            }
        }
        DangerMap.grid = new int[rows][columns];
        // Copying the target into the camera makes the first frame start in place instead of
        // easing in.
        scrollTo(0, 0, true);
        camX = targetX;
        camY = targetY;
    }

    /** 镜头每帧向目标移动一半 */
    public static void update() {
        int dx = targetX - camX;
        int dy = targetY - camY;
        // Adds half the gap, rounded away from zero: a gap of 5 moves 3, -5 moves -3 and 1 moves
        // 1, so the camera always reaches the target.
        camX += dx / 2 + dx % 2;
        camY += dy / 2 + dy % 2;
    }

    public static void tick() {
        frame++;
    }

    /** 先画格子, 再画场景中的每个物体 */
    public static void paint(Graphics g) {
        g.setColor(96, 168, 72);
        // The ground color fills the map area shifted by the camera; walls from image 2 are drawn
        // on top of it.
        g.fillRect(-camX, -camY, width, height);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                if (TileLayer.collision[0][row][col][4] != 0) {
                    ImageDrawer.drawImage(g, Resources.images[2], col * tileSize - camX, row * tileSize - camY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        Vector objects = BF_MIDlet.app.scene.objects;
        for (int i = 0; i < objects.size(); i++) {
            ((Actor) objects.elementAt(i)).render(g);
        }
    }

    private static Vector readLines(String name) {
        InputStream in = Stage.class.getResourceAsStream(name);
        if (in == null) {
            throw new RuntimeException(name);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e.getMessage());
        }
        Vector lines = new Vector();
        // The bytes are decoded with the platform's default encoding.
        String all = new String(bytes.toByteArray());
        int start = 0;
        while (start < all.length()) {
            int end = all.indexOf('\n', start);
            if (end < 0) {
                end = all.length();
            }
            // trim drops a trailing '\r' from CRLF files, and blank lines are skipped, so neither
            // counts as a row.
            String line = all.substring(start, end).trim();
            if (line.length() > 0) {
                lines.addElement(line);
            }
            start = end + 1;
        }
        return lines;
    }
}
