/*
 * Tests the card editor fragment against a LauncherClient whose callbacks copy every reported card
 * list into mPage. Each step is a remove, an add or a drag in the editor's lists, and the page
 * order is checked after it. setUp first drops the cards and events that earlier tests left
 * behind. The touch helpers send synthetic events and let the main looper run, so animations and
 * posted updates finish before the asserts.
 */
package com.ralsadex.android.launcherclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The card editor's order rules: removed cards leave the page, added ones come last, a drag reorders. */
@RunWith(RobolectricTestRunner.class)
public class CardEditorTest {

    /**
     * Each test assigns this, because tearDown destroys it.
     */
    LauncherClient mClient;
    /**
     * Card ids in the order last reported; each callback replaces the whole list.
     */
    final List<String> mPage = new ArrayList<>();

    @Before
    public void setUp() {
        TestCardFactory.forgetLoadedCards();
    }

    @After
    public void tearDown() {
        // Destroying the client frees what this test loaded, ready for the next test.
        mClient.onDestroy();
    }

    void show(List<BaseContentItemInfo> items) {
        // Clearing first makes mPage equal the latest list, with nothing added from earlier
        // callbacks.
        mPage.clear();
        for (BaseContentItemInfo item : items) {
            mPage.add(item.id);
        }
    }

    /** Drags a row of the list by its handle down by the given distance, as a finger does. */
    public static void drag(RecyclerView list, int row, int dy) {
        // Dragging only starts from the move handle; the row must be laid out, or no view holder
        // is found.
        View handle = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.move_btn);
        Rect r = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        // The events go to the list, so the handle's bounds are turned into the list's
        // coordinates.
        list.offsetDescendantRectToMyCoords(handle, r);
        // All events of the gesture share this down time.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        // Ten moves of dy/10 each; for dy 150 the finger is at +15, +30 … +150, and 20 ms of
        // looper time per step lets the drag follow.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, r.centerX(),
                    r.centerY() + dy * i / 10f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The finger lifts at the full offset, 300 ms after it went down.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, r.centerX(), r.centerY() + dy, 0));
        // One second lets the settling animation and the order update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void click(RecyclerView list, int row, int button) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(button).performClick();
        // Runs whatever the click posted, so the callback has updated mPage before the assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editorRemovesAddsAndMovesCardsAndThePageFollows() {
        // A plain Activity hosts both the client and the editor fragment.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestCardFactory.install(activity, "com.example.cards");
        // Loaded and updated lists both go into mPage; the settings list plays no part here.
        mClient = new LauncherClient(activity, new LauncherClientManager.ModelCallbacks() {
            @Override
            public void onLoadAddedItemFinish(List<BaseContentItemInfo> items) {
                show(items);
            }

            @Override
            public void onPositionUpdate(List<BaseContentItemInfo> items) {
                show(items);
            }

            @Override
            public void onLoadSettingsItemFinish(List<BaseContentItemInfo> items) {
            }
        }, new LauncherClient.ClientOptions(true));
        mClient.loadData();
        // The plug-in's card comes after DATE.
        assertEquals(List.of("DATE", "com.example.cards"), mPage);

        // commitNow attaches the fragment at once; the idle that follows runs the loads it posts.
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, new CustomContentEditFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView added = activity.findViewById(R.id.added_list);
        RecyclerView more = activity.findViewById(R.id.more_list);
        assertEquals(2, added.getAdapter().getItemCount());

        // Removes row 0, DATE, which then shows in the more list.
        click(added, 0, R.id.remove_btn);
        assertEquals(List.of("com.example.cards"), mPage);
        assertEquals(1, more.getAdapter().getItemCount());
        // A card that is added back goes to the end of the page.
        click(more, 0, R.id.add_btn);
        assertEquals(List.of("com.example.cards", "DATE"), mPage);

        // Past the middle of the next row, the dragged row takes its place.
        drag(added, 0, added.getChildAt(1).getHeight() * 3 / 2);
        // For row height h the drag is 1.5 h, which passes the middle of row 1, so the two cards
        // swap back.
        assertEquals(List.of("DATE", "com.example.cards"), mPage);
    }
}
