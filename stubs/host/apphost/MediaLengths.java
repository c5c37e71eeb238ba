/*
 * Part of the host program (not a test): stands in for the phone's media framework reading a
 * source. Robolectric's MediaPlayer plays only a source it has been told about; PhoneHost makes
 * this its MediaInfoProvider, so each source the app sets (an http URL, fetched from the server
 * stand-in; a file path or file: URI, read from disk) plays for the length its WAV header gives
 * (the "data" chunk's bytes over the byte rate). A source that can't be read, or of another format
 * (no length is read from it, as from the journal's audio/mp4), stays unknown, and setDataSource
 * fails as Robolectric fails on any unknown source. ShadowWavMediaExtractor reads its sources the
 * same way (read, wav).
 */
package apphost;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import okio.Okio;

final class MediaLengths {

    /** What a WAV file's "fmt " chunk says, and its "data" chunk (the PCM). */
    static final class Wav {
        int channels;
        int sampleRate;
        long byteRate;
        byte[] pcm;
    }

    private MediaLengths() {
    }

    static ShadowMediaPlayer.MediaInfo info(DataSource source) {
        Wav w = wav(read(ReflectionHelpers.getField(source, "dataSource")));
        // prepared at once, as a phone that has the whole file
        return w == null ? null : new ShadowMediaPlayer.MediaInfo((int) (w.pcm.length * 1000L / w.byteRate), 0);
    }

    /** The bytes of a URL or a file, null when it can't be read. */
    static byte[] read(String s) {
        try (InputStream in = s.contains("://") ? new URL(s).openStream() : new FileInputStream(s)) {
            return Okio.buffer(Okio.source(in)).readByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** The WAV file in b, null for another format (or none). */
    static Wav wav(byte[] b) {
        if (b == null || b.length < 12 || !"RIFF".equals(id(b, 0)) || !"WAVE".equals(id(b, 8))) {
            return null;
        }
        ByteBuffer le = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        Wav w = new Wav();
        for (long i = 12; i + 8 <= b.length; ) {
            long size = le.getInt((int) i + 4) & 0xffffffffL;
            if ("fmt ".equals(id(b, (int) i)) && i + 20 <= b.length) {
                w.channels = le.getShort((int) i + 10);
                w.sampleRate = le.getInt((int) i + 12);
                w.byteRate = le.getInt((int) i + 16) & 0xffffffffL;
            } else if ("data".equals(id(b, (int) i))) {
                w.pcm = Arrays.copyOfRange(b, (int) i + 8, (int) Math.min(i + 8 + size, b.length));
                return w.byteRate == 0 ? null : w;
            }
            i += 8 + size + (size & 1);
        }
        return null;
    }

    private static String id(byte[] b, int at) {
        return new String(b, at, 4, StandardCharsets.US_ASCII);
    }
}
