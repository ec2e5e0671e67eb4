/*
 * Sets up the shared HTTP stack behind AQuery calls and holds the default AppLink retry handler.
 * configure reads limits and timeouts from Capabilities and app resources. It applies them to
 * AQuery's callback settings and to its DefaultHttpClient parameters. It may swap in a new client
 * whose HTTPS scheme uses EasySSLSocketFactory, and it may start an idle-connection monitor. The
 * retry handler is built once, lazily, from the RetryProfile lists.
 */
package net.cp.applink;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxClientAccess;
import com.androidquery.util.AQUtility;
import com.soldaria.android.R;
import com.soldaria.android.configuration.Capabilities;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Utils;
import com.soldaria.io.IdleConnectionMonitorThread;
import com.soldaria.midp.util.RetryProfile;

import net.cp.android.EasySSLSocketFactory;

import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HTTPConfiguration {
    private static DefaultAppLinkRetryHandler defaultRetryHandler = null;

    public static void configure(Context appContext) {

        Resources res = appContext.getResources();
        int HTTPThreads = Capabilities.getIntegerCapability("http_threads");
        int connectionPerRoute = Capabilities.getIntegerCapability("connections_per_route");
        boolean gzipTraffic = res.getBoolean(R.bool.http_gzip);
        String userAgent = res.getString(R.string.http_user_agent);
        boolean aqueryDebug = getHttpDebug(appContext);
        int idleMonitorThreadSleepPeriod = res.getInteger(R.integer.http_idle_monitor_thread_sleep_period_ms);
        int idleMonitorThreadMaxIdleTime = res.getInteger(R.integer.http_idle_monitor_thread_max_idle_time_ms);

        AbstractAjaxCallback.setGZip(gzipTraffic);
        AbstractAjaxCallback.setNetworkLimit(HTTPThreads);
        // The agent sent is the resource string followed by " v(", the client version and ")". The
        // log at the end prints only the base string.
        AbstractAjaxCallback.setAgent(userAgent + " v(" + Utils.getClientVersion() + ")");
        AQUtility.setDebug(aqueryDebug);

        DefaultHttpClient client = AjaxClientAccess.getClient();

        // params is the parameter object of the current client, so the settings below change that
        // client directly. The same object is reused if the client is replaced below.
        HttpParams params = client.getParams();

        int connManagerMs = Capabilities.getIntegerCapability("connection_timeout_ms");
        int socketMs = Capabilities.getIntegerCapability("http_socket_timeout_ms");
        int connectionMs = Capabilities.getIntegerCapability("http_connection_timeout_ms");

        // Sets three separate timeouts: waiting for a pooled connection, waiting for socket data,
        // and establishing the connection.
        ConnManagerParams.setTimeout(params, connManagerMs);
        HttpConnectionParams.setSoTimeout(params, socketMs);
        HttpConnectionParams.setConnectionTimeout(params, connectionMs);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(connectionPerRoute));
        // Turns off the Expect: 100-continue handshake, so request bodies are sent without waiting
        // for an interim response.
        HttpProtocolParams.setUseExpectContinue(client.getParams(), false);

        AppLinkTask.setMaxNumberAuthError(res.getInteger(R.integer.http_maxnumber_autherror));

        // When the SSL error bypass is enabled, HTTPS uses a socket factory that accepts any certificate
        if (Capabilities.isEnabled("SSLErrorBypass")) {

            // A new registry replaces the client's default one: plain HTTP on port 80 and HTTPS on
            // port 443 through EasySSLSocketFactory. A thread-safe connection manager lets
            // AQuery's parallel network threads share the new client.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", new EasySSLSocketFactory(), 443));

            ThreadSafeClientConnManager mgr = new ThreadSafeClientConnManager(params, schemeRegistry);
            AjaxClientAccess.setClient(new DefaultHttpClient(mgr, params));
        }

        // A sleep period of zero or less disables the monitor. Otherwise the thread watches the
        // connection manager of client, the client read at the top of this method.
        if (idleMonitorThreadSleepPeriod > 0) {
            IdleConnectionMonitorThread idleMonitorThread = new IdleConnectionMonitorThread(client.getConnectionManager(),
                                                                                            idleMonitorThreadSleepPeriod,
                                                                                            idleMonitorThreadMaxIdleTime);
            
            idleMonitorThread.start();
        }
        
        Ln.i("HTTP Configuration:");
        Ln.i("    GZIP Response          : %s", gzipTraffic);
        Ln.i("    Network Threads        : %d", HTTPThreads);
        Ln.i("    ConnectionPerRoute     : %d", connectionPerRoute);
        Ln.i("    ConnectionTimeout      : %d", connManagerMs);
        Ln.i("    SocketTimeout          : %d", socketMs);
        Ln.i("    HttpConnectionTimeout  : %d", connectionMs);
        Ln.i("    UserAgent              : %s", userAgent);
        Ln.i("    AQuery debug           : %s", aqueryDebug);
    }

    /**
     * Returns whether the application is built as debuggable.
     */
    private static boolean getHttpDebug(Context appContext) {
        // Any failure, including an unknown package name, returns false, so AQuery debug output
        // stays off.
        try {
            PackageManager manager = appContext.getPackageManager();
            ApplicationInfo app = manager.getApplicationInfo(appContext.getPackageName(), 0);
            return (0 != (app.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Lazily creates the default retry handler.
     */
    public static DefaultAppLinkRetryHandler getDefaultAppLinkRetryHandler() {
        // This null check is not synchronized, but the synchronized init checks again, so
        // concurrent first calls still build only one handler.
        if (defaultRetryHandler == null)
            initDefaultAppLinkRetryHandler(Utils.getContext());
        return defaultRetryHandler;
    }

    public synchronized static void initDefaultAppLinkRetryHandler(Context context_) {

        // Returns early once the handler exists, so it is built only once per process.
        if (defaultRetryHandler != null) {
            return;
        }
        // The lists and profile are stored in static fields of DefaultAppLinkRetryHandler, so they
        // apply to every instance of it, not only this one.
        defaultRetryHandler = new DefaultAppLinkRetryHandler();
        defaultRetryHandler.setExceptionBlackList(RetryProfile.getExceptionBlackList());
        defaultRetryHandler.setExceptionWhiteList(RetryProfile.getExceptionWhiteList());
        defaultRetryHandler.setHttpErrorWhiteList(RetryProfile.getHttpErrorWhiteList());
        defaultRetryHandler.setRetryProfile(RetryProfile.getRetryProfile());
    }
}
