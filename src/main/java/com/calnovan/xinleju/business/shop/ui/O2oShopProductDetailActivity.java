/*
 * Shows one shop product, chosen by the uuid passed in the launching intent, and lets the user
 * chat with its publisher, join its group chat, buy it or post a comment. onCreate runs
 * initHeader, initView and then setData, whose detail request fills shopDetail and shoppingGroupId
 * before showShoppingDetail renders the views and finally calls setListener. The click handlers
 * read shopDetail, so they are registered only once a product has been shown. A posted comment
 * triggers a second detail request that rebuilds only the comment list and refreshes the group
 * chat id.
 */
package com.calnovan.xinleju.business.shop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.BitmapUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.login.TipLoginDialog;
import com.calnovan.xinleju.business.shop.ShopRequest;
import com.calnovan.xinleju.business.shop.entity.ShopingResponse;
import com.calnovan.xinleju.business.shop.entity.Shopping;
import com.calnovan.xinleju.business.shop.entity.Shopping.DeliveryMethod;
import com.calnovan.xinleju.business.shop.entity.ShoppingComment;
import com.calnovan.xinleju.business.shop.ui.adapter.O2oProductCommentAdapter;
import com.calnovan.xinleju.business.shop.ui.adapter.UserImgAdapter;
import com.calnovan.xinleju.common.bean.o2o.Buyer;
import com.calnovan.xinleju.common.bean.o2o.Comment;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.DateUtil;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.utils.StringUtil;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonGridAdapter;
import com.calnovan.xinleju.common.view.CommonImgZoomActivity;
import com.calnovan.xinleju.common.view.CommonListAdapter;
import com.calnovan.xinleju.common.view.SwitchUtils;
import com.calnovan.xinleju.common.view.im.chat.ChatActivity;
import com.calnovan.xinleju.common.view.o2o.FunctionNotOpenedPop;
import com.calnovan.xinleju.common.view.o2o.MyGridView;
import com.calnovan.xinleju.common.view.o2o.NoScrollListView;
import com.calnovan.xinleju.common.widget.LoadingDialog;
import com.calnovan.xinleju.common.widget.LoadingDialog.ClickListener;
import com.calnovan.xinleju.framework.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 物业商城 商品详情
 * 
 */
public class O2oShopProductDetailActivity extends Activity {

	private MyGridView						productGridView;
	private MyGridView						buyUserGridView;
	private NoScrollListView				commentList;
	private AQuery							aq;
	private EditText						comment_et;

	private LoadingDialog					loadingDialog;
	private O2oProductCommentAdapter		commentAdapter;
	/**
	 * Assigned only by setData on a response with data; the buy and publisher-name handlers read
	 * it.
	 */
	private Shopping						shopDetail;
	private UserImgAdapter					userAdapter;
	/**
	 * Defaults to 0 when the intent has no "shopUuid" extra; requests send it as a decimal string,
	 * e.g. 1024 becomes "1024".
	 */
	private long							mShopUuid;
	/**
	 * Overwritten by every detail response, including the refresh after posting a comment, so the
	 * talk button uses the latest value.
	 */
	private String							shoppingGroupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2o_shop_product_detail);
		mShopUuid = getIntent().getLongExtra("shopUuid", 0);
		aq = new AQuery(this);

		initHeader();
		initView();
		setData();
	}

	/**
	 * 初始化头部导航栏
	 */
	private void initHeader() {
		new HeaderUtils(aq, "商品详情").setLeftImage(R.drawable.header_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化布局控件
	 */
	private void initView() {
		// The loading dialog is a view inside this layout, so the cast requires that id to be a
		// LoadingDialog there.
		loadingDialog = (LoadingDialog) aq.id(R.id.shopdetail_loadingDialog).getView();
		// The dialog stays visible until a detail response with data arrives. A null response
		// switches it to a retry state instead.
		loadingDialog.show();
		comment_et = aq.id(R.id.o2o_shop_product_detail_shopping_comment_et).getEditText();

		productGridView = (MyGridView) findViewById(R.id.o2o_shop_product_detail_gridview);
		buyUserGridView = (MyGridView) findViewById(R.id.o2o_shop_product_detail_buyuser_gridview);
		commentList = (NoScrollListView) findViewById(R.id.o2o_shop_product_detail_user_comment);
	}

	/**
	 * 设置监听事件
	 */
	private void setListener() {
		// Called from showShoppingDetail after shopDetail is set, so shopDetail is non-null inside
		// these handlers.
		aq.id(R.id.o2o_shop_product_detail_publisher_name).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shopDetail.publisher != null && !TextUtils.isEmpty(shopDetail.publisher.uuid)) {// 如果id存在的话
					ChatActivity.startOne2OneChat(O2oShopProductDetailActivity.this, shopDetail.publisher.uuid, shopDetail.publisher.nickname);
				} else {
					ToastUtil.show(O2oShopProductDetailActivity.this, "返回id为空");

				}
			}
		});
		aq.id(R.id.o2o_shop_product_detail_buy_btn).clicked(new OnClickListener() {
            
			/**
       * 1. 判断用户是否登录了
       * 2. 判断功能是否对该用户类型开放
       * 3. 商品是否有发布者，
       * 4. 商品是否为自己发布
       * 5. 商品确认页 
       */
            
			@Override
			public void onClick(View v) { 

				/**
				 * 用户是否已登录
				 */
				if (GlobalConstants.idType == 0) {
					new TipLoginDialog(O2oShopProductDetailActivity.this).show();
				} else if (GlobalConstants.idType == 5) {
					/**
					 * idType 为 5 时提示功能未开放
					 */
					FunctionNotOpenedPop notOpenPop = new FunctionNotOpenedPop(O2oShopProductDetailActivity.this, v);
					notOpenPop.show();
				} else {
					/**
					 * 商品是否有发布者
					 */
					if (shopDetail.publisher == null) {
						ToastUtil.show(O2oShopProductDetailActivity.this, "不存在商品发布者，不能购买！");
					} else {
						/**
						 * 判断商品是否为自己发布
						 */
						if (GlobalConstants.getUserInfo().uuid != null && GlobalConstants.getUserInfo().uuid.equals(shopDetail.publisher.uuid)) {
							ToastUtil.show(O2oShopProductDetailActivity.this, "不能购买自己的商品！");
						} else {
							Intent intent = new Intent(O2oShopProductDetailActivity.this, O2oShopProductConfirmationActivity.class);
							// The whole Shopping object travels as an extra, which requires it to
							// be Serializable or Parcelable.
							intent.putExtra("product", shopDetail);
							startActivity(intent);
						}
					}
				}
			}
		});

		aq.id(R.id.o2o_shop_product_detail_talk_btn).clicked(new OnClickListener() {

			
			
			@Override
			public void onClick(View arg0) {
				if (!TextUtils.isEmpty(shoppingGroupId)) {
					ChatActivity.startGroupChat(O2oShopProductDetailActivity.this, shoppingGroupId);
				} else {
					ToastUtil.show(O2oShopProductDetailActivity.this, "群聊id为空");
				}
			}
		});

		// 发表评论按钮
		aq.id(R.id.o2o_shop_product_detail_send_comment_btn).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A comment is sent only when SwitchUtils.switchComment returns true; otherwise
				// nothing happens here.
				if (SwitchUtils.switchComment(O2oShopProductDetailActivity.this)) {
					sendComment();
				}
			}
		});
	}

	private void setData() {
		// The uuid is concatenated with an empty string to produce the id string the request
		// takes.
		BaseProtocol<ShopingResponse> request = ShopRequest.getShopDetail(mShopUuid + "");
		request.callback(new AjaxCallback<ShopingResponse>() {

			@Override
			public void callback(String url, ShopingResponse shoppingDetail, AjaxStatus status) {
				// A response without data is handled like a null response.
				if (shoppingDetail != null && shoppingDetail.data != null) {
					// The dialog is cancelled before rendering, so the retry state is never shown
					// over loaded content.
					loadingDialog.cancel();
					shopDetail = shoppingDetail.data.shopping;
					shoppingGroupId = shoppingDetail.data.shoppingGroupId;
					showShoppingDetail(shopDetail);
				} else {
					loadingDialog.fail(new ClickListener() {

						@Override
						public void onClick() {
							// Each retry calls setData again, which builds and executes a fresh
							// request with a new callback.
							setData();
						}
					});
				}
			}
		});
		request.execute(aq, -1L);
	}

	/**
	 * 显示商品详细信息
	 */
	private void showShoppingDetail(Shopping shopping) {
		// A null product leaves every view at its layout default and never calls setListener, so
		// no button does anything.
		if (shopping != null) {

			/**
			 * 显示发布者图像
			 */
			if (shopping.publisher != null) {
				ImageLoadUtil.asyncLoadAsCircle(aq.id(R.id.o2o_shop_product_detail_publisher_header)//
						.getImageView(), shopping.publisher.image, R.drawable.user_head);

				/**
				 * 显示发布者昵称name
				 */
				aq.id(R.id.o2o_shop_product_detail_publisher_name).text(shopping.publisher.nickname);
			}

			// Which of these three price views is visible depends on the category branch below;
			// with a null category none of them is changed.
			TextView mark_price = aq.id(R.id.o2o_shop_detail_mark_price_show).getTextView();
			TextView china_price = aq.id(R.id.o2o_shop_detail_china_price_show).getTextView();
			TextView hangkong_price = aq.id(R.id.o2o_shop_detail_hangkong_price_show).getTextView();

			/**
			 * 显示商品发布时间
			 */
			aq.id(R.id.o2o_shop_product_detail_publish_time).text(DateUtil.dateTo_yyyy_MM_dd_hh_mm_ss(shopping.publish_time));

			
			/**
			 * 显示商品名称
			 */
			aq.id(R.id.o2o_shop_product_detail_product_name).text(shopping.goods_name);

			/**
			 * 显示商品价格
			 */
			aq.id(R.id.o2o_shop_product_detail_my_price).text(shopping.my_price + "元");
			
			/**
			 * 显示商品的市场价格 ， 国内价格，香港价格
			 */
			if (shopping.shopping_category != null) {
				// Calling equals on the literal keeps a null category_name from throwing and sends
				// it to the market-price branch.
				if ("海外购".equals(shopping.shopping_category.category_name)) {
					mark_price.setVisibility(View.GONE);
					china_price.setText("国内价格：" + shopping.market_price + "元");
					china_price.setVisibility(View.VISIBLE);
					// OR-ing the strike-through flag keeps the paint's existing flags, such as
					// antialiasing, and only adds the line.
					china_price.getPaint().setFlags(china_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					hangkong_price.setText("香港价格：" + shopping.hongkong_price + "元");
					hangkong_price.setVisibility(View.VISIBLE);
					hangkong_price.getPaint().setFlags(hangkong_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					mark_price.setText("市场价格：" + shopping.market_price + "元");
					mark_price.setVisibility(View.VISIBLE);
					mark_price.getPaint().setFlags(mark_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					china_price.setVisibility(View.GONE);
					hangkong_price.setVisibility(View.GONE);
				}
			}

			/**
			 * 显示配送方式
			 */
			if (shopping.delivery_method == DeliveryMethod.DELIVERY_HOME) {
				aq.id(R.id.o2o_shop_detail_delivery_type).text("送货上门");
			} else if (shopping.delivery_method == DeliveryMethod.PROPERTY_RECEIVE) {
				aq.id(R.id.o2o_shop_detail_delivery_type).text("物业自取");
			}

			/**
			 * 显示配送时间和截止日期
			 */
			if (shopping.delivery_time != null) {
				aq.id(R.id.o2o_shop_detail_delivery_time).text(DateUtil.dateToStr(shopping.delivery_time));
			}
			if (shopping.end_time != null) {
				aq.id(R.id.o2o_shop_detail_end_time).text(DateUtil.dateToStr(shopping.end_time));
			}
			/**
			 * 显示商品库存总数
			 */
			aq.id(R.id.o2o_shop_detail_shopping_num).text(String.valueOf(shopping.inventory));

			/**
			 * 显示商品信息
			 */
			if (!TextUtils.isEmpty(shopping.goods_description)) {
				aq.id(R.id.o2o_shop_detail_goods_description).text(shopping.goods_description);
			}

			/**
			 * 显示购买的用户人数
			 */
			aq.id(R.id.o2o_shop_product_detail_buyuser_num).text("已有" + shopping.buy_count + "人购买");

			/**
			 * 当图片为1张时 : 只显示一张图片
			 */

			ImageView imageView = aq.id(R.id.o2o_shop_detail_product_one_img).getImageView();
			// One parsed path shows a single large image; zero paths or two or more use the grid,
			// so an empty list yields an empty visible grid.
			final ArrayList<String> shoppingImgPaths = StringUtil.paserPath(shopping.goods_images);
			if (shoppingImgPaths.size() == 1) {
				imageView.setVisibility(View.VISIBLE);
				productGridView.setVisibility(View.GONE);
				// Only the single image is sized through the 320x210 spec URL; grid items receive
				// the parsed paths as they are.
				String img_url = XyreResApi.getImageUrl(XyreResApi.SPEC_320x210, false, shoppingImgPaths.get(0));
				ImageOptions imageOptions = BitmapUtil.getCircleImageOptions(R.drawable.shopping_house);
				BitmapUtil.loadImage(aq.id(R.id.o2o_shop_detail_product_one_img), img_url, imageOptions);
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(O2oShopProductDetailActivity.this, CommonImgZoomActivity.class);
						ArrayList<String> pic = new ArrayList<String>();
						// The zoom screen gets a one-element list, so position 0 is always the
						// tapped image.
						pic.add(shoppingImgPaths.get(0));
						intent.putExtra("imgs", pic);
						intent.putExtra("position", 0);
						startActivity(intent);
					}
				});
			} else {
				imageView.setVisibility(View.GONE);
				productGridView.setVisibility(View.VISIBLE);
				// The whole path list is passed so each grid cell can open the zoom screen on the
				// full set.
				showProductImgsGridView(productGridView, shoppingImgPaths);
			}

			/**
			 * 显示用户评论列表
			 */
			showCommentListView(commentList, shopping.comment_list);

			/**
			 * 显示购买者
			 */
			if (shopping.buyers == null) {
				// The empty list is written back into the product so later readers of buyers see a
				// non-null list.
				shopping.buyers = new ArrayList<Buyer>();
			}
			showUserImgsGridView(buyUserGridView, shopping.buyers);

			// Registered last, after every view is filled, so handlers never run before shopDetail
			// exists.
			setListener();
		}
	}

	/**
	 * 显示商品的图片
	 * 
	 * @param gridView
	 * @param imgPaths
	 */
	private void showProductImgsGridView(MyGridView gridView, final ArrayList<String> imgPaths) {
		// A new adapter is created on each call, replacing any adapter the grid already had.
		CommonGridAdapter imgsAdapter = new CommonGridAdapter<String>(this, gridView, R.layout.gridviewitem, new CommonAdapterCallback<String>() {

			@Override
			public String getId(String itemInfo) {
				return null;
			}

			@Override
			public void drawItemView(AQuery aq, String imgpath, final int position, View convertView, ViewGroup parent) {
				ImageLoadUtil.asyncLoad(aq.id(R.id.gv_item_view).getImageView(), imgpath, R.drawable.shopping_img);
				// The listener captures this cell's position, so tapping the third image opens the
				// zoom screen at index 2 of imgPaths.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(O2oShopProductDetailActivity.this, CommonImgZoomActivity.class);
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

	/**
	 * 显示购买人的头像
	 * 
	 * @param gridView
	 * @param buyers
	 */
	private void showUserImgsGridView(MyGridView gridView, List<Buyer> buyers) {
		// Buyer avatars are display-only; no click listener is attached to these cells.
		CommonGridAdapter imgsAdapter = new CommonGridAdapter<Buyer>(this, gridView, R.layout.user_gridviewitem, new CommonAdapterCallback<Buyer>() {

			@Override
			public String getId(Buyer buyer) {
				return null;
			}

			@Override
			public void drawItemView(AQuery aq, Buyer buyer, int position, View convertView, ViewGroup parent) {
				ImageView icon = aq.id(R.id.gv_item_user_img).getImageView();
				// Each buyer's image is passed straight through, without going through the
				// XyreResApi spec URL used for comment avatars.
				ImageLoadUtil.asyncLoadFromUrlAsCircle(icon, buyer.image, R.drawable.user_head);
			}
		});
		imgsAdapter.addItems(buyers);
		gridView.setAdapter(imgsAdapter);
	}

	/**
	 * 显示评论列表
	 * 
	 * @param listView
	 * @param comments
	 */
	private void showCommentListView(NoScrollListView listView, List<Comment> comments) {
		// Called both on first load and after each comment refresh; each call builds a new adapter
		// and sets it on the list.
		CommonListAdapter commentsAdapter = new CommonListAdapter<Comment>(O2oShopProductDetailActivity.this, listView, R.layout.o2o_product_comment_item,
																				new CommonAdapterCallback<Comment>() {

					@Override
					public void drawItemView(AQuery aq, Comment comment, int position, View convertView, ViewGroup parent) {
						/**
						 * 显示发送评论者的头像
						 */
						if (comment.publisher != null) {
							// Comment avatars are requested at the 80 spec size and drawn as
							// circles, falling back to user_head.
							String imgUrl = XyreResApi.getImageUrl(XyreResApi.SPEC_80, false, comment.publisher.image);
							ImageLoadUtil.asyncLoadFromUrlAsCircle(aq.id(R.id.o2o_product_comment_user_head).getImageView(), imgUrl, R.drawable.user_head);
							/**
							 * 显示发送评论者的昵称
							 */
							aq.id(R.id.o2o_product_comment_user_name).text(comment.publisher.nickname);
						}

						/**
						 * 显示评论内容
						 */
						if (!TextUtils.isEmpty(comment.content)) {
							aq.id(R.id.o2o_product_comment_content_tv).text(comment.content);
						}

						/**
						 * 显示评论提交时间
						 */
						if (comment.publish_time != null) {
							// timeDiff renders the time relative to now rather than as a full
							// date.
							aq.id(R.id.o2o_product_comment_user_time).text(DateUtil.timeDiff(comment.publish_time));
						}

					}

					@Override
					public String getId(Comment t) {
						return null;
					}
				});

		// A null comment list becomes an empty one, so the adapter always receives a list.
		commentsAdapter.addItems(comments == null ? new ArrayList<Comment>() : comments);
		listView.setAdapter(commentsAdapter);
	}

	private void sendComment() {
		String content = comment_et.getText().toString();
		// Whitespace-only input such as "   " is rejected, yet the untrimmed text is what gets
		// sent.
		if (!TextUtils.isEmpty(content.trim())) {
			ShoppingComment comment = new ShoppingComment();
			// The comment carries only the product uuid and text; the author is not set here.
			comment.shopping_uuid = mShopUuid;// 商品uuid
			comment.content = content;
			BaseProtocol<O2oResponse> request = ShopRequest.shoppingComment(comment);
			request.callback(new AjaxCallback<O2oResponse>() {
				@Override
				public void callback(String url, O2oResponse response, AjaxStatus status) {
					// Success needs both HTTP 200 and a body code of 1; a 200 with any other code
					// or no body shows the retry toast.
					if (status.getCode() == 200) {
						if (response != null && response.code == 1) {
							ToastUtil.show(O2oShopProductDetailActivity.this, "评论成功");
							// The field is cleared and the keyboard hidden before the list is
							// fetched again.
							hideCommentKuang();
							getCommentData();
						} else {
							ToastUtil.show(O2oShopProductDetailActivity.this, "评论失败，请重试！");
						}
					} else {
						ToastUtil.show(O2oShopProductDetailActivity.this, "请检查网络！");
					}
				}
			});
			request.execute(aq, -1L);
		} else {
			ToastUtil.show(this, "评论内容不能为空！");
		}
	}

	/**
	 * 获取评论列表data
	 */
	private void getCommentData() {
		// Reuses the product detail request; from its response only the group id and comment list
		// are used, and shopDetail is left unchanged.
		BaseProtocol<ShopingResponse> request = ShopRequest.getShopDetail(mShopUuid + "");
		request.callback(new AjaxCallback<ShopingResponse>() {

			@Override
			public void callback(String url, ShopingResponse shoppingDetail, AjaxStatus status) {
				if (shoppingDetail != null) {
					Shopping productDetail = shoppingDetail.data.shopping;
					shoppingGroupId = shoppingDetail.data.shoppingGroupId;
					if (productDetail != null) {
						ReflshCommentList(productDetail);
					}
				}
			}
		});
		request.execute(aq, -1L);
	}

	/** 刷新评论列表 */
	private void ReflshCommentList(Shopping shopping) {
		// Rendering goes through showCommentListView, so null comments are again treated as an
		// empty list.
		showCommentListView(commentList, shopping.comment_list);
	}

	/**
	 * 隐藏输入框
	 */
	private void hideCommentKuang() {
		// Clearing the text keeps the posted comment from being sent twice by a second tap.
		comment_et.setText("");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Hiding needs the edit text's window token, which ties the request to this window's
			// keyboard.
			imm.hideSoftInputFromWindow(comment_et.getWindowToken(), 0);
		}
	}

}
