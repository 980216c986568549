package com.lorvimex.androidplugin.bluetooth;

/**
 * Receives data and log events from BluetoothController.
 */
public interface IDataCallback {

    /**
     * Called when a message has been written to the connected device.
     *
     * @param message the text sent
     */
    void SentData(String message);

    /**
     * Called when a message has been read from the connected device.
     *
     * @param message the text received
     */
    void RecievedData(String message);

    /**
     * Called with status messages of the controller.
     *
     * @param message log text
     */
    void LogMessage(String message);
}
