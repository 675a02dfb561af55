/*
 * Runs a settings screen that picks between a home screen with an app drawer and one without.
 * onCreate registers with LauncherModeManager for mode-data progress, and onDestroy unregisters.
 * Tapping the unchecked option stores pref_display_app_drawer, asks the manager to switch mode,
 * logs the choice to FireBaseManager and DataHubManager, and shows a non-cancelable progress
 * dialog. When the manager reports the work done while that dialog is showing, the screen count is
 * logged and the activity finishes with RESULT_OK.
 */
package com.ralsadex.android.launcher.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.ralsadex.android.launcher.LauncherModel;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.datahub.DataHub;
import com.ralsadex.android.launcher.datahub.DataHubManager;
import com.ralsadex.android.launcher.mode.LauncherModeManager;
import com.ralsadex.android.launcherfirebase.FireBase;
import com.ralsadex.android.launcherfirebase.FireBaseManager;

public class HomeScreenLayoutFragment extends Fragment implements View.OnClickListener, LauncherModeManager.LauncherModeChangeProcessingListener{

    View mHomeScreenWithDrawer, mHomeScreenOnly;
    RadioButton mWithDrawerRbtn, mHomeOnlyRbtn;

    private LauncherModeManager mLauncherModeManager;
    private Dialog sProgressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses getContext() when Utilities.ATLEAST_NOUGAT is true and the host activity otherwise;
        // the same split recurs throughout this class.
        if(Utilities.ATLEAST_NOUGAT) {
            mLauncherModeManager = LauncherModeManager.getInstance(getContext());
        }else{
            mLauncherModeManager = LauncherModeManager.getInstance(getActivity());
        }
        // Registration lets onModeDataInitFinish enable the rows and close the screen; onDestroy
        // removes it again.
        mLauncherModeManager.addChangeModeProcessingListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // View references are bound later in onViewCreated through initView, not here.
        View rootView = inflater.inflate(R.layout.fragment_home_screen_layout,
                null);

        return rootView;
    }

    private void initView(View rootView){
        mHomeScreenWithDrawer = rootView.findViewById(R.id.with_drawer);
        mHomeScreenOnly = rootView.findViewById(R.id.without_drawer);
        mWithDrawerRbtn = (RadioButton) rootView.findViewById(R.id.rbt_with_drawer);
        mHomeOnlyRbtn = (RadioButton) rootView.findViewById(R.id.rbt_without_drawer);

        // Only the row containers get listeners; onStart makes the radio buttons non-clickable so
        // taps reach the rows.
        mHomeScreenWithDrawer.setOnClickListener(this);
        mHomeScreenOnly.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean modeWithDrawer = true;
        LauncherModeManager lmManager = null;
        if(Utilities.ATLEAST_NOUGAT) {
            lmManager = LauncherModeManager.getInstance(getContext().getApplicationContext());
        }else{
            lmManager = LauncherModeManager.getInstance(getActivity().getApplicationContext());
        }
        modeWithDrawer = lmManager.isDrawerMode();

        // Both rows stay disabled while mode data is still being prepared, so a second switch
        // cannot start before the first completes.
        mHomeScreenWithDrawer.setEnabled(!lmManager.isModeDataInitProcessing());
        mHomeScreenOnly.setEnabled(!lmManager.isModeDataInitProcessing());

        mWithDrawerRbtn.setChecked(modeWithDrawer);
        mWithDrawerRbtn.setClickable(false);
        mHomeOnlyRbtn.setChecked(!modeWithDrawer);
        mHomeOnlyRbtn.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.with_drawer:
                // Nothing happens when the tapped option is already checked; for example, tapping
                // with_drawer in drawer mode neither switches nor logs.
                if (!mWithDrawerRbtn.isChecked()) {
                    handleLauncherModeChange(true);
                    mWithDrawerRbtn.setChecked(true);
                    mHomeOnlyRbtn.setChecked(false);
                    FireBaseManager.getInstance(v.getContext()).log_setting(FireBase.Setting.LAYOUT_DRAWER);
                    DataHubManager.getInstance(v.getContext()).log_setting(DataHub.Setting.LAYOUT_DRAWER);
                }
                break;
            case R.id.without_drawer:
                if (!mHomeOnlyRbtn.isChecked()) {
                    handleLauncherModeChange(false);
                    mWithDrawerRbtn.setChecked(false);
                    mHomeOnlyRbtn.setChecked(true);
                    FireBaseManager.getInstance(v.getContext()).log_setting(FireBase.Setting.LAYOUT_NO_DRAWER);
                    DataHubManager.getInstance(v.getContext()).log_setting(DataHub.Setting.LAYOUT_NO_DRAWER);
                }
                break;
            default:
                break;
        }
    }

    private void handleLauncherModeChange(boolean isModeWithDrawer) {
        // A leftover progress dialog is closed before a new one replaces it.
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            try {
                sProgressDialog.dismiss();
            } catch (Exception ex) {
                // dismissing may fail if the window is already gone
            } finally {
                sProgressDialog = null;
            }
        }
        Context mContext = null;
        if(Utilities.ATLEAST_NOUGAT) {
             mContext = getContext();
            sProgressDialog = new Dialog(mContext);
           }else{
            mContext = getActivity();
            sProgressDialog = new Dialog(mContext);
           }

            if (Utilities.ATLEAST_NOUGAT) {
                // The preference is written before the mode change is requested. The dialog
                // appears after both, and no timer closes it.
                Utilities.getPrefs(getContext()).edit().putBoolean("pref_display_app_drawer", isModeWithDrawer).apply();
                LauncherModeManager.getInstance(getContext()).setLauncherMode(isModeWithDrawer ? LauncherModeManager.LauncherMode.WITH_DRAWER : LauncherModeManager.LauncherMode.WITHOUT_DRAWER, true);
            } else {
                Utilities.getPrefs(getActivity()).edit().putBoolean("pref_display_app_drawer", isModeWithDrawer).apply();
                LauncherModeManager.getInstance(getActivity()).setLauncherMode(isModeWithDrawer ? LauncherModeManager.LauncherMode.WITH_DRAWER : LauncherModeManager.LauncherMode.WITHOUT_DRAWER, true);
            }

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

    }

    @Override
    public void onModeDataInitFinish(boolean modeDataInitProcessing) {
        // The flag is true while work is still running, which keeps the rows disabled. Only a
        // false value with the dialog still showing leads to finishLaunchModeSwith.
        mHomeScreenWithDrawer.setEnabled(!modeDataInitProcessing);
        mHomeScreenOnly.setEnabled(!modeDataInitProcessing);
        if(!modeDataInitProcessing) {
            if (sProgressDialog != null && sProgressDialog.isShowing()) {
                finishLaunchModeSwith();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once the dialog is dismissed and cleared here, a later finish callback no longer closes
        // the activity.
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

    @Override
    public void onDestroy() {
        if(mLauncherModeManager != null) {
            mLauncherModeManager.removeChangeModeProcessingListener(this);
        }
        if(sProgressDialog != null){
            sProgressDialog.dismiss();
            sProgressDialog = null;
        }
        super.onDestroy();
    }

    private void finishLaunchModeSwith(){
        Context mContext = null;
        // Needs the fragment to be attached, since getActivity() is dereferenced here and below.
        mContext = getActivity().getBaseContext();
        // The count is the number of rows loadWorkspaceScreensDb returns; for example, three
        // workspace screens give swipeNum "3", and "1" is only the initial value.
        int nowScreenCount = LauncherModel.loadWorkspaceScreensDb(mContext).size();
        String swipeNum = "1";
        try {
            swipeNum = String.valueOf(nowScreenCount);
        } catch (Exception e) {
        }
        // The mode is read after the switch, so the count is logged under the key for the newly
        // chosen layout.
        if(LauncherModeManager.getInstance(mContext).isDrawerMode()){
            FireBaseManager.getInstance(mContext).log_other(FireBase.Other.SCREEN_NUMBER_WITH_DRAWER, swipeNum);
            DataHubManager.getInstance(mContext).log_other(DataHub.Other.SCREEN_NUMBER_WITH_DRAWER, swipeNum);
        }else{
            FireBaseManager.getInstance(mContext).log_other(FireBase.Other.SCREEN_NUMBER_WITHOUT_DRAWER, swipeNum);
            DataHubManager.getInstance(mContext).log_other(DataHub.Other.SCREEN_NUMBER_WITHOUT_DRAWER, swipeNum);
        }
        Intent intent = new Intent();
        // The result intent carries the preference key as its action before the activity is
        // finished.
        intent.setAction("pref_display_app_drawer");
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
