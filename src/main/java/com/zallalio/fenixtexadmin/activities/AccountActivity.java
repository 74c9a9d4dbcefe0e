/*
 * Displays the session values that LoginActivity stores: the name, the user number and the branch
 * number. On log-out it deletes those three keys and opens the login screen, leaving the other
 * stored settings, such as the connection data and the selected trip, untouched.
 */
package com.zallalio.fenixtexadmin.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.application.FunctionsApp;
import com.zallalio.fenixtexadmin.application.SPClass;

/**
 * The logged-in user's name, id and branch, and the log-out.
 */
public class AccountActivity extends AppCompatActivity {

    FunctionsApp functionsapp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    TextView txtViewName, txtViewUser, txtViewBranch;
    Button btnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setTitle("Cuenta");

        txtViewName = findViewById(R.id.txtViewName);
        txtViewUser = findViewById(R.id.txtViewUser);
        txtViewBranch = findViewById(R.id.txtViewBranch);
        btnLogout = findViewById(R.id.btnLogout);

        txtViewName.setText(SPClass.strGetSP("cNameUser"));
        txtViewUser.setText("Usuario #" + SPClass.intGetSP("user"));
        txtViewBranch.setText("Sucursal #" + SPClass.intGetSP("sucursal"));

        // The keys are deleted before navigating, because the login screen jumps to the menu while
        // a non-zero user is stored.
        btnLogout.setOnClickListener(view -> {
            SPClass.deleteSP("user");
            SPClass.deleteSP("sucursal");
            SPClass.deleteSP("cNameUser");
            functionsapp.goLoginActivity();
        });
    }
}
