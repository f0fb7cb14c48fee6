/*
 * Walks each listed path and the app's cache directory depth first, deleting children before their
 * folder. All of this runs on the calling thread during construction.
 */
package com.evmero.redgreen.asynctasks;

import android.content.Context;

import com.evmero.redgreen.global.AppData;

import java.io.File;
import java.util.List;

/**
 * Deletes, when constructed, the cache folders the junk scan listed in AppData and everything in
 * this app's own cache folder. Folders the app may not write to are left as they are.
 */
public class CleanCache {

    public CleanCache(Context context) {
        List<String> cacheFolders = AppData.getInstance().getCacheList();
        if (cacheFolders != null) {
            for (String path : cacheFolders) {
                delete(new File(path));
            }
        }
        File[] ownCache = context.getCacheDir().listFiles();
        if (ownCache != null) {
            for (File file : ownCache) {
                delete(file);
            }
        }
    }

    private static void delete(File file) {
        // listFiles returns null for plain files, missing paths and unreadable folders. Plain
        // files are deleted directly; missing or unreadable paths are left as they are.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A failed delete only returns false, which is ignored.
        file.delete();
    }
}
