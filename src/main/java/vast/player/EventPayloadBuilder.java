/*
 * Adds app, library, connection and device fields to the base Event payload, and the event's
 * numeric type chooses which fields. The superclass fills its fields first. Types 102, 104 and 108
 * then get the full set with trigger, and 103 gets that set plus error_message. Types 105, 107,
 * 109 and 110 get the set without trigger, and 106 gets that set plus configId. Any other type
 * gets only the superclass payload.
 */
package vast.player;

import android.os.Build;

import org.json.JSONObject;
import org.fenveto.events.Event;

/**
 * Event that adds application and device details to the payload,
 * depending on the event type.
 *
 */
final class EventPayloadBuilder extends Event {

    @Override
    protected final void addPayload(JSONObject payload, EventInfo eventInfo) {
        // Runs first so the type-specific keys are added afterwards; JSONObject.put overwrites, so
        // a key reused below would replace the superclass value.
        super.addPayload(payload, eventInfo);
        // Example: type 103 adds eleven keys including error_message, while type 106 adds ten
        // keys, with configId and without trigger.
        switch (eventInfo.type) {
            case 102:
            case 104:
            case 108:
                // If a put throws, keys already added stay in the payload and the remaining ones
                // are skipped, because the exception is caught and ignored.
                try {
                    payload.put("appversion", eventInfo.appVersion);
                    payload.put("libversion", eventInfo.libVersion);
                    payload.put("appname", eventInfo.appName);
                    payload.put("connection", eventInfo.connection);
                    payload.put("model", Build.MODEL);
                    payload.put("make", Build.MANUFACTURER);
                    payload.put("screen", eventInfo.screen);
                    payload.put("source", eventInfo.source);
                    payload.put("medium", eventInfo.medium);
                    payload.put("trigger", eventInfo.trigger);
                } catch (Exception ex) {
                }
                break;
            case 103:
                try {
                    payload.put("appversion", eventInfo.appVersion);
                    payload.put("libversion", eventInfo.libVersion);
                    payload.put("appname", eventInfo.appName);
                    payload.put("connection", eventInfo.connection);
                    payload.put("model", Build.MODEL);
                    payload.put("make", Build.MANUFACTURER);
                    // error_message is the only key that sets type 103 apart from the 102, 104 and
                    // 108 set.
                    payload.put("error_message", eventInfo.errorMessage);
                    payload.put("screen", eventInfo.screen);
                    payload.put("source", eventInfo.source);
                    payload.put("medium", eventInfo.medium);
                    payload.put("trigger", eventInfo.trigger);
                } catch (Exception ex) {
                }
                break;
            case 105:
            case 107:
            case 109:
            case 110:
                // These four types send nine keys and leave out trigger.
                try {
                    payload.put("appversion", eventInfo.appVersion);
                    payload.put("libversion", eventInfo.libVersion);
                    payload.put("appname", eventInfo.appName);
                    payload.put("connection", eventInfo.connection);
                    payload.put("model", Build.MODEL);
                    payload.put("make", Build.MANUFACTURER);
                    payload.put("screen", eventInfo.screen);
                    payload.put("source", eventInfo.source);
                    payload.put("medium", eventInfo.medium);
                } catch (Exception ex) {
                }
                break;
            case 106:
                try {
                    payload.put("appversion", eventInfo.appVersion);
                    payload.put("libversion", eventInfo.libVersion);
                    payload.put("appname", eventInfo.appName);
                    // configId is sent only for type 106.
                    payload.put("configId", eventInfo.configId);
                    payload.put("connection", eventInfo.connection);
                    payload.put("model", Build.MODEL);
                    payload.put("make", Build.MANUFACTURER);
                    payload.put("screen", eventInfo.screen);
                    payload.put("source", eventInfo.source);
                    payload.put("medium", eventInfo.medium);
                } catch (Exception ex) {
                }
                break;
        }
    }
}
