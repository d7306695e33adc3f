package com.almefen.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almefen.recognizer.SpeechRecognizer;

import java.io.IOException;
import java.io.InputStream;

/**
 * The recognition dialog, not an Android activity: it owns a SpeechRecognizer, shows each of its
 * events and forwards them to the UiCallback. Event 6 tells the callback that the dialog closed.
 * Must be created on a thread with a looper, which then runs the views' updates.
 */
public class RecognizerActivity implements DialogInterface.OnDismissListener, View.OnClickListener {

	public static int waveColor = 0xFF3F9FE0;

	static final int EVENT_CLOSED = 6;
	static final int MIC_IMAGES = 4;

	public Handler uiHandler;
	final SpeechRecognizer recognizer;
	UiCallback listener;

	Dialog dialog;
	TextView statusText;
	ImageView micImage;
	/** The mic at rising volume; index 0 is the idle mic. */
	Bitmap[] micBitmaps = new Bitmap[MIC_IMAGES];
	View processingView;
	WaveView waveView;
	View recordingPanel;
	Button cancelButton;
	Button retryButton;
	Button doneButton;
	boolean retrying;

	public RecognizerActivity(Context context) {
		uiHandler = new UiHandler(this);
		recognizer = new SpeechRecognizer(context, this);
		for (int i = 0; i < MIC_IMAGES; i++) {
			micBitmaps[i] = loadImage(context, "almefen/mic" + i + ".png");
		}
		buildDialog(context);
	}

	private static Bitmap loadImage(Context context, String path) {
		try (InputStream in = context.getAssets().open(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	private Button addButton(Context context, LinearLayout bar, String text, View.OnClickListener click) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(click);
		bar.addView(button);
		return button;
	}

	private void buildDialog(Context context) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		statusText = new TextView(context);
		root.addView(statusText);

		// The wave's guide line runs through the middle of the stage, at the mic's height.
		int micHeight = micBitmaps[0] != null ? micBitmaps[0].getHeight() : 64;
		FrameLayout stage = new FrameLayout(context);
		waveView = new WaveView(context);
		stage.addView(waveView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		micImage = new ImageView(context);
		stage.addView(micImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		processingView = new ProgressBar(context);
		stage.addView(processingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		root.addView(stage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2 * micHeight));

		LinearLayout recording = new LinearLayout(context);
		addButton(context, recording, UiStrings.cancelText, new CancelClickListener(this));
		recordingPanel = recording;
		root.addView(recording);
		LinearLayout buttons = new LinearLayout(context);
		cancelButton = addButton(context, buttons, UiStrings.cancelText, new CancelClickListener(this));
		retryButton = addButton(context, buttons, UiStrings.retryText, new RetryClickListener(this));
		doneButton = addButton(context, buttons, UiStrings.doneText, this);
		root.addView(buttons);

		root.setFocusableInTouchMode(true);
		root.setOnKeyListener(new BackKeyListener(this));
		dialog = new Dialog(context);
		dialog.setTitle(UiStrings.titleText);
		dialog.setContentView(root);
		dialog.setOnDismissListener(this);
		root.requestFocus();
	}

	public void setListener(UiCallback listener) {
		this.listener = listener;
	}

	public int setParam(String key, Object value) {
		return recognizer.setParameter(key, value);
	}

	public Object getParam(String key) {
		return recognizer.getParameter(key);
	}

	/** Shows the dialog and starts a session. */
	public void start() {
		retrying = false;
		statusText.setText(UiStrings.speakPromptText);
		recordingPanel.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);
		doneButton.setVisibility(View.GONE);
		dialog.show();
		startRecognition();
	}

	void startRecognition() {
		micImage.setImageBitmap(micBitmaps[0]);
		micImage.setVisibility(View.VISIBLE);
		processingView.setVisibility(View.INVISIBLE);
		waveView.reset();
		waveView.setVisibility(View.INVISIBLE);
		recognizer.start();
	}

	/** The session is over: the processing spinner goes and retry may start another one. */
	void stopAnimation() {
		processingView.setVisibility(View.INVISIBLE);
		retrying = false;
	}

	void showRetryButtons() {
		recordingPanel.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.VISIBLE);
		doneButton.setVisibility(View.GONE);
	}

	/** The result has gone to the callback: the dialog closes. */
	void showResult() {
		dialog.dismiss();
	}

	void cancel() {
		dialog.dismiss();
	}

	public void destroy() {
		cancel();
	}

	/** The done button. */
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface d) {
		recognizer.stop();
		notifyEvent(this, EVENT_CLOSED, null, null);
	}

	/** Recognition results and errors (events 3, 8, 9) also go to onResult. */
	static void notifyEvent(RecognizerActivity owner, int eid, Object result, Object resultAll) {
		if (owner.listener == null) {
			return;
		}
		owner.listener.onEvent(eid, result, resultAll);
		if ((eid == 3 || eid == 8 || eid == 9) && result instanceof RecognitionResult) {
			owner.listener.onResult((RecognitionResult) result);
		}
	}

	/** level is 0..100: it picks the mic image and adds a bar to the wave. */
	static void updateVolume(RecognizerActivity owner, Integer level) {
		int v = level == null ? 0 : Math.max(0, Math.min(100, level));
		owner.micImage.setImageBitmap(owner.micBitmaps[v * (MIC_IMAGES - 1) / 100]);
		owner.waveView.addLevel(v);
	}
}
