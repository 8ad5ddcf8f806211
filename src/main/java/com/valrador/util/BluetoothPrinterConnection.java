package com.valrador.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.AsyncTask;

import com.valrador.ValraDorApplication;

import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * Singleton holding one link to a paired printer. The device and socket are static, so every task
 * shares them, and they persist until reconnect() or a failed connect clears the socket.
 */
public class BluetoothPrinterConnection {
    private String LOG_TAG = this.getClass().getSimpleName();
    private static ValraDorApplication application;

    private static BluetoothPrinterConnection instance;
    private Context context;

    private static OnPrinterErrorListener onPrinterErrorListener;

    private static BluetoothDevice bluetoothDevice = null;
    private static BluetoothSocket bluetoothSocket = null;

    private boolean isPrinterOnline = false;

    private BluetoothPrinterConnection(Context context) {
        this.context = context;
        application = (ValraDorApplication) context.getApplicationContext();
    }

    /**
     * Must run before getInstance(). Later calls keep the first context.
     */
    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothPrinterConnection(context);
        }
    }

    public static synchronized BluetoothPrinterConnection getInstance() {
        if (instance == null) {
            throw new IllegalStateException(BluetoothPrinterConnection.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public void connect() {
        // With empty output the task only connects. Since nothing is written, the error listener
        // is called only when no socket could be opened.
        new ConnectBluetoothPrinter().execute("");
    }

    public void reconnect() {
        // Clearing only the socket makes the next task open a new one. The cached device is kept,
        // so the paired list is not searched again.
        closeSocket();
        new ConnectBluetoothPrinter().execute("");
    }

    /** Closes the cached socket, if any, and clears it so the next task opens a new one. */
    private static void closeSocket() {
        if (bluetoothSocket != null) {
            try {
                bluetoothSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bluetoothSocket = null;
    }

    public void connectAndPrint(String output) {
        new ConnectBluetoothPrinter().execute(output);
    }

    /**
     * Only callers change this through setPrinterOnline(). The static print task cannot reach it,
     * so it never reflects the real socket state.
     */
    public boolean isPrinterOnline() {
        return this.isPrinterOnline;
    }

    public void setPrinterOnline(boolean printerOnline) {
        isPrinterOnline = printerOnline;
    }

    public void setOnPrinterErrorListener(OnPrinterErrorListener listener) {
        onPrinterErrorListener = listener;
    }

    public interface OnPrinterErrorListener {
        void onPrinterError();
    }

    /**
     * Static, so the task holds no outer instance. It works only through the static fields.
     */
    private static class ConnectBluetoothPrinter extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String output = params[0];
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.isEnabled()) {
                    if (bluetoothDevice == null) {
                        try {
                            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                            if (bondedDevices.size() > 0) {
                                // pick the paired device named as the default printer
                                for (BluetoothDevice device : bondedDevices) {
                                    // The name must match exactly, and the first match wins. If
                                    // nothing matches, the device stays null and the later steps
                                    // are skipped.
                                    if (device.getName().equals(application.getDefaultBluetoothPrinter())) {
                                        bluetoothDevice = device;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A socket is opened only when none is cached. If connect() throws, the
                    // created socket is closed and cleared, so the next task opens a new one.
                    if ((bluetoothDevice != null) && (bluetoothSocket == null)) {
                        try {
                            // Serial Port Profile UUID
                            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
                            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
                            bluetoothSocket.connect();
                        } catch(Exception e) {
                            e.printStackTrace();
                            closeSocket();
                        }
                    }

                    if ((output != null) && (!output.equals("")) && (bluetoothSocket != null)) {
                        try {
                            OutputStream outputStream = bluetoothSocket.getOutputStream();
                            // The newline ends the printed line. getBytes() uses the platform
                            // default charset.
                            output += "\n";
                            outputStream.write(output.getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();

                            if (onPrinterErrorListener != null) {
                                onPrinterErrorListener.onPrinterError();
                            }
                        }
                    } else if (bluetoothSocket == null) {
                        if (onPrinterErrorListener != null) {
                            onPrinterErrorListener.onPrinterError();
                        }
                    }
                } else {
                    if (onPrinterErrorListener != null) {
                        onPrinterErrorListener.onPrinterError();
                    }
                }
            }
            return null;
        }
    }
}
