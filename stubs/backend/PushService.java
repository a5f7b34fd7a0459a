// Stand-in for the push service of the VIENNA.AT API (E17), which is not to be had. It keeps the devices the app
// registers (push token, with the reader's login if one is logged in) and each device's subscribed categories
// (service name, with the filter the app sends). get answers {_status} and, once the device has categories, their
// states in notificationStates; add subscribes a device to one category (the app may send it before its register
// call has come), disable unsubscribes it.
package backend;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PushService {

    public static final class Device {
        public String userName;
        /** the subscribed categories: service name → filter */
        public final Map<String, String> categories = new LinkedHashMap<>();
    }

    /** the registered devices, by push token */
    public static final Map<String, Device> devices = new ConcurrentHashMap<>();

    static void register() {
        Backend.route("/push/register", PushService::registerDevice);
        Backend.route("/push/get", request -> {
            Device device = devices.get(String.valueOf(request.param("pushToken")));
            JSONObject answer = new JSONObject().put("_status", device != null);
            if (device != null && !device.categories.isEmpty()) {
                JSONObject states = new JSONObject();
                for (String category : device.categories.keySet()) {
                    states.put(category, true);
                }
                answer.put("notificationStates", states);
            }
            return Backend.Reply.json(answer);
        });
        Backend.route("/push/add", request -> change(request, true));
        Backend.route("/push/disable", request -> change(request, false));
    }

    private static Backend.Reply registerDevice(Backend.Request request) throws Exception {
        String token = request.param("pushToken");
        if (token == null || token.isEmpty()) {
            return Backend.Reply.json(new JSONObject().put("_status", false));
        }
        Device device = devices.computeIfAbsent(token, key -> new Device());
        if (request.param("userName") != null) {
            device.userName = request.param("userName");
        }
        return Backend.Reply.json(new JSONObject().put("_status", true));
    }

    private static synchronized Backend.Reply change(Backend.Request request, boolean subscribe) throws Exception {
        String token = request.param("pushToken");
        String service = request.param("serviceName");
        if (token == null || service == null || (!subscribe && !devices.containsKey(token))) {
            return Backend.Reply.json(new JSONObject().put("_status", false));
        }
        if (subscribe) {
            devices.computeIfAbsent(token, key -> new Device()).categories.put(service, request.param("args[filter]"));
        } else {
            devices.get(token).categories.remove(service);
        }
        return Backend.Reply.json(new JSONObject().put("_status", true));
    }
}
