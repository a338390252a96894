/*
 * Shows the selectable app themes as a scrolling list and applies the one the user taps. onCreate
 * builds a list of the theme cards followed by one footer string and hands it to AdapterTemas.
 * Each CardHolder binds its card's colours and lock state from the achievement catalogue. A tap on
 * an unlocked card calls cargaTema, which moves the seleccionado marker, stores the theme through
 * FactoryTheme and refreshes the old card, while a tap on a locked card opens a dialog instead.
 * Opening the screen may also add one progress step to the EXPERT achievement.
 */
package aplicacion.tiempo;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;

import java.util.ArrayList;

import temas.CatalogoLogros;
import temas.EnumLogro;
import temas.FactoryTheme;
import temas.Logro;
import temas.MasterTheme;
import temas.ThemeCard;

import utiles.Preferencias;
import utiles.RobotoTextView;
import utiles.RobotoToolbar;
import utiles.UpdateLocaleContext;
import utiles.Util;

public class TemasActivity extends AppCompatActivity {

	/**
	 * Set to this activity in onCreate before the adapter is attached; the adapter, the holders
	 * and the dialog listeners all read it.
	 */
	Context contexto;

	private CatalogoLogros catachi;

	/**
	 * Adapter position of the card drawn with the check mark. It starts from the current theme's
	 * value, so that value must equal the card's index in getThemeCards(), and cargaTema replaces
	 * it on each applied tap.
	 */
	private int seleccionado;
	private AdapterTemas adapter;

	private FactoryTheme factoryTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.temas_activity);
		RobotoToolbar toolbar = (RobotoToolbar) findViewById(R.id.toolbar);
		final Resources res = getResources();

		catachi = CatalogoLogros.getInstancia(this);

		final boolean esTablet = Util.isTablet(this);

		contexto = this;

		// On KitKat and newer phones the toolbar is padded by the status bar height and grown to
		// match. For example, a 24 px bar over a 56 px toolbar gives an 80 px toolbar whose
		// content sits below the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !esTablet) {
			int topPadding = Util.getStatusBarHeight(res);
			toolbar.setPadding(0, topPadding, 0, 0);
			int statusPlusImage = (int) (topPadding + res.getDimension(R.dimen.alto_toolbar));
			ViewGroup.LayoutParams params = toolbar.getLayoutParams();
			params.height = statusPlusImage;
			toolbar.setLayoutParams(params);
		}

		toolbar.setTitle(R.string.temas);
		toolbar.setTitleTextColor(Color.WHITE);

		// The icon chosen here follows the same rule as the click branch below: a back arrow in
		// tablet landscape, the drawer icon otherwise.
		if (esTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			toolbar.setNavigationIcon(R.drawable.atras);
		else
			toolbar.setNavigationIcon(R.drawable.hamburguesa);

		// Tablet landscape finishes the activity; every other case opens the left drawer, which
		// needs the layout to hold a DrawerLayout with id drawerLayout.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (esTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					finish();
				} else {
					// Se despliega el menu lateral
					DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
					drawerLayout.openDrawer(Gravity.LEFT);
				}
			}
		});

		// Cambia la fuente
		toolbar.aplicaFuente(this, 1);

		factoryTheme = FactoryTheme.getInstancia(this);
		seleccionado = factoryTheme.getCurrentTheme().getTheme().getValue();

		final RecyclerView lista = (RecyclerView) findViewById(R.id.lista_temas);

		// Tablet landscape shows two cards per row; every other case uses a single column.
		if (esTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			lista.setLayoutManager(new GridLayoutManager(this, 2));
		else
			lista.setLayoutManager(new LinearLayoutManager(this));

		ArrayList<ThemeCard> contenidos = factoryTheme.getThemeCards();

		// The list mixes types: all ThemeCards first, then one String that the adapter shows as a
		// footer text, so the footer sits at position contenidos.size().
		ArrayList<Object> items  = new ArrayList<>();
		items.addAll(contenidos);
		items.add(getResources().getString(R.string.pie_temas));

		adapter = new AdapterTemas(items);
		lista.setAdapter(adapter);

		// Si no tiene todavia el logro suma progreso la primera vez que se accede
		Logro logro = catachi.getLogro(EnumLogro.EXPERT);
		// Progress is added only while the achievement is not yet earned. The preference flag is
		// written before the save, so later visits skip this step.
		if (logro.getConseguido() == 0) {
			Preferencias prefs = Preferencias.getInstance(this);
			boolean accedido = prefs.getLogro02Temas();
			if (!accedido) {
				prefs.setLogro02Temas(true);
				catachi.guardarLogro(this, EnumLogro.EXPERT, logro.getProgreso() + 1);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Reports the screen view each time the activity becomes visible, not only when it is
		// created.
		Util.getDataLayer(this)
				.pushEvent("openScreen", DataLayer.mapOf("screenName", "Temas"));
	}

	@Override
	protected void onResume() {
		super.onResume();

		//Transicion a nueva activity
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onPause() {
		super.onPause();

		//Quito transicion
		overridePendingTransition(0, 0);
	}

	/**
	 * Applies the card at posicion. The old position is rebound so that its check disappears,
	 * because bind hides it when posicion differs from seleccionado. The new check is set directly
	 * on the tapped view v, which must contain imagen_seleccion. For example, moving from 2 to 4
	 * sets seleccionado to 4 and refreshes item 2.
	 */
	private void cargaTema(int posicion, final View v, ThemeCard card) {

		final int vieja = seleccionado;
		// seleccionado changes before the old item is refreshed, so its rebind sees it as no
		// longer selected.
		seleccionado = posicion;
		adapter.notifyItemChanged(vieja);

		final ImageView imagenSeleccion = (ImageView) v.findViewById(R.id.imagen_seleccion);
		factoryTheme.setCurrentTheme(card.getThemeColor());

		imagenSeleccion.setVisibility(View.VISIBLE);

		// Above Marshmallow the check mark animates; older versions get the static drawable.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(TemasActivity.this, R.drawable.ok_animado);
			imagenSeleccion.setImageDrawable(avd);
			avd.start();
		} else {
			imagenSeleccion.setImageDrawable(ContextCompat.getDrawable(contexto, R.drawable.ok));
		}

		// The snackbar needs a view to attach to, so it is skipped when no view has focus.
		View vista = TemasActivity.this.getCurrentFocus();
		if (vista != null) {
			Snackbar.make(vista, card.getNombre(), Snackbar.LENGTH_SHORT).show();
		}
	}

	/**
	 * Serves two view types from cards: 0 for a ThemeCard, bound by CardHolder, and 1 for any
	 * other item, which is expected to be the footer String.
	 */
	class AdapterTemas extends RecyclerView.Adapter<AdapterTemas.MiHolder> {

		final TemasActivity activity = TemasActivity.this;

		private ArrayList<Object> cards;

		public AdapterTemas(ArrayList<Object> cards) {
			this.cards = cards;
		}

		@Override
		public MiHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			MiHolder viewHolder;
			if (viewType == 0) {
				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_tema, null);
				viewHolder = new CardHolder(v);
			} else {
				RobotoTextView texto = new RobotoTextView(TemasActivity.this.contexto);
				texto.setTextSize(16);
				texto.setTextColor(Color.parseColor("#4a4a4a"));

				// The footer margins are 10 dp converted to pixels; at a density of 2.0 that gives
				// 20 px on each side.
				double densityDpi = contexto.getResources().getDisplayMetrics().density;
				int margenes = (int) (10 * densityDpi);
				RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.FILL_PARENT,
																				RecyclerView.LayoutParams.WRAP_CONTENT);
				params.setMargins(margenes, margenes, margenes, margenes);

				texto.setLayoutParams(params);
				texto.setTipo(TemasActivity.this.contexto, 1);
				viewHolder = new MiHolder(texto);
			}

			return viewHolder;
		}

		@Override
		public void onBindViewHolder(MiHolder viewHolder, final int i) {

			// The item type decides the cast, so any item that is not a ThemeCard must be a String
			// or binding throws ClassCastException.
			if (getItemViewType(i) == 0) {

				ThemeCard card = (ThemeCard) cards.get(i);

				CardHolder miHolder = (CardHolder) viewHolder;
				miHolder.bind(i, card);

			} else {
				String mensaje = (String) cards.get(i);
				((TextView) viewHolder.itemView).setText(mensaje);
			}
		}

		@Override
		public int getItemViewType(int position) {
			return cards.get(position) instanceof ThemeCard ? 0 : 1;
		}

		@Override
		public int getItemCount() {
			return cards.size();
		}

		public class MiHolder extends RecyclerView.ViewHolder {

			public MiHolder(View itemView) {
				super(itemView);
			}
		}

		/**
		 * Looks up one theme card's views once in the constructor and acts as the card's click
		 * listener. bind must run before any click, because onClick reads card and logro.
		 */
		public class CardHolder extends MiHolder implements View.OnClickListener {

			final AdapterTemas adapter = AdapterTemas.this;

			private ThemeCard card;
			private Logro logro;

			private int posicion;

			private final TextView nombre;
			private final TextView logroDesbloqueado;
			private final AppCompatImageView logroIcon;
			private final AppCompatImageView imagenSeleccion;
			private LinearLayout contenedor;

			public CardHolder(View itemView) {

				super(itemView);

				contenedor = (LinearLayout) itemView.findViewById(R.id.contenedor);
				imagenSeleccion = (AppCompatImageView) itemView.findViewById(R.id.imagen_seleccion);

				nombre = (TextView) itemView.findViewById(R.id.label_tema);
				logroDesbloqueado = (TextView) itemView.findViewById(R.id.label_logro);
				logroIcon = (AppCompatImageView) itemView.findViewById(R.id.logro_icon);

				itemView.setOnClickListener(this);
			}

			/**
			 * Every branch below sets the trophy icon and the visibility of imagenSeleccion, so a
			 * recycled holder keeps nothing from its previous card.
			 */
			public void bind(int posicion, ThemeCard card) {

				this.posicion = posicion;
				this.card = card;
				this.logro = catachi.getLogro(card.getLogro());

				MasterTheme colores = new MasterTheme(contexto, card.getThemeColor());

				// Colours the first five children of contenedor, each a ViewGroup whose first
				// child is a TextView, using style keys 10, 15, 20, 25 and 30; for example, i = 2
				// gives 10 + 5·2 = 20.
				for (int i = 0; i < 5; i++) {
					ViewGroup contenedor4 = (ViewGroup) contenedor.getChildAt(i);

					int color = 10 + 5 * i;
					contenedor4.setBackgroundResource(colores.getStyle(color).getDegradado());
					((TextView) contenedor4.getChildAt(0)).setTextColor(colores.getStyle(color).getTexto());
				}

				// A locked card always shows the lock and the grey trophy, even when it sits at
				// the selected position.
				if (logro.getConseguido() == 0) {
					imagenSeleccion.setVisibility(View.VISIBLE);
					imagenSeleccion.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.delete_lock, null));
					logroIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_trofeo_gris, null));
				} else {
					logroIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_trofeo, null));
					if (posicion == seleccionado) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
							AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(contexto, R.drawable.ok_animado);
							imagenSeleccion.setImageDrawable(avd);
							imagenSeleccion.setVisibility(View.VISIBLE);
							avd.start();
						}else{
							imagenSeleccion.setImageResource(R.drawable.ok);
							imagenSeleccion.setVisibility(View.VISIBLE);
						}
					} else
						imagenSeleccion.setVisibility(View.GONE);
				}

				nombre.setText(card.getNombre());
				logroDesbloqueado.setText(logro.getNombre(contexto));
			}

			@Override
			public void onClick(View v) {

				final int posicionNueva = posicion;
				final int posicionVieja = seleccionado;
				final long conseguido = logro.getConseguido();
				// Maps the earned value to -1, 0 or 1. Only 0 counts as locked, so a negative
				// value is treated as unlocked.
				final int conseguidoEntero = conseguido < 0 ? -1 : conseguido == 0 ? 0 : 1;

				// A locked theme is not applied; the hint dialog names its achievement.
				if (conseguidoEntero == 0) {
					String nombreLogro = logro.getNombre(contexto);
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(contexto);
					alertDialog.setTitle(nombreLogro);
					alertDialog.setMessage(String.format(getString(R.string.logro_bloqueado), nombreLogro) + "\n\n" + logro.getHint(contexto));
					alertDialog.setNegativeButton(android.R.string.ok, new TemasActivity$AdapterTemas$CardHolder$1(this));
					alertDialog.setPositiveButton(R.string.logro, new TemasActivity$AdapterTemas$CardHolder$2(this));
					alertDialog.create().show();
					return;
				}

				// For an unlocked card, the theme is applied first and the choice is then reported
				// with the theme colour's name as the tag.
				TemasActivity.this.cargaTema(this.posicion, v, card);

				DataLayer mDataLayer = Util.getDataLayer(contexto);
				mDataLayer.pushEvent("action", DataLayer.mapOf("actionName", "Temas",
						"tagName", card.getThemeColor().toString()));

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		boolean retorno;

		// The menu key toggles the left drawer and is consumed even when the layout has no drawer;
		// every other key goes to the default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU: {
				if (drawerLayout != null) {
					if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
						drawerLayout.openDrawer(Gravity.LEFT);
					} else {
						drawerLayout.closeDrawer(Gravity.LEFT);
					}
				}

				retorno = true;
				break;
			}

			default:
				retorno = super.onKeyDown(keyCode, event);
				break;
		}

		return retorno;
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Wraps the base context before the activity uses it, so its resources are loaded through
		// the context returned by UpdateLocaleContext.Transform.
		super.attachBaseContext(UpdateLocaleContext.Transform(base));
	}
}
