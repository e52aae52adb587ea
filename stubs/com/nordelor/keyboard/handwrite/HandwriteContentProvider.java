/* Stand-in for the handwriting plugin APK's provider (content://com.nordelor.keyboard.handwritecontentprovider),
 * which no registry serves. It answers "inithandwrite" and "recognize": with no recognizer model, it reads each
 * stroke of the point list (x,y pairs, (-1,0) ends a stroke, (-1,-1) the list) and names it by its shape as the
 * basic CJK stroke it is (一 丨 丿 乀 丶 乙); the answer is the strokes together, then each stroke, two spaces apart. */
package com.nordelor.keyboard.handwrite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class HandwriteContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.nordelor.keyboard.handwritecontentprovider";

    private String language = "";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
        if ("inithandwrite".equals(selection)) {
            language = selectionArgs != null && selectionArgs.length > 0 && selectionArgs[0] != null ? selectionArgs[0] : "";
            cursor.addRow(new Object[]{"ok"});
        } else if ("recognize".equals(selection) && selectionArgs != null && selectionArgs.length > 0) {
            cursor.addRow(new Object[]{recognize(selectionArgs[0])});
        } else {
            return null;
        }
        return cursor;
    }

    public String getLanguage() {
        return language;
    }

    /** The candidates for the strokes, two spaces apart; "" without strokes. */
    public static String recognize(String points) {
        List<List<int[]>> strokes = parse(points);
        StringBuilder all = new StringBuilder();
        Set<String> singles = new LinkedHashSet<>();
        for (List<int[]> stroke : strokes) {
            String s = classify(stroke);
            all.append(s);
            singles.add(s);
        }
        Set<String> result = new LinkedHashSet<>();
        if (all.length() > 0) {
            result.add(all.toString());
        }
        result.addAll(singles);
        return String.join("  ", result);
    }

    static List<List<int[]>> parse(String points) {
        List<List<int[]>> strokes = new ArrayList<>();
        if (points == null || points.trim().isEmpty()) {
            return strokes;
        }
        String[] v = points.split(",");
        List<int[]> current = new ArrayList<>();
        for (int i = 0; i + 1 < v.length; i += 2) {
            int x = Integer.parseInt(v[i].trim());
            int y = Integer.parseInt(v[i + 1].trim());
            if (x == -1) {
                if (!current.isEmpty()) {
                    strokes.add(current);
                }
                current = new ArrayList<>();
                if (y == -1) {
                    break;
                }
            } else {
                current.add(new int[]{x, y});
            }
        }
        if (!current.isEmpty()) {
            strokes.add(current);
        }
        return strokes;
    }

    static String classify(List<int[]> stroke) {
        int[] first = stroke.get(0);
        int[] last = stroke.get(stroke.size() - 1);
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int[] p : stroke) {
            minX = Math.min(minX, p[0]);
            maxX = Math.max(maxX, p[0]);
            minY = Math.min(minY, p[1]);
            maxY = Math.max(maxY, p[1]);
        }
        double dx = last[0] - first[0];
        double dy = last[1] - first[1];
        double chord = Math.hypot(dx, dy);
        double size = Math.max(maxX - minX, maxY - minY);
        if (size < 12) {
            return "丶";
        }
        // a point far from the line first-last makes a turning stroke
        double far = 0;
        for (int[] p : stroke) {
            double d = chord == 0 ? Math.hypot(p[0] - first[0], p[1] - first[1])
                    : Math.abs(dy * (p[0] - first[0]) - dx * (p[1] - first[1])) / chord;
            far = Math.max(far, d);
        }
        if (far > 0.3 * Math.max(chord, size)) {
            return "乙";
        }
        if (Math.abs(dx) >= 2 * Math.abs(dy)) {
            return "一";
        }
        if (Math.abs(dy) >= 2 * Math.abs(dx)) {
            return "丨";
        }
        return dx < 0 == dy > 0 ? "丿" : "乀";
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
