package com.ralnoro.visuals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A grid layout whose columns and rows can each take the size of their largest component.
 * Components are placed row by row into a fixed number of columns; components beyond
 * columns times rows add rows.
 */
public class AutoSizingGridLayout implements LayoutManager {

    protected int columns;
    protected int rows;
    protected int hgap;
    protected int vgap;
    protected boolean sizeColumnsToComponents;
    protected boolean sizeRowsToComponents;
    protected boolean fillContainer;

    /**
     * Constructs the layout.
     *
     * @param columns the number of columns, at least 1
     * @param rows the least number of rows
     * @param hgap the horizontal gap between columns
     * @param vgap the vertical gap between rows
     * @param sizeColumnsToComponents true to make each column as wide as its widest component,
     *        false to make all columns as wide as the widest component
     * @param sizeRowsToComponents true to make each row as tall as its tallest component, false
     *        to make all rows as tall as the tallest component
     * @param fillContainer true to give the container's extra space to the last column and last
     *        row and to stretch each component over its cell, false to keep components at their
     *        preferred sizes from the top left
     */
    public AutoSizingGridLayout(int columns, int rows, int hgap, int vgap, boolean sizeColumnsToComponents,
            boolean sizeRowsToComponents, boolean fillContainer) {
        this.columns = Math.max(1, columns);
        this.rows = rows;
        this.hgap = hgap;
        this.vgap = vgap;
        this.sizeColumnsToComponents = sizeColumnsToComponents;
        this.sizeRowsToComponents = sizeRowsToComponents;
        this.fillContainer = fillContainer;
    }

    /**
     * Does nothing; components are placed in the order they were added.
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    /**
     * Does nothing; components are placed in the order they were added.
     */
    public void removeLayoutComponent(Component comp) {
    }

    /**
     * Returns the size of the grid at preferred sizes, with gaps and insets.
     */
    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            return layoutSize(parent, true);
        }
    }

    /**
     * Returns the size of the grid at minimum sizes, with gaps and insets.
     */
    public Dimension minimumLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            return layoutSize(parent, false);
        }
    }

    /**
     * Places the components into their cells.
     */
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            int count = parent.getComponentCount();
            int rowCount = getRowCount(count);
            int[] widths = new int[columns];
            int[] heights = new int[rowCount];

            measure(parent, widths, heights, true);

            Insets insets = parent.getInsets();

            if (fillContainer) {
                int availableWidth = parent.getWidth() - insets.left - insets.right;
                int availableHeight = parent.getHeight() - insets.top - insets.bottom;
                int extraWidth = availableWidth - total(widths, hgap);
                int extraHeight = availableHeight - total(heights, vgap);

                widths[columns - 1] = Math.max(0, widths[columns - 1] + extraWidth);

                if (rowCount > 0) {
                    heights[rowCount - 1] = Math.max(0, heights[rowCount - 1] + extraHeight);
                }
            }

            int y = insets.top;

            for (int row = 0; row < rowCount; row++) {
                int x = insets.left;

                for (int column = 0; column < columns; column++) {
                    int index = row * columns + column;

                    if (index < count) {
                        Component component = parent.getComponent(index);

                        if (fillContainer) {
                            component.setBounds(x, y, widths[column], heights[row]);
                        } else {
                            Dimension size = component.getPreferredSize();

                            component.setBounds(x, y, size.width, size.height);
                        }
                    }

                    x += widths[column] + hgap;
                }

                y += heights[row] + vgap;
            }
        }
    }

    /**
     * Returns the size of the grid, with gaps and insets.
     *
     * @param parent the container
     * @param preferred true to use preferred sizes, false to use minimum sizes
     */
    protected Dimension layoutSize(Container parent, boolean preferred) {
        int rowCount = getRowCount(parent.getComponentCount());
        int[] widths = new int[columns];
        int[] heights = new int[rowCount];

        measure(parent, widths, heights, preferred);

        Insets insets = parent.getInsets();

        return new Dimension(total(widths, hgap) + insets.left + insets.right,
            total(heights, vgap) + insets.top + insets.bottom);
    }

    /**
     * Returns the number of rows the components need.
     *
     * @param count the number of components
     */
    protected int getRowCount(int count) {
        return Math.max(rows, (count + columns - 1) / columns);
    }

    /**
     * Fills in the widths of the columns and the heights of the rows.
     *
     * @param parent the container
     * @param widths the column widths to fill in
     * @param heights the row heights to fill in
     * @param preferred true to use preferred sizes, false to use minimum sizes
     */
    protected void measure(Container parent, int[] widths, int[] heights, boolean preferred) {
        int count = parent.getComponentCount();

        for (int i = 0; i < count; i++) {
            Component component = parent.getComponent(i);
            Dimension size = preferred ? component.getPreferredSize() : component.getMinimumSize();
            int column = i % columns;
            int row = i / columns;

            widths[column] = Math.max(widths[column], size.width);
            heights[row] = Math.max(heights[row], size.height);
        }

        if (!sizeColumnsToComponents) {
            fillWithLargest(widths);
        }

        if (!sizeRowsToComponents) {
            fillWithLargest(heights);
        }
    }

    /**
     * Sets every entry to the largest entry.
     */
    protected void fillWithLargest(int[] sizes) {
        int largest = 0;

        for (int i = 0; i < sizes.length; i++) {
            largest = Math.max(largest, sizes[i]);
        }

        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = largest;
        }
    }

    /**
     * Returns the sum of the sizes plus a gap between each two of them.
     */
    protected int total(int[] sizes, int gap) {
        int sum = 0;

        for (int i = 0; i < sizes.length; i++) {
            sum += sizes[i];
        }

        if (sizes.length > 1) {
            sum += gap * (sizes.length - 1);
        }

        return sum;
    }
}
