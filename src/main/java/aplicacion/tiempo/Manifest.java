/*
 * Holds one permission-name string, C2D_MESSAGE, in a nested permission class.
 */
package aplicacion.tiempo;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE = "com.example.gcm.permission.C2D_MESSAGE";
    }
}
