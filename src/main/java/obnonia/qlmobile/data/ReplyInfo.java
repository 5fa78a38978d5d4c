/*
 * Pairs a numeric reply code with its text, both set once.
 */
package obnonia.qlmobile.data;

public class ReplyInfo {
    public String text;
    public int code;

    public ReplyInfo(int code, String text) {
        this.text = text;
        this.code = code;
    }
}
