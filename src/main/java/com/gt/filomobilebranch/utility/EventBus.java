/*
 * Holds event type names and callback function names for a JavaScript window.nativeBridge object,
 * and builds JavaScript snippets for it. getSelectUrl subscribes to an event type and passes each
 * payload, as a JSON string, to a function on the android object. getDispatchUrl sends an event
 * with an optional payload. Both methods only concatenate strings and escape nothing.
 */
package com.gt.filomobilebranch.utility;

public class EventBus {

    public static final String EVENT_TYPE_USER_ACTIVITY_ACTION = "USER_ACTIVITY_ACTION";
    public static final String EVENT_TYPE_ROUTER_NAVIGATION_ACTION = "ROUTER_NAVIGATION_ACTION";
    public static final String EVENT_TYPE_SESSION_IDLE = "SESSION_IDLE";
    public static final String FUNCTION_SESSION_IDLE = "sessionIdle";
    public static final String EVENT_TYPE_MAP_OPEN_CLICK_ACTION = "MAP_OPEN_CLICK_ACTION";
    public static final String EVENT_TYPE_CURRENT_KM_CHANGE_ACTION = "CURRENT_KM_CHANGE_ACTION";
    public static final String EVENT_TYPE_CURRENT_KM_CLICK_ACTION = "CURRENT_KM_CLICK_ACTION";
    public static final String FUNCTION_CURRENT_KM_CLICK_ACTION = "currentKmClickAction";

    public static final String EVENT_TYPE_SELECTED_PLATE_GLOBAL = "SELECTED_PLATE_GLOBAL";
    public static final String FUNCTION_SELECTED_PLATE_GLOBAL = "selectedPlateGlobal";


    public static final String EVENT_TYPE_PERSONAL_INFO_UPDATE = "PERSONAL_INFO_UPDATE";
    public static final String FUNCTION_PERSONAL_INFO_UPDATE = "personalInfoUpdate";

    public static final String EVENT_TYPE_OWNED_CARS_CLICK_ACTION = "OWNED_CARS_CLICK_ACTION";
    public static final String FUNCTION_OWNED_CARS_CLICK_ACTION = "ownedCarsClickAction";

    public static final String EVENT_TYPE_OWNED_CARS = "OWNED_CARS";
    public static final String FUNCTION_OWNED_CARS = "ownedCars";

    public static final String EVENT_TYPE_GEO_LOCATION = "GEO_LOCATION";
    public static final String FUNCTION_MAP_OPEN_LOCATION = "sendLocation";

    public static final String EVENT_TYPE_SELECTED_PLATE_FOR_CAR_DETAIL = "SELECTED_PLATE_FOR_CAR_DETAIL";



    public static final String GENERIC_EVENT_TYPE_SELECT = "select";

    public static final String GENERIC_EVENT_TYPE_JUST_SELECT = "justSelect";

    /**
     * For example, ("OWNED_CARS", "ownedCars", "select") gives
     * window.nativeBridge.select('OWNED_CARS').subscribe(function(payload)
     * {android.ownedCars(JSON.stringify(payload));});. eventType sits between single quotes, so it
     * must not contain one.
     */
    public static String getSelectUrl(String eventType, String functionName, String methodName) {
        return "window.nativeBridge." + methodName + "('" + eventType + "').subscribe(function(payload) {android." + functionName + "(JSON.stringify(payload));});";
    }

    /**
     * payload is inserted as raw JavaScript, so it must already be a valid literal such as JSON. A
     * null payload gives window.nativeBridge.dispatch({type: 'SESSION_IDLE'}); for that type.
     */
    public static String getDispatchUrl(String eventType, String payload) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("window.nativeBridge.dispatch({type: '" + eventType + "'");

        if (payload != null) {
            stringBuilder.append(", payload: " + payload);
        }

        stringBuilder.append("});");

        return stringBuilder.toString();
    }

    /**
     * Private, because only the static members are used.
     */
    private EventBus() {
    }
}
