// Stand-in for the publisher SDK's result callback (the SDK is not rebuilt here).
package cc.dkmproxy.framework.callback;

import org.json.JSONObject;

public interface AkResultCallback {
	void onResult(int code, JSONObject info);
}
