package app.speech;

/**
 * Value of type: 0 keyword hit, 1 final text, 2 error message in text, 4 partial text.
 */
public class SpeechResult {
    public int type; //0 keyword 1 final result 2 error 4中间结果
    public String text;

}
