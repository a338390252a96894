package aplicacion;

import org.junit.Before;

import standin.NewsStandIn;

/** A new process, and nothing recorded yet by the stand-in's feedback endpoints. */
abstract class WithStandIn extends StandInAppTest {

    @Before
    public void nothingReceived() {
        NewsStandIn.clearReceived();
    }
}
