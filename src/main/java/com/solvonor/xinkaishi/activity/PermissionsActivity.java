/*
 * Screen with one button per permission group (location, camera, microphone, storage write and
 * Bluetooth) that asks the user to grant that group at runtime. onCreate wires each button to
 * ActivityCompat.requestPermissions with its own request code, then greys out the buttons whose
 * permissions are already held. onRequestPermissionsResult matches the code back to its group,
 * re-checks the live grant state and, if the group is granted, greys out that button through the
 * matching set...Enabled method. The request codes 200 to 204 tie each button to its case in that
 * switch, so they must stay paired.
 */
package com.solvonor.xinkaishi.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.KaishiActivity;

public class PermissionsActivity extends KaishiActivity {

    private TextView txtTitle;
    private TextView headerRightText;
    private ImageView headerBackButton;
    private TextView requestLocation;
    private TextView requestCamera;
    private TextView requestMicrophone;
    private TextView requestWriteStorage;
    private TextView requestBluetooth;

    public static PermissionsActivity newInstance() {
        return new PermissionsActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        findViews();
        txtTitle.setText("Permissions");
        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Hides the right-hand header text but keeps its space, since INVISIBLE is used rather
        // than GONE.
        headerRightText.setVisibility(View.INVISIBLE);
        requestLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Location asks for fine and coarse together under code 201, and the result case
                // requires both.
                ActivityCompat.requestPermissions(PermissionsActivity.this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                }, 201);
            }
        });
        requestCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera uses 202; microphone below uses 204 and storage 203, so the codes do not
                // follow button order, only the switch cases.
                ActivityCompat.requestPermissions(PermissionsActivity.this, new String[]{
                        Manifest.permission.CAMERA
                }, 202);
            }
        });
        requestMicrophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(PermissionsActivity.this, new String[]{
                        Manifest.permission.RECORD_AUDIO
                }, 204);
            }
        });
        requestWriteStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(PermissionsActivity.this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 203);
            }
        });
        requestBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bluetooth sends both permissions under code 200.
                ActivityCompat.requestPermissions(PermissionsActivity.this, new String[]{
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN
                }, 200);
            }
        });
        // Reflects grants already held when the screen opens; location and Bluetooth count as
        // granted only if both of their permissions are.
        if (ActivityCompat.checkSelfPermission(PermissionsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(PermissionsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            setLocationEnabled();
        }
        if (ActivityCompat.checkSelfPermission(PermissionsActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            setCameraEnabled();
        }
        if (ActivityCompat.checkSelfPermission(PermissionsActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            setMicrophoneEnabled();
        }
        if (ActivityCompat.checkSelfPermission(PermissionsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            setWriteStorageEnabled();
        }
        if (ActivityCompat.checkSelfPermission(PermissionsActivity.this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(PermissionsActivity.this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED) {
            setBluetoothEnabled();
        }
    }

    private void findViews() {
        headerBackButton = (ImageView) findViewById(R.id.header_left_image);
        txtTitle = (TextView) findViewById(R.id.main_title);
        headerRightText = (TextView) findViewById(R.id.header_right_text);
        requestLocation = (TextView) findViewById(R.id.permissions_location_request_button);
        requestCamera = (TextView) findViewById(R.id.permissions_camera_request_button);
        requestMicrophone = (TextView) findViewById(R.id.permissions_microphone_request_button);
        requestWriteStorage = (TextView) findViewById(R.id.permissions_write_storage_request_button);
        requestBluetooth = (TextView) findViewById(R.id.permissions_bluetooth_request_button);
    }

    /**
     * Marks a group as done: disabling the button stops further requests, and the text and grey
     * background show the state. The other four set...Enabled methods do the same for their own
     * button.
     */
    public void setLocationEnabled() {
        requestLocation.setEnabled(false);
        requestLocation.setText("Enabled");
        requestLocation.setBackgroundResource(R.drawable.button_bg_grey);
    }

    public void setCameraEnabled() {
        requestCamera.setEnabled(false);
        requestCamera.setText("Enabled");
        requestCamera.setBackgroundResource(R.drawable.button_bg_grey);
    }

    public void setMicrophoneEnabled() {
        requestMicrophone.setEnabled(false);
        requestMicrophone.setText("Enabled");
        requestMicrophone.setBackgroundResource(R.drawable.button_bg_grey);
    }

    public void setWriteStorageEnabled() {
        requestWriteStorage.setEnabled(false);
        requestWriteStorage.setText("Enabled");
        requestWriteStorage.setBackgroundResource(R.drawable.button_bg_grey);
    }

    public void setBluetoothEnabled() {
        requestBluetooth.setEnabled(false);
        requestBluetooth.setText("Enabled");
        requestBluetooth.setBackgroundResource(R.drawable.button_bg_grey);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the code sent by each button. Each case ignores an empty grantResults, which
        // means the request was interrupted, and reads the live state through checkSelfPermission
        // instead of the entries in grantResults. If the group is not granted, the button stays
        // active so the user can ask again; codes outside 200 to 204 do nothing.
        switch (requestCode) {
            case 200:
                // Bluetooth needs both BLUETOOTH and BLUETOOTH_ADMIN, e.g. one granted and one
                // denied leaves the button enabled.
                if (grantResults.length > 0 &&
                        ActivityCompat.checkSelfPermission(PermissionsActivity.this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(PermissionsActivity.this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED) {
                    setBluetoothEnabled();
                }
                break;
            case 201:
                // Location checks coarse and fine in the reverse order from onCreate; both must be
                // granted either way.
                if (grantResults.length > 0 &&
                        ActivityCompat.checkSelfPermission(PermissionsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(PermissionsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    setLocationEnabled();
                }
                break;
            case 202:
                if (grantResults.length > 0 &&
                        ActivityCompat.checkSelfPermission(PermissionsActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    setCameraEnabled();
                }
                break;
            case 203:
                if (grantResults.length > 0 && ActivityCompat.checkSelfPermission(PermissionsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    setWriteStorageEnabled();
                }
                break;
            case 204:
                if (grantResults.length > 0 && ActivityCompat.checkSelfPermission(PermissionsActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    setMicrophoneEnabled();
                }
                break;
        }
    }
}
