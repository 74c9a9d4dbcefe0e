/*
 * Replaces the local City table with the server's catalogue. The download button goes through
 * backgroundProcess, which shows a loading dialog, waits one second on the main looper, checks the
 * server and the network, and calls downloadCities. downloadCities executes the procedure,
 * rewrites the table inside one Realm transaction and opens the success screen, or the error
 * screen on an exception. Back navigation goes home through FunctionsApp.
 */
package com.zallalio.fenixtexadmin.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.application.BaseApp;
import com.zallalio.fenixtexadmin.application.FunctionsApp;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.classes.LoadingDialog;
import com.zallalio.fenixtexadmin.models.City;

import io.realm.Realm;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Downloads the catalogue of cities into the local store, replacing the old rows.
 */
public class RestoreDBActivity extends AppCompatActivity {

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsapp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);
    /**
     * Default Realm instance, opened in onCreate and used by downloadCities on the main thread.
     */
    private Realm realm;

    Button btnDownload;
    ImageButton imgBtnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_db);
        getSupportActionBar().hide();

        realm = Realm.getDefaultInstance();

        btnDownload = findViewById(R.id.btnDownload);
        imgBtnBack = findViewById(R.id.imgBtnBack);

        btnDownload.setOnClickListener(view -> backgroundProcess("downloadCities"));
        imgBtnBack.setOnClickListener(view -> onBackPressed());
    }

    public void downloadCities() {
        boolean isResultSet, success = false;
        int countResults = 0;

        // The procedure takes no parameters, so the statement is executed as built.
        PreparedStatement loComando = baseApp.execute_SP("EXECUTE Transportistas.dbo.Consulta_Ciudades");
        if (loComando == null) {
            baseApp.showLog("Error al Crear SP Consulta_Ciudades");
            return;
        }
        try {
            isResultSet = loComando.execute();

            while (true) {
                if (isResultSet) {
                    if (countResults == 0) {
                        ResultSet Datos = loComando.getResultSet();
                        baseApp.showLog("Descargando Ciudades...");
                        // The delete and the inserts share one transaction, so the commit replaces
                        // the whole table at once. The old rows are gone even when the result set
                        // is empty, and success is still set in that case.
                        realm.beginTransaction();
                        realm.delete(City.class);
                        while (Datos.next()) {
                            // Names are trimmed before they are stored, e.g. "Puebla   " is stored
                            // as "Puebla".
                            realm.copyToRealm(new City(Datos.getInt("ciudad"), Datos.getString("nombre").trim()));
                        }
                        realm.commitTransaction();
                        Datos.close();
                        success = true;
                    }
                } else {
                    // Update count -1 with no result set means the statement has no further
                    // results.
                    if (loComando.getUpdateCount() == -1) {
                        break;
                    }
                    baseApp.showLog("Result {} is just a count: {}" + countResults + ", " + loComando.getUpdateCount());
                }
                countResults++;
                isResultSet = loComando.getMoreResults();
            }

            // success is set only by reading a first result set, so a procedure that returns only
            // counts ends with neither screen opened.
            if (success) {
                functionsapp.goSuccessActivity();
            }
        } catch (Exception ex) {
            // Failures here open the error screen with the exception text instead of only being
            // logged.
            functionsapp.goErrorActivity("Error en SP Consulta_Ciudades, reporta el siguiente error al departamento de Sistemas: " + ex);
        }
    }

    public void backgroundProcess(final String process) {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.startLoadingDialog();

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            try {
                // The server connection is checked before the device's network state, so the
                // server message is shown whenever the server test fails, even with no network.
                if (baseApp.verifyServerConnection()) {
                    if (BaseApp.isOnline(this)) {
                        switch (process) {
                            case "downloadCities":
                                downloadCities();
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

            // Dismissed after every branch; a failure to dismiss is only logged.
            try {
                loadingDialog.dismissDialog();
            } catch (Exception e) {
                baseApp.showLog("Ocurrió un error.");
            }
        }, 1000);
    }

    /**
     * FunctionsApp finished the caller, so leaving goes home.
     */
    @Override
    public void onBackPressed() {
        functionsapp.goHomeActivity();
    }
}
