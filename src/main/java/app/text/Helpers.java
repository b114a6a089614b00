/*
 * Groups one-line static wrappers that pass each call straight to the matching String or Map
 * method. They therefore keep those methods' results and exceptions: substring throws on bad
 * indices, and get returns null for a missing key.
 */
package app.text;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Helpers {

	public class StringHelpers {

		public static String substring(String val, int begin, int end) {
			return val.substring (begin, end);
		}

		public static String[] split(String val, String pattern) {
			return val.split (pattern);
		}

		public static int length(String val) {
			return val.length ();
		}

		public static char charAt(String val, int index) {
			return val.charAt (index);
		}

		public static String substringFrom(String val, int begin) {
			return val.substring (begin);
		}

		public static char[] toCharArray(String val) {
			return val.toCharArray ();
		}
	}

	public class MapHelpers {

		public static <K, V> boolean containsKey(Map<K, V> map, K key) {
			return map.containsKey (key);
		}

		public static <K, V> int size(Map<K, V> map) {
			return map.size ();
		}

		public static <K, V> V get(Map<K, V> map, K key) {
			return map.get (key);
		}

		public static <K, V> V put(Map<K, V> map, K key, V value) {
			return map.put (key, value);
		}

		/**
		 * Returns a raw Map, so callers can assign it to any typed Map. ConcurrentHashMap rejects
		 * null keys and values.
		 */
		public static <K, V> Map newConcurrentMap() {
			return new ConcurrentHashMap<> ();
		}
	}
}
