/*
 * Reports whether the device can authenticate, and which class of biometric hardware it has, as
 * decoded status strings. Both methods read the shared Context from ContextHolder and return a
 * fixed string when it is null. They then query a fresh BiometricManagerWrapper with
 * Authenticators bitmasks and map each outcome to its own decoded constant.
 */
package biometric;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricManager.Authenticators;
import android.os.Build;

import app.text.StringDecoder;
import app.core.bridge.ContextHolder;

/**
 * Reports biometric availability as encoded status strings.
 */
public class BiometricSupport {
    public static String checkBiometricStatus() {
        final Context context = ContextHolder.get();
        if (context == null)
            return StringDecoder.decode("xtVp");
        BiometricManagerWrapper biometricManager = new BiometricManagerWrapper();
        // The mask ORs weak biometric with device credential, so this asks about either kind of
        // authenticator, not biometrics alone.
        int canAuthenticateResult = biometricManager.canAuthenticate(Authenticators.BIOMETRIC_WEAK | Authenticators.DEVICE_CREDENTIAL, context);
        if (canAuthenticateResult == BiometricManager.BIOMETRIC_SUCCESS)
            return StringDecoder.decode("xtVB");
        return StringDecoder.decode("xtVN");
    }

    public static String checkBiometricHardware() {
        final Context context = ContextHolder.get();
        // The same string is returned for a missing Context and for a missing PackageManager.
        final String defaultResult = StringDecoder.decode("xtVC");
        if (context == null)
            return defaultResult;
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager == null)
            return defaultResult;
        BiometricManagerWrapper biometricManager = new BiometricManagerWrapper();
        // The strong-class check runs only on API 30 and later, and returns at once on success;
        // otherwise control falls through to the weak-class check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (biometricManager.canAuthenticate(Authenticators.BIOMETRIC_STRONG, context) == BiometricManager.BIOMETRIC_SUCCESS)
                return StringDecoder.decode("xtVx");
        }
        int canAuthenticateResult = biometricManager.canAuthenticate(Authenticators.BIOMETRIC_WEAK, context);
        boolean hasPrimaryFeature = packageManager.hasSystemFeature(StringDecoder.decode("xtVo"));
        boolean hasSecondaryFeature = packageManager.hasSystemFeature(StringDecoder.decode("xtVc"));
        // A weak check that does not succeed yields the first string below, and success yields the
        // second.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && canAuthenticateResult != BiometricManager.BIOMETRIC_SUCCESS && (hasSecondaryFeature || hasPrimaryFeature)) || canAuthenticateResult != BiometricManager.BIOMETRIC_SUCCESS)
            return StringDecoder.decode("xtVY");
        return StringDecoder.decode("xtVR");
    }
}
