/*
 * Loads shop data for a community and puts it into the shop page's views. setViewData stores the
 * container layouts and the hasAct flag in fields, then starts the request; MyCallBack runs when
 * the reply arrives, checks the HTTP status and the server code, and hands the goods classes to
 * setShopRecord and the ad list to setGoodsRecord. setShopRecord fills up to three MyShopMuch
 * panels, one per goods class, through setShopViewData, which places up to three products in each
 * panel. The click listeners open an ad, product or class page in a browser through Shop2Manager,
 * each address ending in &xljFrom=1.
 */
package com.calnovan.xinleju.business.shopsecond;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.shop2.Shop2Manager;
import com.calnovan.xinleju.business.shopsecond.entity.MyShopResponse;
import com.calnovan.xinleju.business.shopsecond.entity.MyShopResponse.DataEntity;
import com.calnovan.xinleju.business.shopsecond.entity.MyShopResponse.DataEntity.AdListEntity;
import com.calnovan.xinleju.business.shopsecond.entity.MyShopResponse.DataEntity.GoodsclassListEntity;
import com.calnovan.xinleju.business.shopsecond.entity.MyShopResponse.DataEntity.GoodsclassListEntity.GoodsListEntity;
import com.calnovan.xinleju.business.shopsecond.ui.MyShopMuch;
import com.calnovan.xinleju.framework.ui.adapter.ItemPagerAdapter;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.ui.view.BannerView;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.ImageLoadUtil;

import java.util.List;

/**
 * Shop 辅助类
 */
public class ShopSecondUtil {
    /**
     * Context for the callback's toasts, and also passed to the request in setViewData.
     */
    private Activity activity;

    /**
     * These fields are set by setViewData and read by the callback's helpers, so they always point
     * at the latest call's views; if setViewData is called again before an earlier reply arrives,
     * that earlier reply updates the newer containers.
     */
    private LinearLayout myHourSendll;
    private LinearLayout mygoodsll;
    private LinearLayout myShopSalell;
    private LinearLayout myShopMuchll;
    private LinearLayout myNoServiceTip;
    /**
     * When true, the no-service tip stays hidden even when no goods come back.
     */
    private boolean mHasAct;

    public ShopSecondUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置请求到的数据到对应的控件上
     * 
     * @param community_id
     * @param myHourSend
     * @param linearLayout1
     * @param good
     * @param linearLayout2
     * @param shopSale
     * @param linearLayout3
     * @param shopMuch
     * @param linearLayout4
     * @param noServiceTip
     * @param hasAct
     */
    public void setViewData(String community_id, MyShopMuch myHourSend, LinearLayout linearLayout1, BannerView good,
            LinearLayout linearLayout2, MyShopMuch shopSale, LinearLayout linearLayout3, MyShopMuch shopMuch,
            LinearLayout linearLayout4, LinearLayout noServiceTip, boolean hasAct) {
        // The fields must be set before the request goes out, because the callback's helpers read
        // them here instead of taking them as arguments.
        myHourSendll = linearLayout1;
        mygoodsll = linearLayout2;
        myShopSalell = linearLayout3;
        myShopMuchll = linearLayout4;
        myNoServiceTip = noServiceTip;
        mHasAct = hasAct;
        // The panels and the banner travel inside the callback object, while the containers and
        // the tip are reached through the fields above.
        ShopRequest.getShopData(activity, community_id, new MyCallBack(myHourSend, good, shopSale, shopMuch));
    }

    /**
     * 封装广告轮播的数据
     * 
     * @param good
     * @param advertisement
     */
    private void setGoodsRecord(BannerView good, List<AdListEntity> advertisement) {
        // A null or empty ad list hides the whole banner container instead of showing an empty
        // banner.
        if (advertisement != null && advertisement.size() > 0) {
            mygoodsll.setVisibility(View.VISIBLE);

            good.setData(new BannerViewAdapter(advertisement), R.drawable.housetype_indicator_red,
                    R.drawable.housetype_indicator_gray);
            // Reached only when there is at least one ad, so auto-run starts on a banner that has
            // pages.
            good.setAutoRun();
        } else {
            mygoodsll.setVisibility(View.GONE);
        }

    }

    /**
     * 封装shop列表的数据
     * 
     * @param myHourSend
     * @param shopSale
     * @param myShopMuch
     * @param goodsClasses
     */
    private void setShopRecord(MyShopMuch myHourSend, MyShopMuch shopSale, MyShopMuch myShopMuch,
            List<GoodsclassListEntity> goodsClasses) {
        // Panel slots follow list order: class 0 goes to myHourSend, class 1 to shopSale and class
        // 2 to myShopMuch, and classes after the third are ignored. Four classes, for example,
        // fill three panels and drop the fourth.
        if (goodsClasses.size() == 0) {
            // With no classes, all three containers are hidden, and the tip appears unless mHasAct
            // is set.
            if (mHasAct) {
                myNoServiceTip.setVisibility(View.GONE);
            } else {
                myNoServiceTip.setVisibility(View.VISIBLE);
            }
            myHourSendll.setVisibility(View.GONE);
            myShopSalell.setVisibility(View.GONE);
            myShopMuchll.setVisibility(View.GONE);
        } else if (goodsClasses.size() == 1) {
            // With one class, only the first container is changed; the other two keep whatever
            // visibility they already had.
            GoodsclassListEntity goods_list0 = goodsClasses.get(0);
            List<GoodsListEntity> myHourShopList = goods_list0.getGoods_list();
            // A null class image URL skips loading and leaves the picture as it was.
            if (goods_list0.getGc_url() != null) {
                ImageLoadUtil.asyncLoadFromUrl(myHourSend.returnFirstLeftPIC(), goods_list0.getGc_url(),
                        R.drawable.shop_default_pic2x);
            }
            // Without a class ID, the panel's products are neither filled nor given listeners,
            // though the container below is still shown.
            if (goods_list0.getGc_uuid() != null) {
                setShopViewData(myHourSend, myHourShopList, goods_list0.getGc_uuid());
            }
            // The container is shown even when setShopViewData hid the panel inside it because it
            // had no products.
            myHourSendll.setVisibility(View.VISIBLE);

            // The tip shows only when this single class has no products and mHasAct is false.
            if (myHourShopList.size() == 0 && !mHasAct) {
                myNoServiceTip.setVisibility(View.VISIBLE);
            } else {
                myNoServiceTip.setVisibility(View.GONE);
            }
        } else if (goodsClasses.size() == 2) {
            // With two classes, the same steps fill the first two panels, and the third container
            // is left untouched.
            GoodsclassListEntity goods_list0 = goodsClasses.get(0);
            List<GoodsListEntity> myHourShopList = goods_list0.getGoods_list();
            if (goods_list0.getGc_url() != null) {
                ImageLoadUtil.asyncLoadFromUrl(myHourSend.returnFirstLeftPIC(), goods_list0.getGc_url(),
                        R.drawable.shop_default_pic2x);
            }
            if (goods_list0.getGc_uuid() != null) {
                setShopViewData(myHourSend, myHourShopList, goods_list0.getGc_uuid());
            }
            myHourSendll.setVisibility(View.VISIBLE);

            GoodsclassListEntity goods_list1 = goodsClasses.get(1);
            List<GoodsListEntity> myShopSaleList = goods_list1.getGoods_list();
            if (goods_list1.getGc_url() != null) {
                ImageLoadUtil.asyncLoadFromUrl(shopSale.returnFirstLeftPIC(), goods_list1.getGc_url(),
                        R.drawable.shop_default_pic2x);
            }
            if (goods_list1.getGc_uuid() != null) {
                setShopViewData(shopSale, myShopSaleList, goods_list1.getGc_uuid());
            }
            myShopSalell.setVisibility(View.VISIBLE);

            // Both product lists must be empty for the tip to show; one non-empty list hides it.
            if (myHourShopList.size() == 0 && myShopSaleList.size() == 0 && !mHasAct) {
                myNoServiceTip.setVisibility(View.VISIBLE);
            } else {
                myNoServiceTip.setVisibility(View.GONE);
            }
        } else if (goodsClasses.size() > 2) {
            // With three or more classes, all three panels are filled from the first three
            // entries.
            GoodsclassListEntity goods_list0 = goodsClasses.get(0);
            List<GoodsListEntity> myHourShopList = goods_list0.getGoods_list();
            if (goods_list0.getGc_url() != null) {
                ImageLoadUtil.asyncLoadFromUrl(myHourSend.returnFirstLeftPIC(), goods_list0.getGc_url(),
                        R.drawable.shop_default_pic2x);
            }
            if (goods_list0.getGc_uuid() != null) {
                setShopViewData(myHourSend, myHourShopList, goods_list0.getGc_uuid());
            }
            myHourSendll.setVisibility(View.VISIBLE);

            GoodsclassListEntity goods_list1 = goodsClasses.get(1);
            List<GoodsListEntity> myShopSaleList = goods_list1.getGoods_list();
            if (goods_list1.getGc_url() != null) {
                ImageLoadUtil.asyncLoadFromUrl(shopSale.returnFirstLeftPIC(), goods_list1.getGc_url(),
                        R.drawable.shop_default_pic2x);
            }
            if (goods_list1.getGc_uuid() != null) {
                setShopViewData(shopSale, myShopSaleList, goods_list1.getGc_uuid());
            }
            myShopSalell.setVisibility(View.VISIBLE);

            GoodsclassListEntity goods_list2 = goodsClasses.get(2);
            List<GoodsListEntity> myShopMuchList = goods_list2.getGoods_list();
            if (goods_list2.getGc_url() != null) {
                ImageLoadUtil.asyncLoadFromUrl(myShopMuch.returnFirstLeftPIC(), goods_list2.getGc_url(),
                        R.drawable.shop_default_pic2x);
            }
            if (goods_list2.getGc_uuid() != null) {
                setShopViewData(myShopMuch, myShopMuchList, goods_list2.getGc_uuid());
            }
            myShopMuchll.setVisibility(View.VISIBLE);

            // The tip shows only when all three lists are empty and mHasAct is false; product
            // counts of 0, 0 and 2, for example, hide it.
            if (myHourShopList.size() == 0 && myShopSaleList.size() == 0 && myShopMuchList.size() == 0 && !mHasAct) {
                myNoServiceTip.setVisibility(View.VISIBLE);
            } else {
                myNoServiceTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 封装shopView的数据
     * 
     * @param shopView
     * @param shopist
     * @param gc_uuid
     */
    private void setShopViewData(MyShopMuch shopView, List<GoodsListEntity> shopist, String gc_uuid) {
        // An empty product list hides this panel completely, and no click listeners are attached.
        if (shopist.size() == 0) {
            shopView.setVisibility(View.GONE);
        } else {
            shopView.setVisibility(View.VISIBLE);
            // The first-left slot opens the class's goods list, while the product slots below each
            // open a single product.
            shopView.setFirstLeftOnClickListener(new MyListener4GoodClassList(gc_uuid));

            // Products go into slots by index: 0 to first-right, 1 to second-left, 2 to
            // second-right. Items from index 3 on match no case and are skipped.
            for (int x = 0; x < shopist.size(); x++) {
                GoodsListEntity myHourShop = shopist.get(x);
                // Truncated copies let whole prices print without a decimal part: 12.0 equals 12
                // and shows as 12, while 12.5 differs from 12 and shows as 12.5.
                int storePriceTemp = (int) myHourShop.getStore_price();
                int goodsPriceTemp = (int) myHourShop.getGoods_price();
                switch (x) {
                case 0:
                    shopView.setFirstRightTile(myHourShop.getGoods_name());
                    if (myHourShop.getStore_price() == storePriceTemp) {
                        shopView.setFirstRightMoneyNow(storePriceTemp + "");
                    } else {
                        shopView.setFirstRightMoneyNow(myHourShop.getStore_price() + "");
                    }
                    if (myHourShop.getGoods_price() == goodsPriceTemp) {
                        shopView.setFirstRightMoneyY(goodsPriceTemp + "");
                    } else {
                        shopView.setFirstRightMoneyY(myHourShop.getGoods_price() + "");
                    }
                    ImageLoadUtil.asyncLoadFromUrl(shopView.returnFirstRightPIC(), myHourShop.getGoods_url(),
                            R.drawable.apartment_default_pic);
                    shopView.setFirstRightOnClickListener(new MyListener(myHourShop.getGoods_uuid()));
                    break;
                case 1:
                    // The second row is made visible only when a second product exists, and this
                    // method never hides it again.
                    shopView.setVisibleSecond();
                    shopView.setSecondleftTile(myHourShop.getGoods_name());
                    if (myHourShop.getStore_price() == storePriceTemp) {
                        shopView.setSecondLeftMoneyNow(storePriceTemp + "");
                    } else {
                        shopView.setSecondLeftMoneyNow(myHourShop.getStore_price() + "");
                    }
                    if (myHourShop.getGoods_price() == goodsPriceTemp) {
                        shopView.setSecondLeftMoneyY(goodsPriceTemp + "");
                    } else {
                        shopView.setSecondLeftMoneyY(myHourShop.getGoods_price() + "");
                    }
                    ImageLoadUtil.asyncLoadFromUrl(shopView.returnSecondLeftPIC(), myHourShop.getGoods_url(),
                            R.drawable.apartment_default_pic);
                    shopView.setSecondleftOnClickListener(new MyListener(myHourShop.getGoods_uuid()));
                    break;
                case 2:
                    // No setVisibleSecond call is needed here, since case 1 has already run for
                    // any list long enough to reach index 2.
                    shopView.setSecondRightTile(myHourShop.getGoods_name());
                    if (myHourShop.getStore_price() == storePriceTemp) {
                        shopView.setSecondRightMoneyNow(storePriceTemp + "");
                    } else {
                        shopView.setSecondRightMoneyNow(myHourShop.getStore_price() + "");
                    }
                    if (myHourShop.getGoods_price() == goodsPriceTemp) {
                        shopView.setSecondRightMoneyY(goodsPriceTemp + "");
                    } else {
                        shopView.setSecondRightMoneyY(myHourShop.getGoods_price() + "");
                    }
                    ImageLoadUtil.asyncLoadFromUrl(shopView.returnSecondRightPIC(), myHourShop.getGoods_url(),
                            R.drawable.apartment_default_pic);
                    shopView.setSecondRightOnClickListener(new MyListener(myHourShop.getGoods_uuid()));
                    break;
                }
            }
        }
    }

    /**
     * shop BannerView 适配器
     */
    private class BannerViewAdapter extends ItemPagerAdapter<AdListEntity> implements View.OnClickListener {

        /**
         * getView and onClick both find their ad by position through getItems on the list passed
         * here.
         */
        protected BannerViewAdapter(List<AdListEntity> advertisement) {
            super(advertisement);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AdListEntity entity = getItems().get(position);

            // A new ImageView is built on every call, and convertView is not reused.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ScaleType.FIT_XY);
            ImageLoadUtil.asyncLoadFromUrl(imageView, entity.getImage_url(), R.drawable.apartment_default_pic);

            // The position is stored as the view's tag so that the one shared onClick handler can
            // tell which ad was tapped.
            imageView.setTag(position);
            imageView.setOnClickListener(this);

            return imageView;
        }

        @Override
        public void onClick(View v) {
            // Reads back the boxed position that getView stored in the tag.
            Integer position = (Integer) v.getTag();
            AdListEntity entity = getItems().get(position);
            // The suffix &xljFrom=1 is appended as it stands, so a click URL of a?b=1 becomes
            // a?b=1&xljFrom=1.
            String click_url = entity.getClick_url();
            // 调用浏览器
            Shop2Manager.launchBrowser((Activity) v.getContext(), click_url + "&xljFrom=1");
        }
    }

    /** 适配 Shop 一 **/
    class MyCallBack extends AjaxCallback<MyShopResponse> {
        /**
         * Panel and banner views are captured per request, so each reply fills the views that were
         * passed along with it.
         */
        private MyShopMuch myHourSend;
        private BannerView good;
        private MyShopMuch myShopSale;
        private MyShopMuch myShopMuch;

        public MyCallBack(MyShopMuch myHourSend, BannerView good, MyShopMuch myShopSale, MyShopMuch myShopMuch) {
            this.myHourSend = myHourSend;
            this.good = good;
            this.myShopMuch = myShopMuch;
            this.myShopSale = myShopSale;
        }

        @Override
        public void callback(String url, MyShopResponse object, AjaxStatus status) {
            super.callback(url, object, status);
            DebugLog.d("", "myShop = " + object);
            DebugLog.i("--------", "status.getCode()=" + status.getCode());
            // Any HTTP status other than 200 shows a network error toast and returns, without
            // hiding or filling any view.
            if (200 != status.getCode()) {
                CustomToast.makeText(activity, "网络连接异常，未获得商品信息！", 1000L).show();
                return;
            }
            // 服务器逻辑错误
            if (0 == object.getCode()) {
                // A server code of 0 marks a logic error; its message is shown only when present,
                // and either way the views keep their previous state.
                if (object.getMsg() != null) {
                    CustomToast.makeText(activity, object.getMsg(), 2000L).show();
                }
                return;
            }

            DataEntity myShopData = object.getData();
            // A null data block leaves every view as it was.
            if (myShopData != null) {
                List<GoodsclassListEntity> goodsClasses = myShopData.getGoodsclass_list();
                // The goods panels are filled before the banner, and each helper reads only its
                // own list.
                setShopRecord(myHourSend, myShopSale, myShopMuch, goodsClasses);

                List<AdListEntity> currentRecord = myShopData.getAd_list();
                setGoodsRecord(good, currentRecord);
            }

        }

    }

    /**
     * 监听商品
     */
    class MyListener implements View.OnClickListener {
        private String uuid;

        public MyListener(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public void onClick(View v) {
            // The product address is the HTML5 base with the product ID appended directly, then
            // &xljFrom=1; base B and ID 42, for example, give B42&xljFrom=1.
            String url = ShopRequest.getBaseHtml5URL() + uuid;
            DebugLog.i("--------", "点击商品后的url=" + url);
            // 调用浏览器
            Shop2Manager.launchBrowser((Activity) v.getContext(), url + "&xljFrom=1");
        }
    }

    /**
     * 点击商品列表按钮时监听
     */
    class MyListener4GoodClassList implements View.OnClickListener {
        private String gc_uuid;

        public MyListener4GoodClassList(String uuid) {
            gc_uuid = uuid;
        }

        @Override
        public void onClick(View v) {
            // The class page address joins the goods-list base with token, community_id and
            // gc_uuid parameters, and the token is read at click time rather than when the
            // listener was created.
            String url = ShopRequest.getGoodListBaseURL()
                    + "token=" + GlobalConstants.token
                    + "&community_id=" + GlobalConstants.SHARED_PREF_FILE_ATTES_COMMUNITY_ID
                    + "&gc_uuid=" + gc_uuid;
            // 调用浏览器
            Shop2Manager.launchBrowser((Activity) v.getContext(), url + "&xljFrom=1");
        }
    }
}
