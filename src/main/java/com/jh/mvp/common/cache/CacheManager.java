/*
 * Queues cache entries in the local database and replays them through CacheApi while the network
 * is up. insert stores an item and calls start, which clears the stop flag and asks
 * TransferManager to start its transfer service. upload, reached through UploadThread, walks the
 * stored items in order and stops early once stop was called or connectivity was lost.
 * Connectivity callbacks keep the network flag current and call start on reconnect, and registered
 * observers are told when an upload pass begins and ends.
 */
package com.jh.mvp.common.cache;

import android.content.Context;
import android.net.NetworkInfo;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.common.filetransfer.TransferManager;
import com.jh.mvp.common.net.CacheApi;
import com.jh.mvp.common.receiver.ConnectivityListener;
import com.jh.mvp.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class CacheManager {
	private static CacheManager mCacheManagerInst;
	private BBStoryCache mDatabase;
	private List<CacheUploadObserver> mOberverList;
	private boolean mIsStop = false;
	private boolean mIsNetworkAvildable;
	private Context mContext;
	/**
	 * Switching airplane mode off does not set the flag; it waits for onConnected.
	 */
	private ConnectivityListener mConnectivityListener = new ConnectivityListener() {
		
		@Override
		public void onDisconnected(Context ctx) {
			mIsNetworkAvildable = false;
		}
		
		@Override
		public void onConnected(Context ctx, int connectionType,
				NetworkInfo networkInfo) {
			mIsNetworkAvildable = true;
			start();
		}

		@Override
		public void onAirplaneModeChanged(Context c, boolean enabled) {
			if(enabled) {
				//airplane open, no network 
				mIsNetworkAvildable = false;
			}
		}
	};
	
	private CacheManager(Context context) {
		mContext = context;
		mDatabase = new BBStoryCache(context);
		mIsNetworkAvildable = NetworkUtils.isNetworkAvaliable(mContext);
		BBStoryApplication.getInst().getConnectivityReceiver().registerListener(mConnectivityListener);
		mOberverList = new ArrayList<>();
	}
	
	/**
	 * Created on first call with the application context, so the instance does not hold an
	 * activity.
	 */
	public static CacheManager getInstance() {
		if (null == mCacheManagerInst) {
			mCacheManagerInst = new CacheManager(BBStoryApplication.getInst().getApplicationContext());
		}
		return mCacheManagerInst;
	}
	
	public boolean delete(CacheItem item) {
		// True only when exactly one row with the item's id was removed.
		return mDatabase.delete(item) == 1;
	}
	
	public boolean insert(CacheItem item) {
		// insert returns the new row id, or -1 on failure
		boolean ret = mDatabase.insert(item) != -1;
		// start runs even when the insert failed, so entries stored earlier still get a chance to
		// upload.
		start();
		return ret;
	}
	
	public void start() {
		mIsStop = false;
		TransferManager.getInstance(mContext).startTransferService(null);
	}
	
	private List<CacheItem> get() {
		return mDatabase.get();
	}
	
	private void upload() {
		callOberverStart();
		List<CacheItem> list = get();
		for (CacheItem item : list) {
			// Checked before each item, so stop or a disconnect takes effect between uploads
			// rather than during one.
			if (!mIsStop && mIsNetworkAvildable) {
			CacheApi api = new CacheApi(item, this);
			api.upload();
			} else {
				break;
			}
		}
		// End is reported even when the loop broke early or the list was empty.
		callOberverEnd();
	}
	
	public void stop() {
		mIsStop = true;
	}
	
	public void registerObserver(CacheUploadObserver o) {
		if (!mOberverList.contains(o)) {
			mOberverList.add(o);
		}
	}
	
	public void unregisterObserver(CacheUploadObserver o) {
		if(mOberverList.contains(o)) {
			mOberverList.remove(o);
		}
	}
	
	public void callOberverStart() {
		// Observers are called on a copy, so one may register or unregister during its callback
		// without disturbing the loop.
		List<CacheUploadObserver> list = new ArrayList<>();
		list.addAll(mOberverList);
		for(CacheUploadObserver o : list) {
			o.onUploadStart();
		}
	}
	
	public void callOberverEnd() {
		List<CacheUploadObserver> list = new ArrayList<>();
		list.addAll(mOberverList);
		for(CacheUploadObserver o : list) {
			o.onUploadEnd();
		}
	}
	
	public static class UploadThread extends Thread {
		private CacheManager mCm;
		
		public UploadThread(CacheManager cm) {
			mCm = cm;
		}
		
		@Override
		public void run() {
			mCm.upload();
		}
	}
	
	public interface CacheUploadObserver {
		public void onUploadStart();
		public void onUploadEnd();
	}

}
