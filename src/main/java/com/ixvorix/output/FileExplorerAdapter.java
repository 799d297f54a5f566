/*
 * Feeds a list from a cursor of audio rows and puts one fixed "go up" row in front, so each list
 * position is the cursor position plus one. getCount adds that row, getView serves it at position
 * 0 and binds cursor row position-1 for every other position, and the section-indexer methods
 * shift positions by the same one. Each non-null cursor swapped in gets a fresh AlphabetIndexer
 * over its title column. The playing row is kept as a cursor index, which setSongPlaying writes
 * and bindView reads to show the pause icon.
 */
package com.ixvorix.output;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

import com.ixvorix.R;

public class FileExplorerAdapter extends CursorAdapter implements SectionIndexer {
    public static final String TAG = "FXAdapter";
    /**
     * Inflated once and returned for position 0 on every call; its "UP" tag stops getView from
     * recycling it as a song row.
     */
    private final View mGoUpView;
    /**
     * Cursor index of the playing row, not its list position; -1 means none, and no cursor
     * position ever equals it.
     */
    private int mCurSongPlaying = -1;
    AlphabetIndexer mAlphabetIndexer;


    public FileExplorerAdapter(Activity context) {
        super(context, null, 0);
        mGoUpView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.up_item_view, null, false);
        mGoUpView.setTag("UP");
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        Cursor tempCursor = super.swapCursor(newCursor);

        if (newCursor != null) {
            // Built only when the new cursor is non-null; each character of the alphabet string,
            // including the trailing space, becomes one section.
            mAlphabetIndexer = new AlphabetIndexer(newCursor,
                    newCursor.getColumnIndex(FileExplorerModel.SONG_TITLE_COL), "ABCDEFGHIJKLMNOPQRSTUVWXYZ ");
            mAlphabetIndexer.setCursor(newCursor);
        }
        return tempCursor;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // List positions are the cursor's shifted by one for the "go up" row
        return mAlphabetIndexer == null ? -1 : mAlphabetIndexer.getPositionForSection(sectionIndex) + 1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Maps a list position back to a cursor position, with the go-up row clamped to cursor row
        // 0, so list positions 0 and 1 both give the section of title row 0. Returns -1 when there
        // is no indexer, the cursor is empty or the position is past the count.
        return mAlphabetIndexer == null || mCursor.getCount() == 0 || position > mCursor.getCount() ?
                -1 : mAlphabetIndexer.getSectionForPosition(Math.max(position - 1, 0));
    }

    @Override
    public Object[] getSections() {
        return mAlphabetIndexer == null ? null : mAlphabetIndexer.getSections();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View v;
        // The first row is the "go up" item; cursor rows follow shifted by one
        if (position == 0)
            v = mGoUpView;
        else {
            if (!mDataValid) {
                throw new IllegalStateException("this should only be called when the cursor is valid");
            }
            // List position 5 reads cursor row 4; a failed move means the cursor holds fewer rows
            // than getCount reports.
            if (!mCursor.moveToPosition(position - 1)) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }

            // Only untagged views are song items that can be recycled
            if (view != null && view.getTag() == null)
                v = view;
            else
                v = newView(mContext, mCursor, viewGroup);

            bindView(v, mContext, mCursor);
        }

        return v;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View newView = new FileExplorerItemView(context);
        bindView(newView, context, cursor);
        return newView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        FileExplorerItemView fxItem = (FileExplorerItemView) view;
        fxItem.setFileExplorerModel(FileExplorerModel.cursorToFXModel(cursor, context));
        // getPosition is a cursor index, so it compares directly with mCurSongPlaying, which
        // setSongPlaying already stores shifted down by one.
        if (cursor.getPosition() == mCurSongPlaying)
            fxItem.setPauseIconEnabled(true);
        else
            fxItem.setPauseIconEnabled(false);

    }

    @Override
    public int getCount() {
        // The extra row is the go-up item, so a null or empty cursor still gives a count of 1.
        return super.getCount() + 1;
    }

    public void setSongPlaying(int position, FileExplorerItemView itemView) {
        // Takes a list position: position 3 marks cursor row 2, while 0 or less, the go-up row,
        // clears the mark. The given view's icon is shown at once, and notifyDataSetChanged
        // rebinds the visible rows so the previously playing one hides its icon.
        if (position > 0) {
            mCurSongPlaying = position - 1;
            itemView.setPauseIconEnabled(true);
        } else
            mCurSongPlaying = -1;
        notifyDataSetChanged();
    }
}
