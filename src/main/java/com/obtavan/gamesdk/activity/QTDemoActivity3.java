/*
 * Shows a random score and, when the plate view is tapped, uploads it for two fixed levels through
 * ObtaVan.qt_updateScore, then reports the result as a toast. onCreate picks the score and wires
 * the click. updateScroe reads the shared randNum field, so the upload sends the same value the
 * screen shows.
 */
package com.obtavan.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavan.gamesdk.ObtaVan;
import com.obtavan.gamesdk.callback.QT_RequestCallback;
import com.obtavan.gamesdk.util.ResourceUtil;
import com.obtavan.gamesdk.util.ToastUtil;

import java.util.Map;
import java.util.Random;

public class QTDemoActivity3 extends Activity {

	int randNum = 1000;
	
	TextView qt_txt_score ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "qt_demolayout3"));
		// Replaces the initial 1000 with a value in 0..19, for example 7, which the text view and
		// each later upload share.
		randNum = new Random().nextInt(20);
		
		 qt_txt_score = (TextView)findViewById(ResourceUtil.getId(this, "qt_txt_score"));
		qt_txt_score.setText(randNum+"");
		
		RelativeLayout qt_plate_demo3 = (RelativeLayout) findViewById(ResourceUtil.getId(this, "qt_plate_demo3"));
		qt_plate_demo3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateScroe();
			}
		});
	}
	
	final void updateScroe(){
		// Levels and scores are parallel arrays: scr[i] is the score for levels[i], so levels "2"
		// and "4" both get the same randNum.
		String[] levels={"2","4"};//关卡列表("KEY" "VALUE")
		String[] scr={randNum+"",randNum+""};//分数列表("KEY" "VALUE")
		QT_RequestCallback qtCallback = new QT_RequestCallback() {
			
			public void callback(Map map) {
				// A null map, or one without "code", counts as failure with no message. Otherwise
				// only code "0" is success, and any other code adds the returned msg to the
				// failure toast.
				if (map == null||map.get("code") == null) {
					ToastUtil.showToast(QTDemoActivity3.this, "分数上传失败");
				}else{
					String code = (String)map.get("code");
					String msg = (String)map.get("msg");
					if ("0".equals(code)) {
						ToastUtil.showToast(QTDemoActivity3.this, "分数已经上传");
					}else{
						ToastUtil.showToast(QTDemoActivity3.this, "分数上传失败 "+msg);
					}
				}
			}
		};
		ObtaVan.qt_updateScore(QTDemoActivity3.this, qtCallback, levels, scr);
	}
}
