/*
 * Pager adapter over views that already exist, each paired by index with an integer locality id in
 * a parallel list. Both lists must change together, which addLista and elimina keep by editing
 * them in the same step. The positional add and elimina detach the adapter from the pager and
 * attach it again, so the pager rebuilds its pages from the updated lists. getIds hands out the
 * live id list itself.
 */
package aplicacion.tiempo;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class AdapterCarrusel extends PagerAdapter {
	private final ArrayList<View> listasLocalidades;
	private final ArrayList<Integer> idLocalidades;

	public void addLista(View lista, int idLocalidad) {
		listasLocalidades.add(lista);
		idLocalidades.add(idLocalidad);
	}

	public void addLista(View lista, int idLocalidad, int posicion, ViewPager pager) {
		pager.setAdapter(null);
		listasLocalidades.add(posicion, lista);
		idLocalidades.add(posicion, idLocalidad);
		pager.setAdapter(this);
	}

	public ArrayList<Integer> getIds() {
		return idLocalidades;
	}

	/**
	 * posicion is a primitive int, so remove deletes by index, not by Integer value.
	 */
	public void elimina(ViewPager pager, int posicion) {
		pager.setAdapter(null);
		listasLocalidades.remove(posicion);
		idLocalidades.remove(posicion);
		pager.setAdapter(this);
	}

	/**
	 * Returns the id's index, or POSITION_NONE when absent. This takes an int, so it is a separate
	 * method from PagerAdapter's getItemPosition(Object).
	 */
	public int getItemPosition(int id) {
		if (idLocalidades.contains(id))
			return idLocalidades.indexOf(id);
		else return POSITION_NONE;
	}

	public View devuelveListaPorId(int id) {
		int posicion = idLocalidades.indexOf(id);
		if (posicion == -1)
			return null;
		else return listasLocalidades.get(posicion);
	}

	public AdapterCarrusel() {
		super();
		listasLocalidades = new ArrayList<>();
		idLocalidades = new ArrayList<>();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View vista = listasLocalidades.get(position);
		// A view that already has a parent is returned without being added again, because adding a
		// child that has a parent throws.
		if (vista.getParent() == null) container.addView(vista);
		return vista;
	}

	@Override
	public int getCount() {
		return listasLocalidades.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view.equals(object));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = (View) object;
		container.removeView(v);
	}

	/**
	 * Devuelve la lista de la posicion indicada, o la primera si la posicion esta fuera de rango
	 */
	public final View getElementoLista(int pos) {
		if (listasLocalidades.isEmpty()) return null;
		else if (pos < listasLocalidades.size())
			return listasLocalidades.get(pos);
		else return listasLocalidades.get(0);
	}
}
