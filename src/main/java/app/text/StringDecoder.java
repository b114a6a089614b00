/*
 * Turns an encoded string into text using a byte table and a configuration read from NativeStore,
 * whose native library loads when the class initializes. decode goes through a lazily built
 * singleton whose constructor parses the configuration into static fields and a character-to-digit
 * map. Each result is then unescaped, interned and cached per input.
 */
package app.text;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.lib.text.escape.StringUnescaper;
import app.bridge.NativeStore;
import app.bridge.NativeLoader;

public class StringDecoder {
	
	private static final String TAG = StringDecoder.class.getName();
	
	private Map<String, byte[]> bytesCache = Helpers.MapHelpers.newConcurrentMap();
	private Map<String, String> stringCache  = Helpers.MapHelpers.newConcurrentMap();
	
	private static int entrySize;
	private static int totalLength;
	private static int headerSize;
	private static int base;
	private static Map<Character, Integer> charIndex = null;

	static {
		NativeLoader.load ();
	}
	
	private static class SingletonHolder {
        private static final StringDecoder instance = new StringDecoder();
	
        public static StringDecoder getInstance() {
            return instance;
        }
    }

	private StringDecoder(){
		charIndex = Helpers.MapHelpers.newConcurrentMap();
		loadConfig();
	}
	
	/**
	 * Slices the input at fixed offsets. The part from entrySize/2-2 up to offset, read in base,
	 * says where the tail starts. The tail gives record index k. The int at byte k*entrySize, plus
	 * the int at byte 0 and totalLength-3, locates a length int whose value minus one counts the
	 * UTF-8 bytes read four bytes later.
	 */
	private String decodeEntry(String encodedValue) {
		int complete = totalLength;
		int offset = complete - entrySize - 2;
		String offsets = Helpers.StringHelpers.substring(encodedValue, entrySize / 2 - 2, offset);
		int loadNext = (int) hashKey(offsets) + offset;
		String countValue = Helpers.StringHelpers.substringFrom(encodedValue, loadNext);
		int keyValue = (int) hashKey(countValue);
        byte[] data = loadData(Helpers.StringHelpers.substring(encodedValue, offset, loadNext));
		int entry = readVendor(encodedValue, 0, data);
        int valueInt = readVendor(encodedValue, (keyValue - 1) * entrySize + entrySize, data);
        return new String(data, (entry + (complete - 3) + valueInt) + 4, readVendor(encodedValue, entry + (complete - 3) + valueInt, data) - 1, StandardCharsets.UTF_8);
	}

	/**
	 * Each cache miss calls NativeStore whatever the key slice holds.
	 */
	private byte[] loadData(String encodedValue){
		byte[] data;
		if (!Helpers.MapHelpers.containsKey(bytesCache, encodedValue)) {
			data = NativeStore.xoBBD5 ();
			Helpers.MapHelpers.put (bytesCache, encodedValue, data);
		} else {
			data = Helpers.MapHelpers.get (bytesCache, encodedValue);
		}
		return data;
	}
	
	public static String decode(String encodedValue){
		return SingletonHolder.getInstance().unescapeCached(encodedValue);
	}

	// Reads a little-endian 32-bit int from bytes at offset.
	private int readVendor(String vendorId, int offset, byte[] bytes) {
		if (bytes == null) {
			return offset;
		}
		int length = bytes.length;
		return bytes[offset + 3] << 24 | (bytes[offset + 2] & 0xff) << 16 | (bytes[offset + 1] & 0xff) << 8 | bytes[offset] & 0xff;
	}

	private String unescapeCached(String encodedValue) {
		String value;
		if (Helpers.MapHelpers.containsKey (stringCache, encodedValue)) {
			value = Helpers.MapHelpers.get (stringCache, encodedValue);
		} else {
			value = StringUnescaper.unescapeJava (decodeEntry (encodedValue)).intern ();
			Helpers.MapHelpers.put (stringCache, encodedValue, value);
		}
		return value;
	}

	private void loadConfig() {
		// Expects five comma-separated fields, the last an alphabet of at least base characters
		// whose positions become digit values.
		String[] config = Helpers.StringHelpers.split(NativeStore.cFn1l9(), ",");
		entrySize = Integer.parseInt(config[Integer.parseInt ("0")]);
		totalLength = Integer.parseInt(config[Integer.parseInt ("1")]);
		headerSize = Integer.parseInt(config[Integer.parseInt ("2")]);
		base = Integer.parseInt(config[Integer.parseInt ("3")]);
		String alphabet = config[Integer.parseInt ("4")];
		for(int i = 0; i < base; i++){
			Helpers.MapHelpers.put(charIndex, alphabet.charAt(i), i);
		}
	}
	
	/**
	 * Reads key as a base number, most significant digit first: in base 2 with alphabet "ab", "ba"
	 * gives 1*2+0 = 2.
	 */
	private long hashKey(String key) {
		long hash = 0L;
		int bt = base;
		for (int i = 0; i < key.toCharArray().length; i++) {
			char c = key.charAt(i);
			hash *= bt;
			hash += Helpers.MapHelpers.get(charIndex, c).intValue();
		}
		return hash;
	}
	
}
