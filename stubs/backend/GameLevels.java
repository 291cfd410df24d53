// Part of the backend stand-in (see Backend): the game's level-pass count.
package backend;

final class GameLevels {
    private GameLevels() {
    }

    static int passed(Backend.User u) {
        Object n = u.state.get("levels");
        return n == null ? 0 : (Integer) n;
    }
}
