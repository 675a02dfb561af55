package com.ralsadex.android.launcher.util;

import android.util.Log;

import com.ralsadex.android.launcher.ItemInfo;

import java.util.Arrays;

/**
 * Which cells of a grid (a home screen page or the hotseat) are taken.
 * <p>
 * The fill order of the fill-empty-cell setting: to the top, rows run from startY downwards and each row
 * from the left; to the bottom, rows run from the last one upwards and each row from the left. Rows above
 * startY are never handed out.
 */
public class GridOccupancy {

    private final int mCountX;
    private final int mCountY;

    public final boolean[][] cells;

    public GridOccupancy(int countX, int countY) {
        mCountX = countX;
        mCountY = countY;
        cells = new boolean[countX][countY];
    }

    public int getCountX() {
        return mCountX;
    }

    public int getCountY() {
        return mCountY;
    }

    public void markCells(ItemInfo item, boolean value) {
        markCells(item.cellX, item.cellY, item.spanX, item.spanY, value);
    }

    /** Marks the region, clipped to the grid. */
    public void markCells(int cellX, int cellY, int spanX, int spanY, boolean value) {
        if (cellX < 0 || cellY < 0) {
            return;
        }
        for (int x = cellX; x < cellX + spanX && x < mCountX; x++) {
            for (int y = cellY; y < cellY + spanY && y < mCountY; y++) {
                cells[x][y] = value;
            }
        }
    }

    /** Whether the region lies inside the grid and none of its cells is taken. */
    public boolean isRegionVacant(int x, int y, int spanX, int spanY) {
        if (x < 0 || y < 0 || x + spanX > mCountX || y + spanY > mCountY) {
            return false;
        }
        for (int i = x; i < x + spanX; i++) {
            for (int j = y; j < y + spanY; j++) {
                if (cells[i][j]) {
                    return false;
                }
            }
        }
        return true;
    }

    public void clear() {
        markCells(0, 0, mCountX, mCountY, false);
    }

    /** The first vacant cell in fill order, into out; false if the grid is full. */
    public boolean getNextVacantCell(int[] out, boolean toTop, int startY) {
        return getNextVacantCell(out, 1, 1, toTop, startY);
    }

    /** The first vacant region of the span in fill order, its top left cell into out; false if none. */
    public boolean getNextVacantCell(int[] out, int spanX, int spanY, boolean toTop, int startY) {
        int rows = mCountY - spanY - startY + 1;
        for (int i = 0; i < rows; i++) {
            int y = toTop ? startY + i : mCountY - spanY - i;
            for (int x = 0; x + spanX <= mCountX; x++) {
                if (isRegionVacant(x, y, spanX, spanY)) {
                    out[0] = x;
                    out[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a vacant cell comes before a taken one in fill order, so that filling would move something. */
    public boolean shouldFillEmptyCell(boolean toTop, int startY) {
        boolean seenVacant = false;
        for (int i = 0; i < mCountY - startY; i++) {
            int y = toTop ? startY + i : mCountY - 1 - i;
            for (int x = 0; x < mCountX; x++) {
                if (!cells[x][y]) {
                    seenVacant = true;
                } else if (seenVacant) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The grid as text, a row a line: 1 for a taken cell, 0 for a vacant one. */
    public String display() {
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < mCountY; y++) {
            for (int x = 0; x < mCountX; x++) {
                sb.append(cells[x][y] ? '1' : '0');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /** Logs the grid under the name, at error level if asked, else at debug level. */
    public void display(String name, boolean error, String tag) {
        String text = name + " " + mCountX + "x" + mCountY + ":\n" + display();
        if (error) {
            Log.e(tag, text);
        } else {
            Log.d(tag, text);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GridOccupancy)) {
            return false;
        }
        GridOccupancy other = (GridOccupancy) obj;
        return mCountX == other.mCountX && mCountY == other.mCountY && Arrays.deepEquals(cells, other.cells);
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(cells);
    }
}
