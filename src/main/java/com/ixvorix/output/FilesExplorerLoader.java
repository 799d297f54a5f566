/*
 * Loads the MediaStore song cursor for one folder and search text on a background thread and keeps
 * the latest result in mCurCursor. deliverResult closes any cursor it replaces, onStartLoading
 * redelivers the cached one and reloads when none exists or content has changed, and onReset
 * closes it and unregisters the observer. FXObserver reports MediaStore changes through
 * onContentChanged, which triggers a reload while the loader is started.
 */
package com.ixvorix.output;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;

public class FilesExplorerLoader extends AsyncTaskLoader<Cursor> {

    private FileExplorerModel mModel;
    private FXObserver mFXObserver;
    private Cursor mCurCursor;

    public FilesExplorerLoader(Context context, String searchTxt, String curFolder) {
        super(context);
        mModel = new FileExplorerModel(context);
        mModel.setSearchText(searchTxt);
        mModel.setFolderPath(curFolder);
    }

    @Override
    public Cursor loadInBackground() {
        return mModel.getSongs();
    }

    @Override
    public void deliverResult(Cursor data) {
        if (isReset()) {
            // A result arriving after reset has no receiver, so it is closed here.
            releaseResources(data);
        } else {
            Cursor oldCursor = mCurCursor;
            mCurCursor = data;
            if (isStarted())
                super.deliverResult(data);

            // The old cursor is closed only after the new one is handed on, and not when
            // onStartLoading redelivers the same cursor.
            if (oldCursor != null
                    && oldCursor != data)
                releaseResources(oldCursor);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCurCursor != null)
            deliverResult(mCurCursor);
        if (mFXObserver == null) {
            // Registered once until onReset clears it; the Handler runs onChange on the thread
            // that called onStartLoading.
            mFXObserver = new FXObserver(new Handler());
            mModel.registerContentObserver(mFXObserver);
        }
        if ((takeContentChanged()) || (mCurCursor == null))
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        releaseResources(mCurCursor);
        if (mFXObserver != null) {
            mModel.unregisterContentObserver(mFXObserver);
            mFXObserver = null;
        }
    }

    @Override
    public void onCanceled(Cursor data) {
        super.onCanceled(data);
        // A cursor finished after cancellation is never delivered, so it is closed here.
        releaseResources(data);
    }

    private void releaseResources(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    private class FXObserver extends ContentObserver {
        public FXObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onContentChanged();
        }

        @Override
        public boolean deliverSelfNotifications() {
            // True, so changes flagged as self notifications also trigger a reload.
            return true;
        }
    }
}
