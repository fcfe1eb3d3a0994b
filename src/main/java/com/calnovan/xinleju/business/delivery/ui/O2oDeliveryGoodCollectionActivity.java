/*
 * Records a parcel collection: the user attaches one photo from the camera or gallery, can scan a
 * waybill code, picks an item origin from a separate list screen and a category from a popup, then
 * submits. Submitting takes two network steps: sendPic uploads the photo first, and only when that
 * returns a fid does sendConfirm build a CollectionCreate and post it. The int extra "type" sets
 * the mode: 0 builds a new record from the form, and 1 confirms an existing CollectionItem passed
 * in the intent, prefilling the form and reporting RESULT_OK on success. Listeners write the
 * selections into fields (collectPicPath, itemOrigin_choose, category_choose, postImgFid), and the
 * submit path reads them. One loading dialog stays up across both requests.
 */
package com.calnovan.xinleju.business.delivery.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.entity.PostImageResponse;
import com.calnovan.xinleju.business.delivery.XyreDeliveryApi;
import com.calnovan.xinleju.business.delivery.entity.CollectionCreate;
import com.calnovan.xinleju.business.delivery.entity.CollectionItem;
import com.calnovan.xinleju.business.delivery.entity.ItemOrigin;
import com.calnovan.xinleju.business.delivery.entity.OriginCategory;
import com.calnovan.xinleju.business.delivery.entity.OriginCategoryListResponse;
import com.calnovan.xinleju.common.bean.o2o.O2oResponse;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.DeliveryUtil;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonListAdapter;
import com.calnovan.xinleju.common.view.CommonPickPicDialog;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.ui.dialog.ImagePickerDialog;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.zxing.MipcaActivityCapture;

import java.io.File;

/**
 * 操作 物品收取 确认
 */
public class O2oDeliveryGoodCollectionActivity extends FragmentActivity{

    private View rootView;
    private ImagePickerDialog dialog1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static flag picks between two layouts, but initDisplay looks up the same view ids
        // either way, so both layouts have to provide them.
        if (DeliveryUtil.isOpen){
            setContentView(R.layout.o2o_delivery_goods_collect2);
        }else {
            setContentView(R.layout.o2o_delivery_goods_collect);
        }
        // rootView is the anchor view that both image picker dialogs are created with.
        rootView = findViewById(R.id.o2o_delivery_goods_lay);
        aq = new AQuery(this);
        Intent intent = getIntent();
        // A missing extra gives 0, which is the new-record mode; 1 is the confirm-existing mode,
        // and sendConfirm branches on this value.
        type = intent.getIntExtra("type",0);
        // initDisplay has to run before the type 1 block, because it assigns the text and edit
        // views that the block fills.
        initHeader();
        initDisplay();
        if (type == 1) {
            // The next lines read item_origin.name and item_category.name directly, so a type 1
            // caller has to supply a "collection" extra with both set, or a NullPointerException
            // follows.
            collectionItem = (CollectionItem) intent.getSerializableExtra("collection");
            tv_goods_origin.setText(collectionItem.item_origin.name);
            tv_goods_type.setText(collectionItem.item_category.name);
            et_delivery_code.setText(collectionItem.waybill_num);
            et_user_phone.setText(collectionItem.phone_number);
        }
        // Listeners are attached only after the prefill, so nothing the user does can run before
        // the views and collectionItem are ready.
        setListener();
    }

    private void initHeader() {
        new HeaderUtils(aq, "物品收取")
                .setLeftImage(R.drawable.back, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    private AQuery aq;
    private ImageView collectPic;
    private String picName;
    /**
     * This is the absolute path of the chosen photo; null or empty means no photo, and sendPic
     * then refuses to submit.
     */
    private String collectPicPath;
    private TextView tv_goods_origin,tv_goods_type;
    private EditText et_delivery_code,et_user_phone;
    private CommonPickPicDialog mPickPicDialog;
    private int mCropWidth,mCropHeight;

    private void initDisplay() {
        et_delivery_code = aq.id(R.id.o2o_delivery_goods_collect_good_waybill_num_tv).getEditText();
        et_user_phone = aq.id(R.id.o2o_delivery_goods_collect_goods_user_name_tv).getEditText();
        tv_goods_origin = aq.id(R.id.o2o_delivery_goods_collect_good_origin_tv).getTextView();
        tv_goods_type = aq.id(R.id.o2o_delivery_goods_collect_goods_type_tv).getTextView();
        choosePicView = aq.id(R.id.o2o_delivery_goods_collect_show_pic_lay).getView();
        threeTypeChooseView = aq.id(R.id.o2o_delivery_goods_collect_three_type_lay).getView();
        collectPic = aq.id(R.id.o2o_delivery_goods_collect_show_pic).getImageView();
        // The same loading dialog is shown and cancelled by the category request, the image upload
        // and the final post.
        loadingDialog = new WeiXinLoadingDialog(this);
    }

    private static final int PHOTO_VIEW = 1;
    private static final int GALLY_VIEW = 2;
    private static final int CODE_VIEW = 3;

    public void setListener(){
        aq.id(R.id.o2o_delivery_goods_collect_photo_iv).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the camera-only picker; the limits of 1024 KB and 720 px width are
                // handed to the dialog before it is shown at the bottom of rootView.
                dialog1 = new ImagePickerDialog(O2oDeliveryGoodCollectionActivity.this, rootView, new ImagePickerDialog.Callback() {
                    @Override
                    public void onResult(File result) {
                        // Only a file that exists is accepted: its path is stored, the preview is
                        // loaded from a file URI, and the preview panel replaces the choice panel.
                        if (result.exists()) {
                            collectPicPath = result.getAbsolutePath();
                            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(collectPicPath)).toString(),collectPic);
                            choosePicView.setVisibility(View.VISIBLE);
                            threeTypeChooseView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onMultiResult(File[] array) {
                    }

                    @Override
                    public void onCancel() {
                        DebugLog.d("infe", "onCancel()");
                    }
                });
                dialog1.maxKB(1024);
                dialog1.maxWidth(720);
                dialog1.cameraOnly().show(Gravity.BOTTOM, 0,0, 0);
            }
        });

        aq.id(R.id.o2o_delivery_goods_collect_photo_pic_iv).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the gallery-only picker (pickOnly); its callback does exactly what the
                // camera callback does.
                dialog1 = new ImagePickerDialog(O2oDeliveryGoodCollectionActivity.this, rootView, new ImagePickerDialog.Callback() {
                    @Override
                    public void onResult(File result) {
                        if (result.exists()) {
                            collectPicPath = result.getAbsolutePath();
                            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(collectPicPath)).toString(),collectPic);
                            choosePicView.setVisibility(View.VISIBLE);
                            threeTypeChooseView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onMultiResult(File[] array) {
                    }

                    @Override
                    public void onCancel() {
                        DebugLog.d("infe", "onCancel()");
                    }
                });
                dialog1.maxKB(1024);
                dialog1.maxWidth(720);
                dialog1.pickOnly().show(Gravity.BOTTOM, 0, 0, 0);
            }
        });

        aq.id(R.id.o2o_delivery_goods_collect_photo_code_iv).clicked(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner's answer comes back in onActivityResult under CODE_VIEW and fills
                // the waybill field.
                Intent intent1 = new Intent(O2oDeliveryGoodCollectionActivity.this, MipcaActivityCapture.class);
                startActivityForResult(intent1, CODE_VIEW);
            }
        });
        aq.id(R.id.o2o_delivery_goods_collect_good_origin_lay).clicked(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(O2oDeliveryGoodCollectionActivity.this, O2oDeliveryListActivity.class);
                // The current origin is passed so the list screen can tick it; the new choice
                // returns under request code ORIGIN.
                intent1.putExtra("origin",itemOrigin_choose);
                startActivityForResult(intent1, ORIGIN);
            }
        });

        aq.id(R.id.o2o_delivery_goods_collect_goods_type_lay).clicked(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategory(view);
            }
        });

        aq.id(R.id.o2o_delivery_goods_collect_close_img).clicked(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the photo swaps the panels back and clears collectPicPath, so sendPic
                // refuses until a new photo is chosen; postImgFid is overwritten on the next
                // successful upload.
                choosePicView.setVisibility(View.GONE);
                threeTypeChooseView.setVisibility(View.VISIBLE);
                collectPicPath = null;
            }
        });

        aq.id(R.id.o2o_delivery_goods_collect_ok_btn).clicked(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPic();
            }
        });
    }

    private PopupWindow popupWindow_category;
    private CommonListAdapter<OriginCategory> categotyAdapter;
    private OriginCategory category_choose;
    /**
     * Each call builds a new popup and a new adapter, so the category list is fetched again every
     * time. The popup is created non-focusable, and back presses are handled in onBackPressed,
     * which dismisses it.
     */
    public void showCategory(View view) {
        final LinearLayout choose_category = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.o2o_delivery_list, null);
        popupWindow_category = new PopupWindow(choose_category, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
        popupWindow_category.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        getCategoryList();
        AQuery categoryAq = new AQuery(this,choose_category);
        new HeaderUtils(categoryAq, "选择物品种类")
                .setLeftImage(R.drawable.header_back, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow_category.dismiss();
                    }
                });
        final ListView categoryListView = categoryAq.id(R.id.o2o_my_delivery_list_listview).getListView();
        categotyAdapter = new CommonListAdapter<OriginCategory>(this, categoryListView, R.layout.o2o_delivery_list_item,
                new CommonAdapterCallback<OriginCategory>() {
                    @Override
                    public String getId(OriginCategory unitInfo) {
                        return null;
                    }

                    @Override
                    public void drawItemView(final AQuery aq, final OriginCategory itemInfo, int position,
                                             View convertView, ViewGroup parent) {

                        aq.id(R.id.o2o_delivery_list_origin_name).text(itemInfo.name);
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap ticks the row, stores the category, shows its name and
                                // closes the popup; category_choose is sent only in type 0.
                                aq.id(R.id.o2o_delivery_list_origin_img).visible();
                                category_choose = itemInfo;
                                tv_goods_type.setText(itemInfo.name);
                                popupWindow_category.dismiss();
                            }
                        });
                    }
                });
        categoryListView.setAdapter(categotyAdapter);
    }

    private WeiXinLoadingDialog  loadingDialog;
    /**
     * The loading dialog is cancelled on every response, but items are added only on HTTP 200 with
     * result.code 1 and a non-null list; otherwise the popup stays empty with no message.
     */
    private void getCategoryList() {
        loadingDialog.show();
        BaseProtocol<OriginCategoryListResponse> request = XyreDeliveryApi.getItemCategories();
        request.callback(new AjaxCallback<OriginCategoryListResponse>() {
                    @Override
                    public void callback(String url, OriginCategoryListResponse result,
                                         AjaxStatus status) {
                        loadingDialog.cancel();
                        if (status.getCode() == 200) {
                            if (result.code == 1 && result.data.item_category_list != null) {
                                categotyAdapter.addItems(result.data.item_category_list);
                                categotyAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                }
        );
        request.execute(aq, -1);
    }

    /**
     * A photo is required in both modes; without one, a toast is shown and nothing is sent.
     */
    private void sendPic() {
        if (TextUtils.isEmpty(collectPicPath)) {
            CommonUtil.toast(Toast.LENGTH_SHORT, "请选择图片！");
        }else {
            loadingDialog.show();
            XyreResApi
                    .postImage(collectPicPath)
                    .callback(new AjaxCallback<PostImageResponse>() {
                        @Override
                        public void callback(String url, PostImageResponse object,
                                             com.androidquery.callback.AjaxStatus status) {
                            // A null response or a null fid counts as a failed upload. On success
                            // the dialog is left showing, because sendConfirm cancels it on each
                            // exit path.
                            if(object!=null && object.fid!=null) {
                                postImgFid = object.fid;
                                sendConfirm();
                            } else {
                                loadingDialog.cancel();
                                CommonUtil.toast(Toast.LENGTH_SHORT, "上传图片失败！");
                            }
                        }
                    }).execute(aq);
        }
    }

    private String postImgFid;
    private CollectionItem collectionItem;
    /**
     * Form checks run here, after the upload has succeeded, so each early return has to cancel the
     * loading dialog itself before showing its toast.
     */
    private void sendConfirm() {
        CollectionCreate collection = new CollectionCreate();
        if(type == 0) {
            // In type 0 an origin is mandatory, while the category and image are set only when
            // present.
            if(itemOrigin_choose == null) {
                loadingDialog.cancel();
                ToastUtil.show(this, "请选择物品来源！");
                return;
            }
            collection.item_origin = itemOrigin_choose;
            collection.collection_status = CollectionCreate.CollectiongStatus.WUYE_SIGNED;
            // The phone is trimmed before the empty and self checks; the waybill number below is
            // sent untrimmed and may be empty.
            collection.phone_number = et_user_phone.getText().toString().trim();
            if(!TextUtils.isEmpty(postImgFid)) {
                collection.image = postImgFid;
            }
            if(category_choose != null) {
                collection.item_category = category_choose;
            }
            collection.waybill_num = et_delivery_code.getText().toString();
            if(TextUtils.isEmpty(collection.phone_number)) {
                loadingDialog.cancel();
                ToastUtil.show(this, "手机号不能为空！");
                return;
            } else if(GlobalConstants.idType == 5 &&
                    collection.phone_number.equals(GlobalConstants.getUserInfo().phone_number)) {
                loadingDialog.cancel();
                ToastUtil.show(this, "代收人不能为自己！");
                return;
            }
        } else if(type == 1) {
            // In type 1 the origin, phone and uuid come from the passed item, and only the waybill
            // field can change what is sent; no category is set in this branch.
            collection.item_origin = collectionItem.item_origin;
            collection.collection_status = CollectionCreate.CollectiongStatus.WUYE_SIGNED;
            collection.phone_number = collectionItem.phone_number;
            collection.uuid = collectionItem.uuid;
            collection.waybill_num = et_delivery_code.getText().toString();
            if(!TextUtils.isEmpty(postImgFid)) {
                collection.image = postImgFid;
            }
        }
        // Both modes post through addCollection2 with the status WUYE_SIGNED.
        BaseProtocol<O2oResponse> request = XyreDeliveryApi.addCollection2(collection);
        request.callback(new AjaxCallback<O2oResponse>() {
            @Override
            public void callback(String url, O2oResponse result, AjaxStatus status) {
                loadingDialog.cancel();
                // HTTP 200 with a result.code other than 1 only closes the dialog: no toast is
                // shown and the screen stays open for another try.
                if (status.getCode() == 200) {
                    if (result.code == 1) {
                        if (type == 0) {
                            ToastUtil.show(O2oDeliveryGoodCollectionActivity.this, "添加代收成功！");
                        } else if (type == 1) {
                            ToastUtil.show(O2oDeliveryGoodCollectionActivity.this, "确认收货成功！");
                            // Only type 1 reports RESULT_OK, so only the confirm flow tells its
                            // caller to refresh.
                            O2oDeliveryGoodCollectionActivity.this.setResult(Activity.RESULT_OK);
                        }
                        finish();
                    }
                }else {
                    ToastUtil.show(O2oDeliveryGoodCollectionActivity.this, "提交失败，请再来一次！");
                }
            }
        });
        request.execute(aq, -1);
    }

    /**
     * ORIGIN (100) has to differ from CODE_VIEW (3), since onActivityResult tells the two returns
     * apart by these codes alone.
     */
    private static final int ORIGIN = 100;
    private static final int ORIGINCATEGORY = 200;
    private ItemOrigin itemOrigin_choose;
    private View choosePicView;
    private View threeTypeChooseView;
    private int type;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is dropped entirely, including the call to super.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == ORIGIN) {
                // The key "origin" matches the extra that O2oDeliveryListActivity.refreshItem puts
                // into its result.
                itemOrigin_choose = (ItemOrigin) data.getSerializableExtra("origin");
                if (itemOrigin_choose != null){
                    tv_goods_origin.setText(itemOrigin_choose.name);
                }
            }
            if (requestCode == CODE_VIEW){
                String code = data.getStringExtra("code");
                // The scanner uses the string "failed" to report a failed scan; any other string,
                // including null, is put into the waybill field.
                if ("failed".equals(code)){
                    ToastUtil.show(this,"扫码失败！");
                }else {
                    et_delivery_code.setText(code);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // An open category popup is dismissed first, and only a second back press leaves the
        // screen.
        if (popupWindow_category != null && popupWindow_category.isShowing()){
            popupWindow_category.dismiss();
        }else {
            super.onBackPressed();
        }
    }
}
