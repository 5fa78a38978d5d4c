/*
 * Value holder with an id, a level and three strings that start empty; clone returns a copy built
 * field by field.
 */
package obnonia.qlmobile.data;

public class Snapshot {

    public int id;
    public int level;
    public String title;
    public String note;
    public String source;

    @Override
    public Object clone() {
        return this.copy();
    }

    /**
     * String fields are shared between copies, and String is immutable.
     */
    public Snapshot copy() {
        Snapshot nn = new Snapshot();

        nn.id = this.id;
        nn.level = this.level;
        nn.title = this.title;
        nn.note = this.note;
        nn.source = this.source;

        return nn;
    }

    public Snapshot() {
        id = 0;
        level = 0;
        title = new String();
        note = new String();
        source = new String();
    }
}
