// Stand-in for com.allenliu.versionchecklib.v2.AllenVersionChecker: starts download missions and cancels them.
package com.allenliu.versionchecklib.v2;

import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Shared singleton that hands out DownloadBuilders; cancelAllMission here ignores its context and
 * only cancels the OkHttp calls that builders registered.
 */
public class AllenVersionChecker {
    private static final AllenVersionChecker INSTANCE = new AllenVersionChecker();
    private final List<Call> calls = new ArrayList<>();

    public static AllenVersionChecker getInstance() {
        return INSTANCE;
    }

    public DownloadBuilder downloadOnly(UIData uiData) {
        return new DownloadBuilder(uiData);
    }

    /** stops running downloads */
    public synchronized void cancelAllMission(Context context) {
        for (Call call : calls) call.cancel();
        calls.clear();
    }

    public synchronized void addCall(Call call) {
        calls.add(call);
    }

    public synchronized void removeCall(Call call) {
        calls.remove(call);
    }
}
