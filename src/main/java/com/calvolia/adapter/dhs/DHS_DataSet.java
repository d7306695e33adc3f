/*
 * Wraps the cursor from a database query so scripts can read its size and read cell values as
 * strings. evalNative reads a row from base + 2 and a column index or name from base + 3, then
 * writes each result to slot base. Each cell lookup moves the cursor to the requested row and then
 * back to the first row, so no position carries over between calls. getValueByCol turns a column
 * name into an index and then uses the same coordinate lookup.
 */
package com.calvolia.adapter.dhs;

import android.database.Cursor;

import com.calvolia.runtime.StringUtil;
import com.a.b.b.f;
import com.a.b.b.e;

/**
 * 自有脚本对象，给脚本使用 提供查询到的数据集
 */
public class DHS_DataSet extends e {

    public static final int ID_INIT = 560000;
    public static final int ID_ROWS = ID_INIT + 1;
    public static final int ID_COLS = ID_INIT + 2;
    public static final int ID_GETVALUE = ID_INIT + 3;
    public static final int ID_GETVALUEBYCOL = ID_INIT + 4;
    public static final e _PROTOTYPE = new e(e.OBJECT_PROTOTYPE)
            .addNative("rows", ID_ROWS, -1)
            .addNative("cols", ID_COLS, -1)
            .addNative("getValue", ID_GETVALUE, 2)
            .addNative("getValueByCol", ID_GETVALUEBYCOL, 2);
    public Cursor cursor; // 数据集中的游标对象

    /**
     * 构造函数，使用默认初始化
     *
     * @param c 游标对象
     */
    public DHS_DataSet(Cursor c) {
        super(_PROTOTYPE);
        // 参数赋值
        cursor = c;
    }

    /**
     * Counts are boxed before they are written. Cell reads go through the same helpers that other
     * code can call directly.
     */
    @Override
    public void evalNative(int id, f argStack, int base, int argCount) {
        // 数据集的相关属性
        int cursorRows = 0; // cursor行数
        int cursorCols = 0; // cursor列数

        int row = 0; // cursor行数
        int col = 0; // cursor列数
        String fieldName = ""; // 字段名
        switch (id) {
            case ID_ROWS:
                cursorRows = getCusorRows();
                argStack.set(base, Integer.valueOf(cursorRows));
                break;
            case ID_COLS:
                cursorCols = getCusorCols();
                argStack.set(base, Integer.valueOf(cursorCols));
                break;
            case ID_GETVALUE: // 根据行列坐标取字段值
                row = argStack.getInt(base + 2);
                col = argStack.getInt(base + 3);
                // The result starts as an empty string, so a script gets "" both for a value that
                // could not be found and for a failed lookup.
                String fieldValue = ""; // 字段值
                if (!StringUtil.isEmpty(Integer.valueOf(row))
                        && !StringUtil.isEmpty(Integer.valueOf(col))) {
                    fieldValue = getFieldValueByCoord(row, col);
                }
                argStack.set(base, fieldValue);
                break;
            case ID_GETVALUEBYCOL: // 根据行坐标和字段名取字段值
                row = argStack.getInt(base + 2);
                fieldName = argStack.getString(base + 3);
                fieldValue = ""; // 字段值
                if (!StringUtil.isEmpty(Integer.valueOf(row))
                        && !StringUtil.isEmpty((Object) fieldName)) {
                    fieldValue = getValueByCol(row, fieldName);
                }
                argStack.set(base, fieldValue);
                break;
            default:
                break;
        }
    }

    /**
     * 获取数据集列数
     *
     * @return int 列数
     */
    public int getCusorCols() {
        return cursor.getColumnCount();
    }

    /**
     * 获取数据集行数
     *
     * @return int 行数
     */
    public int getCusorRows() {
        return cursor.getCount();
    }

    /**
     * 根据行列坐标获取字段值,dhs给脚本使用
     */
    public String getFieldValueByCoord(int row, int col) {
        String fieldValue = "";
        if (!StringUtil.isEmpty(Integer.valueOf(row))
                && !StringUtil.isEmpty(Integer.valueOf(col))) {
            if (!StringUtil.isEmpty(cursor)) {
                if (cursor.getCount() > 0) {
                    // moveToPosition returns false for a row outside 0 to getCount() - 1. For
                    // example, row 5 in a 5-row cursor returns false, and the value stays empty.
                    boolean res = cursor.moveToPosition(row);
                    if (res) {
                        fieldValue = cursor.getString(col);
                    }
                    // Puts the cursor back on the first row after each lookup, whether or not the
                    // move succeeded, so no later call depends on where an earlier one left it.
                    cursor.moveToFirst();
                }
            }
        }
        return fieldValue;
    }

    /**
     * Matches column names case-insensitively and uses the cursor's own spelling. If nothing
     * matches, getColumnIndex returns -1 and an empty string is returned.
     */
    public String getValueByCol(int row, String fieldName) {
        String[] cols = cursor.getColumnNames();
        // value starts as the requested name, so when no column name matches in the loop, the
        // lookup below uses that name unchanged.
        String value = fieldName;
        if (!StringUtil.isEmpty(cols)) {
            for (int i = 0; i < cols.length; i++) {
                if (cols[i].equalsIgnoreCase(fieldName)) {
                    value = cols[i];
                    return getFieldValueByCoord(row,
                            cursor.getColumnIndex(value));
                }
            }
        }
        int index = cursor.getColumnIndex(value);
        if (index < 0) {
            return "";
        }
        return getFieldValueByCoord(row, index);
    }

    @Override
    public String toString() {
        return "[object DataSet]";
    }
}
