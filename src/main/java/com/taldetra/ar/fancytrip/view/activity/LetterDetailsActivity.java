/*
 * Shows one postcard's image, recipient and sender lines and an optional audio clip, and lets the
 * user play that clip or open a share dialog. The postcard arrives as a JSON string in the
 * "LetterDetails" intent extra. setLetterDetails parses it both at creation and when a new intent
 * is delivered, and stores the result in letterHistorys. onClick later reads letterHistorys for
 * playback and sharing. onCreate has to inject the views before setLetterDetails runs, because
 * that method writes into them.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.GetPostcardsByCode;
import com.taldetra.ar.fancytrip.model.bean.ImgInfo;
import com.taldetra.ar.fancytrip.model.bean.LetterHistorys;
import com.taldetra.ar.fancytrip.model.bridges.ShareBridge;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;
import com.taldetra.ar.fancytrip.view.dialog.ShareDialog;

import java.io.IOException;

/**
 * 明信片详情页面
 */
public class LetterDetailsActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(R.id.letter_img)
	private ImageView letter_img;
	@InjectView(R.id.edit_to_letter)
	private TextView edit_to_letter;
	@InjectView(R.id.edit_by_letter)
	private TextView edit_by_letter;
	@InjectView(R.id.letter_make_audio)
	private TextView letter_make_audio;
	@InjectView(R.id.share_letter)
	private Button share_letter;

	private LetterHistorys letterHistorys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_letter_details, "明信片", false);
		// Injection fills the @InjectView fields, so it must come before the listener setup below
		// and before setLetterDetails touches any view.
		Injector.get(this).inject();

		letter_make_audio.setOnClickListener(this);
		share_letter.setOnClickListener(this);

		setLetterDetails( getIntent() );
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A relaunch with a new postcard goes through the same parsing and refreshes
		// letterHistorys and the views; if the new intent carries no "LetterDetails" extra, the
		// previous postcard stays on screen.
		setLetterDetails( intent );
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.letter_make_audio:
				// Nothing happens until a postcard with an audio address is loaded;
				// setLetterDetails also hides this button when the address is null or empty.
				if (letterHistorys != null && letterHistorys.content != null && letterHistorys.content.audio != null) {
					Log.e("---", "onClick: " + letterHistorys.content.audio );
					// Only one player is kept, so a second tap releases the current one and starts
					// the clip again from the beginning.
					if (letterAudioPlayer != null) {
						letterAudioPlayer.release();
						letterAudioPlayer = null;
					}
					letterAudioPlayer = new MediaPlayer();
					letterAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							// Playback begins only once the asynchronous prepare has finished
							// loading the stream.
							letterAudioPlayer.start();
						}
					});
					try {
						letterAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						letterAudioPlayer.setDataSource(letterHistorys.content.audio);
						letterAudioPlayer.prepareAsync();
					} catch (IOException e ) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.share_letter:
				if (letterHistorys != null) {
					ShareBridge bridge = new ShareBridge();

					// Both title and desc take the recipient line; if the text block is missing,
					// they stay unset.
					if (letterHistorys.content != null && letterHistorys.content.text != null) {
						bridge.title = letterHistorys.content.text.to;
						bridge.desc = letterHistorys.content.text.to;
					}
					bridge.url = "http://admin.example/?r=post-card/receive&code=" + letterHistorys.extract + "&packagename=undefined";
					if (letterHistorys.content != null && letterHistorys.content.image != null) {
						bridge.photo_url = letterHistorys.content.image.url;
					}
					bridge.type = Constants.ShareContent.strategy;

					ShareDialog.Show(LetterDetailsActivity.this, bridge, new ShareDialog.onShareComplete() {
						@Override
						public void onShareComplete() {
							Toast.makeText(LetterDetailsActivity.this, "分享成功", Toast.LENGTH_LONG).show();
						}
					});
				}
				break;
		}
	}

	/**
	 * Kept between taps so the previous player can be released before a new one is created.
	 */
	private MediaPlayer letterAudioPlayer;
	public void setLetterDetails( Intent intent ) {
		if (intent != null && intent.getExtras() != null) {
			String param = intent.getExtras().getString("LetterDetails");
			if (param != null) {
				Log.e("获取明信片", "Exec: " + param);
				// Gson maps the extra onto GetPostcardsByCode, and the postcard itself sits at
				// getCodeToPostcard.data; each nested level is null-checked before it is used.
				GetPostcardsByCode postcardsByCode = new Gson().fromJson(param, GetPostcardsByCode.class);
				if (postcardsByCode.getCodeToPostcard != null) {
					letterHistorys = postcardsByCode.getCodeToPostcard.data;
					if (letterHistorys != null && letterHistorys.content != null) {
						ImgInfo imgInfo = letterHistorys.content.image;
						LetterHistorys.LetterText letterText = letterHistorys.content.text;

						if (imgInfo != null) {
							Glide.with(LetterDetailsActivity.this).load(imgInfo.url).into(letter_img);
						}

						if( letterText != null ) {
							edit_to_letter.setText(letterText.to);
							edit_by_letter.setText(letterText.by);
						}

						// Example: an audio value of "" hides the play button just as null does,
						// so a visible button always means a non-empty address.
						if (letterHistorys.content.audio != null && !letterHistorys.content.audio.isEmpty()) {
							letter_make_audio.setVisibility(View.VISIBLE);
						} else {
							letter_make_audio.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}
}
