/*
 * Loads country profiles once from a bundled JSON resource and applies one of them to the app's
 * unit settings. The singleton's constructor parses every entry of "perfiles" and joins it with
 * its entry in "dominios". It registers each domain with DeepLinkHandler and indexes the resulting
 * Locality objects by id, by region and in load order. detectCountry picks a country code from the
 * SIM, the network or the system locale and passes it to applyCountry. applyCountry stores the
 * profile id and its units in AppSettings, then rebuilds UnitFormatter, whose constructor reads
 * those settings.
 */
package config;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import androidx.core.os.ConfigurationCompat;

import aplicacion.tiempo.R;

import deepLink.DeepLinkHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaisesControlador {

    // Constant names are the values stored in the countries file
    private enum Temperatura {
        /**
         * Each value is the unit index that AppSettings stores: 0, 1 and 2 select the celsius,
         * fahrenheit and kelvin branches of UnitFormatter.getTemperature.
         */
        c(0),
        f(1),
        k(2);

        private int value;

        Temperatura(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The values 0 to 4 select the KM/h, m/s, MPH, knots and Beaufort cases of
     * UnitFormatter.getWindSpeed.
     */
    private enum Viento {
        h(0),
        s(1),
        m(2),
        n(3),
        b(4);

        private int value;

        Viento(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The values 0 to 2 select the mm, inches and liters cases of UnitFormatter.convertRain.
     */
    private enum Precipitacion {
        m(0),
        i(1),
        l(2);

        private int value;

        Precipitacion(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The values 0 and 1 select the meters and feet cases of UnitFormatter.convertLength.
     */
    private enum Longitud {
        m(0),
        f(1);

        private int value;

        Longitud(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The values 0 to 4 select the milibar, mmHg, InHg, kiloPascal and hectoPascal cases of
     * UnitFormatter.convertPressure.
     */
    private enum Presion {
        m(0),
        t(1),
        i(2),
        k(3),
        h(4);

        private int value;

        Presion(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static PaisesControlador instance;
    private SparseArray<Locality> countriesById;
    /**
     * Keyed by getRegion(). A later profile with the same key replaces an earlier one here, and a
     * repeated id does the same in countriesById, while countries keeps every profile.
     */
    private HashMap<String, Locality> countriesByCode;
    private ArrayList<Locality> countries;
    /**
     * Stays null until a loaded profile's id equals the saved profile id, or until applyCountry or
     * setSelectedCountry runs.
     */
    private Locality selectedCountry;


    private PaisesControlador(Context context) {
        loadCountries(context);
    }

    /**
     * The context passed on later calls is ignored, so the data loaded by the first call serves
     * the rest of the process.
     */
    public static PaisesControlador getInstance(Context context) {
        if (instance == null) {
            instance = new PaisesControlador(context);
        }
        return instance;
    }

    private void loadCountries(Context context) {
        this.countriesById = new SparseArray<>();
        this.countriesByCode = new HashMap<>();
        this.countries = new ArrayList<>();

        // The saved id is read before parsing so that the matching profile can become
        // selectedCountry inside the same loop.
        int countryID = AppSettings.getInstance(context).getIdPaisPerfil();

        try {
            Resources res = context.getResources();
            InputStream in_s = res.openRawResource(R.raw.paises);
            byte[] b = new byte[in_s.available()];
            in_s.read(b);
            String jsonStr = new String(b, Charset.forName("UTF-8"));
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject jsonProfiles = jsonObject.getJSONObject("perfiles");
            JSONObject jsonDomains = jsonObject.getJSONObject("dominios");
            JSONArray ids = jsonProfiles.names();
            // names() gives the profile ids as strings. Each must parse as an integer for
            // Integer.valueOf below, or a NumberFormatException escapes, since only IOException
            // and JSONException are caught.
            for (int i = 0; i < ids.length(); i++) {
                String id = (String) ids.get(i);
                JSONObject country = jsonProfiles.getJSONObject(id);
                String locality_name = country.optString("nombre");
                // getIdentifier returns 0 when no string resource has this name, so an unmatched
                // name yields a name id of 0.
                int name_id = res.getIdentifier(locality_name, "string", context.getPackageName());
                String dominio_asoc = country.optString("dominio_asoc");

                String domain = "";
                String mapsURL = "";
                String privacidad = "";
                String nota_legal = "";
                String marURL = "";
                // optString gives "" for a profile without a domain, which keeps the empty values.
                if (!dominio_asoc.isEmpty()) {
                    JSONObject domains = jsonDomains.getJSONObject(dominio_asoc);
                    domain = domains.optString("dominio");
                    mapsURL = domains.optString("mapsURL");
                    privacidad = domains.optString("privacidad");
                    nota_legal = domains.optString("nota_legal");
                    marURL = domains.optString("marURL");
                }
                // Every profile's domain is passed to DeepLinkHandler, including the empty string
                // for profiles without an associated domain.
                DeepLinkHandler.getInstance().addDomain(domain);
                // Missing unit keys default to c, h, m, m and m, which map to 0 for every unit. A
                // letter that is not one of an enum's constants makes valueOf throw
                // IllegalArgumentException, which is not caught here. radarURL, buscadorCiudad and
                // buscadorCP default to null rather than to an empty string.
                Locality locality = new Locality(Integer.valueOf(id),
                        country.optString("codigoISO").toLowerCase(),
                        country.optString("idioma"),
                        domain,
                        name_id,
                        country.optInt("alertas", 0),
                        mapsURL,
                        country.optString("defaultMAP"),
                        country.optBoolean("news", false),
                        country.optString("twitter"),
                        country.optBoolean("comentar_noticias", false),
                        privacidad,
                        nota_legal,
                        country.optBoolean("radar"),
                        country.optString("flag"),
                        country.optString("radarURL", null),
                        country.optString("buscadorCiudad", null),
                        country.optString("buscadorCP", null),
                        locality_name,
                        Temperatura.valueOf(country.optString("temperatura", "c")).getValue(),
                        Viento.valueOf(country.optString("velocidad", "h")).getValue(),
                        Precipitacion.valueOf(country.optString("lluvia", "m")).getValue(),
                        Longitud.valueOf(country.optString("longitud", "m")).getValue(),
                        Presion.valueOf(country.optString("presion", "m")).getValue(),
                        country.optBoolean("gdpr", false),
                        country.optBoolean("activate", false),
                        marURL);

                countriesById.put(locality.getLocalityId(), locality);
                countriesByCode.put(locality.getRegion(), locality);

                countries.add(locality);
                if (locality.getLocalityId() == countryID) {
                    selectedCountry = locality;
                }
            }
            in_s.close();
        } catch (IOException e) {
            // On an I/O or JSON error the stack trace is printed, and the collections keep
            // whatever profiles were added before the failure, possibly none.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets each Locality's name to its country name in the language from getIdiomaId();
     * getDisplayCountry depends only on the region here, not on the "en" language. The shared
     * objects are changed in place and the internal list itself is returned, so callers share it
     * with the controller.
     */
    public ArrayList<Locality> getCountries(Context context) {
        String idioma_id = AppSettings.getInstance(context).getIdiomaId();
        for (Locality locality : countries) {
            Locale loc = new Locale("en", locality.getRegion());
            String name = loc.getDisplayCountry(new Locale(idioma_id));
            locality.setName(name);
        }
        return countries;
    }

    public void detectCountry(Context context) {
        String country;
        // try to get the country from the phone
        TelephonyManager tel_man = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The order of preference is SIM country, then network country, then the first system
        // locale's country. The system locale is also used when no TelephonyManager is available.
        if (tel_man != null) {
            country = tel_man.getSimCountryIso();
            if (country == null || country.isEmpty()) {
                country = tel_man.getNetworkCountryIso();
                if (country == null || country.isEmpty()) {
                    country = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getCountry();
                }
            }
        } else {
            country = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getCountry();
        }

        if (country == null || country.isEmpty())
            country = "us";

        applyCountry(context, country);
    }

    /**
     * Returns null when no profile has this id.
     */
    public Locality getCountry2(int id) {
        return countriesById.get(id);
    }

    private void applyCountry(Context context, String code) {
        AppSettings settings = AppSettings.getInstance(context);
        // The code is lowercased before the lookup, so "US" and "us" find the same profile. A code
        // with no profile falls back to id 58, which must exist for getLocalityId below to
        // succeed.
        Locality country = countriesByCode.get(code.toLowerCase());
        if (country == null) {
            country = countriesById.get(58);
        }
        settings.setIdPaisPerfil(country.getLocalityId());

        // The five unit indices are written before the reload below, because UnitFormatter's
        // constructor reads its units from AppSettings.
        settings.setUnidadTemperatura(country.getTemperatureUnit());
        settings.setUnidadVelocidad(country.getWindUnit());
        settings.setUnidadPrecipitacion(country.getRainUnit());
        settings.setUnidadLongitud(country.getLengthUnit());
        settings.setUnidadPresion(country.getPressureUnit());

        selectedCountry = country;

        // reload replaces the static instance, so any UnitFormatter reference held elsewhere keeps
        // the previous units.
        UnitFormatter.getInstance(context).reload(context);
    }

    public Locality getSelectedCountry() {
        return selectedCountry;
    }

    /**
     * Changes only the in-memory selection. Unlike applyCountry, it writes nothing to AppSettings
     * and does not reload UnitFormatter.
     */
    public void setSelectedCountry(Locality country) {
        this.selectedCountry = country;
    }
}
