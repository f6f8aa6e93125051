/*
 * ViewModel that holds the DbItem list read from SettingsDb in display-name order. The two static
 * triggers are shared by every instance. Each instance observes both triggers forever from its
 * constructor and stops in onCleared, so refresh() reloads every live instance on a background
 * task and refreshSync() reloads them on the calling thread.
 */
package com.solroren.sw.corelib.general.adapters;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbItem;
import com.solroren.sw.corelib.utils.AsyncTask;

import java.util.List;

public class DbListViewModel extends ViewModel {


	private static MutableLiveData<Object> trigger     = new MutableLiveData<>();
	private static MutableLiveData<Object> triggerSync = new MutableLiveData<>();

	private MutableLiveData<List<DbItem>> data = new MutableLiveData<>();

	private Observer<Object> hook = value -> updateList();
	private Observer<Object> hookSync = value -> updateListSync();

	public DbListViewModel() {
		trigger.observeForever(hook);
		triggerSync.observeForever(hookSync);
	}

	@Override
	protected void onCleared() {
		triggerSync.removeObserver(hookSync);
		trigger.removeObserver(hook);
		super.onCleared();
	}

	public LiveData<List<DbItem>> getData() {
		// Only the first call starts a load; after that, callers get whatever list is held and
		// must use refresh for newer data.
		if (data.getValue() == null) {
			updateList();
		}
		return data;
	}

	private void updateList() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				data.postValue(SettingsDb.getDbList().getAllByDisplayName());
				return null;
			}
		}.execute();
	}

	private void updateListSync() {
		data.setValue(SettingsDb.getDbList().getAllByDisplayName());
	}


	public static DbListViewModel getViewModel(FragmentActivity activity) {
		return ViewModelProviders.of(activity).get(DbListViewModel.class);
	}


	public static void refresh() {
		trigger.postValue(new Object());
	}

	/**
	 * LiveData.setValue must run on the main thread, so refreshSync and the database read it
	 * triggers in each instance both run there.
	 */
	public static void refreshSync() {
		triggerSync.setValue(new Object());
	}

}
