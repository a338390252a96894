package aplicacion;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Robolectric keeps one class loader for the tests it runs, so the app's singletons would outlive
 * the Application of one test into the next. A real start begins in a new process: this drops
 * every singleton the app's own classes hold (a static field of the class's own type, or the open
 * database that config.WeatherDatabase keeps for the process) and sets their static flags back to false.
 */
final class FreshProcess {
    private static final List<String> APP_PACKAGES = List.of("ads", "alertas", "analytics", "aplicacion", "app", "config",
            "deepLink", "feedback", "forecast", "localidad", "locationlookup", "mapas", "notificaciones", "requests",
            "searchEngine", "temas", "utiles", "welraRen", "widgets");

    private FreshProcess() {
    }

    static void reset() throws Exception {
        Path root = Paths.get("target", "classes");
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(p -> root.relativize(p).toString())
                    .filter(n -> n.endsWith(".class") && APP_PACKAGES.contains(n.split("[/\\\\]")[0]))
                    .collect(Collectors.toList());
        }
        ClassLoader loader = FreshProcess.class.getClassLoader();
        for (String n : names) {
            Class<?> type;
            try {
                type = Class.forName(n.replace(File.separatorChar, '.').replaceAll("\\.class$", ""), false, loader);
            } catch (Throwable e) {
                continue;
            }
            for (Field f : type.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m)
                        && (f.getType() == type || f.getType() == android.database.sqlite.SQLiteDatabase.class)) {
                    f.setAccessible(true);
                    if (f.get(null) instanceof android.database.sqlite.SQLiteDatabase) {
                        ((android.database.sqlite.SQLiteDatabase) f.get(null)).close();
                    }
                    f.set(null, null);
                } else if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == boolean.class) {
                    f.setAccessible(true);
                    f.setBoolean(null, false);
                }
            }
        }
    }
}
