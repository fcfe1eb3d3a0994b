/*
 * Shows the shopping items of one category, given through instantiate's arguments, in a
 * pull-to-refresh list. O2oListViewUtils receives the category request, the row layout and a
 * callback; the callback takes the item list and header out of each response and binds each row. A
 * row shows the publisher, the prices, zero, one or several images, and the like and comment
 * buttons. A like request updates both the item's like_count and the button text, but only if the
 * button still belongs to that item.
 */
package com.calnovan.xinleju.business.shop.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.around.merchant.entity.MerchantListResponse;
import com.calnovan.xinleju.business.shop.ShopRequest;
import com.calnovan.xinleju.business.shop.entity.ShopingListResponse;
import com.calnovan.xinleju.business.shop.entity.ShopingPraiseResponse;
import com.calnovan.xinleju.business.shop.entity.Shopping;
import com.calnovan.xinleju.business.shop.entity.ShoppingCategory;
import com.calnovan.xinleju.common.bean.o2o.O2oListHeader;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.StringUtil;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonGridAdapter;
import com.calnovan.xinleju.common.view.CommonImgZoomActivity;
import com.calnovan.xinleju.common.view.CommonListAdapter;
import com.calnovan.xinleju.common.view.O2oListViewUtils;
import com.calnovan.xinleju.common.view.o2o.MyGridView;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 超市全部商品homefragment
 * 
 */
public class O2oShopAllFragment extends Fragment {
	private static final String TAG = O2oShopAllFragment.class.getSimpleName();
	Activity activity;
	@SuppressWarnings("unused")
	PullToRefreshListView listView;
	CommonListAdapter mAdapter;
	ShoppingCategory mCatagory;
	AQuery aq;

	/**
	 * Stores the category under the key catagory, which onCreate reads back.
	 */
	public static O2oShopAllFragment instantiate(ShoppingCategory catagory) {
		O2oShopAllFragment f = new O2oShopAllFragment();
		Bundle args = new Bundle();
		args.putSerializable("catagory", catagory);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Becomes null when the fragment was created without arguments.
		mCatagory = getArguments() != null ? (ShoppingCategory) getArguments().getSerializable("catagory") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.o2o_shop_all, container, false);
		activity = getActivity();
		// Rooted at the inflated layout, so aq.id lookups find views in this fragment; praise also
		// passes it to execute.
		aq = new AQuery(activity, rootView);
		initDisplay();
		return rootView;
	}

	private PullToRefreshListView mPtrListView;
	private BaseProtocol<MerchantListResponse> request;

	private void initDisplay() {
		// The request is built from the category uuid; initDisplay and then initData set up the
		// list and load its data.
		O2oListViewUtils<Shopping, ShopingListResponse> mListViewUtils = new O2oListViewUtils<Shopping, ShopingListResponse>(getActivity(), this,
				aq.getView(), R.layout.o2o_shop_item, ShopRequest.getShoppingCategorieList(mCatagory.uuid),
				new O2oListViewUtils.Callback<Shopping, ShopingListResponse>() {

					@Override
					public String getId(Shopping itemInfo) {
						// Concatenating with an empty string turns a null uuid into the text null
						// instead of throwing.
						return itemInfo.uuid + "";
					}

					@Override
					public List<Shopping> getListData(ShopingListResponse result) {
						// Gives null when the response or its data is missing.
						return result != null && result.data != null ? result.data.shopping_list : null;
					}

					@Override
					public O2oListHeader getListHeader(ShopingListResponse result) {
						// The response's data object also serves as the list header.
						return result == null ? null : result.data;
					}

					@Override
					public void itemClick(int position, Shopping itemInfo) {
					}

					@Override
					public void getListDataStart(int offset, int limit) {

					}

					@Override
					public void getListDataFinished(String url, ShopingListResponse result, AjaxStatus status) {

					}

					@Override
					public void drawItemView(AQuery aq, final Shopping shopping, int position, View convertView, ViewGroup parent) {
						// Any exception is logged and binding stops, so the row keeps whatever was
						// set before the exception.
						try {
							// Each branch sets both the avatar and the name, so neither keeps an
							// earlier value of the row view.
							if (shopping.publisher != null) {
								if (shopping.publisher.image != null) {
									String imgUrl = XyreResApi.getImageUrl(XyreResApi.SPEC_80, false, shopping.publisher.image);
									ImageLoadUtil.asyncLoadFromUrlAsCircle(aq.id(R.id.o2o_shop_item_head).getImageView(), imgUrl, R.drawable.user_head);
								} else {
									aq.id(R.id.o2o_shop_item_head).image(R.drawable.user_head);
								}
								// A null nickname is shown as the text null.
								aq.id(R.id.o2o_shop_item_shoping_category).text(shopping.publisher.nickname + "");
							} else {
								aq.id(R.id.o2o_shop_item_head).image(R.drawable.user_head);
								aq.id(R.id.o2o_shop_item_shoping_category).text("");
							}
							aq.id(R.id.o2o_shop_item_shoping_publish_time).text(DateUtil.dateTo_yyyy_MM_dd_hh_mm(shopping.publish_time));
							aq.id(R.id.o2o_shop_item_shoping_name).text(shopping.goods_name);
							// The price is shown as String.valueOf gives it, with 元 appended and
							// no fixed decimals.
							aq.id(R.id.o2o_shop_item_shoping_my_price).text(String.valueOf(shopping.my_price) + "元");

							aq.id(R.id.o2o_shop_item_remain_num).text(String.valueOf(shopping.inventory));
							// 发货截止时间
							String endtime = DateUtil.dateToStr(shopping.end_time);

							aq.id(R.id.o2o_shop_item_delivery_end_time).text(endtime);
							aq.id(R.id.o2o_shop_item_goods_description).text(shopping.goods_description);
							View mark_lay = aq.id(R.id.o2o_shop_item_shoping_mark_price_lay).getView();
							View china_lay = aq.id(R.id.o2o_shop_item_shoping_china_price_lay).getView();
							View hangkong_lay = aq.id(R.id.o2o_shop_item_shoping_hangkong_price_lay).getView();
							TextView market = aq.id(R.id.o2o_shop_item_shoping_market_price).getTextView();
							TextView china = aq.id(R.id.o2o_shop_item_shoping_china_price).getTextView();
							TextView hangkong = aq.id(R.id.o2o_shop_item_shoping_hangkong_price).getTextView();
							// A category named exactly 海外购 shows the domestic and Hong Kong
							// prices. Any other category, or none, shows the single market price.
							// Every branch sets all three layouts' visibility.
							if (shopping.shopping_category != null) {
								if (shopping.shopping_category.category_name.equals("海外购")) {
									mark_lay.setVisibility(View.GONE);
									china_lay.setVisibility(View.VISIBLE);
									hangkong_lay.setVisibility(View.VISIBLE);
									china.setText("国内价：" + String.valueOf(shopping.market_price) + "元");
									hangkong.setText("香港代购价：" + String.valueOf(shopping.hongkong_price) + "元");
									// OR-ing in the strike-through flag keeps the paint's other
									// flags.
									china.getPaint().setFlags(china.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
									hangkong.getPaint().setFlags(hangkong.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
								} else {
									mark_lay.setVisibility(View.VISIBLE);
									china_lay.setVisibility(View.GONE);
									hangkong_lay.setVisibility(View.GONE);
									market.setText("市场价：" + String.valueOf(shopping.market_price) + "元");
									market.getPaint().setFlags(market.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
								}
							} else {
								mark_lay.setVisibility(View.VISIBLE);
								china_lay.setVisibility(View.GONE);
								hangkong_lay.setVisibility(View.GONE);
								market.setText("市场价：" + String.valueOf(shopping.market_price) + "元");
								market.getPaint().setFlags(market.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
							}
							ImageView imageView = aq.id(R.id.o2o_shop_item_product_one_img).getImageView();
							final MyGridView imgsGrid = (MyGridView) aq.id(R.id.o2o_shop_item_product_img_gridview).getView();
							String imgPathAll = shopping.goods_images;
							final ArrayList<String> imgs = StringUtil.paserPath(imgPathAll);
							// paserPath splits the stored image string. One path gives a single
							// large image, several give a grid, and none hides both.
							if (imgs.size() == 1) {
								imageView.setVisibility(View.VISIBLE);
								imgsGrid.setVisibility(View.GONE);
								String img_url = XyreResApi.getImageUrl(XyreResApi.SPEC_640x420, false, imgs.get(0));

								ImageOptions imageOptions = BitmapUtil.getCircleImageOptions(R.drawable.shopping_house);
								BitmapUtil.loadImage(aq.id(R.id.o2o_shop_item_product_one_img), img_url, imageOptions);
								imageView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(activity, CommonImgZoomActivity.class);
										ArrayList<String> pic = new ArrayList<String>();
										// The zoom screen gets a list with this one image and
										// starts at position 0.
										pic.add(imgs.get(0));
										intent.putExtra("imgs", pic);
										intent.putExtra("position", 0);
										startActivity(intent);
									}
								});
							} else if (imgs.size() > 1) {
								imageView.setVisibility(View.GONE);
								imgsGrid.setVisibility(View.VISIBLE);
								setImgsGridView(imgsGrid, imgs);
							} else {
								imageView.setVisibility(View.GONE);
								imgsGrid.setVisibility(View.GONE);
							}
							// Tapping the row opens the product detail by uuid, as the comment
							// button does.
							convertView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(), O2oShopProductDetailActivity.class);
									intent.putExtra("shopUuid", shopping.uuid);
									startActivity(intent);
								}
							});
							aq.id(R.id.o2o_shop_item_product_buy_num).text("已有" + shopping.buy_count + "人购买");
							final RadioButton praiseBtn = (RadioButton) aq.id(R.id.o2o_shop_item_product_point_praise_btn).getView();
							System.out.println("kongma?" + praiseBtn + "---" + shopping.like_count);
							praiseBtn.setText("点赞" + "(" + shopping.like_count + ")");
							// The item is tagged on the button so the like callback can check that
							// the button still shows this item when the reply arrives.
							praiseBtn.setTag(R.id.o2o_shop_item_product_point_praise_btn, shopping);
							praiseBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									praise(v, shopping);
								}
							});

							aq.id(R.id.o2o_shop_item_product_point_comment_btn).text("留言" + "(" + shopping.comment_count + ")")
									.clicked(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(getActivity(), O2oShopProductDetailActivity.class);
											intent.putExtra("shopUuid", shopping.uuid);
											startActivity(intent);
										}
									});
						} catch (Exception e) {
							DebugLog.e(TAG, "", e);
						}
					}

				}).cacheTime(-1);
		mListViewUtils.initDisplay();
		mListViewUtils.initData();

	}

	/**
	 * Gives the grid a new adapter with all the paths each time it is called. Tapping a cell opens
	 * the zoom screen on the full list at that cell's position.
	 */
	private void setImgsGridView(MyGridView gridView, final ArrayList<String> imgPaths) {
		CommonGridAdapter<String> imgsAdapter = new CommonGridAdapter<String>(activity, gridView, R.layout.gridviewitem,
				new CommonAdapterCallback<String>() {
					@Override
					public String getId(String itemInfo) {
						return null;
					}

					@Override
					public void drawItemView(AQuery aq, String itemInfo, final int position, View convertView, ViewGroup parent) {
						String img_url = XyreResApi.getImageUrl(XyreResApi.SPEC_200, false, itemInfo);
						System.out.println("图片地址是：" + img_url);
						BitmapUtil.getCircleImageOptions(R.drawable.shopping_img);
						ImageLoader.getInstance().displayImage(img_url, aq.id(R.id.gv_item_view).getImageView());
						convertView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(activity, CommonImgZoomActivity.class);
								intent.putExtra("imgs", imgPaths);
								intent.putExtra("position", position);
								startActivity(intent);
							}
						});
					}
				});
		imgsAdapter.addItems(imgPaths);
		gridView.setAdapter(imgsAdapter);
	}

	@SuppressWarnings("unused")
	private void setOneImg(ArrayList<String> imgPaths) {
		String img_url = XyreResApi.getImageUrl(XyreResApi.SPEC_200, false, imgPaths.get(0));
		ImageOptions imageOptions = BitmapUtil.getCircleImageOptions(R.drawable.shopping_img);
		BitmapUtil.loadImage(aq.id(R.id.gv_item_view), img_url, imageOptions);
	}

	/**
	 * Sends a like for the item. On code 1 it stores the returned count in the model so later
	 * redraws show it; any other code shows the server message.
	 */
	private void praise(final View view, final Shopping shopping) {
		BaseProtocol<ShopingPraiseResponse> request = ShopRequest.shoppingPraise(shopping.uuid.toString());
		request.callback(new AjaxCallback<ShopingPraiseResponse>() {
			@Override
			public void callback(String url, ShopingPraiseResponse response, AjaxStatus status) {
				if (status.getCode() == 200) {
					if (response.code == 1) {
						shopping.like_count = response.data.like_count;
						// Checks by identity: if the button has since been bound to another item,
						// only the model is updated.
						if (view.getTag(R.id.o2o_shop_item_product_point_praise_btn) == shopping) {
							((RadioButton) view).setText("点赞" + "(" + response.data.like_count + ")");
						}
					} else {
						ToastUtil.show(activity, response.msg + "");
					}
				} else {
					// A status other than 200 only shows a network toast; the count is left as it
					// was.
					ToastUtil.show(activity, "请检查网络！");
				}
			}
		});
		request.execute(aq, -1);
	}

}
