/*
 * Device stand-in (not a test): the fetal-heartbeat doppler, played through Robolectric's
 * Bluetooth shadows. It advertises itself under the name the app looks for ("KAISHI") to the LE
 * scans the app starts, accepts the GATT connection BluetoothLeService opens (service 4d04b140:
 * status characteristic 4d04b141, read and notified, one battery byte 0 = low, 1 = medium,
 * 2 = high; ADC characteristic 4d04b142, notified, with its CCC descriptor), and, while the app has
 * the ADC notifications switched on, streams 16-bit little-endian ADC samples (SAMPLE_RATE per
 * second, ten to a notification): a steady baseline with one short pulse per fetal heartbeat at
 * the rate it is set to.
 */
package apphost;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.solvonor.xinkaishi.activity.heartbeat.HeartbeatActivity;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public final class DopplerStandIn {

    public static final String NAME = "KAISHI";
    /** ADC samples per second */
    public static final int SAMPLE_RATE = 4000;
    static final int BASELINE = 32768;
    private static final int PULSE_HEIGHT = 20000;
    private static final int PULSE_SAMPLES = SAMPLE_RATE / 25;
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String mac;
    /** battery level the status characteristic reports: 0 low, 1 medium, 2 high */
    public int battery = 2;
    /** the fetal heart rate the probe picks up, beats per minute */
    public int heartRate = 140;

    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic status;
    private BluetoothGattCharacteristic adc;
    private boolean streaming;
    private long sample;

    private DopplerStandIn(String mac) {
        this.mac = mac;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /** Puts the doppler next to the phone (PhoneHost is the phone, with Bluetooth LE on). */
    public static DopplerStandIn install(String mac) {
        return new DopplerStandIn(mac);
    }

    /** Lets the running LE scans see the doppler's advertisement. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            // The scan record is empty and the signal strength is fixed at -45, whereas a real LE
            // scan hands over the advertisement's bytes.
            callback.onLeScan(device, -45, new byte[0]);
        }
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Whether the app has switched the ADC notifications on. */
    public boolean isStreaming() {
        return streaming;
    }

    /** The probe is on the belly for this long: the ADC samples of that time reach the app. */
    public void play(int millis) {
        int samples = (int) ((long) SAMPLE_RATE * millis / 1000);
        int beat = SAMPLE_RATE * 60 / heartRate;
        for (int n = 0; n < samples && streaming; n += 10) {
            byte[] packet = new byte[20];
            for (int i = 0; i < 10; i++, sample++) {
                int v = sample % beat < PULSE_SAMPLES ? BASELINE + PULSE_HEIGHT : BASELINE;
                packet[2 * i] = (byte) (v & 0xFF);
                packet[2 * i + 1] = (byte) ((v >> 8) & 0xFF);
            }
            adc.setValue(packet);
            appCallback.onCharacteristicChanged(gatt, adc, packet);
        }
    }

    /** The doppler is switched off. */
    public void switchOff() {
        if (isConnected()) {
            streaming = false;
            shadowOf(gatt).notifyDisconnection(mac);
        }
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        appCallback = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(HeartbeatActivity.UUID_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        status = new BluetoothGattCharacteristic(HeartbeatActivity.UUID_STATUS,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        status.setValue(new byte[]{(byte) battery});
        adc = new BluetoothGattCharacteristic(HeartbeatActivity.UUID_ADC,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        adc.setValue(new byte[]{(byte) (BASELINE & 0xFF), (byte) (BASELINE >> 8)});
        adc.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(status);
        service.addCharacteristic(adc);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(adc);
        shadow.allowCharacteristicNotification(status);
        shadow.setGattCallback(new Link());
        // a real doppler answers the connection request a moment later, not inside connectGatt
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(mac));
    }

    /** Sits between the GATT shadow and the app's callback: sees what the app switches on. */
    private final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int st, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                streaming = false;
            }
            appCallback.onConnectionStateChange(g, st, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int st) {
            appCallback.onServicesDiscovered(g, st);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int st) {
            if (HeartbeatActivity.UUID_STATUS.equals(c.getUuid())) {
                c.setValue(new byte[]{(byte) battery});
                value = c.getValue();
            }
            appCallback.onCharacteristicRead(g, c, value, st);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int st) {
            onCharacteristicRead(g, c, c.getValue(), st);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int st) {
            if (CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())
                    && HeartbeatActivity.UUID_ADC.equals(descriptor.getCharacteristic().getUuid())) {
                streaming = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue());
            }
            appCallback.onDescriptorWrite(g, descriptor, st);
        }
    }
}
