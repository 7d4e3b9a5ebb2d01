/*
 * Polls the server once a minute while the service exists and broadcasts response ids that are new
 * since the previous poll. A Timer runs each tick on its own thread, and each tick calls
 * getResponsIds. When the isFoundRoom preference is set, the callback compares the returned
 * hotelIds with the responseId preference, saves the new list and sends the unseen ids in a local
 * broadcast. onCreate starts the timer and onDestroy cancels it.
 */
package com.garnolor.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.PreferencesOperate;
import com.garnolor.app.utils.SystemUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FoundRoomService extends Service {
    /**
     * Set in onCreate and cancelled in onDestroy; cancelling stops all further ticks.
     */
    private Timer timer;

    /**
     * The service is started, not bound: returning null refuses any bind request.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Shared by every tick, which reads isFoundRoom and reads and rewrites responseId through
        // it.
        final PreferencesOperate preferencesOperate = new PreferencesOperate(this);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                RequestDataApi requestDataApi = new RequestDataApiImpl(FoundRoomService.this);
                requestDataApi.getResponsIds(new ApiCallBack() {
                    @Override
                    public void completed(String result) {
                        try {
                            // The flag is read on every tick, so the timer keeps firing after it
                            // is cleared and only the broadcast stops; destroying the service
                            // cancels the timer.
                            boolean isFoundRoom = preferencesOperate.readBooleanDefaultFalse("isFoundRoom");
                            if(isFoundRoom) {
                                String responseIds = new JSONObject(result).optString("hotelIds");
                                // optString gives an empty string when hotelIds is absent, so a
                                // missing or empty field ends the tick and leaves the stored ids
                                // as they were.
                                if(!"".equals(responseIds)){
                                    StringBuffer idsBuffer =  new StringBuffer();
                                    // With no stored value, readString returns an empty string,
                                    // which splits to one empty element, so on the first poll
                                    // every returned id counts as new.
                                    String[] storedIds = preferencesOperate.readString("responseId").split(",");
                                    List<String> storedIdList = Arrays.asList(storedIds);
                                    // Saved after storedIdList was read, so the loop below still
                                    // compares against the previous poll's ids.
                                    preferencesOperate.writeSharedPreferences("responseId",responseIds);
                                    String[] responseArr = responseIds.split(",");
                                    // Example: stored 3,5 and returned 5,7 give newIds 7, and 5,7
                                    // is saved for the next tick; an id that drops out and later
                                    // comes back is broadcast again.
                                    for(int i=0;i<responseArr.length;i++){
                                        if(!storedIdList.contains(responseArr[i])){
                                            idsBuffer.append(responseArr[i]);
                                            idsBuffer.append(",");
                                        }
                                    }
                                    String newIds = idsBuffer.toString();
                                    if(!"".equals(newIds)){
                                        // strip the trailing comma
                                        newIds = newIds.substring(0,newIds.length()-1);
                                        Intent intent = new Intent();
                                        intent.setAction("com.babydate.mall.Broadcast.foundRoomResponse");
                                        intent.putExtra("responseId", newIds);
                                        // The broadcast stays inside the app's process; receivers
                                        // of this action read responseId as a comma-separated
                                        // list.
                                        LocalBroadcastManager.getInstance(FoundRoomService.this).sendBroadcast(intent);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Failed polls are dropped, and the next tick asks again.
                    @Override
                    public void failed(int httpStatus, String result) {}
                });
            }
        };

        timer = new Timer();
        // The first run comes after 60000 ms, then one every 60000 ms.
        timer.schedule(timerTask,60000,1*60*1000);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // timer is always set here, because onCreate has already run.
        timer.cancel();
        SystemUtils.cancleFoundRoomClearData(this);
    }
}
