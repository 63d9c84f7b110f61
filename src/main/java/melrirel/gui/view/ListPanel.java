/*
 * Shows hand labels in a scrollable single-selection list and, when the user settles on one, asks
 * the ReplayerController to jump to that hand.
 */
package melrirel.gui.view;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import melrirel.gui.controller.ReplayerController;

/**
 * A class to deal with user interface for game replay <br>
 * 
 */
public class ListPanel extends JScrollPane implements ListSelectionListener {
  private static final long serialVersionUID = 1L;

  private final JList list;

  private static final Color SELECTED_BG_COLOR = Color.red;
  private static final Color FONT_COLOR = Color.white;
  private static final Color SELECTED_FONT_COLOR = Color.white;
  private static final int FIXED_WIDTH = 150;
  private static final int MIN_HEIGHT = 200;
  private final ReplayerController controller;

  public ListPanel(ReplayerController controller) {
    setFocusable(false);
    this.controller = controller;
    // Width is pinned at 150 by equal minimum and maximum, while height may grow from 200 without
    // bound, so a GroupLayout parent stretches it only vertically.
    setMinimumSize(new Dimension(FIXED_WIDTH, MIN_HEIGHT));
    setMaximumSize(new Dimension(FIXED_WIDTH, Integer.MAX_VALUE));
    
    getViewport().setOpaque(false);
    getViewport().setBorder(null);
    setBorder(null);
    
    this.list = new JList();
    list.setMinimumSize(new Dimension(FIXED_WIDTH, MIN_HEIGHT));
    list.setMaximumSize(new Dimension(FIXED_WIDTH, Integer.MAX_VALUE));
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setLayoutOrientation(JList.VERTICAL);
    
    list.setBackground(Color.black);
    list.setForeground(FONT_COLOR);
    list.setSelectionBackground(SELECTED_BG_COLOR);
    list.setSelectionForeground(SELECTED_FONT_COLOR);
    list.setOpaque(true);
    list.setFocusable(false);
    
    setViewportView(list);
    list.addListSelectionListener(this);
  }  
  
  /**
   * Replaces the whole list content; each label's position sets the hand number sent when it is
   * selected.
   */
  public void populateHandLabels(String[] handLabels) {
    list.setListData(handLabels);
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Skips the intermediate events fired while a selection is still being dragged, so goToHand
    // runs once per finished choice.
    if (!e.getValueIsAdjusting()) {
      // The zero-based index becomes a one-based hand number: selecting the first label calls
      // goToHand(1); with no selection the index is -1, so 0 is passed.
      controller.goToHand(list.getSelectedIndex() + 1);
    }
  }
}
