/*
 * Confirms that a postcard was sent by showing the code from the "LettersCode" extra, and offers a
 * share button. The share title, description, link and photo are read from the current intent at
 * click time rather than stored. For that reason onNewIntent calls setIntent as well as refreshing
 * the displayed code.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bridges.ShareBridge;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;
import com.taldetra.ar.fancytrip.view.dialog.ShareDialog;

/**
 * 明信片发送成功页面
 */
public class LettersSuccessActivity extends BaseActivity {

	@InjectView(R.id.letter_code)
	private TextView letter_code;
	@InjectView(R.id.share_letter)
	private Button share_letter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_letters_success, "明信片发送成功", false);
		Injector.get(this).inject();

		if (getIntent().getExtras() != null) {
			letter_code.setText(getIntent().getExtras().getString("LettersCode"));
		}

		share_letter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extras are re-read on every click; the link is mingxinShareUrl followed by
				// the code, so code "A1" gives mingxinShareUrl + "A1&packagename=undefined".
				if (getIntent().getExtras() != null) {
					ShareBridge bridge = new ShareBridge();

					bridge.title = getIntent().getExtras().getString("LettersTitle");
					bridge.desc = getIntent().getExtras().getString("LettersContent");
					bridge.url = HttpRequestUrl.mingxinShareUrl + getIntent().getExtras().getString("LettersCode") + "&packagename=undefined";
					bridge.photo_url = getIntent().getExtras().getString("LettersUrl");
					bridge.type = Constants.ShareContent.strategy;

					ShareDialog.Show(LettersSuccessActivity.this, bridge, new ShareDialog.onShareComplete() {
						@Override
						public void onShareComplete() {
							Toast.makeText(LettersSuccessActivity.this, "分享成功", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent() would keep returning the launch intent, and sharing would
		// use the earlier postcard's extras.
		setIntent(intent);
		if (intent.getExtras() != null) {
			letter_code.setText(intent.getExtras().getString("LettersCode"));
		}
	}
}
