/*
 * Static wrappers around Umeng MobclickAgent analytics for the native game layer. The page-view
 * calls run on the caller's thread, while every event call is posted to the UI thread with the
 * CrazyBird singleton as context. Each wrapper swallows exceptions, but for posted calls the try
 * covers only the posting: an exception thrown later inside the Runnable is not caught here. The
 * public flag didUpdateOnlineConfigParam is also read and set by AdConfig, so the two classes
 * together request the online config fetch only once.
 */
package com.fenmenia.CrazyBird;

import com.umeng.analytics.MobclickAgent;

public class LDJniUmengHelper {
	
	/**
	 * Set to true once a fetch has been requested; AdConfig.updateOnlineConfig skips its own
	 * request when this is already true.
	 */
	public static boolean didUpdateOnlineConfigParam = false;
	
	/**
	 * Runs directly on the caller's thread and pairs with endLogPageView for the same pageName.
	 */
	public static void beginLogPageView(String pageName) {
		try {
			MobclickAgent.onPageStart(pageName);
		}
		catch (Exception e) {
		}
	}
	
	public static void endLogPageView(String pageName) {
		try {
			MobclickAgent.onPageEnd(pageName);
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * If sharedInstance() or runOnUiThread throws, the event is silently dropped; failures inside
	 * onEvent happen later on the UI thread, outside this try.
	 */
	public static void event(final String eventId) {
		try {
			CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	MobclickAgent.onEvent(CrazyBird.sharedInstance(), eventId);
		        }
		    });	
		}
		catch (Exception e) {
		}
	}
	
	public static void event(final String eventId, final String label) {
		try {
			CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	MobclickAgent.onEvent(CrazyBird.sharedInstance(), eventId, label);
		        }
		    });	
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Overload that passes an int accumulation instead of a label; the next overload passes both.
	 */
	public static void event(final String eventId, final int accumulation) {
		try {
			CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	MobclickAgent.onEvent(CrazyBird.sharedInstance(), eventId, accumulation);
		        }
			});	
		}
		catch (Exception e) {
		}
	}
	
	public static void event(final String eventId, final String label, final int accumulation) {
		try {
			CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	MobclickAgent.onEvent(CrazyBird.sharedInstance(), eventId, label, accumulation);
		        }
		    });
		}
		catch (Exception e) {
		}
	}	
	
	/**
	 * Starts a timed event that endEvent with the same eventId closes.
	 */
	public static void beginEvent(final String eventId) {
		try {
			CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	MobclickAgent.onEventBegin(CrazyBird.sharedInstance(), eventId);
		        }
		    });
		}
		catch (Exception e) {
		}
	}

	public static void endEvent(final String eventId) {
		try {
			CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	MobclickAgent.onEventEnd(CrazyBird.sharedInstance(), eventId);
		        }
		    });
		}
		catch (Exception e) {
		}
	}

	/**
	 * Labeled version; the matching endEvent must pass the same eventId and label.
	 */
	public static void beginEvent(final String eventId, final String label) {
		try {
			CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	MobclickAgent.onEventBegin(CrazyBird.sharedInstance(), eventId, label);
		        }
		    });
		}
		catch (Exception e) {
		}
	}

	public static void endEvent(final String eventId, final String label) {
		try {
			CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	MobclickAgent.onEventEnd(CrazyBird.sharedInstance(), eventId, label);
		        }
		    });
		}
		catch (Exception e) {
		}
	}

	/**
	 * Sends a duration the caller has already measured, in milliseconds, instead of timing it
	 * between begin and end calls.
	 */
	public static void eventDuration(final String eventId, final int millisecond) {
		try {
			CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	MobclickAgent.onEventDuration(CrazyBird.sharedInstance(), eventId, millisecond);
		        }
		    });
		}
		catch (Exception e) {
		}
	}
	
	public static void eventDuration(final String eventId, final String label, final int millisecond) {
		try {
			CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	MobclickAgent.onEventDuration(CrazyBird.sharedInstance(), eventId, label, millisecond);
		        }
		    });
		}
		catch (Exception e) {
		}
	}

	/**
	 * The flag is set only when the posted task runs, so a check made between this call and that
	 * moment still sees false.
	 */
	public static void updateOnlineConfig() {
		try {
			CrazyBird.sharedInstance().runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		            com.umeng.analytics.MobclickAgent.updateOnlineConfig(CrazyBird.sharedInstance());
		            LDJniUmengHelper.didUpdateOnlineConfigParam = true;
		        }
		    });
	    }
		catch (Exception e) {
		}
	}
	
	/**
	 * Runs on the caller's thread. It falls back to the empty string only when the call throws;
	 * otherwise it returns whatever MobclickAgent.getConfigParams gives back.
	 */
	public static String getConfigParams(String key) {
		String result = "";
		try {
			result = com.umeng.analytics.MobclickAgent.getConfigParams(CrazyBird.sharedInstance(), key);
		}
		catch (Exception e) {
		}
		return result;
	}
}
