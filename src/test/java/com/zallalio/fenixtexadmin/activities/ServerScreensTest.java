/*
 * Checks, one at a time, the screens that read or write the database: trip selection, ticket
 * search and reprint, showing and editing a ticket, paying it, choosing a prepaid round trip,
 * schedule search and the passenger download. Each test builds its activity with Robolectric,
 * fills fields and clicks. It then waits with runBackground or runBackgroundWhileTheServerWorks
 * before reading results from views, SPClass, Realm or query. The expected values assume seeded
 * trip 101, tickets 1001 to 1004 and prepaid 501.
 */
package com.zallalio.fenixtexadmin.activities;

import static com.zallalio.fenixtexadmin.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.adapters.AdapterPrepaids;
import com.zallalio.fenixtexadmin.adapters.AdapterSchedules;
import com.zallalio.fenixtexadmin.adapters.AdapterTickets;
import com.zallalio.fenixtexadmin.application.FunctionsApp;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.models.Passenger;
import com.zallalio.fenixtexadmin.models.Ticket;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screens that work against the SQL Server stand-in (stubs/db.sh must be running). */
@RunWith(RobolectricTestRunner.class)
public class ServerScreensTest {

    /**
     * Default Realm, opened after reset and logIn, for checking the local rows the screens write.
     */
    Realm realm;

    @Before
    public void setUp() {
        reset();
        logIn();
        realm = Realm.getDefaultInstance();
    }

    @Test
    public void selectTravelListsTodaysTripsShowsOneAndSelectsIt() {
        SelectTravelActivity activity = Robolectric.buildActivity(SelectTravelActivity.class).setup().get();
        runBackground();
        assertEquals(2, activity.spinnerTravels.getCount());
        assertTrue(activity.spinnerTravels.getItemAtPosition(0).toString().startsWith("#101, destino: Ciudad Juárez, operador: Juan Pérez"));

        activity.btnSearchTravel.performClick();
        runBackgroundWhileTheServerWorks();
        assertEquals("Ciudad Juárez", activity.txtViewDestiny.getText().toString());
        assertEquals("Juan Pérez", activity.txtViewOperator.getText().toString());
        assertTrue(activity.txtViewDate.getText().toString().endsWith("08:00 AM"));
        assertFalse(activity.spinnerTravels.isEnabled());

        activity.btnSave.performClick();
        assertEquals(101, SPClass.intGetSP("nTravelSelected"));
        assertTrue(SPClass.strGetSP("cTravelSelected").startsWith("#101\nDestino: Ciudad Juárez\nFecha: "));
        assertTrue(activity.isFinishing());
    }

    /**
     * Each call builds a new activity and sets all four filters, so no earlier search carries over
     * into it. It waits for the background search before returning.
     */
    private SearchTicketActivity search(String folio, String name, String start, String finish) {
        SearchTicketActivity activity = Robolectric.buildActivity(SearchTicketActivity.class).setup().get();
        activity.editTxtFolio.setText(folio);
        activity.editTxtName.setText(name);
        activity.editTxtDateStart.setText(start);
        activity.editTxtDateFinish.setText(finish);
        activity.btnSearch.performClick();
        runBackground();
        return activity;
    }

    @Test
    public void searchTicketFindsByFolioOrByNameAndDatesAndPrintsAReprint() {
        // A folio alone is enough. The price comes back as amount and currency, for example "850.0
        // MXP".
        SearchTicketActivity byFolio = search("1001", "", "", "");
        assertEquals(1, byFolio.ticketsList.size());
        assertEquals("María López", byFolio.ticketsList.get(0).getNombre_pasajero());
        assertEquals("850.0 MXP", byFolio.ticketsList.get(0).getPrecio());

        // A search by name needs both date limits, here the same day(0) for each.
        SearchTicketActivity byName = search("", "Ramírez", day(0), day(0));
        assertEquals(1, byName.ticketsList.size());
        assertEquals("50.0 USD", byName.ticketsList.get(0).getPrecio());
        assertEquals(View.VISIBLE, byName.recyclerViewTickets.getVisibility());

        // Until it is measured and laid out the RecyclerView has no row views, and
        // findViewHolderForAdapterPosition would return null.
        RecyclerView list = byName.recyclerViewTickets;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgBtnPrint).performClick();
        // Printing a found ticket is expected to copy it into Realm and start TicketActivity with
        // its folio and bReprint set to true.
        assertNotNull(realm.where(Ticket.class).equalTo("folio", 1002).findFirst());
        Intent reprint = lastStarted(TicketActivity.class);
        assertEquals(1002, reprint.getIntExtra("nFolio", 0));
        assertTrue(reprint.getBooleanExtra("bReprint", false));
    }

    @Test
    public void searchTicketAsksForWhatIsMissingAndHidesAnEmptyList() {
        search("", "", "", "");
        assertEquals("Escriba un nombre de pasajero", ShadowToast.getTextOfLatestToast());
        search("", "López", "", "");
        assertEquals("Seleccione una fecha de inicio", ShadowToast.getTextOfLatestToast());
        search("", "López", day(0), "");
        assertEquals("Seleccione una fecha de fin", ShadowToast.getTextOfLatestToast());
        SearchTicketActivity none = search("", "Nadie Así", day(0), day(3));
        assertEquals("No se encontraron resultados con tu búsqueda.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, none.recyclerViewTickets.getVisibility());
    }

    /**
     * Waits for the load. An unknown folio makes the screen toast and finish.
     */
    private ShowTicketActivity show(int folio) {
        Intent intent = new Intent(context(), ShowTicketActivity.class).putExtra("nFolio", folio);
        ShowTicketActivity activity = Robolectric.buildActivity(ShowTicketActivity.class, intent).setup().get();
        runBackgroundWhileTheServerWorks();
        return activity;
    }

    @Test
    public void showTicketLoadsAndSavesTheEdits() throws Exception {
        ShowTicketActivity activity = show(1003);
        assertEquals("Folio #1003", activity.txtViewFolio.getText().toString());
        assertEquals("no email on the server", "", activity.editTxtEmail.getText().toString());
        assertEquals("Ana", activity.editTxtNombres.getText().toString());
        assertEquals("Importe: $425.0 MXN", activity.txtViewImporte.getText().toString());
        assertTrue(activity.rGender2.isChecked());
        assertEquals(View.VISIBLE, activity.btnPagar.getVisibility());

        activity.editTxtCelular.setText("6145556677");
        activity.rGender3.setChecked(true);
        activity.btnSave.performClick();
        runBackground();
        assertEquals("Guardado con éxito.", ShadowToast.getTextOfLatestToast());
        assertEquals("6145556677", query("SELECT celular FROM boletos WHERE boleto = ?", 1003));
        assertEquals("Familia/Pareja", query("SELECT genero FROM boletos WHERE boleto = ?", 1003));
    }

    @Test
    public void aCancelledTicketIsReadOnlyAndAnUnknownOneCloses() {
        ShowTicketActivity cancelled = show(1004);
        assertFalse(cancelled.editTxtNombres.isEnabled());
        assertEquals(View.GONE, cancelled.btnSave.getVisibility());
        assertEquals(View.GONE, cancelled.btnAsiento.getVisibility());

        ShowTicketActivity unknown = show(987654);
        assertEquals("No existe este boleto.", ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
    }

    /**
     * Builds the pay screen with the three extras it reads: folio, price and currency.
     */
    private PayTicketActivity pay(int folio, double price, String currency) {
        Intent intent = new Intent(context(), PayTicketActivity.class).putExtra("nFolio", folio).putExtra("nPrice", price).putExtra("cCurrency", currency);
        PayTicketActivity activity = Robolectric.buildActivity(PayTicketActivity.class, intent).setup().get();
        runBackground();
        return activity;
    }

    @Test
    public void payTicketReadsTheRateAndPaysAnExistingFolio() throws Exception {
        PayTicketActivity activity = pay(1003, 425, "MXN");
        assertEquals(17.5, activity.nExchangeRate, 0);
        assertEquals("17.5", activity.txtExchangeRate.getText().toString());

        activity.editTxtCashUSD.setText("20");
        activity.btnSave.performClick();
        // The refusal comes right after the click, with no runBackground.
        assertEquals("Aún falta pendiente por pagar.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", query("SELECT pagado FROM boletos WHERE boleto = ?", 1003));

        activity.editTxtCashUSD.setText("25");
        activity.btnSave.performClick();
        runBackground();
        assertEquals("Pago registrado con éxito.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", query("SELECT pagado FROM boletos WHERE boleto = ?", 1003));
        assertEquals("25.00", query("SELECT importe FROM pagos WHERE boleto = ? AND forma_pago = 'Efectivo USCY'", 1003));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPrepaidRoundTripFillsAndLocksThePassenger() {
        storeCities();
        BuyTicketActivity buy = Robolectric.buildActivity(BuyTicketActivity.class).setup().get();
        SelectPrepaidActivity prepaid = Robolectric.buildActivity(SelectPrepaidActivity.class).setup().get();
        prepaid.btnSearch.performClick();
        assertEquals("Escriba un nombre para buscar.", ShadowToast.getTextOfLatestToast());
        prepaid.editTxtName.setText("Elena");
        prepaid.btnSearch.performClick();
        runBackground();
        assertEquals("a prepaid trip with no surnames has no name", "Ocurrió un error al buscar, inténtalo de nuevo.", ShadowToast.getTextOfLatestToast());
        prepaid.editTxtName.setText("María");
        prepaid.btnSearch.performClick();
        runBackgroundWhileTheServerWorks();
        RecyclerView list = prepaid.recyclerViewPrepaids;
        assertEquals(1, list.getAdapter().getItemCount());
        ((AdapterPrepaids) list.getAdapter()).click(0);
        assertEquals(501, SPClass.intGetSP("nPrepaid"));
        assertEquals(2, SPClass.intGetSP("nOrigin"));
        assertEquals(1, SPClass.intGetSP("nDestiny"));

        // onResume is called directly so the buy screen reads the prepaid selection: names filled
        // and locked, adult, MXN, price 0.
        buy.onResume();
        runBackground();
        assertEquals("María", buy.editTxtNames.getText().toString());
        assertEquals("López", buy.editTxtSurnames.getText().toString());
        assertFalse(buy.editTxtNames.isEnabled());
        assertTrue(buy.rBtnAdulto.isChecked());
        assertTrue(buy.rBtnMXN.isChecked());
        assertEquals(View.VISIBLE, buy.txtViewPrepaidSelected.getVisibility());
        assertEquals(0, buy.price, 0);
    }

    @Test
    public void buyTicketSearchListsTheSchedulesAndPricesThePickedOne() {
        storeCities();
        SPClass.intSetSP("nOrigin", 1);
        SPClass.intSetSP("nDestiny", 2);
        SPClass.strSetSP("cDate", day(1));
        BuyTicketActivity buy = Robolectric.buildActivity(BuyTicketActivity.class).setup().get();
        runBackground();
        AdapterSchedules schedules = (AdapterSchedules) buy.recyclerViewSchedules.getAdapter();
        assertEquals(1, schedules.getItemCount());
        schedules.click(0);
        assertEquals(1031, SPClass.intGetSP("nSchedule"));
        RecyclerView list = buy.recyclerViewSchedules;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertNotNull(list.findViewHolderForAdapterPosition(0).itemView.getBackground());

        buy.rBtnMenor.setChecked(true);
        buy.rBtnUSD.setChecked(true);
        assertEquals(25, buy.price, 0);
    }

    @Test
    public void downloadPassengersReplacesTheLocalRowsWithTheTripsTickets() {
        realm.beginTransaction();
        realm.copyToRealm(new Passenger(99, 1, 1, "Viejo", "", "", "", "", "", "", "", "", 0, 0, false, false, false));
        realm.commitTransaction();
        SPClass.intSetSP("nTravelSelected", 101);
        // The activity is only built, not set up, and serves as the host FunctionsApp's
        // constructor takes. The asserts follow the call directly, so the download must be
        // complete when it returns.
        SelectTravelActivity host = Robolectric.buildActivity(SelectTravelActivity.class).get();
        new FunctionsApp(host).downloadPassengers();
        assertNull(realm.where(Passenger.class).equalTo("viaje", 99).findFirst());
        assertEquals(5, realm.where(Passenger.class).equalTo("viaje", 101).findAll().size());
        assertEquals("José Ramírez", realm.where(Passenger.class).equalTo("boleto", 1002).findFirst().getNombre_pasajero());
    }
}
