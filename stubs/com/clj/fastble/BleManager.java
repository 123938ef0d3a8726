/*
 * Stand-in for FastBle's BleManager (com.clj.fastble), which no registry here serves: the members
 * this project calls, scanning over android.bluetooth.le.BluetoothLeScanner. Connections are not
 * part of it; the connection settings are only kept.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;

public class BleManager {
    private static final BleManager INSTANCE = new BleManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application context;
    private boolean logEnabled;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime;
    private int operateTimeout;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    private ScanCallback scanCallback;
    private BleScanCallback bleScanCallback;
    private final List<BleDevice> foundDevices = new ArrayList<>();
    private final Runnable timeout = this::cancelScan;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only stores the application, replacing any earlier one; FastBle's init keeps just the first
     * application and also looks up the Bluetooth adapter, which this stub instead fetches from
     * BluetoothAdapter.getDefaultAdapter at each scan and cancel.
     */
    public void init(Application application) {
        context = application;
    }

    public BleManager enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    /**
     * Scans until the rule's time-out or cancelScan; each new device reaches onScanning, the end
     * reaches onScanFinished with every device found.
     */
    public void scan(final BleScanCallback callback) {
        cancelScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.onScanStarted(false);
            return;
        }
        foundDevices.clear();
        bleScanCallback = callback;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                handler.post(() -> onDeviceFound(callback, new BleDevice(result.getDevice())));
            }

            @Override
            public void onScanFailed(int errorCode) {
                log("scan failed: " + errorCode);
                handler.post(() -> cancelScan());
            }
        };
        scanner.startScan(scanCallback);
        callback.onScanStarted(true);
        handler.postDelayed(timeout, scanRuleConfig.getScanTimeOut());
    }

    private void onDeviceFound(BleScanCallback callback, BleDevice device) {
        if (callback != bleScanCallback) return;
        callback.onLeScan(device);
        for (BleDevice found : foundDevices) {
            if (found.getKey().equals(device.getKey())) return;
        }
        foundDevices.add(device);
        callback.onScanning(device);
    }

    /**
     * Stops a running scan and reports its end; does nothing when none runs.
     */
    public void cancelScan() {
        handler.removeCallbacks(timeout);
        if (scanCallback == null) return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) scanner.stopScan(scanCallback);
        scanCallback = null;
        BleScanCallback callback = bleScanCallback;
        bleScanCallback = null;
        callback.onScanFinished(new ArrayList<>(foundDevices));
    }

    private void log(String message) {
        if (logEnabled) Log.d("BleManager", message);
    }
}
