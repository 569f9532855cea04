/*
 * Drives MainActivity under Robolectric with StubServer playlists and a paused main looper. Every
 * wait therefore goes through Idle or idleFor, which run the posted work and move the virtual
 * clock that the splash and the refresh timer follow. The PlaylistManager list and the server are
 * both static, so each test starts with an empty list and ends with the server stopped.
 */
package com.welredex.livetvoldversionsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void forgetStoredList() {
        // PlaylistManager is a singleton that outlives each activity, so a list left by an earlier
        // test would show up as the stored fallback.
        PlaylistManager.getInstance().setChannels(new ArrayList<>());
    }

    @After
    public void stopServer() {
        // Runs even after a failed test; stop does nothing when no server is running.
        StubServer.stop();
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.recyclerView);
    }

    private View splash() {
        return activity.findViewById(R.id.splashOverlay);
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Launches, waits for the first list and lets the splash go. */
    private void launchAndLoad() {
        launch();
        // Waits for the first data before spending the 3.5 s that outlast the splash.
        Idle.until(() -> grid().getAdapter().getItemCount() > 0);
        Idle.forMillis(3500);
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid().getAdapter().getItemCount(); i++) {
            if (i > 0) names.append(", ");
            // Looks up the view holder of each position, so it works only while every card is laid
            // out; a position off screen gives null.
            names.append(((TextView) grid().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvName)).getText());
        }
        return names.toString();
    }

    private View logoText(int position) {
        return grid().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvLogoPlaceholder);
    }

    @Test
    public void launchShowsTheServedChannelsWithLogosAndHidesTheSplash() throws Exception {
        StubServer.start(StubServer.SAMPLE);
        launch();
        assertEquals(View.VISIBLE, splash().getVisibility());

        Idle.until(() -> grid().getAdapter().getItemCount() == 3);
        // The splash stays 3 s from the start, then fades out.
        Idle.forMillis(1000);
        assertEquals(View.VISIBLE, splash().getVisibility());
        Idle.forMillis(2500);

        assertEquals(View.GONE, splash().getVisibility());
        assertEquals("News 24, Sports One, Music Hits", names());
        // News 24's logo loads and replaces its text; Music Hits' logo is missing, so its text stays.
        Idle.until(() -> logoText(0).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, logoText(2).getVisibility());
    }

    @Test
    public void withoutTheServerTheStoredListIsShownOrTheSplashStays() {
        launch();
        // No server is running, so the fetch fails, and the toast confirms the failure before the
        // splash time is spent.
        Idle.until(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
        Idle.forMillis(3500);
        // With nothing stored and nothing fetched, the splash never hides.
        assertEquals(View.VISIBLE, splash().getVisibility());
        // Destroys the first activity before the second launch reads the list that the next line
        // stores.
        controller.pause().stop().destroy();

        PlaylistManager.getInstance().setChannels(Arrays.asList(new Channel("Stored", "", "http://x/stored")));
        launchAndLoad();
        assertEquals(View.GONE, splash().getVisibility());
        assertEquals("Stored", names());
    }

    @Test
    public void pullToRefreshTakesTheNewListAndToastsAFailure() throws Exception {
        // serve rewrites the playlist file and restarts the server on it, so each call replaces
        // what the next fetch receives.
        StubServer.serve(StubServer.playlist("a", "b", "c"));
        launchAndLoad();

        StubServer.serve(StubServer.playlist("c", "d", "a"));
        pull();
        Idle.until(() -> names().equals("c, d, a"));

        // Both fetches hand their lists over, then both diffs finish, before either is applied:
        // the later list is the one shown.
        StubServer.serve(StubServer.playlist("z", "c", "d", "a"));
        pull();
        // Real sleeps let each pull's fetch thread answer while the looper is not run, so both
        // answers wait queued on it; the two runOneTask calls then hand both lists over before the
        // later sleep and idle let the diffs post back.
        Thread.sleep(500);
        StubServer.serve(StubServer.playlist("c", "d", "a"));
        pull();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        Thread.sleep(500);
        Idle.forMillis(1000);
        assertEquals("c, d, a", names());

        StubServer.stop();
        pull();
        Idle.until(() -> "Update failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Calls the listener that MainActivity set on the SwipeRefreshLayout, as a pull does at the end
     * of its spinner animation (which Robolectric doesn't draw).
     */
    private void pull() throws Exception {
        // Reads SwipeRefreshLayout's private field mListener by reflection, so this helper depends
        // on that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    @Test
    public void theTimerRefreshesWhileResumedOnly() throws Exception {
        StubServer.serve(StubServer.playlist("a"));
        launch();
        // Read right after setup resumed the activity, as the base time for the timer's first
        // refresh.
        long resumedAt = SystemClock.uptimeMillis();
        Idle.until(() -> names().equals("a"));

        StubServer.serve(StubServer.playlist("b"));
        // Moves the clock to 10 s short of one interval, plus the extra second that idleUntil
        // adds, so no refresh may have run yet; the 20 s that follow cross the due time.
        idleUntil(resumedAt + Constants.REFRESH_INTERVAL_MS - 10000);
        assertEquals("a", names());
        Idle.forMillis(20000);
        Idle.until(() -> names().equals("b"));

        controller.pause();
        StubServer.serve(StubServer.playlist("c"));
        // Two whole intervals pass while paused, so a timer that still fired would have fetched c.
        idleUntil(SystemClock.uptimeMillis() + 2 * Constants.REFRESH_INTERVAL_MS);
        assertEquals("b", names());
    }

    private static void idleUntil(long uptimeMillis) {
        // idleFor takes the distance from the current virtual time; the second of stepping after
        // it lets the fetch threads answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptimeMillis - SystemClock.uptimeMillis()));
        Idle.forMillis(1000);
    }

    @Test
    public void aClickOpensThePlayerOnceASecond() throws Exception {
        StubServer.start(StubServer.SAMPLE);
        launchAndLoad();

        // Two clicks in the same instant: only the first, on card 2, starts the player.
        grid().getChildAt(2).performClick();
        grid().getChildAt(1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("channel_index", -1));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A second of real time passes here, and the looper clock is not moved.
        Thread.sleep(1000);
        grid().getChildAt(1).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("channel_index", -1));
    }

    @Test
    public void backOpensTheExitDialogOnceTheSplashHasGone() throws Exception {
        StubServer.start(StubServer.SAMPLE);
        launch();
        // Pressed while the splash is still up, before any data has arrived.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());

        Idle.until(() -> grid().getAdapter().getItemCount() > 0);
        Idle.forMillis(3500);
        activity.getOnBackPressedDispatcher().onBackPressed();
        Idle.forMillis(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Focus starts on Cancel, so a centre key pressed at once cancels rather than exits.
        assertTrue(dialog.findViewById(R.id.btnCancel).hasFocus());
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());

        // Only the down event is sent, so ESCAPE opens the dialog on key down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
        Idle.forMillis(100);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        again.findViewById(R.id.btnExit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSpanCountFollowsTheScreenWidth() {
        launch();
        GridLayoutManager layout = (GridLayoutManager) grid().getLayoutManager();
        // 320 dp portrait gives 2 cards of 158 dp, raised to 3.
        assertEquals(3, layout.getSpanCount());

        // A 960 dp landscape screen gives 960 / 158 = 6 whole cards.
        RuntimeEnvironment.setQualifiers("w960dp-h540dp-land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(6, layout.getSpanCount());
        // The same instance survives, so the activity handles the configuration change itself
        // instead of being recreated.
        assertEquals(activity, controller.get());
    }

    @Test
    public void theReturnedIndexScrollsToAndFocusesThatCard() throws Exception {
        String[] names = new String[60];
        for (int i = 0; i < names.length; i++) names[i] = "ch" + i;
        StubServer.serve(StubServer.playlist(names));
        launchAndLoad();
        // Sixty cards reach past the screen, so position 50 has no view holder yet.
        assertNull(grid().findViewHolderForAdapterPosition(50));

        grid().getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Hands back the result the player gives on return, naming card 50.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("last_index", 50));
        // 300 ms of looper time for the scroll and the focus request that follows it.
        Idle.forMillis(300);

        assertTrue(grid().findViewHolderForAdapterPosition(50).itemView.hasFocus());
    }
}
