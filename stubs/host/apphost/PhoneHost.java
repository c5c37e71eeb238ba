/*
 * Part of the host program (not a test): the phone the app starts on. Robolectric creates this
 * Application in place of the manifest's KaishiApp (src/test/resources/robolectric.properties,
 * application=), for the start command and every test alike. Before KaishiApp.onCreate runs it
 * presents a phone with Bluetooth LE, its Bluetooth switched on, and drops the band singletons
 * that an earlier start in this JVM left behind (a new app process has none); KaishiApp does the
 * rest. The app's own services are bound as Android binds them (the pom sets
 * robolectric.bindRealServices): the service the intent names is created and its onBind binder
 * handed to the caller. Its media players read each source the app sets (MediaLengths).
 */
package apphost;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.ixdevia.corn.blelab.DsBluetoothConnector;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.smartband.BTControlInterface;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public class PhoneHost extends KaishiApp {

    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReflectionHelpers.setStaticField(BTControlInterface.class, "instance", null);
        ReflectionHelpers.setStaticField(DsBluetoothConnector.class, "instance", null);
        ShadowMediaPlayer.setMediaInfoProvider(MediaLengths::info);
        super.onCreate();
    }
}
