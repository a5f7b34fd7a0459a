package android.russmedia.com.newsportalapps_v3.activities;

import android.content.Context;
import android.russmedia.com.newsportalapps_v3.dataobjects.Popup;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilsPopup {


    /**
     * Only Shows the Popup if it hasn't been shown so far or
     * if it has been shown, but is allowed to be shown again (because of number of days until it should be shown again)
     *
     * @param rmActivity
     */
    public static void showPopup(Popup popup, RMActivity rmActivity){

        String popupShownConst = "_shown_timestamp";
        String id = popup.getId();
        // repeat is unboxed to int when the popup was shown before, so it must not be null then.
        Integer repeat = popup.getRepeat();
        JSONArray timeControl = popup.getTimeControlObj();
        String url = popup.getUrl();
        String markup = popup.getMarkup();

        // 0 doubles as "never shown" because it is the default for a missing key.
        long popUpShownTimestamp = SharedPreferencesCache.getLong(rmActivity,id+popupShownConst, 0);

        boolean showPopup = false;
        // A negative stored timestamp matches neither branch, so the popup stays hidden.
        if (popUpShownTimestamp == 0) {
            // first time popup loaded
            showPopup = true;
        } else if (popUpShownTimestamp > 0){
            // shown before
            showPopup = popUpShouldBeShownAgain(popUpShownTimestamp, repeat);

        }

        // Check time control
        if(showPopup){
            // A null time-control array makes shouldShowPopup return false, so a popup without one
            // is never shown.
            showPopup = shouldShowPopup(rmActivity, timeControl);
        }

        if (showPopup) {
            // The timestamp is stored when the popup is shown, so the repeat interval counts from
            // this moment.
            SharedPreferencesCache.putLong(rmActivity, id + popupShownConst, Utils.getCurrentTimestamp());
            rmActivity.showPopup(url, markup);
        }
    }



    /**
     * Compares a last shown timestamp + repeat (ie 10 days) is lower than current timestamp.
     *
     *
     * @param lastPopupViewTimestamp in milliseconds
     * @param popUpRepeatInterval in days
     * @return
     */

    public static boolean popUpShouldBeShownAgain(long lastPopupViewTimestamp, int popUpRepeatInterval){

        // Compare repeat interval and last shown time
        if (popUpRepeatInterval > 0 && (Utils.getTimeDiffDays(lastPopupViewTimestamp) > popUpRepeatInterval)) {
            return true;
        }


        return false;

    }


    public static void showPopups(RMActivity rmActivity, List<Popup> popups) {
        if (popups != null) {
            for (Popup popup : popups) {

                popup.showPopup(rmActivity);
            }
        }
    }







    // ####################################
    // ########### TIME CONTROL	###########
    // ####################################

    public static boolean shouldShowPopup(Context context, JSONArray timeControlObj) {
        if(timeControlObj != null ){
            boolean showPopup = false;
            int timeRangesCount = timeControlObj.length();

            // Get actual day
            String actualDay = getActualDayFormatedLower(context, "EE");
            // Any one matching range is enough; the loop stops at the first match.
            for(int i=0; i<timeRangesCount; i++){

                JSONObject timeRangeObj = JsonParser.getJSONObject(timeControlObj, i);
                if(timeRangeObj != null){
                    String from = JsonParser.getString(timeRangeObj, "from");
                    String to = JsonParser.getString(timeRangeObj, "to");
                    String day = JsonParser.getString(timeRangeObj, "day");

                    if(from!=null && to!=null && day!=null) {
                        // Check day
                        if (day.equals(actualDay)) {
                            // Check hours
                            if (isNowBetweenHours(from, to)) {
                                showPopup = true;
                                break;
                            }
                        }
                    }


                }

            }

            return showPopup;


        }


        return false;

    }

    /**
     * Check if now is between hours passed as parameters (regardless of the date)
     *
     * @param fromHoursString
     * @param toHoursString
     * @return
     */
    public static boolean isNowBetweenHours(String fromHoursString, String toHoursString) {
        // Expects "HH:mm". Without a colon the split throws ArrayIndexOutOfBoundsException;
        // non-digits throw NumberFormatException.
        String[] fromTimeArray = fromHoursString.split(":");
        int fromHour = Integer.parseInt(fromTimeArray[0]);
        int fromMinutes  = Integer.parseInt(fromTimeArray[1]);
        String[] toTimeArray = toHoursString.split(":");
        int toHour = Integer.parseInt(toTimeArray[0]);
        int toMinutes = Integer.parseInt(toTimeArray[1]);

        Calendar now = Calendar.getInstance();
        Calendar fromTime = Calendar.getInstance();
        Calendar toTime = Calendar.getInstance();

        // Only set hours and minutes
        fromTime.set(Calendar.HOUR_OF_DAY, fromHour);
        fromTime.set(Calendar.MINUTE, fromMinutes);
        toTime.set(Calendar.HOUR_OF_DAY, toHour);
        toTime.set(Calendar.MINUTE, toMinutes);

        Date timeFrom = fromTime.getTime();
        Date timeTo = toTime.getTime();
        Date timeNow = now.getTime();

        boolean nowIsAfterFrom = timeFrom.before(timeNow);
        boolean nowIsBeforeTo = timeTo.after(timeNow);

        return (nowIsAfterFrom && nowIsBeforeTo);
    }

    /**
     * Returns actual day as lower case string
     *
     * @param context
     * @param pattern       Format pattern like: "EE" (short) or "EEEE" (long)
     * @return
     */
    public static String getActualDayFormatedLower(Context context, String pattern) {
        final Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
        String formatedDate = sdf.format(date.getTime()).toLowerCase();
        return formatedDate;
    }

}
