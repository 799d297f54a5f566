/*
 * A list row that inflates the song item layout into itself and shows one FileExplorerModel as
 * title, artist, album and a type icon, plus a pause icon. Every constructor runs initViews, so
 * the child views exist before setFileExplorerModel fills them through adjustView. The pause icon
 * is switched apart from the model through setPauseIconEnabled, which the adapter calls on each
 * bind.
 */
package com.ixvorix.output;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvorix.R;
import com.ixvorix.views.CheckableLinearLayout;

public class FileExplorerItemView extends CheckableLinearLayout {
    private Context mContext;
    private TextView mTitle;
    private TextView mArtist;
    private TextView mAlbum;
    private Typeface mTypeFace;
    private FileExplorerModel mFileExplorerModel;
    private ImageView mType;
    private ImageView mPauseIcon;

    public FileExplorerItemView(Context context) {
        super(context);
        initViews(context);
    }

    public FileExplorerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FileExplorerItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FileExplorerItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        mContext = context;
        // With this as root and attachToRoot true, the layout's children are added under this view
        // and the returned view is this, so the lookups below search its own children.
        View selfView = LayoutInflater.from(mContext).inflate(R.layout.song_item_view, this, true);
        mTitle = (TextView) selfView.findViewById(R.id.txtTitle);
        mArtist = (TextView) selfView.findViewById(R.id.txtArtist);
        mAlbum = (TextView) selfView.findViewById(R.id.txtAlbum);
        mType = (ImageView) selfView.findViewById(R.id.imgType);
        mPauseIcon = (ImageView) selfView.findViewById(R.id.imgPlayPause);
    }

    private void adjustView() {
        // With no model set, the texts and icon keep whatever they showed before.
        if (mFileExplorerModel == null)
            return;
        mTitle.setText(mFileExplorerModel.Title);
        mArtist.setText(mFileExplorerModel.Artist);
        mAlbum.setText(mFileExplorerModel.Album);

        // Type codes are those set by cursorToFXModel; any other value, such as -1, clears the
        // icon so a recycled row does not keep an old one.
        switch (mFileExplorerModel.Type) {
            case 0: // ringtone
                mType.setImageResource(R.drawable.img_ring);
                break;
            case 1: // notification
                mType.setImageResource(R.drawable.img_notif);
                break;
            case 2: // alarm
                mType.setImageResource(R.drawable.img_alarm);
                break;
            case 3: // music
                mType.setImageResource(R.drawable.img_music);
                break;
            default:
                mType.setImageDrawable(null);
                break;
        }
    }

    /**
     * Stores the model and redraws at once; passing null only drops the reference and leaves the
     * views as they are.
     */
    public void setFileExplorerModel(FileExplorerModel fileExplorerModel) {
        mFileExplorerModel = fileExplorerModel;
        adjustView();
    }

    public FileExplorerModel getFileExplorerModel() {
        return mFileExplorerModel;
    }

    public void setPauseIconEnabled(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden icon takes no space in the row.
        mPauseIcon.setVisibility(isVisible ? VISIBLE : GONE);
    }
}
