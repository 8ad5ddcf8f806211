/*
 * Tests Bluetooth printer choice, printing and link status against Robolectric's Bluetooth
 * shadows. Before each test, BluetoothPrinterConnection's static instance, device and socket are
 * cleared by reflection and set up again for the new application; the Bluetooth permission is
 * granted and the adapter is switched on. Tests then pair shadow devices, log in, and drive the
 * printer screen, the D88 tab and BetReceiptActivity. What a printer received is read from the
 * shadow socket's output sink and kept in the printed buffer, so each check compares everything
 * printed so far in that test. Link changes are simulated by broadcasting ACL intents and draining
 * the main looper.
 */
package com.valrador.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrador.AppTest;
import com.valrador.R;
import com.valrador.activity.BetReceiptActivity;
import com.valrador.activity.MainActivity;
import com.valrador.util.BluetoothPrinterConnection;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrinterTest extends AppTest {

    /**
     * Reading the sink consumes its bytes, so they are kept here; JUnit makes a new test object
     * for each test method, so the buffer starts empty in every test.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /**
     * The app keeps its printer link in static fields, made once per process; here every test is a new app on the
     * same classes, so the link is made again for it. Bluetooth is on and the user has granted its permission.
     */
    @Before
    public void switchBluetoothOn() throws Exception {
        // The names must match the private static fields exactly, or getDeclaredField throws and
        // every test here fails; for a static field the object argument of set is ignored.
        for (String name : new String[] {"instance", "bluetoothDevice", "bluetoothSocket"}) {
            Field field = BluetoothPrinterConnection.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        BluetoothPrinterConnection.initializeInstance(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Tests that need Bluetooth off switch it off again after this step.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** A paired device of that major class, that refuses callers without the Bluetooth permission. */
    private static BluetoothDevice pair(String address, String name, int majorClass) {
        // The device name set here is what the printer screen's rows show and what the default
        // printer setting is compared with.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        // BluetoothClass is built from a parcel: the single int written is read back by its
        // CREATOR as the class value, and setDataPosition(0) rewinds the parcel so that read
        // starts at that int.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(majorClass);
        parcel.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        shadowOf(device).setShouldThrowSecurityExceptions(true);
        return device;
    }

    private static void setPaired(BluetoothDevice... devices) {
        // The adapter's bonded set is replaced as a whole; calling with no devices leaves it
        // empty.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(devices)));
    }

    /** Everything the printer has received so far (Robolectric gives every device the one same socket). */
    private String printed(BluetoothDevice printer) throws Exception {
        // Only the bytes available now are copied, so a call never waits for more output.
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"))).getOutputStreamSink();
        while (sink.available() > 0) {
            printed.write(sink.read());
        }
        // The whole buffer is decoded as UTF-8 each time, including bytes from earlier reads.
        return printed.toString(StandardCharsets.UTF_8.name());
    }

    private void waitForPrint(BluetoothDevice printer, String text) {
        waitFor(() -> {
            try {
                // The output must equal the text plus one trailing newline, so partial or extra
                // output keeps waitFor polling.
                return printed(printer).equals(text + "\n");
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so a stream failure is rethrown as
                // an AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    private static MainActivity openPrinterScreen(MainActivity main) {
        // The drawer's menu action is run directly, as a tap on its printer entry would run it.
        main.leftDrawer.getMenu().performIdentifierAction(R.id.navigation_printer, 0);
        waitFor(() -> main.currentFragment == FragmentCase.FRAGMENT_PRINTER);
        return main;
    }

    private static LinearLayout printerList(MainActivity main) {
        return main.findViewById(R.id.bluetooth_printer_list);
    }

    private static MainActivity openD88(MainActivity main) {
        main.setupPlayFragment(FragmentCase.FRAGMENT_D88, null);
        // The wait is the same as in the play tests: the tab must be current and no request
        // pending.
        waitFor(() -> !main.isProcessing && main.currentFragment == FragmentCase.FRAGMENT_D88);
        return main;
    }

    /** Places a D88 bet and answers the receipt the app opens. */
    private static Intent placeBet(MainActivity main) {
        LinearLayout boxes = main.findViewById(R.id.input_text_section);
        ((EditText) boxes.getChildAt(1)).setText("+3");
        ((EditText) boxes.getChildAt(2)).setText("123#2");
        main.findViewById(R.id.submit_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The receipt intent is returned unstarted; callers build BetReceiptActivity from it when
        // they need the screen.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The checkbox of the printer screen's row for that printer. */
    private static CheckBox tick(MainActivity main, String name) {
        LinearLayout list = printerList(main);
        for (int row = 0; row < list.getChildCount(); row++) {
            // Rows are matched by their shown name, so row order does not matter.
            if (((TextView) list.getChildAt(row).findViewById(R.id.printer_name)).getText().toString().equals(name)) {
                return list.getChildAt(row).findViewById(R.id.printer_checkbox);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** The printer row of the Play tab's list. */
    private static String playTabStatus(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.play_item_list);
        // The list is laid out at full size so the row holding printer_status is bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return ((TextView) list.findViewById(R.id.printer_status)).getText().toString();
    }

    /** What the system broadcasts when a device's link comes or goes. */
    private static void link(BluetoothDevice device, String action) {
        // sendBroadcast queues delivery on the main looper; idle runs the receivers before the
        // test reads the status.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theChosenPrinterIsSavedTickedAndPrintsTheReceipt() {
        BluetoothDevice printerA = pair("00:11:22:33:44:01", "Printer A", BluetoothClass.Device.Major.IMAGING);
        BluetoothDevice printerB = pair("00:11:22:33:44:02", "Printer B", BluetoothClass.Device.Major.IMAGING);
        setPaired(printerA, printerB, pair("00:11:22:33:44:03", "Headset", BluetoothClass.Device.Major.AUDIO_VIDEO));
        MainActivity main = openPrinterScreen(logIn("member1", "member123"));
        // the headset is paired but is no printer
        assertEquals(2, printerList(main).getChildCount());
        tick(main, "Printer A").performClick();
        // Ticking Printer B after Printer A unticks A, so one printer is chosen, and its name is
        // saved as the default.
        tick(main, "Printer B").performClick();
        assertFalse(tick(main, "Printer A").isChecked());
        assertEquals("Printer B", main.application.getDefaultBluetoothPrinter());

        Intent receipt = placeBet(openD88(main));
        BetReceiptActivity receiptActivity = Robolectric.buildActivity(BetReceiptActivity.class, receipt).setup().get();
        // The print menu item sends the receipt to the saved printer; every device shares one
        // shadow socket, so this checks what was printed, not which device received it.
        shadowOf(receiptActivity).clickMenuItem(R.id.print);
        waitForPrint(printerB, receipt.getStringExtra("playOutput"));

        // back on the printer screen, the saved choice is ticked
        openPrinterScreen(main);
        // Reopening the screen ticks the row whose name matches the saved default.
        assertTrue(tick(main, "Printer B").isChecked());
        assertFalse(tick(main, "Printer A").isChecked());
    }

    @Test
    public void autoPrintPrintsTheNextD88BetsReceipt() {
        BluetoothDevice printer = pair("00:11:22:33:44:01", "Printer A", BluetoothClass.Device.Major.IMAGING);
        setPaired(printer);
        MainActivity main = logIn("member1", "member123");
        // The default printer is set directly, with no pass through the printer screen.
        main.application.setDefaultBluetoothPrinter("Printer A");

        // the first receipt offers auto print; it is not printed itself
        BetReceiptActivity first = Robolectric.buildActivity(BetReceiptActivity.class, placeBet(openD88(main))).setup().get();
        View autoPrint = first.findViewById(R.id.auto_print);
        assertEquals(View.VISIBLE, first.findViewById(R.id.auto_print_section).getVisibility());
        // Auto print is switched on from the first receipt; bet_more then leaves it, returning to
        // betting.
        autoPrint.performClick();
        first.findViewById(R.id.bet_more_button).performClick();

        // The second bet is placed on the same activity with no print tap; the printed text must
        // equal this receipt exactly, so a print of the first receipt would keep the wait from
        // succeeding.
        Intent second = placeBet(main);
        waitForPrint(printer, second.getStringExtra("playOutput"));
    }

    @Test
    public void theConnectionOfTheChosenPrinterShowsOnThePlayTabs() {
        BluetoothDevice printer = pair("00:11:22:33:44:01", "Printer A", BluetoothClass.Device.Major.IMAGING);
        BluetoothDevice other = pair("00:11:22:33:44:02", "Printer B", BluetoothClass.Device.Major.IMAGING);
        setPaired(printer, other);
        MainActivity main = logIn("member1", "member123");
        main.application.setDefaultBluetoothPrinter("Printer A");
        openD88(main);
        TextView status = main.findViewById(R.id.printer_status);
        String online = main.application.getLanguageTranslation("M00550");
        String offline = main.application.getLanguageTranslation("M00551");
        // Before any link broadcast, the chosen printer counts as offline.
        assertEquals(offline, status.getText().toString());

        // A link from a device other than the chosen one leaves the status offline.
        link(other, BluetoothDevice.ACTION_ACL_CONNECTED);
        assertEquals(offline, status.getText().toString());
        // The chosen printer's link turns the same TextView to the M00550 translation.
        link(printer, BluetoothDevice.ACTION_ACL_CONNECTED);
        assertEquals(online, status.getText().toString());

        // the Play tab starts from the state last broadcast, and follows the next
        main.tabLayout.getTabAt(0).select();
        waitFor(() -> main.currentFragment == FragmentCase.FRAGMENT_PLAY);
        assertEquals(online, playTabStatus(main));
        // The disconnect broadcast is followed by the Play tab, as the D88 tab followed the
        // connect.
        link(printer, BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertEquals(offline, playTabStatus(main));
    }

    @Test
    public void withNoPrinterPairedTheListIsEmptyAndThePlayTabOffline() {
        // No devices are paired at all.
        setPaired();
        MainActivity main = openPrinterScreen(logIn("member1", "member123"));
        assertEquals(0, printerList(main).getChildCount());
        // With an empty list, its whole section is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.bluetooth_printer_section).getVisibility());

        main.setupPlayFragment(FragmentCase.FRAGMENT_PLAY, null);
        waitFor(() -> !main.isProcessing && main.currentFragment == FragmentCase.FRAGMENT_PLAY);
        // With nothing paired, the Play tab shows the M00551 status.
        assertEquals(main.application.getLanguageTranslation("M00551"), playTabStatus(main));
    }

    @Test
    public void withBluetoothOffPrintingFailsAndThePrinterScreenAsksToSwitchItOn() {
        setPaired(pair("00:11:22:33:44:01", "Printer A", BluetoothClass.Device.Major.IMAGING));
        // The adapter is switched off after the setup step switched it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = logIn("member1", "member123");
        main.application.setDefaultBluetoothPrinter("Printer A");
        BetReceiptActivity receipt = Robolectric.buildActivity(BetReceiptActivity.class, placeBet(openD88(main))).setup().get();
        // Printing with Bluetooth off must end in a dialog whose message is the M00555
        // translation; the wait ends only when that dialog shows.
        shadowOf(receipt).clickMenuItem(R.id.print);
        String message = main.application.getLanguageTranslation("M00555");
        waitFor(() -> {
            TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
            return shown != null && message.equals(shown.getText().toString());
        });

        openPrinterScreen(main);
        // Opening the printer screen with Bluetooth off starts an ACTION_REQUEST_ENABLE request
        // and lists no printers.
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        assertEquals(0, printerList(main).getChildCount());
        // The adapter is switched on before the OK result is delivered for that same request, so
        // the screen can list the paired printer, ticked because it is the saved default.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(tick(main, "Printer A").isChecked());
    }
}
