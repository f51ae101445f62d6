/*
 * A content provider holding fixed rows. The test builds it with column names and adds rows in a
 * chain. Every query returns all rows in insertion order, whatever the URI, projection, selection
 * or sort; insert, update, delete and type lookups change nothing.
 */
package com.evtalio.wwt;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** A device's content table (contacts, images) the test fills: every query answers its rows. */
public class DeviceTable extends ContentProvider {

    private final String[] columns;
    private final List<Object[]> rows = new ArrayList<>();

    public DeviceTable(String... columns) {
        this.columns = columns;
    }

    /**
     * Each row needs one value per column, or MatrixCursor.addRow rejects it at query time; the
     * array is kept as passed.
     */
    public DeviceTable add(Object... row) {
        rows.add(row);
        return this;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // A fresh cursor per query, so each caller starts reading from the first row.
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
