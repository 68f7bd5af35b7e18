package sg.com.velnelio.mystorage.android.cloud.component;

/**
 * The folders walked into by a local file picker; the older generation's stack under the name
 * this part uses.
 */
public class FileFolderStack<T> extends com.lannotro.storeshare.util.FileFolderStack<T> {
}
