/*
 * Presents the betting controls for one player: check, call, fold, bet and raise buttons, a slider
 * for the amount, and a label echoing the slider value. Every button click is routed through
 * actionPerformed to the matching PlayerController callback, with bet and raise reading the slider
 * at click time. The owner sets which buttons are enabled and the slider range through the enable
 * methods and setSlider.
 */
package melrirel.gui.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import melrirel.engine.Card;
import melrirel.gui.controller.PlayerController;

/**
 * A class to deal with user interface for playing a game <br>
 * 
 */
public class PlayerPanel extends JPanel implements ActionListener,
    ChangeListener {
  private static final long serialVersionUID = 1L;

  private final JButton checkButton;
  private final JButton callButton;
  private final JButton betButton;
  private final JButton raiseButton;
  private final JButton foldButton;
  private JSlider slider;
  private Card card1;
  private Card card2;
  private Card card3;
  private final ImageLib imagelib;

  private final PlayerController controller;

  private final JLabel textbox;

  /**
   * Construct GUI
   * 
   * @param imageLib
   */
  public PlayerPanel(ImageLib imageLib, PlayerController controller) {
    this.controller = controller;
    this.checkButton = new JButton("check");
    this.callButton = new JButton("call");
    this.betButton = new JButton("bet");
    this.raiseButton = new JButton("raise");
    this.foldButton = new JButton("fold");
    // Starts with a 0 to 0 range, so bet or raise send 0 until setSlider widens it; the label
    // shows "---" until the slider first changes.
    this.slider = new JSlider(0, 0, 0);
    this.textbox = new JLabel("---");
    this.imagelib = imageLib;

    add(checkButton);
    add(callButton);
    add(foldButton);
    add(betButton);
    add(raiseButton);
    add(textbox);
    add(slider);
    slider.addChangeListener(this);

    checkButton.addActionListener(this);
    raiseButton.addActionListener(this);
    betButton.addActionListener(this);
    foldButton.addActionListener(this);
    callButton.addActionListener(this);

  }

  public void enableCheck(boolean enable) {
    this.checkButton.setEnabled(enable);
  }

  public void enableCall(boolean enable) {
    this.callButton.setEnabled(enable);
  }

  public void enableFold(boolean enable) {
    this.foldButton.setEnabled(enable);
  }

  public void enableBet(boolean enable) {
    this.betButton.setEnabled(enable);
  }

  public void enableRaise(boolean enable) {
    this.raiseButton.setEnabled(enable);
  }

  /**
   * Any change to the slider's range or value fires stateChanged, so the label follows these
   * calls; the value is reset to min so a new range always starts at its lowest amount.
   */
  public void setSlider(int min, int max) {
    slider.setMinimum(min);
    slider.setMaximum(max);
    slider.setValue(min);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
	  // Each branch returns after one controller call, so a click triggers at most one action.
	  if(e.getSource().equals(checkButton)){
		  controller.atCheckPressed();
		  return;
	  }
	  if(e.getSource().equals(callButton)){
		  controller.atCallPressed();
		  return;
	  }
	  if(e.getSource().equals(betButton)){
		  controller.atBetPressed(slider.getValue());
		  return;
	  }
	  if(e.getSource().equals(raiseButton)) {
		  controller.atRaisePressed(slider.getValue());
		  return;
	  }
	  if(e.getSource().equals(foldButton)) {
		  controller.atFoldPressed();
		  return;
	  }
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    if (e.getSource().equals(slider)) {
        textbox.setText(Integer.toString(slider.getValue()));
    }
  }
  
}
