// Stand-in for the publisher SDK's Facebook listeners (the SDK and Facebook are not rebuilt here).
package cc.dkmproxy.framework.global;

public class FacebookInterface {
	public interface OnFacebookGameInviteListener {
		void onFacebookGameInviteFinished(int code, String message);
	}

	public interface OnFacebookGameShareListener {
		void onFacebookGameShareFinished(int code, String message);
	}
}
