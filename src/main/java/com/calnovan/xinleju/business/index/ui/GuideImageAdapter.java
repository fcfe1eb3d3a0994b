/*
 * Supplies the four guide pictures to the guide gallery, one image view per position, loading each
 * drawable id through ImageLoadUtil. The ids sit in a static list filled once when the class
 * loads. Each adapter starts from its own copy of that list, so GuideActivity clearing its adapter
 * does not empty the shared list for the next instance.
 */
package com.calnovan.xinleju.business.index.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calnovan.xinleju.R;
import com.calnovan.xinleju.framework.ui.adapter.ItemAdapter;
import com.calnovan.xinleju.framework.ui.adapter.ViewHolder;
import com.calnovan.xinleju.framework.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

public final class GuideImageAdapter extends ItemAdapter<Integer> {
    private static final List<Integer> images = new ArrayList<Integer>();

    static {
        images.add(R.drawable.lead1);
        images.add(R.drawable.lead2);
        images.add(R.drawable.lead3);
        images.add(R.drawable.lead4);
    }

    public GuideImageAdapter() {
        // The ArrayList copy means the adapter never gets the static list itself, so clearing the
        // adapter leaves the four ids in place.
        super(new ArrayList<Integer>(images));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses convertView when the holder allows it, so the same image view may be rebound to a
        // different position.
        ViewHolder viewHolder = ViewHolder.getViewHolder(position, R.layout.splash_listview_item, convertView, parent);
        ImageView imageView = (ImageView) viewHolder.getWidgetView(R.id.splashimage);
        // Unboxes the stored drawable resource id and loads it asynchronously into the view.
        ImageLoadUtil.asyncLoad(imageView, getItem(position).intValue());
        return viewHolder.getConvertView();
    }
}
