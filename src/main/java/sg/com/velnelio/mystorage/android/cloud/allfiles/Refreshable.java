/*
 * Refresh flag contract; Stub always reports false from isRefreshable and ignores setRefresh.
 */
package sg.com.velnelio.mystorage.android.cloud.allfiles;

public interface Refreshable  {
    boolean isRefreshable();
    void setRefresh(boolean refresh);

    class Stub implements Refreshable{

        @Override
        public boolean isRefreshable() {
            return false;
        }

        @Override
        public void setRefresh(boolean refresh) {

        }
    }
}
