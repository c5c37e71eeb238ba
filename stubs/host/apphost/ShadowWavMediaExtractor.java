/*
 * Part of the host program (not a test): stands in for the phone's media framework extracting the
 * tracks of a source. Robolectric's MediaExtractor knows only tracks registered for a source; this
 * shadow reads each source the app sets (an http URL, fetched from the server stand-in; a file path;
 * an open file's range, as openRawResourceFd gives) with MediaLengths and, for a WAV file, registers
 * its one track just before Robolectric's setDataSource looks it up: an "audio/raw" format with the
 * header's sample rate and channel count, and the "data" chunk's PCM as the samples. Another
 * format, or a source that can't be read, has no tracks. The decoder the app then creates for
 * "audio/raw" is Robolectric's codec for a type with none registered, which passes its input through
 * (PCM in, PCM out), as the phone's raw decoder does.
 * Set for every test in src/test/resources/robolectric.properties (shadows=...).
 */
package apphost;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

@Implements(MediaExtractor.class)
public class ShadowWavMediaExtractor extends ShadowMediaExtractor {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        addWav(DataSource.toDataSource(path), MediaLengths.read(path));
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        // the range of the open file, left open for its owner
        ByteBuffer b = ByteBuffer.allocate((int) length);
        FileChannel in = new FileInputStream(fd).getChannel();
        try {
            while (b.hasRemaining() && in.read(b, offset + b.position()) > 0) {
            }
        } catch (IOException e) {
            b = null;
        }
        addWav(DataSource.toDataSource(fd, offset, length), b == null ? null : b.array());
        super.setDataSource(fd, offset, length);
    }

    private static void addWav(DataSource source, byte[] bytes) {
        MediaLengths.Wav w = MediaLengths.wav(bytes);
        if (w != null) {
            addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, w.sampleRate, w.channels), w.pcm);
        }
    }
}
