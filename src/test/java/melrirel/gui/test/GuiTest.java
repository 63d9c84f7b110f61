/*
 * Drives the hand replayer, the stats analyzer and the player controller on a heads-up log. find
 * walks a component tree to collect widgets of a type, and field reads private fields by
 * reflection, so the tests can click buttons by position and assert on a table's log text. Each UI
 * step runs through SwingUtilities.invokeAndWait, so it runs on the event thread and is done
 * before the next assertion. closeWindows disposes every frame after each test, so windows opened
 * by one test don't stay on screen into the next.
 */
package melrirel.gui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Lists;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import melrirel.analysis.MainAnalyzer;
import melrirel.analysis.Stats;
import melrirel.engine.Parameters;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Bet;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Check;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.Raise;
import melrirel.engine.test.Programs;
import melrirel.gui.GUI;
import melrirel.gui.GuiPlayer;
import melrirel.gui.controller.PlayerController;
import melrirel.gui.view.ButtonPanel;
import melrirel.gui.view.ReplayerView;
import melrirel.gui.view.TablePanel;

/**
 * The replayer, the analyzer and the player window on a heads-up log written by hand. The windows
 * need a display (xvfb-run in CI).
 */
public class GuiTest {

	private static final String LOG = "src/test/resources/headsup.txt";

	@After
	public void closeWindows() {
		for (Frame frame : Frame.getFrames()) {
			frame.dispose();
		}
	}

	/**
	 * Depth-first with the parent before its children, so list order follows getComponents order;
	 * the tests rely on this when they take button 0 as reset and button 1 as step.
	 */
	private static <T> List<T> find(Component component, Class<T> type) {
		List<T> found = Lists.newArrayList();
		if (type.isInstance(component)) {
			found.add(type.cast(component));
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/**
	 * getDeclaredField looks only at the object's own class, not its superclasses, and throws if
	 * the name is absent there.
	 */
	private static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	@Test
	public void replayerStepsAPickedHandOnBothTables() throws Exception {
		// Passing the log twice gives the view two tables, as asserted below.
		GUI.main(new String[] {LOG, LOG});
		ReplayerView view = null;
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof ReplayerView) {
				view = (ReplayerView) frame;
			}
		}
		final JList list = find(view, JList.class).get(0);
		// The list holds one entry per hand in the log, three here, each labelled with the hand
		// number and the two stacks.
		assertEquals(3, list.getModel().getSize());
		assertEquals("Hand #2 | (28, 28)", list.getModel().getElementAt(1));
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
		for (ButtonPanel buttons : find(view, ButtonPanel.class)) {
			// Twenty clicks on each panel's step button are enough to reach the end of hand 2, so
			// the log shows its last line.
			final AbstractButton step = find(buttons, AbstractButton.class).get(1);
			for (int i = 0; i < 20; i++) {
				SwingUtilities.invokeAndWait(step::doClick);
			}
		}
		List<TablePanel> tables = find(view, TablePanel.class);
		assertEquals(2, tables.size());
		for (TablePanel table : tables) {
			assertEquals("Ganbatte wins the pot", field(table, "log"));
		}
		// reset draws the hand afresh, without the last action line
		SwingUtilities.invokeAndWait(find(find(view, ButtonPanel.class).get(0), AbstractButton.class).get(0)::doClick);
		for (TablePanel table : tables) {
			assertEquals("", field(table, "log"));
		}
	}

	@Test
	public void replayerStepsNothingOnAHandWithoutLog() throws Exception {
		// hands 1, 3 and 4: the list's "Hand #2" has no log, and picking it after hand 1 leaves both tables empty
		File log = File.createTempFile("gap", ".txt");
		// Only the header "Hand #2," is renamed, so the hand body is unchanged.
		Programs.write(log, Programs.read(new File(LOG)).replace("Hand #2,", "Hand #4,"));
		GUI.main(new String[] {log.getPath()});
		// The newest frame is last in Frame.getFrames, so this takes the window just opened.
		final JList list = find(Frame.getFrames()[Frame.getFrames().length - 1], JList.class).get(0);
		final AbstractButton step = find(find(list.getTopLevelAncestor(), ButtonPanel.class).get(0), AbstractButton.class).get(1);
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
		SwingUtilities.invokeAndWait(step::doClick);
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
		SwingUtilities.invokeAndWait(step::doClick);
		// Only the first table's log is checked.
		assertEquals("", field(find(list.getTopLevelAncestor(), TablePanel.class).get(0), "log"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void replayerRefusesAThreePlayerLog() throws Exception {
		File log = File.createTempFile("three", ".txt");
		// A header naming three players is expected to make GUI.main throw
		// IllegalArgumentException.
		Programs.write(log, "a vs b vs c (big blind 2, starting stack 200)");
		GUI.main(new String[] {log.getPath()});
	}

	@Test
	public void analyzerCountsBothPlayers() throws Exception {
		Stats stats = MainAnalyzer.getStats(LOG);
		// Three hands in the log give mit's rates in thirds: two of three hands voluntary and
		// raised preflop.
		assertEquals(2 / 3.0, stats.getVPIP("mit"), 1e-9);
		assertEquals(2 / 3.0, stats.getPFR("mit"), 1e-9);
		assertEquals(1.0, stats.getAF("mit"), 1e-9);
		// a big blind that calls a raise (hand 3) puts money in voluntarily; one that checks a limp (hand 2) does not
		assertEquals(2 / 3.0, stats.getVPIP("Ganbatte"), 1e-9);
		assertEquals(0.0, stats.getPFR("Ganbatte"), 1e-9);
		assertEquals(-1.0, stats.getAF("Ganbatte"), 1e-9);
		assertEquals(0.5, stats.getSDF("Ganbatte"), 1e-9);

		// nanoTime keeps the folder name unique across runs.
		File folder = new File(System.getProperty("java.io.tmpdir"), "analyzer" + System.nanoTime());
		Programs.write(new File(folder, "C:/melrirel/Casino_Day-1_mit_vs_Ganbatte.txt"), Programs.read(new File(LOG)));
		// MainAnalyzer runs as its own program in that folder, and its whole output is expected to
		// be the string form of 2/3 followed by a newline.
		assertEquals((2 / 3.0) + "\n", Programs.run(folder, "melrirel.analysis.MainAnalyzer"));
	}

	@Test
	public void pressedButtonsHandTheirActionToTheWaitingPlayer() throws Exception {
		final PlayerController controller = new PlayerController();
		final GuiPlayer player = new GuiPlayer("hero", new Parameters());
		// Every button is enabled, with a bet range of 2 to 10, so the expected Bet and Raise use
		// the minimum 2.
		controller.setLegalActions(true, true, true, true, true, 2, 10);
		Container view = (Container) field(controller, "view");
		// The order matches the order in which find returns the controller's buttons.
		Action[] expected = {new Check(player), new Call(player, 0), new Fold(player), new Bet(player, 2), new Raise(player, 2)};
		List<AbstractButton> buttons = find(view, AbstractButton.class);
		for (int i = 0; i < expected.length; i++) {
			assertTrue(buttons.get(i).isEnabled());
			// waitForUserInput blocks until a button is pressed, so it runs on its own thread; the
			// 300 ms sleep gives it time to start waiting before the click, and get returns the
			// action it handed back.
			FutureTask<Action> wait = new FutureTask<Action>(() -> controller.waitForUserInput(player));
			new Thread(wait).start();
			Thread.sleep(300);
			SwingUtilities.invokeAndWait(buttons.get(i)::doClick);
			assertEquals(expected[i], wait.get());
		}
	}
}
