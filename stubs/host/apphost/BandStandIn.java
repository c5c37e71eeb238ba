/*
 * Device stand-in (not a test): the smart band, played through Robolectric's Bluetooth shadows.
 * It advertises itself to the LE scans the app starts (name B521A, mode 0 = normal, its address in
 * the manufacturer data, as BleTools reads the record), accepts the GATT connection the app opens
 * (the Nordic UART service: write 6e400002, notify 6e400003 with its CCC descriptor), and answers
 * the text commands the app writes ("CMD" / "CMD=a,b" lines, answered "CMD:v") with the data it
 * keeps: steps, sleep chips, heart-rate reading, battery, version, bond, settings, pushed notifications.
 * It also registers BluetoothLoaderService for binding, since Robolectric does not create bound
 * services, and lists itself as a connected GATT device while connected (BandUtil.isConnected).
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
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ixdevia.corn.blelab.DsBluetoothConnector;
import com.solvonor.xinkaishi.smartband.BTControlInterface;
import com.solvonor.xinkaishi.smartband.service.BluetoothLoaderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.util.ReflectionHelpers;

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
    public String version = "V1.0.3";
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

    /**
     * Puts the band next to the phone: Bluetooth LE on, the band service bindable, the app's band
     * singletons of an earlier run dropped.
     */
    public static BandStandIn install(String mac) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowBluetoothManager.reset();
        ReflectionHelpers.setStaticField(BTControlInterface.class, "instance", null);
        ReflectionHelpers.setStaticField(DsBluetoothConnector.class, "instance", null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLoaderService.class),
                Robolectric.buildService(BluetoothLoaderService.class).create().get().onBind(null));
        return new BandStandIn(app, mac);
    }

    // ------------------------------------------------------------------ data the band keeps

    public void addSteps(Date start, int seconds, int steps) {
        records.add("S," + time(start) + "," + seconds + "," + steps);
        todaySteps += steps;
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
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new Link());
        shadow.notifyConnection(mac);
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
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
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            appCallback.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] packet = characteristic.getValue();
            appCallback.onCharacteristicWrite(g, characteristic, status);
            if (DsBluetoothConnector.WRITE_UUID.equals(characteristic.getUuid())) {
                take(packet);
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
