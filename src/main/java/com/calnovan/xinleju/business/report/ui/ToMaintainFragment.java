/*
 * Extends the shared report form for repair requests by adding toggle chips for repair categories
 * and a button to choose a visit time. Each toggle writes its checked state into its Type. The
 * time dialog stores reserveDate and its display string. On commit, the parent calls checkSubmit,
 * which joins the checked categories with commas and rejects the form if no category or time is
 * chosen. append then returns that category string for the report text, and getReserveDate
 * supplies the chosen time.
 */
package com.calnovan.xinleju.business.report.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.ui.DateTimeSelectDialog;
import com.calnovan.xinleju.framework.ui.toast.CustomToast;
import com.calnovan.xinleju.common.widget.FlowLayout;
import com.calnovan.xinleju.framework.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ToMaintainFragment extends ToDoFragment implements CompoundButton.OnCheckedChangeListener {

    public ToMaintainFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must follow super.onCreateView, which sets the rootView that addContentView inflates
        // into.
        addContentView(R.layout.maintenance_complaint_to_maintenance);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the fragment itself as listener; onClick below handles this button after the
        // parent's cases.
        view.findViewById(R.id.maintenance_complaint_to_maintenance_select_time_btn).setOnClickListener(this);

        // The category list is rebuilt each time the view is created, with every entry unchecked.
        types = new ArrayList<>();
        types.add(new Type("灯", false));
        types.add(new Type("水管", false));
        types.add(new Type("墙壁", false));
        types.add(new Type("下水道", false));
        types.add(new Type("地板", false));
        types.add(new Type("其他", false));

        // Each chip gets a left margin of dp750_10 and a bottom margin of half that.
        int paddingLeft = getActivity().getResources().getDimensionPixelSize(R.dimen.dp750_10);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        lp.leftMargin = paddingLeft;
        lp.bottomMargin = paddingLeft / 2;

        FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.maintenance_complaint_to_maintenance_type);
        for (final Type type : types) {
            View child = View.inflate(getActivity(), R.layout.maintenance_complaint_type_item, null);
            ImageView indicator = (ImageView) child.findViewById(R.id.maintenance_complaint_type_item_indicator);
            if (type.isChecked()) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.GONE);
            }
            ToggleButton toggleButton = (ToggleButton) child.findViewById(R.id.maintenance_complaint_type_item_toggle_btn);
            toggleButton.setTextOn(type.getType());
            toggleButton.setTextOff(type.getType());
            toggleButton.setChecked(type.isChecked());
            toggleButton.setOnCheckedChangeListener(this);
            if (type.isChecked()) {
                toggleButton.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_gray);
            } else {
                toggleButton.setBackgroundResource(R.drawable.state_list_rounded_rectangle_stoke_gray);
            }
            // Each toggle carries its Type and its indicator under two separate view-id keys, so
            // the single onCheckedChanged listener can update both.
            toggleButton.setTag(R.id.maintenance_complaint_type_item_toggle_btn, type);
            toggleButton.setTag(R.id.maintenance_complaint_type_item_indicator, indicator);
            flowLayout.addView(child, lp);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.i(TAG, "onHiddenChanged()");
        // Only on show: resets the time button text, the stored time and the category string, so a
        // new time must be chosen; the chip states are left as they were.
        if (!hidden) {
            ((Button) findViewById(R.id.maintenance_complaint_to_maintenance_select_time_btn)).setText("预约上门时间");
            reserveDate = 0;
            reserveDateStr = typeStr = "";
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        DebugLog.d(TAG, "onCheckedChanged()");
        final Type type = (Type) compoundButton.getTag(R.id.maintenance_complaint_type_item_toggle_btn);
        final ImageView indicator = (ImageView) compoundButton.getTag(R.id.maintenance_complaint_type_item_indicator);

        // Writes the new state into the Type, which checkSubmit reads to build the category list.
        type.setChecked(checked);
        if (checked) {
            compoundButton.setBackgroundResource(R.drawable.state_list_rounded_rectangle_solid_gray);
            indicator.setVisibility(View.VISIBLE);
        } else {
            compoundButton.setBackgroundResource(R.drawable.state_list_rounded_rectangle_stoke_gray);
            indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The parent handles the call and commit buttons first; view ids differ, so at most one
        // branch acts.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.maintenance_complaint_to_maintenance_select_time_btn:
                DateTimeSelectDialog dialog = new DateTimeSelectDialog(getActivity(), "请选择上门时间", System.currentTimeMillis(), 8, 9, 12, new DateTimeSelectDialog.Callback() {
                    @Override
                    public void onOK(long selectedDate, int selectedHour, int selectedMinutes) {
                        DebugLog.d(TAG, "selectedHour = " + selectedHour + ", selectedMinites = " + selectedMinutes);

                        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
                        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                        DebugLog.d(TAG, "currentHour = " + currentHour);
                        calendar.setTime(new Date(selectedDate));
                        calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                        calendar.set(Calendar.MINUTE, selectedMinutes);
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        // A choice counts as past only when its day of month equals today's and
                        // its hour is at or before the current hour; minutes are not compared.
                        // E.g. at 10:30, today at 10:45 is rejected and 11:00 is accepted.
                        if ((day == currentDay) && (currentHour >= selectedHour)) {
                            CustomToast.makeText(getActivity(), "您选择的时间已经过期，请重新选择", 3500).show();
                        } else {
                            // The formatted string is shown on the button, and its being non-empty
                            // is what checkSubmit takes as a chosen time.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd E HH:mm", Locale.CHINESE);
                            reserveDate = calendar.getTime().getTime();
                            reserveDateStr = dateFormat.format(calendar.getTime());
                            Button child = (Button) findViewById(R.id.maintenance_complaint_to_maintenance_select_time_btn);
                            child.setText(reserveDateStr);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0);
                break;

            default:
                break;
        }
    }

    @Override
    protected boolean checkSubmit() {
        Context context = getActivity();
        typeStr = "";
        for (Type type : types) {
            if (type.checked) {
                if ("".equals(typeStr)) {
                    typeStr = type.getType();
                } else {
                    typeStr += (","+type.getType());
                }
            }
        }
        if ("".equals(typeStr)) {
            CustomToast.makeText(context, "请选择维修种类", 2000).show();
            return false;
        }
        if (TextUtils.isEmpty(reserveDateStr)) {
            CustomToast.makeText(context, "请选择预约上门时间", 2000).show();
            return false;
        }
        return super.checkSubmit();
    }

    @Override
    protected String append() {
        return typeStr;
    }

    @Override
    public long getReserveDate() {
        return reserveDate;
    }

    private List<Type> types;
    private long reserveDate;
    private String reserveDateStr = "";
    private String typeStr = "";

    /**
     * A category label with its checked state, kept in step with its toggle by onCheckedChanged.
     */
    private static final class Type {

        public Type(String type, boolean checked) {
            this.type = type;
            this.checked = checked;
        }

        public String getType() {
            return type;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public boolean isChecked() {
            return checked;
        }

        private String type;
        private boolean checked;
    }

    private static final String TAG = ToMaintainFragment.class.getSimpleName();
}
