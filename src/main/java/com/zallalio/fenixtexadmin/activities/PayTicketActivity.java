/*
 * Takes payment for one ticket split across MXN cash, USD cash and credit card, and converts each
 * amount into the ticket's currency to show the total received and the change. onCreate reads the
 * folio, price and currency from the intent extras and makes every amount field recompute through
 * getAmounts on each keystroke. It then calls backgroundProcess to load the exchange rate through
 * getExchangeRate. getAmounts keeps nValueReceived, which the save button compares with nPrice.
 * For folio 0 the split from generateSplitPays is kept in shared preferences; otherwise
 * backgroundProcess runs savePayment, which sends the split to a stored procedure.
 */
package com.zallalio.fenixtexadmin.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.application.BaseApp;
import com.zallalio.fenixtexadmin.application.ConnectionClass;
import com.zallalio.fenixtexadmin.application.FunctionsApp;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.classes.LoadingDialog;

import io.realm.Realm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class PayTicketActivity extends AppCompatActivity {

    /**
     * Built with the activity as context during field initialisation, before onCreate runs, and
     * shared by every method below.
     */
    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsapp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);
    ImageButton imgBtnBack;

    /**
     * The txtViewCash and txtViewCreditCard labels show each entered amount after conversion into
     * the ticket's currency, not the raw input.
     */
    TextView txtViewFolio, txtViewTotalReceived, txtChange, txtTotal, txtViewCashMXN, txtViewCashUSD, txtViewCreditCard, txtExchangeRate;

    EditText editTxtCashMXN, editTxtCashUSD, editTxtCreditCard;
    Button btnSave;

    /**
     * Zero when the intent carries no folio, and saving then stores the payment locally instead of
     * calling the server.
     */
    int nFolio;
    /**
     * nExchangeRate stays 1.00 until getExchangeRate reads a row, so amounts typed before it loads
     * convert one to one. nValueReceived is written only by getAmounts.
     */
    double nPrice, nValueReceived, nExchangeRate = 1.00;
    /**
     * Trimmed and compared with "MXN" in getAmounts; any other value, including the empty string
     * used when extras are missing, takes the non-MXN conversion branch.
     */
    String cCurrency;

    /**
     * Opened in onCreate and closed in onDestroy, so it lives exactly as long as the activity.
     */
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_ticket);
        getSupportActionBar().hide();

        realm = Realm.getDefaultInstance();

        // Without extras the screen still opens with price 0, so any amount, even none, passes the
        // save check.
        if(getIntent().getExtras() != null){
            nFolio = getIntent().getExtras().getInt("nFolio");
            nPrice = getIntent().getExtras().getDouble("nPrice");
            cCurrency = getIntent().getExtras().getString("cCurrency");
        }else{
            nFolio = 0;
            nPrice = 0;
            cCurrency = "";
        }

        txtViewFolio = findViewById(R.id.txtViewFolio);
        txtChange = findViewById(R.id.txtChange);
        txtViewTotalReceived = findViewById(R.id.txtViewTotalReceived);
        txtTotal = findViewById(R.id.txtTotal);
        txtExchangeRate = findViewById(R.id.txtExchangeRate);
        txtViewCashMXN = findViewById(R.id.txtViewCashMXN);
        txtViewCashUSD = findViewById(R.id.txtViewCashUSD);
        txtViewCreditCard = findViewById(R.id.txtViewCreditCard);
        editTxtCashMXN = findViewById(R.id.editTxtCashMXN);
        editTxtCashUSD = findViewById(R.id.editTxtCashUSD);
        editTxtCreditCard = findViewById(R.id.editTxtCreditCard);

        imgBtnBack = findViewById(R.id.imgBtnBack);
        btnSave = findViewById(R.id.btnSave);

        // Each of the three fields recomputes the totals on every change, so the displayed change
        // follows the user while typing; getAmounts catches its own errors, so this catch only
        // sees anything it lets through.
        editTxtCashMXN.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    getAmounts();
                }catch (Exception ex){
                    baseApp.showToast("Ocurrió un error");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTxtCashUSD.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    getAmounts();
                }catch (Exception ex){
                    baseApp.showToast("Ocurrió un error");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTxtCreditCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    getAmounts();
                }catch (Exception ex){
                    baseApp.showToast("Ocurrió un error");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Folio 0 marks a ticket not yet created, so a generic heading replaces the number.
        if(nFolio != 0) {
            txtViewFolio.setText("Folio #" + nFolio);
        }else{
            txtViewFolio.setText("Pago de nuevo boleto");
        }

        imgBtnBack.setOnClickListener(view -> {
            finish();
        });

        btnSave.setOnClickListener(view -> {
            // nValueReceived is only as fresh as the last successful getAmounts call; before any
            // typing it is 0, so a positive price blocks saving.
            if(nValueReceived < nPrice){
                baseApp.showToast("Aún falta pendiente por pagar.");
            }else{
                // Folio 0 means a ticket not yet created. The split and the amount received are
                // then only kept in shared preferences under "cSplitPays" and "nValueReceived",
                // and the server procedure runs only for an existing folio.
                if(nFolio == 0) {
                    // An amount that is not a number is reported, and nothing is kept.
                    try {
                        spClass.strSetSP("cSplitPays", generateSplitPays());
                    } catch (NumberFormatException ex) {
                        baseApp.showToast("Ocurrió un error al convertir las cantidad.");
                        return;
                    }
                    // The sale records the amount received with its payment.
                    spClass.strSetSP("nValueReceived", Double.toString(nValueReceived));
                    baseApp.showToast("Pago registrado");
                    finish();
                }else {
                    // The server call goes through backgroundProcess, which shows the loading
                    // dialog and checks connectivity first.
                    backgroundProcess("savePayment");
                }
            }
        });

        // Shows the price as passed in, already in cCurrency, rounded by baseApp.
        txtTotal.setText("$ " + baseApp.round(nPrice) + " " + cCurrency);
        // Runs last so the views and listeners exist when the rate arrives and is written to
        // txtExchangeRate.
        backgroundProcess("getExchangeRate");

    }

    /**
     * Parses the three fields, with empty ones counting as 0, converts them into the ticket
     * currency and updates the labels, the total received and the change. For an MXN ticket only
     * USD cash is converted, multiplied by the rate. Otherwise MXN cash and card are divided by
     * it, so the card amount is taken as MXN. Example at rate 17.5: an MXN ticket of 300 paid with
     * 100 MXN and 10 USD gives 100 + 175 = 275 received and -25 change. A USD ticket of 20 paid
     * with 350 MXN gives 20 received and 0 change.
     */
    public void getAmounts(){

        try{

            double nCashMXN = 0.00, nCashUSD = 0.00, nCreditCard = 0.00, nChange = 0.00;

            if(!editTxtCashMXN.getText().toString().isEmpty()){
                nCashMXN = Double.parseDouble(editTxtCashMXN.getText().toString());
            }

            if(!editTxtCashUSD.getText().toString().isEmpty()){
                nCashUSD = Double.parseDouble(editTxtCashUSD.getText().toString());
            }

            if(!editTxtCreditCard.getText().toString().isEmpty()){
                nCreditCard = Double.parseDouble(editTxtCreditCard.getText().toString());
            }

            if(cCurrency.trim().equals("MXN")){
                nCashUSD = nCashUSD * nExchangeRate;
            }else{
                nCashMXN = nCashMXN / nExchangeRate;
                nCreditCard = nCreditCard / nExchangeRate;
            }

            txtViewCashMXN.setText(Double.toString(nCashMXN));
            txtViewCashUSD.setText(Double.toString(nCashUSD));
            txtViewCreditCard.setText(Double.toString(nCreditCard));

            // Sum of the already converted amounts, assigned only when all three fields parse.
            nValueReceived = nCashMXN + nCashUSD + nCreditCard;

            nChange = nValueReceived - nPrice;

            txtViewTotalReceived.setText("$ " + baseApp.formattedNumber(nValueReceived));
            txtChange.setText("$ " + baseApp.formattedNumber(nChange));

        }catch (Exception ex){
            // A partial entry such as "." fails Double.parseDouble and lands here before
            // nValueReceived is assigned, so the total from the last valid input is kept.
            baseApp.showToast("Ocurrió un error al convertir las cantidad.");
            baseApp.showLog("Error: " + ex);
        }

    }

    /**
     * Runs the exchange-rate stored procedure and walks every result it returns. Only the first
     * result (index 0) is read, and if it holds several rows the last row's tipo_cambio wins.
     * Update counts are only logged. When the connection or statement cannot be made,
     * nExchangeRate keeps its current value.
     */
    public void getExchangeRate(){

        PreparedStatement loComando = null;

        int nIndice = 0;

        try {

            ConnectionClass connectionClass = new ConnectionClass(this.getApplicationContext());
            Connection con = connectionClass.ConnectionMDS();
            ResultSet Datos;
            String query;

            if (con == null) {
                return;
            } else {

                query = "EXECUTE ERP_CIE.dbo.Trae_Tipo_Cambio_App";

                // The statement comes from baseApp.execute_SP rather than from con; here con only
                // decides whether to continue.
                loComando = baseApp.execute_SP(query);

                if(loComando == null){
                    baseApp.showSnackBar("Error al Crear SP Trae_Tipo_Cambio_App");
                    return;
                }

                try{

                    boolean isResult = loComando.execute();

                    // JDBC multiple-result loop: it continues while the current result is a result
                    // set or an update count, and stops once getMoreResults returns false and
                    // getUpdateCount is -1.
                    while (isResult || loComando.getUpdateCount() != -1) {
                        if (isResult) {

                            if (nIndice == 0) {

                                Datos = loComando.getResultSet();

                                while (Datos.next()) {
                                    // Amounts already typed are not recomputed here; they pick up
                                    // the new rate on their next edit.
                                    nExchangeRate = Datos.getDouble("tipo_cambio");
                                    // Rounded only for display; nExchangeRate keeps the full value
                                    // used by getAmounts.
                                    txtExchangeRate.setText(Double.toString(baseApp.round(nExchangeRate)));
                                }

                                Datos.close();
                            }
                        } else {
                            baseApp.showLog("Result {} is just a count: {}" + nIndice + ", " + loComando.getUpdateCount());
                        }

                        isResult = loComando.getMoreResults();
                        nIndice++;
                    }
                }catch (Exception ex){
                    functionsapp.goErrorActivity("Error al guardar el pago del boleto: " + ex);
                    ex.printStackTrace();
                }

            }

        } catch (Exception e) {
            try {
                e.printStackTrace();
                baseApp.showToast("Ocurrió el error" + e);
            } catch (Exception ex) {
                baseApp.showToast("Ocurrió el error: " + ex);
            }
        }

    }

    /**
     * Sends the payment to Guarda_Pago_Boleto and reads its answer rows for an exito flag. The
     * parameters, in order, are the user id from shared preferences, the folio, the amount
     * received, the price, the split string and true. Each row overwrites bResp, so the last row
     * decides, and a failing row also opens the error screen with its error text. Only on success
     * does it set bPayTicket and close.
     */
    public void savePayment(){

        PreparedStatement loComando = null;

        int nIndice = 0;

        boolean bResp = false;

        try {

            ConnectionClass connectionClass = new ConnectionClass(this.getApplicationContext());
            Connection con = connectionClass.ConnectionMDS();
            ResultSet Datos;
            String query;

            if (con == null) {
                return;
            } else {

                query = "EXECUTE Transportistas.dbo.Guarda_Pago_Boleto ?, ?, ?, ?, ?, ?";

                loComando = baseApp.execute_SP(query);

                if(loComando == null){
                    baseApp.showSnackBar("Error al Crear SP Guarda_Pago_Boleto");
                    return;
                }

                try{
                    //Parametros de entrada
                    loComando.setInt(1, spClass.intGetSP("user"));
                    loComando.setInt(2, nFolio);
                    loComando.setDouble(3, nValueReceived);
                    loComando.setDouble(4, nPrice);
                    // generateSplitPays can throw NumberFormatException here; it is caught below
                    // and sent to the error screen before the statement executes.
                    loComando.setString(5, generateSplitPays());
                    loComando.setBoolean(6, true);

                    boolean isResult = loComando.execute();

                    while (isResult || loComando.getUpdateCount() != -1) {
                        if (isResult) {

                            if (nIndice == 0) {

                                Datos = loComando.getResultSet();

                                while (Datos.next()) {

                                    if(Datos.getInt("exito") == 1){
                                        bResp = true;
                                        // Set for each successful row, marking in shared
                                        // preferences that the ticket list should be reloaded.
                                        spClass.boolSetSP("refreshDataTickets", true);
                                    }else{
                                        bResp = false;
                                        functionsapp.goErrorActivity(Datos.getString("error"));
                                    }

                                }

                                Datos.close();

                            }
                        } else {
                            baseApp.showLog("Result {} is just a count: {}" + nIndice + ", " + loComando.getUpdateCount());
                        }

                        isResult = loComando.getMoreResults();
                        nIndice++;
                    }

                    // Stays false when the procedure returns no result set, and the screen then
                    // stays open with no message.
                    if(bResp){
                        spClass.boolSetSP("bPayTicket", true);
                        baseApp.showToast("Pago registrado con éxito.");
                        finish();
                    }

                }catch (Exception ex){
                    functionsapp.goErrorActivity("Error al guardar el pago del boleto: " + ex);
                    ex.printStackTrace();
                }

            }

        } catch (Exception e) {
            try {
                e.printStackTrace();
                baseApp.showToast("Ocurrió el error" + e);
            } catch (Exception ex) {
                baseApp.showToast("Ocurrió el error: " + ex);
            }
        }

    }

    /**
     * Builds the split string from the raw typed amounts, not the converted ones, with one record
     * per non-zero field in the order MXN cash, USD cash, card. Each record has 13 pipe-separated
     * fields: the method name, an empty field, five zeros, two empty fields, the amount twice, a
     * zero and the current date in SQL form. It ends with "Ç". Example: 100 MXN alone gives
     * "Efectivo MXP||0|0|0|0|0|||100.0|100.0|0|" plus the date and "Ç". Empty or zero fields
     * throughout give an empty string.
     */
    public String generateSplitPays(){

        String split = "";

        double nCashMXN = 0.00, nCashUSD = 0.00, nCreditCard = 0.00;

        // Parsing sits outside the try, so a malformed amount throws NumberFormatException to the
        // caller; the folio-0 save path catches it and shows a toast.
        if(!editTxtCashMXN.getText().toString().isEmpty()){
            nCashMXN = Double.parseDouble(editTxtCashMXN.getText().toString());
        }

        if(!editTxtCashUSD.getText().toString().isEmpty()){
            nCashUSD = Double.parseDouble(editTxtCashUSD.getText().toString());
        }

        if(!editTxtCreditCard.getText().toString().isEmpty()){
            nCreditCard = Double.parseDouble(editTxtCreditCard.getText().toString());
        }

        try {

            if (nCashMXN != 0) {
                split += "Efectivo MXP|";
                split += "|";
                split += "0|";
                split += "0|";
                split += "0|";
                split += "0|";
                split += "0|";
                split += "|";
                split += "|";
                split += nCashMXN + "|";
                split += nCashMXN + "|";
                split += "0|";
                split += BaseApp.convertDateToSQLDate(baseApp.getCurrentDate()) + "Ç";
            }

            if (nCashUSD != 0) {
                split += "Efectivo USCY|";
                split += "|";
                split += "0|";
                split += "0|";
                split += "0|";
                split += "0|";
                split += "0|";
                split += "|";
                split += "|";
                split += nCashUSD + "|";
                split += nCashUSD + "|";
                split += "0|";
                split += BaseApp.convertDateToSQLDate(baseApp.getCurrentDate()) + "Ç";
            }

            if (nCreditCard != 0) {
                split += "Tarjeta de Crédito|";
                split += "|";
                split += "0|";
                split += "0|";
                split += "0|";
                split += "0|";
                split += "0|";
                split += "|";
                split += "|";
                split += nCreditCard + "|";
                split += nCreditCard + "|";
                split += "0|";
                split += BaseApp.convertDateToSQLDate(baseApp.getCurrentDate()) + "Ç";
            }

        }catch (Exception ex){
            // Reached if building a record fails part-way, for example in date conversion; the
            // records already appended are still returned.
            baseApp.showLog("Ocurrió un error al generar el split de pagos.");
        }

        return split;

    }

    /**
     * Shows the loading dialog, then posts the work to the main looper with a 1000 ms delay, so
     * the database call runs on the UI thread after the dialog has had time to show. Before
     * dispatching it checks the server connection and then network access, and shows an alert for
     * whichever fails. An unknown cType does nothing. The dialog is dismissed afterwards, even
     * after an exception.
     */
    public void backgroundProcess(String cType){

        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.startLoadingDialog();

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            try {

                if (baseApp.verifyServerConnection()) {

                    if(BaseApp.isOnline(this)) {

                        switch (cType){
                            case "getExchangeRate":
                                getExchangeRate();
                                break;
                            case "savePayment":
                                savePayment();
                                break;
                        }

                    }else{
                        baseApp.showAlertDialog("error", "Error", "Prende tu señal de datos o conéctate a una red WIFI para poder descargar los datos", true);
                    }

                } else {
                    baseApp.showAlertDialog("error", "Error", "No hay conexión al Servidor, reconfigura los datos de conexión e inténtalo de nuevo.", true);
                }

            } catch (Exception ex) {
                baseApp.showAlert("Error","Ocurrió un error, reporta el siguiente error al Dpto de Sistemas: " + ex);
            }

            try{
                loadingDialog.dismissDialog();
            }catch (Exception ex){
                baseApp.showLog("Ocurrió un error.");
            }

        },1000);

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Balances Realm.getDefaultInstance from onCreate.
        realm.close();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Replays the entry animation on every resume, not only on the first show.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

    }

    @Override
    public void finish()
    {
        // Overridden so every close, whether from imgBtnBack, a local save or a successful
        // savePayment, uses the exit animation.
        super.finish();

        overridePendingTransition(R.anim.slide_down_reverse, R.anim.slide_up_reverse);
    }

}
