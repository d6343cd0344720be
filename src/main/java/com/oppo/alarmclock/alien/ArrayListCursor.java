/*
 * A read-only cursor over rows held as lists, with AbstractCursor keeping the position. Every
 * getter goes through getValue, which reads the current row. The numeric getters convert Number
 * values with Number's narrowing methods, parse anything else from its text, and return 0 for
 * null.
 */
package com.oppo.alarmclock.alien;

import android.database.AbstractCursor;

import java.util.ArrayList;

/**
 * A cursor over rows held in lists; column i of the projection reads element i of a row.
 */
public class ArrayListCursor extends AbstractCursor {

    private final String[] mColumnNames;
    /**
     * Both arrays are kept as given, so later changes to the row list show in getCount.
     */
    private final ArrayList<ArrayList> mRows;

    public ArrayListCursor(String[] columnNames, ArrayList<ArrayList> rows) {
        mColumnNames = columnNames;
        mRows = rows;
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public String[] getColumnNames() {
        return mColumnNames;
    }

    private Object getValue(int column) {
        // Columns are checked against the names, not the row, so a row shorter than the projection
        // reads null for the missing tail: with three names and a two-element row, column 2 gives
        // getInt 0 and isNull true.
        if (column < 0 || column >= mColumnNames.length) {
            throw new IndexOutOfBoundsException("column " + column);
        }
        // Before moveToFirst the position is -1, and ArrayList.get throws.
        ArrayList row = mRows.get(getPosition());
        return column < row.size() ? row.get(column) : null;
    }

    @Override
    public String getString(int column) {
        Object value = getValue(column);
        return value == null ? null : value.toString();
    }

    @Override
    public short getShort(int column) {
        Object value = getValue(column);
        if (value == null) {
            return 0;
        }
        // A Long of 70000 narrows to 4464; the string "12" parses to 12, while "abc" throws
        // NumberFormatException.
        return value instanceof Number ? ((Number) value).shortValue() : Short.parseShort(value.toString());
    }

    @Override
    public int getInt(int column) {
        Object value = getValue(column);
        if (value == null) {
            return 0;
        }
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
    }

    @Override
    public long getLong(int column) {
        Object value = getValue(column);
        if (value == null) {
            return 0;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    @Override
    public float getFloat(int column) {
        Object value = getValue(column);
        if (value == null) {
            return 0f;
        }
        return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString());
    }

    @Override
    public double getDouble(int column) {
        Object value = getValue(column);
        if (value == null) {
            return 0d;
        }
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
    }

    @Override
    public boolean isNull(int column) {
        return getValue(column) == null;
    }

    @Override
    public int getType(int column) {
        Object value = getValue(column);
        if (value == null) {
            return FIELD_TYPE_NULL;
        } else if (value instanceof Float || value instanceof Double) {
            return FIELD_TYPE_FLOAT;
        } else if (value instanceof Number) {
            return FIELD_TYPE_INTEGER;
        }
        return FIELD_TYPE_STRING;
    }
}
