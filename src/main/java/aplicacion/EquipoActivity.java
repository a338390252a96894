/*
 * Screen listing the editorial team. onCreate builds a RecyclerView whose adapter starts with one
 * header entry, then asks NewsRepository to load redactors with this activity as the
 * RedactorsListener. The repository answers through deliver, which appends the redactors after the
 * header and refreshes the list, or on error shows a toast chosen by network state. The adapter
 * holds a mixed list of a header string and RedactorRObject entries and picks the view type from
 * each element's class. Binding a redactor row queues a thumbnail ImageRequest on the shared
 * RequestManager, tagged NEWS_IMG.
 */
package aplicacion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aplicacion.tiempo.R;

import com.android.volley.toolbox.ImageRequest;

import analytics.AnalyticsTracker;

import java.util.ArrayList;

import welraRen.NewsRepository;
import welraRen.RedactorRObject;
import welraRen.RedactorsListener;

import requests.RequestManager;
import requests.RequestTag;

import temas.TemperatureThemeMap;
import temas.ThemeManager;

import utiles.AppUtils;
import utiles.DateTimeUtils;

public class EquipoActivity extends AppCompatActivity implements RedactorsListener
{
	/**
	 * Shared request queue, assigned in onCreate before the repository load starts; the adapter
	 * uses it to queue thumbnail requests.
	 */
	private RequestManager requestQueue;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(DateTimeUtils.applyLocale(newBase));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		final TemperatureThemeMap tema = ThemeManager.getInstance(this).getCurrentTheme();
		int temp = 0;
		// Temperature 0 picks a fixed style from the current theme map; setTheme must run before
		// super.onCreate for the inflated views to use it.
		setTheme(tema.getThemeForTemperature(temp).getStyleId());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tredactores);
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.atras);
		toolbar.setTitle(R.string.equipo);
		toolbar.setTitleTextColor(Color.WHITE);

		toolbar.setNavigationOnClickListener(new EquipoHomeClickListener(this));
		this.requestQueue = RequestManager.getInstance(this);

		// Inicializar RecyclerView etc.
		final RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recycler.setLayoutManager(layoutManager);
		// The adapter is created before loadRedactors is called, so deliver has an adapter to
		// append to.
		adapter = new RedactorAdapter();
		recycler.setAdapter(adapter);
		final NewsRepository repo = NewsRepository.getInstance(this);
		repo.loadRedactors(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		AnalyticsTracker.getInstance(this).trackScreen(this, "equipo");
	}

	/**
	 * Assigned in onCreate and read by deliver.
	 */
	private RedactorAdapter adapter;

	@Override
	public void deliver(final ArrayList<RedactorRObject> redactores,final boolean error)
	{
		// Only a non-error, non-null list is appended; an empty list still refreshes the view but
		// adds no rows, which leaves just the header.
		if(!error&&redactores!=null)
		{
			adapter.addRedactores(redactores);
			adapter.notifyDataSetChanged();
		}
		else
		{
			// Skipped once the activity is finishing, so a late callback shows no toast on a
			// closing screen. With a network connection the service is reported unavailable;
			// without one, a generic error string is shown.
			if (!isFinishing()) {
				String message;
				if (AppUtils.isNetworkConnected(this)) message = getResources().getString(R.string.servicio_no_disponible);
				else message = getResources().getString(R.string.ups);
				final Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

	class RedactorAdapter extends RecyclerView.Adapter<RedactorAdapter.BaseRedactorHolder>
	{
		/**
		 * Index 0 holds the header string added in the constructor, followed by RedactorRObject
		 * entries in delivery order; each further deliver appends again rather than replacing.
		 */
		ArrayList<Object>items=new ArrayList<>();
		final EquipoActivity activity = EquipoActivity.this;

		RedactorAdapter()
		{
			this.items.add("cabecera");
		}

		void addRedactores(final ArrayList<RedactorRObject>redactores)
		{
			this.items.addAll(redactores);
		}

		class BaseRedactorHolder extends RecyclerView.ViewHolder
		{
			BaseRedactorHolder(final View itemView)
			{
				super(itemView);
			}
		}

		class RedactorHolder extends BaseRedactorHolder
		{
			final ImageView imageView;
			final TextView nameView;
			final TextView descriptionView;
			final View facebookLink;
			final View twitterLink;
			final View instagramLink;
			final RedactorAdapter adapter = RedactorAdapter.this;

			RedactorHolder(final View itemView)
			{
				super(itemView);
				this.imageView=(ImageView)itemView.findViewById(R.id.imagen_redactor);
				this.nameView=(TextView)itemView.findViewById(R.id.nombre_redactor);
				this.descriptionView=(TextView)itemView.findViewById(R.id.descripcion_redactor);
				this.facebookLink = itemView.findViewById(R.id.enlace_fb);
				this.twitterLink = itemView.findViewById(R.id.enlace_tw);
				this.instagramLink = itemView.findViewById(R.id.enlace_ig);

				// Each listener receives the holder, the adapter and the row view;
				// onBindViewHolder stores the row position as that view's tag.
				itemView.setOnClickListener(new RedactorOpenClickListener(this, RedactorAdapter.this, itemView));
				facebookLink.setOnClickListener(new EquipoNoticiaLinkListener(this, RedactorAdapter.this, itemView));
				twitterLink.setOnClickListener(new EquipoNoticiaUrlListener(this, RedactorAdapter.this, itemView));
				instagramLink.setOnClickListener(new EquipoNoticiaSourceListener(this, RedactorAdapter.this, itemView));
			}
		}

		class CabeceraHolder extends BaseRedactorHolder
		{
			final TextView titleView;
			CabeceraHolder(final View itemView)
			{
				super(itemView);
				this.titleView=(TextView)itemView.findViewById(R.id.textView);
			}
		}

		@Override
		public int getItemViewType(final int position)
		{
			// Type 0 is a redactor row; anything else, including the header string, is type 1,
			// which onCreateViewHolder inflates with the header layout.
			if(items.get(position)instanceof RedactorRObject)return 0;
			return 1;
		}

		@Override
		public BaseRedactorHolder onCreateViewHolder(final ViewGroup parent,final int viewType)
		{
			final LayoutInflater inflater = getLayoutInflater();
			if(viewType==0)
			{
				final View view = inflater.inflate(R.layout.redactores_redactor, parent, false);
				return new RedactorHolder(view);
			}
			final View view = inflater.inflate(R.layout.redactores_cabecera, parent, false);
			return new CabeceraHolder(view);
		}

		@Override
		public void onBindViewHolder(final BaseRedactorHolder holder,final int position)
		{
			// The tag is rewritten on every bind, so a recycled view carries its current position,
			// not the one it showed first.
			holder.itemView.setTag(position);
			if(holder instanceof RedactorHolder)
			{
				final RedactorRObject redactor=(RedactorRObject)items.get(position);
				final RedactorHolder rHolder=(RedactorHolder)holder;
				rHolder.nameView.setText(redactor.getName());
				rHolder.descriptionView.setText(redactor.getDescription());
				// Each social link is visible only when its string is non-null and non-empty, and
				// GONE otherwise; both branches are needed because a recycled holder keeps the
				// previous row's visibility.
				if(redactor.getFacebook()!=null&&!redactor.getFacebook().isEmpty())rHolder.facebookLink.setVisibility(View.VISIBLE);
				else rHolder.facebookLink.setVisibility(View.GONE);
				if(redactor.getTwitter()!=null&&!redactor.getTwitter().isEmpty())rHolder.twitterLink.setVisibility(View.VISIBLE);
				else rHolder.twitterLink.setVisibility(View.GONE);
				if(redactor.getInstagram()!=null&&!redactor.getInstagram().isEmpty())rHolder.instagramLink.setVisibility(View.VISIBLE);
				else rHolder.instagramLink.setVisibility(View.GONE);

				// Width and height of 0 ask Volley for the image at its decoded size with no
				// downscaling; the success callback gets this adapter and the holder, the error
				// callback only the adapter.
				final ImageRequest imageRequest = new ImageRequest(redactor.getImageUrl(),new ThumbnailLoadCallback(this, rHolder), 0, 0,
						ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new ThumbnailErrorCallback(this));
				requestQueue.addRequest(imageRequest, RequestTag.NEWS_IMG);
			}
		}

		@Override
		public int getItemCount()
		{
			// Same result as returning items.size(), which stays at least 1 because the header
			// entry is added in the constructor and never removed.
			if(items.size()>0)return items.size();
			return 0;
		}
	}
}
