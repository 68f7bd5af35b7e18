package sg.com.velnelio.mystorage.android.cloud;

/**
 * Marks the loaders of cloud file lists. Their options bundle holds "files_start_offset",
 * "files_load_count" and "file_sort_by".
 */
public interface FileConstants {
}
