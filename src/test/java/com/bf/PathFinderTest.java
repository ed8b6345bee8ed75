/*
 * Checks PathFinder.find with arguments start x, y then target x, y on a grid read as g[y][x],
 * where cells holding 1 block.
 */
package com.bf;

import com.lib.tools.util.PathFinder;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

public class PathFinderTest {

    @Test
    public void shortestPathOverCellsNotOneElseNull() {
        int[][] g = {{0, 0, 0, 0}, {1, 1, 2, 0}, {0, 0, 0, 0}};
        PathFinder f = new PathFinder();
        f.find(g, 0, 0, 0, 2);
        // Row 1 blocks x 0 and 1, so the path detours through (2,1), whose value 2 is passable.
        assertArrayEquals(new int[][]{{0, 0}, {1, 0}, {2, 0}, {2, 1}, {2, 2}, {1, 2}, {0, 2}}, f.result);
        f.find(g, 1, 2, 1, 2);
        assertArrayEquals(new int[][]{{1, 2}}, f.result);
        f.find(g, 0, 0, 0, 1);
        assertNull(f.result);
        f.find(g, 0, 0, 4, 0);
        assertNull(f.result);
        g[1][2] = 1;
        g[1][3] = 1;
        f.find(g, 0, 0, 0, 2);
        assertNull(f.result);
    }
}
