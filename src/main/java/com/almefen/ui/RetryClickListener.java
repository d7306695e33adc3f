/*
 * Restarts recognition from the retry button, first putting the dialog back into its recording
 * layout.
 */
package com.almefen.ui;

import android.util.Log;
import android.view.View;

class RetryClickListener implements View.OnClickListener {
	final RecognizerActivity owner;
	
	RetryClickListener(RecognizerActivity app) {
		this.owner = app;
	}
	
	@Override
	public void onClick(View v) {
		// The retrying flag stops repeated clicks from starting recognition twice; it is not
		// cleared here.
		if (!this.owner.retrying) {
			this.owner.retrying = true;
			
            this.owner.statusText.setText(UiStrings.noSpeechText);
            this.owner.recordingPanel.setVisibility(View.VISIBLE);
            this.owner.cancelButton.setVisibility(View.GONE);
            this.owner.retryButton.setVisibility(View.GONE);                
            this.owner.doneButton.setVisibility(View.GONE);
            
            // This replaces the text set above, so the label shows listeningText when
            // startRecognition runs.
            this.owner.statusText.setText(UiStrings.listeningText);
            
            this.owner.startRecognition();
            
            Log.e("MVCView", "Retry");
		}
	}
}
