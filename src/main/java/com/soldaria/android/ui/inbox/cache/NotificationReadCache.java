/*
 * Answers whether a notification id has been marked read, backed by the SQLite cache in
 * CacheDataSource. One shared instance opens and closes the data source around each use. Its
 * synchronized methods and the background tasks all lock the same instance, so only one of them
 * touches the data source at a time. After prefetch completes, lookups use the in-memory list
 * `all`, which markReadAsync keeps in step with the table.
 */
package com.soldaria.android.ui.inbox.cache;

import android.content.Context;

import com.soldaria.android.ui.inbox.cache.CacheDBHelper.CacheItem;
import com.soldaria.android.utils.Ln;

import java.util.List;

public class NotificationReadCache {
	private static NotificationReadCache instance = null;
	
	private Context context;
	CacheDataSource datasource;
	/**
	 * Stays null until PrefetchTask loads it. While it is null, isRead queries the database on
	 * each call.
	 */
	List<CacheDBHelper.CacheItem> all = null;
	
	private NotificationReadCache(Context context) {
		this.context = context;
		datasource = new CacheDataSource(this.context);
	}
	
	/**
	 * The first context passed in is kept for the lifetime of the singleton; contexts passed in
	 * later calls are ignored.
	 */
	public static synchronized NotificationReadCache get(Context context) {
		if ( instance == null ) {
			instance = new NotificationReadCache(context);
		}
		return instance;
	}
	
	/**
	 * Any error leaves the result at true, so a failing cache reports items as read. The in-memory
	 * check depends on CacheItem equality with an item built from the id alone.
	 */
	public synchronized boolean isRead(String userID) {
		boolean result = true;
		try {
			if ( all == null ) {
				datasource.open();
				result = datasource.existsCacheItem(userID);
				datasource.close();
				Ln.d("Exists in DB %s -> %b", userID, result);
			}
			else {
				result = all.contains(new CacheItem(userID));
				Ln.d("Exists in cache %s -> %b", userID, result);
			}
		}
		catch (Exception ex) {
			// ignore errors
			Ln.d(ex, "Silent ignore of error reading / init of natification cache DB for id %s", userID);
		}
		
		return result;
	}
	
	/**
	 * Returns as soon as the thread starts, so an isRead call made right after may still report
	 * the id as unread.
	 */
	public synchronized void markReadAsync(String userID) {
		MarkReadTask task = new MarkReadTask(this, userID);
		Thread t = new Thread ( task );
		t.start();
	}
	
	public synchronized void prefetch() {
		PrefetchTask task = new PrefetchTask(this);
		Thread t = new Thread ( task );
		t.start();
	}
	
	static class MarkReadTask implements Runnable {
		final NotificationReadCache cache;
		final String id;
		
		MarkReadTask(NotificationReadCache parent, String userID) {
			this.cache = parent;
			this.id = userID;
		}

		@Override
		public void run() {
			// the data source is shared with isRead(): one at a time, or one closes it under the other
			synchronized (cache) {
			try {
				cache.datasource.open();
				CacheItem cacheItem = cache.datasource.createCacheItem(id);
				Ln.d("Inserted in cache %s", cacheItem);
				
				if ( cache.all != null ) {
					// Keeps the prefetched list in step with the table so later isRead calls see
					// the new id.
					cache.all.add(cacheItem);
				}
				
				cache.datasource.close();
			}
			catch (Exception ex) {
				// ignore errors
				Ln.d(ex, "Silent ignore of error writing / init of natification cache DB for id %s", id);
			}
			}
		}
	}
	
	/**
	 * Loads the whole table once. Once `all` is set, later runs do nothing.
	 */
	static class PrefetchTask implements Runnable {
		final NotificationReadCache cache;
		PrefetchTask(NotificationReadCache parent) {
			this.cache = parent;
		}
		
		@Override
		public void run() {
			synchronized (cache) {
			if ( cache.all == null ) {
				try {
					cache.datasource.open();
					cache.all = cache.datasource.getAllCacheItems();
					cache.datasource.close();
					
					if (Ln.isDebugEnabled()) {
						for (CacheItem item : cache.all) {
							Ln.d("Read from DB - an item %s", item);
						}
					}
				}
				catch (Exception ex) {
					// ignore errors
					Ln.d(ex, "Silent ignore of error on init of natification cache DB");
				}
			}
			}
		}
		
	}
}
