/*
 * Listens for Bluetooth device broadcasts and, when the device's name equals the application's
 * default printer name, records whether that printer is online in the shared
 * BluetoothPrinterConnection instance. It then rebroadcasts the state as a
 * "BluetoothPrinterReceiver" intent carrying an isPrinterOnline boolean.
 */
package com.valrador.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valrador.ValraDorApplication;
import com.valrador.util.BluetoothPrinterConnection;

public class BluetoothPrinterReceiver extends BroadcastReceiver {
    private String mClassName = getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(mClassName, "BluetoothPrinterReceiver = " + intent.getAction());
        // The cast requires the app's Application class to be ValraDorApplication, or it throws
        // ClassCastException.
        ValraDorApplication valraDorApplication = (ValraDorApplication) context.getApplicationContext();
        String action = intent.getAction();
        BluetoothDevice bluetoothDevice =
            intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Intents with no device, or a device with no name, are ignored and send nothing.
        if(bluetoothDevice != null)
        {
            if (bluetoothDevice.getName() != null){
        if(bluetoothDevice.getName().equals(valraDorApplication.getDefaultBluetoothPrinter())) {
            Intent intentP = new Intent("BluetoothPrinterReceiver");
            // Only ACL_CONNECTED counts as online; any other action reaching this point, such as a
            // disconnect, marks the printer offline.
            if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))
            {
                BluetoothPrinterConnection.getInstance().setPrinterOnline(true);
                intentP.putExtra("isPrinterOnline", true);
            }
            else
            {
                BluetoothPrinterConnection.getInstance().setPrinterOnline(false);
                intentP.putExtra("isPrinterOnline", false);
            }

            context.sendBroadcast(intentP);

        }
    }
}
}
}
