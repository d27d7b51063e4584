/*
 * Tests MediaImageDownloader.getStream for audio, package and file URIs, with
 * MediaMetadataRetriever replaced by a Robolectric shadow. The shadow returns PICTURE only for
 * cover.mp3. A cover read can be held open by a latch, which lets the second test force two audio
 * loads to overlap and check that each keeps its own source.
 */
package com.lanlevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MediaImageDownloaderTest.Retriever.class)
public class MediaImageDownloaderTest {
    static final byte[] PICTURE = {1, 2, 3};

    /**
     * Both latches start at zero, so nothing waits in the first test; the concurrency test swaps
     * in latches with a count of one.
     */
    static CountDownLatch coverRead = new CountDownLatch(0);
    static CountDownLatch otherSource = new CountDownLatch(0);

    /**
     * Files named cover.mp3 carry PICTURE as their embedded picture. Reading one waits (up to
     * 300 ms) for otherSource, which any other file's setDataSource releases.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        /**
         * The path from this shadow instance's last setDataSource, which decides what
         * getEmbeddedPicture returns.
         */
        private String path;

        @Implementation
        protected void setDataSource(String path) {
            this.path = path;
            if (!path.endsWith("/cover.mp3"))
                otherSource.countDown();
        }

        @Implementation
        protected byte[] getEmbeddedPicture() throws InterruptedException {
            if (path.endsWith("/cover.mp3")) {
                coverRead.countDown();
                // Holds the cover read open until another file is set or 300 ms pass, so that a
                // second load can start in the middle of this one.
                otherSource.await(300, TimeUnit.MILLISECONDS);
            }
            // path is read after the wait. If both loads shared one retriever, the other file's
            // setDataSource would have overwritten path here and the result would be null.
            return path.endsWith("/cover.mp3") ? PICTURE : null;
        }
    }

    @Test
    public void servesEmbeddedCoversAppIconsAsPngAndOtherUrisByDefault() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaImageDownloader images = new MediaImageDownloader(app);
        // An audio URI yields the bytes of the embedded picture.
        assertArrayEquals(PICTURE, images.getStream("audio:///sdcard/Music/cover.mp3", null).readAllBytes());
        // A file with no embedded picture makes getStream throw IOException instead of returning
        // an empty stream.
        assertThrows(IOException.class, () -> images.getStream("audio:///sdcard/Music/plain.mp3", null));

        Bitmap icon = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // The package URI names the app whose icon is served. The 4 by 3 bitmap comes back encoded
        // in a form that BitmapFactory can decode.
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.player", new BitmapDrawable(app.getResources(), icon));
        Bitmap served = BitmapFactory.decodeStream(images.getStream("package://com.example.player", null));
        assertEquals(4, served.getWidth());

        File file = File.createTempFile("art", ".png");
        Files.write(file.toPath(), PICTURE);
        // A file URI is read byte for byte.
        assertArrayEquals(PICTURE, images.getStream("file://" + file.getPath(), null).readAllBytes());
    }

    @Test
    public void twoAudioCoversLoadingAtOnceEachGetTheirOwnPicture() throws Exception {
        MediaImageDownloader images = new MediaImageDownloader(RuntimeEnvironment.getApplication());
        // The fresh latches with a count of one set up the handshake: coverRead opens when the
        // cover read starts, and otherSource opens when the plain file is set.
        coverRead = new CountDownLatch(1);
        otherSource = new CountDownLatch(1);
        FutureTask<byte[]> cover = new FutureTask<>(() -> images.getStream("audio:///sdcard/Music/cover.mp3", null).readAllBytes());
        new Thread(cover).start();
        // Waits until the background thread is inside the cover read before starting the second
        // load.
        coverRead.await(5, TimeUnit.SECONDS);
        // Setting the plain file releases the waiting cover read, while this load itself still
        // fails.
        assertThrows(IOException.class, () -> images.getStream("audio:///sdcard/Music/plain.mp3", null));
        // The cover thread still receives PICTURE, so its retriever kept its own path.
        assertArrayEquals(PICTURE, cover.get());
    }
}
