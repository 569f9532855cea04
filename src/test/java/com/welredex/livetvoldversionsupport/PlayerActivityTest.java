/*
 * Drives PlayerActivity under Robolectric with ExoPlayer streaming from StubServer, using the list
 * stored in PlaylistManager as the grid would leave it. open builds the activity with a
 * channel_index extra; press sends a key down and up, and click performs a view click. Each is
 * followed by looper time so that posted UI updates land before the assertions.
 */
package com.welredex.livetvoldversionsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity activity;

    @Before
    public void storeTheSampleList() throws Exception {
        // As MainActivity leaves it after loading the served playlist.
        StubServer.start(StubServer.SAMPLE);
        // Parses the same file that the server serves, so the stored list and any refetch agree.
        PlaylistManager.getInstance().setChannels(M3UParser.parse(new FileReader(StubServer.SAMPLE.toFile())));
    }

    @After
    public void closeAndStopServer() {
        // Releases the player, whose threads would otherwise outlive the test.
        controller.pause().stop().destroy();
        StubServer.stop();
    }

    private void open(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("channel_index", index);
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        activity = controller.get();
        // 200 ms of looper time lets the work that setup posted run before the test looks.
        Idle.forMillis(200);
    }

    private Player player() {
        return ((StyledPlayerView) activity.findViewById(R.id.playerView)).getPlayer();
    }

    private String shown() {
        return ((TextView) activity.findViewById(R.id.tvChannelName)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Idle.forMillis(100);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        Idle.forMillis(100);
    }

    @Test
    public void playsTheChosenChannelFullScreen() {
        open(1);
        // Playback starts on ExoPlayer's own threads, so this polls instead of stepping a fixed
        // time.
        Idle.until(() -> player().isPlaying());

        assertEquals(1, player().getCurrentMediaItemIndex());
        // The whole stored list is loaded as one playlist with the chosen index current, so
        // zapping moves within it.
        assertEquals(3, player().getMediaItemCount());
        assertEquals("http://playlist.example:3000/streams/sports.wav",
                player().getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("Sports One", shown());
        assertEquals("Playing: Sports One", ((TextView) activity.findViewById(R.id.tvBottomInfo)).getText().toString());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // At 3 s the bottom info is gone while the controls stay, and by 5 s the controls and top
        // bar hide too, so their timeout falls between 3 s and 5 s after open.
        Idle.forMillis(3000);
        assertEquals(View.GONE, visibility(R.id.bottomToastLayout));
        assertEquals(View.VISIBLE, visibility(R.id.controlsLayout));
        Idle.forMillis(2000);
        assertEquals(View.GONE, visibility(R.id.controlsLayout));
        assertEquals(View.GONE, visibility(R.id.topBar));
    }

    @Test
    public void zapsWithButtonsThePlayersOwnButtonsAndKeysWrappingAtBothEnds() {
        open(2);
        // Zapping wraps around the list size: from 2 of 3, next gives 0, and up then gives 2
        // again.
        click(R.id.btnNext);
        assertEquals("News 24", shown());
        assertEquals(0, player().getCurrentMediaItemIndex());
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Music Hits", shown());
        assertEquals(2, player().getCurrentMediaItemIndex());
        click(R.id.btnPrev);
        assertEquals("Sports One", shown());
        // CHANNEL_DOWN moves forward, from 1 to 2, the same way as next.
        press(KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertEquals("Music Hits", shown());

        // ExoPlayer's own next and previous buttons wrap the same way, and the shown title follows
        // them.
        click(com.google.android.exoplayer2.ui.R.id.exo_next);
        assertEquals("News 24", shown());
        click(com.google.android.exoplayer2.ui.R.id.exo_prev);
        assertEquals("Music Hits", shown());
        assertEquals(2, player().getCurrentMediaItemIndex());
    }

    @Test
    public void playAndPauseFollowTheButtonAndTheKeys() {
        // In touch mode no button holds focus and takes the centre key, so the keys reach the screen.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        open(0);
        Idle.until(() -> player().isPlaying());

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(player().isPlaying());
        click(R.id.btnPlayPause);
        Idle.until(() -> player().isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player().isPlaying());
    }

    @Test
    public void theResizeButtonCyclesFitFillZoom() {
        open(0);
        StyledPlayerView playerView = activity.findViewById(R.id.playerView);

        // Each click moves one step along Fit, Fill, Zoom and back to Fit, starting from Fit, and
        // toasts the new mode.
        click(R.id.btnResize);
        assertEquals("Mode: Fill", ShadowToast.getTextOfLatestToast());
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, playerView.getResizeMode());
        click(R.id.btnResize);
        assertEquals("Mode: Zoom (Crop)", ShadowToast.getTextOfLatestToast());
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, playerView.getResizeMode());
        click(R.id.btnResize);
        assertEquals("Mode: Fit", ShadowToast.getTextOfLatestToast());
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, playerView.getResizeMode());
    }

    @Test
    public void aTapOnTheVideoTogglesTheControls() {
        open(0);
        assertEquals(View.VISIBLE, visibility(R.id.controlsLayout));
        click(R.id.playerView);
        assertEquals(View.GONE, visibility(R.id.controlsLayout));
        assertEquals(View.GONE, visibility(R.id.topGradient));
        click(R.id.playerView);
        assertEquals(View.VISIBLE, visibility(R.id.controlsLayout));
        assertEquals(View.VISIBLE, visibility(R.id.bottomGradient));
    }

    @Test
    public void aFailingStreamRefetchesThePlaylistThreeTimesThenReportsTheError() throws Exception {
        // Both the stored list and the one served again name streams that the stub hasn't got. The
        // failing channel is the last of three; the list served again has one channel.
        PlaylistManager.getInstance().setChannels(M3UParser.parse(StubServer.playlist("old1", "old2", "old3")));
        StubServer.serve(StubServer.playlist("gone"));
        open(2);

        // untilWithClock moves the clock as well, because the retries wait behind delays.
        Idle.untilWithClock(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Playback Error: "));
        // Counts every toast since open, the Playback Error toast included.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("http://playlist.example:3000/streams/gone",
                player().getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void backAndEscapeReturnTheLastChannel() {
        open(0);
        click(R.id.btnNext);
        // Returns the index current when leaving, here 1 after one next from 0, as RESULT_OK with
        // last_index.
        click(R.id.btnBack);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("last_index", -1));

        open(2);
        // With no zap, ESCAPE returns index 2 unchanged.
        press(KeyEvent.KEYCODE_ESCAPE);
        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("last_index", -1));
    }

    @Test
    public void theListIsRefreshedEveryFiveMinutesWhileStarted() throws Exception {
        open(0);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        StubServer.serve(StubServer.playlist("x", "y", "z"));

        // One whole interval of virtual time fires the refresh, and the poll then waits for its
        // fetch thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.REFRESH_INTERVAL_MS));
        Idle.until(() -> PlaylistManager.getInstance().getChannels().get(0).getName().equals("x"));
        // The refreshed list reaches the player too: next from 0 now plays y's stream.
        click(R.id.btnNext);
        assertEquals("y", shown());
        assertEquals("http://playlist.example:3000/streams/y",
                player().getCurrentMediaItem().localConfiguration.uri.toString());
    }
}
