package com.almefen.ui;

import java.util.List;

/**
 * The chat service's answer to the recognized text in semantic mode, copied from its ChatResult.
 */
public class SemanticResult {
	final RecognitionResult result;

	public int type;
	public String content;
	public String function;
	public String param;
	public List args;
	public int code;
	public String extra;

	public SemanticResult(RecognitionResult rslt) {
		this.result = rslt;
	}
}
