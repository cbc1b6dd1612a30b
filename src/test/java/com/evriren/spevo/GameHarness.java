/*
 * Drives the real game from JUnit tests: start launches the desktop build on a daemon thread once
 * per JVM, and later helpers hand their work to the render thread and block for the answer.
 * Screens are found through the current input processor, which changes only when a transition
 * ends. UI is located by walking the stage's actor tree. Touches and keys go straight to that
 * processor, not through the window, and maxPointers swaps in a proxied input so code reading the
 * pointer count sees another device.
 */
package com.evriren.spevo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.evriren.spevo.desktop.DesktopLauncher;
import com.evriren.spevo.screens.LoadingScreen;
import com.evriren.spevo.utils.PlatformResolver;

/**
 * Test helper: starts SpevoMain once per test JVM through the desktop stand-in (run under
 * xvfb-run), runs code on the render thread and feeds input through the screen's own processor.
 */
public final class GameHarness {

	/**
	 * In milliseconds; it bounds one render-thread answer in call and one whole waitFor.
	 */
	public static final long TIMEOUT = 60000;

	private static Thread thread;
	private static Lwjgl3Input desktopInput;

	/** Starts the game with fresh preferences and waits for the main menu. */
	public static synchronized ExtendedGame start(PlatformResolver resolver) {
		// Later calls return the running game and ignore their resolver.
		if (thread == null) {
			new File(System.getProperty("user.home"), ".prefs/prefs").delete();
			// A daemon thread, so the test JVM can exit while the game loop still runs.
			thread = new Thread(() -> DesktopLauncher.start(resolver), "game");
			thread.setDaemon(true);
			thread.start();
			// waitFor checks Gdx.app before posting, since the launcher sets it on its own thread.
			waitFor(() -> Gdx.app != null && Gdx.input != null && Gdx.input.getInputProcessor() != null);
		}
		return game();
	}

	public static ExtendedGame start() {
		return start(new DesktopLauncher.Resolver());
	}

	public static ExtendedGame game() {
		return (ExtendedGame) Gdx.app.getApplicationListener();
	}

	public static boolean isRunning() {
		return thread != null && thread.isAlive();
	}

	/** Runs on the render thread and returns its result; exceptions fail the test. */
	public static <T> T call(Callable<T> callable) {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> error = new AtomicReference<>();
		CountDownLatch done = new CountDownLatch(1);
		// postRunnable runs the task on the render thread during a coming frame.
		Gdx.app.postRunnable(() -> {
			try {
				result.set(callable.call());
			} catch (Throwable t) {
				error.set(t);
			}
			done.countDown();
		});
		try {
			// A frozen render thread fails the test after TIMEOUT instead of hanging it.
			assertTrue("render thread did not answer", done.await(TIMEOUT, TimeUnit.MILLISECONDS));
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// Rethrown on the test thread, with the render-thread exception as the cause.
		if (error.get() != null)
			throw new AssertionError(error.get());
		return result.get();
	}

	public static void run(Runnable runnable) {
		call(() -> {
			runnable.run();
			return null;
		});
	}

	/** Polls the condition on the render thread until it holds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			// Each call may itself wait up to TIMEOUT, so a stalled render thread fails inside
			// call before the loop's deadline.
			if (Gdx.app != null && Boolean.TRUE.equals(call(condition)))
				return;
			sleep(50);
		}
		fail("condition not met in time");
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The input processor ExtendedGame handed on, on the render thread. */
	public static InputProcessor input() {
		return call(() -> Gdx.input.getInputProcessor());
	}

	/** Waits until the screen of that class has input, that is until its transition ended. */
	@SuppressWarnings("unchecked")
	public static <T> T waitForScreen(Class<T> screen) {
		waitFor(() -> screen.isInstance(Gdx.input.getInputProcessor()));
		return (T) input();
	}

	/** Like waitForScreen, then waits until the screen's loading screen (its uiLoading) is gone. */
	public static <T> T waitForReady(Class<T> screen) {
		T current = waitForScreen(screen);
		// uiLoading is private, so it is read by reflection.
		waitFor(() -> !((LoadingScreen) field(current, "uiLoading")).isShowing());
		return current;
	}

	/** A private field of the object, read by reflection. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			// Walks up from the runtime class, so a field in a subclass hides one of the same name
			// further up.
			for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return (T) f.get(owner);
				} catch (NoSuchFieldException e) {
					// look in the super class
				}
			}
			throw new AssertionError("no field " + name);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** The first actor in the group's tree that matches. */
	public static Actor find(Group group, Predicate<Actor> match) {
		for (Actor actor : group.getChildren()) {
			if (match.test(actor))
				return actor;
			if (actor instanceof Group) {
				Actor found = find((Group) actor, match);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Every actor in the group's tree that matches, in tree order. */
	public static Array<Actor> findAll(Group group, Predicate<Actor> match) {
		Array<Actor> found = new Array<>();
		for (Actor actor : group.getChildren()) {
			// A matching group is added before its own matches, giving parent-first tree order.
			if (match.test(actor))
				found.add(actor);
			if (actor instanceof Group)
				found.addAll(findAll((Group) actor, match));
		}
		return found;
	}

	/** The visible button or label showing that text in the stage. */
	public static Actor findText(Stage stage, String text) {
		// getText gives a CharSequence, so contentEquals compares by characters.
		return find(stage.getRoot(), a -> a.isVisible()
				&& ((a instanceof TextButton && text.contentEquals(((TextButton) a).getText()))
						|| (a instanceof Label && text.contentEquals(((Label) a).getText()))));
	}

	/** The first button in the group's tree whose style is the skin's style of that name. */
	public static Button findButton(Group group, Skin skin, String style) {
		// skin.find returns the name the style was registered under, so a button whose style
		// object is not from this skin never matches.
		return (Button) find(group, a -> a instanceof Button && style.equals(skin.find(((Button) a).getStyle())));
	}

	/** A tap at the actor's centre, sent as screen touches to the current input processor. */
	public static void tap(Actor actor) {
		run(() -> tapNow(actor));
	}

	/** The same tap, for code already on the render thread. */
	public static void tapNow(Actor actor) {
		Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		// Stage coordinates become screen coordinates, with y growing downward as the processor
		// expects, always sent as pointer 0.
		actor.getStage().stageToScreenCoordinates(p);
		touch((int) p.x, (int) p.y, 0);
	}

	/**
	 * Seeds MathUtils.random (on the render thread, just before the code under test draws) so that
	 * its next 8 draws all fall below the chance (below) or none does, whichever draw the code takes.
	 */
	public static void seedRandom(float chance, boolean below) {
		// Tries seeds from 1 upward until the first 8 floats of a fresh generator fall on the
		// wanted side; with chance 0.3 and below true, each seed passes with probability 0.3^8,
		// about 1 in 15000.
		for (long seed = 1;; seed++) {
			RandomXS128 random = new RandomXS128(seed);
			int i = 0;
			while (i < 8 && (random.nextFloat() < chance) == below)
				i++;
			if (i == 8) {
				// A fresh RandomXS128 and setSeed give the same sequence, so MathUtils.random now
				// replays the draws checked above.
				MathUtils.random.setSeed(seed);
				return;
			}
		}
	}

	/** A touch down and up at screen coordinates, on the render thread. */
	public static void touch(int x, int y, int pointer) {
		InputProcessor input = Gdx.input.getInputProcessor();
		// Down then up at once, with no drag in between.
		input.touchDown(x, y, pointer, 0);
		input.touchUp(x, y, pointer, 0);
	}

	/** A key press and release through the current input processor. */
	public static void key(int keycode) {
		run(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			input.keyDown(keycode);
			input.keyUp(keycode);
		});
	}

	/**
	 * From now on the window's input reports that many pointers (an Android device reports 20, the
	 * desktop 1); the desktop input does everything else. The desktop's own count restores it.
	 */
	public static void maxPointers(int count) {
		run(() -> {
			Lwjgl3Window window = ((Lwjgl3Graphics) Gdx.graphics).getWindow();
			if (desktopInput == null)
				desktopInput = (Lwjgl3Input) Gdx.input;
			// Asking for the desktop's own count puts the real input back instead of a proxy.
			Lwjgl3Input input = count == desktopInput.getMaxPointers() ? desktopInput
					: (Lwjgl3Input) Proxy.newProxyInstance(Lwjgl3Input.class.getClassLoader(), new Class<?>[] {Lwjgl3Input.class},
							(proxy, method, args) -> {
								if (method.getName().equals("getMaxPointers"))
									return count;
								try {
									return method.invoke(desktopInput, args);
								} catch (InvocationTargetException e) {
									// Unwrapped so callers see the real input's own exception.
									throw e.getCause();
								}
							});
			try {
				Field field = Lwjgl3Window.class.getDeclaredField("input");
				field.setAccessible(true);
				// The window's field is replaced too, so the window and Gdx.input hold the same
				// object.
				field.set(window, input);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			// Code that sizes arrays from getMaxPointers, such as GameWorldController's init, sees
			// the new count only if it is built after this call.
			Gdx.input = input;
		});
	}
}
