/*
 * Runs a settings screen for a fill-empty-cell option with a master switch, a top or bottom
 * direction and a debug flag. onResume reads the three values from the launcher's Utilities
 * getters and mirrors them into the views, enabling the direction rows only while the feature is
 * on. Turning the feature off takes effect at once. Turning it on waits for Apply in a
 * confirmation dialog. Choosing the other direction shows a non-cancelable progress dialog that
 * CloseDialogRunnable closes after a delay on mHandler. onDestroy dismisses both dialogs and
 * removes pending callbacks.
 */
package com.ralsadex.android.launcher.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.Utilities;

public class FillEmptyCellFragment extends Fragment implements View.OnClickListener {
    private final String TAG = "FlEmptyCellFragme";
    private final boolean DEBUG = false;
    /**
     * setFillEmptySort treats only SORT_FILL_EMPTY_TOP as top. Any other value counts as bottom
     * for the cached flag, but only these two constants have a case that updates radios and
     * preferences.
     */
    private final int SORT_FILL_EMPTY_TOP = 0;
    private final int SORT_FILL_EMPTY_BOTTOM = 1;

    private Context mContext;
    private Dialog sProgressDialog;
    private AlertDialog mFillEmptyDiglog;

    RadioButton mRbTop, mRbBottom;
    RelativeLayout mLayoutSwitch, mLayoutDebug;
    LinearLayout mLayoutTop, mLayoutBottom;
    Switch mSwitch, mSwDebug;
    TextView mTvSwitchStatus;

    /**
     * These defaults are overwritten from stored values on every onResume before any click
     * listener is attached.
     */
    boolean isEnableFillEmpty = false;
    boolean isFillEmptyToTop = true;
    boolean isFillEmptyDebug = true;

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed it;
     * onDestroy clears everything queued on it.
     */
    Handler mHandler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                Bundle savedInstanceState) {
        // The cast requires the layout root to be a LinearLayout. initView must run here, because
        // onResume dereferences every view field.
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_fill_empty,
                null);
        initView(rootView);

        return rootView;
    }

    private void initView(LinearLayout rootView) {
        mLayoutSwitch = (RelativeLayout) rootView.findViewById(R.id.layout_fill_empty_switch);

        mLayoutDebug = (RelativeLayout) rootView.findViewById(R.id.layout_fill_empty_debug);
        // The debug row is always hidden, though onResume still sets its switch state and click
        // listener.
        mLayoutDebug.setVisibility(View.GONE);

        mLayoutTop = (LinearLayout) rootView.findViewById(R.id.layout_select_fill_empty_top);
        mLayoutBottom = (LinearLayout) rootView.findViewById(R.id.layout_select_fill_empty_bottom);
        mTvSwitchStatus = (TextView) rootView.findViewById(R.id.tv_fill_empty_switch);
        mRbTop = (RadioButton) rootView.findViewById(R.id.rbt_fill_empty_top);
        mRbBottom = (RadioButton) rootView.findViewById(R.id.rbt_fill_empty_bottom);
        mSwitch = (Switch) rootView.findViewById(R.id.sw_fill_empty);
        mSwDebug = (Switch) rootView.findViewById(R.id.sw_fill_empty_debug);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is cached as the context for preference calls and dialogs; onDestroy sets
        // it to null.
        mContext = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        isEnableFillEmpty = Utilities.isEnableFillEmptyCell(mContext);
        isFillEmptyToTop = Utilities.isFillEmptyCellToTop(mContext);
        isFillEmptyDebug = Utilities.isFillEmptyCellDebug(mContext);

        // Exactly one radio is checked, matching the stored direction.
        if (isFillEmptyToTop) {
            mRbTop.setChecked(true);
            mRbBottom.setChecked(false);
        } else {
            mRbTop.setChecked(false);
            mRbBottom.setChecked(true);
        }

        if (isFillEmptyDebug) {
            mSwDebug.setChecked(true);
        } else {
            mSwDebug.setChecked(false);
        }

        // The direction rows and radios are enabled only while the feature is on; onClick checks
        // isEnableFillEmpty again before acting on them.
        if (isEnableFillEmpty) {
            mTvSwitchStatus.setText(R.string.on);
            mSwitch.setChecked(true);

            mLayoutTop.setEnabled(true);
            mLayoutBottom.setEnabled(true);
            mRbTop.setEnabled(true);
            mRbBottom.setEnabled(true);

        } else {
            mTvSwitchStatus.setText(R.string.off);
            mSwitch.setChecked(false);

            mLayoutTop.setEnabled(false);
            mLayoutBottom.setEnabled(false);
            mRbTop.setEnabled(false);
            mRbBottom.setEnabled(false);
        }

        mLayoutSwitch.setOnClickListener(this);
        mLayoutDebug.setOnClickListener(this);
        mLayoutTop.setOnClickListener(this);
        mLayoutBottom.setOnClickListener(this);
    }

    /**
     * Cached flag, views and stored value are updated together. enableFillEmpty mirrors this and
     * is reached only through the dialog's Apply button.
     */
    private void disableFillEmpty() {
        isEnableFillEmpty = false;
        mTvSwitchStatus.setText(R.string.off);
        mSwitch.setChecked(false);

        mLayoutTop.setEnabled(false);
        mLayoutBottom.setEnabled(false);
        mRbTop.setEnabled(false);
        mRbBottom.setEnabled(false);

        Utilities.setEnableFillEmptyCell(mContext, false);
    }

    private void enableFillEmpty() {
        isEnableFillEmpty = true;
        mTvSwitchStatus.setText(R.string.on);
        mSwitch.setChecked(true);

        mLayoutTop.setEnabled(true);
        mLayoutBottom.setEnabled(true);
        mRbTop.setEnabled(true);
        mRbBottom.setEnabled(true);

        Utilities.setEnableFillEmptyCell(mContext, true);
    }

    /**
     * Acts only when the requested direction differs from the cached one. For example, with top
     * cached, tapping the bottom row passes 1: the flag becomes false, the progress dialog shows
     * for 1500 ms, the radios flip and the stored value becomes false. Tapping top again while top
     * is chosen does nothing.
     */
    public void setFillEmptySort(int type) {
        boolean to_fill_empty_cell_top = (type == SORT_FILL_EMPTY_TOP) ? true : false;
        if (isFillEmptyToTop != to_fill_empty_cell_top) {
            isFillEmptyToTop = to_fill_empty_cell_top;

            // The dialog is kept in a field so CloseDialogRunnable and onDestroy can dismiss it.
            // Its window is pinned to the top with a dimension-based y offset and a transparent
            // background.
            sProgressDialog = new Dialog(mContext);
            sProgressDialog.setContentView(R.layout.home_screen_changing_dialog_content);
            sProgressDialog.setCanceledOnTouchOutside(false);
            sProgressDialog.setCancelable(false);

            Window win = sProgressDialog.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            winParams.gravity = Gravity.TOP;
            winParams.y = getResources().getDimensionPixelSize(R.dimen.home_screen_change_dialog_y);
            win.setAttributes(winParams);
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            sProgressDialog.show();
            mHandler.postDelayed(new CloseDialogRunnable(), 1500);

            // onClick calls this method only while the feature is on, so from there the radios and
            // preference are always updated. Any other caller with the feature off changes only
            // the cached flag and sees the dialog.
            if (!isEnableFillEmpty) {
                return;
            }

            switch (type) {
                case SORT_FILL_EMPTY_TOP:
                    mRbBottom.setChecked(false);
                    mRbTop.setChecked(true);
                    Utilities.setFillEmptyCellToTop(mContext, true);
                    break;
                case SORT_FILL_EMPTY_BOTTOM:
                    mRbBottom.setChecked(true);
                    mRbTop.setChecked(false);
                    Utilities.setFillEmptyCellToTop(mContext, false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.layout_fill_empty_switch:
                // The switch's current checked state picks the action: checked turns the feature
                // off now, unchecked opens the confirmation.
                if (mSwitch.isChecked()) {
                    disableFillEmpty();
                } else {
                    // A confirmation already on screen is closed first, so at most one is shown at
                    // a time.
                    if (mFillEmptyDiglog != null && mFillEmptyDiglog.isShowing()) {
                        mFillEmptyDiglog.dismiss();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
                            R.style.launcher_alerts_dialog);
                    builder.setTitle(getString(R.string.dialog_title_fill_empty))
                            .setMessage(getString(R.string.dialog_tips_fill_empty))
                            .setNegativeButton(R.string.button_text_cancel,
                                    new DialogInterface.OnClickListener() {
                                        // Cancel only lets AlertDialog dismiss itself, so the
                                        // feature stays off.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).setPositiveButton(R.string.button_text_apply,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            enableFillEmpty();
                                        }
                                    });

                    mFillEmptyDiglog = builder.create();
                    mFillEmptyDiglog.show();

                    // getButton returns the buttons only once the dialog has been shown, so this
                    // must follow show().
                    Button cancleButton =
                            mFillEmptyDiglog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    Button applyButton =
                            mFillEmptyDiglog.getButton(AlertDialog.BUTTON_POSITIVE);

                    cancleButton.setAllCaps(true);
                    applyButton.setAllCaps(true);
                }

                break;

            case R.id.layout_fill_empty_debug:
                // The debug flag flips and is stored immediately, with no confirmation.
                if (mSwDebug.isChecked()) {
                    mSwDebug.setChecked(false);
                    Utilities.setFillEmptyCellDeBug(mContext, false);
                } else {
                    mSwDebug.setChecked(true);
                    Utilities.setFillEmptyCellDeBug(mContext, true);
                }

                break;

            case R.id.layout_select_fill_empty_top:
                // The rows' setEnabled(false) is backed up by this check, so taps while the
                // feature is off change nothing.
                if(isEnableFillEmpty) {
                    setFillEmptySort(SORT_FILL_EMPTY_TOP);
                }
                break;

            case R.id.layout_select_fill_empty_bottom:
                if(isEnableFillEmpty) {
                    setFillEmptySort(SORT_FILL_EMPTY_BOTTOM);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pending callbacks are removed so CloseDialogRunnable cannot run after the fragment is
        // destroyed.
        if (mFillEmptyDiglog != null ) {
            mFillEmptyDiglog.dismiss();
            mFillEmptyDiglog = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        if (sProgressDialog != null){
            sProgressDialog.dismiss();
            sProgressDialog = null;
        }
        mContext = null;
        super.onDestroy();
    }

    class CloseDialogRunnable implements Runnable {
        @Override
        public void run() {
            // The dialog is dismissed only while the host activity is alive and not finishing. A
            // failed dismiss is ignored, and the field is cleared in every case.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (sProgressDialog != null && sProgressDialog.isShowing()) {
                    try {
                        sProgressDialog.dismiss();
                    } catch (Exception ex) {
                        // dismissing may fail if the window is already gone
                    } finally {
                        sProgressDialog = null;
                    }
                }
            }
        }
    }
}
