package com.twilio.client.impl.sound;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioTrack;

import com.twilio.client.impl.logging.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * Manages and plays audio resources for the clients.
 * <p/>
 * A SoundPool is a collection of audio samples that are loaded into memory
 * from the application's raw resources in the uncompressed 16-bit PCM WAVE
 * format. Loading and playback run on background threads.
 */
public class SoundPool {
    private static final Logger logger = Logger.getLogger(SoundPool.class);

    /**
     * Constant value of a SoundPool stream ID that indicates an invalid
     * stream.
     */
    public static final int INVALID_STREAM_ID = 0;

    /**
     * One pending load; the load thread fills in the sound it carries, so the id handed out by
     * load() stays the same object.
     */
    static class LoadRequest {
        final Sound sound;
        final Resources resources;
        final int resId;

        LoadRequest(Sound sound, Resources resources, int resId) {
            this.sound = sound;
            this.resources = resources;
            this.resId = resId;
        }
    }

    /**
     * A sound is playable only once samples is non-null and state is READY; FAILED sounds are
     * refused by play().
     */
    static class Sound {
        enum State {
            UNLOADED,
            READY,
            FAILED,
        }

        final int soundId;
        State state;
        byte[] samples;

        Sound(int soundId) {
            this.state = State.UNLOADED;
            this.soundId = soundId;
        }
    }

    /**
     * Playback cursor over one sound. curSample counts bytes, not frames; loopsLeft of -1 repeats
     * forever.
     */
    static class Stream {
        enum State {
            PLAYING,
            PAUSED,
            FINISHED,
        }

        final int streamId;
        final Sound sound;
        State state;
        int loopsLeft;
        int curSample;
        int finishedPosition;

        Stream(int streamId, Sound sound, int numLoops) {
            this.state = State.PLAYING;
            this.streamId = streamId;
            this.sound = sound;
            this.loopsLeft = numLoops;
            // Stays -1 until the play thread starts the final pass, so it is set exactly once per
            // stream.
            finishedPosition = -1; /* this is set when curSample is 0 and
                                            * loopsLeft is 0 */
        }
    }

    /**
     * Interface definition of a callback to be invoked to indicate the completion of the
     * loading of a sound sample, or the presence of an error.
     */
    public interface Listener {
        /**
         * Called when a sound has completed loading.
         *
         * @param soundId the Id of the sample loaded.
         */
        void onLoadComplete(int soundId);

        /**
         * Called when a sound has failed to load.
         *
         * @param soundId the Id of the sample that failed to load.
         */
        void onLoadFailed(int soundId);

        /**
         * Called when a sound has finished playing.
         *
         * @param streamId the streamId of the sample that finished playing
         */
        void onPlayComplete(int streamId);
    }

    /**
     * Each of these three collections is guarded by locking on itself; the id counters are guarded
     * by locking on this pool.
     */
    private final Map<Integer, Sound> sounds;
    private final Map<Integer, Stream> streams;
    private final Queue<LoadRequest> loadQueue;
    private final int maxStreams;
    private final int streamType;
    private final Listener listener;
    private int lastSoundId;
    private int lastStreamId;
    private Thread playThread;
    private SoundPoolLoadThread loadThread;
    private AudioTrack audioTrack;

    public SoundPool(int maxStreams, int streamType, Listener listener) {
        sounds = new HashMap<>();
        streams = new HashMap<>();
        loadQueue = new LinkedList<>();
        this.maxStreams = maxStreams;
        this.streamType = streamType;
        this.listener = listener;
    }

    /**
     * Registers the sound before queueing it, so play() and unload() can find the id even while
     * loading is still pending.
     */
    private int loadByResId(Resources resources, int resId) {
        int soundId;
        Sound sound;
        LoadRequest request;

        synchronized (this) {
            // After overflow the counter wraps through 0; skipping it keeps 0 free as the invalid
            // id.
            soundId = ++lastSoundId;

            // Make sure soundId is never 0. 0 is an invalid id.
            if (soundId == 0) {
                soundId = ++lastSoundId;
            }
        }

        sound = new Sound(soundId);
        request = new LoadRequest(sound, resources, resId);

        synchronized (sounds) {
            sounds.put(soundId, sound);
        }

        // Queue the load request
        synchronized (loadQueue) {
            loadQueue.offer(request);
        }

        return soundId;
    }

    /**
     * Load the sound from the specified resource in package using the context.
     *
     * @param context Application context to help load the sound
     * @param resName String name of the resource to load
     * @return a sound ID. This value can be used to play or unload the sound.
     */
    public int load(Context context, String resName) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the name is unknown; the load thread then fails the request
        // and reports onLoadFailed.
        int resId = resources.getIdentifier(resName, "raw", context.getPackageName());

        return load(context, resId);
    }

    /**
     * Load the sound from the specified APK resource.
     *
     * @param context Application context to help load the sound
     * @param resId the raw resource ID of the sound to load
     * @return a sound ID. This value can be used to play or unload the sound.
     */
    public int load(Context context, int resId) {
        Resources resources = context.getResources();
        int soundId = loadByResId(resources, resId);

        // make sure there is a thread running to perform the load
        synchronized (this) {
            // soundId is never 0 here, so this guard only restarts the worker. The load thread
            // exits once the queue empties, so a new one is started on demand, also when the old
            // one has drained the queue but is still alive.
            if (soundId != INVALID_STREAM_ID
                    && (loadThread == null || !loadThread.isAlive() || loadThread.drained)) {

                loadThread = new SoundPoolLoadThread(loadQueue, listener);
                loadThread.start();
            }
        }

        return soundId;
    }

    /**
     * Unload a sound from a sound ID.
     * <p/>
     * Unloads the sound specified by the soundID. This is the value
     * returned by the load() function.
     *
     * @param soundId a soundID returned by call to load()
     */
    public void unload(int soundId) {
        // First attempt to remove from the load queue
        synchronized (loadQueue) {
            // Stops at the first match; ids are unique, so at most one request exists. Removing
            // and then breaking avoids a concurrent-modification error from the iterator.
            for (LoadRequest request : loadQueue) {
                if (request.sound.soundId == soundId) {
                    loadQueue.remove(request);
                    break;
                }
            }
        }

        // Second, remove from cache and let GC
        synchronized (sounds) {
            // Streams already playing this sound keep their own reference and keep playing; only
            // new play() calls fail.
            sounds.remove(soundId);
        }
    }

    /**
     * Play a sound from a sound ID.
     * <p/>
     * Play the sound specified by the soundID. This is the value
     * returned by the load() function. Returns a non-zero stream ID
     * if successful, or 0 if there was an error.
     *
     * @param soundId         a soundID returned by call to load()
     * @param loops           the number of times the sound will be repeated, -1 to loop forever.
     */
    public int play(int soundId, int loops) {
        logger.v("play called");
        Sound sound;
        int streamId;
        Stream stream;

        synchronized (sounds) {
            sound = sounds.get(soundId);
        }

        // Sounds still loading have null samples, so play() returns 0 until onLoadComplete has
        // fired.
        if (sound == null || sound.samples == null || sound.state == Sound.State.FAILED) {
            return INVALID_STREAM_ID;
        }

        synchronized (this) {
            streamId = ++lastStreamId;

            // Make sure streamId is never 0. 0 is an invalid id.
            if (streamId == INVALID_STREAM_ID) {
                streamId = ++lastStreamId;
            }
        }

        // loops counts repeats after the first pass: 0 plays once, 2 plays three times.
        stream = new Stream(streamId, sound, loops);

        synchronized (streams) {
            streams.put(streamId, stream);
        }

        synchronized (this) {
            if (streamId != INVALID_STREAM_ID
                    && (playThread == null || !playThread.isAlive())) {

                // The play thread may have exited, for example when its AudioTrack buffer size
                // lookup failed, so it is recreated when not alive.
                playThread = new SoundPoolPlayThread(maxStreams, streamType, streams, listener);
                playThread.start();
            }
        }

        synchronized (streams) {
            // Wakes the play thread, which waits on this map while no stream in it is playing.
            streams.notifyAll();
        }

        return streamId;
    }

    /**
     * Pause a playback stream.
     * <p/>
     * Pause the stream specified by the streamID. This is the
     * value returned by the play() function. If the stream is
     * playing, it will be paused.
     *
     * @param streamId a streamID returned by the play() function
     */
    public void pause(int streamId) {
        Stream stream;

        synchronized (streams) {
            stream = streams.get(streamId);
        }

        if (stream != null) {
            // Pausing is only a flag; the play thread skips paused streams but the buffer already
            // written still drains.
            stream.state = Stream.State.PAUSED;
        }
    }

    /**
     * Resume a playback stream.
     * <p/>
     * Resume the stream specified by the streamID. This
     * is the value returned by the play() function. The stream is
     * set back to the playing state.
     *
     * @param streamId a streamID returned by the play() function
     */
    public void resume(int streamId) {
        Stream stream;

        synchronized (streams) {
            stream = streams.get(streamId);
        }

        if (stream != null) {
            stream.state = Stream.State.PLAYING;
        }

        synchronized (streams) {
            // Wakes the play thread, which waits on this map while no stream in it is playing.
            streams.notifyAll();
        }
    }

    /**
     * Stop a playback stream.
     * <p/>
     * Stop the stream specified by the streamID. This
     * is the value returned by the play() function. The stream is
     * removed from the pool; unknown stream IDs have no effect.
     *
     * @param streamId a streamID returned by the play() function
     */
    public void stop(int streamId) {
        synchronized (streams) {
            // Removed streams never get onPlayComplete, because only streams still in the map are
            // reported.
            streams.remove(streamId);
        }
    }

    /**
     * Release the SoundPool resources.
     * <p/>
     * Stops the background threads and clears all sounds and streams.
     * The SoundPool can no longer be used and the reference
     * should be set to null.
     */
    public void release() {
        // Stop the playing thread and wait up to 3 seconds for it to finish
        if (playThread != null && playThread.isAlive()) {
            playThread.interrupt();
            try {
                // join is bounded so release() cannot hang on a thread blocked in
                // AudioTrack.write.
                playThread.join(3000);
            } catch (InterruptedException e) {
                // keep going
            }
            playThread = null;
        }

        // Stop the loading thread and wait up to 3 seconds for it to finish
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
            try {
                loadThread.join(3000);
            } catch (InterruptedException e) {
                // keep going;
            }
            loadThread = null;
        }

        // The pool never assigns this field; the play thread owns and releases its own AudioTrack.
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }

        // Clears without taking the locks, so it relies on the worker threads having stopped
        // above.
        streams.clear();
        sounds.clear();
        loadQueue.clear();
    }

    @Override
    protected void finalize() {
        release();
    }
}
