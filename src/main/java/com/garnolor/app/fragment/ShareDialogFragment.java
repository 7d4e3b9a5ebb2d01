/*
 * Shows a bottom-anchored share sheet with two WeChat targets (friend chat and circle) and one
 * Weibo target. A share button asks the server for the share entity of the target and targetId
 * taken from the fragment arguments, then downloads an image with Volley: the picture for Weibo,
 * the icon for WeChat. Only after that download finishes or fails does operateShare log an
 * analytics event and hand off to shareWeixin or shareWeibo. The server callback fills shareStr,
 * title, shareUrl, shareIcon and shareBitmap, and the send methods read them. onCreate must run
 * first, because it reads the arguments and creates both SDK clients.
 */
package com.garnolor.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.beam.Share;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.SystemUtils;
import com.garnolor.app.weixinpay.Util;

/**
 * Implements IWeiboHandler.Response so the Weibo SDK can deliver share results to onResponse
 * through handleWeiboResponse in onCreate.
 */
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener,IWeiboHandler.Response {
	
	/**
	 * Kept so onClick can load the hide animation with the same context used to inflate the view.
	 */
	private LayoutInflater inflater;
	private View view ;
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	private IWeiboShareAPI  mWeiboShareAPI = null;
	
	/**
	 * Content text from the server: the description on both platforms, the title for the WeChat
	 * circle, and the Weibo text and default text.
	 */
	private String shareStr;
	// 分享的标题
	private String title;
	// 分享的url
	private String shareUrl;
	// 分享的icon
	private Bitmap shareIcon;
	/**
	 * Weibo image. It stays null until a download succeeds, and getImageObj swaps in the bundled
	 * share_img drawable when it is still null.
	 */
	private Bitmap shareBitmap;
	/**
	 * target and targetId come from the arguments and select which entity the server returns for
	 * sharing.
	 */
	private String target;
	private int targetId;
	private Share share ;
	/**
	 *  创建并返回对话框的View；
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		this.inflater = inflater;
		// Removing the title bar here comes before the view is returned and attached, which is
		// when window features can still be requested.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		view = inflater.inflate(R.layout.dialog_fragment_share, container, false);
		view.findViewById(R.id.wei_chat_friend).setOnClickListener(this);
		view.findViewById(R.id.wei_chat_circle).setOnClickListener(this);
		view.findViewById(R.id.weibo_sina).setOnClickListener(this);
		view.findViewById(R.id.close).setOnClickListener(this);
		// Slide-in animation, paired with the hide animation that onClick plays before cancelling.
		view.setAnimation(AnimationUtils.loadAnimation(inflater.getContext(), R.anim.hotel_detail_pop_show));
		return view;
	}
	
	/**
	 * 用来设置 Dialog 在窗口中的位置以及宽高；
	 */
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Dialog dlg = getDialog();
		// Full width, content height and bottom gravity pin the sheet to the bottom edge; the
		// dialog window exists by this point in the lifecycle.
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		dlg.getWindow().setAttributes(lp);
	}
	/**
	 * 获取分享实体
	 * @param id 
	 */
	private void getShare(final int id){
		// A fresh server request is made on every share tap, so the shared fields are overwritten
		// each time.
		RequestDataApi requestDataApi = new RequestDataApiImpl(getActivity());
		requestDataApi.getShare(target, targetId, new ApiCallBack() {
			@Override
			public void completed(String result) {
				// The callback is asynchronous, so the fragment may already be detached; without
				// an activity nothing is parsed or shared.
				if (getActivity() == null) return;
				Gson gson = new Gson();
				share = gson.fromJson(result, Share.class);
				shareStr = share.getContent();
				title = share.getTitle();
				shareUrl = share.getLinkUrl();
				
				// The clicked view id picks the image: Weibo uses the picture URL, both WeChat
				// targets use the icon URL.
				if(R.id.weibo_sina ==id){
					// Only values starting with "http" are downloaded; anything else shares at
					// once with the bundled image.
					if(share.getPictureUrl().startsWith("http")){
						RequestQueue requestQueue = Volley.newRequestQueue(getActivity(),-1);
						 // A max width and height of 0 decode the image without downscaling, and
						 // RGB_565 uses two bytes per pixel instead of four.
						 ImageRequest imageRequest = new ImageRequest(share.getPictureUrl(),
									new Response.Listener<Bitmap>() {
										@Override
										public void onResponse(Bitmap response) {
											shareBitmap = response;
											operateShare(id);
										}
									}, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
									new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											// A failed download still shares; shareBitmap keeps
											// its previous value, or null on the first try, so the
											// default image is used.
											operateShare(id);
										}
									});
						 requestQueue.add(imageRequest);
					}else{
						// 无可下载的图片时使用默认图片分享
						operateShare(id);
					}
				}else{
					//下载icon
					if(share.getIcon().startsWith("http")){
						RequestQueue requestQueue = Volley.newRequestQueue(getActivity(),-1);
						 ImageRequest imageRequest = new ImageRequest(share.getIcon(),
									new Response.Listener<Bitmap>() {
										@Override
										public void onResponse(Bitmap response) {
											// The download is compressed and then scaled to a
											// 150x150 thumbnail before being stored for the WeChat
											// message.
											Bitmap img= SystemUtils.compressBitmap(response,10.0);
											shareIcon = Bitmap.createScaledBitmap(img, 150, 150, true);
											operateShare(id);
										}
									}, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
									new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											// shareIcon is left untouched here, and shareWeixin
											// loads the shareicon drawable if it is still null.
											operateShare(id);
										}
									});
						 requestQueue.add(imageRequest);
					}else{
						// 无可下载的icon时使用默认icon分享
						operateShare(id);
					}
				}
			}
			
			@Override
			public void failed(int error, String msg) {
			}
		});
	}
	/**
	 * 分享
	 * @param id
	 */
	private void operateShare(int id){
		if (getActivity() == null) return;
		// id is the clicked view id passed through getShare; an id matching no case does nothing.
		switch (id) {
		case R.id.wei_chat_friend:
			MobclickAgent.onEvent(getActivity(), YoumengEvents.SHARE_WEIXIN_CLICK.name());
			shareWeixin(SendMessageToWX.Req.WXSceneSession);
			break;
		case R.id.wei_chat_circle:
			MobclickAgent.onEvent(getActivity(), YoumengEvents.SHARE_CIRCLE_CLICK.name());
			shareWeixin(SendMessageToWX.Req.WXSceneTimeline);
			break;
		case R.id.weibo_sina:
			MobclickAgent.onEvent(getActivity(), YoumengEvents.SHARE_WEIBO_CLICK.name());
			shareWeibo();
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.share_dialog);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WEIXIN_APP_ID", true);
		// 将应用的appId注册到微信
		api.registerApp("YOUR_WEIXIN_APP_ID");
		
		// 创建微博分享接口实例    
	    mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(),    
	            "YOUR_WEIBO_APP_KEY");    
	    // 注册第三方应用到微博客户端中    
	    mWeiboShareAPI.registerApp();    
		// 通过getIntent()方法获取Intent对象，传递给 handleWeiboResponse() 来解析该Intent。    
		// 解析结果会返回到 IWeiboHandler.Response#onResponse 方法中。    
		mWeiboShareAPI.handleWeiboResponse(getActivity().getIntent(), this);    
		
		// The fragment needs arguments: with none, bundle is null and reading it throws. A missing
		// targetId reads as 0.
		Bundle bundle = getArguments();
		target = bundle.getString("target");
		targetId = bundle.getInt("targetId", 0);
	}
	@Override
	public void onClick(final View v) {
		// The dialog is cancelled only when the hide animation ends, so the slide-out is visible
		// before the window closes.
		if(v.getId()==R.id.close){
			Animation hideAnimation=  AnimationUtils.loadAnimation(inflater.getContext(), R.anim.hotel_detail_pop_hidden);
			view.startAnimation(hideAnimation);
			hideAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					getDialog().cancel();
				}
			});
		}else{
			// Any other clicked view is a share button, and its id flows through getShare into
			// operateShare.
			getShare(v.getId());
		}
	}
	/**
	 * 分享新浪
	 */
	private void shareWeibo(){
		// Three checks run in order: the client must be installed, must report API support, and
		// must report an API level of at least 10351.
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			 Toast.makeText(getActivity(), "\u8bf7\u5b89\u88c5\u5fae\u535a\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT).show();  
			 return;
		}
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {  
            //获取微博客户端支持的 API 版本，需不低于 10351
            int  supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
            // For example, a reported level of 10350 shows the version toast and 10351 sends the
            // message.
            if (supportApi >= 10351) {  
            	sendMultiMessage(); 
            } else {  
            	 Toast.makeText(getActivity(), "\u5fae\u535a\u5ba2\u6237\u7aef\u7248\u672c\u592a\u4f4e,\u4e0d\u652f\u6301\u5206\u4eab", Toast.LENGTH_SHORT).show();  
            }  
        } else {  
        	Toast.makeText(getActivity(), "\u5fae\u535a\u5ba2\u6237\u7aef\u7248\u672c\u592a\u4f4e,\u4e0d\u652f\u6301\u5206\u4eab", Toast.LENGTH_SHORT).show();  
        }  
	}
	/**
	 * 检测微信
	 */
	
	private void shareWeixin( int scene){
		// Both installation and API support are required; otherwise an alert offers to cancel or
		// to open the WeChat site in a browser.
		if(!(api.isWXAppInstalled()&& api.isWXAppSupportAPI())){
			new AlertDialog.Builder(getActivity()).setTitle("\u63d0\u793a")
        	.setMessage("\u62b1\u6b49\uff0c\u60a8\u5c1a\u672a\u5b89\u88c5\u5fae\u4fe1\u6216\u8005\u5fae\u4fe1\u7248\u672c\u8fc7\u4f4e")
		      .setNegativeButton("\u53d6\u6d88",
		        new DialogInterface.OnClickListener() {
		          @Override
		          public void onClick(DialogInterface dialog, int id) {
		        	  dialog.cancel();
		          }
		        })
		      .setPositiveButton("\u53bb\u5b89\u88c5", new DialogInterface.OnClickListener() {
		    	  @Override
	          public void onClick(DialogInterface dialog, int id) {
		    		// 打开链接
	        	  Uri uri = Uri.parse("http://weixin.qq.com");
			      Intent it = new Intent(Intent.ACTION_VIEW, uri);
			      startActivity(it);
	          }
	        })
			.show();
			return;
        }
		// shareIcon persists across taps on the same dialog, so the default is loaded only while
		// no icon has been downloaded.
		if(shareIcon==null){
			shareIcon = BitmapFactory.decodeResource(getResources(),R.drawable.shareicon);
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// The friend-chat scene keeps the server title, while the circle scene uses the content
		// text as its title. Both use the content text as the description.
		if (scene == SendMessageToWX.Req.WXSceneSession) {
			msg.title = title;
		} else {
			msg.title = shareStr;
		}
		msg.description = shareStr;
		// The icon is converted to bytes for the message thumbnail.
		msg.thumbData = Util.bmpToByteArray(shareIcon, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.scene = scene;
		// The current time in milliseconds serves as the transaction tag for the request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		api.sendReq(req);
	}
	/**
	 * Reads shareBitmap without a null check, so it must run after getImageObj has filled in the
	 * default; sendMultiMessage keeps that order.
	 */
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// A newly generated GUID identifies this web page object.
		mediaObject.identify = Utility.generateGUID();    
		mediaObject.title = "\u8be6\u60c5\u8bf7\u70b9\u51fb";    
		mediaObject.description = shareStr;   
		// 设置缩略图
		Bitmap thumb = SystemUtils.compressBitmap(shareBitmap,30.0);
		thumb = Bitmap.createScaledBitmap(thumb, 150, 150, true);
		mediaObject.setThumbImage(thumb);    
		mediaObject.actionUrl = shareUrl;    
		mediaObject.defaultText = shareStr;   
		return mediaObject;
	}
	
	private TextObject getTextObj(){
		TextObject textObject = new TextObject();
		textObject.text = shareStr;
		return textObject;
	}
	
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		if(shareBitmap==null)
			shareBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.share_img);
		imageObject.setImageObject(shareBitmap);
		return imageObject;
	}
	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	private void sendMultiMessage(  ) {  
	    // 1. 初始化微博的分享消息    
	    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();  
	    // Order matters: getImageObj must run before getWebpageObj, because it sets shareBitmap
	    // when no picture was downloaded.
	    weiboMessage.textObject = getTextObj(); 
	    weiboMessage.imageObject = getImageObj();
	    weiboMessage.mediaObject = getWebpageObj();
	    // 2. 初始化从第三方到微博的消息请求    
	    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();  
	    // 用transaction唯一标识一个请求    
	    request.transaction = String.valueOf(System.currentTimeMillis());  
	    request.multiMessage = weiboMessage;
	    // Opens the Weibo client's share screen; the result comes back through handleWeiboResponse
	    // and onResponse.
	    mWeiboShareAPI.sendRequest(getActivity(), request);  
	}
	@Override
	public void onResponse(BaseResponse baseResp) {
		String result="";
		// Error codes 0, 1 and 2 each map to their own message; any other code leaves result
		// empty, so the toast shows no text.
		switch (baseResp.errCode) {    
	    case 0:    
	        result ="\u6210\u529f";    
	        break;    
	    case 1:    
	    	result = "\u53d6\u6d88" ;
	        break;    
	    case 2:    
	    	result =  "\u5931\u8d25" ;   
	        break;    
	    }
		// 当前应用唤起微博分享后，返回当前应用
		Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
	}
}
