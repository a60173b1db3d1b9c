/*
 * Shows a string array in a ListView, one inflated city_item row per entry with the text placed in
 * its province_item view. Rows are reused through a holder stored in each view's tag. The count
 * comes from the array length, so the array passed to the constructor must not be null.
 */
package com.soltaza.haitiankaoyantoolbox.longinRegister;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;

/**
 * 城市选择adapter
 */
public class SelectCityAdapter extends BaseAdapter {

    Context context;
    String[] item;

    public SelectCityAdapter(Context context, String[] item) {
        this.item = item;
        this.context = context;
    }

    @Override
    public int getCount() {
        System.out.println("省份数目是" + item.length);
        return item.length;
    }

    @Override
    public Object getItem(int position) {
        // Positions map directly onto the array, and getItemId returns the position itself.
        return item[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityTextView cityTwobj;

        // A fresh row is inflated and its text view cached in the tag; a recycled row reuses that
        // cached holder.
        if (convertView == null) {
            cityTwobj = new CityTextView();
            convertView = LayoutInflater.from(context).inflate(R.layout.city_item, null);
            cityTwobj.provinceTw = (TextView) convertView.findViewById(R.id.province_item);
            convertView.setTag(cityTwobj);
        } else {
            cityTwobj = (CityTextView) convertView.getTag();
        }

        cityTwobj.provinceTw.setText(item[position]);

        return convertView;
    }

    private class CityTextView {
        TextView cityTw;
        TextView provinceTw;
    }
}
