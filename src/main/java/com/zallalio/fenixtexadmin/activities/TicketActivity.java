/*
 * Displays a stored passenger ticket and prints it on a paired printer through Printooth. onCreate
 * reads the folio and reprint flag from the intent extras and loads the matching Ticket from
 * Realm. It then renders the ticket's QR text as a bitmap on screen, plays a sound and immediately
 * calls printTicket. printTicket rebuilds the whole list of printables from the ticket fields and
 * the QR bitmap kept in a field, so onCreate must produce that bitmap first; the print button
 * simply repeats the call. The Realm instance opened in onCreate is closed in onDestroy.
 */
package com.zallalio.fenixtexadmin.activities;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.WriterException;
import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.data.printable.ImagePrintable;
import com.mazenrashed.printooth.data.printable.Printable;
import com.mazenrashed.printooth.data.printable.TextPrintable;
import com.mazenrashed.printooth.data.printer.DefaultPrinter;
import com.mazenrashed.printooth.utilities.Printing;
import com.mazenrashed.printooth.utilities.PrintingCallback;
import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.application.BaseApp;
import com.zallalio.fenixtexadmin.application.FunctionsApp;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.models.Ticket;

import io.realm.Realm;

import java.util.ArrayList;

public class TicketActivity extends AppCompatActivity {

    /**
     * These helpers are built at field initialization with this activity as context, before
     * onCreate runs.
     */
    FunctionsApp functionsApp = new FunctionsApp(this);
    BaseApp baseApp = new BaseApp(this);
    Button btnPrint, btnBack, btnSettings;
    TextView txtTitle;
    TextView  editTxtFolio;
    ImageView imgViewQR;
    QRGEncoder qrgEncoder;
    Bitmap bitmap;
    Ticket ticket;
    MediaPlayer mp;
    /**
     * Folio of the ticket to show; it stays 0 when the activity is started without extras.
     */
    int nFolio;
    SPClass spClass = new SPClass(this);

    private Realm realm;

    /**
     * True when the screen is opened to reprint an existing ticket; it changes the title and adds
     * a reprint banner to the printout.
     */
    boolean bReprint = false;

    /**
     * Printer handle from Printooth, fetched again on every printTicket call.
     */
    private Printing printing = null;
    /**
     * Registered once: initListeners skips registration while this is non-null, so repeated prints
     * do not stack callbacks.
     */
    PrintingCallback printingCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        getSupportActionBar().hide();

        if(getIntent().getExtras() != null){
            // getInt and getBoolean return 0 and false for missing keys, so a partial extras
            // bundle still yields defaults.
            nFolio = getIntent().getExtras().getInt("nFolio");
            bReprint = getIntent().getExtras().getBoolean("bReprint");
        }

        realm = Realm.getDefaultInstance();
        // findFirst returns null when no ticket has this folio, which is handled just below.
        ticket = realm.where(Ticket.class).equalTo("folio", nFolio).findFirst();

        if(ticket==null){
            baseApp.showToast("Ocurrió un error al generar el boleto.");
            // Returning right after finish stops the view lookups and printing from running with
            // no ticket; onDestroy still closes realm, which is already open by this point.
            finish();
            return;
        }

        txtTitle = findViewById(R.id.txtTitle);
        editTxtFolio = findViewById(R.id.editTxtFolio);
        imgViewQR = findViewById(R.id.imgViewQR);
        btnPrint = findViewById(R.id.btnPrint);
        btnBack = findViewById(R.id.btnBack);
        btnSettings = findViewById(R.id.btnSettings);


        try {
            WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            int smallerDimension = width < height ? width : height;
            // The QR side is three quarters of the shorter screen side. On a 1080 by 2280 display
            // that is 1080 * 3 / 4 = 810 pixels, using integer division.
            smallerDimension = smallerDimension * 3 / 4;

            // The ticket's qr string is the encoded content; the bitmap kept in the field is
            // reused later by printTicket.
            qrgEncoder = new QRGEncoder(ticket.getQr(), null, "TEXT_TYPE", smallerDimension);
            bitmap = qrgEncoder.encodeAsBitmap();
            imgViewQR.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // On an encoding failure, bitmap stays null and the screen shows no QR.
            baseApp.showToast("Ocurrió un error interno.");
        }

        editTxtFolio.setText("No. Folio: "+nFolio);
        // A new player is made on each creation and is released in onDestroy.
        mp = MediaPlayer.create(this, R.raw.success);
        if (!mp.isPlaying()) {
            mp.start();
        }

        if(bReprint)
            txtTitle.setText("Reimpresión de Boleto");
        else
            txtTitle.setText("Boleto guardado con éxito.");

        // Printing starts as soon as the screen opens, with no tap needed.
        printTicket();

        btnPrint.setOnClickListener(view -> {
            // Sends the same ticket again, for a failed attempt or an extra copy.
            printTicket();
        });

        btnSettings.setOnClickListener(view -> {
            functionsApp.goConfigurationActivity();
        });

        btnBack.setOnClickListener(view -> {
            // Both preference flags are set to true just before closing, so whichever screen reads
            // them next sees them set.
            spClass.boolSetSP("bPreventaChecked", true);
            spClass.boolSetSP("bRefreshSchedules", true);
            finish();
        });
    }


    public void printTicket(){

        try{
            // Printooth is initialized on every call before it is asked for the printer and the
            // pairing state.
            Printooth.INSTANCE.init(this);

            // With no paired printer, this method sends nothing and asks for one to be paired.
            {
                printing = Printooth.INSTANCE.printer();
                // This must follow the assignment above, since initListeners only registers when
                // printing is non-null.
                initListeners();

                if(!Printooth.INSTANCE.hasPairedPrinter()){
                    baseApp.showToast("Sin impresora, vincule una impresora en la " +
                            "sección de Configuraciones.");
                }else{
                    if (printing != null) {
                        // Printables are sent in list order, so the order of this list is the
                        // printed layout from top to bottom.
                        ArrayList<Printable> al = new ArrayList<>();
                        Resources res = this.getResources();
                        al.add(new ImagePrintable.Builder(R.drawable.logo_fenix_microsmall, res)
                                .setAlignment(DefaultPrinter.Companion.getALIGNMENT_CENTER())
                                .setNewLinesAfter(1)
                                .build());
                        al.add(new TextPrintable.Builder()
                                .setText("B O L E T O")
                                .setAlignment(DefaultPrinter.Companion.getALIGNMENT_CENTER())
                                .setCharacterCode(DefaultPrinter.Companion.getCHARCODE_PC1252())
                                .setFontSize(DefaultPrinter.Companion.getFONT_SIZE_LARGE())
                                .setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD())
                                .setNewLinesAfter(1)
                                .build());


                        String cRoundPrefix = "";
                        // Round-trip tickets get "Redondo " placed before the tariff name on the
                        // Tarifa line.
                        if(ticket.isEs_redondo())
                            cRoundPrefix = "Redondo ";
                        // Each label is padded to ten characters before the colon so the values
                        // start in one column.
                        al.add(new TextPrintable.Builder()
                                .setText("Folio     : #"+ticket.getFolio()+"\n" +
                                        "Viaje     : #"+ticket.getViaje()+"\n" +
                                        "Pasajero  : "+ticket.getNombre_pasajero()+"\n" +
                                        "Origen    : "+ticket.getOrigen()+"\n" +
                                        "Destino   : "+ticket.getDestino()+"\n" +
                                        "Asiento   : "+ticket.getAsiento()+"\n" +
                                        "F. Salida : "+ticket.getFecha_salida()+"\n" +
                                        "Tarifa    : "+cRoundPrefix+ticket.getTarifa()+"\n" +
                                        "Precio    : "+ticket.getPrecio()+"\n"
                                )
                                .setCharacterCode(DefaultPrinter.Companion.getCHARCODE_PC1252())
                                .setFontSize(DefaultPrinter.Companion.getFONT_SIZE_NORMAL())
                                .setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD())
                                .setNewLinesAfter(2)
                                .build());

                        // The reprint banner is added only in reprint mode and falls between the
                        // details and the QR code.
                        if(bReprint)
                        al.add(new TextPrintable.Builder()
                                .setText("* REIMPRESIÓN *")
                                .setAlignment(DefaultPrinter.Companion.getALIGNMENT_CENTER())
                                .setCharacterCode(DefaultPrinter.Companion.getCHARCODE_PC1252())
                                .setFontSize(DefaultPrinter.Companion.getFONT_SIZE_LARGE())
                                .setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD())
                                .setNewLinesAfter(1)
                                .build());

                        // Scales the on-screen QR to 370 by 250 pixels whatever its size, so an
                        // 810 pixel square becomes 370 wide and 250 high. If QR encoding failed in
                        // onCreate, bitmap is null, this call throws, and the catch at the end
                        // reports a print error instead.
                        Bitmap bitmapQR = Bitmap.createScaledBitmap(bitmap, 370, 250, false);

                        al.add(new ImagePrintable.Builder(bitmapQR)
                                .setNewLinesAfter(1)
                                .build());

                        // Round-trip tickets add the validity note followed by the ticket's
                        // vigencia text, trimmed of surrounding whitespace.
                        if(ticket.isEs_redondo())
                            al.add(new TextPrintable.Builder()
                                .setText("Vigencia de 30 días\n"+ticket.getVigencia().trim())
                                    .setAlignment(DefaultPrinter.Companion.getALIGNMENT_CENTER())
                                .setCharacterCode(DefaultPrinter.Companion.getCHARCODE_PC1252())
                                .setFontSize(DefaultPrinter.Companion.getFONT_SIZE_NORMAL())
                                .setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD())
                                .setNewLinesAfter(1)
                                .build());


                        // RESERVADO prints only for a reserved ticket that is not yet paid; every
                        // other case, including a ticket neither reserved nor paid, prints PAGADO.
                        if(ticket.isReservado() && !ticket.isPagado()){
                            al.add(new TextPrintable.Builder()
                                    .setText("* RESERVADO *")
                                    .setAlignment(DefaultPrinter.Companion.getALIGNMENT_CENTER())
                                    .setCharacterCode(DefaultPrinter.Companion.getCHARCODE_PC1252())
                                    .setFontSize(DefaultPrinter.Companion.getFONT_SIZE_LARGE())
                                    .setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD())
                                    .setNewLinesAfter(1)
                                    .build());
                        }else{
                            al.add(new TextPrintable.Builder()
                                    .setText("* PAGADO *")
                                    .setAlignment(DefaultPrinter.Companion.getALIGNMENT_CENTER())
                                    .setCharacterCode(DefaultPrinter.Companion.getCHARCODE_PC1252())
                                    .setFontSize(DefaultPrinter.Companion.getFONT_SIZE_LARGE())
                                    .setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD())
                                    .setNewLinesAfter(1)
                                    .build());
                        }


                        // The deadline notice needs an exact, case-sensitive "Preventa" tariff and
                        // an unpaid ticket; the date itself goes on a separate line in a larger
                        // font.
                        if(ticket.getTarifa().equals("Preventa") && !ticket.isPagado()) {
                            al.add(new TextPrintable.Builder()
                                    .setText("Para NO perder su Tarifa de\nPreventa, pague a más tardar \n" +
                                            "el día: ")
                                    .setAlignment(DefaultPrinter.Companion.getALIGNMENT_CENTER())
                                    .setCharacterCode(DefaultPrinter.Companion.getCHARCODE_PC1252())
                                    .setFontSize(DefaultPrinter.Companion.getFONT_SIZE_NORMAL())
                                    .setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD())
                                    .setNewLinesAfter(1)
                                    .build());

                            al.add(new TextPrintable.Builder()
                                    .setText(ticket.getVencimiento_preventa())
                                    .setAlignment(DefaultPrinter.Companion.getALIGNMENT_CENTER())
                                    .setCharacterCode(DefaultPrinter.Companion.getCHARCODE_PC1252())
                                    .setFontSize(DefaultPrinter.Companion.getFONT_SIZE_LARGE())
                                    .setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD())
                                    .setNewLinesAfter(1)
                                    .build());
                        }


                        al.add(new TextPrintable.Builder()
                                .setText("¡Buen viaje!\n" +
                                        "www.autobuses.example")
                                .setAlignment(DefaultPrinter.Companion.getALIGNMENT_CENTER())
                                .setCharacterCode(DefaultPrinter.Companion.getCHARCODE_PC1252())
                                .setFontSize(DefaultPrinter.Companion.getFONT_SIZE_NORMAL())
                                .setEmphasizedMode(DefaultPrinter.Companion.getEMPHASIZED_MODE_BOLD())
                                .setNewLinesAfter(3)
                                .build());

                        // Logs the list before sending it; print hands the list to Printooth, and
                        // the outcome arrives later through the callbacks set in initListeners
                        // rather than as a return value.
                        baseApp.showLog(al.toString());

                        printing.print(al);
                    }else{
                        baseApp.showToast("No hay nada que imprimir.");
                    }
                }
            }

        }catch(Exception ex) {
            // Any exception while building or sending the list ends here with a toast and a log
            // line, such as a null ticket field used in the text or the null QR bitmap; nothing is
            // sent if the failure happens before print.
            baseApp.showToast("Ocurrió un error al imprimir el ticket.");
            baseApp.showLog("Error en la impresión del ticket: "+ex);
            ex.printStackTrace();
        }

    }

    private void initListeners() {
        // The guard makes registration a one-time step per activity instance, and it needs
        // printing to have been set by printTicket first.
        if (printing != null && printingCallback == null){
            Log.d("xxx", "initListeners ");
            // Each callback only shows a toast and writes a debug log; none of them changes state
            // or retries.
            printingCallback = new PrintingCallback() {
                @Override
                public void connectingWithPrinter() {
                    baseApp.showToast("Conectando con la impresora...");
                    Log.d("xxx", "Connecting");
                }

                @Override
                public void printingOrderSentSuccessfully() {
                    baseApp.showToast("Ticket impreso con éxito.");
                    Log.d("xxx", "printingOrderSentSuccessfully");
                }

                @Override
                public void connectionFailed(String error) {
                    baseApp.showToast("Error de conexión con la impresora: "+error);
                    Log.d("xxx", "connectionFailed : " + error);
                }

                @Override
                public void onError(String error) {
                    baseApp.showToast("Error en la impresora: "+error);
                    Log.d("xxx", "onError : " + error);
                }

                @Override
                public void onMessage(String message) {
                    baseApp.showToast("Mensaje de la impresora: "+message);
                    Log.d("xxx", "onMessage : " + message);
                }

            };

            // The callback is attached to the printer fetched from Printooth here, not through the
            // printing field.
            Printooth.INSTANCE.printer().setPrintingCallback(printingCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Entry uses the app's own fade animations, while onPause uses the platform's built-in
        // fade pair.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm instance opened in onCreate. ticket is a managed object from that
        // instance, so it must not be read after this call.
        realm.close();
        // No player is made when the ticket is missing.
        if (mp != null) {
            mp.release();
        }
    }

}
