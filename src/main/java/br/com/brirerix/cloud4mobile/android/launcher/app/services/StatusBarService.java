package br.com.brirerix.cloud4mobile.android.launcher.app.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import br.com.brirerix.cloud4mobile.android.launcher.R;
import br.com.brirerix.cloud4mobile.android.launcher.app.AppState;
import br.com.brirerix.cloud4mobile.android.launcher.app.BroadcastHandler;
import br.com.brirerix.cloud4mobile.android.launcher.app.repository.LauncherSharedPref_;
import br.com.brirerix.framework.android.logging.ILog;
import br.com.brirerix.framework.android.logging.log4j.Log4jWrapper;

import java.lang.reflect.Method;

public class StatusBarService extends Service {

	private static Thread collapseStatusBarThread;
	private ServiceHandler serviceHandler;
	private ILog log;
	private LinearLayout statusBarView;
	private WindowManager windowManager;
	private boolean isLockedByView = false;

	public static void startService(Context context) {
		context.startService(new Intent(context, StatusBarService.class));
	}

	public static void stopService(Context context) {
		context.stopService(new Intent(context, StatusBarService.class));
	}

	@Override
	public void onCreate() {
		// Messages are handled one at a time on this background thread, in arrival order.
		HandlerThread thread = new HandlerThread("StatusBarService",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		Looper serviceLooper = thread.getLooper();
		serviceHandler = new ServiceHandler(serviceLooper);
		log = new Log4jWrapper(this, StatusBarService.class);
		windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		log.d("onDestroy");
		super.onDestroy();
		// A tablet may have both the overlay and the collapse worker: remove the one and stop
		// the other.
		if(isLockedByView) {
			log.d("onDestroy - unlockStatusBar");
			unlockStatusBar();
		}
		log.d("onDestroy - interrupt worker");
		interruptOldWorker();
		// The overlay's removal finishes on the handler thread, so its looper quits after it.
		serviceHandler.post(new Runnable() {
			@Override
			public void run() {
				Looper.myLooper().quit();
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LauncherSharedPref_ launcherSharedPref = new LauncherSharedPref_(this);

		// If launcher is not forced to lock the status bar, then ask C4M Agent to lock/unlock the status bar.
		if(!launcherSharedPref.forceBlockStatusBar().get()) {
			if(launcherSharedPref.blockStatusBar().get()) {
				log.d("Status bar must be blocked, since launcher is not forced to do so, it must be done but some special API. Calling C4M Agent to do it.");
				BroadcastHandler.sendLockStatusBarBroadcast(this);
			} else {
				log.d("Status bar must be unlocked by the special api. Calling C4M Agent to do it.");
				BroadcastHandler.sendUnlockedStatusBarBroadcast(this);
			}

			// In this path nothing is posted to the handler, so neither the overlay nor the worker
			// is started.
			return START_STICKY;
		}

		Message msg = serviceHandler.obtainMessage();
		msg.arg1 = startId;

		// Business rule: if we want to block the status bar, we must send a
		// message by passing 1, otherwise pass anything and the
		// service will stop
		if (launcherSharedPref.blockStatusBar().get()) {
			// obtainMessage leaves arg2 at 0, so any value other than 1 makes the handler stop the
			// service instead of blocking.
			msg.arg2 = 1;
		}

		serviceHandler.sendMessage(msg);

		// If we get killed, after returning from here, restart
		return START_STICKY;
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			// Check if we must block the status bar
			boolean mustBlockStatusBar = (msg.arg2 == 1);

			if (mustBlockStatusBar) {

				/*
				 * This is a very specific validation only for android 4.0
				 * devices with more than 7 inches. On those devices we
				 * collapse the status bar every 100 milliseconds
				 */

				if (isTabletWithIceCreamSandwichAndMoreThan7Inches()) {
					// Interrupting the previous worker before replacing the static reference keeps
					// at most one collapsing thread running across restarts.
					interruptOldWorker();

					collapseStatusBarThread = new Thread(
							new CollapseStatusBarThread());

					collapseStatusBarThread.setName("SIDEBAR_BLOCKER");
					collapseStatusBarThread.start();
				}

				/*
				 * If the device is smaller than 7 inches, has a top
				 * notification bar or is older than ice cream sandwich, we
				 * block the status bar with an overlay view.
				 */

				if (getScreenInches() < 7
						|| getResources().getBoolean(
								R.bool.has_top_notification_bar)
						|| Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					lockStatusBar();
				}

			} else {
				// stopSelf leads to onDestroy, which removes the overlay and stops the worker.
				stopSelf();
			}
		}
	}

	// Blocks the status bar by drawing a empty layout on the top of the status
	// bar
	private void lockStatusBar() {
		// The flag is set before addView, so onDestroy still attempts removal even if adding
		// failed; unlockStatusBar tolerates a view that is not attached.
		isLockedByView = true;
		final LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final int statusBarHeight = getStatusBarHeight();

		log.d("Status bar height: " + statusBarHeight);

		// The window is not focusable but still touchable, so it swallows touches over the status
		// bar strip without taking key focus.
		final WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, statusBarHeight,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);

		localLayoutParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;

		localLayoutParams.setTitle("Status Bar Window");

		if (statusBarView == null) {
			log.d("No previous invisible status bar, new one will be created.");
			statusBarView = (LinearLayout) inflater.inflate(
					R.layout.invisible_statusbar, null);
		} else{
			log.d("Previous invisible status bar found.");

			if(!AppState.isAppLaunched()){
				log.d("Status bar already blocked.");
				// Remove the old view before adding a new one, otherwise a
				// WindowManager$BadTokenException may be thrown
				try {
					windowManager.removeView(statusBarView);
				}catch (IllegalArgumentException e){
					log.w("Error while removing old status bar", e);
				}
				log.d("Creating new status bar.");
				statusBarView = (LinearLayout) inflater.inflate(R.layout.invisible_statusbar, null);
			}else{
				log.d("Keeping using the same old status bar.");
				AppState.setAppLaunched(true);
			}
		}

		log.d("Adding the status bar to the view.");
		try {
			// Adding a view that is already attached throws IllegalStateException.
			// BadTokenException is thrown when the overlay window is not permitted.
			windowManager.addView(statusBarView, localLayoutParams);
		} catch (IllegalStateException e) {
			log.w("Status bar was already there, do nothing in this case..", e);
		}catch (WindowManager.BadTokenException exception){
			log.w("Permission denied, probably user didn't give the rights to launcher draw over other windows.");
		}
	}

	private void unlockStatusBar() {
		log.d("Unlocking status bar.");
		try {
			windowManager.removeView(statusBarView);
		} catch (IllegalArgumentException e) {
			log.w("Error while unlocking status bar: ", e);
		}
	}

	// Retrieves the status bar height, falling back to 38 pixels
	private int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimension.
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		} else {
			result = 38;
		}
		return result;
	}

	// Returns the physical screen size of the device
	private double getScreenInches() {
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// For example, 1280x800 at 160 dpi gives 8 by 5 inches, so the diagonal is sqrt(64 + 25),
		// about 9.43 inches.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		return Math.sqrt(x + y);
	}

	// Checks for Android 4.0 (API 14/15) devices larger than 7 inches
	private boolean isTabletWithIceCreamSandwichAndMoreThan7Inches() {
		return ((Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) && getScreenInches() > 7);
	}

	private void interruptOldWorker() {
		if (collapseStatusBarThread != null) {
			log.d("Worker thread is alive, checking state...");
			if (!collapseStatusBarThread.isInterrupted()) {
				log.d("Worker thread is not interrupted yet, calling interrupt...");
				collapseStatusBarThread.interrupt();
			}
		}
	}

	// Method that collapse the status bar
	private void collapseStatusBar() {
		try {
			// The collapse call goes through reflection. Any failure is only logged, and the
			// worker retries 100 ms later.
			Object statusBarService = getSystemService("statusbar");
			Class<?> statusbarManager = Class
					.forName("android.app.StatusBarManager");
			Method collapseStatusBar = statusbarManager.getMethod("collapse");

			collapseStatusBar.setAccessible(true);
			collapseStatusBar.invoke(statusBarService);
		} catch (Exception e) {
			log.w("Error in collapse status bar.", e);
		}
	}

	private final class CollapseStatusBarThread implements Runnable {
		@Override
		public void run() {
			try {
				while (Thread.currentThread().isInterrupted() == false) {
					collapseStatusBar();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					}
				}
			} catch (Exception ex) {
				log.w("Error while trying to collapse the status bar.", ex);
			}
		}
	}
}
