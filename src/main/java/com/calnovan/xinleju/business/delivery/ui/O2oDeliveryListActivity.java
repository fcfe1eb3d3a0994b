/*
 * Lets the user pick one item origin from a list loaded from the server and hands it back to the
 * calling screen. The caller passes its current choice as the "origin" extra, and rows whose uuid
 * matches it show a tick. Tapping any row returns that ItemOrigin under "origin" with RESULT_OK
 * and closes the screen. choose_position is static, so the index of the last ticked row outlives
 * each instance of this screen.
 */
package com.calnovan.xinleju.business.delivery.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.calnovan.framework.protocol.BaseProtocol;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.delivery.XyreDeliveryApi;
import com.calnovan.xinleju.business.delivery.entity.ItemOrigin;
import com.calnovan.xinleju.business.delivery.entity.OriginListResponse;
import com.calnovan.xinleju.common.utils.HeaderUtils;
import com.calnovan.xinleju.common.view.CommonAdapterCallback;
import com.calnovan.xinleju.common.view.CommonListAdapter;
import com.calnovan.xinleju.common.widget.WeiXinLoadingDialog;
import com.calnovan.xinleju.framework.util.DebugLog;

/**
 * 物品来源
 */
public class O2oDeliveryListActivity extends Activity {

    /**
     * The value -1 means no row has been ticked yet. Because the field is static, every instance
     * reads and writes the same value.
     */
    private static int choose_position = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.o2o_delivery_list);
        // This is null when the caller had no origin chosen; then no row is ticked while drawing.
        itemOrigin = (ItemOrigin) getIntent().getSerializableExtra("origin");
        aq = new AQuery(this);
        initDisplay();
        initHeader();
        // getData runs after initDisplay because its callback adds items into the adapter created
        // there.
        getData();
    }

    private void initHeader() {
        new HeaderUtils(aq, R.string.select_express_company)
                .setLeftImage(R.drawable.back, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    private WeiXinLoadingDialog loadingDialog;
    private CommonListAdapter<ItemOrigin> adapter;
    private ItemOrigin itemOrigin;
    private ListView listView;

    private void initDisplay() {
        listView = aq.id(R.id.o2o_my_delivery_list_listview).getListView();
        loadingDialog = new WeiXinLoadingDialog(this);
        // The adapter is built on the same ListView stored in listView, fetched again by its id.
        adapter = new CommonListAdapter<ItemOrigin>(this, aq.id(R.id.o2o_my_delivery_list_listview).getListView(), R.layout.o2o_delivery_list_item,
                new CommonAdapterCallback<ItemOrigin>() {
                    @Override
                    public String getId(ItemOrigin itemInfo) {
                        return null;
                    }

                    @Override
                    public void drawItemView(final AQuery aq, final ItemOrigin itemInfo, final int position,
                                             View convertView, ViewGroup parent) {
                          // Any exception while drawing a row is logged and the row is left partly
                          // drawn; for example, a preselected origin with a null uuid makes the
                          // equals call below throw.
                          try {
                              aq.id(R.id.o2o_delivery_list_origin_name).text(itemInfo.name);
                              final ImageView imageView = aq.id(R.id.o2o_delivery_list_origin_img).getImageView();
                              if (itemOrigin != null) {
                                  // A uuid match ticks the row and records its position, so
                                  // refreshItem can later redraw that row.
                                  if (itemOrigin.uuid.equals(itemInfo.uuid)) {
                                      imageView.setVisibility(View.VISIBLE);
                                      choose_position = position;
                                  } else {
                                      imageView.setVisibility(View.GONE);
                                  }
                              }

                              convertView.setOnClickListener(new OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                      // The tick is shown right away, just before the screen
                                      // returns its result and finishes.
                                      imageView.setVisibility(View.VISIBLE);
                                      refreshItem(itemInfo, position);
                                  }
                              });
                          }catch (Exception e){
                              DebugLog.e(TAG,"",e);
                          }
                    }
                });
        aq.id(R.id.o2o_my_delivery_list_listview).adapter(adapter);
    }

    /**
     * 更新选择的物品来源item
     * @param indexOrigin 物品来源
     * @param index item position
     */
    private void refreshItem(ItemOrigin indexOrigin, int index) {
        // The preselected origin is replaced only when the tapped row is a different one; the old
        // ticked row is then redrawn. Example: origin preselected at row 2, user taps row 5:
        // itemOrigin becomes row 5's origin, row 2 redraws without a tick, and choose_position
        // becomes 5.
        if (itemOrigin != null && !itemOrigin.uuid.equals(indexOrigin.uuid)){
            itemOrigin = indexOrigin;
            adapter.refreshViewByPos(choose_position);
        }
        choose_position = index;
        Intent intent = new Intent();
        intent.putExtra("origin",indexOrigin);
        // The collection screen reads this extra under the same "origin" key in onActivityResult.
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Rows are added only on HTTP 200 with result.code 1 and non-null data and list; any other
     * response just closes the loading dialog.
     */
    private void getData() {
        loadingDialog.show();
        BaseProtocol<OriginListResponse> request = XyreDeliveryApi.getGoodsOriginsList();
        request.callback(new AjaxCallback<OriginListResponse>() {
                    @Override
                    public void callback(String url, OriginListResponse result,
                                         AjaxStatus status) {
                        loadingDialog.cancel();
                        if (status.getCode() == 200) {
                            if (result.code == 1 && result.data != null && result.data.item_origin_list != null) {
                                adapter.addItems(result.data.item_origin_list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                }
        );
        request.execute(aq, -1);
    }

    private static final String TAG = O2oDeliveryListActivity.class.getSimpleName();
    private AQuery aq;

}
