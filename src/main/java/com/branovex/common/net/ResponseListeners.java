/*
 * Keeps static, process-wide registries of success callbacks so that several callers can wait on
 * one network result. Two schemes share this class. The first maps a request id to one weakly held
 * listener, which execSingleListener fires once and then removes. The second is a fixed array of
 * listener lists indexed by the REQUEST_ constants: appendListner reports whether the request was
 * already started, execSuccessListners notifies every listener that is still alive, and
 * clearListners resets the slot so the request can start again. Helper methods call a single
 * weakly held listener only if it has not been collected.
 */
package com.branovex.common.net;

import com.branovex.common.data.RequestResultData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/*
Липкая обработка когда у нас несколько функций ожидает ответ от одной функции
 */
public class ResponseListeners {

    public interface ResponseSuccessListner{
        void onResponseSuccess(RequestResultData result);
    }

    public interface ResponseErrorListner{
        void onResponseError(String error);
    }

    /**
     * Calls the listener with a null result; nothing happens if the referent was already
     * collected.
     */
    public static void execSuccessWeakResponse(WeakReference<ResponseSuccessListner> weakListner){
        ResponseListeners.ResponseSuccessListner listner = weakListner.get();
        if (listner!=null) listner.onResponseSuccess(null);
    }

    public static void execSuccessWeakResponse(WeakReference<ResponseSuccessListner> weakListner, RequestResultData result){
        ResponseListeners.ResponseSuccessListner listner = weakListner.get();
        if (listner!=null) listner.onResponseSuccess(result);
    }


    public static void execErrorWeakResponse(WeakReference<ResponseErrorListner> weakListner, String error){
        ResponseListeners.ResponseErrorListner listner = weakListner.get();
        if (listner!=null) listner.onResponseError(error);
    }

    public static void execErrorWeakResponse(WeakReference<ResponseErrorListner> weakListner){
        ResponseListeners.ResponseErrorListner listner = weakListner.get();
        if (listner!=null) listner.onResponseError(null);
    }

    /**
     * Holds one listener per request id: a second put replaces the earlier one, whose callback is
     * then never called.
     */
    private static HashMap<String, WeakReference<ResponseSuccessListner>> single_listners = new HashMap<>();

    /**
     * Returns true when the id was already waiting. For example, two calls with "a" return false
     * and then true, and the second listener replaces the first.
     */
    public static boolean addSingleListener(String requestId, ResponseSuccessListner listner){
        boolean containKey = single_listners.containsKey(requestId);
        ResponseListeners.single_listners.put(requestId, new WeakReference<>(listner));
        return containKey;
    }


    public static void removeSingleListener(String requestId){
        ResponseListeners.single_listners.remove(requestId);
    }

    public static void clearAllSingleListener(){
        ResponseListeners.single_listners.clear();
    }


    /**
     * The entry is removed even when no listener was stored or it was collected, so each id fires
     * at most once per registration.
     */
    public static void execSingleListener(String requestId, RequestResultData result){
        WeakReference<ResponseSuccessListner> weakListner = ResponseListeners.single_listners.get(requestId);
        if (weakListner!=null) {
            ResponseSuccessListner listner = weakListner.get();
            if (listner != null) listner.onResponseSuccess(result);
        }
        // Если у нас не удалиться после выполнения то это будет утечка !!!
        ResponseListeners.removeSingleListener(requestId);
    }

    public static int getWaitSingleListnerCount(){
        return ResponseListeners.single_listners.size();
    }




    /**
     * Both arrays are sized by REQUEST_COUNT, so every REQUEST_ constant must stay below it.
     * isRequested marks which slots have a request started and not yet cleared.
     */
    private static ArrayList<WeakReference<ResponseSuccessListner>>[] requests = new ArrayList[ResponseListeners.REQUEST_COUNT];
    private static boolean[] isRequested = new boolean[ResponseListeners.REQUEST_COUNT];

    public static final int REQUEST_CITY = 0;
    public static final int REQUEST_SIZES = 1;
    public static final int REQUEST_DELAY_GOODS = 2;
    public static final int REQUEST_CART_GOODS = 3;
    public static final int REQUEST_HISTORY_ORDERS = 4;
    public static final int REQUEST_BONUSES_BALL = 5;

    public static final int REQUEST_COUNT = 6; // Количество пунктов REQUEST_


    static {
        // Each slot starts as an empty list, so appendListner and execSuccessListners never meet a
        // null list.
        for (int i = 0; i<ResponseListeners.requests.length; i++) ResponseListeners.requests[i] = new ArrayList<>(0);

    }

    // функция добавляет listner и возвращает true, если запрос уже был запущен ранее
    public static boolean appendListner(int request, ResponseSuccessListner listner){
        // A null listener is not stored, yet the call still sets isRequested, so a caller can
        // start a request without waiting on it.
        if (listner!=null) ResponseListeners.requests[request].add(new WeakReference<>(listner));
        boolean res = true;
        // Only the first call after a reset returns false. For example,
        // appendListner(REQUEST_CITY, a) gives false, then appendListner(REQUEST_CITY, b) gives
        // true.
        if (!ResponseListeners.isRequested[request]){
            res = false;
            ResponseListeners.isRequested[request] = true;
        }
        return res;
    }

    /**
     * Passes null to every live listener but leaves the list and the flag untouched, so
     * appendListner keeps returning true until clearListners resets the slot.
     */
    public static void execSuccessListners(int request){
        for(WeakReference<ResponseSuccessListner> weakListner: ResponseListeners.requests[request]){
            ResponseListeners.ResponseSuccessListner listner = weakListner.get();
            if (listner!=null) listner.onResponseSuccess(null);
        }
    }

    public static void clearListners(int request){
        // Out-of-range indexes are ignored here, while appendListner and execSuccessListners index
        // the arrays directly.
        if (request<0 || request>=ResponseListeners.requests.length) return;
        ResponseListeners.requests[request].clear();
        ResponseListeners.isRequested[request] = false;
    }

}
