/*
 * Test screen for speech synthesis. The synthesizer is created in initUi. The play button speaks
 * the trimmed text in the edit box, and the cancel button stops it. The listener reports start,
 * pause, resume and completion as toasts. Playback happens only while RunApp.flag_yuyinbobao is
 * on, and onDestroy stops and releases the synthesizer.
 */
package com.dorletec.runningman.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.dorletec.runningman.R;
import com.dorletec.runningman.RunApp;
import com.dorletec.runningman.base.BaseActivity;

public class YuYinTestActivity extends BaseActivity implements View.OnClickListener {
	private static String TAG = YuYinTestActivity.class.getSimpleName();
	private SpeechSynthesizer mTts;
	private EditText editText;
	private String mEngineType = "cloud";
	private SharedPreferences mSharedPreferences;

	@Override
	protected View fillView() {
		return layoutInflater.inflate(R.layout.activity_yu_yin_test, null);
	}

	@Override
	protected void initUi() {
		editText = (EditText) findViewById(R.id.tts_text);
		findViewById(R.id.tts_play).setOnClickListener(this);
		findViewById(R.id.tts_cancel).setOnClickListener(this);
		// mTts is used by onClick and onDestroy, so it must be created here before either can run.
		// The init result arrives later in mTtsInitListener.
		mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		String text;
		int code;
		switch (v.getId()) {
		case R.id.tts_play:
			text = editText.getText().toString().trim();
			// With the switch off, tapping play does nothing and shows no message.
			if (RunApp.flag_yuyinbobao) {
				code = mTts.startSpeaking(text, mTtsListener);
				// A return of 0 means the request was accepted. 21001 gets its own message, and
				// every other non-zero code gets the generic failure toast with the code.
				if (code != 0) {
					if (code == 21001) {
						showToast("未安装则跳转到提示安装页面：" + code);
					} else {
						showTip("语音合成失败,错误码: " + code);
					}
				}
			}
			break;
		case R.id.tts_cancel:
			mTts.stopSpeaking();
			break;
		}
	}

	private void showTip(final String str) {
		showToast(str);
	}

	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			if (code != 0) {
				showTip("初始化失败,错误码：" + code);
			}
		}
	};

	/**
	 * The "cloud" engine type sets a fixed voice and reads speed, pitch and volume from
	 * preferences, each defaulting to "50". Any other type switches to the local engine with no
	 * voice name. Audio is saved as wav at msc/tts.wav on external storage. mSharedPreferences
	 * must be assigned before this runs.
	 */
	private void setParam() {
		mTts.setParameter("params", null);
		if (mEngineType.equals("cloud")) {
			mTts.setParameter("engine_type", "cloud");
			mTts.setParameter("voice_name", "xiaoyan");
			mTts.setParameter("speed", mSharedPreferences.getString("speed_preference", "50"));
			mTts.setParameter("pitch", mSharedPreferences.getString("pitch_preference", "50"));
			mTts.setParameter("volume", mSharedPreferences.getString("volume_preference", "50"));
		} else {
			mTts.setParameter("engine_type", "local");
			mTts.setParameter("voice_name", "");
		}
		mTts.setParameter("stream_type", mSharedPreferences.getString("stream_preference", "3"));
		mTts.setParameter("request_audio_focus", "true");
		mTts.setParameter("audio_format", "wav");
		mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/msc/tts.wav");
	}

	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
		}

		@Override
		public void onCompleted(SpeechError error) {
			// A null error means playback finished normally; otherwise the error's own description
			// is shown.
			if (error == null) {
				showTip("播放完成");
			} else {
				showTip(error.getPlainDescription(true));
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}

		@Override
		public void onSpeakBegin() {
			showTip("开始播放");
		}

		@Override
		public void onSpeakPaused() {
			showTip("暂停播放");
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onSpeakResumed() {
			showTip("继续播放");
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is stopped before destroy so nothing is still speaking when the synthesizer is
		// released.
		mTts.stopSpeaking();
		mTts.destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
