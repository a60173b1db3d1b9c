/*
 * Builds the toolbox grid rows, each with an icon, a name and an optional "new" badge. The row
 * count comes from the icon id array. The names come from the function_name string array resource,
 * and the badge flags come from haveNewList, all matched by position. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.soltaza.haitiankaoyantoolbox.longinRegister;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltaza.haitiankaoyantoolbox.R;

import java.util.HashMap;
import java.util.List;

/**
 * toolbox页面adapter
 *
 */
public class ToolBoxAdapter extends BaseAdapter {

    int[] functionImg;
    String[] functionName;
    Context context;
    List haveNewList;

    public ToolBoxAdapter(Context context, int[] functionStr, List<HashMap<String, String>> haveNewList) {
        this.functionImg = functionStr;
        // Names are loaded from resources rather than passed in, so this array must list at least
        // as many entries as functionStr, in the same order.
        this.functionName = context.getResources().getStringArray(R.array.function_name);
        this.context = context;
        this.haveNewList = haveNewList;
    }

    @Override
    public int getCount() {
        System.out.println("functionStr是" + functionImg.length);
        // haveNewList must also hold at least this many entries, because getView reads it at every
        // position.
        return functionImg.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is provided, so callers must work from the position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.toolbox, null);
            holder.img = (ImageView) convertView.findViewById(R.id.function_view);
            holder.newImg = (ImageView) convertView.findViewById(R.id.have_new);
            holder.name = (TextView) convertView.findViewById(R.id.function_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 判断是否有新提醒
        if ("have".equals(haveNewList.get(position))) {
            holder.newImg.setVisibility(View.VISIBLE);
        } else {
            holder.newImg.setVisibility(View.GONE);
        }

        holder.img.setBackgroundResource(functionImg[position]);
        holder.name.setText(functionName[position]);

        return convertView;
    }

    public class ViewHolder {
        ImageView img;
        ImageView newImg;
        TextView name;
    }
}
