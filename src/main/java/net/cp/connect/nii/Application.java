/*
 * Performs process-wide setup when the Android application is created and keeps the running
 * instance for static access. onCreate wires up logging, the global context, the admin
 * configuration, the image memory cache and its out-of-memory handler, data plan state and HTTP
 * settings. It then adds dual-SIM listeners, Google Analytics opt-out, Rollbar exception capture
 * and ANR detection, each switched by a capability or a boolean resource. Low-memory and
 * configuration-change callbacks clear caches or reload the admin configuration.
 */
package net.cp.connect.nii;

import com.github.anrwatchdog.ANRWatchDog;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.configuration.Environments;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.MemoryUtils;
import com.soldaria.android.utils.SIMHelper;
import com.soldaria.android.utils.SIMHelper.SIMData;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.DataPlanChecker;
import com.soldaria.midp.util.Util;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.loopj.android.image.SmartImageView;
import com.loopj.android.image.cache.ImageCache;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import net.cp.applink.HTTPConfiguration;

public class Application extends android.app.Application {

    /**
     * With one core thread, retry tasks scheduled here run one at a time.
     */
    public static ScheduledThreadPoolExecutor RETRY_EXECUTOR = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);

    /**
     * Set at the start of onCreate; getInstance returns null before that.
     */
    private static Application instance;

    public ANRWatchDog anrWatchdog;

    private boolean mIsAppVisible;

    public boolean isAppVisible() {
        return this.mIsAppVisible;
    }

    public void setAppVisible(boolean isAppVisible) {
        this.mIsAppVisible = isAppVisible;
    }

    @Override
    public void onCreate() {
        // Assigned before any other setup step, so code that runs during the remaining steps can
        // already reach getInstance.
        instance = this;
        Ln.setConfig(new Ln.BaseConfig(this));
        Utils.setGlobalContext(getApplicationContext());
        Util.setAdminConfig(this, getResources());
        Capabilities.logCapabilitiesAndImplementations();
        ImageCache.setMemoryCacheRatio(Capabilities.getIntegerCapability("image_memory_cache_ratio"));
        // Recovery from an out-of-memory error during image loading goes to MemoryUtils with the
        // attempt count, and the handler reports a limit of three attempts.
        SmartImageView.setOutOfMemoryHandler(new SmartImageView.OutOfMemoryHandler() {
            @Override
            public boolean handleOutOfMemory(int numberOfAttemps) {
                return MemoryUtils.handleOutOfMemory(numberOfAttemps);
            }

            @Override
            public int maxNumberAttemps() {
                return 3;
            }
        });
        DataPlanChecker.initDataPlanState();
        HTTPConfiguration.configure(this);
        disableConnectionReuseIfNecessary();
        if (Capabilities.isEnabled("DualSIMDevice")) {
            setDualSIMListeners();
        }
        boolean useGoogleAnalytics = getResources().getBoolean(R.bool.use_google_analytics);
        // Opt-out is the inverse of the use_google_analytics flag: true keeps tracking on, false
        // opts the app out.
        GoogleAnalytics.getInstance(this).setAppOptOut(useGoogleAnalytics ? false : true);
        Ln.i("Using Google Analytics: %b", Boolean.valueOf(useGoogleAnalytics));
        if (getResources().getBoolean(R.bool.use_rollbar)) {
            enableExceptionCapture();
            Ln.i("Automatically capturing unhandled exceptions with Rollbar");
            // ANR detection is considered only when Rollbar capture is enabled; use_anrd on its
            // own has no effect.
            if (getResources().getBoolean(R.bool.use_anrd)) {
                enableANRDetection();
                Ln.i("Automatically capturing ANRs with ANRWatchdog");
            }
        }
        Ln.i("Completed Application setup...");
    }

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onLowMemory() {
        Ln.w("Low Memory: clearing memory cache!");
        super.onLowMemory();
        // The superclass is called first, then every cache is cleared through MemoryUtils.
        MemoryUtils.clearAllCachesAndGC(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The admin configuration is reloaded from the resources after each configuration change,
        // so values derived from resources follow the new configuration.
        Util.setAdminConfig(this, getResources());
    }

    public void enableANRDetection() {
        Ln.d("Configuring ANR-WatchDog ...");
        try {
            // Any exception while creating or starting the watchdog is logged and does not stop
            // application setup.
            this.anrWatchdog = new ANRWatchDog(5000);
            this.anrWatchdog.start();
            Ln.i("Started ANRWatchDog");
        } catch (Exception e) {
            Ln.e(e, "Error configuring ANR-WatchDog: " + e, new Object[0]);
        }
    }

    public void enableExceptionCapture() {
        Ln.d("Starting automatic exception capture ....");
        try {
            String rollbarTokenString = getResources().getString(R.string.rollbar_token);
            // An empty token skips initialisation and logs an error; a non-empty one initialises
            // Rollbar for the current environment type, reports uncaught exceptions and attaches
            // person data.
            if (Strings.notEmpty(rollbarTokenString)) {
                com.rollbar.android.Rollbar.init(getApplicationContext(), rollbarTokenString, Environments.getInstance().getCurrentEnvironmentType());
                com.rollbar.android.Rollbar.setReportUncaughtExceptions(true);
                setExceptionCapturePersonData();
                Ln.i("Started exception capture");
                return;
            }
            Ln.e("Skipping automatic exception capture (token empty)");
        } catch (Exception e) {
            Ln.e(e, "Error configuring Rollbar: " + e, new Object[0]);
        }
    }

    /**
     * Sends the MSISDN as the person ID and the stored USERNAME preference as the username. When
     * no username is stored, Rollbar receives null and only the log line shows not-logged-in.
     */
    public static void setExceptionCapturePersonData() {
        String affiliationCode = Utils.getMSISDN(false);
        String username = Utils.getSharedPreference("USERNAME");
        com.rollbar.android.Rollbar.setPersonData(affiliationCode, username, null);
        String postfix = username;
        if (username == null) {
            postfix = "not-logged-in";
        }
        Ln.d("Configured Rollbar for user %s (u=%s)", affiliationCode, postfix);
    }

    private void disableConnectionReuseIfNecessary() {
        // Build.VERSION.SDK is parsed as an integer; below level 8 the http.keepAlive system
        // property is set to false, so HTTP connections are not kept alive for reuse.
        if (Integer.parseInt(Build.VERSION.SDK) < Integer.parseInt("8")) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    private void setDualSIMListeners() {
        Ln.i("Setting TelephonyManager for dual-SIM device");
        SIMHelper simHelper = new SIMHelper(getApplicationContext());
        SIMData simDatas = simHelper.getSIMData();
        List<String> supportedMCCSSlim = Arrays.asList(getResources().getStringArray(R.array.supported_mcc_slim));
        Ln.d("SIMData: %s -> Supported MCCs %s", simDatas, supportedMCCSSlim);
        // If the UMTS MCC is in supported_mcc_slim, nothing changes. Otherwise a supported iDEN
        // MCC becomes the configuration MCC, and if neither MCC is supported only a warning is
        // logged.
        if (!supportedMCCSSlim.contains(simDatas.umtsMCC)) {
            if (supportedMCCSSlim.contains(simDatas.idenMCC)) {
                Ln.i("iDEN SIM MCC (%s) is a supported one - set as configuration MCC", simDatas.idenMCC);
                Util.setConfigurationMCC(getResources(), simDatas.idenMCC);
            } else {
                Ln.w("Neither of the two MCCs (%s, %s) is a supported one: %s", simDatas.umtsMCC, simDatas.idenMCC, supportedMCCSSlim);
            }
        }
        PhoneStateListener primaryStateListener = null;
        PhoneStateListener secondaryStateListener = null;
        // The listeners only log service state. Which one is labelled iDEN depends on
        // isPrimaryIDEN: with a primary iDEN SIM the primary listener logs IDEN changes and the
        // secondary logs UMTS changes.
        if (simDatas.isPrimaryIDEN) {
            primaryStateListener = new PhoneStateListener() {
                @Override
                public void onServiceStateChanged(ServiceState serviceState) {
                    Ln.d("IDEN Phone State changed: " + serviceState);
                }
            };
            secondaryStateListener = new PhoneStateListener() {
                @Override
                public void onServiceStateChanged(ServiceState serviceState) {
                    Ln.d("UMTS Phone State changed: " + serviceState);
                }
            };
        } else {
            primaryStateListener = new PhoneStateListener() {
                @Override
                public void onServiceStateChanged(ServiceState serviceState) {
                    Ln.d("UMTS Phone State changed: " + serviceState);
                }
            };
            secondaryStateListener = new PhoneStateListener() {
                @Override
                public void onServiceStateChanged(ServiceState serviceState) {
                    Ln.d("IDEN Phone State changed: " + serviceState);
                }
            };
        }
        simHelper.registerPhoneStateListeners(primaryStateListener, secondaryStateListener);
    }
}
