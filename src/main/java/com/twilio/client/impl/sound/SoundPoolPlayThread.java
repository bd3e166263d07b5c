/*
 * Mixes every playing stream from the map it shares with SoundPool into one byte buffer and writes
 * it to a streaming AudioTrack at 44.1 kHz stereo 16-bit, starting the track after the first
 * write. The map is also the lock and the monitor: the mixing loop waits on it while nothing
 * plays, and play() and resume() notify it. Periodic notifications from the track remove streams
 * whose last bytes have been played, stop the track when none is left, and report each one to the
 * listener. An interrupt, as sent by release(), ends the loop and releases the track.
 */
package com.twilio.client.impl.sound;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.twilio.client.impl.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SoundPoolPlayThread extends Thread implements AudioTrack.OnPlaybackPositionUpdateListener {
    private static final Logger logger = Logger.getLogger(SoundPoolPlayThread.class);
    /**
     * With the fixed rate these give one output frame of two 16-bit samples, 4 bytes, which is why
     * byte counts below are divided by 4 to get frame positions.
     */
    private static final int PLAY_BUF_CHANNELS = 2;
    private static final int PLAY_BUF_SAMPRATE = 44100; // fixed sample rate
    private static final int PLAY_BUF_BYTESPERSAMP = 2; // single sample is a short
    private static final short SILENCE = 0;

    private final int maxStreams;
    private final int streamType;
    /**
     * Owned by SoundPool; every access here holds its lock.
     */
    private final Map<Integer, SoundPool.Stream> streams;
    private final SoundPool.Listener listener;
    private AudioTrack audioTrack;
    /**
     * Set when play() is called on the track and cleared by onPeriodicNotification when nothing is
     * left, so the next write starts the track again.
     */
    private boolean playing;

    SoundPoolPlayThread(int maxStreams, int streamType,
            Map<Integer, SoundPool.Stream> streams, SoundPool.Listener listener) {
        this.maxStreams = maxStreams;
        this.streamType = streamType;
        this.streams = streams;
        this.listener = listener;
    }

    @Override
    public void run() {
        int bufferSize;

        logger.d("play thread starting");

        // This byte size is also the chunk mixed per pass; for 4096 bytes, each pass mixes up to
        // 1024 stereo frames.
        bufferSize = AudioTrack.getMinBufferSize(PLAY_BUF_SAMPRATE,
                        AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);

        if (bufferSize == AudioTrack.ERROR || bufferSize == AudioTrack.ERROR_BAD_VALUE) {
            logger.e("Failed to find AudioTrack buffer size; sounds disabled");
            // No track is created, so queued streams never play or complete.
            return;
        }

        audioTrack = new AudioTrack(
                streamType,
                PLAY_BUF_SAMPRATE,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                AudioTrack.MODE_STREAM
        );

        byte[] buffer = new byte[bufferSize];

        while (!isInterrupted()) {
            int streamCount = 0;

            synchronized (streams) {
                if (!hasPlayingStream()) {
                    try {
                        // Waits while no stream is playing; play() and resume() notify. A wake-up
                        // with still none playing writes nothing and comes back here.
                        streams.wait();
                    } catch (InterruptedException e) {
                        // restore the interrupt flag so the loop exits cleanly
                        interrupt();
                    }
                }

                if (isInterrupted()) {
                    break;
                }

                for (SoundPool.Stream stream : streams.values()) {
                    if (stream.state != SoundPool.Stream.State.PLAYING ||
                            stream.sound == null ||
                            stream.sound.samples == null) {
                        continue;
                    }

                    // Counts bytes, not samples; a 10000-byte sound with a 4096-byte buffer is
                    // mixed as 4096, 4096 and then 1808 bytes.
                    int numSamples = stream.sound.samples.length - stream.curSample;

                    if (numSamples > buffer.length) {
                        numSamples = buffer.length;
                    }

                    logger.v("mixing " + numSamples + " bytes");

                    // if we are starting a playback, set the finished playback head position
                    if (stream.curSample == 0 && stream.loopsLeft == 0 && stream.finishedPosition == -1) {
                        // Head position is in frames, so bytes divided by 4 give the frame at
                        // which this last pass ends; a 176400-byte sound started at head 8820
                        // finishes at 52920.
                        stream.finishedPosition = audioTrack.getPlaybackHeadPosition() +
                                (stream.sound.samples.length / 4);
                        logger.v("set finished position to " + stream.finishedPosition);
                    }

                    // Initialize the buffer with the first stream
                    if (streamCount == 0) {
                        // The whole buffer is written later, so the tail past this stream's bytes
                        // is silenced to keep stale data from the previous pass out.
                        System.arraycopy(stream.sound.samples, stream.curSample,
                                buffer, 0, numSamples);

                        // initialize unused part of buffer with silence
                        for (int i = numSamples; i < buffer.length; i++) {
                            buffer[i] = (byte) SILENCE;
                        }
                    } else {
                        // Later streams are added in: 16-bit little-endian samples, the sum
                        // clamped to the range of a short.
                        for (int i = 0; i + 1 < numSamples; i += 2) {
                            int j = stream.curSample + i;
                            // The high byte keeps its sign through the shift; for example 30000
                            // plus 10000 is 40000, clamped to 32767.
                            int sum = ((buffer[i + 1] << 8) | (buffer[i] & 0xff))
                                    + ((stream.sound.samples[j + 1] << 8)
                                    | (stream.sound.samples[j] & 0xff));
                            sum = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
                            buffer[i] = (byte) sum;
                            buffer[i + 1] = (byte) (sum >> 8);
                        }
                    }

                    logger.v("mixing " + numSamples + " samples from stream " + stream.streamId);
                    // Always lands on or before the sound's length, since numSamples was capped to
                    // the bytes left.
                    stream.curSample += numSamples;

                    // check for the end of a loop
                    if (stream.curSample == stream.sound.samples.length) {
                        // -1 loops forever; with loops 1, the first end decrements to 0 and
                        // replays, the second to -1 and finishes, so a sound plays loops plus one
                        // times.
                        if (stream.loopsLeft == -1 || --stream.loopsLeft >= 0) {
                            stream.curSample = 0;
                        } else {
                            // The stream stays in the map until a notification sees the head pass
                            // its finishedPosition.
                            stream.state = SoundPool.Stream.State.FINISHED;
                        }
                    }

                    streamCount += 1;
                }
            }

            if (streamCount > 0) {
                // Written outside the lock, so the notification callback and SoundPool calls are
                // not held up while the track takes the data.
                int wrote = audioTrack.write(buffer, 0, buffer.length);
                logger.v("wrote " + wrote + " bytes to audiotrack");
                if (!playing) {
                    if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                        // there is data to play and we previously were stopped
                        logger.d("starting playback");
                        audioTrack.setPlaybackPositionUpdateListener(this);
                        // A period of a quarter of the byte size is one buffer's worth of frames,
                        // so a notification arrives about once per written buffer.
                        audioTrack.setPositionNotificationPeriod(bufferSize / 4);
                        audioTrack.play();
                        playing = true;
                    } else {
                        logger.w("AudioTrack state is UNINITIALIZED. Unable to play track");
                    }
                }
            }
        }

        // Reached only after an interrupt; the early return above never creates a track.
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }

        logger.d("play thread exiting");
    }

    /**
     * Callers hold the streams lock.
     */
    private boolean hasPlayingStream() {
        for (SoundPool.Stream stream : streams.values()) {
            if (stream.state == SoundPool.Stream.State.PLAYING) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void finalize() {
        // Releases the track if the thread was never run to its end.
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    @Override
    public void onMarkerReached(AudioTrack track) {
        // No markers are set; only periodic notifications are used
    }

    /**
     * Called by AudioTrack apart from the mixing loop, so it takes the streams lock before reading
     * states.
     */
    @Override
    public void onPeriodicNotification(AudioTrack track) {
        logger.v("got periodic notification, playback head at " +
                audioTrack.getPlaybackHeadPosition());
        int numPlaying = 0;
        List<Integer> completed = new ArrayList<>(streams.size());
        int playbackHeadPos = audioTrack.getPlaybackHeadPosition();

        synchronized (streams) {
            for (Map.Entry<Integer, SoundPool.Stream> pair : streams.entrySet()) {
                SoundPool.Stream stream = pair.getValue();
                switch (stream.state) {
                    case FINISHED:
                        // A finished stream counts as playing until the head reaches its end,
                        // since its last bytes may still be in the track's buffer.
                        if (stream.finishedPosition <= playbackHeadPos) {
                            completed.add(stream.streamId);
                        } else {
                            numPlaying += 1;
                        }
                        break;
                    case PLAYING:
                        numPlaying += 1;
                        break;
                    // Paused streams are not counted, so a pool holding only paused streams stops
                    // the track.
                    default:
                        break;
                }
            }

            // Removed after the loop over entrySet, as removing while iterating it would break
            // that iteration.
            for (int streamId : completed) {
                streams.remove(streamId);
            }

            if (numPlaying == 0) {
                audioTrack.stop();
                playing = false;
            }
        }

        // Called after the lock is released, so listener code does not hold up the mixing loop.
        if (listener != null) {
            for (int streamId : completed) {
                listener.onPlayComplete(streamId);
            }
        }
    }
}
