/*
 * Signs a user in with a phone number and a verification code. Tapping send checks the number
 * against phonePattern and requests a code on a background task. On success the returned code is
 * stored in requestCodeNum, and message 1204 makes the handler start the resend countdown. Tapping
 * login checks the inputs, compares the code with requestCodeNum when one was received, and calls
 * LoginByPhone. On a reply with data, LoginByPhone updates Controller.appUser, saves the player id
 * and posts 1208, so the handler leaves the screen and removes it from the activity stack.
 */
package com.taldetra.ar.fancytrip.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppController;
import com.taldetra.ar.fancytrip.app.HttpRequestUrl;
import com.taldetra.ar.fancytrip.controllers.Controller;
import com.taldetra.ar.fancytrip.framework.HttpRequest;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.model.bean.LoginCodeRequest;
import com.taldetra.ar.fancytrip.model.bean.LoginUserRequest;
import com.taldetra.ar.fancytrip.view.base.BaseActivity;
import com.taldetra.ar.fancytrip.view.utils.AppUtils;
import com.taldetra.ar.fancytrip.view.utils.CountDownTimerUtil;
import com.taldetra.ar.fancytrip.view.utils.SPUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 登录界面页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private String getCodePhone;
	private String requestCodeNum;

	@InjectView(R.id.login_btn_back)
	private TextView go_back_btn;
	@InjectView(R.id.send_proving_code)
	private TextView send_proving_code;
	@InjectView(R.id.login_error_text)
	private TextView error_text;
	@InjectView(R.id.phone_input_edit)
	private EditText phone_input_edit;
	@InjectView(R.id.proving_code_edit)
	private EditText proving_code_edit;

	@InjectView(R.id.login_button)
	private TextView login_button;
	@InjectView(R.id.tourist_button)
	private Button tourist_button;

	@InjectView(R.id.login_bg)
	private ImageView login_bg;

	CountDownTimerUtil countDownTimer;

	/**
	 * Accepts eleven digits starting with 13, 15, 17 or 18, where a 15 prefix excludes a third
	 * digit of 4; for example "13812345678" matches but "15412345678" does not.
	 */
	String phonePattern = new String( "^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$" );

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login, "登录", true);

		LaunchIntent( getIntent() );

		InitView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		LaunchIntent(intent);

		// Clears any error message left from the previous visit when the activity is brought back
		// with a new intent.
		error_text.setVisibility(View.INVISIBLE);
	}

	private void InitView() {
		// Views are injected here, before the listeners are set, since every field used below
		// comes from injection.
		Injector.get(this).inject();
		send_proving_code.setOnClickListener(this);
		login_button.setOnClickListener(this);
        tourist_button.setOnClickListener(this);
		go_back_btn.setOnClickListener(this);

		error_text.setVisibility( View.INVISIBLE );

		// The background is decoded at a quarter of its width and height (inSampleSize 4, so one
		// sixteenth of the pixels) in RGB_565 at two bytes per pixel, which keeps the bitmap
		// small.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		InputStream inputStream = getResources().openRawResource(R.raw.login_background,new TypedValue());
		options.inSampleSize = 4;

		Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		login_bg.setImageBitmap( bitmap );
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_btn_back:
				fancyOnBackPressed();
				break;
			case R.id.send_proving_code:
				getCodePhone = phone_input_edit.getText().toString();

				// An invalid number shows the error and skips the request; break leaves the switch
				// without calling getLoginCode.
				if (!getCodePhone.matches(phonePattern)) {
					ShowErrorText( "手机号错误,请重新填写" );
					break;
				}
				getLoginCode( getCodePhone );
				break;
			case R.id.login_button:
				String phone = phone_input_edit.getText().toString();
				String code = proving_code_edit.getText().toString();

				// The empty code is checked first, so with both fields empty the user is told to
				// fetch a code rather than to enter a phone number.
				if(code == null || code.equals("") ){
					ShowErrorText("请先获取验证码！" );
					break;
				}
				if(phone.isEmpty()){
					ShowErrorText("请输入手机号！" );
					break;
				}

				// The local comparison applies only after a code request has succeeded; while
				// requestCodeNum is still null, the entered code goes straight to LoginByPhone.
				if (requestCodeNum != null && !requestCodeNum.equals(code)) {
					ShowErrorText("请输入正确的验证码！" );
					break;
				}

				Toast.makeText(this,"正在登录",Toast.LENGTH_LONG).show();

				TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
				// The device id is passed to LoginByPhone, which sends it as the token parameter.
				String uid = tm.getDeviceId();

				LoginByPhone( phone, code, uid );
				break;
		}
	}

	private void ShowErrorText( String text ) {
		error_text.setVisibility(View.VISIBLE);
		error_text.setText(text);
	}

	private void getLoginCode( final String phoneNum ) {
		new AsyncTask<Void, Void, Void>() {

			// Starts empty so onPostExecute can tell when no reply arrived; after an encoding
			// exception it stays empty and nothing is stored.
			String getCode = "";
			@Override
			protected Void doInBackground( Void... params ) {
				try {
					URLEncoder.encode( AppUtils.getAppName( LoginActivity.this), "UTF-8");
					getCode = HttpRequest.sendGet( HttpRequestUrl.getLoginCode+"phone="+phoneNum + "&type=" + AppUtils.getPackageName(LoginActivity.this) );
				} catch (UnsupportedEncodingException e) {
					Log.e("转码", "Update: "+ e.getMessage() );
				}

				return null;
			}

			protected void onPostExecute( Void result ) {
				if( !getCode.isEmpty() ) {
					LoginCodeRequest codeRequest = new Gson().fromJson( getCode.trim(), LoginCodeRequest.class);

					if( codeRequest != null && codeRequest.success && codeRequest.data != null ) {
						requestCodeNum = codeRequest.data.code;

						// The handler reacts to 1204 by calling provingCodeTome, which disables
						// the send button for the countdown.
						Message message = new Message();
						message.what = 1204;
						message.obj = "";
						handler.sendMessage(message);

						Log.e("codeRequest", "success");
					}
					else {
						Log.e("codeRequest", "getLoginCode::errorCode: " + (codeRequest == null ? getCode : codeRequest.errorCode + "___" + codeRequest.error));
					}
				}
			}
		}.execute();
	}

	private void provingCodeTome() {
		// Reads the app setting "phone_message_send_check" with a default of 120; that value gives
		// a 120000 ms countdown that ticks every second and shows "120s可重发" counting down, then
		// re-enables the button.
		long countDownInterval = AppController.GetAppController().getAppSetting("phone_message_send_check", 120L );

		send_proving_code.setEnabled(false);
		send_proving_code.setText(countDownInterval+"s可重发");
		countDownTimer= new CountDownTimerUtil( countDownInterval*1000, 1000 ){
			@Override
			public void onTick( long millisUntilFinished ){
				send_proving_code.setText( millisUntilFinished/1000+"s可重发" );
			}
			@Override
			public void onFinish(){
				send_proving_code.setEnabled( true );
				send_proving_code.setText( "发送验证码" );

				// Nulling the field lets the next successful code request create a fresh timer.
				countDownTimer.cancel();
				countDownTimer=null;
			}
		}.start();
	}

	private void LoginByPhone( final String phoneNum, final String code, final String token) {
		new AsyncTask<Void, Void, Void>() {

			private boolean syncOK = false;

			@Override
			protected Void doInBackground( Void... params ) {
				String getLoginInfo = HttpRequest.sendGet( HttpRequestUrl.LoginByPhone+"phone="+phoneNum+"&code="+code+"&token="+token );
				if( getLoginInfo.isEmpty() ) {
					syncOK = false;
				}
				else {
					Log.e("LoginByPhone","json: " + getLoginInfo );
					LoginUserRequest userRequest = new Gson().fromJson( getLoginInfo.trim(), LoginUserRequest.class);
					// A reply without data counts as failure, which onPostExecute only logs.
					if( userRequest != null && userRequest.data != null ) {
						syncOK = true;

						// The handler is created while the activity is being constructed on the
						// main thread, so a message sent from this background thread is handled on
						// the main thread.
						Message message = new Message();
						message.what = 1208;
						message.obj = getLoginInfo;
						handler.sendMessage(message);

						Controller.appUser.appIsRegister = true;
						Controller.appUser.SetLogin( true );
						Controller.appUser.playerInfo = userRequest.data;
						// 保存游客ID到缓存中
						SPUtils.saveString(LoginActivity.this, "Tourist_Login", "" + Controller.appUser.playerInfo.id);
					}
				}
				return null;
			}

			protected void onPostExecute( Void result ) {
				if( !syncOK ) {
					Log.e("HTTP-GET", "doInBackground: 失败" );
				}
			}
		}.execute();
	}

	/**
	 * Dispatches the two message codes; returning false also lets Handler's own handleMessage run,
	 * which this handler does not override.
	 */
	private Handler handler = new Handler( new Handler.Callback() {
		@Override
		public boolean handleMessage( Message msg ) {
			switch( msg.what ) {
				case 1204:
					provingCodeTome();
					break;

				case 1208:
					fancyOnBackPressed();

					// 登录成功后从Activity栈中移除
					AppController.GetAppController().activityController.removeStackActivity(LoginActivity.this);
					break;
			}
			return false;
		}
	} );
}
