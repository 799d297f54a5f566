/*
 * A LinearLayout that carries a checked flag and exposes it as the checked drawable state, so its
 * background and state-aware drawables can show selection.
 */
package com.ixvorix.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    /**
     * Held once as the array merged into the drawable state while checked.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private boolean mChecked;

    public CheckableLinearLayout(Context context) {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        // Rebuilding the drawable state makes onCreateDrawableState run again with the new flag.
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room for state_checked; that slot
        // is filled only while checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked)
            mergeDrawableStates(state, CHECKED_STATE_SET);
        return state;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
