package com.weltefen.utiles;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Clase para realizar las peticiones a internet.
 */
public final class PeticionURL {

    /**
     * Método para realizar la petición y obtener el XML ya creado con un Node.
     *
     * @param url Cadena con la URL para la petición.
     * @return Objeto Node con la información del XML.
     */
    public static final Node peticionXMLInterpretada(String url) {
        // Any URL that contains the text "null" anywhere returns null without making a request.
        if (!url.contains("null")) {
            InputStream mensaje = peticionGET(url);
            if (mensaje == null) {
                // Other servers are tried only when the selected country's server gives no stream.
                mensaje = compruebaServidores(url);
            }
            if (mensaje != null) {
                try {
                    return interpretarXML(mensaje);
                } finally {
                    cerrar(mensaje);
                }
            }
        }
        return null;
    }

    /**
     * Metodo para realizar la peticion a otros servidores
     *
     * @param url Cadena con la URL de la petición original.
     * @return InputStream con la primera respuesta obtenida o null.
     */
    private static InputStream compruebaServidores(String url) {
        InputStream mensaje = null;
        int tam = Pais.url_peticion_movil.size();
        // Keeps the query string from the first '?' onward, including the '?'. The url must
        // contain '?', otherwise substring(-1) throws.
        String param = url.substring(url.indexOf("?"));
        // Servers are tried in ascending key order, with no cache and a 5000 ms connect timeout
        // each, stopping at the first stream. With 13 servers failing by timeout, this can take
        // about 65 s.
        for (int i = 0; i < tam && mensaje == null; i++) {
            // Se omite el servidor del país seleccionado, que ya ha fallado
            if (Pais.url_peticion_movil.keyAt(i) != Pais.getPaisSeleccionado()) {
                mensaje = peticionGET(Pais.url_peticion_movil.valueAt(i) + param, false, 5000);
            }
        }
        return mensaje;
    }

    /**
     * Método para realizar la petición y obtener el drawable con la información
     * de la imagen.
     *
     * @param url Cadena con la URL para la petición.
     * @return Objeto Drawable con la imagen.
     */
    public final static Drawable peticionDrawable(String url) {
        InputStream im = peticionGET(url);
        try {
            return im != null ? Drawable.createFromStream(im, url) : null;
        } finally {
            cerrar(im);
        }
    }

    /**
     * Método para obtener el valor de la respuesta realiza una petición utilizando el método GET.
     *
     * @param url Cadena con la URL para la petición.
     * @return InputStream con la información de la respuesta.
     */
    public final static InputStream peticionGET(String url){
        return peticionGET(url, false);
    }

    /**
     * Método para obtener el valor de la respuesta realiza una petición utilizando el método GET.
     *
     * @param url          Cadena con la URL para la petición.
     * @param debe_cachear Indica si la conexión debe usar la caché.
     * @return InputStream con la información de la respuesta.
     */
    public final static InputStream peticionGET(String url, boolean debe_cachear) {
        return peticionGET(url, debe_cachear, -1);
    }

    /**
     * Método para obtener el valor de la respuesta realiza una petición utilizando el método GET.
     *
     * @param url          Cadena con la URL para la petición.
     * @param debe_cachear Indica si la conexión debe usar la caché.
     * @param timeout_time Tiempo de espera de conexión en milisegundos; si es negativo se usan 10000.
     * @return InputStream con la información de la respuesta.
     */
    public final static InputStream peticionGET(String url, boolean debe_cachear, int timeout_time) {
        InputStream mensaje = null;
        try {
            URL peticion = new URL(url);
            URLConnection conexion = HttpInstrumentation
                    .openConnection(peticion.openConnection());
            if (debe_cachear) conexion.setUseCaches(true);
            // A negative value selects 10000 ms. A value of 0 passes through, and URLConnection
            // treats 0 as no connect timeout.
            if (timeout_time < 0)conexion.setConnectTimeout(10000);
            else conexion.setConnectTimeout(timeout_time);
            // getHeaderField opens the connection, so the Date header is read before the body.
            if (url.contains("tipo=2"))
                Configuracion.setHeader(conexion.getHeaderField("date"));
            mensaje = conexion.getInputStream();
        } catch (SocketTimeoutException se) {
            se.printStackTrace();
            Configuracion.setAvisoConexionLenta(true);
            return null;
        } catch (ClientProtocolException cpe) {
            cpe.printStackTrace();
            return mensaje;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return mensaje;
        } catch (ParseException pe) {
            pe.printStackTrace();
            return mensaje;
        } catch (Exception e) {
            e.printStackTrace();
            return mensaje;
        }
        // Only a successful request clears the slow-connection flag.
        Configuracion.setAvisoConexionLenta(false);
        return mensaje;
    }

    /**
     * Método para obtener la imagen a través de Bitmap.
     *
     * @param url Cadena con la URL para la petición.
     * @return Mapa de bits con la información de la imagen.
     */
    public final static Bitmap peticionBitmap(String url) {
        Bitmap imagen = null;
        InputStream entrada = null;
        System.gc();
        try {
            URL peticion = new URL(url);
            entrada = (InputStream) peticion.getContent();
            imagen = BitmapFactoryInstrumentation.decodeStream(entrada);
        } catch (ClientProtocolException cpe) {
            cpe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (ParseException pe) {
            pe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ome) {
            ome.printStackTrace();
        } finally {
            cerrar(entrada);
        }
        return imagen;
    }

    /**
     * Método para interpretar el XML dado su InputStream.
     *
     * @param xml InputStream con la información del XML.
     * @return Objeto Node con el XML ya interpretado.
     */
    public final static Node interpretarXML(InputStream xml) {
        Node estructura = null;
        try {
            DocumentBuilderFactory DBF = DocumentBuilderFactory.newInstance();

            DBF.setIgnoringElementContentWhitespace(true);
            // If the parser does not support a feature, the exception is ignored and parsing
            // continues with its default.
            DBF.setExpandEntityReferences(true);
            // Evita la resolución de entidades externas si el parser lo admite
            try {
                DBF.setFeature("http://xml.org/sax/features/external-general-entities", false);
            } catch (ParserConfigurationException ignorada) {
            }
            try {
                DBF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignorada) {
            }

            DocumentBuilder DB = DBF.newDocumentBuilder();

            Document estructuraDoc = DB.parse(xml);

            // This is the document's first child, which is the root element unless a comment,
            // DOCTYPE or processing instruction comes before it.
            estructura = estructuraDoc.getFirstChild();

        } catch (ParserConfigurationException pce) {

        } catch (SAXException se) {

        } catch (IOException ioe) {

        } catch (DOMException e) {
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        // Any parse failure returns null without logging. The stream is not closed here.
        return estructura;
    }

    /**
     * Cierra el InputStream indicado si no es null, ignorando errores.
     *
     * @param entrada InputStream a cerrar.
     */
    private static void cerrar(InputStream entrada) {
        if (entrada != null) {
            try {
                entrada.close();
            } catch (IOException ignorada) {
            }
        }
    }

}
