// Stand-in for the protection layer's native library: serves a config and a byte table that hold
// no strings (every StringDecoder.decode gives ""), and records overlay reports.
package app.bridge;

import android.util.Log;

public class NativeStore {
    private static final int ENTRY_SIZE = 10;
    private static final int ENTRIES = 62;
    /** Where the one empty record stands: every entry points at it. */
    private static final int RECORD = ENTRY_SIZE * ENTRIES;

    /** How many overlay reports the native side got. */
    public static volatile int overlayReports;

    public static String cFn1l9() {
        // entry size, total length, header size, base, alphabet
        return ENTRY_SIZE + ",15,0," + ENTRIES
                + ",0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    }

    public static byte[] xoBBD5() {
        byte[] table = new byte[RECORD + 4];
        // entry + (total length - 3) + value lands on RECORD, a record of length 1 (no bytes)
        int value = (RECORD - 12) / 2;
        for (int i = 0; i < ENTRIES; i++) {
            putInt(table, i * ENTRY_SIZE, value);
        }
        putInt(table, RECORD, 1);
        return table;
    }

    public static void onOverlayDetected() {
        overlayReports++;
        Log.i("NativeStore", "overlay detected");
    }

    private static void putInt(byte[] table, int offset, int value) {
        table[offset] = (byte) value;
        table[offset + 1] = (byte) (value >> 8);
        table[offset + 2] = (byte) (value >> 16);
        table[offset + 3] = (byte) (value >> 24);
    }
}
