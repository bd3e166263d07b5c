package com.twilio.client.impl.sound;

import android.content.res.AssetFileDescriptor;

import com.twilio.client.impl.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

/**
 * Drains the shared queue and then exits; SoundPool.load starts a new one when more work arrives.
 */
class SoundPoolLoadThread extends Thread {
    private static final Logger logger = Logger.getLogger(SoundPoolLoadThread.class);
    private final Queue<SoundPool.LoadRequest> loadQueue;
    private final SoundPool.Listener listener;
    /** Set once this thread has found the queue empty and is about to exit. */
    boolean drained;

    SoundPoolLoadThread(Queue<SoundPool.LoadRequest> loadQueue, SoundPool.Listener listener) {
        this.loadQueue = loadQueue;
        this.listener = listener;
    }

    @Override
    public void run() {
        logger.d("load thread starting");
        while (!isInterrupted()) {

            SoundPool.LoadRequest request;
            synchronized (loadQueue) {
                // Polls under the queue lock and then works outside it, so load() and unload() are
                // not blocked during decoding.
                request = loadQueue.poll();
                // Set under the queue's lock, so a load() queued after this poll sees it and
                // starts a new thread.
                drained = request == null;
            }

            if (request == null) {
                break;
            }

            InputStream is = null;
            try {
                AssetFileDescriptor afd = null;
                // Resource id 0 means the name lookup failed; that case falls to the exception
                // below and is reported as a failure.
                if (request.resId != 0) {
                    afd = request.resources.openRawResourceFd(
                            request.resId);
                }

                if (afd != null && afd.getLength() > 0) {
                    is = afd.createInputStream();
                } else {
                    throw new Exception("AssetFileDescriptor null or length <= 0");
                }

                // Samples are kept as raw bytes from the WAVE data, which the play thread plays as
                // 44.1 kHz stereo 16-bit; a file declaring another format fails to load here.
                WaveFile wav = new WaveFile(is);
                wav.validateHeaders();

                // samples is set before state so that play(), which checks samples, never sees
                // READY with no data.
                request.sound.samples = wav.getData();
                request.sound.state = SoundPool.Sound.State.READY;

                if (listener != null) {
                    listener.onLoadComplete(request.sound.soundId);
                }
            } catch (Exception e) {
                // Any failure, including a bad header, marks the sound FAILED instead of ending
                // the thread, so later requests still load.
                logger.w("Failed to load sound with ID " + request.resId, e);
                request.sound.state = SoundPool.Sound.State.FAILED;
                if (listener != null) {
                    listener.onLoadFailed(request.sound.soundId);
                }
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
}
