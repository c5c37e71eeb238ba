/*
 * Part of the host program (not a test): stands in for the phone's audio output taking 16-bit
 * samples. Robolectric's AudioTrack takes byte writes only (byte arrays and ByteBuffers: it counts
 * them and hands them to its audio data listeners); a write of shorts, as the heartbeat players
 * make, did nothing. This shadow passes it on as the samples' little-endian bytes, as the phone
 * plays them. Set for every test in src/test/resources/robolectric.properties (shadows=...).
 */
package apphost;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Implements(AudioTrack.class)
public class ShadowPcmAudioTrack extends ShadowAudioTrack {

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        ByteBuffer b = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.asShortBuffer().put(data, offset, size);
        int n = native_write_byte(b.array(), 0, size * 2, format, blocking);
        return n < 0 ? n : n / 2;
    }
}
