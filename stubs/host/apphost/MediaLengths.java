/*
 * Part of the host program (not a test): stands in for the phone's media framework reading how
 * long a source is. Robolectric's MediaPlayer plays only a source it has been told about; PhoneHost
 * makes this its MediaInfoProvider, so each source the app sets (an http URL, fetched from the
 * server stand-in; a file path or file: URI, read from disk) plays for the length its WAV header
 * gives (the "data" chunk's bytes over the byte rate). A source that can't be read, or of another
 * format (no length is read from it, as from the journal's audio/mp4), stays unknown, and
 * setDataSource fails as Robolectric fails on any unknown source.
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

import okio.Okio;

final class MediaLengths {

    private MediaLengths() {
    }

    static ShadowMediaPlayer.MediaInfo info(DataSource source) {
        String s = ReflectionHelpers.getField(source, "dataSource");
        try (InputStream in = s.contains("://") ? new URL(s).openStream() : new FileInputStream(s)) {
            int ms = wavMillis(Okio.buffer(Okio.source(in)).readByteArray());
            // prepared at once, as a phone that has the whole file
            return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo(ms, 0);
        } catch (IOException e) {
            return null;
        }
    }

    /** Milliseconds of a WAV file, -1 for another format. */
    private static int wavMillis(byte[] b) {
        if (b.length < 12 || !"RIFF".equals(id(b, 0)) || !"WAVE".equals(id(b, 8))) {
            return -1;
        }
        ByteBuffer le = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        long byteRate = 0;
        for (long i = 12; i + 8 <= b.length; ) {
            long size = le.getInt((int) i + 4) & 0xffffffffL;
            if ("fmt ".equals(id(b, (int) i)) && i + 20 <= b.length) {
                byteRate = le.getInt((int) i + 16) & 0xffffffffL;
            } else if ("data".equals(id(b, (int) i))) {
                return byteRate == 0 ? -1 : (int) (Math.min(size, b.length - i - 8) * 1000 / byteRate);
            }
            i += 8 + size + (size & 1);
        }
        return -1;
    }

    private static String id(byte[] b, int at) {
        return new String(b, at, 4, StandardCharsets.US_ASCII);
    }
}
