/*
 * Plays a list of live stream URLs full screen with ExoPlayer and lets the user zap between them
 * with on-screen buttons, remote keys and the player's own prev/next buttons. onCreate copies the
 * channel list from PlaylistManager and the starting index from the intent, then initializePlayer
 * builds the player and playChannel loads every channel as a media item starting at that index.
 * currentChannelIndex and channels are shared by zapping, playlist transitions, the error retry
 * and finish, which hands the last index back to the caller. Two main-thread handlers auto-hide
 * the overlay controls and the "Playing" banner, and a third runs a periodic playlist refresh
 * between onStart and onStop.
 */
package com.welredex.livetvoldversionsupport;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.ArrayList;
import java.util.List;

public class PlayerActivity extends AppCompatActivity {

    /**
     * Rebuilt by each initializePlayer call and set to null in onDestroy, which is why the click
     * and key handlers check it for null before use.
     */
    private ExoPlayer player;
    private StyledPlayerView playerView;
    private ProgressBar progressBar;
    private View controlsLayout, topBar, topGradient, bottomGradient;
    private TextView tvChannelName;
    private ImageButton btnPlayPause, btnResize;
    private View bottomToastLayout;
    private TextView tvBottomInfo;
    /**
     * Position in channels of the channel being played; playChannel range-checks it, next and
     * previous wrap it with modulo arithmetic, and the error retry resets it to zero when the new
     * list is shorter.
     */
    private int currentChannelIndex;
    /**
     * Replaced as a whole by the timed refresh and the error retry, so an index into it refers to
     * whichever list is current when it is used.
     */
    private List<Channel> channels;
    private int currentResizeMode = com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT;
    /**
     * Drives the overlay auto-hide; showControls removes hideRunnable before posting it again, so
     * only one hide is pending at a time.
     */
    private final android.os.Handler hideHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /**
     * Hides the same four overlay views that showControls makes visible, leaving the video surface
     * alone.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            controlsLayout.setVisibility(View.GONE);
            topBar.setVisibility(View.GONE);
            topGradient.setVisibility(View.GONE);
            bottomGradient.setVisibility(View.GONE);
        }
    };

    /**
     * Puts the window into full-screen immersive mode, using the insets controller on API 30 and
     * above and the older system UI visibility flags below it.
     */
    private void hideSystemUI() {
        android.view.Window window = getWindow();
        if (window != null) {
            // setDecorFitsSystemWindows(false) lets content draw under the bar areas, and the
            // transient-by-swipe behaviour shows the bars briefly on a swipe without leaving
            // immersive mode.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false);
                android.view.WindowInsetsController controller = window.getInsetsController();
                if (controller != null) {
                    controller.hide(android.view.WindowInsets.Type.statusBars() | android.view.WindowInsets.Type.navigationBars());
                    controller.setSystemBarsBehavior(android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } else {
                window.setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
                int uiOptions = android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
                
                // The sticky immersive flag exists only from API 19; without it a touch clears the
                // hidden-navigation flag.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    uiOptions |= android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                window.getDecorView().setSystemUiVisibility(uiOptions);
            }
        }
    }

    /**
     * Reapplies full screen each time the window regains focus, since the system bars may have
     * been shown while it was unfocused.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }

    /**
     * Schedules hiding of the bottom "Playing" banner; playChannel resets it on each zap.
     */
    private final android.os.Handler toastHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /**
     * Carries only refreshRunnable, posted in onStart and removed in onStop, so no refresh is
     * scheduled while the activity is stopped.
     */
    private final android.os.Handler refreshHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    private final Runnable hideToastRunnable = new Runnable() {
        @Override
        public void run() {
            bottomToastLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Starts a background playlist fetch and then reschedules itself, whether or not that fetch
     * later succeeds. A successful result replaces both the shared PlaylistManager list and the
     * local list without touching current playback.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Run silently in background to update playlist
            NetworkUtils.fetchM3U(Constants.API_URL, new NetworkUtils.M3UCallback() {
                @Override
                public void onSuccess(List<Channel> newChannels, String rawContent) {
                    // The result arrives asynchronously and may come after the activity is
                    // finishing; isDestroyed exists only from API 17, hence the version check
                    // guarding it.
                    if (isFinishing() || (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) return;
                    // Only the channel list is replaced here; playChannel builds the player's media
                    // items from it on the next zap.
                    PlaylistManager.getInstance().setChannels(newChannels);
                    // update local list
                    channels = newChannels;
                }

                @Override
                public void onFailure(Exception e) {
                    // Silent fail
                }
            });
            
            // Repeat after 5 minutes
            refreshHandler.postDelayed(this, Constants.REFRESH_INTERVAL_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_player);
        hideSystemUI();

        playerView = findViewById(R.id.playerView);
        progressBar = findViewById(R.id.progressBar);
        controlsLayout = findViewById(R.id.controlsLayout);
        topBar = findViewById(R.id.topBar);
        tvChannelName = findViewById(R.id.tvChannelName);
        btnPlayPause = findViewById(R.id.btnPlayPause);
        btnResize = findViewById(R.id.btnResize);
        bottomToastLayout = findViewById(R.id.bottomToastLayout);
        tvBottomInfo = findViewById(R.id.tvBottomInfo);
        topGradient = findViewById(R.id.topGradient);
        bottomGradient = findViewById(R.id.bottomGradient);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnPrev).setOnClickListener(v -> playPreviousChannel());
        findViewById(R.id.btnNext).setOnClickListener(v -> playNextChannel());
        findViewById(R.id.btnRewind).setOnClickListener(v -> {
            if (player != null) player.seekBack();
            showControls();
        });
        findViewById(R.id.btnForward).setOnClickListener(v -> {
            if (player != null) player.seekForward();
            showControls();
        });
        btnPlayPause.setOnClickListener(v -> {
            if (player != null) {
                if (player.isPlaying()) player.pause();
                else player.play();
            }
            showControls();
        });
        
        btnResize.setOnClickListener(v -> toggleResizeMode());
        
        // Click on the video surface to toggle controls
        playerView.setOnClickListener(v -> toggleControls());
        
        // getChannels returns a copy, so later changes to the shared list reach this activity only
        // when the refresh or retry assigns channels directly.
        channels = PlaylistManager.getInstance().getChannels();
        // Index chosen by the caller; a missing extra falls back to the first channel, and an
        // out-of-range value makes playChannel return without playing.
        currentChannelIndex = getIntent().getIntExtra("channel_index", 0);
        
        initializePlayer();
    }


    /**
     * Counts consecutive error-driven playlist refreshes; onIsPlayingChanged resets it once
     * playback runs again, so the cap applies to each run of failures rather than to the whole
     * session.
     */
    private int errorRetryCount = 0;
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Builds a fresh player with a load control that keeps 30 to 50 seconds buffered, starts after
     * 2.5 seconds of media (5 seconds after a rebuffer), keeps 10 seconds of back buffer and lets
     * time thresholds win over size. It then attaches the listener, trims the built-in controller
     * and hands the start index to playChannel.
     */
    private void initializePlayer() {
        // Releasing frees the codec and network resources of an earlier player before the field is
        // overwritten.
        if (player != null) player.release();

        // Custom buffering durations
        com.google.android.exoplayer2.DefaultLoadControl loadControl =
                new com.google.android.exoplayer2.DefaultLoadControl.Builder()
                        .setBufferDurationsMs(30000, 50000, 2500, 5000)
                        .setBackBuffer(10000, true)
                        .setPrioritizeTimeOverSizeThresholds(true)
                        .build();

        // HTTP settings used for every stream: a fixed browser user agent, 15-second connect and
        // read timeouts, and redirects allowed to switch between http and https.
        com.google.android.exoplayer2.upstream.DefaultHttpDataSource.Factory dataSourceFactory =
                new com.google.android.exoplayer2.upstream.DefaultHttpDataSource.Factory()
                        .setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Safari/537.36")
                        .setConnectTimeoutMs(15000)
                        .setReadTimeoutMs(15000)
                        .setAllowCrossProtocolRedirects(true);

        // Media audio attributes, with audio focus handled by the player
        com.google.android.exoplayer2.audio.AudioAttributes audioAttributes = new com.google.android.exoplayer2.audio.AudioAttributes.Builder()
                .setUsage(com.google.android.exoplayer2.C.USAGE_MEDIA)
                .setContentType(com.google.android.exoplayer2.C.CONTENT_TYPE_MOVIE)
                .build();

        player = new ExoPlayer.Builder(this)
                .setLoadControl(loadControl)
                .setMediaSourceFactory(new com.google.android.exoplayer2.source.DefaultMediaSourceFactory(dataSourceFactory))
                .setAudioAttributes(audioAttributes, true)
                .build();
        
        playerView.setPlayer(player);
        // The player is built on the main thread, so these callbacks run there and update views
        // directly.
        player.addListener(new Player.Listener() {

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // isPlaying true means playback is actually advancing, so it is the signal used to
                // clear the retry count.
                if (isPlaying) {
                    btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
                    errorRetryCount = 0; // Reset retry count on successful play
                } else {
                    btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
                }
            }

            // Only the buffering state shows the spinner; idle, ready and ended all hide it.
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_BUFFERING) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Once three refreshes have been tried without playback resuming, the error is
                // only reported and no further fetch is started.
                if (errorRetryCount >= MAX_RETRY_COUNT) {
                    Toast.makeText(PlayerActivity.this, "Playback Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }

                // Example: the first error makes the count 1 and fetches a new playlist; if errors
                // keep coming before playback resumes, counts 2 and 3 follow, and a fourth error
                // only shows the error toast.
                errorRetryCount++;
                Toast.makeText(PlayerActivity.this, "Refreshing links (Attempt " + errorRetryCount + ")...", Toast.LENGTH_SHORT).show();
                
                // Fetch latest M3U links
                NetworkUtils.fetchM3U(Constants.API_URL, new NetworkUtils.M3UCallback() {
                    @Override
                    public void onSuccess(List<Channel> newChannels, String rawContent) {
                        // Same lifecycle guard as the timed refresh, since this fetch also
                        // completes asynchronously.
                        if (isFinishing() || (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) return;
                        
                        PlaylistManager.getInstance().setChannels(newChannels);
                        channels = newChannels;
                        
                        // Recreate MediaItems with new links
                        if (player != null) {
                            // Read before setMediaItems replaces the timeline, which would reset
                            // the position.
                            long currentPos = player.getCurrentPosition();
                            List<MediaItem> mediaItems = new ArrayList<>();
                            for (Channel channel : channels) {
                                mediaItems.add(MediaItem.fromUri(channel.getStreamUrl()));
                            }
                            // The rebuilt list is indexed like newChannels, so the retry resumes
                            // whatever channel now sits at currentChannelIndex, at the position
                            // read just before. A shorter list starts again from its first channel.
                            if (currentChannelIndex >= channels.size()) currentChannelIndex = 0;
                            player.setMediaItems(mediaItems, currentChannelIndex, currentPos);
                            player.prepare();
                            player.play();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Preparing again re-opens the current items with their old URLs, which
                        // can succeed if the failure was transient.
                        if (isFinishing() || (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) return;
                        // If fetching fails, retry with the existing items
                        if (player != null) {
                            player.prepare();
                            player.play();
                        }
                    }
                });
            }
            
            // Zaps through playChannel replace the item list and set the index themselves; only
            // automatic advances and seeks to another item need the index copied back here.
            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO || 
                    reason == Player.MEDIA_ITEM_TRANSITION_REASON_SEEK) {
                    currentChannelIndex = player.getCurrentMediaItemIndex();
                }
            }

        });

        hidePlayerControls();
        
        List<MediaItem> mediaItems = new ArrayList<>();
        for (Channel channel : channels) {
            mediaItems.add(MediaItem.fromUri(channel.getStreamUrl()));
        }
        player.setMediaItems(mediaItems);
        // Starts the requested channel; with an empty list or an out-of-range index playChannel
        // returns early and nothing is prepared.
        playChannel(currentChannelIndex);
    }

    /**
     * Cycles fit, fill, zoom and back to fit; any other mode value falls through to fit. Fit
     * letterboxes, fill stretches to the view and zoom crops to cover it.
     */
    private void toggleResizeMode() {
        if (playerView == null) return;
        if (currentResizeMode == com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT) {
            currentResizeMode = com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL;
            Toast.makeText(this, "Mode: Fill", Toast.LENGTH_SHORT).show();
        } else if (currentResizeMode == com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL) {
            currentResizeMode = com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
            Toast.makeText(this, "Mode: Zoom (Crop)", Toast.LENGTH_SHORT).show();
        } else {
            currentResizeMode = com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT;
            Toast.makeText(this, "Mode: Fit", Toast.LENGTH_SHORT).show();
        }
        playerView.setResizeMode(currentResizeMode);
        showControls();
    }

    /**
     * Shows the overlay and restarts the five-second hide timer, so each button or key press keeps
     * the controls up for five seconds from that press.
     */
    private void showControls() {
        controlsLayout.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        topGradient.setVisibility(View.VISIBLE);
        bottomGradient.setVisibility(View.VISIBLE);
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable, 5000);
    }

    /**
     * A tap while the overlay is visible hides it at once and cancels the pending timed hide;
     * otherwise it behaves like showControls.
     */
    private void toggleControls() {
        if (controlsLayout.getVisibility() == View.VISIBLE) {
            controlsLayout.setVisibility(View.GONE);
            topBar.setVisibility(View.GONE);
            topGradient.setVisibility(View.GONE);
            bottomGradient.setVisibility(View.GONE);
            hideHandler.removeCallbacks(hideRunnable);
        } else {
            showControls();
        }
    }



    /**
     * Adjusts the player view's built-in controller, whose views are looked up by library ids and
     * may be absent from its layout, hence each null check. The progress bar, position, duration
     * and settings views are hidden and the controller backgrounds made transparent.
     */
    private void hidePlayerControls() {
        // Only hide seeking and redundant buttons, keep prev/next if possible
        int[] idsToHide = {
            com.google.android.exoplayer2.ui.R.id.exo_progress,
            com.google.android.exoplayer2.ui.R.id.exo_position,
            com.google.android.exoplayer2.ui.R.id.exo_duration,
            com.google.android.exoplayer2.ui.R.id.exo_settings
        };
        for (int id : idsToHide) {
            View v = playerView.findViewById(id);
            if (v != null) v.setVisibility(View.GONE);
        }

        View controllerBg = playerView.findViewById(com.google.android.exoplayer2.ui.R.id.exo_controls_background);
        if (controllerBg != null) {
            controllerBg.setBackgroundResource(android.R.color.transparent);
        }

        // Make the bottom bar transparent
        View bottomBar = playerView.findViewById(com.google.android.exoplayer2.ui.R.id.exo_bottom_bar);
        if (bottomBar != null) {
            bottomBar.setBackgroundResource(android.R.color.transparent);
        }

        View centerControls = playerView.findViewById(com.google.android.exoplayer2.ui.R.id.exo_center_controls);
        if (centerControls != null) {
            centerControls.setBackgroundResource(android.R.color.transparent);
        }

        // Route the player's Prev/Next buttons to channel switching
        View prevBtn = playerView.findViewById(com.google.android.exoplayer2.ui.R.id.exo_prev);
        // These listeners make the built-in buttons zap with wrap-around through playChannel, the
        // same as the activity's own prev/next buttons.
        if (prevBtn != null) {
        prevBtn.setOnClickListener(v -> playPreviousChannel());
        }
        View nextBtn = playerView.findViewById(com.google.android.exoplayer2.ui.R.id.exo_next);
        if (nextBtn != null) {
        nextBtn.setOnClickListener(v -> playNextChannel());
        }
    }

    /**
     * Switches to the channel at index: updates the title and banner, rebuilds the item list from
     * the current channels and prepares from the start of that item. A null or empty list, an
     * out-of-range index or a missing player make it return with currentChannelIndex unchanged.
     */
    private void playChannel(int index) {
        if (channels == null || channels.isEmpty() || index < 0 || index >= channels.size() || player == null) return;
        currentChannelIndex = index;
        Channel channel = channels.get(index);
        
        tvChannelName.setText(channel.getName());
        tvBottomInfo.setText("Playing: " + channel.getName());
        bottomToastLayout.setVisibility(View.VISIBLE);
        // Removing first leaves one pending hide, so the banner stays three seconds after the
        // latest zap.
        toastHandler.removeCallbacks(hideToastRunnable);
        toastHandler.postDelayed(hideToastRunnable, 3000);
        
        // Set before prepare so playback starts as soon as enough is buffered, even if the
        // previous channel had been paused.
        player.setPlayWhenReady(true);
        // The items are built again from channels, which the timed refresh may have replaced, and
        // play starts at the given index.
        List<MediaItem> mediaItems = new ArrayList<>();
        for (Channel item : channels) {
            mediaItems.add(MediaItem.fromUri(item.getStreamUrl()));
        }
        // Replacing the items counts as a playlist change, a transition reason the listener
        // ignores, which is why currentChannelIndex is set directly above.
        player.setMediaItems(mediaItems, index, 0);
        player.prepare();
        showControls();
    }

    /**
     * The back button, the Escape key and the default back handling all end here, reporting the
     * last channel played so the caller can restore its selection.
     */
    @Override
    public void finish() {
        // Return the current channel index to the caller
        android.content.Intent data = new android.content.Intent();
        data.putExtra("last_index", currentChannelIndex);
        setResult(android.app.Activity.RESULT_OK, data);
        super.finish();
    }

    /**
     * Every key first shows the overlay; handled keys return true so the system does not act on
     * them too, and other keys, Back included, go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        showControls(); // Show controls on any key press
        // Up and left go to the previous channel, down and right to the next; the page and channel
        // keys follow the same split.
        switch (keyCode) {
            case android.view.KeyEvent.KEYCODE_DPAD_UP:
            case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
            case android.view.KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case android.view.KeyEvent.KEYCODE_PAGE_UP:
            case android.view.KeyEvent.KEYCODE_CHANNEL_UP:
                playPreviousChannel();
                return true;
            case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
            case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
            case android.view.KeyEvent.KEYCODE_MEDIA_NEXT:
            case android.view.KeyEvent.KEYCODE_PAGE_DOWN:
            case android.view.KeyEvent.KEYCODE_CHANNEL_DOWN:
                playNextChannel();
                return true;
            case android.view.KeyEvent.KEYCODE_DPAD_CENTER:
            case android.view.KeyEvent.KEYCODE_ENTER:
            case android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (player != null) {
                    if (player.isPlaying()) player.pause();
                    else player.play();
                }
                return true;
            case android.view.KeyEvent.KEYCODE_ESCAPE:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void playNextChannel() {
        if (channels == null || channels.isEmpty()) return;
        // Wraps past the end: with 10 channels and index 9, (9 + 1) % 10 gives 0.
        int nextIndex = (currentChannelIndex + 1) % channels.size();
        playChannel(nextIndex);
    }

    private void playPreviousChannel() {
        if (channels == null || channels.isEmpty()) return;
        // Adding the size keeps the value non-negative before the modulo: from index 0 with 10
        // channels, (0 - 1 + 10) % 10 gives 9.
        int prevIndex = (currentChannelIndex - 1 + channels.size()) % channels.size();
        playChannel(prevIndex);
    }

    /**
     * Resumes playback and schedules the first refresh one interval later; onStop removes it, so a
     * start following a stop does not stack two refresh chains.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (player != null) player.play();
        // Start background refresh every 5 minutes
        refreshHandler.postDelayed(refreshRunnable, Constants.REFRESH_INTERVAL_MS);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) player.pause();
        // Stop background refresh
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    /**
     * The view is detached before release so it no longer holds the released player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
    }
}
