/*
 * Robolectric tests of SoundPool, which loads sounds on a load thread and mixes playing streams
 * into AudioTrack writes on a play thread. Load results arrive through the listener in two queues.
 * Each AudioTrack write is recorded by a ShadowAudioTrack listener and can be held on a latch, so
 * a test fixes how far playback has run before its next step. The tests cover loading by name and
 * by id, rejecting a missing or other-format sound, stream control until unload, release ending
 * both threads, mixing with clamping, and a paused stream leaving the play thread waiting.
 */
package com.twilio.client.impl.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SoundPoolTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Integer> loaded = new LinkedBlockingQueue<>();
    private final BlockingQueue<Integer> failed = new LinkedBlockingQueue<>();
    /**
     * Synchronized because the play thread adds to it while the test thread reads it.
     */
    private final List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
    // Every AudioTrack write waits here, on the play thread outside the pool's locks, until open.
    private volatile CountDownLatch writeGate = new CountDownLatch(0);
    /**
     * Records each write, then blocks for up to five seconds while the gate is closed.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener recorder = (track, data, format) -> {
        written.add(data);
        try {
            writeGate.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    };
    private SoundPool pool;

    @Before
    public void setUp() {
        ShadowAudioTrack.addAudioDataListener(recorder);
        pool = new SoundPool(4, AudioManager.STREAM_MUSIC, new SoundPool.Listener() {
            public void onLoadComplete(int id) { loaded.add(id); }
            public void onLoadFailed(int id) { failed.add(id); }
            public void onPlayComplete(int streamId) { }
        });
    }

    @After
    public void tearDown() {
        // Opening the gate first lets a held write return, so release does not wait on a write
        // stuck for up to five seconds.
        writeGate.countDown();
        pool.release();
        ShadowAudioTrack.removeAudioDataListener(recorder);
    }

    private int rawId(String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    private int awaitLoad(int soundId, BlockingQueue<Integer> results) throws InterruptedException {
        // Fails unless this sound's id is the next entry in the given queue within five seconds; a
        // result that went to the other queue shows up here as a null poll.
        assertEquals(Integer.valueOf(soundId), results.poll(5, TimeUnit.SECONDS));
        return soundId;
    }

    private int loadTone() throws InterruptedException {
        return awaitLoad(pool.load(context, "tone"), loaded);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * Returns any running thread of the given class, or null once all such threads have ended.
     */
    private static Thread liveThread(Class<?> type) {
        return Thread.getAllStackTraces().keySet().stream().filter(type::isInstance).findFirst()
                .orElse(null);
    }

    @Test
    public void loadByNameAndByIdCompletes() throws Exception {
        awaitLoad(pool.load(context, "tone"), loaded);
        awaitLoad(pool.load(context, rawId("tone")), loaded);
    }

    @Test
    public void unknownNameAndOtherFormatFailToLoadAndPlay() throws Exception {
        // Both loads report failure, and play on a failed id returns stream 0 rather than starting
        // anything.
        assertEquals(0, pool.play(awaitLoad(pool.load(context, "no_such_sound"), failed), 0));
        assertEquals(0, pool.play(awaitLoad(pool.load(context, "tone_mono"), failed), 0));
    }

    @Test
    public void playGivesStreamForPauseResumeAndStopUntilUnloaded() throws Exception {
        int soundId = loadTone();
        int streamId = pool.play(soundId, 0);
        assertNotEquals(0, streamId);
        pool.pause(streamId);
        pool.resume(streamId);
        pool.stop(streamId);
        pool.unload(soundId);
        // Once unloaded, the sound id plays as stream 0, just like a failed load.
        assertEquals(0, pool.play(soundId, 0));
    }

    @Test
    public void releaseStopsBothThreads() throws Exception {
        // A play with -1 and a new load keep both threads busy at the moment release is called,
        // and neither thread may still be alive after it.
        pool.play(loadTone(), -1);
        pool.load(context, "tone");
        pool.release();
        assertNull(liveThread(SoundPoolPlayThread.class));
        assertNull(liveThread(SoundPoolLoadThread.class));
    }

    @Test
    public void twoStreamsAreMixedAndClamped() throws Exception {
        int soundId = loadTone();
        // The closed gate holds the first write until the second stream has started, so the next
        // write carries both streams.
        writeGate = new CountDownLatch(1);
        pool.play(soundId, 0);
        await(() -> !written.isEmpty());
        pool.play(soundId, 0);
        writeGate.countDown();
        await(() -> written.size() >= 2);

        // The second write holds both streams, the first one a buffer ahead. The tone's period
        // divides that offset, so its louder left channel sums past the 16-bit range.
        int offset = written.get(0).length;
        ByteBuffer tone = ByteBuffer.wrap(new WaveFile(
                context.getResources().openRawResource(rawId("tone"))).getData())
                .order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer mixed = ByteBuffer.wrap(written.get(1)).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < mixed.limit(); i += 2) {
            // At byte i the first stream plays tone[offset + i] and the second plays tone[i];
            // their sum is clamped to the 16-bit range, so 30000 + 10000 = 40000 would be written
            // as 32767.
            int sum = tone.getShort(offset + i) + tone.getShort(i);
            assertEquals("sample at byte " + i,
                    Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum)), mixed.getShort(i));
        }
    }

    @Test
    public void pausedStreamLeavesPlayThreadWaitingUntilResumed() throws Exception {
        int soundId = loadTone();
        writeGate = new CountDownLatch(1);
        int streamId = pool.play(soundId, 0);
        await(() -> !written.isEmpty());
        // The first write is held, the only stream is paused, and then the gate opens, leaving the
        // play thread with nothing to play; it must block in WAITING instead of looping.
        pool.pause(streamId);
        writeGate.countDown();
        Thread playThread = liveThread(SoundPoolPlayThread.class);
        await(() -> playThread.getState() == Thread.State.WAITING);

        // resume has to wake the thread; a write beyond this count proves playback restarted.
        int writes = written.size();
        pool.resume(streamId);
        await(() -> written.size() > writes);
    }
}
