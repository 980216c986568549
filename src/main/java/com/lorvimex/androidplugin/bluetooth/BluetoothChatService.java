package com.lorvimex.androidplugin.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Sets up and manages Bluetooth connections with other devices. It has a thread that listens for
 * incoming connections, a thread that connects to a device, and a thread that carries the data
 * once connected. Every state change and event is sent to the Handler of BluetoothController.
 */
public class BluetoothChatService {

    private static final String TAG = "BluetoothChatService";

    // Name for the SDP record when creating server socket
    private static final String NAME_SECURE = "BluetoothChatSecure";
    private static final String NAME_INSECURE = "BluetoothChatInsecure";

    // Unique UUID for this application
    private static final UUID MY_UUID_SECURE = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
    /**
     * A peer connects to the service record with the same UUID, so both ends must use these
     * values; secure and insecure listeners have separate records.
     */
    private static final UUID MY_UUID_INSECURE = UUID.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66");

    // Message types sent to the Handler (msg.what), as BluetoothController reads them
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_CONNECTION_FAILED = 6;
    public static final int MESSAGE_CONNECTION_LOST = 7;

    // Bundle keys of the MESSAGE_DEVICE_NAME message
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_MAC_ADDRESS = "device_mac_address";

    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_LISTEN = 1;     // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private AcceptThread mSecureAcceptThread;
    private AcceptThread mInsecureAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * Guarded by this; every read and write happens with the lock held.
     */
    private int mState;

    /**
     * @param context The UI Activity Context
     * @param handler A Handler to send messages back to the UI Activity
     */
    public BluetoothChatService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
        mHandler = handler;
    }

    /**
     * Sets the current state and reports it to the Handler (what 1, arg1 the state).
     */
    private synchronized void setState(int state) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Returns the current connection state: 0 none, 1 listen, 2 connecting, 3 connected.
     */
    public synchronized int getState() {
        return mState;
    }

    /**
     * Starts listening for incoming connections (secure and insecure), dropping any connection
     * or connection attempt.
     */
    public synchronized void start() {
        Log.d(TAG, "start");
        // Accept threads already running are kept, so a repeated start makes no new server
        // sockets; the fields are only null after connected or stop.
        cancelConnectThreads();
        setState(STATE_LISTEN);
        if (mSecureAcceptThread == null) {
            mSecureAcceptThread = new AcceptThread(true);
            mSecureAcceptThread.start();
        }
        if (mInsecureAcceptThread == null) {
            mInsecureAcceptThread = new AcceptThread(false);
            mInsecureAcceptThread.start();
        }
    }

    /**
     * Starts a ConnectThread to connect to a remote device.
     *
     * @param device The BluetoothDevice to connect
     * @param secure Socket Security type - Secure (true) , Insecure (false)
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        Log.d(TAG, "connect to: " + device);
        // Listening goes on during the attempt, so an incoming connection can still win;
        // AcceptThread accepts in STATE_CONNECTING too.
        cancelConnectThreads();
        setState(STATE_CONNECTING);
        mConnectThread = new ConnectThread(device, secure);
        mConnectThread.start();
    }

    /**
     * Starts the ConnectedThread to manage a Bluetooth connection, and reports the device.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        Log.d(TAG, "connected");
        // When called from ConnectThread, mConnectThread is already null here, so the socket being
        // handed over is not closed.
        cancelConnectThreads();
        // Only one connection at a time, so stop listening
        cancelAcceptThreads();

        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_NAME, device.getName());
        bundle.putString(DEVICE_MAC_ADDRESS, device.getAddress());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        // Sent after the device name, so the Handler gets the name before STATE_CONNECTED.
        setState(STATE_CONNECTED);
    }

    /**
     * Stops all threads.
     */
    public synchronized void stop() {
        Log.d(TAG, "stop");
        cancelConnectThreads();
        cancelAcceptThreads();
        setState(STATE_NONE);
    }

    /**
     * Drops the current connection or connection attempt and listens again; does nothing when
     * there is none.
     */
    public synchronized void disConnect() {
        if (mState == STATE_CONNECTING || mState == STATE_CONNECTED) {
            start();
        }
    }

    /**
     * Writes to the ConnectedThread in an unsynchronized manner; does nothing when not connected.
     *
     * @param out The bytes to write
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        // Written outside the lock so a slow write does not block state changes; if the connection
        // is cancelled meanwhile, the write fails on a closed socket and is logged.
        r.write(out);
    }

    /**
     * Callers hold the lock.
     */
    private void cancelConnectThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private void cancelAcceptThreads() {
        if (mSecureAcceptThread != null) {
            mSecureAcceptThread.cancel();
            mSecureAcceptThread = null;
        }
        if (mInsecureAcceptThread != null) {
            mInsecureAcceptThread.cancel();
            mInsecureAcceptThread = null;
        }
    }

    /**
     * Reports a failed connection attempt (what 6) and listens again.
     */
    private void connectionFailed() {
        // Called with the lock held from ConnectThread; sent before start, so the Handler sees the
        // failure before the STATE_LISTEN change.
        mHandler.obtainMessage(MESSAGE_CONNECTION_FAILED).sendToTarget();
        start();
    }

    /**
     * Reports a lost connection (what 7) and listens again.
     */
    private void connectionLost() {
        // Called with the lock held from ConnectedThread; sent before start, so the loss arrives
        // before the STATE_LISTEN change.
        mHandler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
        start();
    }

    /**
     * Listens for incoming connections until one is accepted or it is cancelled.
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mmServerSocket;

        AcceptThread(boolean secure) {
            BluetoothServerSocket tmp = null;
            try {
                if (secure) {
                    tmp = mAdapter.listenUsingRfcommWithServiceRecord(NAME_SECURE, MY_UUID_SECURE);
                } else {
                    tmp = mAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME_INSECURE, MY_UUID_INSECURE);
                }
            } catch (IOException e) {
                Log.e(TAG, "listen() failed", e);
            }
            // A null socket makes run return at once; start keeps the thread in its field and
            // makes no new one until the accept threads are cancelled.
            mmServerSocket = tmp;
        }

        public void run() {
            BluetoothSocket socket;
            while (mmServerSocket != null) {
                try {
                    // Blocks; cancel closes the server socket, which makes accept throw and ends
                    // the loop.
                    socket = mmServerSocket.accept();
                } catch (IOException e) {
                    Log.d(TAG, "accept() ended", e);
                    break;
                }
                synchronized (BluetoothChatService.this) {
                    // STATE_CONNECTING is included so an incoming connection replaces an outgoing
                    // attempt, since connected cancels the ConnectThread.
                    if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
                        connected(socket, socket.getRemoteDevice());
                        // connected has already closed this thread's server socket through
                        // cancelAcceptThreads.
                        return;
                    }
                }
                // Not ready or already connected: drop the new socket
                try {
                    socket.close();
                } catch (IOException e) {
                    Log.e(TAG, "Could not close unwanted socket", e);
                }
            }
        }

        void cancel() {
            try {
                if (mmServerSocket != null) mmServerSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of server failed", e);
            }
        }
    }

    /**
     * Makes an outgoing connection with a device; it either succeeds or fails.
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;

        ConnectThread(BluetoothDevice device, boolean secure) {
            mmDevice = device;
            BluetoothSocket tmp = null;
            try {
                if (secure) {
                    tmp = device.createRfcommSocketToServiceRecord(MY_UUID_SECURE);
                } else {
                    tmp = device.createInsecureRfcommSocketToServiceRecord(MY_UUID_INSECURE);
                }
            } catch (IOException e) {
                Log.e(TAG, "create() failed", e);
            }
            mmSocket = tmp;
        }

        public void run() {
            // Always cancel discovery because it will slow down a connection
            mAdapter.cancelDiscovery();
            try {
                if (mmSocket == null) throw new IOException("no socket");
                // Blocks until it succeeds or throws
                mmSocket.connect();
            } catch (IOException e) {
                cancel();
                synchronized (BluetoothChatService.this) {
                    // A thread cancelled by connect, start or stop has been replaced or cleared,
                    // so it reports no failure and does not restart listening.
                    if (mConnectThread == this) {
                        mConnectThread = null;
                        connectionFailed();
                    }
                }
                return;
            }
            synchronized (BluetoothChatService.this) {
                // Cancelled meanwhile by connect/start/stop: drop the socket
                if (mConnectThread != this) {
                    cancel();
                    return;
                }
                // Cleared before connected, so cancelConnectThreads does not close mmSocket.
                mConnectThread = null;
                connected(mmSocket, mmDevice);
            }
        }

        void cancel() {
            try {
                if (mmSocket != null) mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    /**
     * Runs during a connection with a remote device and handles all incoming and outgoing data.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        /**
         * Set by cancel before closing, so the read error that the close causes is not reported as
         * a lost connection.
         */
        private volatile boolean mmCanceled = false;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "temp sockets not created", e);
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            // A peer's write longer than 1024 bytes, or one read in pieces, arrives as several
            // MESSAGE_READ messages.
            byte[] buffer = new byte[1024];
            int bytes;
            // Keep listening to the InputStream while connected
            while (true) {
                try {
                    bytes = mmInStream.read(buffer);
                    // read returns -1 at end of stream; copyOf with -1 would throw
                    // NegativeArraySizeException.
                    if (bytes < 0) throw new IOException("end of stream");
                    // Send a copy, since the buffer is reused for the next read
                    mHandler.obtainMessage(MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes))
                            .sendToTarget();
                } catch (IOException e) {
                    Log.d(TAG, "disconnected", e);
                    synchronized (BluetoothChatService.this) {
                        if (!mmCanceled) {
                            mConnectedThread = null;
                            connectionLost();
                        }
                    }
                    break;
                }
            }
        }

        /**
         * Writes to the connected OutStream and reports the bytes (what 3).
         */
        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                // The caller's array is passed on as is, not copied, so it must not change after
                // write.
                mHandler.obtainMessage(MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
        }

        void cancel() {
            mmCanceled = true;
            try {
                // Closing the socket makes the blocked read in run throw, which ends the thread.
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }
}
