package com.velrolia.android.sdk;

import java.nio.charset.Charset;

/**
 * The SDK's built-in assets, each behind a static getter named after its file that returns the
 * content Base64-encoded: FileUtil.getBase64Asset("mraid.js") calls getMraidjs(), and
 * getBase64Asset(adType + "html") the template of an ad type. LocalHTTPD serves them to the ad's WebView.
 */
public class Assets {

    /** mraid.js: the MRAID 2.0 bridge between the creative and the host (window.androidBridge, the JavaScriptBridge) */
    public static String getMraidjs() {
        return encode(MRAID_JS);
    }

    /** put before each script the AditionView injects: leaves it when mraid.js is not loaded */
    public static String getMraidCheckjs() {
        return encode(MRAID_CHECK_JS);
    }

    /** the page whose title tells the AditionView that the local server is reachable */
    public static String getProxyCheckhtml() {
        return encode(PROXY_CHECK_HTML);
    }

    /** the page when there is no ad */
    public static String getNobannerhtml() {
        return encode(NOBANNER_HTML);
    }

    /** the template of ad type "mraid": an MRAID creative whose body is the ad's !Body-HTML! file or options.body */
    public static String getMraidhtml() {
        return encode(MRAID_HTML);
    }

    /** close button, 50 x 50 */
    public static String getAdclose50png() {
        return ADCLOSE_50_PNG;
    }

    /** close button, 150 x 150, for high densities */
    public static String getAdclose150png() {
        return ADCLOSE_150_PNG;
    }

    private static String encode(String text) {
        return android.util.Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), android.util.Base64.NO_WRAP);
    }

    private static final String MRAID_JS =
            "(function () {\n" +
            "    if (window.mraid) {\n" +
            "        return;\n" +
            "    }\n" +
            "    var bridge = window.androidBridge;\n" +
            "    var listeners = {};\n" +
            "    /* events the host reports only while the creative listens to them (AditionView.switchService) */\n" +
            "    var services = ['tiltChange', 'shake', 'headingChange', 'locationChange', 'rotationChange', 'networkChange'];\n" +
            "    var properties = {\n" +
            "        state: 'loading',\n" +
            "        placementType: 'inline',\n" +
            "        viewable: false,\n" +
            "        supports: [],\n" +
            "        currentPosition: { x: 0, y: 0, width: 0, height: 0 },\n" +
            "        defaultPosition: { x: 0, y: 0, width: 0, height: 0 },\n" +
            "        maxSize: { width: 0, height: 0 },\n" +
            "        screenSize: { width: 0, height: 0 }\n" +
            "    };\n" +
            "    var expandProperties = { width: -1, height: -1, useCustomClose: false, isModal: true };\n" +
            "    var resizeProperties = null;\n" +
            "    var orientationProperties = { allowOrientationChange: true, forceOrientation: 'none' };\n" +
            "    /* the events a change of a property fires, with their arguments */\n" +
            "    var changeEvents = {\n" +
            "        state: function (v) { return ['stateChange', [v]]; },\n" +
            "        viewable: function (v) { return ['viewableChange', [v]]; },\n" +
            "        currentPosition: function (v) { return ['sizeChange', [v.width, v.height]]; },\n" +
            "        network: function (v) { return ['networkChange', [v]]; },\n" +
            "        heading: function (v) { return ['headingChange', [v]]; },\n" +
            "        location: function (v) { return ['locationChange', [v.lat, v.lon, v.acc]]; },\n" +
            "        orientation: function (v) { return ['orientationChange', [v]]; }\n" +
            "    };\n" +
            "\n" +
            "    function fire(event, args) {\n" +
            "        var list = (listeners[event] || []).slice();\n" +
            "        for (var i = 0; i < list.length; i++) {\n" +
            "            try {\n" +
            "                list[i].apply(window, args);\n" +
            "            } catch (e) {\n" +
            "                console.log('mraid: listener of ' + event + ' failed: ' + e);\n" +
            "            }\n" +
            "        }\n" +
            "    }\n" +
            "\n" +
            "    /* tells the host app (AditionView.addJSObserver) what the creative did */\n" +
            "    function hostEvent(name, payload) {\n" +
            "        bridge.fireEvent(name, JSON.stringify(payload));\n" +
            "    }\n" +
            "\n" +
            "    function copy(from, to) {\n" +
            "        for (var key in from) {\n" +
            "            to[key] = from[key];\n" +
            "        }\n" +
            "        return to;\n" +
            "    }\n" +
            "\n" +
            "    /* called by the host (AditionView.inject...) */\n" +
            "    var core = {\n" +
            "        fireChangeEvent: function (changes) {\n" +
            "            for (var key in changes) {\n" +
            "                var changed = JSON.stringify(properties[key]) !== JSON.stringify(changes[key]);\n" +
            "                properties[key] = changes[key];\n" +
            "                if (changed && changeEvents[key]) {\n" +
            "                    var event = changeEvents[key](changes[key]);\n" +
            "                    fire(event[0], event[1]);\n" +
            "                }\n" +
            "            }\n" +
            "        },\n" +
            "        fireShakeEvent: function () {\n" +
            "            fire('shake', []);\n" +
            "        },\n" +
            "        fireErrorEvent: function (message, action) {\n" +
            "            fire('error', [message, action]);\n" +
            "        },\n" +
            "        completedHostCommand: function () {\n" +
            "            /* the host has carried out the last command; nothing on this side waits for it */\n" +
            "        }\n" +
            "    };\n" +
            "\n" +
            "    window.mraid = {\n" +
            "        getVersion: function () {\n" +
            "            return '2.0';\n" +
            "        },\n" +
            "        addEventListener: function (event, listener) {\n" +
            "            var list = listeners[event] || (listeners[event] = []);\n" +
            "            if (list.indexOf(listener) !== -1) {\n" +
            "                return;\n" +
            "            }\n" +
            "            list.push(listener);\n" +
            "            if (list.length === 1 && services.indexOf(event) !== -1) {\n" +
            "                bridge.service(event, true);\n" +
            "            }\n" +
            "            hostEvent('addEventListener', { event: event });\n" +
            "        },\n" +
            "        removeEventListener: function (event, listener) {\n" +
            "            var list = listeners[event] || [];\n" +
            "            var had = list.length;\n" +
            "            if (listener) {\n" +
            "                var i = list.indexOf(listener);\n" +
            "                if (i !== -1) {\n" +
            "                    list.splice(i, 1);\n" +
            "                }\n" +
            "            } else {\n" +
            "                list.length = 0;\n" +
            "            }\n" +
            "            if (had > 0 && list.length === 0 && services.indexOf(event) !== -1) {\n" +
            "                bridge.service(event, false);\n" +
            "            }\n" +
            "            hostEvent('removeEventListener', { event: event });\n" +
            "        },\n" +
            "        getState: function () {\n" +
            "            return properties.state;\n" +
            "        },\n" +
            "        getPlacementType: function () {\n" +
            "            return properties.placementType;\n" +
            "        },\n" +
            "        isViewable: function () {\n" +
            "            return properties.viewable;\n" +
            "        },\n" +
            "        supports: function (feature) {\n" +
            "            return properties.supports.indexOf(feature) !== -1;\n" +
            "        },\n" +
            "        getCurrentPosition: function () {\n" +
            "            return properties.currentPosition;\n" +
            "        },\n" +
            "        getDefaultPosition: function () {\n" +
            "            return properties.defaultPosition;\n" +
            "        },\n" +
            "        getMaxSize: function () {\n" +
            "            return properties.maxSize;\n" +
            "        },\n" +
            "        getScreenSize: function () {\n" +
            "            return properties.screenSize;\n" +
            "        },\n" +
            "        getExpandProperties: function () {\n" +
            "            return expandProperties;\n" +
            "        },\n" +
            "        setExpandProperties: function (p) {\n" +
            "            copy(p, expandProperties);\n" +
            "        },\n" +
            "        useCustomClose: function (use) {\n" +
            "            expandProperties.useCustomClose = use;\n" +
            "        },\n" +
            "        getResizeProperties: function () {\n" +
            "            return resizeProperties;\n" +
            "        },\n" +
            "        setResizeProperties: function (p) {\n" +
            "            resizeProperties = copy(p, { customClosePosition: 'top-right', allowOffscreen: true });\n" +
            "        },\n" +
            "        getOrientationProperties: function () {\n" +
            "            return orientationProperties;\n" +
            "        },\n" +
            "        setOrientationProperties: function (p) {\n" +
            "            copy(p, orientationProperties);\n" +
            "            bridge.setOrientationProperties(JSON.stringify(orientationProperties));\n" +
            "        },\n" +
            "        expand: function (url) {\n" +
            "            if (url) {\n" +
            "                bridge.expand(JSON.stringify(expandProperties), JSON.stringify(orientationProperties), url);\n" +
            "            } else {\n" +
            "                bridge.expand(JSON.stringify(expandProperties), JSON.stringify(orientationProperties));\n" +
            "            }\n" +
            "        },\n" +
            "        resize: function () {\n" +
            "            if (!resizeProperties) {\n" +
            "                core.fireErrorEvent('setResizeProperties() must come before resize()', 'resize');\n" +
            "                return;\n" +
            "            }\n" +
            "            bridge.resize(JSON.stringify(resizeProperties));\n" +
            "        },\n" +
            "        close: function () {\n" +
            "            bridge.close();\n" +
            "            hostEvent('close', {});\n" +
            "        },\n" +
            "        open: function (url) {\n" +
            "            bridge.open(url);\n" +
            "            hostEvent('open', { url: url });\n" +
            "        },\n" +
            "        playVideo: function (url) {\n" +
            "            bridge.playVideo(url);\n" +
            "        },\n" +
            "        storePicture: function (url) {\n" +
            "            bridge.storePicture(url);\n" +
            "        },\n" +
            "        createCalendarEvent: function (params) {\n" +
            "            bridge.createCalendarEvent(JSON.stringify(params));\n" +
            "        },\n" +
            "        /* called by the host once the creative has loaded */\n" +
            "        signalReady: function () {\n" +
            "            if (properties.state === 'loading') {\n" +
            "                core.fireChangeEvent({ state: 'default' });\n" +
            "            }\n" +
            "            fire('ready', []);\n" +
            "        }\n" +
            "    };\n" +
            "\n" +
            "    window.AdSDK = {\n" +
            "        core: core,\n" +
            "        makeCall: function (number) {\n" +
            "            bridge.makeCall(number);\n" +
            "        },\n" +
            "        sendSMS: function (number, body) {\n" +
            "            bridge.sendSMS(number, body);\n" +
            "        },\n" +
            "        sendMail: function (recipient, subject, body, isHTML) {\n" +
            "            bridge.sendMail(recipient, subject, body, !!isHTML);\n" +
            "        },\n" +
            "        openMap: function (url) {\n" +
            "            bridge.openMap(url);\n" +
            "        },\n" +
            "        createEvent: function (date, title, description) {\n" +
            "            bridge.createEvent(String(date), title, description);\n" +
            "        },\n" +
            "        request: function (name, parameters) {\n" +
            "            bridge.request(name, parameters);\n" +
            "        },\n" +
            "        addAsset: function (name, url) {\n" +
            "            bridge.addAsset(name, url);\n" +
            "            hostEvent('addAsset', { name: name, url: url });\n" +
            "        },\n" +
            "        removeAsset: function (name, url) {\n" +
            "            bridge.removeAsset(name, url);\n" +
            "            hostEvent('removeAsset', { name: name, url: url });\n" +
            "        },\n" +
            "        fireEvent: function (name, payload) {\n" +
            "            hostEvent(name, payload);\n" +
            "        }\n" +
            "    };\n" +
            "})();\n";

    private static final String MRAID_CHECK_JS =
            "if (typeof window.mraid === 'undefined' || typeof window.AdSDK === 'undefined') return";

    private static final String PROXY_CHECK_HTML =
            "<html><head><title>OK</title></head><body></body></html>\n";

    private static final String NOBANNER_HTML =
            "<html><head><title>NOBANNER</title></head><body></body></html>\n";

    private static final String MRAID_HTML =
            "<!DOCTYPE html>\n" +
            "<html>\n" +
            "<head>\n" +
            "<meta charset=\"utf-8\">\n" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\">\n" +
            "<script type=\"text/javascript\" src=\"/mraid.js\"></script>\n" +
            "<style type=\"text/css\">html, body { margin: 0; padding: 0; background-color: transparent; }</style>\n" +
            "</head>\n" +
            "<body>\n" +
            "<div style=\"width: {#|DefaultW|#}px; height: {#|DefaultH|#}px; margin: 0 auto;\"><!--|File[!Body-HTML!]|--></div>\n" +
            "</body>\n" +
            "</html>\n";

    private static final String ADCLOSE_50_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAB80lEQVR4Xu2aPU7DQBBGp4A70CEElY+RO9BCRZ0GCq4QZPcUCAkJ" +
            "ITgCF6CF+8SBeSIGZzfx7vonkJE/6SnB3pn9RuvY611ERo0atS3tK5lyqlwpuXKrvCzhO8c4RxvaEvNvdKRcKPfyazoWYoglx5/p" +
            "ULkW31xbyEXOrYnL4Vx5Et9MV8hJ7sEvuQNlJr6BvpnJd1+D6ES5E7/ToaAv+uxVx8qD+J0NDX3Sdy9iiLc5Ei703fky40d3I37y" +
            "bYOHTjeAM/GT/hV4aSXu6Y232Mlk8loUxQef7rlYEnLgpdVzpvFhR8fz+bz8VOnnYjqdvrltQhBD7DJHGVEMnpLElOFZ/EQ/5Hn+" +
            "joFKqcXUi6hETredA56SpjPMf9wkKyxHZMVIbDHriuDviBEBvEVpTyIngJsMNRXTJsYBb3gMKhM/eCMpxlLaBsgkQrwruIGNxBiM" +
            "aZMAHoO6FD8wSJPRpnNunkjwGFQhfmAU6wyXZbmA+rGORQAeg+o0r1pXTF09FAF4DOpR/MAkMOqOAuJYD0UAHoMyU4iZS8vMj93M" +
            "7dfMAzETP3AjKQZT2gbIJEJmJo3IxDQemXmxQiZedZGZxQdkYjkImVmgQyaWTCuZWMSuZGJboZKJjZ5KJrbe6tr5zVBXO7897YrL" +
            "IZMd/oeBUaMs6ws0R0fnA6PU1QAAAABJRU5ErkJggg==";

    private static final String ADCLOSE_150_PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAJYAAACWCAYAAAA8AXHiAAAIH0lEQVR4Xu2dv49VRRTHxxALCxsgIWy2M5FiG6hosCSxN0QMFVbQ" +
            "YEG3hrUwsTKh2EiyIXZq0IpC26XHzvAXmOyS0KItOp8sL65z9+37cWfOnJn7/SSfiLu8e8/MObx339w7MyEIIYQQQgghhBBCCCGE" +
            "EEIIIcQ0eS/6QfRa9LPovehXb30Y/S66F/3lrfyZn/G72d/jNbyWY3AsjikmxLvRrein0QfRx+G/gsktx+YcnItzcm7REZein0R3" +
            "oj+EYQFYybmJgViISTTIRvRm9FEYJtiLxEaMxCoc83704+g3YZhE7xIzsdMG4YTz0c+jP4ZhwlqTNtAW2iQqcTF6J/pTGCaodWkT" +
            "baONwogL0S+iT8IwIb1JG2krbRaF4Ov6jdDHR96q0mbariGLzFyJ7oZhh09N+oC+ECM5G70fhh08dekT+kasAf8yvw/DTpVH0jd6" +
            "91qBM9Fb0Z/DsDPl/6WP6Cv6TJzCuejXYdiB8nTpM/pOnAA3avXRt770HX0ojnE1THMYIbf0IX0pItfDNAY7raQv6dNJw6Bf2jEy" +
            "j/TtJLkdhp0h80ofTwq9U9k5mXcuPv/Txsuydn/NxTcWXajbS593+22RMRYNKdSTvu9unItRYQ1+1pccdDNCz30s3abxI7no4t4i" +
            "N0nTxsm6kpOm4bEOPaXgT3LS7CM3PIim6yq/kpsmHxbUk5/+JUdNwdts2gjp02Y+EplJookP7Uiumpj9Y3Yf8PLly79tb28/39vb" +
            "e8F/+f/077Ri5ba4v5/IxMrio+ubm5tP9/f3//znBPg5v09f41UnbSFnrifFMms3DTqrGxsbTw8ODl6nSTjO4eHh662trV/T13qT" +
            "GIk1jf84tJU2p68tILlzCesMFL/B/OzZsxP/dae8fPnyL8/FRWzEmMZ9ErQ5fX0ByZ3LtSLuhmGwWeW6482bN2m/z8Vrca1SVECb" +
            "ja65yKErWHan+KovOzs7v6edvghvxbVqUc2g7emxCkgOXS2hxJpOaZDZ3d3d/SPt8GXwUlzrFhXQ9vR4hSSXLmAVOpO1Pdd5x5pR" +
            "u7jGFBUYvWMhuXSxsiBLHKbBFXHVa6yUWsU1tqgMr7FmktPqmK75uey3wnlYF9fYogKjb4XHJadVYcXfNKiiMqazaOxnEVbFlaOo" +
            "aKvROFZq1dWc2Y0hDai4ORJWurhaiHGB5LYK74SjrT/SgEz0nDjPsa0guSXH5nwYhsGY6jGBHmMaITk2h6070kDM9ZRIT7Fkkhyb" +
            "w74waSBV9JBQDzEUkBybwoNhJoOiy1ozsTXPXVhybPoQIDNq0yCqWyPBNc5prOnsafbgSwNwoWWiLc9VUXJtBruKpgG40SLhFudw" +
            "Irk24/hWti4tmfiSx3YouTaB/Y6bmN1cogBKHNO55Npkj2s2005P7tachZDzWGmcziXnxfkoDE/s2hwF8erVq78x/fkqNFpUSM6L" +
            "4/Yb4WnmKK4xNFxUaPLNsPgUr1LWKq7GiwpNpoZ9GYYnbkbr4uqgqJCcF6f51fmsiquTokJyXpxvw/DEzVm6uDoqKiTnxan2cF9u" +
            "SxVXZ0WF5Lw4Xa3Sl7u4OiwqJOfFKb6ajLUUwtgxKuAYHRYVkvPiqLDmoMIahz4KT0Efheuji/cFdFhcJhfvGm5Ygs6Ky2S4QQOk" +
            "S9JRcZkMkOqWzgp0Ulwmt3R0E3pFOiguk5vQemxmDRovLpPHZvSg35o0XFwmD/rp0eQRNFpcJo8mazJF5mM612wyBWj6V6FjO9Rs" +
            "+hdowqrBOZxoOmHV7TdDy4RbnquiJt8IZ2hRkIrnNNZ0URAtY+Tk3IU1X8YItPCasxgKaL7wGmipSMexZLLKUpFa3PYEPcY0wiqL" +
            "22o57jl6jm0Fqy3HDdpAYI4txLjAahsIgLY8OcUcxTXVLU9AmzSdYo7imuImTaBt5RY4trimuq2cNsJcwrHFNcWNMEFb9y7hmOKa" +
            "4ta9cD5os/GlXLe4jN6x3G02DnfDMNCsrnqN5a2oZq5aXIbXWOTQHRejT8Iw2Kwu+63Qa1HNXKW4jL4Vkjty6JLiU8MY0zk4ODh1" +
            "HIuxH89FNZMYF43J0VajcSyTKV7rciEYrEazubn5dH9//8R3Ln7O79PXeNVJW8gZuXPNjTAMvIhcd2xvbz/f29t7wX+NrkOKWLkt" +
            "5Mw9PBi2G4bBS5+SK/OH+dblShg2QPqUXDXF/TBshPQlOWqOs6Gz1f86k9yQoybhbbaJWdMTk5w09xGYcisMGybrSk6a50zoYBXA" +
            "jiQX5KQLzgVdb3mQHJCLrmBGbfFReTlX+t50VrMlV4PBjWo5kD6n77vmehg2XJaVPp8EZvcTZRv3AXNyOww7QeaVPp4keucq5+Te" +
            "qVL4/NcFfT7py8lcUy2Cbywaihgvfdj9t79VYYxFg6jrS991O041FkaFdftndemz7kbUc8N9LG6S6qmIxdJH9FU39/4s4LEOfTTO" +
            "l75p/tGXWvAgmp5EHUqfNPuQnif4l6kJGkd9oHepzDCThEG/KQ5L0Gba3sxsmhZhYiWzdqcwqEobaav7yaQ9wToDd4LBKjcVpE20" +
            "ze1aClOAZXdY06mHj0jaQFvcLSU0ZViFjiUOTddEzSQxE7ublfTEybDi783oozBMoheJjRirr04s1uNSONq6g31hTNZKnSPnJgZi" +
            "ISbREXxd50Yte/A9iD4OwwLIJcfmHJyLc2qoYGKw3zGbaV8LR7sx3AtHu4riw3C09cfxrYr5Mz/jd7O/x2t4LcfgWGZ7KAshhBBC" +
            "CCGEEEIIIYQQQgghhCf+Ba6sDfFc6fM6AAAAAElFTkSuQmCC";
}
