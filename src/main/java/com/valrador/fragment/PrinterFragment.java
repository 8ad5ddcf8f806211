/*
 * Lets the user choose one default Bluetooth printer from the phone's paired devices. The list is
 * loaded once when the view is created, again on pull-to-refresh, and again when the user agrees
 * to turn Bluetooth on. Loading asks the default adapter for bonded devices, keeps those whose
 * major class is imaging, and adds one row per device, with its name and a checkbox, to a
 * container. Checkbox clicks go through setDefaultPrinter, which leaves only the clicked row
 * checked and stores its name, or an empty string, in the application object. Loads are skipped
 * while the host activity's isProcessing flag is set.
 */
package com.valrador.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrador.R;
import com.valrador.activity.MainActivity;
import com.valrador.model.RequestCase;

import java.util.ArrayList;
import java.util.Set;

/**
 * Class		: PrinterFragment
 */
public class PrinterFragment extends BaseFragment {

    /** CLASS NAME */
    private String mClassName = getClass().getSimpleName();

    // Properties
    private SwipeRefreshLayout printerListSwipe;
    /**
     * Hidden whenever the loaded list has no rows, so an empty heading is never shown.
     */
    private LinearLayout bluetoothPrinterSection;
    private LinearLayout bluetoothPrinterList;

    /**
     * Filtered paired devices, in the same order as the rows in bluetoothPrinterList, so one index
     * addresses both.
     */
    private ArrayList<BluetoothDevice> bluetoothDeviceArrayList = new ArrayList<>();

    /**
     * Called to have the fragment instantiate its user interface view.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turns on the options-menu callbacks below, which only pass through to the superclass.
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_printer, container, false);

        // Initialise toolbar
        ((MainActivity) getActivity()).currentFragment = FragmentCase.FRAGMENT_PRINTER;
        ((MainActivity) getActivity()).setTitle(PrinterFragment.super.application.getLanguageTranslation("M00542"));

        // Show the hamburger icon as the home indicator
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_menu);
        ((MainActivity) getActivity()).invalidateOptionsMenu();

        // Show/Hide UI
        ((MainActivity) getActivity()).tabLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomNavigation.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Declare UI
        TextView bluetoothPrinterNoticeLabel = view.findViewById(R.id.bluetooth_printer_notice_label);
        // Kept as a field because the refresh listener, loadBluetoothPrinterList and its catch
        // block all stop the indicator through it.
        printerListSwipe = view.findViewById(R.id.printer_list_swipe);
        bluetoothPrinterSection = view.findViewById(R.id.bluetooth_printer_section);
        TextView selectBluetoothPrinterLabel = view.findViewById(R.id.select_bluetooth_printer_label);
        bluetoothPrinterList = view.findViewById(R.id.bluetooth_printer_list);
        Button pairPrinterButton = view.findViewById(R.id.pair_printer_button);

        // Set UI Translation
        bluetoothPrinterNoticeLabel.setText(PrinterFragment.super.application.getLanguageTranslation("M00543"));
        selectBluetoothPrinterLabel.setText(PrinterFragment.super.application.getLanguageTranslation("M00544"));
        pairPrinterButton.setText(PrinterFragment.super.application.getLanguageTranslation("M00545"));

        // Set colours for pull down refresh
        printerListSwipe.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

        // Handle pull down refresh
        printerListSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull is ignored while the fragment is detached or the activity is processing.
                if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
                    loadBluetoothPrinterList(true);
                } else {
                    // The layout starts the spinner on its own when the user pulls, so an ignored
                    // pull must stop it here or it keeps spinning.
                    printerListSwipe.setRefreshing(false);
                }
            }
        });

        // Handle click event
        pairPrinterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
                    // Opens the system Bluetooth settings screen, where new printers can be
                    // paired.
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(intent);
                }
            }
        });

        // Load Bluetooth Printer List
        if (getActivity() != null && !((MainActivity) getActivity()).isProcessing) {
            // The first load passes false, so no refresh spinner is shown.
            loadBluetoothPrinterList(false);
        }
    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     */
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receive the result of the Bluetooth enable request and reload the printer list.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The two request codes record whether the load came from a pull, so the reload after
        // Bluetooth is enabled runs in the same mode. If the user declines, nothing reloads and
        // the old list stays.
        if (requestCode == RequestCase.ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                loadBluetoothPrinterList(false);
            }
        } else if (requestCode == RequestCase.ENABLE_BLUETOOTH_REFRESH) {
            if (resultCode == Activity.RESULT_OK) {
                loadBluetoothPrinterList(true);
            }
        }
    }

    /**
     * Load Bluetooth Printer List
     */
    public void loadBluetoothPrinterList (boolean isRefreshing) {
        // Any exception, such as the null adapter returned on a device without Bluetooth, is
        // printed and the spinner is stopped, leaving the current rows in place.
        try {
            if (isRefreshing) {
                printerListSwipe.setRefreshing(true);
            }

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // Check Bluetooth is enabled
            if (!bluetoothAdapter.isEnabled()) {
                // The spinner stops before the system dialog opens, because the answer comes later
                // through onActivityResult.
                printerListSwipe.setRefreshing(false);

                Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                if (isRefreshing) {
                    startActivityForResult(enableBluetoothIntent, RequestCase.ENABLE_BLUETOOTH_REFRESH);
                } else {
                    startActivityForResult(enableBluetoothIntent, RequestCase.ENABLE_BLUETOOTH);
                }
            } else {
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                // Cleared on every load, so repeated refreshes do not add the same device twice.
                bluetoothDeviceArrayList.clear();

                // Add all the imaging devices among the paired devices
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device: pairedDevices) {
                        // Only devices whose major class is imaging count as printers; other
                        // paired devices are left out.
                        if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                            bluetoothDeviceArrayList.add(device);
                        }
                    }
                }

                // Clear Bluetooth Printer List
                bluetoothPrinterList.removeAllViews();

                // Populate Bluetooth Printer List
                for (int bluetoothDevicePosition = 0; bluetoothDevicePosition < bluetoothDeviceArrayList.size(); bluetoothDevicePosition++) {
                    // The row index matches this position because rows are added in the same order
                    // as the list.
                    BluetoothDevice bluetoothDevice = bluetoothDeviceArrayList.get(bluetoothDevicePosition);

                    // Inflate printer
                    View printerView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_printer, null);
                    TextView printerName = printerView.findViewById(R.id.printer_name);
                    final CheckBox printerCheckbox = printerView.findViewById(R.id.printer_checkbox);

                    // Update UI
                    printerName.setText(bluetoothDevice.getName());
                    // A box is checked when the stored default name equals this device's name.
                    // After an uncheck the stored value is "", so no box is checked. Matching is
                    // by name, so two paired devices with the same name would both show as
                    // checked.
                    printerCheckbox.setChecked(PrinterFragment.super.application.getDefaultBluetoothPrinter().equals(bluetoothDevice.getName()));

                    // Handle checkbox click event
                    final int finalBluetoothDevicePosition = bluetoothDevicePosition;
                    // The captured position is passed on. isChecked is read after the click has
                    // already flipped the box, so it is the new state.
                    printerCheckbox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setDefaultPrinter(finalBluetoothDevicePosition, printerCheckbox.isChecked());
                        }
                    });

                    // Add printer
                    bluetoothPrinterList.addView(printerView);
                }

                // Show/Hide printer section
                if (bluetoothPrinterList.getChildCount() > 0) {
                    // The section is shown only when at least one imaging device was found.
                    bluetoothPrinterSection.setVisibility(View.VISIBLE);
                } else {
                    bluetoothPrinterSection.setVisibility(View.GONE);
                }

                // Stop loading
                printerListSwipe.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            printerListSwipe.setRefreshing(false);
        }
    }

    /**
     * Set Default Printer
     */
    public void setDefaultPrinter (int currentPosition, boolean isChecked) {
        // Walks every row by index. For example, with three rows and row 1 clicked to checked,
        // rows 0 and 2 are unchecked, row 1 stays checked, and row 1's name is stored. Unchecking
        // row 1 instead stores "" and leaves all three unchecked.
        for (int bluetoothDevicePosition = 0; bluetoothDevicePosition < bluetoothPrinterList.getChildCount(); bluetoothDevicePosition++) {
            View printerView = bluetoothPrinterList.getChildAt(bluetoothDevicePosition);
            TextView printerName = printerView.findViewById(R.id.printer_name);
            CheckBox printerCheckbox = printerView.findViewById(R.id.printer_checkbox);

            // Un-check all other printer, check the selected printer
            if (bluetoothDevicePosition == currentPosition){
                if (isChecked) {
                    printerCheckbox.setChecked(true);

                    // The name comes from the row's label, which was set from the device name at
                    // load time, so it matches what the check at load compares against.
                    PrinterFragment.super.application.setDefaultBluetoothPrinter(printerName.getText().toString());
                } else {
                    printerCheckbox.setChecked(false);

                    PrinterFragment.super.application.setDefaultBluetoothPrinter("");
                }
            } else {
                // Every other row is cleared whatever isChecked is, so after any click at most the
                // clicked row stays checked.
                printerCheckbox.setChecked(false);
            }
        }
    }
}
