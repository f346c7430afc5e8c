/*
 * Lets the user pick one picture from all images on the device and returns the choice through the
 * shared Bimp.tempSelectBitmap list. initData clears that list and loads every image bucket
 * through AlbumHelper. It flattens the buckets into one grid list and gives the adapter the same
 * selection list, so the grid and the item callback work on one state. The callback allows at most
 * one checked image. The confirm button and the back key both set result code 1100 and finish,
 * which leaves the pick in Bimp.tempSelectBitmap for the caller.
 */
package com.dorletec.runningman.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorletec.runningman.R;
import com.dorletec.runningman.adapter.AlbumGridViewAdapter;
import com.dorletec.runningman.base.BaseActivity;
import com.dorletec.runningman.utils.syspichelper.AlbumHelper;
import com.dorletec.runningman.utils.syspichelper.Bimp;
import com.dorletec.runningman.utils.syspichelper.ImageBucket;
import com.dorletec.runningman.utils.syspichelper.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity implements View.OnClickListener {

    private Activity ctx;

    private GridView gv_pic;
    private AlbumGridViewAdapter gridImageAdapter;

    private TextView tv_confrim;// 完成按钮
    /**
     * Holds the buckets from AlbumHelper; it is static, so it stays reachable after this activity
     * ends, and each initData call reassigns it.
     */
    public static List<ImageBucket> contentList;
    private ArrayList<ImageItem> dataList;//这个是存放所有图片的 list


    private List<ImageItem> tempList = new ArrayList<ImageItem>();
    private ImageItem takePhoto;//拍照的


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        // 当他的得到了广播的时候，就会触发 onRecieve 这个方法，
        // 参数：
        //      第一个：上下文
        //      第二个：得到的 Intent，在这里也就是 “data.broadcast.action”
        public void onReceive(Context context, Intent intent) {
            // Only redraws the grid from the adapter's current state; dataList is not reloaded.
            gridImageAdapter.notifyDataSetChanged();
        }

    };

    protected View fillView() {
        return layoutInflater.inflate(R.layout.activity_select_pic, null);

    }

    protected void initUi() {
        ctx = this;
        gv_pic = (GridView) findViewById(R.id.gv_pic);
        tv_confrim = (TextView) findViewById(R.id.tv_confrim);


    }

    /**
     * Uses gv_pic and tv_confrim found in initUi, so initUi must run before this method.
     */
    protected void initData() {
        // Cleared first so that a selection left from an earlier visit does not count against the
        // one-image limit.
        Bimp.tempSelectBitmap.clear();

        //添加一个广播
        IntentFilter filter = new IntentFilter("data.broadcast.action");
        //然后把他给注册一下下,仍你添加到队列中
        registerReceiver(broadcastReceiver, filter);


        AlbumHelper helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());

        contentList = helper.getImagesBucketList(false);
        dataList = new ArrayList<ImageItem>();

        // A null bucket list leaves dataList empty, so the grid shows nothing instead of failing.
        if (contentList != null) {
            for (int i = 0; i < contentList.size(); i++) {
                dataList.addAll(contentList.get(i).imageList);
            }
        }

        // The adapter gets the same list object as Bimp.tempSelectBitmap, so the adapter and the
        // callback below see the same selection.
        gridImageAdapter = new AlbumGridViewAdapter(this, dataList, Bimp.tempSelectBitmap);

        gv_pic.setAdapter(gridImageAdapter);

        initListener();
    }


    private void initListener() {

        tv_confrim.setOnClickListener(this);
        gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(final ToggleButton toggleButton, int position, boolean isChecked) {
                // Enforces a single pick. With one image already held, checking another flips its
                // toggle back off and shows a warning, so the list stays at size 1.
                if (Bimp.tempSelectBitmap.size() > 0 && isChecked) {
                    toggleButton.setChecked(false);
                    showToast("只能选择一张图片");
                } else if (isChecked) {
                    tempList.add(dataList.get(position));
                    Bimp.tempSelectBitmap.add(dataList.get(position));
                } else {
                    // Removal goes by object equality, so it finds the ImageItem instance from
                    // dataList that was added when the image was checked.
                    Bimp.tempSelectBitmap.remove(dataList.get(position));
                }
            }
        });
    }

    /**
     * Back sets the same 1100 result as the confirm button, so the caller cannot tell the two
     * apart; super still runs after finish.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
//设置返回数据
            Intent backIntent = new Intent();
            setResult(1100, backIntent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData. Unregistering a receiver that was never
        // registered throws, so initData must have run first.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confrim:

                Intent backIntent = new Intent();
                setResult(1100, backIntent);
                finish();
                break;
        }
    }


}
