/*
 * Runs as a background loop that calls the area-code endpoint every 3 seconds until it returns a
 * non-empty list. On a socket timeout it moves UrlManager.baseUrlIndex to the next of 1, 2 and 3
 * and saves the new index in shared preferences. The loop ends only when isLoop becomes false,
 * either after a success or when another thread clears it, which the volatile flag makes visible
 * to this thread. Because execute blocks, this must run on its own thread.
 */
package com.tencent.qcloud.tim.demo.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qcloud.tim.demo.bean.AreaCodeEntity;
import com.tencent.qcloud.tuikit.timcommon.TIMCommonService;
import com.tencent.qcloud.tuikit.timcommon.server.util.UrlManager;
import com.tencent.qcloud.tuikit.tuiconversation.TUIConversationService;

import java.net.SocketTimeoutException;
import java.util.List;

public class GetUrlByLoop implements Runnable {

    volatile boolean isLoop = true;

    @Override
    public void run() {
        while (isLoop) {
            try {
                // The sleep comes before each attempt, so the first probe happens 3 seconds after
                // start.
                Thread.sleep(3000);
                GetAreaCodeListRequest listRequest = new GetAreaCodeListRequest(TUIConversationService.getAppContext());
                // execute returns the list directly, so this call waits for the network reply.
                List<AreaCodeEntity> areaCodes = listRequest.execute(false);

                // A null or empty list keeps looping without changing the base URL.
                if (areaCodes != null && !areaCodes.isEmpty()) {
                    isLoop = false;
                }
            } catch (SocketTimeoutException e) {
                // Rotate to the next base URL after a timeout
                if (UrlManager.baseUrlIndex == 1) {
                    UrlManager.baseUrlIndex = 2;
                } else if (UrlManager.baseUrlIndex == 2) {
                    UrlManager.baseUrlIndex = 3;
                } else if (UrlManager.baseUrlIndex == 3) {
                    UrlManager.baseUrlIndex = 1;
                }
                Context context = TIMCommonService.getAppContext();
                // The index is saved under "base_url_index" in the "sp_jingchat_global_data"
                // preferences file.
                SharedPreferences sp = context.getSharedPreferences("sp_jingchat_global_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("base_url_index", UrlManager.baseUrlIndex);
                editor.apply();
            } catch (InterruptedException interruptedException) {
                // An interrupt does not end the loop; only isLoop does, and the next pass sleeps
                // again.
                interruptedException.printStackTrace();
            } catch (Exception e) {
                // Other failures, such as parse errors, are printed and retried after the next
                // sleep, without changing the base URL.
                e.printStackTrace();
            }
        }
    }

}
