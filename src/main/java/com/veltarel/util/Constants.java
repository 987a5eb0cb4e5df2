/*
 * Collects the app's shared string and number constants in one interface, grouped by nested types
 * so callers write Constants.URL.TRACK or Constants.Alerts.SOS. URL holds relative endpoint paths,
 * and the other groups hold short names, option values and codes. Nothing here runs. Every value
 * is a compile-time constant, so Java copies it into each class that uses it, and a changed value
 * takes effect there only after that class is rebuilt.
 */
package com.veltarel.util;

public interface Constants
{
    /**
     * Paths are relative and have no leading slash. A segment in braces, such as {id} or {type},
     * is a placeholder that must be filled with a value for each request.
     */
    interface URL
    {
        public static final String ICONS = "api/icons";
        public static final String API_AUTHENTICATE = "api/authenticate";
        public static final String API_SIGNUP = "api/user/signup";
        public static final String API_OTP_VERIFY = "api/user/otp/verify";
        public static final String FORGOT_PASSWORD = "api/password/forgot";
        public static final String CHANGE_PASSWORD = "api/password/change";
        public static final String NOTIFICATIONS = "api/notifications";
        /**
         * Deletes use the api/alerts prefix, not api/notifications, so the list path and the
         * delete paths can't be derived from one another.
         */
        public static final String NOTIFICATIONS_DELETE = "api/alerts/delete/{id}";
        /**
         * The literal segment all sits where DELETE takes an id, so filling {id} above with the
         * text all yields this same string, api/alerts/delete/all.
         */
        public static final String NOTIFICATIONS_DELETE_ALL = "api/alerts/delete/all";
        public static final String POST_LOCATION = "api/user/location";
        public static final String REVERSE_GEOCODE = "api/geocode/reverse";
        /**
         * This is the same path as REVERSE_GEOCODE, so editing one of the two leaves the other
         * pointing at the old endpoint.
         */
        public static final String FINE_ADDRESS = "api/geocode/reverse";
        public static final String POIS = "api/pois";
        /**
         * POIS_UPDATE and POIS_DELETE are the same string, so only the request built around them
         * tells an update from a delete.
         */
        public static final String POIS_UPDATE = "api/pois/{id}";
        public static final String POIS_DELETE = "api/pois/{id}";
        public static final String GEOFENCE = "api/geofence";
        public static final String ADD_FOLLOW = "api/user/addfollow";
        public static final String GET_FOLLOWS = "api/user/getfollows";
        public static final String CONFIG = "api/config";
        public static final String LOGOUT = "api/logout";
        public static final String SUPPORT = "api/support";
        public static final String RECHARGE_NOW = "api/recharge/now";
        public static final String RECHARGE_PLANS = "api/recharge/plans";

        // Dashboard
        public static final String DASHBOARD = "api/dashboard";
        public static final String DEVICES = "api/devices";
        public static final String DEVICE_SERVICES = "api/device/services";
        public static final String DEVICE_SERVICES_UPDATE = "api/device/services/{id}";
        public static final String DRIVER_UPDATE = "api/drivers/{id}";
        public static final String DEVICE_UPDATE = "api/devices/{id}";
        public static final String DRIVERS = "api/drivers";
        public static final String DEVICE_SETTINGS = "api/device/settings";
        public static final String DEVICE_SETTINGS_ALERTS = "api/settings/alerts";
        public static final String DEVICE_STATS = "api/device/stats";
        public static final String TRACK = "api/track";
        public static final String SHARE_UPDATE = "api/share/{id}";
        public static final String SHARE = "api/share";
        public static final String COMMAND = "api/command";
        /**
         * Same text as DEVICE_SETTINGS_ALERTS.
         */
        public static final String DEVICE_ALERTS = "api/settings/alerts";
        public static final String DEVICE_ANALYTICS = "api/device/analytics";
        public static final String HISTORY = "api/history";
        public static final String HOME_STATS = "api/home/stats";
        public static final String HOME_MESSAGES = "api/home/messages";


        // FCM.
        public static final String FCM = "api/fcm";
        public static final String FCM_ACK = "api/fcm/ack";

        /**
         * STOPPAGE_REPORT and OVERSPEED_REPORT share one template, and the {type} value picks the
         * report; for example, filling it with stoppage gives api/reports/stoppage.
         */
        public static final String STOPPAGE_REPORT = "api/reports/{type}";
        public static final String OVERSPEED_REPORT = "api/reports/{type}";
        /**
         * Unlike the two above, the fuel graph path is fixed and takes no placeholder.
         */
        public static final String FUEL_REPORT = "api/reports/fuel/graph";

        // Recharge..
        public static final String RECHARGE_RAZORPAY_INITIATE = "api/recharge/razorpay/initiate";;
        /**
         * This is the only path in URL that does not start with api/.
         */
        public static final String URL_GET_HELP = "parent/complaints";

    }

    /**
     * An integer request code. A result is matched to its request by comparing this value, so it
     * must stay distinct from any other request code used by the same screen.
     */
    interface Requests {
        public static final int READ_PHONE_STATE_WRITE_EXTERNAL_STORAGE = 100;
    }

    /**
     * Plain strings with no slashes, unlike URL. BEARER and SHARED_DEVICES are the only ones with
     * capitals, so exact comparisons must keep that case.
     */
    interface App
    {
        public static final String BASE_URL = "base_url";
        public static final String VEHICLES = "vehicles";
        public static final String SUMMARY = "summary";
        public static final String DEVICE = "device";
        public static final String ADDRESS = "address";
        public static final String DEVICES = "devices";
        public static final String ALERTS = "alerts";
        public static final String DEVICE_SERVICES = "device_services";
        public static final String USERS = "users";
        public static final String ICONS = "icons";
        public static final String USER = "user";
        public static final String NOTIFICATIONS = "notifications";
        public static final String POINT_OF_INTERESTS = "point_of_interests";
        public static final String ROUTE = "route";
        public static final String SUPPORT = "support";
        public static final String ANALYTICS = "analytics";
        public static final String ACCOUNTS = "accounts";
        public static final String GATEWAYS = "gateways";
        public static final String PREFERENCES = "preferences";
        public static final String BEARER = "Bearer";
        public static final String MUTE_NOTIFICATIONS = "mute_notifications";
        public static final String MESSAGES = "messages";
        public static final String MESSAGE = "message";
        public static final String OPTIONS = "options";
        public static final String MAP_TYPE = "map_type";
        public static final String SHARED_DEVICES = "sharedDevices";
        public static final String SHARE_LINK  = "share_link";
    }

    interface StartScreen
    {
        public static final String MAIN = "main";
        public static final String EAGLEVIEW = "eagleview";
        public static final String CARDVIEW = "cardview";
        public static final String LISTVIEW = "listview";
    }

    interface AppConfig
    {
        public static final String START_SCREEN = "start_screen";
    }


    interface Login
    {
        public static final String USER_NAME = "user_name";
        public static final String API_TOKEN = "api_token";
        public static final String FCM = "fcm";
    }

    /**
     * LATITUDE and LONGITUDE hold the same text as Notification.LATITUDE and
     * Notification.LONGITUDE, so either pair gives the same string.
     */
    interface Map
    {
        public static final String MY_LOCATION = "my_location";
        public static final String BEARING = "bearing";
        public static final String TILT = "tilt";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
    }

    /**
     * Values are lower-case phrases with spaces, so an exact equals check against them must match
     * that case and spacing.
     */
    interface Report {
        public static final String TRIP_SUMMARY = "trip summary";
        public static final String MAX_SPEED = "max speed";
        public static final String AVG_SPEED = "avg speed";
        public static final String DISTANCE_TRAVELLED = "distance travelled";
        public static final String STOPPAGE_TIME = "stoppage time";
        public static final String IDLE_TIME = "idle time";
        public static final String FUEL_REPORT = "fuel report";
        public static final String MOVING_TIME = "moving time";
        public static final String GENERAL_REPORT = "general report";
        public static final String OVERSPEED = "overspeed";
        public static final String STOPPAGE = "stoppage";
    }

    /**
     * Members of an interface are implicitly public, static and final, so these short declarations
     * are the same kind of constant as the fully spelled ones above.
     */
    interface Alerts {
        String VIBRATION = "vibration";
        String OVERSPEED = "overspeed";
        String GEOFENCE = "geofence";
        String IGNITION = "ignition";
        String TOWING = "towing";
        String IDLE = "idle";
        String LOW_BATTERY = "low_battery";
        String BATTERY_DISCONNECTION = "battery_disconnection";
        String SOS = "sos";
    }

    interface Command {
        public static final String FUEL_ON = "fuel_on";
        public static final String FUEL_OFF = "fuel_off";
    }

    /**
     * This is a class, not an interface, but nested in an interface it is implicitly public and
     * static, so its fields are reached as Constants.DeviceConfig.SplitStr with no instance.
     */
    class DeviceConfig {
        /**
         * Three separator strings: a comma, an opening square bracket and a closing square
         * bracket.
         */
        public static final String SplitStr = ",";
        public static final String SplitStrL = "[";
        public static final String SplitStR = "]";
        public static final int ArmUnreadCount = 99;
        /**
         * The default of 200 lies within the upper bound of 5000 in EfenceCircleRMax. Keep the
         * default no greater than that bound.
         */
        public static final int EfenceCircleRDefault = 200;
        public static final int EfenceCircleRMax = 5000;
        public static final int EfenceTypeCircle = 2;
        public static final int EfenceTypeDbx = 3;
    }

    interface Notification {
        String ALERT_TYPE = "alert_type";
        String ALERT_DESCRIPTION = "alert_description";
        String DEVICE_NAME  = "device_name";
        String SPEED  = "speed";
        String LONGITUDE  = "longitude";
        String LATITUDE  = "latitude";
        String ADDRESS = "address";
    }

    interface Data {
        String TITLE = "title";
        String BODY = "body";
    }

    /**
     * Values are singular and lower case even where the constant name is plural; for example,
     * HOTELS holds hotel and SERVICESTATION holds service point.
     */
    interface NearBy {
        String HOSPITAL = "hospital";
        String POLICESTATION = "police station";
        String HOTELS = "hotel";
        String SHOPPINGMALLS = "shopping mall";
        String RESTAURANTS = "restaurant";
        String ATMS = "atm";
        String GASSTATION = "gas station";
        String PETROLPUMP = "petrol pump";
        String SERVICESTATION = "service point";

    }

    /**
     * Five consecutive codes from 0 to 4. Any code that compares an int against them depends on
     * these exact numbers, so renumbering changes which type a given int selects.
     */
    public static final int MAP_TYPE_NONE = 0;

    public static final int MAP_TYPE_NORMAL = 1;

    public static final int MAP_TYPE_SATELLITE = 2;

    public static final int MAP_TYPE_TERRAIN = 3;

    public static final int MAP_TYPE_HYBRID = 4;


}
