/*
 * Settings screen that shows the signed-in user's avatar and nickname, lets the user replace the
 * avatar, and opens related screens. On creation it binds the views first. It then reads OpenId
 * from the User stored in the kafeiji_userInfo preferences and posts it to the profile endpoint.
 * The reply fills the nickname, the round head image, a blurred copy of the photo in iv_user, and
 * resultslist. Tapping the head prepares a file Uri in photoUri and opens a picker dialog;
 * onActivityResult crops the chosen picture, shows it, writes it to that file and uploads it
 * together with OpenId.
 */
package com.almelix.kafeiji;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.User;
import com.almelix.bean.Userinfo;
import com.almelix.config.Configs;
import com.almelix.tools.FileTools;
import com.almelix.tools.SelectHeadTools;
import com.almelix.utils.BitmapUtil;
import com.almelix.utils.HttpUrl;
import com.almelix.utils.IOTools;
import com.almelix.utils.Loger;
import com.almelix.utils.PreferenceUtils;
import com.almelix.utils.Utils;
import com.almelix.utils.xHttp;
import com.almelix.view.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class SetActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_user;
	private RelativeLayout relayout_account,relayout_operating_data,relayout_collect,relayout_kafeijieset,re_user,
	relayout_ta,relayout_me;
	private CircleImageView iv_head;
	private TextView tv_NickName;
	/**
	 * Target file for the camera and for the cropped avatar. onClick sets it before the picker
	 * dialog opens, and onActivityResult reads it when the camera returns and when the crop
	 * returns.
	 */
	private Uri photoUri = null;
	/**
	 * Static handle to the latest instance, assigned in onCreate.
	 */
	public static SetActivity mInstace = null;
	/**
	 * Profile entries from the last successful reply. The account row sends this list to
	 * AccountActivity.
	 */
	private List<Userinfo.ResultsEntity> resultslist;
	private xHttp http;
	/**
	 * Read from the stored User in initData. It is sent both with the profile request and with the
	 * avatar upload. If no User is stored, it stays null.
	 */
	private String OpenId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		mInstace = this;
		http = xHttp.getInstance(this);
		// Order matters here. initview must run before initData, because the request callback
		// writes to the views and to resultslist, which would still be null otherwise. http is
		// assigned above for the same reason.
		initview();
		initData();
		setListenner();
	}

	private void initData(){
		//### 获取存放在xml中的USER内容
        SharedPreferences sharedPreferences = getSharedPreferences("kafeiji_userInfo",
                Context.MODE_PRIVATE);
        // A missing key returns "", which the next check treats the same as no stored user.
        String productBase64 = sharedPreferences.getString("user", "");

        //### 读取用户信息
        if (!TextUtils.isEmpty(productBase64)) {
            //### 将字符串转换为二进制数组
            byte[] base64Bytes = Base64.decode(productBase64, Base64.DEFAULT);
            // The instanceof check below also rejects a null result, so any other stored object
            // leaves OpenId unset.
            Object object = IOTools.toObject(base64Bytes);
            if (object instanceof User) {
                User user = (User)object;
                OpenId = user.getUser_id().toString();
            }
        }

        // Without a connection, only a toast is shown; the views keep their layout defaults and
        // resultslist stays empty.
        if (Utils.networkConnection(this)) {
            RequestParams params = new RequestParams(HttpUrl.USERINFO);
            params.addBodyParameter("openid", OpenId);
            http.xPost(this, true, params, new Callback.CommonCallback<String>(){

                @Override
                public void onSuccess(String s) {
                    try {
                        List<Userinfo.ResultsEntity>  list = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(s);
                        // optBoolean yields false when "Status" is absent, so that case updates
                        // nothing.
                        Userinfo userinfo = new Userinfo(jsonObject.optBoolean("Status"));
                        if (userinfo.isStatus()) {
                            // getJSONArray throws if "Results" is missing. The catch below handles
                            // it, and nothing is changed.
                            JSONArray Results = jsonObject.getJSONArray("Results");
                            if (Results.length()>0) {
                                // Each entry overwrites the stored nickname, the images and the
                                // nickname text. With several entries, the last one is what the
                                // screen shows.
                                for (int i = 0; i < Results.length(); i++) {
                                    JSONObject object = Results.getJSONObject(i);
                                    Loger.e("object==========================", object.toString());
                                    Userinfo.ResultsEntity resultsBean = new Userinfo.ResultsEntity();
                                    resultsBean.setOpenId(object.optString("OpenId"));
                                    resultsBean.setMobile(object.optString("Mobile"));
                                    resultsBean.setLongtimes(object.optString("longtimes"));
                                    resultsBean.setNickName(object.optString("NickName"));
                                    resultsBean.setIsStop(object.optString("IsStop"));
                                    resultsBean.setAge(object.optString("Age"));
                                    resultsBean.setSex(object.optString("Sex"));
                                    resultsBean.setJoinTime(object.optString("JoinTime"));
                                    resultsBean.setEmail(object.optString("Email"));
                                    resultsBean.setPhoto(object.optString("Photo"));
                                    resultsBean.setScore(object.optString("Score"));
                                    resultsBean.setLV(object.optString("LV"));
                                    resultsBean.setMobileType(object.optString("MobileType"));
                                    resultsBean.setCity(object.optString("City"));
                                    resultsBean.setLongtimes1(object.optString("longtimes1"));
                                    list.add(resultsBean);
									// Saved under the Userinfo preferences. TaActivity reads this
									// value to fill its UserName parameter, and it is stored even
									// when it is empty.
									PreferenceUtils.setPrefString(SetActivity.this,"Userinfo","NickName",object.optString("NickName"));
                                    // An empty Photo skips loading and keeps the current image.
                                    // Photo is a path relative to ALMELIX_SERVER_URL.
                                    if (!resultsBean.getPhoto().equals("")){
                                        ImageOptions imageOptions = new ImageOptions.Builder().setCrop(true)//设置是否裁剪图片
                                                .setLoadingDrawableId(R.drawable.loading_0)//设置加载中的默认显示图片
                                                .setFailureDrawableId(R.drawable.loading_1)//设置加载失败后的默认显示图片
                                                .build();
                                        // The same URL is loaded twice: it is bound into the round
                                        // head view here, and loaded again below as a Drawable for
                                        // the blurred background.
                                        x.image().bind(iv_head, HttpUrl.ALMELIX_SERVER_URL + resultsBean.getPhoto(), imageOptions);
                                        x.image().loadDrawable(HttpUrl.ALMELIX_SERVER_URL + resultsBean.getPhoto(), imageOptions, new Callback.CommonCallback<Drawable>() {

                                            @Override
                                            public void onSuccess(Drawable result) {
                                                // The Drawable is turned into a Bitmap so it can be
                                                // blurred before being placed in iv_user. Load
                                                // errors leave iv_user unchanged.
                                                Bitmap bit = BitmapUtil.drawableToBitmap(result);
                                                bit = BitmapUtil.blurImageAmeliorate(bit);
                                                iv_user.setImageBitmap(bit);
                                            }

                                            @Override
                                            public void onError(Throwable ex, boolean isOnCallback) {

                                            }

                                            @Override
                                            public void onCancelled(CancelledException cex) {

                                            }

                                            @Override
                                            public void onFinished() {

                                            }
                                        });
                                    }
                                    // An empty nickname keeps whatever text the view already
                                    // shows.
                                    if (!resultsBean.getNickName().equals("")){
                                        tv_NickName.setText(resultsBean.getNickName());
                                    }
                                }
                                // The list is replaced only after every entry has been read. An
                                // empty Results array leaves the previous contents untouched.
                                resultslist.clear();
                                resultslist.addAll(list);

                                }

                            }


                    } catch (JSONException e) {
                        // Malformed JSON is only logged. Entries read before the failure may
                        // already have changed the views and the stored nickname, but resultslist
                        // stays as it was.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();

        }


    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// 拍照返回
			case Configs.SystemPicture.PHOTO_REQUEST_TAKEPHOTO:

				// The camera writes to photoUri, which is set before the dialog opens; a cancelled
				// camera wrote nothing. The crop edge is 80dp in pixels, e.g. 240px at density 3.
				if (resultCode == RESULT_OK) {
					// The crop size is given in pixels.
					SelectHeadTools.startPhotoZoom(SetActivity.this, photoUri, Utils.dip2px(SetActivity.this, 80));
				}

				break;
			// 相册返回
			case Configs.SystemPicture.PHOTO_REQUEST_GALLERY:
				if (data != null) {
					// data is null when the gallery is cancelled. The chosen image's Uri is
					// cropped to the same 80dp square used for camera pictures.
					SelectHeadTools.startPhotoZoom(SetActivity.this, data.getData(), Utils.dip2px(SetActivity.this, 80));
				}

				break;
			// 裁剪返回
			case Configs.SystemPicture.PHOTO_REQUEST_CUT:
				if (data != null) {
					// The crop result arrives as a Bitmap stored in the "data" extra.
					Bitmap bit = data.getExtras().getParcelable("data");
                    iv_head.setImageBitmap(bit);
                    // The background gets a blurred copy right away, so the screen updates before
                    // the upload finishes.
                    iv_user.setImageBitmap(BitmapUtil.blurImageAmeliorate(bit));

                    // The cropped bitmap is written to the file at photoUri, which is uploaded.
                    File file = FileTools.getFileByUri(this, photoUri);
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // JPEG at quality 100. If the write fails, the upload below still runs
                        // with whatever the file holds.
                        bit.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Log.d("File",file.toString());
                    RequestParams params = new RequestParams(HttpUrl.UPDATEUSERINFO);
                    params.setConnectTimeout(5000);
                    params.setMultipart(true);
                    params.addBodyParameter("openid",OpenId);
                    // The part name is the file path with every slash removed; for example,
                    // "/a/b/c.jpg" becomes "abc.jpg".
                    params.addBodyParameter(file.getPath().replace("/", ""), file);
                    // A successful reply is not read. Only a failure produces feedback.
                    xHttp.xPost(this, true, params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Utils.makeToast(SetActivity.this, "上传头像失败", Toast.LENGTH_SHORT, R.style.Lite_Animation_Toast);
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
				}


				break;
			default:
				break;
		}
	}

	/**
	 * Every listed view routes to onClick below.
	 */
	private void setListenner(){
		relayout_account.setOnClickListener(this);
		relayout_operating_data.setOnClickListener(this);
		relayout_collect.setOnClickListener(this);
		relayout_kafeijieset.setOnClickListener(this);
		relayout_ta.setOnClickListener(this);
		relayout_me.setOnClickListener(this);
		iv_head.setOnClickListener(this);
	}

	private void initview(){
		iv_user = (ImageView) findViewById(R.id.iv_user);
		relayout_account=(RelativeLayout)findViewById(R.id.relayout_account);
		relayout_operating_data=(RelativeLayout)findViewById(R.id.relayout_operating_data);
		relayout_collect=(RelativeLayout)findViewById(R.id.relayout_collect);
		relayout_kafeijieset=(RelativeLayout)findViewById(R.id.relayout_kafeijieset);
		relayout_ta=(RelativeLayout)findViewById(R.id.relayout_ta);
		relayout_me=(RelativeLayout)findViewById(R.id.relayout_me);
		re_user=(RelativeLayout)findViewById(R.id.re_user);
		iv_head=(CircleImageView)findViewById(R.id.iv_head);
		tv_NickName=(TextView) findViewById(R.id.tv_NickName);

		// Created here, before any request, so the callback and the account row always have a
		// non-null list.
		resultslist=new ArrayList<Userinfo.ResultsEntity>();
	}

	@Override
	public void onClick(View v) {
		Intent i=new Intent();
		switch (v.getId()){
			case R.id.iv_head:
				// The camera and the crop need a file on external storage. Without one, the user
				// only sees a toast.
				if (FileTools.hasSdcard()){
					try {
						photoUri = FileTools.getUriByFileDirAndFileName(Configs.SystemPicture.SAVE_DIRECTORY, Configs.SystemPicture.SAVE_PIC_NAME);
					} catch (IOException e) {
						Toast.makeText(this, "创建文件失败。", Toast.LENGTH_SHORT).show();
						// Leaves the switch without opening the dialog, so the picker never starts
						// without a new file Uri.
						break;
					}
					SelectHeadTools.openDialog(SetActivity.this, photoUri);
				}else{
					Toast.makeText(this, "没有找到SD卡，请检查SD卡是否存在", Toast.LENGTH_SHORT).show();
				}


				break;
			case R.id.relayout_account:
				i.setClass(SetActivity.this,AccountActivity.class);
				// ArrayList is Serializable, but its entries must also be Serializable for the
				// extra to be written. If the profile request has not returned yet, the list is
				// empty.
				i.putExtra("resultslist",(Serializable) resultslist);
				startActivity(i);
				break;
			case R.id.relayout_operating_data:
				i.setClass(SetActivity.this,OperatingdataActivity.class);
				startActivity(i);
				break;
			case R.id.relayout_collect:
				i.setClass(SetActivity.this,CollectActivity.class);
				startActivity(i);
				break;
			case R.id.relayout_kafeijieset:
				i.setClass(SetActivity.this,KafeijiesetActivity.class);
				startActivity(i);
				break;
			case R.id.relayout_ta:
				i.setClass(SetActivity.this,TaActivity.class);
				startActivity(i);
				break;
			case R.id.relayout_me:
				i.setClass(SetActivity.this,MeActivity.class);
				startActivity(i);
				break;

		}
	}
}
