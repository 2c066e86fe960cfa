package com.cyvitra.spacesaviour;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.cyvitra.spacesaviour.desktop.DesktopAdmobResolver;
import com.cyvitra.spacesaviour.engine.Grid;
import com.cyvitra.spacesaviour.levels.LevelInterface;
import com.cyvitra.spacesaviour.screens.MenuScreen;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Runs the real SS on libGDX's headless backend, frame by frame on the test thread. GL is a
 * stand-in that draws nothing and reports every shader, program and buffer as made.
 */
public final class TestGame {

    public static final float FRAME = 1 / 60f;

    private static HeadlessApplication app;
    private static SS game;
    /** The screen the start ended on, whichever test class started the game. */
    static Screen startScreen;

    private TestGame() {
    }

    /** The game, started once per JVM and stepped until the menu is shown. */
    public static synchronized SS start() {
        if (game == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            // Preferences sit under the user's home; this puts them in this build's target/.
            config.preferencesDirectory = Paths.get(System.getProperty("user.home"))
                    .relativize(Paths.get("target/prefs").toAbsolutePath()) + "/";
            game = new SS(new DesktopAdmobResolver());
            // No loop thread: the tests call create and render themselves.
            app = new HeadlessApplication(game, config) {
                @Override
                protected void mainLoop() {
                }
            };
            final GL20 gl = gl();
            Gdx.gl = Gdx.gl20 = gl;
            // MockGraphics hands out no GL, and the screens clear through Gdx.graphics.getGL20().
            Gdx.graphics = new MockGraphics() {
                @Override
                public GL20 getGL20() {
                    return gl;
                }
            };
            // MockInput forgets its processor; tests reach the shown screen's stage through it.
            Gdx.input = new MockInput() {
                private InputProcessor processor;

                @Override
                public void setInputProcessor(InputProcessor processor) {
                    this.processor = processor;
                }

                @Override
                public InputProcessor getInputProcessor() {
                    return processor;
                }
            };
            resetSave();
            game.create();
            // Loading runs on a thread in wall time, which the stepped frames below do not take.
            SS.ASSET_MANAGER.finishLoading();
            for (int i = 0; i < 6000 && !(game.getScreen() instanceof MenuScreen); i++) {
                step(FRAME);
            }
            startScreen = game.getScreen();
        }
        return game;
    }

    /** Clears every saved preference, as on a fresh install. */
    public static void resetSave() {
        for (String name : new String[]{"save", "music", "sound"}) {
            Preferences preferences = Gdx.app.getPreferences(name);
            preferences.clear();
            preferences.flush();
        }
    }

    /** One frame: posted runnables, then the screen's draw and act. */
    public static void step(float delta) {
        app.executeRunnables();
        game.getScreen().render(delta);
    }

    /** Frames of FRAME seconds until the given time has passed. */
    public static void run(float seconds) {
        for (float t = 0; t < seconds; t += FRAME) {
            step(FRAME);
        }
    }

    /** The shown screen's stage. */
    public static Stage stage() {
        return (Stage) Gdx.input.getInputProcessor();
    }

    /** The first actor of the type on the shown screen's stage, depth first; null if none. */
    public static <T extends Actor> T find(Class<T> type) {
        return find(stage().getRoot(), type);
    }

    public static <T extends Actor> T find(Group group, Class<T> type) {
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) {
                return type.cast(actor);
            }
            if (actor instanceof Group) {
                T found = find((Group) actor, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every actor of the type in the group, depth first. */
    public static <T extends Actor> Array<T> all(Group group, Class<T> type) {
        Array<T> found = new Array<>();
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) {
                found.add(type.cast(actor));
            }
            if (actor instanceof Group) {
                found.addAll(all((Group) actor, type));
            }
        }
        return found;
    }

    /** Level n of its world's file, set up as the map sets it up, with no boosters chosen. */
    public static LevelInterface level(int number) {
        Array<LevelInterface> levels = SS.JSON.fromJson(Array.class,
                Gdx.files.internal("worlds/" + (number - 1) / 25 + ".json"));
        LevelInterface level = levels.get((number - 1) % 25);
        level.init(number, 0);
        level.setBoosters(new Array<>());
        return level;
    }

    /** A tap on the actor's centre, as the stage delivers it: touch down, then up. */
    public static void click(Actor actor) {
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        touch(actor, InputEvent.Type.touchDown, centre.x, centre.y);
        touch(actor, InputEvent.Type.touchUp, centre.x, centre.y);
    }

    /** One touch event at the stage point, fired at the actor as the stage delivers it. */
    public static void touch(Actor actor, InputEvent.Type type, float stageX, float stageY) {
        InputEvent event = new InputEvent();
        event.setType(type);
        event.setStage(actor.getStage());
        event.setStageX(stageX);
        event.setStageY(stageY);
        // The touch up follows from the caller, so the stage keeps no focus to send it again later.
        event.setTouchFocus(false);
        actor.fire(event);
    }

    /** Frames until the condition holds, failing after the given seconds: the game's timers run on wall time. */
    public static void until(BooleanSupplier done, float seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            frame();
        }
    }

    /** Frames for the given wall time. */
    public static void pass(float seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            frame();
        }
    }

    private static void frame() {
        step(FRAME);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A fling on the asteroid at (x, y) towards (dx, dy), as the asteroid's gesture listener gets it. */
    public static void fling(Grid grid, int x, int y, int dx, int dy) {
        for (EventListener listener : grid.getCell(new Vector2(x, y)).getMatchable().getListeners()) {
            if (listener instanceof ActorGestureListener) {
                ((ActorGestureListener) listener).fling(new InputEvent(), dx * 1000, dy * 1000, 0);
                return;
            }
        }
        throw new AssertionError("no fling listener");
    }

    private static GL20 gl() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                (proxy, method, args) -> {
                    if (args != null) {
                        for (Object arg : args) {
                            if (arg instanceof IntBuffer) {
                                IntBuffer buffer = (IntBuffer) arg;
                                buffer.put(buffer.position(), 1);
                            }
                        }
                    }
                    Class<?> type = method.getReturnType();
                    if (type == int.class) {
                        return method.getName().equals("glGetError") ? 0 : 1;
                    }
                    if (type == boolean.class) {
                        return true;
                    }
                    return type == String.class ? "" : null;
                });
    }
}
