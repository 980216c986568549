package com.lorvimex.androidplugin.bluetooth;

/**
 * Receives connection events from BluetoothController.
 */
public interface IConnectionCallback {

    /**
     * Called when a connection to a device has been made.
     *
     * @param message event name
     */
    void Connected(String message);

    /**
     * Called when a connection to a device is being made.
     *
     * @param message event name
     */
    void Connecting(String message);

    /**
     * Called when the service is listening or idle.
     *
     * @param message event name
     */
    void NotConnected(String message);

    /**
     * Called with the device that was connected.
     *
     * @param message the device as "name_address"
     */
    void ConnectToDevice(String message);

    /**
     * Called when a connection attempt failed.
     *
     * @param message event name
     */
    void ConnectionFailed(String message);

    /**
     * Called when an open connection was lost.
     *
     * @param message event name
     */
    void ConnectionLost(String message);
}
