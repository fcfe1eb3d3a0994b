/*
 * Three NumberPicker wheels, each limited to 0–9, inflated from housetype_dialog for choosing room
 * counts. Each wheel's change listener copies its value into the matching field and then reports
 * all three current values together to one OnDateTimeChangedListener, not just the changed one.
 * The fields start at 0 to match the wheels.
 */
package com.calnovan.xinleju.common.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;

import com.calnovan.xinleju.R;

public class HouseTypeNumberPicker extends FrameLayout {

	private final NumberPicker mApartmentOneSpinner;
	private final NumberPicker mApartmentTwoSpinner;
	private final NumberPicker mApartmentThreeSpinner;
	
	private int apartmentOne=0;
	private int apartmentTwo=0;
	private int apartmentThree=0;

	public HouseTypeNumberPicker(Context context) {
		super(context);
		inflate(context, R.layout.housetype_dialog, this);

		this.mApartmentOneSpinner = ((NumberPicker) findViewById(R.id.np_apartment_one));
		// This wheel gets no explicit setValue, unlike the other two, so it starts at
		// NumberPicker's default, clamped into 0–9.
		this.mApartmentOneSpinner.setMinValue(0);
		this.mApartmentOneSpinner.setMaxValue(9);
		this.mApartmentOneSpinner.setOnValueChangedListener(this.mOnApartmentOneChangedListener);

		this.mApartmentTwoSpinner = ((NumberPicker) findViewById(R.id.np_apartment_two));
		this.mApartmentTwoSpinner.setMinValue(0);
		this.mApartmentTwoSpinner.setMaxValue(9);
		this.mApartmentTwoSpinner.setValue(0);
		this.mApartmentTwoSpinner.setOnValueChangedListener(this.mOnApartmentTwoChangedListener);

		this.mApartmentThreeSpinner = ((NumberPicker) findViewById(R.id.np_apartment_three));
		this.mApartmentThreeSpinner.setMinValue(0);
		this.mApartmentThreeSpinner.setMaxValue(9);
		this.mApartmentThreeSpinner.setValue(0);
		this.mApartmentThreeSpinner.setOnValueChangedListener(this.mOnApartmentThreeChangedListener);
	}

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
		this.mOnDateTimeChangedListener = callback;
	}

	/**
	 * This field initializer runs before the constructor body, so the listener is already non-null
	 * when the constructor registers it.
	 */
	private OnValueChangeListener mOnApartmentOneChangedListener = new OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Reads the wheel itself, which equals newVal after a change.
			apartmentOne = HouseTypeNumberPicker.this.mApartmentOneSpinner.getValue();
			onDateTimeChanged();
		}
	};

	private OnValueChangeListener mOnApartmentTwoChangedListener = new OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			apartmentTwo = HouseTypeNumberPicker.this.mApartmentTwoSpinner.getValue();
			onDateTimeChanged();
		}
	};

	private OnValueChangeListener mOnApartmentThreeChangedListener = new OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			apartmentThree = HouseTypeNumberPicker.this.mApartmentThreeSpinner.getValue();
			onDateTimeChanged();
		}
	};

	private OnDateTimeChangedListener mOnDateTimeChangedListener;

	/**
	 * Without a registered listener, changes still update the three fields but are not reported.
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
