package aplicacion;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import config.AppSettings;

/** A new process of a user who answered the consent. */
public abstract class StandInTest extends StandInAppTest {

    @Before
    public void consentAnswered() {
        AppSettings.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(0);
    }
}
