/*
 * Exposes methods to a WebView's JavaScript and turns each call into either a Message on the
 * supplied Handler or an Intent started from the supplied Context. Layout calls such as expand,
 * resize and setOrientationProperties parse their JSON arguments into property objects and send
 * them as parcelables in a Bundle under a fixed message code. Device calls such as makeCall,
 * sendSMS, sendMail, playVideo and the calendar methods build Intents and start them directly. Bad
 * JSON, unparsable dates, a missing activity or lacking storage permission are reported through
 * sendErrorMessage, which posts code 1018 with a text and the name of the failing call.
 */
package com.velrolia.android.sdk;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.webkit.JavascriptInterface;

import com.velrolia.android.sdk.creativeProperties.ExpandProperties;
import com.velrolia.android.sdk.creativeProperties.OrientationProperties;
import com.velrolia.android.sdk.creativeProperties.ResizeProperties;
import com.velrolia.android.sdk.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptBridge
{
	/**
	 * Bundle keys used by sendMessage, and so by fireEvent, for the event name and its raw JSON
	 * payload.
	 */
	public static final String EVENT_NAME = "eventName";
	public static final String EVENT_PAYLOAD = "eventPayload";	
	/**
	 * Bundle keys used by service() for its message code 1000.
	 */
	public static final String DATA_SERVICE_NAME = "SERVICE_NAME";
	public static final String DATA_ENABLED = "ENABLED";
	/**
	 * Receives every message this bridge posts; the bridge only builds and sends messages, so the
	 * thread they are handled on is decided by this Handler's Looper.
	 */
	private Handler handler;
	private Context context;
	
	
	public JavaScriptBridge(Context context, Handler handler) {
	    this.handler = handler;
	    this.context = context;
	}
	
	@JavascriptInterface
	public void service(String serviceName, boolean enabled)
	{
		// Posts code 1000 with the service name and the enabled flag; the name is not checked.
		Message msg = handler.obtainMessage(1000);
		Bundle data = new Bundle();
		data.putString(DATA_SERVICE_NAME, serviceName);
		data.putBoolean(DATA_ENABLED, enabled);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
    @JavascriptInterface
    public void setOrientationProperties(String orientationPropertiesJSON)
    { 
    	// OrientationProperties parses the JSON in its constructor, so a JSONException skips the
    	// 1021 message and posts an error tagged setOrientationProperties instead.
    	try
    	{
    		OrientationProperties orientationProperties = new OrientationProperties(orientationPropertiesJSON);
    		Log.d(String.format("New OrientationProperties: %s", orientationProperties));
    		Message msg = handler.obtainMessage(1021);
			Bundle data = new Bundle();
			data.putParcelable("orientationProperties", orientationProperties);
			msg.setData(data);
			handler.sendMessage(msg);
    	}
    	catch(JSONException e)
    	{
    		Log.e(e);
    		sendErrorMessage(e.getMessage(), "setOrientationProperties");
    	}
    }
	
	@JavascriptInterface
	public void expand(String expandPropertiesJSON, String orientationPropertiesJSON)
	{
		// Delegates with a null remote URL, so the bundle's remoteUrl entry is null and the log
		// line shows "null".
		expand(expandPropertiesJSON, orientationPropertiesJSON, null);
	}
	
	@JavascriptInterface
	public void expand(String expandPropertiesJSON, String orientationPropertiesJSON, String data)
	{
		try
		{
			// Both property objects are parsed before anything is sent, so a bad string in either
			// one sends no 1001 message, only the error.
			ExpandProperties expandProperties = new ExpandProperties(expandPropertiesJSON);
			OrientationProperties orientationProperties = new OrientationProperties(orientationPropertiesJSON); 			
			String logMessage =  "Expand expandProperties: { width: %d, height: %d, useCustomClose: %s, isModal: %s }" +
					" orientationProperties: { allowOrientationChange: %s, forceOrientation:'%s' }" +
					" remoteUrl: %s";
			logMessage = String.format(logMessage, expandProperties.getWidth(), expandProperties.getHeight(), expandProperties.isUseCustomClose(), expandProperties.isModal(),
					orientationProperties.isAllowOrientationChange(), orientationProperties.getForceOrientation(), data);
			Log.d(logMessage);
			
			Message msg = handler.obtainMessage(1001);
			Bundle bundle = new Bundle();
			bundle.putParcelable("expandProperties", expandProperties);
			bundle.putParcelable("orientationProperties", orientationProperties);
			// The third JavaScript argument is forwarded unchanged under the key remoteUrl.
			bundle.putString("remoteUrl", data);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		catch(JSONException e)
		{
			Log.e(e);
			sendErrorMessage(e.getMessage(), "expand");
		}
	}
	
	
	@JavascriptInterface
	public void resize(String resizePropertiesJSON)
	{
		try
		{
			Log.d(String.format("Resize %s", resizePropertiesJSON));
			Message msg = handler.obtainMessage(1002);
			Bundle bundle = new Bundle();
			// Parsed inside the try, so a JSONException from ResizeProperties prevents the 1002
			// message.
			bundle.putParcelable("resizeProperties", new ResizeProperties(resizePropertiesJSON));
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		catch(JSONException e)
		{
			Log.e(e);
			sendErrorMessage(e.getMessage(), "resize");
		}
	}
	
	@JavascriptInterface
    public void close()
    {
		Log.d("Close");
    	// Sends a message with no data; show and hide below do the same with codes 1005 and 1004.
    	Message msg = handler.obtainMessage(1003);
    	handler.sendMessage(msg);	
    }
    
	@JavascriptInterface
    public void show()
    {	
		Log.d("show");
		Message msg = handler.obtainMessage(1005);
		handler.sendMessage(msg);
	}
    
	@JavascriptInterface
    public void hide()
    {
		Log.d("hide");
		Message msg = handler.obtainMessage(1004);
		handler.sendMessage(msg);
	}
	
	@JavascriptInterface
    public void open(String url)
    {
		Log.d("open" + url);
		// The URL is passed on unchecked for the Handler to act on.
		Message msg = handler.obtainMessage(1006);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@JavascriptInterface
	public void makeCall(String number) {
		Log.d("makeCall" + number);
		// An empty string never reaches the dialer and is reported as an invalid number.
		if (number.length() > 0) {
			Uri uri = Uri.parse("tel:" + number);
			// ACTION_DIAL only fills in the dialer with the number, the user still places the
			// call; FLAG_ACTIVITY_NEW_TASK lets startActivity work when the Context is not an
			// Activity.
			Intent callIntent = new Intent(Intent.ACTION_DIAL, uri);

			callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(callIntent);
			}
			catch (ActivityNotFoundException e) {
				Log.e(e);
				sendErrorMessage("No activity found for making a call", "makeCall");
				}
		}
		else {
			sendErrorMessage(("Invalid number: "+number), "makeCall");
		}
	}
	
	@JavascriptInterface
	public void sendSMS(String number, String body) {
		Log.d("sendSMS" + number + " " + body);
		// Address and body go in as extras and the MIME type selects the messaging app; unlike
		// makeCall, the number is not checked for emptiness.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("address", number);
		sendIntent.putExtra("sms_body", body);
		sendIntent.setType( "vnd.android-dir/mms-sms"); 
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(sendIntent);
		}
		catch (ActivityNotFoundException e) {
			Log.e(e);
			sendErrorMessage("No activity found for sending a sms", "sendSMS");
			}
	}
	
	@JavascriptInterface
	public void sendMail(String recipent, String subject, String body, boolean isHTML) {
		Log.d("sendMail" + recipent + " " + subject + " " + body + " "+ isHTML);
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// isHTML only switches the MIME type; the body goes in EXTRA_TEXT either way, and the
		// single recipient is wrapped in an array because EXTRA_EMAIL takes a String array.
		if (isHTML) {
			sendIntent.setType("text/html");
		}
		else {
			sendIntent.setType("plain/text");
		}
		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { recipent });
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		try {
			context.startActivity(sendIntent);
		}
		catch (ActivityNotFoundException e) {
			Log.e(e);
			sendErrorMessage("No activity found for sending a email", "sendMail");
			}
	}
	
	@JavascriptInterface
	public void openMap(String url) {
		Log.d("openMap" + url);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Any URL is accepted; the system resolves which app handles it, and when none does an
		// error is posted.
		intent.setData(Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			Log.e(e);
			sendErrorMessage("No activity found for openining a map url", "openMap");
			}
	}
	
	@JavascriptInterface
	public void playVideo(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		try {
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			Log.e(e);
			sendErrorMessage("No activity found for playing video", "playVideo");
			}
	}
	
	@JavascriptInterface
	public void createEvent(String date, String title, String description) {
		Long startTime;
		try {
			// The date must be epoch milliseconds as a decimal string such as "60000"; anything
			// else, such as an ISO date text, is reported and the method returns without an
			// Intent.
			startTime = Long.parseLong(date);
		}
		catch (NumberFormatException e) {
			Log.e(e);
			sendErrorMessage("Cannot parse date: " + date, "createEvent");
			return;
		}
		Intent calIntent = new Intent(Intent.ACTION_INSERT);
		calIntent.setData(CalendarContract.Events.CONTENT_URI);
		calIntent.putExtra("title", title);
		calIntent.putExtra("description", description);
		calIntent.putExtra("beginTime", startTime);
		// Every event lasts one hour: 3600000 ms is 60 × 60 × 1000, so a start of 60000 gives an
		// end of 3660000.
		calIntent.putExtra("endTime", startTime+3600000);
		
		try {
			context.startActivity(calIntent);
		}
		catch (ActivityNotFoundException e) {
			Log.e(e);
			sendErrorMessage("No activity found for creating an event", "createEvent");
		}
	}
	
	@JavascriptInterface
	public void createCalendarEvent(String params) {
		// Builds a calendar insert Intent from a JSON object in which start is required and the
		// other fields are optional; JSON, date and missing-activity failures each post a distinct
		// error.
		Log.d("createCalendarEvent"+params);
		
		try{
			JSONObject Jparams = new JSONObject(params);
			
			Intent calIntent = new Intent();
			// CalendarContract's provider URI arrived with Ice Cream Sandwich, so older releases
			// get an edit intent on the event item type instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				calIntent.setAction(Intent.ACTION_EDIT);
				calIntent.setType("vnd.android.cursor.item/event");
			} 
			else {
				calIntent.setAction(Intent.ACTION_INSERT);
				calIntent.setData(CalendarContract.Events.CONTENT_URI);
			}
			
			// The JSON fields map crosswise: description becomes the event title and summary
			// becomes the event description.
			if(!Jparams.isNull("description")){
				calIntent.putExtra("title", Jparams.getString("description"));
			}
			if(!Jparams.isNull("location")){
				calIntent.putExtra("eventLocation",Jparams.getString("location"));
			}
			if(!Jparams.isNull("summary")){
				calIntent.putExtra("description", Jparams.getString("summary"));				
			}
			// start has no isNull check, so a missing start makes getString throw JSONException
			// and no Intent is started.
			calIntent.putExtra("beginTime", parseDate(Jparams.getString("start")).getTime());
			   
			if(!Jparams.isNull("end")){
				calIntent.putExtra("endTime", parseDate(Jparams.getString("end")).getTime());
			}
			if(!Jparams.isNull("status")){
				// Unknown or pending statuses come back as -1 and leave eventStatus unset.
				int status = getStatusCode(Jparams.getString("status"));
				if(status != -1){
					calIntent.putExtra("eventStatus", status);
				}
			}
			if(!Jparams.isNull("recurrence")){
				JSONObject recurrence = Jparams.getJSONObject("recurrence");
				if(!recurrence.isNull("frequency")){
					// Builds an RRULE string with each part ending in ';'. Example: frequency
					// "weekly", interval 2 and daysInWeek [1,3] give
					// FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;
					String rrule = "FREQ="+recurrence.getString("frequency").toUpperCase()+";";
					
					if(!recurrence.isNull("interval")){
						rrule +="INTERVAL="+recurrence.getInt("interval")+";";
					}
					
					if(!recurrence.isNull("expires")){
						// expires is parsed with the offset it carries and rewritten in UTC, the
						// form UNTIL takes here.
						rrule +="UNTIL="+formatDateToRFC5545Compliance(parseDate(recurrence.getString("expires")))+";";
					}

					if(!recurrence.isNull("daysInWeek")){
						JSONArray daysInWeek = recurrence.getJSONArray("daysInWeek");
						if(daysInWeek.length()>0){
							String byDay = "";
							for (int i = 0; i < daysInWeek.length(); i++) {
							    int day = daysInWeek.getInt(i);
							    // Each day is prefixed with a comma, and substring(1) below drops
							    // the leading one.
							    byDay+=","+weekDayToString(day);
							}
							rrule +="BYDAY="+byDay.substring(1) +";";
						}
					}
					
					if(!recurrence.isNull("daysInMonth")){
						JSONArray daysInMonth = recurrence.getJSONArray("daysInMonth");
						if(daysInMonth.length()>0){
							// join(",") writes the JSON values as they are, so [1,15] becomes
							// BYMONTHDAY=1,15;
							rrule +="BYMONTHDAY="+daysInMonth.join(",")+";";
						}
					}
					
					if(!recurrence.isNull("daysInYear")){
						JSONArray daysInYear = recurrence.getJSONArray("daysInYear");
						if(daysInYear.length()>0){
							rrule +="BYYEARDAY="+daysInYear.join(",") +";";
						}
					}
					if(!recurrence.isNull("monthsInYear")){
						JSONArray monthsInYear = recurrence.getJSONArray("monthsInYear");
						if(monthsInYear.length()>0){
							rrule +="BYMONTH="+monthsInYear.join(",")+";";
						}
					}					
					Log.d(rrule);
					calIntent.putExtra(CalendarContract.Events.RRULE, rrule);
				}
			}
			if(!Jparams.isNull("reminder")){
				// reminders are not handled
			}
			
			context.startActivity(calIntent);
			
		}
		catch(ActivityNotFoundException e){
			Log.e(e);
			sendErrorMessage("No activity found for creating an event", "createCalendarEvent");
		}
		catch(JSONException e){
			Log.e(e);
			sendErrorMessage(e.getMessage(), "createCalendarEvent");
		}
		catch(ParseException e){
			Log.e(e);
			sendErrorMessage("Cannot parse date. "+e.getMessage(), "createCalendarEvent");
		}
	}
	
	/**
	 * Case-sensitive mapping to CalendarContract status constants; pending and any other string
	 * give -1, which the caller treats as leaving the status unset.
	 */
	private int getStatusCode(String status){
		int code = -1;

		if(status.equals("pending")){
			// no matching event status, stays -1
		}
		else if(status.equals("tentative")){
			code = CalendarContract.Events.STATUS_TENTATIVE;
		}
		else if(status.equals("confirmed")){
			code = CalendarContract.Events.STATUS_CONFIRMED;
		}
		else if(status.equals("cancelled")){
			code = CalendarContract.Events.STATUS_CANCELED;
		}

		return code;
	}

	/**
	 * Only logs its arguments, as do addAsset and removeAsset; no message or Intent results.
	 */
	@JavascriptInterface
	public void request(String name, String parameters) {
		Log.d("request" + name + " " + parameters);
	}
	
	@JavascriptInterface
	public void addAsset(String name, String url) {
		Log.d("addAsset" + name + " " + url);
	}

	@JavascriptInterface
	public void removeAsset(String name, String url) {
		Log.d("removeAsset" + name + " " + url);
	}
	
	/**
	 * Gets a File from HTTPConnection.downloadAndStoreImage for the first URL on a background
	 * thread, then on the main thread asks the user whether to pass it to the media scanner.
	 */
	class BitmapDownloaderTask extends AsyncTask<String, Void, File> {
		
		@Override
		protected File doInBackground(String... Urls) {
			return HTTPConnection.downloadAndStoreImage(Urls[0]);
		}
		
        @Override
        protected void onPostExecute(final File result) {
        	
        	// The dialog uses the bridge's Context; Yes hands the file path to the media scanner
        	// and No does nothing.
        	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        	builder.setCancelable(true);
        	builder.setMessage("Store image on SDCard?");
        	builder.setPositiveButton("Yes",
        			new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int id) {
        					MediaScannerWrapper mediaScanner = new MediaScannerWrapper(context, result.getAbsolutePath(), "image/*");
        					mediaScanner.scan();
        				}
        			});
        	builder.setNegativeButton("No",
        			new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int id) {

        				}
        			});
        	builder.show();
        }
    }
	
	/**
	 * Connects to the media scanner, scans one file once connected and disconnects when that scan
	 * completes; the steps follow each other only through the callbacks.
	 */
	public class MediaScannerWrapper implements MediaScannerConnection.MediaScannerConnectionClient{
	    private String mPath;
	    private String mMimeType;
	    private MediaScannerConnection mConnection;
	    public MediaScannerWrapper(Context ctx, String filePath, String mime){
	        mPath = filePath;
	        mMimeType = mime;
	        mConnection = new MediaScannerConnection(ctx, this);
	    }
	    /**
	     * Only opens the connection; the scan itself starts from onMediaScannerConnected.
	     */
	    public void scan() { mConnection.connect(); }
	    @Override
	    public void onMediaScannerConnected() { mConnection.scanFile(mPath, mMimeType); Log.d("media file scanned: "+mPath);}
	    @Override
	    public void onScanCompleted(String path, Uri uri) { mConnection.disconnect(); }
	}
	/**
	 * True only when WRITE_EXTERNAL_STORAGE is granted to the caller or this app and external
	 * storage is mounted read-write.
	 */
	private boolean hasPermissionToWriteToExternalStorage() 
	{
	    int hasPerm = 0;
	    hasPerm = context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    if (hasPerm == PackageManager.PERMISSION_GRANTED && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	    {
	    	return true;
	    }
	    else
	    {
	    	return false;
	    }
	}
	
	@JavascriptInterface
	public void storePicture(String urlString) {
		Log.d("storePicture url:"+ urlString);
		
		// The download starts only after the permission and mount check; otherwise an error is
		// posted and nothing is fetched.
		if( hasPermissionToWriteToExternalStorage()) {
			BitmapDownloaderTask downloadTask = new BitmapDownloaderTask();
			downloadTask.execute(urlString);
		}
		
		else {
			sendErrorMessage("No permission to write to external storage or external storage is not mounted", "storePicture");
		}
	}
	

	
	/**
	 * Code 1018 carries the error text under message and the failing call's name under
	 * errorObject.
	 */
	private void sendErrorMessage(String message, String errorObject) {
		Message msg = handler.obtainMessage(1018);
		Bundle bundle = new Bundle();
		bundle.putString("message", message);
		bundle.putString("errorObject", errorObject);
		msg.setData(bundle);
		
		handler.sendMessage(msg);
	}
	
	/**
	 * Tries the pattern with seconds first and falls back to the one without; both need a numeric
	 * zone offset, so a value ending T10:30+0100 fails the first and parses with the second. Text
	 * matching neither throws the second ParseException.
	 */
	private Date parseDate(String s) throws ParseException{
		SimpleDateFormat s1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		SimpleDateFormat s2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
		Date d;
		try{
			d = s1.parse(s);
		}
		catch(ParseException e){
			d = s2.parse(s);
		}
		return d;
	}
	
	/**
	 * Formats in UTC with a literal Z, so an instant written as T10:30:00+0100 comes out as
	 * T093000Z.
	 */
	private String formatDateToRFC5545Compliance(Date d){
		String pattern = "yyyyMMdd'T'HHmmss'Z'";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(d);
	}
	
	/**
	 * Forwards any named event and its JSON payload under code 1019.
	 */
	@JavascriptInterface
	public void fireEvent(String eventName, String json) {
		sendMessage(eventName, json, 1019);
	}
	
	private void sendMessage(String eventName, String json, int messageId) {
		Message msg = handler.obtainMessage(messageId);
		Bundle data = new Bundle();
		data.putString(EVENT_NAME, eventName);
		data.putString(EVENT_PAYLOAD, json);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	/**
	 * 0 maps to Sunday through 6 to Saturday; any other value returns null.
	 */
	private String weekDayToString(int day){
		String d = null;
		switch(day){
			case 0:
				d="SU";
				break;
			case 1:
				d="MO";
				break;
			case 2:
				d="TU";
				break;
			case 3:
				d="WE";
				break;
			case 4:
				d="TH";
				break;
			case 5:
				d="FR";
				break;
			case 6:
				d="SA";
				break;
		}
		return d;
	}
}
