/*
 * Collects an item origin and an item category, then submits a receive-on-behalf collection
 * request for the current user. The origin comes back from O2oDeliveryListActivity through
 * startActivityForResult with request code ORIGIN. The category is picked from a full-screen popup
 * list filled by getItemCategories. The confirm button runs creatCollect to validate the choices
 * and build a CollectionRequest, then sends it with addCollection1. On a server code of 1 it shows
 * a success popup whose buttons close the activity. The popupWindow field always holds the popup
 * opened most recently, so onBackPressed can close it before leaving the page.
 */
package com.calnovan.xinleju.business.delivery.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.UserInfo;
import com.calnovan.xinleju.business.delivery.XyreDeliveryApi;
import com.calnovan.xinleju.business.delivery.entity.CollectionRequest;
import com.calnovan.xinleju.business.delivery.entity.ItemOrigin;
import com.calnovan.xinleju.business.delivery.entity.OriginCategory;
import com.calnovan.xinleju.business.delivery.entity.OriginCategoryListResponse;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonListAdapter;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;

/**
 * 物流：收货委托确认信息页面
 *
 */
public class O2oMyDeliveryConfirmReplaceGetActivity extends Activity {

    /**
     * Request codes matched in onActivityResult.
     */
    private static final int ORIGIN = 100;
    private static final int ORIGINCATEGORY = 200;
    private WeiXinLoadingDialog loadingDialog;
    AQuery aq;
    UserInfo user;

    /**
     * Both selections start as null and must be non-null before creatCollect builds a request; the
     * origin is also sent to the origin list as its current choice.
     */
    ItemOrigin itemOrigin_choose;
    OriginCategory category_choose;

    TextView tv_name;
    TextView tv_categoty;
    Button replaceBtn;
    View lay_delivery_choose;
    View lay_product_choose;

    /**
     * Shared by the category picker and the success dialog; each opening replaces the reference,
     * and onBackPressed dismisses whichever one is current.
     */
    private PopupWindow popupWindow;
    CommonListAdapter categotyAdapter;
    boolean isShow = false;
    /**
     * Null until creatCollect passes validation; sendCollectRequest treats null as incomplete
     * input.
     */
    CollectionRequest collection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.o2o_my_delivery_confirm_replace_get);
        aq = new AQuery(this);
        initHeader();
        initDisplay();
        setListener();
    }

    private void initHeader() {
        HeaderUtils mHeaderUtils = new HeaderUtils(aq, R.string.confirm_express_agent);

        mHeaderUtils.setLeftImage(R.drawable.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    private void initDisplay() {
        loadingDialog = new WeiXinLoadingDialog(this);
        user = GlobalConstants.getUserInfo();

        if (user != null) {
            aq.id(R.id.o2o_my_delivery_contact_name).text(user.nickname);
            aq.id(R.id.o2o_my_delivery_contact_tel).text(user.phone_number);
            aq.id(R.id.o2o_my_delivery_contact_address).text(GlobalConstants.getDomainAddress());
        }

        tv_name = aq.id(R.id.o2o_my_delivery_confirm_replace_get_factory_name).getTextView();
        tv_categoty = aq.id(R.id.o2o_my_delivery_confirm_replace_get_origin_category_name).getTextView();
        lay_delivery_choose = findViewById(R.id.o2o_my_delivery_confirm_replace_get_choose_delivery_variety);
        lay_product_choose = findViewById(R.id.o2o_my_delivery_confirm_replace_get_choose_product_variety);
        replaceBtn = aq.id(R.id.o2o_my_delivery_confirm_replace_button).getButton();
        
        replaceBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendCollectRequest();
			}
		});
        aq.id(R.id.o2o_my_delivery_confirm_replace_get_user_know_tv).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(O2oMyDeliveryConfirmReplaceGetActivity.this,
                        O2oMyDeliveryConfirmUserKnowActivity.class);
                startActivity(intent);
            }
        });
    }

    public void setListener() {

        lay_delivery_choose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(O2oMyDeliveryConfirmReplaceGetActivity.this, O2oDeliveryListActivity.class);
                intent.putExtra("origin", itemOrigin_choose);
                startActivityForResult(intent, ORIGIN);
            }
        });

        lay_product_choose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCategory(v);
            }
        });
    }

    /**
     * Checks the origin first and then the category, and shows a toast only for the first one
     * missing. Otherwise it builds a request in REQUIRING status. The phone number is filled in
     * only when a user is logged in.
     */
    public void creatCollect() {
        if (itemOrigin_choose == null) {
            ToastUtil.show(this, "请选择物品来源！");
        } else if (category_choose == null) {
            ToastUtil.show(this, "请选择物品种类！");
        } else {
            collection = new CollectionRequest();
            collection.item_category = category_choose;
            collection.item_origin = itemOrigin_choose;
            if (user != null) {
                collection.phone_number = user.phone_number;
            }
            collection.collection_status = CollectionRequest.CollectiongStatus.REQUIRING;

        }
    }

    /**
     * When validation fails, the toast from creatCollect and the generic "complete the
     * information" toast both appear. Otherwise the loading dialog stays up until the callback
     * cancels it, whatever the outcome.
     */
    public void sendCollectRequest() {
        creatCollect();
        if (collection != null) {
            loadingDialog.show();
            BaseProtocol<O2oResponse> request = XyreDeliveryApi.addCollection1(collection);
            request.callback(new AjaxCallback<O2oResponse>() {
                @Override
                public void callback(String url, O2oResponse result, AjaxStatus status) {
                    loadingDialog.cancel();
                    // The body is read only after an HTTP 200. Success needs both that status and
                    // an application code of 1; any other combination shows the same retry toast.
                    if (status.getCode() == 200) {
                        if (result.code == 1) {
                        	showDialog();
                        }else{
                        	ToastUtil.show(O2oMyDeliveryConfirmReplaceGetActivity.this, "请求失败，请重新提交请求！");
                        }
                        
                    }else{
                    	ToastUtil.show(O2oMyDeliveryConfirmReplaceGetActivity.this, "请求失败，请重新提交请求！");
                    }
                }
            });
            request.execute(aq, -1L);
        }else{
        	ToastUtil.show(O2oMyDeliveryConfirmReplaceGetActivity.this, "请先完善信息！");
        }
    }

    /**
     * Inflates a full-screen layout and anchors it to tv_name, which only supplies the window to
     * show it in. Both buttons dismiss the popup and finish the activity, so after a successful
     * submission the user always leaves this page.
     */
    private void showDialog() {
        final RelativeLayout sign_dialog_lay = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.o2o_my_delivery_request_sign_dialog, null);
        Button dialog_btn_ok = (Button) sign_dialog_lay.findViewById(R.id.o2o_my_delivery_request_sign_dialog_btn_ok);
       
        Button dialog_btn_close = (Button) sign_dialog_lay.findViewById(R.id.o2o_my_delivery_request_sign_dialog_btn_close);

        
        // Kept in the field so onBackPressed can see and dismiss this popup.
        popupWindow = new PopupWindow(sign_dialog_lay,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
        // Assigned to the field before it is shown, so a back press while it is open dismisses it
        // instead of finishing.
        popupWindow.showAtLocation(tv_name, Gravity.BOTTOM,
				0, 0);

        dialog_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                finish();
            }
        });
        
        dialog_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                finish();
            }
        });
    }

    /**
     * The popup is built non-focusable, so the back key still reaches the activity's
     * onBackPressed. Every call inflates a new list, creates a new adapter and fetches the
     * categories again.
     */
    public void showCategory(View view) {
        LinearLayout choose_category = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.o2o_delivery_list, null);
        popupWindow = new PopupWindow(choose_category, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                false);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        getCategoryList();
        AQuery categoryAq = new AQuery(this, choose_category);
        
        HeaderUtils categoryHeaderUtils = new HeaderUtils(categoryAq, "选择物品分类");
        categoryHeaderUtils.setLeftImage(R.drawable.header_back, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        final ListView categoryListView = categoryAq.id(R.id.o2o_my_delivery_list_listview).getListView();
        categotyAdapter = new CommonListAdapter<OriginCategory>(this, categoryListView, R.layout.o2o_delivery_list_item,
                new CommonAdapterCallback<OriginCategory>() {

                    @Override
                    public String getId(OriginCategory unitInfo) {
                        // Returns no id for any category.
                        return null;
                    }

                    @Override
                    public void drawItemView(final AQuery aq, final OriginCategory itemInfo, int position, View convertView,
                            ViewGroup parent) {
                        aq.id(R.id.o2o_delivery_list_origin_name).text(itemInfo.name);
                        convertView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The check mark, the stored selection and the label are all
                                // updated before the popup closes. The selection then stays in
                                // category_choose for creatCollect.
                                aq.id(R.id.o2o_delivery_list_origin_img).visible();
                                  category_choose = itemInfo;
                                  tv_categoty.setText(itemInfo.name);
                                  popupWindow.dismiss();
                            }
                        });
                    }
                });
        categoryListView.setAdapter(categotyAdapter);
    }

    /**
     * Items are added only when the HTTP status is 200, the code is 1 and the list is non-null.
     * Any failure just closes the loading dialog and leaves the list empty.
     */
    private void getCategoryList() {

        loadingDialog.show();
        BaseProtocol<OriginCategoryListResponse> request = XyreDeliveryApi.getItemCategories();
        request.callback(new AjaxCallback<OriginCategoryListResponse>() {

            @Override
            public void callback(String url, OriginCategoryListResponse result, AjaxStatus status) {
                loadingDialog.cancel();
                // result is read only after the status check succeeds, because the second
                // condition is skipped when the first is false.
                if (status.getCode() == 200 && result.code==1) {
                    if(result.data.item_category_list!= null){
                    categotyAdapter.addItems(result.data.item_category_list);
                    categotyAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        request.execute(aq, -1L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns leave the earlier selections unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ORIGIN:
                    // The label is updated only when the extra holds an origin. A result without
                    // one still sets the field to null, and creatCollect will then ask for the
                    // origin again.
                    itemOrigin_choose = (ItemOrigin) data.getSerializableExtra("origin");
                    if (itemOrigin_choose != null) {
                        tv_name.setText(itemOrigin_choose.name);
                    }
                    break;
                case ORIGINCATEGORY:
                    category_choose = (OriginCategory) data.getSerializableExtra("category");
                    if (category_choose != null) {
                        tv_categoty.setText(category_choose.name);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A visible popup consumes the back press. Only when none is showing does the activity
        // close.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

}
