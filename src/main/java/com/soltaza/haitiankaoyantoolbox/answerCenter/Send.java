/*
 * Posts a parameter map to a URL off the UI thread, parses the reply as an AnswerStateBean with
 * Gson and reports back through the supplied Message, with arg1 1 and the bean in obj on success,
 * otherwise 2.
 */
package com.soltaza.haitiankaoyantoolbox.answerCenter;

import android.os.AsyncTask;
import android.os.Message;

import com.google.gson.Gson;
import com.soltaza.haitiankaoyantoolbox.util.RequestParseJsonData;

import java.util.Map;

class Send extends AsyncTask<String, String, Integer> {

    private Message message;
    private String url;
    private String code;
    private Map<String, String> map;

    public Send(Message message, String url, Map<String, String> map, String code) {
        this.message = message;
        this.url = url;
        this.code = code;
        this.map = map;
    }

    @Override
    protected Integer doInBackground(String... params) {
        String httpClientPost;
        try {
            httpClientPost = RequestParseJsonData.sendHttpClientPost(url, map,
                    "UTF-8");
            Gson gson = new Gson();
            AnswerStateBean anwser = gson.fromJson(httpClientPost, AnswerStateBean.class);

            if (anwser != null) {
                message.obj = anwser;
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Runs on the UI thread, so the Message's handler receives the outcome in arg1.
        message.arg1 = result;
        message.sendToTarget();
    }
}
