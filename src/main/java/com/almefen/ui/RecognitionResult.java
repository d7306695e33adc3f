/*
 * Result object passed to the UI. The constructor creates only the part that matches the type:
 * both parts for null, the list for RecognizeRslt, the semantic part for SemanticRslt, and neither
 * for other types such as ERROR.
 */
package com.almefen.ui;

public class RecognitionResult {	
    public String resultType;
    public ResultList recognizeResult = null;
    public SemanticResult semanticResult = null;
    /**
     * Defaults to 0; buildResult sets -1 for #*# text and the given code for ERROR.
     */
    public int errorCode;

    public RecognitionResult(String type) {
        if (type == null) {
            recognizeResult = new ResultList(this);
            semanticResult = new SemanticResult(this);
        } else if (type.equals("RecognizeRslt")) {
            recognizeResult = new ResultList(this);
        } else if (type.equals("SemanticRslt")) {
            semanticResult = new SemanticResult(this);
        }
    }
}
