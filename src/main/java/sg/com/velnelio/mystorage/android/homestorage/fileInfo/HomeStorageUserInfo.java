package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

/**
 * A user of the service: id and name, as a user with access to the device has them.
 */
public class HomeStorageUserInfo extends HomeStorageRGAccessUserFileInfo {
}
