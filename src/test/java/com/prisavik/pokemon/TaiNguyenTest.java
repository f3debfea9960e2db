/*
 * Uses the plain Robolectric runner and starts no game; it only checks that the package name, a
 * string, a drawable and a font asset resolve through the application context.
 */
package com.prisavik.pokemon;

import static org.junit.Assert.*;

import android.app.Application;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Manifest, tài nguyên và assets của ứng dụng đến được qua context của nó. */
@RunWith(RobolectricTestRunner.class)
public class TaiNguyenTest {
    @Test public void docTaiNguyenQuaContext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.prisavik.pokemon", app.getPackageName());
        assertEquals("HTBB", app.getString(R.string.app_name));
        assertNotNull(app.getDrawable(R.drawable.man_cho));
        // The try-with-resources block closes the stream; read() returns -1 on an empty stream, so
        // the check needs at least one byte.
        try (InputStream in = app.getAssets().open("fonts/BeVietnamPro-Bold.ttf")) { assertTrue(in.read() >= 0); }
    }
}
