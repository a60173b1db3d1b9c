/*
 * Lists the video files found in the app's video folder on external storage and lets the user play
 * one or delete them all. The inner adapter fills the shared filenames array when it is built, and
 * getView tags the ListView with that array so onItemClick can pass the chosen file's name to
 * Video. Setting a fresh adapter after a delete-all rescans the folder. Leaving through the back
 * key or the back button returns mark as the result code: 4 after a delete-all and 0 otherwise, so
 * the caller can reset its downloaded flags.
 */
package com.soltaza.haitiankaoyantoolbox.wonderfulMedia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.soltaza.haitiankaoyantoolbox.util.Parent_for_Activity;

import java.io.File;

public class DownLoadlist extends Parent_for_Activity implements AdapterView.OnItemClickListener
{
	private ListView listview;
	private DownLoadlistAdapter adapter;
	/**
	 * Folder snapshot shared by the adapter and the delete-all dialog; null when storage is not
	 * mounted or when listFiles cannot read the folder as a directory.
	 */
	private File[] filenames;
	/**
	 * Result code for the caller; an int field starts at 0 and only the delete-all branch sets it
	 * to 4.
	 */
	private int mark;
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_back:
			setResult(mark);
			finish();
			break;
		case R.id.title_right:
			AlertDialog.Builder b=new AlertDialog.Builder(this);
			b.setTitle("全部删除？");
			b.setItems(new String[]{"确定","取消"},new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Index 0 is the first item, the confirm choice; picking the other item just
					// closes the dialog.
					if (which==0)
					{
						if (filenames!=null)
						{
							for (File f : filenames)
							{
								f.delete();
							}
						}
						else
						{
							Toast.makeText(DownLoadlist.this, "暂无数据", Toast.LENGTH_SHORT).show();
						}
						mark=4;			
						// A new adapter's constructor lists the folder again, so filenames and the
						// rows are refreshed in one step and show whatever files remain.
						listview.setAdapter(new DownLoadlistAdapter());
					}
				}
			}).create().show();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Checking the repeat count of 0 makes a held key finish the screen once instead of on
		// every repeat.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0)
		{
			setResult(mark);
			finish();
		}
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.init("我的下载", R.layout.subject_test_list, "全部删除");
		super.onCreate(savedInstanceState);
		listview=(ListView) findViewById(R.id.subject_test_list);
		
		adapter=new DownLoadlistAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		// This is the array that getView stored as the tag, so positions line up with the rows as
		// drawn.
		File[] name=(File[]) parent.getTag();
		Intent intent=new Intent(this, Video.class);
		// Only the bare name is sent; Video adds the folder path itself.
		intent.putExtra("filename", name[position].getName());
		startActivity(intent);
	}
	public class DownLoadlistAdapter extends BaseAdapter
	{
		public DownLoadlistAdapter()
		{
			// With no mounted storage filenames is null and getCount reports zero rows.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File file=new File("/sdcard/haitian/video/");
				filenames=file.listFiles();
			}
			else
			{
				filenames=null;
			}
		}

		@Override
		public int getCount()
		{
			return filenames==null?0:filenames.length;
		}

		@Override
		public Object getItem(int position)
		{
			// Rows are resolved through the parent's tag in onItemClick, so getItem and getItemId
			// are not used for lookups.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView textview;
			// A recycled row is reused as is and only its text is replaced.
			if(convertView==null)
			{
				textview=new TextView(DownLoadlist.this);
				textview.setTextSize(40);
				convertView=textview;
			}
			else
			{
				textview=(TextView) convertView;
			}
			if(filenames!=null)
			{
				textview.setText(filenames[position].getName());
				// Tagging the ListView with the array is what lets onItemClick map a position back
				// to a file.
				parent.setTag(filenames);
			}
			return convertView;
		}
	}
}
