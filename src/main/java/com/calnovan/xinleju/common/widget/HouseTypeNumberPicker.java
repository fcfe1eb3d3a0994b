package com.calnovan.xinleju.common.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;

import com.calnovan.xinleju.R;

/**
 * Three wheels, each limited to 0–9, whose current values are all reported together on any change.
 */
public class HouseTypeNumberPicker extends FrameLayout {

	private final NumberPicker mDateSpinner;
	private final NumberPicker mHourSpinner;
	private final NumberPicker mMinuteSpinner;
	
	private int apartmentOne=0;
	private int apartmentTwo=0;
	private int apartmentThree=0;

	public HouseTypeNumberPicker(Context context) {
		super(context);
		inflate(context, R.layout.housetype_dialog, this);

		this.mDateSpinner = ((NumberPicker) findViewById(R.id.np_apartment_one));
		this.mDateSpinner.setMinValue(0);
		this.mDateSpinner.setMaxValue(9);
		this.mDateSpinner.setOnValueChangedListener(this.mOnDateChangedListener);

		this.mHourSpinner = ((NumberPicker) findViewById(R.id.np_apartment_two));
		this.mHourSpinner.setMinValue(0);
		this.mHourSpinner.setMaxValue(9);
		this.mHourSpinner.setValue(0);
		this.mHourSpinner.setOnValueChangedListener(this.mOnHourChangedListener);

		this.mMinuteSpinner = ((NumberPicker) findViewById(R.id.np_apartment_three));
		this.mMinuteSpinner.setMinValue(0);
		this.mMinuteSpinner.setMaxValue(9);
		this.mMinuteSpinner.setValue(0);
		this.mMinuteSpinner.setOnValueChangedListener(this.mOnMinuteChangedListener);
	}

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
		this.mOnDateTimeChangedListener = callback;
	}

	/**
	 * Although declared below the constructor, field initializers run before the constructor body,
	 * so this is already set when the constructor registers it.
	 */
	private OnValueChangeListener mOnDateChangedListener = new OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Reads the spinner itself, which holds the same value as newVal.
			apartmentOne = HouseTypeNumberPicker.this.mDateSpinner.getValue();
			onDateTimeChanged();
		}
	};

	private OnValueChangeListener mOnHourChangedListener = new OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			apartmentTwo = HouseTypeNumberPicker.this.mHourSpinner.getValue();
			onDateTimeChanged();
		}
	};

	private OnValueChangeListener mOnMinuteChangedListener = new OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			apartmentThree = HouseTypeNumberPicker.this.mMinuteSpinner.getValue();
			onDateTimeChanged();
		}
	};

	private OnDateTimeChangedListener mOnDateTimeChangedListener;

	/**
	 * Without a listener, changes are still tracked in the fields but not reported.
	 */
	private void onDateTimeChanged() {
		if (mOnDateTimeChangedListener != null)
			mOnDateTimeChangedListener.onDateTimeChanged(this, apartmentOne, apartmentTwo, apartmentThree);
	}

	public static abstract interface OnDateTimeChangedListener {
		public abstract void onDateTimeChanged(HouseTypeNumberPicker view, int apartmentOne,
				int apartmentTwo, int apartmentThree);
	}
}
