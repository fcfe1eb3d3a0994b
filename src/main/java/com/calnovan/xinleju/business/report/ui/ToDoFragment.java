/*
 * Provides the shared form for filing a maintenance request or complaint: a description box capped
 * at 50 characters, a four-slot photo grid, a call button and a commit button. Subclasses hook in
 * through addContentView for extra layout, checkSubmit for validation, append for extra report
 * text and getReserveDate for the visit time. On commit, the chosen photos are uploaded in
 * parallel. A pool thread waits on a CountDownLatch until every upload callback has counted down,
 * then submit sends the report with the uploaded image URLs joined by "|". Hiding or showing the
 * fragment clears the text and the photo grid.
 */
package com.calnovan.xinleju.business.report.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnovan.xinleju.GlobalConstants;
import com.calnovan.xinleju.R;
import com.calnovan.xinleju.business.account.entity.DomainInfo;
import com.calnovan.xinleju.business.account.mine.entity.PostImageResponse;
import com.calnovan.xinleju.business.report.ReportManager;
import com.calnovan.xinleju.business.report.ReportRequest;
import com.calnovan.xinleju.business.report.entity.MaintainComplaintSubmitResult;
import com.calnovan.xinleju.common.protocol.XyreResApi;
import com.calnovan.xinleju.framework.net.Request;
import com.calnovan.xinleju.framework.ui.ConfirmCallDialog;
import com.calnovan.xinleju.common.view.o2o.MyGridView;
import com.calnovan.xinleju.framework.ui.adapter.ItemAdapter;
import com.calnovan.xinleju.framework.ui.dialog.ImagePickerDialog;
import com.calnovan.xinleju.framework.ui.dialog.ProgressDialog;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.framework.util.DebugLog;
import com.calnovan.xinleju.framework.util.Environment;
import com.calnovan.xinleju.framework.util.ThreadPoolManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class ToDoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onCreateView; findViewById and addContentView both search inside it, so they only
     * work after onCreateView has run.
     */
    private View rootView;
    private EditText editText;
    /**
     * Created in onViewCreated, so onHiddenChanged and the commit path depend on the view having
     * been built first.
     */
    private ImageAdapter imageAdapter;

    public ToDoFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // Inflated without attaching to the container; a subclass calls addContentView right after
        // this, which needs rootView already assigned.
        rootView = inflater.inflate(R.layout.maintenance_complaint_to_do, container, false);
        return rootView;
    }

    /**
     * Index of the add slot that was tapped, kept in a field because the picker result arrives
     * later in a separate callback.
     */
    private int selectedPosition;

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        DebugLog.i(TAG, "onViewCreated()");
        // This is the fragment's own findViewById, which searches only inside rootView.
        editText = (EditText) findViewById(R.id.maintenance_complaint_to_do_content_et);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                DebugLog.d(TAG, "beforeTextChanged() s = " + s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                DebugLog.d(TAG, "onTextChanged() s = " + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                DebugLog.d(TAG, "afterTextChanged() s = " + s);
                // Cuts the text back to its first 50 characters and puts the caret at the end,
                // e.g. pasting 60 characters keeps 50. The setText call fires this watcher again,
                // but the length is then 50, so the branch does not repeat.
                final int length = s.length();
                if (length > 50) {
                    CustomToast.makeText(getActivity(), "输入字数不能超过50个", 3500).show();
                    editText.setText(s.subSequence(0, 50));
                    editText.setSelection(50, 50);
                }
            }
        });
        rootView.findViewById(R.id.maintenance_complaint_to_do_call_btn).setOnClickListener(this);
        Button commit = (Button) rootView.findViewById(R.id.maintenance_complaint_to_do_commit_btn);
        commit.setOnClickListener(this);
        // getType comes from BaseFragment; types not listed keep the button text set in the
        // layout.
        switch (getType()) {
            case ReportManager.TYPE_MAINTAIN_HOME:
            case ReportManager.TYPE_MAINTAIN_PUBLIC:
                commit.setText("提交报修");
                break;
            case ReportManager.TYPE_COMPLAINT:
                commit.setText("提交投诉");
                break;
            default:
                break;
        }

        final MyGridView gv = (MyGridView) rootView.findViewById(R.id.maintenance_complaint_to_do_grid_view);
        gv.setAdapter(imageAdapter = new ImageAdapter(getDefaultImages()));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final Image image = imageAdapter.getItem(i);
                // Only the add slot opens the picker; tapping a photo already chosen or an empty
                // placeholder does nothing.
                if (image.isIndicator) {
                    selectedPosition = i;
                    ImagePickerDialog dialog = new ImagePickerDialog(getActivity(), getActivity().findViewById(R.id.maintenance_complaint_to_do_root), false,
                            new ImagePickerDialog.Callback() {

                                @Override
                                public void onResult(File file) {
                                    DebugLog.d(TAG, "onResult() file = " + file);
                                    // The picked file is moved into a "complaint" folder under the
                                    // app directory, and the slot stores the moved path, which is
                                    // the path later uploaded.
                                    File complaintDir = new File(Environment.getInstance().getMyDir(), "complaint");
                                    if (!complaintDir.exists()) {
                                        complaintDir.mkdirs();
                                    }
                                    File newPicFile = new File(complaintDir, file.getName());
                                    file.renameTo(newPicFile);
                                    // Replaces the add slot with the photo and moves the add slot
                                    // one place right, over an empty placeholder. Trace: [add,
                                    // empty, empty, empty], tap 0 gives [photo, add, empty,
                                    // empty], tap 1 gives [photo, photo, add, empty]. At slot 3
                                    // nothing is shifted, so the grid ends with four photos and no
                                    // add slot.
                                    Image lastImage = imageAdapter.get(selectedPosition);
                                    imageAdapter.set(selectedPosition, new Image(newPicFile, false));
                                    if (selectedPosition + 1 < imageAdapter.getItems().size()) {
                                        imageAdapter.set(selectedPosition + 1, lastImage);
                                    }
                                }

                                @Override
                                public void onMultiResult(File[] files) {
                                     // Only logs; the grid is filled through onResult alone.
                                     DebugLog.d(TAG, "onMultiResult() files = " + files);
                                }

                                @Override
                                public void onCancel() {
                                    DebugLog.d(TAG, "onCancel()");
                                }
                            });
                    dialog.show(Gravity.BOTTOM, 0, 0, 0);
                }
            }
        });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.i(TAG, "onHiddenChanged()");
        editText.setText("");
        imageAdapter.setItems(getDefaultImages());
    }

    /**
     * Slot 0 is the add button and slots 1 to 3 are empty placeholders with no file, which caps
     * the grid at four photos.
     */
    private List<Image> getDefaultImages() {
        List<Image> images = new ArrayList<>();
        images.add(new Image(null, true));
        images.add(new Image(null, false));
        images.add(new Image(null, false));
        images.add(new Image(null, false));
        return images;
    }

    public final View getRootView() {
        return rootView;
    }

    /**
     * Inflates the given layout into the form's body container; call only after onCreateView has
     * set rootView.
     */
    public final void addContentView(int layoutResId) {
        LinearLayout container = (LinearLayout) rootView.findViewById(R.id.maintenance_complaint_to_do_body);
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View child = layoutInflater.inflate(layoutResId, container, false);
        container.addView(child);
    }

    public final View findViewById(int viewId) {
        return rootView.findViewById(viewId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.maintenance_complaint_to_do_call_btn:
                ConfirmCallDialog confirmCallDialog = new ConfirmCallDialog(getActivity(), "4000000000");
                confirmCallDialog.show(Gravity.CENTER, 0, 0);
                break;

            case R.id.maintenance_complaint_to_do_commit_btn:
                final Activity activity = getActivity();
                // checkSubmit is the subclass validation hook; when it returns false nothing is
                // sent, and the subclass shows its own message.
                if (checkSubmit()) {
                    DomainInfo domainInfo = GlobalConstants.getDomainInfo();
                    // A missing domain or a room_id of 0 is treated as not being a verified owner:
                    // a toast is shown and the commit stops.
                    if (domainInfo == null || domainInfo.room_id == 0) {
                        CustomToast.makeText(getActivity(), "您不是业主，不能执行此操作，请进行认证后再操作，谢谢！", 2000).show();
                        break;
                    }
                    final String roomId = "" + domainInfo.room_id;
                    // Formats getReserveDate's milliseconds as a day only, e.g. a time on 5 March
                    // 2024 becomes "2024-03-05"; the base class uses the current time.
                    final String reserveDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(new Date(getReserveDate()));
                    final String content = editText.getText().toString();
                    List<Image> images = imageAdapter.getItems();
                    final List<String> picNames = new ArrayList<>(images.size());
                    // Only slots whose file exists as a regular file are uploaded; the add slot
                    // and empty placeholders have no file and are skipped.
                    for (Image image : images) {
                        File file = image.picFile;
                        if (file != null && file.exists() && file.isFile()) {
                            picNames.add(file.getAbsolutePath());
                        }
                    }
                    final String corpName = "示例企业";
                    final ProgressDialog dialog = Request.getProgressDialog(activity, "提交中");
                    // With no photos there is nothing to wait for, so the report is sent at once
                    // with a null picture string.
                    if (picNames.isEmpty()) {
                        DebugLog.d(TAG, "no image to be posted");
                        submit(activity, corpName, roomId, reserveDate, content, null, dialog);
                    } else {
                        final int num = picNames.size();
                        // One count per upload. Every callback counts down on success and on
                        // failure alike, so the waiting thread goes on once all callbacks have
                        // fired.
                        final CountDownLatch countDownLatch = new CountDownLatch(num);
                        final StringBuffer picBuffer = new StringBuffer();
                        // submit once every image upload callback has counted down
                        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                DebugLog.d(TAG, "wait post image finished");
                                try {
                                    // Blocking here on a pool thread keeps the UI thread free; if
                                    // interrupted, it logs and still submits whatever URLs have
                                    // been collected so far.
                                    countDownLatch.await();
                                } catch (InterruptedException e) {
                                    DebugLog.e(TAG, "", e);
                                }
                                DebugLog.d(TAG, "post image finished");
                                submit(activity, corpName,
                                        roomId,
                                        reserveDate,
                                        content,
                                        picBuffer.toString(),
                                        dialog);
                            }
                        });
                        picStringBuffer = picBuffer;
                        for (int i = 0; i < num; i++) {
                            final String picName = picNames.get(i);
                            XyreResApi.postImage(picName).callback(new AjaxCallback<PostImageResponse>() {
                                @Override
                                public void callback(String url, PostImageResponse object, AjaxStatus status) {
                                    DebugLog.d(TAG, "postImage() callback");

                                    // A failed upload shows a toast naming the file and adds no
                                    // URL, but still counts down, so the report goes out with
                                    // fewer images.
                                    if (object == null || object.fid == null) {
                                        CustomToast.makeText(activity, "上传图片" + picName + "失败！", 2000).show();
                                    } else {
                                        String imagePath = XyreResApi.getImageUrl(XyreResApi.SPEC_200, false, object.fid);
                                        DebugLog.d(TAG, "imageUrl = " + imagePath);

                                        // Joins URLs with "|" and no leading separator, e.g. "a"
                                        // then "a|b"; the order follows callback completion, not
                                        // grid position.
                                        if (TextUtils.isEmpty(picBuffer)) {
                                            picBuffer.append(imagePath);
                                        } else {
                                            picBuffer.append("|").append(imagePath);
                                        }
                                    }
                                    countDownLatch.countDown();
                                }

                            }).execute(new AQuery(activity));
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sends the report and handles the reply. The text is append() alone when the description is
     * empty, otherwise description + "," + append(); e.g. "leak" with append "pipe" gives
     * "leak,pipe", and with the base append "" it gives "leak,". Any reply without a message head,
     * or one that fails to parse, falls through to the generic failure toast below.
     */
    @SuppressWarnings("unchecked")
    private void submit(final Activity activity, String corpName, String roomId, String reserveDate,
                        String content, String pic, final ProgressDialog progressDialog) {
        DebugLog.d(TAG, "start submit");
        ReportRequest.submit(activity, corpName, roomId, reserveDate,
                TextUtils.isEmpty(content) ? append() : (content + "," + append()),
                getType(), pic, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        super.callback(url, object, status);
                        Gson gson = new Gson();
                        try {
                            MaintainComplaintSubmitResult result = gson.fromJson(object, MaintainComplaintSubmitResult.class);
                            DebugLog.d(TAG, "" + result);
                            final MaintainComplaintSubmitResult.Message msg = result.getMessage();
                            if (msg != null) {
                                MaintainComplaintSubmitResult.Message.Head head = msg.getHead();
                                if (head != null) {
                                    // Dismissed here before returning because the return skips the
                                    // dismiss at the end of the callback.
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    // isSucc of 1 means success; any other value shows the
                                    // server's error message.
                                    if (head.getIsSucc() == 1) {
                                        SubmitSuccessTipDialog dialog = new SubmitSuccessTipDialog(activity, new SubmitSuccessTipDialog.OnResult() {
                                            @Override
                                            public void onResult() {
                                                // After the success dialog, opens
                                                // MaintenanceActivity with this fragment's type as
                                                // the "type" extra.
                                                Intent intent = new Intent(activity, MaintenanceActivity.class);
                                                intent.putExtra("type", ToDoFragment.this.getType());
                                                activity.startActivity(intent);
                                            }
                                        });
                                        dialog.show(Gravity.CENTER, 0, 0, 0);
                                    } else {
                                        CustomToast.makeText(activity, head.getErrMsg(), 2000).show();
                                    }

                                    return;
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.e(TAG, "submit callback()", e);
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        CustomToast.makeText(activity, "提交失败，请重新提交", 2000).show();
                    }
                }.progress(progressDialog));
    }

    /**
     * Validation hook for subclasses; the base form accepts any input.
     */
    protected boolean checkSubmit() {
        return true;
    }

    /**
     * Extra text a subclass adds to the report content; the base adds nothing.
     */
    protected String append() {
        return "";
    }

    /**
     * Builds a new fixed-size square ImageView for every slot, without reusing the recycled view.
     */
    private class ImageAdapter extends ItemAdapter<Image> {

        private AbsListView.LayoutParams lp;
        private DisplayImageOptions options;

        public ImageAdapter(List<Image> items) {
            super(items);
            int screenWidth = Environment.getInstance().getScreenWidth();
            // Square side is a quarter of the screen width minus 60 px, e.g. 1080 px gives 270 -
            // 60 = 210 px.
            int w = (screenWidth / 4) - 60;
            lp = new AbsListView.LayoutParams(w, w);
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.add_pic_btn2)
                    .showImageOnFail(R.drawable.add_pic_btn2).build();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Context context = getActivity();
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(lp);
            Image image = getItem(i);
            // The add slot shows the add button, an empty placeholder shows add_pic_btn2, and a
            // photo is loaded from its file URI, falling back to add_pic_btn2 if loading throws.
            if (image.isIndicator) {
                imageView.setImageResource(R.drawable.add_pic_btn_normal);
            } else {
                File file = image.picFile;
                if (file == null) {
                    imageView.setImageResource(R.drawable.add_pic_btn2);
                } else {
                    try {
                        ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), imageView, options);
                    } catch (Exception e) {
                        DebugLog.e(TAG, "getView()",e);
                        imageView.setImageResource(R.drawable.add_pic_btn2);
                    }
                }
            }
            return imageView;
        }
    }

    /**
     * The base form reports the current time; subclasses that let the user choose a time override
     * this.
     */
    protected long getReserveDate() {
        return System.currentTimeMillis();
    }

    private StringBuffer picStringBuffer;
    private static final String PHONE_NUMBER = "4000000000";

    /**
     * One grid slot: isIndicator marks the add slot, and picFile is null for the add slot and for
     * empty placeholders.
     */
    private class Image {
        private boolean isIndicator = true;
        private File picFile;

        public Image(File picFile, boolean isIndicator) {
            this.picFile = picFile;
            this.isIndicator = isIndicator;
        }
    }

    private static final String TAG = ToDoFragment.class.getSimpleName();
}
