/*
 * Opens the app's screens from the stored caller context; some screens receive extras and some
 * calls also finish the caller. downloadPassengers runs a stored procedure through BaseApp for the
 * travel id saved in shared preferences. It then swaps the Realm Passenger objects for one object
 * per row of the procedure's first result set. The Realm instance lives only for the length of
 * that call.
 */
package com.zallalio.fenixtexadmin.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.mazenrashed.printooth.utilities.Printing;
import com.mazenrashed.printooth.utilities.PrintingCallback;
import com.zallalio.fenixtexadmin.activities.AboutActivity;
import com.zallalio.fenixtexadmin.activities.AccountActivity;
import com.zallalio.fenixtexadmin.activities.BirthdayActivity;
import com.zallalio.fenixtexadmin.activities.BuyTicketActivity;
import com.zallalio.fenixtexadmin.activities.ChangeConnectionActivity;
import com.zallalio.fenixtexadmin.activities.ConfigurationActivity;
import com.zallalio.fenixtexadmin.activities.ErrorActivity;
import com.zallalio.fenixtexadmin.activities.LoginActivity;
import com.zallalio.fenixtexadmin.activities.MainActivity;
import com.zallalio.fenixtexadmin.activities.PassengersTravelActivity;
import com.zallalio.fenixtexadmin.activities.PayTicketActivity;
import com.zallalio.fenixtexadmin.activities.PendingPaymentActivity;
import com.zallalio.fenixtexadmin.activities.RestoreDBActivity;
import com.zallalio.fenixtexadmin.activities.SearchTicketActivity;
import com.zallalio.fenixtexadmin.activities.SelectCityActivity;
import com.zallalio.fenixtexadmin.activities.SelectPrepaidActivity;
import com.zallalio.fenixtexadmin.activities.SelectSeatActivity;
import com.zallalio.fenixtexadmin.activities.SelectTravelActivity;
import com.zallalio.fenixtexadmin.activities.ShowTicketActivity;
import com.zallalio.fenixtexadmin.activities.SuccessActivity;
import com.zallalio.fenixtexadmin.activities.TicketActivity;
import com.zallalio.fenixtexadmin.models.Passenger;

import io.realm.Realm;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Navigation helpers and a passenger download for one caller context, each instance its own.
 */
public class FunctionsApp extends Application {

    /**
     * Every Intent is built from this context. The methods that call finish or
     * overridePendingTransition cast it to Activity, so there a non-Activity context throws
     * ClassCastException.
     */
    private Context context;
    /**
     * Opened at the start of downloadPassengers and closed in its finally, so it is usable only
     * during that call.
     */
    private Realm realm;

    String messagesSync = "";
    int nextID;
    private Printing printing = null;
    PrintingCallback printingCallback = null;

    /**
     * Built directly with new rather than by the system, so the context passed here is the only
     * one any method uses.
     */
    public FunctionsApp(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void goLoginActivity() {
        Intent iLoginActivity = new Intent(context, LoginActivity.class);
        // The caller is finished right after the start, so Back from the login screen does not
        // return to it.
        context.startActivity(iLoginActivity);
        ((Activity)context).finish();
    }

    public void goMainActivity() {
        Intent iMainActivity = new Intent(context, MainActivity.class);
        context.startActivity(iMainActivity);
        ((Activity)context).finish();
    }

    /**
     * Home is the menu, or the login while no user is stored.
     */
    public void goHomeActivity() {
        // Any nonzero stored user counts as logged in, negative values included.
        if (SPClass.intGetSP("user") != 0) {
            goMainActivity();
        } else {
            goLoginActivity();
        }
    }

    public void goMainActivity(int nDeparture) {
        Intent iMainActivity = new Intent(context, MainActivity.class);
        // Passed under the key "nDeparture"; a receiver that reads another key gets nothing.
        iMainActivity.putExtra("nDeparture", nDeparture);
        context.startActivity(iMainActivity);
        ((Activity)context).finish();
    }

    public void goChangeConnection() {
        Intent iChangeConnectionActivity = new Intent(context, ChangeConnectionActivity.class);
        // The no-animation flag removes the incoming screen's transition, and
        // overridePendingTransition(0, 0) removes the caller's, so the swap is instant.
        iChangeConnectionActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(iChangeConnectionActivity);
        ((Activity)context).overridePendingTransition(0, 0);
        ((Activity)context).finish();
    }

    public void goAboutActivity() {
        Intent iAboutActivity = new Intent(context, AboutActivity.class);
        iAboutActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(iAboutActivity);
        ((Activity)context).overridePendingTransition(0, 0);
        ((Activity)context).finish();
    }

    public void goRestoreDBActivity() {
        Intent iRestoreDBActivity = new Intent(context, RestoreDBActivity.class);
        iRestoreDBActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(iRestoreDBActivity);
        ((Activity)context).overridePendingTransition(0, 0);
        ((Activity)context).finish();
    }

    public void goAccountActivity() {
        Intent iAccountActivity = new Intent(context, AccountActivity.class);
        // From here on, screens open on top of the caller without finishing it, so Back returns to
        // the caller.
        context.startActivity(iAccountActivity);
    }

    public void goConfigurationActivity() {
        Intent iConfigurationActivity = new Intent(context, ConfigurationActivity.class);
        context.startActivity(iConfigurationActivity);
    }

    public void goBirthdayActivity() {
        Intent iBirthdayActivity = new Intent(context, BirthdayActivity.class);
        context.startActivity(iBirthdayActivity);
    }

    public void goSelectCityActivity() {
        Intent iGoSelectCityActivity = new Intent(context, SelectCityActivity.class);
        context.startActivity(iGoSelectCityActivity);
    }

    public void goBuyTicketActivity() {
        Intent iBuyTicketActivity = new Intent(context, BuyTicketActivity.class);
        context.startActivity(iBuyTicketActivity);
    }

    public void goTicketActivity(int nFolio, boolean bReprint) {
        Intent iGoTicketActivity = new Intent(context, TicketActivity.class);
        // The extra keys "nFolio" and "bReprint" are the contract with the receiving screen;
        // renaming either on one side breaks it.
        iGoTicketActivity.putExtra("nFolio", nFolio);
        iGoTicketActivity.putExtra("bReprint", bReprint);
        context.startActivity(iGoTicketActivity);
    }

    public void goSelectTravelActivity() {
        Intent iSelectTravelActivity = new Intent(context, SelectTravelActivity.class);
        context.startActivity(iSelectTravelActivity);
    }

    public void goPendingPaymentActivity(int nTicket, String cStatus) {
        Intent iPendingPaymentActivity = new Intent(context, PendingPaymentActivity.class);
        // Uses the same "nTicket" and "cStatus" keys as the goPassengersTravelActivity overload.
        iPendingPaymentActivity.putExtra("nTicket", nTicket);
        iPendingPaymentActivity.putExtra("cStatus", cStatus);
        context.startActivity(iPendingPaymentActivity);
    }

    public void goShowTicketActivity(int nFolio) {
        Intent iShowTicketActivity = new Intent(context, ShowTicketActivity.class);
        iShowTicketActivity.putExtra("nFolio", nFolio);
        context.startActivity(iShowTicketActivity);
    }

    public void goPassengersTravelActivity() {
        Intent iPassengersTravelActivity = new Intent(context, PassengersTravelActivity.class);
        context.startActivity(iPassengersTravelActivity);
    }

    public void goSuccessActivity() {
        Intent iSuccessActivity = new Intent(context, SuccessActivity.class);
        context.startActivity(iSuccessActivity);
    }

    public void goErrorActivity(String cError) {
        Intent iGoErrorActivity = new Intent(context, ErrorActivity.class);
        iGoErrorActivity.putExtra("cError", cError);
        context.startActivity(iGoErrorActivity);
    }

    public void goPassengersTravelActivity(int nTicket, String cStatus) {
        Intent iPassengersTravelActivity = new Intent(context, PassengersTravelActivity.class);
        iPassengersTravelActivity.putExtra("nTicket", nTicket);
        iPassengersTravelActivity.putExtra("cStatus", cStatus);
        context.startActivity(iPassengersTravelActivity);
    }

    public void goSelectPrepaidActivity() {
        Intent iSelectPrepaidActivity = new Intent(context, SelectPrepaidActivity.class);
        context.startActivity(iSelectPrepaidActivity);
    }

    public void goSelectSeatActivity() {
        Intent iSelectSeatActivity = new Intent(context, SelectSeatActivity.class);
        context.startActivity(iSelectSeatActivity);
    }

    public void goSelectSeatActivity(int nFolio, int nTrip) {
        Intent iSelectSeatActivity = new Intent(context, SelectSeatActivity.class);
        iSelectSeatActivity.putExtra("nFolio", nFolio);
        iSelectSeatActivity.putExtra("nTrip", nTrip);
        context.startActivity(iSelectSeatActivity);
    }

    public void goReprintTicketActivity() {
        // Despite the method name, this opens the ticket search screen.
        Intent iReprintTicketActivity = new Intent(context, SearchTicketActivity.class);
        context.startActivity(iReprintTicketActivity);
    }

    public void goPayTicketActivity(int nFolio, double nPrice, String cCurrency) {
        Intent iPayTicketActivity = new Intent(context, PayTicketActivity.class);
        iPayTicketActivity.putExtra("nFolio", nFolio);
        // Stored as a double extra, so the receiver must read it as a double; an int read gets its
        // default instead.
        iPayTicketActivity.putExtra("nPrice", nPrice);
        iPayTicketActivity.putExtra("cCurrency", cCurrency);
        context.startActivity(iPayTicketActivity);
    }

    /**
     * Reads the selected travel id and binds it to the procedure's single parameter. It then
     * clears every stored Passenger and saves one Passenger per row of the first result set. Every
     * failure is reported only through the log and a toast, and the method then returns normally.
     */
    public void downloadPassengers() {
        BaseApp baseApp = new BaseApp(context);
        // Constructed ahead of the static SPClass.intGetSP call below; the instance itself is not
        // kept.
        new SPClass(context);
        PreparedStatement loComando;
        // Opened before the outer try so that its finally closes it on every path, including the
        // early return below.
        realm = Realm.getDefaultInstance();
        int nResult;
        boolean bNext;

        try {
            int nTravelSelected = SPClass.intGetSP("nTravelSelected");
            String cQuery = "EXECUTE Transportistas.dbo.Consulta_Boletos_Viaje ?";
            loComando = baseApp.execute_SP(cQuery);
            // A null statement means the procedure could not be prepared; returning here still
            // runs the outer finally.
            if (loComando == null) {
                baseApp.showLog("Error al Crear SP Consulta_Boletos_Viaje");
                return;
            }
            // Closing the statement also closes its result set, on every path.
            try (loComando) {
                loComando.setInt(1, nTravelSelected);

                // True when the first result is a result set, and false when it is an update count
                // or there is no result.
                bNext = loComando.execute();
                nResult = 0;

                // The old passengers are deleted in their own committed transaction, so they stay
                // deleted even when the rows below fail to download.
                realm.beginTransaction();
                realm.delete(Passenger.class);
                realm.commitTransaction();

                // Walk every result of the SP; only the first result set holds the tickets
                while (true) {
                    // Standard JDBC walk: the loop ends only when there is no result set and the
                    // update count is -1. Example: a result set, then a count of 3. Pass 0 stores
                    // the rows and sets nResult to 1. Pass 1 logs the count 3 and sets nResult to
                    // 2. Pass 2 finds no result set and a count of -1, so it breaks.
                    if (bNext) {
                        // Result sets after the first are neither read nor closed here;
                        // getMoreResults closes them when it advances.
                        if (nResult == 0) {
                            ResultSet Datos = loComando.getResultSet();
                            baseApp.showLog("Descargando Boletos del Viaje...");
                            while (Datos.next()) {
                                // Each row gets its own transaction, so the rows committed before
                                // a failure stay stored and only the row in progress is lost.
                                realm.beginTransaction();
                                // These column names must match the procedure's output exactly; a
                                // missing column throws an SQLException and stops the download.
                                Passenger passenger = new Passenger(nTravelSelected, Datos.getInt("pedido"),
                                        Datos.getInt("boleto"), Datos.getString("nombre_pasajero"),
                                        Datos.getString("nombre_origen"), Datos.getString("nombre_destino"),
                                        Datos.getString("asiento"), Datos.getString("fecha_salida"),
                                        Datos.getString("tarifa"), Datos.getString("moneda"),
                                        Datos.getString("codigo_qr"), Datos.getString("estado_actual"),
                                        Datos.getDouble("importe_MN"), Datos.getDouble("importe_ME"),
                                        Datos.getBoolean("pagado"), Datos.getBoolean("pago_abordar"),
                                        Datos.getBoolean("pago_desembarcar"));

                                realm.copyToRealm(passenger);
                                realm.commitTransaction();
                            }
                            // Closed as soon as it is read, before moving on to the next result.
                            Datos.close();
                        }
                    } else if (loComando.getUpdateCount() == -1) {
                        break;
                    } else {
                        // The index and the count are appended after the text. For example,
                        // nResult 1 with a count of 3 logs the text followed by "1, 3".
                        baseApp.showLog("Result {} is just a count: {}" + nResult + ", " + loComando.getUpdateCount());
                    }

                    nResult += 1;
                    // Advances to the next result and returns true only if it is a result set;
                    // otherwise the update count above decides whether the loop ends.
                    bNext = loComando.getMoreResults();
                }

            } catch (Exception ex) {
                // A row that fails to read leaves its transaction open; it is cancelled, so later
                // writes can run.
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                // The exception is not rethrown, so the caller cannot tell a failed download from
                // a successful one.
                baseApp.showLog("Error en SP Consulta_Viaje, reporta el siguiente error al departamento de Sistemas: " + ex + " y se detuvo el proceso");
                baseApp.showToast("No se pudieron descargar los pasajeros del viaje, inténtalo de nuevo.");
            }

        } catch (Exception ex) {
            // Catches failures outside the statement block, such as reading the travel id or
            // preparing the procedure.
            baseApp.showToast("Ocurrió el error: " + ex);
        } finally {
            // Runs on every path, so no Realm instance opened by this method stays open.
            realm.close();
        }
    }
}
