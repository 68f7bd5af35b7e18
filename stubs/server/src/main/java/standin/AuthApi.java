package standin;

/** Sign in and account: /2/login, SSO, tokens, user info, logout. */
public class AuthApi implements StandInServer.Api {

    @Override
    public void register(StandInServer server, Router router) {
    }
}
