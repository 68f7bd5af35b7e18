package standin;

/** The home storage device itself: its file server (/fs/), media server (/dms/) and renderers. */
public class DeviceApi implements StandInServer.Api {

    @Override
    public void register(StandInServer server, Router router) {
    }
}
