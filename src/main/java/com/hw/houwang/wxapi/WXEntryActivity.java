/*
 * Handles callbacks from the WeChat open SDK. onCreate creates the IWXAPI and passes the launch
 * intent to handleIntent, which calls onResp or onReq on this activity. A successful response
 * records an analytics event and an extend log entry, then finishes; denial or user cancel just
 * finishes. On Android 8.0 with a translucent or floating theme, onCreate first clears the screen
 * orientation by reflection.
 */
package com.hw.houwang.wxapi;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;

import com.github.shadowsocks.ShadowsocksApplication;
import com.github.shadowsocks.utils.Constants;
import com.hw.houwang.activity.MemberApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	// IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
	/*
	 * java编码黑魔法：
	 * java invoke 找到方法，执行
	 * java setAccessible 改变访问权限
	 */
	private boolean isTranslucentOrFloating() {
		// Reads this activity's window theme attributes through the internal styleable array and
		// asks ActivityInfo's hidden static helper whether they describe a translucent or floating
		// window. Any reflection failure yields false.
		boolean isTranslucentOrFloating = false;
		try {
			int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
			final TypedArray ta = obtainStyledAttributes(styleableRes);
			Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
			m.setAccessible(true);
			isTranslucentOrFloating = (boolean) m.invoke(null, ta);
			ta.recycle();
			m.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isTranslucentOrFloating;
	}
	
	/*
	 * java编码黑魔法：
	 * java 通过反射获取私有属性
	 * java setAccessible 改变访问权限
	 */
	private boolean fixOrientation() {
		try {
			// Sets this instance's own ActivityInfo orientation to unspecified, clearing any fixed
			// orientation declared for it; returns false if the field cannot be reached.
			Field field = Activity.class.getDeclaredField("mActivityInfo");
			field.setAccessible(true);
			ActivityInfo o = (ActivityInfo) field.get(this);
			o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			field.setAccessible(false);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only API 26 exactly is checked. The reset has to happen before super.onCreate, where
		// that release rejects a fixed orientation on translucent activities, which is why the
		// base call comes last.
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O) {
			if (isTranslucentOrFloating()) {
				fixOrientation();
			}
		}
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

    @Override
    public void onResp(BaseResp resp) {
		Log.e(getClass().getName(),"resp.errCode:"+resp.errCode+",resp.errStr:"+resp.errStr);
		// Error codes other than these three match no case, so the activity stays open.
		switch (resp.errCode){
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
            finish();
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            finish();
            break;
        case BaseResp.ErrCode.ERR_OK:
        	// On success the analytics event 70004 carries the current user id and extend source,
        	// and extend_log is called with type 12 before the activity closes.
        	Map<String, String> map = new HashMap<String, String>();
			map.put("user", ShadowsocksApplication.getUser_id());
			map.put("extend_source", ""+Constants.EXTEND_SOURCE);
			MobclickAgent.onEvent(WXEntryActivity.this, "70004",map);
			MemberApi.extend_log(WXEntryActivity.this, 12,"","微信分享成功");
            finish();
            break;
		}
    }

    /**
     * Incoming requests are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq req) {
    	
    }
}
