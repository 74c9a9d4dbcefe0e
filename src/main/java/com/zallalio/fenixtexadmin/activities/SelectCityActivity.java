/*
 * Lists the City rows stored in Realm so the user can pick one. The title says origin or
 * destination according to the shared preference cTypeCity. onCreate sets the Realm configuration,
 * opens the default instance and calls showCities, which closes the screen with a toast when no
 * cities are stored. The Realm stays open until onDestroy because the adapter is handed the live
 * RealmResults.
 */
package com.zallalio.fenixtexadmin.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.fenixtexadmin.R;
import com.zallalio.fenixtexadmin.adapters.AdapterCities;
import com.zallalio.fenixtexadmin.application.BaseApp;
import com.zallalio.fenixtexadmin.application.FunctionsApp;
import com.zallalio.fenixtexadmin.application.SPClass;
import com.zallalio.fenixtexadmin.classes.MyDividerItemDecoration;
import com.zallalio.fenixtexadmin.models.City;

import io.realm.Realm;
import io.realm.RealmResults;

public class SelectCityActivity extends AppCompatActivity {

	Realm realm;

	RecyclerView recyclerViewCities;

	FunctionsApp functionsApp = new FunctionsApp(this);
	BaseApp baseApp = new BaseApp(this);
	SPClass spClass = new SPClass(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Only the exact value "origin" gives the origin title; any other value gives the
		// destination title.
		if (SPClass.strGetSP("cTypeCity").equals("origin")) {
			setTitle("Seleccione un origen");
		} else {
			setTitle("Seleccione un destino");
		}

		baseApp.setUpRealmConfig();

		Realm.init(this);
		realm = Realm.getDefaultInstance();

		recyclerViewCities = findViewById(R.id.recyclerViewCities);

		showCities();
	}

	public void showCities() {
		try {
			RealmResults<City> listCities = realm.where(City.class).findAll();

			// With no stored cities the screen closes at once, since there is nothing to choose.
			if (listCities.size() == 0) {
				baseApp.showToast("No hay ciudades para mostrar, descargue los datos.");
				finish();
			} else {
				AdapterCities adapterCities = new AdapterCities(this, listCities);

				GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);
				recyclerViewCities.setLayoutManager(mGridLayoutManagerDetails);
				recyclerViewCities.setItemAnimator(new DefaultItemAnimator());
				recyclerViewCities.addItemDecoration(new MyDividerItemDecoration(this, DividerItemDecoration.VERTICAL, 0));
				recyclerViewCities.setAdapter(adapterCities);
			}
		} catch (Exception ex) {
			baseApp.showToast("Ocurrió un error interno.");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up arrow closes the screen like the back button.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		realm.close();
	}
}
