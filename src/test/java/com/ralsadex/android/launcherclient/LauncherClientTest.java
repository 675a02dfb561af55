package com.ralsadex.android.launcherclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateFormat;
import android.widget.TextView;

import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.customcontent.edit.CustomContentEditFragment;
import com.ralsadex.android.launcherclient.bean.BaseContentItemInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Cards loaded by LauncherClient: the date card from this app's manifest, a card from a plug-in app. */
@RunWith(RobolectricTestRunner.class)
public class LauncherClientTest {

    static final String PLUGIN = "com.example.cards";

    Activity mActivity;
    LauncherClient mClient;
    final List<List<BaseContentItemInfo>> mPages = new ArrayList<>();

    final LauncherClientManager.ModelCallbacks mPage = new LauncherClientManager.ModelCallbacks() {
        @Override
        public void onLoadAddedItemFinish(List<BaseContentItemInfo> items) {
            mPages.add(items);
        }

        @Override
        public void onPositionUpdate(List<BaseContentItemInfo> items) {
            mPages.add(items);
        }

        @Override
        public void onLoadSettingsItemFinish(List<BaseContentItemInfo> items) {
        }
    };

    /** Installs a plug-in app whose manifest names TestCardFactory, and loads the cards. */
    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle meta = new Bundle();
        meta.putString("com.ralsadex.android.launcher.custom.id", "TEST_CARD");
        meta.putString(TestCardFactory.class.getName(), "com.ralsadex.android.launcher.custom.cls");
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = PLUGIN;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = PLUGIN;
        pkg.applicationInfo.dataDir = mActivity.getCacheDir().getPath();
        pkg.applicationInfo.sourceDir = mActivity.getCacheDir().getPath() + "/cards.apk";
        pkg.applicationInfo.metaData = meta;
        shadowOf(mActivity.getPackageManager()).installPackage(pkg);

        mClient = new LauncherClient(mActivity, mPage, new LauncherClient.ClientOptions(true));
        mClient.loadData();
    }

    @After
    public void tearDown() {
        mClient.onDestroy();
    }

    static List<String> ids(List<BaseContentItemInfo> items) {
        List<String> ids = new ArrayList<>();
        for (BaseContentItemInfo item : items) {
            ids.add(item.id);
        }
        return ids;
    }

    @Test
    public void loadsTheDateCardAndThePluginCard() {
        assertEquals(1, mPages.size());
        assertEquals(List.of("DATE", "TEST_CARD"), ids(mPages.get(0)));
    }

    @Test
    public void dateCardShowsTodayOnShow() {
        mClient.onShow(true);
        TextView date = mPages.get(0).get(0).itemView.findViewById(R.id.date_text);
        TextView week = mPages.get(0).get(0).itemView.findViewById(R.id.week_text);
        Calendar now = Calendar.getInstance();
        assertEquals(DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMM dd"), now).toString(),
                date.getText().toString());
        assertEquals(DateFormat.format("EEEE", now).toString(), week.getText().toString());
    }

    static void click(RecyclerView list, int row, int button) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a row of the list by its handle down by the given distance, as a finger does. */
    static void drag(RecyclerView list, int row, int dy) {
        View handle = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.move_btn);
        Rect r = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        list.offsetDescendantRectToMyCoords(handle, r);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, r.centerX(), r.centerY() + dy * i / 10f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, r.centerX(), r.centerY() + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void editorRemovesAddsAndMovesCardsAndThePageFollows() {
        mActivity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, new CustomContentEditFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView added = mActivity.findViewById(R.id.added_list);
        RecyclerView more = mActivity.findViewById(R.id.more_list);
        assertEquals(2, added.getAdapter().getItemCount());
        assertEquals(0, more.getAdapter().getItemCount());

        click(added, 0, R.id.remove_btn);
        assertEquals(List.of("TEST_CARD"), ids(mPages.get(mPages.size() - 1)));
        assertEquals(1, more.getAdapter().getItemCount());

        click(more, 0, R.id.add_btn);
        assertEquals(List.of("TEST_CARD", "DATE"), ids(mPages.get(mPages.size() - 1)));

        drag(added, 0, added.getChildAt(1).getHeight() * 3 / 2);
        assertEquals(List.of("DATE", "TEST_CARD"), ids(mPages.get(mPages.size() - 1)));
    }
}
