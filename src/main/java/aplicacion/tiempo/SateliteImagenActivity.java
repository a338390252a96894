/*
 * Shows a zoomable satellite image picked from a list of zones that the server returns for the
 * selected country. onResume requests that list as XML; the response is re-decoded and parsed by
 * parsearXml into servicioSatelites, and empezarSatelites then preloads the images, builds the
 * zone list behind the floating button and shows the saved choice. When the list request or an
 * image request fails, the picture is cleared and the request is retried after one second through
 * handlerInicio or handlerCambio. onPause cancels every queued request in both queues and any
 * pending retry. The floating button opens and closes the zone list with a slide and circular
 * reveal on Lollipop and later, and with fades on older versions.
 */
package aplicacion.tiempo;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.comscore.analytics.comScore;
import com.google.android.gms.tagmanager.DataLayer;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import satelites.Satelite;
import satelites.Satelites;

import temas.CatalogoLogros;
import temas.EnumLogro;
import temas.Logro;

import utiles.CacheImagenesVolley;
import utiles.Configuracion;
import utiles.Pais;
import utiles.Preferencias;
import utiles.Publicidad;
import utiles.RobotoToolbar;
import utiles.TouchImageView;
import utiles.UpdateLocaleContext;
import utiles.Util;

public class SateliteImagenActivity extends AppCompatActivity {
    private DrawerLayout drawerLayout;
    /**
     * Zones currently offered, in display order; a row's position in the zone list, the saved
     * selection and an index here all refer to the same entry.
     */
    private ArrayList<Satelite> servicioSatelites;
    private TouchImageView imagenSatelite;
    private Preferencias sps;
    private Configuracion configuracion;
    private Pais perfil;
    private ListView listaSatelites;
    private RobotoToolbar toolbar;
    private FloatingActionButton botonFlotante;
    /**
     * queue carries only the zone-list request and is created lazily; requestQueueConCache,
     * obtained from CacheImagenesVolley, carries every image request.
     */
    private RequestQueue queue, requestQueueConCache;
    /**
     * Set on the first failed image load and never reset, so the "not available" toast appears at
     * most once per activity instance however many retries follow.
     */
    private boolean toastMostrado = false;
    /**
     * handlerInicio schedules retries of the list request and handlerCambio schedules retries of
     * an image; anularHandlers clears both so that at most one delayed retry is pending.
     */
    private Handler handlerInicio, handlerCambio;
    private boolean isTablet;
    /**
     * Button position captured just before it slides on Lollipop and later; dismissDialog uses it
     * to undo the slide, and it stays null on older versions.
     */
    private Point posicionBoton;
    private Context self;
    private Publicidad publicidad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.satelite_imagen);
        isTablet = Util.isTablet(this);
        self = this;

        requestQueueConCache = CacheImagenesVolley.getInstancia(this).getRequestQueue();
        // The caching queue is started before any request is added, because
        // cargarImagenesSatelites and the image loaders all add to it.
        requestQueueConCache.start();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        toolbar = (RobotoToolbar) findViewById(R.id.cabecera_satelite_imagen);
        botonFlotante = (FloatingActionButton) findViewById(R.id.despliega_capas);

        configuracion = Configuracion.getInstancia(this);
        sps = Preferencias.getInstance(this);
        perfil = configuracion.getPerfilSeleccionado();

        imagenSatelite = (TouchImageView) findViewById(R.id.imagen_satelite);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        // On a tablet in landscape the navigation icon is a back arrow; in every other case it is
        // the hamburger that opens the left drawer.
        if (isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            toolbar.setNavigationIcon(R.drawable.atras);
        } else {
            toolbar.setNavigationIcon(R.drawable.hamburguesa);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Orientation is read again at click time, so the action follows the current
                // configuration rather than the one seen when the listener was attached.
                if (isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    onBackPressed();
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });
        // On KitKat and later, phones add the status bar height both as top padding and to the
        // toolbar's height, which moves its content below that strip without shrinking it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!isTablet) {
                int statusBarHeight = Util.getStatusBarHeight(getResources());
                toolbar.setPadding(0, statusBarHeight, 0, 0);
                ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
                layoutParams.height += statusBarHeight;
            }
        }
        // Being offline only raises a toast; the list request in onResume still runs and falls
        // into its retry loop if it fails.
        if (!Util.isOnline(this)) {
            Toast.makeText(this, getResources().getString(R.string.ups), Toast.LENGTH_LONG).show();
        }

        CatalogoLogros logros = CatalogoLogros.getInstancia(this);
        Logro l = logros.getLogro(EnumLogro.EXPERT);
        // While EXPERT is not yet earned, the first visit to this screen adds one to its progress;
        // the stored flag stops later visits from adding more.
        if (l.getConseguido() == 0) {
            Preferencias p = Preferencias.getInstance(this);
            //lista de satelites
            if (!p.getLogro02Satelites()) {
                p.setLogro02Satelites(true);
                logros.guardarLogro(this, EnumLogro.EXPERT, l.getProgreso() + 1);
            }
        }
        toolbar.aplicaFuente(this, 1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Util.getDataLayer(this).pushEvent("openScreen", DataLayer.mapOf("screenName", "Satelite Imagen"));
    }

    /**
     * Expects XML whose root's first child holds the satellite entries. Each entry must be a node
     * carrying "zona", "imagen" and an integer "tipo" attribute. Parsing errors are printed and
     * leave doc null.
     */
    private void parsearXml(String xml) {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        Document doc = null;
        // The list is reset to the shared one from Satelites, and parsed entries are appended to
        // it; cambiarImagenSatelite reads titles from that same source.
        servicioSatelites = Satelites.getSatelites();
        DocumentBuilder dBuilder;
        try {
            dBuilder = dbFactory.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(xml));
            doc = dBuilder.parse(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the root and its first child are checked for children; the entries one level deeper
        // are read without a further check.
        if (doc != null && doc.hasChildNodes() && doc.getFirstChild().hasChildNodes()) {
            // First entry: the first child of the root's first child. The loop below walks its
            // siblings.
            Node node = doc.getFirstChild().getFirstChild().getFirstChild();
            NamedNodeMap atributos = node.getAttributes();
            Satelite sat = new Satelite(atributos.getNamedItem("zona").getNodeValue(), atributos.getNamedItem("imagen").getNodeValue(), Integer.parseInt(atributos.getNamedItem("tipo").getNodeValue()));
            // contains relies on Satelite's equality, so an entry that equals one already present
            // is skipped instead of listed twice.
            if (!servicioSatelites.contains(sat)) {
                servicioSatelites.add(sat);
            }
            // getNextSibling returns null after the last entry, which ends the walk.
            while ((node = node.getNextSibling()) != null) {
                atributos = node.getAttributes();
                sat = new Satelite(atributos.getNamedItem("zona").getNodeValue(), atributos.getNamedItem("imagen").getNodeValue(), Integer.parseInt(atributos.getNamedItem("tipo").getNodeValue()));
                if (!servicioSatelites.contains(sat)) {
                    servicioSatelites.add(sat);
                }
            }
        } else {
            // With no usable document, the picture is cleared and no entries are added;
            // empezarSatelites still runs on whatever the list already holds.
            imagenSatelite.setImageResource(0);
        }
        empezarSatelites();
    }

    /**
     * Order: preload images, build the zone list, then show one zone, with each step reading the
     * servicioSatelites that parsearXml just filled.
     */
    private void empezarSatelites() {
        cargarImagenesSatelites();
        cargarSatelites();
        // The saved position indexes servicioSatelites; a position at or past the list size falls
        // back to the first entry.
        int seleccion = sps.getSatSel();
        cambiarImagenSatelite(seleccion < servicioSatelites.size() ? seleccion : 0);
    }

    /**
     * Does nothing on an empty list; posicion must be below the list size, which empezarSatelites
     * and the list rows (built from the same entries) guarantee.
     */
    private void cambiarImagenSatelite(final int posicion) {
        if (servicioSatelites.size() > 0) {
            // The title comes from Satelites.getSatelites() and the image URL from
            // servicioSatelites; parsearXml assigned the latter from that same call.
            toolbar.setTitle(Satelites.getSatelites().get(posicion).getZona());
            String imagen = servicioSatelites.get(posicion).getImagen();
            // Passing 0 for max width and max height asks Volley for the bitmap at its full
            // decoded size, and the null config keeps the default bitmap format.
            ImageRequest imgRequest = new ImageRequest(imagen, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    // A successful load cancels any pending list or image retry so that a stale
                    // retry cannot replace the new picture.
                    anularHandlers();
                    imagenSatelite.setImageBitmap(response);
                }
            }, 0, 0, null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!toastMostrado) {
                        toastMostrado = true;
                        String mensaje = getResources().getString(R.string.satelite_no_disponible);
                        Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_LONG).show();
                    }
                    // Any earlier pending retry is cancelled before a fresh Handler schedules
                    // another one, so only one retry of this position waits at a time, repeating
                    // every 1000 ms until a load succeeds or onPause clears it.
                    anularHandlers();
                    imagenSatelite.setImageResource(0);
                    handlerCambio = new Handler();
                    handlerCambio.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cambiarImagenSatelite(posicion);
                        }
                    }, 1000L);
                }
            });
            requestQueueConCache.add(imgRequest);
            // The loading indicator is hidden once the request is queued, not when the bitmap
            // arrives.
            findViewById(R.id.loading_satelite).setVisibility(View.GONE);
        }
    }

    /**
     * Same load without a title, toast or Handler: a failure re-issues the request at once, with
     * no delay between attempts.
     */
    private void cambiarImagenSateliteInicio(final int posicion) {
        if (servicioSatelites.size() > 0) {
            String imagen = servicioSatelites.get(posicion).getImagen();
            ImageRequest imgRequest = new ImageRequest(imagen, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    imagenSatelite.setImageBitmap(response);
                }
            }, 0, 0, null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    cambiarImagenSateliteInicio(posicion);
                }
            });
            requestQueueConCache.add(imgRequest);
            findViewById(R.id.loading_satelite).setVisibility(View.GONE);
        }
    }

    /**
     * Requests every listed image through the caching queue so that the responses pass through its
     * cache before the user picks a zone.
     */
    public void cargarImagenesSatelites() {
        final Cache cache = requestQueueConCache.getCache();

        if (servicioSatelites.size() > 0) {

            for (final Satelite satelite : servicioSatelites) {
                String imagen = satelite.getImagen();
                // Looks the URL up under the key "0:" plus the URL; the result only decides which
                // error listener the request gets.
                Cache.Entry entry = cache.get("0:" + imagen);

                // Both branches issue the same request; when an entry was found, a failure also
                // clears the picture, and otherwise a failure is ignored.
                if (entry != null) {
                    ImageRequest imgRequest = new ImageRequest(imagen, new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            cache.get("0:" + satelite.getImagen());
                        }
                    }, 0, 0, null, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            imagenSatelite.setImageResource(0);
                        }
                    });
                    requestQueueConCache.add(imgRequest);
                } else {
                    ImageRequest imgRequest = new ImageRequest(imagen, new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            cache.get("0:" + satelite.getImagen());
                        }
                    }, 0, 0, null, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
                    requestQueueConCache.add(imgRequest);
                }
            }
        }
    }

    /**
     * Builds the zone names in list order so that a row's position equals its index in
     * servicioSatelites, then brings in the floating button that opens the list.
     */
    private void cargarSatelites() {
        final ArrayList<Satelite> datos = servicioSatelites;
        final ArrayList<String> zonas = new ArrayList<>();
        for (Satelite satelite : datos) {
            zonas.add(satelite.getZona());
        }
        // With no entries, the button is neither shown nor animated and gets no click listener, so
        // the list can't be opened.
        if (!datos.isEmpty()) {
            final Animation rotacion = AnimationUtils.loadAnimation(this, R.anim.escala_in);
            rotacion.setDuration(500);
            rotacion.setInterpolator(new AccelerateInterpolator());
            botonFlotante.setVisibility(View.VISIBLE);
            // Pivot at the button's centre so the entry animation scales it around its middle.
            botonFlotante.setPivotX(botonFlotante.getWidth() / 2);
            botonFlotante.setPivotY(botonFlotante.getHeight() / 2);
            rotacion.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The click listener is attached only when the entry animation ends, so the
                    // list cannot be opened while the button is still appearing.
                    botonFlotante.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final View vin = findViewById(R.id.midialogfondo);
                            // The list and its listeners are built on the first click and reused
                            // afterwards, so its rows stay the zone names captured when
                            // cargarSatelites ran.
                            if (listaSatelites == null) {
                                // A tap on the backdrop around the list closes it the same way as
                                // choosing a row.
                                vin.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismissDialog(vin, botonFlotante, posicionBoton);
                                    }
                                });
                                listaSatelites = (ListView) vin.findViewById(R.id.lista_elementos);
                                listaSatelites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The chosen position is saved first, so a later
                                        // empezarSatelites reopens the same zone (or the first one
                                        // if the list has since become shorter).
                                        sps.setSatSel(position);
                                        if (!servicioSatelites.isEmpty()) {
                                            cambiarImagenSatelite(position);
                                        } else {
                                            cambiarImagenSateliteInicio(position);
                                        }
                                        dismissDialog(vin, botonFlotante, posicionBoton);
                                    }
                                });
                                ArrayAdapter<String> aa = new ArrayAdapter<>(self, android.R.layout.simple_list_item_1, zonas);
                                listaSatelites.setAdapter(aa);
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // Captured before translation is applied; getX includes
                                // translationX, so reading it later would give the moved position.
                                posicionBoton = new Point();
                                posicionBoton.set((int) botonFlotante.getX(), (int) botonFlotante.getY());
                                // Horizontal distance from the button to the spot that would
                                // centre it in its parent, moved only a sixth of the way. Example:
                                // parent 1080 wide, button 168 wide at x 872 gives 540 - 84 - 872
                                // = -416, and integer division yields -69.
                                int difX = ((ViewGroup) botonFlotante.getParent()).getWidth() / 2 - botonFlotante.getWidth() / 2 - posicionBoton.x;
                                ObjectAnimator x = ObjectAnimator.ofFloat(botonFlotante, "translationX", 0, difX / 6);
                                float xPadre = ((ViewGroup) botonFlotante.getParent()).getY() + (((ViewGroup) botonFlotante.getParent()).getHeight() / 2);
                                // Same for the vertical centre of the parent; difY is a float, so
                                // the sixth is not truncated as difX's is.
                                float difY = xPadre - botonFlotante.getHeight() / 2 - posicionBoton.y;
                                ObjectAnimator y = ObjectAnimator.ofFloat(botonFlotante, "translationY", 0, difY / 6);
                                x.setInterpolator(new DecelerateInterpolator(2));
                                y.setInterpolator(new AccelerateInterpolator());
                                x.setDuration(100);
                                y.setDuration(100);
                                AnimatorSet set = new AnimatorSet();
                                set.setTarget(botonFlotante);
                                set.playTogether(x, y);
                                set.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }

                                    @Override
                                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                                    public void onAnimationEnd(Animator animator) {
                                        // After the 100 ms slide, the button is replaced by the
                                        // backdrop and list, and the list is revealed from a
                                        // circle the size of the button.
                                        botonFlotante.setVisibility(View.GONE);
                                        vin.setVisibility(View.VISIBLE);
                                        listaSatelites.setVisibility(View.VISIBLE);
                                        // Reveal centre: the moved button's position less half its
                                        // width, converted below to the list's coordinates by
                                        // subtracting the list's own x and y.
                                        int xc = (int) botonFlotante.getX() - botonFlotante.getWidth() / 2;
                                        int yc = (int) botonFlotante.getY() - botonFlotante.getWidth() / 2;
                                        float initialRadius = (float) (botonFlotante.getWidth() / 2);
                                        float finalRadius = (listaSatelites.getHeight());
                                        // Radius grows from half the button width to the list's
                                        // height.
                                        android.animation.Animator revealAnim = ViewAnimationUtils.createCircularReveal(listaSatelites, (int) (xc - listaSatelites.getX()), (int) (yc - listaSatelites.getY()), initialRadius, finalRadius);
                                        revealAnim.setDuration(300);
                                        revealAnim.start();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                });
                                set.start();
                            } else {
                                // Before Lollipop there is no slide or reveal: the button fades
                                // out and ends GONE while the backdrop fades in.
                                Animation fadeOut = AnimationUtils.loadAnimation(botonFlotante.getContext(), android.R.anim.fade_out);
                                botonFlotante.startAnimation(fadeOut);
                                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        botonFlotante.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                                Animation fadeIn = AnimationUtils.loadAnimation(botonFlotante.getContext(), android.R.anim.fade_in);
                                vin.setVisibility(View.VISIBLE);
                                vin.startAnimation(fadeIn);
                            }
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            botonFlotante.startAnimation(rotacion);
        }
    }

    /**
     * Reverses the opening: the list shrinks to a circle at the button, the backdrop fades away
     * and the button slides back. The Lollipop branch needs posicionBoton from the opening.
     */
    private void dismissDialog(final View vin, final View botonFlotante, Point posicionBoton) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int xIni = (int) botonFlotante.getX() - botonFlotante.getWidth() / 2;
            int yIni = (int) botonFlotante.getY() - botonFlotante.getWidth() / 2;
            // The end radius is 20 larger than half the button, so the shrinking circle stops
            // slightly wider than the button it hands over to.
            float initialRadius = (float) (botonFlotante.getWidth() / 2) + 20;
            float finalRadius = (listaSatelites.getHeight());
            // The radii are swapped compared with opening, so the circle shrinks from the list's
            // height.
            Animator revealAnim = ViewAnimationUtils.createCircularReveal(listaSatelites, (int) (xIni - listaSatelites.getX()), (int) (yIni - listaSatelites.getY()), finalRadius, initialRadius);
            revealAnim.setDuration(300);
            revealAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The button reappears at its moved spot before the list is hidden, and then
                    // glides back.
                    botonFlotante.setVisibility(View.VISIBLE);
                    listaSatelites.setVisibility(View.GONE);
                    Animation fadeOut = AnimationUtils.loadAnimation(self, android.R.anim.fade_out);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            vin.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    vin.startAnimation(fadeOut);
                    // Recomputed from the position captured before opening, so the offsets match
                    // those of the opening slide as long as the layout has not changed.
                    int difX = ((ViewGroup) botonFlotante.getParent()).getWidth() / 2 - botonFlotante.getWidth() / 2 - posicionBoton.x;
                    float xPadre = ((ViewGroup) botonFlotante.getParent()).getY() + (((ViewGroup) botonFlotante.getParent()).getHeight() / 2);
                    float difY = xPadre - botonFlotante.getHeight() / 2 - posicionBoton.y;
                    // Animates from the offset back to 0, so the button ends at its untranslated
                    // position.
                    ObjectAnimator x = ObjectAnimator.ofFloat(botonFlotante, "translationX", (difX / 6), 0);
                    ObjectAnimator y = ObjectAnimator.ofFloat(botonFlotante, "translationY", (difY / 6), 0);
                    x.setInterpolator(new AccelerateInterpolator());
                    y.setInterpolator(new DecelerateInterpolator(2));
                    x.setDuration(100);
                    y.setDuration(100);
                    AnimatorSet set = new AnimatorSet();
                    set.setTarget(botonFlotante);
                    set.playTogether(x, y);
                    set.start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            revealAnim.start();
        } else {
            // Older versions just fade the backdrop out and the button in; no position is used.
            botonFlotante.setVisibility(View.VISIBLE);
            Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The backdrop ends INVISIBLE here, which onBackPressed treats as closed
                    // because it checks only for VISIBLE.
                    vin.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            vin.startAnimation(fadeOut);
            Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            botonFlotante.startAnimation(fadeIn);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // Ads are shown on tablets only.
        if (isTablet) {
            publicidad = Publicidad.getInstancia(this);
            publicidad.showPubAdView(this);
        }

        // The list is replaced by an empty one before the request, and parsearXml replaces it
        // again with the shared list once a response arrives.
        if (servicioSatelites == null || servicioSatelites.isEmpty()) {
            servicioSatelites = new ArrayList<>();
            if (queue == null) {
                queue = Volley.newRequestQueue(this);
            }
            // The same request is built in onResumePausa, which the error path uses for retries.
            String url = perfil.getDominio() + "/peticionMovil.php?tipo=11&p=" + configuracion.getPaisSeleccionado();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A response cancels any pending retry before parsing, so a scheduled refetch
                    // cannot run after the list has arrived.
                    anularHandlers();
                    String res = "";
                    try {
                        // Re-reads the text as UTF-8: encoding as ISO-8859-1 turns each char into
                        // one byte, and decoding those bytes as UTF-8 rebuilds multi-byte
                        // characters. Example: "Ã©" becomes "%C3%A9", which decodes to "é".
                        res = URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    parsearXml(res);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure, the picture is cleared and the list request is retried after one
                    // second through onResumePausa, which keeps retrying every second until a
                    // response arrives or onPause clears the handler.
                    error.printStackTrace();
                    anularHandlers();
                    imagenSatelite.setImageResource(0);
                    handlerInicio = new Handler();
                    handlerInicio.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onResumePausa();
                        }
                    }, 1000L);
                }
            });
            queue.add(stringRequest);
        }
        // Any exception from the analytics foreground call is swallowed so that it cannot break
        // the resume.
        try {
            comScore.onEnterForeground();
        } catch (Exception ignored) {
        }
    }

    /**
     * Repeats only onResume's list fetch, without the ad and analytics steps, so the one-second
     * retry loop doesn't show ads or report foreground events again.
     */
    private void onResumePausa() {
        if (servicioSatelites == null || servicioSatelites.isEmpty()) {
            servicioSatelites = new ArrayList<>();
            // The RequestQueue is created once and reused, so anularPeticiones reaches every list
            // request.
            if (queue == null) {
                queue = Volley.newRequestQueue(this);
            }
            String url = perfil.getDominio() + "/peticionMovil.php?tipo=11&p=" + configuracion.getPaisSeleccionado();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    anularHandlers();
                    String res = "";
                    try {
                        res = URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    parsearXml(res);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    anularHandlers();
                    imagenSatelite.setImageResource(0);
                    handlerInicio = new Handler();
                    handlerInicio.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onResumePausa();
                        }
                    }, 1000L);
                }
            });
            queue.add(stringRequest);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        overridePendingTransition(0, 0);
        // Requests go first, then handlers, so a cancelled request's error path does not leave a
        // new retry pending.
        anularPeticiones();
        anularHandlers();
        try {
            comScore.onExitForeground();
        } catch (Exception ignored) {
        }
    }

    /**
     * Each filter accepts every request, so everything queued in either queue is cancelled,
     * including image requests not started by this screen.
     */
    private void anularPeticiones() {
        if (requestQueueConCache != null) {
            requestQueueConCache.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
        if (queue != null) {
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }

    /**
     * Passing null removes every callback and message posted to each handler, which drops any
     * pending retry.
     */
    private void anularHandlers() {
        if (handlerInicio != null) {
            handlerInicio.removeCallbacksAndMessages(null);
        }
        if (handlerCambio != null) {
            handlerCambio.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (findViewById(R.id.midialogfondo).getVisibility() == View.VISIBLE) {
            dismissDialog(findViewById(R.id.midialogfondo), botonFlotante, posicionBoton);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Satelites.getSatelites().clear();
        servicioSatelites = null;
        if (queue != null) {
            queue.stop();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(UpdateLocaleContext.Transform(newBase));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (drawerLayout != null) {
                    if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    } else {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    }
                }
                // The menu key is reported as handled even when there is no drawer to toggle.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
