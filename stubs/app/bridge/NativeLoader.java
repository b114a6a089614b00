// Stand-in for the protection layer's native loader: there is no native library to load here.
package app.bridge;

public class NativeLoader {
    public static void load() {
    }
}
