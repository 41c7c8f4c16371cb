/*
 * Immutable value for one flat place of the table, built by UITableViewAdapter.indexPathAt and
 * read by the row views to handle headers and round corners. Equality and hash use only group and
 * row, so paths to the same place compare equal even when their position, counts or id differ.
 */
package com.belrazo.binder.ui.widget.uitableview.model;

/**
 * Place of a row in a grouped table: its flat position, its group and row, how many groups the
 * table has and how many rows its group has, plus an optional caller-chosen id (-1 when none).
 * A header has row -1.
 */
public class IndexPath {
    private final int position;
    private final int group;
    private final int row;
    private final int groupCount;
    private final int rowCount;
    private final int id;

    public IndexPath(int position, int group, int row, int groupCount, int rowCount) {
        this(position, group, row, groupCount, rowCount, -1);
    }

    public IndexPath(int position, int group, int row, int groupCount, int rowCount, int id) {
        this.position = position;
        this.group = group;
        this.row = row;
        this.groupCount = groupCount;
        this.rowCount = rowCount;
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public int getGroup() {
        return group;
    }

    public int getRow() {
        return row;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getId() {
        return id;
    }

    public boolean isHeader() {
        return row < 0;
    }

    public boolean isFirstRow() {
        return row == 0;
    }

    /**
     * The row is compared with rowCount, so the only row of a one-row group is both first and
     * last. A header of a group with no rows also matches, since -1 == 0 - 1.
     */
    public boolean isLastRow() {
        return row == rowCount - 1;
    }

    /**
     * Two paths are the same place when group and row match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IndexPath)) {
            return false;
        }
        IndexPath other = (IndexPath) o;
        return group == other.group && row == other.row;
    }

    @Override
    public int hashCode() {
        // Agrees with equals by mixing only group and row; for example, group 1 row 2 gives 31 + 2
        // = 33.
        return 31 * group + row;
    }

    @Override
    public String toString() {
        return "IndexPath{group=" + group + ", row=" + row + ", id=" + id + "}";
    }
}
