/*
 * Manages the Bluetooth printer that the Printooth library remembers. onCreate initialises
 * Printooth before any other call on its singleton, then shows the saved printer and lists the
 * phone's bonded devices. Picking a row stores that device as the printer, and unpairing removes
 * it; each is followed by showPrinter so the label follows Printooth's state. The devices list and
 * the adapter's rows are built together in the same order, so one list position indexes both.
 */
package com.zallalio.fenixtexadmin.activities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.mazenrashed.printooth.Printooth;
import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.application.BaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The ticket printer: the paired one, the device's bonded Bluetooth devices to pair one of, and
 * the unpairing.
 */
public class ConfigurationActivity extends AppCompatActivity {

    BaseApp baseApp = new BaseApp(this);

    TextView txtViewPrinter;
    ListView listViewDevices;
    Button btnUnpair;
    List<BluetoothDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        setTitle("Impresora");

        Printooth.INSTANCE.init(this);

        txtViewPrinter = findViewById(R.id.txtViewPrinter);
        listViewDevices = findViewById(R.id.listViewDevices);
        btnUnpair = findViewById(R.id.btnUnpair);

        listViewDevices.setOnItemClickListener((parent, view, position, id) -> {
            Printooth.INSTANCE.setPrinter(devices.get(position).getName(), devices.get(position).getAddress());
            baseApp.showToast("Impresora vinculada.");
            showPrinter();
        });

        btnUnpair.setOnClickListener(view -> {
            Printooth.INSTANCE.removeCurrentPrinter();
            showPrinter();
        });

        showPrinter();
        showDevices();
    }

    public void showPrinter() {
        txtViewPrinter.setText(Printooth.INSTANCE.hasPairedPrinter() ? "Impresora: " + Printooth.INSTANCE.getPairedPrinter().getName() : "Sin impresora");
    }

    /**
     * Without the Bluetooth permission it is asked for, and the list is filled once granted.
     */
    public void showDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            baseApp.showToast("Este dispositivo no tiene Bluetooth.");
            return;
        }
        try {
            // getBondedDevices returns a set, which is copied into a list so that positions agree
            // between the adapter rows and the click handler. Only devices that are already bonded
            // appear, because no discovery is run.
            devices = new ArrayList<>(bluetoothAdapter.getBondedDevices());
            List<String> names = new ArrayList<>();
            for (BluetoothDevice device : devices) {
                names.add(device.getName() + "\n" + device.getAddress());
            }
            listViewDevices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        } catch (SecurityException ex) {
            // On Android 12 and later, reading bonded devices needs the BLUETOOTH_CONNECT
            // permission at run time and throws SecurityException without it. The result handler
            // does not look at request code 1 and retries on any grant.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was cancelled; a denial leaves the list empty
        // with no further message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showDevices();
        }
    }
}
