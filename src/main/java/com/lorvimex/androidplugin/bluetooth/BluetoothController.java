package com.lorvimex.androidplugin.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This fragment controls Bluetooth to communicate with other devices.
 */
public class BluetoothController extends Fragment {

    private static final String TAG = "BluetoothChatFragment";

    // Intent request codes
    private static final int REQUEST_ENABLE_BT = 3;
    private static final int REQUEST_DISCOVERABLE_ENABLE_BT = 4;

    /**
     * String buffer for outgoing messages
     */
    private StringBuffer mOutStringBuffer;
    private String mConnectedDeviceName = null;
    private String mConnectedDeviceAddress = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothChatService mChatService = null;
    private IConnectionCallback iconnectionCallback = null;
    private IDataCallback iDataCallback = null;

    public void setDataCallbackListener(IDataCallback idataCallback) {
        iDataCallback = idataCallback;
    }

    public void setConnectionCallbackListener(IConnectionCallback iconnectionCallback) {
        this.iconnectionCallback = iconnectionCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth. The other adapter getters retry the
        // lookup lazily.
        if (mBluetoothAdapter == null) {
            return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the chat service so its threads do not outlive the fragment.
        if (mChatService != null) {
            mChatService.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mChatService != null) {
            // Only if the state is none, do we know that we haven't started already
            if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
                mChatService.start();
            }
        }
    }

    private void setStatus(String stat) {
    }

    // The Handler that gets information back from the BluetoothChatService
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Activity activity = getActivity();
            switch (msg.what) {
                case BluetoothChatService.MESSAGE_STATE_CHANGE:

                    // arg1 carries the chat service state. Listening and idle both report as not
                    // connected.
                    switch (msg.arg1) {
                        case BluetoothChatService.STATE_CONNECTED:
                            if (iconnectionCallback != null) {
                                iconnectionCallback.Connected("connected");
                            }
                            setStatus("Connected");
                            break;
                        case BluetoothChatService.STATE_CONNECTING:
                            if (iconnectionCallback != null) {
                                iconnectionCallback.Connecting("connecting");
                            }
                            setStatus("Connecting..");
                            break;
                        case BluetoothChatService.STATE_LISTEN:
                        case BluetoothChatService.STATE_NONE:
                            if (iconnectionCallback != null) {
                                iconnectionCallback.NotConnected("not connected");
                            }
                            setStatus("Not Connected");
                            break;
                    }
                    break;
                case BluetoothChatService.MESSAGE_WRITE:
                    byte[] writeBuf = (byte[]) msg.obj;
                    // construct a string from the buffer
                    String writeMessage = new String(writeBuf);
                    if (iDataCallback != null) {
                        iDataCallback.SentData(writeMessage);
                    }
                    break;
                case BluetoothChatService.MESSAGE_READ:
                    byte[] readBuf = (byte[]) msg.obj;
                    // construct a string from the valid bytes in the buffer
                    String readMessage = new String(readBuf, 0, msg.arg1);
                    if (iDataCallback != null) {
                        iDataCallback.RecievedData(readMessage);
                    }
                    break;
                case BluetoothChatService.MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(BluetoothChatService.DEVICE_NAME);
                    mConnectedDeviceAddress = msg.getData().getString(BluetoothChatService.DEVICE_MAC_ADDRESS);
                    if (iconnectionCallback != null) {

                        // The device is reported as "name_address", the same format that
                        // getPairedDevices uses for each entry.
                        iconnectionCallback.ConnectToDevice(mConnectedDeviceName + "_" + mConnectedDeviceAddress);
                    }
                    break;
                case BluetoothChatService.MESSAGE_CONNECTION_FAILED:

                    // Failure and loss are reported only while the fragment is attached to an
                    // activity.
                    if (null != activity) {
                        if (iconnectionCallback != null) {

                            iconnectionCallback.ConnectionFailed("connection failed");
                        }
                    }
                    break;
                case BluetoothChatService.MESSAGE_CONNECTION_LOST:
                    if (null != activity) {
                        if (iconnectionCallback != null) {

                            iconnectionCallback.ConnectionLost("connection lost");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Sends a message.
     *
     * @param message A string of text to send.
     */
    public void sendMessage(String message) {
        // Check that we're actually connected before trying anything
        if (mChatService == null || mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            if (iDataCallback != null) {
                iDataCallback.LogMessage("You are not connected to a device");
            }
            return;
        }

        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the BluetoothChatService to write
            byte[] send = message.getBytes();
            mChatService.write(send);

            // Reset out string buffer to zero
            mOutStringBuffer.setLength(0);
        }
    }

    public boolean checkIfEnable() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return mBluetoothAdapter.isEnabled();
    }

    public String getDeviceName() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return mBluetoothAdapter.getName();
    }

    public String getDeviceAddress() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return mBluetoothAdapter.getAddress();
    }

    public void notifyUserToEnableBlueTooth() {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    } //this method notifies the user to enable bluetooth; the answer arrives in onActivityResult

    public void initServer() {
        Log.d(TAG, "initServer()");
        // Runs only once, so repeated enable results do not replace a running service or its
        // handler.
        if (mChatService == null) {
            mChatService = new BluetoothChatService(getActivity(), mHandler);
            // Initialize the buffer for outgoing messages
            mOutStringBuffer = new StringBuffer("");
        }
    }

    /**
     * Asks the user for 300 seconds of discoverability. The answer arrives in onActivityResult
     * under REQUEST_DISCOVERABLE_ENABLE_BT.
     */
    public void ensureDiscoverable() {  //this will enable the visibility to the device's surrounding
        if (mBluetoothAdapter.getScanMode() !=
                BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivityForResult(discoverableIntent, REQUEST_DISCOVERABLE_ENABLE_BT);
        }
    }

    /**
     * Returns an empty string when nothing is paired. Otherwise it returns entries like
     * "Phone_00:11:22:33:44:55,Pad_66:77:88:99:AA:BB" with no trailing comma.
     */
    public String getPairedDevices() {

        //Query list of devices paired or  bonded (another term to describe paired devices) with local adapters
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();//returns set of devices
        List<BluetoothDevice> listOfPairedDevice = new ArrayList<BluetoothDevice>();
        String listOfPairedDevices = "";
        if (pairedDevices.size() > 0) {
            //the device has  paired devices -  fill listOfPairedDevice
            //copy pairedDevices into the array
            for (BluetoothDevice device : pairedDevices) {
                listOfPairedDevice.add(device);
                // The first entry has no leading comma; every later entry is prefixed with one.
                if (listOfPairedDevices.equalsIgnoreCase(""))
                    listOfPairedDevices += device.getName() + "_" + device.getAddress();
                else
                    listOfPairedDevices += "," + device.getName() + "_" + device.getAddress();

            }

        }
        Log.d(TAG, "listOfPairedDevices: " + listOfPairedDevices);
        return listOfPairedDevices;
    }   //Returns the paired devices of this device as comma separated "name_address" entries

    /**
     * macAddress must be a valid hardware address string, and initServer must have run first.
     */
    public void connectDevice(String macAddress, boolean isSecure) {

        // Get the BluetoothDevice object
        // Attempt to connect to the device
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(macAddress);
        mChatService.connect(device, isSecure);

    }  //Connects To Device

    public void disConnect() {
        if (mChatService != null) {
            mChatService.disConnect();
        }
    }

    public void stopServer() {
        if (mChatService != null) {
            mChatService.stop();
        }
    }

    public void resumeServer() {

        if (mChatService != null) {
            // Only if the state is none, do we know that we haven't started already
            if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
                // Start the Bluetooth chat services
                mChatService.start();
            }
        }
    }

    public void testConnect(IBluetooth ibluetooth) {
        ibluetooth.onConnect("aguy agoy");

    }

    /**
     * Handles results for both enable and discoverable requests; other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_DISCOVERABLE_ENABLE_BT:
                if (iDataCallback != null) {
                    iDataCallback.LogMessage("Bluetooth discoverable result code " + resultCode);

                }
                // The discoverable request reports the granted duration as its result code. This
                // matches the 300 seconds asked for in ensureDiscoverable, so only that value
                // starts the server.
                if (resultCode == 300) {
                    initServer();
                    if (iDataCallback != null) {
                        iDataCallback.LogMessage("Bluetooth discoverable was enabled.");

                    }
                } else {
                    if (iDataCallback != null) {
                        iDataCallback.LogMessage("Bluetooth discoverable was not enabled.");

                    }
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so set up a session
                    initServer();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "BT not enabled");
                    if (iDataCallback != null) {
                        iDataCallback.LogMessage("Bluetooth was not enabled.");
                    }
                }
        }
    }
}
