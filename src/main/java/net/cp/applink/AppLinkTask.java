/*
 * Builds and runs AppLink HTTP GET or POST requests through AQuery, normally appending the user's
 * credentials and client version as standard parameters. Each run hands the parser, response class
 * and JSON success flag to a new AppLinkTask$AppLinkTransformer, and results arrive through
 * handleSuccessResponseInternal or handleErrorResponseInternal. For executeSync, a CountDownLatch
 * blocks the caller until one of those internal handlers fires, and the base overridable handlers
 * store the result, status or throwable for it to return. For executeAsync, subclasses must
 * override those handlers, because the base versions throw. Failed requests with a retry handler
 * are rescheduled on a static five-thread scheduler, and the scheduled runnables are tracked in a
 * static set.
 */
package net.cp.applink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.KeyEvent;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.soldaria.android.configuration.Environments;
import com.soldaria.android.utils.BannerEventData$NetworkUnreachable;
import com.soldaria.android.utils.Event;
import com.soldaria.android.utils.Ln;
import com.soldaria.android.utils.Strings;
import com.soldaria.android.utils.Utils;
import com.soldaria.midp.util.RetryProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * AppLink task executed synchronously or asynchronously.<br/>
 * 
 * Each AppLinkTask provides the following capabilities: automatically add
 * standard AppLink parameters, configures parser transformation, manages sync
 * and async AppLinkTask execution and manages retries.
 * 
 */
public class AppLinkTask<T> {
	/**
	 * Debug-only timer that dumps retriesQueue once a minute; it stays null when debug logging is
	 * off, and cancelAllRetries cancels it and sets it back to null.
	 */
	private static Timer timerLogging = null;
	/**
	 * Static and shared by every task, so setMaxNumberAuthError changes it process-wide.
	 */
	static int MAX_NUMBER_ERROR_AUTH = 3;
	/**
	 * normalizeAppLinkBaseURL appends this path to any base URL that does not already end with it.
	 */
	private static final String CONTEXT_PATH_APPLINK = "/cp/applink/";
	private static final String JSON_PREFIX = "/*-secure-";
	private static final String JSON_POSTFIX = "*/";

	/**
	 * Created lazily by the constructors through initialiseRetries; cancelAllRetries shuts it down
	 * and sets it to null, so doRetry schedules nothing until a later constructor creates a new
	 * one.
	 */
	private static ScheduledThreadPoolExecutor schedulerRetries = null;
	/**
	 * doRetry adds each scheduled retry runnable here; it shares its lifecycle with
	 * schedulerRetries and is cleared and set to null by cancelAllRetries.
	 */
	static Set<AppLinkTask$AppLinkTaskRunnable> retriesQueue = null;

	// Verb of the HTTP request
	private AppLinkTask$Verb verb = null;

	// URL of the request
	String url = null;

	// List of NameValue for this URL
	private List<NameValuePair> params = null;

	/**
	 * When non-null, a POST sends this map as AQuery params with any name/value params merged in;
	 * when null, params are sent as a URL-encoded form body.
	 */
	private Map<String, Object> multipartParams = null;

	/**
	 * One minute, used as both the initial delay and the period of the retry log dump.
	 */
	private static final int RETRIES_INTERVAL_MS = 60000;

	// Command of this HTTP request
	private final String command;

	// Class to be used to de parser the response
	protected Class<?> clazz = null;

	/**
	 * A progress dialog appears only when this is set and progressMsgResId is positive; both are
	 * set through setProgressMessage.
	 */
	private Activity sourceActivity;
	private int progressMsgResId = -1;
	/**
	 * Only executeSync creates this, so in async mode the internal handlers skip the countDown.
	 */
	private CountDownLatch latch;

	/**
	 * Read at every execution, so setParser affects the next request or retry.
	 */
	private AppLinkTask$AppLinkTaskResponseParser parser;

	/**
	 * Moves from INIT to EXECUTING, then to RETRYING, DONE or ERROR; a constructor sets
	 * ERROR_STANDARD_PARAMS when credentials are missing, and executeHttpRequest then fails the
	 * task without sending anything.
	 */
	private AppLinkTask$State state = AppLinkTask$State.INIT;

	// Synchronous or asynchronous initialization
	private boolean sync = false;

	// AQuery instance for this RESTful call
	private final AQuery aq;

	// AjaxCallBack
	private final AppLinkTask$AppLinkAjaxCallback callback;

	// Internal response JSON object... In case of synchronous call
	private JSONObject jsonResponse = null;

	// Internal generic response ... In case of synchronous call
	private Object response = null;

	// Internal throwable ... In case of synchronous call
	private Throwable throwable = null;

	// URL Call AjaxStatus
	AjaxStatus status = null;

	// JSON Jackson factory
	static JsonFactory factory = null;

	// Jackson object mapper
	static ObjectMapper mapper = null;

	private ProgressDialog progressDialog;

	int numErrorAuth = 0;

	/**
	 * Random value in [0, 99999999) that is the only input to equals and hashCode and also
	 * prefixes getKey, so two tasks are equal only when they draw the same id.
	 */
	private final long id;

	/**
	 * Retry attempts consulted so far; it is passed to the retry handler and then incremented,
	 * whether or not a retry is scheduled.
	 */
	protected int numberRetries = 0;

	private AppLinkRetryHandler retryHandler = null;

	/**
	 * Defaults to true and is passed to the transformer each time the request runs.
	 */
	private boolean checkSuccessJson = true;

	/**
	 * Static initialization
	 */
	static {
		// Lenient parsing lets responses with raw control characters or unusual backslash escapes
		// deserialize instead of failing.
		factory = new JsonFactory();
		factory.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
		factory.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);

		mapper = new ObjectMapper(factory);
		// Unknown JSON properties are ignored, so extra server fields do not break mapping into
		// clazz.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * AppLinkTask doing a GET on the given URL, without standard params
	 * 
	 * @param clazz
	 * @param url
	 */
	@SuppressWarnings("rawtypes")
	public AppLinkTask(Class<?> clazz, String url) {

		// This constructor uses the given URL exactly as passed: command is null, no base URL is
		// applied and no standard params are added.
		this.verb = AppLinkTask$Verb.GET;
		this.command = null;
		this.url = url;
		params = null;
		multipartParams = null;
		this.clazz = clazz;
		// AsyncHttpClient creation
		aq = new AQuery(Utils.getContext());
		callback = new AppLinkTask$AppLinkAjaxCallback(this, clazz);
		id = (new Random()).nextInt(99999999);
		// Unsynchronized fast check; initialiseRetries checks again under the class lock, so two
		// racing constructors create only one scheduler.
		if (schedulerRetries == null) {
			initialiseRetries();
		}
	}

	/**
	 * Shared constructor for all the others: the URL is the normalized environment base plus
	 * command, and when requested the standard params are appended in place to the given list (or
	 * to a new one if it is null).
	 */
	@SuppressWarnings("rawtypes")
	private AppLinkTask(Class<?> clazz, AppLinkTask$Verb verb, String command, boolean addStandardParams, List<NameValuePair> params,
			Map<String, Object> multipartParams) {
		this.verb = verb;
		this.command = command;
		this.url = getDefaultApplinkBaseURL() + command;
		this.params = addStandardParams ? addStandardParams(params) : params;
		this.multipartParams = multipartParams;
		// Setting response Class
		this.clazz = clazz;
		// AsyncHttpClient creation
		aq = new AQuery(Utils.getContext());
		callback = new AppLinkTask$AppLinkAjaxCallback(this, clazz);
		id = (new Random()).nextInt(99999999);
		if (schedulerRetries == null) {
			initialiseRetries();
		}
	}

	/**
	 * Static synchronized double-checked setup of the shared retry scheduler, queue and, when
	 * debug logging is on, the logging timer.
	 */
	static synchronized void initialiseRetries() {
		if (schedulerRetries == null) {
			schedulerRetries = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(5);
			retriesQueue = new HashSet<AppLinkTask$AppLinkTaskRunnable>();
			initRetriesTimerLogging();
		}
	}

	/**
	 * Cancel current retries
	 */
	public static void cancelAllRetries() {
		// Any failure during shutdown is logged and swallowed, so callers never see an exception.
		try {
			Ln.d("Canceling all scheduled HTTP tasks");
			if (schedulerRetries != null) {
				// shutdownNow interrupts running retries and drops queued ones; setting the field
				// to null makes doRetry refuse further retries until a new task reinitialises it.
				List<Runnable> response = schedulerRetries.shutdownNow();
				schedulerRetries = null;
				Ln.i("Canceled %d scheduled retries", response != null ? response.size() : "0");
			} else {
				Ln.w("AppLinkTask scheduler is NULL!");
			}
			// toget RID of all refs
			if (retriesQueue != null) {
				retriesQueue.clear();
				retriesQueue = null;
				Ln.i("Clean AppLink retries queue");
			} else {
				Ln.w("AppLinkTask retriesQueue is NULL!");
			}
			if (timerLogging != null) {
				timerLogging.cancel();
				timerLogging = null;
			} else {
				Ln.i("Canceled AppLink retries logging");
			}
		} catch (Exception e) {
			Ln.e(e, "Error canceling all retries");
		}
	}

	/**
	 * The varargs are name/value pairs: ("a","1","b","2") becomes a=1 and b=2, and an odd count
	 * makes buildParams throw IllegalArgumentException.
	 */
	public AppLinkTask(AppLinkTask$Verb verb, String command, String... params) {
		this(null, verb, command, true, buildParams(params), null);
	}

	public AppLinkTask(AppLinkTask$Verb verb, String command, List<NameValuePair> params) {
		this(null, verb, command, true, params, null);
	}

	public AppLinkTask(AppLinkTask$Verb verb, String command, boolean addStandardParams, List<NameValuePair> params) {
		this(null, verb, command, addStandardParams, params, null);
	}

	@SuppressWarnings("rawtypes")
	public AppLinkTask(Class<?> clazz, AppLinkTask$Verb verb, String command, String... params) {
		this(clazz, verb, command, true, buildParams(params), null);
	}

	@SuppressWarnings("rawtypes")
	public AppLinkTask(Class<?> clazz, AppLinkTask$Verb verb, String command, List<NameValuePair> params) {
		this(clazz, verb, command, true, params, null);
	}

	@SuppressWarnings("rawtypes")
	public AppLinkTask(Class<?> clazz, AppLinkTask$Verb verb, String command, boolean addStandardParams, List<NameValuePair> params) {
		this(clazz, verb, command, addStandardParams, params, null);
	}


	/**
	 * AppLink POST with multipart params
	 * 
	 * @param command
	 * @param multipartParams
	 */
	public AppLinkTask(String command, boolean addStandardParams, Map<String, Object> multipartParams) {
		// The multipart constructors always use POST.
		this(null, AppLinkTask$Verb.POST, command, addStandardParams, null, multipartParams);
	}

	/**
	 * AppLink POST with multipart params
	 * 
	 * @param command
	 * @param addStandardParams
	 * @param clazz
	 * @param multipartParams
	 */
	@SuppressWarnings("rawtypes")
	public AppLinkTask(Class<?> clazz, String command, boolean addStandardParams, Map<String, Object> multipartParams) {
		this(clazz, AppLinkTask$Verb.POST, command, addStandardParams, null, multipartParams);
	}

	/**
	 * AppLink POST with params + multipart params
	 * 
	 * @param command
	 * @param addStandardParams
	 * @param clazz
	 * @param params
	 * @param multipartParams
	 */
	@SuppressWarnings("rawtypes")
	public AppLinkTask(Class<?> clazz, String command, boolean addStandardParams, List<NameValuePair> params,
			Map<String, Object> multipartParams) {
		this(clazz, AppLinkTask$Verb.POST, command, addStandardParams, params, multipartParams);
	}

	/**
	 * Execute async
	 */
	public void executeAsync() {
		// Executing on PreExecute
		onPreExecute();
		// Executin background request
		executeHttpRequest();
	}

	/**
	 * Execute sync
	 */
	public Object executeSync() throws Throwable {
		// Must be set before the request starts, because the base handlers store results only when
		// sync is true and throw otherwise.
		sync = true;
		onPreExecute();
		// The latch is created before the request is sent, so an error raised synchronously inside
		// executeHttpRequest counts it down first and await returns at once. A scheduled retry
		// does not count it down, so the caller keeps waiting for a later attempt.
		latch = new CountDownLatch(1);
		executeHttpRequest();
		// Blocks until handleSuccessResponseInternal or a non-retried handleErrorResponseInternal
		// releases the latch.
		if (latch != null)
			latch.await();
		// A stored failure is rethrown as-is; when e was null it is an AppLinkException built from
		// the AjaxStatus.
		if (throwable != null) {
			throw throwable;
		}
		// A JSONObject result takes precedence over a POJO result.
		return jsonResponse != null ? jsonResponse : response;
	}


	public String getURL() {
		// Params are encoded into the query string; for example, url ".../cp/applink/x" with
		// drf=json gives ".../cp/applink/x?drf=json".
		return params != null ? addParams(url, params) : url;
	}

	/**
	 * Execute HTTP request
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void executeHttpRequest() {
		// If state is erroneus just return
		if ((state == AppLinkTask$State.ERROR_STANDARD_PARAMS)) {			
			// No request is sent; the error still goes through doRetry, so a retry handler may
			// schedule another attempt with the same params.
			handleErrorResponseInternal(new AppLinkException("User credentials are not ready", null), null);
		} else {
			// Executing
			state = AppLinkTask$State.EXECUTING;
			// A fresh transformer is set on each run, so changes to parser, clazz or the success
			// check take effect on retries.
			aq.transformer(new AppLinkTask$AppLinkTransformer(parser, clazz, checkSuccessJson));
			try {
				switch (verb) {
				case GET:
					String getURL = getURL();
					callback.url(getURL);						
					// The query string carries selfAuthPassword, so it is masked before logging.
					Ln.i("GET HTTP request: %s", hidePassword(getURL));
					showProgressDialog();
					aq.ajax(callback);
					break;
				case POST:
					// Raw map because AQuery params mix Object values, such as an HttpEntity or
					// multipart values, under String keys.
					Map paramsToFile = new HashMap();
					if (multipartParams != null) {
						paramsToFile.putAll(multipartParams);
						// params are put after multipartParams, so a name/value pair replaces a
						// multipart entry with the same key.
						if (params != null) {
							for (NameValuePair pair : params) {
								paramsToFile.put(pair.getName(), pair.getValue());
							}
						}
					} else {
						if (params != null) {
							// The form-encoded UTF-8 body is passed under the "%entity" key with a
							// matching Content-Type header; with no params and no multipart map
							// the POST is sent with an empty param map.
							paramsToFile.put("%entity", new UrlEncodedFormEntity(params, HTTP.UTF_8));
							callback.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
						}
					}
					Ln.i("POST HTTP request: %s with params: %s (multipartParams=%s)", this.url, hidePassword(params), multipartParams != null ? multipartParams.keySet() : "<none>");
					callback.url(this.url);
					callback.params(paramsToFile);
					showProgressDialog();
					aq.ajax(callback);
					break;
				// Any other verb only logs an error, and no handler is called.
				default:
					Ln.e("Error trying to execute request that is not a GET or a POST - Verb: %s", verb);
					break;
				}
			} catch (Exception e) {
				// Exceptions thrown while building the request, such as while encoding the entity,
				// go through normal error handling and may be retried.
				Ln.e("Error executing HTTP request - message:%s", e.getMessage());
				handleErrorResponseInternal(e, null);
			}
		}
	}

	// Masks the self auth password before the text is logged
	private static String hidePassword(Object text) {
		// The value is cut at the next '&', ',' or ']', which covers both query strings and
		// List.toString output; for example, "u=a&selfAuthPassword=s3&d=b" becomes
		// "u=a&selfAuthPassword=<hidden>&d=b".
		return String.valueOf(text).replaceAll("selfAuthPassword=[^&,\\]]*", "selfAuthPassword=<hidden>");
	}

	private void showProgressDialog() {
		if (progressMsgResId > 0 && sourceActivity != null) {
			progressDialog = new ProgressDialog(sourceActivity);
			progressDialog.setCancelable(false);
			// The dialog cannot be cancelled, and this listener also consumes the first press of
			// the search key so it cannot act while the request runs.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// @formatter:off
					if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
						return true;
					}
					return false;
					// @formatter:on
				}
			});
			progressDialog.setMessage(sourceActivity.getString(progressMsgResId));
			progressDialog.show();
		}
	}

	private void hideProgressDialog() {
		// Hides only a dialog that showProgressDialog actually created, so it is harmless to call
		// when no dialog was shown.
		if (progressMsgResId > 0 && sourceActivity != null && progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public AQuery getAquery() {
		return aq;
	}

	public AppLinkTask$AppLinkAjaxCallback getCallback() {
		return callback;
	}

	public AjaxStatus getAjaxStatus() {
		return status;
	}

	public AppLinkRetryHandler getRetryHandler() {
		return retryHandler;
	}

	public AppLinkTask$State getState() {
		return state;
	}

	public void setRetryHandler(AppLinkRetryHandler retryHandler) {
		this.retryHandler = retryHandler;
	}

	// *************************
	// * To be overriden.
	// *************************

	/**
	 * Callback method on pre-execute to be overriden if necessary
	 */
	public void onPreExecute() {
	}


	/**
	 * Method to be overriden... In case of an asynchronous call the developer
	 * must override this method to get the JSON object
	 * 
	 * Called when HTTP response is retrieved as a JSON object
	 * 
	 * @param o
	 */
	public void handleSuccessResponse(JSONObject o, AjaxStatus status) {
		// In sync mode the result and status are stored for executeSync; in async mode a subclass
		// must override this method.
		if (sync) {
			Ln.v("Called JSONObject handleSuccessResponse with %s", o);
			jsonResponse = o;
			this.status = status;

		} else
			throw new RuntimeException("You must override this method");
	}

	/**
	 * Method to be overriden... In case of an asynchronous call the developer
	 * must override this method to get the POJO
	 * 
	 * Called when HTTP response is retrieved as a POJO
	 * 
	 * @param o
	 */
	public void handleSuccessResponse(T o, AjaxStatus status) {
		if (sync) {
			Ln.v("Called Class handleSuccessResponse with %s", o);
			response = o;
			this.status = status;
		} else
			throw new RuntimeException("You must override this method");
	}



	/**
	 * Method to be overriden... Called when HTTP response is retrieved with
	 * errors (i.e. not 200)
	 * 
	 * @param e
	 * @param status
	 */
	@SuppressWarnings("static-access")
	public void handleErrorResponse(Throwable e, AjaxStatus status) {
		if (sync) {
			this.status = status;
			// When e is null the exception is built from status, so status must be non-null in
			// that case.
			this.throwable = e != null ? e : new AppLinkException(status.getCode(), status.getMessage(), status.getError());
		} else
			throw new RuntimeException("You must override this method");
	}

	// ***************************************************************************************************
	// ******************** AQUERY internal crap
	// ********************
	// ***************************************************************************************************

	/**
	 * Internal call to handle successful response of the current task
	 * 
	 * @param response
	 * @param status
	 */
	@SuppressWarnings("unchecked")
	final void handleSuccessResponseInternal(final Object response, final AjaxStatus status) {
		// The dialog is hidden before dispatch so a subclass handler can start new UI.
		hideProgressDialog();
		Ln.v("Received AppLink response - response instanceof JSONObject: %b,", response instanceof JSONObject);
		// The runtime type picks the overload: JSONObject results go to the JSON handler, and
		// everything else is cast unchecked to T.
		if (response instanceof JSONObject) {
			handleSuccessResponse((JSONObject) response, status);
		} else {
			handleSuccessResponse((T) response, status);
		}
		// Updating status
		state = AppLinkTask$State.DONE;
		if (latch != null) {
			Ln.v("Received AppLink response - opening sync latch");
			latch.countDown();
		}
	}

	/**
	 * Decides between retrying and failing; a retried attempt leaves the dialog, the state and the
	 * latch untouched.
	 */
	final void handleErrorResponseInternal(Throwable e, final AjaxStatus status) {
		if (status != null) {
			// The status is invalidated before the retry decision.
			status.invalidate();
		}
		// Only when no retry is scheduled does the task become ERROR, notify listeners and release
		// any waiter.
		if (!doRetry(e)) {
			state = AppLinkTask$State.ERROR;
			// Notify the network banner that the network is unreachable
			if ((status != null) && (status.getCode() == -101) && !Utils.isNetworkAvailable()) {
				// Code -101 together with no available network posts a NetworkBanner event on the
				// default EventBus.
				Ln.d("Error -101 and network determined as unavailable: launch <netowrk unreachable> event for banner warning");
				BannerEventData$NetworkUnreachable data = new BannerEventData$NetworkUnreachable();
				Event.NetworkBanner event = new Event.NetworkBanner(0, data);
				EventBus.getDefault().post(event);
			}

			// Order matters: the throwable is stored by handleErrorResponse before the latch
			// opens, so executeSync sees it.
			hideProgressDialog();
			handleErrorResponse(e, status);
			if (latch != null) {
				latch.countDown();
			}
		}
	}

	/**
	 * Retry current task if retry handler is not null
	 * 
	 * @param e
	 * @return
	 */
	private boolean doRetry(Throwable e) {
		// A retry needs both a retry handler and a live scheduler; if either is missing the error
		// is final.
		boolean willRetry = false;
		if (retryHandler != null) {
			if (schedulerRetries != null) {
				Ln.i("Error doing AppLinkTask - checking retry policy with class: %s", retryHandler.getClass().getName());
				RetryProfile.RetryTuple tuple = retryHandler.retryRequest(e, numberRetries);
				numberRetries++;
				// Identity comparison with the NO_RETRY constant: any other tuple supplies the
				// delay in milliseconds.
				if (RetryProfile.NO_RETRY != tuple) {
					// Recoverable exception
					long interval = tuple.getInterval();
					AppLinkTask$AppLinkTaskRunnable task = new AppLinkTask$AppLinkTaskRunnable(this, interval);
					// The runnable is scheduled and recorded in retriesQueue so the logging timer
					// and cancelAllRetries can see it.
					schedulerRetries.schedule(task, interval, TimeUnit.MILLISECONDS);
					retriesQueue.add(task);
					Ln.i("Error doing AppLinkTask - task " + id + " configured to be retried on %d ms.", interval);
					state = AppLinkTask$State.RETRYING;
					willRetry = true;
				}
			} else {
				Ln.w("Not scheduling any new retry as all the retries has been cancelled");
			}
		} else {
			Ln.d("Error doing AppLinkTask - not retrying as there is no Retry Handler");
		}
		return willRetry;
	}

	/**
	 * Get current key for this task
	 * 
	 * @return
	 */
	final String getKey() {
		// Example: id 42, GET, url "srv/cp/applink/x" and params drf=json, u=a give "42:GET
		// srv/cp/applink/x?drf=json&u=a"; values are raw, so callers mask the password before
		// logging.
		String key = id + ":" + verb.toString() + " " + url;
		boolean first = true;
		if (params != null) {
			for (NameValuePair pair : params) {
				key += (first ? "?" : "&") + pair.getName() + "=" + pair.getValue();
				first = false;
			}
		}
		if (multipartParams != null) {
			key += "---#multipartParams=" + multipartParams.size();
		}

		return key;
	}

	/**
	 * Initialise retries logging
	 */
	private static void initRetriesTimerLogging() {
		// The timer is created only when debug logging is enabled at the time the scheduler is
		// initialised.
		if (Ln.isDebugEnabled()) {
			Ln.i("Initializing retries timer logging!");
			timerLogging = new Timer("HTTP Retries Timer Logging");
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					Ln.d("--- Start current HTTP retries ---");
					if (retriesQueue.isEmpty()) {
						Ln.d("No retries scheduled");
					} else {
						for (AppLinkTask$AppLinkTaskRunnable r : retriesQueue) {
							AppLinkTask t = r.getTask();
							// Milliseconds until the retry fires; the value turns negative once
							// the trigger time has passed.
							long remainingTime = r.getTimeTrigger() - System.currentTimeMillis();
							Ln.d("    " + hidePassword(t.getKey()) + "--- retries=" + t.numberRetries + "/remainingTime(ms.)=" + remainingTime + " (delay(ms.)=" + r.getDelay() + ")");
						}
					}
					Ln.d("--- End current HTTP retries ---");
				}
			};
			// The first dump comes one minute after setup and then repeats every minute.
			timerLogging.scheduleAtFixedRate(task, RETRIES_INTERVAL_MS, RETRIES_INTERVAL_MS);
		}
	}

	// ***************************************************************************************************
	// ******************** AVAILABLE OPERATIONS
	// ********************
	// ***************************************************************************************************

	/**
	 * Set progress message and sourceActivity
	 * 
	 * @param progressMsgResId
	 * @param sourceActivity
	 */
	public void setProgressMessage(int progressMsgResId, Activity sourceActivity) {
		// A progress dialog appears only with a positive resource id and a non-null activity.
		this.progressMsgResId = progressMsgResId;
		this.sourceActivity = sourceActivity;
	}

	/**
	 * Standard JSON response checker
	 * 
	 * @param response
	 * @throws AppLinkException
	 */
	static void checkSuccessAppLinkResponse(String response) throws AppLinkException {
		// Plain substring match with exact spacing: {"success": "false"} throws, but
		// {"success":"false"} does not.
		if (response.contains("\"success\": \"false\"")) {
			Ln.w("JSON error response: %s", response);
			throw new AppLinkException("JSON error response", response);
		}
	}

	/**
	 * JSON response sanitization
	 * 
	 * @param jsonResponse
	 * @return
	 */
	public static String sanitizeAppLinkResponse(String jsonResponse) {
		String retval = jsonResponse.trim();
		if (retval.startsWith(JSON_PREFIX)) {
			retval = retval.replace(JSON_PREFIX, "").replace(JSON_POSTFIX, "");
		}
		return retval;
	}

	private static String addParams(String url, List<NameValuePair> params) {
		// Uri.Builder percent-encodes each pair and keeps any query already present in url.
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (NameValuePair pair : params) {
			builder.appendQueryParameter(pair.getName(), pair.getValue());
		}
		return builder.build().toString();
	}

	static List<NameValuePair> buildParams(String... params) {
		// An odd count cannot form name/value pairs, so it is rejected before anything is built.
		if ((params.length % 2) != 0) {
			throw new IllegalArgumentException("ERROR: Trying to setup a HttpTask without correct name-value (" + Arrays.asList(params) + ")");
		}
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		for (int i = 0; i < params.length; i++) {
			// The ++i inside the call consumes the value, so each loop pass advances two slots.
			result.add(new BasicNameValuePair(params[i], params[++i]));
		}
		return result;
	}

	/**
	 * Later pairs with the same name overwrite earlier ones in the map.
	 */
	static Map<String, String> buildParams(List<NameValuePair> params) {
		Map<String, String> mapParams = new HashMap<String, String>();
		for (NameValuePair pair : params) {
			mapParams.put(pair.getName(), pair.getValue());
		}
		return mapParams;
	}

	/**
	 * Missing credentials only set ERROR_STANDARD_PARAMS; the five params are appended regardless,
	 * possibly with empty values, and the given list is modified in place.
	 */
	List<NameValuePair> addStandardParams(List<NameValuePair> params) {

		// Instancing list of params if necessary
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}
		String userId = Utils.getUser();
		String userDomain = Utils.getDomain();
		String selfAuthPass = Utils.getUserPassword();
		String appVersion = Utils.getClientVersion();
		if (Strings.isEmpty(userId) || Strings.isEmpty(userDomain) || Strings.isEmpty(selfAuthPass) || Strings.isEmpty(appVersion)) {
			Ln.w("One of the standard params is null - username=%s, domain=%s, password=%s, version=%s", userId, userDomain,
					Strings.isEmpty(selfAuthPass) ? "<empty>" : "<no_empty>", appVersion);
			state = AppLinkTask$State.ERROR_STANDARD_PARAMS;
		}
		// Adding standard AppLink params
		params.add(new BasicNameValuePair("drf", "json"));
		// User and domain are read again from Utils rather than from the values checked above.
		params.add(new BasicNameValuePair("u", Utils.getUser()));
		params.add(new BasicNameValuePair("d", Utils.getDomain()));
		params.add(new BasicNameValuePair("appVersion", appVersion));
		params.add(new BasicNameValuePair("selfAuthPassword", selfAuthPass));
		Ln.d("added standard AppLink params -  params: %d", params.size());
		return params;
	}

	/**
	 * Base server of the current environment with the AppLink context path ensured.
	 */
	public String getDefaultApplinkBaseURL() {
		return normalizeAppLinkBaseURL(Environments.getInstance().getCurrentEnvironment().getApplinkServer());
	}

	public void useLifestreamAppLink() {
		String lifestreamServer = Environments.getInstance().getCurrentEnvironment().getLifestreamApplinkServer();
		// Leaves the URL unchanged when the environment defines no lifestream server.
		if (lifestreamServer != null) {
			setAppLinkBaseURL(lifestreamServer);
		}
	}

	public void setAppLinkBaseURL(String appLinkBaseURL) {
		// Only the base URL changes; command and params stay as built.
		this.url = normalizeAppLinkBaseURL(appLinkBaseURL) + command;
	}

	private String normalizeAppLinkBaseURL(String appLinkBaseURL) {
		// Example: "srv" becomes "srv/cp/applink/", "srv/cp/applink/" is unchanged, and "srv/"
		// becomes "srv//cp/applink/".
		return appLinkBaseURL.endsWith(CONTEXT_PATH_APPLINK) ? appLinkBaseURL : appLinkBaseURL + CONTEXT_PATH_APPLINK;
	}

	public static final void setMaxNumberAuthError(int aMaxNumberAuthError) {
		MAX_NUMBER_ERROR_AUTH = aMaxNumberAuthError;
	}

	/**
	 * Convert a String to a Java Object
	 * 
	 * @param responseXML
	 * @param clazz
	 * @return
	 * @throws IOException
	 */
	@SuppressWarnings("rawtypes")
	public Object convertToObject(String responseXML, Class clazz) throws IOException {
		// The response is unwrapped before the shared lenient mapper parses it into clazz.
		String contents = AppLinkTask.sanitizeAppLinkResponse(responseXML);
		return AppLinkTask.mapper.readValue(contents, clazz);
	}

	/**
	 * Get the factory
	 * 
	 * @return
	 */
	public static JsonFactory getJacksonJsonFactory() {
		return factory;
	}

	// ***************************************************************************************************
	// ******************** OVERRIDDEN METHODS
	// ********************
	// ***************************************************************************************************

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The high and low halves of the long id are folded into one int, giving 31 + that fold.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Only the id is compared; URL, verb and params are ignored.
		AppLinkTask other = (AppLinkTask) obj;
		if (id != other.id)
			return false;
		return true;
	}

	/**
	 * Takes effect at the next execution, when the transformer is built.
	 */
	public void disableJsonSuccessCheck() {
		checkSuccessJson = false;
	}

	public void enableJsonSuccessCheck() {
		checkSuccessJson = true;
	}

	/**
	 * Takes effect at the next execution, including scheduled retries.
	 */
	public void setParser(AppLinkTask$AppLinkTaskResponseParser parser) {
		this.parser = parser;
	}

	public AppLinkTask$AppLinkTaskResponseParser getParser() {
		return parser;
	}


}
