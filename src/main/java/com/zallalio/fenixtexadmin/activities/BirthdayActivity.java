/*
 * A one-button screen that reuses the generic message layout to greet the user by the name the
 * login stored; LoginActivity opens it after the menu when the server flags the birthday, and the
 * button only closes this screen.
 */
package com.zallalio.fenixtexadmin.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.application.SPClass;

/**
 * Greets the logged-in user on the birthday the server reports at login.
 */
public class BirthdayActivity extends AppCompatActivity {

    SPClass spClass = new SPClass(this);
    TextView txtViewMessage;
    Button btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setTitle("¡Feliz cumpleaños!");

        txtViewMessage = findViewById(R.id.txtViewMessage);
        btnClose = findViewById(R.id.btnClose);

        txtViewMessage.setText("¡Feliz cumpleaños, " + SPClass.strGetSP("cNameUser") + "! Te desea todo el equipo.");
        btnClose.setOnClickListener(view -> finish());
    }
}
