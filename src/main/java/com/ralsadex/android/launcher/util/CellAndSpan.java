/*
 * Holds one item's cell position and size in the grid, plus whether it may be moved. It also
 * provides two comparators that order items by row and then by column.
 */
package com.ralsadex.android.launcher.util;

import java.util.Comparator;

/**
 * 该类存储单个图标的位置
 */
public class CellAndSpan {
    /** 单元格X */
    public int cellX = -1;

    /** 单元格Y */
    public int cellY = -1;

    /**
     * Spans default to a single cell, while cellX and cellY start at -1 until a position is set.
     */
    public int spanX = 1;

    public int spanY = 1;

    public boolean canReorder   = true;

    public CellAndSpan() {
    }
    
    public CellAndSpan(int cellX, int cellY, int spanX, int spanY) {
        this.cellX = cellX;
        this.cellY = cellY;
        this.spanX = spanX;
        this.spanY = spanY;
    }

    /**
     * Copies position and span only, so canReorder keeps its current value.
     */
    public void copyFrom(CellAndSpan copy) {
        cellX = copy.cellX;
        cellY = copy.cellY;
        spanX = copy.spanX;
        spanY = copy.spanY;
    }

    public String toString() {
        return "(" + cellX + ", " + cellY + ": " + spanX + ", " + spanY + ")";
    }

    /**
     * Orders rows from bottom to top (larger cellY first) and, within a row, left to right. For
     * example, (2,3) sorts before (0,1), and (1,3) sorts before (4,3).
     */
    public static class CellPositionCompatorSortBttom implements Comparator<CellAndSpan> {
        @Override
        public int compare(CellAndSpan left, CellAndSpan right) {
            if (left.cellY < right.cellY) {
                return 1;
            }
            if (left.cellY > right.cellY) {
                return -1;
            }
            if(left.cellY == right.cellY && left.cellX == right.cellX ){
                return 0;
            }
            if(left.cellY == right.cellY && left.cellX < right.cellX ){
                return -1;
            }
            if(left.cellY == right.cellY && left.cellX > right.cellX ){
                return 1;
            }
            return 0;
        }
    }

    /**
     * Orders rows from top to bottom (smaller cellY first), then left to right. For example, (5,0)
     * sorts before (0,1), and (1,0) sorts before (3,0).
     */
    public static class CellPositionCompatorSortTop implements Comparator<CellAndSpan> {
        @Override
        public int compare(CellAndSpan left, CellAndSpan right) {
            if (left.cellY < right.cellY) {
                return -1;
            }
            if (left.cellY > right.cellY) {
                return 1;
            }
            if(left.cellY == right.cellY && left.cellX == right.cellX ){
                return 0;
            }
            if(left.cellY == right.cellY && left.cellX < right.cellX ){
                return -1;
            }
            if(left.cellY == right.cellY && left.cellX > right.cellX ){
                return 1;
            }
            return 0;
        }
    }
}
