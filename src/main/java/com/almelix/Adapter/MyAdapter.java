/*
 * Hides the ShareSDK logo on the authorization page as soon as that page is created.
 */
package com.almelix.Adapter;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class MyAdapter extends AuthorizeAdapter {
    @Override
    public void onCreate() {
        hideShareSDKLogo();
    }
}
