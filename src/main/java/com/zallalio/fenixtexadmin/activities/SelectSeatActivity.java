/*
 * Lists the seats of one trip as buttons and, on a tap, asks the server to hold that seat.
 * onCreate picks the trip from the intent extras when there are any, or else from the stored
 * schedule. It then labels the screen and starts getSeats through backgroundProcess, and each
 * enabled seat button starts holdSeat the same way. backgroundProcess shows a loading dialog,
 * checks the server and the network, and runs the chosen step on the main thread a second later.
 * holdSeat closes the screen when the hold succeeds and otherwise reloads the seats through
 * getSeats.
 */
package com.zallalio.fenixtexadmin.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.application.BaseApp;
import com.zallalio.fenixtexadmin.application.FunctionsApp;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.classes.LoadingDialog;
import com.zallalio.fenixtexadmin.models.Schedule;

import io.realm.Realm;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Shows a trip's seats and holds a free one on the server; the token of the hold is left under
 * "cTokenSeat" for the screen that opened this one. The trip is the "nTrip" extra (a ticket's
 * seat change) or the viaje of the schedule stored under "nSchedule" (a new ticket).
 */
public class SelectSeatActivity extends AppCompatActivity {

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsapp = new FunctionsApp(this);
    /**
     * Building it stores this activity as SPClass's static context, which the static intGetSP and
     * strSetSP calls below read from.
     */
    SPClass spClass = new SPClass(this);
    private Realm realm;

    TextView txtViewTravel;
    GridLayout gridSeats;
    ImageButton imgBtnBack;
    /**
     * nFolio stays 0 when no extras came, which leaves the ticket number off the title.
     */
    int nFolio, nTrip;
    /**
     * Written by a seat button just before holdSeat is scheduled; read by holdSeat for the query
     * and its toast.
     */
    String cSeatSelected = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_seat);
        getSupportActionBar().hide();

        realm = Realm.getDefaultInstance();

        // Any extras bundle takes this branch, and a key it lacks reads 0, so extras without
        // "nTrip" give trip 0.
        if (getIntent().getExtras() != null) {
            nFolio = getIntent().getExtras().getInt("nFolio");
            nTrip = getIntent().getExtras().getInt("nTrip");
        } else {
            // An absent "nSchedule" reads 0; with no schedule of that horario, nTrip falls to 0
            // and the seat query runs for trip 0.
            Schedule schedule = realm.where(Schedule.class).equalTo("horario", SPClass.intGetSP("nSchedule")).findFirst();
            nTrip = (schedule != null) ? schedule.getViaje() : 0;
        }

        txtViewTravel = findViewById(R.id.txtViewTravel);
        gridSeats = findViewById(R.id.gridSeats);
        imgBtnBack = findViewById(R.id.imgBtnBack);

        // Trip 12 with folio 345 reads "Viaje #12, boleto #345"; with folio 0 it reads only "Viaje
        // #12".
        txtViewTravel.setText("Viaje #" + nTrip + (nFolio != 0 ? ", boleto #" + nFolio : ""));
        imgBtnBack.setOnClickListener(view -> finish());

        backgroundProcess("getSeats");
    }

    /**
     * One button per seat; a taken seat's button is disabled.
     */
    public void getSeats() {
        boolean isResultSet;
        int countResults = 0;

        PreparedStatement loComando = baseApp.execute_SP("EXECUTE Transportistas.dbo.Consulta_Asientos_Viaje ?");
        if (loComando == null) {
            baseApp.showLog("Error al Crear SP Consulta_Asientos_Viaje");
            return;
        }
        try {
            loComando.setInt(1, nTrip);
            // True when the first result is a row set, false when it is an update count or there
            // is none.
            isResultSet = loComando.execute();

            // Walks every result the procedure returns, stopping at a non-row result whose update
            // count is -1, the JDBC sign that none are left.
            while (true) {
                if (isResultSet) {
                    // countResults also counts update counts, so rows are read only when the very
                    // first result is the row set.
                    if (countResults == 0) {
                        ResultSet Datos = loComando.getResultSet();
                        // Cleared only once rows arrive, so a failed query leaves the previous
                        // buttons in place.
                        gridSeats.removeAllViews();
                        while (Datos.next()) {
                            // The trimmed text is both the label and the value later sent to
                            // Aparta_Asiento.
                            String cSeat = Datos.getString("asiento").trim();
                            Button btnSeat = new Button(this);
                            btnSeat.setText(cSeat);
                            // A seat whose ocupado is true gets a disabled button that cannot
                            // start a hold.
                            btnSeat.setEnabled(!Datos.getBoolean("ocupado"));
                            btnSeat.setOnClickListener(view -> {
                                cSeatSelected = cSeat;
                                backgroundProcess("holdSeat");
                            });
                            gridSeats.addView(btnSeat);
                        }
                        Datos.close();
                    }
                } else {
                    if (loComando.getUpdateCount() == -1) {
                        break;
                    }
                    baseApp.showLog("Result {} is just a count: {}" + countResults + ", " + loComando.getUpdateCount());
                }
                countResults++;
                // Moving on implicitly closes the current ResultSet, per JDBC.
                isResultSet = loComando.getMoreResults();
            }
        } catch (Exception ex) {
            // Errors only reach the log; the grid keeps whatever buttons were added before the
            // failure.
            baseApp.showLog("Error en SP Consulta_Asientos_Viaje, reporta el siguiente error al departamento de Sistemas: " + ex + " y se detuvo el proceso");
        }
    }

    /**
     * Holds cSeatSelected; a seat taken meanwhile is refused with the server's message and the
     * seats are shown again.
     */
    public void holdSeat() {
        boolean isResultSet, success = false;
        int countResults = 0;
        String cMessage = "";

        PreparedStatement loComando = baseApp.execute_SP("EXECUTE Transportistas.dbo.Aparta_Asiento ?, ?, ?");
        if (loComando == null) {
            baseApp.showLog("Error al Crear SP Aparta_Asiento");
            return;
        }
        try {
            loComando.setInt(1, nTrip);
            loComando.setString(2, cSeatSelected);
            // An absent "user" preference sends 0.
            loComando.setInt(3, SPClass.intGetSP("user"));
            isResultSet = loComando.execute();

            while (true) {
                if (isResultSet) {
                    if (countResults == 0) {
                        ResultSet Datos = loComando.getResultSet();
                        while (Datos.next()) {
                            // Each row sets either the token or the message; with several rows,
                            // any success wins and the last failing row's message is kept.
                            if (Datos.getInt("exito") == 1) {
                                success = true;
                                SPClass.strSetSP("cTokenSeat", Datos.getString("token"));
                            } else {
                                cMessage = Datos.getString("mensaje");
                            }
                        }
                        Datos.close();
                    }
                } else {
                    if (loComando.getUpdateCount() == -1) {
                        break;
                    }
                    baseApp.showLog("Result {} is just a count: {}" + countResults + ", " + loComando.getUpdateCount());
                }
                countResults++;
                isResultSet = loComando.getMoreResults();
            }

            // Decided only after every result has been consumed.
            if (success) {
                baseApp.showToast("Asiento " + cSeatSelected + " apartado.");
                finish();
            } else {
                // With no rows at all, success stays false and the alert shows an empty message.
                baseApp.showAlert("Error", cMessage);
                // Reloading redraws the grid from the server, so a seat it now marks ocupado shows
                // disabled.
                getSeats();
            }
        } catch (Exception ex) {
            // After an exception neither the toast nor the reload happens.
            baseApp.showLog("Error en SP Aparta_Asiento, reporta el siguiente error al departamento de Sistemas: " + ex + " y se detuvo el proceso");
        }
    }

    public void backgroundProcess(final String process) {
        // Each call makes its own dialog, dismissed by the same posted task.
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.startLoadingDialog();

        // Posting to the main looper lets getSeats and holdSeat touch views and call finish
        // directly; the screen stays under the dialog until they return.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            try {
                // The server check comes first and opens or reuses the connection that getSeats
                // and holdSeat then prepare on.
                if (baseApp.verifyServerConnection()) {
                    if (BaseApp.isOnline(this)) {
                        // A name other than these two cases only dismisses the dialog.
                        switch (process) {
                            case "getSeats":
                                getSeats();
                                break;
                            case "holdSeat":
                                holdSeat();
                                break;
                        }
                    } else {
                        baseApp.showAlertDialog("error", "Error", "Prende tu señal de datos o conéctate a una red WIFI para poder descargar los datos", true);
                    }
                } else {
                    baseApp.showAlertDialog("error", "Error", "No hay conexión al Servidor, reconfigura los datos de conexión e inténtalo de nuevo.", true);
                }
            } catch (Exception ex) {
                baseApp.showAlert("Error", "Ocurrió un error, reporta el siguiente error al Dpto de Sistemas: " + ex);
            }

            // Kept in its own try so dismissal still runs after any alert above; its own failure
            // is only logged.
            try {
                loadingDialog.dismissDialog();
            } catch (Exception e) {
                baseApp.showLog("Ocurrió un error.");
            }
        }, 1000);
    }
}
