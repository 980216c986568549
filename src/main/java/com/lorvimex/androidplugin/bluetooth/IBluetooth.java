package com.lorvimex.androidplugin.bluetooth;

/**
 * Test callback handed to BluetoothController.testConnect.
 */
public interface IBluetooth {

    /**
     * Called by testConnect to check that the callback reaches its caller.
     *
     * @param message test text
     */
    void onConnect(String message);
}
