package ch.dordario.apgconnect.networking;

import android.content.Context;

import ch.dordario.apgconnect.APGSDKManager;

/**
 * This acts as the base request format of APGConnect, holding the app, device and locale information, the session id
 * and an optional payload.
 *
 */
class RequestBase implements ProguardVisible {

    /**
     * With null serialization on, unset fields are sent as JSON null.
     */
    private DeviceInfo device;
    private AppInfo app;
    private LocaleInfo locale;
    private String session_id;
    private Object payload;

    /*
     * Empty Constructor
     */
    RequestBase() {
    }

    /*
     * Constructor for Default Fields/Methods
     */
    RequestBase(Context mContext) {
        // Captured once. NetworkService reuses this object, so it keeps this session id for that
        // service instance.
        session_id = APGSDKManager.getSessionID();
        device = new DeviceInfo(mContext);
        app = new AppInfo(mContext);
        locale = new LocaleInfo(mContext);
    }


    /*
     * Constructor with Payload
     */
    public RequestBase(Object payload) {
        // Leaves device, app, locale and session id null until fillUp is called.
        this();
        this.payload = payload;
    }

    /**
     * Shallow copy that shares the base's objects and leaves payload untouched.
     */
    void fillUp(RequestBase base) {
        device = base.device;
        app = base.app;
        locale = base.locale;
        session_id = base.session_id;
    }
}
