/*
 * Downloads each entry's avatar with Get_pictures.getHttpBitmap on a background thread. It then
 * hands the whole list to the handler in one message with arg1 4. The constructor copies the entry
 * list, so later changes to the caller's list don't affect the loop.
 */
package com.soltaza.haitiankaoyantoolbox.answerCenter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.soltaza.haitiankaoyantoolbox.util.Get_pictures;

import java.util.ArrayList;
import java.util.List;

public class AnswerThread implements Runnable{
	private Handler handler;
	private List<AnswerAndResponse> aar;
	public AnswerThread(List<AnswerAndResponse> aar, Handler handler){
		this.aar = new ArrayList<AnswerAndResponse>(aar);
		this.handler = handler;
	}
	@Override
	public void run() {
		List<Bitmap> bit_map = new ArrayList<Bitmap>();
		Bitmap bitmap = null;
		for(AnswerAndResponse b : aar){
		    String imageUrl = b.getFaceImage();
		    bitmap = Get_pictures.getHttpBitmap(imageUrl);
		    // Failed downloads are skipped, so 20 entries with 2 failures give a list of 18.
		    if(bitmap!=null){
		    	bit_map.add(bitmap);
		    }
		}
		Message message = handler.obtainMessage();
		message.arg1 = 4;
		message.obj = bit_map;
		// sendToTarget delivers the list on the handler's own thread, where views can be updated.
		message.sendToTarget();
	}

}
