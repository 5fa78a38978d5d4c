/*
 * Key and value strings; the no-argument constructor leaves both as empty strings.
 */
package obnonia.qlmobile.data;

public class TextPair {
    public TextPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public TextPair() {

    }

    public String key = new String();
    public String value = new String();
}
