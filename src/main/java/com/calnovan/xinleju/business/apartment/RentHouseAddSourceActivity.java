/*
 * Collects photos, house type, decoration, tags, facilities and a description for a rental
 * listing, writes them into the PublishLease passed in through the intent, and submits it. Picked
 * photos are shown in a grid backed by imgLst, which ends with a "1" placeholder cell while there
 * is room for more. On publish, onClick checks the inputs in order and creates a handler.
 * postImage then uploads the pending files in fileList one at a time, moving each returned id into
 * fidLst. When the last upload succeeds, the handler attaches the ids and initData posts the
 * lease. GlobalConstants.idType == 5 switches the button and title text, hides the agreement row,
 * makes the description required and skips the agreement check.
 */
package com.calnovan.xinleju.business.apartment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.framework.util.CommonUtil;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.mine.entity.PostImageResponse;
import com.calnovan.xinleju.business.apartment.bean.BaseResponse;
import com.calnovan.xinleju.business.apartment.bean.PublishLease;
import com.calnovan.xinleju.business.apartment.bean.PublishLease.Pics;
import com.calnovan.xinleju.business.apartment.protocol.XyreApartmentApi;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.common.utils.ShowBottomList;
import com.calnovan.xinleju.common.utils.ShowBottomList.OnItemClick;
import com.calnovan.xinleju.common.utils.ToastUtil;
import com.calnovan.xinleju.common.view.AdActivity;
import com.calnovan.xinleju.common.view.o2o.MyGridView;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.ui.dialog.ImagePickerDialog;
import com.calnovan.xinleju.framework.ui.dialog.ImagePickerDialog.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/***
 * 租房添加房屋资源activity
 * 
 */
public class RentHouseAddSourceActivity extends ApartmentBaseActivity implements OnClickListener {
    private AQuery aq;
    private Intent intent;
    private ToggleButton toggleButton;
    private View add_photo;
    private CheckBox tagOne, tagTwo, tagThree;
    private TextView housesourceTextView;
    private TextView decorateTextView;
    private MyGridView gridView;
    private View rootView;
    /**
     * Picture ids returned by successful uploads, in upload order; it is handed to publishLease as
     * its pics list, and its first entry becomes the head picture.
     */
    private List<Pics> fidLst;
    private GridAdapter adapter;
    /**
     * Absolute paths of picked files not yet uploaded. postImage removes the head entry after each
     * successful upload, so an image lives either here or in fidLst, never in both.
     */
    private List<String> fileList;
    /**
     * Display list for the grid: picked images as file URIs, then a trailing "1" add cell. With
     * nine images the add cell is dropped, so the list never holds more than nine entries.
     */
    private List<String> imgLst;
    private View protocalVisibleLinearlayout;
    private CheckBox facilityOne, facilityTwo, facilityThree,
            facilityFour, facilityFive, facilitySix, facilitySeven, facilityEight,
            facilityNine, facilityTen;
    /**
     * Sent as publishLease.sourceType; the toggle sets it to "2" when checked and "3" when
     * unchecked.
     */
    private String sourceType = "2";
    /**
     * One-based index, as a string, of the picked decoration option; it stays null until one is
     * chosen, which fails the publish check.
     */
    private String decorate;
    private String housesource;
    private PublishLease publishLease;
    /**
     * Created anew on each publish click; postImage sends it message 100 once no pending files
     * remain, and its handleMessage starts the lease request.
     */
    private Handler handler;
    private TextView publishTextview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rent_house_add_house_resouce_layout);
        aq = new AQuery(RentHouseAddSourceActivity.this);
        intent = getIntent();
        rootView = findViewById(R.id.add_linearlayout);
        add_photo = LayoutInflater.from(RentHouseAddSourceActivity.this).inflate(
                R.layout.rent_house_add_house_resouce_layout, null);
        // Callers must pass a PublishLease under "publishLease"; the publish path writes into it
        // without a null check.
        publishLease = (PublishLease) intent.getSerializableExtra("publishLease");
        displayView();
    }

    private CheckBox cbProtocal;
    private WeiXinLoadingDialog loadingDialog;

    /**
     * Posts the filled lease. The callback always closes the loading dialog and re-enables the
     * button, so after a failure the user can submit again.
     */
    private void initData(PublishLease publishLease) {
        BaseProtocol<BaseResponse> request = XyreApartmentApi.publishLease(publishLease);
        request.callback(new AjaxCallback<BaseResponse>() {
            @Override
            public void callback(String url, BaseResponse object, AjaxStatus status) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                publishTextview.setClickable(true);
                // Success needs getAbort() to be false, a non-null body and HTTP 200; a server
                // code other than "1" shows the server's message, and any other outcome shows a
                // network error unless aborted.
                if (!getAbort() && object != null && status.getCode() == 200) {
                    if ("1".equals(object.code)) {
                        if(GlobalConstants.idType == 5){
                            ToastUtil.show(RentHouseAddSourceActivity.this, "发布成功");
                        }else{
                            ToastUtil.show(RentHouseAddSourceActivity.this, "委托成功");
                        }
                        // Result code 1 reports the successful publish to the caller before the
                        // activity closes.
                        setResult(1);
                        finish();
                    } else {
                        ToastUtil.show(RentHouseAddSourceActivity.this, object.message);
                    }
                } else if (!getAbort()) {
                    ToastUtil.show(RentHouseAddSourceActivity.this, "发布失败，网络连接异常！");
                }
            }
        });
        request.execute(aq, -1);
    }

    /**
     * Binds the views, seeds the grid with only the add cell, and wires the picker, toggle,
     * checkboxes and agreement links; it must run before any click, since onClick reads the lists
     * and views set here.
     */
    private void displayView() {
        setLeftText(true);
        housesourceTextView = (TextView) aq.id(R.id.secend_house_add_deal_housesource_tv).getView();
        housesourceTextView.setOnClickListener(this);
        decorateTextView = (TextView) aq.id(R.id.secend_house_add_deal_decorate_tv).getView();
        decorateTextView.setOnClickListener(this);
        publishTextview = (TextView) aq.id(R.id.publish_textview).getView();
        protocalVisibleLinearlayout = aq.id(R.id.protocal_visible_linearlayout).getView();
        // idType 5 publishes directly; any other value shows the delegation wording and keeps the
        // agreement checkbox visible.
        if(GlobalConstants.idType == 5){
            publishTextview.setText("发布房源");
            protocalVisibleLinearlayout.setVisibility(View.GONE);
            setCenter(true, "发布房源-租房");
        }else{
            publishTextview.setText("委托房源");
            setCenter(true, "委托房源-租房");
        }
        publishTextview.setOnClickListener(this);
        houseDescriptionEditText = (EditText) aq.id(R.id.housedescription_edittext).getView();
        aq.id(R.id.secend_house_add_deal_upload_photo).clicked(this);
        gridView = (MyGridView) aq.id(R.id.o2o_shop_product_release_img_gridview).getView();
        fidLst = new ArrayList<Pics>();
        fileList = new ArrayList<String>();
        imgLst = new ArrayList<String>();
        // "1" marks the trailing "add photo" placeholder cell
        imgLst.add("1");
        adapter = new GridAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Only a tap on the add cell opens the picker; taps on image cells do nothing here
                // because deletion is handled inside each cell.
                if ("1".equals(imgLst.get(imgLst.size() - 1)) && arg2 == imgLst.size() - 1) {
                    ImagePickerDialog dialog = new ImagePickerDialog(
                            RentHouseAddSourceActivity.this,
                            rootView, false, new Callback() {
                                public void onResult(File file) {
                                    ArrayList<String> list = new ArrayList<String>();
                                    if (file != null) {
                                        String pathUri = Uri.fromFile(file).toString();
                                        list.add(pathUri);
                                        list.add("1");
                                        // The add cell is replaced by the new URI plus a fresh
                                        // "1". Example: with eight images plus the add cell (size
                                        // 9), adding one gives size 10, and the check below drops
                                        // the trailing "1", leaving nine images.
                                        imgLst.remove(imgLst.size() - 1);
                                        imgLst.addAll(list);
                                        if (imgLst.size() > 9) {
                                            imgLst.remove(imgLst.size() - 1);
                                        }
                                        // fileList gets the absolute path while imgLst gets the
                                        // URI form, so the two lists stay in the same order for
                                        // the pending images.
                                        fileList.add(file.getAbsolutePath());
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onMultiResult(File[] files) {
                                    // An empty or null selection leaves the grid untouched.
                                    if (files != null && files.length > 0) {
                                        ArrayList<String> list = new ArrayList<String>();

                                        for (int i = 0; i < files.length; i++) {
                                            String pathUri = Uri.fromFile(files[i]).toString();
                                            list.add(pathUri);
                                            fileList.add(files[i].getAbsolutePath());
                                        }
                                        list.add("1");
                                        imgLst.remove(imgLst.size() - 1);
                                        imgLst.addAll(list);
                                        // Only the trailing element is removed, which is the new
                                        // add cell once nine images are reached.
                                        if (imgLst.size() > 9) {
                                            imgLst.remove(imgLst.size() - 1);
                                        }
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        return;
                                    }
                                }
                            });
                    // Limits the picker to the free slots: imgLst.size() - 1 images are present,
                    // so with three images (size 4) up to six more can be chosen.
                    dialog.multi(9 - (imgLst.size() - 1)).show(Gravity.BOTTOM, 0, 0);
                }
            }
        });
        
        toggleButton = (ToggleButton) aq.id(R.id.mTogBtn).getView();
        toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    sourceType = "2";
                } else {
                    sourceType = "3";
                }
            }
        });
        tagOne = (CheckBox) aq.id(R.id.tag_one).getView();
        tagTwo = (CheckBox) aq.id(R.id.tag_two).getView();
        tagThree = (CheckBox) aq.id(R.id.tag_three).getView();

        facilityOne = (CheckBox) aq.id(R.id.facility_one).getView();
        facilityTwo = (CheckBox) aq.id(R.id.facility_two).getView();
        facilityThree = (CheckBox) aq.id(R.id.facility_three).getView();
        facilityFour = (CheckBox) aq.id(R.id.facility_four).getView();
        facilityFive = (CheckBox) aq.id(R.id.facility_five).getView();
        facilitySix = (CheckBox) aq.id(R.id.facility_six).getView();
        facilitySeven = (CheckBox) aq.id(R.id.facility_seven).getView();
        facilityEight = (CheckBox) aq.id(R.id.facility_eight).getView();
        facilityNine = (CheckBox) aq.id(R.id.facility_nine).getView();
        facilityTen = (CheckBox) aq.id(R.id.facility_ten).getView();
        aq.id(R.id.entrust_protocol_textview).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdActivity.start(RentHouseAddSourceActivity.this,
                        "http://www.estate-portal.example/new/html/2015/Relatedprotocol_0722/154.html");
            }
        });
        cbProtocal = (CheckBox) aq.id(R.id.cb_protocal).getView();
        aq.id(R.id.text).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdActivity.start(RentHouseAddSourceActivity.this,
                        "http://www.estate-portal.example/new/html/2015/Relatedprotocol_0716/136.html");
            }
        });
    }

    private EditText houseDescriptionEditText;

    /**
     * Renders imgLst cells and lets each image cell be deleted. It reads the activity's lists
     * directly, so every change to them must be followed by notifyDataSetChanged.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;
        private DisplayImageOptions options;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.logo_transparent).cacheInMemory(true)
                    .build();
        }

        public int getCount() {
            return imgLst.size();
        }

        public Object getItem(int arg0) {
            return imgLst.get(arg0);
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call and convertView is ignored, so each cell gets
            // its own delete listener bound to its position.
            convertView = inflater.inflate(R.layout.apartment_pic_uplaod_griditem, null);
            ImageView iv = (ImageView) convertView.findViewById(R.id.gv_item_view);
            View photo_delete = convertView.findViewById(R.id.photo_delete);
            final String path = imgLst.get(position);
            // Only the last cell can be the add cell. When the grid is full the last cell is a
            // real image and keeps its delete button.
            if (position == imgLst.size() - 1) {
                if ("1".equals(path)) {
                    iv.setImageResource(R.drawable.add_photo);
                    photo_delete.setVisibility(View.GONE);
                } else {
                    ImageLoader.getInstance().displayImage(path, iv, options);
                }
            } else {
                ImageLoader.getInstance().displayImage(path, iv, options);
            }
            photo_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (!"1".equals(path)) {
                        // Images already uploaded come first and have their ids in fidLst, the
                        // rest have their paths in fileList.
                        int uploaded = fidLst.size();
                        // A missing placeholder means the grid was full, so one is appended after
                        // the removal to let images be added again.
                        if (!"1".equals(imgLst.get(imgLst.size() - 1))) {
                            imgLst.remove(position);
                            imgLst.add("1");
                        } else {
                            imgLst.remove(position);
                        }
                        adapter.notifyDataSetChanged();
                        // Removes the matching uploaded id, or the matching pending path.
                        if (position < uploaded) {
                            // Example: with two uploaded and three pending images, imgLst is [u1,
                            // u2, p1, p2, p3, "1"]; deleting position 3 gives 3 - 2 = 1, which
                            // removes p2 from fileList.
                            fidLst.remove(position);
                        } else {
                            fileList.remove(position - uploaded);
                        }
                    }
                }
            });
            return convertView;
        }

    }

    @Override
    public void onClick(View arg0) {
        // Handles the two option pickers and the publish button; the picker choices are kept as
        // one-based index strings in housesource and decorate.
        switch (arg0.getId()) {
        case R.id.secend_house_add_deal_housesource_tv:
            ArrayList<String> housesourceList = new ArrayList<String>();
            housesourceList.add("普通住宅");
            housesourceList.add("公寓");
            housesourceList.add("别墅");
            housesourceList.add("四合院");
            housesourceList.add("平房");
            housesourceList.add("其他");
            ShowBottomList.showList(this, housesourceList, 0, new OnItemClick() {
                @Override
                public void onItemClick(String s, int position) {
                    housesourceTextView.setText(s);
                    // The tapped position is zero-based, so the first option is stored as "1" and
                    // the sixth as "6".
                    housesource = Integer.toString(position + 1);
                }
            });
            break;
        case R.id.secend_house_add_deal_decorate_tv:
            ArrayList<String> decorateList = new ArrayList<String>();
            decorateList.add("精装修");
            decorateList.add("毛坯");
            decorateList.add("普通装修");
            decorateList.add("豪华装修");
            ShowBottomList.showList(this, decorateList, 0, new OnItemClick() {
                @Override
                public void onItemClick(String s, int position) {
                    decorateTextView.setText(s);
                    // Same mapping as the house type: the four options become "1" to "4".
                    decorate = Integer.toString(position + 1);
                }
            });
            break;
        case R.id.publish_textview:
            // Checks run in a fixed order and stop at the first failure with a toast. Fields
            // written before a failed check stay on publishLease and are overwritten on the next
            // attempt.
            if(fileList.isEmpty() && fidLst.isEmpty()){
                ToastUtil.show(RentHouseAddSourceActivity.this, "请选择图片");
                break;
            }
            if (TextUtils.isEmpty(housesource)) {
                ToastUtil.show(RentHouseAddSourceActivity.this, "请选择房源类型");
                break;
            }
            publishLease.houseType  = housesource;
            if (TextUtils.isEmpty(decorate)) {
                ToastUtil.show(RentHouseAddSourceActivity.this, "请选择装修类型");
                break;
            }
            publishLease.decoration = decorate;
            // Each checked tag adds a fixed id string; at least one tag is required.
            ArrayList<String> tags = new ArrayList<String>();
            if (tagOne.isChecked()) {
                tags.add("19");
            }
            if (tagTwo.isChecked()) {
                tags.add("20");
            }
            if (tagThree.isChecked()) {
                tags.add("21");
            }
            if (tags.size() == 0) {
                ToastUtil.show(RentHouseAddSourceActivity.this, "请选择房屋标签");
                break;
            }
            publishLease.tags = tags;
            publishLease.sourceType = sourceType;
            // Same pattern as the tags: each checked facility adds its fixed id, and an empty
            // selection blocks publishing.
            ArrayList<String> facilities = new ArrayList<String>();
            if (facilityOne.isChecked()) {
                facilities.add("9");
            }
            if (facilityTwo.isChecked()) {
                facilities.add("10");
            }
            if (facilityThree.isChecked()) {
                facilities.add("11");
            }
            if (facilityFour.isChecked()) {
                facilities.add("12");
            }
            if (facilityFive.isChecked()) {
                facilities.add("13");
            }
            if (facilitySix.isChecked()) {
                facilities.add("14");
            }
            if (facilitySeven.isChecked()) {
                facilities.add("15");
            }
            if (facilityEight.isChecked()) {
                facilities.add("16");
            }
            if (facilityNine.isChecked()) {
                facilities.add("17");
            }
            if (facilityTen.isChecked()) {
                facilities.add("18");
            }
            if (facilities.size() == 0) {
                ToastUtil.show(RentHouseAddSourceActivity.this, "请选择房屋设施");
                break;
            }
            publishLease.facilities = facilities;
            // Trimmed, so a description of only spaces counts as empty when it is required.
            String houseDescription = houseDescriptionEditText.getText().toString().trim();
            if(GlobalConstants.idType == 5){
                if(TextUtils.isEmpty(houseDescription)){
                    ToastUtil.show(RentHouseAddSourceActivity.this, "请输入房屋情况");
                    break;
                }
            }
            publishLease.houseDescription = houseDescription;
            if(GlobalConstants.idType != 5){
                if(!cbProtocal.isChecked()){
                    ToastUtil.show(RentHouseAddSourceActivity.this, "请同意协议内容");
                    break;
                }
            }
            loadingDialog = WeiXinLoadingDialog.show(RentHouseAddSourceActivity.this);
            loadingDialog.setCanceledOnTouchOutside(true);
            // Runs on the thread that created it, the UI thread here, so it can touch the button
            // and start the request after the upload callbacks.
            handler = new Handler() {
                public void handleMessage(Message msg) {
                    publishTextview.setClickable(false);
                    // The same list object is assigned, so ids already uploaded by an earlier,
                    // partly failed attempt are kept and sent.
                    publishLease.pics = fidLst;
                    if(fidLst != null && !fidLst.isEmpty()){
                        publishLease.headPicId = fidLst.get(0).picId;
                    }
                    initData(publishLease);
                };
            };
            // Uploads start before the button is disabled. Because the upload callbacks are
            // asynchronous, the button is disabled before any callback can re-enable it.
            this.postImage();
            // Blocks a second submit while uploading and publishing. The button is re-enabled when
            // an upload fails and in the publish callback.
            publishTextview.setClickable(false);
            break;
        default:
            break;
        }
    }

    // Uploads the selected files one by one, then signals the handler to publish
    private void postImage() {
        // upList is the same list object as fileList, so removing an uploaded path here also drops
        // it from fileList; a retry after a failure uploads only what is left.
        final List<String> upList = fileList;
        if(upList != null && !upList.isEmpty()){
            // Only the head file is sent. Its success callback records the id, removes the path
            // and recurses, so with three files the uploads run strictly one after another and
            // message 100 is sent once, after the third.
            XyreResApi.postImage(upList.get(0)).callback(new AjaxCallback<PostImageResponse>() {
                @Override
                public void callback(String url, PostImageResponse object, AjaxStatus status) {
                    if (object != null && object.fid != null) {
                        Pics pics = new PublishLease().new Pics();
                        pics.picId = object.fid;
                        fidLst.add(pics);
                        upList.remove(0);
                        if (upList.isEmpty()) {
                             if(handler != null){
                                 handler.sendEmptyMessage(100);
                             }
                        } else {
                            postImage();
                        }
                    } else {
                        // On a failed upload the chain stops, the dialog closes and the button is
                        // re-enabled; ids already in fidLst are kept for the next attempt.
                        loadingDialog.cancel();
                        publishTextview.setClickable(true);
                        CommonUtil.toast(Toast.LENGTH_SHORT, "上传图片失败，网络连接异常！");
                    }
                }
            }).execute(aq);
        }else{
            // Reached when no files are pending, either because all images were uploaded before or
            // because the recursion emptied the list, so the lease is posted at once.
            handler.sendEmptyMessage(100);
        }
    }

}
