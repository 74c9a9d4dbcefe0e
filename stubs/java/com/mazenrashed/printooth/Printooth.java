/*
 * Stand-in for the Printooth library (com.mazenrashed.printooth), which is served only from a
 * registry these machines cannot reach, and which drives a Bluetooth printer, a device. The paired
 * printer is kept in the app's preferences; printing writes the printout to the log as text.
 */
package com.mazenrashed.printooth;

import android.content.Context;
import android.content.SharedPreferences;

import com.mazenrashed.printooth.data.PairedPrinter;
import com.mazenrashed.printooth.utilities.Printing;

public class Printooth {

    public static final Printooth INSTANCE = new Printooth();
    private static final String PREFERENCES = "printooth";
    private Context context;
    private final Printing printing = new Printing();

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences preferences() {
        if (context == null) {
            throw new IllegalStateException("Call Printooth.INSTANCE.init(context) first.");
        }
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setPrinter(String name, String address) {
        preferences().edit().putString("name", name).putString("address", address).apply();
    }

    public void removeCurrentPrinter() {
        preferences().edit().clear().apply();
    }

    public PairedPrinter getPairedPrinter() {
        String address = preferences().getString("address", null);
        return address == null ? null : new PairedPrinter(preferences().getString("name", ""), address);
    }

    public boolean hasPairedPrinter() {
        return getPairedPrinter() != null;
    }

    public Printing printer() {
        return printing;
    }
}
