/*
 * Persists the pending notification alarms as "id,uuid" strings in a single SharedPreferences
 * string set, so they can be cancelled later and survive app restarts. Each method reads the set
 * into a fresh copy, changes the copy, and writes it back synchronously with commit. A separate
 * legacy key holding bare ids is read during migration and then deleted.
 */
package com.pelvotix.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationTracker {
    private SharedPreferences sharedPreferences;

    public NotificationTracker(Context context) {
        sharedPreferences = context.getSharedPreferences("PelvotixNotificationsPrefsKey", Context.MODE_PRIVATE);
        Logger.log(LogLevel.Debug, "NotificationTracker: Created NotificationTracker, context " + context.toString());
    }

    private Set<String> getIds() {
        Set<String> ids = sharedPreferences.getStringSet("NotificationIdsKey_V2", new HashSet<>());
        // The copy is needed because the set returned by getStringSet must not be modified in
        // place.
        return new HashSet<String>(ids);
    }

    public void add(int id, String uuid) {
        Set<String> ids = getIds();
        // For example, id 5 with uuid 1a2b is stored as "5,1a2b"; the hex uuids from schedule and
        // the marker MIGRATED contain no comma, so a single split recovers both parts.
        String idString = Integer.toString(id) + "," + uuid;

        // Adding a pair that is already stored does nothing and writes nothing.
        if (ids.contains(idString)) {
            return;
        }

        ids.add(idString);
        save(ids);

        Logger.log(LogLevel.Debug, "NotificationTracker: Adding id: " + idString);
    }

    public void remove(int id, String uuid) {
        Set<String> ids = getIds();
        String idString = Integer.toString(id) + "," + uuid;

        // A missing pair only logs a warning; it does not throw.
        if (ids.contains(idString) == false) {
            Logger.log(LogLevel.Warning, "NotificationTracker: Trying to remove a notification that is not there: " + idString);
            return;
        } else {
            Logger.log(LogLevel.Debug, "NotificationTracker: Removing id: " + idString);
        }

        ids.remove(idString);
        save(ids);
    }

    public void remove(int id) {
        Set<String> ids = getIds();
        String idString = Integer.toString(id);

        Iterator<String> iterator = ids.iterator();
        while (iterator.hasNext()) {
            String temp = iterator.next();
            String[] components = temp.split(",");
            String tempIdString = components[0];
            // The whole id part is compared, so removing 5 keeps entries such as "51,x" and
            // "15,x".
            if (tempIdString.equals(idString)) {
                Logger.log(LogLevel.Debug, "NotificationTracker: Removing id: " + temp);
                iterator.remove();
            }
        }
        save(ids);
    }

    public void removeAll() {
        Set<String> ids = getIds();
        ids.clear();
        save(ids);
    }

    public Map<String, ArrayList<String>> getAll() {
        Set<String> ids = getIds();

        // Create a map with the id as Key and Value a list of uuid
        Map<String, ArrayList<String>> result = new HashMap<>();

        for (String idString : ids) {
            // For example, {"5,1a2b", "5,MIGRATED", "7,ff"} becomes {5: [1a2b, MIGRATED], 7:
            // [ff]}; the set has no fixed order, so the order of uuids within a list is not fixed
            // either.
            String[] components = idString.split(",");
            if (components.length < 2) {
                continue; // should be long enough
            }

            String id = components[0];
            if (result.containsKey(id) == false) {
                result.put(id, new ArrayList<String>());
            }

            ArrayList<String> uuidList = result.get(id);
            String uuid = components[1];
            uuidList.add(uuid);
        }

        return result;
    }

    public List<String> GetStoredUuids(int id) {
        Set<String> ids = getIds();
        String idString = Integer.toString(id);

        // Collect the uuids stored for this id
        List<String> uuids = new ArrayList<>();
        for (String s : ids) {
            String[] components = s.split(",");
            String tempId = components[0];

            if (tempId.equals(idString) == false) {
                continue; // Are we looking for the same id?
            }

            if (components.length < 2) {
                continue; // should be long enough
            }

            String uuid = components[1];
            uuids.add(uuid);
        }

        return uuids;
    }

    // Methods to handle migration
    public Set<String> getAllLegacyIds() {
        // Returns null when the legacy key is absent, which the controller treats as nothing to
        // migrate.
        return sharedPreferences.getStringSet("NotificationIdsKey", null);
    }

    public void removeAllLegacyIds() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("NotificationIdsKey");
        editor.commit();
    }

    private void save(Set<String> ids) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet("NotificationIdsKey_V2", ids);
        editor.commit();
    }
}
