// Stand-in for Matisse (com.zhihu.matisse), the photo picker: the picker options, called members only.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import java.util.Set;

/**
 * Builds the pick request and opens the system's document picker for the chosen media types.
 */
public final class SelectionCreator {

    private final Matisse mMatisse;
    private final Set<MimeType> mMimeTypes;
    private int maxSelectable = 1;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        mMatisse = matisse;
        mMimeTypes = mimeTypes;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public void forResult(int requestCode) {
        Activity activity = mMatisse.getActivity();
        if (activity == null) {
            return;
        }
        Matisse.MatisseApp.context = activity.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mMimeTypes.size() == 1) {
            intent.setType(mMimeTypes.iterator().next().getMimeTypeName());
        } else {
            String[] types = new String[mMimeTypes.size()];
            int i = 0;
            for (MimeType mimeType : mMimeTypes) {
                types[i++] = mimeType.getMimeTypeName();
            }
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
