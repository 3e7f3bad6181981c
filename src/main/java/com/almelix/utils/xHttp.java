/*
 * Wraps the xUtils x.http() client for GET, POST and requests with any given method. Each call can
 * show a loading MyDialog, starts the request asynchronously, and on each callback logs the URL,
 * headers, parameters and outcome through Loger, dismisses the dialog, then forwards to the
 * caller's CommonCallback. The dialog reference is a static field shared by all three methods, so
 * a callback dismisses whichever dialog was shown last. getInstance keeps a lazily built single
 * object, but the request methods are static.
 */
package com.almelix.utils;

import android.content.Context;

import com.almelix.view.MyDialog;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class xHttp {

	private static Context mContext;
	/**
	 * Built on the first getInstance call and returned by every later call.
	 */
	private static xHttp xhttp = null;
	/**
	 * Each request with isDialog set replaces this reference, so a callback from an earlier
	 * request dismisses the dialog of the latest one.
	 */
	private static MyDialog myDialog = null;

	public static xHttp getInstance(Context context) {
		// Overwritten on every call, so it holds the application context of the latest call.
		mContext = context.getApplicationContext();
		Loger.e("mContext=" + mContext);
		if (xhttp == null) {
			xhttp = new xHttp();
		}
		return xhttp;
	}

	/**
	 * GET请求
	 * 
	 * @param context
	 * @param isDialog
	 *            是否显示加载动画
	 * @param params
	 * @param commonCallback
	 */
	public static void xGet(Context context, final boolean isDialog, final RequestParams params,
			final Callback.CommonCallback<String> commonCallback) {
		// No dialog is created for a null context; the callbacks dismiss only a dialog that exists.
		if (context != null && isDialog) {
			myDialog = MyDialog.getMyDialog(context).setMessage("Loading...");
			// Shown before the request starts, so it stays up until one of the callbacks dismisses
			// it.
			myDialog.show();
		}
		// The request runs asynchronously and this method returns at once; the Cancelable from get
		// is not kept, so a caller cannot cancel a GET.
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// The try covers the caller's onSuccess as well, so an exception thrown there is
				// printed and not rethrown.
				try {
					if (isDialog && myDialog != null)
						myDialog.dismiss();
					Loger.e("GET--url:" + params.getUri());
					Loger.e("GET--Headers:" + params.getHeaders());
					Loger.e("GET--Params:" + params.getQueryStringParams());
					Loger.e("GET--请求成功：" + result);
					commonCallback.onSuccess(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				if (isDialog && myDialog != null)
					myDialog.dismiss();
				// The GET error path forwards the error before logging; POST and xRequest log
				// first.
				commonCallback.onError(throwable, isOnCallback);
				// Only an HttpException carries a response code, so other failures log just their
				// message.
				if (throwable instanceof HttpException) {
					HttpException b = (HttpException) throwable;
					Loger.e("GET--请求失败:url=" + params.getUri());
					Loger.e("GET--Headers:" + params.getHeaders());
					Loger.e("GET--Params:" + params.getQueryStringParams());
					Loger.e("GET--请求失败:Message=" + b.getMessage() + "--b:" + isOnCallback);
					Loger.e("GET--请求失败:LocalizedMessage=" + b.getLocalizedMessage() + "--b:" + isOnCallback);
					Loger.e("GET--请求失败:Code=" + b.getCode() + "--b:" + isOnCallback);

				} else {
					Loger.e("GET--请求失败:url=" + params.getUri());
					Loger.e("GET--Headers:" + params.getHeaders());
					Loger.e("GET--Params:" + params.getQueryStringParams());
					Loger.e("GET--Message:" + throwable.getMessage());
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {
				// Cancellation closes the dialog, logs and forwards the exception.
				if (isDialog && myDialog != null)
					myDialog.dismiss();
				Loger.e("GET--请求取消：" + e.getMessage());
				commonCallback.onCancelled(e);
			}

			@Override
			public void onFinished() {
				// onFinished is only forwarded; when a dialog was shown, one of the other
				// callbacks has already dismissed it.
				commonCallback.onFinished();
			}
		});

	}

	/**
	 * POST请求
	 * 
	 * @param isDialog
	 *            是否显示加载动画
	 * @param params
	 * @param commonCallback
	 */
	public static Callback.Cancelable xPost(Context context, final boolean isDialog, final RequestParams params,
			final Callback.CommonCallback<String> commonCallback) {
		// The dialog is set up the same way as in xGet.
		if (context != null && isDialog) {
			myDialog = MyDialog.getMyDialog(context).setMessage("Loading...");
			myDialog.show();
		}
		// The Cancelable is returned, so a caller can cancel this POST.
		Callback.Cancelable post = x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					if (isDialog && myDialog != null)
						myDialog.dismiss();
					Loger.e("POST--url:" + params.getUri());
					Loger.e("POST--Headers:" + params.getHeaders());
					// POST logs the body parameters from getStringParams, while GET logs the query
					// string.
					Loger.e("POST--Params:" + params.getStringParams());
					Loger.e("POST--请求成功：" + result);
					commonCallback.onSuccess(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				if (throwable instanceof HttpException) {
					HttpException b = (HttpException) throwable;
					Loger.e("POST--请求失败:url=" + params.getUri());
					Loger.e("POST--Headers:" + params.getHeaders());
					Loger.e("POST--Params:" + params.getStringParams());
					Loger.e("POST--请求失败:Message=" + b.getMessage() + "--b:" + isOnCallback);
					Loger.e("POST--请求失败:LocalizedMessage=" + b.getLocalizedMessage() + "--b:" + isOnCallback);
					Loger.e("POST--请求失败:Code=" + b.getCode() + "--b:" + isOnCallback);
				} else {
					Loger.e("POST--请求失败:url=" + params.getUri());
					Loger.e("POST--Headers:" + params.getHeaders());
					Loger.e("POST--Params:" + params.getStringParams());
					Loger.e("POST--Message:" + throwable.getMessage());
				}
				// This dismissal comes after the logging and before forwarding, so the caller's
				// onError runs with the dialog already closed.
				if (isDialog && myDialog != null)
					myDialog.dismiss();
				commonCallback.onError(throwable, isOnCallback);
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {
				if (isDialog && myDialog != null)
					myDialog.dismiss();
				Loger.e("POST--请求取消：" + e.getMessage());
				commonCallback.onCancelled(e);
			}

			@Override
			public void onFinished() {
				commonCallback.onFinished();
			}
		});
		return post;
	}

	/**
	 * @param isDialog
	 *            是否显示加载动画
	 * @param httpMethod
	 * @param params
	 * @param commonCallback
	 */
	public static void xRequest(Context context, final boolean isDialog, final HttpMethod httpMethod,
			final RequestParams params, final Callback.CommonCallback<String> commonCallback) {
		if (context != null && isDialog) {
			myDialog = MyDialog.getMyDialog(context).setMessage("Loading...");
			myDialog.show();
		}
		// httpMethod picks the verb, for example HttpMethod.PUT; no Cancelable is returned to the
		// caller.
		x.http().request(httpMethod, params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(final String result) {
				try {
					if (isDialog && myDialog != null)
						myDialog.dismiss();
					Loger.e(httpMethod + "--url:" + params.getUri());
					Loger.e(httpMethod + "--Headers:" + params.getHeaders());
					// Success logs only the query string parameters, whatever the method.
					Loger.e(httpMethod + "--Params:" + params.getQueryStringParams());
					Loger.e(httpMethod + "--请求成功：" + result);
					commonCallback.onSuccess(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				if (throwable instanceof HttpException) {
					HttpException b = (HttpException) throwable;
					Loger.e(httpMethod + "--请求失败:url=" + params.getUri());
					Loger.e(httpMethod + "--Headers:" + params.getHeaders());
					Loger.e(httpMethod + "--Params:" + params.getQueryStringParams());
					Loger.e(httpMethod + "--请求失败:Message=" + b.getMessage() + "--b:" + isOnCallback);
					Loger.e(httpMethod + "--请求失败:LocalizedMessage=" + b.getLocalizedMessage() + "--b:" + isOnCallback);
					Loger.e(httpMethod + "T--请求失败:Code=" + b.getCode() + "--b:" + isOnCallback);
				} else {
					Loger.e(httpMethod + "--请求失败:url=" + params.getUri());
					Loger.e(httpMethod + "--Headers:" + params.getHeaders());
					// Failures that are not HttpException log both the body and the query string
					// parameters.
					Loger.e(httpMethod + "--Params:" + params.getStringParams());
					Loger.e(httpMethod + "--Params:" + params.getQueryStringParams());
					Loger.e(httpMethod + "--请求失败:Message=" + throwable.getMessage());
				}
				if (isDialog && myDialog != null)
					myDialog.dismiss();
				commonCallback.onError(throwable, isOnCallback);
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {
				if (isDialog && myDialog != null)
					myDialog.dismiss();
				Loger.e(httpMethod + "--请求取消：" + e.getMessage());
				commonCallback.onCancelled(e);
			}

			@Override
			public void onFinished() {
				commonCallback.onFinished();
			}
		});
	}
}
