/*
 * Lists the files in /sdcard/haitian/book/ and opens a tapped file with a viewer intent chosen by
 * its extension. The adapter constructor reads the directory once into the filenames field.
 * getView stores that array as the list's tag, and onItemClick reads it back from there. The right
 * title button deletes every listed file after confirmation. Both the back key and the back button
 * set result code 1 before closing.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.learnPlan.Open_file;
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;

import java.io.File;
import java.util.HashMap;

public class BookList extends Parent_for_Activity implements AdapterView.OnItemClickListener
{
	private ListView listview;
	private File[] filenames;
	private Bookadapter adapter;
	private HashMap<String, Integer> map;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.init("电子书列表",R.layout.subject_test_list, "全部删除");
		super.onCreate(savedInstanceState);
		
		//文件后缀做分支
		map  = new HashMap<String, Integer>();
		// Maps each extension to a switch case in onItemClick. apk maps to 6, which has no case,
		// so apk files do nothing when tapped.
		map.put("txt",0);
		map.put("doc",1);
		map.put("pdf",2);
		map.put("chm",3);
		map.put("ppt",4);
		map.put("xls",5);
		map.put("apk",6);
		
		listview= (ListView)findViewById(R.id.subject_test_list);
		adapter =new Bookadapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// This is the filenames array that getView sets as the list's tag.
		File[] book = (File[])arg0.getTag();
		String [] file3 = book[arg2].getName().split("\\.");
		//无后缀或未知后缀的文件不处理
		Integer type = file3.length > 1 ? map.get(file3[file3.length - 1].toLowerCase()) : null;
		// Only the text after the last dot counts, lower-cased. For example, "notes.v2.PDF" splits
		// into three parts, and "pdf" gives 2, which opens the PDF intent. "README" splits into
		// one part, which gives null, so nothing happens.
		if (type == null) {
			return;
		}
		switch (type) {
		case 0:
			startActivity(Open_file.getTextFileIntent("/sdcard/haitian/book/"+book[arg2].getName(),true));
			break;
			case 1:
				startActivity(Open_file.getWordFileIntent("/sdcard/haitian/book/"+book[arg2].getName()));
				break;
			case 2:
				startActivity(Open_file.getPdfFileIntent("/sdcard/haitian/book/"+book[arg2].getName()));
				break;
			case 3:
				startActivity(Open_file.getChmFileIntent("/sdcard/haitian/book/"+book[arg2].getName()));
				break;
			case 4:
				startActivity(Open_file.getPptFileIntent("/sdcard/haitian/book/"+book[arg2].getName()));
				break;
			case 5:
				startActivity(Open_file.getExcelFileIntent("/sdcard/haitian/book/"+book[arg2].getName()));
				break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// A repeat count of 0 reacts only to the first press of a held back key. The result code
		// matches the title back button, so the caller sees 1 either way.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			setResult(1);
			finish();
		}
		return false;
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_back:
			setResult(1);
			finish();
			break;
			case R.id.title_right:
				AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("全部删除？");
			b.setItems(new String[]{"确定","取消"}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which ==0) {
						// Deletes the files read when the adapter was built; files added later are
						// not touched.
						if (filenames != null) {
							for (File f : filenames) {
								f.delete();
							}
						}
						else {
							Toast.makeText(BookList.this, "暂无数据", Toast.LENGTH_SHORT).show();
						}
						// Clearing the adapter empties the visible list without re-reading the
						// directory.
						listview.setAdapter(null);
					}
				}
				
			}).create().show();
			break;
		default:
			break;
		}
	}
	/**
	 * [运用适配器添加内容]
	 *
	 */
	public class  Bookadapter  extends  BaseAdapter
	{
		public Bookadapter()
		{
			// Without mounted external storage the list stays empty, because getCount returns 0
			// for a null array.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File file = new File("/sdcard/haitian/book/");
				// The directory is read only here, so the list is a snapshot from when the screen
				// was created.
				filenames = file.listFiles();
			}
			else {
				filenames = null;
			}
		}
		
		@Override
		public int getCount() 
		{
			return filenames ==null ? 0:filenames.length;
		}

		@Override
		public Object getItem(int arg0) 
		{
			// onItemClick reads the tag array instead, so getItem and getItemId are not needed.
			return null;
		}

		@Override
		public long getItemId(int arg0) 
		{
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) 
		{
			TextView textview;
			if (arg1 == null) {
				textview =new TextView(BookList.this);
				textview.setTextSize(40);
				arg1 = textview;
			}
			else {
				textview =(TextView) arg1;
			}
			if (filenames != null) {
				textview.setText(filenames[arg0].getName());
				// Tags the parent list view with the array so onItemClick can look up the file by
				// position.
				arg2.setTag(filenames);
			}
			return arg1;
		}
		
	}

}
