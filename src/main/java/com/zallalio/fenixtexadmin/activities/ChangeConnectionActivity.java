/*
 * Edits the five connection settings kept in SPClass: the four database values and the web service
 * base URL. On create the fields are filled from storage, with the "ND" absent marker shown blank.
 * Save and Test both go through saveSettings, which writes all five back. Download fills only the
 * four database fields, from the web service at the URL typed on screen, and leaves storing them
 * to a later save.
 */
package com.zallalio.fenixtexadmin.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.api.FenixAPI;
import com.zallalio.fenixtexadmin.application.BaseApp;
import com.zallalio.fenixtexadmin.application.FunctionsApp;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.models.WResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The server settings that ConnectionClass reads: server (host:port), database, user and
 * password, typed or downloaded from the Fenix web service, whose base URL is kept here too.
 */
public class ChangeConnectionActivity extends AppCompatActivity {

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsapp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    EditText editTxtServer, editTxtDatabase, editTxtUserDB, editTxtPasswordDB, editTxtUrlApi;
    Button btnDownload, btnTest, btnSave;
    ImageButton imgBtnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_connection);
        getSupportActionBar().hide();

        editTxtServer = findViewById(R.id.editTxtServer);
        editTxtDatabase = findViewById(R.id.editTxtDatabase);
        editTxtUserDB = findViewById(R.id.editTxtUserDB);
        editTxtPasswordDB = findViewById(R.id.editTxtPasswordDB);
        editTxtUrlApi = findViewById(R.id.editTxtUrlApi);
        btnDownload = findViewById(R.id.btnDownload);
        btnTest = findViewById(R.id.btnTest);
        btnSave = findViewById(R.id.btnSave);
        imgBtnBack = findViewById(R.id.imgBtnBack);

        editTxtServer.setText(setting("cServer"));
        editTxtDatabase.setText(setting("cDatabase"));
        editTxtUserDB.setText(setting("cUserDB"));
        editTxtPasswordDB.setText(setting("cPasswordDB"));
        editTxtUrlApi.setText(setting("cUrlApi"));

        btnSave.setOnClickListener(view -> {
            saveSettings();
            baseApp.showToast("Datos de conexión guardados.");
        });

        // The typed settings are saved first, so the test is of what the fields show.
        btnTest.setOnClickListener(view -> {
            saveSettings();
            // verifyServerConnection returns its answer directly, so the click handler waits for
            // the result before choosing a toast.
            if (baseApp.verifyServerConnection()) {
                baseApp.showToast("Conexión exitosa con el servidor.");
            } else {
                baseApp.showToast("No se pudo conectar con el servidor.");
            }
        });

        btnDownload.setOnClickListener(view -> downloadConnectionData());

        imgBtnBack.setOnClickListener(view -> onBackPressed());
    }

    /**
     * "ND", the value of an absent setting, shows as an empty field.
     */
    private String setting(String key) {
        String value = SPClass.strGetSP(key);
        return value.equals("ND") ? "" : value;
    }

    /**
     * Every field except the password is trimmed, so spaces at either end of a password are kept
     * as part of it.
     */
    public void saveSettings() {
        SPClass.strSetSP("cServer", editTxtServer.getText().toString().trim());
        SPClass.strSetSP("cDatabase", editTxtDatabase.getText().toString().trim());
        SPClass.strSetSP("cUserDB", editTxtUserDB.getText().toString().trim());
        SPClass.strSetSP("cPasswordDB", editTxtPasswordDB.getText().toString());
        SPClass.strSetSP("cUrlApi", editTxtUrlApi.getText().toString().trim());
    }

    /**
     * Fills the fields from the web service; they are stored when the user saves.
     */
    public void downloadConnectionData() {
        try {
            // The client is built from the URL typed on screen, not the stored one, so a new URL
            // can be tried before it is saved.
            FenixAPI fenixAPI = FenixAPI.create(this, editTxtUrlApi.getText().toString().trim());
            fenixAPI.getConnectionData().enqueue(new Callback<WResponse>() {
                @Override
                public void onResponse(Call<WResponse> call, Response<WResponse> response) {
                    // A body is required as well as a 2xx code, because a successful response can
                    // carry no body.
                    if (response.isSuccessful() && response.body() != null) {
                        editTxtServer.setText(response.body().getServer());
                        editTxtDatabase.setText(response.body().getDatabase());
                        editTxtUserDB.setText(response.body().getUser());
                        editTxtPasswordDB.setText(response.body().getPassword());
                        baseApp.showToast("Datos descargados, guárdalos para usarlos.");
                    } else {
                        // Non-2xx answers show the HTTP status, e.g. 404 for a wrong path under
                        // the base URL.
                        baseApp.showToast("El servicio respondió con el error " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<WResponse> call, Throwable t) {
                    baseApp.showToast("No se pudo consultar el servicio: " + t.getMessage());
                }
            });
        } catch (Exception ex) {
            // Reached when building the client or enqueuing throws synchronously; network errors
            // arrive in onFailure instead.
            baseApp.showToast("La URL del servicio no es válida.");
        }
    }

    /**
     * FunctionsApp finished the caller, so leaving goes home.
     */
    @Override
    public void onBackPressed() {
        functionsapp.goHomeActivity();
    }
}
