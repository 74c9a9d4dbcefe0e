/*
 * Searches the server for prepaid entries by passenger name, stores them in Realm and lists them.
 * The search button requires a name and calls backgroundProcess, which shows a loading dialog and,
 * after a second, runs searchTickets on BaseApp.SERVER_WORK. searchTickets executes the stored
 * procedure with its own Realm, replaces every stored Prepaid with the rows of the first result
 * set, and posts showPrepaids to the main thread. showPrepaids reads the rows back through the
 * field Realm and binds the adapter; that Realm lives from onCreate to onDestroy.
 */
package com.zallalio.fenixtexadmin.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.adapters.AdapterPrepaids;
import com.zallalio.fenixtexadmin.application.BaseApp;
import com.zallalio.fenixtexadmin.application.FunctionsApp;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.classes.LoadingDialog;
import com.zallalio.fenixtexadmin.classes.MyDividerItemDecoration;
import com.zallalio.fenixtexadmin.models.Prepaid;

import io.realm.Realm;
import io.realm.RealmResults;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SelectPrepaidActivity extends AppCompatActivity {
	/**
	 * Main-thread instance used by showPrepaids; the adapter holds RealmResults from it, so it
	 * stays open until onDestroy.
	 */
	private Realm realm;

	RecyclerView recyclerViewPrepaids;

	EditText editTxtName;

	Button btnSearch;

	FunctionsApp functionsApp = new FunctionsApp(this);
	BaseApp baseApp = new BaseApp(this);
	SPClass spClass = new SPClass(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_prepaid);

		getSupportActionBar().hide();

		realm = Realm.getDefaultInstance();

		editTxtName = findViewById(R.id.editTxtName);

		btnSearch = findViewById(R.id.btnSearch);

		recyclerViewPrepaids = findViewById(R.id.recyclerViewPrepaids);

		btnSearch.setOnClickListener(v -> {
			// An empty name is rejected here, before any dialog or server work starts.
			if(editTxtName.getText().toString().isEmpty()) {
				baseApp.showToast("Escriba un nombre para buscar.");
			} else {
				backgroundProcess("searchTickets");
			}
		});

		overridePendingTransition( R.anim.slide_up, R.anim.slide_down);
	}

	public void searchTickets() {
		// Counts the procedure's results; only the result at count 0 is read as rows.
		int count = 0;
		// A second Realm, closed by try-with-resources, for the server work's thread; showPrepaids
		// then reads the rows committed here through the field instance, on the main thread.
		try (Realm realm = Realm.getDefaultInstance()){
			String sentencia_sql = "EXECUTE Transportistas.dbo.Consulta_Boletos_Redondos ?, ?";
			PreparedStatement loComando  = baseApp.execute_SP(sentencia_sql);

			// Without a statement only a log line is written and showPrepaids is not posted, so
			// the previous list stays on screen.
			if (loComando == null){
				baseApp.showLog("Error al Crear SP Consulta_Boletos_Redondos");
			} else {
				// Closing the statement also closes its result set, on every path.
				try (loComando) {
					loComando.setString(1, editTxtName.getText().toString());
					loComando.setBoolean(2, false);

					boolean hasResultSet = loComando.execute();

					for (;;) {
						if (hasResultSet) {
							if (count == 0) {
								ResultSet Datos = loComando.getResultSet();
								baseApp.showLog("Descargando Entradas...");

								// All stored Prepaid rows are removed before reading, so the list
								// shows just this search; a first result set with zero rows leaves
								// the table empty and showPrepaids reports no results.
								realm.beginTransaction();
								realm.delete(Prepaid.class);
								realm.commitTransaction();

								while (Datos.next()) {
									// Each row is written in its own transaction, so rows
									// committed before a failing row stay stored.
									realm.beginTransaction();
									final Prepaid entry = new Prepaid(
										Datos.getInt("prepago"),
										Datos.getInt("origen"),
										Datos.getInt("destino"),
										Datos.getString("nombre_pasajero").trim(),
										Datos.getString("ciudad_origen").trim(),
										Datos.getString("ciudad_destino").trim(),
										Datos.getString("cFecha"),
										Datos.getString("estado_actual")
									);
									realm.copyToRealm(entry);
									realm.commitTransaction();
								}

								Datos.close();
							}

						} else {
							// Update counts are logged and skipped; an update count of -1 with no
							// result set means no results remain, which ends the loop.
							int updateCount = loComando.getUpdateCount();

							if (updateCount == -1) {
								break;
							}
							baseApp.showLog("Result {} is just a count: {}" + count + ", " + updateCount);
						}
						count++;
						hasResultSet = loComando.getMoreResults();
					}
					// Posted to the main thread because showPrepaids touches views and the field
					// Realm, which belongs to the main thread.
					baseApp.onMainThread(this::showPrepaids);
				} catch (Exception ex) {
					// A row that fails to read leaves its transaction open; it is cancelled, so the
					// next search can write again.
					if (realm.isInTransaction()) {
						realm.cancelTransaction();
					}
					baseApp.showLog("Error en SP Consulta_Boletos_Redondos, reporta el siguiente error al departamento de Sistemas: " + ex + " y se detuvo el proceso");
					baseApp.showToast("Ocurrió un error al buscar, inténtalo de nuevo.");
				}
			}
		}
	}

	public void showPrepaids() {
		try {
			baseApp.closeKeyboard();
			RealmResults<Prepaid> listPrepaids = realm.where(Prepaid.class).findAll();

			// Detaching the old adapter first means a search with no results also clears the
			// previous list.
			recyclerViewPrepaids.setAdapter(null);

			if (listPrepaids.size() == 0) {
				baseApp.showToast("No hay resultados, intente otra busqueda.");
			} else {
				AdapterPrepaids adapterPrepaids = new AdapterPrepaids(this, listPrepaids);

				GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);
				recyclerViewPrepaids.setLayoutManager(mGridLayoutManagerDetails);
				recyclerViewPrepaids.setItemAnimator(new DefaultItemAnimator());
				// Adds the divider only on the first search with results; later searches reuse it
				// instead of stacking another.
				if (recyclerViewPrepaids.getItemDecorationCount() == 0) recyclerViewPrepaids.addItemDecoration(new MyDividerItemDecoration(this, DividerItemDecoration.VERTICAL, 0));
				recyclerViewPrepaids.setAdapter(adapterPrepaids);
			}
		}catch (Exception ex) {
			baseApp.showToast("Ocurrió un error interno.");
			ex.printStackTrace();
		}
	}

	/**
	 * The 1000 ms delay on the main looper lets the loading dialog show first; the process then
	 * runs on BaseApp.SERVER_WORK, off the main thread. The dialog is dismissed after any known
	 * process, whatever its outcome.
	 */
	public void backgroundProcess(String process) {
		LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.startLoadingDialog();

		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(() -> BaseApp.SERVER_WORK.execute(() -> {
			try {
				if (baseApp.verifyServerConnection()) {
					if (BaseApp.isOnline(this)) {
						switch (process) {
							case "searchTickets":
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

			try {
				// The dismiss is posted to the main thread because this runnable runs on
				// SERVER_WORK.
				baseApp.onMainThread(loadingDialog::dismissDialog);
			} catch (Exception ex) {
				baseApp.showLog("Ocurrió un error." );
			}
		}), 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		realm.close();
	}

	@Override
	public void finish() {
		super.finish();
		//start custom animation
		overridePendingTransition( R.anim.slide_down_reverse, R.anim.slide_up_reverse);
	}
}
