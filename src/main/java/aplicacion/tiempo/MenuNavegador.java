/*
 * Fragment that builds the side navigation menu and handles its clicks and the live-location
 * ("follow me") switch. The menu is a RecyclerView filled through AdapterMenu. In TiempoActivity
 * it holds the favourite locations and an add-location entry; in other hosts it holds a home
 * entry. Feature entries come after these, and some become submenus on their own screen. A click
 * stores an Intent and a request code in intent and value, then listenerCerrarMenu defers the
 * launch until the drawer has closed. The live switch asks for one location through
 * UbicacionGoogle, passes it to FollowMe in onLocationChanged, and reacts to the answer in update.
 */
package aplicacion.tiempo;

import alertas.AlertasControlador;
import alertas.CallbackMenu;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.tagmanager.DataLayer;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import notificaciones.Alarmas;

import prediccion.CatalogoLocalidades;
import prediccion.CatalogoPredicciones;
import prediccion.Dia;
import prediccion.FollowMe;
import prediccion.Hora;
import prediccion.Localidad;
import prediccion.Prediccion;

import utiles.ArgumentosObserver;
import utiles.Configuracion;
import utiles.ManejadorPermisos;
import utiles.Pais;
import utiles.Preferencias;
import utiles.Publicidad;
import utiles.UbicacionGoogle;
import utiles.Util;

import widgets.CatalogoWidgets;

/**
 * Clase que se encarga de pintar el menú revelable.
 * Manejador de clicks.
 * Engloba los títulos y las posibles funcionalidades. Y permite el acceso a las mismas.
 */

public class MenuNavegador extends Fragment implements CallbackMenu, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, LocationListener, Observer {

    /**
     * Identificador de la lista del menú.
     */
    public static final int LISTA = R.id.lista;
    /**
     * Referencias al padre.
     */
    private Activity actividad;
    /**
     * Pais especificado.
     */
    private Pais perfil;
    /**
     * Adaptador para el RecyclerView.
     */
    private AdapterMenu adaptador;
    /**
     * Objeto RecyclerView.
     */
    private RecyclerView list;
    /**
     * Objetos compartidos.
     */
    private Configuracion configuracion;
    /**
     * Preferences singleton. It keeps the selected map and alert positions and the last location
     * id the user viewed.
     */
    private Preferencias sps;
    private Resources resources;

    /**
     * Location catalogue. It is the source of the favourites and of the live location, and it is
     * also changed when live mode is switched off.
     */
    private CatalogoLocalidades cataloc;
    /**
     * Drawer desde el que llega el navegador.
     */
    private DrawerLayout miDrawer;
    /**
     * Opción seleccionada.
     */
    private int value;
    /**
     * Posición de las alertas en la lista.
     */
    private int posicionAlertas;
    /**
     * Objeto para la navegación.
     */
    private Intent intent;


    /**
     * Drawer toggle.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * The host activity is stored here because every other method reads actividad, and Android
     * calls onAttach before onCreate.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        actividad = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared singletons are obtained with the host activity as context, so they need
        // onAttach to have run first.
        configuracion = Configuracion.getInstancia(actividad);
        sps = Preferencias.getInstance(actividad);
        cataloc = CatalogoLocalidades.getInstancia(actividad);
        resources = getResources();
    }

    /**
     * Cargamos el layout para el menú.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View vista = inflater.inflate(R.layout.navegador, container, false);
        return vista;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // inicializar must run first: it loads the profile and assigns list, and the padding
        // branch below reads list.
        inicializar();

        boolean tablet = Util.isTablet(actividad);
        int orientacion = resources.getConfiguration().orientation;

        // On a tablet in portrait, a right margin of 400 pixels is set on the fragment's layout
        // params. The cast assumes the fragment view sits directly inside a DrawerLayout.
        if (tablet && orientacion == Configuration.ORIENTATION_PORTRAIT) {
            View pantalla = getView();
            if (pantalla != null) {
                DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) pantalla.getLayoutParams();
                params.setMargins(0, 0, 400, 0);
            }
        }

        // Only TiempoActivity shows the live-location header; every other host hides it in the
        // else branch below.
        if (actividad instanceof TiempoActivity) {
            //Añadimos margen superior
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KitKat on, the status bar height is used as top padding, on the live header
                // here and on the list in the other branch, so the first element starts below the
                // status bar on phones.
                int trasparent = Util.getStatusBarHeight(resources);

                if (!tablet) {
                    View locView = findViewById(R.id.localidad_live);
                    if (locView != null)
                        locView.setPadding(0, trasparent, 0, 0);
                }

            }

            // This sets up the live switch and the live card. It needs the header view, which
            // exists only in this host.
            preparaSigueme();

        } else {
            //Añadimos margen superior
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !tablet) {
                int trasparent = Util.getStatusBarHeight(resources);
                // Without a live header, the list is the top element, so it receives the status
                // bar padding instead.
                if (list != null)
                    list.setPadding(0, trasparent, 0, 0);
            }

            // The live header is hidden for every host other than TiempoActivity.
            View view = findViewById(R.id.localidad_live);
            view.setVisibility(View.GONE);
        }

        // In landscape on a phone the panel would otherwise be too wide, so reducirMenuLateral
        // narrows it.
        if (orientacion == Configuration.ORIENTATION_LANDSCAPE && !tablet)//modo landscape en
            // telefono
            reducirMenuLateral();

    }

    /**
     * Findviewbyid.
     *
     * @param id nombre del recurso
     * @return el objeto relacionado
     */
    public View findViewById(int id) {
        // The lookup runs on the activity's whole view hierarchy, not just this fragment's view.
        // That is why ids from the host layout, such as drawerLayout or frame_de_abajo, resolve
        // through it.
        return actividad.findViewById(id);
    }

    /**
     * Nevegamos mediante el intent, cerrando el drawer o la actividad.
     */
    private void listenerCerrarMenu() {
        // Each call replaces the previous drawer listener. The launch happens in onDrawerClosed, so
        // intent and value must be set before this runs. Without a drawer, the launch is
        // immediate.
        miDrawer = (DrawerLayout) findViewById(R.id.drawerLayout);
        if (miDrawer != null) {
            if (mDrawerToggle != null)
                miDrawer.removeDrawerListener(mDrawerToggle);
            // The toggle gets zero for both description strings; it is used only as a drawer
            // listener that reacts to the drawer closing.
            mDrawerToggle = new ActionBarDrawerToggle(actividad, miDrawer, 0, 0) {

                public void onDrawerClosed(View view) {
                    // This fires on every close of the drawer, including the close done at the end
                    // of onClick. When no choice is pending, lanzarNuevaActivity finds intent null
                    // and does nothing.
                    lanzarNuevaActivity();
                }

                public void onDrawerOpened(View drawerView) {
                }
            };

            // The listener is added before onClick closes the drawer, so the new screen opens only
            // after the closing animation has finished.
            miDrawer.addDrawerListener(mDrawerToggle);

        } else {
            lanzarNuevaActivity();
        }
    }

    /**
     * Lanzaremos una nueva actividad generada por el intent.
     */
    private void lanzarNuevaActivity() {
        // A null intent means no menu choice is pending, so nothing is launched.
        if (this.intent != null) {
            // value is the request code passed to the new activity: 12 search, 13 maps, 14 radar,
            // 15 satellite, 16 alerts, 17 settings, 18 themes and 19 store.
            actividad.startActivityForResult(this.intent, this.value);
            if (actividad instanceof TiempoActivity) {
                // Only the feature screens, codes 13 to 18, trigger an interstitial ad. Search
                // (12) and the store (19) do not.
                switch (value) {
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        Publicidad publicidad = Publicidad.getInstancia(actividad);
                        publicidad.loadInterstitialAd(actividad);
                        break;
                }
                // The pending choice is cleared so that a later drawer close does not launch the
                // same screen again.
                intent = null;
                value = 0;
            } else {
                intent = null;
                value = 0;
                // In a feature host the current screen is finished after the launch, so feature
                // screens do not pile up on the back stack.
                actividad.finish();
            }
        }

    }

    /**
     * Método que redimensiona el ancho del menú: alto de la pantalla menos 56dp.
     */
    private void reducirMenuLateral() {

        // The density converts dp to pixels; for example, 56dp at density 2.0 is 112 px.
        float DP = resources.getDisplayMetrics().density;
        View panel = findViewById(R.id.pane_opciones);
        Display display = actividad.getWindowManager().getDefaultDisplay();
        Point sizeA = new Point();
        display.getSize(sizeA);

        // The panel width is the display height minus 56dp. For example, a height of 720 px at
        // density 2.0 gives 720 - 112 = 608 px.
        int anchoActual = (int) ((float) sizeA.y - (DP * 56f));

        // The width is written directly into the layout params. It takes effect on the next layout
        // pass, which follows onActivityCreated.
        panel.getLayoutParams().width = anchoActual;
    }

    /**
     * Creamos el nuevo adapter con todas las entradas.
     * En el caso de no estar en TiempoActivity, pondríamos un acceso al mismo.
     */
    private void nuevoAdapter() {
        // A fresh adapter is created with this fragment passed in, so menu clicks reach onClick
        // and the child-click listeners defined here.
        adaptador = new AdapterMenu(actividad, this);

        if (actividad instanceof TiempoActivity) {
            // Favourites must be added first so they occupy the top positions. repintaElMenu
            // rebuilds the list in this same order.
            favoritos();//lo primero
            addLocation();
            adaptador.add(1);
        } else {
            // Outside TiempoActivity, a single home entry replaces the favourites. Its code -1
            // makes onClick finish the current activity.
            AdapterMenu.TextImagen item = new AdapterMenu.TextImagen();
            item.a = R.drawable.home;
            item.b = resources.getString(R.string.mislocalidades);
            item.d = -1;
            adaptador.add(item);
        }

        inicializaFuncionalidades();

    }

    /**
     * Método que pone el acceso al buscador.
     */
    private void addLocation() {
        // The code -700 is the value onClick tests for to open BuscadorActivity with request code
        // 12.
        AdapterMenu.TextImagen add = new AdapterMenu.TextImagen();
        add.a = R.drawable.add_location;
        add.b = resources.getString(R.string.add_location);
        add.d = -700;
        adaptador.add(add);

    }

    /**
     * Método que añade cada opción al adaptador.
     */
    public void inicializaFuncionalidades() {

        // The maps entry becomes a submenu only when the profile has more than one map and the
        // host is MapaImagenActivity. In every other case a plain entry with code -2 is used.
        if (perfil.getMapasMeteorologicos().size() > 1 && actividad instanceof MapaImagenActivity) {

            AdapterMenu.FuncionalidadConHijos mapa = new AdapterMenu.FuncionalidadConHijos();

            mapa.a = R.drawable.mapa;
            mapa.b = resources.getString(R.string.mapas_mapa);
            mapa.c = new ArrayList<>();

            // For a profile id other than 999, the country name takes the place of the first map
            // name. For example, maps [a, b, c] give the children [country, b, c]. With id 999
            // every map name is used. Each name is looked up as a string resource; getIdentifier
            // returns 0 for an unknown name, and getString(0) throws.
            if (perfil.getID() != 999) {
                mapa.c.add(resources.getString(resources.getIdentifier(perfil.getNombrePais(), "string", actividad.getPackageName())));
                for (int i = 1; i < perfil.getMapasMeteorologicos().size(); i++) {
                    mapa.c.add(resources.getString(resources.getIdentifier(perfil.getMapasMeteorologicos().get(i), "string", actividad.getPackageName())));
                }
            } else
                for (int i = 0; i < perfil.getMapasMeteorologicos().size(); i++) {
                    mapa.c.add(resources.getString(resources.getIdentifier(perfil.getMapasMeteorologicos().get(i), "string", actividad.getPackageName())));
                }
            // g handles a child click, f is the parent code, and i is the selected child restored
            // from preferences. e gets one pin icon per child, so it stays the same length as c.
            mapa.g = clickMapas();
            mapa.f = -2;
            mapa.h = true;
            mapa.i = sps.getMenuPosMapa();
            ArrayList<Integer> res = new ArrayList<>();
            for (int i = 0; i < mapa.c.size(); i++) {
                res.add(R.drawable.pin_map);
            }
            mapa.e = res;
            adaptador.add(mapa);


        } else {
            // f marks the entry of the screen that is currently open.
            AdapterMenu.TextImagen mapaSolo = new AdapterMenu.TextImagen();
            mapaSolo.a = R.drawable.mapa;
            mapaSolo.b = resources.getString(R.string.mapas_mapa);
            mapaSolo.d = -2;
            if (actividad instanceof MapaImagenActivity)
                mapaSolo.f = true;
            adaptador.add(mapaSolo);
        }

        // The radar entry appears only when the profile lists at least one radar.
        if (perfil.getNombreRadares().length != 0) {
            AdapterMenu.TextImagen radar = new AdapterMenu.TextImagen();
            radar.a = R.drawable.radar;
            radar.b = resources.getString(R.string.radares);
            radar.d = -3;
            if (actividad instanceof RadarActivity)
                radar.f = true;
            adaptador.add(radar);
        }

        AdapterMenu.TextImagen sateliteSolo = new AdapterMenu.TextImagen();
        sateliteSolo.a = R.drawable.satelite;
        sateliteSolo.b = resources.getString(R.string.satelite);
        sateliteSolo.d = -4;
        if (actividad instanceof SateliteImagenActivity)
            sateliteSolo.f = true;
        adaptador.add(sateliteSolo);

        // A profile with zero alert days gets no alerts entry at all. The submenu needs more than
        // one day and an open AlertasActivity; its children are today and tomorrow, plus the day
        // after when the count is exactly 3.
        if (perfil.getAlertasDias() != 0) {
            if (perfil.getAlertasDias() > 1 && actividad instanceof AlertasActivity) {

                AdapterMenu.FuncionalidadConHijos alertas = new AdapterMenu.FuncionalidadConHijos();

                alertas.a = R.drawable.alertas;
                alertas.b = resources.getString(R.string.alertas);
                ArrayList<String> nombres = new ArrayList<>();
                nombres.add(resources.getString(R.string.hoy));
                nombres.add(resources.getString(R.string.manana));

                ArrayList<Integer> res = new ArrayList<>();
                res.add(R.drawable.dia_alerta);
                res.add(R.drawable.dia_alerta);

                if (perfil.getAlertasDias() == 3) {
                    nombres.add(resources.getString(R.string.alertas_pmanana_mayuscula));
                    res.add(R.drawable.dia_alerta);
                }

                alertas.c = nombres;
                alertas.g = clickAlertas();
                alertas.f = -5;
                alertas.h = true;
                alertas.i = 0;
                alertas.e = res;
                adaptador.add(alertas);

                // This count is taken right after adding, so the alerts submenu sits at
                // posicionAlertas - 1. For example, home, maps, radar and satellite come first, so
                // alerts is at index 4 and the count is 5. clickAlertas relies on this index.
                posicionAlertas = adaptador.getItemCount();

            } else {
                AdapterMenu.TextImagen alertaSolo = new AdapterMenu.TextImagen();
                alertaSolo.a = R.drawable.alertas;
                alertaSolo.b = resources.getString(R.string.alertas);
                alertaSolo.d = -5;
                // valorAlerta is the last result from callbackMenuResponse, so a rebuilt menu
                // keeps the alert value already received.
                alertaSolo.e = valorAlerta;

                if (actividad instanceof AlertasActivity)
                    alertaSolo.f = true;

                adaptador.add(alertaSolo);
            }
        }

        // Only inside TemasActivity do themes become a submenu, with one achievements child that
        // opens LogroActivity.
        if (actividad instanceof TemasActivity) {
            AdapterMenu.FuncionalidadConHijos temas = new AdapterMenu.FuncionalidadConHijos();
            temas.a = R.drawable.temas_icon;
            temas.b = resources.getString(R.string.temas);
            temas.c = new ArrayList<>();
            temas.c.add(resources.getString(R.string.logro));
            temas.e = new ArrayList<>();
            temas.e.add(R.drawable.ic_trofeo_gris);
            temas.g = clickLogros();
            temas.i = -1;
            temas.h = true;
            adaptador.add(temas);
        } else {
            AdapterMenu.TextImagen temasSolo = new AdapterMenu.TextImagen();
            temasSolo.a = R.drawable.temas_icon;
            temasSolo.b = resources.getString(R.string.temas);
            temasSolo.d = -8;
            if (actividad instanceof TemasActivity)
                temasSolo.f = true;
            adaptador.add(temasSolo);
        }


        AdapterMenu.TextImagen opciones = new AdapterMenu.TextImagen();
        opciones.a = R.drawable.settings;
        opciones.b = resources.getString(R.string.configurar);
        opciones.d = -6;

        if (actividad instanceof OpcionesActivity)
            opciones.f = true;

        adaptador.add(opciones);

        // The update entry appears when the stored production version is above 215. Its code -7
        // makes onClick open the store.
        if (sps.getVersionProduccion() > 215) { //busco si hay una nueva versión.
            AdapterMenu.TextImagen nuevaVersion = new AdapterMenu.TextImagen();
            nuevaVersion.a = R.drawable.google_play;
            nuevaVersion.b = resources.getString(R.string.nueva_version);
            nuevaVersion.d = -7;
            nuevaVersion.c = -1;
            adaptador.add(nuevaVersion);
        }
    }

    /**
     * Metodo invocado por Activity.
     */
    public void inicializar() {
        // The profile is read again on every call, and the adapter is cleared so that
        // inicializaLista builds a new one from that profile.
        this.perfil = configuracion.getPerfilSeleccionado();
        adaptador = null;
        inicializaLista();
    }


    /**
     * Pintar el recyclerView y generar el adapter.
     */
    private void inicializaLista() {
        // The layout manager is replaced on each call, and the adapter is attached again
        // afterwards.
        list = (RecyclerView) findViewById(R.id.lista);

        LinearLayoutManager lLayout = new LinearLayoutManager(actividad);
        list.setLayoutManager(lLayout);

        if (adaptador == null)
            nuevoAdapter();

        list.setAdapter(adaptador);
    }

    /**
     * Obtenemos todas las localidades que tenemos almacenadas como favoritas. Desde el catalogo.
     * Las pasamos al adaptador.
     */
    private void favoritos() {
        // Fixed favourites come before the others. Each group is added only when its count without
        // the live location is above zero.
        if (cataloc.cantidadFijasSinLive() > 0)
            adaptador.addTodas(cataloc.getFijas());
        if (cataloc.cantidadNoFijasSinLive() > 0)
            adaptador.addTodas(cataloc.getNoFijas());
    }

    /**
     * Modificamos los datos de un favorito.
     */
    public void repintaElMenu() {
        // This rebuilds with the TiempoActivity layout: favourites, add location, then the feature
        // entries. Its callers, the live switch handler and update, both run only in
        // TiempoActivity.
        this.adaptador.limpiar();

        favoritos();
        addLocation();
        adaptador.add(1);
        inicializaFuncionalidades();

        this.adaptador.notifyDataSetChanged();

    }

    /**
     * Modificamos un favorito que ha sido clickado.
     *
     * @param idLocalidad el id de la localidad
     */
    public void modificaLocalidad(int idLocalidad) {
        // This is a linear scan for the matching location; setting i to the item count ends the
        // loop after the first match.
        for (int i = 0; i < this.adaptador.getItemCount(); i++) {
            if (this.adaptador.getObjetos().get(i) instanceof Localidad) {
                Localidad l = (Localidad) this.adaptador.getObjetos().get(i);
                if (l.getId() == idLocalidad) {
                    adaptador.notifyItemChanged(i);
                    i = adaptador.getItemCount();
                }
            }
        }
    }

    /**
     * Método que prepara la vista de localidad on live.
     */
    public void preparaSigueme() {
        // The checked state is restored before the listener is attached, so this restore does not
        // call onCheckedChanged. A later setChecked with an unchanged value does not notify the
        // listener either.
        CompoundButton checkBox = (CompoundButton) findViewById(R.id.checkBoxLive);
        checkBox.setClickable(true);
        checkBox.setChecked(configuracion.isLiveActivo());
        checkBox.setOnCheckedChangeListener(this);

        final Localidad localidad = cataloc.getLocalidadOnLive();
        final View favorito = findViewById(R.id.localidad_live);

        // The live card is filled only when live mode is on and the catalogue holds a live
        // location.
        if (configuracion.isLiveActivo() && favorito != null && localidad != null) {

            favorito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the card records the live location as the last one viewed, then
                    // hands control back to TiempoActivity.
                    Preferencias sps = Preferencias.getInstance(actividad);
                    sps.setUltimoIdVisto(localidad.getId());
                    ((TiempoActivity) actividad).vuelveDelNavegador();
                }
            });
            //Hacemos visible la ventana
            View vista_live = findViewById(R.id.frame_de_abajo);
            // The strip expands only when it is hidden; collapse sets it back to GONE, which
            // allows the next expand.
            if (vista_live.getVisibility() == View.GONE)
                expand(vista_live);

            TextView nombre = (TextView) favorito.findViewById(R.id.localidad_favorito);
            nombre.setText(localidad.getNombre());

            TextView provincia = (TextView) favorito.findViewById(R.id.provincia_favorito);
            provincia.setText(localidad.getProvincia());

            int idLocalidad = localidad.getId();
            CatalogoPredicciones catalogoPredicciones = CatalogoPredicciones.getInstancia(actividad);
            Prediccion prediccion = catalogoPredicciones.getByLocalidad(idLocalidad);
            if (prediccion != null) {
                // Index 0 is today's forecast. The temperature shows "°" for unit codes below 2
                // and "K" otherwise; for example, a converted value of 21 with unit 0 shows "21°".
                Dia dia = prediccion.getDiaActual(0);
                if (dia != null) {
                    Hora hora = dia.getHoraActual();

                    TextView textOfertas = (TextView) favorito.findViewById(R.id.temperatura);
                    textOfertas.setText(String.format(configuracion.getUnidadTemperatura() < 2 ? "%1$d°" : "%1$dK", configuracion.convertirTemperatura(hora.getTemperatura())));
                    textOfertas.setVisibility(View.VISIBLE);

                    ImageView simbolo = (ImageView) favorito.findViewById(R.id.simbolo_live);
                    // The drawable is created from the hour's symbol resource. mutate gives it its
                    // own state, separate from other users of the same resource.
                    VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(resources, hora.getRecursoSimboloColor(), null);

                    if (vectorDrawable != null) {
                        vectorDrawable.mutate();
                        simbolo.setImageDrawable(vectorDrawable);
                        simbolo.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    }

    /**
     * Botón mapa barra.
     */
    public View.OnClickListener clickMapas() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The drawer is closed first. With no pending intent, its close listener launches
                // nothing.
                DrawerLayout drawer = (DrawerLayout) actividad.findViewById(R.id.drawerLayout);
                if (drawer != null) {
                    drawer.closeDrawer(Gravity.LEFT);
                }

                // The child view's id is its position in the maps submenu. It is stored both as
                // the menu position and as the map zone, which the activity reads in cambiaMapa.
                int id = v.getId();
                sps.setMenuPosMapa(id);

                ((AdapterMenu.FuncionalidadConHijos) adaptador.getObjetos().get(1)).i = id;
                // Index 1 holds the maps submenu: that submenu exists only in MapaImagenActivity,
                // where the home entry is at index 0.
                adaptador.notifyItemChanged(1);
                sps.setZonaMapa(id);
                ((MapaImagenActivity) actividad).cambiaMapa();

                ((MapaImagenActivity) actividad).inicializarBarra();
            }
        };
    }

    /**
     * Botón logro.
     */
    public View.OnClickListener clickLogros() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The achievements screen opens directly, without the deferred close-then-launch
                // path used by the main entries.
                DrawerLayout drawer = (DrawerLayout) actividad.findViewById(R.id.drawerLayout);
                if (drawer != null) {
                    drawer.closeDrawer(Gravity.LEFT);
                }
                startActivity(new Intent(actividad, LogroActivity.class));
                DataLayer datalayer = Util.getDataLayer(actividad);
                datalayer.pushEvent("action", DataLayer.mapOf("actionName", "Logros", "tagName", "acc_menu"));
            }
        };
    }

    /**
     * Botón alertas barra.
     */
    public View.OnClickListener clickAlertas() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DrawerLayout drawer = (DrawerLayout) actividad.findViewById(R.id.drawerLayout);
                if (drawer != null) {
                    drawer.closeDrawer(Gravity.LEFT);
                }

                // The child id is the day index (0 for today). It is stored as both the menu and
                // alert position, then passed to the activity.
                int id = v.getId();
                sps.setMenuPosAlerta(id);

                ((AdapterMenu.FuncionalidadConHijos) adaptador.getObjetos().get(posicionAlertas - 1)).i = id;
                // posicionAlertas - 1 is the index of the alerts submenu, as recorded in
                // inicializaFuncionalidades.
                adaptador.notifyItemChanged(posicionAlertas - 1);

                sps.setPosAlerta(id);
                ((AlertasActivity) actividad).cambiaDia(id);
            }
        };
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {

            // The switch is made unclickable while the request is pending. When compruebaPermiso
            // returns true, setChecked(false) calls this method again with false, so the
            // switch-off branch runs as well.
            buttonView.setClickable(false);
            //Pedimos permiso foreground GPS
            if (ManejadorPermisos.compruebaPermiso(actividad, Manifest.permission.ACCESS_FINE_LOCATION, 1234)) {
                buttonView.setChecked(false);
                buttonView.setClickable(true);
            } else
                enableLiveCheck();

        } else {

            // The switch-off branch stops live updates, then either deletes the live location or
            // keeps it as a plain favourite.
            disableLiveCheck();

            Localidad localidad = cataloc.getLocalidadOnLive();
            if (localidad != null) {

                CatalogoWidgets catalogoWidgets = CatalogoWidgets.getInstancia(actividad);
                int cantidad = cataloc.getCantidad();

                // A live location that was not searched for is deleted, but only if it has no
                // widget and at least one other location remains. The first remaining location
                // becomes the last one viewed, and carousel item 0, the live position, is removed.
                if (!localidad.isBuscada() && cantidad > 1 && !catalogoWidgets.tieneWidgetLocalidad(localidad.getId())) {//GPS propia
                    cataloc.borrar(localidad.getId());
                    sps.setUltimoIdVisto(cataloc.getLocalByIndex(0).getId());
                    ((TiempoActivity) actividad).eliminaItemCarrusel(0); //0 posición live
                } else { //Fav normal
                    // Otherwise the location is kept as an unselected favourite. The menu and the
                    // carousel or graph are then rebuilt from the catalogue.
                    localidad.setSeleccionada(false);
                    cataloc.guardar(localidad);
                    repintaElMenu();

                    if (!((TiempoActivity) actividad).modoGrafico)
                        ((TiempoActivity) actividad).preparaCarrusel();
                    else {
                        // In graph mode the first stored location becomes the one shown.
                        sps.setUltimoIdVisto(cataloc.getTodas().get(0).getId());
                        ((TiempoActivity) actividad).creaGrafica();
                    }
                }
            }
            // The live strip is collapsed whichever branch above ran.
            View masterView = findViewById(R.id.frame_de_abajo);
            collapse(masterView);
        }

        DataLayer datalayer = Util.getDataLayer(actividad);
        // An analytics event records the new state of the switch.
        datalayer.pushEvent("action", DataLayer.mapOf("actionName", "Sigueme", "tagName", isChecked));
    }

    /**
     * The animator changes the view's layout height from start to end over 500 ms, setting the
     * params again on each frame so the layout updates.
     */
    private ValueAnimator slideAnimator(int start, int end, final View masterView) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = masterView.getLayoutParams();
                layoutParams.height = value;
                masterView.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    private void expand(View v) {
        float DP = getContext().getResources().getDisplayMetrics().density;
        boolean tablet = Util.isTablet(actividad);
        int medida = 56;
        if (tablet)
            medida = 64;
        v.setVisibility(View.VISIBLE);
        // The strip opens to 56dp on phones and 64dp on tablets; for example, at density 3.0 a
        // phone gets 168 px.
        ValueAnimator valueAnimator = slideAnimator(0, (int) ((DP * (float) medida)), v);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.start();
    }

    private void collapse(final View masterView) {

        // The animation starts from the current measured height. Only onAnimationEnd sets GONE, so
        // a cancelled collapse leaves the view visible.
        int finalHeight = masterView.getHeight();
        ValueAnimator mAnimator = slideAnimator(finalHeight, 0, masterView);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                masterView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        mAnimator.start();
    }

    public View getProgressBar() {
        // This is the progress indicator in the live header, shown while a live location request
        // is running.
        return findViewById(R.id.progreso_live);
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id is the entry code set in the menu lists. The current screen's bar
        // and time are reset, or its alert positions cleared, before any navigation.
        int id = v.getId();

        //Reseteamos el estado de la actividad actual antes de navegar.
        if (actividad instanceof MapaImagenActivity) {
            ((MapaImagenActivity) actividad).inicializarBarra();
            ((MapaImagenActivity) actividad).inicializarTiempo();
        } else if (actividad instanceof RadarActivity) {
            ((RadarActivity) actividad).inicializarBarra();
            ((RadarActivity) actividad).inicializarTiempo();
        } else if (actividad instanceof AlertasActivity) {
            sps.setPosAlerta(0);
            sps.setMenuPosAlerta(0);
        }
        // Every branch except the store and home entries skips the launch when the chosen screen
        // is already the current activity.
        if (id == -700) {
            intent = new Intent(actividad, BuscadorActivity.class);
            value = 12;
            listenerCerrarMenu();
        } else if (id == -6 && !(actividad instanceof OpcionesActivity)) {
            intent = new Intent(actividad, OpcionesActivity.class);
            value = 17;
            listenerCerrarMenu();
        } else if (id == -5 && !(actividad instanceof AlertasActivity)) {
            intent = new Intent(actividad, AlertasActivity.class);
            value = 16;
            listenerCerrarMenu();
        } else if (id == -4 && !(actividad instanceof SateliteImagenActivity)) {
            intent = new Intent(actividad, SateliteImagenActivity.class);
            value = 15;
            listenerCerrarMenu();
        } else if (id == -3 && !(actividad instanceof RadarActivity)) {
            intent = new Intent(actividad, RadarActivity.class);
            value = 14;
            listenerCerrarMenu();
        } else if (id == -2 && !(actividad instanceof MapaImagenActivity)) {

            intent = new Intent(actividad, MapaImagenActivity.class);
            value = 13;
            listenerCerrarMenu();

        } else if (id == -7) {

            // The store is opened through its market scheme, with the app's own package name as
            // the id.
            Uri uri = Uri.parse("market://details?id=" + actividad.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            // When no app can handle the market intent, the catch switches to the web address
            // before the intent is handed on, whether or not there is a drawer.
            try {
                // When no app can resolve the intent, an exception is thrown on purpose so the
                // catch block takes the web fallback.
                if (intent.resolveActivity(actividad.getPackageManager()) == null)
                    throw new ActivityNotFoundException();
                this.intent = intent;
                value = 19;
                listenerCerrarMenu();
            } catch (ActivityNotFoundException e) {
                this.intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + actividad.getPackageName()));
                value = 19;
                listenerCerrarMenu();
            }

            DataLayer datalayer = Util.getDataLayer(actividad);
            datalayer.pushEvent("action", DataLayer.mapOf("actionName", "Menu Navegador", "tagName", "Actualizar"));

        } else if (id == -8 && !(actividad instanceof TemasActivity)) {
            intent = new Intent(actividad, TemasActivity.class);
            value = 18;
            listenerCerrarMenu();

        } else if (id == -1) {
            // The home entry finishes the current activity straight away, with no deferred launch.
            actividad.finish();
        }

        // Closing the drawer here triggers the listener registered in listenerCerrarMenu, which
        // performs any pending launch.
        View view = actividad.findViewById(R.id.drawerLayout);
        if (view != null) {
            DrawerLayout drawer = (DrawerLayout) view;
            drawer.closeDrawer(Gravity.LEFT);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A location starts a FollowMe request. The fragment registers as an observer first, so it
        // receives the answer in update.
        if (location != null) {
            FollowMe followMe = FollowMe.getInstancia(actividad);
            followMe.addObserver(this);
            followMe.peticionGPS(location.getLatitude(), location.getLongitude());
        } else
            disableLiveCheck();
    }

    /**
     * When the switch is still checked, setChecked(false) calls onCheckedChanged with false. The
     * location-failure path therefore also runs the live location removal and the collapse.
     */
    public void disableLiveCheck() {
        CompoundButton checkBox = (CompoundButton) findViewById(R.id.checkBoxLive);
        checkBox.setClickable(true);
        checkBox.setChecked(false);
        Alarmas.pararUbicacionLive(actividad);
        View view = getProgressBar();
        view.setVisibility(View.GONE);
        configuracion.setLiveActivo(false);
    }

    /**
     * The flag is set and the progress shown before a single location request. Its result arrives
     * in onLocationChanged.
     */
    public void enableLiveCheck() {
        View view = getProgressBar();
        view.setVisibility(View.VISIBLE);
        configuracion.setLiveActivo(true);
        UbicacionGoogle location = new UbicacionGoogle(actividad, this);
        location.createSingleRequest();
    }

    /**
     * The last alert value received, reused when the plain alerts entry is rebuilt.
     */
    int valorAlerta = 0;

    @Override
    public void callbackMenuResponse(int resultado) {

        // The update applies only while the fragment is attached, the profile has alerts, and the
        // host is not AlertasActivity. Each plain entry with code -5 gets the value and is
        // redrawn.
        if (isAdded() && perfil.getAlertasDias() >= 1 && !(actividad instanceof AlertasActivity)) {//Cambiamos el valor del listado.
            valorAlerta = resultado;
            if (adaptador != null) {
                for (int i = 0; i < adaptador.getObjetos().size(); i++) {
                    if (adaptador.getObjetos().get(i) instanceof AdapterMenu.TextImagen) {
                        if (((AdapterMenu.TextImagen) adaptador.getObjetos().get(i)).d == -5) {
                            ((AdapterMenu.TextImagen) adaptador.getObjetos().get(i)).e = resultado;
                            adaptador.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        // The fragment is removed from FollowMe's observers so a late answer does not reach a
        // destroyed fragment.
        FollowMe.getInstancia(actividad).deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Alerts are checked again on every resume; the controller receives this fragment as its
        // CallbackMenu.
        comprobarAlertas();
    }

    public void comprobarAlertas() {

            // AlertasActivity is skipped because its alerts entry is not a plain entry that can
            // show a value.
            if (!(actividad instanceof AlertasActivity)) {
                AlertasControlador controlador = new AlertasControlador(actividad, this);
                controlador.navegadorAlertas();
            }
    }


    @Override
    public void update(Observable observable, Object objeto) {
        // Notifications are ignored while the host is finishing, and only those coming from
        // FollowMe are handled.
        if (!actividad.isFinishing()) {
            ArgumentosObserver args = (ArgumentosObserver) objeto;
            if (args.getClase().equals(FollowMe.class)) {

                if (actividad instanceof TiempoActivity) {
                    TiempoActivity tiempoActivity = ((TiempoActivity) actividad);
                    Localidad localidad = cataloc.getLocalidadOnLive();

                    // On success the progress is hidden, and the live card, menu and carousel or
                    // graph are refreshed. The bar temperature follows the live location, and the
                    // repeating live location updates are started.
                    if (args.isResultado() && localidad != null) {
                        View view = getProgressBar();
                        view.setVisibility(View.GONE);
                        preparaSigueme();
                        repintaElMenu();
                        if (!tiempoActivity.modoGrafico) {
                            tiempoActivity.preparaCarrusel();
                            tiempoActivity.navegaPosicionCarrusel();
                        } else {
                            sps.setUltimoIdVisto(localidad.getId());
                            tiempoActivity.creaGrafica();
                        }

                        if (configuracion.istBarraLive()) {
                            configuracion.setTemperaturaBarra(localidad.getId());
                        }
                        Alarmas.iniciarUbicacionLive(actividad);

                    } else {
                        // On failure live mode is switched off, and a message is shown when the
                        // activity has a focused view to anchor it.
                        disableLiveCheck();
                        String text = getString(R.string.servicio_no_disponible);
                        if (tiempoActivity.getCurrentFocus() != null)
                            Snackbar.make(tiempoActivity.getCurrentFocus(), text, Snackbar.LENGTH_LONG).show();
                    }
                }

                // The observer is removed after each answer; onLocationChanged adds it again for
                // the next request.
                FollowMe.getInstancia(actividad).deleteObserver(this);
            }
        }
    }
}
