/*
 * Fills application-wide static fields when the process creates the Application, so any component
 * can reach the context, resources, helper methods, HTTP client, preferences and layout inflater
 * without passing them around. The fields stay null until onCreate runs initStaticObject, and
 * AppActivity relies on METHOD_BOX, HTTP_CLIENT and RESOURCES being set by then.
 */
package com.obrifen.fusedlocation;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;

public class AppSingleTon extends Application {

	// APP SHARED STATIC VARIABLES 
	public static Resources RESOURCES;
	public static MethodBox METHOD_BOX;
	public static Context CONTEXT;
	public static AsyncHttpClient HTTP_CLIENT;
	public static SaveEditPreference SHARED_PREFERENCE;
	public static LayoutInflater LAYOUT_INFLATER;
	public static Typeface TYPEFACE_HEADER;


	// APP STATIC GLOBAL DATA
	public static String NOTHING  = "NOTHING";
	public static String EMPTY    = "";
	public static String URL_DIRECTION = "http://maps.googleapis.com/maps/api/directions/json?";
	public static String URL_LOGIN = "http://backend.example/service/session/0?";
	public static int SERVICE_ID_LOGIN = 109;
	public static int FACEBOOK_AUTHORIZE_REQUEST_ID = 1900;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initStaticObject();
	}

	public void initStaticObject() {

		// The application context is used, so these statics don't hold on to an activity.
		CONTEXT = getApplicationContext();
		RESOURCES = CONTEXT.getResources();
		METHOD_BOX = new MethodBox();
		HTTP_CLIENT = new AsyncHttpClient();
		SHARED_PREFERENCE = new SaveEditPreference();
		LAYOUT_INFLATER = (LayoutInflater) CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	public static void showToast(String msg) {
		// A short toast on the application context; unlike AppActivity.showToast, it does not
		// switch to the UI thread.
		Toast.makeText(CONTEXT, msg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
