// Stand-in for a sales channel's game-centre service (sign-in, game-centre page, exit), which is
// not available here. It does nothing but record each call, in order, in the public list calls.
package platform.gamecenter.service.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps one shared instance whose synchronized list records every call, even calls made from
 * several threads. Because the list is public, it can be read or cleared directly.
 */
public final class GameCenterManager {
    private static final GameCenterManager INSTANCE = new GameCenterManager();

    /** Names of the methods called so far, oldest first, e.g. "requestAuth". */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private GameCenterManager() {
    }

    public static GameCenterManager getInstance() {
        return INSTANCE;
    }

    public void requestAuth() {
        calls.add("requestAuth");
    }

    public void enterHomeScene() {
        calls.add("enterHomeScene");
    }

    public void exitHomeScene() {
        calls.add("exitHomeScene");
    }

    public void goGameCenter() {
        calls.add("goGameCenter");
    }

    public void exitGame() {
        calls.add("exitGame");
    }
}
