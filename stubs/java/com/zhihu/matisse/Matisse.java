// Stand-in for Matisse (com.zhihu.matisse), the photo picker: called members only, picking through the system's document picker.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Entry point: Matisse.from(activity).choose(mimeTypes).maxSelectable(n).forResult(requestCode),
 * then Matisse.obtainPathResult(data) in onActivityResult.
 */
public final class Matisse {

    private final WeakReference<Activity> mContext;

    private Matisse(Activity activity) {
        mContext = new WeakReference<>(activity);
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    Activity getActivity() {
        return mContext.get();
    }

    /**
     * Local paths of the picked files, in picking order; empty when nothing was picked.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            paths.add(getPath(uri));
        }
        return paths;
    }

    private static String getPath(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            Context context = MatisseApp.context;
            if (context != null) {
                Cursor cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst() && !cursor.isNull(0)) {
                            return cursor.getString(0);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
        }
        return uri.getPath();
    }

    /**
     * Holds the application context for resolving content URIs, set when a picker is opened.
     */
    static final class MatisseApp {
        static Context context;
    }
}
