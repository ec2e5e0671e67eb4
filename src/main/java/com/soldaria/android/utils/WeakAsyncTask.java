package com.soldaria.android.utils;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that holds its target (an activity, a view...) weakly, and skips its steps once the target is gone.
 */
public abstract class WeakAsyncTask<Params, Progress, Result, Target> extends AsyncTask<Params, Progress, Result> {

	/**
	 * Held weakly so a finished activity or view can be collected while the task still runs.
	 */
	private final WeakReference<Target> mTarget;

	public WeakAsyncTask(Target target) {
		mTarget = new WeakReference<Target>(target);
	}

	@Override
	protected final void onPreExecute() {
		Target target = mTarget.get();
		if (target != null) {
			onPreExecute(target);
		}
	}

	@Override
	protected final Result doInBackground(Params... params) {
		Target target = mTarget.get();
		// A cleared reference never comes back, so a task skipped here also skips onPostExecute
		// and its null result is never delivered.
		return target == null ? null : doInBackground(target, params);
	}

	@Override
	protected final void onPostExecute(Result result) {
		Target target = mTarget.get();
		if (target != null) {
			onPostExecute(target, result);
		}
	}

	protected void onPreExecute(Target target) {
	}

	protected abstract Result doInBackground(Target target, Params... params);

	protected void onPostExecute(Target target, Result result) {
	}
}
