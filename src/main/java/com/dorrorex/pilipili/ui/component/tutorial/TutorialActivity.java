/*
 * Shows five stacked image pages inside the layout's container, each sized to the full screen
 * width and height and showing the same drawable centered at its own size. The first page has no
 * background color and the other four each set a different opaque color. The static start method
 * opens the screen from any Context.
 */
package com.dorrorex.pilipili.ui.component.tutorial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.ui.activity.BaseActivity;

public class TutorialActivity extends BaseActivity {

    public static void start(Context context){
        context.startActivity(new Intent(context, TutorialActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);


        LinearLayout container = (LinearLayout) findViewById(R.id.container);

        // Both sizes come from the default display, so each page fills one screen; on a 1080 by
        // 1920 display, for example, every image view is 1080 by 1920.
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        // This one params object is shared by all five views, so editing its fields later would
        // affect every page at once.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,screenHeight);


        ImageView image1 = new ImageView(this);
        image1.setLayoutParams(params);
        image1.setImageResource(R.drawable.defaultpic);
        // CENTER draws the image at its own size without scaling, so on a larger page the
        // background color shows around it.
        image1.setScaleType(ImageView.ScaleType.CENTER);
        container.addView(image1);


        ImageView image2 = new ImageView(this);
        image2.setLayoutParams(params);
        image2.setImageResource(R.drawable.defaultpic);
        image2.setScaleType(ImageView.ScaleType.CENTER);
        image2.setBackgroundColor(0xffff0000);
        container.addView(image2);


        ImageView image3 = new ImageView(this);
        image3.setLayoutParams(params);
        image3.setImageResource(R.drawable.defaultpic);
        image3.setScaleType(ImageView.ScaleType.CENTER);
        image3.setBackgroundColor(0xff888888);
        container.addView(image3);


        ImageView image4 = new ImageView(this);
        image4.setLayoutParams(params);
        image4.setImageResource(R.drawable.defaultpic);
        image4.setScaleType(ImageView.ScaleType.CENTER);
        image4.setBackgroundColor(0xff0000ff);
        container.addView(image4);

        ImageView image5 = new ImageView(this);
        image5.setLayoutParams(params);
        image5.setImageResource(R.drawable.defaultpic);
        image5.setScaleType(ImageView.ScaleType.CENTER);
        image5.setBackgroundColor(0xff00ff00);
        container.addView(image5);
    }

    //获取屏幕宽度
    private int getScreenWidth(){
        // A fresh metrics object is filled on each call, and the height helper below repeats the
        // same lookup.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    //获取屏幕高度
    private int getScreenHeight(){
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
