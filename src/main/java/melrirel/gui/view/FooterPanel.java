package melrirel.gui.view;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * A class to deal with user interface for game replay <br>
 * 
 */
public class FooterPanel extends JPanel {
  private static final long serialVersionUID = 1L;
  
  public FooterPanel() {
    // ReplayerView keeps this panel hidden, so this colour rarely shows.
    setBackground(new Color(100, 100, 250));
  }
  
  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    g.drawString("FOOTER PANEL", 10, 10);
  }
}
