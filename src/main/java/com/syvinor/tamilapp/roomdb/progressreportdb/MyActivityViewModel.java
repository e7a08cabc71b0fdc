/*
 * ViewModel that exposes every MyActivity row as LiveData for screens to observe.
 */
package com.syvinor.tamilapp.roomdb.progressreportdb;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.syvinor.tamilapp.roomdb.AppDatabase;

import java.util.List;

public class MyActivityViewModel extends AndroidViewModel {
    private final LiveData<List<MyActivity>> itemMyActivityList;

    public MyActivityViewModel(@NonNull Application application) {
        super(application);
        // Queried once at construction; Room's LiveData re-runs the query whenever the MyActivity
        // table changes, so observers see updates without a new call.
        itemMyActivityList= AppDatabase.getDatabase().daoProgress().getAllMyActivity();
    }

    public LiveData<List<MyActivity>> getMyActivityList() {
        return itemMyActivityList;
    }
}
