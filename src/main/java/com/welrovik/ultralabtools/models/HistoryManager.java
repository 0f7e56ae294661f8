/*
 * Keeps a process-wide undo stack in a synchronized list, shared through the single instance.
 * addToHistory pushes a step, and revert steps back but always keeps the first entry as the
 * initial state. getHistoryCount reports size minus one, so an empty history reports
 * EMPTY_HISTORY.
 */
package com.welrovik.ultralabtools.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryManager<T> {
    public final static int EMPTY_HISTORY = -1;
    private static final String TAG = "logd";
    private List<T> managerList;
    private static HistoryManager ourInstance = new HistoryManager();

    public static HistoryManager getInstance() {
        return ourInstance;
    }

    private HistoryManager() {
        managerList= Collections.synchronizedList(new ArrayList<T>());
    }

    public void addToHistory(T data) {
        managerList.add(data);
    }

    /**
     * For example, with [A, B, C] it removes C and returns B. With [A] it returns A and keeps it,
     * and an empty list gives null.
     */
    public T revert(){
        if(!managerList.isEmpty()){
            T result;
            result = managerList.get(managerList.size()-1);
            if(managerList.size()!=1) {//save initial state for history
                managerList.remove(managerList.size() - 1);
                result = managerList.get(managerList.size() - 1);
            }

            return result;
        }else{
            return null;
        }
    }

    public void clearHistory(){
        managerList.clear();
    }

    public int getHistoryCount() {
        return managerList.size()-1;
    }
}
