/*
 * Confirms payment of one passenger's ticket stored locally in Realm. onCreate finds the Passenger
 * whose boleto equals the nTicket extra, shows its number and its price in pesos or dollars, and
 * closes if none is found. Saving sets pagado in a Realm write transaction, then closes this
 * screen and opens the passenger travel screen with the same ticket and status.
 */
package com.zallalio.fenixtexadmin.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.application.BaseApp;
import com.zallalio.fenixtexadmin.application.FunctionsApp;
import com.zallalio.fenixtexadmin.models.Passenger;

import io.realm.Realm;

public class PendingPaymentActivity extends AppCompatActivity {

    FunctionsApp functionsApp = new FunctionsApp(this);
    BaseApp baseApp = new BaseApp(this);
    TextView txtViewTicket, txtViewPrice;
    Button btnCancel, btnSave;
    /**
     * Taken from the intent and 0 when missing; 0 is reported but still looked up.
     */
    int nTicket;
    String cStatus, cCurrency;
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_payment);
        getSupportActionBar().hide();

        if(getIntent().getExtras() != null){
            nTicket = getIntent().getExtras().getInt("nTicket");
            cStatus = getIntent().getExtras().getString("cStatus");
        }else{
            nTicket = 0;
            cStatus = "";
        }

        realm = Realm.getDefaultInstance();

        if(nTicket == 0){
            baseApp.showToast("Error al obtener el boleto");
        }

        // A missing ticket ends here, before any view is looked up, and onDestroy still closes
        // realm.
        Passenger passenger = realm.where(Passenger.class).equalTo("boleto",nTicket).findFirst();

        if(passenger == null){
            baseApp.showToast("Error al obtener el boleto");
            finish();
            return;
        }

        txtViewTicket = findViewById(R.id.txtViewTicket);
        txtViewPrice = findViewById(R.id.txtViewPrice);
        btnCancel = findViewById(R.id.btnCancel);
        btnSave = findViewById(R.id.btnSave);

        txtViewTicket.setText("#" + passenger.getBoleto());

        // Currency code "MXP" maps to the label "MXN" and the MN amount; any other value is shown
        // as USD with the ME amount.
        if(passenger.getMoneda().trim().equals("MXP")) {
            cCurrency = "MXN";
        }else{
            cCurrency = "USD";
        }

        if(passenger.getMoneda().trim().equals("MXP")) {
            txtViewPrice.setText("$" + passenger.getImporte_MN() + " " + cCurrency);
        }else{
            txtViewPrice.setText("$" + passenger.getImporte_ME() + " " + cCurrency);
        }

        btnCancel.setOnClickListener(view -> {
            finish();
        });

        btnSave.setOnClickListener(view -> {
            // The change is made on the managed passenger object inside a transaction, so it is
            // written to Realm on commit.
            realm.beginTransaction();
            passenger.setPagado(true);
            realm.commitTransaction();
            baseApp.showToast("Saldado con éxito");
            // finish only schedules the close, so the next line still runs and starts the travel
            // screen.
            finish();
            functionsApp.goPassengersTravelActivity(passenger.getBoleto(),cStatus);
        });

        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    @Override
    public void finish()
    {
        super.finish();

        overridePendingTransition(R.anim.slide_down_reverse, R.anim.slide_up_reverse);
    }

}
