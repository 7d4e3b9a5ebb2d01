/*
 * Shows one mixed theme subject: a pull-to-refresh list with a banner header (picture and
 * description), one row per scenic entry, and a footer of related subjects that open further
 * screens. onCreate reads the subject id from the launching intent, and initView builds the list
 * and starts the first load; each pull calls getThemeInfo again. The reply fills the shared
 * themeScenics list, which the adapter holds, so rows change in place and notifyDataSetChanged
 * redraws them. The back and share buttons are handled by view id, and sharing reuses the same
 * subject id.
 */
package com.garnolor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.garnolor.app.R;
import com.garnolor.app.activity.base.BaseFragmentActivity;
import com.garnolor.app.adapter.ThemeMixAdapter;
import com.garnolor.app.beam.HomeItem;
import com.garnolor.app.beam.ThemeDesc;
import com.garnolor.app.beam.ThemeScenic;
import com.garnolor.app.context.ShareTargetType;
import com.garnolor.app.context.ThemeType;
import com.garnolor.app.context.ViewType;
import com.garnolor.app.context.YoumengEvents;
import com.garnolor.app.fragment.ShareDialogFragment;
import com.garnolor.app.net.ApiCallBack;
import com.garnolor.app.net.RequestDataApi;
import com.garnolor.app.net.RequestDataApiImpl;
import com.garnolor.app.utils.ImageLoader;
import com.garnolor.app.utils.SystemUtils;

import java.util.ArrayList;

public class ThemeMixActivity extends BaseFragmentActivity implements View.OnClickListener
{
	/**
	 * Subject id as text from the "subjectId" extra; it is null when the intent has no extras, and
	 * it is passed unchanged to the request and to share.
	 */
	private String subjectId;
	private PullToRefreshListView themeDescList;
	private ThemeMixAdapter themeMixAdapter;
	/**
	 * The one list the adapter shows; it is only cleared and refilled, never replaced, so the
	 * adapter's reference stays valid.
	 */
	private ArrayList<ThemeScenic> themeScenics;
	ImageLoader imgLoader;
	private ImageView themeDescImage;
	private TextView themeDesc;
	private ThemeDesc info;
	private TextView titleTv;
	private LinearLayout recommendLayout;
	/**
	 * Footer holding the related-subject cards; it starts hidden and is made visible only when a
	 * reply lists related subjects.
	 */
	private View footer;
	/**
	 * Screen width in pixels, from which the banner and the footer card pictures are sized.
	 */
	private int width;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_mix);
		// Must run before initView, which reads width to size the banner image.
		this.width = SystemUtils.getScreenWidth(this);

		Bundle data = getIntent().getExtras();
		if (data != null)
		{
			this.subjectId = data.getString("subjectId");
		}
		initView();
	}

	private void initView()
	{
		this.imgLoader = new ImageLoader(this, R.drawable.jingqu);
		this.titleTv = (TextView) findViewById(R.id.title_tv);
		this.themeDescList = ((PullToRefreshListView) findViewById(R.id.theme_desc_list));
		this.themeMixAdapter = new ThemeMixAdapter(this, R.layout.theme_mix_item);

		View bannerHead = getLayoutInflater().inflate(R.layout.activity_theme_desc_list_head, null);
		footer = getLayoutInflater().inflate(R.layout.layout_theme_mix_footer, null);
		// Kept hidden until getThemeInfo finds related subjects, so an empty footer takes no
		// space.
		footer.setVisibility(View.GONE);
		this.themeDescImage = ((ImageView) bannerHead.findViewById(R.id.theme_image));
		ViewGroup.LayoutParams para;
		para = this.themeDescImage.getLayoutParams();
		// Keeps the banner at a 5:3 ratio using integer division, e.g. a width of 1080 gives a
		// height of 648.
		para.height = this.width * 3 / 5;
		para.width = this.width;
		this.themeDescImage.setLayoutParams(para);
		this.themeDesc = ((TextView) bannerHead.findViewById(R.id.theme_desc));

		recommendLayout = (LinearLayout) footer.findViewById(R.id.recommend_subject_layout);
		// Header and footer go in before setAdapter, the order ListView requires on older platform
		// releases.
		this.themeDescList.getRefreshableView().addHeaderView(bannerHead);
		this.themeDescList.getRefreshableView().addFooterView(footer);
		this.themeDescList.getRefreshableView().setAdapter(this.themeMixAdapter);

		this.themeScenics = new ArrayList<ThemeScenic>();
		// The adapter gets the same list object that getThemeInfo later clears and refills.
		this.themeMixAdapter.setItems(this.themeScenics);

		this.themeDescList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				ThemeMixActivity.this.getThemeInfo();
			}
		});
		// First load when the screen opens; after that, only the pull gesture reloads.
		getThemeInfo();
	}

	/**
	 * Fetches the subject and, in the callback, fills the title, banner, rows and footer, then
	 * ends the refresh spinner; a failed request only ends the spinner.
	 */
	private void getThemeInfo()
	{
		RequestDataApi requestDataApi = new RequestDataApiImpl(this);
		requestDataApi.getThemeDesc(this.subjectId, new ApiCallBack()
		{
			public void completed(String result)
			{
				Gson gson = new Gson();
				// Gson yields null for a null or empty reply, and then the whole view update below
				// is skipped.
				ThemeMixActivity.this.info = gson.fromJson(result, ThemeDesc.class);
				if (ThemeMixActivity.this.info != null)
				{
					titleTv.setText(info.getTitle());
					String picUrl = ThemeMixActivity.this.info.getPictureUrl();
					try
					{
						// Only http(s) and content URIs are loaded; any other scheme leaves the
						// image view as it is. A null picUrl throws NullPointerException here,
						// which the catch absorbs so the text, rows and footer still update.
						if (picUrl.startsWith("http"))
						{
							ThemeMixActivity.this.imgLoader.loadImage(picUrl, ThemeMixActivity.this.themeDescImage, true, false, true);
						}
						else if (picUrl.startsWith("content"))
						{
							ThemeMixActivity.this.imgLoader.loadImageByUriStream(picUrl, ThemeMixActivity.this.themeDescImage, false, true);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					ThemeMixActivity.this.themeDesc.setText(ThemeMixActivity.this.info.getDesc());
					ArrayList<ThemeScenic> scenics = ThemeMixActivity.this.info.getSubjectScenics();
					// A missing or empty scenic list keeps the rows from the previous load rather
					// than clearing them.
					if ((scenics != null) && (scenics.size() > 0))
					{
						ThemeMixActivity.this.themeScenics.clear();
						ThemeMixActivity.this.themeScenics.addAll(scenics);
					}
					// setItems receives the same list again; notifyDataSetChanged is what makes
					// the rows redraw.
					ThemeMixActivity.this.themeMixAdapter.setItems(ThemeMixActivity.this.themeScenics);
					ThemeMixActivity.this.themeMixAdapter.notifyDataSetChanged();
					// Of the replies, only a non-null parse ends the pull-to-refresh spinner; a
					// failure ends it too.
					ThemeMixActivity.this.themeDescList.onRefreshComplete();

					//get subject's recommend 
					final ArrayList<HomeItem> relevantSubjects = info.getRelevantSubjects();
					// Drops the cards from any earlier load so that a refresh does not append
					// duplicates.
					recommendLayout.removeAllViews();

					if (relevantSubjects != null && relevantSubjects.size() > 0)
					{
						footer.setVisibility(View.VISIBLE);
						for (int i = 0; i < relevantSubjects.size(); i++)
						{
							final HomeItem item = relevantSubjects.get(i);
							View view = getLayoutInflater().inflate(R.layout.layout_theme_mix_footer_item, null);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							// A 10 dp right margin separates the cards, converted to pixels for
							// the current screen density.
							layoutParams.setMargins(0, 0, SystemUtils.dip2px(ThemeMixActivity.this, 10), 0);
							view.setLayoutParams(layoutParams);
							view.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									Intent intent = new Intent();
									// Only SUBJECT items react to a click. The subject type then
									// picks the screen: SCENIC opens scenic details, HOTEL the
									// description screen, PRODUCT the product screen, LINK the web
									// view and MIXTURE a new instance of this activity; any other
									// type does nothing. Enum names are distinct, so at most one
									// branch starts an activity.
									if (ViewType.SUBJECT.equals(item.getViewType()))
									{
										// The int id is sent as a string because the theme screens
										// shown here read "subjectId" with getString.
										int subjectId = item.getViewId();
										String subjectType = item.getViewData().getSubjectType();
										Bundle bundle = new Bundle();
										if (ThemeType.SCENIC.name().equals(subjectType))
										{
											intent.setClass(ThemeMixActivity.this, ThemeScenicDetailsActivity.class);
											bundle.putString("subjectId", String.valueOf(subjectId));
											intent.putExtras(bundle);
											ThemeMixActivity.this.startActivity(intent);
										}
										if (ThemeType.HOTEL.name().equals(subjectType))
										{
											intent.setClass(ThemeMixActivity.this, ThemeDescActivity.class);
											bundle.putString("subjectId", String.valueOf(subjectId));
											intent.putExtras(bundle);
											ThemeMixActivity.this.startActivity(intent);
										}
										if (ThemeType.PRODUCT.name().equals(subjectType))
										{
											intent.setClass(ThemeMixActivity.this, ThemeProductActivity.class);
											bundle.putString("subjectId", String.valueOf(subjectId));
											intent.putExtras(bundle);
											ThemeMixActivity.this.startActivity(intent);
										}

										if (ThemeType.LINK.name().equals(subjectType))
										{
											final String subjectLink = item.getViewData().getLinkUrl();
											// A LINK item with a null or empty URL is ignored, so
											// no empty web page opens.
											if (subjectLink != null && !subjectLink.equals(""))
											{
												intent.setClass(ThemeMixActivity.this, WebActivity.class);
												intent.putExtra("url", subjectLink);
												ThemeMixActivity.this.startActivity(intent);
											}
										}
										if (ThemeType.MIXTURE.name().equals(subjectType))
										{
											intent.setClass(ThemeMixActivity.this, ThemeMixActivity.class);
											bundle.putString("subjectId", String.valueOf(subjectId));
											intent.putExtras(bundle);
											ThemeMixActivity.this.startActivity(intent);
										}
									}
								}
							});
							ImageView imageView = (ImageView) view.findViewById(R.id.theme_pic);
							ViewGroup.LayoutParams para = imageView.getLayoutParams();
							// The card picture is 0.8 of the screen wide and 0.48 of it high,
							// again 5:3; for a width of 1080 this gives (int)518.4 = 518 high by
							// 864 wide.
							para.height = (int) (2.4 * width / 5);
							para.width = (int) (0.8 * width);
							imageView.setLayoutParams(para);
							imgLoader.loadImage(relevantSubjects.get(i).getViewPicture(), imageView, true, false, true);

							// This local titleTv shadows the activity's title field, so only the
							// card's own title changes here.
							TextView titleTv = (TextView) view.findViewById(R.id.title);
							String title = relevantSubjects.get(i).getViewTitle();
							titleTv.setText(title);
							TextView subTitleTv = (TextView) view.findViewById(R.id.sub_title);
							String subTitle = relevantSubjects.get(i).getViewSubtitle();
							subTitleTv.setText(subTitle);
							recommendLayout.addView(view);
						}
					}
				}

			}

			// On failure, whatever was shown before stays on screen; only the spinner stops.
			public void failed(int code, String message)
			{
				ThemeMixActivity.this.themeDescList.onRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			MobclickAgent.onEvent(this, YoumengEvents.PRODUCT_RECOMMEND_BACK_CLICK.name());
			finish();
			break;
		case R.id.share:
		{
			share();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Logs a share event, then shows a share dialog for this subject as target type SUBJECT, using
	 * a fade transition.
	 */
	private void share()
	{

		MobclickAgent.onEvent(this, YoumengEvents.HOTEL_DETAILS_SHARE_CLICK.name());
		ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
		if (!shareDialogFragment.isAdded())
		{
			Bundle bundle = new Bundle();
			bundle.putString("target", ShareTargetType.SUBJECT.name());
			// Integer.parseInt throws NumberFormatException if subjectId is null or not numeric,
			// before the dialog is shown.
			bundle.putInt("targetId", Integer.parseInt(subjectId));
			shareDialogFragment.setArguments(bundle);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			shareDialogFragment.show(ft, "shareDialogFragment");
		}
	}

}
