/*
 * A Robolectric shadow of Resources that makes the test run down the password login path. It
 * answers false for R.bool.sso_login and hands every other boolean to the real Resources. Tests
 * opt in with @Config(shadows = PasswordLogin.class).
 */
package sg.com.velnelio.mystorage.android.cloud.main;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import sg.com.velnelio.mystorage.android.R;

/** Test shadow: the build's R.bool.sso_login switched off, so that the start opens the password login. */
@Implements(Resources.class)
public class PasswordLogin extends ShadowResources {
    @RealObject
    Resources real;

    @Implementation
    protected boolean getBoolean(int id) {
        // Because of the short-circuit, sso_login yields false without being read. Other ids go
        // through the @Direct reflector call, which runs the real getBoolean rather than this
        // shadow again.
        return id != R.bool.sso_login && reflector(ResourcesDirect.class, real).getBoolean(id);
    }

    @ForType(Resources.class)
    interface ResourcesDirect {
        @Direct
        boolean getBoolean(int id);
    }
}
