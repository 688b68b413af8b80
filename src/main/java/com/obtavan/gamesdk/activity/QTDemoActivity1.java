/*
 * A second demo screen that loads qt_demolayout1 by resource name, opens SNS from its demo button
 * and moves to QTDemoActivity2 when its plate is tapped.
 */
package com.obtavan.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.util.ResourceUtil;

public class QTDemoActivity1 extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "qt_demolayout1"));

        findViewById(ResourceUtil.getId(this, "qt_btn_demo1"))
        .setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens SNS with this activity as the context on every tap.
                ObtaVan.qt_openSNS(QTDemoActivity1.this);

            }
        });


        RelativeLayout qt_plate_demo1 = (RelativeLayout)findViewById(ResourceUtil.getId(this, "qt_plate_demo1"));
        // Unlike the first demo's plate, this one does not finish, so Back from the next screen
        // returns here.
        qt_plate_demo1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QTDemoActivity1.this, QTDemoActivity2.class);
                startActivity(intent);
            }
        });
    }

}
