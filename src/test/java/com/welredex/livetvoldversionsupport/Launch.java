/*
 * Everything runs on the test thread, while Idle moves the paused main looper so the fetch thread
 * and the player can post to it. The server is stopped only at the end, so an exception partway
 * through leaves it running until the next StubServer.start stops it.
 */
package com.welredex.livetvoldversionsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command, not a test: starts the stub server and launches the app in
 * Robolectric as a launcher would, prints the grid once the splash has gone and writes a PNG of
 * the screen. With -Dchannel=N it then clicks card N, opens the player with the intent the grid
 * started, zaps on to the next channel with the remote's DPAD down key and writes a PNG of that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        StubServer.start(StubServer.SAMPLE);
        Context context = RuntimeEnvironment.getApplication();
        // Takes the package's launcher intent, so the activity the manifest marks as launcher is
        // started rather than a named class.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup carries the activity through create, start, resume and visible, so the playlist
        // fetch is already under way before the first wait.
        Activity grid = Robolectric.buildActivity(main, launcher).setup().get();

        RecyclerView recyclerView = grid.findViewById(R.id.recyclerView);
        // Waits for the data first, because the adapter is filled from a background fetch and the
        // splash timing is measured after it.
        Idle.until(() -> recyclerView.getAdapter().getItemCount() > 0);
        // The splash stays 3 s, then fades out.
        Idle.forMillis(3500);
        Idle.until(() -> grid.findViewById(R.id.splashOverlay).getVisibility() == View.GONE);
        System.out.println("Grid:");
        // Only the attached children are printed, so a playlist longer than the screen lists just
        // the cards that are visible.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            TextView name = recyclerView.getChildAt(i).findViewById(R.id.tvName);
            System.out.println("  " + name.getText());
        }
        screenshot(grid, "grid.png");

        String channel = System.getProperty("channel");
        if (channel != null) {
            // N is an adapter position and must be laid out on screen, because
            // findViewHolderForAdapterPosition returns null for a card that is not.
            recyclerView.findViewHolderForAdapterPosition(Integer.parseInt(channel)).itemView.performClick();
            // Robolectric records startActivity instead of starting the activity, so the recorded
            // intent is taken and the player is built from it by hand.
            Intent started = shadowOf(grid).getNextStartedActivity();
            Activity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
            Idle.forMillis(1000);
            printPlayer(player);
            screenshot(player, "player.png");
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
            // One second of looper time lets the zap and the UI updates it posts run before the
            // second print.
            Idle.forMillis(1000);
            printPlayer(player);
            screenshot(player, "player-next.png");
        }
        StubServer.stop();
    }

    private static void printPlayer(Activity player) {
        System.out.println("Player: " + ((TextView) player.findViewById(R.id.tvChannelName)).getText()
                + " / " + ((TextView) player.findViewById(R.id.tvBottomInfo)).getText());
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Takes its size from the laid-out decor view, and the NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist under the working directory, because
        // FileOutputStream creates no parent folders.
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
