package net.cp.applink;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * ListAdapter that pages the results of an AppLink GET command. It wraps the adapter that holds the
 * items and, while more pages may follow, ends the list with a loading row; when that row is shown
 * the next page is requested. Subclasses add each page to the wrapped adapter and say whether more
 * pages follow.
 */
public abstract class AppLinkEndlessAdapter extends BaseAdapter {
	private static final String PARAM_RANGE = "range";

	// Index of the first item of the next page
	protected int indexRange = 0;

	private final Context context;
	private final ListAdapter wrapped;
	private final int pageSize;
	private final Class<?> clazz;
	private final String command;
	private final List<NameValuePair> params;
	private AppLinkTask$AppLinkTaskResponseParser parser;
	private boolean refresh = false;
	private boolean useLifestreamUrl = false;
	private long expire = -1;
	private boolean keepLoading = true;
	private boolean loading = false;
	private View pendingView;

	public AppLinkEndlessAdapter(Context context, ListAdapter wrapped, int pageSize, String command, List<NameValuePair> params) {
		this(context, wrapped, pageSize, null, command, params);
	}

	/**
	 * @param pageSize items per page, or -1 when the command is not paged by range
	 * @param clazz class the responses are mapped to (null when a parser is set)
	 * @param params the command's parameters, shared with addRangeParams()
	 */
	public AppLinkEndlessAdapter(Context context, ListAdapter wrapped, int pageSize, Class<?> clazz, String command,
			List<NameValuePair> params) {
		this.context = context;
		this.wrapped = wrapped;
		this.pageSize = pageSize;
		this.clazz = clazz;
		this.command = command;
		this.params = params;
		// Forwards changes of the wrapped adapter, so the list redraws along with them.
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * Handles a page of results.
	 * 
	 * @return whether more pages follow
	 */
	protected abstract boolean handleSuccessResponse(Object response);

	/**
	 * Handles the failure of a page request; no further pages are requested.
	 * 
	 * @param view the loading row
	 */
	protected abstract void handleErrorResponse(View view, Throwable error);

	/**
	 * Sets the range of the next page in the parameters.
	 */
	protected void addRangeParams() {
		// Commands that are not paged by range (pageSize -1 or 0) get no range parameter.
		if (pageSize > 0) {
			// Any earlier range is removed first, so only one range is sent.
			for (Iterator<NameValuePair> it = params.iterator(); it.hasNext();) {
				if (PARAM_RANGE.equals(it.next().getName())) {
					it.remove();
				}
			}
			// The range is inclusive. For example, indexRange 20 and pageSize 10 give "20-29".
			params.add(new BasicNameValuePair(PARAM_RANGE, indexRange + "-" + (indexRange + pageSize - 1)));
		}
	}

	/**
	 * Requests the next page.
	 */
	public void loadItems() {
		// Set before the request, so getView does not start a second request while the loading row
		// is shown.
		loading = true;
		addRangeParams();
		// The task gets a copy of the parameters, so later range changes do not alter a request in
		// flight.
		AppLinkTask<Object> task = new AppLinkTask<Object>(clazz, AppLinkTask$Verb.GET, command, new ArrayList<NameValuePair>(params)) {
			@Override
			public void handleSuccessResponse(Object response, AjaxStatus status) {
				loading = false;
				keepLoading = AppLinkEndlessAdapter.this.handleSuccessResponse(response);
				// Moves on to the next page only when more pages follow.
				if (keepLoading && pageSize > 0) {
					indexRange += pageSize;
				}
				notifyDataSetChanged();
			}

			@Override
			public void handleErrorResponse(Throwable error, AjaxStatus status) {
				loading = false;
				// After an error the loading row goes away and no further pages are requested.
				keepLoading = false;
				notifyDataSetChanged();
				// pendingView is null if loadItems was called before any loading row was shown.
				AppLinkEndlessAdapter.this.handleErrorResponse(pendingView, error);
			}
		};
		if (useLifestreamUrl) {
			task.useLifestreamAppLink();
		}
		if (parser != null) {
			task.setParser(parser);
		}
		task.getCallback().refresh(refresh);
		// A negative expire (the default -1) leaves the file cache off.
		if (expire >= 0) {
			task.getCallback().fileCache(true).expire(expire);
		}
		task.executeAsync();
	}

	public ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	public void setUseLifestreamUrl(boolean useLifestreamUrl) {
		this.useLifestreamUrl = useLifestreamUrl;
	}

	/**
	 * Caches the pages on disk for the given time (ms).
	 */
	public void setExpire(long expire) {
		this.expire = expire;
	}

	public void setParser(AppLinkTask$AppLinkTaskResponseParser parser) {
		this.parser = parser;
	}

	@Override
	public int getCount() {
		// One extra row, the loading row, while more pages may follow.
		return wrapped.getCount() + (keepLoading ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < wrapped.getCount() ? wrapped.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// -1 is the id of the loading row.
		return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
	}

	@Override
	public int getViewTypeCount() {
		// One extra view type for the loading row, numbered just after the wrapped adapter's
		// types.
		return wrapped.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position < wrapped.getCount() ? wrapped.getItemViewType(position) : wrapped.getViewTypeCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < wrapped.getCount()) {
			return wrapped.getView(position, convertView, parent);
		}
		// A single loading row is made and then reused.
		if (pendingView == null) {
			pendingView = new ProgressBar(context);
		}
		// Showing the loading row requests the next page, at most once per request.
		if (!loading) {
			loadItems();
		}
		return pendingView;
	}
}
