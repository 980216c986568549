package com.lorvimex.androidplugin.battery;

/**
 * Receives battery level changes from BatteryController.
 */
public interface IBattery {

    /**
     * Called on every battery broadcast.
     *
     * @param batteryLife level as a fraction from 0 to 1, e.g. 0.45
     */
    void BatteryLifeChange(float batteryLife);
}
