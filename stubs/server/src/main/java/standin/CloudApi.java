package standin;

/** Cloud files of the current part: folders, files, upload and download, trash, favourites, gallery upload (/2/...). */
public class CloudApi implements StandInServer.Api {

    @Override
    public void register(StandInServer server, Router router) {
    }
}
