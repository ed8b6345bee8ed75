/*
 * Finds a shortest four-way path by breadth-first search and stores it in result as {col, row}
 * steps. Cells are numbered row * cols + col, and from holds each reached cell's predecessor, so
 * it also marks visited cells.
 */
package com.lib.tools.util;

/**
 * 格子地图上的最短路径(广度优先), 只走 grid[row][col] != 1 的格子.
 */
public final class PathFinder {

    /** 从起点到终点的每一步 {col, row}, 包括起点; 走不到时为 null */
    public int[][] result;

    public void find(int[][] grid, int col, int row, int goalCol, int goalRow) {
        this.result = null;
        int rows = grid.length;
        int cols = grid[0].length;
        if (goalRow < 0 || goalCol < 0 || goalRow >= rows || goalCol >= cols || grid[goalRow][goalCol] == 1) {
            return;
        }
        int[] from = new int[rows * cols];
        for (int i = 0; i < from.length; i++) {
            from[i] = -1;
        }
        int[] queue = new int[rows * cols];
        int head = 0;
        int tail = 0;
        int start = row * cols + col;
        int goal = goalRow * cols + goalCol;
        // The start points to itself, which lets the walks back from the goal stop there.
        from[start] = start;
        queue[tail++] = start;
        int[][] steps = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
        // The search stops once the goal is reached, and its path is minimal because cells are
        // dequeued in order of distance.
        while (head < tail && from[goal] == -1) {
            int cell = queue[head++];
            for (int d = 0; d < 4; d++) {
                // In a 5-column grid, cell 12 is col 2, row 2, so the up step gives col 2, row 1.
                int c = cell % cols + steps[d][0];
                int r = cell / cols + steps[d][1];
                if (c >= 0 && r >= 0 && c < cols && r < rows && grid[r][c] != 1 && from[r * cols + c] == -1) {
                    from[r * cols + c] = cell;
                    queue[tail++] = r * cols + c;
                }
            }
        }
        if (from[goal] == -1) {
            return;
        }
        // Counts path cells including both ends, for example 3 when the goal is two steps away.
        int length = 1;
        for (int cell = goal; cell != start; cell = from[cell]) {
            length++;
        }
        this.result = new int[length][];
        for (int cell = goal, i = length - 1; i >= 0; cell = from[cell], i--) {
            this.result[i] = new int[]{cell % cols, cell / cols};
        }
    }
}
