/*
 * Gives the Robolectric tests a common starting point, plus ways to wait and to look at results.
 * reset wipes both preference files and the six model tables in Realm, then points the app's
 * database and API settings at local ports; logIn and storeCities add data on top of that.
 * runBackground, runBackgroundWhileTheServerWorks and waitFor advance the main looper while
 * background or Retrofit work finishes. started, lastStarted, dialogMessage and printed read what
 * the screens produced, and query reads the database directly over MariaDB JDBC.
 */
package com.zallalio.fenixtexadmin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;

import com.zallalio.fenixtexadmin.application.BaseApp;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.models.City;
import com.zallalio.fenixtexadmin.models.Passenger;
import com.zallalio.fenixtexadmin.models.Prepaid;
import com.zallalio.fenixtexadmin.models.Schedule;
import com.zallalio.fenixtexadmin.models.Ticket;
import com.zallalio.fenixtexadmin.models.Travel;

import io.realm.Realm;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** What the tests share: a clean app state pointed at the stand-ins (stubs/db.sh), and waiting. */
public final class TestSupport {

    /**
     * These defaults apply unless environment variables of the same names are set, so the suite
     * can target other local ports or logins.
     */
    public static final String DB_PORT = env("DB_PORT", "3407"), API_PORT = env("API_PORT", "3408");
    public static final String DB_USER = env("DB_USER", "fenix"), DB_PASS = env("DB_PASS", "fenix_pw");

    private static String env(String name, String fallback) {
        String value = System.getenv(name);
        return value == null ? fallback : value;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Empty preferences and local store, the settings of the stand-ins, the success sound known. */
    public static void reset() {
        // SPClass is constructed with the app context before its static setters are used further
        // down.
        new SPClass(context());
        // commit writes synchronously, so the cleared preferences are in effect as soon as reset
        // returns, before any screen is built.
        context().getSharedPreferences("FenixTexAdmin", 0).edit().clear().commit();
        context().getSharedPreferences("printooth", 0).edit().clear().commit();
        // All six model tables are emptied in one transaction, so no rows from an earlier test
        // survive.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (Class c : new Class[]{City.class, Passenger.class, Prepaid.class, Schedule.class, Ticket.class, Travel.class}) {
            realm.delete(c);
        }
        realm.commitTransaction();
        // The API URL keeps its trailing slash, which Retrofit requires of a base URL.
        SPClass.strSetSP("cServer", "127.0.0.1:" + DB_PORT);
        SPClass.strSetSP("cDatabase", "Transportistas");
        SPClass.strSetSP("cUserDB", DB_USER);
        SPClass.strSetSP("cPasswordDB", DB_PASS);
        SPClass.strSetSP("cUrlApi", "http://127.0.0.1:" + API_PORT + "/");
        // Registers a 5000 ms duration and no preparation delay for the success sound resource, so
        // ShadowMediaPlayer treats it as known media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context().getPackageName() + "/" + R.raw.success),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Clears earlier log entries so printed sees only this test's lines; the loop after it
        // drains intents already started, so started begins empty.
        ShadowLog.clear();
        while (shadowOf((Application) context()).getNextStartedActivity() != null) ;
    }

    public static void logIn() {
        // Writes the user, branch and name keys that a login stores, so screens behave as logged
        // in without running the login screen.
        SPClass.intSetSP("user", 1);
        SPClass.intSetSP("sucursal", 1);
        SPClass.strSetSP("cNameUser", "Administrador Fenix");
    }

    public static void storeCities() {
        // Three cities with ids 1 to 3; tests rely on this count and on list position 1 being id
        // 2.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(new City(1, "Chihuahua"));
        realm.copyToRealm(new City(2, "Ciudad Juárez"));
        realm.copyToRealm(new City(3, "Delicias"));
        realm.commitTransaction();
    }

    /** Runs what backgroundProcess posted (it waits one second), and the server work it started. */
    public static void runBackground() {
        // Moving the clock 1100 ms runs whatever was posted with a one-second delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        // An empty task submitted to SERVER_WORK serves as a marker. While its Future is polled,
        // the looper is idled every millisecond, so results that background work posts back to the
        // main thread are handled during the wait.
        Future<?> done = BaseApp.SERVER_WORK.submit(() -> { });
        while (!done.isDone()) {
            shadowOf(getMainLooper()).idle();
            LockSupport.parkNanos(1_000_000);
        }
        // A last idle handles anything posted just as the marker finished.
        shadowOf(getMainLooper()).idle();
    }

    /** runBackground, with the server slow to answer: meanwhile the screen stays free, its loader showing. */
    public static void runBackgroundWhileTheServerWorks() {
        // This task keeps SERVER_WORK busy on the latch for up to 10 seconds, which imitates a
        // slow server.
        CountDownLatch server = new CountDownLatch(1);
        BaseApp.SERVER_WORK.execute(() -> {
            try {
                server.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        // After 1100 ms the posted work has begun, and the loader dialog is expected to be showing
        // while the server task is still blocked.
        boolean free = ShadowDialog.getLatestDialog().isShowing();
        // The latch is released before the assertion, so a failure does not leave the task waiting
        // out its 10 seconds.
        server.countDown();
        runBackground();
        Assert.assertTrue("the main thread waited for the server", free);
    }

    /** For Retrofit's answers, which arrive from another thread. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds, idling the looper on each
        // pass; on timeout it returns quietly and the caller's own assertion reports the failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The activities started since the last call, oldest first. */
    public static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // getNextStartedActivity hands back the most recent intent and removes it, so inserting
        // each at index 0 yields oldest first; the call also empties the record.
        for (Intent i; (i = shadowOf((Application) context()).getNextStartedActivity()) != null; ) {
            intents.add(0, i);
        }
        return intents;
    }

    public static Intent lastStarted(Class<?> activity) {
        // Keeps the last match, the newest one, and returns null when none matched; other
        // activities' intents are drained as well.
        Intent found = null;
        for (Intent intent : started()) {
            if (intent.getComponent().getClassName().equals(activity.getName())) {
                found = intent;
            }
        }
        return found;
    }

    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the view under android.R.id.message, which alert dialogs use for their text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static List<String> printed() {
        List<String> lines = new ArrayList<>();
        // The printer output is read back from log entries under the Printooth tag, in log order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Printooth")) {
            lines.add(item.msg);
        }
        return lines;
    }

    public static String day(int fromToday) {
        // day(0) gives today and day(-1) yesterday, both as dd/MM/yyyy; Locale.US keeps the digits
        // ASCII.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime());
    }

    /** The first column of the first row of a query on the stand-in, as text. */
    public static String query(String sql, Object... params) throws Exception {
        // Each call opens its own connection, which try-with-resources closes along with the
        // statement.
        java.util.Properties login = new java.util.Properties();
        login.setProperty("user", DB_USER);
        login.setProperty("password", DB_PASS);
        try (Connection c = new org.mariadb.jdbc.Driver().connect("jdbc:mariadb://127.0.0.1:" + DB_PORT + "/Transportistas", login);
             PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameter indexes start at 1, so params[0] binds the first question mark.
                s.setObject(i + 1, params[i]);
            }
            ResultSet rs = s.executeQuery();
            // Returns null when the query yields no row.
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
