/*
 * Opens a window holding a single PlayerPanel and passes the caller's enable flags and slider
 * bounds straight through to it.
 */
package melrirel.gui.view;

import java.io.IOException;

import javax.swing.JFrame;

import melrirel.engine.Card;
import melrirel.engine.HoleCards;
import melrirel.gui.controller.PlayerController;

/**
 * A class to deal with user interface for playing a game <br>
 * 
 */
public class PlayerView extends JFrame {
  private static final long serialVersionUID = 1L;

  private final PlayerPanel playerPanel;
  private final ImageLib imagelib;

  private static final String IMAGE_FOLDER_PATH = "src/melrirel/gui/resources";

  private final PlayerController controller;
  
  /**
   * The IOException can only arise from constructing the ImageLib with the fixed folder path,
   * since nothing else here declares it.
   */
  public PlayerView(PlayerController controller) throws IOException {
    this.controller = controller;
    this.imagelib = new ImageLib(IMAGE_FOLDER_PATH);

    this.playerPanel = new PlayerPanel(imagelib, controller);

    this.add(this.playerPanel);

    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setVisible(true);
    pack();
    setResizable(false);
  }

  public void paintHoleCards(HoleCards cards) {
    Card card1 = cards.getCards().get(0);
    Card card2 = cards.getCards().get(1);
    Card card3;
    if(cards.getCards().size() > 2)
      card3 = cards.getCards().get(2);
    else
      card3 = null;
      
  }
  
  /**
   * Flags apply by position: check, call, fold, bet, raise, each toggling the matching button.
   */
  public void enableButtons(boolean check, boolean call, boolean fold,
      boolean bet, boolean raise) {
    this.playerPanel.enableCheck(check);
    this.playerPanel.enableCall(call);
    this.playerPanel.enableFold(fold);
    this.playerPanel.enableBet(bet);
    this.playerPanel.enableRaise(raise);
  }
  
  /**
   * Delegates to the panel, which also resets the slider value to min.
   */
  public void setSlider(int min, int max) {
    playerPanel.setSlider(min, max);
  }

}
