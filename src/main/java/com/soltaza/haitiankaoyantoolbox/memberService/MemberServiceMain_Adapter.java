/*
 * Lists e-books with one button per row whose role depends on the member level. For each row,
 * getView compares the book's required Group with the GroupID saved in the "data" preferences.
 * Rows the user qualifies for show a download or delete icon, chosen by the map entry for the
 * book's URL; other rows show an upgrade icon. AdapterListen performs the matching action on
 * click: it deletes the file, starts MemberServiceMain_Adapter_task with a handler message, or
 * opens MemberServiceActivity. The handler then closes the progress dialog, marks the URL in the
 * map and redraws the list.
 */
package com.soltaza.haitiankaoyantoolbox.memberService;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltaza.haitiankaoyantoolbox.R;
import com.soltaza.haitiankaoyantoolbox.util.CreateBuilder;
import com.soltaza.haitiankaoyantoolbox.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class MemberServiceMain_Adapter extends BaseAdapter{
	private MemberServiceMain mem;
	/**
	 * Created anew on each download click; the handler updates and dismisses whichever dialog was
	 * created last.
	 */
	private ProgressDialog pd;
	/**
	 * Reassigned on every getView call, so it only ever holds the holder of the row currently
	 * being bound.
	 */
	private ViewHolder viewHolder;
	public ArrayList<MemberServiceMain_bean> arr;								// 存储电子书列表数据的Bean对象
	public HashMap<String, Boolean> map;										//存储ListView下载Button的状态
	private Handler handler = new Handler() {                                   //更新UI 处理状态的Hander
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 selects the action; for case 8, what carries the row position that onClick put
            // into the message.
            switch (msg.arg1) {
            case 11:
            	// Replaces the dialog text with the message's obj text while the download is still
            	// running.
            	pd.setMessage(msg.obj.toString());
            	break;
            case 8:                                                              // 下载完成的处理器
            	pd.dismiss();
            	// Marking the URL true makes the next getView draw this row with the delete icon
            	// instead of the download icon.
            	map.put(arr.get(msg.what).getDownLoadUrl(), true);              //当电子书下载成功则更新map中的内容并记录
            	notifyDataSetChanged();
            	Toast.makeText(mem, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            	break;
            }
        };
    };

	public MemberServiceMain_Adapter(MemberServiceMain mem,ArrayList<MemberServiceMain_bean> arr) {
		this.mem = mem;
		this.arr = arr;
		map = new HashMap<String,Boolean>();

	}

	@Override
	public int getCount() {
		return arr.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		viewHolder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(mem).inflate(R.layout.member_service_main_item, null);	
			viewHolder = new ViewHolder();
			viewHolder.member_service_main_download = (Button)convertView.findViewById(R.id.member_service_main_download);
			viewHolder.member_service_main_document_title = (TextView)convertView.findViewById(R.id.member_service_main_document_title);
			viewHolder.member_service_main_item_star = (ImageView)convertView.findViewById(R.id.member_service_main_item_star);
			// The holder is stored on the view so a recycled row skips the findViewById lookups.
			convertView.setTag(viewHolder);
		
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.member_service_main_document_title.setText(arr.get(position).getFileName());
		
		// Example: a book with Group "100" and a saved GroupID of 0 gives 100 > 0, so the row gets
		// the upgrade icon; with GroupID 200 it gets the download or delete icon.
		if(Integer.parseInt(arr.get(position).getGroup())<=mem.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("GroupID", 0)){
			
			//当map中与前位置ListView相对应的Boolean为true说明已下载，否则设置为未下载按钮
			//此处有意义是当滑动ListView时判断时需要
			if (map.get(arr.get(position).getDownLoadUrl()))
            {
            	viewHolder.member_service_main_download.setBackgroundResource(R.drawable.video_delete);
            }
            else
            {
            	viewHolder.member_service_main_download.setBackgroundResource(R.drawable.wonderful_listen_button_detailed_download);
            }
		}else{
			viewHolder.member_service_main_download.setBackgroundResource(R.drawable.member_service_main_upgrade);
		}
		
		//根据文档要求的会员级别显示星级
		switch(Integer.valueOf(arr.get(position).getGroup())){
		case 0:
			viewHolder.member_service_main_item_star.setImageResource(R.drawable.smallstar3);
			break;
		case 100:
			viewHolder.member_service_main_item_star.setImageResource(R.drawable.smallstar4);
			break;
			
		case 200:
			viewHolder.member_service_main_item_star.setImageResource(R.drawable.smallstar5);
			break;
		}
		
		
		//为Button注册监听器
		viewHolder.member_service_main_download.setOnClickListener(new AdapterListen(position));
		return convertView;
	}
	
	
	public class ViewHolder{
		public Button member_service_main_download;                         
		public ImageView member_service_main_item_star;
		public TextView member_service_main_document_title;                 
	}
	
	/**
	 * Keeps the position from when the row was drawn; getView makes a new listener on each bind,
	 * so a recycled button acts on its current row.
	 */
	public class AdapterListen implements View.OnClickListener{
		private int position;
		public AdapterListen(int pos)
        {
            position = pos;
        }
		@Override
		public void onClick(View v) {
			// Repeats the level check from getView, so the click acts on the same state that the
			// button icon shows.
			if(Integer.parseInt(arr.get(position).getGroup())<=mem.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("GroupID", 0)){
				if (map.get(arr.get(position).getDownLoadUrl()))
	            {
	                // The file name is derived from the download URL; on success the entry flips
	                // to false, so the redrawn row shows the download icon again.
	                if (Utils.deletebook(Utils.returnBookname(arr.get(position).getDownLoadUrl())))
	                {
	                    new CreateBuilder().show("删除成功！", mem);
	                    map.put(arr.get(position).getDownLoadUrl(), false);
	                    notifyDataSetChanged();                           //删除后更新数据重新绘制图形
	                }
	                
	                else
	                {
	                	new CreateBuilder().show("删除失败！", mem);
	                	notifyDataSetChanged();
	                }
	            }
				else
		        {
					// Obtained from handler, so sendToTarget in the task delivers it to
					// handleMessage case 8, with what as this row's position and obj starting as
					// the URL.
					Message msg = handler.obtainMessage();                        //发送更新UI的Message
		            msg.obj = arr.get(position).getDownLoadUrl();
		            msg.arg1 = 8;
		            msg.what = position;
					MemberServiceMain_Adapter_task mainTask = new MemberServiceMain_Adapter_task(msg, handler);
					mainTask.execute();
		            pd = new ProgressDialog(mem);
		            pd.setMessage("努力下载中...");
		            pd.show();
		        }
			}else{
				// Users below the required level go to the membership screen, and the book's group
				// is passed as "star".
				Intent intent = new Intent(mem, MemberServiceActivity.class);
			    intent.putExtra("ABC","ABC");
			    //传递该文档要求的会员级别
			    intent.putExtra("star",arr.get(position).getGroup());
			    mem.startActivity(intent);
			}
		}
	}
}
