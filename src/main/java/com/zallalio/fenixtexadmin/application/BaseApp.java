/*
 * Gathers the helpers the screens share: messages, network and server checks, statement creation,
 * the local store's set-up, and date and number formatting. Each instance serves one caller
 * context, which is used for every message and cast to Activity for the snackbar and the keyboard.
 * Messages go through showOnMainThread. On the main thread it runs them at once; from any other
 * thread it posts them to the main thread and waits. Server statements come from the connection
 * ConnectionClass keeps, so verifyServerConnection and execute_SP share it.
 */
package com.zallalio.fenixtexadmin.application;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Messages, connection checks, the local store's set-up and the date and number helpers, for one
 * caller context.
 */
public class BaseApp {

    /**
     * The server's date-time text, as "2026-12-17 08:30:00".
     */
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * The screens' server work runs here, off the main thread, one process after another in the
     * order the screens ask for them.
     */
    public static final ExecutorService SERVER_WORK = Executors.newSingleThreadExecutor();
    /**
     * Must be an Activity for showSnackBar and closeKeyboard, whose casts fail otherwise.
     */
    private final Context context;

    public BaseApp(Context context) {
        this.context = context;
    }

    /**
     * Unlike Runnable, it may throw checked exceptions, which onMainThread passes on.
     */
    public interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step on the main thread, where views may be touched, and waits for it; what it
     * throws is thrown here.
     */
    public void onMainThread(Step step) throws Exception {
        // On the main thread the step runs inline; posting it and then waiting would block the
        // very thread that has to run it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            step.run();
            return;
        }
        // The FutureTask carries the step's outcome, or its exception, back to the waiting thread.
        FutureTask<Void> task = new FutureTask<>(() -> {
            step.run();
            return null;
        });
        new Handler(Looper.getMainLooper()).post(task);
        try {
            // Blocks the calling thread until the main thread has run the step; an interrupt ends
            // the wait with InterruptedException.
            task.get();
        } catch (ExecutionException ex) {
            // The step's own exception is rethrown unwrapped; since Step.run declares only
            // Exception, any other cause is an Error.
            if (ex.getCause() instanceof Exception) {
                throw (Exception) ex.getCause();
            }
            throw (Error) ex.getCause();
        }
    }

    /**
     * For the messages, which may be shown from the server work.
     */
    private void showOnMainThread(Runnable step) {
        // Unchecked exceptions pass as they are and checked ones are wrapped, so the message
        // methods need no throws clause.
        try {
            onMainThread(step::run);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    public void showToast(String message) {
        showOnMainThread(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

    public void showLog(String message) {
        Log.d("FenixTexAdmin", message);
    }

    public void showAlert(String title, String message) {
        // The whole builder chain runs inside the step, on the main thread.
        showOnMainThread(() -> new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Aceptar", null)
                .show());
    }

    /**
     * type "error" shows the alert icon.
     */
    public void showAlertDialog(String type, String title, String message, boolean cancelable) {
        // The builder is made on the calling thread; only show runs on the main thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("Aceptar", null);
        // Any type other than "error" shows no icon; a null type throws.
        if (type.equals("error")) {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        showOnMainThread(builder::show);
    }

    public void showSnackBar(String message) {
        showOnMainThread(() -> Snackbar.make(((Activity) context).findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show());
    }

    public void closeKeyboard() {
        // Nothing happens when no view has focus.
        View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Layouts without the view pass null, and nothing is set.
     */
    public void setTextView(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Only an active, connected network is checked; getActiveNetworkInfo gives null when there
        // is none.
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean verifyServerConnection() {
        // Opens the shared ConnectionClass connection, or reuses it while the settings are
        // unchanged, so a true result leaves it ready for execute_SP.
        return new ConnectionClass(context).ConnectionMDS() != null;
    }

    /**
     * A statement for the query on the server's connection, or null when none can be made.
     */
    public PreparedStatement execute_SP(String query) {
        try {
            Connection connection = new ConnectionClass(context).ConnectionMDS();
            if (connection == null) {
                return null;
            }
            // Only prepared here; the caller sets the parameters and executes it.
            return connection.prepareStatement(query);
        } catch (Exception ex) {
            showLog("Error al crear el SP: " + ex);
            return null;
        }
    }

    public void setUpRealmConfig() {
        // Realm.init must run before the default configuration is set and before any
        // Realm.getDefaultInstance call.
        Realm.init(context);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(1)
                .migration(new RealmMigrations(context))
                .build();
        Realm.setDefaultConfiguration(config);
    }

    /**
     * "17/12/2026" (as typed) gives "2026-12-17 00:00:00" (as the server writes it).
     */
    public String parseDateToddMMyyyy(String date) throws ParseException {
        // SimpleDateFormat is lenient by default, so day 32 rolls into the next month instead of
        // failing; unparseable text throws ParseException to the caller.
        Date parsed = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(date);
        return new SimpleDateFormat(SERVER_FORMAT, Locale.US).format(parsed);
    }

    public Date convertDate(String date) throws ParseException {
        return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(date);
    }

    public static java.sql.Date convertDateToSQLDate(Date date) {
        // Keeps the same millisecond instant, time of day included.
        return new java.sql.Date(date.getTime());
    }

    public Date getCurrentDate() {
        return new Date();
    }

    public String convertDateFormatted(String date) {
        return reformat(date, "dd/MM/yyyy hh:mm:ss a");
    }

    public String convertDateFormattedWithoutSeconds(String date) {
        return reformat(date, "dd/MM/yyyy hh:mm a");
    }

    /**
     * Text that is not a server date-time is shown as it came.
     */
    private String reformat(String date, String format) {
        try {
            // A server time of 14:05:00 shows as 02:05:00 PM with seconds, or 02:05 PM without.
            return new SimpleDateFormat(format, Locale.US).format(convertDate(date));
        } catch (Exception ex) {
            // A null date also lands here, because parse throws on null, and null is returned.
            return date;
        }
    }

    public double round(double value) {
        // Two decimals, with halves rounded up: 0.125 becomes 12.5, rounds to 13 and gives 0.13;
        // -0.125 gives -0.12, because Math.round moves halves toward positive infinity.
        return Math.round(value * 100.0) / 100.0;
    }

    public String formattedNumber(double value) {
        // US grouping with two decimals: 1234567.891 gives "1,234,567.89".
        return String.format(Locale.US, "%,.2f", value);
    }
}
