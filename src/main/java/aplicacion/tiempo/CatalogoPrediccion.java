/*
 * Holds one shared collection of offline forecasts, keyed by locality id. getInstancia creates it
 * on the first call and returns the same object after that, so forecasts added by one screen can
 * be read by another.
 */
package aplicacion.tiempo;

import android.content.Context;
import android.util.SparseArray;

import prediccion.PrediccionSinConex;

public class CatalogoPrediccion {
    private SparseArray<PrediccionSinConex> predicciones;
    private static  CatalogoPrediccion instancia=null;
    public CatalogoPrediccion(Context context){
        predicciones=new SparseArray<>();
    }
    public static CatalogoPrediccion getInstancia(Context context){
        if(instancia==null) {
            instancia = new CatalogoPrediccion(context);
        }
        return instancia;
    }

    public void addPrediccion(PrediccionSinConex pred){
        // SparseArray.append keeps the keys sorted. If a forecast already exists for this locality
        // id, the new one replaces it rather than adding a second entry.
        predicciones.append(pred.getIdLocalidad(),pred);
    }
    public void borrar(int id){

    }

    public SparseArray<PrediccionSinConex> getPredicciones() {
        return predicciones;
    }

    public void setPredicciones(SparseArray<PrediccionSinConex> predicciones) {
        this.predicciones = predicciones;
    }
}
