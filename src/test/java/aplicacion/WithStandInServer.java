package aplicacion;

import org.junit.After;

/** A new process whose database is closed at the end, so that no later test reads its saved locations. */
abstract class WithStandInServer extends StandInAppTest {

    @After
    public void closeDatabase() {
        config.WeatherDatabase.getDatabase(org.robolectric.RuntimeEnvironment.getApplication()).close();
    }
}
