/*
 * Entry screen of the app. onCreate first sets up the Realm configuration, then goes straight to
 * the menu when a non-zero user number is stored. Otherwise the login button runs the check
 * through backgroundProcess, which waits one second on the main looper, checks the server and the
 * network, and calls login. login executes the validation procedure over JDBC, stores the session
 * in SPClass and opens the menu, plus the birthday screen when the server flags it.
 */
package com.zallalio.fenixtexadmin.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.application.BaseApp;
import com.zallalio.fenixtexadmin.application.FunctionsApp;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.classes.LoadingDialog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The launcher. Sets up the local store, then lets the staff log in against the server; a stored
 * user goes straight to the menu.
 */
public class LoginActivity extends AppCompatActivity {

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsapp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    EditText editTxtUser, editTxtPassword;
    Button btnLogin, btnConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();

        // Runs before the stored-user check, so the Realm setup happens even when the form is
        // skipped, and the early return then leaves every view field unbound.
        baseApp.setUpRealmConfig();

        if (SPClass.intGetSP("user") != 0) {
            functionsapp.goMainActivity();
            return;
        }

        editTxtUser = findViewById(R.id.editTxtUser);
        editTxtPassword = findViewById(R.id.editTxtPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnConnection = findViewById(R.id.btnConnection);

        btnLogin.setOnClickListener(view -> {
            baseApp.closeKeyboard();
            // The user name is checked after trimming but the password is not, so a password of
            // only spaces passes; login() sends both values the same way.
            if (editTxtUser.getText().toString().trim().isEmpty() || editTxtPassword.getText().toString().isEmpty()) {
                baseApp.showToast("Escriba su usuario y contraseña.");
            } else {
                backgroundProcess("login");
            }
        });

        btnConnection.setOnClickListener(view -> functionsapp.goChangeConnection());
    }

    /**
     * Only a row with exito 1 stores the user; otherwise the server's error is shown.
     */
    public void login() {
        boolean isResultSet, success = false, bBirthday = false;
        int countResults = 0;
        String cError = "";

        PreparedStatement loComando = baseApp.execute_SP("EXECUTE Transportistas.dbo.Valida_Usuario_App ?, ?");
        if (loComando == null) {
            baseApp.showLog("Error al Crear SP Valida_Usuario_App");
            return;
        }
        try {
            loComando.setString(1, editTxtUser.getText().toString().trim());
            loComando.setString(2, editTxtPassword.getText().toString());
            // execute returns true when the first result is a ResultSet, and false for an update
            // count or no result; only the first result, when it is a ResultSet, is read.
            isResultSet = loComando.execute();

            // JDBC walk over every result: getMoreResults moves to the next one, and a result that
            // is not a ResultSet with update count -1 means there are no more, which ends the
            // loop.
            while (true) {
                if (isResultSet) {
                    if (countResults == 0) {
                        ResultSet Datos = loComando.getResultSet();
                        // Each row overwrites the previous row's outcome. With several rows, a
                        // successful row sets success even if another row carried an error, and
                        // cError keeps the last error row's text.
                        while (Datos.next()) {
                            if (Datos.getInt("exito") == 1) {
                                success = true;
                                SPClass.intSetSP("user", Datos.getInt("usuario"));
                                SPClass.intSetSP("sucursal", Datos.getInt("sucursal"));
                                SPClass.strSetSP("cNameUser", Datos.getString("nombre").trim());
                                bBirthday = Datos.getBoolean("cumpleanos");
                            } else {
                                cError = Datos.getString("error");
                            }
                        }
                        Datos.close();
                    }
                } else {
                    if (loComando.getUpdateCount() == -1) {
                        break;
                    }
                    // Logging only; the "{}" placeholders are concatenated as they are, not filled
                    // in, and the numbers follow them.
                    baseApp.showLog("Result {} is just a count: {}" + countResults + ", " + loComando.getUpdateCount());
                }
                countResults++;
                isResultSet = loComando.getMoreResults();
            }

            if (success) {
                functionsapp.goMainActivity();
                if (bBirthday) {
                    functionsapp.goBirthdayActivity();
                }
            } else {
                // cError stays empty when the procedure returned no rows, so the alert then has a
                // title and no text.
                baseApp.showAlert("Error", cError);
            }
        } catch (Exception ex) {
            // Failures only reach the log; backgroundProcess still dismisses the loading dialog.
            baseApp.showLog("Error en SP Valida_Usuario_App, reporta el siguiente error al departamento de Sistemas: " + ex + " y se detuvo el proceso");
        }
    }

    public void backgroundProcess(final String process) {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.startLoadingDialog();

        // postDelayed on the main looper lets the loading dialog draw first; the work then runs on
        // the main thread and holds the UI until it returns.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            try {
                if (baseApp.verifyServerConnection()) {
                    if (BaseApp.isOnline(this)) {
                        // Only "login" is handled; any other process name does nothing beyond the
                        // two checks.
                        switch (process) {
                            case "login":
                                login();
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

            // Dismissal runs after every branch, including caught errors, and a failure to dismiss
            // is only logged.
            try {
                loadingDialog.dismissDialog();
            } catch (Exception e) {
                baseApp.showLog("Ocurrió un error.");
            }
        }, 1000);
    }
}
