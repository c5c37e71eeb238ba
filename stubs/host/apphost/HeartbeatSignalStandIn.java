/*
 * Stand-in (not a test) for the app's native signal library ("myLib", which KaishiActivity loads;
 * its code is not in the tree): the native methods of HeartbeatActivity, as a Robolectric shadow.
 * It is set for every test in src/test/resources/robolectric.properties (shadows=, and
 * instrumentedPackages=com.solvonor.xinkaishi.activity.heartbeat.HeartbeatActivity so the shadow applies).
 * It does what the activity calls the library for: each raw doppler sample (unsigned 16-bit) is
 * turned into 16-bit little-endian audio (the baseline taken off, held for as many samples as the
 * app's 44100 Hz playback and recording take for it) in the direct buffer handed to
 * createDataProcessor, and after every BLOCK raw samples the activity's dataReady(audio samples,
 * heartRate) is called, the heart rate being counted from the spacing of the pulses (rising edges)
 * at the doppler's sample rate (DopplerStandIn.SAMPLE_RATE); 0 until two pulses were seen.
 * (It extends ShadowActivity because Robolectric's shadow of a class follows the shadow of its
 * nearest shadowed superclass; everything else of the activity is left as the app has it.)
 */
package apphost;

import com.solvonor.xinkaishi.activity.heartbeat.HeartbeatActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Implements(value = HeartbeatActivity.class, isInAndroidSdk = false)
public class HeartbeatSignalStandIn extends ShadowActivity {

    /** samples per dataReady call: 100 ms of the doppler's signal */
    static final int BLOCK = DopplerStandIn.SAMPLE_RATE / 10;
    private static final int THRESHOLD = 8000;
    /** the rate the app plays and records the processed audio at (HeartbeatPlayerFragment) */
    private static final int AUDIO_RATE = 44100;

    @RealObject
    private HeartbeatActivity activity;

    private ByteBuffer out;
    private int filled;
    private long index;
    private long written;
    private long lastPulse;
    private boolean high;
    private int rate;

    @Implementation
    public long createDataProcessor(ByteBuffer fetalHeartRawData) {
        out = fetalHeartRawData.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        filled = 0;
        index = 0;
        written = 0;
        lastPulse = -1;
        high = false;
        rate = 0;
        return 1;
    }

    @Implementation
    public void processData(long instance, int sample, int dataLeftToPlay) {
        if (instance == 0 || out == null) {
            return;
        }
        int v = sample - DopplerStandIn.BASELINE;
        boolean nowHigh = v > THRESHOLD;
        if (nowHigh && !high) {
            if (lastPulse >= 0) {
                rate = (int) Math.round(60.0 * DopplerStandIn.SAMPLE_RATE / (index - lastPulse));
            }
            lastPulse = index;
        }
        high = nowHigh;
        short audio = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        index++;
        for (long total = index * AUDIO_RATE / DopplerStandIn.SAMPLE_RATE; written < total; written++) {
            out.putShort(filled * 2, audio);
            filled++;
        }
        if (index % BLOCK == 0) {
            activity.dataReady(filled, rate);
            filled = 0;
        }
    }

    @Implementation
    public double[] getHeartbeatIndices(long instance) {
        return new double[0];
    }

    @Implementation
    public long deleteDataProcessor(long instance) {
        out = null;
        return 0;
    }
}
