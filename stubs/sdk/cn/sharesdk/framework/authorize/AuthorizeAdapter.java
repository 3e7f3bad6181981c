package cn.sharesdk.framework.authorize;

/**
 * Stand-in for ShareSDK's authorization page adapter. The stand-in share path has no
 * authorization page, so there is no logo to show or hide.
 */
public class AuthorizeAdapter {
	/** Called when the authorization page is created. */
	public void onCreate() {
	}

	/** There is no logo to hide. */
	public void hideShareSDKLogo() {
	}
}
