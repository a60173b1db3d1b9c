/*
 * A base screen that puts the layout given to init into the window and adds a custom title bar
 * from R.layout.title_bar. It then sets the title text and the optional right-hand button text. A
 * subclass must call one of the init overloads before super.onCreate runs, because onCreate reads
 * title, layoutResID, right and showRight. The back and right views both report clicks to this
 * instance, so the subclass's onClick must tell them apart by view id.
 */
package com.soltaza.haitiankaoyantoolbox.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;

public abstract class Parent_for_Activity extends Activity implements View.OnClickListener {

    public TextView title_text;
    public TextView title_right;
    private String title;
    private int layoutResID;
    private boolean showRight;
    private String right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView. Moving this
        // line below the content call would make the custom title feature fail.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 开启标题栏
        // If init was never called, layoutResID is still 0 at this point.
        setContentView(layoutResID);
        // 以下是自定义标题栏
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
        title_text = ((TextView) findViewById(R.id.title_text));
        TextView title_back = ((TextView) findViewById(R.id.title_back));
        title_right = ((TextView) findViewById(R.id.title_right));
        // Both title views share this activity as their listener, so the clicks arrive in the
        // subclass's onClick.
        title_back.setOnClickListener(this);
        title_right.setText(right);
        title_right.setOnClickListener(this);
        title_text.setText(title);
        // The right view is only ever switched to visible here, never hidden, so without showRight
        // it keeps the visibility set in title_bar.
        if (showRight) {
            title_right.setVisibility(View.VISIBLE);
        }
        // The missing network only triggers a warning toast; the screen still finishes building.
        if (!IsNetWork.isNet(this)) {
            // 网络提示
            Toast.makeText(this, "请检查一下网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    //显示右边按钮
    public void init(String title, int layoutResID, String right) {
        this.title = title;
        this.layoutResID = layoutResID;
        showRight = true;
        this.right = right;
    }

    //不显示右边按钮
    public void init(String title, int layoutResID) {
        this.title = title;
        this.layoutResID = layoutResID;
    }
}
