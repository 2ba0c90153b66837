/*
 * Shows a titled list of business tips built from a JSON record stored under
 * INDEX_TITLE_RIGHT_URL, and passes the tapped entry's menu text and url to an
 * OnChooseTipListener. The constructor reads the record and fills list through formatJson.
 * onItemClick later indexes that same list by row position, so the two stay in step. The left
 * button cancels without any callback, while choosing an item reports it and then dismisses.
 */
package com.m7788.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.m7788.screen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogTips extends Dialog implements AdapterView.OnItemClickListener {
    OnChooseTipListener onChooseTipListener;
    /**
     * Rows built by formatJson, each holding menu, url and a numbered po label. The adapter shows
     * this list directly, so row positions match its indexes.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private ListView listView;
    private Context context;
    private TextView menu_title;

    public DialogTips(Context context, final OnChooseTipListener opl) {
        super(context, R.style.dialog2);
        this.context = context;
        onChooseTipListener = opl;
        setContentView(R.layout.dialog_upload_file);

        String json = AppUtil.getRecord(context, Constant.INDEX_TITLE_RIGHT_URL);

        menu_title = (TextView) this.findViewById(R.id.duf_tv_title);
        menu_title.setText("业务提示");
        listView = (ListView) this.findViewById(R.id.duf_listview);
        listView.setOnItemClickListener(this);
        listView.setCacheColorHint(Color.TRANSPARENT); // 防止点击时背景色为黑色
        listView.setDivider(context.getResources().getDrawable(R.drawable.listview_line));// 设置间隔线


        // An empty record skips parsing, leaving no adapter and no rows.
        if (json.length() > 0) {
            formatJson(json);
        }

        Button btn_left = (Button) this.findViewById(R.id.duf_btn_left);
        btn_left.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogTips.this.cancel();
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position maps straight onto list because the adapter was built over this same list.
        Map<String, Object> item = list.get(position);
        String url = item.get("url").toString();
        String menu = item.get("menu").toString();
        onChooseTipListener.setUploadFile(menu, url);
        this.dismiss();
    }

    private void formatJson(String json) {
        try {
            // Expects an object with a string ret and an array arr. arr is read even when ret is
            // not 1, so a missing arr throws here and is caught below.
            String ret = new JSONObject(json).getString("ret");
            JSONArray array = new JSONObject(json).getJSONArray("arr");
            // Only a ret of 1 fills the list; any other value leaves it empty.
            if ("0".equals(ret)) {

            } else if ("1".equals(ret)) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = (JSONObject) array.get(i);
                    String menu = obj.getString("menu");
                    String url = obj.getString("url");
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("menu", menu);
                    map.put("url", url);
                    // po numbers rows from 1, so the third entry gets the label 3、.
                    map.put("po", (i + 1) + "、");
                    list.add(map);
                }
                // menu fills alc_tv_attr1 and the po label fills alc_tv_attr0 in each row.
                SimpleAdapter adapter = new SimpleAdapter(context, list,
                        R.layout.adapter_listview_category,
                        new String[]{"menu", "po"}, new int[]{
                        R.id.alc_tv_attr1, R.id.alc_tv_attr0});
                listView.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface OnChooseTipListener {
        public void setUploadFile(String menu, String url);
    }

}
