package melrirel.gui.controller;

import java.io.IOException;

/**
 * A ReplayerController in replay mode that keeps the hero's name, so beginHand shows only the
 * hero's hole cards on the left table. A null hero shows every hand.
 */
public class LiveReplayerController extends ReplayerController {

	public LiveReplayerController(String heroName) throws IOException {
		super(true);
		this.heroName = heroName;
	}
}
