/*
 * List adapter for the sorted communities that also acts as a SectionIndexer keyed by each item's
 * first sort letter. Each row shows a name and passes taps, with the row's adapter position, to
 * the OnTitleClick callback. The letter caption appears only on the first row of its section. This
 * works only if the list is already sorted, so that equal letters sit next to each other.
 */
package com.calnovan.xinleju.business.attestationcity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.ui.adapter.ItemAdapter;
import com.calnovan.xinleju.framework.ui.adapter.ViewHolder;

import java.util.List;
import java.util.Locale;

class SortAdapter extends ItemAdapter<SortModel> implements SectionIndexer {

    private final OnTitleClick onTitleClick;

    public SortAdapter(List<SortModel> list, OnTitleClick onTitleClick) {
        super(list);
        this.onTitleClick = onTitleClick;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SortModel mContent = getItem(position);
        ViewHolder viewHolder = ViewHolder.getViewHolder(position,
                R.layout.attestation_select_city_item, convertView, parent);

        TextView textViewName = (TextView) viewHolder.getWidgetView(R.id.title);
        textViewName.setText(mContent.getName());
        textViewName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured in the final parameter, so a recycled row's listener
                // reports the index it was last bound to.
                onTitleClick.onTitleClick(position);
            }
        });

        final TextView tvLetter = (TextView) viewHolder.getWidgetView(R.id.catalog);
        // 获取position对应的分类首字母的Char ascii值
        int section = getSectionForPosition(position);
        // 判断显示
        if (position == getPositionForSection(section)) {
            tvLetter.setVisibility(View.VISIBLE);
            tvLetter.setText(mContent.getSortLetters());
        } else {
            tvLetter.setVisibility(View.GONE);
        }
        return viewHolder.getConvertView();
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the char code of the first sort letter, e.g. "B" gives 66, which
        // getPositionForSection compares against.
        return get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan that returns the first matching index. For letters A, A, B, section 66
        // yields 2, so only row 2 shows "B"; with no match it returns -1.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase(Locale.getDefault()).charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    interface OnTitleClick {
        void onTitleClick(int position);
    }

    @Override
    public Object[] getSections() {
        // No section array is supplied; only the two position lookups are implemented.
        return null;
    }
}
