/*
 * Robolectric tests attach BluetoothController as a fragment to an activity with the shadow
 * adapter enabled, call its methods as Unity would, and check the callbacks it raises. Both
 * callback interfaces are dynamic proxies that append "methodName firstArgument" to log, so
 * expectations read like "Connected connected". Connection work runs on background threads, so
 * await polls log while pumping the main looper. answer plays the user's reply to system dialogs
 * the controller starts for a result.
 */
package com.lorvimex.androidplugin.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothControllerTest {
    /**
     * Address of the remote device; the controller connects to it, and socket() builds sockets for
     * the same address to reach that connection's streams and state.
     */
    private static final String MAC = "66:77:88:99:AA:BB";
    /**
     * Written by the proxy callbacks and consumed by await, which removes each entry it matches.
     */
    private final List<String> log = new ArrayList<>();
    private ActivityController<Activity> ac;
    private BluetoothController bt;
    private BluetoothAdapter adapter;

    @Before
    public void attach() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ac = Robolectric.buildActivity(Activity.class).setup();
        bt = new BluetoothController();
        // The transaction commit is asynchronous; idle runs it, so the fragment is attached before
        // the listeners are set.
        ac.get().getFragmentManager().beginTransaction().add(bt, "bt").commit();
        idle();
        // Each proxy returns null for every call, which suits the void callback methods; only the
        // first argument is logged.
        bt.setConnectionCallbackListener((IConnectionCallback) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IConnectionCallback.class},
                (p, m, a) -> log.add(m.getName() + " " + a[0])));
        bt.setDataCallbackListener((IDataCallback) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IDataCallback.class},
                (p, m, a) -> log.add(m.getName() + " " + a[0])));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 5 s for background threads to post the expected callback. */
    private void await(String entry) throws InterruptedException {
        // Each pass sleeps and then idles the main looper, so callbacks that threads post there
        // are delivered before the log is checked again.
        for (int i = 0; i < 500 && !log.contains(entry); i++) {
            Thread.sleep(10);
            idle();
        }
        // remove drops a single occurrence, so a callback expected twice must be awaited twice, as
        // the failure test does; on timeout the message shows the whole log.
        assertTrue(log + " lacks " + entry, log.remove(entry));
    }

    /** Answers the pending system request as the user would, then returns to the activity. */
    private void answer(String action, int resultCode) {
        ShadowActivity sa = shadowOf(ac.get());
        // Takes the pending request the controller started for a result and checks it is the
        // expected system action.
        ShadowActivity.IntentForResult req = sa.getNextStartedActivityForResult();
        assertEquals(action, req.intent.getAction());
        // Pausing before the result and resuming after it matches the lifecycle a real system
        // dialog puts the activity through.
        ac.pause();
        sa.receiveResult(req.intent, resultCode, null);
        ac.resume();
        idle();
    }

    private BluetoothSocket socket() throws Exception {
        // The UUID is random because only the device address is used to reach the controller's
        // socket.
        return adapter.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    @Test
    public void unityDrivesAdapterServerAndChat() throws Exception {
        adapter.setName("MyPhone");
        shadowOf(adapter).setAddress("00:11:22:33:44:55");
        BluetoothDevice pad = ShadowBluetoothDevice.newInstance("11:22:33:44:55:66");
        shadowOf(pad).setName("Pad");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(pad)));
        assertTrue(bt.checkIfEnable());
        assertEquals("MyPhone", bt.getDeviceName());
        assertEquals("00:11:22:33:44:55", bt.getDeviceAddress());
        // Paired devices are expected as name and address joined by an underscore.
        assertEquals("Pad_11:22:33:44:55:66", bt.getPairedDevices());

        bt.notifyUserToEnableBlueTooth();
        // Accepting the enable request is expected to report exactly one NotConnected.
        answer(BluetoothAdapter.ACTION_REQUEST_ENABLE, Activity.RESULT_OK);
        assertEquals(Arrays.asList("NotConnected not connected"), log);
        log.clear();

        // Sending before any connection must only log a message and send nothing.
        bt.sendMessage("early");
        assertEquals(Arrays.asList("LogMessage You are not connected to a device"), log);
        log.clear();

        bt.connectDevice(MAC, true);
        idle();
        await("Connecting connecting");
        // The remote device has no name set, so the name part of "name_address" appears as null.
        await("ConnectToDevice null_" + MAC);
        await("Connected connected");

        bt.sendMessage("hi");
        idle();
        assertEquals(Arrays.asList("SentData hi"), log);
        log.clear();
        // Reads what the controller wrote to its socket; an 8-byte buffer is enough for "hi".
        InputStream sink = shadowOf(socket()).getOutputStreamSink();
        byte[] buf = new byte[8];
        assertEquals("hi", new String(buf, 0, sink.read(buf)));

        // Bytes written to the feeder arrive on the controller's input stream and come back as a
        // RecievedData callback, spelled as the interface method is.
        java.io.OutputStream feeder = shadowOf(socket()).getInputStreamFeeder();
        feeder.write("yo".getBytes());
        feeder.flush();
        await("RecievedData yo");

        // Closing the feeder ends the controller's input, which is expected to report the lost
        // connection and then NotConnected.
        feeder.close();
        await("ConnectionLost connection lost");
        await("NotConnected not connected");

        // testConnect passes the fixed text "aguy agoy" to the given listener.
        bt.testConnect(m -> log.add("onConnect " + m));
        assertEquals(Arrays.asList("onConnect aguy agoy"), log);
    }

    @Test
    public void failedConnectDisconnectStopAndResume() throws Exception {
        bt.initServer();
        bt.resumeServer();
        idle();
        // The socket for MAC is closed first, and the test expects this to make the controller's
        // connect attempt fail.
        socket().close();
        bt.connectDevice(MAC, true);
        await("Connecting connecting");
        await("ConnectionFailed connection failed");
        await("NotConnected not connected");
        // The failed attempt is expected to report NotConnected twice.
        await("NotConnected not connected");
        // Disconnect together with stopServer must log exactly one NotConnected.
        bt.disConnect();
        bt.stopServer();
        idle();
        assertEquals(Arrays.asList("NotConnected not connected"), log);
        log.clear();
        bt.resumeServer();
        // A second resumeServer is expected to add nothing, so two calls still log one
        // NotConnected.
        bt.resumeServer();
        idle();
        assertEquals(Arrays.asList("NotConnected not connected"), log);
    }

    @Test
    public void emptyPairedListAndDiscoverableOnlyForThreeHundredSeconds() {
        bt.sendMessage("before the server");
        assertEquals(Arrays.asList("LogMessage You are not connected to a device"), log);
        log.clear();
        // With no bonded devices the list is an empty string.
        assertEquals("", bt.getPairedDevices());
        bt.ensureDiscoverable();
        // The discoverable result code is the granted duration; 120 must be reported as not
        // enabled, while 300 counts as enabled and also brings a NotConnected.
        answer(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, 120);
        assertEquals(Arrays.asList("LogMessage Bluetooth discoverable result code 120",
                "LogMessage Bluetooth discoverable was not enabled."), log);
        log.clear();
        bt.ensureDiscoverable();
        answer(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, 300);
        assertEquals(Arrays.asList("LogMessage Bluetooth discoverable result code 300",
                "LogMessage Bluetooth discoverable was enabled.", "NotConnected not connected"), log);
    }
}
