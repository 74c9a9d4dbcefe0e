/*
 * Stand-in (see Printooth.java): sends a printout to the paired printer, here the log (tag
 * "Printooth", one line per printed text line; an image is one marker line).
 */
package com.mazenrashed.printooth.utilities;

import android.util.Log;

import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.data.PairedPrinter;
import com.mazenrashed.printooth.data.printable.Printable;

import java.util.List;

public class Printing {

    public static final String TAG = "Printooth";
    private PrintingCallback printingCallback;

    public void setPrintingCallback(PrintingCallback printingCallback) {
        this.printingCallback = printingCallback;
    }

    public void print(List<Printable> printables) {
        PairedPrinter printer = Printooth.INSTANCE.getPairedPrinter();
        if (printingCallback != null) {
            printingCallback.connectingWithPrinter();
        }
        if (printer == null) {
            if (printingCallback != null) {
                printingCallback.connectionFailed("No hay impresora vinculada");
            }
            return;
        }
        Log.i(TAG, "Printer " + printer.getName() + " " + printer.getAddress());
        for (Printable printable : printables) {
            for (String line : printable.toString().split("\n", -1)) {
                Log.i(TAG, line);
            }
        }
        if (printingCallback != null) {
            printingCallback.printingOrderSentSuccessfully();
        }
    }
}
