// Stand-in for the Egret runtime's game engine, which is not rebuilt here. It keeps the
// options and runtime interfaces the app gives it, shows a plain View, and has a game's
// side: callFromGame() calls an interface by name as the game's script does, and every
// (name, value) sent to the running game is kept, process-wide, in sentToGame.
package org.egret.egretframeworknative.engine;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EgretGameEngine {
    /** Each (name, value) the native side sent to the game, in order. */
    public static final List<String[]> sentToGame = new CopyOnWriteArrayList<String[]>();
    /** The engine whose game runs: the last one initialised. */
    public static volatile EgretGameEngine running;

    public HashMap<String, Object> options;
    public View loadingView;
    public boolean paused;
    private final Map<String, Object> interfaces = new HashMap<String, Object>();
    private View view;

    public void game_engine_set_options(HashMap<String, Object> options) {
        this.options = options;
    }

    public void game_engine_set_loading_view(View view) {
        loadingView = view;
    }

    public void setRuntimeInterface(String name, Object runtimeInterface) {
        interfaces.put(name, runtimeInterface);
    }

    public void game_engine_init(Context context) {
        // Only a blank View is made here, while the real engine starts the game runtime.
        view = new View(context);
        running = this;
    }

    public View game_engine_get_view() {
        return view;
    }

    public void callEgretInterface(String name, String value) {
        if (this == running) {
            // The pair is only recorded, not passed to any game script as the real engine does.
            sentToGame.add(new String[] {name, value});
        }
    }

    public void game_engine_onPause() {
        paused = true;
    }

    public void game_engine_onResume() {
        paused = false;
    }

    public void game_engine_onStop() {
        paused = true;
    }

    /** The game's side: calls the runtime interface set under name with value. */
    public static void callFromGame(String name, String value) throws Exception {
        Object runtimeInterface = running.interfaces.get(name);
        Method callback = runtimeInterface.getClass().getMethod("callback", String.class);
        callback.setAccessible(true);
        callback.invoke(runtimeInterface, value);
    }
}
