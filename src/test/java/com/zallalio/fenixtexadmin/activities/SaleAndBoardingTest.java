/*
 * Drives the sale and boarding screens under Robolectric. Sales seed route and day in SPClass,
 * step BuyTicketActivity's wizard with fBtnNext, and build the pay and seat screens from the
 * intents it started. The background work of each click is run with runBackground before its
 * results are read. Saved folios are checked in Realm, through query and in printed(). Boarding
 * tests select trip 101 and check each status both in boletos and in Realm.
 */
package com.zallalio.fenixtexadmin.activities;

import static com.zallalio.fenixtexadmin.TestSupport.*;
import static org.junit.Assert.*;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.mazenrashed.printooth.Printooth;
import com.zallalio.fenixtexadmin.adapters.AdapterPrepaids;
import com.zallalio.fenixtexadmin.adapters.AdapterSchedules;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.models.Passenger;
import com.zallalio.fenixtexadmin.models.Ticket;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A whole sale through the screens, seats, and boarding a trip's passengers. */
@RunWith(RobolectricTestRunner.class)
public class SaleAndBoardingTest {

    /**
     * Default Realm, read to check the local Ticket and Passenger rows the screens write.
     */
    Realm realm;

    /**
     * Printooth.init must come before setPrinter, which throws IllegalStateException while no
     * context is set.
     */
    @Before
    public void setUp() {
        reset();
        logIn();
        storeCities();
        realm = Realm.getDefaultInstance();
        Printooth.INSTANCE.init(context());
        Printooth.INSTANCE.setPrinter("Impresora 58mm", "00:11:22:33:44:55");
    }

    /**
     * Seeds nOrigin, nDestiny and cDate before building the activity, then runs its background
     * search so the adapter has rows before the first schedule is clicked.
     */
    private BuyTicketActivity buy(int origin, int destiny, int day) {
        SPClass.intSetSP("nOrigin", origin);
        SPClass.intSetSP("nDestiny", destiny);
        SPClass.strSetSP("cDate", day(day));
        BuyTicketActivity buy = Robolectric.buildActivity(BuyTicketActivity.class).setup().get();
        runBackground();
        ((AdapterSchedules) buy.recyclerViewSchedules.getAdapter()).click(0);
        return buy;
    }

    /**
     * Leaves the schedule step, fills the names and the second gender radio, then leaves the
     * passenger step.
     */
    private void passenger(BuyTicketActivity buy, String names, String surnames) {
        buy.fBtnNext.performClick();
        buy.editTxtNames.setText(names);
        buy.editTxtSurnames.setText(surnames);
        ((RadioButton) buy.rGroupGender.getChildAt(1)).setChecked(true);
        buy.fBtnNext.performClick();
    }

    /**
     * Builds the pay screen from the intent btnPay started, pays the peso cash, then advances the
     * buy wizard.
     */
    private void pay(BuyTicketActivity buy, String pesos) {
        buy.btnPay.performClick();
        PayTicketActivity pay = Robolectric.buildActivity(PayTicketActivity.class, lastStarted(PayTicketActivity.class)).setup().get();
        runBackground();
        pay.editTxtCashMXN.setText(pesos);
        pay.btnSave.performClick();
        buy.fBtnNext.performClick();
    }

    /**
     * Lets the seat screen finish loading, so gridSeats holds its buttons before seat() searches
     * them.
     */
    private SelectSeatActivity seats(Intent intent) {
        SelectSeatActivity seats = Robolectric.buildActivity(SelectSeatActivity.class, intent).setup().get();
        runBackground();
        return seats;
    }

    /**
     * Matches button text exactly, so "7" does not find "07". It returns null when nothing
     * matches, which makes the caller's click throw NullPointerException.
     */
    private Button seat(SelectSeatActivity seats, String number) {
        for (int i = 0; i < seats.gridSeats.getChildCount(); i++) {
            Button button = (Button) seats.gridSeats.getChildAt(i);
            if (button.getText().toString().equals(number)) {
                return button;
            }
        }
        return null;
    }

    /**
     * isFinishing shows the seat screen closed itself after a successful hold. The next fBtnNext
     * brings the wizard to step 5, which save requires.
     */
    private void pickSeat(BuyTicketActivity buy, String number) {
        buy.btnSelectSeat.performClick();
        SelectSeatActivity seats = seats(lastStarted(SelectSeatActivity.class));
        seat(seats, number).performClick();
        runBackground();
        assertTrue(seats.isFinishing());
        buy.fBtnNext.performClick();
    }

    /**
     * The positive button of the confirmation dialog performs the save. The folio returned is the
     * nFolio extra of the TicketActivity intent, or 0 if that extra is absent.
     */
    private int save(BuyTicketActivity buy) {
        assertEquals(5, buy.step);
        buy.btnSave.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runBackground();
        Intent ticket = lastStarted(TicketActivity.class);
        Robolectric.buildActivity(TicketActivity.class, ticket).setup();
        return ticket.getIntExtra("nFolio", 0);
    }

    @Test
    public void aWholeSaleIsPaidWithItsSeatAndPrinted() throws Exception {
        // An adult fare in MXN on route 1 to 2, paid with 900 pesos cash.
        BuyTicketActivity buy = buy(1, 2, 1);
        passenger(buy, "Luis", "Mora");
        buy.rBtnAdulto.setChecked(true);
        buy.rBtnMXN.setChecked(true);
        buy.fBtnNext.performClick();
        pay(buy, "900");
        assertEquals(4, buy.step);
        pickSeat(buy, "07");

        int folio = save(buy);

        // The new folio must be above 1005, the highest existing ticket these tests use.
        assertTrue(folio > 1005);
        // The 900 typed in pay must show both as the sum of the order's payments and as its
        // recibido amount.
        assertEquals("07", realm.where(Ticket.class).equalTo("folio", folio).findFirst().getAsiento());
        assertEquals("1", query("SELECT pagado FROM boletos WHERE boleto = ?", folio));
        assertEquals("07", query("SELECT asiento FROM boletos WHERE boleto = ?", folio));
        assertEquals("900.00", query("SELECT SUM(p.importe) FROM pagos p JOIN boletos b ON b.pedido = p.pedido WHERE b.boleto = ?", folio));
        assertEquals("900.00", query("SELECT p.recibido FROM pedidos p JOIN boletos b ON b.pedido = p.pedido WHERE b.boleto = ?", folio));
        assertTrue(printed().contains("Folio     : #" + folio));
        assertTrue(printed().contains("* PAGADO *"));
        assertEquals("the wizard starts again", 0, buy.step);
    }

    @Test
    public void aReservationSkipsPaymentAndPrintsReserved() throws Exception {
        BuyTicketActivity buy = buy(1, 3, 1);
        passenger(buy, "Eva", "Soto");
        // A reservation reaches step 4 with a single fBtnNext, skipping pay.
        buy.switchOnlyReserved.setChecked(true);
        buy.rBtnMenor.setChecked(true);
        buy.rBtnUSD.setChecked(true);
        buy.fBtnNext.performClick();
        assertEquals(4, buy.step);
        pickSeat(buy, "02");

        int folio = save(buy);

        // A reservation is expected to be unpaid, with reservado set to 1.
        assertEquals("0", query("SELECT pagado FROM boletos WHERE boleto = ?", folio));
        assertEquals("1", query("SELECT reservado FROM boletos WHERE boleto = ?", folio));
        assertTrue(printed().contains("* RESERVADO *"));
    }

    @Test
    public void aRoundTripTravelsOnItsPrepaidTicket() throws Exception {
        BuyTicketActivity buy = buy(1, 2, 1);
        passenger(buy, "Valeria", "Zamora Ibarra");
        buy.switchRound.setChecked(true);
        buy.rBtnAdulto.setChecked(true);
        buy.rBtnMXN.setChecked(true);
        buy.fBtnNext.performClick();
        pay(buy, "1500");
        pickSeat(buy, "14");
        // The round-trip sale is expected to create a prepagos row for the return leg.
        String prepaidTicket = query("SELECT prepago FROM prepagos WHERE boleto = ?", save(buy));

        // Return leg: the first prepaid found for "Zamora" is picked and the date is moved to
        // day(2). onResume is then called directly so the buy screen reads both.
        buy = Robolectric.buildActivity(BuyTicketActivity.class).setup().get();
        SelectPrepaidActivity prepaid = Robolectric.buildActivity(SelectPrepaidActivity.class).setup().get();
        prepaid.editTxtName.setText("Zamora");
        prepaid.btnSearch.performClick();
        runBackground();
        ((AdapterPrepaids) prepaid.recyclerViewPrepaids.getAdapter()).click(0);
        SPClass.strSetSP("cDate", day(2));
        buy.onResume();
        buy.btnSearch.performClick();
        runBackground();
        ((AdapterSchedules) buy.recyclerViewSchedules.getAdapter()).click(0);
        // The names come from the prepaid, so only the gender is chosen before walking on to
        // payment.
        buy.fBtnNext.performClick();
        ((RadioButton) buy.rGroupGender.getChildAt(1)).setChecked(true);
        buy.fBtnNext.performClick();
        buy.fBtnNext.performClick();
        // Empty cash, because the prepaid fare is expected to leave nothing to pay.
        pay(buy, "");
        pickSeat(buy, "11");

        int folio = save(buy);

        // The return ticket must use up the prepaid and carry the first leg's names on trip 106.
        assertEquals("Usado", query("SELECT estado_actual FROM prepagos WHERE prepago = ?", prepaidTicket));
        assertEquals("1", query("SELECT pagado FROM boletos WHERE boleto = ? AND prepago = ?", folio, prepaidTicket));
        assertEquals("106 Valeria Zamora Ibarra", query("SELECT CONCAT_WS(' ', viaje, nombres, apellidos) FROM boletos WHERE boleto = ?", folio));
        assertTrue("the next passenger can be typed", buy.editTxtNames.isEnabled());
    }

    @Test
    public void aTakenSeatIsRefusedWithTheServersMessage() {
        SelectSeatActivity seats = seats(new Intent(context(), SelectSeatActivity.class).putExtra("nFolio", 1001).putExtra("nTrip", 101));
        assertFalse(seat(seats, "01").isEnabled());
        assertTrue(seat(seats, "12").isEnabled());
        seats.cSeatSelected = "01";
        seats.backgroundProcess("holdSeat");
        runBackground();
        assertEquals("El asiento 01 ya está ocupado, seleccione otro.", dialogMessage());
        assertEquals("ND", SPClass.strGetSP("cTokenSeat"));
        assertFalse(seats.isFinishing());
    }

    @Test
    public void showTicketChangesTheSeat() throws Exception {
        Intent intent = new Intent(context(), ShowTicketActivity.class).putExtra("nFolio", 1002);
        org.robolectric.android.controller.ActivityController<ShowTicketActivity> controller = Robolectric.buildActivity(ShowTicketActivity.class, intent).setup();
        runBackground();
        controller.get().btnAsiento.performClick();
        Intent seatIntent = lastStarted(SelectSeatActivity.class);
        assertEquals(101, seatIntent.getIntExtra("nTrip", 0));
        SelectSeatActivity seats = seats(seatIntent);
        seat(seats, "09").performClick();
        runBackground();

        // Pause then resume reruns onResume, where the screen is expected to pick up the seat
        // chosen on the seat screen.
        controller.pause().resume();
        runBackground();
        assertEquals("Asiento: 09", controller.get().txtViewAsiento.getText().toString());
        ShowTicketActivity other = Robolectric.buildActivity(ShowTicketActivity.class, new Intent(context(), ShowTicketActivity.class).putExtra("nFolio", 1001)).setup().get();
        runBackground();
        assertEquals("another ticket keeps its seat", "Asiento: 01", other.txtViewAsiento.getText().toString());
        controller.get().btnSave.performClick();
        runBackground();
        assertEquals("09", query("SELECT asiento FROM boletos WHERE boleto = 1002"));
    }

    /**
     * Without a selected trip the screen toasts and finishes, as the last test shows.
     */
    private PassengersTravelActivity passengers(Intent intent) {
        SPClass.intSetSP("nTravelSelected", 101);
        SPClass.strSetSP("cTravelSelected", "#101");
        PassengersTravelActivity activity = Robolectric.buildActivity(PassengersTravelActivity.class, intent).setup().get();
        runBackground();
        return activity;
    }

    /**
     * Local Passenger row for a ticket number, or null when Realm has none.
     */
    private Passenger row(int ticket) {
        return realm.where(Passenger.class).equalTo("boleto", ticket).findFirst();
    }

    @Test
    public void boardingAPaidPassengerAndLettingAnotherOff() throws Exception {
        PassengersTravelActivity activity = passengers(new Intent(context(), PassengersTravelActivity.class));
        RecyclerView list = activity.recyclerViewPassengers;
        assertEquals(5, list.getAdapter().getItemCount());

        activity.updateStatusTicket(1001, "Embarcado");
        runBackground();
        assertEquals("Embarcado", query("SELECT estado_actual FROM boletos WHERE boleto = 1001"));
        assertEquals("Embarcado", row(1001).getEstado_actual());

        activity.updateStatusTicket(1005, "Desembarcado");
        runBackground();
        assertEquals("Desembarcado", query("SELECT estado_actual FROM boletos WHERE boleto = 1005"));
        assertEquals("Desembarcado", row(1005).getEstado_actual());
    }

    @Test
    public void aPassengerWhoPaysOnBoardingPaysFirst() throws Exception {
        PassengersTravelActivity activity = passengers(new Intent(context(), PassengersTravelActivity.class));
        activity.updateStatusTicket(1002, "Embarcado");
        assertTrue(activity.isFinishing());
        assertEquals("Por Embarcar", query("SELECT estado_actual FROM boletos WHERE boleto = 1002"));

        Intent pending = lastStarted(PendingPaymentActivity.class);
        PendingPaymentActivity payment = Robolectric.buildActivity(PendingPaymentActivity.class, pending).setup().get();
        assertEquals("$50.0 USD", payment.txtViewPrice.getText().toString());
        payment.btnSave.performClick();

        // Paying restarts the list; rebuilding it from that intent completes the boarding.
        passengers(lastStarted(PassengersTravelActivity.class));
        assertEquals("Embarcado", query("SELECT estado_actual FROM boletos WHERE boleto = 1002"));
        assertEquals("1", query("SELECT pagado FROM boletos WHERE boleto = 1002"));
        assertEquals("50.00", query("SELECT importe FROM pagos WHERE boleto = 1002"));
        assertTrue(row(1002).isPagado());
    }

    @Test
    public void withNoTripSelectedThePassengerListCloses() {
        PassengersTravelActivity activity = Robolectric.buildActivity(PassengersTravelActivity.class).setup().get();
        assertEquals("Seleccione primero un viaje.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
