package testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** The device calendar for tests: rows per table in memory, "column=?" selections. */
public class FakeCalendarProvider extends ContentProvider {
    public static final List<ContentValues> rows = new ArrayList<>();

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static boolean matches(ContentValues row, Uri uri, String selection, String[] args) {
        if (!table(uri).equals(row.getAsString("_table"))) return false;
        return selection == null || Objects.equals(row.getAsString(selection.replace("=?", "").trim()), args[0]);
    }

    @Override
    public boolean onCreate() {
        rows.clear();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor c = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            if (!matches(row, uri, selection, args)) continue;
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            c.addRow(values);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("_table", table(uri));
        row.put("_id", (long) rows.size() + 1);
        rows.add(row);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rows.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int before = rows.size();
        rows.removeIf(row -> matches(row, uri, selection, args));
        return before - rows.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
