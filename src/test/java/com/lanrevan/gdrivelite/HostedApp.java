package com.lanrevan.gdrivelite;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Base of the tests that run the app: each test gets its own host and Drive stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public abstract class HostedApp {
    protected AppHost host;

    @Before
    public void setUpHost() throws Exception {
        host = new AppHost(null);
    }

    @After
    public void tearDownHost() {
        host.stop();
    }
}
