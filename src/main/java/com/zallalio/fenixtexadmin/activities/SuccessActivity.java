/*
 * Shows a screen titled "Éxito" with one fixed message and a close button that finishes it;
 * nothing is read from the intent or returned.
 */
package com.zallalio.fenixtexadmin.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.fenixtexadmin.R;

/**
 * Shows a fixed success text; goSuccessActivity passes no extra.
 */
public class SuccessActivity extends AppCompatActivity {

    TextView txtViewMessage;
    Button btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setTitle("Éxito");

        txtViewMessage = findViewById(R.id.txtViewMessage);
        btnClose = findViewById(R.id.btnClose);

        // The same text appears whatever process led here.
        txtViewMessage.setText("El proceso se realizó con éxito.");
        btnClose.setOnClickListener(view -> finish());
    }
}
