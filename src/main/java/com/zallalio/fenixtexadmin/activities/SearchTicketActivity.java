/*
 * Searches the server for tickets, either by ticket number alone or by passenger name and date
 * range, and lists the matches. Tapping either date field opens a picker that writes dd/MM/yyyy
 * text back into that field. The search button and onResume both go through search, which checks
 * the fields and calls backgroundProcess. That shows a blocking progress dialog and, a second
 * later, runs searchTickets, which builds ticketsList from the stored procedure's first result set
 * and hands it to setTickets.
 */
package com.zallalio.fenixtexadmin.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.adapters.AdapterTickets;
import com.zallalio.fenixtexadmin.application.BaseApp;
import com.zallalio.fenixtexadmin.application.ConnectionClass;
import com.zallalio.fenixtexadmin.application.FunctionsApp;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.models.Ticket;

import io.realm.Realm;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SearchTicketActivity extends AppCompatActivity {
	/**
	 * Default Realm instance opened in onCreate and closed in onDestroy; searchTickets uses it to
	 * delete local Ticket rows whose folio matches a returned ticket number.
	 */
	Realm realm;
	Handler handler;
	ProgressDialog barLoading;

	BaseApp baseApp = new BaseApp(this);
	FunctionsApp functionsapp = new FunctionsApp(this);
	SPClass spClass = new SPClass(this);

	RecyclerView recyclerViewTickets;

	EditText editTxtFolio, editTxtDateStart, editTxtDateFinish, editTxtName;
	Button btnSearch;

	/**
	 * Holds only the latest search's tickets: searchTickets clears it before querying and fills it
	 * row by row, and setTickets passes this same list to the adapter.
	 */
	ArrayList<Ticket> ticketsList;

	/**
	 * Backs the start date field, as myCalendar2 backs the end date field; each picker opens on
	 * its calendar's last chosen day, or on today before any choice.
	 */
	public final Calendar myCalendar = Calendar.getInstance();
	public final Calendar myCalendar2 = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_ticket);

		getSupportActionBar().hide();

		Realm.init(this);
		realm = Realm.getDefaultInstance();

		barLoading = new ProgressDialog(this);
		ticketsList = new ArrayList<>();

		editTxtName = findViewById(R.id.editTxtName);
		editTxtDateStart = findViewById(R.id.editTxtDateStart);
		editTxtDateFinish = findViewById(R.id.editTxtDateFinish);
		editTxtFolio = findViewById(R.id.editTxtFolio);

		recyclerViewTickets = findViewById(R.id.recyclerViewTickets);

		btnSearch = findViewById(R.id.btnSearch);

		editTxtDateStart.setOnClickListener(v -> {
			showCalendar();
		});

		editTxtDateFinish.setOnClickListener(v -> {
			showCalendar2();
		});

		btnSearch.setOnClickListener(v -> {
			search();
		});

		overridePendingTransition( R.anim.slide_up, R.anim.slide_down);
	}

	public void showCalendar() {
		// Stores the picked day in myCalendar, so the next opening of this picker starts there,
		// then refreshes the start field's text.
		final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateLabelDate();
		};

		new DatePickerDialog(this, date, myCalendar
			.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
			myCalendar.get(Calendar.DAY_OF_MONTH)).show();

	}

	public void showCalendar2() {
		final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
			myCalendar2.set(Calendar.YEAR, year);
			myCalendar2.set(Calendar.MONTH, monthOfYear);
			myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateLabelDate2();
		};

		new DatePickerDialog(this, date, myCalendar2
			.get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
			myCalendar2.get(Calendar.DAY_OF_MONTH)).show();

	}

	/**
	 * A non-empty ticket number skips all other checks; otherwise name, start date and end date
	 * are all required, and only the first empty one is reported. For example, with no ticket
	 * number, a name and no start date, only the start date toast appears and no search runs.
	 */
	public void search() {
		if(editTxtFolio.getText().toString().isEmpty()) {
			if(editTxtName.getText().toString().isEmpty()) {
				baseApp.showToast("Escriba un nombre de pasajero");
			} else if(editTxtDateStart.getText().toString().isEmpty()) {
				baseApp.showToast("Seleccione una fecha de inicio");
			} else if(editTxtDateFinish.getText().toString().isEmpty()) {
				baseApp.showToast("Seleccione una fecha de fin");
			} else {
				backgroundProcess("search", "bar");
			}
		} else {
			backgroundProcess("search", "bar");
		}
	}

	/**
	 * Reads the text fields directly. When the server connection is null it returns after clearing
	 * ticketsList without calling setTickets.
	 */
	public void searchTickets() {
		try {
			baseApp.closeKeyboard();
			ticketsList.clear();
			PreparedStatement loComando;
			try {

				ConnectionClass connectionClass = new ConnectionClass(this);
				if (connectionClass.ConnectionMDS() == null) {
					return;
				} else {
					String sentencia_sql = "EXECUTE Transportistas.dbo.Consulta_Boletos ?, ?, ?, ?, ?, ?, ?";
					loComando = baseApp.execute_SP(sentencia_sql);

					if (loComando == null) {
						baseApp.showSnackBar("Error al Crear SP Consulta_Boletos");
					} else {
						// Closing the statement also closes its result set, on every path.
						try (loComando) {
							loComando.setString(1, editTxtName.getText().toString());
							loComando.setString(2, "%");
							loComando.setString(3, "%");
							// An empty date field sends today's date; otherwise the dd/MM/yyyy
							// text written by updateLabelDate is parsed and converted to an SQL
							// date.
							loComando.setDate(4, BaseApp.convertDateToSQLDate(editTxtDateStart.getText().toString().isEmpty() ? baseApp.getCurrentDate() : baseApp.convertDate(baseApp.parseDateToddMMyyyy(editTxtDateStart.getText().toString()))));
							loComando.setDate(5, BaseApp.convertDateToSQLDate(editTxtDateFinish.getText().toString().isEmpty() ? baseApp.getCurrentDate() : baseApp.convertDate(baseApp.parseDateToddMMyyyy(editTxtDateFinish.getText().toString()))));
							loComando.setBoolean( 6, true);
							// An empty ticket number is sent as 0; text that is not a whole number
							// makes parseInt throw, which ends in the error toast of the catch
							// below.
							loComando.setInt(7, editTxtFolio.getText().toString().isEmpty() ? 0 : Integer.parseInt(editTxtFolio.getText().toString()));

							// Only the result at count 0 is read as rows; later result sets are
							// skipped and update counts only logged, until getMoreResults is false
							// and getUpdateCount is -1. For example, results [rows, count 3] are
							// read at 0, logged at 1, and the loop stops at 2.
							boolean hasResultSet = loComando.execute();

							int count = 0;

							for (;;) {
								if(hasResultSet) {
									if (count == 0) {
										ResultSet Datos = loComando.getResultSet();

										while (Datos.next()) {
											// Each returned ticket number first removes any local
											// Ticket with that folio, in its own transaction; the
											// new Ticket goes only into ticketsList, not into
											// Realm.
											realm.beginTransaction();

											realm.where(Ticket.class).equalTo("folio", Datos.getInt("boleto")).findAll().deleteAllFromRealm();

											realm.commitTransaction();

											// The amount shown is importe_MN when the currency is
											// MXP and importe_ME for any other currency, rounded
											// and followed by the trimmed currency code.
											ticketsList.add(
												new Ticket(
													Datos.getInt("pedido"),
													Datos.getInt("boleto"),
													Datos.getInt("viaje"),
													Datos.getString("nombre_pasajero").trim(),
													Datos.getString("ciudad_origen").trim(),
													Datos.getString("ciudad_destino").trim(),
													Datos.getString("asiento"),
													baseApp.convertDateFormattedWithoutSeconds(Datos.getString("fecha_salida")),
													Datos.getString("tarifa").trim(),
													Datos.getString("moneda").trim().equals("MXP") ? baseApp.round(Datos.getDouble("importe_MN")) + " " + Datos.getString("moneda").trim() : baseApp.round(Datos.getDouble("importe_ME")) + " " + Datos.getString("moneda").trim(),
													Datos.getString("codigo_QR").trim(),
													Datos.getString("vigencia").trim(),
													Datos.getString("vencimiento_preventa").trim(),
													Datos.getBoolean("es_redondo"),
													Datos.getBoolean("reservado"),
													Datos.getBoolean("pagado")
												)
											);
										}
										Datos.close();
									}
								} else {
									int updateCount = loComando.getUpdateCount();

									if (updateCount == -1) {
										break;
									}
									baseApp.showLog("Result {} is just a count: {}"+count+ ", "+updateCount);
								}
								count++;
								hasResultSet = loComando.getMoreResults();
							}
							// Called even for zero rows, so an empty search hides the list and
							// tells the user.
							setTickets();
						} catch (Exception ex) {
							baseApp.showToast("Error al descargar los tickets: " + ex);
							ex.printStackTrace();
						}
					}
				}
			}catch (Exception ex) {
				ex.printStackTrace();
				baseApp.showToast("Ocurrió el error" + ex);
			}
		} catch (Exception ex) {
			baseApp.showToast("Ocurrió el error: " + ex);
		}
	}

	public void setTickets() {
		try {
			if (ticketsList.size() == 0) {
				baseApp.showToast("No se encontraron resultados con tu búsqueda.");
				recyclerViewTickets.setVisibility(View.GONE);
			} else {
				AdapterTickets adapterTickets = new AdapterTickets(this, ticketsList);
				GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);
				recyclerViewTickets.setLayoutManager(mGridLayoutManagerDetails);
				recyclerViewTickets.setAdapter(adapterTickets);
				recyclerViewTickets.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			baseApp.showToast("Ocurrió un error interno.");
			ex.printStackTrace();
		}
	}

	public void backgroundProcess(String process, String typeLoad) {
		switch (typeLoad) {
			case "bar":
				barLoading.setMessage("Espera unos momentos...");
				barLoading.setCancelable(false);
				barLoading.show();

				// The 1000 ms delay on the main looper lets the progress dialog appear first;
				// searchTickets then runs on the main thread itself.
				handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(() -> {
					try {
						if (baseApp.verifyServerConnection()) {
							if (BaseApp.isOnline(this)) {
								switch (process) {
									case "search":
										searchTickets();
										break;
									default:
										return;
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

					// Reached after the search or either connection alert, and after a caught
					// exception.
					if (barLoading.isShowing()) {
						barLoading.dismiss();
					}
				}, 1000);
				break;
		}
	}

	public void updateLabelDate() {
		try {
			// This text is what searchTickets parses back as a date, so the pattern must stay
			// dd/MM/yyyy.
			String myFormat = "dd/MM/yyyy";
			SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

			editTxtDateStart.setText(sdf.format(myCalendar.getTime()));
		} catch (Exception ex) {
			baseApp.showAlert("Error", "Reporta este error: " + ex);
		}
	}

	public void updateLabelDate2() {
		try {
			String myFormat = "dd/MM/yyyy";
			SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

			editTxtDateFinish.setText(sdf.format(myCalendar2.getTime()));
		} catch (Exception ex) {
			baseApp.showAlert("Error", "Reporta este error: " + ex);
		}
	}

	@Override
	public void onResume() {
		// A stored refreshDataTickets flag reruns search with the current field values; the flag
		// is deleted right after, so later resumes do not repeat it.
		if (SPClass.boolGetSP("refreshDataTickets")) {
			search();
			SPClass.deleteSP("refreshDataTickets");
		}

		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
		//start custom animation
		overridePendingTransition( R.anim.slide_down_reverse, R.anim.slide_up_reverse);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		realm.close();
	}
}
