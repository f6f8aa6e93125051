/*
 * Runs one action over each item of a list on a single background thread and reports progress
 * through LiveData for the UI to observe. setUpModel uses setValue, so it must be called on the
 * main thread, while the worker reports with postValue. isRunning stays true until the last item
 * is processed and then becomes false. Runs share one single-thread executor, so a second call
 * waits until the first has finished.
 */
package com.solroren.sw.supervisor.distribution;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.solroren.dbProviders.mainDb.supervisor.distribution.DistributionModel;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class MultiSelectViewModel extends ViewModel {

    private MutableLiveData<Boolean> isRunning = new MutableLiveData<>(false);
    /**
     * Holds 20 until setUpModel replaces it.
     */
    private MutableLiveData<Integer> maxProgress = new MutableLiveData<>(20);
    private MutableLiveData<Integer> currentProgress = new MutableLiveData<>(0);
    private final ExecutorService backgroundThreadExecutor = Executors.newSingleThreadExecutor();

    public void setUpModel(int maxProgress, Consumer<DistributionModel> action, List<DistributionModel> items) {
        isRunning.setValue(true);
        this.maxProgress.setValue(maxProgress);
        this.currentProgress.setValue(0);

        backgroundThreadExecutor.execute(() -> {
            for (int i = 0, itemsSize = items.size(); i < itemsSize; i++) {
                DistributionModel item = items.get(i);
                action.accept(item);
                // Counts finished items, so with 5 items progress goes 1 to 5; maxProgress is
                // passed in separately, not taken from the list size.
                this.currentProgress.postValue(i+1);
            }
            setFinished();
        });
    }

    public void setProgress(int progress) {
        this.currentProgress.postValue(progress);
    }

    public void setFinished() {
        this.isRunning.postValue(false);
    }

    public MutableLiveData<Boolean> getIsRunning() {
        return isRunning;
    }

    public MutableLiveData<Integer> getMaxProgress() {
        return maxProgress;
    }

    public MutableLiveData<Integer> getCurrentProgress() {
        return currentProgress;
    }
}
