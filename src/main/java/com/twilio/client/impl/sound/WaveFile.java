package com.twilio.client.impl.sound;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * A RIFF/WAVE file read whole from a stream: the fields of its fmt chunk and the bytes of its
 * data chunk. Other chunks are skipped.
 */
class WaveFile {
    private boolean isWave;
    private boolean hasFormat;
    private int audioFormat;
    private int channels;
    private int sampleRate;
    private int bitsPerSample;
    private byte[] data;

    /**
     * Reads the whole stream into memory first. Malformed input leaves fields unset for
     * validateHeaders to report rather than throwing here.
     */
    WaveFile(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = is.read(chunk)) != -1; ) {
            out.write(chunk, 0, n);
        }
        ByteBuffer buf = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);

        // Fewer than 12 bytes leaves isWave false and no chunk is read.
        if (buf.remaining() >= 12) {
            isWave = readId(buf).equals("RIFF");
            buf.getInt(); // RIFF size; the chunks are walked to the end of the stream instead
            isWave &= readId(buf).equals("WAVE");
        }

        // Stops on a non-WAVE file, or when fewer than 8 bytes (one chunk header) remain.
        while (isWave && buf.remaining() >= 8) {
            String id = readId(buf);
            // A size past the end of the stream, as some writers leave it, is cut to what is there.
            int size = (int) Math.min(buf.getInt() & 0xffffffffL, buf.remaining());
            // The chunk's start, so the skip below lands after it whichever branch read part of
            // it.
            int start = buf.position();

            // A fmt chunk shorter than 16 bytes is skipped and hasFormat stays false. Bytes past
            // 16 are skipped by the reposition below.
            if (id.equals("fmt ") && size >= 16) {
                // Read as unsigned 16-bit. Format 1 is PCM.
                audioFormat = buf.getShort() & 0xffff;
                channels = buf.getShort() & 0xffff;
                sampleRate = buf.getInt();
                buf.getInt(); // byte rate
                buf.getShort(); // block align
                bitsPerSample = buf.getShort() & 0xffff;
                hasFormat = true;
            } else if (id.equals("data")) {
                // The size was capped above, so this read stays in the buffer. A later data chunk
                // replaces an earlier one.
                data = new byte[size];
                buf.get(data);
            }

            // Chunks are word aligned: an odd-sized chunk is followed by a pad byte.
            buf.position(Math.min(buf.limit(), start + size + (size & 1)));
        }
    }

    /**
     * Callers ensure at least 4 bytes remain. The id is read as ASCII.
     */
    private static String readId(ByteBuffer buf) {
        byte[] id = new byte[4];
        buf.get(id);
        return new String(id, StandardCharsets.US_ASCII);
    }

    /**
     * Throws unless this is a RIFF/WAVE file with fmt and data chunks in the format played.
     */
    void validateHeaders() throws Exception {
        // The first failing check decides the message. The format is checked only once all three
        // parts exist.
        if (!isWave) {
            throw new Exception("Not a RIFF/WAVE file");
        }
        if (!hasFormat) {
            throw new Exception("No complete fmt chunk");
        }
        if (data == null) {
            throw new Exception("No data chunk");
        }
        // The play thread plays 16-bit PCM stereo at 44.1 kHz only.
        if (audioFormat != 1 || bitsPerSample != 16 || channels != 2 || sampleRate != 44100) {
            throw new Exception("Unsupported format " + audioFormat + ", " + bitsPerSample
                    + "-bit, " + channels + " channels, " + sampleRate
                    + " Hz; only 16-bit PCM (format 1), 2 channels, 44100 Hz is played");
        }
    }

    byte[] getData() {
        return data;
    }
}
