package com.ralnoro.swing.visuals.tableview;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A table with editors and renderers set per cell, a row header showing the row numbers, a popup
 * menu that toggles the row header, and rows that can grow to fit their renderers and editors.
 */
public class TableView extends JTable {

    /**
     * Row heights are never changed by the table itself.
     */
    public static final int ROW_AUTO_RESIZE_OFF = 0;

    /**
     * A row grows to the preferred height of its rendered cells.
     */
    public static final int ROW_AUTO_RESIZE_RENDERERS = 2;

    /**
     * A row grows to the preferred height of the editor component while it edits.
     */
    public static final int ROW_AUTO_RESIZE_EDITORS = 4;

    /**
     * The text of the popup menu item that toggles the row header.
     */
    public static final String ROW_NUMBERS_TEXT = "Row numbers";

    /**
     * Editors set per cell, keyed by a Point whose x is the 0-based column and y the 0-based row.
     */
    protected Map cellEditors;

    /**
     * Renderers set per cell, keyed like cellEditors.
     */
    protected Map cellRenderers;

    protected RowHeader rowHeader;
    protected JPopupMenu popupMenu;
    protected JCheckBoxMenuItem rowNumbersItem;
    protected int rowAutoResizeMode;

    /**
     * Constructs an empty table view with a visible row header and the popup menu enabled.
     */
    public TableView() {
        super();
        // The fields are set here rather than in initializers, since JTable's constructor already
        // calls overridden methods such as tableChanged and setRowHeight.
        cellEditors = new HashMap();
        cellRenderers = new HashMap();
        rowAutoResizeMode = ROW_AUTO_RESIZE_OFF;
        rowHeader = new RowHeader();

        popupMenu = new JPopupMenu();
        rowNumbersItem = new JCheckBoxMenuItem(ROW_NUMBERS_TEXT, true);
        rowNumbersItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setRowHeaderVisible(rowNumbersItem.isSelected());
            }
        });
        popupMenu.add(rowNumbersItem);
        setPopupMenuEnabled(true);
    }

    /**
     * Sets the editor of one cell.
     *
     * @param row the row, counted from 1
     * @param column the column, counted from 1
     * @param editor the editor, or null to use the table's default editor
     */
    public void setCellEditor(int row, int column, TableCellEditor editor) {
        Point key = new Point(column - 1, row - 1);

        if (editor == null) {
            cellEditors.remove(key);
        } else {
            cellEditors.put(key, editor);
        }
    }

    /**
     * Sets the renderer of one cell.
     *
     * @param row the row, counted from 1
     * @param column the column, counted from 1
     * @param renderer the renderer, or null to use the table's default renderer
     */
    public void setCellRenderer(int row, int column, TableCellRenderer renderer) {
        Point key = new Point(column - 1, row - 1);

        if (renderer == null) {
            cellRenderers.remove(key);
        } else {
            cellRenderers.put(key, renderer);
        }
    }

    /**
     * Returns the editor set for the cell, else the one JTable chooses.
     *
     * @param row the 0-based row
     * @param column the 0-based column
     */
    public TableCellEditor getCellEditor(int row, int column) {
        if (cellEditors != null) {
            TableCellEditor editor = (TableCellEditor) cellEditors.get(new Point(column, row));

            if (editor != null) {
                return editor;
            }
        }

        return super.getCellEditor(row, column);
    }

    /**
     * Returns the renderer set for the cell, else the one JTable chooses.
     *
     * @param row the 0-based row
     * @param column the 0-based column
     */
    public TableCellRenderer getCellRenderer(int row, int column) {
        if (cellRenderers != null) {
            TableCellRenderer renderer = (TableCellRenderer) cellRenderers.get(new Point(column, row));

            if (renderer != null) {
                return renderer;
            }
        }

        return super.getCellRenderer(row, column);
    }

    /**
     * Returns the row header that shows the row numbers.
     *
     * @return the row header
     */
    public RowHeader getRowHeader() {
        return rowHeader;
    }

    /**
     * Shows or hides the row header. In a scroll pane the row header is the scroll pane's row
     * header view.
     *
     * @param visible true to show the row header
     */
    public void setRowHeaderVisible(boolean visible) {
        rowHeader.setVisible(visible);

        if (rowNumbersItem.isSelected() != visible) {
            rowNumbersItem.setSelected(visible);
        }

        Container parent = getParent();

        if ((parent != null) && (parent.getParent() instanceof JScrollPane)) {
            installRowHeader();
        }
    }

    /**
     * Returns whether the row header is shown.
     *
     * @return true if the row header is shown
     */
    public boolean isRowHeaderVisible() {
        return rowHeader.isVisible();
    }

    /**
     * Enables or disables the popup menu that toggles the row header.
     *
     * @param enabled true to make the menu the table's component popup menu
     */
    public void setPopupMenuEnabled(boolean enabled) {
        setComponentPopupMenu(enabled ? popupMenu : null);
    }

    /**
     * Returns whether the popup menu is enabled.
     *
     * @return true if the popup menu is enabled
     */
    public boolean isPopupMenuEnabled() {
        return getComponentPopupMenu() == popupMenu;
    }

    /**
     * Sets how rows grow: ROW_AUTO_RESIZE_OFF, or ROW_AUTO_RESIZE_RENDERERS and
     * ROW_AUTO_RESIZE_EDITORS combined with bitwise or.
     *
     * @param mode the mode
     */
    public void setRowAutoResizeMode(int mode) {
        rowAutoResizeMode = mode;
    }

    /**
     * Returns how rows grow.
     *
     * @return the mode
     */
    public int getRowAutoResizeMode() {
        return rowAutoResizeMode;
    }

    /**
     * Prepares the renderer and, in ROW_AUTO_RESIZE_RENDERERS mode, grows the row to fit it.
     */
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component component = super.prepareRenderer(renderer, row, column);

        if ((rowAutoResizeMode & ROW_AUTO_RESIZE_RENDERERS) != 0) {
            growRow(row, component);
        }

        return component;
    }

    /**
     * Prepares the editor and, in ROW_AUTO_RESIZE_EDITORS mode, grows the row to fit it.
     */
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        Component component = super.prepareEditor(editor, row, column);

        if ((rowAutoResizeMode & ROW_AUTO_RESIZE_EDITORS) != 0) {
            growRow(row, component);
        }

        return component;
    }

    /**
     * Makes the row tall enough for the component's preferred height. Rows only grow, so a
     * resize caused by painting cannot start a loop.
     *
     * @param row the 0-based row
     * @param component the rendered or editing component, may be null
     */
    protected void growRow(int row, Component component) {
        if ((component == null) || (row < 0) || (row >= getRowCount())) {
            return;
        }

        int height = component.getPreferredSize().height + getRowMargin();

        if (height > getRowHeight(row)) {
            setRowHeight(row, height);
        }
    }

    /**
     * Sets the height of every row and updates the row header.
     */
    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);

        if (rowHeader != null) {
            rowHeader.rowHeightsChanged();
        }
    }

    /**
     * Sets the height of one row and updates the row header.
     */
    public void setRowHeight(int row, int rowHeight) {
        super.setRowHeight(row, rowHeight);

        if (rowHeader != null) {
            rowHeader.rowHeightsChanged();
        }
    }

    /**
     * Updates the row header after the model changed. JTable's setModel calls this too.
     */
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);

        if (rowHeader != null) {
            rowHeader.rebuild();
        }
    }

    /**
     * Installs the column header as JTable does, and the row header if it is visible.
     */
    protected void configureEnclosingScrollPane() {
        super.configureEnclosingScrollPane();
        installRowHeader();
    }

    /**
     * Removes the column header as JTable does, and the row header.
     */
    protected void unconfigureEnclosingScrollPane() {
        super.unconfigureEnclosingScrollPane();

        JScrollPane scrollPane = getEnclosingScrollPane();

        if (scrollPane != null) {
            removeRowHeader(scrollPane);
        }
    }

    /**
     * Makes the row header the row header view of the enclosing scroll pane when it is visible,
     * and removes it from there when it is not.
     */
    protected void installRowHeader() {
        JScrollPane scrollPane = getEnclosingScrollPane();

        if (scrollPane == null) {
            return;
        }

        if (rowHeader.isVisible()) {
            JViewport viewport = scrollPane.getRowHeader();

            if ((viewport == null) || (viewport.getView() != rowHeader)) {
                scrollPane.setRowHeaderView(rowHeader);
            }
        } else {
            removeRowHeader(scrollPane);
        }
    }

    /**
     * Removes the row header from the scroll pane if it is the scroll pane's row header view.
     *
     * @param scrollPane the scroll pane
     */
    protected void removeRowHeader(JScrollPane scrollPane) {
        JViewport viewport = scrollPane.getRowHeader();

        if ((viewport != null) && (viewport.getView() == rowHeader)) {
            scrollPane.setRowHeader(null);
        }
    }

    /**
     * Returns the scroll pane whose viewport shows this table.
     *
     * @return the scroll pane, or null
     */
    protected JScrollPane getEnclosingScrollPane() {
        Container parent = getParent();

        if (parent instanceof JViewport) {
            Container grandParent = parent.getParent();

            if ((grandParent instanceof JScrollPane)
                && (((JScrollPane) grandParent).getViewport() == parent)
                && (((JViewport) parent).getView() == this)) {
                return (JScrollPane) grandParent;
            }
        }

        return null;
    }

    /**
     * The row header: a list of the row numbers 1 to the table's row count, each cell as tall as
     * the table's row.
     */
    public class RowHeader extends JList {

        protected RowNumberModel rowNumberModel;
        protected int cellsToSizeCount;

        /**
         * Constructs a row header that measures all rows to size its width.
         */
        public RowHeader() {
            cellsToSizeCount = -1;
            rowNumberModel = new RowNumberModel();
            setModel(rowNumberModel);
            setCellRenderer(new RowNumberRenderer());
            setFocusable(false);
            rebuild();
        }

        /**
         * Sets the number of rows whose labels are measured to size the header width.
         *
         * @param count the number of rows, or -1 for all rows
         */
        public void setCellsToSizeCount(int count) {
            cellsToSizeCount = count;
            rebuild();
        }

        /**
         * Returns the number of rows whose labels are measured to size the header width.
         *
         * @return the number of rows, or -1 for all rows
         */
        public int getCellsToSizeCount() {
            return cellsToSizeCount;
        }

        /**
         * Follows the table's row count and row heights, and sizes the width to the measured labels.
         */
        public void rebuild() {
            if (rowNumberModel == null) {
                return;
            }

            rowNumberModel.update(TableView.this.getRowCount());

            int count = rowNumberModel.getSize();

            if ((cellsToSizeCount >= 0) && (cellsToSizeCount < count)) {
                count = cellsToSizeCount;
            }

            ListCellRenderer renderer = getCellRenderer();
            int width = 0;

            // With no rows to measure, the width fits a single digit.
            if (count == 0) {
                width = measure(renderer, "0", 0);
            }

            for (int i = 0; i < count; i++) {
                width = Math.max(width, measure(renderer, rowNumberModel.getElementAt(i), i));
            }

            setFixedCellWidth(width);
            revalidate();
            repaint();
        }

        /**
         * Makes the cells follow the heights of the table's rows.
         */
        public void rowHeightsChanged() {
            if (rowNumberModel == null) {
                return;
            }

            rowNumberModel.update(TableView.this.getRowCount());
            revalidate();
            repaint();
        }

        /**
         * Returns the preferred width of the renderer showing the value.
         */
        protected int measure(ListCellRenderer renderer, Object value, int index) {
            Component component = renderer.getListCellRendererComponent(this, value, index, false, false);

            return component.getPreferredSize().width;
        }
    }

    /**
     * The row numbers 1 to the table's row count.
     */
    protected class RowNumberModel extends AbstractListModel {

        protected int size;

        /**
         * Returns the number of rows.
         */
        public int getSize() {
            return size;
        }

        /**
         * Returns the label of the row, counted from 1.
         */
        public Object getElementAt(int index) {
            return String.valueOf(index + 1);
        }

        /**
         * Changes the size and tells the list that every cell may have changed height.
         *
         * @param newSize the row count of the table
         */
        protected void update(int newSize) {
            int oldSize = size;

            size = newSize;

            if (newSize < oldSize) {
                fireIntervalRemoved(this, newSize, oldSize - 1);
            } else if (newSize > oldSize) {
                fireIntervalAdded(this, oldSize, newSize - 1);
            }

            if (newSize > 0) {
                fireContentsChanged(this, 0, newSize - 1);
            }
        }
    }

    /**
     * Renders a row number in the look of a table header cell, as tall as the table's row.
     */
    protected class RowNumberRenderer extends JLabel implements ListCellRenderer {

        protected int index;

        /**
         * Constructs the renderer.
         */
        public RowNumberRenderer() {
            setOpaque(true);
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        /**
         * Shows the value with the table header's colors and font.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            this.index = index;

            JTableHeader header = TableView.this.getTableHeader();

            if (header != null) {
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
            } else {
                setForeground(list.getForeground());
                setBackground(list.getBackground());
                setFont(list.getFont());
            }

            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            setText((value == null) ? "" : value.toString());

            return this;
        }

        /**
         * Returns the label's preferred width and the height of the table's row.
         */
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();

            if ((index >= 0) && (index < TableView.this.getRowCount())) {
                size.height = TableView.this.getRowHeight(index);
            }

            return size;
        }
    }
}
