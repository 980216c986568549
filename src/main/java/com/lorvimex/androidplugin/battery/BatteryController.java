/*
 * Tracks battery charge as a fraction by registering itself for battery-change broadcasts as soon
 * as it is constructed. Each broadcast recomputes the stored value, which getBatteryLife returns
 * and which is pushed to the listener when one is set.
 */
package com.lorvimex.androidplugin.battery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.Toast;

public class BatteryController extends BroadcastReceiver {
    private boolean     isDebug = false;
    private float       batteryLife;
    private IBattery    ibattery = null;
    private Activity    activity;

    public BatteryController(Activity activity)
    {
        this.activity = activity;
        this.activity.registerReceiver(
                this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        );
    }

    public void setBatteryLifeChangeListener(IBattery ibattery)
    {
        this.ibattery = ibattery;
    }

    public void SetDebug(boolean isDebug)
    {
        this.isDebug = isDebug;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

        // The cast comes before the division so the fraction is kept: level 45 and scale 100 give
        // 0.45, not the 0 of integer division; if both extras are missing they default to 0, and
        // the float division gives NaN.
        batteryLife = (float) level / scale;

        // The value is stored before this check, so getBatteryLife stays current even with no
        // listener.
        if (ibattery != null)
        {
            if (isDebug)
            {
                Toast.makeText(activity, "onBatteryLifeChange percent: " + batteryLife, Toast.LENGTH_SHORT).show();
            }
            ibattery.BatteryLifeChange(batteryLife);
        }
    }

    /**
     * Returns the last value computed in onReceive, or 0 before any broadcast has arrived.
     */
    public float getBatteryLife()
    {
        return batteryLife;
    }
}
