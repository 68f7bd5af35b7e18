package standin;

/** The home storage device's cloud relay (/2/home, /2/rg, /2/dms). */
public class HomeApi implements StandInServer.Api {

    @Override
    public void register(StandInServer server, Router router) {
    }
}
