/*
 * Robolectric tests for the biometric helpers. BiometricSupport's two checks take their context
 * from ContextHolder and must each look up the biometric system service. BiometricManagerWrapper
 * must return whatever the framework manager answers. The holder is static, so it is reset after
 * each test.
 */
package biometric;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.biometrics.BiometricManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import java.util.ArrayList;
import java.util.List;

import app.core.bridge.ContextHolder;

@RunWith(RobolectricTestRunner.class)
public class BiometricSupportTest {

    @After
    public void clearContext() {
        // ContextHolder is static, so the recording wrapper would otherwise stay in place for
        // later tests.
        ContextHolder.set(null);
    }

    @Test
    public void checksAskTheFrameworksBiometricManager() {
        List<String> services = new ArrayList<>();
        // A wrapper that records every system-service name asked for while still returning the
        // real service.
        ContextHolder.set(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                services.add(name);
                return super.getSystemService(name);
            }
        });

        // the statuses are hidden strings: empty here
        assertEquals("", BiometricSupport.checkBiometricStatus());
        assertEquals("", BiometricSupport.checkBiometricHardware());
        // Two lookups, one per check, both for the biometric service; a cached manager or another
        // service name would change this list.
        assertEquals(List.of(Context.BIOMETRIC_SERVICE, Context.BIOMETRIC_SERVICE), services);
    }

    @Test
    public void wrapperGivesTheManagersAnswer() {
        Context context = RuntimeEnvironment.getApplication();
        // Shadow.extract gives the Robolectric shadow behind the manager, and the test sets its
        // canAuthenticate answer.
        ShadowBiometricManager manager = Shadow.extract(context.getSystemService(BiometricManager.class));
        manager.setCanAuthenticate(true);
        // Asks for weak biometrics or a device credential; with canAuthenticate set to true the
        // shadow reports success.
        assertEquals(BiometricManager.BIOMETRIC_SUCCESS, new BiometricManagerWrapper().canAuthenticate(
                BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL, context));
        manager.setCanAuthenticate(false);
        // With false the shadow reports no hardware, here for strong biometrics.
        assertEquals(BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE,
                new BiometricManagerWrapper().canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG, context));
    }
}
