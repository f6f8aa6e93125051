package com.solroren.sw.corelib.general.adapters;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Holds the latest list loaded in the background and publishes it as LiveData.
 */
class DataViewModel extends ViewModel {

	private static final long SCHEDULE_DELAY = 2000;

	/**
	 * One single-thread scheduler shared by every instance, so loads run one at a time in the
	 * order they were scheduled.
	 */
	private static ScheduledThreadPoolExecutor THREAD_POOL;

	private static ScheduledThreadPoolExecutor getThreadPool() {
		if (THREAD_POOL == null) {
			THREAD_POOL = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
		}

		return THREAD_POOL;
	}

	private final MutableLiveData<List> data = new MutableLiveData<>();

	private ScheduledFuture<?> pending;

	public LiveData<List> getLiveData() {
		return data;
	}


	/**
	 * Обновление списка
	 * @param task асинхронный запрос данных
	 * @param delayed обновить с задержкой в SCHEDULE_DELAY или сразу
	 */
	public void update(Callable<List> task, boolean delayed) {
		final long delay = delayed ? SCHEDULE_DELAY : 0;

		ScheduledThreadPoolExecutor threadPool = getThreadPool();
		// This instance's waiting task is dropped so only its newest request runs. A delayed reload still
		// waiting out its 2000 ms is discarded when a new update arrives. A task already running
		// is not stopped.
		threadPool.getQueue().remove(pending);
		pending = threadPool.schedule(() -> {
			try {
				// postValue because this runs on the pool thread. If the task throws, the previous
				// list stays published.
				data.postValue(task.call());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, delay, TimeUnit.MILLISECONDS);
	}


	/**
	 * Keyed by class and scoped to the fragment, so every caller with the same fragment gets the
	 * same instance for the fragment's lifetime.
	 */
	public static DataViewModel getViewModel(Fragment fragment) {
		return new ViewModelProvider(fragment, new ViewModelProvider.Factory() {
			@Override
			public <T extends ViewModel> T create(Class<T> modelClass) {
				return (T) new DataViewModel();
			}
		}).get(DataViewModel.class);
	}

}
