/*
 * A third demo screen that loads qt_demolayout2 by resource name and opens QTDemoActivity3 when
 * its plate is tapped, leaving this screen on the back stack.
 */
package com.obtavan.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.obtavan.gamesdk.util.ResourceUtil;

public class QTDemoActivity2 extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "qt_demolayout2"));
		

		// The view is cast straight to RelativeLayout, so qt_plate_demo2 in the layout must be
		// one.
		RelativeLayout qt_plate_demo2 = (RelativeLayout)findViewById(ResourceUtil.getId(this, "qt_plate_demo2"));
		qt_plate_demo2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QTDemoActivity2.this, QTDemoActivity3.class);
				startActivity(intent);
			}
		});
	}

}
