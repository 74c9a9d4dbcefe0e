/*
 * Shows one trip ticket, whose folio arrives in the launching intent, and lets the user edit the
 * passenger's details, change the seat, save and go on to payment. Every database call goes
 * through backgroundProcess, which shows a loading dialog, waits one second, checks server and
 * network access, then runs getTicket, getSeat or save on BaseApp.SERVER_WORK by section name.
 * getTicket fills the views and the shared fields nFolio, cSeat, nTrip, nPrice and cCurrency; the
 * seat screen, getSeat, save and the payment screen all read these fields. The seat choice comes
 * back as the cTokenSeat entry in SPClass preferences, which onResume reads and getSeat resolves
 * into a seat.
 */
package com.zallalio.fenixtexadmin.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.application.BaseApp;
import com.zallalio.fenixtexadmin.application.ConnectionClass;
import com.zallalio.fenixtexadmin.application.FunctionsApp;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.classes.LoadingDialog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Objects;

public class ShowTicketActivity extends AppCompatActivity {

    /**
     * These helpers are built with this activity as their context when the field initialisers run,
     * which is before onCreate.
     */
    BaseApp baseApp = new BaseApp(this);
    Handler handler;
    FunctionsApp functionsapp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);
    ImageButton imgBtnBack;
    EditText editTxtNombres, editTxtApellidos, editTxtEmail, editTxtCelular, editTxtObservaciones;
    RadioGroup rGroupGender;
    RadioButton rGender1, rGender2, rGender3;
    TextView txtViewFolio, txtViewOrigen, txtViewDestino, txtViewHorario, txtViewFechaRegistro, txtViewEstadoActual, txtViewViaje, txtViewFechaSalida,
            txtViewFechaLlegada, txtViewTipoBoleto, txtViewImporte, txtViewAsiento, txtViewTarifa, txtViewMoneda;
    Button btnAsiento, btnPagar, btnSave;
    /**
     * Starts as the intent's nFolio and is then overwritten by the boleto column that getTicket
     * reads back.
     */
    int nFolio;
    /**
     * cSeat comes from the ticket row and may be replaced by getSeat; save sends it as parameter
     * 8. cTokenSeat is the preference value read in onResume. cCurrency is the trimmed moneda,
     * passed on to the payment screen.
     */
    String cSeat, cTokenSeat, cCurrency;
    /**
     * Filled from the importe column and passed on to the payment screen; it keeps the value as
     * read, while the text view shows the rounded amount.
     */
    double nPrice;
    /**
     * Trip number from the viaje column; it stays 0 until getTicket has run, and the seat screen
     * receives it.
     */
    int nTrip;
    /**
     * Set by Pagar, so that a successful save opens the payment screen.
     */
    boolean bPayAfterSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_ticket);

        // The layout supplies its own back button, imgBtnBack, so the action bar is hidden.
        getSupportActionBar().hide();

        // With no extras, no load is queued and the screen keeps its empty layout values.
        if(getIntent().getExtras() != null){
            nFolio = getIntent().getExtras().getInt("nFolio");
            // A seat token left by another ticket is not this one's seat; onResume reads it next.
            SPClass.deleteSP("cTokenSeat");
            // The query is only queued here and runs at least a second later,
            // by which time the findViewById calls below have bound every view; running it
            // immediately would hit unassigned view fields.
            backgroundProcess("getTicket");
        }

        imgBtnBack = findViewById(R.id.imgBtnBack);

        txtViewFolio = findViewById(R.id.txtViewFolio);
        txtViewOrigen = findViewById(R.id.txtViewOrigen);
        txtViewDestino = findViewById(R.id.txtViewDestino);
        txtViewHorario = findViewById(R.id.txtViewHorario);
        txtViewFechaRegistro = findViewById(R.id.txtViewFechaRegistro);
        txtViewEstadoActual = findViewById(R.id.txtViewEstadoActual);
        txtViewViaje = findViewById(R.id.txtViewViaje);
        txtViewFechaSalida = findViewById(R.id.txtViewFechaSalida);
        txtViewFechaLlegada = findViewById(R.id.txtViewFechaLlegada);
        txtViewTarifa = findViewById(R.id.txtViewTarifa);
        txtViewTipoBoleto = findViewById(R.id.txtViewTipoBoleto);
        txtViewMoneda = findViewById(R.id.txtViewMoneda);
        txtViewImporte = findViewById(R.id.txtViewImporte);
        txtViewAsiento = findViewById(R.id.txtViewAsiento);

        editTxtNombres = findViewById(R.id.editTxtNombres);
        editTxtApellidos = findViewById(R.id.editTxtApellidos);
        editTxtEmail = findViewById(R.id.editTxtEmail);
        editTxtCelular = findViewById(R.id.editTxtCelular);
        editTxtObservaciones = findViewById(R.id.editTxtObservaciones);

        rGroupGender = findViewById(R.id.rGroupGender);
        rGender1 = findViewById(R.id.rGender1);
        rGender2 = findViewById(R.id.rGender2);
        rGender3 = findViewById(R.id.rGender3);

        btnAsiento = findViewById(R.id.btnAsiento);
        btnPagar = findViewById(R.id.btnPagar);
        btnSave = findViewById(R.id.btnSave);

        // The seat screen gets the current folio and trip; the result comes back through onResume
        // and the stored seat token.
        btnAsiento.setOnClickListener(v -> {
            functionsapp.goSelectSeatActivity(nFolio, nTrip);
        });

        btnPagar.setOnClickListener(v -> {
            // The payment screen opens only once save() has stored the edits.
            bPayAfterSave = true;
            backgroundProcess("save");
        });

        // Clears the flag so a plain save only closes the screen, even if Pagar was pressed
        // earlier.
        btnSave.setOnClickListener(v -> {
            bPayAfterSave = false;
            backgroundProcess("save");
        });

        imgBtnBack.setOnClickListener(v -> {
            finish();
        });

        // This enter animation pairs with the reverse animations set in finish.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    //Este método carga los datos del boleto desde la base de datos
    public void getTicket(){
        // Counts the results the procedure returns; only the result numbered 0 is read.
        int Results = 0;

        try {
            ConnectionClass connectionClass = new ConnectionClass(this);
            // If no connection object is returned, the method does nothing and shows no message.
            if (connectionClass.ConnectionMDS() != null){
                // The procedure takes one parameter, the ticket folio, bound below.
                PreparedStatement loComando = baseApp.execute_SP("EXECUTE Transportistas.dbo.Consulta_Datos_Boleto ?");

                if(loComando == null){
                    baseApp.showSnackBar("Error al Crear SP Consulta_Datos_Boleto");
                }else {
                    try {
                        loComando.setInt(1, nFolio);

                        // execute returns true only when the first result is a result set;
                        // otherwise the loop below sees an update count first.
                        boolean hasResultSet = loComando.execute();

                        // Walks every result the procedure produces. For example, if it returns an
                        // update count of 3 and then a result set, the count is logged as result
                        // 0, Results becomes 1, and the result set is skipped because it is not
                        // result 0.
                        while (true) {
                            if (hasResultSet) {
                                if (Results == 0) {
                                    ResultSet Datos = loComando.getResultSet();
                                    // The row fills the views, on the main thread.
                                    baseApp.onMainThread(() -> { while (Datos.next()) {

                                        // A folio of 0 in the row marks a ticket that does not
                                        // exist; the toast and finish below handle that case.
                                        nFolio = Datos.getInt("boleto");

                                        if(nFolio == 0 ){
                                            baseApp.showToast("No existe este boleto.");
                                            finish();
                                        }else{
                                            txtViewFolio.setText("Folio #"+nFolio);
                                            txtViewOrigen.setText("Origen: "+Datos.getString("origen"));
                                            txtViewDestino.setText("Destino: "+Datos.getString("destino"));
                                            txtViewHorario.setText("Horario: "+Datos.getString("nombre_horario"));
                                            txtViewFechaRegistro.setText("F. Registro: "+Datos.getString("fecha_registro"));

                                            txtViewEstadoActual.setText("Estado Actual: "+Datos.getString("estado_actual"));

                                            txtViewViaje.setText("No. Viaje: "+Datos.getString("viaje"));
                                            txtViewFechaSalida.setText("F. Salida: "+Datos.getString("cSalida"));
                                            txtViewFechaLlegada.setText("F. Llegada: "+Datos.getString("cLlegada"));
                                            txtViewTarifa.setText("Tarifa: "+Datos.getString("tarifa"));

                                            txtViewTipoBoleto.setText("Tipo de Boleto: "+Datos.getString("tipo_boleto"));
                                            txtViewMoneda.setText("Moneda: "+Datos.getString("moneda"));
                                            // importe is read as a string and parsed as a double
                                            // before rounding, while nPrice below reads the same
                                            // column directly as a double.
                                            txtViewImporte.setText("Importe: $"+
                                                    baseApp.round(Double.parseDouble(Datos.getString("importe")))+
                                                    " "+Datos.getString("moneda"));

                                            txtViewAsiento.setText("Asiento: "+Datos.getString("asiento"));

                                            // A null column shows as an empty field.
                                            editTxtNombres.setText(Objects.toString(Datos.getString("nombre"), "").trim());
                                            editTxtApellidos.setText(Objects.toString(Datos.getString("apellidos"), "").trim());
                                            editTxtEmail.setText(Objects.toString(Datos.getString("correo"), "").trim());
                                            editTxtCelular.setText(Objects.toString(Datos.getString("celular"), "").trim());

                                            // The seat read here is the one save sends back,
                                            // unless getSeat later replaces it.
                                            cSeat = Datos.getString("asiento");
                                            nPrice = Datos.getDouble("importe");
                                            nTrip = Datos.getInt("viaje");
                                            cCurrency = Datos.getString("moneda").trim();

                                            // Only these three labels are matched; any other
                                            // genero value leaves the radio buttons as they were.
                                            switch (Datos.getString("genero").trim()){
                                                case "Hombre":
                                                    rGender1.setChecked(true);
                                                    rGender2.setChecked(false);
                                                    rGender3.setChecked(false);
                                                    break;
                                                case "Mujer":
                                                    rGender1.setChecked(false);
                                                    rGender2.setChecked(true);
                                                    rGender3.setChecked(false);
                                                    break;
                                                case "Familia/Pareja":
                                                    rGender1.setChecked(false);
                                                    rGender2.setChecked(false);
                                                    rGender3.setChecked(true);
                                                    break;
                                            }

                                            // A cancelled ticket is shown read-only: the edit
                                            // fields are disabled and all three action buttons are
                                            // removed.
                                            if(Datos.getString("estado_actual").trim().equals("Cancelado")){
                                                editTxtNombres.setEnabled(false);
                                                editTxtApellidos.setEnabled(false);
                                                editTxtEmail.setEnabled(false);
                                                editTxtCelular.setEnabled(false);
                                                rGroupGender.setEnabled(false);
                                                editTxtObservaciones.setEnabled(false);
                                                btnPagar.setVisibility(View.GONE);
                                                btnAsiento.setVisibility(View.GONE);
                                                btnSave.setVisibility(View.GONE);
                                            }

                                            // Pagar is hidden when the ticket is already paid or
                                            // is not a reservation, unless the state is one of the
                                            // three listed. For example, pagado = 0 and reservado
                                            // = 1 makes the first part false, so Pagar stays
                                            // visible; pagado = 1 with any other state hides it.
                                            if( (Datos.getInt("pagado") != 0 || Datos.getInt("reservado") != 1) &&
                                                    !Datos.getString("estado_actual").equals("Cancelado") &&
                                                    !Datos.getString("estado_actual").equals("Embarcado") &&
                                                    !Datos.getString("estado_actual").equals("Desembercado")){
                                                btnPagar.setVisibility(View.GONE);
                                            }

                                            // Clears the seat token again once the row is shown,
                                            // as onCreate does before the load.
                                            SPClass.deleteSP("cTokenSeat");
                                            // Unlike the passenger fields above, this text is set
                                            // without a null default or trimming.
                                            editTxtObservaciones.setText(Datos.getString("observaciones"));
                                        }

                                    }});
                                    Datos.close();
                                }

                            } else {
                                // In JDBC, no result set plus an update count of -1 means there
                                // are no more results, and this is the only way out of the loop.
                                if (loComando.getUpdateCount() == -1) {
                                    break;
                                }
                                baseApp.showLog("Result {} is just a count: {}"+Results+", "+loComando.getUpdateCount());
                            }

                            Results++;

                            // Moves to the next result. getMoreResults also closes the current
                            // result set, so each result set is only used in the pass in which it
                            // was obtained.
                            hasResultSet = loComando.getMoreResults();
                        }
                    }catch (Exception e) {
                        baseApp.showToast("Error al descargar los tickets: " + e);
                        e.printStackTrace();
                    }
                }
            }

        }catch (Exception e) {
            try {
                e.printStackTrace();
                baseApp.showToast("Ocurrió el error" + e);
            } catch (Exception ex) {
                baseApp.showToast("Ocurrió el error: " + ex);
            }
        }
    }

    //Este método consulta el asiento asignado al token guardado
    public void getSeat(){
        // Result counter, used as in getTicket: only the first result is read.
        int Results = 0;

        try {
            ConnectionClass connectionClass = new ConnectionClass(this);
            if (connectionClass.ConnectionMDS() != null){
                // The procedure takes one parameter, the seat token read in onResume.
                PreparedStatement loComando = baseApp.execute_SP("EXECUTE Transportistas.dbo.Consulta_Asiento_Token ?");

                if(loComando == null){
                    baseApp.showSnackBar("Error al Crear SP Consulta_Asiento_Token");
                }else {
                    try {
                        // The token is the raw preference string; onResume only calls getSeat when
                        // it differs from ND.
                        loComando.setString(1, cTokenSeat);

                        boolean hasResultSet = loComando.execute();

                        while (true) {
                            if (hasResultSet) {
                                if (Results == 0) {
                                    ResultSet Datos = loComando.getResultSet();
                                    // If several rows come back, the last row's seat is the one
                                    // kept and shown, on the main thread.
                                    baseApp.onMainThread(() -> { while (Datos.next()) {

                                        // The new seat replaces the one read by getTicket, so a
                                        // later save stores this seat.
                                        cSeat = Datos.getString("asiento");
                                        txtViewAsiento.setText("Asiento: "+ cSeat);
                                    }});
                                    Datos.close();
                                }

                            } else {
                                if (loComando.getUpdateCount() == -1) {
                                    break;
                                }
                                baseApp.showLog("Result {} is just a count: {}"+Results+", "+loComando.getUpdateCount());
                            }

                            Results++;

                            hasResultSet = loComando.getMoreResults();
                        }
                    }catch (Exception e) {
                        baseApp.showToast("Error al descargar los tickets: " + e);
                        e.printStackTrace();
                    }
                }
            }

        }catch (Exception e) {
            try {
                e.printStackTrace();
                baseApp.showToast("Ocurrió el error" + e);
            } catch (Exception ex) {
                baseApp.showToast("Ocurrió el error: " + ex);
            }
        }
    }

    //Este método guarda los cambios del boleto en la base de datos
    public void save(){
        // Result counter, used as in getTicket: only the first result, holding exito and mensaje,
        // is read.
        int Results = 0;

        try {
            ConnectionClass connectionClass = new ConnectionClass(this);
            if (connectionClass.ConnectionMDS() != null){
                // The ten parameters are, in order: user, folio, names, surnames, email, mobile,
                // gender, seat, observations, and a constant 0.
                PreparedStatement loComando = baseApp.execute_SP("EXECUTE Transportistas.dbo.Guarda_Cambios_Boleto_Fenix ?, ?, ?, ?, ?, ?, ?, ?, ?, ?");

                if(loComando == null){
                    baseApp.showSnackBar("Error al Crear SP Guarda_Cambios_Boleto_Fenix");
                }else {
                    try {
                        // The edits are read from the views on the main thread.
                        baseApp.onMainThread(() -> {
                        // The user id comes from the user entry in SPClass preferences, not from
                        // the ticket.
                        loComando.setInt(1, SPClass.intGetSP("user"));
                        loComando.setInt(2, nFolio);
                        loComando.setString(3, editTxtNombres.getText().toString());
                        loComando.setString(4, editTxtApellidos.getText().toString());
                        loComando.setString(5, editTxtEmail.getText().toString());
                        loComando.setString(6, editTxtCelular.getText().toString());

                        // The checked radio button is looked up by its id, and its visible label
                        // is sent as the gender, for example Mujer.
                        RadioButton rSelectedGender = findViewById(rGroupGender.getCheckedRadioButtonId());
                        loComando.setString(7, rSelectedGender.getText().toString());

                        loComando.setString(8, cSeat);
                        loComando.setString(9, editTxtObservaciones.getText().toString());
                        // The last parameter is always passed as 0 by this screen.
                        loComando.setInt(10, 0);
                        });

                        // Runs the save procedure; its results are walked the same way as in
                        // getTicket.
                        boolean hasResultSet = loComando.execute();

                        while (true) {
                            if (hasResultSet) {
                                if (Results == 0) {
                                    ResultSet Datos = loComando.getResultSet();
                                    baseApp.onMainThread(() -> { while (Datos.next()) {
                                        // exito = 1 closes the screen, after opening the payment
                                        // if Pagar asked for it; any other value opens the error
                                        // screen with the procedure's mensaje.
                                        if (Datos.getInt("exito") == 1){
                                            baseApp.showToast("Guardado con éxito.");
                                            if (bPayAfterSave) {
                                                functionsapp.goPayTicketActivity(nFolio, nPrice, cCurrency);
                                            }
                                            // Closes the screen after a successful save, whether
                                            // or not the payment screen was started.
                                            finish();
                                        }else{
                                            // The procedure's mensaje is trimmed and shown on the
                                            // error screen; this screen stays open.
                                            functionsapp.goErrorActivity(Datos.getString("mensaje").trim());
                                        }
                                    }});
                                    Datos.close();
                                }

                            } else {
                                if (loComando.getUpdateCount() == -1) {
                                    break;
                                }
                                baseApp.showLog("Result {} is just a count: {}"+Results+", "+loComando.getUpdateCount());
                            }

                            Results++;

                            hasResultSet = loComando.getMoreResults();
                        }
                    }catch (Exception e) {
                        baseApp.showToast("Error al descargar los tickets: " + e);
                        e.printStackTrace();
                    }
                }
            }

        }catch (Exception e) {
            try {
                e.printStackTrace();
                baseApp.showToast("Ocurrió el error" + e);
            } catch (Exception ex) {
                baseApp.showToast("Ocurrió el error: " + ex);
            }
        }
    }

    //Este método muestra el cuadro de carga, luego verifica si hay conexión a internet, y finalmente por el parametro cSection, ejecuta el respectivo proceso
    public void backgroundProcess(String cSection){
        //Muestra cuadro de carga
        LoadingDialog loadingDialog = new LoadingDialog(this);
        // A new dialog is created for each call and is dismissed at the end of that call's task.
        loadingDialog.startLoadingDialog();
        // Ejecuta el proceso después de 1 segundo
        handler = new Handler(Looper.getMainLooper());
        // After the one second delay the database work runs on BaseApp.SERVER_WORK, off the UI
        // thread, in the order the processes were asked for.
        handler.postDelayed(() -> BaseApp.SERVER_WORK.execute(() -> {
            try{
                //Verifica si hay conexión al servidor, mostrando un diálogo si la conexión falló
                if(baseApp.verifyServerConnection()){
                    // Network access is checked only after the server check has passed; each
                    // failure shows its own alert and skips the process.
                    if(BaseApp.isOnline(this)){

                        // The section name picks one of the three database methods; each method
                        // catches its own SQL errors and reports them.
                        switch (cSection) {

                            case "getTicket":
                                getTicket();
                                break;

                            case "getSeat":
                                getSeat();
                                break;

                            case "save":
                                save();
                                break;

                            default:
                                return;
                        }

                    }else {
                        baseApp.showAlertDialog("error", "Error","Prende tu señal de datos o conéctate a una red WIFI para poder descargar los datos", true);
                    }
                }else{
                    baseApp.showAlertDialog("error", "Error","No hay conexión al Servidor, reconfigura los datos de conexión e inténtalo de nuevo.", true);
                }
            }catch (Exception e){
                // Catches anything thrown by the connection checks or the chosen process, so the
                // dismiss step below still runs.
                baseApp.showAlert("Error", "Ocurrió un error, reporta el siguiente error al Dpto de Sistemas: "+e);
            }

            //Oculta el cuadro de carga
            try {
                // The dialog is a UI object, so it is dismissed on the main thread even though
                // this task runs on the executor.
                baseApp.onMainThread(loadingDialog::dismissDialog);
            }catch (Exception e) {
                baseApp.showLog("Ocurrió un error.");
            }
        }), 1000);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reread on every resume, including the first one right after onCreate, so returning from
        // the seat screen is picked up here.
        cTokenSeat = SPClass.strGetSP("cTokenSeat");

        // ND marks that no token is stored; any other value is sent to Consulta_Asiento_Token.
        if(!cTokenSeat.equals("ND")){
            // onCreate cleared any earlier token, so this is the seat just chosen for this ticket;
            // it replaces the one read from the ticket.
            backgroundProcess("getSeat");
        }

        SPClass.boolGetSP("bPayTicket");
    }

    @Override
    public void finish() {
        super.finish();
        // The reverse animations are applied on every close, whether it comes from the back
        // button, a successful save or a missing ticket.
        overridePendingTransition(R.anim.slide_down_reverse, R.anim.slide_up_reverse);
    }

}
