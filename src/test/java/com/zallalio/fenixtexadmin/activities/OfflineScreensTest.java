/*
 * Exercises the screens that work from local data alone: city choice, ticket display and printing,
 * pending payment, ticket payment and the purchase steps. Each test starts from reset and shares
 * one Realm instance for storing fixtures and checking results afterwards. Printer output is
 * checked through printed, on-screen messages through the latest toast, and started screens
 * through lastStarted. Payment and price checks trace concrete amounts through an exchange rate
 * fixed at 17.5 and through one or two stored schedules.
 */
package com.zallalio.fenixtexadmin.activities;

import static com.zallalio.fenixtexadmin.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mazenrashed.printooth.Printooth;
import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.adapters.AdapterCities;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.models.Passenger;
import com.zallalio.fenixtexadmin.models.Schedule;
import com.zallalio.fenixtexadmin.models.Ticket;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screens that need no server, through the app's own code. */
@RunWith(RobolectricTestRunner.class)
public class OfflineScreensTest {

    /**
     * Opened in setUp after reset has emptied the tables, so every test starts with no stored
     * rows.
     */
    Realm realm;

    @Before
    public void setUp() {
        reset();
        realm = Realm.getDefaultInstance();
    }

    /**
     * Each object is copied in its own transaction; anything that is not a RealmObject fails the
     * cast.
     */
    private void store(Object object) {
        realm.beginTransaction();
        realm.copyToRealm((io.realm.RealmObject) object);
        realm.commitTransaction();
    }

    @Test
    public void selectCityStoresOriginOrDestinyAndClosesOrSaysThereAreNone() {
        // With no cities stored, the screen says so with a toast and closes at once.
        SelectCityActivity empty = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        assertEquals("No hay ciudades para mostrar, descargue los datos.", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());

        storeCities();
        // cTypeCity decides which key a pick writes. Position 1 holds city id 2, so nOrigin
        // becomes 2.
        SPClass.strSetSP("cTypeCity", "origin");
        SelectCityActivity origin = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        RecyclerView list = origin.findViewById(R.id.recyclerViewCities);
        assertEquals(3, list.getAdapter().getItemCount());
        ((AdapterCities) list.getAdapter()).click(1);
        assertEquals(2, SPClass.intGetSP("nOrigin"));
        assertTrue(origin.isFinishing());

        SPClass.strSetSP("cTypeCity", "destiny");
        SelectCityActivity destiny = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        ((AdapterCities) ((RecyclerView) destiny.findViewById(R.id.recyclerViewCities)).getAdapter()).click(2);
        // Position 2 holds id 3, which goes to nDestiny, and nOrigin keeps its earlier 2.
        assertEquals(3, SPClass.intGetSP("nDestiny"));
        assertEquals(2, SPClass.intGetSP("nOrigin"));
    }

    /**
     * Builds a ticket that varies only in folio and in its reserved and paid flags; its QR text is
     * the folio followed by -QR.
     */
    private Ticket ticket(int folio, boolean reservado, boolean pagado) {
        return new Ticket(5001, folio, 101, "María López", "Chihuahua", "Ciudad Juárez", "07", "17/12/2026 08:00 AM",
                "Adulto", "850.0 MXN", folio + "-QR", "", "14/12/2026", false, reservado, pagado);
    }

    private TicketActivity openTicket(int folio, boolean reprint) {
        Intent intent = new Intent(context(), TicketActivity.class).putExtra("nFolio", folio).putExtra("bReprint", reprint);
        return Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
    }

    @Test
    public void ticketShowsFolioAndQrAndPrintsOnThePairedPrinter() {
        store(ticket(1201, false, true));
        // Printooth is initialised and given a printer before the screen opens, so the ticket
        // prints as soon as it is shown.
        Printooth.INSTANCE.init(context());
        Printooth.INSTANCE.setPrinter("Impresora 58mm", "00:11:22:33:44:55");

        TicketActivity activity = openTicket(1201, false);

        assertEquals("No. Folio: 1201", ((TextView) activity.findViewById(R.id.editTxtFolio)).getText().toString());
        assertEquals("Boleto guardado con éxito.", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertNotNull(activity.bitmap);
        assertTrue(printed().contains("Folio     : #1201"));
        assertTrue(printed().contains("Pasajero  : María López"));
        assertTrue(printed().contains("* PAGADO *"));
        // Since this is not a reprint, the reprint mark must be absent.
        assertFalse(printed().contains("* REIMPRESIÓN *"));
        assertEquals("Ticket impreso con éxito.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReprintSaysSoOnScreenAndOnPaper() {
        // A reserved, unpaid ticket opened as a reprint carries both the reprint and the reserved
        // marks on paper.
        store(ticket(1202, true, false));
        Printooth.INSTANCE.init(context());
        Printooth.INSTANCE.setPrinter("Impresora 58mm", "00:11:22:33:44:55");

        TicketActivity activity = openTicket(1202, true);

        assertEquals("Reimpresión de Boleto", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(printed().contains("* REIMPRESIÓN *"));
        assertTrue(printed().contains("* RESERVADO *"));
    }

    @Test
    public void withoutAPrinterTheTicketAsksToPairOne() {
        // reset cleared the printer preferences and no printer is set here, so the screen asks for
        // one and nothing is printed.
        store(ticket(1203, false, true));
        openTicket(1203, false);
        assertEquals("Sin impresora, vincule una impresora en la sección de Configuraciones.", ShadowToast.getTextOfLatestToast());
        assertTrue(printed().isEmpty());
    }

    @Test
    public void anUnknownFolioClosesTheTicket() {
        // No ticket with this folio exists, so the screen shows an error toast and finishes.
        TicketActivity activity = openTicket(999999, false);
        assertEquals("Ocurrió un error al generar el boleto.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * The cStatus extra is expected back unchanged on the passengers screen after saving.
     */
    private PendingPaymentActivity openPending(int ticket) {
        Intent intent = new Intent(context(), PendingPaymentActivity.class).putExtra("nTicket", ticket).putExtra("cStatus", "Embarcado");
        return Robolectric.buildActivity(PendingPaymentActivity.class, intent).setup().get();
    }

    @Test
    public void pendingPaymentShowsTheAmountInItsCurrencyAndMarksThePassengerPaid() {
        // Two passengers differ in currency. The USD one shows $50.0 USD, the second of its two
        // amounts; the MXP one shows $425.0 MXN, the first of its amounts, with the currency shown
        // as MXN.
        store(new Passenger(101, 5002, 1301, "José Ramírez", "Chihuahua", "Ciudad Juárez", "02", "2026-12-17 08:00:00",
                "Adulto", "USD", "QR", "Por Embarcar", 875, 50, false, true, false));
        store(new Passenger(101, 5003, 1302, "Ana Torres", "Chihuahua", "Ciudad Juárez", "03", "2026-12-17 08:00:00",
                "Menor", "MXP", "QR", "Por Embarcar", 425, 24.29, false, true, false));

        assertEquals("$50.0 USD", ((TextView) openPending(1301).findViewById(R.id.txtViewPrice)).getText().toString());
        PendingPaymentActivity pesos = openPending(1302);
        assertEquals("$425.0 MXN", ((TextView) pesos.findViewById(R.id.txtViewPrice)).getText().toString());

        // Saving marks only the shown passenger as paid and returns to the passengers screen with
        // that ticket number and status.
        pesos.findViewById(R.id.btnSave).performClick();

        assertTrue(realm.where(Passenger.class).equalTo("boleto", 1302).findFirst().isPagado());
        assertFalse(realm.where(Passenger.class).equalTo("boleto", 1301).findFirst().isPagado());
        Intent back = lastStarted(PassengersTravelActivity.class);
        assertEquals(1302, back.getIntExtra("nTicket", 0));
        assertEquals("Embarcado", back.getStringExtra("cStatus"));
    }

    /**
     * The rate is overwritten after setup, so every amount typed afterwards converts at 17.5.
     */
    private PayTicketActivity openPay(double price, String currency) {
        Intent intent = new Intent(context(), PayTicketActivity.class).putExtra("nFolio", 0).putExtra("nPrice", price).putExtra("cCurrency", currency);
        PayTicketActivity activity = Robolectric.buildActivity(PayTicketActivity.class, intent).setup().get();
        activity.nExchangeRate = 17.5;
        return activity;
    }

    @Test
    public void payingANewTicketConvertsByTheRateAndKeepsTheRecords() {
        // For an 850 MXN ticket, 40 USD times 17.5 is 700, plus 200 MXN makes 900 received, and
        // 900 minus 850 leaves 50 in change.
        PayTicketActivity pesos = openPay(850, "MXN");
        pesos.editTxtCashUSD.setText("40");
        pesos.editTxtCashMXN.setText("200");
        assertEquals("$ 900.00", pesos.txtViewTotalReceived.getText().toString());
        assertEquals("$ 50.00", pesos.txtChange.getText().toString());
        pesos.btnSave.performClick();
        // The records hold one entry per currency joined by Ç, the peso entry first.
        String records = SPClass.strGetSP("cSplitPays");
        assertTrue(records.startsWith("Efectivo MXP||0|0|0|0|0|||200.0|200.0|0|"));
        assertTrue(records.contains("ÇEfectivo USCY||0|0|0|0|0|||40.0|40.0|0|"));
        assertTrue(pesos.isFinishing());

        // For a 50 USD ticket, 350 MXN divided by 17.5 is 20 USD received, 30 short, so saving is
        // refused.
        PayTicketActivity dollars = openPay(50, "USD");
        dollars.editTxtCashMXN.setText("350");
        assertEquals("$ 20.00", dollars.txtViewTotalReceived.getText().toString());
        dollars.btnSave.performClick();
        assertEquals("Aún falta pendiente por pagar.", ShadowToast.getTextOfLatestToast());
        // 875 MXN covers the 50 USD exactly, but a credit card amount of a lone dot cannot be
        // parsed, so saving reports a conversion error and the screen stays open.
        dollars.editTxtCashMXN.setText("875");
        dollars.editTxtCreditCard.setText(".");
        dollars.btnSave.performClick();
        assertEquals("Ocurrió un error al convertir las cantidad.", ShadowToast.getTextOfLatestToast());
        assertFalse(dollars.isFinishing());
    }

    /**
     * Stores the three cities and one schedule, picks cities 1 and 2 as origin and destiny, and
     * then builds the screen.
     */
    private BuyTicketActivity buyWithSchedule() {
        storeCities();
        realm.beginTransaction();
        realm.copyToRealm(new Schedule(1031, 103, 1, "Matutino 08:00", "2026-12-18 08:00:00", "2026-12-18 13:00:00", "15/12/2026",
                850, 50, 425, 25, 700, 41, 1500, 88, 44, 750, 1300, 76, 0, 0, false));
        realm.commitTransaction();
        SPClass.intSetSP("nOrigin", 1);
        SPClass.intSetSP("nDestiny", 2);
        BuyTicketActivity activity = Robolectric.buildActivity(BuyTicketActivity.class).setup().get();
        // The schedule is chosen only after setup; the steps and price updates that follow find
        // 1031 selected.
        SPClass.intSetSP("nSchedule", 1031);
        return activity;
    }

    @Test
    public void buyTicketPricesTheRateByCurrencyAndRoundTrip() {
        BuyTicketActivity activity = buyWithSchedule();
        // Each toggle selects another fare of the stored schedule: 850, then 1500 for the round
        // trip, 750 for a minor, 44 in USD, and 25 one way.
        activity.rBtnAdulto.setChecked(true);
        activity.rBtnMXN.setChecked(true);
        assertEquals(850, activity.price, 0);
        activity.switchRound.setChecked(true);
        assertEquals(1500, activity.price, 0);
        activity.rBtnMenor.setChecked(true);
        assertEquals(750, activity.price, 0);
        activity.rBtnUSD.setChecked(true);
        assertEquals(44, activity.price, 0);
        activity.switchRound.setChecked(false);
        assertEquals(25, activity.price, 0);
        assertEquals("$25.0 USD", activity.txtViewPrice.getText().toString());

        realm.beginTransaction();
        // This second schedule differs in its last three values; with it selected, updateData
        // recomputes the price to 41.
        realm.copyToRealm(new Schedule(1051, 105, 1, "Matutino 08:00", "2026-12-22 08:00:00", "2026-12-22 13:00:00", "19/12/2026",
                850, 50, 425, 25, 700, 41, 1500, 88, 44, 750, 1300, 76, 10, 3, true));
        realm.commitTransaction();
        SPClass.intSetSP("nSchedule", 1051);
        activity.updateData();
        assertEquals(41, activity.price, 0);
        SPClass.intSetSP("nSchedule", 1031);
        activity.updateData();
        assertEquals("no presale on this schedule", 50, activity.price, 0);
    }

    @Test
    public void buyTicketStepsNeedTheirDataAndAReservationSkipsPayment() {
        // A payment record left by an abandoned earlier ticket is stored first; step 3 still
        // reports the payment as pending, so those records do not pay for this ticket.
        SPClass.strSetSP("cSplitPays", "Efectivo MXP||0|0|0|0|0|||850.0|850.0|0|2026-12-17Ç");   // an earlier ticket's, abandoned
        BuyTicketActivity activity = buyWithSchedule();
        // Without a schedule, Next is refused and the step stays at 0.
        SPClass.deleteSP("nSchedule");
        activity.fBtnNext.performClick();
        assertEquals("Seleccione primero un horario.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.step);

        SPClass.intSetSP("nSchedule", 1031);
        activity.fBtnNext.performClick();
        assertEquals(1, activity.step);
        // Step 1 checks, in this order, that both names are filled and that a gender is chosen.
        activity.editTxtNames.setText("Luis");
        activity.fBtnNext.performClick();
        assertEquals("Es necesario el nombre y apellido del pasajero.", ShadowToast.getTextOfLatestToast());
        activity.editTxtSurnames.setText("Mora");
        activity.fBtnNext.performClick();
        assertEquals("Seleccione un género.", ShadowToast.getTextOfLatestToast());
        ((RadioButton) activity.rGroupGender.getChildAt(0)).setChecked(true);
        activity.fBtnNext.performClick();
        assertEquals(2, activity.step);

        // Step 2 needs a passenger type and a currency before it can advance.
        activity.fBtnNext.performClick();
        assertEquals("no price, no step", 2, activity.step);
        activity.rBtnAdulto.setChecked(true);
        activity.rBtnMXN.setChecked(true);
        activity.fBtnNext.performClick();
        assertEquals(3, activity.step);
        assertEquals(View.VISIBLE, activity.layoutPay.getVisibility());
        activity.fBtnNext.performClick();
        assertEquals("Aún falta pendiente por pagar.", ShadowToast.getTextOfLatestToast());

        // After going back, marking the ticket as reserved only hides the pay button, and the next
        // press lands on step 4, skipping the payment step.
        activity.fBtnBack.performClick();
        activity.switchOnlyReserved.setChecked(true);
        assertEquals(View.GONE, activity.btnPay.getVisibility());
        activity.fBtnNext.performClick();
        assertEquals(4, activity.step);
        // Step 4 refuses to go on without a chosen seat.
        activity.fBtnNext.performClick();
        assertEquals("Seleccione un asiento.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, activity.step);
    }
}
