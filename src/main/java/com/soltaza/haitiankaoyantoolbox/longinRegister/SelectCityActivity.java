/*
 * Lets the user pick a province and then a city from area data the server returns, and passes the
 * choice back to the calling screen with result code 1000. If a network is available, init()
 * starts a background thread that posts to GetAear.ashx and fills provinceItem, privnceMap and
 * provinceList. It then sends message 0, so handler fills cityNameMap and shows the provinces on
 * the main thread. The type field is state shared by the list, the autocomplete box and the back
 * button: 1 means provinces are shown and 2 means cities are shown. Picking a city stores its name
 * and id in the "data" preferences before the screen finishes.
 */
package com.soltaza.haitiankaoyantoolbox.longinRegister;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.IsNetWork;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *省市选择activity
 */
@SuppressLint("ParserError")
public class SelectCityActivity extends Activity {

    private ListView citySelectListView;
    private AutoCompleteTextView inputText;

    private TextView titleBack;
    private TextView titlePage;
    private TextView haitian;

    private SharedPreferences shareps;
    private Editor sharedata;

    private String[] cityItem;
    private String[] cityItemId;
    private String[] provinceItem;

    private ArrayList<HashMap> provinceList = new ArrayList<HashMap>();
    private ArrayList<HashMap> cityList = new ArrayList<HashMap>();
    private ArrayList cityListObject = new ArrayList();

    private HashMap<String, String> privnceMap = new HashMap<String, String>();
    private HashMap<String, String> cityNameMap = new HashMap<String, String>();

    private int type;
    private String title;

    private String noticePage;

    private ProgressDialog pg;

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there.
     * That lets it touch views after the loading thread finishes. getCityId() runs before
     * addData() because addData() may call finish() when no provinces were parsed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pg.dismiss();
                    getCityId();
                    addData(provinceItem);
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.city_select);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
        init();
    }

    private void init() {
        pg = new ProgressDialog(this);
        titleBack = (TextView) findViewById(R.id.title_back);
        titleBack.setText("返回");
        citySelectListView = (ListView) findViewById(R.id.arear_item);
        // Starts in province mode; parseProvinceCity() sets 2 and the back button restores 1.
        type = 1; // 2为列出地区的市区，1为地区列表

        haitian = (TextView) findViewById(R.id.haitian);

        haitian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reuses the launching intent as the result data, so extras the caller put in it
                // are returned along with "city" and the fixed cityId "1".
                Intent sendCityIntent = getIntent();
                sendCityIntent.putExtra("city", haitian.getText().toString());
                sendCityIntent.putExtra("cityId", "1");
                setResult(1000, sendCityIntent);
                finish();
            }
        });

        // The same preferences are written on city selection and read for "username" when the
        // interest request is built.
        shareps = getSharedPreferences("data", Context.MODE_PRIVATE);
        sharedata = shareps.edit();

        citySelectListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (type == 1) {
                    if (provinceItem != null && provinceItem.length > 0) {
                        // arg2 indexes provinceItem directly because the list adapter was built
                        // from that same array. This still holds after the autocomplete narrows
                        // provinceItem to one entry, since addData() rebuilds the list from it.
                        parseProvinceCity(provinceItem[arg2]);
                        System.out.println("listView选择省=" + provinceItem[arg2]);
                        System.out.println("城市list的json" + privnceMap.get(provinceItem[arg2]));
                        System.out.println("arg2=" + arg2);
                    } else {
                        Toast.makeText(SelectCityActivity.this, "没有数据，请确认当前网络是否可用！", Toast.LENGTH_SHORT).show();
                        SelectCityActivity.this.finish();
                    }
                } else {
                    System.out.println("选中城市是" + cityItem[arg2]);
                    System.out.println("选择城市id" + cityItemId[arg2]);
                    // commit() writes synchronously, so the caller sees the new city and id in
                    // preferences as soon as this screen finishes.
                    sharedata.putString("city", cityItem[arg2]);
                    sharedata.putString("cityid", cityItemId[arg2]);
                    sharedata.commit();

                    // Copied into a final local so the background thread reads the id chosen at
                    // tap time.
                    final String cityId = cityItemId[arg2];

                    System.out.println("SharedPreferences选中城市是" + cityItem[arg2] + "----SharedPreferences选择的城市id"
                            + cityItemId[arg2]);

                    final String addAttentionApi = getString(R.string.url_api)
                            + "AddInterestedUser.ashx?";
                    final String username = shareps.getString("username", "");
                    // The interest request is sent without waiting for it; jump() finishes the
                    // activity at once, and a failed post is only printed.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            HashMap<String, String> add = new HashMap<String, String>();
                            add.put("AearID", cityId);
                            add.put("UserName", username);
                            // Sends the selected city id under the server's "AearID" key together
                            // with the stored username, which is empty if none was saved.
                            add.put("type", "2");
                            try {
                                RequestParseJsonData.sendHttpClientPost(addAttentionApi, add,
                                        "UTF-8");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    jump();
                }
            }
        });

        titleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In province mode back closes the screen. In city mode it redraws the province
                // array and returns to mode 1 without finishing.
                if (type == 1) {
                    finish();
                } else if (type == 2) {
                    addData(provinceItem);
                    type = 1;
                }

            }
        });

        inputText = (AutoCompleteTextView) findViewById(R.id.city_autoCompelment);
        System.out.println("type==" + type);
        inputText.setOnItemClickListener(new inputListener());
        System.out.println("type1111==" + type);

        Intent getIntent = this.getIntent();

        String notice = getIntent.getStringExtra("Notice");
        System.out.println("判断来自开课通知" + notice);
        // A non-null "title" extra replaces the page title and reveals the shortcut entry and its
        // divider. jump() later compares the displayed title text.
        title = getIntent.getStringExtra("title");
        System.out.println("判断来自联系蓝山" + title);

        titlePage = (TextView) this.findViewById(R.id.title_text);

        if (title != null) {
            titlePage.setText(title);
            haitian.setVisibility(View.VISIBLE);
            TextView line = (TextView) findViewById(R.id.haitian_line);
            line.setVisibility(View.VISIBLE);
        } else {
            titlePage.setText("地区选择");
        }
        if (notice != null) {
            noticePage = notice;
        } else {
            noticePage = "地区选择";
        }

        // Without a network nothing is loaded and no list adapter is set, so the list stays empty
        // and only a toast is shown.
        if (IsNetWork.isNet(this)) {
            pg.setTitle(R.string.app_name);
            pg.setMessage("请稍后...");
            pg.show();
            // The HTTP call runs off the main thread. Message 0 is sent whether or not the
            // download succeeded, and the handler's empty-data check covers the failure case.
            new Thread() {
                public void run() {
                    getArearMess();
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                };
            }.start();
        } else {
            Toast.makeText(SelectCityActivity.this, "对不起，当前没有可用网络", Toast.LENGTH_SHORT).show();
        }
    }

    private void getArearMess() {
        // Requests the areas whose parent id is "2"; the response is expected to be a JSON array
        // of province objects.
        String url = getString(R.string.url_api)+"GetAear.ashx?";
        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put("PatentsID", "2");
        String mess;
        try {
            mess = RequestParseJsonData.sendHttpClientPost(url, hash, "Utf-8");

            JSONArray jsonArray = new JSONArray(mess);

            // Sized to the response, so provinceItem[i], provinceList and cityListObject line up
            // by index. If the post or the array parse throws first, provinceItem stays null.
            provinceItem = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                System.out.println("jsonObject值==" + jsonObject.toString());
                String province = jsonObject.getString("AearName");
                String provinceId = jsonObject.getString("AearID");
                // The Children array is kept as its JSON text and parsed again later by
                // parseProvinceCity() and getCityId().
                String city = jsonObject.getString("Children");

                cityListObject.add(i, city);

                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("AearName", province);
                hashMap.put("AearID", provinceId);

                // Keyed by province name, so a repeated name keeps only the last province's city
                // JSON.
                privnceMap.put(province, city);

                provinceList.add(i, hashMap);

                provinceItem[i] = province;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Feeds the same array to the list and to the autocomplete box. With a threshold of 1,
     * suggestions appear after one typed character. A null or empty array shows a toast and closes
     * the screen instead.
     */
    private void addData(String[] item) {
        if (item == null || item.length == 0) {
            Toast.makeText(SelectCityActivity.this, "没有数据，请检查网络状况！", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            System.out.println("item数组长度==" + item.length);
            citySelectListView.setAdapter(new SelectCityAdapter(SelectCityActivity.this, item));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, item);
            inputText.setAdapter(adapter);
            inputText.setThreshold(1);
        }
    }

    /**
     * 选择省份后解析对应城市
     * @param province 省份名称
     */
    private void parseProvinceCity(String province) {
        try {
            JSONArray jsonArrayCity = new JSONArray(privnceMap.get(province));

            // cityItem and cityItemId are parallel arrays: position j in the city list gives both
            // the name and the id that the list click stores.
            cityItem = new String[jsonArrayCity.length()];
            cityItemId = new String[jsonArrayCity.length()];

            for (int j = 0; j < jsonArrayCity.length(); j++) {
                JSONObject jsonObjectCity = jsonArrayCity.getJSONObject(j);
                String city = jsonObjectCity.getString("ChildAearName");
                String cityId = jsonObjectCity.getString("ChildAearID");

                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("ChildAearName", city);
                hashMap.put("ChildAearID", cityId);
                cityItem[j] = city;
                cityItemId[j] = cityId;
            }
            // A province with no cities leaves the province list showing and type at 1.
            if (cityItem.length > 0) {
                addData(cityItem);
                type = 2;
            }
        } catch (JSONException e) {
            // 异常情况
            e.printStackTrace();
            return;
        }
    }

    /**
     * Builds a name-to-id map over every province's cities for the autocomplete path, which only
     * has the selected text. A city name seen twice keeps the last id. One JSON error stops the
     * remaining provinces from being added.
     */
    private void getCityId() {
        try {
            if (provinceItem == null || provinceItem.length == 0) {
            } else {
                for (int i = 0; i < provinceItem.length; i++) {
                    JSONArray jsonArrayCity = new JSONArray(privnceMap.get(provinceItem[i]));

                    for (int j = 0; j < jsonArrayCity.length(); j++) {
                        JSONObject jsonObjectCity = jsonArrayCity.getJSONObject(j);
                        String city = jsonObjectCity.getString("ChildAearName");
                        String cityId = jsonObjectCity.getString("ChildAearID");

                        cityNameMap.put(city, cityId);
                    }
                }
            }
        } catch (JSONException e) {
            // 异常情况
            e.printStackTrace();
        }

    }

    /**
     * 跳页
     */
    private void jump() {

        // Every branch sets result code 1000 and finishes; the branches differ only in the log
        // line.
        if ("联系蓝山".equals(titlePage.getText())) {
            System.out.println("来自联系蓝山：" + titlePage.getText());
            setResult(1000);
            finish();
        } else if ("开课通知".equals(noticePage)) {
            System.out.println("来自开课通知：" + noticePage);
            setResult(1000);
            finish();
        } else {
            setResult(1000);
            finish();
        }
    }

    /**
     * 自动完成输入框中的选择事件
     */
    public class inputListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            System.out.println("type==" + type);
            if (type == 1) {
                // Picking a province replaces provinceItem with a one-element array, so the list,
                // later back presses and list indexes see only that province. The user then taps
                // it in the list to open its cities.
                String province = arg0.getItemAtPosition(arg2).toString();
                System.out.println("AutoCompleteTextView选择省份" + province);
                String[] pce = {
                    province
                };
                provinceItem = pce;

                addData(provinceItem);
            }
            if (type == 2) {
                // The id comes from cityNameMap by name, not from cityItemId, because the position
                // here is within the filtered suggestions. Unlike a list tap, this path sends no
                // interest request to the server.
                String city = arg0.getItemAtPosition(arg2).toString();
                System.out.println("AutoCompleteTextView选择 城市" + city);
                sharedata.putString("city", city);
                sharedata.putString("cityid", cityNameMap.get(city));
                sharedata.commit();

                System.out.println("AutoCompleteTextView选中城市名称是" + city);
                System.out.println("AutoCompleteTextView选择城市id" + cityNameMap.get(city));

                jump();
            }
        }
    }
}
