/*
 * Defines how SDK events are reported and the EventData map they carry. EventData always stores
 * the event name under "en" and adds further fields from alternating key/value arguments or from
 * put. EventContext supplies the one-letter "c" value that names where an event came from, such as
 * "A" for auctions.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public interface EventsSender {

    void reportEvent(String en, String pn, String ex);

    void sendEvent(EventData eventData);

    class EventData {

        HashMap<String, Object> data = new HashMap<>();

        /**
         * Example: new EventData("AR", "c", "A", "ac", "MOCK") stores en=AR, c=A and ac=MOCK.
         * Because putAll runs after put, a pair whose key is "en" would replace the event name.
         */
        public EventData(String en, Object... keyValuePairs) {
            put("en", en);

            data.putAll(toParameterMap(keyValuePairs));
        }

        private static Map<String, Object> toParameterMap(Object[] keyValuePairs) {
            if (keyValuePairs == null) {
                return new HashMap<>();
            }

            final int length = keyValuePairs.length;
            // Arguments must come as key/value pairs; each key is cast to String, so a key of
            // another type throws ClassCastException.
            Logger.check(length % 2 == 0, "keyValuePairs must be even: " + Arrays.toString(keyValuePairs));

            final Map<String, Object> map = new HashMap<>(length / 2);

            for (int i = 0; i < length; i += 2) {
                // put returns the previous value, so a non-null result means the same key appeared
                // twice in the arguments.
                Logger.check(map.put((String) keyValuePairs[i], keyValuePairs[i + 1]) == null, "duplicate map values");
            }

            return map;
        }

        public EventData(String en) {
            put("en", en);
        }

        void put(String key, Object value) {
            data.put(key, value);
        }

        boolean contains(String key) {
            return data.containsKey(key);
        }

        @Override
        public String toString() {
            // Any exception while building the text is caught and a fixed message returned, so
            // logging an event does not throw.
            try {
                String result = "";
                String en = (String) data.get("en");
                Logger.check(en != null);

                if (en == null) {
                    return result;
                }

                // "E" events show the exception fields exk and exmsg; all other events show c, pn
                // and ip. Both forms add the full map at the end.
                if (en.equals("E")) {
                    result += "en=" + en;
                    result += ",exk=" + data.get("exk");
                    result += ",exmsg=" + data.get("exmsg");
                    result += " dictionary=" + data;
                } else {
                    result += "en=" + en;
                    result += ",c=" + data.get("c");
                    result += ",pn=" + data.get("pn");
                    result += ",ip=" + data.get("ip");
                    result += " dictionary=" + data;
                }

                return result;
            } catch (Throwable ignored) {
            }

            return "error parsing event";
        }
    }

    enum EventContext implements Proguard.Keep {

        PLACEMENT("P"),
        SHARED_AD_UNIT("S"),
        AD_NETWORK("N"),
        AUCTION("A");

        private final String shortId;

        EventContext(String shortId) {
            this.shortId = shortId;
        }

        public String getShortId() {
            return shortId;
        }
    }

}
