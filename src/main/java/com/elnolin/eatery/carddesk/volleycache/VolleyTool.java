/*
 * Lazy singleton. getInstance makes the VolleyTool on the first call, and getmRequestQueue makes
 * its queue on first use, both under locks so all threads share one of each. release cancels and
 * stops the queue, then clears the singleton if it still refers to this object.
 */
package com.elnolin.eatery.carddesk.volleycache;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app, used to load card covers and notification pictures.
 * The queue is bound to the application context, so passing an Activity does not leak it.
 */
public class VolleyTool {

	private static VolleyTool instance;

	private Context context;
	private RequestQueue mRequestQueue;

	private VolleyTool(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Only the context from the first call is kept. Later calls ignore their argument.
	 */
	public static synchronized VolleyTool getInstance(Context context) {
		if (instance == null) {
			instance = new VolleyTool(context);
		}
		return instance;
	}

	/**
	 * The queue and its threads are made on first use.
	 */
	public synchronized RequestQueue getmRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context);
		}
		return mRequestQueue;
	}

	/**
	 * Cancels the pending requests and stops the queue. The next getInstance builds a new one.
	 */
	public void release() {
		synchronized (this) {
			if (mRequestQueue != null) {
				mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
					@Override
					public boolean apply(Request<?> request) {
						// Matches every request, whatever its tag.
						return true;
					}
				});
				mRequestQueue.stop();
			}
		}
		// The class lock is the same one getInstance uses. It is taken after the instance lock has
		// been released.
		synchronized (VolleyTool.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
