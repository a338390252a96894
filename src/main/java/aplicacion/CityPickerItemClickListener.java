/*
 * Handles a tap on a country in the picker list. It closes the dialog, stores the chosen country
 * in the options activity's settings and controller, and resets state tied to the old country. Map
 * scale and type caches, history and news are cleared, and the map type, satellite choice and
 * alert timestamp go back to 0. Shortcuts are rebuilt and the news widget is enabled or disabled
 * by whether the selected country has news. It ends by asking the options activity to refresh its
 * settings.
 */
package aplicacion;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import aplicacion.tiempo.R;

import app.history.HistoryCache;
import config.Locality;
import mapas.MapCache;
import mapas.MapasManager;
import welraRen.NewsRepository;
import utiles.AppUtils;
import widgets.WidgetNoticias;

class CityPickerItemClickListener implements AdapterView.OnItemClickListener {
    final CountrySelectorListener listener;
    final AlertDialog dialog;
    final CountryFilterAdapter adapter;

    CityPickerItemClickListener(CountrySelectorListener listener, AlertDialog dialog, CountryFilterAdapter adapter) {
        this.listener = listener;
        this.dialog = dialog;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();

        Locality country = adapter.getItem(position);
        OpcionesActivity opc = listener.activity;

        // A null item leaves the stored country unchanged, but every reset below still runs.
        if (country!=null)
        {
            opc.settings.setIdPaisPerfil(country.getLocalityId());
            opc.countriesController.setSelectedCountry(country);
            opc.settings.setSessionReady(true);
        }

        // An alert timestamp of 0 is older than any real time.
        opc.settings.setAlertLastUpdate(0L);

        MenuNavegador menuOpciones = (MenuNavegador)opc.getSupportFragmentManager().findFragmentById(R.id.pane_opciones);
        if (menuOpciones!=null) menuOpciones.initMenuAdapter();

        opc.settings.setTipoMapa(0);
        opc.settings.setSatSel(0);

        // Vaciamos cachés
        MapCache mapCache = MapasManager.getInstance(opc).getMapCache();
        mapCache.getScales().clear();
        mapCache.getTypeData().clear();
        HistoryCache.getInstance(opc.context).clear();
        NewsRepository.getInstance(opc).reset(opc);

        // Shortcuts are rebuilt only after the new country and the cleared caches are in place.
        AppUtils.createShortcuts(opc);

        PackageManager pm = opc.getApplicationContext().getPackageManager();

        if (pm!=null){
            ComponentName componentName = new ComponentName(opc, WidgetNoticias.class);
            // Reads the controller's selected country, which is the tapped one unless the item was
            // null.
            if (opc.countriesController.getSelectedCountry().hasNews()){
                pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
            else pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }


        // Runs last, so the refresh sees the new country, the cleared caches and the widget state.
        opc.refreshSettings(true);
    }
}
