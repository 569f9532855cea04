/*
 * Shows the playlist as a focusable grid behind a splash overlay. It fetches the playlist from
 * Constants.API_URL at start, on swipe-to-refresh and every REFRESH_INTERVAL_MS while resumed.
 * Each successful fetch is stored in PlaylistManager and passed to the adapter. When a fetch fails
 * while the splash is showing, the list PlaylistManager already holds is used instead. A tapped
 * channel opens PlayerActivity with its index, and the index the player returns scrolls and
 * focuses that row again.
 */
package com.welredex.livetvoldversionsupport;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ChannelAdapter.OnChannelClickListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ChannelAdapter adapter;
    /**
     * Replaced by each loaded list and read by preloadIcons once the splash is gone.
     */
    private List<Channel> channels = new ArrayList<>();
    /**
     * Time of the last accepted tap, used for the one-second debounce in onChannelClick.
     */
    private long lastClickTime = 0;
    private ActivityResultLauncher<Intent> playerLauncher;

    private View splashOverlay;
    /**
     * Set at creation so that hideSplashWithDelay can keep the splash up for at least
     * MIN_SPLASH_TIME.
     */
    private long startTime;
    private static final long MIN_SPLASH_TIME = 3000;

    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    /**
     * Schedules itself again after each run; onResume starts the cycle and onPause removes it, so
     * periodic refresh happens only while the activity is in the foreground.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPlaylist(false);
            refreshHandler.postDelayed(this, Constants.REFRESH_INTERVAL_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_main);

        splashOverlay = findViewById(R.id.splashOverlay);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        // Use dark status bar icons
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(true);

        // Initialize Activity Result Launcher for scrolling back
        playerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    int lastIndex = result.getData().getIntExtra("last_index", -1);
                    if (lastIndex != -1 && adapter != null) {
                        // Posting waits for a pending layout; the 100 ms delay gives the
                        // scrolled-to row time to be laid out, and a null holder means it is not
                        // attached, so no focus is requested.
                        recyclerView.post(() -> {
                            recyclerView.scrollToPosition(lastIndex);
                            recyclerView.postDelayed(() -> {
                                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(lastIndex);
                                if (vh != null) {
                                    vh.itemView.requestFocus();
                                }
                            }, 100);
                        });
                    }
                }
            }
        );

        // Must run before refreshPlaylist, whose callbacks call adapter.updateData.
        setupRecyclerView();
        
        swipeRefreshLayout.setColorSchemeResources(R.color.primary);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.surfaceVariant);

        swipeRefreshLayout.setOnRefreshListener(() -> refreshPlaylist(true));

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // While the splash is visible, back is swallowed and does nothing.
                if (splashOverlay.getVisibility() != View.VISIBLE) {
                    showExitDialog();
                }
            }
        });

        initSplashAnimation();
        // Not manual, so a failure shows a message only when the splash is up and no cached list
        // exists.
        refreshPlaylist(false);
    }

    private void setupRecyclerView() {
        // The adapter starts empty; rows appear when a fetch or the cache calls updateData.
        adapter = new ChannelAdapter(new ArrayList<>(), this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, getSpanCount()));
        recyclerView.setAdapter(adapter);
        
        // Optimizations for smooth scrolling
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(50);
        // The adapter uses only the default view type 0, so up to 50 spare rows of it are kept for
        // reuse.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 50);
    }

    private void initSplashAnimation() {
        View logoContainer = splashOverlay.findViewById(R.id.logoContainer);
        // The logo starts transparent at 80% scale and grows with an overshoot to full size.
        logoContainer.setAlpha(0f);
        logoContainer.setScaleX(0.8f);
        logoContainer.setScaleY(0.8f);
        logoContainer.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(800)
                .setInterpolator(new OvershootInterpolator())
                .start();
    }

    private void refreshPlaylist(boolean isManual) {
        // isManual affects only failure: a background refresh that fails after the splash is gone
        // stays silent.
        NetworkUtils.fetchM3U(Constants.API_URL, new NetworkUtils.M3UCallback() {
            @Override
            public void onSuccess(List<Channel> newChannels, String rawContent) {
                // The fetch can finish after the activity has closed, so results are ignored then;
                // isDestroyed exists only from API 17.
                if (isFinishing()) return;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) return;

                PlaylistManager.getInstance().setChannels(newChannels);
                channels = newChannels;
                adapter.updateData(channels);
                swipeRefreshLayout.setRefreshing(false);

                // The splash is hidden only by the first list that arrives; later refreshes just
                // update the grid.
                if (splashOverlay.getVisibility() == View.VISIBLE) {
                    hideSplashWithDelay();
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (isFinishing()) return;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) return;

                swipeRefreshLayout.setRefreshing(false);
                if (splashOverlay.getVisibility() == View.VISIBLE) {
                    // When a fetch fails during the splash, the list that PlaylistManager already
                    // holds is used; if it is empty, the splash stays up with a message.
                    List<Channel> cached = PlaylistManager.getInstance().getChannels();
                    if (!cached.isEmpty()) {
                        channels = cached;
                        adapter.updateData(channels);
                        hideSplashWithDelay();
                    } else {
                        Toast.makeText(MainActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
                    }
                } else if (isManual) {
                    Toast.makeText(MainActivity.this, "Update failed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void hideSplashWithDelay() {
        long elapsedTime = System.currentTimeMillis() - startTime;
        // For example, data ready 1200 ms after start waits 1800 ms more; ready after 4000 ms
        // waits 0.
        long remainingTime = Math.max(0, MIN_SPLASH_TIME - elapsedTime);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            splashOverlay.animate().alpha(0f).setDuration(400).withEndAction(() -> {
                splashOverlay.setVisibility(View.GONE);
                // Logos are preloaded only after the overlay is gone, using whichever list the
                // channels field holds by then.
                preloadIcons(channels);
            }).start();
        }, remainingTime);
    }

    // Pre-load the first 100 icons into Glide's cache for smooth scrolling
    private void preloadIcons(List<Channel> channels) {
        // At most the first 100 logos are preloaded; the application context keeps these requests
        // independent of this activity's lifecycle.
        int count = Math.min(channels.size(), 100);
        for (int i = 0; i < count; i++) {
            String logo = channels.get(i).getLogoUrl();
            if (logo != null && !logo.trim().isEmpty()) {
                Glide.with(getApplicationContext())
                    .load(logo)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .preload();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshHandler.postDelayed(refreshRunnable, Constants.REFRESH_INTERVAL_MS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the splash is up, every key is consumed.
        if (splashOverlay.getVisibility() == View.VISIBLE) return true;
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.TransparentDialog)
                .setView(dialogView)
                .create();
        dialogView.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
        // finishAffinity closes this activity and those below it in the same task.
        dialogView.findViewById(R.id.btnExit).setOnClickListener(v -> finishAffinity());
        // Focus goes to Cancel when the dialog shows, so a confirming key press does not exit by
        // default.
        dialog.setOnShowListener(d -> dialogView.findViewById(R.id.btnCancel).requestFocus());
        dialog.show();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager glm = (GridLayoutManager) recyclerView.getLayoutManager();
                // The span count is recomputed when the configuration changes, for example on
                // rotation.
                glm.setSpanCount(getSpanCount());
            }
        }
    }

    private int getSpanCount() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float dpWidth = metrics.widthPixels / metrics.density;
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        
        // Calculate how many items can fit in the width.
        int targetItemWidth = isPortrait ? 158 : 138;
        // For example, 960 dp wide in landscape gives 960 / 138 = 6.95, so 6 columns; 411 dp in
        // portrait gives 2.6, so 2, which is raised to 3.
        int span = (int) (dpWidth / targetItemWidth);
        
        // Ensure we always have at least 3 spans.
        return Math.max(3, span);
    }

    @Override
    public void onChannelClick(Channel channel, int position) {
        long currentTime = System.currentTimeMillis();
        // Taps less than 1000 ms after the last accepted one are ignored, so a double press opens
        // only one player.
        if (currentTime - lastClickTime < 1000) return;
        lastClickTime = currentTime;
        Intent intent = new Intent(this, PlayerActivity.class);
        // Only the position is passed, as an index into the list the adapter showed at tap time.
        intent.putExtra("channel_index", position);
        playerLauncher.launch(intent);
    }
}
