package standin;

/** The older generation's API (/api/...). */
public class OldApi implements StandInServer.Api {

    @Override
    public void register(StandInServer server, Router router) {
    }
}
