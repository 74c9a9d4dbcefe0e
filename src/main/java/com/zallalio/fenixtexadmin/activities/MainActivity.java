/*
 * Home menu. onCreate wires each button to a FunctionsApp navigation method. onResume, which runs
 * after onCreate and again on every return from another screen, sends the app to login when the
 * stored user is 0 and otherwise refreshes the user name and selected-trip labels from SPClass.
 */
package com.zallalio.fenixtexadmin.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.application.FunctionsApp;
import com.zallalio.fenixtexadmin.application.SPClass;

/**
 * The menu: the logged-in user, the selected trip and a button for each module.
 */
public class MainActivity extends AppCompatActivity {

    FunctionsApp functionsapp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    TextView txtViewUser, txtViewTravel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        txtViewUser = findViewById(R.id.txtViewUser);
        txtViewTravel = findViewById(R.id.txtViewTravel);

        // The buttons are looked up and wired once; none is kept in a field, only their listeners
        // are set.
        findViewById(R.id.btnBuyTicket).setOnClickListener(view -> functionsapp.goBuyTicketActivity());
        findViewById(R.id.btnReprint).setOnClickListener(view -> functionsapp.goReprintTicketActivity());
        findViewById(R.id.btnSelectTravel).setOnClickListener(view -> functionsapp.goSelectTravelActivity());
        findViewById(R.id.btnPassengers).setOnClickListener(view -> functionsapp.goPassengersTravelActivity());
        findViewById(R.id.btnConfiguration).setOnClickListener(view -> functionsapp.goConfigurationActivity());
        findViewById(R.id.btnAccount).setOnClickListener(view -> functionsapp.goAccountActivity());
        findViewById(R.id.btnConnection).setOnClickListener(view -> functionsapp.goChangeConnection());
        findViewById(R.id.btnRestoreDB).setOnClickListener(view -> functionsapp.goRestoreDBActivity());
        findViewById(R.id.btnAbout).setOnClickListener(view -> functionsapp.goAboutActivity());
    }

    /**
     * The user and the trip may change in the screens this menu opens, so they are read again on
     * every return; with no user stored the login opens instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (SPClass.intGetSP("user") == 0) {
            functionsapp.goLoginActivity();
            // Returning here keeps the labels from being filled for a logged-out session.
            return;
        }
        txtViewUser.setText("Usuario: " + SPClass.strGetSP("cNameUser"));
        String cTravel = SPClass.strGetSP("cTravelSelected");
        // "ND" marks an unset trip and shows a placeholder message; any other stored text is shown
        // after the prefix.
        txtViewTravel.setText(cTravel.equals("ND") ? "Sin viaje seleccionado." : "Viaje seleccionado: " + cTravel);
    }
}
