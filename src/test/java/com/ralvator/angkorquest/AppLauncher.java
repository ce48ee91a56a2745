/*
 * Finds the activity that the app's manifest marks as its launcher, builds it with Robolectric,
 * and after a short run prints the window's view tree and, for an engine activity, its scene graph
 * to standard output. Both printers walk their trees depth-first.
 */
package com.ralvator.angkorquest;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import org.andengine.entity.IEntity;
import org.andengine.ui.activity.BaseGameActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part in starting the app, here with Robolectric as the phone: starts the manifest's
 * launcher activity, lets the engine run a few seconds, and prints what the screen shows. Left out
 * of the default test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// The intent is limited to the app's own package, so only its launcher entries match;
		// get(0) takes the first and throws if there is none.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		// asSubclass throws ClassCastException if the manifest names a class that is not an
		// Activity.
		Class<? extends Activity> type = Class.forName(launcher.activityInfo.name)
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume until it is visible, so its
		// window and views exist before they are printed.
		Activity activity = Robolectric.buildActivity(type, main).setup().get();
		Play.idle(3);
		System.out.println("Started " + type.getSimpleName() + "; views:");
		printViews(activity.getWindow().getDecorView(), "  ");
		if (activity instanceof BaseGameActivity) {
			System.out.println("Scene:");
			printEntity(((BaseGameActivity) activity).getEngine().getScene(), "  ");
		}
	}

	/**
	 * Only views with an id are printed, by resource entry name, but every group is still
	 * searched, so children of containers without an id are reached too; all lines share one
	 * indent.
	 */
	private static void printViews(View view, String indent) {
		if (view.getId() != View.NO_ID) {
			System.out.println(indent + view.getResources().getResourceEntryName(view.getId()) + " ("
					+ view.getClass().getSimpleName() + ")"
					+ (view.getVisibility() == View.VISIBLE ? " visible" : " hidden"));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printViews(group.getChildAt(i), indent);
			}
		}
	}

	/**
	 * Each level of depth adds two spaces. Hidden entities are marked, and their children are
	 * still printed.
	 */
	private static void printEntity(IEntity entity, String indent) {
		System.out.println(indent + entity.getClass().getName() + " at " + entity.getX() + "," + entity.getY()
				+ " " + entity.getWidth() + "x" + entity.getHeight() + (entity.isVisible() ? "" : " hidden"));
		for (int i = 0; i < entity.getChildCount(); i++) {
			printEntity(entity.getChildByIndex(i), indent + "  ");
		}
	}
}
