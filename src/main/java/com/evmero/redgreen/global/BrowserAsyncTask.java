/*
 * Reads rows from the browser bookmarks content provider on a background thread and turns each
 * row's title and favicon into a SaveBatteryModel. doInBackground fills models and returns it.
 * onPostExecute, on the main thread, stores that list in AppData as browser history, records
 * "BrowserAsyncTask" in Constants.SPLASH_LOADING_DATA and calls goHomeScreen when a listener
 * exists. BookmarkColumns supplies the column names used in the query.
 */
package com.evmero.redgreen.global;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.BaseColumns;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.listeners.SplashListener;
import com.evmero.redgreen.model.SaveBatteryModel;

import java.util.ArrayList;
import java.util.List;

public class BrowserAsyncTask extends AsyncTask<Void, Void, List<SaveBatteryModel>> {

    /**
     * Filled only by loadBookmarks and returned as the task's result.
     */
    List<SaveBatteryModel> models = new ArrayList<>();
    Context context;
    ContentResolver contentResolver;
    String selection;
    SplashListener splashListener;

    public BrowserAsyncTask(Context context) {
        this.context = context;
    }

    public BrowserAsyncTask(Context context, SplashListener splashListener) {
        this.splashListener = splashListener;
        this.context = context;
    }

    private void loadBookmarks(Context context) {
        contentResolver = context.getContentResolver();

        final String BOOKMARKS_URI = "content://browser/bookmarks";
        Uri mBookmarksUri = Uri.parse(BOOKMARKS_URI);

        // Keeps rows whose bookmark flag is 0; onPostExecute stores the result as browser history.
        selection = (BookmarkColumns.BOOKMARK + " = 0"); //$NON-NLS-1$

        String[] mProjection = {BookmarkColumns.TITLE, BookmarkColumns.URL, BookmarkColumns.FAVICON};

        Cursor c = null;
        if (contentResolver != null) {
            c = contentResolver.query(mBookmarksUri, mProjection, selection, null, null);
        }
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A 16 KB scratch buffer that every favicon decode in the loop shares, instead of each
        // decode getting its own.
        options.inTempStorage = new byte[16 * 1024];

        // A null or empty cursor adds no entries, and the cursor is closed on both paths.
        if (c != null && c.getCount() > 0) {

            while (c.moveToNext()) {
                String title = c.getString(c.getColumnIndex(mProjection[0]));

                if (mProjection[2] == null || mProjection[2].isEmpty()) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_iamge);
                } else {
                    // If a row has no favicon blob, the R.drawable.no_iamge placeholder is used
                    // instead.
                    byte[] data = c.getBlob(c.getColumnIndex(mProjection[2]));
                    try {
                        if (data != null) {
                            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        } else {
                            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_iamge);
                        }
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                    }
                }
                SaveBatteryModel model = new SaveBatteryModel();

                model.setAppTitle(title);
                model.setAppIcon(new BitmapDrawable(context.getResources(), bitmap));

                // Cleared so that a failed decode in the next row can't reuse this row's image.
                bitmap = null;
                models.add(model);
            }
            c.close();
        } else if (c != null) {
            c.close();
        }

    }

    @Override
    protected List<SaveBatteryModel> doInBackground(Void... voids) {
        loadBookmarks(context);
        return models;
    }

    @Override
    protected void onPostExecute(List<SaveBatteryModel> saveBatteryModels) {
        super.onPostExecute(saveBatteryModels);
        AppData.getInstance().setBrowserHistory(saveBatteryModels);
        Constants.SPLASH_LOADING_DATA.add("BrowserAsyncTask");
        if(splashListener!=null) {
            splashListener.goHomeScreen();
        }
    }

    /**
     * Column-name constants for the bookmarks query; BaseColumns also brings in _ID and _COUNT.
     */
    public static class BookmarkColumns implements BaseColumns {

        public static final String BOOKMARK = "bookmark"; //$NON-NLS-1$
        public static final String URL = "url"; //$NON-NLS-1$
        public static final String TITLE = "title"; //$NON-NLS-1$
        public static final String FAVICON = "favicon"; //$NON-NLS-1$

        public BookmarkColumns() {

        }
    }

}
