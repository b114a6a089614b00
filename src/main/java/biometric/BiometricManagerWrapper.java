package biometric;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;

/**
 * Asks the platform's BiometricManager whether the given authenticators can be used; the result is
 * one of its codes (0 = BIOMETRIC_SUCCESS), and BIOMETRIC_ERROR_NO_HARDWARE for APIs and devices
 * without the manager.
 */
class BiometricManagerWrapper {

    int canAuthenticate(int authenticators, Context context) {
        // BiometricManager exists only from API 29 (Q); older devices report no hardware.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
        }
        BiometricManager manager = context.getSystemService(BiometricManager.class);
        if (manager == null) {
            return BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
        }
        // canAuthenticate(int) exists only from API 30 (R); on Q the no-argument form ignores
        // authenticators.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return manager.canAuthenticate(authenticators);
        }
        return manager.canAuthenticate();
    }
}
