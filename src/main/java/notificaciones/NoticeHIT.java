/*
 * Serializable weather notice pairing a location (MeteoID) with a NoticeType and a NoticeTemp time
 * period, plus an optional gust speed and UV index. Its getters turn the type into a colour, a
 * drawable and localized message text, and the period into a localized time phrase, each through a
 * switch over the enum. Constructors set the fields a notice does not use to 0.
 */
package notificaciones;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;

import aplicacion.tiempo.R;

import config.UnitFormatter;

import java.io.Serializable;

import localidad.MeteoID;

public class NoticeHIT implements Serializable {

	/**
	 * Fixed so Java serialization accepts stored instances across builds as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = -6827085656799961236L;

	private NoticeType tipo;
	private NoticeTemp temp;
	private int wind;
	private int uv;
	private MeteoID meteoID;

	/**
	 * General notice with wind and UV left at 0.
	 */
	public NoticeHIT(MeteoID meteoID, NoticeType type, NoticeTemp temp) {
		this(meteoID, type, temp, 0, 0);
	}

	/**
	 * Wind notice: the type is always WIND and the gust value feeds getTypeText.
	 */
	public NoticeHIT(MeteoID meteoID, NoticeTemp temp, int wind) {
		this(meteoID, NoticeType.WIND, temp, wind, 0);
	}

	/**
	 * UV notice with period TOMORROW, so getTempText gives the default day text.
	 */
	public NoticeHIT(MeteoID meteoID, int uv) {
		this(meteoID, NoticeType.UVINDEX, NoticeTemp.TOMORROW, 0, uv);
	}

	public NoticeHIT(MeteoID meteoID, NoticeType type, NoticeTemp temp, int wind, int uv) {
		this.meteoID = meteoID;
		this.tipo = type;
		this.temp = temp;
		this.wind = wind;
		this.uv = uv;
	}

	public int getColor() {
		int color;

		// A null type would throw a NullPointerException from this switch; CHS has no case and
		// takes the default colour, the same as STORMS and TEMP_UP.
		switch (tipo) {
			case HAIL:
				color = Color.parseColor("#1C80C4");
				break;
			case STORMS:
				color = Color.parseColor("#FC5342");
				break;
			case SNOW:
				color = Color.parseColor("#8EC4FF");
				break;
			case STRONG:
				color = Color.parseColor("#1C80C4");
				break;
			case MODERATE:
				color = Color.parseColor("#6DB3FF");
				break;
			case WIND:
				color = Color.parseColor("#1DB9C8");
				break;
			case FREZEE:
				color = Color.parseColor("#7EA4FF");
				break;
			case TEMP_UP:
				color = Color.parseColor("#FC5342");
				break;
			case TEMP_DOWN:
				color = Color.parseColor("#59CED9");
				break;
			case UVINDEX:
				color = Color.parseColor("#FF8000");
				break;
			default:
				color = Color.parseColor("#FC5342");
		}

		return color;
	}

	public int getIcon() {
		int res;

		switch (tipo) {
			case HAIL:
				res = R.drawable.icono_granizo;
				break;
			case STORMS:
				res = R.drawable.icono_tormentas;
				break;
			case SNOW:
				res = R.drawable.icono_nevadas;
				break;
			case STRONG:
				res = R.drawable.icono_fuertes;
				break;
			case MODERATE:
				res = R.drawable.icono_lluvias;
				break;
			case WIND:
				res = R.drawable.icono_racha_blanco;
				break;
			case FREZEE:
				res = R.drawable.icono_riesgo_heladas;
				break;
			case TEMP_UP:
				res = R.drawable.icono_subenlastemperaturas;
				break;
			case TEMP_DOWN:
				res = R.drawable.icono_bajanlastemperaturas;
				break;
			case UVINDEX:
				res = R.drawable.icono_uv;
				break;
			default:
				// Reached only by CHS, the one type without its own case.
				res = R.drawable.icon_sensacion_termica;
		}

		return res;
	}

	/**
	 * Chooses the white drawable on API 23 and above (SDK_INT > 22) and an image variant on older
	 * releases; the two temperature types use one drawable on every level.
	 */
	public int getIconForSdk() {
		int res;

		switch (tipo) {
			case HAIL:
				res = (Build.VERSION.SDK_INT > 22 ? R.drawable.icono_granizo_blanco : R.drawable.icono_granizo_imagen);
				break;
			case STORMS:
				res = (Build.VERSION.SDK_INT > 22 ? R.drawable.icono_tormentas_blanco : R.drawable.icono_tormentas_image);
				break;
			case SNOW:
				res = (Build.VERSION.SDK_INT > 22 ? R.drawable.icono_nevadas_blanco : R.drawable.icono_nevadas_image);
				break;
			case STRONG:
				res = (Build.VERSION.SDK_INT > 22 ? R.drawable.icono_fuertes_blanco : R.drawable.icono_fuertes_image);
				break;
			case MODERATE:
				res = (Build.VERSION.SDK_INT > 22 ? R.drawable.icono_lluvias_blanco : R.drawable.icono_lluvias_image);
				break;
			case WIND:
				res = (Build.VERSION.SDK_INT > 22 ? R.drawable.icono_racha_blanco : R.drawable.icono_racha_active_image);
				break;
			case FREZEE:
				res = (Build.VERSION.SDK_INT > 22 ? R.drawable.icono_riesgo_heladas_blanco : R.drawable.icono_riesgo_image);
				break;
			case TEMP_UP:
				res = R.drawable.temperaturas_suben_image;
				break;
			case TEMP_DOWN:
				res = R.drawable.temperaturas_bajan_image;
				break;
			case UVINDEX:
				res = (Build.VERSION.SDK_INT > 22 ? R.drawable.icono_uv_blanco : R.drawable.icono_uv_image);
				break;
			default:
				res = (Build.VERSION.SDK_INT > 22 ? R.drawable.icon_sensacion_termica_blanco : R.drawable.icon_sensacion_termica_image);
		}

		return res;
	}

	public String getTypeText(Context context) {
		String message;
		Resources res = context.getResources();

		switch (tipo) {
			case HAIL:
				message = res.getString(R.string.notif_tormentas_granizo);
				break;
			case STORMS:
				message = res.getString(R.string.notif_tormentas);
				break;
			case SNOW:
				message = res.getString(R.string.notif_espera_nieve);
				break;
			case STRONG:
				message = res.getString(R.string.notif_espera_lluvia_fuerte);
				break;
			case MODERATE:
				message = res.getString(R.string.notif_espera_lluvia);
				break;
			case WIND:
				// Wind text comes from the user's unit formatter applied to the stored gust value
				// rather than from a fixed string.
				message = UnitFormatter.getInstance(context).formatGusts(wind);
				break;
			case FREZEE:
				message = res.getString(R.string.riesgo_heladas);
				break;
			case TEMP_UP:
				message = res.getString(R.string.temperaturas_suben_sin_plantilla);
				break;
			case TEMP_DOWN:
				message = res.getString(R.string.temperaturas_bajan_sin_plantilla);
				break;
			case UVINDEX:
				String grado;
				String cifra;

				// UV 6–7 rates as high and 8–10 as very high, showing the number itself; every
				// other value, including 11 and above but also anything below 6 such as the 0 set
				// by non-UV constructors, rates as extreme with the text "11+". E.g. uv 9 gives
				// the very-high label and "9".
				switch (uv) {
					case 6:
					case 7:
						grado = res.getString(R.string.fps_alto);
						cifra = String.valueOf(uv);
						break;
					case 8:
					case 9:
					case 10:
						grado = res.getString(R.string.fps_muy_alto);
						cifra = String.valueOf(uv);
						break;
					default:
						grado = res.getString(R.string.fps_extremo);
						cifra = "11+";
				}

				// The template takes the rating label first and the figure second.
				message = String.format(res.getString(R.string.riesgo_de_uv), grado, cifra);
				break;
			default:
				// Only CHS reaches this default.
				message = res.getString(R.string.notif_espera_calor);
		}

		return message;
	}

	public String getTempText(Context context) {
		String text;
		Resources res = context.getResources();

		// TOMORROW has no case, so it falls through to the default day text.
		switch (temp) {
			case EARLY:
				text = res.getString(R.string.notif_madrugada);
				break;
			case MORNING:
				text = res.getString(R.string.notif_manana);
				break;
			case AFTERNOON:
				text = res.getString(R.string.notif_tarde);
				break;
			case NIGHT:
				text = res.getString(R.string.notif_noche);
				break;
			case WEEKEND:
				text = res.getString(R.string.notif_finde);
				break;
			case NEXT_HOURS:
				text = res.getString(R.string.notif_horas_en);
				break;
			default:
				text = res.getString(R.string.notif_dia);
		}

		return text;
	}

	public NoticeType getType() {
		return tipo;
	}

	public NoticeTemp getTemp() {
		return temp;
	}

	public int getUv() {
		return uv;
	}

	public int getWind() {
		return wind;
	}

	public MeteoID getMeteoID() {
		return meteoID;
	}
}
