/*
 * Keeps a global array of images indexed by the number in each file name, sized from the largest
 * number in GameConfig.spriteTable. load creates each listed image from /id.png when its slot is
 * empty, and unload clears the listed slots.
 */
package com.engine.core.base.res;

import com.bf.config.GameConfig;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 图片资源: images[n] 为 /n.png, n 取自 GameConfig.spriteTable 的文件名.
 */
public final class Resources {

    /**
     * Sized once during class initialization from spriteTable, so the array size stays fixed.
     */
    public static Image[] images = new Image[largestNumber() + 1];

    /** 读取列表中的图片(Integer 编号), 已读取的不再读取 */
    public static void load(Vector ids) {
        for (int i = 0; i < ids.size(); i++) {
            int id = ((Integer) ids.elementAt(i)).intValue();
            if (images[id] == null) {
                try {
                    images[id] = Image.createImage("/" + id + ".png");
                } catch (IOException e) {
                    throw new RuntimeException("/" + id + ".png: " + e.getMessage());
                }
            }
        }
    }

    public static void unload(Vector ids) {
        for (int i = 0; i < ids.size(); i++) {
            images[((Integer) ids.elementAt(i)).intValue()] = null;
        }
    }

    private static int largestNumber() {
        int max = 0;
        // Stepping by 2 reads every other entry as a file name; each must start with a number
        // before a '.', so "18.png" gives 18.
        for (int i = 0; i < GameConfig.spriteTable.length; i += 2) {
            String name = GameConfig.spriteTable[i];
            max = Math.max(max, Integer.parseInt(name.substring(0, name.indexOf('.'))));
        }
        return max;
    }
}
