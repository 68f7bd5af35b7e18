package sg.com.velnelio.mystorage.android.cloud.component;

/**
 * One entry of a popup menu: its name (a string resource, or a text), its icon and the object it
 * acts on. action is set by the menu that shows it.
 */
public class PopupItem<T> {
    public int mIntItemName;
    public String mStrItemName;
    public int mIconRes;
    public T mTag;
    public Runnable action;

    public PopupItem(int itemName, int iconRes, T tag) {
        mIntItemName = itemName;
        mIconRes = iconRes;
        mTag = tag;
    }

    public PopupItem(String itemName, int iconRes, T tag) {
        mStrItemName = itemName;
        mIconRes = iconRes;
        mTag = tag;
    }
}
