/*
 * Builds a row of arrow icon buttons that steers one replay table through a ReplayerController.
 * The panel listens to its own buttons and uses its panelName, either "LEFT" or "RIGHT", to pick
 * which of the controller's left or right methods a click calls, so one class serves both tables.
 */
package melrirel.gui.view;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import melrirel.gui.controller.ReplayerController;

/**
 * A class to deal with user interface for game replay <br>
 * 
 */
public class ButtonPanel extends JPanel implements ActionListener {
  private static final long serialVersionUID = 1L;

  private static final int HGAP = 0;
  private static final int VGAP = 0;
  private final JButton leftDoubleArrow;
  private final JButton leftArrow;
  private final JButton rightArrow;
  private final JButton rightDoubleArrow;

  private final ReplayerController controller;
  private final String panelName;

  public ButtonPanel(ImageLib imageLib, ReplayerController controller, String panelName) {
    this.controller = controller;
    this.panelName = panelName;
    leftDoubleArrow = new JButton(imageLib.getLeftDoubleArrowIcon());
    leftArrow = new JButton(imageLib.getLeftArrowIcon());
    rightArrow = new JButton(imageLib.getRightArrowIcon());
    rightDoubleArrow = new JButton(imageLib.getRightDoubleArrowIcon());
    
    leftDoubleArrow.setBackground(Color.black);
    leftArrow.setBackground(Color.black);
    rightArrow.setBackground(Color.black);
    rightDoubleArrow.setBackground(Color.black);
    
    leftDoubleArrow.setBorder(BorderFactory.createEmptyBorder());
    leftArrow.setBorder(BorderFactory.createEmptyBorder());
    rightArrow.setBorder(BorderFactory.createEmptyBorder());
    rightDoubleArrow.setBorder(BorderFactory.createEmptyBorder());
    
    leftDoubleArrow.addActionListener(this);
    leftArrow.addActionListener(this);
    rightArrow.addActionListener(this);
    rightDoubleArrow.addActionListener(this);
    
    // only the reset and step-forward buttons are shown
    add(leftDoubleArrow);
    add(rightArrow);
   
    // The cast relies on JPanel's default FlowLayout; calling setLayout with another manager
    // before this point would make it throw ClassCastException.
    FlowLayout layout = (FlowLayout)getLayout();
    layout.setHgap(HGAP);
    layout.setVgap(VGAP);
    
    // The buttons and the panel refuse focus, so clicking them leaves keyboard focus with the
    // enclosing window, whose key listener would otherwise stop receiving keys.
    leftDoubleArrow.setFocusable(false);
    leftArrow.setFocusable(false);
    rightArrow.setFocusable(false);
    rightDoubleArrow.setFocusable(false);
    setFocusable(false);
    
    setBackground(Color.black);
    setOpaque(true);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The cast holds because this listener is only registered on the four JButtons above.
    JButton src = (JButton)e.getSource();
    if(src.equals(leftDoubleArrow)) {
      // panelName is matched case-sensitively; a name other than "LEFT" or "RIGHT" makes the click
      // do nothing.
      if(panelName.equals("LEFT")) {
        controller.resetLeftPanel(); 
      } else if(panelName.equals("RIGHT")) {
        controller.resetRightPanel();
      }
    } else if(src.equals(leftArrow)) {

    } else if(src.equals(rightArrow)) {
      // Same routing as the reset branch: the panel name picks which table steps forward.
      if(panelName.equals("LEFT")) {
        controller.forwardLeftPanel();
      } else if(panelName.equals("RIGHT")) {
        controller.forwardRightPanel(); 
      }
    } else if(src.equals(rightDoubleArrow)) {
      
    }
  }

}
