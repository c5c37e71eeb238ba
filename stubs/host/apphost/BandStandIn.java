/*
 * Device stand-in (not a test): the smart band, played through Robolectric's Bluetooth shadows.
 * It advertises itself to the LE scans the app starts (name B521A, mode 0 = normal, its address in
 * the manufacturer data, as BleTools reads the record), accepts the GATT connection the app opens
 * (the Nordic UART service: write 6e400002, notify 6e400003 with its CCC descriptor), and answers
 * the text commands the app writes ("CMD" / "CMD=a,b" lines, answered "CMD:v") with the data it
 * keeps: steps, sleep chips, heart-rate reading, battery, version, bond, settings, pushed notifications.
 * It sends the band's own signals when told: run heart rate (NT+HEART), shutter (NT+CAMERA) and
 * find-phone (NT+BEEP).
 * It lists itself as a connected GATT device while connected (BandUtil.isConnected).
 * For the firmware update it offers the SUOTA service (0xFEF5): a memory-device write is answered
 * with status 0x10 (image started), each block of PATCH_LEN bytes written to PATCH_DATA and the end
 * signal with 0x02 (done); it keeps the image bytes and marks the reboot signal.
 */
package apphost;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.ixdevia.base.framework.bluetooth.ota.dialog.data.Statics;
import com.ixdevia.corn.blelab.DsBluetoothConnector;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public final class BandStandIn {

    public static final String NAME = "B521A";
    private static final String TIME = "yyyyMMddHHmmss";

    public final String mac;
    public int battery = 80;
    /** firmware version as the band reports it: shown digits, build, patch ("200.2.0" shows 2.0.0) */
    public String version = "200.2.0";
    /** steps counted today, answered to AT+PACE */
    public int todaySteps;
    /** the reading a heart-rate measurement (AT+HEART) gives */
    public int heartRate = 72;
    /** whether the wearer confirms the bond on the band */
    public boolean acceptBond = true;
    public boolean bonded;
    /** every command line the app wrote, in order */
    public final List<String> received = new ArrayList<>();
    /** the last arguments of each setting command (AT+DEST, AT+SIT, AT+USER, ...) */
    public final Map<String, String> settings = new LinkedHashMap<>();
    /** notifications pushed to the band (AT+PUSH: type,flag,content) */
    public final List<String> pushed = new ArrayList<>();

    /** the firmware bytes received over SUOTA (the image and its CRC byte) */
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();
    /** whether the update ended with the reboot signal */
    public boolean rebooted;
    private int patchLength;
    private int blockBytes;
    private BluetoothGattCharacteristic suotaStatus;

    /** stored records not yet synced, as the data lines after "AT+DATA:" */
    private final List<String> records = new ArrayList<>();
    private final Application app;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic notify;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    private BandStandIn(Application app, String mac) {
        this.app = app;
        this.mac = mac;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /** Puts the band next to the phone (PhoneHost is the phone, with Bluetooth LE on). */
    public static BandStandIn install(String mac) {
        ShadowBluetoothManager.reset();
        return new BandStandIn(RuntimeEnvironment.getApplication(), mac);
    }

    // ------------------------------------------------------------------ data the band keeps

    public void addSteps(Date start, int seconds, int steps) {
        records.add("S," + time(start) + "," + seconds + "," + steps);
        if (time(start).regionMatches(0, time(new Date()), 0, 8)) {
            todaySteps += steps;
        }
    }

    /** One 10-minute sleep chip: 11 light, 12 deep, 1 awake. */
    public void addSleepChip(Date start, int type) {
        records.add("L," + time(start) + "," + type);
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** One line from the band to the phone, in 20-byte notifications. */
    private void send(String text) {
        byte[] bytes = (text + "\r\n").getBytes(StandardCharsets.UTF_8);
        for (int start = 0; start < bytes.length; start += 20) {
            byte[] packet = new byte[Math.min(20, bytes.length - start)];
            System.arraycopy(bytes, start, packet, 0, packet.length);
            notify.setValue(packet);
            appCallback.onCharacteristicChanged(gatt, notify, packet);
        }
    }

    // ------------------------------------------------------------------ signals the band sends by itself

    /** The heart rate the band measures while the wearer runs (NT+HEART). */
    public void sendRunHeartRate(int rate) {
        send("NT+HEART:" + rate);
    }

    /** The wearer presses the band's shutter button (NT+CAMERA). */
    public void pressShutter() {
        send("NT+CAMERA");
    }

    /** The wearer asks the band to find the phone (NT+BEEP). */
    public void findPhone() {
        send("NT+BEEP");
    }

    /** Lets the running LE scans see the band's advertisement. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -50, scanRecord());
        }
    }

    private byte[] scanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // TX power level 0x00: normal mode (mode 0)
        out.write(2);
        out.write(0x0A);
        out.write(0x00);
        // manufacturer data: company id, then the address
        String[] parts = mac.split(":");
        out.write(3 + parts.length);
        out.write(0xFF);
        out.write(0x00);
        out.write(0x00);
        for (String p : parts) {
            out.write(Integer.parseInt(p, 16));
        }
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        out.write(1 + name.length);
        out.write(0x09);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ GATT

    private void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        appCallback = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(DsBluetoothConnector.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(DsBluetoothConnector.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(DsBluetoothConnector.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(DsBluetoothConnector.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.addDiscoverableService(suotaService());
        shadow.allowCharacteristicNotification(suotaStatus);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new Link());
        shadow.notifyConnection(mac);
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
    }

    private BluetoothGattService suotaService() {
        BluetoothGattService suota = new BluetoothGattService(Statics.SPOTA_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        for (java.util.UUID uuid : new java.util.UUID[]{Statics.SPOTA_MEM_DEV_UUID, Statics.SPOTA_GPIO_MAP_UUID,
                Statics.SPOTA_PATCH_LEN_UUID, Statics.SPOTA_PATCH_DATA_UUID}) {
            suota.addCharacteristic(new BluetoothGattCharacteristic(uuid, write, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        BluetoothGattCharacteristic memInfo = new BluetoothGattCharacteristic(Statics.SPOTA_MEM_INFO_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        memInfo.setValue(0, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
        suota.addCharacteristic(memInfo);
        suotaStatus = new BluetoothGattCharacteristic(Statics.SPOTA_SERV_STATUS_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        suotaStatus.addDescriptor(new BluetoothGattDescriptor(Statics.SPOTA_DESCRIPTOR_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        suota.addCharacteristic(suotaStatus);
        return suota;
    }

    /** What the band does with a write to a SUOTA characteristic. */
    private void suota(java.util.UUID uuid, byte[] value) {
        if (Statics.SPOTA_MEM_DEV_UUID.equals(uuid)) {
            int command = value[3] & 0xff;
            if (command == (Statics.REBOOT_SIGNAL >>> 24)) {
                rebooted = true;
            } else if (command == (Statics.END_SIGNAL >>> 24)) {
                status(Statics.SPOTAR_CMP_OK);
            } else {
                image.reset();
                rebooted = false;
                status(Statics.SPOTAR_IMG_STARTED);
            }
        } else if (Statics.SPOTA_PATCH_LEN_UUID.equals(uuid)) {
            patchLength = (value[0] & 0xff) | (value[1] & 0xff) << 8;
            blockBytes = 0;
        } else if (Statics.SPOTA_PATCH_DATA_UUID.equals(uuid)) {
            image.write(value, 0, value.length);
            blockBytes += value.length;
            if (blockBytes >= patchLength) {
                blockBytes = 0;
                status(Statics.SPOTAR_CMP_OK);
            }
        }
    }

    private void status(int value) {
        byte[] packet = {(byte) value};
        suotaStatus.setValue(packet);
        appCallback.onCharacteristicChanged(gatt, suotaStatus, packet);
    }

    /** Sits between the GATT shadow and the app's callback: reads what the app writes. */
    private final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                ShadowBluetoothManager.reset();
            }
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            appCallback.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            appCallback.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] packet = characteristic.getValue();
            appCallback.onCharacteristicWrite(g, characteristic, status);
            if (DsBluetoothConnector.WRITE_UUID.equals(characteristic.getUuid())) {
                take(packet);
            } else if (Statics.SPOTA_SERVICE_UUID.equals(characteristic.getService().getUuid())) {
                suota(characteristic.getUuid(), packet);
            }
        }
    }

    private void take(byte[] packet) {
        line.write(packet, 0, packet.length);
        byte[] all = line.toByteArray();
        int start = 0;
        for (int i = 0; i + 1 < all.length; i++) {
            if (all[i] == '\r' && all[i + 1] == '\n') {
                String command = new String(all, start, i - start, StandardCharsets.UTF_8);
                start = i + 2;
                i++;
                if (!command.isEmpty()) {
                    answer(command);
                }
            }
        }
        line.reset();
        line.write(all, start, all.length - start);
    }

    private void answer(String command) {
        received.add(command);
        int eq = command.indexOf('=');
        String cmd = eq < 0 ? command : command.substring(0, eq);
        String args = eq < 0 ? "" : command.substring(eq + 1);
        switch (cmd) {
            case "AT+BOND":
                bonded = acceptBond;
                send("AT+BOND:" + (acceptBond ? 1 : 0));
                break;
            case "BT+VER":
                send("BT+VER:" + version);
                break;
            case "AT+BATT":
                send("AT+BATT:" + battery);
                break;
            case "AT+PACE":
                send("AT+PACE:" + todaySteps);
                break;
            case "AT+HEART":
                send("AT+HEART:" + heartRate);
                break;
            case "AT+DATA":
                List<String> data = new ArrayList<>(records);
                records.clear();
                send("AT+DATA:" + data.size());
                for (String record : data) {
                    send("AT+DATA:" + record);
                }
                break;
            case "AT+PUSH":
                pushed.add(args);
                send("AT+PUSH:OK");
                break;
            case "AT+CAMERA":
            case "AT+HRMONITOR":
                settings.put(cmd, args);
                send(cmd + ":" + args);
                break;
            default:
                settings.put(cmd, args);
                send(cmd + ":OK");
                break;
        }
    }

    private static String time(Date date) {
        return new SimpleDateFormat(TIME, Locale.US).format(date);
    }
}
