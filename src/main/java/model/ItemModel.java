package model;

/**
 * One row of a list: its type picks the layout and presenters; data, extra and param are what the
 * presenters read.
 */
public class ItemModel {
    public int type;
    public Object data;
    public Object extra;
    public Object param;

    public ItemModel(int type) {
        this.type = type;
    }

    public ItemModel(int type, Object data) {
        this(type);
        this.data = data;
    }

    public ItemModel(int type, Object data, Object extra) {
        this(type, data);
        this.extra = extra;
    }

    public ItemModel(int type, Object data, Object extra, Object param) {
        this(type, data, extra);
        this.param = param;
    }
}
