/*
 * Shows the installed version name and asks the Fenix web service for the newest one,
 * asynchronously through Retrofit. onCreate reads the package's versionName into cVersion before
 * it calls getLastVersion, because the callback compares the served version with that field by
 * exact string equality. The service's base URL comes from the stored "cUrlApi" setting. Back
 * navigation goes home through FunctionsApp instead of finishing.
 */
package com.zallalio.fenixtexadmin.activities;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.api.FenixAPI;
import com.zallalio.fenixtexadmin.application.FunctionsApp;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.models.WResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's name and version, and the latest version that the Fenix web service knows.
 */
public class AboutActivity extends AppCompatActivity {

    FunctionsApp functionsapp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    TextView txtViewVersion, txtViewLastVersion;
    ImageButton imgBtnBack;
    /**
     * Stays empty if the package lookup fails, and an empty value matches only an empty served
     * version.
     */
    String cVersion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().hide();

        txtViewVersion = findViewById(R.id.txtViewVersion);
        txtViewLastVersion = findViewById(R.id.txtViewLastVersion);
        imgBtnBack = findViewById(R.id.imgBtnBack);

        try {
            // getPackageInfo throws when the package name is not found; the catch below resets the
            // field to empty.
            cVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ex) {
            cVersion = "";
        }
        txtViewVersion.setText(getString(R.string.app_name) + "\nVersión " + cVersion);
        imgBtnBack.setOnClickListener(view -> onBackPressed());

        getLastVersion();
    }

    public void getLastVersion() {
        txtViewLastVersion.setText("Consultando la última versión...");
        try {
            // Any exception thrown while building the client or enqueuing the call lands in the
            // catch below, which points the user to the connection settings.
            FenixAPI fenixAPI = FenixAPI.create(this, SPClass.strGetSP("cUrlApi"));
            // enqueue returns at once, and onResponse or onFailure runs later on the main thread,
            // which is why they can set the TextView directly.
            fenixAPI.getLastVersion().enqueue(new Callback<WResponse>() {
                @Override
                public void onResponse(Call<WResponse> call, Response<WResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        String cLastVersion = response.body().getVersion();
                        // Equal strings, e.g. "1.4" served and "1.4" installed, report the app as
                        // current; anything else, including "1.4.0" against "1.4", asks for an
                        // update.
                        txtViewLastVersion.setText("Última versión: " + cLastVersion + (cLastVersion.equals(cVersion)
                                ? "\nTienes la versión más reciente." : "\nHay una nueva versión, actualiza la app."));
                    } else {
                        txtViewLastVersion.setText("No se pudo consultar la última versión.");
                    }
                }

                @Override
                public void onFailure(Call<WResponse> call, Throwable t) {
                    txtViewLastVersion.setText("No se pudo consultar la última versión.");
                }
            });
        } catch (Exception ex) {
            txtViewLastVersion.setText("Configura la URL del servicio en la sección de Conexión.");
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
