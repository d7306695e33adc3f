/*
 * Shows text as a grid of cells loaded from the text inside a table element. loadTable stores the
 * element and hands this Runnable to StringUtil.runInBackground; run then parses the text into
 * rows of Cell objects, one row per CRLF-separated line and one cell per "|"-separated field.
 * Column widths and row heights are kept in two lists of decimal strings. layoutSizes pads these
 * with filler rows and one filler column up to the view size, and layoutCells turns them into each
 * cell's position. A single selected cell moves with the arrow keys or touch, and each move
 * adjusts the scroll offsets of the enclosing Paragraph and its two bars.
 */
package com.calvolia.widget;

import xml.impl.dom.TableData;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.adapter.ui.androidLayout.SlidingPageLayout;
import com.calvolia.display.ScreenConfig;
import com.calvolia.display.Strings;
import com.calvolia.runtime.StringUtil;
import com.calvolia.runtime.XmlUtil;
import java.util.ArrayList;

public class TableView extends WidgetContainer implements Runnable {
    /**
     * Width of each column as a decimal string, read back with parseSize. Parsing widens an entry
     * to the widest measured text in that column, and layoutSizes may append one filler column.
     */
    private ArrayList columnWidths = new ArrayList();
    /**
     * Height of each row as a decimal string: one cellSpacing entry per non-empty line, followed
     * by any filler rows that layoutSizes adds.
     */
    private ArrayList rowHeights = new ArrayList();
    /**
     * Height given to every parsed and filler row, and the step used when counting filler rows.
     */
    public int cellSpacing = ScreenConfig.baseLineHeight + (ScreenConfig.densityScale * 2);
    public int selectedColumn = 0;
    public int selectedRow = 0;
    /**
     * List of row lists of Cell, indexed [row][col]; dispose and a failed run set it to null.
     */
    private ArrayList rows = null;
    public Cell selectedCell;
    public String defaultValue = Strings.EMPTY;
    /**
     * Element stored by loadTable for run to read; parseRows clears it once the text has been
     * split.
     */
    private TableData tableData = null;
    boolean loaded = false;
    boolean dirty = false;
    /**
     * These defaults stay in place when the freezeRows or freezeCols attribute is missing or not a
     * number.
     */
    int freezeRows = 1;
    int freezeCols = 0;
    int scrollOffset = 0;
    int viewHeightAdjust = ScreenConfig.screenHeight - 25;
    /**
     * Set by run after loading; until then paint draws only the background and the border.
     */
    private boolean cellsReady = false;
    Paragraph paragraph = null;
    int viewWidth = 0;
    int viewHeight = 0;
    int contentWidth = 0;
    int contentHeight = 0;
    boolean needsLayout = false;
    /**
     * Cell count of the last parsed row, and the number of column widths that layoutSizes sums
     * before padding.
     */
    int columnCount = 0;
    /**
     * Number of non-empty lines parsed. parseRows only increments it, and layoutSizes and
     * trimAndReset use it to tell parsed rows from filler rows.
     */
    int rowCount = 0;

    /** Key code of the right arrow; -1 is up, -2 down and -3 left. */
    static final int keyRight = -4;

    /**
     * viewWidth and viewHeight keep the requested size, while layoutSizes later replaces width and
     * height with the content size.
     */
    public TableView(int top, int left, int width, int height, boolean scrollable, Paragraph parent) {
        super(width, height);
        this.paragraph = parent;
        this.viewWidth = width;
        this.viewHeight = height;
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    /**
     * The selected cell's column and row are filled as two crossing bands across the whole table
     * before any cell is drawn, so the cells paint over them. Cells are painted row by row, left
     * to right. A mask given to the cell below or to the right is therefore in place before that
     * cell paints in the same pass.
     */
    private void paintCells(Object canvas, int originX, int originY) {
        if (this.selectedCell != null) {
            GraphicsHelper.setPaintColor(canvas, Constants.TEXT_COLOR, paint);
            GraphicsHelper.fillRect(canvas, originX + this.selectedCell.left, originY, this.selectedCell.right, this.height, paint);
            GraphicsHelper.fillRect(canvas, originX, originY + this.selectedCell.top, this.width, this.selectedCell.height, paint);
        }
        int rowTotal = this.rows.size();
        for (int row = 0; row < rowTotal; row++) {
            int colTotal = ((ArrayList) this.rows.get(row)).size();
            for (int col = 0; col < colTotal; col++) {
                Cell item = (Cell) ((ArrayList) this.rows.get(row)).get(col);
                item.paint(canvas, originX, originY);
                // Pass the border flags on to the neighbouring cell so shared edges are drawn once
                int edges = item.takeBorderFlags();
                // Flags 15 pass nothing on. With bit 2 set and bit 1 clear, the cell below gets
                // mask 11 unless this is the last row. With bit 2 clear, the cell to the right
                // gets mask 7 unless this is the last column.
                if (edges != 15) {
                    if ((edges & 2) == 2) {
                        if ((edges & 1) == 1 || row >= rowTotal - 1) {
                        } else {
                            ((Cell) ((ArrayList) this.rows.get(row + 1)).get(col)).applyBorderMask(11);
                        }
                    } else if (col >= colTotal - 1) {
                    } else {
                        ((Cell) ((ArrayList) this.rows.get(row)).get(col + 1)).applyBorderMask(7);
                    }
                }
            }
        }
    }

    /**
     * A missing or childless element still lays out filler rows and a filler column to fill the
     * view and refreshes the page, so an empty grid appears. Otherwise parseRows does its own
     * layout and refresh.
     */
    private void loadFromData(Object root) {
        this.rows = new ArrayList();
        if (root == null || (root != null && XmlUtil.getChildCount(root) < 1)) {
            layoutSizes();
            layoutCells();
            refreshParent();
            return;
        }
        parseRows(root);
        StringUtil.reset();
    }

    /**
     * Each text child with non-blank content overwrites lines, so only the last one is used;
     * non-text children are skipped.
     */
    private void parseRows(Object root) {
        if (root != null) {
            if (this.rows == null) {
                this.rows = new ArrayList();
            } else {
                this.rows.clear();
            }
            try {
                this.freezeRows = Integer.parseInt(XmlUtil.getAttribute(root, "freezeRows"));
            } catch (Exception e) {
            }
            try {
                this.freezeCols = Integer.parseInt(XmlUtil.getAttribute(root, "freezeCols"));
            } catch (Exception e) {
            }
            int childCount = XmlUtil.getChildCount(root);
            String[] lines = null;
            for (int i = 0; i < childCount; i++) {
                Object child = XmlUtil.getChild(root, i);
                if (XmlUtil.isString(child)) {
                    String content = StringUtil.normalizeText(XmlUtil.asString(child));
                    // Only child 0 loses one leading CRLF and then one leading LF.
                    if (i == 0) {
                        if (content.startsWith("\r\n")) {
                            content = content.substring(2);
                        }
                        if (content.startsWith("\n")) {
                            content = content.substring(1);
                        }
                    }
                    if (!content.trim().equals("")) {
                        lines = StringUtil.split(content, "\r\n");
                    }
                }
            }
            // The element is released here, and each line is nulled once it is parsed. Empty lines
            // give null and add neither a row nor a row height.
            this.tableData = null;
            for (int lineIndex = 0; lines != null && lineIndex < lines.length; lineIndex++) {
                ArrayList rowCells = parseRow(lines[lineIndex], lineIndex);
                lines[lineIndex] = null;
                if (rowCells != null) {
                    // columnCount ends up as the cell count of the last row, not the widest one;
                    // for example, rows of 3 and 2 fields leave it at 2.
                    this.columnCount = rowCells.size();
                    this.rows.add(rowCells);
                    this.rowCount++;
                }
            }
            layoutSizes();
            refreshParent();
            LockEventManager.markRepaint();
        }
    }

    /**
     * Example: viewHeight 100, parsed height 70, cellSpacing 20. The gap of 30 needs 30/20 rounded
     * up, so 2 filler rows are added and height becomes 110. The first sums cover only rowCount
     * and columnCount entries, so fillers from an earlier call are left out unless padding is
     * needed; in that case the new total covers every entry.
     */
    private void layoutSizes() {
        this.height = sumRowHeights(this.rowCount);
        this.width = sumColumnWidths(this.columnCount);
        if (this.height < this.viewHeight) {
            int remainder = this.viewHeight - this.height;
            int extra = remainder % this.cellSpacing == 0 ? remainder / this.cellSpacing : (remainder / this.cellSpacing) + 1;
            for (int i = 0; i < extra; i++) {
                this.rowHeights.add("" + this.cellSpacing);
            }
            this.height = sumRowHeights(this.rowHeights.size());
        }
        if (this.width < this.viewWidth) {
            // A narrower table gets one filler column exactly as wide as the gap; for example,
            // viewWidth 300 and width 220 add "80" and width becomes 300.
            this.columnWidths.add("" + (this.viewWidth - this.width));
            this.width = sumColumnWidths(this.columnWidths.size());
        }
        layoutCells();
    }

    /**
     * The page holding the table gets its view rebuilt and shown, even when paragraph is null.
     */
    private void refreshParent() {
        if (this.paragraph != null) {
            // The paragraph's layout height is set from the table width, as trimAndReset also
            // does.
            this.paragraph.setLayoutHeight(this.width);
            this.paragraph.addChild(this, true);
            this.paragraph.refreshLayout();
        }
        if (this.paragraph != null && (this.paragraph.primaryBar != null || this.paragraph.secondaryBar != null)) {
            this.paragraph.setWrapped(true);
        }
        // The view is created for the page before the page is shown.
        LayoutManager.getInstance().createViewFor(getPage());
        SlidingPageLayout.getInstance().showPage(getPage());
    }

    @Override
    public void dispatchKey(int direction) {
    }

    /**
     * Left and right reach tryMoveSelection through isBlocking and isNestedScroll, which change
     * only the column. Up and down go through scrollUp and scrollDown, which change the row. Other
     * keys are ignored, and the results are discarded.
     */
    @Override
    public void activateKey(int keyCode) {
        if (keyCode == keyRight) {
            isNestedScroll();
        } else if (keyCode == -2) {
            scrollDown();
        } else if (keyCode == -3) {
            isBlocking();
        } else if (keyCode == -1) {
            scrollUp();
        }
    }

    /**
     * Null text gives null, which the row keeps as a null entry. offsetX stores the row index and
     * offsetY the column. Columns are visited in order, so a short width list is exactly one entry
     * short and the add lands at index col. Otherwise the entry only grows; for example, "40"
     * becomes "55" for text measuring 55.
     */
    public Cell createCell(String text, int row, int col) {
        if (text == null) {
            return null;
        }
        Cell cell = new Cell(text);
        cell.setHeight(this.cellSpacing);
        cell.offsetX = row;
        cell.offsetY = col;
        int cellWidth = cell.measureText();
        if (this.columnWidths.size() < col + 1) {
            this.columnWidths.add("" + cellWidth);
        } else if (cellWidth > parseSize(this.columnWidths.get(col))) {
            this.columnWidths.set(col, "" + cellWidth);
        }
        return cell;
    }

    /**
     * The row height is recorded before splitting, so each returned row has a matching rowHeights
     * entry; for example, "a|b|c" yields three cells.
     */
    public ArrayList parseRow(String line, int row) {
        ArrayList cells = new ArrayList();
        if (line == null || line.equals("")) {
            return null;
        }
        this.rowHeights.add("" + this.cellSpacing);
        String[] parts = StringUtil.splitFields(line, "|");
        for (int i = 0; (parts != null) & (i < parts.length); i++) {
            cells.add(createCell(parts[i], row, i));
        }
        return cells;
    }

    /**
     * Used as the right-arrow action; returns false when the step only panned a cell wider than
     * the view, or when there is no paragraph.
     */
    @Override
    public boolean isNestedScroll() {
        return tryMoveSelection((byte) 4);
    }

    @Override
    public boolean isBlocking() {
        return tryMoveSelection((byte) 3);
    }

    /**
     * A negative py leaves the selection as it is, but the decoration flag is set either way.
     */
    @Override
    public void beginTouch(int px, int py) {
        if (py >= 0) {
            selectAt(px, py);
        }
        setDecorated(true);
    }

    @Override
    public void paintOverlay(Object canvas) {
        paint(canvas);
    }

    // Direction: 1 up, 2 down, 3 left, 4 right
    public boolean tryMoveSelection(byte direction) {
        // With nothing selected, true is returned at once, so scrollUp and scrollDown still step
        // the row and select a cell.
        if (this.selectedCell == null) {
            return true;
        }
        if (this.paragraph == null) {
            return false;
        }
        // Cases 1 and 2 only pre-scroll vertically and return true, leaving the row change to
        // scrollUp and scrollDown. Cases 3 and 4 change the column themselves and return false
        // when they only pan a cell wider than the view.
        switch (direction) {
            case 1:
                if (this.paragraph != null && this.paragraph.secondaryBar != null) {
                    int prevTotal = 0;
                    int rowHeight = 0;
                    int total = 0;
                    // Finds the selected row's height, with prevTotal as the sum up to the row
                    // before it. Example: heights 20, 30 and 25 with selectedRow 2 give prevTotal
                    // 50 and rowHeight 25. For row 0, prevTotal stays 0 and rowHeight is the first
                    // height.
                    for (int row = 0; row <= this.selectedRow; row++) {
                        total += parseSize(this.rowHeights.get(row));
                        if (row == this.selectedRow - 1) {
                            prevTotal = total;
                        }
                        if (row == this.selectedRow) {
                            rowHeight = total - prevTotal;
                            total = prevTotal;
                        }
                    }
                    // If top minus that height plus the offset falls below 0, the offset becomes
                    // the height minus top; it is then capped at 0.
                    if (this.selectedCell.top - rowHeight + this.paragraph.scrollOffsetY < 0) {
                        this.paragraph.scrollOffsetY = rowHeight - this.selectedCell.top;
                    }
                    if (this.paragraph.scrollOffsetY > 0) {
                        this.paragraph.scrollOffsetY = 0;
                    }
                    this.paragraph.secondaryBar.setOffset(this.paragraph.scrollOffsetY);
                    break;
                }
                break;
            case 2:
                if (this.paragraph != null && this.paragraph.secondaryBar != null) {
                    int prevTotal = 0;
                    int rowHeight = 0;
                    int total = 0;
                    for (int row = 0; row <= this.selectedRow; row++) {
                        total += parseSize(this.rowHeights.get(row));
                        if (row == this.selectedRow - 1) {
                            prevTotal = total;
                        }
                        if (row == this.selectedRow) {
                            rowHeight = total - prevTotal;
                            total = prevTotal;
                        }
                    }
                    // When top plus the row height minus the offset passes the paragraph's inner
                    // height, the offset becomes the inner height minus that bottom edge.
                    if (this.selectedCell.top + rowHeight - this.paragraph.scrollOffsetY > this.paragraph.getInnerHeight()) {
                        this.paragraph.scrollOffsetY = this.paragraph.getInnerHeight() - (rowHeight + this.selectedCell.top);
                    }
                    this.paragraph.secondaryBar.setOffset(this.paragraph.scrollOffsetY);
                    break;
                }
                break;
            case 3:
                // right holds the cell width. This branch is for a cell wider than the view whose
                // left edge, shifted by scrollOffsetX, is still left of getX(). The paragraph pans
                // by smallGap, capped at 0, and the selection stays.
                if (this.selectedCell.right > this.viewWidth && this.scrollOffsetX + this.selectedCell.left < getX()) {
                    this.paragraph.scrollOffsetX += ScreenConfig.smallGap;
                    if (this.paragraph.scrollOffsetX > 0) {
                        this.paragraph.scrollOffsetX = 0;
                    }
                    return false;
                }
                this.selectedColumn--;
                clampSelection();
                findChildAt(this.selectedColumn, this.selectedRow);
                if (this.selectedCell.right > this.viewWidth) {
                    // A newly selected wide cell is placed with its right end at the view's right
                    // edge.
                    this.scrollOffsetX = (getX() + this.viewWidth) - (this.selectedCell.left + this.selectedCell.right);
                    if (this.paragraph.primaryBar != null) {
                        this.paragraph.primaryBar.setOffset(-this.paragraph.scrollOffsetX, this.width);
                    }
                } else if (this.paragraph.primaryBar != null && this.selectedCell.left - this.paragraph.scrollOffsetX < 0) {
                    this.paragraph.scrollOffsetX = this.selectedCell.left;
                    this.paragraph.primaryBar.setOffset(this.paragraph.scrollOffsetX, this.width);
                }
                break;
            case 4:
                // A wide cell whose right end is at or past the view's right edge pans by
                // smallGap. The cap keeps the table's right end inside the view; for example,
                // viewWidth 200 and width 500 stop at -300.
                if (this.selectedCell.right > this.viewWidth && this.scrollOffsetX + this.selectedCell.left + this.selectedCell.right >= getX() + this.viewWidth) {
                    this.scrollOffsetX -= ScreenConfig.smallGap;
                    if (this.scrollOffsetX + this.width < this.viewWidth) {
                        this.scrollOffsetX = this.viewWidth - this.width;
                    }
                    if (this.paragraph.primaryBar != null) {
                        this.paragraph.primaryBar.setOffset(-this.scrollOffsetX, this.width);
                    }
                    return false;
                }
                this.selectedColumn++;
                clampSelection();
                findChildAt(this.selectedColumn, this.selectedRow);
                if (this.selectedCell.right > this.viewWidth) {
                    // A newly selected wide cell on the right starts with its left edge at getX().
                    this.scrollOffsetX = getX() - this.selectedCell.left;
                    if (this.paragraph.primaryBar != null) {
                        this.paragraph.primaryBar.setOffset(-this.scrollOffsetX, this.width);
                    }
                } else if (this.paragraph.primaryBar != null && this.selectedCell.left + this.selectedCell.right + this.scrollOffsetX > this.paragraph.scrollOffsetX + this.viewWidth) {
                    // A narrower cell past the right edge moves the paragraph offset so the cell's
                    // right end meets the view's right edge.
                    this.paragraph.scrollOffsetX = (this.selectedCell.left + this.selectedCell.right) - this.viewWidth;
                    this.paragraph.primaryBar.setOffset(this.paragraph.scrollOffsetX, this.width);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Walks every row height and column width, filler entries included. Each cell's left and top
     * are set to the running sums, and its right and height to its column width and row height.
     * For example, widths 40 and 60 give the second cell left 40 and right 60.
     */
    public void layoutCells() {
        int y = 0;
        for (int row = 0; row < this.rowHeights.size(); row++) {
            int rowHeight = parseSize(this.rowHeights.get(row));
            int x = 0;
            for (int col = 0; col < this.columnWidths.size(); col++) {
                int colWidth = parseSize(this.columnWidths.get(col));
                Cell cell = null;
                try {
                    cell = (Cell) ((ArrayList) this.rows.get(row)).get(col);
                } catch (Exception e) {
                }
                // Missing positions get empty cells. Rows and columns are visited in order, so
                // each missing one is appended exactly at its index.
                if (cell == null) {
                    cell = new Cell("");
                    try {
                        ((ArrayList) this.rows.get(row)).add(cell);
                    } catch (Exception e) {
                        this.rows.add(new ArrayList());
                        ((ArrayList) this.rows.get(row)).add(cell);
                    }
                    cell.offsetX = row;
                    cell.offsetY = col;
                }
                cell.right = colWidth;
                cell.height = rowHeight;
                cell.left = x;
                cell.top = y;
                x += colWidth;
            }
            y += rowHeight;
        }
    }

    /**
     * true aligns vertically; false aligns horizontally, and only when the paragraph has a primary
     * bar.
     */
    public void scrollToSelection(boolean vertical) {
        if (this.paragraph != null && this.paragraph.primaryBar != null && !vertical) {
            alignHorizontal();
        }
        if (vertical) {
            alignVertical();
        }
    }

    @Override
    public void onTouchEnd(int px, int py) {
    }

    @Override
    public void dispose() {
        super.dispose();
        clearState();
        this.paragraph = null;
        this.columnWidths = null;
        this.rowHeights = null;
        this.rows = null;
    }

    /**
     * Only the table child element is kept. Parsing and layout happen when
     * StringUtil.runInBackground runs this object, after which the cells become drawable.
     */
    public void loadTable(Object tableOrXml) {
        this.tableData = XmlUtil.getChildElement(tableOrXml, "table");
        StringUtil.runInBackground(this);
    }

    public void selectFirst() {
        findChildAt(0, 0);
    }

    /**
     * Picks the first column whose running width sum exceeds touchX, and the same for rows; for
     * example, widths 40 and 60 with touchX 50 pick column 1. The sums start at 0, so coordinates
     * are table-relative. A point past the last column or row keeps the previous index on that
     * axis.
     */
    public void selectAt(int touchX, int touchY) {
        int cumulative = 0;
        for (int col = 0; col < this.columnWidths.size(); col++) {
            cumulative += parseSize(this.columnWidths.get(col));
            if (touchX < cumulative) {
                this.selectedColumn = col;
                break;
            }
        }
        int cumulativeY = 0;
        for (int i = 0; i < this.rowHeights.size(); i++) {
            cumulativeY += parseSize(this.rowHeights.get(i));
            if (touchY < cumulativeY) {
                this.selectedRow = i;
                break;
            }
        }
        findChildAt(this.selectedColumn, this.selectedRow);
    }

    /**
     * The background fill and the border cover the full content size. Cells are clipped to that
     * area and drawn only once cellsReady is set.
     */
    public void paint(Object canvas) {
        int originX = getScreenX();
        int originY = getScreenY();
        GraphicsHelper.setPaintColor(canvas, 16777215, paint);
        GraphicsHelper.fillRect(canvas, originX, originY, this.width, this.height, paint);
        GraphicsHelper.saveAndClip(canvas, originX, originY, this.width, this.height);
        if (this.cellsReady) {
            paintCells(canvas, originX, originY);
        }
        GraphicsHelper.restoreCanvas(canvas);
        GraphicsHelper.setPaintColor(canvas, Constants.BORDER_COLOR, paint);
        GraphicsHelper.drawRectBorder(canvas, originX, originY, this.width, this.height, paint);
    }

    /**
     * The size lists hold decimal strings. Null counts as 0, and any other non-numeric entry
     * throws NumberFormatException.
     */
    public int parseSize(Object element) {
        if (element == null) {
            return 0;
        }
        return Integer.parseInt((String) element);
    }

    /**
     * The old highlight is cleared first. If the indices or the rows list cannot be used, the
     * exception is swallowed and selectedCell keeps the old cell without its highlight.
     */
    public void findChildAt(int col, int row) {
        if (this.selectedCell != null) {
            this.selectedCell.highlighted = false;
        }
        try {
            ArrayList theRow = (ArrayList) this.rows.get(row);
            this.selectedCell = (Cell) theRow.get(col);
            this.selectedCell.highlighted = true;
        } catch (Exception e) {
        }
    }

    /**
     * Sums the first count widths, capped at the list size; a null list, as after dispose, gives
     * 0.
     */
    public int sumColumnWidths(int count) {
        int total = 0;
        if (this.columnWidths == null) {
            return 0;
        }
        int length = Math.min(count, this.columnWidths.size());
        for (int i = 0; i < length; i++) {
            total += parseSize(this.columnWidths.get(i));
        }
        return total;
    }

    /**
     * Measures the selected row as tryMoveSelection does. If the cell sits above the view, the
     * offset becomes its negated top; if its bottom passes the inner height, the offset becomes
     * the amount it passes by. Inside the view the offset is kept, and nothing happens without a
     * secondary bar.
     */
    public void alignVertical() {
        int prevTotal = 0;
        if (this.paragraph != null && this.paragraph.secondaryBar != null) {
            int rowHeight = 0;
            int total = 0;
            for (int row = 0; row <= this.selectedRow; row++) {
                total += parseSize(this.rowHeights.get(row));
                if (row == this.selectedRow - 1) {
                    prevTotal = total;
                }
                if (row == this.selectedRow) {
                    rowHeight = total - prevTotal;
                    total = prevTotal;
                }
            }
            if (this.selectedCell.top + this.paragraph.scrollOffsetY < 0) {
                this.paragraph.scrollOffsetY = -this.selectedCell.top;
            } else if (this.selectedCell.top + rowHeight + this.paragraph.scrollOffsetY > this.paragraph.getInnerHeight()) {
                this.paragraph.scrollOffsetY = (this.selectedCell.top + rowHeight) - this.paragraph.getInnerHeight();
            }
            this.paragraph.secondaryBar.setOffset(this.paragraph.scrollOffsetY);
        }
    }

    /**
     * A cell as wide as the view, or one starting left of it, sets the paragraph offset to its
     * negated left. A cell ending past the view width gets the offset that puts its right end at
     * the view's edge. The bar then takes this table's negated scrollOffsetX, not the paragraph
     * offset.
     */
    public void alignHorizontal() {
        if (this.paragraph != null && this.selectedCell != null && this.paragraph.primaryBar != null) {
            if (this.selectedCell.right >= this.viewWidth) {
                this.paragraph.scrollOffsetX = 0 - this.selectedCell.left;
            } else if (this.selectedCell.left + this.scrollOffsetX < 0) {
                this.paragraph.scrollOffsetX = 0 - this.selectedCell.left;
            } else if (this.selectedCell.left + this.scrollOffsetX + this.selectedCell.right > 0 + this.viewWidth) {
                this.paragraph.scrollOffsetX = ((0 + this.viewWidth) - this.selectedCell.left) - this.selectedCell.right;
            }
            this.paragraph.primaryBar.setOffset(-this.scrollOffsetX, this.width);
        }
    }

    /**
     * Bounds come from the size lists, filler entries included, so the selection can land on
     * filler cells. With an empty list the index becomes -1, and findChildAt then finds nothing.
     */
    public void clampSelection() {
        if (this.selectedColumn < 0) {
            this.selectedColumn = 0;
        } else if (this.selectedColumn >= this.columnWidths.size()) {
            this.selectedColumn = this.columnWidths.size() - 1;
        }
        if (this.selectedRow < 0) {
            this.selectedRow = 0;
        } else if (this.selectedRow >= this.rowHeights.size()) {
            this.selectedRow = this.rowHeights.size() - 1;
        }
    }

    /**
     * Same as sumColumnWidths, for row heights.
     */
    public int sumRowHeights(int count) {
        int total = 0;
        if (this.rowHeights == null) {
            return 0;
        }
        int length = Math.min(count, this.rowHeights.size());
        for (int i = 0; i < length; i++) {
            total += parseSize(this.rowHeights.get(i));
        }
        return total;
    }

    public void clearState() {
    }

    /**
     * Drops filler sizes past rowCount and columnCount, working from the back, and layoutSizes
     * then pads again to the current view size. Both paragraph bars are removed, and the paragraph
     * is sized from the new width and height.
     */
    void trimAndReset() {
        if (this.rowHeights != null) {
            for (int i = this.rowHeights.size() - 1; i >= this.rowCount; i--) {
                this.rowHeights.remove(i);
            }
        }
        if (this.columnWidths != null) {
            for (int i = this.columnWidths.size() - 1; i >= this.columnCount; i--) {
                this.columnWidths.remove(i);
            }
        }
        layoutSizes();
        if (this.paragraph != null) {
            this.paragraph.primaryBar = null;
            this.paragraph.secondaryBar = null;
            this.paragraph.setLayoutHeight(this.width);
            this.paragraph.fillHeight = this.height;
            this.paragraph.refreshLayout();
            this.paragraph.refreshVisibility();
        }
    }

    /**
     * The cells are built before cellsReady lets paint draw them, and the first cell is selected
     * last. If loading throws, rows becomes null and cellsReady is left as it was, so a failed
     * first load shows no cells.
     */
    @Override
    public void run() {
        try {
            StringUtil.reset();
            loadFromData(this.tableData);
            this.cellsReady = true;
            selectFirst();
            LockEventManager.markRepaint();
        } catch (Throwable ex) {
            ex.printStackTrace();
            this.rows = null;
            System.gc();
        }
    }

    /**
     * Moves the selection one row up after tryMoveSelection has pre-scrolled, clamped at row 0;
     * unlike scrollDown, it does not realign afterwards.
     */
    @Override
    public boolean scrollUp() {
        if (tryMoveSelection((byte) 1)) {
            this.selectedRow--;
            clampSelection();
            findChildAt(this.selectedColumn, this.selectedRow);
            return true;
        }
        if (this.paragraph == null) {
            return false;
        }
        this.paragraph.scrollOffsetY += ScreenConfig.smallGap;
        if (this.paragraph.scrollOffsetY > 0) {
            this.paragraph.scrollOffsetY = 0;
        }
        return false;
    }

    /**
     * Moves one row down, clamped to the last row with filler rows included, then aligns the
     * paragraph vertically on the new cell.
     */
    @Override
    public boolean scrollDown() {
        if (tryMoveSelection((byte) 2)) {
            this.selectedRow++;
            clampSelection();
            findChildAt(this.selectedColumn, this.selectedRow);
            scrollToSelection(true);
            return true;
        }
        if (this.paragraph == null) {
            return false;
        }
        this.paragraph.scrollOffsetY -= ScreenConfig.smallGap;
        if (this.paragraph.scrollOffsetY + this.height < this.viewHeight) {
            this.paragraph.scrollOffsetY = this.viewHeight - this.height;
        }
        this.paragraph.secondaryBar.setOffset(this.paragraph.scrollOffsetY);
        return false;
    }
}
