/*
 * Lists the signed-in user's own questions for the subject saved in the "data" preferences, paging
 * through results with a load-more footer. onCreate, the footer button and onActivityResult each
 * build a request map (UserName, SubjectTypeID, MySelf, plus page for later pages) and run
 * AnserTask with a Message from handler, whose handleMessage builds or extends the AnswerAdapter
 * and advances page. Tapping the subject text fetches subject types through SubjectTask into
 * handler1, which opens OneSubject; its result rewrites Type and ID in preferences and reloads
 * from page one. The chosen question reaches Haitian_answer through the same preferences.
 */
package com.soltaza.haitiankaoyantoolbox.answerCenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.SelectSubjectType.OneSubject;
import com.soltaza.haitiankaoyantoolbox.SelectSubjectType.SubjectTask;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.SchoolMessApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的提问
 */
public class MyRequest extends Activity implements OnClickListener,OnItemClickListener {

    private TextView titleText =null;
    private TextView titleBack =null;
    private TextView titleRight=null;
    /**
     * Receives list responses: arg1 1 means no questions, 2 carries the list in obj with what
     * treated as the total page count, and 3 means the server request failed.
     */
    private Handler handler = null;
    private Message message = null;
    private AnswerAdapter adapter = null;
    /**
     * Number of real items in the latest response, one less than the list received because its
     * last entry is dropped.
     */
    private int Max = 0;
    /**
     * Next page number to request; reset to 1 when the subject changes and incremented after each
     * non-final page arrives.
     */
    private int page = 1;

    /**
     * Footer holding the load-more button and its loading text; removed once no further page
     * exists and re-added on reload.
     */
    private LinearLayout layout = null;
    private Button btn_load = null;
    private TextView text_load=null;

    private List<Anwser> test = null;
    private TextView myRequest=null;
    private TextView haitianResponse = null;
    private ProgressDialog pd;
    private TextView answer_more = null;
    private ListView answerList = null;

    //获取科目信息
    private Handler handler1 = new Handler() {
        // Result of the subject-type request; the progress dialog opened in onClick is dismissed
        // first whatever the outcome.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        pd.dismiss();
            if (msg.arg1 == 1) {
                Intent ans = new Intent(MyRequest.this,
                        OneSubject.class);
                ans.putExtra("Activity", "我的提问");
                ans.putExtra("obj", msg.obj.toString());
                // Request code 11 is matched in onActivityResult, which also expects result code
                // 11 before applying the choice.
                startActivityForResult(ans, 11);
            } else {
                Toast.makeText(MyRequest.this, "访问服务器失败",Toast.LENGTH_SHORT).show();
            }
        };
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
       // 自定义标题栏
       requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
       super.onCreate(savedInstanceState);
        setContentView(R.layout.answer_index);
        // FEATURE_CUSTOM_TITLE has to be requested before setContentView and the title layout set
        // after it, hence this order.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_bar);
        ((SchoolMessApplication) getApplication()).add(this);

        titleBack = (TextView) findViewById(R.id.title_back);
        titleText = (TextView) findViewById(R.id.title_text);
        titleRight = (TextView)findViewById(R.id.title_right);
        titleRight.setVisibility(View.VISIBLE) ;
        titleRight.setText("我要提问");
        titleBack.setOnClickListener(this);
        titleRight.setOnClickListener(this);

        titleText.setText("我的提问");
        titleBack.setText("返回");
        
        answerList = (ListView) findViewById(R.id.answer_index_listView);
        answerList.setOnItemClickListener(this);
        
        layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.loadmore, null);
        btn_load = (Button) layout.findViewById(R.id.load_more);
        text_load = (TextView) layout.findViewById(R.id.pd);
        // Attached before any adapter is set; the handler removes it when the last page has been
        // shown.
        answerList.addFooterView(layout);
        btn_load.setOnClickListener(this);
        

        // Shows the current subject name saved under Type; tapping it starts subject selection.
        answer_more = (TextView) findViewById(R.id.answer_moren);
        answer_more.setText(getSharedPreferences("data", MODE_PRIVATE)
                .getString("Type", ""));
        answer_more.setOnClickListener(this);

        // 创建handler
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.arg1 == 1) {
                    adapter = null;
                    answerList.setAdapter(adapter);
                    answerList.removeFooterView(layout);
                    Toast.makeText(getApplicationContext(), "您还没有提问问题",
                            Toast.LENGTH_SHORT).show();
                } else if (msg.arg1 == 2) {
                    test = (List<Anwser>) msg.obj;
                    Max = test.size() - 1;
                    // The final element is not a row, so a list of 21 entries gives Max 20 and 20
                    // displayed rows.
                    test.remove(test.size() - 1);
                    int j = msg.what;
                    // A page count of 1 means everything fit in one response, so the footer is not
                    // needed.
                    if (j == 1) {
                        adapter = new AnswerAdapter(MyRequest.this, test, 1);
                        adapter.count = Max;
                        answerList.setAdapter(adapter);
                        answerList.removeFooterView(layout);

                    } else if (page == j) {
                        adapter.count = adapter.count + Max;
                        text_load.setVisibility(View.GONE);
                        for (Anwser b : test) {
                            adapter.test.add(b);
                        }
                        adapter.notifyDataSetChanged();
                        answerList.removeFooterView(layout);
                    } else {
                        if (page != 1) {

                            adapter.count = adapter.count + 20;
                            for (Anwser b : test) {
                                adapter.test.add(b);
                            }
                            text_load.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            btn_load.setVisibility(View.VISIBLE);
                        } else {
                            adapter = new AnswerAdapter(MyRequest.this, test, 1);
                            answerList.setAdapter(adapter);
                        }
                        // With 3 pages the first load leaves page at 2, the button requests 2 and
                        // leaves 3, and the next click requests 3 and takes the last-page branch.
                        page++;
                    }
                } else if (msg.arg1 == 3) {
                    Toast.makeText(getApplicationContext(), "访问服务器失败",
                            Toast.LENGTH_SHORT).show();
                }
                // pd can still be null here, for instance when the first load was skipped for lack
                // of network and the button was used.
                if (pd != null)
                    pd.cancel();
            }

        };
        // Without a connection nothing is requested and the list stays empty.
        if (IsNetWork.isNet(this)) {
            pd = new ProgressDialog(this);
            pd.setTitle("海天考研");
            pd.setMessage("正在加载中...");
            pd.show();
            message = handler.obtainMessage();
            Map<String, String> map = new HashMap<String, String>();
            map.put("UserName", getSharedPreferences("data", MODE_PRIVATE)
                    .getString("username", ""));
            map.put("SubjectTypeID", getSharedPreferences("data", MODE_PRIVATE)
                    .getString("ID", ""));
            // No page key is sent for this initial load, unlike the load-more request.
            map.put("MySelf", "1");
            AnserTask answerTask = new AnserTask(message,
                    getString(R.string.url_api) + "GuestBookList.ashx", "UTF-8",
                    map);
            answerTask.execute();
        } else {
            Toast.makeText(this, "当前外网络不可用", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
        // Hides the button and shows the loading text until the handler responds; page at this
        // point is the next page not yet shown.
        if(v==btn_load){
            btn_load.setVisibility(View.GONE);
            text_load.setVisibility(View.VISIBLE);
            message=handler.obtainMessage();
            Map<String,String> map1 = new HashMap<String,String>();
            map1.put("UserName", getSharedPreferences("data", MODE_PRIVATE).getString("username", ""));
            map1.put("SubjectTypeID", getSharedPreferences("data", MODE_PRIVATE).getString("ID", ""));
            map1.put("page", page+"");
            map1.put("MySelf", "1");
            AnserTask answerTask = new AnserTask(message, getString(R.string.url_api)+"GuestBookList.ashx", "UTF-8", map1);
            answerTask.execute();
        }else if(v==titleBack){
            // Leaving resets the stored subject to the placeholder name and ID -1 so the selection
            // does not carry over.
            Editor d=getSharedPreferences("data", MODE_PRIVATE).edit();
            d.putString("Type", "选择科目");
            d.putString("ID", "-1");
            d.commit();
            finish();
        }else if(v==titleRight){
            Intent ask=new Intent(this,AnswerQuest.class);
            ask.putExtra("Activity", "我的提问");
            ask.putExtra("Type", getSharedPreferences("data", MODE_PRIVATE).getString("Type", ""));
            ask.putExtra("ID", getSharedPreferences("data", MODE_PRIVATE).getString("ID", ""));
            startActivity(ask);
        }else if (v == answer_more) {
            pd = new ProgressDialog(this);
            pd.setMessage("正在加载...");
            pd.show();
            Message message = handler1.obtainMessage();
            Map<String, String> map_task = new HashMap<String, String>();
            SubjectTask task = new SubjectTask(message,
                    getString(R.string.url_api) + "GetVideoType.ashx", map_task,
                    "UTF-8");
            task.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes are checked with the non-short-circuit &, which for booleans gives the same
        // result as &&.
        if (requestCode == 11 & resultCode == 11) {
            Editor edit = getSharedPreferences("data", MODE_PRIVATE)
                    .edit();
            edit.putString("Type", data.getStringExtra("SubjectName"));
            // Stored before the reload so the map below reads the newly chosen subject ID.
            edit.putString("ID", data.getStringExtra("WCID"));
            edit.commit();
            pd = new ProgressDialog(this);
            pd.setTitle("海天考研");
            pd.setMessage("正在加载中...");
            pd.show();
            message = handler.obtainMessage();
            answer_more.setText(getSharedPreferences("data", MODE_PRIVATE)
                    .getString("Type", ""));
            Map<String, String> map = new HashMap<String, String>();
            map.put("UserName", getSharedPreferences("data", MODE_PRIVATE)
                    .getString("username", ""));
            map.put("SubjectTypeID", getSharedPreferences("data", MODE_PRIVATE)
                    .getString("ID", ""));
            map.put("MySelf", "1");
            // Paging restarts; removing the footer first keeps it from being attached twice before
            // it is added back with its button visible.
            page = 1;
            answerList.removeFooterView(layout);
            answerList.addFooterView(layout);
            btn_load.setVisibility(View.VISIBLE);
            AnserTask answerTask = new AnserTask(message,
                    getString(R.string.url_api) + "GuestBookList.ashx", "UTF-8",
                    map);
            answerTask.execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come from the list held as the ListView's tag, indexed by the clicked position.
        List<Anwser> testA = (List<Anwser>) parent.getTag();
        Editor edit = getSharedPreferences("data", MODE_PRIVATE)
                .edit();
        edit.putString("GuestBookID", testA.get(position).getGuestBookID());
        edit.putString("title", testA.get(position).getSubject());
        edit.commit();
        answer_more.setText(getSharedPreferences("data", MODE_PRIVATE)
                .getString("Type", ""));
        // No extras are passed; the chosen GuestBookID and title reach Haitian_answer only through
        // the "data" preferences.
        Intent ans = new Intent(MyRequest.this, Haitian_answer.class);
        startActivity(ans);

    }
}
