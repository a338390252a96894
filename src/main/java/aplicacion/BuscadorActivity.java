/*
 * Hosts the search screen by placing a new BuscadorFragment in the frame container and passing
 * permission results, activity results and back presses on to it. The buscador field is set in
 * onCreate, so every forwarding method relies on onCreate having run first. The base context is
 * wrapped by DateTimeUtils.applyLocale, screens fade in on resume, and the transition is cleared
 * on pause.
 */
package aplicacion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AppCompatActivity;

import aplicacion.tiempo.R;

import config.AppSettings;
import utiles.DateTimeUtils;
import utiles.PermissionHelper;

public class BuscadorActivity extends AppCompatActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback{

    private BuscadorFragment buscador;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.buscador_prueba);
        // The setting is written only while it reads false, so after this block it reads true in
        // every case.
        if(! AppSettings.getInstance(this).getDestacadoBuscador()){
            AppSettings.getInstance(this).setDestacadoBuscador(true);
        }

        buscador = BuscadorFragment.newInstance();
        // replace swaps out whatever the frame already holds, and the "Buscador" tag lets the
        // manager find this fragment again later.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, buscador, "Buscador").commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode){
            // Only request code 1234 is handled. If granted, a location search starts; if denied,
            // startSearch is called instead.
            case 1234:
                if(PermissionHelper.isAllGranted(grantResults)){
                    buscador.searchByGps();
                } else {
                    buscador.startSearch();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment gets the result before the superclass does.
        buscador.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(DateTimeUtils.applyLocale(newBase));
    }

    @Override
    public void onBackPressed(){
        // The superclass is not called, so what leaving this screen does rests entirely on how the
        // fragment handles a null selection.
        buscador.onMeteoIdSelected(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero resources mean no animation for the transition that follows the pause.
        overridePendingTransition(0, 0);
    }
}
