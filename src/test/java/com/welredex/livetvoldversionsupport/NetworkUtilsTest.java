/*
 * Checks the failure path of fetchM3U against the sample server, including that the callback
 * arrives on the main looper's thread. fetch blocks the test by stepping the looper until either
 * callback has recorded an answer.
 */
package com.welredex.livetvoldversionsupport;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    /**
     * Receives either a channel list or an exception, so the assertion tells the two apart by
     * type.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        StubServer.start(StubServer.SAMPLE);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private void fetch(String url) {
        NetworkUtils.fetchM3U(url, new NetworkUtils.M3UCallback() {
            @Override
            public void onSuccess(List<Channel> channels, String rawContent) {
                answers.add(channels);
            }

            @Override
            public void onFailure(Exception e) {
                assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                answers.add(e);
            }
        });
        Idle.until(() -> !answers.isEmpty());
    }

    @Test
    public void aStatusOutside2xxFails() {
        // The server has no file at this path, so it answers 404.
        fetch("http://playlist.example:3000/api/none");

        assertTrue(answers.get(0) instanceof Exception);
    }
}
