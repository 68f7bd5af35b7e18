package standin;

/** Private shares, public links and contact backups of the current part (/2/share, /2/link, /2/contact). */
public class ShareApi implements StandInServer.Api {

    @Override
    public void register(StandInServer server, Router router) {
    }
}
