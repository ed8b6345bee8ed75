/*
 * Draws strings in one medium, plain system font, either in the current color or as colored text
 * over a one-pixel outline, and reports line height and string widths for layout.
 */
package com.engine.core.base;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 系统字体的文字绘制: 普通文字或带描边的彩色文字.
 */
public final class OutlineFont {

    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /** 以画笔当前颜色绘制 */
    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        g.setFont(this.font);
        g.drawString(s, x, y, anchor);
    }

    /** 先用描边色在四周各偏移一像素绘制, 再用文字色绘制 */
    public void drawString(Graphics g, String s, int x, int y, int anchor, int[] color, int[] outline) {
        g.setFont(this.font);
        g.setColor(outline[0], outline[1], outline[2]);
        // Four offset copies in the outline color form the border; the final unshifted copy covers
        // their middle.
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(color[0], color[1], color[2]);
        g.drawString(s, x, y, anchor);
    }

    /**
     * g is unused, so null is accepted here, as TextArea.pageInfo passes it.
     */
    public int getHeight(Graphics g) {
        return this.font.getHeight();
    }

    int stringWidth(String s) {
        return this.font.stringWidth(s);
    }
}
