/*
 * Drives the login, menu, connection, restore, about, account, printer and error screens under
 * Robolectric, each test starting from reset. A click only records the intent it starts, so
 * screens are built directly with buildActivity. lastStarted checks those intents and also drains
 * the record, so each later check sees only newer starts. Login, restore, connection download and
 * about reach the local database and web service that reset configures, and they wait with
 * runBackground or waitFor.
 */
package com.zallalio.fenixtexadmin.activities;

import static com.zallalio.fenixtexadmin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mazenrashed.printooth.Printooth;
import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.application.BaseApp;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.models.City;
import com.zallalio.fenixtexadmin.models.Ticket;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Login, menu, settings, download, about, account, printer and message screens. */
@RunWith(RobolectricTestRunner.class)
public class MissingScreensTest {

    @Before
    public void setUp() {
        reset();
    }

    /**
     * Fills both fields and clicks login, then runBackground lets the delayed login work and its
     * server query finish before the caller checks results.
     */
    private LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.editTxtUser.setText(user);
        activity.editTxtPassword.setText(password);
        activity.btnLogin.performClick();
        runBackground();
        return activity;
    }

    @Test
    public void loginStoresTheUserAndOpensTheMenu() {
        // The test expects these credentials to be accepted, storing user 1 and branch 1 and
        // opening the menu.
        login("admin", "fenix2026");
        assertEquals(1, SPClass.intGetSP("user"));
        assertEquals(1, SPClass.intGetSP("sucursal"));
        assertNotNull(lastStarted(MainActivity.class));

        // The earlier lastStarted drained the first menu intent, so a non-null result here comes
        // from the new login screen redirecting a stored user.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNotNull("a stored user skips the login", lastStarted(MainActivity.class));
    }

    @Test
    public void loginRefusesAWrongPasswordAndEmptyFields() {
        // A wrong password shows a dialog, stores nothing and starts no screen, so started must be
        // empty.
        login("admin", "otra");
        assertEquals("Usuario o contraseña incorrectos.", dialogMessage());
        assertEquals(0, SPClass.intGetSP("user"));
        assertTrue(started().isEmpty());
        // An empty password is answered with a toast rather than the dialog.
        login("admin", "");
        assertEquals("Escriba su usuario y contraseña.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginOnTheUsersBirthdayGreetsThem() {
        // This user is expected to be on branch 2 and to be sent to the birthday screen instead of
        // the menu.
        login("cumple", "fenix2026");
        assertEquals(2, SPClass.intGetSP("sucursal"));
        assertNotNull(lastStarted(BirthdayActivity.class));
        // The started intent is not launched by Robolectric, so the birthday screen is built here
        // to check its message.
        BirthdayActivity birthday = Robolectric.buildActivity(BirthdayActivity.class).setup().get();
        assertTrue(birthday.txtViewMessage.getText().toString().contains("Rosa Cumpleañera"));
    }

    @Test
    public void theMenuButtonsOpenTheirScreens() {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Usuario: Administrador Fenix", main.txtViewUser.getText().toString());
        // Building another activity after the menu checks that the About button finishes the menu
        // itself and not the activity created most recently.
        Robolectric.buildActivity(SearchTicketActivity.class).setup();
        main.findViewById(R.id.btnAbout).performClick();
        assertTrue("About closes the menu, not the screen built last", main.isFinishing());
        // The two arrays are matched by index, button to screen. Because lastStarted drains the
        // record, each check sees only the intent its own click started.
        int[] buttons = {R.id.btnBuyTicket, R.id.btnReprint, R.id.btnSelectTravel, R.id.btnPassengers, R.id.btnConfiguration,
                R.id.btnAccount, R.id.btnConnection, R.id.btnRestoreDB, R.id.btnAbout};
        Class<?>[] screens = {BuyTicketActivity.class, SearchTicketActivity.class, SelectTravelActivity.class, PassengersTravelActivity.class,
                ConfigurationActivity.class, AccountActivity.class, ChangeConnectionActivity.class, RestoreDBActivity.class, AboutActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertNotNull(screens[i].getSimpleName(), lastStarted(screens[i]));
        }
    }

    @Test
    public void connectionSettingsAreWhatConnectionClassUsesAndComeFromTheWebService() throws Exception {
        // The field starts with the server address that reset stored.
        ChangeConnectionActivity activity = Robolectric.buildActivity(ChangeConnectionActivity.class).setup().get();
        assertEquals("127.0.0.1:" + DB_PORT, activity.editTxtServer.getText().toString());
        // Nothing is expected to answer on port 1, so the test button reports a failed connection.
        activity.editTxtServer.setText("127.0.0.1:1");
        activity.btnTest.performClick();
        assertEquals("No se pudo conectar con el servidor.", ShadowToast.getTextOfLatestToast());
        // BaseApp's own connection check is expected to fail as well after the test with port 1.
        assertFalse(new BaseApp(activity).verifyServerConnection());

        // With the fields emptied, Download refills them from the web service. Its answer arrives
        // on a Retrofit thread, so waitFor polls until the server field is filled.
        activity.editTxtServer.setText("");
        activity.editTxtPasswordDB.setText("");
        activity.btnDownload.performClick();
        waitFor(() -> !activity.editTxtServer.getText().toString().isEmpty());
        assertEquals("127.0.0.1:" + DB_PORT, activity.editTxtServer.getText().toString());
        assertEquals(DB_PASS, activity.editTxtPasswordDB.getText().toString());
        // Saving stores the downloaded password, and after that BaseApp's check succeeds.
        activity.btnSave.performClick();
        assertEquals(DB_PASS, SPClass.strGetSP("cPasswordDB"));
        assertTrue(new BaseApp(activity).verifyServerConnection());

        // No user is stored in this test, so leaving the screen returns to the login.
        activity.onBackPressed();
        assertNotNull("no user yet: back to the login", lastStarted(LoginActivity.class));
    }

    @Test
    public void restoreDBReplacesTheCitiesThenSelectCityListsThem() {
        logIn();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // A city that the download will not bring back shows that restoring replaces the stored
        // cities rather than adding to them.
        realm.copyToRealm(new City(77, "Vieja"));
        realm.commitTransaction();
        RestoreDBActivity activity = Robolectric.buildActivity(RestoreDBActivity.class).setup().get();
        activity.btnDownload.performClick();
        runBackground();
        assertNull(realm.where(City.class).equalTo("ciudad", 77).findFirst());
        assertEquals("Ciudad Juárez", realm.where(City.class).equalTo("ciudad", 2).findFirst().getNombre());
        assertNotNull(lastStarted(SuccessActivity.class));

        // The city list now holds the three restored cities.
        SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        assertEquals(3, ((RecyclerView) cities.findViewById(R.id.recyclerViewCities)).getAdapter().getItemCount());
        // With a user stored, leaving the restore screen returns to the menu.
        activity.onBackPressed();
        assertNotNull(lastStarted(MainActivity.class));
    }

    @Test
    public void aboutShowsTheVersionAndTheLatestOne() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(activity.txtViewVersion.getText().toString().endsWith("Versión 1.0"));
        // The latest version comes from the web service on another thread, so the test waits until
        // the label shows the fetched text.
        waitFor(() -> activity.txtViewLastVersion.getText().toString().startsWith("Última"));
        assertEquals("Última versión: 1.0\nTienes la versión más reciente.", activity.txtViewLastVersion.getText().toString());
    }

    @Test
    public void accountShowsTheUserAndLogsOut() {
        // The name and branch 1 written by logIn appear on screen. Logging out resets both
        // numbers, which read back as 0.
        logIn();
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("Administrador Fenix", activity.txtViewName.getText().toString());
        assertEquals("Sucursal #1", activity.txtViewBranch.getText().toString());
        activity.btnLogout.performClick();
        assertEquals(0, SPClass.intGetSP("user"));
        assertEquals(0, SPClass.intGetSP("sucursal"));
        assertNotNull(lastStarted(LoginActivity.class));
    }

    @Test
    public void configurationPairsABondedPrinterThatTicketsPrintOnAndUnpairsIt() {
        // BLUETOOTH_CONNECT is granted so the screen can list bonded devices. One bonded device
        // with a name is set up, and clicking list item 0 pairs it.
        shadowOf(RuntimeEnvironmentHolder.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Impresora 58mm");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));

        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        assertEquals("Sin impresora", activity.txtViewPrinter.getText().toString());
        shadowOf(activity.listViewDevices).performItemClick(0);
        assertEquals("Impresora: Impresora 58mm", activity.txtViewPrinter.getText().toString());

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // A ticket with folio 1401 is stored so that opening the ticket screen prints it. The
        // printer line in the log shows the paired name and address.
        realm.copyToRealm(new Ticket(1, 1401, 101, "Luis Mora", "Chihuahua", "Delicias", "08", "", "Adulto", "850.0 MXN", "Q", "", "", false, false, true));
        realm.commitTransaction();
        Robolectric.buildActivity(TicketActivity.class, new Intent(context(), TicketActivity.class).putExtra("nFolio", 1401)).setup();
        assertTrue(printed().contains("Printer Impresora 58mm 00:11:22:33:44:55"));

        // Unpairing resets the label and leaves Printooth with no paired printer.
        activity.btnUnpair.performClick();
        assertEquals("Sin impresora", activity.txtViewPrinter.getText().toString());
        assertFalse(Printooth.INSTANCE.hasPairedPrinter());
    }

    @Test
    public void errorShowsItsText() {
        // The error screen shows the text passed in the cError extra, and its close button
        // finishes it.
        Intent intent = new Intent(context(), ErrorActivity.class).putExtra("cError", "Falló el guardado");
        ErrorActivity activity = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
        assertEquals("Falló el guardado", ((TextView) activity.findViewById(R.id.txtViewMessage)).getText().toString());
        activity.btnClose.performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Casts the test context to Application, which the shadowOf call that grants permissions
     * needs.
     */
    static class RuntimeEnvironmentHolder {
        static android.app.Application app() {
            return (android.app.Application) context();
        }
    }
}
