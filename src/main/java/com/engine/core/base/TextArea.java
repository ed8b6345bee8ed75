/*
 * Wraps text into lines for up to eight independent slots, caching each slot's text, width, lines,
 * first visible line and capacity. Each drawWrapped call lays the text out again only when the
 * text or width changed, sets how many lines fit, then paints from the slot's first line. scroll
 * and pageInfo work on the lines from the last draw in the same slot.
 */
package com.engine.core.base;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 在矩形框内自动换行的文字, 每个槽位记住自己的文字与滚动位置, 以便翻页和滚动.
 * '*' 与 '\n' 为强制换行. mode 为 1 时各行居中, 否则左对齐.
 */
public final class TextArea {

    private static final int SLOTS = 8;

    private final String[] texts = new String[SLOTS];
    private final int[] widths = new int[SLOTS];
    private final String[][] lines = new String[SLOTS][];
    private final int[] first = new int[SLOTS];
    /** 框内放得下的行数 */
    private final int[] capacity = new int[SLOTS];

    /** 有高度的文字框, 只显示放得下的行 */
    public void drawWrapped(Graphics g, String s, int x, int y, int w, int h, int[] color, int[] outline, int mode, int slot) {
        layout(s, w, slot);
        int lineHeight = Engine.font.getHeight(g);
        // At least one line is shown even if the box is shorter than a line; h 50 with a line
        // height of 18 fits 2 lines.
        this.capacity[slot] = Math.max(1, h / lineHeight);
        paint(g, x, y, w, color, outline, mode, slot);
    }

    /** 没有高度的文字框, 显示所有行 */
    public void drawWrapped(Graphics g, String s, int x, int y, int w, int[] color, int[] outline, int mode, int slot) {
        layout(s, w, slot);
        // Capacity equals the line count, so every line is painted.
        this.capacity[slot] = this.lines[slot].length;
        paint(g, x, y, w, color, outline, mode, slot);
    }

    /** 以画笔当前颜色绘制的文字框 */
    public void drawWrapped(Graphics g, String s, int x, int y, int w, int h, int mode, int slot) {
        drawWrapped(g, s, x, y, w, h, null, null, mode, slot);
    }

    /** {首行, 总行数, 行高, 显示的行数} */
    public int[] pageInfo(int slot) {
        int count = this.lines[slot] == null ? 0 : this.lines[slot].length;
        // Shown lines = min(capacity, lines left); with 10 lines, first at 7 and capacity 4, this
        // gives 3.
        return new int[]{this.first[slot], count, Engine.font.getHeight(null), Math.min(this.capacity[slot], count - this.first[slot])};
    }

    /** 按行滚动, 首行停在 0 与最后一行之间 */
    public void scroll(int slot, int delta) {
        int count = this.lines[slot] == null ? 0 : this.lines[slot].length;
        // Clamps first to 0..count-1, so scrolling can leave only the last line visible; with no
        // lines, first stays 0.
        this.first[slot] = Math.max(0, Math.min(count - 1, this.first[slot] + delta));
    }

    /**
     * Replaces each occurrence scanning left to right, without rescanning inserted text:
     * replace("aaa", "aa", "b") gives "ba".
     */
    public String replace(String s, String from, String to) {
        StringBuffer out = new StringBuffer();
        int start = 0;
        int at;
        while ((at = s.indexOf(from, start)) >= 0) {
            out.append(s.substring(start, at)).append(to);
            start = at + from.length();
        }
        return out.append(s.substring(start)).toString();
    }

    private void layout(String s, int w, int slot) {
        // The same text and width keep the cached lines and scroll position; any change resets
        // first to 0.
        if (s.equals(this.texts[slot]) && w == this.widths[slot]) {
            return;
        }
        this.texts[slot] = s;
        this.widths[slot] = w;
        this.first[slot] = 0;
        Vector result = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A break marker ends the current line even when it is empty, so "a**b" gives "a", an
            // empty line, then "b".
            if (c == '*' || c == '\n') {
                result.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            // Wraps per character when adding c would exceed w; a line always takes at least one
            // character, so a glyph wider than w still gets its own line.
            if (Engine.font.stringWidth(line.toString() + c) > w && line.length() > 0) {
                result.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        // An empty trailing line is dropped, so text ending in '*' adds no blank line.
        if (line.length() > 0) {
            result.addElement(line.toString());
        }
        this.lines[slot] = new String[result.size()];
        result.copyInto(this.lines[slot]);
    }

    private void paint(Graphics g, int x, int y, int w, int[] color, int[] outline, int mode, int slot) {
        int lineHeight = Engine.font.getHeight(g);
        String[] all = this.lines[slot];
        int end = Math.min(all.length, this.first[slot] + this.capacity[slot]);
        for (int i = this.first[slot]; i < end; i++) {
            int lineY = y + (i - this.first[slot]) * lineHeight;
            // mode 1 anchors each line at the box's horizontal center.
            int lineX = mode == 1 ? x + w / 2 : x;
            int anchor = mode == 1 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT;
            // Without colors, the text uses the pen's current color and no outline.
            if (color == null) {
                Engine.font.drawString(g, all[i], lineX, lineY, anchor);
            } else {
                Engine.font.drawString(g, all[i], lineX, lineY, anchor, color, outline);
            }
        }
    }
}
