/*
 * List of recognized text, linked back to its RecognitionResult; items stays null until
 * buildResult fills it.
 */
package com.almefen.ui;

import java.util.ArrayList;

public class ResultList {
	final RecognitionResult result;
	
    public ArrayList items;
	
	public ResultList(RecognitionResult rslt) {
		this.result = rslt;
	}

}
