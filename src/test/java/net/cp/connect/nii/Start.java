package net.cp.connect.nii;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider2;
import com.soldaria.android.main.SplashScreen;
import com.soldaria.stubs.CogServer;
import com.twitter.stubs.TwitterServer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.cp.stubs.AppLinkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README, "Start"): the host's part of starting the app. It starts the stand-in servers of stubs/
 * on localhost and registers the contacts-provider stand-in; Robolectric makes the Application the manifest names; then
 * the app runs from the manifest's launcher activity, and each screen it reaches is printed: the activity, its visible
 * texts and buttons, and any dialog. The tests use the same host steps.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** How long the app may work before it starts its next screen. */
	private static final long SCREEN_WAIT_MS = 30000;

	/**
	 * Services by class name for the current application, created on first start and reused on
	 * later starts, as Android keeps one instance of a running service.
	 */
	private static final Map<String, Service> sServices = new HashMap<String, Service>();

	private static AppLinkServer sAppLink;

	private static TwitterServer sTwitter;

	private static android.app.Application sApplication;

	private static CogServer sCog;

	/** Whether the screens that go by themselves (the splash) are printed: the start command's run */
	private static boolean sPrintAll;

	@Test
	public void start() throws Exception {
		CogServer cog = CogServer.start(CogServer.DEFAULT_PORT);
		AppLinkServer appLink = new AppLinkServer();
		appLink.start();
		TwitterServer twitter = TwitterServer.start(TwitterServer.DEFAULT_PORT);
		try {
			registerContactsProvider();
			sPrintAll = true;
			// The loop ends when the app starts no new activity within SCREEN_WAIT_MS; every
			// screen reached is printed once.
			for (Activity activity = launch(); activity != null; activity = next()) {
				System.out.println(screen(activity));
			}
		} finally {
			// Stopped in finally so the fixed ports are given up even when the run throws.
			cog.stop();
			appLink.stop();
			twitter.stop();
		}
	}

	/**
	 * The host's part before the app runs: the stand-in servers (started once for the test's JVM), the contacts
	 * provider stand-in and the phone's number; returns the AppLink stand-in.
	 */
	public static AppLinkServer servers() throws Exception {
		// The servers listen on fixed default ports, so they are started only once per JVM; later
		// calls reuse them.
		if (sAppLink == null) {
			sCog = CogServer.start(CogServer.DEFAULT_PORT);
			sAppLink = new AppLinkServer();
			sAppLink.start();
			sTwitter = TwitterServer.start(TwitterServer.DEFAULT_PORT);
		}
		// Registered on every call: each test gets a new Application, which has no provider of its
		// own.
		registerContactsProvider();
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setLine1Number("+15550100");
		return sAppLink;
	}

	/**
	 * Signs a user in as a new user would, on the stand-in servers (started once for the test's JVM): from the
	 * launcher through the intro and the sign-in screen; returns the screen it leads to.
	 */
	public static Activity signIn(String user, String password) throws Exception {
		servers();
		launch();
		next().findViewById(com.soldaria.android.R.id.button_login).performClick();
		Activity login = next();
		((EditText) login.findViewById(com.soldaria.android.R.id.login_id)).setText(user);
		((EditText) login.findViewById(com.soldaria.android.R.id.login_password)).setText(password);
		login.findViewById(com.soldaria.android.R.id.btn_login).performClick();
		return next();
	}

	/**
	 * Signs a new user up as a new user would, on the stand-in servers (started once for the test's JVM): from the
	 * launcher through the intro to the sign-up form, filled in and sent, then the terms agreed to; returns the sign-up
	 * screen.
	 */
	public static Activity signUp(String firstName, String lastName, String email, String password) throws Exception {
		Activity signup = signUpForm(firstName, lastName, email, password);
		// Sending the form opens the terms; the agree button's result is then handed back to the
		// sign-up screen.
		answer(signup, next(), com.soldaria.android.R.id.termsandconditionsagreebutton);
		return signup;
	}

	/**
	 * As {@link #signUp} up to the form sent, which opens the terms (the next screen); returns the sign-up screen.
	 */
	public static Activity signUpForm(String firstName, String lastName, String email, String password) throws Exception {
		servers();
		launch();
		next().findViewById(com.soldaria.android.R.id.button_signup).performClick();
		Activity signup = next();
		((EditText) signup.findViewById(com.soldaria.android.R.id.signup_firstname)).setText(firstName);
		((EditText) signup.findViewById(com.soldaria.android.R.id.signup_lastname)).setText(lastName);
		((EditText) signup.findViewById(com.soldaria.android.R.id.signup_email)).setText(email);
		((EditText) signup.findViewById(com.soldaria.android.R.id.signup_password)).setText(password);
		signup.findViewById(com.soldaria.android.R.id.btn_signup).performClick();
		return signup;
	}

	/**
	 * Taps the button of a screen started for its result, then hands its result to the screen that started it, as
	 * Android does when it finishes.
	 */
	public static void answer(Activity caller, Activity started, int button) {
		started.findViewById(button).performClick();
		shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
	}

	/** The Cog stand-in that {@link #servers} started. */
	public static CogServer cog() {
		return sCog;
	}

	/** The AppLink stand-in that {@link #servers} started. */
	public static AppLinkServer appLink() {
		return sAppLink;
	}

	/** The Twitter stand-in that {@link #servers} started. */
	public static TwitterServer twitter() {
		return sTwitter;
	}

	public static void registerContactsProvider() {
		Robolectric.setupContentProvider(ContactsProvider2.class, ContactsContract.AUTHORITY);
	}

	/**
	 * Starts the manifest's launcher activity.
	 */
	public static Activity launch() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Compared by identity: a different instance means a new test's application.
		if (app != sApplication) {
			// a new test's application: the services of the last one are gone; a running one stays
			sServices.clear();
			sApplication = app;
		}
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	private static Activity start(Intent intent) throws Exception {
		// The intent must name its component, and the class must extend Activity, or asSubclass
		// throws.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Services the new activity asked for while being set up are started before it is
		// returned.
		startServices();
		return activity;
	}

	/**
	 * Does Android's part while the app works: creates and starts the services it asks for and runs its main looper,
	 * until it starts its next activity (returned) or the wait is over (null). The splash shows for its time, goes, and
	 * the wait goes on.
	 */
	public static Activity next() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so the lambda keeps it in the
		// array for the code below.
		if (!runUntil(() -> (next[0] = app.getNextStartedActivity()) != null)) {
			return null;
		}
		if (!SplashScreen.class.getName().equals(next[0].getComponent().getClassName())) {
			return start(next[0]);
		}
		// The splash is never returned: it is run here until it finishes itself, then torn down.
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, next[0]).setup();
		if (sPrintAll) {
			System.out.println(screen(splash.get()));
		}
		// Each round moves the main looper's clock 500 ms, so the splash's delayed work runs
		// without waiting that long in real time. The result is ignored: a splash still open after
		// the wait is torn down all the same.
		runUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return splash.get().isFinishing();
		});
		splash.pause().stop().destroy();
		// A new wait starts for the activity the splash opened.
		return next();
	}

	/**
	 * Does Android's part (as {@link #next()}) until the condition holds (true) or the wait is over (false).
	 */
	public static boolean runUntil(BooleanSupplier condition) throws Exception {
		// Wall-clock time, not looper time: work on other threads and on the servers takes real
		// time, and the 50 ms sleep lets it run. A 30000 ms wait allows about 600 rounds.
		long end = System.currentTimeMillis() + SCREEN_WAIT_MS;
		while (System.currentTimeMillis() < end) {
			startServices();
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	private static void startServices() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Drains every queued start. A service started twice gets onStartCommand twice, always
		// with flags 0 and start id 1.
		for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
			String name = intent.getComponent().getClassName();
			Service service = sServices.get(name);
			if (service == null) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
				sServices.put(name, service);
			}
			service.onStartCommand(intent, 0, 1);
		}
	}

	/**
	 * @return what the activity shows: its name and title, its visible texts, fields and buttons, and the dialog on it
	 */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getName() + ": " + activity.getTitle() + "\n");
		texts(activity.getWindow().getDecorView(), out);
		// The latest dialog of any activity; printed only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("  dialog:\n");
			texts(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		// A hidden or clipped view is skipped together with all of its children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// EditText and Button are TextViews, so they must be checked first. A TextView with empty
		// text prints nothing, and a printed view's children are not visited.
		if (view instanceof EditText) {
			out.append("  [field ").append(((EditText) view).getHint()).append("] ").append(((EditText) view).getText()).append('\n');
		} else if (view instanceof Button) {
			out.append("  [").append(((Button) view).getText()).append("]\n");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
