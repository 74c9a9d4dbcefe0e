/*
 * Runs a step-by-step ticket sale or reservation for one passenger, from the trip search to the
 * saved ticket. The two floating buttons move the step field after canNext allows it, and
 * visibilityLayouts then shows the panel for that step. updateData brings the screen back in line
 * with the SPClass values that other activities write. Searches, round-trip loads and saves go
 * through backgroundProcess, which runs them on the main thread after a one-second delay; save
 * calls savePayment directly when money is owed. Schedules found by searchTravels are kept in
 * Realm and read back by showSchedules, updatePrice and save, so a search must run before any
 * schedule can be priced or saved.
 */
package com.zallalio.fenixtexadmin.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.adapters.AdapterSchedules;
import com.zallalio.fenixtexadmin.application.BaseApp;
import com.zallalio.fenixtexadmin.application.ConnectionClass;
import com.zallalio.fenixtexadmin.application.FunctionsApp;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.classes.LoadingDialog;
import com.zallalio.fenixtexadmin.classes.MyDividerItemDecoration;
import com.zallalio.fenixtexadmin.models.City;
import com.zallalio.fenixtexadmin.models.Schedule;
import com.zallalio.fenixtexadmin.models.Ticket;
import com.shuhart.stepview.StepView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Six-step ticket wizard (0 trip, 1 passenger, 2 rate and price, 3 payment, 4 seat, 5 finish).
 * Selections made in other activities reach this screen through SPClass keys (nOrigin, nDestiny,
 * nSchedule, nPrepaid, cTokenSeat, cSplitPays, nValueReceived, cDate); updateData re-reads most
 * of them on every resume, and savePayment reads nValueReceived.
 */
public class BuyTicketActivity extends AppCompatActivity {

    //VARIABLES
    BaseApp baseApp = new BaseApp(this);
    /**
     * Helper objects bound to this activity; functionsapp opens the other screens, and spClass is
     * created here while every call in this class goes through SPClass's static methods.
     */
    FunctionsApp functionsapp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);
    /**
     * CERO pads one-digit days and months in getDate, and BARRA separates the parts of the date
     * text.
     */
    private static final String CERO = "0";
    private static final String BARRA = "/";

    //DECLARAMOS UN CALENDARIO
    public final Calendar c = Calendar.getInstance();

    //SE OBTIENE EL DÍA, MES Y AÑO ACTUAL
    final int mes = c.get(Calendar.MONTH);
    /**
     * Read once when the activity object is built, so the date picker always opens on the day the
     * screen was created, not on a date picked earlier.
     */
    final int dia = c.get(Calendar.DAY_OF_MONTH);
    final int anio = c.get(Calendar.YEAR);
    /**
     * Replaced by a fresh default instance at the start of searchTravels and getPrepaid; onDestroy
     * closes whichever instance is held at that moment.
     */
    private Realm realm;
    /**
     * step runs from 0 to 5 and selects the visible panel; nFolioSQL and nOrder are filled by save
     * from the stored procedure's row; nPrepaid is 0 when no round-trip ticket is loaded.
     */
    int step, nFolioSQL, nOrder, nPrepaid;
    /**
     * price is recomputed by updatePrice each time the rate, currency, round-trip switch or
     * schedule changes; nValueReceived is parsed from SPClass only inside savePayment.
     */
    double price, nValueReceived;
    /**
     * Mirrors switchOnlyReserved; when true, the Next button skips the payment step, save sends
     * "Reservación", and savePayment is never called.
     */
    boolean bOnlyReserved;
    /**
     * valueRate stays null until the first updatePrice, which sets it to the checked text or to an
     * empty string; valueGender starts empty so the step-1 check in canNext works before any
     * gender is picked.
     */
    String valueRate, valueCurrency, priceWithCurrency, valueGender = "", cExpirationDate;

    //VISTAS
    ScrollView scrollViewData;
    LinearLayout layoutPassenger, layoutTrip, layoutPrice, layoutPay, layoutSeat, layoutTicket, layoutPreventa, layoutNoPreventa;
    TextView txtViewOrigin, txtViewDestiny, txtViewPrice, txtTotal, txtViewInfoPreventa, txtViewPrepaidSelected;
    Button btnSearch, btnSave, btnRound, btnPay, btnSelectSeat;
    ImageButton imgBtnOrigin, imgBtnDestiny, imgBtnBack;
    EditText editTxtDate, editTxtNames, editTxtSurnames, editTxtEmail, editTxtPhone, editTxtComments;
    RecyclerView recyclerViewSchedules;
    RadioGroup rGroupRate, rGroupCurrency, rGroupGender;
    Switch switchRound, switchOnlyReserved;
    RadioButton rBtnAdulto, rBtnMenor, rBtnPreventa, rBtnMXN, rBtnUSD;
    StepView stepView;
    FloatingActionButton fBtnBack, fBtnNext;

    /**
     * Wires the views and listeners, clears leftover payment and round-trip keys, and arms two
     * flags: bRefreshSchedules makes the next updateData or onResume run a quiet search, and
     * bPreventaChecked lets Preventa be pre-selected once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_ticket);
        getSupportActionBar().hide();

        //INICIALIZAMOS REALM
        realm = Realm.getDefaultInstance();

        //SE ELIMINA INFO. ANTERIOR GUARDADA
        SPClass.deleteSP("nPrepaid");
        // A payment left by an earlier ticket must not satisfy step 3.
        SPClass.deleteSP("cSplitPays");
        SPClass.deleteSP("nValueReceived");

        //SE BUSCAN LAS VISTAS
        scrollViewData = findViewById(R.id.scrollViewData);
        layoutPassenger = findViewById(R.id.layoutPassenger);
        layoutTrip = findViewById(R.id.layoutTrip);
        layoutPrice = findViewById(R.id.layoutPrice);
        layoutPay = findViewById(R.id.layoutPay);
        layoutSeat = findViewById(R.id.layoutSeat);
        layoutTicket = findViewById(R.id.layoutTicket);
        layoutPreventa = findViewById(R.id.layoutPreventa);
        layoutNoPreventa = findViewById(R.id.layoutNoPreventa);
        txtViewOrigin = findViewById(R.id.txtViewOrigin);
        txtViewDestiny = findViewById(R.id.txtViewDestiny);
        txtViewPrice = findViewById(R.id.txtViewPrice);
        txtTotal = findViewById(R.id.txtTotal);
        txtViewPrepaidSelected = findViewById(R.id.txtViewPrepaidSelected);
        txtViewInfoPreventa = findViewById(R.id.txtViewInfoPreventa);
        imgBtnBack = findViewById(R.id.imgBtnBack);
        imgBtnOrigin = findViewById(R.id.imgBtnOrigin);
        imgBtnDestiny = findViewById(R.id.imgBtnDestiny);
        btnSearch = findViewById(R.id.btnSearch);
        btnSave = findViewById(R.id.btnSave);
        btnRound = findViewById(R.id.btnRound);
        btnPay = findViewById(R.id.btnPay);
        btnSelectSeat = findViewById(R.id.btnAsiento);
        editTxtDate = findViewById(R.id.editTxtDate);
        editTxtNames = findViewById(R.id.editTxtNames);
        editTxtSurnames = findViewById(R.id.editTxtSurnames);
        editTxtEmail = findViewById(R.id.editTxtEmail);
        editTxtPhone = findViewById(R.id.editTxtPhone);
        editTxtComments = findViewById(R.id.editTxtObservaciones);
        recyclerViewSchedules = findViewById(R.id.recyclerViewSchedules);
        rGroupRate = findViewById(R.id.rGroupRate);
        rGroupCurrency = findViewById(R.id.rGroupCurrency);
        rGroupGender = findViewById(R.id.rGroupGender);
        switchRound = findViewById(R.id.switchRound);
        switchOnlyReserved = findViewById(R.id.switchOnlyReserved);
        rBtnAdulto = findViewById(R.id.rBtnAdulto);
        rBtnMenor = findViewById(R.id.rBtnMenor);
        rBtnPreventa = findViewById(R.id.rBtnPreventa);
        rBtnMXN = findViewById(R.id.rBtnMXN);
        rBtnUSD = findViewById(R.id.rBtnUSD);
        stepView = findViewById(R.id.step_view);
        fBtnBack = findViewById(R.id.fBtnBack);
        fBtnNext = findViewById(R.id.fBtnNext);

        // Schedules are listed in this RecyclerView; showSchedules attaches a new adapter each
        // time it redraws.
        recyclerViewSchedules.setItemAnimator(new DefaultItemAnimator());
        recyclerViewSchedules.addItemDecoration(new MyDividerItemDecoration(this, DividerItemDecoration.VERTICAL, 0));

        // The six labels match the step values 0 to 5 that visibilityLayouts passes to
        // stepView.go.
        stepView.getState()
                .animationType(StepView.ANIMATION_CIRCLE)
                .steps(
                        new ArrayList<String>() {{
                            add("Viaje");
                            add("Pasajero");
                            add("Tarifa y Precio");
                            add("Pago");
                            add("Asiento");
                            add("Finalizar");
                        }}
                )
                .stepsNumber(5)
                .animationDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .commit();

        // Going back only decrements the step and does not re-run canNext; at step 0 only
        // updateData runs.
        fBtnBack.setOnClickListener(view -> {
            baseApp.closeKeyboard();
            if (step > 0) {
                step--;
                visibilityLayouts();
            }
            updateData();
        });
        // Moving forward is gated by canNext for the current step; at step 5 the button is hidden
        // by visibilityButtons, and the guard also stops any extra press.
        fBtnNext.setOnClickListener(view -> {
            baseApp.closeKeyboard();
            if (step < 5) {
                if (canNext()) {
                    //SI SOLO ES RESERVACIÓN SE OMITE EL PASO DE PAGO
                    if (bOnlyReserved && step == 2) {
                        // Only-reservation case: from step 2 the step becomes 4 at once, so the
                        // payment panel and its step-3 check are skipped.
                        step = 4;
                    } else {
                        step++;
                    }
                    visibilityLayouts();
                }
            }
            // Runs after every press, even when canNext refused, so selections made in other
            // activities are shown on the panel now visible.
            updateData();
        });

        // The date field opens the picker instead of taking typed text.
        editTxtDate.setOnClickListener(view -> getDate());

        //SE AGREGAN LAS ANIMACIONES
        YoYo.with(Techniques.BounceInDown).duration(2000).playOn(findViewById(R.id.step_view));
        YoYo.with(Techniques.BounceInUp).duration(2000).playOn(findViewById(R.id.layoutTrip));
        YoYo.with(Techniques.BounceInUp).duration(1000).playOn(findViewById(R.id.fBtnNext));
        YoYo.with(Techniques.BounceInUp).duration(1000).playOn(findViewById(R.id.fBtnBack));

        // Leaves the screen without saving; the SPClass keys set so far stay stored.
        imgBtnBack.setOnClickListener(view -> finish());

        // While a round-trip ticket is loaded (nPrepaid not 0) the route cannot change; the same
        // guard is repeated for the destination button.
        imgBtnOrigin.setOnClickListener(view -> {
            if (nPrepaid == 0) {
                // cTypeCity tells the city picker which key to fill; updateData reads nOrigin back
                // on resume.
                SPClass.strSetSP("cTypeCity", "origin");
                functionsapp.goSelectCityActivity();
            } else {
                baseApp.showToast("Tienes un boleto redondo seleccionado, si deseas cancelarlo, salir del módulo y vuelve a entrar.");
            }
        });

        imgBtnDestiny.setOnClickListener(view -> {
            if (nPrepaid == 0) {
                SPClass.strSetSP("cTypeCity", "destiny");
                functionsapp.goSelectCityActivity();
            } else {
                baseApp.showToast("Tienes un boleto redondo seleccionado, si deseas cancelarlo, salir del módulo y vuelve a entrar.");
            }
        });

        // An explicit search shows its validation message, unlike the quiet searches started from
        // updateData and onResume.
        btnSearch.setOnClickListener(view -> search(false));

        // Rate, currency and round-trip changes all lead to updatePrice, so price and every price
        // label stay in line with the radio groups.
        rGroupRate.setOnCheckedChangeListener((group, checkedId) -> updatePrice());

        rGroupCurrency.setOnCheckedChangeListener((group, checkedId) -> updatePrice());

        // Only the gender text is kept; it goes into the passenger record that save builds.
        rGroupGender.setOnCheckedChangeListener((group, checkId) -> updateGender());

        switchRound.setOnCheckedChangeListener((compoundButton, b) -> updatePrice());

        // Hiding the pay button matches the Next button skipping step 3 when only a reservation is
        // made.
        switchOnlyReserved.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            bOnlyReserved = isChecked;
            if (isChecked) {
                btnPay.setVisibility(View.GONE);
            } else {
                btnPay.setVisibility(View.VISIBLE);
            }
        });

        // Opens the pay screen with the current price and currency; it reports back through
        // cSplitPays and nValueReceived, which canNext and savePayment read.
        btnPay.setOnClickListener(v -> functionsapp.goPayTicketActivity(0, price, valueCurrency));

        btnSave.setOnClickListener(view -> askSave());

        // Choosing a round trip stores nPrepaid, which updateData picks up on resume and loads
        // through getPrepaid.
        btnRound.setOnClickListener(v -> functionsapp.goSelectPrepaidActivity());

        // The seat screen stores cTokenSeat, which step 4 requires and save sends.
        btnSelectSeat.setOnClickListener(v -> functionsapp.goSelectSeatActivity());

        // step is still 0 here, so only the trip panel and the Next button show.
        visibilityLayouts();

        // Set after the views are ready so that the updateData in onResume starts a quiet search;
        // cTokenSeat is cleared so a seat from an earlier ticket cannot pass step 4.
        SPClass.boolSetSP("bRefreshSchedules", true);
        SPClass.boolSetSP("bPreventaChecked", true);
        SPClass.deleteSP("cTokenSeat");
    }

    /**
     * Validates origin, destination and date in that order and keeps only the first missing item;
     * when all are present the query is queued through backgroundProcess. withOutMessage hides the
     * toast, so the automatic calls fail silently.
     */
    public void search(boolean withOutMessage) {
        String error = "";

        if (SPClass.intGetSP("nOrigin") == 0) {
            error = "Seleccione un origen.";
        } else if (SPClass.intGetSP("nDestiny") == 0) {
            error = "Seleccione un destino.";
        } else if (editTxtDate.getText().toString().isEmpty()) {
            error = "Seleccione una fecha de salida";
        }

        // Logged on every call; an empty error text means the search goes ahead.
        baseApp.showLog("Error: " + error);

        if (error.isEmpty()) {
            backgroundProcess("searchTravels");
        } else {
            if (!withOutMessage) {
                baseApp.showToast(error);
            }
        }
    }

    /**
     * Opens a picker set to the creation-day fields and writes the chosen date as two-digit day,
     * two-digit month and four-digit year joined by slashes.
     */
    public void getDate() {
        //SE MUESTRA EL DIALOG CON LA FECHA ACTUAL
        DatePickerDialog recogerFecha = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            String diaFormateado, mesFormateado;
            //SUMO 1 PORQUE LOS MESES EMPIEZAN DESDE 0
            final int mesActual = month + 1;

            //FORMATEO PARA QUE UN MES O UN DÍA CONTENGA 2 DÍGITOS, YA QUE POR DEFECTO EL JAVA SOLO LO DEVUELVE DE 1 DÍGITO
            diaFormateado = (dayOfMonth < 10) ? CERO + dayOfMonth : String.valueOf(dayOfMonth);

            //FORMATEO DEL MES

            mesFormateado = (mesActual < 10) ? CERO + mesActual : String.valueOf(mesActual);

            //MOSTRAMOS EN UN EDITTEXT LA FECHA DE SALIDA ESCOGIDA POR EL USUARIO
            String fecha = (diaFormateado + BARRA + mesFormateado + BARRA + year);
            // For example, dayOfMonth 5 and month index 2 give mesActual 3, so the text starts
            // "05/03/" and the year follows.
            editTxtDate.setText(fecha);

            // Stored so that updateData can put the date back after another activity returns, and
            // so searchTravels reads the same text.
            SPClass.strSetSP("cDate", fecha);


        }, anio, mes, dia);
        //MUESTRA EL DIALOGO
        recogerFecha.show();
    }

    /**
     * Pulls the selections stored in SPClass back into the view: round-trip ticket, price, city
     * names, date, schedule times, presale state and rate label. Any exception inside is caught
     * and shown as a generic toast, so a failure leaves the remaining labels unchanged.
     */
    public void updateData() {
        try {
            City origin = null, destiny = null;
            // Re-read on every call because the round-trip picker writes it from another activity.
            nPrepaid = SPClass.intGetSP("nPrepaid");
            if (nPrepaid != 0) {
                // Queued rather than run at once, so getPrepaid fills the passenger fields about a
                // second after this method returns.
                backgroundProcess("getPrepaid");
            }
            // Called before the rest so valueRate is non-null when it is checked at the end of
            // this method.
            updatePrice();
            if (SPClass.intGetSP("nOrigin") != 0) {
                origin = realm.where(City.class)
                        .equalTo("ciudad", SPClass.intGetSP("nOrigin")).findFirst();
                // The city is looked up in Realm by its id; the name is trimmed before display.
                txtViewOrigin.setText(origin.getNombre().trim());
            } else {
                txtViewOrigin.setText("Seleccione un origen...");
            }
            if (SPClass.intGetSP("nDestiny") != 0) {
                destiny = realm.where(City.class)
                        .equalTo("ciudad", SPClass.intGetSP("nDestiny")).findFirst();
                txtViewDestiny.setText(destiny.getNombre().trim());
            } else {
                txtViewDestiny.setText("Seleccione un destino...");
            }

            // Copied back only when SPClass returns something other than "ND", the value these
            // checks treat as unset.
            if (!SPClass.strGetSP("cDate").equals("ND")) {
                editTxtDate.setText(SPClass.strGetSP("cDate"));
            }

            // Redraws the list from what is already stored in Realm, with no toast when it is
            // empty.
            showSchedules(false);

            // Still set until a searchTravels run reaches its end, so a failed search is retried
            // on the next refresh.
            if (SPClass.boolGetSP("bRefreshSchedules")) {
                search(true);
            }

            // These setTextView calls fill the summary labels on the final panel.
            if (origin != null) {
                baseApp.setTextView(findViewById(R.id.txtOrigin), origin.getNombre().trim());
            }
            if (destiny != null) {
                baseApp.setTextView(findViewById(R.id.txtDestiny), destiny.getNombre().trim());
            }
            if (!editTxtNames.getText().toString().isEmpty() && !editTxtSurnames.getText().toString().isEmpty()) {
                baseApp.setTextView(findViewById(R.id.txtNamePassenger), editTxtNames.getText().toString().trim() + " " + editTxtSurnames.getText().toString().trim());
            }
            // The chosen schedule drives the departure and arrival times and decides whether the
            // Preventa rate is offered.
            if (SPClass.intGetSP("nSchedule") != 0) {
                Schedule schedule = realm.where(Schedule.class)
                        .equalTo("horario", SPClass.intGetSP("nSchedule")).findFirst();
                baseApp.setTextView(findViewById(R.id.txtDateOrigin), baseApp.convertDateFormatted(schedule.getHora_salida()));
                baseApp.setTextView(findViewById(R.id.txtDateDestiny), baseApp.convertDateFormatted(schedule.getHora_llegada()));

                //SE VALIDA SI APLICA PREVENTA
                if (schedule.getDias_vencimiento() == 0 || schedule.getCantidad_boletos() == 0 || !schedule.isAplica_preventa()) {
                    //NO APLICA PREVENTA
                    layoutNoPreventa.setVisibility(View.VISIBLE);
                    // Reached when the schedule has no expiry days, no presale tickets left, or
                    // presale turned off; any one of these is enough.
                    layoutPreventa.setVisibility(View.GONE);
                    rBtnPreventa.setEnabled(false);
                    // A Preventa picked for an earlier schedule is not offered here, so the rate
                    // goes back to Adulto; a loaded round trip keeps its own rate.
                    if (nPrepaid == 0 && rBtnPreventa.isChecked()) {
                        rBtnAdulto.setChecked(true);
                    }
                } else {
                    // Presale applies, and the count of tickets left is shown, for example "Quedan
                    // 12 boletos a precio de preventa." when cantidad_boletos is 12.
                    layoutNoPreventa.setVisibility(View.GONE);
                    layoutPreventa.setVisibility(View.VISIBLE);
                    txtViewInfoPreventa.setText("Quedan " + schedule.getCantidad_boletos() + " boletos a precio de preventa.");
                    // One-shot: onCreate sets the flag and it is deleted here, so Preventa is
                    // checked automatically only the first time a presale schedule is shown in
                    // this activity.
                    if (SPClass.boolGetSP("bPreventaChecked")) {
                        rBtnPreventa.setChecked(true);
                        SPClass.deleteSP("bPreventaChecked");
                    }
                    rBtnPreventa.setEnabled(true);
                }

                // Run again because the schedule and possibly the checked rate have changed since
                // the first call.
                updatePrice();
            }
            // Shows the rate on the summary panel only when a rate radio button is checked.
            if (!valueRate.isEmpty()) {
                baseApp.setTextView(findViewById(R.id.txtRate), valueRate);
            }

        } catch (Exception ex) {
            baseApp.showToast("Ocurrió un error interno.");
            baseApp.showLog("Error: " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the stored schedules with the results of Busca_Viaje for the chosen origin,
     * destination, branch, user and date. It walks every result the procedure returns and reads
     * rows from the first result set only.
     */
    public void searchTravels() {
        // The new reference replaces the field's, which is then released.
        Realm previous = realm;
        realm = Realm.getDefaultInstance();
        previous.close();
        boolean isResultSet;
        int countResults = 0;
        try {
            //BORRAMOS LOS HORARIOS DE LA BASE DE DATOS.
            realm.beginTransaction();
            // Old schedules and the chosen schedule id are cleared before the query, so if the
            // query fails the list stays empty and step 0 asks for a schedule again.
            realm.delete(Schedule.class);
            realm.commitTransaction();
            SPClass.deleteSP("nSchedule");

            // execute_SP returns null when the statement cannot be prepared; then only a log line
            // is written and no toast is shown.
            PreparedStatement loComando = baseApp.execute_SP("EXECUTE Transportistas.dbo.Busca_Viaje ?, ?, ?, ?, ?");
            if (loComando == null) {
                baseApp.showLog("Error al Crear SP Busca_Viaje");
            } else {
                // Closing the statement also closes its result set, on every path.
                try (loComando) {
                    loComando.setInt(1, SPClass.intGetSP("nOrigin"));
                    loComando.setInt(2, SPClass.intGetSP("nDestiny"));
                    // sucursal and user come from SPClass keys that this class does not write.
                    loComando.setInt(3, SPClass.intGetSP("sucursal"));
                    loComando.setInt(4, SPClass.intGetSP("user"));
                    // The "dd/MM/yyyy" text from the date field is parsed and then converted into
                    // a java.sql.Date for the procedure.
                    loComando.setDate(5, BaseApp.convertDateToSQLDate(baseApp.convertDate(baseApp.parseDateToddMMyyyy(editTxtDate.getText().toString()))));

                    // JDBC reports true when the first result is a result set and false when it is
                    // an update count or there are no results.
                    isResultSet = loComando.execute();

                    // Standard multi-result loop: result sets and update counts arrive in order,
                    // and getUpdateCount returning -1 on a non-result-set entry means there are no
                    // more results.
                    while (true) {
                        if (isResultSet) {
                            // Only the first result set is read; any later result sets are skipped
                            // by getMoreResults.
                            if (countResults == 0) {
                                ResultSet Datos = loComando.getResultSet();
                                baseApp.showLog("Descargando Horarios...");
                                while (Datos.next()) {
                                    // Each row is written in its own transaction, so rows read
                                    // before an exception stay in Realm.
                                    realm.beginTransaction();
                                    Schedule schedule = new Schedule(
                                            Datos.getInt("horario"),
                                            Datos.getInt("viaje"),
                                            Datos.getInt("ruta"),
                                            Datos.getString("nombre_horario"),
                                            Datos.getString("hora_salida"),
                                            Datos.getString("hora_llegada"),
                                            Datos.getString("vencimiento_preventa"),
                                            Datos.getDouble("tarifa_normal_MN"),
                                            Datos.getDouble("tarifa_normal_ME"),
                                            Datos.getDouble("tarifa_menor_MN"),
                                            Datos.getDouble("tarifa_menor_ME"),
                                            Datos.getDouble("tarifa_preventa_MN"),
                                            Datos.getDouble("tarifa_preventa_ME"),
                                            Datos.getDouble("tarifa_redondo_normal_MN"),
                                            Datos.getDouble("tarifa_redondo_normal_ME"),
                                            Datos.getDouble("tarifa_redondo_menor_ME"),
                                            Datos.getDouble("tarifa_redondo_menor_MN"),
                                            Datos.getDouble("tarifa_redondo_preventa_MN"),
                                            Datos.getDouble("tarifa_redondo_preventa_ME"),
                                            Datos.getInt("cantidad_boletos"),
                                            Datos.getInt("dias_vencimiento"),
                                            Datos.getBoolean("aplica_preventa")
                                    );
                                    realm.copyToRealm(schedule);
                                    realm.commitTransaction();
                                }
                                Datos.close();
                            }
                        } else {
                            if (loComando.getUpdateCount() == -1) {
                                // The refresh flag is cleared only here, after a complete run, and
                                // the list is redrawn with a toast if nothing was found.
                                SPClass.deleteSP("bRefreshSchedules");
                                showSchedules(true);
                                break;
                            }
                            baseApp.showLog("Result {} is just a count: {}" + countResults + ", " + loComando.getUpdateCount());
                        }
                        // Counts every result, sets and update counts alike, so countResults is 0
                        // only for the first one.
                        countResults++;
                        isResultSet = loComando.getMoreResults();
                    }

                } catch (Exception ex) {
                    // The inner failure shows a retry toast; bRefreshSchedules stays set, so the
                    // next resume searches again.
                    baseApp.showLog("Error en SP Busca_Viaje, reporta el siguiente error al departamento de Sistemas: " + ex + " y se detuvo el proceso");
                    baseApp.showToast("No se pudieron buscar los horarios, inténtalo de nuevo.");
                }
            }
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió el error: " + ex);
        }
    }

    /**
     * Loads the round-trip ticket named by nPrepaid and copies its passenger, rate and currency
     * into the controls. It uses the same multi-result loop as searchTravels.
     */
    public void getPrepaid() {
        Realm previous = realm;
        realm = Realm.getDefaultInstance();
        previous.close();

        boolean isResultSet;
        int countResults = 0;
        try {
            // Takes nPrepaid as its single parameter; updateData has just read the field from
            // SPClass.
            PreparedStatement loComando = baseApp.execute_SP("EXECUTE Transportistas.dbo.Consulta_Boleto_Redondo ?");
            if (loComando == null) {
                baseApp.showLog("Error al Crear SP Consulta_Boleto_Redondo");
            } else {
                try (loComando) {
                    loComando.setInt(1, nPrepaid);
                    isResultSet = loComando.execute();

                    while (true) {
                        if (isResultSet) {
                            if (countResults == 0) {
                                ResultSet Datos = loComando.getResultSet();
                                baseApp.showLog("Descargando Datos...");
                                while (Datos.next()) {
                                    // Every row overwrites the same fields, so with several rows
                                    // the last one wins.
                                    editTxtNames.setText(Datos.getString("nombres_pasajero").trim());
                                    editTxtSurnames.setText(Datos.getString("apellidos_pasajero").trim());
                                    editTxtEmail.setText(Datos.getString("correo_electronico").trim());
                                    editTxtPhone.setText(Datos.getString("telefono_celular"));
                                    valueRate = Datos.getString("tarifa").trim();
                                    valueCurrency = Datos.getString("moneda").trim();
                                    // Checking a rate fires the rate listener and therefore
                                    // updatePrice; a rate text outside the three cases leaves the
                                    // current choice.
                                    switch (valueRate) {
                                        case "Adulto":
                                            rBtnAdulto.setChecked(true);
                                            break;
                                        case "Menor":
                                            rBtnMenor.setChecked(true);
                                            break;
                                        case "Preventa":
                                            rBtnPreventa.setChecked(true);
                                            break;
                                    }
                                    // Any currency other than "MXN" selects USD. The rate's
                                    // listener above has already reset valueCurrency, so the
                                    // column is read again.
                                    if (Datos.getString("moneda").trim().equals("MXN")) {
                                        rBtnMXN.setChecked(true);
                                    } else {
                                        rBtnUSD.setChecked(true);
                                    }

                                    // The loaded round trip fixes the passenger, rate and
                                    // currency, so those controls are locked. They stay locked
                                    // until deleteData starts the next ticket.
                                    switchRound.setChecked(false);
                                    editTxtNames.setEnabled(false);
                                    editTxtSurnames.setEnabled(false);
                                    switchRound.setEnabled(false);
                                    switchOnlyReserved.setEnabled(false);
                                    rBtnAdulto.setEnabled(false);
                                    rBtnPreventa.setEnabled(false);
                                    rBtnMenor.setEnabled(false);
                                    rBtnMXN.setEnabled(false);
                                    rBtnUSD.setEnabled(false);

                                    // The round-trip button is hidden so a second round trip
                                    // cannot be chosen over this one.
                                    btnRound.setVisibility(View.GONE);
                                    txtViewPrepaidSelected.setVisibility(View.VISIBLE);
                                }
                                Datos.close();
                            }
                        } else {
                            if (loComando.getUpdateCount() == -1) {
                                // A redraw: no search was asked for, so an empty list says nothing.
                                showSchedules(false);
                                break;
                            }
                            baseApp.showLog("Result {} is just a count: {}" + countResults + ", " + loComando.getUpdateCount());
                        }
                        // Errors in the inner block are only logged, so a failed load leaves the
                        // controls unlocked and unfilled without any message.
                        countResults++;
                        isResultSet = loComando.getMoreResults();
                    }

                } catch (Exception ex) {
                    baseApp.showLog("Error en SP Busca_Viaje, reporta el siguiente error al departamento de Sistemas: " + ex + " y se detuvo el proceso");
                }
            }
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió el error: " + ex);
        }
    }

    /**
     * Sends the ticket to Guarda_Boletos_Multiples_Fenix and, when a row reports exito 1, stores a
     * local Ticket in Realm and then either records the payment or opens the ticket. It runs from
     * backgroundProcess after the user confirms in askSave.
     */
    public void save() {

        try {
            // A missing schedule leaves this null, and the later getViaje call throws into the
            // catch that opens the error activity.
            Schedule schedule = realm.where(Schedule.class)
                    .equalTo("horario", SPClass.intGetSP("nSchedule")).findFirst();
            PreparedStatement loComando;
            boolean isResultSet, success = false;
            int countResults = 0;
            String QR = "", cSeat = "", cCompleteName;
            try {
                Context context = getApplicationContext();
                ConnectionClass connectionClass = new ConnectionClass(context);
                // Nothing is sent, and no message is shown, when ConnectionMDS returns null.
                if (connectionClass.ConnectionMDS() != null) {
                    loComando = baseApp.execute_SP("EXECUTE Transportistas.dbo.Guarda_Boletos_Multiples_Fenix ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?");
                    if (loComando == null) {
                        baseApp.showSnackBar("Error al Crear SP Guarda_Boletos_Multiples_Fenix");
                    } else {
                        try (loComando) {
                            baseApp.showLog("nPrepaid: " + nPrepaid);
                            // Names are trimmed and joined with one space; the same text goes to
                            // parameter 11 and to the local Ticket.
                            cCompleteName = editTxtNames.getText().toString().trim() + " " + editTxtSurnames.getText().toString().trim();
                            //DATOS DEL PASAJERO SEPARADOS POR "|" PARA EL SP
                            String charges = cCompleteName + "|" + valueRate + "|" + valueGender + "|0|" + price + "Ç";
                            baseApp.showLog(charges);
                            loComando.setInt(1, SPClass.intGetSP("user"));
                            loComando.setInt(2, schedule.getViaje());
                            loComando.setInt(3, SPClass.intGetSP("nOrigin"));
                            loComando.setInt(4, SPClass.intGetSP("nDestiny"));
                            // Read from SPClass rather than the field; both come from the same
                            // key, which updateData re-reads on each refresh.
                            loComando.setInt(5, SPClass.intGetSP("nPrepaid"));
                            loComando.setInt(6, 1);
                            loComando.setDate(7, BaseApp.convertDateToSQLDate(baseApp.convertDate(schedule.getHora_salida())));
                            loComando.setString(8, valueCurrency);
                            loComando.setDouble(9, price);
                            loComando.setInt(10, 1);
                            loComando.setString(11, cCompleteName);
                            loComando.setString(12, editTxtEmail.getText().toString());
                            loComando.setString(13, editTxtPhone.getText().toString());
                            // The sale type sent follows the only-reservation switch.
                            loComando.setString(14, bOnlyReserved ? "Reservación" : "Venta");
                            // Seat token from the seat screen; canNext already refused step 4
                            // while it was "ND".
                            loComando.setString(15, SPClass.strGetSP("cTokenSeat"));
                            loComando.setBoolean(16, switchRound.isChecked());
                            loComando.setString(17, charges);
                            loComando.setString(18, "App");
                            loComando.setString(19, editTxtComments.getText().toString());
                            loComando.setString(20, "");
                            loComando.setInt(21, 0);
                            isResultSet = loComando.execute();

                            while (true) {
                                if (isResultSet) {
                                    if (countResults == 0) {
                                        ResultSet Datos = loComando.getResultSet();
                                        while (Datos.next()) {
                                            // Each row sets or clears success, so the last row
                                            // read decides the outcome; each failing row opens the
                                            // error activity with the procedure's own message.
                                            if (Datos.getInt("exito") == 1) {
                                                success = true;
                                                nFolioSQL = Datos.getInt("boleto");
                                                nOrder = Datos.getInt("pedido");
                                                QR = Datos.getString("codigo_QR");
                                                cSeat = Datos.getString("asiento");
                                                cExpirationDate = Datos.getString("vencimiento");
                                            } else {
                                                success = false;
                                                functionsapp.goErrorActivity(Datos.getString("error"));
                                            }
                                        }
                                        Datos.close();
                                    }
                                } else {
                                    if (loComando.getUpdateCount() == -1) {
                                        break;
                                    }
                                    baseApp.showLog("Result {} is just a count: {}" + countResults + ", " + loComando.getUpdateCount());
                                }
                                countResults++;
                                isResultSet = loComando.getMoreResults();
                            }

                            // The local copy is written only after the server accepted the ticket;
                            // it keeps the folio, order, QR text and seat the procedure returned.
                            if (success) {
                                try {
                                    realm.beginTransaction();
                                    // The last two flags are opposites: a reservation is stored as
                                    // reserved and unpaid, a sale as not reserved and paid.
                                    Ticket ticket = new Ticket(
                                            nOrder,
                                            nFolioSQL,
                                            schedule.getViaje(),
                                            cCompleteName,
                                            realm.where(City.class)
                                                    .equalTo("ciudad", SPClass.intGetSP("nOrigin")).findFirst().getNombre(),
                                            realm.where(City.class)
                                                    .equalTo("ciudad", SPClass.intGetSP("nDestiny")).findFirst().getNombre(),
                                            cSeat.trim(),
                                            baseApp.convertDateFormattedWithoutSeconds(schedule.getHora_salida()),
                                            valueRate,
                                            price + " " + valueCurrency,
                                            QR,
                                            cExpirationDate,
                                            schedule.getVencimiento_preventa(),
                                            switchRound.isChecked(),
                                            bOnlyReserved,
                                            !bOnlyReserved
                                    );
                                    realm.copyToRealm(ticket);
                                    realm.commitTransaction();
                                    // A payment is recorded only when there is something to charge
                                    // and the ticket is a sale; round-trip tickets have price 0
                                    // from updatePrice and go straight to the ticket screen.
                                    if (price != 0 && !bOnlyReserved) {
                                        savePayment();
                                    } else {
                                        deleteData();
                                        functionsapp.goTicketActivity(nFolioSQL, false);
                                    }
                                } catch (Exception e) {
                                    functionsapp.goErrorActivity("Error al guardar el boleto: " + e);
                                    e.printStackTrace();
                                }

                            }
                        } catch (Exception ex) {
                            functionsapp.goErrorActivity("Error al guardar el boleto: " + ex);
                            ex.printStackTrace();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                baseApp.showToast("Ocurrió el error" + e);
            }

        } catch (Exception ex) {
            baseApp.showToast("Ocurrió el error: " + ex);
        }
    }

    /**
     * Records the payment for the order that save just created, through Guarda_Pago_Pedido, and on
     * success resets the wizard and opens the ticket by its folio. It runs in the same delayed
     * task as save.
     */
    public void savePayment() {
        PreparedStatement loComando;
        boolean isResultSet, success = false;
        int countResults = 0;

        try {
            Context context = getApplicationContext();
            ConnectionClass connectionClass = new ConnectionClass(context);
            // As in save, a null connection means nothing is sent and no message is shown.
            if (connectionClass.ConnectionMDS() != null) {
                loComando = baseApp.execute_SP("EXECUTE Transportistas.dbo.Guarda_Pago_Pedido ?, ?, ?, ?, ?, ?, ?");
                if (loComando == null) {
                    baseApp.showSnackBar("Error al Crear SP Guarda_Pago_Pedido");
                } else {
                    try (loComando) {
                        // What the pay activity received, kept beside the payment split.
                        nValueReceived = Double.parseDouble(SPClass.strGetSP("nValueReceived"));
                        loComando.setInt(1, SPClass.intGetSP("user"));
                        // nOrder is the pedido value returned by save; the payment is tied to that
                        // order.
                        loComando.setInt(2, nOrder);
                        loComando.setDouble(3, nValueReceived);
                        loComando.setDouble(4, price);
                        // cSplitPays holds the split written by the pay screen; it is sent as-is.
                        loComando.setString(5, SPClass.strGetSP("cSplitPays"));
                        loComando.setString(6, "");
                        loComando.setBoolean(7, true);
                        isResultSet = loComando.execute();

                        while (true) {
                            if (isResultSet) {
                                if (countResults == 0) {
                                    ResultSet Datos = loComando.getResultSet();
                                    while (Datos.next()) {
                                        // As in save, the last row decides success, and a failing
                                        // row opens the error activity.
                                        if (Datos.getInt("exito") == 1) {
                                            success = true;
                                        } else {
                                            success = false;
                                            functionsapp.goErrorActivity(Datos.getString("error"));
                                        }
                                    }
                                    Datos.close();
                                }
                            } else {
                                if (loComando.getUpdateCount() == -1) {
                                    break;
                                }
                                baseApp.showLog("Result {} is just a count: {}" + countResults + ", " + loComando.getUpdateCount());
                            }
                            countResults++;
                            isResultSet = loComando.getMoreResults();
                        }

                        // The wizard is reset before the ticket screen opens, so returning here
                        // starts a fresh ticket on the same route and date.
                        if (success) {
                            deleteData();
                            functionsapp.goTicketActivity(nFolioSQL, false);
                        }

                    } catch (Exception ex) {
                        functionsapp.goErrorActivity("Error al guardar el pago del boleto: " + ex);
                        ex.printStackTrace();
                    }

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
     * Rebuilds the schedule list from every Schedule stored in Realm; showError decides whether an
     * empty list triggers a toast.
     */
    public void showSchedules(boolean showError) {
        try {
            RealmResults<Schedule> listSchedules = realm.where(Schedule.class)
                    .findAll();

            // Cleared first so an empty result removes the previous list instead of leaving it on
            // screen.
            recyclerViewSchedules.setAdapter(null);

            if (listSchedules.size() == 0) {
                if (showError) {
                    baseApp.showToast("No hay horarios para mostrar, intente otra busqueda.");
                }
            } else {
                AdapterSchedules adapterSchedules = new AdapterSchedules(this, listSchedules);
                // A one-column grid, so the schedules appear as a single vertical list.
                GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);
                recyclerViewSchedules.setLayoutManager(mGridLayoutManagerDetails);
                recyclerViewSchedules.setAdapter(adapterSchedules);
            }
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió un error interno.");
            baseApp.showLog("Error: " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Derives price from the checked rate, the checked currency, the round-trip switch and the
     * stored schedule, then writes the same text to three labels. A loaded round trip always ends
     * at 0.
     */
    public void updatePrice() {
        try {
            try {
                // With nothing checked the id is -1, findViewById gives null and getText throws;
                // the catch turns that into an empty string, and the key in SPClass keeps its old
                // value.
                valueRate = ((RadioButton) findViewById(rGroupRate.getCheckedRadioButtonId())).getText().toString();
                SPClass.strSetSP("valueRate", valueRate);
            } catch (Exception ex) {
                valueRate = "";
            }
            try {
                valueCurrency = ((RadioButton) findViewById(rGroupCurrency.getCheckedRadioButtonId())).getText().toString();
            } catch (Exception ex) {
                valueCurrency = "";
            }
            // Looked up again on each call because nSchedule changes when a schedule is picked or
            // a search clears it.
            Schedule schedule = realm.where(Schedule.class)
                    .equalTo("horario", SPClass.intGetSP("nSchedule")).findFirst();
            if (schedule != null) {
                // A missing rate or currency gives price 0, which step 2 in canNext rejects unless
                // a round trip is loaded.
                if (valueRate.isEmpty() || valueCurrency.isEmpty()) {
                    price = 0;
                } else {
                    // Twelve fares: rate chooses the fare family, MXN chooses the MN column and
                    // any other currency the ME column, and the switch chooses round trip. For
                    // example, Menor, USD and round trip on give getTarifa_redondo_menor_ME.
                    switch (valueRate) {
                        case "Adulto":
                            if (valueCurrency.equals("MXN")) {
                                price = (switchRound.isChecked()) ? schedule.getTarifa_redondo_normal_MN() : schedule.getTarifa_normal_MN();
                            } else {
                                price = (switchRound.isChecked()) ? schedule.getTarifa_redondo_normal_ME() : schedule.getTarifa_normal_ME();
                            }
                            break;

                        case "Menor":
                            if (valueCurrency.equals("MXN")) {
                                price = (switchRound.isChecked()) ? schedule.getTarifa_redondo_menor_MN() : schedule.getTarifa_menor_MN();
                            } else {
                                price = (switchRound.isChecked()) ? schedule.getTarifa_redondo_menor_ME() : schedule.getTarifa_menor_ME();
                            }
                            break;

                        case "Preventa":
                            if (valueCurrency.equals("MXN")) {
                                price = (switchRound.isChecked()) ? schedule.getTarifa_redondo_preventa_MN() : schedule.getTarifa_preventa_MN();
                            } else {
                                price = (switchRound.isChecked()) ? schedule.getTarifa_redondo_preventa_ME() : schedule.getTarifa_preventa_ME();
                            }
                            break;
                    }
                }
            } else {
                price = 0;
            }

            // Applied last, so a loaded round trip shows 0 whatever the rate and currency.
            if(nPrepaid != 0){
                price = 0;
            }

            // Every currency other than MXN is labelled USD, including an empty one; for example
            // price 350.0 in MXN shows "$350.0 MXN".
            priceWithCurrency = (valueCurrency.equals("MXN")) ? ("$" + price + " MXN") : ("$" + price + " USD");

            txtViewPrice.setText(priceWithCurrency);
            txtTotal.setText(priceWithCurrency);
            baseApp.setTextView(findViewById(R.id.txtPrice), priceWithCurrency);
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió un error interno.");
            baseApp.showLog("Error: " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the checked gender text, or an empty string when clearCheck leaves nothing checked.
     */
    public void updateGender() {
        try {
            // Checked for null first because clearCheck in deleteData also calls this listener,
            // with no button checked.
            if (findViewById(rGroupGender.getCheckedRadioButtonId()) != null) {
                valueGender = ((RadioButton) findViewById(rGroupGender.getCheckedRadioButtonId())).getText().toString();
            } else {
                valueGender = "";
            }
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió un error interno: " + ex);
        }
    }

    /**
     * Checks the current step's requirement and shows why it fails; the Next button moves on only
     * when this returns true.
     */
    public boolean canNext() {
        boolean canNext = true;
        // Step 0 needs a schedule picked from the list; searchTravels clears nSchedule each time
        // it runs.
        if (step == 0) {
            if (SPClass.intGetSP("nSchedule") == 0) {
                baseApp.showToast("Seleccione primero un horario.");
                canNext = false;
            }
        } else if (step == 1) {
            if (editTxtNames.getText().toString().isEmpty() || editTxtSurnames.getText().toString().isEmpty()) {
                baseApp.showToast("Es necesario el nombre y apellido del pasajero.");
                canNext = false;
            } else {
                if (valueGender.isEmpty()) {
                    baseApp.showToast("Seleccione un género.");
                    canNext = false;
                }
            }
        } else if (step == 2) {
            // A zero price blocks step 2 without any toast, unless a round-trip ticket is loaded.
            if (price == 0 && nPrepaid == 0) {
                canNext = false;
            }
        } else if (step == 3) {
            // Step 3 is passed once the pay screen has stored a split; onCreate deletes cSplitPays
            // so an earlier payment does not count.
            if (!bOnlyReserved && SPClass.strGetSP("cSplitPays").equals("ND")) {
                baseApp.showToast("Aún falta pendiente por pagar.");
                canNext = false;
            }
        } else if (step == 4) {
            // A seat must be chosen; onCreate and deleteData clear the token so each ticket needs
            // its own.
            if (SPClass.strGetSP("cTokenSeat").equals("ND")) {
                baseApp.showToast("Seleccione un asiento.");
                canNext = false;
            }
            baseApp.closeKeyboard();
        }
        return canNext;
    }

    /**
     * Back is hidden on the first step and Next on the last, so the buttons cannot push step
     * outside 0 to 5.
     */
    public void visibilityButtons() {
        if (step == 0) {
            fBtnBack.setVisibility(View.GONE);
        } else {
            fBtnBack.setVisibility(View.VISIBLE);
        }
        if (step == 5) {
            fBtnNext.setVisibility(View.GONE);
        } else {
            fBtnNext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides every panel, shows only the one for step, and moves the step indicator; a step outside
     * 0 to 5 would leave every panel hidden.
     */
    public void visibilityLayouts() {
        layoutTrip.setVisibility(View.GONE);
        layoutPassenger.setVisibility(View.GONE);
        layoutPrice.setVisibility(View.GONE);
        layoutPay.setVisibility(View.GONE);
        layoutSeat.setVisibility(View.GONE);
        layoutTicket.setVisibility(View.GONE);

        switch (step) {
            case 0:
                layoutTrip.setVisibility(View.VISIBLE);
                break;
            case 1:
                layoutPassenger.setVisibility(View.VISIBLE);
                break;
            case 2:
                layoutPrice.setVisibility(View.VISIBLE);
                break;
            case 3:
                layoutPay.setVisibility(View.VISIBLE);
                break;
            case 4:
                layoutSeat.setVisibility(View.VISIBLE);
                break;
            case 5:
                layoutTicket.setVisibility(View.VISIBLE);
                break;
        }
        // Keeps the indicator and the button visibility in line with the panel just shown.
        stepView.go(step, true);
        visibilityButtons();
    }

    /**
     * Asks for confirmation before the ticket is sent; only "Sí" queues save, and cancelling
     * leaves everything as it was.
     */
    public void askSave() {
        try {
            new AlertDialog.Builder(this)
                    .setMessage("¿Estás seguro que quieres guardar el boleto?")
                    .setCancelable(true)
                    .setPositiveButton("Sí", (dialog, id) -> backgroundProcess("save"))
                    .setNegativeButton("No", null)
                    .show();
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió un error interno.");
            ex.printStackTrace();
        }
    }

    /**
     * Resets the wizard for the next ticket on the same trip: origin, destination and date are
     * kept, while schedule, round trip, seat, payment and passenger data are cleared.
     */
    public void deleteData() {
        SPClass.deleteSP("nRoute");
        SPClass.deleteSP("nSchedule");
        SPClass.deleteSP("nPrepaid");
        SPClass.deleteSP("cTokenSeat");
        SPClass.deleteSP("cSplitPays");
        SPClass.deleteSP("nValueReceived");
        editTxtNames.setText("");
        editTxtSurnames.setText("");
        editTxtEmail.setText("");
        editTxtPhone.setText("");
        // clearCheck fires the group listeners, so updatePrice and updateGender run here and leave
        // price at 0 and valueGender empty.
        rGroupRate.clearCheck();
        rGroupCurrency.clearCheck();
        rGroupGender.clearCheck();
        editTxtComments.setText("");
        // Unlocks what a loaded round trip locked in getPrepaid.
        editTxtNames.setEnabled(true);
        editTxtSurnames.setEnabled(true);
        switchRound.setEnabled(true);
        switchOnlyReserved.setEnabled(true);
        rBtnAdulto.setEnabled(true);
        rBtnPreventa.setEnabled(true);
        rBtnMenor.setEnabled(true);
        rBtnMXN.setEnabled(true);
        rBtnUSD.setEnabled(true);
        btnRound.setVisibility(View.VISIBLE);
        txtViewPrepaidSelected.setVisibility(View.GONE);
        // Set after the keys are deleted so the updateData below sees an empty round trip and
        // schedule.
        step = 0;
        price = 0;
        nValueReceived = 0;
        valueRate = "";
        valueCurrency = "";
        // Refreshes the screen from the cleared keys, then returns to the trip panel.
        updateData();
        visibilityLayouts();
    }

    /**
     * Shows a loading dialog and runs the named task a second later on the main looper, first
     * checking the server connection and the network. An unknown task name does nothing; the
     * dialog is dismissed in every case.
     */
    public void backgroundProcess(final String process) {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.startLoadingDialog();

        // The handler is bound to the main looper, so the database calls run on the UI thread; the
        // delay gives the loading dialog time to show.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            try {
                // Actions to do after 1 seconds

                if (baseApp.verifyServerConnection()) {
                    // The server check runs first; each failure shows its own alert, and the task
                    // is skipped.
                    if (BaseApp.isOnline(this)) {
                        switch (process) {
                            case "searchTravels":
                                searchTravels();
                                break;
                            case "getPrepaid":
                                getPrepaid();
                                break;
                            case "savePayment":
                                savePayment();
                                break;
                            case "save":
                                save();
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

            // Dismissed in its own try so a failure here cannot hide an earlier result.
            try {
                loadingDialog.dismissDialog();
            } catch (Exception e) {
                baseApp.showLog("Ocurrió un error.");
            }

        }, 1000);
    }

    /**
     * Runs after onCreate and after every return from the city, schedule, pay, round-trip and seat
     * screens, so their SPClass values reach the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateData();
        if (SPClass.boolGetSP("bRefreshSchedules")) {
            search(true);
        }
    }

    /**
     * Closes the Realm instance held at this moment, which may be the one opened by the latest
     * searchTravels or getPrepaid.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
