/*
 * Tablet, landscape-only variant of the weather screen on top of BaseActivity. onCreate loads the
 * principal layout and gives the navigation menu fragment to the support fragment manager for the
 * options pane. The back key closes overlays in a fixed order: an open graph, then the share
 * panel, then the search shade, and only then the default behaviour. showGraph stacks the graph on
 * relative_superior and sets graficaAbierta, which both the back key and the toolbar close
 * listener clear. showSearch and hideSearch switch the options pane between SearchFragment and the
 * kept menuNavegador and toggle the pane_sombra shade.
 */
package aplicacion.tiempoTablet;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

import aplicacion.tiempo.BaseActivity;
import aplicacion.tiempo.MenuNavegador;
import aplicacion.tiempo.R;
import aplicacion.tiempo.SearchFragment;
import aplicacion.tiempo.TiempoActivity;

import utiles.ResourceHelper;
import utiles.RobotoToolbar;
import utiles.ShareHelper;

public class TiempoTabletActivity extends BaseActivity {

	/**
	 * True while the graph inflated by showGraph is attached, so the back key removes the graph
	 * before doing anything else.
	 */
	private boolean graficaAbierta = false;

	@Override
	public final void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.principal);
		// Kept in a field so hideSearch can put the same menu instance back after a search.
		menuNavegador = new MenuNavegador();

		getSupportFragmentManager().a()
				.b(R.id.pane_opciones, menuNavegador, "navegador").a();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (preferencias.e() == true) {
			preferencias.a(false);

			// recreate() exists only from API 11, so older devices finish and relaunch
			// TiempoActivity instead.
			if (Build.VERSION.SDK_INT > 10) {
				recreate();
			} else {
				finish();
				startActivity(new Intent(this, TiempoActivity.class));
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (graficaAbierta) {
			final ViewGroup relativeSuperior = (ViewGroup) findViewById(R.id.relative_superior);

			// On API 20 and above, the top child shrinks from a radius equal to the container
			// height down to 0 over 500 ms and is removed only when the animation ends. For
			// example, a 1200x800 container centres the circle at (600,400) and starts at radius
			// 800. Older versions remove the child at once.
			if (Build.VERSION.SDK_INT >= 20) {
				int cx = relativeSuperior.getWidth() / 2;
				int cy = relativeSuperior.getHeight() / 2;
				Animator animator = ViewAnimationUtils
						.createCircularReveal(
								relativeSuperior.getChildAt(relativeSuperior
										.getChildCount() - 1), cx, cy,
								relativeSuperior.getHeight(), 0);
				animator.setDuration(500);
				animator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {
					}

					@Override
					public void onAnimationEnd(Animator animator) {
						relativeSuperior.removeViewAt(relativeSuperior
								.getChildCount() - 1);
					}

					@Override
					public void onAnimationCancel(Animator animator) {
					}

					@Override
					public void onAnimationRepeat(Animator animator) {
					}
				});
				animator.start();
			} else {
				relativeSuperior.removeViewAt(relativeSuperior.getChildCount() - 1);
			}

			// Cleared at once, even while removal waits for the animation, so a second back press
			// falls through to the later branches.
			graficaAbierta = false;
		} else if (ShareHelper.visible) {
			ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
			View anchor = root.findViewById(R.id.compartir_abajo);
			ShareHelper share = new ShareHelper(this);
			share.share(anchor, root);
		} else if (findViewById(R.id.pane_sombra).getVisibility() == View.VISIBLE) {
			hideSearch();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void reloadContent() {
		refreshData();
	}

	@Override
	protected void onViewPaged(int position, View view, int offset) {}

	@Override
	protected void loadSettings() {
		unidad = preferencias.D();
		// The unit value indexes the symbol array, so it must stay within that array's bounds.
		simboloTemperatura = recursos.getStringArray(R.array.temperatura_simbolo)[unidad];
		descripciones = recursos.getStringArray(R.array.descripcion_simbolo);
		contexto = this;
		resourceHelper = new ResourceHelper();
		setupPager();
		setupNavigation();
	}

	@Override
	public void onPageUpdated(int position, boolean fromApi) {
		if (fromApi) getPageView(position);
		// Stops the spinner on the currently shown page, which may differ from position.
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) pagerAdapter.getPageView(viewPager.getCurrentItem()).findViewById(R.id.refresh);
		swipe.setRefreshing(false);
	}

	@Override
	public void showGraph() {
		graficaAbierta = true;

		// Inflated without a parent, then appended as the last child, which is what
		// onBackPressed's getChildCount() - 1 relies on.
		View grafica = getLayoutInflater().inflate(R.layout.grafica, null);
		final ViewGroup relativeSuperior = (ViewGroup) findViewById(R.id.relative_superior);
		relativeSuperior.addView(grafica);

		super.showGraph();

		RobotoToolbar cabecera = (RobotoToolbar) findViewById(R.id.cabecera_grafica);
		cabecera.setNavigationIcon(R.drawable.atras);
		cabecera.setNavigationOnClickListener(createCloseListener(grafica, relativeSuperior));

		if (Build.VERSION.SDK_INT >= 20) {
			View v = findViewById(R.id.relative_superior);
			// Computes x + width/2. For example, x=300 and width=900 give (600+900)/2 = 750. The
			// end radius max(width, height) lets the circle cover the whole view.
			int cx = ((int) v.getX() * 2 + v.getMeasuredWidth()) / 2;
			int cy = v.getHeight() / 2;
			Animator animator = ViewAnimationUtils.createCircularReveal(
					grafica,
					cx,
					cy,
					0, Math.max(v.getWidth(), v.getHeight()));
			animator.setDuration(500);
			animator.start();
		}

	}

	/**
	 * The toolbar's back arrow closes this same graph, removing it by reference rather than by
	 * index.
	 */
	private View.OnClickListener createCloseListener(
			final View grafica, final ViewGroup relativeSuperior) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Build.VERSION.SDK_INT >= 20) {
					int cx = relativeSuperior.getWidth() / 2;
					int cy = relativeSuperior.getHeight() / 2;
					Animator animator = ViewAnimationUtils
							.createCircularReveal(grafica, cx, cy,
									relativeSuperior.getHeight(), 0);
					animator.setDuration(500);
					animator.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animator) {
						}

						@Override
						public void onAnimationEnd(Animator animator) {
							relativeSuperior.removeView(grafica);
						}

						@Override
						public void onAnimationCancel(Animator animator) {
						}

						@Override
						public void onAnimationRepeat(Animator animator) {
						}
					});
					animator.start();
				} else {
					relativeSuperior.removeView(grafica);
				}
				graficaAbierta = false;
			}
		};
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void showSearch() {
		SearchFragment search = SearchFragment.newInstance(1);
		getSupportFragmentManager().a()
				.b(R.id.pane_opciones, search, "buscador").a();

		View sombra = findViewById(R.id.pane_sombra);
		// Tapping the shade closes the search, just as the back key does.
		sombra.setVisibility(View.VISIBLE);
		sombra.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideSearch();
			}
		});
	}

	public void hideSearch() {
		findViewById(R.id.pane_sombra).setVisibility(View.GONE);
		getSupportFragmentManager().a()
				.b(R.id.pane_opciones, menuNavegador, "buscador").a();
	}

}
