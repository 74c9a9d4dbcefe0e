package com.zallalio.fenixtexadmin.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.application.BaseApp;
import com.zallalio.fenixtexadmin.application.FunctionsApp;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.classes.LoadingDialog;
import com.zallalio.fenixtexadmin.models.Passenger;
import com.zallalio.fenixtexadmin.models.Travel;

import io.realm.Realm;
import io.realm.RealmResults;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class SelectTravelActivity extends AppCompatActivity {

    private Realm realm;

    //objetos globales de las actividades
    BaseApp baseApp = new BaseApp(this);

    FunctionsApp functionsapp = new FunctionsApp(this);

    SPClass spClass = new SPClass(this);

    Spinner spinnerTravels;

    List<String> listTravelsArray;

    RealmResults<Travel> travels;

    TextView  txtViewDestiny, txtViewOperator, txtViewDate;

    Button btnChange, btnSearchTravel, btnSave;

    LinearLayout layoutInfoTravel, layoutButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_travel);

        //oculta la barra de menu del inicio
        getSupportActionBar().hide();

        //Instancia de la BD
        baseApp.setUpRealmConfig();
        Realm.init(this);
        // This instance serves populateSpinnerTravels and selectTravel. searchTravel replaces the
        // field with a new default instance, and releases the one it replaces.
        realm = Realm.getDefaultInstance();

        //inicializando los controles globales
        txtViewDestiny = findViewById(R.id.txtViewDestiny);
        txtViewOperator = findViewById(R.id.txtViewOperator);
        txtViewDate = findViewById(R.id.txtViewDate);
        spinnerTravels = findViewById(R.id.spinnerTravels);
        btnChange = findViewById(R.id.btnChange);
        btnSearchTravel = findViewById(R.id.btnSearchTravel);
        btnSave = findViewById(R.id.btnSave);
        layoutInfoTravel = findViewById(R.id.layoutInfoTravel);

        layoutButtons = findViewById(R.id.layoutButtons);

        // The save and change buttons stay hidden until searchTravel finds the selected travel.
        layoutButtons.setVisibility(View.GONE);

        //botones
        btnChange.setOnClickListener(view-> changeTravel());

        btnSave.setOnClickListener(view -> selectTravel());

        btnSearchTravel.setOnClickListener(view -> backgroundProcess("searchTravel"));

        //saca toda la lista de los viajes de la BD
        backgroundProcess("searchTravels");

        //Empieza la animacion
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public void populateSpinnerTravels()  {
        try {
            //inicialzando los objetos
            travels = realm.where(Travel.class).findAll();
            listTravelsArray = new ArrayList<String>();

            //obteniendo los datos de la consulta
            for (int i = 0; i < travels.size(); i ++ ) {
                // A label looks like "#12, destino: X, operador: Y, fecha salida: Z". Position i
                // in this list is the same as index i in travels.
                listTravelsArray.add( "#" + travels.get(i).getViaje() + ", destino: " + travels.get(i).getNombre_destino() + ", operador: " + travels.get(i).getNombre_operador().trim() + ", fecha salida: " + travels.get(i).getFecha_salida()  );
            }

            //creando la lista del spinner
            ArrayAdapter<String> spinner_adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listTravelsArray);
            //agregando la lista al spinner
            spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerTravels.setAdapter(spinner_adapter);

            // Re-enabled here because searchTravel disables it after a successful search.
            spinnerTravels.setEnabled(true);
        }
        catch ( Exception ex ) {
            baseApp.showAlert("Error", "No se pudieron cargar las opciones de los orígenes: "  + ex );
        }
    }

    public void searchTravel() {
        PreparedStatement loComando;
        ResultSet Datos;
        int countResults = 0;
        boolean band = false;

        try {
            //obteniendo la BD, en el hilo principal, donde se usan el campo y sus viajes
            baseApp.onMainThread(() -> {
                Realm previous = realm;
                realm = Realm.getDefaultInstance();
                previous.close();
            });

            loComando = baseApp.execute_SP("EXECUTE Transportistas.dbo.Consulta_Viaje ?");

            if (loComando == null) {
                baseApp.showLog("Error al Crear SP Consulta_Viaje");
            } else {
                try (loComando) {
                    // The spinner position indexes travels directly, because
                    // populateSpinnerTravels builds the labels in the same order as travels.
                    baseApp.onMainThread(() -> loComando.setInt(1, travels.get(spinnerTravels.getSelectedItemPosition()).getViaje() ));

                    boolean isResultSet = loComando.execute();

                    // Walks the statement's results in the JDBC way. getMoreResults() moves to the
                    // next one, and the loop ends only when a result is neither a result set nor
                    // an update count (-1). Only the first result (countResults == 0) is read;
                    // later result sets are skipped and update counts are only logged.
                    while(true) {
                        if (isResultSet) {
                            if (countResults == 0) {
                                Datos = loComando.getResultSet();

                                baseApp.showLog("Descargando Viaje...");
                                // If several rows come back, the last one's values stay in the
                                // views. band records that at least one row was found.
                                while (Datos.next()) {

                                    //llenando los layouts
                                    String destiny = Datos.getString("nombre_destino").trim(), operator = Datos.getString("nombre_operador").trim(),
                                            date = baseApp.convertDateFormattedWithoutSeconds(Datos.getString("fecha_salida_programada"));
                                    baseApp.onMainThread(() -> {
                                        txtViewDestiny.setText(destiny);
                                        txtViewOperator.setText(operator);
                                        txtViewDate.setText(date);
                                    });

                                    band = true;
                                }
                                Datos.close();
                            }
                        }
                        else {
                            if (loComando.getUpdateCount() == -1) {

                                //aqui termina la consulta del viaje
                                if ( band == true ) {
                                    baseApp.onMainThread(() -> {
                                        layoutInfoTravel.setVisibility(View.VISIBLE);
                                        layoutButtons.setVisibility(View.VISIBLE);

                                        // Locks the spinner so the selected position keeps matching
                                        // the travel shown. selectTravel reads that same position,
                                        // and changeTravel unlocks it.
                                        spinnerTravels.setEnabled(false);
                                    });

                                } else {
                                    baseApp.showToast("No se encontró el viaje, inténtalo de nuevo.");
                                }

                                return;
                            } else {
                                //Cuando es count entonces se imprime el valor del count.
                                baseApp.showLog("Result {} is just a count: {}" + countResults + ", " + loComando.getUpdateCount());
                            }
                        }

                        countResults++;
                        isResultSet = loComando.getMoreResults();
                    }
                } catch (Exception ex) {
                    baseApp.showLog("Error en SP Consulta_Viaje, reporta el siguiente error al departamento de Sistemas: " + ex + " y se detuvo el proceso");
                    baseApp.showToast("No se pudo consultar el viaje, selecciona uno e inténtalo de nuevo.");
                }
            }
        } catch ( Exception ex ) {
            baseApp.showToast("Ocurrió el error: " + ex );
        }

    }

    public void changeTravel() {
        try {

            //habilita el Spinner
            spinnerTravels.setEnabled(true);

            //layouts
            layoutInfoTravel.setVisibility(View.GONE);

            layoutButtons.setVisibility(View.GONE);

        } catch ( Exception e ) {
            baseApp.showToast( "Ocurrió un error interno." );
        }
    }

    public void selectTravel() {
        try {

            // Stores the travel id and a summary such as "#12\nDestino: X\nFecha: Z". The
            // summary's destination and date come from the views filled by searchTravel.
            spClass.intSetSP("nTravelSelected", travels.get(spinnerTravels.getSelectedItemPosition()).getViaje());
            spClass.strSetSP("cTravelSelected", "#" + travels.get(spinnerTravels.getSelectedItemPosition()).getViaje() + "\nDestino: " + txtViewDestiny.getText().toString().trim() + "\nFecha: " + txtViewDate.getText().toString() );

            //elimina los registros de los pasajeros del viaje anterior
            realm.beginTransaction();
            realm.delete(Passenger.class);
            realm.commitTransaction();

            //destino representa a nombre_destino
            //fecha a fecha salida programada
            //viaje a entero, Id de viaje en si
            baseApp.showToast("Viaje seleccionado con éxito.");

            // Goes through the overridden finish(), so the reverse slide animation plays here too.
            finish();
        } catch ( Exception ex ) {
            baseApp.showToast( "Ocurrió un error interno.");

            ex.printStackTrace();
        }
    }

    //nos sirvirá para llenar la lista de los viajes del día
    public void searchTravels() {
        PreparedStatement loComando;
        ResultSet Datos;
        int countResults = 0;

        // This local realm shadows the field and is closed when the block exits. The spinner
        // itself is filled from the field instance.
        try ( Realm realm = Realm.getDefaultInstance()) {

            loComando = baseApp.execute_SP("EXECUTE Transportistas.dbo.Consulta_Viajes_Hoy");

            if (loComando == null) {
                baseApp.showLog("Error al Crear SP Consulta_Viajes_Hoy");
            } else {
                // Closing the statement also closes its result set, on every path.
                try (loComando) {

                    boolean isResultSet = loComando.execute();

                    while (true) {
                        if (isResultSet) {
                            // Only the first result set refreshes the local copy. All stored
                            // Travel rows are deleted before any are added, so the list holds only
                            // this query's travels.
                            if (countResults == 0) {
                                Datos = loComando.getResultSet();

                                baseApp.showLog("Descargando Entradas...");

                                realm.beginTransaction();
                                realm.delete(Travel.class);
                                realm.commitTransaction();

                                while (Datos.next()) {

                                    //iniciar una nueva transacción
                                    realm.beginTransaction();

                                    //crea el viaje con los datos de la consulta
                                    Travel travel = new Travel(
                                            Datos.getInt("viaje"),
                                            Datos.getString("nombre_destino").trim(),
                                            Datos.getString("nombre_operador").trim(),
                                            Datos.getString("cFecha_salida")
                                    );

                                    //guarda el viaje en la BD
                                    realm.copyToRealm(travel);

                                    //confirmar la transacción
                                    realm.commitTransaction();
                                }
                                Datos.close();

                            }
                        } else {
                            if (loComando.getUpdateCount() == -1) {

                                // The spinner is rebuilt only after every result has been
                                // consumed. If an exception occurs, the previous adapter stays in
                                // place.
                                baseApp.onMainThread(this::populateSpinnerTravels);

                                return;
                            } else {
                                //Cuando es count entonces se imprime el valor del count.
                                baseApp.showLog("Result {} is just a count: {}" + countResults + ", " + loComando.getUpdateCount());
                            }
                        }

                        countResults++;
                        isResultSet = loComando.getMoreResults();
                    }
                } catch (Exception ex) {
                    // A row that fails to read leaves its transaction open; it is cancelled, so
                    // later writes can run.
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    baseApp.showLog("Error en SP Consulta_Viajes_Hoy, reporta el siguiente error al departamento de Sistemas: " + ex + " y se detuvo el proceso");
                    baseApp.showToast("No se pudieron cargar los viajes del día, inténtalo de nuevo.");
                }
            }

        }
    }

    /**
     * Shows the loading dialog, then runs the named process 1000 ms later on BaseApp.SERVER_WORK,
     * off the main thread. Only "searchTravel" and "searchTravels" do any work. The server check
     * runs first, then the network check, and each failure shows its own dialog.
     */
    public void backgroundProcess( String process ) {

        //Dialogo de caraga
        LoadingDialog loadingDialog = new LoadingDialog(SelectTravelActivity.this);
        loadingDialog.startLoadingDialog();

        //runnable que ejecuta el proceso indicado
        Handler handler= new Handler(Looper.getMainLooper());
        // The task runs off the main thread, so it updates views through baseApp.onMainThread. The
        // delay gives the loading dialog time to appear before the work starts.
        handler.postDelayed(() -> BaseApp.SERVER_WORK.execute(() -> {
            try {
                if ( baseApp.verifyServerConnection() == true ) {

                    if ( BaseApp.isOnline(SelectTravelActivity.this) == true ) {
                        //funcion de descarga
                        switch( process ) {

                            case "searchTravel":
                                searchTravel();
                                break;

                            case "searchTravels":
                                searchTravels();
                                break;

                            default:
                                return;
                        }
                    } else {
                        baseApp.showAlertDialog("error","Error","Prende tu señal de datos o conéctate a una red WIFI para poder descargar los datos",true);
                    }
                } else {
                    baseApp.showAlertDialog("error","Error", "No hay conexión al Servidor, reconfigura los datos de conexión e inténtalo de nuevo.",true);
                }

            } catch ( Exception ex ) {
                baseApp.showAlert("Error", "Ocurrió un error, reporta el siguiente error al Dpto de Sistemas: " + ex );
            }

            //elimina la pantalla de carga despues del proceso
            try {
                // Reached after the chosen process or an error message has run. It sits in its own
                // try, so a failed dismiss is only logged.
                baseApp.onMainThread(loadingDialog::dismissDialog);
            } catch ( Exception ex ) {
                baseApp.showLog("Ocurrió un error.");
            }

        }), 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    public void finish() {
        super.finish();
        // Reverse of the entry animation set in onCreate, applied every time the activity
        // finishes.
        overridePendingTransition(R.anim.slide_down_reverse, R.anim.slide_up_reverse);
    }
}
