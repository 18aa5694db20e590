package com.mivibex.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * Write access to a removable card through the storage access framework: the tree URI the user
 * granted for a card root is kept per root path.
 */
public class DocumentsUtils {
    private static final String TAG = "DocumentsUtils";
    private static final String PREFS_NAME = "documents_tree_uri";

    /**
     * True when the root cannot be written directly and no write-granted tree is stored for it,
     * i.e. access must still be requested.
     */
    public static boolean checkWritableRootPath(Context context, String rootPath) {
        File root = new File(rootPath);
        if (root.canWrite()) {
            return false;
        }
        String uriString = getPrefs(context).getString(rootPath, "");
        if (TextUtils.isEmpty(uriString)) {
            return true;
        }
        Uri treeUri = Uri.parse(uriString);
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().equals(treeUri) && permission.isWritePermission()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the granted tree for the root and takes its permission for good. False when the
     * permission cannot be taken.
     */
    public static boolean saveTreeUri(Context context, String rootPath, Uri uri) {
        try {
            context.getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            Log.e(TAG, "saveTreeUri: " + e.getMessage());
            return false;
        }
        getPrefs(context).edit().putString(rootPath, uri.toString()).apply();
        return true;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
