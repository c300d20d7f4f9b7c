/*
 * Runs on each period of the widget's named WorkManager job: it asks all placed widgets to reload
 * their list data and always reports success.
 */
package com.sollaro.android.widget;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class WidgetUpdateWorker extends Worker {
    public WidgetUpdateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        WidgetProvider.refreshWidget(getApplicationContext());
        return Result.success();
    }
}
