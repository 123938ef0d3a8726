/*
 * Requests fine location permission, configures the BLE library and, when the Bluetooth adapter is
 * on, starts a scan. Scan results are posted on RxBus, not returned. openBluetoothAndConnect
 * handles the permission, setup and adapter check on the UI thread. startScan posts one event per
 * device found and one when the scan ends, and cancelBlueToothService stops the scan. addDevice
 * keeps a caller's device list free of repeated keys, and isOpenBluetooth reports the adapter
 * state as 1 or 0. No connection is opened here; the code stops at scanning.
 */
package com.dorrilia.university.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.widget.Toast;

import com.ba.baselibrary.utils.rxbus.RxBus;
import com.ba.baselibrary.utils.rxbus.RxEvent;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.dorrilia.university.config.RxEventFlags;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 蓝牙通用类
 */
public class H5BlueTooth {

    /**
     * Action：申请定位权限，蓝牙已开启时开始扫描蓝牙设备
     */
    public static void openBluetoothAndConnect(Activity activity) {
        // The permission request and toasts run on the activity's UI thread, so callers may call
        // this from any thread.
        activity.runOnUiThread((new Runnable() {
            @Override
            public void run() {
                RxPermissions rxPermission = RxPermissions.getInstance(activity);
                rxPermission.request(Manifest.permission.ACCESS_FINE_LOCATION)

                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {

                            }

                            @Override
                            public void onNext(Boolean granted) {
                                // Setup and scanning happen only after permission is granted. A
                                // denial shows a toast and initializes nothing.
                                if (granted) {
                                    // Uses the Application context, so the manager does not hold
                                    // the activity. Setup repeats on every call.
                                    BleManager.getInstance().init(activity.getApplication());
                                    // Allows one reconnect after 1000 ms and sets 1000 ms connect
                                    // and operation timeouts. These apply to connections made
                                    // through BleManager, not to the scan started here.
                                    BleManager
                                            .getInstance()
                                            .enableLog(true)
                                            .setReConnectCount(1, 1000)
                                            .setConnectOverTime(1000)
                                            .setOperateTimeout(1000);
                                    // An empty rule config sets no name, address or UUID filter,
                                    // so every advertising device is reported.
                                    BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                                            .build();
                                    BleManager.getInstance().initScanRule(scanRuleConfig);
                                    //判断蓝牙是否开启
                                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                    // A null adapter means the device has no Bluetooth, and it is
                                    // treated the same as Bluetooth being off.
                                    boolean enabled = adapter != null && adapter.isEnabled();
                                    // When Bluetooth is off, the user is only asked to turn it on;
                                    // nothing tries to enable it or scan.
                                    if (!enabled) {
                                        Toast.makeText(activity, "请先打开蓝牙", Toast.LENGTH_LONG).show();
                                    } else {
                                        startScan();
                                    }
                                } else {
                                    Toast.makeText(activity, "请您允许相关权限，否则无法连接设备", Toast.LENGTH_SHORT).show();
                                }

                            }

                            // Permission errors are ignored, so nothing is shown to the user.
                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }));
    }

    /**
     * 开始扫描
     */
    public static void startScan() {
        // Relies on BleManager already having been initialized and given a scan rule, as
        // openBluetoothAndConnect does before calling this.
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {

            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);

            }

            @Override
            public void onScanning(BleDevice result) {
                // Posts SCAN_BT_DEVICE_SUCCESS with the found device as payload, once per device
                // found.
                RxBus.getDefault().post(new RxEvent(RxEventFlags.SCAN_BT_DEVICE_SUCCESS, "", result));

            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // Posts only a finish flag; the final result list is not forwarded.
                RxBus.getDefault().post(new RxEvent(RxEventFlags.SCAN_BT_DEVICE_FINISH));

            }
        });

    }

    public static void cancelBlueToothService() {
        if (BleManager.getInstance() != null) {
            BleManager.getInstance().cancelScan();
        }

    }

    /**
     * 添加设备集合
     */
    public static void addDevice(BleDevice device, List<BleDevice> bluetoothDevices) {

        // Removing before adding moves a known device to the end with its newest object. For
        // example, [A, B] plus a fresh A becomes [B, A].
        removeDevice(device, bluetoothDevices);
        bluetoothDevices.add(device);
    }

    /**
     * 移除已经存在的设备
     */
    private static void removeDevice(BleDevice device, List<BleDevice> bluetoothDevices) {
        for (int i = 0; i < bluetoothDevices.size(); i++) {
            BleDevice dev = bluetoothDevices.get(i);
            // Devices match by getKey, so the device passed in must not be null.
            if (device.getKey().equals(dev.getKey())) {
                bluetoothDevices.remove(i);
            }
        }
    }

    /**
     * Returns 0 when Bluetooth is off or missing and 1 when it is on.
     */
    public static int isOpenBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean enabled = adapter != null && adapter.isEnabled();
        if (!enabled) {
            return 0;
        } else {
            return 1;
        }
    }
}
